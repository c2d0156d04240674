package com.amazon.avod.util.compare;

/** Constant values for some fields used with {@link OrderBy}. */
public class OrderByConstants {
    /** Field used to order by item title. */
    public static final String ORDER_BY_TITLE = "title";
    /** Field used to order by the date an item was added. */
    public static final String ORDER_BY_DATE_ADDED = "date_added";
    /** Field used to order by the date an order was placed. */
    public static final String ORDER_BY_ORDER_DATE = "order_date";
}
