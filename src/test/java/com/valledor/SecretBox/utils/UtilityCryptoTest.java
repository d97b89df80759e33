package com.valledor.SecretBox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.valledor.SecretBox.Compatibility.MediaMigrator;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

// Hiding, sweeping, migrating and restoring files with Utility's crypto, called as the screens call it.
@RunWith(RobolectricTestRunner.class)
public class UtilityCryptoTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final byte[] mBytes = "a photo that must stay private, 48 bytes long..".getBytes();

    // Global.SDCARD_PATH is fixed per sandbox, so files of an earlier test would still be there.
    @Before
    public void emptySdCard() {
        File[] files = new File(Global.SDCARD_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                Utility.deleteDirectory(file);
            }
        }
    }

    private File write(String path, byte[] bytes) throws Exception {
        File file = new File(Global.SDCARD_PATH + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    // The restore path PhotosTabActivity and AudiosTabActivity build from an item.
    private String restorePath(SecretFile item) {
        String url = item.getFullUrl();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (fileName.startsWith("SBE_")) {
            fileName = fileName.substring(4);
        }
        return url.substring(0, url.lastIndexOf('/') + 1) + fileName;
    }

    @Test
    public void hidePhotoThenRestoreItToAPublicFolder() throws Exception {
        File photo = write("/DCIM/Camera/a.jpg", mBytes);
        Utility.createDirectories("/SecretBox/Images");
        Utility.cryptoEncryption(photo.getPath(), Global.SDCARD_PATH + "/SecretBox/Images/SBE_a.jpg", mContext);

        File hidden = new File(Global.SDCARD_PATH + "/SecretBox/Images/SBE_a.jpg");
        assertFalse(photo.exists());
        assertTrue(hidden.exists());
        assertFalse(new String(Files.readAllBytes(hidden.toPath())).contains("private"));

        // The Photos screen decrypts into .temp/Images and lists that folder.
        Utility.createDirectories("/SecretBox/.temp/Images");
        Utility.decryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Images", 0, mContext);
        ArrayList<SecretFile> items = Utility.listArrayFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/.temp/Images", 0);
        assertEquals(1, items.size());
        assertEquals("SBE_a.jpg", items.get(0).getNewFilename());
        assertArrayEquals(mBytes, Files.readAllBytes(new File(Global.SDCARD_PATH + "/SecretBox/.temp/Images/SBE_a.jpg").toPath()));
        assertTrue(hidden.exists());

        String savePath = restorePath(items.get(0));
        assertEquals(Global.SDCARD_PATH + "/Pictures/a.jpg", savePath);
        Utility.cryptoDecryption(savePath, Global.SDCARD_PATH + "/SecretBox/Images/" + items.get(0).getNewFilename(), mContext);
        assertArrayEquals(mBytes, Files.readAllBytes(new File(savePath).toPath()));
        assertFalse(hidden.exists());
    }

    @Test
    public void sweepAndMigrationLeaveOnlyEncryptedFilesThatRestore() throws Exception {
        // A plain file left in a store (start-up sweep, audio rescan) and one in the old hidden tree.
        write("/SecretBox/Audios/song.mp3", mBytes);
        write(MediaMigrator.OLD_HIDE_AUDIO_PATH + "/old.mp3", mBytes);
        MediaMigrator.Move(mContext);
        MediaMigrator.removeOldDirectories();
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Audios", 2, mContext);

        assertFalse(MediaMigrator.isMigrationNeeded());
        String[] names = new File(Global.SDCARD_PATH + "/SecretBox/Audios").list();
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[]{"SBE_old.mp3", "SBE_song.mp3"}, names);

        ArrayList<SecretFile> items = Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH + "/SecretBox/Audios", 2,
                mContext, "/SecretBox/.temp/Audios", "/SecretBox/Audios");
        assertEquals(2, items.size());
        for (SecretFile item : items) {
            String savePath = restorePath(item);
            assertEquals(Global.SDCARD_PATH + "/Music/" + item.getFilename(), savePath);
            Utility.cryptoDecryption(savePath, Global.SDCARD_PATH + "/SecretBox/Audios/" + item.getNewFilename(), mContext);
            assertArrayEquals(mBytes, Files.readAllBytes(new File(savePath).toPath()));
        }
        assertEquals(0, new File(Global.SDCARD_PATH + "/SecretBox/Audios").list().length);
    }

    @Test
    public void failedDecryptionThrowsAndKeepsTheHiddenFile() throws Exception {
        // The Photos screen keeps an item in its list only when cryptoDecryption throws.
        File notEncrypted = write("/SecretBox/Images/SBE_b.jpg", "plain".getBytes());
        String savePath = Global.SDCARD_PATH + "/Pictures/b.jpg";
        try {
            Utility.cryptoDecryption(savePath, notEncrypted.getPath(), mContext);
            fail("decrypting a file that is not encrypted must throw");
        } catch (Exception expected) {
        }
        assertTrue(notEncrypted.exists());
        assertFalse(new File(savePath).exists());
        try {
            Utility.cryptoDecryption(savePath, Global.SDCARD_PATH + "/SecretBox/Images/SBE_missing.jpg", mContext);
            fail("decrypting a missing file must throw");
        } catch (Exception expected) {
        }
    }
}
