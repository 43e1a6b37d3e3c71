package com.android.sportflare;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int slide_in_right = 2130772014;
        public static int slide_in_top = 2130772015;
        public static int slide_out_bottom = 2130772016;
        public static int slide_out_right = 2130772017;
        public static int splash = 2130772018;
    }

    public static final class array {
        private array() {
        }

        public static int categories = 2130903040;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099681;
        public static int blackCC = 2131099682;
        public static int button_textcolor_selector = 2131099691;
        public static int colorPrimary = 2131099698;
        public static int colorPrimary88 = 2131099699;
        public static int colorPrimaryDark = 2131099700;
        public static int default_background_icon = 2131099701;
        public static int default_background_info = 2131099702;
        public static int dialog_base = 2131099741;
        public static int disable_foreground_grey = 2131099746;
        public static int disable_thumb_grey = 2131099747;
        public static int enable_thumb_green = 2131099748;
        public static int fastlane_background = 2131099751;
        public static int selected_background_icon = 2131100480;
        public static int shark_100 = 2131100481;
        public static int shark_200 = 2131100482;
        public static int shark_300 = 2131100483;
        public static int shark_400 = 2131100484;
        public static int shark_50 = 2131100485;
        public static int shark_500 = 2131100486;
        public static int shark_600 = 2131100487;
        public static int shark_700 = 2131100488;
        public static int shark_800 = 2131100489;
        public static int transparent = 2131100498;
        public static int white = 2131100499;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int base_1 = 2131165266;
        public static int dialog_leanback_button_h = 2131165327;
        public static int dialog_leanback_button_horiz = 2131165328;
        public static int dialog_leanback_button_top = 2131165329;
        public static int dialog_leanback_button_w = 2131165330;
        public static int dialog_leanback_desc_top = 2131165331;
        public static int dialog_leanback_height = 2131165332;
        public static int dialog_leanback_icon_size = 2131165333;
        public static int dialog_leanback_padding = 2131165334;
        public static int dialog_leanback_title_horiz = 2131165335;
        public static int dialog_leanback_title_top = 2131165336;
        public static int margin_base_8 = 2131165978;
        public static int text_dialog_download = 2131166244;
        public static int text_dialog_download_small = 2131166245;
        public static int text_dialog_leanback_button = 2131166246;
        public static int text_dialog_leanback_desc = 2131166247;
        public static int text_dialog_leanback_title = 2131166248;
        public static int text_digitalclock_tv = 2131166249;
        public static int text_layout_nofavorites = 2131166250;
        public static int text_layout_nofavorites_button_tv = 2131166251;
        public static int text_layout_nofavorites_small = 2131166252;
        public static int text_title_button_tv = 2131166253;
        public static int text_title_tv = 2131166254;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int acestream = 2131230839;
        public static int antena3 = 2131230840;
        public static int baseline_close_24 = 2131230843;
        public static int baseline_filter_alt_24 = 2131230844;
        public static int baseline_filter_alt_off_24 = 2131230845;
        public static int baseline_install_desktop_24 = 2131230846;
        public static int baseline_settings_24 = 2131230847;
        public static int baseline_settings_24_focus = 2131230848;
        public static int baseline_star_24 = 2131230849;
        public static int baseline_star_border_24 = 2131230850;
        public static int baseline_star_border_240 = 2131230851;
        public static int baseline_star_off_24 = 2131230852;
        public static int baseline_star_yellow_24 = 2131230853;
        public static int baseline_tv_24 = 2131230854;
        public static int baseline_tv_off_24 = 2131230855;
        public static int bottom_nav_selector = 2131230856;
        public static int button_normal = 2131230865;
        public static int button_pressed = 2131230866;
        public static int button_selector = 2131230867;
        public static int copa = 2131230870;
        public static int cuatro = 2131230871;
        public static int dazn = 2131230872;
        public static int dazn1 = 2131230873;
        public static int dazn2 = 2131230874;
        public static int dazn3 = 2131230875;
        public static int dazn4 = 2131230876;
        public static int daznf1 = 2131230877;
        public static int daznlaliga = 2131230878;
        public static int default_background = 2131230879;
        public static int default_channel = 2131230880;
        public static int ellas = 2131230886;
        public static int eurosport = 2131230887;
        public static int eurosport1 = 2131230888;
        public static int eurosport2 = 2131230889;
        public static int eurosport4k = 2131230890;
        public static int golplay = 2131230891;
        public static int hypermotion = 2131230892;
        public static int international = 2131230913;
        public static int la1 = 2131230914;
        public static int la1uhd = 2131230915;
        public static int la2 = 2131230916;
        public static int lasexta = 2131230917;
        public static int mdeportes = 2131230989;
        public static int mega = 2131230990;
        public static int mgolf = 2131230991;
        public static int mlaliga = 2131230992;
        public static int mlcampeones = 2131230993;
        public static int mplus = 2131230994;
        public static int mvarious = 2131231032;
        public static int others = 2131231047;
        public static int row_highlight_normal = 2131231048;
        public static int row_highlight_pressed = 2131231049;
        public static int row_highlight_selector = 2131231050;
        public static int shape_background_options = 2131231051;
        public static int shape_dialog_rounded = 2131231052;
        public static int splash_screen_tv = 2131231053;
        public static int tdp = 2131231054;
        public static int tdt = 2131231055;
        public static int telecinco = 2131231056;
        public static int titleview_button_focused = 2131231058;
        public static int titleview_button_normal = 2131231059;
        public static int titleview_button_pressed = 2131231060;
        public static int titleview_button_selected = 2131231061;
        public static int titleview_button_selector = 2131231062;
        public static int titleview_settings_focused = 2131231063;
        public static int titleview_settings_icon_selector = 2131231064;
        public static int titleview_settings_normal = 2131231065;
        public static int titleview_settings_pressed = 2131231066;
        public static int titleview_settings_selector = 2131231067;
        public static int tve = 2131231070;
        public static int vamos = 2131231071;
    }

    public static final class font {
        private font() {
        }

        public static int segoe_ui = 2131296256;
        public static int segoe_ui_italic = 2131296257;
        public static int segoe_ui_normal = 2131296258;
    }

    public static final class id {
        private id() {
        }

        public static int acestream_text = 2131427381;
        public static int action_favorites = 2131427394;
        public static int action_filter = 2131427395;
        public static int action_tv = 2131427406;
        public static int activity_tv = 2131427410;
        public static int bottom_navigation = 2131427438;
        public static int bottom_sheet_dialog_categories = 2131427439;
        public static int browse_title_group = 2131427450;
        public static int btm_sheet_title = 2131427451;
        public static int category_listView = 2131427457;
        public static int category_title = 2131427458;
        public static int code = 2131427474;
        public static int copy_code_action = 2131427494;
        public static int description = 2131427508;
        public static int description_category = 2131427509;
        public static int dialog_button_container = 2131427528;
        public static int dialog_button_first = 2131427529;
        public static int dialog_button_second = 2131427530;
        public static int dialog_button_third = 2131427531;
        public static int dialog_container = 2131427532;
        public static int dialog_description = 2131427533;
        public static int dialog_icon = 2131427534;
        public static int dialog_title = 2131427535;
        public static int digital_clock = 2131427536;
        public static int favorite_action = 2131427573;
        public static int icon = 2131427631;
        public static int icon_category = 2131427632;
        public static int icon_close = 2131427633;
        public static int icon_no_favorites = 2131427635;
        public static int layout_no_favorites = 2131427656;
        public static int layout_no_favorites_tv = 2131427657;
        public static int layout_options_tv = 2131427658;
        public static int layout_settings = 2131427659;
        public static int main = 2131427702;
        public static int main_listView = 2131427706;
        public static int my_toolbar = 2131427777;
        public static int star = 2131427903;
        public static int switch_category = 2131427915;
        public static int title_action_fav = 2131427950;
        public static int title_action_settings = 2131427951;
        public static int title_action_tv = 2131427952;
        public static int title_image = 2131427954;
        public static int title_info = 2131427955;
        public static int title_options = 2131427956;
        public static int title_text = 2131427959;
        public static int txt_no_favorites = 2131427978;
        public static int txt_version = 2131427979;
        public static int txt_version_channels = 2131427980;
        public static int version = 2131427986;
        public static int version_channels = 2131427987;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131623964;
        public static int activity_tv = 2131623965;
        public static int alertdialog_acestream_not_installed = 2131623966;
        public static int alertdialog_new_version_available = 2131623967;
        public static int bottom_sheet_dialog_categories = 2131623968;
        public static int custom_titleview = 2131623970;
        public static int fragment_leanback_dialog = 2131623986;
        public static int fragment_no_favorites = 2131623987;
        public static int fragment_options = 2131623988;
        public static int fragment_settings = 2131623989;
        public static int row_category = 2131624117;
        public static int row_channel = 2131624118;
        public static int titleview = 2131624124;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_bottom = 2131755008;
        public static int menu_main = 2131755009;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_banner = 2131820544;
        public static int ic_launcher = 2131820545;
        public static int ic_launcher_foreground = 2131820546;
        public static int ic_launcher_round = 2131820547;
        public static int ic_launcher_transparent_firetv = 2131820548;
        public static int ic_launcher_transparent_firetv_splash = 2131820549;
    }

    public static final class string {
        private string() {
        }

        public static int acestream_filename = 2132017179;
        public static int acestream_filename_tv = 2132017180;
        public static int acestream_link = 2132017181;
        public static int acestream_link_tv = 2132017182;
        public static int add_favorite = 2132017183;
        public static int alert_acestream_install_desc = 2132017184;
        public static int alert_acestream_install_title = 2132017185;
        public static int alert_acestream_not_installed_desc = 2132017186;
        public static int alert_acestream_not_installed_title = 2132017187;
        public static int alert_new_version_available_desc = 2132017188;
        public static int alert_new_version_available_title = 2132017189;
        public static int alert_new_version_install_desc = 2132017190;
        public static int alert_new_version_install_title = 2132017191;
        public static int alert_not_installed_permissions = 2132017192;
        public static int alert_unkown_sources_acestream_desc = 2132017193;
        public static int alert_unkown_sources_acestream_permissions = 2132017194;
        public static int alert_unkown_sources_new_version_desc = 2132017195;
        public static int alert_unkown_sources_new_version_permissions = 2132017196;
        public static int alert_unkown_sources_title = 2132017197;
        public static int app_name = 2132017199;
        public static int back = 2132017201;
        public static int browse_title = 2132017208;
        public static int btm_sheet_title = 2132017209;
        public static int cancel = 2132017217;
        public static int copy_code = 2132017222;
        public static int download = 2132017223;
        public static int install = 2132017231;
        public static int layout_acestream_downloading_desc = 2132017233;
        public static int layout_acestream_downloading_title = 2132017234;
        public static int layout_sportflare_downloading_title = 2132017235;
        public static int menu_option_update = 2132017312;
        public static int menu_title_all = 2132017313;
        public static int menu_title_channels = 2132017314;
        public static int menu_title_favorites = 2132017315;
        public static int menu_title_settings = 2132017316;
        public static int no_favorites = 2132017379;
        public static int no_favorites_desc = 2132017380;
        public static int no_favorites_desc_tv = 2132017381;
        public static int open = 2132017382;
        public static int remove_favorite = 2132017389;
        public static int title_bar = 2132017397;
    }

    public static final class style {
        private style() {
        }

        public static int AnimationFromBottom_Window = 2132082699;
        public static int AnimationFromRight_Window = 2132082700;
        public static int Download_Text = 2132082987;
        public static int Download_Text_Small = 2132082988;
        public static int NoFavorites_Text = 2132083009;
        public static int NoFavorites_Text_Small = 2132083010;
        public static int Options_Button = 2132083011;
        public static int RoundedSquare = 2132083026;
        public static int SwitchCompat = 2132083106;
        public static int Theme_Splash_Screen = 2132083372;
        public static int Theme_Sportflare = 2132083376;
        public static int Theme_SportflareTv = 2132083377;
        public static int TitleView_Button = 2132083492;
        public static int TitleView_DigitalClock_Text = 2132083493;
        public static int TitleView_Text = 2132083494;
        public static int TransparentDialog = 2132083495;
        public static int TransparentDialogAnim = 2132083496;
        public static int TransparentOptionsDialog = 2132083497;
        public static int TransparentOptionsDialogAnim = 2132083498;
    }

    public static final class xml {
        private xml() {
        }

        public static int provider_paths = 2132279296;
    }
}
