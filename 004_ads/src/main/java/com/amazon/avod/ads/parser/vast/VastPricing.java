package com.amazon.avod.ads.parser.vast;

import java.util.Currency;

import org.simpleframework.xml.Attribute;

/**
 * A VAST pricing object describes the value associated with delivering the ad,
 * according to the model (for when it is delivered) and a currency.
 */
public class VastPricing {
    public enum VastPricingModel {
        /**
         * Constant names must match the model attribute text exactly, including case.
         */
        CPM, CPC, CPE, CPV
    }
    
    @Attribute(name = "model")
    private VastPricingModel mPricingModel;
    
    /**
     * Required, like model. It is read as a java.util.Currency, so the text must be a currency
     * code that Currency recognises.
     */
    @Attribute(name = "currency")
    private Currency mCurrency;
    
    public VastPricingModel getPricingModel() {
        return mPricingModel;
    }
    
    public Currency getCurrency() {
        return mCurrency;
    }
}
