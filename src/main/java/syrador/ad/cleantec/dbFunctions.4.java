package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjAsociacionTipoServ;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class dbFunctions {

	private CleanTECApp _app;
	
	
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date Fecha, int CodigoSitio, boolean IgnorarRotacion, String fTiposServicios, String ListNotIn) {
		ObjAsociacionTipoServ retorno = null;
		ObjAsociacionTipoServ asociacion = null;
		
		try {
			if (CodigoSitio == 0)
				return retorno;
			
			//Datos del sitio.
			rowTable row = this.rowSitio(CodigoSitio);
			
			if (row == null)
				return retorno;

			
			String sQuery = "";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			
			sQuery = " SELECT CodigoTipoServicio, CodigoSitio, CodigoArea, CodigoZona, CodigoTipo, " +
					" 	CodigoInterno, CodigoCuestionario, Periodicidad,    CodigoRecorrido, CodigoAgrupacion, FiltroRecorrido " +
					" FROM TiposServicios_Asociaciones AS TSA " +
					" WHERE  ( ( FechaIni IS NULL OR FechaIni = '1900-01-01 00:00:00' OR FechaIni <= '" + df.format(Fecha) + " 00:00:00' ) " +
					"   AND ( FechaFin IS NULL OR FechaFin = '1900-01-01 00:00:00' OR FechaFin >= '" + df.format(Fecha) + " 00:00:00' ) ) " +
					"  AND ( " +
					" 	( CodigoSitio = " + String.valueOf(CodigoSitio) + " OR CodigoSitio = 0 ) ";
			
			if ( !fTiposServicios.equals("") ) {
				sQuery += " AND CodigoTipoServicio IN ( " + fTiposServicios + " ) ";
			}
			if ( !ListNotIn.equals("") ) {
				sQuery += " AND CodigoTipoServicio IN ( " + ListNotIn + " ) ";
			}
			
			
			//Si tiene código zona.
			if ( !row.getString("CodigoZona").equals("") ) {
				String ValorSitio = row.getString("CodigoZona");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoZona IN ( '', " + ListOfAnd + " )  ";
				
			} else {
				sQuery += " AND CodigoZona = '' ";
			}
			//Si tiene TipoSitio.
			if ( !row.getString("CodigoTipo").equals("") ) {
				String ValorSitio = row.getString("CodigoTipo");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoTipo IN ( '', " + ListOfAnd + " ) ";
			} else {
				sQuery += " AND CodigoTipo = '' ";
			}
			//Si tiene código área.
			if ( !row.getString("CodigoArea").equals("") ) {
				String ValorSitio = row.getString("CodigoArea");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoArea IN ( '', " + ListOfAnd + " ) ";
				
			} else {
				sQuery += " AND CodigoArea = '' ";
			}
			
			//Si tiene código dirección - postal.
			if ( !row.getString("CodigoPostal").equals("") ) {
				String ValorSitio = row.getString("CodigoPostal");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoPostal IN ( '', " + ListOfAnd + " )  ";
			
			} else {
				sQuery += " AND CodigoPostal = '' ";
			}
			
			sQuery += " ) ";
			
			
			//Excluir tipos de sitios.
			if ( !row.getString("CodigoTipo").equals("") ) {
				String ValorSitio = row.getString("CodigoTipo");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND NOT CodigoTipoExcluir IN ( " + ListOfAnd + " ) ";
			}
			

			//Filtro por frecuencia.
			String corDia = campo_dia(Fecha);
			if ( IgnorarRotacion ) {
				 sQuery += " AND " + corDia + " = 1 ";
			} else {
				sQuery += " AND ( TipoFrecuencia IN ( 'D', 'S', '' ) AND " + corDia + " = 1 ) ";
			}
			
			//Buscar si existe una con "CodigoSitio" con valor y la que tiene el "FiltroRecorrido" con valor, para poder priorizar.
			if ( _app.DBVersion() >= 5.23 && CodigoSitio > 0 )
				sQuery += " AND ( TSA.FiltroRecorrido IS NULL OR TSA.FiltroRecorrido = 0 OR TSA.FiltroRecorrido IN  ( SELECT CodigoRecorrido FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoSitio = " + String.valueOf(CodigoSitio) + " ) ) ";
			 
		
			sQuery += " ORDER BY TSA.CodigoSitio DESC, TSA.FiltroRecorrido DESC ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sQuery);
			
			if ( rows != null )
				if ( rows.size() > 0 ) {
					if ( rows.size() == 1 ) {
						boolean Encontrado2 = true;
						
						if ( !row.getString("CodigoZona").equals("") && !rows.get(0).getString(3).equals("") ) {
							
							if ( !row.getString("CodigoZona").startsWith(rows.get(0).getString(3)) )
								Encontrado2 = false;
							
						}
						
						if ( !row.getString("CodigoTipo").equals("") && !rows.get(0).getString(4).equals("") ) {
							
							if ( !row.getString("CodigoTipo").startsWith(rows.get(0).getString(4)) )
								Encontrado2 = false;

						}
							
						
						if ( Encontrado2 ) {
							asociacion = new ObjAsociacionTipoServ();
							
							asociacion.TipoServicio = rows.get(0).getInt(0);
							asociacion.CodigoInterno = rows.get(0).getInt(5);
							
							if ( !rows.get(0).isNull(6) )
								asociacion.CodigoCuestionario = rows.get(0).getInt(6);
							
							if ( !rows.get(0).isNull(7) )
								asociacion.Periodicidad = rows.get(0).getInt(7);
							
							if ( !rows.get(0).isNull(8) )
								asociacion.CodigoRecorrido = rows.get(0).getInt(8);
							
							if ( !rows.get(0).isNull(9) )
								asociacion.CodigoAgrupacion = rows.get(0).getString(9);															


							return asociacion;
						}
					
					//Buscar la asociación encontrada.
					} else {
						rowTable rsEncontrado = EncontrarAsociacion(rows,row);
						
						if ( rsEncontrado != null ) {
							asociacion = new ObjAsociacionTipoServ();
							
							asociacion.TipoServicio = rsEncontrado.getInt(0);
							asociacion.CodigoInterno = rsEncontrado.getInt(5);
							
							if ( !rsEncontrado.isNull(6) )
								asociacion.CodigoCuestionario = rsEncontrado.getInt(6);
							
							if ( !rsEncontrado.isNull(7) )
								asociacion.Periodicidad = rsEncontrado.getInt(7);														
							
							if ( !rsEncontrado.isNull(8) )
								asociacion.CodigoRecorrido = rsEncontrado.getInt(8);				
							
							if ( !rsEncontrado.isNull(9) )
								asociacion.CodigoAgrupacion = rsEncontrado.getString(9);	
														
							
							return asociacion;
						}
					}
				}
			
		
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioAsociacion.", ex);
		}
		
		return asociacion;
	}

	//Buscar la asociación de tipo de servicio que mejor coincide con el sitio.
	private rowTable EncontrarAsociacion(List<rowTable> rows, rowTable rsSitio) {
		rowTable RowRet = null;
		
		try {
			if ( rows == null )
				return RowRet;
			if ( rsSitio == null )
				return RowRet;
			if ( rows.size() <= 0 )
				return RowRet;
			
			int Id_CodigoInterno = rsSitio.getInt("CodigoInterno");
			String Id_Zona = rsSitio.getString("CodigoZona");
			String Id_Tipo = rsSitio.getString("CodigoTipo");
			String Id_Area = rsSitio.getString("CodigoArea");		

			if ( rows.size() == 1 ) {
				boolean Encontrado2 = true;
				
				if ( rows.get(0).getInt("CodigoSitio") > 0 && rows.get(0).getInt("CodigoSitio") != rsSitio.getInt("CodigoInterno") )
					Encontrado2 = false;

				
				if ( !Id_Zona.equals("") && !rows.get(0).getString("CodigoZona").equals("") ) {
					
					if ( !Id_Zona.startsWith(rows.get(0).getString("CodigoZona")) )
						Encontrado2 = false;
					
				}
				
				if ( !Id_Tipo.equals("") && !rows.get(0).getString("CodigoTipo").equals("") ) {
					
					if ( !Id_Tipo.startsWith(rows.get(0).getString("CodigoTipo")) )
						Encontrado2 = false;

				}
					
				
				if ( Encontrado2 ) {
					return rows.get(0);
				}
				
			} else {
				
				//Ver si hay uno con el sitio confrontado.
				for( int i = 0; i < rows.size(); i++)
					if ( rows.get(i).getInt("CodigoSitio") == rsSitio.getInt("CodigoInterno") )
						return rows.get(i);
				
				
				
				//Si hay uno con el filtro informado por "FiltroRecorrido".
				for( int i = 0; i < rows.size(); i++) {
					if ( !rows.get(i).isNull("FiltroRecorrido") && rows.get(i).getInt("FiltroRecorrido") > 0 ) {
						return rows.get(i);
					}
				}
				
				
				
					
				//Se informaron con un determinado nivel de profundidad de zonas o tipos.
				ArrayList<String> ZonasEvaluacion = new ArrayList<String>();
				
				if ( !Id_Zona.equals("") ) {
					int longZonas = Id_Zona.length();
					while ( longZonas >= 1 ) {
						ZonasEvaluacion.add(Id_Zona.substring(0, longZonas));
						
						longZonas--;
					}
				}
				
				ArrayList<String> TiposEvaluacion = new ArrayList<String>();
				
				if ( !Id_Tipo.equals("") ) {
					int longTipo = Id_Tipo.length();
					while ( longTipo >= 1 ) {
						TiposEvaluacion.add(Id_Tipo.substring(0, longTipo));
						
						longTipo--;
					}
				}
				
				
				ArrayList<String> AreasEvaluacion = new ArrayList<String>();
				
				if ( !Id_Area.equals("") ) {
					int longArea = Id_Area.length();
					while ( longArea >= 1 ) {
						AreasEvaluacion.add(Id_Area.substring(0, longArea));
						
						longArea--;
					}
				}
				
				
				//Buscar la mejor coincidencia posible.
				if ( ZonasEvaluacion.size() > 0 && TiposEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoT : TiposEvaluacion)
							for(String RecorridoA : AreasEvaluacion)
								for( int i = 0; i < rows.size(); i++)
									if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
										 rows.get(i).getString("CodigoTipo").equals(RecorridoT) &&
										 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
										
										return rows.get(i);
									}
				}
				
				//Zona + Tipo
				if ( ZonasEvaluacion.size() > 0 && TiposEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoT : TiposEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
									 rows.get(i).getString("CodigoTipo").equals(RecorridoT) && 
									 rows.get(i).getString("CodigoArea").equals("") ) {
									
									return rows.get(i);
								}
					
				}
				
				//Solo Zona + Area
				if ( ZonasEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoA : AreasEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
									 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
									
									return rows.get(i);
								}
					
				}
				
				//Solo Tipo + Area
				if ( TiposEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {					
					for(String RecorridoT : TiposEvaluacion)
						for(String RecorridoA : AreasEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoTipo").equals(RecorridoT) &&
									 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
									
									return rows.get(i);
								}
					
				}

				
				//Que sólo cuente con la Zona.
				if ( ZonasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) && 
								 rows.get(i).getString("CodigoArea").equals("") ) {
								
								return rows.get(i);
							}
				}
				
				//Que sólo cuente con el Tipo.
				if ( TiposEvaluacion.size() > 0 ) {
					for(String RecorridoT : TiposEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoTipo").equals(RecorridoT) && 
								 rows.get(i).getString("CodigoArea").equals("") ) {
								
								return rows.get(i);
							}
					
				}
				
				
				//Que sólo cuente con el Área.
				if ( AreasEvaluacion.size() > 0 ) {					
					for(String RecorridoA : AreasEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
								
								return rows.get(i);
							}
					
				}				
			}
		
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EncontrarAsociacion.", ex);
		}
		
		return RowRet;
	}	
	
	public String campo_dia( Date Fecha ) {
		String ret = "DLunes";
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Fecha);
		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if ( dayOfWeek == Calendar.MONDAY ) 
			ret = "DLunes";
		else if (dayOfWeek == Calendar.TUESDAY)
			ret = "DMartes";
		else if (dayOfWeek == Calendar.WEDNESDAY)
			ret = "DMiercoles";		
		else if (dayOfWeek == Calendar.THURSDAY)
			ret = "DJueves";
		else if (dayOfWeek == Calendar.FRIDAY)
			ret = "DViernes";
		else if (dayOfWeek == Calendar.SATURDAY)
			ret = "DSabado";
		else if (dayOfWeek == Calendar.SUNDAY)
			ret = "DDomingo";
		

		return ret;
	}
	
	//Leo un código para asociarlo a un sitio existente.
	/**
	 * Sólo asocia un código al objeto.
	 */
	public Boolean Asociar_TagSitio(String Tag, int CodigoSitio) {
		return Asociar_TagSitio(Tag,CodigoSitio,0);
	}
	
	public Boolean Asociar_TagSitio(String Tag, int CodigoSitio, int CodigoTipoServ) {
		Boolean retorno = false;
		
		try
		{			
			if ( Tag.equals("") )
				return retorno;
			
			if ( CodigoSitio == 0 )
				return retorno;
			
			String cQuery = "";
			
			cQuery = " INSERT INTO Sitios_Codigos (  IdSitio, Codigo, Traspasado, TipoServicio  )" +
					" VALUES (  " + String.valueOf(CodigoSitio) + ",  '" + Tag.replace("'", "''") + "', 0,  " + String.valueOf(CodigoTipoServ) + "  )  ";
			
			this._app.dbHelp().ExecuteNonQuery(cQuery);



			retorno = true;
					
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Asociar_TagSitio.", ex);
		}
		
		return retorno;
	}		
	
	public ObjFichajeEmpleado getRegistroFichajeEmpleado(int IdFichaje) {
		ObjFichajeEmpleado FichajeEmpleado = new ObjFichajeEmpleado();
		
		try
		{
			//Sin Id válido se devuelve el objeto vacío.
			if ( IdFichaje <= 0 )
				return FichajeEmpleado;
			
			
			//Incluye el bloqueo de fichajes según los motivos de entrada y salida.
			String cQuery = "SELECT fi.* , case when me.BloquearFichajes = 1 or ms.BloquearFichajes = 1 then 1 else 0 end BloquearFichajes "
					+ " FROM PDA_FichajeEmpleado fi "
					+ " left join motivos me on me.codigointerno =  fi.MotivoEntrada "
					+ " left join motivos ms on ms.codigointerno =  fi.MotivoSalida "
					+ " WHERE fi.IdFichaje = " + String.valueOf(IdFichaje) + " ";
			
			rowTable rowDatos = new rowTable(this._app, cQuery);
			if ( !rowDatos.conDatos ) 
				return FichajeEmpleado;
			
			SimpleDateFormat dfHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			FichajeEmpleado.IdFichaje = IdFichaje;
			FichajeEmpleado.CodigoEmpleado = rowDatos.getInt("CodigoEmpleado");
			FichajeEmpleado.CodigoTurno = rowDatos.getInt("CodigoTurno");
			String Fecha_txt = rowDatos.getString("Fecha");
			if ( Fecha_txt != null && !Fecha_txt.equals("") )
				FichajeEmpleado.Fecha = df.parse(Fecha_txt);
			FichajeEmpleado.IdSitioEntrada = rowDatos.getInt("IdSitioEntrada");
			
			String HoraEntrada = rowDatos.getString("HoraEntrada");
			
			if ( !HoraEntrada.equals("") )
				FichajeEmpleado.HoraEntrada = dfHora.parse(HoraEntrada);
			
			FichajeEmpleado.MotivoEntrada = rowDatos.getInt("MotivoEntrada");
			FichajeEmpleado.IdSitioSalida = rowDatos.getInt("IdSitioSalida");			
			String HoraSalida = rowDatos.getString("HoraSalida");
			
			if ( HoraSalida != null && !HoraSalida.equals("") )
				FichajeEmpleado.HoraSalida = dfHora.parse(HoraSalida);
			
			FichajeEmpleado.MotivoSalida = rowDatos.getInt("MotivoSalida");
			
			
			if ( rowDatos.getInt("Traspasado") == 1 )
				FichajeEmpleado.Traspasado = true;
			
			FichajeEmpleado.Serie = rowDatos.getString("Serie");
			FichajeEmpleado.Numero = rowDatos.getInt("Numero");
			FichajeEmpleado.NumeroLinea = rowDatos.getInt("NumeroLinea");
			FichajeEmpleado.RowGuid = rowDatos.getString("RowGuid");
			
			//Servicio ent-sal.
			FichajeEmpleado.TipoServicio = rowDatos.getInt("TipoServicio");
			FichajeEmpleado.TipoServicio_Salida = rowDatos.getInt("TipoServicio_Salida");
			
			//Posición de entrada y salida del fichaje.
			FichajeEmpleado.Entd_Latitud = rowDatos.getDouble("Entd_Latitud");
			FichajeEmpleado.Entd_Longitud = rowDatos.getDouble("Entd_Longitud");
			
			FichajeEmpleado.Entd_Cellid = rowDatos.getInt("Entd_Cellid");
			FichajeEmpleado.Entd_Lac = rowDatos.getInt("Entd_Lac");	
			
			FichajeEmpleado.Sald_Latitud = rowDatos.getDouble("Sald_Latitud");
			FichajeEmpleado.Sald_Longitud = rowDatos.getDouble("Sald_Longitud");
			
			FichajeEmpleado.Sald_Cellid = rowDatos.getInt("Sald_Cellid");
			FichajeEmpleado.Sald_Lac = rowDatos.getInt("Sald_Lac");			
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.getRegistroFichajeEmpleado.", ex);
		}
		
		return FichajeEmpleado;
		
	}
	
	
	public boolean EsSitio_RegistroPadre(int CodigoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return false;
			
			String sQuery = "SELECT TS.RegistroPadre FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.RegistroPadre IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_RegistroPadre.", ex);
		}
		
		return retorno;
	}
	
	//Devuelve el valor o cero
	public int RegistroPadre_Sitio(int CodigoSitio) {
		int retorno = 0;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;			
			
			String sQuery = "SELECT RegistroPadre FROM Sitios WHERE RegistroPadre > 0 AND CodigoInterno = " + String.valueOf(CodigoSitio);
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if ( RegPadre != null ) {
				retorno = RegPadre;
			} else {
				//Parámetro para saber que se usan los múltiples padres.

				
				if ( _app.DBVersion() >= 5.24 ) {
					if ( this.ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres) ) {
						String sQueryP = "SELECT RegistroPadre FROM Sitios_Padres WHERE RegistroPadre > 0 AND CodigoSitio = " + String.valueOf(CodigoSitio);
						
						Integer rsPad = _app.dbHelp().ExecuteScalar_Int(sQueryP);
						
						if ( rsPad != null ) 
							retorno = rsPad;
					}
				}
				
			}

		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.RegistroPadre_Sitio.", ex);
		}
		
		return retorno;
	}	
	
	public boolean EsSitio_Traspasable(int CodigoSitio) {
		return EsSitio_Traspasable(CodigoSitio,0);
	}
	
	public boolean EsSitio_Traspasable(int CodigoSitio, int CodigoCliente) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;
			
			String sQuery = "SELECT TS.Traspasable FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.Traspasable IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			if ( CodigoCliente > 0 )
				sQuery += " AND ST.RegistroPadre = " + String.valueOf(CodigoCliente);

			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_Traspasable.", ex);
		}
		
		return retorno;
	}
	
	//TiposSitios.Direccion
	public boolean EsSitio_ConDireccion(int CodigoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;
			
			String sQuery = "SELECT TS.Direccion FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.Direccion IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_ConDireccion.", ex);
		}
		
		return retorno;
	}	
	
	
	
	public boolean TipoSitio_ConDireccion(String CodigoTipoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoTipoSitio == null) 
				return retorno;
			
			if ( CodigoTipoSitio.equals("") ) 
				return retorno;
			
			String sQuery = "SELECT TS.Direccion FROM TiposSitios AS TS " +
							" WHERE NOT TS.Direccion IS NULL AND TS.Codigo = '" + CodigoTipoSitio.replace("'", "''") + "' ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.TipoSitio_ConDireccion.", ex);
		}
		
		return retorno;
	}

}
