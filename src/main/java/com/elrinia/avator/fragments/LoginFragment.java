/*
 * Runs a two-step sign-in screen using a phone number and a one-time code. The get-OTP control
 * posts the number to the OTP endpoint, stores the returned code in the otpTimer view's tag, and
 * shows a three-minute countdown. The login button, or Enter in the password field, then checks
 * the typed code against that tag and posts the number and code to the login endpoint. A valid
 * login response is narrowed to the company whose id equals fixCid, saved to two SharedPreferences
 * files and the company_master table, and the screen switches to CompanySelectionFragment.
 */
package com.elrinia.avator.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinia.avator.Controller;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.elrinia.avator.sql.RealBooksDbHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references are kept as fields so the asynchronous Volley callbacks below can set errors,
 * clear text and update the timer after the request returns.
 */
public class LoginFragment extends Fragment {
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    /**
     * One shared dialog reference: each attempt creates a new dialog and overwrites this field,
     * and the response or error callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog pdi;
    /**
     * Resolves at runtime to the concrete class's simple name and is used as the log tag prefix in
     * the OTP response callback.
     */
    String LOG_DBG = this.getClass().getSimpleName();
    /**
     * Company id sent as vendorCid in both requests and used to filter every array in the login
     * response: only entries whose cid (or id in compList) equals this value are kept.
     */
    int fixCid=4478;
    private EditText otpTxt;
    /**
     * otpTimer also holds state: its text shows the countdown and its tag holds either the last
     * code returned by the server or "0" when no code is outstanding.
     */
    TextView otpTimer,version_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so pdi and the other fields, across configuration
        // changes; onCreateView still rebuilds the views and initLogin reassigns the view fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container,
                false);
        initLogin(rootView);
        return rootView;
    }
    private void initLogin(View rootView) {
        // Set up the login form.
        mEmailView =  rootView.findViewById(R.id.emailId);
        mPasswordView = rootView.findViewById(R.id.password);
        otpTxt=rootView.findViewById(R.id.otpTxt);
        TextView getOtp= rootView.findViewById(R.id.getOTP_BTN);
        otpTimer=rootView.findViewById(R.id.otpTimer);
        version_code=rootView.findViewById(R.id.version_code);

        // Shows the installed versionName; if the package lookup fails, the label keeps whatever
        // text the layout gave it.
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getContext().getPackageName(), 0);
            String version = info.versionName;
            version_code.setText("Version: "+version);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        getOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag other than "0" means a code was issued and its countdown has not finished,
                // so a new request is refused. The tag must be non-null here, because equals is
                // called on it.
                if (otpTimer.getTag().equals("0")) {
                    attemptLoginOTP(v);
                    // Focus moves to the code field as soon as the request is started, not when
                    // the code arrives.
                    otpTxt.requestFocus();
                }else {
                    Toast.makeText(getActivity(), "Already OTP in Progress !", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Fails fast if the application is missing (NullPointerException) or is not a Controller
        // (ClassCastException); the request methods below make the same cast to get the base URL
        // and request queue.
        Objects.requireNonNull((Controller) getActivity().getApplication());

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported when Enter is pressed without a specific IME
                // action. The keyboard is hidden, then login runs with the login button as its
                // view, so UserLogin disables and re-enables that button rather than the text
                // field.
                if (id == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
                    attemptLogin(rootView.findViewById(R.id.btnLogin));
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton =  rootView.findViewById(R.id.btnLogin);

        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        attemptLogin(v);
            }
        });
    }


    /**
     * Validates only that the number field is filled; then, if the device is online, it shows the
     * progress dialog and hands off to UserLoginOTP, whose callbacks dismiss the dialog.
     */
    private void attemptLoginOTP(View view) {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String username = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Example: an empty number field gets the required-field error and focus, and no request
        // is made.
        if (TextUtils.isEmpty(username)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            SharedPreferences settings = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
            String storedDeviceId = settings.getString("storedDeviceId", "");
            // The network check comes before the dialog is created, so when offline only a toast
            // appears and no dialog is left showing.
            if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                pdi = new ProgressDialog(getActivity());
                pdi.setIndeterminate(true);
                pdi.setCancelable(false);
                pdi.setMessage("Authenticating...");
                pdi.show();
                // calling for volley
                UserLoginOTP(getActivity(), username);
            } else {
                Toast.makeText(getActivity(), R.string.no_internet_connectivity, Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Validates both fields, checks the typed code against the code held in the timer tag, then
     * shows the dialog and calls UserLogin.
     */
    private void attemptLogin(View view) {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        otpTxt.setError(null);

        // Store values at the time of the login attempt.
        String username = mEmailView.getText().toString();
        String otp = otpTxt.getText().toString();
        // otpGen is the code from the last successful OTP request, or "0" once its countdown has
        // ended.
        String otpGen = otpTimer.getTag().toString();

        boolean cancel = false;
        View focusView = null;

        // The code field is checked before the number field, so the later check decides focus.
        // Example: if both are empty, both fields show errors and focus goes to the number field.
        if (TextUtils.isEmpty(otp)) {
            otpTxt.setError(getString(R.string.error_invalid_password));
            focusView = otpTxt;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            SharedPreferences settings = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
            String storedDeviceId = settings.getString("storedDeviceId", "");
            if (RealBooksHelper.isNetworkAvailable(getActivity())) {

                if(otpTxt.getText().length() >0 && !otpTxt.getText().equals("")){
                    // The typed code must equal the stored code exactly, and a code must be
                    // outstanding. Example: with tag "4821", typing "4821" proceeds. After the
                    // countdown the tag is "0", so every entry is rejected, including "0".
                    if(otp.equals(otpGen) && !otpGen.equals("0")){
                        // The dialog is opened before the request is queued and is dismissed only
                        // in UserLogin's response or error callback.
                        loginServiceCall();
                       // calling for volley; the OTP goes as pw for the server to check
                        UserLogin(view, getActivity(), username, otp, storedDeviceId, "Android", "bmaotp");
                    }else {
                        Toast.makeText(getActivity(), "Enter Correct OTP !", Toast.LENGTH_LONG).show();
                    }

                }else {
                    loginServiceCall();
                    // calling for volley
                    UserLogin(view, getActivity(), username, otp, storedDeviceId, "Android", "bmaotp");
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_internet_connectivity, Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Creates a fresh non-cancelable, indeterminate dialog, shows it, and stores it in pdi,
     * replacing any earlier reference.
     */
    void loginServiceCall(){
        pdi = new ProgressDialog(getActivity());
        pdi.setIndeterminate(true);
        pdi.setCancelable(false);
        pdi.setMessage("Authenticating...");
        pdi.show();

    }


    /**
     * Builds the JSON body, posts it to the login endpoint and handles the reply asynchronously. v
     * is disabled at the start and re-enabled at the end of this method, which runs as soon as the
     * request is queued, not when the reply arrives.
     */
    public void UserLogin(final View v,final Context context,final String username,String  password,final String deviceId,final String deviceOs,final String appType){
        v.setEnabled(false);
        try {
            // FirstTimeCredentials holds the messaging token and device id. loginCredentials
            // receives the session values written on success.
            SharedPreferences settings = context.getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
            SharedPreferences sharedPref = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
            String registrationId = settings.getString("storedFCMToken", "");
            if(registrationId.equals("")) registrationId = "32454fdsfdf454354354545fdsfs";
            // The username is appended as a path segment. Example: for "9876543210" the URL is
            // domainPort + "/AMSSERVICE/api/auth/dlogin/9876543210".
            String domainPort = (((Controller) getActivity().getApplication()).getDomainport());
            String url = domainPort + "/AMSSERVICE/api/auth/dlogin" + "/" + username;
            // mobileNo repeats the username from the path; domain and vendorCid match the values
            // sent by the OTP request and the header below.
            JSONObject data = new JSONObject();
                data.put("pw", password);
                data.put("registration_ids", registrationId);
                data.put("isunfav", 0);
                data.put("deviceId", deviceId);
                data.put("deviceOs", deviceOs);
                data.put("domain", "bma");
                data.put("mobileNo", username);
                data.put("appType", appType);
                data.put("vendorCid", fixCid);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>( ) {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The dialog is closed before msg is inspected, so it closes on every
                        // outcome, including the unknown-message path that throws below.
                        if(pdi != null && pdi.isShowing())
                            pdi.dismiss();
                        try {

                            // Branches on the exact msg text. Any other message reaches the throw
                            // in the final else and is reported with the generic server-error
                            // snackbar.
                            if( response.getString("msg").equals("Invalid Username or Password..!")) {
                                Toast.makeText(context,"Wrong Email / Password ",Toast.LENGTH_LONG).show();
                                mPasswordView.setError(getString(R.string.error_email_password_mismatch));
                                mPasswordView.requestFocus();
                            } else if ( response.getString("msg").equals("Valid Username or Password..!")) {
                                // The number is read here because the field is cleared further
                                // down, before navigation.
                                String storedEmailId = mEmailView.getText().toString();

                                String storedKeyCode;
                                String storedDeviceId;
                                String storedAccessKey;
                                // Takes keyCode, deviceId and accessKey from the first
                                // compCredentialDetails entry whose cid equals fixCid; if no entry
                                // matches, all three stay empty strings. If the array is absent or
                                // an entry cannot be read, the top-level keys are used instead; if
                                // those are missing too, the outer catch runs and nothing is
                                // saved.
                                try{
                                    JSONArray jsonArray = response.getJSONArray("compCredentialDetails");
                                    storedKeyCode = "";
                                    storedDeviceId = "";
                                    storedAccessKey = "";
                                    for (int iter = 0; iter < jsonArray.length(); iter++) {
                                        JSONObject jsonItem = jsonArray.getJSONObject(iter);
                                        if (jsonItem.getInt("cid") == fixCid) {
                                            storedKeyCode = jsonItem.getString("keyCode");
                                            storedDeviceId = jsonItem.getString("deviceId");
                                            storedAccessKey = jsonItem.getString("accessKey");
                                            break;
                                        }
                                    }
                                }catch (Exception e){
                                    storedKeyCode = response.getString("keyCode");
                                    storedDeviceId = response.getString("deviceId");
                                    storedAccessKey = response.getString("accessKey");
                                }
                                // When the signed-in number differs from the stored last number,
                                // the local Dealer.db database is deleted before the new session
                                // values are written.
                                String lastEmailId = sharedPref.getString("storedLastEmailId","");
                                if(!lastEmailId.equals(storedEmailId)){
                                    context.deleteDatabase("Dealer.db");
                                }
                                SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                sharedPrefEditor.putString("storedEmailId", storedEmailId);
                                sharedPrefEditor.putString("storedKeyCode", storedKeyCode);
                                sharedPrefEditor.putString("storedAccessKey", storedAccessKey);
                                try{
                                    // Minute-precision timestamp in the device's default time zone
                                    // and locale; a formatting failure only skips login_time and
                                    // does not stop the login.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    String login_time = sdf.format(Calendar.getInstance().getTime()).toString();
                                    sharedPrefEditor.putString("login_time", login_time);
                                }catch (Exception e){
                                    Log.e("Date Format Error","Error");
                                }
                                // Merges matching entries from ledgerDetails followed by
                                // relatedLedgerDetails. Example: cids 4478, 12, 4478 in the first
                                // array and 4478 in the second give three stored items. A missing
                                // array or unreadable entry ends only that loop and keeps entries
                                // already added.
                                JSONArray ledgerDetails = new JSONArray();
                                try {
                                    JSONArray ledgerArray = response.getJSONArray("ledgerDetails");
                                    for(int ledgerIter = 0; ledgerIter < ledgerArray.length(); ledgerIter++){
                                        JSONObject ledgerItem = ledgerArray.getJSONObject(ledgerIter);
                                        if(ledgerItem.getInt("cid") == fixCid){
                                            ledgerDetails.put(ledgerItem);
                                        }
                                    }
                                }catch (Exception e){
                                    Log.e("Ledger Details:", e.toString());
                                }
                                try {
                                    JSONArray relatedLedgerArray = response.getJSONArray("relatedLedgerDetails");
                                    for(int ledgerIter = 0; ledgerIter < relatedLedgerArray.length(); ledgerIter++){
                                        JSONObject ledgerItem = relatedLedgerArray.getJSONObject(ledgerIter);
                                        if(ledgerItem.getInt("cid") == fixCid){
                                            ledgerDetails.put(ledgerItem);
                                        }
                                    }
                                }catch (Exception e){
                                    Log.e("...", e.toString());
                                }
                                sharedPrefEditor.putString("ledgerDetails", ledgerDetails.toString());
                                // apply updates the in-memory preferences at once and writes them
                                // to disk in the background.
                                sharedPrefEditor.apply();

                                SharedPreferences firstTimeSettings = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
                                SharedPreferences.Editor firstTimeEditor = firstTimeSettings.edit();
                                // Stores the device id from the response; attemptLogin and
                                // attemptLoginOTP read it back, and attemptLogin sends it as
                                // deviceId on the next login.
                                firstTimeEditor.putString("storedDeviceId", storedDeviceId);
                                firstTimeEditor.apply();

                                mEmailView.setText("");
                                mPasswordView.setText("");

                                RealBooksDbHelper realBooksDbHelper = new RealBooksDbHelper(getContext());
                                SQLiteDatabase db = realBooksDbHelper.getWritableDatabase();
                                // The table is cleared and refilled with compList entries whose id
                                // equals fixCid; CONFLICT_REPLACE keeps the last one if that id
                                // repeats. If compList is missing, the throw comes after the table
                                // was cleared and the preferences were already applied.
                                db.delete("company_master", null, null);
                                JSONArray compList = response.getJSONArray("compList");
                                for(int iter=0; iter < compList.length(); iter++){
                                    JSONObject compItem = compList.getJSONObject(iter);
                                    int id = compItem.getInt("id");
                                    if(id == fixCid) {
                                        ContentValues values = new ContentValues();
                                        values.put("cid", id);
                                        values.put("data", compItem.toString());
                                        db.insertWithOnConflict("company_master", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                    }
                                }
                                realBooksDbHelper.close();
                                // The company selection screen is opened with an empty argument
                                // bundle.
                                CompanySelectionFragment companySelectionFragment = new CompanySelectionFragment();
                                Bundle args = new Bundle();
                                companySelectionFragment.setArguments(args);
                                replaceFragment(companySelectionFragment);

                            }else{
                                throw new Exception("Unknown protocol");
                            }
                        } catch (Exception e) {
                            Log.e("Login Error: ", e.toString());
                            // Any failure while handling the response shows the same snackbar as a
                            // network error; the activity must contain a view with id container.
                            Snackbar.make(getActivity().findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener( ) {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Runs on timeouts, HTTP errors and connection failures after Volley's
                        // retries are used up.
                        if(pdi != null && pdi.isShowing())
                            pdi.dismiss();

                        Log.e("Login Error2: ", e.toString());
                        Snackbar.make(getActivity().findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                    }
                })  {
                    /**
             * Passing some request headers
             * */
                    @Override
                    public Map<String, String> getHeaders() {
                        // Sends only a domain header, matching the domain value in the body.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("domain", "bma");
                        return headers;
                    }
                };

            // The first attempt waits 300,000 ms (5 minutes) and one retry is allowed. With a
            // backoff multiplier of 1.0, Volley doubles the retry's timeout to 600,000 ms, so the
            // same login POST can be sent twice.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(200 * 1500, 1, 1.0f));
            RequestQueue q = ((Controller) getActivity().getApplication()).getRequestQueue();
            q.add( jsObjRequest );

        } catch (Exception e) {
            Log.e("Login Error3: ", e.toString());
        }
        v.setEnabled(true);
    }
    /**
     * Uses the class name as both back-stack name and tag. If an entry with that name is on the
     * back stack, it is popped back to and left on top; if a fragment with that tag already exists
     * outside the back stack, nothing happens; otherwise the container is replaced with a fade.
     */
    private void replaceFragment(Fragment someFragment) {
        String backStateName = someFragment.getClass().getName();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            //fragment not in back stack, create it.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, someFragment,backStateName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(backStateName);
            transaction.commit();
        }
    }
    /**
     * Posts the number to the OTP endpoint. On "success" it stores the returned code in the timer
     * tag and starts the countdown that later resets the tag to "0".
     */
    public void UserLoginOTP(final Context context, final String username){
        try {

            String domainPort = ((Controller) getActivity().getApplication()).getDomainport();
            String url = domainPort + "/AMSSERVICE/api/auth/dlogin/getotp";
            JSONObject data = new JSONObject();
            data.put("domain", "bma");
            data.put("mobileNo", username);
            data.put("vendorCid", fixCid);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>( ) {
                @Override
                public void onResponse(final JSONObject response) {
                    // the response carries the OTP, so only its status is logged
                    Log.e(LOG_DBG + "..........", response.optString("msg"));
                    if(pdi != null && pdi.isShowing())
                        pdi.dismiss();
                        try {

                        // otpNo is kept as a string in the tag, and attemptLogin compares the
                        // typed code against it.
                        if( response.getString("msg").equals("success")) {
                            otpTimer.setTag(response.getString("otpNo"));
                            // This text is replaced almost at once by the countdown's first tick.
                            otpTimer.setText("Successfully OTP send!");
                            // Runs for 180,000 ms (3 minutes) and ticks each second. Example:
                            // 125,000 ms left gives 2 minutes and 5 seconds, shown as "02:05".
                            // onFinish resets the tag to "0", which allows a new request and makes
                            // attemptLogin reject every code.
                            new CountDownTimer(180000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    otpTimer.setText(String.format("%02d:%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                                }

                                public void onFinish() {
                                    otpTimer.setText("");
                                    otpTimer.setTag("0");
                                }

                            }.start();
                        } else {
                            // Any message other than "success" is shown to the user as sent by the
                            // server.
                            Snackbar.make(getActivity().findViewById(R.id.container), response.getString("msg"), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                        Log.e("Login Error: ", e.toString());
                        Snackbar.make(getActivity().findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener( ) {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(pdi != null && pdi.isShowing())
                        pdi.dismiss();

                    Log.e("Login Error2: ", e.toString());
                    Snackbar.make(getActivity().findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                }
            })  {
            };

            // The first attempt waits 900,000 ms (15 minutes) and one retry is allowed; Volley
            // doubles the retry's timeout to 1,800,000 ms, so the OTP request can be sent twice.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(300 * 3000, 1, 1.0f));
            RequestQueue q = ((Controller) getActivity().getApplication()).getRequestQueue();
            q.add( jsObjRequest );

        } catch (Exception e) {
            Log.e("Login Error3: ", e.toString());
        }
    }

}
