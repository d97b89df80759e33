/*
 * Shows the stored contact groups in a list, swapping to an empty-state layout when the database
 * returns none. onCreate opens the database, sets up the action bar and floating add menu, and
 * fills the list on the main thread. Each onResume reloads it through a background task that shows
 * a progress dialog while DatabaseFunctions.getGroups runs. Both load paths store a non-empty
 * result in the static mGroupList, which the row-click listener indexes by position to pass a
 * group's id, name, block type and template to the edit screen. Tapping the contacts tab replaces
 * this activity with the contacts one.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.GroupAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Group;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class GroupsTabActivity extends AppCompatActivity {

	private static final String TAG = "GroupsTabActivity";
	/**
	 * When true, the next onResume reloads synchronously instead of starting the background task,
	 * and clears the flag so it applies to that one resume only.
	 */
	private boolean isFromContactPicker = false;
	private ActionBar mActionBar;
	private ListView listView;
	private FloatingActionMenu menuAdd;
	private RelativeLayout relativeEmpty, relativeContacts;
	/**
	 * Public and static, so it outlives any one instance; it is replaced only when a load returns
	 * at least one group, so an empty result keeps the old list while the empty layout is shown.
	 */
	public static ArrayList<Group> mGroupList;
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		initGlobal();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The home (up) arrow closes this screen and returns to whatever started it.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		// Any exception from loading or the billing check is swallowed so super.onResume still
		// runs.
		try {
			if (isFromContactPicker) {
				isFromContactPicker = false;
				getGroupListOnUI();
			} else {
				new getGroupList().execute();
			}
			if (MobileArts_Billing.getBillingStatus(GroupsTabActivity.this)) {
				AdMob.hideAds(GroupsTabActivity.this);
			} else {
				AdMob.showAds(GroupsTabActivity.this);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}


	private void initGlobal() {
		try {
			// Must open before getGroupListOnUI at the end of this method reads groups.
			DatabaseFunctions.openDB(GroupsTabActivity.this);
			// Kept in its own try so that a null action bar only skips this setup and the view
			// wiring below still happens.
			try {
				mActionBar = getSupportActionBar();
				mActionBar.setElevation(0);
				modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
				mActionBar.setDisplayHomeAsUpEnabled(true);

			} catch (Throwable e) {
			}
			menuAdd = (FloatingActionMenu) findViewById(R.id.menu_add);
			listView = (ListView) findViewById(R.id.listview_group);
			relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
			relativeContacts = (RelativeLayout) findViewById(R.id.relative_tab_contacts);

			// Starts in the empty state until a load finds groups.
			listView.setVisibility(View.GONE);
			relativeEmpty.setVisibility(View.VISIBLE);

			menuAdd.setClosedOnTouchOutside(true);
			menuAdd.showMenuButton(true);

			menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupsTabActivity.this, AddGroupActivity.class);
					startActivity(intent);
				}
			});
			// Starting contacts, removing the transition animation and finishing this activity
			// makes the two screens swap like tabs instead of stacking.
			relativeContacts.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupsTabActivity.this, ContactsTabActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});


			getGroupListOnUI();
		} catch (Exception e) {
		}
	}

	private void modifyActionBar(final int title, final int icon, final boolean showIcon) {
		try {
			mActionBar.setTitle(title);
			mActionBar.setHomeAsUpIndicator(icon);
			mActionBar.setHomeButtonEnabled(showIcon);
			mActionBar.setDisplayHomeAsUpEnabled(showIcon);
		} catch (Throwable e) {

		}
	}

	/**
	 * Builds a fresh adapter over mGroupList on every load; the click listener reads mGroupList at
	 * click time, so a row position indexes the same list the adapter was built from.
	 */
	private void loadGroupsList() {
		try {
			GroupAdapter adapter = new GroupAdapter(GroupsTabActivity.this, mGroupList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
					Intent intent = new Intent(GroupsTabActivity.this, EditGroupActivity.class);
					final Group group = mGroupList.get(position);
					intent.putExtra("groupId", group.getmGroupId());
					intent.putExtra("groupName", group.getmGroupName());
					intent.putExtra("groupBlockTypeId", group.getmBlockTypeId());
					intent.putExtra("groupTemplateId", group.getmTempletId());
					startActivity(intent);

				}
			});
		} catch (Exception e) {
			Logcat.e(TAG, "Load Contact List: " + e.toString());
		}

	}

	/**
	 * Same branching as onPostExecute, run directly on the main thread: groups found shows the
	 * list, none or an exception shows the empty layout.
	 */
	private void getGroupListOnUI() {
		try {
			final ArrayList<Group> result = DatabaseFunctions.getGroups();
			if (result != null && result.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				relativeEmpty.setVisibility(View.GONE);
				mGroupList = result;
				loadGroupsList();
			} else {
				listView.setVisibility(View.GONE);
				relativeEmpty.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			listView.setVisibility(View.GONE);
			relativeEmpty.setVisibility(View.VISIBLE);
			Logcat.e(TAG, "On Post Execute: " + e.toString());
		}

	}

	/**
	 * Loads groups off the main thread; an exception in the query leaves the result null, which
	 * onPostExecute treats like an empty list.
	 */
	public class getGroupList extends AsyncTask<String, Integer, ArrayList<Group>> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(GroupsTabActivity.this);
			pd.setTitle(getString(R.string.getting_group));
			pd.setMessage(getString(R.string.please_wait));
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Group> doInBackground(final String... params) {
			ArrayList<Group> result = null;
			try {
				result = DatabaseFunctions.getGroups();
			} catch (Exception e) {
				Logcat.e(TAG, "Get Contacts Backgourn: " + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(final ArrayList<Group> result) {
			try {
				// Dismissed first so the progress dialog closes even if the view updates below
				// throw.
				pd.dismiss();
				if (result != null && result.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					relativeEmpty.setVisibility(View.GONE);
					mGroupList = result;
					loadGroupsList();
				} else {
					listView.setVisibility(View.GONE);
					relativeEmpty.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				listView.setVisibility(View.GONE);
				relativeEmpty.setVisibility(View.VISIBLE);
				Logcat.e(TAG, "On Post Execute: " + e.toString());
			}
			super.onPostExecute(result);
		}
	}

}
