package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;

/**
 * The warehouse screens as the home screen opens them: load/unload and delivery from their buttons,
 * the list of loads and unloads opening a stored one read-only, the material transfer, the demos.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmacenInicioTest {
    private CleanTECApp app;

    @Before
    public void datos() throws Exception {
        app = CoreTestSupport.iniciar();
        for (String[] p : new String[][] {{SqlKeys.Activo_PartesServicios, "1"}, {SqlKeys.Activo_ServiciosPendientes, "1"},
                {SqlKeys.Activo_CargasDescargas, "1"}, {SqlKeys.Term_CodVehiculo, "4"}, {SqlKeys.Term_EntregaProductos, "1"},
                {SqlKeys.Term_CodSitio, "1"}, {SqlKeys.Term_TipServEntProductos, "3"}, {SqlKeys.BDVersion, "5.50"}})
            app.dbFunc().GuardarParametro(p[0], p[1]);
        app.RecargarParametrosDB();   // the home buttons act only once the database version is known
        AlmPrueba.sql(app,
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion) VALUES (7, 'GUA', 'Guantes')",
                "INSERT INTO Vehiculos (CodigoInterno, Matricula, CodigoAlmacen_Limpio) VALUES (4, '1234ABC', 90)");
    }

    private MainActivity inicio() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(m).getNextStartedActivity() != null) {
            // the permission requests of the first start
        }
        return m;
    }

    private static Intent pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    @Test
    public void losBotonesDelInicioAbrenCargaDescargaYEntrega() {
        MainActivity m = inicio();
        Intent carga = pulsar(m, R.id.btCargaDescarga);
        assertEquals(ActivityCargaDescarga.class.getName(), carga.getComponent().getClassName());
        Robolectric.buildActivity(ActivityCargaDescarga.class, carga).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);   // a new transfer asks its date

        Intent entrega = pulsar(m, R.id.btEntregaProductos);
        assertEquals(ActivityEntregaProductos.class.getName(), entrega.getComponent().getClassName());
        Activity e = Robolectric.buildActivity(ActivityEntregaProductos.class, entrega).setup().get();
        assertNotNull(e.findViewById(4005001));   // the first, empty product row
    }

    @Test
    public void laListaDeCargasYDescargasAbreLaElegidaSoloParaLeer() throws Exception {
        ObjAlmacenTraspaso t = new ObjAlmacenTraspaso();
        t.Id = -1;
        t.ProximosDias = 2;
        t.CodigoVehiculo = 4;
        t.Desde = new Date();
        ObjAlmacenTraspasoMovimiento mov = new ObjAlmacenTraspasoMovimiento();
        mov.NumeroLineaMov = 1;
        mov.EsCarga = true;
        mov.CodigoInternoProducto = 7;
        mov.CodigoProducto = "GUA";
        mov.Producto = "Guantes";
        mov.Unidades = 4.0;
        mov.UnidadesSugeridas = 4.0;
        t.Movimientos.add(mov);
        assertTrue(app.dtAlmacenTraspasos().GuardarAlmacenTraspaso(t));

        MainActivity m = inicio();
        m.findViewById(R.id.btListaCargasDescargas).performClick();
        Intent lista = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLTabla.class.getName(), lista.getComponent().getClassName());
        String[][] filas = app.dbHelp().ExecuteDataTable(lista.getStringExtra("sql"));
        assertEquals(2, filas.length);                                   // titles and the stored transfer
        assertEquals("1234ABC", filas[1][6]);

        shadowOf(m).receiveResult(lista, Activity.RESULT_OK, new Intent().putExtra("value", filas[1][0]));
        Intent abrir = shadowOf(m).getNextStartedActivity();
        assertEquals(t.Id, abrir.getIntExtra("id", 0));
        ActivityCargaDescarga a = Robolectric.buildActivity(ActivityCargaDescarga.class, abrir).setup().get();
        EditText dias = a.findViewById(R.id.txtCargaProximosDias);
        assertEquals("2", dias.getText().toString());
        assertFalse(dias.isEnabled());
        assertFalse(a.findViewById(R.id.btFinalizar).isEnabled());
        assertNotNull(CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes"));
    }

    @Test
    public void elTrasladoDeMaterialEsElTraspasoDeAlmacen() throws Exception {
        String hoy = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.FRANCE).format(new Date());
        AlmPrueba.sql(app,
                "INSERT INTO ListasProductos (CodigoInterno, Codigo) VALUES (5, 'L5')",
                "INSERT INTO ListasProductos_Lineas (CodigoLista, NumLinea, CodigoProducto, Unidades) VALUES (5, 1, 7, 2)",
                "INSERT INTO TiposServicios (CodigoInterno, Codigo, CodigoListaProductos) VALUES (3, 'T3', 5)",
                "INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha) VALUES ('A', 1, '" + hoy + " 10:00:00')",
                "INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, TipoServicio, Unidades, CodigoSeguimiento) VALUES ('A', 1, 1, 3, 1, 'S1')");
        MainActivity m = inicio();
        m.MostrarTrasladoMaterial();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(TrasladoMaterialActivity.class.getName(), i.getComponent().getClassName());

        TrasladoMaterialActivity a = Robolectric.buildActivity(TrasladoMaterialActivity.class, i).setup().get();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btRecuperarCarga).performClick();
        assertNotNull(CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes"));
        a.findViewById(R.id.btFinalizar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE CodigoProducto = 7 AND Unidades = 2 AND CodigoAlmacen_Destino = 90"));
    }

    @Test
    public void lasDosPantallasDeDemostracionSeAbren() {
        ActivityDemos d = Robolectric.buildActivity(ActivityDemos.class).setup().get();
        assertEquals("RECOGIDA / ENTREGA ROPA", ((TextView) d.findViewById(R.id.lbServicio)).getText().toString());
        assertEquals("LUIS TORRES", ((Button) d.findViewById(R.id.btEmpleado2)).getText().toString());
        assertEquals(4, ((TabHost) d.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        d.findViewById(R.id.btCancelar).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());

        ActivityDemos2 d2 = Robolectric.buildActivity(ActivityDemos2.class).setup().get();
        assertEquals("ALMACEN CENTRAL 01", ((Button) d2.findViewById(R.id.btAlmacen)).getText().toString());
        assertEquals("15", ((EditText) d2.findViewById(R.id.txtRopa3a)).getText().toString());
    }
}
