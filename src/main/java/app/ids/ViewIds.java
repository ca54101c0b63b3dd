/*
 * Maps view names to integer ids, one int field per view, for code that looks views up by a named
 * constant. Most fields are compile-time constants inlined into the classes that use them. Seven
 * blank finals (buttonChangeFolder, editTextFilename, radioButtonOgg, radioButtonFlac,
 * radioButtonWav, textViewExtension, textViewFolderPath) get their values in the static block at
 * the end and are read from this class at run time. No two fields share a value, and most
 * declarations sit in ascending value order.
 */
package app.ids;

public final class ViewIds {

    /**
     * The action ids run consecutively from 0x7f070027 to 0x7f07003a; after that the values skip
     * numbers, so the next id is not always the previous one plus one.
     */
    public final static int action0 = 0x7f070027;
    public final static int action_bar = 0x7f070028;
    public final static int action_bar_activity_content = 0x7f070029;
    public final static int action_bar_container = 0x7f07002a;
    public final static int action_bar_root = 0x7f07002b;
    public final static int action_bar_spinner = 0x7f07002c;
    public final static int action_bar_subtitle = 0x7f07002d;
    public final static int action_bar_title = 0x7f07002e;
    public final static int action_container = 0x7f07002f;
    public final static int action_context_bar = 0x7f070030;
    public final static int action_divider = 0x7f070031;
    public final static int action_image = 0x7f070032;
    public final static int action_menu_divider = 0x7f070033;
    public final static int action_menu_presenter = 0x7f070034;
    public final static int action_mode_bar = 0x7f070035;
    public final static int action_mode_bar_stub = 0x7f070036;
    public final static int action_mode_close_button = 0x7f070037;
    public final static int action_text = 0x7f070038;
    public final static int actions = 0x7f070039;
    public final static int activity_chooser_view_content = 0x7f07003a;
    public final static int add = 0x7f07003b;
    public final static int alertTitle = 0x7f07003c;
    public final static int async = 0x7f07003f;
    public final static int blocking = 0x7f070041;
    public final static int bottom = 0x7f070042;
    public final static int buttonPanel = 0x7f07004f;
    public final static int cancel_action = 0x7f070052;
    public final static int checkbox = 0x7f070056;
    public final static int chronometer = 0x7f070057;

    // filepicker ids
    public final static int buttonChangeFolder;
    /**
     * These file picker ids break the ascending order: linearLayoutForButtons is 0x7f07005b and
     * topLabel 0x7f07005d, while listViewFiles below takes 0x7f07005c between them, and
     * buttonChangeFolder gets 0x7f07004b in the static block.
     */
    public final static int com_evsalia_filepicker_linearLayoutForButtons = 0x7f07005b ;
    public final static int com_evsalia_filepicker_topLabel = 0x7f07005d ;

    public final static int com_evsalia_filepicker_listViewFiles = 0x7f07005c ;
    /**
     * The evsalia_filepicker view ids are consecutive, 0x7f070093 to 0x7f070096, and by value fall
     * between list_item (0x7f070091) and media_actions (0x7f070097), although they are declared
     * much earlier.
     */
    public final static int evsalia_filepicker_activityRoot = 0x7f070093 ;
    public final static int evsalia_filepicker_imageView1 = 0x7f070094;
    public final static int evsalia_filepicker_textView1 = 0x7f070095 ;
    public final static int evsalia_filepicker_textView2 = 0x7f070096 ;


    /**
     * Ascending value order resumes here at 0x7f07005e, one past topLabel's 0x7f07005d.
     */
    public final static int content = 0x7f07005e;
    public final static int contentPanel = 0x7f07005f;
    public final static int custom = 0x7f070060;
    public final static int customPanel = 0x7f070061;
    public final static int decor_content_parent = 0x7f070062;
    public final static int default_activity_button = 0x7f070063;
    public final static int edit_query = 0x7f070069;
    public final static int end = 0x7f07006a;
    public final static int end_padder = 0x7f07006b;
    public final static int expand_activities_button = 0x7f07006c;
    public final static int expanded_menu = 0x7f07006d;
    public final static int forever = 0x7f070072;
    public final static int group_divider = 0x7f070074;
    public final static int home = 0x7f070075;
    public final static int icon = 0x7f070078;
    public final static int icon_group = 0x7f070079;
    public final static int image = 0x7f07007b;
    public final static int info = 0x7f070081;
    public final static int italic = 0x7f070082;
    public final static int labelTextFormat = 0x7f070086;
    public final static int left = 0x7f070089;
    public final static int line1 = 0x7f07008b;
    public final static int line3 = 0x7f07008c;
    public final static int listMode = 0x7f07008f;
    public final static int list_item = 0x7f070091;
    public final static int media_actions = 0x7f070097;
    public final static int message = 0x7f070098;
    public final static int multiply = 0x7f07009a;
    public final static int none = 0x7f07009c;
    public final static int normal = 0x7f07009d;
    public final static int notification_background = 0x7f07009e;
    public final static int notification_main_column = 0x7f07009f;
    public final static int notification_main_column_container = 0x7f0700a0;
    public final static int parentPanel = 0x7f0700a1;
    public final static int progress_circular = 0x7f0700a3;
    public final static int progress_horizontal = 0x7f0700a4;
    /**
     * radio is 0x7f0700a5; the three radio buttons assigned in the static block take the next
     * three values, 0x7f0700a6 to 0x7f0700a8.
     */
    public final static int radio = 0x7f0700a5;
    public final static int right = 0x7f0700ad;
    public final static int right_icon = 0x7f0700af;
    public final static int right_side = 0x7f0700b0;
    public final static int screen = 0x7f0700b1;
    public final static int scrollIndicatorDown = 0x7f0700b2;
    public final static int scrollIndicatorUp = 0x7f0700b3;
    public final static int scrollView = 0x7f0700b4;
    public final static int search_badge = 0x7f0700b5;
    public final static int search_bar = 0x7f0700b6;
    public final static int search_button = 0x7f0700b7;
    public final static int search_close_btn = 0x7f0700b8;
    public final static int search_edit_frame = 0x7f0700b9;
    public final static int search_go_btn = 0x7f0700ba;
    public final static int search_mag_icon = 0x7f0700bb;
    public final static int search_plate = 0x7f0700bc;
    public final static int search_src_text = 0x7f0700bd;
    public final static int search_voice_btn = 0x7f0700be;
    public final static int select_dialog_listview = 0x7f0700bf;
    public final static int shortcut = 0x7f0700c0;
    public final static int spacer = 0x7f0700c8;
    public final static int split_action_bar = 0x7f0700c9;
    public final static int src_atop = 0x7f0700ca;
    public final static int src_in = 0x7f0700cb;
    public final static int src_over = 0x7f0700cc;
    public final static int start = 0x7f0700cd;
    public final static int status_bar_latest_event_content = 0x7f0700ce;
    public final static int submenuarrow = 0x7f0700cf;
    public final static int submit_area = 0x7f0700d0;
    public final static int tabMode = 0x7f0700d1;
    public final static int tag_transition_group = 0x7f0700d8;
    public final static int tag_unhandled_key_event_manager = 0x7f0700d9;
    public final static int tag_unhandled_key_listeners = 0x7f0700da;
    public final static int text = 0x7f0700db;
    public final static int text2 = 0x7f0700dc;
    public final static int textSpacerNoButtons = 0x7f0700dd;
    public final static int textSpacerNoTitle = 0x7f0700de;
    public final static int textView1 = 0x7f0700df;
    /**
     * textViewExtension and textViewFolderPath are blank finals filled by the static block with
     * 0x7f0700e1 and 0x7f0700e2, just below time at 0x7f0700e3. Because they are not constants,
     * neither can appear as a switch case label, so callers have to compare them with if/else.
     */
    public final static int textViewExtension;
    public final static int textViewFolderPath;
    public final static int time = 0x7f0700e3;
    public final static int title = 0x7f0700e4;
    public final static int titleDividerNoCustom = 0x7f0700e5;
    public final static int title_template = 0x7f0700e6;
    public final static int top = 0x7f0700e7;
    public final static int topPanel = 0x7f0700e8;
    public final static int uniform = 0x7f0700ea;
    public final static int up = 0x7f0700eb;
    public final static int wrap_content = 0x7f0700f0;

    /**
     * Each of these is a blank static final: Java needs exactly one assignment per field in a
     * static initializer, so deleting a line from the block below or assigning a field twice is a
     * compile error.
     */
    public static final int editTextFilename;
    static public final int radioButtonOgg;

    /**
     * They are declared in the order Ogg, Flac, Wav, but by value the order is Flac 0x7f0700a6,
     * Ogg 0x7f0700a7, Wav 0x7f0700a8, so declaration position does not predict value.
     */
    static public final int radioButtonFlac;
    static public final int radioButtonWav;

    // assigned at class initialization, so these are not compile-time constants
    static {
        // Runs once, on first initialization of ViewIds, before any of these seven fields is read
        // from another class. Reading one of the constant fields above does not trigger this
        // block, since javac inlines those values.
        buttonChangeFolder = 0x7f07004b;
        editTextFilename = 0x7f070066;
        radioButtonFlac = 0x7f0700a6;
        radioButtonOgg = 0x7f0700a7;
        radioButtonWav = 0x7f0700a8;
        textViewExtension = 0x7f0700e1;
        textViewFolderPath = 0x7f0700e2;
    }

}
