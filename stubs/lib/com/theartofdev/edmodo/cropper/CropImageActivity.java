// Stand-in for the Android Image Cropper library's crop screen: crops the centre of the picked
// image to the asked aspect ratio, writes it as JPEG to the output Uri and returns RESULT_OK.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        boolean fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);

        try {
            Bitmap image;
            InputStream in = getContentResolver().openInputStream(source);
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (image == null) {
                throw new IOException("Cannot decode " + source);
            }

            if (fixAspectRatio) {
                int width = image.getWidth();
                int height = image.getHeight();
                int cropWidth = width;
                int cropHeight = (int) ((long) width * aspectY / aspectX);
                if (cropHeight > height) {
                    cropWidth = (int) ((long) height * aspectX / aspectY);
                    cropHeight = height;
                }
                image = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                        cropWidth, cropHeight);
            }

            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // Only the output Uri goes back as data, whereas the library's activity also puts its
            // ActivityResult in the extras.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            // A failure ends as RESULT_CANCELED here, whereas the library returns its own error
            // result code, 204, with the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
