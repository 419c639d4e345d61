package syrador.ad.cleantec.plagas;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.ActivityLTabla;
import syrador.ad.cleantec.ActivitySitioContacto;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.ValorSeleccionadoListener;
import syrador.ad.cleantec.rowTable;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityPlagasDetalle extends BaseActivity {

    private int _GridSize = -1;

    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private int _currentNumFl = 0;

    private MyAdapterTable _adptFlTpServ, _adptFlSit;
    private ValorSeleccionadoListener valFlTipSrvSelect;
    private ValorSeleccionadoListener valFlSitioSelect;

    private void CargarGridFicheros_TipoServ() {
        try {
            // Mostrar Objetos
            mTabHost = (TabHost) (findViewById(R.id.tabhost));
            // Tab 6 is hidden first and shown again only when a files grid has rows. Each of the
            // two loaders ends by checking the other grid, so whichever runs last does not hide
            // rows the other one found.
            mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);

            // When none of the four file parameters is on, the method returns here and tab 6 stays
            // hidden.
            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend))
                return;

            // Controles
            TableFixHeaders gridFlTipServ = (TableFixHeaders) findViewById(R.id.gridFlTipServ);
            if (gridFlTipServ == null)
                return;

            // -1 means not read yet, so the grid size parameter is read once and cached for both
            // grids.
            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            // Titulo
            LinearLayout tbvFlTipServTitulo = (LinearLayout) findViewById(R.id.tbvFlTipServTitulo);

            // Grid ficheros sitio
            TableFixHeaders gridFlSitio = (TableFixHeaders) findViewById(R.id.gridFlSitio);

            // Cargar
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ) && _objParteServicio.TipoServicio > 0) {
                String sTipServs = String.valueOf(_objParteServicio.TipoServicio);

                // cargar relacionados
                ArrayList<ObjParteServicioActividad> lstTipoServicios = ListadoActividades(_objParteServicio, false, true);
                // This builds the IN list from the part's own service type plus the related
                // activities. For example, type 12 with activities 15 and 20 gives "12,15,20". A
                // repeated code does no harm inside IN.
                for (ObjParteServicioActividad serv : lstTipoServicios) sTipServs += "," + String.valueOf(serv.CodigoTipoServicio);

                String sql = " SELECT F.TipoServicio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid";
                sql += "   FROM TiposServicios_Ficheros F ";
                sql += " WHERE F.TipoServicio IN ( " + sTipServs + " ) ";
                sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                sql += " ORDER BY F.NombreFichero ";
                if (_adptFlTpServ == null) {
                    // The anonymous class reports the method it is declared in, so the key here is
                    // "ActivityPlagasDetalle_CargarGridFicheros_TipoServ". The adapter is built
                    // once and its listener is added once. Later calls only swap the SQL, so the
                    // selection listener is never registered twice.
                    _adptFlTpServ = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                    // Column 4 is F.rowguid, the value that identifies a file row. The width
                    // string has five entries, one per selected column, so keep both in step if
                    // the SELECT changes.
                    _adptFlTpServ.SetnColValor(4);

                    _adptFlTpServ.Add_ValorSeleccionadoListener(valFlTipSrvSelect);
                } else
                    _adptFlTpServ.ActualizarSql(sql);

                gridFlTipServ.setAdapter(_adptFlTpServ);
            }

            // Grid visibility only changes once an adapter has been set. A grid that was never
            // loaded keeps its current state.
            if (gridFlTipServ.getAdapter() != null) {
                if (gridFlTipServ.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
                    gridFlTipServ.setVisibility(View.VISIBLE);
                    tbvFlTipServTitulo.setVisibility(View.VISIBLE);
                } else {
                    gridFlTipServ.setVisibility(View.GONE);
                    tbvFlTipServTitulo.setVisibility(View.GONE);
                }
            }

            // This shows the tab again when the site files grid already has rows, because this
            // method hid it at the start.
            if (gridFlSitio != null && gridFlSitio.getAdapter() != null && gridFlSitio.getAdapter().getRowCount() > 0)
                mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridFicheros_TipoServ.", ex);
        }
    }

    private void CargarGridFicheros_Sitio() {
        try {
            // Mostrar Objetos
            mTabHost = (TabHost) (findViewById(R.id.tabhost));
            mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);

            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)
                && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend))
                return;

            // Controles
            TableFixHeaders gridFlSitio = (TableFixHeaders) findViewById(R.id.gridFlSitio);
            if (gridFlSitio == null)
                return;

            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            // Titulo
            LinearLayout tbvFlSitioTitulo = (LinearLayout) findViewById(R.id.tbvFlSitioTitulo);

            // Grid ficheros de tipos de servicio
            TableFixHeaders gridFlTipServ = (TableFixHeaders) findViewById(R.id.gridFlTipServ);

            // Cargar
            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)
                || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) && _objParteServicio.CodigoSitio > 0) {

                // The type code stays empty when the parameter is off, when the site has no type,
                // or when the lookup returns null. In those cases no UNION is added.
                String sCodigoTipo = "";

                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                    String sql = " SELECT CodigoTipo FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(_objParteServicio.CodigoSitio);
                    sCodigoTipo = _app.dbHelp().ExecuteScalar_String(sql);
                    if (sCodigoTipo == null)
                        sCodigoTipo = "";
                }

                String sql = " SELECT F.CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,";
                // Site rows are tagged 'S' with an empty type code. Type rows further down are
                // tagged 'T' with CodigoSitio 0, so both kinds can share one grid.
                sql += "  '' AS CodigoTipoSitio, 'S' AS Tipo";
                sql += "   FROM Sitios_Ficheros F ";
                sql += " WHERE F.CodigoSitio = " + String.valueOf(_objParteServicio.CodigoSitio);
                sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";

                if (!sCodigoTipo.equals("")) {
                    // Prefijos del código de tipo de sitio
                    String sCodsTipoSit = "";
                    // Each prefix of the site type code is matched, so files attached to its
                    // parent types also show. For "ABC" the list is 'A', 'AB', 'ABC', and the LIKE
                    // 'ABC%' above adds every subtype.
                    int nLong = sCodigoTipo.length();
                    for (int n = 1; n <= nLong; n++) {
                        if (!sCodsTipoSit.equals("")) sCodsTipoSit += ", ";
                        sCodsTipoSit += "'" + sCodigoTipo.substring(0, n) + "'";
                    }

                    sql += " UNION ";
                    sql += " SELECT 0 AS CodigoSitio, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.rowguid,";
                    sql += "  F.CodigoTipoSitio, 'T' AS Tipo";
                    sql += "   FROM TiposSitios_Ficheros F ";
                    sql += " WHERE F.CodigoTipoSitio LIKE '" + sCodigoTipo + "%'";
                    sql += " OR F.CodigoTipoSitio IN ( " + sCodsTipoSit + " ) ";
                    sql += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";
                }

                if (_adptFlSit == null) {
                    _adptFlSit = new MyAdapterTable(this, this, sql, "0;0;4.0;2.0;0;0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {
                    }.getClass().getEnclosingMethod().getName());
                    // As in the service type grid, column 4 is rowguid. The width string has seven
                    // entries, matching the seven columns that both halves of the UNION must
                    // return.
                    _adptFlSit.SetnColValor(4);

                    _adptFlSit.Add_ValorSeleccionadoListener(valFlSitioSelect);
                } else
                    _adptFlSit.ActualizarSql(sql);

                gridFlSitio.setAdapter(_adptFlSit);
            }

            if (gridFlSitio.getAdapter() != null) {
                if (gridFlSitio.getAdapter().getRowCount() > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
                    gridFlSitio.setVisibility(View.VISIBLE);
                    tbvFlSitioTitulo.setVisibility(View.VISIBLE);
                } else {
                    gridFlSitio.setVisibility(View.GONE);
                    tbvFlSitioTitulo.setVisibility(View.GONE);
                }
            }

            // This shows the tab again when the service type files grid already has rows, because
            // this method hid it at the start.
            if (gridFlTipServ != null && gridFlTipServ.getAdapter() != null && gridFlTipServ.getAdapter().getRowCount() > 0)
                mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridFicheros_Sitio.", ex);
        }
    }

    private void AbrirFicheroTipoServicio(String CodigoUnico) {
        try {
            if (CodigoUnico == null) return;
            if (CodigoUnico.equals("")) return;

            // Buscar fichero
            String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga FROM TiposServicios_Ficheros ";
            // Quotes are doubled so the code stays a single SQL string literal.
            sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
            sql += " AND NombreFichero <> '' ";

            rowTable dr = getApp().dbHelp().ExecuteDataRow(sql);
            if (dr == null)
                return;

            String nomFichDest = dr.getString(0);
            // The name needs an extension with at least one character before the dot. "a.pdf"
            // passes, while ".pdf" (index 0) and "pdf" (index -1) return without opening anything.
            if (nomFichDest.equals("") || nomFichDest.lastIndexOf(".") <= 0)
                return;

            boolean bFicheroCargado = false;
            String sCarpetaLocal = dr.getString(2);
            String sPathURL = dr.getString(3);
            if (sPathURL == null) sPathURL = "";

            try {
                // A local path is only checked when there is no download URL. A URL always takes
                // precedence over both the path and the stored content.
                if (!sCarpetaLocal.equals("") && sPathURL.equals("")) {
                    File fichero = new File(sCarpetaLocal);
                    // If the stored path no longer exists, the same file name is tried in
                    // CarpetaFicheros(). For example, ".../x/plano.pdf" becomes CarpetaFicheros()
                    // + "/plano.pdf". A path with no directory part gets no fallback.
                    if (fichero.exists())
                        bFicheroCargado = true;
                    else if (sCarpetaLocal.lastIndexOf("/") <= 0)
                        bFicheroCargado = false;
                    else {
                        String sCarpetaLocalTemp = getApp().CarpetaFicheros();
                        sCarpetaLocalTemp += "/" + sCarpetaLocal.substring(sCarpetaLocal.lastIndexOf("/") + 1);

                        fichero = new File(sCarpetaLocalTemp);
                        if (!fichero.exists())
                            bFicheroCargado = false;
                        else {
                            bFicheroCargado = true;
                            sCarpetaLocal = sCarpetaLocalTemp;
                        }
                    }
                }
            } catch (Exception ex) {
                bFicheroCargado = false;
            }

            File file = null;
            // Obtener extensión correcta desde el fichero original
            String nomFichDestNoExtension = nomFichDest.substring(0, nomFichDest.lastIndexOf("."));
            // The extension keeps its dot and is lower-cased, so the temp copy ends in ".pdf" etc.
            // The viewer and the MIME choice below rely on that suffix.
            String sExtension = nomFichDest.substring(nomFichDest.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File outDir = getApplicationContext().getCacheDir();

            if (sPathURL.equals("")) {
                if (bFicheroCargado) {
                    // El archivo existe en local
                    FileInputStream in = new FileInputStream(sCarpetaLocal);

                    // The file is copied into the cache dir so FileProvider can hand out a content
                    // URI instead of a raw path.
                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream out = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int len1;
                    while ((len1 = in.read(buf)) > 0)
                        out.write(buf, 0, len1);
                    out.close();
                    in.close();
                } else {
                    // El archivo estaría en BDD (campo).
                    if (dr.isNull(1)) return;
                    String sFicheroB64 = dr.getString(1);
                    if (sFicheroB64.equals("")) return;

                    // The Fichero column holds the document as Base64 text. An empty decode result
                    // returns without opening anything.
                    byte[] baDocumento = Base64.decode(sFicheroB64, Base64.DEFAULT);
                    if (baDocumento == null)
                        return;
                    if (baDocumento.length <= 0)
                        return;

                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(baDocumento);
                    fo.close();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri localuri = null;
            if (sPathURL.equals("")) {
                localuri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", file);
                // setFlags replaces any earlier flags. The read grant is only needed for the
                // content URI, not for web URLs.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // A relative download path is resolved against the web service URL's folder. For
                // example, ".../srv/Servicio.asmx" plus "docs/a.pdf" gives ".../srv/docs/a.pdf".
                if (!sPathURL.startsWith("http")) {
                    // sacar path desde WSURL y concatenar con la uri de descarga del fichero
                    String sUrl = _app.wsUrl();
                    sUrl = sUrl.substring(0, sUrl.lastIndexOf("/"));
                    sPathURL = sUrl + "/" + sPathURL;
                }

                localuri = Uri.parse(sPathURL);
            }
            // The MIME type comes from the extension. Unlisted extensions use setData alone and
            // leave the type for the system to infer. ".xlsx" is sent with the same type as
            // ".xls".
            if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent = intent.setDataAndType(localuri, "application/pdf");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpg")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))) {
                intent = intent.setDataAndType(localuri, "image/jpg");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent = intent.setDataAndType(localuri, "image/png");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent = intent.setDataAndType(localuri, "application/msword");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent = intent.setDataAndType(localuri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))) {
                intent = intent.setDataAndType(localuri, "application/vnd.ms-excel");
            } else {
                intent.setData(localuri);
            }

            try {
            // Si no es una URL:
            if (sPathURL.equals("")){
                // Read access is also granted to every app that can handle this intent. A failure
                // while granting is ignored, so the viewer is still launched.
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, localuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            } catch (Exception ex) {}

            // If no app can handle the intent, this throws. The outer catch then logs the error.
            startActivity(intent);

            // Borrar fichero temporal
            if (file != null)
            	file.deleteOnExit();
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroTipoServicio.", ex);
        }

    }

    private void AbrirFicheroSitio(String CodigoUnico) {
        try {
            if (CodigoUnico == null) return;
            if (CodigoUnico.equals("")) return;

            // Buscar fichero
            String sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga ";
            sql += " FROM Sitios_Ficheros ";
            sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
            sql += " AND NombreFichero <> '' ";

            rowTable dr = getApp().dbHelp().ExecuteDataRow(sql);
            // The site grid mixes site files and site type files, so a rowguid missing from
            // Sitios_Ficheros is looked up in TiposSitios_Ficheros. That second lookup only runs
            // while type files are enabled.
            if (dr == null && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                sql = "SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga";
                sql += " FROM TiposSitios_Ficheros ";
                sql += " WHERE rowguid = '" + CodigoUnico.replace("'", "''") + "'";
                sql += " AND NombreFichero <> '' ";

                dr = getApp().dbHelp().ExecuteDataRow(sql);
            }
            if (dr == null)
                return;

            String nomFichDest = dr.getString(0);
            if (nomFichDest.equals("") || nomFichDest.lastIndexOf(".") <= 0)
                return;

            boolean bFicheroCargado = false;
            String sCarpetaLocal = dr.getString(2);
            String sPathURL = dr.getString(3);
            if (sPathURL == null) sPathURL = "";

            try {
                if (!sCarpetaLocal.equals("") && sPathURL.equals("")) {
                    File fichero = new File(sCarpetaLocal);
                    if (fichero.exists())
                        bFicheroCargado = true;
                    else if (sCarpetaLocal.lastIndexOf("/") <= 0)
                        bFicheroCargado = false;
                    else {
                        String sCarpetaLocalTemp = getApp().CarpetaFicheros();
                        sCarpetaLocalTemp += "/" + sCarpetaLocal.substring(sCarpetaLocal.lastIndexOf("/") + 1);

                        fichero = new File(sCarpetaLocalTemp);
                        if (!fichero.exists())
                            bFicheroCargado = false;
                        else {
                            bFicheroCargado = true;
                            sCarpetaLocal = sCarpetaLocalTemp;
                        }
                    }
                }
            } catch (Exception ex) {
                bFicheroCargado = false;
            }

            // Obtener extensión correcta desde el fichero original
            String nomFichDestNoExtension = nomFichDest.substring(0, nomFichDest.lastIndexOf("."));
            String sExtension = nomFichDest.substring(nomFichDest.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File outDir = getApplicationContext().getCacheDir();
            File file = null;

            if (sPathURL.equals("")) {
                if (bFicheroCargado) {
                    // El archivo existe en local
                    FileInputStream in = new FileInputStream(sCarpetaLocal);

                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream out = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int len1;
                    while ((len1 = in.read(buf)) > 0)
                        out.write(buf, 0, len1);
                    out.close();
                    in.close();
                } else {
                    // El archivo estaría en BDD (campo).
                    if (dr.isNull(1)) return;
                    String sFicheroB64 = dr.getString(1);
                    if (sFicheroB64.equals("")) return;

                    byte[] baDocumento = Base64.decode(sFicheroB64, Base64.DEFAULT);
                    if (baDocumento == null)
                        return;
                    if (baDocumento.length <= 0)
                        return;

                    file = File.createTempFile(nomFichDestNoExtension, sExtension, outDir);
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(baDocumento);
                    fo.close();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri localuri;
            if (sPathURL.equals("")) {
                localuri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                if (!sPathURL.startsWith("http")) {
                    // sacar path desde WSURL y concatenar con la uri de descarga del fichero
                    String sUrl = _app.wsUrl();
                    sUrl = sUrl.substring(0, sUrl.lastIndexOf("/"));
                    sPathURL = sUrl + "/" + sPathURL;
                }

                localuri = Uri.parse(sPathURL);
            }
            if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent = intent.setDataAndType(localuri, "application/pdf");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpg")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))) {
                intent = intent.setDataAndType(localuri, "image/jpg");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent = intent.setDataAndType(localuri, "image/png");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent = intent.setDataAndType(localuri, "application/msword");
            } else if (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent = intent.setDataAndType(localuri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if ((nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xls")) || (nomFichDest.toLowerCase(Locale.FRANCE).endsWith(".xlsx"))) {
                intent = intent.setDataAndType(localuri, "application/vnd.ms-excel");
            } else {
                intent.setData(localuri);
            }

            try {
            // Si no es una URL:
            if (sPathURL.equals("")){
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, localuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            } catch (Exception ex) {}

            startActivity(intent);

            // Borrar fichero temporal
            if (file != null)
            	file.deleteOnExit();
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroSitio.", ex);
        }
    }

    public void MostrarLContactos() {
        try {
            int nCodSitio = _objParteServicio.CodigoSitio;
            if (nCodSitio <= 0) return;

            // Sql
            String sql = " SELECT sc.NumContacto, SC.NombreContacto, sc.Telefono1, sc.Email ";
            sql += " FROM Sitios_Contactos SC ";
            sql += " WHERE SC.CodigoSitio = " + String.valueOf(nCodSitio);
            // Only active, visible contacts are listed. The delete template below sets
            // Descatalogado = 1, so deleted contacts drop out of this list instead of being
            // removed.
            sql += " AND SC.Descatalogado = 0 AND SC.Visible = 1 ";
            sql += " ORDER BY SC.NombreContacto ";

            // [value] stays literal in the template. valuefield 0 points at NumContacto, the first
            // selected column.
            String sqlOut = "update Sitios_Contactos set Descatalogado = 1, regModif = 1 "
                + "where CodigoSitio = " + String.valueOf(nCodSitio) + " and numContacto = [value] ";

            Intent myIntent = new Intent(ActivityPlagasDetalle.this, ActivityLTabla.class);
            myIntent.putExtra("sql", sql);
            myIntent.putExtra("sql_borrar", sqlOut);
            myIntent.putExtra("titulo", "Contactos");
            myIntent.putExtra("valuefield", 0);
            myIntent.putExtra("cols_width", "0.5;2;1;2;2.6");
            myIntent.putExtra("tabla", "Contactos");
            myIntent.putExtra("nuevo", "Sitios_Contactos");

            // 2302 and 2303 must match the request codes checked when the result comes back.
            startActivityForResult(myIntent, 2302);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarLClientes.", ex);
        }
    }

    public void ModificarContacto(int nContacto) {
        try {
            Intent myIntent = new Intent(ActivityPlagasDetalle.this, ActivitySitioContacto.class);

            // Lanzar
            if (_objParteServicio.CodigoSitio > 0) {
                myIntent.putExtra("idSitio", _objParteServicio.CodigoSitio);
                myIntent.putExtra("numcontacto", nContacto);
                startActivityForResult(myIntent, 2303);
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.ModificarSitio.", ex);
        }
    }

    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private boolean listIniciado = false;
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(parent.getId() == R.id.CmbFichero) {
                _currentNumFl = ((ObjetoCombo) parent.getItemAtPosition(pos)).getId();

                // A -1 id on the first callback, which fires when the spinner is first laid out,
                // does not load a file. After that, every selection loads one.
                if (_currentNumFl != -1 || listIniciado) {
                    CargarFichero();
                }
            }

            // The flag is set after any callback, whichever view raised it.
            listIniciado =true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            if(parent.getId() == R.id.CmbFichero) {
                // When nothing is selected, the file number resets to 0 and the file is reloaded.
                _currentNumFl = 0;
                CargarFichero();
            }

            listIniciado =true;
        }
    }
}
