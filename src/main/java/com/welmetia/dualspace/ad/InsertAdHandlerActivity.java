/*
 * A layout-free helper activity that any code can start through start() to show an INSERT ad for a
 * given scene and position id. It asks AdManager for the ad and calls tryLoad. It closes two
 * seconds later, at once if tryLoad returns false, or as soon as it is paused.
 */
package com.welmetia.dualspace.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.welmetia.dualspace.application.SuperBoostApplication;

/**
 * 插屏广告展示界面。
 */

public class InsertAdHandlerActivity extends Activity {
    public final static int SCENE_1 = 1;
    public final static int SCENE_2 = 2;
    public final static int SCENE_3 = 3;
    public final static int SCENE_4 = 4;
    public final static int SCENE_5 = 5;
    public final static int SCENE_6 = 6;
    public static final String KEY_INSERT_SCENE = "key_insert_scene";
    public static final String KEY_INSERT_POSID = "key_insert_posid";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        String scene = intent.getStringExtra(KEY_INSERT_SCENE);
        String posid = intent.getStringExtra(KEY_INSERT_POSID);

        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posid)) {
            finish();
        }
        // SCENE_2 is passed as the int argument of getOrCreateAd.
        BaseAd insertAd=AdManager.getInstance().getOrCreateAd(posid, AdConfig.AdType.INSERT, SCENE_2, scene);

        if (insertAd.tryLoad(this,true)) {
            scheduleFinish();
        } else {
            finish();
        }
    }


    public static void start(String scene,String posId){
        Intent intent=new Intent(SuperBoostApplication.getContext(),InsertAdHandlerActivity.class);
        intent.putExtra(KEY_INSERT_SCENE,scene);
        intent.putExtra(KEY_INSERT_POSID,posId);
        // Required because start() launches from the application context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getContext().startActivity(intent);
    }


    /**
     * Finishing on pause removes this page once the ad or anything else covers it, so Back does
     * not return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    private void scheduleFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InsertAdHandlerActivity.this.finish();
            }
        }, 2 * 1000);
    }

}
