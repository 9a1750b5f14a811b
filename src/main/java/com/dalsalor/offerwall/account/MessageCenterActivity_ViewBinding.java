/*
 * Connects the message list and loading overlay to the activity's fields, with no tap handling.
 * unbind clears both fields and sets target to null, so calling it twice throws.
 */
package com.dalsalor.offerwall.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class MessageCenterActivity_ViewBinding<T extends MessageCenterActivity> implements Unbinder {
  protected T target;

  public MessageCenterActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_message, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLayoutLoading'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mLayoutLoading = null;

    this.target = null;
  }
}
