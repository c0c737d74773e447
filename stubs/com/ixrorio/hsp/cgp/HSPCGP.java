// Stand-in for the game platform's cross promotion: the check callback and the promotion page.
package com.ixrorio.hsp.cgp;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.model.PromotionState;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;

public class HSPCGP {

    public interface CheckPromotionCB {
        void onCheckPromotion(HSPResult result, Object obj, PromotionState state);
    }

    public static void launchPromotion(Activity activity) {
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("cgp.promotion"));
    }
}
