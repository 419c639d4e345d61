/*
 * Lists the three ADB modes: off, over USB, or over TCP.
 */
package com.quanetia.android.core.sdk.sources.domain

enum class ADBState {
    OFF, USB, TCP
}
