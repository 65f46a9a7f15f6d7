package com.github.elrevex.krouter.api;

public final class R {
  public static final class attr {
    public static final int font = 2130969070;

    public static final int fontProviderAuthority = 2130969072;

    public static final int fontProviderCerts = 2130969073;

    public static final int fontProviderFetchStrategy = 2130969074;

    public static final int fontProviderFetchTimeout = 2130969075;

    public static final int fontProviderPackage = 2130969076;

    public static final int fontProviderQuery = 2130969077;

    public static final int fontStyle = 2130969078;

    public static final int fontWeight = 2130969080;
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131099897;

    public static final int notification_icon_bg_color = 2131099898;

    public static final int ripple_material_light = 2131099926;

    public static final int secondary_text_default_material_light = 2131099928;
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165268;

    public static final int compat_button_inset_vertical_material = 2131165269;

    public static final int compat_button_padding_horizontal_material = 2131165270;

    public static final int compat_button_padding_vertical_material = 2131165271;

    public static final int compat_control_corner_material = 2131165272;

    public static final int notification_action_icon_size = 2131165511;

    public static final int notification_action_text_size = 2131165512;

    public static final int notification_big_circle_margin = 2131165513;

    public static final int notification_content_margin_start = 2131165514;

    public static final int notification_large_icon_height = 2131165515;

    public static final int notification_large_icon_width = 2131165516;

    public static final int notification_main_column_padding_top = 2131165517;

    public static final int notification_media_narrow_margin = 2131165518;

    public static final int notification_right_icon_size = 2131165519;

    public static final int notification_right_side_padding_top = 2131165520;

    public static final int notification_small_icon_background_padding = 2131165521;

    public static final int notification_small_icon_size_as_large = 2131165522;

    public static final int notification_subtext_size = 2131165523;

    public static final int notification_top_pad = 2131165524;

    public static final int notification_top_pad_large_text = 2131165525;
  }

  public static final class drawable {
    public static final int notification_action_background = 2131230933;

    public static final int notification_bg = 2131230934;

    public static final int notification_bg_low = 2131230935;

    public static final int notification_bg_low_normal = 2131230936;

    public static final int notification_bg_low_pressed = 2131230937;

    public static final int notification_bg_normal = 2131230938;

    public static final int notification_bg_normal_pressed = 2131230939;

    public static final int notification_icon_background = 2131230940;

    public static final int notification_template_icon_bg = 2131230941;

    public static final int notification_template_icon_low_bg = 2131230942;

    public static final int notification_tile_bg = 2131230943;

    public static final int notify_panel_notification_icon_bg = 2131230944;
  }

  public static final class id {
    public static final int action_container = 2131296335;

    public static final int action_divider = 2131296337;

    public static final int action_image = 2131296338;

    public static final int action_text = 2131296344;

    public static final int actions = 2131296346;

    public static final int async = 2131296362;

    public static final int blocking = 2131296374;

    public static final int chronometer = 2131296428;

    public static final int forever = 2131296527;

    public static final int icon = 2131296553;

    public static final int icon_group = 2131296554;

    public static final int info = 2131296580;

    public static final int italic = 2131296582;

    public static final int line1 = 2131296624;

    public static final int line3 = 2131296625;

    public static final int normal = 2131296708;

    public static final int notification_background = 2131296710;

    public static final int notification_main_column = 2131296711;

    public static final int notification_main_column_container = 2131296712;

    public static final int right_icon = 2131296781;

    public static final int right_side = 2131296782;

    public static final int tag_transition_group = 2131296893;

    public static final int text = 2131296900;

    public static final int text2 = 2131296901;

    public static final int time = 2131296929;

    public static final int title = 2131296932;
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131361812;
  }

  public static final class layout {
    public static final int notification_action = 2131493035;

    public static final int notification_action_tombstone = 2131493036;

    public static final int notification_template_custom_big = 2131493043;

    public static final int notification_template_icon_group = 2131493044;

    public static final int notification_template_part_chronometer = 2131493048;

    public static final int notification_template_part_time = 2131493049;
  }

  public static final class string {
    public static final int app_name = 2131689501;

    public static final int status_bar_notification_info_overflow = 2131689620;
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131755395;

    public static final int TextAppearance_Compat_Notification_Info = 2131755396;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131755398;

    public static final int TextAppearance_Compat_Notification_Time = 2131755401;

    public static final int TextAppearance_Compat_Notification_Title = 2131755403;

    public static final int Widget_Compat_NotificationActionContainer = 2131755647;

    public static final int Widget_Compat_NotificationActionText = 2131755648;
  }

  public static final class styleable {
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

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamily = {
      2130969072, 2130969073, 2130969074, 2130969075, 2130969076,
      2130969077
    };

    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144,
      2130969070, 2130969078, 2130969079, 2130969080, 2130969947
    };
  }
}
