package syrador.ad.cleantec;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjTarea;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ActivityDetallePartesServicios extends BaseActivity {

    private int _GridSize = -1;
    private boolean _tiempo_real = false;
    private boolean _ParteServCompl = false;

    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados = null;
    private MyAdapterTable _adptPartesServicios;
    private MyAdapterTable _adptServicios;

    private String _currentActividadServicio;
    private String _currentRowGuidInc;
    private Date _currentFechaPrevistaFinInc;
    private ValorSeleccionadoListener valActSelect = new ValorSeleccionadoListener() {
        @Override
        public void myEvent(String dataRowSelect) {
            _currentActividadServicio = dataRowSelect;
            // A null or empty selection from the grid is ignored.
            if (_currentActividadServicio == null) {
                return;
            }
            if (_currentActividadServicio.equals("")) {
                return;
            }
            ActividadServicioAbrirIncidencia();
        }
    };
    private DatePickerDialog.OnDateSetListener mFechaPrevistaFinIncidenciaSetListener;

    /**
     * Devuelve el valor como texto para un literal SQL entre comillas simples.
     */
    private static String textoSql(Object valor) {
        // Doubles single quotes so the value fits inside '...': D'A becomes D''A. A null value
        // becomes the text "null".
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Obtener datos de conexión como el CellId
     */
    private void ObtenerCellId(ObjParteServicio _objParteServicio) {
        if (_objParteServicio == null) {
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return;
            }
            // The cast works only for a GSM location; any other type throws and is logged by the
            // generic catch.
            GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
            if (cellLocation != null) {
                _objParteServicio.CellId = cellLocation.getCid();
                _objParteServicio.CellLac = cellLocation.getLac();
            }
        } catch (SecurityException sex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ObtenerCellId.", sex);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ObtenerCellId.", e);
        }
    }

    /**
     * Guarda el parte de servicio seleccionado.
     */
    private void GuardarParteServicio() {
        try {
            if (partesServiciosSeleccionados == null) {
                return;
            }
            // Saving is allowed only when exactly one part is selected.
            if (partesServiciosSeleccionados.size() != 1) {
                return;
            }

            // One timestamp is shared, so the part and all of its tasks get the same end time.
            Date dFin = new Date();

            boolean _guardadoCorrecto = false;
            if (partesServiciosSeleccionados.size() == 1) {
                if (_objParteServicio == null) {
                    return;
                }
                if (_objParteServicio.Numero <= 0) {
                    return;
                }

                // In real-time mode the part is dated at the save moment, and its end is set to
                // FechaVacia's date.
                if (_tiempo_real) {
                    FechaVacia fvac = new FechaVacia();
                    _objParteServicio.Fecha = dFin;
                    _objParteServicio.HIni = dFin;
                    _objParteServicio.HFin = fvac.getDate();
                }

                EditText txtObserv = findViewById(R.id.txtObserv);
                if (txtObserv != null) {
                    String _Observaciones = txtObserv.getText().toString();
                    _objParteServicio.Observaciones = _Observaciones;
                }

                if (_objParteServicio.Reparaciones != null) {
                    for (ObjTarea taskAux : _objParteServicio.Reparaciones) {
                        // Duration in whole minutes; integer division drops seconds, so 10:00:00
                        // to 10:45:30 gives 45.
                        Long nVal = (taskAux.HFin.getTime() - taskAux.HIni.getTime()) / 1000 / 60;
                        if (_tiempo_real) {
                            taskAux.Fecha = dFin;
                            taskAux.HFin = dFin;
                            // Real-time mode moves the task to end at the save moment and keeps
                            // its length: with 45 minutes and a save at 12:00, the task becomes
                            // 11:15 to 12:00, losing the 30 seconds.
                            Long _HIni = taskAux.HFin.getTime() - (nVal * 60 * 1000);
                            taskAux.HIni = new Date(_HIni);
                        }
                    }
                }
                _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio: " + _objParteServicio.Serie + "-" + String.valueOf(_objParteServicio.Numero));
                _guardadoCorrecto = getApp().dtPartesServicios().GuardarParteServicio(_objParteServicio);

                if (_guardadoCorrecto) {
                    // Tells listeners the updated count of pending parts after a successful save.
                    Intent iw = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                    int n_partes_pend = getApp().dbFunc().CuentaPartesServiciosPendientes();
                    iw.putExtra("pendientes", n_partes_pend);
                    getApp().sendBroadcast(iw);

                    // Serie goes through textoSql so that a quote in it cannot end the SQL
                    // literal.
                    String _svqry =
                            " SELECT Serie, Numero, NumeroServicio" +
                                    " FROM Servicios_Pendientes " +
                                    " WHERE Serie = '" + textoSql(_objParteServicio.Serie) + "' " +
                                    " AND Numero = " + String.valueOf(_objParteServicio.Numero) +
                                    "  ORDER BY Serie, Numero, NumeroServicio ";
                    String[][] _svdt = getApp().dbHelp().ExecuteDataTable(_svqry);
                    if (_svdt != null) {
                        _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio.ServiciosPendientes: " + String.valueOf(_svdt.length - 1));
                        // Row 0 is the header, so data starts at 1; column 2 is NumeroServicio,
                        // following the SELECT order.
                        for (int i = 1; i < _svdt.length; i++) {
                            int _numServ = Integer.valueOf(_svdt[i][2]);
                            _app.Log().LogDebug("ActivityDetallePartesServicios.GuardarParteServicio.ServiciosPendientes: " + _objParteServicio.Serie + "-" + String.valueOf(_objParteServicio.Numero) + "-" + String.valueOf(_numServ));
                            ObjTarea taskAux = getApp().dtTareas().getRegistroServicioPendiente(_objParteServicio.Serie, _objParteServicio.Numero, _numServ, true);
                            if (taskAux != null) {
                                // Only tasks with a positive service number are saved again.
                                if (taskAux.NumeroServicio > 0) {
                                    Long nVal = (taskAux.HFin.getTime() - taskAux.HIni.getTime()) / 1000 / 60;
                                    if (_tiempo_real) {
                                        taskAux.Fecha = dFin;
                                        taskAux.HFin = dFin;
                                        Long _HIni = taskAux.HFin.getTime() - (nVal * 60 * 1000);
                                        taskAux.HIni = new Date(_HIni);
                                    }
                                    getApp().dtTareas().GuardarTarea(taskAux);
                                }
                            }
                        }
                    }
                }
            }
            if (_guardadoCorrecto) {
                getApp().myToast_guardado(R.string.lb_parte_servicio);
            } else {
                getApp().myToast_guardado(R.string.lb_parte_servicio, false);
            }
            // The activity closes whether or not the save worked; only the toast differs. From
            // Lollipop, the task is also removed from recents.
            QuitarLastActivity();
            setResult(RESULT_OK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                this.finish();
            }
            System.gc();
        } catch (SecurityException sex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicio.", sex);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicio.", e);
        }
    }

    DialogInterface.OnClickListener resultGuardarParteServicio = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Only "Si" saves; "No" just closes the dialog.
                case AlertDialog.BUTTON_POSITIVE:
                    GuardarParteServicio();
                    break;
            }
        }
    };

    private void ConfirmarGuardarParteServicio() {
        try {
            if (partesServiciosSeleccionados == null) {
                return;
            }
            if (partesServiciosSeleccionados.size() != 1) {
                return;
            }

            new AlertDialog.Builder(this)
                    .setMessage("¿Desea Guardar el Parte de Servicio?")
                    .setPositiveButton("Si", resultGuardarParteServicio)
                    .setNegativeButton("No", resultGuardarParteServicio)
                    .show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarGuardarParteServicio.", e);
        }
    }

    private void MostrarDialogo(int id) {
        try {
            Calendar calendario = Calendar.getInstance();
            int year, month, day;

            // 3: fecha prevista de fin de la incidencia
            if (id == 3) {
                year = calendario.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
                month = calendario.get(Calendar.MONTH);
                day = calendario.get(Calendar.DAY_OF_MONTH);
                if (_currentFechaPrevistaFinInc != null) {
                    Calendar calendario_aux = Calendar.getInstance();
                    calendario_aux.setTime(_currentFechaPrevistaFinInc);
                    // A date in 1900 or earlier is treated as empty, and the picker opens on today
                    // instead.
                    if (calendario_aux.get(Calendar.YEAR) > 1900) {
                        calendario.setTime(_currentFechaPrevistaFinInc);
                        year = calendario.get(Calendar.YEAR);
                        month = calendario.get(Calendar.MONTH);
                        day = calendario.get(Calendar.DAY_OF_MONTH);
                    }
                }
                DatePickerDialog dpfpf = new DatePickerDialog(ActivityDetallePartesServicios.this, mFechaPrevistaFinIncidenciaSetListener, year, month, day);
                dpfpf.show();
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogo.", e);
        }
    }

    /**
     * Genera el grid de partes de servicios seleccionados.
     */
    private void CargarGridPartesServicios() {

        try {
            // -1 means the grid size parameter has not been read yet; it is read once and cached.
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            ObjFiltroPartesServicios filtroPartesServicios = new ObjFiltroPartesServicios();

            String _sql = _app.dbFunc().sqlLPartesServicios(filtroPartesServicios, condicionFiltroSQLPartesServiciosSeleccionados(), false, _ParteServCompl);
            TableFixHeaders tablePartesServicios = (TableFixHeaders) findViewById(R.id.gridPartesServicios);
            if (tablePartesServicios == null) {
                return;
            }
            String _cols_width = getApp().dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Anchos);
            if (_cols_width.length() > 0) {
                // The first six query columns always get width 0 so they stay hidden; the stored
                // parameter only sizes the visible columns after them.
                _cols_width = "0;0;0;0;0;0;" + _cols_width;
            } else {
                _cols_width = "0;0;0;0;0;0;0.5;2;0;1;1;1.5;3;1.5;";
            }
            // The adapter is created once. Later loads only replace its SQL and column widths.
            if (_adptPartesServicios == null) {
                // The anonymous class gives the enclosing method name, so the adapter key is
                // "ActivityDetallePartesServicios_CargarGridPartesServicios".
                _adptPartesServicios = new MyAdapterTable(this, this, _sql, _cols_width, _GridSize, false, getClass().getSimpleName() + "_" + new Object() {
                }.getClass().getEnclosingMethod().getName());
                _adptPartesServicios.setColorDefectoPar(R.color.white);
                _adptPartesServicios.setColorDefectoImpar(R.color.white);
            } else {
                _adptPartesServicios.ActualizarSql(_sql);
                _adptPartesServicios.SetColWidth(_cols_width);
            }
            tablePartesServicios.setAdapter(_adptPartesServicios);

            TextView lbNumPartesServicios = (TextView) findViewById(R.id.lbNumPartesServicios);
            if (lbNumPartesServicios != null) {
                int _numpart = _adptPartesServicios.getRowCount();
                lbNumPartesServicios.setText("Recuento visitas: " + String.valueOf(_numpart));
            }
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridPartesServicios.", e);
            }
        }
    }

    /**
     * Genera el grid de actividades para el parte de servicio seleccionado.
     */
    private void CargarGridServicios() {
        try {
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }
            TableFixHeaders myTablePartesServiciosActividades = findViewById(R.id.gridServicios);
            if (myTablePartesServiciosActividades == null) {
                return;
            }
            myTablePartesServiciosActividades.setVisibility(View.VISIBLE);

            ArrayList<ObjParteServicioActividad> lact = ListadoActividades(_objParteServicio, true, true);
            String _sql = "";
            ArrayList<Integer> _CodigoTiposSvcPend = null;

            boolean _ExisteCodSegAdic = false;
            // The additional-code check runs only from DB version 8.82, and only for a part with
            // idInterno <= 0.
            if ((getApp().DBVersion() >= 8.82) && (lact != null) && (_objParteServicio != null) && (_objParteServicio.idInterno <= 0)) {
                boolean _multiparte = (partesServiciosSeleccionados != null) && (partesServiciosSeleccionados.size() > 1);

                for (ObjParteServicioActividad _act : lact) {
                    if (_act.UnidadesRealizadas > 0) {
                        // An empty result means this service group needs no additional security
                        // code. Only activities with completed units are checked.
                        String _CodSegAd = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(_act.CodigoTipoServicio);
                        if (!_CodSegAd.equals("")) {
                            if (_CodigoTiposSvcPend == null) {
                                _CodigoTiposSvcPend = new ArrayList<Integer>();
                            }
                            boolean _CodSegAdPend = true;
                            if (_objParteServicio.relcGrupSvcCodAdic != null) {
                                // A code already captured for the group in relcGrupSvcCodAdic
                                // means nothing is pending for it.
                                if (_objParteServicio.relcGrupSvcCodAdic.containsKey(_CodSegAd)) {
                                    _CodSegAdPend = false;
                                }
                            }
                            if (_CodSegAdPend) {
                                String _qry_svc_cpend =
                                        " SELECT NumeroServicio" +
                                                " FROM Servicios_Pendientes " +
                                                " WHERE TipoServicio = " + String.valueOf(_act.CodigoTipoServicio);
                                _qry_svc_cpend = _qry_svc_cpend +
                                        "    AND ( CodSegAdicional = '' OR CodSegAdicional IS NULL ) ";
                                if (!_multiparte) {
                                    _qry_svc_cpend = _qry_svc_cpend +
                                            " AND Serie = '" + textoSql(_objParteServicio.Serie) + "' ";
                                    _qry_svc_cpend = _qry_svc_cpend +
                                            " AND Numero = " + String.valueOf(_objParteServicio.Numero);
                                } else {
                                    _qry_svc_cpend += " AND ( ";
                                    int cont = 0;
                                    for (String aData : partesServiciosSeleccionados) {
                                        // Each selected entry is read as "Serie/Numero"; "A/12"
                                        // adds ( Serie = 'A' AND Numero = 12 ). A value without
                                        // "/" or with a non-numeric number throws, and the outer
                                        // catch leaves the grid unloaded.
                                        String[] values = aData.split("/");
                                        String sSerie = values[0];
                                        int nNumero = Integer.parseInt(values[1]);
                                        if (cont > 0) {
                                            _qry_svc_cpend += " OR ";
                                        }
                                        _qry_svc_cpend += " ( Serie = '" + textoSql(sSerie) + "' AND Numero = " + String.valueOf(nNumero) + " ) ";

                                        cont++;
                                    }
                                    _qry_svc_cpend += " ) ";
                                }
                                // A non-null scalar marks the type as pending: a pending service
                                // of this type still has no CodSegAdicional.
                                Integer _svPend = getApp().dbHelp().ExecuteScalar_Int(_qry_svc_cpend);
                                if (_svPend != null) {
                                    // Keeps each service type only once in the pending list.
                                    if (!_CodigoTiposSvcPend.contains(_act.CodigoTipoServicio)) {
                                        _CodigoTiposSvcPend.add(_act.CodigoTipoServicio);
                                    }
                                }
                            }
                            // Set even when the code is already captured, so the Pend.Cod column
                            // and QR button appear whenever any completed activity needs a code.
                            // The list is created first, so it is never null when this flag is
                            // true.
                            _ExisteCodSegAdic = true;
                        }
                    }
                }
            }

            ImageButton btQrCodSegAdic = findViewById(R.id.btQrCodSegAdic);
            if (btQrCodSegAdic != null) {
                // The QR button is shown only when some completed activity requires an additional
                // code.
                if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                    btQrCodSegAdic.setVisibility(View.VISIBLE);
                } else {
                    btQrCodSegAdic.setVisibility(View.GONE);
                }
            }


            for (ObjParteServicioActividad _act : lact) {
                String sUnidades = String.valueOf(_act.Unidades);
                // Rows without an incidence type show planned/done units, e.g. "3/2"; incidence
                // rows show only the planned units.
                if (_act.CodigoTipoIncidencia <= 0) {
                    sUnidades += "/" + String.valueOf(_act.UnidadesRealizadas);
                }
                // Each activity becomes one literal SELECT row joined by UNION, which also merges
                // identical rows.
                if (!_sql.equals("")) {
                    _sql += " UNION ";
                }
                // IdActividad is "CodigoTipoServicio/RowGuidIncidencia" and is the value column
                // (SetnColValor(0)) sent to valActSelect. With an empty guid, "5/" splits into
                // just ["5"], because String.split drops trailing empty strings. This is why
                // ActividadServicioAbrirIncidencia handles both one and two parts.
                _sql += " SELECT " +
                        " '" + String.valueOf(_act.CodigoTipoServicio) + "/" + textoSql(_act.RowGuidIncidencia) + "' AS IdActividad, " +
                        " " + String.valueOf(_act.CodigoTipoServicio) + " AS CodigoTipoServicio, " +
                        " '" + _act.TipoServicio.replace("'", "''") + "' AS Tipo, ";
                if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                    if (_CodigoTiposSvcPend.contains(_act.CodigoTipoServicio) && (_act.Unidades > 0)) {
                        _sql += " 'X' AS [Pend.Cod], ";
                    } else {
                        _sql += " '' AS [Pend.Cod], ";
                    }
                }
                _sql += " '" + textoSql(sUnidades) + "' AS [Uds/Hecho], " +
                        " " + String.valueOf(_act.CodigoTipoIncidencia) + " AS TipoIncidencia, " +
                        " '" + _act.TipoIncidencia.replace("'", "''") + "' AS Incidencia, " +
                        " '" + textoSql(_act.FechaPrevistaFinIncidencia) + "' AS PrevistaFin, " +
                        " " + String.valueOf(_act.Orden) + " AS Orden, " +
                        " " + String.valueOf(_act.ColorIncidencia) + " AS Color ";
            }
            // With no activities the query stays empty and is not wrapped.
            if (_sql.length() > 0) {
                _sql = "" +
                        "SELECT * FROM ( " +
                        _sql +
                        " ) T " +
                        "ORDER BY T.Tipo ASC, T.Orden ASC ";
            }

            // One width per column of the query above: IdActividad, CodigoTipoServicio, Tipo,
            // Uds/Hecho, TipoIncidencia, Incidencia, PrevistaFin, Orden, Color. Only Tipo,
            // Uds/Hecho, Incidencia and PrevistaFin are visible.
            String _cols_width = "0;0;2;1;0;2;1;0;0";
            if (_ExisteCodSegAdic && (_CodigoTiposSvcPend != null)) {
                // Ten widths, to match the extra Pend.Cod column added after Tipo.
                _cols_width = "0;0;1.7;0.9;0.9;0;2;1;0;0";
            }

            if (_adptServicios == null) {
                // Rows whose Color column equals "1" are painted red3 on both even and odd rows.
                ArrayList<ColumnaValorColor> _colDefecto = new ArrayList<ColumnaValorColor>();
                ColumnaValorColor nCVC = new ColumnaValorColor();
                nCVC.nombreColumna = "Color";
                nCVC.valorColumna = "1";
                nCVC.colorPar = getResources().getColor(R.color.red3);
                nCVC.colorImPar = getResources().getColor(R.color.red3);
                _colDefecto.add(nCVC);
                _adptServicios = new MyAdapterTable(this, this,
                        _sql,
                        _cols_width, _GridSize, false,
                        _colDefecto,
                        getClass().getSimpleName() + "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());
                _adptServicios.setColorDefectoPar(R.color.white);
                _adptServicios.setColorDefectoImpar(R.color.white);
                _adptServicios.SetnColValor(0);
                _adptServicios.Add_ValorSeleccionadoListener(valActSelect);
            } else {
                _adptServicios.ActualizarSql(_sql);
                _adptServicios.SetColWidth(_cols_width);
            }
            myTablePartesServiciosActividades.setAdapter(_adptServicios);
            TextView lbNumServicios = (TextView) findViewById(R.id.lbNumServicios);
            if (lbNumServicios != null) {
                int _numact = _adptServicios.getRowCount();
                lbNumServicios.setText("Recuento actividades: " + String.valueOf(_numact));
            }
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridActividades.", e);
            }
        }
    }

    /**
     * Al seleccionar una actividad del grid de actividades, abre un registro para una incidencia a esa actividad.
     */
    private void ActividadServicioAbrirIncidencia() {
        try {
            if (_currentActividadServicio == null) {
                return;
            }
            if (_currentActividadServicio.equals("")) {
                return;
            }
            // A completed part does not open incidences.
            if (_ParteServCompl) {
                return;
            }

            String[] values_aux = _currentActividadServicio.split("/");
            if (values_aux.length == 2) {
                int idAct = Integer.parseInt(values_aux[0]);
                String idIncid = values_aux[1];
                if (idIncid.length() > 0) {
                    _currentRowGuidInc = idIncid;
                    CargarIncidencia();
                } else {
                    if (idAct > 0) {
                        NuevaIncidencia();
                        TipoServicioIncidenciaServicioSeleccionada(idAct);
                    } else {
                        NuevaIncidencia();
                    }
                }
                // Switches to the second tab, where the incidence is edited.
                mTabHost.setCurrentTab(1);
            } else if (values_aux.length == 1) {
                int idAct = Integer.parseInt(values_aux[0]);
                if (idAct > 0) {
                    NuevaIncidencia();
                    TipoServicioIncidenciaServicioSeleccionada(idAct);
                } else {
                    NuevaIncidencia();
                }
                mTabHost.setCurrentTab(1);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ActividadServicioAbrirIncidencia.", e);
        }
    }

    /**
     * Al seleccionar una actividad del grid de actividades, abre un cuestionario para un registro de la actividad.
     */
    private void ActividadServicioAbrirCuestionario() {
        try {
            if (_currentActividadServicio == null) {
                return;
            }
            if (_currentActividadServicio.equals("")) {
                return;
            }

            int idAct = 0;
            String[] values_aux = _currentActividadServicio.split("/");
            if (values_aux.length == 2) {
                idAct = Integer.parseInt(values_aux[0]);
            } else if (values_aux.length == 1) {
                idAct = Integer.parseInt(values_aux[0]);
            }
            if (idAct > 0) {
                String sqlActs = SqlActividadesServicios(idAct, true);
                String[][] dtSvc = getApp().dbHelp().ExecuteDataTable(sqlActs);
                if (dtSvc != null) {
                    // The first row of the result is the header. More than one service opens the
                    // list, exactly one opens its questionnaire directly, and none shows a
                    // message.
                    if (dtSvc.length > 2) {
                        // 2602: listado de servicios
                        MostrarListadoActividadesServicios(idAct, true, 2602);
                    } else if (dtSvc.length == 2) {
                        String _serv = String.valueOf(dtSvc[1][0]);
                        if ((_serv != null) && (_serv != "")) {
                            String[] _val_serv = _serv.split("/");
                            // The service value must have four "/"-separated fields to open the
                            // questionnaire.
                            if (_val_serv.length == 4) {
                                MostrarServicioCuestionario(_val_serv[0], Integer.valueOf(_val_serv[1]), Integer.valueOf(_val_serv[2]), Integer.valueOf(_val_serv[3]));
                            }
                        }
                    } else {
                        getApp().MostrarMensajeEmergente(this, "El tipo de servicio no tiene un cuestionario asociado");
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ActividadServicioAbrirCuestionario.", e);
        }
    }

    /**
     * Muestra una lista de actividades de servicio para seleccionar una sola.
     *
     * @param idAct Código de la actividad
     * @param CuestionarioAvisoPendientes Opción que se pasa a SqlActividadesServicios.
     * @param _requestCode Código de la solicitud de la actividad
     */
    private void MostrarListadoActividadesServicios(int idAct, boolean CuestionarioAvisoPendientes, int _requestCode) {
        try {
            String sqlSvc = SqlActividadesServicios(idAct, CuestionarioAvisoPendientes);
            Intent iLTabla = new Intent(this, ActivityLTabla.class);
            iLTabla.putExtra("sql", sqlSvc);
            iLTabla.putExtra("titulo", getResources().getString(R.string.lb_lista_servicios));
            // Column 0 holds the returned value and is hidden by its width of 0.
            iLTabla.putExtra("valuefield", 0);
            iLTabla.putExtra("cols_width", "0;1;0;2;1");
            iLTabla.putExtra("tabla", "Servicios");
            startActivityForResult(iLTabla, _requestCode);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarListadoActividadesServicios.", e);
        }
    }
}
