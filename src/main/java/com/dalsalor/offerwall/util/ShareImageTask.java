package com.dalsalor.offerwall.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the image at a URL (through Glide, so a loaded image comes from its cache) as a PNG in the
 * public Pictures folder, has the media scanner add it to the gallery, and reports the file path.
 * run() blocks: callers run it off the main thread, and the callbacks come on that thread.
 */
public class ShareImageTask implements Runnable {

    public interface ShareCallback {
        void onSuccess(String path);

        void onFailure();

        /** No image to save yet. */
        void onEmpty();
    }

    private final Context context;
    private final String imageUrl;
    private final ShareCallback callback;

    public ShareImageTask(Context context, String imageUrl, ShareCallback callback) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onEmpty();
            return;
        }
        try {
            Bitmap bitmap = Glide.with(context).load(imageUrl).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            boolean saved;
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (!saved) {
                callback.onFailure();
                return;
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            callback.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            callback.onFailure();
        }
    }
}
