package com.amazon.android.os;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * Stub for a platform class used to set ownership and permissions for shared assets;
 * the system version is used at runtime.
 */
public class SharedAssetStorage {
	
	/**
	 * Shares a file or directory with the given permissions.
	 *
	 * @param name path of the file or directory to share
	 * @param canRead - whether to allow reading
	 * @param canWrite - whether to allow writing
	 * @param canExecute - whether to allow executing
	 *
	 * @return Whether the permissions were successfully set.
	 * 
	 * @hide
	 */
	@SuppressWarnings(value="DMI_UNSUPPORTED_METHOD",justification="This is a stub for a platform library method, code will not be executed at runtime.")
	public static boolean shareFileOrDirectory(String name,
	                                           boolean canRead, 
	                                           boolean canWrite,
	                                           boolean canExecute) {
		// No permissions are set here. The call always throws, so success can only be reported
		// when the system class is present.
		return aivImplementationUnsupported();
	}

	/**
	 * Sets the group id for a directory.
	 *
	 * @param dirPath the directory to set
	 * @param inherit - whether the group id is inherited
	 * @return Whether the permissions were successfully set.
	 *
	 * @hide
	 */
	@SuppressWarnings(value="DMI_UNSUPPORTED_METHOD",justification="This is a stub for a platform library method, code will not be executed at runtime.")
	public static boolean setGidForDirectory(String dirPath, boolean inherit) {
		// Always throws, like shareFileOrDirectory. No group id is ever set by this stub.
		return aivImplementationUnsupported();
	}

	/**
	 * Declared to return boolean only so the public stubs can return its result. It never returns
	 * normally and always throws UnsupportedOperationException.
	 */
	private static boolean aivImplementationUnsupported() {
		throw new UnsupportedOperationException("Expected to use system version of class");
	}
}
