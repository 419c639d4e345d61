@file:JvmName("FingerprintReceiverKt")

package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.zip.DataFormatException

fun ByteArray.compress() = CompressionHelper.compress(this)

@Throws(DataFormatException::class)
fun ByteArray.decompress() : ByteArray {
    return CompressionHelper.decompress(this)
}

/**
 * Send a message to notify [FingerprintListener.onFingerprintPressed] with the result.
 * The data will be stored in a bundle with keys "fingerprint", "template", "width" and "height"
 *
 * the image will be compressed.
 *
 * @param context context to send the broadcast with
 * @param image the raw data of the fingerprint
 * @param template a template for the fingerprint
 * @param width the width of the image
 * @param height the height of the image
 */
fun sendFingerprintBroadcast(context: Context, image: ByteArray, template: ByteArray, width: Int ,height: Int) {
    val bundle = Bundle()
    bundle.putString("fingerprint", image.compress().encode())
    bundle.putString("template", template.encode())
    bundle.putInt("width", width)
    bundle.putInt("height", height)
    val intent = Intent("com.quanetia.android.core.fingerprint.FINGERPRINT")
    intent.putExtras(bundle)
    context.sendBroadcast(intent)
}
