package com.welmetia.dualspace.dualspace.custom;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetia.dualspace.R;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device apps that can be added; the install button hands the ticked ones on.
 */
public class AppSelectDialog extends BaseDialog {
    private final ListView listView;
    private final TextView progressView;
    private final Button installButton;
    private final List<AppItemModel> apps = new ArrayList<>();
    private OnInstallListener onInstallListener;
    private boolean installing = false;

    public AppSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_app_select);
        listView = (ListView) findViewById(R.id.lv_apps);
        progressView = (TextView) findViewById(R.id.tv_progress);
        installButton = (Button) findViewById(R.id.btn_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInstallListener != null) {
                    // Called even when nothing is ticked, and then the list is empty.
                    onInstallListener.onInstall(getSelected());
                }
            }
        });
    }

    public void setApps(List<AppItemModel> list) {
        apps.clear();
        apps.addAll(list);
        List<String> names = new ArrayList<>();
        for (AppItemModel app : apps) {
            names.add(app.getName());
        }
        // Rows follow the order of apps, so checked position i is apps.get(i).
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks from the previous list are dropped.
        listView.clearChoices();
    }

    public void setOnInstallListener(OnInstallListener listener) {
        onInstallListener = listener;
    }

    /**
     * While installing, the list and the button are disabled, so the selection cannot change
     * partway through.
     */
    public void setInstalling(boolean value) {
        installing = value;
        installButton.setEnabled(!value);
        listView.setEnabled(!value);
        progressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows which app is being installed.
     */
    public void updateProgress(String pkgName) {
        for (AppItemModel app : apps) {
            // Every matching app sets the text, so with duplicates the last one wins. An unknown
            // package leaves the text as it was.
            if (app.getPackageName().equals(pkgName)) {
                progressView.setText(String.format(getContext().getString(R.string.app_installing), app.getName()));
            }
        }
    }

    /**
     * Back does not close the dialog while it installs.
     */
    public boolean handleBack() {
        return installing;
    }

    private List<AppItemModel> getSelected() {
        List<AppItemModel> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < apps.size(); i++) {
            // getCheckedItemPositions() gives null unless the list is in a choice mode; then
            // nothing counts as ticked.
            if (checked != null && checked.get(i)) {
                selected.add(apps.get(i));
            }
        }
        return selected;
    }

    public interface OnInstallListener {
        void onInstall(List<AppItemModel> items);
    }
}
