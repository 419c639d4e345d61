package com.quanetia.android.core.library

/**
 * A module of the core service. Its own methods annotated with [CoreModuleAPI] are the functions
 * that [CoreModuleManager] binds by name.
 */
interface CoreModule
