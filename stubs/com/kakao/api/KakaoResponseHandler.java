// Stand-in for the Kakao SDK's response handler: receives the answer of a Kakao call.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    protected final Context context;

    public KakaoResponseHandler(Context context) {
        this.context = context;
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
