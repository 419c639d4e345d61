package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The web-service client and the sync through the app's own classes (CleanTECApp.wsCl(),
 * dtCache(), envWs()) against a SOAP endpoint inside the test, with the URL set in the app's
 * settings as a user sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class WsSincronizacionTest {

  private ServidorWsPrueba ws;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    ws = new ServidorWsPrueba();
    // the database and the logger are process singletons: an earlier test's would outlive its
    // Application, so they are dropped and the app's onCreate builds them again
    CoreTestSupport.reiniciar();
    // the app's AsyncTasks run one after another: what earlier tests left queued ends first
    CoreTestSupport.terminarAsyncTasks();
    app = (CleanTECApp) RuntimeEnvironment.getApplication();
    app.onCreate();
    // the local tables are created on the main looper just after the database opens
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  @After
  public void parar() throws Exception {
    // what a test set going (answers that start further calls) ends before the server stops
    int antes = -1;
    for (int i = 0; i < 40 && antes != ws.peticiones.size(); i++) {
      antes = ws.peticiones.size();
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(300);
    }
    // the app's AsyncTasks run one after another; a queued one ends before the endpoint stops
    CoreTestSupport.terminarAsyncTasks();
    ws.parar();
  }

  /** The URL set in the app's settings (as the configuration QR sets it). */
  private void urlEnAjustes(String url) {
    app.SetWsUrl(url);
  }

  private int cuenta(String sql) {
    try {
      Integer n = app.dbHelp().ExecuteScalar_Int(sql);
      return n == null ? 0 : n;
    } catch (Exception e) {
      return -1;
    }
  }

  @Test
  public void parametrosDelTerminalQuedanEnLaBaseLocal() throws Exception {
    urlEnAjustes(ws.url());
    app.SetWsUser("terminal");
    app.SetWsPass("clave");
    app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('Term_Viejo', 'x')");
    ws.respuestas.put("ParametrosTerminal", p -> ServidorWsPrueba.resultado("ParametrosTerminal",
        "<Parametro><Clave>Term_Prueba</Clave><Valor>7</Valor></Parametro>"
            + "<Parametro><Clave>Term_Vacio</Clave><Valor /></Parametro>"));

    app.wsCl().ParametrosTerminal(false, false);

    // keys the server no longer sends are removed; an empty value is stored as ""
    assertTrue(CoreTestSupport.esperar(() -> app.dbFunc().ValorParametro("Term_Prueba").equals("7")
        && cuenta("SELECT COUNT(*) FROM PARAMETROS WHERE CLAVE = 'Term_Viejo'") == 0));
    assertEquals(app.ImeiTerminal(), ws.de("ParametrosTerminal").get(0).valor("Imei"));
    // the user and password of the settings go as Basic authorization
    assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("terminal:clave".getBytes()),
        ws.de("ParametrosTerminal").get(0).autorizacion);
    assertEquals(1, cuenta("SELECT COUNT(*) FROM PARAMETROS WHERE CLAVE = 'Term_Vacio' AND VALOR = ''"));
  }

  @Test
  public void tablaDescargadaPorPaginasSegunElUltimoId() throws Exception {
    urlEnAjustes(ws.url());
    ws.respuestas.put("datosTabla", p -> ServidorWsPrueba.resultado("datosTabla", ServidorWsPrueba.dataSet(
        "<CodigoInterno>1</CodigoInterno><Codigo>C1</Codigo><NombreCliente>Uno</NombreCliente><LASTID>1</LASTID>",
        "<CodigoInterno>2</CodigoInterno><Codigo>C2</Codigo><NombreCliente /><LASTID>2</LASTID>")));
    ws.respuestas.put("datosTablaFModif_LId", p -> ServidorWsPrueba.resultado("datosTablaFModif_LId",
        p.valor("lastId").equals("2")
            ? ServidorWsPrueba.dataSet("<CodigoInterno>3</CodigoInterno><Codigo>C3</Codigo><NombreCliente>Tres</NombreCliente><LASTID />")
            : ServidorWsPrueba.dataSet()));

    app.wsCl().datosTabla("clientes");

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM sqlite_master WHERE name = 'Clientes'") == 1
        && cuenta("SELECT COUNT(*) FROM Clientes") == 3));
    assertEquals("clientes", ws.de("datosTabla").get(0).valor("nombreTabla"));
    assertEquals(1, ws.de("datosTablaFModif_LId").size());
    assertEquals("", app.getLastIdClientes());
    assertEquals("", app.dbHelp().ExecuteScalar_String("SELECT NombreCliente FROM Clientes WHERE CodigoInterno = 2"));
  }

  @Test
  public void emparejarConLaVarianteQueOfreceElServidor() throws Exception {
    ws.paginaServicio = "<html><a href=\"RegistrarServicio.asmx?op=EmparejarImei2\">EmparejarImei2</a></html>";
    ws.respuestas.put("EmparejarImei2", p -> ServidorWsPrueba.resultado("EmparejarImei2",
        ServidorWsPrueba.guardado(true, "", 0, "", 0)));
    ws.respuestas.put("ImeiValido", p -> ServidorWsPrueba.resultado("ImeiValido", "true"));
    urlEnAjustes(ws.url());
    // the service page is probed in the background
    assertTrue(CoreTestSupport.esperar(() -> ws.gets.get() >= 1));
    Thread.sleep(300);

    app.wsCl().EmparejarImei("EMP-1", "tecnico@example.org", 0, "");

    assertTrue(CoreTestSupport.esperar(() -> "Terminal Emparejado".equals(ShadowToast.getTextOfLatestToast())));
    ServidorWsPrueba.Peticion p = ws.de("EmparejarImei2").get(0);
    assertEquals("EMP-1", p.valor("codEmparj"));
    assertEquals("tecnico@example.org", p.valor("email"));
    // a paired terminal is checked at once
    assertTrue(CoreTestSupport.esperar(() -> ws.de("ImeiValido").size() > 0));
  }

  @Test
  public void sinUrlElEmparejamientoTerminaEnElMensajeDelCodigo() throws Exception {
    app.wsCl().EmparejarImei("EMP-1", "", 0, "");

    assertTrue(CoreTestSupport.esperar(() -> "Error EmparejarImei. Sin Respuesta.".equals(ShadowToast.getTextOfLatestToast())));
    assertTrue(ws.peticiones.isEmpty());
  }

  @Test
  public void siLaUrlPrincipalNoRespondeSeUsaLaDeRespaldo() throws Exception {
    ServidorWsPrueba caido = new ServidorWsPrueba();
    caido.estadoGet = 503;
    try {
      app.SetWsUrlBackup(ws.url());
      urlEnAjustes(caido.url());
      // the new URL is probed in the background: the backup answers, the primary does not
      assertTrue(CoreTestSupport.esperar(() -> ws.gets.get() > 0));
      Thread.sleep(300);
      ws.respuestas.put("ParametrosTerminal", p -> ServidorWsPrueba.resultado("ParametrosTerminal",
          "<Parametro><Clave>Term_Prueba</Clave><Valor>backup</Valor></Parametro>"));

      app.wsCl().ParametrosTerminal(false, false);

      assertTrue(CoreTestSupport.esperar(() -> app.dbFunc().ValorParametro("Term_Prueba").equals("backup")));
      assertTrue(caido.de("ParametrosTerminal").isEmpty());
    } finally {
      caido.parar();
    }
  }

  /** The URL in the settings and the client's background probe of it finished. */
  private void conectar() throws Exception {
    urlEnAjustes(ws.url());
    assertTrue(CoreTestSupport.esperar(() -> ws.gets.get() >= 1));
    Thread.sleep(300);
  }

  @Test
  public void codigoPendienteSeEnviaYElRegistroQuedaTraspasado() throws Exception {
    conectar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios_Codigos (IdSitio, Codigo, Traspasado) VALUES (12, 'TAG-9', 0)");
    int pendientes = app.envWs().RegistrosPendientes();
    ws.respuestas.put("Asociar_TagSitio", p -> ServidorWsPrueba.resultado("Asociar_TagSitio", "true"));

    app.envWs().TransmitirCodigosAsociados();

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Sitios_Codigos WHERE Codigo = 'TAG-9' AND Traspasado = 1") == 1));
    ServidorWsPrueba.Peticion p = ws.de("Asociar_TagSitio").get(0);
    assertEquals("TAG-9", p.valor("tag"));
    assertEquals("12", p.valor("idSitio"));
    assertEquals(pendientes - 1, app.envWs().RegistrosPendientes());
  }

  @Test
  public void pruebaDeConexionVaALaUrlDeLosAjustes() throws Exception {
    app.SetWsUrl(ws.url());
    ws.respuestas.put("GuardarServicio", p -> ServidorWsPrueba.resultado("GuardarServicio",
        "<Guardado>true</Guardado><Mensaje>Servicio registrado</Mensaje><actDisponible>false</actDisponible>"
            + "<confDisponible>false</confDisponible><DesActTerminal>false</DesActTerminal><QuitarAplicacion>false</QuitarAplicacion>"));
    PruebaWS prueba = new PruebaWS(app);

    prueba.ProbarWebService();

    assertTrue(prueba.guardado);
    assertEquals("Servicio registrado", prueba.msgWs);
    assertEquals("5454054", ws.de("GuardarServicio").get(0).valor("TNfc"));
  }

  @Test
  public void datosPendientesEnZipQuedanEnLaBaseLocal() throws Exception {
    app.SetWsUrl(ws.url());
    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
    try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos)) {
      zos.putNextEntry(new java.util.zip.ZipEntry("traspasos_pendientes.xml"));
      zos.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet><Traspasos_Pendientes>"
          + "<Serie>TR</Serie><Numero>5</Numero><TipoActivo>1</TipoActivo><Serv_Serie>S</Serv_Serie>"
          + "<Serv_Numero>9</Serv_Numero><Observaciones>Cambio de planta</Observaciones></Traspasos_Pendientes>"
          + "</NewDataSet>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
      zos.closeEntry();
    }
    ws.zipDatos = bos.toByteArray();

    app.dtCache2().DescargarDatosZip(true);

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Traspasos_Pendientes WHERE Serie = 'TR' AND Numero = 5") == 1));
    assertEquals("Imei=" + app.ImeiTerminal(), ws.consultaDatos);
    assertEquals("Cambio de planta", app.dbHelp().ExecuteScalar_String("SELECT Observaciones FROM Traspasos_Pendientes"));
  }

  @Test
  public void conTokenObligatorioSePideSemillaYTokenYLuegoSeEnvia() throws Exception {
    conectar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('Term_TokenObligatorio', '1')");
    // the server's side of the handshake, with the app's own cipher standing for the shared key
    ws.respuestas.put("SemillaToken", p -> ServidorWsPrueba.resultado("SemillaToken", app.Cifrar_Aes("Hora:083000")));
    ws.respuestas.put("ObtenerToken", p -> ServidorWsPrueba.resultado("ObtenerToken",
        app.Descifrar_Aes(p.valor("Secreto")).equals("083000")
            ? "<Token>TK-1</Token><FechaBaja>2030-01-01T00:00:00</FechaBaja>" : "<Token />"));
    ws.respuestas.put("ImeiValido", p -> ServidorWsPrueba.resultado("ImeiValido",
        "TK-1".equals(p.valor("token")) ? "true" : "false"));

    app.wsCl().SemillaToken(false, false);

    assertTrue(CoreTestSupport.esperar(() -> "TK-1".equals(app.get_ws_Token())));
    assertEquals(app.GetDeviceId(), ws.de("ObtenerToken").get(0).valor("DeviceId"));
    assertEquals("1", app.wsCl().ws_ImeiValido());
    assertEquals(app.GetDeviceId(), ws.de("ImeiValido").get(0).valor("DeviceId"));
  }

  @Test
  public void servicioPendienteSeEnviaYSeAplicaLaRespuesta() throws Exception {
    conectar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_Tareas (IdTarea, IdSitio, Fecha, HoraIni, HoraFin, TipoServicio, "
        + "CodigoEmpleado, Observaciones, Traspasado, RowGuid) VALUES (31, 4, '2026-12-16 08:00:00', "
        + "'2026-12-16 08:00:00', '2026-12-16 08:20:00', 2, 5, 'Limpieza hall', 0, 'guid-31')");
    // an empty Serie in the answer arrives as anyType{} and is stored as ""
    ws.respuestas.put("GuardarTarea", p -> ServidorWsPrueba.resultado("GuardarTarea",
        ServidorWsPrueba.guardado(true, "", 0, "", 812).replace("<Serie></Serie>", "<Serie />")));

    app.envWs().TransmitirTarea(31, false, false);

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM PDA_Tareas WHERE IdTarea = 31 AND Traspasado = 1 AND Numero = 812 AND Serie = ''") == 1));
    ServidorWsPrueba.Peticion p = ws.de("GuardarTarea").get(0);
    assertEquals("4", p.valor("IdSitio"));
    assertEquals("Limpieza hall", p.valor("Observaciones"));
  }

  @Test
  public void servicioRechazadoQuedaPendienteConElMensajeDelServidor() throws Exception {
    conectar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_Tareas (IdTarea, IdSitio, Fecha, TipoServicio, Traspasado, RowGuid) "
        + "VALUES (32, 4, '2026-12-16 08:00:00', 2, 0, 'guid-32')");
    ws.respuestas.put("GuardarTarea", p -> ServidorWsPrueba.resultado("GuardarTarea",
        ServidorWsPrueba.guardado(false, "Sitio inexistente", 17, "", 0)));

    app.envWs().TransmitirTarea(32, false, false);

    assertTrue(CoreTestSupport.esperar(() -> "Error Guardar Tarea WS (32)[17] Sitio inexistente".equals(ShadowToast.getTextOfLatestToast())));
    assertEquals(1, cuenta("SELECT COUNT(*) FROM PDA_Tareas WHERE IdTarea = 32 AND Traspasado = 0"));
  }

  /** The modules the terminal's parameters switch on, so the cache refresh asks for every table. */
  private static final String[] MODULOS = {
      "Activo_PartesServicios", "Activo_PartesTrabajo", "Activo_ServiciosPendientes",
      "Activo_SeguimientoIncidencias", "Term_ServiciosCompletados", "Term_FichajeHuella",
      "Term_CargarProductos", "Term_FichajeEmpleado", "Term_SelectFiltroRecorrido",
      "Term_RespServcPend_AlVuelo", "Term_EntregaProductos", "Term_CerrarSegIncidencias",
      "Term_CargarListasProductos", "Terminales_LoginRequerido", "Term_VerFicherosEmpleado",
      "Term_VerDatosSitiosHijos", "Term_VerDatosSitioPadre", "Term_Servc_InfAmbtSitio",
      "Term_ServPend_OrdenRecorrido", "Term_ServPendRecursos", "Term_RegistrarHuellas",
      "Term_Planos_Ambitos", "Term_IdentificarEmpleado", "Term_FiltServPendHorEmpleado",
      "Term_FichajeEmpldCargarIncompletos", "Term_FichajeCargarIncompletos", "Term_EmpleadosExternos",
      "Term_ComprobacionFichajes", "Term_CargarTraspasosPendientes", "Term_CargarTipDocs",
      "Term_CargarSitiosContactos", "Term_CargarResxStrings", "Term_CargarRespServPend",
      "Term_CargarRecorridos", "Term_CargarPartesTrabajo", "Term_CargarMunicipios",
      "Term_CargarHorariosEmpleados", "Term_CargarFichTipoSitios", "Term_CargarFichTipServ",
      "Term_CargarFichSitios", "Term_CargarFichSitServPend", "Term_CargarContenedores",
      "Term_AsignarServPend", "Term_AsignarProveedor", "Term_AsignarClienteSitio",
      "Term_AsignarClienteServc", "Term_AltaServcHuella", "Sitios_MultiplesPadres"};

  @Test
  public void actualizarCachePideCadaTablaYCadaUnaQuedaSincronizada() throws Exception {
    conectar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('BDVersion', '9.1')");
    for (String k : MODULOS)
      app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('" + k + "', '1')");
    app.DBVersion(true);
    java.util.function.Function<ServidorWsPrueba.Peticion, String> vacia =
        p -> ServidorWsPrueba.resultado(p.op, ServidorWsPrueba.dataSet());
    ws.respuestas.put("datosTabla", vacia);
    ws.respuestas.put("datosTablaFModif", vacia);
    ws.respuestas.put("datosTablaFModif_LId", vacia);
    ws.respuestas.put("ActualizarParametroTerminal", p -> ServidorWsPrueba.resultado("ActualizarParametroTerminal",
        ServidorWsPrueba.guardado(true, "", 0, "", 0)));
    ws.respuestas.put("ObtenerTraducciones_String", p -> ServidorWsPrueba.resultado("ObtenerTraducciones_String", "{}"));

    new ActualizarCache(app).ActualizarDatosCache();

    java.util.Set<String> pedidas = new java.util.TreeSet<>();
    long[] ultimo = {0, 0};
    // the tables go out one after another: done when every one asked is settled and no more come
    assertTrue(CoreTestSupport.esperar(() -> {
      if (ws.peticiones.size() != ultimo[0]) {
        ultimo[0] = ws.peticiones.size();
        ultimo[1] = System.currentTimeMillis();
        return false;
      }
      if (System.currentTimeMillis() - ultimo[1] < 1000) return false;
      pedidas.clear();
      for (ServidorWsPrueba.Peticion p : ws.peticiones)
        if (p.op.startsWith("datosTabla"))
          pedidas.add(p.valor("nombreTabla").toLowerCase(java.util.Locale.ROOT).replace("_servpend", ""));
      synchronized (app) {
        return !pedidas.isEmpty() && app._arrCache.keySet().containsAll(pedidas);
      }
    }));
    java.util.List<String> fallidas = new java.util.ArrayList<>();
    for (String t : pedidas) if (!Boolean.TRUE.equals(app._arrCache.get(t))) fallidas.add(t);
    assertEquals(java.util.Collections.emptyList(), fallidas);
    assertTrue(pedidas.toString(), pedidas.size() > 90);
    assertEquals(app.ImeiTerminal(), ws.de("ActualizarParametroTerminal").get(0).valor("Imei"));
  }

  @Test
  public void ficherosDeLosSitiosSeDescarganConLaAutorizacionDeLosAjustes() throws Exception {
    conectar();
    app.SetWsUser("terminal");
    app.SetWsPass("clave");
    app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('Term_CargarFichSitios', '1')");
    ws.ficheros.put("g-7", "PDF-1".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    ws.respuestas.put("datosTabla", p -> ServidorWsPrueba.resultado("datosTabla", ServidorWsPrueba.dataSet(
        "<CodigoSitio>4</CodigoSitio><NumeroFichero>1</NumeroFichero><TipoFichero>1</TipoFichero>"
            + "<NombreFichero>plano.pdf</NombreFichero><rowguid>g-7</rowguid><Borrado>false</Borrado>"
            + "<UrlDescarga>Fichero.ashx?id=g-7</UrlDescarga>")));

    app.wsCl().datosTabla("sitios_ficheros");

    java.io.File f = new java.io.File(app.CarpetaFicheros() + "/g-7");
    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Sitios_Ficheros WHERE CodigoSitio = 4 AND NumeroFichero = 1") == 1));
    assertTrue(f.exists());
    assertEquals("PDF-1", new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("terminal:clave".getBytes()), ws.autorizacionFichero);
    assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("terminal:clave".getBytes()),
        ws.de("datosTabla").get(0).autorizacion);
  }

  @Test
  public void tablaPedidaEnElHiloQueLlamaSeAplicaYQuedaSincronizada() throws Exception {
    urlEnAjustes(ws.url());
    ws.respuestas.put("datosTabla", p -> ServidorWsPrueba.resultado("datosTabla", ServidorWsPrueba.dataSet(
        "<CodigoInterno>1</CodigoInterno><Codigo>C1</Codigo><NombreCliente>Uno</NombreCliente><LASTID />")));

    app.wsCl().datosTabla("clientes", false, true, "");

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Clientes") == 1
        && Boolean.TRUE.equals(app._arrCache.get("clientes"))));
  }

  @Test
  public void unaPantallaAvisadaSabeQueTablaTermino() throws Exception {
    urlEnAjustes(ws.url());
    ws.respuestas.put("datosTabla", p -> ServidorWsPrueba.resultado("datosTabla", ServidorWsPrueba.dataSet(
        "<CodigoInterno>1</CodigoInterno><Codigo>C1</Codigo><NombreCliente>Uno</NombreCliente><LASTID />")));
    java.util.List<String> avisadas = new java.util.concurrent.CopyOnWriteArrayList<>();
    app.addTablaSincronizadaListener(avisadas::add);

    app.wsCl().datosTabla("clientes");

    assertTrue(CoreTestSupport.esperar(() -> avisadas.contains("clientes")));
  }

  @Test
  public void ficherosDeUnServicioSinTablaEnLaRespuestaNoParanLaApp() throws Exception {
    urlEnAjustes(ws.url());
    ws.respuestas.put("DescargaManualFicherosServicio",
        p -> "<DescargaManualFicherosServicioResponse xmlns=\"http://tempuri.org/\" />");

    app.wsCl().DescargrFicherosServicio("g-1");

    // the answer is handled on the main looper: an exception there ends the test
    assertTrue(CoreTestSupport.esperar(() -> ws.de("DescargaManualFicherosServicio").size() == 1));
    CoreTestSupport.terminarAsyncTasks();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
