package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading sites by filters: without a filter nothing is asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDescargarSitiosTest {
  @Before
  public void setUp() {
    CoreTestSupport.iniciar();
  }

  @Test
  public void aFilterIsNeededBeforeCountingTheSites() {
    ActivityDescargarSitios a = Robolectric.buildActivity(ActivityDescargarSitios.class).setup().get();
    a.findViewById(R.id.btAceptar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(a.getString(R.string.msg_indicar_filtros), ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
    ((EditText) a.findViewById(R.id.txtPoblacion)).setText("Lugo");
    a.findViewById(R.id.btAceptar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // with a filter the count starts, in the loading dialog
    Dialog d = ShadowDialog.getLatestDialog();
    assertNotNull(d);
    assertNotNull(d.findViewById(R.id.pgBar));
  }
}
