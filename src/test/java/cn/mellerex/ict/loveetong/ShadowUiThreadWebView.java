package cn.mellerex.ict.loveetong;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: a phone's WebView may only be used on the UI thread. Robolectric's takes any
 * thread, so this one refuses a load from another thread instead of recording it.
 */
@Implements(WebView.class)
public class ShadowUiThreadWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Any thread but the main looper's throws here, so a load posted from a worker thread
		// fails the test instead of being recorded.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("WebView used off the UI thread");
		}
		super.loadUrl(url);
	}
}
