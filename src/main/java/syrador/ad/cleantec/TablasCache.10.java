package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps the local cache tables filled from the SOAP lists. Each method builds a Tmp_ copy of one
 * table, fills it and swaps it in for the real table. All methods are synchronized on the same
 * instance, so only one rebuild runs at a time and two rebuilds never share a Tmp_ table.
 */
public class TablasCache
{
	/**
	 * 
	 * Clase para manejar las tablas de cach?.
	 *
	 */

	private CleanTECApp _app;



	/**
	 * Returns true only when the TiposServicios_Incidencias table has been replaced. A null list
	 * returns false and leaves the current table as it is.
	 */
	public synchronized boolean ActualizarTiposServiciosInc(SoapObject listaTips)
	{
		if(listaTips == null) return false;

		boolean res = false;
		String sSql = null;
		SimpleDateFormat dtParse = null;
		SimpleDateFormat dtFormat = null;
		int cont=0;

		try
		{
			//Crear la tabla Temporal.
			sSql = _app.dbHelp().sqlTipServInc.replace("IF NOT EXISTS TiposServicios_Incidencias ", "IF NOT EXISTS Tmp_TiposServicios_Incidencias ");
			// The replace needs sqlTipServInc to contain this exact text, with the trailing space.
			// If the text differs, nothing is replaced and no Tmp_ table is created for the DELETE
			// and INSERTs below.
			_app.dbHelp().ExecuteNonQuery(sSql);
			// IF NOT EXISTS keeps a Tmp_ table left over from an earlier run, so its old rows are
			// cleared first.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposServicios_Incidencias ");

			//Recorrer el listaTips...
			SoapObject soGrupo = null;
			SoapObject soData = null;
			SoapObject soIndicador = null;
			int iCodigoTipoServicio = 0;
			int iCodigoInterno = 0;
			String  sCodigoIncidencia = "";
			String  sIncidencia = "";
			String  sColor = "";
			int iIdIcono = 0;
			int iOrden = 0;
			int iDescatalogado = 0;
			int iNuevoServicio = 0;
			int iDias = 0;
			Date dHora = null;
			String  sGrupoIncidencia = "";

			// These are local to the call because SimpleDateFormat instances must not be shared
			// between threads. The fixed locale keeps the text the same on any device.
			dtParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);


			// The list is read as group, then property 0 of the group, then elements. Only the
			// first child of each group is read. Null or empty groups are skipped, but soData must
			// be a SoapObject or the cast throws.
			for(int i=0; i<listaTips.getPropertyCount(); i++)
			{
				soGrupo = (SoapObject)listaTips.getProperty(i);
				if(soGrupo != null && soGrupo.getPropertyCount()>0)
				{
					soData = (SoapObject)soGrupo.getProperty(0);
					if(soData.getPropertyCount()>0)
					{
						for(int iInd=0; iInd<soData.getPropertyCount(); iInd++)
						{
							soIndicador = (SoapObject) soData.getProperty(iInd);
							// Elements without CodigoTipoServicio are skipped and not counted.
							if(soIndicador !=null && soIndicador.hasProperty("CodigoTipoServicio"))
							{
								//Recuperar todos los datos del soIndicador.
								iCodigoTipoServicio = (soIndicador.hasProperty("CodigoTipoServicio")) ? Integer.parseInt(soIndicador.getProperty("CodigoTipoServicio").toString()) : 0;
								iCodigoInterno = (soIndicador.hasProperty("CodigoInterno")) ? Integer.parseInt(soIndicador.getProperty("CodigoInterno").toString()) : 0;
								sCodigoIncidencia = (soIndicador.hasProperty("CodigoIncidencia")) ? soIndicador.getProperty("CodigoIncidencia").toString() : "";
								// ksoap2 renders an empty element as "anyType{}", which is stored
								// as an empty string.
								sCodigoIncidencia = (sCodigoIncidencia.equals("anyType{}")) ? "" : sCodigoIncidencia;
								sIncidencia = (soIndicador.hasProperty("Incidencia")) ? soIndicador.getProperty("Incidencia").toString() : "";
								sIncidencia = (sIncidencia.equals("anyType{}")) ? "" : sIncidencia;
								sColor = (soIndicador.hasProperty("Color")) ? soIndicador.getProperty("Color").toString() : "";
								sColor = (sColor.equals("anyType{}")) ? "" : sColor;
								iIdIcono = (soIndicador.hasProperty("IdIcono")) ? Integer.parseInt(soIndicador.getProperty("IdIcono").toString()) : 0;
								iOrden = (soIndicador.hasProperty("Orden")) ? Integer.parseInt(soIndicador.getProperty("Orden").toString()) : 0;
								// Flags become 1 only for the exact text "true". "True" or "1"
								// give 0.
								iDescatalogado = (soIndicador.hasProperty("Descatalogado") && soIndicador.getProperty("Descatalogado").toString().equals("true")) ? 1 : 0;
								iNuevoServicio = (soIndicador.hasProperty("NuevoServicio")) ? Integer.parseInt(soIndicador.getProperty("NuevoServicio").toString()) : 0;
								iDias = (soIndicador.hasProperty("Dias")) ? Integer.parseInt(soIndicador.getProperty("Dias").toString()) : 0;
								// Keeps the first 19 characters, "yyyy-MM-ddTHH:mm:ss", and turns
								// the T into a space. Any fraction or zone suffix is dropped, so
								// the value is read in the device time zone. Text shorter than 19
								// characters throws and stops the rebuild.
								dHora = (soIndicador.hasProperty("Hora")) ? dtParse.parse(soIndicador.getProperty("Hora").toString().substring(0, 19).replace("T", " ")) : new FechaVacia().getDate();

								sGrupoIncidencia = (soIndicador.hasProperty("GrupoIncidencia")) ? soIndicador.getProperty("GrupoIncidencia").toString() : "";
								sGrupoIncidencia = (sGrupoIncidencia.equals("anyType{}")) ? "" : sGrupoIncidencia;

								// Text values go inside single quotes with each quote doubled, so
								// d'eau is written as 'd''eau'. Numbers and 0/1 flags go in
								// without quotes.
								sSql = " INSERT INTO Tmp_TiposServicios_Incidencias (" +
										"  CodigoTipoServicio, CodigoInterno, CodigoIncidencia," +
										"  Incidencia, Color, IdIcono, Orden, Descatalogado," +
										"  NuevoServicio, Dias, Hora, GrupoIncidencia" +
										"  ) VALUES (" +
										"  " + String.valueOf(iCodigoTipoServicio) + ",  " + String.valueOf(iCodigoInterno) + ",  '" + sCodigoIncidencia.replace("'", "''") + "'," +
										"  '" + sIncidencia.replace("'", "''") + "',  '" + sColor.replace("'", "''") + "',  " + String.valueOf(iIdIcono) + ",  " + String.valueOf(iOrden) + ",  " + String.valueOf(iDescatalogado) + "," +
										"  " + String.valueOf(iNuevoServicio) + ",  " + String.valueOf(iDias) + ",  '" + dtFormat.format(dHora) + "',  '" + sGrupoIncidencia.replace("'", "''") + "'" +
										"  ) ";

								_app.dbHelp().ExecuteNonQuery(sSql);
								// Counts only rows actually inserted. The count is passed to
								// ActualizarInfoSync.
								cont++;
							}
						}
					}
				}
			}

			//Actualizar la tabla Real con la Temporal.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios_Incidencias");
			// The old table is dropped first because RENAME TO fails while the target name still
			// exists.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_Incidencias RENAME TO TiposServicios_Incidencias");

			// Set only after the new table has taken the real name.
			res = true;

			//Actualizar la Informaci?n de Sincronizaci?n.
			ActualizarInfoSync("TiposServicios_Incidencias", cont);

		}
		catch(Exception e)
		{
			// Any failure drops every row gathered so far and the method returns false.
			_app.Log().LogError("Error TablasCache.ActualizarTiposServiciosInc.", e);

			//Eliminar la tabla Temporal.
			try
			{
				// Errors from this cleanup are ignored so that the original failure still returns
				// false.
				sSql = "DROP TABLE IF EXISTS Tmp_TiposServicios_Incidencias";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}
			catch (Exception ex) { }

			res = false;
		}

		return res;
	}



	/**
	 * Rebuilds GruposTiposIncidencias the same way. Elements are kept only when they have
	 * CodigoInterno. Rows have no date column.
	 */
	public synchronized boolean ActualizarGruposTiposIncidencias(SoapObject listaGrpTypes)
	{
		if(listaGrpTypes == null) return false;

		boolean res = false;
		String sSql = "";
		int cont = 0;

		try
		{
			//Crear la tabla Temporal.
			sSql = _app.dbHelp().sqlGrpTipInc.replace("IF NOT EXISTS GruposTiposIncidencias ", "IF NOT EXISTS Tmp_GruposTiposIncidencias ");
			_app.dbHelp().ExecuteNonQuery(sSql);
			// Clears rows left in a Tmp_ table that survived an earlier run.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposTiposIncidencias ");


			//Recorrer el listaGrpTypes...
			SoapObject soPrincipal = null;
			SoapObject soData = null;
			SoapObject soElement = null;
			int iCodigoInterno = 0;
			String  sCodigo = "";
			String  sDescripcion = "";
			String  sCodigoArea = "";
			int iDescatalogado = 0;
			String  sObservaciones = "";
			String  sRowGuid = "";


			for(int i=0; i<listaGrpTypes.getPropertyCount(); i++)
			{
				soPrincipal = (SoapObject)listaGrpTypes.getProperty(i);
				if(soPrincipal !=null && soPrincipal.getPropertyCount()>0)
				{
					// Only property 0 of each entry is read. It must be a SoapObject.
					soData = (SoapObject) soPrincipal.getProperty(0);
					if(soData.getPropertyCount()>0)
					{
						for(int iData=0; iData<soData.getPropertyCount(); iData++)
						{
							soElement = (SoapObject) soData.getProperty(iData);
							if(soElement !=null && soElement.hasProperty("CodigoInterno"))
							{
								//Recuperar todos los datos del soElement.
								iCodigoInterno = (soElement.hasProperty("CodigoInterno")) ? Integer.parseInt(soElement.getProperty("CodigoInterno").toString()) : 0;
								sCodigo = (soElement.hasProperty("Codigo")) ? soElement.getProperty("Codigo").toString() : "";
								sCodigo = (sCodigo.equals("anyType{}")) ? "" : sCodigo;
								sDescripcion = (soElement.hasProperty("Descripcion")) ? soElement.getProperty("Descripcion").toString() : "";
								sDescripcion = (sDescripcion.equals("anyType{}")) ? "" : sDescripcion;
								sCodigoArea = (soElement.hasProperty("CodigoArea")) ? soElement.getProperty("CodigoArea").toString() : "";
								sCodigoArea = (sCodigoArea.equals("anyType{}")) ? "" : sCodigoArea;
								// Only the exact text "true" gives 1.
								iDescatalogado = (soElement.hasProperty("Descatalogado") && soElement.getProperty("Descatalogado").toString().equals("true")) ? 1 : 0;
								sObservaciones = (soElement.hasProperty("Observaciones")) ? soElement.getProperty("Observaciones").toString() : "";
								sObservaciones = (sObservaciones.equals("anyType{}")) ? "" : sObservaciones;
								sRowGuid = (soElement.hasProperty("rowguid")) ? soElement.getProperty("rowguid").toString() : "";
								sRowGuid = (sRowGuid.equals("anyType{}")) ? "" : sRowGuid;


								sSql = " INSERT INTO Tmp_GruposTiposIncidencias (" +
										"  CodigoInterno, Codigo, Descripcion," +
										"  CodigoArea, Descatalogado," +
										"  Observaciones, rowguid" +
										"  ) VALUES (" +
										"  " + String.valueOf(iCodigoInterno) + ",  '" + sCodigo.replace("'", "''") + "',  '" + sDescripcion.replace("'", "''") + "'," +
										"  '" + sCodigoArea.replace("'", "''") + "',  " + String.valueOf(iDescatalogado) + "," +
										"  '" + sObservaciones.replace("'", "''") + "',  '" + sRowGuid.replace("'", "''") + "'" +
										"  ) ";

								_app.dbHelp().ExecuteNonQuery(sSql);
								cont++;
							}
						}
					}
				}
			}


			//Actualizar la tabla Real con la Temporal.
			sSql = "DROP TABLE IF EXISTS GruposTiposIncidencias";
			// The drop must come before the rename, which fails while GruposTiposIncidencias
			// exists.
			_app.dbHelp().ExecuteNonQuery(sSql);
			sSql = "ALTER TABLE Tmp_GruposTiposIncidencias RENAME TO GruposTiposIncidencias";
			_app.dbHelp().ExecuteNonQuery(sSql);

			res = true;

			//Actualizar la Informaci?n de Sincronizaci?n.
			ActualizarInfoSync("GruposTiposIncidencias", cont);
		}
		catch (Exception e)
		{
			_app.Log().LogError("Error TablasCache.ActualizarGruposTiposIncidencias.", e);

			//Eliminar la tabla Temporal.
			try
			{
				sSql = "DROP TABLE IF EXISTS Tmp_GruposTiposIncidencias";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}
			catch (Exception ex) { }

			res = false;
		}
	
		return res;
	}



	/**
	 * Rebuilds GruposTiposIncidencias_Incidencias. Elements are kept only when they have
	 * CodigoGrupo. Besides the incidence fields, each row stores rowguid.
	 */
	public synchronized boolean ActualizarGruposTiposIncidencias_Incidencias(SoapObject listaGrpTypesInc)
	{
		if(listaGrpTypesInc == null) return false;

		boolean res = false;
		String sSql = null;
		SimpleDateFormat dtParse = null;
		SimpleDateFormat dtFormat = null;
		int cont=0;

		try
		{
			//Crear la tabla Temporal.
			sSql = _app.dbHelp().sqlGrpTipIncIncidencias.replace("IF NOT EXISTS GruposTiposIncidencias_Incidencias ", "IF NOT EXISTS Tmp_GruposTiposIncidencias_Incidencias ");
			_app.dbHelp().ExecuteNonQuery(sSql);
			// Clears rows left in a Tmp_ table that survived an earlier run.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposTiposIncidencias_Incidencias ");


			//Recorrer el listaGrpTypesInc...
			SoapObject soPrincipal = null;
			SoapObject soData = null;
			SoapObject soElement = null;
			int iCodigoGrupo = 0;
			int iCodigoInterno = 0;
			String  sCodigoIncidencia = "";
			String  sIncidencia = "";
			String  sColor = "";
			int iIdIcono = 0;
			int iOrden = 0;
			int iDescatalogado = 0;
			int iNuevoServicio = 0;
			int iDias = 0;
			Date dHora = null;
			String  sRowGuid = "";
			String  sGrupoIncidencia = "";


			// Separate local formatters, as in ActualizarTiposServiciosInc.
			dtParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);


			for(int i=0; i<listaGrpTypesInc.getPropertyCount(); i++)
			{
				soPrincipal = (SoapObject)listaGrpTypesInc.getProperty(i);
				if(soPrincipal !=null && soPrincipal.getPropertyCount()>0)
				{
					soData = (SoapObject) soPrincipal.getProperty(0);
					if(soData.getPropertyCount()>0)
					{
						for(int iData=0; iData<soData.getPropertyCount(); iData++)
						{
							soElement = (SoapObject) soData.getProperty(iData);
							// Elements without CodigoGrupo are skipped and not counted.
							if(soElement !=null && soElement.hasProperty("CodigoGrupo"))
							{
								//Recuperar todos los datos del soElement.
								iCodigoGrupo = (soElement.hasProperty("CodigoGrupo")) ? Integer.parseInt(soElement.getProperty("CodigoGrupo").toString()) : 0;
								iCodigoInterno = (soElement.hasProperty("CodigoInterno")) ? Integer.parseInt(soElement.getProperty("CodigoInterno").toString()) : 0;
								sCodigoIncidencia = (soElement.hasProperty("CodigoIncidencia")) ? soElement.getProperty("CodigoIncidencia").toString() : "";
								sCodigoIncidencia = (sCodigoIncidencia.equals("anyType{}")) ? "" : sCodigoIncidencia;
								sIncidencia = (soElement.hasProperty("Incidencia")) ? soElement.getProperty("Incidencia").toString() : "";
								sIncidencia = (sIncidencia.equals("anyType{}")) ? "" : sIncidencia;
								sColor = (soElement.hasProperty("Color")) ? soElement.getProperty("Color").toString() : "";
								sColor = (sColor.equals("anyType{}")) ? "" : sColor;
								iIdIcono = (soElement.hasProperty("IdIcono")) ? Integer.parseInt(soElement.getProperty("IdIcono").toString()) : 0;
								iOrden = (soElement.hasProperty("Orden")) ? Integer.parseInt(soElement.getProperty("Orden").toString()) : 0;
								iDescatalogado = (soElement.hasProperty("Descatalogado") && soElement.getProperty("Descatalogado").toString().equals("true")) ? 1 : 0;
								iNuevoServicio = (soElement.hasProperty("NuevoServicio")) ? Integer.parseInt(soElement.getProperty("NuevoServicio").toString()) : 0;
								iDias = (soElement.hasProperty("Dias")) ? Integer.parseInt(soElement.getProperty("Dias").toString()) : 0;
								// Same 19-character cut as above. Shorter text throws, and the
								// previous table stays.
								dHora = (soElement.hasProperty("Hora")) ? dtParse.parse(soElement.getProperty("Hora").toString().substring(0, 19).replace("T", " ")) : new FechaVacia().getDate();
								sGrupoIncidencia = (soElement.hasProperty("GrupoIncidencia")) ? soElement.getProperty("GrupoIncidencia").toString() : "";
								sGrupoIncidencia = (sGrupoIncidencia.equals("anyType{}")) ? "" : sGrupoIncidencia;
								sRowGuid = (soElement.hasProperty("rowguid")) ? soElement.getProperty("rowguid").toString() : "";
								sRowGuid = (sRowGuid.equals("anyType{}")) ? "" : sRowGuid;


								sSql = " INSERT INTO Tmp_GruposTiposIncidencias_Incidencias (" +
										"  CodigoGrupo, CodigoInterno, CodigoIncidencia, Incidencia," +
					                    "  Color, IdIcono, Orden, Descatalogado, NuevoServicio, Dias, Hora," +
					                    "  rowguid, GrupoIncidencia" +
					                    "  ) VALUES (" +
										"  " + String.valueOf(iCodigoGrupo) + ",  " + String.valueOf(iCodigoInterno) + ",  '" + sCodigoIncidencia.replace("'", "''") + "',  '" + sIncidencia.replace("'", "''") + "'," +
										"  '" + sColor.replace("'", "''") + "',  " + String.valueOf(iIdIcono) + ",  " + String.valueOf(iOrden) + ",  " + String.valueOf(iDescatalogado) + ",  " + String.valueOf(iNuevoServicio) + ",  " + String.valueOf(iDias) + ",  '" + dtFormat.format(dHora) + "'," +
										"  '" + sRowGuid.replace("'", "''") + "',  '" + sGrupoIncidencia.replace("'", "''") + "'" +
										"  ) ";

								_app.dbHelp().ExecuteNonQuery(sSql);
								cont++;
							}
						}
					}
				}
			}


			//Actualizar la tabla Real con la Temporal.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS GruposTiposIncidencias_Incidencias");
			// Drop first, since RENAME TO fails while the name exists.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_GruposTiposIncidencias_Incidencias RENAME TO GruposTiposIncidencias_Incidencias");

			res = true;

			//Actualizar la Informaci?n de Sincronizaci?n.
			ActualizarInfoSync("GruposTiposIncidencias_Incidencias", cont);

		}
		catch(Exception e)
		{
			_app.Log().LogError("Error TablasCache.ActualizarGruposTiposIncidencias_Incidencias.", e);

			//Eliminar la tabla Temporal.
			try
			{
				sSql = "DROP TABLE IF EXISTS Tmp_GruposTiposIncidencias_Incidencias";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}
			catch (Exception ex) { }

			res = false;
		}

		return res;
	}



	/**
	 * Rebuilds TiposSitios. Elements are kept only when they have Codigo. Apart from IdIcono,
	 * every number is a flag that is 1 only for the text "true".
	 */
	public synchronized boolean ActualizarTiposSitios(SoapObject listaTiposLugares)
	{
		if(listaTiposLugares == null) return false;

		boolean res = false;
		String sSql = null;
		int cont = 0;

		try
		{
			//Crear la tabla Temporal.
			sSql = _app.dbHelp().sqlTipSit.replace("IF NOT EXISTS TiposSitios ", "IF NOT EXISTS Tmp_TiposSitios ");
			_app.dbHelp().ExecuteNonQuery(sSql);
			// Clears rows left in a Tmp_ table that survived an earlier run.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposSitios ");

			//Recorrer el listaTiposLugares...
			SoapObject soPrincipal = null;
			SoapObject soData = null;
			SoapObject soElement = null;
			String  sCodigo = "";
			String  sDescripcion = "";
			int iIdIcono = 0;
			int iRegistroPadre = 0;
			int iTraspasable = 0;
			int iDireccion = 0;
			int iPadreObligatorio = 0;

			for(int i=0; i<listaTiposLugares.getPropertyCount(); i++)
			{
				soPrincipal = (SoapObject)listaTiposLugares.getProperty(i);
				if(soPrincipal !=null && soPrincipal.getPropertyCount()>0)
				{
					soData = (SoapObject) soPrincipal.getProperty(0);
					if(soData.getPropertyCount()>0)
					{
						for(int iData=0; iData<soData.getPropertyCount(); iData++)
						{
							soElement = (SoapObject) soData.getProperty(iData);
							if(soElement !=null && soElement.hasProperty("Codigo"))
							{
								//Recuperar todos los datos del soElement.
								sCodigo = (soElement.hasProperty("Codigo")) ? soElement.getProperty("Codigo").toString() : "";
								sCodigo = (sCodigo.equals("anyType{}")) ? "" : sCodigo;
								sDescripcion = (soElement.hasProperty("Descripcion")) ? soElement.getProperty("Descripcion").toString() : "";
								sDescripcion = (sDescripcion.equals("anyType{}")) ? "" : sDescripcion;
								// IdIcono is the only value parsed as an integer here. Non-numeric
								// text stops the rebuild.
								iIdIcono = (soElement.hasProperty("IdIcono")) ? Integer.parseInt(soElement.getProperty("IdIcono").toString()) : 0;
								iRegistroPadre = (soElement.hasProperty("RegistroPadre") && soElement.getProperty("RegistroPadre").toString().equals("true")) ? 1 : 0;
								iTraspasable = (soElement.hasProperty("Traspasable") && soElement.getProperty("Traspasable").toString().equals("true")) ? 1 : 0;
								iDireccion = (soElement.hasProperty("Direccion") && soElement.getProperty("Direccion").toString().equals("true")) ? 1 : 0;
								iPadreObligatorio = (soElement.hasProperty("PadreObligatorio") && soElement.getProperty("PadreObligatorio").toString().equals("true")) ? 1 : 0;

								sSql = " INSERT INTO Tmp_TiposSitios (" +
										"  Codigo, Descripcion, IdIcono," +
										"  RegistroPadre, Traspasable, Direccion, PadreObligatorio" +
										"  ) VALUES (" +
										"  '" + sCodigo.replace("'", "''") + "',  '" + sDescripcion.replace("'", "''") + "',  " + String.valueOf(iIdIcono) + "," +
										"  " + String.valueOf(iRegistroPadre) + ",  " + String.valueOf(iTraspasable) + ",  " + String.valueOf(iDireccion) + ",  " + String.valueOf(iPadreObligatorio) +
										"  ) ";

								_app.dbHelp().ExecuteNonQuery(sSql);
								cont++;
							}
						}
					}
				}
			}

			//Actualizar la tabla Real con la Temporal.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposSitios");
			// Drop first, since RENAME TO fails while TiposSitios exists.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposSitios RENAME TO TiposSitios");

			res = true;

			//Actualizar la Informaci?n de Sincronizaci?n.
			ActualizarInfoSync("TiposSitios", cont);
		}
		catch (Exception e)
		{
			_app.Log().LogError("Error TablasCache.ActualizarTiposSitios.", e);

			//Eliminar la tabla Temporal.
			try
			{
				sSql = "DROP TABLE IF EXISTS Tmp_TiposSitios";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}
			catch (Exception ex) { }

			res = false;
		}
	
		return res;
	}





}
