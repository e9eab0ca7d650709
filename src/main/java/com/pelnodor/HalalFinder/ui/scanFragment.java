/*
 * Lets the user enter a UPC, fetches matching products from the server and tells the hosting
 * activity when they are ready. Typed text is copied into the shared AppData.scanData. The find
 * button runs scan(), which clears AppData.productList and shows a retained TaskFragment. That
 * dialog fragment queues a Volley request in its onCreate and parses the reply into
 * AppData.productList. It then reports RESULT_OK to its target fragment, whose onActivityResult
 * passes it on to the activity's Callbacks. The camera button and taps on the root view instead
 * report string events to the activity through OnInteractionListener.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.data.Product;
import com.pelnodor.HalalFinder.util.JSONHelper;
import com.pelnodor.HalalFinder.util.Settings;
import com.pelnodor.HalalFinder.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * - Fragment class for scanFragment.
 * - It contains the interface for Processing tasks.
 */

public class scanFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code set on the task fragment's target and checked in onActivityResult; only results
     * that carry it are acted on.
     */
    static final int TASK_FRAGMENT = 0;
    /**
     * Tag under which the task fragment is shown, so onCreate can find a retained instance by it.
     */
    static final String TASK_FRAGMENT_TAG = "task";

    /**
     * Static so that the static TaskFragment, which holds no reference to this fragment, can
     * format its URL and reach the request queue; it is set again on each onCreate.
     */
    static Context contexter = null;
    EditText scanContent;
    private FragmentManager mFM;

    private OnInteractionListener listener;
    /**
     * Starts as the no-op sDummyCallbacks and returns to it in onDetach, so it is never null.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the text watcher is attached, so restoring non-empty text here also enables
        // the find button, which onCreateView leaves disabled.
        scanContent.setText(AppData.scanData);
    }

    //--------------------------------------------------------------------
    // Lifecycle

    public interface OnInteractionListener {

        /**
         * Receives one of "viewClick", "ScanBtnPressed" or "SearchBtnPressed", sent by viewChange,
         * updateDetail and searchList.
         */
        void onScanSelected(String item);

    }

    public interface Callbacks {
        void onTaskFinished(); // Scan Fragment Callback
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexter = getActivity();
        // Reattach to a retained task fragment, if one exists.
        mFM = getFragmentManager();
        TaskFragment taskFragment = (TaskFragment) mFM.findFragmentByTag(
                TASK_FRAGMENT_TAG);

        if (taskFragment != null) {
            // After a configuration change the retained task fragment still targets the destroyed
            // instance; pointing it at this one makes its result arrive here.
            taskFragment.setTargetFragment(scanFragment.this, TASK_FRAGMENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan, container, false);

        scanContent = (EditText) view.findViewById(R.id.scan_result);
        TextView scanNote = (TextView) view.findViewById(R.id.scannote);
        scanNote.setTypeface(AppData.OpenSansR_typeface(getActivity()));

        // This runs before the watcher is added, so restoring the text here does not change the
        // find button.
        setResults(AppData.scanData);

        FrameLayout scan_button = (FrameLayout) view.findViewById(R.id.combine_scan_btn);
        final Button scanButton1 = (Button) view.findViewById(R.id.scan_button1);

        // FontAwesome Font
        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), Settings.FONT_FontAwesome );
        scanButton1.setText(getString(R.string.icon_camera));
        scanButton1.setTypeface(font);
        scanButton1.setTextColor(Color.parseColor("#fb5d02"));

        // The camera frame does not scan here; it only logs the event and asks the activity to act
        // on "ScanBtnPressed".
        scan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.trackEvents(getActivity(),"UI-Event","scan",null,null);

                updateDetail();
            }
        });

        final Button findBtn = (Button) view.findViewById(R.id.find_button);
        if(findBtn.isEnabled())
        {
            // The button starts disabled whatever the field holds; the watcher below enables it on
            // the first edit.
            findBtn.setEnabled(false);
        }
        findBtn.setOnClickListener(this);


        if (AppData.scanData == "") {
            scanContent.setText("");
        }


        scanContent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable mEdit) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Any edit, including a setText from code, enables the button; onTextChanged
                // disables it again when the new text is empty.
                findBtn.setEnabled(true);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


               // Every change is written to AppData.scanData, which the task fragment reads to
               // build its request URL.
               AppData.scanData = s.toString();

                if(AppData.scanData.equalsIgnoreCase("") || AppData.scanData == null) {
                    if (findBtn.isEnabled()) {
                        findBtn.setEnabled(false);
                    }
                }
                }
        });


        return view;
    }

    public  void scan() {
        if(Utils.isConnectedToInternet(getContext())) {
            // Shows the toast only when both the shared value and the field are empty; otherwise
            // the request uses AppData.scanData.
            if(AppData.scanData.equals("") && scanContent.getText().toString().equals(""))
            {
                Toast.makeText(getActivity(),"UPC field is empty", Toast.LENGTH_LONG).show();
            }
            else {
                if (AppData.productList.size() > 0) {
                    // The parse step appends with addAll, so the list is emptied first to keep a
                    // previous search's products out of this one.
                    AppData.productList.clear();
                }
                TaskFragment taskFragment = new TaskFragment();
                taskFragment.setTargetFragment(scanFragment.this, TASK_FRAGMENT);
                // Showing it under TASK_FRAGMENT_TAG lets a recreated scanFragment find this
                // instance again in onCreate.
                taskFragment.show(mFM, TASK_FRAGMENT_TAG);
            }
        } else {
            Toast.makeText(getActivity() , "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {

        Utils.trackEvents(getActivity(),"UI-Event","find UPC",null,null);

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the progress dialog appears.
        imm.hideSoftInputFromWindow(scanContent.getWindowToken(), 0);
        scan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The task fragment also sends RESULT_CANCELED from onDismiss; that is ignored here, and
        // only RESULT_OK reaches the activity.
        if ((requestCode == TASK_FRAGMENT) && (resultCode == Activity.RESULT_OK)) {
            mCallbacks.onTaskFinished();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement both interfaces; if either is missing, attachment
        // fails with an exception.
        if (!(activity instanceof OnInteractionListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnItemSelectedListener");
        }
        listener = (OnInteractionListener) activity;

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View v = getView();
        // Taps on empty space in the fragment's root view are reported as "viewClick".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewChange();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Results that arrive after detach go to the no-op callbacks instead of the old activity.
        mCallbacks = sDummyCallbacks;
    }

    //--------------------------------------------------------------------
    // Public API


    public void viewChange(){
        if (listener != null) {
            listener.onScanSelected("viewClick");
        }
    }

    public void setResults(String newString) {

        scanContent.setText(newString);
    }

    public void searchList() {

        if (listener != null) {
            listener.onScanSelected("SearchBtnPressed");
        }

    }

    public void updateDetail() {
        if (listener != null) {
            listener.onScanSelected("ScanBtnPressed");
        }

    }

    /**
     * No-op Callbacks used while no activity is attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onTaskFinished() {
        }

    };

    /**
     * Retained, non-cancelable progress dialog that owns a single barcode request and stays alive
     * for the whole request, so configuration changes do not restart it.
     */
    public static class TaskFragment extends DialogFragment {
        ProgressDialog mProgressDialog = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes.
            setRetainInstance(true);

            // Locale.US keeps the formatting independent of the device locale; AppData.scanData
            // fills the template's single %s.
            String url = String.format(Locale.US, Settings.URL_BARCODE_JSON, AppData.scanData);
            SnrStringRequest stringRequest = new SnrStringRequest(
                    Utils.formatURL(url, contexter),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // If the reply lands while the retained fragment is detached, as
                            // during rotation, the UI steps are skipped.
                            if (getActivity() != null) {
                                taskFinished();
                                mProgressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getActivity() != null) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), "No Data Matches Your Query", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ParseListener<String>() {
                @Override
                public void onParse(String response) throws VolleyError {

                    // A reply that can't be parsed ends in onErrorResponse.
                    try {
                        ArrayList<Product> data = JSONHelper.buildProductList(Product.class, response);
                        // Adds the parsed products to the shared list that scan() emptied.
                        AppData.productList.addAll(data);

                    } catch (Exception e) {
                        throw new ParseError(e);
                    }
                }
            });

            // The request is queued once, in onCreate; because the fragment is retained, it is not
            // recreated and does not send the request again after rotation.
            AppData.getRequestQueue(contexter).add(stringRequest);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Returns no content view, so only the dialog from onCreateDialog is shown.
            return null;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Searching...");
            // Not cancelable, so the user can't close it while the request is outstanding.
            mProgressDialog.setCancelable(false);
            return mProgressDialog;
        }

        @Override
        public void onDestroyView() {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is torn down during a configuration change.
            if (getDialog() != null && getRetainInstance())
                getDialog().setDismissMessage(null);
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            super.onDismiss(dialog);
            // Reports RESULT_CANCELED to the target on every dismissal, including the one in
            // taskFinished.
            Fragment target = getTargetFragment();
            if (target != null)
                target.onActivityResult(TASK_FRAGMENT,
                        Activity.RESULT_CANCELED, null);
        }

        @Override
        public void onResume() {
            super.onResume();

        }

        public void taskFinished() {
            // Dismissing after the state has been saved would throw, so the dialog is dismissed
            // only while resumed; RESULT_OK is sent either way.
            if (isResumed())

                dismiss();
            Fragment target = getTargetFragment();
            if (target != null)
                target.onActivityResult(TASK_FRAGMENT,
                        Activity.RESULT_OK, null);
        }

    }

}
