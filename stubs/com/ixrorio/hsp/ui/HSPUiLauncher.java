// Stand-in for the game platform SDK's page launcher: opens pages in HSPUiActivity and tells its listeners.
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPUiLauncher {

    public interface HSPUiEventListener {
        void onShow();

        void onHide();

        void onClose();

        void onUserInteraction();

        void onRotate(int rotation);
    }

    private static final HSPUiLauncher instance = new HSPUiLauncher();

    final List<HSPUiEventListener> listeners = new CopyOnWriteArrayList<HSPUiEventListener>();
    /** The open page. */
    volatile Activity current;

    public static HSPUiLauncher getInstance() {
        return instance;
    }

    public void addUiEventListener(HSPUiEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUiEventListener(HSPUiEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the page from the current activity; "_closecurrentview=true" ends the open page first.
     */
    public void launch(final HSPUiUri uri) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity from = ResourceUtil.getActivity();
                if ("true".equals(uri.getParameter("_closecurrentview")) && current != null) {
                    current.finish();
                }
                from.startActivity(new Intent(from, HSPUiActivity.class).putExtra(HSPUiActivity.EXTRA_URI, uri));
            }
        });
    }

    /**
     * Ends the open page.
     */
    public void close() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.finish();
                }
            }
        });
    }
}
