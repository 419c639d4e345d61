/*
 * Turns an ordered broadcast into a blocking call. invoke sends the intent with a final receiver
 * of its own, then parks the caller on the shared lock. When that receiver runs, it maps the
 * result extras through the caller's resultData function, sets received and wakes the waiter. The
 * action and extra names here are the ones the backup and restore use cases build their intents
 * and read their replies with.
 */
package com.quanetia.android.shellutils.usecases

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

class MakeSyncBroadcast {
    internal val DATABASE_BACKUP_ACTION = "com.quanetia.android.action.DATABASE_BACKUP"
    internal val DATABASE_RESTORE_ACTION = "com.quanetia.android.action.DATABASE_RESTORE"
    internal val EXTRA_DATA = "extraData"

    // Monitor
    private val lock = Object()
    private var received = false

    operator fun <T> invoke(
        context: Context, intent: Intent,
        msg: String, resultData: (Bundle) -> T
    ): T {
        var result: T? = null
        // The flag is cleared before sending so that a true left over from an earlier call cannot
        // end this call's wait at once.
        synchronized(lock) { received = false }

        context.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                synchronized(lock) {
                    // Passing true makes getResultExtras create an empty Bundle when the receivers
                    // set none, so resultData always gets a Bundle.
                    val resultExtras = getResultExtras(true)
                    result = resultData(resultExtras)
                    received = true
                    lock.notifyAll()
                }
            }
        }, null, Activity.RESULT_OK, null, null)

        // Blocks until the receiver has stored the result
        waitForResult(msg)

        return result!!
    }

    private fun waitForResult(message: String) {
        synchronized(lock) {
            var interrupted = false
            Log.d(javaClass.simpleName, message)
            // There is no timeout. This returns once the receiver has stored the result.
            while (!received) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    Log.e(javaClass.simpleName, message, e)
                    interrupted = true
                }
            }
            // wait() clears the interrupt flag when it throws, so the flag is set again here once
            // the result is in, which lets callers still see the interrupt.
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
