package syrador.ad.cleantec

import android.app.Application
import android.content.Context
import com.quanetia.android.core.sdk.koinModules
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Starts Koin for the device SDK (KoinJavaComponent.inject in the screens) with the app bound as
 * the Context and the Application its koinModules ask for. Called from CleanTECApp.onCreate.
 */
object KoinCleanTEC {
    @JvmStatic
    fun iniciar(app: Application) {
        // One process starts one Application; a container left from an earlier one is replaced.
        if (GlobalContext.getOrNull() != null) stopKoin()
        startKoin {
            modules(module {
                single<Context> { app }
                single<Application> { app }
            }, koinModules)
        }
    }
}
