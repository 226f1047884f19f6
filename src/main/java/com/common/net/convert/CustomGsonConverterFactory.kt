/*
 * Builds Retrofit converters that read and write bodies through one Gson instance. For each
 * requested type it looks up a Gson TypeAdapter and passes it to the matching response or request
 * converter. The optional error listener is stored here and given only to the response converter,
 * so business errors can be raised from bodies that parsed successfully.
 */
package com.common.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Desc:自定义GsonConverterFactory，实现服务器返回200情况下去处理一些业务
 */
class CustomGsonConverterFactory private constructor(
    listener: ServerErrorHandleListener?,
    gson: Gson?
) :
    Converter.Factory() {

    private val gson: Gson
    private val listener: ServerErrorHandleListener?

    init {
        // A null gson, which a Java caller can pass to create, fails here at construction rather
        // than on the first request.
        if (gson == null) throw NullPointerException("gson == null")
        this.gson = gson
        this.listener = listener
    }

    companion object {
        /**
         * This lets Java callers leave out trailing arguments. By default there is no listener and
         * a new Gson() is used.
         */
        @JvmOverloads
        fun create(listener: ServerErrorHandleListener? = null,
                   gson: Gson? = Gson()): CustomGsonConverterFactory =
            CustomGsonConverterFactory(listener, gson)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
        return CustomGsonResponseBodyConverter(gson, adapter, listener)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
        return CustomGsonRequestBodyConverter(gson, adapter)
    }

}
