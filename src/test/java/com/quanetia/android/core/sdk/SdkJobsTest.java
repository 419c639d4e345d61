package com.quanetia.android.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.interfaces.GPIO;
import com.quanetia.android.core.interfaces.GPIOListener;
import com.quanetia.android.core.interfaces.RfidListener;
import com.quanetia.android.core.interfaces.SettingsInterface;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.sdk.service.GPIOService;
import com.quanetia.android.core.sdk.service.PrinterService;
import com.quanetia.android.core.sdk.service.QrBarService;
import com.quanetia.android.core.sdk.service.RelayService;
import com.quanetia.android.core.sdk.service.RfidService;
import com.quanetia.android.core.sdk.service.SettingsService;
import com.quanetia.android.core.sdk.service.TemperatureService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;
import com.quanetia.android.core.sdk.sources.domain.ADBState;
import com.quanetia.android.shellutils.usecases.KeyboardWedgeHelper;
import com.quanetia.android.shellutils.usecases.MakeDatabaseBackup;
import com.quanetia.android.shellutils.usecases.MakeDatabaseRestore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import kotlin.Lazy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import syrador.ad.cleantec.ActivityLogin;
import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.CoreTestSupport;
import syrador.ad.cleantec.MainActivity;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.TrippleDes;

/** The SDK's jobs, each from its entry point, with the core service stand-in as the device. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends KoinStarted {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** As ActivityLogin and MainActivity: a listener implementing onRfidRead only. */
  private static List<String> listenForCards() {
    List<String> cards = new ArrayList<>();
    RfidService.INSTANCE.setListener(new RfidListener() {
      @Override public void onRfidRead(String rfidInfo) { cards.add(rfidInfo); }
    });
    RfidService.INSTANCE.register();
    return cards;
  }

  @Test
  public void cardReadReachesOnRfidRead() {
    List<String> cards = listenForCards();
    device.readCard("0012345678");
    idle();
    RfidService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("0012345678"), cards);
  }

  @Test
  public void cardOnTheHomeScreenIsReadAfterComingBackFromLogin() throws Exception {
    ShadowBuild.setModel("QuaneTia Q1");   // the home screen reads cards through the SDK on QuaneTia devices
    CleanTECApp cleantec = CoreTestSupport.iniciar();
    cleantec.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    cleantec.dbFunc().GuardarParametro(SqlKeys.Activo_OtrosServicios, "1");
    cleantec.dbFunc().GuardarParametro(SqlKeys.Term_Password, new TrippleDes().encrypt("1234"));
    cleantec.DBVersion(true);
    ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
    // the login screen, the other reader of cards, over it and back, in the order Android runs them
    home.pause();
    ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
    home.stop();
    login.pause();
    home.restart().start().resume();
    login.stop().destroy();

    device.readCard("0012345678");
    idle();
    Intent next;
    while ((next = shadowOf(home.get()).getNextStartedActivity()) != null && !next.hasExtra("TagNfc")) {
      // what the home screen opened before (the permission request, the login)
    }
    assertEquals("0012345678", next == null ? null : next.getStringExtra("TagNfc"));
  }

  @Test
  public void keyboardWedgeSendsTheTypedCard() {
    List<String> cards = listenForCards();
    KeyboardWedgeHelper wedge = KoinJavaComponent.get(KeyboardWedgeHelper.class);
    for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER}) {
      wedge.invoke(new KeyEvent(KeyEvent.ACTION_DOWN, key));
      wedge.invoke(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
    idle();
    RfidService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("1A2"), cards);
  }

  @Test
  public void keyboardWedgeLeavesKeysWithoutCharacterOutOfTheCard() {
    List<String> cards = listenForCards();
    KeyboardWedgeHelper wedge = KoinJavaComponent.get(KeyboardWedgeHelper.class);
    for (int key : new int[] {KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER}) {
      wedge.invoke(new KeyEvent(KeyEvent.ACTION_DOWN, key));
      wedge.invoke(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
    idle();
    RfidService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("1A"), cards);
  }

  @Test
  public void fingerprintEnrolIdentifyVerifyDelete() {
    String[] pressed = new String[2];
    FingerprintService.INSTANCE.setListener(new FingerprintListener() {
      @Override public void onFingerprintPressed(String fingerprint, String template, int width, int height) {
        pressed[0] = fingerprint;
        pressed[1] = template;
      }
    });
    FingerprintService.INSTANCE.register();
    device.pressFinger(new byte[] {1, 2, 3, 4, 5, 6}, 3, 2);
    idle();
    FingerprintService.INSTANCE.unregister();

    String template = pressed[1];
    assertEquals(template, FingerprintService.INSTANCE.extract(pressed[0], 3, 2));
    assertNull(FingerprintService.INSTANCE.identify(template));
    FingerprintService.INSTANCE.enroll("7", Collections.singletonList(template));
    assertEquals("7", FingerprintService.INSTANCE.identify(template));
    assertTrue(FingerprintService.INSTANCE.verify(template, FingerprintService.INSTANCE.getTemplate("7")));
    FingerprintService.INSTANCE.delete("7");
    assertNull(FingerprintService.INSTANCE.identify(template));
  }

  @Test
  public void hardwareSourceTellsReadersAsMainActivityAsks() {
    Lazy<IHardwareSource> hardware = KoinJavaComponent.inject(IHardwareSource.class);
    assertTrue(hardware.getValue().deviceHasRFID());
    assertTrue(hardware.getValue().deviceHasFP());
    assertEquals(CORE_VERSION, hardware.getValue().getCoreServiceVersion());
    SettingsService.INSTANCE.set(SettingsInterface.CommonKeys.DEVICE_RFID.getKey(), "none");
    assertFalse(hardware.getValue().deviceHasRFID());
  }

  @Test
  public void settingWrittenReadsBackAndIsAnnounced() {
    List<String> changes = new ArrayList<>();
    SettingsService.INSTANCE.setListener((key, newValue, oldValue) -> changes.add(key + "=" + newValue + " was " + oldValue));
    SettingsService.INSTANCE.register();
    assertEquals(3, SettingsService.INSTANCE.get("volume", 3));
    SettingsService.INSTANCE.set("volume", 7);
    idle();
    SettingsService.INSTANCE.unregister();
    assertEquals(7, SettingsService.INSTANCE.get("volume", 3));
    assertEquals(Collections.singletonList("volume=7 was null"), changes);
  }

  @Test
  public void relayOpensClosesAndTimesOut() {
    RelayService.INSTANCE.on();
    assertTrue(device.isRelayOn(0));
    RelayService.INSTANCE.off();
    assertFalse(device.isRelayOn(0));
    RelayService.INSTANCE.onWithDurationRelay1(500);
    assertTrue(device.isRelayOn(0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertFalse(device.isRelayOn(0));
    byte[] frame = {0x02, 0x41, 0x03};
    assertTrue(RelayService.INSTANCE.sentRS485Data(frame));
    assertArrayEquals(frame, RelayService.INSTANCE.readRS485Data());
  }

  @Test
  public void gpioChangeReachesListenerAndReadsBack() {
    List<String> events = new ArrayList<>();
    GPIOService.INSTANCE.setListener(new GPIOListener() {
      @Override public void onGPIOStatusChange(GPIO gpio, boolean state) { events.add(gpio + "=" + state); }
      @Override public void onGPIOValueChange(GPIO gpio, int value) { events.add(gpio + ":" + value); }
    });
    GPIOService.INSTANCE.register();
    device.setInput(GPIO.BUTTON_1, true);
    idle();
    GPIOService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("BUTTON_1=true"), events);
    assertTrue(RelayService.INSTANCE.getButton1Status());
    assertFalse(RelayService.INSTANCE.getButton2Status());
  }

  @Test
  public void printerPrintsTicket() {
    assertTrue(PrinterService.INSTANCE.isPrinterConnected());
    Bitmap ticket = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    assertTrue(PrinterService.INSTANCE.printTicket(ticket));
    assertEquals(1, device.getPrinted().size());
    assertTrue(ticket.isRecycled());
  }

  @Test
  public void temperatureIsRead() {
    device.setTemperature(37.2f);
    assertEquals(37.2f, TemperatureService.INSTANCE.getTemperature(), 0f);
  }

  @Test
  public void qrCodeReachesListener() {
    List<String> codes = new ArrayList<>();
    QrBarService.INSTANCE.setListener(codes::add);
    QrBarService.INSTANCE.register();
    device.scanCode("PART-0042");
    idle();
    QrBarService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("PART-0042"), codes);
  }

  @Test
  public void shellCommandsPropertiesAndVisibility() {
    ShadowBuild.setHardware("rk30board");
    IHardwareSource hardware = KoinJavaComponent.get(IHardwareSource.class);
    assertEquals("hola\n", hardware.executeCustomCommand("echo hola"));

    hardware.enableAdbOverTcp();
    assertEquals(5555, hardware.getAdbPort());
    assertEquals(ADBState.TCP, hardware.getAdbState());

    hardware.hideSystemUI();
    List<String> actions = new ArrayList<>();
    for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
    assertTrue(actions.containsAll(Arrays.asList("HIDE_NAVIGATION", "HIDE_STATUS")));
  }

  @Test
  public void shellCommandWritingMuchToStderrEnds() throws Exception {
    IHardwareSource hardware = KoinJavaComponent.get(IHardwareSource.class);
    FutureTask<String> command = new FutureTask<>(() -> hardware.executeCustomCommand("seq 1 20000 >&2; echo hola"));
    new Thread(command).start();
    assertEquals("hola\n", command.get(10, TimeUnit.SECONDS));
  }

  @Test
  public void databaseBackupAndRestoreByTheCoreService() throws Exception {
    new PassDataManager().initializeDataManager(true);
    Pass pass = new Pass().create();
    MakeDatabaseBackup makeBackup = KoinJavaComponent.get(MakeDatabaseBackup.class);
    MakeDatabaseRestore makeRestore = KoinJavaComponent.get(MakeDatabaseRestore.class);
    List<String> backup = offMainThread(makeBackup::invoke);
    assertEquals(1, backup.size());

    pass.delete();
    assertEquals(0, new Pass().countOf());
    assertTrue(offMainThread(() -> makeRestore.invoke(backup)));
    assertEquals(pass.getId(), new Pass().queryForAll().get(0).getId());
  }

  /** The backup and restore calls block until the core service answers on the main thread. */
  private static <T> T offMainThread(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    Thread caller = new Thread(task);
    caller.start();
    while (!task.isDone()) {
      if (caller.getState() == Thread.State.WAITING) idle();
      Thread.sleep(1);
    }
    return task.get(1, TimeUnit.SECONDS);
  }
}
