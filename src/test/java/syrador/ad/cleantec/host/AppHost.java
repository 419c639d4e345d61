package syrador.ad.cleantec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import com.google.android.gms.vision.text.ShadowTextRecognizer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanetia.android.core.service.CoreServiceProvider;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command's host: Robolectric stands in for the phone. It launches the manifest's launcher
 * activity with the manifest's Application, then reads steps (one a line) from the file named by the
 * system property {@code steps} (a plain file, or a FIFO to type steps live) and prints, after each step, the
 * current activity, the texts and id names of the views shown, and any dialog or toast. It also stands in
 * for the phone's OS, the other apps and the device (the README lists the steps and the properties
 * {@code model}, {@code nfc} and {@code installer}). It holds no app logic. Run by name only:
 * {@code mvn -q test -Dtest=AppHost -Dsteps=steps.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppHost {
  /** The device's id (Settings.Secure.ANDROID_ID): the same from run to run, as on a phone. */
  private static final String ANDROID_ID = "5c1e7a2b9d03f468";
  private static final boolean NFC = "1".equals(System.getProperty("nfc"));
  /** The end of the steps (told apart by identity from any line read). */
  private static final String END = "\0";
  private final Deque<Screen> stack = new ArrayDeque<>();
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private int startId;
  private Dialog shownDialog;
  private CharSequence shownToast;
  private Activity movedBack;
  /** The starts for a result that went to another app (camera, file chooser, the OS's permission prompt), the last first, until answered. */
  private final Deque<Waiting> waiting = new ArrayDeque<>();

  private static final class Screen {
    final ActivityController<? extends Activity> ctl;
    final int requestCode;

    Screen(ActivityController<? extends Activity> ctl, int requestCode) {
      this.ctl = ctl;
      this.requestCode = requestCode;
    }
  }

  private record Waiting(Screen caller, int requestCode, Intent intent) {
  }

  @Test
  public void run() throws Exception {
    device();
    // the app's own start (its Application's onCreate) runs here, on the device set above
    Application app = app();
    syrador.ad.cleantec.CoreTestSupport.iniciarProveedores(app);
    String installer = System.getProperty("installer");
    if (installer != null) {
      app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
    }
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, NFC);
    // steps are read on their own thread: while none has come (a FIFO typed live), the phone's time goes on
    BlockingQueue<String> steps = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = Files.newBufferedReader(Paths.get(System.getProperty("steps")))) {
        for (String l; (l = in.readLine()) != null; ) {
          steps.add(l);
        }
      } catch (IOException e) {
        System.out.println("! " + e);
      }
      steps.add(END);
    });
    reader.setDaemon(true);
    reader.start();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (launch != null) {
      open(launch, -1);
    }
    settle();
    show();
    for (String line; (line = steps.poll(100, TimeUnit.MILLISECONDS)) != END; ) {
      if (line == null) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        continue;
      }
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      try {
        step(line);
      } catch (Exception e) {
        System.out.println("! " + e);
      }
      settle();
      show();
    }
  }

  /** The phone the app starts on, set before its start reads it: model and maker, NFC, storage, id. */
  private static void device() {
    String[] model = System.getProperty("model", "").split(",", 2);
    if (!model[0].isEmpty()) {
      ShadowBuild.setModel(model[0]);
    }
    if (model.length > 1) {
      ShadowBuild.setManufacturer(model[1]);
    }
    ShadowNfcAdapter.setNfcHardwareExists(NFC);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // its volume, which Environment.isExternalStorageManager() asks about
    ShadowEnvironment.addExternalDir("sdcard");
    Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  private void step(String line) throws Exception {
    String[] w = line.split("\\s+", 2);
    String arg = w.length > 1 ? w[1] : "";
    switch (w[0]) {
      case "start":
        start(arg);
        break;
      case "tap":
        tap(touched(find(arg)));
        break;
      case "longtap":
        longtap(touched(find(arg)));
        break;
      case "doubletap":
        doubletap(touched(find(arg)));
        break;
      case "type": {
        String[] p = arg.split("\\s+", 2);
        TextView v = (TextView) find(p[0]);
        v.requestFocus();
        v.setText(p.length > 1 ? p[1] : "");
        break;
      }
      case "choose": {
        String[] p = arg.split("\\s+", 2);
        choose((AdapterView<?>) find(p[0]), p.length > 1 ? p[1] : "0");
        break;
      }
      case "dialog":
        dialog(arg);
        break;
      case "back":
        if (!waiting.isEmpty() && waiting.peek().caller() == stack.peek()) {
          // the other app's screen is in front of it
          result("cancel");
        } else if (shownDialog != null && shownDialog.isShowing()) {
          shownDialog.cancel();
        } else if (!stack.isEmpty()) {
          stack.peek().ctl.get().onBackPressed();
        }
        break;
      case "result":
        result(arg);
        break;
      case "wait":
        long ms = arg.isEmpty() ? 1000 : Long.parseLong(arg);
        for (long t = 0; t < ms; t += 100) {
          Thread.sleep(100);
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        break;
      case "show":
        break;
      case "alarms":
        alarms(null);
        break;
      case "fire":
        alarms(arg);
        break;
      case "broadcast": {
        String[] p = arg.split("\\s+", 2);
        app().sendBroadcast(extras(new Intent(p[0]), p.length > 1 ? p[1] : ""));
        break;
      }
      case "network":
        network(arg);
        break;
      case "push":
        push(arg, null);
        break;
      case "newtoken":
        // Play services keeps the new token in the Instance ID store before it hands it to the app
        syrador.ad.cleantec.CoreTestSupport.guardarTokenPush(app(), arg);
        push(null, arg);
        break;
      case "nfc":
        nfc(HexFormat.of().parseHex(arg));
        break;
      case "rfid":
        CoreServiceProvider.get(app()).readCard(arg);
        break;
      case "finger":
        finger(arg);
        break;
      case "qrscan":
        CoreServiceProvider.get(app()).scanCode(decode(arg));
        break;
      case "cameratext":
        ShadowTextRecognizer.sees(decode(arg));
        break;
      case "location":
        location(arg.split("\\s+"));
        break;
      case "notifications":
        notifications();
        break;
      default:
        System.out.println("! unknown step: " + w[0]);
    }
  }

  /** Another app's start: an activity of the app by class, or an action, with data=, type= and extras. */
  private void start(String arg) {
    String[] p = arg.split("\\s+", 2);
    Intent intent = new Intent(p[0]);
    for (String name : new String[] {p[0], app().getPackageName() + "." + p[0]}) {
      try {
        Class.forName(name);
        intent = new Intent().setClassName(app(), name);
        break;
      } catch (ClassNotFoundException e) {
        // not a class: an action
      }
    }
    open(extras(intent, p.length > 1 ? p[1] : ""), -1);
  }

  /** key=value words, each value URL-decoded (%0A a line end). */
  private static Map<String, String> values(String words) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String word : words.trim().split("\\s+")) {
      int eq = word.indexOf('=');
      if (eq > 0) {
        m.put(word.substring(0, eq), decode(word.substring(eq + 1)));
      }
    }
    return m;
  }

  private static String decode(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  /**
   * key=value words on an intent, as another app or the OS puts them: data= and type= its data and type,
   * true/false a boolean, a content:// or file:// value a Uri, anything else text.
   */
  private static Intent extras(Intent intent, String words) {
    for (Map.Entry<String, String> e : values(words).entrySet()) {
      String k = e.getKey();
      String v = e.getValue();
      if (k.equals("data")) {
        intent.setDataAndType(Uri.parse(v), intent.getType());
      } else if (k.equals("type")) {
        intent.setDataAndType(intent.getData(), v);
      } else if (v.equals("true") || v.equals("false")) {
        intent.putExtra(k, Boolean.parseBoolean(v));
      } else if (v.startsWith("content://") || v.startsWith("file://")) {
        intent.putExtra(k, Uri.parse(v));
      } else {
        intent.putExtra(k, v);
      }
    }
    return intent;
  }

  private void open(Intent intent, int requestCode) {
    Class<? extends Activity> cls = activityClass(intent);
    Screen top = stack.peek();
    if (cls == null) {
      String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
      System.out.println("  (intent outside the app" + (requestCode >= 0 ? ", for a result" : "") + ": " + intent
          + (asked != null ? " " + Arrays.toString(asked) : "") + ")");
      if (requestCode >= 0 && top != null) {
        waiting.push(new Waiting(top, requestCode, intent));
      }
      return;
    }
    if (top != null && top.ctl.get().getClass() == cls && singleTop(intent)) {
      top.ctl.newIntent(intent);
      return;
    }
    if (top != null) {
      top.ctl.pause().stop();
    }
    ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
    if (requestCode >= 0 && top != null) {
      shadowOf(ctl.get()).setCallingActivity(top.ctl.get().getComponentName());
    }
    stack.push(new Screen(ctl.setup(), requestCode));
  }

  /** Whether a start of the activity on top reaches that one (onNewIntent) rather than a new copy. */
  private static boolean singleTop(Intent intent) {
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
      return true;
    }
    try {
      ComponentName c = intent.getComponent() != null ? intent.getComponent()
          : intent.resolveActivity(app().getPackageManager());
      return app().getPackageManager().getActivityInfo(c, 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  private Class<? extends Activity> activityClass(Intent intent) {
    Application app = app();
    String name = null;
    if (intent.getComponent() != null) {
      name = intent.getComponent().getClassName();
    } else {
      ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
      if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
        name = ri.activityInfo.name;
      }
    }
    if (name == null) {
      return null;
    }
    try {
      return (Class<? extends Activity>) Class.forName(name);
    } catch (ClassNotFoundException e) {
      System.out.println("  (no class " + name + ")");
      return null;
    }
  }

  /** Lets the main looper run, follows activities and services started or ended, remembers dialogs and toasts. */
  private void settle() throws Exception {
    for (int round = 0; round < 20; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean changed = services();
      Intent started = shadowOf(app()).getNextStartedActivity();
      if (started != null) {
        // a start for a result is recorded twice: once with its request code
        int requestCode = -1;
        if (!stack.isEmpty()) {
          ShadowActivity sa = shadowOf(stack.peek().ctl.get());
          ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
          if (forResult != null && forResult.intent.filterEquals(started)) {
            requestCode = sa.getNextStartedActivityForResult().requestCode;
          }
        }
        open(started, requestCode);
        changed = true;
      } else if (!stack.isEmpty() && stack.peek().ctl.get().isFinishing()) {
        finish(stack.pop());
        changed = true;
      }
      if (!changed) {
        break;
      }
    }
    // a dialog shows over its own screen only
    Dialog d = ShadowDialog.getLatestDialog();
    Context owner = d == null ? null : d.getContext();
    while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
      owner = ((ContextWrapper) owner).getBaseContext();
    }
    shownDialog = d != null && d.isShowing() && (!(owner instanceof Activity)
        || (!stack.isEmpty() && owner == stack.peek().ctl.get())) ? d : null;
    shownToast = ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : null;
  }

  /** Runs the services the app starts, as the phone would, and ends those stopped; says whether any changed. */
  @SuppressWarnings("unchecked")
  private boolean services() throws Exception {
    Application app = app();
    boolean changed = false;
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
      ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
      String name = i.getComponent() != null ? i.getComponent().getClassName() : ri != null ? ri.serviceInfo.name : null;
      if (name == null) {
        System.out.println("  (service outside the app: " + i + ")");
        continue;
      }
      ServiceController<? extends Service> sc = services.get(name);
      if (sc == null) {
        sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
        services.put(name, sc);
      }
      sc.withIntent(i).startCommand(0, ++startId);
    }
    for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) {
      ServiceController<? extends Service> sc = i.getComponent() != null ? services.remove(i.getComponent().getClassName()) : null;
      if (sc != null) {
        sc.destroy();
      }
    }
    changed |= services.values().removeIf(sc -> shadowOf(sc.get()).isStoppedBySelf() && sc.destroy() != null);
    if (changed) {
      // what ActivityManager.getRunningServices answers
      List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
      for (String name : services.keySet()) {
        ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
        r.service = new ComponentName(app, name);
        r.started = true;
        running.add(r);
      }
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
    return changed;
  }

  private void finish(Screen done) {
    Activity a = done.ctl.get();
    int code = shadowOf(a).getResultCode();
    Intent data = shadowOf(a).getResultIntent();
    done.ctl.pause().stop().destroy();
    waiting.removeIf(w -> w.caller() == done);
    if (!stack.isEmpty()) {
      stack.peek().ctl.restart();
      answer(stack.peek(), null, done.requestCode, code, data);
      stack.peek().ctl.resume();
    }
  }

  /** The answer to a screen's start for a result (who: the tag the OS keeps with the start), as the OS hands it. */
  private static void answer(Screen s, String who, int requestCode, int code, Intent data) {
    if (requestCode >= 0) {
      ReflectionHelpers.callInstanceMethod(Activity.class, s.ctl.get(), "dispatchActivityResult",
          ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
          ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, data),
          ClassParameter.from(String.class, "AppHost"));
    }
  }

  /**
   * Where the top screen is a library's (zxing's CaptureActivity), that screen's answer; else the other
   * app's answer to the last start for a result that left the app (a camera asked for a file gets a small
   * JPEG written there first).
   */
  private void result(String arg) throws Exception {
    String[] p = arg.split("\\s+", 2);
    int code = p[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    Intent data = extras(new Intent(), p.length > 1 ? p[1] : "");
    Activity top = stack.isEmpty() ? null : stack.peek().ctl.get();
    if (top != null && !top.getClass().getName().startsWith(app().getPackageName() + ".")) {
      top.setResult(code, data);
      top.finish();
    } else if (!waiting.isEmpty()) {
      Waiting w = waiting.pop();
      // the OS's permission prompt is a dialog over the caller; another app's screen covers it
      boolean prompt = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(w.intent().getAction());
      Uri photo = w.intent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      if (prompt) {
        data = permissions(w.intent().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), code == Activity.RESULT_OK);
      } else if (photo != null && code == Activity.RESULT_OK) {
        try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
          ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        System.out.println("  (the camera wrote its photo to " + photo + ")");
      }
      // in front of the caller, if still shown, until now
      boolean shown = w.caller() == stack.peek();
      if (shown) {
        w.caller().ctl.pause();
        if (!prompt) {
          w.caller().ctl.stop().restart();
        }
      }
      answer(w.caller(), prompt ? "@android:requestPermissions:" : null, w.requestCode(), code, data);
      if (shown) {
        w.caller().ctl.resume();
      }
    } else {
      throw new IllegalStateException("no start for a result waits for an answer");
    }
  }

  /** The permission controller's answer to the OS's prompt: every permission asked allowed, or denied. */
  private static Intent permissions(String[] asked, boolean allowed) {
    int[] results = new int[asked.length];
    Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    if (allowed) {
      shadowOf(app()).grantPermissions(asked);
    }
    return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
  }

  /** Lists the scheduled alarms, or fires the one for the receiver named. */
  private static void alarms(String fire) {
    AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      Intent i = a.operation != null ? shadowOf(a.operation).getSavedIntent() : null;
      String target = i == null ? a.getTag() : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
      if (fire == null) {
        boolean elapsed = a.type == AlarmManager.ELAPSED_REALTIME || a.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
        long in = a.getTriggerAtMs() - (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis());
        System.out.println("  [alarm] " + target + " in " + in / 1000 + " s"
            + (a.getIntervalMs() > 0 ? ", every " + a.getIntervalMs() / 1000 + " s" : ""));
      } else if (target != null && (target.equals(fire) || target.endsWith("." + fire))) {
        shadowOf(am).fireAlarm(a);
        return;
      }
    }
    if (fire != null) {
      throw new IllegalArgumentException("no alarm for " + fire);
    }
  }

  private static void network(String kind) {
    if (!kind.matches("off|wifi|mobile")) {
      throw new IllegalArgumentException("network off|wifi|mobile");
    }
    ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(kind.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, kind.equals("off")));
  }

  /** A push message (key=value data) or a new token, to the app's messaging service, as the push client hands them. */
  private static void push(String data, String token) throws Exception {
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
    ResolveInfo ri = app().getPackageManager().resolveService(event, 0);
    @SuppressWarnings("unchecked")
    ServiceController<? extends Service> sc = Robolectric.buildService((Class<? extends Service>) Class.forName(ri.serviceInfo.name), event).create();
    FirebaseMessagingService s = (FirebaseMessagingService) sc.get();
    if (token != null) {
      s.onNewToken(token);
    } else {
      Bundle b = new Bundle();
      values(data).forEach(b::putString);
      s.onMessageReceived(new RemoteMessage(b));
    }
    sc.destroy();
  }

  /** A tag held to the phone: to the top screen where it holds the reader, else to the app's activity for tags. */
  private void nfc(byte[] id) throws Exception {
    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app());
    if (adapter == null) {
      throw new IllegalStateException("this phone has no NFC (-Dnfc=1)");
    }
    Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
        ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
        ClassParameter.from(long.class, 0L));
    Intent found = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    ShadowNfcAdapter reader = shadowOf(adapter);
    if (!stack.isEmpty() && reader.getEnabledActivity() == stack.peek().ctl.get() && reader.getIntent() != null) {
      reader.getIntent().send(app(), 0, found);
    } else {
      app().startActivity(found.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  /** A finger laid on the reader: an image the same text always gives, on the Pelnofen reader of the BM7500/BM7550. */
  private static void finger(String text) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    byte[] pixels = new byte[256];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = d[i % d.length];
    }
    if (Build.MODEL.contains("BM7500") || Build.MODEL.contains("BM7550")) {
      FingerprintScanner.pressFinger(new FingerprintImage(pixels, 16, 16));
    } else {
      CoreServiceProvider.get(app()).pressFinger(pixels, 16, 16);
    }
  }

  /** What the status bar shows. */
  private static void notifications() {
    NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      System.out.println("  [notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  private static void location(String[] latLon) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(Double.parseDouble(latLon[0]));
    l.setLongitude(Double.parseDouble(latLon[1]));
    l.setAccuracy(5);
    l.setTime(System.currentTimeMillis());
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
  }

  private View root() {
    if (shownDialog != null && shownDialog.isShowing() && shownDialog.getWindow() != null) {
      return shownDialog.getWindow().getDecorView();
    }
    if (stack.isEmpty()) {
      throw new IllegalStateException("no screen shown");
    }
    return stack.peek().ctl.get().getWindow().getDecorView();
  }

  private View find(String key) {
    View v = find(root(), key);
    if (v == null) {
      throw new IllegalArgumentException("no view " + key);
    }
    return v;
  }

  private static View find(View v, String key) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (key.equals(idName(v)) || (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim()))) {
      return v;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = find(g.getChildAt(i), key);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  /** A finger on a screen's view: the screen hears of the touch first (Activity.dispatchTouchEvent calls onUserInteraction). */
  private View touched(View v) {
    Activity a = stack.isEmpty() ? null : stack.peek().ctl.get();
    if (a != null && v.getRootView() == a.getWindow().getDecorView()) {
      a.onUserInteraction();
    }
    return v;
  }

  private static void tap(View v) {
    for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
      View parent = (View) child.getParent();
      if (parent instanceof AdapterView && !(parent instanceof Spinner)) {
        AdapterView<?> list = (AdapterView<?>) parent;
        int pos = list.getPositionForView(child);
        list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
        return;
      }
    }
    View clickable = v;
    while (!clickable.isClickable() && clickable.getParent() instanceof View) {
      clickable = (View) clickable.getParent();
    }
    (clickable.isClickable() ? clickable : v).performClick();
  }

  /** A finger held on the view: a list row's long press, else the view's (or its holder's) long click. */
  private static void longtap(View v) {
    for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
      if (child.getParent() instanceof AbsListView) {
        AbsListView list = (AbsListView) child.getParent();
        int pos = list.getPositionForView(child);
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress", ClassParameter.from(View.class, child),
            ClassParameter.from(int.class, pos), ClassParameter.from(long.class, list.getItemIdAtPosition(pos)));
        return;
      }
    }
    View holder = v;
    while (!holder.isLongClickable() && holder.getParent() instanceof View) {
      holder = (View) holder.getParent();
    }
    (holder.isLongClickable() ? holder : v).performLongClick();
  }

  /** Two quick touches in the middle of the view, as a finger gives them. */
  private static void doubletap(View v) {
    float x = v.getWidth() / 2f;
    float y = v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < 4; i++) {
      // down at 0 ms, up at 50, down again at 150, up at 200
      long down = t + i / 2 * 150;
      MotionEvent e = MotionEvent.obtain(down, down + i % 2 * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
      v.dispatchTouchEvent(e);
      e.recycle();
    }
  }

  private static void choose(AdapterView<?> list, String item) {
    int pos = -1;
    for (int i = 0; i < list.getCount(); i++) {
      Object o = list.getItemAtPosition(i);
      if (o != null && item.equalsIgnoreCase(o.toString().trim())) {
        pos = i;
        break;
      }
    }
    if (pos < 0) {
      pos = Integer.parseInt(item);
    }
    if (list instanceof Spinner) {
      list.setSelection(pos);
    } else {
      list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
    }
  }

  private void dialog(String button) {
    if (shownDialog == null) {
      throw new IllegalStateException("no dialog shown");
    }
    if (shownDialog instanceof AlertDialog) {
      int which = "positive".equals(button) ? DialogInterface.BUTTON_POSITIVE
          : "negative".equals(button) ? DialogInterface.BUTTON_NEGATIVE
          : "neutral".equals(button) ? DialogInterface.BUTTON_NEUTRAL : 0;
      if (which != 0) {
        ((AlertDialog) shownDialog).getButton(which).performClick();
        return;
      }
    }
    tap(find(button));
  }

  private void show() {
    System.out.println("== " + (stack.isEmpty() ? "(no activity)" : stack.peek().ctl.get().getClass().getName()));
    if (!waiting.isEmpty() && waiting.peek().caller() == stack.peek()) {
      System.out.println("  (waiting for another app's answer, step result: " + waiting.peek().intent() + ")");
    }
    if (!stack.isEmpty() && shadowOf(stack.peek().ctl.get()).isTaskMovedToBack() && movedBack != stack.peek().ctl.get()) {
      movedBack = stack.peek().ctl.get();
      System.out.println("  (the app moved its task to the back)");
    }
    if (!stack.isEmpty()) {
      print(stack.peek().ctl.get().getWindow().getDecorView(), "  ");
    }
    if (shownDialog != null) {
      System.out.println("  [dialog]");
      print(shownDialog.getWindow().getDecorView(), "    ");
    }
    if (shownToast != null) {
      System.out.println("  [toast] " + shownToast);
    }
  }

  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    String id = idName(v);
    String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : null;
    if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
      text = "(" + ((EditText) v).getHint() + ")";
    }
    if (id != null || (text != null && !text.isEmpty())) {
      System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " \"" + text + "\"" : ""));
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), indent);
      }
    }
  }

  /** The id's resource name (the app's or the framework's, e.g. a settings dialog's edit), else its number. */
  private static String idName(View v) {
    if (v.getId() == View.NO_ID) {
      return null;
    }
    if (v.getId() >>> 24 == 0) {
      // a number made in code, no resource's
      return String.valueOf(v.getId());
    }
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return String.valueOf(v.getId());
    }
  }
}
