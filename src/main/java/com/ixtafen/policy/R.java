package com.ixtafen.policy;

public final class R {
  private R() {}
  public static final class attr {
    private attr() {}

    public static int bgColor = 2130968715;
    public static int customEmail = 2130968933;
    public static int customPolicyAccount = 2130968938;
    public static int customPolicyBriefAccount = 2130968939;
    public static int ewContentType = 2130969011;
    public static int foreColor = 2130969100;
    public static int isCNAccount = 2130969156;
    public static int policyAccount = 2130969457;
  }
  public static final class color {
    private color() {}

    public static int ew_policy_button_text_color = 2131099860;
    public static int ew_policy_disagree_button_text_color = 2131099861;
    public static int ew_policy_edittext_color_selector = 2131099862;
    public static int ew_policy_error_text_color = 2131099863;
    public static int ew_policy_hint_text_color = 2131099864;
    public static int ew_policy_primary_text_color = 2131099865;
    public static int ew_policy_progress_bar_color = 2131099866;
    public static int ew_policy_toast_text_color = 2131099867;
  }
  public static final class dimen {
    private dimen() {}

    public static int ew_policy_dialog_land_width = 2131165421;
    public static int ew_policy_dialog_width = 2131165422;
  }
  public static final class drawable {
    private drawable() {}

    public static int ew_policy_btn = 2131231032;
    public static int ew_policy_btn_cancel = 2131231033;
    public static int ew_policy_btn_disable = 2131231034;
    public static int ew_policy_btn_enable = 2131231035;
    public static int ew_policy_check_bg = 2131231036;
    public static int ew_policy_check_img = 2131231037;
    public static int ew_policy_checkbox = 2131231038;
    public static int ew_policy_checkbox_checked = 2131231039;
    public static int ew_policy_close = 2131231040;
    public static int ew_policy_close_bg = 2131231041;
    public static int ew_policy_dialog_bg = 2131231042;
    public static int ew_policy_edittext_bg = 2131231043;
    public static int ew_policy_img_banner = 2131231044;
    public static int ew_policy_notwifi = 2131231045;
    public static int ew_policy_reward_img = 2131231046;
    public static int ew_policy_toast_bg = 2131231047;
  }
  public static final class fraction {
    private fraction() {}

    public static int ewpolicy_dialog_width_percent = 2131361792;
  }
  public static final class id {
    private id() {}

    public static int GPHunDongSoulBox = 2131427337;
    public static int GpColorFit = 2131427338;
    public static int GpColorJoy = 2131427339;
    public static int GpCreativeApps = 2131427340;
    public static int GpDrawAPP = 2131427341;
    public static int GpIxtafen = 2131427342;
    public static int GpFocusApps = 2131427343;
    public static int GpHappyColoring = 2131427344;
    public static int GpHappyDraw = 2131427345;
    public static int GpHydodo = 2131427346;
    public static int GpPuzzleGameForFree = 2131427347;
    public static int MainlandChina = 2131427351;
    public static int PrivatePolicy = 2131427353;
    public static int TermsOfService = 2131427362;
    public static int content = 2131427586;
    public static int ew_buttons = 2131427643;
    public static int ew_desc = 2131427644;
    public static int ew_exit_confirm_desc = 2131427645;
    public static int ew_exit_confirm_title = 2131427646;
    public static int ew_health_system_title = 2131427647;
    public static int ew_policy_accept = 2131427648;
    public static int ew_policy_auth_exit_img = 2131427649;
    public static int ew_policy_auth_exit_msg = 2131427650;
    public static int ew_policy_back = 2131427651;
    public static int ew_policy_check = 2131427652;
    public static int ew_policy_check_bg = 2131427653;
    public static int ew_policy_check_button = 2131427654;
    public static int ew_policy_check_text = 2131427655;
    public static int ew_policy_close = 2131427656;
    public static int ew_policy_content = 2131427657;
    public static int ew_policy_continue = 2131427658;
    public static int ew_policy_disagree = 2131427659;
    public static int ew_policy_exit = 2131427660;
    public static int ew_policy_goto_setting = 2131427661;
    public static int ew_policy_i_know = 2131427662;
    public static int ew_policy_id_card_input = 2131427663;
    public static int ew_policy_img = 2131427664;
    public static int ew_policy_name_input = 2131427665;
    public static int ew_policy_network_error_msg = 2131427666;
    public static int ew_policy_network_error_title = 2131427667;
    public static int ew_policy_private_policy_msg = 2131427668;
    public static int ew_policy_progress_bar = 2131427669;
    public static int ew_policy_school_age_msg = 2131427670;
    public static int ew_policy_submit = 2131427671;
    public static int ew_real_name_auth_desc = 2131427672;
    public static int ew_real_name_auth_id_tip = 2131427673;
    public static int ew_real_name_auth_name_tip = 2131427674;
    public static int ew_real_name_auth_title = 2131427675;
    public static int ew_school_age_desc = 2131427676;
    public static int ew_school_age_title = 2131427677;
    public static int ew_title = 2131427678;
    public static int policy_base = 2131428271;
    public static int value = 2131428614;
  }
  public static final class layout {
    private layout() {}

    public static int ew_policy_content = 2131624022;
    public static int ew_policy_debugger_item_simple = 2131624023;
    public static int ew_policy_dialog_auth_exit_confirm = 2131624024;
    public static int ew_policy_dialog_health_system = 2131624025;
    public static int ew_policy_dialog_health_tips = 2131624026;
    public static int ew_policy_dialog_network_error = 2131624027;
    public static int ew_policy_dialog_policy_exit_confirm = 2131624028;
    public static int ew_policy_dialog_private_policy = 2131624029;
    public static int ew_policy_dialog_private_policy_gp = 2131624030;
    public static int ew_policy_dialog_real_name_auth = 2131624031;
    public static int ew_policy_dialog_school_age = 2131624032;
    public static int ew_policy_toast = 2131624033;
  }
  public static final class raw {
    private raw() {}

    public static int ew_policy_cn_policy = 2131886086;
    public static int ew_policy_cn_terms = 2131886087;
    public static int ew_policy_gp_policy = 2131886088;
    public static int ew_policy_gp_terms = 2131886089;
  }
  public static final class string {
    private string() {}

    public static int ew_policy_accept = 2131951885;
    public static int ew_policy_auth_failed = 2131951886;
    public static int ew_policy_auth_succeed = 2131951887;
    public static int ew_policy_back = 2131951888;
    public static int ew_policy_back_gp = 2131951889;
    public static int ew_policy_continue = 2131951890;
    public static int ew_policy_disagree = 2131951891;
    public static int ew_policy_exit = 2131951892;
    public static int ew_policy_exit_auth_confirm_msg = 2131951893;
    public static int ew_policy_exit_auth_confirm_title = 2131951894;
    public static int ew_policy_exit_game = 2131951895;
    public static int ew_policy_exit_game_gp = 2131951896;
    public static int ew_policy_exit_policy_confirm_msg = 2131951897;
    public static int ew_policy_exit_policy_confirm_msg_gp = 2131951898;
    public static int ew_policy_exit_policy_confirm_title = 2131951899;
    public static int ew_policy_exit_policy_confirm_title_gp = 2131951900;
    public static int ew_policy_exit_policy_tip = 2131951901;
    public static int ew_policy_goto_setting = 2131951902;
    public static int ew_policy_health_system_msg = 2131951903;
    public static int ew_policy_health_system_title = 2131951904;
    public static int ew_policy_health_tips_msg = 2131951905;
    public static int ew_policy_health_tips_title = 2131951906;
    public static int ew_policy_i_know = 2131951907;
    public static int ew_policy_i_know_it = 2131951908;
    public static int ew_policy_network_error_msg = 2131951909;
    public static int ew_policy_network_error_title = 2131951910;
    public static int ew_policy_pp_accept = 2131951911;
    public static int ew_policy_pp_close = 2131951912;
    public static int ew_policy_pp_footer = 2131951913;
    public static int ew_policy_pp_title = 2131951914;
    public static int ew_policy_pp_welcome = 2131951915;
    public static int ew_policy_private_policy_checkbox_text = 2131951916;
    public static int ew_policy_private_policy_checkbox_toast = 2131951917;
    public static int ew_policy_private_policy_msg = 2131951918;
    public static int ew_policy_private_policy_title1 = 2131951919;
    public static int ew_policy_private_policy_title2 = 2131951920;
    public static int ew_policy_real_name_auth_id_card = 2131951921;
    public static int ew_policy_real_name_auth_id_card_hint = 2131951922;
    public static int ew_policy_real_name_auth_msg = 2131951923;
    public static int ew_policy_real_name_auth_name = 2131951924;
    public static int ew_policy_real_name_auth_name_hint = 2131951925;
    public static int ew_policy_real_name_auth_title = 2131951926;
    public static int ew_policy_school_age_msg = 2131951927;
    public static int ew_policy_school_age_msg_iap = 2131951928;
    public static int ew_policy_school_age_title = 2131951929;
    public static int ew_policy_submit = 2131951930;
    public static int ew_policy_submitting = 2131951931;
  }
  public static final class style {
    private style() {}

    public static int EwPolicyFullScreenDialog = 2132017471;
    public static int PolicyDialog = 2132017522;
  }
  public static final class styleable {
    private styleable() {}

    public static int[] EwPolicyWebView = { 2130968715, 2130968933, 2130968938, 2130968939, 2130969011, 2130969100, 2130969156, 2130969457 };
    public static int EwPolicyWebView_bgColor = 0;
    public static int EwPolicyWebView_customEmail = 1;
    public static int EwPolicyWebView_customPolicyAccount = 2;
    public static int EwPolicyWebView_customPolicyBriefAccount = 3;
    public static int EwPolicyWebView_ewContentType = 4;
    public static int EwPolicyWebView_foreColor = 5;
    public static int EwPolicyWebView_isCNAccount = 6;
    public static int EwPolicyWebView_policyAccount = 7;
  }
  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132148230;
  }
}
