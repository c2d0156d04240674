/*
 * Collects match clauses, sort terms and a limit through chained calls that begin at start(), then
 * build() captures them in an EventQueryRequest. The order of addMatch calls sets both the order
 * of the clauses and the order of their arguments.
 */
package com.amazon.avod.events;

import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventQueryRequestBuilder {

    /**
     * Keys are the generated clause text and values are its argument. Insertion order keeps each
     * argument aligned with its ? placeholder. A second match with the same field and type
     * replaces the earlier value instead of adding a clause.
     */
    private final Map<String, String> mSelectionArgs = Maps.newLinkedHashMap();
    private final List<String> mOrdering = Lists.newLinkedList();
    private long mOffset = 0;
    /**
     * A negative limit means no LIMIT at all. build() turns it into null.
     */
    private long mLimit = -1;

    public static EventQueryRequestBuilder start() {
        return new EventQueryRequestBuilder();
    }

    public EventQueryRequestBuilder addIdMatch(long id) {
        return addMatch(EventQueryRequest.Fields.ID, EventQueryRequest.MatchType.EQUALS, Long
                .toString(id));
    }

    public EventQueryRequestBuilder addTypeMatch(@Nonnull final EventType type) {
        return addMatch(EventQueryRequest.Fields.TYPE, EventQueryRequest.MatchType.EQUALS,
                type.name());
    }

    public EventQueryRequestBuilder addPriorityMatch(@Nonnull final EventPriority priority) {
        // Priority is stored as the enum ordinal, so reordering the EventPriority constants
        // changes which rows match.
        return addMatch(EventQueryRequest.Fields.PRIORITY, EventQueryRequest.MatchType.EQUALS,
                Integer.toString(priority.ordinal()));
    }

    public EventQueryRequestBuilder addTagMatch(@Nullable final String tag) {
        return addMatch(EventQueryRequest.Fields.TAG, EventQueryRequest.MatchType.EQUALS, tag);
    }

    public EventQueryRequestBuilder addSessionIdMatch(final @Nullable String sessionId) {
        return addMatch(EventQueryRequest.Fields.SESSION_ID, EventQueryRequest.MatchType.EQUALS,
                sessionId);
    }

    public EventQueryRequestBuilder addIsProcessedMatch(final boolean isProcessed) {
        // The processed flag is stored as "1" or "0".
        return addMatch(EventQueryRequest.Fields.PROCESSED, EventQueryRequest.MatchType.EQUALS,
                isProcessed ? "1" : "0");
    }

    public EventQueryRequestBuilder addMatch(
            @Nonnull final String field,
            @Nonnull final EventQueryRequest.MatchType matchType,
            @Nullable final String value) {
        mSelectionArgs.put(matchType.createSelection(field, value), value);
        return this;
    }

    public EventQueryRequestBuilder addOrderBy(final OrderBy orderBy) {
        mOrdering.add(orderBy.toString());
        return this;
    }

    public EventQueryRequestBuilder setLimit(final long offset, final long limit) {
        mOffset = offset;
        mLimit = limit;
        return this;
    }

    public EventQueryRequest build() {
        final List<String> keyList = Lists.newLinkedList();
        final List<String> valueList = Lists.newLinkedList();

        for (final Map.Entry<String, String> entry : mSelectionArgs.entrySet()) {
            keyList.add(entry.getKey());
            // Null values belong to IS NULL or IS NOT NULL clauses, which have no placeholder.
            // Skipping them keeps the argument array aligned with the ? marks.
            if (entry.getValue() != null) {
                valueList.add(entry.getValue());
            }
        }

        // For example, priority, processed and id matches give "Priority = ? AND Processed = ? AND
        // _id > ?" with arguments ["1", "0", "-1"].
        final String selection = Joiner.on(" AND ").join(keyList);
        final String[] selectionArgs = valueList.toArray(new String[]{});
        final String sortOrder = mOrdering.size() == 0 ? null : Joiner.on(", ").join(mOrdering);
        //for unlimited search, we'll pass null
        final String limit = mLimit < 0 ? null : String.format("%d, %d", mOffset >= 0 ? mOffset : 0, mLimit);

        // The request reads local values taken at build time, so later calls on this builder do
        // not change a request it has already returned.
        return new EventQueryRequest() {
            @Override
            public String getSelection() {
                return selection;
            }

            @Override
            public String[] getSelectionArgs() {
                return selectionArgs;
            }

            @Override
            public String getSortOrder() {
                return sortOrder;
            }

            @Override
            public String getLimit() {
                return limit;
            }

            @Override
            public String toString() {
                // Used by DBEventPersistance when it logs each query it runs.
                return String.format("select=[%s], args=[%s], sort=[%s], limit=[%s]", getSelection(), Arrays.toString(getSelectionArgs()), getSortOrder(), getLimit());
            }
        };
    }
}
