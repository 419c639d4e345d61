package syrador.ad.cleantec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

	private CleanTECApp _app;

	/**
	 * Returns a three-state Boolean: true when the load is complete, null when another page has
	 * been requested, and false on null input or on any exception. The result is false on error
	 * because it is assigned only just before the normal return.
	 */
	public synchronized Boolean ActualizarClientes( SoapObject wsClientes )
	{	Boolean actualizado = false;
		String lastID = "";
		String sSQL = "";

		if( wsClientes == null ) { return false; }

		try {
			int nCount = 0;
			int nCountReg = 0;
			int nRegs = 0;
			int nIdCli = 0;
			String sCodigo = "";
			String sNombreCliente = "";
			String sNombreComercial = "";
			String sDireccion1 = "";
			String sDireccion2 = "";
			String sCodPostal = "";
			String sPoblacion = "";
			String sProvincia = "";
			String sTelefono1 = "";
			String sTelefono2 = "";
			String sEmail = "";
			String sPersonaContacto = "";
			String sCodigoZona = "";
			String sCodigoArea = "";
			String sBloque = "";
			String sPortal = "";
			String sLetra = "";
			String sEscalera = "";
			String sPiso = "";
			String sMano = "";
			String sPais = "";
			String sTipoVia = "";
			String sLastID = "";
			String sHoraServ = "";
			String sTabla = "";
			boolean bUpdate = false;
			Date dFecha;
			Date dFecHora_Clie;
			SoapObject dsCliente;
			SoapObject rCliente;
			SoapObject datosClienteActual;
			SimpleDateFormat formatoFecha;

			// Crear las tablas Clientes y Tmp_Clientes si no existen
			sSQL = _app.dbHelp().sqlClie;
			_app.dbHelp().ExecuteNonQuery( sSQL );
			// This relies on sqlClie containing exactly "IF NOT EXISTS Clientes ". If that text
			// differs, the same Clientes statement runs twice and Tmp_Clientes is never created.
			sSQL = sSQL.replace("IF NOT EXISTS Clientes ", "IF NOT EXISTS Tmp_Clientes " );
			_app.dbHelp().ExecuteNonQuery( sSQL );

			// Si no es carga incremental borramos el contenido de Tmp_Clientes
			lastID = _app.getLastIdClientes();
			// An empty last ID means a full load, so the staging table starts empty.
			if( lastID.equals("") ) {
				sSQL = "DELETE FROM Tmp_Clientes ";
				_app.dbHelp().ExecuteNonQuery( sSQL );
				if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosModif) ) {
					sSQL = " SELECT COUNT(*) FROM Clientes ";
					nCountReg = _app.dbHelp().ExecuteScalar_Int( sSQL );
				}
			} else {
				if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosModif) ) {
					sSQL = " SELECT COUNT(*) FROM Clientes ";
				} else {
					sSQL = " SELECT COUNT(*) FROM Tmp_Clientes ";
				}
				// In an incremental load the count continues from the rows already in the target
				// table.
				nCountReg = _app.dbHelp().ExecuteScalar_Int( sSQL );
			}

			int iNumClientes = wsClientes.getPropertyCount();
			for( nCount = 0; nCount < iNumClientes; nCount++ ) {
				dsCliente = (SoapObject)wsClientes.getProperty( nCount );

				if( dsCliente != null && dsCliente.getPropertyCount() > 0 ) {
					// Recorrer el content
					rCliente = (SoapObject)dsCliente.getProperty(0);
					if( rCliente.getPropertyCount() > 0 )
					{
						// Preparar el formato y la fecha de carga
						formatoFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
						dFecHora_Clie = new FechaVacia().getDate();
						dFecha = new FechaVacia().getDate();
						// Recorrer los clientes
						for( int i = 0; i < rCliente.getPropertyCount(); i++ ) {
							datosClienteActual = (SoapObject)rCliente.getProperty(i);
							if( datosClienteActual != null && datosClienteActual.hasProperty("CodigoInterno") ) {
								// Reset every field so a value missing in this record does not
								// carry over from the previous one.
								nIdCli = 0;
								sCodigo = "";
								sNombreCliente = "";
								sNombreComercial = "";
								sDireccion1 = "";
								sDireccion2 = "";
								sCodPostal = "";
								sPoblacion = "";
								sProvincia = "";
								sTelefono1 = "";
								sTelefono2 = "";
								sEmail = "";
								sPersonaContacto = "";
								sCodigoZona = "";
								sCodigoArea = "";
								sBloque = "";
								sPortal = "";
								sLetra = "";
								sEscalera = "";
								sPiso = "";
								sMano = "";
								sPais = "";
								sTipoVia = "";

								if( datosClienteActual.hasProperty( "CodigoInterno" ) ) {
									 // A non-numeric CodigoInterno throws here, which aborts the
									 // load and drops Tmp_Clientes.
									 nIdCli = Integer.parseInt(datosClienteActual.getProperty( "CodigoInterno" ).toString());
								}

								if( datosClienteActual.hasProperty( "Codigo" ) ) {
									sCodigo = datosClienteActual.getProperty( "Codigo" ).toString();
									// A value that prints as anyType{} is stored as an empty
									// string. The same rule applies to every text field below.
									if( sCodigo.equals("anyType{}") ) { sCodigo = "";}
								}
								if( datosClienteActual.hasProperty( "NombreCliente" ) ) {
									sNombreCliente = datosClienteActual.getProperty( "NombreCliente" ).toString();
									if( sNombreCliente.equals("anyType{}") ) { sNombreCliente = "";}
								}
								if( datosClienteActual.hasProperty( "NombreComercial" ) ) {
									sNombreComercial = datosClienteActual.getProperty( "NombreComercial" ).toString();
									if( sNombreComercial.equals("anyType{}") ) { sNombreComercial = "";}
								}
								if( datosClienteActual.hasProperty( "Direccion1" ) ) {
									sDireccion1 = datosClienteActual.getProperty( "Direccion1" ).toString();
									if( sDireccion1.equals("anyType{}") ) { sDireccion1 = "";}
								}
								if( datosClienteActual.hasProperty( "Direccion2" ) ) {
									sDireccion2 = datosClienteActual.getProperty( "Direccion2" ).toString();
									if( sDireccion2.equals("anyType{}") ) { sDireccion2 = "";}
								}
								if( datosClienteActual.hasProperty( "CodPostal" ) ) {
									sCodPostal = datosClienteActual.getProperty( "CodPostal" ).toString();
									if( sCodPostal.equals("anyType{}") ) { sCodPostal = "";}
								}
								if( datosClienteActual.hasProperty( "Poblacion" ) ) {
									sPoblacion = datosClienteActual.getProperty( "Poblacion" ).toString();
									if( sPoblacion.equals("anyType{}") ) { sPoblacion = "";}
								}
								if( datosClienteActual.hasProperty( "Provincia" ) ) {
									sProvincia = datosClienteActual.getProperty( "Provincia" ).toString();
									if( sProvincia.equals("anyType{}") ) { sProvincia = "";}
								}
								if( datosClienteActual.hasProperty( "Telefono1" ) ) {
									sTelefono1 = datosClienteActual.getProperty( "Telefono1" ).toString();
									if( sTelefono1.equals("anyType{}") ) { sTelefono1 = "";}
								}
								if( datosClienteActual.hasProperty( "Telefono2" ) ) {
									sTelefono2 = datosClienteActual.getProperty( "Telefono2" ).toString();
									if( sTelefono2.equals("anyType{}") ) { sTelefono2 = "";}
								}
								if( datosClienteActual.hasProperty( "Email" ) ) {
									sEmail = datosClienteActual.getProperty( "Email" ).toString();
									if( sEmail.equals("anyType{}") ) { sEmail = "";}
								}
								if( datosClienteActual.hasProperty( "PersonaContacto" ) ) {
									sPersonaContacto = datosClienteActual.getProperty( "PersonaContacto" ).toString();
									if( sPersonaContacto.equals("anyType{}") ) { sPersonaContacto = "";}
								}
								if( datosClienteActual.hasProperty( "CodigoZona" ) ) {
									sCodigoZona = datosClienteActual.getProperty( "CodigoZona" ).toString();
									if( sCodigoZona.equals("anyType{}") ) { sCodigoZona = "";}
								}
								if( datosClienteActual.hasProperty( "CodigoArea" ) ) {
									sCodigoArea = datosClienteActual.getProperty( "CodigoArea" ).toString();
									if( sCodigoArea.equals("anyType{}") ) { sCodigoArea = "";}
								}
								if( datosClienteActual.hasProperty( "Bloque" ) ) {
									sBloque = datosClienteActual.getProperty( "Bloque" ).toString();
									if( sBloque.equals("anyType{}") ) { sBloque = "";}
								}
								if( datosClienteActual.hasProperty( "Portal" ) ) {
									sPortal = datosClienteActual.getProperty( "Portal" ).toString();
									if( sPortal.equals("anyType{}") ) { sPortal = "";}
								}
								if( datosClienteActual.hasProperty( "Letra" ) ) {
									sLetra = datosClienteActual.getProperty( "Letra" ).toString();
									if( sLetra.equals("anyType{}") ) { sLetra = "";}
								}
								if( datosClienteActual.hasProperty( "Escalera" ) ) {
									sEscalera = datosClienteActual.getProperty( "Escalera" ).toString();
									if( sEscalera.equals("anyType{}") ) { sEscalera = "";}
								}
								if( datosClienteActual.hasProperty( "Piso" ) ) {
									sPiso = datosClienteActual.getProperty( "Piso" ).toString();
									if( sPiso.equals("anyType{}") ) { sPiso = "";}
								}
								if( datosClienteActual.hasProperty( "Mano" ) ) {
									sMano = datosClienteActual.getProperty( "Mano" ).toString();
									if( sMano.equals("anyType{}") ) { sMano = "";}
								}
								if( datosClienteActual.hasProperty( "Pais" ) ) {
									sPais = datosClienteActual.getProperty( "Pais" ).toString();
									if( sPais.equals("anyType{}") ) { sPais = "";}
								}
								if( datosClienteActual.hasProperty( "TipoVia" ) ) {
									sTipoVia = datosClienteActual.getProperty( "TipoVia" ).toString();
									if( sTipoVia.equals("anyType{}") ) { sTipoVia = "";}
								}

								// Obtener la hora del servidor y transferírsela a la fecha de carga de clientes
								if( datosClienteActual.hasProperty( "Hora_Servidor" ) ) {
									sHoraServ = datosClienteActual.getProperty( "Hora_Servidor" ).toString();
									// Expects at least 19 characters in the form
									// yyyy-MM-ddTHH:mm:ss followed by anything. A shorter value
									// throws and ends the whole load as false.
									sHoraServ = sHoraServ.substring( 0, 19 ).replace( "T", " " );
									dFecHora_Clie = formatoFecha.parse( sHoraServ );
									// Only the first record with Hora_Servidor sets dFecha,
									// because FechaVacia's date marks it as unset. An incremental
									// load reuses the stored start date. A full load stores the
									// server time as the start date. Any result before 2017 falls
									// back to the server time.
									if( dFecha.equals( new FechaVacia().getDate() ) ) {
										if( !_app.getLastIdClientes().equals("") ) {
											dFecha = _app.getFechaIniClientes();
										} else {
											_app.SetFechaIniClientes( dFecHora_Clie );
										}
										if( _app.GetYear(dFecha) < 2017 ) {
											dFecha = dFecHora_Clie;
										}
									}
								}

								// Obtener el LASTID
								lastID = "";
								// lastID is cleared for every record, so after the loop it holds
								// the LASTID of the last record that had CodigoInterno. A
								// non-empty value means the server has more pages.
								if( datosClienteActual.hasProperty( "LASTID" ) ) {
									lastID = datosClienteActual.getProperty( "LASTID" ).toString();
									if( lastID.equals("anyType{}") ) { lastID = "";}
								}

								// Decidir la tabla y si el cliente se inserta o se actualiza
								bUpdate = true;
								// When Term_CargarSitiosModif is set, rows go straight to
								// Clientes. Existing codes are updated there, and new ones are
								// inserted. Otherwise every record is inserted into Tmp_Clientes.
								sTabla = "Tmp_Clientes";
								if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosModif) ) {
									sTabla = "Clientes";
									sSQL = " SELECT CodigoInterno FROM Clientes WHERE CodigoInterno = " + String.valueOf(nIdCli);
									// A non-null result means the row already exists, so it takes
									// the UPDATE branch.
									if( _app.dbHelp().ExecuteScalar_Int(sSQL) != null ) { bUpdate = false; }
								}

								if( bUpdate ) {
									// Single quotes are doubled so text values stay inside their
									// SQL literals. nIdCli is an int and goes in unquoted.
									sSQL = " INSERT INTO " + sTabla +
											" (  CodigoInterno, Codigo, NombreCliente, NombreComercial,  " +
											" Direccion1, Direccion2, CodPostal, Poblacion, Provincia, " +
											" Telefono1, Telefono2, Email, PersonaContacto, " +
											" CodigoZona, CodigoArea, " +
											" Bloque, Portal, Letra, Escalera, Piso, Mano, Pais, TipoVia " +
											" ) VALUES ( " +
											" " + String.valueOf(nIdCli) + ", " +
											" '" + sCodigo.replace( "'", "''" ) + "', " +
											" '" + sNombreCliente.replace( "'", "''" ) + "', " +
											" '" + sNombreComercial.replace( "'", "''" ) + "', " +
											" '" + sDireccion1.replace( "'", "''" ) + "', " +
											" '" + sDireccion2.replace( "'", "''" ) + "', " +
											" '" + sCodPostal.replace( "'", "''" ) + "', " +
											" '" + sPoblacion.replace( "'", "''" ) + "', " +
											" '" + sProvincia.replace( "'", "''" ) + "', " +
											" '" + sTelefono1.replace( "'", "''" ) + "', " +
											" '" + sTelefono2.replace( "'", "''" ) + "', " +
											" '" + sEmail.replace( "'", "''" ) + "', " +
											" '" + sPersonaContacto.replace( "'", "''" ) + "', " +
											" '" + sCodigoZona.replace( "'", "''" ) + "', " +
											" '" + sCodigoArea.replace( "'", "''" ) + "', " +
											" '" + sBloque.replace( "'", "''" ) + "', " +
											" '" + sPortal.replace( "'", "''" ) + "', " +
											" '" + sLetra.replace( "'", "''" ) + "', " +
											" '" + sEscalera.replace( "'", "''" ) + "', " +
											" '" + sPiso.replace( "'", "''" ) + "', " +
											" '" + sMano.replace( "'", "''" ) + "', " +
											" '" + sPais.replace( "'", "''" ) + "', " +
											" '" + sTipoVia.replace( "'", "''" ) + "' ";
									sSQL = sSQL + " ) ";
								} else {
									sSQL = " UPDATE " + sTabla + " SET " +
											" Codigo = '" + sCodigo.replace( "'", "''" ) + "', " +
											" NombreCliente = '" + sNombreCliente.replace( "'", "''" ) + "', " +
											" NombreComercial = '" + sNombreComercial.replace( "'", "''" ) + "', " +
											" Direccion1 = '" + sDireccion1.replace( "'", "''" ) + "', " +
											" Direccion2 = '" + sDireccion2.replace( "'", "''" ) + "', " +
											" CodPostal = '" + sCodPostal.replace( "'", "''" ) + "', " +
											" Poblacion = '" + sPoblacion.replace( "'", "''" ) + "', " +
											" Provincia = '" + sProvincia.replace( "'", "''" ) + "', " +
											" Telefono1 = '" + sTelefono1.replace( "'", "''" ) + "', " +
											" Telefono2 = '" + sTelefono2.replace( "'", "''" ) + "', " +
											" Email = '" + sEmail.replace( "'", "''" ) + "', " +
											" PersonaContacto = '" + sPersonaContacto.replace( "'", "''" ) + "', " +
											" CodigoZona = '" + sCodigoZona.replace( "'", "''" ) + "', " +
											" CodigoArea = '" + sCodigoArea.replace( "'", "''" ) + "', " +
											" Bloque = '" + sBloque.replace( "'", "''" ) + "', " +
											" Portal = '" + sPortal.replace( "'", "''" ) + "', " +
											" Letra = '" + sLetra.replace( "'", "''" ) + "', " +
											" Escalera = '" + sEscalera.replace( "'", "''" ) + "', " +
											" Piso = '" + sPiso.replace( "'", "''" ) + "', " +
											" Mano = '" + sMano.replace( "'", "''" ) + "', " +
											" Pais = '" + sPais.replace( "'", "''" ) + "', " +
											" TipoVia = '" + sTipoVia.replace( "'", "''" ) + "' ";
									sSQL = sSQL + " WHERE CodigoInterno = " + String.valueOf(nIdCli);
								}
								// Actualizar el registro
								_app.dbHelp().ExecuteNonQuery( sSQL );
								// nCountReg is the running total for the table. nRegs counts only
								// the rows written in this batch.
								nCountReg += 1;
								nRegs += 1;
								sLastID = String.valueOf( nIdCli );
							}
						}
						// En carga completa sobre Clientes, guardar la fecha de carga
						if( !dFecha.equals( new FechaVacia().getDate() ) && ( lastID.equals("") && _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosModif) ) ) {
							// Only a finished full load written directly to Clientes records the
							// load date and clears the paging ID.
							_app.SetFechaCargaClientes( dFecha );
							_app.SetLastIdClientes( "" );
						}
						// Se indica que se ha terminado
						if( !lastID.equals("") ) {
							// Paging stops if this batch wrote no rows or the counted total is
							// zero, even when the server sent a LASTID.
							if( nRegs <= 0 || nCountReg <= 0 ) { lastID = ""; }
						}
						// Pendiente de actualizar mas registros
						if( !lastID.equals("") ) {
							 // Stores the CodigoInterno of the last written record, then asks the
							 // web service for the next page using the server's LASTID.
							 _app.SetLastIdClientes( sLastID );
							 _app.wsCl().datosTabla( "clientes", true,  false, lastID );
						} else {
							// No hay mas clientes que actualizar
							_app.SetLastIdClientes( "" );
						}
					}
				}
			}

			// Si no es carga incremental, ni se carga desde el PDA, anadir los clientes añadidos en el PDA sin descargas
			if( lastID.equals("") && !_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosModif) ) {
				// Transferir la tabla tmp_Clientes a la de Clientes y borrar la tabla Clientes anterior
				sSQL = " INSERT INTO Tmp_Clientes SELECT * FROM Clientes WHERE CodigoInterno < 0 ";
				// Rows with a negative CodigoInterno are copied into the staging table so they
				// survive the table swap.
				_app.dbHelp().ExecuteNonQuery( sSQL );
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );
				dFecHora_Clie = new Date();
				// 15 days = 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms. The L keeps the product
				// in long arithmetic.
				dFecHora_Clie = new Date( dFecHora_Clie.getTime() - (15 * 24 * 60 * 60 * 1000L) );
				sSQL = " INSERT INTO Tmp_Clientes " +
					   " SELECT * FROM Clientes WHERE DescargaManual > '" + sdf.format( dFecHora_Clie ) + " 00:00:00' ";
				// Rows already copied from the server or from the previous statement are skipped,
				// so no CodigoInterno is duplicated.
				sSQL = sSQL + " AND NOT CodigoInterno IN ( SELECT CodigoInterno FROM Tmp_Clientes ) ";
				_app.dbHelp().ExecuteNonQuery( sSQL );
				// Clientes is dropped before the rename so Tmp_Clientes can take its name. After
				// the rename no Tmp_Clientes table remains.
				_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Clientes" );
				_app.dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_Clientes RENAME TO Clientes" );
			}
			// Actualizar la informacion de sincronizacion
			ActualizarInfoSync( "Clientes", nCountReg );

			// Devuelve true si no hay mas que actualizar
			if( !lastID.equals( "" ) ) {
				// null tells the caller that more pages are pending.
				actualizado = null;
			} else {
				actualizado = true;
			}
			return actualizado;

		} catch( Exception e ) {
			_app.Log().LogError("Error TablasCache.ActualizarClientes (" + lastID + "): " + sSQL, e );
		}

	    // This cleanup is reached only after an exception, because the try block returns on
	    // success. Errors while dropping the table are ignored.
	    try {
	    	_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Tmp_Clientes " );
		} catch (Exception e) {
		}

		return actualizado;
	}

}
