package com.quanetia.android.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import com.quanetia.android.core.library.CoreModule;
import com.quanetia.android.core.library.CoreModuleAPI;
import com.quanetia.android.core.library.CoreModuleManager;
import com.quanetia.android.core.library.FunctionNotFoundException;
import com.quanetia.android.core.library.Provider;
import com.quanetia.android.core.library.serialization.SerializerFactory;
import com.quanetia.android.core.library.serialization.SerializerFactoryKt;
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice;
import com.quanetia.android.shellutils.sources.IShellSource;
import com.quanetia.android.shellutils.usecases.GetQuaneTiaDevice;
import com.quanetia.android.shellutils.usecases.GetQuaneTiaDeviceName;
import com.quanetia.android.shellutils.usecases.interfaces.IFileCommands;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The rules the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends KoinStarted {

  public static class Lights implements CoreModule {
    @CoreModuleAPI(function = "light-set")
    public String set(int index, boolean on) { return index + "=" + on; }

    @CoreModuleAPI(function = "light-size")
    public int size(byte[] frame) { return frame.length; }
  }

  public static class OtherLights implements CoreModule {
    @CoreModuleAPI(function = "light-set")
    public String set(int index, boolean on) { return "other"; }
  }

  public static class Scenes implements CoreModule {
    @CoreModuleAPI(function = "light-scene")
    public String scene(Bundle scene) { return scene.getString("name"); }
  }

  private static void assertUnknown(String function) throws Exception {
    try {
      CoreModuleManager.INSTANCE.invokeFunction(function, new String[] {"1", "true"});
      fail(function + " still bound");
    } catch (FunctionNotFoundException expected) {
    }
  }

  @Test
  public void coreModuleManagerDispatchesByFunctionName() throws Exception {
    Lights lights = new Lights();
    OtherLights other = new OtherLights();
    CoreModuleManager.INSTANCE.add(lights);
    CoreModuleManager.INSTANCE.add(other);
    try {
      // a function the core service doesn't answer itself goes to the modules, its parameters as text
      // turned into the method's types; the first module keeps a name
      Provider core = KoinJavaComponent.get(Provider.class);
      assertEquals("2=true", core.invoke("light-set", 2, true));
      assertEquals(3, core.invoke("light-size", new byte[] {1, 2, 3}));
      assertUnknown("light-dim");
      CoreModuleManager.INSTANCE.remove(lights);
      assertUnknown("light-set");
    } finally {
      CoreModuleManager.INSTANCE.remove(lights);
      CoreModuleManager.INSTANCE.remove(other);
    }
  }

  @Test
  public void removingAModuleKeepsTheFunctionsOfTheModuleThatBoundThem() throws Exception {
    Lights lights = new Lights();
    OtherLights other = new OtherLights();
    CoreModuleManager.INSTANCE.add(lights);
    CoreModuleManager.INSTANCE.add(other);
    try {
      CoreModuleManager.INSTANCE.remove(other);
      Provider core = KoinJavaComponent.get(Provider.class);
      assertEquals("2=true", core.invoke("light-set", 2, true));
    } finally {
      CoreModuleManager.INSTANCE.remove(lights);
    }
  }

  @Test
  public void moduleFunctionGetsTheParcelableItWasSent() throws Exception {
    Scenes scenes = new Scenes();
    CoreModuleManager.INSTANCE.add(scenes);
    try {
      Bundle scene = new Bundle();
      scene.putString("name", "evening");
      String sent = SerializerFactoryKt.serialize(scene, SerializerFactory.INSTANCE.getDefaultSerializer());
      Provider core = KoinJavaComponent.get(Provider.class);
      assertEquals("evening", core.invoke("light-scene", sent));
    } finally {
      CoreModuleManager.INSTANCE.remove(scenes);
    }
  }

  private static QuaneTiaDevice detect(String hardware, String device) {
    ShadowBuild.setHardware(hardware);
    ShadowBuild.setDevice(device);
    return new GetQuaneTiaDevice().invoke().device();
  }

  @Test
  public void deviceDetectedByHardwareName() {
    assertEquals(QuaneTiaDevice.RK3288, detect("rk30board", "x"));
    assertEquals(QuaneTiaDevice.ZPAD_PLUS, detect("sun50iw1p1", "x"));
    assertEquals(QuaneTiaDevice.ZPAD_PLUS, detect("c5000", "x"));
    assertEquals(QuaneTiaDevice.ULTIMA, detect("var-som-mx6", "x"));
    assertEquals(QuaneTiaDevice.ZPAD_PLUS_4G, detect("qcom", "msm8937_32"));
    assertEquals("ZPAD_PLUS_4G", new GetQuaneTiaDeviceName().invoke());
    assertEquals(QuaneTiaDevice.G4_PRO, detect("qcom", "sdm660"));
    assertEquals("G4_PRO", new GetQuaneTiaDeviceName().invoke());
    assertEquals(QuaneTiaDevice.UNKNOWN, detect("zpad", "x"));
    assertEquals(QuaneTiaDevice.UNKNOWN, detect("ranchu", "x"));
  }

  private static Pass pass(long start, long end) {
    Pass pass = new Pass();
    pass.setStartValidity(new Date(start));
    pass.setEndValidity(new Date(end));
    return pass;
  }

  @Test
  public void passValidityByItsInterval() {
    long now = System.currentTimeMillis();
    long hour = 3_600_000L;
    assertTrue(pass(0, 0).isInsideValidTimeInterval());
    assertFalse(pass(0, now - hour).isInsideValidTimeInterval());
    assertTrue(pass(now - hour, 0).isInsideValidTimeInterval());
    assertTrue(pass(now - hour, now + hour).isInsideValidTimeInterval());
    assertFalse(pass(now - 2 * hour, now - hour).isInsideValidTimeInterval());
    assertFalse(pass(now + hour, 0).isInsideValidTimeInterval());
  }

  @Test
  public void invalidPassesAreQueriedAndDeletedInTheCoreDatabase() {
    new PassDataManager().initializeDataManager(true);
    long now = System.currentTimeMillis();
    long hour = 3_600_000L;
    Pass valid = pass(now - hour, now + hour).create();
    Pass expired = pass(now - 2 * hour, now - hour).create();
    expired.createTime(now - 3 * hour);
    expired.update();

    assertEquals(Arrays.asList(valid), new Pass().queryForAllValid());
    assertEquals(Arrays.asList(expired), new Pass().queryForAllInvalid());
    assertEquals(Arrays.asList(valid), new Pass().getDataSince(now - 2 * hour));
    new Pass().deleteAllInvalid();
    List<Pass> left = new Pass().queryForAll();
    assertEquals(Arrays.asList(valid), left);
  }

  @Test
  public void tableStartsWithTheRowsOfItsYamlFile() throws Exception {
    Path yaml = Files.createTempFile("passes", ".yaml");
    Files.writeString(yaml, "- !!com.quanetia.android.core.sdk.Pass\n  _id: 5\n  startValidity: 2020-01-01\n");
    Pass.defaults = yaml.toString();
    try {
      new PassDataManager().initializeDataManager(true);
      new PassDataManager().initializeDataManager(true);   // the next start finds the table
    } finally {
      Pass.defaults = "";
    }
    List<Pass> rows = new Pass().queryForAll();
    assertEquals(1, rows.size());
    assertEquals(5L, rows.get(0).getId());
    assertTrue(rows.get(0).isInsideValidTimeInterval());
  }

  @Test
  public void unsetPropertiesAndNoUsbVolumeGiveTheDefaults() throws Exception {
    IShellSource shell = KoinJavaComponent.get(IShellSource.class);
    assertEquals(-1, shell.getAdbPort());
    assertEquals("Unknown", shell.getHostName());
    assertEquals("", shell.getUsbStoragePath());
  }

  @Test
  public void fileCommandsQuoteWhereTheDeviceHasNoShell() throws Exception {
    // the host's hardware names no known device: no plain shell, as on G4 Pro and RK3288
    Path folder = Files.createTempDirectory("it's a folder");
    for (String name : new String[] {"app.apk", "plan.jpg", "photo.png", "notes.txt"}) Files.createFile(folder.resolve(name));
    IFileCommands files = KoinJavaComponent.get(IFileCommands.class);
    assertEquals(Arrays.asList("app.apk"), files.getApkFiles(folder.toString()));
    assertEquals(Arrays.asList("photo.png", "plan.jpg"), files.dir(folder.toString(), "jpg,png"));
    files.forceDelete(folder.toFile());
    assertFalse(Files.exists(folder));
  }
}
