package syrador.ad.cleantec;
import android.util.Base64;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
    private CleanTECApp _app;

    // Synchronises the Sitios_Ficheros table from a SOAP response: reads each file record,
    // downloads the file when needed and inserts, updates or deletes the local row.
    // Returns null when the server reports more data pending (LASTID).
    public synchronized Boolean ActualizarSitios_Ficheros(SoapObject os, boolean descfull, boolean descman) {
        Boolean resu = false;
        SoapObject oBloque;
        SoapObject oItemsFich;
        SoapObject oItemF;
        int codsitio;
        int numero;
        int tipfich;
        String nombffich;
        String ffich;
        String rutfich;
        Date ffmod;
        String observ;
        String area;
        String rowguid;
        String tipodoc;
        File archivo;
        Boolean borrfb;
        String qrc;
        String qry;
        List<byte[]> bin;
        String codsitios_bor;
        int hchu;
        Date dcar;
        String lastds;
        String folfic;
        int recb;
        String urldesc;
        String nomffich;
        String fdesc;
        boolean hay_err;
        ThreadGroup m_thg_DescFic;
        SimpleDateFormat dateFormat;
        SimpleDateFormat dateFrm;
        ParamsDescarga pdf;
        int fer;
        File archivo0;
        tareaDescargaFicheroWs_Hilo m_tar_DescFichero;
        Thread m_thr_DescFichero;
        int eins;
        if (os == null) {
            try {
                resu = false;
                return resu;
            } finally {
            	System.gc();
            }
        }
        try {
            boolean yno = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichSitios_DescgUrl);

            qrc = _app.dbHelp().sqlSitFl;
            _app.dbHelp().ExecuteNonQuery(qrc);
            lastds = "";
            folfic = _app.CarpetaFicheros();
            codsitios_bor = "";
            recb = 0;
            hay_err = false;
            m_thg_DescFic = null;
            for (int dd = 0; dd < os.getPropertyCount(); dd++) {
                oBloque = (SoapObject) os.getProperty(dd);
                if (oBloque != null && oBloque.getPropertyCount() > 0) {
                    oItemsFich = (SoapObject) oBloque.getProperty(0);
                    if (oItemsFich.getPropertyCount() > 0) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        Date dhFechaMod = new FechaVacia().getDate();
                        dcar = new FechaVacia().getDate();
                        for (int i = 0; i < oItemsFich.getPropertyCount(); i++) {
                            oItemF = (SoapObject) oItemsFich.getProperty(i);
                            if (oItemF != null && (oItemF.hasProperty("CodigoSitio") && oItemF.hasProperty("NumeroFichero"))) {
                                fer = 0;
                                ffmod = new Date();
                                codsitio = (oItemF.hasProperty("CodigoSitio") ? Integer.parseInt(oItemF.getProperty("CodigoSitio").toString()) : 0);
                                numero = (oItemF.hasProperty("NumeroFichero") ? Integer.parseInt(oItemF.getProperty("NumeroFichero").toString()) : 0);
                                tipfich = (oItemF.hasProperty("TipoFichero") ? Integer.parseInt(oItemF.getProperty("TipoFichero").toString()) : 0);
                                nombffich = "";
                                if (oItemF.hasProperty("NombreFichero")) {
                                    nombffich = oItemF.getProperty("NombreFichero").toString();
                                    if (nombffich.equals("anyType{}")) { nombffich = ""; }
                                }
                                ffich = "";
                                if (oItemF.hasProperty("Fichero")) {
                                    ffich = oItemF.getProperty("Fichero").toString();
                                    if (ffich.equals("anyType{}")) { ffich = ""; }
                                }
                                rutfich = "";
                                if (oItemF.hasProperty("RutaFichero")) {
                                    rutfich = oItemF.getProperty("RutaFichero").toString();
                                    if (rutfich.equals("anyType{}")) { rutfich = ""; }
                                }
                                if (oItemF.hasProperty("FechaModificado")) {
                                    ffmod = dateFormat.parse(oItemF.getProperty("FechaModificado").toString().substring(0,19).replace("T"," "));
                                }
                                observ = "";
                                if (oItemF.hasProperty("Observaciones")) {
                                    observ = oItemF.getProperty("Observaciones").toString();
                                    if (observ.equals("anyType{}")) { observ = ""; }
                                }
                                area = "";
                                if (oItemF.hasProperty("Area")) {
                                    area = oItemF.getProperty("Area").toString();
                                    if (area.equals("anyType{}")) { area = ""; }
                                }
                                rowguid = "";
                                if (oItemF.hasProperty("rowguid")) {
                                    rowguid = oItemF.getProperty("rowguid").toString();
                                    if (rowguid.equals("anyType{}")) { rowguid = ""; }
                                }
                                tipodoc = "";
                                if (oItemF.hasProperty("TipoDocumento")) {
                                    tipodoc = oItemF.getProperty("TipoDocumento").toString();
                                    if (tipodoc.equals("anyType{}")) { tipodoc = ""; }
                                }

                                borrfb = false;
                                if (oItemF.hasProperty("Borrado")) {
                                    if (oItemF.getProperty("Borrado").toString().equals("true")) { borrfb = true; }
                                }

                                if (!descfull && !descman && oItemF.hasProperty("Hora_Servidor")) {
                                    Date fserv = dateFormat.parse(oItemF.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " "));
                                    if (dcar.equals(new FechaVacia().getDate())) {
                                        if (!_app.getLastIdSitiosFicheros().equals("")) {
                                            dcar = _app.getFechaIniSitiosFicheros();
                                        } else { _app.SetFechaIniSitiosFicheros(fserv); }
                                        if (_app.GetYear(dcar) < 2017) {
                                            dcar = fserv;
                                        }
                                    }
                                }

                                if (oItemF.hasProperty("LASTID") && !descman) {
                                    lastds = oItemF.getProperty("LASTID").toString();
                                    if (lastds.equals("anyType{}")) { lastds = ""; }
                                }

                                nomffich = "";
                                urldesc = "";
                                if (oItemF.hasProperty("UrlDescarga")) {
                                    urldesc = oItemF.getProperty("UrlDescarga").toString();
                                    if (urldesc.equals("anyType{}")) { urldesc = ""; }

                                    if (!urldesc.equals("") && !yno) {
                                        pdf = new ParamsDescarga();
                                        pdf.urlDescarga = urldesc;
                                        pdf.nombFichero = rowguid;
                                        // Reuse the local copy when it is newer than the server's modification date
                                        archivo0 = new File(folfic + "/" + rowguid);
                                        if (archivo0.exists() && !ffmod.equals(new FechaVacia().getDate())) {
                                            if (archivo0.lastModified() > ffmod.getTime()) {
                                                nomffich = folfic + "/" + rowguid;
                                                fer = 2;
                                            } else { fer = 1; }
                                        } else { fer = 1; }
                                        if (fer == 1) {
                                            if (m_thg_DescFic == null) {
                                                m_thg_DescFic = new ThreadGroup("tareaDescargaFicheroWs_Hil");
                                            }
                					  	    m_tar_DescFichero = new tareaDescargaFicheroWs_Hilo(_app, pdf);
                					  	    m_thr_DescFichero = new Thread(m_thg_DescFic, m_tar_DescFichero);
                					  	    m_thr_DescFichero.setName("tareaDescargaFicheroWs_Hilo");
                					  	    m_thr_DescFichero.start();
                					  	    for (eins = 0; eins < 30; eins++) {
                				  	            if (m_thr_DescFichero.isAlive()) {
                                                    Thread.sleep(550);
                				  	            } else { break; }
                                            }
                					  	    nomffich = m_tar_DescFichero.FicheroDescargado();
                							if (nomffich == null) {
                								nomffich = "";
               									_app.Log().LogError("Error Descarga Fichero (Sitios): " + rowguid, null);
               									hay_err = true;
               								} else {
                								if (nomffich.equals("")) {
    												_app.Log().LogError("Error Descarga Fichero (Sitios): " + rowguid, null);
    												hay_err = true;
                								}
               								}
                        					if (m_thr_DescFichero.isAlive()) {
                					  	    	m_thr_DescFichero.interrupt();
                					  	    }
                					  	    System.gc();
                                        }
                                        urldesc = "";
                                    } else if (!yno) {
                                        urldesc = "";
                                    }
                                }

                                    if (borrfb == true) {
                                        if (!rowguid.equals("")) {
                                            qry = "DELETE FROM " + "Sitios_Ficheros" + " WHERE " + "rowguid" + " = '" + rowguid.replace("'", "''") + "' ";
                                            _app.dbHelp().ExecuteNonQuery(qry);

                                            archivo = new File(_app.CarpetaFicheros() + "/" + rowguid);
                                            if (archivo.exists()) { archivo.delete(); }
                                        }
                                    } else {
                                        if (!codsitios_bor.equals("")) {
                                            codsitios_bor += String.valueOf(codsitio);
                                        }
                                        qry = "SELECT " + "NumeroFichero" + " FROM " + "Sitios_Ficheros" + " ";
                                        qry += " WHERE " + "CodigoSitio" + " = " + String.valueOf(codsitio) + "\t";
                                        qry += "AND " + "NumeroFichero" + " = " + String.valueOf(numero);
                                        if (_app.dbHelp().ExecuteScalar_Int(qry) == null) {
                                            qry = " INSERT INTO " + "Sitios_Ficheros" + " (  ";
                                            qry += "CodigoSitio" + ", ";
                                            qry += "NumeroFichero" + ", ";
                                            qry += "TipoFichero" + ", ";
                                            qry += "NombreFichero" + ",  ";
                                            qry += "Fichero" + ", ";
                                            qry += "RutaFichero" + ", ";
                                            qry += "FechaModificado" + ", ";
                                            qry += "Observaciones" + ",  ";
                                            qry += "Area" + ", ";
                                            qry += "UrlDescarga" + ", ";
                                            qry += "TipoDocumento" + ", ";
                                            qry += "rowguid" + ", ";
                                            qry += "HoraModif" + " ";
                                            if (descman) {
                                                qry += " , DescargaManual ";
                                            }
                                            qry += " ) VALUES ( ";
                                            qry += " " + String.valueOf(codsitio) + ", ";
                                            qry += " " + String.valueOf(numero) + ", ";
                                            qry += " " + String.valueOf(tipfich) + ", ";
                                            qry += " '" + nombffich.replace("'", "''") + "', ";
                                            if (ffich.equals("")) {
                                                qry += " NULL, ";
                                            } else {
                                                qry += " ?, ";
                                            }
                                            qry += " '" + nomffich.replace("'", "''") + "', ";
                                            qry += " '" + dateFormat.format(ffmod) + "', ";
                                            qry += " '" + observ.replace("'", "''") + "', ";
                                            qry += " '" + area.replace("'", "''") + "', ";
                                            qry += " '" + urldesc.replace("'", "''") + "', ";
                                            qry += " '" + tipodoc.replace("'", "''") + "', ";
                                            qry += " '" + rowguid.replace("'", "''") + "', ";
                                            qry += " DateTime('now') ";
                                            if (descman) {
                                                qry += " , DateTime('now') ";
                                            }
                                            qry += " ) ";
                                            if (ffich.equals("")) {
                                                _app.dbHelp().ExecuteNonQuery(qry);
                                            } else {
                                                bin = new ArrayList<byte[]>();
                                                bin.add(Base64.decode(ffich, Base64.DEFAULT));
                                                _app.dbHelp().ExecuteNonQuery(qry, bin);
                                            }
                                        } else {
                                            qry = " UPDATE " + "Sitios_Ficheros" + " SET  ";
                                            qry += "TipoFichero" + " = " + String.valueOf(tipfich) + ", ";
                                            qry += " NombreFichero" + " = '" + nombffich.replace("'", "''") + "', ";
                                            if (ffich.equals("")) {
                                                qry += " Fichero" + " = NULL, ";
                                            } else {
                                                qry += " Fichero" + " = ?, ";
                                            }
                                            qry = qry + " RutaFichero = '" + nomffich.replace("'", "''") + "', ";
                                            qry += " FechaModificado" + " = '" + dateFormat.format(ffmod) + "', ";
                                            qry += " Observaciones" + " = '" + observ.replace("'", "''") + "', ";
                                            qry += " Area" + " = '" + area.replace("'", "''") + "', ";
                                            qry += " UrlDescarga" + " = '" + urldesc.replace("'", "''") + "', ";
                                            qry += " TipoDocumento" + " = '" + tipodoc.replace("'", "''") + "', ";
                                            qry += " rowguid" + " = '" + rowguid.replace("'", "''") + "' ";
                                            qry += "  , HoraModif = DateTime('now') ";
                                            if (descman) {
                                                qry += " , DescargaManual = DateTime('now') ";
                                            }
                                            qry += " WHERE ";
                                            qry += "CodigoSitio" + " = " + String.valueOf(codsitio) + "\t";
                                            qry += "AND " + "NumeroFichero" + " = " + String.valueOf(numero);
                                            if (ffich.equals("")) {
                                                _app.dbHelp().ExecuteNonQuery(qry);
                                            } else {
                                                bin = new ArrayList<byte[]>();
                                                bin.add(Base64.decode(ffich, Base64.DEFAULT));
                                                _app.dbHelp().ExecuteNonQuery(qry, bin);
                                            }
                                        }

                                        if (!descfull && !descman && !hay_err) {
                                            qry = String.valueOf(codsitio) + "/" + String.valueOf(numero);
                                            _app.SetLastIdSitiosFicheros(qry);
                                        }
                                    }
                                recb++;
                            }
                        }

                        if (!descfull && !descman && (!dcar.equals(new FechaVacia().getDate())  &&  lastds.equals("")  &&  !hay_err)) {
                            _app.SetFechaCargaSitiosFicheros(dcar);
                            _app.SetLastIdSitiosFicheros("");
                        }
                        if (!lastds.equals("")  &&  !descfull  &&  !descman) {
                            _app.wsCl().datosTabla("sitios_ficheros", true, false, lastds);
                        }
                    }
                }
            }
            ActualizarInfoSync("Sitios_Ficheros", recb);
            if (descfull) {
                if (!hay_err) { resu = true; }
            } else {
                if (!lastds.equals("")) {
                    resu = null;
                } else {
                    if (!hay_err) { resu = true; }
                }
            }
            if (m_thg_DescFic != null) { m_thg_DescFic.destroy(); }
            if (descfull) {
                if (!hay_err  &&  !codsitios_bor.equals("")) {
                    dateFrm = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                    java.util.Date kda = new java.util.Date();
                    eins = 60*60*24*1000*15;
                    java.util.Date fmi = new java.util.Date(kda.getTime() - eins);
                    qry = " DELETE FROM " + "Sitios_Ficheros" + " ";
                    qry += " WHERE " + "CodigoInterno" + " IN ( " + codsitios_bor + " ) ";
                    qry += "\tAND NOT HoraModif IS NULL AND HoraModif < '" + dateFrm.format(Calendar.getInstance().getTime()) + " 00:00:00' ";
                    qry += "    AND ( DescargaManual IS NULL OR DescargaManual < '" + dateFrm.format(fmi) + " 00:00:00' ) ";
                    _app.dbHelp().ExecuteNonQuery(qry);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarSitios_Ficheros." ,  ex);
            if (!descman) {
                try {
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS " + "Tmp_Sitios_Ficheros" + " ");
                } catch (Exception ex2) {
                }
            }
        } finally {
            System.gc();
        }
        return resu;
    }

    private class ParamsDescarga {
        public String urlDescarga = "";
        public String nombFichero = "";
    }
}
