package com.amazon.avod.cms;

import android.net.Uri;

/**
 * Constants used for interfacing with CMS.
 */
public class CMSConstants {

    // Thumbnail heights per device
    public static final int JEM_SIM_THUMBNAIL_HEIGHT = 284;
    public static final int OTTER2_SIM_THUMBNAIL_HEIGHT = 159;
    public static final int TATE_SIM_THUMBNAIL_HEIGHT = 210;

    /**
     * Both URIs are registered by CMSCallback. Changing either changes which CMS source reaches
     * the callback.
     */
    public static final Uri CMS_SOURCE_URI = Uri.parse("com.amazon.avod.cms");
    public static final Uri CMS_STORE_SOURCE_URI = Uri.parse("com.amazon.avod.store.cms");

    // Broadcast Intent action used to inform yvl that CMS sync is complete
    public static final String ACTION_YVL_SYNC_COMPLETE = "com.amazon.avod.yvl.SYNC_COMPLETE";
    // Extra holding the deleted items in ACTION_YVL_SYNC_COMPLETE
    public static final String EXTRA_DELETED_ITEMS = "deleted_items";


    // Ref marker tokens for ref-tag overriding
    public static final String ref_app_icon_from_launcher = "app_lncr";

    /**
     * These tokens override ref tags. Changing a value changes what tracking records.
     */
    public static final String ref_detail_from_launcher_favorite = "dp_lncr_fav";
    public static final String ref_detail_from_launcher_similarity = "dp_lncr_sim";
    public static final String ref_detail_from_launcher_explore = "dp_lncr_explr";
    public static final String ref_detail_from_launcher_search = "dp_lncr_srch";

    public static final String ref_player_carousel_launcher = "plr_lncr";
}
