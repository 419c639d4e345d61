package syrador.ad.cleantec;

import android.app.Dialog;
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
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Detail screen of a service part. It handles incident type and group pickers, plus the grids and
 * editing panel for used and withdrawn materials.
 */
public class ActivityDetallePartesServicios extends BaseActivity
{
	// Preferencias
	private int _GridSize = -1;
	private boolean _ParteServCompl = false;
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	private boolean _Term_UnidadesSinDecimales = false;
	
	private int _currentTipoServicioInc;
	
	private int _currentTipInc;
	private Dialog _diagTipIncd;
	private MyAdapterTable _adptTipIncd;
	
	private int _currentGrupoTiposIncidencias;
	private String _fltGrupIncd;
	private Dialog _diagGrupIncd;
	private MyAdapterTable _adptGrupIncd;

	
	private MyAdapterTable _adptMaterialesUtilizados;
	private int _currentCodigoProductoMaterialUtilizado;
	private MyAdapterTable _adptMaterialesRetirados;
	
	private ValorSeleccionadoListener valMaterialUtilizadoSelect;

	private ValorSeleccionadoListener valMaterialRetiradoSelect;

	private void CargarGridDialgoTiposIncidencias()
	{
		try
		{
			if (_diagTipIncd==null)
				return;
			// _GridSize starts at -1 and is read from the parameter table once, on first use.
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			String lSql = "";
			// A positive incident group selects the group's incident list; otherwise the list for
			// the service type is used.
			if (_currentGrupoTiposIncidencias>0) {
				lSql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
						" FROM GruposTiposIncidencias_Incidencias AS I " +
						" LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
						" WHERE I.CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias);
				// _fltGrupIncd must not be null. A non-empty value filters by code prefix, with
				// quotes doubled for SQL.
				if (!_fltGrupIncd.equals(""))
					lSql += " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd.replace("'", "''") + "%' ";
				lSql += " ORDER BY I.Orden, I.Incidencia ";

			} else {
				lSql = " SELECT I.CodigoInterno, I.CodigoIncidencia, I.Incidencia, G.Descripcion AS GrupoIncidencia " +
						" FROM TiposServicios_Incidencias AS I " +
						" LEFT JOIN GruposIncidencias AS G ON I.GrupoIncidencia = G.Codigo " +
						" WHERE I.CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc);
				if (!_fltGrupIncd.equals(""))
					lSql += " AND I.GrupoIncidencia LIKE '" + _fltGrupIncd.replace("'", "''") + "%' ";
				lSql += " ORDER BY I.Orden, I.Incidencia ";
			}

			TableFixHeaders table_fix = (TableFixHeaders) _diagTipIncd.findViewById(R.id.table_fix);
			if (table_fix==null)
				return;

			if (_adptTipIncd==null) {
				// Width 0 hides CodigoInterno, and SetnColValor(0) makes that hidden column the
				// selected value. The last argument is the class name plus this method's name.
				_adptTipIncd = new MyAdapterTable(this
						, this
						, lSql
						, "0;0.8;2.0;1.8"
						, _GridSize
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptTipIncd.setColorDefectoPar(R.color.white);
				_adptTipIncd.setColorDefectoImpar(R.color.white);
				
				_adptTipIncd.SetnColValor(0);
				_adptTipIncd.SetEscalaRowHeight(1.4);
			} else {
				// The existing adapter is reused; widths are set again alongside the new SQL.
				_adptTipIncd.ActualizarSql(lSql);
				_adptTipIncd.SetColWidth("0;0.8;2.0;1.8");
			}

			table_fix.setAdapter(_adptTipIncd);
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposIncidencias.", ex);
		}
	}

	private void CargarGridDialgoGruposIncidencias()
	{
		try
		{
			if (_diagGrupIncd==null)
				return;
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			String lSql = "";
			if (_currentGrupoTiposIncidencias>0) {
				lSql = " SELECT G.Codigo, G.Descripcion " +
						" FROM GruposIncidencias AS G " +
						" WHERE G.Codigo IN (" +
						" SELECT GrupoIncidencia" +
						" FROM GruposTiposIncidencias_Incidencias " +
						" WHERE CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias) + " ) ";
				lSql += " ORDER BY G.Codigo ";

			} else {
				lSql = " SELECT G.Codigo, G.Descripcion " +
						" FROM GruposIncidencias AS G " +
						" WHERE G.Codigo IN (" +
						" SELECT GrupoIncidencia" +
						" FROM TiposServicios_Incidencias " +
						" WHERE CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc) + " ) ";
				lSql += " ORDER BY G.Codigo ";
			}

			TableFixHeaders table_fix = (TableFixHeaders) _diagGrupIncd.findViewById(R.id.table_fix);
			if (table_fix==null)
				return;

			if (_adptGrupIncd==null) {
				_adptGrupIncd = new MyAdapterTable(this
						, this
						, lSql
						, "1;2.4"
						, _GridSize
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptGrupIncd.setColorDefectoPar(R.color.white);
				_adptGrupIncd.setColorDefectoImpar(R.color.white);
				
				_adptGrupIncd.SetnColValor(0);
			} else {
				_adptGrupIncd.ActualizarSql(lSql);
				_adptGrupIncd.SetColWidth("1;2.4");
			}

			table_fix.setAdapter(_adptGrupIncd);
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoGruposIncidencias.", ex);
		}
	}

	private void ComprobarBtGrupoIncidencia()
	{
		try
		{
			if (_diagTipIncd==null)
				return;
			Button btGrupo = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
			if (btGrupo==null)
				return;

			// An empty filter restores the default label. If no description is found, the button
			// keeps its previous text.
			if (_fltGrupIncd.equals(""))
			{
				btGrupo.setText(getString(R.string.lb_grupo_incidencias));
			}
			else
			{
				String lSql = " SELECT Descripcion FROM GruposIncidencias WHERE Codigo = '"+_fltGrupIncd.replace("'", "''")+"' ";
				String vDescr = getApp().dbHelp().ExecuteScalar_String(lSql);
				if (vDescr!=null)
                    btGrupo.setText(vDescr);
            }
		}
		catch (Exception ex)
		{
			if (_app!=null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.ComprobarBtGrupoIncidencia.", ex);
		}
	}

	private void TipoIncidenciaServicioSeleccionada(int tipoIncidencia)
	{
		try
		{
			// Non-positive ids are ignored, and the current selection is kept.
			if (tipoIncidencia<=0)
				return;
            _currentTipInc = tipoIncidencia;
			Button vBtTipoInc = (Button) findViewById(R.id.BtTipoInc);
			if (vBtTipoInc!=null) {
                if (_currentTipInc > 0) {
                    // The tag holds the incident id as text.
                    vBtTipoInc.setTag(String.valueOf(_currentTipInc));
                    vBtTipoInc.setText(getApp().dbFunc().texto_IncidenciaServicio(_currentTipoServicioInc, _currentTipInc, _currentGrupoTiposIncidencias));
                }
            }
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ServicioModActivity.TipoIncidenciaServicioSeleccionada.", ex);}
	}

	
	private void CargarGridMaterialesUtilizados()
	{
		try
		{
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

			TableFixHeaders vTableFix = (TableFixHeaders) findViewById(R.id.gridMaterialesUtilizados);
			if (vTableFix==null)
				return;
			vTableFix.setVisibility(View.VISIBLE);

			String vSql = "";
			// The grid source is one literal SELECT per non-withdrawn material, joined with UNION.
			// UNION drops identical rows, so two equal materials show as a single row. If there
			// are no materials, the SQL is an empty string.
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				if (!vMat.Retirado)
					vSql += (vSql.equals("") ? "":" UNION ") + " SELECT " +
							" " + String.valueOf(vMat.CodigoInternoProducto) + " AS CodigoInternoProducto, " +
							" '" + vMat.CodigoProducto.replace("'", "''") + "' AS Cod, " +
							" '" + vMat.Producto.replace("'", "''") + "' AS Producto, " +
							" " + String.valueOf(vMat.Unidades) + " AS Unidades, " +
							" " + String.valueOf(vMat.UnidadesUsadas) + " AS Usadas ";
			}

			if (_adptMaterialesUtilizados ==null) {
				_adptMaterialesUtilizados = new MyAdapterTable(this
						, this
						, vSql
						, "0;1;2;0.8;0.8"
						, _GridSize
						, false
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptMaterialesUtilizados.setColorDefectoPar(R.color.white);
				_adptMaterialesUtilizados.setColorDefectoImpar(R.color.white);
				
				_adptMaterialesUtilizados.SetnColValor(0);
				_adptMaterialesUtilizados.Add_ValorSeleccionadoListener(valMaterialUtilizadoSelect);
			} else {
				_adptMaterialesUtilizados.ActualizarSql(vSql);
				_adptMaterialesUtilizados.SetColWidth("0;1;2;0.8;0.8");
			}

			vTableFix.setAdapter(_adptMaterialesUtilizados);
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridMaterialesUtilizados.", ex);}
	}

	private void MaterialUtilizadoSeleccionado(String prodcod)
	{
		try
		{
			// Fields are cleared first, so a null or non-numeric code leaves the panel empty.
			LimpiarDatosMaterialUtilizado();

			if (prodcod==null) return;
			if (!getApp().isNumeric(prodcod))
				return;

			int vIdProd = Integer.valueOf(prodcod);
			_currentCodigoProductoMaterialUtilizado = vIdProd;

			TextView vTxtMaterialUtilizadoDescripcion = (TextView) findViewById(R.id.txtMaterialUtilizadoDescripcion);
			if (vTxtMaterialUtilizadoDescripcion!=null)
				vTxtMaterialUtilizadoDescripcion.setText(getApp().dbFunc().texto_Producto(vIdProd));

			// The first field sums Unidades over non-withdrawn materials of this product. For
			// example, 2 and 3 show as "5.0". The second field sums Cantidad over local product
			// lines.
			Double vSumCant = 0.0;
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				if (!vMat.Retirado)
					if (vMat.CodigoInternoProducto == vIdProd)
						vSumCant += vMat.Unidades;
			}

			EditText vTxtUnidadesNoTocar = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidades);
			if (vTxtUnidadesNoTocar!=null)
				vTxtUnidadesNoTocar.setText(String.valueOf(vSumCant));

			vSumCant = 0.0;
			for (ObjParteServicioProducto vMat : _objParteServicio.Productos) {
				if (vMat.CodigoProducto == vIdProd)
					if (!vMat.Retirado)
						if (vMat.RowIdServicio.length()==0)
							vSumCant += vMat.Cantidad;
			}

			EditText vTxtUnidadesUsadas = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			if (vTxtUnidadesUsadas!=null)
				vTxtUnidadesUsadas.setText(String.valueOf(vSumCant));

			ImageButton vImgButLoteNumSerie = (ImageButton) findViewById(R.id.btMaterialUtilizadoLotesNumerosSerie);
			if (vImgButLoteNumSerie!=null) {
				// The lots and serial numbers button is shown only for products tracked by lot or
				// by serial number.
				if (getApp().dbFunc().Producto_ConLote(_currentCodigoProductoMaterialUtilizado) || getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoMaterialUtilizado)) {
					vImgButLoteNumSerie.setEnabled(true);
					vImgButLoteNumSerie.setVisibility(View.VISIBLE);
				} else {
					vImgButLoteNumSerie.setEnabled(false);
					vImgButLoteNumSerie.setVisibility(View.GONE);
				}
			}

		}
		catch(Exception ex) { getApp().Log().LogError("Error ActivityDetallePartesServicios.MaterialUtilizadoSeleccionado.", ex); }
	}

	private void LimpiarDatosMaterialUtilizado()
	{
		try
		{
			// Resetting to 0 makes the save and lots actions return early until a product is
			// chosen again.
			_currentCodigoProductoMaterialUtilizado = 0;

			TextView vTxtMaterialUtilizadoDescripcion = (TextView) findViewById(R.id.txtMaterialUtilizadoDescripcion);
			if (vTxtMaterialUtilizadoDescripcion!=null)
				vTxtMaterialUtilizadoDescripcion.setText("");

			EditText vTxtUnidadesNoTocar = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidades);
			if (vTxtUnidadesNoTocar!=null)
				vTxtUnidadesNoTocar.setText("");

			EditText vTxtUnidadesUsadas = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			if (vTxtUnidadesUsadas!=null)
				vTxtUnidadesUsadas.setText("");
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.LimpiarDatosMaterialUtilizado.", ex);}
	}

    private boolean GuardarMaterialUtilizado()
    {
        return GuardarMaterialUtilizado(false);
    }
    /**
     * With soloValidar true, only the checks run and nothing is written back to the line. If no
     * matching line exists, a new one is still added to Productos before that check.
     */
    private boolean GuardarMaterialUtilizado(boolean soloValidar)
    {
        try
        {
            // A global incident blocks both saving and validation. It is checked before anything
            // else, and the user gets a message.
            if (existeIncidenciaGlobal(_objParteServicio))
            {
                getApp().MostrarMensajeEmergente(this, R.string.msg_cancelado_no_se_puede_guardar_al_existir_incidencia_global);
                return false;
            }

            // With no product selected, this returns false silently, so the lots screen also does
            // not open.
            if (_currentCodigoProductoMaterialUtilizado<=0)
                return false;

            Double vUnidades = 0.0;

            EditText vTxtUnidades = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
			// Text that is not numeric leaves the amount at 0.0.
			if (vTxtUnidades!=null)
            {
                String vVal = vTxtUnidades.getText().toString();
				if (getApp().isNumeric(vVal))
					vUnidades = Double.valueOf(vVal);
            }

			// Math.floor rounds down, so 2.7 becomes 2.0 and -0.5 becomes -1.0.
			if (_Term_UnidadesSinDecimales)
				vUnidades = Math.floor(vUnidades);

            ObjParteServicioProducto vProd = null;
            // There is no break, so if several local lines match, the last one wins.
            for (ObjParteServicioProducto lProd : _objParteServicio.Productos)
            {
                if (lProd.CodigoProducto == _currentCodigoProductoMaterialUtilizado)
                    if (!lProd.Retirado)
                        if (lProd.RowIdServicio.length()==0)
                            vProd = lProd;
            }

            // A newly created line skips the unit checks below. An empty RowIdServicio marks it as
            // a local line, which is what every lookup in this class matches on.
            if (vProd==null) {
                vProd = new ObjParteServicioProducto();
                vProd.IdParteServicio = _objParteServicio.idInterno;
                vProd.NumLinea = _objParteServicio.SiguienteNumeroProducto();
                vProd.RowGuid = UUID.randomUUID().toString();
                vProd.CodigoProducto = _currentCodigoProductoMaterialUtilizado;
                vProd.Descripcion = getApp().dbFunc().texto_Producto(vProd.CodigoProducto);
                vProd.RowIdServicio = "";
                vProd.Retirado = false;

                _objParteServicio.Productos.add(vProd);
            } else {
                boolean vConsumible = getApp().dbFunc().producto_EsConsumible(vProd.CodigoProducto);
                // Consumable lines and lines flagged UnidadesCero only reject negative amounts.
                // Other lines must match CantidadSugerida unless NoCheckUnidades is set. For
                // example, with CantidadSugerida 3, the value 2 or 4 is rejected and 3 is
                // accepted. With CantidadSugerida 0, any value from 0 up is accepted.
                if (vProd.UnidadesCero || vConsumible) {
                    if (vUnidades<0) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades negativas.");
                        return false;
                    }
                } else if (!vProd.NoCheckUnidades) {
                    if (vUnidades<vProd.CantidadSugerida) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades, inferiores a las hechas; y no ser consumible. Cree una incidencia para reducir unidades.");
                        return false;
                    } else if (vUnidades> vProd.CantidadSugerida && vProd.CantidadSugerida>0) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser las unidades, superiores a las hechas; y no ser consumible.");
                        return false;
                    }
                }
            }

            if (!soloValidar) {

                vProd.Cantidad = new Double(vUnidades);
                vProd.ModificadoUsuario = true;

                //-- Borramos uno a uno los productos que ya no esten en los datos de mantenimiento
                ArrayList<ObjParteServicioMaterial> vListMat = ListadoMateriales(_objParteServicio);
                // Lines to drop are collected first and removed afterwards, because removing from
                // Productos while iterating over it would throw a ConcurrentModificationException.
                List<ObjParteServicioProducto> vListPost = new ArrayList<ObjParteServicioProducto>();
                for (ObjParteServicioProducto vProdSer : _objParteServicio.Productos) {
                    if (!vProdSer.Retirado)
                        if (vProdSer.RowIdServicio.length()==0) {
                            // A local line survives only if some material with the same product
                            // code, the same Retirado flag (here always false) and an empty
                            // RowIdServicio still exists.
                            int vBorr = 1;
                            for (ObjParteServicioMaterial vMat : vListMat) {
                                if (vProdSer.CodigoProducto == vMat.CodigoInternoProducto)
                                    if (vProdSer.Retirado == vMat.Retirado)
                                        if (vMat.RowIdServicio.length() == 0) vBorr = 0;
                            }
                            if (vBorr == 1)
                                vListPost.add(vProdSer);
                        }
                }
                for (ObjParteServicioProducto vListPost1 : vListPost) {
                    // Dropped lines are moved to ProductosBorrados rather than simply discarded.
                    _objParteServicio.ProductosBorrados.add(vListPost1);
                    _objParteServicio.Productos.remove(vListPost1);
                }

                getApp().myToastShort("Guardado");
                ocultarTeclado(this);

                // The panel is cleared before the grid reloads, so no stale product stays
                // selected.
                LimpiarDatosMaterialUtilizado();
                CargarGridMaterialesUtilizados();
            }
        }
        catch(Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarMaterialUtilizado.", ex);
        }
        return true;
    }

	private void MostrarMaterialUtilizadoLotesNumerosSerie()
	{
        try
        {
            if (_currentCodigoProductoMaterialUtilizado <= 0)
                return;

            //--Si no esta completado, validamos las unidades que hay en el textBox
            if (!_ParteServCompl)
            {
                if (!GuardarMaterialUtilizado(true))
                    return;
            }

            Double vUnidades = 0.0;
            EditText vTxtUnidades = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas);
            if (vTxtUnidades!=null)
            {
                String vVal = vTxtUnidades.getText().toString();
                if (getApp().isNumeric(vVal))
                    vUnidades = Double.valueOf(vVal);
            }

            Intent vIntent = new Intent(this, ActivityLotesNumerosSerie.class);
            // Unidades is read again from the raw text field, so the floor applied when saving is
            // not applied to this value.
            vIntent.putExtra("CodigoProducto", _currentCodigoProductoMaterialUtilizado);
            vIntent.putExtra("Unidades", vUnidades);
            vIntent.putExtra("Completado", _ParteServCompl);

            ArrayList<String> vLotesNumeros = new ArrayList<String>();
            for (ObjParteServicioProducto vProd: _objParteServicio.Productos)
            {
                if (vProd.CodigoProducto == _currentCodigoProductoMaterialUtilizado)
                    if (!vProd.Retirado)
                        if (vProd.RowIdServicio.length()==0)
                for (ObjParteServicioProductoLoteNumeroSerie vLoteNum : vProd.LotesNumerosSerie)
                {
                    // Each entry is "Id;Lote;NumeroSerie;Cantidad", for example "5;L1;;2.0". Null
                    // fields are written as the text "null".
                    vLotesNumeros.add(
                            String.valueOf(vLoteNum.Id)
                                    + ";" + vLoteNum.Lote
                                    + ";" + vLoteNum.NumeroSerie
                                    + ";" + vLoteNum.Cantidad
                    );
                }
            }
            vIntent.putStringArrayListExtra("LotesNumerosSerie", vLotesNumeros);

            // The result of the lots screen comes back with request code 2501.
            startActivityForResult(vIntent, 2501);
        }
        catch(Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarMaterialUtilizadoLotesNumerosSerie.", ex);
        }
    }

    private void CargarGridMaterialesRetirados()
	{
		try
		{
			if (_GridSize<0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

			TableFixHeaders vTableFix = (TableFixHeaders) findViewById(R.id.gridMaterialesRetirados);
			if (vTableFix==null)
				return;
			vTableFix.setVisibility(View.VISIBLE);

			String vSql = "";
			for (ObjParteServicioMaterial vMat : ListadoMateriales(_objParteServicio)) {
				// Same construction as the used-materials grid, but only for withdrawn materials.
				if (vMat.Retirado)
					vSql += (vSql.equals("") ? "":" UNION ") + " SELECT " +
							" " + String.valueOf(vMat.CodigoInternoProducto) + " AS CodigoInternoProducto, " +
							" '" + vMat.CodigoProducto.replace("'", "''") + "' AS Cod, " +
							" '" + vMat.Producto.replace("'", "''") + "' AS Producto, " +
							" " + String.valueOf(vMat.Unidades) + " AS Unidades, " +
							" " + String.valueOf(vMat.UnidadesUsadas) + " AS Usadas ";
			}

			if (_adptMaterialesRetirados ==null) {
				_adptMaterialesRetirados = new MyAdapterTable(this
						, this
						, vSql
						, "0;1;2;0.8;0.8"
						, _GridSize
						, false
						, getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName()
				);
				_adptMaterialesRetirados.setColorDefectoPar(R.color.white);
				_adptMaterialesRetirados.setColorDefectoImpar(R.color.white);
				
				_adptMaterialesRetirados.SetnColValor(0);
				_adptMaterialesRetirados.Add_ValorSeleccionadoListener(valMaterialRetiradoSelect);
			} else {
				_adptMaterialesRetirados.ActualizarSql(vSql);
				_adptMaterialesRetirados.SetColWidth("0;1;2;0.8;0.8");
			}

			vTableFix.setAdapter(_adptMaterialesRetirados);
		}
		catch(Exception ex) { if (_app!=null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridMaterialesRetirados.", ex);}
	}

}
