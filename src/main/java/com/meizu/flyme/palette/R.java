package com.meizu.flyme.palette;

public final class R {

    public static final class attr {
        public static final int font = 2130968772;
        public static final int fontProviderAuthority = 2130968774;
        public static final int fontProviderCerts = 2130968775;
        public static final int fontProviderFetchStrategy = 2130968776;
        public static final int fontProviderFetchTimeout = 2130968777;
        public static final int fontProviderPackage = 2130968778;
        public static final int fontProviderQuery = 2130968779;
        public static final int fontStyle = 2130968780;
        public static final int fontWeight = 2130968781;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100115;
        public static final int notification_icon_bg_color = 2131100116;
        public static final int ripple_material_light = 2131100167;
        public static final int secondary_text_default_material_light = 2131100173;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165351;
        public static final int compat_button_inset_vertical_material = 2131165352;
        public static final int compat_button_padding_horizontal_material = 2131165353;
        public static final int compat_button_padding_vertical_material = 2131165354;
        public static final int compat_control_corner_material = 2131165355;
        public static final int notification_action_icon_size = 2131166476;
        public static final int notification_action_text_size = 2131166477;
        public static final int notification_big_circle_margin = 2131166478;
        public static final int notification_content_margin_start = 2131166479;
        public static final int notification_large_icon_height = 2131166480;
        public static final int notification_large_icon_width = 2131166481;
        public static final int notification_main_column_padding_top = 2131166482;
        public static final int notification_media_narrow_margin = 2131166483;
        public static final int notification_right_icon_size = 2131166484;
        public static final int notification_right_side_padding_top = 2131166485;
        public static final int notification_small_icon_background_padding = 2131166486;
        public static final int notification_small_icon_size_as_large = 2131166487;
        public static final int notification_subtext_size = 2131166488;
        public static final int notification_top_pad = 2131166489;
        public static final int notification_top_pad_large_text = 2131166490;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232092;
        public static final int notification_bg = 2131232093;
        public static final int notification_bg_low = 2131232094;
        public static final int notification_bg_low_normal = 2131232095;
        public static final int notification_bg_low_pressed = 2131232096;
        public static final int notification_bg_normal = 2131232097;
        public static final int notification_bg_normal_pressed = 2131232098;
        public static final int notification_icon_background = 2131232099;
        public static final int notification_template_icon_bg = 2131232100;
        public static final int notification_template_icon_low_bg = 2131232101;
        public static final int notification_tile_bg = 2131232102;
        public static final int notify_panel_notification_icon_bg = 2131232103;
    }

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296285;
        public static final int async = 2131296352;
        public static final int blocking = 2131296362;
        public static final int chronometer = 2131296502;
        public static final int forever = 2131296654;
        public static final int icon = 2131296712;
        public static final int icon_group = 2131296718;
        public static final int info = 2131296767;
        public static final int italic = 2131296778;
        public static final int line1 = 2131296821;
        public static final int line3 = 2131296823;
        public static final int normal = 2131297068;
        public static final int notification_background = 2131297073;
        public static final int notification_main_column = 2131297074;
        public static final int notification_main_column_container = 2131297075;
        public static final int right_icon = 2131297190;
        public static final int right_side = 2131297191;
        public static final int tag_transition_group = 2131297324;
        public static final int text = 2131297343;
        public static final int text2 = 2131297345;
        public static final int time = 2131297370;
        public static final int title = 2131297379;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361827;
    }

    public static final class layout {
        public static final int notification_action = 2131493248;
        public static final int notification_action_tombstone = 2131493249;
        public static final int notification_template_custom_big = 2131493250;
        public static final int notification_template_icon_group = 2131493251;
        public static final int notification_template_part_chronometer = 2131493252;
        public static final int notification_template_part_time = 2131493253;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131821722;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886467;
        public static final int TextAppearance_Compat_Notification_Info = 2131886468;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886469;
        public static final int TextAppearance_Compat_Notification_Time = 2131886470;
        public static final int TextAppearance_Compat_Notification_Title = 2131886471;
        public static final int Widget_Compat_NotificationActionContainer = 2131886728;
        public static final int Widget_Compat_NotificationActionText = 2131886729;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968772, 2130968780, 2130968781};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
