package com.quanetia.android.core.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import com.quanetia.android.core.service.CoreServiceProvider;
import org.junit.After;
import org.junit.Before;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.RuntimeEnvironment;
import stubs.shadows.ShadowDeviceProperties;
import syrador.ad.cleantec.KoinCleanTEC;

/**
 * Starts Koin as CleanTECApp.onCreate does (KoinCleanTEC: the Application bound as Context and Application, koinModules) and stops it after each test.
 * Each test's device has no system properties set yet, and its core service app is installed in the host's package manager.
 */
public abstract class KoinStarted {
  static final String CORE_VERSION = "stand-in 1.0";
  protected Application app;
  protected CoreServiceProvider device;

  @Before
  public void startKoin() {
    ShadowDeviceProperties.clear();
    app = RuntimeEnvironment.getApplication();
    KoinCleanTEC.iniciar(app);
    device = CoreServiceProvider.get(app);
    PackageInfo core = new PackageInfo();
    core.packageName = "com.quanetia.android.core";
    core.versionName = CORE_VERSION;
    shadowOf(app.getPackageManager()).installPackage(core);
  }

  @After
  public void stopKoin() {
    DefaultContextExtKt.stopKoin();
  }
}
