/*
 * Wraps the printer provider held by AbstractService so callers always get a Boolean instead of an
 * exception. A ticket bitmap is compressed to JPEG bytes, passed through encode() and handed to
 * the provider. Any exception, including one from the provider, is logged and reported as false.
 */
package com.quanetia.android.core.sdk.service

import android.graphics.Bitmap
import android.util.Log

import com.quanetia.android.core.interfaces.encode
import com.quanetia.android.core.interfaces.printer.PrinterProvider

import java.io.ByteArrayOutputStream

object PrinterService : AbstractService<PrinterProvider>() {
    
    private val TAG = "PrinterService"

    fun isPrinterConnected(): Boolean {
        return try {
            abstractProvider.isPrinterConnected()
        } catch (e: Exception) {
            Log.e(TAG, "IsPrinterConnected error: ${e.message}")
            false
        }
    }

    fun printTicket(ticket: Bitmap): Boolean {
        return try {
            val baos = ByteArrayOutputStream()
            ticket.compress(Bitmap.CompressFormat.JPEG,100, baos)
            val imageBytes = baos.toByteArray()
            // The bitmap is recycled before the provider is called, so the caller's Bitmap is
            // unusable after this call even when printing then fails; if compress throws first, it
            // is not recycled.
            ticket.recycle()
            abstractProvider.printTicket(imageBytes.encode())
        } catch (e: Exception) {
            Log.e(TAG, "PrintTicket error: ${e.message}")
            false
        }
    }
}
