package com.meltarix.portal.android.cocos.deserialization

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads Kotlin documents with their default values and skips keys a document class does not know,
 * since the server may add sections before the app reads them.
 */
internal val cocosObjectMapper: ObjectMapper = ObjectMapper()
    .registerKotlinModule()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/**
 * Retrofit's Jackson converter on the COCOS mapper.
 */
class JacksonConverterFactory private constructor(
    private val delegate: Converter.Factory
) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = delegate.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    companion object {

        @JvmStatic
        fun create(): JacksonConverterFactory =
            JacksonConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create(cocosObjectMapper))
    }
}
