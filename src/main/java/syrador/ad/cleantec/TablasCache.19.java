package syrador.ad.cleantec;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

//Clase para guardar los datos de las tablas de la aplicación en caché
public class TablasCache {
	private CleanTECApp _app;

	//-------------------- procesar los resultados de un servicio web --------------------------------

	//Actualizar: tabla Productos
	public synchronized Boolean ActualizarProductos(SoapObject soMdls) {
		final String sF = "ActualizarProductos"; String sSQL="";
		Boolean bResult=false; String sLastId="", sLastIdAux = "";
		try {
			if (soMdls==null) return false;

			int nSoRows = soMdls.getPropertyCount();

			sSQL = _app.dbHelp().sqlProductos;
			_app.dbHelp().ExecuteNonQuery(sSQL);
			// Builds the work table from the Productos definition by swapping the name, so this
			// only works while that exact text appears in sqlProductos.
			sSQL = sSQL.replace("IF NOT EXISTS Productos ", "IF NOT EXISTS Tmp_Productos ");
			_app.dbHelp().ExecuteNonQuery(sSQL);

			sLastId = _app.getLastIdProductos();
			int nRegistros=0;
			// An empty last id means this is the first page, so the work table is emptied; later
			// pages keep adding to it and to the count.
			if (sLastId.equals("")) {
				sSQL = "DELETE FROM Tmp_Productos ";
				_app.dbHelp().ExecuteNonQuery(sSQL);
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos)) {
					sSQL=" SELECT COUNT(*) FROM Productos ";
					nRegistros = _app.dbHelp().ExecuteScalar_Int(sSQL);
				}
			}
			else {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos))
					sSQL=" SELECT COUNT(*) FROM Productos ";
				else
					sSQL=" SELECT COUNT(*) FROM Tmp_Productos ";
				nRegistros = _app.dbHelp().ExecuteScalar_Int(sSQL);
			}

			int nScs=0;
			//recorrer la colección devuelta en el resultado del servicio web
			for (int i=0; i < nSoRows; i++)
			{
				SoapObject soRegEmpr = (SoapObject)soMdls.getProperty(i);
				if (soRegEmpr==null) continue;
				int nRegs = soRegEmpr.getPropertyCount();
				if (nRegs<=0) continue;
				SoapObject soRegs = (SoapObject)soRegEmpr.getProperty(0);
				if (soRegs.getPropertyCount()<=0) continue;

				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

				//fechas de descarga y del servidor, inicialmente vacías
				Date dFecDscrga = new FechaVacia().getDate();
				// FechaVacia acts as the "no date yet" marker; the later equals checks compare
				// against it.
				Date dFechaServs = new FechaVacia().getDate();

				//recorrer la colección de registros/filas devuelta en el resultado del servicio web
				String sDescrip; int nCodPcto, nRet;
				String sCod; String sCodZona; String sCodTipo; String sCodArea; int nCodProv; double nPrecV; double nPrecC;
				String sCdBrr; int nDesch; int nRecyc; int nNDiasTr; int nConsm; int nNSerie; int nLote;
				for (int r=0; r< soRegs.getPropertyCount(); r++ ) {
					SoapObject soReg = (SoapObject)soRegs.getProperty(r);
					// Records without CodigoInterno are skipped, so nCodPcto always comes from the
					// record.
					if (soReg==null) continue; if (!soReg.hasProperty("CodigoInterno")) continue;

					sDescrip=""; nPrecV=0; nPrecC=0;
					// A non-numeric value throws, which ends the method with false; rows already
					// written are kept.
					if (soReg.hasProperty("CodigoInterno")) nCodPcto=Integer.parseInt(soReg.getProperty("CodigoInterno").toString()); else nCodPcto=0;

					//-- Obtener los valores de los campos --
					sCod=""; if (soReg.hasProperty("Codigo")) {sCod = soReg.getProperty("Codigo").toString(); if (sCod.equals("anyType{}")) sCod="";}
					if (soReg.hasProperty("Descripcion")) {sDescrip = soReg.getProperty("Descripcion").toString(); if (sDescrip.equals("anyType{}")) sDescrip="";}

					sCodZona=""; if (soReg.hasProperty("CodigoZona")) {sCodZona = soReg.getProperty("CodigoZona").toString(); if (sCodZona.equals("anyType{}")) sCodZona="";}
					sCodTipo=""; if (soReg.hasProperty("CodigoTipo")) {sCodTipo = soReg.getProperty("CodigoTipo").toString(); if (sCodTipo.equals("anyType{}")) sCodTipo="";}
					sCodArea=""; if (soReg.hasProperty("CodigoArea")) {sCodArea = soReg.getProperty("CodigoArea").toString(); if (sCodArea.equals("anyType{}")) sCodArea="";}
					nCodProv=0; if (soReg.hasProperty("CodigoProveedor")) nCodProv=Integer.parseInt(soReg.getProperty("CodigoProveedor").toString());
					if (soReg.hasProperty("PrecioVenta")) nPrecV = _app.ToDouble(soReg.getProperty("PrecioVenta").toString());
					if (soReg.hasProperty("PrecioCompra")) nPrecC = _app.ToDouble(soReg.getProperty("PrecioCompra").toString());

					sCdBrr=""; if (soReg.hasProperty("CodigoBarras")) {sCdBrr = soReg.getProperty("CodigoBarras").toString(); if (sCdBrr.equals("anyType{}")) sCdBrr="";}
					nDesch = soReg.hasProperty("Desechable") && soReg.getProperty("Desechable").toString().equals("true") ? 1 : 0;
					nRecyc = soReg.hasProperty("Reciclable") && soReg.getProperty("Reciclable").toString().equals("true") ? 1 : 0;

					nNDiasTr=0; if (soReg.hasProperty("MaxDiasTransito")) nNDiasTr=Integer.parseInt(soReg.getProperty("MaxDiasTransito").toString());
					nConsm = soReg.hasProperty("Consumible") && soReg.getProperty("Consumible").toString().equals("true") ? 1 : 0;
					nNSerie = soReg.hasProperty("NumeroSerie") && soReg.getProperty("NumeroSerie").toString().equals("true") ? 1 : 0;
					nLote = soReg.hasProperty("Lote") && soReg.getProperty("Lote").toString().equals("true") ? 1 : 0;

					if (soReg.hasProperty("Hora_Servidor")) {
						// Takes the first 19 characters and replaces the "T" separator with a
						// space to match the format. A shorter value throws.
						dFechaServs = sdf.parse(soReg.getProperty("Hora_Servidor").toString().substring(0,19).replace("T"," "));
						if (dFecDscrga.equals(new FechaVacia().getDate())) {
							// On a continued download the start date saved on the first page is
							// reused; on the first page the server time is saved instead.
							if (!_app.getLastIdProductos().equals(""))
								dFecDscrga=_app.getFechaIniProductos();
							else _app.SetFechaIniProductos(dFechaServs);
							// A stored start date earlier than 2017 is treated as invalid and
							// replaced by the server time.
							if (_app.GetYear(dFecDscrga) < 2017) dFecDscrga = dFechaServs;
						}
					}

					sLastId = ""; if (soReg.hasProperty("LASTID")) {sLastId = soReg.getProperty("LASTID").toString(); if (sLastId.equals("anyType{}")) sLastId="";}  //se usa para continuar requiriendo más registros

					//-- buscar si existe un producto con el mismo código
					String sTabla = "Tmp_Productos"; nRet=0;
					// In this mode rows go straight into Productos as insert-or-update; otherwise
					// every row is inserted into the work table.
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
						sTabla = "Productos";
						sSQL = " SELECT CodigoInterno FROM " + sTabla + " WHERE CodigoInterno = " + String.valueOf(nCodPcto);
						// A non-null result means the code already exists, so nRet=0 selects the
						// update.
						nRet = (_app.dbHelp().ExecuteScalar_Int(sSQL)!=null ? 0 : 1);
					}
					else nRet = 1;

					//si no existe, insertarlo, de lo contrario actualizarlo con el código de servidor 
					if (nRet==1) {  //insertarlo 
						sSQL = " INSERT INTO " + sTabla + " (  CodigoInterno, Codigo, Descripcion,   CodigoZona, CodigoTipo, CodigoArea, CodigoProveedor,   PrecioVenta, PrecioCompra, CodigoBarras,   Desechable, Reciclable, MaxDiasTransito, Consumible, NumeroSerie, Lote ";
						// Single quotes are doubled so text values stay inside their SQL literals.
						sSQL = sSQL + " ) VALUES (  " + String.valueOf(nCodPcto) + ",  '" + sCod.replace("'","''") + "',  '" + sDescrip.replace("'","''") + "',  '" + sCodZona.replace("'","''") + "',  '" + sCodTipo.replace("'","''") + "',  '" + sCodArea.replace("'","''") + "',  " + String.valueOf(nCodProv) + ",  " + String.valueOf(nPrecV).replace(",",".") + ",  " + String.valueOf(nPrecC).replace(",",".") + ",  '" + sCdBrr.replace("'","''") + "',  " + String.valueOf(nDesch) + ",  " + String.valueOf(nRecyc) + ",  " + String.valueOf(nNDiasTr).replace(",",".") + ",  " + String.valueOf(nConsm) + ",  " + String.valueOf(nNSerie) + ",  " + String.valueOf(nLote) + " ";
						sSQL = sSQL + " ) ";
					}
					else {  //actualizarlo
						sSQL = " UPDATE " + sTabla + " SET ";
						sSQL = sSQL + " Codigo = '" + sCod.replace("'","''") + "',  Descripcion = '" + sDescrip.replace("'","''") + "',  CodigoZona = '" + sCodZona.replace("'","''") + "',  CodigoTipo = '" + sCodTipo.replace("'","''") + "',  CodigoArea = '" + sCodArea.replace("'","''") + "', " ;
						sSQL = sSQL + " CodigoProveedor = " + String.valueOf(nCodProv) + ",  PrecioVenta = " + String.valueOf(nPrecV).replace(",",".") + ",  PrecioCompra = " + String.valueOf(nPrecC).replace(",",".") + ",  CodigoBarras = '" + sCdBrr.replace("'","''") + "', ";
						sSQL = sSQL + " Desechable = " + String.valueOf(nDesch) + ",  Reciclable = " + String.valueOf(nRecyc) + ",  MaxDiasTransito = " + String.valueOf(nNDiasTr).replace(",",".") + ",  Consumible = " + String.valueOf(nConsm) + ",  NumeroSerie = " + String.valueOf(nNSerie) + ",  Lote = " + String.valueOf(nLote) + " ";
						sSQL = sSQL + " WHERE CodigoInterno = " + String.valueOf(nCodPcto);
					}
					_app.dbHelp().ExecuteNonQuery(sSQL);

					nRegistros++; nScs++;
					sLastIdAux = String.valueOf(nCodPcto);
				}

				//si se obtuvo una fecha de descarga, guardarla
				if (!dFecDscrga.equals(new FechaVacia().getDate())) {
					if (sLastId.equals("") && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
						_app.SetFechaCargaProductos(dFecDscrga);  //guardar la fecha y hora obtenida
						_app.SetLastIdProductos("");  //borrar el último id para reiniciar
					}
				}
				// A page that stored nothing stops paging, even if the server sent a LASTID.
				if (!sLastId.equals("") && !(nRegistros > 0 && nScs > 0)) sLastId="";
				if (!sLastId.equals("")) {
					// The local last id is the last code stored, while the next request passes the
					// server's LASTID.
					_app.SetLastIdProductos(sLastIdAux);
					_app.wsCl().datosTabla("productos", true, false, sLastId);
				}
				else {
					_app.SetLastIdProductos("");
				}
			}

			//con la descarga completa, conservar los productos locales y los descargados manualmente en los últimos 15 días, y reemplazar la tabla
			if (sLastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
				sSQL = " INSERT INTO Tmp_Productos SELECT * FROM Productos WHERE CodigoInterno < 0 ";
				_app.dbHelp().ExecuteNonQuery(sSQL);
				SimpleDateFormat sdfDia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
				Date dHoy = new Date();
				// 1296000000 ms = 15 days × 86400 s × 1000.
				sSQL = " INSERT INTO Tmp_Productos  SELECT * FROM Productos WHERE DescargaManual > '" + sdfDia.format(new Date(dHoy.getTime() - 1296000000L)) + " 00:00:00' ";
				sSQL = sSQL + " AND NOT CodigoInterno IN ( SELECT CodigoInterno FROM Tmp_Productos ) ";
				_app.dbHelp().ExecuteNonQuery(sSQL);
				// The drop and rename only happen after a full download, so a failed page never
				// replaces Productos.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Productos");
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Productos RENAME TO Productos");
			}

			// Runs on every page, with the count carried over from earlier pages.
			ActualizarInfoSync("Productos", nRegistros);  //actualizar los registros de última actualización

			if (!sLastId.equals("")) return null;  //indicar que se notificó del último id recibido

			return true;
		}
		catch (Exception ex) {
			_app.Log().LogError("Error TablasCache." + sF + " (" + sLastId + "): " + sSQL, ex);
		}
		// Reached only after an exception, because every successful path returns earlier.
		try {  //eliminar de la BD la tabla de trabajo
			sSQL = "DROP TABLE IF EXISTS Tmp_Productos";
			_app.dbHelp().ExecuteNonQuery(sSQL);
		}
		catch (Exception ex) {}
		return bResult;
	}

}
