package com.pelnodor.HalalFinder.data;

/**
 * An entry of the navigation drawer: its name, its icon (a string resource holding an icon font
 * character) and its place, as group position and child position (-1 for a group itself).
 */
public class ActionItem {
    private final String name;
    private final int icon;
    private final int groupPosition;
    private final int childPosition;

    public ActionItem(String name, int icon, int groupPosition, int childPosition) {
        this.name = name;
        this.icon = icon;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
