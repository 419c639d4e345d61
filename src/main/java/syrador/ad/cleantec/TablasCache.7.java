package syrador.ad.cleantec;
import android.util.Base64;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

	private CleanTECApp _app;

	/**
	 * Writes the sites in a SOAP response into the local Sitios table. Each site is updated when
	 * its CodigoInterno already exists and inserted otherwise. A null argument returns false
	 * without touching the database. On any exception the download count is set to -2 and the
	 * statement being built or run is logged.
	 */
	public Boolean ActualizarSitiosDescargaManual(SoapObject DatosSitios)
	{
		Boolean correcto = false;
		String sql = "";
		if (DatosSitios == null) return correcto;

		try {
			// The Sitios table has to exist before the column checks and the row lookups below.
			sql = _app.dbHelp().sqlSitios;
			_app.dbHelp().ExecuteNonQuery(sql);

			// The same CREATE text is reused for Tmp_Sitios by swapping the table name. If the
			// text does not contain exactly "IF NOT EXISTS Sitios ", nothing is replaced and the
			// Sitios statement simply runs a second time.
			sql = sql.replace("IF NOT EXISTS Sitios ", "IF NOT EXISTS Tmp_Sitios ");

			_app.dbHelp().ExecuteNonQuery(sql);
			boolean modSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);

			{
				// These columns are added when missing because the UPDATE and INSERT below always
				// name CodigoOpcional1-5, and ReferenciaCatastral when the address flags are on.
				// They must be added before the loop, or those statements fail on tables created
				// without them.
				if (!getApp().dbHelp().ExisteColumna("Sitios", "CodigoOpcional1")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional1 nvarchar(60) ");
				}

				if (!getApp().dbHelp().ExisteColumna("Sitios", "CodigoOpcional2")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional2 nvarchar(60) ");
				}

				if (!getApp().dbHelp().ExisteColumna("Sitios", "CodigoOpcional3")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional3 nvarchar(60) ");
				}

				if (!getApp().dbHelp().ExisteColumna("Sitios", "CodigoOpcional4")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional4 nvarchar(60) ");
				}

				if (!getApp().dbHelp().ExisteColumna("Sitios", "CodigoOpcional5")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional5 nvarchar(60) ");
				}

				if (!getApp().dbHelp().ExisteColumna("Sitios", "ReferenciaCatastral")) {
					getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN ReferenciaCatastral nvarchar(60) ");
				}
			}
			int contadorIteraciones = 0;
			boolean itVacia = "".equals("");
			modSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
            if (!itVacia && !modSitios)
			{
				sql = " SELECT COUNT(*) FROM Tmp_Sitios ";
			}
			else
			{
				sql = " SELECT COUNT(*) FROM Sitios ";
			}
			// The count starts from the rows already in the table and grows by one for every site
			// written, whether it was updated or inserted.
			int contadorSitios = _app.dbHelp().ExecuteScalar_Int(sql);

			// Expected shape: each property of DatosSitios is a node; its first property is a
			// group; each property of that group is one site. Null or empty nodes and empty groups
			// are skipped.
			for (int i = 0; i < DatosSitios.getPropertyCount(); i++)
			{
				SoapObject SitioNodos = (SoapObject) DatosSitios.getProperty(i);
				if (SitioNodos == null) continue;
				if (SitioNodos.getPropertyCount() <= 0) continue;
				{
					SoapObject sitioInfoGroup = (SoapObject) SitioNodos.getProperty(0);
					if (sitioInfoGroup.getPropertyCount() <= 0) continue;

					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
					FechaVacia fMin = new FechaVacia();
					fMin.getDate();
					FechaVacia fMax = new FechaVacia();
					fMax.getDate();

					for (int cS = 0; cS < sitioInfoGroup.getPropertyCount(); cS++) {
						SoapObject sitioInfoActual = (SoapObject) sitioInfoGroup.getProperty(cS);
						// CodigoInterno is the key used to match existing rows, so a site without
						// it is skipped.
						if (sitioInfoActual == null || !sitioInfoActual.hasProperty("CodigoInterno")) continue;
						//Obtener datos del sitio
						int codigoInterno = 0;
						if (sitioInfoActual.hasProperty("CodigoInterno")) {
							// Integer.parseInt throws on non-numeric text. That ends the whole
							// download in the catch block. Nothing in this method undoes the rows
							// already written.
							codigoInterno = Integer.parseInt(sitioInfoActual.getProperty("CodigoInterno").toString());
						}
						
						String codigo = "";
						if (sitioInfoActual.hasProperty("Codigo")) {
							codigo = sitioInfoActual.getProperty("Codigo").toString();
							// ksoap2 renders an empty element as "anyType{}" through toString, so
							// that text is stored as an empty string. The same mapping is applied
							// to every text field below.
							if (codigo.equals("anyType{}")) codigo = "";
						}
						String descripcion = "";
						if (sitioInfoActual.hasProperty("Descripcion")) {
							descripcion = sitioInfoActual.getProperty("Descripcion").toString();
							if (descripcion.equals("anyType{}")) descripcion = "";
						}
						String codigoZona = "";
						if (sitioInfoActual.hasProperty("CodigoZona")) {
							codigoZona = sitioInfoActual.getProperty("CodigoZona").toString();
							if (codigoZona.equals("anyType{}")) codigoZona = "";
						}
						String codigoTipo = "";
						if (sitioInfoActual.hasProperty("CodigoTipo")) {
							codigoTipo = sitioInfoActual.getProperty("CodigoTipo").toString();
							if (codigoTipo.equals("anyType{}")) codigoTipo = "";
						}
						String codigoArea = "";
						if (sitioInfoActual.hasProperty("CodigoArea")) {
							codigoArea = sitioInfoActual.getProperty("CodigoArea").toString();
							if (codigoArea.equals("anyType{}")) codigoArea = "";
						}

						int orden = 0;
						if (sitioInfoActual.hasProperty("Orden2")) {
							orden = Integer.parseInt(sitioInfoActual.getProperty("Orden2").toString());
						}
						double latitud = 0;
						if (sitioInfoActual.hasProperty("Latitud")) {
							latitud = _app.ToDouble(sitioInfoActual.getProperty("Latitud").toString());
						}
						double longitud = 0;
						if (sitioInfoActual.hasProperty("Longitud")) {
							longitud = _app.ToDouble(sitioInfoActual.getProperty("Longitud").toString());
						}
						int radioGPS = 0;
						if (sitioInfoActual.hasProperty("RadioGPS")) {
							radioGPS = Integer.parseInt(sitioInfoActual.getProperty("RadioGPS").toString());
						}
						String codigoAlternativo = "";
						if (sitioInfoActual.hasProperty("CodigoAlternativo")) {
							codigoAlternativo = sitioInfoActual.getProperty("CodigoAlternativo").toString();
							if (codigoAlternativo.equals("anyType{}")) codigoAlternativo = "";
						}
						int puntoFichaje = 0;
						if (sitioInfoActual.hasProperty("PuntoFichaje")) {
							// Only the exact lowercase text "true" gives 1. Any other value, such
							// as "True" or "1", gives 0.
							puntoFichaje = (sitioInfoActual.getProperty("PuntoFichaje").toString().equals("true")) ? 1 : 0;
						}
						// An absent or empty RegistroPadre gives 0. Any other non-numeric text
						// makes parseInt throw.
						int registroPadre = (sitioInfoActual.hasProperty("RegistroPadre") && !sitioInfoActual.getProperty("RegistroPadre").toString().equals("")) ? Integer.parseInt(sitioInfoActual.getProperty("RegistroPadre").toString()) : 0;
						String codigoAmbito = "";
						if (sitioInfoActual.hasProperty("CodigoAmbito")) {
							codigoAmbito = sitioInfoActual.getProperty("CodigoAmbito").toString();
							if (codigoAmbito.equals("anyType{}")) codigoAmbito = "";
						}
						String codigoOpcional1 = "";
						if (sitioInfoActual.hasProperty("CodigoOpcional1")) {
							codigoOpcional1 = sitioInfoActual.getProperty("CodigoOpcional1").toString();
							if (codigoOpcional1.equals("anyType{}")) codigoOpcional1 = "";
						}
						String codigoOpcional2 = "";
						if (sitioInfoActual.hasProperty("CodigoOpcional2")) {
							codigoOpcional2 = sitioInfoActual.getProperty("CodigoOpcional2").toString();
							if (codigoOpcional2.equals("anyType{}")) codigoOpcional2 = "";
						}
						String codigoOpcional3 = "";
						if (sitioInfoActual.hasProperty("CodigoOpcional3")) {
							codigoOpcional3 = sitioInfoActual.getProperty("CodigoOpcional3").toString();
							if (codigoOpcional3.equals("anyType{}")) codigoOpcional3 = "";
						}
						String codigoOpcional4 = "";
						if (sitioInfoActual.hasProperty("CodigoOpcional4")) {
							codigoOpcional4 = sitioInfoActual.getProperty("CodigoOpcional4").toString();
							if (codigoOpcional4.equals("anyType{}")) codigoOpcional4 = "";
						}
						String codigoOpcional5 = "";
						if (sitioInfoActual.hasProperty("CodigoOpcional5")) {
							codigoOpcional5 = sitioInfoActual.getProperty("CodigoOpcional5").toString();
							if (codigoOpcional5.equals("anyType{}")) codigoOpcional5 = "";
						}

						// Image and address fields are read and written only when one of these
						// flags is on. When both are off, those columns are left out of the SQL,
						// so an update keeps their stored values.
						boolean modificarSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitios);
						boolean cargarDireccSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarDireccSitios);
						String imagen2 = "";
						String rowguid = "";
						String observaciones = "";
						String tipoVia = "";
						String direccion1 = "";
						String direccion2 = "";
						String bloque = "";
						String portal = "";
						String letra = "";
						String escalera = "";
						String piso = "";
						String mano = "";
						String poblacion = "";
						String provincia = "";
						String codigoPostal = "";
						String pais = "";
						String telefono = "";
						String telfMovil = "";
						String contacto = "";
						String email = "";
						String referenciaCatastral = "";

						if (modificarSitios || cargarDireccSitios)
						{
							if (sitioInfoActual.hasProperty("Imagen")) {
								imagen2 = sitioInfoActual.getProperty("Imagen").toString();
								if (imagen2.equals("anyType{}")) imagen2 = "";
							}
							if (sitioInfoActual.hasProperty("rowguid")) {
								rowguid = sitioInfoActual.getProperty("rowguid").toString();
								if (rowguid.equals("anyType{}")) rowguid = "";
							}
							if (sitioInfoActual.hasProperty("Observaciones")) {
								observaciones = sitioInfoActual.getProperty("Observaciones").toString();
								if (observaciones.equals("anyType{}")) observaciones = "";
							}
							if (sitioInfoActual.hasProperty("TipoVia")) {
								tipoVia = sitioInfoActual.getProperty("TipoVia").toString();
								if (tipoVia.equals("anyType{}")) tipoVia = "";
							}
							if (sitioInfoActual.hasProperty("Direccion1")) {
								direccion1 = sitioInfoActual.getProperty("Direccion1").toString();
								if (direccion1.equals("anyType{}")) direccion1 = "";
							}
							if (sitioInfoActual.hasProperty("Direccion2")) {
								direccion2 = sitioInfoActual.getProperty("Direccion2").toString();
								if (direccion2.equals("anyType{}")) direccion2 = "";
							}
							if (sitioInfoActual.hasProperty("Bloque")) {
								bloque = sitioInfoActual.getProperty("Bloque").toString();
								if (bloque.equals("anyType{}")) bloque = "";
							}
							if (sitioInfoActual.hasProperty("Portal")) {
								portal = sitioInfoActual.getProperty("Portal").toString();
								if (portal.equals("anyType{}")) portal = "";
							}
							if (sitioInfoActual.hasProperty("Letra")) {
								letra = sitioInfoActual.getProperty("Letra").toString();
								if (letra.equals("anyType{}")) letra = "";
							}
							if (sitioInfoActual.hasProperty("Escalera")) {
								escalera = sitioInfoActual.getProperty("Escalera").toString();
								if (escalera.equals("anyType{}")) escalera = "";
							}
							if (sitioInfoActual.hasProperty("Piso")) {
								piso = sitioInfoActual.getProperty("Piso").toString();
								if (piso.equals("anyType{}")) piso = "";
							}
							if (sitioInfoActual.hasProperty("Mano")) {
								mano = sitioInfoActual.getProperty("Mano").toString();
								if (mano.equals("anyType{}")) mano = "";
							}
							if (sitioInfoActual.hasProperty("Poblacion")) {
								poblacion = sitioInfoActual.getProperty("Poblacion").toString();
								if (poblacion.equals("anyType{}")) poblacion = "";
							}
							if (sitioInfoActual.hasProperty("Provincia")) {
								provincia = sitioInfoActual.getProperty("Provincia").toString();
								if (provincia.equals("anyType{}")) provincia = "";
							}
							if (sitioInfoActual.hasProperty("CodigoPostal")) {
								codigoPostal = sitioInfoActual.getProperty("CodigoPostal").toString();
								if (codigoPostal.equals("anyType{}")) codigoPostal = "";
							}
							if (sitioInfoActual.hasProperty("Pais")) {
								pais = sitioInfoActual.getProperty("Pais").toString();
								if (pais.equals("anyType{}")) pais = "";
							}
							if (sitioInfoActual.hasProperty("Telefono")) {
								telefono = sitioInfoActual.getProperty("Telefono").toString();
								if (telefono.equals("anyType{}")) telefono = "";
							}
							if (sitioInfoActual.hasProperty("TelfMovil")) {
								telfMovil = sitioInfoActual.getProperty("TelfMovil").toString();
								if (telfMovil.equals("anyType{}")) telfMovil = "";
							}
							if (sitioInfoActual.hasProperty("Contacto")) {
								contacto = sitioInfoActual.getProperty("Contacto").toString();
								if (contacto.equals("anyType{}")) contacto = "";
							}
							if (sitioInfoActual.hasProperty("Email")) {
								email = sitioInfoActual.getProperty("Email").toString();
								if (email.equals("anyType{}")) email = "";
							}
							if (sitioInfoActual.hasProperty("ReferenciaCatastral")) {
								referenciaCatastral = sitioInfoActual.getProperty("ReferenciaCatastral").toString();
								if (referenciaCatastral.equals("anyType{}")) referenciaCatastral = "";
							}
						}

						int clienteLog = 0;
						if (sitioInfoActual.hasProperty("CodigoCliente")) {
							clienteLog = Integer.parseInt(sitioInfoActual.getProperty("CodigoCliente").toString());
						}

						int codigoMunicipio = 0;
						if (sitioInfoActual.hasProperty("CodigoMunicipio")) {
							codigoMunicipio = Integer.parseInt(sitioInfoActual.getProperty("CodigoMunicipio").toString());
						}
						String url = "";
						if (sitioInfoActual.hasProperty("URL")) {
							url = sitioInfoActual.getProperty("URL").toString();
							if (url.equals("anyType{}")) url = "";
						}

						sitioInfoActual.hasProperty("Hora_Servidor");
						sitioInfoActual.hasProperty("LASTID");
						modSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);

						// Si el sitio ya existe se actualiza; si no, se inserta
						sql = " SELECT CodigoInterno FROM Sitios WHERE CodigoInterno = " + String.valueOf(codigoInterno);
						// A null result means no row with this CodigoInterno exists yet.
						if (_app.dbHelp().ExecuteScalar_Int(sql) != null)
						{
							sql = " UPDATE Sitios SET ";
							// Single quotes are doubled so the value stays inside its SQL string
							// literal. For example, O'Neil becomes O''Neil.
							sql += " Codigo = '" + codigo.replace("'", "''") + "', ";
							sql += " Descripcion = '" + descripcion.replace("'", "''") + "', ";
							sql += " CodigoZona = '" + codigoZona.replace("'", "''") + "', ";
							sql += " CodigoTipo = '" + codigoTipo.replace("'", "''") + "', ";
							sql += " CodigoArea = '" + codigoArea.replace("'", "''") + "', ";
							sql += " Orden2 = " + String.valueOf(orden) + ", ";
							sql += " Latitud = " + String.valueOf(latitud).replace(",", ".") + ", ";
							sql += " Longitud = " + String.valueOf(longitud).replace(",", ".") + ", ";
							sql += " RadioGPS = " + String.valueOf(radioGPS) + ", ";
							sql += " CodigoAlternativo = '" + codigoAlternativo.replace("'", "''") + "', ";
							sql += " PuntoFichaje = " + String.valueOf(puntoFichaje) + ", ";
							sql += " RegistroPadre = " + String.valueOf(registroPadre) + ", ";
							sql += " CodigoAmbito = '" + codigoAmbito.replace("'", "''") + "' ";

							if (modificarSitios || cargarDireccSitios)
							{
								// The stored image is replaced only when a new one arrived. An
								// empty Imagen leaves the existing one alone. This "?" is the
								// single parameter supplied below.
								if (!imagen2.equals(""))
								{
									sql += " , Imagen = ? ";
								}
								sql += " , Observaciones = '" + observaciones.replace("'", "''") + "' ";
								sql += " , TipoVia = '" + tipoVia.replace("'", "''") + "' ";
								sql += " , Direccion1 = '" + direccion1.replace("'", "''") + "' ";
								sql += " , Direccion2 = '" + direccion2.replace("'", "''") + "' ";
								sql += " , Bloque = '" + bloque.replace("'", "''") + "' ";
								sql += " , Portal = '" + portal.replace("'", "''") + "' ";
								sql += " , Letra = '" + letra.replace("'", "''") + "' ";
								sql += " , Escalera = '" + escalera.replace("'", "''") + "' ";
								sql += " , Piso = '" + piso.replace("'", "''") + "' ";
								sql += " , Mano = '" + mano.replace("'", "''") + "' ";
								sql += " , Poblacion = '" + poblacion.replace("'", "''") + "' ";
								sql += " , Provincia = '" + provincia.replace("'", "''") + "' ";
								sql += " , CodigoPostal = '" + codigoPostal.replace("'", "''") + "' ";
								sql += " , Pais = '" + pais.replace("'", "''") + "' ";
								sql += " , Telefono = '" + telefono.replace("'", "''") + "' ";
								sql += " , TelfMovil = '" + telfMovil.replace("'", "''") + "' ";
								sql += " , Contacto = '" + contacto.replace("'", "''") + "' ";
								sql += " , Email = '" + email.replace("'", "''") + "' ";
								sql += " , ReferenciaCatastral = '" + referenciaCatastral.replace("'", "''") + "' ";
							}
							sql += " , CodCliente = " + String.valueOf(clienteLog) + " ";
							sql += " , CodigoMunicipio = " + String.valueOf(codigoMunicipio) + " ";
							sql += " , URL = '" + url.replace("'", "''") + "' ";
							sql += " , CodigoOpcional1 = '" + codigoOpcional1.replace("'", "''") + "' ";
							sql += " , CodigoOpcional2 = '" + codigoOpcional2.replace("'", "''") + "' ";
							sql += " , CodigoOpcional3 = '" + codigoOpcional3.replace("'", "''") + "' ";
							sql += " , CodigoOpcional4 = '" + codigoOpcional4.replace("'", "''") + "' ";
							sql += " , CodigoOpcional5 = '" + codigoOpcional5.replace("'", "''") + "' ";

							// Every written site is stamped with the time of this download.
							sql += " , DescargaManual = DateTime('now') ";
	
							sql += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

						}
						else
						{
							// The column list and the VALUES list must keep the same order and the
							// same conditional blocks, or values land in the wrong columns.
							// rowguid is written only on insert and never changed by an update.
							sql = " INSERT INTO Sitios";
							sql += " (  CodigoInterno, Codigo, Descripcion, ";
							sql += " CodigoZona, CodigoTipo, CodigoArea, Orden2, ";
							sql += " Latitud, Longitud,RadioGPS, CodigoAlternativo, PuntoFichaje, ";
							sql += " RegistroPadre, CodigoAmbito, rowguid ";
							if (modificarSitios || cargarDireccSitios)
							{
								sql += " , Imagen, Observaciones, TipoVia, Direccion1, Direccion2, ";
								sql += " Bloque, Portal, Letra, Escalera, Piso, Mano, Poblacion, Provincia, ";
								sql += " CodigoPostal, Pais, Telefono, TelfMovil, Contacto, Email, ReferenciaCatastral ";
							}
							sql += " , CodCliente, CodigoMunicipio, URL ";
							sql += " , CodigoOpcional1, CodigoOpcional2, CodigoOpcional3, CodigoOpcional4, CodigoOpcional5 ";
							sql += " , DescargaManual ";
                            sql += " ) VALUES (  ";
                            sql += String.valueOf(codigoInterno) + ",  '" + codigo.replace("'", "''") + "',  '" + descripcion.replace("'", "''") + "',  ";
                            sql += "'" + codigoZona.replace("'", "''") + "',  '" + codigoTipo.replace("'", "''") + "',  '" + codigoArea.replace("'", "''") + "',  " + String.valueOf(orden) + ",  ";
                            sql += String.valueOf(latitud).replace(",", ".") + ",  " + String.valueOf(longitud).replace(",", ".") + ",  " + String.valueOf(radioGPS) + ",  '" + codigoAlternativo.replace("'", "''") + "',  ";
                            sql += String.valueOf(puntoFichaje) + ",  " + String.valueOf(registroPadre) + ",  '" + codigoAmbito.replace("'", "''") + "' ";

							sql += " , '" + rowguid.replace("'", "''") + "' ";

							if (modificarSitios || cargarDireccSitios)
							{
								// NULL keeps the value count equal to the column count when there
								// is no image.
								if (imagen2.equals("")) sql += " , NULL ";
								else sql += " , ? ";
								sql += " , '" + observaciones.replace("'", "''") + "' ";
								sql += " , '" + tipoVia.replace("'", "''") + "' ";
								sql += " , '" + direccion1.replace("'", "''") + "' ";
								sql += " , '" + direccion2.replace("'", "''") + "' ";
								sql += " , '" + bloque.replace("'", "''") + "' ";
								sql += " , '" + portal.replace("'", "''") + "' ";
								sql += " , '" + letra.replace("'", "''") + "' ";
								sql += " , '" + escalera.replace("'", "''") + "' ";
								sql += " , '" + piso.replace("'", "''") + "' ";
								sql += " , '" + mano.replace("'", "''") + "' ";
								sql += " , '" + poblacion.replace("'", "''") + "' ";
								sql += " , '" + provincia.replace("'", "''") + "' ";
								sql += " , '" + codigoPostal.replace("'", "''") + "' ";
								sql += " , '" + pais.replace("'", "''") + "' ";
								sql += " , '" + telefono.replace("'", "''") + "' ";
								sql += " , '" + telfMovil.replace("'", "''") + "' ";
								sql += " , '" + contacto.replace("'", "''") + "' ";
								sql += " , '" + email.replace("'", "''") + "' ";
								sql += " , '" + referenciaCatastral.replace("'", "''") + "' ";
							}
							sql += " , " + String.valueOf(clienteLog) + " ";
							sql += " , " + String.valueOf(codigoMunicipio) + " ";
							sql += " , '" + url.replace("'", "''") + "' ";
							sql += " , '" + codigoOpcional1.replace("'", "''") + "' ";
							sql += " , '" + codigoOpcional2.replace("'", "''") + "' ";
							sql += " , '" + codigoOpcional3.replace("'", "''") + "' ";
							sql += " , '" + codigoOpcional4.replace("'", "''") + "' ";
							sql += " , '" + codigoOpcional5.replace("'", "''") + "' ";
							sql += " , DateTime('now') ";

							sql += " ) ";
						}

						// A "?" placeholder is appended only when imagen2 is non-empty. This is
						// why exactly one parameter is bound in that case and none otherwise.
						if (imagen2.equals(""))
						{
							_app.dbHelp().ExecuteNonQuery(sql);
						}
						else
						{
							// La imagen se pasa como parámetro binario del "?"
							List<Object> params = new ArrayList<Object>();
							// Base64.decode throws IllegalArgumentException on malformed input,
							// which sends the download to the catch block with a count of -2.
							byte[] data = Base64.decode(imagen2, Base64.DEFAULT);
							params.add(data);
							_app.dbHelp().ExecuteNonQuery(sql, params);
						}
						contadorSitios++;
						contadorIteraciones++;
					} 
				} 
			} 


			itVacia = "".equals("");
			// This passes the running total, not a fresh table count. Example: with 10 existing
			// rows and 3 received sites, 2 of them updates, 13 is passed while the table holds 11.
			ActualizarInfoSync("Sitios", contadorSitios);
            correcto = !itVacia ? null : true;

			// Number of sites written in this call. The catch block uses -2 to report a failure
			// instead.
			_app.SetCuentaSitiosDescarga(contadorIteraciones);
		}
		catch (Exception ex) {
            _app.SetCuentaSitiosDescarga(-2);
            _app.Log().LogError("Error TablasCache.ActualizarSitios (): " + sql, ex);
        }
        return correcto;
	}




}
