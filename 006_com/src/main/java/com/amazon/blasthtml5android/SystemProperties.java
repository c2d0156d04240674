/*
 * Looks up a named system property by reflection and falls back to a default when the lookup
 * cannot be made.
 */
package com.amazon.blasthtml5android;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProperties {
    // Reads a system property through reflection on the hidden android.os.SystemProperties class
    public static String get(Context context, String key, String def) throws IllegalArgumentException{
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Classes
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[2];
            paramTypes[0]= String.class;
            paramTypes[1]= String.class;

            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new String(def);
            // get is static, so the receiver argument is ignored; the result is the property
            // value, or def when the property is unset.
            ret = (String) get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            e.printStackTrace();
            ret = def;
        }
        return ret;
    }
}
