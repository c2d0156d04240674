package com.amazon.android.os;

import java.io.File;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * Stub for a platform class; the system version is used at runtime.
 */
public class AmazonEnvironment {
	/**
	 * Get the storage directory for a secured location.
	 * 
	 * @return File the secured storage directory.
	 * 
	 * @hide
	 */
	@Deprecated
	@SuppressWarnings(value="DMI_UNSUPPORTED_METHOD",justification="This is a stub for a platform library method, code will not be executed at runtime.")
	public static File getSecuredStorageDirectory() {
		return aivImplementationUnsupported();
	}

	/**
	 * Always throws UnsupportedOperationException, so reaching it means this stub was loaded
	 * instead of the system class. Callers never get a File back from here.
	 */
	private static File aivImplementationUnsupported() {
		throw new UnsupportedOperationException("Expected to use system version of class");
	}
}
