/*
 * Stand-in for the back-office's site plans web page (part of the back-office stand-in, see
 * BackOfficeServer): the page the app's setting wsad_skpl_urlplanosapp names, which the pest-control
 * plans screen (ActivityPlagasPlanos) shows with &CodigoSitio=..&CodigoZona=..&Imei=.. added. No
 * drawing: the site's control points (the sites hanging from it that have a Sitios_PlagasAux row,
 * in the given zone) listed from the stand-in's data, one small form each, read-only until the app
 * calls DesactivarSoloLectura() and again after ActivarSoloLectura(). A form sent (POST) changes the
 * control point's Sitios_PlagasAux row, so the app's next manual download of the site brings it.
 *
 *   GET  /planos/?CodigoSitio=7&CodigoZona=PL1&Imei=..   the page
 *   POST /planos/?CodigoSitio=7&CodigoZona=PL1&Imei=..   PuntoControl, CodigoProducto, UnidadesProducto,
 *                                                        AreaTratada, Observaciones (form fields)
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Planos {
    /** The columns the page edits; the first two are whole numbers. */
    static final String[] COLUMNAS = {"CodigoProducto", "UnidadesProducto", "AreaTratada", "Observaciones"};

    /** Whether the page takes the column as a whole number. */
    private static boolean entera(String columna) {
        return columna.startsWith("Codigo") || columna.startsWith("Unidades");
    }

    private final Operaciones ops;

    Planos(Operaciones ops) {
        this.ops = ops;
    }

    private DataStore.Row sitio(int codigo) {
        return ops.db.first("Sitios", r -> r.getInt("CodigoInterno") == codigo);
    }

    private DataStore.Row plagasAux(int codigo) {
        return ops.db.first("Sitios_PlagasAux", r -> r.getInt("CodigoSitio") == codigo);
    }

    /** The page of the query's site: its control points, each a form. */
    String pagina(Map<String, String> q) {
        int codigo = (int) DataStore.num(q.get("codigositio"));
        String zona = q.getOrDefault("codigozona", "");
        DataStore.Row st = sitio(codigo);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Planos</title>\n<script>\n")
            .append("function soloLectura(b) { var f = document.getElementsByTagName('fieldset'); for (var i = 0; i < f.length; i++) f[i].disabled = b; }\n")
            .append("function ActivarSoloLectura() { soloLectura(true); }\n")
            .append("function DesactivarSoloLectura() { soloLectura(false); }\n")
            .append("</script></head><body>\n<h3>")
            .append(st == null ? "Sitio " + codigo : Soap.esc(st.get("Codigo", "") + " " + st.get("Descripcion", ""))).append("</h3>\n");
        int n = 0;
        for (DataStore.Row pc : ops.db.select("Sitios", s -> ops.desciende(s, codigo)
            && (zona.isEmpty() || zona.equalsIgnoreCase(s.get("CodigoZona", ""))))) {
            DataStore.Row pl = plagasAux(pc.getInt("CodigoInterno"));
            if (pl == null) continue;
            n++;
            sb.append("<form method=\"post\"><fieldset disabled><legend>")
                .append(Soap.esc(pc.get("Codigo", "") + " " + pc.get("Descripcion", ""))).append("</legend>\n")
                .append("<input type=\"hidden\" name=\"PuntoControl\" value=\"").append(pc.getInt("CodigoInterno")).append("\">\n");
            for (String c : COLUMNAS)
                sb.append("<label>").append(c).append(" <input name=\"").append(c).append('"')
                    .append(entera(c) ? " type=\"number\" step=\"1\"" : "")
                    .append(" value=\"").append(Soap.esc(pl.get(c, ""))).append("\"></label>\n");
            sb.append("<button type=\"submit\">Guardar</button></fieldset></form>\n");
        }
        if (n == 0) sb.append("<p>Sin puntos de control</p>\n");
        return sb.append("</body></html>\n").toString();
    }

    /**
     * Keeps a sent form in the control point's row; false when the point is not one of the query's
     * site. A whole-number field that is not one throws NumberFormatException.
     */
    boolean guardar(Map<String, String> q, Map<String, String> form) {
        int codigo = (int) DataStore.num(q.get("codigositio"));
        int punto = (int) DataStore.num(form.get("puntocontrol"));
        DataStore.Row pc = sitio(punto);
        DataStore.Row pl = plagasAux(punto);
        if (pc == null || pl == null || !ops.desciende(pc, codigo)) return false;
        Map<String, String> v = new LinkedHashMap<>();
        for (String c : COLUMNAS) {
            String valor = form.get(c.toLowerCase(java.util.Locale.ROOT));
            if (valor == null) continue;
            valor = valor.trim();
            if (entera(c)) valor = String.valueOf(Integer.parseInt(valor));
            v.put(c, valor);
        }
        ops.db.update(pl, v);
        return true;
    }
}
