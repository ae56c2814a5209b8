package com.az.kycfdc.url;

/**
 * The server's addresses. The API origin and the socket origin come from the system
 * properties {@code kycfdc.api} and {@code kycfdc.socket}, so that a run can point the
 * app at a server on this machine; by default they are the app's own hosts.
 */
public class HttpURL {

    public static final String API = System.getProperty("kycfdc.api", "https://api.bikeshare.example");

    public static final String SOCKET = System.getProperty("kycfdc.socket", "wss://wss.bikeshare.example");

    /** The older API's paths on the same origin (xUtils screens). */
    public static final String URL_GETICON = API + "/old/user/icon";
    public static final String URL_USERDATA = API + "/old/user/data";
    public static final String URL_GETXINYONG = API + "/old/credit/list";
    public static final String URL_GETINVITEDATA = API + "/old/invite/list";
    public static final String URL_GETCOMPANYDATA = API + "/old/company/info";
    public static final String URL_ORDERBIKE = API + "/old/bespeak/add";
    public static final String URL_CANCELORDERBIKE = API + "/old/bespeak/state";
    public static final String URL_RING = API + "/old/bike/ring";
    public static final String URL_GETBIKECALLBACK = API + "/old/returnreview/list";
    public static final String URL_QUERYWITHDRAW = API + "/old/withdraw/list";
    public static final String URL_QUERYEXPENSE = API + "/old/expense/list";
    public static final String URL_GetORDERBIKEA = API + "/old/bespeak/current";
    public static final String URL_GetORDERBIKEB = API + "/old/bespeak/list";
}
