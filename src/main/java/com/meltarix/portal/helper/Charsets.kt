/*
 * Exposes UTF-8 as a static field that Java code reads as Charsets.UTF_8.
 */
package com.meltarix.portal.helper

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

object Charsets {
    @JvmField
    val UTF_8: Charset = StandardCharsets.UTF_8
}
