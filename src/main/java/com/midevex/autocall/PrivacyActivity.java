/*
 * Shows a fixed privacy-policy web page inside the app, with a white-themed toolbar whose
 * navigation button closes the screen. onCreate checks connectivity once; if online it hands the
 * URL to loadPage, which installs a WebViewClient before loading so that a progress dialog appears
 * while resources load and closes when the page finishes. Links stay inside the WebView, and Back
 * walks its history before leaving the activity.
 */
package com.midevex.autocall;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PrivacyActivity extends AppCompatActivity {

	WebView webView;
	boolean connected;
	ConnectionDetector connectionDetector;
	Toolbar toolbar;

	private void loadPage(String url) {
		{
			// A new client, with its own dialog field, is installed on every call, so dialog state
			// is per load.
			webView.setWebViewClient(new WebViewClient() {

				ProgressDialog progressDialog;

				public void onLoadResource(WebView view, String url) {
					// The null check ensures the first resource of a page creates and shows a
					// dialog once; later resources reuse it.
					if (progressDialog == null) {
						try {
							progressDialog = new ProgressDialog(PrivacyActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog = new ProgressDialog(
									PrivacyActivity.this);
						}
						progressDialog.setMessage("Loading...");

						progressDialog.show();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						if (progressDialog != null) {
							// Cancelling the dialog closes it; the exception handler below keeps a
							// failure here from reaching the WebView.
							progressDialog.cancel();
						}
						// Close progressdialog
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Clearing the field lets onLoadResource create a fresh dialog for the
						// next page.
						progressDialog = null;
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in this same view and returning true keeps navigation
					// inside the app instead of opening another browser.
					view.loadUrl(url);
					return true;
				}

			});

			@SuppressWarnings("deprecation")
			WebSettings sttings = webView.getSettings();
			sttings.setJavaScriptEnabled(true);

			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// With web history, Back steps to the previous page and the activity stays open.
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		connectionDetector = new ConnectionDetector(this);
		// Connectivity is checked only here; if offline, a toast is shown and the page is never
		// loaded or retried.
		connected = connectionDetector.isConnectingToInternet();
			toolbar = findViewById(R.id.toolbar_web);
			setSupportActionBar(toolbar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("Privacy-policy");

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setTitleTextColor(Color.WHITE);
			Drawable drawable = toolbar.getOverflowIcon();
			// Tints the overflow icon white so it matches the white title.
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

		webView = findViewById(R.id.webvw_show);

		webView.setHorizontalScrollBarEnabled(false);


		// only load the page when a connection is available
		if (connected) {
			String pUrl = "http://policy.example/privacy.html";
				loadPage(pUrl);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check your Internet Connection", Toast.LENGTH_LONG)
					.show();
		}
		webView.setOnTouchListener(null);
		// Returning true marks every long press as handled, so the default long-press action does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLongClickable(false);
		webView.setHapticFeedbackEnabled(false);
	}

}
