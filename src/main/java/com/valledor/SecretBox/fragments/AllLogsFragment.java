/*
 * Shows the latest call entry for each private contact and opens SmsAndLogActivity for the tapped
 * contact. onCreateView inflates the layout and calls initGlobals, which fills the list once;
 * nothing refills it when the fragment resumes. Any exception during setup is swallowed, so the
 * returned view can be null if inflation failed.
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
import com.valledor.SecretBox.adapters.AllLogsAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class AllLogsFragment extends Fragment {
    private static final String TAG = "AllLogsFragment";
    private View mView;
    private ListView listView;
    private RelativeLayout relativeEmpty;
    private AllLogsAdapter adapter;
    private ArrayList<PhoneLog> mLogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.log_list, null);
            initGlobals();
        } catch (Exception e) {
        }
        return mView;
    }

    private void initGlobals() {
        relativeEmpty = (RelativeLayout) mView.findViewById(R.id.relative_empty);
        listView = (ListView) mView.findViewById(R.id.listview_log);
        // The empty panel starts visible and is hidden only when the fill finds at least one log.
        relativeEmpty.setVisibility(View.VISIBLE);
        fillListViewLastLog();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is set only when the fill found rows, so a click can only reach here
                // with an adapter in place.
                PhoneLog log = (PhoneLog) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), SmsAndLogActivity.class);
                intent.putExtra("id", log.getmContactId());
                intent.putExtra("phoneNumber", log.getContactNumber());
                // Passes the string "0" as position, where the SMS list passes "1".
                intent.putExtra("position", "0");
                startActivity(intent);


            }
        });
    }

    private void fillListViewLastLog() {
        try {
            ArrayList<PrivateContacts> contacts = DatabaseFunctions.getContacts();
            mLogs = new ArrayList<PhoneLog>();
            for (PrivateContacts contact : contacts) {
                PhoneLog log = new PhoneLog();
                // The placeholder PhoneLog is replaced by the query result; a contact with no call
                // entry yields null and is skipped, so three contacts with one call among them
                // give a one-row list.
                log = DatabaseFunctions.getLastMessageForContact(contact.getId(), Global.CALL);
                if (log != null) {
                    mLogs.add(log);
                }
            }
            if (mLogs != null && mLogs.size() > 0) {
                relativeEmpty.setVisibility(View.GONE);

                adapter = new AllLogsAdapter(getActivity(), mLogs);
                listView.setAdapter(adapter);
            } else {
                relativeEmpty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logcat.e(TAG, e.toString());
        }
    }

}
