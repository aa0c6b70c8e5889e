/*
 * Holds int constants that identify the debug drawer's build, device, network and settings module
 * layouts.
 */
package io.jaldenia.debugdrawer.commons;

public final class R$layout {
    public static final int dd_debug_drawer_module_build = 2131558574;
    public static final int dd_debug_drawer_module_device = 2131558575;
    public static final int dd_debug_drawer_module_network = 2131558577;
    public static final int dd_debug_drawer_module_settings = 2131558578;

    public R$layout() {
    }
}
