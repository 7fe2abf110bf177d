/*
 * Parses a login response: errcode and errmsg from the top level, data.token supplying uid and
 * token, and data.user supplying profile fields and binding flags. The two nested objects are
 * optional and read independently. Blank or malformed input returns null.
 */
package com.tallario.video.bean;

import com.tallario.video.utils.StringUtil;

import org.json.JSONObject;

public class LoginBean extends ContentBean {
    /**
     * True exactly when errcode is 0.
     */
    public boolean success;
    public String token;
    public String uid;
    public String userName;
    public int isProcamera;
    public int loginstate;
    public String mobile;
    public String wechatName;
    public String userAvatar;
    public int isWechatBind;
    public int isMobileBind;
    public int isCertification;

    public static LoginBean getBean(String result) {
        if (StringUtil.isBlank(result)) {
            return null;
        }
        try {
            LoginBean bean = new LoginBean();
            JSONObject jsonObject = new JSONObject(result);
            bean.errmsg = jsonObject.optString("errmsg");
            bean.errcode = jsonObject.optInt("errcode");
            // optInt yields 0 for a missing errcode, so a body such as {"data":{}} counts as
            // success even though uid and token stay null.
            bean.success = bean.errcode == 0;
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // uid is taken from the token object, not from user.
                JSONObject token = data.optJSONObject("token");
                if (token != null) {
                    bean.uid = token.optString("uid");
                    bean.token = token.optString("token");
                }
                JSONObject user = data.optJSONObject("user");
                if (user != null) {
                    bean.userName = user.optString("userName");
                    bean.mobile = user.optString("mobile");
                    bean.userAvatar = user.optString("userAvatar");
                    bean.isMobileBind = user.optInt("isMobileBind");
                    bean.isProcamera = user.optInt("isProcamera");
                    bean.isWechatBind = user.optInt("isWechatBind");
                    bean.isCertification = user.optInt("isCertification");
                    bean.wechatName = user.optString("wechatName");
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
