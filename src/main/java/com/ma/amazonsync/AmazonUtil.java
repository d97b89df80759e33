package com.ma.amazonsync;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The S3 client of one sync: a bucket and a folder in it ("<amazonFolder>/..." keys). The client
 * uses path-style access; the system property "com.ma.amazonsync.endpoint", when set, points it at
 * another S3 endpoint (a local S3 stand-in). Nothing here goes to the network until a method is
 * called.
 */
class AmazonUtil {
	public static final String ENDPOINT_PROPERTY = "com.ma.amazonsync.endpoint";
	private AmazonS3Client mS3Client;
	private String mBucket;
	private String mAmazonFolder;

	AmazonUtil(String accessKey, String secretKey, String bucket, String syncFolder, String amazonFolder) {
		this.mBucket = bucket;
		this.mAmazonFolder = amazonFolder;
		mS3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
		String endpoint = System.getProperty(ENDPOINT_PROPERTY);
		if (endpoint != null && endpoint.length() > 0)
			mS3Client.setEndpoint(endpoint);
		mS3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
	}

	/**
	 * Makes sure the folder key "<amazonFolder>/" exists in the bucket.
	 */
	void createFolder() {
		try {
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(0);
			mS3Client.putObject(mBucket, mAmazonFolder + "/", new ByteArrayInputStream(new byte[0]), metadata);
		} catch (Exception e) {
			Log.e("createFolder", e.toString());
		}
	}

	/**
	 * @return the bytes of every key under the folder, 0 when it can't be listed
	 */
	long getAmazonFolderSize() {
		long size = 0;
		for (FileSummary summary : getUploadedFiles())
			size += summary.getSummary().getSize();
		return size;
	}

	/**
	 * Every key under "<amazonFolder>/", folder keys included, over all pages of the listing.
	 */
	ArrayList<FileSummary> getUploadedFiles() {
		ArrayList<FileSummary> files = new ArrayList<FileSummary>();
		try {
			ObjectListing listing = mS3Client.listObjects(new ListObjectsRequest().withBucketName(mBucket)
					.withPrefix(mAmazonFolder + "/"));
			while (true) {
				for (S3ObjectSummary summary : listing.getObjectSummaries())
					files.add(new FileSummary(summary));
				if (!listing.isTruncated())
					break;
				listing = mS3Client.listNextBatchOfObjects(listing);
			}
		} catch (Exception e) {
			Log.e("getUploadedFiles", e.toString());
		}
		return files;
	}

	void deleteFile(String key) {
		mS3Client.deleteObject(mBucket, key);
	}

	AmazonS3 getAmazonS3Client() {
		return mS3Client;
	}

	String getBucket() {
		return mBucket;
	}
}
