/*
 * Receives Stripe Terminal callbacks for reader connection and payment status changes, and writes
 * each new status to the error log as JSON through LogUtils.e. A private helper can also package a
 * numeric status and optional text into a local broadcast on the card-reader message action.
 */
package com.garrotra.mobilepos.ui.payment_module.card_reader;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.garrotra.mobilepos.utils.ExtensionsKt;
import com.garrotra.mobilepos.utils.LogUtils;

import org.jetbrains.annotations.NotNull;

public class CustomTerminalEventListener implements TerminalListener {
    /**
     * Used only as the Context for LocalBroadcastManager when sending.
     */
    Activity activity;

    public CustomTerminalEventListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onConnectionStatusChange(@NotNull ConnectionStatus connectionStatus) {
        LogUtils.e("connectionStatus Change: " + new Gson().toJson(connectionStatus));
    }

    @Override
    public void onPaymentStatusChange(@NotNull PaymentStatus paymentStatus) {
        LogUtils.e("Payment Status Change: " + new Gson().toJson(paymentStatus));
    }

    /**
     * Receivers get the status code under "status"; "message" is added only when data is non-null,
     * so receivers must cope with it being absent.
     */
    private void sendMessage(String data, int type) {
        try {
            Intent intent = new Intent(ExtensionsKt.getCARD_READER_MESSAGE());
            intent.putExtra("status", type);
            if (data != null) {
                intent.putExtra("message", data);
            }
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
