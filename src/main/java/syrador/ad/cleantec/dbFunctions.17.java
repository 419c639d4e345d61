package syrador.ad.cleantec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class dbFunctions 
{
	private CleanTECApp _app = null;

	private String _sqlLParteServ_pda = "";
	private String _sqlLCargasDescargas_pda = "";

	private String _lCampSitios = "";
	private String _lOrdenSitios = "";


	// Lista partes de servicio: ---------------------------------
	public String sqlLPartesServicios_pda()
	{
		// yyyy-MM-dd sorts the same as text and as a date, which is what lets the query compare
		// Fecha against a quoted string.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		Date dt = new Date();
		Date dtDesde = new Date(dt.getTime() - (24L * 60L * 60L * 1000L));

		// El parámetro indica días hacia atrás; -1 solo muestra los de hoy.
		Long Lsegundos = new Long ((long) _app.dbFunc().ValorIntParametro(SqlKeys.Term_ServiciosCompletadosMostrarDesde));
		if (Lsegundos > 0L){
			// Days to milliseconds: a parameter of 3 gives 3 * 86,400,000 = 259,200,000 ms back. A
			// value of 0, or any negative value other than -1, keeps the one-day default.
			Lsegundos = Lsegundos * 24L * 60L * 60L * 1000L;
			dtDesde = new Date(dt.getTime() - Lsegundos);
		}
		else if (Lsegundos == -1L){
			dtDesde = new Date(dt.getTime());
		}


		// The template keeps @EMPLEADO and @Fecha placeholders and is filled on every call, so the
		// date moves with the clock. The WHERE branch chosen on the first build stays fixed for
		// the life of this instance.
		if (!_sqlLParteServ_pda.equals(""))
			return _sqlLParteServ_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		else {
			_sqlLParteServ_pda = " SELECT PS.IdParteServicio,  strftime( '%d/%m', PS.Fecha ) AS Fecha,  strftime( '%H:%M', PS.HoraIni ) AS Hora,  ST.Descripcion AS Sitio,  TS.Descripcion AS Tipo," +
				"  ( PS.Serie || '/' || PS.Numero ) AS Id," +
				"  ST.CodigoAlternativo As CodigoAlternativo," +
				"  PS.Area, PS.CodigoZona" +
				"  FROM PDA_Partes_Servicios PS" +
				"  LEFT JOIN Sitios AS ST" +
				"    ON PS.CodigoSitio = ST.CodigoInterno" +
				"  LEFT JOIN TiposServicios AS TS" +
				"    ON PS.TipoServicio = TS.CodigoInterno" +
				"  LEFT JOIN Empleados AS EP" +
				"   ON PS.CodigoEmpleado = EP.CodigoInterno" +
				" ";
			// With employee identification or login enabled, rows with employee 0 are listed as
			// well as the current employee's own rows.
			if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
				_sqlLParteServ_pda += " WHERE PS.Finalizado = 1 " +
					"\tAND PS.Fecha >= '@Fecha 00:00:00' " +
					" AND ( PS.CodigoEmpleado = 0 OR PS.CodigoEmpleado = @EMPLEADO ) ";
			}
			else{
				_sqlLParteServ_pda += " WHERE PS.Finalizado = 1 " +
					"\tAND PS.Fecha >= '@Fecha 00:00:00' ";
			}
			_sqlLParteServ_pda += " ORDER BY PS.IdParteServicio DESC ";

			return _sqlLParteServ_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		}
	}


	public String sqlLCargasDescargas_pda()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		Date dt = new Date();
		Date dtDesde = new Date(dt.getTime() - (24L * 60L * 60L * 1000L));

		Long Lsegundos = new Long ((long) _app.dbFunc().ValorIntParametro(SqlKeys.Term_ServiciosCompletadosMostrarDesde));
		if (Lsegundos > 0L){
			Lsegundos = Lsegundos * 24L * 60L * 60L * 1000L;
			dtDesde = new Date(dt.getTime() - Lsegundos);
		}
		else if (Lsegundos == -1L){
			dtDesde = new Date(dt.getTime());
		}


		if (!_sqlLCargasDescargas_pda.equals(""))
			return _sqlLCargasDescargas_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));

		else {
			_sqlLCargasDescargas_pda = " SELECT T.Id,  strftime( '%d/%m', T.Fecha ) AS Fecha,  strftime( '%H:%M', T.Hora ) AS Hora,  T.ProximosDias, " +
				" strftime( '%d/%m', T.Desde ) AS Desde, " +
				" CASE WHEN T.Parcial = 1 THEN 'Si' ELSE '' END AS Parcial,  V.Matricula,  T.CodigoArea" +
				"  FROM PDA_Almacen_Traspasos T" +
				"  LEFT JOIN Vehiculos AS V" +
				"    ON V.CodigoInterno = T.CodigoVehiculo" +
				"  LEFT JOIN Empleados AS EP" +
				"   ON T.CodigoEmpleado = EP.CodigoInterno" +
				" ";

			if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
				_sqlLCargasDescargas_pda += " WHERE T.Fecha >= '@Fecha 00:00:00' " + " AND ( T.CodigoEmpleado = 0 OR T.CodigoEmpleado = @EMPLEADO ) ";
			}
			else {
				_sqlLCargasDescargas_pda += " WHERE T.Fecha >= '@Fecha 00:00:00' ";
			}
			_sqlLCargasDescargas_pda += " ORDER BY T.Id DESC ";

			return _sqlLCargasDescargas_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		}
	}


	public String LOrden_Sitios()
	{
		// Orden en la consulta de sitios
		if (!_lOrdenSitios.equals(""))
			return _lOrdenSitios;

		String lOrdenSitios = "";
		// Commas become semicolons so either separator works. Only the whole value is trimmed, so
		// a name with a space beside its separator matches nothing and is dropped.
		String lOrden = _app.dbFunc().ValorParametro(SqlKeys.Term_LSitios_Orden).trim().replace(",", ";");
		if (!lOrden.equals("")) {

			String orden;
			String[] campos = lOrden.split( ";" );
			for (String s : campos) {
				// The expressions use the aliases ST, STP and MC, so any query using this ORDER BY
				// must join under those names.
				if (s.equals( "CodigoInterno" ))
					orden = " ST.CodigoInterno ";

				else if (s.equals( "Codigo" ) || s.equals( "CodigoSitio" ))
					orden = " ST.Codigo ";
				else if (s.equals( "CodigoPadre" ))
					orden = " STP.Codigo ";

				else if (s.equals( "Descripcion" ) || s.equals( "DescripcionSitio" ) || s.equals( "Sitio" ))
					orden = " ST.Descripcion ";

				else if (s.equals( "CodigoTipo" ))
					orden = " ST.CodigoTipo ";

				else if (s.equals( "CodigoZona" ))
					orden = " ST.CodigoZona ";

				else if (s.equals( "CodigoArea" ))
					orden = " ST.CodigoArea ";

				else if (s.equals( "CodigoAmbito" ))
					orden = " ST.CodigoAmbito ";

				else if (s.equals( "Municipio" ))
					orden = " MC.Municipio ";

				else if (s.equals( "CodigoPostal" ))
					orden = " ST.CodigoPostal ";
				else if (s.equals( "Poblacion" ))
					orden = " ST.Poblacion ";
				else if (s.equals( "Provincia" ))
					orden = " ST.Provincia ";
				else
					orden = "";

				if (!orden.equals(""))
				{
					if (!lOrdenSitios.equals( "" ))
						lOrdenSitios += ", ";
					lOrdenSitios += orden;
				}
			}
		}
		// An empty result is stored as empty, so the parameter is read again on the next call.
		_lOrdenSitios = lOrdenSitios;
		return lOrdenSitios;
	}



	public String LCampos_Sitios()
	{
		// Campos en la consulta de sitios
		if (!_lCampSitios.equals( "" ))
			return _lCampSitios;

		String lCampSitios = "";

		String campoZonas = ValorParametro(SqlKeys.Nombre_Zona);

		// Columna adicional con código alternativo de sitios:
		String cdSitio = ValorParametro(SqlKeys.Term_TextoCodigoSitio);
		String cdSitioPadre = ValorParametro( SqlKeys.Term_TextoCodigoPadre ).trim();
		// The parent code column gets the alias CodigoPadre when no label is configured.
		if (cdSitioPadre.equals( "" )) cdSitioPadre = "CodigoPadre";
		{
			lCampSitios += " ST.CodigoInterno,";
			if (!cdSitio.equals( "" ))
				lCampSitios += " ST.Codigo  AS [" + cdSitio + "] ";
			else
				lCampSitios += " ST.Codigo ";
		}
		lCampSitios += " , ST.Descripcion, ";
		lCampSitios += " ST.CodigoTipo, T.Descripcion AS TipoSitio, ";

		if (campoZonas.equals( "" ))
			lCampSitios += " ST.CodigoZona, Z.Descripcion as Zona, ";
		else
			lCampSitios += " ST.CodigoZona AS Codigo" + campoZonas + ", Z.Descripcion AS " + campoZonas + ", ";

		lCampSitios += " ST.CodigoArea, A.Descripcion as Area, ";
		lCampSitios += " ST.CodigoAmbito, M.Descripcion as Ambito ";

		if (ValorBooleanoParametro( SqlKeys.Term_CargarMunicipios )) lCampSitios += " , MC.Municipio ";



		String lCamposPersonal = _app.dbFunc().ValorParametro(SqlKeys.Term_LSitios_Campos).trim().replace(",", ";");
		if (!lCamposPersonal.equals("")){

			// A value with a separator after its first character is read as a list of field names.
			// A value without one, such as "ST.Codigo, ST.Descripcion" before commas are
			// converted, is used as the raw SELECT column list.
			if (lCamposPersonal.indexOf(";") > 0){ // formato campos

				String campo_i = "";
				// The list always starts with a hidden internal id, so every chosen field is
				// preceded by a comma separator.
				lCampSitios = " ST.CodigoInterno AS IdOculto ";
			String[] campos = lCamposPersonal.split(";");
			for (String s : campos) {
				if (s.equals("CodigoInterno")) campo_i = " ST.CodigoInterno ";
				else if (s.equals("Codigo") || s.equals("CodigoSitio")) {
					campo_i = " ST.Codigo ";
					if (!cdSitio.equals( "" ))
						campo_i = " ST.Codigo  AS [" + cdSitio + "] ";
				}
				else if (s.equals("CodigoPadre")) campo_i = " STP.Codigo AS [" + cdSitioPadre + "] ";

				else if (s.equals("Descripcion") || s.equals("DescripcionSitio")) campo_i = " ST.Descripcion ";
				else if (s.equals("DescripcionPadre")) campo_i = " STP.Descripcion AS DescripcionPadre ";
				else if (s.equals("Sitio")) campo_i = " ST.Descripcion AS Sitio ";

				else if (s.equals("CodigoTipo")) campo_i = " ST.CodigoTipo ";
				else if (s.equals("CodigoTipoSitio")) campo_i = " ST.CodigoTipo AS CodigoTipoSitio ";
				else if (s.equals("TipoSitio")) campo_i = " T.Descripcion AS TipoSitio ";


				else if (s.equals("CodigoZona")) {
					if (campoZonas.equals(""))
						campo_i = " ST.CodigoZona ";
					else
						campo_i = " ST.CodigoZona AS Codigo" + campoZonas + " ";
				}
				else if (s.equals("Zona") || s.equals("DescripcionZona")) {
					if (campoZonas.equals(""))
						campo_i = " Z.Descripcion AS Zona ";
					else
						campo_i = " Z.Descripcion AS " + campoZonas + " ";
				}
				else if (s.equals("CodigoArea")) campo_i = " ST.CodigoArea ";
				else if (s.equals("Area") || s.equals("DescripcionArea")) campo_i = " A.Descripcion as Area ";
				else if (s.equals("CodigoAmbito")) campo_i = " ST.CodigoAmbito ";
				else if (s.equals("Ambito") || s.equals("DescripcionAmbito")) campo_i = " M.Descripcion as Ambito ";

				else if (s.equals("Municipio")) campo_i = " MC.Municipio ";
				else if (s.equals("Direccion") || s.equals("Direccion1")) campo_i = " ST.Direccion1 ";
				else if (s.equals("Poblacion")) campo_i = " ST.Poblacion ";
				else if (s.equals("Provincia")) campo_i = " ST.Provincia ";
				else if (s.equals("Portal")) campo_i = " ST.Portal ";
				else if (s.equals("Bloque")) campo_i = " ST.Bloque ";
				else if (s.equals("Letra")) campo_i = " ST.Letra ";
				else if (s.equals("Escalera")) campo_i = " ST.Escalera ";
				else if (s.equals("Piso")) campo_i = " ST.Piso ";
				else if (s.equals("Mano")) campo_i = " ST.Mano ";
				else if (s.equals("CodigoPostal")) campo_i = " ST.CodigoPostal ";
				else if (s.equals("CodigoOpcional1")) {
					campo_i = " ST.CodigoOpcional1 ";
					// The header label for each optional code comes from the matching
					// lb_cod_opcionalN parameter.
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional1");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional1  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional2")) {
					campo_i = " ST.CodigoOpcional2 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional2");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional2  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional3")) {
					campo_i = " ST.CodigoOpcional3 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional3");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional3  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional4")) {
					campo_i = " ST.CodigoOpcional4 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional4");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional4  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional5")) {
					campo_i = " ST.CodigoOpcional5 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional5");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional5  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("ReferenciaCatastral")) campo_i = " ST.ReferenciaCatastral ";
				else campo_i = "";


				if (!campo_i.equals("")) {
					if (!lCampSitios.equals( "" ))   lCampSitios += ", ";
					lCampSitios += campo_i;
				}
			} // for


			}// if ";" > 0
			else{ // campo SQL directamente.
				lCampSitios = lCamposPersonal;
			}


		}// lCamposPersonal


		// The default list is never empty, so the result is cached for the life of the instance.
		// Later changes to these parameters are not read again.
		_lCampSitios = lCampSitios;
		return lCampSitios;
	}



	/**
	 * Returns "" when either id is not positive, when no non-empty password exists, or when the
	 * query fails.
	 */
	public String PassAsignarEstado( int idGrupoEstado, int idEstado )
	{
		String res = "";
		if (idGrupoEstado > 0 && idEstado > 0) {
			try {
				String sSql = " SELECT PasswordAsignar FROM GruposEstados_Estados " +
						" WHERE CodigoGrupo = " + String.valueOf( idGrupoEstado ) +
						" AND CodigoEstado = " + String.valueOf( idEstado ) +
						" AND PasswordAsignar <> '' ";

				String pass = _app.dbHelp().ExecuteScalar_String( sSql );
				if (pass != null)
					res = pass;
			} catch (Exception ex) {
				_app.Log().LogError( "Error dbFunctions.PassAsignarEstado.", ex );
			}
		}
		return res;
	}

	/**
	 * Returns "" for null input or when hashing fails.
	 */
	public String getSHA256Hash( String data )
	{
		if (data == null) return "";
		String result = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
			byte[] hash = digest.digest( data.getBytes( "UTF-8" ) );
			result = toHexString( hash );
		}
		catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.getSHA256Hash.", ex);
		}
		return result;
	}

	private String toHexString( byte[] bytes) {
		StringBuilder hexString = new StringBuilder( 2 * bytes.length);
		Formatter formatter = new Formatter(hexString);
		for (byte b: bytes) {
			// A negative byte is formatted as unsigned, so -1 gives "ff". The result is always 64
			// lowercase hex characters for SHA-256.
			formatter.format("%02x", b);
		}
		return hexString.toString();
	}



	public boolean SitiosHijo_TipoServicio( int idTipoServ )
	{
		// Indica si el tipo de servicio necesita que se asigne un sitio hijo paraq poder continuar.
		boolean res = false;
		if (idTipoServ <= 0)
			return res;

		try {
			String sSql = " SELECT SitiosHijo " +
					" FROM TiposServicios " +
					" WHERE SitiosHijo > 0 AND CodigoInterno = " + String.valueOf( idTipoServ );

			Integer encontrado = _app.dbHelp().ExecuteScalar_Int( sSql );
			// Only a value of exactly 1 counts. A value above 1 passes the WHERE clause but still
			// returns false, and no row gives null.
			if (encontrado != null && encontrado == 1)
				res = true;

		} catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.SitiosHijo_TipoServicio.", ex );
		}

		return res;
	}


	public boolean EstadoObligatorio_TipoServicio( int idTipoServ )
	{
		// Indica si el tipo de servicio tiene que indicarse estado de salida.
		boolean res = false;
		if (idTipoServ <= 0)
			return res;

		try {
			String sSql = " SELECT EstadoObligatorio " +
					" FROM TiposServicios " +
					" WHERE EstadoObligatorio > 0 AND CodigoInterno = " + String.valueOf( idTipoServ );

			Integer encontrado = _app.dbHelp().ExecuteScalar_Int( sSql );
			if (encontrado != null && encontrado == 1)
				res = true;

		} catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.EstadoObligatorio_TipoServicio.", ex );
		}

		return res;
	}


	public boolean EsFechaHoy( Date dt )
	{
		boolean res = false;
		if (dt != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			Date dtHoy = new Date(  );
			// The calendar day is compared in the device's default time zone by matching formatted
			// strings.
			if (sdf.format( dt ).equals( sdf.format( dtHoy ) )) res = true;
		}
		return res;
	}



	/**
	 * Returns the source bitmap unchanged when there is no text, when it is smaller than 400x400
	 * with group text or 200x200 without it, or on any error. Otherwise it returns a new bitmap.
	 */
	public Bitmap incluirTextoFirmaBitmap(Bitmap bitmap, String nombre, String tipo, String textoC)
	{
		// Escribe los textos al pie de una copia del bitmap:
		if (nombre == null) nombre = "";
		if (tipo == null) tipo = "";
		if (textoC == null) textoC = "";

		try{
			if (nombre.length() == 0 && tipo.length() == 0 && textoC.length() == 0) return bitmap;
			else if (textoC.length() > 0){
				if (bitmap.getHeight() < 400) return bitmap;
				if (bitmap.getWidth() < 400) return bitmap;
			}
			else{
				if (bitmap.getHeight() < 200) return bitmap;
				if (bitmap.getWidth() < 200) return bitmap;
			}

			// The copy keeps the source size and config, and the source is drawn first so the text
			// lies on top.
			Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(bitmapResult);
			canvas.drawBitmap(bitmap, 0f, 0f, null);

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);


			int longAux = 0;
			int longPixels = 1500;
			int tamTexto;
			int altoT = 10;


			if (textoC.length() > 0){ // texto adicional de grupo de estados.
				// Literal backslash-n sequences in the configured text are turned into real line
				// breaks.
				textoC = textoC.replace("\\n", "\n");
				String[] arrayTexto = textoC.split("\n");
				for (String linea: arrayTexto) {
					if (linea.length() > longAux)
						longAux = linea.length();
				}
				// Size comes from the longest line: 30 characters gives 1500 / 30 = 50 px, and 10
				// characters gives 150, capped at 100.
				tamTexto = longPixels / longAux;
				if (tamTexto > 100) tamTexto = 100;
				paint.setTextSize(tamTexto);

				// el texto de grupo de estado lo imprimo separado para cada salto de línea:
				arrayTexto = textoC.split("\n");// nueva division por \n
				// Lines are drawn from the last one upward. The first baseline sits 20 px above
				// the bottom, and each line rises tamTexto + 10.
				for (int i = arrayTexto.length - 1; i >= 0; i--) {
					canvas.drawText(arrayTexto[i], 10, bitmap.getHeight() - altoT - 10, paint);
					// Hueco entre cada línea de texto:
					altoT = altoT + tamTexto + 10;
				}
			}

			if (nombre.length() > 0 || tipo.length() > 0) {
				// altoT carries on from the group text, so type and name are stacked above it. For
				// example, 40 characters gives 2000 / 40 = 50 px.
				longPixels = 2000;
				if (nombre.length() > 0) longAux = nombre.length();
				else longAux = 0;

				if (tipo.length() > longAux) longAux = tipo.length();
				tamTexto = longPixels / longAux;
				if (tamTexto > 100) tamTexto = 100;
				paint.setTextSize(tamTexto);

				// The type is drawn lower and the name above it.
				if (tipo.length() > 0) {
					canvas.drawText(tipo, 10, bitmap.getHeight() - altoT - 10, paint);
					altoT = altoT + tamTexto + 10;
				}

				if (nombre.length() > 0)
					canvas.drawText(nombre, 10, bitmap.getHeight() - altoT - 10, paint);
			}



			return bitmapResult;
		}
		catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.incluirTextoBitmap.", ex );
			return bitmap;
		}
	}




}
