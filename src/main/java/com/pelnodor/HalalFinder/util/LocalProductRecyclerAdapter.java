/*
 * Binds LocalProductObject entries into local_item_layout rows that show name, type, status and
 * store. The Context given at construction must implement AdvanceListAdapterInteractionListener.
 * On every bind the adapter asks it whether all is selected, and shows the store row only when it
 * is.
 */
package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.LocalProductObject;

import java.util.ArrayList;

public class LocalProductRecyclerAdapter extends RecyclerView.Adapter<LocalProductRecyclerAdapter.ViewHolder> {

    ArrayList<LocalProductObject> productsData;
    private AdvanceListAdapterInteractionListener listener;


    /**
     * Answers whether the store row should be shown; implemented by the context passed to the
     * constructor.
     */
    public interface AdvanceListAdapterInteractionListener {

        boolean ifAllSelected();
    }

    public LocalProductRecyclerAdapter(ArrayList<LocalProductObject> data, Context context) {

        try {
            // A context that doesn't implement the interface fails here with a ClassCastException
            // naming it, rather than later during binding.
            listener = (AdvanceListAdapterInteractionListener) context;
        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString()
                    + " must implement AdvanceListAdapterInteractionListener");
        }

        // Held by reference, not copied.
        this.productsData = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameTextView;
        protected TextView typeTextView;
        protected TextView statusTextView;
        protected LinearLayout rowContainer;
        protected LinearLayout store;
        protected TextView storeTextView;

        public ViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            statusTextView = (TextView) v.findViewById(R.id.statusTextView);
            // The type text goes into the view whose id is brandTextView.
            typeTextView = (TextView) v.findViewById(R.id.brandTextView);
            rowContainer = (LinearLayout) v.findViewById(R.id.rowContainer);
            store = (LinearLayout) v.findViewById(R.id.store_layout);
            storeTextView = (TextView) v.findViewById(R.id.storeTextView);

            nameTextView.setTypeface(AppData.OpenSansB_typeface(v.getContext()));
            typeTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            storeTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
            statusTextView.setTypeface(AppData.OpenSansR_typeface(v.getContext()));
        }
    }


    @Override
    public LocalProductRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocalProductRecyclerAdapter.ViewHolder holder, int position) {
        LocalProductObject item = productsData.get(position);

        holder.nameTextView.setText(item.getName());
        holder.typeTextView.setText(item.getType());
        holder.statusTextView.setText(item.getStatus());
        holder.storeTextView.setText(item.getStore());

        // Asked on every bind, so a changed answer shows only on rows that are bound again, for
        // example after notifyDataSetChanged.
        if(listener.ifAllSelected()){
            holder.store.setVisibility(View.VISIBLE);
        } else{
            // Both branches set the visibility, so a recycled row never keeps the store row of its
            // previous item.
            holder.store.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productsData.size();
    }
}
