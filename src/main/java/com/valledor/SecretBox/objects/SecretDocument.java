package com.valledor.SecretBox.objects;

import com.valledor.SecretBox.R;

/**
 * Document kinds the app knows, told apart by their file extension.
 */
public class SecretDocument {

	/** The icon of a document with this extension; ic_doc_other for a kind the app does not know. */
	public static int getIconResource(String extension) {
		String ext = extension == null ? "" : extension.toLowerCase();
		if (ext.equals("pdf"))
			return R.drawable.ic_doc_pdf;
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("odt") || ext.equals("rtf"))
			return R.drawable.ic_doc_word;
		if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("ods") || ext.equals("csv"))
			return R.drawable.ic_doc_excel;
		if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("odp"))
			return R.drawable.ic_doc_ppt;
		if (ext.equals("txt"))
			return R.drawable.ic_doc_txt;
		return R.drawable.ic_doc_other;
	}
}
