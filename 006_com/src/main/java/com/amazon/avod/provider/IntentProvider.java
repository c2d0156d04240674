/*
 * Content provider that routes three URI patterns under one authority to three intent modules. The
 * modules are created in the constructor, but they are only initialised, wrapped in a
 * URI-to-module mapper and installed in onCreateAfterInject. MIME types come from a separate
 * static mapper keyed by the same patterns, so a new route has to be added to both mappers.
 */
package com.amazon.avod.provider;

import android.content.Context;
import android.net.Uri;

import com.amazon.avod.provider.mapper.UriMapper;
import com.amazon.avod.provider.module.MappingModule;
import com.amazon.avod.provider.module.Module;
import com.amazon.avod.provider.module.ModuleContentProviderAdapter;
import com.amazon.avod.provider.module.impl.BasicIntentModule;
import com.amazon.avod.provider.module.impl.ItemIntentModule;
import com.amazon.avod.provider.module.impl.SearchIntentModule;
import com.google.common.annotations.VisibleForTesting;

/**
 * ContentProvider that delegates its work to a collection of intent modules,
 * mapped by URI:
 *   content://com.amazon.avod.intent/item/*
 *   content://com.amazon.avod.intent/search/*
 *   content://com.amazon.avod.intent/basic
 */
public class IntentProvider extends ModuleContentProviderAdapter {
    /**
     * Authority for this ContentProvider.
     */
    public static final String AUTHORITY = "com.amazon.avod.intent";

    /**
     * MIME strings returned by getType; each one uses the single-item cursor prefix.
     */
    private interface Type {
        static final String ITEM_CONTENT = "vnd.android.cursor.item/vnd.amazon.itemintent";
        static final String SEARCH_CONTENT = "vnd.android.cursor.item/vnd.amazon.searchintent";
        static final String BASIC_CONTENT = "vnd.android.cursor.item/vnd.amazon.basicintent";
    }

    /**
     * Built once when the class loads, so getType works even before onCreateAfterInject has run.
     */
    private static final UriMapper<String> TYPE_MAPPER = UriMapper.make(String.class)
            .add(AUTHORITY, "item/*", Type.ITEM_CONTENT)
            .add(AUTHORITY, "search/*", Type.SEARCH_CONTENT)
            .add(AUTHORITY, "basic", Type.BASIC_CONTENT)
            .build();

    private final ItemIntentModule mItemIntentModule;
    private final SearchIntentModule mSearchIntentModule;
    private final BasicIntentModule mBasicIntentModule;

    /**
     * Create a new instance of IntentProvider.
     */
    public IntentProvider() {
        // Each provider instance gets its own fresh module objects.
        this(new ItemIntentModule(), new SearchIntentModule(), new BasicIntentModule());
    }

    /*
     * Only available for testing.
     */
    @VisibleForTesting
    IntentProvider(final ItemIntentModule itemIntentModule,
            final SearchIntentModule searchIntentModule,
            final BasicIntentModule basicIntentModule) {
        mItemIntentModule = itemIntentModule;
        mSearchIntentModule = searchIntentModule;
        mBasicIntentModule = basicIntentModule;
    }

    @Override
    public boolean onCreateAfterInject() {
        // Modules receive the application context, which lives as long as the process.
        final Context context = getContext().getApplicationContext();
        mItemIntentModule.initialize(context);
        mSearchIntentModule.initialize(context);
        mBasicIntentModule.initialize(context);

        // Modules are initialised before they are placed in the mapper, so each is ready by the
        // time a request can be routed to it.
        final UriMapper<Module> moduleMapper = UriMapper.make(Module.class)
                .add(AUTHORITY, "item/*", mItemIntentModule)
                .add(AUTHORITY, "search/*", mSearchIntentModule)
                .add(AUTHORITY, "basic", mBasicIntentModule)
                .build();

        final Module mappingModule = new MappingModule(moduleMapper);
        // The module is installed before the superclass call, and the superclass's result is
        // returned unchanged.
        this.setModule(mappingModule);

        return super.onCreateAfterInject();
    }

    @Override
    public String getType(final Uri uri) {
        return TYPE_MAPPER.get(uri);
    }

}
