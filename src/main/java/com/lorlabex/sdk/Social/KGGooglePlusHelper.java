/*
 * Signs a player in with Google Sign-In and passes the outcome to a KGSDK.SocialAuthHandler as a
 * JSON string. googlePlusHelperInit must run first. It registers this singleton as the SDK's
 * activity callback, builds a GoogleApiClient that asks for an ID token and the email, and
 * connects it. googleLogin stores the handler and starts the sign-in activity with RC_SIGN_IN. The
 * SDK later routes that result to onActivityResult, which sends either errorCode 0 with name,
 * email, id and token, or errorCode 42002. A failed launch or a failed connection reports 42001
 * through the same stored handler.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

import org.json.JSONObject;

/***
 * Google+功能助手
 */
public class KGGooglePlusHelper implements 
	GoogleApiClient.OnConnectionFailedListener,IActivityCallback{
	/**
	 * Created on the first getInstance call, so every caller shares one client and one stored
	 * handler.
	 */
	private static KGGooglePlusHelper	instance;	// 类的单例对象
	
	private static final String LOG_TAG = KGGooglePlusHelper.class.getSimpleName();
	
	
	/**
	 * Set only after the client is built and connect() returns normally, so a failed init leaves
	 * it false and a later call tries again.
	 */
	private boolean	isGooglePlusHelperInit = false;	// 标示本助手是否已经初始化
	/**
	 * Null until init succeeds; googleLogin and googleLogout use it directly.
	 */
	private GoogleApiClient	googleApiClient;
	/**
	 * Handler from the most recent googleLogin; both onActivityResult and onConnectionFailed
	 * report to whichever handler was stored last.
	 */
	private KGSDK.SocialAuthHandler	socialAuthHandler = null;
	
	// 请求码
	private static final int RC_SIGN_IN = 9001;

	// 单例方法
	public static KGGooglePlusHelper getInstance(){
		if(instance == null){
			instance = new KGGooglePlusHelper();
		}
		
		return instance;
	}
	
	
	/***
	 * 助手初始化
	 * @param activity	当前Activity
	 */
	public void googlePlusHelperInit(Activity activity){
		// Repeat calls return at once, so an Activity passed on a later call is never used.
		if(isGooglePlusHelperInit){
			return ;
		}
		
		// This runs before the try block, so the helper stays registered as the activity callback
		// even when building the client throws.
		KGSDK.getInstance().setActivityCallback(this);
		
		try {
			KGLog.i(LOG_TAG, 
				"[KGGooglePlusHelper|googlePlusHelperInit]==> clientId= ", 
				KGSDK.getInstance().getConfig().getGoogleClientId());
			
			// The ID token requested for the configured client id is what onActivityResult later
			// returns as socialToken, and requestEmail is what fills socialEmail.
			GoogleSignInOptions gso = 
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(
						KGSDK.getInstance().getConfig().getGoogleClientId()
					)
					.requestEmail()
					.build();

			googleApiClient = new GoogleApiClient.Builder(activity)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.addOnConnectionFailedListener(this)
					.build();
			
			// The connection is opened once here, and every later googleLogin reuses this client.
			googleApiClient.connect();
			
			isGooglePlusHelperInit = true;			
		} catch (Throwable e) {
			// Catching Throwable also swallows Errors, not only Exceptions, and
			// isGooglePlusHelperInit stays false.
			KGLog.e(LOG_TAG, "[KGGooglePlusHelper] googlePlusHelperInit error !!!", e);
		}
		
	}
	
	/***
	 * 登录
	 */
	public void googleLogin(KGSDK.SocialAuthHandler socialAuthHandler){
		KGLog.i(LOG_TAG, "[KGGooglePlusHelper|googleLogin]");
		
		// Stored before the launch because the result arrives later in onActivityResult; a new
		// login replaces any earlier handler.
		this.socialAuthHandler = socialAuthHandler;
	
		try {
			// Drops the account the client remembers and reconnects, so the new sign-in is not
			// bound to the previous account.
			googleApiClient.clearDefaultAccountAndReconnect();

			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
			
			// The result comes back through the SDK's activity callback and is matched by
			// RC_SIGN_IN in onActivityResult.
			KGSDK.getInstance().getContext().startActivityForResult(signInIntent, RC_SIGN_IN);			
		} catch (Exception e) {
			// Any failure in the launch reaches this path, including a null client when init never
			// succeeded. It is reported as errorCode 42001 instead of being thrown to the caller.
			JSONObject jsonObject = null;
			
			KGLog.w(LOG_TAG, "[KGGooglePlusHelper|googleLogin]==> startActivityForResult failed", e);
			
			try {
				jsonObject = new JSONObject();
				jsonObject.put("errorCode", 42001);
				jsonObject.put("errorMessage", "GooglePlus: connection error.");
				// If the stored handler is null or throws, the inner catch only logs it and no
				// callback is made.
				this.socialAuthHandler.socialAuthFinish(jsonObject.toString());
			} catch (Exception ee) {
				KGLog.e(LOG_TAG, "[KGGooglePlusHelper|googleLogin]==> callback auth failed", ee);
			}
		}
	}
	
	/***
	 * 登出
	 */
	public void googleLogout(){
		// The sign-out Status is ignored, so callers get no notice of success or failure.
		Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
			new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {}
			});
	}
	
	/***
	 * 链接失败事件回调接口实现
	 * @param	connectionResult	Google API链接产生的错误结果
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		try {
			JSONObject jsonObject = new JSONObject();
			
			// Same 42001 payload as a failed launch. If no login has stored a handler yet, the
			// resulting exception is only logged.
			jsonObject.put("errorCode", 42001);
			jsonObject.put("errorMessage", "GooglePlus: connection error.");
			socialAuthHandler.socialAuthFinish(jsonObject.toString());			
		} catch (Exception e) {
			KGLog.e(LOG_TAG, "[KGGooglePlusHelper|onConnectionFailed]", e);
		}
	}


	/***
	 * activity result事件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			JSONObject jsonObject = new JSONObject();				

			// Results with any other request code are left alone and produce no callback.
			if(requestCode == RC_SIGN_IN){
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				
				if(result == null){
					KGLog.w(LOG_TAG, "[KGGooglePlusHelper|onActivityResult]==> result is null");
				}else{
					KGLog.i(LOG_TAG, 
						"[KGGooglePlusHelper|onActivityResult]==> status: ", 
						result.getStatus());
				}
				
				// All three checks must pass. A null result, a non-success status or a missing
				// account all fall to the 42002 branch.
				if(result != null && result.isSuccess() && result.getSignInAccount() != null){
					GoogleSignInAccount account = result.getSignInAccount();					
					
					jsonObject.put("errorCode", 0);					
					jsonObject.put("socialName", account.getDisplayName());
					jsonObject.put("socialEmail", account.getEmail());
					jsonObject.put("socialId", account.getId());
					jsonObject.put("socialToken", account.getIdToken());
				} else {
					jsonObject.put("errorCode", 42002);
					jsonObject.put("errorMessage", "GooglePlus: authorization error.");
				}
				
				// Exactly one handler call per RC_SIGN_IN result, whichever branch built the JSON.
				socialAuthHandler.socialAuthFinish(jsonObject.toString());
			}				
		} catch(Exception e) {
			// On this path the handler is not called; only the intent extras are logged.
			KGLog.e(LOG_TAG, 
				"[KGGooglePlusHelper|onActivityResult]==> " + StrUtil.toString(data.getExtras()), e);
		}			
	}

	/**
	 * The remaining lifecycle methods are required by IActivityCallback and do nothing, since only
	 * onActivityResult matters to this helper.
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
	public void onCreate() {
	}
}
