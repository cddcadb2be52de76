// Stand-in for Play Billing's BillingFlowParams: the product a purchase flow is for and, for a subscription change, the replaced purchase's token and the proration mode.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final SubscriptionUpdateParams update;

    private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams update) {
        this.skuDetails = skuDetails;
        this.update = update;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() { return skuDetails; }

    public String getSku() { return skuDetails == null ? null : skuDetails.e(); }

    /** null unless the flow changes a subscription */
    public String getOldPurchaseToken() { return update == null ? null : update.oldToken; }

    /** 0 unless the flow changes a subscription */
    public int getProrationMode() { return update == null ? 0 : update.prorationMode; }

    public static class Builder {
        private SkuDetails skuDetails;
        private SubscriptionUpdateParams update;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams update) {
            this.update = update;
            return this;
        }

        /** build */
        public BillingFlowParams a() {
            // Builds without a product, which is why getSku() can give null; Play Billing's build
            // throws when no product is set.
            return new BillingFlowParams(skuDetails, update);
        }
    }

    public static class SubscriptionUpdateParams {
        final String oldToken;
        final int prorationMode;

        private SubscriptionUpdateParams(String oldToken, int prorationMode) {
            this.oldToken = oldToken;
            this.prorationMode = prorationMode;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String oldToken;
            private int prorationMode;

            /** setOldPurchaseToken */
            public Builder b(String oldToken) {
                this.oldToken = oldToken;
                return this;
            }

            /** setReplaceProrationMode */
            public Builder d(int prorationMode) {
                this.prorationMode = prorationMode;
                return this;
            }

            /** build */
            public SubscriptionUpdateParams a() {
                return new SubscriptionUpdateParams(oldToken, prorationMode);
            }
        }
    }
}
