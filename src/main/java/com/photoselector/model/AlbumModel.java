package com.photoselector.model;

/**
 * One album (a folder of the phone's media): its name, how many items it holds and the path of the
 * newest one, which the album item shows as its picture.
 */
public class AlbumModel {

	private String name;
	private int count;
	private String recent;
	private boolean isCheck;

	public AlbumModel(String name, int count, String recent) {
		this.name = name;
		this.count = count;
		this.recent = recent;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void increaseCount() {
		count++;
	}

	public String getRecent() {
		return recent;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
