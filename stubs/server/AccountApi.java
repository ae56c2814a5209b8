package server;

/** Routes of the server stand-in (see BikeServer). */
final class AccountApi {

    static void register(BikeServer s) {
    }
}
