/*
 * Launcher activity that downloads a secondary APK, checks that it is signed by this app's own
 * certificate, adds it to the class path and then starts an activity inside it. onCreate marks the
 * activity STARTING and shows a spinner. The first resume after injection copies intent extras
 * into the config and starts a background task, which reuses or refetches the APK by comparing the
 * stored download URL with the current one, then verifies and loads it. Back on the UI thread, a
 * playback-capability probe must report success before the INIT intent is fired with every config
 * value as an extra. Failures travel through the static showLaunchError flag and end on an error
 * page whose retry runs the pipeline again; the activity finishes when the launched activity
 * returns a result.
 */
package com.amazon.aiv.blast.android.main;

import amazon.android.di.AsyncDependencyInjectingActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.aiv.us.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class  MainActivity extends AsyncDependencyInjectingActivity implements OnTaskCompleted
{
    /**
     * Request code for the launched activity; onActivityResultAfterInject finishes this activity
     * only for results carrying this code.
     */
    private static final int BLAST_APP_REQUEST_CODE = 1004;
    /**
     * Screen height in pixels that the error-page text sizes were designed for; renderErrorPage
     * divides the real height by it to scale them.
     */
    public static final float BLAST_SCREEN_HEIGHT = 1080.0F;
    /**
     * Set by the background task when preparing the APK fails and read in onPostExecute on the UI
     * thread; it is static, so it outlives this instance until renderErrorPage clears it.
     */
    private static boolean showLaunchError = false;
    /**
     * Number of onTaskSuccess callbacks needed before the INIT intent fires; the flow here starts
     * one such task, the capability probe.
     */
    private static Integer tasksBeforeFireIntentCount = 1;
    /**
     * Successful tasks so far; retryLastRequest resets it to zero when it shows the error page.
     */
    private static Integer tasksCompleted = 0;
    /**
     * File in the private dex directory holding the URL of the last download, compared with the
     * current URL to decide whether the cached APK is still current.
     */
    private final String APK_PATH_FILE_NAME = "aiv_apk_path_name.txt";
    private static final String loggerName = MainActivity.class.getSimpleName();
    private Config config = null;
    /**
     * Intent extras with non-empty string values, merged into the config by
     * loadConfigAndPopulateDex.
     */
    private JSONObject intentParams = new JSONObject();
    /**
     * STARTING until the first injected resume begins initialization, so later resumes do not
     * start the pipeline again.
     */
    private AppState state;

    /**
     * Builds an SSLContext from the platform default trust managers (a null KeyStore selects the
     * system store) and installs its socket factory as the default for every HttpsURLConnection;
     * any exception is swallowed and leaves the previous default in place.
     */
    public void trustAllCerts()
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustAllCerts;
            trustAllCerts = tmf.getTrustManagers();
            
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {}
    }
    
    private enum AppState {
        STARTING, STARTED;
    }

    /**
     * Copies each extra whose getString value is non-null and non-empty into intentParams; extras
     * that are not strings give null and are skipped. A JSONException stops the loop and keeps
     * what was already copied.
     */
    private void getIntentExtras(Bundle extraInfo)
    {
        try
        {
            if(extraInfo != null)
            {
                Set<String> extraInfoKeys = extraInfo.keySet();
                for (String key : extraInfoKeys)
                {
                    String value = extraInfo.getString(key);
                    if(value != null && !value.isEmpty())
                    {
                        intentParams.put(key, value);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Log.e("MainActivity", "Error in populating params from intent");
        }
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("AppLoad", "onCreate called on MainActivity");
        long t1 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Only the state and the spinner are set up here; the real work waits for
        // onResumeAfterInject, after injection has finished.
        setState(AppState.STARTING);
        setContentView(R.layout.blast_loading_spinner);
        long t2 = System.currentTimeMillis();
        Log.d("AppLoad", "MainActivity Creation Time " + (t2-t1));
    }
    
    @Override
    protected void onResumeAfterInject()
    {
        Log.d("AppLoad", "onResume called on MainActivity");
        long t1 = System.currentTimeMillis();
        super.onResumeAfterInject();
        // Only the first resume after onCreate starts loading, because initializeBlastApp moves
        // the state to STARTED.
        if (AppState.STARTING.equals(state))
        {
            initializeBlastApp();
        }
        long t2 = System.currentTimeMillis();
        Log.d("AppLoad", "MainActivity Resume Time " + (t2-t1));
    }
    
    private void initializeBlastApp() 
    {
        Bundle extraInfo = getIntent().getExtras();        
        try
        {
            getIntentExtras(extraInfo);
            // STARTED is set before loading, so a resume during the download, or after a failure
            // here, does not start a second pipeline; further attempts come only from the retry
            // button.
            setState(AppState.STARTED);
            loadConfigAndPopulateDex();
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Error in onResume: " + e.toString());
            renderErrorPage("");
        }       
    }
    
    /**
     * Config must be built and given the intent params before the task runs, because
     * getRemoteDexUrl reads the config field that getConfig fills. Returns once the task is
     * queued; the download outcome arrives later through showLaunchError.
     */
    private void loadConfigAndPopulateDex() throws IOException
    {
        Config cfg = getConfig();
        cfg.build(this);
        cfg.setConfig(intentParams);
        new DownloadRemoteDexTask().execute();            
    }
    
    private void setState(AppState state)
    {
        this.state = state;
    }
    
    @Override
    protected void onActivityResultAfterInject(int requestCode, int resultCode, Intent data)
    {
        // Any result from the launched activity ends this launcher, whatever the result code or
        // data.
        if (requestCode == BLAST_APP_REQUEST_CODE)
        {
            this.finish();
        }
    }
    
    @Override
    protected void attachBaseContext(Context base)
    {
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Log.i(loggerName, "Attaching base context");
        super.attachBaseContext(base);
    }

    /**
     * Accepts the JAR only if it has a manifest and every non-directory entry outside META-INF
     * carries a chain whose first certificate equals targetCert; any other case throws
     * SecurityException. Entries under META-INF may be unsigned, because under the JAR signing
     * format they hold the signature files themselves.
     */
    public  void verify(X509Certificate targetCert, JarFile jarFile) throws IOException,
            SecurityException
    {
        if (targetCert == null) {
            throw new SecurityException("Provider certificate is invalid");
        }

        Vector<JarEntry> entriesVec = new Vector<JarEntry>();
        Manifest man = jarFile.getManifest();

        if (man == null) {
            throw new SecurityException("The provider is not signed");
        }

        byte[] buffer = new byte[8192];
        Enumeration<JarEntry> entries = jarFile.entries();

        // Each entry must be read fully before its certificates are available
        while (entries.hasMoreElements()) {
            JarEntry je = entries.nextElement();
            if (je.isDirectory()) {
                continue;
            }
            entriesVec.addElement(je);
            InputStream is = jarFile.getInputStream(je);
            while (is.read(buffer, 0, buffer.length) != -1) {
            }
            is.close();
        }

        // Second pass over the entries collected above, now that each has been read fully and its
        // certificates are set.
        Enumeration<JarEntry> e = entriesVec.elements();

        while (e.hasMoreElements()) {
            JarEntry je = e.nextElement();
            Certificate[] certs = je.getCertificates();
            if (certs == null || certs.length == 0) {
                if (!je.getName().startsWith("META-INF")) {
                    throw new SecurityException(
                            "The provider has unsigned class files.");
                }
            } else {
                // One entry's certificate array may hold several signers' chains back to back;
                // they are walked chain by chain, and the entry passes if any chain starts with
                // targetCert.
                int startIndex = 0;
                X509Certificate[] certChain;
                boolean signedAsExpected = false;

                while ((certChain = getAChain(certs, startIndex)) != null) {
                    if (certChain[0].equals(targetCert)) {
                        signedAsExpected = true;
                        break;
                    }
                    // Jump past this chain to the first certificate of the next signer's chain.
                    startIndex += certChain.length;
                }
              
                
                if (!signedAsExpected) {
                    throw new SecurityException(
                            "The provider is not signed by a trusted signer");
                }
            }
        }
    }

    /**
     * Returns the chain starting at startIndex, extending it while each next certificate's subject
     * equals the current one's issuer, or null once startIndex is past the end. Example: for [A,
     * B, C], where B's subject is A's issuer but C's subject is not B's issuer, index 0 gives [A,
     * B], index 2 gives [C] and index 3 gives null.
     */
    private static X509Certificate[] getAChain(Certificate[] certs, int startIndex) {
        if (startIndex > certs.length - 1) {
            return null;
        }
        int i;

        // The bound length - 1 keeps certs[i + 1] in range; i ends on the last certificate of the
        // chain.
        for (i = startIndex; i < certs.length - 1; i++) {
            if (!((X509Certificate) certs[i + 1]).getSubjectDN().equals(
                    ((X509Certificate) certs[i]).getIssuerDN())) {
                break;
            }
        }
        int certChainSize = (i - startIndex) + 1;
        X509Certificate[] ret = new X509Certificate[certChainSize];
        for (int j = 0; j < certChainSize; j++) {
            ret[j] = (X509Certificate) certs[startIndex + j];
        }
        return ret;
    }
    
    /**
     * Parses the first signature of this app's own package as an X.509 certificate; any further
     * signatures are ignored. Throws if the package info cannot be read or the bytes do not parse.
     */
    private X509Certificate getPackageCert() throws PackageManager.NameNotFoundException, CertificateException
    {
      PackageManager pm = this.getPackageManager();
      String packageName = this.getPackageName();
      int flags = PackageManager.GET_SIGNATURES;
      PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
      Signature[] signatures = packageInfo.signatures;
      byte[] cert = signatures[0].toByteArray();
      InputStream input = new ByteArrayInputStream(cert);
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      X509Certificate c = (X509Certificate) cf.generateCertificate(input);
      return c;
    }
    
    /**
     * Runs download, verification and class loading off the UI thread; doInBackground always
     * returns 0, so onPostExecute learns the outcome only from showLaunchError.
     */
    private class DownloadRemoteDexTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) 
        {
            long t1 = System.currentTimeMillis();
            startPrepareDex();
            long t2 = System.currentTimeMillis();
            Log.d("AppLoad", "RemoteDex Preparation Time " + (t2-t1));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer taskType) 
        {
            long t1 = System.currentTimeMillis();
            // On success the capability probe must run before the intent can fire; on failure the
            // error page also deletes the cached APK.
            if (!showLaunchError)
            {
                performTasksBeforeFiringIntent();
            }
            else
            {
                renderErrorPage("");
            }
            long t2 = System.currentTimeMillis();
            Log.d("AppLoad", "Time before firing the intent " + (t2-t1));
        }
    }
    
    /**
     * The order matters: the APK is fetched or reused, then verified against this app's signing
     * certificate, and only then added to the class path. Any Throwable, including a failed
     * signature check, sets showLaunchError instead of propagating.
     */
    private void startPrepareDex() 
    {
        try
        {
            Log.d("AppLoad", "start loading file from mainActivity");
            // Same path that MainApplication.loadFileInDexPath and deleteCachedFile use, so all
            // three act on one file.
            File dexInternalStoragePath = new File(this.getDir("dex", Context.MODE_PRIVATE), "ATVBlastAndroidGTVClient.apk");
            long t1 = System.currentTimeMillis();
            prepareDex(dexInternalStoragePath);
            long t2 = System.currentTimeMillis();
            Log.d("AppLoad", "Network Call and Dex Download Time " + (t2-t1));
            JarFile jf = new JarFile(dexInternalStoragePath);
            verify(getPackageCert(), jf);
            jf.close();
            Log.i(loggerName, "Found secondary dex. Attempting to inject");
            long t3 = System.currentTimeMillis();
            ((MainApplication) getApplicationContext()).loadFileInDexPath();
            long t4 = System.currentTimeMillis();
            Log.d("AppLoad", "Class loading time of the downloaded dex " + (t4-t3));
            Log.d("AppLoad", "finish loading file from mainActivity");
        }
        catch(Throwable e)
        {
            Log.e(loggerName, "Did not find secondary dex. Going ahead with normal startup");
            Log.e(loggerName, e.toString());
            showLaunchError = true;
        }
    }
    
    /**
     * Reuses the cached APK only when it exists and the stored URL equals the current one; a
     * missing APK, a different URL or any error while comparing forces a fresh download.
     */
    private void prepareDex(File dexInternalStoragePath) throws Throwable
    {
        boolean refetch; 
        try 
        {
            if (dexInternalStoragePath.exists())
            {
                refetch = shouldRefetchRemoteDex();
            }
            else
            {
                Log.i("RemoteLoading", "First Launch or User has cleared app data.");
                refetch = true;
            }
        }
        catch (Exception e) 
        {
            Log.w("RemoteLoading", "Exception from shouldRefetchRemoteDex", e);
            refetch = true;

        }
        if (refetch) 
        {               
            // The old copy is removed first, so the file exists afterwards only if the delete
            // failed; a null stream then normally throws, and startPrepareDex turns that into
            // showLaunchError.
            dexInternalStoragePath.delete();
            InputStream data = getRemoteDexData();
            if (data == null && !dexInternalStoragePath.exists())
            {
                throw new Exception("SHOW_LAUNCH_ERROR");
            }
            readRemoteDexData(dexInternalStoragePath, data);          
        }        
    }
 
    /**
     * Copies the stream into the file in 8 KB chunks until read returns 0 or -1; a null stream
     * writes nothing. The writer is closed before the reader, and an IOException is logged and
     * rethrown once both are closed.
     */
    private void readRemoteDexData(File dexInternalStoragePath, InputStream data) throws Exception
    {
        BufferedInputStream bis = null;
        OutputStream dexWriter = null;
        try
        {
            if (data != null) 
            {
                bis = new BufferedInputStream(data);
                dexWriter = new BufferedOutputStream(new FileOutputStream(dexInternalStoragePath));
                byte[] buf = new byte[8192];
                int len;
                while ((len = bis.read(buf, 0, 8192)) > 0) 
                {
                    dexWriter.write(buf, 0, len);
                }
             }
        }
        catch (IOException ioe) 
        {
            Log.e("RemoteLoading", "Remote Loading Failed, try to show error page for retry", ioe); 
            throw ioe;
        }
        finally 
        {
            if (dexWriter != null)
            {
                dexWriter.close();
            }
            
            if (bis != null)
            {
                bis.close();
            }
        }
    }
    
    /**
     * Compares the first line of the stored path file with the URL built from the current config;
     * equal means the cached APK is reused. A missing file throws, and an empty file gives a null
     * line that fails on equals; prepareDex treats both as a reason to refetch.
     */
    private boolean shouldRefetchRemoteDex() throws Exception
    {
        boolean shouldRefetch = true;
        File file = new File(this.getDir("dex", Context.MODE_PRIVATE), APK_PATH_FILE_NAME);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String existingDexFilePath = reader.readLine();
        reader.close();
        String remoteDexFilePath = getRemoteDexUrl().toString();
        if(existingDexFilePath.equals(remoteDexFilePath))
        {
            shouldRefetch = false;
        }
        return shouldRefetch;
    }
    
    /**
     * Overwrites the path file with urlStr; errors while writing are only logged, but an error
     * while closing the writer propagates.
     */
    private void storeSecondaryDexDownloadPath(String urlStr) throws IOException
    {
        BufferedWriter pathWriter = null;
        try
        {
            Log.d("AppLoad", "Store apk path in file");
            File pathName = new File(this.getDir("dex", Context.MODE_PRIVATE), APK_PATH_FILE_NAME);
            pathWriter = new BufferedWriter(new FileWriter(pathName));
            pathWriter.write(urlStr);
            Log.d("AppLoad", "apk path stored");
        }
        catch (Exception ioe)
        {
            Log.e("AppLoad", "Exception in storing apk path: "+ioe.getMessage());
        } finally 
        {
            if(pathWriter !=null)
                pathWriter.close();
        }
    }
    
    private InputStream getRemoteDexData()
    {
        InputStream inputStream = null;

        try
        {
            URL remoteDexCall = getRemoteDexUrl();
            // The URL is recorded before connecting, so it is stored even if the download then
            // fails; the next launch still refetches because prepareDex already deleted the APK.
            storeSecondaryDexDownloadPath(remoteDexCall.toString());
            HttpURLConnection connection = (HttpURLConnection) remoteDexCall.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            inputStream = connection.getInputStream();

            // Any status outside 200–299 counts as failure, as does any IOException from
            // connecting, storing the path or reading the status; in every such case the caller
            // gets null.
            if (connection.getResponseCode() < HttpURLConnection.HTTP_OK || connection.getResponseCode() > 299)
            {
                throw new IOException();
            }
        }
        catch (IOException e)
        {
            inputStream = null;
        }
        return inputStream;
    }
    
    /**
     * Builds the URL by plain concatenation: with server path P, version V and dex name N it is P
     * + V + "/" + N, or P + N when V is null or empty, with no separator added after P. It reads
     * the config field directly, so getConfig must have run first.
     */
    private URL getRemoteDexUrl() throws MalformedURLException
    {
        String thinClientVersion = config.getConfigValue(ConfigConstants.THIN_CLIENT_VERSION);
        URL remoteDexCall;
        if (thinClientVersion != null && !thinClientVersion.isEmpty())
        {
                remoteDexCall = new URL(config.getConfigValue(ConfigConstants.DEFAULT_APK_SERVER_PATH_VALUE)
                        + thinClientVersion + "/" + config.getConfigValue(ConfigConstants.SECONDARY_DEX_NAME));
        } else {
                remoteDexCall = new URL(config.getConfigValue(ConfigConstants.DEFAULT_APK_SERVER_PATH_VALUE)
                        + config.getConfigValue(ConfigConstants.SECONDARY_DEX_NAME));
        }
        return remoteDexCall;
    }
    
    /**
     * Class.forName checks that InitActivity is reachable through this activity's class loader,
     * meaning the injected APK took effect, before starting it for a result; if the class is not
     * found, the whole download task runs again.
     */
    private void fireAppIntent()
    {
        Intent main = new Intent("com.amazon.instant.video.INIT");
        addIntentParams(main);
        try
        {
            String BLAST_APP_INIT_ACTIVITY = "com.amazon.aiv.blast.InitActivity";
            Class.forName(BLAST_APP_INIT_ACTIVITY);
            startActivityForResult(main, BLAST_APP_REQUEST_CODE);
        }
        catch (ClassNotFoundException e)
        {
            Log.e("InitActivityCrash", "Android firing the intent without checking the availability of stack");
            new DownloadRemoteDexTask().execute();
        }     
    }

    /**
     * Copies every config entry into the intent as a string extra keyed by the constant's
     * getValue(), so the launched activity sees the config built here.
     */
    private void addIntentParams(Intent intent)
    {
        Map<ConfigConstants,String> configMap = getConfig().getConfigData();
        if (configMap != null)
        {
            Set<ConfigConstants> intentKeys = configMap.keySet();
            if(intentKeys != null)
            {
                for(ConfigConstants intentKey:intentKeys)
                {
                    String key = intentKey.getValue();
                    String value = configMap.get(intentKey);
                    intent.putExtra(key, value);
                }
            }
        }
    }
    
    /**
     * Removes the cached APK so the next attempt must download it again; failures are only logged.
     */
    private void deleteCachedFile()
    {
        try
        {
            File dexInternalStoragePath = new File(this.getDir("dex", Context.MODE_PRIVATE), "ATVBlastAndroidGTVClient.apk");
            boolean fileDelete = dexInternalStoragePath.delete();
            Log.d("AppLoad", "Cache file deleted: "+fileDelete);
        }
        catch(Exception e)
        {
            Log.d("AppLoad", "Exception occurred when trying to delete stored file: "+e.getMessage());
        }
    }
    
    /**
     * Deletes the cached APK, then shows the error layout with text scaled to the screen height:
     * on a 720-pixel-tall display the factor is 720/1080 ≈ 0.667, turning 69, 42 and 30 into 46,
     * 28 and 20. Focus goes to the retry button, and showLaunchError is cleared so the next
     * attempt does not see an old failure.
     */
    private void renderErrorPage(String error)
    {
        Log.d("AppLoad", "Delete file stored in cache");
        deleteCachedFile();
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        float scalingYFactor = screenHeight/BLAST_SCREEN_HEIGHT;
        View errorPageView = View.inflate(this, R.layout.error_page, null);
        TextView errorMessage = (TextView)errorPageView.findViewById(R.id.error_message1);
        errorMessage.getPaint().setTextSize(Math.round(69*scalingYFactor));
        errorMessage.setLineSpacing(0f, 1f);
        TextView errorMessage2 = (TextView)errorPageView.findViewById(R.id.error_message2);
        errorMessage2.getPaint().setTextSize(Math.round(42*scalingYFactor));
        TextView buttonLabel = (TextView)errorPageView.findViewById(R.id.bottom_button_label);
        buttonLabel.getPaint().setTextSize(Math.round(30*scalingYFactor));
        Button retry = (Button)errorPageView.findViewById(R.id.button_retry);
        retry.requestFocus();
        setContentView(errorPageView);     
        showLaunchError = false;
    }
    
    /**
     * Lazily fetches the Config singleton into the field that getRemoteDexUrl and addIntentParams
     * depend on.
     */
    private Config getConfig()
    {
     if (config == null)
     { 
         config = Config.getInstance();
     }
     return config;
    }

    /**
     * Reruns config loading and queues a new download task, which reports its own outcome later in
     * onPostExecute; the flag check here therefore sees only failures thrown synchronously while
     * loading the config.
     */
    public void retryLastRequest(View view)
    {
        try
        {
            loadConfigAndPopulateDex();            
        }
        catch(Exception e)
        {
            Log.e("Retry", "Exception in retrying the last request", e);
            showLaunchError = true;
        }            
        if(showLaunchError)
        {
            tasksCompleted = 0;
            renderErrorPage("");
        }
    }

    public void openHomePage(View view)
    {
        finish();
    }

    private void performTasksBeforeFiringIntent()
    {
        determinePlayerCapabilities();
    }
    
    private void determinePlayerCapabilities()
    {
        // The probe reports back to this activity through onTaskSuccess, which is what eventually
        // fires the intent.
        PlaybackCapability pc = new PlaybackCapability(this, this);
        pc.performAsyncTask("POPULATE_PLAYER_CAPABILITIES", this);        
    }
    
    /**
     * Counts a finished task and fires the INIT intent once the count reaches
     * tasksBeforeFireIntentCount.
     */
    @Override
    public void onTaskSuccess() 
    {
        synchronized(tasksCompleted)
        {
            tasksCompleted++;
            if(tasksBeforeFireIntentCount <= tasksCompleted)
            {
                fireAppIntent();
            }
        }
    }

    @Override
    public void onTaskError(String taskName, String msg)
    {
    }
}
