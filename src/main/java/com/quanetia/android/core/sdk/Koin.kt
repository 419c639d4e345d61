/*
 * Declares the SDK's Koin dependency graph. Every binding is a single, so each type resolves to
 * one shared instance, built the first time it is requested. Most command classes receive the same
 * IRunCommand. AndroidActionCommands, ButtonCommands and CustomCommands also draw on other command
 * singletons. ShellSource gathers seven command interfaces, and HardwareSource wraps it together
 * with a Context. Context and Application are not defined here, so they must already be registered
 * in the container, or resolving any binding that needs them fails.
 */
package com.quanetia.android.core.sdk

import android.app.Application
import android.content.Context
import com.quanetia.android.core.library.Provider
import com.quanetia.android.core.sdk.provider.coreProvider
import com.quanetia.android.core.sdk.provider.init
import com.quanetia.android.core.sdk.sources.HardwareSource
import com.quanetia.android.core.sdk.sources.IHardwareSource
import com.quanetia.android.shellutils.sources.IShellSource
import com.quanetia.android.shellutils.sources.ShellSource
import com.quanetia.android.shellutils.usecases.AndroidActionCommands
import com.quanetia.android.shellutils.usecases.ButtonCommands
import com.quanetia.android.shellutils.usecases.CustomCommands
import com.quanetia.android.shellutils.usecases.FileCommands
import com.quanetia.android.shellutils.usecases.GetQuaneTiaDevice
import com.quanetia.android.shellutils.usecases.GetQuaneTiaDeviceName
import com.quanetia.android.shellutils.usecases.KeyboardWedgeHelper
import com.quanetia.android.shellutils.usecases.KillCommands
import com.quanetia.android.shellutils.usecases.MakeDatabaseBackup
import com.quanetia.android.shellutils.usecases.MakeDatabaseRestore
import com.quanetia.android.shellutils.usecases.MakeSyncBroadcast
import com.quanetia.android.shellutils.usecases.NetworkCommands
import com.quanetia.android.shellutils.usecases.NfcCommands
import com.quanetia.android.shellutils.usecases.PermissionCommands
import com.quanetia.android.shellutils.usecases.PropertyCommands
import com.quanetia.android.shellutils.usecases.RunCommand
import com.quanetia.android.shellutils.usecases.SshCommands
import com.quanetia.android.shellutils.usecases.UsbStorageCommands
import com.quanetia.android.shellutils.usecases.VisibilityCommands
import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IButtonCommands
import com.quanetia.android.shellutils.usecases.interfaces.ICustomCommands
import com.quanetia.android.shellutils.usecases.interfaces.IFileCommands
import com.quanetia.android.shellutils.usecases.interfaces.IKillCommands
import com.quanetia.android.shellutils.usecases.interfaces.INetworkCommands
import com.quanetia.android.shellutils.usecases.interfaces.INfcCommands
import com.quanetia.android.shellutils.usecases.interfaces.IPermissionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IPropertyCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.ISshCommands
import com.quanetia.android.shellutils.usecases.interfaces.IUsbStorageCommands
import com.quanetia.android.shellutils.usecases.interfaces.IVisibilityCommands
import org.koin.dsl.module

/**
 * Definitions are resolved lazily, so their order here does not matter. Koin builds a dependency
 * only when a binding that needs it is first requested, and a cycle among these bindings would
 * fail at that point.
 */
val koinModules = module {
    // Provider services
    single<Provider> { coreProvider(get<Context>()).apply { init() } }

    // Device information
    single<GetQuaneTiaDevice> { GetQuaneTiaDevice() }
    single<GetQuaneTiaDeviceName> { GetQuaneTiaDeviceName() }

    // Commands
    single<IRunCommand> { RunCommand(device = GetQuaneTiaDevice().invoke()) }
    // PropertyCommands and the command classes below share the single IRunCommand instance instead
    // of each building their own.
    single<IPropertyCommands> { PropertyCommands(exec = get<IRunCommand>()) }
    single<IVisibilityCommands> { VisibilityCommands(app = get<Application>(), exec = get<IRunCommand>()) }
    // Resolving this first creates VisibilityCommands and PropertyCommands if they do not exist
    // yet, so neither of them may depend back on IAndroidActionCommands.
    single<IAndroidActionCommands> {
        AndroidActionCommands(
            context = get<Context>(),
            exec = get<IRunCommand>(),
            visibilityCommands = get<IVisibilityCommands>(),
            propertyCommands = get<IPropertyCommands>()
        )
    }
    // ButtonCommands reaches the shell only through IAndroidActionCommands and never takes
    // IRunCommand directly.
    single<IButtonCommands> {
        ButtonCommands(
            context = get<Context>(),
            androidActionCommands = get<IAndroidActionCommands>()
        )
    }
    single<ICustomCommands> {
        CustomCommands(
            context = get<Context>(),
            exec = get<IRunCommand>(),
            androidActionCommands = get<IAndroidActionCommands>()
        )
    }
    single<IFileCommands> { FileCommands(exec = get<IRunCommand>()) }
    // KillCommands and VisibilityCommands take Application rather than Context, so they depend on
    // an Application binding being present.
    single<IKillCommands> { KillCommands(app = get<Application>(), exec = get<IRunCommand>()) }
    single<INfcCommands> { NfcCommands(exec = get<IRunCommand>()) }
    single<IPermissionCommands> { PermissionCommands(exec = get<IRunCommand>()) }
    single<ISshCommands> { SshCommands(exec = get<IRunCommand>()) }
    single<IUsbStorageCommands> { UsbStorageCommands(context = get<Context>(), exec = get<IRunCommand>()) }
    // NetworkCommands takes no dependencies, so it can be built without Context or IRunCommand.
    single<INetworkCommands> { NetworkCommands() }

    // Hardware sources
    single<IShellSource> {
        // Resolving IShellSource forces creation of all seven command singletons it takes, plus
        // the IRunCommand behind most of them, even when a caller uses only one.
        ShellSource(
            androidActionCommands = get<IAndroidActionCommands>(),
            buttonCommands = get<IButtonCommands>(),
            customCommands = get<ICustomCommands>(),
            propertyCommands = get<IPropertyCommands>(),
            usbStorageCommands = get<IUsbStorageCommands>(),
            visibilityCommands = get<IVisibilityCommands>(),
            networkCommands = get<INetworkCommands>()
        )
    }
    // HardwareSource sits at the top of this graph: requesting it builds IShellSource and
    // everything beneath it.
    single<IHardwareSource> {
        HardwareSource(
            context = get<Context>(),
            shell = get<IShellSource>()
        )
    }

    // Database backup and restore
    single<MakeSyncBroadcast> { MakeSyncBroadcast() }
    // Backup and restore are handed the same MakeSyncBroadcast instance, since it is a single.
    single<MakeDatabaseBackup> { MakeDatabaseBackup(context = get<Context>(), makeSyncBroadcast = get<MakeSyncBroadcast>()) }
    single<MakeDatabaseRestore> { MakeDatabaseRestore(context = get<Context>(), makeSyncBroadcast = get<MakeSyncBroadcast>()) }

    // Keyboard wedge
    single<KeyboardWedgeHelper> { KeyboardWedgeHelper(context = get<Context>()) }
}
