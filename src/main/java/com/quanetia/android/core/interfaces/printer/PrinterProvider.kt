/*
 * Routes printer calls through a generic provider; each result is cast to Boolean, so invoke must
 * return a non-null Boolean.
 */
package com.quanetia.android.core.interfaces.printer

import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider

class PrinterProvider(provider: Provider): AbstractProvider(provider) {
    fun isPrinterConnected(): Boolean = provider?.invoke(PrinterInterface.IS_PRINTER_CONNECTED) as Boolean

    fun printTicket(ticket: String): Boolean = provider?.invoke(PrinterInterface.PRINT, ticket) as Boolean
}
