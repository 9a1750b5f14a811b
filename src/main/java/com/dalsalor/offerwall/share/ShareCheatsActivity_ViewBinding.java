/*
 * Fills the activity's web view field from the source view by its content id, requiring the view
 * to exist with the expected type, and clears that field again on unbind.
 */
package com.dalsalor.offerwall.share;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.widget.ProgressWebView;

public class ShareCheatsActivity_ViewBinding<T extends ShareCheatsActivity> implements Unbinder {
  protected T target;

  public ShareCheatsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWvContent = Utils.findRequiredViewAsType(source, R.id.wv_share_cheats_content, "field 'mWvContent'", ProgressWebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding is one-shot: the target is nulled below, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWvContent = null;

    this.target = null;
  }
}
