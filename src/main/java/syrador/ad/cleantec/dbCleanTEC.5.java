package syrador.ad.cleantec;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quanetia.android.core.sdk.service.FingerprintService;

/**
 * Wraps the app's two stores: _db0, a dbNoCifrada, and _db1, a dbCifrada. It also owns deferred
 * schema creation and upgrade, and the fingerprint reset on QuaneTia devices. Errors go to the app
 * log, or to Android's log when there is no _app.
 */
public class dbCleanTEC {
    private CleanTECApp _app;
    private dbNoCifrada _db0;
    private dbCifrada _db1;

    /**
     * Reports only whether _db1 was ever set. close() does not clear it, so this still returns
     * true after closing.
     */
    public boolean dbCifrada() { return _db1 != null; }

    /**
     * Closes _db0 first, then _db1. Either reference may be null and is then skipped.
     */
    public void close() {
        try {
            if (_db0 != null)
                _db0.close();
            if (_db1 != null) {
                _db1.close();
            }
        } catch (Exception ex) {
            // Without an _app, errors fall back to the Android log under the package tag.
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.close.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.close. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
	}

    /**
     * True from the moment onCreate schedules table creation until every statement in
     * onCreate_Delayed has run without throwing. It stays true if any statement fails.
     */
    private boolean _createPend;

    /**
     * Does nothing when there is no _app. The table statements are not run inside this call. They
     * are posted to the main thread, so onCreate returns before any table exists. oldVersion is
     * not read here.
     */
    public void onCreate(int oldVersion) {
        if (_app == null) return;
        try {
            // Raised before posting, so the flag is already true when the runnable runs and while
            // creation is outstanding.
            _createPend = true;
            // The runnable runs on the main looper at least 11 ms after posting. Exceptions thrown
            // in it are not caught by this try. onCreate_Delayed has its own handler for them.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    onCreate_Delayed();
                }
            }, 11);
            // Kept in its own try so that a fingerprint-service failure is logged separately. It
            // cannot undo the creation already posted above.
            try {
                // Only device models whose name contains "QuaneTia" clear the fingerprint service.
                // On them this runs within onCreate, before the delayed table statements.
                if (Build.MODEL.contains("QuaneTia") ) {
                FingerprintService.INSTANCE.clear();
                }
            } catch (Exception ex) {
                if (_app != null)
                    _app.Log().LogError("Error dbCleanTEC.onCreate (ZkInit).", ex);
                else {
                    Log.e("syrador.ad.cleantec", "Error dbCleanTEC.onCreate (ZkInit). " + ex.toString());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.onCreate.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.onCreate. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * Runs the statement fields one by one, in the order listed here. That order is independent of
     * the order the fields are declared in; sqlCuestGpr, for example, is declared early but runs
     * late. The first statement that throws stops the rest, so later statements are skipped and
     * _createPend stays true.
     */
    private void onCreate_Delayed() {
        try {
            // Checked again because this runs later on the main thread, not within onCreate.
            if (_app == null) return;
            // Each field must already hold its statement text when this runs. It runs 11 ms or
            // more after onCreate, not at construction.
            ExecuteNonQuery(sqlParametros);
            ExecuteNonQuery(sqlAreas);
            ExecuteNonQuery(sqlZonas);
            ExecuteNonQuery(sqlEmpleados);
            ExecuteNonQuery(sqlCuestOpc);
            ExecuteNonQuery(sqlCuestPreg);
            ExecuteNonQuery(sqlSeries);
            ExecuteNonQuery(sqlSitios);
            ExecuteNonQuery(sqlTiposServicios);
            ExecuteNonQuery(sqlTipServAsc);
            ExecuteNonQuery(sqlTipServEst);
            ExecuteNonQuery(sqlTipServInc);
            ExecuteNonQuery(sqlGrpTipInc);
            ExecuteNonQuery(sqlGrpTipIncIncidencias);
            ExecuteNonQuery(sqlTipSit);
            ExecuteNonQuery(sqlTurnos);
            ExecuteNonQuery(sqlVehiculos);
            ExecuteNonQuery(sqlSitiosCodigos);
            ExecuteNonQuery(sqlTareas);
            ExecuteNonQuery(sqlTarFicheros);
            ExecuteNonQuery(sqlTarInc);
            ExecuteNonQuery(sqlTarResp);
            ExecuteNonQuery(sqlServPend);
            ExecuteNonQuery(sqlEmplCod);
            ExecuteNonQuery(sqlMotivos);
            ExecuteNonQuery(sqlHorarios);
            ExecuteNonQuery(sqlHorariosLin);
            ExecuteNonQuery(sqlPdaFichajeEmpl);
            ExecuteNonQuery(sqlPdaTraspAct);
            ExecuteNonQuery(sqlPdaTraspActLin);
            ExecuteNonQuery(sqlPdaInfoSync);
            ExecuteNonQuery(sqlPdaPosiciones);
            ExecuteNonQuery(sqlTiposIncd);
            ExecuteNonQuery(sqlTiposIncd_Estd);
            ExecuteNonQuery(sqlSegIncd);
            ExecuteNonQuery(sqlOficios);
            ExecuteNonQuery(sqlTiposProductos);
            ExecuteNonQuery(sqlProductos);
            ExecuteNonQuery(sqlTarProdt);
            ExecuteNonQuery(sqlProveedores);
            ExecuteNonQuery(sqlAmbt);
            ExecuteNonQuery(sqlSitios_Ambt);
            ExecuteNonQuery(sqlPartTrabj);
            ExecuteNonQuery(sqlPartTrabj_Serv);
            ExecuteNonQuery(sqlPartTrabj_Inast);
            ExecuteNonQuery(sqlGrupSrv);
            ExecuteNonQuery(sqlGrupSrvL);
            ExecuteNonQuery(sqlTpSrvFl);
            ExecuteNonQuery(sqlPerdc);
            ExecuteNonQuery(sqlCuest);
            ExecuteNonQuery(sqlSitFl);
            ExecuteNonQuery(sqlClie);
            ExecuteNonQuery(sqlTipServCalif);
            ExecuteNonQuery(sqlTipSitTipServ);
            ExecuteNonQuery(sqlTarRec);
            ExecuteNonQuery(sqlEmplExt);
            ExecuteNonQuery(sqlGrupEmpl);
            ExecuteNonQuery(sqlPrdNoEntg);
            ExecuteNonQuery(sqlPrdEntgMax);
            ExecuteNonQuery(sqlContd);
            ExecuteNonQuery(sqlLProd);
            ExecuteNonQuery(sqlLProdLins);
            ExecuteNonQuery(sqlLProdGEmp);
            ExecuteNonQuery(sqlTerm);
            ExecuteNonQuery(sqlAsignServ);
            ExecuteNonQuery(sqlServCompl);
            ExecuteNonQuery(sqlSrvCmplIncd);
            ExecuteNonQuery(sqlSrvCmplPrd);
            ExecuteNonQuery(sqlSrvCmplResp);
            ExecuteNonQuery(sqlSrvCmplFls);
            ExecuteNonQuery(sqlTraspPend);
            ExecuteNonQuery(sqlTraspLinsPend);
            ExecuteNonQuery(sqlCuestGpr);
            ExecuteNonQuery(sqlCuestRespCasc);
            ExecuteNonQuery(sqlCuestVisb);
            ExecuteNonQuery(sqlServPendResp);
            ExecuteNonQuery(sqlPartTrabj_Hist);
            ExecuteNonQuery(sqlPartTrabj_Serv_Hist);
            ExecuteNonQuery(sqlPartTrabj_Inast_Hist);
            ExecuteNonQuery(sqlFichajeResp);
            ExecuteNonQuery(sqlPlanos);
            ExecuteNonQuery(sqlEmplHue);
            ExecuteNonQuery(sqlRelcHueFpDb);
            ExecuteNonQuery(sqlFichjEmpResp);
            ExecuteNonQuery(sqlTipSitFl);
            ExecuteNonQuery(sqlCalifIncd);
            ExecuteNonQuery(sqlIncdCerr);
            ExecuteNonQuery(sqlParamsXml);
            ExecuteNonQuery(sqlEmplFTurn);
            ExecuteNonQuery(sqlMunicp);
            ExecuteNonQuery(sqlLogHuell);
            ExecuteNonQuery(sqlGrupIncd);
            ExecuteNonQuery(sqlRecord);
            ExecuteNonQuery(sqlRecordLin);
            ExecuteNonQuery(sqlRecordTipServ);
            ExecuteNonQuery(sqlPartTrabj_Serv_Resp_Hist);
            ExecuteNonQuery(sqlPdaRevFj);
            ExecuteNonQuery(sqlPdaRevFjResp);
            ExecuteNonQuery(sqlSvPendRec);
            ExecuteNonQuery(sqlCalend);
            ExecuteNonQuery(sqlGrpEstd);
            ExecuteNonQuery(sqlGrpEstdLin);
            ExecuteNonQuery(sqlEmplHor);
            ExecuteNonQuery(sqlSvcDatIcomp);
            ExecuteNonQuery(sqlCodigosAdicionales);
            ExecuteNonQuery(sqlPdaPartesServicios);
            ExecuteNonQuery(sqlPdaPartesServiciosIncidencias);
            ExecuteNonQuery(sqlPdaPartesServiciosDatIcomp);
            ExecuteNonQuery(sqlPartesServPend);
            ExecuteNonQuery(sqlPartesServCompletados);
            ExecuteNonQuery(sqlPartesServCompletadosIncidencias);
            ExecuteNonQuery(sqlSitiosPadres);
            ExecuteNonQuery(sqlPdaPartesServiciosFicheros);
            ExecuteNonQuery(sqlPartesServiciosCompletadosFicheros);
            ExecuteNonQuery(sqlSitiosContratos);
            ExecuteNonQuery(sqlGruposServiciosCausasProblemas);
            ExecuteNonQuery(sqlPartesServiciosProdt);
            ExecuteNonQuery(sqlPartesServiciosCmplProdt);
            ExecuteNonQuery(sqlTipServLProd);
            ExecuteNonQuery(sqlAlmacenes);
            ExecuteNonQuery(sqlPdaAlmacenTraspasos);
            ExecuteNonQuery(sqlPdaAlmacenTraspasosPartesServicios);
            ExecuteNonQuery(sqlPdaAlmacenTraspasosMovimientos);
            ExecuteNonQuery(sqlPdaAlmacenTraspasosDatIcomp);
            ExecuteNonQuery(sqlAlmacenTraspasosCompletados);
            ExecuteNonQuery(sqlAlmacenTraspasosCompletadosPartesServicios);
            ExecuteNonQuery(sqlAlmacenTraspasosCompletadosMovimientos);
            ExecuteNonQuery(sqlCuestBlqEst);
            ExecuteNonQuery(sqlTipServNFots);
            ExecuteNonQuery(sqlTipDocs);
            ExecuteNonQuery(sqlPdaLogSvc);
            ExecuteNonQuery(sqlPdaTarCambEstd);
            ExecuteNonQuery(sqlProductos_Ambt);
            ExecuteNonQuery(sqlRegistroBeaconsBluetooth);
            ExecuteNonQuery(sqlPDAPartesServiciosPausas);
            ExecuteNonQuery(sqlTablaSitiosPlagasAux);
            ExecuteNonQuery(sqlCuestOblig);
            ExecuteNonQuery(sqlTablaSitiosContactos);
            ExecuteNonQuery(sqlSitios_Contactos_Ambitos);
            ExecuteNonQuery(sqlFchjEmpFich);
            ExecuteNonQuery(sqlTarGpsEstd);
            ExecuteNonQuery(sqlEventosDispositivo);
            ExecuteNonQuery(sqlEmplActpLegal);
            ExecuteNonQuery(sqlResxStrings);
            ExecuteNonQuery(sqlEmpFl);
            ExecuteNonQuery(sqlTipServGrp);
            ExecuteNonQuery(sqlProductos_LotesNumerosSerie);
            ExecuteNonQuery(sqlPartesServiciosProdtLotesNumerosSerie);
            ExecuteNonQuery(sqlPartesServiciosCmplProdtLotesNumerosSerie);
            ExecuteNonQuery(sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie);
            ExecuteNonQuery(sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie);
            ExecuteNonQuery(sqlAsignEmpldServ);
            ExecuteNonQuery(sqlAsocTagEmpld);
            ExecuteNonQuery(sqlTermConfEmpld);
            // Reached only when every statement above completed. A partial run leaves the flag
            // set.
            _createPend = false;
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.onCreate_Delayed.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.onCreate_Delayed. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * Records oldVersion and defers the upgrade work to the main thread, as onCreate does.
     * newVersion is not read here.
     */
    public void onUpgrade(int oldVersion, int newVersion) {
        // Stored before the _app check, so the old version is kept even when no upgrade gets
        // scheduled. onUpgrade_Delayed runs later and can read it there.
        _oldVersion = oldVersion;
        if (_app == null) return;
        try {
            // Runs onUpgrade_Delayed on the main looper at least 11 ms later, after this call has
            // returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    onUpgrade_Delayed();
                }
            }, 11);
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.onUpgrade.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.onUpgrade. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * These public fields hold the statement text that onCreate_Delayed executes. They must be
     * assigned before the delayed creation runs. A field is used only if onCreate_Delayed lists
     * it.
     */
    public String sqlParametros;
    public String sqlParamsXml;
    public String sqlAreas;
    public String sqlZonas;
    public String sqlEmpleados;
    public String sqlCuestOpc;
    public String sqlCuestPreg;
    public String sqlCuestGpr;
    public String sqlCuestRespCasc;
    public String sqlCuestVisb;
    public String sqlSeries;
    public String sqlSitios;
    public String sqlTiposServicios;
    public String sqlTipServAsc;
    public String sqlTipServEst;
    public String sqlTipServInc;
    public String sqlGrpTipInc;
    public String sqlGrpTipIncIncidencias;
    public String sqlTipSit;
    public String sqlTurnos;
    public String sqlVehiculos;
    public String sqlSitiosCodigos;
    public String sqlTareas;
    public String sqlTarFicheros;
    public String sqlTarInc;
    public String sqlTarResp;
    public String sqlFichajeResp;
    public String sqlServPend;
    public String sqlServPendResp;
    public String sqlEmplCod;
    public String sqlMotivos;
    public String sqlHorarios;
    public String sqlHorariosLin;
    public String sqlPdaFichajeEmpl;
    public String sqlFichjEmpResp;
    public String sqlPdaTraspAct;
    public String sqlPdaTraspActLin;
    public String sqlPdaInfoSync;
    public String sqlPdaPosiciones;
    public String sqlTiposIncd;
    public String sqlTiposIncd_Estd;
    public String sqlSegIncd;
    public String sqlOficios;
    public String sqlTiposProductos;
    public String sqlProductos;
    public String sqlTarProdt;
    public String sqlProveedores;
    public String sqlAmbt;
    public String sqlSitios_Ambt;
    public String sqlPartTrabj;
    public String sqlPartTrabj_Hist;
    public String sqlPartTrabj_Serv_Hist;
    public String sqlPartTrabj_Inast_Hist;
    public String sqlPartTrabj_Serv;
    public String sqlPartTrabj_Inast;
    public String sqlGrupSrv;
    public String sqlGrupSrvL;
    public String sqlTpSrvFl;
    public String sqlPerdc;
    public String sqlCuest;
    public String sqlSitFl;
    public String sqlClie;
    public String sqlTipServCalif;
    public String sqlTipSitTipServ;
    public String sqlTarRec;
    public String sqlEmplExt;
    public String sqlGrupEmpl;
    public String sqlPrdNoEntg;
    public String sqlPrdEntgMax;
    public String sqlContd;
    public String sqlLProd;
    public String sqlLProdLins;
    public String sqlLProdGEmp;
    public String sqlTerm;
    public String sqlAsignServ;
    public String sqlServCompl;
    public String sqlSrvCmplIncd;
    public String sqlSrvCmplPrd;
    public String sqlSrvCmplResp;
    public String sqlSrvCmplFls;
    public String sqlTraspPend;
    public String sqlTraspLinsPend;
    public String sqlPlanos;
    public String sqlEmplHue;
    public String sqlRelcHueFpDb;
    public String sqlTipSitFl;
    public String sqlCalifIncd;
    public String sqlIncdCerr;
    public String sqlEmplFTurn;
    public String sqlMunicp;
    public String sqlLogHuell;
    public String sqlGrupIncd;
    public String sqlRecord;
    public String sqlRecordLin;
    public String sqlRecordTipServ;
    public String sqlPartTrabj_Serv_Resp_Hist;
    public String sqlPdaRevFj;
    public String sqlPdaRevFjResp;
    public String sqlSvPendRec;
    public String sqlCalend;
    public String sqlGrpEstd;
    public String sqlGrpEstdLin;
    public String sqlEmplHor;
    public String sqlSvcDatIcomp;
    public String sqlCodigosAdicionales;
    public String sqlPdaPartesServicios;
    public String sqlPdaPartesServiciosIncidencias;
    public String sqlPdaPartesServiciosDatIcomp;
    public String sqlPartesServPend;
    public String sqlPartesServCompletados;
    public String sqlPartesServCompletadosIncidencias;
    public String sqlSitiosPadres;
    public String sqlPdaPartesServiciosFicheros;
    public String sqlPartesServiciosCompletadosFicheros;
    public String sqlSitiosContratos;
    public String sqlGruposServiciosCausasProblemas;
    public String sqlPartesServiciosProdt;
    public String sqlPartesServiciosCmplProdt;
    public String sqlTipServLProd;
    public String sqlAlmacenes;
    public String sqlPdaAlmacenTraspasos;
    public String sqlPdaAlmacenTraspasosPartesServicios;
    public String sqlPdaAlmacenTraspasosMovimientos;
    public String sqlPdaAlmacenTraspasosDatIcomp;
    public String sqlAlmacenTraspasosCompletados;
    public String sqlAlmacenTraspasosCompletadosPartesServicios;
    public String sqlCuestBlqEst;
}
