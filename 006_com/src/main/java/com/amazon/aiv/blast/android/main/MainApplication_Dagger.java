/*
 * Declares an empty Dagger module that only names MainApplication as an injection target, marked
 * incomplete and library.
 */
package com.amazon.aiv.blast.android.main;

import dagger.Module;

@Module(
        injects = {
                MainApplication.class
        },
        includes = {},
        complete = false,
        library = true
)
public class MainApplication_Dagger {
}
