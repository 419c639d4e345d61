package syrador.ad.cleantec;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityDetallePartesServicios  extends BaseActivity  {

	private int _GridSize = -1;
	
	private Handler mHandler;
	
	private ValorSeleccionadoListener valFlTipSrvSelect;
	private ValorSeleccionadoListener valFlSitioSelect;

	private ObjParteServicio _objParteServicio = new ObjParteServicio();

	private ObjWsFiltrosSitios	_filtroSitios;

	private MyAdapterTable _adptFlTpServ;	// Adaptador gridFlTipServ
	private MyAdapterTable _adptFlSit;		// Adaptador gridFlSitio

	private void CargarGridFicheros_TipoServ(){
		try{
			// Tab 6 is shared by both file grids. Each loader hides it first, then shows it again
			// if its own grid or the other one has rows. Whichever loader runs last still leaves
			// it visible when either grid has files.
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
			// With none of the four file parameters enabled, the tab stays hidden and neither grid
			// is touched.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) return;
			// Comprobar que el layout original contiene la mesa de datos
			TableFixHeaders table = (TableFixHeaders)findViewById(R.id.gridFlTipServ);
			if (table == null) return;
			// Cargar parametros y valores iniciales
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); 
			// Datos de cabecera del grid
			LinearLayout lTit = (LinearLayout)findViewById(R.id.tbvFlTipServTitulo);
			// Verificar si se ha de mostrar la tabla de ficheros
			TableFixHeaders table2 = (TableFixHeaders)findViewById(R.id.gridFlSitio);
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)){
				// VERIFICAR SI HAY DATOS
				if (_objParteServicio.TipoServicio > 0 ){

					 // The service type and the activity types are all integers, so the IN list is
					 // plain numbers. Example: type 5 with activities 7 and 9 gives "5,7,9".
					 String regServ = String.valueOf(_objParteServicio.TipoServicio);
					 ArrayList<ObjParteServicioActividad> listaActividades = ListadoActividades(_objParteServicio, false, true);

					 for(ObjParteServicioActividad objAct : listaActividades){
						 regServ += "," + String.valueOf(objAct.CodigoTipoServicio); 
					 }

					//Construir la sql
					String sqlCons = " SELECT F.TipoServicio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid ";
					sqlCons += "  FROM TiposServicios_Ficheros F  WHERE F.TipoServicio IN ( " + regServ + " ) ";
					sqlCons += "\tAND F.NombreFichero <> ''";
					sqlCons += " AND ( ";
					sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
					sqlCons += ") ";
					sqlCons += " ORDER BY F.NombreFichero ";
					
					// The adapter and its listener are created once. Later loads only replace the
					// SQL, so the listener is never registered twice.
					if (_adptFlTpServ == null){
						// The width string has five entries, one per selected column. Column 4
						// (0-based) is F.rowguid. The anonymous class gives the enclosing method
						// name, so the key is unique to this grid, e.g.
						// "ActivityDetallePartesServicios_CargarGridFicheros_TipoServ".
						_adptFlTpServ = new MyAdapterTable(this, this, sqlCons, "0;0;4.0;2.0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
						_adptFlTpServ.SetnColValor(4);
						_adptFlTpServ.Add_ValorSeleccionadoListener(valFlTipSrvSelect);
					} else _adptFlTpServ.ActualizarSql(sqlCons);
					// Cargar la tabla
					table.setAdapter(_adptFlTpServ);
				}
			}
			
			//Mostrar la tabla si contiene algun fichero
			if (table.getAdapter() != null){
				if  (table.getAdapter().getRowCount() > 0){
					mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
					if (table != null) {
						table.setVisibility(View.VISIBLE);
						lTit.setVisibility(View.VISIBLE);  
					}
				} else {
					if (table != null) {
						table.setVisibility(View.GONE);
						lTit.setVisibility(View.GONE);  
					}
				}
			}
			// Mostrar la pestaña si la otra tabla de ficheros contiene algun fichero
			if (table2 != null && table2.getAdapter() != null && table2.getAdapter().getRowCount() > 0) mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridFicheros_TipoServ.",  e);
		}
	}

	private void CargarGridFicheros_Sitio(){
		try{
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) return;
			// Comprobar que el layout original contiene la mesa de datos
			TableFixHeaders table = (TableFixHeaders)findViewById(R.id.gridFlSitio);
			if (table == null) return;
			// Cargar parametros y valores iniciales
			if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); 
			// Datos de cabecera del grid
			LinearLayout lTit = (LinearLayout)findViewById(R.id.tbvFlSitioTitulo);
			// Verificar si se ha de mostrar la tabla de ficheros
			TableFixHeaders table2 = (TableFixHeaders)findViewById(R.id.gridFlTipServ);
			if((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios))){
				// VERIFICAR SI HAY DATOS
				if (_objParteServicio.CodigoSitio > 0){
					
					String codigoTipo = "";
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
				    	String sql = " SELECT CodigoTipo FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(_objParteServicio.CodigoSitio);
				    	codigoTipo = _app.dbHelp().ExecuteScalar_String(sql);
				    	// Null becomes "" so the equals checks below treat a site without a type
				    	// as having no type rows.
				    	if (codigoTipo == null) codigoTipo = "";
			    	}
			    	
					//Construir la sql
					String sqlCons = " SELECT F.CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid, "
									+ " '' AS CodigoTipoSitio, 'S' AS Tipo  "
									+ " FROM Sitios_Ficheros F "
									+ " WHERE F.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio);
					
					sqlCons += "\tAND F.NombreFichero <> ''";
					sqlCons += " AND ( ";
					sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
					sqlCons += ") ";
					
					// Añadir los ficheros de los tipos de sitio que son prefijo del tipo del sitio
					if (!codigoTipo.equals("")){
						
						String sSubSql = "";
						// Lists every prefix of the site type for the IN clause. For "ABC" this
						// gives 'A', 'AB', 'ABC', and the LIKE 'ABC%' below adds longer types that
						// start with it, such as "ABCD". Each prefix goes through sqlEscapeString,
						// so a quote inside the type stays literal.
						for (int i = 1; i <= codigoTipo.length(); i++) {
							String sel = codigoTipo.substring(0, i);
				    		if (!sSubSql.equals("")) sSubSql += ", ";
				    		sSubSql += DatabaseUtils.sqlEscapeString(sel);
						}
						
						// Both SELECTs must return the same seven columns in the same order. Type
						// rows carry CodigoSitio 0 and Tipo 'T' so they can be told apart from
						// site rows ('S').
						sqlCons += " UNION ";
						sqlCons += " SELECT 0 AS CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid, "
								+ " F.CodigoTipoSitio, 'T' AS Tipo  "
								+ " FROM TiposSitios_Ficheros F "
								+  " WHERE F.CodigoTipoSitio LIKE " + DatabaseUtils.sqlEscapeString(codigoTipo + "%") + " OR F.CodigoTipoSitio IN ( " + sSubSql + " ) ";

						
						sqlCons += "\tAND F.NombreFichero <> ''";
						sqlCons += " AND ( ";
						sqlCons += "NOT F.Fichero IS NULL OR F.RutaFichero <> '' ";
						sqlCons += ") ";
					}
					
					if (_adptFlSit == null){
						// The width string has seven entries, one per column of the UNION query.
						// Column 4 is rowguid, the value a selected row yields.
						_adptFlSit = new MyAdapterTable(this, this, sqlCons, "0;0;4.0;2.0;0;0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
						_adptFlSit.SetnColValor(4);
						_adptFlSit.Add_ValorSeleccionadoListener(valFlSitioSelect);
					} else _adptFlSit.ActualizarSql(sqlCons);
					// Cargar la tabla
					table.setAdapter(_adptFlSit);
				}
			}
			//Mostrar la tabla si contiene algun fichero
			if (table.getAdapter() != null){
				if  (table.getAdapter().getRowCount() > 0){
					mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
					if (table != null) {
						table.setVisibility(View.VISIBLE);
						lTit.setVisibility(View.VISIBLE);  
					}                    
				} else {
					if (table != null) {
						table.setVisibility(View.GONE);
						lTit.setVisibility(View.GONE);  
					}                    
				}
			}
			// Mostrar la pestaña si la otra tabla de ficheros contiene algun fichero
			if (table2 != null && table2.getAdapter() != null && table2.getAdapter().getRowCount() > 0) mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridFicheros_Sitio.",  e);
		}
	}
	
	private void AbrirFicheroTipoServicio(final String rowguid){
		/**
		 * Abrir el fichero cargando sus datos de la base de datos
		 * TiposServicios_Ficheros
		 */
		if (rowguid == null) return;
		try{
			if (rowguid.equals("")) return;
			// Obtener los datos del fichero
			String sqlS = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposServicios_Ficheros "; 
			sqlS += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
			rowTable row = getApp().dbHelp().ExecuteDataRow(sqlS);
			if (row == null) return;
			
			String nombreF = row.getString(0);
			if (nombreF.equals("")) return;
			// Rejects names with no dot and names starting with a dot (".pdf"), so both the base
			// name and the extension are non-empty.
			if (nombreF.lastIndexOf(".") <= 0) return;
			// Verificar si el fichero existe en origen
			String rutaFich = row.getString(2);
			String urlDescarga = row.getString(3);
			if (urlDescarga == null) urlDescarga = ""; 
			boolean existeLocal = false;
			try{
				// A local path is only used when there is no download URL. A URL always wins.
				if (!rutaFich.equals("") && (urlDescarga.equals(""))){
					File fich = new File(rutaFich);
					if (fich.exists()) existeLocal = true;
					if (!existeLocal) {
						// If the stored path no longer exists, the same file name is looked for in
						// the app's file folder. "/x/y/plano.pdf" becomes CarpetaFicheros() +
						// "/plano.pdf".
						int iPos = rutaFich.lastIndexOf("/");
						if (iPos > 0) {
							// Buscar el fichero en la carpeta de ficheros de la aplicacion
							String newRuta = getApp().CarpetaFicheros() + "/" + rutaFich.substring(iPos + 1);
							File newFich = new File(newRuta);
							if (newFich.exists()) {
								rutaFich = newRuta;
								existeLocal = true;
							}
						}
					}			
				}
			} catch (Exception e){}
			
			String nomFich = nombreF.substring(0, nombreF.lastIndexOf("."));
			// The extension keeps its dot. "Plano.PDF" gives nomFich "Plano" and extFich ".pdf".
			// createTempFile puts random characters between them, so the temp file keeps the
			// extension.
			String extFich = nombreF.substring(nombreF.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

			// OBTENER LOS DATOS DEL FICHERO
			File fichGuardar  = null;
			
			// Both sources are copied into the cache directory so FileProvider can serve them
			// under one location.
			File fileDir1 = getApplicationContext().getCacheDir();
			if (urlDescarga.equals("")){
				if (existeLocal) {
					FileInputStream fileInputStream = new FileInputStream(rutaFich);
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos2 = new FileOutputStream(fichGuardar);
					byte[] buf = new byte[1024];
					int len1 = 0;
					while ((len1 = fileInputStream.read(buf)) > 0) {
						fos2.write(buf, 0, len1);
					}
					fos2.close();
					fileInputStream.close();
				} else {
					// Convertirlos en bytes
					if (row.isNull(1)) return;
					String strContenedorBase64 = row.getString(1);
					if (strContenedorBase64.equals("")) return;
					byte[] bytes = Base64.decode(strContenedorBase64, Base64.DEFAULT);
					if (bytes == null) return;
					if (bytes.length <= 0) return;
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos = new FileOutputStream(fichGuardar);
					fos.write(bytes);
					fos.close();
				}
			}
			// LANZAR LA APLICACION PARA ABRIR EL FICHERO
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri ruta;
			// Here fichGuardar is always set, because each branch above either writes it or
			// returns.
			if (urlDescarga.equals("")) {
				ruta = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fichGuardar);
				// setFlags replaces any flags the intent had rather than adding to them.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				// A value without a scheme is a bare file name. It replaces the last segment of
				// the web service URL: "a/b/Servicio" becomes "a/b/" + urlDescarga.
				if (!urlDescarga.startsWith("http")){
					// Sólo se pasa el nombre del fichero ( añadirle la ruta )
					String strUrlToLoad = _app.wsUrl();
					strUrlToLoad = strUrlToLoad.substring(0, strUrlToLoad.lastIndexOf("/")) + "/" + urlDescarga;
					urlDescarga = strUrlToLoad;
				}
				ruta = Uri.parse(urlDescarga);
			}

			// Identificar el tipo de fichero a lanzar
			String contentType = "";
			// The type is chosen only from the extension. Unknown extensions send just the URI and
			// let the receiving app work out the type.
			if (nombreF.toLowerCase(Locale.FRANCE).endsWith(".pdf")){
				contentType = "application/pdf";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpg"))||(nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))){
				contentType = "image/jpg";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".png"))){
				contentType = "image/png";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".doc"))){
				contentType = "application/msword";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".docx"))){
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nombreF.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))){
				contentType = "application/vnd.ms-excel";
				intent.setDataAndType(ruta, contentType);
			} else {
				intent.setData(ruta);
			}
			// Permitir al sistema acceder al fichero
			try{
				if (urlDescarga.equals("")) {
					// Read permission is granted to every package that can handle the intent,
					// since the user may pick any of them. A failure here is ignored and the
					// viewer is still started.
					List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName, ruta, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception ef){}

			startActivity(intent);

			// Deletion waits until VM exit because the viewer reads the file after startActivity
			// has returned.
			if (fichGuardar != null) fichGuardar.deleteOnExit();

		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroTipoServicio.",  e);
		}
	}

	private void AbrirFicheroSitio(final String rowguid){
		/**
		 * Abrir el fichero cargando sus datos de la base de datos
		 * Sitios_Ficheros o TiposSitios_Ficheros
		 */
		if (rowguid == null) return;
		try{
			if (rowguid.equals("")) return;

			String sqlS = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga  FROM Sitios_Ficheros "; 
			sqlS += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
			rowTable row = getApp().dbHelp().ExecuteDataRow(sqlS);
			// The rowguid may come from either half of the site grid's UNION. The site's own files
			// are searched first, then type files, but only when type files are enabled.
			if (row == null) {
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)){
					// Abrir ficheros de tipo de Sitios
					String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposSitios_Ficheros "; 
					sql += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(rowguid) + " AND NombreFichero <> '' ";
					row = getApp().dbHelp().ExecuteDataRow(sql);
				}
			}
			if (row == null) return;
			
			String nombreF = row.getString(0);
			if (nombreF.equals("")) return;
			if (nombreF.lastIndexOf(".") <= 0) return;
			// Verificar si el fichero existe en origen
			String rutaFich = row.getString(2);
			String urlDescarga = row.getString(3);
			if (urlDescarga == null) urlDescarga = ""; 
			boolean existeLocal = false;
			try{
				if (!rutaFich.equals("") && (urlDescarga.equals(""))){
					File fich = new File(rutaFich);
					if (fich.exists()) existeLocal = true;
					if (!existeLocal) {
						int iPos = rutaFich.lastIndexOf("/");
						if (iPos > 0) {
							// Buscar el fichero en la carpeta de ficheros de la aplicacion
							String newRuta = getApp().CarpetaFicheros() + "/" + rutaFich.substring(iPos + 1);
							File newFich = new File(newRuta);
							if (newFich.exists()) {
								rutaFich = newRuta;
								existeLocal = true;
							}
						}
					}			
				}
			} catch (Exception e){}
			
			String nomFich = nombreF.substring(0, nombreF.lastIndexOf("."));
			String extFich = nombreF.substring(nombreF.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

			// OBTENER LOS DATOS DEL FICHERO
			File fichGuardar  = null;
			File fileDir1 = getApplicationContext().getCacheDir();
			if (urlDescarga.equals("")) {			
				if (existeLocal){
					FileInputStream fileInputStream = new FileInputStream(rutaFich);
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos2 = new FileOutputStream(fichGuardar);
					byte[] buf = new byte[1024];
					int len1 = 0;
					while ((len1 = fileInputStream.read(buf)) > 0) {
						fos2.write(buf, 0, len1);
					}
					fos2.close();
					fileInputStream.close();
				} else {	
					// Convertirlos en bytes
					if (row.isNull(1)) return;
					String strContenedorBase64 = row.getString(1);
					if (strContenedorBase64.equals("")) return;
					byte[] bytes = Base64.decode(strContenedorBase64, Base64.DEFAULT);
					if (bytes == null) return;
					if (bytes.length <= 0) return;
					fichGuardar = File.createTempFile(nomFich, extFich, fileDir1);
					FileOutputStream fos = new FileOutputStream(fichGuardar);
					fos.write(bytes);
					fos.close();
				}
			} 
			// LANZAR LA APLICACION PARA ABRIR EL FICHERO
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri ruta;
			if (urlDescarga.equals("")) {
				ruta = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fichGuardar);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				if (!urlDescarga.startsWith("http")){
					// Sólo se pasa el nombre del fichero ( añadirle la ruta )
					String strUrlToLoad = _app.wsUrl();
					strUrlToLoad = strUrlToLoad.substring(0, strUrlToLoad.lastIndexOf("/")) + "/" + urlDescarga;
					urlDescarga = strUrlToLoad;
				}
				ruta = Uri.parse(urlDescarga);
			}

			// Identificar el tipo de fichero a lanzar
			String contentType = "";
			if (nombreF.toLowerCase(Locale.FRANCE).endsWith(".pdf")){
				contentType = "application/pdf";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpg"))||(nombreF.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))){
				contentType = "image/jpg";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".png"))){
				contentType = "image/png";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".doc"))){
				contentType = "application/msword";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".docx"))){
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				intent.setDataAndType(ruta, contentType);
			} else if ((nombreF.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nombreF.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))){
				contentType = "application/vnd.ms-excel";
				intent.setDataAndType(ruta, contentType);
			} else {
				intent.setData(ruta);
			}
			// Permitir al sistema acceder al fichero
			try{
				if (urlDescarga.equals("")) {
					List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName, ruta, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception ef){}

			startActivity(intent);

			if (fichGuardar != null) fichGuardar.deleteOnExit();

		}catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroSitio.",  e);
		}
	}
	
    public void MostrarLContactos(){
		/*
		 * Mostrar la lista de contactos
		 */
		try{
			int nSitio = _objParteServicio.CodigoSitio;
			if (nSitio <= 0) return;
		    String sql = " SELECT sc.NumContacto, SC.NombreContacto, sc.Telefono1, sc.Email ";
		    sql += " FROM Sitios_Contactos SC ";
		    sql += " WHERE SC.CodigoSitio = " + String.valueOf(nSitio);
		    sql += " AND SC.Descatalogado = 0 AND SC.Visible = 1 ";
		    sql += " ORDER BY SC.NombreContacto ";
			// [value] is the placeholder for the chosen contact's NumContacto. Contacts are marked
			// Descatalogado and regModif rather than deleted, and the list query above filters
			// them out.
			String sqlBorrar = "update Sitios_Contactos set Descatalogado = 1, regModif = 1 where CodigoSitio = " + String.valueOf(nSitio) + " and numContacto = [value] ";
			
		    Intent lTabla = new Intent(this, ActivityLTabla.class);
		    lTabla.putExtra("sql", sql);
			lTabla.putExtra("sql_borrar", sqlBorrar);
		    lTabla.putExtra("titulo", getResources().getString(R.string.lb_contacto));
		    // Index 0 is NumContacto, the first column of the query.
		    lTabla.putExtra("valuefield", 0);
		    lTabla.putExtra("cols_width", "0.5;2;1;2;2.6");
		    lTabla.putExtra("tabla", "Contactos");
			lTabla.putExtra("nuevo", "Sitios_Contactos");
			// This request code identifies the contact list's result when it comes back to this
			// activity.
			startActivityForResult(lTabla, 2302);
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarLClientes.", e);
		}
	}


	public void ModificarContacto(final int numcontacto){
		/*
		 * Abrir pantalla para modificar el contacto indicado
		 */
		try {
			Intent intSitio = new Intent(this, ActivitySitioContacto.class);
			// Without a site, no contact screen is opened.
			if (_objParteServicio.CodigoSitio > 0){
				intSitio.putExtra("idSitio", _objParteServicio.CodigoSitio);
				intSitio.putExtra("numcontacto", numcontacto);
				startActivityForResult(intSitio, 2303);
			}
		} catch (Exception e) {
            _app.Log().LogError("Error ActivityDetallePartesServicios.ModificarSitio.",  e);
		}
	}

	private void DescargarSitios(){
		try{
			if (!getApp().CheckInternet()) return;
			// The download filter is tied to the current site on every call.
			_filtroSitios.RegistroPadre = _objParteServicio.CodigoSitio;
        	// Inicializar la respuesta
        	_app.SetCuentaSitiosDescarga(-1);
			new Thread(new Hilo_estadoDescargaSitios()).start();
			HiloDescargarSitios hObj = new HiloDescargarSitios(getApp(), _filtroSitios);
			new Thread(hObj).start();
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.DescargarSitios.", e);
		}
	}
	
	Runnable mStatusChecker;
	void iniciarComprobacionPeriodica() {
		try{
			// run() is called directly, so the first check happens at once on the calling thread.
			if (mStatusChecker != null) mStatusChecker.run();
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.iniciarComprobacionPeriodica.", e, true);
		}
	} 

	void detenerComprobacionPeriodica() {
		try{
			// This only removes pending posts of mStatusChecker. A check that is already running
			// is not stopped.
			if (mHandler != null && mStatusChecker != null) mHandler.removeCallbacks(mStatusChecker); 
		}catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.detenerComprobacionPeriodica.", e, true);
		}
	} 
}
