// Stand-in for the game platform SDK's result handler that HandlerDelegator calls on the UI thread.
package com.ixrorio.hsp.core;

public interface HSPUiResHandler extends HSPResHandler {
}
