/*
 * Callback contract for reporting a sync's errors, progress percent, file count and completion
 * sizes.
 */
package com.ma.amazonsync.listners;

public interface AmazonSyncListner {

	public void onSyncError(String msg);

	public void onSyncComplete(long currentSize, long totalSize);

	public void onSyncProgress(int percent);

	public void onFilesToProcess(int totalFiles);

}
