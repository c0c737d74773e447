// Stand-in for the Kakao SDK's story post screen: the picture, a text box, a permission box and a Post button.
package com.kakao.api.story;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;

public abstract class BasePostStoryActivity extends Activity {
    public static final String EXTRA_MEDIA_PATH = "com.kakao.api.story.MEDIA_PATH";

    protected Kakao kakao;
    protected EditText etContent;
    protected CheckBox cbPermission;
    protected String mediaPath;
    protected Bitmap bitmap;

    protected abstract void postStory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPath = getIntent().getStringExtra(EXTRA_MEDIA_PATH);
        bitmap = mediaPath != null ? BitmapFactory.decodeFile(mediaPath) : null;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image);
        etContent = new EditText(this);
        layout.addView(etContent);
        cbPermission = new CheckBox(this);
        cbPermission.setText("Share with everyone");
        layout.addView(cbPermission);
        Button post = new Button(this);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postStory();
            }
        });
        layout.addView(post);
        setContentView(layout);
    }
}
