/*
 * Holds int constants that identify drawable images for sign-in buttons, +1 icons and attribution
 * logos. As in Android's generated R classes, each value is an identifier to hand to resource
 * lookups, not a quantity to compute with.
 */
package com.google.android.gms;

/**
 * Being final, with only static final fields and no methods, the class acts purely as a namespace
 * for these identifiers.
 */
public final class R$drawable {
	/**
	 * The sign-in button identifiers run consecutively, one apart, from 2130837643 here to
	 * 2130837666 for the last pressed-light text variant, in alphabetical order of their names.
	 */
	public static final int common_signin_btn_icon_dark = 2130837643;
	public static final int common_signin_btn_icon_disabled_dark = 2130837644;
	public static final int common_signin_btn_icon_disabled_focus_dark = 2130837645;
	public static final int common_signin_btn_icon_disabled_focus_light = 2130837646;
	public static final int common_signin_btn_icon_disabled_light = 2130837647;
	public static final int common_signin_btn_icon_focus_dark = 2130837648;
	public static final int common_signin_btn_icon_focus_light = 2130837649;
	public static final int common_signin_btn_icon_light = 2130837650;
	public static final int common_signin_btn_icon_normal_dark = 2130837651;
	public static final int common_signin_btn_icon_normal_light = 2130837652;
	public static final int common_signin_btn_icon_pressed_dark = 2130837653;
	public static final int common_signin_btn_icon_pressed_light = 2130837654;
	public static final int common_signin_btn_text_dark = 2130837655;
	public static final int common_signin_btn_text_disabled_dark = 2130837656;
	public static final int common_signin_btn_text_disabled_focus_dark = 2130837657;
	public static final int common_signin_btn_text_disabled_focus_light = 2130837658;
	public static final int common_signin_btn_text_disabled_light = 2130837659;
	public static final int common_signin_btn_text_focus_dark = 2130837660;
	public static final int common_signin_btn_text_focus_light = 2130837661;
	public static final int common_signin_btn_text_light = 2130837662;
	public static final int common_signin_btn_text_normal_dark = 2130837663;
	public static final int common_signin_btn_text_normal_light = 2130837664;
	public static final int common_signin_btn_text_pressed_dark = 2130837665;
	public static final int common_signin_btn_text_pressed_light = 2130837666;
	/**
	 * The +1 icons start at 2130837735, which is 69 above the last sign-in value, so identifiers
	 * are not contiguous across groups.
	 */
	public static final int ic_plusone_medium_off_client = 2130837735;
	public static final int ic_plusone_small_off_client = 2130837736;
	public static final int ic_plusone_standard_off_client = 2130837737;
	public static final int ic_plusone_tall_off_client = 2130837738;
	/**
	 * The two logos, 2130837761 and 2130837762, differ only by a dark or light suffix, the same
	 * pairing the sign-in variants use.
	 */
	public static final int powered_by_google_dark = 2130837761;
	public static final int powered_by_google_light = 2130837762;
}
