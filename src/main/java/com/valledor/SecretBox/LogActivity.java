/*
 * Sets up the call and SMS screen: it opens the database, shows or hides ads according to billing
 * status, titles the action bar, and gives a ViewPager a two-page adapter that holds both
 * fragments. The fragments are created once here and stay in the adapter, which returns the same
 * instance for each position. The home button closes the screen.
 */
package com.valledor.SecretBox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.fragments.AllLogsFragment;
import com.valledor.SecretBox.fragments.AllSmsFragment;
import com.valledor.SecretBox.utils.AdMob;

/**
 * "Log & SMS" from the home menu: the last hidden call and the last hidden SMS of each private
 * contact, as two tabs.
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be open before the pager is set below, since that is when the
        // fragments are first attached.
        setContentView(R.layout.activity_sms_and_log);
        // The fragments read the database without opening it.
        DatabaseFunctions.openDB(this);
        if (MobileArts_Billing.getBillingStatus(this)) {
            AdMob.hideAds(this);
        } else {
            AdMob.showAds(this);
        }
        // If there is no action bar, the exception is swallowed and the screen still loads without
        // a title.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(R.string.log_sms_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable ignored) {
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsAdapter(this, new AllLogsFragment(), new AllSmsFragment()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two tabs: calls first, then SMS.
     */
    static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Used only to look up the tab titles.
         */
        private Context mContext;
        /**
         * Fixed order: index 0 is the calls fragment and index 1 the SMS one, so getCount is
         * always 2.
         */
        private Fragment[] mTabs;

        TabsAdapter(AppCompatActivity activity, Fragment calls, Fragment sms) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabs = new Fragment[]{calls, sms};
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs[position];
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 gets the SMS title.
            return mContext.getString(position == 0 ? R.string.calls : R.string.sms);
        }
    }
}
