package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

    private CleanTECApp _app;

    /**
     * Two modes. Direct mode adds only new CodigoSitio/RegistroPadre pairs to Sitios_Padres.
     * Otherwise a full copy is built in Tmp_Sitios_Padres and swapped in. Returns false on null
     * input or any exception. synchronized keeps calls on one instance from sharing the Tmp table
     * at once.
     */
    public synchronized boolean ActualizarSitiosPadres(SoapObject soSitios, boolean bActualizarDirecta) {
        boolean result = false;
        int iCount = 0;
        int iCodigoSitio = 0;
        int iRegistroPadre = 0;
        String sCodigoArea = "";
        String srowguid = "";
        String sSQL = "";
        SimpleDateFormat sdf;

        if (soSitios == null) {
            return false;
        } else {
            try {
                sSQL = _app.dbHelp().sqlSitiosPadres;
                _app.dbHelp().ExecuteNonQuery(sSQL);
                // The Tmp table reuses the same create text, so both tables share one column
                // order, which SELECT C.* below relies on. The replace only matches that exact
                // spacing.
                sSQL = sSQL.replace("IF NOT EXISTS Sitios_Padres ", "IF NOT EXISTS Tmp_Sitios_Padres ");
                _app.dbHelp().ExecuteNonQuery(sSQL);
                // Clears rows a failed earlier run may have left behind.
                _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Sitios_Padres ");

                try {
                    _app.dbHelp().ExecuteScalar_Int(" select DISTINCT tbl_name from sqlite_master where tbl_name = 'Sitios_Padres' ");
                } catch (Exception ex) {
                }
                if (bActualizarDirecta) {
                    // In direct mode the count starts at the existing rows. In replace mode it
                    // counts only inserted rows, not carried-over ones.
                    iCount = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Padres ");
                }
                SoapObject groups = null;
                SoapObject dtValores = null;
                for (int gi = 0; gi < soSitios.getPropertyCount(); gi++) {
                    groups = (SoapObject) soSitios.getProperty(gi);
                    if ((groups != null) && (groups.getPropertyCount() > 0)) {
                        dtValores = (SoapObject) groups.getProperty(0);
                        if (dtValores.getPropertyCount() > 0) {
                            for (int i = 0; i < dtValores.getPropertyCount(); i++) {
                                SoapObject element = (SoapObject) dtValores.getProperty(i);
                                if (element != null) {
                                    // Rows missing either key are skipped. A non-numeric key makes
                                    // parseInt throw, which aborts the whole update.
                                    if ((element.hasProperty("CodigoSitio")) && (element.hasProperty("RegistroPadre"))) {
                                        if (element.hasProperty("CodigoSitio")) {
                                            iCodigoSitio = Integer.parseInt(element.getProperty("CodigoSitio").toString());
                                        }
                                        if (element.hasProperty("RegistroPadre")) {
                                            iRegistroPadre = Integer.parseInt(element.getProperty("RegistroPadre").toString());
                                        }

                                        sCodigoArea = "";
                                        if (element.hasProperty("CodigoArea")) {
                                            sCodigoArea = element.getProperty("CodigoArea").toString();
                                            // ksoap2 renders an empty element as "anyType{}", so
                                            // it is stored as an empty string.
                                            if (sCodigoArea.equals("anyType{}")) {
                                                sCodigoArea = "";
                                            }
                                        }
                                        srowguid = "";
                                        if (element.hasProperty("rowguid")) {
                                            srowguid = element.getProperty("rowguid").toString();
                                            if (srowguid.equals("anyType{}")) {
                                                srowguid = "";
                                            }
                                        }

                                        boolean bRegistroCheck = false;
                                        if (bActualizarDirecta) {
                                            String sSitiosPadres_Grilla = " SELECT CodigoSitio FROM Sitios_Padres WHERE CodigoSitio = " + String.valueOf(iCodigoSitio) +
                                                    " AND RegistroPadre = " + String.valueOf(iRegistroPadre) + " ";
                                            // A non-null result means the pair exists, so it is
                                            // not inserted twice.
                                            if (_app.dbHelp().ExecuteScalar_Int(sSitiosPadres_Grilla) != null) {
                                                bRegistroCheck = true;
                                            }
                                        }
                                        if (!bRegistroCheck) {
                                            // Only direct inserts stamp DescargaManual with now,
                                            // marking them as manual rows to keep.
                                            String sInsertSitiosPadres = (bActualizarDirecta ? " INSERT INTO Sitios_Padres ( " : " INSERT INTO Tmp_Sitios_Padres ( ") + " CodigoSitio, RegistroPadre, CodigoArea, rowguid ";
                                            if (bActualizarDirecta) {
                                                sInsertSitiosPadres += " , DescargaManual ";
                                            }

                                            // Quotes are doubled to escape the text literals.
                                            sInsertSitiosPadres += " ) VALUES (  " + String.valueOf(iCodigoSitio) + ",  " + String.valueOf(iRegistroPadre) +
                                                    ",  '" + sCodigoArea.replace("'", "''") + "',  '" + srowguid.replace("'", "''") + "' ";
                                            if (bActualizarDirecta) {
                                                sInsertSitiosPadres += " , DateTime('now') ";
                                            }
                                            sInsertSitiosPadres += " ) ";
                                            _app.dbHelp().ExecuteNonQuery(sInsertSitiosPadres);
                                            iCount++;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                if (!bActualizarDirecta) {
                    // DescargaManual is compared as text, so the cutoff must use DateTime's
                    // "yyyy-MM-dd HH:mm:ss" form. 15 × 86400000 = 1296000000 ms.
                    sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.FRANCE);
                    // Old rows whose pair is absent from the new data survive only if downloaded
                    // manually after the cutoff day's midnight.
                    java.util.Date currentTime = new Date();
                    // Keep manually downloaded rows from the last 15 days (1296000000 ms)
                    _app.dbHelp().ExecuteNonQuery(" INSERT INTO Tmp_Sitios_Padres " +
                            " SELECT C.* FROM Sitios_Padres AS C " +
                            " LEFT JOIN Tmp_Sitios_Padres AS T ON T.CodigoSitio = C.CodigoSitio AND T.RegistroPadre = C.RegistroPadre  " +
                            " WHERE T.CodigoSitio IS NULL AND C.DescargaManual > '" + sdf.format(new Date(currentTime.getTime() - 1296000000L)) + " 00:00:00' ");
                    // The old table is dropped only after the Tmp table is complete. An earlier
                    // failure leaves it untouched.
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_Padres ");
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_Padres RENAME TO Sitios_Padres");
                }
                ActualizarInfoSync("Sitios_Padres", iCount);
                result = true;
            } catch (Exception ex) {
                _app.Log().LogError("Error TablasCache.ActualizarSitiosPadres.", ex);
                try {
                    // Rows inserted in direct mode before the failure stay in place.
                    if (!bActualizarDirecta) {
                        _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_Padres");
                    }
                } catch (Exception ex2) {

                }
            }
        }
        return result;
    }

    /**
     * A null list yields false. A null element would fail on unboxing.
     */
    private boolean ArrayContains(List<Integer> lista, int iElemento) {
        if (lista != null) {
            for (Integer i : lista) {
                if (i.intValue() == iElemento) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean ActualizarServiciosPendientes(SoapObject soServicios) {
        return ActualizarServiciosPendientes(soServicios, false);
    }

}
