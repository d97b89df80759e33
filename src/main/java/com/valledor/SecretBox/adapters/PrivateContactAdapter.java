/*
 * Lists private contacts with name, number, stored id, a contact photo and an icon for the
 * contact's block type. getByteContactPhoto fetches each photo from the phone's contacts provider
 * on every bind, using the entry's phone contact id, and a default icon is shown when none is
 * found. The constructor chosen sets the mode. The two-argument one shows plain text, while the
 * four-argument one with a non-zero type colors each keyword match in the name and number through
 * highlight.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PrivateContacts;

import java.io.ByteArrayInputStream;
import java.text.Normalizer;
import java.util.ArrayList;

public class PrivateContactAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PrivateContacts> mContactList;
	private String mKeyword;
	private int mType;

	public PrivateContactAdapter(Context cxt,
			ArrayList<PrivateContacts> contacts) {
		mContext = cxt;
		mContactList = contacts;
		mInflater = LayoutInflater.from(mContext);
		// mKeyword stays null here; type 0 keeps getView from calling highlight, which reads
		// mKeyword.length().
		mType = 0;
		
	}
	
	public PrivateContactAdapter(Context cxt,
			ArrayList<PrivateContacts> privateContact, int type, String keyword) {
		mContext = cxt;
		mContactList = privateContact;
		mInflater = LayoutInflater.from(mContext);
		mKeyword = keyword;
		mType = type;
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.textview_contactName);
			holder.textviewNumber = (TextView) convertView
					.findViewById(R.id.textview_contactNumber);
			holder.imageviewContact = (ImageView) convertView
					.findViewById(R.id.imageview_contactpic);
			holder.imageviewBlock = (ImageView) convertView
					.findViewById(R.id.imageview_blockimage);
			holder.textviewId = (TextView) convertView
					.findViewById(R.id.textviewContactId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Non-zero types pass through highlight, which returns a Spannable when the keyword
		// matches and the plain text otherwise.
		if(mType == 0){
			holder.textviewName.setText("" + mContactList.get(position).getUserName());
			holder.textviewNumber.setText(""+mContactList.get(position).getNumber());
		}else{
			holder.textviewName.setText(highlight(mContactList.get(position).getUserName()) );
			holder.textviewNumber.setText(highlight(mContactList.get(position).getNumber()));
		}
		
		holder.textviewId.setText(""+mContactList.get(position).getId());
		
		// The provider is queried on every bind, on the thread that calls getView.
		Bitmap bitmap = getByteContactPhoto(mContactList.get(position).getPhoneContactId());
		if(bitmap != null){
			holder.imageviewContact.setImageBitmap(bitmap);
		}else{
			holder.imageviewContact.setImageResource(R.drawable.ic_contacts_default_user);
		}
		
		// Only the four block types checked below change the icon.
		int blockType = mContactList.get(position).getBlockTypeId();
		if(blockType == Global.ALLOW){
			holder.imageviewBlock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_answerit));
		}
		
		if(blockType == Global.MUTE){
			holder.imageviewBlock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_muteit));
		}
		
		if(blockType == Global.AUTO_REPLAY_WITH_MESSAGE){
			holder.imageviewBlock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_autoreply_with_message));
		}
		
		if(blockType == Global.HUNG_UP){
			holder.imageviewBlock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_hang_up));
		}
		

		return convertView;
	}

	public class ViewHolder {
		ImageView imageviewContact, imageviewBlock;
		TextView textviewName, textviewNumber, textviewId;
	}

	/**
	 * Returns null when the provider gives no cursor, no row or a null blob. The cursor is closed
	 * in finally even if decoding throws. contactId must parse as a long, otherwise Long.parseLong
	 * throws NumberFormatException.
	 */
	public Bitmap getByteContactPhoto(String contactId) {

		Bitmap bitmap = null;
		Uri contactUri = ContentUris
				.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(contactId));
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		// Queries the contact's photo subdirectory for just the PHOTO column, which holds the
		// image as a blob.
		Cursor cursor = mContext.getContentResolver().query(photoUri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				null, null, null);
		if (cursor == null) {
			return bitmap;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
				}
			}
		} finally {
			cursor.close();
		}

		return bitmap;
	}
	
	@SuppressLint("NewApi")
	private CharSequence highlight(String text) {
		// An empty keyword returns the text unchanged. The keyword itself is not normalized, so it
		// matches only if it is already lower-case and accent-free.
		if (mKeyword.length() > 0) {
			// match against an accent-free lower-case copy, but span the original text
			String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
					.toLowerCase();
			// Example: text "José Pérez" with keyword "pe" normalizes to "jose perez", so start is
			// 5 and the span covers "Pé" at 5 to 7 in the original.
			int start = normalizedText.indexOf(mKeyword);
			if (start >= 0) {
				Spannable spannable = new SpannableString(text);
				while (start >= 0) {
					// Clamped because the normalized copy can be shorter than the original when it
					// held separate combining marks, and a span must not run past the original's
					// end.
					int spanStart = Math.min(start, text.length());
					int spanEnd = Math.min(start + mKeyword.length(),
							text.length());
					spannable.setSpan(new ForegroundColorSpan(
							Color.parseColor("#2ea0d5")), spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The search resumes at the end of the previous match, so matches never
					// overlap; for example, keyword "aa" in "aaaa" gives spans 0 to 2 and 2 to 4.
					start = normalizedText.indexOf(mKeyword, spanEnd);
				}
				return spannable;
			}
		}
		return text;
	}

}
