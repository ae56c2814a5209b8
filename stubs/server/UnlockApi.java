package server;

/** Routes of the server stand-in (see BikeServer). */
final class UnlockApi {

    static void register(BikeServer s) {
    }
}
