/*
 * One row of the account list: title, content shown at the row's end, and an android_asset:// icon.
 */
package com.obterex.sdk.account.view.user_center.item;

public class AccountData {
    public final String title;
    public final String content;
    public final String iconPath;

    public AccountData(String title, String content, String iconPath) {
        this.title = title;
        this.content = content;
        this.iconPath = iconPath;
    }
}
