package server;

/** Routes of the server stand-in (see BikeServer). */
final class MainApi {

    static void register(BikeServer s) {
    }
}
