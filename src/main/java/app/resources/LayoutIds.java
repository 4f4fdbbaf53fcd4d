/*
 * Maps layout names to int identifiers as static final compile-time constants, read as
 * LayoutIds.name, with no methods and no state. Every value has the upper 16 bits 0x7f0b, from
 * 0x7f0b0000 to 0x7f0b0081, so none can equal a value in DrawableIds (0x7f07) or StringIds
 * (0x7f0f). Callers inline these values, so changing one means recompiling the classes that use
 * it.
 */
package app.resources;

public final class LayoutIds {

	public LayoutIds() {
	}

	/**
	 * Numbering starts at 0x7f0b0000 and rises by one per field through abc_tooltip at 0x7f0b001b,
	 * which makes 28 values in a row.
	 */
	public static final int abc_action_bar_title_item = 0x7f0b0000;
	public static final int abc_action_bar_up_container = 0x7f0b0001;
	public static final int abc_action_menu_item_layout = 0x7f0b0002;
	public static final int abc_action_menu_layout = 0x7f0b0003;
	public static final int abc_action_mode_bar = 0x7f0b0004;
	public static final int abc_action_mode_close_item_material = 0x7f0b0005;
	public static final int abc_activity_chooser_view = 0x7f0b0006;
	public static final int abc_activity_chooser_view_list_item = 0x7f0b0007;
	public static final int abc_alert_dialog_button_bar_material = 0x7f0b0008;
	public static final int abc_alert_dialog_material = 0x7f0b0009;
	public static final int abc_alert_dialog_title_material = 0x7f0b000a;
	public static final int abc_cascading_menu_item_layout = 0x7f0b000b;
	public static final int abc_dialog_title_material = 0x7f0b000c;
	public static final int abc_expanded_menu_layout = 0x7f0b000d;
	public static final int abc_list_menu_item_checkbox = 0x7f0b000e;
	public static final int abc_list_menu_item_icon = 0x7f0b000f;
	public static final int abc_list_menu_item_layout = 0x7f0b0010;
	public static final int abc_list_menu_item_radio = 0x7f0b0011;
	public static final int abc_popup_menu_header_item_layout = 0x7f0b0012;
	public static final int abc_popup_menu_item_layout = 0x7f0b0013;
	public static final int abc_screen_content_include = 0x7f0b0014;
	public static final int abc_screen_simple = 0x7f0b0015;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
	public static final int abc_screen_toolbar = 0x7f0b0017;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
	public static final int abc_search_view = 0x7f0b0019;
	public static final int abc_select_dialog_material = 0x7f0b001a;
	public static final int abc_tooltip = 0x7f0b001b;
	/**
	 * After 0x7f0b001b the value jumps to 0x7f0b001f, then by 0x50 (80) to 0x7f0b006f on the next
	 * field, so ids here cannot be computed from a neighbour.
	 */
	public static final int custom_dialog = 0x7f0b001f;
	public static final int notification_action = 0x7f0b006f;
	public static final int notification_action_tombstone = 0x7f0b0070;
	/**
	 * Two more breaks follow, 0x7f0b0070 to 0x7f0b0077 and 0x7f0b0078 to 0x7f0b007c. After them
	 * the values again rise by one up to 0x7f0b0081, the highest in the class.
	 */
	public static final int notification_template_custom_big = 0x7f0b0077;
	public static final int notification_template_icon_group = 0x7f0b0078;
	public static final int notification_template_part_chronometer = 0x7f0b007c;
	public static final int notification_template_part_time = 0x7f0b007d;
	public static final int select_dialog_item_material = 0x7f0b007e;
	public static final int select_dialog_multichoice_material = 0x7f0b007f;
	public static final int select_dialog_singlechoice_material = 0x7f0b0080;
	public static final int support_simple_spinner_dropdown_item = 0x7f0b0081;
}
