/*
 * Reads a response body into a T with the given TypeAdapter. An optional listener may then reject
 * the parsed value by returning an IOException, and that exception is thrown out of the Retrofit
 * call.
 */
package com.common.net.convert

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Desc:自定义ResponseBodyConverter
 */
class CustomGsonResponseBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>,
    private val listener: ServerErrorHandleListener?
) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val jsonReader: JsonReader = gson.newJsonReader(value.charStream())
        // use closes the body whether parsing succeeds or throws.
        value.use {
            val result: T = adapter.read(jsonReader)
            // Rejects trailing content after the first JSON value, such as two objects back to
            // back.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            listener?.let {
                val exception =
                    listener.needThrow(result)
                if (exception != null) {
                    throw exception
                }
            }
            return result
        }
    }

}
