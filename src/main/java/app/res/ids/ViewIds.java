/*
 * Groups integer identifiers named after views and view-related options as public static final
 * fields for other code to read. As in LayoutIds, the values are distinct and rise in declaration
 * order, and six fields are blank finals set in the static block. This class's whole range lies
 * below the LayoutIds range, so no value appears in both classes.
 */
package app.res.ids;

/**
 * Final and without a declared constructor, so it keeps the implicit public one; it holds nothing
 * but these constants.
 */
public final class ViewIds {
    /**
     * Values start here and run consecutively to alertTitle. After that the sequence has gaps:
     * async skips two values and blocking skips one.
     */
    public static final int action0 = 2131165223;
    public static final int action_bar = 2131165224;
    public static final int action_bar_activity_content = 2131165225;
    public static final int action_bar_container = 2131165226;
    public static final int action_bar_root = 2131165227;
    public static final int action_bar_spinner = 2131165228;
    public static final int action_bar_subtitle = 2131165229;
    public static final int action_bar_title = 2131165230;
    public static final int action_container = 2131165231;
    public static final int action_context_bar = 2131165232;
    public static final int action_divider = 2131165233;
    public static final int action_image = 2131165234;
    public static final int action_menu_divider = 2131165235;
    public static final int action_menu_presenter = 2131165236;
    public static final int action_mode_bar = 2131165237;
    public static final int action_mode_bar_stub = 2131165238;
    public static final int action_mode_close_button = 2131165239;
    public static final int action_text = 2131165240;
    public static final int actions = 2131165241;
    public static final int activity_chooser_view_content = 2131165242;
    public static final int add = 2131165243;
    public static final int alertTitle = 2131165244;
    public static final int async = 2131165247;
    public static final int blocking = 2131165249;
    public static final int bottom = 2131165250;
    public static final int buttonPanel = 2131165263;
    public static final int cancel_action = 2131165266;
    public static final int checkbox = 2131165270;
    public static final int chronometer = 2131165271;
    /**
     * The com_evsalia_filepicker_ entries sit inside the alphabetical run of names, unlike the
     * evsalia_filepicker_ entries further down.
     */
    public static final int com_evsalia_filepicker_linearLayoutForButtons = 2131165275;
    public static final int com_evsalia_filepicker_listViewFiles = 2131165276;
    public static final int com_evsalia_filepicker_topLabel = 2131165277;
    public static final int content = 2131165278;
    public static final int contentPanel = 2131165279;
    public static final int custom = 2131165280;
    public static final int customPanel = 2131165281;
    public static final int decor_content_parent = 2131165282;
    public static final int default_activity_button = 2131165283;
    /**
     * Blank final assigned in the static block. Its value, 2131165287, still falls between
     * default_activity_button and edit_query, which keeps the ascending order. Like the other
     * blank finals, it is not a compile-time constant, so it is read at run time and cannot be a
     * switch case label.
     */
    public static final int editTextSearch;
    public static final int edit_query = 2131165289;
    public static final int end = 2131165290;
    public static final int end_padder = 2131165291;
    public static final int expand_activities_button = 2131165292;
    public static final int expanded_menu = 2131165293;
    public static final int forever = 2131165298;
    public static final int group_divider = 2131165300;
    public static final int home = 2131165301;
    public static final int icon = 2131165304;
    public static final int icon_group = 2131165305;
    public static final int image = 2131165307;
    public static final int info = 2131165313;
    public static final int italic = 2131165314;
    public static final int left = 2131165321;
    public static final int line1 = 2131165323;
    public static final int line3 = 2131165324;
    public static final int listMode = 2131165327;
    /**
     * Blank final whose static-block value is one above listMode and one below list_item.
     */
    public static final int listView;
    public static final int list_item = 2131165329;
    public static final int main_activity_root = 2131165330;
    /**
     * These evsalia_filepicker_ fields break the alphabetical order of names but not the numeric
     * order, because their values follow main_activity_root consecutively.
     */
    public static final int evsalia_filepicker_activityRoot = 2131165331;
    public static final int evsalia_filepicker_imageView1 = 2131165332;
    public static final int evsalia_filepicker_textView1 = 2131165333;
    public static final int evsalia_filepicker_textView2 = 2131165334;
    public static final int media_actions = 2131165335;
    public static final int message = 2131165336;
    public static final int multiply = 2131165338;
    public static final int none = 2131165340;
    public static final int normal = 2131165341;
    public static final int notification_background = 2131165342;
    public static final int notification_main_column = 2131165343;
    public static final int notification_main_column_container = 2131165344;
    public static final int parentPanel = 2131165345;
    /**
     * Blank final whose value, set in the static block, fills the single step between parentPanel
     * and progress_circular.
     */
    public static final int progressBar;
    public static final int progress_circular = 2131165347;
    public static final int progress_horizontal = 2131165348;
    public static final int radio = 2131165349;
    /**
     * Both blank finals take consecutive values in the static block, placed after radio and before
     * right.
     */
    public static final int realtabcontent;
    public static final int relativeLayoutForTab;
    public static final int right = 2131165357;
    public static final int right_icon = 2131165359;
    public static final int right_side = 2131165360;
    public static final int screen = 2131165361;
    public static final int scrollIndicatorDown = 2131165362;
    public static final int scrollIndicatorUp = 2131165363;
    public static final int scrollView = 2131165364;
    public static final int search_badge = 2131165365;
    public static final int search_bar = 2131165366;
    public static final int search_button = 2131165367;
    public static final int search_close_btn = 2131165368;
    public static final int search_edit_frame = 2131165369;
    public static final int search_go_btn = 2131165370;
    public static final int search_mag_icon = 2131165371;
    public static final int search_plate = 2131165372;
    public static final int search_src_text = 2131165373;
    public static final int search_voice_btn = 2131165374;
    public static final int select_dialog_listview = 2131165375;
    public static final int shortcut = 2131165376;
    public static final int spacer = 2131165384;
    public static final int split_action_bar = 2131165385;
    public static final int src_atop = 2131165386;
    public static final int src_in = 2131165387;
    public static final int src_over = 2131165388;
    public static final int start = 2131165389;
    public static final int status_bar_latest_event_content = 2131165390;
    public static final int submenuarrow = 2131165391;
    public static final int submit_area = 2131165392;
    public static final int tabMode = 2131165393;
    /**
     * Blank final set in the static block to the value directly after tabMode.
     */
    public static final int tabhost;
    public static final int tag_transition_group = 2131165400;
    public static final int tag_unhandled_key_event_manager = 2131165401;
    public static final int tag_unhandled_key_listeners = 2131165402;
    public static final int text = 2131165403;
    public static final int text2 = 2131165404;
    public static final int textSpacerNoButtons = 2131165405;
    public static final int textSpacerNoTitle = 2131165406;
    public static final int time = 2131165411;
    public static final int title = 2131165412;
    public static final int titleDividerNoCustom = 2131165413;
    public static final int title_template = 2131165414;
    public static final int top = 2131165415;
    public static final int topPanel = 2131165416;
    public static final int uniform = 2131165418;
    public static final int up = 2131165419;
    public static final int view_divider = 2131165422;
    /**
     * This is the last and highest value in the class, so the class's values span from action0 up
     * to this one.
     */
    public static final int wrap_content = 2131165424;

    static {
        // Assigns each of the six blank finals exactly once, as the compiler requires, so a
        // missing or repeated assignment here stops the class from compiling. Each value fits its
        // field's place in the ascending sequence.
        editTextSearch = 2131165287;
        listView = 2131165328;
        progressBar = 2131165346;
        realtabcontent = 2131165355;
        relativeLayoutForTab = 2131165356;
        tabhost = 2131165394;
    }
}
