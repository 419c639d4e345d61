/*
 * Names the printer functions, by string key, that a provider is invoked with.
 */
package com.quanetia.android.core.interfaces.printer

interface PrinterInterface {

    companion object Functions {
        const val IS_PRINTER_CONNECTED = "is-printer-connected"
        const val PRINT = "print"
    }

    fun isPrinterConnected(): Boolean
    fun printTicket(ticket: String): Boolean
}
