/*
 * A game of the signed-in user, as listed in the user center.
 */
package com.obterex.sdk.account.bean;

public class FPGame {
    public String appId;
    public String gameName;
    /**
     * An android_asset:// path of the game's icon.
     */
    public String gameIcon;
    /**
     * 0 means the game's roles cannot be listed now (maintenance).
     */
    public int role_count;
}
