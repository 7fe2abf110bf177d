// Stand-in for Getui push's BindAliasCmdMessage (com.igexin.sdk.message), not served here: the outcome of a bind alias request.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code, String appid, String clientId) {
        super(10010, appid, clientId);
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
