/*
 * Binds a list of Product objects into product_item_layout rows of a RecyclerView and passes row
 * taps to a RecyclerViewClickListener. The list is held by reference, so changes the caller makes
 * show only after the adapter is notified. Each ViewHolder looks up its views and applies fonts
 * once, which leaves onBindViewHolder only the text to set.
 */
package com.pelnodor.HalalFinder.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.Product;

import java.util.ArrayList;

public class AdvanceRecyclerAdapter extends RecyclerView.Adapter<AdvanceRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItem, binding and the item count all read it
     * directly.
     */
    ArrayList<Product> productsData;
    private RecyclerViewClickListener itemListener;

    public AdvanceRecyclerAdapter(ArrayList<Product> data,RecyclerViewClickListener Listener) {
        this.productsData = data;
        // Must be non-null, since every row click calls it.
        itemListener = Listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameTextView;
        protected TextView categoryTextView;
        protected TextView statusTextView;
        protected TextView brandTextView;
        protected ImageView selectBtn;
        protected LinearLayout rowContainer;
        protected TextView brandLabel;
        protected TextView statusLabel;
        protected TextView categoryLabel;

        public ViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            categoryTextView = (TextView) v.findViewById(R.id.categoryTextView);
            brandTextView = (TextView) v.findViewById(R.id.brandTextView);
            statusTextView = (TextView) v.findViewById(R.id.statusTextView);
            selectBtn = (ImageView) v.findViewById(R.id.selectImageView);
            rowContainer = (LinearLayout) v.findViewById(R.id.rowContainer);
            brandLabel = (TextView) v.findViewById(R.id.brand);
            statusLabel = (TextView) v.findViewById(R.id.status);
            categoryLabel = (TextView) v.findViewById(R.id.category);

            nameTextView.setTypeface(AppData.OpenSansB_typeface(v.getContext()));
            brandLabel.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            statusLabel.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            categoryLabel.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            categoryTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            brandTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            statusTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));



            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position in the current layout, which
                    // getItem can turn back into a Product.
                    itemListener.recyclerViewListClicked(v, getLayoutPosition());
                }
            });
        }
    }

    public Product getItem(int position){
        // Throws IndexOutOfBoundsException for a position outside the list.
        return productsData.get(position);
    }

    @Override
    public AdvanceRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdvanceRecyclerAdapter.ViewHolder holder, int position) {
        Product item = productsData.get(position);

        holder.nameTextView.setText(item.getName());
        // An empty brand is shown as "Not Available"; getBrand must not return null here.
        if(item.getBrand().isEmpty()){
            holder.brandTextView.setText("Not Available");
        }
        else{
            holder.brandTextView.setText(item.getBrand());
        }
        holder.categoryTextView.setText(item.getCategory());
        holder.statusTextView.setText(item.getStatus());
        // Made visible on every bind, whatever the layout's default.
        holder.selectBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return productsData.size();
    }
}
