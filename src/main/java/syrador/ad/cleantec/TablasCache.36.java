package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Rebuilds local cache tables from SOAP responses. Every public method is synchronized, so two
 * updates on the same instance never interleave their deletes and inserts.
 */
public class TablasCache
{
	private CleanTECApp _app;
	
	/* REGION Servicios Pendientes Recursos */
	
	public synchronized boolean ActualizarServiciosPendientes_Recursos(SoapObject so) {
		
		try
		{
			// NO CACHEAR SI EL PARAMETRO ESTA DESACTIVADO
			if(so == null) return _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPendRecursos) == false;
			
			// TABLA TEMPORAL
			String sqlCmd_CrearTmp = _app.dbHelp().sqlSvPendRec.replace("IF NOT EXISTS Servicios_Pendientes_Recursos ", "IF NOT EXISTS Tmp_Servicios_Pendientes_Recursos ");
			_app.dbHelp().ExecuteNonQuery(sqlCmd_CrearTmp);
			// Clears rows left behind when an earlier run created the temporary table but never
			// renamed it.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Pendientes_Recursos ");
			
			// OBTENER REGISTROS
			int Contador = 0;
			String sqlCmd;
			SoapObject soDt, soRow;
			
			// Each top-level property is a container whose first child holds the data rows. Empty
			// containers are skipped.
			for(int i=0; i<so.getPropertyCount(); i++) {
				
				soDt = (SoapObject) so.getProperty(i);
				if(soDt==null || soDt.getPropertyCount()<=0) continue;
				soDt = (SoapObject) soDt.getProperty(0);
				if(soDt.getPropertyCount()<=0) continue;
				
				for(int r=0; r<soDt.getPropertyCount(); r++) {
					
					soRow = (SoapObject) soDt.getProperty(r);
					// Rows without NumeroServicio are ignored entirely.
					if(soRow==null || soRow.hasProperty("NumeroServicio") == false) continue;
					
					String Serie, Codigo, Observaciones, NumeroSerie, Lote, rowguid;
					int Unidades, Numero, NumeroServicio, NumLinea, TipoLinea, CodigoInterno; 
					Date HoraInicio, HoraFin;
					
					Serie = ""; Codigo = "";
					Observaciones = ""; NumeroSerie = "";
					Lote = ""; rowguid = "";
					Unidades = 1; Numero = 0;
					NumeroServicio = 0; NumLinea = 0;
					CodigoInterno = 0; TipoLinea = 0;
					HoraInicio = new FechaVacia().getDate();
					HoraFin = new FechaVacia().getDate();
					
					if(soRow.hasProperty("Serie")) {
						Serie = soRow.getProperty("Serie").toString();
						// An empty SOAP element reaches toString as the text "anyType{}", which is
						// stored as an empty string.
						if(Serie.equals("anyType{}")) Serie = "";
					}
					if(soRow.hasProperty("Numero"))
						Numero = Integer.parseInt(soRow.getProperty("Numero").toString());
					if(soRow.hasProperty("NumeroServicio"))
						NumeroServicio = Integer.parseInt(soRow.getProperty("NumeroServicio").toString());
					if(soRow.hasProperty("NumLinea"))
						NumLinea = Integer.parseInt(soRow.getProperty("NumLinea").toString());
					
					if(soRow.hasProperty("TipoLinea"))
						TipoLinea = Integer.parseInt(soRow.getProperty("TipoLinea").toString());
					if(soRow.hasProperty("Codigo")) {
						Codigo = soRow.getProperty("Codigo").toString();
						if(Codigo.equals("anyType{}")) Codigo = "";
					}
					if(soRow.hasProperty("CodigoInterno"))
						CodigoInterno = Integer.parseInt(soRow.getProperty("CodigoInterno").toString());
					
					if(soRow.hasProperty("Unidades"))
						Unidades = Integer.parseInt(soRow.getProperty("Unidades").toString());
					if(soRow.hasProperty("Observaciones")) {
						Observaciones = soRow.getProperty("Observaciones").toString();
						if(Observaciones.equals("anyType{}")) Observaciones = "";
					}
					if(soRow.hasProperty("NumeroSerie")) {
						NumeroSerie = soRow.getProperty("NumeroSerie").toString();
						if(NumeroSerie.equals("anyType{}")) NumeroSerie = "";
					}
					if(soRow.hasProperty("Lote")) {
						Lote = soRow.getProperty("Lote").toString();
						if(Lote.equals("anyType{}")) Lote = "";
					}
					if(soRow.hasProperty("rowguid")) {
						rowguid = soRow.getProperty("rowguid").toString();
						if(rowguid.equals("anyType{}")) rowguid = "";
					}
					
					// The same pattern is used to parse the received times and to write them back
					// into SQL, so stored times keep the "yyyy-MM-dd HH:mm:ss" shape.
					SimpleDateFormat formatLg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
					
					if(soRow.hasProperty("HoraInicio")) {
						String sDate = soRow.getProperty("HoraInicio").toString();
						// Keeps the first 19 characters of an ISO value. For example,
						// "yyyy-MM-ddTHH:mm:ss.fff+hh:mm" becomes "yyyy-MM-dd HH:mm:ss" with
						// fractions and offset dropped. Values shorter than 19 characters throw.
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraInicio = formatLg.parse(sDate); 
					}
					if(soRow.hasProperty("HoraFin")) {
						String sDate = soRow.getProperty("HoraFin").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraFin = formatLg.parse(sDate);
					}
					
					// Text values are quoted by doubling single quotes. Numbers are concatenated
					// as they are.
					sqlCmd = " INSERT INTO Tmp_Servicios_Pendientes_Recursos (" +
							 "  Serie, Numero, NumeroServicio, NumLinea, TipoLinea," +
							 "  Codigo, CodigoInterno, Unidades, Observaciones, NumeroSerie, Lote," +
							 "  rowguid, HoraInicio, HoraFin " +
							 " ) VALUES (" +
							 "  '" + Serie.replace("'", "''") + "'," +
							 "  " + String.valueOf(Numero) + "," +
							 "  " + String.valueOf(NumeroServicio) + "," +
							 "  " + String.valueOf(NumLinea) + "," +
							 "  " + String.valueOf(TipoLinea) + "," +
							 "  '" + Codigo.replace("'", "''") + "'," +
							 "  " + String.valueOf(CodigoInterno) + "," +
							 "  " + String.valueOf(Unidades) + "," +
							 "  '" + Observaciones.replace("'", "''") + "'," +
							 "  '" + NumeroSerie.replace("'", "''") + "'," +
							 "  '" + Lote.replace("'", "''") + "'," +
							 "  '" + rowguid.replace("'", "''") + "' ";
					
					sqlCmd += " , '" + formatLg.format(HoraInicio) + "' ";
					sqlCmd += " , '" + formatLg.format(HoraFin) + "' ";
					sqlCmd += " ) ";
					
					_app.dbHelp().ExecuteNonQuery(sqlCmd);
					Contador++;
					
				}
				
			}
			
			// ACTUALIZAR TABLA
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes_Recursos ");
			// Swap step. The previous table stays readable until every row has been inserted, so a
			// failure during parsing leaves the old cache in place.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Recursos RENAME TO Servicios_Pendientes_Recursos");
			// Records how many rows were cached under this table's sync name.
			ActualizarInfoSync("Servicios_Pendientes_Recursos", Contador);
			
			return true;
		}
		catch(Exception ex) {
			// On failure only the temporary table is dropped. Errors from the drop itself are
			// ignored.
			_app.Log().LogError("Error TablasCache.ActualizarServiciosPendientes_Recursos.", ex);
			try
			{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes_Recursos"); } 
			catch(Exception e) {}
			return false;
		}
	}
	/* REGION Servicios Pendientes Recursos */
	
	/* REGION Partes Incompletos */
	
	public synchronized boolean Actualizar_PartesTrabajo_Incompletos(SoapObject so) {
		
		try {
			
			// NO CACHEAR SI EL PARAMETRO ESTA DESACTIVADO
			if(so == null) return _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeCargarIncompletos) == false && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldCargarIncompletos) == false;
			
			// PARTES ARRAY
			ArrayList<String>  ArrayParte = new ArrayList<String>();
			
			// OBTENER REGISTROS
			int Contador = 0;
			SoapObject soDt, soRow;
			
			SimpleDateFormat formatoLgFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			for(int i=0; i<so.getPropertyCount(); i++) {
				
				soDt = (SoapObject) so.getProperty(i);
				if(soDt==null || soDt.getPropertyCount()<=0) continue;
				soDt = (SoapObject) soDt.getProperty(0);
				if(soDt.getPropertyCount()<=0) continue;
				
				for(int r=0; r<soDt.getPropertyCount(); r++) {
					
					soRow = (SoapObject) soDt.getProperty(r);
					if(soRow==null || soRow.hasProperty("rowguid") == false) continue;
					
					String Serie, CodigoZona, Observaciones, rowguid, Area; 
					int Numero, CodigoTurno, CodigoEmpleado;
							
					Date Fecha, HoraInicio, HoraFin, HoraEntrada, HoraSalida;
					Serie = ""; Fecha = new FechaVacia().getDate(); 
					Numero = 0;	HoraInicio = new FechaVacia().getDate();
					HoraFin = new FechaVacia().getDate(); HoraEntrada = new FechaVacia().getDate();
					HoraSalida = new FechaVacia().getDate(); CodigoZona = "";
					CodigoTurno = 0; CodigoEmpleado = 0;
					Observaciones = ""; rowguid = ""; Area = "";
					
					if(soRow.hasProperty("Serie")) {
						Serie = soRow.getProperty("Serie").toString();
						if(Serie.equals("anyType{}")) Serie = "";
					}
					if(soRow.hasProperty("Numero"))
						Numero = Integer.parseInt(soRow.getProperty("Numero").toString());
					
					String sDate;
					
					if(soRow.hasProperty("Fecha")) {
						// Fecha may arrive date-only (10 characters) or as a full date-time. The
						// full form is cut to 19 characters like the other times.
						if(soRow.getProperty("Fecha").toString().length() == 10)							
							Fecha = formatoFecha.parse(soRow.getProperty("Fecha").toString());
						else {
							sDate = soRow.getProperty("Fecha").toString();
							sDate = sDate.substring(0,19).replace("T", " ");
							Fecha = formatoLgFecha.parse(sDate);
						}
					}
					if(soRow.hasProperty("HoraInicio")) {
						sDate = soRow.getProperty("HoraInicio").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraInicio = formatoLgFecha.parse(sDate);
					}
					if(soRow.hasProperty("HoraFin")) {
						sDate = soRow.getProperty("HoraFin").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraFin = formatoLgFecha.parse(sDate);
					}
					if(soRow.hasProperty("HoraEntrada")) {
						sDate = soRow.getProperty("HoraEntrada").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraEntrada = formatoLgFecha.parse(sDate);
					}
					if(soRow.hasProperty("HoraSalida")) {
						sDate = soRow.getProperty("HoraSalida").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraSalida = formatoLgFecha.parse(sDate);
					}
					
					if(soRow.hasProperty("CodigoZona")) {
						CodigoZona = soRow.getProperty("CodigoZona").toString();
						if(CodigoZona.equals("anyType{}")) CodigoZona = "";
					}
					if(soRow.hasProperty("CodigoTurno"))
						CodigoTurno = Integer.parseInt(soRow.getProperty("CodigoTurno").toString());
					
					if(soRow.hasProperty("CodigoEmpleado"))
						CodigoEmpleado = Integer.parseInt(soRow.getProperty("CodigoEmpleado").toString());
					
					if(soRow.hasProperty("Observaciones")) {
						Observaciones = soRow.getProperty("Observaciones").toString();
						if(Observaciones.equals("anyType{}")) Observaciones = "";
					}
					if(soRow.hasProperty("rowguid")) {
						rowguid = soRow.getProperty("rowguid").toString();
						if(rowguid.equals("anyType{}")) rowguid = "";
					}
					if(soRow.hasProperty("Area")) {
						Area = soRow.getProperty("Area").toString();
						if(Area.equals("anyType{}")) Area = "";
					}
					// Rows with an empty rowguid are skipped before being recorded, so they cannot
					// protect a stored part from the deletion pass below.
					if(rowguid.equals("")) continue;
					
					// ARRAY GUIDS
					if(ArrayContains(ArrayParte, rowguid) == false) ArrayParte.add(rowguid);
					
					// SI YA EXISTE NO SE CREA
					String sqlCmd = "SELECT IdParte FROM PDA_PartesTrabajo WHERE rowguid = '" + rowguid.replace("'", "''") + "' ";
					// Parts already stored are not overwritten. Only guids new to this device are
					// saved.
					if(_app.dbHelp().ExecuteScalar_Int(sqlCmd) != null) continue;
					
					// CREAR PARTE
					ObjParteTrabajo OBJ = new ObjParteTrabajo();
					
					OBJ.Serie = Serie; 
					OBJ.Numero = Numero;
					OBJ.Fecha = Fecha; 
					OBJ.HoraInicio = HoraInicio;
					OBJ.HoraFin = HoraFin; 
					OBJ.HoraEntrada = HoraEntrada;
					OBJ.HoraSalida = HoraSalida; 
					OBJ.CodigoZona = CodigoZona;
					OBJ.CodigoTurno = CodigoTurno; 
					OBJ.CodigoEmpleado = CodigoEmpleado;
					OBJ.Observaciones = Observaciones; 
					OBJ.Area = Area;
					OBJ.Traspasado = true; 
					OBJ.Incompleto = true; 
					OBJ.RowGuid = rowguid;
					
					// GUARDAR
					_app.dtPartTrabj().GuardarParte(OBJ, false, true);
					Contador++;
					
				}
				
			}
			
			// ELIMINAR PARTES QUE NO VENGAN
			String SQLCMD = " SELECT rowguid, IdParte FROM PDA_PartesTrabajo " +
							" WHERE Traspasado = 1 AND Incompleto = 1 ";
			
			// Removes transferred, incomplete parts that the server no longer sent, together with
			// their services. Parts without both flags set are never touched.
			List<rowTable> lstParts = _app.dbHelp().ExecuteDataRows(SQLCMD);
			
			if(lstParts != null) {
				for(rowTable RW : lstParts) {
					String Guid = RW.getString("rowguid");
					if(ArrayContains(ArrayParte, Guid) == false) {
						SQLCMD = "DELETE FROM PDA_PartesTrabajo WHERE IdParte = " + RW.getString("IdParte");
						_app.dbHelp().ExecuteNonQuery(SQLCMD);
						SQLCMD = "DELETE FROM PDA_PartesTrabajo_Servicios WHERE IdParte = " + RW.getString("IdParte");
						_app.dbHelp().ExecuteNonQuery(SQLCMD);
					}
				}
			}
			
			// ACTUALIZAR
			ActualizarInfoSync("PartesTrabajo_Incompletos", Contador);
			return true;
		}
		catch(Exception ex) {
			_app.Log().LogError("Error TablasCache.Actualizar_PartesTrabajo_Incompletos.", ex);
			// No rollback: parts saved before the exception stay stored.
			return false;
		}
		
	}
	
	public synchronized boolean Actualizar_PartesTrabajo_Servicios_Incompletos(SoapObject so) { 
		
		try 
		{
			
			// NO CACHEAR SI EL PARAMETRO ESTA DESACTIVADO
			if(so == null) return _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeCargarIncompletos) == false && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldCargarIncompletos) == false;
			
			// PARTES ARRAY
			ArrayList<String>  ArrayParte = new ArrayList<String>();
			
			// OBTENER REGISTROS
			int Contador = 0, NumeroLinea;
			SoapObject soDt, soRow;
			
			SimpleDateFormat formatLg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			for(int i=0; i<so.getPropertyCount(); i++) {
				
				soDt = (SoapObject) so.getProperty(i);
				if(soDt==null || soDt.getPropertyCount()<=0) continue;
				soDt = (SoapObject) soDt.getProperty(0);
				if(soDt.getPropertyCount()<=0) continue;
				
				for(int r=0; r<soDt.getPropertyCount(); r++) {
					
					soRow = (SoapObject) soDt.getProperty(r);
					if(soRow==null || soRow.hasProperty("rowguid") == false) continue;
					
					String Serie, CodigoZona, Observaciones, rowguid, Area; 
					int Numero, MotivoEntrada, MotivoSalida;
					Date HoraEntrada, HoraSalida;
					int CodigoEmpleado, TipoServicio, CodigoSitio;
							
					Serie = ""; CodigoZona = "";
					MotivoEntrada = 0; MotivoSalida = 0; 
					CodigoSitio = 0; CodigoEmpleado = 0;
					Observaciones = ""; rowguid = ""; Area = "";
					Numero = 0; TipoServicio = 0;
					HoraEntrada = new FechaVacia().getDate();
					HoraSalida = new FechaVacia().getDate();
					
					if(soRow.hasProperty("Serie")) {
						Serie = soRow.getProperty("Serie").toString();
						if(Serie.equals("anyType{}")) Serie = "";
					}
					if(soRow.hasProperty("Numero"))
						Numero = Integer.parseInt(soRow.getProperty("Numero").toString());
					if(soRow.hasProperty("HoraEntrada")) {
						String sDate = soRow.getProperty("HoraEntrada").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraEntrada = formatLg.parse(sDate); 
					}
					if(soRow.hasProperty("HoraSalida")) {
						String sDate = soRow.getProperty("HoraSalida").toString();
						sDate = sDate.substring(0,19).replace("T", " ");
						HoraSalida = formatLg.parse(sDate); 
					}
					if(soRow.hasProperty("MotivoEntrada"))
						MotivoEntrada = Integer.parseInt(soRow.getProperty("MotivoEntrada").toString());
					if(soRow.hasProperty("MotivoSalida"))
						MotivoSalida = Integer.parseInt(soRow.getProperty("MotivoSalida").toString());
					
					if(soRow.hasProperty("CodigoEmpleado"))
						CodigoEmpleado = Integer.parseInt(soRow.getProperty("CodigoEmpleado").toString());
					if(soRow.hasProperty("CodigoSitio"))
						CodigoSitio = Integer.parseInt(soRow.getProperty("CodigoSitio").toString());
					if(soRow.hasProperty("TipoServicio"))
						TipoServicio = Integer.parseInt(soRow.getProperty("TipoServicio").toString());
					
					if(soRow.hasProperty("CodigoZona")) {
						CodigoZona = soRow.getProperty("CodigoZona").toString();
						if(CodigoZona.equals("anyType{}")) CodigoZona = "";
					}
					if(soRow.hasProperty("Observaciones")) {
						Observaciones = soRow.getProperty("Observaciones").toString();
						if(Observaciones.equals("anyType{}")) Observaciones = "";
					}
					if(soRow.hasProperty("rowguid")) {
						rowguid = soRow.getProperty("rowguid").toString();
						if(rowguid.equals("anyType{}")) rowguid = "";
					}
					if(soRow.hasProperty("Area")) {
						Area = soRow.getProperty("Area").toString();
						if(Area.equals("anyType{}")) Area = "";
					}
					if(rowguid.equals("")) continue;
					
					// ARRAY GUIDS
					if(ArrayContains(ArrayParte, rowguid) == false) ArrayParte.add(rowguid);
					
					// NUMERO DE LINEA SI EL SERVICIO YA EXISTE
					String sqlCmd = "SELECT NumeroLinea FROM PDA_PartesTrabajo_Servicios WHERE rowguid = '" + rowguid.replace("'", "''") + "' ";
					// NumeroLinea is 0 when no stored service has this rowguid. Otherwise the
					// stored line number is passed on with the object.
					Integer valor = _app.dbHelp().ExecuteScalar_Int(sqlCmd);
					NumeroLinea = valor != null ? valor : 0;					
					
					// COMPROBAR QUE NO SEA UN FICHAJE DE EMPLEADO YA CACHEADO
					sqlCmd = " SELECT RowGuid FROM PDA_FichajeEmpleado WHERE RowGuid = '" + rowguid.replace("'", "''") + "' ";
					// Guids already cached as employee clock-ins are skipped. They are still
					// recorded above, so the closing step below leaves them alone.
					if(_app.dbHelp().ExecuteScalar_Int(sqlCmd) != null) continue;
					
					// OBTENER EL PARTE DEL SERVICIO
					Integer IdParte = 0;
					
					sqlCmd = "SELECT IdParte FROM PDA_PartesTrabajo WHERE Serie = '" + Serie.replace("'", "''") + "' AND Numero = " + String.valueOf(Numero);
					IdParte = _app.dbHelp().ExecuteScalar_Int(sqlCmd);
					// A service is stored only if its parte (Serie and Numero) already exists
					// locally. Parts therefore need caching before their services.
					if(IdParte == null) continue;
					
					// INSTANCIAR SERVICIO
					ObjParteTrabajoServicio OBJ = new ObjParteTrabajoServicio();
					
					OBJ.IdParte = IdParte;
					OBJ.NumeroLinea = NumeroLinea;
					OBJ.HoraEntrada = HoraEntrada;
					OBJ.HoraSalida = HoraSalida;
					OBJ.MotivoEntrada = MotivoEntrada;
					OBJ.MotivoSalida = MotivoSalida;
					OBJ.CodigoZona = CodigoZona;
					OBJ.CodigoSitio = CodigoSitio;
					OBJ.CodigoEmpleado = CodigoEmpleado;
					OBJ.TipoServicio = TipoServicio;
					OBJ.Observaciones = Observaciones;
					OBJ.Area = Area;
					OBJ.Traspasado = true;
					OBJ.Incompleto = true;
					OBJ.RowGuid = rowguid;
					
					// GUARDAR
					_app.dtPartTrabj().GuardarServicio(OBJ, true);
					Contador++;
					
				}
				
			}
			
			// ELIMINAR FICHAJES QUE NO VENGAN
			String SQLCMD = " SELECT rowguid, IdParte, NumeroLinea FROM PDA_PartesTrabajo_Servicios " +
							" WHERE Traspasado = 1 AND Incompleto = 1 ";

			// Deletes transferred, incomplete services whose rowguid was not in this response.
			List<rowTable> lstFch = _app.dbHelp().ExecuteDataRows(SQLCMD);
			
			if(lstFch != null) {
				for(rowTable RW : lstFch) {
					String Guid = RW.getString("rowguid");
					if(ArrayContains(ArrayParte, Guid) == false) {
						SQLCMD = "DELETE FROM PDA_PartesTrabajo_Servicios WHERE rowguid = '" + RW.getString("rowguid").replace("'", "''") + "' ";
						_app.dbHelp().ExecuteNonQuery(SQLCMD);
					}
				}
			}			
			
			/* CERRAR FICHAJES MAXIMAS HORAS */
			
			// SOLO CON FICHAJE DE EMPLEADO Y MAXIMAS HORAS
			if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldCargarIncompletos)) {
				
				int MaxHoras = _app.dbFunc().ValorIntParametro(SqlKeys.term_maxcache_servpend);
				if(MaxHoras > 0) {
					
					SimpleDateFormat formatoLgFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
					Date Ahora = new Date();
					
					// The cutoff is (MaxHoras * 2 + 1) minutes before now, calculated in int. For
					// example, MaxHoras = 4 gives 9 * 60 * 1000 = 540000 ms, which is 9 minutes.
					long Ms = Ahora.getTime() - ((MaxHoras * 2) + 1) * 60 * 1000;	
					Date Fecha = new Date(Ms);
					
					// Selects transferred clock-ins still open that started before the cutoff.
					SQLCMD = " SELECT RowGuid FROM PDA_FichajeEmpleado WHERE " +
							 " Traspasado = 1 AND HoraSalida IS NULL AND " +
							 " HoraEntrada < '" + formatoLgFecha.format(Fecha) + "' ";
					
					lstFch = _app.dbHelp().ExecuteDataRows(SQLCMD);
					
					if(lstFch != null) {
						
						for(rowTable RW : lstFch) {
							String Guid = RW.getString("RowGuid");
							// Clock-ins present in this response stay open. The others get the
							// current time as HoraSalida.
							if(ArrayContains(ArrayParte, Guid) == false) {
								SQLCMD = " UPDATE PDA_FichajeEmpleado SET HoraSalida = '" + formatoLgFecha.format(Ahora) + "' " +
										 " WHERE RowGuid = '" + Guid.replace("'", "''") + "' ";
								_app.dbHelp().ExecuteNonQuery(SQLCMD);
							}
						}
						
					}
				}
			}
			
			/* CERRAR FICHAJES MAXIMAS HORAS */			

			// ACTUALIZAR
			ActualizarInfoSync("PartesTrabajo_Servicios_Incompletos", Contador);
			return true;
		}
		catch(Exception ex) {
			_app.Log().LogError("Error TablasCache.Actualizar_PartesTrabajo_Servicios_Incompletos.", ex);
			return false;
		}
		
	}
	/* REGION Partes Incompletos */
	
	
}
