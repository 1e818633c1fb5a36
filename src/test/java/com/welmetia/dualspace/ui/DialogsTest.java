package com.welmetia.dualspace.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welmetia.dualspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.config.AdConfigStore;
import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void starsFillUpToTheTappedOneAndTheTopStarPraises() throws Exception {
        // PreferenceUtils would otherwise hand this test the preference files it cached for an
        // earlier test, so earlier answers could change what the dialog shows.
        Host.resetPreferences();
        // This clears what the server received and points the app at it, so the final check sees
        // only this test's requests.
        StubServer server = Host.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiveStarDialog dialog = new FiveStarDialog(activity);
        dialog.show();
        // A tap below the top star fills the stars up to the tapped one, keeps cancel visible and
        // offers feedback.
        dialog.findViewById(R.id.iv_star_3).performClick();
        assertEquals(R.drawable.five_star_y, shadowOf(dialog.findViewById(R.id.iv_star_3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.five_star_g, shadowOf(dialog.findViewById(R.id.iv_star_4).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(activity.getString(R.string.feedback), ((TextView) dialog.findViewById(R.id.tv_submit)).getText().toString());

        // Only the top star hides cancel, turns the button into submit and reports the click to
        // the server.
        dialog.findViewById(R.id.iv_star_5).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(activity.getString(R.string.submit), ((TextView) dialog.findViewById(R.id.tv_submit)).getText().toString());
        // The report arrives asynchronously, so the main looper runs until the server has it. The
        // trailing & keeps a longer action name from matching.
        Host.await(() -> server.received.toString().contains("action=five_star_click&"));
    }

    @Test
    public void theUpdateDialogShowsTheConfigTextAndTheGuideHidesCancel() throws Exception {
        Host.resetPreferences();
        // The update dialog takes its description from update_text in the stored config, so this
        // must be set before the dialog is built.
        AdConfigStore.setConfig("{\"update_text\": \"Faster starts\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateAgreementDialog update = new UpdateAgreementDialog(activity, UpdateAgreementDialog.TYPE_UPDATE);
        update.show();
        assertEquals("Faster starts", ((TextView) update.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_cancel).getVisibility());

        UpdateAgreementDialog guide = new UpdateAgreementDialog(activity, UpdateAgreementDialog.TYPE_GUIDE);
        guide.show();
        assertEquals(activity.getString(R.string.first_guide_text), ((TextView) guide.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(activity.getString(R.string.i_know), ((TextView) guide.findViewById(R.id.btn_i_know)).getText().toString());
        assertTrue(guide.isShowing());
    }
}
