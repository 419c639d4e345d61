package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
	private CleanTECApp _app;
	
	/**
	 * Synchronizes Sitios_Contactos from one SOAP dataset, which may be one page of a paged
	 * download. It returns true when the load is complete, null when another page was requested
	 * (LASTID set), and false on null input or any exception. The method is synchronized so two
	 * loads on this instance cannot interleave on the shared Tmp_Sitios_Contactos table.
	 */
	public synchronized Boolean ActualizarSitiosContactos(SoapObject dsSitios) {
		String sql = "";
		String sLastId = "";
		String sLastKey = "";
		int iCont = 0;
		int iContTr = 0;
		SoapObject dtTabla;
		SoapObject dtListaDatosTabla;
		int iCont1, iCont2;
		String sTabla;
		Integer iNumReg;
		
		int iCodigoSitio = 0;
		int iNumContacto = 0;
		String sNombreContacto = "";
		String sNombreComercial = "";
		String sCif = "";
		String sAlias = "";
		String sDireccion1 = "";
		String sDireccion2 = "";
		String sCodPostal = "";
		String sPoblacion = "";
		String sProvincia = "";
		String sTelefono1 = "";
		String sTelefono2 = "";
		String sFax = "";
		String sEmail = "";
		String sCodigoZona = "";
		String sCodigoArea = "";
		String sObservaciones = "";
		String sFuncion = "";
		String sBloque = "";
		String sPortal = "";
		String sLetra = "";
		String sEscalera = "";
		String sPiso = "";
		String sMano = "";
		String sPais = "";
		String sTipoVia = "";
		int iDescatalogado = 0;
		int iVisible = 0;
		int iBorrar = 0;
		boolean bInsertar;
		SimpleDateFormat sdf;
		Date dtUltimaFecha;
		
		try {
			if (dsSitios == null)
				return false;
			
			sql = _app.dbHelp().sqlTablaSitiosContactos;
			_app.dbHelp().ExecuteNonQuery(sql);
			
			// The temp table gets the same schema by rewriting the DDL text. This depends on the
			// exact substring "IF NOT EXISTS Sitios_Contactos " (trailing space included). If that
			// text changes, the second statement creates nothing new.
			sql = sql.replace("IF NOT EXISTS Sitios_Contactos ", "IF NOT EXISTS Tmp_Sitios_Contactos ");
			_app.dbHelp().ExecuteNonQuery(sql);
		
			sLastId = _app.getLastIdSitiosContactos();
			
			// An empty stored last id means the first page of a load, so the temp table starts
			// empty. On later pages the count continues from the rows already written.
			if (sLastId.equals("")) {
				sql = "DELETE FROM Tmp_Sitios_Contactos ";
				_app.dbHelp().ExecuteNonQuery(sql);
				
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
					sql = " SELECT COUNT(*) FROM Sitios_Contactos ";
					iCont = _app.dbHelp().ExecuteScalar_Int(sql);
				}
			}
			else {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
					sql = " SELECT COUNT(*) FROM Sitios_Contactos ";
				else
					sql = " SELECT COUNT(*) FROM Tmp_Sitios_Contactos ";
				iCont = _app.dbHelp().ExecuteScalar_Int(sql);
			}

			// Each property is one table. Its first property holds the list of rows.
			for (iCont1=0; iCont1<dsSitios.getPropertyCount(); iCont1++) {
				dtTabla = (SoapObject) dsSitios.getProperty(iCont1);
				if (dtTabla == null)
					continue;
				if (dtTabla.getPropertyCount()<=0)
					continue;
				dtListaDatosTabla = (SoapObject) dtTabla.getProperty(0);
				
				if (dtListaDatosTabla.getPropertyCount() <= 0)
					continue;
				
				// Reset per table, so the server date is taken only from the first dated row of
				// each table.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
				dtUltimaFecha = new FechaVacia().getDate();
				dtUltimaFecha = new FechaVacia().getDate();			
			
				for (iCont2=0; iCont2<dtListaDatosTabla.getPropertyCount(); iCont2++) {
					SoapObject listaParams = (SoapObject) dtListaDatosTabla.getProperty(iCont2);
					if (listaParams == null)
						continue;
					// Rows without both key fields are skipped, so the key checks below always
					// pass.
					if (!listaParams.hasProperty("CodigoSitio")) continue;
					if (!listaParams.hasProperty("NumContacto")) continue;
					
					iCodigoSitio = 0;
					if (listaParams.hasProperty("CodigoSitio"))
						iCodigoSitio = Integer.parseInt(listaParams.getProperty("CodigoSitio").toString());
					
					iNumContacto = 0;
					if (listaParams.hasProperty("NumContacto"))
						iNumContacto = Integer.parseInt(listaParams.getProperty("NumContacto").toString());
					
					sNombreContacto = "";
					if (listaParams.hasProperty("NombreContacto")) {
						sNombreContacto = listaParams.getProperty("NombreContacto").toString();
						// An empty SOAP element arrives as the text "anyType{}" and is stored as
						// an empty string. The same rule applies to every text field below.
						if (sNombreContacto.equals("anyType{}")) sNombreContacto = "";
					}
					
					sNombreComercial = "";
					if (listaParams.hasProperty("NombreComercial")) {
						sNombreComercial = listaParams.getProperty("NombreComercial").toString();
						if (sNombreComercial.equals("anyType{}")) sNombreComercial = "";
					}
					
					sCif = "";
					if (listaParams.hasProperty("Cif")) {
						sCif = listaParams.getProperty("Cif").toString();
						if (sCif.equals("anyType{}")) sCif = "";
					}

					sAlias = "";
					if (listaParams.hasProperty("Alias")) {
						sAlias = listaParams.getProperty("Alias").toString();
						if (sAlias.equals("anyType{}")) sAlias = "";
					}
					
					sDireccion1 = "";
					if (listaParams.hasProperty("Direccion1")) {
						sDireccion1 = listaParams.getProperty("Direccion1").toString();
						if (sDireccion1.equals("anyType{}")) sDireccion1 = "";
					}

					sDireccion2 = "";
					if (listaParams.hasProperty("Direccion2")) {
						sDireccion2 = listaParams.getProperty("Direccion2").toString();
						if (sDireccion2.equals("anyType{}")) sDireccion2 = "";
					}

					sCodPostal = "";
					if (listaParams.hasProperty("CodPostal")) {
						sCodPostal = listaParams.getProperty("CodPostal").toString();
						if (sCodPostal.equals("anyType{}")) sCodPostal = "";
					}
					
					sPoblacion = "";
					if (listaParams.hasProperty("Poblacion")) {
						sPoblacion = listaParams.getProperty("Poblacion").toString();
						if (sPoblacion.equals("anyType{}")) sPoblacion = "";
					}
					
					sProvincia = "";
					if (listaParams.hasProperty("Provincia")) {
						sProvincia = listaParams.getProperty("Provincia").toString();
						if (sProvincia.equals("anyType{}")) sProvincia = "";
					}

					sTelefono1 = "";
					if (listaParams.hasProperty("Telefono1")) {
						sTelefono1 = listaParams.getProperty("Telefono1").toString();
						if (sTelefono1.equals("anyType{}")) sTelefono1 = "";
					}
					
					sTelefono2 = "";
					if (listaParams.hasProperty("Telefono2")) {
						sTelefono2 = listaParams.getProperty("Telefono2").toString();
						if (sTelefono2.equals("anyType{}")) sTelefono2 = "";
					}
				
					sFax = "";
					if (listaParams.hasProperty("Fax")) {
						sFax = listaParams.getProperty("Fax").toString();
						if (sFax.equals("anyType{}")) sFax = "";
					}
					
					sEmail = "";
					if (listaParams.hasProperty("EMail")) {
						sEmail = listaParams.getProperty("EMail").toString();
						if (sEmail.equals("anyType{}")) sEmail = "";
					}
					
					sCodigoZona = "";
					if (listaParams.hasProperty("CodigoZona")) {
						sCodigoZona = listaParams.getProperty("CodigoZona").toString();
						if (sCodigoZona.equals("anyType{}")) sCodigoZona = "";
					}
					
					sCodigoArea = "";
					if (listaParams.hasProperty("CodigoArea")) {
						sCodigoArea = listaParams.getProperty("CodigoArea").toString();
						if (sCodigoArea.equals("anyType{}")) sCodigoArea = "";
					}

					sObservaciones = "";
					if (listaParams.hasProperty("Observaciones")) {
						sObservaciones = listaParams.getProperty("Observaciones").toString();
						if (sObservaciones.equals("anyType{}")) sObservaciones = "";
					}					
					
					sFuncion = "";
					if (listaParams.hasProperty("Funcion")) {
						sFuncion = listaParams.getProperty("Funcion").toString();
						if (sFuncion.equals("anyType{}")) sFuncion = "";
					}

					sBloque = "";
					if (listaParams.hasProperty("Bloque")) {
						sBloque = listaParams.getProperty("Bloque").toString();
						if (sBloque.equals("anyType{}")) sBloque = "";
					}
					
					sPortal = "";
					if (listaParams.hasProperty("Portal")) {
						sPortal = listaParams.getProperty("Portal").toString();
						if (sPortal.equals("anyType{}")) sPortal = "";
					}
					
					sLetra = "";
					if (listaParams.hasProperty("Letra")) {
						sLetra = listaParams.getProperty("Letra").toString();
						if (sLetra.equals("anyType{}")) sLetra = "";
					}

					sEscalera = "";
					if (listaParams.hasProperty("Escalera")) {
						sEscalera = listaParams.getProperty("Escalera").toString();
						if (sEscalera.equals("anyType{}")) sEscalera = "";
					}
					
					sPiso = "";
					if (listaParams.hasProperty("Piso")) {
						sPiso = listaParams.getProperty("Piso").toString();
						if (sPiso.equals("anyType{}")) sPiso = "";
					}
					
					sMano = "";
					if (listaParams.hasProperty("Mano")) {
						sMano = listaParams.getProperty("Mano").toString();
						if (sMano.equals("anyType{}")) sMano = "";
					}
					
					sPais = "";
					if (listaParams.hasProperty("Pais")) {
						sPais = listaParams.getProperty("Pais").toString();
						if (sPais.equals("anyType{}")) sPais = "";
					}

					sTipoVia = "";
					if (listaParams.hasProperty("TipoVia")) {
						sTipoVia = listaParams.getProperty("TipoVia").toString();
						if (sTipoVia.equals("anyType{}")) sTipoVia = "";
					}
					
					iDescatalogado = 0;
					if (listaParams.hasProperty("Descatalogado")) {
						// Only the exact text "true" gives 1; any other value, or a missing field,
						// gives 0.
						if (listaParams.getProperty("Descatalogado").toString().equals("true"))
							iDescatalogado = 1;
					}
					
					iVisible = 0;
					if (listaParams.hasProperty("Visible")) {
						if (listaParams.getProperty("Visible").toString().equals("true"))
							iVisible = 1;
					}

					iBorrar = 0;
					if (listaParams.hasProperty("Borrado")) {
						if (listaParams.getProperty("Borrado").toString().equals("true"))
							iBorrar = 1;
					}

					if (listaParams.hasProperty("Hora_Servidor")) {
						// Keeps the first 19 characters, e.g. "yyyy-MM-ddTHH:mm:ss.fff" becomes
						// "yyyy-MM-dd HH:mm:ss". A shorter value throws, and the whole call
						// returns false.
						Date dtFechaServidor = sdf.parse(listaParams.getProperty("Hora_Servidor").toString().substring(0,19).replace("T", " "));
						// Sin fecha aún: se toma la fecha inicial guardada o, si no vale, la del servidor
						if (dtUltimaFecha.equals(new FechaVacia().getDate())) {
							if (!_app.getLastIdSitiosContactos().equals(""))
								dtUltimaFecha = _app.getFechaIniSitiosContactos();
							else
								_app.SetFechaIniSitiosContactos(dtFechaServidor);
							if (_app.GetYear(dtUltimaFecha) < 2017)
								dtUltimaFecha = dtFechaServidor;
						}
					}
					
					sTabla = "Tmp_Sitios_Contactos";
					
					// Reset per row, so after the loop this holds the LASTID of the last row. A
					// non-empty value means the server has more rows.
					sLastId = "";
					if (listaParams.hasProperty("LASTID")) {
						sLastId = listaParams.getProperty("LASTID").toString();
						if (sLastId.equals("anyType{}")) sLastId = "";
					}

					bInsertar = true;
					// With this parameter on, rows go straight into the live table. A non-null
					// scalar is taken as an existing row, so that row is updated instead of
					// inserted.
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitiosContactos)) {
						sTabla = "Sitios_Contactos";
						sql = " SELECT NumContacto FROM Sitios_Contactos  WHERE CodigoSitio = "+String.valueOf(iCodigoSitio);
						sql+= " AND NumContacto = "+String.valueOf(iNumContacto);
						
						iNumReg = _app.dbHelp().ExecuteScalar_Int(sql);
						
						if (iNumReg!=null)
							bInsertar = false;
					}				
					
					// Deletes always target the live table, even during a temp-table load. They
					// are not counted and do not move sLastKey.
					if (iBorrar == 1) {
						sql = " DELETE FROM Sitios_Contactos  WHERE CodigoSitio = "+String.valueOf(iCodigoSitio);
						sql+= " AND NumContacto = "+String.valueOf(iNumContacto);
						_app.dbHelp().ExecuteNonQuery(sql);
					}
					else {
						if (bInsertar) {
							sql = " INSERT INTO "+sTabla+" ("; 
							sql+= "  CodigoSitio, NumContacto, NombreContacto, NombreComercial,";
							sql+= "   Cif, Alias,"; 
							sql+= "  Direccion1, Direccion2, CodPostal, Poblacion, Provincia,"; 
							sql+= "  Telefono1, Telefono2, Fax, Email,"; 
							sql+= "   CodigoZona, CodigoArea,";
							sql+= "  Observaciones, Funcion,";
							sql+= "  Bloque, Portal, Letra, Escalera, Piso, Mano, Pais, TipoVia,";
							sql+= "  Descatalogado, Visible";
							sql+= " ) VALUES (";
							sql+= "  "+String.valueOf(iCodigoSitio)+",";
							sql+= "  "+String.valueOf(iNumContacto)+",";
							sql+= "  '"+sNombreContacto.replace("'", "''")+"',";
							sql+= "  '"+sNombreComercial.replace("'", "''")+"',";
							sql+= "  '"+sCif.replace("'", "''")+"',";
							sql+= "  '"+sAlias.replace("'", "''")+"',";
							sql+= "  '"+sDireccion1.replace("'", "''")+"',";
							sql+= "  '"+sDireccion2.replace("'", "''")+"',";
							sql+= "  '"+sCodPostal.replace("'", "''")+"',";
							sql+= "  '"+sPoblacion.replace("'", "''")+"',";
							sql+= "  '"+sProvincia.replace("'", "''")+"',";
							sql+= "  '"+sTelefono1.replace("'", "''")+"',";
							sql+= "  '"+sTelefono2.replace("'", "''")+"',";
							sql+= "  '"+sFax.replace("'", "''")+"',";
							sql+= "  '"+sEmail.replace("'", "''")+"',";
							sql+= "  '"+sCodigoZona.replace("'", "''")+"',";
							sql+= "  '"+sCodigoArea.replace("'", "''")+"',";
							sql+= "  '"+sObservaciones.replace("'", "''")+"',";
							sql+= "  '"+sFuncion.replace("'", "''")+"',";
							sql+= "  '"+sBloque.replace("'", "''")+"',";
							sql+= "  '"+sPortal.replace("'", "''")+"',";
							sql+= "  '"+sLetra.replace("'", "''")+"',";
							sql+= "  '"+sEscalera.replace("'", "''")+"',";
							sql+= "  '"+sPiso.replace("'", "''")+"',";
							sql+= "  '"+sMano.replace("'", "''")+"',";
							sql+= "  '"+sPais.replace("'", "''")+"',";
							sql+= "  '"+sTipoVia.replace("'", "''")+"',";
							sql+= "  '"+String.valueOf(iDescatalogado)+"',";
							sql+= "  '"+String.valueOf(iVisible)+"' ";
							sql+= " ) ";
						}
						else {
							sql = " UPDATE "+sTabla; 
							sql+= " SET"; 
							sql+= "  NombreContacto = '"+sNombreContacto.replace("'", "''")+"',"; 
							sql+= "  NombreComercial = '"+sNombreComercial.replace("'", "''")+"',"; 
							sql+= "  cif = '"+sCif.replace("'", "''")+"',"; 
							sql+= "  alias = '"+sAlias.replace("'", "''")+"',"; 
							sql+= "  Direccion1 = '"+sDireccion1.replace("'", "''")+"',"; 
							sql+= "  Direccion2 = '"+sDireccion2.replace("'", "''")+"',"; 
							sql+= "  CodPostal = '"+sCodPostal.replace("'", "''")+"',"; 
							sql+= "  Poblacion = '"+sPoblacion.replace("'", "''")+"',"; 
							sql+= "  Provincia = '"+sProvincia.replace("'", "''")+"',"; 
							sql+= "  Telefono1 = '"+sTelefono1.replace("'", "''")+"',"; 
							sql+= "  Telefono2 = '"+sTelefono2.replace("'", "''")+"',"; 
							sql+= "  fax = '"+sFax.replace("'", "''")+"',"; 
							sql+= "  Email = '"+sEmail.replace("'", "''")+"',"; 
							sql+= "  CodigoZona = '"+sCodigoZona.replace("'", "''")+"',"; 
							sql+= "  CodigoArea = '"+sCodigoArea.replace("'", "''")+"',"; 
							sql+= "  Observaciones = '"+sObservaciones.replace("'", "''")+"',";
							sql+= "  Funcion = '"+sFuncion.replace("'", "''")+"',";							
							sql+= "  Bloque = '"+sBloque.replace("'", "''")+"',"; 
							sql+= "  Portal = '"+sPortal.replace("'", "''")+"',"; 
							sql+= "  Letra = '"+sLetra.replace("'", "''")+"',"; 
							sql+= "  Escalera = '"+sEscalera.replace("'", "''")+"',"; 
							sql+= "  Piso = '"+sPiso.replace("'", "''")+"',"; 
							sql+= "  Mano = '"+sMano.replace("'", "''")+"',"; 
							sql+= "  Pais = '"+sPais.replace("'", "''")+"',"; 
							sql+= "  TipoVia = '"+sTipoVia.replace("'", "''")+"',"; 
							sql+= "  Descatalogado = '"+String.valueOf(iDescatalogado)+"',"; 
							sql+= "  Visible = '"+String.valueOf(iVisible)+"' "; 
							sql+= " WHERE CodigoSitio = "+String.valueOf(iCodigoSitio);
							sql+= " AND NumContacto = "+String.valueOf(iNumContacto);
							// Rows with a non-zero RegModif are left untouched, so a server update
							// never overwrites them.
							sql+= " AND COALESCE(RegModif, 0) = 0 ";
						}
						
						_app.dbHelp().ExecuteNonQuery(sql);

						// Only written rows are counted. sLastKey is "CodigoSitio/NumContacto",
						// e.g. site 12, contact 3 gives "12/3".
						iCont++;
						iContTr ++;
						sLastKey = String.valueOf(iCodigoSitio)+"/"+String.valueOf(iNumContacto);
					}				
				}
								
				// On the last page with a server date, the load date is stored and paging state is
				// cleared.
				if (!dtUltimaFecha.equals(new FechaVacia().getDate()) && sLastId.equals("")) {
					_app.SetFechaCargaSitiosContactos(dtUltimaFecha);
					_app.SetLastIdSitiosContactos("");
				}
				
				// A page that wrote no rows ends the paging even if LASTID was sent.
				if (!sLastId.equals("")) {
					if (iCont<=0) sLastId = "";
					else if (iContTr <= 0) sLastId = "";
				}				
				
				// The stored key is the last written row, while the next request passes the
				// server's LASTID.
				if (!sLastId.equals("")) {
					_app.SetLastIdSitiosContactos(sLastKey);
					_app.wsCl().datosTabla("sitios_contactos", true, false, sLastId);
				}
				else
					_app.SetLastIdSitiosContactos("");
			}

			// A finished full load replaces the live table. Rows with negative numcontacto are
			// copied into the temp table first, so they survive the DROP. That copy must run
			// before the drop, and the rename must run after it.
			if (sLastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
				sql = " INSERT INTO Tmp_Sitios_Contactos SELECT * FROM Sitios_Contactos WHERE numcontacto < 0 ";
				_app.dbHelp().ExecuteNonQuery(sql);
				
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_Contactos");
				
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_Contactos RENAME TO Sitios_Contactos");
			}
			
			// Direct edits to the live table make the running count unreliable, so the count is
			// taken again from the table.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitiosContactos)) {
				sql = " SELECT COUNT(*) FROM Sitios_Contactos ";
				iCont = _app.dbHelp().ExecuteScalar_Int(sql);	
			}
			
			ActualizarInfoSync("Sitios_Contactos", iCont);
			
			// Null tells the caller a further page is pending, not that the load failed.
			return !sLastId.equals("") ? null : Boolean.valueOf(true);
		}
		catch (Exception e) { 
			_app.Log().LogError("Error TablasCache.ActualizarSitiosContactos ("+sLastId+"): "+sql, e);
		}
		// Reached only after an exception. Dropping the temp table makes the next attempt start
		// from an empty one.
		try {
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_Contactos ");
		} catch (Exception ex){}
		return false;
	}	

}
