/*
 * Screen for creating a group: the user names it, picks a block action from a spinner and, for the
 * message action, picks a template from a list where templates can also be added, edited or
 * deleted. onCreate opens the database and calls initGlobals, which finds the views and attaches
 * every listener. The spinner and the chosen-message label start the getTemplateList task, and its
 * onPostExecute replaces mTemplatesList and rebinds the list. The list listeners, the two dialogs
 * and the add button share mTemplatesList, mPosition, mTemplateId, update and mUpdateTemplateId.
 * The Save text in the action bar checks the name and the template choice, then writes the group
 * through DatabaseFunctions.saveGroup.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ActionsAdapter;
import com.valledor.SecretBox.adapters.TemplateAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Actions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.Template;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddGroupActivity extends AppCompatActivity {
	private static final String TAG = "AddGroupActivity";
	private ActionBar mActionBar;
	public RelativeLayout relativeCustomMessage;
	public EditText edittextGroup, edittextTemplate;
	public TextView textviewTemplate;
	public ImageView imageAdd;
	public Spinner spinnerAction;
	public ListView listviewTemplate;
	public ArrayList<Template> mTemplatesList;
	public int mGroupId;
	/**
	 * Block action chosen in the spinner; it equals the selected position, 0 to 3, and is stored
	 * with the group on Save.
	 */
	private int mBlockOption;
	/**
	 * When true, the add button updates the template mUpdateTemplateId instead of inserting a new
	 * one; Edit sets it and a successful update clears it.
	 */
	private Boolean update = false;
	/**
	 * Id of the template picked for the group, with -1 meaning none; Save treats any value of 0 or
	 * less as no choice.
	 */
	private int mTemplateId = -1;
	/**
	 * List position of the template that was last long-pressed; the edit and delete callbacks read
	 * it later, so it must index the mTemplatesList that was current when the dialog opened.
	 */
	private int mPosition = -1;
	/**
	 * Template chosen with Edit; the add button updates it.
	 */
	private int mUpdateTemplateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		// Failures from openDB are ignored here, so the screen still opens and later database
		// calls run anyway.
		try {
			DatabaseFunctions.openDB(this);
		} catch (Exception e) {
		}
		// Ads are hidden when the billing status is true and shown otherwise.
		if (MobileArts_Billing.getBillingStatus(this))
			AdMob.hideAds(this);
		else
			AdMob.showAds(this);
		initGlobals();
	}

	private void initGlobals() {

		// getSupportActionBar can return null when the theme has no action bar; the catch then
		// only skips the title and Up arrow setup.
		try {
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(R.string.add_group);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Throwable e) {
		}

		relativeCustomMessage = (RelativeLayout) findViewById(R.id.relative_custom_message);
		edittextGroup = (EditText) findViewById(R.id.edittext_Groupname);
		spinnerAction = (Spinner) findViewById(R.id.spinner_action);
		textviewTemplate = (TextView) findViewById(R.id.textviewTemplate);
		imageAdd = (ImageView) findViewById(R.id.button_addtemplate);
		edittextTemplate = (EditText) findViewById(R.id.edittext_template);
		listviewTemplate = (ListView) findViewById(R.id.listview_template);

		// The template panel and the chosen-message label start hidden; the spinner selection
		// decides when they appear.
		relativeCustomMessage.setVisibility(View.GONE);
		textviewTemplate.setVisibility(View.GONE);
		setupSpinner();
		
		// Tapping the chosen-message label reopens the template panel and reloads the list from
		// the database.
		textviewTemplate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					relativeCustomMessage.setVisibility(View.VISIBLE);
					setUpCustomMessageRelativeLayout();
			}
		});
		
		imageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button serves as both insert and update, and the update flag chooses
				// which.
				if (update) {
					updateTemplate();
				} else {
					saveTemplate();
				}
			}
		});
		listviewTemplate
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					
						// A tap selects that template for the group and shows its raw text,
						// without the message prefix that setTemplateId and the spinner add, then
						// hides the panel.
						mTemplateId = mTemplatesList.get(position).getId();
						textviewTemplate.setVisibility(View.VISIBLE);
						textviewTemplate.setText(mTemplatesList.get(position).getText().toString());
						relativeCustomMessage.setVisibility(View.GONE);
					}
				});
		listviewTemplate
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parentView,
							View view, int position, long id) {
						Logcat.e(TAG,
								"is Custom: "
										+ mTemplatesList.get(position)
												.isCustomTemplate());
						// Only custom templates can be edited or deleted; the others just get a
						// toast.
						if (mTemplatesList.get(position).isCustomTemplate()) {
							openActionDialog(position);
						} else {
							Toast.makeText(
									AddGroupActivity.this,
									R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom,
									Toast.LENGTH_LONG).show();
						}
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save is a bold text view set as the item's action view, so its own click listener
		// handles taps instead of onOptionsItemSelected.
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.save));
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setPadding(0, 0, 25, 0);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(18);
		menu.add(0, R.id.actionBarTextSave, 1, R.string.save)
				.setActionView(tv)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed name must not be empty; for example "  " trims to length 0 and gets
				// the enter-name toast.
				if (edittextGroup.getText().toString().trim().length() > 0) {
					// The auto-reply action needs a chosen template, so an mTemplateId of -1 or 0
					// blocks the save.
					if (mBlockOption == Global.AUTO_REPLAY_WITH_MESSAGE && mTemplateId <= 0) {
						Toast.makeText(
								AddGroupActivity.this,
								getResources().getString(
										R.string.Please_select_message),
								Toast.LENGTH_LONG).show();
					} else {
						// Stores the trimmed name, the template id (which may be -1) and the block
						// option, then closes the screen on success.
						if (DatabaseFunctions.saveGroup(edittextGroup.getText()
								.toString().trim(), mTemplateId, mBlockOption)) {
							Logcat.e(TAG, "Save Group saved");
							finish();
						} else {
							// The screen stays open with the input, so the user can try again.
							Logcat.e(TAG, "Save Group Not Save");
							Toast.makeText(AddGroupActivity.this, R.string.Unable_to_Save,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							AddGroupActivity.this,
							getResources().getString(
									R.string.Please_enter_Group_Name),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow only closes the screen, without saving.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	private void setupSpinner() {
		// The spinner lists the actions, and its listener maps the selected position straight to
		// mBlockOption.
		ActionsAdapter mActionsAdapter = new ActionsAdapter(
				Actions.getActions(AddGroupActivity.this), AddGroupActivity.this);

		spinnerAction.setAdapter(mActionsAdapter);
		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection first hides the template panel; only position 2 shows it again.
				relativeCustomMessage.setVisibility(View.GONE);
				if (position == 0) {
					textviewTemplate.setVisibility(View.GONE);
					mBlockOption = 0;
				}
				if (position == 1) {
					textviewTemplate.setVisibility(View.GONE);
					mBlockOption = 1;
				}
				// Position 2 is the message action: it shows the panel, reloads the templates and,
				// if a template is already chosen, shows its text after the message label; if the
				// stored text is empty, the label is cleared instead.
				if (position == 2) {
					mBlockOption = 2;
					relativeCustomMessage.setVisibility(View.VISIBLE);
					setUpCustomMessageRelativeLayout();
					if (mTemplateId > 0) {
						textviewTemplate.setVisibility(View.VISIBLE);
						String template = DatabaseFunctions
								.getTemplateMessage(mTemplateId);
						if (template.length() > 0)
							textviewTemplate.setText(getResources().getString(
									R.string.message)
									+ template);
						else
							textviewTemplate.setText("");
					} else {
						textviewTemplate.setVisibility(View.GONE);
					}
				}
				if (position == 3) {
					textviewTemplate.setVisibility(View.GONE);
					mBlockOption = 3;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void setGroupName(String name) {
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		edittextGroup.setText("" + name);
	}

	public void setInCommingAction(int actionId) {
		// actionId is used as a spinner position, which the selection listener maps to
		// mBlockOption, so it should be between 0 and 3.
		spinnerAction.setSelection(actionId);
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
	}

	public void setTemplateId(int templateId) {
		// Shows the template's text with the message prefix; an id of 0 or less leaves the label
		// hidden.
		textviewTemplate.setVisibility(View.GONE);
		mTemplateId = templateId;
		if (mTemplateId > 0) {
			textviewTemplate.setVisibility(View.VISIBLE);
			String template = DatabaseFunctions.getTemplateMessage(mTemplateId);
			textviewTemplate.setText(getResources().getString(R.string.message)
					+ template);

		}
	}

	private void setUpCustomMessageRelativeLayout() {
		// Showing the panel always reloads the templates in the background.
		new getTemplateList().execute();
	}

	public void setTemplateList() {
		// Builds a new adapter over mTemplatesList on each call.
		TemplateAdapter adapter = new TemplateAdapter(AddGroupActivity.this,
				mTemplatesList);
		listviewTemplate.setAdapter(adapter);
	}

	/**
	 * This method open action on click of list item for (edit, delete)
	 * 
	 */
	private void openActionDialog(int position) {
		// Stored for the dialog callbacks, which run after this method returns.
		mPosition = position;
		final CharSequence[] items;
		List<String> list = Arrays.asList(
				getResources().getString(R.string.edit_option),
				getResources().getString(R.string.delete_option));
		items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddGroupActivity.this);
		builder.setTitle(R.string.actions);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen row is matched by its label text, not by its index.
				if (items[item].equals(getResources().getString(
						R.string.edit_option))) {
					// Edit copies the text into the editor so the add button can write it back.
					edittextTemplate.setText(""
							+ mTemplatesList.get(mPosition).getText());
					mUpdateTemplateId = mTemplatesList.get(mPosition).getId();
					// The add button now updates that template instead of saving a new one,
					// until an update succeeds.
					update = true;
				}
				if (items[item]
						.toString()
						.equalsIgnoreCase(
								getResources().getString(
										R.string.delete_option))) {
					// Delete asks for confirmation; both buttons share dialogClickListener, which
					// acts only on the positive one.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddGroupActivity.this);
					builder.setMessage(
							getResources()
									.getString(
											R.string.are_you_sure_to_delete_this_message))
							.setPositiveButton(
									getResources().getString(R.string.yes),
									dialogClickListener)
							.setNegativeButton(
									getResources().getString(R.string.no),
									dialogClickListener).show();
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Handles the delete confirmation for the template at mPosition; the negative button matches
	 * no case and does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// A template that is still assigned to a contact is not deleted.
				if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(
						mPosition).getId()))
					Toast.makeText(
							AddGroupActivity.this,
							R.string.You_cannot_delete_this_template_because_its_assigned_to_contact,
							Toast.LENGTH_LONG).show();
				else {
					if (DatabaseFunctions.deleteTemplate(mTemplatesList.get(
							mPosition).getId())) {
						Toast.makeText(AddGroupActivity.this,
								R.string.message_Deleted, Toast.LENGTH_LONG)
								.show();
						// A deleted template can no longer be the group's choice.
						if (mTemplatesList.get(mPosition).getId() == mTemplateId) {
							mTemplateId = -1;
							textviewTemplate.setVisibility(View.GONE);
						}
						// The list is reloaded from the database rather than changed in place.
						new getTemplateList().execute();
					} else
						Toast.makeText(AddGroupActivity.this,
								R.string.message_Not_Delete, Toast.LENGTH_LONG)
								.show();
				}
				break;
			}
		}
	};

	/**
	 * Save new template in database
	 */
	public void saveTemplate() {
		// Concatenating with "" keeps message from being null; only a length of 0 is rejected, so
		// text made only of spaces is saved.
		String message = "" + edittextTemplate.getText().toString();
		if (message.length() == 0) {
			Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG)
					.show();
		} else {
			// On success the editor is cleared and the list reloaded; on failure the text stays
			// for another try.
			if (DatabaseFunctions.saveTemplate(message, true)) {
				edittextTemplate.setText("");
				new getTemplateList().execute();
			} else {
				Toast.makeText(this, R.string.Unable_to_Save, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * This method update existing template
	 */
	private void updateTemplate() {
		// Any exception is only logged, and update stays true, so the next press of add tries the
		// update again.
		try {
			String message = "" + edittextTemplate.getText().toString();
			if (message.length() == 0) {
				Toast.makeText(this, R.string.Please_set_message,
						Toast.LENGTH_LONG).show();
			} else {
				if (DatabaseFunctions.updateTemplate(
						mUpdateTemplateId, message)) {
					edittextTemplate.setText("");
					update = false;
					new getTemplateList().execute();
				} else {
					Toast.makeText(this, R.string.Unable_to_Update,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Logcat.e(TAG, "UpdateTemplate: " + e.toString());
		}
	}

	/**
	 * Loads all templates off the main thread behind a progress dialog that cannot be cancelled,
	 * then rebinds the list on the main thread.
	 */
	private class getTemplateList extends
			AsyncTask<String, Integer, ArrayList<Template>> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AddGroupActivity.this);
			pd.setTitle(getResources()
					.getString(R.string.Get_message));
			pd.setMessage(getResources()
					.getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Template> doInBackground(String... params) {

			ArrayList<Template> list = null;
			try {
				// A database error gives null, which onPostExecute handles like an empty result.
				list = DatabaseFunctions.getTemplates();
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Template> result) {
			try {
				pd.dismiss();
				// A null or empty result leaves the previous mTemplatesList and adapter unchanged.
				if(result != null && result.size() > 0)
				{
					mTemplatesList = result;
					setTemplateList();
				}
			} catch (Exception e) {
				Logcat.e(TAG,
						"Get Template List Dialog: " + e.toString());
			}
			super.onPostExecute(result);
		}
	}
}
