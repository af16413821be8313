/*
 * Named integer codes for twenty colours: grays from white to black, then light, normal and dark
 * red, green and blue, then single hues such as yellow and brown.
 */
package com.velbetia.core;

public class PerfColors {
	/**
	 * Codes run without gaps from 0 to 19, so a new colour would take 20.
	 */
	public static final int COLOR_White=0;
	public static final int COLOR_LightGray=1;
	public static final int COLOR_Gray=2;
	public static final int COLOR_DarkGray=3;
	public static final int COLOR_Black=4;
	public static final int COLOR_LightRed=5;
	public static final int COLOR_Red=6;
	public static final int COLOR_DarkRed=7;
	public static final int COLOR_LightGreen=8;
	public static final int COLOR_Green=9;
	public static final int COLOR_DarkGreen=10;
	public static final int COLOR_LightBlue=11;
	public static final int COLOR_Blue=12;
	public static final int COLOR_DarkBlue=13;
	public static final int COLOR_Yellow=14;
	public static final int COLOR_Orange=15;
	public static final int COLOR_Purple=16;
	public static final int COLOR_Violet=17;
	public static final int COLOR_Magenta=18;
	public static final int COLOR_Brown=19;
}
