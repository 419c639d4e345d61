package com.quanetia.android.core.interfaces

import com.quanetia.android.core.library.Provider

/**
 * Provider class for HID Interface functions.
 *
 * @property provider Connector to Core API
 */
class HIDProvider(provider: Provider) : AbstractProvider(provider)
