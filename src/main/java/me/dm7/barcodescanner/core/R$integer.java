/*
 * Holds int constants that identify the viewfinder border's length and width values.
 */
package me.dm7.barcodescanner.core;

public final class R$integer {
    public static final int viewfinder_border_length = 2131427353;
    public static final int viewfinder_border_width = 2131427354;

    public R$integer() {
    }
}
