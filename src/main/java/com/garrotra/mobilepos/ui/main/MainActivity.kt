package com.garrotra.mobilepos.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garrotra.mobilepos.R

/**
 * The launcher activity: hosts the app's screens (res/xml/nav_graph), Select business first.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
