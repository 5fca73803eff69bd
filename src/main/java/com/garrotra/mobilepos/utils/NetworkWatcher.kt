/*
 * Reports connectivity to observers as LiveData. It checks once on becoming active, then follows
 * the default network's callbacks until the last observer leaves.
 */
package com.garrotra.mobilepos.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Whether the device is online, from when it is first observed and on every change.
 */
class NetworkWatcher(private val context: Context) : LiveData<Boolean>() {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Uses postValue because these callbacks do not run on the main thread.
            postValue(true)
        }

        override fun onLost(network: Network) {
            // Rechecks instead of posting false, since another network may still be connected.
            postValue(context.isNetworkConnected())
        }
    }

    override fun onActive() {
        value = context.isNetworkConnected()
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
