package syrador.ad.cleantec;
import syrador.ad.cleantec.Objetos.ObjSitioContactoAmbitos;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

	private CleanTECApp _app;

	/**
	 * Returns false for null input or any failure, null while the server still has pages to send
	 * (the next page has already been requested), and true once the load is finished. Synchronized
	 * so that table swaps on the same instance do not interleave.
	 */
	public synchronized Boolean ActualizarSitiosContactosAmbitos(
			SoapObject pDatos) {

		String sql = "";
		String lastid = "";
		try {

			if (pDatos == null) {

				return false;

			}

			int iTotReg = 0;

			sql = _app.dbHelp().sqlSitios_Contactos_Ambitos;

			_app.dbHelp().ExecuteNonQuery(sql);

			// The same CREATE text with the table name swapped builds the temporary table. The
			// match needs the exact text, including the trailing space.
			sql = sql.replace("IF NOT EXISTS Sitios_Contactos_Ambitos ",
					"IF NOT EXISTS Tmp_Sitios_Contactos_Ambitos ");

			_app.dbHelp().ExecuteNonQuery(sql);

			lastid = _app.getLastIdSitiosContactosAmbitos();

			// An empty LASTID means a new full load, so rows left in the temporary table by an
			// earlier load are cleared. A continuing load keeps the rows from earlier pages.
			if (lastid.equals("")) {

				sql = "DELETE FROM Tmp_Sitios_Contactos_Ambitos ";

				_app.dbHelp().ExecuteNonQuery(sql);

			}

			if (lastid.equals("")) {
				if (!_app
						.dbFunc()
						.ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))

					iTotReg = 0;
				else {

					sql = " SELECT COUNT(*) FROM Sitios_Contactos_Ambitos ";

					iTotReg = _app.dbHelp().ExecuteScalar_Int(sql);

				}

			} else {

				if (_app
						.dbFunc()
						.ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
					sql = " SELECT COUNT(*) FROM Sitios_Contactos_Ambitos ";
				else
					sql = " SELECT COUNT(*) FROM Tmp_Sitios_Contactos_Ambitos ";
				iTotReg = _app.dbHelp().ExecuteScalar_Int(sql);

			}

			int c = 0;

			String lastidCache = "";

			for (int propCont = 0; propCont < pDatos.getPropertyCount(); propCont++) {
				SoapObject todosArticulos = (SoapObject) pDatos
						.getProperty(propCont);

				if (todosArticulos != null) {
					if (todosArticulos.getPropertyCount() > 0) {

						SoapObject lstArticulos = (SoapObject) todosArticulos
								.getProperty(0);
						if (lstArticulos.getPropertyCount() > 0) {

							SimpleDateFormat formatUTC = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
							Date fechaNueva = new FechaVacia().getDate();
							Date fechaIni = new FechaVacia().getDate();

							for (int cnt2 = 0; cnt2 < lstArticulos
									.getPropertyCount(); cnt2++) {

								SoapObject valProp = (SoapObject) lstArticulos
										.getProperty(cnt2);
								if (valProp != null) {
									if (valProp.hasProperty("CodigoSitio")
											&& valProp
													.hasProperty("NumContacto")) {
										ObjSitioContactoAmbitos o = new ObjSitioContactoAmbitos();

										o.CodigoSitio = Integer
												.parseInt(valProp.getProperty(
														"CodigoSitio")
														.toString());
										o.NumContacto = Integer
												.parseInt(valProp.getProperty(
														"NumContacto")
														.toString());
										o.CodigoAmbito = valProp.getProperty(
												"CodigoAmbito").toString();

										boolean borrado = false;
										if (valProp.hasProperty("Borrado"))
											if (valProp.getProperty("Borrado")
													.toString().equals("true"))
												borrado = true;
										if (valProp.hasProperty("Hora_Servidor")) {
											// The first 19 characters hold the date and time, and
											// the T separator is replaced so the text matches the
											// pattern. A shorter value throws, which aborts the
											// load and returns false.
											String msHoraServ = valProp.getProperty(
													"Hora_Servidor").toString();

											// Fecha con la hora del servidor
											Date mFechaServ = formatUTC
													.parse(msHoraServ.substring(0,
															19).replace("T", " "));

											// The start date is fixed once per page, from the
											// first record that carries the server time.
											if (fechaIni.equals(new FechaVacia()
													.getDate())) {
												if (!_app.getLastIdSitiosContactos()
														.equals("")) {

													fechaIni = _app.getFechaIniSitiosContactosAmbitos();

												} else {

													_app.SetFechaIniSitiosContactosAmbitos(mFechaServ);

												}

												// A year before 2017 is treated as unusable, and
												// this record's server time is used instead.
												if (_app.GetYear(fechaIni) < 2017)
													fechaIni = mFechaServ;
											}
										}

										// Reset for every record, so only the last record's LASTID
										// decides whether paging continues.
										lastid = "";

										if (valProp.hasProperty("LASTID")) {

											lastid = valProp.getProperty(
													"LASTID").toString();
											// An empty element arrives as the text anyType{} and
											// is treated as no LASTID.
											if (lastid.equals("anyType{}"))
												lastid = "";

										}

										String cTabla = "Tmp_Sitios_Contactos_Ambitos";
										boolean giUpdate = true;

										// With Term_ModificarSitiosContactos the live table is
										// written directly and only missing rows are inserted.
										// Otherwise every record goes to the temporary table.
										if (_app.dbFunc()
												.ValorBooleanoParametro(
														SqlKeys.Term_ModificarSitiosContactos)) {

											cTabla = "Sitios_Contactos_Ambitos";

											giUpdate = !o.Existe(_app);

										}

										// Deletes always hit the live table, even when inserts go
										// to the temporary one. They count towards neither the
										// totals nor the cache key.
										if (borrado) {

											sql = " DELETE FROM "
													+ "Sitios_Contactos_Ambitos"
													+ " "
													+ " WHERE CodigoSitio = "
													+ String.valueOf(o.CodigoSitio)
													+ " AND NumContacto = "
													+ String.valueOf(o.NumContacto)
													+ " and CodigoAmbito = '"
													+ o.CodigoAmbito.replace("'", "''") + "'";

											_app.dbHelp().ExecuteNonQuery(sql);

										} else {

											// Solo se inserta si el registro no existe ya
											if (giUpdate) {

												sql = " INSERT INTO "
														+ cTabla
														+ " "
														+

														"(  "
														+

														"CodigoSitio, NumContacto, CodigoAmbito "
														+

														" ) VALUES (  "
														+

														String.valueOf(o.CodigoSitio)
														+ " ,"
														+ String.valueOf(o.NumContacto)
														+ " ,'"
														+ o.CodigoAmbito.replace("'", "''")
														+ "' ";

												sql += " ) ";

												_app.dbHelp().ExecuteNonQuery(sql);

											}

											// Counted even when the insert was skipped because the
											// row already exists.
											iTotReg++;

											c++;
											// Key of the last stored record in the form
											// site/contact/ambit, for example 12/3/A1.
											lastidCache = String
													.valueOf(o.CodigoSitio)
													+ "/"
													+ String.valueOf(o.NumContacto)
													+ "/" + o.CodigoAmbito;

										}

									}
								}
							}

							// The load date is stored only on the final page, when no LASTID is
							// left.
							if (!fechaIni.equals(new FechaVacia().getDate())) {

								if (lastid.equals("")) {

									_app.SetFechaCargaSitiosContactosAmbitos(fechaIni);

									_app.SetLastIdSitiosContactosAmbitos("");

								}

							}

							// A LASTID is dropped when the cache is empty or this page stored no
							// rows, so the load ends instead of requesting pages forever.
							if (!lastid.equals("")) {

								// Sin registros en la caché o sin datos nuevos
								// se borra el Lastid
								if (iTotReg <= 0 || c <= 0)
									lastid = "";

							}

							// While more data is pending, the key of the last stored record is
							// remembered and the next page is requested from LASTID. The method
							// then returns null.
							if (!lastid.equals("")) {
								_app.SetLastIdSitiosContactosAmbitos(lastidCache);

								_app.wsCl()
										.datosTabla("sitios_contactos_ambitos", true, false,
												lastid);

							} else {

								_app.SetLastIdSitiosContactosAmbitos("");

							}

						}

					}
				}
			}

			// A load finishing without Term_CargarSitiosModif carries rows flagged regModif = 1
			// from the live table into the temporary one, unless a row with the same site, contact
			// and ambit key already arrived. The temporary table then replaces the live one.
			// SELECT * depends on both tables being built from the same CREATE text.
			if (lastid.equals("")
					&& !_app.dbFunc().ValorBooleanoParametro(
							SqlKeys.Term_CargarSitiosModif)) {

				sql = " INSERT INTO Tmp_Sitios_Contactos_Ambitos  SELECT * FROM Sitios_Contactos_Ambitos sca WHERE sca.regModif = 1  AND NOT EXISTS ( SELECT * FROM Tmp_Sitios_Contactos_Ambitos t WHERE T.CodigoSitio = sca.CodigoSitio AND T.NumContacto = sca.NumContacto AND T.CodigoAmbito = sca.CodigoAmbito ) ";
				_app.dbHelp().ExecuteNonQuery(sql);

				_app.dbHelp().ExecuteNonQuery(
						"DROP TABLE IF EXISTS Sitios_Contactos_Ambitos");

				_app.dbHelp().ExecuteNonQuery(
						"ALTER TABLE Tmp_Sitios_Contactos_Ambitos RENAME TO Sitios_Contactos_Ambitos");

			}

			// Rows were written straight into the live table, so the total is recounted from it.
			if (_app.dbFunc().ValorBooleanoParametro(
					SqlKeys.Term_ModificarSitiosContactos)) {

				sql = " SELECT COUNT(*) FROM Sitios_Contactos_Ambitos ";
				iTotReg = _app.dbHelp().ExecuteScalar_Int(sql);

			}

			ActualizarInfoSync("Sitios_Contactos_Ambitos", iTotReg);

			// null tells the caller that another page was requested.
			if (!lastid.equals(""))
				return null;
			else
				return true;

		} catch (Exception e) {

			_app.Log().LogError(
					"Error TablasCache.ActualizarSitiosContactosAmbitos ("
							+ lastid + "): " + sql, e);

			// The temporary table is dropped so the next call starts clean. A failure while
			// dropping is ignored so that the method still returns false.
			String sql3 = "DROP TABLE IF EXISTS Tmp_Sitios_Contactos_Ambitos ";

			try {
				_app.dbHelp().ExecuteNonQuery(sql3);
			} catch (Exception ex) {

			}

			return false;

		}

	}

	/**
	 * This is a full replacement. Incoming rows go into a temporary table, which replaces the live
	 * one only after every row is inserted, so a parse or SQL failure leaves the live table
	 * untouched. An input with no rows still replaces it with an empty table.
	 */
	public synchronized boolean ActualizarTiposServiciosCalif(
			SoapObject pDatos) {

		String sql = "";

		try {

			if (pDatos == null) {

				return false;

			}

			sql = _app.dbHelp().sqlTipServCalif;

			sql = sql.replace("IF NOT EXISTS TiposServicios_CalifIncd ",
					"IF NOT EXISTS Tmp_TiposServicios_CalifIncd ");

			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "DELETE FROM Tmp_TiposServicios_CalifIncd ";
			_app.dbHelp().ExecuteNonQuery(sql);

			int cnt = 0;
			for (int propCont = 0; propCont < pDatos.getPropertyCount(); propCont++) {
				SoapObject todosTiposServicios = (SoapObject) pDatos
						.getProperty(propCont);

				if (todosTiposServicios != null) {
					if (todosTiposServicios.getPropertyCount() > 0) {

						SoapObject lstTiposServicios = (SoapObject) todosTiposServicios
								.getProperty(0);
						if (lstTiposServicios.getPropertyCount() > 0) {

							for (int cnt2 = 0; cnt2 < lstTiposServicios
									.getPropertyCount(); cnt2++) {

								SoapObject valProp = (SoapObject) lstTiposServicios
										.getProperty(cnt2);
								if (valProp != null) {
									// Entries without CodigoTipoServicio are skipped. Missing
									// optional fields keep their defaults of 0 or empty text.
									if (valProp
											.hasProperty("CodigoTipoServicio")) {

										int mCodigoTipoServicio = 0;
										int mCodigoInterno = 0;
										String mCodigoCalificacion = "";
										String mCalificacion = "";
										String mColor = "";

										if (valProp
												.hasProperty("CodigoTipoServicio"))

											mCodigoTipoServicio = Integer.parseInt(valProp
													.getProperty(
															"CodigoTipoServicio")
													.toString());

										if (valProp
												.hasProperty("CodigoInterno"))

											mCodigoInterno = Integer.parseInt(valProp
													.getProperty(
															"CodigoInterno")
													.toString());

										if (valProp
												.hasProperty("CodigoCalificacion")) {
											mCodigoCalificacion = valProp
													.getProperty(
															"CodigoCalificacion")
													.toString();
											// An empty element arrives as anyType{} and is stored
											// as empty text.
											if (mCodigoCalificacion
													.equals("anyType{}"))
												mCodigoCalificacion = "";
										}

										if (valProp
												.hasProperty("Calificacion")) {
											mCalificacion = valProp
													.getProperty("Calificacion")
													.toString();
											if (mCalificacion
													.equals("anyType{}"))
												mCalificacion = "";
										}

										if (valProp.hasProperty("Color")) {
											mColor = valProp
													.getProperty("Color")
													.toString();
											if (mColor.equals("anyType{}"))
												mColor = "";
										}

										int mIdIcono = 0;

										if (valProp.hasProperty("IdIcono")) {
											// A non-numeric value throws and aborts the whole
											// load.
											mIdIcono = Integer.parseInt(valProp
													.getProperty("IdIcono")
													.toString());
										}

										int mOrden = 0;

										if (valProp.hasProperty("Orden")) {
											mOrden = Integer.parseInt(valProp
													.getProperty("Orden")
													.toString());
										}

										double mValor = 0;

										if (valProp.hasProperty("Valor")) {
											mValor = Double.parseDouble(valProp
													.getProperty("Valor")
													.toString());

										}

										// Borrado tipo boolean

										int mBorrado = 0;

										// Stored as 1 only when the text is exactly true,
										// otherwise 0.
										if (valProp.hasProperty("Descatalogado")) {
											if (valProp.getProperty("Descatalogado")
													.toString().equals("true"))
												mBorrado = 1;
										}

										sql = " INSERT INTO Tmp_TiposServicios_CalifIncd "
												+ "( "

												+ " CodigoTipoServicio, CodigoInterno, CodigoCalificacion, "

												+

												" Calificacion, Color, IdIcono, "

												+

												"Orden, Descatalogado, "

												+

												" Valor "

												+

												" ) VALUES (  "

												+

												String.valueOf(mCodigoTipoServicio)
												+ ",  "

												+

												String.valueOf(mCodigoInterno)
												+ ",  "

												+

												"'"
												+ mCodigoCalificacion.replace(
														"'", "''") + "',  "

												+

												"'"
												+ mCalificacion.replace("'",
														"''") + "',  "

												+

												"'" + mColor.replace("'", "''")
												+ "',  "

												+

												String.valueOf(mIdIcono)
												+ ",  "

												+

												String.valueOf(mOrden) + ",  "

												+

												String.valueOf(mBorrado) + ",  "

												+

												String.valueOf(mValor)
														.replace(",", ".")
												+ " "

												+

												" ) ";

										_app.dbHelp().ExecuteNonQuery(sql);

										cnt++;

									}
								}
							}
						}

					}
				}
			}

			// The old table is dropped only after all inserts have succeeded.
			sql = "DROP TABLE IF EXISTS TiposServicios_CalifIncd";
			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "ALTER TABLE Tmp_TiposServicios_CalifIncd RENAME TO TiposServicios_CalifIncd";
			_app.dbHelp().ExecuteNonQuery(sql);

			// Records the number of rows inserted, not the number received.
			ActualizarInfoSync("TiposServicios_CalifIncd", cnt);

			return true;

		} catch (Exception e) {

			_app.Log().LogError(
					"Error TablasCache.ActualizarTiposServiciosCalif.", e);

			String sql3 = "DROP TABLE IF EXISTS Tmp_TiposServicios_CalifIncd";

			try {
				_app.dbHelp().ExecuteNonQuery(sql3);
			} catch (Exception ex) {

			}

			return false;

		}

	}

	/**
	 * Same full-replacement scheme: the temporary table takes the live table's place only after
	 * every row is inserted.
	 */
	public synchronized boolean ActualizarTiposSitiosTiposServicios(
			SoapObject pDatos) {

		String sql = "";

		try {

			if (pDatos == null) {

				return false;

			}

			sql = _app.dbHelp().sqlTipSitTipServ;

			sql = sql.replace("IF NOT EXISTS TiposSitios_TiposServicios ",
					"IF NOT EXISTS Tmp_TiposSitios_TiposServicios ");

			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "DELETE FROM Tmp_TiposSitios_TiposServicios ";
			_app.dbHelp().ExecuteNonQuery(sql);

			int cnt = 0;
			for (int propCont = 0; propCont < pDatos.getPropertyCount(); propCont++) {
				SoapObject todosTiposSitiosTiposServicios = (SoapObject) pDatos
						.getProperty(propCont);

				if (todosTiposSitiosTiposServicios != null) {
					if (todosTiposSitiosTiposServicios.getPropertyCount() > 0) {

						SoapObject lstTiposSitiosTiposServicios = (SoapObject) todosTiposSitiosTiposServicios
								.getProperty(0);
						if (lstTiposSitiosTiposServicios.getPropertyCount() > 0) {

							for (int cnt2 = 0; cnt2 < lstTiposSitiosTiposServicios
									.getPropertyCount(); cnt2++) {

								SoapObject valProp = (SoapObject) lstTiposSitiosTiposServicios
										.getProperty(cnt2);
								if (valProp != null) {
									// Entries missing any of the three keys are skipped, so the
									// presence checks below always pass.
									if (valProp.hasProperty("CodigoTipoSitio")
											&& valProp
													.hasProperty("CodigoArea")
											&& valProp
													.hasProperty("TipoServicio")) {

										String mCodigoTipoSitio = "";
										String mCodigoArea = "";
										int mTipoServicio = 0;

										if (valProp
												.hasProperty("CodigoTipoSitio")) {
											mCodigoTipoSitio = valProp
													.getProperty(
															"CodigoTipoSitio")
													.toString();
											if (mCodigoTipoSitio
													.equals("anyType{}"))
												mCodigoTipoSitio = "";
										}

										if (valProp.hasProperty("CodigoArea")) {
											mCodigoArea = valProp.getProperty(
													"CodigoArea").toString();
											if (mCodigoArea.equals("anyType{}"))
												mCodigoArea = "";
										}

										if (valProp.hasProperty("TipoServicio"))
											mTipoServicio = Integer.parseInt(valProp
													.getProperty("TipoServicio")
													.toString());

										sql = " INSERT INTO Tmp_TiposSitios_TiposServicios "
												+ "( "

												+ " CodigoTipoSitio, CodigoArea, TipoServicio "

												+ " ) VALUES (  "

												+

												"'"
												+ mCodigoTipoSitio.replace(
														"'", "''") + "',  "

												+

												"'"
												+ mCodigoArea.replace("'", "''")
												+ "',  "

												+

												String.valueOf(mTipoServicio)
												+ " "

												+ " ) ";

										_app.dbHelp().ExecuteNonQuery(sql);

										cnt++;

									}
								}
							}
						}

					}
				}
			}

			sql = "DROP TABLE IF EXISTS TiposSitios_TiposServicios";
			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "ALTER TABLE Tmp_TiposSitios_TiposServicios RENAME TO TiposSitios_TiposServicios";
			_app.dbHelp().ExecuteNonQuery(sql);

			ActualizarInfoSync("TiposSitios_TiposServicios", cnt);

			return true;

		} catch (Exception e) {

			_app.Log().LogError(
					"Error TablasCache.ActualizarTiposSitiosTiposServicios.", e);

			String sql3 = "DROP TABLE IF EXISTS Tmp_TiposSitios_TiposServicios";

			try {
				_app.dbHelp().ExecuteNonQuery(sql3);
			} catch (Exception ex) {

			}

			return false;

		}

	}

	/**
	 * Same full-replacement scheme for GruposEmpleados. Only Codigo is required, and the other
	 * fields default to empty text or 0.
	 */
	public synchronized boolean ActualizarGruposEmpleados(SoapObject pDatos) {

		String sql = "";

		try {

			if (pDatos == null) {

				return false;

			}

			sql = _app.dbHelp().sqlGrupEmpl;

			sql = sql.replace("IF NOT EXISTS GruposEmpleados ",
					"IF NOT EXISTS Tmp_GruposEmpleados ");

			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "DELETE FROM Tmp_GruposEmpleados ";
			_app.dbHelp().ExecuteNonQuery(sql);

			int cnt = 0;
			for (int propCont = 0; propCont < pDatos.getPropertyCount(); propCont++) {
				SoapObject todosGruposEmpleados = (SoapObject) pDatos
						.getProperty(propCont);

				if (todosGruposEmpleados != null) {
					if (todosGruposEmpleados.getPropertyCount() > 0) {

						SoapObject lstGruposEmpleados = (SoapObject) todosGruposEmpleados
								.getProperty(0);
						if (lstGruposEmpleados.getPropertyCount() > 0) {

							for (int cnt2 = 0; cnt2 < lstGruposEmpleados
									.getPropertyCount(); cnt2++) {

								SoapObject valProp = (SoapObject) lstGruposEmpleados
										.getProperty(cnt2);
								if (valProp != null) {
									if (valProp.hasProperty("Codigo")) {

										String mCodigo = "";
										String mDescripcion = "";
										String mArea = "";

										if (valProp.hasProperty("Codigo")) {

											mCodigo = valProp.getProperty(
													"Codigo").toString();
											if (mCodigo.equals("anyType{}"))
												mCodigo = "";

										}

										if (valProp.hasProperty("Descripcion")) {

											mDescripcion = valProp
													.getProperty("Descripcion")
													.toString();
											if (mDescripcion
													.equals("anyType{}"))
												mDescripcion = "";
										}

										int mIdIcono = 0;

										if (valProp.hasProperty("IdIcono")) {

											mIdIcono = Integer.parseInt(valProp
													.getProperty("IdIcono")
													.toString());

										}

										if (valProp.hasProperty("Area")) {

											mArea = valProp.getProperty("Area")
													.toString();
											if (mArea.equals("anyType{}"))
												mArea = "";

										}

										int mMargenFichajes = 0;

										if (valProp
												.hasProperty("MargenFichajes")) {

											// A non-numeric MargenFichajes or IdIcono throws and
											// aborts the load, and the live table is kept.
											mMargenFichajes = Integer.parseInt(valProp
													.getProperty(
															"MargenFichajes")
													.toString());

										}

										sql = " INSERT INTO Tmp_GruposEmpleados "
												+ "( "

												+ " Codigo, Descripcion, IdIcono, "

												+

												"Area, MargenFichajes "

												+

												" ) VALUES (  "

												+

												"'"
												+ mCodigo.replace("'", "''")
												+ "',  "

												+

												"'"
												+ mDescripcion.replace("'",
														"''") + "',  "

												+

												String.valueOf(mIdIcono)
												+ ",  "

												+

												"'" + mArea.replace("'", "''")
												+ "',  "

												+

												String.valueOf(mMargenFichajes)
												+ " "

												+ " ) ";

										_app.dbHelp().ExecuteNonQuery(sql);

										cnt++;

									}
								}
							}
						}

					}
				}
			}

			sql = "DROP TABLE IF EXISTS GruposEmpleados";
			_app.dbHelp().ExecuteNonQuery(sql);

			sql = "ALTER TABLE Tmp_GruposEmpleados RENAME TO GruposEmpleados";
			_app.dbHelp().ExecuteNonQuery(sql);

			ActualizarInfoSync("GruposEmpleados", cnt);

			return true;

		} catch (Exception e) {

			_app.Log().LogError("Error TablasCache.ActualizarGruposEmpleados.",
					e);

			String sql3 = "DROP TABLE IF EXISTS Tmp_GruposEmpleados ";

			try {
				_app.dbHelp().ExecuteNonQuery(sql3);
			} catch (Exception ex) {

			}

			return false;

		}

	}

}
