/*
 * Turns a link-action JSON object into a typed LinkAction. parseJsonObject looks up the "type"
 * string in SUPPORTED_LINK_TYPES, turns the optional linkDestinationParameters array into a
 * key/value map, and reads id, linkId and linkText. It passes all of these to createLinkAction,
 * whose switch picks one of the per-type builders. Each builder creates its action, copies the
 * common fields and reads only the map keys it needs. An unsupported type, or a web page or
 * generic intent with no destination, yields null. A browse action that cannot be read is still
 * returned, with null link text.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkActionBase;
import com.amazon.avod.util.config.categories.LinkToAsinBasedAction;
import com.amazon.avod.util.config.categories.LinkToBrowseAction;
import com.amazon.avod.util.config.categories.LinkToGenericIntentAction;
import com.amazon.avod.util.config.categories.LinkToPlaybackAction;
import com.amazon.avod.util.config.categories.LinkToWatchlistAction;
import com.amazon.avod.util.config.categories.LinkToWebPageAction;
import com.amazon.avod.util.config.categories.LinkToYvlAction;
import com.amazon.avod.util.json.JsonObjectParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkActionReader implements JsonObjectParser<LinkAction> {
  /**
   * Describe what linkText should be used if the link action is not ready to be used.
   */
  private static final String DISABLED_TEXT = null;

  /**
   * Keys are the exact, case-sensitive "type" strings from the JSON. The unmodifiable wrapper
   * rejects writes through this public field, so the supported set is fixed when the class loads.
   * Both parseJsonObject and isLinkSupported read it.
   */
  public static final Map<String, LinkAction.LinkActionType> SUPPORTED_LINK_TYPES =
      Collections.unmodifiableMap(createSupportedLinkTypes());

  private static Map<String, LinkAction.LinkActionType> createSupportedLinkTypes() {
    final Map<String, LinkAction.LinkActionType> supportedLinkTypes = new HashMap<>();
    supportedLinkTypes.put("toStaticCategoryBrowseNode", LinkAction.LinkActionType.LAUNCH_STATIC_BROWSE);
    supportedLinkTypes.put("toYvlActivity", LinkAction.LinkActionType.LAUNCH_YVL);
    supportedLinkTypes.put("toWatchlistActivity", LinkAction.LinkActionType.LAUNCH_WATCHLIST);
    supportedLinkTypes.put("toDetailPage", LinkAction.LinkActionType.LAUNCH_ASIN_DETAIL_PAGE);
    supportedLinkTypes.put("purchaseAsin", LinkAction.LinkActionType.PURCHASE_ASIN);
    supportedLinkTypes.put("watchAsin", LinkAction.LinkActionType.WATCH_ASIN);
    supportedLinkTypes.put("watchAsinTrailer", LinkAction.LinkActionType.WATCH_ASIN_TRAILER);
    supportedLinkTypes.put("displayAsinOptions", LinkAction.LinkActionType.DISPLAY_ITEM_OPTIONS);
    supportedLinkTypes.put("toWebPage", LinkAction.LinkActionType.DISPLAY_WEB_PAGE);
    supportedLinkTypes.put("toGenericIntent", LinkAction.LinkActionType.LAUNCH_GENERIC_INTENT);
    supportedLinkTypes.put("toPersonalVideos", LinkAction.LinkActionType.LAUNCH_PERSONAL_VIDEOS);
    supportedLinkTypes.put("toHelpPage", LinkAction.LinkActionType.LAUNCH_HELP_PAGE);
    supportedLinkTypes.put("toHomePage", LinkAction.LinkActionType.LAUNCH_HOME_PAGE);

    return supportedLinkTypes;
  }

  @Override
  public LinkAction parseJsonObject(final JSONObject linkActionJson) throws JSONException {
    LinkAction action = null;
    // getString throws JSONException when "type" is missing, so a link object without a type fails
    // the whole parse instead of returning null.
    final String type = linkActionJson.getString("type");

    final LinkAction.LinkActionType linkType = SUPPORTED_LINK_TYPES.get(type);
    // An unknown type is logged and gives null rather than an exception, so callers must check the
    // result for null.
    if (linkType == null) {
      DLog.logf("Cannot read link type %s", type);
    } else {
      final JSONArray linkDestinationKeyValues = linkActionJson.optJSONArray("linkDestinationParameters");
      final Map<String, String> keyValueMap = new HashMap<>();
      if (linkDestinationKeyValues != null) {
        // Each entry must be an object with "key" and "value", or getJSONObject/getString throw. A
        // repeated key keeps the later value: [{key:asin,value:A},{key:asin,value:B}] gives
        // asin=B.
        for (int i = 0; i < linkDestinationKeyValues.length(); ++i) {
          final JSONObject keyValuePair = linkDestinationKeyValues.getJSONObject(i);
          keyValueMap.put(keyValuePair.getString("key"), keyValuePair.getString("value"));
        }
      }
      // id and linkId fall back to null when absent, while linkText falls back to DISABLED_TEXT.
      final String id = linkActionJson.optString("id", null);
      final String linkId = linkActionJson.optString("linkId", null);
      final String linkText = linkActionJson.optString("linkText", DISABLED_TEXT);
      action = createLinkAction(linkType, id, linkId, linkText, keyValueMap);
    }

    return action;
  }

  /**
   * Lets callers check a type before parsing, so they can skip unsupported links without the log
   * line that parseJsonObject writes. A null type gives false.
   */
  public boolean isLinkSupported(final String linkType) {
    return SUPPORTED_LINK_TYPES.containsKey(linkType);
  }

  private LinkAction createLinkAction(final LinkAction.LinkActionType linkType,
                                      final String id,
                                      final String linkId,
                                      final String linkText,
                                      final Map<String, String> keyValueMap) {
    LinkAction action;
    // Every type in SUPPORTED_LINK_TYPES has a case here, so parseJsonObject never reaches the
    // default branch. It only matters if this method is called with another enum constant.
    switch (linkType) {
      case LAUNCH_STATIC_BROWSE:
        action = createLinkBrowseAction(id, linkId, linkText, keyValueMap);
        break;
      // These three types use no destination parameters, so the map is not passed on.
      case LAUNCH_HOME_PAGE:
      case LAUNCH_PERSONAL_VIDEOS:
      case LAUNCH_HELP_PAGE:
        action = createLinkBasicAction(linkType, id, linkId, linkText);
        break;
      case LAUNCH_WATCHLIST:
        action = createLinkWatchlistAction(id, linkId, linkText, keyValueMap);
        break;
      case LAUNCH_YVL:
        action = createLinkYvlAction(id, linkId, linkText, keyValueMap);
        break;
      case WATCH_ASIN:
        action = createLinkToPlaybackAction(id, linkId, linkText, keyValueMap);
        break;
      // The four ASIN types share one class that stores the type, so they differ only by linkType.
      case LAUNCH_ASIN_DETAIL_PAGE:
      case PURCHASE_ASIN:
      case WATCH_ASIN_TRAILER:
      case DISPLAY_ITEM_OPTIONS:
        action = createAsinBasedLinkAction(linkType, id, linkId, linkText, keyValueMap);
        break;
      case DISPLAY_WEB_PAGE:
        action = createLinkWebPageAction(id, linkId, linkText, keyValueMap);
        break;
      case LAUNCH_GENERIC_INTENT:
        action = createLinkGenericIntent(id, linkId, linkText, keyValueMap);
        break;
      default:
        action = null;
        break;
    }
    return action;
  }

  /**
   * Link action that carries only its type.
   */
  private static class LinkToBasicAction extends LinkActionBase {

    private final LinkAction.LinkActionType mLinkType;

    public LinkToBasicAction(LinkAction.LinkActionType linkType) {
      mLinkType = linkType;
    }

    @Override
    public LinkAction.LinkActionType getType() {
      return mLinkType;
    }
  }

  private LinkAction createLinkBasicAction(final LinkAction.LinkActionType linkType,
                                           final String id,
                                           final String linkId,
                                           final String linkText) {
    final LinkToBasicAction linkAction = new LinkToBasicAction(linkType);
    linkAction.setId(id);
    linkAction.setLinkId(linkId);
    linkAction.setLinkText(linkText);
    // this class defines none of its own setters
    return linkAction;
  }

  private LinkAction createLinkWatchlistAction(final String id,
                                                       final String linkId,
                                                       final String linkText,
                                                       final Map<String, String> keyValueMap) {
    final LinkToWatchlistAction linkAction = new LinkToWatchlistAction();
    linkAction.setId(id);
    linkAction.setLinkId(linkId);
    linkAction.setLinkText(linkText);

    // contentType is applied only when the key is present; otherwise setContentType is not called.
    if (keyValueMap.containsKey("contentType")) {
      final ContentType contentType = ContentType.lookup(keyValueMap.get("contentType"));
      linkAction.setContentType(contentType);
    }
    return linkAction;
  }

  private LinkAction createLinkYvlAction(final String id,
                                                       final String linkId,
                                                       final String linkText,
                                                       final Map<String, String> keyValueMap) {
    final LinkToYvlAction linkAction = new LinkToYvlAction();
    linkAction.setId(id);
    linkAction.setLinkId(linkId);
    linkAction.setLinkText(linkText);

    if (keyValueMap.containsKey("useCloudToggle")) {
      // Boolean.valueOf gives true only for "true" in any letter case. Any other value, such as
      // "yes" or "1", sets false instead of failing.
      final boolean useCloudToggle = Boolean.valueOf(keyValueMap.get("useCloudToggle"));
      linkAction.setUseCloudToggle(useCloudToggle);
    }
    if (keyValueMap.containsKey("contentType")) {
      final ContentType contentType = ContentType.lookup(keyValueMap.get("contentType"));
      linkAction.setContentType(contentType);
    }
    // Each of the three YVL options is independent and optional; an absent key leaves its setter
    // uncalled.
    if (keyValueMap.containsKey("orderBy")) {
      final OrderBy orderBy = OrderBy.parse(keyValueMap.get("orderBy"));
      linkAction.setOrderBy(orderBy);
    }
    return linkAction;
  }

  private LinkAction createAsinBasedLinkAction(final LinkAction.LinkActionType linkType,
                                                       final String id,
                                                       final String linkId,
                                                       final String linkText,
                                                       final Map<String, String> keyValueMap) {
    // A missing "asin" key stores null, since no check is made here.
    final String asin = keyValueMap.get("asin");

    final LinkToAsinBasedAction linkToAsinBasedAction = new LinkToAsinBasedAction(linkType);
    linkToAsinBasedAction.setId(id);
    linkToAsinBasedAction.setLinkId(linkId);
    linkToAsinBasedAction.setLinkText(linkText);

    linkToAsinBasedAction.setAsin(asin);
    return linkToAsinBasedAction;
  }

  private LinkAction createLinkToPlaybackAction(final String id,
                                                       final String linkId,
                                                       final String linkText,
                                                       final Map<String, String> keyValueMap) {
    final String asin = keyValueMap.get("asin");
    final String resumeOffsetString = keyValueMap.get("resumeOffsetMillis");
    // -1 when the offset is missing or not a number
    long resumeOffsetMillis = -1L;
    if (resumeOffsetString != null) {
      try {
        // trim lets padded numbers through, so " 90000 " gives 90000. "1.5" or "" throw and leave
        // -1.
        resumeOffsetMillis = Long.parseLong(resumeOffsetString.trim());
      } catch (final NumberFormatException e) {
        resumeOffsetMillis = -1L;
      }
    }

    final LinkToPlaybackAction linkToPlaybackAction = new LinkToPlaybackAction();
    linkToPlaybackAction.setId(id);
    linkToPlaybackAction.setLinkId(linkId);
    linkToPlaybackAction.setLinkText(linkText);

    linkToPlaybackAction.setAsin(asin);
    linkToPlaybackAction.setResumeOffsetMillis(resumeOffsetMillis);
    return linkToPlaybackAction;
  }

  private LinkAction createLinkBrowseAction(final String id,
                                            final String linkId,
                                            final String linkText,
                                            final Map<String, String> keyValueMap) {
    final LinkToBrowseAction linkToBrowseAction = new LinkToBrowseAction();
    linkToBrowseAction.setId(id);
    linkToBrowseAction.setLinkId(linkId);
    // Any exception in this block, such as Integer.parseInt on "abc", disables the link by setting
    // its text to DISABLED_TEXT. The action is still returned with id and linkId set.
    try {
      if (keyValueMap.containsKey("browseNodeIndex")) {
        final int itemTypeToBrowse = Integer.parseInt(keyValueMap.get("browseNodeIndex"));
        linkToBrowseAction.setItemTypeToBrowse(itemTypeToBrowse);
      }
      if (keyValueMap.containsKey("browsePrime")) {
        final boolean browsePrime = Boolean.valueOf(keyValueMap.get("browsePrime"));
        // browsePrime and customToggleSelected call the same setter. When both keys exist,
        // customToggleSelected is applied second and wins: browsePrime=true with
        // customToggleSelected=false ends as false.
        linkToBrowseAction.setCustomToggleSelected(browsePrime);
      }
      if (keyValueMap.containsKey("contentType")) {
        final ContentType contentType = ContentType.lookup(keyValueMap.get("contentType"));
        linkToBrowseAction.setContentType(contentType);
      }
      if (keyValueMap.containsKey("customToggleSelected")) {
        final boolean customToggleSelected = Boolean.valueOf(keyValueMap.get("customToggleSelected"));
        linkToBrowseAction.setCustomToggleSelected(customToggleSelected);
      }
      // Missing section titles are passed on as null.
      final String selectedSectionNodeTitle = keyValueMap.get("sectionNodeTitle");
      linkToBrowseAction.setSelectedSectionTitle(selectedSectionNodeTitle);

      final String selectedSectionChildNodeTitle = keyValueMap.get("sectionChildNodeTitle");
      linkToBrowseAction.setSelectedChildSectionTitle(selectedSectionChildNodeTitle);
      
      // Link text is set after the parsing steps, so an exception thrown earlier leaves it unset.
      // The catch then sets DISABLED_TEXT explicitly.
      linkToBrowseAction.setLinkText(linkText);

      // A browse link is usable only with a content type. If the key was absent, or the lookup
      // produced null, the text is cleared to disable the link.
      if (null == linkToBrowseAction.getContentType()) {
        DLog.warnf("Unable to parse content type %s or %s node is not present as fallback. Disabling %s", keyValueMap.get("contentType"), "browseNodeIndex", id);
        linkToBrowseAction.setLinkText(DISABLED_TEXT);
      }

    } catch (final Exception e) {
      DLog.warnf("Couldn't parse link action %s. Disabling.", id);
      linkToBrowseAction.setLinkText(DISABLED_TEXT);
    }
    return linkToBrowseAction;
  }

  private LinkAction createLinkWebPageAction(final String id,
                                                   final String linkId,
                                                   final String linkText,
                                                   final Map<String, String> keyValueMap) {
    final String url = keyValueMap.get("uri");
    final LinkAction linkAction;
    // Without "uri" the supported type still yields null, so callers can get null even when
    // isLinkSupported returned true.
    if (null == url) {
      linkAction = null;
    } else {
      final LinkToWebPageAction linkToWebPageAction = new LinkToWebPageAction();
      linkAction = linkToWebPageAction;
      linkToWebPageAction.setUrl(url);
      linkToWebPageAction.setId(id);
      linkToWebPageAction.setLinkId(linkId);
      linkToWebPageAction.setLinkText(linkText);
    }
    return linkAction;
  }

  private LinkAction createLinkGenericIntent(final String id,
                                             final String linkId,
                                             final String linkText,
                                             final Map<String, String> keyValueMap) {
    final String action = keyValueMap.get("action");
    final String className = keyValueMap.get("className");
    final LinkAction linkAction;
    // Only one of action or className is needed; the other may stay null.
    if (null == action && null == className) {
      linkAction = null;
    } else {
      final LinkToGenericIntentAction genericIntentLinkAction = new LinkToGenericIntentAction();
      linkAction = genericIntentLinkAction;
      genericIntentLinkAction.setAction(action);
      genericIntentLinkAction.setClassName(className);
      genericIntentLinkAction.setId(id);
      genericIntentLinkAction.setLinkId(linkId);
      genericIntentLinkAction.setLinkText(linkText);

      // every destination parameter is also passed on as an extra
      for (final Map.Entry<String, String> entry : keyValueMap.entrySet()) {
        genericIntentLinkAction.addExtra(entry.getKey(), entry.getValue());
      }
    }
    return linkAction;
  }
}
