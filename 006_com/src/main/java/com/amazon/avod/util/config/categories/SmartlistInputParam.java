package com.amazon.avod.util.config.categories;

/**
 * Input params to specify needed User provided values that
 * should be associated with the list action.
 */
public class SmartlistInputParam
{
    /**
     * Both fields are final and set once. Neither is checked, so either may be null.
     */
    private final String mParamName;
    private final InputParamType mParamType;

    public SmartlistInputParam(final String name, final InputParamType type)
    {
        this.mParamName = name;
        this.mParamType = type;
    }

    public String getParamName()
    {
        return mParamName;
    }

    public InputParamType getParamType()
    {
        return mParamType;
    }

    /**
     * All supported input params types.
     */
    public enum InputParamType
    {
        // The parameter type is an asin.
        ASIN,

        // The parameter type is an asin list.
        ASIN_LIST
    }
}
