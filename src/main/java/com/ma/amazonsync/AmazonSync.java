/*
 * Keeps a local folder and a folder in an S3 bucket in step, using AmazonUtil for listing, folder
 * size and deletes and the AWS TransferManager for uploads and downloads. Each public operation
 * starts an Android AsyncTask that lists cloud objects, scans the local tree into allFiles,
 * compares the two through getUploadList, getDownloadList or getDeleteList, and reports to an
 * AmazonSyncListner: file counts through onFilesToProcess, per-file percentages through
 * onSyncProgress and a final size or count through onSyncComplete. The tasks share instance
 * fields, so inside a task mFolderName and allFiles must be filled before any list is built, and
 * mTotalFiles must be set before transfers compute percentages. Names are compared both exactly
 * and after getUnformatedFile strips certain prefixes.
 */
package com.ma.amazonsync;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.ma.amazonsync.listners.AmazonSyncListner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AmazonSync {
	/**
	 * Cloud folder prefix; every key is cut by its length plus one to get a path relative to the
	 * sync folder, e.g. "cloud/a/b.jpg" becomes "a/b.jpg".
	 */
	private String mAmazonFolder;
	/**
	 * Local sync folder path; its last segment becomes mFolderName.
	 */
	private String mSyncFolder;
	/**
	 * Set true inside the background work of the sync, upload, download, delete and clear tasks
	 * and reset when they finish or fail; the public entry points refuse to start while it is
	 * true. The counting tasks never touch it.
	 */
	private boolean isSyncRunning = false;
	/**
	 * mTotalFiles is the divisor of every progress percentage for the current run; totalDownloaded
	 * counts downloads started in the run and seeds the upload counter so a combined sync reports
	 * on a single 0 to 100 scale.
	 */
	private int mTotalFiles = 0,totalDownloaded=0;
	
	/**
	 * Supplies the S3 client, bucket name, listing, folder creation, sizes and deletes used by
	 * every task.
	 */
	AmazonUtil util;
	/**
	 * Last path segment of mSyncFolder, e.g. "/sdcard/photos" gives "photos"; absolute local paths
	 * are cut after its first occurrence plus one separator to get relative names such as
	 * "a/b.jpg".
	 */
	private String mFolderName;

	/**
	 * Cloud objects that share a name with a local file after getUnformatedFile but whose relative
	 * key does not start with "SBE"; rebuilt by getUploadList and deleted only by the upload-only
	 * sync.
	 */
	private ArrayList<FileSummary> unEncryptedFiles;

	/**
	 * Every local file and directory under the sync folder, root included; each task rebuilds it
	 * with displayAll right before comparing.
	 */
	private ArrayList<File> allFiles;
	
	public AmazonSync(String awsAccessKey, String awsSecretKey,
			String awsBucketName, String syncFolder, String amazonFolder) {

		// Credentials and bucket go only to AmazonUtil; nothing is contacted here.
		this.mSyncFolder = syncFolder;
		this.mAmazonFolder = amazonFolder;
		util = new AmazonUtil(awsAccessKey, awsSecretKey, awsBucketName,
				syncFolder, amazonFolder);
	}
	
	/**
	 * Get total size of cloud folder specified for sync
	 * @return size in bytes of folder
	 */
	public long getAmazonS3FolderSize(){
		// Runs on the calling thread; the background tasks below call this overload from
		// doInBackground to read the cloud folder size after their work.
		util.createFolder();		
		return util.getAmazonFolderSize();
	}
	
	/**
	 * Get total size of cloud folder specified for sync.
	 * The size in bytes is passed to onSyncComplete.
	 */
	public void getAmazonS3FolderSize(final AmazonSyncListner listner){
		try
		{
			// onPostExecute runs on the UI thread and passes the size as the second onSyncComplete
			// argument, with 0 as the first.
			AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
				@Override
				protected Long doInBackground(Void... params) {
					util.createFolder();
					return util.getAmazonFolderSize();
				}
				
				@Override
				protected void onPostExecute(Long result) {
					listner.onSyncComplete(0, result);
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
		catch (Exception e) {
			// Only failures while creating or starting the task land here; exceptions thrown
			// inside doInBackground do not.
			Log.e("error",e.toString());
		}
		
	}
	
	/**
	 * Get total size of local folder specified for sync
	 * @return size in bytes of folder
	 */
	public static long getLocalFolderSize(String path){
		long size =0;
		try
		{
			// A missing folder is created with mkdir (one level only) and then summed recursively
			// by getFileSize; any exception is logged and gives 0.
			File mSyncDir = new File(path);			
			if(!mSyncDir.exists())
				mSyncDir.mkdir();
			size = getFileSize(mSyncDir);
		}
		catch (Exception e) {
			Log.e("error",e.toString());
		}
		return size;
	}
	
	/**
	 * Get total Number of local files inside folder specified for sync
	 * @return Number of files in folder
	 */
	public static int getTotalLocalFiles(String path){
		int totalFiles =0;
		try
		{		

			File mSyncDir = new File(path);			
			if(!mSyncDir.exists())
				mSyncDir.mkdir();
			// Counts only direct children, files and folders alike; a folder holding one file and
			// one subfolder of ten files gives 2.
			File[] files = mSyncDir.listFiles();
			totalFiles = files.length;
		}
		catch (Exception e) {
			Log.e("error",e.toString());
		}
		return totalFiles;
	}
	
	/**
	 * Get total number of local files to be uploaded to cloud.
	 * The count is passed to onSyncComplete.
	 */
	public void getTotalFilesToUpload(final AmazonSyncListner listner) {
		// An empty local folder short-circuits: the listener gets (0, 0) at once on the calling
		// thread and the cloud is not listed.
		if (getLocalFolderSize(mSyncFolder) == 0) {
			listner.onSyncComplete(0, 0);
		} else {
			AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					try {
						util.createFolder();
						File mSyncDir = new File(mSyncFolder);
						if (!mSyncDir.exists())
							mSyncDir.mkdir();
						// Must be set before getUploadList, which uses it to turn absolute local
						// paths into relative names.
						mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());
		
						ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
		
						// Cloud folder keys are created locally before the scan so displayAll sees
						// them as directories.
						createLocalFolder(s3Objects);
						allFiles = new ArrayList<File>();
						// displayAll always adds the root folder itself, so allFiles is not empty
						// afterwards and the list builders take their comparison branch.
						displayAll(mSyncDir);
						// getUploadList may rename local files on disk (see there), so even
						// counting can change local file names.
						ArrayList<File> listToUpload = getUploadList(s3Objects);
		
						// if toupload list found, upload
						int lToUpload = 0;
						if (listToUpload != null)
							lToUpload = listToUpload.size();
		
						return lToUpload;
		
					} catch (Exception e) {
						Log.e("error", e.toString());
					}
		
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					listner.onSyncComplete(0, result);
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Get total size of local files to be uploaded to cloud.
	 * The size in bytes and the cloud folder size are passed to onSyncComplete.
	 */
	public void getTotalSizeToUpload(final AmazonSyncListner listner) {
		if (getLocalFolderSize(mSyncFolder) == 0) {
			listner.onSyncComplete(0, 0);
		} else {
			AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
				// Filled in the background and read in onPostExecute, which passes the upload size
				// first and this cloud folder size second.
				long totalbucketSize;

				@Override
				protected Long doInBackground(Void... params) {
					try {
						util.createFolder();
						File mSyncDir = new File(mSyncFolder);
						if (!mSyncDir.exists())
							mSyncDir.mkdir();
						totalbucketSize = getAmazonS3FolderSize();
						mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

						ArrayList<FileSummary> s3Objects = util.getUploadedFiles();

						createLocalFolder(s3Objects);
						allFiles = new ArrayList<File>();
						displayAll(mSyncDir);
						ArrayList<File> listToUpload = getUploadList(s3Objects);

						long totalSizetoupload = 0;

						// Every entry is a regular file, so getFileSize returns its length; the
						// sum is the bytes a sync would upload.
						for (File file : listToUpload) {
							totalSizetoupload += getFileSize(file);
						}

						return totalSizetoupload;

					} catch (Exception e) {
						Log.e("error", e.toString());
					}
					return 0L;
				}

				@Override
				protected void onPostExecute(Long result) {
					listner.onSyncComplete(result, totalbucketSize);
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}

	/**
	 * Get total number of cloud files to be downloaded from cloud.
	 * The count is passed to onSyncComplete.
	 */
	public void getTotalFilesToDownload(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
		@Override
		protected Integer doInBackground(Void... params) {
			try
			{
				util.createFolder();
				File mSyncDir = new File(mSyncFolder);			
				if(!mSyncDir.exists())
					mSyncDir.mkdir();
				mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/")+1, mSyncFolder.length());
				
				ArrayList<FileSummary> s3Objects =  util.getUploadedFiles();
				
				createLocalFolder(s3Objects);
				allFiles = new ArrayList<File>();
				displayAll(mSyncDir);
				// Counts cloud file objects that getDownloadList finds no local match for; folder
				// keys are not counted while the local tree has entries.
				ArrayList<FileSummary> listToDownload = getDownloadList(s3Objects);
				
				//if download list found download
				int lToDownload=0;
				if(listToDownload!=null)
					lToDownload = listToDownload.size();
				return lToDownload;
				
			}
			catch (Exception e) {
				Log.e("Error",e.toString());
			}		
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			listner.onSyncComplete(0, result);
			super.onPostExecute(result);
		}
	};
		task.execute();

	}

	/**
	 * Get total size of cloud files to be downloaded from cloud.
	 * The size in bytes and the cloud folder size are passed to onSyncComplete.
	 */
	public void getTotalSizeToDownload(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			long totalBucketSize;

			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();

					createLocalFolder(s3Objects);
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					ArrayList<FileSummary> listToDownload = getDownloadList(s3Objects);

					long totalSizetodownload = 0;

					for (FileSummary s3Object : listToDownload) {
						// Uses the sizes reported by the cloud listing, not local lengths.
						totalSizetodownload += s3Object.getSummary().getSize();
					}
					// Taken after the sum and passed as the second onSyncComplete argument.
					totalBucketSize = getAmazonS3FolderSize();

					return totalSizetodownload;

				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				listner.onSyncComplete(result, totalBucketSize);
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	/**
	 * Get total number of cloud files which no longer exist in the local sync folder
	 * and would be deleted from cloud. The count is passed to onSyncComplete.
	 */
	public void getTotalFilesToDelete(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					util.createFolder();
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					// No createLocalFolder here, so cloud folder keys without a local directory
					// are counted as deletions too.
					ArrayList<FileSummary> listToDelete = getDeleteList(s3Objects);

					// if delete list found, count it
					mTotalFiles = 0;
					if (listToDelete != null)
						mTotalFiles = listToDelete.size();
					return mTotalFiles;

				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				listner.onSyncComplete(0, result);
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	/**
	 * Get total size of cloud files which no longer exist in the local sync folder
	 * and would be deleted from cloud. The size in bytes is passed to onSyncComplete.
	 */
	public void getTotalSizeToDelete(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {				
					util.createFolder();
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					ArrayList<FileSummary> listToDeleted = getDeleteList(s3Objects);

					mTotalFiles = 0;
					if (listToDeleted != null)
						mTotalFiles = listToDeleted.size();

					long totalSizetodelete = 0;
					for (FileSummary s3Object : listToDeleted) {
						// Sums the cloud sizes of the objects getDeleteList selected.
						totalSizetodelete += s3Object.getSummary().getSize();
					}
					return totalSizetodelete;
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				// The byte total is passed as the second argument, with 0 first.
				listner.onSyncComplete(0, result);
				super.onPostExecute(result);
			}
		};
		task.execute();

	}

	/**
	 * Get total number of files already uploaded to cloud.
	 * The count is passed to onSyncComplete.
	 */
	public void getTotalUploadedFiles(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					util.createFolder();
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					// Counts every listed object, folder keys included, without scanning the local
					// folder.
					mTotalFiles = s3Objects.size();
					return mTotalFiles;

				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				listner.onSyncComplete(0, result);
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	/**
	 * Get total size in bytes of uploaded files.
	 * The size is passed to onSyncComplete.
	 */
	public void getTotalUploadedFileSize(final AmazonSyncListner listner) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();

					long totalSize = 0;
					for (FileSummary s3Object : s3Objects) {
						// Sum over every listed object, folder keys included.
						totalSize += s3Object.getSummary().getSize();
					}
					return totalSize;

				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				listner.onSyncComplete(0, result);
				super.onPostExecute(result);
			}
		};
		task.execute();

	}

	
	/**
	 * Sync local and cloud folders ,uploading and downloading as necessary.
	 * The result is reported through onSyncComplete.
	 */
	public void sync(AmazonSyncListner listener) throws Exception {
		if (isSyncRunning) {
			listener.onSyncError("Sync is already running");
			return;
		}
		
		// Refused before any work, since key handling everywhere cuts mAmazonFolder.length() + 1
		// characters from cloud keys.
		if (mAmazonFolder == null || mAmazonFolder.length() == 0) {
			listener.onSyncError("Sync folder does not exist");
			isSyncRunning = false;
			return;
		}
		syncInBackground(listener);
	}
	private void syncInBackground(final AmazonSyncListner listener) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {

			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();

					// The flag turns true only here, on the background thread, and is cleared on
					// both the success and the exception path.
					isSyncRunning = true;			

					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					createLocalFolder(s3Objects);
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					// Upload and download lists come from the same listing and scan taken before
					// any transfer, so files downloaded in this run are not considered for upload.
					ArrayList<File> listToUpload = getUploadList(s3Objects);

					// if toupload list found, upload
					int lToUpload = 0;
					if (listToUpload != null)
						lToUpload = listToUpload.size();

					ArrayList<FileSummary> listToDownload = getDownloadList(s3Objects);

					// if download list found download
					int lToDownload = 0;
					if (listToDownload != null)
						lToDownload = listToDownload.size();

					// E.g. 2 downloads and 3 uploads give mTotalFiles 5; publishProgress reaches
					// onFilesToProcess on the UI thread through onProgressUpdate.
					mTotalFiles = lToUpload + lToDownload;
					publishProgress(mTotalFiles);					
					// Downloads run first and leave totalDownloaded at the number started;
					// startUploading counts on from there, so in the example the first upload
					// reports (2 + 1) * 100 / 5 = 60.
					if (lToDownload > 0) {
						// if there is something in list to download, download from
						// cloud
						startDownloading(listToDownload, listener);
					}

					if (lToUpload > 0) {
						// if there is something in list to upload, upload to cloud
						startUploading(listToUpload, listener);
					}
					// The cloud folder size after all transfers becomes the second onSyncComplete
					// argument.
					long totalSize = getAmazonS3FolderSize();
					isSyncRunning = false;

					mTotalFiles = 0;
					totalDownloaded = 0;
					return totalSize;

				} catch (Exception e) {
					// Transfer failures are caught and reported inside startDownloading and
					// startUploading; what lands here, such as a listing failure, is only logged
					// and onSyncComplete still receives 0.
					Log.e("Error", e.toString());
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
				}

				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				listener.onSyncComplete(0, result);
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				listener.onFilesToProcess(values[0]);
				super.onProgressUpdate(values);
			}
		};
		task.execute();
	}
	
	/**
	 * Upload sync files to cloud, without downloading.
	 * The result is reported through onSyncComplete.
	 */
	public void syncUpload(AmazonSyncListner listener) throws Exception {
		if (isSyncRunning) {
			listener.onSyncError("Sync is already running");
			return;
		}
		if (mAmazonFolder == null || mAmazonFolder.length() == 0) {
			listener.onSyncError("Sync folder does not exist");
			isSyncRunning = false;
			return;
		}
		syncUploadInBackground(listener);
	}
	private void syncUploadInBackground(final AmazonSyncListner listener) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					// Set on the background thread; onPostExecute clears it again on the UI
					// thread.
					isSyncRunning = true;
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					createLocalFolder(s3Objects);
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					ArrayList<File> listToUpload = getUploadList(s3Objects);

					int lToUpload = 0;
					if (listToUpload != null)
						lToUpload = listToUpload.size();

					mTotalFiles = lToUpload;
					publishProgress(mTotalFiles);
					
					if (lToUpload > 0)
						startUploading(listToUpload, listener);
					
					//delete all unencrypted files which are doubled
					if (unEncryptedFiles != null && unEncryptedFiles.size() > 0) {
						// Runs after uploading and sends no progress; the list was built by
						// getUploadList earlier in this same task.
						startDeletingWithoutListner(unEncryptedFiles);
					}

					long totalSize = getAmazonS3FolderSize();
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
					
					return totalSize;

				} catch (Exception e) {
					Log.e("Error", e.toString());
					// Unlike the full sync, errors here also reach onSyncError, from the
					// background thread, and onPostExecute still follows with 0.
					listener.onSyncError("Error while Uploading : " + e.toString());
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
					return 0L;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				listener.onFilesToProcess(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Long result) {
				isSyncRunning = false;
				listener.onSyncComplete(0, result);
				super.onPostExecute(result);
			}
		};
		task.execute();
	}
	
	/**
	 * Download files from cloud only, not uploading or deleting.
	 * The result is reported through onSyncComplete.
	 */
	public void syncDownload(AmazonSyncListner listener)throws Exception {
		if (isSyncRunning) {
			listener.onSyncError("Sync is already running");
			return;
		}
		if (mAmazonFolder == null || mAmazonFolder.length() == 0) {
			listener.onSyncError("Sync folder does not exist");
			isSyncRunning = false;
			return;
		}
		syncDownloadInBackground(listener);
	}
	private void syncDownloadInBackground(final AmazonSyncListner listener) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			long totalbucketSize;

			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					isSyncRunning = true;

					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					createLocalFolder(s3Objects);
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					ArrayList<FileSummary> listToDownload = getDownloadList(s3Objects);

					long sizetoprocess = 0;

					// Bytes to download are summed before transferring; this total is the first
					// onSyncComplete argument and the cloud folder size after downloading is the
					// second.
					for (FileSummary n : listToDownload) {
						sizetoprocess += n.getSummary().getSize();
					}

					int lToDownload = 0;
					if (listToDownload != null)
						lToDownload = listToDownload.size();

					mTotalFiles = lToDownload;
					publishProgress(mTotalFiles);
					// if there is something in list to download, download from cloud
					if (lToDownload > 0)
						startDownloading(listToDownload, listener);

					totalbucketSize = getAmazonS3FolderSize();
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;

					return sizetoprocess;
				} catch (Exception e) {
					Log.e("Error", e.toString());
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
				}
				return 0L;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				listener.onFilesToProcess(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Long result) {
				listener.onSyncComplete(result, totalbucketSize);
				super.onPostExecute(result);
			}
		};
		task.execute();
	}
	
	/**
	 * Delete cloud files which have been removed from the local sync folder.
	 * The result is reported through onSyncComplete.
	 */
	public void syncDelete(AmazonSyncListner listener)throws Exception {
		if (isSyncRunning) {
			listener.onSyncError("Sync is already running");
			return;
		}
		if (mAmazonFolder == null || mAmazonFolder.length() == 0) {
			listener.onSyncError("Sync folder does not exist");
			isSyncRunning = false;
			return;
		}
		// false restricts deletion to cloud objects without a local counterpart.
		deleteSyncInBackground(listener,false);
	}
	private void deleteSyncInBackground(final AmazonSyncListner listener, final boolean isDeleteAll) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					isSyncRunning = true;
					File mSyncDir = new File(mSyncFolder);
					if (!mSyncDir.exists())
						mSyncDir.mkdir();
					mFolderName = mSyncFolder.substring(mSyncFolder.lastIndexOf("/") + 1, mSyncFolder.length());

					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					allFiles = new ArrayList<File>();
					displayAll(mSyncDir);
					ArrayList<FileSummary> listToDeleted;
					// With isDeleteAll true every listed object would be taken, folder keys
					// included.
					if (isDeleteAll == false) {
						listToDeleted = getDeleteList(s3Objects);
					} else {
						listToDeleted = s3Objects;
					}

					// if delete list found, delete
					mTotalFiles = 0;
					if (listToDeleted != null)
						mTotalFiles = listToDeleted.size();
					publishProgress(mTotalFiles);

					// The guard keeps startDeleting from dividing by a zero mTotalFiles.
					if (mTotalFiles > 0)
						startDeleting(listToDeleted, listener);

					long totalSizetodelete = getAmazonS3FolderSize();
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
					return totalSizetodelete;
				} catch (Exception e) {
					Log.e("Error", e.toString());
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
				}
				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				listener.onSyncComplete(0, result);
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				listener.onFilesToProcess(values[0]);
				super.onProgressUpdate(values);
			}
		};
		task.execute();
	}
	
	
	/**
	 * Deletes all the files from cloud.
	 * The result is reported through onSyncComplete.
	 */
	public void clearCloud(AmazonSyncListner listener) {
		if (isSyncRunning) {
			listener.onSyncError("Sync is already running");
			return;
		}
		if (mAmazonFolder == null || mAmazonFolder.length() == 0) {
			listener.onSyncError("Sync folder does not exist");
			isSyncRunning = false;
			return;
		}
		// true is passed but the clear task deletes the whole listing regardless.
		clearCloudInBackground(listener,true);
	}
	private void clearCloudInBackground(final AmazonSyncListner listener, final boolean isdeleteall) {
		AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				try {
					util.createFolder();
					isSyncRunning = true;
					// Every listed object is deleted, folder keys included; the local folder is
					// neither read nor changed and allFiles is only reset.
					ArrayList<FileSummary> s3Objects = util.getUploadedFiles();
					allFiles = new ArrayList<File>();
					mTotalFiles = 0;
					if (s3Objects != null)
						mTotalFiles = s3Objects.size();
					publishProgress(mTotalFiles);

					if (mTotalFiles > 0)
						startDeleting(s3Objects, listener);

					long totalSizetodelete = getAmazonS3FolderSize();
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
					return totalSizetodelete;
				} catch (Exception e) {
					Log.e("Error", e.toString());
					isSyncRunning = false;
					mTotalFiles = 0;
					totalDownloaded = 0;
				}
				return 0L;
			}

			@Override
			protected void onPostExecute(Long result) {
				listener.onSyncComplete(0, result);
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				listener.onFilesToProcess(values[0]);
				super.onProgressUpdate(values);
			}
		};
		task.execute();
	}

	/**
	 * Deletes objects one at a time by key and reports (deleted * 100) / mTotalFiles after each,
	 * e.g. 4 objects give 25, 50, 75 and 100, from the background thread. The first failure ends
	 * the loop and goes to onSyncError, leaving later objects in place.
	 */
	private void startDeleting(ArrayList<FileSummary> listToDeleted,
			final AmazonSyncListner listener) {
		try {
			if (listToDeleted != null) {
				int deletedcount = 0;
				for (FileSummary n : listToDeleted) {
					util.deleteFile(n.getSummary().getKey());

					deletedcount++;
					int percentage = 0;
					if (deletedcount != 0) {
						percentage = (deletedcount * 100) / mTotalFiles;
					}
					listener.onSyncProgress(percentage);
				}
			}
		} catch (Exception e) {
			Log.e("startDeleting", "Error : " + e.toString());
			listener.onSyncError("Error while deleting : " + e.toString());
		}
	}
	/**
	 * Same one-by-one deletion with no listener; a failure ends the loop and is only logged.
	 */
	private void startDeletingWithoutListner(ArrayList<FileSummary> listToDeleted) {
		try {
			if (listToDeleted != null) {
				int deletedcount = 0;
				for (FileSummary n : listToDeleted) {
					util.deleteFile(n.getSummary().getKey());
					deletedcount++;
					int percentage = 0;
					if (mTotalFiles != 0) {
						percentage = (deletedcount * 100) / mTotalFiles;
					}
				}
			}
		} catch (Exception e) {
			Log.e("startDeleting", "Error : " + e.toString());
		}
	}
	
	//uploading
	private void startUploading(ArrayList<File> listToUpload,
			final AmazonSyncListner listener) {
		// A TransferManager is made per call around util's client; shutdownNow(false) in the
		// finally stops its threads but leaves the shared S3 client open.
		TransferManager tmUp = new TransferManager(
				util.getAmazonS3Client());
		try {
			// Counting on from totalDownloaded keeps a combined sync on one percentage scale.
			int uploadingcount = totalDownloaded;
			for (final File file : listToUpload) {
				String key = file.getAbsolutePath();
				// E.g. sync folder "/sdcard/photos", cloud folder "cloud" and file
				// "/sdcard/photos/a/b.jpg" give key "cloud/a/b.jpg".
				key = mAmazonFolder
						+ "/"
						+ key.substring(key.indexOf(mFolderName)
								+ mFolderName.length() + 1,
								key.length());
				PutObjectRequest request = new PutObjectRequest(
						util.getBucket(), key, file);
				Upload upload = tmUp.upload(request);

				uploadingcount++;
				int percentage = 0;
				int lastPercentage = 0;
				// Uploads run one at a time; the count is fixed while polling, so each file
				// reports at most one percentage and none when it computes to 0.
				while (!upload.isDone()) {
					if (uploadingcount != 0) {
						percentage = (uploadingcount * 100) / mTotalFiles;
					}
					if (percentage != lastPercentage) {						
						listener.onSyncProgress(percentage);						
						lastPercentage = percentage;
					}
				}
				// waitForCompletion rethrows a failed transfer, so the catch ends the remaining
				// uploads and reports onSyncError.
				upload.waitForCompletion();
			}
		} catch (Exception e) {
			Log.e("startUploading", "Error : " + e.toString());
			listener.onSyncError("Error while Uploading : " + e.toString());
		} finally {
			tmUp.shutdownNow(false);
		}
	}
	
	//downloading
	private void startDownloading(ArrayList<FileSummary> listToDownload,final AmazonSyncListner listener) {
		TransferManager tmDown = new TransferManager(util.getAmazonS3Client());
		try {
			// Reset so the count covers only this run's downloads.
			totalDownloaded = 0;
			for (FileSummary n : listToDownload) {
				GetObjectRequest request = new GetObjectRequest(util.getBucket(),
						n.getSummary().getKey());
				String k = n.getSummary().getKey();
				k = k.substring((mAmazonFolder.length() + 1), k.length());
				File f = new File(mSyncFolder + "/" + k);				
				// An existing local file is kept and the download goes to the same path with "(1)"
				// appended, e.g. "a/b.jpg(1)".
				if(f.exists()){
					f = new File(mSyncFolder + "/" + k+"(1)");
				}				
				// Keys that resolve outside the sync folder, for example through "..", are skipped
				// and not counted, so the final percentage then stays below 100.
				if (!isWithinSyncFolder(f)) {
					Log.e("startDownloading", "Skipping key outside sync folder : " + n.getSummary().getKey());
					continue;
				}
				Download download = tmDown.download(request, f);
				totalDownloaded++;
				int percentage = 0;
				int lastPercentage = 0;
				while (!download.isDone()) {
					if (totalDownloaded != 0) {
						percentage = (totalDownloaded * 100) / mTotalFiles;
					}
					if (percentage != lastPercentage) {						
						listener.onSyncProgress(percentage);						
						lastPercentage = percentage;
					}
				}
				download.waitForCompletion();
			}
		} catch (Exception e) {
			// Any failure, including one rethrown by waitForCompletion, ends the remaining
			// downloads.
			listener.onSyncError("Error while Downloading : " + e.toString());
		} finally {
			tmDown.shutdownNow(false);
		}
	}
	
	// Helper Methods:
	/**
	 * Creates the list of files which are not on cloud, and need to be upload to cloud
	 */
	private ArrayList<File> getUploadList(ArrayList<FileSummary> s3Objects) {
		ArrayList<File> listToUpload;
		if (allFiles == null || allFiles.size() == 0) {
			listToUpload = null;
		} else {			
			listToUpload = new ArrayList<File>();
			// Reset on every call, so it holds only matches from the latest listing.
			unEncryptedFiles = new ArrayList<FileSummary>();
			if (s3Objects != null && s3Objects.size() > 0) {
				// For each local regular file the cloud file keys are scanned for the same name
				// after getUnformatedFile; matches without the "SBE" prefix are queued and
				// skipped, and the first "SBE" match decides, counting the file as present only
				// when its length equals that object's size.
				for (File f : allFiles) {
					if (f.isFile()) {
						boolean isExists = false;
						String fk = f.getAbsolutePath();
						fk = fk.substring(fk.indexOf(mFolderName)
								+ mFolderName.length() + 1, fk.length());
						for (FileSummary n : s3Objects) {
							String k = n.getSummary().getKey();
							if (!k.endsWith("/")) {
								k = k.substring(
										(mAmazonFolder.length() + 1),
										k.length());
								//checked for file name
								if (getUnformatedFile(fk).equals(getUnformatedFile(k))) {
									
									// E.g. local "a.jpg" with cloud keys "cloud/a.jpg" and
									// "cloud/SBE_a.jpg": the first is queued here and the second
									// decides by size.
									if(!k.startsWith("SBE")){//match record with same name but different format
										//queue it for deletion and keep looking for another match
										unEncryptedFiles.add(n);
										Log.e("tobe dleted", n.getSummary().getKey());
										continue;
									}									
									// Same exact name but another size renames the local file on
									// disk to name + "(1)", e.g. "SBE_x.jpg" to "SBE_x.jpg(1)";
									// its length is unchanged, so it is then uploaded under the
									// new name.
									if (fk.equals(k)) {
										if (f.length() != n.getSummary()
												.getSize()) {
											File filewithNewName = new File(
													f.getAbsolutePath()
															+ "(1)");
											f.renameTo(filewithNewName);
											f = filewithNewName;
										}
									}

									// check if size also matches
									if (f.length() == n.getSummary().getSize()) {
										isExists = true;
									}
									break;
								}
							}
						}
						if (isExists == false)
							listToUpload.add(f);
					}
				}
			} else {
				// With no cloud objects every local regular file is uploaded; directories never
				// enter the list.
				for (File f : allFiles) {
					if (f.isFile()) {
						listToUpload.add(f);
					}
				}
			}
		}
		return listToUpload;
	}

	/**
	 * Creates the list of files which are on cloud but missing locally, and need to be
	 * downloaded from cloud
	 */
	private ArrayList<FileSummary> getDownloadList(
			ArrayList<FileSummary> s3Objects) {
		ArrayList<FileSummary> list;
		if (s3Objects == null || s3Objects.size() == 0) {
			list = null;
		} else {
			if (allFiles != null && allFiles.size() > 0) {
				list = new ArrayList<FileSummary>();
				for (FileSummary n : s3Objects) {
					String k = n.getSummary().getKey();
					// Only cloud file keys are compared; folder keys are handled by
					// createLocalFolder.
					if (!k.endsWith("/")) {
						k = k.substring((mAmazonFolder.length() + 1),
								k.length());
						boolean isExists = false;
						for (File f : allFiles) {
							if (f.isFile()) {
								String fk = f.getAbsolutePath();
								fk = fk.substring(fk.indexOf(mFolderName)
										+ mFolderName.length() + 1,
										fk.length());

								// E.g. cloud "SBE_x.jpg" of 120 bytes and local "SBE_x.jpg" of 100
								// bytes: same name, sizes differ, so the object is listed and
								// startDownloading saves it as "SBE_x.jpg(1)".
								if (getUnformatedFile(fk).equals(getUnformatedFile(k))) {
									// same size always counts as present; otherwise only a differently
									// named local copy of an unencrypted cloud file does
									if ((!fk.equals(k) || f.length() == n.getSummary().getSize())
											&& (f.length() == n.getSummary().getSize() || !k.startsWith("SBE"))) {
										isExists = true;
									}
									// Only the first local file with the same unformatted name is
									// checked.
									break;
								}
							}
						}
						if (isExists == false)
							list.add(n);
					}
				}
			} else {
				// With no local entries the whole listing is returned, folder keys included.
				list = s3Objects;
			}
		}
		return list;
	}

	
	/**
	 * Gives the comparison form of a relative name by removing a leading "SBE_" tag and leading
	 * digit runs; only the start of the whole relative path is examined, so "a/SBE_x.jpg" in a
	 * subfolder stays as it is.
	 */
	private String getUnformatedFile(String fk) {
		try {			
			String unformattedName = "";
			// E.g. "SBE_1234567890123_a.jpg" has digits in positions 4 to 16, so 17 characters are
			// dropped, leaving "_a.jpg", and the leading underscore goes too, giving "a.jpg";
			// "SBE_holiday_photo.jpg" just loses "SBE_".
			if (fk.length() > 17 && fk.startsWith("SBE_")) {
				if (fk.startsWith("SBE_")) {
					unformattedName = fk.substring(4, fk.length());
				}
				if (isAllDigits(fk.substring(4, 17))) {
					unformattedName = fk.substring(17, fk.length());
				}
				if (unformattedName.startsWith("_")) {
					unformattedName = unformattedName.substring(1,unformattedName.length());
				}
			} else if (fk.startsWith("SBE_")) {
				unformattedName = fk.substring(4, fk.length());
			} else if (fk.length() > 26
					&& isAllDigits(fk.substring(0, 25))) {
				return fk.substring(27, fk.length());
			} else if (fk.length() > 13 && isAllDigits(fk.substring(0, 12))) {
				return fk.substring(13, fk.length());
			}
			// An empty result, as from "SBE_" alone, falls back to the name unchanged.
			if (unformattedName.length() != 0)
				return unformattedName;
		} catch (Exception e) {
			// fall back to the name as given
		}
		return fk;
	}

	/**
	 * An empty string counts as all digits, and Character.isDigit also accepts non-ASCII Unicode
	 * digits.
	 */
	private boolean isAllDigits(String name) {
		boolean allDigits = true;
		for (char c : name.toCharArray()) {
			if (!Character.isDigit(c)) {
				allDigits = false;
				break;
			}
		}
		return allDigits;
	}
	
	/**
	 * Creates the list of files which are not inside sync folder, but also on the bucket, and needs to be
	 * deleted from cloud
	 */
	private ArrayList<FileSummary> getDeleteList(
			ArrayList<FileSummary> s3Objects) {
		ArrayList<FileSummary> list;
		if (s3Objects == null || s3Objects.size() == 0) {
			list = null;
		} else {
			if (allFiles != null && allFiles.size() > 0) {
				list = new ArrayList<FileSummary>();
				// Cloud file keys must equal a local file's relative path exactly, without
				// getUnformatedFile, so a cloud "SBE_x.jpg" whose local copy is "x.jpg" is listed
				// for deletion.
				for (FileSummary n : s3Objects) {
					String k = n.getSummary().getKey();
					if (!k.endsWith("/")) {
						k = k.substring((mAmazonFolder.length() + 1),
								k.length());
						boolean isExists = false;
						for (File f : allFiles) {
							if (f.isFile()) {
								String fk = f.getAbsolutePath();
								fk = fk.substring(fk.indexOf(mFolderName)
										+ mFolderName.length() + 1,
										fk.length());
								if (k.equals(fk)) {
									isExists = true;
									break;
								}
							}
						}
						if (isExists == false)
							list.add(n);
					} else {
						// Folder key "photos/a/" becomes "a", and the cloud folder's own key
						// "photos/" becomes empty and is never listed.
						k = k.substring((mAmazonFolder.length() + 1), k.length());
						if (k.length() > 0) {
							k = k.substring(0, k.length() - 1);
							boolean isExists = false;
							for (File f : allFiles) {
								if (f.isDirectory()) {
									String fk = f.getAbsolutePath();
									fk = fk.substring(
											fk.indexOf(mFolderName)
													+ mFolderName.length() + 1,
											fk.length());
									if (k.equals(fk)) {
										isExists = true;
										break;
									}
								}
							}
							if (isExists == false)
								list.add(n);
						}
					}
				}
			} else {
				// With no local entries every listed object is returned.
				list = s3Objects;
			}
		}
		return list;
	}

	/**
	 * Creates local folders for the folder keys found on the bucket,
	 * except the sync folder itself
	 */
	private void createLocalFolder(ArrayList<FileSummary> s3Objects) {
		if (s3Objects == null || s3Objects.size() == 0) {

		} else {
			for (FileSummary n : s3Objects) {
				String k = n.getSummary().getKey();
				if (k.endsWith("/")) {
					// The cloud folder's own key is skipped; other folder keys lose everything up
					// to their first "/", e.g. "cloud/a/b/" becomes "a/b/" and is created under
					// mSyncFolder.
					if (k.endsWith(mAmazonFolder + "/")) {

					} else {
						k = k.substring(k.indexOf("/") + 1, k.length());
						createDirIfNotExists(k);
					}
				}
			}
		}
	}
	private boolean createDirIfNotExists(String folderName) {
		boolean ret = true;
		File file = new File(mSyncFolder, folderName);
		try {
			// Names resolving outside the sync folder are refused with false; false also means
			// mkdirs failed, while an existing folder counts as success.
			if (!isWithinSyncFolder(file)) {
				Log.e("TravellerLog :: ", "Folder outside sync folder : " + folderName);
				return false;
			}
		} catch (IOException e) {
			Log.e("TravellerLog :: ", "Problem resolving folder : " + e.toString());
			return false;
		}
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}
	
	
	
	/**
	 * True only while one of the sync, upload, download, delete or clear tasks is running its
	 * background work.
	 */
	public boolean isSyncRunning() {
		return isSyncRunning;
	}

	/**
	 * Both paths are made canonical, resolving ".." and symbolic links, and the base gains a
	 * trailing separator, so "/sdcard/photos2/x" is not inside "/sdcard/photos" and the sync
	 * folder itself fails the test too.
	 */
	private boolean isWithinSyncFolder(File file) throws IOException {
		String base = new File(mSyncFolder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	// Different utilities:

	// Utility to get List of all directories and files in mysyncfolder

	private void displayAll(File path) {
		// Pre-order, depth-first: each directory, root included, is added before its contents.
		if (path.isFile()) {
			allFiles.add(path);
		} else {
			allFiles.add(path);
			for (File child : path.listFiles()) {
				displayAll(child);
			}
		}
	}

	// Utility for finding the size of a file or folder
	public static long getFileSize(File file) {
		// Null or missing gives 0 and a regular file gives its length.
		if (file == null || !file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		// Walks the tree breadth-first with a work queue instead of recursion, adding every
		// child's length(), directories included, and queueing subdirectories; e.g. files of 10
		// and 20 bytes plus an empty subfolder give 30 plus whatever length() reports for that
		// subfolder.
		final List<File> dirs = new LinkedList<File>();
		dirs.add(file);
		long result = 0;
		while (!dirs.isEmpty()) {
			final File dir = dirs.remove(0);
			if (!dir.exists())
				continue;
			final File[] listFiles = dir.listFiles();
			if (listFiles == null || listFiles.length == 0)
				continue;
			for (final File child : listFiles) {
				result += child.length();
				if (child.isDirectory())
					dirs.add(child);
			}
		}
		return result;
	}

}
