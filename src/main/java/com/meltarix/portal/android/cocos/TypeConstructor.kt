/*
 * Turns a document class into a CocosType, using Jackson's shared default type factory.
 */
package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.type.TypeFactory

object TypeConstructor {

    @JvmStatic
    fun constructType(documentClass: Class<*>): CocosType =
        CocosType(TypeFactory.defaultInstance().constructType(documentClass))
}
