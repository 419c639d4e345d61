/*
 * Receives device-change broadcasts and forwards them to a USBDeviceListener, but only when the
 * device's vendor and product ids match the ones the listener reports. The broadcast must carry a
 * UsbDevice under USB_DEVICE and a change-type string under CHANGE_TYPE, which is the shape the
 * send helpers in USBDeviceReceiverKt produce.
 */
package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice

class USBDeviceReceiver(listener: USBDeviceListener) : AbstractBroadcastReceiver() {
    companion object {
        val ACTION_DEVICE_CHANGE = "com.quanetia.android.core.usb.DEVICE_CHANGE"
        val USB_DEVICE = "usb-device"
        val CHANGE_TYPE = "change-type"
        val CHANGE_TYPE_ATTACHED = "attached"
        val CHANGE_TYPE_DETACHED = "detached"
    }

    private val listener: USBDeviceListener = listener

    override val action: String get() = ACTION_DEVICE_CHANGE

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_DEVICE_CHANGE) {
            // A broadcast without a device extra is dropped silently.
            val usbDevice = intent!!.getParcelableExtra<UsbDevice>(USB_DEVICE) ?: return
            // validate vendor and product id
            if (usbDevice.vendorId == listener.getVendorId() && usbDevice.productId == listener.getProductId()) {
                // Any other or missing change type calls neither callback.
                val changeType = intent.getStringExtra(CHANGE_TYPE)
                if (changeType == CHANGE_TYPE_ATTACHED) {
                    listener.onUSBDeviceAttached(usbDevice)
                } else if (changeType == CHANGE_TYPE_DETACHED) {
                    listener.onUSBDeviceDetached(usbDevice)
                }
            }
        }
    }
}
