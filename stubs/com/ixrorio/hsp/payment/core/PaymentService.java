// Stand-in for the game platform's billing service: no store here, so every purchase answers unpaid.
package com.ixrorio.hsp.payment.core;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.ui.UiThreadUtil;

public class PaymentService {
    private static final PaymentService instance = new PaymentService();
    private static final int NOT_PAID = 0x5001;

    public static PaymentService getInstance() {
        return instance;
    }

    public void purchase(Activity activity, String productId, HSPPayment.PurchaseCB cb) {
        purchase(activity, productId, 0L, cb);
    }

    /**
     * A purchase, or a gift to receiverMemberNo when it is not 0; always unpaid.
     */
    public void purchase(Activity activity, String productId, long receiverMemberNo, HSPPayment.PurchaseCB cb) {
        HSPResult result = HSPResult.getResult("PAYMENT", NOT_PAID, "no billing: " + productId + " unpaid");
        UiThreadUtil.runOnUiThread(() -> cb.onPurchase(result, activity));
    }
}
