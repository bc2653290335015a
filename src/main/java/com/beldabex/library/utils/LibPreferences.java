/*
 * Reads and writes the library's settings in one private SharedPreferences file; each accessor
 * opens the file by name and reads or writes one or more keys. Setters commit synchronously, so a
 * value is on disk when the setter returns and the getters can read it back at once. Grouped
 * setters write several keys in a single commit. When a key has never been written, its getter
 * returns a fixed default, which callers cannot tell apart from a stored value equal to that
 * default.
 */
package com.beldabex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LibPreferences {

    /**
     * Name of the preferences file. Every accessor below uses it, so values stored under an
     * earlier name become unreachable if it changes.
     */
    private static String PREFERNECES_NAME = "ADLIBRARY";
    private static String OFFERWALL_AD = "offerwall_ad";    	//offerwall ad
    private static String BANNER_AD = "banner_ad";    		    //front banner ad
    private static String BANNER_MODE = "banner_mode";    		//front banner mode
    private static String CPM_TIMER = "CPMTimer";    			//banner cpm timer
    private static String LIVE_CPM_TIMER = "liveCPMTimer";    	//live cpm timer
    private static String DOMAIN = "domain";    		     	//domainName
    private static String OPERATOR = "operator";    			//operator
    private static String INSTALLED_PKG_CODE = "installedPkgCode";    //설치된 어플 코드

    /**
     * These three keys are written together by setInstallReadyCode and read back as one array by
     * getInstallReadyCode.
     */
    private static String INSTALLE_READY_CODE = "installReadyCode";    //설치된 code (set code)
    private static String INSTALLE_READY_PACKAGE = "installReadyPackage";    //설치된 code (set packageName)
    private static String INSTALLE_READY_STTYPE = "installReadyCodeStType";    //설치된 code (set sttype)

    /**
     * Separate from DOMAIN: setDomain writes this key and setBaseInfo writes DOMAIN, so getDomain
     * and getBaseInfo can return different domains.
     */
    private static String RUN_DOMAIN = "run_domain";    			//run domainId
    private static String ADID = "adid";
    private static String APPCODE = "appcode";

    private static String OFFERWALL_VERSION = "offerwall_version";

    /********************************************************************
     * 	OfferWall Ad
     ********************************************************************/

    //set offerwall ad
    public static void setOfferWallAd(Context context, String value) {

        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(OFFERWALL_AD, value);

        // commit() writes to disk on the calling thread, so a setter called from the main thread
        // blocks it for the write; the boolean result is ignored.
        editor.commit();
    }

    //get offerwall ad
    public static String getOfferWallAd(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Returns a fixed provider name when nothing has been stored.
        return pref.getString( OFFERWALL_AD, "TNK");
    }

    //set offerwall version
    public static void setOfferWallVersion(Context context, String value) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(OFFERWALL_VERSION, value);

        editor.commit();
    }

    //get offerwall version
    public static String getOfferWallVersion(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // This default version string is returned until a version has been stored.
        return pref.getString( OFFERWALL_VERSION, "1.0.0");
    }

    /********************************************************************
     * 	Front Banner Ad
     ********************************************************************/

    //set front banner ad
    public static void setFrontBannerAd(Context context, String value) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(BANNER_AD, value);

        editor.commit();
    }

    //get front banner ad
    public static String getFrontBannerAd(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Returns a fixed provider name when no banner provider has been stored.
        return pref.getString( BANNER_AD, "Cauly");
    }

    //set front banner mode
    public static void setBannerMode(Context context, String value) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(BANNER_MODE, value);

        editor.commit();
    }

    //get front banner mode
    public static String getBannerMode(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Returns "None" when no banner mode has been stored.
        return pref.getString( BANNER_MODE, "None");
    }


    //set cpm timer
    public static void setCPMTimer(Context context, long value) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // Stored as a long, so reading this key with getString or getInt would throw
        // ClassCastException; the key must keep this type.
        editor.putLong(CPM_TIMER, value);

        editor.commit();
    }

    //get cpm timer
    public static long getCPMTimer(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Returns 2000 when unset; this class does not fix the unit.
        return pref.getLong( CPM_TIMER, 2000);
    }

    //set live cpm timer
    public static void setLiveCPMTimer(Context context, long value) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // Also stored as a long, under its own key, independent of CPM_TIMER.
        editor.putLong(LIVE_CPM_TIMER, value);

        editor.commit();
    }

    //get live cpm timer
    public static long getLiveCPMTimer(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        return pref.getLong( LIVE_CPM_TIMER, 2000);
    }


    /********************************************************************
     * 	Base Info
     ********************************************************************/

    //set domain, operator
    public static void setBaseInfo(Context context, String domainName, String operatorName) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // The domain and the operator are written in one commit, so a reader never sees one
        // updated without the other.
        editor.putString(DOMAIN, domainName);

        editor.putString(OPERATOR, operatorName);

        editor.commit();
    }

    //get domain, operator
    public static String[] getBaseInfo(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Index 0 holds the domain and index 1 the operator; each is "" when unset.
        String[] domain = new String[2];

        domain[0] = pref.getString( DOMAIN, "");
        domain[1] = pref.getString( OPERATOR, "");

        return domain;
    }

    //set packageName code
    public static void setInstalledPkgCode(Context context, String packageNameCode) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // One value only, so each call replaces the previous code.
        editor.putString(INSTALLED_PKG_CODE, packageNameCode);

        editor.commit();
    }

    //get packageName code
    public static String getInstalledPkgCode(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        return pref.getString( INSTALLED_PKG_CODE, "");
    }

    // set installReadyCode
    public static void setInstallReadyCode(Context context, String code, String packageName, String stType) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // The code, the package name and stType are stored in one commit.
        editor.putString(INSTALLE_READY_CODE, code);
        editor.putString(INSTALLE_READY_PACKAGE, packageName);
        editor.putString(INSTALLE_READY_STTYPE, stType);

        editor.commit();
    }

    // get installReadyCode
    public static String[] getInstallReadyCode(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        String[] ret = new String[3];
        // The order matches the setter, [code, package, stType], and each is "" when unset.
        ret[0] = pref.getString( INSTALLE_READY_CODE, "");
        ret[1] = pref.getString( INSTALLE_READY_PACKAGE, "");
        ret[2] = pref.getString( INSTALLE_READY_STTYPE, "");

        return ret;
    }

    //set domain
    public static void setDomain(Context context, String domain) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(RUN_DOMAIN, domain);

        editor.commit();
    }

    //get domain
    public static String getDomain(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        // Unlike getBaseInfo, this falls back to a fixed non-empty id rather than "".
        return pref.getString( RUN_DOMAIN, "A00002");
    }


    public static void setAdid(Context context, String adId) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // Written by LibUtils.initAdId; while this is empty, initAdId fetches the id again on its
        // next call.
        editor.putString(ADID, adId);

        editor.commit();
    }

    public static String getAdid(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );
        return pref.getString( ADID, "");
    }

    /**
     * Builds two keys from the caller's prefix: key "cpm" writes cpm_code and cpm_package, and
     * both are committed together.
     */
    public static void setAdInfo(Context context, String key, String code, String packageName) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        editor.putString( key + "_code", code);
        editor.putString( key + "_package", packageName);

        editor.commit();
    }

    public static String[] getAdInfo(Context context, String key) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        // Element 0 is the stored code text and element 1 the package text; LibUtils stores JSON
        // arrays or the literal "null" here, and unset keys read as "".
        String[] returnData = {
                pref.getString( key + "_code", ""),
                pref.getString( key + "_package", "")
        };

        return returnData;
    }

    public static void setAppCode(Context context, String code) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        SharedPreferences.Editor editor = pref.edit();
        // Plain single-key write; getAppCode returns "" until this has been called.
        editor.putString( APPCODE, code);

        editor.commit();
    }

    public static String getAppCode(Context context) {

        SharedPreferences pref = context.getSharedPreferences( PREFERNECES_NAME, Context.MODE_PRIVATE );

        return pref.getString( APPCODE, "");
    }


}
