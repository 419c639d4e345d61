package com.quanetia.android.core.library

import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle

/**
 * [Provider] that talks to the core service app (com.quanetia.android.core) through its content
 * provider: the function is the call's method, the arguments travel in order in the extras, and the
 * reply holds the result, an error text, or the columns and rows of a query result.
 */
class CoreProvider(private val context: Context) : Provider {

    companion object {
        const val AUTHORITY = "com.quanetia.android.core.provider"
        val URI: Uri = Uri.parse("content://$AUTHORITY")

        const val ARGS = "args"
        const val RESULT = "result"
        const val ERROR = "error"
        const val COLUMNS = "columns"
        const val ROWS = "rows"
    }

    override fun invoke(function: String, vararg args: Any?): Any? {
        val extras = Bundle()
        extras.putSerializable(ARGS, arrayListOf(*args))
        val reply = try {
            context.contentResolver.call(URI, function, null, extras)
        } catch (e: Exception) {
            throw CoreServiceException("Core service not reachable: ${e.message}", e)
        } ?: throw CoreServiceException("Core service not reachable")

        reply.getString(ERROR)?.let { throw CoreServiceException(it) }
        val columns = reply.getStringArray(COLUMNS) ?: return reply.get(RESULT)
        val cursor = MatrixCursor(columns)
        @Suppress("UNCHECKED_CAST")
        (reply.getSerializable(ROWS) as List<Array<Any?>>).forEach { cursor.addRow(it) }
        return cursor
    }
}
