/*
 * Picks the device model object for the running hardware by matching Build.HARDWARE against the
 * boards of the QuaneTiaDevice enum. The first entry found is then mapped by board string to a
 * concrete class, each built with the hardware name.
 */
package com.quanetia.android.shellutils.usecases

import android.os.Build
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceG4Pro
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceRk3288
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceUltima
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceUnknown
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceZpadPlus
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDeviceZpadPlus4G
import com.quanetia.android.shellutils.domain.IZKTecoDevice

class GetQuaneTiaDevice {

    operator fun invoke(): IZKTecoDevice {
        // Takes the first enum entry whose board contains Build.HARDWARE as a substring, so
        // declaration order in QuaneTiaDevice decides between overlapping boards.
        val device: QuaneTiaDevice = QuaneTiaDevice.values()
            .filter {
                it.board.contains(Build.HARDWARE)
            }.let {
                if (it.any()) it.first() else QuaneTiaDevice.UNKNOWN
            }

        // Branches compare board strings, not enum entries, so an entry sharing another's board
        // takes the first matching branch.
        return when (device.board) {
            QuaneTiaDevice.RK3288.board -> QuaneTiaDeviceRk3288(Build.HARDWARE)
            QuaneTiaDevice.ZPAD_PLUS.board -> QuaneTiaDeviceZpadPlus(Build.HARDWARE)
            // One board serves two models; a Build.DEVICE containing "msm8937_32" selects the Zpad
            // Plus 4G, anything else the G4 Pro.
            QuaneTiaDevice.ZPAD_PLUS_4G.board -> if (Build.DEVICE.contains("msm8937_32")) {
                QuaneTiaDeviceZpadPlus4G(Build.HARDWARE)
            } else {
                QuaneTiaDeviceG4Pro(Build.HARDWARE)
            }
            // C5000 reuses the Zpad Plus class.
            QuaneTiaDevice.C5000.board -> QuaneTiaDeviceZpadPlus(Build.HARDWARE)
            QuaneTiaDevice.ULTIMA.board -> QuaneTiaDeviceUltima(Build.HARDWARE)
            else -> QuaneTiaDeviceUnknown(QuaneTiaDevice.UNKNOWN.name)
        }
    }
}
