package com.valledor.SecretBox;

import android.widget.BaseAdapter;

import com.valledor.SecretBox.adapters.HiddenDocumentAdapter;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;

import java.util.ArrayList;

/**
 * The Files screen: lists the hidden documents of /SecretBox/Documents; a row opens one, edit mode
 * restores or deletes the checked ones, and the add button picks documents of the phone to hide.
 */
public class HidenDocumentActivity extends HiddenFilesActivity {

	public HidenDocumentActivity() {
		super(R.layout.activity_documents, R.id.listview_document, "Documents", Global.DOCUMENT,
				ScannedDocumentActivity.class, R.string.files_menu, R.string.select_documents,
				R.string.restore_documents_dialog_title, R.string.restore_documents_dialog_confirmation_message,
				R.string.please_select_document_to_restore,
				R.string.delete_documents_dialog_title, R.string.delete_documents_dialog_confirmation_message,
				R.string.please_select_document_to_delete, R.string.document_not_deleted);
	}

	@Override
	protected boolean isEditing() {
		return Global.IS_HIDE_DOCUMENT_EDITING;
	}

	@Override
	protected void setEditing(boolean editing) {
		Global.IS_HIDE_DOCUMENT_EDITING = editing;
	}

	@Override
	protected BaseAdapter newAdapter(ArrayList<SecretFile> files) {
		return new HiddenDocumentAdapter(this, files);
	}
}
