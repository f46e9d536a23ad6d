package com.obrobex.altamob;

public final class R {
    public static final class styleable {
        public static final int GoogleProgressBar_type = 0x0;
        public static final int GoogleProgressBar_colors = 0x1;
        public static final int[] GoogleProgressBar = { com.obrobex.altamob.R.attr.type, com.obrobex.altamob.R.attr.colors };
    }
    public static final class attr {
        public static final int type = 0x7f0100e9;
        public static final int colors = 0x7f0100ea;
    }
    public static final class drawable {
        public static final int bg_rounded_white = 0x7f02006f;
        public static final int ad_action_button = 0x7f020054;
        public static final int ad_choices_icon = 0x7f020055;
        public static final int ad_mark = 0x7f020056;
        public static final int ad_native_card_background = 0x7f020057;
        public static final int ad_native_card_btn_background = 0x7f020058;
    }
    public static final class dimen {
        public static final int ad_native_banner_height = 0x7f0b002b;
        public static final int ad_native_banner_icon_size = 0x7f0b002c;
        public static final int ad_native_banner_padding = 0x7f0b002d;
    }
    public static final class layout {
        public static final int view_loading = 0x7f0400ca;
        public static final int ad_native_banner_root = 0x7f040027;
        public static final int ad_native_banner = 0x7f040026;
        public static final int ad_native_card = 0x7f040028;
    }
    public static final class id {
        public static final int nexus_rotation_cross = 0x7f100047;
        public static final int chrome_floating_circles = 0x7f100044;
        public static final int google_music_dices = 0x7f100046;
        public static final int folding_circles = 0x7f100045;
        public static final int text_layout = 0x7f1000bf;
        public static final int native_layout = 0x7f1000be;
        public static final int ad_icon = 0x7f1000c0;
        public static final int ad_choices_linearLayout = 0x7f100005;
        public static final int ad_action_textview = 0x7f100004;
        public static final int ad_describe_textview = 0x7f100007;
        public static final int ad_cover_imageview = 0x7f100006;
        public static final int ad_native_banner_root_linearLayout = 0x7f100009;
        public static final int ad_title_textview = 0x7f10000a;
        public static final int ad_icon_imageview = 0x7f100008;
        public static final int google_progress = 0x7f10028e;
    }
    public static final class integer {
        public static final int default_type = 0x7f0e0006;
    }
    public static final class color {
        public static final int green = 0x7f0f0058;
        public static final int ad_native_card_button_bg_color = 0x7f0f0009;
        public static final int ad_native_card_des_color = 0x7f0f000b;
        public static final int blue = 0x7f0f0019;
        public static final int red = 0x7f0f00a8;
        public static final int ad_native_card_button_text_color = 0x7f0f000a;
        public static final int yellow = 0x7f0f00f0;
        public static final int ad_native_banner_title_color = 0x7f0f0008;
        public static final int ad_native_card_title_color = 0x7f0f000c;
        public static final int ad_native_banner_des_color = 0x7f0f0007;
    }
    public static final class array {
        public static final int google_colors = 0x7f0a000c;
    }
    public static final class string {
        public static final int app_name = 0x7f090032;
        public static final int ad_altamob_app_key = 0x7f09016e;
        public static final int install = 0x7f090061;
    }
    public static final class style {
        public static final int custom_pd = 0x7f0c0190;
    }
}
