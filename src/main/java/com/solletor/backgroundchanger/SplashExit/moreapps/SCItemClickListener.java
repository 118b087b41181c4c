package com.solletor.backgroundchanger.SplashExit.moreapps;

/**
 * Told which app of the more-apps grid was tapped.
 */
public interface SCItemClickListener {
    /**
     * link is the tapped app's MoreHolder.link, passed on unchanged.
     */
    void onSCItemClick(String link);
}
