/*
 * Stand-in for the back-office SOAP server (the ASMX web service RegistrarServicio.asmx) that the
 * app pairs its terminal with, downloads its parameters and tables from, and sends its service
 * reports, work reports, clockings and files to. Plain JDK: com.sun.net.httpserver and org.w3c.dom.
 *
 * It answers on 127.0.0.1 only:
 *   POST .../RegistrarServicio.asmx   SOAP 1.1 operations (namespace http://tempuri.org/), see Operaciones
 *   GET  .../RegistrarServicio.asmx   the service page listing each operation as RegistrarServicio.asmx?op=Name
 *   GET  .../GetData.aspx?Imei=...    the zip of pending-work tables TablasCache2 reads
 *   GET  .../Fichero.ashx?id=ROWGUID  a kept file, by the UrlDescarga the tables give
 *   GET  .../SeleccionProductos.ashx?...&imei=..&idEmpleado=..  the products selection (JSON) of the
 *                                     products alarm (parameter Term_WSSelecionProductos)
 *   GET  /descargas/NAME              a file of the seed's descargas/ folder (the app update, wsad_url_apk)
 *   GET/POST /planos/?CodigoSitio=..     the site plans page and its forms (a paired terminal's Imei), see Planos
 * Its data starts from a seed folder (tables/*.csv, parametros.csv, parametros_xml/, traducciones/,
 * descargas/) and keeps, in memory, what it receives. Started from main, it prints one line per
 * request it answers: method, path and, for SOAP, the operation.
 *
 * Start: java stubs.server.BackOfficeServer [port=8089] [seed folder=stubs/server/seed]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class BackOfficeServer {
    public static final String SERVICIO = "RegistrarServicio.asmx";

    private final HttpServer http;
    public final Operaciones ops;
    private final Planos planos;
    /** Where the line of each request answered goes (main: standard output); none when null. */
    PrintStream registro;

    public BackOfficeServer(int port, Path seed) throws IOException {
        ops = new Operaciones(seed);
        planos = new Planos(ops);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::atender);
        http.setExecutor(Executors.newFixedThreadPool(4));
        ops.servidor = "http://127.0.0.1:" + port();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL to give the app's web-service setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/WebService/" + SERVICIO;
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String p : q.split("&")) {
            int i = p.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
            m.put(k.toLowerCase(Locale.ROOT), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String fin = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            String op = null;
            if (path.startsWith("/planos/") && ops.terminal(q.getOrDefault("imei", "")) == null) {
                enviar(ex, 403, "text/plain", "Terminal no emparejado".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/planos/") && method.equals("GET")) {
                enviar(ex, 200, "text/html; charset=utf-8", planos.pagina(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/planos/") && method.equals("POST")) {
                // a form kept, then the page again (its URL)
                if (!planos.guardar(q, query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))))
                    enviar(ex, 404, "text/plain", "Punto de control no encontrado".getBytes(StandardCharsets.UTF_8));
                else {
                    ex.getResponseHeaders().set("Location", ex.getRequestURI().toString());
                    enviar(ex, 303, "text/plain", new byte[0]);
                }
            } else if (fin.endsWith(".asmx") && method.equals("POST")) {
                op = soap(ex);
            } else if (fin.endsWith(".asmx") && method.equals("GET")) {
                enviar(ex, 200, "text/html; charset=utf-8", pagina(q.get("op")).getBytes(StandardCharsets.UTF_8));
            } else if (fin.equals("getdata.aspx") && method.equals("GET")) {
                if (ops.terminal(q.getOrDefault("imei", "")) == null) enviar(ex, 403, "text/plain", "Terminal no emparejado".getBytes(StandardCharsets.UTF_8));
                else enviar(ex, 200, "application/zip", ops.zipDatos("1".equals(q.get("sinrespuestas"))));
            } else if (fin.equals("seleccionproductos.ashx") && method.equals("GET")) {
                if (ops.terminal(q.getOrDefault("imei", "")) == null) enviar(ex, 403, "text/plain", "Terminal no emparejado".getBytes(StandardCharsets.UTF_8));
                else enviar(ex, 200, "application/json; charset=utf-8", ops.productosJson().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/descargas/") && method.equals("GET")) {
                byte[] b = ops.descarga(path.substring("/descargas/".length()));
                if (b == null) enviar(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else enviar(ex, 200, "application/octet-stream", b);
            } else if (fin.equals("fichero.ashx") && method.equals("GET")) {
                byte[] b = ops.fichero(q.getOrDefault("id", ""));
                if (b == null) enviar(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else enviar(ex, 200, "application/octet-stream", b);
            } else {
                enviar(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            if (registro != null) registro.println(method + " " + path + (op == null ? "" : " " + op));
        } catch (Exception e) {
            enviar(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers a SOAP request; returns its operation (null when the request could not be read). */
    private String soap(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String xml;
        String op = null;
        int status = 200;
        try {
            Soap.Request r = Soap.parse(body);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic "))
                r.credenciales = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            if (accion != null) {
                accion = accion.replace("\"", "").trim();
                if (!accion.isEmpty()) {
                    if (!accion.startsWith(Soap.NS))
                        throw new Operaciones.Fault("Server did not recognize the value of HTTP Header SOAPAction: " + accion + ".");
                    r.op = accion.substring(Soap.NS.length()).trim();
                }
            }
            op = r.op;
            xml = ops.atender(r);
        } catch (Operaciones.Fault f) {
            status = 500;
            xml = Soap.fault("Client", f.getMessage());
        } catch (Exception e) {
            status = 500;
            xml = Soap.fault("Server", "Server was unable to process request. ---> " + e);
        }
        enviar(ex, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        return op;
    }

    /** The ASMX service page: one RegistrarServicio.asmx?op=Name link per operation, as the client's probe reads. */
    String pagina(String op) {
        StringBuilder sb = new StringBuilder("<html><head><title>RegistrarServicio Web Service</title></head><body>\n");
        if (op != null) {
            sb.append("<h2>").append(Soap.esc(op)).append("</h2>\n<p>SOAP 1.1 POST ").append(SERVICIO)
                .append(", SOAPAction: ").append(Soap.NS).append(Soap.esc(op)).append("</p>\n");
        } else {
            sb.append("<h2>RegistrarServicio</h2>\n<p>The following operations are supported.</p>\n<ul>\n");
            for (String o : operaciones())
                sb.append("<li><a href=\"").append(SERVICIO).append("?op=").append(o).append("\">").append(o).append("</a></li>\n");
            sb.append("</ul>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    static TreeSet<String> operaciones() {
        TreeSet<String> s = new TreeSet<>(Operaciones.SPECS.keySet());
        s.addAll(java.util.List.of("datosTabla", "datosTablaFModif", "datosTablaFModif_LId", "datosTablaServicio",
            "datosTablaSitiosManual", "datosTablaServiciosAsignarEmpleado", "datosTablaEmpleadosAsignarServicios",
            "DescargaManualFicherosServicio", "ImeiValido", "EmparejarImei", "EmparejarImei2", "EmparejarImei3",
            "EmparejarImei4", "DesEmparejarImei", "ActualizarInfoImei", "ParametrosTerminal", "ParametrosXmlTerminal",
            "ActualizarParametroTerminal", "HoraUtcServidor", "SemillaToken", "ObtenerToken", "ObtenerTraducciones_String",
            "InformacionSitio", "Asociar_TagSitio", "Asociar_TagSitioTipoServicio", "Asociar_TagEmpleado",
            "MarcarServicioDatosCompletos", "MarcarParteServicioDatosCompletos", "MarcarAlmacenTraspasoDatosCompletos",
            "RegitroLogServicio", "ActualizarEstadoServicio", "ExisteFichajeEmpleadoPendiente",
            "ExisteFichajeEmpleadoMinIntervalo", "ObtenerCodigoSeguimientoServicio", "AsignarServicioPendiente",
            "AsignarEmpleadoServicio", "GuardarServicio", "GuardarTraspasoActivosLineas", "GuardarEventosDispositivo"));
        return s;
    }

    private static void enviar(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed");
        BackOfficeServer s = new BackOfficeServer(port, seed);
        s.registro = System.out;
        s.start();
        System.out.println("Back-office stand-in on " + s.url() + " (data: " + seed.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
