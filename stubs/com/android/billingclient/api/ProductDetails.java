/*
 * Stand-in for Play Billing's ProductDetails, read from one entry of catalogue.json (productId,
 * type, title, description, priceAmountMicros, priceCurrencyCode, formattedPrice, and offerToken
 * for subscriptions). An in-app product has a one-time offer; a subscription has one offer with
 * one pricing phase at the entry's price.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class ProductDetails {

    private final JSONObject item;

    ProductDetails(JSONObject item) {
        this.item = item;
    }

    public String getProductId() {
        return item.optString("productId");
    }

    public String getProductType() {
        return item.optString("type");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + item + "}";
    }

    /** The entry's price, which the one-time offer and the pricing phase both give. */
    public class Price {
        public String getFormattedPrice() {
            return item.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return item.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return item.optString("priceCurrencyCode");
        }
    }

    public final class OneTimePurchaseOfferDetails extends Price {
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return item.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase extends Price {
    }
}
