/*
 * Declares what each device class reports: its name and model, a range of visible events,
 * capability flags, and two shell-and-parameter pairs, one for su commands and one for normal
 * commands.
 */
package com.quanetia.android.shellutils.domain

import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice

interface IZKTecoDevice {

    fun name(): String

    fun device(): QuaneTiaDevice

    fun rangeVisibleEvents(): IntRange

    fun canUpdateSkillVersion(): Boolean

    fun hasDeviceUsb(): Boolean

    fun deviceHasAdbUsb(): Boolean

    fun deviceHasAudio(): Boolean

    fun deviceHasEthernet(): Boolean

    fun suParam(): String

    fun suShell(): String

    fun normalParam(): String

    fun normalShell(): String

}
