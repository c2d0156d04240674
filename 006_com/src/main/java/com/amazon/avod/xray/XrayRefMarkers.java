package com.amazon.avod.xray;

/**
 * Container for Xray-related ref markers.
 *
 * Since we will likely have similar ref markers for both live and vod, we will use the following
 * tag format to distinguish them: <screen type>_<specific action>: `2s_b_` for buttons on the second
 * screen, `2s_x_` for xray on second screen, `plr_b_` for player buttons, and `plr_x_`
 * for xray on player controls.
 */
public class XrayRefMarkers {

    /**
     * Holds only constants and is never instantiated.
     */
    private XrayRefMarkers() { }

    /**
     * Marker used for navigation bar and the selected fragment derives from type provided
     * to the navigation fragment: cast, char, music, fact
     *
     * NAVBAR_TO_CAST_LIST:  User has navigated to the cast list from navigation bar                  OPTIONAL
     * NAVBAR_TO_MUSIC_LIST: User has navigated to the music list from the navigation bar              OPTIONAL
     * NAVBAR_TO_CHAR_LIST: User has navigated to the character list from the navigation bar          OPTIONAL
     * NAVBAR_TO_FACT_LIST: User has navigated to the trivia list from the navigation bar             OPTIONAL
     * NAVBAR_TO_IN_SCENE: User has navigated to in scene list from the navigation bar                OPTIONAL
     * NAVBAR_TO_DETAIL_PAGE: User has navigated to the detail page from the navigation bar           OPTIONAL
     * NAVBAR_CLOSE:  User has closed xray via closing the navigation bar                             OPTIONAL
     */
    public static final String NAVBAR_TO_CAST_LIST = "nb_cast";
    /**
     * Navbar markers are complete values with no ID appended.
     */
    public static final String NAVBAR_TO_MUSIC_LIST = "nb_mus";
    public static final String NAVBAR_TO_CHAR_LIST = "nb_chars";
    public static final String NAVBAR_TO_FACT_LIST = "nb_triv";
    public static final String NAVBAR_TO_IN_SCENE = "nb_scn";
    public static final String NAVBAR_TO_DETAIL_PAGE = "nb_dp";
    public static final String NAVBAR_CLOSE = "nb_close";
    /**
     * nb_scn is also the start of nb_scns, so a starts-with test for the in-scene marker matches
     * the scene-list marker too.
     */
    public static final String NAVBAR_TO_SCENE_LIST = "nb_scns";

    /**
     * User generated external interaction
     *
     * EXTERNAL_INTERACTION: User has generated external interaction,
     *                       like willing to watch again or add to watch list  OPTIONAL
     */
    public static final String EXTERNAL_INTERACTION = "revisit";

    /**
     * Bubble interaction
     *
     * In Scene List Bubble related
     * BUBBLE_SCROLL: User Scrolled bubbles in Scene bubble list                                        OPTIONAL
     *
     * In Scene List (bubble) to other sections:
     * CAST_DETAIL_TO_RELATED_CHAR_: Related chars were tapped in characterID
     * BUBBLE_TO_CAST_LIST: Cast link tapped in cast name from cast bubble                             OPTIONAL
     * BUBBLE_TO_CAST_DETAIL_: Cast selected in castID bubble tapped from cast bubble (for each actor) OPTIONAL
     * BUBBLE_TO_MUSIC_LIST_: Music link tapped from bubble
     * BUBBLE_TO_FACT_LIST_: Clicked on link that went to titleID trivia from cast bubble             OPTIONAL
     */
    public static final String BUBBLE_SCROLL = "bbl_scrl";
    /**
     * Names ending in an underscore are prefixes, and their values also end in one. An ID is
     * appended, for example the character ID after bio_rch_. This one uses the bio_ prefix of the
     * cast detail page although it is listed with the bubble markers.
     */
    public static final String CAST_DETAIL_TO_RELATED_CHAR_ = "bio_rch_";
    public static final String BUBBLE_TO_CAST_LIST = "bbl_cast";
    public static final String BUBBLE_TO_CAST_DETAIL_ = "bbl_bio_";
    /**
     * Both are prefixes that take an ID, although the list above leaves the ID out for the music
     * one.
     */
    public static final String BUBBLE_TO_MUSIC_LIST_ = "bbl_mus_";
    public static final String BUBBLE_TO_FACT_LIST_ = "bbl_triv_";

    /**
     * Scrolling, cast detail, and actors list
     *
     * In X-Ray->cast list:
     * CAST_LIST_SCROLL: X-Ray cast list scrolled                                                       OPTIONAL
     * CAST_LIST_TILE_:  User selected cast display in cast list (actorID)                             OPTIONAL
     * In cast detail page:
     * CAST_DETAIL_SCROLL: Actor page scrolled                                                          OPTIONAL
     * CAST_DETAIL_FILMO_TO_DETAIL_PAGE_: User clicked on famous title ID, prefilled user selection to related titleID   OPTIONAL
     * CAST_DETAIL_FILMO_WATCHLIST_ADD_: User added movie to watch-list in cast detail page (filmo) titleID            OPTIONAL
     * CAST_DETAIL_FILMO_WATCHLIST_REMOVE_: User removed movie from watch-list in cast detail page (filmo) titleID      OPTIONAL
     */
    public static final String CAST_LIST_SCROLL = "cast_scrl";
    /**
     * cast_ is also the start of cast_scrl. When telling markers apart, test the full scroll
     * marker before this prefix.
     */
    public static final String CAST_LIST_TILE_ = "cast_";
    public static final String CAST_DETAIL_SCROLL = "bio_scrl";
    /**
     * bio_ot_ also starts both watch-list prefixes below. Test for the longer prefixes first.
     */
    public static final String CAST_DETAIL_FILMO_TO_DETAIL_PAGE_ = "bio_ot_";
    public static final String CAST_DETAIL_FILMO_WATCHLIST_ADD_ = "bio_ot_wtl_add_";
    public static final String CAST_DETAIL_FILMO_WATCHLIST_REMOVE_ = "bio_ot_wtl_rmv_";

    /**
     * Character List and Character detail page
     * In Character list page:
     * CHAR_LIST_TILE_: User selected character display in character list (characterID)                OPTIONAL
     * CHAR_LIST_SCROLL: If X-Ray character list scrolled                                              OPTIONAL
     *
     * In clicking on characterID display from character list/bubble:
     * CHAR_DETAIL_TO_RELATED_CAST_: User redirected to related actor page                             OPTIONAL
     * CHAR_DETAIL_SCROLL: X-Ray character details scrolled                                            OPTIONAL
     */
    public static final String CHAR_LIST_TILE_ = "chars_";
    /**
     * The list prefix chars_ is plural while the detail markers use char_. chars_ is also the
     * start of chars_scrl.
     */
    public static final String CHAR_LIST_SCROLL = "chars_scrl";
    public static final String CHAR_DETAIL_TO_RELATED_CAST_ = "char_rnm_";
    public static final String CHAR_DETAIL_SCROLL = "char_scrl";

    /**
     * Trivia List
     * FACT_LIST_SCROLL: x-ray facts list scrolled                                                      OPTIONAL
     * FACT_LIST_TO_RELATED_CAST_: User selected actorID from cast featured link in trivia list         OPTIONAL
     * FACT_LIST_JUMP_TO_SCENE_: User clicked play icon on bubble from trivia list                      OPTIONAL
     */
    public static final String FACT_LIST_SCROLL = "triv_scrl";
    public static final String FACT_LIST_TO_RELATED_CAST_ = "triv_rnm_";
    public static final String FACT_LIST_JUMP_TO_SCENE_ = "triv_jump_";

    /**
     * Music List
     * MUSIC_LIST_SCROLL: X-Ray music list scrolled                                                    OPTIONAL
     * MUSIC_LIST_SOUNDTRACK_TO_MP3_STORE: If user selects soundtrack and clicks for more info          OPTIONAL
     * MUSIC_LIST_SOUNDTRACK_TO_MSHOP: If user selects soundtrack and clicks to view or buy in mshop    OPTIONAL
     * MUSIC_LIST_TIMECODED_TO_MP3_STORE: If user selects timecoded music and clicks for more info      OPTIONAL
     * MUSIC_LIST_TIMECODED_TO_MSHOP: If user selects timecoded music and clicks to view or buy in mshop                                                  OPTIONAL
     */
    public static final String MUSIC_LIST_SCROLL = "mus_scrl";
    /**
     * These four are prefixes taking an ID, although the list above names them without the
     * trailing underscore. Soundtrack values include stk, and timecoded values do not.
     */
    public static final String MUSIC_LIST_SOUNDTRACK_TO_MP3_STORE_ = "mus_stk_mp3_";
    public static final String MUSIC_LIST_SOUNDTRACK_TO_MSHOP_ = "mus_stk_msh_";
    public static final String MUSIC_LIST_TIMECODED_TO_MP3_STORE_ = "mus_mp3_";
    public static final String MUSIC_LIST_TIMECODED_TO_MSHOP_ = "mus_msh_";
    /**
     * Deprecated, but still public for existing references. mus_buy_ is not the start of any other
     * music marker.
     */
    @Deprecated
    public static final String MUSIC_LIST_TO_STORE_ = "mus_buy_";

    /**
     *
     * Scenes List
     * SCENE_LIST_SCROLL: Scene list scrolled                                                           OPTIONAL
     * SCENE_LIST_JUMP_TO_SCENE_: User selected and jumped to particular scene with sceneID (it's the specific time when scene occurs)    REQUIRED
     */
    public static final String SCENE_LIST_SCROLL = "scns_scrl";
    /**
     * The only marker marked REQUIRED in this group. The appended ID identifies the scene.
     */
    public static final String SCENE_LIST_JUMP_TO_SCENE_ = "scns_jump_";

    /**
     * In scene
     * IN_SCENE_TO_TRIVIA_LIST_: User clicked in scene trivia selected right panel                      OPTIONAL
     * IN_SCENE_SCROLL: Scene X-Ray panel scrolled                                                      OPTIONAL
     * IN_SCENE_TO_CAST_DETAIL_: Actor selected in topRhs panel                                         OPTIONAL
     * IN_SCENE_TO_MUSIC_LIST_: User selected in-scene music
     *
     * IN_SCENE_TIMECODED_TO_MP3_STORE: If user selects timecoded music and clicks for more info        OPTIONAL
     * IN_SCENE_TIMECODED_TO_MSHOP: If user selects timecoded music and clicks to view or buy in mshop  OPTIONAL
     *
     *
     * IN_SCENE_SOUNDTRACK_TO_MP3_STORE: If user selects soundtrack and clicks for more info            OPTIONAL
     * IN_SCENE_SOUNDTRACK_TO_MSHOP: If user selects soundtrack and clicks to view or buy in mshop      OPTIONAL
     * IN_SCENE_CATCHUP_TO_PLAYHEAD: User clicked on catch-up bubble to the playhead                    OPTIONAL
     */
    public static final String IN_SCENE_TO_TRIVIA_LIST_ = "scn_triv_";
    public static final String IN_SCENE_SCROLL = "scn_scrl";
    public static final String IN_SCENE_TO_CAST_DETAIL_ = "scn_bio_";
    /**
     * scn_mus_ is also the start of the deprecated scn_mus_buy_ below. Test the longer prefix
     * first when matching.
     */
    public static final String IN_SCENE_TO_MUSIC_LIST_ = "scn_mus_";
    @Deprecated
    public static final String IN_SCENE_TO_MUSIC_STORE_ = "scn_mus_buy_";
    public static final String IN_SCENE_TIMECODED_TO_MP3_STORE_ = "scn_mp3_";
    public static final String IN_SCENE_TIMECODED_TO_MSHOP_ = "scn_msh_";
    public static final String IN_SCENE_SOUNDTRACK_TO_MP3_STORE_ = "scn_stk_mp3_";
    public static final String IN_SCENE_SOUNDTRACK_TO_MSHOP_ = "scn_stk_msh_";
    /**
     * A complete marker with no ID appended.
     */
    public static final String IN_SCENE_CATCHUP_TO_PLAYHEAD = "scn_sync";

    /**
     *  Global for Second Screen
     * BACK_BUTTON: Back (to detailPage)/exit button clicked                                            REQUIRED
     */
    public static final String BACK_BUTTON = "close_back";

    /**
     * X-Ray on player controls
     * PLAYER_XRAY_LV1_LV2_: X-Ray player selected: must provide left/right details in second level of refmarker  OPTIONAL
     */
    public static final String PLAYER_XRAY_LV1_LV2_ = "plr_x_";

    /**
     * Player buttons
     * PLAYER_BUTTONS_LV1_LV2: Player buttons selected: must provide left/right details in second level                              OPTIONAL
     */
    public static final String PLAYER_BUTTONS_LV1_LV2_ = "plr_b_";

    /**
     * X-Ray Buttons and Navigation
     * The 2S experience has the following similar refmarkers:
     * SECOND_SCREEN_BUTTONS_LV1_LV2_: General buttons and navigation: must provide left/right details in second level              OPTIONAL
     */
    public static final String SECOND_SCREEN_BUTTONS_LV1_LV2_ = "2s_b_";

    /**
     * X-Ray on second screen
     *
     * SECOND_SCREEN_XRAY_LV1_LV2: X-Ray on second screen selected: must provide left/right details in second level                  OPTIONAL
     */
    public static final String SECOND_SCREEN_XRAY_LV1_LV2_ = "2s_x_";

    /**
     * MUSIC_LIST_LAUNCH_MSHOP: simple trigger to indicate there was a mp3 url available
     */
    @Deprecated
    public static final String MUSIC_LIST_LAUNCH_MSHOP = "mshop";

}
