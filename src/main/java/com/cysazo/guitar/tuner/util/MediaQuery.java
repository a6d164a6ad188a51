/*
 * Lists audio, image or video files from the shared MediaStore. Each load method checks its
 * arguments, then queries one media collection on a new thread, newest-modified first. It skips
 * rows whose file no longer exists on disk, fills one MediaModel per row and closes the cursor.
 * The whole list then goes to the caller's MediaCallback on the activity's UI thread. The flag on
 * each model tells the kinds apart: 0 for images, 1 for audio and 2 for video.
 */
package com.cysazo.guitar.tuner.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysazo.guitar.tuner.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaQuery {
    /**
     * Also serves as the selection arguments of the image query, so its order and length must
     * match the placeholders built from it.
     */
    private static final String[] IMAGE_MIME_TYPES = {
            "image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp"
    };

    /**
     * Builds one MIME_TYPE=? clause per array entry, joined by or. With the five image types, the
     * loop adds four clauses and the final append adds the fifth, giving five placeholders for the
     * five arguments.
     */
    private static String buildMimeTypeSelection(String[] mimeTypes) {
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE);
        for (int index = 0; index < mimeTypes.length - 1; index++) {
            selection.append("=? or ").append(MediaStore.Images.Media.MIME_TYPE);
        }
        selection.append("=?");
        return selection.toString();
    }

    public static void loadAudios(Activity activity, MediaCallback callback) {
        // With a null argument the method returns at once and the callback never runs.
        if (activity == null || callback == null) {
            return;
        }
        // The query and the per-file disk checks run off the UI thread, and this thread alone
        // builds the list before handing it over after the loop ends.
        new Thread(() -> {
            ArrayList<MediaModel> models = new ArrayList<>();

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE,
            };

            Cursor cursor = activity.getContentResolver().query(
                    uri, projection, "", new String[]{}, MediaStore.Audio.Media.DATE_MODIFIED + " desc"
            );

            // When the resolver returns no cursor, no callback is posted, so callers can't count
            // on onLoaded firing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    // Rows can point at files deleted since indexing; these are dropped instead of
                    // being reported with a zero size.
                    if (!file.exists()) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    // Each file is opened twice: once here for the raw byte count and once inside
                    // getFormattedFileSize for the displayed text.
                    model.setSizeV(FileUtils.getFileSize(file));
                    model.setSize(FileUtils.getFormattedFileSize(file));
                    // MediaStore durations are in milliseconds, the unit formatDuration expects.
                    model.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                    model.setFlag(1);
                    models.add(model);
                }
                // The cursor is closed before posting, so the callback only sees the finished
                // list.
                cursor.close();

                // Delivered on the UI thread so the callback can update views directly.
                activity.runOnUiThread(() -> {
                    callback.onLoaded(models);
                });
            }
        }).start();
    }

    public static void loadImages(Activity activity, MediaCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        new Thread(() -> {
            ArrayList<MediaModel> models = new ArrayList<>();

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
            };

            // Rows are limited to the MIME types in IMAGE_MIME_TYPES, matched by the placeholders
            // from buildMimeTypeSelection.
            Cursor cursor = activity.getContentResolver().query(
                    uri, projection, buildMimeTypeSelection(IMAGE_MIME_TYPES), IMAGE_MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " desc"
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(FileUtils.getFileSize(file));
                    model.setSize(FileUtils.getFormattedFileSize(file));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                    model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    // Images get flag 0 and no duration.
                    model.setFlag(0);
                    models.add(model);
                }
                cursor.close();

                activity.runOnUiThread(() -> {
                    callback.onLoaded(models);
                });
            }
        }).start();
    }

    public static void loadVideos(Activity activity, MediaCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        new Thread(() -> {
            ArrayList<MediaModel> models = new ArrayList<>();

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
            };

            Cursor cursor = activity.getContentResolver().query(
                    uri, projection, "", new String[]{}, MediaStore.Video.Media.DATE_MODIFIED + " desc"
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(FileUtils.getFileSize(file));
                    model.setSize(FileUtils.getFormattedFileSize(file));
                    model.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    // Video rows carry both a duration and dimensions, and get flag 2.
                    model.setFlag(2);
                    models.add(model);
                }
                cursor.close();

                activity.runOnUiThread(() -> {
                    callback.onLoaded(models);
                });
            }
        }).start();
    }

    /**
     * Truncates to whole seconds and never rolls minutes into hours: 125000 ms gives "02:05" and
     * 3725000 ms gives "62:05". The fixed locale keeps the output independent of the device
     * locale.
     */
    public static String formatDuration(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * Receives the finished list on the UI thread; the list may be empty when no existing files
     * match.
     */
    public interface MediaCallback {
        void onLoaded(ArrayList<MediaModel> mediaModels);
    }
}
