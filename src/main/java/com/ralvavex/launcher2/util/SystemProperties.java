package com.ralvavex.launcher2.util;

import java.lang.reflect.Method;

/**
 * Reads Android's system properties through the hidden android.os.SystemProperties. The default
 * is returned where the property is unset or can't be read.
 */
public class SystemProperties {

	private static Object call(String name, Class<?> type, String key, Object def) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method m = c.getMethod(name, String.class, type);
			return m.invoke(null, key, def);
		} catch (Exception e) {
			e.printStackTrace();
			return def;
		}
	}

	public static String get(String key, String def) {
		return (String) call("get", String.class, key, def);
	}

	public static int getInt(String key, int def) {
		return (Integer) call("getInt", int.class, key, def);
	}

}
