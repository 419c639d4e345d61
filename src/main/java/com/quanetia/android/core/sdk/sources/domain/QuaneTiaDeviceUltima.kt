/*
 * Describes the ULTIMA model with fixed answers. Audio, Ethernet and device USB are present, ADB
 * over USB and skill-version updates are not, and events 1 to 8 are visible.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceUltima internal constructor(private val name: String) : IZKTecoDevice {

    override fun device(): QuaneTiaDevice = QuaneTiaDevice.ULTIMA

    override fun name(): String = name

    override fun rangeVisibleEvents(): IntRange = IntRange(1,8)

    override fun canUpdateSkillVersion(): Boolean = false

    override fun deviceHasAdbUsb(): Boolean = false

    override fun deviceHasAudio(): Boolean = true

    override fun deviceHasEthernet(): Boolean = true

    override fun hasDeviceUsb(): Boolean = true

    override fun normalParam(): String = "-c"

    /**
     * The normal pair matches the su pair, su with -c, so both kinds of command are set up the
     * same way.
     */
    override fun normalShell(): String = "su"

    override fun suParam(): String = "-c"

    override fun suShell(): String = "su"
}
