/*
 * Shows one product passed in through intent extras, colours a header by its status, and lets the
 * user post a comment about it. prepareLayout fills the views, and its comment button opens a
 * dialog whose submit handler queues a SnrStringRequest to the comment endpoint with the qp extra
 * and the typed text. A static progress dialog covers the request, and the reply text passes
 * through the shared AppData.serverString. The isClosed flag is set on stop and destroy and
 * cleared on resume, so callbacks do not show toasts on a screen that is not showing.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class Details extends ActionBarActivity {
	
	/**
	 * Copies of the intent extras read in onCreate; prepareLayout calls methods on status, details
	 * and brand, so the launching intent must supply all three.
	 */
	String name,details,status,brand;
	TextView Name,Brand,DetailsText,Status,Category;
	String category;
	LinearLayout statusHeader;
	String caller;
	FrameLayout commentBtn;
	EditText commentArea;
	Button submit_button;
    /**
     * Updated by the comment box's TextWatcher after each edit; it is the value posted as the
     * comment.
     */
    String comments;
    ImageButton cancel_button;
	/**
	 * Sent as the "qp" field of the comment request; Bundle.getInt gives 0 when the extra is
	 * absent.
	 */
	int qp;
	/**
	 * Static, so the one progress dialog outlives this activity instance; it is dismissed before a
	 * new one is shown, when a reply comes and when this screen is destroyed.
	 */
	private static ProgressDialog progressDialog = null;

    /**
     * True from onStop or onDestroy until the next onResume; the submit handler and the request
     * callbacks check it before showing a progress dialog or a toast.
     */
    private boolean isClosed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "Details");
		setContentView(R.layout.activity_detail);
		Bundle extras = getIntent().getExtras(); 
		name = extras.getString("name");
		brand = extras.getString("brand");
		details = extras.getString("details");
		status = extras.getString("status");
		category =extras.getString("category");
		qp=extras.getInt("qp");
		caller=extras.getString("caller");

        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_btn);
        // Both this navigation click and the home menu item go up through NavUtils, which needs a
        // parent activity declared for this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(Details.this);
            }
        });
        // Actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

		prepareLayout();
		
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, while onCreate logs
        // "Details" once per instance; a first launch logs both.
        Utils.trackScreens(this, "Product Details");
    }

    void prepareLayout() {
		Name= (TextView) findViewById(R.id.product_name);
		Brand = (TextView) findViewById(R.id.product_brand);
		DetailsText = (TextView) findViewById(R.id.product_details);
		Category = (TextView) findViewById(R.id.product_category);
		Status = (TextView) findViewById(R.id.product_status);
		statusHeader = (LinearLayout) findViewById(R.id.header1);
		commentBtn = (FrameLayout) findViewById(R.id.commentBtn);
	
		Name.setTypeface(AppData.OpenSansB_typeface(this));
		Brand.setTypeface(AppData.OpenSansR_typeface(this));
		DetailsText.setTypeface(AppData.OpenSansR_typeface(this));
		Category.setTypeface(AppData.OpenSansR_typeface(this));
		Status.setTypeface(AppData.OpenSansB_typeface(this));

		// Only a caller value other than "upc" hides the comment button; with no caller extra it
		// stays visible.
		if(caller != null){
			if(!caller.equals("upc")){
				commentBtn.setVisibility(View.GONE);
			}		
		}
		 Button commentIcon = (Button) commentBtn.findViewById(R.id.button2);		
		 commentIcon.setText(getString(R.string.icon_comment));
		 commentIcon.setTypeface(AppData.FontAwesome_typeface(this));
		 commentIcon.setTextColor(Color.parseColor("#fb5d02"));
		// Matching ignores case, so "HALAL" gives the same green header as "halal".
		if(status.equalsIgnoreCase("halal")){
			statusHeader.setBackgroundColor(Color.rgb(65, 116, 28));
			Status.setText("Halal");
		}
		else if(status.equalsIgnoreCase("haram")){
			statusHeader.setBackgroundColor(Color.rgb(211, 0, 0));
			Status.setText("Haram");
		}
		else if(status.equalsIgnoreCase("unknown")&& details.isEmpty()){
			statusHeader.setBackgroundColor(Color.rgb(91, 91, 91));
			Status.setText("Unknown");
		}
		else{
			statusHeader.setBackgroundColor(Color.rgb(117, 23, 52));
			Status.setText("Refer To Description");
		}
		
		Name.setText(name);
		// An empty brand shows "Not Available" instead of a blank line.
		if(brand.isEmpty()){
			Brand.setText("Not Available");
		}else{
			Brand.setText(brand);
		}
		DetailsText.setText(details);
		Category.setText(category);
		
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

                Utils.trackScreens(Details.this, "Comment");
				// get visible display frame
				Rect displayRectangle = new Rect();
				Window window = Details.this.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				LayoutInflater li = LayoutInflater.from(Details.this);
				View promptsView = li.inflate(R.layout.comment_dialogbox, null);
                // The minimum size is 90% of the visible frame, so a 1080x1920 frame gives dialog
                // content of at least 972x1728 pixels; the text box below gets 55%, which is
                // 594x1056.
                promptsView.setMinimumWidth((int)(displayRectangle.width() * .9f));
                promptsView.setMinimumHeight((int)(displayRectangle.height() * .9f));
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Details.this);
				alertDialogBuilder.setView(promptsView);
				commentArea = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
				
				//set height and width for commentArea
				int width =  displayRectangle.width();
				int height =  displayRectangle.height();
				commentArea.setWidth((int) (width * 0.55f));
				commentArea.setHeight((int) (height * 0.55f));

                // Only afterTextChanged does work: it keeps comments in step with the box on every
                // edit.
                commentArea.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable mEdit) {
                        comments = mEdit.toString();

                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                    public void onTextChanged(CharSequence s, int start, int before, int count){}
                });

				final AlertDialog alertDialog = alertDialogBuilder.create();
				
				submit_button = (Button) promptsView.findViewById(R.id.submit_button);
				submit_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Text shorter than four characters is rejected with an error on the box,
						// and the dialog stays open for another try.
						boolean cancel = false;
						String comment = commentArea.getText().toString();
						if(comment == "" || comment.length() < 4)
						{
							commentArea.setError("Enter a Comment");
							commentArea.requestFocus();
							cancel = true;
						}
						
						if (!cancel) {
                            try {
                                // While the screen is stopped no progress dialog is shown, but the
                                // request is still sent.
                                if (!isClosed) {
                                    Utils.trackEvents(Details.this, "UI-Event", "Comment", null, null);
                                    dismissProgressDialog();
                                    progressDialog =
                                            ProgressDialog.show(Details.this, "", "Sending...", true);
                                }

                                if (!AppData.serverString.isEmpty() || AppData.serverString != null) {
                                    AppData.serverString = "";
                                }

                                // Two form fields are posted: qp and the latest text from the
                                // TextWatcher.
                                Map<String, String> data = new HashMap<String, String>();
                                data.put("qp", String.valueOf(qp));
                                data.put("comment", comments);

                                SnrStringRequest stringRequest = new SnrStringRequest("http://api.example/android/query/comment/", data,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Runs even when the screen is stopped, and only the
                                                // toast waits on isClosed. serverString is cleared
                                                // in both cases so its text is not shown a second
                                                // time.
                                                dismissProgressDialog();
                                                if (!isClosed) {
                                                    // onParse copies the reply into
                                                    // AppData.serverString; an empty reply shows no
                                                    // toast.
                                                    if (AppData.serverString != null && !AppData.serverString.isEmpty())
                                                        Toast.makeText(Details.this, AppData.serverString, Toast.LENGTH_SHORT).show();
                                                }
                                                AppData.serverString = "";
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Every network or server failure gives the same
                                        // server_error toast, and only while the screen is not
                                        // stopped.
                                        dismissProgressDialog();
                                        if (!isClosed)
                                            Toast.makeText(Details.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }, new Response.ParseListener<String>() {
                                    @Override
                                    public void onParse(String response) throws VolleyError {
                                        AppData.serverString = response;
                                    }
                                });
                                // The add call returns at once; the listeners run later, after
                                // this handler has returned and the comment dialog has been
                                // cancelled.
                                AppData.getRequestQueue(Details.this).add(stringRequest);
                            } catch (Exception e) {
                                // A failure while building or queueing the request is only logged;
                                // the comment dialog is still cancelled after the try block.
                                e.printStackTrace();
                            }
                            // Dismiss Alert Dialog
							alertDialog.cancel();
						}
					}
				});
				
				cancel_button = (ImageButton) promptsView.findViewById(R.id.cancel_button);
				cancel_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.cancel();
					}
					
				});

				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alertDialog.show();
				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is shown
		return true;
	}

    private void dismissProgressDialog(){
        // Dismissal is posted to the UI thread so it can be called from network callbacks. It
        // runs while the screen is stopped too, so a reply that comes then still ends "Sending...".
        if(progressDialog != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStop(){
        // Set before the super call so that callbacks arriving from now on skip UI work, until the
        // screen resumes.
        isClosed = true;
        super.onStop();
        // AppData.scanData is reset here too, so each stop of this screen clears any scan result
        // held in AppData.
        AppData.serverString = "";
        AppData.scanData = "";
    }
    @Override
    protected void onDestroy(){
        // Dismissal comes first so the static dialog is not left on a destroyed window; it goes
        // through runOnUiThread and does not check isClosed.
        dismissProgressDialog();
        isClosed = true;
        super.onDestroy();
        AppData.serverString = "";
        AppData.scanData = "";
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Cleared after super.onResume, so callbacks that arrive from now on may show toasts and
        // progress dialogs again.
        isClosed = false;
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			
		case android.R.id.home: {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

}
