package syrador.ad.cleantec;

/**
 * Holds the CREATE TABLE text for every table of the local SQLite database, plus whether the
 * encrypted store is used. Building the object runs no SQL. Nothing changes in a database until
 * some caller executes these strings.
 */
public class dbCleanTEC
{
    // Objeto Contexto
    private CleanTECApp _app;

    // Sentencias SQL de creación de tablas
    public String sqlParametros, sqlParamsXml, sqlAreas, sqlZonas, sqlEmpleados, sqlCuestOpc, sqlCuestPreg, sqlCuestGpr, sqlCuestRespCasc;
    /**
     * These fields are public and mutable. A caller that reassigns one changes the statement that
     * later runs.
     */
    public String sqlCuestVisb, sqlSeries, sqlSitios, sqlTiposServicios, columnasTiposServicios, sqlTipServAsc, sqlTipServEst, sqlTipServInc, sqlGrpTipInc;
    public String sqlGrpTipIncIncidencias, sqlTipSit, sqlTurnos, sqlVehiculos, sqlSitiosCodigos, sqlTareas, sqlTarFicheros, sqlTarInc, sqlTarResp;
    public String sqlFichajeResp, sqlServPend, sqlServPendResp, sqlEmplCod, sqlMotivos, sqlHorarios, sqlHorariosLin, sqlPdaFichajeEmpl, sqlFichjEmpResp;
    public String sqlPdaTraspAct, sqlPdaTraspActLin, sqlPdaInfoSync, sqlPdaPosiciones, sqlTiposIncd, sqlTiposIncd_Estd, sqlSegIncd, sqlOficios;
    public String sqlTiposProductos, sqlProductos, sqlTarProdt, sqlProveedores, sqlAmbt, sqlSitios_Ambt, sqlPartTrabj, sqlPartTrabj_Hist;
    public String sqlPartTrabj_Serv_Hist, sqlPartTrabj_Inast_Hist, sqlPartTrabj_Serv, sqlPartTrabj_Inast, sqlGrupSrv, sqlGrupSrvL, sqlTpSrvFl, sqlPerdc;
    public String sqlCuest, sqlSitFl, sqlClie, sqlTipServCalif, sqlTipSitTipServ, sqlTarRec, sqlEmplExt, sqlGrupEmpl, sqlPrdNoEntg, sqlPrdEntgMax;
    public String sqlContd, sqlLProd, sqlLProdLins, sqlLProdGEmp, sqlTerm, sqlAsignServ, sqlServCompl, sqlSrvCmplIncd, sqlSrvCmplPrd, sqlSrvCmplResp;
    public String sqlSrvCmplFls, sqlTraspPend, sqlTraspLinsPend, sqlPlanos, sqlEmplHue, sqlRelcHueFpDb, sqlTipSitFl, sqlCalifIncd, sqlIncdCerr;
    public String sqlEmplFTurn, sqlMunicp, sqlLogHuell, sqlGrupIncd, sqlRecord, sqlRecordLin, sqlRecordTipServ;
    public String sqlPartTrabj_Serv_Resp_Hist, sqlPdaRevFj, sqlPdaRevFjResp, sqlSvPendRec;
    public String sqlCalend, sqlGrpEstd, sqlGrpEstdLin, sqlEmplHor;
    public String sqlSvcDatIcomp, sqlCodigosAdicionales, sqlPdaPartesServicios, sqlPdaPartesServiciosIncidencias, sqlPdaPartesServiciosDatIcomp;
    public String sqlPartesServPend, sqlPartesServCompletados, sqlPartesServCompletadosIncidencias, sqlSitiosPadres, sqlPdaPartesServiciosFicheros;
    public String sqlPartesServiciosCompletadosFicheros, sqlSitiosContratos, sqlGruposServiciosCausasProblemas, sqlPartesServiciosProdt;
    public String sqlPartesServiciosCmplProdt, sqlTipServLProd;
    public String sqlAlmacenes;
    public String sqlPdaAlmacenTraspasos;
    public String sqlPdaAlmacenTraspasosPartesServicios;
    public String sqlPdaAlmacenTraspasosMovimientos;
    public String sqlPdaAlmacenTraspasosDatIcomp;
    public String sqlAlmacenTraspasosCompletados;

    /**
     * Set only from the constructor argument, after all statements are built.
     */
    private boolean _cifrada = false;

    /**
     * Both handles start null; the constructor opens neither.
     */
    private dbNoCifrada _db0 = null;
    private dbCifrada   _db1 = null;

    /**
     * Both flags start false, and the constructor leaves them unchanged.
     */
    private boolean _createPend = false;
    private boolean _FaltaTabla = false;

    /** Constructor de la clase.
     *  @param cifrada Indica si se utilizará la BBDD cifrada o no.
     */
    public dbCleanTEC( boolean cifrada)
    {
        // Every statement uses IF NOT EXISTS, so running it on a database that already has the
        // table does nothing. A column added to one of these strings never reaches an existing
        // install. That table keeps its old columns until it is dropped or altered separately.
        sqlParametros = "CREATE TABLE IF NOT EXISTS PARAMETROS " +
                " ( CLAVE varchar(100) NOT NULL, VALOR varchar(250),  PRIMARY KEY ( CLAVE ) ) ";

        // One XML document per CLAVE. Inserting an existing CLAVE conflicts unless the insert
        // replaces.
        sqlParamsXml = "CREATE TABLE IF NOT EXISTS PARAMETROS_XML " +
                " ( CLAVE varchar(100) NOT NULL, XML text,  PRIMARY KEY ( CLAVE ) ) ";

        // SQLite ignores declared lengths. nvarchar(20) gives TEXT affinity, and a longer Codigo
        // is stored whole, not cut or rejected.
        sqlAreas = "CREATE TABLE IF NOT EXISTS Areas " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        sqlZonas = "CREATE TABLE IF NOT EXISTS Zonas " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // CodigoInterno is the key. Codigo has no uniqueness, so two employees may share a Codigo.
        sqlEmpleados = "CREATE TABLE IF NOT EXISTS Empleados " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20),  CodigoZona nvarchar(20), Nombre nvarchar(100), " +
                " Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(20), Password nvarchar(50) , " +
                " CodigoTurno int, " +
                " CodigoHorario int, rowguid nvarchar(50),  MargenFichajes int, TipoLoginAndroid int, PassWord_Hash nvarchar(500), CodigoVehiculo int,  CodigoArea nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // An option is identified by questionnaire, question and option number together.
        // NumeroOpcion may repeat across questions.
        sqlCuestOpc = "CREATE TABLE IF NOT EXISTS Cuestionarios_Opciones " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroOpcion int NOT NULL,  Codigo nvarchar(20), TextoOpcion nvarchar(255),  " +
                " Orden int, Descatalogado int,  " +
                "\tPRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ) ";

        // Orden is separate from NumeroPregunta, so display order can differ from the key order.
        sqlCuestPreg = "CREATE TABLE IF NOT EXISTS Cuestionarios_Preguntas " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Codigo nvarchar(20), Pregunta nvarchar(512), Abreviatura nvarchar(10), " +
                " TipoPregunta int, Respuesta nvarchar(255), Obligatoria int,  Orden int, ValorMinimo nvarchar(20), ValorMaximo nvarchar(20) , Grupo nvarchar(50), " +
                " ComentarioOpcional int, IdGrupo int, FormulaRespuesta nvarchar(1000), CodigoRespuestaOpcional int,  PeriodicidadOpcional int, Periodicidad int, SoloLectura int, " +
                " TextoAyuda nvarchar(1000), NullText nvarchar(100),  ImagenOpcional int, MostrarPlano int, BuscarPorVoz int, LenguajeVoz nvarchar(10), EstableceNombreGrupo int, " +
                " FirmaOpcional int, NivelTabulacion int, CodigoBarras int, ValorDefectoMemo nvarchar(1000),  TextoAyudaLinea int, CheckProdNumSerLote int, NoPeriodDispMovil int, " +
                " ImagenObligatoria int, MostrarCodigoOpcion int, TipoProducto nvarchar(20), Descatalogado int, " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta ) ) ";

        // Groups are keyed per questionnaire. NumeroGrupoPadre refers to another group of the same
        // questionnaire only by value, with no constraint.
        sqlCuestGpr = "CREATE TABLE IF NOT EXISTS Cuestionarios_Grupos " +
                " ( CodigoCuestionario int NOT NULL, NumeroGrupo int NOT NULL,  CodigoGrupo nvarchar(20), Grupo nvarchar(255), Descripcion nvarchar(1000), " +
                " PreguntaMaestra int, MostrarOcultar int, PreguntasOcultas int, Orden int,  NumeroGrupoPadre int, Color nvarchar(20), PreguntaCheckCarga int, " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroGrupo ) ) ";

        // Several numbered conditions may exist per question. NumeroCondicion tells them apart.
        sqlCuestRespCasc = "CREATE TABLE IF NOT EXISTS Cuestionarios_RespuestasCascada " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), " +
                " NumPregRespuesta int,  ValorRespuesta nvarchar(100), " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // Same three-part key as the cascade table, so visibility conditions are numbered per
        // question independently.
        sqlCuestVisb = "CREATE TABLE IF NOT EXISTS Cuestionarios_Visibilidad " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), Descatalogado int, " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // One Contador per operation type and series pair. Two series under the same TipoOperacion
        // count separately.
        sqlSeries = "CREATE TABLE IF NOT EXISTS Series " +
                " ( TipoOperacion int NOT NULL, Serie nvarchar(10) NOT NULL, Contador int, Descripcion nvarchar(50), LongitudRelleno int, " +
                "\tPRIMARY KEY ( TipoOperacion, Serie ) ) ";

        // CodigoInterno is the key. Codigo is NOT NULL but not unique, so two sites can share a
        // Codigo.
        sqlSitios = "CREATE TABLE IF NOT EXISTS Sitios " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoZona nvarchar(20),  CodigoTipo nvarchar(20), CodigoArea nvarchar(20), Orden2 int,  Latitud real, Longitud real, CodigoAlternativo nvarchar(30), PuntoFichaje int, " +
                " RegistroPadre int,  CodigoAmbito nvarchar(20),  Imagen blob, rowguid nvarchar(50), Observaciones text,  TipoVia nvarchar(20), Direccion1 nvarchar(255), Direccion2 nvarchar(255), Bloque nvarchar(20), " +
                " Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20), Piso nvarchar(20),  Mano nvarchar(20), Poblacion nvarchar(255), Provincia nvarchar(255), CodigoPostal nvarchar(10), " +
                " Pais nvarchar(255), Telefono nvarchar(20), TelfMovil nvarchar(20),  Contacto nvarchar(100), Email nvarchar(225), ImgModif int, RegModif int,  CodCliente int, CodigoMunicipio int," +
                " URL nvarchar(1000), DescargaManual datetime,  RadioGPS int, CodigoOpcional1 nvarchar(60), CodigoOpcional2 nvarchar(60), CodigoOpcional3 nvarchar(60),  CodigoOpcional4 nvarchar(60), CodigoOpcional5 nvarchar(60), ReferenciaCatastral nvarchar(60), " +
                " PRIMARY KEY ( CodigoInterno ) ) ";

        // Same key shape as Sitios. Codigo is required but may repeat.
        sqlTiposServicios = "CREATE TABLE IF NOT EXISTS TiposServicios " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoCuestionario int,  IdIcono int, EstadoDefecto int, TraspasoActivos int, Periodicidad int, " +
                " NumFotosOblig int, NumFirmasOblig int, GrupoEstados int, GrupoTiposIncidencias int, " +
                " CodigoListaProductos int, CargarListaProductos int, " +
                " Desechable int, DescargaManual datetime, SitiosHijo int, EstadoObligatorio int,  AppPantallaServicioCambioEstado int, EstadosImagenesObligatorias nvarchar(250), " +
                " PRIMARY KEY ( CodigoInterno )  ) ";

        // Lists the TiposServicios columns in table order except the last one,
        // EstadosImagenesObligatorias: 19 of the table's 20 columns. A query built from this list
        // does not read or write that column. A column added to sqlTiposServicios also has to be
        // added here to be covered.
        columnasTiposServicios = " CodigoInterno, Codigo,  Descripcion , CodigoCuestionario ,  IdIcono , EstadoDefecto , TraspasoActivos , Periodicidad , " +
                " NumFotosOblig , NumFirmasOblig , GrupoEstados , GrupoTiposIncidencias , " +
                " CodigoListaProductos , CargarListaProductos , " +
                " Desechable , DescargaManual , SitiosHijo , EstadoObligatorio ,  AppPantallaServicioCambioEstado  ";

        // CodigoInterno alone is the key. Many associations can point to the same
        // CodigoTipoServicio.
        sqlTipServAsc = "CREATE TABLE IF NOT EXISTS TiposServicios_Asociaciones " +
                " ( CodigoInterno int NOT NULL, CodigoTipoServicio int NOT NULL, CodigoSitio int,  CodigoZona nvarchar(20), CodigoTipo nvarchar(20),  CodigoTipoExcluir nvarchar(20), " +
                " FechaIni datetime, FechaFin datetime, HoraInicio datetime, HoraFin datetime,  Duracion int, NumeroServicios int, CodigoCuestionario int,  CodigoArea nvarchar(20) , " +
                " DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  TipoFrecuencia nvarchar(2), Periodicidad int, CodigoRecorrido int, CodigoAgrupacion nvarchar(50), FiltroRecorrido int, " +
                " CodigoEmpleado int, CodigoPostal nvarchar(20), Descripcion nvarchar(150), " +
                " PRIMARY KEY ( CodigoInterno )  ) ";

        // States are numbered per service type. CodigoEstado 1 of one type and of another are
        // different rows.
        sqlTipServEst = "CREATE TABLE IF NOT EXISTS TiposServicios_Estados " +
                " ( CodigoTipoServicio int NOT NULL, CodigoEstado int NOT NULL,  Estado nvarchar(50), NuevoServicio int, Dias int, Hora datetime, Tipo int, " +
                " PRIMARY KEY ( CodigoTipoServicio, CodigoEstado )  ) ";

        // Incidences are numbered per service type through the two-column key.
        sqlTipServInc = "CREATE TABLE IF NOT EXISTS TiposServicios_Incidencias " +
                " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, " +
                " NuevoServicio int, Dias int, Hora datetime, GrupoIncidencia nvarchar(20), " +
                " PRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

        // CodigoInterno is the key. Codigo is nullable and may repeat.
        sqlGrpTipInc = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20), Descatalogado int, Observaciones text,  rowguid nvarchar(50), " +
                " PRIMARY KEY ( CodigoInterno )  ) ";

        // Incidences are numbered per group, keyed by CodigoGrupo and CodigoInterno.
        sqlGrpTipIncIncidencias = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias_Incidencias " +
                " ( CodigoGrupo int NOT NULL, CodigoInterno int NOT NULL, CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int," +
                " Descatalogado int, NuevoServicio int, Dias int, Hora datetime,  rowguid nvarchar(50), GrupoIncidencia nvarchar(20),  PRIMARY KEY ( CodigoGrupo, CodigoInterno )  ) ";

        // Text key Codigo. The NOT NULL keeps it from being NULL, so duplicates conflict.
        sqlTipSit = "CREATE TABLE IF NOT EXISTS TiposSitios " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), IdIcono int,  RegistroPadre int, Traspasable int, Direccion int, PadreObligatorio int,  " +
                " PRIMARY KEY ( Codigo ) ) ";

        // datetime is not a SQLite storage type; it gives NUMERIC affinity. Text timestamps stay
        // text and numbers stay numbers, so comparisons and ORDER BY follow whatever format the
        // writer used.
        sqlTurnos = "CREATE TABLE IF NOT EXISTS Turnos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoHorario int, HoraIni datetime, HoraFin datetime, Area nvarchar(20), " +
                " PRIMARY KEY ( CodigoInterno )  ) ";

        // Matricula is not unique; two vehicles may carry the same value.
        sqlVehiculos = "CREATE TABLE IF NOT EXISTS Vehiculos " +
                " ( CodigoInterno int NOT NULL, Matricula nvarchar(20), Descripcion nvarchar(100),  FechaAlta datetime, FechaBaja datetime, " +
                " CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int, " +
                " TipoVehiculo nvarchar(50), TipoRecorrido nvarchar(20), " +
                " CodigoModem int, CodigoAlmacen_Limpio int, CodigoAlmacen_Sucio int, CodigoAlmacen_DesechableReciclable int, " +
                " \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Codigo is a nullable key part. Several NULL codes for the same IdSitio are all kept.
        sqlSitiosCodigos = "CREATE TABLE IF NOT EXISTS Sitios_Codigos " +
                " ( IdSitio int NOT NULL, Codigo nvarchar(50), Traspasado int, TipoServicio int, DescargaManual datetime, " +
                "\tPRIMARY KEY ( IdSitio, Codigo ) ) ";

        // Only the exact type name "integer" with primary key makes IdTarea an alias of the SQLite
        // rowid. AUTOINCREMENT also stops ids being reused after deletes. Rows still in
        // PDA_Tareas_* tables under an old IdTarea are therefore not matched by a newly inserted
        // task.
        sqlTareas = "CREATE TABLE IF NOT EXISTS PDA_Tareas " +
                " ( IdTarea integer primary key autoincrement,  IdSitio int, Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoArea nvarchar(20),  " +
                " TipoServicio int, Estado int, CodigoEmpleado int, CodigoVehiculo int,  Observaciones text, Traspasado int, CodigoCuestionario int, " +
                " Serie nvarchar(10), Numero int, NumeroServicio int,  GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int, RowGuid nvarchar(50), " +
                " Incd_Serie nvarchar(10), Incd_Numero int, Proveedor int, EnEspera int, Periodicidad int, " +
                " CodigoSeguimiento nvarchar(30), CodCliente int, Incd_CodEstado int, " +
                " CodigoContenedor int, GrupoEstados int, GrupoTiposIncidencias int, " +
                " Unidades int, CodigoRecorrido int, CodigoAgrupacion String, " +
                " GrupoServicios nvarchar(30), NumLineaCausaProblema int," +
                " ParteServicios int, " +
                " SitiosHijo nvarchar(1000)," +
                " HoraModificado datetime," +
                " CodSegAdicional nvarchar(30)" +
                ") ";

        // Files are numbered per task. EsFirma is a separate flag, not part of the key.
        sqlTarFicheros = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Ficheros " +
                " ( IdTarea int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  DescManual int, TipoDocumento nvarchar(20), RowIdSvc nvarchar(50), " +
                "\tPRIMARY KEY ( IdTarea, NumeroFichero ) ) ";

        // An incidence is unique per task, service type, incidence type and number. The four
        // columns are NOT NULL.
        sqlTarInc = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Incidencias " +
                " ( IdTarea int NOT NULL, TipoServicio int NOT NULL, TipoIncidencia int NOT NULL, NumIncidencia int NOT NULL,  Observaciones text, Traspasado int, CodigoCalif int, NumFichero int, RowGuid nvarchar(50), GrupoTiposIncidencias int, " +
                " FechaPrevistaFinIncidencia datetime, rowIdFichero nvarchar(50), RowIdSvc nvarchar(50), " +
                " PRIMARY KEY ( IdTarea, TipoServicio, TipoIncidencia, NumIncidencia )  ) ";

        // One answer per question per questionnaire per task. A second write to the same three
        // values conflicts.
        sqlTarResp = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Respuestas " +
                " ( IdTarea int NOT NULL, CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), RespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50), " +
                " NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  FormasPlano nvarchar(4000), FechaModificado datetime, RowIdSvc nvarchar(50), " +
                "\tPRIMARY KEY ( IdTarea, CodigoCuestionario, NumeroPregunta ) ) ";

        // EsSalida is in the key, so entry and exit answers for the same line and question are
        // separate rows.
        sqlFichajeResp = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios_Respuestas " +
                " ( IdParte int NOT NULL, NumeroLinea int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, " +
                " Respuesta nvarchar(1024), Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int, " +
                " NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000), " +
                " NumeroFichero int, " +
                "\tPRIMARY KEY ( IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

        // Serie, Numero and NumeroServicio are in the key but not declared NOT NULL. SQLite
        // accepts NULL in non-integer key columns and treats each NULL as distinct. Rows with a
        // NULL key part never collide, and INSERT OR REPLACE does not replace them.
        sqlServPend = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),  " +
                " TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int, " +
                " RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int, " +
                " CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  CodCliente int, GrupoEstados int, Unidades int," +
                " GrupoTiposIncidencias int, NuevoServicio int, CodigoRecorrido int, CodigoAsociacion int," +
                " CodSegAdicional nvarchar(30), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // Same NULL-tolerant key as Servicios_Pendientes, extended by questionnaire and question.
        sqlServPendResp = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Respuestas " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50), " +
                " NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000), NumeroFichero int, FormasPlano nvarchar(4000), " +
                " FechaCarga datetime, NumeroFicheroFirma int, FechaModificado datetime, " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // IdTermFichaje is a nullable key part. Several NULL terminals for one employee are all
        // kept.
        sqlEmplCod = "CREATE TABLE IF NOT EXISTS Empleados_CodigosFichaje " +
                " ( CodigoEmpleado int NOT NULL, IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(30)," +
                "\tPRIMARY KEY ( CodigoEmpleado, IdTermFichaje ) ) ";

        // CodigoInterno is the key. Codigo is not unique.
        sqlMotivos = "CREATE TABLE IF NOT EXISTS Motivos " +
                " ( CodigoInterno int NOT NULL, TipoMotivo int, Codigo nvarchar(20), Descripcion nvarchar(100), BloquearFichajes int, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // One row per schedule; its lines live in HorariosLin under the same IdHorario.
        sqlHorarios = "CREATE TABLE IF NOT EXISTS Horarios " +
                " ( IdHorario int NOT NULL, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20)," +
                "\tPRIMARY KEY ( IdHorario ) ) ";

        // Lines are numbered per schedule. NumLinea may repeat across schedules.
        sqlHorariosLin = "CREATE TABLE IF NOT EXISTS HorariosLin " +
                " ( IdHorario int NOT NULL, NumLinea int NOT NULL, FechaIni datetime, FechaFin datetime, HoraIni datetime, HoraFin datetime, " +
                " DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Defecto int, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20), " +
                " MargenEntradaMinutos int, MargenSalidaMinutos int, MargenEntradaAntes int, MargenEntradaDespues int, MargenSalidaAntes int, MargenSalidaDespues int, " +
                " \tPRIMARY KEY ( IdHorario, NumLinea ) ) ";

        // IdFichaje is the rowid alias with AUTOINCREMENT. Entry and exit are columns of the same
        // row, not two rows.
        sqlPdaFichajeEmpl = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado " +
                " ( IdFichaje integer primary key autoincrement, CodigoEmpleado int, CodigoTurno int, Fecha datetime, " +
                " IdSitioEntrada int, HoraEntrada datetime, MotivoEntrada int,  IdSitioSalida int, HoraSalida datetime, MotivoSalida int, TipoServicio int, TipoServicio_Salida int, " +
                " Traspasado int, Serie nvarchar(10), Numero int, NumeroLinea int, RowGuid nvarchar(50), " +
                " Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int, " +
                " Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int" +
                " ) ";

        // EsSalida separates entry and exit answers for the same clock-in and question.
        sqlFichjEmpResp = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Respuestas " +
                " ( IdFichaje int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), Observaciones text, Traspasado int,  CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int, " +
                " NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000),  NumeroFichero int, " +
                "\tPRIMARY KEY ( IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

        // Rowid alias with AUTOINCREMENT. The lines table must carry this id in its own
        // IdTraspaso.
        sqlPdaTraspAct = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos " +
                " ( IdTraspaso integer primary key autoincrement, Fecha datetime, Hora datetime,  TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000), " +
                " Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, Serv_RowGuid nvarchar(50), Serv_IdTarea int, " +
                " Traspasado int, Serie nvarchar(10), Numero int, RowGuid nvarchar(50)" +
                " ) ";

        // Here "integer" is one column of a composite key, so it is not a rowid alias and gets no
        // automatic value. IdTraspaso has to be written with the parent's id on every insert.
        sqlPdaTraspActLin = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos_Lineas " +
                " ( IdTraspaso integer NOT NULL, NumeroLinea int NOT NULL, TipoActivo int, CodigoActivo int,  Hora datetime, Observaciones nvarchar(1000), Traspasado int, " +
                "\tPRIMARY KEY ( IdTraspaso, NumeroLinea ) ) ";

        // One row per table name. Tabla is not declared NOT NULL, so NULL names do not collide.
        sqlPdaInfoSync = "CREATE TABLE IF NOT EXISTS PDA_InfoSync " +
                " ( Tabla nvarchar(100), NumRegistros int, UltimaSync datetime, UltimoError datetime, " +
                "\tPRIMARY KEY ( Tabla ) ) ";

        // Rowid alias with AUTOINCREMENT. There is no other key, so identical positions are kept
        // as separate rows.
        sqlPdaPosiciones = "CREATE TABLE IF NOT EXISTS PDA_PosicionesGps " +
                " ( IdPosicion integer primary key autoincrement, Latitud real, Longitud real, FechaHora datetime ) ";

        // CodigoInterno is the key. Codigo is nullable and may repeat.
        sqlTiposIncd = "CREATE TABLE IF NOT EXISTS TiposIncidencias " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoCuestionario int, IdIcono int, EstadoDefecto int, TipoActivo int,  Area nvarchar(20), GrupoEstados int, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // States are numbered per incidence type.
        sqlTiposIncd_Estd = "CREATE TABLE IF NOT EXISTS TiposIncidencias_Estados " +
                " ( CodigoTipoIncidencia int NOT NULL, CodigoEstado int NOT NULL, Codigo nvarchar(20), Estado nvarchar(100),  Color nvarchar(20), IdIcono int, Orden int, Apertura int, Cierre int, Area nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoTipoIncidencia, CodigoEstado ) ) ";

        // Both key columns are NOT NULL, so a duplicate Serie and Numero always conflicts.
        sqlSegIncd = "CREATE TABLE IF NOT EXISTS Incidencias " +
                " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, FechaApertura datetime, HoraApertura datetime,   TipoIncidencia int, IdIcono int, CodigoEstado int, CodigoCalificacion int, CodigoZona nvarchar(20),  " +
                " CodigoSitio int, CodigoVehiculo int, CodigoEmpleado int, CodigoCliente int, Area nvarchar(20),   CodigoCuestionario int, Observaciones text, CodigoOficio nvarchar(20),  " +
                " CodigoSeguimiento nvarchar(30), rowguid nvarchar(50), GrupoEstados int, " +
                "\tPRIMARY KEY ( Serie, Numero ) ) ";

        // Text key; NOT NULL keeps duplicates from slipping past as NULL.
        sqlOficios = "CREATE TABLE IF NOT EXISTS Oficios " +
                " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), Observaciones text, " +
                "\tPRIMARY KEY ( Codigo )  ) ";

        // Text key Codigo, required.
        sqlTiposProductos = "CREATE TABLE IF NOT EXISTS TiposProductos " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), CodigoCuestionario int, NumeroSerie int, Lote int, " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // CodigoInterno is the key. CodigoBarras has no uniqueness.
        sqlProductos = "CREATE TABLE IF NOT EXISTS Productos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoTipo nvarchar(20), CodigoArea nvarchar(20), " +
                " CodigoProveedor int, PrecioVenta real, PrecioCompra real, CodigoBarras nvarchar(20),  Desechable int, Reciclable int, MaxDiasTransito int, Consumible int, Stock int,  NumeroSerie int, Lote int, DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Lines are numbered per task. NumLinea may repeat across tasks.
        sqlTarProdt = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Productos " +
                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real, " +
                " PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), " +
                " NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  FechaInicio datetime, FechaFin datetime, RowIdSvc nvarchar(50), " +
                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // CodigoInterno is the key. Codigo may repeat.
        sqlProveedores = "CREATE TABLE IF NOT EXISTS Proveedores " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), " +
                "\tNombreProveedor nvarchar(255), NombreComercial nvarchar(255)," +
                "\tDireccion1 nvarchar(255), Direccion2 nvarchar(255)," +
                "\tCodPostal nvarchar(10), Poblacion nvarchar(255)," +
                "\tProvincia nvarchar(255), Telefono1 nvarchar(20)," +
                "\tEmail nvarchar(255), PersonaContacto nvarchar(255), CodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Text key Codigo, required.
        sqlAmbt = "CREATE TABLE IF NOT EXISTS Ambitos " +
                " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), CodigoAlternativo nvarchar(20), Color nvarchar(15), " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // A site may have several scopes; the pair is the key.
        sqlSitios_Ambt = "CREATE TABLE IF NOT EXISTS Sitios_Ambitos " +
                " ( CodigoSitio int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoSitio, CodigoAmbito ) ) ";

        // Rowid alias with AUTOINCREMENT. Child tables key on this IdParte plus a line number.
        sqlPartTrabj = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo " +
                " ( IdParte integer primary key autoincrement,  Fecha datetime, HoraInicio datetime, HoraFin datetime, HoraModificado datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text, " +
                " Finalizado int, HoraEntrada datetime, HoraSalida datetime, Traspasado int,  Area nvarchar(20), Serie nvarchar(10), Numero int, RowGuid nvarchar(50),  Firma blob, Incompleto int" +
                " ) ";

        // Keyed by Serie and Numero. PDA_IdParte is a plain column with no uniqueness.
        sqlPartTrabj_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Historico " +
                " ( Serie nvarchar(10), Numero int,  Fecha datetime, HoraInicio datetime, HoraFin datetime,  HoraEntrada datetime, HoraSalida datetime, " +
                " CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text, " +
                " Finalizado int, Area nvarchar(20), RowGuid nvarchar(50),  Firma blob, PDA_IdParte int, " +
                "\tPRIMARY KEY ( Serie, Numero ) ) ";

        // Lines are numbered per historic parte. PDA_IdParte and PDA_NumeroLinea are plain
        // columns.
        sqlPartTrabj_Serv_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Historico " +
                " ( Serie nvarchar(10), Numero int, NumeroLinea int,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  CodigoEmpleado int, CodigoVehiculo int, CodigoSitio int, CodigoRecorrido int,  CodigoZona nvarchar(20)," +
                " TipoServicio int, TipoServicio_Salida int, Observaciones text,  Area nvarchar(20), RowGuid nvarchar(50), CodigoSitio_Salida int, " +
                " PDA_IdParte int, PDA_NumeroLinea int, " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        // Same key as the services history, so line numbers here count separately from service
        // lines.
        sqlPartTrabj_Inast_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Inasistencias_Historico " +
                " ( Serie nvarchar(10), Numero int, NumeroLinea int,  Motivo int, CodigoEmpleado int, Observaciones text, " +
                " Area nvarchar(20), RowGuid nvarchar(50),  PDA_IdParte int, PDA_NumeroLinea int,  Parcial int, Horas real, " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        // IdParte is part of a composite key, so it is no rowid alias and takes the parent's id.
        sqlPartTrabj_Serv = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios " +
                " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  CodigoEmpleado int, CodigoSitio int, CodigoZona nvarchar(20), Observaciones text, " +
                " TipoServicio int, TipoServicio_Salida int, " +
                " Traspasado int, Area nvarchar(20), RowGuid nvarchar(50), Incompleto int, " +
                " FirmaEntrada nvarchar(255), FirmaSalida nvarchar(255), " +
                " Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int,  Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int, " +
                "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

        // Same composite key as the services lines. Line numbers count separately per table.
        sqlPartTrabj_Inast = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Inasistencias " +
                " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  CodigoEmpleado int, Motivo int, Observaciones text, " +
                " Traspasado int, Area nvarchar(20), RowGuid nvarchar(50),  Parcial int, Horas real, " +
                "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

        // Text key Codigo, required.
        sqlGrupSrv = "CREATE TABLE IF NOT EXISTS GruposServicios " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), RequiereCodSegAdicional int, " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // All four key columns are NOT NULL, so an exact repeat always conflicts.
        sqlGrupSrvL = "CREATE TABLE IF NOT EXISTS GruposServiciosLin " +
                " ( CodigoGrupo nvarchar(20) NOT NULL, TipoServicio int NOT NULL,  CodigoCuestionario int NOT NULL, Periodicidad int NOT NULL, DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad )  ) ";

        // Files are numbered per service type.
        sqlTpSrvFl = "CREATE TABLE IF NOT EXISTS TiposServicios_Ficheros " +
                " ( TipoServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), " +
                " UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( TipoServicio, NumeroFichero )  ) ";

        sqlPerdc = "CREATE TABLE IF NOT EXISTS Periodicidades " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoInterno )  ) ";

        // CodigoInterno is the key. Codigo may repeat.
        sqlCuest = "CREATE TABLE IF NOT EXISTS Cuestionarios " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100), Area nvarchar(20), EstadosImagenesObligatorias nvarchar(250), " +
                "\tPRIMARY KEY ( CodigoInterno )  ) ";

        // Files are numbered per site.
        sqlSitFl = "CREATE TABLE IF NOT EXISTS Sitios_Ficheros " +
                " ( CodigoSitio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024)," +
                " Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  HoraModif datetime, DescargaManual datetime, TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoSitio, NumeroFichero )  ) ";

        // CodigoInterno is the key. Codigo may repeat.
        sqlClie = "CREATE TABLE IF NOT EXISTS Clientes " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), " +
                "\tNombreCliente nvarchar(255), NombreComercial nvarchar(255), " +
                "\tDireccion1 nvarchar(255), Direccion2 nvarchar(255), " +
                "\tCodPostal nvarchar(10), Poblacion nvarchar(255), " +
                "\tProvincia nvarchar(255), Telefono1 nvarchar(20), Telefono2 nvarchar(20), " +
                "\tEmail nvarchar(255), PersonaContacto nvarchar(255), " +
                "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                "\tBloque nvarchar(20), Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20),  " +
                "\tPiso nvarchar(20), Mano nvarchar(20), Pais nvarchar(255), TipoVia nvarchar(20), " +
                "\tDescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Qualifications are numbered per service type.
        sqlTipServCalif = "CREATE TABLE IF NOT EXISTS TiposServicios_CalifIncd " +
                " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoCalificacion nvarchar(20), Calificacion nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, " +
                " Valor real, " +
                "\tPRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

        // All three key columns are NOT NULL. A service type is linked once per site type and
        // area.
        sqlTipSitTipServ = "CREATE TABLE IF NOT EXISTS TiposSitios_TiposServicios " +
                " ( CodigoTipoSitio nvarchar(20) NOT NULL, CodigoArea nvarchar(20) NOT NULL, TipoServicio int NOT NULL," +
                "\tPRIMARY KEY ( CodigoTipoSitio, CodigoArea, TipoServicio ) ) ";

        // Lines are numbered per task.
        sqlTarRec = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Recursos " +
                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  TipoLinea int, Codigo nvarchar(20), CodigoInterno int,  CodigoOficio nvarchar(20), Unidades int, " +
                " Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50), NumContacto int,  HoraInicio datetime, HoraFin datetime, RowIdSvc nvarchar(50), " +
                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // CodigoInterno is the key. Nif has no uniqueness.
        sqlEmplExt = "CREATE TABLE IF NOT EXISTS EmpleadosExternos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20), CodigoArea nvarchar(20), " +
                " CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20), " +
                " CodigoTurno int, " +
                " CodigoHorario int, Nif nvarchar(20) ,  rowguid nvarchar(50), ImgModif int, RegModif int, Imagen blob, Observaciones text, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlGrupEmpl = "CREATE TABLE IF NOT EXISTS GruposEmpleados " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20),  MargenFichajes int, " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // TipoProducto and GrupoEmpleados are key columns that may be NULL. Two rows with the same
        // TipoLinea, CodigoEmpleado and CodigoProducto and a NULL in either column are both kept,
        // not treated as duplicates.
        sqlPrdNoEntg = "CREATE TABLE IF NOT EXISTS ProductosNoEntregar " +
                " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL, " +
                "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), " +
                "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

        // Same nullable key as ProductosNoEntregar, so NULL TipoProducto or GrupoEmpleados rows
        // never collide.
        sqlPrdEntgMax = "CREATE TABLE IF NOT EXISTS ProductosEntregaMax " +
                " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL,  " +
                "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), Cantidad int, " +
                "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

        // CodigoInterno is the key. Codigo may repeat.
        sqlContd = "CREATE TABLE IF NOT EXISTS Contenedores " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoMunicipio int,   " +
                " PuntoRecogida int, Latitud real, Longitud real,  " +
                "\tTipoContenedor nvarchar(20), Municipio nvarchar(200),  " +
                "\tDescPuntoRecogida nvarchar(200), DescTipoContenedor nvarchar(200), rowguid nvarchar(50), " +
                "\t\tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlLProd = "CREATE TABLE IF NOT EXISTS ListasProductos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100), " +
                " Descatalogado int, CodigoArea nvarchar(20), rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Lines are numbered per list. A product may appear on several lines of one list.
        sqlLProdLins = "CREATE TABLE IF NOT EXISTS ListasProductos_Lineas " +
                " ( CodigoLista int NOT NULL, NumLinea int NOT NULL, CodigoProducto int NOT NULL,  " +
                " Unidades real, Observaciones nvarchar(255), rowguid nvarchar(50), Precio real, Orden int,   DescargaManual datetime, DtoVenta real, " +
                "\tPRIMARY KEY ( CodigoLista, NumLinea ) ) ";

        // Each list and employee-group pair appears once.
        sqlLProdGEmp = "CREATE TABLE IF NOT EXISTS ListasProductos_GruposEmpleados " +
                " ( CodigoLista int NOT NULL, GrupoEmpleados nvarchar(20) NOT NULL, rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( CodigoLista, GrupoEmpleados )  ) ";

        // IdTerminal is required but not unique.
        sqlTerm = "CREATE TABLE IF NOT EXISTS Terminales " +
                " ( CodigoInterno int NOT NULL, IdTerminal nvarchar(20) NOT NULL, Descripcion nvarchar(100),  SerieServicios nvarchar(10), CodigoEmpleado int, " +
                " Area nvarchar(20), Imei nvarchar(20), Telefono nvarchar(20), PassTerminal nvarchar(200), " +
                " PassTerminal_Hash nvarchar(500), " +
                "\tPRIMARY KEY ( CodigoInterno )  ) ";

        // One terminal per service. Assigning the same service again conflicts unless the insert
        // replaces.
        sqlAsignServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarServicios " +
                " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodTerminal int NOT NULL, Traspasado int,  " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // Same key as Servicios_Pendientes, so one service can have a row in both tables at once.
        sqlServCompl = "CREATE TABLE IF NOT EXISTS Servicios_Completados " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),  " +
                " TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int, " +
                " RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  CodigoProveedor int, Periodicidad int," +
                " CodigoSeguimiento nvarchar(30),  CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int,  GrupoServicios nvarchar(30), NumLineaCausaProblema int,  CodigoAsociacion int," +
                " CodSegAdicional nvarchar(30), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // CodigoOficio is a nullable key part. Rows that differ only by a NULL oficio are all
        // kept.
        sqlSrvCmplIncd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Incidencias " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text, " +
                " GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // Lines are numbered per service.
        sqlSrvCmplPrd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Productos " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, CodigoProducto int,  Descripcion nvarchar(200), CantidadSugerida real, Cantidad real, PrecioVenta real, PrecioCompra real, " +
                " DtoVenta real, DtoCompra real, Observaciones text, EsCompra int, " +
                " NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20), " +
                " FechaInicio datetime, FechaFin datetime,  " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

        // One answer per service question, like the pending table.
        sqlSrvCmplResp = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Respuestas " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50), " +
                " NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int, " +
                "\tRespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, FormasPlano nvarchar(4000), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // Only NumeroFichero is NOT NULL. NULL in Serie, Numero or NumeroServicio lets equal file
        // numbers coexist.
        sqlSrvCmplFls = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Ficheros " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), " +
                " UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumeroFichero ) ) ";

        // Both key columns are NOT NULL.
        sqlTraspPend = "CREATE TABLE IF NOT EXISTS Traspasos_Pendientes " +
                " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  CodigoArea nvarchar(20), Fecha datetime, Hora datetime,  TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000), " +
                " IdTerminal int, Traspasado int, FechaAlta datetime, FechaModificado datetime,  UsuarioAlta nvarchar(250), UsuarioModificado nvarchar(250), " +
                " Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, rowguid nvarchar(50), " +
                " Serv_Serie2 nvarchar(10), Serv_Numero2 int, Serv_NumServicio2 int,  " +
                "\tPRIMARY KEY ( Serie, Numero ) ) ";

        // Lines are numbered per transfer; all three key columns are NOT NULL.
        sqlTraspLinsPend = "CREATE TABLE IF NOT EXISTS TraspasosLineas_Pendientes " +
                " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroLinea int NOT NULL,  TipoActivo int, CodigoActivo int, Hora datetime,  Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50),  " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        sqlPlanos = "CREATE TABLE IF NOT EXISTS Planos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoArea nvarchar(20),  rowguid nvarchar(50)," +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Prints are numbered per employee. Borrado marks a row without removing it.
        sqlEmplHue = "CREATE TABLE IF NOT EXISTS Empleados_Huellas " +
                " ( CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, DatosHuella text, Traspasado int, Borrado int, FechaModificado datetime, FpDbActualizado int, " +
                " rowguid nvarchar(50)," +
                "\tPRIMARY KEY ( CodigoEmpleado, NumeroHuella ) ) ";

        // All three key columns are NOT NULL, so every repeat conflicts.
        sqlRelcHueFpDb = "CREATE TABLE IF NOT EXISTS Relacion_Huellas_FpDb " +
                " ( IdHuella int NOT NULL, CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, " +
                "PRIMARY KEY ( IdHuella, CodigoEmpleado, NumeroHuella ) ) ";

        sqlTipSitFl = "CREATE TABLE IF NOT EXISTS TiposSitios_Ficheros " +
                " ( CodigoTipoSitio nvarchar(20) NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), " +
                " UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoTipoSitio, NumeroFichero )  ) ";

        // Codigo and Calificacion are required, but only CodigoInterno is unique.
        sqlCalifIncd = "CREATE TABLE IF NOT EXISTS CalificacionIncidencias " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL, Calificacion nvarchar(100) NOT NULL,  Color nvarchar(100), IdIcono int, Orden int, " +
                " Valor real, Area nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoInterno )  ) ";

        // Numero is text here although Incidencias declares it int. Values written to this column
        // are stored with TEXT affinity.
        sqlIncdCerr = "CREATE TABLE IF NOT EXISTS PDA_Incidencias_Cerradas " +
                " ( Serie nvarchar(10) NOT NULL, Numero nvarchar(100) NOT NULL, " +
                "\tFechaCierre datetime, HoraCierre datetime, Cerrada int,  " +
                "\tCodigoEstado int, Observaciones nvarchar(1000), rowguid nvarchar(50), Traspasado int, " +
                "\tPRIMARY KEY ( Serie, Numero )  ) ";

        // Each employee and shift pair appears once.
        sqlEmplFTurn = "CREATE TABLE IF NOT EXISTS Empleados_FiltrosTurnos " +
                " ( CodigoEmpleado int NOT NULL, CodigoTurno int NOT NULL, " +
                "\tPRIMARY KEY ( CodigoEmpleado, CodigoTurno ) ) ";

        sqlMunicp = "CREATE TABLE IF NOT EXISTS Municipios " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Municipio nvarchar(200),  CodPostal nvarchar(20), PersonaContacto nvarchar(200), " +
                " Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), Email nvarchar(200),  CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int, " +
                " Latitud real, Longitud real, Observaciones nvarchar(1000),  rowguid nvarchar(50), Provincia nvarchar(200), " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Rowid alias with AUTOINCREMENT and no other key.
        sqlLogHuell = "CREATE TABLE IF NOT EXISTS PDA_LogHuellas " +
                " ( IdLog integer primary key autoincrement,  Fecha datetime, Hora datetime, NumError int, Mensaje nvarchar(512), Calidad int, CodEmpleado int ) ";

        sqlGrupIncd = "CREATE TABLE IF NOT EXISTS GruposIncidencias " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        // CodigoInterno is the key. Codigo may repeat.
        sqlRecord = "CREATE TABLE IF NOT EXISTS Recorridos " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),   CodigoZona nvarchar(20), CodigoArea nvarchar(20), TipoRecorrido nvarchar(20),  IdIcono int, " +
                " TipoFrecuencia nvarchar(2), Frecuencia int,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), ComportamientoFestivos int, " +
                "\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Orden is separate from NumLinea, so visit order can differ from line numbering.
        sqlRecordLin = "CREATE TABLE IF NOT EXISTS RecorridosLin " +
                " ( CodigoRecorrido int NOT NULL, NumLinea int NOT NULL, Orden int,  TipoPunto int, CodigoSitio int,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( CodigoRecorrido, NumLinea ) ) ";

        // A service type is linked once per route.
        sqlRecordTipServ = "CREATE TABLE IF NOT EXISTS Recorridos_TiposServicios " +
                " ( CodigoRecorrido int NOT NULL, CodigoTipoServicio int NOT NULL, rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( CodigoRecorrido, CodigoTipoServicio ) ) ";

        // The key leaves out PSerie, PNumero, NumeroLinea and EsSalida. Only one row per service
        // question is held, whichever parte line or direction it came from.
        sqlPartTrabj_Serv_Resp_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico " +
                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255),  Observaciones nvarchar(1000), CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50),  " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // Lines are numbered per PSerie and PNumero. All three are NOT NULL.
        sqlPdaRevFj = "CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes " +
                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  Fecha datetime, CodigoEmpleado int, CodigoSitio int, CodigoSitio_Salida int, " +
                " TipoServicio int, TipoServicio_Salida int,  HoraEntrada datetime, HoraSalida datetime, rowguid nvarchar(50), Traspasado int, " +
                " PRIMARY KEY ( PSerie, PNumero, NumeroLinea ) ) ";

        // rowguid is part of the key and may be NULL. Rows with a NULL rowguid never collide with
        // each other.
        sqlPdaRevFjResp = " CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes_Respuestas " +
                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255), TipoServicio int, CodigoEmpleado int," +
                "\tFecha datetime, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), Traspasado int, " +
                " PRIMARY KEY ( PSerie, PNumero, NumeroLinea, rowguid ) ) ";

        // Same nullable key shape as Servicios_Pendientes, extended by NumLinea.
        sqlSvPendRec = " CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Recursos " +
                " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, " +
                "\tTipoLinea int, Codigo nvarchar(20), CodigoInterno int, Unidades int, " +
                "\tObservaciones nvarchar(1000), NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                "   HoraInicio datetime, HoraFin datetime, rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

        // IdFecha is the key. Ranges given by FechaIni and FechaFin may overlap between rows.
        sqlCalend = " CREATE TABLE IF NOT EXISTS Calendario_Laboral " +
                " ( IdFecha int NOT NULL, FechaIni datetime, FechaFin datetime, Festivo int,  " +
                "\tDescripcion nvarchar(100), rowguid nvarchar(50), Area nvarchar(20), " +
                "\tPRIMARY KEY ( IdFecha ) ) ";

        sqlGrpEstd = " CREATE TABLE IF NOT EXISTS GruposEstados " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20), EstadoDefecto int, Observaciones nvarchar(1000),  EstadoObligatorio int, rowguid nvarchar(50),  " +
                " PRIMARY KEY ( CodigoInterno ) ) ";

        // States are numbered per group.
        sqlGrpEstdLin = " CREATE TABLE IF NOT EXISTS GruposEstados_Estados " +
                " ( CodigoGrupo int NOT NULL, CodigoEstado int NOT NULL,  Codigo nvarchar(20), Estado nvarchar(100), Tipo int, Orden int,  EstadosPermitidos nvarchar(500), Apertura int, rowguid nvarchar(50), " +
                " TiposDocsObligatorios nvarchar(255), PasswordAsignar nvarchar(20), Color nvarchar(15),  CambioAutoDesdeEstados nvarchar(100), CambioAutoGPSEntrarEn int, CambioAutoGPSSalirDe int, CambioAutoMinutos int,  " +
                " PRIMARY KEY ( CodigoGrupo, CodigoEstado ) ) ";

        // Lines are numbered per employee.
        sqlEmplHor = " CREATE TABLE IF NOT EXISTS Empleados_Horarios " +
                " ( CodigoEmpleado int NOT NULL, NumLinea int NOT NULL,  CodigoHorario int, NoLaborable int,  FechaInicio datetime, FechaFin datetime, rowguid nvarchar(50),  " +
                " PRIMARY KEY ( CodigoEmpleado, NumLinea ) ) ";

        // One row per task.
        sqlSvcDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Tareas_DatosIncompletos " +
                " ( IdTarea int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  " +
                " PRIMARY KEY ( IdTarea ) ) ";

        // Lines are numbered per task. Codigo may repeat across lines.
        sqlCodigosAdicionales = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CodigosAdicionales " +
                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  " +
                " Codigo nvarchar(100), Cantidad int,  " +
                " Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50), " +
                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // Table names are matched case-insensitively in SQLite, so Pda_ and PDA_ spellings refer
        // to the same name.
        sqlPdaPartesServicios = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios " +
                " ( IdParteServicio integer primary key autoincrement,  Serie nvarchar(10), Numero int, Fecha datetime, " +
                " CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50), " +
                " Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int, " +
                " Finalizado int, Traspasado int, " +
                " fechaContadorSegundos datetime, segundosDuracion int" +
                " ) ";

        // CodigoOficio is a nullable key part. Rows that differ only by a NULL oficio are all
        // kept.
        sqlPdaPartesServiciosIncidencias = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Incidencias " +
                " ( IdParteServicio int NOT NULL, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text, " +
                " GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50), " +
                " Traspasado int, NumFichero int, Unidades int, " +
                " PRIMARY KEY ( IdParteServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // One row per parte.
        sqlPdaPartesServiciosDatIcomp = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_DatosIncompletos " +
                " ( IdParteServicio int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  " +
                " PRIMARY KEY ( IdParteServicio ) ) ";

        // Same nullable key as the other Serie and Numero tables.
        sqlPartesServPend = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Pendientes " +
                " ( Serie nvarchar(10), Numero int, Fecha datetime, " +
                " CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50), " +
                " Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int, " +
                " ObservacionesAdicionales text, " +
                " PRIMARY KEY ( Serie, Numero ) ) ";

        sqlPartesServCompletados = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados " +
                " ( Serie nvarchar(10), Numero int, Fecha datetime, " +
                " CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50), " +
                " Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int, " +
                " PRIMARY KEY ( Serie, Numero ) ) ";

        // CodigoOficio is a nullable key part, as in the PDA incidences table.
        sqlPartesServCompletadosIncidencias = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Incidencias " +
                " ( Serie nvarchar(10), Numero int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text, " +
                " GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50), " +
                " PRIMARY KEY ( Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // The key allows several parents per site, while Sitios.RegistroPadre holds one value.
        sqlSitiosPadres = "CREATE TABLE IF NOT EXISTS Sitios_Padres " +
                " ( CodigoSitio int NOT NULL, RegistroPadre int NOT NULL,   CodigoArea nvarchar(100), rowguid nvarchar(50), DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoSitio, RegistroPadre ) ) ";

        // Files are numbered per parte.
        sqlPdaPartesServiciosFicheros = "CREATE TABLE IF NOT EXISTS PDA_Partes_Servicios_Ficheros " +
                " ( IdParteServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  DescManual int, TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( IdParteServicio, NumeroFichero ) ) ";

        sqlPartesServiciosCompletadosFicheros = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Ficheros " +
                " ( Serie nvarchar(10), Numero int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroFichero ) ) ";

        // CodigoContrato is not in the key; lines are numbered per site.
        sqlSitiosContratos = "CREATE TABLE IF NOT EXISTS Sitios_Contratos " +
                " ( CodigoSitio int NOT NULL, CodigoContrato nvarchar(20), NumLineaContrato nvarchar(20), NumLinea int NOT NULL, TipoServicio int,  Unidades int, CodigoEmpleado int, FechaInicial datetime, FechaFinal datetime, Descatalogado int, " +
                " Observaciones text, rowguid nvarchar(50), DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoSitio, NumLinea ) ) ";

        // Lines are numbered per group.
        sqlGruposServiciosCausasProblemas = "CREATE TABLE IF NOT EXISTS GruposServicios_CausasProblemas " +
                " ( CodigoGrupo nvarchar(20) NOT NULL, NumLinea int NOT NULL, Causa nvarchar(20),  CodigoProblema nvarchar(20), DescripcionProblema nvarchar(100), CodigoListaProductos int, " +
                " Descatalogado int, rowguid nvarchar(50), " +
                "\tPRIMARY KEY ( CodigoGrupo, NumLinea ) ) ";

        // Built over three statements. The text is not valid SQL until the key clause is appended
        // further down, so all three assignments must stay in this order.
        sqlPartesServiciosProdt = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos " +
                " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real, " +
                " PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), RowIdServicio nvarchar(50), " +
                " ModificadoUsuario int, ";

        // Desechable exists only in this PDA table. The completed-products table built next has no
        // such column.
        sqlPartesServiciosProdt = sqlPartesServiciosProdt + "Desechable int, ";

        // Closes the column list and adds the key; nothing may be appended after this point.
        sqlPartesServiciosProdt = sqlPartesServiciosProdt + "NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                "\tPRIMARY KEY ( IdParteServicio, NumLinea ) ) ";

        // Built in two statements like the PDA products table. It is not valid SQL until the key
        // clause is appended on the next assignment.
        sqlPartesServiciosCmplProdt = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos " +
                " (  Serie nvarchar(10), Numero int, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real, " +
                " PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, RowIdServicio nvarchar(50), " +
                " ModificadoUsuario int, ";
        // NumLinea is the only key column declared NOT NULL here. A NULL Serie or Numero lets rows
        // with the same line number coexist.
        sqlPartesServiciosCmplProdt = sqlPartesServiciosCmplProdt + "NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                "\tPRIMARY KEY ( Serie, Numero, NumLinea ) ) ";

        // Lines are numbered per service type.
        sqlTipServLProd = "CREATE TABLE IF NOT EXISTS TiposServicios_ListasProductos " +
                " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), ListaProductos int, CodigoArea nvarchar(20), " +
                "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

        // CodPostal is declared with length 5, but SQLite stores longer values unchanged.
        sqlAlmacenes = "CREATE TABLE IF NOT EXISTS Almacenes " +
                " ( CodigoInterno int NOT NULL, Codigo nvarchar(15), Descripcion nvarchar(255), " +
                " Direccion1 nvarchar(255), Direccion2 nvarchar(255), CodPostal nvarchar(5), Poblacion nvarchar(255), " +
                " Provincia nvarchar(255), Pais nvarchar(255), PersonaContacto nvarchar(255), " +
                " Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), EMail nvarchar(255), " +
                " POperacional nvarchar(15), CodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                " Observaciones text, Descatalogado int, rowguid nvarchar(50), " +
                " \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Id is the local rowid key, and the child tables below key on it. IdTraspaso is a plain
        // int column with no uniqueness.
        sqlPdaAlmacenTraspasos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspasos " +
                " ( Id integer primary key autoincrement,  IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20), " +
                " Traspasado int, RowGuid nvarchar(50), Parcial int, FechaRegistro datetime " +
                ") ";

        // Links one local transfer Id to a parte. All three key columns are NOT NULL.
        sqlPdaAlmacenTraspasosPartesServicios = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_PartesServicios " +
                " ( Id integer NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  EsCarga int, Traspasado int, RowGuid nvarchar(50),  PRIMARY KEY ( Id, Serie, Numero )  ) ";

        // Movement lines are numbered per local transfer Id.
        sqlPdaAlmacenTraspasosMovimientos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos " +
                " ( Id integer NOT NULL, NumeroLineaMov int NOT NULL,  EsCarga int, CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  CodigoProducto int, Unidades real, UnidadesSugeridas real, " +
                " Traspasado int, RowGuid nvarchar(50), FechaLimiteTransito datetime,  Desechable int," +
                " NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                " PRIMARY KEY ( Id, NumeroLineaMov ) ) ";

        // One row per local transfer Id.
        sqlPdaAlmacenTraspasosDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_DatosIncompletos " +
                " ( Id int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  " +
                " PRIMARY KEY ( Id ) ) ";

        // The completed table keys on IdTraspaso instead of a local Id. A second row with the same
        // IdTraspaso conflicts.
        sqlAlmacenTraspasosCompletados = "CREATE TABLE IF NOT EXISTS Almacen_Traspasos_Completados " +
                " ( IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20), " +
                " RowGuid nvarchar(50), Parcial int, FechaRegistro datetime, " +
                " PRIMARY KEY ( IdTraspaso ) ) ";

        // Keyed by IdTraspaso, not the local Id.
        sqlAlmacenTraspasosCompletadosPartesServicios = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_PartesServicios " +
                " ( IdTraspaso int, Serie nvarchar(10), Numero int, EsCarga int, RowGuid nvarchar(50),  PRIMARY KEY ( IdTraspaso, Serie, Numero )  ) ";

        // Lines are numbered per IdTraspaso.
        sqlAlmacenTraspasosCompletadosMovimientos = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos " +
                " ( IdTraspaso int, NumeroLineaMov int, EsCarga int,  CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  CodigoProducto int, Unidades real, UnidadesSugeridas real, " +
                " RowGuid nvarchar(50), FechaLimiteTransito datetime,  Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                " PRIMARY KEY ( IdTraspaso, NumeroLineaMov ) ) ";

        // Conditions are numbered per question.
        sqlCuestBlqEst = "CREATE TABLE IF NOT EXISTS Cuestionarios_BloqEstado " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  Descripcion nvarchar(100), OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), " +
                " GrupoEstados int, Estados nvarchar(50), " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        sqlTipServNFots = "CREATE TABLE IF NOT EXISTS TiposServicios_NumFotos " +
                " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), NumFotosOblig int, " +
                "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

        sqlTipDocs = "CREATE TABLE IF NOT EXISTS TiposDocumentos " +
                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, CodigoArea nvarchar(20), " +
                "\tPRIMARY KEY ( Codigo ) ) ";

        sqlPdaLogSvc = "CREATE TABLE IF NOT EXISTS PDA_LOG_Servicios " +
                " ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, TipoLog int ) ";

        sqlPdaTarCambEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CambioEstado " +
                " ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, CodigoEstado int, Traspasado int ) ";

        sqlProductos_Ambt = "CREATE TABLE IF NOT EXISTS Productos_Ambitos " +
                " ( CodigoProducto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoProducto, CodigoAmbito ) ) ";

        // Fecha and TipoEvento are required. Distance declared float gets REAL affinity.
        sqlRegistroBeaconsBluetooth = "CREATE TABLE IF NOT EXISTS Registro_BeaconsBluetooth " +
                " ( Id integer primary key autoincrement, Fecha datetime NOT NULL, TipoEvento char(1) NOT NULL, " +
                " BluetoothAddress nvarchar(20), BluetoothName nvarchar(100), NamespaceId nvarchar(20), InstanceId nvarchar(12), " +
                " Rssi int, TxPower int, Distance float, Traspasado int, rowguid nvarchar(50) ) ";

        // HoraInicio is required and HoraFin nullable, so a row can hold only its start.
        sqlPDAPartesServiciosPausas = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Pausas" +
                " ( IdParteServicio int NOT NULL,  NumLinea int NOT NULL,  HoraInicio datetime NOT NULL,  HoraFin  datetime,  Traspasado int,  rowguid nvarchar(50), " +
                " PRIMARY KEY (IdParteServicio, NumLinea) ) ";

        // One row per site.
        sqlTablaSitiosPlagasAux = "CREATE TABLE IF NOT EXISTS Sitios_PlagasAux " +
                " ( CodigoSitio int NOT NULL,  CodigoProducto int, UnidadesProducto int, AreaTratada nvarchar(255), CodigoAmbito nvarchar(20), " +
                " Observaciones text, RespuestasAutoCuestionario text,  DescargaManual datetime, " +
                " PRIMARY KEY ( CodigoSitio ) ) ";

        // Same three-part key as the visibility conditions.
        sqlCuestOblig = "CREATE TABLE IF NOT EXISTS Cuestionarios_Obligatoriedad " +
                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20), " +
                " OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), " +
                " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // CodPostal and phone lengths are not enforced by SQLite.
        sqlTablaSitiosContactos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos " +
                " ( CodigoSitio int NOT NULL, NumContacto int NOT NULL, NombreContacto nvarchar(255) , NombreComercial nvarchar(255) , Cif nvarchar(20) , Alias nvarchar(20) , Direccion1 nvarchar(255) , Direccion2 nvarchar(255) , CodPostal varchar(5) , Poblacion nvarchar(255) , Provincia nvarchar(255) , Telefono1 varchar(20) , Telefono2 varchar(20) , Fax varchar(20) , EMail nvarchar(255) , CodigoZona nvarchar(20) , CodigoArea nvarchar(20) , Observaciones nvarchar(1000) , Funcion nvarchar(255) , Descatalogado int , Visible int , rowguid nvarchar(50), Bloque nvarchar(20) , Portal nvarchar(20) , Letra nvarchar(20) , Escalera nvarchar(20) , Piso nvarchar(20) , Mano nvarchar(20) , Pais nvarchar(255) , TipoVia nvarchar(20) , CodigoCuestionario int , FechaModificado datetime , DescargaManual datetime ,  RegModif int , " +
                " PRIMARY KEY ( CodigoSitio,NumContacto ) ) ";

        // CodigoAmbito is a nullable key part.
        sqlSitios_Contactos_Ambitos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos_Ambitos " +
                " (CodigoSitio int NOT NULL, NumContacto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, RegModif int , " +
                "\tPRIMARY KEY ( CodigoSitio,NumContacto, CodigoAmbito ) ) ";

        // EsSalida is in the key, so entry and exit files are numbered independently.
        sqlFchjEmpFich = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Ficheros " +
                " ( IdFichaje int NOT NULL, EsSalida int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024), " +
                " Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50), " +
                "\tPRIMARY KEY ( IdFichaje, EsSalida, NumeroFichero ) ) ";

        // Lines are numbered per task.
        sqlTarGpsEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_GpsEstados " +
                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  FechaHora datetime, CodigoEstado int,  GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int,  " +
                " Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50)," +
                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // No key, so identical events are all kept.
        sqlEventosDispositivo = "CREATE TABLE IF NOT EXISTS Eventos_Dispositivo " +
                " ( evento varchar(20) , fecha datetime ) ";

        // No key, so the same employee can be inserted more than once.
        sqlEmplActpLegal = "CREATE TABLE IF NOT EXISTS PDA_Empleados_AceptLegal " +
                " ( CodigoEmpleado int ) ";

        // No key on Idioma and Name, so the same entry can be stored twice.
        sqlResxStrings = "CREATE TABLE IF NOT EXISTS Resx_Strings " +
                " ( Idioma varchar(5), Name varchar(255), Value varchar(1024) ) ";

        sqlEmpFl = "CREATE TABLE IF NOT EXISTS Empleados_Ficheros " +
                " ( CodigoEmpleado int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024)," +
                " Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  HoraModif datetime, TipoDocumento nvarchar(20), " +
                "\tPRIMARY KEY ( CodigoEmpleado, NumeroFichero )  ) ";

        // One GrupoEstados per service type and area.
        sqlTipServGrp = "CREATE TABLE IF NOT EXISTS TiposServicios_GrupoEstadosAreas " +
                " ( TipoServicio int NOT NULL, CodigoArea nvarchar(256) NOT NULL, GrupoEstados int NOT NULL, " +
                "\tPRIMARY KEY ( TipoServicio, CodigoArea )  ) ";

        // Lote and NumeroSerie are nullable key parts. Rows with NULL in either never collide.
        sqlProductos_LotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Productos_LotesNumerosSerie " +
                " ( CodigoAlmacen int NOT NULL, CodigoProducto int NOT NULL, Lote nvarchar(30), NumeroSerie nvarchar(30), DescargaManual datetime, " +
                "\tPRIMARY KEY ( CodigoAlmacen, CodigoProducto, Lote, NumeroSerie ) ) ";

        // Id numbers lot or serial rows per product line.
        sqlPartesServiciosProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos_LotesNumerosSerie " +
                " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, " +
                "\tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

        sqlPartesServiciosCmplProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos_LotesNumerosSerie " +
                " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, " +
                "\tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

        // Keyed by IdInternoTraspaso, line and Id.
        sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
                " ( IdInternoTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, " +
                "\tPRIMARY KEY ( IdInternoTraspaso, NumeroLineaMov, Id ) ) ";

        sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos_LotesNumerosSerie " +
                " ( IdTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, " +
                "\tPRIMARY KEY ( IdTraspaso, NumeroLineaMov, Id ) ) ";

        // One employee per service.
        sqlAsignEmpldServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarEmpleadoServicios " +
                " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodEmpleado int NOT NULL, Traspasado int,  " +
                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // One tag per employee. TagNfc is not unique, so one tag can be stored for two employees.
        sqlAsocTagEmpld = "CREATE TABLE IF NOT EXISTS PDA_AsociarTag_Empleados " +
                " ( CodigoEmpleado int NOT NULL, TagNfc nvarchar(20) NOT NULL,  " +
                "\tPRIMARY KEY ( CodigoEmpleado ) ) ";

        // Lines are numbered per terminal. Orden is separate from NumLinea.
        sqlTermConfEmpld = "CREATE TABLE IF NOT EXISTS Terminales_ConfigEmpleados " +
                " ( CodTerminal int NOT NULL, NumLinea int NOT NULL, Descripcion nvarchar(100) NULL,  ListaEmpleados varchar(1000) NULL, GruposEmpleados varchar(1000) NULL, OpcionesInicio text, Filtros text, Parametros text, rowguid nvarchar(50), Orden int,  " +
                "\tPRIMARY KEY ( CodTerminal, NumLinea ) ) ";

        // The only state the constructor takes from its argument. No table is created here.
        _cifrada = cifrada;
    }
}
