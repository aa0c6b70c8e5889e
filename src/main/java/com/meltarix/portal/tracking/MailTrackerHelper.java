/*
 * Maps app modules and mail folder types to tracker sections and labels. The folder table is
 * filled once in a static block and read by the static label lookup. The section lookup is an
 * instance method, and the injectable constructor lets the helper be supplied through dependency
 * injection.
 */
package com.meltarix.portal.tracking;

import android.annotation.SuppressLint;

import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class MailTrackerHelper {
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> folderTypeToLabelMap = new HashMap<>();

    static {
        folderTypeToLabelMap.put(8, "archive");
        folderTypeToLabelMap.put(1, "drafts");
        folderTypeToLabelMap.put(9, "favorite");
        folderTypeToLabelMap.put(10, "newsletter");
        folderTypeToLabelMap.put(0, "inbox");
        folderTypeToLabelMap.put(4, "outbox");
        folderTypeToLabelMap.put(2, "sent");
        folderTypeToLabelMap.put(5, "spam");
        folderTypeToLabelMap.put(3, "deleted");
        folderTypeToLabelMap.put(6, "unknown");
        folderTypeToLabelMap.put(7, "customfolder");
    }

    @Inject
    public MailTrackerHelper() {
    }

    /**
     * Any module type not listed falls back to the mail section, the same result as MAIL.
     */
    public final TrackerSection getSectionByTabName(ModuleType moduleType) {
        switch (moduleType) {
            case MAIL:
                return MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_MAIL;
            case ONLINE_STORAGE:
                return MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_FILE;
            case NEWS_READER:
                return MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_NEWS;
            default:
                return MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_MAIL;
        }
    }

    /**
     * The unified inbox id takes precedence over the folder type. Otherwise an unmapped type, such
     * as 11 or -1, yields customfolder, the same label as type 7.
     */
    public static String folderTypeToPixelLabel(int folderType, long folderId) {
        // -100 is the id of the unified inbox
        if (folderId == -100L) {
            return "centralinbox";
        } else {
            return folderTypeToLabelMap.containsKey(folderType) ? folderTypeToLabelMap.get(folderType) : "customfolder";
        }
    }

    /**
     * The first argument is a String.format pattern, so a literal percent sign in it must be
     * doubled.
     */
    public static TrackerSection createTrackerSectionFromFormat(String suffix, Object... args) {
        return new TrackerSection(String.format(suffix, args));
    }
}
