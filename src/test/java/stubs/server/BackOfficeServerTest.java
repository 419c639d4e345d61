package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The back-office stand-in answers SOAP 1.1 requests shaped as the app's client sends them. */
public class BackOfficeServerTest {
  private BackOfficeServer server;

  @Before
  public void start() throws Exception {
    server = new BackOfficeServer(0, Path.of("stubs/server/seed"));
    server.ops.tamPagina = 2;
    server.start();
  }

  @After
  public void stop() {
    server.stop();
  }

  private Document call(String op, String params) throws Exception {
    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body><" + op
        + " xmlns=\"http://tempuri.org/\" id=\"o0\">" + params + "</" + op + "></v:Body></v:Envelope>";
    HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("SOAPAction", "http://tempuri.org/" + op);
    c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
    try (OutputStream os = c.getOutputStream()) {
      os.write(xml.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, c.getResponseCode());
    try (InputStream in = c.getInputStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
    }
  }

  private static String value(Document d, String name) {
    NodeList n = d.getElementsByTagNameNS("*", name);
    return n.getLength() == 0 ? null : n.item(0).getTextContent();
  }

  /** The rows of a DataSet reply, as the client's readers walk them: result / diffgram / NewDataSet / row. */
  private static List<Map<String, String>> rows(Document d) {
    List<Map<String, String>> out = new ArrayList<>();
    for (Node t : Soap.children((Element) d.getElementsByTagNameNS("*", "NewDataSet").item(0))) {
      Map<String, String> row = new LinkedHashMap<>();
      for (Element c : Soap.children((Element) t)) row.put(c.getLocalName(), c.getTextContent());
      out.add(row);
    }
    return out;
  }

  private static final String IMEI = "<Imei>350000000000001</Imei>";

  @Test
  public void pairingThenPagedReadThenSavedSiteComesBackInTheNextRead() throws Exception {
    // pairing: only the terminal's pairing code pairs the device
    assertEquals("false", value(call("ImeiValido", IMEI), "ImeiValidoResult"));
    Document bad = call("EmparejarImei", IMEI + "<codEmparj>9999</codEmparj><Descrip>ACME - X1</Descrip>");
    assertEquals("false", value(bad, "Guardado"));
    Document ok = call("EmparejarImei", IMEI + "<codEmparj>1111</codEmparj><Descrip>ACME - X1</Descrip>");
    assertEquals("true", value(ok, "Guardado"));
    assertEquals("T1", value(ok, "Serie"));
    assertEquals("true", value(call("ImeiValido", IMEI), "ImeiValidoResult"));

    // paged read: the last row of a full page carries LASTID; the next page starts after it
    Thread.sleep(1100); // Hora_Servidor has whole seconds: read in a later second than the seed's load
    List<Map<String, String>> page1 = rows(call("datosTabla", IMEI + "<nombreTabla>Sitios</nombreTabla>"));
    assertEquals(2, page1.size());
    String lastId = page1.get(1).get("LASTID");
    List<Map<String, String>> page2 = rows(call("datosTablaFModif_LId", IMEI + "<nombreTabla>Sitios</nombreTabla>"
        + "<fechaModif>1900-01-01T00:00:00.000</fechaModif><lastId>" + lastId + "</lastId>"));
    assertEquals(1, page2.size());
    assertEquals("S003", page2.get(0).get("Codigo"));
    assertFalse(page2.get(0).containsKey("LASTID"));
    String hora = page2.get(0).get("Hora_Servidor");

    // a new site gets its code from the server and is the only row changed since the last read
    Thread.sleep(1100);
    Document saved = call("GuardarSitio", IMEI + "<ObjSit i:type=\"n0:ObjSitio\">" + IMEI
        + "<CodigoInterno>0</CodigoInterno><Codigo i:nil=\"true\" /><Descripcion>Almacén Sur</Descripcion>"
        + "<CodigoZona>Z2</CodigoZona><RowGuid>7a000000-0000-4000-8000-000000000001</RowGuid></ObjSit>");
    assertEquals("true", value(saved, "Guardado"));
    assertEquals("4", value(saved, "Numero"));
    List<Map<String, String>> changed = rows(call("datosTablaFModif", IMEI + "<nombreTabla>Sitios</nombreTabla>"
        + "<fechaModif>" + hora + "</fechaModif>"));
    assertEquals(1, changed.size());
    assertEquals("Almacén Sur", changed.get(0).get("Descripcion"));
    assertEquals("4", changed.get(0).get("CodigoInterno"));
    assertTrue(changed.get(0).get("Hora_Servidor").length() >= 19);
  }
}
