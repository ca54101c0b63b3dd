/*
 * Holds integer ids for layouts, one int field per layout name, so other code can refer to a
 * layout by a named constant. All fields but dialog_export are compile-time constants that javac
 * copies into each class that reads them. dialog_export is a blank final set in the static block
 * at the end, so its value is read from this class at run time. No two fields share a value.
 */
package app.ids;

public final class LayoutIds {

    /**
     * Within this run the values climb by one per field, from 0x7f090000 to 0x7f09001b, and the
     * later fields keep ascending order up to 0x7f090037.
     */
    public final static int abc_action_bar_title_item = 0x7f090000;
    public final static int abc_action_bar_up_container = 0x7f090001;
    public final static int abc_action_menu_item_layout = 0x7f090002;
    public final static int abc_action_menu_layout = 0x7f090003;
    public final static int abc_action_mode_bar = 0x7f090004;
    public final static int abc_action_mode_close_item_material = 0x7f090005;
    public final static int abc_activity_chooser_view = 0x7f090006;
    public final static int abc_activity_chooser_view_list_item = 0x7f090007;
    public final static int abc_alert_dialog_button_bar_material = 0x7f090008;
    public final static int abc_alert_dialog_material = 0x7f090009;
    public final static int abc_alert_dialog_title_material = 0x7f09000a;
    public final static int abc_cascading_menu_item_layout = 0x7f09000b;
    public final static int abc_dialog_title_material = 0x7f09000c;
    public final static int abc_expanded_menu_layout = 0x7f09000d;
    public final static int abc_list_menu_item_checkbox = 0x7f09000e;
    public final static int abc_list_menu_item_icon = 0x7f09000f;
    public final static int abc_list_menu_item_layout = 0x7f090010;
    public final static int abc_list_menu_item_radio = 0x7f090011;
    public final static int abc_popup_menu_header_item_layout = 0x7f090012;
    public final static int abc_popup_menu_item_layout = 0x7f090013;
    public final static int abc_screen_content_include = 0x7f090014;
    public final static int abc_screen_simple = 0x7f090015;
    public final static int abc_screen_simple_overlay_action_mode = 0x7f090016;
    public final static int abc_screen_toolbar = 0x7f090017;
    public final static int abc_search_dropdown_item_icons_2line = 0x7f090018;
    public final static int abc_search_view = 0x7f090019;
    public final static int abc_select_dialog_material = 0x7f09001a;
    public final static int abc_tooltip = 0x7f09001b;

    /**
     * A blank static final: Java requires exactly one assignment to it in a static initializer, so
     * removing or doubling the assignment at the bottom stops compilation. Because it is not a
     * constant expression it cannot serve as a switch case label, and changing its value needs no
     * rebuild of classes that read it.
     */
    public final static int dialog_export;


    public final static int evsalia_filepicker_activity = 0x7f090022;
    public final static int evsalia_filepicker_main = 0x7f090023;
    public final static int evsalia_filepicker_row = 0x7f090024;

    public final static int notification_action = 0x7f090025;
    public final static int notification_action_tombstone = 0x7f090026;
    public final static int notification_media_action = 0x7f090027;
    public final static int notification_media_cancel_action = 0x7f090028;
    public final static int notification_template_big_media = 0x7f090029;
    public final static int notification_template_big_media_custom = 0x7f09002a;
    public final static int notification_template_big_media_narrow = 0x7f09002b;
    public final static int notification_template_big_media_narrow_custom = 0x7f09002c;
    public final static int notification_template_custom_big = 0x7f09002d;
    public final static int notification_template_icon_group = 0x7f09002e;
    public final static int notification_template_lines_media = 0x7f09002f;
    public final static int notification_template_media = 0x7f090030;
    public final static int notification_template_media_custom = 0x7f090031;
    public final static int notification_template_part_chronometer = 0x7f090032;
    public final static int notification_template_part_time = 0x7f090033;
    public final static int select_dialog_item_material = 0x7f090034;
    public final static int select_dialog_multichoice_material = 0x7f090035;
    public final static int select_dialog_singlechoice_material = 0x7f090036;
    public final static int support_simple_spinner_dropdown_item = 0x7f090037;

    // assigned at class initialization, so this is not a compile-time constant
    static {
        // Runs once when the class is first initialized, so a read of dialog_export from another
        // class sees 0x7f090021, which sits between abc_tooltip and evsalia_filepicker_activity in
        // value order.
        dialog_export = 0x7f090021;
    }
}
