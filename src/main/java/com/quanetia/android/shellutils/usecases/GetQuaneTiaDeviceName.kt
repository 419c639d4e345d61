package com.quanetia.android.shellutils.usecases

import android.os.Build
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice

class GetQuaneTiaDeviceName {

    operator fun invoke(): String {
        val device: QuaneTiaDevice = QuaneTiaDevice.values()
            .filter {
                it.board.contains(Build.HARDWARE)
            }.let {
                if (it.any()) it.first() else QuaneTiaDevice.UNKNOWN
            }

        // Same lookup as GetQuaneTiaDevice; the G4 Pro shares the Zpad Plus 4G board, so
        // Build.DEVICE picks the name.
        return when (device.board) {
            QuaneTiaDevice.ZPAD_PLUS_4G.board -> if (Build.DEVICE.contains("msm8937_32")) {
                QuaneTiaDevice.ZPAD_PLUS_4G.naming
            } else {
                QuaneTiaDevice.G4_PRO.naming
            }
            else -> device.naming
        }
    }

}
