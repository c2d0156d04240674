package com.amazon.avod.xray.util;

import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.google.common.base.Objects;

/**
 * Utilities not specific to X-Ray card types.
 */
public class XraySelectionUtils {

    /**
     * Named values for the shouldHaveSelectionString argument of checkNonnullSelection, so call
     * sites read better than a bare true or false.
     */
    public static final boolean NO_SELECTION_STRING = false;
    public static final boolean WITH_SELECTION_STRING = true;

    /**
     * Validates that the input XraySelection is non-null with the expected type.
     * @param selection The XraySelection to check.
     * @param expectedType The expected {@link XraySelectableType}.
     * @return True if the selection is non-null and matches the given type; otherwise false.
     */
    public static boolean checkNonnullSelection(final XraySelection selection, final XraySelectableType expectedType) {
        return selection != null && expectedType == selection.getType();
    }

    /**
     * Validates that the input XraySelection is non-null with the expected type, and that its
     * selection string is present or absent as requested.
     *
     * @param selection The XraySelection to check.
     * @param expectedType The expected {@link XraySelectableType}.
     * @param shouldHaveSelectionString True if the selection string must differ from
     * {@link XraySelection#NO_SELECTION}; false if it must equal it.
     * @return True if the selection is non-null, matches the given type and its selection string
     * matches the expectation; otherwise false.
     */
    public static boolean checkNonnullSelection(final XraySelection selection, final XraySelectableType expectedType, boolean shouldHaveSelectionString) {
        // The type check runs first, so getSelectionString is never called on a null selection.
        // Objects.equal also compares a null selection string without throwing.
        return checkNonnullSelection(selection, expectedType) && shouldHaveSelectionString != Objects.equal(selection.getSelectionString(), XraySelection.NO_SELECTION);
    }

    /**
     * Generates a selection ID for the given document ID and timecode.
     */
    public static String generateSelectionId(final String id, final int startTime) {
        // For example, id "abc" with startTime 1500 gives "abc:1500".
        return id + ":" + startTime;
    }

}
