/*
 * Serialises a request value to UTF-8 JSON with the given Gson type adapter and returns the bytes
 * as a JSON request body.
 */
package com.common.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter

/**
 * Desc:自定义RequestBodyConverter，把请求体写成JSON
 */
class CustomGsonRequestBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        // use closes the writer, which flushes the OutputStreamWriter into the buffer; reading the
        // buffer before that could miss bytes.
        gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8)).use {
            adapter.write(it, value)
        }
        return buffer.readByteString().toRequestBody(MEDIA_TYPE)
    }

    companion object {
        /**
         * Parsed once and shared by every body.
         */
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    }
}
