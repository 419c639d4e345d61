package com.quanetia.android.core.interfaces

interface RfidListener {
    fun onRfidRead(rfidInfo: String)

    /**
     * @param rfidInfo Value forwarded when useRfidStandardization is true
     * @param oldRfidInfo Value forwarded when useRfidStandardization is false
     * @param useRfidStandardization Selects which of both values is passed to onRfidRead
     */
    fun onRfidReadWithOldValue(rfidInfo: String, oldRfidInfo: String, useRfidStandardization: Boolean) {
        //by default, forwards the standardized value only when requested
        onRfidRead(if (useRfidStandardization) rfidInfo else oldRfidInfo)
    }
}
