/*
 * Stand-in for Android's legacy HTTP client, which newer Android and android-all no longer hold:
 * the members the library calls, handing on to httpclient 4.0.3's DefaultHttpClient. Like
 * Android's own, it routes through java.net.ProxySelector, so the JVM's http.proxyHost and
 * http.proxyPort settings apply.
 */
package android.net.http;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient delegate = new DefaultHttpClient();

	/**
	 * Android's newInstance also sets 60-second connect and socket timeouts and turns redirects
	 * off; this one keeps DefaultHttpClient's defaults.
	 */
	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
		delegate.setRoutePlanner(new ProxySelectorRoutePlanner(
				delegate.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
