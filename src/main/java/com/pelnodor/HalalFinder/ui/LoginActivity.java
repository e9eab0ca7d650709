/*
 * Signs a user in or up. attempt checks the fields and the network, then posts the email, the
 * password and, for sign-up, the name through the shared request queue, with a progress dialog
 * shown meanwhile. The parse listener turns the body into the account JSON before delivery. The
 * success listener then reads it and either stores the account and finishes with RESULT_OK, or
 * shows the server's message. A parse failure or a network failure ends in the generic server
 * error toast.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.Settings;
import com.pelnodor.HalalFinder.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in, or up, against the server and keeps the account in the preferences that
 * HalalFinder reads. Finishes with RESULT_OK once signed in; Back leaves it RESULT_CANCELED.
 */
public class LoginActivity extends AppCompatActivity {

    EditText nameField, emailField, passwordField;
    private ProgressDialog progressDialog;
    /**
     * onParse writes this before the success listener runs, and that listener reads it with no
     * null check, so it depends on that order.
     */
    private JSONObject account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "Login");
        setContentView(R.layout.activity_login);
        nameField = (EditText) findViewById(R.id.name);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempt(false);
            }
        });
        findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempt(true);
            }
        });
    }

    /**
     * Checks the fields, then posts them to the sign-up or the sign-in URL.
     */
    void attempt(boolean signUp) {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // Only the first empty field is flagged, in the order name (sign-up only), email,
        // password. For example, a sign-in with both email and password empty flags just email.
        // The password is not trimmed, so a password of only spaces passes.
        EditText missing = signUp && name.isEmpty() ? nameField
                : email.isEmpty() ? emailField : password.isEmpty() ? passwordField : null;
        if (missing != null) {
            missing.setError("This field is required");
            missing.requestFocus();
            return;
        }
        if (!Utils.isConnectedToInternet(this)) {
            Utils.showToast(this, "No Internet Connection");
            return;
        }
        Utils.trackEvents(this, "UI-Event", signUp ? "Sign Up" : "Sign In", null, null);

        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        if (signUp)
            data.put("name", name);
        // The dialog is indeterminate and kept in a field so that either listener can dismiss it.
        progressDialog = ProgressDialog.show(this, "", signUp ? "Signing up..." : "Signing in...", true);

        SnrStringRequest stringRequest = new SnrStringRequest(
                Utils.formatURL(signUp ? Settings.URL_SIGNUP : Settings.URL_SIGNIN, this), data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the activity finished, for example through Back, while the request
                        // ran, the answer is dropped.
                        if (isFinishing())
                            return;
                        progressDialog.dismiss();
                        // A missing or non-boolean success reads as false and falls to the toast.
                        // A missing message shows an empty toast, because optString returns an
                        // empty string.
                        if (account.optBoolean("success"))
                            signedIn(account);
                        else
                            Utils.showToast(LoginActivity.this, account.optString("message"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing())
                    return;
                progressDialog.dismiss();
                Utils.showToast(LoginActivity.this, getString(R.string.server_error));
            }
        }, new Response.ParseListener<String>() {
            @Override
            public void onParse(String response) throws VolleyError {
                try {
                    account = new JSONObject(response);
                } catch (Exception e) {
                    // Rethrowing as VolleyError makes the request fail, so a body that is not JSON
                    // reaches onErrorResponse and its server error toast.
                    throw new VolleyError(e);
                }
            }
        });
        AppData.getRequestQueue(this).add(stringRequest);
    }

    private void signedIn(JSONObject account) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(HalalFinder.HALAL_NAME_PREFERENCE, account.optString("name"));
        editor.putString(HalalFinder.HALAL_USERID_PREFERENCE, account.optString("userid"));
        editor.putString(HalalFinder.HALAL_EMAIL_PREFERENCE, account.optString("email"));
        // commit writes synchronously, so the account is stored before the caller receives
        // RESULT_OK.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }
}
