/*
 * Shows a set of vouchers as swipeable pages. The transaction ids and starting position come from
 * the launching intent. Each page is a VoucherChooserFragment built from its position and id, and
 * the toolbar's up button closes the activity.
 */
package com.elrinia.avator.fragments.ledger;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.R;

import java.util.ArrayList;

public class VoucherBrowserActivity extends AppCompatActivity {

    String LOG_DBG = this.getClass().getSimpleName();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        // Sets the process-wide default handler for uncaught exceptions, so it covers every thread
        // without its own handler, not only this activity.
        Thread.setDefaultUncaughtExceptionHandler ( new TopExceptionHandler ( this ) );
        setContentView ( R.layout.activity_voucher_browser );
        setSupportActionBar ( ( Toolbar ) findViewById ( R.id.my_actionbar_toolbar ) );
        if ( getSupportActionBar () != null ) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled ( true );
            getSupportActionBar ().setHomeButtonEnabled ( true );
        }
        ViewPager pager = findViewById ( R.id.pager );
        // The extras must include the "txnIds" list. A missing "pos" reads as 0, which opens the
        // first page.
        ArrayList<String> ids = ( ArrayList<String> ) getIntent ().getExtras ().get ( "txnIds" );
        int selectPos=getIntent ().getExtras ().getInt("pos");
        PagerAdapter pagerAdapter = new ProfitAndLossPagerAdapter ( getSupportFragmentManager (),ids);
        pager.setAdapter ( pagerAdapter );
        // With ids ["A","B","C"] and pos 1, the pager has three pages and opens on the second,
        // whose id is "B".
        pager.setCurrentItem(selectPos);
    }


    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        switch ( item.getItemId () ) {
            // The up button in the toolbar closes this activity rather than going to a parent
            // screen.
            case android.R.id.home:
                finish ();
                return true;
        }
        return super.onOptionsItemSelected ( item );
    }


    /**
     * FragmentStatePagerAdapter may destroy pages that are off screen and keep only their saved
     * state, so getItem can be called again for the same position.
     */
    public static class ProfitAndLossPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The number of voucher ids this adapter was given.
         */
        private int NUM_ITEMS;
        ArrayList<String> voucherIds = new ArrayList<>();

        ProfitAndLossPagerAdapter ( FragmentManager fm, ArrayList<String> ids ) {
            super ( fm );
            // The page count is fixed when the adapter is created; a later change to the list does
            // not change getCount.
            NUM_ITEMS = ids.size ();
            voucherIds = ids;
        }



        @Override
        public int getCount () {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem ( int position ) {
            // Each page gets both its position and the id at that position, taken in the order the
            // intent supplied them.
            return VoucherChooserFragment.newInstance ( position, voucherIds.get ( position ) );
        }


    }
}
