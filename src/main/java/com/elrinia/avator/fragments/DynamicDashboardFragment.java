/*
 * Hosts the main screen after login. onCreate checks whether the stored login_time is more than
 * three days old; if so, it clears loginCredentials and restarts at LoginActivity. onCreateView
 * then sets up the toolbar and drawer toggle, reads company, key and period values from
 * preferences, and shows either a remote web dashboard or the local home view, depending on the
 * isDashBoardEnable flag in storedExtraParams. A Play in-app update check runs on view creation
 * and on each resume, and its result also ends the session. The web page can end the session
 * itself through the WebAppInterface bridge. All three logout paths read the stored ids before
 * clearing and pass them to Controller.clearSession.
 */
package com.elrinia.avator.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinia.avator.Controller;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.services.CleanupService;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DynamicDashboardFragment extends Fragment {

    /**
     * Drawer of the hosting activity, assigned only when the layout has the toolbar; initLogin
     * attaches the drawer toggle to it.
     */
    DrawerLayout mDrawerLayout;
    String LOG_DBG = getClass().getSimpleName();

    /**
     * Tags the update flow so that onActivityResult can recognise its result.
     */
    private int REQUEST_CODE = 12;
    /**
     * Asynchronous: the listener runs later, once the store answers. Only UPDATE_AVAILABLE with
     * IMMEDIATE allowed starts the full-screen update. Any other state, or a failed info request,
     * does nothing. Since both onCreateView and onResume call this, the first display checks
     * twice.
     */
    private void updateCheckMethod() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getActivity());

        // Requests the update info from the store.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Other availability states, such as an update already in progress, fall through
            // without action.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                // The info returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                getActivity(),
                                // Include a request code to later monitor this update request.
                                REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        // A flow that can't start is only printed, and the user stays on the
                        // dashboard.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check each time the fragment returns to the foreground, for example after
        // the user leaves the update screen.
        updateCheckMethod();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the update request, whether accepted, cancelled or failed, deletes
        // Dealer.db and logs the user out.
        if (requestCode == REQUEST_CODE) {
            getActivity().deleteDatabase("Dealer.db");
            SharedPreferences settings = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE); //0 - for private mode
            String storedEmailId = settings.getString("storedEmailId", "");
            String storedKeyCode = settings.getString("storedKeyCode", "");
            String storedCompanyId = settings.getString("storedCompanyId", "");
            String storedSegId = settings.getString("storedSegId", "");
            // The ids are read first because clear() would leave only defaults. commit() blocks
            // and reports success, and only on success are they passed to clearSession and the
            // login task started.
            if (settings.edit().clear().commit()) {
                ((Controller) getActivity().getApplication()).clearSession(storedEmailId, storedKeyCode, storedCompanyId, storedSegId);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                getActivity().finish();
            }
            // Shown whether or not the clear succeeded, and after finish() has been requested.
            Toast.makeText(getContext(), "Start Download", Toast.LENGTH_SHORT).show();
        } if (resultCode != Activity.RESULT_OK) {
            // This check is separate from the one above, so any non-OK result for any request code
            // is logged.
            Log.d("***", "Update flow failed" + resultCode);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without onCreate running again, so
        // the session check runs once per fragment instance.
        setRetainInstance(true);
        //Check for Session expire status
        loginTimeCheck();
    }

    void loginTimeCheck(){
        SharedPreferences settings = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE); //0 - for private mode
        // The pattern has minute precision and uses the default time zone. A missing login_time
        // parses "", which throws into the catch and skips the expiry check.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date loginDT = fmt.parse(settings.getString("login_time", ""));
            Calendar date = Calendar.getInstance();
            date.setTime(loginDT);
            // Adds three calendar days to the login moment to get the expiry point.
            date.add(Calendar.DATE, 3);
            loginDT = fmt.parse(fmt.format(date.getTime()));
            // Formatting and parsing now drops its seconds, so both times compare at minute
            // precision. For example, a login stored at 10:00 ends three days later: at 10:00
            // exactly, after() is false and the session stays; at 10:01 it ends.
            Date curDT = fmt.parse(fmt.format(Calendar.getInstance().getTime()));
            if (curDT.after(loginDT)) {
                Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                String storedEmailId = settings.getString("storedEmailId", "");
                String storedKeyCode = settings.getString("storedKeyCode", "");
                String storedCompanyId = settings.getString("storedCompanyId", "");
                String storedSegId = settings.getString("storedSegId", "");
                // Same read-before-clear order as the update path. If commit fails, the user stays
                // on the dashboard with an error toast.
                if (settings.edit().clear().commit()) {
                    ((Controller) getActivity().getApplication()).clearSession(storedEmailId, storedKeyCode, storedCompanyId, storedSegId);
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            Log.e("LoginTime Check", e.toString());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the view for the new configuration. If the container is empty, a fresh
        // dashboard is added; otherwise, whatever fragment holds the container is detached and
        // reattached so that its view is recreated.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment frg = null;

        if(fragmentManager.findFragmentById(R.id.container) == null){
            DynamicDashboardFragment dFragment = new DynamicDashboardFragment();
            ft.add(R.id.container, dFragment);
        }else {
            frg = fragmentManager.findFragmentById(R.id.container);
            ft.detach(frg);
            ft.attach(frg);
        }
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An expired session was cleared in onCreate and the activity is finishing towards login:
        // no view, since the cleared dates can't be parsed.
        if (getActivity().isFinishing()) return null;
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dynamic_dashboard, container, false);
        // Must run before the view is returned, since it fills the toolbar and chooses which
        // container is visible.
        initLogin(rootView);
        //Check for update
        updateCheckMethod();
        return rootView;
    }


    /**
     * Reads the session from preferences and sets up the views. It expects a valid session,
     * because minDate and maxDate are parsed as numbers.
     */
    private void initLogin(final View rootView){
        Toolbar mDrawerToolbar;
        mDrawerToolbar = rootView.findViewById(R.id.my_actionbar_toolbar);

        // Without the toolbar in the layout, no action bar or drawer toggle is set up.
        if (mDrawerToolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(mDrawerToolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

            mDrawerLayout = getActivity().findViewById(R.id.drawerLayout);
            ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(
                    getActivity(), mDrawerLayout, mDrawerToolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle follows drawer slides, and syncState draws its icon for the drawer's
            // current open or closed state.
            mDrawerLayout.setDrawerListener(mToggle);
            mToggle.syncState();
        }

        //FetchData from SharedPreferences
        SharedPreferences settings = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE); //0 - for private mode
        SharedPreferences devicePreference = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);

        String storedCompanyName = settings.getString("storedCompanyName", "");
        // The key code defaults to "0" here, while the logout paths default it to "".
        String storedKeyCode = settings.getString("storedKeyCode", "0");
        String storedCompanyId = settings.getString("storedCompanyId", "");
        String deviceId = devicePreference.getString("storedDeviceId", "");
        String storedSegId = settings.getString("storedSegId", "");
        String minDate = settings.getString("storedMinDate", "");
        String maxDate = settings.getString("storedMaxDate", "");

        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // storedMinDate and storedMaxDate hold epoch milliseconds as text; an empty or non-numeric
        // value throws NumberFormatException here. Both are formatted as dd-MM-yyyy with US digits
        // and sent to the dashboard as vp_fromdt and vp_todt.
        String vperiod_fromDateStr = sdf2.format(new Date(Long.parseLong(minDate)));
        String vperiod_toDateStr = sdf2.format(new Date(Long.parseLong(maxDate)));

        settings.getString("isVendor", "");


        TextView title = rootView.findViewById(R.id.screenTitle);
        title.setText(storedCompanyName);

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Today's date, in the same pattern, appears after the label in rt_title.
        String currentDateStr = sdf1.format(new Date());

        TextView rt_title = rootView.findViewById(R.id.right_title);
        // Both titles forward a tap to the activity's date_company_changer view. If the activity
        // lacks that view, the null result throws and the catch ignores the tap.
        rt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().findViewById(R.id.date_company_changer).performClick();
                }catch (Exception e1){
                    //
                }
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().findViewById(R.id.date_company_changer).performClick();
                }catch (Exception e1){
                    //
                }
            }
        });

        // Stays false unless storedExtraParams is valid JSON with isDashBoardEnable equal to "y"
        // in any case. For example, {"isDashBoardEnable":"Y"} enables the dashboard, while {} or a
        // missing key keeps the home view.
        boolean isDashBoardEnable = false;
        try {
            JSONObject extVal = new JSONObject(settings.getString("storedExtraParams", "{}"));
            try {
                isDashBoardEnable = extVal.getString("isDashBoardEnable").equalsIgnoreCase("y");
            } catch (Exception e) {

            }
            //Show menu Item
            try {
                // These menu changes sit inside the outer try, so they are skipped when
                // storedExtraParams is not valid JSON; they do not depend on the flag.
                getActivity().findViewById(R.id.sale_request_rpt).setVisibility(View.GONE);
                getActivity().findViewById(R.id.incentive_rpt).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.cust_ordr_rpt).setVisibility(View.GONE);
                getActivity().findViewById(R.id.dlrLedger_rpt).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.dlr_billWise_lay).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.ledgerConf).setVisibility(View.VISIBLE);
            }catch (Exception e1){
                Log.e(LOG_DBG, e1.getLocalizedMessage());
            }
            //End menu item
        } catch (Exception ex) {
            Log.e(LOG_DBG, ex.getLocalizedMessage());
        }

        //Set Fragment container visible as per requirement
        FrameLayout dynamicContainer = rootView.findViewById(R.id.dynamic_container);
        // Both containers and the label come from different roots: the containers from rootView,
        // and dashBoardText from the activity's own views.
        FrameLayout homeContainer = rootView.findViewById(R.id.homeView_container);
        TextView dashBoardText   = getActivity().findViewById(R.id.dashBoard_Text);
        // Exactly one of the two containers is visible afterwards, and only the dashboard branch
        // loads the web page.
        if(isDashBoardEnable) {

            dashBoardText.setText("Dashboard");
            rt_title.setText(String.format("%s | %s", getResources().getString(R.string.dashboard), currentDateStr));

            //Hide Home View
            homeContainer.setVisibility(View.GONE);

            //Set Dynamic Data
            dynamicContainer.setVisibility(View.VISIBLE);
            // Receives the key, device and company values read above plus the two period dates,
            // all of which go into the posted form body.
            initDynamicDashboard(rootView, storedKeyCode, deviceId, storedCompanyId, storedSegId, vperiod_fromDateStr, vperiod_toDateStr);

        }else{
            dashBoardText.setText("Home");
            rt_title.setText(String.format("%s | %s", "Home", currentDateStr));
            //Show Home View
            homeContainer.setVisibility(View.VISIBLE);
            //Show Default data
            dynamicContainer.setVisibility(View.GONE);
        }


        //Log cleanup service
        Intent intent = new Intent(getActivity(), CleanupService.class);
        // Started on every view creation, including each rebuild after a configuration change.
        getActivity().startService(intent);
    }

    //Initialize Dynamic Dashboard
    public void initDynamicDashboard(final View rootView,
                                 final String storedKeyCode ,
                                 final String deviceId  ,
                                 final String storedCompanyId,
                                 final String storedSegId,
                                 final String fromDate,
                                 final String toDate) {

        // JavaScript and DOM storage are enabled for the dashboard page, while file access and
        // file-URL access to other origins are turned off.
        WebView webView = rootView.findViewById(R.id.webview_dynamic);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Cached copies are used whenever present, even if expired, and the network only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAppCachePath(getContext().getCacheDir().getPath());
        webSettings.setAppCacheEnabled(true);

        // These two file-URL settings only exist from Jelly Bean on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //JavaScript Interface
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        // Form body for the dashboard page, for example
        // apikey=K&cid=5&segid=2&vp_fromdt=…&deviceOs=Android. Values are joined as they are, and
        // the same string is reused for retries. The bridge added above lets page scripts call
        // WebAppInterface as Android.
        final String postData = "apikey=" + storedKeyCode + "&cid=" + storedCompanyId + "&segid=" + storedSegId + "&vp_fromdt=" + fromDate + "&vp_todt=" + toDate + "&deviceId=" + deviceId + "&deviceOs=Android";


        webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error shows the offline overlay. Tapping it asks for confirmation;
                    // OK hides the overlay and posts the same body again to the same address.
                    // Cancel leaves the overlay visible for another try.
                    rootView.findViewById(R.id.webview_offline).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.webview_offline).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View offlineView) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle("Refresh Webpage");
                            alertDialogBuilder.setMessage("Server not found. Refresh the page?");
                            alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rootView.findViewById(R.id.webview_offline).setVisibility(View.GONE);

                                    byte[] postDataBytes = null;
                                    try {
                                        // If the "BASE64" charset name is not supported, the catch
                                        // falls back to encoding postData in the platform default
                                        // charset.
                                        postDataBytes = postData.getBytes("BASE64");
                                    } catch (UnsupportedEncodingException e) {
                                        postDataBytes = postData.getBytes();
                                    }
                                    view.postUrl("https://dashboard.example/AMS-war/Dashboard/jsp/Std_Mobile_DashBoard.jsp", postDataBytes);
                                }
                            });

                            alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //DO nothing.

                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // From Marshmallow on, this overload is called instead; it forwards to the
                    // older one so both API levels share the overlay handling.
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }


            });
            webView.setWebChromeClient(new WebChromeClient());

            byte[] postDataBytes = null;
            try {
                postDataBytes = postData.getBytes("BASE64");
            } catch (UnsupportedEncodingException e) {
                postDataBytes = postData.getBytes();
            }
            // Initial load; the retry in onReceivedError repeats this same post.
            webView.postUrl("https://dashboard.example/AMS-war/Dashboard/jsp/Std_Mobile_DashBoard.jsp", postDataBytes);


    }


    /**
     * Page scripts reach this as Android. It is an inner class, so it uses the fragment's
     * getActivity() and startActivity for the logout.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by the web page when the session has expired; clears it and returns to login.
         */
        @JavascriptInterface
        public void performAuthentication() {
            // Same logout as loginTimeCheck: read the ids, clear loginCredentials with commit,
            // then call clearSession and open LoginActivity in a fresh task. A failed commit only
            // shows an error toast.
            Toast.makeText(mContext, "Session Expired.Relogin to continue", Toast.LENGTH_SHORT).show();
            SharedPreferences storedSettings = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
            String storedEmailId = storedSettings.getString("storedEmailId", "");
            String storedKeyCode = storedSettings.getString("storedKeyCode", "");
            String storedCompanyId = storedSettings.getString("storedCompanyId", "");
            String storedSegId = storedSettings.getString("storedSegId", "");

            if (storedSettings.edit().clear().commit()) {
                ((Controller) getActivity().getApplication()).clearSession(storedEmailId, storedKeyCode, storedCompanyId, storedSegId);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "That's an error.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
