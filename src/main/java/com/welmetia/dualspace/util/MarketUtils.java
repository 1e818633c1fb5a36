package com.welmetia.dualspace.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrobex.framework.utils.CommonUtils;

public class MarketUtils {

    /**
     * Opens the package's market page, or its web page when no market app answers.
     */
    public static void open(Context context, String pkg, String referrer) {
        // Only the referrer is encoded; the package name goes into the query as given.
        String query = "details?id=" + pkg + "&referrer=" + Uri.encode(referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // The web fallback uses the same query, so the package and referrer are kept.
        if (!CommonUtils.canResolveIntent(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
        }
        // Starting an activity from a non-Activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
