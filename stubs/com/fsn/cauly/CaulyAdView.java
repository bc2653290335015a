/*
 * Stand-in for the Cauly ad SDK: a Cauly banner is a plain view here; no ad is fetched or shown.
 */
package com.fsn.cauly;

import android.content.Context;
import android.view.View;

public class CaulyAdView extends View {

	public CaulyAdView(Context context) {
		super(context);
	}

	public void setAdInfo(CaulyAdInfo adInfo) {
	}

	/**
	 * The listener is ignored, so no callback ever comes, unlike the SDK's banner.
	 */
	public void setAdViewListener(CaulyAdViewListener listener) {
	}
}
