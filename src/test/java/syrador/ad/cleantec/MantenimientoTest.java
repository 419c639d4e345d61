package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maintenance hub's local tools: an SQL query on the terminal's database, and its logs. */
@RunWith(RobolectricTestRunner.class)
public class MantenimientoTest {
  private CleanTECApp app;

  @Before
  public void setUp() {
    app = CoreTestSupport.iniciar();
  }

  @Test
  public void sqlQueryShowsTheRowsOfTheLocalDatabase() {
    app.dbFunc().GuardarParametro(SqlKeys.Term_GridSize, "3");
    ActivitySqlQuery a = Robolectric.buildActivity(ActivitySqlQuery.class).setup().get();
    ((EditText) a.findViewById(R.id.txtQuerySql)).setText("SELECT CLAVE, VALOR FROM PARAMETROS WHERE CLAVE = 'Term_GridSize'");
    a.findViewById(R.id.btAceptar).performClick();
    MyAdapterTable t = (MyAdapterTable) ((TableFixHeaders) a.findViewById(R.id.gridQuery)).getAdapter();
    assertEquals(1, t.getRowCount());
    assertEquals("3", t.getCellString(0, 1));
  }

  @Test
  public void logViewerListsAndShowsTheLogFiles() {
    app.Log().LogError("Prueba del visor de registros", new Exception("fallo de prueba"));
    ActivityVerLogs a = Robolectric.buildActivity(ActivityVerLogs.class).setup().get();
    Spinner cmb = a.findViewById(R.id.cmbFicheroLog);
    assertTrue(cmb.getCount() >= 2);
    cmb.setSelection(1);
    shadowOf(Looper.getMainLooper()).idle();
    String txt = ((EditText) a.findViewById(R.id.txtLog)).getText().toString();
    assertTrue(txt, txt.contains("Prueba del visor de registros"));
  }

  @Test
  public void logsAreSentAsAZipTheMailAppCanRead() throws Exception {
    app.Log().LogError("Prueba del envío de registros", new Exception("fallo de prueba"));
    ActivityVerLogs a = Robolectric.buildActivity(ActivityVerLogs.class).setup().get();
    app.Log().sendEmail(a);
    Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    Uri zip = envio.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", zip.getScheme());
    assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    try (ZipInputStream in = new ZipInputStream(a.getContentResolver().openInputStream(zip))) {
      assertTrue(in.getNextEntry().getName().endsWith(".log"));
    }
  }
}
