package com.dalsalor.offerwall.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dalsalor.offerwall.live.LiveRoomActivity;

/**
 * The live pages' "android" object. The anchor list page (LiveFragment) enters a room; the room's
 * chat page (LiveRoomActivity) opens the message input and the promoted app's install dialog.
 * The page calls come on the web view's bridge thread.
 */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the live room of an anchor; cdn is the player's CDN type in digits.
     */
    @JavascriptInterface
    public void enterRoom(String roomId, String cdn) {
        Intent intent = new Intent(activity, LiveRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("cdn", cdn);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void showChatInput() {
        if (activity instanceof LiveRoomActivity) {
            ((LiveRoomActivity) activity).showChatInput();
        }
    }

    @JavascriptInterface
    public void showInstallDialog() {
        if (activity instanceof LiveRoomActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LiveRoomActivity) activity).showInstallDialog();
                }
            });
        }
    }
}
