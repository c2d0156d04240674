package com.amazon.avod.graphics.text;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Factory for creating instances of {@link TextPaint} from resource identifiers.
 */
public class TextPaintFactory {

    /**
     * The context for getting configuration settings from.
     */
    private final Context mContext;

    /**
     * Instantiates a new factory loading from data on the provided context.
     *
     * @param context the context to load text paint configuration data from.
     */
    public TextPaintFactory(final Context context) {
        mContext = context;
    }

    /**
     * Creates a new TextPaint which has the settings and attributes defined by the provided style resource.
     *
     * @param textStyleId the style resource to use for format this text paint
     * @return a {@link TextPaint} instance with the provided settings
     */
    public TextPaint create(final int textStyleId) {
        // A throwaway TextView resolves the style resource; the paint returned is that view's own
        // paint instance.
        final TextView textView = new TextView(mContext);
        textView.setTextAppearance(mContext, textStyleId);
        final TextPaint paint = textView.getPaint();
        // Copies the view's current text color onto the paint, so the paint carries the color when
        // drawn outside the view.
        paint.setColor(textView.getCurrentTextColor());
        return paint;
    }

    /**
     * Create a new Text Paint which has the settings and attributes defined by the provided style resource and also
     * sets the provided color.
     *
     * @param styleId the resource ID of the style to pull text settings from
     * @param textColorId the color to use to color the text
     * @return a {@link TextPaint} instance with the provided settings
     */
    public TextPaint create(final int styleId, final int textColorId) {
        final TextView textView = new TextView(mContext);
        textView.setTextAppearance(mContext, styleId);
        // setTextColor takes a color value, so textColorId must be a resolved color int, and it
        // overrides any color from the style.
        textView.setTextColor(textColorId);
        final TextPaint paint = textView.getPaint();
        paint.setColor(textView.getCurrentTextColor());
        return paint;
    }

    /**
     * Create a new Text Paint with default settings and the provided color.
     *
     * @param textColorId the color to use to color the text
     * @return a {@link TextPaint} instance with the provided settings
     */
    public TextPaint createFromColor(final int textColorId) {
        final TextView textView = new TextView(mContext);
        // Only the color is set here; every other attribute keeps the TextView defaults.
        textView.setTextColor(textColorId);
        final TextPaint paint = textView.getPaint();
        paint.setColor(textView.getCurrentTextColor());
        return paint;
    }
}
