package com.amazon.avod.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.text.TextUtils;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This is a general utility class that handles a group of miscellaneous functionalities/utilities.
 */
public final class GeneralUtils {

    private static final String DEFAULT_VERSION_NAME = "1.01.000";

    private GeneralUtils() { }

    //CHECKSTYLE:OFF public static final method
    /**
     * @param item whose asins are to be obtained
     * @return String of comma separated asins or empty string if {@code item} is null
     */
    public static final String titleOfferAsinsToString(@Nullable final Item item) {
        // Joins the item's related asins with commas, so ["A1", "B2"] gives "A1,B2". An item with
        // no related asins also gives an empty string.
        return item == null ? "" : Joiner.on(",").join(item.getRelatedAsins());
    }
    //CHECKSTYLE:ON

    /**
     * Given the message send by the service executor framework, extract the
     * {@link Item} and return it. This is helpful to avoid cast warning messages.
     */
    public static Item getFirstItemFromMessageObject(final Message msg) {
        // Only the container type is checked by this cast. The element type is erased, so a
        // container holding other objects fails later, where an element is used as an Item.
        final ItemContainer<Item> itemResults = (ItemContainer<Item>) msg.obj;
        // Returns null both when msg.obj is null and when the container has no elements.
        return (itemResults != null) && itemResults.iterator().hasNext() ?
                itemResults.iterator().next() : null;
    }

    /**
     * Falls back to DEFAULT_VERSION_NAME when the package has no versionName or cannot be looked
     * up, so the result is never null.
     */
    public static String findClientVersionForApplication(final Context context) {
        final String context_package = context.getPackageName();
        String clientVersion = GeneralUtils.DEFAULT_VERSION_NAME;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context_package, 0);
            clientVersion = packageInfo.versionName == null ? GeneralUtils.DEFAULT_VERSION_NAME : packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException unexpected) {
            /*
             * We are asking for our own package, package shouldn't be unknown.
             */
        }
        return clientVersion;
    }

    public static boolean isRentalOffer(final String offerType) {
        // equalsIgnoreCase returns false for null, so a null offer type is neither a rental nor a
        // purchase, and "rental" matches too.
        return "RENTAL".equalsIgnoreCase(offerType);
    }

    public static boolean isPurchaseOffer(final String offerType) {
        return "PURCHASE".equalsIgnoreCase(offerType);
    }

    /**
     * Extracts the {@link ContentType} from a cursor if not null.
     * Returns null otherwise.
     */
    @Nullable
    public static ContentType getContentType(final Cursor cursor) {
        // The column name is the same "contenttype" column that CoverArtTitleModelCursor exposes,
        // so cursors built there can be read back here.
        return ContentType.lookup(CursorUtils.getStringFromCursor(cursor, "contenttype"));
    }

    @Nullable
    public static ContentType getContentType(final Bundle extras) {
        // extras must not be null. A missing key passes null to lookup.
        return ContentType.lookup(extras.getString("contenttype"));
    }

    /**
     * Invokes garbage collection of the memory system, execution may be delayed.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "GC is intentional, but should we really do this in AVODApplication.onLowMemory()?", value = "DM_GC")
    public static void invokeGC() {
        System.gc();
        // Finalization is requested after the collection so that finalizers of objects the
        // collection just found unreachable get a chance to run. Both calls are only requests to
        // the VM.
        System.runFinalization();
    }

    /** Returns the maximum amount of memory that VM can try to allocate */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Returns the memory currently in use by the application
     *
     * @param includeJavaHeap Whether to consider the java heap
     * @param includeNativeHeap Whether to consider the native heap
     * @return Bytes currently in use
     */
    public static long getUsedMemory(final boolean includeJavaHeap, final boolean includeNativeHeap) {
        long memoryUsed = 0;
        if (includeJavaHeap) {
            // Java heap in use is allocated minus free. For example, 64 MB total and 24 MB free
            // gives 40 MB.
            memoryUsed += Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        }
        if (includeNativeHeap) {
            // With both flags false the result is 0.
            memoryUsed += Debug.getNativeHeapAllocatedSize();
        }

        return memoryUsed;
    }

    /** Logs the memory information. */
    public static void printMemoryInfo() {
        DLog.devf("Memory: Used = %sKB, Total = %sKB, Free = %sKB. MAX = %sKB",
                DataUnit.BYTES.toKiloBytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()),
                DataUnit.BYTES.toKiloBytes(Runtime.getRuntime().totalMemory()),
                DataUnit.BYTES.toKiloBytes(Runtime.getRuntime().freeMemory()),
                DataUnit.BYTES.toKiloBytes(Runtime.getRuntime().maxMemory()));

        DLog.devf("Native Heap Memory: Used = %sKB, Total = %sKB, Free = %sKB",
                DataUnit.BYTES.toKiloBytes(Debug.getNativeHeapAllocatedSize()),
                DataUnit.BYTES.toKiloBytes(Debug.getNativeHeapSize()),
                DataUnit.BYTES.toKiloBytes(Debug.getNativeHeapFreeSize()));

    }

    public static String getURLTypeString(final int urlType) {
        // Every value other than CONTENT, including unknown ones, maps to "preview".
        return Constants.URLType.CONTENT == urlType ? "content" : "preview";
    }

    /**
     * Converts a {@code Map<String, Object>} to a loggable format. Each key is used as a format
     * string for its value; every result is wrapped in square brackets and the results are
     * joined with commas. Entries with a null value are skipped.
     *
     * @param dataMap
     *            format strings mapped to the values to format
     * @return the comma separated loggable String
     */
    public static String createLoggableStringFromTokens(final Map<String, Object> dataMap) {

        final List<String> dataStrings = new ArrayList<String>();

        for (final Map.Entry<String, Object> dataEntry : dataMap.entrySet()) {

            final Object dataObject = dataEntry.getValue();

            //Do not process <tag=null>, simply skip that tag.
            if (dataObject == null) {
                continue;
            }

            //Replace the directive in the summary message with the actual data values
            final String newMessageString = String.format(dataEntry.getKey(), dataObject);

            //Wrap the data tags in square brackets to get something like [123456]
            final String wrapedData = String.format("[%s]", newMessageString);

            dataStrings.add(wrapedData);
        }

        // An empty map, or one where every value is null, yields "".
        return TextUtils.join(",", dataStrings);
    }

    /**
     * Returns a String to be used as placeholder text for a title.
     *
     * The text format is as follows. In the case of a movie or non-episodic title, we only return
     * the title. In the case of an episode:
     *
     * {show title} (Season 1, Ep. 4)
     *
     * @param item the title to describe
     *
     * @return the String to use as placeholder text.
     */
    public static String getPlaceholderText(final Item item) {
        String placeholderText = item.getTitle();

        if (ContentType.isEpisode(item.getContentType())) {
            final String showTitle = item.getSeriesTitle();
            final int seasonNumber = item.getSeasonNumber();
            final int episodeNumber = item.getEpisodeNumber();
            // For example, series "Show", season 1 and episode 4 gives "Show (Season 1, Ep. 4)".
            placeholderText = String.format("%s (Season %d, Ep. %d)", showTitle, seasonNumber,
                    episodeNumber);
        }

        return placeholderText;
    }

    public static int modulo(final int value, final int length) {
        // negative values are shifted into the range [0, length)
        return value >= 0 ? value % length : (value % length + length) % length;
    }

    public static float convertAmazonRatingToRatingBarScale(final int rating) {
        // Divides by ten, so a rating of 45 becomes 4.5.
        return rating / 10.0f;
    }

    public static PaginatedListContainer<CoverArtTitleModel> convertItemsToCoverArtTitleModelContainer(
            final ItemContainer<Item> itemResults) {
        // A null container yields null rather than an empty container.
        if (null == itemResults) {
            return null;
        }
        final ImmutableList<CoverArtTitleModel> coverArtTitleModel = convertItemsToCoverArtTitleModels(itemResults);
        // The end index and size come from the source container, so paging state carries over
        // unchanged.
        return new PaginatedListContainer<CoverArtTitleModel>(coverArtTitleModel, itemResults.getEndIndex(),
                itemResults.size());
    }

    public static ImmutableList<CoverArtTitleModel> convertItemsToCoverArtTitleModels(final ItemContainer<Item> itemResults) {
        if (null == itemResults) {
            return null;
        }
        final ImmutableList.Builder<CoverArtTitleModel> coverArtTitleModel = ImmutableList.builder();
        // Models keep the container's iteration order.
        for (final Item item : itemResults) {
            coverArtTitleModel.add(CoverArtTitleModel.newBuilder().buildFromItem(item));
        }
        return coverArtTitleModel.build();
    }

    public static Cursor convertCoverArtTitleModelToExternalCursor(final Iterable<CoverArtTitleModel> models) {
        return new CoverArtTitleModelCursor(models);
    }

    /**
     * A MatrixCursor that is backed by a collection of CoverArtTitleModels
     */
    private static class CoverArtTitleModelCursor extends MatrixCursor {

        /**
         * The column order must match the value order in buildRow. The "_id" column is what
         * Android's CursorAdapter requires.
         */
        private static final String[] COLUMNS = {
                "_id",
                "asin",
                "title",
                "contenttype" };

        private CoverArtTitleModelCursor(final Iterable<CoverArtTitleModel> models) {
            super(COLUMNS);

            // Null models give an empty cursor with the columns still defined.
            if (null != models) {
                // Row ids start at 1 and follow the iteration order.
                long count = 0;
                for (final CoverArtTitleModel item : models) {
                    ++count;
                    addRow(buildRow(count, item));
                }
            }
        }

        private Object[] buildRow(final long id, final CoverArtTitleModel item) {
            return new Object[] {
                    id,
                    item.getAsin(),
                    item.getTitle(),
                    item.getContentType().name()
            };
        }
    }

    /**
     * Useful to determine if any of the objects passed are null
     *
     */
    public static boolean isAnyNull(final Object ... objects) {
        // An empty argument list returns false.
        for (final Object obj : objects) {
            if (obj == null) {
                return true;
            }
        }
        return false;
    }
}
