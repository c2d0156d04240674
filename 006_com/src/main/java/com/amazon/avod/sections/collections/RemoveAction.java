package com.amazon.avod.sections.collections;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A device side representation of an {@code removeAction} element, as defined by
 * {@code GetSections} service entity.
 */
public class RemoveAction {
    /**
     * All four values are required. The constructor throws NullPointerException naming the first
     * null argument.
     */
    private final String mApi;
    private final ImmutableMap<String, String> mParameters;
    private final String mDescriptiveText;
    private final String mRemovalKeyName;

    public RemoveAction(@Nonnull final String api,
            @Nonnull final ImmutableMap<String, String> parameters,
            @Nonnull final String descriptiveText,
            @Nonnull final String removalKeyName) {
        this.mApi = Preconditions
           .checkNotNull(api, "api");
        this.mParameters = Preconditions
                .checkNotNull(parameters, "parameters");
        this.mDescriptiveText = Preconditions
                .checkNotNull(descriptiveText, "descriptiveText");
        this.mRemovalKeyName = Preconditions
                .checkNotNull(removalKeyName, "removalKeyName");
    }

    /**
     * @return the url path of the actual API call.
     */
    @Nonnull
    public String getApi() {
        return this.mApi;
    }

    /**
     * @return the additional parameters necessary for this call.
     */
    @Nonnull
    public Map<String, String> getParameters() {
        // Typed as Map but backed by the ImmutableMap passed in. Mutating calls throw
        // UnsupportedOperationException.
        return this.mParameters;
    }

    /**
     * @return the descriptive text corresponding to the removeAction call.
     */
    @Nonnull
    public String getDescriptiveText() {
        return this.mDescriptiveText;
    }

    @Nonnull
    public String getRemovalKeyName() {
        return this.mRemovalKeyName;
    }
}
