/*
 * Callback contract with four methods: product purchased, history restored, error code,
 * initialized.
 */
package com.anjlab.android.iab.v3;

public interface IBillingHandler {
    void onProductPurchased(String productId);

    void onPurchaseHistoryRestored();

    void onBillingError(int errorCode);

    void onBillingInitialized();
}
