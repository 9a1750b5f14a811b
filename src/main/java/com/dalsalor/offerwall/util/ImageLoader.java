package com.dalsalor.offerwall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Image loading through Glide: remote URLs, local paths and resources into ImageViews.
 */
public class ImageLoader {

    /**
     * A plain grey square stands in while an image loads or when it fails.
     */
    private static Drawable placeholder() {
        return new ColorDrawable(0xFFE0E0E0);
    }

    /**
     * Shows the placeholder while loading; a failed load leaves the view empty.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholder()).into(view);
    }

    /**
     * Shows the placeholder while loading and keeps it when the load fails.
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholder()).error(placeholder()).into(view);
    }

    /**
     * The view stays empty until the image arrives, then it fades in.
     */
    public static void loadImageNoPlaceholder(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * The image appears at once when it arrives, without the fade.
     */
    public static void loadImageDirect(Context context, String url, ImageView view) {
        Glide.with(context).load(url).dontAnimate().into(view);
    }

    /**
     * Crops the image to fill the view.
     */
    public static void loadImageWithTransforms(Context context, String url, ImageView view) {
        Glide.with(context).load(url).centerCrop().into(view);
    }

    public static void loadResourceImage(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    /**
     * Shows the image clipped to a circle, with the placeholder while loading and on failure.
     */
    public static void loadRoundedImageWithPlaceholder(Context context, String url, ImageView view) {
        Glide.with(context).load(url).asBitmap().placeholder(placeholder()).error(placeholder())
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                        rounded.setCircular(true);
                        view.setImageDrawable(rounded);
                    }
                });
    }
}
