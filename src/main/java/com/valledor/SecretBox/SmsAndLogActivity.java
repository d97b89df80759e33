/*
 * Shows one private contact's hidden calls and SMS on a two-page pager. onCreate opens the shared
 * database and stores the contact id in the static sContactId. Only then does it build the pager,
 * because both page fragments read that id when they create their views. The SMS page queries
 * DatabaseFunctions itself and passes the rows to AllSmsAdapter. The calls page is LogsFragment,
 * and the pager adapter is the one LogActivity defines.
 */
package com.valledor.SecretBox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.AllSmsAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.fragments.LogsFragment;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

/**
 * One private contact's hidden calls and SMS, as two tabs. Extras: "id" (int, the contact),
 * "phoneNumber" (String) and "position" (String, "0" opens the calls tab, "1" the SMS tab).
 */
public class SmsAndLogActivity extends AppCompatActivity {

    private static final String TAG = "SmsAndLogActivity";
    /**
     * Read by LogsFragment, so it is set before the tabs are made.
     */
    public static int sContactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_and_log);
        // The fragments query the database as soon as the pager creates them, so it must be open
        // first. openDB keeps a connection that is already open, so calling it on every launch
        // does not reopen it.
        DatabaseFunctions.openDB(this);
        // When getBillingStatus returns true, ads are hidden. Otherwise they are shown.
        if (MobileArts_Billing.getBillingStatus(this)) {
            AdMob.hideAds(this);
        } else {
            AdMob.showAds(this);
        }
        // Without an "id" extra the contact id falls back to 0.
        sContactId = getIntent().getIntExtra("id", 0);
        // getSupportActionBar returns null when the theme has no action bar. The catch then leaves
        // the screen without a title or an up arrow instead of crashing.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(getIntent().getStringExtra("phoneNumber"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable ignored) {
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new LogActivity.TabsAdapter(this, new LogsFragment(), new SmsFragment()));
        // Any value other than "1", including a missing extra, opens page 0, the calls page.
        pager.setCurrentItem("1".equals(getIntent().getStringExtra("position")) ? 1 : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen. The item is still passed to the superclass, and its
            // result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The contact's SMS as chat bubbles.
     */
    public static class SmsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.all_sms_list, container, false);
            try {
                // sContactId is static, so this page lists whichever contact the most recently
                // created SmsAndLogActivity stored.
                ArrayList<PhoneLog> logs = DatabaseFunctions.getSmsLog(sContactId);
                // With no rows, the empty-state view stays visible and the list gets no adapter.
                // An exception is logged, and the same view with its empty state is returned.
                if (logs != null && logs.size() > 0) {
                    view.findViewById(R.id.relative_empty).setVisibility(View.GONE);
                    ((ListView) view.findViewById(R.id.listview_sms)).setAdapter(new AllSmsAdapter(getActivity(), logs));
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Sms List: " + e.toString());
            }
            return view;
        }
    }
}
