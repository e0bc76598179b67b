/*
 * Builds storage locations and timestamped file names for media attachments, and maps content and
 * document URIs back to filesystem paths. The directory helpers ask
 * DeviceInfo.useStandardStorageDirs() whether to use standard or app-specific external directories
 * or a "Voxox" folder under the external storage root. They create the directory on demand and
 * return null when it cannot be made. createMediaFile and createThumbnailFile add a file name to
 * those directories. resolveDocumentPath branches on the URI's provider authority or scheme and
 * reads the "_data" column through queryDataColumn; getFilePath and getFilePathFromUri only
 * delegate to it.
 */
package com.belrorix.voxox.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A toolbox for accessing media storage details easily.
 */
public class MediaStorageUtils {


    /**
     * Bitmap size: full size or thumbnail.
     */
    public enum ImageSize {
        /**
         * Each size carries a fixed numeric code, 0 for full size and 1 for thumbnail, exposed
         * through the public code field.
         */
        FULL_SIZE(0), THUMBNAIL(1);

        private ImageSize(int code) {
            this.code = code;
        }

        public final int code;
    }


    /**
     * Only a File object is built; nothing is written to disk. The result is null when the public
     * directory is unavailable, or when the type is none of IMAGE, VIDEO, CONTACT or PDF. Names
     * have one-second resolution, so two calls in the same second for the same type give the same
     * path.
     */
    public static File createMediaFile(RichMessageType type) {
        File image = null;

        File mediaDir = getPublicMediaDir(type);
        if (null != mediaDir) {
            // Locale.US keeps the timestamp digits ASCII whatever the device locale, so names
            // follow the pattern IMG_FULL_SIZE_yyyyMMdd_HHmmss.jpg.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            if (RichMessageType.IMAGE == type) {
                image = new File(mediaDir.getPath() + File.separator + "IMG_FULL_SIZE_"
                        + timeStamp + ".jpg");
            } else if (RichMessageType.VIDEO == type) {
                image = new File(mediaDir.getPath() + File.separator + "VID_"
                        + timeStamp + ".mp4");
            } else if (RichMessageType.CONTACT == type) {
                image = new File(mediaDir.getPath() + File.separator + "CONTACT_"
                        + timeStamp + ".vcf");

            } else if (RichMessageType.PDF == type) {
                image = new File(mediaDir.getPath() + File.separator + "PDF_"
                        + timeStamp + ".pdf");

            }
        }
        return image;
    }


    /**
     * Uses the directory from getMediaDir, not the public one, and always builds a .jpg name
     * whatever the type. It calls getPath on that directory with no null check.
     */
    public static File createThumbnailFile(Context context, RichMessageType type) {
        File mediaDir = getMediaDir(context, type);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaDir.getPath() + File.separator + "IMG_THUMBMAIL_" + timeStamp + ".jpg");
    }

    /**
     * Chooses either the app-specific Downloads directory plus the message type name, or
     * Voxox/<messageType> under the storage root from getRelativeFolderPath.
     */
    public static File getFolderDir(Context context, MessageType messageType) {

        File mediaDir = null;
        if (DeviceInfo.useStandardStorageDirs()) {
            mediaDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator
                    + messageType.toString());
        } else {

            mediaDir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + getRelativeFolderPath(messageType));
        }

        // An existing directory is returned as is. mkdirs also creates missing parents, and a null
        // result tells the caller that creation failed.
        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
            mediaDir = null;
        }

        return mediaDir;
    }


    /**
     * Same scheme as getFolderDir, but keyed by rich message type and placed under the
     * app-specific Pictures directory for every type, video included.
     */
    public static File getMediaDir(Context context, RichMessageType type) {
        File mediaDir = null;

        if (DeviceInfo.useStandardStorageDirs()) {
            mediaDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator
                    + type.toString());
        } else {
            mediaDir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + getRelativeMediaPath(type));
        }

        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
            mediaDir = null;
        }

        return mediaDir;
    }


    /**
     * With standard dirs the relative path goes under the shared public directory, for example
     * Pictures plus Voxox/IMAGE. Otherwise it goes directly under the storage root. A null result
     * means the directory could not be created.
     */
    private static File getPublicDir(String standardDir, String relativePath) {
        File outputDir;

        if (DeviceInfo.useStandardStorageDirs()) {
            outputDir = new File(Environment.getExternalStoragePublicDirectory(standardDir), relativePath);
        } else {
            outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
        }

        if (!outputDir.exists() && !outputDir.mkdirs()) {
            outputDir = null;
        }

        return outputDir;
    }

    public static File getPublicMediaDir(RichMessageType type) {
        return getPublicDir(getStandardDirName(type), getRelativeMediaPath(type));
    }

    /**
     * VIDEO maps to Movies; every other type, including CONTACT and PDF, maps to Pictures.
     */
    public static String getStandardDirName(RichMessageType type) {
        return type == RichMessageType.VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
    }


    /**
     * Relative path such as Voxox/IMAGE
     */
    public static String getRelativeMediaPath(RichMessageType type) {
        return "Voxox" + File.separator + type.toString();
    }

    /**
     * Same shape as getRelativeMediaPath, but keyed by the message type name.
     */
    public static String getRelativeFolderPath(MessageType messageType) {
        return "Voxox" + File.separator + messageType.toString();
    }

    /** Check if external storage is in a mode that allows us to access it, even if only read-only. */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Check if external storage is writable at the time of this call. */
    public static boolean isExternalStorageWritable() {
        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY returns false here but true in
        // isExternalStorageAvailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the _ID of the first row, or -1 when the cursor is null or empty, or when an
     * IllegalArgumentException is raised. getColumnIndexOrThrow raises that exception when the
     * column is absent. The cursor is closed in every case.
     */
    public static int getMediaIdFromUri(ContentResolver resolver, Uri contentUri) {
        int photoId = -1;
        Cursor cursor = null;
        try {
            String[] projection = {Media._ID};
            cursor = resolver.query(contentUri, projection, null, null, null);
            // This is the ID column we are interested in.
            if (null != cursor && cursor.moveToFirst()) {
                String columnName = projection[0];
                photoId = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return photoId;
    }

    public static String getFilePath(Context context, Uri contentUri) {
        return resolveDocumentPath(context, contentUri);
    }

    @TargetApi(19)
    public static String resolveDocumentPath(Context context, Uri contentUri) {
        String filePath = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Document URIs are only recognized from API 19 on, matching @TargetApi(19). On older
        // releases every URI falls through to the plain scheme checks.
        if (DeviceInfo.isKitKatOrLater() && DocumentsContract.isDocumentUri(context, contentUri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(contentUri)) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                // Document IDs take the form volume:path, so "primary:DCIM/a.jpg" becomes the
                // storage root plus "/DCIM/a.jpg". Volumes other than primary leave the path null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(contentUri)) {
                final String id = DocumentsContract.getDocumentId(contentUri);
                // The downloads document ID must be numeric; a non-numeric ID leaves the path null.
                try {
                    // The numeric ID is appended to the public downloads content URI, and that
                    // row's "_data" column is read.
                    final Uri downloadContentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = queryDataColumn(contentResolver, downloadContentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isMediaDocument(contentUri)) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // Only image, video and audio IDs map to a MediaStore table. Any other prefix
                // leaves this null, so no query runs and the path stays null.
                Uri mediaContentUri = null;
                if ("image".equals(type)) {
                    mediaContentUri = Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaContentUri = Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaContentUri = Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                // The part after the colon is the row id, so "image:57" queries the images table
                // with _id bound to 57.
                String[] selectionArgs = new String[] { split[1] };

                if (null != mediaContentUri) {
                    filePath = queryDataColumn(contentResolver, mediaContentUri, selection, selectionArgs);
                }
            }

        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // A content URI that is not a document is queried directly for its "_data" column. A
            // file URI yields its own path, and any other scheme yields null.
            filePath = queryDataColumn(contentResolver, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    /**
     * Returns the "_data" string of the first row, or null when the cursor is null or empty. The
     * finally block closes the cursor even on the early returns. Exceptions from the query itself
     * are not caught here.
     */
    public static String queryDataColumn(ContentResolver contentResolver, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };

        try {
            cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Matches on the provider authority alone; a URI with no authority compares unequal and
     * returns false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getFilePathFromUri(Context context, Uri deviceMessageUri) {
        return resolveDocumentPath(context, deviceMessageUri);
    }

    /**
     * Returns everything after the last "?hash=", so "x?hash=ab&y=1" gives "ab&y=1". A key at the
     * very end gives an empty string, and a null input or missing key gives null.
     */
    public static String extractHash(String remoteUri) {
        String ret = null;

        if (null != remoteUri) {
            final String key = "?hash=";
            final int index = remoteUri.lastIndexOf(key);
            if (index != -1) {
                ret = remoteUri.substring(index + key.length());
            }
        }

        return ret;
    }


    /**
     * Builds an explicit launcher intent for the downloads list activity and reports whether any
     * activity resolves it. Below SDK 9, or when any exception is thrown, the answer is false.
     */
    public static boolean hasDownloadsUi(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size() > 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The cursor holds only _ID and DATA for external videos, highest id first. The caller owns it
     * and must close it, and it may be null.
     */
    public static Cursor queryVideos(ContentResolver mContentResolver) {
        final String[] videoColumns = new String[] {
                VideoColumns._ID, VideoColumns.DATA
        };
        final String orderBy = VideoColumns._ID + " DESC";
        return mContentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, orderBy);
    }
}
