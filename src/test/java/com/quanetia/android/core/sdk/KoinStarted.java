package com.quanetia.android.core.sdk;

import android.app.Application;
import com.quanetia.android.core.service.CoreServiceProvider;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.RuntimeEnvironment;

/** Starts Koin as CleanTECApp.onCreate does (the Application bound as Context and Application, koinModules) and stops it after each test. */
public abstract class KoinStarted {
  protected Application app;
  protected CoreServiceProvider device;

  @Before
  public void startKoin() {
    app = RuntimeEnvironment.getApplication();
    DefaultContextExtKt.startKoin(koin -> {
      KoinExtKt.androidContext(koin, app);
      koin.modules(KoinKt.getKoinModules());
      return Unit.INSTANCE;
    });
    device = CoreServiceProvider.get(app);
  }

  @After
  public void stopKoin() {
    DefaultContextExtKt.stopKoin();
  }
}
