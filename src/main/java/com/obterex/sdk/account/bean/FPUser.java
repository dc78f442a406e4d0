/*
 * A signed-in account user and the login ways bound to it (type 101 phone, 102 email).
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

public class FPUser {
    public String userDisplayName;
    public long fpUid;
    private final List<BindInfo> bindInfos = new ArrayList<>();

    /**
     * The binding of this type, or null when none is bound.
     */
    public BindInfo getBindInfo(int type) {
        for (BindInfo info : bindInfos) {
            if (info.type == type) {
                return info;
            }
        }
        return null;
    }

    public void addBindInfo(BindInfo info) {
        bindInfos.add(info);
    }

    public static class BindInfo {
        public final int type;
        /**
         * What the user sees of the binding, e.g. the email address or phone number.
         */
        public final String displayName;

        public BindInfo(int type, String displayName) {
            this.type = type;
            this.displayName = displayName;
        }
    }
}
