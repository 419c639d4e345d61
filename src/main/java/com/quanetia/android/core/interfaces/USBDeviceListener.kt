/*
 * Callback contract for USB attach and detach events, filtered by vendor and product id.
 */
package com.quanetia.android.core.interfaces

import android.hardware.usb.UsbDevice

interface USBDeviceListener {
    fun onUSBDeviceAttached(usbDevice: UsbDevice)

    fun onUSBDeviceDetached(usbDevice: UsbDevice)

    fun getVendorId(): Int

    fun getProductId(): Int
}
