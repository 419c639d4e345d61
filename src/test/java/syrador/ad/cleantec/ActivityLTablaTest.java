package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The table list: pick a row and get its value back; filter; delete through sql_borrar; associate a card. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLTablaTest {
    private CleanTECApp app;

    @Before
    public void tablaLocal() throws Exception {
        app = (CleanTECApp) RuntimeEnvironment.getApplication();
        app.dbHelp().ExecuteNonQuery("CREATE TABLE IF NOT EXISTS Prueba_LTabla ( Codigo int, Nombre nvarchar(50), Area nvarchar(10) )");
        app.dbHelp().ExecuteNonQuery("DELETE FROM Prueba_LTabla");
        app.dbHelp().ExecuteNonQuery("INSERT INTO Prueba_LTabla VALUES (1, 'Ana', 'N'), (2, 'Luis', 'S'), (3, 'Marta', 'N')");
    }

    private static Intent lista(String sqlBorrar) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityLTabla.class);
        i.putExtra("sql", "SELECT Codigo, Nombre, Area FROM Prueba_LTabla ORDER BY Codigo");
        i.putExtra("titulo", "Empleados");
        i.putExtra("tabla", "Prueba_LTabla");
        i.putExtra("valuefield", 0);
        i.putExtra("valuefield2", 2);
        i.putExtra("cols_width", "0;1.6;0.6");
        if (sqlBorrar != null) i.putExtra("sql_borrar", sqlBorrar);
        return i;
    }

    // started for a result, as the callers do
    private static ActivityLTabla abrir(Intent i) {
        ActivityController<ActivityLTabla> c = Robolectric.buildActivity(ActivityLTabla.class, i);
        shadowOf(c.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), "syrador.ad.cleantec.MainActivity"));
        return c.setup().get();
    }

    @Test
    public void devuelveElValorDeLaFilaTocada() {
        ActivityLTabla a = abrir(lista(null));
        TextView luis = CoreTestSupport.celda(a.findViewById(R.id.table_fix), "Luis");
        assertNotNull(luis);
        luis.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("value"));
        assertEquals("S", shadowOf(a).getResultIntent().getStringExtra("value2"));
    }

    @Test
    public void filtraLasFilas() {
        ActivityLTabla a = abrir(lista(null));
        ((EditText) a.findViewById(R.id.txtFiltro)).setText("mar");
        View t = a.findViewById(R.id.table_fix);
        assertNotNull(CoreTestSupport.celda(t, "Marta"));
        assertEquals(null, CoreTestSupport.celda(t, "Ana"));
    }

    @Test
    public void borraConSqlBorrar() throws Exception {
        ActivityLTabla a = abrir(lista("DELETE FROM Prueba_LTabla WHERE Codigo = [value]<;>DELETE FROM Prueba_LTabla WHERE Codigo = [value] + 100"));
        CoreTestSupport.celda(a.findViewById(R.id.table_fix), "Ana").performClick();   // with sql_borrar a tap only chooses the row
        assertTrue(!a.isFinishing());
        a.BorrarRegistro();
        assertEquals(Integer.valueOf(2), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Prueba_LTabla"));
        ShadowLooper.idleMainLooper();
        assertEquals(null, CoreTestSupport.celda(a.findViewById(R.id.table_fix), "Ana"));
        assertNotNull(CoreTestSupport.celda(a.findViewById(R.id.table_fix), "Luis"));
    }

    @Test
    public void asociaLaTarjetaLeidaAlEmpleadoElegido() throws Exception {
        app.dbHelp().ExecuteNonQuery("DELETE FROM Empleados WHERE CodigoInterno IN (41, 42)");
        app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados (CodigoInterno, Codigo, Nombre, NumeroTarjeta) VALUES (41, 'E41', 'Ana', ''), (42, 'E42', 'Luis', 'T9')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityLTabla.class);
        i.putExtra("sql", "SELECT CodigoInterno, Codigo, Nombre FROM Empleados WHERE CodigoInterno IN (41, 42) ORDER BY Codigo");
        i.putExtra("tabla", "Empleados");
        i.putExtra("AsociarTag_Empleado", true);
        i.putExtra("valuefield", 0);
        i.putExtra("cols_width", "0;0.6;1.6");
        ActivityLTabla a = Robolectric.buildActivity(ActivityLTabla.class, i).setup().get();   // startActivity, as MainActivity
        CoreTestSupport.celda(a.findViewById(R.id.table_fix), "Ana").performClick();
        app.Evento_TagNfcRead("T9");
        assertEquals("T9", app.dbHelp().ExecuteScalar_String("SELECT NumeroTarjeta FROM Empleados WHERE CodigoInterno = 41"));
        assertEquals("", app.dbHelp().ExecuteScalar_String("SELECT NumeroTarjeta FROM Empleados WHERE CodigoInterno = 42"));
        assertEquals(Integer.valueOf(41), app.dbHelp().ExecuteScalar_Int("SELECT CodigoEmpleado FROM PDA_AsociarTag_Empleados WHERE TagNfc = 'T9'"));
    }
}
