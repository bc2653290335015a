/*
 * Bridges a Unity game to native Android features: Cauly and Admob banner ads, a download-progress
 * notification, install tracking, image sharing, toasts and runtime permissions. startLibrary must
 * run first. It sets mContext from UnityPlayer.currentActivity and, on the UI thread, adds the
 * full-screen mMainLayout that initBannerView later fills, then starts LibraryMain's init request.
 * Which banner shows depends on two things: the server-chosen mode read from LibPreferences and
 * mBannerState, the last show or hide call. appInstallReady stores a pending install that the
 * registered InstallConfirmReceiver later matches, and the data getters read what LibraryMain
 * saved.
 */
package com.beldabex.library;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BecomeAdLibrary implements CaulyAdViewListener {

	/**
	 * Registered in startLibrary and unregistered in endLibrary; it reports the install of the
	 * package stored by appInstallReady.
	 */
	InstallConfirmReceiver mPackageReceiver = new InstallConfirmReceiver();
	LibraryMain mBecomeLibrary;

	/**
	 * Full-screen overlay added over the Unity view; it stays null until startLibrary's UI-thread
	 * task runs, so initBannerView must come after it.
	 */
	RelativeLayout mMainLayout = null;

	CaulyAdView mCaulyAdView = null;
	AdView mAdmobAdView = null;
	/**
	 * Last requested banner screen; the Admob load callback reads it to keep a freshly loaded
	 * banner out of sight while banners are hidden.
	 */
	BANNER mBannerState = BANNER.Hide;

	/**
	 * Set only by startLibrary, and every other method dereferences it, so they all depend on that
	 * call having happened.
	 */
	Context mContext;

	@Override
	public void onCloseLandingScreen(CaulyAdView adView) {
	}

	@Override
	public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMessage) {
	}

	@Override
	public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
	}

	@Override
	public void onShowLandingScreen(CaulyAdView adView) {
	}

	/**
	 * Kept between calls so one notification is updated in place; null means a new builder is made
	 * on the next call.
	 */
	NotificationCompat.Builder mNotificationBuilder = null;

	/**
	 * Posts or updates notification 1010 with a progress bar, using the drawable named app_icon
	 * from the app's own package as the icon.
	 */
	public void showNotificationWithDownload(String title, int progress,
			int total) {
		if (mNotificationBuilder == null) {
			mNotificationBuilder = new NotificationCompat.Builder(
					mContext.getApplicationContext());
			mNotificationBuilder.setAutoCancel(false);

			int resourceId = mContext.getApplicationContext().getResources()
					.getIdentifier("app_icon", "drawable",
							mContext.getPackageName());

			mNotificationBuilder.setSmallIcon(resourceId);
		}

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationBuilder.setContentTitle(title);
		mNotificationBuilder.setContentText("게임에 필요한 리소스를 다운로드 중입니다...");
		// Determinate bar with max total; for example, progress 30 of total 120 shows a quarter
		// full.
		mNotificationBuilder.setProgress(total, progress, false);

		int notificationID = 1010;
		notificationManager.notify(notificationID,
				mNotificationBuilder.build());

		// At completion, for example progress 120 of total 120, the notification just posted is
		// removed and the builder dropped, so the next download starts a fresh one.
		if (progress >= total) {
			notificationManager.cancel(notificationID);
			mNotificationBuilder = null;
		}
	}

	/**
	 * Cancels the same id 1010 used above and does nothing when no builder is held.
	 */
	public void hideNotificationWithDownload() {
		if (mNotificationBuilder != null) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			int notificationID = 1010;
			notificationManager.cancel(notificationID);
			mNotificationBuilder = null;
		}
	}

	/**
	 * mContext is set at once on the caller's thread, while the view and receiver work is posted
	 * to the UI thread, so mMainLayout and mBecomeLibrary appear only later.
	 */
	public void startLibrary(final String domain,final String languageCode) {
		mContext = UnityPlayer.currentActivity;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainLayout = new RelativeLayout(mContext);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				mMainLayout.setLayoutParams(lp);
				UnityPlayer.currentActivity.addContentView(mMainLayout, lp);

				IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				// Package-added broadcasts carry a package: URI, so the filter needs this scheme
				// to match them.
				packageFilter.addDataScheme("package");
				mContext.registerReceiver(mPackageReceiver, packageFilter);
				mBecomeLibrary = new LibraryMain();
				mBecomeLibrary.initAd(UnityPlayer.currentActivity,UnityPlayer.currentActivity.getPackageName(),domain,languageCode);
			}
		});
	}

	/**
	 * Needs a prior startLibrary, since it uses mContext and the receiver that call registered.
	 */
	public void endLibrary() {
		mContext.unregisterReceiver(mPackageReceiver);
		LibPreferences.setInstallReadyCode(mContext, "", "", "");
	}

	public void initBannerView(final String caulyKey, final String admobKey) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The banner slot is 50 dp tall (for example, 100 px at density 2.0) and anchored
				// bottom center. Both networks use the same params, so their views overlap.
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, mContext
								.getResources().getDisplayMetrics());
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						height);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				// Mode None builds both views, while Cauly or Admob builds only that one.
				String mode = LibPreferences.getBannerMode(mContext);

				if (mode.equals("None") || mode.equals("Cauly")) {
					// An existing Cauly view ends the whole run, so a repeated call adds nothing.
					if (mCaulyAdView != null) {
						return;
					}
					CaulyAdInfo oAdInfo = new CaulyAdInfoBuilder(caulyKey)
							.effect("None").reloadInterval(30)
							.bannerHeight("Fixed").build();

					// Added GONE so nothing shows until a show method is called.
					mCaulyAdView = new CaulyAdView(mContext);
					mCaulyAdView.setAdInfo(oAdInfo);
					mCaulyAdView.setAdViewListener(BecomeAdLibrary.this);
					mMainLayout.addView(mCaulyAdView, lp);
					mCaulyAdView.setVisibility(View.GONE);
				}

				if (mode.equals("None") || mode.equals("Admob")) {
					if (mAdmobAdView != null) {
						return;
					}

					mAdmobAdView = new AdView(mContext);
					mAdmobAdView.setAdUnitId(admobKey);
					mAdmobAdView.setAdSize(AdSize.SMART_BANNER);
					mAdmobAdView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {

							if (mBannerState == BANNER.Hide) {
								mAdmobAdView.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
						}

						@Override
						public void onAdLeftApplication() {
						}

						@Override
						public void onAdOpened() {

						}

						@Override
						public void onAdClosed() {
						}
					});
					mMainLayout.addView(mAdmobAdView, lp);
					// The Admob request starts here while the view is set GONE; the show methods
					// only change visibility.
					mAdmobAdView.loadAd(new AdRequest.Builder().build());
					mAdmobAdView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Returns 0 before startLibrary's task creates LibraryMain or while its request runs, 1 after
	 * a successful init and 2 after a failed one.
	 */
	public int getInitLibrary() {
		if (mBecomeLibrary == null) {
			return 0;
		}

		return mBecomeLibrary.adInit;
	}

	/**
	 * Returns element 0 of what LibPreferences holds for the key chosen by its index in
	 * LibUtils.Keys; the getters below differ only in that index.
	 */
	public String getAlertData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[LibUtils.TYPE_ALERT])[0];
	}

	public String getCPMData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[LibUtils.TYPE_STARTCPM])[0];
	}

	public String getLiveCPMData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[LibUtils.TYPE_MIDDLECPM])[0];
	}

	public String getAppsData() {
		return LibPreferences.getAdInfo(mContext, LibUtils.Keys[LibUtils.TYPE_APPS])[0];
	}

	public String getOfferwall(){
		return LibPreferences.getOfferWallAd(mContext);
	}

	public String getOfferwallVersion(){
		return LibPreferences.getOfferWallVersion(mContext);
	}

	public String getAppCode(){
    	return LibPreferences.getAppCode(mContext);
    }

	/**
	 * Returns the value LibraryMain stored from the server's cpmTimer field; the next getter does
	 * the same for liveTimer.
	 */
	public long getCPMTimer() {
		return LibPreferences.getCPMTimer(mContext);
	}

	public long getLiveCPMTimer() {
		return LibPreferences.getLiveCPMTimer(mContext);
	}

	/**
	 * Records the clicked offer so InstallConfirmReceiver can match a later install of
	 * packageName, and reports a Click statistic with the same code and type.
	 */
	public void appInstallReady(final String code, final String packageName,
			final String type) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LibPreferences.setInstallReadyCode(mContext, code, packageName,
						type);
				Statistics.doStatistics(mContext, code, "Click", type);
			}
		});
	}

	/**
	 * With mode None both banners show and Cauly is raised above Admob in the shared slot; an
	 * unknown mode only updates mBannerState.
	 */
	public void showBannerInGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBannerState = BANNER.InGame;
				String mode = LibPreferences.getBannerMode(mContext);

				if (mode.equals("None")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.VISIBLE);
						mCaulyAdView.bringToFront();
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.VISIBLE);
					}

				} else if (mode.equals("Cauly")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.VISIBLE);
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.GONE);
					}

				} else if (mode.equals("Admob")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.GONE);
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}

	/**
	 * The main screen never shows Cauly: mode None shows only Admob, raised to the front, and mode
	 * Cauly hides both.
	 */
	public void showBannerMain() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBannerState = BANNER.Main;
				String mode = LibPreferences.getBannerMode(mContext);

				if (mode.equals("None")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.GONE);
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.VISIBLE);
						mAdmobAdView.bringToFront();
					}

				} else if (mode.equals("Cauly")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.GONE);
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.GONE);
					}

				} else if (mode.equals("Admob")) {
					if (mCaulyAdView != null) {
						mCaulyAdView.setVisibility(View.GONE);
					}

					if (mAdmobAdView != null) {
						mAdmobAdView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Hides both views but leaves them in mMainLayout, so a later show call can reveal them again.
	 */
	public void hideBanner() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBannerState = BANNER.Hide;
				if (mCaulyAdView != null) {
					mCaulyAdView.setVisibility(View.GONE);
				}

				if (mAdmobAdView != null) {
					mAdmobAdView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same conversion as the banner height; for example, 16 dp gives 48 px at density 3.0.
	 */
	public int dpToPixel(int dps) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dps, mContext.getResources()
						.getDisplayMetrics());
	}

	/**
	 * Copies the image at path under sdcard/DCIM/Camera into a new MediaStore image entry and
	 * sends that entry's URI to the KakaoStory app through ACTION_SEND.
	 */
	public void sendKakaoStoryImage(final String path) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The timestamp name is used only as the entry's title; the copied bytes come
					// from path.
					String dest_file_name = String.valueOf(System
							.currentTimeMillis()) + ".png";
					String dest_file_path = "sdcard/DCIM/Camera/" + path;

					ContentValues values = new ContentValues();
					values.put(Images.Media.TITLE, dest_file_name);
					values.put(Images.Media.MIME_TYPE, "image/jpeg");

					Uri imgUri = mContext.getContentResolver().insert(
							Images.Media.EXTERNAL_CONTENT_URI, values);

					// Android 10 and later refuse the _data column, so the image's bytes are
					// written into the new entry.
					InputStream input = new FileInputStream(dest_file_path);
					OutputStream output = mContext.getContentResolver().openOutputStream(imgUri);
					byte[] buffer = new byte[1024];
					int count;
					// Copies in 1024-byte chunks until read returns -1 at end of file.
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
					input.close();
					output.close();

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, imgUri);
					// Restricting the intent to this package makes startActivity throw when the
					// app is absent, and the catch below turns that into a toast.
					intent.setPackage("com.kakao.story");
					UnityPlayer.currentActivity.startActivity(intent);

				} catch (Exception e) {
					// Any failure above, from opening the file to starting the activity, ends here
					// with the same toast saying KakaoStory is not installed.
					e.printStackTrace();
					Toast.makeText(mContext, "카카오스토리가 설치되어 있지 않습니다.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void showToast(final String toastMent) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, toastMent, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/****************************************
	 * METHOD | Permission
	 ****************************************/
	String[] permissions = new String[] { Manifest.permission.GET_ACCOUNTS , Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
	/**
	 * Returns false at the first of the three permissions not granted, and true only when all are
	 * granted.
	 */
	public boolean checkPermission()
	{
		int result;

		for (int i = 0 ; i < permissions.length ; i++)
		{
		    result = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[i]);

		    if (result != PackageManager.PERMISSION_GRANTED)
		    {
		        return false;
		    }
		}
		return true;
	}

	public void requestPermission()
	{
		// Asks for all three at once with request code 0; the answer goes to the Unity activity,
		// not to this class.
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, 0);
	}
	
	/**
	 * Screen states for banners, kept in mBannerState.
	 */
	enum BANNER {
		Main, InGame, Hide,
	}
}
