/*
 * Holds build-wide constants and two helpers that read the pro flag from a string resource.
 * Storage folder names, edition and package codes, logging switches and default cube position
 * values live here as static fields. isPro feeds getSHARED_PREFS_NAME, so the edition resource
 * decides which preferences file is used.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;

public class Constants {
    public static final int APPWIDGET_HOST_ID = 0x0800;

    public final static String SmartCubeSDCardFolderName = "smartcube";
    public final static String SmartCubeSavedCubesSDCardFolderName = "cubes";
    public final static String SmartCubeSavedCubesSDCardThumbFolderName = "thumb";
    public final static String SmartCubeSavedCubesSDCardThumbPreviewFolderName = "preview";



    public static final String INTENTFILTER_SETTINGS_CONTROL = "com.ixvadex.SmartCubePro.SETTINGS_CONTROL";



    public static final int VERSION_BUILD = 4;

    public static final int VERSION_PLAY_MARKET = 0;
    /**
     * Edition codes run consecutively from 0, each one more than the last, so VERSION_NOOK_PRO
     * ends at 7.
     */
    public static final int VERSION_AMAZON = VERSION_PLAY_MARKET + 1;
    public static final int VERSION_AMAZON_KINDLE = VERSION_AMAZON + 1;
    public static final int VERSION_NOOK = VERSION_AMAZON_KINDLE + 1;
    public static final int VERSION_PLAY_MARKET_PRO = VERSION_NOOK + 1;
    public static final int VERSION_AMAZON_PRO = VERSION_PLAY_MARKET_PRO + 1;
    public static final int VERSION_AMAZON_KINDLE_PRO = VERSION_AMAZON_PRO + 1;
    public static final int VERSION_NOOK_PRO = VERSION_AMAZON_KINDLE_PRO + 1;

    public static final int PACKAGE_FREE = 0;
    public static final int PACKAGE_PRO = PACKAGE_FREE + 1;
    public static final int PACKAGE_LITE = PACKAGE_PRO + 1;

    /**
     * Package codes are 0, 1 and 2; this build picks 0.
     */
    public static final int PACKAGE_BUILD = PACKAGE_FREE;

    public static boolean isPro(Context mContext) {
        // The match is exact and case-sensitive, so a resource value of "True" or " true" counts
        // as not pro.
        return mContext.getString(R.string.is_pro_version).equals("true") ? true : false;
    }

    public static String getSHARED_PREFS_NAME(Context mContext) {
        return isPro(mContext) ? "smartcubesettings" : "cube1settings";
    }

    public static final boolean isLogEnabled = false;

    public static String LOG_TAG = "SmartCube";

    public static final boolean isFpsMode = false;
    public static final int key_preference_cube_positionx = 50;
    public static final int key_preference_cube_positiony = 50;
}
