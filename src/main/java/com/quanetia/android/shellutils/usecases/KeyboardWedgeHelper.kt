/*
 * Turns key events from a scanner acting as a keyboard into card reads. Characters from key-down
 * events collect in a buffer until Enter, and the buffered text is then sent uppercased as an RFID
 * broadcast and the buffer cleared.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import com.quanetia.android.core.interfaces.sendRfidBroadcast
import java.util.Locale

class KeyboardWedgeHelper(
    private val context: Context
) {
    private val TAG = this::class.java.simpleName

    /**
     * Kept across invoke calls, so one card number is assembled from many separate key events.
     */
    private val buffer = StringBuilder()

    /**
     * The barcode scanner reads the keys as if they were pressed by a real keyboard
     */
    operator fun invoke(keyEvent: KeyEvent) {

        Log.d(TAG, "onKeyEvent action: ${actionToString(keyEvent.action)} code: ${KeyEvent.keyCodeToString(keyEvent.keyCode)}")

        when (keyEvent.action) {

            // Enter sends on both down and up; whichever comes second finds the buffer empty and
            // sendCard returns without sending.
            KeyEvent.ACTION_UP -> {
                if (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendCard()
                }
            }

            KeyEvent.ACTION_DOWN -> {
                buffer.run {
                    when (keyEvent.keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            sendCard()
                        }
                        KeyEvent.KEYCODE_SHIFT_LEFT -> {
                            // Left shift adds no character to the buffer
                        }
                        else -> {
                            // Keys with no character, such as modifiers, report 0 and are skipped.
                            if (keyEvent.unicodeChar != 0) append(keyEvent.unicodeChar.toChar())
                        }
                    }
                }
            }
        }

        if (buffer.isNotEmpty()) {
            Log.d(TAG, "onKeyEvent current buffer: $buffer")
        }
    }

    private fun sendCard() {
        if (buffer.isEmpty()) return

        Log.d(TAG, "onKeyEvent ENTER $buffer")

        // E.g. "ab12" is sent as "AB12".
        val bufferToSend = buffer.toString().uppercase(Locale.getDefault())
        sendRfidBroadcast(context, bufferToSend)

        buffer.setLength(0)
    }

    private fun actionToString(action: Int): String {
        return when (action) {
            KeyEvent.ACTION_DOWN -> "ACTION_DOWN"
            KeyEvent.ACTION_UP -> "ACTION_UP"
            else -> "$action"
        }
    }

}
