package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.core.JsonProcessingException
import com.meltarix.portal.android.cocos.configurationtypes.ConfigurationType
import com.meltarix.portal.android.cocos.deserialization.cocosObjectMapper
import com.meltarix.portal.android.cocos.model.context.CocosContext

import java.io.IOException

/**
 * Runs one COCOS request on the calling thread and reports its outcome to the callback exactly
 * once.
 */
class CocosBackend<DOCUMENT>(
    private val restInterface: CocosRestInterface,
    private val configurationType: ConfigurationType,
    private val bundleId: String,
    private val useDraft: Boolean,
    private val userAgent: String,
    private val xUiAppHeader: String,
    private val callback: CocosCallback<DOCUMENT>,
    private val cocosType: CocosType
) {

    fun executeCocosRequest(cocosContext: CocosContext) {
        val document: DOCUMENT = try {
            val response = restInterface.requestConfiguration(
                userAgent, xUiAppHeader, configurationType.name, bundleId, useDraft, cocosContext
            ).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                callback.onError(CocosException("COCOS answered HTTP ${response.code()} for bundle $bundleId"))
                return
            }
            cocosObjectMapper.convertValue(body, cocosType.javaType)
        } catch (e: JsonProcessingException) {
            // A broken document is no network failure, so it must not look like one to callers.
            callback.onError(CocosException("COCOS document of $bundleId is not JSON", IllegalArgumentException(e.originalMessage, e)))
            return
        } catch (e: IOException) {
            callback.onError(CocosException("COCOS request for bundle $bundleId failed", e))
            return
        } catch (e: IllegalArgumentException) {
            callback.onError(CocosException("COCOS document of $bundleId does not fit $cocosType", e))
            return
        }
        // Outside the try, so a failing callback is not reported to itself as a request error.
        callback.onSuccess(document)
    }
}
