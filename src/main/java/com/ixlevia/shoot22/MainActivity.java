/*
 * The app's launcher and start: sets up the KG SDK and the account SDK, and forwards every
 * activity event to KGSDK, which hands it to each registered module.
 */
package com.ixlevia.shoot22;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fun.sdk.base.FunSdk;
import com.lorlabex.sdk.KGSDK;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KGSDK.init must run before KGSDK.onCreate: it stores this activity, sets KGTools' app
        // context and starts KGActivityLifecycle, and only then are modules told of the create.
        KGSDK.getInstance().init(this);
        // FunSdk.init must run before any account SDK view or resource look-up, since FunResUtil
        // and FunSizeAdapter read the activity it stores.
        FunSdk.init(this);
        KGSDK.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        KGSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop, destroy and back are handed on before the super call, while the activity is
        // still in its earlier state; the other events go after super.
        KGSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        KGSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KGSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        KGSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called here, so getIntent still returns the launch intent; modules get
        // the new intent only as this argument.
        KGSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        KGSDK.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KGSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KGSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // KGSDK passes every result to every registered module, so each must ignore request codes
        // it did not start.
        KGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
