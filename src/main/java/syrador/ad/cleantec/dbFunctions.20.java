package syrador.ad.cleantec;
import android.os.AsyncTask;
import android.text.TextUtils;
import syrador.ad.cleantec.Objetos.ObjTarea;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds the configuration of the employee who logged in. Comprobar_ConfigEmpld must run after
 * _codEmpleado_Login is set and before the filter getters or option checks are used. Until then
 * filters are empty strings and every option counts as enabled.
 */
public class dbFunctions {

    private int _codEmpleado_Login = 0; // Código del empleado que ha realizado el login
    private int _nLin_ConfEmpld = 0; // No de config: Terminales_ConfigEmpleados para el empleado (NumLinea)
    private boolean _ConfEmpld_OpInit = false;
    private Document _OpcInicio = null; // Opciones de Inicio de la PDA (xml en Terminales_ConfigEmpleados)
    private String _cEmp_flt_Areas = ""; // Código de áreas de configuración del empleado
    private String _cEmp_flt_Zonas = ""; // Código de zonas de configuración del empleado
    private String _cEmp_flt_TipServ = ""; // Almacena solo códigos enteros en la variable y separados por comas
    private String _cEmp_flt_GrEmpl = ""; // Grupos de empleados
    private String _cEmp_flt_Recorrd = ""; // Tipos de recorridos
    private boolean _ConfEmpld_ParamInit = false;
    private Document _ParamsEmpld = null;

    // Verifica la última fecha y hora registrada de un servicio en el dispositivo (sitio específico)
    // Solo verifica registros ya realizados para que pueda ser considerado como Fecha Actual del dispositivo
    public Date UlimtaHora_ServicioRegistrado(int codigoSitio) {
        Date millis = new FechaVacia().getDate();

        try {

            // Site 0 skips the query and returns the empty date.
            if (codigoSitio == 0) return millis;

            // The pattern is numeric only. A fixed locale keeps the digits in the form the SQL
            // text expects, whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Date ahora = new Date();

            String cSel = " SELECT MAX( HoraIni ) AS Hora FROM PDA_Tareas ";
            // Only tasks dated today at 00:00:00 or earlier count. The bound is built as text and
            // compared with Fecha, so tasks stamped later today are left out.
            cSel += " WHERE Fecha <= '" + sdf.format(ahora) + " 00:00:00' AND IdSitio = " + String.valueOf(codigoSitio);

            cSel += " UNION ";

            cSel += " SELECT MAX( HoraFin ) AS Hora FROM PDA_Tareas ";
            cSel += " WHERE Fecha <= '" + sdf.format(ahora) + " 00:00:00' AND IdSitio = " + String.valueOf(codigoSitio);

            // The UNION yields two rows, the latest start time and the latest end time. Sorting
            // descending puts the later of the two first, and the scalar read takes that value.
            cSel += " ORDER BY 1 DESC ";

            // Si no hay resultado se retorna la fecha vacía

            millis = _app.dbHelp().ExecuteScalar_Date(cSel, millis);

        } catch (Exception ex) {
            // _app is checked here, unlike the other handlers, so a missing app object still
            // returns the empty date.
            if (_app != null) _app.Log().LogError("Error dbFunctions.UlimtaHora_ServicioRegistrado.", ex);
        }
        return millis;
    }

    /**
     * An empty filter string accepts every code. Otherwise the code must start with one of the
     * filters, which may be separated by ',' or ';'. Code "0102" passes filter "01,05", and an
     * empty code never passes a non-empty filter.
     */
    public boolean Codigo_CumpleFiltro(String codigoVerificar, String cadenaFiltros) {
        boolean cumple = false;

        try {

            if (!TextUtils.isEmpty(cadenaFiltros)) {
                if (TextUtils.isEmpty(codigoVerificar)) return cumple;

                String[] filtros = cadenaFiltros.replace(";", ",").split(",");
                for (int i = 0; i < filtros.length; i++) {
                    if (!TextUtils.isEmpty(filtros[i])) {
                        if (codigoVerificar.startsWith(filtros[i])) {
                            cumple = true;
                            break;
                        }
                    }
                }
            } else {
                cumple = true;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Codigo_CumpleFiltro.", ex);
        }

        return cumple;
    }

    // Permite asociar un tag leído de NFC a un empleado
    public Boolean Asociar_TagEmpleado(String tagLeido, int codigoEmpleado) {
        Boolean asociado = false;
        try {

            // A null tag throws here and is caught, so the method returns false.
            if (tagLeido.equals("") || codigoEmpleado <= 0) return asociado;

            // Tag con las comillas escapadas para usarlo dentro de las sentencias SQL
            String tagSql = tagLeido.replace("'", "''");

            //   --- Colocando el valor del campo Número de Tarjeta del empleado ---

            String cUpdt = " UPDATE Empleados SET NumeroTarjeta = '" + tagSql + "' WHERE CodigoInterno = " + String.valueOf(codigoEmpleado);
            // Together with the next update this leaves the tag on this employee only in
            // Empleados.
            _app.dbHelp().ExecuteNonQuery(cUpdt);

            // Limpiando el número de tarjeta si el mismo valor se encuentra asociado a otros empleados
            String cUpd = " UPDATE Empleados SET NumeroTarjeta = '' WHERE CodigoInterno <> " + String.valueOf(codigoEmpleado) + " AND NumeroTarjeta = '" + tagSql + "' ";
            _app.dbHelp().ExecuteNonQuery(cUpd);

            // --- Agregar o Actualizar tabla de asociación en base de datos (PDA_AsociarTag_Empleados) ---

            String cSel = " SELECT CodigoEmpleado FROM PDA_AsociarTag_Empleados WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            Integer codEnTabla = _app.dbHelp().ExecuteScalar_Int(cSel);

            String cSql = "";
            // A null result means the employee has no row yet, so one is inserted. Otherwise the
            // existing tag is replaced.
            if (codEnTabla == null) { // insertar
                cSql = " INSERT INTO PDA_AsociarTag_Empleados (  CodigoEmpleado, TagNfc  ) VALUES (  " + String.valueOf(codigoEmpleado);
                cSql += ",  '" + tagSql + "' )  ";
            } else { // actualizar
                cSql = " UPDATE PDA_AsociarTag_Empleados SET TagNfc = '" + tagSql + "' ";
                cSql += " WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            }

            _app.dbHelp().ExecuteNonQuery(cSql);

            // Without internet access the association is only stored locally, and the method still
            // reports success.
            if (_app.CheckInternet()) _app.envWs().Transmitir_TagsNfc_Empleados();

            asociado = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Asociar_TagEmpleado.", ex);
        }
        return asociado;
    }

    /**
     * Double.parseDouble also accepts forms such as "1.5", "1e3", "NaN", "Infinity" and text with
     * surrounding blanks. All of these return true.
     */
    public boolean isNumeric(String s) {
        if (s == null) return false;
        if (s.equals("")) return false;

        try {
            double d = Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


    // ---
    // --- Configuraciones que se deben aplicar en las opciones de inicio y en lecturas dependiendo del empleado que ha realizado el login
    // ---

    public int nLin_ConfEmpld() {
        return _nLin_ConfEmpld;
    }

    // Debe ser realizado después del login (después de asignar el código del empleado en _codEmpleado_Login)
    private void Comprobar_ConfigEmpld() {
        // Every cached value is cleared first, so an early return or an error never leaves the
        // previous employee's filters or options in place.
        _nLin_ConfEmpld = 0; // Número de línea de la tabla Terminales_ConfigEmpleados que corresponde con el empleado
        _ConfEmpld_OpInit = false;
        _ConfEmpld_ParamInit = false;
        _OpcInicio = null;
        _ParamsEmpld = null;

        _cEmp_flt_Areas = ""; // Código de áreas de configuración del empleado
        _cEmp_flt_Zonas = ""; // Código de zonas de configuración del empleado
        _cEmp_flt_TipServ = ""; // Lista de códigos de tipos de servicios (Números enteros) de configuración del empleado
        _cEmp_flt_GrEmpl = ""; // Grupos de empleados
        _cEmp_flt_Recorrd = ""; // Códigos de recorridos

        try {

            if (_codEmpleado_Login <= 0 && _app.DBVersion() < 869.0) return;

            // Obtener todos los registros de configuración disponibles (número de línea, lista de empleados y grupos de empleado)
            List<rowTable> confs = _app.dbHelp().ExecuteDataRows(" SELECT NumLinea, ListaEmpleados, GruposEmpleados FROM Terminales_ConfigEmpleados ORDER BY Orden, NumLinea ");
            if (confs == null) return;
            if (confs.size() <= 0) return;

            // Trimmed so a group stored with padding still prefix-matches.
            String grupoEmpleado = _app.dbHelp().ExecuteScalar_String(" SELECT CodigoGrupo FROM Empleados WHERE CodigoInterno = " + String.valueOf(_codEmpleado_Login)).trim();

            // Rows are read in Orden, NumLinea order and a later match overwrites an earlier one,
            // because each break only leaves the inner code loop. So the last matching row wins,
            // whether it matched by employee code or by group.
            for (rowTable conf : confs) {

                String listaEmpleados = conf.getString("ListaEmpleados").replace(" ", "").replace(";", ",");

                if (!listaEmpleados.equals("")) {
                    String[] codigosEmpleado = listaEmpleados.split(",");
                    for (String codEmp : codigosEmpleado) {
                        if (codEmp.equals(String.valueOf(_codEmpleado_Login))) {
                            _nLin_ConfEmpld = conf.getInt("NumLinea");
                            break;
                        }
                    }
                }

                // Realizar otras verificaciones de acuerdo al grupo de empleado
                if (!grupoEmpleado.equals("")) {

                    String gruposEmpleados = conf.getString("GruposEmpleados").replace(" ", "").replace(";", ",");
                    if (!gruposEmpleados.equals("")) {

                        String[] codigosGrupoEmp = gruposEmpleados.split(",");
                        for (String codGr : codigosGrupoEmp) {
                            if (codGr.equals("")) continue;
                            if (grupoEmpleado.startsWith(codGr)) {
                                _nLin_ConfEmpld = conf.getInt("NumLinea");
                                break;
                            }
                        }
                    }
                }
            }

            if (_nLin_ConfEmpld > 0) {

                // --- Obtener lista de filtros para el empleado ---

                String cSel = " SELECT Filtros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                // Rows with an empty Filtros column return no value, so filtros stays null and no
                // filter is set.
                cSel += " AND Filtros <> '' ";
                String filtros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (filtros != null) {
                    // The text is parsed only when it starts exactly with "<Filtros>". Leading
                    // blanks or an XML declaration leave all filters empty.
                    if (filtros.startsWith("<Filtros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(filtros.getBytes("UTF-8"));
                        Document doc = db.parse(is);

                        NodeList list = doc.getElementsByTagName("Areas");
                        if (list != null) {
                            // Only the first element of each tag is used. Blanks are removed and
                            // ';' becomes ',', so " 01; 02" is stored as "01,02".
                            if (list.getLength() > 0) _cEmp_flt_Areas = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("Zonas");
                        if (list != null) {
                            if (list.getLength() > 0) _cEmp_flt_Zonas = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("TiposServicios");
                        if (list != null) {

                            if (list.getLength() > 0) {

                                String texto = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                                if (!texto.equals("")) {

                                    String[] tipos = texto.split(",");
                                    for (String cod : tipos) {
                                        if (cod.equals("")) continue;
                                        if (isNumeric(cod)) {

                                            if (!_cEmp_flt_TipServ.equals("")) _cEmp_flt_TipServ += ",";
                                            // The code is rewritten as an integer, so "007" is
                                            // stored as "7". This list then holds only integer
                                            // codes.
                                            _cEmp_flt_TipServ += String.valueOf(Integer.parseInt(cod));
                                        }
                                    }
                                }

                            }
                        }

                        list = doc.getElementsByTagName("GruposEmpleados");
                        if (list != null) {
                            if (list.getLength() > 0) _cEmp_flt_GrEmpl = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("Recorridos");
                        if (list != null) {

                            if (list.getLength() > 0) {

                                String texto = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                                if (!texto.equals("")) {

                                    String[] tipos = texto.split(",");
                                    for (String cod : tipos) {
                                        if (cod.equals("")) continue;
                                        if (isNumeric(cod)) {

                                            if (!_cEmp_flt_Recorrd.equals("")) _cEmp_flt_Recorrd += ",";
                                            _cEmp_flt_Recorrd += String.valueOf(Integer.parseInt(cod));
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // --- Obtener parámetros para el empleado ---

                cSel = " SELECT Parametros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND Parametros <> '' ";
                String parametros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (parametros != null) {
                    if (parametros.startsWith("<Parametros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(parametros.getBytes("UTF-8"));
                        _ParamsEmpld = db.parse(is);

                    }
                }

                // This is set even when no XML was parsed, so ValorParametro_ConfEmpleado returns
                // null from then on instead of querying again.
                _ConfEmpld_ParamInit = true;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Comprobar_ConfigEmpld.", ex);
        }
    }

    // Permite saber si la opción nombre debe estar o no habilitada
    public boolean OpcionInicio_Habilitada(String nombre) {
        try {
            if (_nLin_ConfEmpld <= 0 || nombre.equals("")) return true;
            // Lazy load. Once a load has run and found no usable XML, every option counts as
            // enabled and the table is not queried again.
            if (_OpcInicio == null && _ConfEmpld_OpInit) return true;

            if (!_ConfEmpld_OpInit) {

                String cSel = " SELECT OpcionesInicio FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND OpcionesInicio <> '' ";
                String options = _app.dbHelp().ExecuteScalar_String(cSel);

                if (options != null) {
                    if (options.startsWith("<OpcionesInicio>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(options.getBytes("UTF-8"));
                        _OpcInicio = db.parse(is);
                    }
                }

                _ConfEmpld_OpInit = true;
            }

            if (_OpcInicio != null) {
                NodeList opc = _OpcInicio.getElementsByTagName(nombre);

                if (opc != null) {
                    if (opc.getLength() > 0) {
                        // An option is disabled only when its first tag holds exactly "0" or
                        // "false" in any letter case. A missing tag, any other text or an error
                        // all give true.
                        if (opc.item(0).getTextContent().equals("0") || opc.item(0).getTextContent().toLowerCase().equals("false")) {
                            return false;
                        } else return true;
                    }
                }
            }

            return true;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.OpcionInicio_Habilitada.", ex);
            return true;
        }
    }

    // Obtiene el valor de un parámetro configurado como 'Terminales_ConfigEmpleados.Parametros' (campo tipo XML) sin hacer verificación de empleados
    private String ValorParametro_ConfEmpleado(String nombre) {
        try {
            // Returns null when no configuration row applies, the name is empty, the tag is absent
            // or reading fails. Only the first matching tag is read.
            if (_nLin_ConfEmpld <= 0 || nombre.equals("")) return null;
            if (_ParamsEmpld == null && _ConfEmpld_ParamInit) return null;

            if (!_ConfEmpld_ParamInit) {

                String cSel = " SELECT Parametros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND Parametros <> '' ";
                String parametros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (parametros != null) {
                    if (parametros.startsWith("<Parametros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(parametros.getBytes("UTF-8"));
                        _ParamsEmpld = db.parse(is);
                    }
                }

                _ConfEmpld_ParamInit = true;
            }

            if (_ParamsEmpld != null) {
                NodeList params = _ParamsEmpld.getElementsByTagName(nombre);

                if (params != null) {
                    if (params.getLength() > 0) return params.item(0).getTextContent();
                }
            }

            return null;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.ValorParametro_ConfEmpleado.", ex);
            return null;
        }
    }

    // Obtiene cadena de códigos de áreas configurados para el empleado separados por comas
    public String cEmp_flt_Areas() {
        return _cEmp_flt_Areas;
    }

    // Obtiene cadena de códigos de zonas configurados para el empleado separados por comas
    public String cEmp_flt_Zonas() {
        return _cEmp_flt_Zonas;
    }

    // Obtiene cadena de códigos de tipos de servicios configurados para el empleado separados por comas
    public String cEmp_flt_TiposServicios() {
        return _cEmp_flt_TipServ;
    }

    // Obtiene cadena con códigos de grupos de empleados configurados para el empleado separados por comas
    public String cEmp_flt_GruposEmpleados() {
        return _cEmp_flt_GrEmpl;
    }

    // Obtiene cadena con códigos de tipos de recorridos configurados para el empleado separados por comas
    public String cEmp_flt_Recorridos() {
        return _cEmp_flt_Recorrd;
    }

    // Función complementaria para filtros anteriores
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo) {
        return FiltroSql_StringArray(codigos, tabla, campo, false);
    }

    // Función complementaria para filtros anteriores (se incluyen los valores vacíos adicionados a los códigos existentes)
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo, boolean contarCamposVacios) {
        return FiltroSql_StringArray(codigos, tabla, campo, contarCamposVacios, "", "");
    }

    // Función complementaria para filtros anteriores (se incluyen los valores de un campo adicional)
    // Cuando se configura un campo adicional como parámetro de la función se debe colocar el mismo tipo de elementos de codigos
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo, boolean contarCamposVacios, String tablaCampoAlt, String campoAlt) {

        if (codigos == null || campo.equals("")) return "";
        if (codigos.length <= 0) return "";

        String ret = "";

        if (!tabla.equals("")) {
            // A dot is appended, so "A" and "A." give the same prefix. An empty table name leaves
            // the field unqualified.
            if (!tabla.endsWith(".")) tabla += ".";
        }

        if (!tablaCampoAlt.equals("")) {
            if (!tablaCampoAlt.endsWith(".")) tablaCampoAlt += ".";
        }

        // Construir filtro a partir del arreglo de códigos configurado

        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].trim().equals("")) continue;

            ret = (ret.equals("")) ? " AND ( " : ret + " OR ";

            // Codes are trimmed and single quotes are doubled. '%' or '_' inside a code still act
            // as LIKE wildcards.
            ret += tabla + campo + " LIKE '" + codigos[i].trim().replace("'", "''") + "%' ";
            if (!tablaCampoAlt.equals("") && !campoAlt.equals("")) ret += " OR " + tablaCampoAlt + campoAlt + " LIKE '" + codigos[i].trim().replace("'", "''") + "%' ";
        }

        // Incluir códigos vacíos (configurados) para crear el filtro

        if (!ret.equals("") && contarCamposVacios) {
            ret += " OR " + tabla + campo + " = '' ";
            if (!tablaCampoAlt.equals("") && !campoAlt.equals("")) ret += " OR " + tablaCampoAlt + campoAlt + " = '' ";
        }

        // Cerrar el paréntesis agrupador de la condición y retornar el filtro

        if (!ret.equals("")) ret += " ) ";

        return ret;
    }

    public String GrupoServicios_RequiereCodSegAdicional(int codTipoServicio) {
        String codigosGr = "";
        try {
            // A non-positive service type gives "".
            if (codTipoServicio <= 0) return codigosGr;
            // Below DB version 8.82 no lookup is made and the result is empty.
            if (_app.DBVersion() < 8.82) return codigosGr;

            String cSel = " SELECT GSL.CodigoGrupo FROM  GruposServiciosLin AS GSL ";
            cSel += "  INNER JOIN GruposServicios AS GS ON GS.Codigo = GSL.CodigoGrupo ";
            cSel += " WHERE GSL.TipoServicio = " + String.valueOf(codTipoServicio);
            cSel += " AND GS.RequiereCodSegAdicional = 1 ";

            String cod = _app.dbHelp().ExecuteScalar_String(cSel, "");

            if (cod != null) codigosGr = cod;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.GrupoServicos_RequiereCodSegAdicional.", ex);
        }
        return codigosGr;
    }

    // Verifica si el estado de la tarea no requiere imágenes obligatorias
    public boolean EstadoServicio_NoRequiereImagenesOblig(ObjTarea tarea) {
        if (tarea == null) return false;

        String cEstados = "";

        try {

            if (tarea.TipoServicio > 0) {

                String cSel = " SELECT EstadosImagenesObligatorias FROM TiposServicios ";
                cSel += " WHERE CodigoInterno = " + String.valueOf(tarea.TipoServicio);
                cSel += "    AND EstadosImagenesObligatorias <> '' ";

                cEstados = _app.dbHelp().ExecuteScalar_String(cSel, "").replace(" ", "").replace(";", ",");
            }

            // Obtener códigos desde el cuestionario
            if (cEstados.equals("")) {
                if (tarea.CodCuestionario <= 0) return false;

                String cSel = " SELECT EstadosImagenesObligatorias FROM Cuestionarios ";
                cSel += " WHERE CodigoInterno = " + String.valueOf(tarea.CodCuestionario);
                cSel += "    AND EstadosImagenesObligatorias <> '' ";

                cEstados = _app.dbHelp().ExecuteScalar_String(cSel, "").replace(" ", "").replace(";", ",");
                if (cEstados.equals("")) return false;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.EstadoServicio_NoRequiereImagenesOblig.", ex);
            return false;
        }

        try {

            String[] codEstados = cEstados.split(",");
            for (int i = 0; i < codEstados.length; i++) {

                // Se encontró el código del estado de la tarea
                if (codEstados[i].equals(String.valueOf(tarea.Estado()))) {
                    return false;
                }
            }

            return true; // No requiere imágenes

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.EstadoServicio_NoRequiereImagenesOblig.", ex);
            return true; // No requiere imágenes
        }
    }


    /**
     * Argument holder for the tasks below. Only the first instance passed to execute is read.
     */
    public class confActParametros {
        public SoapObject parametros = null;
        public boolean actFecCarg = true; // Actualizar fechas y horas de carga de transmisiones (automáticas)
    }

    // Actualiza de forma asincrona (Task) los parámetros XML
    public class ActualizarParametrosXmlTask extends AsyncTask<confActParametros, Void, Boolean> {
        /**
         * The result is discarded; callers get no notice on completion.
         */
        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(confActParametros... params) {
            // Names the worker thread so its activity can be told apart in logs and thread dumps.
            Thread.currentThread().setName("dbFunctions.ActualizarParametrosXmlTask.");

            boolean ok = false;
            if (params != null) {
                if (params.length > 0) {
                    confActParametros config = params[0];
                    ok = ActualizarParametrosXml(config.parametros);
                }
            }

            return ok;
        }
    }

    // Actualiza de forma asincrona (Task) los parámetros del sistema de acuerdo al objeto parámetros
    public class ActualizarParametrosTask extends AsyncTask<confActParametros, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(confActParametros... params) {
            Thread.currentThread().setName("dbFunctions.ActualizarParametrosTask.");

            boolean ok = false;
            if (params != null) {
                if (params.length > 0) {
                    confActParametros config = params[0];
                    ok = ActualizarParametros(config.parametros, config.actFecCarg);
                } else _app.SetSyncParams(false);
            } else _app.SetSyncParams(false);

            return ok;
        }
    }

    private CleanTECApp _app;

}
