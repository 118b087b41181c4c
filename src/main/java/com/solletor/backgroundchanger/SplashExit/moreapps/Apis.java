package com.solletor.backgroundchanger.SplashExit.moreapps;

import java.util.ArrayList;

/**
 * Addresses of the more-apps service and the list of apps that the exit screen fills from it.
 */
public class Apis {
    // The stand-in server of stubs/moreapps, served on this machine as the README shows.
    public static String Host = "http://127.0.0.1:8000/";
    public static final String GLOB_ID = "1";
    /**
     * The exit screen's rate button opens this address.
     */
    public static final String MORE_APPS = "https://play.google.com/store/apps/developer?id=Solletor";
    /**
     * Static, so its entries live as long as the process.
     */
    public static ArrayList<MoreHolder> apps_list = new ArrayList<>();
}
