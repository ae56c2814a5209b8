// Stand-in for the WeChat open SDK (billing; the SDK and the WeChat app are not available here).
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
