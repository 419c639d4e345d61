package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Detail screen for one or several service parts. It checks lots and serial numbers, builds repair
 * consumptions and switches controls to read-only.
 */
public class ActivityDetallePartesServicios   extends BaseActivity {

    // Variables Generales
    private   boolean _confAcc  = false;
    /**
     * Starts as an empty part rather than null, so methods that read it before loading do not fail
     * on null.
     */
    private   ObjParteServicio _objParteServicio  = new ObjParteServicio();
    /**
     * Entries are "Serie/Numero"; null means no part is selected and the SQL filter matches
     * nothing.
     */
    private ArrayList<String> partesServiciosSeleccionados = null;
    /**
     * 0 means no single common service type among the selected parts.
     */
    private int _tipoServicioPartes = 0;

    // -----------------------------------------------------------------
    private boolean comprobarLotesNumerosSerieUnidades(ObjParteServicio objParteServicio) {
        boolean resultado = true;

        try {
            // Only lines whose product uses lots or serial numbers are checked; others pass
            // untouched. Any exception makes the whole check fail.
            for (ObjParteServicioProducto lineaProducto : objParteServicio.Productos) {
                boolean productoConLote = getApp().dbFunc().Producto_ConLote(lineaProducto.CodigoProducto);
                boolean productoConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(lineaProducto.CodigoProducto);

                if (productoConLote || productoConNumeroSerie) {
                    String codigoProductoActual = getApp().dbFunc().codigo_Producto(lineaProducto.CodigoProducto);
                    String descripcionProductoActual = getApp().dbFunc().descripcion_Producto(lineaProducto.CodigoProducto);
                    Double unidadesProductoActual = lineaProducto.Cantidad;
                    Double unidadesAsignadasLotesNumerosSerie = 0.0;

                    for (ObjParteServicioProductoLoteNumeroSerie objeto : lineaProducto.LotesNumerosSerie) {
                        unidadesAsignadasLotesNumerosSerie += objeto.Cantidad;
                    }

                    // Taken together the four clauses reject any lot/serial total that differs
                    // from the line quantity, whatever its sign. With quantity 3, lot totals of 2
                    // or 4 both fail and only exactly 3 passes; with quantity -3, only -3 passes.
                    if ((unidadesProductoActual >= 0 && unidadesAsignadasLotesNumerosSerie > unidadesProductoActual)
                            ||
                            (unidadesProductoActual < 0 && unidadesAsignadasLotesNumerosSerie < unidadesProductoActual)
                            ||
                            (unidadesProductoActual >= 0 && unidadesAsignadasLotesNumerosSerie < unidadesProductoActual)
                            ||
                            (unidadesProductoActual < 0 && unidadesAsignadasLotesNumerosSerie > unidadesProductoActual)
                            ) {
                        resultado = false;
                        getApp().MostrarMensajeEmergente(
                                this,
                                "Cancelado: " + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " no se puede guardar, al ser las unidades con Lote / Número de Serie diferentes a las indicadas. Material:" + codigoProductoActual + "-" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie
                        );
                        _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades Parte:" + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " Producto:" + String.valueOf(lineaProducto.CodigoProducto) + " Codigo:" + codigoProductoActual + " Descripcion:" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie + " Resultado:" + String.valueOf(resultado));
                        // Stops at the first mismatching line, so later product lines are neither
                        // checked nor logged.
                        return false;
                    }
                    _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades Parte:" + objParteServicio.Serie + "-" + String.valueOf(objParteServicio.Numero) + " Producto:" + String.valueOf(lineaProducto.CodigoProducto) + " Codigo:" + codigoProductoActual + " Descripcion:" + descripcionProductoActual + " Unidades:" + unidadesProductoActual + " ConLoteNumeroSerie:" + unidadesAsignadasLotesNumerosSerie + " Resultado:" + String.valueOf(resultado));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.comprobarLotesNumerosSerieUnidades.", ex);
            resultado = false;
        }

        return resultado;
    }

    // -----------------------------------------------------------------
    private ArrayList<ObjParteServicioMaterial> ListadoReparacionesConsumos(ObjParteServicio objParteServicio, String rowIdTarea) {
        ArrayList<ObjParteServicioMaterial> listaConsumos = new ArrayList<ObjParteServicioMaterial>();

        try {

            // Returns an empty list for a part with no number, or for a null or empty repair id;
            // the product grid is then left unchanged.
            if (objParteServicio.Numero <= 0) {
               return listaConsumos;
            }

            if (rowIdTarea == null) {
               return  listaConsumos;
            }
            if (rowIdTarea.length() == 0) {
               return listaConsumos;
            }

            // Reparaciones
            String consulta = "";

            for (final ObjTarea tarea : objParteServicio.Reparaciones) {
                if (tarea.RowGuid.equals(rowIdTarea) == false ) {
                    continue;
                }
                String causaProblema = _app.dbFunc().texto_CausaProblema(tarea.GrupoServicios, tarea.NumLineaCausaProblema);
                int listaProductos = _app.dbFunc().listaProductos_CausaProblema(tarea.GrupoServicios, tarea.NumLineaCausaProblema);
                // The list quantity is multiplied by the repair's units, and products whose
                // product comes out at zero or below are left out. For example, a list line of 1.5
                // with repair units 2 yields 3.
                consulta = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion, LPL.Unidades * " + tarea.Unidades + ",  CASE WHEN P.Desechable = 1 THEN 1 ELSE 0 END AS Desechable " +
                        " FROM ListasProductos LP " +
                        " INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista " +
                        " INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto " +
                        " WHERE LP.CodigoInterno = " + String.valueOf(listaProductos) + " " +
                        " AND LPL.Unidades * " + tarea.Unidades + " > 0 ";
                String[][] Resultados = getApp().dbHelp().ExecuteDataTable(consulta);
                if (Resultados != null) {
                    // Row 0 of ExecuteDataTable is skipped, so data starts at index 1;
                    // tipoServicioPartes likewise treats length 2 as exactly one data row.
                    for (int i = 1; i < Resultados.length; i++) {
                        int codigoInterno = Integer.valueOf(Resultados[i][0]);
                        String codigoProducto = String.valueOf(Resultados[i][1]);
                        String descripcionProducto = String.valueOf(Resultados[i][2]);
                        Double unidadesProducto = Double.valueOf(Resultados[i][3]);
                        boolean desechable = false;
                        if (Integer.valueOf(Resultados[i][4]) > 0) {
                            desechable = true;
                        }

                        ObjParteServicioMaterial objParteServicioMaterial = null;
                        // Consumptions are merged on product, disposable flag and repair RowGuid.
                        // Repeated result rows for the same key add up: lines of 2 and 1.5 with
                        // repair units 2 give 4 + 3 = 7.
                        for (ObjParteServicioMaterial objeto : listaConsumos) {
                            if (objeto.CodigoInternoProducto == codigoInterno &&
                                    objeto.desechable == desechable &&
                                    objeto.RowIdServicio.equals(tarea.RowGuid)
                            ) {
                                objParteServicioMaterial = objeto;
                                break;
                            }
                        }

                        if (objParteServicioMaterial == null) {
                            objParteServicioMaterial = new ObjParteServicioMaterial();
                            objParteServicioMaterial.CodigoInternoProducto = codigoInterno;
                            objParteServicioMaterial.desechable = desechable;
                            objParteServicioMaterial.RowIdServicio=tarea.RowGuid;

                            listaConsumos.add(objParteServicioMaterial);
                        }
                        objParteServicioMaterial.Causa = causaProblema;
                        objParteServicioMaterial.CodigoInternoProducto = codigoInterno;
                        objParteServicioMaterial.CodigoProducto = codigoProducto;
                        objParteServicioMaterial.Producto = descripcionProducto;
                        objParteServicioMaterial.Unidades += unidadesProducto;
                        objParteServicioMaterial.idTarea = tarea.idInterno;
                    }
                }
                // Only the first repair whose RowGuid matches is used. If none matches, the list
                // stays empty and every product line of that repair is removed further down.
                break;
            }


            // Grid de Productos
            for (ObjParteServicioMaterial objeto : listaConsumos) {
                boolean existe = false;
                for (ObjParteServicioProducto obj : objParteServicio.Productos) {
                    if (obj.CodigoProducto == objeto.CodigoInternoProducto &&
                            obj.Desechable == objeto.desechable &&
                            obj.RowIdServicio.equals(objeto.RowIdServicio)) {
                        obj.CantidadSugerida = objeto.Unidades;
                        // The suggested quantity is always refreshed. The real quantity is
                        // overwritten only for non-consumables the user has not edited; otherwise
                        // the user's quantity is copied back as UnidadesUsadas.
                        if (getApp().dbFunc().producto_EsConsumible(objeto.CodigoInternoProducto) || obj.ModificadoUsuario == true) {
                            objeto.UnidadesUsadas = obj.Cantidad;
                        } else {
                            obj.Cantidad = objeto.Unidades;
                        }
                        existe = true;
                        break;
                    }
                }
                if (existe == false) {
                    // A consumption with no matching grid line gets a new line with a fresh
                    // RowGuid and the next line number, and both quantities set to the computed
                    // units.
                    ObjParteServicioProducto linea = new ObjParteServicioProducto();
                    linea.IdParteServicio = objParteServicio.idInterno;
                    linea.NumLinea = objParteServicio.SiguienteNumeroProducto();
                    linea.RowGuid = UUID.randomUUID().toString();
                    linea.CodigoProducto = objeto.CodigoInternoProducto;
                    linea.Desechable = objeto.desechable;
                    linea.RowIdServicio = objeto.RowIdServicio;

                    linea.Descripcion = getApp().dbFunc().texto_Producto(linea.CodigoProducto);
                    linea.CantidadSugerida = objeto.Unidades;
                    linea.Cantidad = objeto.Unidades;
                    objParteServicio.Productos.add(linea);
                }

            }

            // Lines are collected first and removed afterwards, because removing from Productos
            // while iterating it would throw ConcurrentModificationException.
            List<ObjParteServicioProducto> productosEliminar = new ArrayList<>();
            for (ObjParteServicioProducto objeto : objParteServicio.Productos) {
                // A product line with a null RowIdServicio throws here. The catch logs it and
                // returns the consumptions built so far, leaving Productos partly updated.
                if (objeto.RowIdServicio.equals(rowIdTarea)) {
                    boolean existe = false;
                    for (ObjParteServicioMaterial obj : listaConsumos) {
                        if (objeto.CodigoProducto == obj.CodigoInternoProducto &&
                                objeto.Desechable == obj.desechable &&
                                objeto.RowIdServicio.equals(obj.RowIdServicio)) {
                            existe = true;
                        }
                    }
                    if ( existe == false) {
                        productosEliminar.add(objeto);
                    }
                }
            }
            // Removed lines go into ProductosBorrados before leaving Productos, so they are kept
            // track of rather than just dropped.
            for (ObjParteServicioProducto objeto : productosEliminar) {
                objParteServicio.ProductosBorrados.add(objeto);
                objParteServicio.Productos.remove(objeto);
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.ListadoReparacionesConsumos.", ex);
        }

        return listaConsumos;
    }

    private int tipoServicioPartes() {
        int salida = 0;

        try {

            String consulta = "";
            // Parts with an internal id are read from PDA_Partes_Servicios, the rest from
            // Partes_Servicios_Pendientes.
            if (_objParteServicio.idInterno > 0) {
                consulta += " SELECT TipoServicio, COUNT(TipoServicio) ";
                consulta += " FROM PDA_Partes_Servicios AS PS ";

            } else {
                consulta += " SELECT TipoServicio, COUNT(TipoServicio) ";
                consulta += " FROM Partes_Servicios_Pendientes AS PS ";
            }
            consulta += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
            consulta += " GROUP BY TipoServicio ";

            String[][] Resultados = getApp().dbHelp().ExecuteDataTable(consulta);
            // A type is returned only when all selected parts share one TipoServicio (header plus
            // one group). No selection, mixed types or an error all give 0.
            if (Resultados != null && Resultados.length == 2) {
                salida = Integer.valueOf(Resultados[1][0]);
            }
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.tipoServicioPartes.", ex);
       }

        return salida;
    }

    private String condicionFiltroSQLPartesServiciosSeleccionados() {
        // The default condition matches no rows, so a null or empty selection, or an exception,
        // selects nothing instead of every part.
        String salida = " ( 1 = 0 ) ";
        try {
            String condicionFiltro = "";

            if (partesServiciosSeleccionados != null) {

                for (String text : partesServiciosSeleccionados) {
                    // Each entry is "Serie/Numero" with exactly one slash; anything else is
                    // skipped. For example, "A/12" gives ( PS.Serie = 'A' AND PS.Numero = 12 ).
                    if (text.contains("/")) {
                        String[] partes = text.split("/");
                        if (partes.length == 2) {
                            // Single quotes in the series are doubled so the value stays inside
                            // its SQL string literal.
                            String campoSerie = partes[0].replace("'", "''");
                            String campoNumero = partes[1];
                            // Solo se admiten números en el campo Número
                            if (!campoNumero.trim().matches("-?\\d+")) {
                                continue;
                            }

                            if (condicionFiltro.length() > 0) {
                                condicionFiltro += " OR ";
                            }
                            condicionFiltro += " ( PS.Serie = '" + campoSerie + "' AND PS.Numero = " + campoNumero + " ) ";   // Condición especializada por Serie/Número
                        }
                    }
                }
            }
            if (condicionFiltro.length() > 0) {
                salida = " ( " + condicionFiltro + " ) ";
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.condicionFiltroSQL.", ex);
        }
        return salida;
    }

    /**
     * Activity units of a service type minus incidence units of that type, never below 0.
     */
    private int UnidadesDisponiblesTipoServicio(ObjParteServicio objParteServicio, int tipoServicio, String rowIdTarea) {
        int salida = 0;
        try {
            if (objParteServicio.Numero > 0) {
                // Actividades
                int unidadesActividades = 0;
                for (ObjParteServicioActividad actividad : ListadoActividades(_objParteServicio, false, true)) {
                    if (actividad.CodigoTipoServicio == tipoServicio) {
                        unidadesActividades += actividad.Unidades;
                    }
                }
                // Incidencias
                int unidadesIncidencias = 0;
                for (ObjParteServicioIncidencia incidencia : objParteServicio.Incidencias) {
                    // Incidences are counted only when rowIdTarea is non-empty, and the incidence
                    // with that RowGuid is excluded. With a null or empty id no incidence is
                    // subtracted.
                    if (incidencia.TipoServicio == tipoServicio &&
                            ( rowIdTarea != null && rowIdTarea.length() > 0 && rowIdTarea.equals(incidencia.RowGuid) == false ) )
                    {
                        unidadesIncidencias += incidencia.Unidades;
                    }
                }

                // Resultado
                int unidadesResultado = unidadesActividades - unidadesIncidencias;
                // A negative balance is reported as 0. For example, activities 10 minus incidences
                // 4 gives 6, while activities 10 minus 12 gives 0. A part with Numero <= 0 also
                // gives 0.
                if (unidadesResultado >= 0) {
                    salida = unidadesResultado;
                }
            }
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.UnidadesDisponiblesTipoServicio.", ex);
        }
        return salida;
    }

    private Date addMinutesToDate(Date date, int minutes) {
        try {
            long curTimeInMs = date.getTime();
            // The 60000L literal makes the product long. In int, 40000 minutes * 60000 =
            // 2,400,000,000 would overflow. A null date throws, is logged, and null is returned.
            date = new Date(curTimeInMs + (minutes * 60000L));
        } catch( Exception ex ) {
            if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.addMinutesToDate.", ex);
        }
        return date;
    }


    private String GenerarCodigoSeguimientoReparacion(
            ObjParteServicio objParteServicio
    ) {
        String resultado = "";
        try {

            if (objParteServicio.Numero > 0) {
                // Format is prefix-Serie/Numero; Serie "A" and Numero 15 give prefix + "-A/15".
                // Parts without a positive number get an empty string.
                resultado = (ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "-") + objParteServicio.Serie + "/" + String.valueOf(objParteServicio.Numero);
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.GenerarCodigoSeguimientoReparacion.", ex);
        }

        return resultado;
    }


    private void DialogoSinLocalizacion() {
        try {
            final AlertDialog.Builder alertadd = new AlertDialog.Builder( this );
            alertadd.setMessage("Servicio Localizacion no Activo.\nNo puede continuar");
            alertadd.setTitle("Sin Localizacion");
            alertadd.setIcon(android.R.drawable.ic_dialog_alert);
            alertadd.setCancelable(true);
            alertadd.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int sumthin) {
                            // ejecuta el inter del sistema para que se active la opcion
                            dialog.cancel();
                            // The dialog is dismissed and location settings are opened; this
                            // activity stays open underneath.
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            alertadd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.DialogoSinLocalizacion.", e);
         }
    }


    private void DialogoNoPuedeContinuar(String mensajeError) {
        try {
            // A null or empty message shows nothing and does not close the activity.
            if (TextUtils.isEmpty(mensajeError) == true) return;
            final AlertDialog.Builder alertadd = new AlertDialog.Builder( this );
            alertadd.setMessage(mensajeError);
            alertadd.setTitle("No puede continuar");
            alertadd.setIcon(android.R.drawable.ic_dialog_alert);
            alertadd.setCancelable(true);
            alertadd.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int sumthin) {
                            dialog.cancel();
                            // The result is set before finishing so the caller receives
                            // RESULT_CANCELED.
                            setResult(Activity.RESULT_CANCELED);
                            // finishAndRemoveTask exists only from API 21; older devices fall back
                            // to finish().
                            if (Build.VERSION.SDK_INT >= 21) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                            System.gc();
                        }
                    });
            alertadd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.DialogoNoPuedeContinuar.", e);
        }
    }

    private boolean existeIncidenciaGlobal(final ObjParteServicio objParteServicio) {
        boolean salida = false;
        try {

            // 0 means the selected parts have no single common service type, so no incidence
            // counts as global.
            if (_tipoServicioPartes > 0) {
               for (final ObjParteServicioIncidencia objeto : objParteServicio.Incidencias) {
                    if (objeto.TipoServicio == _tipoServicioPartes) {
                        salida = true;
                    }
                }
            }

        } catch( Exception ex ) {
            if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.existeIncidenciaGlobal.", ex);
        }
        return salida;
    }

    // Cerrar Teclado
    public static void ocultarTeclado(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // Without a focused view a bare View is used, so the call does not dereference null.
        if (focusedView == null) {
            focusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        focusedView.clearFocus();
    }


    /**
     * Read-only mode when several parts are shown together: only incidence creation and material
     * editing are disabled.
     */
    private void CargarDatosMultiplesPartesServicioSoloLectura() {
        try {

            // Solo Lectura
            ImageButton      btServicioAltaIncidencia = ((ImageButton) findViewById(R.id.btServicioAltaIncidencia) );
            if (btServicioAltaIncidencia!=null) {
                // Alpha 95 of 255 dims the icon so the disabled state is visible.
                btServicioAltaIncidencia.setEnabled(false); btServicioAltaIncidencia.setImageAlpha(95);
            }

            EditText txtMaterialUtilizadoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas) );
            if (txtMaterialUtilizadoUnidadesUsadas!=null) {
                txtMaterialUtilizadoUnidadesUsadas.setEnabled(false);
            }

            EditText txtMaterialRetiradoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas) );
            if (txtMaterialRetiradoUnidadesUsadas!=null) {
                txtMaterialRetiradoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarMaterialUtilizado = ((ImageButton) findViewById(R.id.btGuardarMaterialUtilizado));
            // This button has no null check. If it is missing, the catch logs the error and the
            // controls after it stay enabled.
            btGuardarMaterialUtilizado.setEnabled(false);
            btGuardarMaterialUtilizado.setImageAlpha(95);

            ImageButton btGuardarMaterialRetirado = ((ImageButton) findViewById(R.id.btGuardarMaterialRetirado));
            btGuardarMaterialRetirado.setEnabled(false);
            btGuardarMaterialRetirado.setImageAlpha(95);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarDatosMultiplesPartesServicioSoloLectura.", e);
        }
    }



    private void CargarDatosParteServicioSoloLectura() {
        try {

            // Solo Lectura
            ImageButton      btServicioAltaIncidencia = ((ImageButton) findViewById(R.id.btServicioAltaIncidencia) );
            if (btServicioAltaIncidencia!=null) {
                btServicioAltaIncidencia.setEnabled(false); btServicioAltaIncidencia.setImageAlpha(95);
            }

            // Incidencias
            Button btIncTipoServ = ((Button) findViewById(R.id.BtTipoServicioInc));
            // The unchecked lookups in this method must exist in the layout. A missing one throws,
            // and every later control stays enabled and the grids are not loaded.
            btIncTipoServ.setEnabled(false);
            Button btIncTipoIncidencias = ((Button) findViewById(R.id.BtTipoInc));
            btIncTipoIncidencias.setEnabled(false);
            Spinner CmbCalifIncidencia = ( (Spinner) findViewById(R.id.CmbCalifIncd));
            if (CmbCalifIncidencia!=null) { CmbCalifIncidencia.setEnabled(false); }
            Button btIncFechaPrevistaFinIncidencia = ((Button) findViewById(R.id.btFechaPrevistaFinIncidencia));
            btIncFechaPrevistaFinIncidencia.setEnabled(false);
            EditText txtIncUnidadesReal = ((EditText) findViewById(R.id.txtIncUnidadesReal) );
            if (txtIncUnidadesReal!=null) {
                txtIncUnidadesReal.setEnabled(false);
            }
            EditText txtIncObserv = ( (EditText) findViewById(R.id.txtIncObserv));
            if (txtIncObserv!=null) { txtIncObserv.setEnabled(false); }

            ImageButton btIncNueva = ((ImageButton) findViewById(R.id.btIncNueva));
            btIncNueva.setEnabled(false);
            btIncNueva.setImageAlpha(95);
            ImageButton btIncGuardar = ((ImageButton) findViewById(R.id.btIncGuardar));
            btIncGuardar.setEnabled(false);
            btIncGuardar.setImageAlpha(95);
            ImageButton btIncFoto = ((ImageButton) findViewById(R.id.btIncFoto));
            btIncFoto.setEnabled(false);
            btIncFoto.setImageAlpha(95);
            ImageButton btIncBorrar = ((ImageButton) findViewById(R.id.btIncBorrar));
            btIncBorrar.setEnabled(false);
            btIncBorrar.setImageAlpha(95);

            EditText txtMaterialUtilizadoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas) );
            if (txtMaterialUtilizadoUnidadesUsadas!=null) {
                txtMaterialUtilizadoUnidadesUsadas.setEnabled(false);
            }

            EditText txtMaterialRetiradoUnidadesUsadas = ((EditText) findViewById(R.id.txtMaterialRetiradoUnidadesUsadas) );
            if (txtMaterialRetiradoUnidadesUsadas!=null) {
                txtMaterialRetiradoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarMaterialUtilizado = ((ImageButton) findViewById(R.id.btGuardarMaterialUtilizado));
            btGuardarMaterialUtilizado.setEnabled(false);
            btGuardarMaterialUtilizado.setImageAlpha(95);

            ImageButton btGuardarMaterialRetirado = ((ImageButton) findViewById(R.id.btGuardarMaterialRetirado));
            btGuardarMaterialRetirado.setEnabled(false);
            btGuardarMaterialRetirado.setImageAlpha(95);

            // Reparaciones
            ((Button) findViewById(R.id.BtTipoServicioReparacion)).setEnabled(false);
            ((Button) findViewById(R.id.BtReparacionCausaProblema)).setEnabled(false);
            EditText txtReparacionTiempo = ((EditText) findViewById(R.id.txtReparacionTiempo) );
            if (txtReparacionTiempo!=null) {
                txtReparacionTiempo.setEnabled(false);
            }

            ImageButton btReparacionNueva = ((ImageButton) findViewById(R.id.btReparacionNueva));
            btReparacionNueva.setEnabled(false);
            btReparacionNueva.setImageAlpha(95);
            ImageButton btReparacionGuardar = ((ImageButton) findViewById(R.id.btReparacionGuardar));
            btReparacionGuardar.setEnabled(false);
            btReparacionGuardar.setImageAlpha(95);
            ImageButton btReparacionBorrar = ((ImageButton) findViewById(R.id.btReparacionBorrar));
            btReparacionBorrar.setEnabled(false);
            btReparacionBorrar.setImageAlpha(95);

            EditText txtReparacionConsumoUnidadesUsadas = ((EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas) );
            if (txtReparacionConsumoUnidadesUsadas!=null) {
                txtReparacionConsumoUnidadesUsadas.setEnabled(false);
            }

            ImageButton btGuardarReparacionConsumo = ((ImageButton) findViewById(R.id.btGuardarReparacionConsumo));
            btGuardarReparacionConsumo.setEnabled(false);
            btGuardarReparacionConsumo.setImageAlpha(95);

            // Ficheros
            ImageButton btCapturar = ((ImageButton) findViewById(R.id.btCapturar));
            btCapturar.setEnabled(false);
            btCapturar.setImageAlpha(95);
            ImageButton btSelFichero = ((ImageButton) findViewById(R.id.btSelFichero));
            btSelFichero.setEnabled(false);
            btSelFichero.setImageAlpha(95);
            ImageButton btSelFicheroImg = ((ImageButton) findViewById(R.id.btSelFicheroImg));
            btSelFicheroImg.setEnabled(false);
            btSelFicheroImg.setImageAlpha(95);
            ImageButton btFirmar = ((ImageButton) findViewById(R.id.btFirmar));
            btFirmar.setEnabled(false);
            btFirmar.setImageAlpha(95);
            ImageButton btScan = ((ImageButton) findViewById(R.id.btScan));
            btScan.setEnabled(false);
            btScan.setImageAlpha(95);
            ImageButton btFlGuardar = ((ImageButton) findViewById(R.id.btFlGuardar));
            btFlGuardar.setEnabled(false);
            btFlGuardar.setImageAlpha(95);
            ImageButton btFlBorrar = ((ImageButton) findViewById(R.id.btFlBorrar));
            btFlBorrar.setEnabled(false);
            btFlBorrar.setImageAlpha(95);

            EditText txtObserv = ( (EditText) findViewById(R.id.txtObserv));
            if (txtObserv!=null) {
                txtObserv.setEnabled(false);
                // Observations are still shown in read-only mode; only editing is disabled.
                txtObserv.setText(_objParteServicio.Observaciones);
            }

            TextView txtObservacionesAdicionales =  ( (TextView) findViewById(R.id.txtObservacionesAdicionales));
            if (txtObservacionesAdicionales!=null) {
                txtObservacionesAdicionales.setText(_objParteServicio.ObservacionesAdicionales);
            }

            // Barra Inferior
            ImageButton btFinalizar = ( (ImageButton) findViewById(R.id.btFinalizar));
            btFinalizar.setEnabled(false);
            // GONE also removes the button's space from the bottom bar.
            btFinalizar.setVisibility(View.GONE);
            ImageButton btGuardar = ( (ImageButton) findViewById(R.id.btGuardar));
            btGuardar.setEnabled(false);
            btGuardar.setVisibility(View.GONE);

            // Cargar Grid
            CargarGridPartesServicios();
            CargarGridServicios();
            CargarGridIncidencias();
            CargarGridMaterialesUtilizados();
            CargarGridMaterialesRetirados();
            CargarGridReparaciones();
            CargarGridReparacionesConsumos();
            RellenarFicheros();

            _confAcc = false;   // Bandera para que no entre en las acciones de Actualización de los controles

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarDatosParteServicioSoloLectura.", e);
        }
    }


}
