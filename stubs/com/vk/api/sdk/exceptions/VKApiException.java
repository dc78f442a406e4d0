/*
 * Stand-in (see com.vk.api.sdk.VK): an API call that failed.
 */
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message) {
        super(message);
    }
}
