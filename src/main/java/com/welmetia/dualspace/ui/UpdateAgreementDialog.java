/*
 * Shows one layout in two modes, an update notice or a first-use guide, chosen by the type passed
 * to the constructor. The constructor binds the views before applying the type, because
 * setDialogType writes into those views. setDialogType can be called again later to switch modes.
 * Button behaviour comes from listeners the caller sets.
 */
package com.welmetia.dualspace.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetia.dualspace.R;

import ad.config.ConfigTasks;

public class UpdateAgreementDialog extends Dialog {
    public static final int TYPE_UPDATE = 0;
    /**
     * Any value other than TYPE_UPDATE selects the guide mode, not only TYPE_GUIDE.
     */
    public static final int TYPE_GUIDE = 1;

    private View cancelButton;
    private View knowButton;
    private TextView descView;
    private TextView titleView;
    private ImageView iconView;
    private Context context;


    public UpdateAgreementDialog(Context context, int type) {
        super(context, R.style.dialog);
        initViews(context);
        setDialogType(type);
    }

    void initViews(Context context) {
        setContentView(R.layout.dialog_update_agreement);
        this.context = context;
        iconView = (ImageView) findViewById(R.id.iv_title_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        cancelButton = findViewById(R.id.btn_cancel);
        knowButton = findViewById(R.id.btn_i_know);
        descView.setText(R.string.first_guide_text);
        // Lets a long description scroll inside its text view.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        setCanceledOnTouchOutside(false);
    }

    public void setDialogType(int type) {
        if (type == TYPE_UPDATE) {
            titleView.setText(R.string.update_dialog_title);
            iconView.setBackgroundResource(R.drawable.update_icon);
            cancelButton.setVisibility(View.VISIBLE);
            ((TextView) knowButton).setText(R.string.update_btn_title);
            // The update text comes from ConfigTasks and replaces the guide text set in initViews.
            descView.setText(ConfigTasks.getInstance().getUpdateDescription());
        } else {
            titleView.setText(R.string.launcher_folder_name);
            iconView.setBackgroundResource(R.drawable.guide_tips_icon);
            cancelButton.setVisibility(View.GONE);
            ((TextView) knowButton).setText(R.string.i_know);
            descView.setText(R.string.first_guide_text);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setKnowListener(View.OnClickListener listener) {
        knowButton.setOnClickListener(listener);
    }
}
