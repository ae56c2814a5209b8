package server;

/** Routes of the server stand-in (see BikeServer). */
final class ReportApi {

    static void register(BikeServer s) {
    }
}
