package com.lanbetor.vpn;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f020008;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f040006;
    public static int ic_launcher_foreground = 0x7f040007;
    public static int ic_shortcut_off = 0x7f040008;
    public static int ic_shortcut_on = 0x7f040009;
    public static int mad_app_icon = 0x7f04000a;
    public static int mad_mark = 0x7f04000b;
    public static int widget_bg = 0x7f040019;
    public static int widget_dark = 0x7f04001a;
    public static int widget_orb_off = 0x7f04001b;
    public static int widget_orb_on = 0x7f04001c;
    public static int widget_power_off = 0x7f04001d;
    public static int widget_power_on = 0x7f04001e;

    private drawable() {}
  }

  public static final class id {
    public static int widget_icon = 0x7f050060;
    public static int widget_ping = 0x7f050061;
    public static int widget_root = 0x7f050062;
    public static int widget_route = 0x7f050063;
    public static int widget_status = 0x7f050064;
    public static int widget_timer = 0x7f050065;

    private id() {}
  }

  public static final class layout {
    public static int widget_dashboard = 0x7f07000b;
    public static int widget_pulse = 0x7f07000c;
    public static int widget_vpn = 0x7f07000d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_foreground = 0x7f080001;
    public static int ic_launcher_round = 0x7f080002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0001;
    public static int mad_account_active = 0x7f0a0058;
    public static int mad_account_expired = 0x7f0a0059;
    public static int mad_account_expires = 0x7f0a005a;
    public static int mad_account_link_note = 0x7f0a005b;
    public static int mad_account_logout = 0x7f0a005c;
    public static int mad_account_month = 0x7f0a005d;
    public static int mad_account_none = 0x7f0a005e;
    public static int mad_account_refresh = 0x7f0a005f;
    public static int mad_account_restoring = 0x7f0a0060;
    public static int mad_account_title = 0x7f0a0061;
    public static int mad_account_year = 0x7f0a0062;
    public static int mad_android_about = 0x7f0a0063;
    public static int mad_android_add_widget = 0x7f0a0064;
    public static int mad_android_apps_detail = 0x7f0a0065;
    public static int mad_android_apps_title = 0x7f0a0066;
    public static int mad_android_error_connect = 0x7f0a0067;
    public static int mad_android_error_network = 0x7f0a0068;
    public static int mad_android_error_permission = 0x7f0a0069;
    public static int mad_android_language_detail = 0x7f0a006a;
    public static int mad_android_logout_detail = 0x7f0a006b;
    public static int mad_android_logout_title = 0x7f0a006c;
    public static int mad_android_no_apps = 0x7f0a006d;
    public static int mad_android_no_browser = 0x7f0a006e;
    public static int mad_android_notification = 0x7f0a006f;
    public static int mad_android_privacy = 0x7f0a0070;
    public static int mad_android_retry = 0x7f0a0071;
    public static int mad_android_search = 0x7f0a0072;
    public static int mad_android_system_detail = 0x7f0a0073;
    public static int mad_android_tcp_note = 0x7f0a0074;
    public static int mad_android_tile = 0x7f0a0075;
    public static int mad_android_widget_detail = 0x7f0a0076;
    public static int mad_app_description = 0x7f0a0077;
    public static int mad_app_tagline = 0x7f0a0078;
    public static int mad_automation_apple = 0x7f0a0079;
    public static int mad_automation_apps = 0x7f0a007a;
    public static int mad_automation_choose = 0x7f0a007b;
    public static int mad_automation_manual_note = 0x7f0a007c;
    public static int mad_automation_off = 0x7f0a007d;
    public static int mad_automation_off_detail = 0x7f0a007e;
    public static int mad_automation_on = 0x7f0a007f;
    public static int mad_automation_on_detail = 0x7f0a0080;
    public static int mad_automation_open = 0x7f0a0081;
    public static int mad_automation_step1 = 0x7f0a0082;
    public static int mad_automation_step2 = 0x7f0a0083;
    public static int mad_automation_step3_off = 0x7f0a0084;
    public static int mad_automation_step3_on = 0x7f0a0085;
    public static int mad_automation_step4_off = 0x7f0a0086;
    public static int mad_automation_step4_on = 0x7f0a0087;
    public static int mad_automation_system_note = 0x7f0a0088;
    public static int mad_automation_title = 0x7f0a0089;
    public static int mad_common_cancel = 0x7f0a008a;
    public static int mad_common_close = 0x7f0a008b;
    public static int mad_common_done = 0x7f0a008c;
    public static int mad_control_access_required = 0x7f0a008d;
    public static int mad_control_description = 0x7f0a008e;
    public static int mad_control_name = 0x7f0a008f;
    public static int mad_control_setup_required = 0x7f0a0090;
    public static int mad_device_choose = 0x7f0a0091;
    public static int mad_device_name = 0x7f0a0092;
    public static int mad_device_no_slots = 0x7f0a0093;
    public static int mad_device_selected = 0x7f0a0094;
    public static int mad_diagnostics_detail = 0x7f0a0095;
    public static int mad_diagnostics_failed = 0x7f0a0096;
    public static int mad_diagnostics_internet = 0x7f0a0097;
    public static int mad_diagnostics_off = 0x7f0a0098;
    public static int mad_diagnostics_ok = 0x7f0a0099;
    public static int mad_diagnostics_on = 0x7f0a009a;
    public static int mad_diagnostics_privacy = 0x7f0a009b;
    public static int mad_diagnostics_route = 0x7f0a009c;
    public static int mad_diagnostics_run = 0x7f0a009d;
    public static int mad_diagnostics_running = 0x7f0a009e;
    public static int mad_diagnostics_share = 0x7f0a009f;
    public static int mad_diagnostics_title = 0x7f0a00a0;
    public static int mad_diagnostics_vpn = 0x7f0a00a1;
    public static int mad_error_api = 0x7f0a00a2;
    public static int mad_error_code = 0x7f0a00a3;
    public static int mad_error_email = 0x7f0a00a4;
    public static int mad_error_keychain = 0x7f0a00a5;
    public static int mad_error_no_route = 0x7f0a00a6;
    public static int mad_error_other_vpn = 0x7f0a00a7;
    public static int mad_error_request = 0x7f0a00a8;
    public static int mad_error_response = 0x7f0a00a9;
    public static int mad_error_routes = 0x7f0a00aa;
    public static int mad_error_session = 0x7f0a00ab;
    public static int mad_error_telegram = 0x7f0a00ac;
    public static int mad_home_connected_detail = 0x7f0a00ad;
    public static int mad_home_connecting = 0x7f0a00ae;
    public static int mad_home_connecting_detail = 0x7f0a00af;
    public static int mad_home_device_detail = 0x7f0a00b0;
    public static int mad_home_disconnecting = 0x7f0a00b1;
    public static int mad_home_disconnecting_detail = 0x7f0a00b2;
    public static int mad_home_footer = 0x7f0a00b3;
    public static int mad_home_protected = 0x7f0a00b4;
    public static int mad_home_secure = 0x7f0a00b5;
    public static int mad_home_subscription_detail = 0x7f0a00b6;
    public static int mad_home_tap = 0x7f0a00b7;
    public static int mad_home_tap_detail = 0x7f0a00b8;
    public static int mad_home_waiting = 0x7f0a00b9;
    public static int mad_login_change = 0x7f0a00ba;
    public static int mad_login_code_subtitle = 0x7f0a00bb;
    public static int mad_login_code_title = 0x7f0a00bc;
    public static int mad_login_email = 0x7f0a00bd;
    public static int mad_login_label = 0x7f0a00be;
    public static int mad_login_or = 0x7f0a00bf;
    public static int mad_login_resend = 0x7f0a00c0;
    public static int mad_login_resume = 0x7f0a00c1;
    public static int mad_login_send = 0x7f0a00c2;
    public static int mad_login_subtitle = 0x7f0a00c3;
    public static int mad_login_telegram = 0x7f0a00c4;
    public static int mad_login_telegram_reopen = 0x7f0a00c5;
    public static int mad_login_telegram_waiting = 0x7f0a00c6;
    public static int mad_login_title = 0x7f0a00c7;
    public static int mad_login_verify = 0x7f0a00c8;
    public static int mad_route_personal = 0x7f0a00c9;
    public static int mad_routes_auto = 0x7f0a00ca;
    public static int mad_routes_best = 0x7f0a00cb;
    public static int mad_routes_check = 0x7f0a00cc;
    public static int mad_routes_checking = 0x7f0a00cd;
    public static int mad_routes_choose = 0x7f0a00ce;
    public static int mad_routes_collapse = 0x7f0a00cf;
    public static int mad_routes_empty = 0x7f0a00d0;
    public static int mad_routes_empty_active = 0x7f0a00d1;
    public static int mad_routes_empty_inactive = 0x7f0a00d2;
    public static int mad_routes_expand = 0x7f0a00d3;
    public static int mad_routes_favorite = 0x7f0a00d4;
    public static int mad_routes_latency = 0x7f0a00d5;
    public static int mad_routes_none_available = 0x7f0a00d6;
    public static int mad_routes_selected = 0x7f0a00d7;
    public static int mad_routes_show_all = 0x7f0a00d8;
    public static int mad_routes_switch_note = 0x7f0a00d9;
    public static int mad_routes_tcp_checking = 0x7f0a00da;
    public static int mad_routes_tcp_latency = 0x7f0a00db;
    public static int mad_routes_tcp_unavailable = 0x7f0a00dc;
    public static int mad_routes_tcp_waiting = 0x7f0a00dd;
    public static int mad_routes_title = 0x7f0a00de;
    public static int mad_routes_unavailable = 0x7f0a00df;
    public static int mad_routes_unfavorite = 0x7f0a00e0;
    public static int mad_settings_automation = 0x7f0a00e1;
    public static int mad_settings_automation_caption = 0x7f0a00e2;
    public static int mad_settings_automation_short = 0x7f0a00e3;
    public static int mad_settings_control_title = 0x7f0a00e4;
    public static int mad_settings_devices_choose = 0x7f0a00e5;
    public static int mad_settings_devices_current = 0x7f0a00e6;
    public static int mad_settings_devices_number = 0x7f0a00e7;
    public static int mad_settings_devices_picker_detail = 0x7f0a00e8;
    public static int mad_settings_devices_picker_title = 0x7f0a00e9;
    public static int mad_settings_devices_title = 0x7f0a00ea;
    public static int mad_settings_devices_unselected = 0x7f0a00eb;
    public static int mad_settings_expiry_label = 0x7f0a00ec;
    public static int mad_settings_language = 0x7f0a00ed;
    public static int mad_settings_language_auto = 0x7f0a00ee;
    public static int mad_settings_language_detail = 0x7f0a00ef;
    public static int mad_settings_language_short = 0x7f0a00f0;
    public static int mad_settings_plan_label = 0x7f0a00f1;
    public static int mad_settings_plan_month = 0x7f0a00f2;
    public static int mad_settings_plan_year = 0x7f0a00f3;
    public static int mad_settings_profile_eyebrow = 0x7f0a00f4;
    public static int mad_settings_support = 0x7f0a00f5;
    public static int mad_settings_system = 0x7f0a00f6;
    public static int mad_settings_system_caption = 0x7f0a00f7;
    public static int mad_settings_system_detail = 0x7f0a00f8;
    public static int mad_settings_system_short = 0x7f0a00f9;
    public static int mad_settings_title = 0x7f0a00fa;
    public static int mad_settings_widget = 0x7f0a00fb;
    public static int mad_settings_widget_caption = 0x7f0a00fc;
    public static int mad_settings_widget_detail = 0x7f0a00fd;
    public static int mad_settings_widget_short = 0x7f0a00fe;
    public static int mad_shortcut_connect = 0x7f0a00ff;
    public static int mad_shortcut_connect_description = 0x7f0a0100;
    public static int mad_shortcut_disconnect = 0x7f0a0101;
    public static int mad_shortcut_disconnect_description = 0x7f0a0102;
    public static int mad_shortcut_set = 0x7f0a0103;
    public static int mad_shortcut_toggle = 0x7f0a0104;
    public static int mad_status_preparing = 0x7f0a0105;
    public static int mad_status_starting = 0x7f0a0106;
    public static int mad_subscription_choose = 0x7f0a0107;
    public static int mad_subscription_open_error = 0x7f0a0108;
    public static int mad_subscription_renew = 0x7f0a0109;
    public static int mad_subscription_title = 0x7f0a010a;
    public static int mad_traffic_down = 0x7f0a010b;
    public static int mad_traffic_up = 0x7f0a010c;
    public static int mad_vpn_connect = 0x7f0a010d;
    public static int mad_vpn_disconnect = 0x7f0a010e;
    public static int mad_vpn_off = 0x7f0a010f;
    public static int mad_vpn_on = 0x7f0a0110;
    public static int mad_vpn_state = 0x7f0a0111;
    public static int mad_widget_dashboard_description = 0x7f0a0112;
    public static int mad_widget_dashboard_title = 0x7f0a0113;
    public static int mad_widget_description = 0x7f0a0114;
    public static int mad_widget_lock_description = 0x7f0a0115;
    public static int mad_widget_lock_title = 0x7f0a0116;
    public static int mad_widget_pulse_description = 0x7f0a0117;
    public static int mad_widget_pulse_title = 0x7f0a0118;
    public static int mad_widget_session = 0x7f0a0119;
    public static int mad_widget_setup = 0x7f0a011a;
    public static int mad_widget_tcp = 0x7f0a011b;
    public static int shortcut_toggle = 0x7f0a0121;
    public static int shortcut_toggle_long = 0x7f0a0122;
    public static int widget_description = 0x7f0a012c;

    private string() {}
  }

  public static final class style {
    public static int Theme_LanbetorVPN = 0x7f0b000a;

    private style() {}
  }

  public static final class xml {
    public static int locales_config = 0x7f0d0001;
    public static int shortcuts = 0x7f0d0002;
    public static int vpn_widget_info = 0x7f0d0003;
    public static int widget_dashboard_info = 0x7f0d0004;
    public static int widget_pulse_info = 0x7f0d0005;

    private xml() {}
  }
}
