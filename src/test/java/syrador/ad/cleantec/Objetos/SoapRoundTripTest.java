package syrador.ad.cleantec.Objetos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A request through the ksoap2 replacement against a small SOAP endpoint on 127.0.0.1: a
 * KvmSerializable of the app out, a nested result, a fault and a non-SOAP error back.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapRoundTripTest {

  private static final String NS = "http://tempuri.org/";
  private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private HttpServer server;
  private String url;
  private final Map<String, String> seen = new ConcurrentHashMap<>();

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/WebService/RegistrarServicio.asmx", ex -> {
      String action = ex.getRequestHeaders().getFirst("SOAPAction");
      seen.put("action", action);
      seen.put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
      seen.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
      seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      int status = 200;
      String answer;
      if (action.equals(NS + "GuardarTraspasoActivos")) {
        answer = envelope("<GuardarTraspasoActivosResponse xmlns=\"http://tempuri.org/\">\n"
            + "  <GuardarTraspasoActivosResult>\n"
            + "    <Guardado>true</Guardado>\n    <Mensaje />\n    <NumeroError>0</NumeroError>\n"
            + "    <Serie>TR</Serie>\n    <Numero>42</Numero>\n    <NumeroServicio>0</NumeroServicio>\n"
            + "    <NumeroLinea>0</NumeroLinea>\n    <CodigoArea>A&amp;1</CodigoArea>\n"
            + "    <Extra xsi:nil=\"true\" />\n"
            + "  </GuardarTraspasoActivosResult>\n</GuardarTraspasoActivosResponse>");
      } else if (action.equals(NS + "GuardarTraspasoActivosLineas")) {
        status = 500;
        answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode>"
            + "<faultstring>Tarea inexistente</faultstring><detail /></soap:Fault>");
      } else {
        status = 503;
        answer = "<html><body>Service Unavailable</body>";
      }
      byte[] out = answer.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", status == 503 ? "text/html" : "text/xml; charset=utf-8");
      ex.sendResponseHeaders(status, out.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(out);
      }
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/WebService/RegistrarServicio.asmx";
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"" + ENV + "\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n<soap:Body>\n" + body
        + "\n</soap:Body>\n</soap:Envelope>";
  }

  private static SoapSerializationEnvelope envelopeFor(SoapObject request) {
    SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    env.dotNet = true;
    env.setOutputSoapObject(request);
    env.addMapping(NS, "ObjTraspasoActivos", ObjWsTraspasoActivos.ObjWsTraspasoActivos_CLASS);
    new MarshalDate().register(env);
    new MarshalFloat().register(env);
    return env;
  }

  private static String child(Element parent, String name) {
    return parent.getElementsByTagNameNS(NS, name).item(0).getTextContent();
  }

  @Test
  public void kvmObjectOut_nestedResultFaultAndHttpErrorBack() throws Exception {
    ObjWsTraspasoActivos trp = new ObjWsTraspasoActivos();
    trp.Imei = "IMEI-1";
    trp.IdTraspaso = 7;
    trp.Fecha = new Date(Date.UTC(124, 2, 5, 10, 20, 30));
    trp.Traspasado = true;
    trp.Observaciones = "a < b";
    SoapObject request = new SoapObject(NS, "GuardarTraspasoActivos");
    request.addProperty("ObjTrp", trp);
    request.addProperty("token", null);
    SoapSerializationEnvelope env = envelopeFor(request);
    List<HeaderProperty> headers = new ArrayList<>();
    headers.add(new HeaderProperty("Authorization", "Basic dTpw"));
    HttpTransportSE transport = new HttpTransportSE(url, 5000);

    transport.call(NS + "GuardarTraspasoActivos", env, headers);

    // What went out: a .NET-style SOAP 1.1 request, the object's properties in its own order
    assertEquals(NS + "GuardarTraspasoActivos", seen.get("action"));
    assertEquals("Basic dTpw", seen.get("auth"));
    assertTrue(seen.get("type").startsWith("text/xml"));
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder()
        .parse(new ByteArrayInputStream(seen.get("body").getBytes(StandardCharsets.UTF_8)));
    Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
    Element op = (Element) body.getElementsByTagNameNS(NS, "GuardarTraspasoActivos").item(0);
    Element obj = (Element) op.getElementsByTagNameNS(NS, "ObjTrp").item(0);
    assertEquals(17, obj.getChildNodes().getLength());
    assertEquals("Imei", obj.getFirstChild().getLocalName());
    assertEquals("RowGuid", obj.getLastChild().getLocalName());
    assertEquals("7", child(obj, "IdTraspaso"));
    assertEquals("2024-03-05T10:20:30.000Z", child(obj, "Fecha"));
    assertEquals("true", child(obj, "Traspasado"));
    assertEquals("a < b", child(obj, "Observaciones"));
    assertTrue(obj.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type").endsWith(":ObjTraspasoActivos"));
    Element token = (Element) op.getElementsByTagNameNS(NS, "token").item(0);
    assertEquals("true", token.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));

    // What came back: a nested result read by the app's own class
    ObjWsResult res = new ObjWsResult((SoapObject) env.bodyIn);
    assertTrue(res.Guardado);
    assertEquals("anyType{}", res.Mensaje);
    assertEquals("TR", res.Serie);
    assertEquals(42, res.Numero);
    assertEquals("A&1", res.CodigoArea);
    SoapObject result = (SoapObject) env.getResponse();
    assertEquals(9, result.getPropertyCount());
    assertNull(result.getProperty("Extra"));
    try {
      result.getProperty("NoExiste");
      fail("a missing property must throw");
    } catch (RuntimeException expected) {
    }

    // A SOAP fault under HTTP 500 lands in bodyIn and is thrown by getResponse
    // (the request nests hand-built SoapObjects, as the lines of a transfer are sent)
    SoapObject lineas = new SoapObject(NS, "GuardarTraspasoActivosLineas");
    lineas.addProperty("Imei", "IMEI-1");
    SoapObject objLins = new SoapObject(NS, "objLins");
    SoapObject linea = new SoapObject(NS, "ObjTraspasoActivosLin");
    linea.addProperty("NumeroLinea", 3);
    objLins.addSoapObject(linea);
    lineas.addSoapObject(objLins);
    SoapSerializationEnvelope envFault = envelopeFor(lineas);
    transport.call(NS + "GuardarTraspasoActivosLineas", envFault);
    assertTrue(seen.get("body").contains(
        "<objLins><ObjTraspasoActivosLin><NumeroLinea i:type=\"d:int\">3</NumeroLinea></ObjTraspasoActivosLin></objLins>"));
    assertTrue(envFault.bodyIn instanceof SoapFault);
    assertEquals("Tarea inexistente", ((SoapFault) envFault.bodyIn).faultstring);
    try {
      envFault.getResponse();
      fail("a fault must be thrown");
    } catch (SoapFault f) {
      assertEquals("Tarea inexistente", f.getMessage());
    }

    // An error status without a SOAP envelope
    try {
      transport.call(NS + "Otra", envelopeFor(new SoapObject(NS, "Otra")));
      fail("a non-SOAP error must throw");
    } catch (HttpResponseException e) {
      assertEquals(503, e.getStatusCode());
    }
    if (transport.getServiceConnection() != null) transport.getServiceConnection().disconnect();
  }

  /** A reply record as the envelope reads it: each element's text under its name. */
  private static SoapObject registro(String nombre, String... pares) {
    SoapObject obj = new SoapObject(NS, nombre);
    for (int i = 0; i < pares.length; i += 2) obj.addProperty(pares[i], pares[i + 1]);
    return obj;
  }

  @Test
  public void workPartAndClockReviewRepliesKeepTheirTimesOfDay() {
    ObjWsParteTrabajo parte = new ObjWsParteTrabajo(registro("ObjParteTrabajo", "Imei", "IMEI-1", "IdParte", "3",
        "Fecha", "2024-03-05T00:00:00", "HoraInicio", "2024-03-05T08:15:00", "HoraFin", "2024-03-05T14:30:45.5",
        "HoraModificado", "2024-03-05T14:31:02", "CodigoZona", "Z1", "CodigoTurno", "1", "CodigoEmpleado", "7",
        "Observaciones", "", "Finalizado", "true", "HoraEntrada", "2024-03-05T08:20:00",
        "HoraSalida", "2024-03-05T14:25:00", "Traspasado", "false", "Area", "A", "Serie", "PT", "Numero", "12",
        "RowGuid", "g-3", "FirmaBase64", ""));
    assertEquals(new Date(Date.UTC(124, 2, 5, 0, 0, 0)), parte.Fecha);
    assertEquals(new Date(Date.UTC(124, 2, 5, 8, 15, 0)), parte.HoraInicio);
    assertEquals(new Date(Date.UTC(124, 2, 5, 14, 30, 45)), parte.HoraFin);
    assertEquals(new Date(Date.UTC(124, 2, 5, 14, 31, 2)), parte.HoraModificado);
    assertEquals(new Date(Date.UTC(124, 2, 5, 8, 20, 0)), parte.HoraEntrada);
    assertEquals(new Date(Date.UTC(124, 2, 5, 14, 25, 0)), parte.HoraSalida);

    ObjWsRevFichaje rev = new ObjWsRevFichaje(registro("ObjRevFichaje", "Imei", "IMEI-1", "PSerie", "PT",
        "PNumero", "12", "NumeroLinea", "2", "Fecha", "2024-03-05T00:00:00", "HoraEntrada", "2024-03-05T08:20:00",
        "HoraSalida", "2024-03-05T14:25:00", "CodigoEmpleado", "7", "CodigoSitio", "4", "TipoServicio", "1",
        "TipoServicio_Salida", "2", "rowguid", "g-4"));
    assertEquals(new Date(Date.UTC(124, 2, 5, 0, 0, 0)), rev.Fecha);
    assertEquals(new Date(Date.UTC(124, 2, 5, 8, 20, 0)), rev.HoraEntrada);
    assertEquals(new Date(Date.UTC(124, 2, 5, 14, 25, 0)), rev.HoraSalida);
  }
}
