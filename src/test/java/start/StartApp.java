package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ad.config.UrlHelper;
import server.StubServer;
import testing.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app on a Robolectric device with a few ordinary apps, as a user
 * who allowed its permissions sees it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The app is pointed at that port's base URL
        // before anything is installed or launched.
        StubServer server = new StubServer(0, new File("target/server"));
        System.setProperty(UrlHelper.BASE_URL_PROPERTY, server.baseUrl());
        // Maps is the only app flagged 64-bit only, so the listing shows both kinds of app.
        Host.installApp("com.whatsapp", "WhatsApp", 5, false);
        Host.installApp("com.example.mail", "Mail", 1, false);
        Host.installApp("com.example.maps", "Maps", 1, true);
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front, as for a user who has already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is looked up through the package manager rather than named, so a renamed
        // launcher activity still starts.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waiting for the first request, then a second of real time and an idle, lets replies on
        // other threads post their UI work and have it run before printing.
        Host.await(() -> !server.received.isEmpty());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + launch.getComponent().flattenToShortString() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== a dialog shows:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** The shown views, one a line, with their ids and texts. */
    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Views without an id have NO_ID (-1), so they print no id name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text gets no line of its own, but its children are still
        // visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
