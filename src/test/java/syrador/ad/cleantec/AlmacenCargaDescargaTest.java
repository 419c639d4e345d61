package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/**
 * Loads and unloads of the vehicle's warehouse (ActivityCargaDescarga): recovered from the pending
 * and finished service reports, lots and serial numbers split, saved, sent to the server stand-in
 * and marked with its answer; a load above what the reports need is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmacenCargaDescargaTest {
    private CleanTECApp app;
    private BackOfficeServer servidor;

    @Before
    public void datos() throws Exception {
        app = CoreTestSupport.iniciar();
        app.dbFunc().GuardarParametro(SqlKeys.Activo_PartesServicios, "1");
        app.dbFunc().GuardarParametro(SqlKeys.Activo_ServiciosPendientes, "1");
        app.dbFunc().GuardarParametro(SqlKeys.Term_CodVehiculo, "4");
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date());
        AlmPrueba.sql(app,
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote, NumeroSerie, Desechable) VALUES (7, 'GUA', 'Guantes', 1, 0, 0)",
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote, NumeroSerie, Desechable) VALUES (8, 'EXT', 'Extintor', 0, 1, 0)",
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote, NumeroSerie, Desechable) VALUES (9, 'BID', 'Bidon', 0, 0, 1)",
                "INSERT INTO ListasProductos (CodigoInterno, Codigo, Descripcion) VALUES (5, 'L5', 'Revision')",
                "INSERT INTO ListasProductos_Lineas (CodigoLista, NumLinea, CodigoProducto, Unidades) VALUES (5, 1, 7, 2), (5, 2, 8, 1)",
                "INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion, CodigoListaProductos) VALUES (3, 'T3', 'Revision', 5)",
                "INSERT INTO Vehiculos (CodigoInterno, Matricula, CodigoAlmacen_Limpio, CodigoAlmacen_Sucio, CodigoAlmacen_DesechableReciclable) VALUES (4, '1234ABC', 90, 91, 92)",
                // a pending report for today: its service needs 2 gloves (lot L1) and 1 extinguisher (serial NS-1)
                "INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha) VALUES ('A', 1, '" + hoy + " 10:00:00')",
                "INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, TipoServicio, Unidades, CodigoSeguimiento) VALUES ('A', 1, 1, 3, 1, 'S1')",
                "INSERT INTO Servicios_Pendientes_Recursos (Serie, Numero, NumeroServicio, NumLinea, TipoLinea, CodigoInterno, Unidades, Lote, NumeroSerie) VALUES ('A', 1, 1, 1, 51, 7, 0, 'L1', '')",
                "INSERT INTO Servicios_Pendientes_Recursos (Serie, Numero, NumeroServicio, NumLinea, TipoLinea, CodigoInterno, Unidades, Lote, NumeroSerie) VALUES ('A', 1, 1, 2, 51, 8, 0, '', 'NS-1')",
                // a finished report: 3 gloves taken back (lots L1 2 and L3 1) and a disposable drum
                "INSERT INTO Pda_Partes_Servicios (Serie, Numero, Fecha, Finalizado) VALUES ('B', 2, '" + hoy + " 09:00:00', 1)",
                "INSERT INTO PDA_Partes_Servicios_Productos (IdParteServicio, NumLinea, CodigoProducto, Cantidad, CantidadSugerida, Desechable) VALUES (1, 1, 7, -3, -3, 0), (1, 2, 9, -1, -1, 1)",
                "INSERT INTO PDA_Partes_Servicios_Productos_LotesNumerosSerie (IdParteServicio, NumLinea, Id, Lote, NumeroSerie, Cantidad) VALUES (1, 1, 1, 'L1', '', -2), (1, 1, 2, 'L3', '', -1)");
    }

    @After
    public void parar() {
        if (servidor != null) servidor.stop();
    }

    /** As MainActivity.MostrarCargaDescarga opens it: a new transfer, the date asked first. */
    private ActivityCargaDescarga abrir() {
        ActivityCargaDescarga a = Robolectric.buildActivity(ActivityCargaDescarga.class,
                new Intent(app, ActivityCargaDescarga.class)).setup().get();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(fecha);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // today
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private void confirmarGuardado() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea Guardar el Traspaso de Almacén?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lotes(int producto) throws Exception {
        String[][] t = app.dbHelp().ExecuteDataTable("SELECT L.Lote, L.NumeroSerie, L.Cantidad FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie L "
                + "INNER JOIN PDA_Almacen_Traspaso_Movimientos M ON M.Id = L.IdInternoTraspaso AND M.NumeroLineaMov = L.NumeroLineaMov "
                + "WHERE M.CodigoProducto = " + producto + " ORDER BY L.Id");
        StringBuilder sb = new StringBuilder();
        for (int f = 1; t != null && f < t.length; f++) sb.append(t[f][0]).append('/').append(t[f][1]).append('/').append(t[f][2]).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void cargaConLotesYNumerosDeSerieSeGuardaYElServidorLaConfirma() throws Exception {
        servidor = AlmPrueba.servidor(app);
        ActivityCargaDescarga a = abrir();
        pulsar(a, R.id.btRecuperarCarga);
        assertEquals("Datos de Carga Recuperados", ShadowToast.getTextOfLatestToast());

        CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes").performClick();
        assertEquals("2.0", texto(a, R.id.txtCargaProductoUnidades));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btCargaProductoLotesNumerosSerie).getVisibility());

        // the lot picker gets the lot the report names and splits it in two
        pulsar(a, R.id.btCargaProductoLotesNumerosSerie);
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLotesNumerosSerie.class.getName(), pedido.getComponent().getClassName());
        assertEquals(7, pedido.getIntExtra("CodigoProducto", 0));
        assertEquals(Arrays.asList("1;L1;;2.0"), pedido.getStringArrayListExtra("LotesNumerosSerie"));
        Intent partido = new Intent().putStringArrayListExtra("LotesNumerosSerie",
                new ArrayList<>(Arrays.asList("1;L1;;1.5", "2;L2;;0.5")));
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, partido);
        assertEquals("Carga Modificada", ShadowToast.getTextOfLatestToast());

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspasos WHERE CodigoVehiculo = 4"));
        assertEquals(2, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE EsCarga = 1 AND CodigoAlmacen_Destino = 90"));
        assertEquals("L1//1.5 L2//0.5", lotes(7));
        assertEquals("/NS-1/1", lotes(8));

        // the stand-in numbers the transfer; its answer marks it and then its lines as sent
        assertTrue(CoreTestSupport.esperar(() -> AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie WHERE Traspasado = 1") == 3));
        assertTrue(AlmPrueba.entero(app, "SELECT IdTraspaso FROM PDA_Almacen_Traspasos WHERE Traspasado = 1") > 0);
        assertEquals(2, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE Traspasado = 1"));
    }

    @Test
    public void descargaDeLoRetiradoSeRepartePorAlmacenYSeGuarda() throws Exception {
        ActivityCargaDescarga a = abrir();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        pulsar(a, R.id.btRecuperarDescarga);
        assertEquals("Datos de Descarga Recuperados", ShadowToast.getTextOfLatestToast());

        assertNotNull(CoreTestSupport.celda(a.findViewById(R.id.gridDescargaSucio), "Guantes"));
        assertNotNull(CoreTestSupport.celda(a.findViewById(R.id.gridDescargaReciclable), "Bidon"));

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE EsCarga = 0 AND CodigoProducto = 7 AND Unidades = 3 AND CodigoAlmacen_Origen = 91"));
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE EsCarga = 0 AND CodigoProducto = 9 AND CodigoAlmacen_Origen = 92"));
        assertEquals("L1//2 L3//1", lotes(7));
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_PartesServicios WHERE Serie = 'B' AND Numero = 2 AND EsCarga = 0"));
    }

    @Test
    public void unaCargaMayorQueLaNecesariaSeRechazaConSuMensaje() {
        ActivityCargaDescarga a = abrir();
        pulsar(a, R.id.btRecuperarCarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes").performClick();
        escribir(a, R.id.txtCargaProductoUnidadesUsadas, "3");
        pulsar(a, R.id.btGuardarCargaProducto);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancelado: No se puede guardar al ser la carga (3.0) superior a las uds. necesarias (2.0).",
                shadowOf(d).getMessage().toString());
        // the form keeps the product: nothing was changed
        assertEquals("3", texto(a, R.id.txtCargaProductoUnidadesUsadas));
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void nadaSeGuardaSiLosLotesNoSumanLasUnidadesDelMovimiento() throws Exception {
        ActivityCargaDescarga a = abrir();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        pulsar(a, R.id.btRecuperarDescarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridDescargaSucio), "Guantes").performClick();
        escribir(a, R.id.txtDescargaProductoUnidadesUsadasSucio, "2");   // its lots still add up to 3
        pulsar(a, R.id.btGuardarDescargaProductoSucio);
        assertEquals("Descarga Modificada", ShadowToast.getTextOfLatestToast());

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancelado:  no se puede guardar al ser las unidades con Lote / Número de Serie diferentes a las indicadas en los movimientos.",
                shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        assertEquals(0, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspasos"));
    }

    @Test
    public void lotesDevueltosPorElSelector_seActualizanPorId_seAnadenLosNuevos_yLosOmitidosSeBorran() throws Exception {
        ActivityCargaDescarga a = abrir();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        pulsar(a, R.id.btRecuperarDescarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridDescargaSucio), "Guantes").performClick();
        pulsar(a, R.id.btDescargaProductoLotesNumerosSerieSucio);
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("1;L1;;2.0", "2;L3;;1.0"), pedido.getStringArrayListExtra("LotesNumerosSerie"));
        // lot 1 changed, lot 2 left out, lot 3 new, and an entry that is not Id;Lote;Serie;Cantidad ignored
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LotesNumerosSerie",
                new ArrayList<>(Arrays.asList("1;L1;;1.0", "3;L4;;2.0", "4;L5;;"))));

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());
        assertEquals("L1//1 L4//2", lotes(7));
    }

    @Test
    public void lasUnidadesGuardadasEnLaRejillaSucioNoTocanLaLineaDesechableDelMismoProducto() throws Exception {
        AlmPrueba.sql(app,
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote, NumeroSerie, Desechable) VALUES (10, 'TRA', 'Trapo', 0, 0, 0)",
                "INSERT INTO PDA_Partes_Servicios_Productos (IdParteServicio, NumLinea, CodigoProducto, Cantidad, CantidadSugerida, Desechable) VALUES (1, 3, 10, -2, -2, 0), (1, 4, 10, -1, -1, 1)");
        ActivityCargaDescarga a = abrir();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        pulsar(a, R.id.btRecuperarDescarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridDescargaSucio), "Trapo").performClick();
        escribir(a, R.id.txtDescargaProductoUnidadesUsadasSucio, "5");
        pulsar(a, R.id.btGuardarDescargaProductoSucio);

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());
        assertEquals(5, AlmPrueba.entero(app, "SELECT Unidades FROM PDA_Almacen_Traspaso_Movimientos WHERE CodigoProducto = 10 AND CodigoAlmacen_Origen = 91"));
        assertEquals(1, AlmPrueba.entero(app, "SELECT Unidades FROM PDA_Almacen_Traspaso_Movimientos WHERE CodigoProducto = 10 AND CodigoAlmacen_Origen = 92"));
    }

    @Test
    public void losLotesPrincipalesDeUnProductoLleganAlSelectorCadaUnoConSuIdYSeGuardanTodos() throws Exception {
        // a second service of the report, with its own lot of gloves and serial number of extinguisher
        AlmPrueba.sql(app,
                "INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, TipoServicio, Unidades, CodigoSeguimiento) VALUES ('A', 1, 2, 3, 1, 'S2')",
                "INSERT INTO Servicios_Pendientes_Recursos (Serie, Numero, NumeroServicio, NumLinea, TipoLinea, CodigoInterno, Unidades, Lote, NumeroSerie) VALUES ('A', 1, 2, 1, 51, 7, 0, 'L2', ''), ('A', 1, 2, 2, 51, 8, 0, '', 'NS-2')");
        ActivityCargaDescarga a = abrir();
        pulsar(a, R.id.btRecuperarCarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes").performClick();
        pulsar(a, R.id.btCargaProductoLotesNumerosSerie);
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("1;L1;;2.0", "2;L2;;2.0"), pedido.getStringArrayListExtra("LotesNumerosSerie"));
        // the picker accepted as it came
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LotesNumerosSerie",
                pedido.getStringArrayListExtra("LotesNumerosSerie")));

        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());
        assertEquals("L1//2 L2//2", lotes(7));
        assertEquals("/NS-1/1 /NS-2/1", lotes(8));
    }

    @Test
    public void losServiciosDeReparacionNoSumanSuMaterialALaCarga() throws Exception {
        AlmPrueba.sql(app,
                "INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, TipoServicio, Unidades, CodigoSeguimiento) VALUES ('A', 1, 2, 3, 1, 'REP-A/1')");
        ActivityCargaDescarga a = abrir();
        pulsar(a, R.id.btRecuperarCarga);
        CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes").performClick();
        assertEquals("2.0", texto(a, R.id.txtCargaProductoUnidades));
    }

    @Test
    public void recuperarOtraVezLaCargaDeUnTraspasoGuardadoNoPisaSusLineasDeDescarga() throws Exception {
        ActivityCargaDescarga a = abrir();
        pulsar(a, R.id.btRecuperarCarga);
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        pulsar(a, R.id.btRecuperarDescarga);
        pulsar(a, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(a.isFinishing());

        // opened again to edit it: carga on lines 1 and 2, descarga on 3 and 4
        int id = AlmPrueba.entero(app, "SELECT Id FROM PDA_Almacen_Traspasos");
        ActivityCargaDescarga b = Robolectric.buildActivity(ActivityCargaDescarga.class,
                new Intent(app, ActivityCargaDescarga.class).putExtra("id", id)).setup().get();
        pulsar(b, R.id.btRecuperarCarga);
        pulsar(b, R.id.btFinalizar);
        confirmarGuardado();
        assertTrue(b.isFinishing());
        assertEquals(2, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE EsCarga = 1"));
        assertEquals(2, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos WHERE EsCarga = 0"));
    }

    @Test
    public void laFechaDesdeYLosProximosDiasFueraDeRangoNoRecuperanNada() {
        ActivityCargaDescarga a = abrir();
        escribir(a, R.id.txtCargaProximosDias, "101");
        pulsar(a, R.id.btRecuperarCarga);
        assertEquals("Valor para Próximos días no válido", ShadowToast.getTextOfLatestToast());
        assertEquals(null, CoreTestSupport.celda(a.findViewById(R.id.gridCarga), "Guantes"));
    }
}
