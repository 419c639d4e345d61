/*
 * Declares an empty interface with no members, so implementing it requires nothing.
 */
package com.quanetia.android.shellutils.usecases.interfaces

interface IPermissionCommands {

}
