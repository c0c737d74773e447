// Stand-in for the game platform SDK's UI theme: an item is the game's string resource of that name.
package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

import com.ixrorio.hsp.ui.ResourceUtil;

public class HSPUiTheme {

    /**
     * Null when the game defines no such item.
     */
    public String getUiThemeItem(String name) {
        return ResourceUtil.getString(name);
    }

    /**
     * A scale type by name, e.g. "center_crop"; null when unknown.
     */
    public static ImageView.ScaleType getScaleType(String name) {
        try {
            return ImageView.ScaleType.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
