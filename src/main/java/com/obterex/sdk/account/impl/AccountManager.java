/*
 * Holds the signed-in user of the account SDK.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.bean.FPUser;

public class AccountManager {
    /**
     * Created once at class load, so getInstance returns this same object every time.
     */
    private static final AccountManager INSTANCE = new AccountManager();
    /**
     * Null until setFpUser is called; passing null clears it again.
     */
    private FPUser fpUser;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public FPUser getFpUser() {
        return fpUser;
    }

    public void setFpUser(FPUser user) {
        fpUser = user;
    }
}
