package ad.config;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        server = Host.server();
    }


    @Test
    public void theServedConfigIsLoadedOnceAndOffersTheUpdateUntilShown() throws Exception {
        assertFalse(ConfigTasks.getInstance().hasUpdate());
        AdConfigLoader.getInstance().loadConfig();
        Host.await(() -> AdConfigStore.getConfigTime() > 0);
        // A second load is not sent again; the pause gives any stray request time to reach the
        // server before the count is checked.
        AdConfigLoader.getInstance().loadConfig();
        Thread.sleep(300);
        assertEquals(1, server.received.size());

        assertEquals("ca-app-pub-0000000000000000/0000000001", AdConfigStore.getAdId("ads_id_main_banner"));
        assertTrue(AdConfigStore.isAdEnabled("ad_banner"));
        assertEquals(2, AdConfigStore.getLatestVersionCode());
        assertTrue(ConfigTasks.getInstance().hasUpdate());
        assertEquals("Version 1.4.2: faster app start.", ConfigTasks.getInstance().getUpdateDescription());
        // Once the dialog has been marked shown, no update is offered any more, although the
        // served version is unchanged.
        AdConfigStore.markUpdateDialogShown();
        assertFalse(ConfigTasks.getInstance().hasUpdate());

        ConfigTasks.getInstance().openUpdate();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The data string doubles as the failure message, so a wrong market link shows in the test
        // report.
        assertTrue(market.getDataString(), market.getDataString().endsWith("details?id=com.example.multspace&referrer=update_dialog"));
    }
}
