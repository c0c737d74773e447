// Stand-in for the game platform's billing: the purchase callback.
package com.ixrorio.hsp.payment;

import com.ixrorio.hsp.HSPResult;

public class HSPPayment {

    public interface PurchaseCB {
        void onPurchase(HSPResult result, Object context);
    }
}
