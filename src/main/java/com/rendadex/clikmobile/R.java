package com.rendadex.clikmobile;

public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static final int slide_in_left = 0x7f01002c;
		public static final int slide_in_right = 0x7f01002d;
		public static final int slide_in_up = 0x7f01002e;
		public static final int slide_out_down = 0x7f01002f;
		public static final int slide_out_left = 0x7f010030;
		public static final int slide_out_right = 0x7f010031;
	}

	public static final class array {
		private array() {}

		public static final int completeDeleteUploadEntries = 0x7f030000;
		public static final int completeDeleteUploadEntryValues = 0x7f030001;
		public static final int deleteSessionEntries = 0x7f030002;
		public static final int deleteSessionEntryValues = 0x7f030003;
		public static final int documentUploadQuality = 0x7f030004;
		public static final int imageSize = 0x7f030005;
		public static final int jobCompletionStatusArray = 0x7f030006;
		public static final int jobSyncTimeFrameAfter = 0x7f030007;
		public static final int jobSyncTimeFrameBefore = 0x7f030008;
		public static final int pingSyncTimeEntries = 0x7f030009;
		public static final int pingSyncTimeEntryValues = 0x7f03000a;
		public static final int syncBatchSize = 0x7f03000b;
		public static final int syncTimeEntries = 0x7f03000c;
		public static final int syncTimeEntryValues = 0x7f03000d;
	}

	/**
	 * Attribute declarations.
	 */
	public static final class attr {
		private attr() {}

		public static final int internalLayout = 0x7f040251;
		public static final int internalMaxHeight = 0x7f040252;
		public static final int internalMaxWidth = 0x7f040253;
		public static final int internalMinHeight = 0x7f040254;
		public static final int internalMinWidth = 0x7f040255;
		public static final int numberPickerStyle = 0x7f040372;
		public static final int selectionDivider = 0x7f0403d0;
		public static final int selectionDividerHeight = 0x7f0403d1;
		public static final int selectionDividersDistance = 0x7f0403d2;
		public static final int solidColor = 0x7f0403fd;
		public static final int virtualButtonPressedDrawable = 0x7f040501;
	}

	/**
	 * Color definitions.
	 */
	public static final class color {
		private color() {}

		public static final int black_overlay = 0x7f060021;
		public static final int clik_blue = 0x7f060034;
		public static final int clik_dark_green = 0x7f060035;
		public static final int clik_green = 0x7f060036;
		public static final int clik_green_light = 0x7f060037;
		public static final int clik_orange = 0x7f060038;
		public static final int clik_orange_light = 0x7f060039;
		public static final int clikmobile_launchernew_background = 0x7f06003a;
		public static final int hintColour = 0x7f060076;
		public static final int job_list_green = 0x7f060077;
		public static final int job_list_green_darker = 0x7f060078;
		public static final int low_alpha_clik_blue = 0x7f060079;
		public static final int menu_divider_view = 0x7f0602b3;
		public static final int menu_light_blue = 0x7f0602b4;
		public static final int menu_light_grey = 0x7f0602b5;
		public static final int menu_rounded_boxes = 0x7f0602b6;
		public static final int pressed_greentheme = 0x7f0602f0;
		public static final int row_job_list_even = 0x7f0602fb;
		public static final int row_job_list_odd = 0x7f0602fc;
		public static final int row_job_list_odd_low_trans = 0x7f0602fd;
		public static final int row_job_list_odd_low_trans_darker = 0x7f0602fe;
		public static final int slate_grey_colour = 0x7f060303;
		public static final int white = 0x7f06030c;
	}

	public static final class dimen {
		private dimen() {}

		public static final int activity_horizontal_margin = 0x7f070051;
		public static final int activity_vertical_margin = 0x7f070052;
	}

	/**
	 * Drawable definitions.
	 */
	public static final class drawable {
		private drawable() {}

		public static final int ab_background_textured_greentheme = 0x7f080028;
		public static final int ab_bottom_solid_greentheme = 0x7f080029;
		public static final int ab_solid_greentheme = 0x7f08002a;
		public static final int ab_stacked_solid_greentheme = 0x7f08002b;
		public static final int ab_texture_tile_greentheme = 0x7f08002c;
		public static final int ab_transparent_greentheme = 0x7f08002d;
		public static final int activity_gradient_background = 0x7f08007d;
		public static final int arrow_light = 0x7f080080;
		public static final int arrow_light_inverted = 0x7f080081;
		public static final int arrow_shadow = 0x7f080082;
		public static final int barcode = 0x7f080085;
		public static final int btn_cab_done_default_greentheme = 0x7f080086;
		public static final int btn_cab_done_focused_greentheme = 0x7f080087;
		public static final int btn_cab_done_greentheme = 0x7f080088;
		public static final int btn_cab_done_pressed_greentheme = 0x7f080089;
		public static final int bug64 = 0x7f080094;
		public static final int cab_background_bottom_greentheme = 0x7f080095;
		public static final int cab_background_top_greentheme = 0x7f080096;
		public static final int chk_off = 0x7f080097;
		public static final int chk_off_256 = 0x7f080098;

		public static final int chk_on = 0x7f080099;
		public static final int chk_on_256 = 0x7f08009a;
		public static final int clik_mobile = 0x7f08009b;
		public static final int clikmobile_launchernew_foreground = 0x7f08009c;
		public static final int config = 0x7f0800b3;
		public static final int crm_icon = 0x7f0800b4;
		public static final int cross = 0x7f0800b5;
		public static final int cross_white = 0x7f0800b6;
		public static final int custom_progress = 0x7f0800b7;
		public static final int database = 0x7f0800b8;
		public static final int database_fill = 0x7f0800b9;
		public static final int database_with_outline = 0x7f0800ba;
		public static final int delete = 0x7f0800bb;
		public static final int diary_icon = 0x7f0800c1;
		public static final int download = 0x7f0800c2;
		public static final int feedback = 0x7f0800c3;
		public static final int fgas128 = 0x7f0800c4;
		public static final int fgas32 = 0x7f0800c5;
		public static final int fgas64 = 0x7f0800c6;
		public static final int folder = 0x7f0800c7;
		public static final int folder_with_outline = 0x7f0800c8;

		public static final int ic_action_attach = 0x7f0800cc;
		public static final int ic_action_new_email = 0x7f0800cd;
		public static final int ic_download = 0x7f0800d7;
		public static final int ic_launcher = 0x7f0800d9;
		public static final int ic_loading_foreground = 0x7f0800da;
		public static final int ic_menu_btn_add = 0x7f0800de;
		public static final int ic_menu_delete = 0x7f0800df;
		public static final int ic_menu_mail_add = 0x7f0800e0;
		public static final int ic_menu_order = 0x7f0800e1;
		public static final int ic_menu_refresh = 0x7f0800e2;
		public static final int ic_refresh = 0x7f0800e7;
		public static final int ic_save = 0x7f0800e8;
		public static final int ic_upload = 0x7f0800ea;
		public static final int icon_download = 0x7f0800eb;
		public static final int info128 = 0x7f0800ec;
		public static final int info256 = 0x7f0800ed;
		public static final int info32 = 0x7f0800ee;
		public static final int info64 = 0x7f0800ef;
		public static final int item_background_holo_dark = 0x7f0800f0;
		public static final int item_background_holo_light = 0x7f0800f1;
		public static final int job_list_background = 0x7f0800f2;
		public static final int job_status_background = 0x7f0800f3;
		public static final int key = 0x7f0800f4;
		public static final int left_arrow = 0x7f0800f5;
		public static final int leftyrighty64 = 0x7f0800f6;
		public static final int light_orange_stroke_box = 0x7f0800f7;
		public static final int list_focused_greentheme = 0x7f0800f8;
		public static final int list_focused_holo = 0x7f0800f9;
		public static final int list_longpressed_holo = 0x7f0800fa;
		public static final int list_pressed_holo_dark = 0x7f0800fb;
		public static final int list_pressed_holo_light = 0x7f0800fc;
		public static final int list_selector_background_transition_holo_dark = 0x7f0800fd;
		public static final int list_selector_background_transition_holo_light = 0x7f0800fe;
		public static final int list_selector_disabled_holo_dark = 0x7f0800ff;
		public static final int list_selector_disabled_holo_light = 0x7f080100;
		public static final int loading_image = 0x7f080101;
		public static final int location_pin = 0x7f080102;
		public static final int map_image = 0x7f08010f;
		public static final int menu_dropdown_panel_greentheme = 0x7f08011a;
		public static final int menu_rounded_boxes = 0x7f08011b;

		public static final int mic = 0x7f08011c;
		public static final int no_photos = 0x7f080143;
		public static final int notes_icon = 0x7f080144;
		public static final int notification_bell_with_outline = 0x7f080146;
		public static final int notification_icon_black = 0x7f08014e;
		public static final int np_numberpicker_selection_divider = 0x7f080154;
		public static final int options_icon = 0x7f080155;
		public static final int orange_rounded_box = 0x7f080156;
		public static final int overflow = 0x7f080157;
		public static final int pin64 = 0x7f080158;
		public static final int pressed_background_greentheme = 0x7f080159;
		public static final int progress_bg_greentheme = 0x7f08015a;
		public static final int progress_horizontal_greentheme = 0x7f08015b;
		public static final int progress_primary_greentheme = 0x7f08015c;
		public static final int progress_primary_holo_light = 0x7f08015d;
		public static final int progress_secondary_greentheme = 0x7f08015e;
		public static final int red_menu_rounded_boxes = 0x7f08015f;
		public static final int refresh = 0x7f080160;
		public static final int right_arrow = 0x7f080161;
		public static final int rounded_white_button = 0x7f080162;
		public static final int rounded_white_button_selector = 0x7f080163;
		public static final int row_job_list_empty = 0x7f080164;
		public static final int row_job_list_even = 0x7f080165;
		public static final int row_job_list_low_alpha = 0x7f080166;
		public static final int row_job_list_normal = 0x7f080167;
		public static final int row_job_list_odd = 0x7f080168;
		public static final int row_job_list_selected = 0x7f080169;
		public static final int row_job_list_selected_transition = 0x7f08016a;
		public static final int row_job_list_uploaded = 0x7f08016b;
		public static final int scroll64 = 0x7f08016c;
		public static final int search128 = 0x7f08016d;
		public static final int search256 = 0x7f08016e;
		public static final int search32 = 0x7f08016f;
		public static final int search64 = 0x7f080170;
		public static final int seek_thumb_normal = 0x7f080171;
		public static final int seek_thumb_pressed = 0x7f080172;
		public static final int selectable_background_greentheme = 0x7f080173;
		public static final int selector_blue_hyperlink = 0x7f080174;
		public static final int selector_header_dark = 0x7f080175;
		public static final int selector_jobsheet_spinner = 0x7f080176;
		public static final int selector_menu_buttons = 0x7f080177;
		public static final int selector_red_menu_button = 0x7f080178;
		public static final int selector_white_hyperlink = 0x7f080179;
		public static final int slider_handle = 0x7f08017a;
		public static final int spanner = 0x7f08017b;
		public static final int spinner_ab_default_greentheme = 0x7f08017c;
		public static final int spinner_ab_disabled_greentheme = 0x7f08017d;
		public static final int spinner_ab_focused_greentheme = 0x7f08017e;
		public static final int spinner_ab_pressed_greentheme = 0x7f08017f;
		public static final int spinner_background_ab_greentheme = 0x7f080180;
		public static final int spinner_background_jobsheet = 0x7f080181;

		public static final int square_white_button = 0x7f080182;
		public static final int square_white_button_selector = 0x7f080183;
		public static final int support = 0x7f080184;
		public static final int switchdatabase = 0x7f080185;
		public static final int tab_indicator_ab_greentheme = 0x7f080186;
		public static final int tab_selected_focused_greentheme = 0x7f080187;
		public static final int tab_selected_greentheme = 0x7f080188;
		public static final int tab_selected_pressed_greentheme = 0x7f080189;
		public static final int tab_unselected_focused_greentheme = 0x7f08018a;
		public static final int tab_unselected_greentheme = 0x7f08018b;
		public static final int tab_unselected_pressed_greentheme = 0x7f08018c;
		public static final int tap_here = 0x7f08018d;
		public static final int telephone = 0x7f08018e;

		public static final int tick = 0x7f080190;
		public static final int tick_white = 0x7f080191;

		public static final int translucent_bordered_box = 0x7f080194;
		public static final int translucent_scrollbar = 0x7f080195;
		public static final int transparent_selector_hack = 0x7f080196;
		public static final int url = 0x7f080197;
		public static final int white_bordered_box = 0x7f080198;
		public static final int white_checkbox = 0x7f080199;
		public static final int white_tick48 = 0x7f08019a;
		public static final int wizard = 0x7f08019b;
		public static final int zip_file_with_outline = 0x7f08019c;
	}

	public static final class id {
		private id() {}

		public static final int about = 0x7f09000e;
		public static final int aboutTrapDoor = 0x7f09000f;
		public static final int actionListCheckbox = 0x7f090034;
		public static final int actionListCode = 0x7f090035;
		public static final int actionListDescriptionLabel = 0x7f090036;
		public static final int actionListDetailContainer = 0x7f090037;
		public static final int actionListLayout = 0x7f090038;
		public static final int actionListPercentComplete = 0x7f090039;
		public static final int actionListProgress = 0x7f09003a;
		public static final int actionListProgressLabel = 0x7f09003b;
		public static final int actionListProgress_UV = 0x7f09003c;
		public static final int actionListSpinner = 0x7f09003d;
		public static final int action_add = 0x7f09003f;
		public static final int action_add_description = 0x7f090040;
		public static final int action_add_equipment = 0x7f090041;
		public static final int action_add_from_gallery = 0x7f090042;
		public static final int action_add_from_products = 0x7f090043;
		public static final int action_add_material = 0x7f090044;
		public static final int action_add_miscitem = 0x7f090045;
		public static final int action_add_time_item = 0x7f090046;
		public static final int action_attach_comment = 0x7f090047;
		public static final int action_comment = 0x7f09004f;
		public static final int action_create_new_fgas_cylinder = 0x7f090052;
		public static final int action_create_new_fgas_item = 0x7f090053;
		public static final int action_delete_all = 0x7f090054;
		public static final int action_delete_backup = 0x7f090055;
		public static final int action_delete_equipment = 0x7f090056;
		public static final int action_delete_job = 0x7f090057;
		public static final int action_delete_material = 0x7f090058;
		public static final int action_delete_misc_item = 0x7f090059;
		public static final int action_delete_note = 0x7f09005a;
		public static final int action_delete_photo = 0x7f09005b;
		public static final int action_dictate = 0x7f09005c;
		public static final int action_edit_equipment = 0x7f09005e;
		public static final int action_edit_note = 0x7f09005f;
		public static final int action_edit_quantity = 0x7f090060;
		public static final int action_email_backup = 0x7f090061;
		public static final int action_equipment_notes = 0x7f090062;
		public static final int action_equipment_user_fields = 0x7f090063;
		public static final int action_login_logout = 0x7f090065;
		public static final int action_mail = 0x7f090066;
		public static final int action_open_camera = 0x7f09006c;
		public static final int action_open_route_map = 0x7f09006d;
		public static final int action_order_equipment = 0x7f09006e;
		public static final int action_reddownload_job = 0x7f09006f;
		public static final int action_redownload_actionlist_job = 0x7f090070;
		public static final int action_refresh = 0x7f090071;
		public static final int action_rename_backup = 0x7f090072;
		public static final int action_save = 0x7f090073;
		public static final int action_save_company = 0x7f090074;
		public static final int action_save_equipment = 0x7f090075;
		public static final int action_save_new_equipment = 0x7f090076;
		public static final int action_save_new_fgas_addrem = 0x7f090077;
		public static final int action_save_new_fgas_recordleak = 0x7f090078;
		public static final int action_save_new_leak_test = 0x7f090079;
		public static final int action_save_new_time_item = 0x7f09007a;
		public static final int action_save_site = 0x7f09007b;
		public static final int action_save_sync_config = 0x7f09007c;
		public static final int action_setItemStatus = 0x7f09007d;
		public static final int action_settings = 0x7f09007e;
		public static final int action_system_options = 0x7f09007f;
		public static final int action_unzip_backup = 0x7f090081;
		public static final int action_upload = 0x7f090082;
		public static final int action_upload_backup = 0x7f090083;
		public static final int action_upload_job = 0x7f090084;
		public static final int action_use_classic = 0x7f090085;
		public static final int action_use_demo = 0x7f090086;
		public static final int action_use_hybrid = 0x7f090087;
		public static final int action_use_satellite = 0x7f090088;
		public static final int action_use_terrain = 0x7f090089;
		public static final int action_zip_backup = 0x7f09008a;
		public static final int actionlistscrollview = 0x7f09008b;
		public static final int actualChargeLabel = 0x7f09008e;
		public static final int addButton = 0x7f090090;
		public static final int addSignatureButton = 0x7f090091;
		public static final int addView = 0x7f090092;
		public static final int add_equipment_action_list = 0x7f090093;
		public static final int additionCheckbox = 0x7f090094;
		public static final int additionCheckboxHeaderLabel = 0x7f090095;
		public static final int additionContainer = 0x7f090096;
		public static final int additionOverallContainer = 0x7f090097;
		public static final int additionamountEditText = 0x7f090098;
		public static final int addremoLabel = 0x7f090099;
		public static final int addressContainer = 0x7f09009a;
		public static final int addressLineOneEditText = 0x7f09009b;
		public static final int addressLineThreeEditText = 0x7f09009c;
		public static final int addressLineTwoEditText = 0x7f09009d;
		public static final int addresslabel = 0x7f09009e;
		public static final int allDayCheckbox = 0x7f0900a4;
		public static final int allDayView = 0x7f0900a5;
		public static final int amountContainer = 0x7f0900a8;
		public static final int amountEditText = 0x7f0900a9;
		public static final int amountLabel = 0x7f0900aa;
		public static final int appVersion = 0x7f0900b0;
		public static final int attachments = 0x7f0900b4;
		public static final int autoSyncTimes = 0x7f0900b9;
		public static final int autoSyncTimesFrequency = 0x7f0900ba;
		public static final int availableConnectionsRadioGroup = 0x7f0900bb;
		public static final int backButton = 0x7f0900bc;
		public static final int backupDatabaseToClik = 0x7f0900bd;
		public static final int backupFilesListView = 0x7f0900be;
		public static final int battery = 0x7f0900c1;
		public static final int btnAllowNotificationPermission = 0x7f0900d0;
		public static final int btnSkipNotificationPermission = 0x7f0900d1;
		public static final int btnSkip_DontShowAgain = 0x7f0900d2;
		public static final int buttonBar = 0x7f0900d3;
		public static final int buttonGrantAllPermissions = 0x7f0900d4;
		public static final int buttonGrantBackgroundLocation = 0x7f0900d5;
		public static final int buttonGrantLocation = 0x7f0900d6;
		public static final int buttonTurnOffGPSTracking = 0x7f0900d8;
		public static final int buttonTurnOnGPSTracking = 0x7f0900d9;
		public static final int callDateLabel = 0x7f0900db;
		public static final int callTimeLabel = 0x7f0900dd;
		public static final int capacityEditText = 0x7f0900df;
		public static final int capacityLabel = 0x7f0900e0;
		public static final int captureNumber = 0x7f0900e1;
		public static final int categoryLabel = 0x7f0900e3;
		public static final int categorySpinner = 0x7f0900e4;
		public static final int changeJobTitle = 0x7f0900ed;
		public static final int checkBox = 0x7f0900ee;
		public static final int checkBox_prim = 0x7f0900ef;
		public static final int classificationContainer = 0x7f0900f4;
		public static final int classificationLayout = 0x7f0900f5;
		public static final int classificationSpinner = 0x7f0900f6;
		public static final int cleanDatabase = 0x7f0900f7;
		public static final int clientName = 0x7f0900f9;
		public static final int companyCheckbox = 0x7f0900ff;
		public static final int companyContainer = 0x7f090100;
		public static final int companyLayout = 0x7f090101;
		public static final int companyNameEditText = 0x7f090102;
		public static final int companyNotListedButton = 0x7f090103;
		public static final int completeCheckbox = 0x7f090104;
		public static final int completeImage = 0x7f090105;
		public static final int completed = 0x7f090106;
		public static final int configurationBox = 0x7f090108;
		public static final int connectionLayout = 0x7f09010a;
		public static final int connectionSpinner = 0x7f09010b;
		public static final int contactLabel = 0x7f09010d;
		public static final int container = 0x7f09010e;
		public static final int containerTest = 0x7f09010f;
		public static final int coolingCapacityEditText = 0x7f090114;
		public static final int costEachContainer = 0x7f090117;
		public static final int costEachEditText = 0x7f090118;
		public static final int costEachLabel = 0x7f090119;
		public static final int countyEditText = 0x7f09011b;
		public static final int create_new_equipment = 0x7f09011d;
		public static final int crmIcon = 0x7f09011e;
		public static final int customerListView = 0x7f090122;
		public static final int cylinderContainer = 0x7f090124;
		public static final int date = 0x7f090126;
		public static final int dateLabel = 0x7f090127;
		public static final int datePicker = 0x7f090128;
		public static final int decommissionCheckBox = 0x7f09012c;
		public static final int decommissionDate = 0x7f09012d;
		public static final int descLabel = 0x7f090132;
		public static final int description = 0x7f090133;
		public static final int descriptionEditText = 0x7f090134;
		public static final int descriptionLabel = 0x7f090135;
		public static final int descriptionTextView = 0x7f090136;
		public static final int descriptionTextViewLans = 0x7f090137;
		public static final int designChargeEditText = 0x7f090138;
		public static final int destinationContainer = 0x7f09013e;
		public static final int diaryEntryFour = 0x7f090140;
		public static final int diaryEntryFourHeader = 0x7f090141;
		public static final int diaryEntryOne = 0x7f090142;
		public static final int diaryEntryOneHeader = 0x7f090143;
		public static final int diaryEntryThree = 0x7f090144;
		public static final int diaryEntryThreeHeader = 0x7f090145;
		public static final int diaryEntryTwo = 0x7f090146;
		public static final int diaryEntryTwoHeader = 0x7f090147;
		public static final int diaryIcon = 0x7f090148;
		public static final int dictateCommentButton = 0x7f090149;
		public static final int dictateNoteButton = 0x7f09014a;
		public static final int doneButton = 0x7f090152;
		public static final int durationHoursPicker = 0x7f09015c;
		public static final int durationMinutesPicker = 0x7f09015d;
		public static final int editText = 0x7f090163;
		public static final int emptyResultsView = 0x7f090168;
		public static final int encKeyEditText = 0x7f090169;
		public static final int endDate = 0x7f09016b;
		public static final int endDateDatePicker = 0x7f09016c;
		public static final int endDateLabel = 0x7f09016d;
		public static final int endTimeContainer = 0x7f09016e;
		public static final int endTimeLabel = 0x7f09016f;
		public static final int endTimeTextView = 0x7f090170;
		public static final int endTimeTextViewLans = 0x7f090171;
		public static final int endTimeTimePicker = 0x7f090172;
		public static final int engineerSigImageView = 0x7f090174;
		public static final int engineerSigTextView = 0x7f090175;
		public static final int engineerTextView = 0x7f090176;
		public static final int engineerTextViewLans = 0x7f090177;
		public static final int enterClikJobsURL = 0x7f09017a;
		public static final int equipList = 0x7f09017b;
		public static final int equipmentLayout = 0x7f09017c;
		public static final int equipmentNotes = 0x7f09017d;
		public static final int equipmentNotesContainer = 0x7f09017e;
		public static final int equipmentSpinner = 0x7f09017f;
		public static final int faultCodeSpinner = 0x7f090184;
		public static final int filterButton = 0x7f090189;
		public static final int finishButton = 0x7f09018a;
		public static final int firstNameEditText = 0x7f09018b;
		public static final int firstRunLabel = 0x7f09018c;
		public static final int firstTimeSyncLabel = 0x7f09018d;
		public static final int forceCrash = 0x7f090196;
		public static final int frequencyLayout = 0x7f090199;
		public static final int getLogs = 0x7f09019c;
		public static final int getSupportBox = 0x7f09019d;
		public static final int goToCrmLink = 0x7f0901a0;
		public static final int goToDiaryLink = 0x7f0901a1;
		public static final int goToJobLink = 0x7f0901a2;
		public static final int headerbox = 0x7f0901aa;
		public static final int heatingCapacityEditText = 0x7f0901ab;
		public static final int horizontalDivider = 0x7f0901b1;
		public static final int horizontalDivider2 = 0x7f0901b2;
		public static final int imageDescription = 0x7f0901bc;
		public static final int imageView = 0x7f0901bd;
		public static final int imageView2 = 0x7f0901be;
		public static final int imageView3 = 0x7f0901bf;
		public static final int imageView4 = 0x7f0901c0;
		public static final int initialChargeEditText = 0x7f0901c5;
		public static final int initialChargeLabel = 0x7f0901c6;
		public static final int initialChargeTextView = 0x7f0901c7;
		public static final int installDateDatePicker = 0x7f0901c8;
		public static final int invoiceAddressCheckBox = 0x7f0901ca;
		public static final int itemCheckboxLabel = 0x7f0901cd;
		public static final int itemDateDatePicker = 0x7f0901ce;
		public static final int itemDateTextView = 0x7f0901cf;
		public static final int itemDateTextViewLans = 0x7f0901d0;
		public static final int itemLabel = 0x7f0901d1;
		public static final int itemSpinnerLabel = 0x7f0901d2;
		public static final int jobAddress = 0x7f0901d4;
		public static final int jobCompanyHeaderLabel = 0x7f0901d5;
		public static final int jobDateLabel = 0x7f0901d6;
		public static final int jobDescriptionLabel = 0x7f0901d7;
		public static final int jobListParent = 0x7f0901d8;
		public static final int jobNum = 0x7f0901d9;
		public static final int jobNumHeaderLabel = 0x7f0901da;
		public static final int jobPrefixEditText = 0x7f0901db;
		public static final int jobRefLabel = 0x7f0901dc;
		public static final int jobStuffContainer = 0x7f0901dd;
		public static final int jobTitle = 0x7f0901de;
		public static final int jobTitleEditText = 0x7f0901df;
		public static final int jobTitleHeaderLabel = 0x7f0901e0;
		public static final int job_detail_container = 0x7f0901e1;
		public static final int job_list = 0x7f0901e2;
		public static final int largeEditTexts = 0x7f0901e6;
		public static final int lastUploaded = 0x7f0901e7;
		public static final int latitude = 0x7f0901e8;
		public static final int layout0 = 0x7f0901ea;
		public static final int layout1 = 0x7f0901eb;
		public static final int layout2 = 0x7f0901ec;
		public static final int layout3 = 0x7f0901ed;
		public static final int layout4 = 0x7f0901ee;
		public static final int layout5 = 0x7f0901ef;
		public static final int layout6 = 0x7f0901f0;
		public static final int layout7 = 0x7f0901f1;
		public static final int layouyNewItem = 0x7f0901f2;
		public static final int leakTestIntervalEditText = 0x7f0901f3;
		public static final int learnAboutClikJobs = 0x7f0901f4;
		public static final int leaveFeedbackBox = 0x7f0901f5;
		public static final int leftArrow = 0x7f0901f7;
		public static final int leftColumn = 0x7f0901f8;
		public static final int linearLayout2 = 0x7f0901ff;
		public static final int loadingBar = 0x7f090202;
		public static final int locationContainer = 0x7f090203;
		public static final int logType = 0x7f090204;
		public static final int logTypeContainer = 0x7f090205;
		public static final int logTypeLabel = 0x7f090206;
		public static final int loginFailedView = 0x7f090207;
		public static final int loglistAddRemLabel = 0x7f090208;
		public static final int loglistTypeLabel = 0x7f090209;
		public static final int loglistamountLabel = 0x7f09020a;
		public static final int loglistdateLabel = 0x7f09020b;
		public static final int logsTextView = 0x7f09020c;
		public static final int longitude = 0x7f09020d;
		public static final int lstEquipmentActionList = 0x7f09020e;
		public static final int mainContent = 0x7f090210;
		public static final int mainSiteCheckBox = 0x7f090211;
		public static final int makeEditText = 0x7f090212;
		public static final int makeLabel = 0x7f090213;
		public static final int manufacturersRef = 0x7f090214;
		public static final int map = 0x7f090215;
		public static final int mileageEditText = 0x7f090231;
		public static final int mileageTextView = 0x7f090232;
		public static final int mileageTextViewLans = 0x7f090233;
		public static final int miscDescriptionLabel = 0x7f090235;
		public static final int miscItemDescEditText = 0x7f090236;
		public static final int miscQuantityLabel = 0x7f090237;
		public static final int modelEditText = 0x7f090238;
		public static final int modelLabel = 0x7f090239;
		public static final int newComment = 0x7f090263;
		public static final int newNote = 0x7f090264;
		public static final int new_job_list = 0x7f090265;
		public static final int nextButton = 0x7f090266;
		public static final int nextServiceDateDatePicker = 0x7f090267;
		public static final int noSitesAttachedLabel = 0x7f090269;
		public static final int notesBox = 0x7f09026e;
		public static final int notesHeaderLabel = 0x7f09026f;
		public static final int notesIcon = 0x7f090270;
		public static final int notesLabel = 0x7f090271;
		public static final int np__decrement = 0x7f090275;
		public static final int np__increment = 0x7f090276;
		public static final int np__numberpicker_input = 0x7f090277;
		public static final int numCaptures = 0x7f090278;
		public static final int openCRM = 0x7f09027c;
		public static final int openDiary = 0x7f09027d;
		public static final int openJobsList = 0x7f09027e;
		public static final int optionsButton = 0x7f09028d;
		public static final int optionsIcon = 0x7f09028e;
		public static final int optionsLayout = 0x7f09028f;
		public static final int optionslist = 0x7f090290;
		public static final int orderRefLabel = 0x7f090291;
		public static final int otherSigTextView = 0x7f090292;
		public static final int otherSigsLayout = 0x7f090293;
		public static final int outstandingJobLabel = 0x7f090295;
		public static final int outwardEndTimeTimePicker = 0x7f090297;
		public static final int outwardItemDateDatePicker = 0x7f090298;
		public static final int outwardStartTimeTimePicker = 0x7f090299;
		public static final int overflow = 0x7f09029a;
		public static final int pageThreeFlipper = 0x7f09029d;
		public static final int pageXOfYLabel = 0x7f09029e;
		public static final int pager = 0x7f09029f;
		public static final int pairCodeEditText = 0x7f0902a0;
		public static final int partRefEditText = 0x7f0902a6;
		public static final int passwordEditText = 0x7f0902a7;
		public static final int passwordLabel = 0x7f0902a8;
		public static final int pbOverall = 0x7f0902ac;
		public static final int performFullSyncBox = 0x7f0902af;
		public static final int personCheckbox = 0x7f0902b0;
		public static final int personLayout = 0x7f0902b1;
		public static final int pin = 0x7f0902b2;
		public static final int plantLabel = 0x7f0902b3;
		public static final int plantLocationEditText = 0x7f0902b4;
		public static final int plantLocationLabel = 0x7f0902b5;
		public static final int plantLocationTextView = 0x7f0902b6;
		public static final int postcodeEditText = 0x7f0902b9;
		public static final int powerLayout = 0x7f0902ba;
		public static final int powerSpinner = 0x7f0902bb;
		public static final int previousButton = 0x7f0902bd;
		public static final int primary = 0x7f0902be;
		public static final int productCodeLabel = 0x7f0902bf;
		public static final int productID2 = 0x7f0902c0;
		public static final int progressBar = 0x7f0902c1;
		public static final int progressBar2 = 0x7f0902c2;
		public static final int progressSpinner = 0x7f0902c3;
		public static final int progressSubText = 0x7f0902c4;
		public static final int progressText = 0x7f0902c5;
		public static final int quantityEditText = 0x7f0902c8;
		public static final int quantityLabel = 0x7f0902c9;
		public static final int reasonContainer = 0x7f0902cc;
		public static final int refLabel = 0x7f0902ce;
		public static final int referenceEditText = 0x7f0902cf;
		public static final int refridgeTypeContainer = 0x7f0902d0;
		public static final int refridgerantMovementCheckbox = 0x7f0902d1;
		public static final int refridgerantTypeLabel = 0x7f0902d2;
		public static final int refrigContainer = 0x7f0902d3;
		public static final int refrigerantTypeLabel = 0x7f0902d4;
		public static final int rememberMeCheckbox = 0x7f0902d5;
		public static final int removalCheckbox = 0x7f0902d6;
		public static final int removalCheckboxHeaderLabel = 0x7f0902d7;
		public static final int removalContainer = 0x7f0902d8;
		public static final int removalOverviewContainer = 0x7f0902d9;
		public static final int rerunWizardBox = 0x7f0902db;
		public static final int resultContainer = 0x7f0902dc;
		public static final int resultsEditText = 0x7f0902dd;
		public static final int returnEndTimeTimePicker = 0x7f0902de;
		public static final int returnItemDateDatePicker = 0x7f0902df;
		public static final int returnStartTimeTimePicker = 0x7f0902e0;
		public static final int rightArrow = 0x7f0902e3;
		public static final int rightColumn = 0x7f0902e4;
		public static final int salutationEditText = 0x7f0902ea;
		public static final int saveCommentButton = 0x7f0902ec;
		public static final int saveNoteButton = 0x7f0902ed;
		public static final int scrolleroony = 0x7f0902f8;
		public static final int searchBox = 0x7f0902f9;
		public static final int seekBarEndTime = 0x7f090304;
		public static final int seekbar_placeholder = 0x7f090305;
		public static final int serialBarcodeButton = 0x7f090309;
		public static final int serialEditText = 0x7f09030a;
		public static final int serialLabel = 0x7f09030b;
		public static final int sessionNumber = 0x7f09030c;
		public static final int shortCodeLabel = 0x7f09030f;
		public static final int sigView = 0x7f090317;
		public static final int signatureContainer = 0x7f090318;
		public static final int siteAddressHeaderLabel = 0x7f09031a;
		public static final int siteAddressLabel = 0x7f09031b;
		public static final int siteLabel = 0x7f09031c;
		public static final int siteListView = 0x7f09031d;
		public static final int siteNumberLabel = 0x7f09031e;
		public static final int siteParentLayout = 0x7f09031f;
		public static final int siteReferenceEditText = 0x7f090320;
		public static final int sitesLayout = 0x7f090321;
		public static final int sla = 0x7f090324;
		public static final int sliderHandle = 0x7f090326;
		public static final int slidingPaneLayout2 = 0x7f090327;
		public static final int sourceContainer = 0x7f09032c;
		public static final int spannerIcon = 0x7f09032f;
		public static final int spinner = 0x7f090331;
		public static final int startDate = 0x7f09033d;
		public static final int startDateDatePicker = 0x7f09033e;
		public static final int startDateLabel = 0x7f09033f;
		public static final int startTimeContainer = 0x7f090341;
		public static final int startTimeHeaderLabel = 0x7f090342;
		public static final int startTimeLabel = 0x7f090343;
		public static final int startTimeTextView = 0x7f090344;
		public static final int startTimeTextViewLans = 0x7f090345;
		public static final int startTimeTimePicker = 0x7f090346;
		public static final int status = 0x7f09034b;
		public static final int statusLabel = 0x7f09034c;
		public static final int statusLayout = 0x7f09034d;
		public static final int statusSpinner = 0x7f09034e;
		public static final int statusTextView = 0x7f09034f;
		public static final int status_list_view = 0x7f090350;
		public static final int subaction_add_equipment = 0x7f090353;
		public static final int subaction_add_from_products = 0x7f090354;
		public static final int subaction_add_new = 0x7f090355;
		public static final int subaction_add_system = 0x7f090356;
		public static final int subaction_create_cylinder = 0x7f090357;
		public static final int subaction_create_system = 0x7f090358;
		public static final int subaction_cylinder_transfer = 0x7f090359;
		public static final int subaction_log_addition = 0x7f09035a;
		public static final int subaction_log_leak_test = 0x7f09035b;
		public static final int subaction_log_record_leak = 0x7f09035c;
		public static final int subaction_log_removal = 0x7f09035d;
		public static final int supplierContainer = 0x7f090360;
		public static final int surnameEditText = 0x7f090362;
		public static final int switcheroo = 0x7f090363;
		public static final int syncButton = 0x7f090364;
		public static final int syncConfig = 0x7f090365;
		public static final int syncv2 = 0x7f090366;
		public static final int systemDetailsLayout = 0x7f090367;
		public static final int tab_view_mileage = 0x7f090369;
		public static final int tab_view_time = 0x7f09036a;
		public static final int tab_view_travel = 0x7f09036b;
		public static final int tabletView = 0x7f09036c;
		public static final int tbJobsShowing = 0x7f09037a;
		public static final int tbOverallText = 0x7f09037b;
		public static final int telephone = 0x7f09037c;
		public static final int text = 0x7f09037e;
		public static final int text1 = 0x7f09037f;
		public static final int text2 = 0x7f090380;
		public static final int textView = 0x7f090386;
		public static final int textView1 = 0x7f090387;
		public static final int textView2 = 0x7f090388;
		public static final int textView3 = 0x7f090389;
		public static final int textView4 = 0x7f09038a;
		public static final int textView5 = 0x7f09038b;
		public static final int textView6 = 0x7f09038c;
		public static final int textView7 = 0x7f09038d;
		public static final int textViewFileDate = 0x7f09038e;
		public static final int textViewFileName = 0x7f09038f;
		public static final int textViewFileSize = 0x7f090390;
		public static final int textViewUpdate = 0x7f090391;
		public static final int tickView = 0x7f09039b;
		public static final int timeDescriptionEditText = 0x7f09039d;
		public static final int timeDurationHoursPicker = 0x7f09039e;
		public static final int timeDurationMinutesPicker = 0x7f09039f;
		public static final int timeEndTimeTimePicker = 0x7f0903a0;
		public static final int timeItemDateDatePicker = 0x7f0903a1;
		public static final int timeLabel = 0x7f0903a2;
		public static final int timeStartTimeTimePicker = 0x7f0903a3;
		public static final int time_item_delete = 0x7f0903a4;
		public static final int time_item_edit = 0x7f0903a5;
		public static final int timesLayout = 0x7f0903a6;
		public static final int totalBackupFileSize = 0x7f0903ad;
		public static final int townEditText = 0x7f0903af;
		public static final int travelTextView = 0x7f0903b7;
		public static final int travelTextViewLans = 0x7f0903b8;
		public static final int typeContainer = 0x7f0903ba;
		public static final int typeLabel = 0x7f0903bb;
		public static final int update = 0x7f0903c0;
		public static final int uploadAttachmentsFailedLabel = 0x7f0903c1;
		public static final int uploadFailedLabel = 0x7f0903c2;
		public static final int uploadedLabel = 0x7f0903c3;
		public static final int usernameEditText = 0x7f0903c5;
		public static final int usernameLabel = 0x7f0903c6;
		public static final int verticalDivider = 0x7f0903c7;
		public static final int viewBackups = 0x7f0903c9;
		public static final int viewSwitcher = 0x7f0903ca;
		public static final int view_pager = 0x7f0903cc;
		public static final int warrantyExpireDateDatePicker = 0x7f0903d4;
		public static final int workToBeDoneBox = 0x7f0903dc;
		public static final int workToBeDoneContainer = 0x7f0903dd;
	}

	/**
	 * Layout definitions.
	 */
	public static final class layout {
		private layout() {}

		public static final int about = 0x7f0c001c;
		public static final int activity_action_list_detail = 0x7f0c001d;
		public static final int activity_action_list_for_job = 0x7f0c001e;
		public static final int activity_action_list_item_comment = 0x7f0c001f;
		public static final int activity_add_edit_product = 0x7f0c0020;
		public static final int activity_automatic_sync_config = 0x7f0c0021;
		public static final int activity_backupfiles_listview = 0x7f0c0022;
		public static final int activity_clik_jobs_introduction = 0x7f0c0023;
		public static final int activity_create_company = 0x7f0c0024;
		public static final int activity_create_fgas_cylinder = 0x7f0c0025;
		public static final int activity_create_fgassystem = 0x7f0c0026;
		public static final int activity_create_job_wizard = 0x7f0c0027;
		public static final int activity_create_misc_item = 0x7f0c0028;
		public static final int activity_create_new_equipment = 0x7f0c0029;
		public static final int activity_create_product = 0x7f0c002a;
		public static final int activity_create_site = 0x7f0c002b;
		public static final int activity_create_time_item = 0x7f0c002c;
		public static final int activity_cylinder = 0x7f0c002d;
		public static final int activity_cylinder_transfer = 0x7f0c002e;
		public static final int activity_edit_note = 0x7f0c002f;
		public static final int activity_engineers_schedule = 0x7f0c0030;
		public static final int activity_equipment_for_job = 0x7f0c0031;
		public static final int activity_equipment_list = 0x7f0c0032;
		public static final int activity_fgas = 0x7f0c0033;
		public static final int activity_fgas_addition_removal = 0x7f0c0034;
		public static final int activity_fgas_leak_test = 0x7f0c0035;
		public static final int activity_fgas_record_leak = 0x7f0c0036;
		public static final int activity_fgas_system_list = 0x7f0c0037;
		public static final int activity_find_job = 0x7f0c0038;
		public static final int activity_first_time_sync = 0x7f0c0039;
		public static final int activity_gpsoptions = 0x7f0c003a;
		public static final int activity_job_detail = 0x7f0c003b;
		public static final int activity_job_equipment_action_lists = 0x7f0c003c;
		public static final int activity_job_list = 0x7f0c003d;
		public static final int activity_job_twopane = 0x7f0c003e;
		public static final int activity_main = 0x7f0c003f;
		public static final int activity_materials_for_job = 0x7f0c0040;
		public static final int activity_menu = 0x7f0c0041;
		public static final int activity_misc_for_job = 0x7f0c0042;
		public static final int activity_notes = 0x7f0c0043;
		public static final int activity_notification_request = 0x7f0c0044;
		public static final int activity_options = 0x7f0c0045;
		public static final int activity_plot_gpslocations = 0x7f0c0046;
		public static final int activity_product_list = 0x7f0c0047;
		public static final int activity_settings = 0x7f0c0048;
		public static final int activity_signature = 0x7f0c0049;
		public static final int activity_signature_list = 0x7f0c004a;
		public static final int activity_take_picture = 0x7f0c004b;
		public static final int activity_time_item_list = 0x7f0c004c;
		public static final int activity_time_item_list_lans = 0x7f0c004d;
		public static final int activity_time_items = 0x7f0c004e;
		public static final int activity_user_fields = 0x7f0c004f;
		public static final int activity_view_backup_files = 0x7f0c0050;
		public static final int activity_view_session_details = 0x7f0c0051;
		public static final int activity_view_sessions = 0x7f0c0052;
		public static final int activity_view_single_gpslocation = 0x7f0c0053;
		public static final int activity_wizard2 = 0x7f0c0054;
		public static final int attachment_view = 0x7f0c0058;
		public static final int create_fgascylinder = 0x7f0c005b;
		public static final int dialog_database_select = 0x7f0c006c;
		public static final int dialog_enc_key = 0x7f0c006d;
		public static final int dialog_login = 0x7f0c006e;
		public static final int dual_date_picker_dialog = 0x7f0c006f;
		public static final int fragment_action_list_detail = 0x7f0c0070;
		public static final int fragment_fgas_cylinder = 0x7f0c0071;
		public static final int fragment_fgas_system = 0x7f0c0072;
		public static final int fragment_find_job = 0x7f0c0073;
		public static final int fragment_job_detail = 0x7f0c0074;
		public static final int fragment_job_list = 0x7f0c0075;
		public static final int fragment_job_listupdate = 0x7f0c0076;
		public static final int fragment_mileage = 0x7f0c0077;
		public static final int fragment_time_item = 0x7f0c0078;
		public static final int fragment_travel_item = 0x7f0c0079;
		public static final int gps_capture_listview_item = 0x7f0c007a;
		public static final int gps_session_listview_item = 0x7f0c007b;
		public static final int introduction = 0x7f0c007f;
		public static final int layout_loading_dialog = 0x7f0c0080;
		public static final int listrow_details = 0x7f0c0081;
		public static final int listrow_group = 0x7f0c0082;
		public static final int log = 0x7f0c0083;
		public static final int log_listview_item = 0x7f0c0084;
		public static final int number_picker_with_selector_wheel = 0x7f0c00be;
		public static final int row_action_list_detail = 0x7f0c00bf;
		public static final int row_action_list_equipment_list = 0x7f0c00c0;
		public static final int row_action_list_for_job = 0x7f0c00c1;
		public static final int row_address_for_job = 0x7f0c00c2;
		public static final int row_cylinder = 0x7f0c00c3;
		public static final int row_engineer_schedule = 0x7f0c00c4;
		public static final int row_equipment_for_job = 0x7f0c00c5;
		public static final int row_equipment_list = 0x7f0c00c6;
		public static final int row_fgas_logs = 0x7f0c00c7;
		public static final int row_find_job = 0x7f0c00c8;
		public static final int row_job_list = 0x7f0c00c9;
		public static final int row_log_list = 0x7f0c00ca;
		public static final int row_material_for_job = 0x7f0c00cb;
		public static final int row_misc_item_for_job = 0x7f0c00cc;
		public static final int row_notes_layout = 0x7f0c00cd;
		public static final int row_product_list = 0x7f0c00ce;
		public static final int row_system = 0x7f0c00cf;
		public static final int row_time_item = 0x7f0c00d0;
		public static final int row_time_item_lans = 0x7f0c00d1;
		public static final int simple_menu_list_item_1 = 0x7f0c00d6;
		public static final int syncconfig = 0x7f0c00d8;
		public static final int syncv2 = 0x7f0c00d9;
		public static final int view_bold_blue_textview = 0x7f0c00da;
		public static final int view_datepickertextview = 0x7f0c00db;
		public static final int view_italic_textview = 0x7f0c00dc;
		public static final int view_job_status_menu_textview = 0x7f0c00dd;
		public static final int view_jobsheet_edittext = 0x7f0c00de;
		public static final int view_jobsheet_header_textview = 0x7f0c00df;
		public static final int view_jobsheet_spinner = 0x7f0c00e0;
		public static final int view_jobsheet_spinner_textview = 0x7f0c00e1;
		public static final int view_jobsheet_userfield_edittext = 0x7f0c00e2;
		public static final int view_jobsheetcheckbox = 0x7f0c00e3;
		public static final int view_timepickertextview = 0x7f0c00e4;
		public static final int wizard_page_3 = 0x7f0c00e5;
		public static final int wizard_page_4 = 0x7f0c00e6;
	}

	/**
	 * Menu definitions.
	 */
	public static final class menu {
		private menu() {}

		public static final int about = 0x7f0e0000;
		public static final int action_list_detail = 0x7f0e0001;
		public static final int action_list_detail_context = 0x7f0e0002;
		public static final int action_list_for_job = 0x7f0e0003;
		public static final int action_list_for_job_context = 0x7f0e0004;
		public static final int action_lists = 0x7f0e0005;
		public static final int add_edit_product = 0x7f0e0006;
		public static final int backups_menu = 0x7f0e0007;
		public static final int create_company = 0x7f0e0008;
		public static final int create_fgas = 0x7f0e0009;
		public static final int create_fgas_cylinder = 0x7f0e000a;
		public static final int create_fgas_system = 0x7f0e000b;
		public static final int create_job_wizard = 0x7f0e000c;
		public static final int create_misc_item = 0x7f0e000d;
		public static final int create_new_equipment = 0x7f0e000e;
		public static final int create_product = 0x7f0e000f;
		public static final int create_site = 0x7f0e0010;
		public static final int create_time_item = 0x7f0e0011;
		public static final int cylinder = 0x7f0e0012;
		public static final int database_cleanup = 0x7f0e0013;
		public static final int edit_note = 0x7f0e0014;
		public static final int engineers_schedule = 0x7f0e0015;
		public static final int equipment_action_list_menu = 0x7f0e0016;
		public static final int equipment_for_job = 0x7f0e0017;
		public static final int equipment_for_job_context = 0x7f0e0018;
		public static final int equipment_list = 0x7f0e0019;
		public static final int exception_occurred = 0x7f0e001a;
		public static final int fgas_cylinder_transfer = 0x7f0e001b;
		public static final int fgas_log_addrem = 0x7f0e001c;
		public static final int fgas_log_leak_test = 0x7f0e001d;
		public static final int fgas_record_leak = 0x7f0e001e;
		public static final int fgas_system = 0x7f0e001f;
		public static final int fgas_system_list = 0x7f0e0020;
		public static final int find_job = 0x7f0e0021;
		public static final int job_detail = 0x7f0e0022;
		public static final int job_list = 0x7f0e0023;
		public static final int job_list_context = 0x7f0e0024;
		public static final int materials_for_job = 0x7f0e0025;
		public static final int materials_for_job_context = 0x7f0e0026;
		public static final int menu = 0x7f0e0027;
		public static final int misc_for_job_context = 0x7f0e0028;
		public static final int miscitems_for_job = 0x7f0e0029;
		public static final int note_context = 0x7f0e002a;
		public static final int notes = 0x7f0e002b;
		public static final int plot_gpslocations = 0x7f0e002c;
		public static final int product_list = 0x7f0e002d;
		public static final int signature = 0x7f0e002e;
		public static final int signature_list = 0x7f0e002f;
		public static final int synconfigmenu = 0x7f0e0030;
		public static final int take_picture = 0x7f0e0031;
		public static final int time_item_list = 0x7f0e0032;
		public static final int time_item_list_context = 0x7f0e0033;
		public static final int user_fields = 0x7f0e0034;
		public static final int view_logs = 0x7f0e0035;
		public static final int view_session_details = 0x7f0e0036;
		public static final int view_sessions = 0x7f0e0037;
		public static final int wizard_activity = 0x7f0e0038;
	}

	/**
	 * Mipmap definitions.
	 */
	public static final class mipmap {
		private mipmap() {}

		public static final int clikmobile_launchernew = 0x7f0f0000;
		public static final int clikmobile_launchernew_round = 0x7f0f0001;
	}

	public static final class plurals {
		private plurals() {}

		public static final int totalFileSize = 0x7f100001;
	}

	public static final class string {
		private string() {}

		public static final int action_erase_all = 0x7f12001b;
		public static final int action_refresh = 0x7f12001c;
		public static final int action_settings = 0x7f12001d;
		public static final int action_sync = 0x7f12001e;
		public static final int app_name = 0x7f120020;
		public static final int bold_quicksand_font = 0x7f120022;
		public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f120034;
		public static final int crash_report_contents = 0x7f120048;
		public static final int default_web_client_id = 0x7f120049;
		public static final int fileDate = 0x7f120053;
		public static final int fileSize = 0x7f120054;
		public static final int firebase_database_url = 0x7f120055;
		public static final int firstRunWizard = 0x7f120056;
		public static final int firstTimeSyncDataUsageWarning = 0x7f120057;
		public static final int firstTimeSyncNotice = 0x7f120058;
		public static final int gcm_defaultSenderId = 0x7f120059;
		public static final int google_api_key = 0x7f12005b;
		public static final int google_app_id = 0x7f12005c;
		public static final int google_crash_reporting_api_key = 0x7f12005d;
		public static final int google_storage_bucket = 0x7f12005e;
		public static final int hello_blank_fragment = 0x7f12005f;
		public static final int hello_world = 0x7f120060;
		public static final int message_end_of_tut = 0x7f12008a;
		public static final int message_handle = 0x7f12008b;
		public static final int message_handle2 = 0x7f12008c;
		public static final int message_joblist = 0x7f12008d;
		public static final int message_jobsheet = 0x7f12008e;
		public static final int message_save = 0x7f12008f;
		public static final int message_search_box = 0x7f120090;
		public static final int message_show_button = 0x7f120091;
		public static final int notification_request_message = 0x7f1200d0;
		public static final int notification_ticker_download = 0x7f1200d1;
		public static final int notification_ticker_upload = 0x7f1200d2;
		public static final int pleaswait = 0x7f1200d9;
		public static final int project_id = 0x7f1200da;
		public static final int quick_menu = 0x7f1200db;
		public static final int quicksand_font = 0x7f1200dc;
		public static final int serverMessagesNotificationChannelDescription = 0x7f1200e1;
		public static final int serverMessagesNotificationChannelID = 0x7f1200e2;
		public static final int serverMessagesNotificationChannelName = 0x7f1200e3;
		public static final int syncNotificationChannelDescription = 0x7f1200e7;
		public static final int syncNotificationChannelID = 0x7f1200e8;
		public static final int syncNotificationChannelName = 0x7f1200e9;
		public static final int synchingdate = 0x7f1200ea;
		public static final int title_activity_about = 0x7f1200eb;
		public static final int title_activity_action_detail = 0x7f1200ec;
		public static final int title_activity_action_list_comment = 0x7f1200ed;
		public static final int title_activity_action_list_for_job = 0x7f1200ee;
		public static final int title_activity_action_lists = 0x7f1200ef;
		public static final int title_activity_add_edit_product = 0x7f1200f0;
		public static final int title_activity_automatic_sync_config = 0x7f1200f1;
		public static final int title_activity_bug_message = 0x7f1200f2;
		public static final int title_activity_create_company = 0x7f1200f3;
		public static final int title_activity_create_job_wizard = 0x7f1200f4;
		public static final int title_activity_create_miscitem = 0x7f1200f5;
		public static final int title_activity_create_new_equipment = 0x7f1200f6;
		public static final int title_activity_create_product = 0x7f1200f7;
		public static final int title_activity_create_site = 0x7f1200f8;
		public static final int title_activity_create_time_item = 0x7f1200f9;
		public static final int title_activity_database_cleanup = 0x7f1200fa;
		public static final int title_activity_edit_note = 0x7f1200fb;
		public static final int title_activity_engineers_schedule = 0x7f1200fc;
		public static final int title_activity_equipment_for_job = 0x7f1200fd;
		public static final int title_activity_equipment_list = 0x7f1200fe;
		public static final int title_activity_equipment_user_fields = 0x7f1200ff;
		public static final int title_activity_exception_occurred = 0x7f120100;
		public static final int title_activity_fgas = 0x7f120101;
		public static final int title_activity_fgas_addrem = 0x7f120102;
		public static final int title_activity_first_time_sync = 0x7f120103;
		public static final int title_activity_job_list = 0x7f120104;
		public static final int title_activity_job_viewer = 0x7f120105;
		public static final int title_activity_materials_for_job = 0x7f120106;
		public static final int title_activity_menu = 0x7f120107;
		public static final int title_activity_miscitems_for_job = 0x7f120108;
		public static final int title_activity_notes = 0x7f120109;
		public static final int title_activity_options = 0x7f12010a;
		public static final int title_activity_product_list = 0x7f12010b;
		public static final int title_activity_settings = 0x7f12010c;
		public static final int title_activity_signature = 0x7f12010d;
		public static final int title_activity_signature_list = 0x7f12010e;
		public static final int title_activity_synchronisation_config = 0x7f12010f;
		public static final int title_activity_take_picture = 0x7f120110;
		public static final int title_activity_time_item_list = 0x7f120111;
		public static final int title_activity_view_logs = 0x7f120112;
		public static final int title_activity_view_sessions = 0x7f120113;
		public static final int title_activity_wizard = 0x7f120114;
		public static final int title_end_of_tut = 0x7f120115;
		public static final int title_handle = 0x7f120116;
		public static final int title_handle2 = 0x7f120117;
		public static final int title_job_detail = 0x7f120118;
		public static final int title_job_list = 0x7f120119;
		public static final int title_joblist = 0x7f12011a;
		public static final int title_jobsheet = 0x7f12011b;
		public static final int title_save = 0x7f12011c;
		public static final int title_search_box = 0x7f12011d;
		public static final int title_show_button = 0x7f12011e;
		public static final int uploadNotificationChannelDescription = 0x7f12011f;
		public static final int uploadNotificationChannelID = 0x7f120120;
		public static final int uploadNotificationChannelName = 0x7f120121;
	}

	/**
	 * Style definitions.
	 */
	public static final class style {
		private style() {}

		public static final int ActionBarTabStyle_Greentheme = 0x7f130002;
		public static final int ActionBar_Solid_Greentheme = 0x7f130000;
		public static final int ActionBar_Transparent_Greentheme = 0x7f130001;
		public static final int ActionButton_CloseMode_Greentheme = 0x7f130003;
		public static final int AppBaseTheme = 0x7f13000f;
		public static final int AppTheme = 0x7f130010;
		public static final int DropDownListView_Greentheme = 0x7f130128;
		public static final int DropDownNav_Greentheme = 0x7f130129;
		public static final int FullscreenActionBarStyle = 0x7f13012a;
		public static final int FullscreenTheme = 0x7f13012b;
		public static final int MenuAppearance_Greentheme = 0x7f130140;
		public static final int NPWidget = 0x7f130141;
		public static final int NPWidget_Holo_Light_NumberPicker = 0x7f130142;
		public static final int NPWidget_Holo_NumberPicker = 0x7f130143;
		public static final int NPWidget_NumberPicker = 0x7f130144;
		public static final int PopupMenu_Greentheme = 0x7f130153;
		public static final int PrimaryColoredButton = 0x7f130154;
		public static final int ProgressBar_Greentheme = 0x7f130155;
		public static final int Theme_Greentheme = 0x7f130240;
		public static final int TitleTextStyle_Greentheme = 0x7f1302fd;
		public static final int blueStrokeText = 0x7f130479;
		public static final int jobListTheme = 0x7f13047a;
		public static final int uploadingJobDialogTheme = 0x7f13047b;
		public static final int view_bold_white_textview = 0x7f13047c;
		public static final int view_generic_textview = 0x7f13047d;
		public static final int view_jobsheet_edittext = 0x7f13047e;
		public static final int view_jobsheet_userfield_edittext = 0x7f13047f;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] NumberPicker = {
			0x7f040251, 0x7f040252, 0x7f040253, 0x7f040254,
			0x7f040255, 0x7f0403d0, 0x7f0403d1, 0x7f0403d2,
			0x7f0403fd, 0x7f040501
		};

		public static final int NumberPicker_internalLayout = 0;
		public static final int NumberPicker_internalMaxHeight = 1;
		public static final int NumberPicker_internalMaxWidth = 2;
		public static final int NumberPicker_internalMinHeight = 3;
		public static final int NumberPicker_internalMinWidth = 4;
		public static final int NumberPicker_selectionDivider = 5;
		public static final int NumberPicker_selectionDividerHeight = 6;
		public static final int NumberPicker_selectionDividersDistance = 7;
		public static final int NumberPicker_solidColor = 8;
		public static final int NumberPicker_virtualButtonPressedDrawable = 9;
	}

	/**
	 * XML resource items.
	 */
	public static final class xml {
		private xml() {}

		public static final int preferences = 0x7f150002;
		public static final int provider_paths = 0x7f150003;
	}
}
