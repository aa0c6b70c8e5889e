/*
 * Checks where FileUtils places an account's files and what its delete helpers touch. Cached
 * downloads go under cacheDir/onlinestorage/<account value> and are named by resource id and
 * version plus the name's extension. Permanent files go under filesDir/onlinestorage/<account
 * value>, and upload temp files are named by id plus extension. Deleting a file as a temporary
 * upload removes only the upload file, deleteAllFiles removes the account's cache folder, and
 * SmartDriveFileUtils.delete rejects a file outside the app's folders.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.app.Application;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.SmartDriveFileUtils;
import com.meltarix.portal.MailApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Where an account's files lie (J-OS2-29), and that the module deletes only its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountId account = new AccountId("0a1b2c3d-0000-1111-2222-333344445555");

    @Before
    public void startModule() {
        MailApplication mail = (MailApplication) app;
        // Runs before each test so that the component exists before FileUtils is used; the third
        // argument is passed as null.
        ComponentProvider.init(app, new OnlineStorageAccountManager(app, mail.getHostApi()), null, mail.getHostApi());
    }

    @Test
    public void namesCachedFilesByIdAndVersionInTheAccountsFolders() throws Exception {
        // Of the many constructor arguments, only the id r1, the name Beach.JPG and the version e7
        // feed the cache name checked below.
        Resource photo = new Resource("r1", "Beach.JPG", "beach.jpg", "image/jpeg", ResourceType.FILE, "e7", null, 3L, false,
                null, null, 1L, null, "root", false, -1L, false, null, 1L, 1L);

        File cached = FileUtils.getCacheFile(account, photo);
        // Traced: id r1, three underscores, version e7, then .JPG taken from the name Beach.JPG
        // with its case kept, not from the lowercase beach.jpg.
        assertEquals("r1___e7.JPG", cached.getName());
        assertEquals(new File(new File(app.getCacheDir(), "onlinestorage"), account.getValue()), cached.getParentFile());
        assertEquals(new File(new File(app.getFilesDir(), "onlinestorage"), account.getValue()), FileUtils.getResourcePermanentDirectory(account));
        // Upload temp files are named id plus extension, here temp-1.png, with the extension
        // passed without a dot.
        File upload = FileUtils.getCacheUploadFile(account, "temp-1", "png");
        assertEquals("temp-1.png", upload.getName());

        // createNewFile fails without an existing parent, so this creates the upload folder, and
        // the assertion also needs the cache file's folder to exist.
        SmartDriveFileUtils.createDirectoryIfNeeded(upload.getParentFile());
        assertTrue(upload.createNewFile() && cached.createNewFile());
        // A cached download is not a temporary upload, so it survives, while the upload file two
        // lines down is deleted.
        FileUtils.deleteFileIfItsTemporaryUpload(account, cached);
        assertTrue(cached.exists());
        FileUtils.deleteFileIfItsTemporaryUpload(account, upload);
        assertFalse(upload.exists());

        // Removes the account's files; the folder that held the cached file is gone afterwards.
        FileUtils.deleteAllFiles(account);
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void refusesToDeleteFilesOutsideTheAppsFolders() throws Exception {
        // A temp file in the JVM's temporary directory lies outside the app's folders.
        File foreign = File.createTempFile("foreign", ".txt");
        try {
            SmartDriveFileUtils.delete(foreign);
            fail("deleted " + foreign);
        } catch (IllegalArgumentException expected) {
            assertTrue(foreign.exists());
        } finally {
            // Cleans up in finally; asserting that the delete succeeds also proves the file was
            // left in place.
            assertTrue(foreign.delete());
        }
    }
}
