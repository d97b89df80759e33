/*
 * Calls AmazonSync directly against the local S3 endpoint and checks the counts and byte totals
 * each call hands to its AmazonSyncListner. Every call reports through a Result, and run blocks
 * until onSyncComplete fires while idling the main looper, so each assert reads a finished call.
 * setUp gives each test a random remote prefix ending in Images and a local folder with two files
 * of 7 and 8 bytes, 15 in all. The tests cover upload and download into an empty folder, deleting
 * what is gone locally, two-way sync, clearing the cloud, a changed file, an unreachable endpoint,
 * a failed sync followed by another one, and the folder filter of FileSummary.
 */
package com.ma.amazonsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.ma.amazonsync.listners.AmazonSyncListner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonSyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String remote;
    private File images;

    /** Records the last completion of one call. */
    static class Result implements AmazonSyncListner {
        /**
         * done is set only in onSyncComplete, so run waits for that call on failing calls too.
         * error keeps the onSyncError message and stays null if none came.
         */
        boolean done; long current, total; String error;
        public void onSyncError(String msg) { error = msg; }
        public void onSyncComplete(long currentSize, long totalSize) { current = currentSize; total = totalSize; done = true; }
        public void onSyncProgress(int percent) { }
        public void onFilesToProcess(int totalFiles) { }
    }

    /**
     * The call may return before its work ends, so the wait on done is what makes the Result
     * complete.
     */
    private Result run(java.util.function.Consumer<Result> call) throws Exception {
        Result r = new Result();
        call.accept(r);
        LocalS3.waitFor(() -> r.done);
        return r;
    }

    /**
     * Every instance gets the same keys, bucket and remote prefix, so instances built on different
     * local folders sync against one cloud folder.
     */
    private AmazonSync sync(File local) {
        return new AmazonSync("k", "s", "secretbox1", local.getAbsolutePath(), remote);
    }

    private File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Before
    public void setUp() throws Exception {
        LocalS3.start();
        // A random prefix per test keeps each test's keys out of the others' listings in the
        // shared bucket.
        remote = UUID.randomUUID().toString().substring(0, 8) + "/Images";
        images = new File(tmp.getRoot(), "SecretBox/Images");
        write(images, "SBE_1111111111111_A.jpg", "photo a");
        write(images, "SBE_2222222222222_B.jpg", "photo bb");
    }

    @Test
    public void uploadsThenDownloadsIntoAnEmptyFolder() throws Exception {
        AmazonSync up = sync(images);
        // The first upload finds both files, 7 + 8 = 15 bytes, and reports that total when done.
        assertEquals(2, run(r -> up.getTotalFilesToUpload(r)).total);
        assertEquals(15, run(r -> up.getTotalSizeToUpload(r)).current);
        assertEquals(15, run(r -> { try { up.syncUpload(r); } catch (Exception e) { throw new RuntimeException(e); } }).total);
        assertFalse(up.isSyncRunning());
        // Zero once uploaded: each local file now has a cloud copy.
        assertEquals(0, run(r -> up.getTotalFilesToUpload(r)).total);
        assertEquals(3, run(r -> up.getTotalUploadedFiles(r)).total); // the folder key and two files
        assertEquals(15, run(r -> up.getTotalUploadedFileSize(r)).total);
        assertEquals(15, up.getAmazonS3FolderSize());
        AmazonS3 cloud = new AmazonUtil("k", "s", "secretbox1", null, remote).getAmazonS3Client();
        for (String old : new String[]{"A.jpg", "B.jpg"}) { // old unencrypted copies, listed before the SBE_ files; nothing new to upload
            ObjectMetadata size = new ObjectMetadata();
            size.setContentLength(old.length());
            cloud.putObject("secretbox1", remote + "/" + old, new ByteArrayInputStream(old.getBytes()), size);
        }
        // The two extra objects have content lengths of 5 bytes each, from their names, yet the
        // total stays 15, so their keys add nothing to it.
        assertEquals(15, run(r -> { try { up.syncUpload(r); } catch (Exception e) { throw new RuntimeException(e); } }).total);

        File fresh = new File(tmp.getRoot(), "new/SecretBox/Images");
        fresh.mkdirs();
        AmazonSync down = sync(fresh);
        // Two files to download, not four, so the plain A.jpg and B.jpg keys are left out of the
        // download as well.
        assertEquals(2, run(r -> down.getTotalFilesToDownload(r)).total);
        assertEquals(15, run(r -> down.getTotalSizeToDownload(r)).current);
        Result r = run(x -> { try { down.syncDownload(x); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals(15, r.current);
        assertArrayEquals("photo bb".getBytes(), Files.readAllBytes(new File(fresh, "SBE_2222222222222_B.jpg").toPath()));
        assertEquals(2, AmazonSync.getTotalLocalFiles(fresh.getAbsolutePath()));
        assertEquals(15, AmazonSync.getLocalFolderSize(fresh.getAbsolutePath()));
        // Zero after the download: each cloud file is now matched by a local one.
        assertEquals(0, run(x -> down.getTotalFilesToDownload(x)).total);
    }

    @Test
    public void deletesWhatIsGoneLocallySyncsBothWaysAndClears() throws Exception {
        AmazonSync s = sync(images);
        run(r -> { try { s.syncUpload(r); } catch (Exception e) { throw new RuntimeException(e); } });
        new File(images, "SBE_1111111111111_A.jpg").delete();
        // Only A is missing locally, giving 1 file of 7 bytes to delete. The delete then reports
        // what is left in the cloud, B's 8 bytes.
        assertEquals(1, run(r -> s.getTotalFilesToDelete(r)).total);
        assertEquals(7, run(r -> s.getTotalSizeToDelete(r)).total);
        assertEquals(8, run(r -> { try { s.syncDelete(r); } catch (Exception e) { throw new RuntimeException(e); } }).total);

        File other = new File(tmp.getRoot(), "other/SecretBox/Images");
        write(other, "SBE_3333333333333_c.jpg", "photo ccc");
        AmazonSync two = sync(other);
        // Two-way sync from a folder holding only c (9 bytes) uploads it and downloads B, so the
        // cloud total is 8 + 9 = 17.
        Result r = run(x -> { try { two.sync(x); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals(17, r.total);
        assertTrue(new File(other, "SBE_2222222222222_B.jpg").exists());

        // clearCloud reports a total of 0 bytes when it is done.
        assertEquals(0, run(x -> two.clearCloud(x)).total);
        assertEquals(1, run(x -> two.getTotalUploadedFiles(x)).total); // only the folder key, made again
    }

    @Test
    public void uploadsAChangedFileUnderANewNameAndReportsAFailedUpload() throws Exception {
        AmazonSync s = sync(images);
        run(r -> { try { s.syncUpload(r); } catch (Exception e) { throw new RuntimeException(e); } });
        write(images, "SBE_1111111111111_A.jpg", "photo a, edited"); // same name, other size than the cloud copy
        // The edited A is 15 bytes against a 7-byte cloud copy, so it is uploaded as A.jpg(1)
        // beside the old one. The total becomes 15 + 7 + 8 = 30, with no error.
        Result r = run(x -> { try { s.syncUpload(x); } catch (Exception e) { throw new RuntimeException(e); } });
        assertNull(r.error);
        assertEquals(30, r.total);
        AmazonS3 cloud = new AmazonUtil("k", "s", "secretbox1", null, remote).getAmazonS3Client();
        assertEquals(15, cloud.getObjectMetadata("secretbox1", remote + "/SBE_1111111111111_A.jpg(1)").getContentLength());

        ServerSocket closed = new ServerSocket(0); // S3 out of reach
        // Binding port 0 and closing the socket yields a local port that nothing listens on.
        closed.close();
        System.setProperty(AmazonUtil.ENDPOINT_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        // This instance is built while the property names the closed port. It keeps that endpoint
        // after LocalS3.start restores the working one for the tests that follow.
        AmazonSync offline = sync(images);
        LocalS3.start();
        r = run(x -> { try { offline.syncUpload(x); } catch (Exception e) { throw new RuntimeException(e); } });
        // The failed upload still ends in onSyncComplete, and its error message starts with Error
        // while Uploading.
        assertTrue(String.valueOf(r.error), String.valueOf(r.error).startsWith("Error while Uploading"));
    }

    @Test
    public void aSyncThatFailsLetsTheNextOneRun() throws Exception {
        AmazonSync s = sync(new File(tmp.getRoot(), "gone/SecretBox/Images")); // its parent folder is missing
        // The sync fails because the local folder's parent is missing. It must still clear the
        // running flag, so the syncDelete that follows runs without error.
        run(r -> { try { s.sync(r); } catch (Exception e) { throw new RuntimeException(e); } });
        assertFalse(s.isSyncRunning());
        Result r = run(x -> { try { s.syncDelete(x); } catch (Exception e) { throw new RuntimeException(e); } });
        assertNull(r.error);
        assertFalse(s.isSyncRunning());
    }

    @Test
    public void filtersTheListingByFolderWithTopLevelKeys() {
        // Only two keys name the Images folder and one names the Videos folder, so the counts show
        // the filter works by folder. Keys with no folder part, such as loose.jpg and user/, are
        // part of the listing too.
        ArrayList<FileSummary> listing = new ArrayList<FileSummary>();
        for (String key : new String[]{"user/", "user/Images/", "user/Images/a.jpg", "user/notes.txt", "loose.jpg", "user/Videos/v.mp4"}) {
            S3ObjectSummary summary = new S3ObjectSummary();
            summary.setKey(key);
            listing.add(new FileSummary(summary));
        }
        assertEquals(2, FileSummary.getImagesList(listing).size());
        assertEquals(1, FileSummary.getVideosList(listing).size());
        assertEquals(0, FileSummary.getAudiosList(listing).size());
    }
}
