package syrador.ad.cleantec;
import android.util.Log;

public class dbCleanTEC {

    /**
     * Schema version the database had before the upgrade; onUpgrade_Delayed compares it with every
     * block number. At the default 0, every "<" block runs and the "== 246" block does not.
     */
    private int _oldVersion = 0;

    /**
     * onUpgrade_Delayed returns at once while this is null, and uses it to log errors.
     */
    private CleanTECApp _app = null;
    /**
     * SQL statements run by onUpgrade_Delayed, each in the block of the version that introduced
     * it, and each must be set before the upgrade runs. Several run in more than one block (for
     * example sqlVehiculos, sqlAmbt, sqlPerdc and sqlPdaPartesServicios), so those must succeed
     * when run again.
     */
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
    public String sqlAlmacenTraspasosCompletadosMovimientos;
    public String sqlCuestBlqEst;
    
    /**
     * Brings the schema from _oldVersion up to the current one. A block guarded by "_oldVersion <
     * N" holds the steps for version N and runs whenever the stored version is below N. Blocks run
     * in the order they are written. Example: with _oldVersion 244, blocks 245, 246, 248 and later
     * run but the "== 246" block does not. With 246, the "< 246" block is skipped and the "== 246"
     * block runs. Numbers with no block, such as 3, 5, 21 or 97, needed no step here. With
     * _oldVersion 0, every "<" block runs and the schema is built from nothing.
     */
    public void onUpgrade_Delayed() {        

        // A single try covers every block. The first exception not caught locally stops all later
        // blocks and reaches the catch below, which only logs it. Nothing here undoes the blocks
        // that already ran, and _oldVersion is not changed here, so a second call with the same
        // value repeats them. On that repeat, unguarded ALTER TABLE ADD COLUMN and CREATE UNIQUE
        // INDEX statements fail because the column or index already exists.
        try {

            // Without _app, no statement runs and nothing is logged; the caller gets no sign that
            // the schema was left unchanged.
            if( _app == null )
                return;
                        
            
            if (_oldVersion < 2) {
                
                ExecuteNonQuery(sqlAreas);
                
            }
            if (_oldVersion < 4) {
                
                ExecuteNonQuery(sqlZonas);
                
            }
            if (_oldVersion < 6) {
                
                ExecuteNonQuery(sqlEmpleados);
                
            }
            if (_oldVersion < 7) {
                
                ExecuteNonQuery(sqlCuestOpc);
                
            }
            if (_oldVersion < 8) {
                
                ExecuteNonQuery(sqlCuestPreg);
                
            }
            if (_oldVersion < 9) {
                
                ExecuteNonQuery(sqlSeries);
                ExecuteNonQuery(sqlSitios);
                ExecuteNonQuery(sqlTiposServicios);
                ExecuteNonQuery(sqlTipServAsc);
                
            }
            if (_oldVersion < 10) {
                
                ExecuteNonQuery(sqlTipServEst);
                ExecuteNonQuery(sqlTipServInc);
                ExecuteNonQuery(sqlTipSit);
                ExecuteNonQuery(sqlTurnos);
                
            }
            if (_oldVersion < 11) {
                
                ExecuteNonQuery(sqlVehiculos);
                
            }
            if (_oldVersion < 12) {

                ExecuteNonQuery(sqlTareas);
                ExecuteNonQuery(sqlTarFicheros);
                ExecuteNonQuery(sqlTarInc);
                ExecuteNonQuery(sqlTarResp);
                // These seven ADD COLUMN statements are unguarded and need
                // TiposServicios_Asociaciones to exist already. A second run of this block fails
                // at the first one.
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DLunes INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DMartes INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DMiercoles INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DJueves INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DViernes INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DSabado INT" );
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN DDomingo INT" );
                
            }
            // Runs sqlVehiculos again after block 11. From any version below 11 both blocks run,
            // so sqlVehiculos must succeed on a second run or the upgrade stops here.
            if (_oldVersion < 13) {

                ExecuteNonQuery(sqlVehiculos);

            }
            if (_oldVersion < 14) {
                
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN GpsLatitud real");
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN GpsLongitud real");
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CellId int");
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CellLac int");
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Gps int");
                
            }
            if (_oldVersion < 15) {
                
                ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN Grupo nvarchar(50)");
                // Fills the new Grupo column with '' on existing rows, so old questions read an
                // empty group instead of NULL.
                ExecuteNonQuery(" UPDATE Cuestionarios_Preguntas SET Grupo = '' WHERE Grupo IS NULL ");
                
            }
            if (_oldVersion < 16) {
                
                ExecuteNonQuery(sqlSitiosCodigos);
                
            }
            if (_oldVersion < 17) {
                
                ExecuteNonQuery("ALTER TABLE Sitios_Codigos ADD COLUMN Traspasado int ");
                
            }
            if (_oldVersion < 18) {
                
                ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN TipoFrecuencia nvarchar(2) ");
                                
            }
            if( _oldVersion < 19 ) {
                
                ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN EstadoDefecto int ");
                
            }
            if( _oldVersion < 20 ) {
                
                ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN RowGuid nvarchar(50) ");
                
            }
            // Both old tables are dropped with their rows before sqlServPend runs; nothing is
            // copied over.
            if( _oldVersion < 22 ) {

                ExecuteNonQuery("DROP TABLE IF EXISTS PDA_Tareas_Pend_Respuestas ");
                ExecuteNonQuery("DROP TABLE IF EXISTS PDA_Tareas_Pendientes ");
                ExecuteNonQuery(sqlServPend);
                
            }
            if( _oldVersion < 23 ) {
            
                ExecuteNonQuery("ALTER TABLE Sitios_Codigos ADD COLUMN TipoServicio int ");
                
            }
            if( _oldVersion < 24 ) {
                
                ExecuteNonQuery(sqlEmplCod);
                ExecuteNonQuery(sqlMotivos);
                ExecuteNonQuery(sqlHorarios);
                ExecuteNonQuery(sqlHorariosLin);
                
                ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN IdTermFichaje nvarchar(10) ");
                ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN IdEmpleadoFichaje nvarchar(20) ");
                ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN Password nvarchar(50) ");
                // Only this ALTER is wrapped. If CodigoTurno already exists the failure is ignored
                // and the block continues, but a failure of any other statement here ends the
                // upgrade.
                try { ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoTurno int "); } catch( Exception e) {}
                ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoHorario int ");
                
            }
            if( _oldVersion < 25 ) {

                ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN PuntoFichaje int ");

            }
            if( _oldVersion < 26 ) {

                ExecuteNonQuery(sqlPdaFichajeEmpl);

            }
            if( _oldVersion < 27 ) {

                // Wrapped so that an existing CodigoTurno column does not stop the upgrade.
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN CodigoTurno int "); } catch( Exception e) {}

            }
            if( _oldVersion < 28 ) {

                // Wrapped so that an existing Fecha column does not stop the upgrade.
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Fecha datetime "); } catch( Exception e) {}

            }
            if( _oldVersion < 29 ) {

                ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RegistroPadre int ");

            }
            
            if( _oldVersion < 30 ) {

                ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN RegistroPadre int ");
                ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN Traspasable int ");
                
                ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN TraspasoActivos int ");
                ExecuteNonQuery(sqlPdaTraspAct);
                ExecuteNonQuery(sqlPdaTraspActLin);

            }
            if (_oldVersion < 31) {

                try { ExecuteNonQuery("ALTER TABLE PDA_TraspasosActivos ADD COLUMN Serv_IdTarea int "); } catch( Exception e )  {}

            }
            if (_oldVersion < 32) {

                ExecuteNonQuery(sqlPdaInfoSync);

            }
            // Repeats the steps of blocks 24 to 32, each wrapped so that a failure is ignored. For
            // a device already at 24 to 32, this adds whatever of those columns and tables is
            // still missing; where a step already took effect, its failure is ignored and the next
            // one runs.
            if (_oldVersion < 33) {

                try { ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoHorario int "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN PuntoFichaje int "); } catch( Exception e )  {}
                try { ExecuteNonQuery(sqlPdaFichajeEmpl); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN CodigoTurno int "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Fecha datetime "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RegistroPadre int "); } catch( Exception e )  {}

                try { ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN RegistroPadre int "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN Traspasable int "); } catch( Exception e )  {}

                try { ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN TraspasoActivos int "); } catch( Exception e )  {}
                try { ExecuteNonQuery(sqlPdaTraspAct); } catch( Exception e )  {}
                try { ExecuteNonQuery(sqlPdaTraspActLin);  } catch( Exception e )  {}

                try { ExecuteNonQuery("ALTER TABLE PDA_TraspasosActivos ADD COLUMN Serv_IdTarea int "); } catch( Exception e )  {}

                try { ExecuteNonQuery(sqlPdaInfoSync); } catch( Exception e )  {}

                
            }
            if (_oldVersion < 34) {

                ExecuteNonQuery(sqlPdaPosiciones);

            }
            if (_oldVersion < 35) {

                ExecuteNonQuery(sqlTiposIncd);
                ExecuteNonQuery(sqlTiposIncd_Estd);
                ExecuteNonQuery(sqlSegIncd);

            }
            if (_oldVersion < 36) {

                try { ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Incd_Serie nvarchar(10) "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Incd_Numero int "); } catch( Exception e )  {}
                
                ExecuteNonQuery(sqlOficios);

            }
            if (_oldVersion < 37) {

                try { ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Incd_Serie nvarchar(10) "); } catch( Exception e )  {}
                try { ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Incd_Numero int "); } catch( Exception e )  {}

            }
            if (_oldVersion < 38) {

                ExecuteNonQuery(sqlTiposProductos);
                ExecuteNonQuery(sqlProductos);
                ExecuteNonQuery(sqlTarProdt);
                
            }
            // True exactly when _oldVersion is below 42. Example: 40 runs the block, 42 skips it.
            // Every statement is wrapped, so steps that already took effect fail quietly and the
            // rest still run.
            if (_oldVersion < 39 || _oldVersion < 40 || _oldVersion < 41 || _oldVersion < 42) {

                try { ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoHorario int "); } catch( Exception e) {}
                try { ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN PuntoFichaje int "); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlPdaFichajeEmpl); } catch( Exception e) {}
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN CodigoTurno int "); } catch( Exception e) {}
                try { ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Fecha datetime "); } catch( Exception e) {}
                try { ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RegistroPadre int "); } catch( Exception e) {}

                try { ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN RegistroPadre int "); } catch( Exception e) {}
                try { ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN Traspasable int "); } catch( Exception e) {}

                try { ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN TraspasoActivos int "); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlPdaTraspAct); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlPdaTraspActLin); } catch( Exception e) {}

                try { ExecuteNonQuery("ALTER TABLE PDA_TraspasosActivos ADD COLUMN Serv_IdTarea int "); } catch( Exception e) {}

                try { ExecuteNonQuery(sqlPdaInfoSync); } catch( Exception e) {}

                try { ExecuteNonQuery(sqlPdaPosiciones); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlPdaPosiciones); } catch( Exception e) {}

                try { ExecuteNonQuery(sqlTiposIncd); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlTiposIncd_Estd); } catch( Exception e) {}
                try { ExecuteNonQuery(sqlSegIncd); } catch( Exception e) {}

                try { ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Incd_Serie nvarchar(10) "); } catch( Exception e)  {}
                try { ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Incd_Numero int "); } catch( Exception e)  {}

                try { ExecuteNonQuery(sqlOficios); } catch( Exception e)  {}

                try { ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Incd_Serie nvarchar(10) "); } catch( Exception e)  {}
                try { ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Incd_Numero int "); } catch( Exception e)  {}

                try { ExecuteNonQuery(sqlTiposProductos); } catch( Exception e)  {}
                try { ExecuteNonQuery(sqlProductos); } catch( Exception e)  {}
                try { ExecuteNonQuery(sqlTarProdt); } catch( Exception e)  {}
                
            }
            if (_oldVersion < 43) {
                
                // The ExisteColumna guard runs the ALTER only when the column is reported absent,
                // so the block can run again without failing. Most later blocks follow this
                // pattern.
                if( !ExisteColumna("PDA_Tareas_Ficheros","EsFirma")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN EsFirma int ");
                } 
                
            }
            if (_oldVersion < 44) {
                
                if( !ExisteColumna("PDA_Tareas_Ficheros","RutaFichero")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN RutaFichero nvarchar(1024) ");
                }
                
            }
            if (_oldVersion < 46) {
                
                ExecuteNonQuery(sqlProveedores);
                
            }
            if (_oldVersion < 47) {
                
                if( !ExisteColumna("PDA_Tareas","Proveedor")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Proveedor int ");
                }
                
            }
            if (_oldVersion < 48) {

                if( !ExisteColumna("PDA_Tareas","EnEspera")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN EnEspera int ");
                }
                
            }
            if (_oldVersion < 49) {
                
                ExecuteNonQuery(sqlAmbt);
                ExecuteNonQuery(sqlSitios_Ambt);
                if( !ExisteColumna("Sitios", "CodigoAmbito"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoAmbito nvarchar(20) ");
                
            }
            // True exactly when _oldVersion is below 52. These three statements are unwrapped,
            // unlike their repeats in block 55, so a failure here ends the upgrade.
            if (_oldVersion < 50 || _oldVersion < 52) {
                
                ExecuteNonQuery(sqlPartTrabj);
                ExecuteNonQuery(sqlPartTrabj_Serv);
                ExecuteNonQuery(sqlPartTrabj_Inast);
                
            }
            if (_oldVersion < 53) {

                if( !ExisteColumna("PDA_PartesTrabajo", "Firma"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo ADD COLUMN Firma blob ");
                
            }
            if (_oldVersion < 54) {

                ExecuteNonQuery(sqlGrupSrv);
                ExecuteNonQuery(sqlGrupSrvL);
                
            }
            // Repeats blocks 50 to 54 for a device at 52 to 54. The table statements are wrapped
            // and ignored on failure, and the Firma column is guarded.
            if (_oldVersion < 55) {


                try { ExecuteNonQuery(sqlPartTrabj); } catch( Exception e ) { }
                try { ExecuteNonQuery(sqlPartTrabj_Serv); } catch( Exception e ) { }
                try { ExecuteNonQuery(sqlPartTrabj_Inast); } catch( Exception e ) { }

                if( !ExisteColumna("PDA_PartesTrabajo", "Firma"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo ADD COLUMN Firma blob ");

                try { ExecuteNonQuery(sqlGrupSrv); } catch( Exception e ) { }
                try { ExecuteNonQuery(sqlGrupSrvL); } catch( Exception e ) { }

                
            }
            if (_oldVersion < 56) {
                
                ExecuteNonQuery(sqlTpSrvFl);

            }
            if (_oldVersion < 57) {
                
                if( !ExisteColumna("Sitios", "Imagen"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Imagen blob ");
                if( !ExisteColumna("Sitios", "rowguid"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN rowguid nvarchar(50) ");
                if( !ExisteColumna("Sitios", "Observaciones"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Observaciones text ");
                if( !ExisteColumna("Sitios", "TipoVia"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN TipoVia nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Direccion1"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Direccion1 nvarchar(255) ");
                if( !ExisteColumna("Sitios", "Direccion2"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Direccion2 nvarchar(255) ");
                if( !ExisteColumna("Sitios", "Bloque"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Bloque nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Portal"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Portal nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Letra"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Letra nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Escalera"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Escalera nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Piso"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Piso nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Mano"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Mano nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Poblacion"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Poblacion nvarchar(255) ");
                if( !ExisteColumna("Sitios", "Provincia"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Provincia nvarchar(255) ");
                if( !ExisteColumna("Sitios", "CodigoPostal"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoPostal nvarchar(10) ");
                if( !ExisteColumna("Sitios", "CodigoPostal"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoPostal nvarchar(10) ");
                if( !ExisteColumna("Sitios", "Pais"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Pais nvarchar(255) ");
                if( !ExisteColumna("Sitios", "Telefono"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Telefono nvarchar(20) ");
                if( !ExisteColumna("Sitios", "TelfMovil"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN TelfMovil nvarchar(20) ");
                if( !ExisteColumna("Sitios", "Contacto"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Contacto nvarchar(100) ");
                if( !ExisteColumna("Sitios", "Email"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN Email nvarchar(225) ");
                if( !ExisteColumna("Sitios", "ImgModif"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN ImgModif int ");
                if( !ExisteColumna("Sitios", "RegModif"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RegModif int ");
                
            }
            // Repeats the last two columns of block 57 for a device already at 57; everywhere else
            // both guards skip.
            if (_oldVersion < 58) {
                
                if( !ExisteColumna("Sitios", "ImgModif"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN ImgModif int ");
                if( !ExisteColumna("Sitios", "RegModif"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RegModif int ");
                
                
            }
            if (_oldVersion < 59) {
                
                if( !ExisteColumna("TiposSitios", "Direccion"))
                    ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN Direccion int ");
                
            }
            if (_oldVersion < 60) {
                
                if( !ExisteColumna("Servicios_Pendientes", "CodigoProveedor"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodigoProveedor int ");
                if( !ExisteColumna("Servicios_Pendientes", "Periodicidad"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Periodicidad int ");
                if( !ExisteColumna("TiposServicios_Asociaciones", "Periodicidad"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN Periodicidad int ");
                if( !ExisteColumna("PDA_Tareas", "Periodicidad"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Periodicidad int ");
                
                // Runs sqlAmbt and sqlSitios_Ambt again after block 49. From any version below 49
                // both runs happen, so each must succeed a second time.
                ExecuteNonQuery(sqlAmbt);
                ExecuteNonQuery(sqlSitios_Ambt);
                ExecuteNonQuery(sqlPerdc);
                
            }
            if (_oldVersion < 61) {
                
                // Periodicidades is rebuilt only when it lacks CodigoInterno, and the DROP
                // discards all its rows. Block 96 builds a unique index on CodigoInterno, so the
                // column must exist by then.
                if( !ExisteColumna("Periodicidades", "CodigoInterno")) {
                    ExecuteNonQuery("DROP TABLE IF EXISTS Periodicidades ");
                    ExecuteNonQuery(sqlPerdc);
                }
                
            }
            if (_oldVersion < 62) {
                
                ExecuteNonQuery(sqlCuest);
                
            }
            if (_oldVersion < 63) {
                
                if( !ExisteColumna("TiposServicios", "Periodicidad"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN Periodicidad int ");
                
            }
            if (_oldVersion < 64) {
                
                ExecuteNonQuery(sqlSitFl);
                
            }
            if (_oldVersion < 65) {

                if( !ExisteColumna("PDA_Tareas", "CodigoSeguimiento"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodigoSeguimiento nvarchar(30) ");
                if( !ExisteColumna("Servicios_Pendientes", "CodigoSeguimiento"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodigoSeguimiento nvarchar(30) ");
                if( !ExisteColumna("Incidencias", "CodigoSeguimiento"))
                    ExecuteNonQuery("ALTER TABLE Incidencias ADD COLUMN CodigoSeguimiento nvarchar(30) ");
                
            }
            if( _oldVersion < 66 ) {
                
                ExecuteNonQuery(sqlClie);

                if( !ExisteColumna("PDA_Tareas", "CodCliente"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodCliente int ");
                if( !ExisteColumna("Sitios", "CodCliente"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodCliente int ");
                if( !ExisteColumna("Servicios_Pendientes", "CodCliente"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodCliente int ");
                
            }
            if( _oldVersion < 67 ) {

                if( !ExisteColumna("Clientes", "TipoVia"))
                    ExecuteNonQuery("ALTER TABLE Clientes ADD COLUMN TipoVia nvarchar(20) ");
                
            }
            if( _oldVersion < 68 ) {
                
                ExecuteNonQuery(sqlTipServCalif);

            }
            if( _oldVersion < 69 ) {

                if( !ExisteColumna("PDA_Tareas_Incidencias", "CodigoCalif"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN CodigoCalif int ");

            }
            if( _oldVersion < 70 ) {

                if( !ExisteColumna("PDA_Tareas", "Incd_CodEstado"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Incd_CodEstado int ");
                
            }
            if( _oldVersion < 71 ) {

                ExecuteNonQuery(sqlTipSitTipServ);
                
            }
            if( _oldVersion < 72 ) {

                if( !ExisteColumna("Series", "LongitudRelleno"))
                    ExecuteNonQuery("ALTER TABLE Series ADD COLUMN LongitudRelleno int ");
                
            }
            if( _oldVersion < 73 ) {

                if( !ExisteColumna("PDA_Tareas_Productos", "rowguid")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN rowguid nvarchar(50) ");
                }                                
                
                ExecuteNonQuery(sqlTarRec);

            }
            if( _oldVersion < 74 ) {

                if( !ExisteColumna("PDA_Tareas_Recursos", "NumContacto"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN NumContacto int ");
                
            }
            if( _oldVersion < 75 ) {
                
                if( !ExisteColumna("PDA_Tareas_Recursos", "NumContacto"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN NumContacto int ");
                ExisteColumna("PDA_Tareas_Recursos", "NumContaco");
                
            }
            if( _oldVersion < 76 ) {
                
                ExecuteNonQuery(sqlEmplExt);
                
            }
            if( _oldVersion < 77 ) {
                
                if( !ExisteColumna("EmpleadosExternos", "RegModif"))
                    ExecuteNonQuery("ALTER TABLE EmpleadosExternos ADD COLUMN RegModif int ");
                if( !ExisteColumna("EmpleadosExternos", "ImgModif"))
                    ExecuteNonQuery("ALTER TABLE EmpleadosExternos ADD COLUMN ImgModif int ");
                
            }
            if( _oldVersion < 78 ) {
                
                if( !ExisteColumna("EmpleadosExternos", "CodigoArea"))
                    ExecuteNonQuery("ALTER TABLE EmpleadosExternos ADD COLUMN CodigoArea nvarchar(20) ");
                if( !ExisteColumna("EmpleadosExternos", "Imagen"))
                    ExecuteNonQuery("ALTER TABLE EmpleadosExternos ADD COLUMN Imagen blob ");
                
                
            }
            if( _oldVersion < 79 ) {
                
                if( !ExisteColumna("EmpleadosExternos", "Observaciones"))
                    ExecuteNonQuery("ALTER TABLE EmpleadosExternos ADD COLUMN Observaciones text ");
                
            }
            if( _oldVersion < 80 ) {
                
                ExecuteNonQuery(sqlGrupEmpl);
                
            }
            if( _oldVersion < 81 ) {
                
                ExecuteNonQuery(sqlPrdNoEntg);
                
            }
            if( _oldVersion < 82 ) {
                
                if( !ExisteColumna("ProductosNoEntregar", "TipoProducto"))
                    ExecuteNonQuery("ALTER TABLE ProductosNoEntregar ADD COLUMN TipoProducto nvarchar(20) ");
                if( !ExisteColumna("ProductosNoEntregar", "GrupoEmpleados"))
                    ExecuteNonQuery("ALTER TABLE ProductosNoEntregar ADD COLUMN GrupoEmpleados nvarchar(20) ");                
                
                ExecuteNonQuery(sqlPrdEntgMax);
                
            }
            if( _oldVersion < 83 ) {

                if( !ExisteColumna("ProductosEntregaMax", "Cantidad"))
                    ExecuteNonQuery("ALTER TABLE ProductosEntregaMax ADD COLUMN Cantidad int ");

            }
            if( _oldVersion < 84 ) {
                
                ExecuteNonQuery(sqlContd);

                if( !ExisteColumna("PDA_Tareas", "CodigoContenedor"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodigoContenedor int ");
                
            }
            if( _oldVersion < 85 ) {
                
                ExecuteNonQuery(sqlLProd);
                ExecuteNonQuery(sqlLProdLins);
                ExecuteNonQuery(sqlLProdGEmp);

            }
            
            if( _oldVersion < 86 ) {
                
                ExecuteNonQuery(sqlTerm);
                
            }
            if( _oldVersion < 87 ) {
                
                ExecuteNonQuery(sqlAsignServ);
                
            }
            if( _oldVersion < 88 ) {

                // The UPDATE runs only right after the column is added. Existing rows get 0
                // instead of NULL, and a rerun leaves values written since then untouched.
                if( !ExisteColumna("PDA_AsignarServicios", "Traspasado")) {
                    ExecuteNonQuery("ALTER TABLE PDA_AsignarServicios ADD COLUMN Traspasado int ");
                    ExecuteNonQuery("UPDATE PDA_AsignarServicios SET Traspasado = 0 ");
                }               
                
            }
            if( _oldVersion < 89 ) {
                
                ExecuteNonQuery(sqlServCompl);
                ExecuteNonQuery(sqlSrvCmplIncd);
                ExecuteNonQuery(sqlSrvCmplPrd);
                ExecuteNonQuery(sqlSrvCmplResp);
                
            }
            if( _oldVersion < 90 ) {
                
                // Same pattern with '': existing rows get an empty CodigoOficio instead of NULL
                // before it becomes part of the unique key in block 96.
                if( !ExisteColumna("Servicios_Completados_Incidencias", "CodigoOficio")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Incidencias ADD COLUMN CodigoOficio nvarchar(20) ");
                    ExecuteNonQuery("UPDATE Servicios_Completados_Incidencias SET CodigoOficio = '' ");
                }                    
                
            }
            if( _oldVersion < 91 ) {
                
                if( !ExisteColumna("Servicios_Completados_Productos", "Descripcion")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN Descripcion nvarchar(200) ");
                }
                if( !ExisteColumna("Servicios_Completados_Respuestas", "Respuesta")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN Respuesta nvarchar(1024) ");
                }
                
            }
            if( _oldVersion < 92 ) {
                
                ExecuteNonQuery(sqlSrvCmplFls);                
                
            }
            if( _oldVersion < 93 ) {
                


                ExecuteNonQuery(sqlTraspPend);
                ExecuteNonQuery(sqlTraspLinsPend);
                
                // CREATE UNIQUE INDEX has no IF NOT EXISTS. It fails if the index already exists,
                // or if the table holds two rows with the same key, and either failure ends the
                // upgrade here. The same holds for every index created in blocks 93 to 96.
                ExecuteNonQuery(" CREATE UNIQUE INDEX PARAMETROS_KEY ON PARAMETROS ( CLAVE ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Areas_KEY ON Areas ( Codigo ) ");
                
            }
            if( _oldVersion < 94 ) {

                
                // Each index needs its table and key columns from earlier blocks, so these index
                // blocks must stay after the blocks that create or extend those tables.
                ExecuteNonQuery(" CREATE UNIQUE INDEX Zonas_KEY ON Zonas ( Codigo ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Empleados_KEY ON Empleados ( CodigoInterno ) ");                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Cuestionarios_Opciones_KEY ON Cuestionarios_Opciones ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ");                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Cuestionarios_Preguntas_KEY ON Cuestionarios_Preguntas ( CodigoCuestionario, NumeroPregunta  ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Series_KEY ON Series ( TipoOperacion, Serie ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Sitios_KEY ON Sitios ( CodigoInterno ) ");                                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_KEY ON TiposServicios ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_Asociaciones_KEY ON TiposServicios_Asociaciones ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_Estados_KEY ON TiposServicios_Estados ( CodigoTipoServicio, CodigoEstado ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_Incidencias_KEY ON TiposServicios_Incidencias ( CodigoTipoServicio, CodigoInterno  ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposSitios_KEY ON TiposSitios ( Codigo ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Turnos_KEY ON Turnos ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Vehiculos_KEY ON Vehiculos ( CodigoInterno ) ");                                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Sitios_Codigos_KEY ON Sitios_Codigos ( IdSitio, Codigo ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_Tareas_Ficheros_KEY ON PDA_Tareas_Ficheros ( IdTarea, NumeroFichero ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_Tareas_Incidencias_KEY ON PDA_Tareas_Incidencias ( IdTarea, TipoServicio, TipoIncidencia ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_Tareas_Respuestas_KEY ON PDA_Tareas_Respuestas ( IdTarea, CodigoCuestionario, NumeroPregunta ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Pendientes_KEY ON Servicios_Pendientes ( Serie, Numero, NumeroServicio ) ");
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Empleados_CodigosFichaje_KEY ON Empleados_CodigosFichaje ( CodigoEmpleado, IdTermFichaje ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Motivos_KEY ON Motivos ( CodigoInterno ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Horarios_KEY ON Horarios ( IdHorario ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX HorariosLin_KEY ON HorariosLin ( IdHorario, NumLinea ) ");
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_TraspasosActivos_Lineas_KEY ON PDA_TraspasosActivos_Lineas ( IdTraspaso, NumeroLinea ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_InfoSync_KEY ON PDA_InfoSync ( Tabla ) ");
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposIncidencias_KEY ON TiposIncidencias ( CodigoInterno ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposIncidencias_Estados_KEY ON TiposIncidencias_Estados ( CodigoTipoIncidencia, CodigoEstado ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Incidencias_KEY ON Incidencias ( Serie, Numero ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Oficios_KEY ON Oficios ( Codigo ) ");
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposProductos_KEY ON TiposProductos ( Codigo ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Productos_KEY ON Productos ( CodigoInterno ) ");
                
            }
            if( _oldVersion < 95 ) {
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_Tareas_Productos_KEY ON PDA_Tareas_Productos ( IdTarea, NumLinea ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Proveedores_KEY ON Proveedores ( CodigoInterno ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Ambitos_KEY ON Ambitos ( Codigo ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Sitios_Ambitos_KEY ON Sitios_Ambitos ( CodigoSitio, CodigoAmbito ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_PartesTrabajo_Servicios_KEY ON PDA_PartesTrabajo_Servicios ( IdParte, NumeroLinea ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_PartesTrabajo_Inasistencias_KEY ON PDA_PartesTrabajo_Inasistencias ( IdParte, NumeroLinea ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX GruposServicios_KEY ON GruposServicios ( Codigo ) ");
                
            }
            if( _oldVersion < 96 ) {
                
                ExecuteNonQuery(" CREATE UNIQUE INDEX GruposServiciosLin_KEY ON GruposServiciosLin ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad ) ");                                                                                                        
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_Ficheros_KEY ON TiposServicios_Ficheros ( TipoServicio, NumeroFichero  ) ");
                // Relies on block 61 having given Periodicidades a CodigoInterno column.
                ExecuteNonQuery(" CREATE UNIQUE INDEX Periodicidades_KEY ON Periodicidades ( CodigoInterno ) ");                                                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Sitios_Ficheros_KEY ON Sitios_Ficheros ( CodigoSitio, NumeroFichero ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX Clientes_KEY ON Clientes ( CodigoInterno ) ");
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposServicios_CalifIncd_KEY ON TiposServicios_CalifIncd ( CodigoTipoServicio, CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX TiposSitios_TiposServicios_KEY ON TiposSitios_TiposServicios ( CodigoTipoSitio, CodigoArea, TipoServicio ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_Tareas_Recursos_KEY ON PDA_Tareas_Recursos ( IdTarea, NumLinea  ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX EmpleadosExternos_KEY ON EmpleadosExternos ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX GruposEmpleados_KEY ON GruposEmpleados ( Codigo ) ");                                
                
                // The key includes TipoProducto and GrupoEmpleados, which block 82 added, so rows
                // that differ only in those two columns can coexist.
                ExecuteNonQuery(" CREATE UNIQUE INDEX ProductosNoEntregar_KEY ON ProductosNoEntregar ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ");            
                ExecuteNonQuery(" CREATE UNIQUE INDEX ProductosEntregaMax_KEY ON ProductosEntregaMax ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ");                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Contenedores_KEY ON Contenedores ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX ListasProductos_KEY ON ListasProductos ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX ListasProductos_Lineas_KEY ON ListasProductos_Lineas ( CodigoLista, NumLinea ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX ListasProductos_GruposEmpleados_KEY ON ListasProductos_GruposEmpleados ( CodigoLista, GrupoEmpleados ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Terminales_KEY ON Terminales ( CodigoInterno ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX PDA_AsignarServicios_KEY ON PDA_AsignarServicios ( Serie, Numero, NumeroServicio ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Completados_KEY ON Servicios_Completados ( Serie, Numero, NumeroServicio ) ");                                
                // CodigoOficio is part of this key; block 90 filled it with '' on rows that
                // existed when it was added.
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Completados_Incidencias_KEY ON Servicios_Completados_Incidencias ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Completados_Productos_KEY ON Servicios_Completados_Productos ( Serie, Numero, NumeroServicio, NumLinea ) ");                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Completados_Respuestas_KEY ON Servicios_Completados_Respuestas ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ");                                
                ExecuteNonQuery(" CREATE UNIQUE INDEX Servicios_Completados_Ficheros_KEY ON Servicios_Completados_Ficheros ( Serie, Numero, NumeroServicio, NumeroFichero ) ");                                
                
            }
            if( _oldVersion < 98 ) {
                
                ExecuteNonQuery(sqlCuestGpr);
                ExecuteNonQuery(sqlCuestRespCasc);                
                ExecuteNonQuery(sqlCuestVisb);                

                if( !ExisteColumna("Cuestionarios_Preguntas", "ComentarioOpcional"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN ComentarioOpcional int ");
                if( !ExisteColumna("Cuestionarios_Preguntas", "IdGrupo"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN IdGrupo int ");
                if( !ExisteColumna("Cuestionarios_Preguntas", "FormulaRespuesta"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN FormulaRespuesta nvarchar(1000) ");
                if( !ExisteColumna("Cuestionarios_Preguntas", "CodigoRespuestaOpcional"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN CodigoRespuestaOpcional int ");
                
                if( !ExisteColumna("PDA_Tareas_Respuestas", "CodigoRespuesta"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN CodigoRespuesta nvarchar(50) ");
                if( !ExisteColumna("Servicios_Completados_Respuestas", "CodigoRespuesta"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN CodigoRespuesta nvarchar(50) ");
                
            }
            if( _oldVersion < 99 ) {

                ExecuteNonQuery(sqlServPendResp);
                
            }
            if( _oldVersion < 100 ) {

                if( !ExisteColumna("Turnos", "Area")) {
                    ExecuteNonQuery("ALTER TABLE Turnos ADD COLUMN Area nvarchar(20) ");
                }
                
            }
            if( _oldVersion < 101 ) {
                
                if( !ExisteColumna("PDA_PartesTrabajo", "Incompleto"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo ADD COLUMN Incompleto int ");
                if( !ExisteColumna("PDA_PartesTrabajo_Servicios", "Incompleto"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Incompleto int ");
                
            }
            if( _oldVersion < 102 ) {
                
                ExecuteNonQuery(sqlPartTrabj_Hist);
                
            }
            if( _oldVersion < 103 ) {
                
                ExecuteNonQuery(sqlPartTrabj_Serv_Hist);
                ExecuteNonQuery(sqlPartTrabj_Inast_Hist);
                
            } 
            if( _oldVersion < 104 ) {
                
                ExecuteNonQuery(sqlFichajeResp);
                
            }            
            // Drops PDA_PartesTrabajo_Servicios_Respuestas, discarding any rows it holds, and then
            // runs sqlFichajeResp, which block 104 also runs.
            if( _oldVersion < 105 ) {
                
                ExecuteNonQuery("DROP TABLE IF EXISTS PDA_PartesTrabajo_Servicios_Respuestas ");
                ExecuteNonQuery(sqlFichajeResp);
                
            }            
            if( _oldVersion < 106 ) {
                
                if( !ExisteColumna("PDA_PartesTrabajo_Servicios", "TipoServicio_Salida"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN TipoServicio_Salida int ");
                if( !ExisteColumna("PartesTrabajo_Servicios_Historico", "TipoServicio_Salida"))
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Historico ADD COLUMN TipoServicio_Salida int ");
                
                
            }
            if( _oldVersion < 107 ) {
                
                ExecuteNonQuery(sqlPlanos);
                
            }
            if ( _oldVersion < 108 ) {
                
                if( !ExisteColumna("Planos","Descripcion")) {
                    ExecuteNonQuery("ALTER TABLE Planos ADD COLUMN Descripcion nvarchar(100) ");
                }
                
                // Tmp_Planos is dropped whether or not it exists.
                ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Planos");

                
            }
            if( _oldVersion < 109 ) {
                
                ExecuteNonQuery(sqlEmplHue);                            
                ExecuteNonQuery(sqlRelcHueFpDb);
                
                
            }
            if( _oldVersion < 110 ) {
                
                if( !ExisteColumna("Empleados_Huellas","FpDbActualizado"))
                    ExecuteNonQuery("ALTER TABLE Empleados_Huellas ADD COLUMN FpDbActualizado int ");
                
            }
            if (_oldVersion < 111) {

                ExecuteNonQuery(sqlFichjEmpResp);

            }
            if (_oldVersion < 112) {

                if( !ExisteColumna("PDA_FichajeEmpleado","TipoServicio"))
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN TipoServicio int ");
                if( !ExisteColumna("PDA_FichajeEmpleado","TipoServicio_Salida"))
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN TipoServicio_Salida int ");

            }
            if (_oldVersion < 113) {

                ExecuteNonQuery(sqlTipSitFl);

            }
            if (_oldVersion < 114) {

                // Unguarded, so a second run of block 114 fails here and ends the upgrade.
                ExecuteNonQuery("ALTER TABLE TiposSitios ADD COLUMN PadreObligatorio int ");

            }
            if (_oldVersion < 115) {

                if( !ExisteColumna("Incidencias", "rowguid"))
                    ExecuteNonQuery("ALTER TABLE Incidencias ADD COLUMN rowguid nvarchar(50) ");

            }
            if (_oldVersion < 116) {

                ExecuteNonQuery(sqlCalifIncd);
                ExecuteNonQuery(sqlIncdCerr);

            }
            // Rebuilds PDA_Tareas_Incidencias through a copy. It creates
            // tmp0_PDA_Tareas_Incidencias from the current sqlTarInc, copies the rows into it,
            // drops the old table and renames the copy. The copy must be complete before the DROP
            // runs, or the rows are lost. This block runs for every old version below 117,
            // including 0, so a table created moments earlier by block 12 is rebuilt as well.
            if (_oldVersion < 117) {

                // ADAPTAR TABLA PDA_Tareas_Incidencias PARA INCLUIR NumIncidencia
                ExecuteNonQuery(sqlTarInc.replace(" PDA_Tareas_Incidencias ", " tmp0_PDA_Tareas_Incidencias "));

                String sqlConversionTiposIncidencia = "";                
                // The INSERT lists eight columns, so both the old table and the sqlTarInc
                // definition must have all of them; CodigoCalif comes from block 69. If this
                // statement fails, the tmp0 table is left behind, the original table is untouched,
                // and every later block is skipped.
                sqlConversionTiposIncidencia += " INSERT INTO tmp0_PDA_Tareas_Incidencias (  IdTarea, TipoServicio, TipoIncidencia, NumIncidencia, ";
                sqlConversionTiposIncidencia += " Observaciones, Traspasado, CodigoCalif, RowGuid ";
                sqlConversionTiposIncidencia += " ) ";
                
                // Every copied row gets NumIncidencia -1 and RowGuid ''. For example, an old row
                // (IdTarea 5, TipoServicio 2, TipoIncidencia 7) arrives as (5, 2, 7, -1, ...).
                // Only the eight listed columns are carried over; any other column in the copy
                // takes the default from its definition.
                sqlConversionTiposIncidencia += " SELECT IdTarea, TipoServicio, TipoIncidencia, -1 AS NumIncidencia, ";                
                sqlConversionTiposIncidencia += " \tObservaciones, Traspasado, CodigoCalif, '' AS RowGuid ";
                
                sqlConversionTiposIncidencia += " FROM PDA_Tareas_Incidencias ";

                ExecuteNonQuery(sqlConversionTiposIncidencia);
                // Dropping the table also drops its indexes, including PDA_Tareas_Incidencias_KEY
                // from block 94. After the rename, the table has only the indexes that sqlTarInc
                // itself defines.
                ExecuteNonQuery(" DROP TABLE IF EXISTS PDA_Tareas_Incidencias ");
                // The renamed copy keeps the table name. Later blocks (141, 167, 177, 212, 271)
                // add columns to it behind ExisteColumna guards, so they still pass if sqlTarInc
                // already defines those columns.
                ExecuteNonQuery(" ALTER TABLE tmp0_PDA_Tareas_Incidencias RENAME TO PDA_Tareas_Incidencias ");

                // This runs only after the rebuild above has succeeded; any failure in the rebuild
                // skips it.
                if (!ExisteColumna("Terminales", "PassTerminal"))
                    ExecuteNonQuery("ALTER TABLE Terminales ADD COLUMN PassTerminal nvarchar(200) ");

            }

            if( _oldVersion < 119 ) {

                if( !ExisteColumna("PDA_PartesTrabajo_Servicios", "FirmaEntrada"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN FirmaEntrada nvarchar(255) ");

                if( !ExisteColumna("PDA_PartesTrabajo_Servicios", "FirmaSalida"))
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN FirmaSalida nvarchar(255) ");

            }
            if( _oldVersion < 120 ) {
                
                ExecuteNonQuery(sqlParamsXml);

            }
            if (_oldVersion < 121) {
                
                ExecuteNonQuery(sqlEmplFTurn);

            }
            if (_oldVersion < 122) {

                ExecuteNonQuery(sqlMunicp);

            }
            if (_oldVersion < 123) {

                if (!ExisteColumna("Sitios", "CodigoMunicipio"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoMunicipio int ");

            }
            if (_oldVersion < 124) {
                
                ExecuteNonQuery(sqlLogHuell);

            }
            if (_oldVersion < 125) {

                // Runs the three history statements of blocks 102 and 103 again. From any version
                // below 102 they run twice, so each must succeed when repeated.
                ExecuteNonQuery(sqlPartTrabj_Hist);
                ExecuteNonQuery(sqlPartTrabj_Serv_Hist);
                ExecuteNonQuery(sqlPartTrabj_Inast_Hist);
                
            }
            if (_oldVersion < 126) {

                // Same column as block 123; the guard skips it when it is present.
                if (!ExisteColumna("Sitios", "CodigoMunicipio"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoMunicipio int ");

            }
            if (_oldVersion < 127) {

                if (!ExisteColumna("Sitios_Ficheros", "HoraModif"))
                    ExecuteNonQuery("ALTER TABLE Sitios_Ficheros ADD COLUMN HoraModif datetime ");

            }
            if (_oldVersion < 128) {

                if (!ExisteColumna("TiposServicios", "NumFotosOblig")) {
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN NumFotosOblig int ");
                }
                if (!ExisteColumna("TiposServicios", "NumFirmasOblig")) {
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN NumFirmasOblig int ");
                }
                
            }
            if (_oldVersion < 129) {

                ExecuteNonQuery(sqlGrupIncd);
                
                if (!ExisteColumna("TiposServicios_Incidencias", "GrupoIncidencia")) {
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Incidencias ADD COLUMN GrupoIncidencia nvarchar(20) ");

                }

            }
            if (_oldVersion < 130) {

                if (!ExisteColumna("PDA_Tareas_Respuestas", "NoVisible")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN NoVisible int ");
                }
                if (!ExisteColumna("PDA_Tareas_Respuestas", "NoAplica")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN NoAplica int ");
                }
                
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "NoVisible")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN NoVisible int ");
                }
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "NoAplica")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN NoAplica int ");
                }

                if (!ExisteColumna("Servicios_Completados_Respuestas", "NoVisible")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN NoVisible int ");
                }
                if (!ExisteColumna("Servicios_Completados_Respuestas", "NoAplica")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN NoAplica int ");
                }                

            }
            if (_oldVersion < 131) {

                if (!ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "NoAplica")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN NoAplica int ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "NoVisible")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN NoVisible int ");
                }

                if (!ExisteColumna("PDA_FichajeEmpleado_Respuestas", "NoAplica")) {
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN NoAplica int ");
                }
                if (!ExisteColumna("PDA_FichajeEmpleado_Respuestas", "NoVisible")) {
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN NoVisible int ");
                }
                
            }
            if (_oldVersion < 132) {

                ExecuteNonQuery(sqlRecord);
                ExecuteNonQuery(sqlRecordLin);
                
            }
            if (_oldVersion < 133) {
                
                ExecuteNonQuery(sqlRecordTipServ);
                
            }
            if (_oldVersion < 134) {

                ExecuteNonQuery(sqlPartTrabj_Serv_Resp_Hist);

            }
            
            if (_oldVersion < 136) {
                
                if (!ExisteColumna("PartesTrabajo_Servicios_Respuestas_Historico", "rowguid")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Respuestas_Historico ADD COLUMN rowguid nvarchar(50) ");
                }
                if (!ExisteColumna("PartesTrabajo_Servicios_Respuestas_Historico", "RowidServicio")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Respuestas_Historico ADD COLUMN RowidServicio nvarchar(50) ");
                }
                
                // REVISION FICHAJES
                ExecuteNonQuery(sqlPdaRevFj);
                ExecuteNonQuery(sqlPdaRevFjResp);
                
            }
            
            if (_oldVersion < 137) {
                
                if (!ExisteColumna("PDA_Revision_Fichajes", "Traspasado")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes ADD COLUMN Traspasado int ");
                }
                if (!ExisteColumna("PDA_Revision_Fichajes_Respuestas", "Traspasado")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes_Respuestas ADD COLUMN Traspasado int ");
                }                
                
            }
            if (_oldVersion < 138) {
                
                if (!ExisteColumna("PDA_Revision_Fichajes", "CodigoSitio")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes ADD COLUMN CodigoSitio int ");
                }
                if (!ExisteColumna("PDA_Revision_Fichajes", "TipoServicio")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes ADD COLUMN TipoServicio int ");
                }
                if (!ExisteColumna("PDA_Revision_Fichajes", "TipoServicio_Salida")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes ADD COLUMN TipoServicio_Salida int ");
                }
                
                
            }
            if (_oldVersion < 140) {
                
                if (!ExisteColumna("PDA_Revision_Fichajes_Respuestas", "Fecha")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes_Respuestas ADD COLUMN Fecha datetime ");
                }
                
                
            }
            if (_oldVersion < 141) {
                
                if (!ExisteColumna("PDA_Tareas_Incidencias", "NumFichero")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN NumFichero int ");
                }                                   
                
            }
            if (_oldVersion < 142) {
                
                if (!ExisteColumna("PDA_Revision_Fichajes", "CodigoSitio_Salida")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes ADD COLUMN CodigoSitio_Salida int ");
                }
                
                if (!ExisteColumna("PartesTrabajo_Servicios_Historico", "CodigoSitio_Salida")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Historico ADD COLUMN CodigoSitio_Salida int ");
                }
                
            }            
            if (_oldVersion < 143) {

                ExecuteNonQuery(sqlSvPendRec);
                
            }
            if (_oldVersion < 144) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "PeriodicidadOpcional")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN PeriodicidadOpcional int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN Periodicidad int ");
                }

                if (!ExisteColumna("PDA_Tareas_Respuestas", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("PDA_Tareas_Respuestas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN Periodicidad int ");
                }
                
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN Periodicidad int ");
                }

                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN Periodicidad int ");
                }
                
                if (!ExisteColumna("PDA_FichajeEmpleado_Respuestas", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("PDA_FichajeEmpleado_Respuestas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN Periodicidad int ");
                }

                if (!ExisteColumna("Servicios_Completados_Respuestas", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("Servicios_Completados_Respuestas", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN Periodicidad int ");
                }
                
                if (!ExisteColumna("PartesTrabajo_Servicios_Respuestas_Historico", "NoPeriodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Respuestas_Historico ADD COLUMN NoPeriodicidad int ");
                }
                if (!ExisteColumna("PartesTrabajo_Servicios_Respuestas_Historico", "Periodicidad")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Respuestas_Historico ADD COLUMN Periodicidad int ");
                }                
                
                
            }
            if (_oldVersion < 145) {
                
                if (!ExisteColumna("Recorridos", "ComportamientoFestivos")) {
                    ExecuteNonQuery("ALTER TABLE Recorridos ADD COLUMN ComportamientoFestivos int ");
                }
                
                ExecuteNonQuery(sqlCalend);
                
            }
            if (_oldVersion < 146) {
                
                
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Entd_Latitud")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Entd_Latitud real ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Entd_Longitud")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Entd_Longitud real ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Entd_Cellid")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Entd_Cellid int ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Entd_Lac")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Entd_Lac int ");
                }
                
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Sald_Latitud")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Sald_Latitud real ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Sald_Longitud")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Sald_Longitud real ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Sald_Cellid")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Sald_Cellid int ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios", "Sald_Lac")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios ADD COLUMN Sald_Lac int ");
                }
                
            }
            if (_oldVersion < 147) {
                
                if (!ExisteColumna("PDA_Tareas_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("PDA_FichajeEmpleado_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("Servicios_Completados_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("PartesTrabajo_Servicios_Respuestas_Historico", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Servicios_Respuestas_Historico ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                if (!ExisteColumna("PDA_Revision_Fichajes_Respuestas", "RespuestaMemo")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Revision_Fichajes_Respuestas ADD COLUMN RespuestaMemo nvarchar(2000) ");
                }
                

            }
            if (_oldVersion < 148) {

                if (!ExisteColumna("PDA_Tareas_Respuestas", "NumeroFichero")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN NumeroFichero int ");
                }
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "NumeroFichero")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN NumeroFichero int ");
                }
                if (!ExisteColumna("Servicios_Completados_Respuestas", "NumeroFichero")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN NumeroFichero int ");
                }                

            }
            if (_oldVersion < 149) {

                if (!ExisteColumna("Cuestionarios_Grupos", "NumeroGrupoPadre")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Grupos ADD COLUMN NumeroGrupoPadre int ");
                }                                

            }
            if (_oldVersion < 150) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "ImagenOpcional")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN ImagenOpcional int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "MostrarPlano")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN MostrarPlano int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "BuscarPorVoz")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN BuscarPorVoz int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "LenguajeVoz")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN LenguajeVoz nvarchar(10) ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "EstableceNombreGrupo")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN EstableceNombreGrupo int ");
                }
                                
            }            
            if (_oldVersion < 151) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "TextoAyuda")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN TextoAyuda nvarchar(1000) ");
                }

                if (!ExisteColumna("Cuestionarios_Preguntas", "NullText")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN NullText nvarchar(100) ");
                }
                
                if (!ExisteColumna("Servicios_Pendientes", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN GrupoEstados int ");
                }                
                if (!ExisteColumna("Servicios_Completados", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN GrupoEstados int ");
                }                
                
                if (!ExisteColumna("TiposServicios", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN GrupoEstados int ");
                }                
                if (!ExisteColumna("TiposIncidencias", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE TiposIncidencias ADD COLUMN GrupoEstados int ");
                }                                

                if (!ExisteColumna("PDA_Tareas", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN GrupoEstados int ");
                }                                

                ExecuteNonQuery(sqlGrpEstd);
                ExecuteNonQuery(sqlGrpEstdLin);

            }
            if (_oldVersion < 152) {
                
                if (!ExisteColumna("Incidencias", "GrupoEstados")) {
                    ExecuteNonQuery("ALTER TABLE Incidencias ADD COLUMN GrupoEstados int ");
                }                                
                
            }
            if (_oldVersion < 153) {

                if (!ExisteColumna("Sitios", "URL")) {
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN URL nvarchar(1000) ");
                }

            }
            
            if (_oldVersion < 155) {

                ExecuteNonQuery(sqlEmplHor);

            }
            if (_oldVersion < 156) {
                
                if (!ExisteColumna("PartesTrabajo_Inasistencias_Historico", "Parcial")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Inasistencias_Historico ADD COLUMN Parcial int ");
                }
                if (!ExisteColumna("PartesTrabajo_Inasistencias_Historico", "Horas")) {
                    ExecuteNonQuery("ALTER TABLE PartesTrabajo_Inasistencias_Historico ADD COLUMN Horas real ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Inasistencias", "Parcial")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Inasistencias ADD COLUMN Parcial int ");
                }
                if (!ExisteColumna("PDA_PartesTrabajo_Inasistencias", "Horas")) {
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Inasistencias ADD COLUMN Horas real ");
                }
                

            }
            if (_oldVersion < 157) {
                
                
                if (!ExisteColumna("PDA_Tareas_Respuestas", "FormasPlano")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN FormasPlano nvarchar(4000) ");
                }
                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "FormasPlano")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN FormasPlano nvarchar(4000) ");
                }
                if (!ExisteColumna("Servicios_Completados_Respuestas", "FormasPlano")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN FormasPlano nvarchar(4000) ");
                }
                
            }
            // Same five columns as block 150. For a device at 150 to 157 the guards add any that
            // are missing; elsewhere they skip.
            if (_oldVersion < 158) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "ImagenOpcional")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN ImagenOpcional int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "MostrarPlano")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN MostrarPlano int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "BuscarPorVoz")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN BuscarPorVoz int ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "LenguajeVoz")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN LenguajeVoz nvarchar(10) ");
                }
                if (!ExisteColumna("Cuestionarios_Preguntas", "EstableceNombreGrupo")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN EstableceNombreGrupo int ");
                }
                
            }            
            if (_oldVersion < 159) {
                
                if (!ExisteColumna("Sitios", "DescargaManual")) {
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN DescargaManual datetime ");
                }
                if (!ExisteColumna("Sitios_Codigos", "DescargaManual")) {
                    ExecuteNonQuery("ALTER TABLE Sitios_Codigos ADD COLUMN DescargaManual datetime ");
                }
                if (!ExisteColumna("Sitios_Ambitos", "DescargaManual")) {
                    ExecuteNonQuery("ALTER TABLE Sitios_Ambitos ADD COLUMN DescargaManual datetime ");
                }
                if (!ExisteColumna("Sitios_Ficheros", "DescargaManual")) {
                    ExecuteNonQuery("ALTER TABLE Sitios_Ficheros ADD COLUMN DescargaManual datetime ");
                }
                
                
            }
            if (_oldVersion < 160) {

                if (!ExisteColumna("Traspasos_Pendientes", "Serv_Serie2")) {
                    ExecuteNonQuery("ALTER TABLE Traspasos_Pendientes ADD COLUMN Serv_Serie2 nvarchar(10) ");
                }
                if (!ExisteColumna("Traspasos_Pendientes", "Serv_Numero2")) {
                    ExecuteNonQuery("ALTER TABLE Traspasos_Pendientes ADD COLUMN Serv_Numero2 int ");
                }

                if (!ExisteColumna("Traspasos_Pendientes", "Serv_NumServicio2")) {
                    ExecuteNonQuery("ALTER TABLE Traspasos_Pendientes ADD COLUMN Serv_NumServicio2 int ");
                }
                
            }
            if (_oldVersion < 162) {

                ExecuteNonQuery(sqlSvcDatIcomp);
                
            }
            if (_oldVersion < 163) {
                
                if (!ExisteColumna("Empleados", "MargenFichajes")) {
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN MargenFichajes int ");
                }
                if (!ExisteColumna("GruposEmpleados", "MargenFichajes")) {
                    ExecuteNonQuery("ALTER TABLE GruposEmpleados ADD COLUMN MargenFichajes int ");
                }

            }
            if (_oldVersion < 164) {

                if (!ExisteColumna("Cuestionarios_Preguntas", "SoloLectura")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN SoloLectura int ");
                }                                

            }
            if (_oldVersion < 165) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "FirmaOpcional")) {
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN FirmaOpcional int ");
                }                                
                if (!ExisteColumna("PDA_Tareas_Respuestas", "NumeroFicheroFirma")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN NumeroFicheroFirma int ");
                }                                

            }
            if (_oldVersion < 166) {

                ExecuteNonQuery(sqlCodigosAdicionales);
                
            }
            if (_oldVersion < 167) {

                ExecuteNonQuery(sqlGrpTipInc);
                ExecuteNonQuery(sqlGrpTipIncIncidencias);

                if (!ExisteColumna("TiposServicios", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN GrupoTiposIncidencias int ");
                    // The UPDATE runs only after the column is added, so existing rows start at 0
                    // instead of NULL. The same holds for the five tables below.
                    ExecuteNonQuery("UPDATE TiposServicios SET GrupoTiposIncidencias = 0 ");
                }
                if (!ExisteColumna("PDA_Tareas", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN GrupoTiposIncidencias int ");
                    ExecuteNonQuery("UPDATE PDA_Tareas SET GrupoTiposIncidencias = 0 ");
                }
                if (!ExisteColumna("Servicios_Pendientes", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN GrupoTiposIncidencias int ");
                    ExecuteNonQuery("UPDATE Servicios_Pendientes SET GrupoTiposIncidencias = 0 ");
                }
                if (!ExisteColumna("Servicios_Completados", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN GrupoTiposIncidencias int ");
                    ExecuteNonQuery("UPDATE Servicios_Completados SET GrupoTiposIncidencias = 0 ");
                }
                if (!ExisteColumna("PDA_Tareas_Incidencias", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN GrupoTiposIncidencias int ");
                    ExecuteNonQuery("UPDATE PDA_Tareas_Incidencias SET GrupoTiposIncidencias = 0 ");
                }
                if (!ExisteColumna("Servicios_Completados_Incidencias", "GrupoTiposIncidencias")) {
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Incidencias ADD COLUMN GrupoTiposIncidencias int ");
                    ExecuteNonQuery("UPDATE Servicios_Completados_Incidencias SET GrupoTiposIncidencias = 0 ");
                }                                
                
            }
            if (_oldVersion < 169) {
                
                if (!ExisteColumna("Empleados", "TipoLoginAndroid"))
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN TipoLoginAndroid int ");
                
            }
            if (_oldVersion < 170) {
                
                if (!ExisteColumna("PDA_Tareas_Ficheros", "RowGuid"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN RowGuid nvarchar(50) ");
                
            }
            if (_oldVersion < 171) {
                
                if (!ExisteColumna("PDA_Tareas_Ficheros", "DescManual"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN DescManual int ");
                
            }
            if (_oldVersion < 172) {
                
                if (!ExisteColumna("Sitios", "RadioGPS"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RadioGPS int ");
                
            }
            if (_oldVersion < 173) {
                
                // Same column as block 172; the guard skips it when it is present.
                if (!ExisteColumna("Sitios", "RadioGPS"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN RadioGPS int ");
                
            }
            if (_oldVersion < 174) {

                if (!ExisteColumna("Cuestionarios_Preguntas", "NivelTabulacion"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN NivelTabulacion int ");

                if (!ExisteColumna("Cuestionarios_Grupos", "Color"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Grupos ADD COLUMN Color nvarchar(15) ");

            }
            if (_oldVersion < 175) {

                if (!ExisteColumna("Cuestionarios_Preguntas", "CodigoBarras"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN CodigoBarras int ");

            }
            if (_oldVersion < 176) {

                ExecuteNonQuery(sqlPdaPartesServicios);
                ExecuteNonQuery(sqlPdaPartesServiciosIncidencias);
                ExecuteNonQuery(sqlPdaPartesServiciosDatIcomp);
                ExecuteNonQuery(sqlPartesServPend);
                                
                if (!ExisteColumna("PDA_Tareas", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Unidades int ");
                if (!ExisteColumna("PDA_Tareas", "CodigoRecorrido"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodigoRecorrido int ");
                if (!ExisteColumna("PDA_Tareas", "CodigoAgrupacion"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodigoAgrupacion nvarchar(50) ");

                if (!ExisteColumna("TiposServicios_Asociaciones", "CodigoRecorrido"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN CodigoRecorrido int ");
                if (!ExisteColumna("TiposServicios_Asociaciones", "CodigoAgrupacion"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN CodigoAgrupacion nvarchar(50) ");
                if (!ExisteColumna("TiposServicios_Asociaciones", "FiltroRecorrido"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN FiltroRecorrido int ");
                
                
            }
            if (_oldVersion < 177) {

                ExecuteNonQuery(sqlSitiosPadres);
                // Blocks 176, 177 and 178 run many of the same statements unwrapped. From a
                // version below 176 each runs up to three times, so each must succeed when
                // repeated.
                ExecuteNonQuery(sqlPdaPartesServicios);
                ExecuteNonQuery(sqlPdaPartesServiciosIncidencias);
                ExecuteNonQuery(sqlPdaPartesServiciosDatIcomp);
                ExecuteNonQuery(sqlPartesServPend);
                ExecuteNonQuery(sqlPartesServCompletados);
                ExecuteNonQuery(sqlPartesServCompletadosIncidencias);

                if (!ExisteColumna("PDA_Tareas", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Unidades int ");
                if (!ExisteColumna("Servicios_Pendientes", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Unidades int ");
                if (!ExisteColumna("Servicios_Completados", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN Unidades int ");

                if (!ExisteColumna("PDA_Tareas_Incidencias", "FechaPrevistaFinIncidencia"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN FechaPrevistaFinIncidencia datetime ");
                if (!ExisteColumna("Servicios_Completados_Incidencias", "FechaPrevistaFinIncidencia"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Incidencias ADD COLUMN FechaPrevistaFinIncidencia datetime ");

            }
            if (_oldVersion < 178) {
                
                ExecuteNonQuery(sqlSitiosPadres);
                ExecuteNonQuery(sqlPdaPartesServicios);
                ExecuteNonQuery(sqlPdaPartesServiciosIncidencias);
                ExecuteNonQuery(sqlPdaPartesServiciosDatIcomp);
                ExecuteNonQuery(sqlPartesServPend);
                ExecuteNonQuery(sqlPartesServCompletados);
                ExecuteNonQuery(sqlPartesServCompletadosIncidencias);
                
                if (!ExisteColumna("PDA_Tareas", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN Unidades int ");
                if (!ExisteColumna("Servicios_Pendientes", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Unidades int ");
                if (!ExisteColumna("Servicios_Completados", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN Unidades int ");

                if (!ExisteColumna("PDA_Tareas_Incidencias", "FechaPrevistaFinIncidencia"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN FechaPrevistaFinIncidencia datetime ");
                if (!ExisteColumna("Servicios_Completados_Incidencias", "FechaPrevistaFinIncidencia"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Incidencias ADD COLUMN FechaPrevistaFinIncidencia datetime ");
                
            }
            if (_oldVersion < 179) {
                
                ExecuteNonQuery(sqlPdaPartesServiciosFicheros);
                ExecuteNonQuery(sqlPartesServiciosCompletadosFicheros);

                if (!ExisteColumna("PDA_Partes_Servicios_Incidencias", "NumFichero"))
                    ExecuteNonQuery("ALTER TABLE PDA_Partes_Servicios_Incidencias ADD COLUMN NumFichero int ");

            }
            if (_oldVersion < 180) {
                
                ExecuteNonQuery(sqlSitiosContratos);
                ExecuteNonQuery(sqlGruposServiciosCausasProblemas);
                if (!ExisteColumna("TiposServicios", "CodigoListaProductos"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN CodigoListaProductos int ");
                
            }
            if (_oldVersion < 181) {
                
                if (!ExisteColumna("Pda_Partes_Servicios_Incidencias", "Unidades"))
                    ExecuteNonQuery("ALTER TABLE Pda_Partes_Servicios_Incidencias ADD COLUMN Unidades int ");
                
            }
            if (_oldVersion < 182) {
                
                ExecuteNonQuery(sqlPartesServiciosProdt);
                ExecuteNonQuery(sqlPartesServiciosCmplProdt);                

            }
            if (_oldVersion < 183) {
                
                if (!ExisteColumna("Pda_Tareas", "GrupoServicios"))
                    ExecuteNonQuery("ALTER TABLE Pda_Tareas ADD COLUMN GrupoServicios nvarchar(30) ");                

                if (!ExisteColumna("Pda_Tareas", "NumLineaCausaProblema"))
                    ExecuteNonQuery("ALTER TABLE Pda_Tareas ADD COLUMN NumLineaCausaProblema int ");                                
                
                if (!ExisteColumna("PDA_Tareas", "ParteServicios"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN ParteServicios int ");                
                
                if (!ExisteColumna("Servicios_Completados", "GrupoServicios"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN GrupoServicios nvarchar(30) ");

                if (!ExisteColumna("Servicios_Completados", "NumLineaCausaProblema"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN NumLineaCausaProblema int ");

            }
            if (_oldVersion < 184) {
                
                ExecuteNonQuery(sqlTipServLProd);
                
                if (!ExisteColumna("TiposServicios", "CargarListaProductos"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN CargarListaProductos int ");

                if (!ExisteColumna("ListasProductos_Lineas", "Precio"))
                    ExecuteNonQuery("ALTER TABLE ListasProductos_Lineas ADD COLUMN Precio real ");
                
            }
            if (_oldVersion < 185) {
                
                if (!ExisteColumna("ListasProductos_Lineas", "Orden"))
                    ExecuteNonQuery("ALTER TABLE ListasProductos_Lineas ADD COLUMN Orden int ");
                
            }
            if (_oldVersion < 186) {
                
                if (!ExisteColumna("TiposServicios_Asociaciones", "CodigoEmpleado"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN CodigoEmpleado int ");
                if (!ExisteColumna("TiposServicios_Asociaciones", "CodigoPostal"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN CodigoPostal nvarchar(20) ");
                
            }
            if (_oldVersion < 187) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "ValorDefectoMemo"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN ValorDefectoMemo nvarchar(1000) ");
                
            }
            if (_oldVersion < 188) {
                
                if (!ExisteColumna("Vehiculos", "CodigoAlmacen_Limpio"))
                    ExecuteNonQuery("ALTER TABLE Vehiculos ADD COLUMN CodigoAlmacen_Limpio int ");
                if (!ExisteColumna("Vehiculos", "CodigoAlmacen_Sucio"))
                    ExecuteNonQuery("ALTER TABLE Vehiculos ADD COLUMN CodigoAlmacen_Sucio int ");
                if (!ExisteColumna("Vehiculos", "CodigoAlmacen_DesechableReciclable"))
                    ExecuteNonQuery("ALTER TABLE Vehiculos ADD COLUMN CodigoAlmacen_DesechableReciclable int ");
                
                ExecuteNonQuery(sqlAlmacenes);
                
            }
            if (_oldVersion < 189) {
                
                if (!ExisteColumna("PDA_Tareas_Productos", "CantidadSugerida"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN CantidadSugerida real ");
                if (!ExisteColumna("Servicios_Completados_Productos", "CantidadSugerida"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN CantidadSugerida real ");
                if (!ExisteColumna("Pda_Partes_Servicios_Productos", "CantidadSugerida"))
                    ExecuteNonQuery("ALTER TABLE Pda_Partes_Servicios_Productos ADD COLUMN CantidadSugerida real ");
                if (!ExisteColumna("Partes_Servicios_Completados_Productos", "CantidadSugerida"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Completados_Productos ADD COLUMN CantidadSugerida real ");
                
            }
            if (_oldVersion < 190) {
                
                if (!ExisteColumna("Productos", "Desechable"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN Desechable int ");
                if (!ExisteColumna("Productos", "Reciclable"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN Reciclable int ");
                if (!ExisteColumna("Productos", "MaxDiasTransito"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN MaxDiasTransito int ");
                
                ExecuteNonQuery(sqlPdaAlmacenTraspasos);
                ExecuteNonQuery(sqlPdaAlmacenTraspasosPartesServicios);
                ExecuteNonQuery(sqlPdaAlmacenTraspasosMovimientos);
                ExecuteNonQuery(sqlPdaAlmacenTraspasosDatIcomp);
                
                ExecuteNonQuery(sqlAlmacenTraspasosCompletados);
                ExecuteNonQuery(sqlAlmacenTraspasosCompletadosPartesServicios);
                ExecuteNonQuery(sqlAlmacenTraspasosCompletadosMovimientos);
            
            }
            if (_oldVersion < 191) {
                
                if (!ExisteColumna("PDA_Almacen_Traspasos", "Parcial"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspasos ADD COLUMN Parcial int ");                
                
            }
            if (_oldVersion < 193) {
                
                if (!ExisteColumna("TiposServicios_Ficheros", "UrlDescarga"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Ficheros ADD COLUMN UrlDescarga nvarchar(512) ");                                
                if (!ExisteColumna("Sitios_Ficheros", "UrlDescarga"))
                    ExecuteNonQuery("ALTER TABLE Sitios_Ficheros ADD COLUMN UrlDescarga nvarchar(512) ");                                
                if (!ExisteColumna("Servicios_Completados_Ficheros", "UrlDescarga"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Ficheros ADD COLUMN UrlDescarga nvarchar(512) ");                                
                if (!ExisteColumna("TiposSitios_Ficheros", "UrlDescarga"))
                    ExecuteNonQuery("ALTER TABLE TiposSitios_Ficheros ADD COLUMN UrlDescarga nvarchar(512) ");                                
                
                if (!ExisteColumna("PDA_Almacen_Traspasos", "Parcial"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspasos ADD COLUMN Parcial int ");                
                
            }
            if (_oldVersion < 194) {
                
                if (!ExisteColumna("GruposEstados_Estados", "TiposDocsObligatorios"))
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN TiposDocsObligatorios nvarchar(255) ");                
                
                if (!ExisteColumna("GruposEstados_Estados", "PasswordAsignar"))
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN PasswordAsignar nvarchar(20) ");                
                
            }
            if (_oldVersion < 195) {
                
                if (!ExisteColumna("TiposServicios", "Desechable"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN Desechable int ");                
                
                if (!ExisteColumna("Pda_Partes_Servicios_Productos", "Desechable"))
                    ExecuteNonQuery("ALTER TABLE Pda_Partes_Servicios_Productos ADD COLUMN Desechable int ");                                
                
                if (!ExisteColumna("PDA_Almacen_Traspaso_Movimientos", "Desechable"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspaso_Movimientos ADD COLUMN Desechable int ");                                
                
                if (!ExisteColumna("Almacen_Traspaso_Completado_Movimientos", "Desechable"))
                    ExecuteNonQuery("ALTER TABLE Almacen_Traspaso_Completado_Movimientos ADD COLUMN Desechable int ");                                
                
            }
            if (_oldVersion < 196) {

                ExecuteNonQuery(sqlCuestBlqEst);
                
            }
            if (_oldVersion < 198) {
                
                ExecuteNonQuery(sqlTipServNFots);
                
            }
            if (_oldVersion < 199) {
                
                if (!ExisteColumna("Empleados", "PassWord_Hash"))
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN PassWord_Hash nvarchar(500) ");                                
                if (!ExisteColumna("Terminales", "PassTerminal_Hash"))
                    ExecuteNonQuery("ALTER TABLE Terminales ADD COLUMN PassTerminal_Hash nvarchar(500) ");                                
                
                
            }
            if (_oldVersion < 200) {
                
                if (!ExisteColumna("Productos", "Consumible"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN Consumible int ");                
                
                
            }
            if (_oldVersion < 201) {
                
                ExecuteNonQuery(sqlTipDocs);

                if (!ExisteColumna("PDA_Tareas_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("TiposServicios_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("Sitios_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE Sitios_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("Servicios_Completados_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("TiposSitios_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE TiposSitios_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("PDA_Partes_Servicios_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE PDA_Partes_Servicios_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                if (!ExisteColumna("Partes_Servicios_Completados_Ficheros", "TipoDocumento"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Completados_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");
                
                
            }
            if (_oldVersion < 202) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "TextoAyudaLinea"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN TextoAyudaLinea int ");                                                
                    
            }
            if (_oldVersion < 203) {
                
                if (!ExisteColumna("TiposServicios_Estados", "Tipo"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Estados ADD COLUMN Tipo int ");
                    
            }
            if (_oldVersion < 204) {
                
                ExecuteNonQuery(sqlPdaLogSvc);
                    
            }
            if (_oldVersion < 205) {
                
                if (!ExisteColumna("PDA_Almacen_Traspasos", "FechaRegistro"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspasos ADD COLUMN FechaRegistro datetime ");
                if (!ExisteColumna("Almacen_Traspasos_Completados", "Parcial"))
                    ExecuteNonQuery("ALTER TABLE Almacen_Traspasos_Completados ADD COLUMN Parcial int ");
                if (!ExisteColumna("Almacen_Traspasos_Completados", "FechaRegistro"))
                    ExecuteNonQuery("ALTER TABLE Almacen_Traspasos_Completados ADD COLUMN FechaRegistro datetime ");                                
                    
            }
            if (_oldVersion < 206) {
                
                if (!ExisteColumna("TiposProductos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE TiposProductos ADD COLUMN NumeroSerie int ");
                if (!ExisteColumna("TiposProductos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE TiposProductos ADD COLUMN Lote int ");

                if (!ExisteColumna("Productos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN NumeroSerie int ");
                if (!ExisteColumna("Productos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN Lote int ");

                if (!ExisteColumna("PDA_Tareas_Productos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("PDA_Tareas_Productos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN Lote nvarchar(30) ");

                if (!ExisteColumna("Servicios_Completados_Productos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("Servicios_Completados_Productos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN Lote nvarchar(30) ");
                
                if (!ExisteColumna("Pda_Partes_Servicios_Productos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Pda_Partes_Servicios_Productos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("Pda_Partes_Servicios_Productos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Pda_Partes_Servicios_Productos ADD COLUMN Lote nvarchar(30) ");

                if (!ExisteColumna("Partes_Servicios_Completados_Productos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Completados_Productos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("Partes_Servicios_Completados_Productos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Completados_Productos ADD COLUMN Lote nvarchar(30) ");

                if (!ExisteColumna("PDA_Almacen_Traspaso_Movimientos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspaso_Movimientos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("PDA_Almacen_Traspaso_Movimientos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE PDA_Almacen_Traspaso_Movimientos ADD COLUMN Lote nvarchar(30) ");

                if (!ExisteColumna("Almacen_Traspaso_Completado_Movimientos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Almacen_Traspaso_Completado_Movimientos ADD COLUMN NumeroSerie nvarchar(30) ");
                if (!ExisteColumna("Almacen_Traspaso_Completado_Movimientos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Almacen_Traspaso_Completado_Movimientos ADD COLUMN Lote nvarchar(30) ");
                
                
            }
            if (_oldVersion < 207) {
                
                if (!ExisteColumna("Cuestionarios_Preguntas", "CheckProdNumSerLote"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN CheckProdNumSerLote int ");
                
            }
            if (_oldVersion < 208) {

                if (!ExisteColumna("ListasProductos_Lineas", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE ListasProductos_Lineas ADD COLUMN DescargaManual datetime ");
                if (!ExisteColumna("Sitios_Contratos", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE Sitios_Contratos ADD COLUMN DescargaManual datetime ");
                if (!ExisteColumna("Clientes", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE Clientes ADD COLUMN DescargaManual datetime ");
                if (!ExisteColumna("GruposServiciosLin", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE GruposServiciosLin ADD COLUMN DescargaManual datetime ");
                if (!ExisteColumna("Productos", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN DescargaManual datetime ");
                if (!ExisteColumna("TiposServicios", "DescargaManual"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN DescargaManual datetime ");

            }
            if (_oldVersion < 209) {
                
                if (!ExisteColumna("Productos", "Stock"))
                    ExecuteNonQuery("ALTER TABLE Productos ADD COLUMN Stock int ");
                
            }
            if (_oldVersion < 211) {
                
                if (!ExisteColumna("PDA_Tareas", "SitiosHijo"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN SitiosHijo nvarchar(1000) ");

                if (!ExisteColumna("TiposServicios", "SitiosHijo"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN SitiosHijo int ");

            }
            if (_oldVersion < 212) {
                
                if (!ExisteColumna("PDA_Tareas_Incidencias", "rowIdFichero"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN rowIdFichero nvarchar(50) ");


            }
            if (_oldVersion < 213) {
                
                if (!ExisteColumna("PDA_Tareas", "HoraModificado"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN HoraModificado datetime ");


            }
            if (_oldVersion < 214) {
                
                ExecuteNonQuery(sqlPdaTarCambEstd);


            }
            if (_oldVersion < 215) {
                
                if (!ExisteColumna("Servicios_Pendientes", "NuevoServicio"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN NuevoServicio int ");


            }
            if (_oldVersion < 216) {

                if (!ExisteColumna("HorariosLin", "MargenSalidaMinutos"))
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenSalidaMinutos int ");
                if (!ExisteColumna("HorariosLin", "MargenSalidaMinutos"))
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenSalidaMinutos int ");
                

            }
            if (_oldVersion < 217) {
                                
                if (!ExisteColumna("Cuestionarios_Preguntas", "NoPeriodDispMovil"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN NoPeriodDispMovil int ");
                
            }
            if (_oldVersion < 218) {

                if (!ExisteColumna("Servicios_Pendientes", "CodigoRecorrido"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodigoRecorrido int ");

            }
            if (_oldVersion < 219) {

                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "FechaCarga"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN FechaCarga datetime ");

            }
            if (_oldVersion < 220) {
                
                
                if (!ExisteColumna("Sitios", "CodigoOpcional1"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional1 nvarchar(60) ");
                if (!ExisteColumna("Sitios", "CodigoOpcional2"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional2 nvarchar(60) ");
                if (!ExisteColumna("Sitios", "CodigoOpcional3"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional3 nvarchar(60) ");
                if (!ExisteColumna("Sitios", "CodigoOpcional4"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional4 nvarchar(60) ");
                if (!ExisteColumna("Sitios", "CodigoOpcional5"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN CodigoOpcional5 nvarchar(60) ");
                
            }
            if (_oldVersion < 221) {
                
                
                if (!ExisteColumna("Sitios", "ReferenciaCatastral"))
                    ExecuteNonQuery("ALTER TABLE Sitios ADD COLUMN ReferenciaCatastral nvarchar(60) ");
                
                
            }
            if (_oldVersion < 222) {
                
                ExecuteNonQuery(sqlProductos_Ambt);
                
            }
            if (_oldVersion < 223) {
                
                if (!ExisteColumna("PDA_Tareas_Productos", "CodigoAmbito"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN CodigoAmbito nvarchar(20) ");

                if (!ExisteColumna("Servicios_Completados_Productos", "CodigoAmbito"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN CodigoAmbito nvarchar(20) ");
                
            }
            if (_oldVersion < 224) {
                
                ExecuteNonQuery(sqlRegistroBeaconsBluetooth);
                
            }
            // Blocks run in the order written, not by number. From any version below 226 this
            // block runs before blocks 226 to 235, and a device at 226 to 235 also runs it.
            if (_oldVersion < 236) {
                
                
                if (!ExisteColumna("PDA_Partes_Servicios", "fechaContadorSegundos"))
                    ExecuteNonQuery("ALTER TABLE PDA_Partes_Servicios ADD COLUMN fechaContadorSegundos datetime ");
                if (!ExisteColumna("PDA_Partes_Servicios", "segundosDuracion"))
                    ExecuteNonQuery("ALTER TABLE PDA_Partes_Servicios ADD COLUMN segundosDuracion int ");

                ExecuteNonQuery(sqlPDAPartesServiciosPausas);
                
            }
            if (_oldVersion < 226) {
                
                ExecuteNonQuery(sqlTablaSitiosPlagasAux);
                
            }
            if (_oldVersion < 227) {

                if (!ExisteColumna("PDA_Partes_Servicios", "HoraFin"))
                    ExecuteNonQuery("ALTER TABLE PDA_Partes_Servicios ADD COLUMN HoraFin datetime ");
                if (!ExisteColumna("Partes_Servicios_Pendientes", "HoraFin"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Pendientes ADD COLUMN HoraFin datetime ");
                if (!ExisteColumna("Partes_Servicios_Completados", "HoraFin"))
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Completados ADD COLUMN HoraFin datetime ");

            }
            if (_oldVersion < 230) {

                // Sitios_PlagasAux is dropped with its rows and recreated from
                // sqlTablaSitiosPlagasAux. From a version below 226, block 226 ran that statement
                // moments earlier. Columns added after this block come in through guarded ALTERs.
                ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_PlagasAux");
                ExecuteNonQuery(sqlTablaSitiosPlagasAux);

            }
            if (_oldVersion < 231) {

                if( !ExisteColumna("Sitios_PlagasAux", "UnidadesProducto") )
                    ExecuteNonQuery("ALTER TABLE Sitios_PlagasAux ADD COLUMN UnidadesProducto int ");

            }
            if (_oldVersion < 232) {

                if( !ExisteColumna("Motivos", "BloquearFichajes") )
                    ExecuteNonQuery("ALTER TABLE Motivos ADD COLUMN BloquearFichajes int ");

            }
            if (_oldVersion < 233) {

                if( !ExisteColumna("Sitios_PlagasAux", "CodigoAmbito") )
                    ExecuteNonQuery("ALTER TABLE Sitios_PlagasAux ADD COLUMN CodigoAmbito nvarchar(20) ");

            }
            if (_oldVersion < 234) {

                if( !ExisteColumna("Ambitos", "Color") )
                    ExecuteNonQuery("ALTER TABLE Ambitos ADD COLUMN Color nvarchar(15) ");
                
            }
            if (_oldVersion < 235) {
                
                if( !ExisteColumna("PDA_FichajeEmpleado", "Entd_Latitud") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Entd_Latitud real ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Entd_Longitud") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Entd_Longitud real ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Entd_Cellid") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Entd_Cellid int ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Entd_Lac") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Entd_Lac int ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Sald_Latitud") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Sald_Latitud real ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Sald_Longitud") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Sald_Longitud real ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Sald_Cellid") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Sald_Cellid int ");
                if( !ExisteColumna("PDA_FichajeEmpleado", "Sald_Lac") )
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado ADD COLUMN Sald_Lac int ");
                
            }
            if (_oldVersion < 237) {
                
                ExecuteNonQuery(sqlCuestOblig);
                
            }
            if (_oldVersion < 238) {
                
                ExecuteNonQuery(sqlTablaSitiosContactos);
                
            }
            if (_oldVersion < 239) {
                
                
                if( !ExisteColumna("PDA_Tareas_Productos", "FechaInicio") )                
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN FechaInicio datetime ");
                
                if( !ExisteColumna("PDA_Tareas_Productos", "FechaFin") )                
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN FechaFin datetime ");
                
                if( !ExisteColumna("Servicios_Completados_Productos", "FechaInicio") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN FechaInicio datetime ");
                
                if( !ExisteColumna("Servicios_Completados_Productos", "FechaFin") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Productos ADD COLUMN FechaFin datetime ");
                
            }
            if (_oldVersion < 240) {
                
                
                // Runs sqlTablaSitiosContactos again after block 238. From a version below 238
                // both runs happen.
                ExecuteNonQuery(sqlTablaSitiosContactos);
                
            }
            if (_oldVersion < 241) {
                
                if( !ExisteColumna("Partes_Servicios_Pendientes", "ObservacionesAdicionales") )                
                    ExecuteNonQuery("ALTER TABLE Partes_Servicios_Pendientes ADD COLUMN ObservacionesAdicionales text ");
                
            }
            if (_oldVersion < 242) {
                
                
                ExecuteNonQuery(sqlSitios_Contactos_Ambitos);
                
            }
            if (_oldVersion < 243) {
                
                if( !ExisteColumna("Sitios_Contactos", "Visible") )                
                    ExecuteNonQuery("ALTER TABLE Sitios_Contactos ADD COLUMN Visible int ");
                
            }
            if (_oldVersion < 244) {
                
                if( !ExisteColumna("Cuestionarios_Preguntas", "ImagenObligatoria") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN ImagenObligatoria int ");
                
            }
            if (_oldVersion < 245) {
                
                if( !ExisteColumna("PDA_FichajeEmpleado_Respuestas", "NumeroFichero") )                
                    ExecuteNonQuery("ALTER TABLE PDA_FichajeEmpleado_Respuestas ADD COLUMN NumeroFichero int ");
                
                if( !ExisteColumna("PDA_PartesTrabajo_Servicios_Respuestas", "NumeroFichero") )                
                    ExecuteNonQuery("ALTER TABLE PDA_PartesTrabajo_Servicios_Respuestas ADD COLUMN NumeroFichero int ");
                
            }
            if (_oldVersion < 246) {

                ExecuteNonQuery(sqlFchjEmpFich);

            }
            // Runs only for a device at exactly 246. PDA_FichajeEmpleado_Ficheros is dropped with
            // its rows and recreated. Below 246, the "< 246" block has just run sqlFchjEmpFich and
            // this block is skipped; from 247 on, neither runs.
            if (_oldVersion == 246) {
                ExecuteNonQuery("DROP TABLE IF EXISTS PDA_FichajeEmpleado_Ficheros ");
                ExecuteNonQuery(sqlFchjEmpFich);
            }
            
            if (_oldVersion < 248) {
                
                if( !ExisteColumna("Servicios_Pendientes", "CodigoAsociacion") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodigoAsociacion int ");
                
                if( !ExisteColumna("Servicios_Completados", "CodigoAsociacion") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN CodigoAsociacion int ");
                
            }
            if (_oldVersion < 249) {
                
                if( !ExisteColumna("TiposServicios_Asociaciones", "Descripcion") )                
                    ExecuteNonQuery("ALTER TABLE TiposServicios_Asociaciones ADD COLUMN Descripcion nvarchar(150) ");
                
            }
            
            if (_oldVersion < 250) {
                
                if( !ExisteColumna("HorariosLin", "MargenEntradaAntes") )                
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenEntradaAntes int ");
                
                if( !ExisteColumna("HorariosLin", "MargenEntradaDespues") )                
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenEntradaDespues int ");
                
                if( !ExisteColumna("HorariosLin", "MargenSalidaAntes") )                
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenSalidaAntes int ");
                
                if( !ExisteColumna("HorariosLin", "MargenSalidaDespues") )                
                    ExecuteNonQuery("ALTER TABLE HorariosLin ADD COLUMN MargenSalidaDespues int ");
                
            }
            if (_oldVersion < 251) {

                ExecuteNonQuery(sqlTarGpsEstd);

            }
            if (_oldVersion < 252) {

                ExecuteNonQuery(sqlEventosDispositivo);

            }
            if (_oldVersion < 253) {

                if( !ExisteColumna("TiposServicios", "EstadoObligatorio"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN EstadoObligatorio int ");

            }
            if (_oldVersion < 254) {

                if( !ExisteColumna("Cuestionarios_Grupos", "PreguntaCheckCarga") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Grupos ADD COLUMN PreguntaCheckCarga int ");

            }
            if (_oldVersion < 255) {

                ExecuteNonQuery(sqlEmplActpLegal);

            }
            if (_oldVersion < 256) {

                if( !ExisteColumna("TiposServicios", "AppPantallaServicioCambioEstado"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN AppPantallaServicioCambioEstado int ");

            }
            if (_oldVersion < 257) {

                if (!ExisteColumna("GruposEstados_Estados", "Color"))
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN Color nvarchar(15) ");

            }
            if (_oldVersion < 258) {

                ExecuteNonQuery(sqlResxStrings);

            }
            if (_oldVersion < 259) {
                
                ExecuteNonQuery(sqlEmpFl);
                
            }
            if (_oldVersion < 260) {
                
                ExecuteNonQuery(sqlTipServGrp);
                
            }
            if (_oldVersion < 261) {
                
                if( !ExisteColumna("GruposEstados_Estados", "CambioAutoDesdeEstados")) {
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN CambioAutoDesdeEstados nvarchar(100) ");
                }
                
                if( !ExisteColumna("GruposEstados_Estados", "CambioAutoGPSEntrarEn")) {
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN CambioAutoGPSEntrarEn int ");
                }
                
                if( !ExisteColumna("GruposEstados_Estados", "CambioAutoGPSSalirDe")) {
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN CambioAutoGPSSalirDe int ");
                }
                
                if( !ExisteColumna("GruposEstados_Estados", "CambioAutoMinutos")) {
                    ExecuteNonQuery("ALTER TABLE GruposEstados_Estados ADD COLUMN CambioAutoMinutos int ");
                }
                
            }
            if (_oldVersion < 262) {
                
                if( !ExisteColumna("Cuestionarios_Preguntas", "MostrarCodigoOpcion") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN MostrarCodigoOpcion int ");
                
            }
            if (_oldVersion < 263) {
                
                if( !ExisteColumna("Servicios_Pendientes_Respuestas", "NumeroFicheroFirma") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN NumeroFicheroFirma int ");

                if( !ExisteColumna("Servicios_Completados_Respuestas", "NumeroFicheroFirma") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados_Respuestas ADD COLUMN NumeroFicheroFirma int ");
                
            }
            if (_oldVersion < 264) {
                
                if( !ExisteColumna("Cuestionarios_Preguntas", "Descatalogado") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN Descatalogado int ");
                
                if( !ExisteColumna("Cuestionarios_Visibilidad", "Descatalogado") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Visibilidad ADD COLUMN Descatalogado int ");
                
            }
            if (_oldVersion < 265) {

                ExecuteNonQuery(sqlProductos_LotesNumerosSerie);

                if (!ExisteColumna("Servicios_Pendientes_Recursos", "NumeroSerie"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Recursos ADD COLUMN NumeroSerie nvarchar(30) ");

                if (!ExisteColumna("Servicios_Pendientes_Recursos", "Lote"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Recursos ADD COLUMN Lote nvarchar(30) ");

            }
            if (_oldVersion < 266) {

                if (!ExisteColumna("Servicios_Pendientes_Respuestas", "FechaModificado"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Respuestas ADD COLUMN FechaModificado datetime ");

                if (!ExisteColumna("PDA_Tareas_Respuestas", "FechaModificado"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN FechaModificado datetime ");
                
            }
            if (_oldVersion < 267) {

                ExecuteNonQuery(sqlPartesServiciosProdtLotesNumerosSerie);
                ExecuteNonQuery(sqlPartesServiciosCmplProdtLotesNumerosSerie);

            }
            if (_oldVersion < 268) {

                ExecuteNonQuery(sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie);
                ExecuteNonQuery(sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie);

            }
            if (_oldVersion < 270) {

                // Repeats the statements of block 267. From a version below 267 both runs happen.
                ExecuteNonQuery(sqlPartesServiciosProdtLotesNumerosSerie);
                ExecuteNonQuery(sqlPartesServiciosCmplProdtLotesNumerosSerie);
                
            }            
            if (_oldVersion < 271) {

                if (!ExisteColumna("PDA_Tareas_Ficheros", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Respuestas", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Incidencias", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Productos", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_GpsEstados", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_GpsEstados ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Recursos", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_CodigosAdicionales", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_CodigosAdicionales ADD COLUMN RowIdSvc nvarchar(50) ");
                
            }
            if (_oldVersion < 272) {

                if (!ExisteColumna("Cuestionarios_Preguntas", "TipoProducto"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN TipoProducto nvarchar(20) ");

            }
            if (_oldVersion < 273) {
                
                if( !ExisteColumna("Empleados", "CodigoVehiculo") )                
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoVehiculo int ");
                
            }
            if (_oldVersion < 274) {
                
                // Repeats blocks 271 and 272 for a device at 271 to 273; the guards skip columns
                // that are already there.
                if (!ExisteColumna("PDA_Tareas_Ficheros", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Ficheros ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Respuestas", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Respuestas ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Incidencias", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Incidencias ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Productos", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Productos ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_GpsEstados", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_GpsEstados ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_Recursos", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN RowIdSvc nvarchar(50) ");
                if (!ExisteColumna("PDA_Tareas_CodigosAdicionales", "RowIdSvc"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_CodigosAdicionales ADD COLUMN RowIdSvc nvarchar(50) ");

                if (!ExisteColumna("Cuestionarios_Preguntas", "TipoProducto"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN TipoProducto nvarchar(20) ");
                
            }
            if (_oldVersion < 275) {
                
                if( !ExisteColumna("Cuestionarios_Preguntas", "TipoProducto") )
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_Preguntas ADD COLUMN TipoProducto nvarchar(20) ");
                
            }
            if (_oldVersion < 277) {

                ExecuteNonQuery(sqlAsignEmpldServ);

            }
            if (_oldVersion < 278) {
                
                if (!ExisteColumna("Cuestionarios_BloqEstado", "GrupoEstados"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_BloqEstado ADD COLUMN GrupoEstados int ");
                
            }
            if (_oldVersion < 279) {
                
                if (!ExisteColumna("ListasProductos_Lineas", "DtoVenta"))
                    ExecuteNonQuery("ALTER TABLE ListasProductos_Lineas ADD COLUMN DtoVenta real ");
                
            }
            if (_oldVersion < 280) {
                
                if (!ExisteColumna("TiposServicios_ListasProductos", "CodigoArea"))
                    ExecuteNonQuery("ALTER TABLE TiposServicios_ListasProductos ADD COLUMN CodigoArea nvarchar(20) ");
                
            }
            if (_oldVersion < 282) {

                ExecuteNonQuery(sqlAsocTagEmpld);

            }
            if (_oldVersion < 283) {

                if (!ExisteColumna("PDA_Tareas_Recursos", "HoraInicio"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN HoraInicio datetime ");
                if (!ExisteColumna("PDA_Tareas_Recursos", "HoraFin"))
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas_Recursos ADD COLUMN HoraFin datetime ");

                if (!ExisteColumna("Servicios_Pendientes_Recursos", "HoraInicio"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Recursos ADD COLUMN HoraInicio datetime ");
                if (!ExisteColumna("Servicios_Pendientes_Recursos", "HoraFin"))
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes_Recursos ADD COLUMN HoraFin datetime ");
                
            }
            if (_oldVersion < 284) {
                
                if (!ExisteColumna("Empleados", "rowguid"))
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN rowguid nvarchar(50) ");
                
            }
            if (_oldVersion < 285) {
                
                if (!ExisteColumna("Cuestionarios_BloqEstado", "Estados"))
                    ExecuteNonQuery("ALTER TABLE Cuestionarios_BloqEstado ADD COLUMN Estados nvarchar(50) ");
                
            }
            if (_oldVersion < 286) {
                
                ExecuteNonQuery(sqlTermConfEmpld);
                
            }
            if (_oldVersion < 287) {
                
                if( !ExisteColumna("Terminales_ConfigEmpleados", "Orden") )                
                    ExecuteNonQuery("ALTER TABLE Terminales_ConfigEmpleados ADD COLUMN Orden int ");
                
            }
            if (_oldVersion < 288) {
                
                if( !ExisteColumna("Empleados", "CodigoArea") )                
                    ExecuteNonQuery("ALTER TABLE Empleados ADD COLUMN CodigoArea nvarchar(20) ");
                
            }
            if (_oldVersion < 289) {
                
                if( !ExisteColumna("PDA_Tareas", "CodSegAdicional") )                
                    ExecuteNonQuery("ALTER TABLE PDA_Tareas ADD COLUMN CodSegAdicional nvarchar(30) ");
                
                if( !ExisteColumna("Servicios_Pendientes", "CodSegAdicional") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN CodSegAdicional nvarchar(30) ");
                
                if( !ExisteColumna("Servicios_Completados", "CodSegAdicional") )                
                    ExecuteNonQuery("ALTER TABLE Servicios_Completados ADD COLUMN CodSegAdicional nvarchar(30) ");

                if( !ExisteColumna("GruposServicios", "RequiereCodSegAdicional") )                
                    ExecuteNonQuery("ALTER TABLE GruposServicios ADD COLUMN RequiereCodSegAdicional int ");
                
            }
            if (_oldVersion < 290) {        
        
                if( !ExisteColumna("Cuestionarios", "EstadosImagenesObligatorias") )                
                    ExecuteNonQuery("ALTER TABLE Cuestionarios ADD COLUMN EstadosImagenesObligatorias nvarchar(250) ");
                
                if( !ExisteColumna("TiposServicios", "EstadosImagenesObligatorias") )                
                    ExecuteNonQuery("ALTER TABLE TiposServicios ADD COLUMN EstadosImagenesObligatorias nvarchar(250) ");
                
            }
                        
        } catch (Exception ex) {

            // Errors reach the caller only as a log entry. The method returns normally, so the
            // caller cannot tell that the upgrade stopped, or at which block.
            if( _app != null ) {
                _app.Log().LogError("Error dbCleanTEC.onUpgrade.", ex);                
            } else {
                // Fallback logging for when _app is null at this point.
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.onUpgrade. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
            
        }
        
    }

}
