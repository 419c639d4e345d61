/*
 * Describes the G4_PRO model with fixed answers: it has Ethernet, but no audio, no device USB and
 * no ADB over USB. It allows no skill-version updates, and all four shell and parameter strings
 * are empty.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceG4Pro internal constructor(private val name: String) : IZKTecoDevice {

    override fun device(): QuaneTiaDevice = QuaneTiaDevice.G4_PRO

    override fun name(): String = name

    /**
     * IntRange(1,4) includes both ends, so events 1 through 4 are visible, four in all.
     */
    override fun rangeVisibleEvents(): IntRange = IntRange(1,4)

    override fun canUpdateSkillVersion(): Boolean = false

    override fun deviceHasAdbUsb(): Boolean = false

    override fun deviceHasAudio(): Boolean = false

    override fun deviceHasEthernet(): Boolean = true

    override fun hasDeviceUsb(): Boolean = false

    override fun normalParam(): String = ""

    override fun normalShell(): String = ""

    override fun suParam(): String = ""

    override fun suShell(): String = ""
}
