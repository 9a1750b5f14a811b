/*
 * A non-cancelable dialog that lists missions in a vertical RecyclerView, with a tips line
 * rendered from an HTML string resource. The close icon is its only way out. setAdapter only
 * stores the adapter and onCreate attaches it, so setAdapter must be called before the dialog is
 * first shown.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.live.MissionAdapter;

public class MissionDialog extends Dialog
        implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MissionAdapter adapter;
    private Context context;

    public MissionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mission);
        recyclerView = findViewById(R.id.rv_dialog_missions);
        setCancelable(false);
        if (getWindow() != null) {
            // An empty BitmapDrawable draws nothing, so only the layout's own background shows
            // behind the content.
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        /** 设置Adapter */
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.imgv_dialog_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_tips)).setText(Html.fromHtml(getContext().getString(R.string.txt_data_refresh_patience)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_dialog_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Setting the adapter after onCreate has run does not reach the RecyclerView.
     */
    public void setAdapter(MissionAdapter adapter) {
        this.adapter = adapter;
    }
}
