package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.JavaType

/**
 * The type a COCOS document is read into; built by [TypeConstructor].
 */
class CocosType internal constructor(internal val javaType: JavaType) {

    override fun toString(): String = javaType.toString()
}
