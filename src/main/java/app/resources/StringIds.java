/*
 * Maps string names to int identifiers as static final compile-time constants read as
 * StringIds.name. Callers that inline them need recompiling when a value changes. All values carry
 * the upper 16 bits 0x7f0f, which keeps them apart from the drawable and layout identifiers.
 */
package app.resources;

public final class StringIds {

	public StringIds() {
	}

	/**
	 * The abc_ entries run one apart from 0x7f0f003a to 0x7f0f0054, which makes 27 consecutive
	 * values.
	 */
	public static final int abc_action_bar_home_description = 0x7f0f003a;
	public static final int abc_action_bar_up_description = 0x7f0f003b;
	public static final int abc_action_menu_overflow_description = 0x7f0f003c;
	public static final int abc_action_mode_done = 0x7f0f003d;
	public static final int abc_activity_chooser_view_see_all = 0x7f0f003e;
	public static final int abc_activitychooserview_choose_application = 0x7f0f003f;
	public static final int abc_capital_off = 0x7f0f0040;
	public static final int abc_capital_on = 0x7f0f0041;
	public static final int abc_menu_alt_shortcut_label = 0x7f0f0042;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f0f0043;
	public static final int abc_menu_delete_shortcut_label = 0x7f0f0044;
	public static final int abc_menu_enter_shortcut_label = 0x7f0f0045;
	public static final int abc_menu_function_shortcut_label = 0x7f0f0046;
	public static final int abc_menu_meta_shortcut_label = 0x7f0f0047;
	public static final int abc_menu_shift_shortcut_label = 0x7f0f0048;
	public static final int abc_menu_space_shortcut_label = 0x7f0f0049;
	public static final int abc_menu_sym_shortcut_label = 0x7f0f004a;
	public static final int abc_prepend_shortcut_label = 0x7f0f004b;
	public static final int abc_search_hint = 0x7f0f004c;
	public static final int abc_searchview_description_clear = 0x7f0f004d;
	public static final int abc_searchview_description_query = 0x7f0f004e;
	public static final int abc_searchview_description_search = 0x7f0f004f;
	public static final int abc_searchview_description_submit = 0x7f0f0050;
	public static final int abc_searchview_description_voice = 0x7f0f0051;
	public static final int abc_shareactionprovider_share_with = 0x7f0f0052;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0f0053;
	public static final int abc_toolbar_collapse_description = 0x7f0f0054;
	/**
	 * These last two sit far beyond that run, at 0x7f0f0153 and 0x7f0f0174, which are 0x21 or 33
	 * apart. Values here are unique but not dense, so none can be reached by offsetting from
	 * another.
	 */
	public static final int search_menu_title = 0x7f0f0153;
	public static final int status_bar_notification_info_overflow = 0x7f0f0174;
}
