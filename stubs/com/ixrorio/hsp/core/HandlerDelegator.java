// Stand-in for the game platform SDK's handler delegator: hands a result to its handler.
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

public class HandlerDelegator {

    public static void delegateEventHolder(HSPResHandler handler, Object container, HSPResult result) {
        delegate(handler, container, result, null);
    }

    /**
     * An HSPUiResHandler gets the result on the UI thread, any other handler on the calling thread.
     */
    public static void delegate(final HSPResHandler handler, final Object container, final HSPResult result, final byte[] data) {
        if (handler instanceof HSPUiResHandler) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.onReceive(container, result, data);
                }
            });
        } else if (handler != null) {
            handler.onReceive(container, result, data);
        }
    }
}
