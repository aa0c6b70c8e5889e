/*
 * Rates a file name against Windows naming rules, checking for forbidden characters first and then
 * the length.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import java.util.regex.Pattern;

/**
 * Checks a file name against what Windows accepts, so that every client can sync it.
 */
public final class WinNameValidator {

    public enum FileNameValidation {
        VALID,
        INVALID_CHARACTERS,
        TOO_LONG
    }

    static final int MAX_NAME_LENGTH = 255;

    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe
     * and control characters 0x00 to 0x1F.
     */
    static final Pattern INVALID_CHARACTERS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1F]");

    private WinNameValidator() {
    }

    public static FileNameValidation getFileNameValidation(String name) {
        // Characters are checked first, so a 300-character name with a colon reports
        // INVALID_CHARACTERS.
        if (INVALID_CHARACTERS.matcher(name).find()) {
            return FileNameValidation.INVALID_CHARACTERS;
        }
        // Length counts UTF-16 chars: 255 passes and 256 is TOO_LONG.
        return name.length() > MAX_NAME_LENGTH ? FileNameValidation.TOO_LONG : FileNameValidation.VALID;
    }
}
