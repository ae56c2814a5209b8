package com.az.kycfdc.utils;

/** Values the older API calls share: the signing key, the page size and the query type of outgoing money. */
public class AppComm {

    /** Appended to the sorted parameters before the MD5 of a signed request. */
    public static final String Key = "kycfdc-old-api-key";

    /** Rows per page of the older lists. */
    public static final String ItemNum = "10";

    /** querytype of withdrawals and deposit refunds. */
    public static final String queryDeposit = "2";
}
