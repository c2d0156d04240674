/*
 * Permission name strings kept as constants in a nested permission class, so code can name each
 * permission by field instead of repeating its literal.
 */
package com.amazon.avod;

public final class Manifest
{

	public static final class permission
	{
		public static final String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";
		public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
		public static final String SDK_ACCESS = "com.amazon.avod.SDK_ACCESS";
		public static final String changed = "com.amazon.dcp.sso.permission.AmazonAccountPropertyService.property.changed";
	}
}
