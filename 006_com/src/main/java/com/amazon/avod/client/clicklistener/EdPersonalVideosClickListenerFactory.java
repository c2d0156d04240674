package com.amazon.avod.client.clicklistener;

import android.view.View;

import com.amazon.avod.clickstream.Clickstream;

import javax.inject.Inject;

/**
 * An implementation of a factory for creating {@link View.OnClickListener}s
 * for the Personal Videos section whose listener does nothing on click.
 *
 */
public class EdPersonalVideosClickListenerFactory implements PersonalVideosClickListenerFactory {

    /**
     * Construct a new instance of a {@link EdPersonalVideosClickListenerFactory}.
     */
    @Inject 
    public EdPersonalVideosClickListenerFactory() { }

    /**
     * Clicks do nothing, yet the no-op still goes through Clickstream.newOnClickListener. Each
     * call returns a new listener.
     */
    @Override
    public View.OnClickListener newStartPersonalVideosOnClickListener() {
        return Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
    }
}
