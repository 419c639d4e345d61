package syrador.ad.cleantec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SOAP endpoint on 127.0.0.1 for the tests of the web-service client: each operation answers
 * from a function of the request body; a GET answers the service page the client's probe reads.
 */
class ServidorWsPrueba {

  static final String RUTA = "/WebService/RegistrarServicio.asmx";

  /** One request received: the operation (from SOAPAction) and the XML body. */
  static class Peticion {
    final String op;
    final String cuerpo;
    final String autorizacion;

    Peticion(String op, String cuerpo, String autorizacion) {
      this.op = op;
      this.cuerpo = cuerpo;
      this.autorizacion = autorizacion;
    }

    /** Text of the first element with this local name in the request, or null. */
    String valor(String nombre) {
      Matcher m = Pattern.compile("<(?:\\w+:)?" + nombre + "(?:\\s[^>]*)?>([^<]*)</").matcher(cuerpo);
      return m.find() ? m.group(1) : null;
    }
  }

  private final HttpServer server;
  final List<Peticion> peticiones = new CopyOnWriteArrayList<>();
  final Map<String, Function<Peticion, String>> respuestas = new ConcurrentHashMap<>();
  volatile String paginaServicio = "<html><body>RegistrarServicio</body></html>";
  volatile int estadoGet = 200;
  /** What GetData.aspx answers (the zip of the pending data), and the query it was asked with. */
  volatile byte[] zipDatos;
  volatile String consultaDatos;
  /** Files Fichero.ashx?id=... serves, and the Authorization header it was last asked with. */
  final Map<String, byte[]> ficheros = new ConcurrentHashMap<>();
  volatile String autorizacionFichero;
  final java.util.concurrent.atomic.AtomicInteger gets = new java.util.concurrent.atomic.AtomicInteger();

  ServidorWsPrueba() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(RUTA, this::atender);
    server.createContext("/WebService/Fichero.ashx", ex -> {
      autorizacionFichero = ex.getRequestHeaders().getFirst("Authorization");
      String q = ex.getRequestURI().getQuery();
      byte[] f = q == null ? null : ficheros.get(q.replaceAll("^id=([^&]*).*$", "$1"));
      ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
      try (OutputStream os = ex.getResponseBody()) {
        if (f != null) os.write(f);
      }
    });
    server.createContext("/WebService/GetData.aspx", ex -> {
      consultaDatos = ex.getRequestURI().getQuery();
      byte[] zip = zipDatos;
      ex.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
      try (OutputStream os = ex.getResponseBody()) {
        if (zip != null) os.write(zip);
      }
    });
    server.start();
  }

  String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + RUTA;
  }

  void parar() {
    server.stop(0);
  }

  /** Operations received, in order, with this name. */
  List<Peticion> de(String op) {
    List<Peticion> r = new CopyOnWriteArrayList<>();
    for (Peticion p : peticiones) if (p.op.equals(op)) r.add(p);
    return r;
  }

  /** {@code <OpResponse><OpResult>contenido</OpResult></OpResponse>}. */
  static String resultado(String op, String contenido) {
    return "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + contenido
        + "</" + op + "Result></" + op + "Response>";
  }

  /** The result object (ObjWsResult) the Guardar* operations answer. */
  static String guardado(boolean ok, String mensaje, int numError, String serie, int numero) {
    return "<Guardado>" + ok + "</Guardado><Mensaje>" + mensaje + "</Mensaje><NumeroError>" + numError
        + "</NumeroError><Serie>" + serie + "</Serie><Numero>" + numero + "</Numero>"
        + "<NumeroServicio>0</NumeroServicio><NumeroLinea>0</NumeroLinea><CodigoArea>A1</CodigoArea>";
  }

  /** Rows as a DataSet: each row is a run of {@code <Col>value</Col>}. */
  static String dataSet(String... filas) {
    StringBuilder sb = new StringBuilder("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet>");
    for (String f : filas) sb.append("<Table>").append(f).append("</Table>");
    return sb.append("</NewDataSet></diffgr:diffgram>").toString();
  }

  private void atender(HttpExchange ex) throws IOException {
    try {
      if (ex.getRequestMethod().equals("GET")) {
        gets.incrementAndGet();
        responder(ex, estadoGet, paginaServicio, "text/html");
        return;
      }
      String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String accion = ex.getRequestHeaders().getFirst("SOAPAction");
      String op = accion == null ? "" : accion.replace("\"", "").replace("http://tempuri.org/", "").trim();
      Peticion p = new Peticion(op, cuerpo, ex.getRequestHeaders().getFirst("Authorization"));
      peticiones.add(p);
      Function<Peticion, String> f = respuestas.get(op);
      if (f == null) {
        responder(ex, 500, sobre("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
            + "Server did not recognize the value of HTTP SOAPAction: " + op + "</faultstring></soap:Fault>"), "text/xml");
        return;
      }
      responder(ex, 200, sobre(f.apply(p)), "text/xml; charset=utf-8");
    } catch (RuntimeException e) {
      responder(ex, 500, "error", "text/plain");
    }
  }

  private static String sobre(String cuerpo) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
        + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>" + cuerpo
        + "</soap:Body></soap:Envelope>";
  }

  private static void responder(HttpExchange ex, int estado, String texto, String tipo) throws IOException {
    byte[] out = texto.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", tipo);
    ex.sendResponseHeaders(estado, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }
}
