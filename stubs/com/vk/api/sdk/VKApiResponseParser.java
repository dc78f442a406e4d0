/*
 * Stand-in (see VK): turns an API answer body into a result.
 */
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String responseBody);
}
