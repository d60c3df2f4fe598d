/*
 * Drives the main activity under Robolectric and checks what its web view, progress bar, toasts
 * and key handling do. Each test starts through start, which runs the activity's full setup and
 * returns the web view's shadow, so that loadData and loadUrl calls are recorded. Key presses go
 * through press, which sends a down and an up event and then reads back the HTML last given to
 * loadData.
 */
package org.almevik.Romance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RomanceActivityTest {

    /**
     * Both the loading page and the loadUrl call must carry exactly this address.
     */
    static final String URL = "https://www.datingsite.example/ox/mobile.php?app=android&appver=0.12";

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity that has
     * not yet been created; the offline test reassigns this field to build a second one.
     */
    ActivityController<RomanceActivity> controller = Robolectric.buildActivity(RomanceActivity.class);

    RomanceActivity activity;

    ShadowWebView start() {
        activity = controller.setup().get();
        return shadowOf(activity.myWebView);
    }

    /**
     * The result is the data of the last loadData call, which is left over from an earlier step
     * when the key loads nothing new.
     */
    String press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return shadowOf(activity.myWebView).getLastLoadData().data;
    }

    @Test
    public void startOnlineLoadsTheSite() {
        ShadowWebView web = start();
        assertTrue(web.getLastLoadData().data.contains("Connecting...<br><br><tt>" + URL + "</tt>"));
        assertEquals(URL, web.getLastLoadedUrl());
        // The activity must have turned off password saving in the web view settings.
        assertFalse(activity.myWebView.getSettings().getSavePassword());
    }

    @Test
    public void startOfflineShowsOfflinePageAndPauseFinishesIt() {
        start();
        controller.pause();
        // Pausing while online leaves the activity running.
        assertFalse(activity.isFinishing());

        controller = Robolectric.buildActivity(RomanceActivity.class);
        // The network has to be removed before start, because the connectivity check runs during
        // setup.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowWebView web = start();
        assertEquals("You must be connected to the Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getLastLoadData().data.contains("Please be online"));
        // Offline, loadUrl is never called, so the shadow has no loaded URL.
        assertNull(web.getLastLoadedUrl());
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarShowsWhileAPageLoads() {
        WebChromeClient chrome = start().getWebChromeClient();
        chrome.onProgressChanged(activity.myWebView, 40);
        assertEquals(40, activity.myProgressBar.getProgress());
        // Progress 100 hides the bar, and any later progress below that, such as 10, shows it
        // again.
        chrome.onProgressChanged(activity.myWebView, 100);
        assertEquals(View.GONE, activity.myProgressBar.getVisibility());
        chrome.onProgressChanged(activity.myWebView, 10);
        assertEquals(View.VISIBLE, activity.myProgressBar.getVisibility());
    }

    @Test
    public void linksLoadInTheSameWebView() {
        ShadowWebView web = start();
        // A true result means the activity took over the navigation and loaded the link in its own
        // web view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.myWebView, "https://example.org/"));
        assertEquals("https://example.org/", web.getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsToast() {
        // The toast text is the description passed in, with Error: in front.
        start().getWebViewClient().onReceivedError(activity.myWebView, -2, "host lookup", URL);
        assertEquals("Error: host lookup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        ShadowWebView web = start();
        web.setCanGoBack(true);
        press(KeyEvent.KEYCODE_BACK);
        // When there is history, back steps back once and does not finish the activity.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuShowsAboutPageWithTheSitesAccess() {
        start();
        String about = press(KeyEvent.KEYCODE_MENU);
        assertTrue(about.contains("Version: 0.12.<br>Site: ox.<br>Protocol: https:// (encrypted)."));
        assertTrue(about.contains("email: <i>android@datingsite.example</i>"));
        assertTrue(about.contains("website. The site is restricted to current members of Oxford University"));
        // The about text is picked from mySite on each press, so setting this field is enough to
        // reach each branch; an unknown value ends the notice without a restriction sentence.
        activity.mySite = "cam";
        assertTrue(press(KeyEvent.KEYCODE_MENU).contains("members of Cambridge University"));
        activity.mySite = "graduate";
        assertTrue(press(KeyEvent.KEYCODE_MENU).contains("graduates of any UK University"));
        activity.mySite = "other";
        assertTrue(press(KeyEvent.KEYCODE_MENU).contains("website. </small>"));
    }

    @Test
    public void otherKeysShowTheirNoticeAndUnhandledKeysNothing() {
        start();
        assertTrue(press(KeyEvent.KEYCODE_SEARCH).startsWith("<p>You pressed the search button.</p>"));
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP).startsWith("<p>You pressed volume-up.</p>"));
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN).startsWith("<p>You pressed volume-down.</p>"));
        assertTrue(press(KeyEvent.KEYCODE_CAMERA).startsWith("<p>You pressed the camera button.</p>"));
        assertTrue(press(KeyEvent.KEYCODE_ENTER).startsWith("<p>You pressed the camera button.</p>"));
        // None of these keys closes the activity.
        assertFalse(activity.isFinishing());
    }
}
