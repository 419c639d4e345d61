/*
 * The operations of the back-office SOAP server stand-in (see BackOfficeServer): each SOAP
 * operation the app's client sends, answered from the data held in DataStore, and each record the
 * app sends kept there, so later reads return it.
 */
package stubs.server;

import static stubs.server.DataStore.num;
import static stubs.server.DataStore.val;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Operaciones {

    /** A SOAP fault to answer instead of a result. */
    public static class Fault extends Exception {
        public Fault(String message) {
            super(message);
        }
    }

    /** Tables whose readers read LASTID and so can be paged (lower case). */
    static final Set<String> PAGINADAS = Set.of("cuestionarios_opciones", "cuestionarios_preguntas", "sitios",
        "sitios_huerfanos", "tiposservicios", "sitios_contratos", "empleados_huellas", "empleados_huellas_tipo2",
        "incidencias", "productos", "sitios_ambitos", "gruposservicioslin", "tiposservicios_ficheros",
        "sitios_ficheros", "sitios_ficheros_servpend", "tipossitios_ficheros", "empleados_ficheros", "clientes",
        "listasproductos_lineas", "cuestionarios_visibilidad", "sitios_plagasaux", "productos_ambitos",
        "productos_lotesnumerosserie", "sitios_contactos", "sitios_contactos_ambitos");

    /**
     * Tables whose client resumes from the key of its last row, "a/b" (empleados_ficheros:
     * "CodigoEmpleado/NumeroFichero"), not from a LASTID of the server: paged in key order.
     */
    static final Map<String, String[]> CLAVES = Map.of(
        "empleados_ficheros", new String[] {"CodigoEmpleado", "NumeroFichero"},
        "tiposservicios_ficheros", new String[] {"TipoServicio", "NumeroFichero"},
        "sitios_ficheros", new String[] {"CodigoSitio", "NumeroFichero"},
        "tipossitios_ficheros", new String[] {"CodigoTipoSitio", "NumeroFichero"},
        "sitios_contactos", new String[] {"CodigoSitio", "NumContacto"});

    /** The tables of the GetData.aspx zip, as TablasCache2 names its files. */
    static final String[] TABLAS_ZIP = {"Partes_Servicios_Pendientes", "Servicios_Pendientes",
        "Servicios_Pendientes_Respuestas", "Servicios_Pendientes_Recursos", "Traspasos_Pendientes",
        "TraspasosLineas_Pendientes"};

    /** Operations answered without a token even when the terminal's parameters make it mandatory. */
    static final Set<String> SIN_TOKEN = Set.of("SemillaToken", "ObtenerToken", "HoraUtcServidor",
        "ObtenerTraducciones_String", "GuardarServicio");

    /**
     * Operations a terminal calls before its parameters tell it that a token is needed, sending then
     * no token element at all: answered without one, ParametrosTerminal adding Token_NoValido so
     * the client asks for its token at once.
     */
    static final Set<String> ANTES_DEL_TOKEN = Set.of("ImeiValido", "EmparejarImei", "EmparejarImei2",
        "EmparejarImei3", "EmparejarImei4", "ParametrosTerminal", "ParametrosXmlTerminal");

    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final DataStore db = new DataStore();
    final LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
    final LinkedHashMap<String, String> parametrosXml = new LinkedHashMap<>();
    final Path carpeta;
    int tamPagina = 100;
    /** The stand-in's own address, put for "{servidor}" in the parameters (their URLs). */
    String servidor = "http://127.0.0.1:8089";
    private final Map<String, String> semillas = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> caducidades = new HashMap<>();

    public Operaciones(Path carpeta) throws IOException {
        this.carpeta = carpeta;
        db.loadCsvFolder(carpeta.resolve("tables"));
        Path p = carpeta.resolve("parametros.csv");
        if (Files.exists(p))
            for (Map<String, String> r : DataStore.readCsv(p))
                parametros.put(r.get("Clave"), r.getOrDefault("Valor", ""));
        Path px = carpeta.resolve("parametros_xml");
        if (Files.isDirectory(px))
            try (Stream<Path> fs = Files.list(px)) {
                for (Path f : (Iterable<Path>) fs.sorted()::iterator) {
                    String n = f.getFileName().toString();
                    if (n.endsWith(".xml"))
                        parametrosXml.put(n.substring(0, n.length() - 4), Files.readString(f, StandardCharsets.UTF_8));
                }
            }
    }

    // ---- dispatch ---------------------------------------------------------------------------------

    public String atender(Soap.Request r) throws Fault {
        String op = r.op;
        String imei = imei(r);
        boolean sinToken = r.param("token") == null && ANTES_DEL_TOKEN.contains(op);
        if (!SIN_TOKEN.contains(op) && !sinToken && tokenObligatorio() && !tokenValido(imei, r.text("token"))) {
            if (op.startsWith("datosTabla") || op.startsWith("Existe") || op.equals("ImeiValido")
                || op.startsWith("Parametros") || op.startsWith("Marcar") || op.startsWith("Asociar_")
                || op.equals("InformacionSitio") || op.equals("ObtenerCodigoSeguimientoServicio")
                || op.equals("RegitroLogServicio") || op.equals("ActualizarEstadoServicio")
                || op.equals("DescargaManualFicherosServicio")) {
                if (op.startsWith("Parametros")) return parametrosRespuesta(op, Map.of("Token_NoValido", "1"));
                throw new Fault("Token no válido");
            }
            return Soap.response(op, new Resultado(false, "Token no válido", 121).xml());
        }
        switch (op) {
            case "datosTabla":
            case "datosTablaFModif":
            case "datosTablaFModif_LId":
                return Soap.response(op, leerTabla(r.text("nombreTabla", ""), r.text("fechaModif"), r.text("lastId", "")));
            case "datosTablaServicio":
                return Soap.response(op, tablaServicio(r.text("nombreTabla", ""), r.text("IdSvc", "")));
            case "datosTablaSitiosManual":
                return Soap.response(op, sitiosManual(r.text("nombreTabla", ""), r.object("filtros")));
            case "datosTablaServiciosAsignarEmpleado":
                return Soap.response(op, serviciosAsignarEmpleado(r.object("filtros")));
            case "datosTablaEmpleadosAsignarServicios":
                return Soap.response(op, empleadosAsignarServicios(r.object("filtros")));
            case "DescargaManualFicherosServicio":
                return Soap.response(op, ficherosServicio(r.text("rowidSvc", "")));
            case "ImeiValido":
                return bool(op, terminal(imei) != null);
            case "EmparejarImei":
            case "EmparejarImei2":
            case "EmparejarImei3":
            case "EmparejarImei4":
                return Soap.response(op, emparejar(r, imei).xml());
            case "DesEmparejarImei":
                return Soap.response(op, desemparejar(imei, r.text("codEmparj", "")).xml());
            case "ActualizarInfoImei":
                return Soap.response(op, actualizarInfoImei(r, imei).xml());
            case "ParametrosTerminal":
                if (terminal(imei) == null) return parametrosRespuesta(op, Map.of());
                Map<String, String> ps = parametrosDe(imei);
                if (sinToken && tokenObligatorio()) ps.put("Token_NoValido", "1");
                return parametrosRespuesta(op, ps);
            case "ParametrosXmlTerminal":
                return parametrosRespuesta(op, terminal(imei) == null ? Map.of() : parametrosXml);
            case "ActualizarParametroTerminal":
                return Soap.response(op, actualizarParametro(imei, r.text("Clave", ""), r.text("Valor", "")).xml());
            case "HoraUtcServidor":
                return Soap.response(op, Soap.esc(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .format(OffsetDateTime.now(ZoneOffset.UTC))));
            case "SemillaToken":
                return Soap.primitive(op, semilla(imei, r.credenciales));
            case "ObtenerToken":
                return Soap.response(op, token(imei, r.text("Secreto", ""), r.credenciales));
            case "ObtenerTraducciones_String":
                return Soap.primitive(op, traducciones(r.text("idioma", "")));
            case "InformacionSitio":
                return Soap.response(op, informacionSitio(r.text("tagSitio", "")));
            case "Asociar_TagSitio":
            case "Asociar_TagSitioTipoServicio":
                return bool(op, asociarTagSitio(r.text("tag", ""), r.integer("idSitio"), r.integer("tipoServicio")));
            case "Asociar_TagEmpleado":
                return bool(op, asociarTagEmpleado(r.text("tag", ""), r.integer("codEmpld")));
            case "MarcarServicioDatosCompletos":
                return bool(op, servicioCompleto(op, r.text("rowidSvc", "")));
            case "MarcarParteServicioDatosCompletos":
                return bool(op, marcar(op, r.text("rowidParteSvc", ""), "Partes_Servicios_Completados"));
            case "MarcarAlmacenTraspasoDatosCompletos":
                return bool(op, marcar(op, r.text("rowIdT", ""), "Almacenes_Traspasos"));
            case "RegitroLogServicio":
                db.insert("LogServicios", valores(r));
                return bool(op, true);
            case "ActualizarEstadoServicio":
                return bool(op, actualizarEstado(r.text("rowIdSvc", ""), r.text("codEstado", "0")));
            case "ExisteFichajeEmpleadoPendiente":
                return bool(op, fichajePendiente(r.integer("codEmpleado")));
            case "ExisteFichajeEmpleadoMinIntervalo":
                return bool(op, fichajeMinIntervalo(r.integer("codEmpleado")));
            case "ObtenerCodigoSeguimientoServicio":
                return Soap.primitive(op, codigoSeguimiento(r.text("rowidSvc", "")));
            case "AsignarServicioPendiente":
                return Soap.response(op, asignar(r, imei, r.integer("codTerminal"), 0).xml());
            case "AsignarEmpleadoServicio":
                return Soap.response(op, asignar(r, imei, 0, r.integer("codEmpleado")).xml());
            case "GuardarServicio":
                return Soap.response(op, guardarServicio(r));
            case "GuardarTraspasoActivosLineas":
                return Soap.response(op, guardarLista(imei, "TraspasosActivos_Lineas", r, "objLins").xml());
            case "GuardarEventosDispositivo":
                return Soap.response(op, guardarLista(imei, "EventosDispositivo", r, "eventos").xml());
            default:
                Spec s = SPECS.get(op);
                if (s != null) return Soap.response(op, (op.startsWith("Borrar") ? borrar(s, r, imei) : guardar(s, r, imei)).xml());
                throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + Soap.NS + op + ".");
        }
    }

    static String imei(Soap.Request r) {
        String i = r.text("Imei");
        if (i == null) i = r.text("imei");
        if (i == null) {
            Map<String, String> o = r.firstObject();
            if (o != null) i = o.get("Imei");
        }
        return i == null ? "" : i;
    }

    static String bool(String op, boolean b) {
        return Soap.primitive(op, b ? "true" : "false");
    }

    /** The flat parameters of a request, without the token pair. */
    static Map<String, String> valores(Soap.Request r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : r.params.keySet()) {
            if (k.equals("DeviceId") || k.equals("token")) continue;
            m.put(k, Soap.text(r.params.get(k)));
        }
        return m;
    }

    // ---- dates --------------------------------------------------------------------------------------

    /** Millis of a date sent by the client; Long.MIN_VALUE for none or the 1900 "empty date". */
    static long fecha(String s) {
        if (s == null || s.trim().length() < 10) return Long.MIN_VALUE;
        s = s.trim().replace(' ', 'T');
        if (s.matches(".*T.*[+-]\\d{4}$")) s = s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
        long t;
        try {
            t = OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (Exception e) {
            try {
                t = LocalDateTime.parse(s.length() == 10 ? s + "T00:00:00" : s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return Long.MIN_VALUE;
            }
        }
        return t < -2208988800000L + 366L * 86400000L * 50 ? Long.MIN_VALUE : t; // before 1950: no date
    }

    static String ahora() {
        return LOCAL.format(LocalDateTime.now());
    }

    // ---- table reads --------------------------------------------------------------------------------

    /** Copies of the rows' columns, taken under the store's lock. */
    List<Map<String, String>> filas(List<DataStore.Row> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (db) {
            for (DataStore.Row r : rows) out.add(new LinkedHashMap<>(r.cols));
        }
        return out;
    }

    /**
     * Rows of the table changed at or after fechaModif (to the second), after the row lastId, at
     * most one page when the table's reader pages. Each row carries Hora_Servidor (the time of this
     * read, the client's next fechaModif); while more rows remain, each row of the page carries its
     * LASTID, the key the next page starts after: the row's internal id, or for the tables of
     * CLAVES its key "a/b", the rows then going in key order.
     */
    String leerTabla(String tabla, String fechaModif, String lastId) {
        long desde = fecha(fechaModif);
        if (desde != Long.MIN_VALUE) desde = desde - Math.floorMod(desde, 1000L);
        String[] clave = CLAVES.get(tabla.toLowerCase(Locale.ROOT));
        String[] trasClave = clave == null || lastId.isBlank() ? null : lastId.trim().split("/");
        long tras = 0;
        try {
            tras = lastId.isBlank() ? 0 : Long.parseLong(lastId.trim());
        } catch (NumberFormatException e) {
            tras = 0;
        }
        final long d = desde, t = tras;
        String hora = ahora();
        List<DataStore.Row> rows = db.select(tabla, r -> r.modif >= d && r.id > t
            && (trasClave == null || comparar(valoresClave(r, clave), trasClave) > 0));
        if (clave != null) rows.sort((a, b) -> comparar(valoresClave(a, clave), valoresClave(b, clave)));
        boolean paginar = PAGINADAS.contains(tabla.toLowerCase(Locale.ROOT));
        boolean mas = paginar && rows.size() > tamPagina;
        if (mas) rows = rows.subList(0, tamPagina);
        List<Map<String, String>> out = filas(rows);
        for (int i = 0; i < out.size(); i++) {
            Map<String, String> m = out.get(i);
            m.put("Hora_Servidor", hora);
            if (mas) m.put("LASTID", clave == null ? String.valueOf(rows.get(i).id) : String.join("/", valoresClave(rows.get(i), clave)));
        }
        return Soap.dataSet(out);
    }

    /** The row's values of the key's columns. */
    static String[] valoresClave(DataStore.Row r, String[] columnas) {
        String[] v = new String[columnas.length];
        for (int i = 0; i < columnas.length; i++) v[i] = r.get(columnas[i], "");
        return v;
    }

    static final String NUMERO = "-?\\d+(\\.\\d+)?";

    /** Two keys, part by part: numbers as numbers, text without regard to case. */
    static int comparar(String[] a, String[] b) {
        for (int i = 0; i < a.length && i < b.length; i++) {
            String x = a[i].trim(), y = b[i].trim();
            int c = x.matches(NUMERO) && y.matches(NUMERO)
                ? Double.compare(num(x), num(y)) : x.compareToIgnoreCase(y);
            if (c != 0) return c;
        }
        return 0;
    }

    DataStore.Row servicio(String rowguid) {
        if (rowguid == null || rowguid.isEmpty()) return null;
        for (String tb : new String[] {"Servicios_Pendientes", "Servicios_Completados"}) {
            DataStore.Row s = db.first(tb, r -> rowguid.equalsIgnoreCase(r.get("rowguid", "")));
            if (s != null) return s;
        }
        return null;
    }

    static Predicate<DataStore.Row> delServicio(DataStore.Row s) {
        return r -> r.get("Serie", "").equals(s.get("Serie", "")) && r.getInt("Numero") == s.getInt("Numero")
            && r.getInt("NumeroServicio") == s.getInt("NumeroServicio");
    }

    String tablaServicio(String tabla, String idSvc) {
        DataStore.Row s = servicio(idSvc);
        if (s == null) return Soap.dataSet(List.of());
        Predicate<DataStore.Row> p = delServicio(s);
        return Soap.dataSet(filas(db.select(tabla, r -> p.test(r) || idSvc.equalsIgnoreCase(r.get("RowidServicio", "")))));
    }

    static boolean vacio(String v) {
        return v == null || v.isBlank() || v.equals("0");
    }

    /** A text filter that is set and that the row's column does not equal (case aside). */
    static boolean difiere(Map<String, String> f, String filtro, DataStore.Row r, String col) {
        String v = f.get(filtro);
        return !vacio(v) && !v.equalsIgnoreCase(r.get(col, ""));
    }

    /** A number filter that is set (above 0) and that the row's column does not equal. */
    static boolean difiereNum(Map<String, String> f, String filtro, DataStore.Row r, String col) {
        double v = num(f.get(filtro));
        return v > 0 && v != num(r.get(col));
    }

    boolean sitioCumple(DataStore.Row s, Map<String, String> f) {
        if (difiere(f, "CodigoZona", s, "CodigoZona")) return false;
        if (difiere(f, "CodigoTipo", s, "CodigoTipo")) return false;
        if (difiereNum(f, "CodigoMunicipio", s, "CodigoMunicipio")) return false;
        if (num(f.get("RegistroPadre")) > 0 && !desciende(s, (int) num(f.get("RegistroPadre")))) return false;
        if (difiere(f, "CodigoPostal", s, "CodigoPostal")) return false;
        if (!vacio(f.get("Poblacion"))
            && !s.get("Poblacion", "").toLowerCase(Locale.ROOT).contains(f.get("Poblacion").toLowerCase(Locale.ROOT))) return false;
        if (!vacio(f.get("Direccion"))
            && !s.get("Direccion1", "").toLowerCase(Locale.ROOT).contains(f.get("Direccion").toLowerCase(Locale.ROOT))) return false;
        if (!vacio(f.get("CodigoAmbito"))) {
            String a = f.get("CodigoAmbito");
            int cod = s.getInt("CodigoInterno");
            if (!a.equalsIgnoreCase(s.get("CodigoAmbito", ""))
                && db.first("Sitios_Ambitos", r -> r.getInt("CodigoSitio") == cod && a.equalsIgnoreCase(r.get("CodigoAmbito", ""))) == null)
                return false;
        }
        double radio = num(f.get("RadioKm")), la = num(f.get("GpsLatitud")), lo = num(f.get("GpsLongitud"));
        if (radio > 0 && (la != 0 || lo != 0)) {
            double sla = num(s.get("Latitud")), slo = num(s.get("Longitud"));
            double dla = Math.toRadians(sla - la), dlo = Math.toRadians(slo - lo);
            double h = Math.sin(dla / 2) * Math.sin(dla / 2)
                + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(sla)) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
            if (6371 * 2 * Math.asin(Math.sqrt(h)) > radio) return false;
        }
        return true;
    }

    /**
     * The site hangs from the given one through its chain of RegistroPadre: the site plans' download
     * (RegistroPadre = the report's site) takes the site's plans and the control points on them, as
     * the pest-control screens read them (Sitios PC ON PC.RegistroPadre = ST.CodigoInterno, ST.RegistroPadre = site).
     */
    boolean desciende(DataStore.Row s, int padre) {
        Set<Integer> vistos = new HashSet<>();
        for (int p = s.getInt("RegistroPadre"); p > 0 && vistos.add(p); ) {
            if (p == padre) return true;
            final int q = p;
            DataStore.Row r = db.first("Sitios", x -> x.getInt("CodigoInterno") == q);
            p = r == null ? 0 : r.getInt("RegistroPadre");
        }
        return false;
    }

    /** The manual site download: the sites that pass the filters, their count, or their rows in the named table. */
    String sitiosManual(String tabla, Map<String, String> filtros) {
        Map<String, String> f = filtros == null ? Map.of() : filtros;
        List<DataStore.Row> sitios = db.select("Sitios", s -> sitioCumple(s, f));
        String t = tabla.toLowerCase(Locale.ROOT);
        if (t.equals("sitios_cuenta") || "true".equalsIgnoreCase(f.get("SoloContar")))
            return Soap.dataSet(List.of(Map.of("Cuenta", String.valueOf(sitios.size()))));
        if (t.equals("sitios")) return Soap.dataSet(filas(sitios));
        Set<Integer> cods = new HashSet<>();
        for (DataStore.Row s : sitios) cods.add(s.getInt("CodigoInterno"));
        String nombre = t.equals("plagasaux") ? "Sitios_PlagasAux" : tabla;
        return Soap.dataSet(filas(db.select(nombre, r -> cods.contains(r.getInt(r.get("IdSitio") != null ? "IdSitio" : "CodigoSitio")))));
    }

    String serviciosAsignarEmpleado(Map<String, String> filtros) {
        Map<String, String> f = filtros == null ? Map.of() : filtros;
        long t = fecha(f.get("Fecha"));
        String dia = t == Long.MIN_VALUE ? null
            : LOCAL.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())).substring(0, 10);
        return Soap.dataSet(filas(db.select("Servicios_Pendientes", s -> {
            if (dia != null && !s.get("Fecha", "").startsWith(dia)) return false;
            if (difiereNum(f, "CodigoEmpleado", s, "CodigoEmpleado")) return false;
            if (difiereNum(f, "TipoServicio", s, "Tipo")) return false;
            if (difiereNum(f, "CodigoSitio", s, "CodigoSitio")) return false;
            if (difiere(f, "CodigoZona", s, "CodigoZona")) return false;
            if (difiere(f, "CodigoArea", s, "Area")) return false;
            if (difiere(f, "Serie", s, "Serie")) return false;
            return !difiere(f, "CodigoSeguimiento", s, "CodigoSeguimiento");
        })));
    }

    /**
     * The employees that pass the filters, each with the count and total duration of the pending
     * services assigned to it. The filter's CodigoEmpleado is the employee whose services are
     * being reassigned, not a candidate: every employee stays a candidate.
     */
    String empleadosAsignarServicios(Map<String, String> filtros) {
        Map<String, String> f = filtros == null ? Map.of() : filtros;
        List<Map<String, String>> out = new ArrayList<>();
        for (DataStore.Row e : db.select("Empleados", e -> {
            if (difiere(f, "CodigoZona", e, "CodigoZona")) return false;
            if (difiere(f, "CodigoArea", e, "CodigoArea")) return false;
            return !difiere(f, "GrupoEmpleados", e, "CodigoGrupo");
        })) {
            int cod = e.getInt("CodigoInterno");
            List<DataStore.Row> sv = db.select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == cod);
            int dur = 0;
            for (DataStore.Row s : sv) dur += s.getInt("Duracion");
            Map<String, String> m = filas(List.of(e)).get(0);
            m.put("CuentaServicios", String.valueOf(sv.size()));
            m.put("DuracionServicios", String.valueOf(dur));
            out.add(m);
        }
        return Soap.dataSet(out);
    }

    /** The files kept for a service, each with the path the app downloads it from. */
    String ficherosServicio(String rowidSvc) {
        List<Map<String, String>> out = new ArrayList<>();
        for (DataStore.Row r : db.select("Servicios_Completados_Ficheros", r -> rowidSvc.equalsIgnoreCase(r.get("rowidSvc", "")))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("rowidSvc", rowidSvc);
            m.put("UrlDescarga", "Fichero.ashx?id=" + r.get("rowguid", ""));
            for (String c : new String[] {"rowguid", "NumeroFichero", "TipoFichero", "NombreFichero", "Observaciones", "TipoDocumento"})
                m.put(c, r.get(c));
            out.add(m);
        }
        return Soap.dataSet(out);
    }

    /** The bytes of a kept file by its rowguid (any table with a Fichero column), or null. */
    public byte[] fichero(String rowguid) {
        for (String t : db.tableNames()) {
            DataStore.Row r = db.first(t, x -> x.get("Fichero") != null && rowguid.equalsIgnoreCase(x.get("rowguid", "")));
            if (r != null) return Base64.getMimeDecoder().decode(r.get("Fichero"));
        }
        return null;
    }

    /**
     * The products selection of the products alarm (TablasCache.ProcesarJsonProductosWs): a JSON
     * array of the products, each with its stock (the seed's _Stock column).
     */
    public String productosJson() {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> p : filas(db.select("Productos", null))) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            for (String c : new String[] {"Codigo", "Descripcion", "CodigoZona", "CodigoTipo", "CodigoArea", "CodigoBarras"})
                sb.append(json(c)).append(':').append(json(p.getOrDefault(c, ""))).append(',');
            for (String c : new String[] {"CodigoInterno", "CodigoProveedor", "PrecioVenta", "PrecioCompra", "MaxDiasTransito"})
                sb.append(json(c)).append(':').append(p.getOrDefault(c, "").matches(NUMERO) ? p.get(c) : "0").append(',');
            sb.append("\"Desechable\":").append("true".equalsIgnoreCase(p.get("Desechable")));
            sb.append(",\"Reciclable\":").append("true".equalsIgnoreCase(p.get("Reciclable")));
            sb.append(",\"Stock\":").append((int) num(p.get("_Stock")));
            sb.append(",\"NumeroSerie\":null,\"Lote\":null}");
        }
        return sb.append(']').toString();
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A file of the seed's descargas/ folder, by its name; null when there is none. */
    public byte[] descarga(String nombre) throws IOException {
        Path f = carpeta.resolve("descargas").resolve(nombre).normalize();
        if (nombre.isEmpty() || !f.startsWith(carpeta.resolve("descargas").normalize()) || !Files.isRegularFile(f)) return null;
        return Files.readAllBytes(f);
    }

    /** The GetData.aspx zip: one XML file per pending-work table, rows as <tabla> elements. */
    public byte[] zipDatos(boolean sinRespuestas) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (String t : TABLAS_ZIP) {
                if (sinRespuestas && t.equals("Servicios_Pendientes_Respuestas")) continue;
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>");
                for (Map<String, String> m : filas(db.select(t, null))) {
                    sb.append("<tabla>");
                    // TablasCache2 reads the type of a pending work report as TipoServicio
                    if (t.equals("Partes_Servicios_Pendientes") && !m.containsKey("TipoServicio")) m.put("TipoServicio", m.get("Tipo"));
                    for (Map.Entry<String, String> c : m.entrySet())
                        if (!c.getKey().startsWith("_")) Soap.el(sb, c.getKey(), c.getValue());
                    sb.append("</tabla>\n");
                }
                sb.append("</NewDataSet>\n");
                zos.putNextEntry(new ZipEntry(t.toLowerCase(Locale.ROOT) + ".xml"));
                zos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    // ---- terminal: pairing, parameters, token -------------------------------------------------------

    DataStore.Row terminal(String imei) {
        if (imei == null || imei.isEmpty()) return null;
        return db.first("Terminales", t -> imei.equals(t.get("Imei")));
    }

    Resultado emparejar(Soap.Request r, String imei) {
        String cod = r.text("codEmparj", "");
        DataStore.Row t = db.first("Terminales", x -> !cod.isEmpty() && cod.equals(x.get("_CodigoEmparejamiento")));
        if (imei.isEmpty() || t == null) return new Resultado(false, "Código de emparejamiento no válido", 10);
        String actual = t.get("Imei", "");
        if (!actual.isEmpty() && !actual.equals(imei)) return new Resultado(false, "El terminal ya está emparejado con otro dispositivo", 11);
        // a device paired with another terminal leaves it
        for (DataStore.Row o : db.select("Terminales", x -> imei.equals(x.get("Imei")) && x != t)) db.update(o, mapa("Imei", ""));
        Map<String, String> v = mapa("Imei", imei, "Descripcion", r.text("Descrip", t.get("Descripcion", "")));
        if (r.text("email") != null) v.put("_Email", r.text("email"));
        DataStore.Row emp = null;
        if (r.integer("codEmpleado") > 0) {
            int ce = r.integer("codEmpleado");
            emp = db.first("Empleados", e -> e.getInt("CodigoInterno") == ce);
        } else if (!r.text("codAlfEmpleado", "").isEmpty()) {
            String ca = r.text("codAlfEmpleado");
            emp = db.first("Empleados", e -> ca.equalsIgnoreCase(e.get("Codigo", "")));
        }
        if ((r.integer("codEmpleado") > 0 || !r.text("codAlfEmpleado", "").isEmpty()) && emp == null)
            return new Resultado(false, "Empleado no encontrado", 13);
        if (emp != null) v.put("CodigoEmpleado", emp.get("CodigoInterno"));
        db.update(t, v);
        Resultado res = new Resultado(true, "", 0);
        res.serie = t.get("SerieServicios", "");
        res.numero = t.getInt("CodigoInterno");
        res.codigoArea = t.get("Area", "");
        return res;
    }

    Resultado desemparejar(String imei, String cod) {
        DataStore.Row t = terminal(imei);
        if (t == null || !cod.equals(t.get("_CodigoEmparejamiento"))) return new Resultado(false, "Terminal no emparejado con ese código", 12);
        db.update(t, mapa("Imei", ""));
        return new Resultado(true, "", 0);
    }

    Resultado actualizarInfoImei(Soap.Request r, String imei) {
        DataStore.Row t = terminal(imei);
        if (t == null) return noEmparejado();
        db.update(t, mapa("_ImeiReal", r.text("ImeiReal", ""), "_VersionApp", r.text("VersionApp", ""),
            "_Modelo", r.text("Modelo", ""), "_VersionOs", r.text("VersionOs", "")));
        return new Resultado(true, "", 0);
    }

    static Resultado noEmparejado() {
        return new Resultado(false, "Terminal no emparejado", 101);
    }

    /** The terminal's full parameter set: the server's, overlaid with what the terminal reported. */
    Map<String, String> parametrosDe(String imei) {
        Map<String, String> m = new LinkedHashMap<>(parametros);
        DataStore.Row t = terminal(imei);
        if (t != null && t.getInt("CodigoEmpleado") > 0) m.put("Term_CodEmpleado", t.get("CodigoEmpleado"));
        for (DataStore.Row p : db.select("Terminales_Parametros", x -> imei.equals(x.get("Imei"))))
            m.put(p.get("Clave"), p.get("Valor", ""));
        m.replaceAll((k, v) -> v == null ? null : v.replace("{servidor}", servidor));
        return m;
    }

    static String parametrosRespuesta(String op, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append("<Parametro>");
            Soap.el(sb, "Clave", e.getKey());
            Soap.el(sb, "Valor", e.getValue() == null ? "" : e.getValue());
            sb.append("</Parametro>");
        }
        return Soap.response(op, sb.length() == 0 ? null : sb.toString());
    }

    Resultado actualizarParametro(String imei, String clave, String valor) {
        if (terminal(imei) == null) return noEmparejado();
        String c = clave.trim();
        if (c.isEmpty()) return new Resultado(false, "Clave vacía", 2);
        DataStore.Row p = db.first("Terminales_Parametros", x -> imei.equals(x.get("Imei")) && c.equals(x.get("Clave")));
        if (p == null) db.insert("Terminales_Parametros", mapa("Imei", imei, "Clave", c, "Valor", valor));
        else db.update(p, mapa("Valor", valor));
        return new Resultado(true, "", 0);
    }

    boolean tokenObligatorio() {
        String v = parametros.getOrDefault("Term_TokenObligatorio", "").toLowerCase(Locale.ROOT);
        return v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("t") || v.equals("-1");
    }

    synchronized boolean tokenValido(String imei, String token) {
        String t = tokens.get(imei);
        return t != null && t.equals(token) && caducidades.get(imei) > System.currentTimeMillis();
    }

    /**
     * The seed of a terminal's token: "Hora:" and a text only the server knows, ciphered as the
     * client deciphers it (CleanTECApp.Descifrar_Aes). The client sends the text back ciphered
     * as its Secreto.
     */
    synchronized String semilla(String imei, String credenciales) throws Fault {
        String s = UUID.randomUUID().toString().replace("-", "");
        semillas.put(imei, s);
        return aes(Cipher.ENCRYPT_MODE, credenciales, "Hora:" + s);
    }

    /** A token for a terminal whose secret is its last seed's text; valid for a day. */
    synchronized String token(String imei, String secreto, String credenciales) throws Fault {
        String s = semillas.remove(imei);
        if (s == null || secreto.isEmpty() || !s.equals(aes(Cipher.DECRYPT_MODE, credenciales, secreto)))
            throw new Fault("Semilla no solicitada o secreto no válido");
        String t = UUID.randomUUID().toString();
        long baja = System.currentTimeMillis() + 86400000L;
        tokens.put(imei, t);
        caducidades.put(imei, baja);
        StringBuilder sb = new StringBuilder();
        Soap.el(sb, "Token", t);
        Soap.el(sb, "FechaBaja", LOCAL.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(baja), ZoneId.systemDefault())));
        return sb.toString();
    }

    /**
     * The token exchange's cipher, as the client's (CleanTECApp.Cifrar_Aes/Descifrar_Aes): AES/CBC
     * with PKCS5 padding, its key the SHA-256 of "user:password" of the web service (the Basic
     * authorization's; ":" when the client sends none), its IV the MD5 of that key; Base64 text.
     */
    static String aes(int modo, String credenciales, String texto) throws Fault {
        try {
            byte[] clave = MessageDigest.getInstance("SHA-256").digest(credenciales.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(modo, new SecretKeySpec(clave, "AES"), new IvParameterSpec(MessageDigest.getInstance("MD5").digest(clave)));
            if (modo == Cipher.ENCRYPT_MODE)
                return Base64.getEncoder().encodeToString(c.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(texto)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fault("Secreto no válido");
        }
    }

    String traducciones(String idioma) {
        try {
            for (String n : new String[] {idioma.toLowerCase(Locale.ROOT), "es"}) {
                Path f = carpeta.resolve("traducciones").resolve(n + ".json");
                if (!n.isEmpty() && !n.contains("/") && !n.contains("\\") && !n.contains("..") && Files.exists(f))
                    return Files.readString(f, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // no file: an empty set of translations
        }
        return "{}";
    }

    // ---- sites, tags, services, clockings ------------------------------------------------------------

    String informacionSitio(String tag) {
        DataStore.Row cod = db.first("Sitios_Codigos", r -> tag.equalsIgnoreCase(r.get("Codigo", "")));
        int id = cod == null ? -1 : cod.getInt("IdSitio");
        DataStore.Row s = db.first("Sitios", r -> r.getInt("CodigoInterno") == id || tag.equalsIgnoreCase(r.get("Codigo", "")));
        StringBuilder sb = new StringBuilder();
        Soap.el(sb, "CodigoInterno", s == null ? "0" : s.get("CodigoInterno", "0"));
        Soap.el(sb, "Codigo", s == null ? "" : s.get("Codigo", ""));
        Soap.el(sb, "Descripcion", s == null ? "" : s.get("Descripcion", ""));
        Soap.el(sb, "CodigoAlternativo", s == null ? "" : s.get("CodigoAlternativo", ""));
        Soap.el(sb, "DescripcionAlternativa", s == null ? "" : s.get("DescripcionAlternativa", ""));
        Soap.el(sb, "Observaciones", s == null ? "" : s.get("Observaciones", ""));
        Soap.el(sb, "gLa", s == null ? "0" : s.get("Latitud", "0"));
        Soap.el(sb, "gLo", s == null ? "0" : s.get("Longitud", "0"));
        return sb.toString();
    }

    boolean asociarTagSitio(String tag, int idSitio, int tipoServicio) {
        if (tag.isEmpty() || db.first("Sitios", s -> s.getInt("CodigoInterno") == idSitio) == null) return false;
        DataStore.Row c = db.first("Sitios_Codigos", r -> tag.equalsIgnoreCase(r.get("Codigo", "")));
        Map<String, String> v = mapa("IdSitio", String.valueOf(idSitio), "Codigo", tag, "TipoServicio", String.valueOf(tipoServicio));
        if (c == null) db.insert("Sitios_Codigos", v);
        else db.update(c, v);
        return true;
    }

    boolean asociarTagEmpleado(String tag, int codEmpleado) {
        DataStore.Row e = db.first("Empleados", x -> x.getInt("CodigoInterno") == codEmpleado);
        if (tag.isEmpty() || e == null) return false;
        db.update(e, mapa("NumeroTarjeta", tag));
        return true;
    }

    boolean marcar(String op, String rowguid, String... tablas) {
        if (rowguid.isEmpty()) return false;
        db.insert("DatosCompletos", mapa("Operacion", op, "rowguid", rowguid));
        for (String t : tablas)
            for (DataStore.Row r : db.select(t, x -> rowguid.equalsIgnoreCase(x.get("rowguid", ""))))
                db.update(r, mapa("DatosIncompletos", "false"));
        return true;
    }

    /** The terminal's task for a service is complete: the pending service it stood for leaves the pending tables, with its answers. */
    boolean servicioCompleto(String op, String rowguid) {
        if (!marcar(op, rowguid, "Servicios_Completados")) return false;
        DataStore.Row s = db.first("Servicios_Pendientes", r -> rowguid.equalsIgnoreCase(r.get("rowguid", "")));
        if (s != null) {
            db.delete("Servicios_Pendientes_Respuestas", delServicio(s));
            db.delete("Servicios_Pendientes", r -> r == s);
        }
        return true;
    }

    boolean actualizarEstado(String rowguid, String estado) {
        DataStore.Row s = db.first("Servicios_Pendientes", r -> rowguid.equalsIgnoreCase(r.get("rowguid", "")));
        if (s == null) return false;
        db.update(s, mapa("CodigoEstado", estado));
        return true;
    }

    boolean fichajePendiente(int codEmpleado) {
        return db.first("FichajesEmpleados", f -> f.getInt("CodigoEmpleado") == codEmpleado
            && fecha(f.get("HoraEntrada")) != Long.MIN_VALUE && fecha(f.get("HoraSalida")) == Long.MIN_VALUE) != null;
    }

    /** Whether the employee clocked in or out within the last Term_FichjEmpld_MinIntervalo minutes. */
    boolean fichajeMinIntervalo(int codEmpleado) {
        double min = num(parametros.get("Term_FichjEmpld_MinIntervalo"));
        if (min <= 0) return false;
        long limite = System.currentTimeMillis() - (long) (min * 60000);
        return db.first("FichajesEmpleados", f -> f.getInt("CodigoEmpleado") == codEmpleado
            && Math.max(fecha(f.get("HoraEntrada")), fecha(f.get("HoraSalida"))) >= limite) != null;
    }

    String codigoSeguimiento(String rowguid) throws Fault {
        DataStore.Row s = servicio(rowguid);
        if (s == null) throw new Fault("Servicio no encontrado");
        if (s.get("CodigoSeguimiento", "").isEmpty()) db.update(s, mapa("CodigoSeguimiento", nuevoCodigoSeguimiento()));
        return s.get("CodigoSeguimiento");
    }

    String nuevoCodigoSeguimiento() {
        int m = Math.max(db.max("Servicios_Pendientes", "CodigoSeguimiento", null),
            db.max("Servicios_Completados", "CodigoSeguimiento", null));
        return String.valueOf(Math.max(m, 1000) + 1);
    }

    Resultado asignar(Soap.Request r, String imei, int codTerminal, int codEmpleado) {
        if (terminal(imei) == null) return noEmparejado();
        String serie = r.text("Serie", "");
        int numero = r.integer("Numero"), ns = r.integer("NumServicio");
        DataStore.Row s = db.first("Servicios_Pendientes", x -> serie.equals(x.get("Serie", ""))
            && x.getInt("Numero") == numero && x.getInt("NumeroServicio") == ns);
        if (s == null) return new Resultado(false, "Servicio pendiente no encontrado", 20);
        Map<String, String> v = new LinkedHashMap<>();
        if (codTerminal > 0) {
            DataStore.Row t = db.first("Terminales", x -> x.getInt("CodigoInterno") == codTerminal);
            if (t == null) return new Resultado(false, "Terminal no encontrado", 21);
            v.put("_CodigoTerminal", String.valueOf(codTerminal));
            if (t.getInt("CodigoEmpleado") > 0) v.put("CodigoEmpleado", t.get("CodigoEmpleado"));
        }
        if (codEmpleado > 0) {
            if (db.first("Empleados", e -> e.getInt("CodigoInterno") == codEmpleado) == null)
                return new Resultado(false, "Empleado no encontrado", 13);
            v.put("CodigoEmpleado", String.valueOf(codEmpleado));
        }
        db.update(s, v);
        Resultado res = new Resultado(true, "", 0);
        res.serie = serie;
        res.numero = numero;
        res.numeroServicio = ns;
        res.codigoArea = s.get("Area", "");
        return res;
    }

    String guardarServicio(Soap.Request r) {
        Map<String, String> o = r.firstObject();
        boolean ok = o != null && terminal(o.getOrDefault("Imei", "")) != null;
        if (ok) db.insert("Servicios", o);
        StringBuilder sb = new StringBuilder();
        Soap.el(sb, "Guardado", ok ? "true" : "false");
        Soap.el(sb, "Mensaje", ok ? "" : (o == null ? "Faltan datos" : "Terminal no emparejado"));
        for (String c : new String[] {"actDisponible", "confDisponible", "DesActTerminal", "QuitarAplicacion"})
            Soap.el(sb, c, "false");
        return sb.toString();
    }

    Resultado guardarLista(String imei, String tabla, Soap.Request r, String lista) {
        if (terminal(imei) == null) return noEmparejado();
        Map<String, String> comunes = valores(r);
        comunes.remove(lista);
        int n = 0;
        for (Map<String, String> o : Soap.list(r.param(lista))) {
            Map<String, String> v = new LinkedHashMap<>(comunes);
            v.putAll(o);
            db.insert(tabla, v);
            n++;
        }
        Resultado res = new Resultado(true, "", 0);
        res.numeroLinea = n;
        return res;
    }

    // ---- Guardar* / Borrar* -------------------------------------------------------------------------

    enum Asignar { NADA, SERIE_NUMERO, SERVICIO, CODIGO, LINEA, ID }

    /** Where a Guardar or Borrar operation keeps its object, how it finds an existing row and what it numbers. */
    static final class Spec {
        final String tabla;
        final String[][] claves;
        final Map<String, String> renombres;
        final Asignar asignar;
        final String columna;
        final String[] padre;
        final boolean plano;

        Spec(String tabla, String[][] claves, Map<String, String> renombres, Asignar asignar, String columna, String[] padre, boolean plano) {
            this.tabla = tabla;
            this.claves = claves;
            this.renombres = renombres;
            this.asignar = asignar;
            this.columna = columna;
            this.padre = padre;
            this.plano = plano;
        }
    }

    static final Map<String, String> RG = Map.of("RowGuid", "rowguid");
    static final Map<String, String> TAREA = Map.of("RowGuid", "rowguid", "IdSitio", "CodigoSitio", "TipoServicio", "Tipo",
        "Estado", "CodigoEstado", "CodigoArea", "Area", "CodCliente", "CodigoCliente");
    static final Map<String, String> FICHERO = Map.of("RowGuid", "rowguid", "Nombre", "NombreFichero",
        "FicheroBase64", "Fichero", "tipoDoc", "TipoDocumento");
    static final String[][] POR_RG = {{"rowguid"}};
    static final String[][] POR_LINEA = {{"RowIdLinea"}};
    static final String[] SERV = {"Serie", "Numero", "NumeroServicio"};

    static final Map<String, Spec> SPECS = new HashMap<>();

    static void spec(String op, String tabla, String[][] claves, Map<String, String> ren, Asignar a, String col, String[] padre) {
        SPECS.put(op, new Spec(tabla, claves, ren, a, col, padre, false));
    }

    static void plano(String op, String tabla, String[][] claves, Map<String, String> ren, Asignar a, String col, String[] padre) {
        SPECS.put(op, new Spec(tabla, claves, ren, a, col, padre, true));
    }

    static {
        spec("GuardarTarea", "Servicios_Completados", POR_RG, TAREA, Asignar.SERVICIO, null, null);
        spec("GuardarTareaParteServicio", "Servicios_Completados", POR_RG, TAREA, Asignar.SERVICIO, null, null);
        plano("BorrarTarea", "Servicios_Completados", new String[][] {SERV}, RG, Asignar.NADA, null, null);
        plano("BorrarTareaParteServicio", "Servicios_Completados", new String[][] {{"rowguid"}, SERV}, RG, Asignar.NADA, null, null);
        spec("GuardarIncidencia", "Servicios_Completados_Incidencias", POR_RG, RG, Asignar.LINEA, "NumIncidencia", SERV);
        spec("BorrarIncidencia", "Servicios_Completados_Incidencias", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroServicio", "NumIncidencia"}}, RG, Asignar.NADA, null, null);
        spec("GuardarRespuesta", "Servicios_Completados_Respuestas", new String[][] {{"Serie", "Numero", "NumeroServicio", "CodigoCuestionario", "NumeroPregunta"}}, RG, Asignar.NADA, null, null);
        for (String op : new String[] {"GuardarFichero2", "GuardarFichero3", "GuardarFichero4", "GuardarFichero5"})
            plano(op, "Servicios_Completados_Ficheros", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroServicio", "NumeroFichero"}}, FICHERO, Asignar.LINEA, "NumeroFichero", SERV);
        plano("BorrarFichero3", "Servicios_Completados_Ficheros", new String[][] {{"Serie", "Numero", "NumeroServicio", "NumeroFichero"}}, FICHERO, Asignar.NADA, null, null);
        spec("GuardarFichajeEmpleado", "FichajesEmpleados", POR_RG, RG, Asignar.SERIE_NUMERO, "NumeroLinea", null);
        spec("GuardarTraspasoActivos", "TraspasosActivos", POR_RG, RG, Asignar.SERIE_NUMERO, null, null);
        spec("GuardarTareaProducto", "Servicios_Completados_Productos", POR_LINEA, RG, Asignar.LINEA, "NumLinea", SERV);
        spec("BorrarTareaProducto", "Servicios_Completados_Productos", new String[][] {{"RowIdLinea"}, {"Serie", "Numero", "NumeroServicio", "NumLinea"}}, RG, Asignar.NADA, null, null);
        spec("GuardarTareaCodigoAdicional", "Servicios_Completados_CodigosAdicionales", POR_LINEA, RG, Asignar.LINEA, "NumLinea", SERV);
        spec("BorrarTareaCodigoAdicional", "Servicios_Completados_CodigosAdicionales", new String[][] {{"RowIdLinea"}, {"Serie", "Numero", "NumeroServicio", "NumLinea"}}, RG, Asignar.NADA, null, null);
        spec("GuardarTareaRecurso", "Servicios_Completados_Recursos", POR_LINEA, RG, Asignar.LINEA, "NumLinea", SERV);
        spec("BorrarTareaRecurso", "Servicios_Completados_Recursos", new String[][] {{"RowIdLinea"}, {"Serie", "Numero", "NumeroServicio", "NumLinea"}}, RG, Asignar.NADA, null, null);
        spec("GuardarTareaGpsEstado", "Servicios_GpsEstados", new String[0][], RG, Asignar.NADA, null, null);
        spec("GuardarParteTrabajo", "PartesTrabajo_Historico", POR_RG, RG, Asignar.SERIE_NUMERO, null, null);
        spec("GuardarParteTrabajoServicio", "PartesTrabajo_Servicios_Historico", POR_RG, RG, Asignar.LINEA, "NumeroLinea", new String[] {"Serie", "Numero"});
        spec("BorrarParteTrabajoServicio", "PartesTrabajo_Servicios_Historico", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroLinea"}}, RG, Asignar.NADA, null, null);
        spec("GuardarParteTrabajoRespuesta", "PartesTrabajo_Servicios_Respuestas_Historico", new String[][] {{"Serie", "Numero", "NumeroLinea", "EsSalida", "CodigoCuestionario", "NumeroPregunta"}}, RG, Asignar.NADA, null, null);
        spec("GuardarParteTrabajoInasistencia", "PartesTrabajo_Inasistencias_Historico", POR_RG, RG, Asignar.LINEA, "NumeroLinea", new String[] {"Serie", "Numero"});
        spec("BorrarParteTrabajoInasistencia", "PartesTrabajo_Inasistencias_Historico", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroLinea"}}, RG, Asignar.NADA, null, null);
        spec("GuardarParteTrabajoFichero", "PartesTrabajo_Ficheros", POR_RG, FICHERO, Asignar.NADA, null, null);
        spec("GuardarSitio", "Sitios", new String[][] {{"CodigoInterno"}, {"rowguid"}},
            Map.of("RowGuid", "rowguid", "CodCliente", "CodigoCliente", "EMail", "Email", "ImagenBase64", "Imagen"), Asignar.CODIGO, null, null);
        spec("GuardarSitioContacto", "Sitios_Contactos", new String[][] {{"CodigoSitio", "NumContacto"}}, RG, Asignar.LINEA, "NumContacto", new String[] {"CodigoSitio"});
        spec("GuardarEmpleadoExterno", "EmpleadosExternos", new String[][] {{"CodigoInterno"}, {"rowguid"}},
            Map.of("RowGuid", "rowguid", "ImagenBase64", "Imagen"), Asignar.CODIGO, null, null);
        spec("GuardarEmpleadoHuella", "Empleados_Huellas", new String[][] {{"CodigoEmpleado", "NumeroHuella"}}, RG, Asignar.NADA, null, null);
        spec("GuardarSeguimientoIncidencia", "Incidencias_Seguimiento", new String[0][], RG, Asignar.NADA, null, null);
        spec("GuardarRevisionFichaje", "RevisionesFichajes", POR_RG, RG, Asignar.NADA, null, null);
        spec("GuardarRevisionFichajeRespuesta", "RevisionesFichajes_Respuestas", POR_RG, RG, Asignar.NADA, null, null);
        spec("GuardarParteServicio", "Partes_Servicios_Completados", POR_RG, Map.of("RowGuid", "rowguid", "TipoServicio", "Tipo"), Asignar.SERIE_NUMERO, null, null);
        spec("GuardarParteServicioIncidencia", "Partes_Servicios_Completados_Incidencias", POR_RG, RG, Asignar.LINEA, "NumIncidencia", new String[] {"Serie", "Numero"});
        spec("BorrarParteServicioIncidencia", "Partes_Servicios_Completados_Incidencias", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumIncidencia"}}, RG, Asignar.NADA, null, null);
        plano("GuardarParteServicioFichero", "Partes_Servicios_Ficheros", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroFichero"}}, FICHERO, Asignar.LINEA, "NumeroFichero", new String[] {"Serie", "Numero"});
        plano("BorrarParteServicioFichero", "Partes_Servicios_Ficheros", new String[][] {{"rowguid"}, {"Serie", "Numero", "NumeroFichero"}}, FICHERO, Asignar.NADA, null, null);
        spec("GuardarParteServicioProducto", "Partes_Servicios_Completados_Productos", POR_LINEA, RG, Asignar.LINEA, "NumLinea", new String[] {"Serie", "Numero"});
        spec("BorrarParteServicioProducto", "Partes_Servicios_Completados_Productos", new String[][] {{"RowIdLinea"}, {"Serie", "Numero", "NumLinea"}}, RG, Asignar.NADA, null, null);
        String[][] lns = {{"Serie", "Numero", "NumLinea", "Id"}};
        spec("GuardarParteServicioProductoLoteNumeroSerie", "Partes_Servicios_Productos_LotesNumerosSerie", lns, RG, Asignar.LINEA, "Id", new String[] {"Serie", "Numero", "NumLinea"});
        spec("BorrarParteServicioProductoLoteNumeroSerie", "Partes_Servicios_Productos_LotesNumerosSerie", lns, RG, Asignar.NADA, null, null);
        spec("GuardarParteServicioPausa", "Partes_Servicios_Pausas", new String[][] {{"Serie", "Numero", "NumLinea"}}, RG, Asignar.LINEA, "NumLinea", new String[] {"Serie", "Numero"});
        spec("GuardarAlmacenTraspaso", "Almacenes_Traspasos", POR_RG, RG, Asignar.ID, "IdTraspaso", null);
        spec("GuardarAlmacenTraspasoParteServicio", "Almacenes_Traspasos_PartesServicios", POR_RG, RG, Asignar.NADA, null, null);
        spec("BorrarAlmacenTraspasoParteServicio", "Almacenes_Traspasos_PartesServicios", POR_RG, RG, Asignar.NADA, null, null);
        spec("GuardarAlmacenTraspasoMovimiento", "Almacenes_Traspasos_Movimientos", POR_RG, RG, Asignar.LINEA, "NumeroLineaMov", new String[] {"IdTraspaso"});
        spec("BorrarAlmacenTraspasoMovimiento", "Almacenes_Traspasos_Movimientos", new String[][] {{"rowguid"}, {"IdTraspaso", "NumeroLineaMov"}}, RG, Asignar.NADA, null, null);
        String[][] mls = {{"IdTraspaso", "NumeroLineaMov", "Id"}};
        spec("GuardarAlmacenTraspasoMovimientoLoteNumeroSerie", "Almacenes_Traspasos_Movimientos_LotesNumerosSerie", mls, RG, Asignar.LINEA, "Id", new String[] {"IdTraspaso", "NumeroLineaMov"});
        spec("BorrarAlmacenTraspasoMovimientoLoteNumeroSerie", "Almacenes_Traspasos_Movimientos_LotesNumerosSerie", mls, RG, Asignar.NADA, null, null);
        spec("GuardarRegistroBeaconsBluetooth", "RegistroBeaconsBluetooth", POR_RG, RG, Asignar.NADA, null, null);
        spec("GuardarTokenFirebase", "TokensFirebase", new String[][] {{"Imei"}}, RG, Asignar.NADA, null, null);
        plano("GuardarFicheroEmpleado", "Empleados_Ficheros", new String[][] {{"rowguid"}, {"CodigoEmpleado", "NumeroFichero"}}, FICHERO, Asignar.LINEA, "NumeroFichero", new String[] {"CodigoEmpleado"});
        plano("EnviarEmailLog", "EmailLog", new String[0][], FICHERO, Asignar.NADA, null, null);
        plano("ActualizarPosicionTerminal", "PosicionesTerminal", new String[0][], RG, Asignar.NADA, null, null);
        plano("ActualizarPosicionTerminal2", "PosicionesTerminal", new String[0][], RG, Asignar.NADA, null, null);
    }

    Map<String, String> objeto(Spec s, Soap.Request r) {
        Map<String, String> src = s.plano ? valores(r) : r.firstObject();
        if (src == null) return null;
        Map<String, String> v = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : src.entrySet()) v.put(s.renombres.getOrDefault(e.getKey(), e.getKey()), e.getValue());
        return v;
    }

    static Predicate<DataStore.Row> iguales(Map<String, String> v, String[] cols) {
        return r -> {
            for (String c : cols) {
                String a = val(v, c), b = r.get(c);
                if (a == null || b == null) {
                    if (!vacio(a) || !vacio(b)) return false;
                    continue;
                }
                if (!(a.equalsIgnoreCase(b) || (num(a) != 0 && num(a) == num(b)))) return false;
            }
            return true;
        };
    }

    /** The row a received object stands for: the first key set whose values were all sent. */
    DataStore.Row existente(Spec s, Map<String, String> v) {
        for (String[] ks : s.claves) {
            boolean todas = true;
            for (String k : ks) if (val(v, k) == null || val(v, k).isBlank()) todas = false;
            if (todas) {
                DataStore.Row r = db.first(s.tabla, iguales(v, ks));
                if (r != null) return r;
            }
        }
        return null;
    }

    String seriePorDefecto(String imei) {
        DataStore.Row t = terminal(imei);
        if (t != null && !t.get("SerieServicios", "").isEmpty()) return t.get("SerieServicios");
        DataStore.Row s = db.first("Series", x -> true);
        return s == null ? "A" : s.get("Serie", "A");
    }

    /** Keeps the object as a row of its table, numbering what the terminal left unnumbered. */
    synchronized Resultado guardar(Spec s, Soap.Request r, String imei) {
        if (terminal(imei) == null) return noEmparejado();
        Map<String, String> v = objeto(s, r);
        if (v == null) return new Resultado(false, "Faltan datos", 1);
        DataStore.Row ex = existente(s, v);
        switch (s.asignar) {
            case SERVICIO:
            case SERIE_NUMERO:
                if (vacio(val(v, "Serie"))) v.put("Serie", ex != null ? ex.get("Serie", "") : seriePorDefecto(imei));
                if (num(val(v, "Numero")) <= 0) {
                    String serie = val(v, "Serie");
                    v.put("Numero", ex != null ? ex.get("Numero", "0")
                        : String.valueOf(db.max(s.tabla, "Numero", x -> serie.equals(x.get("Serie", ""))) + 1));
                }
                if (s.asignar == Asignar.SERVICIO) {
                    if (num(val(v, "NumeroServicio")) <= 0) v.put("NumeroServicio", ex != null ? ex.get("NumeroServicio", "1") : "1");
                    if (vacio(val(v, "CodigoSeguimiento")))
                        v.put("CodigoSeguimiento", ex != null && !ex.get("CodigoSeguimiento", "").isEmpty()
                            ? ex.get("CodigoSeguimiento") : nuevoCodigoSeguimiento());
                }
                if (s.columna != null && num(val(v, s.columna)) <= 0) v.put(s.columna, ex != null ? ex.get(s.columna, "1") : "1");
                break;
            case CODIGO:
                if (num(val(v, "CodigoInterno")) <= 0)
                    v.put("CodigoInterno", ex != null ? ex.get("CodigoInterno") : String.valueOf(db.max(s.tabla, "CodigoInterno", null) + 1));
                if (vacio(val(v, "Codigo"))) v.put("Codigo", ex != null ? ex.get("Codigo", "") : val(v, "CodigoInterno"));
                break;
            case LINEA:
                if (num(val(v, s.columna)) <= 0) {
                    if (ex != null) v.put(s.columna, ex.get(s.columna, "1"));
                    else {
                        Predicate<DataStore.Row> p = s.padre == null ? null : iguales(v, s.padre);
                        v.put(s.columna, String.valueOf(db.max(s.tabla, s.columna, p) + 1));
                    }
                }
                break;
            case ID:
                if (num(val(v, s.columna)) <= 0)
                    v.put(s.columna, ex != null ? ex.get(s.columna) : String.valueOf(db.max(s.tabla, s.columna, null) + 1));
                break;
            default:
        }
        // files of a service keep the service's rowguid, the key of DescargaManualFicherosServicio
        if (s.tabla.equals("Servicios_Completados_Ficheros")) {
            DataStore.Row sv = db.first("Servicios_Completados", iguales(v, SERV));
            if (sv == null) sv = db.first("Servicios_Pendientes", iguales(v, SERV));
            if (sv != null) v.put("rowidSvc", sv.get("rowguid", ""));
            if (vacio(val(v, "rowguid"))) v.put("rowguid", UUID.randomUUID().toString());
        }
        // a contact the back office takes in gets its defaults: visible, not deleted
        if (ex == null && s.tabla.equals("Sitios_Contactos")) v.putAll(mapa("Visible", "true", "Borrado", "false"));
        DataStore.Row row;
        if (ex != null) {
            db.update(ex, v);
            row = ex;
        } else row = db.insert(s.tabla, v);
        // a pending service the terminal reports on takes the state it reports
        if (s.tabla.equals("Servicios_Completados") && !vacio(row.get("CodigoEstado"))) {
            DataStore.Row p = servicio(row.get("rowguid"));
            if (p != null && p != row) db.update(p, mapa("CodigoEstado", row.get("CodigoEstado")));
        }
        Resultado res = new Resultado(true, "", 0);
        res.serie = row.get(s.asignar == Asignar.CODIGO ? "Codigo" : "Serie", "");
        res.numero = row.getInt(s.asignar == Asignar.CODIGO ? "CodigoInterno" : s.asignar == Asignar.ID ? s.columna : "Numero");
        res.numeroServicio = row.getInt("NumeroServicio");
        res.numeroLinea = row.getInt(s.asignar == Asignar.LINEA || s.asignar == Asignar.SERIE_NUMERO && s.columna != null ? s.columna : "NumeroLinea");
        res.codigoArea = row.get("CodigoArea", row.get("Area", ""));
        res.codigoSeguimiento = row.get("CodigoSeguimiento");
        return res;
    }

    synchronized Resultado borrar(Spec s, Soap.Request r, String imei) {
        if (terminal(imei) == null) return noEmparejado();
        Map<String, String> v = objeto(s, r);
        if (v == null) return new Resultado(false, "Faltan datos", 1);
        for (String[] ks : s.claves) {
            boolean todas = true;
            for (String k : ks) if (vacio(val(v, k))) todas = false;
            if (todas) {
                db.delete(s.tabla, iguales(v, ks));
                return new Resultado(true, "", 0);
            }
        }
        return new Resultado(false, "Faltan las claves del registro", 1);
    }

    static Map<String, String> mapa(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The result object the client's ObjWsResult reads (all eight names, CodigoSeguimiento when known). */
    static final class Resultado {
        boolean guardado;
        String mensaje;
        int numeroError;
        String serie = "";
        int numero;
        int numeroServicio;
        int numeroLinea;
        String codigoArea = "";
        String codigoSeguimiento;

        Resultado(boolean guardado, String mensaje, int numeroError) {
            this.guardado = guardado;
            this.mensaje = mensaje;
            this.numeroError = numeroError;
        }

        String xml() {
            StringBuilder sb = new StringBuilder();
            Soap.el(sb, "Guardado", guardado ? "true" : "false");
            Soap.el(sb, "Mensaje", mensaje);
            Soap.el(sb, "NumeroError", String.valueOf(numeroError));
            Soap.el(sb, "Serie", serie);
            Soap.el(sb, "Numero", String.valueOf(numero));
            Soap.el(sb, "NumeroServicio", String.valueOf(numeroServicio));
            Soap.el(sb, "NumeroLinea", String.valueOf(numeroLinea));
            Soap.el(sb, "CodigoArea", codigoArea);
            Soap.el(sb, "CodigoSeguimiento", codigoSeguimiento);
            return sb.toString();
        }
    }
}
