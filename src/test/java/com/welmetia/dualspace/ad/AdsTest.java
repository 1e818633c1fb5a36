package com.welmetia.dualspace.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welmetia.dualspace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ad.config.AdConfigStore;
import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String MAIN_INSERT = "ca-app-pub-0000000000000000/0000000002";
    private StubServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        server = Host.server();
        // Interstitials are switched on in the config for every test.
        AdConfigStore.setConfig("{\"ad_insert\": true}");
        AdConfigStore.setDialogShowing(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdRequest.setFailureCode(0);
    }

    @Test
    public void theBannerLoadsAndReports() throws Exception {
        AdManager.getInstance().showBanner(activity);
        awaitEvent("action=admob_banner_show___ad_scene_main_banner");
        // The trailing & keeps this from matching a longer action name.
        assertTrue(event("action=admob_banner_loading___ad_scene_main_banner&"));
    }

    @Test
    public void aFailingSdkLoadSendsTheFailedEvent() throws Exception {
        AdRequest.setFailureCode(3);
        AdManager.getInstance().showBanner(activity);
        awaitEvent("action=admob_banner_failed___ad_scene_main_banner");
        // The SDK failure code travels as ex1.
        assertTrue(event("&ex1=3"));
    }

    @Test
    public void aPreloadedInterstitialShowsThroughTheHandlerScreen() throws Exception {
        // A resume makes the manager preload the main interstitial. The idle lets that load
        // finish, so showInterstitial has an ad ready.
        AdManager.getInstance().onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.getInstance().showInterstitial(activity);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InsertAdHandlerActivity handler = Robolectric.buildActivity(InsertAdHandlerActivity.class, start).create().get();
        assertEquals(MAIN_INSERT, InterstitialAd.shown.get(InterstitialAd.shown.size() - 1));
        assertTrue(AdManager.getInstance().mainInsertTime > 0);
        assertTrue(AdConfigStore.getLastInsertShowTime() > 0);
        // The handler screen shows the ad and stays up for a while, then closes by the two-second
        // mark.
        assertFalse(handler.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(handler.isFinishing());

        // Without the extras from showInterstitial, the handler finishes at once.
        InsertAdHandlerActivity empty = Robolectric.buildActivity(InsertAdHandlerActivity.class).create().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aFreshInterstitialShowsOnLoadAndStampsItsScene() throws Exception {
        BaseAd resume = AdManager.getInstance().getOrCreateAd("resume-unit", AdConfig.AdType.INSERT, 2, AdConfig.AdSceneKeys.sceneResumeInsert);
        // A fresh interstitial shows as soon as its load completes, and it stamps the time for its
        // own scene.
        assertTrue(resume.tryLoad(activity, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resume-unit", InterstitialAd.shown.get(InterstitialAd.shown.size() - 1));
        assertTrue(AdManager.getInstance().resumeInsertTime > 0);
    }

    @Test
    public void theNativeBannerShowsTheAdAndTheCacheStartsTheNextLoad() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        AdManager.getInstance().showNativeBanner(activity, container, listener("native"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("native:ok", results.get(0));
        TextView headline = (TextView) container.findViewById(R.id.ad_headline);
        assertEquals("ca-app-pub-0000000000000000/0000000001", headline.getText().toString());

        BaseAd nativeAd = AdManager.getInstance().getNativeAd();
        nativeAd.release(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout second = new FrameLayout(activity);
        // The released ad still shows from the cache. Each use starts another load, which makes
        // three loading events in all.
        assertTrue(nativeAd.show(activity, second, true, listener("cached")));
        assertEquals(1, second.getChildCount());
        awaitEvent("action=admob_native_done___ad_scene_main_banner_native");
        Host.await(() -> count("action=admob_native_loading___ad_scene_main_banner_native&") == 3);
    }

    @Test
    public void theAdProxyIsInstalledBoundAndAnswers() throws Exception {
        AdManager.getInstance();
        FbAdProxy.getInstance().checkAndInit();
        // The proxy is itself a clone that checkAndInit installs. The show is retried in the await
        // until the proxy is bound.
        Host.await(() -> VirtualCore.get().isAppInstalled("com.talrobex.superclean"));
        Host.await(() -> {
            FbAdProxy.getInstance().show("placement", AdConfig.AdSceneKeys.sceneShortcutInsert, false, listener("show"));
            shadowOf(Looper.getMainLooper()).idle();
            return results.contains("show:ok");
        });
        assertTrue(AdManager.getInstance().shortcutInsertTime > 0);
        awaitEvent("action=fb_main_insert_show___ad_scene_shortcut_insert");

        // A failed interstitial preload goes over to the proxy's placement for the scene.
        AdRequest.setFailureCode(2);
        AdManager.getInstance().getOrCreateAd("main-unit", AdConfig.AdType.INSERT, 2, AdConfig.AdSceneKeys.sceneMainInsert).preload(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        awaitEvent("action=fb_main_insert_done___ad_scene_main_insert&");
        assertTrue(event("action=fb_main_insert_loading___ad_scene_main_insert&"));
        assertTrue(event("action=admob_main_insert_failed___ad_scene_main_insert&"));
    }

    private AdManager.AdShowListener listener(final String name) {
        return new AdManager.AdShowListener() {
            @Override
            public void onSuccess() {
                results.add(name + ":ok");
            }

            @Override
            public void onFailed() {
                results.add(name + ":failed");
            }
        };
    }

    private void awaitEvent(final String part) throws Exception {
        Host.await(() -> event(part));
    }

    private boolean event(String part) {
        return count(part) > 0;
    }

    private int count(String part) {
        int n = 0;
        // Counts each request separately, unlike a search over the whole log.
        for (String line : server.received) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }
}
