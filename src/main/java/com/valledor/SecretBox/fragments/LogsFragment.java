/*
 * Shows the call log of the contact whose id is in SmsAndLogActivity.sContactId and offers Call
 * and Delete for a tapped entry. fillListView runs from onActivityCreated and again from onResume,
 * so the list picks up changes made elsewhere. initGlobals, called from onCreateView, must have
 * set listView and relativeEmpty before either fill. Exceptions in setup and filling are
 * swallowed.
 */
package com.valledor.SecretBox.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.valledor.SecretBox.adapters.LogsAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.PhoneLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogsFragment extends Fragment {
    private View mView;
    private ListView listView;
    private RelativeLayout relativeEmpty;
    private LogsAdapter adapter;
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
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            fillListView();
        } catch (Exception e) {
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            fillListView();
        } catch (Exception e) {
        }
        super.onResume();
    }

    private void initGlobals() {
        relativeEmpty = (RelativeLayout) mView.findViewById(R.id.relative_empty);
        listView = (ListView) mView.findViewById(R.id.listview_log);
        relativeEmpty.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActionDialog(position);
            }
        });
    }


    private void fillListView() {
        try {
            // Reads the static contact id held by SmsAndLogActivity, so the list shows whichever
            // contact that activity holds at fill time.
            mLogs = DatabaseFunctions.getCallLog(SmsAndLogActivity.sContactId);
            if(mLogs!=null && mLogs.size()>0)
            {
               adapter = new LogsAdapter(getActivity(),mLogs);
                listView.setAdapter(adapter);
                relativeEmpty.setVisibility(View.GONE);
            }
            else
            {
                relativeEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
    private void openActionDialog(final int position) {
        // The labels come from resources, and the click handler below compares against the same
        // strings to tell the two actions apart.
        List<String> list = Arrays.asList(getString(R.string.call), getString(R.string.delete_option));

        // The entry is fetched when the dialog opens and captured, together with its position, for
        // the handler.
        final PhoneLog phoneLog = (PhoneLog) adapter.getItem(position);
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Actions");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.call))) {
                    try
                    {
                        // ACTION_CALL places the call at once instead of opening the dialer; it
                        // needs the CALL_PHONE permission, and any failure to start it is silently
                        // dropped.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phoneLog.getContactNumber()));
                        startActivity(callIntent);
                    }
                    catch (Exception e) {}
                }
                if (items[item].equals(getString(R.string.delete_option)))
                {
                    // The row leaves the list only after the database delete reports success; for
                    // a tap on row 2, index 2 is removed from mLogs, the list handed to the
                    // adapter at the last fill, and the adapter is told to redraw.
                    if(DatabaseFunctions.deleteLog(phoneLog.getmLogId()))
                    {
                        mLogs.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }).create().show();
    }
}
