package com.welmetia.dualspace.ui;

import android.app.Dialog;
import android.content.Context;

import com.welmetia.dualspace.R;

/**
 * A dialog in the app's dialog style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // Every dialog built on this class gets the app's dialog style from here.
        super(context, R.style.dialog);
    }
}
