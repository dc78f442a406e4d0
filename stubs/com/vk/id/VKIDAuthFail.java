/*
 * Stand-in (see VKID): why an authorization failed.
 */
package com.vk.id;

/**
 * Holds a description; toString prints it.
 */
public class VKIDAuthFail {
    private final String description;

    public VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "VKIDAuthFail(" + description + ")";
    }
}
