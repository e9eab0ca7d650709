/*
 * Fills ListView rows with Product names, brands and categories through ArrayAdapter. A row view
 * is inflated only when no recycled view is passed in. Its looked-up views and fonts are kept in a
 * ViewHolder stored as the view's tag, so later calls only reset the text.
 */
package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.Product;

import java.util.ArrayList;

/**
 * - It handles the populating of Product data into the List View.
 */
public class GeneralAdvanceListAdapter extends ArrayAdapter<Product> {

    /**
     * Layout resource passed to the constructor; it must contain every id the ViewHolder looks up.
     */
    private int itemLayout;

    public GeneralAdvanceListAdapter(Context context, int listItemResourceId, ArrayList<Product> objects) {
        super(context, listItemResourceId, objects);
        this.itemLayout = listItemResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product item = getItem(position);
        View itemView = convertView;

        if (itemView == null) {
            // Inflated without a parent.
            itemView = View.inflate(getContext(), this.itemLayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            viewHolder.categoryTextView = (TextView) itemView.findViewById(R.id.categoryTextView);
            viewHolder.brandTextView = (TextView) itemView.findViewById(R.id.brandTextView);
            viewHolder.selectBtn = (ImageView) itemView.findViewById(R.id.selectImageView);
            viewHolder.rowContainer = (LinearLayout) itemView.findViewById(R.id.rowContainer);
            viewHolder.brandLabel = (TextView) itemView.findViewById(R.id.brand);
            viewHolder.categoryLabel = (TextView) itemView.findViewById(R.id.category);

            viewHolder.nameTextView.setTypeface(AppData.OpenSansB_typeface(getContext()));
            viewHolder.categoryTextView.setTypeface(AppData.OpenSansR_typeface(getContext()));
            viewHolder.brandTextView.setTypeface(AppData.OpenSansR_typeface(getContext()));
            viewHolder.brandLabel.setTypeface(AppData.OpenSansR_typeface(getContext()));
            viewHolder.categoryLabel.setTypeface(AppData.OpenSansR_typeface(getContext()));

            itemView.setTag(viewHolder);
        }

        // Every row view carries a ViewHolder tag, set when it was inflated above.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        // Rows whose layout has no rowContainer keep whatever text they had before.
        if (item != null && holder.rowContainer != null) {

            holder.nameTextView.setText(item.getName());
            holder.brandTextView.setText(item.getBrand());
            holder.categoryTextView.setText(item.getCategory());
            holder.selectBtn.setVisibility(View.VISIBLE);

        }
        // An empty brand replaces the value set above with "Not Available".
        if(item.getBrand().isEmpty()){
            holder.brandTextView.setText("Not Available");
        }
        return itemView;
    }

    /**
     * Holds the looked-up child views of one row.
     */
    class ViewHolder {
        protected TextView nameTextView;
        protected TextView categoryTextView;
        protected TextView brandTextView;
        protected ImageView selectBtn;
        protected LinearLayout rowContainer;
        protected TextView brandLabel;
        protected TextView categoryLabel;
    }
}
