package com.quanetia.android.core.library

/**
 * No core module has bound the function asked for.
 */
class FunctionNotFoundException(message: String) : Exception(message)
