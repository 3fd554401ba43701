package com.ixlalio.videoplayer;

/** Declares resource identifiers for the video player module. */
public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131099681;
    public static int content_bg = 2131099692;
    public static int header_blue = 2131099708;
    public static int white = 2131099750;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131230894;
    public static int ic_launcher_foreground = 2131230895;
    public static int ic_launcher_monochrome = 2131230896;
    public static int ic_splash_agape = 2131230897;
    public static int logo_white = 2131230898;

    private drawable() {}
  }

  public static final class font {
    public static int noto_serif_medium = 2131296256;
    public static int noto_serif_regular = 2131296257;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int action_apply = 2131755035;
    public static int action_cancel = 2131755036;
    public static int action_confirm = 2131755037;
    public static int action_create = 2131755038;
    public static int action_delete = 2131755039;
    public static int app_name = 2131755041;
    public static int author_creator_label = 2131755042;
    public static int author_free_badge = 2131755043;
    public static int author_free_note = 2131755044;
    public static int author_pure_title = 2131755045;
    public static int author_quote = 2131755046;
    public static int author_section_solution_body = 2131755047;
    public static int author_section_story_body = 2131755048;
    public static int author_section_why_body = 2131755049;
    public static int author_section_why_title = 2131755050;
    public static int cd_add_videos = 2131755059;
    public static int cd_back = 2131755060;
    public static int cd_collapse = 2131755061;
    public static int cd_edit_path = 2131755062;
    public static int cd_exit_selection = 2131755063;
    public static int cd_expand = 2131755064;
    public static int cd_more = 2131755065;
    public static int cd_new_playlist = 2131755066;
    public static int cd_next = 2131755067;
    public static int cd_open_fullscreen_player = 2131755068;
    public static int cd_play_in_mini_player = 2131755069;
    public static int cd_play_pause = 2131755070;
    public static int cd_playlist_liked_artwork = 2131755071;
    public static int cd_previous = 2131755072;
    public static int cd_remove = 2131755073;
    public static int cd_repeat_toggle = 2131755074;
    public static int cd_scan = 2131755075;
    public static int cd_select_items = 2131755076;
    public static int continue_playback = 2131755079;
    public static int default_playlist_name = 2131755082;
    public static int default_unnamed_playlist = 2131755084;
    public static int delete_playlist_items_confirm_message = 2131755085;
    public static int delete_playlist_items_confirm_title = 2131755086;
    public static int delete_playlists_confirm_message = 2131755087;
    public static int delete_playlists_confirm_title = 2131755088;
    public static int dialog_new_playlist_hint = 2131755089;
    public static int dialog_new_playlist_title = 2131755090;
    public static int error_playback_failed = 2131755109;
    public static int language_chinese = 2131755164;
    public static int language_english = 2131755165;
    public static int legal_agreement_content = 2131755166;
    public static int legal_agreement_dialog_cancel = 2131755167;
    public static int legal_agreement_dialog_confirm = 2131755168;
    public static int legal_agreement_dialog_message = 2131755169;
    public static int legal_agreement_dialog_title = 2131755170;
    public static int legal_author_content = 2131755171;
    public static int legal_author_signature = 2131755172;
    public static int legal_data_content = 2131755173;
    public static int legal_disclaimer_content = 2131755174;
    public static int legal_effective_date = 2131755175;
    public static int legal_liability_content = 2131755176;
    public static int legal_section_agreement = 2131755177;
    public static int legal_section_author = 2131755178;
    public static int legal_section_data = 2131755179;
    public static int legal_section_disclaimer = 2131755180;
    public static int legal_section_liability = 2131755181;
    public static int legal_title = 2131755182;
    public static int library_recent_count = 2131755183;
    public static int lyrics_placeholder = 2131755184;
    public static int no_playlists_create_first = 2131755249;
    public static int notification_channel_media = 2131755251;
    public static int notification_playing = 2131755252;
    public static int now_playing = 2131755253;
    public static int now_playing_badge = 2131755254;
    public static int permission_open_settings = 2131755255;
    public static int permission_rationale_message = 2131755256;
    public static int permission_rationale_title = 2131755257;
    public static int permission_request = 2131755258;
    public static int pick_video = 2131755259;
    public static int play_all = 2131755260;
    public static int player_connecting = 2131755261;
    public static int player_lyrics_label = 2131755262;
    public static int player_repeat_list_chip = 2131755263;
    public static int player_repeat_one_chip = 2131755264;
    public static int playlist_context_cover = 2131755265;
    public static int playlist_context_delete = 2131755266;
    public static int playlist_context_rename = 2131755267;
    public static int playlist_context_title = 2131755268;
    public static int playlist_cover_clear_custom = 2131755269;
    public static int playlist_cover_dialog_hint = 2131755270;
    public static int playlist_cover_dialog_title = 2131755271;
    public static int playlist_cover_pick_image = 2131755272;
    public static int playlist_delete_confirm_message = 2131755273;
    public static int playlist_delete_confirm_title = 2131755274;
    public static int playlist_play_mode_subtitle = 2131755275;
    public static int playlist_play_sequential = 2131755276;
    public static int playlist_play_shuffle = 2131755277;
    public static int playlist_rename_hint = 2131755278;
    public static int playlist_rename_title = 2131755279;
    public static int playlist_track_count = 2131755280;
    public static int press_back_again_to_exit = 2131755281;
    public static int retry_pick_video = 2131755284;
    public static int screen_library_title = 2131755285;
    public static int screen_playlists_title = 2131755286;
    public static int screen_settings_title = 2131755287;
    public static int search_videos_hint = 2131755289;
    public static int selection_count = 2131755291;
    public static int settings_about_author = 2131755292;
    public static int settings_about_storage = 2131755293;
    public static int settings_clear_caches = 2131755391;
    public static int settings_contact_author = 2131755294;
    public static int settings_contact_body = 2131755295;
    public static int settings_contact_email = 2131755296;
    public static int settings_contact_subject = 2131755297;
    public static int settings_duration_max = 2131755298;
    public static int settings_duration_min = 2131755299;
    public static int settings_duration_range = 2131755300;
    public static int settings_duration_to = 2131755301;
    public static int settings_feedback_help_improve = 2131755302;
    public static int settings_feedback_hint = 2131755303;
    public static int settings_feedback_note = 2131755304;
    public static int settings_feedback_opinion_matters = 2131755305;
    public static int settings_filter_short = 2131755306;
    public static int settings_footer_brand = 2131755307;
    public static int settings_language = 2131755308;
    public static int settings_language_value = 2131755309;
    public static int settings_legal = 2131755310;
    public static int settings_privacy_local_processing = 2131755311;
    public static int settings_privacy_local_processing_desc = 2131755312;
    public static int settings_privacy_text_1 = 2131755313;
    public static int settings_privacy_text_2 = 2131755314;
    public static int settings_privacy_text_3 = 2131755315;
    public static int settings_section_about = 2131755316;
    public static int settings_section_feedback = 2131755317;
    public static int settings_section_general = 2131755318;
    public static int settings_section_privacy = 2131755319;
    public static int settings_section_scanning = 2131755320;
    public static int settings_section_storage = 2131755321;
    public static int settings_section_timer = 2131755322;
    public static int settings_storage_default = 2131755323;
    public static int settings_storage_hint = 2131755324;
    public static int settings_storage_location = 2131755325;
    public static int settings_storage_location_title = 2131755326;
    public static int settings_storage_move_failed = 2131755327;
    public static int settings_storage_moved = 2131755328;
    public static int settings_storage_path_create_failed = 2131755329;
    public static int settings_storage_path_default = 2131755330;
    public static int settings_storage_path_empty = 2131755331;
    public static int settings_storage_path_hint = 2131755332;
    public static int settings_storage_permission_granted = 2131755333;
    public static int settings_storage_permission_needed = 2131755334;
    public static int settings_subtitle = 2131755335;
    public static int settings_theme = 2131755336;
    public static int settings_timer_cancel = 2131755337;
    public static int settings_timer_duration = 2131755338;
    public static int settings_timer_enabled = 2131755339;
    public static int settings_timer_remaining = 2131755340;
    public static int settings_unit_hours = 2131755341;
    public static int settings_unit_minutes = 2131755342;
    public static int settings_unit_seconds = 2131755343;
    public static int settings_version_info = 2131755344;
    public static int settings_version_label = 2131755345;
    public static int settings_visit_website = 2131755346;
    public static int sheet_add_favorite = 2131755347;
    public static int sheet_add_to_playlist = 2131755348;
    public static int sheet_ignore_video = 2131755349;
    public static int sheet_more_options_title = 2131755350;
    public static int sheet_new_playlist = 2131755351;
    public static int sheet_remove_favorite = 2131755352;
    public static int sheet_remove_from_playlist = 2131755353;
    public static int splash_skip = 2131755355;
    public static int splash_tagline_en = 2131755356;
    public static int splash_tagline_zh = 2131755357;
    public static int storage_permission_grant = 2131755362;
    public static int storage_permission_instruction = 2131755363;
    public static int storage_permission_later = 2131755364;
    public static int storage_permission_message = 2131755365;
    public static int storage_permission_title = 2131755366;
    public static int system_playlist_ignored = 2131755368;
    public static int system_playlist_liked = 2131755369;
    public static int tab_library = 2131755371;
    public static int tab_playlists = 2131755372;
    public static int tab_settings = 2131755373;
    public static int theme_color_format_hint = 2131755375;
    public static int theme_custom_color = 2131755376;
    public static int theme_input_color_value = 2131755377;
    public static int theme_invalid_color = 2131755378;
    public static int theme_preset_black = 2131755379;
    public static int theme_preset_blue = 2131755380;
    public static int theme_preset_colors = 2131755381;
    public static int theme_preset_custom = 2131755382;
    public static int theme_preset_cyan = 2131755383;
    public static int theme_preset_green = 2131755384;
    public static int theme_preset_orange = 2131755385;
    public static int theme_preset_purple = 2131755386;
    public static int theme_preset_red = 2131755387;
    public static int toast_file_not_found = 2131755388;
    public static int toast_file_not_playable = 2131755389;
    public static int toast_io_read_error = 2131755390;

    private string() {}
  }

  public static final class style {
    public static int Theme_VideoPlayer = 2131820851;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    public static int locales_config = 2131951618;

    private xml() {}
  }
}
