/*
 * Stand-in for Play Billing's InAppMessageParams: the message categories a caller will show. The
 * stand-in store has no messages, so the categories are not kept.
 */
package com.android.billingclient.api;

public final class InAppMessageParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addInAppMessageCategoryToShow(int category) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
