/*
 * Describes the ZPAD_PLUS_4G model with the same flags and event range as ZPAD_PLUS: skill-version
 * updates, audio, Ethernet and device USB, but no ADB over USB.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceZpadPlus4G internal constructor(private val name: String) : IZKTecoDevice {

    override fun device(): QuaneTiaDevice = QuaneTiaDevice.ZPAD_PLUS_4G

    override fun name(): String = name

    override fun rangeVisibleEvents(): IntRange = IntRange(1,8)

    override fun canUpdateSkillVersion(): Boolean = true

    override fun deviceHasAdbUsb(): Boolean = false

    override fun deviceHasAudio(): Boolean = true

    override fun deviceHasEthernet(): Boolean = true

    override fun hasDeviceUsb(): Boolean = true

    /**
     * Both pairs use su, but pass 0 as the parameter where the ZPAD_PLUS and ULTIMA classes pass
     * -c.
     */
    override fun normalParam(): String = "0"

    override fun normalShell(): String = "su"

    override fun suParam(): String = "0"

    override fun suShell(): String = "su"
}
