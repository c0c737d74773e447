/*
 * Hosts the Kakao login flow as a separate activity. On its first creation, while
 * KakaoLoginService holds a response handler, it starts Kakao login on itself. It passes every
 * activity result to KakaoLoginService. The service later closes it through requestDestroy. The
 * static instance, guarded by lock, ties those two ends together.
 */
package com.ixrorio.hsp.auth.login.kakao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.hsp.util.Log;
import com.kakao.api.KakaoResponseHandler;

public class KakaoLoginActivity extends Activity {

    private static final String TAG = "KakaoLoginActivity";

    private static final Object lock = new Object();
    private static Activity instance;

    public KakaoLoginActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        synchronized (lock) {
            KakaoResponseHandler responseHandler = KakaoLoginService.getResponseHandler();
            // A recreated activity (instance already set) or a missing handler skips login so it
            // is not started twice, but this activity still becomes the one to finish.
            if (instance == null && responseHandler != null) {
                KakaoLoginService.getKakaoInstance().login(this, responseHandler);
            }
            instance = this;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        KakaoLoginService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing instance after finishing lets the next onCreate start login again; a null instance
     * makes this a no-op.
     */
    static void requestDestroy() {
        Log.d(TAG, "requestDestroy");
        synchronized (lock) {
            if (instance != null) {
                Log.i(TAG, "Finish Activity: " + instance);
                instance.finish();
                instance = null;
            }
        }
    }

}
