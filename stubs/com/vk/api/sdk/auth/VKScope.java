/*
 * Stand-in (see com.vk.api.sdk.VK): permissions a login asks for.
 */
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS, WALL, EMAIL, PHONE, OFFLINE
}
