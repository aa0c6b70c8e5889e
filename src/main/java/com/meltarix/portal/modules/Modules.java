package com.meltarix.portal.modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;


/**
 * The modules the mail app hosts, started once with the app, each made by its entry class.
 */
public final class Modules {

    static final Map<ModuleType, Function<Boolean, ModuleApi>> ENTRY_CLASSES = Collections.singletonMap(ModuleType.ONLINE_STORAGE,
            FileModule::new);

    private final Map<ModuleType, ModuleApi> started;

    private Modules(Map<ModuleType, ModuleApi> started) {
        this.started = started;
    }

    /**
     * Creates each module present with the app's debug flag and starts it as a module of this app;
     * its account events handler then follows the host's accounts.
     */
    public static Modules start(Context context, MailHostApi hostApi) {
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Map<ModuleType, ModuleApi> started = new EnumMap<>(ModuleType.class);
        for (Map.Entry<ModuleType, Function<Boolean, ModuleApi>> entry : ENTRY_CLASSES.entrySet()) {
            ModuleApi module = entry.getValue().apply(debug);
            if (module != null && module.shouldModuleBeEnabled(context)) {
                module.onCreate(context, hostApi, true);
                hostApi.addAccountEventsHandler(module.getAccountEventsHandler());
                started.put(entry.getKey(), module);
            }
        }
        return new Modules(started);
    }

    public ModuleApi get(ModuleType type) {
        return started.get(type);
    }
}
