/*
 * Runs HTTP POST and GET requests, a file-size probe and a file download, and hands the results to
 * listener callbacks. The asynchronous methods do the network work in an AsyncTask's
 * doInBackground, record any failure in the task's own errorCode field, and then call onComplete
 * or onError from onPostExecute. postExecute, getExecute and getFileSize share the singleton's
 * urlCache: a URL already present is rejected with ERROR_DUPLICATION_URL. The entry is removed
 * when the task finishes or, for POST and file size, after CONNECTION_TIMEOUT ms, whichever comes
 * first. postNoneThread does the same POST work on the calling thread and calls the listener
 * before it returns.
 */
package com.beldabex.library.http;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpConnectionParams;

public class HttpNetworkManager {

	/**
	 * Charset used to form-encode request parameters and to URL-decode response bodies; it is
	 * public and mutable, so changing it affects every later request.
	 */
	public static String ENCODING = "UTF-8";
	/**
	 * Used in milliseconds as both the connect and the socket read timeout, and as the delay
	 * before the duplicate-URL guard is cleared: 10000 means 10 seconds.
	 */
	public static int CONNECTION_TIMEOUT = 10000;			//http_timeout 시간입니다.

    /**
     * Callback for text requests; each accepted asynchronous request ends in one call to
     * onComplete or onError, and a duplicate URL gets onError at once on the calling thread.
     */
    public static interface HttpNetworkListener {
        /**
         * Never passed to onError; it marks a task that has not failed.
         */
        int ERROR_NONE = -1;
        int ERROR_TIMEOUT = 1;
        int ERROR_DUPLICATION_URL = 2;
        int ERROR_EXCEPTION = 3;

        void onError(int errorCode);
        void onComplete(String receiveData);
    }

	/**
	 * Download callback; it reuses HttpNetworkListener's error codes, of which only
	 * ERROR_EXCEPTION is sent here.
	 */
	public static interface HttpFileDownLoadListener {
		void onError(int errorCode);
		void onComplete(String result);
		void onProgress(int progress);
	}

	/* 실질적인 주체 객체로... singleton으로 생성 합니다.
	 *
	 */
	private static volatile HttpNetworkManager uniqueInstance = null;

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads once it is published.
	 */
	public static HttpNetworkManager getInstance() {
		// 초기화 블럭은 두번 확인한다.
		if( uniqueInstance == null ) {
			// synchronized  블럭은 최소한으로 사용한다
			synchronized ( HttpNetworkManager.class ) {
				if( uniqueInstance == null ) {
					uniqueInstance = new HttpNetworkManager();	// 초기화 블럭
				}
			}
		}
		return uniqueInstance;
	}

	/*
	 * url 주소를 가지고 들어오지 않도록 하기 위한 변수
	 */
	public HashMap<String, HttpNetworkListener> urlCache = new HashMap<String, HttpNetworkListener>();

	/**
	 * @param url - 연결할 URL
	 * @param urlParam - Http POST Param
	 * @param httpNetworkListener - 결과를 콜백하기 위한 Inner 변수
	 * default post method
	 */
	public static void postExecute(final String url, final List<NameValuePair> urlParam, final HttpNetworkListener httpNetworkListener) {

		// Only the singleton's urlCache is used; the manager holds no other state.
		final HttpNetworkManager manager = HttpNetworkManager.getInstance();

		/*
		 * url 주소를 가지고 들어오지 않도록 하기 위한 로직
		 */
		if( manager.urlCache.get(url) == null ) {
			// The listener is stored, but only the presence of the key is checked, so a second
			// request for the same URL while this one is pending fails fast.
			manager.urlCache.put(url, httpNetworkListener);
		} else {

			// Reported synchronously, before any task is created, so the caller can get onError
			// before postExecute returns.
			httpNetworkListener.onError(HttpNetworkListener.ERROR_DUPLICATION_URL);
			return;
		}

		AsyncTask<Void, Void, String> networkTask = new AsyncTask<Void, Void, String>() {

			// Written on the background thread and read in onPostExecute; AsyncTask orders those
			// two steps, so no extra synchronization is used.
			int errorCode = HttpNetworkListener.ERROR_NONE;

			@Override
			protected String doInBackground(Void... params) {

				// Stays empty when the response has no entity, so a success can deliver an empty
				// string.
				String receiveData = "";

				// A fresh client for each request; it is closed after the try, so it is released
				// whether the request succeeds or throws.
				AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIMEOUT); // http timeout
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), CONNECTION_TIMEOUT); // socket timeout

				try {

					// Form-encodes the pairs; for example, [a=1, b=x y] becomes a=1&b=x+y.
					UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(urlParam, ENCODING);

					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(urlEntity);
					// Asks the server to drop the connection after this response.
					httpPost.setHeader("Connection", "close");

					HttpResponse responsePost = httpclient.execute(httpPost);
					HttpEntity resEntity = responsePost.getEntity();

					if (resEntity != null) {
						InputStream is = resEntity.getContent();
						// Unlike the GET path and postNoneThread, this POST body is returned
						// without URL-decoding.
						receiveData = convertStreamToString(is);
						is.close();
					}

				} catch (SocketTimeoutException ste) {

					// Timeouts that surface as SocketTimeoutException map to ERROR_TIMEOUT; every
					// other exception maps to ERROR_EXCEPTION.
					errorCode = HttpNetworkListener.ERROR_TIMEOUT;
				} catch (Exception e) {

					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				}

				httpclient.close();

				return receiveData;
			}

			@Override
			protected void onPostExecute(String output) {

				// Runs on the main thread; clearing the URL before the callback lets the listener
				// issue the same request again from inside onComplete or onError.
				manager.urlCache.remove(url);

				if( errorCode == HttpNetworkListener.ERROR_NONE ) {

					httpNetworkListener.onComplete(output);
				} else {

					httpNetworkListener.onError(errorCode);
				}
			}
		};

		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is chosen to
		// let requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			networkTask.execute();
		}

		// Clears the guard after CONNECTION_TIMEOUT ms even if the task is still running, so a
		// hung request blocks its URL for at most that long; new Handler() binds to the calling
		// thread's Looper, so the caller's thread needs one.
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				manager.urlCache.remove(url);
			}
		}, CONNECTION_TIMEOUT);

	}

	/**
	 * Blocking POST with no duplicate check; the network I/O and the listener call both happen on
	 * the calling thread before this returns.
	 */
	public static void postNoneThread(String url, List<NameValuePair> urlParam, HttpNetworkListener httpNetworkListener) {

		String receiveData = "";
		int errorCode = HttpNetworkListener.ERROR_NONE;

		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIMEOUT); // http timeout
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), CONNECTION_TIMEOUT); // socket timeout

		try {
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(urlParam, ENCODING);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(urlEntity);
			httpPost.setHeader("Connection", "close");

			HttpResponse responsePost = httpclient.execute(httpPost);
			HttpEntity resEntity = responsePost.getEntity();

			if (resEntity != null) {
				InputStream is = resEntity.getContent();
				receiveData = convertStreamToString(is);
				// URL-decodes the body: '+' becomes a space and %XX sequences become characters,
				// while a malformed % sequence throws and becomes ERROR_EXCEPTION.
				receiveData = URLDecoder.decode(receiveData, ENCODING);
				is.close();
			}
		} catch (SocketTimeoutException ste) {

			errorCode = HttpNetworkListener.ERROR_TIMEOUT;
		} catch (Exception e) {

			errorCode = HttpNetworkListener.ERROR_EXCEPTION;
		}

		httpclient.close();

		if( errorCode == HttpNetworkListener.ERROR_NONE ) {

			httpNetworkListener.onComplete(receiveData);
		} else {

			httpNetworkListener.onError(errorCode);
		}
	}

	/**
	 * GET counterpart of postExecute: the parameters go in the query string and the body is
	 * URL-decoded. No delayed guard removal is scheduled, so the URL stays blocked until the task
	 * finishes.
	 */
	public static void getExecute(final String url, final List<NameValuePair> urlParam, final HttpNetworkListener httpNetworkListener) {

		final HttpNetworkManager manager = HttpNetworkManager.getInstance();

		/*
		 * url 주소를 가지고 들어오지 않도록 하기 위한 로직
		 */
		if( manager.urlCache.get(url) == null ) {
			manager.urlCache.put(url, httpNetworkListener);
		} else {

			httpNetworkListener.onError(HttpNetworkListener.ERROR_DUPLICATION_URL);
			return;
		}

		AsyncTask<Void, Void, String> networkTask = new AsyncTask<Void, Void, String>() {

			int errorCode = HttpNetworkListener.ERROR_NONE;

			@Override
			protected String doInBackground(Void... params) {

				String receiveData = "";

				AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
				// Only the connect timeout is set here; no socket read timeout is applied.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIMEOUT); // http timeout

				try {
					String query = URLEncodedUtils.format(urlParam, ENCODING);

					// For example, a base ending in /p with [q=a b] becomes /p?q=a+b; an empty
					// list still adds a trailing '?'.
					HttpGet get = new HttpGet(url+"?"+query);
					HttpResponse responseGet = httpclient.execute(get);

					HttpEntity resEntityGet = responseGet.getEntity();

					if (resEntityGet != null) {
						InputStream is = resEntityGet.getContent();
						receiveData = convertStreamToString(is);
						receiveData = URLDecoder.decode(receiveData, ENCODING);
						is.close();
					}

				} catch (SocketTimeoutException ste) {

					errorCode = HttpNetworkListener.ERROR_TIMEOUT;
				} catch (Exception e) {

					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				}

				httpclient.close();

				return receiveData;
			}

			@Override
			protected void onPostExecute(String output) {

				manager.urlCache.remove(url);

				if( errorCode == HttpNetworkListener.ERROR_NONE ) {

					httpNetworkListener.onComplete(output);
				} else {

					httpNetworkListener.onError(errorCode);
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			networkTask.execute();
		}
	}

	/**
	 * Reports Content-Length in whole megabytes, rounded down: 5,767,168 bytes gives 5,632 KB,
	 * then 5. Under 1 MB and an unknown length of -1 give "0" through onComplete; any exception
	 * gives onError(ERROR_EXCEPTION).
	 */
	public static void getFileSize(final String url, final HttpNetworkListener httpNetworkListener) {

		final HttpNetworkManager manager = HttpNetworkManager.getInstance();

		/*
		 * url 주소를 가지고 들어오지 않도록 하기 위한 로직
		 */
		if( manager.urlCache.get(url) == null ) {
			// Same duplicate-URL guard as postExecute, sharing the same map, so a pending POST or
			// GET to this URL also blocks the size probe.
			manager.urlCache.put(url, httpNetworkListener);
		} else {

			httpNetworkListener.onError(HttpNetworkListener.ERROR_DUPLICATION_URL);
			return;
		}

		AsyncTask<Void, Void, String> networkTask = new AsyncTask<Void, Void, String>() {

			int errorCode = HttpNetworkListener.ERROR_NONE;

			@Override
			protected String doInBackground(Void... params) {

				try {

					URL fileConnectURL = new URL(url);
					URLConnection conn = fileConnectURL.openConnection();
					// The connection is opened only to read the headers; the body is never read.
					conn.connect();
					int fileSize = conn.getContentLength();

					return String.valueOf(fileSize / 1024 / 1024);
				} catch(IOException e) {
					e.printStackTrace();
					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				} catch(Exception e) {
					e.printStackTrace();
					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				}

				// Reached only after an exception; onPostExecute then reports the error and
				// ignores this value.
				return "0";
			}

			@Override
			protected void onPostExecute(String output) {

				manager.urlCache.remove(url);

				if( errorCode == HttpNetworkListener.ERROR_NONE ) {

					httpNetworkListener.onComplete(output);
				} else {

					httpNetworkListener.onError(errorCode);
				}
			}
		};

		// Uses plain execute(), so on Honeycomb and later this task waits behind any other task
		// started with execute().
		networkTask.execute();

		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				manager.urlCache.remove(url);
			}
		}, CONNECTION_TIMEOUT);
	}

	/**
	 * No duplicate check. The listener gets onComplete("0") once the file is written, or
	 * onError(ERROR_EXCEPTION) when the download fails. No length known, no progress is reported.
	 */
	public static void getFileDownload(final String url, final String filePath, final HttpFileDownLoadListener httpFileDownLoadListener) {

		// Progress values are integer percentages published from the background thread and
		// forwarded on the main thread.
		AsyncTask<Void, Integer, String> networkTask = new AsyncTask<Void, Integer, String>() {

			int errorCode = HttpNetworkListener.ERROR_NONE;

			@Override
			protected String doInBackground(Void... params) {

				OutputStream output = null;

				try {

					URL fileConnectURL = new URL(url);
					URLConnection conn = fileConnectURL.openConnection();
					conn.connect();
					// The first connection is used only to size the progress; the data come from a
					// second connection opened by openStream.
					int fileSize = conn.getContentLength();

					InputStream input = new BufferedInputStream(fileConnectURL.openStream());
					// Creates or truncates the target file; the parent directory must already
					// exist, or this throws and becomes ERROR_EXCEPTION.
					output = new FileOutputStream(filePath);

					byte[] data = new byte[1024];
					long total = 0;
					int count;

					while ((count = input.read(data)) != -1) {

						total += count;
						if (fileSize > 0) {
							// Percent done from the bytes read so far: 512000 of 1024000 gives 50.
							// Because total is a long, total*100 does not overflow for files above
							// about 21 MB.
							publishProgress((int)(total*100/fileSize));
						}
						output.write(data, 0, count);
					}

					output.flush();
					output.close();

					input.close();
				} catch(IOException e) {
					e.printStackTrace();
					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				} catch(Exception e) {
					e.printStackTrace();
					errorCode = HttpNetworkListener.ERROR_EXCEPTION;
				}

				return "0";
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Runs on the main thread once for each publishProgress call.
				httpFileDownLoadListener.onProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(String output) {

				if( errorCode == HttpNetworkListener.ERROR_NONE ) {

					httpFileDownLoadListener.onComplete(output);
				} else {

					httpFileDownLoadListener.onError(errorCode);
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			networkTask.execute();
		}
	}

	/**
	 * Reads the stream line by line and rejoins the lines with "\n", so CRLF endings become LF and
	 * a trailing newline is always added: "a\r\nb" gives "a\nb\n", and an empty stream gives "".
	 * It decodes with the platform default charset, returns whatever was read before a read error,
	 * and closes the stream in every case.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
