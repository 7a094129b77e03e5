package app.di2

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixletix.online.campus.data.model.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Sends a String body as it is (a JSON text written by the caller) and reads a String reply as its
 * raw text, and an Int reply as its number; every other type is left to the converters after this one,
 * except that a site error object ({errorcode, message, …}) is read as a BaseResponse whatever type the
 * call declares, so AuthRetryRequest sees it (an expired token is renewed, a message is handed on).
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
    ): Converter<ResponseBody, *>? {
        if (type == String::class.java) return Converter<ResponseBody, String> { it.string() }
        // a bare number (the unread counts); any other reply is the site's error, whose text becomes the error's message
        if (type == Int::class.javaObjectType) return Converter<ResponseBody, Int> { body -> body.string().let { it.trim().toIntOrNull() ?: throw IOException(it) } }
        // A BaseResponse type reads the error fields itself.
        if (BaseResponse::class.java.isAssignableFrom(getRawType(type))) return null
        val next = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        return Converter<ResponseBody, Any> { body ->
            val text = body.string()
            val json = try { JsonParser.parseString(text) } catch (e: Exception) { null }
            if (json != null && json.isJsonObject && json.asJsonObject.has("errorcode")) Gson().fromJson(json, BaseResponse::class.java)
            else next.convert(text.toResponseBody(body.contentType()))
        }
    }
}
