package syrador.ad.cleantec;
import android.text.TextUtils;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class dbFunctions {
	
	private CleanTECApp _app;
	
	
	/**
	 * Builds the SQL for the list of service parts. Finalizados picks finalized rows from
	 * PDA_Partes_Servicios; otherwise it picks pending rows not yet finalized on the terminal.
	 * Condiciones is appended verbatim after AND. On any exception the error is logged and
	 * whatever SQL was built so far is returned, possibly empty or cut short.
	 */
	public String sqlLPartesServicios(ObjFiltroPartesServicios Filtro, String Condiciones, boolean PartesPendWifi, boolean Finalizados){

		String					SQL = "";
		String					SQLAux = "";
		ArrayList<String>		OtrosDatos = null;
		SimpleDateFormat  		fdfCal = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

	
		Exception EXC = null;			
		String 		Campos = LCampos_PartesServicios();
		
		try{		
			
			OtrosDatos = _app.dbFunc().OtrosDatosVisibles();

			SQL = " SELECT " + Campos + " ";
			if (Finalizados){
				SQL += " FROM PDA_Partes_Servicios AS PS ";
				SQL += " LEFT JOIN PDA_Partes_Servicios PPS ";
				SQL += "\tON PS.IdParteServicio = PPS.IdParteServicio ";
			}else{
				SQL += " FROM Partes_Servicios_Pendientes AS PS ";
				SQL += " LEFT JOIN PDA_Partes_Servicios PPS ";
				SQL += "\tON PS.Serie = PPS.Serie AND PS.Numero = PPS.Numero ";
			}
	
			SQL += " LEFT JOIN Sitios AS ST ";
			SQL += "   ON PS.CodigoSitio = ST.CodigoInterno ";
	
			SQL += " LEFT JOIN Areas AS A ";
			SQL += "   ON PS.Area = A.Codigo ";
	
			SQL += " LEFT JOIN Zonas AS Z ";
			SQL += "   ON PS.CodigoZona = Z.Codigo ";
	
			SQL += " LEFT JOIN TiposServicios AS TS ";
			SQL += "   ON PS.TipoServicio = TS.CodigoInterno ";

			SQL += " LEFT JOIN Recorridos AS R ";
			SQL += "\tON PS.CodigoRecorrido = R.CodigoInterno ";

			// STA is joined only when the ambito filter is set, because only that filter refers to
			// STA. Keep this test in step with the one below.
			if ((Filtro != null) && (!Filtro.CodigoAmbito.equals(""))){
				SQL += " LEFT JOIN Sitios_Ambitos AS STA ";
				SQL += " ON ST.CodigoInterno = STA.CodigoSitio ";
			}
	
			// This always-present WHERE term lets every later condition start with AND. It also
			// skips parts numbered 0 or below.
			SQL += " WHERE PS.Numero > 0 ";
			if (Finalizados){
				SQL += " AND PPS.Finalizado = 1 ";
			}else{
				// A NULL Finalizado means the left join found no terminal record, so that part
				// counts as pending too.
				SQL += " AND ( PPS.Finalizado IS NULL OR PPS.Finalizado = 0 ) ";
			}
	
			if (!TextUtils.isEmpty(Condiciones)) {
				SQL += " AND " + Condiciones + " ";
			}

			if (Get_FiltroRecorrido() > 0) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)){
					SQL += " AND TR.CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido());
				}else{
                    SQL += " AND PS.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido()) + " ) ";
                    String TiposServicios = GetTiposServiciosRecorrido(Get_FiltroRecorrido());
                    if (!TiposServicios.equals("")) {
                        SQL += " AND PS.TipoServicio IN ( " + TiposServicios + " ) ";
                    }
                }
			}

			
			// Every filter field must be non-null. A null throws, is caught, and leaves the SQL
			// cut short. Numeric filters of 0 or less and empty strings are skipped.
			if (Filtro != null){
				// A date equal to FechaVacia means no bound.
				if (!Filtro.FechaIni.equals(new FechaVacia().getDate()))
				SQL += " AND PS.Fecha >= '" + fdfCal.format(Filtro.FechaIni) + " 00:00:00' ";
				// The upper bound is midnight at the start of FechaFin, so rows timed later that
				// day fall outside it.
				if (!Filtro.FechaFin.equals(new FechaVacia().getDate()))
				SQL += " AND PS.Fecha <= '" + fdfCal.format(Filtro.FechaFin) + " 00:00:00' ";
				// Prefix match, so code "A1" also matches "A10". Single quotes are doubled to stay
				// inside the SQL literal.
				if (!Filtro.CodigoZona.equals(""))
				SQL += " AND PS.CodigoZona LIKE '" + Filtro.CodigoZona.replace("'", "''") + "%' ";
				if (Filtro.CodigoSitio > 0)
				SQL += " AND PS.CodigoSitio = " + String.valueOf(Filtro.CodigoSitio) + " ";
				if (Filtro.TipoServicio > 0)
				SQL += " AND PS.TipoServicio = " + String.valueOf(Filtro.TipoServicio) + " ";
				if (Filtro.CodigoEmpleado > 0)
				SQL += " AND PS.CodigoEmpleado = " + String.valueOf(Filtro.CodigoEmpleado) + " ";
				if (!Filtro.CodigoArea.equals(""))
				SQL += " AND PS.Area LIKE '" + Filtro.CodigoArea.replace("'", "''") + "%' ";
				if (!Filtro.CodigoAmbito.equals("")) {
					SQL += " AND ( ST.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ";
					SQL += "  OR  STA.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ) ";
				}
				if (!Filtro.TipoSitio.equals(""))
				SQL += " AND ST.CodigoTipo LIKE '" + Filtro.TipoSitio.replace("'", "''") + "%' ";
				if (!Filtro.GrupoServicios.equals(""))
				SQL += " AND PS.TipoServicio IN   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + Filtro.GrupoServicios.replace("'", "''") + "%' ) ";
				// Serie is matched exactly, not by prefix.
				if (!Filtro.Serie.equals(""))
				SQL += " AND PS.Serie = '" + Filtro.Serie.replace("'", "''") + "' ";
				if (Filtro.Numero > 0)
				SQL += " AND PS.Numero = " + String.valueOf(Filtro.Numero) + " ";
				if (Filtro.RecorridoServicio > 0)
				SQL += " AND PS.CodigoRecorrido = " + Filtro.RecorridoServicio + " ";

				// A CampoN filter applies only when "campoN" is in OtrosDatos. A value set on a
				// field that isn't visible is ignored.
				if (!Filtro.Campo1.equals("")
						&& OtrosDatos.contains("campo1")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo1 = '" + Filtro.Campo1.replace("'", "''") + "' ) ";
				if (!Filtro.Campo2.equals("")
						&& OtrosDatos.contains("campo2")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo2 = '" + Filtro.Campo2.replace("'", "''") + "' ) ";
				if (!Filtro.Campo3.equals("")
						&& OtrosDatos.contains("campo3")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo3 = '" + Filtro.Campo3.replace("'", "''") + "' ) ";
				if (!Filtro.Campo4.equals("")
						&& OtrosDatos.contains("campo4")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo4 = '" + Filtro.Campo4.replace("'", "''") + "' ) ";
				if (!Filtro.Campo5.equals("")
						&& OtrosDatos.contains("campo5")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo5 = '" + Filtro.Campo5.replace("'", "''") + "' ) ";
				if (!Filtro.Campo6.equals("")
						&& OtrosDatos.contains("campo6")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo6 = '" + Filtro.Campo6.replace("'", "''") + "' ) ";
				if (!Filtro.Campo7.equals("")
						&& OtrosDatos.contains("campo7")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo7 = '" + Filtro.Campo7.replace("'", "''") + "' ) ";
				if (!Filtro.Campo8.equals("")
						&& OtrosDatos.contains("campo8")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo8 = '" + Filtro.Campo8.replace("'", "''") + "' ) ";
				if (!Filtro.Campo9.equals("")
						&& OtrosDatos.contains("campo9")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo9 = '" + Filtro.Campo9.replace("'", "''") + "' ) ";
				if (!Filtro.Campo10.equals("")
						&& OtrosDatos.contains("campo10")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo10 = '" + Filtro.Campo10.replace("'", "''") + "' ) ";
			}

			// Partes creados en el terminal que no figuran entre los pendientes
			if (PartesPendWifi){
				// Second SELECT of the UNION. It swaps the status column expression for the
				// constant '2' and repoints " PS." columns to PPS. Both replacements need an exact
				// text match in Campos, leading space included. If they don't match, nothing
				// changes and the row source silently differs.
				SQLAux = " SELECT " + Campos.replace(" CASE WHEN PPS.Fecha IS NOT NULL THEN '1' ELSE '0' END ", " '2' ").replace( " PS.", " PPS." );
				SQLAux += " FROM PDA_Partes_Servicios AS PPS ";
				SQLAux += " LEFT JOIN Partes_Servicios_Pendientes PS ";
				SQLAux += "\tON PS.Serie = PPS.Serie AND PS.Numero = PPS.Numero ";

				SQLAux += " LEFT JOIN Sitios AS ST ";
				SQLAux += "   ON PPS.CodigoSitio = ST.CodigoInterno ";

				SQLAux += " LEFT JOIN Areas AS A ";
				SQLAux += "   ON PPS.Area = A.Codigo ";

				SQLAux += " LEFT JOIN Zonas AS Z ";
				SQLAux += "   ON PPS.CodigoZona = Z.Codigo ";

				SQLAux += " LEFT JOIN TiposServicios AS TS ";
				SQLAux += "   ON PPS.TipoServicio = TS.CodigoInterno ";

				SQLAux += " LEFT JOIN Recorridos AS R ";
				SQLAux += "\tON PPS.CodigoRecorrido = R.CodigoInterno ";

				if ((Filtro != null) && (!Filtro.CodigoAmbito.equals(""))) {
					SQLAux += " LEFT JOIN Sitios_Ambitos AS STA ";
					SQLAux += " ON ST.CodigoInterno = STA.CodigoSitio ";
				}

				// Anti-join. PS.Serie is NULL only when no pending row matched, so this keeps
				// parts that exist on the terminal only. It also keeps only unfinished parts,
				// whatever Finalizados says.
				SQLAux += " WHERE PS.Serie IS NULL AND ( PPS.Finalizado IS NULL OR PPS.Finalizado = 0 ) ";

                if (Get_FiltroRecorrido() > 0) {
                    if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)){
                        SQLAux += " AND TR.CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido());
                    }else{
                        SQLAux += " AND PPS.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido()) + " ) ";
                        String TiposServicios = GetTiposServiciosRecorrido(Get_FiltroRecorrido());
                        if (!TiposServicios.equals("")) {
                            SQLAux += " AND PPS.TipoServicio IN ( " + TiposServicios + " ) ";
                        }
                    }
                }

				// These filters mirror the block above, but on PPS columns. A change to one block
				// must be made in the other as well.
				if (Filtro != null){
					if (!Filtro.FechaIni.equals(new FechaVacia().getDate()))
						SQLAux += " AND PPS.Fecha >= '" + fdfCal.format(Filtro.FechaIni) + " 00:00:00' ";
					if (!Filtro.FechaFin.equals(new FechaVacia().getDate()))
						SQLAux += " AND PPS.Fecha <= '" + fdfCal.format(Filtro.FechaFin) + " 00:00:00' ";
					if (!Filtro.CodigoZona.equals(""))
						SQLAux += " AND PPS.CodigoZona LIKE '" + Filtro.CodigoZona.replace("'", "''") + "%' ";
					if (Filtro.CodigoSitio > 0)
						SQLAux += " AND PPS.CodigoSitio = " + String.valueOf(Filtro.CodigoSitio) + " ";
					if (Filtro.TipoServicio > 0)
						SQLAux += " AND PPS.TipoServicio = " + String.valueOf(Filtro.TipoServicio) + " ";
					if (Filtro.CodigoEmpleado > 0)
						SQLAux += " AND PPS.CodigoEmpleado = " + String.valueOf(Filtro.CodigoEmpleado) + " ";
					if (!Filtro.CodigoArea.equals(""))
						SQLAux += " AND PPS.Area LIKE '" + Filtro.CodigoArea.replace("'", "''") + "%' ";
					if (!Filtro.CodigoAmbito.equals("")) {
						SQLAux += " AND ( ST.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ";
						SQLAux += "  OR  STA.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ) ";
					}
					if (!Filtro.TipoSitio.equals(""))
						SQLAux += " AND ST.CodigoTipo LIKE '" + Filtro.TipoSitio.replace("'", "''") + "%' ";
					if (!Filtro.GrupoServicios.equals(""))
						SQLAux += " AND PPS.TipoServicio IN   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + Filtro.GrupoServicios.replace("'", "''") + "%' ) ";
					if (!Filtro.Serie.equals(""))
						SQLAux += " AND PPS.Serie = '" + Filtro.Serie.replace("'", "''") + "' ";
					if (Filtro.Numero > 0)
						SQLAux += " AND PPS.Numero = " + String.valueOf(Filtro.Numero) + " ";
					if (Filtro.RecorridoServicio > 0)
						SQLAux += " AND PPS.CodigoRecorrido = " + Filtro.RecorridoServicio + " ";

					if (!Filtro.Campo1.equals("")
							&& OtrosDatos.contains("campo1")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo1 = '" + Filtro.Campo1.replace("'", "''") + "' ) ";
					if (!Filtro.Campo2.equals("")
							&& OtrosDatos.contains("campo2")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo2 = '" + Filtro.Campo2.replace("'", "''") + "' ) ";
					if (!Filtro.Campo3.equals("")
							&& OtrosDatos.contains("campo3")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo3 = '" + Filtro.Campo3.replace("'", "''") + "' ) ";
					if (!Filtro.Campo4.equals("")
							&& OtrosDatos.contains("campo4")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo4 = '" + Filtro.Campo4.replace("'", "''") + "' ) ";
					if (!Filtro.Campo5.equals("")
							&& OtrosDatos.contains("campo5")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo5 = '" + Filtro.Campo5.replace("'", "''") + "' ) ";
					if (!Filtro.Campo6.equals("")
							&& OtrosDatos.contains("campo6")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo6 = '" + Filtro.Campo6.replace("'", "''") + "' ) ";
					if (!Filtro.Campo7.equals("")
							&& OtrosDatos.contains("campo7")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo7 = '" + Filtro.Campo7.replace("'", "''") + "' ) ";
					if (!Filtro.Campo8.equals("")
							&& OtrosDatos.contains("campo8")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo8 = '" + Filtro.Campo8.replace("'", "''") + "' ) ";
					if (!Filtro.Campo9.equals("")
							&& OtrosDatos.contains("campo9")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo9 = '" + Filtro.Campo9.replace("'", "''") + "' ) ";
					if (!Filtro.Campo10.equals("")
							&& OtrosDatos.contains("campo10")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo10 = '" + Filtro.Campo10.replace("'", "''") + "' ) ";

				}

				// UNION needs the same column count in both SELECTs, which the shared Campos
				// gives. UNION also drops rows that are identical in every column.
				if ( SQLAux.length() > 0) SQL = SQL + " UNION " + SQLAux;
			}

			// Appended after the UNION, so it orders the combined result. Rows with a terminal
			// date come first, then oldest date, then site code.
			SQL += " ORDER BY CASE WHEN PPS.Fecha IS NOT NULL THEN '1' ELSE '0' END DESC, COALESCE(PPS.fecha, PS.fecha) ASC, ST.CodigoAlternativo ASC ";
		}catch(Exception e){
			EXC=e;
		}
		
		if (EXC!=null) _app.Log().LogError("Error dbFunctions.sqlLPartesServiciosPendientes.",EXC);

		return SQL;
	}

}
