package com.quanetia.android.core.library

/**
 * A call to the core service failed; the message carries the service's own error text (for the
 * database, SQLite's, e.g. "(code 1)").
 */
class CoreServiceException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
