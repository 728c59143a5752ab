/*
 * Short-lived activity that fetches one image for the game and then closes. On creation the type
 * extra picks the source: exactly takePhoto asks a camera app to write into photo.jpg under the
 * app's external files dir, and anything else opens the image picker. On an OK result for that
 * request, a picked image is first copied into the same file, then the file path goes to
 * MainScritp.OnTakePhoto; cancelled results and copy failures send nothing.
 */
package com.valrovan.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoTools extends Activity {
    private static final int REQUEST_PHOTO = 1;
    private boolean takePhoto;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePhoto = "takePhoto".equals(getIntent().getStringExtra("type"));
        photoFile = new File(getExternalFilesDir(null), "photo.jpg");
        Intent intent;
        if (takePhoto) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            try {
                // Camera output already lands in photoFile through EXTRA_OUTPUT, so only a picked
                // image needs copying.
                if (!takePhoto) {
                    copy(data.getData());
                }
                UnityPlayer.UnitySendMessage("MainScritp", "OnTakePhoto", photoFile.getPath());
            } catch (IOException e) {
                Log.e("Unity", "PhotoTools copy failed", e);
            }
        }
        // Finishing outside the result check closes the activity after a cancel or a copy failure
        // too.
        finish();
    }

    private void copy(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(photoFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
