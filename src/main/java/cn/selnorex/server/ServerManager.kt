package cn.selnorex.server

import android.text.TextUtils
import cn.selnorex.server.constant.Urls
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit service for the current server address (ServerVal.host, or Urls.HOST when
 * it is empty), and builds it again when the address changes. Every call carries the app id and,
 * unless it names its own, the session token as headers.
 */
object ServerManager {
    private var serviceHost: String? = null
    private var urlService: UrlService? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder().header("appId", ServerVal.appId.toString())
                    if (chain.request().header("token") == null) request.header("token", ServerVal.accessToken ?: "")
                    chain.proceed(request.build())
                }
                .build()
    }

    @Synchronized
    fun getUrlService(): UrlService {
        var host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host!!
        if (!host.endsWith("/")) host += "/"
        if (urlService == null || host != serviceHost) {
            urlService = Retrofit.Builder()
                    .baseUrl(host)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(UrlService::class.java)
            serviceHost = host
        }
        return urlService!!
    }
}
