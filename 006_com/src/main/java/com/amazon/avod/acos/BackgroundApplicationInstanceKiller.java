/*
 * Exits the process when it runs under an Android user other than the foreground user. It reads
 * the foreground user from ActivityManager and its own user from UserHandle, and calls
 * System.exit(0) when they differ. Failures are sorted by cause: security errors only log a
 * permissions hint, runtime errors are rethrown, and other failures are logged while the process
 * keeps running.
 */
package com.amazon.avod.acos;

import com.amazon.avod.util.DLog;

import java.lang.reflect.Method;

public final class BackgroundApplicationInstanceKiller {
    private BackgroundApplicationInstanceKiller() { }
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "We really need the app dead here.",
            value = "DM_EXIT")
    public static void killApplicationIfBackgroundUser() {
        try {
            // ActivityManager#getCurrentUser and UserHandle#myUserId are hidden APIs, so they are looked up by reflection.
            final Class<?> activityManagerClazz = Class.forName("android.app.ActivityManager");
            final Class<?>[] argTypes = new Class<?>[] { };
            final Method getCurrentUserMethod = activityManagerClazz.getDeclaredMethod("getCurrentUser", argTypes);
            // Passing null as the receiver works only because both looked-up methods are static.
            final int currentUserId = (Integer) getCurrentUserMethod.invoke(null);

            final Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            final Method getUserId = userHandleClazz.getDeclaredMethod("myUserId");
            final int myUserId = (Integer) getUserId.invoke(null);

            if (myUserId != currentUserId) {
                DLog.logf("This application instance is running as user ID %d, and %d is the current user ID. This instance is being killed.",
                        myUserId, currentUserId);
                System.exit(0);
            }
        } catch (SecurityException se) {
            handleSecurityException(se);
        } catch (RuntimeException re) {
            // Rethrown here so that the broader Exception handler below cannot swallow it.
            throw re;
        } catch (Exception e) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the real failure is in the cause.
            final Throwable cause = e.getCause();

            if (cause instanceof SecurityException) {
                handleSecurityException((SecurityException)cause);
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                DLog.exception(e, "Could not call getCurrentUser or myUserId, will not exit.");
            }
        }
    }

    /**
     * Only logs, so the instance keeps running when the user IDs cannot be read.
     */
    private static void handleSecurityException(final SecurityException se) {
        DLog.dev("Could not call ActivityManager#getCurrentUser or UserHandle#myUserId. If this is a platform that utilizes multiple users, " +
                "system permissions INTERACT_ACROSS_USERS and MANAGE_USERS must be added to the manifest.");
    }

}
