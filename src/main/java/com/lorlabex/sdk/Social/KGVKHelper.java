/*
 * Signs a player in to VK through the VK Android SDK and reports the result as a JSON string
 * through a KGSDK.SocialAuthHandler. vkHelperInit registers this singleton as the SDK's activity
 * callback and initialises VK once. vkLogin logs out any previous session, stores the handler and
 * opens the VK login with a fixed scope list. When the SDK forwards the activity result,
 * onActivityResult has VK parse it. For a valid token it then runs users.get to find the user's
 * first and last name, and sends errorCode 0 with id, email, token and name. A login error gives
 * 43001. An invalid token or a failed users.get gives 43002.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGVKHelper implements IActivityCallback{
	private static KGVKHelper	instance;
	
	private static final String LOG_TAG = KGVKHelper.class.getSimpleName();
	
	/**
	 * Replaced on each vkLogin; every result path checks it for null before calling it.
	 */
	private KGSDK.SocialAuthHandler	socialAuthHandler = null;
	
	/**
	 * True only after VK.initialize returns normally. vkLogin and onActivityResult both return
	 * early while it is false.
	 */
	private boolean	isVKHelperInit = false;		// 表示本助手是否已经初始化
	
	// 构造
	private KGVKHelper() {}
	
	
	// 获取类实例
	public static KGVKHelper getInstance(){
		if(instance == null){
			instance = new KGVKHelper();
		}
		
		return instance;
	}
	
	
	/***
	 * 初始化VK
	 * @param activity	当前的Activity
	 */
	public void vkHelperInit(Activity activity){
		// Repeat calls are ignored, so an Activity passed later is never used.
		if(isVKHelperInit){
			return;
		}
		
		// 初始化VK的SDK
		try {
			// 注册AC事件
			KGSDK.getInstance().setActivityCallback(this);
			
			// The activity callback is registered before this call. If initialise throws, the
			// helper is still registered, but onActivityResult returns at once because the flag
			// stays false.
			VK.initialize(activity);
			isVKHelperInit = true;
			
			KGLog.d("[sdk-log]", "[KGVKHelper|vkHelperInit]==> vk init");

		} catch (Throwable e) {
			KGLog.e(LOG_TAG, "[KGVKHelper|vkHelperInit] vk init failed", e);
		}
	}
	
	
	/***
	 * 登陆到VK
	 * @param socialAuthHandler	登陆结果回调
	 */
	public void vkLogin(KGSDK.SocialAuthHandler socialAuthHandler){
		KGLogger.i(LOG_TAG,"[KGVKHelper]: vkLogin");
		
		// Without init it only logs and returns; no handler is stored and none is called.
		if(!isVKHelperInit){
			Log.e(LOG_TAG,"[KGVKHelper]: VKSDK not been init !");
			return;
		}
		
		// 强制清空上次登陆状态
		VK.logout();
		
		// Stored after the logout above, so the handler belongs to this login attempt only.
		this.socialAuthHandler = socialAuthHandler;			
		// The scopes decide what the token carries. The email read from the token later depends on
		// VKScope.EMAIL being in this list.
		List<VKScope> list= Arrays.asList(VKScope.FRIENDS,VKScope.WALL,VKScope.EMAIL, VKScope.PHONE, VKScope.OFFLINE);
		// Opens VK's login screen; the outcome arrives later through onActivityResult.
		VK.login(KGSDK.getInstance().getContext(), list);			
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isVKHelperInit) {
			KGLog.w(LOG_TAG, "[KGVKHelper|onActivityResult]==> vk not been init");
			return;
		}

		KGLog.d("[sdk-log]", "[KGVKHelper|onActivityResult]");

		// VK parses the activity result and calls onLogin or onLoginFailed below; the method's
		// return value is not used.
		VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
			@Override
			public void onLogin(final VKAccessToken vkAccessToken) {
				if (vkAccessToken.isValid()) {
					// 获取登陆结果的各项内容.
					final String email = vkAccessToken.getEmail();
					final String accessToken = vkAccessToken.getAccessToken();
					// Captured as final so the parser and the callbacks below can compare against
					// it and report it.
					final int id = vkAccessToken.getUserId();

					// 从users.get的响应中找出当前登陆用户
					VKApiResponseParser<JSONObject> parser = responseBody -> {
						// users.get answers with a "response" array, and the entry whose id equals
						// the token's user id is chosen. For example, with entries of id 5 and 7
						// and a token id of 7, the second is returned. With no array or no match
						// an empty object is returned, so success then sees blank names.
						JSONObject jsonResponse = JsonUtil.buildJSONObject(responseBody);
						JSONArray jsonArray = jsonResponse.optJSONArray("response");

						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject meData = jsonArray.optJSONObject(i);
								if (meData != null && meData.optInt("id") == id) {
									return meData;
								}
							}
						}

						return new JSONObject();
					};

					VK.execute(new ApiCommand<JSONObject>() {
						@Override
						protected JSONObject onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
							// The version comes from the manager's own config, so the call uses
							// the version the VK SDK was set up with.
							return manager.execute(
									new VKMethodCall.Builder()
											.method("users.get")
											.version(manager.getConfig().getVersion())
											.build(), parser);
						}
					}, new VKApiCallback<JSONObject>() {
						@Override
						public void success(JSONObject json) {
							KGLog.i("[sdk-log]", "[KGVKHelper|onActivityResult|success]==> json: " + StrUtil.toString(json));

							// optString returns an empty string for a missing key, so absent names
							// arrive here as "" and never as null.
							String firstName = json.optString("first_name");
							String lastName = json.optString("last_name");
							JSONObject jsonObject = new JSONObject();
							JsonUtil.put(jsonObject, "errorCode", 0);
							JsonUtil.put(jsonObject, "socialId", id);
							JsonUtil.put(jsonObject, "socialEmail", email);
							JsonUtil.put(jsonObject, "socialToken", accessToken);
							// socialName is set only when at least one part is non-empty, and trim
							// removes the joining space. For example, first "Ann" with a blank
							// last name gives "Ann".
							if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
								JsonUtil.put(jsonObject, "socialName", (firstName + " " + lastName).trim());
							}
							
							if(socialAuthHandler != null){
								socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
							}
						}

						// A failed users.get still ends the login with 43002, even though the
						// token itself was valid.
						public void fail(Exception e) {
							KGLog.w("[sdk-log]", "[KGVKHelper|onActivityResult|fail]==> " + e.toString(), e);
							JSONObject jsonObject = new JSONObject();
							JsonUtil.put(jsonObject, "errorCode", 43002);
							JsonUtil.put(jsonObject, "errorMessage", e.toString());
							if(socialAuthHandler != null){
								socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
							}
						}
					});
				} else {
					// A token that VK returned but that is not valid is reported as 43002, the
					// same code as a failed users.get.
					KGLog.w("[sdk-log]","[KGVKHelper|onActivityResult|onLogin]==> vkAccessToken is invalid: " + vkAccessToken.toString());
					JSONObject jsonObject = new JSONObject();
					JsonUtil.put(jsonObject, "errorCode", 43002);
					JsonUtil.put(jsonObject, "errorMessage", "VK auth error: login failed");
					if(socialAuthHandler != null){
						socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
					}
				}
			}

			// Any login error from VK is reported as 43001, and only the auth error is logged.
			public void onLoginFailed(final VKAuthException e) {
				KGLog.w("[sdk-log]", "[KGVKHelper|onLoginFailed]==> errorCode = " + e.getAuthError());
				JSONObject jsonObject = new JSONObject();
				JsonUtil.put(jsonObject, "errorCode", 43001);
				JsonUtil.put(jsonObject, "errorMessage", "VK auth error: vkAccessToken invalid");
				if (socialAuthHandler != null) {
					socialAuthHandler.socialAuthFinish(StrUtil.toString(jsonObject));
				}
			}
		});
	}


	/**
	 * The remaining lifecycle methods are required by IActivityCallback and do nothing; this
	 * helper only reacts to onActivityResult.
	 */
	@Override
	public void onStart() {}


	@Override
	public void onResume() {}


	@Override
	public void onNewIntent(Intent intent) {}


	@Override
	public void onPause() {}


	@Override
	public void onStop() {}


	@Override
	public void onRestart() {}


	@Override
	public void onDestroy() {}


	@Override
	public void onBackPressed() {}


	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {}


	@Override
	public void onCreate() {}
}
