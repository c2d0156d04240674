package com.amazon.avod.xray.util;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.page.SubPageTypeIMDb;
import com.amazon.avod.xray.XraySelectionSource;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * X-Ray utility to help creating {@link PageInfo} metadata to attach to clickstream events.
 */
public class XrayPageInfoUtils {

    /**
     * Only static helpers live here, so the constructor is private to stop instances.
     */
    private XrayPageInfoUtils() {
    }

    /**
     * Determines metadata used for a page showing details about an Actor.
     * @param nameConstant The Actor's name constant.
     */
    public static PageInfo forCastDetailPage(@Nonnull final String nameConstant) {
        // Fail fast here, because buildInner accepts null and would otherwise put a null page type
        // ID into the page info.
        Preconditions.checkNotNull(nameConstant);

        // Actor pages are keyed by the name constant, with the IMDb cast ID as the ID source.
        return buildInner(nameConstant, PageTypeIDSource.IMDB_CAST_ID, SubPageTypeIMDb.CAST_DETAIL);
    }

    /**
     * Determines metadata used for a page showing details about a Character.
     * @param characterConstant The Character's character constant.
     */
    public static PageInfo forCharacterDetailPage(@Nonnull final String characterConstant) {
        Preconditions.checkNotNull(characterConstant);

        // Character pages work like cast pages but use the IMDb character ID source, so the two
        // kinds of constant stay apart in reporting.
        return buildInner(characterConstant, PageTypeIDSource.IMDB_CHARACTER_ID, SubPageTypeIMDb.CHARACTER_DETAIL);
    }

    /**
     * Determines metadata used for a page showing details about a scene that is running at the
     * same time as the given document id's scene.
     * @param xrayDocumentId The document id of the scene that would be shown, if one is selected.
     */
    public static PageInfo forInScenePage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.IN_SCENE);
    }

    /**
     * Determines metadata used for a page showing all Scenes.
     * @param xrayDocumentId A document ID needed to build this clickstream object.
     */
    public static PageInfo forFullScenePage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.SCENE_LIST);
    }

    /**
     * Determines metadata used for a page showing all Cast members.
     * @param xrayDocumentId A document ID needed to build this clickstream object.
     */
    public static PageInfo forFullCastPage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.CAST_LIST);
    }

    /**
     * Determines metadata used for a page showing all Characters.
     * @param xrayDocumentId A document ID needed to build this clickstream object.
     */
    public static PageInfo forFullCharacterPage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.CHARACTER_LIST);
    }

    /**
     * Determines metadata used for a page showing all Behind the Scenes facts.
     * @param xrayDocumentId A document ID needed to build this clickstream object.
     */
    public static PageInfo forFullFactPage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.FACT_LIST);
    }

    /**
     * Determines metadata used for a page showing all music attached to Scenes.
     * @param xrayDocumentId A document ID needed to build this clickstream object.
     */
    public static PageInfo forFullMusicPage(@Nonnull final String xrayDocumentId) {
        return forPageRequiringXrayId(xrayDocumentId, SubPageTypeIMDb.MUSIC_LIST);
    }

    /**
     * Shared path for every page keyed by an X-Ray document ID instead of an IMDb constant. The
     * null check here covers all six public list and scene callers.
     */
    private static PageInfo forPageRequiringXrayId(@Nonnull final String xrayDocumentId, @Nonnull final SubPageTypeIMDb subPageType) {
        Preconditions.checkNotNull(xrayDocumentId);

        return buildInner(xrayDocumentId, PageTypeIDSource.XRAY_DOCUMENT_ID, subPageType);
    }

    /**
     * Creates an X-Ray {@link PageInfo} object with the given properties.
     */
    private static PageInfo buildInner(@Nullable final String id, @Nullable final PageTypeIDSource source,
            @Nullable final SubPageType subPageType) {
        // The page type is always XRAY. The ID, source and sub page type are passed through
        // unchanged, so any null given here reaches the builder.
        return PageInfoBuilder.newBuilder(PageType.XRAY)
                .withPageTypeID(id)
                .withPageTypeIDSource(source)
                .withSubPageType(subPageType)
                .build();
    }

    /**
     * Fires a clickstream event with the data_only HitType and the pageTypeID from the given selectionSource,
     * overriding the pageTypeID of the base page info.
     * @param basePageInfo The base page info that we use to populate all other fields.
     * @param selectionSource Contains the new pageTypeIDSource and pageTypeID.
     * @param refMarker The ref marker to include in the report.
     */
    public static void reportDataOnlyPageIdOverride(@Nonnull final PageInfo basePageInfo, @Nonnull final XraySelectionSource selectionSource,
            @Nonnull final String refMarker) {
        // Same override as reportPageIdOverrideForExternalStore. Only the hit type differs:
        // DATA_ONLY here, PAGE_TOUCH there.
        reportPageIdOverride(basePageInfo, selectionSource, HitType.DATA_ONLY, refMarker);
    }

    /**
     * Fires a clickstream event with the page_touch HitType and the pageTypeID from the given selectionSource,
     * reporting the override to the external store.
     * @param basePageInfo The base page info that we use to populate all other fields.
     * @param selectionSource Contains the new pageTypeIDSource and pageTypeID.
     * @param refMarker The ref marker to include in the report.
     */
    public static void reportPageIdOverrideForExternalStore(@Nonnull final PageInfo basePageInfo, @Nonnull final XraySelectionSource selectionSource,
            @Nonnull final String refMarker) {
        reportPageIdOverride(basePageInfo, selectionSource, HitType.PAGE_TOUCH, refMarker);
    }

    private static void reportPageIdOverride(@Nonnull final PageInfo basePageInfo, @Nonnull final XraySelectionSource selectionSource,
            @Nonnull final HitType hitType, @Nonnull final String refMarker) {
        // Starts from basePageInfo and sets only the ID source and the ID from the selection.
        // Every other field, such as the sub page type, comes from the base.
        PageInfo pageInfo = PageInfoBuilder.newBuilder(basePageInfo)
                .withPageTypeIDSource(selectionSource.getClickstreamIdSource())
                .withPageTypeID(selectionSource.getClickstreamId())
                .build();

        // Each call reports exactly one event, carrying the overridden page info and the given ref
        // marker.
        Clickstream.newEvent()
                .withHitType(hitType)
                .withPageInfo(pageInfo)
                .withRefMarker(refMarker)
                .report();
    }
}
