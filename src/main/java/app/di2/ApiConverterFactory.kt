package app.di2

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Sends a String body as it is (a JSON text written by the caller) and reads a String reply as its
 * raw text, and an Int reply as its number; every other type is left to the converters after this one.
 */
class ApiConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == String::class.java) Converter<String, RequestBody> { it.toRequestBody("application/json".toMediaType()) }
        else null

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { it.string() }
        // a bare number (the unread counts); any other reply is the site's error, whose text becomes the error's message
        else if (type == Int::class.javaObjectType) Converter<ResponseBody, Int> { body -> body.string().let { it.trim().toIntOrNull() ?: throw IOException(it) } }
        else null
}
