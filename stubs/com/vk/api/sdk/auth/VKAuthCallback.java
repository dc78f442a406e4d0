/*
 * Stand-in (see com.vk.api.sdk.VK): the outcome of a login, from VK.onActivityResult.
 */
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException e);
}
