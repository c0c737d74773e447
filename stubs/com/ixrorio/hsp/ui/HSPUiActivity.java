// Stand-in for the game platform SDK's page activity: shows a registered ContentViewContainer, or a placeholder naming the page.
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

public class HSPUiActivity extends Activity {
    static final String EXTRA_URI = "com.ixrorio.hsp.ui.URI";

    private ContentViewContainer container;
    private Activity previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previous = ResourceUtil.getActivity();
        ResourceUtil.setActivity(this);
        HSPUiLauncher.getInstance().current = this;
        HSPUiUri uri = (HSPUiUri) getIntent().getSerializableExtra(EXTRA_URI);
        if (uri.className != null) {
            try {
                container = (ContentViewContainer) Class.forName(uri.className).getConstructor(HSPUiUri.class).newInstance(uri);
            } catch (Exception e) {
                throw new RuntimeException("Cannot open page " + uri, e);
            }
        } else {
            TextView placeholder = new TextView(this);
            placeholder.setText(uri.toString());
            setContentView(placeholder);
        }
        for (HSPUiLauncher.HSPUiEventListener listener : HSPUiLauncher.getInstance().listeners) {
            listener.onShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (container != null) {
            container.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (container != null) {
            container.onRotate(newConfig.orientation);
        }
        for (HSPUiLauncher.HSPUiEventListener listener : HSPUiLauncher.getInstance().listeners) {
            listener.onRotate(getWindowManager().getDefaultDisplay().getRotation());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (container != null) {
            container.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.closeProgressDialog();
        if (ResourceUtil.getActivity() == this) {
            ResourceUtil.setActivity(previous);
        }
        if (HSPUiLauncher.getInstance().current == this) {
            HSPUiLauncher.getInstance().current = null;
        }
        for (HSPUiLauncher.HSPUiEventListener listener : HSPUiLauncher.getInstance().listeners) {
            listener.onClose();
        }
    }
}
