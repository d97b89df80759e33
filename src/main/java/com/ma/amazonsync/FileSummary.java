package com.ma.amazonsync;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;

/**
 * Wraps one S3 listing entry. The folder helpers assume keys shaped like "root/Images/photo.jpg".
 */
public class FileSummary {
	public static final String FOLDER_IMAGE = "Images";
	public static final String FOLDER_AUDIO = "Audios";
	public static final String FOLDER_VIDEO = "Videos";
	private S3ObjectSummary summary;

	public FileSummary(S3ObjectSummary objectSummary) {

		summary = objectSummary;
	}

	public S3ObjectSummary getSummary() {
		return summary;
	}

	public void setSummary(S3ObjectSummary summary) {
		this.summary = summary;
	}

	public String getFolder() {

		// Returns the text between the first and last slash, e.g. "root/Images/a.jpg" gives
		// "Images". A key with fewer than two slashes gives "".
		String key = summary.getKey();
		// returns us value other than FILE CONTENTS..like audio.. video..or
		// image..
		int start = key.indexOf('/', 0) + 1;
		return key.substring(start, Math.max(start, key.lastIndexOf('/')));
	}

	public String getFileName() {
		// A key without any slash returns the whole key.
		String key = summary.getKey();
		// we want to return file name only for now here..

		return key.substring(key.lastIndexOf('/') + 1, key.length());
	}

	public String getFileExtension() {
		// With no dot, lastIndexOf gives -1, so the whole key is returned.
		String key = summary.getKey();

		return key.substring(key.lastIndexOf('.') + 1, key.length());
	}

	public static ArrayList<FileSummary> getImagesList(ArrayList<FileSummary> summary) {
		return getFolderItems(summary, FOLDER_IMAGE);
	}

	public static ArrayList<FileSummary> getAudiosList(ArrayList<FileSummary> summary) {
		return getFolderItems(summary, FOLDER_AUDIO);
	}

	public static ArrayList<FileSummary> getVideosList(ArrayList<FileSummary> summary) {
		return getFolderItems(summary, FOLDER_VIDEO);
	}

	/** Returns folder items as per folder name */

	private static ArrayList<FileSummary> getFolderItems(ArrayList<FileSummary> summary, String folder) {

		// Matching is exact and case-sensitive. A null or empty list yields an empty list, never
		// null.
		ArrayList<FileSummary> items = new ArrayList<FileSummary>();
		if (summary != null && summary.size() > 0) {

			for (FileSummary fileSummary : summary) {

				if (fileSummary.getFolder().equals(folder)) {

					items.add(fileSummary);
				}
			}
		}

		return items;

	}
}
