/*
 * Supplies the answers for the UNKNOWN model: it has audio and events 1 to 8 are visible. It has
 * no Ethernet, no device USB, no ADB over USB and no skill-version updates.
 */
package com.quanetia.android.core.sdk.sources.domain

import com.quanetia.android.shellutils.domain.IZKTecoDevice

internal class QuaneTiaDeviceUnknown internal constructor(private val name: String) : IZKTecoDevice {

    override fun device(): QuaneTiaDevice = QuaneTiaDevice.UNKNOWN

    override fun name(): String = name

    override fun rangeVisibleEvents(): IntRange = IntRange(1,8)

    override fun canUpdateSkillVersion(): Boolean = false

    override fun deviceHasAdbUsb(): Boolean = false

    override fun deviceHasAudio(): Boolean = true

    override fun deviceHasEthernet(): Boolean = false

    override fun hasDeviceUsb(): Boolean = false

    /**
     * Only the su pair is set, to su with -c; the normal shell and its parameter are empty
     * strings.
     */
    override fun normalParam(): String = ""

    override fun normalShell(): String = ""

    override fun suParam(): String = "-c"

    override fun suShell(): String = "su"
}
