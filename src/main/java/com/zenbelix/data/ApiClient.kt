/*
 * Builds the shared Retrofit client lazily on the first getClient call and then keeps it. The
 * OkHttp client it wraps is stored beside it, so cancelAllRequest can reach the dispatcher. Every
 * request passes through one interceptor, which may send it to another server and, when there is
 * no network, forces a cache-only read.
 */
package com.zenbelix.data

import android.os.Handler
import android.os.Looper
import com.zenbelix.tools.AppController
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client for the whole app, over an OkHttp client that caches responses in the app's
 * cache folder. With a network, the server's cache headers decide; without one, any cached answer
 * up to a week old is used, and then response.raw().networkResponse() is null. The system property zenbelix.server (e.g. http://127.0.0.1:8080/) sends every request,
 * relative or absolute, to that server, with its path and query kept.
 */
object ApiClient {
    private const val BASE_URL = "https://app.example/"
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of response cache.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024
    /**
     * One week in seconds: 60 × 60 × 24 × 7 = 604,800.
     */
    private const val MAX_STALE = 60 * 60 * 24 * 7

    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    /**
     * Synchronized, so two threads asking at once build only one client.
     */
    @Synchronized
    fun getClient(): Retrofit? {
        if (retrofit == null) {
            okHttpClient = OkHttpClient.Builder()
                .cache(Cache(AppController.getCacheDir(), CACHE_SIZE))
                .addInterceptor { chain ->
                    var request = chain.request()
                    // The property is read on every request, so setting or clearing it takes
                    // effect without rebuilding the client; a value that does not parse gives null
                    // and leaves the url unchanged.
                    val server = System.getProperty("zenbelix.server")?.let { HttpUrl.parse(it) }
                    if (server != null)
                        request = request.newBuilder().url(
                            request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                        ).build()
                    if (!AppController.hasNetwork())
                        // only-if-cached keeps OkHttp off the network, and when no usable cached
                        // copy exists OkHttp answers 504 at once rather than trying to connect.
                        request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=$MAX_STALE").build()
                    chain.proceed(request)
                }
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient!!)
                // Callbacks come on the main thread, as Retrofit gives them on a device (off Dalvik it would use OkHttp's threads).
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }

    /**
     * Cancels every call that is queued or running; each gets onFailure.
     */
    fun cancelAllRequest() {
        // Does nothing before the first getClient call, because okHttpClient is still null then.
        okHttpClient?.dispatcher()?.cancelAll()
    }
}
