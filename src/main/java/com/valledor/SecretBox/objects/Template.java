/*
 * Holds one template's integer id, text and custom flag. The empty constructor leaves these as 0,
 * null and false until the setters fill them.
 */
package com.valledor.SecretBox.objects;

public class Template {
	private int mTempletId;
	private String mTempletText;
	private boolean isCustomTemplate;
	
	public Template() {
		
	}
	
	/**
	 * The flag separates custom templates from the rest.
	 */
	public Template(int mTempletId, String mTempletText,boolean isCustomTemplate) {
		this.mTempletId = mTempletId;
		this.mTempletText = mTempletText;
		this.isCustomTemplate = isCustomTemplate;
	}
	
	public int getId() {
		return mTempletId;
	}
	
	public void setId(int mTempletId) {
		this.mTempletId = mTempletId;
	}
	
	public String getText() {
		return mTempletText;
	}
	
	public void setText(String mTempletText) {
		this.mTempletText = mTempletText;
	}

	public boolean isCustomTemplate() {
		return isCustomTemplate;
	}

	public void setCustomTemplate(boolean isCustomTemplate) {
		this.isCustomTemplate = isCustomTemplate;
	}
	
	
}
