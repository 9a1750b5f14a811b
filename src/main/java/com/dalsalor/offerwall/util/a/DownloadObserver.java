/*
 * ContentObserver that delivers change notices on the given Handler and ignores them; onChange has
 * no effect.
 */
package com.dalsalor.offerwall.util.a;

import android.database.ContentObserver;
import android.os.Handler;

public class DownloadObserver extends ContentObserver {

    public DownloadObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        /**
         *  do nothing.
         */
    }
}
