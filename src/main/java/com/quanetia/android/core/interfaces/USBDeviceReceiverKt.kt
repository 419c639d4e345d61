/*
 * Helpers that broadcast USB attach and detach events in the intent shape USBDeviceReceiver
 * expects; the file-level JvmName fixes the class name Java callers see.
 */
@file:JvmName("USBDeviceReceiverKt")

package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice

/**
 * The action and extra keys come from USBDeviceReceiver's companion, so sender and receiver stay
 * in step.
 */
private fun sendUSBDeviceBroadcast(context: Context, usbDevice: UsbDevice, changeType: String) {
    context.sendBroadcast(Intent(USBDeviceReceiver.ACTION_DEVICE_CHANGE).apply {
        this.putExtra(USBDeviceReceiver.CHANGE_TYPE, changeType)
        this.putExtra(USBDeviceReceiver.USB_DEVICE, usbDevice)
    })
}

fun sendUSBDeviceAttachedBroadcast(context: Context, usbDevice: UsbDevice) {
    sendUSBDeviceBroadcast(context, usbDevice, USBDeviceReceiver.CHANGE_TYPE_ATTACHED)
}

fun sendUSBDeviceDetachedBroadcast(context: Context, usbDevice: UsbDevice) {
    sendUSBDeviceBroadcast(context, usbDevice, USBDeviceReceiver.CHANGE_TYPE_DETACHED)
}
