/*
 * Singleton that forwards every FingerprintAlgorithmInterface call to the provider resolved by
 * AbstractService and wraps listeners in FingerprintReceiver for registration. It also renders a
 * fingerprint image into a Bitmap. The image arrives as an encoded, compressed string, which is
 * decoded and then decompressed. Each resulting byte is then drawn as one gray pixel, row by row.
 */
package com.quanetia.android.core.sdk.service

import android.graphics.Bitmap
import com.quanetia.android.core.interfaces.FingerprintAlgorithmInterface
import com.quanetia.android.core.interfaces.FingerprintAlgorithmProvider
import com.quanetia.android.core.interfaces.FingerprintListener
import com.quanetia.android.core.interfaces.FingerprintReceiver
import com.quanetia.android.core.interfaces.decode
import com.quanetia.android.core.interfaces.decompress
import java.util.zip.DataFormatException

object FingerprintService :
 AbstractRegistrableService<FingerprintAlgorithmProvider,FingerprintListener>(), FingerprintAlgorithmInterface
{
    override fun getReceiver(listener: FingerprintListener): FingerprintReceiver {
        return FingerprintReceiver(listener)
    }



    // Each method below only delegates, and the first call creates abstractProvider.
    override fun identify(template: String) =
        abstractProvider.identify(template)

    override fun identify(key: String, template: String) =
        abstractProvider.identify(key, template)

    override fun verify(template1: String, template2: String) =
        abstractProvider.verify(template1, template2)

    override fun enroll(key: String, fingerprints: Collection<String>) =
        abstractProvider.enroll(key, fingerprints)

    override fun extract(fingerprint: String, width: Int, height: Int) =
        abstractProvider.extract(fingerprint, width, height)

    override fun load(key: String, template: String) =
        abstractProvider.load(key, template)

    override fun delete(key: String) =
        abstractProvider.delete(key)

    override fun clear() =
        abstractProvider.clear()

    override fun version() =
        abstractProvider.version()

    override fun getTemplate(key: String): String? =
        abstractProvider.getTemplate(key)

    /**
     * Draw fingerprint buffer data as a Bitmap
     * @param buffer    fingerprint buffer data, must be 1 channel color
     * @param width     width of the fingerprint template
     * @param height    height of the fingerprint template
     */
    private fun getFingerprintBitmap(buffer: ByteArray, width: Int, height: Int): Bitmap {
        // The buffer is read row-major and must hold at least width * height bytes.
        val pixels = IntArray(width * height)
        var offset = 0
        for (y in 0 until height) {
            // Example: byte 0x80 becomes 0x808080, ORed to opaque 0xFF808080; byte -1 is masked to
            // 255, giving white 0xFFFFFFFF.
            for (x in 0 until width) {
                // gray value copied into the R, G and B channels
                pixels[y * width + x] = 0xFF000000.toInt() or (buffer[offset + x].toInt() and 0xFF) * 0x10101
            }
            offset += width
        }

        // RGB_565 stores 5 or 6 bits per channel, so the 256 gray levels are reduced when the
        // pixels are set.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

        return bitmap
    }


    @Throws(DataFormatException::class)
    fun getFingerprintBitmap(image: String, width: Int, height: Int): Bitmap {
        // A DataFormatException from decompress reaches the caller, as declared.
        return getFingerprintBitmap(image.decode().decompress(), width, height)
    }

}
