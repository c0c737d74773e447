// Stand-in for the Kakao SDK's sign-in service: the user and friends come from the JSON file named by -Dkakao.data.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.kakao.api.story.BasePostStoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
    public enum LogLevel { Release, Debug }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    static final String ACTION_LOGIN = "com.kakao.api.action.KAKAOTALK_LOGIN";
    static final int REQUEST_LOGIN = 0x4b41;
    static final long EXPIRES_IN = 43200L;

    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private LogLevel logLevel = LogLevel.Release;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
    }

    /**
     * The level is stored but nothing in this stub reads it, so no call logs anything at either
     * level.
     */
    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setTokenListener(KakaoTokenListener listener) {
        tokenListener = listener;
    }

    public void setTokens(String access, String refresh) {
        accessToken = access;
        refreshToken = refresh;
    }

    public boolean hasTokens() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", clientId);
        intent.putExtra("redirect_uri", redirectUri);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        if (resultCode != Activity.RESULT_OK) {
            fail(handler, 0, -500, "login cancelled");
            return;
        }
        // Any OK result counts as a login here. The tokens are fresh random UUIDs made on the
        // spot, and data is never read, whereas the SDK gets its tokens from Kakao's server.
        changeTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        handler.onComplete(200, 0, json("access_token", accessToken, "refresh_token", refreshToken, "expires_in", EXPIRES_IN));
    }

    public void logout(KakaoResponseHandler handler) {
        dropTokens(handler);
    }

    /**
     * This does the same as logout and only drops the local tokens. The SDK also removes the app's
     * connection to the user on Kakao's server.
     */
    public void unregister(KakaoResponseHandler handler) {
        dropTokens(handler);
    }

    public void localUser(KakaoResponseHandler handler) {
        JSONObject data = userData(handler);
        if (data != null) {
            handler.onComplete(200, 0, json("user_id", data.optString("user_id"), "nickname", data.optString("nickname"),
                    "profile_image_url", data.optString("profile_image_url")));
        }
    }

    public void friends(KakaoResponseHandler handler) {
        JSONObject data = userData(handler);
        if (data != null) {
            handler.onComplete(200, 0, json("friends_info", array(data, "friends_info"), "app_friends_info", array(data, "app_friends_info")));
        }
    }

    public void sendMessage(Activity activity, KakaoResponseHandler handler, String receiverId, boolean secret, String message,
            ArrayList<Map<String, String>> metas) {
        JSONObject data = userData(handler);
        if (data == null) {
            return;
        }
        JSONArray friends = array(data, "app_friends_info");
        // No message is sent. Success only means the receiver is listed in app_friends_info
        // without message_blocked, and activity, secret, message and metas are ignored.
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            if (friend != null && friend.optString("user_id").equals(receiverId) && !friend.optBoolean("message_blocked")) {
                handler.onComplete(200, 0, new JSONObject());
                return;
            }
        }
        fail(handler, 400, -3, "receiver is not an app friend or blocks messages");
    }

    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class activityClass, Bitmap bitmap) {
        if (bitmap == null) {
            fail(handler, 400, -4, "no image");
            return;
        }
        File file = new File(activity.getCacheDir(), "kakao_story_" + UUID.randomUUID() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            fail(handler, 400, -4, "image not saved: " + e);
            return;
        }
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(BasePostStoryActivity.EXTRA_MEDIA_PATH, file.getAbsolutePath());
        activity.startActivity(intent);
    }

    public void postStory(KakaoResponseHandler handler, String content, String mediaPath, boolean permission,
            ArrayList<Map<String, String>> metas) {
        if (!hasTokens()) {
            fail(handler, 401, -1, "not logged in");
            return;
        }
        // Nothing is posted. The answer carries a new random id, and content, mediaPath,
        // permission and metas are ignored.
        handler.onComplete(200, 0, json("id", UUID.randomUUID().toString()));
    }

    private void dropTokens(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            fail(handler, 401, -1, "not logged in");
            return;
        }
        changeTokens("", "");
        handler.onComplete(200, 0, new JSONObject());
    }

    private void changeTokens(String access, String refresh) {
        setTokens(access, refresh);
        if (tokenListener != null) {
            tokenListener.onSetTokens(access, refresh);
        }
    }

    // The data file, read afresh; null (after answering onError) without tokens or data.
    private JSONObject userData(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            fail(handler, 401, -1, "not logged in");
            return null;
        }
        String path = System.getProperty("kakao.data");
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            fail(handler, 500, -2, "no Kakao data: " + path);
            return null;
        }
    }

    private static JSONArray array(JSONObject data, String key) {
        JSONArray a = data.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private static void fail(KakaoResponseHandler handler, int httpStatus, int kakaoStatus, String message) {
        handler.onError(httpStatus, kakaoStatus, json("status", kakaoStatus, "message", message));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
