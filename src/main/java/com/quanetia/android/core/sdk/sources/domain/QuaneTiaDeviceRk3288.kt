/*
 * Describes the RK3288 model with fixed answers. Every capability matches the G4_PRO class:
 * Ethernet yes, audio, device USB and ADB over USB no, no skill-version updates, and empty shell
 * strings.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceRk3288 internal constructor(private val name: String) :
    IZKTecoDevice {

    override fun device(): QuaneTiaDevice = QuaneTiaDevice.RK3288

    override fun name(): String = name

    /**
     * Both ends are inclusive, so 1..4 covers four events, half of the 1..8 range that the other
     * models return.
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
