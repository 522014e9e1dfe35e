package com.ralvavex.launcher2.util;

/**
 * Sizing inputs of the grid adapters.
 */
public class GridViewParams {
	/** ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT. */
	public int screenOrientation;
	public int statusBarHeight;
}
