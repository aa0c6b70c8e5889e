/*
 * Parses the color text into an ARGB int only when value() is called, and keeps the raw text for
 * toString.
 */
package com.meltarix.davsync.davclient.model.caldav;

import com.meltarix.davsync.davclient.model.webdav.Property;
import com.meltarix.davsync.davclient.model.webdav.PropertyType;


/**
 * A calendar color given as "#RRGGBB" or "#RRGGBBAA"; other text gives no color ({@code null}).
 */
public final class ColorProperty implements Property<Integer>
{
    private final PropertyType<Integer> type;
    private final String text;


    public ColorProperty(PropertyType<Integer> type, String text)
    {
        this.type = type;
        this.text = text;
    }


    @Override
    public Integer value()
    {
        // Whitespace around the text is allowed. Any other text that fails the pattern yields
        // null.
        String color = text.trim();
        if (!color.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))
        {
            return null;
        }
        // Example: "#11223380" gives rgb 0x112233 and alpha 0x80, so the result is 0x80112233.
        // "#112233" gets alpha 0xff and gives 0xFF112233, which is a negative int.
        int rgb = Integer.parseInt(color.substring(1, 7), 16);
        int alpha = color.length() == 9 ? Integer.parseInt(color.substring(7, 9), 16) : 0xff;
        return (alpha << 24) | rgb;
    }


    @Override
    public String toString()
    {
        return type.qualifiedName() + "=" + text;
    }
}
