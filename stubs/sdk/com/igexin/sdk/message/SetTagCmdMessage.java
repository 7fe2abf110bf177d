// Stand-in for Getui push's SetTagCmdMessage (com.igexin.sdk.message), not served here: the outcome of a set tag request.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code, String appid, String clientId) {
        super(10009, appid, clientId);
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
