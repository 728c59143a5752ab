/*
 * Robolectric tests that reach PhotoTools the way the game does: a CommonActivity with storage and
 * camera permissions granted calls TakePhoto, and the intent it starts becomes the PhotoTools
 * under test. The camera test plays the camera app by writing bytes into the capture target; the
 * album test returns a registered content uri whose bytes must land in photo.jpg. Success must
 * send the file path to MainScritp.OnTakePhoto and finish; a cancelled pick must send nothing and
 * still finish.
 */
package com.valrovan.photo;

import static com.valrovan.common.CommonActivityTest.unitySent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valrovan.common.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Short payload; the tests compare its bytes only and never decode it as an image.
     */
    private final byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    /** The device's media provider, as far as the framework's scan of a file:// camera output needs it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Echoes the path it is called with back as a file uri under EXTRA_STREAM; every other
         * operation returns null or 0.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** TakePhoto with its permissions granted, then the PhotoTools it starts. */
    private PhotoTools startPhotoTools(String type) {
        // With all three granted, TakePhoto starts PhotoTools straight away, which the next line
        // relies on.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        Robolectric.buildActivity(CommonActivity.class).setup().get().TakePhoto(type);
        return Robolectric.buildActivity(PhotoTools.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cameraPictureGoesToTheGame() throws Exception {
        // Registered under authority media before PhotoTools starts; the album test needs none, as
        // it reads through the shadow resolver.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PhotoTools photo = startPhotoTools("takePhoto");
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the image where EXTRA_OUTPUT points, as a camera app would, since PhotoTools
        // copies nothing for the camera.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(file.toPath(), image);

        // Null data suffices because the camera branch never reads it.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(unitySent("MainScritp.OnTakePhoto(" + file.getPath() + ")"));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void albumPictureIsCopiedAndCancelSendsNothing() throws Exception {
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves these bytes when PhotoTools opens the chosen uri.
        shadowOf(app.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(image));
        PhotoTools photo = startPhotoTools("album");
        Intent picker = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        File file = new File(app.getExternalFilesDir(null), "photo.jpg");
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        assertTrue(unitySent("MainScritp.OnTakePhoto(" + file.getPath() + ")"));
        assertTrue(photo.isFinishing());

        // Clearing first lets the noneMatch check see only the cancelled run.
        ShadowLog.clear();
        PhotoTools cancelled = startPhotoTools("album");
        // An equal picker intent identifies the pending request; RESULT_CANCELED fails the result
        // check, so nothing is copied or sent, yet finish still runs.
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().noneMatch(log -> log.msg.contains("OnTakePhoto")));
        assertTrue(cancelled.isFinishing());
    }
}
