package com.welmetia.dualspace.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ad.config.AppRepository;

/**
 * A host package added or removed: the tiles are read again.
 */
public class AppUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast received rereads the list, whatever its action or package.
        AppRepository.getInstance().refresh();
    }
}
