/*
 * Holds int constants naming the views of the debug drawer's build, device, network, location and
 * settings sections. Several names have a matching _title constant. Because each field is a
 * compile-time constant, code compiled against this class copies the number into itself, so
 * editing a value here does not change callers that are already compiled.
 */
package io.jaldenia.debugdrawer.commons;

public final class R$id {
    public static final int dd_debug_build_code = 2131362192;
    public static final int dd_debug_build_name = 2131362193;
    public static final int dd_debug_build_package = 2131362194;
    public static final int dd_debug_device_api = 2131362195;
    public static final int dd_debug_device_density = 2131362196;
    public static final int dd_debug_device_make = 2131362197;
    public static final int dd_debug_device_model = 2131362198;
    public static final int dd_debug_device_release = 2131362199;
    public static final int dd_debug_device_resolution = 2131362200;
    public static final int dd_debug_location_settings = 2131362201;
    public static final int dd_debug_location_settings_title = 2131362202;
    public static final int dd_debug_network_bluetooth = 2131362203;
    public static final int dd_debug_network_mobile = 2131362204;
    public static final int dd_debug_network_wifi = 2131362205;
    public static final int dd_debug_settings_batery = 2131362206;
    public static final int dd_debug_settings_batery_title = 2131362207;
    public static final int dd_debug_settings_delete = 2131362208;
    public static final int dd_debug_settings_delete_title = 2131362209;
    public static final int dd_debug_settings_developer = 2131362210;
    public static final int dd_debug_settings_developer_title = 2131362211;
    public static final int dd_debug_settings_info = 2131362212;
    public static final int dd_debug_settings_info_title = 2131362213;
    public static final int dd_debug_settings_settings = 2131362214;
    public static final int dd_debug_settings_settings_title = 2131362215;

    /**
     * The class holds no instance state. Creating an instance gives access to nothing beyond the
     * static constants.
     */
    public R$id() {
    }
}
