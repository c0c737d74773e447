// Stand-in for the game platform SDK's result helper: shows a failed result.
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;

public class HSPResultUtil {

    public static void showErrorAlertDialog(HSPResult result) {
        DialogManager.closeProgressDialog();
        DialogManager.showAlertDialogWithOkButton(result.toString(), null);
    }
}
