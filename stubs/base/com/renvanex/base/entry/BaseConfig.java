/*
 * Stand-in for the base SDK's BaseConfig (com.renvanex.base), which is not
 * available here: only the debug switch that the passport SDK reads.
 */
package com.renvanex.base.entry;

public class BaseConfig {

	private static boolean debug;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		BaseConfig.debug = debug;
	}

}
