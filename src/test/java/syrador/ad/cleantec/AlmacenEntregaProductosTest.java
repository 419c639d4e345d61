package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/**
 * Deliveries and returns of products to an employee (ActivityEntregaProductos): picked from the
 * lists, with a photo and a signature, saved as a task and sent to the server stand-in; the
 * delivery limits refuse what the rules do not allow.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmacenEntregaProductosTest {
    // ids the screen gives its product rows (button, returned units, delivered units)
    private static final int BOTON = 4005000, DEVOL = 4006000, ENTREGA = 4007000;

    private CleanTECApp app;
    private BackOfficeServer servidor;

    @Before
    public void datos() throws Exception {
        app = CoreTestSupport.iniciar();
        AlmPrueba.sql(app,
                "INSERT INTO Empleados (CodigoInterno, Codigo, Nombre, Apellidos) VALUES (1, 'E1', 'Ana', 'Ruiz'), (2, 'E2', 'Luis', 'Gil')",
                "INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, CodigoTipo) VALUES (7, 'GUA', 'Guantes', 'EPI'), (8, 'BOT', 'Botas', 'EPI'), (9, 'MAS', 'Mascarilla', 'HIG')");
    }

    @After
    public void parar() {
        if (servidor != null) servidor.stop();
    }

    /** As MainActivity.MostrarEntregaProductos opens it. */
    private ActivityEntregaProductos abrir() {
        return Robolectric.buildActivity(ActivityEntregaProductos.class, new Intent(app, ActivityEntregaProductos.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
    }

    /** Taps the view, checks which list it opened and answers it with the chosen row. */
    private static Intent elegir(Activity a, int id, String valor, String valor2) {
        a.findViewById(id).performClick();
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLTabla.class.getName(), pedido.getComponent().getClassName());
        Intent r = new Intent().putExtra("value", valor);
        if (valor2 != null) r.putExtra("value2", valor2);
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, r);
        return pedido;
    }

    /** Employee 1 delivers; employee 2 receives (a resource line of type 12). */
    private void empleados(Activity a) {
        elegir(a, R.id.btEmpleado, "1", null);
        elegir(a, R.id.btEmpleadoRecurso, "2", "0");
    }

    private static void cantidades(Activity a, int linea, String devueltas, String entregadas) {
        ((EditText) a.findViewById(DEVOL + linea)).setText(devueltas);
        ((EditText) a.findViewById(ENTREGA + linea)).setText(entregadas);
    }

    private String productos() throws Exception {
        String[][] t = app.dbHelp().ExecuteDataTable("SELECT CodigoProducto, Cantidad FROM PDA_Tareas_Productos WHERE IdTarea <> 50 ORDER BY Cantidad");
        StringBuilder sb = new StringBuilder();
        for (int f = 1; t != null && f < t.length; f++) sb.append(t[f][0]).append(':').append(t[f][1]).append(' ');
        return sb.toString().trim();
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF1565C0);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    @Test
    public void entregaYDevolucionConFotoYFirmaSeGuardanYElServidorLasConfirma() throws Exception {
        servidor = AlmPrueba.servidor(app);
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "7", null);
        assertEquals(app.dbFunc().texto_Producto(7), ((Button) a.findViewById(BOTON + 1)).getText().toString());
        cantidades(a, 1, "1", "3");

        // photo: the camera writes the file the screen named
        a.findViewById(R.id.btCapturar).performClick();
        Intent camara = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(new File(app.CarpetaCapturas(), salida.getLastPathSegment()))) {
            f.write(png());
        }
        shadowOf(a).receiveResult(camara, Activity.RESULT_OK, new Intent());
        ((EditText) a.findViewById(R.id.txtFlNomb)).setText("Entrega");
        a.findViewById(R.id.btFlGuardar).performClick();

        // signature: ActivityFirma hands back the drawn image, kept at once
        a.findViewById(R.id.btFirmar).performClick();
        CoreTestSupport.firmar(a);

        a.findViewById(R.id.btGuardar).performClick();
        assertEquals(app.getString(R.string.core_msg_guardado, app.getString(R.string.lb_registro)), ShadowToast.getTextOfLatestToast());

        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas WHERE CodigoEmpleado = 1"));
        assertEquals("7:-1 7:3", productos());
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas_Recursos WHERE TipoLinea = 12 AND CodigoInterno = 2"));
        assertEquals(2, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas_Ficheros"));
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas_Ficheros WHERE EsFirma = 1 AND NombreFichero = ''"));
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas_Ficheros WHERE EsFirma = 0 AND NombreFichero = 'Entrega'"));

        // the stand-in numbers the task: its answer marks it as sent and gives it its serie
        assertTrue(CoreTestSupport.esperar(() -> AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas WHERE Traspasado = 1 AND Serie <> ''") == 1));
    }

    @Test
    public void unaEntregaPorEncimaDelMaximoDelEmpleadoSeRechazaConSuMensaje() throws Exception {
        // at most 5 gloves per employee; 3 already delivered to employee 2 in an earlier task
        AlmPrueba.sql(app,
                "INSERT INTO ProductosEntregaMax (TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados, Cantidad) VALUES (12, 0, 7, '', '', 5)",
                "INSERT INTO PDA_Tareas_Recursos (IdTarea, NumLinea, TipoLinea, CodigoInterno) VALUES (50, 1, 12, 2)",
                "INSERT INTO PDA_Tareas_Productos (IdTarea, NumLinea, CodigoProducto, Cantidad) VALUES (50, 1, 7, 3)");
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "7", null);
        cantidades(a, 1, "", "3");

        assertEquals("El Producto '" + app.dbFunc().texto_Producto(7) + "' No se puede Entregar", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(ENTREGA + 1)).getText().toString());

        cantidades(a, 1, "", "2");   // 3 + 2 is within the maximum
        a.findViewById(R.id.btGuardar).performClick();
        assertEquals("7:2", productos());
    }

    @Test
    public void unaSegundaEntregaTrasLaPrimeraGuardaSoloSusProductos() throws Exception {
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "7", null);
        cantidades(a, 1, "", "2");
        a.findViewById(R.id.btGuardar).performClick();

        // the next delivery starts from the empty line alone, and takes the same product again
        assertEquals(null, a.findViewById(BOTON + 1).getTag());
        assertEquals(null, a.findViewById(BOTON + 2));
        elegir(a, R.id.btEmpleadoRecurso, "2", "0");
        elegir(a, BOTON + 1, "7", null);
        cantidades(a, 1, "", "1");
        a.findViewById(R.id.btGuardar).performClick();

        assertEquals(app.getString(R.string.core_msg_guardado, app.getString(R.string.lb_registro)), ShadowToast.getTextOfLatestToast());
        assertEquals("7:1 7:2", productos());
        assertEquals(1, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas_Productos WHERE IdTarea = (SELECT MAX(IdTarea) FROM PDA_Tareas)"));
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void unProductoVetadoAlEmpleadoNoSeLeEntregaPeroSiPuedeDevolverlo() throws Exception {
        // boots may not be delivered to employee 2; masks may
        AlmPrueba.sql(app, "INSERT INTO ProductosNoEntregar (TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto) VALUES (12, 2, 8, '')");
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "8", null);
        cantidades(a, 1, "", "1");
        assertEquals("El Producto '" + app.dbFunc().texto_Producto(8) + "' No se puede Entregar", ShadowToast.getTextOfLatestToast());
        cantidades(a, 1, "2", "");
        elegir(a, BOTON + 2, "9", null);
        cantidades(a, 2, "", "4");

        a.findViewById(R.id.btGuardar).performClick();
        assertEquals("8:-2 9:4", productos());
    }

    @Test
    public void sinEmpleadoQueRecibaOSinProductosNoSeGuarda() throws Exception {
        ActivityEntregaProductos a = abrir();
        elegir(a, R.id.btEmpleado, "1", null);
        a.findViewById(R.id.btGuardar).performClick();
        assertEquals(app.getString(R.string.msg_indicar_empleado) + " (" + app.getString(R.string.lb_recurso) + ")", ShadowToast.getTextOfLatestToast());

        elegir(a, R.id.btEmpleadoRecurso, "2", "0");
        a.findViewById(R.id.btGuardar).performClick();
        assertEquals("Hay que indicar Productos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AlmPrueba.entero(app, "SELECT COUNT(*) FROM PDA_Tareas"));
    }

    @Test
    public void unProductoYaPuestoNoSeRepiteEnOtraLinea() throws Exception {
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "7", null);
        elegir(a, BOTON + 2, "7", null);
        assertEquals("Ya Existe el Producto.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, a.findViewById(BOTON + 2).getTag());
    }

    @Test
    public void unaLineaNoCambiaAUnProductoYaPuestoEnOtra() throws Exception {
        ActivityEntregaProductos a = abrir();
        empleados(a);
        elegir(a, BOTON + 1, "7", null);
        cantidades(a, 1, "", "2");
        elegir(a, BOTON + 2, "8", null);
        cantidades(a, 2, "", "1");
        elegir(a, BOTON + 2, "7", null);
        assertEquals("Ya Existe el Producto.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, a.findViewById(BOTON + 2).getTag());

        a.findViewById(R.id.btGuardar).performClick();
        assertEquals("8:1 7:2", productos());
    }
}
