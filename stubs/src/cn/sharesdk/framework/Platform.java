package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: a share target backed by one client app. It shares only where
 * that app is installed, by handing an ACTION_SEND text (title, text, link) to it, and tells the
 * listener onComplete once handed on, onError where the app is missing or refuses it.
 */
public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** True only where this platform's app is installed. */
    public boolean isClientValid() {
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException(clientPackage + " is not installed"));
            }
            return;
        }
        String link = !TextUtils.isEmpty(params.getUrl()) ? params.getUrl() : params.getTitleUrl();
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.getTitle(), params.getText(), link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(clientPackage)
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(params.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        Context context = MobSDK.getContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /** What to share. Image URL and share type are kept but not sent: the hand-on carries text only. */
    public static class ShareParams {
        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
