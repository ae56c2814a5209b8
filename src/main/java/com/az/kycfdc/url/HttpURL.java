package com.az.kycfdc.url;

/**
 * The server's addresses. The API origin and the socket origin come from the system
 * properties {@code kycfdc.api} and {@code kycfdc.socket}, so that a run can point the
 * app at a server on this machine; by default they are the app's own hosts.
 */
public class HttpURL {

    public static final String API = System.getProperty("kycfdc.api", "https://api.bikeshare.example");

    public static final String SOCKET = System.getProperty("kycfdc.socket", "wss://wss.bikeshare.example");
}
