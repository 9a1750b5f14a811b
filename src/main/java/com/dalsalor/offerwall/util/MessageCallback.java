/*
 * Callback with one method for a success message and one for an error message.
 */
package com.dalsalor.offerwall.util;

public interface MessageCallback {
    void onSuccess(String msg);

    void onError(String msg);
}
