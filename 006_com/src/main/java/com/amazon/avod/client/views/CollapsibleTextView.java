package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.animation.AnimationEndListener;
import com.amazon.avod.client.animation.CollapsingInsideScrollableViewAnimation;
import com.amazon.avod.client.animation.ExpandingAnimation;
import com.amazon.avod.client.views.models.CollapsibleTextViewModel;
import com.amazon.avod.client.views.overlays.CustomFocusRectView;
import com.amazon.avod.client.views.overlays.FocusRectUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ViewUtils;

/**
 * A {@link View} that shows a bounded amount of text. If the underlying model contains more text
 * that cannot be shown in the set number of lines, the text is clipped and a caret to control the
 * collapse and expanding of this view appears allowing the user to show the rest of the text.
 * 
 * A "{@code View}", as opposed to a {@link TextView}, since there are other elements on this view,
 * such as the caret.
 * 
 * There is an assumption that this view is going to be relatively plain, and not much more than
 * text and the custom caret.
 */
public class CollapsibleTextView extends LinearLayout implements CustomFocusRectView {
    
    /**
     * NO_EXPAND_COLLAPSE is used when the whole text fits; COLLAPSED and EXPANDED are used only
     * when the model reports hidden text.
     */
    private enum State {
        /** No expanding or collapsing to do.  Just show it. */
        NO_EXPAND_COLLAPSE,
        /** State that's got a handle to expand things. */
        COLLAPSED,
        /** Block of text is expanded. */
        EXPANDED,
    }
    
    /** Controls how fast the collapse/expand happens */
    private static final int ANIMATION_SPEED_PER_LINE_MILLIS = 20;
    /**
     * Sentinel for a width that has not been measured or cached yet; both width fields start at
     * this value.
     */
    private static final int UNSET = -1;
    
    /** Shows the text that is always visible, followed by the replaced affordance text when
     * expanded, or the full text when nothing can be collapsed. */
    private final TextView mCollapsedTextView;
    /** Holds the additional expanded text.  This <b>is</b> collapsed and expanded when the caret
     * is pressed. */
    private final TextView mExpandedTextView;
    /** Contains the handle for the expander, which shows or drops off the text. */
    private final View mViewExpanderButton;
    /** Contains views that form the {@link #mViewExpanderButton}.  Fixed layout in XML. */
    private final View mViewExpanderContainer;
    /** Measured width of the {@link #mViewExpanderButton}, including its left padding.  It is
     * measured again each time the configured width changes. */
    private float mViewExpanderButtonWidth;
    /** Cached width of the last line of the {@link #mExpandedTextView}, reset when the width
     * of this view changes. */
    private int mLastLineWidth = UNSET;
    /** Last width measure this view was configured at, where {@code -1} means nothing has been
     * measured or configured.  Used by {@link #configureBasedOnWidth(int)} to recompute the
     * text breaking when the width changes. */
    private int mLastConfiguredWidth = UNSET;
    /** The view that new collapse content should be anchored to. */
    private View mCollapseScrollingAnchor;
    
    /** The full text, from which the {@link #mCollapsedText} and {@link #mExpandedText} are derived. */
    private String mFullText;
    
    /**
     * Line limit for the collapsed text. It comes from the styleable attributes and is
     * Integer.MAX_VALUE when the attribute is absent.
     */
    private final int mMaxLines;
    /** Text that's shown when collapsed, includes only the text initially shown */
    private CharSequence mCollapsedText;
    /** Extra text that's shown when expanded, in addition to {@link #mCollapsedText}. */
    private CharSequence mExpandedText;
    /** The collapsed text to use in view based on state, which is typically the same as 
     * {@link #mCollapsedText} */
    private CharSequence mCollapsedTextWhenCollapsed;
    /** Collapsed view will show {@link #mCollapsedText} followed by the text that takes the place
     * of the expand affordance in this state */
    private CharSequence mCollapsedTextWhenExpanded;
    
    /** Animations to collapse and expand kick off, toggling this on, and off, respectively */
    private boolean mIsAnimatingStateChange;
    /** Whether this view is currently showing its expanded text. */
    private boolean mIsExpanded;
    
    /** Ref marker for when this view in its <b>expanded</b> state, allowing the user to
     * <b>collapse</b> the text again. */
    private String mCollapseRefMarker;
    /** Ref marker for when this view in its <b>collapsed</b> state, allowing the user to
     * <b>expand</b> the text. */
    private String mExpandRefMarker;
    
    /** The user has requested to collapse or expand the text. */
    private final View.OnClickListener mExpandClickHandler = Clickstream.newOnClickListener(
            new View.OnClickListener() {                
                @Override
                public void onClick(final View v) {
                    // because animations kick off and there's a real possibility of multiple mashings,
                    // we have to make sure we only have one animation in the air at a time!
                    if (!mIsAnimatingStateChange) {
                        // Set before the animation starts so that taps during the animation are
                        // ignored. Only the animation end listeners clear it again.
                        mIsAnimatingStateChange = true;
                        
                        if (mIsExpanded) {
                            animatedCollapse();
                        } else {
                            animatedExpand();
                        }
                        
                        // swap to the opposite state
                        mIsExpanded = mIsExpanded ? false : true;
                        configureCollapseExpandRefMarker();                        
                    }
                }
            });
    
    /**
     * Constructor
     * 
     * @param context our Context
     * @param attrs attributes for this view, used to configure our {@link #mCollapsedTextView} and
     *            {@link #mExpandedTextView} {@code TextView}s - the settings in the attrs will
     *            apply to both.
     */
    public CollapsibleTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        setOrientation(VERTICAL);
        
        // Read in the maximum number of lines shown while collapsed.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView);
        // The limit is kept here and passed to the model. It is not applied to the TextViews,
        // which get their own limits reset below.
        mMaxLines = attributes.getInt(0, Integer.MAX_VALUE);
        attributes.recycle();
        
        // create the TextViews and use the attr to configure them
        mCollapsedTextView = new TextView(context, attrs);
        mExpandedTextView = new TextView(context, attrs);
        
        // by default, TextViews have padding, so we need to reset them so that positioning
        // and the text width calculations don't get tangled.  
        mCollapsedTextView.setPadding(0, 0, 0, 0);
        mExpandedTextView.setPadding(0, 0, 0, 0);
        // Both TextViews receive the same attrs, which may carry a line limit. Lines are split by
        // the model instead, so the views themselves must never clip.
        mCollapsedTextView.setMaxLines(Integer.MAX_VALUE);
        mCollapsedTextView.setMinLines(0);
        mExpandedTextView.setMaxLines(Integer.MAX_VALUE);
        mExpandedTextView.setMinLines(0);
        
        // build the layout of the entire structure:
        //   * mCollapsedTextView
        //   * mExpandedTextView
        //   * mViewExpanderContainer
        
        addView(mCollapsedTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mExpandedTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // The expanded part starts with zero height, so nothing of it shows before a state is
        // configured.
        mExpandedTextView.setHeight(0);
        
        // easiest way to set up the styles and stuff.
        mViewExpanderContainer = LayoutInflater.from(context).inflate(
                R.layout.collapsible_textview_expand_handle, null);
        
        mViewExpanderButton = mViewExpanderContainer.findViewById(R.id.CollapsibleTextViewExpander);    
        // Added last so it sits below both text views. It gets no explicit params, so it receives
        // this LinearLayout's default LayoutParams, which onMeasure later casts and changes.
        addView(mViewExpanderContainer);
    }
    
    /**
     * Set the view that will anchored to new content when this CollapsibleTextView is collapsed.
     */
    public void setCollapseScrollingAnchor(final View view) {
        mCollapseScrollingAnchor = view;
    }
    
    /**
     * Falls back to this view when no anchor was set.
     */
    private View getCollapseScrollingAnchor() {
        return mCollapseScrollingAnchor != null ? mCollapseScrollingAnchor : this;
    }

    /**
     * Set ref markers for expanding and collapsing
     */
    public void setRefMarkers(final String expand, final String collapse) {
        mExpandRefMarker = expand;
        mCollapseRefMarker = collapse;
        // Applied right away, so the marker matches the current expanded state.
        configureCollapseExpandRefMarker();
    }
    
    private void configureCollapseExpandRefMarker() {
        // The marker names the action a tap would perform: collapse while expanded, expand while
        // collapsed.
        RefMarkerUtils.setRefMarker(this, mIsExpanded ? mCollapseRefMarker : mExpandRefMarker);
    }
    
    /**
     * Animate removing the {@link #mExpandedTextView}.
     */
    private void animatedCollapse() {
        // Animates from the current height down to zero. The text views are switched to the
        // collapsed state only when the animation ends.
        final Animation collapsingAnimation = new CollapsingInsideScrollableViewAnimation(
                mExpandedTextView, getCollapseScrollingAnchor(), mExpandedTextView.getHeight(), 0);
        
        final int totalLines = mExpandedTextView.getLineCount();
        
        mViewExpanderButton.setVisibility(View.INVISIBLE);
        
        // Duration grows with line count, for example 6 lines take 6 * 20 = 120 ms.
        collapsingAnimation.setDuration(totalLines * ANIMATION_SPEED_PER_LINE_MILLIS);
        collapsingAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                configureToState(State.COLLAPSED);
                mIsAnimatingStateChange = false;
                mViewExpanderButton.setSelected(false);
                mViewExpanderButton.setVisibility(View.VISIBLE);
            }
        });
        mExpandedTextView.startAnimation(collapsingAnimation);
    }
    
    /**
     * Expands the TextView to include the extra, unseen, lines that were not shown in the
     * collapsed state.
     */
    private void animatedExpand() {
        // Announces only the newly revealed text (mExpandedText) followed by the expand hint.
        announceExpandedTextIfAccessibilityEnabled();
        
        // Must run before the height is computed, so that the collapsed view already shows its
        // expanded-state text when the animation starts.
        configureToState(State.EXPANDED);        
        
        final int totalLines;
        
        // The expanded area wasn't big enough for an expansion affordance, so just show the
        // extra text but account for the additional line the expansion affordance is now taking
        if (doesExpandAffordanceFitInLastLine()) {
            totalLines = mExpandedTextView.getLineCount();
        } else {
            totalLines = mExpandedTextView.getLineCount() + 1;
        }
        
        final int lineHeight = mCollapsedTextView.getLineHeight();
        // add the font descent below the last line
        final Paint.FontMetricsInt metrics = mCollapsedTextView.getPaint().getFontMetricsInt();
        // For example 5 lines of 40 px with a descent of 10 px give 5 * 40 + 10 = 210 px.
        final int finalHeight = (totalLines * lineHeight) + metrics.descent;
        
        // hide the caret while the text is animating
        mViewExpanderButton.setVisibility(View.INVISIBLE);
        
        final Animation expandingAnimation = new ExpandingAnimation(mExpandedTextView, 0, finalHeight);
        expandingAnimation.setDuration(totalLines * ANIMATION_SPEED_PER_LINE_MILLIS);
        expandingAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                mIsAnimatingStateChange = false;
                mViewExpanderButton.setSelected(true);
                mViewExpanderButton.setVisibility(View.VISIBLE);
            }
        });
        mExpandedTextView.startAnimation(expandingAnimation);
    }
    
    /**
     * Checks if the width of our collapse/expand affordance fits within the last line of the expanded TextView
     * @return true if the width of the collapse/expand affordance will fit within the last line of the expanded
     *          TextView's text line, false otherwise.
     */
    private boolean doesExpandAffordanceFitInLastLine() {
        // the last line's width is cached until the view's width changes
        if (mLastLineWidth == UNSET) {
            final Layout textLayout = mExpandedTextView.getLayout();
            // Measured from the text layout of the expanded view. Until the width changes, the
            // value is not read again.
            mLastLineWidth = (int) textLayout.getLineWidth(mExpandedTextView.getLineCount() - 1);
        }
        
        // Strictly greater: for example a 600 px view, a 450 px last line and a 120 px button give
        // 150 > 120, so the button fits.
        return (mExpandedTextView.getWidth() - mLastLineWidth) > mViewExpanderButtonWidth;
    }
    
    /**
     * Will make a Description Announcement of the Expanded View's text
     */
    private void announceExpandedTextIfAccessibilityEnabled() {
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            Resources rs = getResources();
            CharSequence expandedText = TextUtils.concat(mExpandedText,
                    rs.getString(R.string.description_tap_to_do_something,
                            rs.getString(R.string.expand_message)));
            AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(this,
                    AccessibilityUtils.TYPE_ANNOUNCEMENT, expandedText);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
    
    @Override
    protected void onMeasure(final int wSpec, final int hSpec) {
        // Only recompute the expansion/collapse behavior for the TextViews when the calculated
        // width (taking padding into account) has changed.
        final int width = MeasureSpec.getSize(wSpec) - getPaddingRight() - getPaddingLeft();
        
        // Text breaking is recomputed only when the width changes. setText handles new text at the
        // cached width.
        if (mLastConfiguredWidth != width) {
            mLastConfiguredWidth = width;
            
            // A spec of 0 is UNSPECIFIED, so the button reports its natural size regardless of
            // this view's width.
            mViewExpanderButton.measure(0, 0);
            mViewExpanderButtonWidth = mViewExpanderButton.getMeasuredWidth()
                    + mViewExpanderButton.getPaddingLeft();
            
            configureBasedOnWidth(mLastConfiguredWidth);
            // pull the expander up so it overlaps the last line of text
            final LayoutParams lp = (LayoutParams) mViewExpanderContainer.getLayoutParams();
            lp.setMargins(0, mViewExpanderButton.getMeasuredHeight() * -1, 0, 0);
        }
        
        // Runs after the text is configured, so the children are measured with the new text and
        // margin.
        super.onMeasure(wSpec, hSpec);
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (w != oldw) {
            // Resetting to the UNSET value forces doesExpandAffordanceFitInLastLine to measure the
            // last line again at the new width.
            mLastLineWidth = -1;
        }
    }
    
    /**
     * Set the text that will appear as the contents of this {@link CollapsibleTextView}.
     */
    public void setText(final String newText) {
        // newText must not be null. Leading and trailing whitespace is dropped so that it takes up
        // no lines.
        mFullText = newText.trim();
        
        // Before the first measure the width is unknown, so the text is only stored; onMeasure
        // configures it once a width exists.
        if (mLastConfiguredWidth != UNSET) {
            configureBasedOnWidth(mLastConfiguredWidth);
        }
    }
    
    private void configureBasedOnWidth(final int width) {
        // Empty or whitespace-only text leaves both views as they were.
        if (!TextUtils.isEmpty(mFullText)) {
            final CollapsibleTextViewModel model = CollapsibleTextViewModel.Builder.newBuilder(
                    mFullText, mCollapsedTextView.getPaint(), width)
                    .withExpandAffordanceWidth(mViewExpanderButtonWidth)
                    .withMaxCollapsibleLines(mMaxLines)
                    .build();
            
            // An empty remainder means nothing is hidden, so no caret and no tap handling.
            if (model.getExpandedAfterReadMoreText().isEmpty()) {
                // trivial case where there's not much to collapse at all.
                enableCollapseExpand(false);
                
                configureToState(State.NO_EXPAND_COLLAPSE);
            } else {
                // there is hidden text, so enable clicking to expand it
                enableCollapseExpand(true);
                
                // Must come before configureToState, which reads the texts stored here.
                configureFromModel(model);
                configureToState(State.COLLAPSED);
            }
        }
    }

    private void enableCollapseExpand(final boolean shouldEnable) {
        setClickable(shouldEnable);
        setFocusable(shouldEnable);
        setOnClickListener(shouldEnable ? mExpandClickHandler : null);
                
        // only show the caret when there is something to expand
        mViewExpanderButton.setVisibility(shouldEnable ? View.VISIBLE : View.GONE);
        // Any reconfiguration returns to the collapsed state. This includes a width change while
        // expanded.
        mIsExpanded = false;
        
        if (shouldEnable) {
            configureCollapseExpandRefMarker();
        }
    }
    
    /**
     * Update/reset the TextViews to use {@code model}, ready to be kicked into a
     * state and displayed.
     */
    private void configureFromModel(final CollapsibleTextViewModel model) {
        mCollapsedText = model.getCollapsedText();
        
        final String expandedInsteadOfReadMoreText = model.getExpandedInsteadOfReadMoreText();
        final String expandedAfterReadMoreText = model.getExpandedAfterReadMoreText();
        
        // This is the whole text revealed by expanding, used for the accessibility announcement.
        mExpandedText = TextUtils.concat(expandedInsteadOfReadMoreText, expandedAfterReadMoreText);
        
        mCollapsedTextWhenCollapsed = mCollapsedText;

        // when expanded, the collapsed view also shows the text that replaces the affordance
        mCollapsedTextWhenExpanded = TextUtils.concat(mCollapsedText, expandedInsteadOfReadMoreText);
        
        // The expanded view holds only the text after the affordance. The part that replaces the
        // affordance goes into the collapsed view when expanded.
        mExpandedTextView.setText(expandedAfterReadMoreText);
    }
    
    private void configureToState(final State state) {
        final Resources rs = getResources();
        
        switch (state) {
        case NO_EXPAND_COLLAPSE:
            mCollapsedTextView.setText(mFullText);
            // the whole text fits, so it is shown in full without an expanded part
            mExpandedTextView.setText("");
            ViewUtils.setViewHeight(mExpandedTextView, 0);

            AccessibilityUtils.setDescription(this, mFullText);
            break;
        case COLLAPSED:
            mCollapsedTextView.setText(mCollapsedTextWhenCollapsed);
            // The expanded view keeps its text while its height is zero, so expanding can count
            // its lines.
            ViewUtils.setViewHeight(mExpandedTextView, 0);

            AccessibilityUtils.setDescription(this, mCollapsedText, rs.getString(R.string.description_tap_to_do_something, rs.getString(R.string.expand_message)));
            break;
        case EXPANDED:
            // The height of the expanded view is not set here; the expanding animation grows it.
            mCollapsedTextView.setText(mCollapsedTextWhenExpanded);

            AccessibilityUtils.setDescription(this, mFullText, rs.getString(R.string.description_tap_to_do_something, rs.getString(R.string.collapse_message)));
            break;
        default:
            break;
        }
        
        // The children are hidden from accessibility so that only this view's description is read,
        // without duplicates.
        AccessibilityUtils.setDescriptionToNotRead(mCollapsedTextView);
        AccessibilityUtils.setDescriptionToNotRead(mExpandedTextView);
    }
    
    @Override
    public Rect getCustomFocusRect() {
        return FocusRectUtils.getFocusRectForView(this);
    }
}
