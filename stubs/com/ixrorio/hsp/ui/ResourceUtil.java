// Stand-in for the game platform SDK's resource helper: the current activity and the game's resources by name.
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ResourceUtil {
    private static Activity activity;

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    private static int getId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public static View getLayout(String name) {
        return activity.getLayoutInflater().inflate(getId(name, "layout"), null);
    }

    /**
     * Null when the game has no string of that name.
     */
    public static String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? null : activity.getString(id);
    }

    public static Drawable getDrawable(String name) {
        int id = getId(name, "drawable");
        return id == 0 ? null : activity.getResources().getDrawable(id);
    }
}
