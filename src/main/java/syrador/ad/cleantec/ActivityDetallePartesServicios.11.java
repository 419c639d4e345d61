package syrador.ad.cleantec;

import android.app.Dialog;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.util.ArrayList;

/**
 * Detail screen of a parte de servicio. It holds the service-type and cause/problem selection
 * dialogs and the consumos grid of the current reparación.
 */
public class ActivityDetallePartesServicios extends BaseActivity {

    // Variables globales

    private int _GridSize = -1; // Tamaño de las columnas de los Grid. -1 : Sin definir
    /**
     * Starts as an empty object so CodigoSitio and Numero can be read before any parte is loaded.
     */
    private ObjParteServicio _objParteServicio = new ObjParteServicio();

    // Diálogo tipos servicios reparaciones ************
    private String _GrupoTiposServiciosReparaciones;
    // Diálogo tipos servicios reparaciones ************

    // Reparaciones
    // Tipo Servicio
    private String _currentRowGuidReparacion;
    /**
     * 0 means no service type has been selected. The causes query is built only when this is above
     * 0.
     */
    private int _currentTipoServicioReparacion;

    // Causas y problemas ************
    private String _currentCausaProblemaReparacion;
    /**
     * The dialog and its adapter are created together and both set to null when the dialog closes.
     */
    private Dialog _diagCausasProblemas;
    EditText _tFlt_diagCausasProblemas;
    private MyAdapterTable _adptCausasProblemas;
    // Causas y problemas *****

    // Tipo servicio ************
    private Dialog _diagTipServReparacion;
    EditText _tFlt_diagTipServReparacion;
    private MyAdapterTable _adptTipServReparacion;
    // Tipo servicio *****

    // Consumos ************
    private MyAdapterTable _adptReparacionesConsumos;
    private int _currentCodigoProductoReparacionConsumo;
    private String _currentRowIdServicioReparacionConsumo;
    private ValorSeleccionadoListener valReparacionConsumoSelect;

    // Variables globales *****


    // FUNCIONES DIÁLOGO DE TIPO DE SERVICIOS DE REPARACIONES ************************************************************

    private void MostrarDialogoTipoServicioReparacion() {
        try {
            _diagTipServReparacion = new Dialog(this);
            _diagTipServReparacion.setCancelable(true);

            final Rect rect = new Rect();
            final Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_tiposervicioreparacion, null);
            v.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // The dialog is at least 98% of the visible window frame, truncated to int. A
            // 1080x1920 frame gives 1058x1881.
            v.setMinimumWidth((int) (rect.width() * 0.98f));
            v.setMinimumHeight((int) (rect.height() * 0.98f));
            _diagTipServReparacion.setContentView(v);
            _diagTipServReparacion.setTitle("Tipo Servicio Reparación");


            ImageButton btCancelar = (ImageButton) _diagTipServReparacion.findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (_diagTipServReparacion != null) {
                            _diagTipServReparacion.cancel();
                            _diagTipServReparacion = null;
                        }
                        // The adapter is dropped together with the dialog, so the next opening
                        // builds a new adapter instead of reusing this one with ActualizarSql.
                        if (_adptTipServReparacion != null) {
                            _adptTipServReparacion = null;
                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagTipServReparacion.findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Aceptar
                        if (_adptTipServReparacion != null) {
                            String Ret = _adptTipServReparacion.valorSeleccionado();
                            if (Ret != null) {
                                if (getApp().isNumeric(Ret)) {
                                    TipoServicioReparacionSeleccionado(Integer.valueOf(Ret));
                                }
                            }
                        }
                        // The dialog closes whether or not a valid numeric value was selected.
                        if (_diagTipServReparacion != null) {
                            _diagTipServReparacion.cancel();
                            _diagTipServReparacion = null;
                        }
                        if (_adptTipServReparacion != null) {
                            _adptTipServReparacion = null;
                        }
                    }
                });
            }

            _tFlt_diagTipServReparacion = (EditText) _diagTipServReparacion.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServReparacion != null) {
                _tFlt_diagTipServReparacion.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // The watcher can still fire after Cancelar or Aceptar has nulled the
                        // adapter, hence the check.
                        if (_adptTipServReparacion != null && _tFlt_diagTipServReparacion != null) {
                            _adptTipServReparacion.FiltrarDataTable(String.valueOf(_tFlt_diagTipServReparacion.getText().toString()));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                });
            }

            // The grid must load after _diagTipServReparacion is assigned, because the loader
            // returns early while it is null.
            CargarGridDialgoTiposServiciosReparaciones();

            _diagTipServReparacion.show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoServicioReparacion.", ex);
        }
    }


    private void TipoServicioReparacionSeleccionado(int CodigoInterno) {
        // Codes of zero or below are ignored and leave the current type unchanged.
        if (CodigoInterno <= 0) return;
        try {
            _currentTipoServicioReparacion = CodigoInterno;
            Button bt1 = (Button) findViewById(R.id.BtTipoServicioReparacion);

            if(bt1 != null){
                if(_currentTipoServicioReparacion > 0)
                {
                    bt1.setTag(String.valueOf(_currentTipoServicioReparacion));
                    bt1.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioReparacion));
                }
            }

            // Changing the service type resets the cause button to tag "0". A previously chosen
            // cause may not belong to the new type.
            bt1 = (Button) findViewById(R.id.BtReparacionCausaProblema);
            if(bt1 != null){
                    bt1.setTag("0");
                    bt1.setText("Sel. Causa/Problema");
            }

            // This only refreshes the grid while the causes dialog is open, because the loader
            // returns early otherwise.
            CargarGridDialgoCausasProblemas();

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioReparacionSeleccionado.", ex);
            }
        }
    }

    private void CargarGridDialgoTiposServiciosReparaciones() {
        try {
            if (_diagTipServReparacion == null) return;
            // Read from the parameters only once, while the field is still -1. All three grids
            // then share the value.
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            String sql = "";

            // With no site (CodigoSitio <= 0) sql stays "" and is passed to the adapter as is.
            if(_objParteServicio.CodigoSitio > 0) {

                sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion " +
                        " FROM TiposServicios TS " +
                        " WHERE TS.CodigoInterno IN ( " +
                        " \tSELECT SC.TipoServicio FROM Sitios_Contratos SC WHERE SC.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio) +
                        "  ) ";

                // _GrupoTiposServiciosReparaciones must be non-null here. Otherwise the exception
                // is caught and logged, and the grid is not loaded.
                if(_GrupoTiposServiciosReparaciones.length() > 0) {
                    sql += " AND EXISTS (" +
                            " \tSELECT * FROM GruposServiciosLin GSL" +
                            " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                            " \tWHERE GSL.TipoServicio = TS.CodigoInterno AND GS.Codigo = '" + _GrupoTiposServiciosReparaciones.replace("'", "''") + "' " +
                            " ) ";
                }

                sql += " ORDER BY TS.Codigo ASC ";
            }

            TableFixHeaders l_table = (TableFixHeaders) _diagTipServReparacion.findViewById(R.id.table_fix);
            if (l_table == null) return;
            if (_adptTipServReparacion == null) {
                // The adapter key is the class name plus this method's name, taken from an
                // anonymous class, giving
                // "ActivityDetallePartesServicios_CargarGridDialgoTiposServiciosReparaciones".
                // Renaming the method changes the key the adapter receives.
                _adptTipServReparacion = new MyAdapterTable(this, this, sql, "0;1;2", _GridSize, getClass().getSimpleName() + "_" + new Object() {
                }.getClass().getEnclosingMethod().getName());
                _adptTipServReparacion.setColorDefectoPar(R.color.white);
                _adptTipServReparacion.setColorDefectoImpar(R.color.white);
                // Column 0 is CodigoInterno. Aceptar only accepts it when it is numeric and
                // converts it with Integer.valueOf.
                _adptTipServReparacion.SetnColValor(0);
                _adptTipServReparacion.SetEscalaRowHeight(1.4);
            } else {
                _adptTipServReparacion.ActualizarSql(sql);
                // One width entry per selected column, in query order: three here, six for causes,
                // seven for consumos.
                _adptTipServReparacion.SetColWidth("0;1;2");
            }
            l_table.setAdapter(_adptTipServReparacion);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposServiciosReparaciones.", ex);
            }
        }
    }

    // FUNCIONES DIÁLOGO DE CAUSAS Y PROBLEMAS ************************************************************

    private void MostrarDialogoCausasProblemas() {
        try {
            _diagCausasProblemas = new Dialog(this);
            _diagCausasProblemas.setCancelable(true);

            final Rect rect = new Rect();
            final Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_causasproblemas, null);
            v.setBackgroundColor(getResources().getColor(R.color.light_grey));
            v.setMinimumWidth((int) (rect.width() * 0.98f));
            v.setMinimumHeight((int) (rect.height() * 0.98f));
            _diagCausasProblemas.setContentView(v);
            _diagCausasProblemas.setTitle("Causas / Problemas");


            ImageButton btCancelar = (ImageButton) _diagCausasProblemas.findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (_diagCausasProblemas != null) {
                            _diagCausasProblemas.cancel();
                            _diagCausasProblemas = null;
                        }
                        if (_adptCausasProblemas != null) {
                            _adptCausasProblemas = null;
                        }
                    }
                });
            }

            ImageButton btAceptar = (ImageButton) _diagCausasProblemas.findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Aceptar
                        if (_adptCausasProblemas != null) {
                            String Ret = _adptCausasProblemas.valorSeleccionado();
                            if (Ret != null) {
                                // Empty selections are ignored, but the dialog still closes below.
                                if (Ret.length() > 0) {
                                    CausaProblemaSeleccionado(Ret);
                                }
                            }
                        }
                        if (_diagCausasProblemas != null) {
                            _diagCausasProblemas.cancel();
                            _diagCausasProblemas = null;
                        }
                        if (_adptCausasProblemas != null) {
                            _adptCausasProblemas = null;
                        }
                    }
                });
            }

            _tFlt_diagCausasProblemas = (EditText) _diagCausasProblemas.findViewById(R.id.txtFiltro);
            if (_tFlt_diagCausasProblemas != null) {
                _tFlt_diagCausasProblemas.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        if (_adptCausasProblemas != null && _tFlt_diagCausasProblemas != null) {
                            _adptCausasProblemas.FiltrarDataTable(String.valueOf(_tFlt_diagCausasProblemas.getText().toString()));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                });
            }

            // The dialog field is already assigned, which the loader requires before it builds the
            // grid.
            CargarGridDialgoCausasProblemas();

            _diagCausasProblemas.show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoCausasProblemas.", ex);
        }
    }

    private void CausaProblemaSeleccionado(String CodigoCausa) {
        if (CodigoCausa == null) { return; }
        if (CodigoCausa.length() == 0) { return; }
        try {
            // The code is stored even when it has no "/" or the wrong number of parts. In those
            // cases only the button is left unchanged.
            _currentCausaProblemaReparacion = CodigoCausa;
            Button bt1 = (Button) findViewById(R.id.BtReparacionCausaProblema);

            if(bt1 != null && _currentCausaProblemaReparacion.length() > 0)
            {
                if(_currentCausaProblemaReparacion.contains("/")) {
                    String[] Parts = _currentCausaProblemaReparacion.split("/");
                    if (Parts.length == 2) {
                        String CodigoGrupo = Parts[0];
                        // A non-numeric line number throws here, and the exception is caught
                        // below. The button then keeps its previous tag and text.
                        int NumLinea = Integer.parseInt(Parts[1]);

                        bt1.setTag(_currentCausaProblemaReparacion);
                        bt1.setText(getApp().dbFunc().texto_CausaProblema(CodigoGrupo, NumLinea));
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioReparacionSeleccionado.", ex);
            }
        }
    }

    private void CargarGridDialgoCausasProblemas() {
        try {
            if (_diagCausasProblemas == null) return;
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            String sql = "";

            // With no service type chosen (0), sql stays "" when the group lookup runs.
            if(_currentTipoServicioReparacion > 0){

                // LIMIT 1 after ORDER BY means that when the type belongs to several groups with
                // causes, only the group with the lowest code is used.
                sql = " SELECT GTS.Codigo " +
                        " FROM TiposServicios TS " +
                        " INNER JOIN GruposServiciosLin L on L.TipoServicio = TS.CodigoInterno " +
                        " INNER JOIN GruposServicios GTS on GTS.Codigo = L.CodigoGrupo " +
                        " WHERE TS.CodigoInterno = " + String.valueOf(_currentTipoServicioReparacion) +
                        "  AND EXISTS (" +
                        " SELECT * FROM GruposServicios_CausasProblemas GSCP" +
                        " WHERE GSCP.CodigoGrupo = GTS.Codigo" +
                        " ) " +
                        " ORDER BY GTS.Codigo ASC LIMIT 1 ";
            }

            // Grupo de servicios del tipo seleccionado que tiene causas/problemas
            String GrupoTS = "";
            GrupoTS = ((String) getApp().dbHelp().ExecuteScalar_String(sql));
            if(GrupoTS != null) {
                if (GrupoTS.length() > 0) {


                    sql = " SELECT CP.CodigoGrupo || '/' || CP.NumLinea AS IdLinea, " +
                            " CP.CodigoGrupo, CP.NumLinea, CP.Causa, CP.CodigoProblema AS Codigo, CP.DescripcionProblema AS Problema " +
                            " FROM GruposServicios_CausasProblemas CP " +
                            " INNER JOIN GruposServicios GS ON GS.Codigo = CP.CodigoGrupo " +
                            " WHERE GS.Codigo = '" + GrupoTS.replace("'", "''") + "' " +
                            " ORDER BY CP.Causa ASC, CP.DescripcionProblema ASC ";
                }
            }

            TableFixHeaders l_table = (TableFixHeaders)  _diagCausasProblemas.findViewById(R.id.table_fix);
            if (l_table == null) return;
            if (_adptCausasProblemas == null) {
                _adptCausasProblemas = new MyAdapterTable(this, this, sql,"0;0;0;0.5;0.5;2", _GridSize, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName() );
                _adptCausasProblemas.setColorDefectoPar(R.color.white);
                _adptCausasProblemas.setColorDefectoImpar(R.color.white);
                // Column 0 (IdLinea) is the value returned by valorSeleccionado() when Aceptar is
                // pressed.
                _adptCausasProblemas.SetnColValor(0);
                _adptCausasProblemas.SetEscalaRowHeight(1.4);
            } else {
                _adptCausasProblemas.ActualizarSql(sql);
                _adptCausasProblemas.SetColWidth("0;0;0;0.5;0.5;2");
            }
            l_table.setAdapter(_adptCausasProblemas);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoCausasProblemas.", ex);
            }
        }
    }
    // FUNCIONES DIÁLOGO DE CAUSAS Y PROBLEMAS *********************************************************************************


    // FUNCIONES DE REPARACIONES/CONSUMOS ************************************************************

    private void CargarGridReparacionesConsumos() {
        try {
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }
            TableFixHeaders l_table = (TableFixHeaders) findViewById(R.id.gridReparacionesConsumos);
            if (l_table == null) return;

            String sql = "";

            // Without a parte number the grid keeps its current visibility and receives an empty
            // query.
            if(_objParteServicio.Numero > 0){
                l_table.setVisibility(View.VISIBLE);
                boolean ExisteUnion = false;

                ArrayList<ObjParteServicioMaterial> Mats = ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion);

                for(ObjParteServicioMaterial mat : Mats){

                    // UNION drops identical rows, so two materials with all seven values equal
                    // show as a single grid row.
                    if(ExisteUnion) sql += " UNION ";

                    // IdLinea is "CodigoInternoProducto/RowIdServicio", so product 125 with row
                    // "abc" becomes "125/abc". ReparacionConsumoSeleccionado parses this format
                    // back.
                    sql +=" SELECT  ('" + mat.CodigoInternoProducto + "' || '/' || '" + mat.RowIdServicio + "') AS IdLinea, " +
                            " '" + mat.CodigoProducto.replace("'","''") + "' AS Cod, " +
                            " '" + mat.Producto.replace("'","''") + "' AS Producto, " +
                            " '" + mat.Causa.replace("'","''") + "' AS Causa,  " +
                            mat.Unidades + " AS Unidades,  " +
                            mat.UnidadesUsadas + " AS Usadas,  " +
                            mat.idTarea + " AS idTarea ";

                    ExisteUnion = true;
                }

                // The union is wrapped in a subquery so the ordering by idTarea applies to all
                // combined rows. When Mats is empty, sql stays "".
                if(sql.length() > 0) { sql = "SELECT * FROM ( " + sql + " ) T ORDER BY T.idTarea ASC "; }
            }


            if (_adptReparacionesConsumos == null) {
                _adptReparacionesConsumos = new MyAdapterTable(this, this, sql, "0;0.8;1.5;1;0.8;0.8;0", _GridSize, false, getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptReparacionesConsumos.setColorDefectoPar(R.color.white);
                _adptReparacionesConsumos.setColorDefectoImpar(R.color.white);
                _adptReparacionesConsumos.SetnColValor(0);
                // The listener is attached only when the adapter is first created. Assigning a new
                // value to valReparacionConsumoSelect later does not reach this adapter.
                _adptReparacionesConsumos.Add_ValorSeleccionadoListener(valReparacionConsumoSelect);
            } else {
                _adptReparacionesConsumos.ActualizarSql(sql);
                _adptReparacionesConsumos.SetColWidth("0;0.8;1.5;1;0.8;0.8;0");
            }
            l_table.setAdapter(_adptReparacionesConsumos);
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridReparacionesConsumos.", ex);
            }
        }
    }

    private void ReparacionConsumoSeleccionado(String valor) {
        try {
            // Clearing first means a null or malformed value leaves the fields blank and the
            // current product at 0 and "".
            LimpiarDatosReparacionConsumo();

            if (valor == null) return;
            int CodigoProducto = 0;
            String RowId = "";

            if(valor.contains("/")) {
                // split drops trailing empty strings, so "125/" yields one part and is ignored.
                // Only a numeric first part is accepted, and RowId may be any text without "/".
                String[] Parts = valor.split("/");
                if (Parts.length == 2) {
                    if(getApp().isNumeric(Parts[0])) {
                        CodigoProducto = Integer.parseInt(Parts[0]);
                        RowId = Parts[1];
                    }
                }
            }

            if(CodigoProducto > 0 && RowId.length() > 0){

                _currentCodigoProductoReparacionConsumo = CodigoProducto;
                _currentRowIdServicioReparacionConsumo = RowId;

                TextView tx1 = (TextView) findViewById(R.id.txtReparacionConsumoDescripcion);
                if(tx1 != null){
                    tx1.setText(getApp().dbFunc().texto_Producto(CodigoProducto));
                }

                // All matching materials are summed, so entries of 2 and 3 units show "5.0"
                // (String.valueOf of a Double).
                Double total1 = 0.0;
                for(ObjParteServicioMaterial mat : ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion)){
                    // Matching uses both product code and row id, so the same product in two
                    // service rows is counted separately.
                    if(mat.CodigoInternoProducto == CodigoProducto && mat.RowIdServicio.equals(RowId)) total1 += mat.Unidades;
                }

                EditText tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidades);
                if(tx2 != null){
                    tx2.setText(String.valueOf(total1));
                }

                total1 = 0.0;
                // Used units come from Productos of the whole parte and are not filtered by the
                // current reparación, unlike the material list above.
                for(ObjParteServicioProducto prod : _objParteServicio.Productos){
                    if(prod.CodigoProducto == CodigoProducto && prod.RowIdServicio.equals(RowId)) total1 += prod.Cantidad;
                }

                tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
                if(tx2 != null){
                    tx2.setText(String.valueOf(total1));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ReparacionConsumoSeleccionado.", ex);
        }
    }

    /**
     * Resets the selected consumo to 0 and "" and empties its three fields.
     */
    private void LimpiarDatosReparacionConsumo(){
        try {
            _currentCodigoProductoReparacionConsumo = 0;
            _currentRowIdServicioReparacionConsumo = "";

            TextView tx1 = (TextView) findViewById(R.id.txtReparacionConsumoDescripcion);
            if(tx1 != null){
                tx1.setText("");
            }

            EditText tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidades);
            if(tx2 != null){
                tx2.setText("");
            }

            tx2 = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
            if(tx2 != null){
                tx2.setText("");
            }
        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosReparacionConsumo.", ex);
            }
        }
    }


}
