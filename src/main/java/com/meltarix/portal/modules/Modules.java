package com.meltarix.portal.modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The modules the mail app hosts, started once with the app. A module is its own library, found
 * by its entry class; a build without it runs without the module.
 */
public final class Modules {

    static final Map<ModuleType, String> ENTRY_CLASSES = Collections.singletonMap(ModuleType.ONLINE_STORAGE,
            "com.meltarix.portal.android.onlinestorage.modules.FileModule");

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
        for (Map.Entry<ModuleType, String> entry : ENTRY_CLASSES.entrySet()) {
            ModuleApi module = create(entry.getValue(), debug);
            if (module != null && module.shouldModuleBeEnabled(context)) {
                module.onCreate(context, hostApi, true);
                hostApi.addAccountEventsHandler(module.getAccountEventsHandler());
                started.put(entry.getKey(), module);
            }
        }
        return new Modules(started);
    }

    private static ModuleApi create(String entryClass, boolean debug) {
        try {
            return (ModuleApi) Class.forName(entryClass).getConstructor(boolean.class).newInstance(debug);
        } catch (ClassNotFoundException e) {
            Timber.i("Module %s is not part of this build", entryClass);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create module " + entryClass, e);
        }
    }

    /**
     * The started module of the type, or null.
     */
    public ModuleApi get(ModuleType type) {
        return started.get(type);
    }
}
