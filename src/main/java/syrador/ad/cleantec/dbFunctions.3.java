package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjAsociacionTipoServ;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lookups against the local database through _app.dbHelp(). Every method catches its exceptions,
 * logs them and returns a neutral value: 0, "", null, or a partly filled object.
 */
public class dbFunctions {
	/** Indicamos el objeto padre. */
	private CleanTECApp _app;

	/** Obtenemos el código interno del sitio a partir del código de barras. */
	public ObjSitioTipoServicio IdSitio_CodigoBarras(String CodigoBarras, String CodigoAlternativo) {
		ObjSitioTipoServicio CodigoInterno = new ObjSitioTipoServicio();
		// Declaramos las variable que vamos a utilizar.
		String sSql = "";

		try {
			// An empty barcode returns the new, unfilled object without querying.
			if (CodigoBarras.equals("")) return CodigoInterno;

			// Comprobamos en el código de barras y otros códigos asociados a los sitios.
			sSql = " SELECT SC.IdSitio, SC.TipoServicio FROM Sitios_Codigos AS SC "
					 + " INNER JOIN Sitios AS ST ON ST.CodigoInterno = SC.IdSitio "
					 + " WHERE ( SC.Codigo = '" + CodigoBarras.replace("'", "''") + "' ";
			if (!CodigoAlternativo.equals("")) sSql = sSql + " OR SC.Codigo = '" + CodigoAlternativo.replace("'", "''") + "'  ";
			sSql = sSql + " ) ";
			// Area and zone filters are appended after the closing bracket, so they apply to both
			// barcode alternatives together.
			if (!this.cEmp_flt_Areas().equals("")) { // Si hay un filtro de áreas.
				sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Areas().split(","), "ST", "CodigoArea");
			}
			if (!this.cEmp_flt_Zonas().equals("")) { // Si hay un filtro de zonas.
				sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Zonas().split(","), "ST", "CodigoZona");
			}
			rowTable drFila = _app.dbHelp().ExecuteDataRow(sSql);
			if (drFila != null) {
				CodigoInterno.IdSitio = drFila.getInt("IdSitio");
				CodigoInterno.TipoServicio = drFila.getInt("TipoServicio");
				// A service type that points to a missing TiposServicios row is reset to 0 rather
				// than returned.
				if (CodigoInterno.TipoServicio > 0) { // Si tiene un tipo de servicio asociado.
					if (this.rowTipoServicio(CodigoInterno.TipoServicio) == null) {
						// Si no existe el tipo de servicio, ponemos un cero.
						CodigoInterno.TipoServicio = 0;
					}
				}
			}

			// Si no se localizó, intentamos localizar por el código alternativo del sitio.
			if (drFila == null) {
				sSql = " SELECT CodigoInterno FROM Sitios AS ST " // Obtiene el Id del sitio.
							+ " WHERE  ( CodigoAlternativo = '" + CodigoBarras.replace("'", "''") + "' ";
				if (!CodigoAlternativo.equals("")) sSql = sSql + " OR CodigoAlternativo = '" + CodigoAlternativo.replace("'", "''") + "'  ";
				sSql = sSql + " ) ";
				if (!this.cEmp_flt_Areas().equals("")) { // Si hay un filtro de áreas.
					sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Areas().split(","), "ST", "CodigoArea");
				}
				if (!this.cEmp_flt_Zonas().equals("")) { // Si hay un filtro de zonas.
					sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Zonas().split(","), "ST", "CodigoZona");
				}
				drFila = _app.dbHelp().ExecuteDataRow(sSql);
				if (drFila != null) CodigoInterno.IdSitio = drFila.getInt(0);
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.IdSitio_CodigoBarras.", ex);
		}
		return CodigoInterno;
	}

	/** Obtenemos el código interno del sitio a partir del código del usuario. */
	public int codigoInternoSitioPorCodigo(String codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int codigoInterno = 0;
		try {
			if (codigoSitio == null) return 0;
			if (codigoSitio.length() == 0) return 0;

			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoInterno FROM Sitios " // Obtiene el Id del sitio.
						 + " WHERE Codigo = '" + codigoSitio.replace("'", "''") + "' ";
			codigoInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.codigoInternoSitioPorCodigo.", ex);
		}
		return codigoInterno;
	}	

	/** Obtenemos la descripción del sitio a partir del código interno. */
	public String Sitio_Descripcion(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT Descripcion FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				// Both null and empty results return "".
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Descripcion.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código del sitio a partir del código interno. */
	public String Sitio_Codigo(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT Codigo FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Codigo.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código postal del sitio a partir del código interno */
	public String Sitio_CodigoPostal(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoPostal FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodigoPostal.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código alternativo del sitio a partir del código interno. */
	public String CodigoAlternativo_Sitio(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try { 
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoAlternativo FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoAlternativo_Sitio.", ex);
		}
		return "";
	}
	
	/** Obtenemos el número del contacto principal (el de menor número) del sitio a partir de su código interno. */
	public int Sitio_Contacto_Principal(int idSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (idSitio <= 0) return 0;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT NumContacto FROM Sitios_Contactos "
						 + " WHERE CodigoSitio = " + idSitio + " "
						 + " ORDER BY NumContacto ASC LIMIT 1 ";
			int res = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			// A result of 0 is treated as no contact.
			if (res != 0) return res;
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Nombre.", ex);
		}
		return 0;
	}

	/** Obtenemos el email del sitio a partir del código interno. */
	public String Sitio_Email(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			sSql = " SELECT Email FROM Sitios "
						+ " WHERE CodigoInterno = " + codigoSitio + " ";
			String sRes = _app.dbHelp().ExecuteScalar_String(sSql);
			if (sRes != null)
				if (sRes.length() > 0) return sRes;
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Email.", ex);
		}
		return "";
	}

	/** Obtenemos el nombre de un contacto desde la tabla del mantenimiento de sitios a partir del código interno del sitio y el número de contacto. */
	public String Sitio_Contacto_Nombre(int idSitio, int nContacto) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if ((idSitio <= 0) || (nContacto <= 0)) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT NombreContacto FROM Sitios_Contactos "
						 + " WHERE CodigoSitio = " + idSitio + " "
						 + " AND NumContacto = " + nContacto + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Nombre.", ex);
		}
		return "";
	}
	
	/** Obtenemos el teléfono del sitio a partir del código interno. */
	public String Sitio_Telefono(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = "SELECT S.Telefono FROM Sitios S "
						 + " WHERE S.CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Telefono.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código de área del sitio a partir del código interno. */
	public String Sitio_CodigoArea(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoArea FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodigoArea.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código de cliente del sitio a partir del código interno. */
	public int Sitio_CodCliente(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int res = 0;
		
		try {
			if (codigoSitio <= 0) return 0;
			
			sSql = "SELECT S.CodCliente FROM Sitios S "
						 + " WHERE S.CodigoInterno = " + codigoSitio + " ";
			res = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodCliente.", ex);
		}
		return res;
	}
	
	/**
	 * Finds a clock-in site (PuntoFichaje = 1) by a code, first in Sitios_Codigos and then in
	 * CodigoAlternativo. Returns 0 when not found.
	 */
	public int getSitioFichaje(String codigo) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int sitioInterno = 0;

		try {
			// A null code throws here; the exception is logged and 0 is returned.
			if (codigo.equals("")) return 0;

			// Buscamos el código en el Código de barras y Códigos alternativos de sitios.
			sSql = " SELECT STC.IdSitio FROM Sitios_Codigos AS STC "
					 + " INNER JOIN Sitios AS ST ON ST.CodigoInterno = STC.IdSitio "
					 + " WHERE ST.PuntoFichaje = 1 "
					 + " AND STC.Codigo = '" + codigo.replace("'", "''") + "' ";
			sitioInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
			// Si no se localizó, intentamos localizar por el código alternativo del sitio.
			if (sitioInterno == 0) {
				sSql = " SELECT CodigoInterno FROM Sitios "
					 + " WHERE PuntoFichaje = 1 "
					 + " AND CodigoAlternativo = '" + codigo.replace("'", "''") + "' ";
				sitioInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			}

		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.getSitioFichaje.", ex);
		}
		return sitioInterno;
	}

	/** Obtenemos el registro del maestro de sitios desde el código interno del mismo. */
	public rowTable rowSitio(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			// Only 0 is rejected here, so negative codes still run the query.
			if (codigoSitio == 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Sitios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoSitio) + "";
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowSitio.", ex);
		}
		return dr;
	}

	/** Obtenemos el registro del maestro de empleados desde el código interno del mismo. */
	public rowTable rowEmpleado(int codigoEmpleado) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoEmpleado <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Empleados "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoEmpleado);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowEmpleado.", ex);
		}
		return dr;
	}

	/** Obtenemos el registro del maestro de turnos desde el código interno del mismo. */
	public rowTable rowTurno(int codigoTurno) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoTurno <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Turnos "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoTurno);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowTurno.", ex);
		}
		return dr;
	}
	
	/** Obtenemos el registro del maestro de motivos desde el código interno del mismo. */
	public rowTable rowMotivo(int codigoMotivo) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoMotivo <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Motivos "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoMotivo);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowMotivo.", ex);
		}
		return dr;
	}
	

	/** Obtenemos el registro del maestro de horario desde el código interno del mismo. */
	public rowTable rowHorario(int idHorario) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (idHorario <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Horarios "
						 + " WHERE IdHorario = " + String.valueOf(idHorario);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowHorario.", ex);
		}
		return dr;
	}
	
	/** Obtenemos el registro del maestro de servicios desde el código interno del mismo. */
	public rowTable rowTipoServicio(int codigoServicio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoServicio <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM TiposServicios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoServicio);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowTipoServicio.", ex);
		}
		return dr;
	}

	/**
	 * Returns the questionnaire of the service type, or 0 when the type is not positive, not
	 * found, or an exception is logged.
	 */
	public int CodigoCuestionarioTipoServicio(int codigoServicio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int dr = 0;

		try {
			if (codigoServicio <= 0) return 0;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoCuestionario FROM TiposServicios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoServicio);
			dr = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioTipoServicio.", ex);
		}
		return dr;
	}

	/**
	 * Returns the questionnaire code for a task, or 0 when the service type is not positive or
	 * nothing is found.
	 */
	public int CodigoCuestionarioTarea(int idTarea, int codTipoServicio, Date fecha, int codSitio) {
		int codCuestionario = 0;
		// Tipo de servicio no definido devolvemos un 0.
		if (codTipoServicio <= 0) return 0; 
		try {
			// Sin sitio definido.
			if ((codTipoServicio > 0) && (codSitio == 0) && (idTarea <= 0)) {
				return this.CodigoCuestionarioTipoServicio(codTipoServicio);
			}
			
			// Con id de tarea, obtenemos el código del cuestionario de la tarea.
			if (idTarea >= 0) {
				// SELECT de la tabla de tareas de las PDAs.
				String sSql = " SELECT CodigoCuestionario FROM PDA_Tareas_Respuestas "
							+ " WHERE IdTarea = " + String.valueOf(idTarea);
				codCuestionario = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			}

			// Obtenemos el código del cuestionario de la asociación. Primero con frecuencia D o S y luego de todas las frecuencias con el campo del día.
			ObjAsociacionTipoServ dr = this.CodigoCuestionarioAsociacion(codTipoServicio, fecha, codSitio);
			// The second pass drops the frequency restriction and keeps only the weekday check.
			if (dr == null) dr = this.CodigoCuestionarioAsociacion(codTipoServicio, fecha, codSitio, true);
			if (dr != null) codCuestionario = dr.CodigoCuestionario;
			// Si no se localizó el código del cuestionario, obtenemos el código del cuestionario del tipo de servicio.
			if (codCuestionario <= 0) 
				codCuestionario = this.CodigoCuestionarioTipoServicio(codTipoServicio);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioTarea.", ex);
		}
		return codCuestionario;
	}
	
	/** Obtenemos el código del cuestionario a partir de las asociaciones a tiposde servicio. */
	public ObjAsociacionTipoServ CodigoCuestionarioAsociacion(int codigoServicio, Date fecha, int codigoSitio) {
		return this.CodigoCuestionarioAsociacion(codigoServicio, fecha, codigoSitio, false);
	}
	
	/** Obtenemos el código del cuestionario a partir de las asociaciones a tiposde servicio. */
	public ObjAsociacionTipoServ CodigoCuestionarioAsociacion(int codigoServicio, Date fecha, int codigoSitio, boolean soloCampoDia) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		ObjAsociacionTipoServ objAsoc = null;
		try {
			// Sin sitio definido o sin tipo de servicio, devolvemos null.
			if ((codigoServicio <= 0) || (codigoSitio == 0)) return null; 
			
			// Obtenemos el registro del sitio.
			rowTable dr = this.rowSitio(codigoSitio);
			if (dr == null) return null; // Si no se obtuvo datos del sitio, devolvemos null.
			
			// Montamos la sentencia SQL.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			sSql = " SELECT CodigoCuestionario, CodigoSitio, CodigoArea, CodigoZona, CodigoTipo, CodigoInterno,   "
						 + " Periodicidad, CodigoRecorrido, CodigoAgrupacion, FiltroRecorrido  FROM TiposServicios_Asociaciones AS TSA "
						 + " WHERE CodigoTipoServicio = " + String.valueOf(codigoServicio) // Comprobación de las fechas y del día asociado a la asociación.
						 + " \tAND ( ( FechaIni IS NULL OR FechaIni = '1900-01-01 00:00:00' OR FechaIni <= '" + df.format(fecha) + " 00:00:00' )   "
						 + " AND ( FechaFin IS NULL OR FechaFin = '1900-01-01 00:00:00' OR FechaFin >= '" + df.format(fecha) + " 00:00:00' ) ) "
						 + "  AND ( " // Zona, tipo y área.
						 + " \t( CodigoSitio = " + String.valueOf(codigoSitio) + " OR CodigoSitio = 0 ) ";
			// Si el sitio tiene una zona asignada.
			if (!dr.getString("CodigoZona").equals("")) { 
				// Montamos el filtro de Zonas.
				String sZona = dr.getString("CodigoZona");
				String filtZonas = "";
				// Builds every leading prefix of the site's zone, so associations defined at any
				// parent level match. For example, zone "ABC" gives 'A', 'AB', 'ABC'.
				for (int i = 0; i < sZona.length(); i++) {
					if (!filtZonas.equals("")) filtZonas = filtZonas + ", ";
					filtZonas = filtZonas + ("'" + sZona.substring(0, (i + 1)) + "'");
				}
				// The extra '' lets associations with no zone apply to every site. A site without
				// a zone only matches those.
				sSql = sSql + " AND CodigoZona IN ( '', " + filtZonas + " ) ";
			} else { // Si no tiene zonas asignada, devuelve vacias.
				sSql = sSql + " AND CodigoZona = '' ";
			}
			// Si el sitio tiene tipo de zona asignado.
			if (!dr.getString("CodigoTipo").equals("")) {
				// Montamos el filtro de Tipos de Zonas.
				String sTipo = dr.getString("CodigoTipo");
				String filtTipos = "";
				for (int i = 0; i < sTipo.length(); i++) {
					if (!filtTipos.equals("")) filtTipos = filtTipos + ", ";
					filtTipos = filtTipos + ("'" + sTipo.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoTipo IN ( '', " + filtTipos + " ) ";
			} else { // Si no tiene tipo de zonas asignada, devuelve vacias.
				sSql = sSql + " AND CodigoTipo = '' ";
			}
			// Si el sitio tiene area asignado.
			if (!dr.getString("CodigoArea").equals("")) {
				// Montamos el filtro de Areas.
				String sArea = dr.getString("CodigoArea");
				String filtArea = "";
				for (int i = 0; i < sArea.length(); i++) {
					if (!filtArea.equals("")) filtArea = filtArea + ", ";
					filtArea = filtArea + ("'" + sArea.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoArea IN ( '', " + filtArea + " ) ";
			} else { // Si no tiene área asignada, devuelve vacias.
				sSql = sSql + " AND CodigoArea = '' ";
			}
			// Si el sitio tiene código postal asignado.
			if (!dr.getString("CodigoPostal").equals("")) {
				// Montamos el filtro de códigos postales.
				String sPostal = dr.getString("CodigoPostal");
				String filtPostal = "";
				for (int i = 0; i < sPostal.length(); i++) {
					if (!filtPostal.equals("")) filtPostal = filtPostal + ", ";
					filtPostal = filtPostal + ("'" + sPostal.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoPostal IN ( '', " + filtPostal + " )  ";
			} else { // Si no tiene código postal asignado, devuelve vacias.
				sSql = sSql + " AND CodigoPostal = '' ";
			}
			sSql = sSql + " ) ";
			// Si el sitio tiene tipo de zona asignado, excluimos las asociaciones que lo excluyen.
			if (!dr.getString("CodigoTipo").equals("")) {
				// Montamos el filtro de Tipos de Zonas.
				String sTipo = dr.getString("CodigoTipo");
				String filtTipos = "";
				for (int i = 0; i < sTipo.length(); i++) {
					if (!filtTipos.equals("")) filtTipos = filtTipos + ", ";
					filtTipos = filtTipos + ("'" + sTipo.substring(0, (i + 1)) + "'");
				}
				// Uses the same prefixes as the type filter. An association is dropped when its
				// excluded type is the site's type or any parent of it.
				sSql = sSql + " AND NOT CodigoTipoExcluir IN ( " + filtTipos + " ) ";
			}

			// Obtenemos el campo del día de la semana correspondiente a la fecha.
			String campo_dia = this.campo_dia(fecha);
			// Filtramos por el día y, si no es solo por el día, también por frecuencia D, S o vacía.
			if (soloCampoDia) {
				sSql = sSql + " AND " + campo_dia + " = 1 ";
			} else {
				sSql = sSql + " AND ( TipoFrecuencia IN ( 'D', 'S', '' ) AND "
							+ campo_dia + " = 1 ) ";
			}
			// Comprobamos el recorrido del sitio.
			if ((_app.DBVersion() >= 5.23) && (codigoSitio > 0)) {
				sSql = sSql + " AND ( TSA.FiltroRecorrido IS NULL OR TSA.FiltroRecorrido = 0 "
							+ " OR TSA.FiltroRecorrido IN  ( SELECT CodigoRecorrido FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoSitio = "
							+ String.valueOf(codigoSitio) + " ) ) ";
			}
			// Ordenamos por sitio y recorrido del más restrictivo al menos.
			sSql = sSql + " ORDER BY TSA.CodigoSitio DESC, TSA.FiltroRecorrido DESC ";
			List<rowTable> dt = _app.dbHelp().ExecuteDataRows(sSql);
			rowTable tre = null;
			if (dt != null) {
				if (dt.size() == 1) {
					boolean espacio = true;
					// Comprobamos que la fila devuelta está dentro de los valores del sitio.
					if ((!dr.getString("CodigoZona").equals("")) && (!dt.get(0).getString(3).equals("")))
						if (!dr.getString("CodigoZona").startsWith(dt.get(0).getString(3)))
							espacio = false;
					if ((!dr.getString("CodigoTipo").equals("")) && (!dt.get(0).getString(4).equals("")))
						if (!dr.getString("CodigoTipo").startsWith(dt.get(0).getString(4)))
							espacio = false;
					if (espacio) {
						objAsoc = new ObjAsociacionTipoServ();
						objAsoc.TipoServicio = codigoServicio;
						// Index 0 is CodigoCuestionario and 5 is CodigoInterno. Columns 6 to 8 are
						// only copied when not null, so otherwise the object keeps its own values.
						objAsoc.CodigoCuestionario = dt.get(0).getInt(0);
						objAsoc.CodigoInterno = dt.get(0).getInt(5);						
						if (!dt.get(0).isNull(6)) objAsoc.Periodicidad = dt.get(0).getInt(6);
						if (!dt.get(0).isNull(7)) objAsoc.CodigoRecorrido = dt.get(0).getInt(7);
						if (!dt.get(0).isNull(8)) objAsoc.CodigoAgrupacion = dt.get(0).getString(8);
					}
				} else { // Si hay varios registros devueltos, hay que empezar a comprobar cual encaja mejor con el sitio.
					// With several rows, the choice is made by EncontrarAsociacion on the ordered
					// list. A null result leaves the return value null.
					tre = this.EncontrarAsociacion(dt, dr);
					if (tre != null) {
						objAsoc = new ObjAsociacionTipoServ();
						objAsoc.TipoServicio = codigoServicio;
						objAsoc.CodigoCuestionario = tre.getInt(0);
						objAsoc.CodigoInterno = tre.getInt(5);
						if (!tre.isNull(6)) objAsoc.Periodicidad = tre.getInt(6);
						if (!tre.isNull(7)) objAsoc.CodigoRecorrido = tre.getInt(7);
						if (!tre.isNull(8)) objAsoc.CodigoAgrupacion = tre.getString(8);
					}
				}
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioAsociacion.", ex);
		}
		return objAsoc;
	}

	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio) {
		// Defaults soloCampoDia to false.
		return TipoServicioAsociacion(fecha, codigoSitio, false);
	}
	
	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio, boolean soloCampoDia) {
		// Defaults codigoServicio to "".
		return TipoServicioAsociacion(fecha, codigoSitio, soloCampoDia, "");
	}

	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio, boolean soloCampoDia, String codigoServicio) {
		return TipoServicioAsociacion(fecha, codigoSitio, soloCampoDia, codigoServicio, "");
	}
}
