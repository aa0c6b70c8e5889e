package com.meltarix.portal.android.onlinestorage.utils;

/**
 * Handed to the resource lists by their injectors; none of them asks it anything yet.
 */
public class PowerManagerHelper {
}
