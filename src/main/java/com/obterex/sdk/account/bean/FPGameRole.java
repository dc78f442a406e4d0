/*
 * A role (character) of the signed-in user in one game; app_id is the game's appId.
 */
package com.obterex.sdk.account.bean;

public class FPGameRole {
    public String app_id;
    public long role_id;
    public String role_name;
    public String server_name;
    public int role_level;
}
