/*
 * Shows AppData.productList below a header row and reports taps to the hosting activity, which
 * must implement OnFragmentInteractionListener. A tap on position 0, the header, sends id 0 with
 * "notExist". Any other row sends its list position with "select", so product i arrives as i + 1.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.GeneralAdvanceListAdapter;

/**
 * - Lists the products that one look-up found (AppData.productList) under a header row that
 *   reports "not in this list". The header is position 0, so product i is at position i + 1.
 */
public class ProductListFragment extends ListFragment {

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int id, String mode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails at once if the activity lacks the interface, and the message names
            // that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView header = new TextView(getActivity());
        header.setText("My product is not in this list");
        header.setTypeface(AppData.OpenSansB_typeface(getActivity()));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        // The header is added before setListAdapter, the order that older ListView versions
        // require for header views.
        getListView().addHeaderView(header);
        setListAdapter(new GeneralAdvanceListAdapter(getActivity(), R.layout.product_item_layout, AppData.productList));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Once onDetach has cleared the listener, taps are ignored.
        if (mListener == null)
            return;
        if (position == 0)
            mListener.onFragmentInteraction(0, "notExist");
        else
            mListener.onFragmentInteraction(position, "select");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
