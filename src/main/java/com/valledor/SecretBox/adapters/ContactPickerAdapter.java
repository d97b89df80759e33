/*
 * Backs the contact-picking list. Each row shows a name and number with the search keyword
 * highlighted, a selection checkbox and the contact photo. One constructor takes phone-book
 * ContactPicker entries and the other takes PrivateContacts entries, and mType decides which list
 * every method reads. In the first mode a tick is refused when DatabaseFunctions already holds a
 * private contact for that phone id, and each click refreshes the selected count in
 * ContactPickerActivity's static tv. In the second mode a tick is refused for contacts that
 * already have a group. Both constructors call DatabaseFunctions.openDB and only log a failure.
 */
package com.valledor.SecretBox.adapters;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valledor.SecretBox.ContactPickerActivity;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.ContactPicker;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Logcat;

import java.io.ByteArrayInputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ContactPickerAdapter extends BaseAdapter {

	private static final String TAG = "ContactPickerAdapter";
	private Context mContext;
	/**
	 * Set to 0 when built from a ContactPicker list and 1 when built from a PrivateContacts list;
	 * only the matching list field is assigned, so the other stays null.
	 */
	private int mType;

	private ArrayList<ContactPicker> mContactPicker;
	private ArrayList<PrivateContacts> mPrivateContact;
	private LayoutInflater mInflater;
	/**
	 * Raised or lowered by accepted checkbox clicks in both modes; the label shown to the user is
	 * recounted from the list by showSelectedCount instead of read from here.
	 */
	private int checkCount;
	/**
	 * Compared as given against lower-cased, accent-stripped text in highlight, so it must be
	 * non-null and only a lower-case keyword can match; an empty keyword turns highlighting off.
	 */
	private String mKeyword;

	/***********************************************************************************
	 * CONSTRUCTOR for ContactPickerAdapter
	 ***********************************************************************************/

	public ContactPickerAdapter(Context c, ArrayList<ContactPicker> contact,
			String keyword) {
		mContext = c;
		mContactPicker = contact;
		mInflater = LayoutInflater.from(mContext);
		mType = 0;
		mKeyword = keyword;
		// A failed open is only logged, so construction still completes.
		try {
			DatabaseFunctions.openDB(mContext);
		} catch (Exception e) {
			Logcat.e(TAG, "DB Open1: " + e.toString());
		}
	}

	/***********************************************************************************
	 * CONSTRUCTOR for ContactPickerAdapter
	 ***********************************************************************************/

	public ContactPickerAdapter(Context c, ArrayList<PrivateContacts> contact,
			int type, String keyword) {
		mContext = c;
		mPrivateContact = contact;
		mInflater = LayoutInflater.from(mContext);
		mType = 1;
		mKeyword = keyword;
		try {
			DatabaseFunctions.openDB(mContext);
		} catch (Exception e) {
			Logcat.e(TAG, "DB Open2: " + e.toString());
		}
	}

	/***********************************************************************************
	 * Method for getCount
	 ***********************************************************************************/

	public int getCount() {
		return mType == 0 ? mContactPicker.size() : mPrivateContact.size();
	}

	/***********************************************************************************
	 * Method for getItem
	 ***********************************************************************************/

	public Object getItem(int position) {
		return mType == 0 ? mContactPicker.get(position) : mPrivateContact
				.get(position);
	}

	/***********************************************************************************
	 * Method for getItemId
	 ***********************************************************************************/

	public long getItemId(int position) {
		// The row index doubles as the id, so ids do not follow an item if the list changes.
		return position;
	}

	/***********************************************************************************
	 * Viewholder for addcontact_list_item xml
	 ***********************************************************************************/

	public class ViewHolder {
		TextView textviewName, textviewNumber;
		CheckBox checkboxMark;
		ImageView imageviewContact;
	}

	/***********************************************************************************
	 * Method for getView
	 ***********************************************************************************/

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views cached in a ViewHolder tag only once, and later binds
		// reuse them, so every piece of row state below is set on each call instead of left from
		// an earlier item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.addcontact_list_item, null);
			holder = new ViewHolder();
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.textview_contactName);
			holder.textviewNumber = (TextView) convertView
					.findViewById(R.id.textview_contactNumber);
			holder.checkboxMark = (CheckBox) convertView.findViewById(R.id.checkbox_mark);
			holder.imageviewContact = (ImageView) convertView
					.findViewById(R.id.imageview_contactpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mType == 0) {
			holder.textviewName.setText(highlight(mContactPicker.get(position).getName()));
			holder.textviewNumber.setText(highlight(mContactPicker.get(position).getNumber()));
			// Copied from the model on every bind so a recycled row does not keep the previous
			// item's tick.
			if (mContactPicker.get(position).isChecked()) {
				holder.checkboxMark.setChecked(true);
			} else {
				holder.checkboxMark.setChecked(false);
			}

			// The listener is replaced on every bind and captures this position, so a click
			// updates the item the row currently shows.
			holder.checkboxMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox_mark);

					// Any private contact already stored for this phone id means the tick is
					// undone below.
					PrivateContacts contactReturn = DatabaseFunctions.getContactByPhoneId(mContactPicker.get(position).getId());
					
					// The CheckBox has already toggled itself when onClick runs, so isChecked is
					// the state the user just asked for.
					if (cb.isChecked()) {
						
						// Both branches end the same way: a toast, then the box and the model flag
						// cleared, with checkCount left unchanged.
						if(contactReturn != null)
						{
							if(contactReturn.getGroupId()  > 0)
							{
								Toast.makeText(mContext,
										mContext.getResources().getString(R.string.Sorry_this_Contact_is_already_added),
										Toast.LENGTH_LONG).show();
								cb.setChecked(false);
								mContactPicker.get(position).setChecked(false);
							}
							else
							{
								Toast.makeText(mContext,
										mContext.getResources().getString(R.string.Sorry_this_Contact_is_already_added),
										Toast.LENGTH_LONG).show();
								cb.setChecked(false);
								mContactPicker.get(position).setChecked(false);
							}
						}
						else
						{
							mContactPicker.get(position).setChecked(true);
							checkCount++;
						}
						
					} else {
						mContactPicker.get(position).setChecked(false);
						checkCount--;
					}

					// Recounts from the list, so the label stays right even when a tick was
					// refused.
					showSelectedCount();

				}
			});
			// Read from the contacts provider on every bind; a null result falls back to the
			// default user icon.
			Bitmap bp = getByteContactPhoto(mContactPicker.get(position).getId());
			if (bp != null) {
				holder.imageviewContact.setImageBitmap(bp);
			} else {
				holder.imageviewContact
						.setImageResource(R.drawable.ic_contacts_default_user);
			}
		} else {
			holder.textviewName.setText(highlight(mPrivateContact.get(position).getUserName()));
			holder.textviewNumber.setText(highlight(mPrivateContact.get(position).getNumber()));
			if (mPrivateContact.get(position).getIsMarked() == true) {
				holder.checkboxMark.setChecked(true);
			} else {
				holder.checkboxMark.setChecked(false);
			}

			holder.checkboxMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox_mark);
					if (cb.isChecked()) {
						// Refused when the private contact already has a positive group id;
						// otherwise the mark is stored on the model.
						if(mPrivateContact.get(position).getGroupId()  > 0)
						{
							Toast.makeText(mContext,
									mContext.getResources().getString(R.string.Sorry_this_Contact_is_already_in_group),
									Toast.LENGTH_LONG).show();
							cb.setChecked(false);
							mPrivateContact.get(position).setIsMarked(false);
						}
						else
						{
							mPrivateContact.get(position).setIsMarked(true);
							checkCount++;
						}
					} else {
						mPrivateContact.get(position).setIsMarked(false);
						checkCount--;
					}

				}
			});
			// The phone-book id, not the private contact's own id, is what finds the photo.
			Bitmap bp = getByteContactPhoto(mPrivateContact.get(position)
					.getPhoneContactId());
			if (bp != null) {
				holder.imageviewContact.setImageBitmap(bp);
			} else {
				holder.imageviewContact
						.setImageResource(R.drawable.ic_contacts_default_user);
			}
		}
		return convertView;
	}

	/***********************************************************************************
	 * Method for getByteContactPhoto
	 ***********************************************************************************/

	public Bitmap getByteContactPhoto(String contactId) {
		// Long.parseLong throws NumberFormatException for a non-numeric id, and the exception
		// leaves getView.
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = mContext.getContentResolver().query(
				photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO },
				null, null, null);
		// Null comes back when the provider gives no cursor, the contact has no photo row, or the
		// blob is null; once a cursor exists, the finally block closes it on every path.
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Highlight keyword in contacts listing
	 */

	@SuppressLint("DefaultLocale")
	private CharSequence highlight(String text) {
		String inputString = text;
		// An empty keyword skips all work and returns the text untouched, which also keeps the
		// loop below from spinning on zero-length matches.
		if (mKeyword.length() > 0) {
			// Matching runs on a folded copy: NFD splits an accented letter into base letter plus
			// combining mark, the marks are removed and the result is lower-cased, so "José"
			// becomes "jose" and the keyword "jos" matches at 0.
			inputString = Normalizer.normalize(inputString, Normalizer.Form.NFD);
			Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
			inputString = pattern.matcher(inputString).replaceAll("").toLowerCase();
			int posStart = inputString.indexOf(mKeyword);
			if (posStart >= 0) {
				// Spans go on the original text at offsets found in the folded copy, so the
				// accents stay visible while matching ignores them.
				Spannable spannable = new SpannableString(text);
				int posEnd = 0;
				while (posStart >= 0) {
					// Offsets are clamped to the original length so a span never runs past its
					// end; for "José" and "jos", posStart 0 and posEnd 3 colour "Jos".
					posStart = Math.min(posStart, text.length());
					posEnd = Math.min(posStart + mKeyword.length(), text.length());
					spannable.setSpan(new ForegroundColorSpan( Color .parseColor("#2ea0d5")), posStart, posEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Searching again from posEnd finds the next non-overlapping match, and
					// indexOf returns -1 when none remain, ending the loop.
					posStart = inputString.indexOf(mKeyword, posEnd);
				}
				return spannable;
			}
		}
		return text;
	}

	/**
	 * Counts only the ContactPicker list; with no list or an empty list the label is left as it
	 * was.
	 */
	private void showSelectedCount()
	{
		int count = 0;
		if(mContactPicker != null && mContactPicker.size() > 0)
		{
			
			for(int i=0; i<mContactPicker.size(); i++)
			{
				if(mContactPicker.get(i).isChecked())
				{
					count++;
				}
			}
			// With three items ticked the label reads the hide string followed by " (3)"; with
			// none, just the hide string.
			if (count> 0) {
				ContactPickerActivity.tv.setText(mContext.getResources().getString(R.string.hide)  +
						" (" + count + ")");
			} else {
				ContactPickerActivity.tv.setText(mContext.getResources().getString(R.string.hide));
			}
		}
	}
}
