package com.garrotra.mobilepos.network

import android.os.Handler
import android.os.Looper
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.ui.base.MyApp
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server client; its address is the base_url setting.
 */
object RetrofitClientInstance {
    val retrofitInstance: Retrofit? = Retrofit.Builder()
        .baseUrl(MyApp.ourInstance.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        // Retrofit calls back on the main thread only on Android's own VM; say so for any VM
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
}
