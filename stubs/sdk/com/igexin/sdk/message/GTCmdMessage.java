// Stand-in for Getui push's GTCmdMessage (com.igexin.sdk.message), not served here: the outcome of a
// command; the action says which (10009 set tag, 10010 bind alias, 10011 unbind alias, 10006 feedback).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;
    private final String appid;
    private final String clientId;

    public GTCmdMessage(int action, String appid, String clientId) {
        this.action = action;
        this.appid = appid;
        this.clientId = clientId;
    }

    public int getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }
}
