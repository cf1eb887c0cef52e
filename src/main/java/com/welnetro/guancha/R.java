package com.welnetro.guancha;

public final class R {
	public static final class anim {
		/** 声音加载动画 */
		public static final int audio_loading = 0x7f040000;
		public static final int fade_in = 0x7f040001;
		public static final int fade_out = 0x7f040002;
		public static final int grow_from_bottom = 0x7f040003;
		public static final int grow_from_bottomleft_to_topright = 0x7f040004;
		public static final int grow_from_bottomright_to_topleft = 0x7f040005;
		public static final int grow_from_top = 0x7f040006;
		public static final int grow_from_topleft_to_bottomright = 0x7f040007;
		public static final int grow_from_topright_to_bottomleft = 0x7f040008;
		public static final int loading = 0x7f040009;
		public static final int loading_audio_play = 0x7f04000a;
		public static final int loading_audio_play_small = 0x7f04000b;
		public static final int loading_pulltorefresh = 0x7f04000c;
		public static final int push_down_in = 0x7f04000d;
		public static final int push_down_out = 0x7f04000e;
		public static final int push_left_in = 0x7f04000f;
		public static final int push_left_out = 0x7f040010;
		public static final int push_right_in = 0x7f040011;
		public static final int push_right_out = 0x7f040012;
		public static final int push_up_in = 0x7f040013;
		public static final int push_up_out = 0x7f040014;
		public static final int rail = 0x7f040015;
		public static final int shrink_from_bottom = 0x7f040016;
		public static final int shrink_from_bottomleft_to_topright = 0x7f040017;
		public static final int shrink_from_bottomright_to_topleft = 0x7f040018;
		public static final int shrink_from_top = 0x7f040019;
		public static final int shrink_from_topleft_to_bottomright = 0x7f04001a;
		public static final int shrink_from_topright_to_bottomleft = 0x7f04001b;
		public static final int slide_down_out = 0x7f04001c;
		public static final int slide_in_from_bottom = 0x7f04001d;
		public static final int slide_in_from_top = 0x7f04001e;
		public static final int slide_out_to_bottom = 0x7f04001f;
		public static final int slide_out_to_top = 0x7f040020;
		public static final int slide_right_out = 0x7f040021;
		public static final int slide_up_in = 0x7f040022;
	}

	public static final class array {
		public static final int preference_entries_iat_engine = 0x7f0a0000;
		public static final int preference_entries_iat_rate = 0x7f0a0004;
		public static final int preference_values_iat_engine = 0x7f0a0001;
		public static final int preference_values_iat_rate = 0x7f0a0005;
		public static final int preference_values_poi_city = 0x7f0a0003;
		public static final int preference_values_poi_province = 0x7f0a0002;
		public static final int UMageList = 0x7f0a0006;
		public static final int UMgenderList = 0x7f0a0007;
	}

	public static final class attr {
		public static final int adapterViewBackground = 0x7f010000;
		public static final int headerBackground = 0x7f010001;
		public static final int headerTextColor = 0x7f010002;
		public static final int mode = 0x7f010003;
		public static final int isDropDownStyle = 0x7f010004;
		public static final int isOnBottomStyle = 0x7f010005;
		/** 滑动至底部加载 */
		public static final int isAutoLoadOnBottom = 0x7f010006;
	}

	public static final class color {
		public static final int app_background_color = 0x7f070000;
		public static final int left_right_side_color = 0x7f070001;
		public static final int white = 0x7f070002;
		public static final int blue = 0x7f070003;
		public static final int black = 0x7f070004;
		public static final int gray = 0x7f070005;
		public static final int grayindextab = 0x7f070006;
		public static final int verygray = 0x7f070007;
		public static final int red = 0x7f070008;
		public static final int transparent = 0x7f070009;
		public static final int kuang_xian = 0x7f07000a;
		public static final int color_pull_refresh = 0x7f07000b;
		public static final int comment_score_red = 0x7f07000c;
		public static final int comment_score_green = 0x7f07000d;
		public static final int menu_left_pressed = 0x7f07000e;
		public static final int radiobg_press = 0x7f07000f;
		public static final int radiobg_normal = 0x7f070010;
		public static final int radiotext_color = 0x7f070011;
		public static final int jingcai_back_color = 0x7f070012;
		public static final int zuixin_back_color = 0x7f070013;
		public static final int drop_down_list_header_font_color = 0x7f070014;
		public static final int drop_down_list_header_second_font_color = 0x7f070015;
		public static final int drop_down_list_footer_font_color = 0x7f070016;
		/** 文章分类下拉footer背景字体颜色*/
		public static final int category_footer_color = 0x7f070017;
	}

	public static final class dimen {
		public static final int padding_small = 0x7f080000;
		public static final int padding_medium = 0x7f080001;
		public static final int padding_large = 0x7f080002;
		public static final int index_radiobutton_width = 0x7f080003;
		public static final int indicator_right_padding = 0x7f080004;
		public static final int indicator_corner_radius = 0x7f080005;
		public static final int indicator_internal_padding = 0x7f080006;
		/**
		 * 头/尾（上/下）统一左右方向填充
		 */
		public static final int header_footer_left_right_padding = 0x7f080007;
		/**
		 * 头/尾（上/下）统一内容上下方向填充
		 */
		public static final int header_footer_top_bottom_padding = 0x7f080008;
		/**
		 * 下拉头高度
		 */
		public static final int pulldown_headerview_height = 0x7f080009;
		public static final int pulldown_move_deviation = 0x7f08000a;
		/**
		 * 下拉移动渐变加速度
		 */
		public static final int pulldown_auto_incremental = 0x7f08000b;

		public static final int drop_down_list_header_padding_top = 0x7f08000c;
		public static final int drop_down_list_header_padding_bottom = 0x7f08000d;
		public static final int drop_down_list_header_progress_bar_height = 0x7f08000e;
		public static final int drop_down_list_footer_progress_bar_height = 0x7f08000f;
		public static final int image_thumbnail_size = 0x7f080010;
		public static final int image_thumbnail_spacing = 0x7f080011;
		public static final int image_detail_pager_margin = 0x7f080012;
	}

	public static final class drawable {
		public static final int account_define = 0x7f020000;
		public static final int amp1 = 0x7f020001;
		public static final int amp2 = 0x7f020002;
		public static final int amp3 = 0x7f020003;
		public static final int amp4 = 0x7f020004;
		public static final int amp5 = 0x7f020005;
		public static final int amp6 = 0x7f020006;
		public static final int amp7 = 0x7f020007;
		public static final int amp8 = 0x7f020008;
		public static final int amp9 = 0x7f020009;
		public static final int app_msg_item_source_to_pressed = 0x7f02000a;
		public static final int audio_button_background = 0x7f02000b;
		public static final int audio_input = 0x7f02000c;
		public static final int av_download_n = 0x7f02000d;
		public static final int back_comment_count = 0x7f02000e;
		public static final int back_comment_score = 0x7f02000f;
		public static final int back_comment_type = 0x7f020010;
		public static final int back_doc_tb = 0x7f020011;
		public static final int back_doc_tb_setting = 0x7f020012;
		public static final int back_index_guancha_category_bar = 0x7f020013;
		public static final int back_index_guancha_category_title_d = 0x7f020014;
		public static final int back_search_layout = 0x7f020015;
		public static final int back_search_top = 0x7f020016;
		public static final int back_shadow = 0x7f020017;
		public static final int back_shadow_index_guancha_category_bar = 0x7f020018;
		public static final int back_shadow_top_nav = 0x7f020019;
		public static final int back_txt_news_type_d = 0x7f02001a;
		public static final int back_txt_news_type_n = 0x7f02001b;
		public static final int background = 0x7f02001c;
		public static final int bangding_button = 0x7f02001d;
		public static final int bangding_d = 0x7f02001e;
		public static final int bangding_n = 0x7f02001f;
		public static final int bottom_tb_bg = 0x7f020020;
		public static final int btn_bottom_back_d = 0x7f020021;
		public static final int btn_bottom_back_n = 0x7f020022;
		public static final int btn_bottom_foward_d = 0x7f020023;
		public static final int btn_bottom_foward_n = 0x7f020024;
		public static final int btn_bottom_pause_d = 0x7f020025;
		public static final int btn_bottom_pause_n = 0x7f020026;
		public static final int btn_bottom_refesh_d = 0x7f020027;
		public static final int btn_bottom_refesh_n = 0x7f020028;
		public static final int btn_clear_search_bar = 0x7f020029;
		public static final int btn_clear_search_bar_d = 0x7f02002a;
		public static final int btn_clear_search_bar_n = 0x7f02002b;
		public static final int btn_close_search_bar = 0x7f02002c;
		public static final int btn_close_search_bar_d = 0x7f02002d;
		public static final int btn_close_search_bar_n = 0x7f02002e;
		public static final int btn_doc_return_top = 0x7f02002f;
		public static final int btn_doc_return_top_d = 0x7f020030;
		public static final int btn_doc_return_top_n = 0x7f020031;
		public static final int btn_doc_tb_next = 0x7f020032;
		public static final int btn_doc_tb_next_d = 0x7f020033;
		public static final int btn_doc_tb_next_n = 0x7f020034;
		public static final int btn_doc_tb_next_unclickable = 0x7f020035;
		public static final int btn_doc_tb_prev = 0x7f020036;
		public static final int btn_doc_tb_prev_d = 0x7f020037;
		public static final int btn_doc_tb_prev_n = 0x7f020038;
		public static final int btn_doc_tb_prev_unclickable = 0x7f020039;
		public static final int btn_doc_tb_setting = 0x7f02003a;
		public static final int btn_doc_tb_setting_d = 0x7f02003b;
		public static final int btn_doc_tb_setting_n = 0x7f02003c;
		public static final int btn_doc_tb_share = 0x7f02003d;
		public static final int btn_doc_tb_share_d = 0x7f02003e;
		public static final int btn_doc_tb_share_n = 0x7f02003f;
		public static final int btn_doc_tb_voice = 0x7f020040;
		public static final int btn_doc_tb_voice_d = 0x7f020041;
		public static final int btn_doc_tb_voice_n = 0x7f020042;
		public static final int btn_doc_tb_voice_unclickable = 0x7f020043;
		public static final int btn_doc_view_comment_count = 0x7f020044;
		public static final int btn_doc_view_comment_count_d = 0x7f020045;
		public static final int btn_doc_view_comment_count_n = 0x7f020046;
		public static final int btn_guancha_info_comment_d = 0x7f020047;
		public static final int btn_guancha_info_comment_n = 0x7f020048;
		public static final int btn_guancha_info_share_d = 0x7f020049;
		public static final int btn_guancha_info_share_n = 0x7f02004a;
		public static final int btn_guancha_list_comment_count = 0x7f02004b;
		public static final int btn_guancha_list_comment_count_d = 0x7f02004c;
		public static final int btn_guancha_list_comment_count_n = 0x7f02004d;
		public static final int btn_guanchainfo_comment_count = 0x7f02004e;
		public static final int btn_guanchainfo_share = 0x7f02004f;
		public static final int btn_nav_back = 0x7f020050;
		public static final int btn_nav_back_d = 0x7f020051;
		public static final int btn_nav_back_n = 0x7f020052;
		public static final int btn_nav_top_search = 0x7f020053;
		public static final int btn_speech_search_bar = 0x7f020054;
		public static final int btn_speech_search_bar_d = 0x7f020055;
		public static final int btn_speech_search_bar_n = 0x7f020056;
		public static final int btn_webview_foward = 0x7f020057;
		public static final int btn_webview_goback = 0x7f020058;
		public static final int btn_webview_pause = 0x7f020059;
		public static final int btn_webview_refesh = 0x7f02005a;
		public static final int cai = 0x7f02005b;
		public static final int cai_d = 0x7f02005c;
		public static final int cai_n = 0x7f02005d;
		public static final int chatfrom_voice_playing = 0x7f02005e;
		public static final int chatfrom_voice_playing_f1 = 0x7f02005f;
		public static final int chatfrom_voice_playing_f2 = 0x7f020060;
		public static final int chatfrom_voice_playing_f3 = 0x7f020061;
		public static final int chatfrom_voice_playing_f4 = 0x7f020062;
		public static final int chatfrom_voice_playing_small = 0x7f020063;
		public static final int chatfrom_voice_playing_small_f1 = 0x7f020064;
		public static final int chatfrom_voice_playing_small_f2 = 0x7f020065;
		public static final int chatfrom_voice_playing_small_f3 = 0x7f020066;
		public static final int chatfrom_voice_playing_small_f4 = 0x7f020067;
		public static final int chatto_bg_voice = 0x7f020068;
		public static final int chatto_bg_voice_d = 0x7f020069;
		public static final int chatto_bg_voice_n = 0x7f02006a;
		public static final int check_no = 0x7f02006b;
		public static final int check_ok = 0x7f02006c;
		public static final int checkbox_off = 0x7f02006d;
		public static final int checkbox_on = 0x7f02006e;
		public static final int checkbox_pushmessage = 0x7f02006f;
		public static final int checkbox_selector = 0x7f020070;
		public static final int default_ptr_flip = 0x7f020071;
		public static final int default_ptr_rotate = 0x7f020072;
		public static final int dh_icon = 0x7f020073;
		public static final int ding = 0x7f020074;
		public static final int ding_d = 0x7f020075;
		public static final int ding_n = 0x7f020076;
		public static final int dot = 0x7f020077;
		public static final int dot_current = 0x7f020078;
		public static final int et_text_input = 0x7f020079;
		public static final int exit = 0x7f02007a;
		public static final int exit_d = 0x7f02007b;
		public static final int exit_n = 0x7f02007c;
		public static final int fill_button = 0x7f02007d;
		public static final int fill_button_d = 0x7f02007e;
		public static final int fill_button_gray = 0x7f02007f;
		public static final int fill_button_gray_d = 0x7f020080;
		public static final int fill_button_gray_n = 0x7f020081;
		public static final int fill_button_n = 0x7f020082;
		public static final int help1 = 0x7f020083;
		public static final int help2 = 0x7f020084;
		public static final int help3 = 0x7f020085;
		public static final int ic_back_index_slogan = 0x7f020086;
		public static final int ic_btn_search_d = 0x7f020087;
		public static final int ic_btn_search_n = 0x7f020088;
		public static final int ic_comment = 0x7f020089;
		public static final int ic_comment_score_0 = 0x7f02008a;
		public static final int ic_comment_score_1 = 0x7f02008b;
		public static final int ic_comment_score_2 = 0x7f02008c;
		public static final int ic_comment_score_3 = 0x7f02008d;
		public static final int ic_comment_score_4 = 0x7f02008e;
		public static final int ic_comment_score_5 = 0x7f02008f;
		public static final int ic_comment_score_6 = 0x7f020090;
		public static final int ic_comment_score_7 = 0x7f020091;
		public static final int ic_comment_score_8 = 0x7f020092;
		public static final int ic_comment_score_full = 0x7f020093;
		public static final int ic_func_account_d = 0x7f020094;
		public static final int ic_func_account_n = 0x7f020095;
		public static final int ic_func_guancha_d = 0x7f020096;
		public static final int ic_func_guancha_n = 0x7f020097;
		public static final int ic_func_search_d = 0x7f020098;
		public static final int ic_func_search_n = 0x7f020099;
		public static final int ic_index_no_1 = 0x7f02009a;
		public static final int ic_index_no_2 = 0x7f02009b;
		public static final int ic_index_no_3 = 0x7f02009c;
		public static final int ic_info_tip = 0x7f02009d;
		public static final int ic_menu_account = 0x7f02009e;
		public static final int ic_menu_guancha = 0x7f02009f;
		public static final int ic_menu_search = 0x7f0200a0;
		public static final int ic_news_type_arrow_down = 0x7f0200a1;
		public static final int ic_news_type_arrow_up = 0x7f0200a2;
		public static final int ic_search_top10_down = 0x7f0200a3;
		public static final int ic_search_top10_normal = 0x7f0200a4;
		public static final int ic_search_top10_up = 0x7f0200a5;
		public static final int ic_slide_tip = 0x7f0200a6;
		public static final int ic_tip_reload = 0x7f0200a7;
		public static final int ic_user_identify_bianji = 0x7f0200a8;
		public static final int ic_user_identify_biaozhun = 0x7f0200a9;
		public static final int ic_user_identify_pingshen = 0x7f0200aa;
		public static final int ic_user_identify_vip = 0x7f0200ab;
		public static final int ic_voice_input = 0x7f0200ac;
		public static final int icon = 0x7f0200ad;
		public static final int icon_female = 0x7f0200ae;
		public static final int icon_male = 0x7f0200af;
		public static final int icon_pengyouquan = 0x7f0200b0;
		public static final int icon_renren = 0x7f0200b1;
		public static final int icon_sina = 0x7f0200b2;
		public static final int icon_tengxun = 0x7f0200b3;
		public static final int icon_weixin = 0x7f0200b4;
		public static final int icon_weixin_share_back = 0x7f0200b5;
		public static final int imagebutton_menu_left = 0x7f0200b6;
		public static final int imgbtn_nav_top_account = 0x7f0200b7;
		public static final int imgbtn_nav_top_guancha = 0x7f0200b8;
		public static final int imgbtn_nav_top_search = 0x7f0200b9;
		public static final int indicator_arrow = 0x7f0200ba;
		public static final int indicator_bg_bottom = 0x7f0200bb;
		public static final int indicator_bg_top = 0x7f0200bc;
		public static final int jiantou = 0x7f0200bd;
		public static final int jiebang_button = 0x7f0200be;
		public static final int jiebang_d = 0x7f0200bf;
		public static final int jiebang_n = 0x7f0200c0;
		public static final int jingcai_driver = 0x7f0200c1;
		public static final int layer_gallery_guancha = 0x7f0200c2;
		public static final int line_menu_left_divider = 0x7f0200c3;
		public static final int line_toutiao_shadow = 0x7f0200c4;
		public static final int loading = 0x7f0200c5;
		public static final int loading_progress = 0x7f0200c6;
		public static final int loading_pulltorefresh = 0x7f0200c7;
		public static final int logo = 0x7f0200c8;
		public static final int mac = 0x7f0200c9;
		public static final int mac_cha = 0x7f0200ca;
		public static final int menu_background = 0x7f0200cb;
		public static final int new_tag = 0x7f0200cc;
		public static final int news_type_text = 0x7f0200cd;
		public static final int pic_category_info = 0x7f0200ce;
		public static final int pic_default_guancha = 0x7f0200cf;
		public static final int pic_user_default = 0x7f0200d0;
		public static final int playbuttonbg = 0x7f0200d1;
		public static final int pop = 0x7f0200d2;
		public static final int pop_re = 0x7f0200d3;
		public static final int portrait_button = 0x7f0200d4;
		public static final int press_down_background = 0x7f0200d5;
		public static final int press_up_background = 0x7f0200d6;
		public static final int pulltorefresh_down_arrow = 0x7f0200d7;
		public static final int pulltorefresh_up_arrow = 0x7f0200d8;
		public static final int qq_login = 0x7f0200d9;
		public static final int radio_doc_tb_setting = 0x7f0200da;
		public static final int radio_doc_tb_setting_d = 0x7f0200db;
		public static final int radio_doc_tb_setting_n = 0x7f0200dc;
		public static final int radio_doc_tb_setting_s = 0x7f0200dd;
		public static final int radiobtn_index_selector = 0x7f0200de;
		public static final int renren_login = 0x7f0200df;
		public static final int search_input_back = 0x7f0200e0;
		public static final int shape_black = 0x7f0200e1;
		public static final int shape_hotwords_top3 = 0x7f0200e2;
		public static final int shape_hotwords_top_other = 0x7f0200e3;
		public static final int shape_white = 0x7f0200e4;
		public static final int share = 0x7f0200e5;
		public static final int share_d = 0x7f0200e6;
		public static final int share_n = 0x7f0200e7;
		public static final int shengtao_icon = 0x7f0200e8;
		public static final int shengyuan_icon = 0x7f0200e9;
		public static final int sina_login = 0x7f0200ea;
		public static final int slogan1 = 0x7f0200eb;
		public static final int slogan2 = 0x7f0200ec;
		public static final int slogan3 = 0x7f0200ed;
		public static final int slogan4 = 0x7f0200ee;
		public static final int slogan_start = 0x7f0200ef;
		public static final int slogan_start_d = 0x7f0200f0;
		public static final int slogan_start_n = 0x7f0200f1;
		public static final int tab_cursor = 0x7f0200f2;
		public static final int text_input = 0x7f0200f3;
		public static final int top_nav_background = 0x7f0200f4;
		public static final int toutiao_help = 0x7f0200f5;
		public static final int umeng_analyse_blank_selector = 0x7f0200f6;
		public static final int umeng_analyse_bottom_banner = 0x7f0200f7;
		public static final int umeng_analyse_dev_bubble = 0x7f0200f8;
		public static final int umeng_analyse_feedback_bar_bg = 0x7f0200f9;
		public static final int umeng_analyse_feedback_list_item = 0x7f0200fa;
		public static final int umeng_analyse_feedback_list_item_pressed = 0x7f0200fb;
		public static final int umeng_analyse_feedback_list_item_selector = 0x7f0200fc;
		public static final int umeng_analyse_feedback_statusbar_icon = 0x7f0200fd;
		public static final int umeng_analyse_gradient_green = 0x7f0200fe;
		public static final int umeng_analyse_gradient_orange = 0x7f0200ff;
		public static final int umeng_analyse_gray_frame = 0x7f020100;
		public static final int umeng_analyse_point_new = 0x7f020101;
		public static final int umeng_analyse_point_normal = 0x7f020102;
		public static final int umeng_analyse_see_list_normal = 0x7f020103;
		public static final int umeng_analyse_see_list_pressed = 0x7f020104;
		public static final int umeng_analyse_see_list_selector = 0x7f020105;
		public static final int umeng_analyse_submit_selector = 0x7f020106;
		public static final int umeng_analyse_top_banner = 0x7f020107;
		public static final int umeng_analyse_user_bubble = 0x7f020108;
		public static final int umeng_analyse_write_feedback_normal = 0x7f020109;
		public static final int umeng_analyse_write_feedback_pressed = 0x7f02010a;
		public static final int umeng_analyse_write_feedback_selector = 0x7f02010b;
		public static final int umeng_feedback_bar_bg = 0x7f02010c;
		public static final int umeng_feedback_blank_selector = 0x7f02010d;
		public static final int umeng_feedback_bottom_banner = 0x7f02010e;
		public static final int umeng_feedback_dev_bubble = 0x7f02010f;
		public static final int umeng_feedback_gradient_green = 0x7f020110;
		public static final int umeng_feedback_gradient_orange = 0x7f020111;
		public static final int umeng_feedback_gray_frame = 0x7f020112;
		public static final int umeng_feedback_list_item = 0x7f020113;
		public static final int umeng_feedback_list_item_pressed = 0x7f020114;
		public static final int umeng_feedback_list_item_selector = 0x7f020115;
		public static final int umeng_feedback_point_new = 0x7f020116;
		public static final int umeng_feedback_point_normal = 0x7f020117;
		public static final int umeng_feedback_see_list_normal = 0x7f020118;
		public static final int umeng_feedback_see_list_pressed = 0x7f020119;
		public static final int umeng_feedback_see_list_selector = 0x7f02011a;
		public static final int umeng_feedback_statusbar_icon = 0x7f02011b;
		public static final int umeng_feedback_submit_selector = 0x7f02011c;
		public static final int umeng_feedback_top_banner = 0x7f02011d;
		public static final int umeng_feedback_user_bubble = 0x7f02011e;
		public static final int umeng_feedback_write_normal = 0x7f02011f;
		public static final int umeng_feedback_write_pressed = 0x7f020120;
		public static final int umeng_feedback_write_selector = 0x7f020121;
		public static final int xian = 0x7f020122;
		public static final int zhengwen_help = 0x7f020123;
		public static final int zhisheng_help = 0x7f020124;
	}

	public static final class id {
		public static final int pullDownFromTop = 0x7f060000;
		public static final int pullUpFromBottom = 0x7f060001;
		public static final int both = 0x7f060002;
		public static final int gridview = 0x7f060003;
		public static final int webview = 0x7f060004;
		public static final int scrollview = 0x7f060005;
		public static final int layout_about = 0x7f060006;
		public static final int image_about_logo = 0x7f060007;
		public static final int txt_about_app_name = 0x7f060008;
		public static final int txt_about_desc = 0x7f060009;
		public static final int rl_account_title = 0x7f06000a;
		public static final int iv_icon_acc = 0x7f06000b;
		public static final int b_account_goback = 0x7f06000c;
		public static final int ll_no_login_infor = 0x7f06000d;
		public static final int ll_login_success_infor = 0x7f06000e;
		public static final int tv_account_name = 0x7f06000f;
		public static final int iv_account_v = 0x7f060010;
		public static final int iv_account_bian = 0x7f060011;
		public static final int iv_account_ping = 0x7f060012;
		public static final int iv_account_biao = 0x7f060013;
		public static final int iv_account_head_pic = 0x7f060014;
		public static final int ll_account_change_password = 0x7f060015;
		public static final int v_password_xian = 0x7f060016;
		public static final int ll_account_thirdparty = 0x7f060017;
		public static final int v_thirdparty_xian = 0x7f060018;
		public static final int ll_account_guide = 0x7f060019;
		public static final int ll_account_web = 0x7f06001a;
		public static final int ll_account_response = 0x7f06001b;
		public static final int checkboxPushMessage = 0x7f06001c;
		public static final int checkboxListAutoLoadMore = 0x7f06001d;
		public static final int ll_check_version = 0x7f06001e;
		public static final int iv_new_version = 0x7f06001f;
		public static final int ll_account_about = 0x7f060020;
		public static final int b_logout = 0x7f060021;
		public static final int iv_icon = 0x7f060022;
		public static final int tv_title = 0x7f060023;
		public static final int start_record = 0x7f060024;
		public static final int stop_record = 0x7f060025;
		public static final int start_play = 0x7f060026;
		public static final int stop_play = 0x7f060027;
		public static final int arb_article_zhishenglist = 0x7f060028;
		public static final int lv_zhishenglist = 0x7f060029;
		public static final int ll_float_tab = 0x7f06002a;
		public static final int txt_float_comment_type = 0x7f06002b;
		public static final int txt_float_comment_doc_title = 0x7f06002c;
		public static final int iv_zhisheng_help = 0x7f06002d;
		public static final int iv_audio_record_button_textinput = 0x7f06002e;
		public static final int b_audio_record_button_audioinput = 0x7f06002f;
		public static final int ll_audio_record_button_textinput = 0x7f060030;
		public static final int et_audio_record_button_textinput = 0x7f060031;
		public static final int b_audio_record_button_textinput_send = 0x7f060032;
		public static final int et_changepw_oldpw = 0x7f060033;
		public static final int et_changepw_newpw_once = 0x7f060034;
		public static final int et_changepw_newpw_twice = 0x7f060035;
		public static final int b_changepw_commit = 0x7f060036;
		public static final int tv_closedialog_text = 0x7f060037;
		public static final int b_close_no = 0x7f060038;
		public static final int b_close_ok = 0x7f060039;
		public static final int ll_tab = 0x7f06003a;
		public static final int tv_from_infor = 0x7f06003b;
		public static final int txt_comment_doc_title = 0x7f06003c;
		public static final int ll_content = 0x7f06003d;
		public static final int image_comment_user_pic = 0x7f06003e;
		public static final int txt_comment_user_nick = 0x7f06003f;
		public static final int layout_comment_user_identify = 0x7f060040;
		public static final int image_user_identify_vip = 0x7f060041;
		public static final int image_user_identify_biaozhun = 0x7f060042;
		public static final int image_user_identify_pingshen = 0x7f060043;
		public static final int image_user_identify_bianji = 0x7f060044;
		public static final int plugin_playbutton = 0x7f060045;
		public static final int txt_comment_content = 0x7f060046;
		public static final int ll_shengyuan_shengtao = 0x7f060047;
		public static final int txt_comment_shengyuan_num = 0x7f060048;
		public static final int txt_comment_shengtao_num = 0x7f060049;
		public static final int txt_comment_time = 0x7f06004a;
		public static final int v_fengexian = 0x7f06004b;
		public static final int zstv_comment_item = 0x7f06004c;
		public static final int ll_no_content_tab = 0x7f06004d;
		public static final int txt_no_comment_type = 0x7f06004e;
		public static final int txt_no_comment_doc_title = 0x7f06004f;
		public static final int txt_comment_type_tip = 0x7f060050;
		public static final int et_create_user_nickname = 0x7f060051;
		public static final int login_button_create_newuser = 0x7f060052;
		public static final int pb_createnewfromtp_progress = 0x7f060053;
		public static final int icon = 0x7f060054;
		public static final int title = 0x7f060055;
		public static final int text = 0x7f060056;
		public static final int flayout_img_display = 0x7f060057;
		public static final int linearLayout_img_display = 0x7f060058;
		public static final int imageview_doc_image = 0x7f060059;
		public static final int layout_loading_progress = 0x7f06005a;
		public static final int imagebutton_nav_back = 0x7f06005b;
		public static final int layout_info_tip = 0x7f06005c;
		public static final int layout_doc_view = 0x7f06005d;
		public static final int webview_doc_view = 0x7f06005e;
		public static final int imagebutton_go_top = 0x7f06005f;
		public static final int layout_doc_text_toolbar = 0x7f060060;
		public static final int radiogrpup_doc_text_size = 0x7f060061;
		public static final int radiobutton_doc_text_size_small = 0x7f060062;
		public static final int radiobutton_doc_text_size_normal = 0x7f060063;
		public static final int radiobutton_doc_text_size_large = 0x7f060064;
		public static final int imagebutton_prev = 0x7f060065;
		public static final int imagebutton_next = 0x7f060066;
		public static final int imagebutton_pub_comment = 0x7f060067;
		public static final int imagebutton_share = 0x7f060068;
		public static final int imagebutton_setting = 0x7f060069;
		public static final int goshopping_webview = 0x7f06006a;
		public static final int goshopping_pb = 0x7f06006b;
		public static final int ll_receivederror = 0x7f06006c;
		public static final int ib_web_refresh = 0x7f06006d;
		public static final int goshopping_bottom = 0x7f06006e;
		public static final int goshopping_back_btn = 0x7f06006f;
		public static final int goshopping_foward_btn = 0x7f060070;
		public static final int goshopping_refesh_btn = 0x7f060071;
		public static final int goshopping_pause_btn = 0x7f060072;
		public static final int layout_guancha_content = 0x7f060073;
		public static final int layout_guancha_webview_content = 0x7f060074;
		public static final int webview_guancha_view = 0x7f060075;
		public static final int arb_guancha = 0x7f060076;
		public static final int image_guancha_pic = 0x7f060077;
		public static final int txt_guancha_title = 0x7f060078;
		public static final int txt_guancha_desc = 0x7f060079;
		public static final int txt_guancha_stat_info = 0x7f06007a;
		public static final int txt_is_toutiao = 0x7f06007b;
		public static final int txt_toutiao_slogan = 0x7f06007c;
		public static final int txt_toutiao_title = 0x7f06007d;
		public static final int layout_new_guancha_desc = 0x7f06007e;
		public static final int img_guancha_desc1 = 0x7f06007f;
		public static final int txt_guancha_desc1 = 0x7f060080;
		public static final int img_guancha_desc2 = 0x7f060081;
		public static final int txt_guancha_desc2 = 0x7f060082;
		public static final int img_guancha_desc3 = 0x7f060083;
		public static final int txt_guancha_desc3 = 0x7f060084;
		public static final int txt_guancha_comment_count = 0x7f060085;
		public static final int footerLayout = 0x7f060086;
		public static final int drop_down_list_footer_button = 0x7f060087;
		public static final int drop_down_list_footer_progress_bar = 0x7f060088;
		public static final int tv_toast = 0x7f060089;
		public static final int vp_help = 0x7f06008a;
		public static final int dv_help = 0x7f06008b;
		public static final int et_hudonglogin_email = 0x7f06008c;
		public static final int et_hudonglogin_password = 0x7f06008d;
		public static final int b_hudong_login = 0x7f06008e;
		public static final int pb_hudong_login_progress = 0x7f06008f;
		public static final int listview_toutiao_info_list = 0x7f060090;
		public static final int layout_category_info_tip = 0x7f060091;
		public static final int image_info_category_tip = 0x7f060092;
		public static final int txt_info_category_tip = 0x7f060093;
		public static final int txt_gallery_type_title = 0x7f060094;
		public static final int view_topnav = 0x7f060095;
		public static final int layout_content = 0x7f060096;
		public static final int iv_help = 0x7f060097;
		public static final int main = 0x7f060098;
		public static final int et_phone_number = 0x7f060099;
		public static final int cb_read_agreement = 0x7f06009a;
		public static final int tv_agreement = 0x7f06009b;
		public static final int b_next_step = 0x7f06009c;
		public static final int b_sina_login = 0x7f06009d;
		public static final int b_qq_login = 0x7f06009e;
		public static final int b_renren_login = 0x7f06009f;
		public static final int pb_login_progress = 0x7f0600a0;
		public static final int view_search_box = 0x7f0600a1;
		public static final int horizontalScrollView = 0x7f0600a2;
		public static final int rg_guancha_type = 0x7f0600a3;
		public static final int img_guancha_type_indicator = 0x7f0600a4;
		public static final int iv_shadow1 = 0x7f0600a5;
		public static final int viewpager_index = 0x7f0600a6;
		public static final int iv_shadow2 = 0x7f0600a7;
		public static final int iv_help_main = 0x7f0600a8;
		public static final int iv_menu_icon = 0x7f0600a9;
		public static final int b_observe = 0x7f0600aa;
		public static final int b_search = 0x7f0600ab;
		public static final int b_account = 0x7f0600ac;
		public static final int down_tv = 0x7f0600ad;
		public static final int down_time = 0x7f0600ae;
		public static final int pb = 0x7f0600af;
		public static final int iv_hd_icon = 0x7f0600b0;
		public static final int tv_progressdialog_text = 0x7f0600b1;
		public static final int pb_oauth_dialog = 0x7f0600b2;
		public static final int opt_title = 0x7f0600b3;
		public static final int opt_msg = 0x7f0600b4;
		public static final int b_opt_no = 0x7f0600b5;
		public static final int b_opt_ok = 0x7f0600b6;
		public static final int et_password = 0x7f0600b7;
		public static final int b_password_commit = 0x7f0600b8;
		public static final int b_password_forget = 0x7f0600b9;
		public static final int tv_play_audio_duration = 0x7f0600ba;
		public static final int iv_play_audio_anim = 0x7f0600bb;
		public static final int image_info_tip = 0x7f0600bc;
		public static final int txt_info_tip = 0x7f0600bd;
		public static final int button_info_tip = 0x7f0600be;
		public static final int elv_cat_loading_pb = 0x7f0600bf;
		public static final int elv_cat_loading_tip = 0x7f0600c0;
		public static final int imagebutton_function = 0x7f0600c1;
		public static final int layout_searchbox = 0x7f0600c2;
		public static final int imagebutton_search_close = 0x7f0600c3;
		public static final int edittxt_search_word = 0x7f0600c4;
		public static final int imagebutton_micphone = 0x7f0600c5;
		public static final int layout_news_type = 0x7f0600c6;
		public static final int txt_news_type = 0x7f0600c7;
		public static final int imagebutton_search_open = 0x7f0600c8;
		public static final int txt_meiritoutiao = 0x7f0600c9;
		public static final int txt_baikeguancha = 0x7f0600ca;
		public static final int b_portrait_camera = 0x7f0600cb;
		public static final int b_portrait_gallery = 0x7f0600cc;
		public static final int b_portrait_cancle = 0x7f0600cd;
		public static final int indicator_area = 0x7f0600ce;
		public static final int pull_to_refresh_text = 0x7f0600cf;
		public static final int pull_to_refresh_tip = 0x7f0600d0;
		public static final int pull_to_refresh_progress = 0x7f0600d1;
		public static final int pull_to_refresh_image = 0x7f0600d2;
		public static final int pulldown_footer_loading = 0x7f0600d3;
		public static final int pulldown_footer_text = 0x7f0600d4;
		public static final int pulldown_header_arrow = 0x7f0600d5;
		public static final int pulldown_header_text = 0x7f0600d6;
		public static final int pulldown_header_date = 0x7f0600d7;
		public static final int pulldown_header_loading = 0x7f0600d8;
		public static final int tracks = 0x7f0600d9;
		public static final int ib_ding = 0x7f0600da;
		public static final int ib_cai = 0x7f0600db;
		public static final int ib_share = 0x7f0600dc;
		public static final int arav_record_anim = 0x7f0600dd;
		public static final int ll_record_dialog_mac_cha = 0x7f0600de;
		public static final int rl_record_player_button = 0x7f0600df;
		public static final int pb_playing_icon = 0x7f0600e0;
		public static final int tv_duration = 0x7f0600e1;
		public static final int pb_record_anim = 0x7f0600e2;
		public static final int et_reget_password = 0x7f0600e3;
		public static final int b_reget_password_next = 0x7f0600e4;
		public static final int et_register_identifying_code = 0x7f0600e5;
		public static final int et_register_nickname = 0x7f0600e6;
		public static final int et_register_once_password = 0x7f0600e7;
		public static final int et_register_twice_password = 0x7f0600e8;
		public static final int b_register_ok = 0x7f0600e9;
		public static final int tv_reget_password_infor = 0x7f0600ea;
		public static final int et_reset_identifying_code = 0x7f0600eb;
		public static final int et_reset_once_password = 0x7f0600ec;
		public static final int et_reset_twice_password = 0x7f0600ed;
		public static final int b_reset_password_ok = 0x7f0600ee;
		public static final int layout_nav = 0x7f0600ef;
		public static final int imagebutton_search_icon = 0x7f0600f0;
		public static final int edittxt_search_keyword = 0x7f0600f1;
		public static final int imagebutton_search_speech = 0x7f0600f2;
		public static final int layout_search_result = 0x7f0600f3;
		public static final int txt_daily_hotword = 0x7f0600f4;
		public static final int txt_weekly_hotword = 0x7f0600f5;
		public static final int txt_monthly_hotword = 0x7f0600f6;
		public static final int cursor = 0x7f0600f7;
		public static final int viewpager_search_index = 0x7f0600f8;
		public static final int iv_shadow = 0x7f0600f9;
		public static final int txt_search_keyword_idx = 0x7f0600fa;
		public static final int txt_search_keyword = 0x7f0600fb;
		public static final int image_search_trends = 0x7f0600fc;
		public static final int imagebutton_go_back = 0x7f0600fd;
		public static final int et_edit_search = 0x7f0600fe;
		public static final int pb_searching = 0x7f0600ff;
		public static final int imagebutton_search_aid = 0x7f060100;
		public static final int listview_recent_search = 0x7f060101;
		public static final int listview_online_search_suggest = 0x7f060102;
		public static final int tv_search_result_list_item_text = 0x7f060103;
		public static final int button_share_sina = 0x7f060104;
		public static final int button_share_tencent = 0x7f060105;
		public static final int button_share_renren = 0x7f060106;
		public static final int button_share_weixin = 0x7f060107;
		public static final int button_share_weixin_pengyouquan = 0x7f060108;
		public static final int et_share_text = 0x7f060109;
		public static final int iv_share_pic = 0x7f06010a;
		public static final int tv_share_text_number = 0x7f06010b;
		public static final int b_share_commit = 0x7f06010c;
		public static final int tv_show_fenbei_layout = 0x7f06010d;
		public static final int vp_slogan = 0x7f06010e;
		public static final int b_sms_send = 0x7f06010f;
		public static final int tv_identify_code = 0x7f060110;
		public static final int tv_thirdparty_item_name = 0x7f060111;
		public static final int b_thirdparty_item_success = 0x7f060112;
		public static final int b_thirdparty_item_failed = 0x7f060113;
		public static final int lv_thirdparty_list = 0x7f060114;
		public static final int pb_thirdparty_progress = 0x7f060115;
		public static final int listview_toutiao_item = 0x7f060116;
		public static final int txt_comment_usernick = 0x7f060117;
		public static final int plugin_comment_playbutton = 0x7f060118;
		public static final int line_comment_split = 0x7f060119;
		public static final int image_toutiao_pic = 0x7f06011a;
		public static final int txt_toutiao_desc = 0x7f06011b;
		public static final int layout_new_toutiao_desc = 0x7f06011c;
		public static final int img_toutiao_desc1 = 0x7f06011d;
		public static final int txt_toutiao_desc1 = 0x7f06011e;
		public static final int img_toutiao_desc2 = 0x7f06011f;
		public static final int txt_toutiao_desc2 = 0x7f060120;
		public static final int img_toutiao_desc3 = 0x7f060121;
		public static final int txt_toutiao_desc3 = 0x7f060122;
		public static final int txt_toutiao_stat_info = 0x7f060123;
		public static final int app = 0x7f060124;
		public static final int appIcon = 0x7f060125;
		public static final int progress_text = 0x7f060126;
		public static final int notification = 0x7f060127;
		public static final int description = 0x7f060128;
		public static final int progress_bar = 0x7f060129;
		public static final int ScrollView = 0x7f06012a;
		public static final int rootId = 0x7f06012b;
		public static final int umengBannerTop = 0x7f06012c;
		public static final int feedback_umeng_title = 0x7f06012d;
		public static final int feedback_title = 0x7f06012e;
		public static final int feedback_content = 0x7f06012f;
		public static final int feedback_age_spinner = 0x7f060130;
		public static final int feedback_gender_spinner = 0x7f060131;
		public static final int feedback_submit = 0x7f060132;
		public static final int umeng_feedback_atomLinearLayout = 0x7f060133;
		public static final int umeng_feedback_atom_left_margin = 0x7f060134;
		public static final int umeng_feedback_bubble = 0x7f060135;
		public static final int umeng_feedback_atomtxt = 0x7f060136;
		public static final int umeng_feedback_stateOrTime = 0x7f060137;
		public static final int umeng_feedback_atom_right_margin = 0x7f060138;
		public static final int umeng_feedback_conversation_title = 0x7f060139;
		public static final int umeng_feedback_bottom_sub = 0x7f06013a;
		public static final int umeng_feedback_editTxtFb = 0x7f06013b;
		public static final int umeng_feedback_btnSendFb = 0x7f06013c;
		public static final int umeng_feedback_um_feedbacklist_title = 0x7f06013d;
		public static final int umeng_feedback_imgBtn_submitFb = 0x7f06013e;
		public static final int umeng_feedback_new_reply_notifier = 0x7f06013f;
		public static final int umeng_feedback_feedbackpreview = 0x7f060140;
		public static final int umeng_feedback_dev_reply = 0x7f060141;
		public static final int umeng_feedback_state_or_date = 0x7f060142;
		public static final int umeng_feedback_app = 0x7f060143;
		public static final int umeng_feedback_appIcon = 0x7f060144;
		public static final int umeng_feedback_progress_text = 0x7f060145;
		public static final int umeng_feedback_notification = 0x7f060146;
		public static final int umeng_feedback_title = 0x7f060147;
		public static final int umeng_feedback_description = 0x7f060148;
		public static final int umeng_feedback_progress_bar = 0x7f060149;
		public static final int umeng_feedback_new_reply_alert_title = 0x7f06014a;
		public static final int umeng_feedback_new_dev_reply_box = 0x7f06014b;
		public static final int umeng_feedback_exitBtn = 0x7f06014c;
		public static final int umeng_feedback_see_detail_btn = 0x7f06014d;
		public static final int umeng_feedback_rootId = 0x7f06014e;
		public static final int umeng_feedback_goback_btn = 0x7f06014f;
		public static final int umeng_feedback_content = 0x7f060150;
		public static final int umeng_feedback_age_spinner = 0x7f060151;
		public static final int umeng_feedback_gender_spinner = 0x7f060152;
		public static final int umeng_feedback_submit = 0x7f060153;
		public static final int tv_upgrade_title = 0x7f060154;
		public static final int tv_upgrade_content = 0x7f060155;
		public static final int b_upgrade_ok = 0x7f060156;
		public static final int b_upgrade_cancle = 0x7f060157;
		public static final int txt_nav_title = 0x7f060158;
		public static final int button_right = 0x7f060159;
		public static final int imgbtn_share = 0x7f06015a;
		public static final int layout_webview_inner_content = 0x7f06015b;
		public static final int layout_webview_content = 0x7f06015c;
		public static final int wv_oauth = 0x7f06015d;
		public static final int pb_oauth = 0x7f06015e;
		public static final int ll_oauth_receivederror = 0x7f06015f;
		public static final int ib_oauth_refresh = 0x7f060160;
		public static final int b_zhishengtoolview_ding = 0x7f060161;
		public static final int b_zhishengtoolview_cai = 0x7f060162;
		public static final int b_zhishengtoolview_share = 0x7f060163;
	}

	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int account_layout = 0x7f030001;
		public static final int action_item = 0x7f030002;
		public static final int amr_layout = 0x7f030003;
		public static final int article_zhishenglist_layout = 0x7f030004;
		public static final int audio_record_layout = 0x7f030005;
		public static final int changepassword_layout = 0x7f030006;
		public static final int close_dialog = 0x7f030007;
		public static final int comment_item = 0x7f030008;
		public static final int comment_type_item = 0x7f030009;
		public static final int create_new_user = 0x7f03000a;
		public static final int customer_notitfication_layout = 0x7f03000b;
		public static final int doc_image_show = 0x7f03000c;
		public static final int doc_view = 0x7f03000d;
		public static final int gowebplatform = 0x7f03000e;
		public static final int guancha_info = 0x7f03000f;
		public static final int guancha_info_item = 0x7f030010;
		public static final int guancha_list_item = 0x7f030011;
		public static final int hd_list_footer = 0x7f030012;
		public static final int hdtoast = 0x7f030013;
		public static final int help_layout = 0x7f030014;
		public static final int hudong_login = 0x7f030015;
		public static final int index_category_item = 0x7f030016;
		public static final int index_gallery_type_item = 0x7f030017;
		public static final int index_toutiao_item = 0x7f030018;
		public static final int layout_level2_page = 0x7f030019;
		public static final int load_image = 0x7f03001a;
		public static final int login_registe = 0x7f03001b;
		public static final int main = 0x7f03001c;
		public static final int menu = 0x7f03001d;
		public static final int notification = 0x7f03001e;
		public static final int oath_dialog = 0x7f03001f;
		public static final int oprate_dialog = 0x7f030020;
		public static final int password_layout = 0x7f030021;
		public static final int play_audio_button_layout = 0x7f030022;
		public static final int plugin_info_tip = 0x7f030023;
		public static final int plugin_loading_progress = 0x7f030024;
		public static final int plugin_search_box = 0x7f030025;
		public static final int popup_news_type_window = 0x7f030026;
		public static final int portrait_layout = 0x7f030027;
		public static final int preference_category = 0x7f030028;
		public static final int pull_to_refresh_header = 0x7f030029;
		public static final int pulldown_footer = 0x7f03002a;
		public static final int pulldown_header = 0x7f03002b;
		public static final int pulldown_item = 0x7f03002c;
		public static final int quickaction = 0x7f03002d;
		public static final int record_audio_anim = 0x7f03002e;
		public static final int record_file_item = 0x7f03002f;
		public static final int record_media_anim = 0x7f030030;
		public static final int reget_password_layout = 0x7f030031;
		public static final int register_layout = 0x7f030032;
		public static final int reset_password_layout = 0x7f030033;
		public static final int search_index = 0x7f030034;
		public static final int search_index_result_list_item = 0x7f030035;
		public static final int search_result = 0x7f030036;
		public static final int search_result_list_item = 0x7f030037;
		public static final int share_choose_layout = 0x7f030038;
		public static final int share_layout = 0x7f030039;
		public static final int show_fenbei_layout = 0x7f03003a;
		public static final int slogan = 0x7f03003b;
		public static final int sms_identify = 0x7f03003c;
		public static final int tabhost_main = 0x7f03003d;
		public static final int thirdparty_item_layout = 0x7f03003e;
		public static final int thirdparty_list = 0x7f03003f;
		public static final int toutiao_guancha_list_item = 0x7f030040;
		public static final int toutiao_info_list_item = 0x7f030041;
		public static final int toutiao_per_info_comment_list_item = 0x7f030042;
		public static final int toutiao_per_info_list_item = 0x7f030043;
		public static final int umeng_download_notification = 0x7f030044;
		public static final int umeng_feedback = 0x7f030045;
		public static final int umeng_feedback_atom = 0x7f030046;
		public static final int umeng_feedback_conversation = 0x7f030047;
		public static final int umeng_feedback_conversation_item = 0x7f030048;
		public static final int umeng_feedback_conversations = 0x7f030049;
		public static final int umeng_feedback_conversations_item = 0x7f03004a;
		public static final int umeng_feedback_download_notification = 0x7f03004b;
		public static final int umeng_feedback_list_item = 0x7f03004c;
		public static final int umeng_feedback_new_reply_alert_dialog = 0x7f03004d;
		public static final int umeng_feedback_send_feedback = 0x7f03004e;
		public static final int upgrade_dialog = 0x7f03004f;
		public static final int view_top_nav = 0x7f030050;
		public static final int webview_inner = 0x7f030051;
		public static final int webviewforoauth = 0x7f030052;
		public static final int zhishengtoolview_layout = 0x7f030053;
	}

	/**
	 * Attributes that can be used with a PullToRefresh.
	 * <p>
	 * Includes the following attributes:
	 * <p>
	 * <table border="2" width="85%" align="center" cellpadding="5"> <colgroup
	 * align="left" /> <colgroup align="left" /> <tr>
	 * <th>Attribute</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td><code>{@link #PullToRefresh_adapterViewBackground com.welnetro.guancha:adapterViewBackground}</code>
	 * </td>
	 * <td>背景色</td>
	 * </tr>
	 * <tr>
	 * <td><code>{@link #PullToRefresh_headerBackground com.welnetro.guancha:headerBackground}</code>
	 * </td>
	 * <td>头背景色</td>
	 * </tr>
	 * <tr>
	 * <td><code>{@link #PullToRefresh_headerTextColor com.welnetro.guancha:headerTextColor}</code>
	 * </td>
	 * <td>可刷新头字体颜色</td>
	 * </tr>
	 * <tr>
	 * <td><code>{@link #PullToRefresh_mode com.welnetro.guancha:mode}</code></td>
	 * <td>刷新模式（首部/尾部）</td>
	 * </tr>
	 * </table>
	 * 
	 * @see #PullToRefresh_adapterViewBackground
	 * @see #PullToRefresh_headerBackground
	 * @see #PullToRefresh_headerTextColor
	 * @see #PullToRefresh_mode
	 */
	public static final class styleable {
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.welnetro.guancha.R.attr#adapterViewBackground} attribute's
		 * value can be found in the {@link #PullToRefresh} array.
		 * 
		 * @attr ref com.welnetro.guancha.R.styleable#PullToRefresh_adapterViewBackground
		 */
		public static final int PullToRefresh_adapterViewBackground = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.welnetro.guancha.R.attr#headerBackground} attribute's value
		 * can be found in the {@link #PullToRefresh} array.
		 * 
		 * @attr ref com.welnetro.guancha.R.styleable#PullToRefresh_headerBackground
		 */
		public static final int PullToRefresh_headerBackground = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.welnetro.guancha.R.attr#headerTextColor} attribute's value
		 * can be found in the {@link #PullToRefresh} array.
		 * 
		 * @attr ref com.welnetro.guancha.R.styleable#PullToRefresh_headerTextColor
		 */
		public static final int PullToRefresh_headerTextColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.welnetro.guancha.R.attr#mode} attribute's value can be found
		 * in the {@link #PullToRefresh} array.
		 * 
		 * @attr ref com.welnetro.guancha.R.styleable#PullToRefresh_mode
		 */
		public static final int PullToRefresh_mode = 3;

		public static final int[] drop_down_list_attr = { R.attr.isDropDownStyle,
				R.attr.isOnBottomStyle, R.attr.isAutoLoadOnBottom };
		
		public static final int drop_down_list_attr_isDropDownStyle = 0;
		public static final int drop_down_list_attr_isOnBottomStyle = 1;
		public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
		public static final int[] PullToRefresh = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003 };
	}

	public static final class string {
		public static final int pull_to_refresh_pull_label = 0x7f090000;
		public static final int pull_to_refresh_release_label = 0x7f090001;
		public static final int pull_to_refresh_refreshing_label = 0x7f090002;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f090003;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f090004;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f090005;
		public static final int pull_to_more_pull_label = 0x7f090006;
		public static final int pull_to_more_release_label = 0x7f090007;
		public static final int pull_to_more_refreshing_label = 0x7f090008;
		public static final int app_name = 0x7f090009;
		public static final int channel = 0x7f09000a;
		public static final int appkey = 0x7f09000b;
		public static final int appSDDataRootDir = 0x7f09000c;
		public static final int appSDDataImageCacheDir = 0x7f09000d;
		public static final int appSDDataAudioCacheDir = 0x7f09000e;
		/** 首页头条缓存条数 */
		public static final int index_toutiao_count = 0x7f09000f;
		/** 首页头条缓存小时数 */
		public static final int index_toutiao_cache_hours = 0x7f090010;
		public static final int menu_settings = 0x7f090011;
		public static final int press_to_say = 0x7f090012;
		public static final int up_to_over = 0x7f090013;
		public static final int searchHint = 0x7f090014;
		public static final int searchLabel = 0x7f090015;
		public static final int verify_phone_number = 0x7f090016;
		public static final int verify_fail = 0x7f090017;
		public static final int baike_id = 0x7f090018;
		public static final int app_id = 0x7f090019;
		public static final int title = 0x7f09001a;
		public static final int preference_title_iat = 0x7f09001b;
		public static final int preference_key_iat_engine = 0x7f09001c;
		public static final int preference_title_iat_engine = 0x7f09001d;
		public static final int preference_default_iat_engine = 0x7f09001e;
		public static final int preference_dialog_title_iat_engine = 0x7f09001f;
		public static final int preference_key_poi_province = 0x7f090020;
		public static final int preference_title_poi_province = 0x7f090021;
		public static final int preference_default_poi_province = 0x7f090022;
		public static final int preference_dialog_title_poi_province = 0x7f090023;
		public static final int preference_key_poi_city = 0x7f090024;
		public static final int preference_title_poi_city = 0x7f090025;
		public static final int preference_default_poi_city = 0x7f090026;
		public static final int preference_dialog_title_poi_city = 0x7f090027;
		public static final int preference_key_iat_rate = 0x7f090028;
		public static final int preference_title_iat_rate = 0x7f090029;
		public static final int preference_default_iat_rate = 0x7f09002a;
		public static final int preference_dialog_title_iat_rate = 0x7f09002b;
		public static final int preference_key_iat_vad = 0x7f09002c;
		public static final int preference_title_iat_vad = 0x7f09002d;
		public static final int other_error = 0x7f09002e;
		public static final int phone_number_edit = 0x7f09002f;
		public static final int agreement = 0x7f090030;
		public static final int next_step = 0x7f090031;
		public static final int hudong_login = 0x7f090032;
		public static final int thirdparty_login = 0x7f090033;
		public static final int sina_login = 0x7f090034;
		public static final int qq_login = 0x7f090035;
		public static final int renren_login = 0x7f090036;
		public static final int goback = 0x7f090037;
		public static final int login_registe = 0x7f090038;
		public static final int error_phone_number = 0x7f090039;
		public static final int check_agreement = 0x7f09003a;
		public static final int email = 0x7f09003b;
		public static final int password = 0x7f09003c;
		public static final int hudong_login_title = 0x7f09003d;
		public static final int login = 0x7f09003e;
		public static final int registe = 0x7f09003f;
		public static final int login_fail = 0x7f090040;
		public static final int nickname_msg1 = 0x7f090041;
		public static final int nickname = 0x7f090042;
		public static final int nickname_msg2 = 0x7f090043;
		public static final int register_msg = 0x7f090044;
		public static final int comment_score_max = 0x7f090045;
		public static final int drop_down_list_footer_default_text = 0x7f090046;
		public static final int drop_down_list_footer_loading_text = 0x7f090047;
		public static final int drop_down_list_footer_no_more_text = 0x7f090048;
		public static final int update_at = 0x7f090049;
		public static final int local_category_ver = 0x7f09004a;
		public static final int toutiao_slogan = 0x7f09004b;
		public static final int UMEmptyFbNotAllowed = 0x7f09004c;
		public static final int UMContentTooLong = 0x7f09004d;
		public static final int UMFbList_ListItem_State_ReSend = 0x7f09004e;
		public static final int UMFbList_ListItem_State_Sending = 0x7f09004f;
		public static final int UMFbList_ListItem_State_Fail = 0x7f090050;
		public static final int UMFb_Atom_State_Sending = 0x7f090051;
		public static final int UMFb_Atom_State_Resend = 0x7f090052;
		public static final int UMFbList_ListItem_State_Resending = 0x7f090053;
		public static final int UMFeedbackUmengTitle = 0x7f090054;
		public static final int UMFeedbackListTitle = 0x7f090055;
		public static final int UMFeedbackConversationTitle = 0x7f090056;
		public static final int UMFeedbackTitle = 0x7f090057;
		public static final int UMFeedbackContent = 0x7f090058;
		public static final int UMFeedbackSummit = 0x7f090059;
		public static final int UMFeedbackGoBack = 0x7f09005a;
		public static final int UMFeedbackGotIt = 0x7f09005b;
		public static final int UMFeedbackSeeDetail = 0x7f09005c;
		public static final int UMViewThread = 0x7f09005d;
		public static final int UMNewReplyAlertTitle = 0x7f09005e;
		public static final int UMDeleteThread = 0x7f09005f;
		public static final int UMViewFeedback = 0x7f090060;
		public static final int UMDeleteFeedback = 0x7f090061;
		public static final int UMResendFeedback = 0x7f090062;
		public static final int UMDeleteMsg = 0x7f090063;
		public static final int UMNewReplyFlick = 0x7f090064;
		public static final int UMNewReplyTitle = 0x7f090065;
		public static final int UMNewReplyHint = 0x7f090066;
		public static final int UMBreak_Network = 0x7f090067;
		public static final int UMUpdateTitle = 0x7f090068;
		public static final int UMNewVersion = 0x7f090069;
		public static final int UMGprsCondition = 0x7f09006a;
		public static final int UMUpdateNow = 0x7f09006b;
		public static final int UMAppUpdate = 0x7f09006c;
		public static final int UMUpdatingNow = 0x7f09006d;
		public static final int UMNotNow = 0x7f09006e;
		public static final int UMToast_IsUpdating = 0x7f09006f;
		public static final int UMDialog_InstallAPK = 0x7f090070;
	}

	public static final class style {
		/**
		 * 应用主题风格
		 */
		public static final int AppTheme = 0x7f0b0000;
		public static final int progress_dialog = 0x7f0b0009;
		public static final int radioButtonIndex = 0x7f0b0014;
		public static final int nav_bar = 0x7f0b0001;
		public static final int animStyle = 0x7f0b0002;
		public static final int activityAnimation = 0x7f0b0004;
		public static final int AnimationPreview = 0x7f0b0008;
		public static final int SpeechApiWindowTitle = 0x7f0b0006;
		public static final int SpeechApiPreferenceTheme = 0x7f0b0007;
		public static final int SpeechApiPreferenceCategory = 0x7f0b0005;
		public static final int Theme_Foo = 0x7f0b0003;
		/**
		 * 菜单相关
		 */
		public static final int Animations = 0x7f0b000a;
		public static final int Animations_PopDownMenu = 0x7f0b000b;
		public static final int Animations_PopDownMenu_Left = 0x7f0b000c;
		public static final int Animations_PopDownMenu_Right = 0x7f0b000d;
		public static final int Animations_PopDownMenu_Center = 0x7f0b000e;
		public static final int Animations_PopUpMenu = 0x7f0b000f;
		public static final int Animations_PopUpMenu_Left = 0x7f0b0010;
		public static final int Animations_PopUpMenu_Right = 0x7f0b0011;
		public static final int Animations_PopUpMenu_Center = 0x7f0b0012;
		public static final int StyleBarTitle = 0x7f0b0013;
		public static final int CustomCheckboxTheme = 0x7f0b0015;
		/**
		 * 可刷新功能统一风格
		 */
		public static final int drop_down_list_header_progress_bar_style = 0x7f0b0016;
		public static final int drop_down_list_footer_progress_bar_style = 0x7f0b0017;
		public static final int drop_down_list_header_font_style = 0x7f0b0018;
		public static final int drop_down_list_header_second_font_style = 0x7f0b0019;
		/** 可刷新footer字体样式 */
		public static final int drop_down_list_footer_font_style = 0x7f0b001a;
	}

	public static final class xml {
		public static final int preference_iat = 2131034112;
	}
}
