package com.meltarix.portal.android.cocos

/**
 * Fetches one kind of COCOS document and hands it to the callback.
 */
interface CocosRequestExecutor<DOCUMENT> {

    fun executeCocosRequest(callback: CocosCallback<DOCUMENT>)
}
