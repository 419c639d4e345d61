/*
 * Implements IPermissionCommands with an IRunCommand held for running shell commands, and adds no
 * members of its own.
 */
package com.quanetia.android.shellutils.usecases

import com.quanetia.android.shellutils.usecases.interfaces.IPermissionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand

class PermissionCommands(
    private val exec: IRunCommand
) : IPermissionCommands
