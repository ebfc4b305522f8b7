/*
 * Declares fixed integer ids as public constants in two nested groups, with no methods or state.
 * One group is named for Google Play Services enable, install and update prompts, a notification
 * channel and ticker, and sign-in button text. The other is named for sign-in button icon and text
 * variants in dark, light, focused, normal and disabled forms, plus two googleg color entries.
 * Because each value is a compile-time constant, Java copies it into any class that reads it, so a
 * changed value reaches those classes only when they are recompiled.
 */
package com.google.android.gms.a;

public final class a_2 {

    /**
     * Values rise with declaration order but are not a dense run: one step is skipped between the
     * notification ticker and the unsupported text, so no code should derive one id from another
     * by arithmetic.
     */
    public static final class b_2 {
        public static final int common_google_play_services_enable_button = 0x7f0d0027;
        public static final int common_google_play_services_enable_text = 0x7f0d0028;
        public static final int common_google_play_services_enable_title = 0x7f0d0029;
        public static final int common_google_play_services_install_button = 0x7f0d002a;
        public static final int common_google_play_services_install_text = 0x7f0d002b;
        public static final int common_google_play_services_install_title = 0x7f0d002c;
        public static final int common_google_play_services_notification_channel_name = 0x7f0d002d;
        public static final int common_google_play_services_notification_ticker = 0x7f0d002e;
        public static final int common_google_play_services_unsupported_text = 0x7f0d0030;
        public static final int common_google_play_services_update_button = 0x7f0d0031;
        public static final int common_google_play_services_update_text = 0x7f0d0032;
        public static final int common_google_play_services_update_title = 0x7f0d0033;
        public static final int common_google_play_services_updating_text = 0x7f0d0034;
        public static final int common_google_play_services_wear_update_text = 0x7f0d0035;
        public static final int common_open_on_phone = 0x7f0d0036;
        public static final int common_signin_button_text = 0x7f0d0037;
        public static final int common_signin_button_text_long = 0x7f0d0038;
    }

    /**
     * Ids here also rise in declaration order, with a jump after the light normal background entry
     * to the two googleg entries, so none can be found by an offset from its neighbour.
     */
    public static final class a_3 {

        public static final int common_full_open_on_phone = 0x7f07005d;
        public static final int common_google_signin_btn_icon_dark = 0x7f07005e;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f07005f;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f070060;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070061;
        public static final int common_google_signin_btn_icon_disabled = 0x7f070062;
        public static final int common_google_signin_btn_icon_light = 0x7f070063;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f070064;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f070065;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070066;
        public static final int common_google_signin_btn_text_dark = 0x7f070067;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f070068;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f070069;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f07006a;
        public static final int common_google_signin_btn_text_disabled = 0x7f07006b;
        public static final int common_google_signin_btn_text_light = 0x7f07006c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f07006d;
        public static final int common_google_signin_btn_text_light_normal = 0x7f07006e;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f07006f;
        public static final int googleg_disabled_color_18 = 0x7f07007a;
        public static final int googleg_standard_color_18 = 0x7f07007b;
    }
}
