/*
 * Reports one ad event, such as a Click or Down, to the statistics server with the offer code,
 * event type, advertising id, domain and operator. The response is ignored, and only a
 * duplicate-URL error leads to a resend.
 */
package com.beldabex.library;

import android.content.Context;
import android.os.Handler;

import com.beldabex.library.http.HttpNetworkManager;
import com.beldabex.library.utils.LibPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Statistics {

	public static void doStatistics(final Context context, final String readyCode,
			final String stMode, final String stType) {

		// Element 0 is the domain and element 1 the operator saved by LibraryMain.initAd.
		String[] info = LibPreferences.getBaseInfo(context);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("AppCode", readyCode));
		params.add(new BasicNameValuePair("StMode", stMode));
		params.add(new BasicNameValuePair("StType", stType));
		params.add(new BasicNameValuePair("Udid", LibPreferences
				.getAdid(context)));
		params.add(new BasicNameValuePair("Domain", info[0]));
		params.add(new BasicNameValuePair("Operator", info[1]));
		params.add(new BasicNameValuePair("OS", "Android"));

		HttpNetworkManager.postExecute(
				"http://stats.example/adlib/Statistics", params,
				new HttpNetworkManager.HttpNetworkListener() {
					@Override
					public void onError(int statusCode) {
						// Another statistic holds the URL: send this one once it is free.
						if (statusCode == HttpNetworkManager.HttpNetworkListener.ERROR_DUPLICATION_URL) {
							// Resends after CONNECTION_TIMEOUT with no limit on attempts, and new
							// Handler() needs a Looper on the thread running onError. Other error
							// codes drop the event.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									doStatistics(context, readyCode, stMode, stType);
								}
							}, HttpNetworkManager.CONNECTION_TIMEOUT);
						}
					}

					@Override
					public void onComplete(String response) {

					}
				});
	}

}
