/*
 * Holds int constants that identify the barcode scanner viewfinder's border, laser and mask
 * colors.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border = 2131100152;
    public static final int viewfinder_laser = 2131100153;
    public static final int viewfinder_mask = 2131100154;

    public R$color() {
    }
}
