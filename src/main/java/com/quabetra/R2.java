/*
 * Holds the integer identifiers that the application's code uses to name its Android resources,
 * with one nested class for each resource type: drawables, view ids, colors, strings, menus,
 * layouts, booleans, dimensions, arrays, XML files, styles and integers. A caller reads a constant
 * such as R2.layout.dialpad and passes it to an Android API that loads the resource or finds the
 * view. Nothing here runs at run time, and the constants are the only shared state. Every value
 * follows the Android 0xPPTTEEEE identifier layout: package byte 0x7f, a type byte that is fixed
 * for each nested class, and a 16-bit entry index.
 */
package com.quabetra;

/*
 * Identifiers of the application's Android resources.
 */
public final class R2 {
    
    /**
     * Drawable identifiers. Every value has type byte 0x02, so all of them lie between 0x7f020000
     * and 0x7f02036c. For example, abs__ab_solid_dark_holo is 0x7f020007: package 0x7f, type 0x02,
     * entry 0x0007. There are 493 constants, but their entries span 0x0000 to 0x036c, which is 877
     * indexes, so many indexes have no constant in this class. Code must name each drawable on its
     * own rather than step through a numeric range.
     */
    public static final class drawable {
        /**
         * Each field is public static final int and is set from a literal, so it is a compile-time
         * constant. javac copies the number into every class that reads it. If a value is edited
         * here and those classes are not recompiled, they keep the old number. Being constants,
         * the fields can also serve as case labels in a switch. The leading byte 0x7f keeps the
         * sign bit clear, so every value here is a positive int.
         */
        public static final int abs__ab_bottom_solid_dark_holo = 0x7f020000;
        public static final int abs__ab_bottom_solid_inverse_holo = 0x7f020001;
        public static final int abs__ab_bottom_solid_light_holo = 0x7f020002;
        public static final int abs__ab_bottom_transparent_dark_holo = 0x7f020003;
        public static final int abs__ab_bottom_transparent_light_holo = 0x7f020004;
        public static final int abs__ab_share_pack_holo_dark = 0x7f020005;
        public static final int abs__ab_share_pack_holo_light = 0x7f020006;
        /**
         * The abs__ drawables form one unbroken run from entry 0x0000 to 0x006f. That is 112
         * names, each one index above the previous, in ascending name order. Within the run, each
         * _dark name and its _light partner sit next to each other (here 0x07 and 0x08). Only the
         * numbers shown bear out that pairing, so a lookup should name the variant it wants rather
         * than add or subtract one.
         */
        public static final int abs__ab_solid_dark_holo = 0x7f020007;
        public static final int abs__ab_solid_light_holo = 0x7f020008;
        public static final int abs__ab_solid_shadow_holo = 0x7f020009;
        public static final int abs__ab_stacked_solid_dark_holo = 0x7f02000a;
        public static final int abs__ab_stacked_solid_light_holo = 0x7f02000b;
        public static final int abs__ab_stacked_transparent_dark_holo = 0x7f02000c;
        public static final int abs__ab_stacked_transparent_light_holo = 0x7f02000d;
        public static final int abs__ab_transparent_dark_holo = 0x7f02000e;
        public static final int abs__ab_transparent_light_holo = 0x7f02000f;
        public static final int abs__activated_background_holo_dark = 0x7f020010;
        public static final int abs__activated_background_holo_light = 0x7f020011;
        public static final int abs__btn_cab_done_default_holo_dark = 0x7f020012;
        public static final int abs__btn_cab_done_default_holo_light = 0x7f020013;
        public static final int abs__btn_cab_done_focused_holo_dark = 0x7f020014;
        public static final int abs__btn_cab_done_focused_holo_light = 0x7f020015;
        public static final int abs__btn_cab_done_holo_dark = 0x7f020016;
        public static final int abs__btn_cab_done_holo_light = 0x7f020017;
        public static final int abs__btn_cab_done_pressed_holo_dark = 0x7f020018;
        public static final int abs__btn_cab_done_pressed_holo_light = 0x7f020019;
        public static final int abs__cab_background_bottom_holo_dark = 0x7f02001a;
        public static final int abs__cab_background_bottom_holo_light = 0x7f02001b;
        public static final int abs__cab_background_top_holo_dark = 0x7f02001c;
        public static final int abs__cab_background_top_holo_light = 0x7f02001d;
        /**
         * The back, done and clear icons continue the same run. abs__ic_ab_back_holo_dark is 0x1e
         * and its light variant is 0x1f, which again differ by one only because they are adjacent
         * in name order.
         */
        public static final int abs__ic_ab_back_holo_dark = 0x7f02001e;
        public static final int abs__ic_ab_back_holo_light = 0x7f02001f;
        public static final int abs__ic_cab_done_holo_dark = 0x7f020020;
        public static final int abs__ic_cab_done_holo_light = 0x7f020021;
        public static final int abs__ic_clear = 0x7f020022;
        public static final int abs__ic_clear_disabled = 0x7f020023;
        public static final int abs__ic_clear_holo_light = 0x7f020024;
        public static final int abs__ic_clear_normal = 0x7f020025;
        public static final int abs__ic_clear_search_api_disabled_holo_light = 0x7f020026;
        public static final int abs__ic_clear_search_api_holo_light = 0x7f020027;
        public static final int abs__ic_commit_search_api_holo_dark = 0x7f020028;
        public static final int abs__ic_commit_search_api_holo_light = 0x7f020029;
        public static final int abs__ic_go = 0x7f02002a;
        public static final int abs__ic_go_search_api_holo_light = 0x7f02002b;
        public static final int abs__ic_menu_moreoverflow_holo_dark = 0x7f02002c;
        public static final int abs__ic_menu_moreoverflow_holo_light = 0x7f02002d;
        public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 0x7f02002e;
        public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f02002f;
        public static final int abs__ic_menu_share_holo_dark = 0x7f020030;
        public static final int abs__ic_menu_share_holo_light = 0x7f020031;
        public static final int abs__ic_search = 0x7f020032;
        public static final int abs__ic_search_api_holo_light = 0x7f020033;
        public static final int abs__ic_voice_search = 0x7f020034;
        public static final int abs__ic_voice_search_api_holo_light = 0x7f020035;
        public static final int abs__item_background_holo_dark = 0x7f020036;
        public static final int abs__item_background_holo_light = 0x7f020037;
        public static final int abs__list_activated_holo = 0x7f020038;
        public static final int abs__list_divider_holo_dark = 0x7f020039;
        public static final int abs__list_divider_holo_light = 0x7f02003a;
        public static final int abs__list_focused_holo = 0x7f02003b;
        public static final int abs__list_longpressed_holo = 0x7f02003c;
        public static final int abs__list_pressed_holo_dark = 0x7f02003d;
        public static final int abs__list_pressed_holo_light = 0x7f02003e;
        /**
         * The selector and dropdown entries, 0x3f through 0x46, are still inside the contiguous
         * abs__ run. The run ends at abs__toast_frame, 0x6f.
         */
        public static final int abs__list_selector_background_transition_holo_dark = 0x7f02003f;
        public static final int abs__list_selector_background_transition_holo_light = 0x7f020040;
        public static final int abs__list_selector_disabled_holo_dark = 0x7f020041;
        public static final int abs__list_selector_disabled_holo_light = 0x7f020042;
        public static final int abs__list_selector_holo_dark = 0x7f020043;
        public static final int abs__list_selector_holo_light = 0x7f020044;
        public static final int abs__menu_dropdown_panel_holo_dark = 0x7f020045;
        public static final int abs__menu_dropdown_panel_holo_light = 0x7f020046;
        public static final int abs__progress_bg_holo_dark = 0x7f020047;
        public static final int abs__progress_bg_holo_light = 0x7f020048;
        public static final int abs__progress_horizontal_holo_dark = 0x7f020049;
        public static final int abs__progress_horizontal_holo_light = 0x7f02004a;
        public static final int abs__progress_medium_holo = 0x7f02004b;
        public static final int abs__progress_primary_holo_dark = 0x7f02004c;
        public static final int abs__progress_primary_holo_light = 0x7f02004d;
        public static final int abs__progress_secondary_holo_dark = 0x7f02004e;
        public static final int abs__progress_secondary_holo_light = 0x7f02004f;
        public static final int abs__search_dropdown_dark = 0x7f020050;
        public static final int abs__search_dropdown_light = 0x7f020051;
        public static final int abs__spinner_48_inner_holo = 0x7f020052;
        public static final int abs__spinner_48_outer_holo = 0x7f020053;
        public static final int abs__spinner_ab_default_holo_dark = 0x7f020054;
        public static final int abs__spinner_ab_default_holo_light = 0x7f020055;
        public static final int abs__spinner_ab_disabled_holo_dark = 0x7f020056;
        public static final int abs__spinner_ab_disabled_holo_light = 0x7f020057;
        public static final int abs__spinner_ab_focused_holo_dark = 0x7f020058;
        public static final int abs__spinner_ab_focused_holo_light = 0x7f020059;
        public static final int abs__spinner_ab_holo_dark = 0x7f02005a;
        public static final int abs__spinner_ab_holo_light = 0x7f02005b;
        public static final int abs__spinner_ab_pressed_holo_dark = 0x7f02005c;
        public static final int abs__spinner_ab_pressed_holo_light = 0x7f02005d;
        public static final int abs__tab_indicator_ab_holo = 0x7f02005e;
        public static final int abs__tab_selected_focused_holo = 0x7f02005f;
        public static final int abs__tab_selected_holo = 0x7f020060;
        public static final int abs__tab_selected_pressed_holo = 0x7f020061;
        public static final int abs__tab_unselected_pressed_holo = 0x7f020062;
        public static final int abs__textfield_search_default_holo_dark = 0x7f020063;
        public static final int abs__textfield_search_default_holo_light = 0x7f020064;
        public static final int abs__textfield_search_right_default_holo_dark = 0x7f020065;
        public static final int abs__textfield_search_right_default_holo_light = 0x7f020066;
        public static final int abs__textfield_search_right_selected_holo_dark = 0x7f020067;
        public static final int abs__textfield_search_right_selected_holo_light = 0x7f020068;
        public static final int abs__textfield_search_selected_holo_dark = 0x7f020069;
        public static final int abs__textfield_search_selected_holo_light = 0x7f02006a;
        public static final int abs__textfield_searchview_holo_dark = 0x7f02006b;
        public static final int abs__textfield_searchview_holo_light = 0x7f02006c;
        public static final int abs__textfield_searchview_right_holo_dark = 0x7f02006d;
        public static final int abs__textfield_searchview_right_holo_light = 0x7f02006e;
        /**
         * abs__toast_frame is the last entry of the abs__ run, at 0x006f.
         */
        public static final int abs__toast_frame = 0x7f02006f;
        /**
         * account_selector is 0x7f020071. No constant in this class uses entry 0x0070, so the gap
         * after the abs__ run is one index wide.
         */
        public static final int account_selector = 0x7f020071;
        /**
         * The appwidget_ drawables occupy 0x7a through 0x83, which is ten consecutive entries for
         * ten names. Entries 0x72 through 0x79 have no constant here.
         */
        public static final int appwidget_bg = 0x7f02007a;
        public static final int appwidget_button = 0x7f02007b;
        public static final int appwidget_inner_focus = 0x7f02007c;
        public static final int appwidget_inner_press = 0x7f02007d;
        public static final int appwidget_layers = 0x7f02007e;
        public static final int appwidget_preview = 0x7f02007f;
        /**
         * The four appwidget_settings_ind_ drawables end in off, on, red and yellow, at 0x80,
         * 0x81, 0x82 and 0x83. The ic_indicator_ group further down uses the same four suffixes in
         * the same order at 0x194 to 0x197. Nothing in the code links the two sets, and the
         * distance between them (0x114) is not fixed by anything here.
         */
        public static final int appwidget_settings_ind_off = 0x7f020080;
        public static final int appwidget_settings_ind_on = 0x7f020081;
        public static final int appwidget_settings_ind_red = 0x7f020082;
        public static final int appwidget_settings_ind_yellow = 0x7f020083;
        /**
         * btn_call, btn_call_pressed and btn_compound_background take 0x8d, 0x8e and 0x8f. After
         * them the class jumps to 0x132, so entries 0x90 through 0x131 have no constant in this
         * class.
         */
        public static final int btn_call = 0x7f02008d;
        public static final int btn_call_pressed = 0x7f02008e;
        public static final int btn_compound_background = 0x7f02008f;
        /**
         * The dial_num_ drawables alternate plain and _wht names from 0x133 upward. For digits,
         * dial_num_N equals 0x7f020133 + 2*N; for example, dial_num_9 = 0x133 + 18 = 0x145. That
         * arithmetic only describes the current numbers, so code should still name each constant
         * instead of computing it.
         */
        public static final int dial_background_texture = 0x7f020132;
        public static final int dial_num_0 = 0x7f020133;
        public static final int dial_num_0_wht = 0x7f020134;
        public static final int dial_num_1 = 0x7f020135;
        public static final int dial_num_1_wht = 0x7f020136;
        public static final int dial_num_2 = 0x7f020137;
        public static final int dial_num_2_wht = 0x7f020138;
        public static final int dial_num_3 = 0x7f020139;
        public static final int dial_num_3_wht = 0x7f02013a;
        public static final int dial_num_4 = 0x7f02013b;
        public static final int dial_num_4_wht = 0x7f02013c;
        public static final int dial_num_5 = 0x7f02013d;
        public static final int dial_num_5_wht = 0x7f02013e;
        public static final int dial_num_6 = 0x7f02013f;
        public static final int dial_num_6_wht = 0x7f020140;
        public static final int dial_num_7 = 0x7f020141;
        public static final int dial_num_7_wht = 0x7f020142;
        public static final int dial_num_8 = 0x7f020143;
        public static final int dial_num_8_wht = 0x7f020144;
        public static final int dial_num_9 = 0x7f020145;
        public static final int dial_num_9_wht = 0x7f020146;
        /**
         * dial_num_pound (0x147) comes before dial_num_star (0x149) because the numbers follow
         * name order, not keypad order. Each has its _wht partner one entry higher.
         */
        public static final int dial_num_pound = 0x7f020147;
        public static final int dial_num_pound_wht = 0x7f020148;
        public static final int dial_num_star = 0x7f020149;
        public static final int dial_num_star_wht = 0x7f02014a;
        /**
         * dialpad_background is 0x14b. The class then jumps to 0x152 for the emo_im_ group.
         */
        public static final int dialpad_background = 0x7f02014b;
        /**
         * The seventeen emo_im_ drawables run without a gap from 0x152 to 0x162, in name order.
         * Array resources named default_smiley_names and default_smiley_texts also exist below,
         * but nothing here ties their items to these ids.
         */
        public static final int emo_im_angel = 0x7f020152;
        public static final int emo_im_cool = 0x7f020153;
        public static final int emo_im_crying = 0x7f020154;
        public static final int emo_im_embarrassed = 0x7f020155;
        public static final int emo_im_foot_in_mouth = 0x7f020156;
        public static final int emo_im_happy = 0x7f020157;
        public static final int emo_im_kissing = 0x7f020158;
        public static final int emo_im_laughing = 0x7f020159;
        public static final int emo_im_lips_are_sealed = 0x7f02015a;
        public static final int emo_im_money_mouth = 0x7f02015b;
        public static final int emo_im_sad = 0x7f02015c;
        public static final int emo_im_surprised = 0x7f02015d;
        public static final int emo_im_tongue_sticking_out = 0x7f02015e;
        public static final int emo_im_undecided = 0x7f02015f;
        public static final int emo_im_winking = 0x7f020160;
        public static final int emo_im_wtf = 0x7f020161;
        public static final int emo_im_yelling = 0x7f020162;
        /**
         * end_call_background (0x163) and endcall_background_texture (0x164) are separate entries
         * even though their names differ only by an underscore. Pick the one whose exact name
         * matches.
         */
        public static final int end_call_background = 0x7f020163;
        public static final int endcall_background_texture = 0x7f020164;
        /**
         * drawable.grabber is 0x7f02016d. id.grabber, declared further down, is 0x7f0b0062. The
         * two share a name, but their type bytes differ, so the nested class qualifier decides
         * which resource a reference means.
         */
        public static final int grabber = 0x7f02016d;
        /**
         * The four grey_*_gradient drawables are consecutive, 0x16e through 0x171, in the order
         * bottom, left, right, top. That is name order, not any spatial order.
         */
        public static final int grey_bottom_gradient = 0x7f02016e;
        public static final int grey_left_gradient = 0x7f02016f;
        public static final int grey_right_gradient = 0x7f020170;
        public static final int grey_top_gradient = 0x7f020171;
        /**
         * The ic_ab_ action-bar icons start at 0x176. Entries 0x172 to 0x175 have no constant
         * here.
         */
        public static final int ic_ab_dialer_holo_dark = 0x7f020176;
        public static final int ic_ab_dialpad = 0x7f020177;
        public static final int ic_ab_favourites_holo_dark = 0x7f020178;
        public static final int ic_ab_history_holo_dark = 0x7f020179;
        public static final int ic_ab_text_holo_dark = 0x7f02017a;
        public static final int ic_ab_trash_dark = 0x7f02017b;
        public static final int ic_action_select_invert = 0x7f02017c;
        public static final int ic_add_contact_holo_dark = 0x7f02017d;
        /**
         * The call-type icons for incoming, missed and outgoing sit at 0x17e, 0x17f and 0x180. The
         * string class below has a matching type_incoming, type_missed and type_outgoing set under
         * its own type byte.
         */
        public static final int ic_call_incoming_holo_dark = 0x7f02017e;
        public static final int ic_call_missed_holo_dark = 0x7f02017f;
        public static final int ic_call_outgoing_holo_dark = 0x7f020180;
        /**
         * There are three contact-picture drawables: a 180 dark, a 180 light and a plain dark, at
         * 0x181, 0x182 and 0x183. No light variant of the plain one has a constant.
         */
        public static final int ic_contact_picture_180_holo_dark = 0x7f020181;
        public static final int ic_contact_picture_180_holo_light = 0x7f020182;
        public static final int ic_contact_picture_holo_dark = 0x7f020183;
        public static final int ic_contacts_holo_dark = 0x7f020184;
        public static final int ic_dial_action_call = 0x7f020185;
        public static final int ic_dial_action_delete = 0x7f020186;
        public static final int ic_divider_dashed_holo_dark = 0x7f020187;
        public static final int ic_email_pending = 0x7f020188;
        public static final int ic_end_call = 0x7f020189;
        /**
         * The ic_in_call_touch_ group runs from 0x18c to 0x190. Entries 0x18a and 0x18b, between
         * ic_end_call and this group, have no constant.
         */
        public static final int ic_in_call_touch_answer = 0x7f02018c;
        public static final int ic_in_call_touch_end = 0x7f02018d;
        public static final int ic_in_call_touch_handle = 0x7f02018e;
        public static final int ic_in_call_touch_handle_normal = 0x7f02018f;
        public static final int ic_in_call_touch_hold = 0x7f020190;
        /**
         * The ic_indicator_ quartet is 0x194 to 0x197, using the same suffix order as the
         * appwidget_settings_ind_ quartet.
         */
        public static final int ic_indicator_off = 0x7f020194;
        public static final int ic_indicator_on = 0x7f020195;
        public static final int ic_indicator_red = 0x7f020196;
        public static final int ic_indicator_yellow = 0x7f020197;
        public static final int ic_jog_dial_answer = 0x7f020198;
        public static final int ic_jog_dial_decline = 0x7f020199;
        public static final int ic_jog_dial_unlock = 0x7f02019a;
        /**
         * ic_launcher_nightly and ic_launcher_phone take 0x19f and 0x1a0. The index before them,
         * 0x19e, is unused here.
         */
        public static final int ic_launcher_nightly = 0x7f02019f;
        public static final int ic_launcher_phone = 0x7f0201a0;
        public static final int ic_lock_power_off = 0x7f0201a1;
        /**
         * The ic_lockscreen_ group fills 0x1a2 through 0x1ae with no gap. Each of answer and
         * decline has an activated, an activated layer, a normal and a normal layer variant, so
         * the two halves mirror each other five entries apart.
         */
        public static final int ic_lockscreen_answer = 0x7f0201a2;
        public static final int ic_lockscreen_answer_activated = 0x7f0201a3;
        public static final int ic_lockscreen_answer_activated_layer = 0x7f0201a4;
        public static final int ic_lockscreen_answer_normal = 0x7f0201a5;
        public static final int ic_lockscreen_answer_normal_layer = 0x7f0201a6;
        public static final int ic_lockscreen_decline = 0x7f0201a7;
        public static final int ic_lockscreen_decline_activated = 0x7f0201a8;
        public static final int ic_lockscreen_decline_activated_layer = 0x7f0201a9;
        public static final int ic_lockscreen_decline_normal = 0x7f0201aa;
        public static final int ic_lockscreen_decline_normal_layer = 0x7f0201ab;
        public static final int ic_lockscreen_glowdot = 0x7f0201ac;
        public static final int ic_lockscreen_handle_pressed = 0x7f0201ad;
        public static final int ic_lockscreen_outerring = 0x7f0201ae;
        /**
         * The ic_menu_ icons are consecutive, 0x1af to 0x1b7, and run directly into ic_micro_dark
         * at 0x1b8.
         */
        public static final int ic_menu_account_list = 0x7f0201af;
        public static final int ic_menu_answer_call = 0x7f0201b0;
        public static final int ic_menu_auto_answer = 0x7f0201b1;
        public static final int ic_menu_blocked_user = 0x7f0201b2;
        public static final int ic_menu_filter = 0x7f0201b3;
        public static final int ic_menu_goto = 0x7f0201b4;
        public static final int ic_menu_msg_compose_holo_dark = 0x7f0201b5;
        public static final int ic_menu_switch_digit = 0x7f0201b6;
        public static final int ic_menu_switch_txt = 0x7f0201b7;
        public static final int ic_micro_dark = 0x7f0201b8;
        public static final int ic_mute_holo_dark = 0x7f0201bb;
        /**
         * The ic_prefs_ icons are 0x1c0 through 0x1c6. The string class has prefs_calls,
         * prefs_media, prefs_network and prefs_ui, and the xml class has prefs_calls, prefs_media,
         * prefs_network and prefs_ui. Each of those is a distinct resource with its own type byte,
         * so a reference must use the right nested class.
         */
        public static final int ic_prefs_calls = 0x7f0201c0;
        public static final int ic_prefs_fast = 0x7f0201c1;
        public static final int ic_prefs_filter = 0x7f0201c2;
        public static final int ic_prefs_media = 0x7f0201c3;
        public static final int ic_prefs_media_video = 0x7f0201c4;
        public static final int ic_prefs_network = 0x7f0201c5;
        public static final int ic_prefs_ui = 0x7f0201c6;
        public static final int ic_sms_mms_not_delivered = 0x7f0201cb;
        public static final int ic_sound_bluetooth_holo_dark = 0x7f0201cc;
        public static final int ic_sound_speakerphone_holo_dark = 0x7f0201cd;
        public static final int ic_speaker_dark = 0x7f0201d0;
        public static final int ic_stat_sipok = 0x7f0201d1;
        public static final int ic_tab_selected_contacts = 0x7f0201d2;
        /**
         * The ic_wizard_ drawables are the largest unbroken run in this class: 216 names from
         * 0x1d3 to 0x2aa, since 0x2aa - 0x1d3 + 1 = 0xd8 = 216. Each name sits one entry above the
         * previous one in name order, so adding an icon in name order would shift the numbers
         * after it.
         */
        public static final int ic_wizard_050plus = 0x7f0201d3;
        public static final int ic_wizard_a1 = 0x7f0201d4;
        public static final int ic_wizard_aaisp = 0x7f0201d5;
        public static final int ic_wizard_abaglobal = 0x7f0201d6;
        public static final int ic_wizard_abatel = 0x7f0201d7;
        public static final int ic_wizard_abcvoip = 0x7f0201d8;
        public static final int ic_wizard_adiptel = 0x7f0201d9;
        /**
         * ic_wizard_advanced, ic_wizard_basic and ic_wizard_expert sit inside the same run as the
         * others. Their entries, 0x1da, 0x1e2 and 0x209, follow purely from alphabetical position.
         */
        public static final int ic_wizard_advanced = 0x7f0201da;
        public static final int ic_wizard_advancefone = 0x7f0201db;
        public static final int ic_wizard_ajtel = 0x7f0201dc;
        public static final int ic_wizard_ale = 0x7f0201dd;
        public static final int ic_wizard_amivox = 0x7f0201de;
        public static final int ic_wizard_anv = 0x7f0201df;
        public static final int ic_wizard_babytel = 0x7f0201e0;
        public static final int ic_wizard_balses = 0x7f0201e1;
        public static final int ic_wizard_basic = 0x7f0201e2;
        public static final int ic_wizard_beeztel = 0x7f0201e3;
        public static final int ic_wizard_belcentrale = 0x7f0201e4;
        public static final int ic_wizard_bgcall = 0x7f0201e5;
        public static final int ic_wizard_bgopen = 0x7f0201e6;
        public static final int ic_wizard_bgtel = 0x7f0201e7;
        public static final int ic_wizard_blicnet = 0x7f0201e8;
        public static final int ic_wizard_blueface = 0x7f0201e9;
        public static final int ic_wizard_broadsoft = 0x7f0201ea;
        public static final int ic_wizard_broadvoice = 0x7f0201eb;
        public static final int ic_wizard_btone = 0x7f0201ec;
        public static final int ic_wizard_callcentric = 0x7f0201ed;
        public static final int ic_wizard_callmyway = 0x7f0201ee;
        public static final int ic_wizard_callromania = 0x7f0201ef;
        public static final int ic_wizard_callwithus = 0x7f0201f0;
        public static final int ic_wizard_camundanet = 0x7f0201f1;
        public static final int ic_wizard_catitel = 0x7f0201f2;
        public static final int ic_wizard_cellip = 0x7f0201f3;
        public static final int ic_wizard_chattaboxx = 0x7f0201f4;
        public static final int ic_wizard_clickphone = 0x7f0201f5;
        public static final int ic_wizard_cnx = 0x7f0201f6;
        public static final int ic_wizard_commpeak = 0x7f0201f7;
        public static final int ic_wizard_congstar = 0x7f0201f8;
        public static final int ic_wizard_cotas = 0x7f0201f9;
        public static final int ic_wizard_cryptel = 0x7f0201fa;
        public static final int ic_wizard_dell = 0x7f0201fb;
        public static final int ic_wizard_deltatelecom = 0x7f0201fc;
        public static final int ic_wizard_deltathree = 0x7f0201fd;
        public static final int ic_wizard_deps = 0x7f0201fe;
        public static final int ic_wizard_digitel = 0x7f0201ff;
        public static final int ic_wizard_directdial = 0x7f020200;
        public static final int ic_wizard_dvcng = 0x7f020201;
        public static final int ic_wizard_easybell = 0x7f020202;
        public static final int ic_wizard_easycallgr = 0x7f020203;
        public static final int ic_wizard_eha = 0x7f020204;
        public static final int ic_wizard_ekiga = 0x7f020205;
        public static final int ic_wizard_enaknet = 0x7f020206;
        public static final int ic_wizard_eurotelefon = 0x7f020207;
        public static final int ic_wizard_eutelia = 0x7f020208;
        public static final int ic_wizard_expert = 0x7f020209;
        public static final int ic_wizard_falavip = 0x7f02020a;
        public static final int ic_wizard_fastvoip = 0x7f02020b;
        public static final int ic_wizard_fayn = 0x7f02020c;
        public static final int ic_wizard_fix2mod = 0x7f02020d;
        public static final int ic_wizard_flowroute = 0x7f02020e;
        public static final int ic_wizard_fongo = 0x7f02020f;
        public static final int ic_wizard_freeconet = 0x7f020210;
        public static final int ic_wizard_freelycall = 0x7f020211;
        public static final int ic_wizard_freephonelineca = 0x7f020212;
        public static final int ic_wizard_freephonie = 0x7f020213;
        public static final int ic_wizard_freespeech = 0x7f020214;
        public static final int ic_wizard_fringtalktw = 0x7f020215;
        public static final int ic_wizard_fritzbox = 0x7f020216;
        public static final int ic_wizard_fusion = 0x7f020217;
        public static final int ic_wizard_globtelecom = 0x7f020218;
        public static final int ic_wizard_gradwell = 0x7f020219;
        /**
         * ic_wizard_gsm (0x21a) sits inside the ic_wizard_ run like its neighbours. Nothing here
         * sets it apart.
         */
        public static final int ic_wizard_gsm = 0x7f02021a;
        public static final int ic_wizard_gtel = 0x7f02021b;
        public static final int ic_wizard_haloo = 0x7f02021c;
        public static final int ic_wizard_haloo_centrala = 0x7f02021d;
        public static final int ic_wizard_hibritel = 0x7f02021e;
        public static final int ic_wizard_iinet = 0x7f02021f;
        public static final int ic_wizard_indonix = 0x7f020220;
        public static final int ic_wizard_ingetel = 0x7f020221;
        public static final int ic_wizard_innotel = 0x7f020222;
        public static final int ic_wizard_inovent = 0x7f020223;
        public static final int ic_wizard_interphone365 = 0x7f020224;
        public static final int ic_wizard_intertelecom = 0x7f020225;
        public static final int ic_wizard_ip2mobile = 0x7f020226;
        public static final int ic_wizard_ipcomms = 0x7f020227;
        public static final int ic_wizard_ippi = 0x7f020228;
        public static final int ic_wizard_ipshka = 0x7f020229;
        public static final int ic_wizard_iptel = 0x7f02022a;
        public static final int ic_wizard_italkworld = 0x7f02022b;
        public static final int ic_wizard_ittelenet = 0x7f02022c;
        public static final int ic_wizard_keyyo = 0x7f02022d;
        public static final int ic_wizard_kurira = 0x7f02022e;
        public static final int ic_wizard_llamadas_xinternet = 0x7f02022f;
        public static final int ic_wizard_localphone = 0x7f020230;
        public static final int ic_wizard_lolawireless = 0x7f020231;
        public static final int ic_wizard_mangotelecom = 0x7f020232;
        public static final int ic_wizard_megafon = 0x7f020233;
        public static final int ic_wizard_megatel = 0x7f020234;
        public static final int ic_wizard_megavoip = 0x7f020235;
        public static final int ic_wizard_messagenet = 0x7f020236;
        public static final int ic_wizard_mitelefono = 0x7f020237;
        public static final int ic_wizard_mobex = 0x7f020238;
        public static final int ic_wizard_mobile4u = 0x7f020239;
        public static final int ic_wizard_mobilewifi = 0x7f02023a;
        public static final int ic_wizard_modulus = 0x7f02023b;
        public static final int ic_wizard_mondotalk = 0x7f02023c;
        public static final int ic_wizard_mtel = 0x7f02023d;
        public static final int ic_wizard_multifon = 0x7f02023e;
        public static final int ic_wizard_mundor = 0x7f02023f;
        public static final int ic_wizard_mweb = 0x7f020240;
        public static final int ic_wizard_mydivert = 0x7f020241;
        public static final int ic_wizard_mynetphone = 0x7f020242;
        public static final int ic_wizard_necc = 0x7f020243;
        public static final int ic_wizard_neofontppl = 0x7f020244;
        public static final int ic_wizard_netelip = 0x7f020245;
        public static final int ic_wizard_netgsm = 0x7f020246;
        public static final int ic_wizard_netgsmsantral = 0x7f020247;
        public static final int ic_wizard_neuftalk = 0x7f020248;
        public static final int ic_wizard_nibtel = 0x7f020249;
        public static final int ic_wizard_nymgo = 0x7f02024a;
        public static final int ic_wizard_ocn = 0x7f02024b;
        public static final int ic_wizard_odorik = 0x7f02024c;
        public static final int ic_wizard_oneworldsip = 0x7f02024d;
        public static final int ic_wizard_onsip = 0x7f02024e;
        public static final int ic_wizard_optimum_lightpath = 0x7f02024f;
        public static final int ic_wizard_optimus = 0x7f020250;
        public static final int ic_wizard_orbtalk = 0x7f020251;
        public static final int ic_wizard_ostel = 0x7f020252;
        public static final int ic_wizard_ostn = 0x7f020253;
        public static final int ic_wizard_ovh = 0x7f020254;
        public static final int ic_wizard_pbxes = 0x7f020255;
        public static final int ic_wizard_pennytel = 0x7f020256;
        public static final int ic_wizard_peopleline = 0x7f020257;
        public static final int ic_wizard_pfingo = 0x7f020258;
        public static final int ic_wizard_phonepower = 0x7f020259;
        public static final int ic_wizard_phonzo = 0x7f02025a;
        public static final int ic_wizard_planetphone = 0x7f02025b;
        public static final int ic_wizard_polfon = 0x7f02025c;
        public static final int ic_wizard_pozitel = 0x7f02025d;
        public static final int ic_wizard_pttjapan = 0x7f02025e;
        public static final int ic_wizard_qtel = 0x7f02025f;
        public static final int ic_wizard_rapidvox = 0x7f020260;
        public static final int ic_wizard_reachphones = 0x7f020261;
        public static final int ic_wizard_sapo = 0x7f020262;
        public static final int ic_wizard_sbohempevnalinko = 0x7f020263;
        public static final int ic_wizard_scarlet = 0x7f020264;
        public static final int ic_wizard_securdata = 0x7f020265;
        public static final int ic_wizard_securecall = 0x7f020266;
        public static final int ic_wizard_sfr = 0x7f020267;
        public static final int ic_wizard_sigapy = 0x7f020268;
        public static final int ic_wizard_signumtel = 0x7f020269;
        public static final int ic_wizard_sip2sip = 0x7f02026a;
        public static final int ic_wizard_sipcel = 0x7f02026b;
        public static final int ic_wizard_sipcentric = 0x7f02026c;
        public static final int ic_wizard_sipgate = 0x7f02026d;
        public static final int ic_wizard_sipkom = 0x7f02026e;
        public static final int ic_wizard_sipme = 0x7f02026f;
        public static final int ic_wizard_sipnet = 0x7f020270;
        public static final int ic_wizard_sipsorcery = 0x7f020271;
        public static final int ic_wizard_siptel = 0x7f020272;
        public static final int ic_wizard_sipwise = 0x7f020273;
        public static final int ic_wizard_skytel = 0x7f020274;
        public static final int ic_wizard_smarto = 0x7f020275;
        public static final int ic_wizard_soho66 = 0x7f020276;
        public static final int ic_wizard_sonetel = 0x7f020277;
        public static final int ic_wizard_speakezi = 0x7f020278;
        public static final int ic_wizard_spirit = 0x7f020279;
        public static final int ic_wizard_spout = 0x7f02027a;
        public static final int ic_wizard_supercel = 0x7f02027b;
        public static final int ic_wizard_svanto = 0x7f02027c;
        /**
         * ic_wizard_t_online sorts where its name puts it, with an underscore before the o. Its
         * entry is 0x27d, between ic_wizard_svanto (0x27c) and ic_wizard_tanstagi (0x27e).
         */
        public static final int ic_wizard_t_online = 0x7f02027d;
        public static final int ic_wizard_tanstagi = 0x7f02027e;
        public static final int ic_wizard_tecobu = 0x7f02027f;
        public static final int ic_wizard_telaccess = 0x7f020280;
        public static final int ic_wizard_telekom_srbija = 0x7f020281;
        public static final int ic_wizard_telemega = 0x7f020282;
        public static final int ic_wizard_telenative = 0x7f020283;
        public static final int ic_wizard_telphin = 0x7f020284;
        public static final int ic_wizard_telsome = 0x7f020285;
        public static final int ic_wizard_tenet = 0x7f020286;
        public static final int ic_wizard_tlenofon = 0x7f020287;
        public static final int ic_wizard_tpoint = 0x7f020288;
        public static final int ic_wizard_traveltele = 0x7f020289;
        public static final int ic_wizard_ukrcall = 0x7f02028a;
        public static final int ic_wizard_ukrtelecom = 0x7f02028b;
        public static final int ic_wizard_vanbergsystems = 0x7f02028c;
        public static final int ic_wizard_vega = 0x7f02028d;
        public static final int ic_wizard_viptel = 0x7f02028e;
        public static final int ic_wizard_vitelity = 0x7f02028f;
        public static final int ic_wizard_viva = 0x7f020290;
        public static final int ic_wizard_voipbel = 0x7f020291;
        public static final int ic_wizard_voipdoup = 0x7f020292;
        public static final int ic_wizard_voipllama = 0x7f020293;
        public static final int ic_wizard_voipms = 0x7f020294;
        public static final int ic_wizard_voipmuch = 0x7f020295;
        public static final int ic_wizard_voipnor = 0x7f020296;
        public static final int ic_wizard_voipplanet = 0x7f020297;
        public static final int ic_wizard_voipportal = 0x7f020298;
        public static final int ic_wizard_voiptelie = 0x7f020299;
        public static final int ic_wizard_voiptiger = 0x7f02029a;
        public static final int ic_wizard_vono = 0x7f02029b;
        public static final int ic_wizard_voocall = 0x7f02029c;
        public static final int ic_wizard_vostron = 0x7f02029d;
        public static final int ic_wizard_vphone = 0x7f02029e;
        public static final int ic_wizard_wimanx = 0x7f02029f;
        public static final int ic_wizard_wimobile = 0x7f0202a0;
        public static final int ic_wizard_worlddialpoint = 0x7f0202a1;
        public static final int ic_wizard_xnet = 0x7f0202a2;
        public static final int ic_wizard_yescall = 0x7f0202a3;
        public static final int ic_wizard_yesmy = 0x7f0202a4;
        public static final int ic_wizard_youmagic = 0x7f0202a5;
        public static final int ic_wizard_zadarma = 0x7f0202a6;
        public static final int ic_wizard_zeng = 0x7f0202a7;
        public static final int ic_wizard_zentc = 0x7f0202a8;
        public static final int ic_wizard_zonpt = 0x7f0202a9;
        /**
         * ic_wizard_zoontelecom closes the run at 0x2aa. The next entry, 0x2ab, goes to
         * in_call_held_background.
         */
        public static final int ic_wizard_zoontelecom = 0x7f0202aa;
        public static final int in_call_held_background = 0x7f0202ab;
        /**
         * incall_bottom_bar_bg is 0x2ad. Entry 0x2ac has no constant, so it is not adjacent to
         * in_call_held_background even though the names sort together.
         */
        public static final int incall_bottom_bar_bg = 0x7f0202ad;
        /**
         * The jog_tab_ drawables fill 0x2b3 through 0x2c4, which is eighteen consecutive entries
         * for eighteen names. The bar and non-bar sets each have left and right variants.
         */
        public static final int jog_tab_bar_left_answer = 0x7f0202b3;
        public static final int jog_tab_bar_left_end_confirm_green = 0x7f0202b4;
        public static final int jog_tab_bar_left_end_normal = 0x7f0202b5;
        public static final int jog_tab_bar_left_end_pressed = 0x7f0202b6;
        public static final int jog_tab_bar_right_decline = 0x7f0202b7;
        public static final int jog_tab_bar_right_end_confirm_red = 0x7f0202b8;
        public static final int jog_tab_bar_right_end_normal = 0x7f0202b9;
        public static final int jog_tab_bar_right_end_pressed = 0x7f0202ba;
        public static final int jog_tab_left_answer = 0x7f0202bb;
        public static final int jog_tab_left_confirm_green = 0x7f0202bc;
        public static final int jog_tab_left_normal = 0x7f0202bd;
        public static final int jog_tab_left_pressed = 0x7f0202be;
        public static final int jog_tab_right_confirm_red = 0x7f0202bf;
        public static final int jog_tab_right_decline = 0x7f0202c0;
        public static final int jog_tab_right_normal = 0x7f0202c1;
        public static final int jog_tab_right_pressed = 0x7f0202c2;
        public static final int jog_tab_target_green = 0x7f0202c3;
        public static final int jog_tab_target_red = 0x7f0202c4;
        /**
         * list_selector_background_pressed is 0x2d0. From here the class becomes sparse, with
         * jumps to 0x32c, 0x348, 0x35f and 0x364.
         */
        public static final int list_selector_background_pressed = 0x7f0202d0;
        /**
         * notify_panel_notification_icon_bg and its _tile form are adjacent, at 0x32c and 0x32d.
         */
        public static final int notify_panel_notification_icon_bg = 0x7f02032c;
        public static final int notify_panel_notification_icon_bg_tile = 0x7f02032d;
        /**
         * stat_notify_sms and stat_sys_vp_phone_call are 0x348 and 0x349.
         */
        public static final int stat_notify_sms = 0x7f020348;
        public static final int stat_sys_vp_phone_call = 0x7f020349;
        /**
         * take_call_background and takecall_background_texture are 0x35f and 0x360. Like the
         * end_call pair above, they differ only by an underscore and name two resources.
         */
        public static final int take_call_background = 0x7f02035f;
        public static final int takecall_background_texture = 0x7f020360;
        public static final int transparent = 0x7f020364;
        /**
         * warning_bloc_shape holds the highest drawable number here, 0x7f02036c.
         */
        public static final int warning_bloc_shape = 0x7f02036c;
    }

    /**
     * View and item identifiers with type byte 0x0b, ranging from 0x7f0b0000
     * (abs__action_menu_divider) to 0x7f0b0374 (reset_settings). The fields are declared in name
     * order, and here the numbers do not follow that order. Views are usually found by an exact
     * id, so values must not be compared or ordered.
     */
    public static final class id {
        /**
         * The names starting with an upper-case letter come first because they sort by character
         * code. Their values still do not ascend: AccCheckBoxActive is 0x60, AccTextStatusView is
         * 0x63 and AccTextView is 0x5d.
         */
        public static final int AccCheckBoxActive = 0x7f0b0060;
        public static final int AccTextStatusView = 0x7f0b0063;
        public static final int AccTextView = 0x7f0b005d;
        /**
         * The abs__ ids are spread over 0x00 to 0x57 in no name order. For example,
         * abs__action_bar is 0x46 but abs__action_bar_container is 0x45, and abs__home is 0x02.
         */
        public static final int abs__action_bar = 0x7f0b0046;
        public static final int abs__action_bar_container = 0x7f0b0045;
        public static final int abs__action_bar_subtitle = 0x7f0b0037;
        public static final int abs__action_bar_title = 0x7f0b0036;
        public static final int abs__action_context_bar = 0x7f0b0047;
        public static final int abs__action_menu_divider = 0x7f0b0000;
        public static final int abs__action_menu_presenter = 0x7f0b0001;
        public static final int abs__action_mode_bar = 0x7f0b004b;
        public static final int abs__action_mode_bar_stub = 0x7f0b004a;
        public static final int abs__action_mode_close_button = 0x7f0b003a;
        public static final int abs__activity_chooser_view_content = 0x7f0b003b;
        public static final int abs__checkbox = 0x7f0b0042;
        public static final int abs__content = 0x7f0b0048;
        public static final int abs__default_activity_button = 0x7f0b003e;
        public static final int abs__expand_activities_button = 0x7f0b003c;
        public static final int abs__home = 0x7f0b0002;
        public static final int abs__icon = 0x7f0b0040;
        public static final int abs__image = 0x7f0b003d;
        public static final int abs__imageButton = 0x7f0b0038;
        public static final int abs__list_item = 0x7f0b003f;
        public static final int abs__progress_circular = 0x7f0b0003;
        public static final int abs__progress_horizontal = 0x7f0b0004;
        public static final int abs__radio = 0x7f0b0043;
        public static final int abs__search_badge = 0x7f0b004e;
        public static final int abs__search_bar = 0x7f0b004d;
        public static final int abs__search_button = 0x7f0b004f;
        public static final int abs__search_close_btn = 0x7f0b0054;
        public static final int abs__search_edit_frame = 0x7f0b0050;
        public static final int abs__search_go_btn = 0x7f0b0056;
        public static final int abs__search_mag_icon = 0x7f0b0051;
        public static final int abs__search_plate = 0x7f0b0052;
        public static final int abs__search_src_text = 0x7f0b0053;
        public static final int abs__search_voice_btn = 0x7f0b0057;
        public static final int abs__shortcut = 0x7f0b0044;
        public static final int abs__split_action_bar = 0x7f0b0049;
        public static final int abs__submit_area = 0x7f0b0055;
        public static final int abs__textButton = 0x7f0b0039;
        public static final int abs__title = 0x7f0b0041;
        public static final int abs__up = 0x7f0b0005;
        /**
         * accountChooserButton (0x1db) and accountChooserButtonText (0x253) are far apart, so
         * matching names do not mean nearby numbers.
         */
        public static final int accountChooserButton = 0x7f0b01db;
        public static final int accountChooserButtonText = 0x7f0b0253;
        /**
         * account_label1, account_label2 and account_label3 step by four, at 0x2da, 0x2de and
         * 0x2e2. That is because each block takes four consecutive entries: cell, iconContainer,
         * icon, account_label. For the first block that is 0x2d7, 0x2d8, 0x2d9 and 0x2da, and
         * accounts_container sits just before at 0x2d6.
         */
        public static final int account_label1 = 0x7f0b02da;
        public static final int account_label2 = 0x7f0b02de;
        public static final int account_label3 = 0x7f0b02e2;
        public static final int accounts_container = 0x7f0b02d6;
        public static final int action_icon = 0x7f0b0274;
        public static final int activeCallsGrid = 0x7f0b02b0;
        public static final int attachment = 0x7f0b020e;
        public static final int audio_test = 0x7f0b0372;
        public static final int audio_test_text = 0x7f0b017e;
        public static final int autoCompleteList = 0x7f0b0255;
        public static final int bar_onoff = 0x7f0b0061;
        public static final int blue_separator = 0x7f0b0186;
        /**
         * bottom (0x08) starts a contiguous run of placement names. It goes through center,
         * center_horizontal, center_vertical, clip_horizontal, clip_vertical, end, fill,
         * fill_horizontal, fill_vertical, left, right and start, and ends with top at 0x15. The
         * names are in order and there are no gaps.
         */
        public static final int bottom = 0x7f0b0008;
        public static final int bottom_panel = 0x7f0b01dd;
        public static final int btn_account = 0x7f0b0341;
        public static final int btn_shortcut = 0x7f0b0346;
        /**
         * button0 is 0x1bb, but button1 through button9 are 0x1b1 through 0x1b9, and buttonstar
         * and buttonpound are 0x1ba and 0x1bc. So button0 + digit does not give the key: button0 +
         * 5 is 0x7f0b01c0, while button5 is 0x7f0b01b5. Map digits to ids with explicit constants.
         */
        public static final int button0 = 0x7f0b01bb;
        public static final int button1 = 0x7f0b01b1;
        public static final int button2 = 0x7f0b01b2;
        public static final int button3 = 0x7f0b01b3;
        public static final int button4 = 0x7f0b01b4;
        public static final int button5 = 0x7f0b01b5;
        public static final int button6 = 0x7f0b01b6;
        public static final int button7 = 0x7f0b01b7;
        public static final int button8 = 0x7f0b01b8;
        public static final int button9 = 0x7f0b01b9;
        public static final int button_with_counter = 0x7f0b01df;
        public static final int buttonpound = 0x7f0b01bc;
        public static final int buttonstar = 0x7f0b01ba;
        /**
         * The call_and_sms ids form a run from 0x18b to 0x18f: container, the view itself, main
         * action, text, then label. That differs from declaration order, which puts the label
         * before main_action.
         */
        public static final int call_and_sms = 0x7f0b018c;
        public static final int call_and_sms_container = 0x7f0b018b;
        public static final int call_and_sms_label = 0x7f0b018f;
        public static final int call_and_sms_main_action = 0x7f0b018d;
        public static final int call_and_sms_text = 0x7f0b018e;
        /**
         * call_card_container (0x282) is far from call_choose_account (0x190), so the call_ prefix
         * does not place these ids together.
         */
        public static final int call_card_container = 0x7f0b0282;
        public static final int call_choose_account = 0x7f0b0190;
        public static final int call_count_and_date = 0x7f0b019d;
        public static final int call_detail = 0x7f0b0183;
        public static final int call_log_divider = 0x7f0b019f;
        public static final int call_type = 0x7f0b019b;
        /**
         * call_type_icon (0x192) and call_type_text (0x193) are adjacent. call_type (0x19b) and
         * call_type_icons (0x19c) are a separate pair further on.
         */
        public static final int call_type_icon = 0x7f0b0192;
        public static final int call_type_icons = 0x7f0b019c;
        public static final int call_type_text = 0x7f0b0193;
        /**
         * id.cancel is 0x7f0b02e6 and string.cancel is 0x7f0d00db. The shared name does not make
         * them interchangeable, because each points at a different type of resource.
         */
        public static final int cancel = 0x7f0b02e6;
        public static final int cancel_bt = 0x7f0b016c;
        public static final int cell1 = 0x7f0b02d7;
        public static final int cell2 = 0x7f0b02db;
        public static final int cell3 = 0x7f0b02df;
        public static final int center = 0x7f0b0009;
        public static final int center_horizontal = 0x7f0b000a;
        public static final int center_vertical = 0x7f0b000b;
        public static final int clip_horizontal = 0x7f0b000c;
        public static final int clip_vertical = 0x7f0b000d;
        public static final int configure_view = 0x7f0b026d;
        public static final int contact_background = 0x7f0b0185;
        public static final int contact_name = 0x7f0b026c;
        public static final int contact_photo = 0x7f0b02f7;
        public static final int contact_view = 0x7f0b026b;
        public static final int container = 0x7f0b0338;
        public static final int controls = 0x7f0b0184;
        public static final int custom_wizard_row = 0x7f0b034a;
        public static final int custom_wizard_text = 0x7f0b034b;
        /**
         * The cw_ ids follow values in a different order from their names. first_name is 0x32f,
         * last_name 0x330, email 0x331, phone 0x332, country_code 0x333, then captcha_container
         * 0x334, captcha_img 0x335, captcha_progress 0x336 and captcha 0x337. validation_bar sits
         * just before at 0x32e.
         */
        public static final int cw_captcha = 0x7f0b0337;
        public static final int cw_captcha_container = 0x7f0b0334;
        public static final int cw_captcha_img = 0x7f0b0335;
        public static final int cw_captcha_progress = 0x7f0b0336;
        public static final int cw_country_code = 0x7f0b0333;
        public static final int cw_email = 0x7f0b0331;
        public static final int cw_first_name = 0x7f0b032f;
        public static final int cw_last_name = 0x7f0b0330;
        public static final int cw_phone = 0x7f0b0332;
        public static final int date = 0x7f0b0194;
        public static final int declineCallButton = 0x7f0b0179;
        public static final int delete = 0x7f0b0350;
        public static final int deleteButton = 0x7f0b0241;
        public static final int detailedDisplayCallButton = 0x7f0b036c;
        public static final int details = 0x7f0b02fb;
        /**
         * dialButton (0x23f), divider2 (0x240), deleteButton (0x241), dialPad (0x242) and
         * dialerCallBar (0x243) are consecutive. dialpad (lower case, 0x351) and dialPadContainer
         * (0x2a3) are separate ids despite the similar names.
         */
        public static final int dialButton = 0x7f0b023f;
        public static final int dialPad = 0x7f0b0242;
        public static final int dialPadContainer = 0x7f0b02a3;
        public static final int dialerCallBar = 0x7f0b0243;
        public static final int dialpad = 0x7f0b0351;
        public static final int dialtxt_domain_helper = 0x7f0b0254;
        public static final int dialtxt_user = 0x7f0b0252;
        public static final int digitsText = 0x7f0b021b;
        /**
         * disableHome is 0x20 and belongs to a low run that starts with listMode (0x1e) and
         * tabMode (0x1f). It continues through homeAsUp 0x21, showCustom 0x22, showHome 0x23,
         * showTitle 0x24 and useLogo 0x25, up to wrap_content at 0x26.
         */
        public static final int disableHome = 0x7f0b0020;
        public static final int divider = 0x7f0b019e;
        public static final int divider1 = 0x7f0b020b;
        public static final int divider2 = 0x7f0b0240;
        /**
         * The drop zone ids are consecutive: dropZones 0x2aa, dropHangup 0x2ab, dropAnswer 0x2ac,
         * dropHold 0x2ad and dropXfer 0x2ae. mainFrame (0x2af) and activeCallsGrid (0x2b0) follow
         * directly.
         */
        public static final int dropAnswer = 0x7f0b02ac;
        public static final int dropHangup = 0x7f0b02ab;
        public static final int dropHold = 0x7f0b02ad;
        public static final int dropXfer = 0x7f0b02ae;
        public static final int dropZones = 0x7f0b02aa;
        public static final int dtmfCallButton = 0x7f0b036a;
        public static final int duration = 0x7f0b0195;
        /**
         * id.echo_cancellation is 0x2c0. It sits after speaker_level (0x2be) and micro_level
         * (0x2bf), with ok_bar at 0x2c1, and is unrelated by number to the string of the same
         * name.
         */
        public static final int echo_cancellation = 0x7f0b02c0;
        public static final int edit_query = 0x7f0b004c;
        public static final int elapsedTime = 0x7f0b028b;
        public static final int embedded_text_editor = 0x7f0b01de;
        public static final int end = 0x7f0b000e;
        public static final int end_call_bar = 0x7f0b029b;
        public static final int entiere_line = 0x7f0b01c7;
        public static final int error = 0x7f0b020d;
        public static final int expert = 0x7f0b0373;
        public static final int fill = 0x7f0b000f;
        public static final int fill_horizontal = 0x7f0b0010;
        public static final int fill_vertical = 0x7f0b0011;
        public static final int filter_action = 0x7f0b0249;
        public static final int filter_matches = 0x7f0b024c;
        public static final int filter_replace = 0x7f0b024f;
        public static final int footer = 0x7f0b02e5;
        public static final int from = 0x7f0b020c;
        /**
         * Each glob_ setting uses three consecutive ids: a row, a text, then the control. For
         * example, row_glob_integrate is 0x258, glob_integrate_text is 0x259 and glob_integrate is
         * 0x25a. The profile_always, profile_wifi, profile_never and tg triples continue the
         * pattern up to 0x266.
         */
        public static final int glob_integrate = 0x7f0b025a;
        public static final int glob_integrate_text = 0x7f0b0259;
        public static final int glob_profile_always = 0x7f0b025d;
        public static final int glob_profile_always_text = 0x7f0b025c;
        public static final int glob_profile_never = 0x7f0b0263;
        public static final int glob_profile_never_text = 0x7f0b0262;
        public static final int glob_profile_wifi = 0x7f0b0260;
        public static final int glob_profile_wifi_text = 0x7f0b025f;
        public static final int glob_tg = 0x7f0b0266;
        public static final int glob_tg_text = 0x7f0b0265;
        public static final int grabber = 0x7f0b0062;
        /**
         * header_view (0x267), header_icon (0x268), header_cfg_spinner (0x269) and
         * header_presence_spinner (0x26a) are consecutive. contact_view, contact_name and
         * configure_view follow at 0x26b to 0x26d.
         */
        public static final int header_cfg_spinner = 0x7f0b0269;
        public static final int header_icon = 0x7f0b0268;
        public static final int header_presence_spinner = 0x7f0b026a;
        public static final int header_text = 0x7f0b0189;
        public static final int header_view = 0x7f0b0267;
        public static final int history = 0x7f0b0191;
        /**
         * The in-call control buttons share 0x365 to 0x36f. xferCallButton is 0x365,
         * transferCallButton 0x366, holdCallButton 0x367, recordCallButton 0x368, zrtpAcceptance
         * 0x369, dtmfCallButton 0x36a, videoCallButton 0x36b, detailedDisplayCallButton 0x36c,
         * speakerButton 0x36e and muteButton 0x36f. Entry 0x36d has no constant.
         */
        public static final int holdCallButton = 0x7f0b0367;
        public static final int homeAsUp = 0x7f0b0021;
        public static final int icon = 0x7f0b01c8;
        public static final int icon1 = 0x7f0b02d9;
        public static final int icon2 = 0x7f0b02dd;
        public static final int icon3 = 0x7f0b02e1;
        public static final int iconContainer1 = 0x7f0b02d8;
        public static final int iconContainer2 = 0x7f0b02dc;
        public static final int iconContainer3 = 0x7f0b02e0;
        public static final int img_account = 0x7f0b0342;
        public static final int inCallAnswerControls = 0x7f0b02b1;
        public static final int ind_account = 0x7f0b0345;
        public static final int indicator = 0x7f0b005f;
        /**
         * id.invert_selection (0x352) shares its name with a string resource of type 0x0d. A menu
         * or click handler that switches on ids must use this constant, not the string.
         */
        public static final int invert_selection = 0x7f0b0352;
        public static final int item_status_icon = 0x7f0b026e;
        public static final int item_status_text = 0x7f0b026f;
        public static final int label = 0x7f0b02f4;
        public static final int left = 0x7f0b0012;
        public static final int line1 = 0x7f0b01c9;
        public static final int list = 0x7f0b005a;
        public static final int listContainer = 0x7f0b005b;
        public static final int listFragment = 0x7f0b005e;
        public static final int listMode = 0x7f0b001e;
        public static final int loading_indicator = 0x7f0b0257;
        public static final int mainFrame = 0x7f0b02af;
        public static final int main_action = 0x7f0b0188;
        public static final int main_action_push_layer = 0x7f0b018a;
        public static final int matcher_block = 0x7f0b024a;
        public static final int matcher_type = 0x7f0b024b;
        /**
         * menu_accbtn_accounts and menu_accbtn_extras take the low entries 0x06 and 0x07, inside
         * the range the abs__ ids otherwise fill.
         */
        public static final int menu_accbtn_accounts = 0x7f0b0006;
        public static final int menu_accbtn_extras = 0x7f0b0007;
        public static final int micro_level = 0x7f0b02bf;
        public static final int muteButton = 0x7f0b036f;
        public static final int name = 0x7f0b0199;
        public static final int name_and_label = 0x7f0b02f3;
        /**
         * normal is 0x1b, inside the low run, while string.normal is 0x7f0d03d4.
         */
        public static final int normal = 0x7f0b001b;
        public static final int number = 0x7f0b019a;
        public static final int ok = 0x7f0b02e7;
        public static final int ok_bar = 0x7f0b02c1;
        public static final int pager = 0x7f0b01ca;
        public static final int photo_text_bar = 0x7f0b0187;
        public static final int primary_action_view = 0x7f0b0196;
        public static final int progressContainer = 0x7f0b027b;
        public static final int quick_contact_photo = 0x7f0b0197;
        public static final int quickaction_icon = 0x7f0b0058;
        public static final int quickaction_text = 0x7f0b0059;
        public static final int recipients_subject_linear = 0x7f0b01d9;
        public static final int recordCallButton = 0x7f0b0368;
        public static final int replace_block = 0x7f0b024d;
        public static final int replace_type = 0x7f0b024e;
        public static final int reset_settings = 0x7f0b0374;
        public static final int right = 0x7f0b0013;
        public static final int row_glob_integrate = 0x7f0b0258;
        public static final int row_glob_profile_always = 0x7f0b025b;
        public static final int row_glob_profile_never = 0x7f0b0261;
        public static final int row_glob_profile_wifi = 0x7f0b025e;
        public static final int row_glob_tg = 0x7f0b0264;
        /**
         * The traffic ids are consecutive in transmit-then-receive order: tx_icon 0x17f, tx_bar
         * 0x180, rx_icon 0x181, rx_bar 0x182. Declaration order lists rx first.
         */
        public static final int rx_bar = 0x7f0b0182;
        public static final int rx_icon = 0x7f0b0181;
        public static final int save_bt = 0x7f0b0250;
        public static final int secondary_action_icon = 0x7f0b0198;
        public static final int send_button = 0x7f0b01e0;
        /**
         * set_group (0x35a), set_sip_data (0x35b) and share_presence (0x35c) are consecutive.
         * set_sip_data also exists as a string with a different number.
         */
        public static final int set_group = 0x7f0b035a;
        public static final int set_sip_data = 0x7f0b035b;
        public static final int settings_container = 0x7f0b0349;
        public static final int share_presence = 0x7f0b035c;
        public static final int showCustom = 0x7f0b0022;
        public static final int showHome = 0x7f0b0023;
        public static final int showTitle = 0x7f0b0024;
        public static final int sip_uri = 0x7f0b02e4;
        public static final int speakerButton = 0x7f0b036e;
        public static final int speaker_level = 0x7f0b02be;
        public static final int start = 0x7f0b0014;
        public static final int status_icon = 0x7f0b0245;
        public static final int status_progress = 0x7f0b0248;
        public static final int status_progress_wrapper = 0x7f0b0247;
        public static final int status_text = 0x7f0b0246;
        public static final int strut = 0x7f0b02f8;
        public static final int subject = 0x7f0b01da;
        public static final int subjectLabel = 0x7f0b01dc;
        public static final int tabMode = 0x7f0b001f;
        /**
         * takeCallButton (0x17b) and declineCallButton (0x179) sit two entries apart. vmfield_view
         * (0x177) and vmfield (0x178) are just before them.
         */
        public static final int takeCallButton = 0x7f0b017b;
        public static final int text = 0x7f0b027a;
        public static final int text_counter = 0x7f0b01e1;
        public static final int top = 0x7f0b0015;
        public static final int topField = 0x7f0b021a;
        public static final int topFieldText = 0x7f0b0251;
        public static final int top_digit_dialer = 0x7f0b0219;
        public static final int transferCallButton = 0x7f0b0366;
        public static final int tx_bar = 0x7f0b0180;
        public static final int tx_icon = 0x7f0b017f;
        public static final int txt_account = 0x7f0b0343;
        public static final int txt_status = 0x7f0b0344;
        public static final int useLogo = 0x7f0b0025;
        public static final int validation_bar = 0x7f0b032e;
        public static final int videoCallButton = 0x7f0b036b;
        public static final int vmfield = 0x7f0b0178;
        public static final int vmfield_view = 0x7f0b0177;
        /**
         * The warn_ ids run from 0x339 to 0x340. warn_title is 0x339, warn_desc 0x33a, warn_ignore
         * 0x33b, warn_stun_on 0x33c, warn_desc2 0x33d, warn_priv_int_register 0x33e, then
         * warn_vpn_ics_1 and warn_vpn_ics_5. Several share names with string constants that carry
         * type byte 0x0d instead.
         */
        public static final int warn_desc = 0x7f0b033a;
        public static final int warn_desc2 = 0x7f0b033d;
        public static final int warn_ignore = 0x7f0b033b;
        public static final int warn_priv_int_register = 0x7f0b033e;
        public static final int warn_stun_on = 0x7f0b033c;
        public static final int warn_title = 0x7f0b0339;
        public static final int warn_vpn_ics_1 = 0x7f0b033f;
        public static final int warn_vpn_ics_5 = 0x7f0b0340;
        /**
         * webview (0x256) and webview_container (0x347) are far apart. webview_progress (0x348)
         * follows the container.
         */
        public static final int webview = 0x7f0b0256;
        public static final int webview_container = 0x7f0b0347;
        public static final int webview_progress = 0x7f0b0348;
        public static final int wizard_icon = 0x7f0b005c;
        public static final int wrap_content = 0x7f0b0026;
        public static final int xferCallButton = 0x7f0b0365;
        /**
         * zrtpAcceptance is 0x369, inside the in-call button range, even though its name sorts
         * last.
         */
        public static final int zrtpAcceptance = 0x7f0b0369;
    }

    /**
     * Color identifiers with type byte 0x09. Fifteen constants take entries 0x00 to 0x09, 0xbd to
     * 0xc0, and 0xc3. The abs__primary_text_ colors sit far above the other abs__ colors, so
     * colors that share a prefix can still be far apart.
     */
    public static final class color {
        public static final int abs__background_holo_dark = 0x7f090000;
        public static final int abs__background_holo_light = 0x7f090001;
        public static final int abs__bright_foreground_disabled_holo_dark = 0x7f090002;
        public static final int abs__bright_foreground_disabled_holo_light = 0x7f090003;
        public static final int abs__bright_foreground_holo_dark = 0x7f090004;
        public static final int abs__bright_foreground_holo_light = 0x7f090005;
        /**
         * The four abs__primary_text_ colors are 0xbd through 0xc0, while the abs__ background and
         * foreground colors end at 0x05.
         */
        public static final int abs__primary_text_disable_only_holo_dark = 0x7f0900bd;
        public static final int abs__primary_text_disable_only_holo_light = 0x7f0900be;
        public static final int abs__primary_text_holo_dark = 0x7f0900bf;
        public static final int abs__primary_text_holo_light = 0x7f0900c0;
        /**
         * account_error, account_inactive, account_unregistered and account_valid are consecutive,
         * 0x06 through 0x09, in name order.
         */
        public static final int account_error = 0x7f090006;
        public static final int account_inactive = 0x7f090007;
        public static final int account_unregistered = 0x7f090008;
        public static final int account_valid = 0x7f090009;
        /**
         * tab_cond_text is 0x7f0900c3, the highest color here. Entries 0xc1 and 0xc2 have no
         * constant.
         */
        public static final int tab_cond_text = 0x7f0900c3;
    }

    /**
     * String identifiers with type byte 0x0d, from 0x7f0d0012 (abs__action_bar_home_description)
     * up to 0x7f0d0617 (zrtp_trust_remote). Passing one of these numbers to a string lookup yields
     * the text, while the number itself is only a key.
     */
    public static final class string {
        /**
         * The abs__ strings run from 0x12 to 0x1e without a gap. The next string, accounts, starts
         * at 0x22.
         */
        public static final int abs__action_bar_home_description = 0x7f0d0012;
        public static final int abs__action_bar_up_description = 0x7f0d0013;
        public static final int abs__action_menu_overflow_description = 0x7f0d0014;
        public static final int abs__action_mode_done = 0x7f0d0015;
        public static final int abs__activity_chooser_view_see_all = 0x7f0d0016;
        public static final int abs__activitychooserview_choose_application = 0x7f0d0017;
        public static final int abs__searchview_description_clear = 0x7f0d0018;
        public static final int abs__searchview_description_query = 0x7f0d0019;
        public static final int abs__searchview_description_search = 0x7f0d001a;
        public static final int abs__searchview_description_submit = 0x7f0d001b;
        public static final int abs__searchview_description_voice = 0x7f0d001c;
        public static final int abs__shareactionprovider_share_with = 0x7f0d001d;
        public static final int abs__shareactionprovider_share_with_application = 0x7f0d001e;
        public static final int accounts = 0x7f0d0022;
        public static final int accounts_proxies = 0x7f0d0023;
        /**
         * The acct_ status strings are consecutive, 0x24 to 0x2a, in name order: expired,
         * inactive, regerror, regfailed, registered, registering, unregistered.
         */
        public static final int acct_expired = 0x7f0d0024;
        public static final int acct_inactive = 0x7f0d0025;
        public static final int acct_regerror = 0x7f0d0026;
        public static final int acct_regfailed = 0x7f0d0027;
        public static final int acct_registered = 0x7f0d0028;
        public static final int acct_registering = 0x7f0d0029;
        public static final int acct_unregistered = 0x7f0d002a;
        /**
         * After acct_unregistered at 0x2a, the next constant is activate at 0x73, so entries 0x2b
         * to 0x72 have no constant here.
         */
        public static final int activate = 0x7f0d0073;
        public static final int activate_account = 0x7f0d0074;
        public static final int activate_presence_sharing = 0x7f0d0075;
        public static final int add_account = 0x7f0d0076;
        public static final int add_attachment = 0x7f0d0077;
        /**
         * A name and its _desc partner are often adjacent, as with add_bandwidth_tias_in_sdp at
         * 0x78 and its _desc at 0x79. This depends only on name order and is not guaranteed, so
         * never reach a description by adding one to its title.
         */
        public static final int add_bandwidth_tias_in_sdp = 0x7f0d0078;
        public static final int add_bandwidth_tias_in_sdp_desc = 0x7f0d0079;
        public static final int add_call = 0x7f0d007a;
        public static final int add_filter = 0x7f0d007c;
        public static final int advanced_ui = 0x7f0d007f;
        public static final int all = 0x7f0d0082;
        public static final int all_threads = 0x7f0d0083;
        public static final int already_have_account = 0x7f0d0085;
        public static final int always_available = 0x7f0d0086;
        public static final int always_available_desc = 0x7f0d0087;
        public static final int android_integration = 0x7f0d0088;
        public static final int android_integration_desc = 0x7f0d0089;
        public static final int anonymous_recipient = 0x7f0d008a;
        public static final int another_application_use_sip_port = 0x7f0d008b;
        public static final int app_label = 0x7f0d0094;
        public static final int app_name = 0x7f0d0095;
        public static final int apply_rewrite = 0x7f0d0097;
        public static final int ask_for_automatically_resize = 0x7f0d0098;
        public static final int audio = 0x7f0d0099;
        public static final int audio_implementation = 0x7f0d009a;
        public static final int audio_implementation_desc = 0x7f0d009b;
        public static final int audio_quality = 0x7f0d009c;
        public static final int audio_troubleshooting = 0x7f0d009e;
        public static final int audio_troubleshooting_desc = 0x7f0d009f;
        public static final int audio_volume = 0x7f0d00a0;
        public static final int auto = 0x7f0d00a1;
        public static final int auto_answer = 0x7f0d00a2;
        public static final int auto_connect_bluetooth = 0x7f0d00a3;
        public static final int auto_connect_bluetooth_desc = 0x7f0d00a4;
        public static final int auto_connect_speaker = 0x7f0d00a5;
        public static final int auto_connect_speaker_desc = 0x7f0d00a6;
        public static final int auto_detect_speaker = 0x7f0d00a7;
        public static final int auto_detect_speaker_desc = 0x7f0d00a8;
        public static final int auto_record_calls = 0x7f0d00a9;
        public static final int auto_record_calls_desc = 0x7f0d00aa;
        public static final int availability_profile = 0x7f0d00ab;
        public static final int availability_tg = 0x7f0d00ac;
        public static final int away = 0x7f0d00ad;
        public static final int backup = 0x7f0d00ae;
        public static final int backup_restore = 0x7f0d00af;
        public static final int band_for_3g = 0x7f0d00b0;
        public static final int band_for_edge = 0x7f0d00b1;
        public static final int band_for_gprs = 0x7f0d00b2;
        public static final int band_for_other = 0x7f0d00b3;
        public static final int band_for_wifi = 0x7f0d00b4;
        public static final int bluetooth = 0x7f0d00b5;
        public static final int busy = 0x7f0d00b6;
        public static final int buttons = 0x7f0d00b7;
        public static final int ca_list_file = 0x7f0d00b8;
        public static final int ca_list_file_desc = 0x7f0d00b9;
        public static final int call = 0x7f0d00ba;
        /**
         * callAgain (0xbb), callBack (0xbc), callDetailsDurationFormat (0xbd) and the callLog_
         * strings (0xbe to 0xc3) come before call_info_header (0xcc). By character code,
         * upper-case letters sort ahead of the underscore.
         */
        public static final int callAgain = 0x7f0d00bb;
        public static final int callBack = 0x7f0d00bc;
        public static final int callDetailsDurationFormat = 0x7f0d00bd;
        public static final int callLog_delDialog_message = 0x7f0d00be;
        public static final int callLog_delDialog_no = 0x7f0d00bf;
        public static final int callLog_delDialog_title = 0x7f0d00c0;
        public static final int callLog_delDialog_yes = 0x7f0d00c1;
        public static final int callLog_delete_all = 0x7f0d00c2;
        public static final int callLog_delete_entry = 0x7f0d00c3;
        public static final int call_info_header = 0x7f0d00cc;
        public static final int call_log_item_count_and_date = 0x7f0d00cd;
        /**
         * The call_state_ strings are consecutive, 0xce to 0xd4, in name order: calling,
         * confirmed, connecting, disconnected, early, incoming, null. Code that maps a call state
         * to a string must list each pair explicitly, because this order is not a state order.
         */
        public static final int call_state_calling = 0x7f0d00ce;
        public static final int call_state_confirmed = 0x7f0d00cf;
        public static final int call_state_connecting = 0x7f0d00d0;
        public static final int call_state_disconnected = 0x7f0d00d1;
        public static final int call_state_early = 0x7f0d00d2;
        public static final int call_state_incoming = 0x7f0d00d3;
        public static final int call_state_null = 0x7f0d00d4;
        public static final int calllog_tab_name_text = 0x7f0d00da;
        public static final int cancel = 0x7f0d00db;
        public static final int cant_call = 0x7f0d00dc;
        public static final int cant_write_file = 0x7f0d00dd;
        public static final int captcha = 0x7f0d00de;
        public static final int cert_file = 0x7f0d00df;
        public static final int cert_file_desc = 0x7f0d00e0;
        public static final int choose_wizard = 0x7f0d00e7;
        public static final int clear_call = 0x7f0d00e8;
        /**
         * codec_h264_bitrate and its _desc are 0xea and 0xeb. codec_h264_level (0xec) and
         * codec_h264_profile (0xed) have no _desc string here.
         */
        public static final int codec_h264_bitrate = 0x7f0d00ea;
        public static final int codec_h264_bitrate_desc = 0x7f0d00eb;
        public static final int codec_h264_level = 0x7f0d00ec;
        public static final int codec_h264_profile = 0x7f0d00ed;
        public static final int codecs = 0x7f0d00ee;
        public static final int codecs_availability_text = 0x7f0d00ef;
        public static final int codecs_band_types = 0x7f0d00f0;
        public static final int codecs_desc = 0x7f0d00f1;
        public static final int codecs_extra_settings = 0x7f0d00f2;
        public static final int codecs_per_bandwidth = 0x7f0d00f3;
        public static final int codecs_per_bandwidth_desc = 0x7f0d00f4;
        public static final int compose_title = 0x7f0d011b;
        public static final int compressing = 0x7f0d011c;
        public static final int configure = 0x7f0d011d;
        public static final int confirm_delete_all_conversations = 0x7f0d011e;
        public static final int confirm_delete_all_messages = 0x7f0d011f;
        public static final int confirm_delete_conversation = 0x7f0d0120;
        public static final int confirm_delete_locked_message = 0x7f0d0121;
        public static final int confirm_delete_message = 0x7f0d0122;
        public static final int confirm_dialog_title = 0x7f0d0123;
        public static final int connection_not_valid = 0x7f0d0124;
        public static final int contains = 0x7f0d012b;
        public static final int copy_message_text = 0x7f0d012c;
        public static final int country_code = 0x7f0d012d;
        public static final int create_account = 0x7f0d012e;
        public static final int create_new_message = 0x7f0d0132;
        public static final int create_zrtp = 0x7f0d0133;
        public static final int csipsimple_shortcut = 0x7f0d0136;
        public static final int custom_regexp = 0x7f0d0137;
        public static final int data_digest = 0x7f0d0138;
        public static final int deactivate = 0x7f0d0139;
        public static final int deactivate_account = 0x7f0d013a;
        public static final int deactivate_presence_sharing = 0x7f0d013b;
        public static final int default_str = 0x7f0d0148;
        public static final int delete = 0x7f0d014c;
        public static final int delete_account = 0x7f0d014d;
        public static final int delete_filter = 0x7f0d014e;
        public static final int delete_message = 0x7f0d0151;
        public static final int delete_thread = 0x7f0d0154;
        public static final int description_call = 0x7f0d0171;
        public static final int description_delete_button = 0x7f0d0172;
        public static final int description_dial_button = 0x7f0d0173;
        public static final int description_dial_video_button = 0x7f0d0174;
        public static final int description_digits_edittext = 0x7f0d0175;
        public static final int description_direction_left = 0x7f0d0176;
        public static final int description_direction_right = 0x7f0d0177;
        public static final int description_direction_up = 0x7f0d0178;
        /**
         * The description_image_button_ strings sort by the spelled word, not the digit. eight is
         * 0x179, five 0x17a, four 0x17b, nine 0x17c, one 0x17d, pound 0x17e, seven 0x17f, six
         * 0x180, star 0x181, three 0x182, two 0x183 and zero 0x184. So one and two are six entries
         * apart.
         */
        public static final int description_image_button_eight = 0x7f0d0179;
        public static final int description_image_button_five = 0x7f0d017a;
        public static final int description_image_button_four = 0x7f0d017b;
        public static final int description_image_button_nine = 0x7f0d017c;
        public static final int description_image_button_one = 0x7f0d017d;
        public static final int description_image_button_pound = 0x7f0d017e;
        public static final int description_image_button_seven = 0x7f0d017f;
        public static final int description_image_button_six = 0x7f0d0180;
        public static final int description_image_button_star = 0x7f0d0181;
        public static final int description_image_button_three = 0x7f0d0182;
        public static final int description_image_button_two = 0x7f0d0183;
        public static final int description_image_button_zero = 0x7f0d0184;
        public static final int dial_press_tone = 0x7f0d0185;
        public static final int dial_press_tone_desc = 0x7f0d0186;
        public static final int dial_press_vibrate = 0x7f0d0187;
        public static final int dial_press_vibrate_desc = 0x7f0d0188;
        public static final int dial_tab_name_text = 0x7f0d0189;
        public static final int dialpad = 0x7f0d018a;
        public static final int digest = 0x7f0d018b;
        public static final int direct_call = 0x7f0d018c;
        public static final int disable_rport = 0x7f0d018d;
        public static final int disable_rport_desc = 0x7f0d018e;
        public static final int disable_tcp_switch = 0x7f0d018f;
        public static final int disable_tcp_switch_desc = 0x7f0d0190;
        public static final int disabled = 0x7f0d0191;
        public static final int disconnect_and_future_incoming_explaination = 0x7f0d0192;
        public static final int disconnect_and_incoming_explaination = 0x7f0d0193;
        public static final int disconnect_and_will_restart = 0x7f0d0194;
        public static final int display_icon_in_status_bar = 0x7f0d0195;
        public static final int display_icon_in_status_bar_desc = 0x7f0d0196;
        public static final int display_icon_in_status_bar_nbr = 0x7f0d0197;
        public static final int display_icon_in_status_bar_nbr_desc = 0x7f0d0198;
        public static final int do_focus_audio = 0x7f0d0199;
        public static final int do_focus_audio_desc = 0x7f0d019a;
        public static final int done = 0x7f0d019b;
        public static final int download = 0x7f0d019c;
        public static final int downloading = 0x7f0d019d;
        public static final int downloading_text = 0x7f0d019e;
        public static final int dscp_val = 0x7f0d019f;
        public static final int dscp_val_desc = 0x7f0d01a0;
        /**
         * dtmf_pause_time, dtmf_press_tone and dtmf_wait_time each come with their _desc at the
         * next entry, 0x1a2 to 0x1a7. Entry 0x1a1 has no constant.
         */
        public static final int dtmf_pause_time = 0x7f0d01a2;
        public static final int dtmf_pause_time_desc = 0x7f0d01a3;
        public static final int dtmf_press_tone = 0x7f0d01a4;
        public static final int dtmf_press_tone_desc = 0x7f0d01a5;
        public static final int dtmf_wait_time = 0x7f0d01a6;
        public static final int dtmf_wait_time_desc = 0x7f0d01a7;
        public static final int echo_cancellation = 0x7f0d01a9;
        public static final int echo_cancellation_desc = 0x7f0d01aa;
        public static final int echo_cancellation_tail = 0x7f0d01ab;
        public static final int echo_cancellation_tail_desc = 0x7f0d01ac;
        public static final int echo_mode = 0x7f0d01ad;
        public static final int echo_mode_desc = 0x7f0d01ae;
        public static final int edit = 0x7f0d01af;
        public static final int email_address = 0x7f0d01bb;
        public static final int empty_description = 0x7f0d01bd;
        public static final int enable_dns_srv = 0x7f0d01bf;
        public static final int enable_dns_srv_desc = 0x7f0d01c0;
        public static final int enable_ice = 0x7f0d01c1;
        public static final int enable_ice_desc = 0x7f0d01c2;
        public static final int enable_ns = 0x7f0d01c3;
        public static final int enable_ns_desc = 0x7f0d01c4;
        public static final int enable_qos = 0x7f0d01c5;
        public static final int enable_qos_desc = 0x7f0d01c6;
        /**
         * The stun strings show where the one-apart rule fails. enable_stun is 0x1c7, enable_stun2
         * 0x1c8, enable_stun2_desc 0x1c9, and only then enable_stun_desc at 0x1ca. This happens
         * because the digit 2 sorts before the underscore.
         */
        public static final int enable_stun = 0x7f0d01c7;
        public static final int enable_stun2 = 0x7f0d01c8;
        public static final int enable_stun2_desc = 0x7f0d01c9;
        public static final int enable_stun_desc = 0x7f0d01ca;
        public static final int enable_tcp = 0x7f0d01cb;
        public static final int enable_tcp_desc = 0x7f0d01cc;
        public static final int enable_tls = 0x7f0d01cd;
        public static final int enable_tls_desc = 0x7f0d01ce;
        public static final int enable_turn = 0x7f0d01cf;
        public static final int enable_turn_desc = 0x7f0d01d0;
        public static final int enable_udp = 0x7f0d01d1;
        public static final int enable_udp_desc = 0x7f0d01d2;
        public static final int enable_vad = 0x7f0d01d3;
        public static final int enable_vad_desc = 0x7f0d01d4;
        public static final int ends_with = 0x7f0d01da;
        /**
         * expert_preferences is 0x222. After ends_with at 0x1da, entries 0x1db to 0x221 have no
         * constant.
         */
        public static final int expert_preferences = 0x7f0d0222;
        public static final int faq = 0x7f0d0223;
        public static final int fast = 0x7f0d0224;
        public static final int favorites_tab_name_text = 0x7f0d0225;
        public static final int filters = 0x7f0d0227;
        public static final int filters_desc = 0x7f0d0228;
        public static final int filters_for = 0x7f0d0229;
        public static final int first_name = 0x7f0d022b;
        public static final int for_incomings = 0x7f0d022c;
        public static final int for_outgoings = 0x7f0d022d;
        public static final int force = 0x7f0d022e;
        public static final int force_no_update = 0x7f0d022f;
        public static final int force_no_update_desc = 0x7f0d0230;
        public static final int frames_per_rtp_packet = 0x7f0d0231;
        public static final int from = 0x7f0d0232;
        public static final int g729_frame_per_packet = 0x7f0d0233;
        public static final int gadget_title = 0x7f0d0234;
        public static final int general_ui = 0x7f0d0235;
        public static final int generic_wizards_text = 0x7f0d0236;
        public static final int glowpad = 0x7f0d0238;
        public static final int gsm = 0x7f0d0239;
        public static final int gsm_integration_type = 0x7f0d023a;
        public static final int gsm_integration_type_desc = 0x7f0d023b;
        /**
         * has_exactly_n_digits (0x23d) and has_more_than_n_digits (0x240) are not adjacent,
         * because has_io_queue and its _desc take 0x23e and 0x23f.
         */
        public static final int has_exactly_n_digits = 0x7f0d023d;
        public static final int has_io_queue = 0x7f0d023e;
        public static final int has_io_queue_desc = 0x7f0d023f;
        public static final int has_more_than_n_digits = 0x7f0d0240;
        public static final int help = 0x7f0d0241;
        public static final int hidden_sender_address = 0x7f0d0242;
        public static final int hold_call = 0x7f0d025d;
        public static final int ice_aggressive = 0x7f0d0273;
        public static final int ice_aggressive_desc = 0x7f0d0274;
        public static final int ignore_call = 0x7f0d0275;
        public static final int ilbc_frame_per_packet = 0x7f0d0276;
        public static final int image_too_large = 0x7f0d0277;
        public static final int in_band = 0x7f0d0278;
        public static final int info = 0x7f0d027d;
        /**
         * init is 0x30f, far above info at 0x27d. Entries 0x27e to 0x30e have no constant.
         */
        public static final int init = 0x7f0d030f;
        public static final int installing_library_text = 0x7f0d0310;
        public static final int integrate_tel_privileged = 0x7f0d0311;
        public static final int integrate_tel_privileged_desc = 0x7f0d0312;
        public static final int integrate_with_native_calllogs = 0x7f0d0313;
        public static final int integrate_with_native_calllogs_desc = 0x7f0d0314;
        public static final int integrate_with_native_dialer = 0x7f0d0315;
        public static final int integrate_with_native_dialer_desc = 0x7f0d0316;
        public static final int integrate_with_native_music = 0x7f0d0317;
        public static final int integrate_with_native_music_desc = 0x7f0d0318;
        public static final int intializing_text = 0x7f0d031d;
        public static final int invalid_sip_uri = 0x7f0d031f;
        public static final int invert_proximity_sensor = 0x7f0d0320;
        public static final int invert_proximity_sensor_desc = 0x7f0d0321;
        public static final int invert_selection = 0x7f0d0322;
        public static final int is_exactly = 0x7f0d0325;
        public static final int keep_alive_interval = 0x7f0d0327;
        public static final int keep_alive_interval_desc = 0x7f0d0328;
        public static final int keep_awake_incall = 0x7f0d0329;
        public static final int keep_awake_incall_desc = 0x7f0d032a;
        /**
         * kilobyte is 0x32c, one entry after keep_awake_incall_desc at 0x32a plus a skipped 0x32b.
         */
        public static final int kilobyte = 0x7f0d032c;
        public static final int last_name = 0x7f0d032d;
        public static final int leave_minus_1_default = 0x7f0d032e;
        public static final int legacy = 0x7f0d032f;
        public static final int legal_information = 0x7f0d0330;
        public static final int loading = 0x7f0d0331;
        public static final int lock_wifi = 0x7f0d0332;
        public static final int lock_wifi_desc = 0x7f0d0333;
        public static final int lock_wifi_perfs = 0x7f0d0334;
        public static final int lock_wifi_perfs_desc = 0x7f0d0335;
        public static final int log_level = 0x7f0d0336;
        public static final int log_level_desc = 0x7f0d0337;
        public static final int log_use_direct_file = 0x7f0d0338;
        public static final int log_use_direct_file_desc = 0x7f0d0339;
        public static final int mandatory = 0x7f0d033a;
        public static final int me = 0x7f0d033b;
        public static final int media_thread_count = 0x7f0d033d;
        public static final int media_thread_count_desc = 0x7f0d033e;
        /**
         * The menu_ strings are sparse, from 0x33f to 0x379, so neighbouring names here can be
         * several entries apart.
         */
        public static final int menu_add_address_to_contacts = 0x7f0d033f;
        public static final int menu_add_to_contacts = 0x7f0d0345;
        public static final int menu_call = 0x7f0d0349;
        public static final int menu_compose_new = 0x7f0d034c;
        public static final int menu_delete = 0x7f0d034f;
        public static final int menu_delete_all = 0x7f0d0350;
        public static final int menu_disconnect = 0x7f0d0355;
        public static final int menu_insert_smiley = 0x7f0d0363;
        public static final int menu_view = 0x7f0d0378;
        public static final int menu_view_contact = 0x7f0d0379;
        public static final int message_options = 0x7f0d0382;
        public static final int messagelist_sender_self = 0x7f0d038c;
        public static final int messages_tab_name_text = 0x7f0d038d;
        public static final int micro_source = 0x7f0d038e;
        public static final int micro_source_desc = 0x7f0d038f;
        public static final int misc = 0x7f0d0390;
        public static final int missed_call = 0x7f0d0391;
        public static final int modify_account = 0x7f0d0398;
        public static final int mute = 0x7f0d03a0;
        public static final int narrowband = 0x7f0d03a3;
        public static final int nat_traversal = 0x7f0d03a4;
        public static final int native_dialer_integration = 0x7f0d03a5;
        public static final int network_route_polling = 0x7f0d03a6;
        public static final int network_route_polling_desc = 0x7f0d03a7;
        /**
         * Each network_*_port title and its _desc take two consecutive entries, from 0x3a8 to
         * 0x3b1, covering rtp, tcp transport, tls server name, tls transport and udp transport.
         */
        public static final int network_rtp_port = 0x7f0d03a8;
        public static final int network_rtp_port_desc = 0x7f0d03a9;
        public static final int network_tcp_transport_port = 0x7f0d03aa;
        public static final int network_tcp_transport_port_desc = 0x7f0d03ab;
        public static final int network_tls_server_name = 0x7f0d03ac;
        public static final int network_tls_server_name_desc = 0x7f0d03ad;
        public static final int network_tls_transport_port = 0x7f0d03ae;
        public static final int network_tls_transport_port_desc = 0x7f0d03af;
        public static final int network_udp_transport_port = 0x7f0d03b0;
        public static final int network_udp_transport_port_desc = 0x7f0d03b1;
        public static final int never_available = 0x7f0d03b2;
        public static final int never_available_desc = 0x7f0d03b3;
        public static final int new_message = 0x7f0d03b5;
        public static final int next = 0x7f0d03bc;
        public static final int no = 0x7f0d03bd;
        public static final int no_accounts = 0x7f0d03be;
        public static final int no_call_history = 0x7f0d03bf;
        public static final int no_phone_found = 0x7f0d03c0;
        public static final int no_proxy = 0x7f0d03c1;
        public static final int no_voice_mail_configured = 0x7f0d03c2;
        public static final int no_zrtp = 0x7f0d03c3;
        public static final int normal = 0x7f0d03d4;
        public static final int normal_preferences = 0x7f0d03d5;
        public static final int not_configured_multiple_calls = 0x7f0d03d6;
        public static final int obtain_themes = 0x7f0d03de;
        public static final int obtain_themes_desc = 0x7f0d03df;
        public static final int offline = 0x7f0d03e0;
        public static final int ok = 0x7f0d03e1;
        public static final int on_hold = 0x7f0d03e2;
        public static final int ongoing_call = 0x7f0d03e3;
        public static final int online = 0x7f0d03e4;
        public static final int open_keyboard_to_compose_message = 0x7f0d03e5;
        public static final int optional = 0x7f0d03e6;
        public static final int optional_sip_code = 0x7f0d03e7;
        public static final int other_accounts = 0x7f0d03e8;
        public static final int other_country_providers_text = 0x7f0d03e9;
        public static final int outbound_proxies = 0x7f0d03ea;
        public static final int outgoing_call_chooser_call_text = 0x7f0d03eb;
        public static final int override_nameserver = 0x7f0d03ec;
        public static final int override_nameserver_desc = 0x7f0d03ed;
        public static final int perfs = 0x7f0d03ee;
        public static final int permdesc_configureSip = 0x7f0d03ef;
        public static final int permdesc_useSip = 0x7f0d03f0;
        public static final int permlab_configureSip = 0x7f0d03f1;
        public static final int permlab_useSip = 0x7f0d03f2;
        public static final int pgp = 0x7f0d03f3;
        public static final int pickup_sip_uri = 0x7f0d03f6;
        public static final int plain_password = 0x7f0d03f7;
        public static final int play_waittone_on_hold = 0x7f0d03f8;
        public static final int play_waittone_on_hold_desc = 0x7f0d03f9;
        /**
         * prefix_by is 0x433. It follows privkey_file_desc only in name order, because
         * play_waittone_on_hold_desc is 0x3f9 and prefix_by jumps well beyond it.
         */
        public static final int prefix_by = 0x7f0d0433;
        public static final int prefs = 0x7f0d0434;
        /**
         * The prefs_ category strings and their _desc partners are 0x435 to 0x43e. They share
         * names with the drawable ic_prefs_ icons and the xml prefs_ files, but each has its own
         * number.
         */
        public static final int prefs_calls = 0x7f0d0435;
        public static final int prefs_calls_desc = 0x7f0d0436;
        public static final int prefs_fast = 0x7f0d0437;
        public static final int prefs_fast_desc = 0x7f0d0438;
        public static final int prefs_media = 0x7f0d0439;
        public static final int prefs_media_desc = 0x7f0d043a;
        public static final int prefs_network = 0x7f0d043b;
        public static final int prefs_network_desc = 0x7f0d043c;
        public static final int prefs_ui = 0x7f0d043d;
        public static final int prefs_ui_desc = 0x7f0d043e;
        public static final int presence = 0x7f0d043f;
        public static final int prevent = 0x7f0d0440;
        public static final int prevent_screen_rotation = 0x7f0d0441;
        public static final int prevent_screen_rotation_desc = 0x7f0d0442;
        public static final int privkey_file = 0x7f0d0443;
        public static final int privkey_file_desc = 0x7f0d0444;
        /**
         * recentCalls_empty is 0x48e. Like callAgain, it sorts by character code, with the capital
         * C placing it before recipient_label at 0x48f.
         */
        public static final int recentCalls_empty = 0x7f0d048e;
        public static final int recipient_label = 0x7f0d048f;
        public static final int reconnect = 0x7f0d0490;
        public static final int record = 0x7f0d0491;
        public static final int record_logs = 0x7f0d0492;
        public static final int reject_call = 0x7f0d0494;
        public static final int reorder = 0x7f0d0497;
        public static final int replace_all_by = 0x7f0d0498;
        public static final int replace_match_by = 0x7f0d0499;
        public static final int restart_aud_on_routing_change = 0x7f0d049a;
        public static final int restart_aud_on_routing_change_desc = 0x7f0d049b;
        public static final int restore_default = 0x7f0d049c;
        public static final int resume_call = 0x7f0d049d;
        public static final int returnCall = 0x7f0d049e;
        public static final int rewrite = 0x7f0d049f;
        public static final int ringtone = 0x7f0d04a0;
        public static final int ringtone_desc = 0x7f0d04a1;
        public static final int rtp = 0x7f0d04a2;
        public static final int rtp_dscp_val_desc = 0x7f0d04a3;
        public static final int save = 0x7f0d04a4;
        public static final int secure_media = 0x7f0d04a8;
        public static final int secure_transport = 0x7f0d04a9;
        public static final int secure_transport_desc = 0x7f0d04aa;
        public static final int send = 0x7f0d04ab;
        public static final int send_dtmf = 0x7f0d04ac;
        public static final int send_logs = 0x7f0d04b0;
        public static final int sending_message = 0x7f0d04b1;
        public static final int sent_on = 0x7f0d04b2;
        public static final int service_ticker_registered_text = 0x7f0d04b3;
        public static final int set_android_group = 0x7f0d04b4;
        public static final int set_audio_generate_tone = 0x7f0d04b5;
        public static final int set_audio_generate_tone_desc = 0x7f0d04b6;
        public static final int set_sip_data = 0x7f0d04b7;
        public static final int setup_audio_before_init = 0x7f0d04be;
        public static final int setup_audio_before_init_desc = 0x7f0d04bf;
        public static final int show_password = 0x7f0d04c0;
        public static final int simple = 0x7f0d04c1;
        public static final int sip_audio_mode = 0x7f0d04c3;
        public static final int sip_audio_mode_desc = 0x7f0d04c4;
        public static final int sip_call = 0x7f0d04c5;
        public static final int sip_dtmf = 0x7f0d04c6;
        public static final int sip_dtmf_desc = 0x7f0d04c7;
        public static final int sip_info = 0x7f0d04c8;
        public static final int sip_protocol = 0x7f0d04c9;
        public static final int sip_protocol_desc = 0x7f0d04ca;
        public static final int slider = 0x7f0d04cb;
        public static final int slow = 0x7f0d04cc;
        /**
         * The snd_ strings run from 0x4d0 to 0x4df. snd_bt_mic_level (0x4d2) and
         * snd_bt_speaker_level (0x4d3) have no _desc partner, so the title/description pattern
         * breaks between them.
         */
        public static final int snd_auto_close_time = 0x7f0d04d0;
        public static final int snd_auto_close_time_desc = 0x7f0d04d1;
        public static final int snd_bt_mic_level = 0x7f0d04d2;
        public static final int snd_bt_speaker_level = 0x7f0d04d3;
        public static final int snd_clock_rate = 0x7f0d04d4;
        public static final int snd_clock_rate_desc = 0x7f0d04d5;
        public static final int snd_media_quality = 0x7f0d04d6;
        public static final int snd_media_quality_desc = 0x7f0d04d7;
        public static final int snd_mic_level = 0x7f0d04d8;
        public static final int snd_mic_level_desc = 0x7f0d04d9;
        public static final int snd_ptime = 0x7f0d04da;
        public static final int snd_ptime_desc = 0x7f0d04db;
        public static final int snd_speaker_level = 0x7f0d04dc;
        public static final int snd_speaker_level_desc = 0x7f0d04dd;
        public static final int snd_stream_level = 0x7f0d04de;
        public static final int snd_stream_level_desc = 0x7f0d04df;
        public static final int speaker = 0x7f0d04e3;
        public static final int speex = 0x7f0d04e4;
        public static final int start_with_text_dialer = 0x7f0d04e6;
        public static final int start_with_text_dialer_desc = 0x7f0d04e7;
        public static final int starts_with = 0x7f0d04e8;
        /**
         * The status_ strings are consecutive, 0x4e9 to 0x4ef: failed, label, none, pending,
         * received, rejected, unread.
         */
        public static final int status_failed = 0x7f0d04e9;
        public static final int status_label = 0x7f0d04ea;
        public static final int status_none = 0x7f0d04eb;
        public static final int status_pending = 0x7f0d04ec;
        public static final int status_received = 0x7f0d04ed;
        public static final int status_rejected = 0x7f0d04ee;
        public static final int status_unread = 0x7f0d04ef;
        public static final int stop_processing = 0x7f0d04f0;
        public static final int stop_recording = 0x7f0d04f1;
        public static final int stun_server = 0x7f0d04f4;
        public static final int stun_server_desc = 0x7f0d04f5;
        public static final int suffix_with = 0x7f0d04f6;
        public static final int support_multiple_calls = 0x7f0d04f7;
        public static final int support_multiple_calls_desc = 0x7f0d04f8;
        public static final int switch_to_digit = 0x7f0d04f9;
        public static final int switch_to_text = 0x7f0d04fa;
        public static final int take_call = 0x7f0d04fb;
        public static final int tcp_keep_alive_interval_mobile = 0x7f0d04fc;
        public static final int tcp_keep_alive_interval_wifi = 0x7f0d04fd;
        public static final int test_audio = 0x7f0d04fe;
        public static final int test_audio_network_failure = 0x7f0d04ff;
        public static final int test_audio_ongoing = 0x7f0d0500;
        public static final int test_audio_prepare = 0x7f0d0501;
        public static final int tg_allowed = 0x7f0d0504;
        public static final int tg_allowed_desc = 0x7f0d0505;
        public static final int theme = 0x7f0d0506;
        public static final int theme_desc = 0x7f0d0507;
        public static final int this_codec_is_not_free = 0x7f0d0508;
        public static final int thread_count = 0x7f0d0509;
        public static final int thread_count_desc = 0x7f0d050a;
        public static final int timer_min_se = 0x7f0d050b;
        public static final int timer_min_se_desc = 0x7f0d050c;
        public static final int timer_sess_expires = 0x7f0d050d;
        public static final int timer_sess_expires_desc = 0x7f0d050e;
        public static final int tls = 0x7f0d051b;
        public static final int tls_keep_alive_interval_mobile = 0x7f0d051c;
        public static final int tls_keep_alive_interval_wifi = 0x7f0d051d;
        public static final int tls_method = 0x7f0d051e;
        public static final int tls_method_desc = 0x7f0d051f;
        public static final int tls_password = 0x7f0d0520;
        public static final int tls_password_desc = 0x7f0d0521;
        public static final int touch_lock = 0x7f0d0525;
        public static final int transfer_to_call = 0x7f0d0526;
        public static final int transport = 0x7f0d0528;
        public static final int transport_desc = 0x7f0d0529;
        public static final int transport_secure_full = 0x7f0d052a;
        public static final int transport_secure_to_server = 0x7f0d052b;
        /**
         * The four tsx_*_timeout strings (0x52c to 0x52f) have no _desc strings of their own. A
         * single tsx_timeout_desc at 0x530 follows them.
         */
        public static final int tsx_t1_timeout = 0x7f0d052c;
        public static final int tsx_t2_timeout = 0x7f0d052d;
        public static final int tsx_t4_timeout = 0x7f0d052e;
        public static final int tsx_td_timeout = 0x7f0d052f;
        public static final int tsx_timeout_desc = 0x7f0d0530;
        public static final int turn_password = 0x7f0d0532;
        public static final int turn_password_desc = 0x7f0d0533;
        public static final int turn_server = 0x7f0d0534;
        public static final int turn_server_desc = 0x7f0d0535;
        public static final int turn_transport = 0x7f0d0536;
        public static final int turn_transport_desc = 0x7f0d0537;
        public static final int turn_username = 0x7f0d0538;
        public static final int turn_username_desc = 0x7f0d0539;
        /**
         * type_incoming, type_missed and type_outgoing are 0x53a to 0x53c, in name order. That is
         * a different order from the drawable call-type icons only by coincidence of naming.
         */
        public static final int type_incoming = 0x7f0d053a;
        public static final int type_missed = 0x7f0d053b;
        public static final int type_outgoing = 0x7f0d053c;
        public static final int type_sip_uri_or_autocomplete = 0x7f0d053d;
        public static final int type_to_compose_text_enter_to_send = 0x7f0d053e;
        public static final int udp_keep_alive_interval_mobile = 0x7f0d053f;
        public static final int udp_keep_alive_interval_wifi = 0x7f0d0540;
        public static final int unable_to_download_file = 0x7f0d0541;
        public static final int undelivered_msg_dialog_title = 0x7f0d0542;
        public static final int undelivered_sms_dialog_body = 0x7f0d0543;
        public static final int unknown = 0x7f0d0544;
        public static final int unknown_caller_id = 0x7f0d0545;
        public static final int unlock = 0x7f0d0546;
        public static final int unsupported_media_format = 0x7f0d0547;
        public static final int update_nightly_build = 0x7f0d0548;
        public static final int uri_im = 0x7f0d0549;
        public static final int uri_nbr = 0x7f0d054a;
        public static final int uri_sip = 0x7f0d054b;
        public static final int use = 0x7f0d054c;
        /**
         * The use_ strings fill 0x54c to 0x574. Most titles have a _desc partner one above, but
         * use_edge, use_gprs and use_pstn have none. use_other and use_wifi instead have separate
         * _in_desc and _out_desc strings.
         */
        public static final int use_3g = 0x7f0d054d;
        public static final int use_3g_disclamer = 0x7f0d054e;
        public static final int use_alternate_unlocker = 0x7f0d054f;
        public static final int use_alternate_unlocker_desc = 0x7f0d0550;
        public static final int use_android_setting = 0x7f0d0551;
        public static final int use_anyway = 0x7f0d0552;
        public static final int use_anyway_desc = 0x7f0d0553;
        public static final int use_compact_form = 0x7f0d0554;
        public static final int use_compact_form_desc = 0x7f0d0555;
        public static final int use_edge = 0x7f0d0556;
        public static final int use_gprs = 0x7f0d0557;
        public static final int use_ipv6 = 0x7f0d0558;
        public static final int use_ipv6_desc = 0x7f0d0559;
        public static final int use_mode_api = 0x7f0d055a;
        public static final int use_mode_api_desc = 0x7f0d055b;
        public static final int use_other = 0x7f0d055c;
        public static final int use_other_in_desc = 0x7f0d055d;
        public static final int use_other_out_desc = 0x7f0d055e;
        public static final int use_partial_wake_lock = 0x7f0d055f;
        public static final int use_partial_wake_lock_desc = 0x7f0d0560;
        public static final int use_pstn = 0x7f0d0561;
        public static final int use_roaming = 0x7f0d0562;
        public static final int use_roaming_desc = 0x7f0d0563;
        public static final int use_routing_api = 0x7f0d0564;
        public static final int use_routing_api_desc = 0x7f0d0565;
        public static final int use_sgs_call_hack = 0x7f0d0566;
        public static final int use_sgs_call_hack_desc = 0x7f0d0567;
        public static final int use_soft_volume = 0x7f0d0568;
        public static final int use_soft_volume_desc = 0x7f0d0569;
        public static final int use_srtp = 0x7f0d056a;
        public static final int use_srtp_desc = 0x7f0d056b;
        public static final int use_video = 0x7f0d056c;
        public static final int use_video_desc = 0x7f0d056d;
        public static final int use_webrtc_hack = 0x7f0d056e;
        public static final int use_webrtc_hack_desc = 0x7f0d056f;
        public static final int use_wifi = 0x7f0d0570;
        public static final int use_wifi_in_desc = 0x7f0d0571;
        public static final int use_wifi_out_desc = 0x7f0d0572;
        public static final int use_zrtp = 0x7f0d0573;
        public static final int use_zrtp_desc = 0x7f0d0574;
        public static final int user_agent = 0x7f0d0575;
        public static final int user_agent_desc = 0x7f0d0576;
        public static final int user_personal_domain = 0x7f0d0579;
        public static final int user_prefix = 0x7f0d057a;
        public static final int user_suffix = 0x7f0d057b;
        public static final int verify_client = 0x7f0d057c;
        public static final int verify_client_desc = 0x7f0d057d;
        public static final int verify_server = 0x7f0d057e;
        public static final int verify_server_desc = 0x7f0d057f;
        public static final int vid_in_auto_show = 0x7f0d0580;
        public static final int vid_in_auto_show_desc = 0x7f0d0581;
        public static final int vid_out_auto_transmit = 0x7f0d0582;
        public static final int vid_out_auto_transmit_desc = 0x7f0d0583;
        public static final int video = 0x7f0d0584;
        public static final int video_capture_size = 0x7f0d0585;
        public static final int video_capture_size_desc = 0x7f0d0586;
        public static final int view = 0x7f0d0587;
        public static final int view_existing_issues = 0x7f0d0588;
        public static final int voice_mail = 0x7f0d058a;
        public static final int voice_mail_number = 0x7f0d058b;
        /**
         * The w_ strings run from 0x58e to 0x5fc. Each wizard family (advanced, authorization,
         * basic, common, expert and others) keeps its title/_desc pairs together only because of
         * name order.
         */
        public static final int w_advanced_auth_id = 0x7f0d058e;
        public static final int w_advanced_auth_id_desc = 0x7f0d058f;
        public static final int w_advanced_caller_id = 0x7f0d0590;
        public static final int w_advanced_caller_id_desc = 0x7f0d0591;
        public static final int w_advanced_display_name = 0x7f0d0592;
        public static final int w_advanced_display_name_desc = 0x7f0d0593;
        public static final int w_advanced_password = 0x7f0d0594;
        public static final int w_advanced_password_desc = 0x7f0d0595;
        public static final int w_advanced_proxy = 0x7f0d0596;
        public static final int w_advanced_proxy_desc = 0x7f0d0597;
        public static final int w_advanced_use_tcp = 0x7f0d0598;
        public static final int w_advanced_username = 0x7f0d0599;
        public static final int w_advanced_username_desc = 0x7f0d059a;
        public static final int w_authorization_auth_name = 0x7f0d059b;
        public static final int w_authorization_auth_name_desc = 0x7f0d059c;
        public static final int w_authorization_phone_number = 0x7f0d059d;
        public static final int w_authorization_phone_number_desc = 0x7f0d059e;
        public static final int w_basic_password = 0x7f0d059f;
        public static final int w_basic_password_desc = 0x7f0d05a0;
        public static final int w_basic_username = 0x7f0d05a1;
        public static final int w_basic_username_desc = 0x7f0d05a2;
        public static final int w_callcentric_password = 0x7f0d05a3;
        public static final int w_callcentric_password_desc = 0x7f0d05a4;
        public static final int w_callcentric_phone_number = 0x7f0d05a5;
        public static final int w_callcentric_phone_number_desc = 0x7f0d05a6;
        public static final int w_common_display_name = 0x7f0d05a7;
        public static final int w_common_display_name_desc = 0x7f0d05a8;
        public static final int w_common_password = 0x7f0d05a9;
        public static final int w_common_password_desc = 0x7f0d05aa;
        public static final int w_common_phone_number = 0x7f0d05ab;
        public static final int w_common_phone_number_desc = 0x7f0d05ac;
        public static final int w_common_server = 0x7f0d05ad;
        public static final int w_common_server_desc = 0x7f0d05ae;
        public static final int w_common_username = 0x7f0d05af;
        public static final int w_common_username_desc = 0x7f0d05b0;
        public static final int w_cryptel_password = 0x7f0d05b1;
        public static final int w_cryptel_password_desc = 0x7f0d05b2;
        public static final int w_expert_acc_id = 0x7f0d05b3;
        public static final int w_expert_acc_id_desc = 0x7f0d05b4;
        /**
         * w_expert_allow_contact_rewrite (0x5b5) has no _desc, so w_expert_allow_sdp_nat_rewrite
         * takes 0x5b6 and its _desc 0x5b7.
         */
        public static final int w_expert_allow_contact_rewrite = 0x7f0d05b5;
        public static final int w_expert_allow_sdp_nat_rewrite = 0x7f0d05b6;
        public static final int w_expert_allow_sdp_nat_rewrite_desc = 0x7f0d05b7;
        public static final int w_expert_allow_via_rewrite = 0x7f0d05b8;
        public static final int w_expert_allow_via_rewrite_desc = 0x7f0d05b9;
        public static final int w_expert_contact_rewrite_method = 0x7f0d05ba;
        public static final int w_expert_data = 0x7f0d05bb;
        public static final int w_expert_data_desc = 0x7f0d05bc;
        public static final int w_expert_datatype = 0x7f0d05bd;
        public static final int w_expert_datatype_desc = 0x7f0d05be;
        public static final int w_expert_default_uri_scheme = 0x7f0d05bf;
        public static final int w_expert_default_uri_scheme_desc = 0x7f0d05c0;
        public static final int w_expert_display_name = 0x7f0d05c1;
        public static final int w_expert_display_name_desc = 0x7f0d05c2;
        public static final int w_expert_force_contact = 0x7f0d05c3;
        public static final int w_expert_ipv6_media_use = 0x7f0d05c4;
        public static final int w_expert_ka_interval = 0x7f0d05c5;
        public static final int w_expert_media_transport = 0x7f0d05c6;
        public static final int w_expert_mwi_enabled = 0x7f0d05c7;
        public static final int w_expert_mwi_enabled_desc = 0x7f0d05c8;
        public static final int w_expert_prevent_tcp = 0x7f0d05c9;
        public static final int w_expert_proxy = 0x7f0d05ca;
        public static final int w_expert_proxy_desc = 0x7f0d05cb;
        public static final int w_expert_publish_enabled = 0x7f0d05cc;
        public static final int w_expert_realm = 0x7f0d05cd;
        public static final int w_expert_realm_desc = 0x7f0d05ce;
        public static final int w_expert_reg_dbr = 0x7f0d05cf;
        public static final int w_expert_reg_dbr_desc = 0x7f0d05d0;
        public static final int w_expert_reg_timeout = 0x7f0d05d1;
        public static final int w_expert_reg_uri = 0x7f0d05d2;
        public static final int w_expert_reg_uri_desc = 0x7f0d05d3;
        public static final int w_expert_reg_use_proxy = 0x7f0d05d4;
        public static final int w_expert_rtp_bound_addr = 0x7f0d05d5;
        public static final int w_expert_rtp_bound_addr_desc = 0x7f0d05d6;
        public static final int w_expert_rtp_public_addr = 0x7f0d05d7;
        public static final int w_expert_rtp_public_addr_desc = 0x7f0d05d8;
        public static final int w_expert_t_proxy = 0x7f0d05d9;
        public static final int w_expert_try_clean_registers = 0x7f0d05da;
        public static final int w_expert_try_clean_registers_desc = 0x7f0d05db;
        public static final int w_expert_use_tcp = 0x7f0d05dc;
        public static final int w_expert_username = 0x7f0d05dd;
        public static final int w_expert_username_desc = 0x7f0d05de;
        public static final int w_fritz_extension = 0x7f0d05df;
        public static final int w_fritz_extension_advise = 0x7f0d05e0;
        public static final int w_fritz_extension_desc = 0x7f0d05e1;
        public static final int w_fritz_proxy = 0x7f0d05e2;
        public static final int w_fritz_proxy_desc = 0x7f0d05e3;
        public static final int w_iinet_password = 0x7f0d05e4;
        public static final int w_iinet_password_desc = 0x7f0d05e5;
        public static final int w_iinet_state = 0x7f0d05e6;
        public static final int w_iinet_state_desc = 0x7f0d05e7;
        public static final int w_iinet_username = 0x7f0d05e8;
        public static final int w_iinet_username_desc = 0x7f0d05e9;
        public static final int w_onsip_authentication_name = 0x7f0d05ea;
        public static final int w_onsip_authentication_name_desc = 0x7f0d05eb;
        public static final int w_onsip_password = 0x7f0d05ec;
        public static final int w_onsip_password_desc = 0x7f0d05ed;
        public static final int w_onsip_server = 0x7f0d05ee;
        public static final int w_onsip_server_desc = 0x7f0d05ef;
        public static final int w_onsip_username = 0x7f0d05f0;
        public static final int w_onsip_username_desc = 0x7f0d05f1;
        /**
         * w_ovh_phone_number_desc, w_sapo_phone_number_desc and w_sipme_phone_number_desc have no
         * matching title string here. Their numbers are 0x5f2, 0x5f4 and 0x5fc.
         */
        public static final int w_ovh_phone_number_desc = 0x7f0d05f2;
        public static final int w_pbxes_user_extension = 0x7f0d05f3;
        public static final int w_sapo_phone_number_desc = 0x7f0d05f4;
        public static final int w_sipgate_display_name = 0x7f0d05f5;
        public static final int w_sipgate_display_name_desc = 0x7f0d05f6;
        public static final int w_sipgate_password = 0x7f0d05f7;
        public static final int w_sipgate_password_desc = 0x7f0d05f8;
        public static final int w_sipgate_server_desc = 0x7f0d05f9;
        public static final int w_sipgate_username = 0x7f0d05fa;
        public static final int w_sipgate_username_desc = 0x7f0d05fb;
        public static final int w_sipme_phone_number_desc = 0x7f0d05fc;
        /**
         * The warn_ strings occupy 0x5fe to 0x60c. string.warn_ignore is 0x7f0d05fe, while
         * id.warn_ignore is 0x7f0b033b.
         */
        public static final int warn_ignore = 0x7f0d05fe;
        public static final int warn_no_stun = 0x7f0d05ff;
        public static final int warn_no_stun_description = 0x7f0d0600;
        public static final int warn_no_stun_enable = 0x7f0d0601;
        public static final int warn_no_stun_ignore = 0x7f0d0602;
        public static final int warn_priv_int = 0x7f0d0603;
        public static final int warn_priv_int_description = 0x7f0d0604;
        public static final int warn_priv_int_description2 = 0x7f0d0605;
        public static final int warn_priv_int_register = 0x7f0d0606;
        public static final int warn_sdcard = 0x7f0d0607;
        public static final int warn_sdcard_description = 0x7f0d0608;
        public static final int warn_vpn_ics = 0x7f0d0609;
        public static final int warn_vpn_ics_1 = 0x7f0d060a;
        public static final int warn_vpn_ics_5 = 0x7f0d060b;
        public static final int warn_vpn_ics_description = 0x7f0d060c;
        public static final int warning = 0x7f0d060d;
        public static final int webrtc = 0x7f0d060e;
        public static final int welcome_caption_text = 0x7f0d060f;
        public static final int wideband = 0x7f0d0610;
        public static final int wifi_available = 0x7f0d0611;
        public static final int wifi_available_desc = 0x7f0d0612;
        public static final int world_wide_providers_text = 0x7f0d0613;
        public static final int xfer_uri = 0x7f0d0614;
        public static final int yes = 0x7f0d0615;
        public static final int zrtp_revoke_trusted_remote = 0x7f0d0616;
        /**
         * zrtp_trust_remote is the highest string here, 0x7f0d0617. zrtp_revoke_trusted_remote
         * sits directly before it.
         */
        public static final int zrtp_trust_remote = 0x7f0d0617;
    }

    /**
     * Menu resource identifiers with type byte 0x0f. The five constants use entries 0x02, 0x07,
     * 0x0d, 0x0e and 0x0f, so the gaps between them mean nothing.
     */
    public static final class menu {
        public static final int call_log_menu = 0x7f0f0002;
        public static final int fav_menu = 0x7f0f0007;
        public static final int in_call_card_menu = 0x7f0f000d;
        public static final int in_call_controls_menu = 0x7f0f000e;
        /**
         * main_prefs is 0x7f0f000f, the last menu entry here.
         */
        public static final int main_prefs = 0x7f0f000f;
    }

    /**
     * Layout identifiers with type byte 0x03, from 0x7f030000 up to 0x7f0300c6. Usually one is
     * passed to an inflater or a setContentView call, so each must match an existing layout
     * resource or the lookup fails.
     */
    public static final class layout {
        /**
         * The abs__ layouts fill 0x00 through 0x14 without a gap: 21 names, one per entry.
         */
        public static final int abs__action_bar_home = 0x7f030000;
        public static final int abs__action_bar_tab = 0x7f030001;
        public static final int abs__action_bar_tab_bar_view = 0x7f030002;
        public static final int abs__action_bar_title_item = 0x7f030003;
        public static final int abs__action_menu_item_layout = 0x7f030004;
        public static final int abs__action_menu_layout = 0x7f030005;
        public static final int abs__action_mode_bar = 0x7f030006;
        public static final int abs__action_mode_close_item = 0x7f030007;
        public static final int abs__activity_chooser_view = 0x7f030008;
        public static final int abs__activity_chooser_view_list_item = 0x7f030009;
        public static final int abs__list_menu_item_checkbox = 0x7f03000a;
        public static final int abs__list_menu_item_icon = 0x7f03000b;
        public static final int abs__list_menu_item_radio = 0x7f03000c;
        public static final int abs__popup_menu_item_layout = 0x7f03000d;
        public static final int abs__screen_action_bar = 0x7f03000e;
        public static final int abs__screen_action_bar_overlay = 0x7f03000f;
        public static final int abs__screen_simple = 0x7f030010;
        public static final int abs__screen_simple_overlay_action_mode = 0x7f030011;
        public static final int abs__search_dropdown_item_icons_2line = 0x7f030012;
        public static final int abs__search_view = 0x7f030013;
        public static final int abs__simple_dropdown_hint = 0x7f030014;
        /**
         * The account_ and accounts_ layouts continue directly from 0x15 to 0x1c. After that comes
         * a jump to add_account_wizard at 0x42.
         */
        public static final int account_chooser_button = 0x7f030015;
        public static final int account_filters_view = 0x7f030016;
        public static final int accounts_chooser_fragment = 0x7f030017;
        public static final int accounts_chooser_list_item = 0x7f030018;
        public static final int accounts_chooser_view = 0x7f030019;
        public static final int accounts_edit_list = 0x7f03001a;
        public static final int accounts_edit_list_item = 0x7f03001b;
        public static final int accounts_view = 0x7f03001c;
        public static final int add_account_wizard = 0x7f030042;
        public static final int alert_dialog_text_entry = 0x7f030046;
        public static final int alternate_unlocker = 0x7f030047;
        public static final int audio_test_view = 0x7f030048;
        /**
         * call_detail (0x49), call_detail_history_item (0x4a), call_log_fragment (0x4b) and
         * call_log_list_item (0x4c) are consecutive. id.call_detail is a view id, not this layout.
         */
        public static final int call_detail = 0x7f030049;
        public static final int call_detail_history_item = 0x7f03004a;
        public static final int call_log_fragment = 0x7f03004b;
        public static final int call_log_list_item = 0x7f03004c;
        public static final int codecs_list = 0x7f030056;
        public static final int codecs_list_item = 0x7f030057;
        public static final int codecs_pager = 0x7f030058;
        public static final int compose_message_activity = 0x7f030060;
        public static final int conversation_list_item = 0x7f030067;
        public static final int dialer_digit = 0x7f03006b;
        public static final int dialpad = 0x7f03006e;
        public static final int dialpad_additional_buttons = 0x7f030070;
        /**
         * dialpad_compose is 0xc5, while dialpad_compose_3x5 and dialpad_compose_4x4 are 0x71 and
         * 0x72. The plain name does not sit next to its variants, and it holds one of the two
         * highest layout numbers.
         */
        public static final int dialpad_compose = 0x7f0300c5;
        public static final int dialpad_compose_3x5 = 0x7f030071;
        public static final int dialpad_compose_4x4 = 0x7f030072;
        public static final int download_notif = 0x7f030073;
        public static final int edit_filter = 0x7f030074;
        public static final int edit_sip_uri = 0x7f030075;
        public static final int faq = 0x7f030076;
        public static final int fast_settings = 0x7f030077;
        public static final int fav_list_item = 0x7f030078;
        public static final int fav_presence_item = 0x7f030079;
        public static final int filters_list_item = 0x7f03007c;
        public static final int generic_add_header_list = 0x7f030082;
        public static final int generic_list_progress_view = 0x7f030083;
        /**
         * help (0x85) and help_list_row (0x87) are separated by an entry with no constant, 0x86.
         */
        public static final int help = 0x7f030085;
        public static final int help_list_row = 0x7f030087;
        public static final int icon_preference_screen = 0x7f030088;
        /**
         * The in_call_ layouts are consecutive, 0x89 to 0x8d: card, dialpad, drop zones, main,
         * media.
         */
        public static final int in_call_card = 0x7f030089;
        public static final int in_call_dialpad = 0x7f03008a;
        public static final int in_call_drop_zones = 0x7f03008b;
        public static final int in_call_main = 0x7f03008c;
        public static final int in_call_media = 0x7f03008d;
        public static final int invalid_preference_row = 0x7f030091;
        public static final int legal_information = 0x7f030092;
        public static final int message_list_fragment = 0x7f030094;
        public static final int message_list_item = 0x7f030095;
        public static final int notification_registration_layout = 0x7f030098;
        public static final int outgoing_account_list_item = 0x7f030099;
        public static final int outgoing_call_view = 0x7f03009a;
        public static final int pickup_uri = 0x7f03009c;
        public static final int recipient_filter_item = 0x7f0300a1;
        public static final int search_contact_list_item = 0x7f0300a3;
        public static final int sherlock_spinner_dropdown_item = 0x7f0300a9;
        public static final int sherlock_spinner_item = 0x7f0300aa;
        /**
         * sip_home is 0xc6, the highest layout here. sip_home_dual_pane and sip_home_one_pane are
         * 0xab and 0xac, so choosing between them by arithmetic on sip_home would fail.
         */
        public static final int sip_home = 0x7f0300c6;
        public static final int sip_home_dual_pane = 0x7f0300ab;
        public static final int sip_home_one_pane = 0x7f0300ac;
        public static final int themed_tab = 0x7f0300af;
        public static final int valid_preference_row = 0x7f0300b7;
        public static final int w_mondotalk_create = 0x7f0300b9;
        /**
         * The warning_ layouts are consecutive, 0xba to 0xbe, and each of the last four matches a
         * warning topic that also has strings.
         */
        public static final int warning_container = 0x7f0300ba;
        public static final int warning_no_stun = 0x7f0300bb;
        public static final int warning_privileged_intent = 0x7f0300bc;
        public static final int warning_sdcard = 0x7f0300bd;
        public static final int warning_vpn_ics = 0x7f0300be;
        public static final int widget = 0x7f0300bf;
        public static final int widget_shortcut = 0x7f0300c0;
        public static final int wizard_account_creation_webview = 0x7f0300c1;
        public static final int wizard_create_or_edit = 0x7f0300c2;
        public static final int wizard_prefs_base = 0x7f0300c3;
        /**
         * wizard_row is 0xc4. It is not the last entry by number, because dialpad_compose and
         * sip_home come after it.
         */
        public static final int wizard_row = 0x7f0300c4;
    }
    
    /**
     * Boolean resource identifiers with type byte 0x08. The number selects the resource; its true
     * or false value lives in the resource table, not here.
     */
    public static final class bool {
        /**
         * The abs__ booleans fill 0x00 through 0x05. menu_in_bar takes 0x06.
         */
        public static final int abs__action_bar_embed_tabs = 0x7f080000;
        public static final int abs__action_bar_expanded_action_views_exclusive = 0x7f080001;
        public static final int abs__config_actionMenuItemAllCaps = 0x7f080002;
        public static final int abs__config_allowActionMenuItemTextWithIcon = 0x7f080003;
        public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 0x7f080004;
        public static final int abs__split_action_bar_is_narrow = 0x7f080005;
        public static final int menu_in_bar = 0x7f080006;
        /**
         * use_dual_panes (0x08) is declared before use_cupcake_prefs (0x07), so declaration order
         * is not value order. Reordering these lines changes nothing, because each value is
         * explicit.
         */
        public static final int use_dual_panes = 0x7f080008;
        public static final int use_cupcake_prefs = 0x7f080007;
        public static final int use_hc_prefs = 0x7f080009;
        /**
         * use_vertical_dialer_stack is 0x7f08000a, the last boolean.
         */
        public static final int use_vertical_dialer_stack = 0x7f08000a;
    }

    /**
     * Dimension identifiers with type byte 0x0a. The number is a key; the size and its unit come
     * from the resource table when the dimension is read.
     */
    public static final class dimen {
        /**
         * The abs__ dimensions take 0x0b to 0x17, except abs__dialog_min_width_major and _minor,
         * which are 0x1e5 and 0x1e6, the highest values in this class.
         */
        public static final int abs__action_bar_default_height = 0x7f0a000b;
        public static final int abs__action_bar_icon_vertical_padding = 0x7f0a000c;
        public static final int abs__action_bar_subtitle_bottom_margin = 0x7f0a000d;
        public static final int abs__action_bar_subtitle_text_size = 0x7f0a000e;
        public static final int abs__action_bar_subtitle_top_margin = 0x7f0a000f;
        public static final int abs__action_bar_title_text_size = 0x7f0a0010;
        public static final int abs__action_button_min_width = 0x7f0a0011;
        public static final int abs__config_prefDialogWidth = 0x7f0a0012;
        public static final int abs__dialog_min_width_major = 0x7f0a01e5;
        public static final int abs__dialog_min_width_minor = 0x7f0a01e6;
        public static final int abs__dropdownitem_icon_width = 0x7f0a0013;
        public static final int abs__dropdownitem_text_padding_left = 0x7f0a0014;
        public static final int abs__dropdownitem_text_padding_right = 0x7f0a0015;
        public static final int abs__search_view_preferred_width = 0x7f0a0016;
        public static final int abs__search_view_text_min_width = 0x7f0a0017;
        /**
         * The call_detail_ and call_log_ dimensions run from 0x27 to 0x31. Entry 0x29 has no
         * constant.
         */
        public static final int call_detail_button_spacing = 0x7f0a0027;
        public static final int call_detail_contact_name_margin = 0x7f0a0028;
        public static final int call_log_call_action_size = 0x7f0a002a;
        public static final int call_log_call_action_width = 0x7f0a002b;
        public static final int call_log_icon_margin = 0x7f0a002c;
        public static final int call_log_indent_margin = 0x7f0a002d;
        public static final int call_log_inner_margin = 0x7f0a002e;
        public static final int call_log_list_contact_photo_size = 0x7f0a002f;
        public static final int call_log_list_item_height = 0x7f0a0030;
        public static final int call_log_outer_margin = 0x7f0a0031;
        public static final int dialpad_digits_text_size = 0x7f0a0077;
        public static final int dialpad_vertical_margin = 0x7f0a0084;
        public static final int expanded_height = 0x7f0a0096;
        /**
         * The four glowpadview_ dimensions are consecutive, 0x9e to 0xa1, in name order: glow
         * radius, inner radius, snap margin, target placement radius.
         */
        public static final int glowpadview_glow_radius = 0x7f0a009e;
        public static final int glowpadview_inner_radius = 0x7f0a009f;
        public static final int glowpadview_snap_margin = 0x7f0a00a0;
        public static final int glowpadview_target_placement_radius = 0x7f0a00a1;
        public static final int incall_bottom_bar_height = 0x7f0a00c2;
        /**
         * incoming_call_widget_asset_margin, incoming_call_widget_circle_size and
         * keyguard_lockscreen_outerring_diameter are consecutive, 0xd7 to 0xd9.
         */
        public static final int incoming_call_widget_asset_margin = 0x7f0a00d7;
        public static final int incoming_call_widget_circle_size = 0x7f0a00d8;
        public static final int keyguard_lockscreen_outerring_diameter = 0x7f0a00d9;
        public static final int message_contact_photo_size = 0x7f0a0111;
        public static final int message_item_text_padding_left_right = 0x7f0a0112;
        public static final int message_item_text_padding_top = 0x7f0a0113;
        public static final int normal_height = 0x7f0a0124;
        /**
         * The right_panel_ dimensions are consecutive, 0x16f to 0x171.
         */
        public static final int right_panel_fading_edge = 0x7f0a016f;
        public static final int right_panel_margin_left = 0x7f0a0170;
        public static final int right_panel_margin_vertical = 0x7f0a0171;
    }

    /**
     * Array resource identifiers with type byte 0x07. Many come as a _choices and _values pair on
     * adjacent entries, such as acc_stun_use_choices at 0x00 and acc_stun_use_values at 0x01.
     * Some, such as answer_choices and lockscreen_answer_choices, have no _values constant here.
     */
    public static final class array {
        public static final int acc_stun_use_choices = 0x7f070000;
        public static final int acc_stun_use_values = 0x7f070001;
        public static final int answer_choices = 0x7f070002;
        public static final int audio_implementation_choices = 0x7f070003;
        public static final int audio_implementation_values = 0x7f070004;
        public static final int auto_on_off_choices = 0x7f070005;
        public static final int auto_on_off_values = 0x7f070006;
        /**
         * band_types (0x07) and band_types_name (0x08) are adjacent. After them the class jumps to
         * clock_rate_choices at 0x0e.
         */
        public static final int band_types = 0x7f070007;
        public static final int band_types_name = 0x7f070008;
        public static final int clock_rate_choices = 0x7f07000e;
        public static final int clock_rate_values = 0x7f07000f;
        public static final int contact_rewrite_method_choices = 0x7f070011;
        public static final int contact_rewrite_method_values = 0x7f070012;
        public static final int data_type_choices = 0x7f070013;
        public static final int data_type_values = 0x7f070014;
        /**
         * default_smiley_names (0x15) and default_smiley_texts (0x16) are adjacent arrays. Nothing
         * here checks that their items line up one-to-one.
         */
        public static final int default_smiley_names = 0x7f070015;
        public static final int default_smiley_texts = 0x7f070016;
        public static final int dial_press_mode_choices = 0x7f070017;
        public static final int dial_press_mode_values = 0x7f070018;
        public static final int dtmf_mode_choices = 0x7f070019;
        public static final int dtmf_mode_values = 0x7f07001a;
        public static final int echo_mode_choices = 0x7f07001b;
        public static final int echo_mode_values = 0x7f07001c;
        /**
         * filters_action (0x1d) and filters_type (0x1e) are a pair without the _choices/_values
         * naming.
         */
        public static final int filters_action = 0x7f07001d;
        public static final int filters_type = 0x7f07001e;
        public static final int gsm_integration_type_choices = 0x7f07001f;
        public static final int gsm_integration_type_values = 0x7f070020;
        public static final int h264_level_choices = 0x7f070021;
        public static final int h264_level_values = 0x7f070022;
        public static final int h264_profile_choices = 0x7f070023;
        public static final int h264_profile_values = 0x7f070024;
        /**
         * lockscreen_answer_choices, lockscreen_direction_descriptions and
         * lockscreen_targets_when_incall are 0x27, 0x28 and 0x29. Entries 0x25 and 0x26 have no
         * constant.
         */
        public static final int lockscreen_answer_choices = 0x7f070027;
        public static final int lockscreen_direction_descriptions = 0x7f070028;
        public static final int lockscreen_targets_when_incall = 0x7f070029;
        public static final int micro_source_choices = 0x7f07002a;
        public static final int micro_source_values = 0x7f07002b;
        public static final int presence_status_names = 0x7f07002c;
        public static final int reg_use_proxy_choices = 0x7f07002e;
        public static final int reg_use_proxy_values = 0x7f07002f;
        public static final int replace_type = 0x7f070030;
        public static final int scheme_choices = 0x7f070031;
        public static final int scheme_values = 0x7f070032;
        public static final int sip_audio_mode_choices = 0x7f070033;
        public static final int sip_audio_mode_values = 0x7f070034;
        public static final int sip_data_sources = 0x7f070035;
        public static final int tls_method_choices = 0x7f070037;
        public static final int tls_method_values = 0x7f070038;
        public static final int transport_choices = 0x7f07003a;
        public static final int transport_values = 0x7f07003b;
        public static final int unlocker_type_choices = 0x7f07003f;
        public static final int unlocker_type_values = 0x7f070040;
        public static final int uri_scheme_choices = 0x7f070041;
        public static final int uri_scheme_values = 0x7f070042;
        /**
         * The srtp and zrtp arrays come in account (_acc_) and general variants, each with its own
         * choices/values pair, 0x43 to 0x4a. The account and general forms are separate resources.
         */
        public static final int use_srtp_acc_choices = 0x7f070043;
        public static final int use_srtp_acc_values = 0x7f070044;
        public static final int use_srtp_choices = 0x7f070045;
        public static final int use_srtp_values = 0x7f070046;
        public static final int use_zrtp_acc_choices = 0x7f070047;
        public static final int use_zrtp_acc_values = 0x7f070048;
        public static final int use_zrtp_choices = 0x7f070049;
        /**
         * use_zrtp_values is 0x7f07004a, the last array.
         */
        public static final int use_zrtp_values = 0x7f07004a;
    }

    /**
     * Identifiers of XML resources with type byte 0x05. They take entries 0x00 and 0x01, then 0x05
     * through 0x15 without a gap.
     */
    public static final class xml {
        public static final int appshortcut_info = 0x7f050000;
        public static final int appwidget_info = 0x7f050001;
        /**
         * prefs_calls at 0x05 shares its name with the string prefs_calls at 0x7f0d0435. Code that
         * loads a preference file must use this xml constant.
         */
        public static final int prefs_calls = 0x7f050005;
        public static final int prefs_headers = 0x7f050006;
        public static final int prefs_media = 0x7f050007;
        public static final int prefs_media_band_types = 0x7f050008;
        public static final int prefs_media_troubleshoot = 0x7f050009;
        public static final int prefs_network = 0x7f05000a;
        public static final int prefs_network_keep_alive = 0x7f05000b;
        public static final int prefs_network_secure = 0x7f05000c;
        public static final int prefs_network_sip_protocol = 0x7f05000d;
        public static final int prefs_ui = 0x7f05000e;
        /**
         * The w_*_preferences files are consecutive, 0x0f through 0x15, in name order.
         */
        public static final int w_advanced_preferences = 0x7f05000f;
        public static final int w_alternate_server_preferences = 0x7f050010;
        public static final int w_auth_and_proxy_preferences = 0x7f050011;
        public static final int w_authorization_preferences = 0x7f050012;
        public static final int w_basic_preferences = 0x7f050013;
        public static final int w_expert_preferences = 0x7f050014;
        public static final int w_simple_preferences = 0x7f050015;
    }

    /**
     * Style identifiers with type byte 0x0e. Android's resource compiler writes a dot in a style
     * name as an underscore in the field name, so names with several parts appear joined by
     * underscores here.
     */
    public static final class style {
        /**
         * ButtonBar is 0x03, ButtonBar_AlertDialog 0x04 and ButtonBarButton 0x05, yet
         * ButtonBarButton is declared first. As elsewhere, each value is explicit, so declaration
         * order carries no meaning.
         */
        public static final int ButtonBar = 0x7f0e0003;
        public static final int ButtonBarButton = 0x7f0e0005;
        public static final int ButtonBar_AlertDialog = 0x7f0e0004;
        /**
         * DarkTheme, DarkTheme_Dialog and DarkTheme_NoTitle are consecutive, 0x06 to 0x08.
         */
        public static final int DarkTheme = 0x7f0e0006;
        public static final int DarkTheme_Dialog = 0x7f0e0007;
        public static final int DarkTheme_NoTitle = 0x7f0e0008;
        public static final int DialPadRow = 0x7f0e000a;
        public static final int DialtactsDialpadButtonStyle = 0x7f0e000b;
        public static final int DialtactsDigitsTextAppearance = 0x7f0e000c;
        public static final int NotificationText = 0x7f0e0012;
        public static final int NotificationTitle = 0x7f0e0013;
        /**
         * The Sherlock___ styles run from 0x37 to 0x41 without a gap.
         */
        public static final int Sherlock___TextAppearance_Small = 0x7f0e0037;
        public static final int Sherlock___Theme = 0x7f0e0038;
        public static final int Sherlock___Theme_DarkActionBar = 0x7f0e0039;
        public static final int Sherlock___Theme_Light = 0x7f0e003a;
        public static final int Sherlock___Widget_ActionBar = 0x7f0e003b;
        public static final int Sherlock___Widget_ActionMode = 0x7f0e003c;
        public static final int Sherlock___Widget_ActivityChooserView = 0x7f0e003d;
        public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f0e003e;
        public static final int Sherlock___Widget_Holo_ListView = 0x7f0e003f;
        public static final int Sherlock___Widget_Holo_Spinner = 0x7f0e0040;
        public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f0e0041;
        /**
         * The TextAppearance_Sherlock styles fill 0x44 through 0x5d without a gap.
         * TextAppearance_SlidingTabActive and TextAppearance_SlidingTabNormal follow at 0x5e and
         * 0x5f.
         */
        public static final int TextAppearance_Sherlock = 0x7f0e0044;
        public static final int TextAppearance_Sherlock_Light_SearchResult = 0x7f0e0045;
        public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 0x7f0e0046;
        public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 0x7f0e0047;
        public static final int TextAppearance_Sherlock_Light_Small = 0x7f0e0048;
        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f0e0049;
        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f0e004a;
        public static final int TextAppearance_Sherlock_SearchResult = 0x7f0e004b;
        public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 0x7f0e004c;
        public static final int TextAppearance_Sherlock_SearchResult_Title = 0x7f0e004d;
        public static final int TextAppearance_Sherlock_Small = 0x7f0e004e;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f0e004f;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f0e0050;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f0e0051;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f0e0052;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f0e0053;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f0e0054;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f0e0055;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f0e0056;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f0e0057;
        public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f0e0058;
        public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f0e0059;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f0e005a;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f0e005b;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f0e005c;
        public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f0e005d;
        public static final int TextAppearance_SlidingTabActive = 0x7f0e005e;
        public static final int TextAppearance_SlidingTabNormal = 0x7f0e005f;
        /**
         * Theme is 0x60 and Theme_Sherlock is 0x62. Entry 0x61 has no constant.
         */
        public static final int Theme = 0x7f0e0060;
        public static final int Theme_Sherlock = 0x7f0e0062;
        public static final int Theme_Sherlock_Light = 0x7f0e0063;
        public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f0e0064;
        public static final int Theme_Sherlock_Light_NoActionBar = 0x7f0e0065;
        public static final int Theme_Sherlock_NoActionBar = 0x7f0e0066;
        /**
         * Theme_Transparent is 0x67. The next style, Widget, jumps to 0x73.
         */
        public static final int Theme_Transparent = 0x7f0e0067;
        /**
         * The Widget_ styles fill 0x73 through 0xa1 without a gap.
         */
        public static final int Widget = 0x7f0e0073;
        public static final int Widget_Sherlock_ActionBar = 0x7f0e0074;
        public static final int Widget_Sherlock_ActionBar_Solid = 0x7f0e0075;
        public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f0e0076;
        public static final int Widget_Sherlock_ActionBar_TabText = 0x7f0e0077;
        public static final int Widget_Sherlock_ActionBar_TabView = 0x7f0e0078;
        public static final int Widget_Sherlock_ActionButton = 0x7f0e0079;
        public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f0e007a;
        public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f0e007b;
        public static final int Widget_Sherlock_ActionMode = 0x7f0e007c;
        public static final int Widget_Sherlock_ActivityChooserView = 0x7f0e007d;
        public static final int Widget_Sherlock_Button_Small = 0x7f0e007e;
        public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f0e007f;
        public static final int Widget_Sherlock_Light_ActionBar = 0x7f0e0080;
        public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f0e0081;
        public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f0e0082;
        public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f0e0083;
        public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f0e0084;
        public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f0e0085;
        public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f0e0086;
        public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f0e0087;
        public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f0e0088;
        public static final int Widget_Sherlock_Light_ActionButton = 0x7f0e0089;
        public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f0e008a;
        public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f0e008b;
        public static final int Widget_Sherlock_Light_ActionMode = 0x7f0e008c;
        public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f0e008d;
        public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f0e008e;
        public static final int Widget_Sherlock_Light_Button_Small = 0x7f0e008f;
        public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f0e0090;
        public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f0e0091;
        public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f0e0092;
        public static final int Widget_Sherlock_Light_PopupMenu = 0x7f0e0093;
        public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f0e0094;
        public static final int Widget_Sherlock_Light_ProgressBar = 0x7f0e0095;
        public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f0e0096;
        public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f0e0097;
        public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f0e0098;
        public static final int Widget_Sherlock_ListPopupWindow = 0x7f0e0099;
        public static final int Widget_Sherlock_ListView_DropDown = 0x7f0e009a;
        public static final int Widget_Sherlock_PopupMenu = 0x7f0e009b;
        public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f0e009c;
        public static final int Widget_Sherlock_ProgressBar = 0x7f0e009d;
        public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f0e009e;
        public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f0e009f;
        public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f0e00a0;
        public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f0e00a1;
        /**
         * formWhiteBlock (0xa5), homeTabIndicatorText (0xa6) and list_left_column (0xa9) start
         * with lower-case letters, so they sort after every capitalised style.
         */
        public static final int formWhiteBlock = 0x7f0e00a5;
        public static final int homeTabIndicatorText = 0x7f0e00a6;
        public static final int list_left_column = 0x7f0e00a9;
    }

    /**
     * Integer resource identifiers with type byte 0x0c. The number is a key; the integer itself is
     * read from the resource table.
     */
    public static final class integer {
        public static final int abs__max_action_buttons = 0x7f0c0000;
        public static final int currentVersion = 0x7f0c0001;
        /**
         * The dialpad_layout_weight_ integers are 0x02, 0x04, 0x06 and 0x07. Entries 0x03 and 0x05
         * have no constant, so stepping from one weight to the next by a fixed amount would fail.
         */
        public static final int dialpad_layout_weight_additional_buttons = 0x7f0c0002;
        public static final int dialpad_layout_weight_autocomplete_list = 0x7f0c0004;
        public static final int dialpad_layout_weight_dialpad = 0x7f0c0006;
        public static final int dialpad_layout_weight_digits = 0x7f0c0007;
    }
}
