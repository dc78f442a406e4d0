package com.ixlevia.shoot22.wxapi;

/**
 * WeChat answers pay here: the PayResp goes to KGWechatHelper.onWechatPurchaseFinish.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
