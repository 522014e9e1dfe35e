package com.ralvavex.launcher2.util;

/**
 * Sizing inputs of the grid adapters.
 */
public class GridViewParams {
	/** 0 for landscape, 1 for portrait. */
	public int screenOrientation;
	public int statusBarHeight;
}
