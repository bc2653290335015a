/*
 * Counts an app install the game led to. On each package-added broadcast it compares the installed
 * package with the pending one saved by appInstallReady. On a match it sends a Down statistic,
 * clears the pending entry and removes that code from every ad list.
 */
package com.beldabex.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldabex.library.utils.LibPreferences;
import com.beldabex.library.utils.LibUtils;

public class InstallConfirmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] code = LibPreferences.getInstallReadyCode(context);
		String readyCode = code[0];
		String readyPackage = code[1];
		String readyStType = code[2];

		// An empty code means no click is pending, so every install is ignored.
		if ("".equals(readyCode)) {
			return;
		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String installedPackageName = intent.getData()
					.getSchemeSpecificPart();

			if (installedPackageName.equals(readyPackage)) {
				Statistics.doStatistics(context, readyCode, "Down", readyStType);

				LibPreferences.setInstallReadyCode(context, "", "", "");

				for (int i = 0; i < LibUtils.Keys.length; i++) {
					LibUtils.removeAdInfo(context, i, readyCode);
				}
			}
		}
	}

}
