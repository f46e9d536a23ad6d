package com.obrobex.admob;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772005;
        public static final int adSizes = 2130772006;
        public static final int adUnitId = 2130772007;
    }
    public static final class color {
        public static final int ad_native_banner_des_color = 2131689479;
        public static final int ad_native_banner_title_color = 2131689480;
        public static final int ad_native_card_button_bg_color = 2131689481;
        public static final int ad_native_card_button_text_color = 2131689482;
        public static final int ad_native_card_des_color = 2131689483;
        public static final int ad_native_card_title_color = 2131689484;
    }
    public static final class dimen {
        public static final int ad_native_banner_height = 2131427371;
        public static final int ad_native_banner_icon_size = 2131427372;
        public static final int ad_native_banner_padding = 2131427373;
    }
    public static final class drawable {
        public static final int ad_action_button = 2130837588;
        public static final int ad_choices_icon = 2130837589;
        public static final int ad_mark = 2130837590;
        public static final int ad_native_card_background = 2130837591;
        public static final int ad_native_card_btn_background = 2130837592;
    }
    public static final class id {
        public static final int ad_action_textview = 2131755012;
        public static final int ad_choices_linearLayout = 2131755013;
        public static final int ad_cover_imageview = 2131755014;
        public static final int ad_describe_textview = 2131755015;
        public static final int ad_icon_imageview = 2131755016;
        public static final int ad_native_banner_root_linearLayout = 2131755017;
        public static final int ad_title_textview = 2131755018;
        public static final int native_layout = 2131755198;
        public static final int text_layout = 2131755199;
        public static final int ad_icon = 2131755200;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131623943;
    }
    public static final class layout {
        public static final int ad_native_banner = 2130968614;
        public static final int ad_native_banner_root = 2130968615;
        public static final int ad_native_card = 2130968616;
    }
    public static final class string {
        public static final int app_name = 2131296306;
        public static final int common_google_play_services_unknown_issue = 2131296282;
        public static final int install = 2131296353;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131493169;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            2130772005, 
            2130772006, 
            2130772007};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }
}
