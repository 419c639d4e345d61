/*
 * Turns a content, document or file Uri into a filesystem path string, and returns null when no
 * path can be found. Document Uris are handled by authority: primary external storage is built
 * from the document id, while downloads and media ids become MediaStore or downloads queries.
 * Non-document content Uris get the same media lookup when their id parses, or are queried as they
 * are. Each query goes through getDataColumn, which reads the _data column of the first row.
 */
package syrador.ad.cleantec;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ConvertUriToFilePath {

    @SuppressLint("NewApi")
    public static String getPathFromURI(final Context context, final Uri uri) {
        String selection;
        Uri contentUri;

        // DocumentProvider
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // The limit of 2 keeps colons in the path, so "primary:Download/a:b.pdf" gives
                // "Download/a:b.pdf". Non-primary volumes fall through and return null.
                String[] split = docId.split(":", 2);
                String type = split[0];

                if ("primary".equalsIgnoreCase(type) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);

                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
                catch (NumberFormatException e) {
                    return getDataColumn(context, uri, null, null);
                }

                if (contentUri == null) {
                    return getDataColumn(context, uri, null, null);
                }
                else {
                    return getDataColumn(context, contentUri, null, null);
                }
            }
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:123" gives the type "image" and the row id "123". Unknown
                // types use the general external files table.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }

                // The id is bound as a parameter instead of being written into the selection text.
                selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                if (contentUri == null) {
                    return getDataColumn(context, uri, selection, selectionArgs);
                }
                else {
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        }
        else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Before KitKat there is no document id API, so the Uri is queried as it is.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return getDataColumn(context, uri, null, null);
                }
                final String docId;
                try {
                    // Throws for a Uri that carries no document id, and that Uri is then queried
                    // as it is.
                    docId = DocumentsContract.getDocumentId(uri);
                }
                catch (IllegalArgumentException e) {
                    return getDataColumn(context, uri, null, null);
                }
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }

                selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                if (contentUri == null) {
                    return getDataColumn(context, uri, selection, selectionArgs);
                }
                else {
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file Uri already holds the path.
                return uri.getPath();
            }
        }

        // Reached by unhandled schemes, by non-primary external storage documents and by document
        // Uris from other authorities.
        return null;
    }

    /**
     * Returns the _data value of the first matching row, or null when there is no cursor, no rows
     * or any exception.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
        finally {
            // The finally block closes the cursor on every path, including the return from inside
            // the try.
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Each helper compares the Uri's authority with a fixed provider name, and a null authority
     * gives false.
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
}
