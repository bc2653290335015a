/*
 * Tracks, for each ad slot, which advertised apps are not yet installed, storing their codes and
 * package names as two parallel JSON arrays through LibPreferences.setAdInfo under the slot's key
 * from Keys. putAdInfo builds the lists by filtering out installed packages, and removeAdInfo
 * drops one code and rewrites both lists. Installation checks are cached in a static map for the
 * life of the process. initAdId fetches the advertising id once on a background thread and stores
 * it in LibPreferences.
 */
package com.beldabex.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.beldabex.library.data.BaseData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class LibUtils {

    /**
     * The type constants index into Keys, so TYPE_ALERT to TYPE_APPS must stay 0 to 3, in the same
     * order as the array.
     */
    public static int TYPE_ALERT = 0;
    public static int TYPE_STARTCPM = 1;
    public static int TYPE_MIDDLECPM = 2;
    public static int TYPE_APPS = 3;

    public static String[] Keys = {
            "alert",
            "cpm",
            "liveCPM",
            "apps"
    };

    /**
     * Per-process cache of install results; an app installed or removed after its first check
     * keeps its old answer until the process restarts. The map is not synchronized.
     */
    static HashMap<String, Boolean> appInfo = new HashMap<>();

    /**
     * Keeps only uninstalled entries, in input order: codes [a,b,c] with b installed store
     * ["a","c"]. When none remain, the literal string "null" is stored in both slots instead of an
     * empty array.
     */
    public static void putAdInfo(int type, Activity activity, ArrayList<BaseData> installCodes) {

        JSONArray code = new JSONArray();
        JSONArray packageName = new JSONArray();

        for( BaseData baseData : installCodes ) {

            if( isInstalledApplication(activity, baseData.packageName) == false ) {

                code.put( baseData.code );
                packageName.put( baseData.packageName );
            }
        }

        if( code.length() > 0 ) {
            LibPreferences.setAdInfo( activity.getApplicationContext(), Keys[type], code.toString(), packageName.toString() );
        } else {
            LibPreferences.setAdInfo( activity.getApplicationContext(), Keys[type], "null", "null" );
        }
    }

    public static void removeAdInfo(Context context, int type, String pcode) {

        String[] customParams = LibPreferences.getAdInfo( context, Keys[type] );

        try {
            // Parsing the literal "null" or an unset "" throws JSONException, which is caught
            // below, so the method then does nothing.
            JSONArray code = new JSONArray(customParams[0]);
            JSONArray packageName = new JSONArray(customParams[1]);

            if( code.length() == 0 ) {
                return;
            }

            JSONArray newCode = new JSONArray();
            JSONArray newPackageName = new JSONArray();

            for (int i=0; i<code.length(); i++) {

                // Drops every entry whose code equals pcode, duplicates included; package names
                // are read at the same index, so both arrays must have the same length.
                if( pcode.equals( code.getString(i) ) == false ) {

                    newCode.put( code.getString(i) );
                    newPackageName.put( packageName.getString(i) );
                }
            }

            if( newCode.length() > 0 ) {
                LibPreferences.setAdInfo( context, Keys[type], newCode.toString(), newPackageName.toString() );
            } else {
                LibPreferences.setAdInfo( context, Keys[type], "null", "null" );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isInstalledApplication(Activity activity, String packageName) {

        Boolean hasExist = appInfo.get(packageName);
        if( hasExist != null ) {
            return hasExist;
        }

        PackageManager pm = activity.getPackageManager();
        try {
            // Only the presence of the package matters: the returned info is discarded, and a
            // missing package shows up as NameNotFoundException.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch( PackageManager.NameNotFoundException e ){
            appInfo.put(packageName, false);
            return false;
        }

        appInfo.put(packageName, true);
        return true;
    }

    public static void initAdId(final Context context) {

        String adid = LibPreferences.getAdid(context);

        // Fetches only when no id is stored. If the fetch fails, nothing is stored, so the next
        // call tries again.
        if( "".equals(adid) ) {

            // getAdvertisingIdInfo blocks, so it runs on a new thread; callers get no notice when
            // it finishes.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String adId = adInfo.getId();
                        LibPreferences.setAdid(context, adId);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }

}
