package com.amazon.avod.db.upgrade.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.url.ImageUrl;
import com.amazon.avod.graphics.url.ImageUrlParser;
import com.amazon.avod.graphics.util.ImageDiskUtils;
import com.amazon.avod.util.DLog;

import java.io.File;

import javax.inject.Inject;

/**
 * Helper class that applies file format updates to a provided database and the images
 * to match existing images on disk to what we expect them to be called after the upgrade.
 */
public class ImageFileFormatUpgradeActionHelper {
    /**
     * Appends an underscore to the image URL of every row whose content type column holds exactly
     * 'EPISODE'; for example "abc" becomes "abc_". Running it a second time appends again, giving
     * "abc__", so it must run once per upgrade.
     */
    private static final String IMAGE_URL_COLUMN_UPDATE =
            "update %1$s set %2$s = %2$s || '_' where %3$s = 'EPISODE'";

    /**
     * Directory that both the old and the new image filenames are resolved against.
     */
    private final String mImageDiskCachePath;

    /**
     * Interface that defines column names for the source table.
     */
    public interface ColumnData {
        /** Get name for content type column. */
        String getContentTypeColumnName();
        /** Get name for primary ASIN column. */
        String getAsinColumnName();
        /** Get name for the ASIN of an episode's season column. */
        String getSeasonAsinColumnName();
        /** Get name for image URL column. */
        String getImageUrlColumnName();
    }

    /**
     * @param context Context from which an appropriate disk cache location can be obtained.
     */
    @Inject
    public ImageFileFormatUpgradeActionHelper(final Context context) {
        mImageDiskCachePath = ImageDiskUtils.getImageCachePath(context);
    }

    /**
     * Applies Image URL upgrade to a table and also updates the files on disk to match.
     *
     * @param db The SQLite database where the data to update resides.
     * @param sourceTable Table that the data comes from.
     * @param columnData The column names within sourceTable
     */
    public void applyUpgrade(final SQLiteDatabase db, final String sourceTable, final ColumnData columnData) {
        if (db == null || sourceTable == null || columnData == null) {
            // All arguments are checked before any work starts, so a null never leaves the table
            // changed while the files stay unchanged.
            throw new NullPointerException();
        }
        // The URL column is rewritten before files are renamed, so the new filenames come from the
        // updated URLs.
        applyEpisodeImageUrlRenameUpgrade(db, sourceTable, columnData);
        applyImageFileRenameUpgrade(db, sourceTable, columnData);
    }

    private void applyEpisodeImageUrlRenameUpgrade(final SQLiteDatabase db, final String sourceTable, final ColumnData columnData) {
        DLog.logf("Applying image URL update with source %s", sourceTable);
        final String sql = String.format(IMAGE_URL_COLUMN_UPDATE, sourceTable,
                columnData.getImageUrlColumnName(), columnData.getContentTypeColumnName());
        try {
            // A failed update is only logged. The file rename below still runs against the
            // unchanged URLs.
            db.execSQL(sql);
        } catch (SQLException e) {
            DLog.exception(e, this);
        }
    }

    private void applyImageFileRenameUpgrade(final SQLiteDatabase db, final String sourceTable, final ColumnData columnData) {
        DLog.logf("Applying file rename with source %s", sourceTable);
        Cursor checkCursor = null;
        try {
            final String[] columns = new String[] {
                    columnData.getContentTypeColumnName(),
                    columnData.getAsinColumnName(),
                    columnData.getSeasonAsinColumnName(),
                    columnData.getImageUrlColumnName(),
            };
            // No selection, so every row of the table is visited, whatever its content type.
            checkCursor = db.query(sourceTable, columns, null, null, null, null, null);
            renamePrimaryImageFiles(checkCursor, columnData);
        } catch (SQLException e) {
            DLog.exception(e, this);
        } finally {
            // Closed even when the rename step throws something other than SQLException, which
            // then propagates.
            if (checkCursor != null) {
                checkCursor.close();
            }
        }
    }

    private void renamePrimaryImageFiles(final Cursor cursor, final ColumnData columnData) {
        // A null cursor counts as zero rows and skips the loop.
        final int startCount = cursor == null ? 0 : cursor.getCount();
        int endCount = 0;
        DLog.logf("Beginning file rename for %d items", startCount);
        while (cursor != null && cursor.moveToNext()) {
            final ContentType contentType = ContentType.lookup(cursor.getString(
                    cursor.getColumnIndex(columnData.getContentTypeColumnName())));
            final String imageUrl = cursor.getString(
                    cursor.getColumnIndex(columnData.getImageUrlColumnName()));

            final String mediaId;
            // Episodes are keyed by their season ASIN, so all episodes of one season map to the
            // same old file. Once the first one moves it, later renames for that season have no
            // source file and count as failures.
            if (ContentType.isEpisode(contentType)) {
                mediaId = cursor.getString(
                        cursor.getColumnIndex(columnData.getSeasonAsinColumnName()));
            } else {
                mediaId = cursor.getString(
                        cursor.getColumnIndex(columnData.getAsinColumnName()));
            }

            if (renamePrimaryImageFile(mediaId, imageUrl)) {
                endCount++;
            }
        }
        DLog.logf("Successfully completed file rename for %d items out of %d items.", endCount, startCount);
    }

    private boolean renamePrimaryImageFile(final String mediaId, final String imageUrl) {
        boolean renameSuccess = false;
        // Example: mediaId "B01" gives "B01_image.jpg". A null or empty id gives no old name, and
        // the row is skipped.
        final String oldFilename = TextUtils.isEmpty(mediaId) ? null : String.format("%s_image.jpg", mediaId);
        final ImageUrl parsedImageUrl = new ImageUrlParser(imageUrl).tryParse();
        // A URL that cannot be parsed gives no new name, and the row is skipped.
        final String newFilename = parsedImageUrl == null ? null : parsedImageUrl.getFilename();
        if (oldFilename != null && newFilename != null) {

            final String oldFullFilename = getFullImageCachePath(oldFilename);
            final String newFullFilename = getFullImageCachePath(newFilename);

            final File oldFile = new File(oldFullFilename);
            final File newFile = new File(newFullFilename);
            // renameTo reports failure by returning false rather than throwing. The outcome is
            // only logged and counted.
            renameSuccess = oldFile.renameTo(newFile);

            DLog.devf("%s moved %s to %s.", renameSuccess ? "Successfully" : "Unsuccessfully",
                    oldFilename, newFilename);
        } else {
            DLog.warnf("Unable to move image file for ASIN %s, Image URL %s - one or both filenames were null.", mediaId, imageUrl);
        }
        return renameSuccess;
    }

    private String getFullImageCachePath(final String filename) {
        // Example: cache path "/data/img" and "x.jpg" give "/data/img/x.jpg".
        return mImageDiskCachePath + "/" + filename;
    }

}
