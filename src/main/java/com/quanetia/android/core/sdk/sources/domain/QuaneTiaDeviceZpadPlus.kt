/*
 * Describes the ZPAD_PLUS model, which allows skill-version updates like ZPAD_PLUS_4G. It also
 * reports audio, Ethernet and device USB, no ADB over USB, and events 1 to 8 as visible.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceZpadPlus internal constructor(private val name: String) : IZKTecoDevice {


    override fun device(): QuaneTiaDevice = QuaneTiaDevice.ZPAD_PLUS

    override fun name(): String = name

    override fun rangeVisibleEvents(): IntRange = IntRange(1,8)

    override fun canUpdateSkillVersion(): Boolean = true

    override fun deviceHasAdbUsb(): Boolean = false

    override fun deviceHasAudio(): Boolean = true

    override fun deviceHasEthernet(): Boolean = true

    override fun hasDeviceUsb(): Boolean = true

    /**
     * Both kinds of command use su with -c, the same values as the ULTIMA class.
     */
    override fun normalParam(): String = "-c"

    override fun normalShell(): String = "su"

    override fun suParam(): String = "-c"

    override fun suShell(): String = "su"
}
