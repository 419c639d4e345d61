/*
 * Enumerates the supported device models, each pairing a board string with an internal naming
 * string.
 */
package com.quanetia.android.core.sdk.sources.domain

enum class QuaneTiaDevice(val board: String, internal val naming: String) {
    UNKNOWN(board = "UNKNOWN", naming = "UNKNOWN"),
    ZPAD(board = "zpad", naming = "ZPAD"),
    ZPAD_PLUS(board = "sun50iw1p1", naming = "ZPAD_PLUS"),
    /**
     * ZPAD_PLUS_4G and G4_PRO share the board value qcom, so board alone cannot tell them apart.
     */
    ZPAD_PLUS_4G(board = "qcom", naming = "ZPAD_PLUS_4G"),
    ULTIMA(board = "var-som-mx6", naming = "ULTIMA"),
    C5000(board = "c5000", naming = "c500"),
    RK3288(board = "rk3288,rk30board", naming = "G4,V5,H13"),
    G4_PRO(board = "qcom", naming = "G4_PRO"),
    HORUS(board = "mt6739", naming = "HORUS")
}
