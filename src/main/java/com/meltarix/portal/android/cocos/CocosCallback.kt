package com.meltarix.portal.android.cocos

/**
 * Receives the outcome of one COCOS request: the document, or the reason there is none.
 */
interface CocosCallback<T> {

    fun onSuccess(result: T)

    fun onError(exception: CocosException)
}
