/*
 * Defines only static final int constants, sorted into five nested holders: ColorRes, DrawableRes,
 * IdRes, LayoutRes and StringRes. No methods or mutable state exist here, so nothing is computed
 * or called. In every holder all constants share the same upper 16 bits (0x7f06 for ColorRes,
 * 0x7f02 for DrawableRes, 0x7f09 for IdRes, 0x7f03 for LayoutRes and 0x7f08 for StringRes), and no
 * value repeats within a holder. Each constant is a constant variable, so javac copies its value
 * into every class that uses it. Changing a value therefore requires recompiling those classes,
 * and the constants can serve as switch case labels.
 */
package unnamed;

/**
 * The outer class has no members besides the nested holders and acts only as a namespace. Every
 * constant is a plain int, so the compiler cannot tell a ColorRes value from a StringRes or IdRes
 * value. Passing one from the wrong holder compiles without complaint, and keeping them apart is
 * up to the caller.
 */
public final class AppResources {
    /**
     * Its 31 constants fill 0x7f060000 through 0x7f06001e with no gaps and no repeats. They are
     * listed in ASCII name order, not value order: underscore names come first, upper-case letters
     * before lower-case ones, then the word names. Finding which name holds a given value means
     * scanning the whole list, and 0x7f06001f is the first value past the range.
     */
    public static final class ColorRes {
        public static final int _000000 = 0x7f060004;
        public static final int _00acc3 = 0x7f060019;
        public static final int _0ec5ba = 0x7f06000f;
        public static final int _16f4e7 = 0x7f06001a;
        public static final int _48afc5 = 0x7f06000a;
        public static final int _494949 = 0x7f060008;
        public static final int _5f971e = 0x7f06000c;
        public static final int _696969 = 0x7f060007;
        /**
         * The name reads like a number, but the value is 0x7f060001. As everywhere here, only the
         * value reaches the code that uses it.
         */
        public static final int _7f000000 = 0x7f060001;
        public static final int _88af35 = 0x7f06000b;
        public static final int _9dabaa = 0x7f060015;
        /**
         * _BBBBBB (0x7f060003) and _bbbbbb (0x7f060006) differ only in letter case. Java
         * identifiers are case-sensitive, so a slip in case silently selects the other value.
         */
        public static final int _BBBBBB = 0x7f060003;
        public static final int _FFFFFF = 0x7f060002;
        public static final int _a8a8a8 = 0x7f060005;
        public static final int _b4d0d2 = 0x7f060018;
        /**
         * Second of the case-differing pair; see _BBBBBB above.
         */
        public static final int _bbbbbb = 0x7f060006;
        public static final int _bbbec2 = 0x7f060013;
        public static final int _cccccc = 0x7f06000e;
        public static final int _d0d0d0 = 0x7f060017;
        public static final int _d4e4e3 = 0x7f060016;
        public static final int _d8d8d8 = 0x7f060011;
        public static final int _dde2e7 = 0x7f06001b;
        public static final int _dfdfdf = 0x7f060012;
        public static final int _e0e0e0 = 0x7f06000d;
        public static final int _e5e5e5 = 0x7f060014;
        public static final int _f46200 = 0x7f060010;
        public static final int _ff9c00 = 0x7f060009;
        /**
         * The word-named constants follow all underscore names because '_' (0x5F) sorts before
         * lower-case letters in ASCII.
         */
        public static final int half_transparent = 0x7f06001c;
        public static final int half_white = 0x7f06001d;
        public static final int persent60_white = 0x7f06001e;
        /**
         * Holds the lowest value in ColorRes, 0x7f060000, even though it is listed last.
         */
        public static final int transparent = 0x7f060000;
    }

    /**
     * Unlike ColorRes, its 81 values rise strictly with name order, from 0x7f02014f at the top to
     * 0x7f02023c at the bottom. Many neighbours have gaps between them, for example 0x7f020153
     * followed by 0x7f020155. A new constant inserted by name keeps the ascending order only if
     * its value falls between those of its neighbours.
     */
    public static final class DrawableRes {
        public static final int background_0ec5ba_corner = 0x7f02014f;
        public static final int background_black_gradient_up = 0x7f020150;
        public static final int background_contact_corner = 0x7f020151;
        public static final int background_disable_corner = 0x7f020152;
        public static final int background_rectangle_dcdcdc = 0x7f020153;
        public static final int background_stroke_camera_coner = 0x7f020155;
        public static final int background_stroke_grey = 0x7f020156;
        public static final int background_width_solid = 0x7f020158;
        public static final int bg_black_visible_60_corner = 0x7f02015d;
        public static final int bg_blue_corner = 0x7f02015e;
        public static final int bg_green_corner = 0x7f020165;
        public static final int bg_grey_corner = 0x7f020166;
        public static final int bg_imgdefault = 0x7f020168;
        public static final int bg_music_widget = 0x7f02016d;
        public static final int bg_notice_circle = 0x7f020170;
        public static final int bg_orange_circle = 0x7f020171;
        public static final int bg_orange_corner = 0x7f020172;
        public static final int bg_patient_corner = 0x7f020173;
        public static final int bg_photo_empty = 0x7f020174;
        public static final int bg_red_corner = 0x7f020175;
        public static final int bg_stroke_grey = 0x7f020176;
        public static final int bg_stroke_grey_corner = 0x7f020177;
        public static final int bg_stroke_grey_corner_5 = 0x7f020178;
        public static final int bg_stroke_white_corner_5 = 0x7f020179;
        public static final int bg_white_corner = 0x7f02017b;
        public static final int bg_yema_highlight = 0x7f02017c;
        public static final int bg_yema_normal = 0x7f02017d;
        public static final int btn_0ec5ba_backgrund_coner = 0x7f020187;
        public static final int btn_background_bottom_corner = 0x7f02018c;
        public static final int btn_background_exit_corner = 0x7f02018f;
        public static final int btn_background_grey_corner = 0x7f020190;
        public static final int btn_background_more = 0x7f020191;
        public static final int btn_background_top_corner = 0x7f020192;
        public static final int btn_background_top_width_corner = 0x7f020193;
        public static final int btn_background_white_corner = 0x7f020194;
        /**
         * btn_backgrund and the other btn_backgrund names use a different spelling from
         * btn_background_white_corner just above. Each is a separate value, so only the exact
         * spelling selects the intended one.
         */
        public static final int btn_backgrund = 0x7f020195;
        public static final int btn_backgrund_circle = 0x7f020196;
        public static final int btn_backgrund_corner = 0x7f020197;
        public static final int btn_backgrund_grey = 0x7f020198;
        public static final int btn_backgrund_null = 0x7f020199;
        public static final int btn_backgrund_record_auth_corner = 0x7f02019a;
        public static final int btn_backgrund_white = 0x7f02019b;
        public static final int btn_bb_backgrund_coner = 0x7f02019c;
        /**
         * btn_check_off and btn_check_on hold the consecutive values 0x7f02019d and 0x7f02019e.
         */
        public static final int btn_check_off = 0x7f02019d;
        public static final int btn_check_on = 0x7f02019e;
        public static final int btn_confirm_left_corner = 0x7f0201a2;
        public static final int btn_confirm_right_corner = 0x7f0201a3;
        public static final int btn_def_backgrund_coner = 0x7f0201a4;
        public static final int btn_input = 0x7f0201af;
        public static final int btn_return = 0x7f0201bd;
        public static final int btn_returngrey = 0x7f0201be;
        public static final int btn_stroke_grey_coner = 0x7f0201c4;
        public static final int button_jindu = 0x7f0201cb;
        public static final int dot_highlight = 0x7f0201d2;
        public static final int dot_normal = 0x7f0201d3;
        public static final int ic_launcher = 0x7f0201d7;
        public static final int icon_add_fabu = 0x7f0201da;
        public static final int icon_addimg = 0x7f0201db;
        public static final int icon_addtobingli_layout = 0x7f0201dc;
        public static final int icon_arrowdown_white = 0x7f0201de;
        public static final int icon_arrowgrey_down = 0x7f0201df;
        public static final int icon_arrowgrey_up = 0x7f0201e1;
        public static final int icon_arrowup_white = 0x7f0201e2;
        public static final int icon_cover_layout = 0x7f0201f0;
        public static final int icon_delete_daka = 0x7f0201f2;
        public static final int icon_delete_layout = 0x7f0201f4;
        public static final int icon_deletegrey_searchbar = 0x7f0201f5;
        public static final int icon_female_big = 0x7f0201fb;
        public static final int icon_loading = 0x7f020206;
        public static final int icon_loading_s = 0x7f020207;
        public static final int icon_male_big = 0x7f020208;
        public static final int icon_more_nav = 0x7f02020c;
        public static final int icon_rightarrow_white = 0x7f020218;
        public static final int icon_save_layout = 0x7f02021a;
        public static final int input_bb = 0x7f020233;
        public static final int line_jindu_green = 0x7f020234;
        public static final int line_jindu_grey = 0x7f020235;
        public static final int line_jindu_white = 0x7f020236;
        public static final int music_progress_horizontal_dark = 0x7f020238;
        public static final int pull_arrow_down = 0x7f02023b;
        public static final int pull_loading = 0x7f02023c;
    }

    /**
     * Its 85 constants hold 85 different values between 0x7f090000 and 0x7f090334, listed by name
     * rather than by value. Names with a common prefix often sit close in value: the
     * pull_to_refresh_header_* group lies within 0x7f09032c to 0x7f090332. login_account_del_iv
     * and login_account_phone_tv (0x7f090334 and 0x7f090333) lie far from the other login_*
     * values, which run from 0x7f090074 to 0x7f09007e.
     */
    public static final class IdRes {
        public static final int albums_count_tv = 0x7f09031f;
        public static final int albums_layout_rl = 0x7f09031d;
        public static final int albums_name_tv = 0x7f09031e;
        public static final int back_iv = 0x7f090015;
        public static final int banner_bottom_ll = 0x7f0902a4;
        public static final int banner_layout_vp = 0x7f0902a3;
        public static final int cancel_btn = 0x7f09010c;
        public static final int cancel_tv = 0x7f09011d;
        public static final int ci_cancel_tv = 0x7f0902a7;
        public static final int ci_photo_album_tv = 0x7f0902a6;
        public static final int ci_photograph_tv = 0x7f0902a5;
        public static final int confirm_cancel_tv = 0x7f0902b4;
        public static final int confirm_ok_tv = 0x7f0902b3;
        public static final int confirm_title_tv = 0x7f0902b2;
        public static final int corver_btn = 0x7f0902c5;
        public static final int del_btn = 0x7f0902c4;
        public static final int del_iv = 0x7f0902bc;
        public static final int del_tv = 0x7f0902ba;
        public static final int female_tv = 0x7f0902e1;
        public static final int finish = 0x7f090236;
        public static final int first_btn = 0x7f0902b0;
        public static final int head_title_tv = 0x7f0902bb;
        public static final int im_add_record_btn = 0x7f0902c2;
        public static final int im_more_ll = 0x7f0902c0;
        public static final int im_save_btn = 0x7f0902c1;
        public static final int image_check = 0x7f090223;
        public static final int image_content_cvp = 0x7f0902be;
        public static final int image_item = 0x7f09023a;
        public static final int llytItems = 0x7f0902c6;
        public static final int load_progressbar = 0x7f09031a;
        /**
         * login_account_avatar_iv through login_account_et and login_btn all fall in the block
         * 0x7f090074 to 0x7f09007e, as do the re_* names further down.
         */
        public static final int login_account_avatar_iv = 0x7f090075;
        public static final int login_account_del_iv = 0x7f090334;
        public static final int login_account_et = 0x7f090076;
        public static final int login_account_more_lv = 0x7f09007e;
        public static final int login_account_phone_tv = 0x7f090333;
        public static final int login_btn = 0x7f09007a;
        public static final int login_more_account_iv = 0x7f090077;
        public static final int login_pwd_et = 0x7f090078;
        public static final int login_send_code_btn = 0x7f090079;
        public static final int login_top_layout_ll = 0x7f090074;
        public static final int mRecyclerView = 0x7f09031c;
        public static final int main_fram = 0x7f090320;
        public static final int main_sv = 0x7f0900ca;
        public static final int male_tv = 0x7f0902e0;
        public static final int more_iv = 0x7f0902bd;
        public static final int more_ll = 0x7f0902c3;
        public static final int msg_ll = 0x7f0902cc;
        public static final int msg_tv = 0x7f0902cd;
        public static final int multi_pick_content_cvp = 0x7f09031b;
        public static final int ok_btn = 0x7f0902d6;
        public static final int one_btn = 0x7f0902e3;
        public static final int preview = 0x7f090221;
        /**
         * The three pull_to_load_footer_* values run 0x7f090329 to 0x7f09032b, just below the
         * header group.
         */
        public static final int pull_to_load_footer_content = 0x7f090329;
        public static final int pull_to_load_footer_hint_textview = 0x7f09032b;
        public static final int pull_to_load_footer_progressbar = 0x7f09032a;
        public static final int pull_to_refresh_header_arrow = 0x7f090331;
        public static final int pull_to_refresh_header_content = 0x7f09032c;
        public static final int pull_to_refresh_header_hint_textview = 0x7f09032e;
        public static final int pull_to_refresh_header_progressbar = 0x7f090332;
        public static final int pull_to_refresh_header_text = 0x7f09032d;
        public static final int pull_to_refresh_header_time = 0x7f090330;
        public static final int pull_to_refresh_last_update_time_text = 0x7f09032f;
        public static final int re_MIP_RR_tv = 0x7f09007d;
        public static final int re_agree_MIP_RR_layout_ll = 0x7f09007b;
        public static final int re_agree_tv = 0x7f09007c;
        public static final int return_ll = 0x7f0902ca;
        public static final int return_tv = 0x7f0902cb;
        public static final int save_tv = 0x7f09003b;
        public static final int second_btn = 0x7f0902b1;
        public static final int shadow_ll = 0x7f0902bf;
        public static final int switcherLayout = 0x7f090007;
        /**
         * tag_first and tag_second hold the two lowest IdRes values, 0x7f090000 and 0x7f090001.
         */
        public static final int tag_first = 0x7f090000;
        public static final int tag_second = 0x7f090001;
        public static final int tel_first_tv = 0x7f0902d7;
        public static final int tel_ll = 0x7f09010a;
        public static final int tel_second_tv = 0x7f0902d8;
        public static final int tel_tv = 0x7f0902ce;
        public static final int text_title = 0x7f09001f;
        public static final int three_btn = 0x7f0902e5;
        public static final int title = 0x7f0901c6;
        public static final int title_back = 0x7f0901c7;
        public static final int title_right = 0x7f090321;
        public static final int title_tv = 0x7f090016;
        public static final int top_title_tv = 0x7f0902e2;
        public static final int two_btn = 0x7f0902e4;
    }

    /**
     * Like DrawableRes, its 21 values ascend with name order, from 0x7f030012 for act_login_new to
     * 0x7f0300c2 for v_account_item_layout, with gaps in between.
     */
    public static final class LayoutRes {
        public static final int act_login_new = 0x7f030012;
        public static final int banner = 0x7f030096;
        public static final int choose_image = 0x7f030097;
        public static final int dialog_bottom_view = 0x7f03009d;
        public static final int dialog_confirm = 0x7f03009e;
        public static final int dialog_delete = 0x7f0300a0;
        public static final int dialog_image_browser = 0x7f0300a1;
        public static final int dialog_items = 0x7f0300a2;
        public static final int dialog_order_contact = 0x7f0300a4;
        public static final int dialog_return_tel = 0x7f0300a7;
        public static final int dialog_sex = 0x7f0300ac;
        public static final int dialog_three_btn_view = 0x7f0300ad;
        public static final int loading = 0x7f0300b9;
        public static final int multi_pick_browser = 0x7f0300ba;
        public static final int multi_pick_fram_main = 0x7f0300bb;
        public static final int multi_pick_item = 0x7f0300bc;
        public static final int multi_pick_rv = 0x7f0300bd;
        public static final int multi_pick_title = 0x7f0300be;
        public static final int pull_to_load_footer = 0x7f0300c0;
        public static final int pull_to_refresh_header = 0x7f0300c1;
        public static final int v_account_item_layout = 0x7f0300c2;
    }

    /**
     * Its 44 constants fill 0x7f080000 through 0x7f08002b with no gaps or repeats, listed by name
     * rather than by value. app_name holds the lowest value and str_record_link_dialog_title the
     * highest.
     */
    public static final class StringRes {
        public static final int all_photos = 0x7f080013;
        public static final int app_name = 0x7f080000;
        /**
         * The pull_to_refresh_* and pushmsg_center_* names together cover 0x7f080001 to
         * 0x7f08000d, apart from app_name at 0x7f080000.
         */
        public static final int pull_to_refresh_footer_hint_ready = 0x7f08000c;
        public static final int pull_to_refresh_header_hint_loading = 0x7f08000a;
        public static final int pull_to_refresh_header_hint_normal = 0x7f080007;
        public static final int pull_to_refresh_header_hint_normal2 = 0x7f080008;
        public static final int pull_to_refresh_header_hint_ready = 0x7f080009;
        public static final int pull_to_refresh_header_last_time = 0x7f08000b;
        public static final int pull_to_refresh_refreshing_label = 0x7f08000d;
        public static final int pushmsg_center_load_more_ongoing_text = 0x7f080006;
        public static final int pushmsg_center_no_more_msg = 0x7f080001;
        public static final int pushmsg_center_pull_down_text = 0x7f080003;
        public static final int pushmsg_center_pull_down_update_time = 0x7f080005;
        public static final int pushmsg_center_pull_release_text = 0x7f080004;
        public static final int pushmsg_center_pull_up_text = 0x7f080002;
        public static final int quit_tips = 0x7f080014;
        public static final int scan_text = 0x7f080011;
        public static final int str_cancel = 0x7f080017;
        public static final int str_code_is_not_send = 0x7f080025;
        public static final int str_failed_network = 0x7f08000e;
        public static final int str_failed_request = 0x7f08000f;
        public static final int str_im_load_fail = 0x7f080018;
        public static final int str_input_code_er = 0x7f08001f;
        public static final int str_input_phone_er = 0x7f08002a;
        public static final int str_input_pwd_range_er = 0x7f080020;
        public static final int str_login = 0x7f08001c;
        public static final int str_login_fail = 0x7f08001e;
        public static final int str_login_mobile_hint = 0x7f080019;
        public static final int str_login_pwd_hint = 0x7f08001b;
        public static final int str_login_send_code_ing = 0x7f080029;
        public static final int str_login_send_code_success = 0x7f080028;
        public static final int str_login_success = 0x7f08001d;
        public static final int str_newlogin = 0x7f080027;
        public static final int str_photo_album = 0x7f080016;
        public static final int str_photograph = 0x7f080015;
        public static final int str_record_link_dialog_title = 0x7f08002b;
        public static final int str_send_code = 0x7f080021;
        public static final int str_send_code_er = 0x7f080023;
        public static final int str_send_code_ing = 0x7f080024;
        public static final int str_send_code_un_receive = 0x7f080022;
        public static final int str_session_content = 0x7f080026;
        public static final int str_sys_bottom_hint_text = 0x7f080012;
        public static final int str_timeout_request = 0x7f080010;
        public static final int str_verify_code_hint = 0x7f08001a;
    }
}
