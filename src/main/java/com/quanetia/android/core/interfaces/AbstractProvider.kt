package com.quanetia.android.core.interfaces

import com.quanetia.android.core.library.Provider

/**
 * Abstract base class for all kind of [Provider]
 *
 * @property provider Connector to Core API
 */
abstract class AbstractProvider protected constructor(
    protected val provider : Provider?
)
