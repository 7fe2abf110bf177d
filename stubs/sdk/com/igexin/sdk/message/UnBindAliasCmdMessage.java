// Stand-in for Getui push's UnBindAliasCmdMessage (com.igexin.sdk.message), not served here: the outcome of a unbind alias request.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public UnBindAliasCmdMessage(String sn, String code, String appid, String clientId) {
        super(10011, appid, clientId);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
