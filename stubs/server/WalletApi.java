package server;

/** Routes of the server stand-in (see BikeServer). */
final class WalletApi {

    static void register(BikeServer s) {
    }
}
