package androidx.core;

public final class R {
    
    private R() {
    }
    
    public static final class attr {
        public static final int alpha;
        public static final int font;
        public static final int fontProviderAuthority;
        public static final int fontProviderCerts;
        public static final int fontProviderFetchStrategy;
        public static final int fontProviderFetchTimeout;
        public static final int fontProviderPackage;
        public static final int fontProviderQuery;
        public static final int fontStyle;
        public static final int fontVariationSettings;
        public static final int fontWeight;
        public static final int ttcIndex;
        
        static {
            font = 2130903251;
            fontProviderAuthority = 2130903253;
            fontProviderCerts = 2130903254;
            fontProviderFetchStrategy = 2130903255;
            fontProviderFetchTimeout = 2130903256;
            fontProviderPackage = 2130903257;
            fontProviderQuery = 2130903258;
            fontStyle = 2130903259;
            fontVariationSettings = 2130903260;
            fontWeight = 2130903261;
            ttcIndex = 2130903566;
            alpha = 2130903081;
        }
        
        private attr() {
        }
    }
    
    public static final class color {
        public static final int notification_action_color_filter = 2131034229;
        public static final int notification_icon_bg_color = 2131034230;
        public static final int ripple_material_light = 2131034243;
        public static final int secondary_text_default_material_light = 2131034255;
        
        private color() {
        }
    }
    
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int compat_notification_large_icon_max_height = 2131099733;
        public static final int compat_notification_large_icon_max_width = 2131099734;
        public static final int notification_action_icon_size = 2131099906;
        public static final int notification_action_text_size = 2131099907;
        public static final int notification_big_circle_margin = 2131099908;
        public static final int notification_content_margin_start = 2131099909;
        public static final int notification_large_icon_height = 2131099910;
        public static final int notification_large_icon_width = 2131099911;
        public static final int notification_main_column_padding_top = 2131099912;
        public static final int notification_media_narrow_margin = 2131099913;
        public static final int notification_right_icon_size = 2131099914;
        public static final int notification_right_side_padding_top = 2131099915;
        public static final int notification_small_icon_background_padding = 2131099916;
        public static final int notification_small_icon_size_as_large = 2131099917;
        public static final int notification_subtext_size = 2131099918;
        public static final int notification_top_pad = 2131099919;
        public static final int notification_top_pad_large_text = 2131099920;
        
        private dimen() {
        }
    }
    
    public static final class drawable {
        public static final int notification_action_background = 2131165740;
        public static final int notification_bg = 2131165741;
        public static final int notification_bg_low = 2131165742;
        public static final int notification_bg_low_normal = 2131165743;
        public static final int notification_bg_low_pressed = 2131165744;
        public static final int notification_bg_normal = 2131165745;
        public static final int notification_bg_normal_pressed = 2131165746;
        public static final int notification_icon_background = 2131165747;
        public static final int notification_template_icon_bg = 2131165748;
        public static final int notification_template_icon_low_bg = 2131165749;
        public static final int notification_tile_bg = 2131165750;
        public static final int notify_panel_notification_icon_bg = 2131165751;
        
        private drawable() {
        }
    }
    
    public static final class id {
        public static final int action_container = 2131230751;
        public static final int action_divider = 2131230754;
        public static final int action_image = 2131230758;
        public static final int action_text = 2131230766;
        public static final int actions = 2131230767;
        public static final int async = 2131230774;
        public static final int blocking = 2131230783;
        public static final int chronometer = 2131230802;
        public static final int forever = 2131230859;
        public static final int icon = 2131230868;
        public static final int icon_group = 2131230869;
        public static final int info = 2131230874;
        public static final int italic = 2131230876;
        public static final int line1 = 2131230884;
        public static final int line3 = 2131230885;
        public static final int normal = 2131230919;
        public static final int notification_background = 2131230921;
        public static final int notification_main_column = 2131230922;
        public static final int notification_main_column_container = 2131230923;
        public static final int right_icon = 2131230944;
        public static final int right_side = 2131230945;
        public static final int tag_transition_group = 2131231007;
        public static final int tag_unhandled_key_event_manager = 2131231008;
        public static final int tag_unhandled_key_listeners = 2131231009;
        public static final int text = 2131231013;
        public static final int text2 = 2131231014;
        public static final int time = 2131231022;
        public static final int title = 2131231023;
        
        private id() {
        }
    }
    
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296270;
        
        private integer() {
        }
    }
    
    public static final class layout {
        public static final int notification_action = 2131427404;
        public static final int notification_action_tombstone = 2131427405;
        public static final int notification_template_custom_big = 2131427412;
        public static final int notification_template_icon_group = 2131427413;
        public static final int notification_template_part_chronometer = 2131427417;
        public static final int notification_template_part_time = 2131427418;
        
        private layout() {
        }
    }
    
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689573;
        
        private string() {
        }
    }
    
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755325;
        public static final int TextAppearance_Compat_Notification_Info = 2131755326;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755328;
        public static final int TextAppearance_Compat_Notification_Time = 2131755331;
        public static final int TextAppearance_Compat_Notification_Title = 2131755333;
        public static final int Widget_Compat_NotificationActionContainer = 2131755500;
        public static final int Widget_Compat_NotificationActionText = 2131755501;
        
        private style() {
        }
    }
    
    public static final class styleable {
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        
        static {
            ColorStateListItem_alpha = 2;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_android_color = 0;
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
            GradientColor_android_centerColor = 7;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_endColor = 1;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_startColor = 0;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_tileMode = 6;
            GradientColor_android_type = 2;
            ColorStateListItem = new int[]{16843173, 16843551, 2130903081};
            FontFamily = new int[]{2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903251, 2130903259, 2130903260, 2130903261, 2130903566};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
        }
        
        private styleable() {
        }
    }
    
}
