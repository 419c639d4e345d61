package syrador.ad.cleantec;

import android.graphics.Color;
import android.text.TextUtils;
import java.util.List;

public class dbFunctions {

	private CleanTECApp _app;

			//region Colores

	
	public int ColorAmbito(String _ambito) {
		// Returned for a null or empty scope, for a missing colour and after any error.
		int res_color = Color.TRANSPARENT;
		
		try {
			
			if (_ambito == null) {
				return res_color;
			}
			else if (_ambito.equals("")) {
				return res_color;
			}
			
			
			GFunc dbH = this._app.dbHelp();
			// Quotes in the code are doubled so the code is matched literally. Rows with an empty
			// Color are skipped.
			String sql = " SELECT Color FROM Ambitos WHERE Codigo = '" + _ambito.replace("'", "''") + "' AND Color <> '' ";
			String value_db = dbH.ExecuteScalar_String(sql);
			
			if (TextUtils.isEmpty(value_db)) {}
			else if (value_db.indexOf(",") > 0) {
				String[] arr_colores = value_db.split(",");
				
				if (arr_colores.length >= 3) {
					int rojo = Integer.valueOf(arr_colores[0]),
							verde = Integer.valueOf(arr_colores[1]),
							azul = Integer.valueOf(arr_colores[2]);
					res_color = Color.rgb(rojo, verde, azul);
				}
				
			}
			
		}
		catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ColorAmbito.", e);
		}

		return res_color;
	}

			//endregion

			//region Cuestionarios

	
	public boolean CuestionarioConDatosObligatorios(int _codigo_cuestionario) {
		boolean res_bol = false;
		
		try {

			if (_codigo_cuestionario <= 0) {}
			else {

				String sql = " SELECT CodigoCuestionario FROM Cuestionarios_Preguntas WHERE CodigoCuestionario = " + String.valueOf(_codigo_cuestionario) +
					" AND ( Obligatoria = 1 OR ( ImagenObligatoria = 1 AND ImagenOpcional = 1 ) )";
				sql += " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";

				GFunc dbH = this._app.dbHelp();
				Integer result_int = dbH.ExecuteScalar_Int(sql);

				// Any returned value means at least one matching question. A null result means
				// none.
				if (result_int == null) {} else {
					res_bol = true;
				}

			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.CuestionarioConDatosObligatorios.", ex);
		}

		return res_bol;
	}

			//endregion

			//region LOPD

	
	public void OkAceptacionLegal() {

		try {

			int codigo_empleado = this.ValorIntParametro(SqlKeys.Term_CodEmpleado);
			// With no employee configured, nothing is recorded.
			if (codigo_empleado <= 0) {
				return;
			}

			String sql = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(codigo_empleado);

			GFunc dbH = this._app.dbHelp();
			Integer result_int = dbH.ExecuteScalar_Int(sql);

			// The insert happens only once per employee, so repeated calls do not duplicate the
			// row.
			if(result_int != null) {
				return;
			}

			// si hemos llegado aqui insertamos el empleado
			sql = " INSERT INTO PDA_Empleados_AceptLegal ( CodigoEmpleado ) VALUES ( " + String.valueOf(codigo_empleado) + " ) ";
			dbH.ExecuteNonQuery(sql);

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.OkAceptacionLegal.", ex);
		}

	}

			//endregion

			//region FB

	
	public boolean usarPantallaServicioCambioEstado(int _id_tarea) {
		
		if (_id_tarea <= 0) {
			return false;
		}
		
		try {
			
			
			String sql = "SELECT TipoServicio FROM Pda_Tareas ";
			sql += " WHERE IdTarea = " + String.valueOf(_id_tarea) + " ";

			GFunc dbH = this._app.dbHelp();
			rowTable row_aux = dbH.ExecuteDataRow(sql);

			int codigo_tipo = 0;
			if (row_aux == null) {}
			else if (row_aux.IsNull(0)) {}
			else {
				codigo_tipo = (int) row_aux.getInt(0);
			}
			
			
			// si se ha obtenido lo buscamos en el maestro de tipos de servicios
			if (codigo_tipo > 0) {
				sql = "SELECT AppPantallaServicioCambioEstado FROM TiposServicios ";
				sql += " WHERE CodigoInterno = " + String.valueOf(codigo_tipo) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					// Any positive flag value enables the screen. Zero, null or a missing type
					// give false.
					if (row_aux.getInt(0) > 0) {
						return true;
					}
				}
			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.usarPantallaServicioCambioEstado.", ex);
		}
		
		
		// valores por defecto
		return false;
	}

	
	public boolean usarPantallaServicioCambioEstado(String _serie, int _numero, int _servicio) {
		
		if (_numero <= 0 || _servicio <= 0) {
			return false;
		}
		
		try {
			
			
			String sql = "SELECT TipoServicio FROM Pda_Tareas ";
			// String.valueOf turns a null series into the text "null", which is then searched
			// as-is.
			sql += " WHERE Serie = '" + String.valueOf(_serie).replace("'", "''") + "'";
			sql += " \tAND Numero = " + String.valueOf(_numero) + " ";
			sql += " \tAND NumeroServicio = " + String.valueOf(_servicio) + " ";
			
			GFunc dbH = this._app.dbHelp();
			rowTable row_aux = dbH.ExecuteDataRow(sql);
			
			int codigo_tipo = 0;
			if (row_aux == null) {}
			else if (row_aux.IsNull(0)) {}
			else {
				codigo_tipo = (int) row_aux.getInt(0);
			}
			
			// The type is taken from the summary first and from the pending-services detail only
			// when the summary gives none.
			if (codigo_tipo <= 0) {
				// si no se ha obtenido en resumen (Pda_Tareas) lo buscamos en el detalle.
				
				
				sql = "SELECT TipoServicio FROM Servicios_Pendientes ";
				sql += " WHERE Serie = '" + String.valueOf(_serie).replace("'", "''") + "'";
				sql += " \tAND Numero = " + String.valueOf(_numero) + " ";
				sql += " \tAND NumeroServicio = " + String.valueOf(_servicio) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					codigo_tipo = (int) row_aux.getInt(0);
				}
			}
			
			// si se ha obtenido lo buscamos en el maestro de tipos de servicios
			if (codigo_tipo > 0) {
				sql = "SELECT AppPantallaServicioCambioEstado FROM TiposServicios ";
				sql += " WHERE CodigoInterno = " + String.valueOf(codigo_tipo) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					if (row_aux.getInt(0) > 0) {
						return true;
					}
				}
			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.usarPantallaServicioCambioEstado.", ex);
		}
		
		
		// valores por defecto
		return false;
	}

	
	public void ProcesarComandoFirebase(String _cmd) {
		
		if (TextUtils.isEmpty(_cmd)) {
			return;
		}
		
		try {
			
			this._app.Log().LogDebug("dbFunctions.ProcesarComandoFirebase. cmd: " + _cmd);

			// Commands are comma-separated, compared ignoring case, and run in the given order.
			// Empty or unknown entries are skipped, and repeated ones run again. An exception
			// stops the remaining commands.
			String[] comandos = _cmd.split(",");
			for(int ind = 0; ind < comandos.length; ind++) {
				String qry = comandos[ind];

				if (TextUtils.isEmpty(qry)) {
					continue;
				}

				if(qry.toLowerCase().compareTo("ActualizarDatosCacheServPend".toLowerCase()) == 0) {
					this._app.ActualizarDatosCacheServPend();
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheSitios".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Sitios");
					// Contacts load only after Sitios and only when the terminal parameter allows
					// it.
					if(this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)) {
						this._app.wsCl().datosTabla("sitios_contactos");
					}
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheClientes".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Clientes");
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheEmpleados".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Empleados");
					if(this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarHorariosEmpleados)) {
						this._app.wsCl().datosTabla("Empleados_Horarios");
					}
				}
				else if (qry.toLowerCase().compareTo("ActualizarParametros".toLowerCase()) == 0) {
					// The XML parameters are requested before the terminal parameters.
					this._app.wsCl().ParametrosXmlTerminal();
					this._app.wsCl().ParametrosTerminal(true, false);
				}
			}

			
		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.ProcesarComandoFirebase.", ex);
		}
		
	}

			//endregion

			//region Cambio estado tarea

	/**
	 * Comprobará si existe en el cambio de estado el estado indicado
	 * @param _rowguid identificador de la tarea
	 * @param _estado el estado solicitado
	 * @return true si existe en el histórico el estado o si no se puede comprobar, y false si no lo encuentra
	 */
	
	public boolean ExisteCambioEstadoTarea(String _rowguid, int _estado) {
		
		try {
			
			if (TextUtils.isEmpty(_rowguid)) {
				return true;
			}
			// States 3 and below are always reported as existing, without querying, so callers
			// never add history entries for them.
			if (_estado <= 3) {
				return true;
			}
			
			//FILTROS
            //1.Rowguid de la tarea
            //2.Estado igual al parametro.
            //3.si existe en cualquier posicion del historico no se devuelve valor que indique que se debe de cambiar estados en bucle.
            
			
			String sql = " SELECT COUNT(*) FROM PDA_Tareas_CambioEstado ";
			sql += " WHERE RowGuid = '" + _rowguid.replace("'", "''") + "' ";
			sql += " AND CodigoEstado = " + String.valueOf(_estado) + " ";
			sql += " ORDER BY FechaHora LIMIT 1 ";
			
			GFunc dbH = this._app.dbHelp();
			Integer iResul = dbH.ExecuteScalar_Int(sql);
			// COUNT(*) yields a single row whatever ORDER BY and LIMIT say; any count above zero
			// means the state appears somewhere in the task's history.
			return iResul.intValue() > 0;
			
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ExisteCambioEstadoTarea.", e);
		}
		
		// valores por defecto
		return true;
	}
	
			//endregion

			//region Strings x Idioma

	
	public String ValorResxString(String _codigo) {
		// An empty language matches only rows whose Idioma is ''.
		return ValorResxString(_codigo, "");
	}

	
	public String ValorResxString(String _codigo, String _idioma) {

		String res_str = "";
		
		try {
			
			// A null code or language throws here and ends in an empty string after logging.
			if (_codigo.equals("")) {
				return res_str;
			}
			
			String sql = "";
			
			sql = " SELECT Value FROM Resx_Strings WHERE Name = '" + _codigo.replace("'", "''") + "' ";
			
			if (_idioma.length() > 0) {
				sql += " AND Idioma = '" + _idioma.replace("'", "''") + "' ";
			}
			else {
				sql += " AND Idioma = '' ";
			}
			
			sql += " LIMIT 1 ";

			GFunc dbH = this._app.dbHelp();
			String s_result = dbH.ExecuteScalar_String(sql);

			if (s_result == null ) {
				res_str = "";
			}
			else {
				res_str = s_result;
			}

			
		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.ValorResxString.", ex);
		}

		return res_str;
	}

			//endregion



    
    public boolean existeServicioPendienteGrupoTipoServicios(String _codigo_grupo) {
        
        try {
            
            // si el código de grupo viene vacío devolveremos false, ya que no se podrá comprobar.
            if (TextUtils.isEmpty(_codigo_grupo)) {
                return false;
            }
            
            String qry = " SELECT COUNT(*) FROM Servicios_Pendientes AS TR" +
                " WHERE TipoServicio IN (" +
                " \tSELECT GSL.TipoServicio FROM GruposServiciosLin GSL" +
                " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                " \tWHERE GS.Codigo LIKE '" + _codigo_grupo.replace("'", "''") + "%' " + // con "%" lo usaremos para poder incluir en el grupo los grupos hijos
                " ) ";
            
            if (cEmp_flt_TiposServicios().equals("")) { }
            else {
                qry += " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ";
            }
            // The route filter is added only when there is a route filter,
            // FiltSvcPend_RecorridoAsignado is off and FiltrarSitios_Recorrido is on.
            if (cEmp_flt_Recorridos().equals("")) { }
            else if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) { }
            else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
                // filtramos por recorrido si solamente nos hemos quedado con el recorrido
                qry += " AND TR.CodigoSitio > 0 ";
                qry += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ";
            }
            
            // A missing count is read as 0.
            if(this._app.dbHelp().ExecuteScalar_Int(qry, 0) > 0) {
                return true;
            }
            
            // si hemos llegado hasta aqui probamos buscando en las tareas
            qry = " SELECT IdTarea FROM Pda_Tareas AS TR" +
                " WHERE TipoServicio IN (" +
                " \tSELECT GSL.TipoServicio FROM GruposServiciosLin GSL" +
                " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                " \tWHERE GS.Codigo LIKE '" + _codigo_grupo.replace("'", "''") + "%' " + // con "%" lo usaremos para poder incluir en el grupo los grupos hijos
                " ) ";
            
            List<rowTable> tareas = this._app.dbHelp().ExecuteDataRows(qry);
            if(tareas != null) {
                
                // comprobaremos si alguna de estas tareas es una tarea pendiente
                for (rowTable dr : tareas) {
                    int id_tarea = dr.getInt("IdTarea");
                    if (this.esTareaPendiente(id_tarea)) {
                        return true;
                    }
                }
                
            }
            
            // si hemos llegado hasta aqui es que no hay nada de nada
            return false;
            
        }
        catch (Exception e) {
            this._app.Log().LogError("Error dbFunctions.existeServicioPendienteGrupoTipoServicios.", e);
        }
        
        // Errors are logged and treated as no pending service.
        return false;
    }
    
    
}
