package server;

/** Routes of the server stand-in (see BikeServer). */
final class OldApi {

    static void register(BikeServer s) {
    }
}
