/*
 * Combines the run, Android action, button, custom, property, USB storage and visibility command
 * contracts into one interface, so a caller can hold a single shell source instead of several
 * separate command objects.
 */
package com.quanetia.android.shellutils.sources

import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IButtonCommands
import com.quanetia.android.shellutils.usecases.interfaces.ICustomCommands
import com.quanetia.android.shellutils.usecases.interfaces.IPropertyCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.IUsbStorageCommands
import com.quanetia.android.shellutils.usecases.interfaces.IVisibilityCommands

interface IShellSource : IRunCommand,
    IAndroidActionCommands,
    IButtonCommands,
    ICustomCommands,
    IPropertyCommands,
    IUsbStorageCommands,
    IVisibilityCommands {
}
