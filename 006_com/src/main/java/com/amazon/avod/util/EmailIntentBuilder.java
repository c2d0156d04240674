package com.amazon.avod.util;

import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Preconditions;

/**
 * Builder for initiating emails via Intent.
 * 
 * Example usage:
 * <pre>{@code
 * final Intent emailIntent= EmailIntentBuilder.newBuilder()
 *     .withBody(body)
 *     .withSubject(subject)
 *     .withToAddress(toAddress)
 *     .build();
 * final Intent chooser = Intent.createChooser(emailIntent, "Send Email");
 * context.startActivity(chooser);
 * }</pre>
 */
public class EmailIntentBuilder {
    /**
     * message/rfc822 limits the chooser to apps that handle email messages.
     */
    private static final String MIME_TYPE = "message/rfc822";
    private final Intent mIntent;

    private EmailIntentBuilder() {
        mIntent = new Intent(android.content.Intent.ACTION_SEND);
        mIntent.setType(MIME_TYPE);
    }

    public static EmailIntentBuilder newBuilder() {
        return new EmailIntentBuilder();
    }

    public EmailIntentBuilder withToAddress(final String toAddress) {
        Preconditions.checkNotNull(toAddress);
        // EXTRA_EMAIL expects a String array, so the single address is wrapped. A second call
        // replaces the recipient rather than adding one.
        String[] emailAddressList = { toAddress };
        mIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddressList);
        return this;
    }

    public EmailIntentBuilder withSubject(final String subject) {
        Preconditions.checkNotNull(subject);
        mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        return this;
    }

    public EmailIntentBuilder withBody(final String body) {
        Preconditions.checkNotNull(body);
        mIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        return this;
    }

    /**
     * @param attachmentUri
     *            The URI for the file to add as an attachment
     */
    public EmailIntentBuilder setAttachmentUri(final Uri attachmentUri) {
        Preconditions.checkNotNull(attachmentUri);
        // Holds a single URI; a second call replaces the earlier attachment.
        mIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachmentUri);
        return this;
    }

    public Intent build() {
        // Returns the same Intent each time, so further builder calls also change an Intent
        // already returned.
        return mIntent;
    }
}
