package com.dorvavan.market;

public final class R {
	public static final class style {
        public static final int AppBaseTheme = 0x7f0a0044;
        public static final int AppStartTheme = 0x7f0a0046;
        public static final int AppTheme = 0x7f0a0045;
        public static final int Aliwx_ChattingDetailStyle_default = 0x7f0a0012;
        public static final int Aliwx_ChattingDetailStyle_green = 0x7f0a0014;
        public static final int Aliwx_ChattingDetailStyle_orange = 0x7f0a0015;
        public static final int Aliwx_ContentOverlay = 0x7f0a0010;
        public static final int Aliwx_ContentOverlay_default = 0x7f0a0013;
        public static final int Aliwx_ConverationStyle_default = 0x7f0a0011;
        public static final int Aliwx_DialogWindowTitle = 0x7f0a0033;
        public static final int Aliwx_Theme_Translucent = 0x7f0a0030;
        public static final int Aliwx_WXAnimation_Activity = 0x7f0a0016;
        public static final int aliwx_My_Theme_Dialog_Alert = 0x7f0a0032;
        public static final int aliwx_chatting_detail_chat_send_style = 0x7f0a002d;
        public static final int aliwx_chatting_detail_expand_style = 0x7f0a002a;
        public static final int aliwx_chatting_detail_input_text_style = 0x7f0a0029;
        public static final int aliwx_chatting_detail_item_style = 0x7f0a0034;
        public static final int aliwx_chatting_detail_phrase_style = 0x7f0a002b;
        public static final int aliwx_chatting_detail_record_button_style = 0x7f0a0028;
        public static final int aliwx_chatting_detail_record_style = 0x7f0a002c;
        public static final int aliwx_chatting_detail_show_time_style = 0x7f0a0024;
        public static final int aliwx_chatting_detail_sysmsg_style = 0x7f0a0027;
        public static final int aliwx_chatting_detail_text_left_style = 0x7f0a0026;
        public static final int aliwx_chatting_detail_text_right_style = 0x7f0a0025;
        public static final int aliwx_check_code_question_style = 0x7f0a0031;
        public static final int aliwx_column_first_grade_style = 0x7f0a003c;
        public static final int aliwx_column_first_grade_with_click_style = 0x7f0a003d;
        public static final int aliwx_column_msg_style_1_line = 0x7f0a0022;
        public static final int aliwx_column_msg_time_style = 0x7f0a0023;
        public static final int aliwx_column_msg_title_style = 0x7f0a0021;
        public static final int aliwx_column_second_grade_style = 0x7f0a0041;
        public static final int aliwx_column_second_grade_with_click_style = 0x7f0a0042;
        public static final int aliwx_column_third_grade_style = 0x7f0a003e;
        public static final int aliwx_column_third_grade_with_click_style = 0x7f0a003f;
        public static final int aliwx_common_first_text_style = 0x7f0a000d;
        public static final int aliwx_common_head_style = 0x7f0a000f;
        public static final int aliwx_common_head_view_style = 0x7f0a002f;
        public static final int aliwx_common_head_view_style_external = 0x7f0a0043;
        public static final int aliwx_common_popup_bg_animation = 0x7f0a003a;
        public static final int aliwx_common_text_shadow_white_offset_0_2_75_down = 0x7f0a0040;
        public static final int aliwx_common_title_left_btn_shadow = 0x7f0a0019;
        public static final int aliwx_common_title_left_btn_shadow_white = 0x7f0a001a;
        public static final int aliwx_common_title_right_btn_shadow = 0x7f0a001b;
        public static final int aliwx_common_title_right_btn_shadow_white = 0x7f0a001c;
        public static final int aliwx_common_title_style = 0x7f0a0017;
        public static final int aliwx_common_title_style_blue = 0x7f0a0018;
        public static final int aliwx_common_title_text_shadow = 0x7f0a001d;
        public static final int aliwx_common_title_text_shadow_white = 0x7f0a001e;
        public static final int aliwx_common_white_btn_text_style = 0x7f0a000e;
        public static final int aliwx_dividedListStyle = 0x7f0a000c;
        public static final int aliwx_messageactivity_menu_animation = 0x7f0a003b;
        public static final int aliwx_pull_to_refresh_text_sytle = 0x7f0a002e;
        public static final int aliwx_radio_button_style = 0x7f0a0020;
        public static final int aliwx_self_title_text_shadow = 0x7f0a001f;
        public static final int goods_focus_price_style = 0x7f0a0039;
        public static final int loadingDialogNoTitle = 0x7f0a0002;
        public static final int mDialog = 0x7f0a0003;
        public static final int mDialogActivityBottomAnimation = 0x7f0a0008;
        public static final int mDialogActivityFadeAnimation = 0x7f0a0009;
        public static final int mDialogFadeAnimation = 0x7f0a000a;
        public static final int m_media_controller_seekbar = 0x7f0a0005;
        public static final int order_focus_grey_style = 0x7f0a0038;
        public static final int order_focus_id_grey_style = 0x7f0a0036;
        public static final int order_focus_id_style = 0x7f0a0037;
        public static final int orders_cancle_radio = 0x7f0a0047;
        public static final int themeDialogNoTitle = 0x7f0a0004;
        public static final int themeDialogNoTitle_holo = 0x7f0a000b;
        public static final int themeDialogNoTitleAnimation = 0x7f0a0007;
        public static final int themeDialogNoTitleRadius = 0x7f0a0048;
        public static final int title_bg_set = 0x7f0a0000;
        public static final int title_text_default = 0x7f0a0001;
        public static final int trade_focus_title_style = 0x7f0a0035;
        public static final int viewBorder2 = 0x7f0a0006;
    }
    public static final class styleable {
        public static final int DragSortListView_collapsed_height = 0x00000000;
        public static final int DragSortListView_drag_scroll_start = 0x00000001;
        public static final int DragSortListView_max_drag_scroll_speed = 0x00000002;
        public static final int DragSortListView_float_background_color = 0x00000003;
        public static final int DragSortListView_remove_mode = 0x00000004;
        public static final int DragSortListView_track_drag_sort = 0x00000005;
        public static final int DragSortListView_float_alpha = 0x00000006;
        public static final int DragSortListView_slide_shuffle_speed = 0x00000007;
        public static final int DragSortListView_remove_animation_duration = 0x00000008;
        public static final int DragSortListView_drop_animation_duration = 0x00000009;
        public static final int DragSortListView_drag_enabled = 0x0000000a;
        public static final int DragSortListView_sort_enabled = 0x0000000b;
        public static final int DragSortListView_remove_enabled = 0x0000000c;
        public static final int DragSortListView_drag_start_mode = 0x0000000d;
        public static final int DragSortListView_drag_handle_id = 0x0000000e;
        public static final int DragSortListView_fling_handle_id = 0x0000000f;
        public static final int DragSortListView_click_remove_id = 0x00000010;
        public static final int DragSortListView_use_default_controller = 0x00000011;
        public static final int FlowLayout_horizontalSpacing = 0x00000000;
        public static final int FlowLayout_verticalSpacing = 0x00000001;
        public static final int LockPatternView_aspect = 0x00000000;
        public static final int LockPatternView_line = 0x00000001;
        public static final int LockPatternView_btnNormal = 0x00000002;
        public static final int LockPatternView_btnTouched = 0x00000003;
        public static final int LockPatternView_circleNormal = 0x00000004;
        public static final int LockPatternView_circleGreen = 0x00000005;
        public static final int LockPatternView_circleRed = 0x00000006;
        public static final int LockPatternView_arrowGreenUp = 0x00000007;
        public static final int LockPatternView_arrowRedUp = 0x00000008;
        public static final int FlowLayout_LayoutParams_layout_breakLine = 0x00000000;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 0x00000001;
        public static final int[] DragSortListView = {
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
            0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
            0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
            0x7f01003b, 0x7f01003c
        };
        public static final int[] FlowLayout = {
            0x7f010000, 0x7f010001
        };
        public static final int[] FlowLayout_LayoutParams = {
            0x7f010002, 0x7f010003
        };
        public static final int[] LockPatternView = {
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a
        };
    }
}
