/*
 * Configures a WebView once at construction and routes its page events to the two abstract hooks a
 * subclass supplies: handleUrl decides each navigation, and onPageReady runs after every page
 * finishes loading. JavaScript runs but cannot open windows, the cache is cleared, and long clicks
 * are consumed.
 */
package app.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebViewController {

	private WebView webView;
	
	public abstract boolean handleUrl(String url);
	public abstract void onPageReady();
	
	public WebViewController(WebView view) {
		webView = view;
		configure();
	}

	private void configure() {

		// true also deletes cached files on disk, not only the memory cache.
		webView.clearCache(true);

		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setUseWideViewPort(true );
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new PageClient());

		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		// Consume long clicks.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Just return true to consume the event.
				return true;
			}
		});
	}

	private class PageClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself, so handleUrl must load
			// it when it wants the navigation to proceed.
			return handleUrl(url);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageReady();
		}

		public void onReceivedError(WebView myWebView, int errorCode, String description, String failingUrl) {
		}

	}
}
