package com.amazon.aiv.blast.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blast app's check of a fetched client package refuses one that is not signed at all (the app tests take the
 * signed and the foreign-signed package through MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageSignatureTest {
    @Test
    public void unsignedPackagesAreRefused() throws Exception {
        final File unsigned = File.createTempFile("unsigned", ".apk");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(unsigned), new Manifest())) {
            out.putNextEntry(new JarEntry("classes.dex"));
        }
        final File bare = File.createTempFile("bare", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bare))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
        }
        final X509Certificate certificate;
        try (InputStream in = PackageSignatureTest.class.getResourceAsStream("app-signing.pem")) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        final MainActivity activity = new MainActivity();
        try (JarFile withManifest = new JarFile(unsigned); JarFile withoutManifest = new JarFile(bare)) {
            assertEquals("The provider has unsigned class files.", assertThrows(SecurityException.class,
                    () -> activity.verify(certificate, withManifest)).getMessage());
            assertEquals("The provider is not signed", assertThrows(SecurityException.class,
                    () -> activity.verify(certificate, withoutManifest)).getMessage());
        }
    }
}
