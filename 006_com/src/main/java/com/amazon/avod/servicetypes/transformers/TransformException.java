package com.amazon.avod.servicetypes.transformers;

/**
 * This represents an exception thrown by the atv-model transform code.
 * The only situation where you can catch exceptions from the Transformers and continue
 * normally is for the SectionTransformers. We suggest you follow the SectionTransformer
 * pattern.
 */
public class TransformException extends Exception {
    /**
     * Kept fixed so serialized instances stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = -5561043436137252501L;
    
    /**
     * Checked exception carrying a message only, with no cause.
     */
    public TransformException(final String msg) {
        super(msg);
    }
}
