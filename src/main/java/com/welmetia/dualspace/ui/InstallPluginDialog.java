/*
 * Asks the user to install a plugin needed to run an app, and names that app in the description
 * text. The caller stores the target package with setTargetPackage, fills the text with setAppName
 * and wires the close and install buttons. The package is kept only so that listeners can read it
 * back.
 */
package com.welmetia.dualspace.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetia.dualspace.R;

public class InstallPluginDialog extends BaseDialog {
    private ImageView closeView;
    private TextView descView;
    private Button installButton;

    private String targetPackage;

    private Context hostContext;

    public InstallPluginDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getTargetPackage() {
        return this.targetPackage;
    }

    private void initViews(Context context) {
        hostContext = context;
        setContentView(R.layout.dialog_install_64_bit_plugin);
        closeView = (ImageView) findViewById(R.id.iv_close);
        descView = (TextView) findViewById(R.id.tv_desc);
        installButton = (Button) findViewById(R.id.btn_install);

        // The back key can close the dialog, but a tap outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setAppName(String appName) {

        // A null or empty name falls back to the word app before it is put into the format string
        // resource.
        String executableApp = "app";
        if (!TextUtils.isEmpty(appName)) {
            executableApp = appName;
        }


        String formatDesc = String.format(hostContext.getString(R.string.install_64_bit_plugin_desc), executableApp);

        descView.setText(formatDesc);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }


    public void setInstallListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }
}
