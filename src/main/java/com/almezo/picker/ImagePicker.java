/*
 * Starts an image chooser through whichever host is still reachable, preferring the Fragment over
 * the Activity, and turns the result into a file-scheme Uri for a PickerCallback. The host must
 * forward its onActivityResult here, where the request code picks the branch. pickImage starts
 * only REQUEST_PICK; the crop branches go through startCrop, which prefers the system crop
 * activity and falls back to UCrop. outputUri is shared state: the pick flow overwrites it, the
 * crop flows use it as their destination, and saveState/restoreState carry it across host
 * recreation.
 */
package com.almezo.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 选择图片
 */
public final class ImagePicker {
    /**
     * 打开相机请求
     */
    private static final int TAKE_PHOTO = 0x1001;
    /**
     * 打开相册请求
     */
    private static final int REQUEST_PICK = 0x1003;
    /**
     * 裁剪请求
     */
    private static final int REQUEST_CROP = 0x1004;
    /**
     * 裁剪请求
     */
    private static final int REQUEST_CROP_URI = 0x1002;
    /**
     * 裁剪请求
     */
    private static final int REQUEST_CROP_OK = 0x1005;
    /**
     * 回调时传出的模式
     */
    private int mode = 0x1009;
    /**
     * Weak so the picker does not keep a finished host alive; every use checks get() for null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Through the public constructor the referent is null, so the Activity is always used.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * 存图片链接
     */
    private Uri outputUri;
    /**
     * 回调
     */
    private PickerCallback listener;


    /**
     * 图片选择回调接口
     */
    public interface PickerCallback {
        /**
         * mode is always the current value of the mode field.
         */
        void onImageSelected(Uri uri, int mode);

        void onError(String msg);

    }

    /**
     * 使用activity和回调接口实例化
     *
     * @param callback 回调接口
     */
    public ImagePicker(Activity activity, PickerCallback callback) {
        this(activity, null, callback);
    }


    /**
     * 使用activity、fragment和回调接口实例化
     *
     * @param callback 回调接口
     */
    private ImagePicker(Activity activity, Fragment fragment, PickerCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        this.listener = callback;
    }


    /**
     * 选择图片
     */
    public void pickImage() {
        startForResult(createPickIntent(null), REQUEST_PICK);
    }

    /**
     * 通过startActivityForResult调用时在onActivityResult中调用此方法，对data进行处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without notifying the listener.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case TAKE_PHOTO:
                //相机拍照
                //outputUri可以获取到路径
                if (listener != null) {
                    // Reports outputUri as it stands, with no null check.
                    listener.onImageSelected(outputUri, mode);
                }
                break;
            case REQUEST_CROP_URI:
                // outputUri is both the crop source here and the destination used by
                // createCropIntent and buildUCrop.
                startCrop(outputUri);
                break;
            case REQUEST_PICK:
                //相册取图片获取到路径
                outputUri = toFileUri(toContentUri(data));
                // If any conversion step returns null, outputUri is left null and onError is
                // called instead.
                if (listener != null) {
                    if (outputUri == null) {
                        listener.onError("图片获取失败-1");
                    } else {
                        listener.onImageSelected(outputUri, mode);
                    }
                }
                break;
            case REQUEST_CROP:
                // The picked image is the crop source; outputUri is not changed and stays the
                // destination. A null conversion ends in error -2 inside startCrop.
                startCrop(toFileUri(toContentUri(data)));
                break;
            case REQUEST_CROP_OK:
                if (listener != null) {
                    // Reports the destination that was handed to the crop activity.
                    listener.onImageSelected(outputUri, mode);
                }
                break;
        }
    }


    /**
     * 从Bundle恢复图片链接
     */

    public void restoreState(Bundle savedInstanceState) {
        // The key must match saveState; a null bundle throws NullPointerException here.
        outputUri = savedInstanceState.getParcelable(URI);
    }


    private static final String URI = "URI";

    /**
     * 将图片链接保存到Bundle
     */
    public void saveState(Bundle outState) {
        outState.putParcelable(URI, outputUri);
    }


    private void startForResult(Intent intent, int requestCode) {
        // Fragment first, so the result reaches the fragment's onActivityResult. If both hosts are
        // gone, the request is dropped silently.
        if (fragmentRef.get() != null) {
            fragmentRef.get().startActivityForResult(intent, requestCode);
        } else if (activityRef.get() != null) {
            activityRef.get().startActivityForResult(intent, requestCode);
        }
    }

    private void startCrop(Uri uri) {
        if (uri != null) {
            // Square 600x600 output.
            Intent intent = createCropIntent(uri, 600, 600);
            Activity activity = activityRef.get();
            Fragment fragment = fragmentRef.get();
            // The Activity is needed even with a Fragment host, for its PackageManager; a null uri
            // or a collected Activity falls through to error -2.
            if (activity != null) {
                //判断能否使用系统裁剪
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, REQUEST_CROP_OK);
                    } else {
                        activity.startActivityForResult(intent, REQUEST_CROP_OK);
                    }
                } else {
                    //ucrop使用第三方裁剪
                    if (fragment != null) {
                        cropFromFragment(fragment, uri);
                    } else {
                        cropFromActivity(activity, uri);
                    }
                }
                // Skips the error callback once a crop has been started.
                return;
            }
        }
        if (listener != null) listener.onError("图片获取失败-2");

    }

    private void cropFromActivity(Activity activity, Uri uri) {
        buildUCrop(uri).start(activity, REQUEST_CROP_OK);
    }

    private void cropFromFragment(Fragment fragment, Uri uri) {
        UCrop cropOp = buildUCrop(uri);
        Context context = fragment.getContext();
        // A detached fragment has no context, so the crop is not started and error -3 is reported.
        if (context != null) {
            cropOp.start(context, fragment, REQUEST_CROP_OK);
        } else {
            if (listener != null) listener.onError("图片获取失败-3");
        }
    }

    private UCrop buildUCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG at quality 90, locked to a 1:1 aspect ratio below.
        options.setCompressionQuality(90);

        // Writes to whatever outputUri holds when the crop is built.
        UCrop op = UCrop.of(uri, this.outputUri);
        op.withAspectRatio(1f, 1f);
        op.withOptions(options);
        return op;
    }


    private Intent createPickIntent(Uri saveUri) {
        // pickImage passes null, so starting a pick clears the stored Uri.
        outputUri = saveUri;
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser wraps ACTION_GET_CONTENT and offers the MediaStore ACTION_PICK as an extra
        // initial choice.
        Intent result = Intent.createChooser(contentIntent, "Select Image");
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        return result;
    }


    private Intent createCropIntent(Uri source, int x, int y) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.outputUri);
        // Since return-data is false, the result arrives only through EXTRA_OUTPUT, not as a
        // bitmap in the data.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 获取ContentResolver，Activity已被回收时返回null
     */
    private ContentResolver getResolver() {
        // All resolver lookups return null once the Activity is collected.
        if (activityRef.get() == null) return null;
        return activityRef.get().getContentResolver();
    }

    /**
     * 此uri不能用于File
     */
    private Uri toContentUri(Intent intent) {
        if (intent == null) return null;
        Uri ret = intent.getData();
        if (ret == null) return null;
        ContentResolver resolver = getResolver();
        if (resolver == null) return null;
        // Only file-scheme Uris are rewritten; content and other schemes are returned unchanged.
        if ("file".equals(ret.getScheme())) {
            String path = ret.getEncodedPath();
            if (path != null) {
                // The path is decoded so it can be compared with MediaStore's plain DATA value,
                // e.g. "/sdcard/a%20b.jpg" becomes "/sdcard/a b.jpg".
                path = Uri.decode(path);
                Cursor cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        "(" + MediaStore.Images.ImageColumns.DATA + "=?)", new String[]{path}, null);
                if (cursor != null) {
                    int imageId = 0;
                    cursor.moveToFirst();
                    // The loop keeps the last matching id: rows with ids 12 and 40 give 40.
                    while (!cursor.isAfterLast()) {
                        imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        cursor.moveToNext();
                    }
                    // An id of 0 means no row matched, so the original file Uri is kept.
                    if (imageId != 0) {
                        ret = Uri.parse("content://media/external/images/media/" + imageId);
                    }
                    cursor.close();
                }
            }
        }
        return ret;
    }


    /**
     * 得到的链接为FILE类型，该链接文件为FILE中的文件+转码
     */
    private Uri toFileUri(Uri uri) {
        if (uri == null) return null;
        ContentResolver resolver = getResolver();
        if (resolver == null) return null;
        // Asks the provider for the file-system path of the image.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // The index is -1 when the provider does not expose DATA, and the result is null.
        if (column_index == -1) {
            cursor.close();
            return null;
        }
        // Only the first row is used.
        if (cursor.moveToFirst()) {
            String res = cursor.getString(column_index);
            cursor.close();
            // A null or empty path yields null.
            if (res == null || "".equals(res)) return null;
            return Uri.parse(Uri.decode(Uri.fromFile(new File(res)).toString()));
        }
        cursor.close();
        return null;
    }



}
