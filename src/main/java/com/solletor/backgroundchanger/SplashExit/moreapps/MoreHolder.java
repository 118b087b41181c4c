package com.solletor.backgroundchanger.SplashExit.moreapps;

/**
 * One app of the more-apps list: its name, its store link and its icon's address.
 */
public class MoreHolder {
    public String name;
    public String link;
    public String icon;

    /**
     * Stores the values as given; none is checked for null.
     */
    public MoreHolder(String name, String link, String icon) {
        this.name = name;
        this.link = link;
        this.icon = icon;
    }
}
