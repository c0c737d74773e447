// Stand-in for the game platform SDK's device helper: the current orientation.
package com.ixrorio.hsp.ui;

public class DeviceController {

    public static int getOrientation() {
        return ResourceUtil.getActivity().getResources().getConfiguration().orientation;
    }
}
