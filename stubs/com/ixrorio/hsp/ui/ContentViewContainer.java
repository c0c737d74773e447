// Stand-in for the game platform SDK's page content: a view shown by the page activity, which forwards its events.
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public abstract class ContentViewContainer {
    private final Activity activity;

    protected ContentViewContainer(HSPUiUri uri) {
        this.activity = ResourceUtil.getActivity();
    }

    protected void setView(View view) {
        activity.setContentView(view);
    }

    protected void onResume() {
    }

    protected void onRotate(int orientation) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
