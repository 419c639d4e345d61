package syrador.ad.cleantec.plagas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.util.ArrayList;

/**
 * Activity holding the incident-type pickers: one dialog for service type, one for incident type,
 * and one for incident group that opens on top of the incident-type dialog.
 */
public class ActivityPlagasDetalle extends BaseActivity {

    private boolean _soloIncidenciasParte = true;
    /**
     * -1 means the grid size has not been read yet; both grid loaders read the terminal parameter
     * on first use and keep it.
     */
    private int _GridSize = -1 ;
    private boolean _MostrarParteServicioAmpliado = false;
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados = null;
    private int _tipoServicioPartes = 0;

    //Tipos de servicios para incidencias y otros
    private int _tiposervicio_alta_punto_control = 0;
    private int _tiposervicio_diagnostico_situacion = 0;
    private int _tiposervicio_gestion_punto_control = 0;
    private int _tiposervicio_certificado_punto_control = 0;



    //Gestión de los tipos de servicios para incidencias
    private Dialog _diagTipServIncd;
    EditText _tFlt_diagTipServIncd ;
    private MyAdapterTable _adptTipServIncd;

    //Gestión de los tipos de incidencias de un tipo de servicio
    private int _currentTipoServicioInc ;                          //Último tipo de servicio seleccionado
    /**
     * Above 0, incident types come from GruposTiposIncidencias_Incidencias for that group;
     * otherwise they come from TiposServicios_Incidencias for _currentTipoServicioInc.
     */
    private int _currentGrupoTiposIncidencias;                     //Agrupador opcional de tipos de incidencias
    private Dialog _diagTipIncd;
    /**
     * Prefix of GrupoIncidencia used in a LIKE filter; "" means no group filter. It must not be
     * null, because CargarGridDialgoTiposIncidencias calls equals on it.
     */
    private String  _fltGrupIncd;
    EditText _tFlt_diagTipIncd ;
    private MyAdapterTable _adptTipIncd;

    //Gestión de los grupos de tipos de incidencias
    private Dialog _diagGrupIncd;
    EditText _tFlt_diagGrupIncd;
    private MyAdapterTable _adptGrupIncd;
    

//region Incidencias

    private void MostrarDialogoTipoServicioIncidencia() {
        try {
            _diagTipServIncd = new Dialog(this);
            _diagTipServIncd.setCancelable(true);

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tiposervicioincidencia, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // Width and height are truncated to int, e.g. a 1080 px wide frame gives 1058
            // (1058.4).
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.98f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.98f));                      //Ajustar el alto al disponible
            _diagTipServIncd.setContentView(layout);
            _diagTipServIncd.setTitle(getString(R.string.lb_tipo_servicio_incidencia));

            ImageButton btCanc = (ImageButton) _diagTipServIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling also drops the adapter, so the next opening builds a fresh
                        // one with new column widths instead of reusing this one.
                        if (_diagTipServIncd != null) { _diagTipServIncd.cancel(); _diagTipServIncd = null; }
                        if (_adptTipServIncd != null) { _adptTipServIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagTipServIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptTipServIncd != null) {
                            String resultado = _adptTipServIncd.valorSeleccionado();
                            // Only a non-null numeric selection is applied; anything else just
                            // closes the dialog.
                            if (resultado != null) { if (getApp().isNumeric(resultado)) { TipoServicioIncidenciaServicioSeleccionada(Integer.valueOf(resultado)); }
                            }
                        }
                        if (_diagTipServIncd != null) { _diagTipServIncd.cancel(); _diagTipServIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptTipServIncd != null) { _adptTipServIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Campo de texto para filtro
            _tFlt_diagTipServIncd = _diagTipServIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServIncd != null) { _tFlt_diagTipServIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptTipServIncd != null && _tFlt_diagTipServIncd != null ) { _adptTipServIncd.FiltrarDataTable(_tFlt_diagTipServIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoTiposServiciosIncidencias();
            _diagTipServIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoTipoServicioIncidencia.", e);
        }
    }

    private void TipoServicioIncidenciaServicioSeleccionada(int codigoTipoServ) {
        // Codes of 0 or below are ignored and leave the current selection unchanged.
        if (codigoTipoServ <= 0) { return; }

        try {
            _currentTipoServicioInc = codigoTipoServ;

            //Localizar el tipo de servicio con tipos de incidencias agrupadas
            _currentGrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio( _currentTipoServicioInc );

            //Control del botón con el tipo de servicio seleccionado
            Button bt = (Button) findViewById(R.id.BtTipoServicioInc);
            if (bt != null) { if (_currentTipoServicioInc  > 0 ) { bt.setTag(String.valueOf(_currentTipoServicioInc )); bt.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioInc )); }
            }
            //Inicializar el botón de selección del tipo de incidencia
            bt = (Button) findViewById(R.id.BtTipoInc);
            // A new service type invalidates any chosen incident type, so the button goes back to
            // tag "0".
            if (bt != null) {
                bt.setTag("0"); bt.setText("Seleccionar Tipo Incidencia");
            }

            //Información con el adaptador de la lista de tipos de incidencias
            CargarGridDialgoTiposIncidencias();
        }
        catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityPlagasDetalle.TipoServicioIncidenciaServicioSeleccionada.", e);} }
    }

    private void MostrarDialogoTipoIncidencia() {
        try {
            _diagTipIncd = new Dialog(this);
            _diagTipIncd.setCancelable(true);

            //Sin filtro de grupo inicial
            _fltGrupIncd = "";

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tipoincidencia, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.98f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.98f));                      //Ajustar el alto al disponible
            _diagTipIncd.setContentView(layout);
            _diagTipIncd.setTitle(getString(R.string.lb_tipo_incidencia));

            ImageButton btCanc = (ImageButton) _diagTipIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_diagTipIncd != null) { _diagTipIncd.cancel(); _diagTipIncd = null; }
                        if (_adptTipIncd != null) { _adptTipIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagTipIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptTipIncd != null) {
                            String resultado = _adptTipIncd.valorSeleccionado();
                            if (resultado != null) { if (getApp().isNumeric(resultado)) { TipoIncidenciaServicioSeleccionada(Integer.valueOf(resultado)); }
                            }
                        }
                        if (_diagTipIncd != null) { _diagTipIncd.cancel(); _diagTipIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptTipIncd != null) { _adptTipIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Botón grupo categorías
            Button btGrp = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if (btGrp != null) {

                //Mostrar el botón sólo cuando se utilicen las categorías
                String sql = _currentGrupoTiposIncidencias > 0 ?
                        " SELECT COUNT(*) FROM GruposTiposIncidencias_Incidencias WHERE GrupoIncidencia <> '' AND CodigoGrupo = " + String.valueOf( _currentGrupoTiposIncidencias ) :
                        " SELECT COUNT(*) FROM TiposServicios_Incidencias WHERE GrupoIncidencia <> '' AND CodigoTipoServicio = " +  String.valueOf( _currentTipoServicioInc ) ;
                if (getApp().dbHelp().ExecuteScalar_Int(sql) > 0) { btGrp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {         MostrarDialogoGrupoIncidencia();               //Siguiente diálogo con los grupos de incidencias
                        }
                    });
                }
                else { btGrp.setVisibility(View.GONE); }
            }

            //Campo de texto para filtro
            _tFlt_diagTipIncd = _diagTipIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipIncd != null) { _tFlt_diagTipIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptTipIncd != null && _tFlt_diagTipIncd != null ) { _adptTipIncd.FiltrarDataTable(_tFlt_diagTipIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoTiposIncidencias();
            _diagTipIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoTipoIncidencia.", e); }

    }

    private void MostrarDialogoGrupoIncidencia() {
        try {
            _diagGrupIncd = new Dialog(this);
            _diagGrupIncd.setCancelable(true);

            //Obtener resolución física de dispositivo
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(R.layout.dialog_tabla, null);
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // This dialog is sized at 95%, e.g. 1080 px gives 1026, so it sits inside the 98%
            // incident-type dialog underneath.
            layout.setMinimumWidth((int)(displayRectangle.width() * 0.95f));                        //Ajustar el ancho al disponible
            layout.setMinimumHeight((int)(displayRectangle.height() * 0.95f));                      //Ajustar el alto al disponible
            _diagGrupIncd.setContentView(layout);
            _diagGrupIncd.setTitle(getString(R.string.lb_grupo_incidencia));

            ImageButton btCanc = (ImageButton) _diagGrupIncd.findViewById(R.id.btCancelar);
            if (btCanc != null) { btCanc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_diagGrupIncd != null) { _diagGrupIncd.cancel(); _diagGrupIncd = null; }
                        if (_adptGrupIncd != null) { _adptGrupIncd = null; }
                    }
                });
            }
            //Botón Aceptar
            ImageButton btAcep = (ImageButton) _diagGrupIncd.findViewById(R.id.btAceptar);
            if (btAcep != null) { btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_adptGrupIncd != null) {
                            String resultado = _adptGrupIncd.valorSeleccionado();
                            if (resultado != null) {
                                // The group code is not checked as numeric; it is used as is as
                                // the LIKE prefix.
                                _fltGrupIncd = resultado;

                                //Información con el adaptador de la lista de tipos de incidencias
                                ComprobarBtGrupoIncidencia();
                                // The incident-type dialog is still open under this one, so the
                                // reload takes effect and keeps its existing adapter.
                                CargarGridDialgoTiposIncidencias();
                            }
                        }
                        if (_diagGrupIncd != null) { _diagGrupIncd.cancel(); _diagGrupIncd = null; }                                   //Cerrar el diálogo y dejarlo en nulo
                        if (_adptGrupIncd != null) { _adptGrupIncd = null; }                                   //Liberar el adaptador
                    }
                });
            }

            //Campo de texto para filtro
            _tFlt_diagGrupIncd = _diagGrupIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagGrupIncd != null) { _tFlt_diagGrupIncd.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        //Actualizar el filtro.
                        if (_adptGrupIncd != null && _tFlt_diagGrupIncd != null ) {  _adptGrupIncd.FiltrarDataTable(_tFlt_diagGrupIncd.getText().toString());  }
                    }
                }
            );
            }

            //Cargar el grid al mostrar la ventana
            CargarGridDialgoGruposIncidencias();
            _diagGrupIncd.show();
        }
        catch (Exception e) { getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoGrupoIncidencia.", e); }
    }


    private void CargarGridDialgoTiposIncidencias()
    {
        try {
            // This method is also called from TipoServicioIncidenciaServicioSeleccionada, which
            // can happen while no incident dialog exists.
            if (_diagTipIncd == null) { return; }
            // A parameter value below 0 would be queried again on every load.
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }       //Control de tamaño de grid

            String sql;
            if (_currentGrupoTiposIncidencias > 0 ) {
                sql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
                        " FROM GruposTiposIncidencias_Incidencias AS I " +
                        " LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
                        " WHERE I.CodigoGrupo = " + String.valueOf( _currentGrupoTiposIncidencias );
                // This is a prefix match: a filter of "AB" keeps groups "AB" and "ABC" but not
                // "XAB".
                sql = _fltGrupIncd.equals("") ? sql : sql + " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd + "%' " ;
                sql = sql + " ORDER BY I.Orden, I.Incidencia " ;
            }
            else {
                sql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
                        " FROM TiposServicios_Incidencias AS I " +
                        " LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
                        " WHERE I.CodigoTipoServicio = " + String.valueOf( _currentTipoServicioInc );
                sql = _fltGrupIncd.equals("") ? sql : sql + " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd + "%' " ;
                sql = sql + " ORDER BY I.Orden, I.Incidencia " ;
            }

            TableFixHeaders tblFix = _diagTipIncd.findViewById(R.id.table_fix);
            if  (tblFix == null) { return; }
            // The adapter is reused while the dialog stays open; only the SQL and widths are
            // replaced, so a group change refreshes the same grid.
            if (_adptTipIncd == null){
                // There are four widths, one per selected column. Column 0, CodigoInterno, gets
                // width 0 and is the value column set below. The last argument is, for example,
                // "ActivityPlagasDetalle_CargarGridDialgoTiposIncidencias", taken from the
                // anonymous class's enclosing method.
                _adptTipIncd = new MyAdapterTable(this, this,  sql, "0;0.8;2.0;1.8", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptTipIncd.setColorDefectoPar(R.color.white);
                _adptTipIncd.setColorDefectoImpar(R.color.white);
                _adptTipIncd.SetnColValor(0);
                _adptTipIncd.SetEscalaRowHeight(1.4);
            }
            else { _adptTipIncd.ActualizarSql(sql); _adptTipIncd.SetColWidth("0;0.8;2.0;1.8"); }
            tblFix.setAdapter(_adptTipIncd);
        }
        catch (Exception e) { if (_app != null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoTiposIncidencias.", e); } }
    }


    private void CargarGridDialgoTiposServiciosIncidencias()
    {
        try {
            if (_diagTipServIncd == null) { return; }
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }       //Control de tamaño de grid

            // If neither branch below applies, sql stays the empty string and is passed to the
            // adapter as is.
            String sql = "";

            // partesServiciosSeleccionados is read only when _MostrarParteServicioAmpliado is
            // true, through && short-circuiting.
            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() == 1 ) {
                String partesServicios = " SELECT TS.CodigoInterno, 0 AS Orden, TS.Codigo, TS.Descripcion ";

                // An idInterno above 0 reads the terminal's own parte table; otherwise the
                // pending-parte table is used. The same choice repeats for each subquery below.
                if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                    partesServicios = partesServicios + " FROM PDA_Partes_Servicios AS PS ";
                }
                else { partesServicios = partesServicios + " FROM Partes_Servicios_Pendientes AS PS ";
                }
                partesServicios = partesServicios + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                //Tipos de servicio de los servicios pendientes del parte, excluidos los de puntos de control
                if (!_soloIncidenciasParte) {
                    // UNION removes only identical rows. Orden differs between the halves (0 and
                    // 1), so a type found in both halves is not merged here.
                    partesServicios = partesServicios + " UNION " +
                            " SELECT TS.CodigoInterno, 1 AS Orden, TS.Codigo, TS.Descripcion ";
                    if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                        partesServicios = partesServicios + " FROM PDA_Partes_Servicios AS PS ";
                    }
                    else { partesServicios = partesServicios + " FROM Partes_Servicios_Pendientes AS PS ";
                    }
                    partesServicios = partesServicios + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
                            " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio " +
                            " WHERE PS.Serie = '" + _objParteServicio.Serie + "' AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                    // A configured type of 0 adds no exclusion; each type above 0 is removed from
                    // the pending-services half only.
                    if (_tiposervicio_alta_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_alta_punto_control) + " "; }
                    if (_tiposervicio_diagnostico_situacion > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_diagnostico_situacion) + " "; }
                    if (_tiposervicio_gestion_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_gestion_punto_control) + " "; }
                    if (_tiposervicio_certificado_punto_control > 0) { partesServicios = partesServicios + " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_certificado_punto_control) + " "; }
                }
                sql = " SELECT T.CodigoInterno, T.Codigo, T.Descripcion FROM ( " +
                        partesServicios + " ) T ";
                // The outer select drops Orden and sorts by position: 2 is Codigo, 3 is
                // Descripcion.
                sql = sql + " ORDER BY 2 ASC, 3 ASC ";
            }
            else if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0 ) {
                // DISTINCT collapses a type shared by several selected partes. The label joins
                // code and text, e.g. 'A12' and 'Revisión' give 'A12 - Revisión'. It still has
                // three columns, so the "0;1;2" widths fit both queries.
                String sqlPart = " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion ";
                if (_objParteServicio.idInterno > 0) { //Es un parte del terminal
                    sqlPart = sqlPart + " FROM PDA_Partes_Servicios AS PS ";
                }
                else { sqlPart = sqlPart + " FROM Partes_Servicios_Pendientes AS PS ";
                }
                sqlPart = sqlPart + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio ";

                //Filtro de los partes de servicio seleccionados
                sql = sqlPart + " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
                sql = sql + " ORDER BY ( TS.Codigo || ' - ' || TS.Descripcion ) ASC ";
            }

            TableFixHeaders tblFix = _diagTipServIncd.findViewById(R.id.table_fix);
            if  (tblFix == null) { return; }
            if (_adptTipServIncd == null){
                // This uses three widths for CodigoInterno, Codigo and Descripcion. Column 0 has
                // width 0 and is the value returned on Aceptar.
                _adptTipServIncd = new MyAdapterTable(this, this,  sql, "0;1;2", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptTipServIncd.setColorDefectoPar(R.color.white);
                _adptTipServIncd.setColorDefectoImpar(R.color.white);
                _adptTipServIncd.SetnColValor(0);
                _adptTipServIncd.SetEscalaRowHeight(1.4);
            }
            else { _adptTipServIncd.ActualizarSql(sql); _adptTipServIncd.SetColWidth("0;1;2"); }
            tblFix.setAdapter(_adptTipServIncd);
        }
        catch (Exception e) { if (_app != null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoTiposServiciosIncidencias.", e); } }
    }


//endregion Incidencias
}
