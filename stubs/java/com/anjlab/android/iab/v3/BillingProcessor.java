// Stand-in for the in-app billing library's BillingProcessor: no app store is reachable here, so
// the billing service answers unpaid. Once a handler is set it reports onBillingInitialized; every
// purchase fails with billing unavailable (3); a restore finds nothing owned and reports the history
// restored. Callbacks come later, on the main thread, as the store service's would.
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    /**
     * The context is ignored and no store service is bound, unlike the library, which connects to
     * the store's billing service.
     */
    public BillingProcessor(Context context) {
    }

    public void setBillingHandler(IBillingHandler handler) {
        billingHandler = handler;
        report(() -> billingHandler.onBillingInitialized());
    }

    public void purchaseItem(String productId) {
        report(() -> billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
    }

    /** Nothing is owned, so the history is restored empty. */
    public boolean restorePurchases() {
        report(() -> billingHandler.onPurchaseHistoryRestored());
        return true;
    }

    public void resume() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        billingHandler = null;
    }

    private void report(Runnable callback) {
        mainHandler.post(() -> {
            if (billingHandler != null) {
                callback.run();
            }
        });
    }
}
