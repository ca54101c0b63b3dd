/*
 * Groups integer identifiers named after layouts as public static final fields, with no methods,
 * so other code only reads these values. The values are distinct and rise in declaration order,
 * and two fields get theirs from the static block instead of from their declarations.
 */
package app.res.ids;

/**
 * Declared final, so it cannot be subclassed, but it still has the implicit public constructor
 * because none is declared.
 */
public final class LayoutIds {
    /**
     * The abc_ constants run as consecutive integers from here down to abc_tooltip, each one above
     * the one before.
     */
    public static final int abc_action_bar_title_item = 2131296256;
    public static final int abc_action_bar_up_container = 2131296257;
    public static final int abc_action_menu_item_layout = 2131296258;
    public static final int abc_action_menu_layout = 2131296259;
    public static final int abc_action_mode_bar = 2131296260;
    public static final int abc_action_mode_close_item_material = 2131296261;
    public static final int abc_activity_chooser_view = 2131296262;
    public static final int abc_activity_chooser_view_list_item = 2131296263;
    public static final int abc_alert_dialog_button_bar_material = 2131296264;
    public static final int abc_alert_dialog_material = 2131296265;
    public static final int abc_alert_dialog_title_material = 2131296266;
    public static final int abc_cascading_menu_item_layout = 2131296267;
    public static final int abc_dialog_title_material = 2131296268;
    public static final int abc_expanded_menu_layout = 2131296269;
    public static final int abc_list_menu_item_checkbox = 2131296270;
    public static final int abc_list_menu_item_icon = 2131296271;
    public static final int abc_list_menu_item_layout = 2131296272;
    public static final int abc_list_menu_item_radio = 2131296273;
    public static final int abc_popup_menu_header_item_layout = 2131296274;
    public static final int abc_popup_menu_item_layout = 2131296275;
    public static final int abc_screen_content_include = 2131296276;
    public static final int abc_screen_simple = 2131296277;
    public static final int abc_screen_simple_overlay_action_mode = 2131296278;
    public static final int abc_screen_toolbar = 2131296279;
    public static final int abc_search_dropdown_item_icons_2line = 2131296280;
    public static final int abc_search_view = 2131296281;
    public static final int abc_select_dialog_material = 2131296282;
    public static final int abc_tooltip = 2131296283;
    /**
     * The numbering jumps here: no constant in this class takes the six values between abc_tooltip
     * and this one. From here to support_simple_spinner_dropdown_item the values are consecutive
     * again.
     */
    public static final int evsalia_filepicker_activity = 2131296290;
    public static final int evsalia_filepicker_main = 2131296291;
    public static final int evsalia_filepicker_row = 2131296292;
    public static final int notification_action = 2131296293;
    public static final int notification_action_tombstone = 2131296294;
    public static final int notification_media_action = 2131296295;
    public static final int notification_media_cancel_action = 2131296296;
    public static final int notification_template_big_media = 2131296297;
    public static final int notification_template_big_media_custom = 2131296298;
    public static final int notification_template_big_media_narrow = 2131296299;
    public static final int notification_template_big_media_narrow_custom = 2131296300;
    public static final int notification_template_custom_big = 2131296301;
    public static final int notification_template_icon_group = 2131296302;
    public static final int notification_template_lines_media = 2131296303;
    public static final int notification_template_media = 2131296304;
    public static final int notification_template_media_custom = 2131296305;
    public static final int notification_template_part_chronometer = 2131296306;
    public static final int notification_template_part_time = 2131296307;
    public static final int select_dialog_item_material = 2131296308;
    public static final int select_dialog_multichoice_material = 2131296309;
    public static final int select_dialog_singlechoice_material = 2131296310;
    public static final int support_simple_spinner_dropdown_item = 2131296311;
    /**
     * These are blank finals. With no initializer in the declaration they are not compile-time
     * constants, so other classes read them at run time instead of inlining them, and they cannot
     * serve as case labels in a switch.
     */
    public static final int tab_music_library;
    public static final int tabs_layout;

    static {
        // Each blank final must be assigned exactly once here or the class will not compile. The
        // two values continue the sequence directly after support_simple_spinner_dropdown_item.
        tab_music_library = 2131296312;
        tabs_layout = 2131296313;
    }
}
