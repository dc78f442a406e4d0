/*
 * Stand-in (see VKID): an authorized user's name and email.
 */
package com.vk.id;

/**
 * Immutable name parts and email, stored as given.
 */
public class VKIDUser {
    private final String firstName;
    private final String lastName;
    private final String email;

    public VKIDUser(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
