/*
 * Shows the ledger report screen as a fragment that is kept across configuration changes, with the
 * host activity's drawer wired to its toolbar. When its view is built it sets the title, places a
 * LedgerVoucherDtlNew1 fragment into the activity's master container and sets which report entries
 * the activity shows. It then reads a JSON string saved in the login preferences to choose whether
 * the home entry is labelled Dashboard or Home.
 */
package com.elrinia.avator.fragments.ledger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elrinia.avator.R;

import org.json.JSONObject;

public class LedgerReportScreen2MainFragment extends Fragment {

    String LOG_DBG = this.getClass().getSimpleName();
    DrawerLayout mDrawerLayout;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        // The same fragment instance is kept when the activity is recreated, so fields such as
        // mDrawerLayout live on while onCreateView runs again for the new view.
        setRetainInstance ( true );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View viewRoot = inflater.inflate ( R.layout.fragment_ledgerreport_screen2, container, false );
        // Setup has to finish before the view is returned, because it calls findViewById on the
        // new view and on the hosting activity.
        initLedgerRptScreen2( viewRoot );
        return viewRoot;
    }
    private void initLedgerRptScreen2( View viewRoot ) {

        //screenTitle
        final TextView screenTitle = viewRoot.findViewById ( R.id.screenTitle );
        screenTitle.setText( getResources ().getString ( R.string.LedgerReport ) );
        final Toolbar navOptionsToolBar = viewRoot.findViewById ( R.id.my_actionbar_toolbar );
        // The toolbar and drawer steps run only when the layout has a toolbar; the rest of the
        // setup runs either way.
        if ( navOptionsToolBar != null ) {
            ( ( AppCompatActivity ) getActivity () ).setSupportActionBar ( navOptionsToolBar );
            ( ( AppCompatActivity ) getActivity () ).getSupportActionBar ().setDisplayShowTitleEnabled ( false );

            mDrawerLayout = getActivity().findViewById ( R.id.drawerLayout );
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle( getActivity (),
                    mDrawerLayout, navOptionsToolBar , R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.setDrawerListener ( mDrawerToggle );
            // syncState makes the toggle's icon match whether the drawer is open or closed right
            // now.
            mDrawerToggle.syncState();
        }


        LedgerVoucherDtlNew1 lvdn = new LedgerVoucherDtlNew1 ();
        // Uses the activity's fragment manager, not this fragment's child manager, so
        // master_container must be in the activity's layout.
        FragmentTransaction ft1 = getActivity ().getSupportFragmentManager ().beginTransaction ();
        ft1.replace( R.id.master_container, lvdn, null );
        ft1.commit();

        SharedPreferences mPrefs1 = getActivity ().getSharedPreferences ( "loginCredentials", Context.MODE_PRIVATE );
        String storedExtraParamsStr1;
        // A missing value falls back to "{}", which parses to an empty JSON object rather than
        // failing.
        storedExtraParamsStr1 = mPrefs1.getString ( "storedExtraParams", "{}" );
        try{
            JSONObject businessCredentialsJSON = new JSONObject ( storedExtraParamsStr1 );
            boolean isDashBoard = false;
            try {
                // getString throws if the key is absent; the empty catch then leaves isDashBoard
                // false, which gives the "Home" label.
                String isDB = businessCredentialsJSON.getString ( "isDashBoardEnable" );
                isDashBoard = isDB.equalsIgnoreCase("y");
            }catch( Exception ex ) {}

                // These visibility changes do not depend on the flag; every time this screen is
                // built, the sale request and customer order entries are hidden and the other four
                // are shown.
                getActivity ().findViewById ( R.id.sale_request_rpt ).setVisibility ( View.GONE );
                getActivity ().findViewById ( R.id.incentive_rpt ).setVisibility ( View.VISIBLE );
                getActivity ().findViewById ( R.id.cust_ordr_rpt ).setVisibility ( View.GONE );
                getActivity ().findViewById ( R.id.dlrLedger_rpt ).setVisibility ( View.VISIBLE );
                getActivity ().findViewById ( R.id.dlr_billWise_lay ).setVisibility ( View.VISIBLE );
                getActivity ().findViewById ( R.id.ledgerConf ).setVisibility ( View.VISIBLE );
                TextView dashBoard_txt = getActivity ().findViewById ( R.id.dashBoard_Text );
                if ( isDashBoard )
                    dashBoard_txt.setText("Dashboard");
                else
                    dashBoard_txt.setText ( "Home" );

        } catch ( Exception ex_ ){
            // Any failure in parsing or lookup is only logged, and later steps in the try block
            // are skipped.
            Log.e ( LOG_DBG,ex_.getLocalizedMessage () );
        }
    }


}
