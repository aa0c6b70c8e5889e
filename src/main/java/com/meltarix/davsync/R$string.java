/*
 * Maps each string resource name to a fixed integer id, so code can refer to a string by a
 * constant instead of by its text. Most constants carry their value in the declaration. Seven are
 * blank finals that the static initializer at the end assigns. Each constant keeps its value for
 * the life of the class.
 */
package com.meltarix.davsync;

/**
 * Final, so it cannot be subclassed; every member is a static int constant.
 */
public final class R$string {
	/**
	 * Ids in this block rise by one per line in name order. For example,
	 * abc_action_bar_home_description is 2131886099, abc_action_bar_up_description is 2131886100,
	 * and the block ends at 2131886137 with abc_toolbar_collapse_description.
	 */
	public static final int abc_action_bar_home_description=2131886099;
	public static final int abc_action_bar_up_description=2131886100;
	public static final int abc_action_menu_overflow_description=2131886101;
	public static final int abc_action_mode_done=2131886102;
	public static final int abc_activity_chooser_view_see_all=2131886103;
	public static final int abc_activitychooserview_choose_application=2131886104;
	public static final int abc_capital_off=2131886105;
	public static final int abc_capital_on=2131886106;
	public static final int abc_font_family_body_1_material=2131886107;
	public static final int abc_font_family_body_2_material=2131886108;
	public static final int abc_font_family_button_material=2131886109;
	public static final int abc_font_family_caption_material=2131886110;
	public static final int abc_font_family_display_1_material=2131886111;
	public static final int abc_font_family_display_2_material=2131886112;
	public static final int abc_font_family_display_3_material=2131886113;
	public static final int abc_font_family_display_4_material=2131886114;
	public static final int abc_font_family_headline_material=2131886115;
	public static final int abc_font_family_menu_material=2131886116;
	public static final int abc_font_family_subhead_material=2131886117;
	public static final int abc_font_family_title_material=2131886118;
	public static final int abc_menu_alt_shortcut_label=2131886119;
	public static final int abc_menu_ctrl_shortcut_label=2131886120;
	public static final int abc_menu_delete_shortcut_label=2131886121;
	public static final int abc_menu_enter_shortcut_label=2131886122;
	public static final int abc_menu_function_shortcut_label=2131886123;
	public static final int abc_menu_meta_shortcut_label=2131886124;
	public static final int abc_menu_shift_shortcut_label=2131886125;
	public static final int abc_menu_space_shortcut_label=2131886126;
	public static final int abc_menu_sym_shortcut_label=2131886127;
	public static final int abc_prepend_shortcut_label=2131886128;
	public static final int abc_search_hint=2131886129;
	public static final int abc_searchview_description_clear=2131886130;
	public static final int abc_searchview_description_query=2131886131;
	public static final int abc_searchview_description_search=2131886132;
	public static final int abc_searchview_description_submit=2131886133;
	public static final int abc_searchview_description_voice=2131886134;
	public static final int abc_shareactionprovider_share_with=2131886135;
	public static final int abc_shareactionprovider_share_with_application=2131886136;
	public static final int abc_toolbar_collapse_description=2131886137;
	/**
	 * Declared without a value, so unlike the constants above it is not a compile-time constant.
	 * Other classes read it through the field at run time instead of copying the number in. It
	 * only holds its id once the static initializer below has run.
	 */
	public static final int account_type;
	public static final int appbar_scrolling_view_behavior=2131886270;
	public static final int bottom_sheet_behavior=2131886288;
	public static final int character_counter_content_description=2131886358;
	public static final int character_counter_pattern=2131886359;
	/**
	 * Another blank final, assigned 2131886938 in the static initializer;
	 * contentServiceTooManyDeletesNotificationDesc follows it at 2131886939.
	 */
	public static final int contentServiceSyncNotificationTitle;
	public static final int contentServiceTooManyDeletesNotificationDesc;
	public static final int fab_transformation_scrim_behavior=2131887068;
	public static final int fab_transformation_sheet_behavior=2131887069;
	public static final int hide_bottom_view_on_scroll_behavior=2131887146;
	public static final int mtrl_chip_close_icon_content_description=2131887379;
	public static final int password_toggle_content_description=2131887449;
	public static final int path_password_eye=2131887450;
	public static final int path_password_eye_mask_strike_through=2131887451;
	public static final int path_password_eye_mask_visible=2131887452;
	public static final int path_password_strike_through=2131887453;
	public static final int search_menu_title=2131887605;
	public static final int status_bar_notification_info_overflow=2131887786;
	/**
	 * The four sync_ entries are blank finals as well. Java requires the static initializer to
	 * assign each of them exactly once, so dropping an assignment there stops the class from
	 * compiling.
	 */
	public static final int sync_do_nothing;
	public static final int sync_really_delete;
	public static final int sync_too_many_deletes_desc;
	public static final int sync_undo_deletes;

	static {
		// Each assignment gives a blank final its id, and the values still fit the overall
		// ordering. For example, account_type at 2131886235 sits between
		// abc_toolbar_collapse_description (2131886137) and appbar_scrolling_view_behavior
		// (2131886270).
		account_type=2131886235;
		contentServiceSyncNotificationTitle=2131886938;
		contentServiceTooManyDeletesNotificationDesc=2131886939;
		sync_do_nothing=2131887790;
		sync_really_delete=2131887792;
		sync_too_many_deletes_desc=2131887793;
		sync_undo_deletes=2131887794;
	}
}
