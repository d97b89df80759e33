/*
 * Lists the latest SMS entry for each private contact and opens SmsAndLogActivity for the tapped
 * one. fillListViewLastMessage builds the list; it runs from onCreateView through initGlobals and
 * again from onResume, so a first display fills it twice. Each fill rebuilds mLogs, the adapter
 * and the click listener. The static isShowing flag records whether the last fill showed rows and
 * is cleared in onStop.
 */
package com.valledor.SecretBox.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.SmsAndLogActivity;
import com.valledor.SecretBox.adapters.AllNewSmsAdapter;
import com.valledor.SecretBox.adapters.AllSmsAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class AllSmsFragment extends Fragment {
    private static final String TAG = "AllSmsFragment";
    /**
     * Set true after a non-empty fill and false after an empty one and in onStop(). Static, so it
     * is shared by every instance.
     */
    public static boolean isShowing = false;
    private View mView;
    private RelativeLayout relativeEmpty;
    /**
     * Each fill replaces the adapter and list of this instance.
     */
    public ListView listView;
    public AllNewSmsAdapter newAdapter;
    public AllSmsAdapter adapter;
    public ArrayList<PhoneLog> mLogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.all_sms_list, null);
            initGlobals();
        } catch (Exception e) {
            Logcat.e(TAG, "On create Error : " + e.toString());
        }
        return mView;
    }

    @Override
    public void onResume() {
        // Exceptions from the refill are dropped so super.onResume is still reached.
        try {
            fillListViewLastMessage();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        isShowing = false;
        super.onStop();
    }

    private void initGlobals() {
        relativeEmpty = (RelativeLayout) mView.findViewById(R.id.relative_empty);
        listView = (ListView) mView.findViewById(R.id.listview_sms);
        // Visible until a fill finds rows; initGlobals must run before any fill, since the fill
        // uses relativeEmpty and listView.
        relativeEmpty.setVisibility(View.VISIBLE);
        fillListViewLastMessage();

    }

    /**
     * Builds the list from every stored SMS log through AllSmsAdapter, unlike
     * fillListViewLastMessage, which keeps one entry per contact; an empty result leaves the
     * previous adapter attached.
     */
    private void fillListView() {
        try {
            mLogs = DatabaseFunctions.getAllLogByType(Global.SMS);
            if (mLogs != null && mLogs.size() > 0) {
                relativeEmpty.setVisibility(View.GONE);
                adapter = new AllSmsAdapter(getActivity(), mLogs);
                listView.setAdapter(adapter);
                isShowing = true;
            } else {
                relativeEmpty.setVisibility(View.VISIBLE);
                Logcat.e(TAG, "SMS List Null");
            }
        } catch (Exception e) {
            Logcat.e(TAG, "On fillList Error : " + e.toString());
        }
    }

    private void fillListViewLastMessage() {
        try {
            ArrayList<PrivateContacts> contacts = DatabaseFunctions.getContacts();
            // A new list each time, so mLogs points at a fresh object after every fill.
            mLogs = new ArrayList<PhoneLog>();
            for (PrivateContacts contact : contacts) {
                PhoneLog log = new PhoneLog();
                // Replaces the placeholder with the newest SMS of the contact; null means none, so
                // that contact gets no row.
                log = DatabaseFunctions.getLastMessageForContact(contact.getId(), Global.SMS);
                if (log != null) {
                    mLogs.add(log);
                }
            }

            // mLogs was just assigned a new list, so the size test alone decides between the list
            // and the empty panel.
            if (mLogs != null && mLogs.size() > 0) {
                relativeEmpty.setVisibility(View.GONE);
                newAdapter = new AllNewSmsAdapter(getActivity(), mLogs);
                listView.setAdapter(newAdapter);
                // The listener is set anew on each non-empty fill; an empty fill keeps the old
                // listener, but with the adapter removed there are no rows to click.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads newAdapter at click time, so it reflects the most recent fill.
                        PhoneLog log = (PhoneLog) newAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), SmsAndLogActivity.class);
                        intent.putExtra("id", log.getmContactId());
                        intent.putExtra("phoneNumber", log.getContactNumber());
                        // Sends "1" as position, where the call list sends "0".
                        intent.putExtra("position","1");
                        startActivity(intent);

                    }
                });
                isShowing = true;
            } else {
                // The previous adapter, if any, is detached so no row of a deleted message stays.
                listView.setAdapter(null);
                isShowing = false;
                relativeEmpty.setVisibility(View.VISIBLE);
                Logcat.e(TAG, "SMS List Null");
            }
        } catch (Exception e) {
            // A failure during the queries is only logged; the adapter on screen stays as the
            // previous fill left it.
            Logcat.e(TAG, "On fillList Error : " + e.toString());
        }
    }

}
