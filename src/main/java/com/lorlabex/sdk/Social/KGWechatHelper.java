/*
 * Drives WeChat login and payment through the WeChat open SDK. wechatHelperInit reads the app id
 * and secret from the SDK config and registers the IWXAPI once. wechatLogin sends an authorization
 * request; the response delivered to onWechatAuthFinish yields a code, which is exchanged over
 * HTTP for an access token and openid and then for the user's profile. The fields authToken,
 * authOpenId and socialAuthHandler carry state between these asynchronous steps, and each login
 * outcome reaches the handler as a JSON string whose errorCode is 0 on success or 45001 to 45003
 * on failure. pay builds a PayReq from an order JSON and sends it through the same IWXAPI.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信授权辅助类
 */
public class KGWechatHelper implements IActivityCallback {
    /**
     * Sent as the state of each auth request and compared when the response arrives; a response
     * carrying any other state is treated as a connection error.
     */
    public static String Wechat_Request_State = "kg_wechat_sdk";
    private static final String LOG_TAG = "KGWechatHelper";
    private static KGWechatHelper instance;

    private String wechatAppID = null;
    private String wechatAppSecret = null;
    private boolean isWechatHelperInit = false;
    /**
     * Handler of the most recent wechatLogin call. A later login replaces it, so the results of an
     * earlier pending request go to the newer handler.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;


    /**
     * 微信接受到CODE之后的KEY
     */
    private String authCode = null;
    /**
     * Filled from the token response in getWechatUserInfo and reused when building the success
     * JSON.
     */
    private String authToken = null;
    private String authOpenId = null;

    /**
     * Stays null until wechatHelperInit succeeds.
     */
    public IWXAPI wxAPI = null;

    public static KGWechatHelper getInstance() {
        if (instance == null)
            instance = new KGWechatHelper();
        return instance;
    }

    public void wechatHelperInit(Activity activity) {
        // Once initialization has succeeded, later calls do nothing. A failed attempt leaves the
        // flag false, so the next call retries.
        if (isWechatHelperInit) {
            return;
        }

        try {
            // The helper is registered as the activity callback even if the config check below
            // fails, and it is registered again on each retry.
            KGSDK.getInstance().setActivityCallback(this);
            if (KGSDK.getInstance().getConfig() != null) {
                wechatAppID = KGSDK.getInstance().getConfig().getWechatAppId();
                wechatAppSecret = KGSDK.getInstance().getConfig().getWechatAppSecret();
            }

            KGLogger.i(LOG_TAG, "[KGWechatHelper] wechatAppID = " + wechatAppID + " wechatAppSecret set = " + (wechatAppSecret != null));

            // Both values are required: the id registers the API and is sent, together with the
            // secret, in the token exchange.
            if (wechatAppID == null || wechatAppSecret == null) {
                Log.e(LOG_TAG, "[KGWechatHelper] wechatHelperInit: WechatSDK not been init !");
                return;
            }

            wxAPI = WXAPIFactory.createWXAPI(KGSDK.getInstance().getContext(), wechatAppID);
            wxAPI.registerApp(wechatAppID);
            isWechatHelperInit = true;
        } catch (Throwable e) {
            KGLog.e( LOG_TAG, "[KGWechatHelper|wechatHelperInit] wechat init failed", e);
        }

    }

    /**
     * 带回调Callback的登录接口
     */
    public void wechatLogin(KGSDK.SocialAuthHandler callback) {
        // Initialization is attempted here so that login works without an explicit init call. If
        // it still fails, the method returns before storing the callback, so that handler is never
        // called.
        wechatHelperInit(KGTools.getActivity());
        if (!isWechatHelperInit) {
            Log.e(LOG_TAG, "[KGWechatHelper] wechatLogin: WechatSDK not been init !");
            return;
        }

        // Stored before the install check so that the not-installed error below reaches this
        // callback.
        socialAuthHandler = callback;

        if (!wxAPI.isWXAppInstalled()) {
            Toast.makeText(KGSDK.getInstance().getContext(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            socialAuthCallback(45001, "wechat not installed");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope so that the token obtained later can be used for the
            // profile request in getWechatUserInfo.
            req.scope = "snsapi_userinfo";
            req.state = Wechat_Request_State;
            wxAPI.sendReq(req);
        }
    }

    /**
     * 提供wechat回调调用
     */
    public void onWechatAuthFinish(BaseResp baseResp) {
        // Only errCode 0 continues to the token exchange. -2 becomes 45003 (cancel), and every
        // other code, including -4, becomes 45001.
        switch (baseResp.errCode) {
            case 0:
                // The cast assumes the response came from the SendAuth request made in
                // wechatLogin.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String code = resp.code;
                String state = resp.state;
                KGLogger.i( "WXEntryActivity", "WXEntryActivity onResp code = " + code + " state = " + state
                        + " url = " + resp.url + " lang = " + resp.lang + " country = " + resp.country);

                // The state check rejects responses that carry a state other than the one sent by
                // wechatLogin; a null code also fails here and reports 45001.
                if (Wechat_Request_State.equals(state) && code != null) {
                    onReceivedWechatAuthCode(code);   //回调获取用户code
                } else {
                    socialAuthCallback(45001, "wechat connect error");
                }
                break;
            case -4:
                socialAuthCallback(45001, "wechat connect error");
                break;
            case -2:
                socialAuthCallback(45003, "wechat user cancel");
                break;
            default:
                socialAuthCallback(45001, "wechat connect error");
                break;
        }
    }

    public void onReceivedWechatAuthCode(String authCode) {
        KGLogger.i( LOG_TAG, "setWechatAuthCode code = " + authCode);

        // The code is stored even when null, but only a non-null code starts the exchange.
        this.authCode = authCode;
        if (authCode != null) {
            requestWechatTokenWithCode(authCode);
        }
    }

    public void requestWechatTokenWithCode(String authCode) {
        // Exchanges the one-time code for an access token using the app id and secret. On success
        // the JSON reply is handed to getWechatUserInfo, while a request error maps to 45002.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + wechatAppID + "&secret=" + wechatAppSecret + "&code=" + authCode + "&grant_type=authorization_code";
        KGLogger.i( LOG_TAG, "requestWechatTokenWithCode appid = " + wechatAppID + " code = " + authCode);

        new KGRequest().get().url(url).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLogger.i( LOG_TAG, "requestWechatTokenWithCode response = " + response);
                // A reply without access_token or openid makes getString throw in
                // getWechatUserInfo, which then reports 45002.
                getWechatUserInfo(response.toJSONObject());
            }

            @Override
            public void onError(KGResponse error) {
                socialAuthCallback(45002, "wechat get user info error");
            }
        }).start();
    }

    public void getWechatUserInfo(JSONObject tokenObject) {
        try {
            // Stored in fields so that the nested callback can add the token to the success JSON.
            authToken = tokenObject.getString("access_token");
            authOpenId = tokenObject.getString("openid");
            String url = "https://api.weixin.qq.com/sns/userinfo?openid=" + authOpenId + "&access_token=" + authToken;
            KGLogger.i( LOG_TAG, "getWechatUserInfo openid = " + authOpenId);
            new KGRequest().get().url(url).callback(new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        String responseText = response.string();
                        KGLogger.i( LOG_TAG, "getWechatUserInfo response = " + responseText);
                        JSONObject data = new JSONObject(responseText);

                        // getString throws when openid or nickname is missing, so the catch below
                        // reports 45002 instead of a partial result.
                        String socialId = data.getString("openid");
                        String socialName = data.getString("nickname");

                        JSONObject jo = new JSONObject();
                        jo.put("errorCode", 0);
                        if (socialId != null) {
                            jo.put("socialId", socialId);
                        }
                        if (socialName != null) {
                            jo.put("socialName", socialName);
                        }
                        if (authToken != null) {
                            jo.put("socialToken", authToken);
                        }
                        socialAuthHandler.socialAuthFinish(jo.toString());
                    } catch (Exception e) {
                        socialAuthCallback(45002, "wechat get user info error");
                    }
                }

                @Override
                public void onError(KGResponse error) {
                    socialAuthCallback(45002, "wechat get user info error");
                }
            }).start();
        } catch (Exception e) {
            socialAuthCallback(45002, "wechat get user info error");
        }
    }

    /**
     * Builds the failure JSON; for example, (45003, "wechat user cancel") gives
     * {"errorCode":45003,"errorMessage":"wechat user cancel"}. Nothing is sent when no handler has
     * been stored yet.
     */
    private void socialAuthCallback(int errorCode, String errorMsg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("errorCode", errorCode);
            jo.put("errorMessage", errorMsg);
            if (socialAuthHandler != null) {
                socialAuthHandler.socialAuthFinish(jo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     * @param receiptDetail order info json string
     * @param userData custom data passed as extData
     */
    public void pay(String receiptDetail, String userData) {
        // Gates the request on WeChat being installed and new enough. Either failure returns
        // without any callback.
        if(!IsPaymentSupported()) {
            return;
        }

        try {
            JSONObject data = new JSONObject(receiptDetail);
            String wxInstancePayTimeStamp = String.valueOf(new Date().getTime() / 1000);
            Log.d(LOG_TAG, "TimeStamp:" + wxInstancePayTimeStamp);
            PayReq request = new PayReq();
            // All seven fields come from the order JSON. A missing key throws JSONException, which
            // is only logged, so no request is sent; userData is attached as extData.
            request.appId = data.getString("appid");
            request.partnerId = data.getString("partnerid");
            request.prepayId = data.getString("prepayid");
            request.nonceStr = data.getString("noncestr");
            request.timeStamp = data.getString("timestamp");
            request.packageValue = data.getString("package");
            request.sign = data.getString("sign");
            request.extData = userData;
            wxAPI.sendReq(request);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    public boolean IsPaymentSupported() {
        if (!wxAPI.isWXAppInstalled()) {
            Toast.makeText(KGSDK.getInstance().getContext(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            return false;
        }

        // Payment is allowed only when the installed app's supported API level is at least this
        // fixed threshold.
        boolean isPaySupported = wxAPI.getWXAppSupportAPI() >= 570425345 ? true: false;
        if(!isPaySupported) {
            Log.d(LOG_TAG, "api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT returned false");
            return false;
        }

        return true;
    }

    public void onWechatPurchaseFinish(BaseResp baseResp) {
        // The cast requires a PayResp. A null transaction is recorded as "invalid" in the map.
        PayResp response = (PayResp)baseResp;
        Map<String, String> mappedResponse = new HashMap<String, String>();
        mappedResponse.put("errCode", response.errCode + "");
        mappedResponse.put("errStr", response.errStr);
        mappedResponse.put("prepayId", response.prepayId);
        mappedResponse.put("transaction", response.transaction != null ? response.transaction : "invalid");
    }

	/**
	 * The remaining activity callbacks are empty implementations of the callback interface, so
	 * none of these events affect the WeChat flow.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
    }
}
