// Stand-in for the game platform SDK's result handler: receives a container, a result and raw data.
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

public interface HSPResHandler {
    void onReceive(Object container, HSPResult result, byte[] data);
}
