/*
 * Maps each IMDb tab to a fixed reportable string, which often differs from the constant name, for
 * example FACT_LIST reports "Trivia" and CAST_DETAIL reports "CastBio".
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * Used for reporting which tab on the IMDb page is being viewed.
 */
public enum SubPageTypeIMDb implements SubPageType {
    SCENE_LIST("SceneList"),
    IN_SCENE("Scene"),
    CAST_LIST("Cast"),
    CHARACTER_LIST("CharacterList"),
    FACT_LIST("Trivia"),
    MUSIC_LIST("Music"),
    CAST_DETAIL("CastBio"),
    CHARACTER_DETAIL("Character"),
    ;
    
    private final String mReportableString;
    
    private SubPageTypeIMDb(final String reportableString) {
        mReportableString = reportableString;
    }
    
    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
