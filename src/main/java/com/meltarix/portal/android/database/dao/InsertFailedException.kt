/*
 * An Exception subclass that carries only a message, with no cause.
 */
package com.meltarix.portal.android.database.dao

class InsertFailedException(message: String) : Exception(message)
