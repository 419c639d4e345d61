/*
 * Provider built with a null argument, used as the fallback provider.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.AbstractProvider

class NoProvider : AbstractProvider(null)
