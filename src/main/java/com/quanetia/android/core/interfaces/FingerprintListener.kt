package com.quanetia.android.core.interfaces

/**
 * Interface to notify the user that a fingerprint was pressed
 * the implementing class must be registered to a FingerprintReceiver!
 */
interface FingerprintListener {

    /**
     * Event function to send a fingerprint to the user
     * @param fingerprint the raw data of the fingerprint
     * @param template a template for the fingerprint
     * @param width the width of the image
     * @param height the height of the image
     */
    fun onFingerprintPressed(fingerprint: String, template: String, width: Int, height: Int)

}
