/*
 * Stand-in (see com.vk.id.VKID): options of an authorization; the helper sets none.
 */
package com.vk.id.auth;

public class VKIDAuthParams {
    private VKIDAuthParams() {}

    public static class Builder {
        public VKIDAuthParams build() {
            return new VKIDAuthParams();
        }
    }
}
