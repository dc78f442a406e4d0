/*
 * Stand-in (see VK): an API method and the version it is called with.
 */
package com.vk.api.sdk;

/**
 * build copies method and version unchecked; either may stay null.
 */
public class VKMethodCall {
    final String method;
    final String version;

    private VKMethodCall(Builder builder) {
        method = builder.method;
        version = builder.version;
    }

    public static class Builder {
        private String method;
        private String version;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
