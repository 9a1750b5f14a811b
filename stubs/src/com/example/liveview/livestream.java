package com.example.liveview;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native live-stream player: it pulls no stream. It walks a player through its
 * states and posts each one, in order, on the main looper to the callback of the room last set
 * (stopPlay: of the room named): initNativePlayer INIT_COMPLETE; startPlay CONNECTING, CONNECTED,
 * PLAYING; stopPlay of a playing player STOPPING, STOPPED. Speed and fps are 0, as no data comes.
 */
public class livestream {

    public enum State {
        NULL, INIT_COMPLETE, CONNECTING, CONNECTED, PLAYING, STAT_RECONNECT, EMPTY_DATA,
        DISCONNECTED, STOPPING, STOPPED, FREED
    }

    public interface CallBack {
        void onLiveStateChange(State state, int speedBytes, int fps);
    }

    private static final Map<String, CallBack> CALLBACKS = new HashMap<>();
    private static final Set<Integer> PLAYING = new HashSet<>();
    private static Handler mainHandler;
    private static String currentRoom;
    private static int playerCount;

    public static synchronized void initv2() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static synchronized void setCallback(String roomId, CallBack callBack) {
        CALLBACKS.put(roomId, callBack);
        currentRoom = roomId;
    }

    /** Returns the new player's id. */
    public static synchronized int newNativePlayer(String streamPath, int cdnType, ViEAndroidGLES20 renderer) {
        return playerCount++;
    }

    public static synchronized boolean initNativePlayer(int playerId) {
        if (playerId < 0 || playerId >= playerCount) {
            return false;
        }
        post(currentRoom, State.INIT_COMPLETE);
        return true;
    }

    public static synchronized void startPlay(int playerId, String streamPath, int cdnType, ViEAndroidGLES20 renderer) {
        PLAYING.add(playerId);
        post(currentRoom, State.CONNECTING, State.CONNECTED, State.PLAYING);
    }

    public static synchronized void stopPlay(String roomId, int playerId) {
        if (PLAYING.remove(playerId)) {
            post(roomId, State.STOPPING, State.STOPPED);
        }
    }

    private static void post(String roomId, State... states) {
        final CallBack callBack = CALLBACKS.get(roomId);
        if (callBack == null) {
            return;
        }
        for (final State state : states) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLiveStateChange(state, 0, 0);
                }
            });
        }
    }
}
