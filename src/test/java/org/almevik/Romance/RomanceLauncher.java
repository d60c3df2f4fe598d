/*
 * Acts as the device launcher: it finds the app's launch activity from its own package's launch
 * intent and sets it up. It then replays the key names from the keys property, printing the web
 * view's last URL, last HTML and latest toast after each step. The offline property removes the
 * active network before setup, and a final pause prints whether the activity is finishing.
 */
package org.almevik.Romance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the device launcher's part under Robolectric and prints what the app shows.
 * mvn -q test -Dtest=RomanceLauncher [-Doffline=true] [-Dkeys=MENU,SEARCH,BACK]
 */
@RunWith(RobolectricTestRunner.class)
public class RomanceLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property equals true, ignoring case.
        if (Boolean.getBoolean("offline"))
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        show("start", webView);
        // An empty keys property splits into one empty string, which the check below skips, as it
        // skips the gap left by doubled commas.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (key.isEmpty())
                continue;
            // Key names are given without their prefix, as in MENU; an unknown name yields
            // KEYCODE_UNKNOWN.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            show(key, webView);
        }
        controller.pause();
        System.out.println("after pause: finishing " + activity.isFinishing());
    }

    private static void show(String step, WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        // getLastLoadData is null until loadData has been called, so it is checked before data is
        // read.
        System.out.println("after " + step + ":\n  url: " + shadow.getLastLoadedUrl()
                + "\n  html: " + (shadow.getLastLoadData() == null ? null : shadow.getLastLoadData().data)
                + "\n  toast: " + ShadowToast.getTextOfLatestToast());
    }
}
