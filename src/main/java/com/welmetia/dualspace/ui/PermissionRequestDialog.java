/*
 * Shows a dialog about requested permissions with a single OK button. Neither the back key nor a
 * tap outside closes it, so leaving it depends on the OK listener the caller supplies.
 */
package com.welmetia.dualspace.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.welmetia.dualspace.R;

public class PermissionRequestDialog extends BaseDialog {
    private Button okButton;

    public PermissionRequestDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_permission_request_info);
        okButton = (Button) findViewById(R.id.btn_ok);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
