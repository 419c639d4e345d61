package com.quanetia.android.core.sdk;

import android.app.Application;
import com.quanetia.android.core.service.CoreServiceProvider;
import org.junit.After;
import org.junit.Before;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.RuntimeEnvironment;
import syrador.ad.cleantec.KoinCleanTEC;

/** Starts Koin as CleanTECApp.onCreate does (KoinCleanTEC: the Application bound as Context and Application, koinModules) and stops it after each test. */
public abstract class KoinStarted {
  protected Application app;
  protected CoreServiceProvider device;

  @Before
  public void startKoin() {
    app = RuntimeEnvironment.getApplication();
    KoinCleanTEC.iniciar(app);
    device = CoreServiceProvider.get(app);
  }

  @After
  public void stopKoin() {
    DefaultContextExtKt.stopKoin();
  }
}
