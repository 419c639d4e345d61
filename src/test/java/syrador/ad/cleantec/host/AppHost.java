package syrador.ad.cleantec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command's host: Robolectric stands in for the phone. It launches the manifest's launcher
 * activity with the manifest's Application, then reads steps (one a line) from the file named by the
 * system property {@code steps} (a plain file, or a FIFO to type steps live) and prints, after each step, the
 * current activity, the texts and id names of the views shown, and any dialog or toast. It holds no app
 * logic. Run by name only: {@code mvn -q test -Dtest=AppHost -Dsteps=steps.txt}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
  private final Deque<Screen> stack = new ArrayDeque<>();
  private Dialog shownDialog;
  private CharSequence shownToast;

  private static final class Screen {
    final ActivityController<? extends Activity> ctl;
    final int requestCode;

    Screen(ActivityController<? extends Activity> ctl, int requestCode) {
      this.ctl = ctl;
      this.requestCode = requestCode;
    }
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    syrador.ad.cleantec.CoreTestSupport.iniciarProveedores(app);
    BufferedReader in = Files.newBufferedReader(Paths.get(System.getProperty("steps")));
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (launch != null) {
      open(launch, -1);
    }
    settle();
    show();
    String line;
    while ((line = in.readLine()) != null) {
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

  private void step(String line) throws Exception {
    String[] w = line.split("\\s+", 2);
    String arg = w.length > 1 ? w[1] : "";
    switch (w[0]) {
      case "start":
        String name = arg.contains(".") ? arg : RuntimeEnvironment.getApplication().getPackageName() + "." + arg;
        open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name), -1);
        break;
      case "tap":
        tap(find(arg));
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
        if (shownDialog != null && shownDialog.isShowing()) {
          shownDialog.cancel();
        } else if (!stack.isEmpty()) {
          stack.peek().ctl.get().onBackPressed();
        }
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
      default:
        System.out.println("! unknown step: " + w[0]);
    }
  }

  private void open(Intent intent, int requestCode) {
    Class<? extends Activity> cls = activityClass(intent);
    if (cls == null) {
      System.out.println("  (intent outside the app: " + intent + ")");
      return;
    }
    if (!stack.isEmpty()) {
      stack.peek().ctl.pause().stop();
    }
    stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
  }

  @SuppressWarnings("unchecked")
  private Class<? extends Activity> activityClass(Intent intent) {
    Application app = RuntimeEnvironment.getApplication();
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

  /** Lets the main looper run, follows activities started or finished, remembers dialogs and toasts. */
  private void settle() {
    for (int round = 0; round < 20; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean changed = false;
      if (!stack.isEmpty()) {
        Screen top = stack.peek();
        ShadowActivity sa = shadowOf(top.ctl.get());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
          // a start for a result is recorded twice: once with its request code
          ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
          int requestCode = -1;
          if (forResult != null && forResult.intent.filterEquals(started)) {
            requestCode = sa.getNextStartedActivityForResult().requestCode;
          }
          open(started, requestCode);
          changed = true;
        } else if (top.ctl.get().isFinishing()) {
          finish(stack.pop());
          changed = true;
        }
      }
      if (!changed) {
        break;
      }
    }
    Dialog d = ShadowDialog.getLatestDialog();
    shownDialog = d != null && d.isShowing() ? d : null;
    shownToast = ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : null;
  }

  private void finish(Screen done) {
    Activity a = done.ctl.get();
    int code = shadowOf(a).getResultCode();
    Intent data = shadowOf(a).getResultIntent();
    done.ctl.pause().stop().destroy();
    if (!stack.isEmpty()) {
      Screen back = stack.peek();
      if (done.requestCode >= 0) {
        ReflectionHelpers.callInstanceMethod(Activity.class, back.ctl.get(), "onActivityResult",
            ClassParameter.from(int.class, done.requestCode), ClassParameter.from(int.class, code),
            ClassParameter.from(Intent.class, data));
      }
      back.ctl.restart().start().resume();
    }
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

  private static String idName(View v) {
    if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) {
      return null;
    }
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return null;
    }
  }
}
