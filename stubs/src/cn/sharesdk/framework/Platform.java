// Stand-in for a ShareSDK platform (a sharing host app): share() sends the text, url and image as an
// Android share intent (ACTION_SEND) addressed to the host app's package, started from MobSDK's
// context. When no app takes it, the listener's onError gets the ActivityNotFoundException.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        String text = TextUtils.isEmpty(params.url) ? params.text
                : TextUtils.isEmpty(params.text) ? params.url : params.text + " " + params.url;
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            MobSDK.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onError(this, ACTION_SHARE, e);
            return;
        }
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        private String text;
        private String imagePath;
        private String url;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
