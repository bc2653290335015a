/*
 * Stand-in for Google Play services' advertising id: one random id in the usual UUID form, the
 * same for the whole run.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final String ID = UUID.randomUUID().toString();

	/**
	 * Google's throws IllegalStateException on the main thread; this one answers on any thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return new Info();
	}

	public static class Info {

		public String getId() {
			return ID;
		}
	}
}
