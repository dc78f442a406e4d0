/*
 * Stand-in (see VK): the answer of VK.execute, on the main looper.
 */
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
