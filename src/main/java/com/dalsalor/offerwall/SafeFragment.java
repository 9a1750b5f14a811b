package com.dalsalor.offerwall;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.util.RequestManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Base of the tab and page fragments: inflates getLayoutId() and binds it with ButterKnife,
 * reports the page under pageName, and sends requests through a RequestManager whose callbacks
 * are dropped once the fragment's view is gone.
 */
public abstract class SafeFragment extends Fragment {

    protected String pageName = "default";
    /**
     * The host activity, from onAttach on.
     */
    protected Context context;
    private RequestManager httpHelper = new RequestManager(this);
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * True while the fragment is added and its view (and so its bound fields) exists.
     */
    public boolean isViewActive() {
        return isAdded() && getView() != null;
    }

    /**
     * For loading data (the activities' requestPost).
     */
    public void request(String path, RequestParams params, ResultCallback<JSONObject> callback) {
        httpHelper.postRequest(path, params, callback);
    }

    /**
     * For actions and reports (the activities' requestPut).
     */
    public void requestSilently(String path, RequestParams params, ResultCallback<JSONObject> callback) {
        httpHelper.putRequest(path, params, callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so that none outlive this fragment.
        httpHelper.cancelAll();
    }
}
