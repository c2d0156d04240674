/*
 * Empty Dagger module that lets MainActivity receive member injection.
 */
package com.amazon.aiv.blast.android.main;

import dagger.Module;

@Module(includes = {}, injects = { MainActivity.class }, complete = false, library = true)
public class MainActivity_Dagger
{
}
