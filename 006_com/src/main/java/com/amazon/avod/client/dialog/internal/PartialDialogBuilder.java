/*
 * Implements the resource-id and per-field convenience setters of a dialog builder by turning them
 * into calls on the abstract setTitle, setMessage, setAcceptButton, setCancelButton,
 * setNeutralButton and addListItems methods that a subclass supplies. It keeps one mutable button
 * option for each of the positive, neutral and negative slots, all created in the constructor.
 * Each per-field setter updates the option for its slot and passes that same object to the
 * matching abstract button setter. Fields set by separate calls therefore build up on a single
 * option. Resource ids are resolved through the stored Context.
 */
package com.amazon.avod.client.dialog.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** 
 * Partial implementation of a {@link DialogBuilder}, including default implementation of methods
 * which are merely convenience helpers for the more abstract methods. Extend this class rather than
 * implementing {@link DialogBuilder} directly if these convenience helpers are desired behavior.
 */
public abstract class PartialDialogBuilder implements DialogBuilder {

    /**
     * Keyed by DialogInterface button constants; it holds exactly the three entries put in by the
     * constructor, so the lookups in the setters below always find a button.
     */
    private final Map<Integer, DialogClickableButton> mButtons; 
    private final Context mContext;

    /**
     * Package-private, so only classes in this package can extend it; the Context is not
     * null-checked, and every resource-id overload dereferences it.
     */
    PartialDialogBuilder(final Context context) {
        mContext = context;
        mButtons = new HashMap<Integer, DialogClickableButton>();
        mButtons.put(DialogInterface.BUTTON_POSITIVE, new DialogClickableButton());
        mButtons.put(DialogInterface.BUTTON_NEUTRAL, new DialogClickableButton());
        mButtons.put(DialogInterface.BUTTON_NEGATIVE, new DialogClickableButton());
    }
    
    @Override
    public DialogBuilder setTitle(final int resId) {
        // getText keeps any styled spans defined in the string resource, unlike getString.
        setTitle(mContext.getText(resId));
        return this;
    }

    @Override
    public DialogBuilder setMessage(final int resId) {
        setMessage(mContext.getText(resId));
        return this;
    }
    
    @Override
    public DialogBuilder setHtmlMessage(final int resId) {
        // getString yields plain text, which is parsed as HTML markup into a Spanned; that Spanned
        // then goes to the CharSequence overload of setMessage like any other message.
        final Spanned spanned = Html.fromHtml(mContext.getString(resId));
        setMessage(spanned);
        return this;
    }
    
    
    @Override
    public DialogBuilder setAcceptButtonText(final int textResourceId) {
        setAcceptButtonText(mContext.getText(textResourceId));
        return this;
    }

    /**
     * The same button instance is handed over on every call, so setAcceptButtonText("OK") followed
     * by setAcceptAction(a) leaves one positive option with text "OK" and action a; if only the
     * action is set, the text stays null.
     */
    @Override
    public DialogBuilder setAcceptButtonText(final CharSequence displayText) {
        final int buttonId = DialogInterface.BUTTON_POSITIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setDisplayText(displayText);
        setAcceptButton(button);
        return this;
    }

    @Override
    public DialogBuilder setAcceptRefMarker(final int refMarkerResourceId) {
        // Ref markers are plain Strings, hence getString rather than getText.
        setAcceptRefMarker(mContext.getString(refMarkerResourceId));
        return this;
    }

    @Override
    public DialogBuilder setAcceptRefMarker(final String refMarker) {
        final int buttonId = DialogInterface.BUTTON_POSITIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setRefMarker(refMarker);
        setAcceptButton(button);
        return this;
    }

    @Override
    public DialogBuilder setAcceptButtonPageAction(final PageAction pageAction) {
        // Replaces the PageAction.CLICK default that the button starts with.
        final int buttonId = DialogInterface.BUTTON_POSITIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setPageAction(pageAction);
        setAcceptButton(button);
        return this;
    }

    @Override
    public DialogBuilder setAcceptAction(final DialogClickAction action) {
        final int buttonId = DialogInterface.BUTTON_POSITIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setAction(action);
        setAcceptButton(button);
        return this;
    }

    @Override
    public DialogBuilder setCancelButtonText(final int textResourceId) {
        setCancelButtonText(mContext.getText(textResourceId));
        return this;
    }

    @Override
    public DialogBuilder setCancelButtonText(final CharSequence displayText) {
        // Mirrors the accept setters for the negative slot; this class has no page-action setter
        // for this slot, so its option keeps PageAction.CLICK.
        final int buttonId = DialogInterface.BUTTON_NEGATIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setDisplayText(displayText);
        setCancelButton(button);
        return this;
    }

    @Override
    public DialogBuilder setCancelRefMarker(final int refMarkerResourceId) {
        setCancelRefMarker(mContext.getString(refMarkerResourceId));
        return this;
    }

    @Override
    public DialogBuilder setCancelRefMarker(final String refMarker) {
        final int buttonId = DialogInterface.BUTTON_NEGATIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setRefMarker(refMarker);
        setCancelButton(button);
        return this;
    }

    @Override
    public DialogBuilder setCancelAction(final DialogClickAction action) {
        final int buttonId = DialogInterface.BUTTON_NEGATIVE;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setAction(action);
        setCancelButton(button);
        return this;
    }

    @Override
    public DialogBuilder setNeutralButtonText(final int textResourceId) {
        setNeutralButtonText(mContext.getText(textResourceId));
        return this;
    }

    @Override
    public DialogBuilder setNeutralButtonText(final CharSequence displayText) {
        // Mirrors the accept setters for the neutral slot, sharing one option across text, ref
        // marker, page action and action.
        final int buttonId = DialogInterface.BUTTON_NEUTRAL;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setDisplayText(displayText);
        setNeutralButton(button);
        return this;
    }

    @Override
    public DialogBuilder setNeutralRefMarker(final int referenceResourceId) {
        setNeutralRefMarker(mContext.getString(referenceResourceId));
        return this;
    }

    @Override
    public DialogBuilder setNeutralRefMarker(final String referenceMarker) {
        final int buttonId = DialogInterface.BUTTON_NEUTRAL;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setRefMarker(referenceMarker);
        setNeutralButton(button);
        return this;
    }
    
    @Override
    public DialogBuilder setNeutralButtonPageAction(final PageAction pageAction) {
        final int buttonId = DialogInterface.BUTTON_NEUTRAL;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setPageAction(pageAction);
        setNeutralButton(button);
        return this;
    }

    @Override
    public DialogBuilder setNeutralAction(final DialogClickAction action) {
        final int buttonId = DialogInterface.BUTTON_NEUTRAL;
        final DialogClickableButton button = mButtons.get(buttonId);
        button.setAction(action);
        setNeutralButton(button);
        return this;
    }

    @Override
    public DialogBuilder addListItems(final DialogOption... listItems) {
        // Arrays.asList wraps the varargs array as a fixed-size list view and throws
        // NullPointerException if the array itself is null; with no arguments it forwards an empty
        // list.
        addListItems(Arrays.asList(listItems));
        return this;
    }
    
    /**
     * Internal representation of a action associated with a dialog button.  
     */
    private static class DialogClickableButton implements DialogOption {
        /**
         * Text, ref marker and action stay null until the matching setter in the outer class is
         * called.
         */
        private CharSequence mDisplayText;
        private String mRefMarker;
        private DialogClickAction mAction;
        /**
         * Default reported when no page action has been set for the slot.
         */
        private PageAction mPageAction = PageAction.CLICK;
        
        DialogClickableButton() {
        }

        @Override
        public CharSequence getDisplayText() {
            return mDisplayText;
        }

        @Override
        public String getRefMarker() {
            return mRefMarker;
        }
        
        @Override
        public void executeAction(final DialogInterface dialog) {
            // With no action set, a click on this button runs nothing here.
            if (mAction != null) {
                mAction.executeAction(dialog);
            }
        }
        
        public void setDisplayText(final CharSequence displayText) {
            mDisplayText = displayText;
        }

        public void setRefMarker(final String refMarker) {
            mRefMarker = refMarker;
        }

        public void setAction(final DialogClickAction action) {
            mAction = action;
        }

        @Override
        public PageAction getPageAction() {
            return mPageAction;
        }
        
        public void setPageAction(final PageAction pageAction) {
            mPageAction = pageAction;
        }
    }

}
