package com.yandex.mapkit;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130771984;
        public static final int fontProviderAuthority = 2130771985;
        public static final int fontProviderCerts = 2130771986;
        public static final int fontProviderFetchStrategy = 2130771987;
        public static final int fontProviderFetchTimeout = 2130771988;
        public static final int fontProviderPackage = 2130771989;
        public static final int fontProviderQuery = 2130771990;
        public static final int fontStyle = 2130771991;
        public static final int fontWeight = 2130771993;
        public static final int movable = 2130772009;
        public static final int noninteractive = 2130772010;
        public static final int renderDebug = 2130772011;
        public static final int vulkanEnabled = 2130772024;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2130837526;
        public static final int notification_icon_bg_color = 2130837527;
        public static final int ripple_material_light = 2130837531;
        public static final int secondary_text_default_material_light = 2130837533;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2130903042;
        public static final int compat_button_inset_vertical_material = 2130903043;
        public static final int compat_button_padding_horizontal_material = 2130903044;
        public static final int compat_button_padding_vertical_material = 2130903045;
        public static final int compat_control_corner_material = 2130903046;
        public static final int notification_action_icon_size = 2130903049;
        public static final int notification_action_text_size = 2130903050;
        public static final int notification_big_circle_margin = 2130903051;
        public static final int notification_content_margin_start = 2130903052;
        public static final int notification_large_icon_height = 2130903053;
        public static final int notification_large_icon_width = 2130903054;
        public static final int notification_main_column_padding_top = 2130903055;
        public static final int notification_media_narrow_margin = 2130903056;
        public static final int notification_right_icon_size = 2130903057;
        public static final int notification_right_side_padding_top = 2130903058;
        public static final int notification_small_icon_background_padding = 2130903059;
        public static final int notification_small_icon_size_as_large = 2130903060;
        public static final int notification_subtext_size = 2130903061;
        public static final int notification_top_pad = 2130903062;
        public static final int notification_top_pad_large_text = 2130903063;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2130968603;
        public static final int notification_bg = 2130968604;
        public static final int notification_bg_low = 2130968605;
        public static final int notification_bg_low_normal = 2130968606;
        public static final int notification_bg_low_pressed = 2130968607;
        public static final int notification_bg_normal = 2130968608;
        public static final int notification_bg_normal_pressed = 2130968609;
        public static final int notification_icon_background = 2130968610;
        public static final int notification_template_icon_bg = 2130968611;
        public static final int notification_template_icon_low_bg = 2130968612;
        public static final int notification_tile_bg = 2130968613;
        public static final int notify_panel_notification_icon_bg = 2130968614;
        public static final int yandex_logo_en = 2130968618;
        public static final int yandex_logo_en_white = 2130968619;
        public static final int yandex_logo_ru = 2130968620;
        public static final int yandex_logo_ru_white = 2130968621;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131034116;
        public static final int action_divider = 2131034117;
        public static final int action_image = 2131034118;
        public static final int action_text = 2131034119;
        public static final int actions = 2131034120;
        public static final int async = 2131034138;
        public static final int blocking = 2131034141;
        public static final int chronometer = 2131034152;
        public static final int forever = 2131034181;
        public static final int icon = 2131034186;
        public static final int icon_group = 2131034187;
        public static final int info = 2131034189;
        public static final int italic = 2131034190;
        public static final int line1 = 2131034204;
        public static final int line3 = 2131034205;
        public static final int normal = 2131034256;
        public static final int notification_background = 2131034257;
        public static final int notification_main_column = 2131034258;
        public static final int notification_main_column_container = 2131034259;
        public static final int right_icon = 2131034265;
        public static final int right_side = 2131034266;
        public static final int tag_transition_group = 2131034280;
        public static final int text = 2131034286;
        public static final int text2 = 2131034287;
        public static final int time = 2131034288;
        public static final int title = 2131034295;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131099650;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131165206;
        public static final int notification_action_tombstone = 2131165207;
        public static final int notification_template_custom_big = 2131165214;
        public static final int notification_template_icon_group = 2131165215;
        public static final int notification_template_part_chronometer = 2131165219;
        public static final int notification_template_part_time = 2131165220;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131296432;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131361806;
        public static final int TextAppearance_Compat_Notification_Info = 2131361807;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361809;
        public static final int TextAppearance_Compat_Notification_Time = 2131361812;
        public static final int TextAppearance_Compat_Notification_Title = 2131361814;
        public static final int Widget_Compat_NotificationActionContainer = 2131361817;
        public static final int Widget_Compat_NotificationActionText = 2131361818;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 
            2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 
            16844082, 16844083, 16844095, 16844143, 16844144, 2130771984, 2130771991, 2130771992, 2130771993, 2130772014
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] PlatformView = { 
            2130772009, 2130772010, 2130772011, 2130772024
        };
        public static final int PlatformView_movable = 0;
        public static final int PlatformView_noninteractive = 1;
        public static final int PlatformView_renderDebug = 2;
        public static final int PlatformView_vulkanEnabled = 3;
    }
}
