/*
 * Application that, before dependency injection runs, passes the downloaded APK in the private
 * "dex" directory and the "outdex" output directory to ClassLoaderInjector along with its own
 * class loader. MainActivity calls the same method again after downloading and verifying a new
 * copy.
 */
package com.amazon.aiv.blast.android.main;

import android.content.Context;
import android.util.Log;

import com.amazon.avod.TVApplication;

import dalvik.system.PathClassLoader;

import java.io.File;

public class MainApplication extends TVApplication {

  @Override
  protected void onBeforeInject() {
      super.onBeforeInject();
      Log.d("AppLoad", "onBeforeInject called from MainApplication");
      loadFileInDexPath();
  }

  protected void loadFileInDexPath() {
      Log.d("AppLoad", "Loading file in dex path from MainApplication");
      File dexInternalStoragePath = new File(this.getDir("dex", Context.MODE_PRIVATE), "ATVBlastAndroidGTVClient.apk");
      File optimizedDexOutputPath = getDir("outdex", Context.MODE_PRIVATE);
      ClassLoaderInjector.add(dexInternalStoragePath, optimizedDexOutputPath,(PathClassLoader)getClassLoader());
      Log.d("AppLoad", "Loaded file in dex path from MainApplication");
  }
}
