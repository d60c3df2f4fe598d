/*
 * Shows the dating site's mobile pages in a full-screen WebView, building the start address from
 * the version, site and protocol fields when the activity is constructed. onCreate sets up the
 * WebView, its progress bar and error toasts, shows a placeholder page, then loads the site only
 * if a network is connected; otherwise it shows an offline page and sets connectionFailed, which
 * makes onPause close the activity. Links stay inside the WebView, and onKeyDown maps Back to
 * WebView history and a few hardware keys to local information pages.
 */
package org.almevik.Romance;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RomanceActivity extends Activity {

	String appVersion = "0.12";

	String mySite = "ox";

	String myProto = "https://";
	String myProtoHelp = "(encrypted)";

	String feedbackEmail = "android@datingsite.example";

	/**
	 * Built once at construction from fields declared above it, so later changes to mySite or
	 * appVersion do not change it; the path includes the site segment, with app and version sent
	 * as query parameters.
	 */
	String myUrl = myProto + "www.datingsite.example/" + mySite + "/mobile.php?app=android&appver=" + appVersion;

	/**
	 * Embeds myUrl so the placeholder shows which address is being opened.
	 */
	String connectingMsg =
			"<html><body><p>Connecting..." +
			"<br><br><tt>" + myUrl + "</tt></p>" +
			"</body></html>";

	String offlineMsg =
			"<html><body><p>Please be online...this application needs a data connection!</p></body></html>";

	WebView myWebView;

	ProgressBar myProgressBar;

	ConnectivityManager cm;

	/**
	 * Set only in onCreate when no connected network is found; nothing resets it.
	 */
	Boolean connectionFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        myWebView = findViewById(R.id.webview);
        myProgressBar = findViewById(R.id.progressbar_Horizontal);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.getSettings().setSavePassword(false);
        myWebView.getSettings().setLightTouchEnabled(true);

        // Keeps the horizontal bar in step with page loading: every value below 100 shows it, and
        // reaching 100 hides it until the next load reports progress.
        myWebView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int progress) {
            // The progress meter will automatically disappear when we reach 100%
              super.onProgressChanged(view, progress);
              myProgressBar.setProgress(progress);
            if (progress == 100)
	            myProgressBar.setVisibility(View.GONE);
	        else
	            myProgressBar.setVisibility(View.VISIBLE);
          }
        });

        // Anonymous subclass of myWebViewClient, so the in-view link handling is kept and load
        // errors also show a short toast.
        myWebView.setWebViewClient(new myWebViewClient() {
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
          }
        });

        // Shown first so the view is not blank while connectivity is checked; loadUrl or the
        // offline page replaces it.
        myWebView.loadData(connectingMsg, "text/html", "utf-8");

        cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() returns null when there is no active network.
        if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED))
	        myWebView.loadUrl(myUrl);
        else {
	        connectionFailed = true;
	        Toast.makeText(getApplicationContext(), "You must be connected to the Internet", Toast.LENGTH_LONG).show();
			myWebView.loadData(offlineMsg, "text/html", "utf-8");
        }

    }

    @Override
	protected void onPause() {
		super.onPause();

		// Close the activity after a failed connection.
		if (connectionFailed) {
			// Leaving the app after a failed start closes it, so the next launch runs the
			// connectivity check again.
			finish();
		}

	}

	private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while there is any; otherwise it reaches the
		// default handling at the end.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
    		myWebView.goBack();
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		String accessTxt = "";
    		// With mySite set to "ox", the second branch supplies the access text; any other value
    		// leaves it empty.
    		if (mySite == "cam") {
    			accessTxt = "The site is restricted to current members of Cambridge University (and alumni).";
    		} else if (mySite == "ox") {
    			accessTxt = "The site is restricted to current members of Oxford University (and alumni).";
    		} else if (mySite == "graduate") {
    			accessTxt = "Accounts are available to graduates of any UK University.";
    		}
    		myWebView.loadData("<p><b>This is the Romance application by Datingsite.example.</b></p>" +
    				"<p>Version: " + appVersion + ".<br>Site: " + mySite +
    				".<br>Protocol: " + myProto + " " + myProtoHelp + ".</p>" +
    				"<p>Your feedback is welcome; email: <i>" + feedbackEmail + "</i> .</p>" +
    				"<p><small>This application is free; it works in conjuction with a free account on our website. " + accessTxt + "</small></p>" +
    				"<p>Press back to return to the application.</p>","text/html","utf-8");
    		// Returning true for these keys marks them as handled, so their default behaviour,
    		// such as changing the volume, does not run.
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		myWebView.loadData("<p>You pressed the search button.</p>" +
    				"<p>This doesn't do anything yet; press back to return to the application.</p>","text/html","utf-8");
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		myWebView.loadData("<p>You pressed volume-up.</p>" +
    				"<p>This doesn't do anything yet; press back to return to the application.</p>","text/html","utf-8");
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		myWebView.loadData("<p>You pressed volume-down.</p>" +
    				"<p>This doesn't do anything yet; press back to return to the application.</p>","text/html","utf-8");
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
    		myWebView.loadData("<p>You pressed the camera button.</p>" +
    				"<p>This doesn't do anything yet; press back to return to the application.</p>","text/html","utf-8");
    		return true;
    	}
    	// Keys not matched above, and Back with no WebView history, get the Activity's default
    	// behaviour.
    	return super.onKeyDown(keyCode, event);
	}

}
