/*
 * Reads, saves and deletes asset transfer records kept in two local tables, a header in
 * PDA_TraspasosActivos and its lines in PDA_TraspasosActivos_Lineas, building each SQL statement
 * as a string and running it through the app's dbHelp. One row-to-object mapper for lines is used
 * by the single-line lookup, by the header load and by the header delete. Saving a header resolves
 * its id first, then removes the lines listed as deleted, then saves the remaining lines with the
 * header's destination, and finally hands the id to envWs for transmission. Except in that mapper,
 * errors are caught, logged through the app and reported as an empty object, null or false.
 */
package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivosLin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class DatosTraspasosActivos {
	public DatosTraspasosActivos( CleanTECApp app ) {
		_app = app;
	}
	/**
	 * Set by the constructor; field initializers run before the constructor body, so this null
	 * never overwrites the app passed in.
	 */
	private CleanTECApp _app = null;

	/**
	 * Loads the transfer together with all of its lines.
	 */
	public ObjTraspasoActivos getRegistroTraspaso( int IdTraspaso ) {
		return getRegistroTraspaso( IdTraspaso, true );
	}
	
	// obtener registro
	public ObjTraspasoActivos getRegistroTraspaso( int IdTraspaso, boolean ConLineas ) {
		// Returned in every case, never null: a negative id, a missing row or an early error give
		// this empty object, and an error midway gives it partly filled.
		ObjTraspasoActivos obj = new ObjTraspasoActivos();
		
		try {
			if ( IdTraspaso < 0 ) return obj;
	
			String SQL = "";
			SQL = "SELECT * FROM PDA_TraspasosActivos"
					+ " WHERE IdTraspaso = " + String.valueOf( IdTraspaso )
					+ "";
			rowTable dr = new rowTable( _app, SQL );

			if ( dr.conDatos == false ) return obj;
			
			// Fecha and Hora are both read as full timestamps in this pattern; an empty column
			// leaves the field untouched.
			SimpleDateFormat formatdt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE );

			obj.IdTraspaso = IdTraspaso;
			String sFecha = dr.getString("Fecha");
			if ( sFecha.equals("") == false ) obj.Fecha = formatdt.parse( sFecha );
			String sHora = dr.getString("Hora");
			if ( sHora.equals("") == false ) obj.Hora = formatdt.parse( sHora );
			obj.TipoActivo = dr.getInt("TipoActivo");
			obj.CodigoOrigen = dr.getInt("CodigoOrigen");
			obj.CodigoDestino = dr.getInt("CodigoDestino");
			obj.Observaciones = dr.getString("Observaciones");
			obj.Serv_Serie = dr.getString("Serv_Serie");
			obj.Serv_Numero = dr.getInt("Serv_Numero");
			obj.Serv_NumServicio = dr.getInt("Serv_NumServicio");
			obj.Serv_RowGuid = dr.getString("Serv_RowGuid");
			obj.Serv_IdTarea = dr.getInt("Serv_IdTarea");
			// Any value other than 1 leaves Traspasado untouched.
			if ( dr.getInt("Traspasado") == 1 ) obj.Traspasado = true;
			obj.Serie = dr.getString("Serie");			
			obj.Numero = dr.getInt("Numero");
			obj.RowGuid = dr.getString("RowGuid");
			
			// Each line row goes through the shared mapper and a null result is skipped; a parse
			// error there ends the load with the header fields already filled.
			if ( ConLineas ) {
				SQL = "SELECT * FROM PDA_TraspasosActivos_Lineas"
						+ " WHERE IdTraspaso = " + String.valueOf( IdTraspaso )
						+ "";

				List<rowTable> DrLin = _app.dbHelp().ExecuteDataRows(SQL);
				if ( DrLin != null ) {
					for ( rowTable drLin : DrLin ) {
						ObjTraspasoActivosLin objLin = getRegistroTraspasoLin(drLin);
						if ( objLin != null ) obj.Lineas.add(objLin);
					}
				}
			}
		} catch(Exception ex) { 
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.getRegistroTraspaso.", ex); 
		}
		
		return obj;
	}

	public ObjTraspasoActivosLin getRegistroTraspasoLin( int IdTraspaso, int NumeroLinea ) {
		// A negative id or line number gives null, a row the helper returns as null also maps to
		// null, and an error thrown before the mapping finishes leaves this fresh empty object as
		// the result.
		ObjTraspasoActivosLin obj = new ObjTraspasoActivosLin();
		
		try {
			if ( IdTraspaso < 0 ) return null;
			if ( NumeroLinea < 0 ) return null;
	
			String SQL = "";
			SQL = "SELECT * FROM PDA_TraspasosActivos_Lineas "
					+ " WHERE IdTraspaso = " + String.valueOf( IdTraspaso )
					+ "  \tAND NumeroLinea = " + String.valueOf( NumeroLinea )
					+ " ";
			rowTable dr = _app.dbHelp().ExecuteDataRow(SQL);
			obj = getRegistroTraspasoLin( dr );
		} catch(Exception ex) { 
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.getRegistroTraspasoLin.", ex); 
		}
		
		return obj;
	}
	
	/**
	 * Maps one line row; a ParseException from Hora is not caught here and reaches the caller,
	 * which ends that caller's loop.
	 */
	public ObjTraspasoActivosLin getRegistroTraspasoLin( rowTable dr ) throws ParseException {
		ObjTraspasoActivosLin obj = new ObjTraspasoActivosLin();

		if ( dr == null ) return null;
		
		SimpleDateFormat formatdt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE );

		obj.IdTraspaso = dr.getInt("IdTraspaso");
		obj.NumeroLinea = dr.getInt("NumeroLinea");
		obj.TipoActivo = dr.getInt("TipoActivo");
		obj.CodigoActivo = dr.getInt("CodigoActivo");
		String sHora = dr.getString("Hora");
		if ( sHora.equals("") == false ) obj.Hora = formatdt.parse( sHora );
		obj.Observaciones = dr.getString("Observaciones");
		if ( dr.getInt("Traspasado") == 1 ) obj.Traspasado = true;
		
		return obj;
	}
		
	// guardar traspaso
	public boolean GuardarTraspaso( ObjTraspasoActivos obj ) {
		// Returns true once the header statement, both line loops and the transmit call run
		// without throwing; a false from GuardarLinea or BorrarLinea does not change the result.
		if ( obj == null ) return false;
		
		boolean toreturn = false;
		boolean SoloEnviar = false;
		try {

			boolean Ins = false;

			// controles
			SoloEnviar = ( obj.Lineas == null ) || ( obj.Lineas.size() <= 0 );
			
			// A transfer without lines must name a positive origin and destination, so origin 5
			// with destination 0 returns false before any SQL runs; with lines this check is
			// skipped.
			if ( SoloEnviar ) {
				if ( ( obj.CodigoOrigen <= 0 ) 
						|| ( obj.CodigoDestino <= 0 ) ) return false;				
			}
			
			SimpleDateFormat formatdt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE );
			SimpleDateFormat formatd = new SimpleDateFormat( "yyyy-MM-dd", java.util.Locale.FRANCE );

			String sql = "";
			// A non-negative id leads to an update only when its row exists; a negative id, or one
			// not found, leads to an insert.
			if ( obj.IdTraspaso >= 0 ) {
				sql = " SELECT IdTraspaso FROM PDA_TraspasosActivos "
						+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
						+ "";
				Integer l = _app.dbHelp().ExecuteScalar_Int( sql );
				if ( l == null ) Ins = true;
			} else Ins = true;
			
			if ( Ins ) {
				// A new UUID is assigned only when RowGuid is empty, so one set by the caller is
				// kept.
				if ( obj.RowGuid.equals("") ) obj.RowGuid = UUID.randomUUID().toString();
				// Fecha keeps only its day with a midnight time while Hora keeps the full
				// timestamp; TipoActivo and Traspasado are written as 0 whatever the object holds,
				// and single quotes in the text fields are doubled; a null Fecha or Hora makes
				// formatting throw, so the method logs and returns false.
				sql = "INSERT INTO PDA_TraspasosActivos ("
						+ "  Fecha, Hora, TipoActivo, CodigoOrigen, CodigoDestino," 
						+ "  Observaciones, Serv_Serie, Serv_Numero, Serv_NumServicio," 
						+ "  Serv_RowGuid, Serv_IdTarea, Traspasado, Serie, Numero, RowGuid" 
						+ "  ) VALUES (" 
						+ "  '" + formatd.format( obj.Fecha ) + " 00:00:00'," 					
						+ "  '" + formatdt.format( obj.Hora ) + "'," 					
						+ "  0,"
						+ "  " + String.valueOf( obj.CodigoOrigen ) + ","
						+ "  " + String.valueOf( obj.CodigoDestino ) + ","
						+ "  '" + obj.Observaciones.replace("'", "''") + "',"
						+ "  '" + obj.Serv_Serie.replace("'", "''") + "',"
						+ "  " + String.valueOf( obj.Serv_Numero ) + ","
						+ "  " + String.valueOf( obj.Serv_NumServicio ) + ","
						+ "  '" + obj.Serv_RowGuid + "',"
						+ "  " + String.valueOf( obj.Serv_IdTarea ) + ","
						+ "  0,"
						+ "  '" + obj.Serie.replace("'", "''") + "',"
						+ "  " + String.valueOf( obj.Numero ) + ","
						+ "  '" + obj.RowGuid + "'" 
						+ "  ) "; 
			} else {
				// Writes the same columns and the same forced zeros as the insert, matched on
				// IdTraspaso.
				sql = "UPDATE PDA_TraspasosActivos SET "
						+ " Fecha = '" + formatd.format( obj.Fecha ) + " 00:00:00', "
						+ " Hora = '" + formatdt.format( obj.Hora ) + "', "					
						+ " TipoActivo = 0, "					
						+ " CodigoOrigen = " + String.valueOf( obj.CodigoOrigen ) + ", "
						+ " CodigoDestino = " + String.valueOf( obj.CodigoDestino ) + ", "
						+ " Observaciones = '" + obj.Observaciones.replace("'", "''") + "', "
						+ " Serv_Serie = '" + obj.Serv_Serie.replace("'", "''") + "', "
						+ " Serv_Numero = " + String.valueOf( obj.Serv_Numero ) + ", "
						+ " Serv_NumServicio = " + String.valueOf( obj.Serv_NumServicio ) + ", "
						+ " Serv_RowGuid = '" + obj.Serv_RowGuid + "', "
						+ " Serv_IdTarea = " + String.valueOf( obj.Serv_IdTarea ) + ", "
						+ " Traspasado = 0, "
						+ " Serie = '" + obj.Serie.replace("'", "''") + "', "
						+ " Numero = " + String.valueOf( obj.Numero ) + ",  "						
						+ " RowGuid = '" + obj.RowGuid + "' "			
						+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
						+ "";
			}
			_app.dbHelp().ExecuteNonQuery(sql);
			
			// guardar id
			if ( obj.IdTraspaso < 0 ) {
				// Only a negative id is replaced, by the highest IdTraspaso present after the
				// insert; a non-negative id is kept in the object as given.
				sql = "SELECT MAX(IdTraspaso) AS IdTarea FROM PDA_TraspasosActivos ";
				Integer nId = _app.dbHelp().ExecuteScalar_Int( sql );
				if ( nId != null ) obj.IdTraspaso = nId;
			}
			
			// lineas
			if ( obj.LineasBorradas != null ) {
				// The id must be resolved above before lines are stamped with it; deletions run
				// before saves, so a line listed in both ends up saved again.
				for ( ObjTraspasoActivosLin l : obj.LineasBorradas ) {
					l.IdTraspaso = obj.IdTraspaso;
					BorrarLinea(l);
				}
			}
			if ( obj.Lineas != null ) {
				// Every line gets the header's destination so that GuardarLinea can set the parent
				// of site lines.
				for ( ObjTraspasoActivosLin l : obj.Lineas ) {
					l.IdTraspaso = obj.IdTraspaso;
					GuardarLinea(l,obj.CodigoDestino);
				}
			}
			
			// enviar
			_app.envWs().TransmitirTraspasoActivos( obj.IdTraspaso, true );
			
			toreturn = true;
		} catch(Exception ex) { 
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.GuardarTraspaso.", ex); 
		}

		return toreturn;
	}

	// borrar traspaso
	public boolean BorrarTraspaso( ObjTraspasoActivos obj ) {
		// Returns false when no header row exists; the Traspasado value read is only an existence
		// check and is not compared.
		if ( obj == null ) return false;
		
		boolean toreturn = false;
		try {
			String SQL = ""; Integer nId;

			// controles
			SQL = " SELECT Traspasado FROM PDA_TraspasosActivos "
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ "";
			nId = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( nId == null ) return false;
			
			SQL = "DELETE FROM PDA_TraspasosActivos "
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ "";
			_app.dbHelp().ExecuteNonQuery(SQL);
			
			// borrar lineas
			SQL = "SELECT * FROM PDA_TraspasosActivos_Lineas"
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ "";
			// Lines are read after the header is deleted and removed one by one through
			// BorrarLinea; a parse error in a line stops the loop, leaving the header deleted and
			// the method returning false.
			List<rowTable> DrLin = _app.dbHelp().ExecuteDataRows(SQL);
			if ( DrLin != null ) {
				for ( rowTable drLin : DrLin ) {
					ObjTraspasoActivosLin l = getRegistroTraspasoLin(drLin);
					if ( l != null ) BorrarLinea(l);
				}
			}
			
			toreturn = true;
		} catch(Exception ex) {
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.BorrarTraspaso.", ex);
		}

		return toreturn;
	}

	// guardar linea
	public boolean GuardarLinea( ObjTraspasoActivosLin obj, int nSitioDestino ) {
		if ( obj == null ) return false;
		
		boolean toreturn = false;
		try {
			if ( obj.NumeroLinea <= 0 ) {
				String sql = "SELECT MAX( NumeroLinea ) FROM PDA_TraspasosActivos_Lineas "
						+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
						+ "";
				Integer nId = _app.dbHelp().ExecuteScalar_Int(sql);
				if ( nId == null ) obj.NumeroLinea = 1;
				else obj.NumeroLinea = nId + 1;
			}
			
			boolean Ins = false;
			String SQL = "";
			SimpleDateFormat formatdt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE );

			SQL = " SELECT NumeroLinea FROM PDA_TraspasosActivos_Lineas "
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ " \tAND NumeroLinea = " + String.valueOf( obj.NumeroLinea )
					+ "";
			// Whether a row with this id and line number already exists decides between insert and
			// update.
			Integer l = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( l == null ) Ins = true;

			if ( Ins ) {
				// Traspasado is written as 0 on both paths, and Hora must be set, since formatting
				// a null date throws and the method then logs and returns false.
				SQL = " INSERT INTO PDA_TraspasosActivos_Lineas ( "
						+ "  IdTraspaso, NumeroLinea, TipoActivo, CodigoActivo, "
						+ "  Hora, Observaciones, Traspasado\t"
						+ " ) VALUES (  " 
						+ String.valueOf( obj.IdTraspaso ) + " ,  "
						+ String.valueOf( obj.NumeroLinea ) + " ,  "
						+ String.valueOf( obj.TipoActivo ) + " ,  "
						+ String.valueOf( obj.CodigoActivo ) + " ,"
						+ "  '" + formatdt.format( obj.Hora ) + "',"
						+ "  '" + obj.Observaciones.replace("'", "''") + "',"
						+ "  0 "
						+ " ) ";
			} else {
				SQL = "UPDATE PDA_TraspasosActivos_Lineas SET "
						+ " \tTipoActivo = " + String.valueOf( obj.TipoActivo ) + " , "
						+ " \tCodigoActivo = " + String.valueOf( obj.CodigoActivo ) + " , "
						+ " \tHora = '" + formatdt.format( obj.Hora ) + "', "
						+ " \tObservaciones = '" + obj.Observaciones.replace("'", "''") + "', "
						+ " \tTraspasado = 0 "
						+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
						+ " \tAND NumeroLinea = " + String.valueOf( obj.NumeroLinea )
						+ "";
			}
			_app.dbHelp().ExecuteNonQuery(SQL);
			
			// asignar sitio padre
			if ( ( nSitioDestino > 0 ) && ( obj.TipoActivo == Constantes.TipoActivo.Sitios ) ) {
				// For site lines with a positive destination, the site whose CodigoInterno equals
				// CodigoActivo gets that destination as parent: destination 12 with CodigoActivo
				// 345 sets RegistroPadre to 12 on site 345.
				SQL = " UPDATE Sitios SET RegistroPadre = " + String.valueOf( nSitioDestino ) 
						+ " WHERE CodigoInterno = " + String.valueOf( obj.CodigoActivo )
						+ "";
				_app.dbHelp().ExecuteNonQuery(SQL);
			}
			
			toreturn = true;
		} catch(Exception ex) {
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.GuardarLinea.", ex);
		}

		return toreturn;
	}

	// eliminar linea
	public boolean BorrarLinea( ObjTraspasoActivosLin obj ) {
		// Returns false when no line matches the id and line number, otherwise deletes it; the
		// Traspasado value read is not compared.
		if ( obj == null ) return false;
		
		boolean toreturn = false;
		try {
			String SQL = ""; Integer nId;

			// controles
			SQL = " SELECT Traspasado FROM PDA_TraspasosActivos_Lineas "
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ " \tAND NumeroLinea = " + String.valueOf( obj.NumeroLinea )
					+ "";
			nId = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( nId == null ) return false;
			
			SQL = "DELETE FROM PDA_TraspasosActivos_Lineas "
					+ " WHERE IdTraspaso = " + String.valueOf( obj.IdTraspaso )
					+ " \tAND NumeroLinea = " + String.valueOf( obj.NumeroLinea )
					+ "";
			_app.dbHelp().ExecuteNonQuery(SQL);
			
			toreturn = true;
		} catch(Exception ex) {
			if ( _app != null ) _app.Log().LogError("Error DatosTraspasosActivos.BorrarLinea.", ex);
		}

		return toreturn;
	}
}
