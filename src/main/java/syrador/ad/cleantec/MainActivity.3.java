package syrador.ad.cleantec;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

	private boolean _act_ModServ = false;

	private boolean _act_ServPend = false;

	private boolean _act_LServPend = false;

	private boolean _act_LServComp = false;

	private boolean _act_FichajeEmpl = false;

	private boolean _bloqSvcSinLoc = false;

	private CleanTECApp _app = null;

	private boolean _actModServIni = false;

	private boolean _abrir_1servpend = false;

	private boolean _crear_servc = true;

    /*****************************************************************
     * Mostrar el número de servicios pendientes en el botón correspondiente
     */
    public void CuentaServiciosPendientes() { CuentaServiciosPendientes(-1); }
    public void CuentaServiciosPendientes(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btCompletarServicio);
            if (btServPend != null) {
                String texto = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonComplServc);
                // A negative count means the value is read from the database. A caller that
                // already has the count can pass it in and avoid the query.
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaServiciosPendientes();
                // An empty configured label falls back to the string resource. The count is always
                // appended in parentheses, for example "Text (3)".
                if (!texto.equals(""))
                    btServPend.setText(texto + " (" + String.valueOf(num_services) + ")");
                else
                    btServPend.setText(getResources().getString(R.string.lb_completarservicio) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaServiciosPendientes.", ex);
        }
    }

    /*****************************************************************
     * Mostrar el número de partes de servicios pendientes en el botón correspondiente
     */
    public void CuentaPartesServiciosPendientes() { CuentaPartesServiciosPendientes(-1); }
    public void CuentaPartesServiciosPendientes(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btLPartesServiciosPendientes);
            if (btServPend != null) {
                String texto = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonPartesServiciosPendientes);
                // A negative count triggers a database count, the same as in
                // CuentaServiciosPendientes.
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaPartesServiciosPendientes();
                if (!texto.equals(""))
                    btServPend.setText(texto + " (" + String.valueOf(num_services) + ")");
                else
                    btServPend.setText(getResources().getString(R.string.lb_lista_partes_servicios_pendientes) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaPartesServiciosPendientes.", ex);
        }
    }

    /*****************************************************************
     * Mostrar el número de servicios completados en el botón correspondiente
     */
    public void CuentaServiciosCompletados() { CuentaServiciosCompletados(-1); }
    public void CuentaServiciosCompletados(int num_services) {
        try {
            Button btServPend = (Button) findViewById(R.id.btLServiciosCompletados);
            if (btServPend != null) {
                // A negative count is replaced by the database count before the label is built.
                if (num_services < 0)
                    num_services = _app.dbFunc().CuentaServiciosCompletados();
                btServPend.setText(getResources().getString(R.string.lb_servicios_completados) + " (" + String.valueOf(num_services) + ")");
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.CuentaServiciosCompletados.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el numero de transacciones WS pendientes
     */
    public void MostrarTransPendientes() { MostrarTransPendientes(-1); }
    public void MostrarTransPendientes(int num_trans) {
        try {
            TextView lbTrans = (TextView) findViewById(R.id.txtWs);
            if (lbTrans != null) {
                // A negative count is replaced by the number of pending WS records.
                if (num_trans < 0)
                    num_trans = _app.envWs().RegistrosPendientes();
                lbTrans.setText(getResources().getString(R.string.lb_transacciones_ws_pendientes) + ": " + String.valueOf(num_trans));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarTransPendientes.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de password
     */
    public void MostrarAppPassword() {
        try {
            Intent intent = new Intent(this, ActivityPassword.class);
            // Request code 901 identifies the password screen's result in onActivityResult.
            startActivityForResult(intent, 901);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAppPassword.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de Configuración
     */
    public void MostrarConfiguracion() {
        try {
            Intent intent = new Intent(this, ActivityConfiguracion.class);
            // Request code 902 identifies the configuration screen's result.
            startActivityForResult(intent, 902);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarConfiguracion.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el form de Ajustes
     */
    public void MostrarAjustes() {
        try {
            Intent intent = new Intent(this, ActivityAjustes.class);
            startActivity(intent);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAjustes.", ex);
        }
    }


    /***************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio
     */
    public void MostrarAltaServicio() { MostrarAltaServicio(-1); }
    public void MostrarAltaServicio(int idTarea) { MostrarAltaServicio(idTarea, ""); }
    public void MostrarAltaServicio(int idTarea, boolean servEspera) { MostrarAltaServicio(idTarea, "", 0, null, servEspera); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido) { MostrarAltaServicio(idTarea, tagNfcLeido, 0); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido) { MostrarAltaServicio(idTarea, tagNfcLeido, timeTagNfcLeido, null); }
    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido, Uri uriParte) { MostrarAltaServicio(idTarea, tagNfcLeido, timeTagNfcLeido, uriParte, false); }

    public void MostrarAltaServicio(int idTarea, String tagNfcLeido, long timeTagNfcLeido, Uri uriParte, boolean servEspera) {
        try {
            // With service creation disabled, only calls for an existing task (idTarea >= 0)
            // continue.
            if (!_crear_servc && idTarea < 0) /** No se pueden crear servicios */
                return;
            if (_bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo()) {
                DialogoSinLocalizacion();
                return;
            }
            // Actualizar la posición GPS
            ActualizarPosicionGps();
            
            // Lanza el form de creación, sino se ha especificado un idtarea
            Intent intent = new Intent(this, ServicioModActivity.class);

            // A negative idTarea leaves the Intent without an id, so ServicioModActivity opens for
            // a new service.
            if (idTarea >= 0) {
                // Pasar el IdTarea a la siguiente activity para editar el servicio
                if (getApp().dbFunc().usarPantallaServicioCambioEstado(idTarea))
                    intent = new Intent(this, ServicioCambioEstadoActivity.class);

                intent.putExtra("IdTarea", idTarea);
            }
            if (servEspera)
                intent.putExtra("EnEspera", 1);

            // The read time is sent only together with a non-empty tag, and only when it is
            // positive.
            if (tagNfcLeido != null && !tagNfcLeido.equals("")) {
                intent.putExtra("TagNfc", tagNfcLeido);
                if (timeTagNfcLeido > 0)
                    intent.putExtra("TimeTagNfc", timeTagNfcLeido);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // A shared attachment is forwarded as ACTION_SEND with EXTRA_STREAM on the same
            // Intent.
            if (uriParte != null) {
                // Invocado desde otra app con un adjunto
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("file/share");
                intent.putExtra(Intent.EXTRA_STREAM, uriParte);
            }

            startActivity(intent);

            // These flags record which kind of service screen was opened last. Each launch method
            // sets its own combination.
            _act_ModServ = true;
            _act_ServPend = false;

            _actModServIni = true;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAltaServicio.", ex);
        }
    }
    /***************************************************************************
     * Mostrar formulario de partes de trabajo
     */
    public void MostrarParteTrabajo() { MostrarParteTrabajo(-1); }
    public void MostrarParteTrabajo(int idParte) {
        try {
            Intent intent = new Intent(this, ActivityParteTrabajo.class);
            if (idParte >= 0) {
                // Pasar el idParte a la siguiente activity para editar el parte de trabajo
                intent.putExtra("IdParte", idParte);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteTrabajo.", ex);
        }
    }

    /***************************************************************************
     * Mostrar formulario de partes de trabajo
     */
    private void MostrarParteTrabajoHistorico(String serie, int numero) {
        // Non-positive numbers are ignored and nothing is opened.
        if (numero <= 0)
            return;
        try {
            Intent intent = new Intent(this, ActivityParteTrabajo.class);
            // Pasar la serie y el número del parte a la siguiente activity
            intent.putExtra("Serie", serie);
            intent.putExtra("Numero", numero);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarParteTrabajoHistorico.", ex);
        }
    }

    /***************************************************************************
     * Mostrar formulario de partes de incidencia
     */
    private void MostrarIncidencia(String serie, int numero) {
        // Non-positive numbers are ignored and nothing is opened.
        if (numero <= 0)
            return;
        try {
            Intent intent = new Intent(this, ActivityIncidencia.class);
            intent.putExtra("Serie", serie);
            intent.putExtra("Numero", numero);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarIncidencia.", ex);
        }
    }

    /***************************************************************************
     * Mostrar pantalla de fichaje de empleado
     */
    public void MostrarFichajeEmpleado() { MostrarFichajeEmpleado(false); }
    public void MostrarFichajeEmpleado(boolean identificar) {
        try {
            Intent intent = new Intent(this, FichajeEmpleadoActivity.class);
            if (identificar)
                intent.putExtra("Identificar", true);
            // The flag is set before launching and cleared again if the launch throws, so it
            // reflects only a screen that actually started.
            _act_FichajeEmpl = true;
            startActivityForResult(intent, 4101);

        }
        catch (Exception ex) {
            _act_FichajeEmpl = false;
            getApp().Log().LogError("Error MainActivity.MostrarFichajeEmpleado.", ex);
        }
    }

    /******************************************************************************************
     * Mostrar la pantalla de registro de huellas
     */
    private void MostrarRegistrarHuellas() {
        try {
            Intent intent = new Intent(this, ActivityRegistrarHuellas.class);
            startActivityForResult(intent, 4116);
        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarRegistrarHuellas.", ex);
        }
    }

    /***************************************************************************
     * Mostrar pantalla de traslado de surtido
     */
    public void MostrarTrasladoMaterial() {
        try {
            Intent intent = new Intent(this, TrasladoMaterialActivity.class);
            startActivity(intent);

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarTrasladoMaterial.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio pendiente
     * @param Serie,Numero,NumeroServicio
     */
    public void MostrarServicioPendiente(String Serie, int Numero, int NumeroServicio) { MostrarServicioPendiente(Serie, Numero, NumeroServicio, false); }
    public void MostrarServicioPendiente(String Serie, int Numero, int NumeroServicio, boolean ficaCondServicioPend) {

        // Both numbers must be positive, or nothing is opened.
        if (Numero <= 0 || NumeroServicio <= 0)
            return;

        try {
            if (_bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo()) {
                DialogoSinLocalizacion();
                return;
            }

            // The answer check runs only when the parameter is on and the caller did not pass
            // ficaCondServicioPend. Otherwise the service opens at once, without looking for
            // cached answers.
            boolean omitir_resp = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo) && !ficaCondServicioPend;

            /*** Comprobar si hay que descargar las respuestas al servicio ***/
            if (omitir_resp) {
                boolean descargar_resp = true;

                // When the optimisation parameter is off, answers already stored in
                // PDA_Tareas_Respuestas for this Serie/Numero/NumeroServicio count as downloaded.
                // In that case the freshness check below is skipped.
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OptimizarGuardarCuest)) {
                    /*** 1. Comprobar si se han descargado ya las respuestas ***/
                    String sql = " SELECT T.IdTarea FROM PDA_Tareas_Respuestas AS R " +
                            " INNER JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea " +
                            " WHERE T.Serie = '" + Serie.replace("'", "''") + "' ";
                    sql += "    AND T.Numero = " + String.valueOf(Numero) + " AND T.NumeroServicio = " + String.valueOf(NumeroServicio);
                    Integer IdTarea = getApp().dbHelp().ExecuteScalar_Int(sql);
                    if (IdTarea != null)
                        descargar_resp = false;
                }

                if (descargar_resp) {
                    int max_cache = _app.dbFunc().ValorIntParametro(SqlKeys.term_maxcache_servpend);
                    if (max_cache <= 0) {
                        max_cache = _app.dbFunc().ValorIntParametro(SqlKeys.term_maxcache);
                        if (max_cache <= 0)
                            max_cache = 24;

                        // Only the fallback value is multiplied by 60 before it is used as
                        // minutes; a positive term_maxcache_servpend is used as minutes directly.
                        // If neither parameter is positive, the default is 24 * 60 = 1440.
                        max_cache *= 60;
                    }

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    Date hoy = new Date();
                    // max_cache is in minutes here. The 60L and 1000L keep the product in long, so
                    // a large minute count cannot overflow int. With the 24 fallback: 24 * 60 =
                    // 1440 minutes, and 1440 * 60000 = 86,400,000 ms, so only loads from the last
                    // 24 hours count as fresh.
                    Date min_fec = new Date(hoy.getTime() - max_cache * 60L * 1000L);

                    /** 2. Comprobar si han pasado max_cache minutos desde la carga de las respuestas **/
                    String sql = " SELECT NumeroServicio FROM Servicios_Pendientes_Respuestas " +
                            " WHERE Serie = '" + Serie.replace("'", "''") + "' ";
                    sql += "    AND Numero = " + String.valueOf(Numero) + " AND NumeroServicio = " + String.valueOf(NumeroServicio);
                    // FechaCarga is compared as text. This works only because the stored value and
                    // this pattern are both zero-padded "yyyy-MM-dd HH:mm:ss", so string order
                    // matches time order. The fixed locale keeps the formatted digits independent
                    // of the device language.
                    sql += "    AND FechaCarga > '" + simpleDateFormat2.format(min_fec) + "' ";

                    Integer NumeroServRsp = getApp().dbHelp().ExecuteScalar_Int(sql);

                    if (NumeroServRsp != null)
                        descargar_resp = false;
                }

                // Nothing is opened on this path. The download dialog takes over, and the mode
                // flags below are left as they were.
                if (descargar_resp) {
                    /** La respuesta no está descargada y hay que descargarla para realizar el servicio **/
                    MostrarDialogoDescargaRespuestas(Serie, Numero, NumeroServicio);
                    return;
                }
            }
            // Actualizar la posición GPS
            ActualizarPosicionGps();

            Intent intent = new Intent(this, ServicioModActivity.class);


            if (getApp().dbFunc().usarPantallaServicioCambioEstado(Serie, Numero, NumeroServicio))
                intent = new Intent(this, ServicioCambioEstadoActivity.class);


            // Pasar el servicio a la siguiente activity para editarlo
            intent.putExtra("Serie", Serie);
            intent.putExtra("Numero", Numero);
            intent.putExtra("NumeroServicio", NumeroServicio);
            // Request code 2004 separates a pending service from a completed one (2003) when the
            // result comes back.
            startActivityForResult(intent, 2004);

            // This flag combination marks that the service screen was opened for a pending
            // service.
            _act_ModServ = false;
            _act_ServPend = true;

            _actModServIni = true;

        } catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarServicioPendiente.", ex);
        }
    }

    /**********************************************************************************
     * Mostrar el formulario para modificar/añadir un servicio completado
     * @param Serie, Numero,NumeroServicio
     */
    public void MostrarServicioCompletado(String Serie, int Numero, int NumeroServicio) {
        // Both numbers must be positive, or nothing is opened.
        if (Numero <= 0 || NumeroServicio <= 0)
            return;

        try {
            Intent intent = new Intent(this, ServicioModActivity.class);
            if (getApp().dbFunc().usarPantallaServicioCambioEstado(Serie, Numero, NumeroServicio))
                intent = new Intent(this, ServicioCambioEstadoActivity.class);

            // Pasar el servicio a la siguiente activity
            intent.putExtra("Serie", Serie);
            intent.putExtra("Numero", Numero);
            intent.putExtra("NumeroServicio", NumeroServicio);
            // The target screen receives Completado = 1 for a finished service. The request code
            // 2003 tells this return apart from a pending service.
            intent.putExtra("Completado", 1); /** Servicio Completado (bloquear edición)  **/

            startActivityForResult(intent, 2003);

            _act_ModServ = false;
            _act_ServPend = false;

            _actModServIni = true;

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarServicioCompletado.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios
     */
    public void MostrarLTareas() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Date hoy = new Date();

            String grpServPeticiones = _app.dbFunc().ValorParametro(SqlKeys.Term_GrupoTiposServiciosPeticionesCliente);

            String sql = getApp().dbFunc().sqlLServicios_pda(grpServPeticiones);

            // Sentencias para borrar un servicio del listado
            String sql_borrar = "";

            // An empty sql_borrar is passed when services may not be modified, and also in
            // real-time mode below. The later real-time check overrides the built statements.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModServicios)) {
                sql_borrar = "";
            }
            else {
                // Each statement is split on "<;>", and the list screen is expected to put the row
                // id in place of [value]. PDA_Tareas is deleted first: the child statements also
                // delete rows whose IdTarea is no longer in PDA_Tareas, so changing this order
                // changes what they remove.
                sql_borrar = " DELETE FROM PDA_Tareas WHERE IdTarea = [value] AND  ( Traspasado = 0 OR " +
                                " Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Ficheros WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Incidencias WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";
                sql_borrar += "<;> DELETE FROM PDA_Tareas_Respuestas WHERE IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR IdTarea NOT IN ( SELECT IdTarea FROM PDA_Tareas ) )";

                // Borrar los artículos de surtido
                sql_borrar += "<;> DELETE FROM PDA_TraspasosActivos_Lineas  WHERE IdTraspaso IN " +
                                " ( SELECT IdTraspaso FROM PDA_TraspasosActivos WHERE Serv_IdTarea = [value] " +
                                "  \tAND ( Traspasado = 0 OR Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ) ";

                sql_borrar += "<;> DELETE FROM PDA_TraspasosActivos WHERE Serv_IdTarea = [value] AND " +
                                " ( Traspasado = 0 OR Fecha = '" + simpleDateFormat.format(hoy) + " 00:00:00' ) ";
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal))
                sql_borrar = "";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("sql_borrar", sql_borrar); // Sql para borrar un registro
            intent.putExtra("titulo", getResources().getString(R.string.lb_servicios));
            intent.putExtra("tabla", "PDA_Tareas");
            intent.putExtra("valuefield", 0);
            String cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServ_Anchos);
            // A custom width list is used only if it contains ";" somewhere after the first
            // character. The two leading zeros keep the first two query columns hidden. For
            // example, "1;2" becomes "0;0;1;2".
            if (cols.indexOf(";") > 0)
                cols = "0;0;" + cols;
            else {
                // Default widths are used when no valid custom list is set. Optional columns add
                // one entry each, so the number of widths stays equal to the number of columns.
                cols = "0;0;0.7;0.7;0.7;1.8;1.8;1.4";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Servicios_DestTraspLista))
                    cols = "0;0;0.7;0.7;0.7;1.8;1.8;1.4;1.8";
                cols += ";0.9";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
                cols += ";1.4";
            }
            intent.putExtra("cols_width", cols);

            startActivityForResult(intent, 3001);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLTareas.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el listado para finalizar los servicios
     */
    public void MostrarFinalizarServicios() {
        try {

            Intent intent = new Intent(this, ActivityFinServicios.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarFinalizarServicios.", ex);
        }
    }

    /***************************************************************************
     * Mostrar el listado para asignar los operarios a los servicios
     */
    public void MostrarAsignarServicios() {
        try {
            Intent intent = new Intent(this, ActivityAsignServicios.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarAsignarServicios.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios pendientes de realizar
     */
    public void MostrarLServiciosPendientes() { MostrarLServiciosPendientes(0, 0, 0); }
    public void MostrarLServiciosPendientes(int vbtnResult, int pCodSitio, int pCodTipoServicio) {
        try {
            List<Integer> areas = null;

            // The area filter from the parameter applies only when no button result, site or
            // service type was given. Separators are normalised and non-numeric entries are
            // skipped. For example, "3; 5,x" becomes "3,5,x" and gives [3, 5]. If no entry is
            // numeric, areas stays null.
            if (vbtnResult == 0 && pCodSitio == 0 && pCodTipoServicio == 0) {
                String term_tipserv = _app.dbFunc().ValorParametro(SqlKeys.Term_TipServ_Filtrar_ServPend).trim();
                term_tipserv = term_tipserv.replace(";", ",").replace(" ", "");

                String[] areas_list = term_tipserv.split(",");

                for (String area : areas_list) {
                    if (_app.isNumeric(area)) {
                        if (areas == null)
                            areas = new ArrayList<>();
                        areas.add(Integer.valueOf(area));
                    }
                }
            }

            // 0 or a negative value falls back to request code 4001.
            if (vbtnResult <= 0)
                vbtnResult = 4001;

            String sql = getApp().dbFunc().sqlLServiciosPendientes(pCodSitio, pCodTipoServicio, areas);

            /** Abrir el servicio directamente si solo hay uno pendiente **/
            if (_abrir_1servpend) {
                // The first row's id is expected as "Serie/Numero/NumeroServicio". If IdServicio
                // is empty, IdOculto is used instead. The service is opened directly only when
                // there are exactly three parts and the last two are numeric. In every other case
                // the list is shown.
                List<rowTable> rows = getApp().dbHelp().ExecuteDataRows(sql);
                if (rows != null && rows.size() == 1) {
                    String idServicio = rows.get(0).getString("IdServicio");
                    if (idServicio.equals(""))
                        idServicio = rows.get(0).getString("IdOculto");
                    String[] vIdServicio = idServicio.split("/");
                    if (vIdServicio.length == 3) {
                        if (_app.isNumeric(vIdServicio[1]) && _app.isNumeric(vIdServicio[2])) {
                            // Direct open skips the list screen, so _act_LServPend is not set on
                            // this path.
                            MostrarServicioPendiente(vIdServicio[0], Integer.parseInt(vIdServicio[1]), Integer.parseInt(vIdServicio[2]));
                            return;
                        }
                    }
                }
            }

            String cols;
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.chk_servicios_pendientes));
            intent.putExtra("tabla", "Servicios_Pendientes");
            intent.putExtra("valuefield", 0);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServcPendFiltrArea)) {
                intent.putExtra("ConFiltroArea", true);
                // The site and type are passed only for a positive site. Otherwise the list opens
                // with the area filter enabled but nothing preselected.
                if (pCodSitio > 0) {
                    intent.putExtra("CodigoSitio", pCodSitio);
                    intent.putExtra("TipoServicio", pCodTipoServicio);
                }
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_FiltroHoras)) {
                intent.putExtra("ConFiltroHora", true);
            }

            cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServPend_Anchos);
            // Three leading zeros hide the first three columns of the pending-services query.
            // Custom widths therefore start at the fourth column.
            if (cols.indexOf(";") > 0)
                cols = "0;0;0;" + cols;
            else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_VerHIini))
                    cols = "0;0;0;0.6;0;1.6;2.8;2.2;1.2;1.4;0;1.6;0";
                else
                    cols = "0;0;0;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0;1.6;0";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
            }

            intent.putExtra("cols_width", cols);

            // Set before launching and cleared in the catch block, like _act_FichajeEmpl.
            _act_LServPend = true;

            startActivityForResult(intent, vbtnResult);

        } catch (Exception ex) {
            _act_LServPend = false;
            getApp().Log().LogError("Error MainActivity.MostrarLServiciosPendientes.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de partes de servicios pendientes de realizar
     */
    public void MostrarLPartesServiciosPendientes() {
        try {
            Intent intent = new Intent(this, ActivityFinPartesServicios.class);
            startActivity(intent);
        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarLPartesServiciosPendientes.", ex);
        }
    }


    /********************************************************************************
     * Mostrar la pantalla de carga/descarga
     */

    public void MostrarCargaDescarga() {

        try {
            Intent intent = new Intent(this, ActivityCargaDescarga.class);
            startActivity(intent);

        }
        catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.MostrarCargaDescarga.", ex);
        }
    }

    /********************************************************************************
     * Mostrar el listado de servicios completados
     */
    public void MostrarLServiciosCompletados() {
        try {

            String sql = getApp().dbFunc().sqlLServiciosCompletados();

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_servicios_completados));
            intent.putExtra("tabla", "Servicios_Completados");
            intent.putExtra("valuefield", 0); /** El campo con el id a comprobar si ha cambiado **/
            // This screen reads the same width parameter as the pending list, but prefixes only
            // two hidden columns.
            String cols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LServPend_Anchos);
            if (cols.indexOf(";") > 0)
                cols = "0;0;" + cols;
            else {
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_VerHIini))
                    cols = "0;0;0.6;0;1.6;2.8;2.2;1.2;1.4;0";
                else
                    cols = "0;0;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0";
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios))
                    cols += ";1.4";
            }
            intent.putExtra("cols_width", cols);

            // Set before launching and cleared in the catch block if the launch fails.
            _act_LServComp = true;

            startActivityForResult(intent, 4002);

        } catch (Exception ex) {
            _act_LServComp = false;
            getApp().Log().LogError("Error MainActivity.MostrarLServiciosCompletados.", ex);
        }
    }

}
