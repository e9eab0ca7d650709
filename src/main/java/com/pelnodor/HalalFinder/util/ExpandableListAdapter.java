/*
 * Feeds the navigation drawer's expandable list. Groups come from the header list, and each
 * group's children come from the map entry keyed by that header item. row builds every row fresh
 * from an icon-font glyph and the name, with children indented more than groups. Ids are plain
 * positions and are declared unstable.
 */
package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.data.ActionItem;

import java.util.HashMap;
import java.util.List;

/**
 * - Fills the navigation drawer: each group and child shows its icon and its name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<ActionItem> listDataHeader;
    /**
     * The keys are the ActionItem objects themselves. ActionItem has no equals or hashCode, so
     * lookups succeed only with the same instances that listDataHeader holds.
     */
    private final HashMap<ActionItem, List<ActionItem>> listDataChild;

    public ExpandableListAdapter(Context context, List<ActionItem> listDataHeader,
                                 HashMap<ActionItem, List<ActionItem>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the map throws NullPointerException here, so a group without
        // children needs an empty list.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public ActionItem getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public ActionItem getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new row.
        return row(getGroup(groupPosition), 48);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(getChild(groupPosition, childPosition), 72);
    }

    private View row(ActionItem item, int indentDp) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The left padding is the indent minus the 32 dp icon width, so the name starts indentDp
        // in: 16 dp of padding for groups (48) and 40 dp for children (72), which at density 2 is
        // 32 and 80 px.
        row.setPadding((int) ((indentDp - 32) * density), (int) (12 * density), 0, (int) (12 * density));

        TextView icon = new TextView(context);
        // The item's icon is a string resource id, and its text is the glyph drawn in the
        // FontAwesome typeface.
        icon.setText(context.getString(item.getIcon()));
        icon.setTypeface(AppData.FontAwesome_typeface(context));
        icon.setTextColor(Color.parseColor("#fb5d02"));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        icon.setMinWidth((int) (32 * density));
        row.addView(icon);

        TextView name = new TextView(context);
        name.setText(item.getName());
        name.setTypeface(AppData.OpenSansR_typeface(context));
        name.setTextColor(Color.DKGRAY);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(name);
        return row;
    }
}
