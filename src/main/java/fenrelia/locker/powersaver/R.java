package fenrelia.locker.powersaver;

public final class R {
	public static final class styleable {
		/**
		 * <p>This symbol is the offset where the
		 * {@link eu.inloop.android.cropimage.CropImageView}'s guidelines attribute's value can be
		 * found in the {@link #CropImageView} array.
		 */
		public static final int CropImageView_guidelines = 0;
		/**
		 * <p>This symbol is the offset where the
		 * {@link eu.inloop.android.cropimage.CropImageView}'s fixAspectRatio attribute's value
		 * can be found in the {@link #CropImageView} array.
		 */
		public static final int CropImageView_fixAspectRatio = 1;
		/**
		 * <p>This symbol is the offset where the
		 * {@link eu.inloop.android.cropimage.CropImageView}'s aspectRatioX attribute's value
		 * can be found in the {@link #CropImageView} array.
		 */
		public static final int CropImageView_aspectRatioX = 2;
		/**
		 * <p>This symbol is the offset where the
		 * {@link eu.inloop.android.cropimage.CropImageView}'s aspectRatioY attribute's value
		 * can be found in the {@link #CropImageView} array.
		 */
		public static final int CropImageView_aspectRatioY = 3;

		/**
		 * <p>This symbol is the offset where the
		 * {@link eu.inloop.android.cropimage.CropImageView}'s imageResource attribute's value
		 * can be found in the {@link #CropImageView} array.
		 */
		public static final int CropImageView_imageResource = 4;
		/**
		 * Attributes that can be used with a CropImageView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #CropImageView_guidelines guidelines}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CropImageView_fixAspectRatio fixAspectRatio}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CropImageView_aspectRatioX aspectRatioX}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CropImageView_aspectRatioY aspectRatioY}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CropImageView_imageResource imageResource}</code></td><td></td></tr>
		 * </table>
		 * @see #CropImageView_guidelines
		 * @see #CropImageView_fixAspectRatio
		 * @see #CropImageView_aspectRatioX
		 * @see #CropImageView_aspectRatioY
		 * @see #CropImageView_imageResource
		 */
		public static final int[] CropImageView = new int[] {
			0x7F010000,
			0x7F010001,
			0x7F010002,
			0x7F010003,
			0x7F010004
		};
		
	}

    public static final class xml {
        public static final int pref_devoptions = 0x7F050000;
        public static final int pref_lock = 0x7F050001;
        public static final int pref_security = 0x7F050002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a000b;
        public static final int DismissWindowsTransparent = 0x7f0a000c;
        public static final int LaunchActivity = 0x7f0a000d;
        public static final int LaunchActivityTransparent = 0x7f0a000e;
        public static final int LaunchActivityTrasparent = 0x7f0a000f;
        public static final int OverlayDialog = 0x7f0a0010;
        public static final int PreferencesActivity = 0x7f0a0011;
        public static final int Theme_MainTheme = 0x7f0a0012;
        public static final int Theme_MyAwesomeTheme = 0x7f0a0013;
        public static final int MyTheme_ActivityTheme = 0x7f0a0004;
        public static final int MyTheme_DarkDialog = 0x7f0a0001;
        public static final int MyTheme_Dialog = 0x7f0a0002;
        public static final int Theme_MyTheme = 0x7f0a0003;
        public static final int PinPadButton = 0x7f0a0005;
        public static final int PowersaverTranslucentButton = 0x7f0a0006;
        public static final int feedback_material = 0x7f0a0007;
        public static final int feedback_material_borderless = 0x7f0a0008;
        public static final int materialBorderlessButton = 0x7f0a0009;
        public static final int materialDialogBottomButton = 0x7f0a000a;
    }
	public static final class string {
        public static final int action_settings = 0x7f07004a;
        public static final int action_setwallpaper = 0x7f07004b;
        public static final int Default = 0x7f070000;
        public static final int NotificationSettingSummary = 0x7f070001;
        public static final int NotificationSettingTitle = 0x7f070002;
        public static final int RecoveryEmailSummary = 0x7f070003;
        public static final int RecoveryEmailTitle = 0x7f070004;
        public static final int alwaysvisible = 0x7f070005;
        public static final int app_name = 0x7f07004c;
        public static final int auto = 0x7f070006;
        public static final int back = 0x7f070007;
        public static final int backspace = 0x7f07004d;
        public static final int bgAsHomescreen = 0x7f070008;
        public static final int calendarcategory = 0x7f070009;
        public static final int changedPin = 0x7f07000a;
        public static final int charging = 0x7f07004e;
        public static final int chargingBattery = 0x7f07000b;
        public static final int confirmPin = 0x7f07000c;
        public static final int createPin = 0x7f07000d;
        public static final int creator = 0x7f07004f;
        public static final int credits = 0x7f070050;
        public static final int customization = 0x7f070051;
        public static final int delayOnStartSummary = 0x7f070052;
        public static final int delayOnStartTitle = 0x7f07000e;
        public static final int disableLockscreenToast = 0x7f070053;
        public static final int disableLockscreenToastFailed = 0x7f070054;
        public static final int disableSystemLockScreenSummary = 0x7f070055;
        public static final int disableSystemLockScreenTitle = 0x7f07000f;
        public static final int features = 0x7f070010;
        public static final int generalsettings = 0x7f070056;
        public static final int getSLSummary = 0x7f070057;
        public static final int getSLTitle = 0x7f070058;
        public static final int h24modeSummary = 0x7f070011;
        public static final int h24modeTitle = 0x7f070012;
        public static final int hapticFeedbackSummary = 0x7f070013;
        public static final int hapticFeedbackTitle = 0x7f070014;
        public static final int hello_world = 0x7f070059;
        public static final int ignore = 0x7f070015;
        public static final int improve_readability_message = 0x7f070016;
        public static final int infoSummary = 0x7f07005a;
        public static final int infoTitle = 0x7f07005b;
        public static final int insertPasswordSummary = 0x7f070017;
        public static final int insertPasswordTitle = 0x7f070018;
        public static final int insertPin = 0x7f070019;
        public static final int invalidEmail = 0x7f07001a;
        public static final int knockOffSummary = 0x7f07001b;
        public static final int knockOffTitle = 0x7f07001c;
        public static final int licences = 0x7f07005c;
        public static final int lockscreenBackgroundSummary = 0x7f07001d;
        public static final int lockscreenBackgroundTitle = 0x7f07001e;
        public static final int lostPassword = 0x7f07001f;
        public static final int low_battery = 0x7f07005d;
        public static final int moreMissedCalls = 0x7f070020;
        public static final int morePrefCategory = 0x7f07005e;
        public static final int moreUnreadMails = 0x7f070021;
        public static final int moreUnreadMessages = 0x7f070022;
        public static final int moreUnreadNotifications = 0x7f07005f;
        public static final int musicWidgetSummary = 0x7f070023;
        public static final int musicWidgetTitle = 0x7f070024;
        public static final int nevervisible = 0x7f070025;
        public static final int next = 0x7f070026;
        public static final int noNewEvent = 0x7f070027;
        public static final int none = 0x7f070060;
        public static final int notificationsError = 0x7f070028;
        public static final int notificationsSummary = 0x7f070029;
        public static final int notificationsTitle = 0x7f07002a;
        public static final int notificationsWakeupSummary = 0x7f070061;
        public static final int notificationsWakeupSummaryOff = 0x7f070062;
        public static final int notificationsWakeupTitle = 0x7f070063;
        public static final int now = 0x7f07002b;
        public static final int oneMissedCall = 0x7f07002c;
        public static final int oneUnreadMail = 0x7f07002d;
        public static final int oneUnreadMessage = 0x7f07002e;
        public static final int oneUnreadNotification = 0x7f070064;
        public static final int password = 0x7f07002f;
        public static final int pickaPicture = 0x7f070030;
        public static final int pinMustBe = 0x7f070031;
        public static final int pinRemoved = 0x7f070032;
        public static final int pinsDoesntMatch = 0x7f070033;
        public static final int pref_calendar_custom_visibility_title = 0x7f070034;
        public static final int pref_calendar_hide_all_day_description = 0x7f070035;
        public static final int pref_calendar_hide_all_day_title = 0x7f070036;
        public static final int pref_calendar_selected_title = 0x7f070037;
        public static final int recoverPasswordConfirm = 0x7f070038;
        public static final int recoverPin = 0x7f070039;
        public static final int recoverPinByCode = 0x7f07003a;
        public static final int recoverPinByMail = 0x7f07003b;
        public static final int recovery_page = 0x7f070065;
        public static final int screenOrientationAuto = 0x7f07003c;
        public static final int screenOrientationLandscape = 0x7f07003d;
        public static final int screenOrientationPortrait = 0x7f07003e;
        public static final int screenOrientationTitle = 0x7f07003f;
        public static final int security = 0x7f070066;
        public static final int securityFeedbackTitle = 0x7f070067;
        public static final int securityResetTitle = 0x7f070068;
        public static final int securitySystemDelaySummary = 0x7f070069;
        public static final int securitySystemDelayTitle = 0x7f07006a;
        public static final int securitySystemSummary = 0x7f070040;
        public static final int securitySystemTitle = 0x7f070041;
        public static final int set = 0x7f07006b;
        public static final int showAlarmSummary = 0x7f07006c;
        public static final int showAlarmTitle = 0x7f07006d;
        public static final int showCalendarSummary = 0x7f07006e;
        public static final int showCalendarTitle = 0x7f07006f;
        public static final int slogan = 0x7f070070;
        public static final int standaloneEnabledSummaryOff = 0x7f070071;
        public static final int standaloneEnabledSummaryOn = 0x7f070072;
        public static final int standaloneEnabledTitle = 0x7f070073;
        public static final int standalonePersistentSummary = 0x7f070074;
        public static final int standalonePersistentTitle = 0x7f070075;
        public static final int standalonePrefCategory = 0x7f070076;
        public static final int statusBarSummary = 0x7f070042;
        public static final int statusBarTitle = 0x7f070043;
        public static final int tapAgainToShow = 0x7f070044;
        public static final int title_activity_no_sl = 0x7f070077;
        public static final int title_activity_standalone = 0x7f070078;
        public static final int today = 0x7f070045;
        public static final int torchShortcutSummary = 0x7f070046;
        public static final int torchShortcutTitle = 0x7f070047;
        public static final int transparent = 0x7f070079;
        public static final int wrongPassword = 0x7f070048;
        public static final int wrongPin = 0x7f070049;
    }

	public static final class plurals {
			public static final int calendar_template_days = 0x7f060000;
			public static final int calendar_template_hours = 0x7f060001;
			public static final int calendar_template_mins = 0x7f060002;
			public static final int pref_calendar_selected_summary_template = 0x7f060003;
			public static final int calendar_template_seconds = 0x7f060004;
			public static final int missedCalls = 0x7f060005;
			public static final int unreadMails = 0x7f060006;
			public static final int unreadMessages = 0x7f060007;
			public static final int unreadNotifications = 0x7f060008;
		}
	public static final class menu {
        public static final int main = 0x7f0f0000;
        public static final int no_sl = 0x7f0f0001;
    }
	public static final class layout {
        public static final int lockscreen = 0x7f03000d;
        public static final int unlocker = 0x7f030015;
        public static final int notification = 0x7f03000f;
        public static final int pin_pad = 0x7f030012;
        public static final int activity_main = 0x7f030000;
        public static final int pref_title = 0x7f030013;
        public static final int recovery_pin_page = 0x7f030014;
        public static final int dialog_infoversion = 0x7f030006;
        public static final int dialog_password = 0x7f030007;
        public static final int notification_area = 0x7f030010;
        public static final int notification_detail = 0x7f030011;
        public static final int dialog_simple_material = 0x7f030008;
        public static final int list_item_calendar = 0x7f030009;
        public static final int list_item_iconandtext = 0x7f03000a;
        public static final int list_item_onlytext = 0x7f03000b;

        public static final int clock = 0x7f030004;
        public static final int musicwidget = 0x7f03000e;
        public static final int blackminimal = 0x7f030003;

        public static final int crop_image_view = 0x7f030005;
        public static final int wallpaper_preference = 0x7f030016;
        public static final int activity_no_sl = 0x7f030001;
        public static final int list_selected_light = 0x7f03000c;
        public static final int activity_standalone = 0x7f030002;
    }

	public static final class integer {

        public static final int column_land = 0x7f0e0002;
        public static final int column_port = 0x7f0e0003;
        public static final int defaultWallpaperMode = 0x7f0e0004;
        public static final int default_wallpaper = 0x7f0e0005;

        public static final int inches = 0x7f0e0006;
        public static final int maxbubbledim = 0x7f0e0007;
        public static final int not_color = 0x7f0e0008;

        public static final int overlaycolor = 0x7f0e0009;
        public static final int pref_columns = 0x7f0e000a;
        public static final int scale = 0x7f0e000b;
        public static final int Xcell = 0x7f0e0000;
        public static final int Ycell = 0x7f0e0001;
    }

	public static final class id {
        public static final int ic_lock = 0x7f0d000e;
        public static final int ic_unlock = 0x7f0d000f;
        public static final int loadingInfo = 0x7f0d0011;
        public static final int refundInfo = 0x7f0d0012;
        public static final int getSL = 0x7f0d0014;
        public static final int musicpanel = 0x7f0d0010;
        public static final int unlockBubble = 0x7f0d000d;
        public static final int pin_display = 0x7f0d0042;
        public static final int CropImageView = 0x7f0d0055;
        public static final int buttonbar = 0x7f0d002c;
        public static final int button1 = 0x7f0d0044;
        public static final int button2 = 0x7f0d0045;
        public static final int button3 = 0x7f0d0046;
        public static final int button4 = 0x7f0d0047;
        public static final int button5 = 0x7f0d0048;
        public static final int button6 = 0x7f0d0049;
        public static final int button7 = 0x7f0d004a;
        public static final int button8 = 0x7f0d004b;
        public static final int button9 = 0x7f0d004d;
        public static final int button11 = 0x7f0d004c;
        public static final int button12 = 0x7f0d0043;
        public static final int wallpaperCropper = 0x7f0d0054;
        public static final int linearLayout = 0x7f0d0056;
        public static final int checkBox_overlay = 0x7f0d0057;
        public static final int linearLayout2 = 0x7f0d0058;
        public static final int Button_choose = 0x7f0d0059;

        public static final int Button_rotate = 0x7f0d005a;
        public static final int pin_recovery_page = 0x7f0d0050;
        public static final int pin_recovery_msg = 0x7f0d0052;
        public static final int Button_set = 0x7f0d005b;

        public static final int CropOverlayView = 0x7f0d0020;
        public static final int ImageView_image = 0x7f0d001f;
        public static final int setAsLockscreen = 0x7f0d0032;
        public static final int music_widget = 0x7f0d0034;
        public static final int recoverycode = 0x7f0d0051;
        public static final int pin_recovery_button_recover = 0x7f0d0053;
        public static final int content = 0x7f0d002b;
        public static final int background = 0x7f0d0016;
        public static final int button_prev = 0x7f0d0035;
        public static final int button_toggleplay = 0x7f0d0036;
        public static final int button_next = 0x7f0d0037;
        public static final int negativeButton = 0x7f0d002d;
        public static final int neutralButton = 0x7f0d002e;
        public static final int text = 0x7f0d0031;
        public static final int artist = 0x7f0d0038;
        public static final int positiveButton = 0x7f0d002f;
        public static final int time = 0x7f0d0040;
        public static final int pin_pad = 0x7f0d0005;
        public static final int pin_page = 0x7f0d0041;
        public static final int title = 0x7f0d002a;
        public static final int recoveryEmail = 0x7f0d0028;
        public static final int passwordRecover = 0x7f0d0029;
        public static final int password = 0x7f0d0027;
        public static final int message = 0x7f0d0026;
        public static final int infoversion = 0x7f0d0025;
        public static final int translator = 0x7f0d0024;
        public static final int mission = 0x7f0d0023;
        public static final int icon = 0x7f0d0021;
        public static final int bigTitle = 0x7f0d0022;
        public static final int linearLayout3 = 0x7f0d0013;
        public static final int clock_area = 0x7f0d0019;
        public static final int center = 0x7f0d0018;
        public static final int recoverPin = 0x7f0d001a;
        public static final int NotificationArea = 0x7f0d0017;
        public static final int RelativeLayout1 = 0x7f0d001b;
        public static final int date = 0x7f0d001e;
        public static final int hour = 0x7f0d001d;
        public static final int lockscreenSettings = 0x7f0d0033;
        public static final int useStandalone = 0x7f0d0015;
        public static final int clock = 0x7f0d000c;
        public static final int ampm = 0x7f0d0000;
        public static final int battery = 0x7f0d0001;

        public static final int data = 0x7f0d0002;

        public static final int surfaceview = 0x7f0d0006;
        public static final int calendar_checkbox = 0x7f0d0030;

        public static final int torch = 0x7f0d0007;
        public static final int off = 0x7f0d0008;
        public static final int on = 0x7f0d0009;
        public static final int onTouch = 0x7f0d000a;
        public static final int all = 0x7f0d000b;
        public static final int recovery_pinPage = 0x7f0d001c;
        public static final int not_time = 0x7f0d0003;
        public static final int not_title = 0x7f0d0004;
        public static final int actionBar = 0x7f0d004e;
        public static final int back = 0x7f0d004f;
        public static final int menu_overflow = 0x7f0d005d;
        public static final int action_active = 0x7f0d005e;
        public static final int action_settings = 0x7f0d005c;
        public static final int not_icon = 0x7f0d0039;
        public static final int not_message = 0x7f0d003a;
        public static final int senderContainer = 0x7f0d003d;
        public static final int senderScrollView = 0x7f0d003e;
        public static final int body = 0x7f0d003f;
        public static final int notificationPager = 0x7f0d003b;
        public static final int hint = 0x7f0d003c;
    }

	public static final class drawable {
        public static final int button_pressed = 0x7f020013;
        public static final int button_selector = 0x7f020014;
        public static final int lock = 0x7f02002c;
        public static final int lock_close = 0x7f02002d;
        public static final int lock_open = 0x7f02002e;
        public static final int mask = 0x7f020030;
        public static final int w_holo = 0x7f020051;
        public static final int w_pressed = 0x7f020052;
        public static final int w_enabled = 0x7f020050;
        public static final int media_pause = 0x7f020035;
        public static final int media_play = 0x7f020036;
        public static final int not_com_facebook_katana = 0x7f02003b;
        public static final int not_com_facebook_orca = 0x7f02003c;
        public static final int not_com_google_android_talk = 0x7f02003d;
        public static final int not_com_tencent_mm = 0x7f02003e;
        public static final int not_com_whatsapp = 0x7f02003f;
        public static final int not_message = 0x7f020042;
        public static final int not_dial = 0x7f020040;
        public static final int dialog_divider_horizontal_light = 0x7f020017;
        public static final int not_other = 0x7f020044;
        public static final int button_1 = 0x7f020007;
        public static final int button_2 = 0x7f02000b;
        public static final int button_3 = 0x7f02000c;
        public static final int button_4 = 0x7f02000d;
        public static final int button_5 = 0x7f02000e;
        public static final int button_6 = 0x7f02000f;
        public static final int button_7 = 0x7f020010;
        public static final int button_8 = 0x7f020011;
        public static final int button_9 = 0x7f020012;
        public static final int ic_lockscreen_lock = 0x7f020020;
        public static final int ic_lockscreen_unlock = 0x7f020021;
        public static final int bactionbar = 0x7f020005;
        public static final int ic_menu_moreoverflow_normal = 0x7f020022;
        public static final int back = 0x7f020003;
        public static final int backspace = 0x7f020004;
        public static final int ic_back = 0x7f020019;
        public static final int ic_ab_back = 0x7f020018;
        public static final int spunta = 0x7f02004f;
        public static final int not_call = 0x7f02003a;
        public static final int dialog_button = 0x7f020015;
        public static final int dialog_button_pressed = 0x7f020016;
        public static final int lock_open_bl = 0x7f02002f;
        public static final int not_mail = 0x7f020041;
        public static final int iconedit_bg = 0x7f02002a;
        public static final int pref_hapticfeedback = 0x7f02004a;
        public static final int not_selector = 0x7f020045;
        public static final int ic_smartlauncher = 0x7f020029;
        public static final int ic_knockoff = 0x7f02001e;
        public static final int ic_now_wallpaper_white_48dp = 0x7f020023;
        public static final int ic_launcher = 0x7f02001f;
        public static final int not_org_telegram_messenger = 0x7f020043;
        public static final int orca_notification_icon = 0x7f020046;
        public static final int ic_flash_on_white_48dp = 0x7f02001b;
        public static final int act_torch_on = 0x7f020001;
        public static final int button_11 = 0x7f020009;
        public static final int button_12 = 0x7f02000a;
        public static final int ic_history_white_48dp = 0x7f02001c;
        public static final int ic_play_circle_outline_white_48dp = 0x7f020026;
        public static final int ic_event_white_48dp = 0x7f02001a;
        public static final int ic_null = 0x7f020024;
        public static final int ic_info_outline_white_48dp = 0x7f02001d;
        public static final int mask1 = 0x7f020031;
        public static final int mtrl_dialog_bg = 0x7f020039;
        public static final int ic_security_white_48dp = 0x7f020028;
        public static final int pref_alarm = 0x7f020047;
        public static final int mask3 = 0x7f020033;
        public static final int button_10 = 0x7f020008;
        public static final int pref_calendar = 0x7f020048;
        public static final int mask2 = 0x7f020032;
        public static final int pref_notification = 0x7f02004b;
        public static final int pref_systemlock = 0x7f02004d;
        public static final int act_torch = 0x7f020000;
        public static final int pref_statusbar = 0x7f02004c;
        public static final int pref_timeformat = 0x7f02004e;
        public static final int pref_developer = 0x7f020049;
        public static final int list_selected_light = 0x7f02002b;
        public static final int ic_onoff_white_48dp = 0x7f020025;
        public static final int menu_list_button = 0x7f020038;
        public static final int actionbar_line = 0x7f020002;
        public static final int ic_screen_lock_rotation_white_48dp = 0x7f020027;
        public static final int bkg = 0x7f020006;
        public static final int media_next = 0x7f020034;
        public static final int media_prev = 0x7f020037;
    }


    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f09000c;
        public static final int activity_vertical_margin = 0x7f09000f;
        public static final int menubutton_w = 0x7f09002c;
        public static final int searchbarheight = 0x7f090036;

        public static final int actionbarButton_h = 0x7f09000d;
        public static final int actionbar_h = 0x7f09000e;

        public static final int clocksmalltext_size = 0x7f090003;
        public static final int lockscreenBubbleSize = 0x7f090024;
        public static final int text_margin_bottom = 0x7f090001;
        public static final int recover_pin_title_height = 0x7f090034;
        public static final int recover_pin_title_text_size = 0x7f090035;
        public static final int battery_title_text_size = 0x7f090000;
        public static final int pin_pad_margin_bottom = 0x7f09000b;
        public static final int lockscreenIconSize = 0x7f090026;
        public static final int notification_message = 0x7f090008;
        public static final int battery_height = 0x7f090010;
        public static final int notification_time = 0x7f090009;
        public static final int notification_title = 0x7f09000a;
        public static final int clockbigtext_size = 0x7f090002;

        public static final int lockscreenIconPadding = 0x7f090025;
        public static final int music_player_icon_padding = 0x7f090005;
        public static final int notification_area_width = 0x7f090007;
        public static final int unlocker_bubble_margin_bottom = 0x7f09003a;
        public static final int unlocker_bubble_max_height = 0x7f09003b;
        public static final int pin_pad_margin_side = 0x7f090031;
        public static final int pin_pad_margin_top = 0x7f090032;
        public static final int preferencetextsize = 0x7f090033;
        public static final int icon_textsize = 0x7f090022;
        public static final int bigText = 0x7f090011;

        public static final int infopanel_mainIcon = 0x7f090023;
        public static final int icon_infopanel_button = 0x7f090021;

        public static final int unlocker_bubble_width = 0x7f09003c;
        public static final int music_player_icon = 0x7f090004;
        public static final int catlist_w = 0x7f090013;
        public static final int notification_area_sender_indicator_height = 0x7f090006;
        public static final int onlyprobannersize = 0x7f090030;
        public static final int gridpaddingtop = 0x7f09001d;

        public static final int cell_width = 0x7f090016;
        public static final int catlist_pad = 0x7f090012;
        public static final int drawer_padding = 0x7f090019;
        public static final int ic_actionbar_pad = 0x7f09001e;
        public static final int ic_pref_height = 0x7f09001f;
        public static final int drawerText = 0x7f090018;
        public static final int veryBigText = 0x7f09003d;
        public static final int notification_area_hint_textsize = 0x7f09002f;
        public static final int smallText = 0x7f090037;
        public static final int wizardTitle = 0x7f09003e;
        public static final int folderWidth = 0x7f09001a;

        public static final int cell_height = 0x7f090014;
        public static final int main_padding_top = 0x7f090029;
        public static final int mediumText = 0x7f09002b;
        public static final int mtr_drawablepadding = 0x7f09002d;
        public static final int mtr_layoutpadding = 0x7f09002e;
        public static final int mainBar_height = 0x7f090027;
        public static final int cell_padding = 0x7f090015;
        public static final int mainBar_paddingTop = 0x7f090028;
        public static final int icon_height = 0x7f090020;

        public static final int center_spacer_size = 0x7f090017;
        public static final int gesture_thumbnail_size = 0x7f09001c;
        public static final int mainpreference_button_height = 0x7f09002a;
        public static final int standbyPanelPadding = 0x7f090038;
        public static final int standbybutton_w = 0x7f090039;
        public static final int gesture_thumbnail_inset = 0x7f09001b;
    }

	public static final class color {

        public static final int lollipopgreen = 0x7f0c0004;
        public static final int not_selected = 0x7f0c0005;
        public static final int texth1 = 0x7f0c0006;


        public static final int titleBackground = 0x7f0c0007;
        public static final int titleColor = 0x7f0c0008;


        public static final int black_translucent = 0x7f0c0000;
        public static final int holo = 0x7f0c0003;
        public static final int button_pressed = 0x7f0c0001;
        public static final int button_pressed_transparent = 0x7f0c0002;
    }

    public static final class bool {
        public static final int is_large_screen = 0x7f080000;
        public static final int rotable = 0x7f080001;
        public static final int hasCalendar = 0x7f080007;
        public static final int backed_not_installed = 0x7f080003;
        public static final int delayPin = 0x7f080005;
        public static final int nextEvent = 0x7f08000c;
        public static final int avgColor = 0x7f080002;
        public static final int customBackground = 0x7f080004;
        public static final int hasTransparentBackground = 0x7f080008;
        public static final int tabletOptimized = 0x7f08000f;
        public static final int torch_shortcut = 0x7f080010;
        public static final int widgetCapable = 0x7f080012;


        public static final int securitySystem = 0x7f08000e;
        public static final int music_control = 0x7f08000b;
        public static final int editBackground = 0x7f080006;
        public static final int transparentWallpaper = 0x7f080011;
        public static final int musicWidgetDefault = 0x7f08000a;
        public static final int knockOff = 0x7f080009;
        public static final int notifications = 0x7f08000d;
    }

    public static final class array {
        public static final int  statusbaroptions = 0x7f0b0000;
    }

    public static final class anim {
        public static final int from_center_to_left = 0x7f040000;
        public static final int from_center_to_right = 0x7f040001;
        public static final int from_left_to_center = 0x7f040002;
        public static final int from_right_to_center = 0x7f040003;
        public static final int shake = 0x7f040004;
        public static final int slide_up = 0x7f040005;
    }

    public static final class attr {
        public static final int aspectRatioX = 0x7f010002;
        public static final int aspectRatioY = 0x7f010003;
        public static final int fixAspectRatio = 0x7f010001;
        public static final int guidelines = 0x7f010000;
        public static final int imageResource = 0x7f010004;
    }
}
