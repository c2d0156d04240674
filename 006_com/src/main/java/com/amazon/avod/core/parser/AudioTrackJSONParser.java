/*
 * Turns a nested JSON array of audio tracks into one flat list of audio assets, then groups that
 * list by language code. parseAudioLanguages walks the levels in turn. assetListForTrack reads a
 * track's type and description. parseAudioLanguageList and assetListForLanguage read each
 * language's code and display name. audioAssetFromJSON builds one asset per format entry and
 * copies all those outer values into it. A missing or non-object node at any level drops only that
 * branch, sometimes with a warning, instead of throwing. audioAssetListToMap and
 * audioAssetMapToList convert between the flat list and the grouped form.
 */
package com.amazon.avod.core.parser;

import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON array of audio tracks into an {@link ImmutableListMultimap} of
 * {@link AudioLanguageAsset}s keyed by language code.
 */
public class AudioTrackJSONParser {

	/**
	 * Shared immutable result for a null input array; callers must not try to modify it.
	 */
	public static final ImmutableListMultimap<String, AudioLanguageAsset> EMPTY_MAP = ImmutableListMultimap.of();
	/**
	 * Returned by the helpers for every skipped branch; callers only copy from it with addAll and
	 * never add to it, since adding would throw.
	 */
	private static final ImmutableList<AudioLanguageAsset> EMPTY_LIST = ImmutableList.of();
	
	/**
	 * All members are static, so no instances are created.
	 */
	private AudioTrackJSONParser() { }
	
	/**
	 * Returns an empty map, never null, for a null array. Otherwise each element is expanded on
	 * its own and the results are grouped, so one malformed track does not affect the others.
	 */
	@Nonnull
	public static ImmutableListMultimap<String, AudioLanguageAsset> parseAudioLanguages(@Nullable final JSONArray audioTrackList) {

		final ImmutableListMultimap<String, AudioLanguageAsset> returnVal;

		if (audioTrackList == null) {
			returnVal = EMPTY_MAP;
		} else {
			final List<AudioLanguageAsset> assetList = Lists.newArrayList();
	
			for (int i = 0; i < audioTrackList.length(); i++) {
				// optJSONObject yields null for an element that is not an object, and
				// assetListForTrack turns that into an empty list.
				final JSONObject audioTrackLanguage = audioTrackList.optJSONObject(i);
				assetList.addAll(assetListForTrack(audioTrackLanguage));
			}
	
			// Within each language code, grouping keeps the order in which assets were found in
			// the array.
			returnVal = audioAssetListToMap(assetList);
		}
		
		return returnVal;
	}
	
	/**
	 * Expects an element shaped like {"audioTrack": {"type", "description"}, "audioLanguageList":
	 * {"audioLanguage": [...]}}. If either holder object or the inner array is absent, the whole
	 * track yields no assets.
	 */
	@Nonnull
	private static List<AudioLanguageAsset> assetListForTrack(final JSONObject audioTrackLanguage) {
	
		final List<AudioLanguageAsset> returnVal;
		
		if (audioTrackLanguage == null) {
			returnVal = EMPTY_LIST;
		} else {
			final JSONObject audioTrack = audioTrackLanguage.optJSONObject("audioTrack");
			
			if (audioTrack == null) {
				returnVal = EMPTY_LIST;
			} else {
				final String audioTrackType = audioTrack.optString("type");
				final String audioTrackDescription = audioTrack.optString("description");
				
				final JSONObject languageListHolder = audioTrackLanguage.optJSONObject("audioLanguageList");
				
				if (languageListHolder == null) {
					returnVal = EMPTY_LIST;
				} else {
					final JSONArray languageList = languageListHolder.optJSONArray("audioLanguage");
					
					if (audioTrackType == null || audioTrackDescription == null || languageList == null) {
						returnVal = EMPTY_LIST;
					} else {
						returnVal = parseAudioLanguageList(languageList, audioTrackType, audioTrackDescription);
					}
				}
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Passes each language element to assetListForLanguage, along with the track's type and
	 * description, and concatenates the results in array order. An element that is not an object
	 * is passed as null.
	 */
	@Nonnull
	private static List<AudioLanguageAsset> parseAudioLanguageList(@Nullable final JSONArray languageList,
			@Nonnull final String audioTrackType, @Nonnull final String audioTrackDescription) {

		final List<AudioLanguageAsset> returnVal;
		
		if (languageList == null) {
			returnVal = EMPTY_LIST;
		} else {
			returnVal = Lists.newArrayList();
			
			for (int i = 0; i < languageList.length(); i++) {
				final JSONObject audioLanguage = languageList.optJSONObject(i);
				returnVal.addAll(assetListForLanguage(audioLanguage, audioTrackType, audioTrackDescription));
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Reads "language" for the code and display name, and "audioFormatAssetList.audioFormatAsset"
	 * for the format entries. Each entry that builds gives one asset, so a language with two
	 * formats yields two assets sharing its code.
	 */
	@Nonnull
	private static List<AudioLanguageAsset> assetListForLanguage(@Nullable final JSONObject audioLanguage,
			@Nonnull final String audioTrackType, @Nonnull final String audioTrackDescription) {
	
		final List<AudioLanguageAsset> returnVal;
		
		if (audioLanguage == null) {
			returnVal = EMPTY_LIST;
		} else {
			final JSONObject assetListHolder = audioLanguage.optJSONObject("audioFormatAssetList");
			
			if (assetListHolder == null) {
				returnVal = EMPTY_LIST;
			} else {
				final JSONObject language = audioLanguage.optJSONObject("language");
				final JSONArray assetJSONList = assetListHolder.optJSONArray("audioFormatAsset");
				
				// A language entry that has the asset holder but lacks "language" or the inner
				// array is logged and skipped.
				if (language == null || assetJSONList == null) {
					DLog.warn("Guaranteed field in audioLangauge type missing during parsing");
					returnVal = EMPTY_LIST;
				} else {
					final String languageCode = language.optString("languageCode");
					final String displayName = language.optString("displayName");
					
					if (languageCode == null || displayName == null) {
						DLog.warn("Required Language field was null in parsing AudioLanguageAsset");
						returnVal = EMPTY_LIST;
					} else {
						returnVal = Lists.newArrayList();
						
						for (int j = 0; j < assetJSONList.length(); j++) {
							// Entries that are not objects come back as null and are skipped, so
							// the result may be shorter than the array.
							final JSONObject assetJSONObject = assetJSONList.optJSONObject(j);
							final AudioLanguageAsset asset = audioAssetFromJSON(assetJSONObject,
									languageCode, displayName, audioTrackType, audioTrackDescription);
							
							if (asset != null) {
								returnVal.add(asset);
							}
						}
					}
				}
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Returns null rather than throwing, so the caller can skip one bad format entry. The JSON
	 * "audioTrackId" becomes the asset key and the track description becomes the track name.
	 */
	@Nullable
	private static AudioLanguageAsset audioAssetFromJSON(@Nullable final JSONObject assetJSONObject,
														 @Nonnull  final String languageCode,
														 @Nonnull  final String displayName,
														 @Nonnull  final String audioTrackType,
														 @Nonnull  final String audioTrackDescription) {
			
		AudioLanguageAsset returnVal = null;
		
		if (assetJSONObject != null) {
			final String trackId = assetJSONObject.optString("audioTrackId");
			final String audioFormat = assetJSONObject.optString("audioFormat");
			
			if (trackId == null || audioFormat == null) {
				DLog.warn("Required Asset field was null in parsing AudioLanguageAsset");
			} else {
				returnVal = AudioLanguageAsset.getBuilder()
						.setAssetKey(trackId)
						.setAudioFormat(audioFormat)
						.setDisplayName(displayName)
						.setLanguageCode(languageCode)
						.setTrackType(audioTrackType)
						.setTrackName(audioTrackDescription)
						.build();
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Expands out the {@link ListMultimap} form of a set of {@link AudioLanguageAsset}s
	 * to a list containing every {@link AudioLanguageAsset}.
	 * @param audioAssetMap The map of {@link AudioLanguageAsset}s keyed by language code.
	 *                      May be null.
	 * @return The {@link List} of {@link AudioLanguageAsset}s, or an empty list
	 *         if {@code audioAssetMap} is null or empty. Never returns null.
	 */
	@Nonnull
	public static ImmutableList<AudioLanguageAsset> audioAssetMapToList(
			@Nullable final ListMultimap<String, AudioLanguageAsset> audioAssetMap) {

		final ImmutableList<AudioLanguageAsset> returnVal;
		
		if (audioAssetMap == null) {
			DLog.warn("Tried to convert a null AudioLanguageAsset map to list");
			returnVal = EMPTY_LIST;
		} else {
			final ImmutableList.Builder<AudioLanguageAsset> assetListBuilder = ImmutableList.builder();

			// asMap iterates keys in order of first insertion, so flattening regroups by language.
			// For example, a list [en A, fr B, en C] that is mapped and then flattened comes back
			// as [A, C, B].
			for (final Collection<AudioLanguageAsset> languageAssetSet : audioAssetMap.asMap().values()) {
				assetListBuilder.addAll(languageAssetSet);
			}
			
			returnVal = assetListBuilder.build();
		}
		
		return returnVal;
	}

	/**
	 * Groups a {@link List} of {@link AudioLanguageAsset}s into an {@link ImmutableListMultimap}
	 * keyed by each asset's language code.
	 * @return The {@link ImmutableListMultimap} of {@link String} keys to List values of type
	 *         {@link AudioLanguageAsset}, or an empty map if {@code audioAssetList} is null or empty.
	 *         Never returns null.
	 */
	@Nonnull
	public static ImmutableListMultimap<String, AudioLanguageAsset> audioAssetListToMap(
			@Nullable final List<AudioLanguageAsset> audioAssetList) {

		final ImmutableListMultimap<String, AudioLanguageAsset> returnVal;
		
		if (audioAssetList == null) {
			DLog.warn("Tried to convert a null AudioLanguageAsset list to map");
			returnVal = EMPTY_MAP;
		} else {
			final ImmutableListMultimap.Builder<String, AudioLanguageAsset> assetMapBuilder = ImmutableListMultimap.builder();
			
			// The Guava builder rejects null keys, so every asset needs a non-null language code
			// or this call throws.
			for (final AudioLanguageAsset asset : audioAssetList) {
				final String languageCode = asset.getLanguageCode();
				assetMapBuilder.put(languageCode, asset);
			}

			returnVal = assetMapBuilder.build();
		}
		
		return returnVal;
	}
}
