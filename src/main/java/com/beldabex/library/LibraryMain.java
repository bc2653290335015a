/*
 * Fetches the ad configuration for the game's package from the server, stores it in LibPreferences
 * and reports progress through adInit. initAd resets local state, saves the domain and network
 * operator, then posts package, domain, OS and language. The response callback writes the timers,
 * the banner and offerwall settings and the app code. It also stores one list of code and package
 * pairs for each key in LibUtils.Keys.
 */
package com.beldabex.library;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.beldabex.library.data.BaseData;
import com.beldabex.library.http.HttpNetworkManager;
import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryMain {
	Activity mActivity;

	/**
	 * 0 while pending, 1 after every part of the response is stored, 2 after a network error, a
	 * refused code or any parse failure; BecomeAdLibrary polls it.
	 */
	public int adInit = 0;

	public void initAd(final Activity activity,final String packageName,final String domain,final String languageCode) {
		// Reset so a repeated init reads as pending again until its new response arrives.
		adInit = 0;
		
		mActivity = activity;
		LibUtils.initAdId(mActivity);

		// Clears any pending install before the new configuration arrives.
		LibPreferences.setInstallReadyCode(
				mActivity.getApplicationContext(), "", "", "");
		LibPreferences.setDomain(mActivity.getApplicationContext(), domain);

		String operator = "";
		try {
			TelephonyManager manager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			operator = manager.getNetworkOperator();
		} catch (Exception e) {
			// operator stays empty when it cannot be read
		}
		LibPreferences.setBaseInfo(mActivity, domain, operator);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("package",packageName));
		params.add(new BasicNameValuePair("domain", domain));
		params.add(new BasicNameValuePair("os", "Android"));
		params.add(new BasicNameValuePair("lang",languageCode));
		HttpNetworkManager.postExecute(
				"http://ads.example/adlib/init/excuteInitPackageList.ctv",params,
				new HttpNetworkManager.HttpNetworkListener() {
					@Override
					public void onError(int statusCode) {
						adInit = 2;
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject root = new JSONObject(response);
							final String code = root.getString("code");
							final String desc = root.getString("desc");

							// The server signals success with code Y; otherwise its desc text is
							// shown as a toast.
							if (!"Y".equals(code)) {
								adInit = 2;
								Toast.makeText(mActivity, desc,
										Toast.LENGTH_SHORT).show();
								return;
							}

							JSONObject object = root.getJSONObject("data");
							// Timers arrive as strings; a non-numeric one throws
							// NumberFormatException, which is caught below as a failure.
							long cpmTimer = Long.valueOf(object
									.getString("cpmTimer"));
							long liveTimer = Long.valueOf(object
									.getString("liveTimer"));
							
							Log.e("Unity", "cpm : " + cpmTimer);
							Log.e("Unity", "live cpm : " + liveTimer);
							
							LibPreferences.setCPMTimer(mActivity, cpmTimer);
							LibPreferences.setLiveCPMTimer(mActivity,
									liveTimer);
							LibPreferences.setFrontBannerAd(mActivity,
									object.getString("addFlatformType"));
							LibPreferences.setBannerMode(mActivity,
									object.getString("addFlatformMode"));
							LibPreferences.setOfferWallAd(mActivity,
									object.getString("offerType"));
							LibPreferences.setOfferWallVersion(mActivity,object.getString("offerWallVersion"));
							LibPreferences.setAppCode(mActivity,object.getString("appCode"));
							

							// Each index i reads the array named LibUtils.Keys[i]; for example,
							// two objects there become two BaseData entries stored under index i.
							// A missing array fails the whole init, though settings written above
							// stay saved.
							for (int i = 0; i < LibUtils.Keys.length; i++) {
								ArrayList<BaseData> adData = new ArrayList<BaseData>();
								JSONArray dataArray = object
										.getJSONArray(LibUtils.Keys[i]);

								for (int j = 0; j < dataArray.length(); j++) {
									JSONObject data = dataArray
											.getJSONObject(j);
									BaseData temp = new BaseData();
									temp.code = data.getString("code");
									temp.packageName = data
											.getString("package");
									adData.add(temp);
								}
								LibUtils.putAdInfo(i, mActivity, adData);
							}

							// Set only after every list is stored, so 1 means the full
							// configuration is available.
							adInit = 1;
						} catch (JSONException err) {
							adInit = 2;
						} catch (Exception e) {
							adInit = 2;
						}
					}
				});
	}
}
