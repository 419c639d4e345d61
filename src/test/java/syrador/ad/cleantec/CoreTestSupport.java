package syrador.ad.cleantec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * The database helpers and the logger are process singletons; Robolectric starts a new
 * Application (with new folders) for each test in the same JVM, so the tests drop the
 * singletons left by an earlier test and let CleanTECApp build them again.
 */
public final class CoreTestSupport {
  private CoreTestSupport() {
  }

  /** Drops the singletons and runs the app's onCreate again; returns the app. */
  public static CleanTECApp iniciar() {
    reiniciar();
    // Robolectric reports no external storage unless told; the log files live there
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    CleanTECApp app = (CleanTECApp) org.robolectric.RuntimeEnvironment.getApplication();
    app.onCreate();
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    return app;
  }

  /**
   * The signature pad the screen has just opened (ActivityFirma, for a result) hands back a drawn
   * signature, as the pad does when the signer accepts; returns the signature's PNG.
   */
  public static byte[] firmar(android.app.Activity pantalla) {
    android.content.Intent aFirma = org.robolectric.Shadows.shadowOf(pantalla).getNextStartedActivityForResult().intent;
    org.junit.Assert.assertEquals(ActivityFirma.class.getName(), aFirma.getComponent().getClassName());
    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
    android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
    org.robolectric.Shadows.shadowOf(pantalla).receiveResult(aFirma, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("firma", png.toByteArray()));
    return png.toByteArray();
  }

  /**
   * Creates the manifest's content providers, as a phone does when the app's process starts (Firebase's
   * init provider starts Firebase then); Robolectric creates one only when it is first asked for.
   */
  public static void iniciarProveedores(android.content.Context app) throws Exception {
    for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers)
      app.getContentResolver().acquireContentProviderClient(p.authority.split(";")[0]).close();
  }

  /**
   * Play services' part of a new push token: it keeps the token Google's push server handed the app's
   * sender in the Instance ID store, where FirebaseInstanceId reads it, before it calls onNewToken.
   */
  public static void guardarTokenPush(android.content.Context app, String token) {
    app.getSharedPreferences("com.google.android.gms.appid", android.content.Context.MODE_PRIVATE).edit()
        .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\""
            + BuildConfig.VERSION_CODE + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
  }

  /**
   * The app pointed at the back-office stand-in through its URL setting (SetWsUrl hands it to the
   * client) and the terminal paired with the seed's code 1111, as the server answers nothing else to
   * an unpaired one.
   */
  public static void emparejar(CleanTECApp app, stubs.server.BackOfficeServer servidor) {
    app.SetWsUrl(servidor.url());
    if (!app.wsCl().ws_EmparejarImei("1111", "", 0, "").Guardado) throw new IllegalStateException("sin emparejar");
  }

  /**
   * Runs the main looper until the condition holds (web-service answers and background work come
   * on other threads), for a minute at most; says whether it held.
   */
  public static boolean esperar(java.util.function.BooleanSupplier condicion) throws InterruptedException {
    long fin = System.currentTimeMillis() + 60000;
    while (System.currentTimeMillis() < fin) {
      org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
      if (condicion.getAsBoolean()) return true;
      Thread.sleep(20);
    }
    return false;
  }

  /**
   * A 300 x 200 JPEG of random pixels (tens of KB, so larger than a 1 KB size limit), written at
   * ruta under external storage, where a gallery keeps the user's images.
   */
  public static java.io.File imagenDeGaleria(String ruta) throws java.io.IOException {
    java.io.File galeria = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ruta);
    galeria.getParentFile().mkdirs();
    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.util.Random r = new java.util.Random(1);
    for (int x = 0; x < 300; x++)
      for (int y = 0; y < 200; y++) img.setRGB(x, y, r.nextInt(0x1000000));
    javax.imageio.ImageIO.write(img, "jpg", galeria);
    return galeria;
  }

  /**
   * Waits for the AsyncTasks queued so far: the app's run one after another, so one queued now
   * ends after them.
   */
  static void terminarAsyncTasks() throws Exception {
    new android.os.AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... v) {
        return null;
      }
    }.execute().get(120, java.util.concurrent.TimeUnit.SECONDS);
  }

  /** Lays a TableFixHeaders grid out so its cells exist, and returns it. */
  public static View maquetar(View grid) {
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 480, 800);
    return grid;
  }

  /** Lays a TableFixHeaders grid out and returns the shown cell with the text, or null. */
  static TextView celda(View grid, String texto) {
    return buscar(maquetar(grid), texto);
  }

  /** The shown TextView under v with the text, or null. */
  static TextView buscar(View v, String texto) {
    if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView t = buscar(((ViewGroup) v).getChildAt(i), texto);
        if (t != null) return t;
      }
    return null;
  }

  static void reiniciar() {
    try {
      soltar(dbNoCifrada.class, "sInstance");
      soltar(dbCifrada.class, "sInstance");
      soltar(Logger.class, "instance");
      // FileProvider keeps the folders it read for an authority; each test has its own folders
      Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((java.util.Map<?, ?>) roots.get(null)).clear();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void soltar(Class<?> c, String campo) throws Exception {
    Field f = c.getDeclaredField(campo);
    f.setAccessible(true);
    Object o = f.get(null);
    if (o instanceof dbNoCifrada) ((dbNoCifrada) o).close();
    if (o instanceof dbCifrada) ((dbCifrada) o).close();
    f.set(null, null);
  }
}
