/*
 * Connects a MessageContentActivity to its layout. The constructor finds the WebView, the text
 * view and the error layout by id and stores them in the activity's fields. It also forwards
 * clicks on the error layout to the activity's onClick. unbind clears those fields and the
 * listener, and throws if it is called a second time.
 */
package com.dalsalor.offerwall.account;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class MessageContentActivity_ViewBinding<T extends MessageContentActivity> implements Unbinder {
  protected T target;

  private View errorView;

  public MessageContentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mWvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'mWvContent'", WebView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    View view;
    // The error layout is both a field and a click target, so it is looked up once, then cast for
    // the field and kept in errorView for unbinding.
    view = Utils.findRequiredView(source, R.id.layout_net_error, "field 'mLlErrorPage' and method 'onClick'");
    target.mLlErrorPage = Utils.castView(view, R.id.layout_net_error, "field 'mLlErrorPage'", LinearLayout.class);
    errorView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWvContent = null;
    target.mTvContent = null;
    target.mLlErrorPage = null;

    errorView.setOnClickListener(null);
    errorView = null;

    this.target = null;
  }
}
