/*
 * Decodes image files at reduced size, corrects EXIF rotation, saves bitmaps as JPEG, fetches
 * video and contact thumbnails, and rescales bitmaps into a box. Decoding takes two passes:
 * decodeSampledBitmap reads the bounds, gets a divisor from calculateInSampleSize, then decodes,
 * and decodeOrientedBitmap rotates that result. scaleBitmap draws the region picked by cropRect
 * into the frame picked by fitRect. All methods are static and keep no state.
 */
package com.belrorix.voxox.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class BitmapUtils2 {

    public static enum ScaleMode {
        CROP,
        FIT,
    }

    /**
     * Rounds each source-to-target side ratio, takes the smaller one, then raises it until the
     * sampled pixel count is at most twice the target area. The locals are crossed: width holds
     * outHeight and is compared with targetHeight. Example, 4000x3000 into 600x600: the ratios
     * round to 7 and 5, so 5 is taken; 12,000,000/25 = 480,000 is under the 720,000 cap, so 5 is
     * returned. A source that already fits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int width = options.outHeight;
        int height = options.outWidth;

        int inSampleSize = 1;
        if (width > targetHeight || height > targetWidth) {
            final int halfHeight = Math.round((float) width / (float) targetHeight);
            final int halfWidth = Math.round((float) height / (float) targetWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            final float totalPixels = height * width;
            final float totalReqPixelsCap = targetWidth * targetHeight * 2;

            // If rounding gave zero on a non-empty source, this float division is infinite, so the
            // loop lifts the divisor to at least 1.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int targetWidth, int targetHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap decodeScaledBitmap(String filePath) {
        // Fixed 600x600 target; sampling only divides by whole numbers, so the result is near that
        // size, not exactly it.
        return decodeOrientedBitmap(filePath, 600, 600);
    }

    /**
     * Returns null for a null path or when any step throws, such as reading EXIF or rotating a
     * null decode; an already decoded bitmap is then discarded.
     */
    public static Bitmap decodeOrientedBitmap(String filePath, int targetWidth, int targetHeight) {
        if (filePath == null) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(filePath, targetWidth, targetHeight);

            // Read EXIF Data
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag reads as normal; it and the mirrored or transposed values leave the
            // bitmap as decoded, since only the three rotations below are handled.
            int rotationParam = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Rotate Bitmap
            Matrix matrix = new Matrix();
            if (rotationParam == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (rotationParam == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (rotationParam == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Writes at JPEG quality 100 and returns a File for the path only when writing and closing
     * succeed; otherwise the stack trace is printed and null is returned.
     */
    public static File saveBitmapAsJpeg(Bitmap scaledBitmap, String scaledImgPath) {
        FileOutputStream out;
        File file = null;
        try {
            out = new FileOutputStream(scaledImgPath);
            // write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            file = new File(scaledImgPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static Bitmap getVideoThumbnail(ContentResolver cr, int videoId) {
        // -1 marks an absent video id and yields null without querying the media store.
        if (videoId != -1) {
            return MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }

        return null;
    }

    public static Bitmap createVideoThumbnail(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * Decodes the photo blob from the contact's Photo subdirectory. Returns null for ids of zero
     * or below, a null cursor, no row, a null blob or undecodable bytes. The cursor is closed even
     * if decoding throws.
     */
    public static Bitmap loadContactPhoto(Context context, long id) {
        Bitmap srcBmp = null;
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

            Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[] {
                            ContactsContract.Contacts.Photo.PHOTO
                    }, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null) {
                            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return srcBmp;
    }

    /**
     * Example, an 800x600 bitmap to 100x100: CROP draws the centred 600x600 region, x 100 to 700,
     * into a 100x100 bitmap; FIT draws the whole image into a 100x75 bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, BitmapUtils2.ScaleMode mode) {
        Rect srcRect = BitmapUtils2.cropRect(bitmap.getWidth(), bitmap.getHeight(), width, height, mode);
        Rect frame = BitmapUtils2.fitRect(bitmap.getWidth(), bitmap.getHeight(), width, height, mode);
        Bitmap thumb = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(thumb);
        canvas.drawBitmap(bitmap, srcRect, frame, new Paint(Paint.FILTER_BITMAP_FLAG));
        return thumb;
    }

    /**
     * CROP returns the largest centred region with the output's aspect ratio, trimming equal
     * margins from the relatively longer side; other modes return the whole source.
     */
    public static Rect cropRect(int inWidth, int inHeight, int outWidth, int outHeight, BitmapUtils2.ScaleMode mode) {
        if (mode == BitmapUtils2.ScaleMode.CROP) {
            float inputRatio = (float) inWidth / (float) inHeight;
            float outputRatio = (float) outWidth / (float) outHeight;
            if (inputRatio > outputRatio) {
                int targetWidth = (int) (inHeight * outputRatio);
                int margin = (inWidth - targetWidth)  / 2;
                return new Rect(margin, 0, targetWidth + margin, inHeight);
            } else {
                int targetHeight = (int) (inWidth / outputRatio);
                int margin = (inHeight - targetHeight)  / 2;
                return new Rect(0, margin, inWidth, targetHeight + margin);
            }
        } else {
            return new Rect(0, 0, inWidth, inHeight);
        }
    }

    /**
     * FIT keeps the source ratio: a relatively wider source gets the full output width and a
     * reduced height, otherwise the full height and a reduced width. Other modes return the full
     * output box.
     */
    public static Rect fitRect(int inWidth, int inHeight, int outWidth, int outHeight, BitmapUtils2.ScaleMode mode) {
        if (mode == BitmapUtils2.ScaleMode.FIT) {
            float inputRatio = (float) inWidth / (float) inHeight;
            float outputRatio = (float) outWidth / (float) outHeight;
            if (inputRatio > outputRatio) {
                return new Rect(0, 0, outWidth, (int) (outWidth / inputRatio));
            } else {
                return new Rect(0, 0, (int) (inputRatio * outHeight), outHeight);
            }
        } else {
            return new Rect(0, 0, outWidth, outHeight);
        }
    }
}
