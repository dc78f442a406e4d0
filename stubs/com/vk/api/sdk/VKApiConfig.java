/*
 * Stand-in (see VK): the API version calls are made with.
 */
package com.vk.api.sdk;

public class VKApiConfig {
    private final String version;

    VKApiConfig(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
