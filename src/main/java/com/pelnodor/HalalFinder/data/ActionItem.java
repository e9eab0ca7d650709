package com.pelnodor.HalalFinder.data;

/**
 * An entry of the navigation drawer: its name and its icon (a string resource holding an icon font
 * character). The group and child positions given to the constructor say where the entry stands;
 * the drawer finds entries by their list position, so they are not kept.
 */
public class ActionItem {
    private final String name;
    private final int icon;

    public ActionItem(String name, int icon, int groupPosition, int childPosition) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
