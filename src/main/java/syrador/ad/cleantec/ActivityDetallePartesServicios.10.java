package syrador.ad.cleantec;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTarea;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("ResourceType")
public class ActivityDetallePartesServicios extends BaseActivity {
    private int _GridSize = -1;
    private boolean _ParteServCompl = false;
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private boolean _Term_UnidadesSinDecimales = false;
    private int _currentCodigoProductoMaterialRetirado;
    private MyAdapterTable _adptReparaciones;

    private void MaterialRetiradoSeleccionado(String codigoProducto)
    {
        try {
            // Cleared first, so any early return leaves empty fields and the code at 0.
            LimpiarDatosMaterialRetirado();
            if (codigoProducto == null) { return; }
            if (!getApp().isNumeric(codigoProducto)) { return; }
            int _codigoProducto = Integer.valueOf(codigoProducto);
            _currentCodigoProductoMaterialRetirado = _codigoProducto;
            Double unidades = 0.0;

            TextView editText = (TextView) findViewById(R.id.txtMaterialRetiradoDescripcion);
            if (editText != null) { editText.setText(getApp().dbFunc().texto_Producto(_codigoProducto)); }

            // Total retired units recorded in the material list for this product.
            for (ObjParteServicioMaterial objMaterial : ListadoMateriales(_objParteServicio)) {
                if (!objMaterial.Retirado) { continue; }
                if (objMaterial.CodigoInternoProducto == _codigoProducto) {
                    unidades += objMaterial.Unidades;
                }
            }
            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidades);
            if (editTextu != null) { editTextu.setText(String.valueOf(unidades)); }
            Double unidadesUsadas = 0.0;

            // Sums retired product lines for this code that are not tied to a task (empty
            // RowIdServicio).
            for (ObjParteServicioProducto producto : _objParteServicio.Productos) {
                if (!(producto.CodigoProducto == _codigoProducto)) { continue; }
                if (!producto.Retirado) { continue; }
                if (!(producto.RowIdServicio.length()==0)) { continue; }
                unidadesUsadas += producto.Cantidad;
            }
            editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) { editTextu.setText(String.valueOf(unidadesUsadas)); }

            ImageButton imageButton = (ImageButton) findViewById(R.id.btMaterialRetiradoLotesNumerosSerie);
            if (imageButton == null) { return; }

            // The lots/serial numbers button is shown only for products tracked by lot or serial
            // number.
            if ( (getApp().dbFunc().Producto_ConLote(_currentCodigoProductoMaterialRetirado))    ||
                    (getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoMaterialRetirado)) ) {
                imageButton.setEnabled(true);
                imageButton.setVisibility(View.VISIBLE);
            }
            else {
                imageButton.setEnabled(false);
                imageButton.setVisibility(View.GONE);
            }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.MaterialRetiradoSeleccionado.", e); }
    }

    private void LimpiarDatosMaterialRetirado() {
        try {
            // 0 means nothing is selected; the save and lots actions refuse codes <= 0.
            _currentCodigoProductoMaterialRetirado = 0;

            TextView textView = (TextView) findViewById(R.id.txtMaterialRetiradoDescripcion);
            if (textView != null) { textView.setText(""); }

            EditText editText= (EditText) findViewById(R.id.txtMaterialRetiradoUnidades);
            if (editText != null) { editText.setText(""); }

            editText = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editText != null) { editText.setText(""); }
        } catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosMaterialRetirado.", e); } }
    }

    private boolean GuardarMaterialRetirado() {
        return GuardarMaterialRetirado(false);
    }
    private boolean GuardarMaterialRetirado(boolean SoloComprobarUnidades) {
        try {
            // Nothing is saved while the report has a global incident.
            if (existeIncidenciaGlobal(_objParteServicio)) {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return false;
            }

            if (_currentCodigoProductoMaterialRetirado <= 0) { return false; }

            Double unidadesUsadas = 0.0;

            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) {
                String sUnidades = editTextu.getText().toString();
                if (getApp().isNumeric(sUnidades)) { unidadesUsadas = Double.valueOf(sUnidades); }
            }
            // With integer-only units, the value is floored. For example, 2.7 becomes 2.0, and
            // -2.3 becomes -3.0, not -2.0.
            if (_Term_UnidadesSinDecimales) { unidadesUsadas = Math.floor(unidadesUsadas); }

            // Buscamos el material con el mismo código de producto, no esté asociado a una tarea y esté
            //  marcado como retirado
            ObjParteServicioProducto producto = null;
            // No break, so if several lines match, the last one wins.
            for (ObjParteServicioProducto _producto : _objParteServicio.Productos) {
                if (!(_producto.CodigoProducto == _currentCodigoProductoMaterialRetirado)) { continue; }
                if (!_producto.Retirado) { continue; }
                if (!(_producto.RowIdServicio.length() == 0)) { continue; }
                producto = _producto;
            }

            // Si no lo hemos encontrado, creamos un nuevo objeto
            if (producto == null) {
                producto = new ObjParteServicioProducto();
                producto.IdParteServicio = _objParteServicio.idInterno;
                // A new line gets the next line number and a fresh GUID.
                producto.NumLinea = _objParteServicio.SiguienteNumeroProducto();
                producto.RowGuid = UUID.randomUUID().toString();
                producto.CodigoProducto = _currentCodigoProductoMaterialRetirado;
                producto.Descripcion = getApp().dbFunc().texto_Producto(producto.CodigoProducto);
                producto.RowIdServicio = "";
                producto.Retirado = true;
                _objParteServicio.Productos.add(producto);
            }
            // En caso de que exista y las unidades no sean negativas, mostramos mensaje de cancelado y salimos
            else {
                // An existing retired line can only be changed by a negative quantity; zero or
                // positive units cancel the save. A new line accepts any value.
                if (unidadesUsadas >= 0) {
                    getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades positivas.");
                    return false;
                }
            }

            // In check-only mode, the method stops after validating the units.
            if (!SoloComprobarUnidades) {
                producto.Cantidad = new Double(unidadesUsadas);
                producto.ModificadoUsuario = true;

                // Busco el material retirado, no asociado a una tarea, que ya no tiene material
                List<ObjParteServicioProducto> listaBorrados = new ArrayList<ObjParteServicioProducto>();
                // After saving, any retired line not tied to a task that has no matching retired,
                // task-free material is scheduled for deletion. This can include the line just
                // saved.
                ArrayList<ObjParteServicioMaterial> listadoMateriales = ListadoMateriales(_objParteServicio);
                for (ObjParteServicioProducto _producto : _objParteServicio.Productos) {
                    if (!_producto.Retirado) { continue; }
                    if (!(_producto.RowIdServicio.length()==0)) { continue; }
                    Boolean sinCantidadMaterial = true;
                    for (ObjParteServicioMaterial _material : listadoMateriales) {
                        if (_producto.CodigoProducto != _material.CodigoInternoProducto) { continue; }
                        // Si aquí estamos, es porque hay material
                        if (!_producto.Retirado) { continue; }
                        if (!(_material.RowIdServicio.length()==0)) { continue; }
                        sinCantidadMaterial = false;
                    }
                    if (sinCantidadMaterial) { listaBorrados.add(_producto); }
                }

                // Borramos estos elementos de la lista
                for (ObjParteServicioProducto producto_borrar : listaBorrados) {
                    _objParteServicio.ProductosBorrados.add(producto_borrar);
                    _objParteServicio.Productos.remove(producto_borrar);
                }

                getApp().myToastShort("Guardado");
                ocultarTeclado(this);
                // The grid is reloaded before the inputs are cleared.
                CargarGridMaterialesRetirados();
                LimpiarDatosMaterialRetirado();
            }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarMaterialRetirado.", e); }
        return true;
    }

    private void MostrarMaterialRetiradoLotesNumerosSerie() {
        try {
            if (_currentCodigoProductoMaterialRetirado <= 0) { return; }

            // While the report is open, the units are checked first. A failed check keeps the lots
            // screen closed, though a new retired line may already have been added by that call.
            if (!_ParteServCompl) { if (!GuardarMaterialRetirado(true)) { return; } }

            Double unidades = 0.0;

            EditText editTextu = (EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas);
            if (editTextu != null) {
                String sUnidades = editTextu.getText().toString();
                if (getApp().isNumeric(sUnidades)) { unidades = Double.valueOf(sUnidades); }
            }

            Intent i = new Intent(this,ActivityLotesNumerosSerie.class);
            i.putExtra("CodigoProducto",_currentCodigoProductoMaterialRetirado);
            i.putExtra("Unidades",unidades);
            i.putExtra("Completado",_ParteServCompl);

            List<String> mLotesNumerosSerie = new ArrayList<String>();
            for (ObjParteServicioProducto producto : _objParteServicio.Productos) {
                if (!(producto.CodigoProducto == _currentCodigoProductoMaterialRetirado)) { continue; }
                // Sólo cuando esté marcado como retirado
                if (!producto.Retirado) { continue; }
                if (!(producto.RowIdServicio.length()==0)) { continue; }
                for (ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie : producto.LotesNumerosSerie) {
                    // Each lot travels as "Id;Lote;NumeroSerie;Cantidad".
                    mLotesNumerosSerie.add(String.valueOf(loteNumeroSerie.Id) + ";" +
                            loteNumeroSerie.Lote + ";" +
                            loteNumeroSerie.NumeroSerie + ";" +
                            loteNumeroSerie.Cantidad);
                }
            }
            // The cast holds because the list was created as an ArrayList.
            i.putStringArrayListExtra("LotesNumerosSerie", (ArrayList<String>) mLotesNumerosSerie);

            // Request code 2502 identifies this screen's result when it returns.
            startActivityForResult(i, 2502);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarMaterialRetiradoLotesNumerosSerie.", e);
        }
    }



    /**************************************************************************************************/
    /*   BEGIN - REPARACIONES                                                                         */
    /*   ***********************                                                                      */

    // ***** GRID REPARACIONES                                    */
    /**************************************************************/
    private ValorSeleccionadoListener valReparacionSelect;
    private void CargarGridReparaciones() {
        try {
            LimpiarDatosReparacionConsumo();

            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            // -1 means not read yet; the grid size parameter is read once and cached.
            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }

            String sql = "";

            TableFixHeaders gridFH = (TableFixHeaders) findViewById(R.id.gridReparaciones);
            if (gridFH == null) { return; }
            gridFH.setVisibility(View.VISIBLE);

            String sTipoServicio, sCausaProblema, sTiempo;
            int tiempo;
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                sTipoServicio = _app.dbFunc().texto_TipoServicio(reparacion.TipoServicio);
                sCausaProblema = _app.dbFunc().texto_CausaProblema(reparacion.GrupoServicios, reparacion.NumLineaCausaProblema);
                // Duration in whole minutes, truncated. For example, HFin 5,400,000 ms after HIni
                // gives 90. A negative span shows as 0.
                tiempo = (int) ((reparacion.HFin.getTime() - reparacion.HIni.getTime()) / (1000 * 60));
                if (tiempo <= 0) { tiempo = 0; }
                sTiempo = String.valueOf(tiempo);

                // One literal SELECT per repair, joined with UNION. Single quotes in text are
                // doubled so they stay inside the SQL string literals. UNION drops fully identical
                // rows.
                if (!sql.equals("")) { sql += " UNION "; }
                sql += " SELECT " +
                        " '" + reparacion.RowGuid + "' AS RowGuid, " +
                        " " + String.valueOf(reparacion.idInterno) + " AS IdTarea, " +
                        " " + String.valueOf(reparacion.TipoServicio) + " AS CodigoTipoServicio, " +
                        " '" + (sTipoServicio).replace("'", "''") + "' AS TipoServicio, " +
                        " '" + (reparacion.GrupoServicios).replace("'", "''") + "' AS GrupoServicios, " +
                        " " + String.valueOf(reparacion.NumLineaCausaProblema) + " AS NumLineaCausaProblema, " +
                        " '" + (sCausaProblema).replace("'", "''") + "' AS CausaProblema, " +
                        " '" + (sTiempo).replace("'", "''") + "' AS Tiempo ";
            }
            // With no repairs, sql stays empty and is passed to the adapter as is.
            if (sql.length() > 0) { sql = "SELECT * FROM ( " + sql + " ) T ORDER BY IdTarea ASC "; }


            // One width per selected column, in order. Only TipoServicio (1.5), CausaProblema
            // (2.5) and Tiempo (1) get a nonzero width.
            String nameWidthCols = "0;0;0;1.5;0;0;2.5;1";

            if (_adptReparaciones == null)
            {
                // Built once. The last argument resolves to the class name plus
                // "_CargarGridReparaciones" through the anonymous class's enclosing method. Later
                // loads only swap the SQL and widths.
                _adptReparaciones = new MyAdapterTable(this, this, sql, nameWidthCols, _GridSize, false, getClass().getSimpleName() + "_" + (new Object() {}).getClass().getEnclosingMethod().getName());
                _adptReparaciones.setColorDefectoPar(R.color.white);
                _adptReparaciones.setColorDefectoImpar(R.color.white);
                // Column 0 is RowGuid, the key ReparacionSeleccionada uses to find the repair.
                _adptReparaciones.SetnColValor(0);
                _adptReparaciones.Add_ValorSeleccionadoListener(valReparacionSelect);
            }
            else {
                _adptReparaciones.ActualizarSql(sql);
                _adptReparaciones.SetColWidth(nameWidthCols);
            }
            gridFH.setAdapter(_adptReparaciones);
        } catch (Exception e) { if (_app != null) { _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridReparaciones.", e); } }
    }

    // ***** REPARACION SELECCIONADA                              */
    /**************************************************************/
    private String _currentRowGuidReparacion;

    private void ReparacionSeleccionada(String _RowGuidReparacion)
    {
        if (_RowGuidReparacion == null) { return; }
        try {
            if (_RowGuidReparacion.equals("")) { return; }
            _currentRowGuidReparacion = _RowGuidReparacion;
            CargarReparacion();
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.ReparacionSeleccionada.", e); }
    }
    private int _currentTipoServicioReparacion;
    private String _currentCausaProblemaReparacion;
    private void LimpiarReparacion(boolean NuevaReparacion) {
        try {
            // Only a new repair clears the selected GUID. CargarReparacion passes false so the
            // GUID it is about to load survives.
            if (NuevaReparacion) { _currentRowGuidReparacion = ""; }
            _currentTipoServicioReparacion = 0;
            _currentCausaProblemaReparacion = "";

            ImageButton imgBtReparacionBorrar = (ImageButton) findViewById(R.id.btReparacionBorrar);
            if (imgBtReparacionBorrar != null) { imgBtReparacionBorrar.setEnabled(false); }

            Button objBtTipoServicioReparacion = (Button) findViewById(R.id.BtTipoServicioReparacion);
            if (objBtTipoServicioReparacion != null) { objBtTipoServicioReparacion.setTag("0"); objBtTipoServicioReparacion.setText("Seleccionar Tipo Servicio"); }
            Button objBtReparacionCausaProblema = (Button) findViewById(R.id.BtReparacionCausaProblema);
            if (objBtReparacionCausaProblema != null) { objBtReparacionCausaProblema.setTag("0"); objBtReparacionCausaProblema.setText("Sel. Causa/Problema"); }

            EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
            if (objTxtReparacionTiempo != null) {  objTxtReparacionTiempo.setText(""); }
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.LimpiarReparacion.", e); }
    }
    private void CargarReparacion() {
        try {
            LimpiarReparacion(false);
            if (_currentRowGuidReparacion == null) { return; }
            if (_currentRowGuidReparacion.equals("")) { return; }

            // Only the first repair with the selected GUID is loaded (break below).
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                if (!reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }
                _currentTipoServicioReparacion = reparacion.TipoServicio;
                _currentCausaProblemaReparacion = reparacion.getCausaProblema();

                int tiempo = (int) ((reparacion.HFin.getTime() - reparacion.HIni.getTime()) / (1000 * 60));
                if (tiempo <= 0) { tiempo = 0; }

                ImageButton imgBtReparacionBorrar = (ImageButton) findViewById(R.id.btReparacionBorrar);
                if (imgBtReparacionBorrar != null) { imgBtReparacionBorrar.setEnabled(true); }

                Button objBtTipoServicioReparacion = (Button) findViewById(R.id.BtTipoServicioReparacion);
                if ( (objBtTipoServicioReparacion != null) && (reparacion.TipoServicio > 0) ) {
                    objBtTipoServicioReparacion.setTag(String.valueOf(reparacion.TipoServicio));
                    objBtTipoServicioReparacion.setText(getApp().dbFunc().texto_TipoServicio(reparacion.TipoServicio));
                }
                Button objBtReparacionCausaProblema = (Button) findViewById(R.id.BtReparacionCausaProblema);
                if ( (objBtReparacionCausaProblema != null) && (reparacion.GrupoServicios != null) && (reparacion.NumLineaCausaProblema > 0) ) {
                    objBtReparacionCausaProblema.setTag(String.valueOf(reparacion.TipoServicio));
                    objBtReparacionCausaProblema.setText(getApp().dbFunc().texto_CausaProblema(reparacion.GrupoServicios, reparacion.NumLineaCausaProblema));
                }

                EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
                if (objTxtReparacionTiempo != null) {  objTxtReparacionTiempo.setText(Integer.toString(tiempo)); }

                // Consumptions are reloaded for the repair just selected.
                CargarGridReparacionesConsumos();
                break;
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarReparacion.", e);
        }
    }

    private void NuevaReparacion() {
        try {
           LimpiarReparacion(true);
        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.NuevaReparacion.", e, true); }
    }

    private void GuardarReparacion() {
        try {
            if (existeIncidenciaGlobal(_objParteServicio)) {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return;
            }

            // A repair needs both a service type and a cause/problem before it is saved.
            if (_currentTipoServicioReparacion <= 0) { return; }
            if (_currentCausaProblemaReparacion.length() == 0) { return; }

            // The repair list is created on demand.
            if (_objParteServicio.Reparaciones == null) { _objParteServicio.Reparaciones = new ArrayList<ObjTarea>(); }

            ObjTarea reparacion = null;
            if (_currentRowGuidReparacion == null) { _currentRowGuidReparacion = ""; }

            boolean nuevoItem = false;
            if (_currentRowGuidReparacion == "")
            {
                reparacion = new ObjTarea();
                reparacion.Serie = _objParteServicio.Serie;
                reparacion.Numero = _objParteServicio.Numero;
                nuevoItem = true;
            }
            else
            {
                for (ObjTarea _reparacion : _objParteServicio.Reparaciones) {
                    if (!_reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }
                    reparacion = _reparacion;
                }
            }
            if (reparacion != null) {
                reparacion.idSitio = _objParteServicio.CodigoSitio;
                reparacion.Fecha = _objParteServicio.Fecha;
                // Tiempo
                int tiempo = 0;
                EditText objTxtReparacionTiempo = (EditText) findViewById(R.id.txtReparacionTiempo);
                if (objTxtReparacionTiempo != null) {
                    try { tiempo = Integer.parseInt(objTxtReparacionTiempo.getText().toString()); } catch (NumberFormatException nfe) { tiempo = 0; }
                }
                // Only 0 to 1440 minutes (24*60) is accepted. Anything outside, or non-numeric
                // input, is stored as 0.
                if ((tiempo < 0) || (tiempo > (24*60))) { tiempo = 0; }
                // The start is the report date and the end is start plus the minutes. The grid and
                // CargarReparacion recover the minutes from these two instants.
                reparacion.HIni = reparacion.Fecha;
                reparacion.HFin = addMinutesToDate(reparacion.HIni, tiempo);

                reparacion.codZona = _objParteServicio.CodigoZona;
                reparacion.codArea = _objParteServicio.Area;

                reparacion.TipoServicio = _currentTipoServicioReparacion;

                reparacion.idEmpleado = _objParteServicio.CodigoEmpleado;
                reparacion.idVehiculo = _objParteServicio.CodigoVehiculo;

                reparacion.Serie = _objParteServicio.Serie;
                reparacion.Numero = _objParteServicio.Numero;

                // The GUID is generated only when empty; an existing repair keeps its own.
                if (reparacion.RowGuid.equals("")) { reparacion.RowGuid = UUID.randomUUID().toString(); }

                reparacion.Unidades = 1;

                reparacion.CodigoRecorrido = _objParteServicio.CodigoRecorrido;

                // The tracking code is regenerated on every save, not only on creation.
                reparacion.CodigoSeguimiento = GenerarCodigoSeguimientoReparacion(_objParteServicio);
                reparacion.GrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio(reparacion.TipoServicio);

                reparacion.setCausaProblema(_currentCausaProblemaReparacion);

                // Existing repairs are edited in place; only a new one is appended.
                if (nuevoItem) { _objParteServicio.Reparaciones.add(reparacion); }

                _currentRowGuidReparacion = reparacion.RowGuid;

                getApp().myToastShort("Reparación Guardada");

                LimpiarReparacion(true);
                CargarGridReparaciones();
            }
            ocultarTeclado(this);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarReparacion.", e);
            getApp().myToastShort("Error Guardar Reparacion");
        }
    }

    private void BorrarReparacion() {
        try {
            // Nothing is deleted without a selected repair.
            if (_currentRowGuidReparacion == null) { return; }
            if (_currentRowGuidReparacion.equals("")) { return; }

            boolean blnBorrado = false;
            if (_objParteServicio.Reparaciones == null) { _objParteServicio.Reparaciones = new ArrayList<ObjTarea>(); }
            for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                if (!reparacion.RowGuid.equals(_currentRowGuidReparacion)) { continue; }

                // Bucamos los consumos de la reparación
                List<ObjParteServicioProducto> listaBorrados = new ArrayList<ObjParteServicioProducto>();
                // Consumptions belong to a repair when their RowIdServicio equals the repair's
                // RowGuid. Retired material uses an empty RowIdServicio, so it is never caught
                // here.
                for (ObjParteServicioProducto consumo : _objParteServicio.Productos) {
                    if(!consumo.RowIdServicio.equals(reparacion.RowGuid)) { continue; }
                    listaBorrados.add(consumo);
                }
                // Borramente los consumos del Objeto
                for (ObjParteServicioProducto consumo_borrar : listaBorrados) {
                    // Kept in ProductosBorrados so the deletion can be carried out later, not just
                    // dropped from the list.
                    _objParteServicio.ProductosBorrados.add(consumo_borrar);
                    _objParteServicio.Productos.remove(consumo_borrar);
                }

                // Se borra la reparación del Objeto
                _objParteServicio.ReparacionesBorradas.add(reparacion);
                // Safe only because of the break right after; continuing the for-each over a list
                // just modified would throw ConcurrentModificationException.
                _objParteServicio.Reparaciones.remove(reparacion);
                blnBorrado = true;
                break;
            }

            if (blnBorrado) {
                getApp().myToastShort(R.string.msg_incidencia_borrada);
                LimpiarReparacion(true);
                CargarGridReparaciones();
            }

        } catch (Exception e) { getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarReparacion.", e); }
    }
}
