package fenrelia.locker;

public final class R {
    public static final class anim {
        public static final int from_center_to_left = 2130968576;
        public static final int from_center_to_right = 2130968577;
        public static final int from_left_to_center = 2130968578;
        public static final int from_right_to_center = 2130968579;
        public static final int slide_up = 2130968581;
    }

    public static final class array {
        public static final int statusbaroptions = 2131427328;
    }

    public static final class attr {
        public static final int aspectRatioX = 2130771970;
        public static final int aspectRatioY = 2130771971;
        public static final int fixAspectRatio = 2130771969;
        public static final int guidelines = 2130771968;
        public static final int imageResource = 2130771972;
    }

    public static final class bool {
        public static final int avgColor = 2131230722;
        public static final int backed_not_installed = 2131230723;
        public static final int customBackground = 2131230724;
        public static final int delayPin = 2131230725;
        public static final int editBackground = 2131230726;
        public static final int hasCalendar = 2131230727;
        public static final int hasTransparentBackground = 2131230728;
        public static final int is_large_screen = 2131230720;
        public static final int knockOff = 2131230729;
        public static final int musicWidgetDefault = 2131230730;
        public static final int music_control = 2131230731;
        public static final int nextEvent = 2131230732;
        public static final int notifications = 2131230733;
        public static final int rotable = 2131230721;
        public static final int securitySystem = 2131230734;
        public static final int tabletOptimized = 2131230735;
        public static final int torch_shortcut = 2131230736;
        public static final int transparentWallpaper = 2131230737;
        public static final int widgetCapable = 2131230738;
    }

    public static final class color {
        public static final int black_translucent = 2131492864;
        public static final int button_pressed = 2131492865;
        public static final int button_pressed_transparent = 2131492866;
        public static final int holo = 2131492867;
        public static final int lollipopgreen = 2131492868;
        public static final int not_selected = 2131492869;
        public static final int texth1 = 2131492870;
        public static final int titleBackground = 2131492871;
        public static final int titleColor = 2131492872;
    }

    public static final class dimen {
        public static final int actionbarButton_h = 2131296269;
        public static final int actionbar_h = 2131296270;
        public static final int activity_horizontal_margin = 2131296268;
        public static final int activity_vertical_margin = 2131296271;
        public static final int bigText = 2131296273;
        public static final int catlist_pad = 2131296274;
        public static final int catlist_w = 2131296275;
        public static final int cell_height = 2131296276;
        public static final int cell_padding = 2131296277;
        public static final int cell_width = 2131296278;
        public static final int clockbigtext_size = 2131296258;
        public static final int clocksmalltext_size = 2131296259;
        public static final int drawerText = 2131296280;
        public static final int drawer_padding = 2131296281;
        public static final int folderWidth = 2131296282;
        public static final int gesture_thumbnail_inset = 2131296283;
        public static final int gesture_thumbnail_size = 2131296284;
        public static final int gridpaddingtop = 2131296285;
        public static final int ic_actionbar_pad = 2131296286;
        public static final int ic_pref_height = 2131296287;
        public static final int icon_height = 2131296288;
        public static final int icon_infopanel_button = 2131296289;
        public static final int icon_textsize = 2131296290;
        public static final int infopanel_mainIcon = 2131296291;
        public static final int lockscreenBubbleSize = 2131296292;
        public static final int lockscreenIconPadding = 2131296293;
        public static final int lockscreenIconSize = 2131296294;
        public static final int mainBar_height = 2131296295;
        public static final int mainBar_paddingTop = 2131296296;
        public static final int mainpreference_button_height = 2131296298;
        public static final int mediumText = 2131296299;
        public static final int menubutton_w = 2131296300;
        public static final int mtr_drawablepadding = 2131296301;
        public static final int mtr_layoutpadding = 2131296302;
        public static final int onlyprobannersize = 2131296304;
        public static final int preferencetextsize = 2131296307;
        public static final int searchbarheight = 2131296310;
        public static final int smallText = 2131296311;
        public static final int standbyPanelPadding = 2131296312;
        public static final int standbybutton_w = 2131296313;
        public static final int veryBigText = 2131296317;
        public static final int wizardTitle = 2131296318;
    }

    public static final class drawable {
        public static final int act_torch = 2130837504;
        public static final int act_torch_on = 2130837505;
        public static final int actionbar_line = 2130837506;
        public static final int backspace = 2130837508;
        public static final int bactionbar = 2130837509;
        public static final int bkg = 2130837510;
        public static final int button_1 = 2130837511;
        public static final int button_10 = 2130837512;
        public static final int button_11 = 2130837513;
        public static final int button_12 = 2130837514;
        public static final int button_2 = 2130837515;
        public static final int button_3 = 2130837516;
        public static final int button_4 = 2130837517;
        public static final int button_5 = 2130837518;
        public static final int button_6 = 2130837519;
        public static final int button_7 = 2130837520;
        public static final int button_8 = 2130837521;
        public static final int button_9 = 2130837522;
        public static final int button_pressed = 2130837523;
        public static final int button_selector = 2130837524;
        public static final int dialog_button = 2130837525;
        public static final int dialog_button_pressed = 2130837526;
        public static final int dialog_divider_horizontal_light = 2130837527;
        public static final int ic_ab_back = 2130837528;
        public static final int ic_back = 2130837529;
        public static final int ic_event_white_48dp = 2130837530;
        public static final int ic_flash_on_white_48dp = 2130837531;
        public static final int ic_history_white_48dp = 2130837532;
        public static final int ic_info_outline_white_48dp = 2130837533;
        public static final int ic_knockoff = 2130837534;
        public static final int ic_launcher = 2130837535;
        public static final int ic_lockscreen_lock = 2130837536;
        public static final int ic_lockscreen_unlock = 2130837537;
        public static final int ic_menu_moreoverflow_normal = 2130837538;
        public static final int ic_now_wallpaper_white_48dp = 2130837539;
        public static final int ic_null = 2130837540;
        public static final int ic_onoff_white_48dp = 2130837541;
        public static final int ic_play_circle_outline_white_48dp = 2130837542;
        public static final int ic_screen_lock_rotation_white_48dp = 2130837543;
        public static final int ic_security_white_48dp = 2130837544;
        public static final int ic_smartlauncher = 2130837545;
        public static final int iconedit_bg = 2130837546;
        public static final int list_selected_light = 2130837547;
        public static final int lock = 2130837548;
        public static final int mask = 2130837552;
        public static final int media_next = 2130837556;
        public static final int media_pause = 2130837557;
        public static final int media_play = 2130837558;
        public static final int media_prev = 2130837559;
        public static final int menu_list_button = 2130837560;
        public static final int mtrl_dialog_bg = 2130837561;
        public static final int not_call = 2130837562;
        public static final int not_com_facebook_katana = 2130837563;
        public static final int not_com_facebook_orca = 2130837564;
        public static final int not_com_google_android_talk = 2130837565;
        public static final int not_com_tencent_mm = 2130837566;
        public static final int not_com_whatsapp = 2130837567;
        public static final int not_dial = 2130837568;
        public static final int not_mail = 2130837569;
        public static final int not_message = 2130837570;
        public static final int not_org_telegram_messenger = 2130837571;
        public static final int not_other = 2130837572;
        public static final int not_selector = 2130837573;
        public static final int pref_alarm = 2130837575;
        public static final int pref_calendar = 2130837576;
        public static final int pref_developer = 2130837577;
        public static final int pref_hapticfeedback = 2130837578;
        public static final int pref_notification = 2130837579;
        public static final int pref_statusbar = 2130837580;
        public static final int pref_systemlock = 2130837581;
        public static final int pref_timeformat = 2130837582;
        public static final int w_enabled = 2130837584;
        public static final int w_holo = 2130837585;
        public static final int w_pressed = 2130837586;
    }

    public static final class id {
        public static final int Button_choose = 2131558489;
        public static final int Button_rotate = 2131558490;
        public static final int Button_set = 2131558491;
        public static final int CropImageView = 2131558485;
        public static final int CropOverlayView = 2131558432;
        public static final int ImageView_image = 2131558431;
        public static final int action_active = 2131558494;
        public static final int action_settings = 2131558492;
        public static final int actionBar = 2131558478;
        public static final int all = 2131558411;
        public static final int ampm = 2131558400;
        public static final int artist = 2131558456;
        public static final int back = 2131558479;
        public static final int battery = 2131558401;
        public static final int bigTitle = 2131558434;
        public static final int button1 = 2131558468;
        public static final int button11 = 2131558476;
        public static final int button12 = 2131558467;
        public static final int button2 = 2131558469;
        public static final int button3 = 2131558470;
        public static final int button4 = 2131558471;
        public static final int button5 = 2131558472;
        public static final int button6 = 2131558473;
        public static final int button7 = 2131558474;
        public static final int button8 = 2131558475;
        public static final int button9 = 2131558477;
        public static final int button_next = 2131558455;
        public static final int button_prev = 2131558453;
        public static final int button_toggleplay = 2131558454;
        public static final int buttonbar = 2131558444;
        public static final int calendar_checkbox = 2131558448;
        public static final int checkBox_overlay = 2131558487;
        public static final int clock = 2131558412;
        public static final int content = 2131558443;
        public static final int data = 2131558402;
        public static final int date = 2131558430;
        public static final int getSL = 2131558420;
        public static final int hour = 2131558429;
        public static final int ic_lock = 2131558414;
        public static final int ic_unlock = 2131558415;
        public static final int icon = 2131558433;
        public static final int infoversion = 2131558437;
        public static final int linearLayout = 2131558486;
        public static final int linearLayout2 = 2131558488;
        public static final int linearLayout3 = 2131558419;
        public static final int loadingInfo = 2131558417;
        public static final int lockscreenSettings = 2131558451;
        public static final int menu_overflow = 2131558493;
        public static final int message = 2131558438;
        public static final int mission = 2131558435;
        public static final int musicpanel = 2131558416;
        public static final int negativeButton = 2131558445;
        public static final int neutralButton = 2131558446;
        public static final int not_icon = 2131558457;
        public static final int not_message = 2131558458;
        public static final int not_time = 2131558403;
        public static final int not_title = 2131558404;
        public static final int nowplaying = 2131558495;
        public static final int off = 2131558408;
        public static final int on = 2131558409;
        public static final int onTouch = 2131558410;
        public static final int password = 2131558439;
        public static final int passwordRecover = 2131558441;
        public static final int pin_display = 2131558466;
        public static final int pin_page = 2131558465;
        public static final int pin_pad = 2131558405;
        public static final int pin_recovery_button_recover = 2131558483;
        public static final int pin_recovery_msg = 2131558482;
        public static final int pin_recovery_page = 2131558480;
        public static final int positiveButton = 2131558447;
        public static final int recoverPin = 2131558426;
        public static final int recoveryEmail = 2131558440;
        public static final int recoverycode = 2131558481;
        public static final int refundInfo = 2131558418;
        public static final int setAsLockscreen = 2131558450;
        public static final int surfaceview = 2131558406;
        public static final int text = 2131558449;
        public static final int title = 2131558442;
        public static final int torch = 2131558407;
        public static final int translator = 2131558436;
        public static final int unlockBubble = 2131558413;
        public static final int useStandalone = 2131558421;
        public static final int wallpaperCropper = 2131558484;
    }

    public static final class integer {
        public static final int Xcell = 2131623936;
        public static final int Ycell = 2131623937;
        public static final int column_land = 2131623938;
        public static final int column_port = 2131623939;
        public static final int defaultWallpaperMode = 2131623940;
        public static final int default_wallpaper = 2131623941;
        public static final int inches = 2131623942;
        public static final int maxbubbledim = 2131623943;
        public static final int not_color = 2131623944;
        public static final int overlaycolor = 2131623945;
        public static final int pref_columns = 2131623946;
        public static final int scale = 2131623947;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_no_sl = 2130903041;
        public static final int activity_standalone = 2130903042;
        public static final int clock = 2130903044;
        public static final int crop_image_view = 2130903045;
        public static final int dialog_infoversion = 2130903046;
        public static final int dialog_password = 2130903047;
        public static final int dialog_simple_material = 2130903048;
        public static final int list_item_calendar = 2130903049;
        public static final int list_item_iconandtext = 2130903050;
        public static final int list_item_onlytext = 2130903051;
        public static final int list_selected_light = 2130903052;
        public static final int lockscreen = 2130903053;
        public static final int musicwidget = 2130903054;
        public static final int notification = 2130903055;
        public static final int pin_pad = 2130903058;
        public static final int pref_title = 2130903059;
        public static final int wallpaper_preference = 2130903062;
    }

    public static final class menu {
        public static final int no_sl = 2131689473;
    }

    public static final class plurals {
        public static final int calendar_template_days = 2131099648;
        public static final int calendar_template_hours = 2131099649;
        public static final int calendar_template_mins = 2131099650;
        public static final int calendar_template_seconds = 2131099652;
        public static final int missedCalls = 2131099653;
        public static final int pref_calendar_selected_summary_template = 2131099651;
        public static final int unreadMails = 2131099654;
        public static final int unreadMessages = 2131099655;
        public static final int unreadNotifications = 2131099656;
    }

    public static final class string {
        public static final int Default = 2131165184;
        public static final int NotificationSettingSummary = 2131165185;
        public static final int NotificationSettingTitle = 2131165186;
        public static final int RecoveryEmailSummary = 2131165187;
        public static final int RecoveryEmailTitle = 2131165188;
        public static final int action_settings = 2131165258;
        public static final int action_setwallpaper = 2131165259;
        public static final int alwaysvisible = 2131165189;
        public static final int app_name = 2131165260;
        public static final int auto = 2131165190;
        public static final int back = 2131165191;
        public static final int backspace = 2131165261;
        public static final int bgAsHomescreen = 2131165192;
        public static final int calendarcategory = 2131165193;
        public static final int changedPin = 2131165194;
        public static final int charging = 2131165262;
        public static final int chargingBattery = 2131165195;
        public static final int confirmPin = 2131165196;
        public static final int createPin = 2131165197;
        public static final int creator = 2131165263;
        public static final int credits = 2131165264;
        public static final int customization = 2131165265;
        public static final int delayOnStartSummary = 2131165266;
        public static final int delayOnStartTitle = 2131165198;
        public static final int disableLockscreenToast = 2131165267;
        public static final int disableLockscreenToastFailed = 2131165268;
        public static final int disableSystemLockScreenSummary = 2131165269;
        public static final int disableSystemLockScreenTitle = 2131165199;
        public static final int features = 2131165200;
        public static final int generalsettings = 2131165270;
        public static final int getSLSummary = 2131165271;
        public static final int getSLTitle = 2131165272;
        public static final int h24modeSummary = 2131165201;
        public static final int h24modeTitle = 2131165202;
        public static final int hapticFeedbackSummary = 2131165203;
        public static final int hapticFeedbackTitle = 2131165204;
        public static final int hello_world = 2131165273;
        public static final int ignore = 2131165205;
        public static final int improve_readability_message = 2131165206;
        public static final int infoSummary = 2131165274;
        public static final int infoTitle = 2131165275;
        public static final int insertPasswordSummary = 2131165207;
        public static final int insertPasswordTitle = 2131165208;
        public static final int insertPin = 2131165209;
        public static final int invalidEmail = 2131165210;
        public static final int knockOffSummary = 2131165211;
        public static final int knockOffTitle = 2131165212;
        public static final int licences = 2131165276;
        public static final int lockscreenBackgroundSummary = 2131165213;
        public static final int lockscreenBackgroundTitle = 2131165214;
        public static final int lostPassword = 2131165215;
        public static final int low_battery = 2131165277;
        public static final int moreMissedCalls = 2131165216;
        public static final int morePrefCategory = 2131165278;
        public static final int moreUnreadMails = 2131165217;
        public static final int moreUnreadMessages = 2131165218;
        public static final int moreUnreadNotifications = 2131165279;
        public static final int musicWidgetSummary = 2131165219;
        public static final int musicWidgetTitle = 2131165220;
        public static final int nevervisible = 2131165221;
        public static final int next = 2131165222;
        public static final int noNewEvent = 2131165223;
        public static final int none = 2131165280;
        public static final int notificationsError = 2131165224;
        public static final int notificationsSummary = 2131165225;
        public static final int notificationsTitle = 2131165226;
        public static final int notificationsWakeupSummary = 2131165281;
        public static final int notificationsWakeupSummaryOff = 2131165282;
        public static final int notificationsWakeupTitle = 2131165283;
        public static final int now = 2131165227;
        public static final int oneMissedCall = 2131165228;
        public static final int oneUnreadMail = 2131165229;
        public static final int oneUnreadMessage = 2131165230;
        public static final int oneUnreadNotification = 2131165284;
        public static final int password = 2131165231;
        public static final int pickaPicture = 2131165232;
        public static final int pinMustBe = 2131165233;
        public static final int pinRemoved = 2131165234;
        public static final int pinsDoesntMatch = 2131165235;
        public static final int pref_calendar_custom_visibility_title = 2131165236;
        public static final int pref_calendar_hide_all_day_description = 2131165237;
        public static final int pref_calendar_hide_all_day_title = 2131165238;
        public static final int pref_calendar_selected_title = 2131165239;
        public static final int recoverPasswordConfirm = 2131165240;
        public static final int recoverPin = 2131165241;
        public static final int recoverPinByCode = 2131165242;
        public static final int recoverPinByMail = 2131165243;
        public static final int recovery_page = 2131165285;
        public static final int screenOrientationAuto = 2131165244;
        public static final int screenOrientationLandscape = 2131165245;
        public static final int screenOrientationPortrait = 2131165246;
        public static final int screenOrientationTitle = 2131165247;
        public static final int security = 2131165286;
        public static final int securityFeedbackTitle = 2131165287;
        public static final int securityResetTitle = 2131165288;
        public static final int securitySystemDelaySummary = 2131165289;
        public static final int securitySystemDelayTitle = 2131165290;
        public static final int securitySystemSummary = 2131165248;
        public static final int securitySystemTitle = 2131165249;
        public static final int set = 2131165291;
        public static final int showAlarmSummary = 2131165292;
        public static final int showAlarmTitle = 2131165293;
        public static final int showCalendarSummary = 2131165294;
        public static final int showCalendarTitle = 2131165295;
        public static final int slogan = 2131165296;
        public static final int standaloneEnabledSummaryOff = 2131165297;
        public static final int standaloneEnabledSummaryOn = 2131165298;
        public static final int standaloneEnabledTitle = 2131165299;
        public static final int standalonePersistentSummary = 2131165300;
        public static final int standalonePersistentTitle = 2131165301;
        public static final int standalonePrefCategory = 2131165302;
        public static final int statusBarSummary = 2131165250;
        public static final int statusBarTitle = 2131165251;
        public static final int tapAgainToShow = 2131165252;
        public static final int title_activity_no_sl = 2131165303;
        public static final int title_activity_standalone = 2131165304;
        public static final int today = 2131165253;
        public static final int torchShortcutSummary = 2131165254;
        public static final int torchShortcutTitle = 2131165255;
        public static final int transparent = 2131165305;
        public static final int wrongPassword = 2131165256;
        public static final int wrongPin = 2131165257;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361803;
        public static final int DismissWindowsTransparent = 2131361804;
        public static final int LaunchActivity = 2131361805;
        public static final int LaunchActivityTransparent = 2131361806;
        public static final int MyTheme_ActivityTheme = 2131361796;
        public static final int MyTheme_DarkDialog = 2131361793;
        public static final int MyTheme_Dialog = 2131361794;
        public static final int Theme_MyTheme = 2131361795;
        public static final int OverlayDialog = 2131361808;
        public static final int PreferencesActivity = 2131361809;
        public static final int Theme_MainTheme = 2131361810;
        public static final int Theme_MyAwesomeTheme = 2131361811;
        public static final int feedback_material = 2131361799;
        public static final int feedback_material_borderless = 2131361800;
        public static final int materialBorderlessButton = 2131361801;
        public static final int materialDialogBottomButton = 2131361802;
    }

    public static final class styleable {
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
        public static final int[] CropImageView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    }

    public static final class xml {
        public static final int pref_devoptions = 2131034112;
        public static final int pref_lock = 2131034113;
        public static final int pref_security = 2131034114;
    }
}
