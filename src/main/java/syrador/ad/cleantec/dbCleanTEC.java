package syrador.ad.cleantec;

/**
 * Connection fields and SQL statements that create the local database tables.
 * The constructor assigns each statement.
 */
public class dbCleanTEC {

    // **********************
    // Atributos
    // **********************

    private CleanTECApp _app;
    private boolean _cifrada;
    private dbNoCifrada _db0;
    private dbCifrada _db1;
    private boolean _createPend;
    private boolean _FaltaTabla;



    // **********************
    // Consultas para la creación de tablas
    // **********************

    // ---------------
    public String sqlParametros; // Parametros Generales
    public String sqlParamsXml; // Parametros Serializados en xml
    public String sqlAreas; // Areas
    public String sqlZonas; // Zonas
    public String sqlEmpleados; // Empleados
    public String sqlCuestOpc; // Cuestionarios_Opciones
    public String sqlCuestPreg; // Cuestionarios_Preguntas
    public String sqlCuestGpr; // Cuestionarios_Grupos
    public String sqlCuestRespCasc; // Cuestionarios_RespuestasCascada
    public String sqlCuestVisb; // Cuestionarios_Visibilidad
    /**
     * Series keys on TipoOperacion and Serie, both NOT NULL, so each series has one Contador per
     * TipoOperacion.
     */
    public String sqlSeries; // Series
    public String sqlSitios; // Sitios
    public String sqlSitiosContratos; // Sitios_Contratos
    public String sqlTiposServicios; // TiposServicios

    /**
     * Columnas de la tabla TiposServicios
     */
    public String columnasTiposServicios;
    public String sqlTipServAsc; // TiposServicios_Asociaciones
    public String sqlTipServEst; // TiposServicios_Estados
    public String sqlTipServInc; // TiposServicios_Incidencias
    public String sqlTipServCalif; // TiposServicios_CalifIncd
    public String sqlGrpTipInc; // GruposTiposIncidencias
    public String sqlGrpTipIncIncidencias; // GruposTiposIncidencias_Incidencias
    public String sqlTipSit; // TiposSitios
    public String sqlTipSitFl; // TiposSitios_Ficheros
    public String sqlTipSitTipServ; // TiposSitios_TiposServicios
    public String sqlTurnos; // Turnos
    public String sqlVehiculos; // Vehiculos
    /**
     * Sitios_Codigos keys on IdSitio and Codigo. Codigo is nullable, so a site can hold several
     * rows with a NULL code.
     */
    public String sqlSitiosCodigos; // Sitios_Codigos
    /**
     * PDA_Tareas.IdTarea is INTEGER PRIMARY KEY AUTOINCREMENT. The PDA_Tareas_* tables store that
     * value in plain IdTarea int columns with no FOREIGN KEY, so SQLite does not check that the
     * task exists and does not remove their rows with it. CodigoAgrupacion in PDA_Tareas is
     * declared String, which SQLite gives NUMERIC affinity, so an all-digit code loses its leading
     * zeros: '007' is stored as 7.
     */
    public String sqlTareas; // PDA_Tareas
    public String sqlTarRec; // PDA_Tareas_Recursos
    public String sqlTarFicheros; // PDA_Tareas_Ficheros
    public String sqlTarInc; // PDA_Tareas_Incidencias
    public String sqlTarResp; // PDA_Tareas_Respuestas
    public String sqlTarProdt; // PDA_Tareas_Productos
    public String sqlSvcDatIcomp; // PDA_Tareas_DatosIncompletos
    public String sqlCodigosAdicionales; // PDA_Tareas_CodigosAdicionales
    /**
     * All five key columns of PDA_PartesTrabajo_Servicios_Respuestas are NOT NULL, so each
     * question gets exactly one answer per part line and EsSalida value.
     */
    public String sqlFichajeResp; // PDA_PartesTrabajo_Servicios_Respuestas
    /**
     * Servicios_Pendientes keys on Serie, Numero and NumeroServicio, none NOT NULL, so a row with
     * a NULL in any of them never conflicts with another.
     */
    public String sqlServPend; // Servicios_Pendientes
    public String sqlServCompl; // Servicios_Completados
    public String sqlSrvCmplIncd; // Servicios_Completados_Incidencias
    public String sqlSrvCmplPrd; // Servicios_Completados_Productos
    public String sqlSrvCmplResp; // Servicios_Completados_Respuestas
    public String sqlSrvCmplFls; // Servicios_Completados_Ficheros
    public String sqlServPendResp; // Servicios_Pendientes_Respuestas
    /**
     * Empleados_CodigosFichaje keys on CodigoEmpleado and IdTermFichaje. IdTermFichaje is
     * nullable, so one employee can hold several rows with a NULL terminal.
     */
    public String sqlEmplCod; // Empleados_CodigosFichaje
    public String sqlMotivos; // Motivos
    public String sqlHorarios; // Horarios
    public String sqlHorariosLin; // HorariosLin
    /**
     * PDA_FichajeEmpleado.IdFichaje is INTEGER PRIMARY KEY AUTOINCREMENT.
     * PDA_FichajeEmpleado_Respuestas and PDA_FichajeEmpleado_Ficheros hold it in plain IdFichaje
     * int columns.
     */
    public String sqlPdaFichajeEmpl; // PDA_FichajeEmpleado
    public String sqlFichjEmpResp; // PDA_FichajeEmpleado_Respuestas
    /**
     * PDA_TraspasosActivos.IdTraspaso is INTEGER PRIMARY KEY AUTOINCREMENT.
     * PDA_TraspasosActivos_Lineas keys its lines on this IdTraspaso together with NumeroLinea.
     */
    public String sqlPdaTraspAct; // PDA_TraspasosActivos
    public String sqlPdaTraspActLin; // PDA_TraspasosActivos_Lineas
    /**
     * PDA_InfoSync keeps one row per Tabla. Tabla has no NOT NULL, so rows with a NULL table name
     * can pile up without conflict.
     */
    public String sqlPdaInfoSync; // PDA_InfoSync
    /**
     * PDA_PosicionesGps has no key but its autoincrement IdPosicion, so identical positions with
     * the same FechaHora are stored as separate rows.
     */
    public String sqlPdaPosiciones; // PDA_PosicionesGps

    /**
     * Incidencias
     */
    public String sqlTiposIncd; // TiposIncidencias
    public String sqlTiposIncd_Estd; // TiposIncidencias_Estados
    public String sqlSegIncd; // Incidencias

    /**
     * Productos
     */
    public String sqlOficios; // Oficios
    public String sqlTiposProductos; // TiposProductos
    public String sqlProductos; // Productos
    public String sqlProveedores; // Proveedores
    public String sqlAmbt; // Ambitos
    public String sqlSitios_Ambt; // Sitios_Ambitos
    public String sqlPartTrabj; // PDA_PartesTrabajo
    public String sqlPartTrabj_Hist; // PartesTrabajo_Historico
    public String sqlPartTrabj_Serv_Hist; // PartesTrabajo_Servicios_Historico
    public String sqlPartTrabj_Inast_Hist; // PartesTrabajo_Inasistencias_Historico
    public String sqlPartTrabj_Serv_Resp_Hist; // PartesTrabajo_Servicios_Respuestas_Historico
    public String sqlPartTrabj_Serv; // PDA_PartesTrabajo_Servicios
    public String sqlPartTrabj_Inast; // PDA_PartesTrabajo_Inasistencias
    public String sqlGrupSrv; // GruposServicios
    public String sqlGrupSrvL; // GruposServiciosLin
    public String sqlTpSrvFl; // TiposServicios_Ficheros
    public String sqlPerdc; // Periodicidades
    public String sqlCuest; // Cuestionarios
    public String sqlSitFl; // Sitios_Ficheros
    public String sqlClie; // Clientes

    /**
     * Empleados
     */
    public String sqlEmplExt; // EmpleadosExternos
    public String sqlGrupEmpl; // GruposEmpleados
    public String sqlPrdNoEntg; // ProductosNoEntregar
    public String sqlPrdEntgMax; // ProductosEntregaMax
    public String sqlContd; // Contenedores;
    public String sqlLProd; // ListasProductos;
    public String sqlLProdLins; // ListasProductos_Lineas;
    public String sqlLProdGEmp; // ListasProductos_GruposEmpleados;
    public String sqlTerm; // Terminales;
    public String sqlAsignServ; // PDA_AsignarServicios;
    public String sqlTraspPend; // Traspasos_Pendientes;
    public String sqlTraspLinsPend; // TraspasosLineas_Pendientes;
    public String sqlPlanos; // Planos;
    public String sqlEmplHue; // Empleados_Huellas;
    public String sqlRelcHueFpDb; // Relacion_Huellas_FpDb;
    public String sqlCalifIncd; // CalificacionIncidencias
    public String sqlIncdCerr; // PDA_Incidencias_Cerradas
    public String sqlEmplFTurn; // Empleados_FiltrosTurnos
    public String sqlMunicp; // Municipios
    public String sqlLogHuell; // PDA_LogHuellas
    public String sqlGrupIncd; // GruposIncidencias
    public String sqlRecord; // Recorridos
    public String sqlRecordLin; // RecorridosLin
    public String sqlRecordTipServ; // Recorridos_TiposServicios
    public String sqlPdaRevFj; // PDA_Revision_Fichajes;
    public String sqlPdaRevFjResp; // PDA_Revision_Fichajes_Respuestas
    public String sqlSvPendRec; // Servicios_Pendientes_Recursos
    public String sqlCalend; // Calendario_Laboral
    public String sqlGrpEstd; // GruposEstados
    public String sqlGrpEstdLin; // GruposEstados_Estados
    public String sqlEmplHor; // Empleados_Horarios

    public String sqlPdaPartesServicios; // Pda_Partes_Servicios;
    public String sqlPdaPartesServiciosIncidencias; // Pda_Partes_Servicios_Incidencias;

    public String sqlPdaPartesServiciosDatIcomp; // Pda_Partes_Servicios_DatosIncompletos;
    public String sqlPartesServPend; // Partes_Servicios_Pendientes;
    public String sqlPartesServCompletados; // Partes_Servicios_Completados;
    public String sqlPartesServCompletadosIncidencias; // Partes_Servicios_Completados_Incidencias;
    public String sqlSitiosPadres; // Sitios_Padres
    public String sqlPdaPartesServiciosFicheros; // Pda_Partes_Servicios_Ficheros;
    public String sqlPartesServiciosCompletadosFicheros; // Partes_Servicios_Completados_Ficheros;
    public String sqlGruposServiciosCausasProblemas; // GruposServicios_CausasProblemas
    public String sqlPartesServiciosProdt; // Pda_Partes_Servicios_Productos
    public String sqlPartesServiciosCmplProdt; // Partes_Servicios_Completados_Productos
    public String sqlTipServLProd; // TiposServicios_ListasProductos
    public String sqlAlmacenes; // Almacenes
    public String sqlPdaAlmacenTraspasos; // PDA_Almacen_Traspasos
    public String sqlPdaAlmacenTraspasosPartesServicios; // PDA_Almacen_Traspaso_PartesServicios
    public String sqlPdaAlmacenTraspasosMovimientos; // PDA_Almacen_Traspaso_Movimientos
    public String sqlPdaAlmacenTraspasosDatIcomp; // PDA_Almacen_Traspaso_DatosIncompletos
    public String sqlAlmacenTraspasosCompletados; // Almacen_Traspasos_Completados



    // *******************************
    // Constructor

    public dbCleanTEC() {
        // The constructor only resets the state fields and fills the SQL strings; it runs no
        // statement and opens no database. Every statement uses CREATE TABLE IF NOT EXISTS, so
        // running one against a database that already has that table does nothing. A column added
        // to a string here therefore reaches only databases created afterwards, never a table that
        // already exists.
        _app = null;
        _cifrada = false;
        _db0 = null;
        _db1 = null;
        _createPend = false;
        _FaltaTabla = false;

        // Parametros
        sqlParametros = "CREATE TABLE IF NOT EXISTS PARAMETROS  ( CLAVE varchar(100) NOT NULL, VALOR varchar(250),  PRIMARY KEY ( CLAVE ) ) ";
        // One XML value per CLAVE, the same key layout as PARAMETROS. varchar and text both get
        // TEXT affinity in SQLite, so VALOR and XML differ only in their declared names.
        sqlParamsXml = "CREATE TABLE IF NOT EXISTS PARAMETROS_XML  ( CLAVE varchar(100) NOT NULL, XML text,  PRIMARY KEY ( CLAVE ) ) ";

        // Areas
        sqlAreas = "CREATE TABLE IF NOT EXISTS Areas  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), \tPRIMARY KEY ( Codigo ) ) ";
        // Zonas
        sqlZonas = "CREATE TABLE IF NOT EXISTS Zonas  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), \tPRIMARY KEY ( Codigo ) ) ";

        // Empleados
        sqlEmpleados = "CREATE TABLE IF NOT EXISTS Empleados  ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20),  CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(20), Password nvarchar(50) ,  CodigoTurno int,  CodigoHorario int, rowguid nvarchar(50),  MargenFichajes int, TipoLoginAndroid int, PassWord_Hash nvarchar(500), CodigoVehiculo int,  CodigoArea nvarchar(20), \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Cuestionarios_Opciones
        sqlCuestOpc = "CREATE TABLE IF NOT EXISTS Cuestionarios_Opciones  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroOpcion int NOT NULL,  Codigo nvarchar(20), TextoOpcion nvarchar(255),   Orden int, Descatalogado int,  \tPRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ) ";

        // Cuestionarios_Preguntas
        sqlCuestPreg = "CREATE TABLE IF NOT EXISTS Cuestionarios_Preguntas  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Codigo nvarchar(20), Pregunta nvarchar(512), Abreviatura nvarchar(10),  TipoPregunta int, Respuesta nvarchar(255), Obligatoria int,  Orden int, ValorMinimo nvarchar(20), ValorMaximo nvarchar(20) , Grupo nvarchar(50),  ComentarioOpcional int, IdGrupo int, FormulaRespuesta nvarchar(1000), CodigoRespuestaOpcional int,  PeriodicidadOpcional int, Periodicidad int, SoloLectura int,  TextoAyuda nvarchar(1000), NullText nvarchar(100),  ImagenOpcional int, MostrarPlano int, BuscarPorVoz int, LenguajeVoz nvarchar(10), EstableceNombreGrupo int,  FirmaOpcional int, NivelTabulacion int, CodigoBarras int, ValorDefectoMemo nvarchar(1000),  TextoAyudaLinea int, CheckProdNumSerLote int, NoPeriodDispMovil int,  ImagenObligatoria int, MostrarCodigoOpcion int, TipoProducto nvarchar(20), Descatalogado int,  PRIMARY KEY ( CodigoCuestionario, NumeroPregunta ) ) ";

        // Cuestionarios_Grupos
        sqlCuestGpr = "CREATE TABLE IF NOT EXISTS Cuestionarios_Grupos  ( CodigoCuestionario int NOT NULL, NumeroGrupo int NOT NULL,  CodigoGrupo nvarchar(20), Grupo nvarchar(255), Descripcion nvarchar(1000),  PreguntaMaestra int, MostrarOcultar int, PreguntasOcultas int, Orden int,  NumeroGrupoPadre int, Color nvarchar(20), PreguntaCheckCarga int,  PRIMARY KEY ( CodigoCuestionario, NumeroGrupo ) ) ";

        // Cuestionarios_RespuestasCascada
        sqlCuestRespCasc = "CREATE TABLE IF NOT EXISTS Cuestionarios_RespuestasCascada  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  NumPregRespuesta int,  ValorRespuesta nvarchar(100),  PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // Cuestionarios_Visibilidad
        sqlCuestVisb = "CREATE TABLE IF NOT EXISTS Cuestionarios_Visibilidad  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), Descatalogado int,  PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // Series
        sqlSeries = "CREATE TABLE IF NOT EXISTS Series  ( TipoOperacion int NOT NULL, Serie nvarchar(10) NOT NULL, Contador int, Descripcion nvarchar(50), LongitudRelleno int, \tPRIMARY KEY ( TipoOperacion, Serie ) ) ";
        // Sitios
        sqlSitios = "CREATE TABLE IF NOT EXISTS Sitios  ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoZona nvarchar(20),  CodigoTipo nvarchar(20), CodigoArea nvarchar(20), Orden2 int,  Latitud real, Longitud real, CodigoAlternativo nvarchar(30), PuntoFichaje int,  RegistroPadre int,  CodigoAmbito nvarchar(20),  Imagen blob, rowguid nvarchar(50), Observaciones text,  TipoVia nvarchar(20), Direccion1 nvarchar(255), Direccion2 nvarchar(255), Bloque nvarchar(20),  Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20), Piso nvarchar(20),  Mano nvarchar(20), Poblacion nvarchar(255), Provincia nvarchar(255), CodigoPostal nvarchar(10),  Pais nvarchar(255), Telefono nvarchar(20), TelfMovil nvarchar(20),  Contacto nvarchar(100), Email nvarchar(225), ImgModif int, RegModif int,  CodCliente int, CodigoMunicipio int, URL nvarchar(1000), DescargaManual datetime,  RadioGPS int, CodigoOpcional1 nvarchar(60), CodigoOpcional2 nvarchar(60), CodigoOpcional3 nvarchar(60),  CodigoOpcional4 nvarchar(60), CodigoOpcional5 nvarchar(60), ReferenciaCatastral nvarchar(60),  PRIMARY KEY ( CodigoInterno ) ) ";

        // TiposServicios
        sqlTiposServicios = "CREATE TABLE IF NOT EXISTS TiposServicios  ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoCuestionario int,  IdIcono int, EstadoDefecto int, TraspasoActivos int, Periodicidad int,  NumFotosOblig int, NumFirmasOblig int, GrupoEstados int, GrupoTiposIncidencias int,  CodigoListaProductos int, CargarListaProductos int,  Desechable int, DescargaManual datetime, SitiosHijo int, EstadoObligatorio int,  AppPantallaServicioCambioEstado int, EstadosImagenesObligatorias nvarchar(250),  PRIMARY KEY ( CodigoInterno )  ) ";
        // Column list for TiposServicios in the order of sqlTiposServicios, from CodigoInterno to
        // AppPantallaServicioCambioEstado. EstadosImagenesObligatorias, the last column of that
        // table, is not in the list, so a query built from this string neither reads nor writes
        // it. A column added to sqlTiposServicios stays absent here until it is written in by
        // hand.
        columnasTiposServicios = " CodigoInterno, Codigo,  Descripcion , CodigoCuestionario ,  IdIcono , EstadoDefecto , TraspasoActivos , Periodicidad ,  NumFotosOblig , NumFirmasOblig , GrupoEstados , GrupoTiposIncidencias ,  CodigoListaProductos , CargarListaProductos ,  Desechable , DescargaManual , SitiosHijo , EstadoObligatorio ,  AppPantallaServicioCambioEstado  ";

        // TiposServicios_Asociaciones
        sqlTipServAsc = "CREATE TABLE IF NOT EXISTS TiposServicios_Asociaciones  ( CodigoInterno int NOT NULL, CodigoTipoServicio int NOT NULL, CodigoSitio int,  CodigoZona nvarchar(20), CodigoTipo nvarchar(20),  CodigoTipoExcluir nvarchar(20),  FechaIni datetime, FechaFin datetime, HoraInicio datetime, HoraFin datetime,  Duracion int, NumeroServicios int, CodigoCuestionario int,  CodigoArea nvarchar(20) ,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  TipoFrecuencia nvarchar(2), Periodicidad int, CodigoRecorrido int, CodigoAgrupacion nvarchar(50), FiltroRecorrido int,  CodigoEmpleado int, CodigoPostal nvarchar(20), Descripcion nvarchar(150),  PRIMARY KEY ( CodigoInterno )  ) ";

        // TiposServicios_Estados
        sqlTipServEst = "CREATE TABLE IF NOT EXISTS TiposServicios_Estados  ( CodigoTipoServicio int NOT NULL, CodigoEstado int NOT NULL,  Estado nvarchar(50), NuevoServicio int, Dias int, Hora datetime, Tipo int,  PRIMARY KEY ( CodigoTipoServicio, CodigoEstado )  ) ";

        // TiposServicios_Incidencias
        sqlTipServInc = "CREATE TABLE IF NOT EXISTS TiposServicios_Incidencias  ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  NuevoServicio int, Dias int, Hora datetime, GrupoIncidencia nvarchar(20),  PRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

        // GruposTiposIncidencias
        sqlGrpTipInc = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20), Descatalogado int, Observaciones text,  rowguid nvarchar(50),  PRIMARY KEY ( CodigoInterno )  ) ";

        // GruposTiposIncidencias_Incidencias
        sqlGrpTipIncIncidencias = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias_Incidencias  ( CodigoGrupo int NOT NULL, CodigoInterno int NOT NULL, CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, NuevoServicio int, Dias int, Hora datetime,  rowguid nvarchar(50), GrupoIncidencia nvarchar(20),  PRIMARY KEY ( CodigoGrupo, CodigoInterno )  ) ";

        // TiposSitios
        sqlTipSit = "CREATE TABLE IF NOT EXISTS TiposSitios  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), IdIcono int,  RegistroPadre int, Traspasable int, Direccion int, PadreObligatorio int,   PRIMARY KEY ( Codigo ) ) ";

        // Turnos
        sqlTurnos = "CREATE TABLE IF NOT EXISTS Turnos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoHorario int, HoraIni datetime, HoraFin datetime, Area nvarchar(20),  PRIMARY KEY ( CodigoInterno )  ) ";

        // Vehiculos
        sqlVehiculos = "CREATE TABLE IF NOT EXISTS Vehiculos  ( CodigoInterno int NOT NULL, Matricula nvarchar(20), Descripcion nvarchar(100),  FechaAlta datetime, FechaBaja datetime,  CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  TipoVehiculo nvarchar(50), TipoRecorrido nvarchar(20),  CodigoModem int, CodigoAlmacen_Limpio int, CodigoAlmacen_Sucio int, CodigoAlmacen_DesechableReciclable int,  \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Sitios_Codigos
        sqlSitiosCodigos = "CREATE TABLE IF NOT EXISTS Sitios_Codigos  ( IdSitio int NOT NULL, Codigo nvarchar(50), Traspasado int, TipoServicio int, DescargaManual datetime, \tPRIMARY KEY ( IdSitio, Codigo ) ) ";

        // Tareas
        sqlTareas = "CREATE TABLE IF NOT EXISTS PDA_Tareas  ( IdTarea integer primary key autoincrement,  IdSitio int, Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoArea nvarchar(20),   TipoServicio int, Estado int, CodigoEmpleado int, CodigoVehiculo int,  Observaciones text, Traspasado int, CodigoCuestionario int,  Serie nvarchar(10), Numero int, NumeroServicio int,  GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int, RowGuid nvarchar(50),  Incd_Serie nvarchar(10), Incd_Numero int, Proveedor int, EnEspera int, Periodicidad int,  CodigoSeguimiento nvarchar(30), CodCliente int, Incd_CodEstado int,  CodigoContenedor int, GrupoEstados int, GrupoTiposIncidencias int,  Unidades int, CodigoRecorrido int, CodigoAgrupacion String,  GrupoServicios nvarchar(30), NumLineaCausaProblema int, ParteServicios int,  SitiosHijo nvarchar(1000), HoraModificado datetime, CodSegAdicional nvarchar(30)) ";

        // Ficheros
        sqlTarFicheros = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Ficheros  ( IdTarea int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  DescManual int, TipoDocumento nvarchar(20), RowIdSvc nvarchar(50), \tPRIMARY KEY ( IdTarea, NumeroFichero ) ) ";

        // Tabla Incidencias
        sqlTarInc = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Incidencias  ( IdTarea int NOT NULL, TipoServicio int NOT NULL, TipoIncidencia int NOT NULL, NumIncidencia int NOT NULL,  Observaciones text, Traspasado int, CodigoCalif int, NumFichero int, RowGuid nvarchar(50), GrupoTiposIncidencias int,  FechaPrevistaFinIncidencia datetime, rowIdFichero nvarchar(50), RowIdSvc nvarchar(50),  PRIMARY KEY ( IdTarea, TipoServicio, TipoIncidencia, NumIncidencia )  ) ";

        // Respuestas de tareas
        sqlTarResp = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Respuestas  ( IdTarea int NOT NULL, CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), RespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50),  NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  FormasPlano nvarchar(4000), FechaModificado datetime, RowIdSvc nvarchar(50),  PRIMARY KEY ( IdTarea, CodigoCuestionario, NumeroPregunta ) ) ";

        // Respuestas_Det Partes Trabajo Servicios
        sqlFichajeResp = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios_Respuestas  ( IdParte int NOT NULL, NumeroLinea int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  NumeroFichero int, \tPRIMARY KEY ( IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

        // Servicios Pendientes
        sqlServPend = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes  ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int,  RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int, NuevoServicio int, CodigoRecorrido int, CodigoAsociacion int, CodSegAdicional nvarchar(30), \tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // Servicios_Pendientes_Respuestas
        sqlServPendResp = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Respuestas  ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000), NumeroFichero int, FormasPlano nvarchar(4000),  FechaCarga datetime, NumeroFicheroFirma int, FechaModificado datetime, \tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // Empleados_CodigosFichaje
        sqlEmplCod = "CREATE TABLE IF NOT EXISTS Empleados_CodigosFichaje  ( CodigoEmpleado int NOT NULL, IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(30),\tPRIMARY KEY ( CodigoEmpleado, IdTermFichaje ) ) ";

        // Motivos
        sqlMotivos = "CREATE TABLE IF NOT EXISTS Motivos  ( CodigoInterno int NOT NULL, TipoMotivo int, Codigo nvarchar(20), Descripcion nvarchar(100), BloquearFichajes int, \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Horarios
        sqlHorarios = "CREATE TABLE IF NOT EXISTS Horarios  ( IdHorario int NOT NULL, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),\tPRIMARY KEY ( IdHorario ) ) ";

        // Lineas
        sqlHorariosLin = "CREATE TABLE IF NOT EXISTS HorariosLin  ( IdHorario int NOT NULL, NumLinea int NOT NULL, FechaIni datetime, FechaFin datetime, HoraIni datetime, HoraFin datetime,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Defecto int, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),  MargenEntradaMinutos int, MargenSalidaMinutos int, MargenEntradaAntes int, MargenEntradaDespues int, MargenSalidaAntes int, MargenSalidaDespues int,  \tPRIMARY KEY ( IdHorario, NumLinea ) ) ";

        // Fichaje Empleados
        sqlPdaFichajeEmpl = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado  ( IdFichaje integer primary key autoincrement, CodigoEmpleado int, CodigoTurno int, Fecha datetime,  IdSitioEntrada int, HoraEntrada datetime, MotivoEntrada int,  IdSitioSalida int, HoraSalida datetime, MotivoSalida int, TipoServicio int, TipoServicio_Salida int,  Traspasado int, Serie nvarchar(10), Numero int, NumeroLinea int, RowGuid nvarchar(50),  Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int,  Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int ) ";

        // Respuestas_Det Fichaje Empleado
        sqlFichjEmpResp = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Respuestas  ( IdFichaje int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), Observaciones text, Traspasado int,  CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000),  NumeroFichero int, \tPRIMARY KEY ( IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

        // Traspasos Activos
        sqlPdaTraspAct = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos  ( IdTraspaso integer primary key autoincrement, Fecha datetime, Hora datetime,  TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, Serv_RowGuid nvarchar(50), Serv_IdTarea int,  Traspasado int, Serie nvarchar(10), Numero int, RowGuid nvarchar(50) ) ";

        // Lineas
        sqlPdaTraspActLin = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos_Lineas  ( IdTraspaso integer NOT NULL, NumeroLinea int NOT NULL, TipoActivo int, CodigoActivo int,  Hora datetime, Observaciones nvarchar(1000), Traspasado int, \tPRIMARY KEY ( IdTraspaso, NumeroLinea ) ) ";

        // PDA_InfoSync
        sqlPdaInfoSync = "CREATE TABLE IF NOT EXISTS PDA_InfoSync  ( Tabla nvarchar(100), NumRegistros int, UltimaSync datetime, UltimoError datetime, \tPRIMARY KEY ( Tabla ) ) ";

        // PDA PosicionesGps
        sqlPdaPosiciones = "CREATE TABLE IF NOT EXISTS PDA_PosicionesGps  ( IdPosicion integer primary key autoincrement, Latitud real, Longitud real, FechaHora datetime ) ";

        // CodigoInterno is declared int, not integer, so even as the only PRIMARY KEY column it is
        // not an alias of the rowid. SQLite keeps a separate unique index, and every value must be
        // supplied by the insert, since NOT NULL rejects a missing one. The same holds for each
        // CodigoInterno key in these statements.
        sqlTiposIncd = "CREATE TABLE IF NOT EXISTS TiposIncidencias  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoCuestionario int, IdIcono int, EstadoDefecto int, TipoActivo int,  Area nvarchar(20), GrupoEstados int, \tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlTiposIncd_Estd = "CREATE TABLE IF NOT EXISTS TiposIncidencias_Estados  ( CodigoTipoIncidencia int NOT NULL, CodigoEstado int NOT NULL, Codigo nvarchar(20), Estado nvarchar(100),  Color nvarchar(20), IdIcono int, Orden int, Apertura int, Cierre int, Area nvarchar(20), \tPRIMARY KEY ( CodigoTipoIncidencia, CodigoEstado ) ) ";

        // Both key columns are NOT NULL, so each Serie and Numero pair is stored once.
        sqlSegIncd = "CREATE TABLE IF NOT EXISTS Incidencias  ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, FechaApertura datetime, HoraApertura datetime,   TipoIncidencia int, IdIcono int, CodigoEstado int, CodigoCalificacion int, CodigoZona nvarchar(20),   CodigoSitio int, CodigoVehiculo int, CodigoEmpleado int, CodigoCliente int, Area nvarchar(20),   CodigoCuestionario int, Observaciones text, CodigoOficio nvarchar(20),   CodigoSeguimiento nvarchar(30), rowguid nvarchar(50), GrupoEstados int, \tPRIMARY KEY ( Serie, Numero ) ) ";

        sqlOficios = "CREATE TABLE IF NOT EXISTS Oficios  ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), Observaciones text, \tPRIMARY KEY ( Codigo )  ) ";

        sqlTiposProductos = "CREATE TABLE IF NOT EXISTS TiposProductos  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), CodigoCuestionario int, NumeroSerie int, Lote int, \tPRIMARY KEY ( Codigo ) ) ";

        sqlProductos = "CREATE TABLE IF NOT EXISTS Productos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoTipo nvarchar(20), CodigoArea nvarchar(20),  CodigoProveedor int, PrecioVenta real, PrecioCompra real, CodigoBarras nvarchar(20),  Desechable int, Reciclable int, MaxDiasTransito int, Consumible int, Stock int,  NumeroSerie int, Lote int, DescargaManual datetime, \tPRIMARY KEY ( CodigoInterno ) ) ";

        // IdTarea holds PDA_Tareas.IdTarea, and NumLinea numbers the product lines of that task.
        sqlTarProdt = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Productos  ( IdTarea int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50),  NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  FechaInicio datetime, FechaFin datetime, RowIdSvc nvarchar(50), \tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        sqlProveedores = "CREATE TABLE IF NOT EXISTS Proveedores  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), \tNombreProveedor nvarchar(255), NombreComercial nvarchar(255),\tDireccion1 nvarchar(255), Direccion2 nvarchar(255),\tCodPostal nvarchar(10), Poblacion nvarchar(255),\tProvincia nvarchar(255), Telefono1 nvarchar(20),\tEmail nvarchar(255), PersonaContacto nvarchar(255), CodigoZona nvarchar(20), CodigoArea nvarchar(20), \tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlAmbt = "CREATE TABLE IF NOT EXISTS Ambitos  ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), CodigoAlternativo nvarchar(20), Color nvarchar(15), \tPRIMARY KEY ( Codigo ) ) ";

        // CodigoAmbito is a nullable key column, so a site can hold several rows with a NULL
        // ambit.
        sqlSitios_Ambt = "CREATE TABLE IF NOT EXISTS Sitios_Ambitos  ( CodigoSitio int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, \tPRIMARY KEY ( CodigoSitio, CodigoAmbito ) ) ";

        // IdParte is INTEGER PRIMARY KEY AUTOINCREMENT, an alias of the rowid. Inserting NULL or
        // leaving it out assigns the next id, and AUTOINCREMENT keeps ids rising without reusing
        // the id of a deleted row. PDA_PartesTrabajo_Servicios and PDA_PartesTrabajo_Inasistencias
        // store this value in IdParte.
        sqlPartTrabj = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo  ( IdParte integer primary key autoincrement,  Fecha datetime, HoraInicio datetime, HoraFin datetime, HoraModificado datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  Finalizado int, HoraEntrada datetime, HoraSalida datetime, Traspasado int,  Area nvarchar(20), Serie nvarchar(10), Numero int, RowGuid nvarchar(50),  Firma blob, Incompleto int ) ";

        // Keyed by Serie and Numero, not by the local IdParte. PDA_IdParte is a plain nullable
        // column and may repeat.
        sqlPartTrabj_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Historico  ( Serie nvarchar(10), Numero int,  Fecha datetime, HoraInicio datetime, HoraFin datetime,  HoraEntrada datetime, HoraSalida datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  Finalizado int, Area nvarchar(20), RowGuid nvarchar(50),  Firma blob, PDA_IdParte int, \tPRIMARY KEY ( Serie, Numero ) ) ";

        // PDA_IdParte and PDA_NumeroLinea are plain columns outside the key, so two history lines
        // may point at the same local line.
        sqlPartTrabj_Serv_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Historico  ( Serie nvarchar(10), Numero int, NumeroLinea int,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  CodigoEmpleado int, CodigoVehiculo int, CodigoSitio int, CodigoRecorrido int,  CodigoZona nvarchar(20), TipoServicio int, TipoServicio_Salida int, Observaciones text,  Area nvarchar(20), RowGuid nvarchar(50), CodigoSitio_Salida int,  PDA_IdParte int, PDA_NumeroLinea int, \tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        // Like the service history, keyed on Serie, Numero and NumeroLinea. PDA_IdParte and
        // PDA_NumeroLinea are not unique here.
        sqlPartTrabj_Inast_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Inasistencias_Historico  ( Serie nvarchar(10), Numero int, NumeroLinea int,  Motivo int, CodigoEmpleado int, Observaciones text,  Area nvarchar(20), RowGuid nvarchar(50),  PDA_IdParte int, PDA_NumeroLinea int,  Parcial int, Horas real, \tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        // IdParte holds PDA_PartesTrabajo.IdParte, and NumeroLinea numbers the lines within one
        // part. No FOREIGN KEY is declared, so lines are neither checked against their part nor
        // removed with it.
        sqlPartTrabj_Serv = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios  ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  CodigoEmpleado int, CodigoSitio int, CodigoZona nvarchar(20), Observaciones text,  TipoServicio int, TipoServicio_Salida int,  Traspasado int, Area nvarchar(20), RowGuid nvarchar(50), Incompleto int,  FirmaEntrada nvarchar(255), FirmaSalida nvarchar(255),  Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int,  Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int, \tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

        // Shares the (IdParte, NumeroLinea) key shape with PDA_PartesTrabajo_Servicios but is a
        // separate table, so one part can use the same NumeroLinea in both.
        sqlPartTrabj_Inast = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Inasistencias  ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  CodigoEmpleado int, Motivo int, Observaciones text,  Traspasado int, Area nvarchar(20), RowGuid nvarchar(50),  Parcial int, Horas real, \tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

        sqlGrupSrv = "CREATE TABLE IF NOT EXISTS GruposServicios  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), RequiereCodSegAdicional int, \tPRIMARY KEY ( Codigo ) ) ";

        // All four key columns are NOT NULL, so each combination is stored once. One service type
        // may still appear several times in a group with different cuestionarios or Periodicidad
        // values.
        sqlGrupSrvL = "CREATE TABLE IF NOT EXISTS GruposServiciosLin  ( CodigoGrupo nvarchar(20) NOT NULL, TipoServicio int NOT NULL,  CodigoCuestionario int NOT NULL, Periodicidad int NOT NULL, DescargaManual datetime, \tPRIMARY KEY ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad )  ) ";

        sqlTpSrvFl = "CREATE TABLE IF NOT EXISTS TiposServicios_Ficheros  ( TipoServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), \tPRIMARY KEY ( TipoServicio, NumeroFichero )  ) ";

        sqlPerdc = "CREATE TABLE IF NOT EXISTS Periodicidades  ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), \tPRIMARY KEY ( CodigoInterno )  ) ";

        sqlCuest = "CREATE TABLE IF NOT EXISTS Cuestionarios  ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100), Area nvarchar(20), EstadosImagenesObligatorias nvarchar(250), \tPRIMARY KEY ( CodigoInterno )  ) ";

        // NumeroFichero only needs to be unique within one CodigoSitio. The same holds per service
        // type, site type and employee in the other *_Ficheros tables.
        sqlSitFl = "CREATE TABLE IF NOT EXISTS Sitios_Ficheros  ( CodigoSitio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  HoraModif datetime, DescargaManual datetime, TipoDocumento nvarchar(20), \tPRIMARY KEY ( CodigoSitio, NumeroFichero )  ) ";

        sqlClie = "CREATE TABLE IF NOT EXISTS Clientes  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), \tNombreCliente nvarchar(255), NombreComercial nvarchar(255), \tDireccion1 nvarchar(255), Direccion2 nvarchar(255), \tCodPostal nvarchar(10), Poblacion nvarchar(255), \tProvincia nvarchar(255), Telefono1 nvarchar(20), Telefono2 nvarchar(20), \tEmail nvarchar(255), PersonaContacto nvarchar(255), \tCodigoZona nvarchar(20), CodigoArea nvarchar(20), \tBloque nvarchar(20), Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20),  \tPiso nvarchar(20), Mano nvarchar(20), Pais nvarchar(255), TipoVia nvarchar(20), \tDescargaManual datetime, \tPRIMARY KEY ( CodigoInterno ) ) ";

        // TiposServicios_CalifIncd
        sqlTipServCalif = "CREATE TABLE IF NOT EXISTS TiposServicios_CalifIncd  ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoCalificacion nvarchar(20), Calificacion nvarchar(100),  Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  Valor real, \tPRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

        // TiposSitios_TiposServicios
        sqlTipSitTipServ = "CREATE TABLE IF NOT EXISTS TiposSitios_TiposServicios  ( CodigoTipoSitio nvarchar(20) NOT NULL, CodigoArea nvarchar(20) NOT NULL, TipoServicio int NOT NULL,\tPRIMARY KEY ( CodigoTipoSitio, CodigoArea, TipoServicio ) ) ";

        // sqlTarRec int PDA_Tareas_Recursos
        sqlTarRec = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Recursos  ( IdTarea int NOT NULL, NumLinea int NOT NULL,  TipoLinea int, Codigo nvarchar(20), CodigoInterno int,  CodigoOficio nvarchar(20), Unidades int,  Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50), NumContacto int,  HoraInicio datetime, HoraFin datetime, RowIdSvc nvarchar(50), \tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // CodigoInterno here is not checked against Empleados.CodigoInterno, so the same number
        // can exist in both tables.
        sqlEmplExt = "CREATE TABLE IF NOT EXISTS EmpleadosExternos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20), CodigoArea nvarchar(20),  CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  CodigoTurno int,  CodigoHorario int, Nif nvarchar(20) ,  rowguid nvarchar(50), ImgModif int, RegModif int, Imagen blob, Observaciones text, \tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlGrupEmpl = "CREATE TABLE IF NOT EXISTS GruposEmpleados  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20),  MargenFichajes int, \tPRIMARY KEY ( Codigo ) ) ";

        /*
         * PRODUCTOS Y SUMINISTROS CODIGOS
         */
        sqlPrdNoEntg = "CREATE TABLE IF NOT EXISTS ProductosNoEntregar  ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL, \tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), \tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

        // TipoProducto and GrupoEmpleados are key columns without NOT NULL, as in
        // ProductosNoEntregar. A limit with either one NULL never conflicts, so it can be inserted
        // more than once for the same employee and product.
        sqlPrdEntgMax = "CREATE TABLE IF NOT EXISTS ProductosEntregaMax  ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL,  \tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), Cantidad int, \tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

        sqlContd = "CREATE TABLE IF NOT EXISTS Contenedores  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  \tCodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoMunicipio int,    PuntoRecogida int, Latitud real, Longitud real,  \tTipoContenedor nvarchar(20), Municipio nvarchar(200),  \tDescPuntoRecogida nvarchar(200), DescTipoContenedor nvarchar(200), rowguid nvarchar(50), \t\tPRIMARY KEY ( CodigoInterno ) ) ";

        sqlLProd = "CREATE TABLE IF NOT EXISTS ListasProductos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  Descatalogado int, CodigoArea nvarchar(20), rowguid nvarchar(50), \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Keyed by CodigoLista and NumLinea rather than by product, so one list may hold the same
        // CodigoProducto on more than one line.
        sqlLProdLins = "CREATE TABLE IF NOT EXISTS ListasProductos_Lineas  ( CodigoLista int NOT NULL, NumLinea int NOT NULL, CodigoProducto int NOT NULL,   Unidades real, Observaciones nvarchar(255), rowguid nvarchar(50), Precio real, Orden int,   DescargaManual datetime, DtoVenta real, \tPRIMARY KEY ( CodigoLista, NumLinea ) ) ";

        sqlLProdGEmp = "CREATE TABLE IF NOT EXISTS ListasProductos_GruposEmpleados  ( CodigoLista int NOT NULL, GrupoEmpleados nvarchar(20) NOT NULL, rowguid nvarchar(50), \tPRIMARY KEY ( CodigoLista, GrupoEmpleados )  ) ";

        /*
         * TERMINALES
         */
        sqlTerm = "CREATE TABLE IF NOT EXISTS Terminales  ( CodigoInterno int NOT NULL, IdTerminal nvarchar(20) NOT NULL, Descripcion nvarchar(100),  SerieServicios nvarchar(10), CodigoEmpleado int,  Area nvarchar(20), Imei nvarchar(20), Telefono nvarchar(20), PassTerminal nvarchar(200),  PassTerminal_Hash nvarchar(500), \tPRIMARY KEY ( CodigoInterno )  ) ";

        // One row per service triple, so a service maps to a single CodTerminal at a time. A
        // second terminal for the same service fails the key unless the row is replaced.
        sqlAsignServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarServicios  ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodTerminal int NOT NULL, Traspasado int,  \tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // Servicios Completados
        sqlServCompl = "CREATE TABLE IF NOT EXISTS Servicios_Completados  ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int,  RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int,  GrupoServicios nvarchar(30), NumLineaCausaProblema int,  CodigoAsociacion int, CodSegAdicional nvarchar(30), \tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // None of Serie, Numero, NumeroServicio or CodigoOficio is NOT NULL. SQLite lets columns
        // of a composite PRIMARY KEY hold NULL, and NULLs never match each other in the key index.
        // Two rows that differ only by a NULL key part are both stored, and INSERT OR REPLACE does
        // not replace either. The same holds for every table here whose key columns lack NOT NULL.
        sqlSrvCmplIncd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Incidencias  ( Serie nvarchar(10), Numero int, NumeroServicio int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, \tPRIMARY KEY ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // Keyed by the service triple plus NumLinea, so one completed service may list the same
        // CodigoProducto on several lines.
        sqlSrvCmplPrd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Productos  ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, CodigoProducto int,  Descripcion nvarchar(200), CantidadSugerida real, Cantidad real, PrecioVenta real, PrecioCompra real,  DtoVenta real, DtoCompra real, Observaciones text, EsCompra int,  NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  FechaInicio datetime, FechaFin datetime,  \tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

        // One answer per question of each cuestionario per completed service. A second insert with
        // the same five key values fails with a constraint error, unless one of them is NULL.
        sqlSrvCmplResp = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Respuestas  ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int, \tRespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, FormasPlano nvarchar(4000), \tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // NumeroFichero is NOT NULL but the service triple is not, so a file row can be stored
        // without Serie or Numero, and such rows never collide on the key.
        sqlSrvCmplFls = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Ficheros  ( Serie nvarchar(10), Numero int, NumeroServicio int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), \tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumeroFichero ) ) ";

        sqlTraspPend = "CREATE TABLE IF NOT EXISTS Traspasos_Pendientes  ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  CodigoArea nvarchar(20), Fecha datetime, Hora datetime,  TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  IdTerminal int, Traspasado int, FechaAlta datetime, FechaModificado datetime,  UsuarioAlta nvarchar(250), UsuarioModificado nvarchar(250),  Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, rowguid nvarchar(50),  Serv_Serie2 nvarchar(10), Serv_Numero2 int, Serv_NumServicio2 int,  \tPRIMARY KEY ( Serie, Numero ) ) ";

        sqlTraspLinsPend = "CREATE TABLE IF NOT EXISTS TraspasosLineas_Pendientes  ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroLinea int NOT NULL,  TipoActivo int, CodigoActivo int, Hora datetime,  Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50),  \tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

        // Planos
        sqlPlanos = "CREATE TABLE IF NOT EXISTS Planos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoArea nvarchar(20),  rowguid nvarchar(50),\tPRIMARY KEY ( CodigoInterno ) ) ";

        // Keyed by CodigoEmpleado and NumeroHuella, both NOT NULL, so each finger number of an
        // employee is one row.
        sqlEmplHue = "CREATE TABLE IF NOT EXISTS Empleados_Huellas  ( CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, DatosHuella text, Traspasado int, Borrado int, FechaModificado datetime, FpDbActualizado int,  rowguid nvarchar(50),\tPRIMARY KEY ( CodigoEmpleado, NumeroHuella ) ) ";

        // All three columns form the key, so one IdHuella may be stored for different employees or
        // finger numbers. Nothing here makes IdHuella unique on its own.
        sqlRelcHueFpDb = "CREATE TABLE IF NOT EXISTS Relacion_Huellas_FpDb  ( IdHuella int NOT NULL, CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, PRIMARY KEY ( IdHuella, CodigoEmpleado, NumeroHuella ) ) ";

        sqlTipSitFl = "CREATE TABLE IF NOT EXISTS TiposSitios_Ficheros  ( CodigoTipoSitio nvarchar(20) NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), \tPRIMARY KEY ( CodigoTipoSitio, NumeroFichero )  ) ";

        // Codigo and Calificacion are NOT NULL, so an insert without either fails.
        sqlCalifIncd = "CREATE TABLE IF NOT EXISTS CalificacionIncidencias  ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL, Calificacion nvarchar(100) NOT NULL,  Color nvarchar(100), IdIcono int, Orden int,  Valor real, Area nvarchar(20), \tPRIMARY KEY ( CodigoInterno )  ) ";

        // Numero is nvarchar(100) here, while Incidencias.Numero is int. With TEXT affinity an
        // integer bound to Numero is stored as text, so 42 becomes '42'. The key then compares
        // text, and '42' and '042' are two different rows. In a comparison with
        // Incidencias.Numero, SQLite applies numeric affinity to this side, so '42' still matches
        // 42.
        sqlIncdCerr = "CREATE TABLE IF NOT EXISTS PDA_Incidencias_Cerradas  ( Serie nvarchar(10) NOT NULL, Numero nvarchar(100) NOT NULL, \tFechaCierre datetime, HoraCierre datetime, Cerrada int,  \tCodigoEstado int, Observaciones nvarchar(1000), rowguid nvarchar(50), Traspasado int, \tPRIMARY KEY ( Serie, Numero )  ) ";

        // Only the two key columns, so a second insert of the same employee and shift pair fails.
        sqlEmplFTurn = "CREATE TABLE IF NOT EXISTS Empleados_FiltrosTurnos  ( CodigoEmpleado int NOT NULL, CodigoTurno int NOT NULL, \tPRIMARY KEY ( CodigoEmpleado, CodigoTurno ) ) ";

        sqlMunicp = "CREATE TABLE IF NOT EXISTS Municipios  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Municipio nvarchar(200),  CodPostal nvarchar(20), PersonaContacto nvarchar(200),  Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), Email nvarchar(200),  CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  Latitud real, Longitud real, Observaciones nvarchar(1000),  rowguid nvarchar(50), Provincia nvarchar(200), \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Apart from the autoincrement IdLog nothing is unique, so identical log entries are kept
        // as separate rows.
        sqlLogHuell = "CREATE TABLE IF NOT EXISTS PDA_LogHuellas  ( IdLog integer primary key autoincrement,  Fecha datetime, Hora datetime, NumError int, Mensaje nvarchar(512), Calidad int, CodEmpleado int ) ";

        sqlGrupIncd = "CREATE TABLE IF NOT EXISTS GruposIncidencias  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), \tPRIMARY KEY ( Codigo ) ) ";

        sqlRecord = "CREATE TABLE IF NOT EXISTS Recorridos  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),   CodigoZona nvarchar(20), CodigoArea nvarchar(20), TipoRecorrido nvarchar(20),  IdIcono int, TipoFrecuencia nvarchar(2), Frecuencia int,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), ComportamientoFestivos int, \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Orden is separate from the NumLinea key, so line number and visiting order need not
        // match.
        sqlRecordLin = "CREATE TABLE IF NOT EXISTS RecorridosLin  ( CodigoRecorrido int NOT NULL, NumLinea int NOT NULL, Orden int,  TipoPunto int, CodigoSitio int,  DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), \tPRIMARY KEY ( CodigoRecorrido, NumLinea ) ) ";

        sqlRecordTipServ = "CREATE TABLE IF NOT EXISTS Recorridos_TiposServicios  ( CodigoRecorrido int NOT NULL, CodigoTipoServicio int NOT NULL, rowguid nvarchar(50), \tPRIMARY KEY ( CodigoRecorrido, CodigoTipoServicio ) ) ";

        // The key leaves out PSerie, PNumero, NumeroLinea and EsSalida, so the table holds one
        // answer per service question whatever part line or EsSalida value it came from. A second
        // row with the same Serie, Numero, NumeroServicio, CodigoCuestionario and NumeroPregunta
        // fails the key even if those other columns differ.
        sqlPartTrabj_Serv_Resp_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico  ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255),  Observaciones nvarchar(1000), CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50),  \tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

        // PSerie, PNumero and NumeroLinea are all NOT NULL, so each revised line is stored exactly
        // once, with no NULL escape from the key.
        sqlPdaRevFj = "CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes  ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  Fecha datetime, CodigoEmpleado int, CodigoSitio int, CodigoSitio_Salida int,  TipoServicio int, TipoServicio_Salida int,  HoraEntrada datetime, HoraSalida datetime, rowguid nvarchar(50), Traspasado int,  PRIMARY KEY ( PSerie, PNumero, NumeroLinea ) ) ";

        // Here the key is PSerie, PNumero, NumeroLinea and rowguid, so the same service question
        // can be stored once per rowguid. rowguid is nullable, and rows with a NULL rowguid never
        // conflict with each other. SQLite ignores the leading space in the string.
        sqlPdaRevFjResp = " CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes_Respuestas  ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255), TipoServicio int, CodigoEmpleado int,\tFecha datetime, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), Traspasado int,  PRIMARY KEY ( PSerie, PNumero, NumeroLinea, rowguid ) ) ";

        // SQLite ignores the leading space. All four key columns are nullable, so a line with a
        // NULL in any of them never conflicts.
        sqlSvPendRec = " CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Recursos  ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, \tTipoLinea int, Codigo nvarchar(20), CodigoInterno int, Unidades int, \tObservaciones nvarchar(1000), NumeroSerie nvarchar(30), Lote nvarchar(30),    HoraInicio datetime, HoraFin datetime, rowguid nvarchar(50), \tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

        // datetime maps to NUMERIC affinity in SQLite. A date written as text stays text, and a
        // number stays a number, so ordering and range tests on FechaIni and FechaFin depend on
        // the form in which the values were written.
        sqlCalend = " CREATE TABLE IF NOT EXISTS Calendario_Laboral  ( IdFecha int NOT NULL, FechaIni datetime, FechaFin datetime, Festivo int,  \tDescripcion nvarchar(100), rowguid nvarchar(50), Area nvarchar(20), \tPRIMARY KEY ( IdFecha ) ) ";

        sqlGrpEstd = " CREATE TABLE IF NOT EXISTS GruposEstados  ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20), EstadoDefecto int, Observaciones nvarchar(1000),  EstadoObligatorio int, rowguid nvarchar(50),   PRIMARY KEY ( CodigoInterno ) ) ";

        sqlGrpEstdLin = " CREATE TABLE IF NOT EXISTS GruposEstados_Estados  ( CodigoGrupo int NOT NULL, CodigoEstado int NOT NULL,  Codigo nvarchar(20), Estado nvarchar(100), Tipo int, Orden int,  EstadosPermitidos nvarchar(500), Apertura int, rowguid nvarchar(50),  TiposDocsObligatorios nvarchar(255), PasswordAsignar nvarchar(20), Color nvarchar(15),  CambioAutoDesdeEstados nvarchar(100), CambioAutoGPSEntrarEn int, CambioAutoGPSSalirDe int, CambioAutoMinutos int,   PRIMARY KEY ( CodigoGrupo, CodigoEstado ) ) ";

        // Several lines per employee, each with its own FechaInicio and FechaFin. Nothing in the
        // schema prevents two lines from covering the same dates.
        sqlEmplHor = " CREATE TABLE IF NOT EXISTS Empleados_Horarios  ( CodigoEmpleado int NOT NULL, NumLinea int NOT NULL,  CodigoHorario int, NoLaborable int,  FechaInicio datetime, FechaFin datetime, rowguid nvarchar(50),   PRIMARY KEY ( CodigoEmpleado, NumLinea ) ) ";

        // Keyed by IdTarea alone, so there is at most one DatosCompletos row per task.
        sqlSvcDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Tareas_DatosIncompletos  ( IdTarea int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   PRIMARY KEY ( IdTarea ) ) ";

        // Keyed by IdTarea and NumLinea, so one task may list the same Codigo on several lines.
        sqlCodigosAdicionales = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CodigosAdicionales  ( IdTarea int NOT NULL, NumLinea int NOT NULL,   Codigo nvarchar(100), Cantidad int,   Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50), \tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // IdParteServicio is the autoincrement rowid alias. Pda_Partes_Servicios_Incidencias,
        // _DatosIncompletos, _Ficheros, _Productos and _Pausas store it in their own
        // IdParteServicio columns, with no FOREIGN KEY. SQLite matches column names without regard
        // to case, so the lower-case fechaContadorSegundos and segundosDuracion are found under
        // any casing.
        sqlPdaPartesServicios = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios  ( IdParteServicio integer primary key autoincrement,  Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  Finalizado int, Traspasado int,  fechaContadorSegundos datetime, segundosDuracion int ) ";

        // Besides IdParteServicio, every key column is nullable. Incidents that have a NULL
        // TipoServicio, TipoIncidencia, CodigoOficio or NumIncidencia never conflict and can
        // repeat.
        sqlPdaPartesServiciosIncidencias = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Incidencias  ( IdParteServicio int NOT NULL, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  Traspasado int, NumFichero int, Unidades int,  PRIMARY KEY ( IdParteServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // At most one DatosCompletos row per local part.
        sqlPdaPartesServiciosDatIcomp = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_DatosIncompletos  ( IdParteServicio int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   PRIMARY KEY ( IdParteServicio ) ) ";

        // Keyed on Serie and Numero, both nullable, so pending parts with a NULL in either never
        // conflict.
        sqlPartesServPend = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Pendientes  ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  ObservacionesAdicionales text,  PRIMARY KEY ( Serie, Numero ) ) ";

        // Same columns as Partes_Servicios_Pendientes except ObservacionesAdicionales, which only
        // the pending table has. Copying rows between the two needs an explicit column list,
        // because INSERT ... SELECT * fails on the column count.
        sqlPartesServCompletados = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados  ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  PRIMARY KEY ( Serie, Numero ) ) ";

        // Same key shape as Servicios_Completados_Incidencias without NumeroServicio. All six key
        // columns are nullable, so a NULL in any of them lets the row repeat.
        sqlPartesServCompletadosIncidencias = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Incidencias  ( Serie nvarchar(10), Numero int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  PRIMARY KEY ( Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

        // One row per (CodigoSitio, RegistroPadre) pair, so a site can have several parents here,
        // while Sitios.RegistroPadre holds a single value.
        sqlSitiosPadres = "CREATE TABLE IF NOT EXISTS Sitios_Padres  ( CodigoSitio int NOT NULL, RegistroPadre int NOT NULL,   CodigoArea nvarchar(100), rowguid nvarchar(50), DescargaManual datetime, \tPRIMARY KEY ( CodigoSitio, RegistroPadre ) ) ";

        // NumeroFichero only needs to be unique within one IdParteServicio.
        sqlPdaPartesServiciosFicheros = "CREATE TABLE IF NOT EXISTS PDA_Partes_Servicios_Ficheros  ( IdParteServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  DescManual int, TipoDocumento nvarchar(20), \tPRIMARY KEY ( IdParteServicio, NumeroFichero ) ) ";

        sqlPartesServiciosCompletadosFicheros = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Ficheros  ( Serie nvarchar(10), Numero int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), TipoDocumento nvarchar(20), \tPRIMARY KEY ( Serie, Numero, NumeroFichero ) ) ";

        // The key is CodigoSitio and NumLinea. CodigoContrato and NumLineaContrato are outside it,
        // so the same contract line can appear under two NumLinea values of one site.
        sqlSitiosContratos = "CREATE TABLE IF NOT EXISTS Sitios_Contratos  ( CodigoSitio int NOT NULL, CodigoContrato nvarchar(20), NumLineaContrato nvarchar(20), NumLinea int NOT NULL, TipoServicio int,  Unidades int, CodigoEmpleado int, FechaInicial datetime, FechaFinal datetime, Descatalogado int,  Observaciones text, rowguid nvarchar(50), DescargaManual datetime, \tPRIMARY KEY ( CodigoSitio, NumLinea ) ) ";

        sqlGruposServiciosCausasProblemas = "CREATE TABLE IF NOT EXISTS GruposServicios_CausasProblemas  ( CodigoGrupo nvarchar(20) NOT NULL, NumLinea int NOT NULL, Causa nvarchar(20),  CodigoProblema nvarchar(20), DescripcionProblema nvarchar(100), CodigoListaProductos int,  Descatalogado int, rowguid nvarchar(50), \tPRIMARY KEY ( CodigoGrupo, NumLinea ) ) ";

        // Product lines of a local part, keyed by IdParteServicio and NumLinea. The same
        // CodigoProducto may sit on several lines.
        sqlPartesServiciosProdt = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos  ( IdParteServicio int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), RowIdServicio nvarchar(50),  ModificadoUsuario int, Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30), \tPRIMARY KEY ( IdParteServicio, NumLinea ) ) ";

        sqlPartesServiciosCmplProdt = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos  (  Serie nvarchar(10), Numero int, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, RowIdServicio nvarchar(50),  ModificadoUsuario int, NumeroSerie nvarchar(30), Lote nvarchar(30), \tPRIMARY KEY ( Serie, Numero, NumLinea ) ) ";

        // Several lines per service type. Nothing makes TipoSitio or CodigoArea unique within one
        // TipoServicio, so two lines may name the same site type.
        sqlTipServLProd = "CREATE TABLE IF NOT EXISTS TiposServicios_ListasProductos  ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), ListaProductos int, CodigoArea nvarchar(20), \tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

        // SQLite does not enforce declared lengths, so CodPostal nvarchar(5) stores longer text
        // whole. The same holds for every nvarchar and varchar size in these statements.
        sqlAlmacenes = "CREATE TABLE IF NOT EXISTS Almacenes  ( CodigoInterno int NOT NULL, Codigo nvarchar(15), Descripcion nvarchar(255),  Direccion1 nvarchar(255), Direccion2 nvarchar(255), CodPostal nvarchar(5), Poblacion nvarchar(255),  Provincia nvarchar(255), Pais nvarchar(255), PersonaContacto nvarchar(255),  Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), EMail nvarchar(255),  POperacional nvarchar(15), CodigoZona nvarchar(20), CodigoArea nvarchar(20),  Observaciones text, Descatalogado int, rowguid nvarchar(50),  \tPRIMARY KEY ( CodigoInterno ) ) ";

        // Id is the local autoincrement rowid, and it is the value the PDA_Almacen_Traspaso_*
        // tables keep in their Id column. IdTraspaso is an ordinary nullable int with no key, so
        // it may repeat or be NULL.
        sqlPdaAlmacenTraspasos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspasos  ( Id integer primary key autoincrement,  IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  Traspasado int, RowGuid nvarchar(50), Parcial int, FechaRegistro datetime ) ";

        // Id repeats PDA_Almacen_Traspasos.Id. No FOREIGN KEY is declared, so SQLite neither
        // checks that the transfer exists nor deletes these rows together with it.
        sqlPdaAlmacenTraspasosPartesServicios = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_PartesServicios  ( Id integer NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  EsCarga int, Traspasado int, RowGuid nvarchar(50),  PRIMARY KEY ( Id, Serie, Numero )  ) ";

        // One row per movement line of a local transfer. The same CodigoProducto may appear on
        // several NumeroLineaMov values.
        sqlPdaAlmacenTraspasosMovimientos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos  ( Id integer NOT NULL, NumeroLineaMov int NOT NULL,  EsCarga int, CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  CodigoProducto int, Unidades real, UnidadesSugeridas real,  Traspasado int, RowGuid nvarchar(50), FechaLimiteTransito datetime,  Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  PRIMARY KEY ( Id, NumeroLineaMov ) ) ";

        // At most one DatosCompletos row per local transfer Id.
        sqlPdaAlmacenTraspasosDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_DatosIncompletos  ( Id int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   PRIMARY KEY ( Id ) ) ";

        // Completed transfers key on IdTraspaso, not on the local Id of PDA_Almacen_Traspasos, and
        // the two completed child tables below use IdTraspaso as well. IdTraspaso has no NOT NULL,
        // so a row with a NULL IdTraspaso can be inserted more than once.
        sqlAlmacenTraspasosCompletados = "CREATE TABLE IF NOT EXISTS Almacen_Traspasos_Completados  ( IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  RowGuid nvarchar(50), Parcial int, FechaRegistro datetime,  PRIMARY KEY ( IdTraspaso ) ) ";

        // One row per transfer and part Serie and Numero; all three key columns accept NULL.
        sqlAlmacenTraspasosCompletadosPartesServicios = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_PartesServicios  ( IdTraspaso int, Serie nvarchar(10), Numero int, EsCarga int, RowGuid nvarchar(50),  PRIMARY KEY ( IdTraspaso, Serie, Numero )  ) ";

        // Keyed by IdTraspaso and NumeroLineaMov, both nullable, so lines with either part NULL
        // never conflict.
        sqlAlmacenTraspasosCompletadosMovimientos = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos  ( IdTraspaso int, NumeroLineaMov int, EsCarga int,  CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  CodigoProducto int, Unidades real, UnidadesSugeridas real,  RowGuid nvarchar(50), FechaLimiteTransito datetime,  Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  PRIMARY KEY ( IdTraspaso, NumeroLineaMov ) ) ";

        // Cuestionarios_BloqEstado
        sqlCuestBlqEst = "CREATE TABLE IF NOT EXISTS Cuestionarios_BloqEstado  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  Descripcion nvarchar(100), OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  GrupoEstados int, Estados nvarchar(50),  PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // TiposServicios_NumFotos
        sqlTipServNFots = "CREATE TABLE IF NOT EXISTS TiposServicios_NumFotos  ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), NumFotosOblig int, \tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

        sqlTipDocs = "CREATE TABLE IF NOT EXISTS TiposDocumentos  ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, CodigoArea nvarchar(20), \tPRIMARY KEY ( Codigo ) ) ";

        // Only Id is unique, so one RowGuid can collect any number of log rows.
        sqlPdaLogSvc = "CREATE TABLE IF NOT EXISTS PDA_LOG_Servicios  ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, TipoLog int ) ";

        // Only Id is unique, so a task can record the same CodigoEstado change many times.
        sqlPdaTarCambEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CambioEstado  ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, CodigoEstado int, Traspasado int ) ";

        // As with Sitios_Ambitos, a NULL CodigoAmbito lets the same product repeat.
        sqlProductos_Ambt = "CREATE TABLE IF NOT EXISTS Productos_Ambitos  ( CodigoProducto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, \tPRIMARY KEY ( CodigoProducto, CodigoAmbito ) ) ";

        // Fecha and TipoEvento are NOT NULL, so an insert without either fails. Distance is
        // declared float, which SQLite stores with REAL affinity.
        sqlRegistroBeaconsBluetooth = "CREATE TABLE IF NOT EXISTS Registro_BeaconsBluetooth  ( Id integer primary key autoincrement, Fecha datetime NOT NULL, TipoEvento char(1) NOT NULL,  BluetoothAddress nvarchar(20), BluetoothName nvarchar(100), NamespaceId nvarchar(20), InstanceId nvarchar(12),  Rssi int, TxPower int, Distance float, Traspasado int, rowguid nvarchar(50) ) ";

        // HoraInicio is NOT NULL and HoraFin is not, so a row can be written with only its start
        // and have HoraFin filled in later.
        sqlPDAPartesServiciosPausas = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Pausas ( IdParteServicio int NOT NULL,  NumLinea int NOT NULL,  HoraInicio datetime NOT NULL,  HoraFin  datetime,  Traspasado int,  rowguid nvarchar(50),  PRIMARY KEY (IdParteServicio, NumLinea) ) ";

        // Keyed by CodigoSitio alone, so there is one row per site, and a second insert for the
        // same site fails the key.
        sqlTablaSitiosPlagasAux = "CREATE TABLE IF NOT EXISTS Sitios_PlagasAux  ( CodigoSitio int NOT NULL,  CodigoProducto int, UnidadesProducto int, AreaTratada nvarchar(255), CodigoAmbito nvarchar(20),  Observaciones text, RespuestasAutoCuestionario text,  DescargaManual datetime,  PRIMARY KEY ( CodigoSitio ) ) ";

        // Cuestionarios_Obligatoriedad
        sqlCuestOblig = "CREATE TABLE IF NOT EXISTS Cuestionarios_Obligatoriedad  ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        sqlTablaSitiosContactos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos  ( CodigoSitio int NOT NULL, NumContacto int NOT NULL, NombreContacto nvarchar(255) , NombreComercial nvarchar(255) , Cif nvarchar(20) , Alias nvarchar(20) , Direccion1 nvarchar(255) , Direccion2 nvarchar(255) , CodPostal varchar(5) , Poblacion nvarchar(255) , Provincia nvarchar(255) , Telefono1 varchar(20) , Telefono2 varchar(20) , Fax varchar(20) , EMail nvarchar(255) , CodigoZona nvarchar(20) , CodigoArea nvarchar(20) , Observaciones nvarchar(1000) , Funcion nvarchar(255) , Descatalogado int , Visible int , rowguid nvarchar(50), Bloque nvarchar(20) , Portal nvarchar(20) , Letra nvarchar(20) , Escalera nvarchar(20) , Piso nvarchar(20) , Mano nvarchar(20) , Pais nvarchar(255) , TipoVia nvarchar(20) , CodigoCuestionario int , FechaModificado datetime , DescargaManual datetime ,  RegModif int ,  PRIMARY KEY ( CodigoSitio,NumContacto ) ) ";

        // CodigoAmbito is the only nullable key column, so a contact can hold repeated rows with a
        // NULL ambit.
        sqlSitios_Contactos_Ambitos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos_Ambitos  (CodigoSitio int NOT NULL, NumContacto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, RegModif int , \tPRIMARY KEY ( CodigoSitio,NumContacto, CodigoAmbito ) ) ";

        // NumeroFichero only needs to be unique within one IdFichaje and EsSalida pair.
        sqlFchjEmpFich = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Ficheros  ( IdFichaje int NOT NULL, EsSalida int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50), \tPRIMARY KEY ( IdFichaje, EsSalida, NumeroFichero ) ) ";

        // FechaHora is outside the key, so two rows of one task may carry the same time; NumLinea
        // alone tells them apart.
        sqlTarGpsEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_GpsEstados  ( IdTarea int NOT NULL, NumLinea int NOT NULL,  FechaHora datetime, CodigoEstado int,  GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int,   Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50),\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

        // No key and no NOT NULL, so every row is kept, including exact duplicates and rows with
        // NULL evento or fecha.
        sqlEventosDispositivo = "CREATE TABLE IF NOT EXISTS Eventos_Dispositivo  ( evento varchar(20) , fecha datetime ) ";

        // Holds only CodigoEmpleado with no key, so one employee can appear more than once.
        sqlEmplActpLegal = "CREATE TABLE IF NOT EXISTS PDA_Empleados_AceptLegal  ( CodigoEmpleado int ) ";

        // With no key on Idioma and Name, one name can be stored twice for a language, and a
        // lookup may then return either row.
        sqlResxStrings = "CREATE TABLE IF NOT EXISTS Resx_Strings  ( Idioma varchar(5), Name varchar(255), Value varchar(1024) ) ";

        sqlEmpFl = "CREATE TABLE IF NOT EXISTS Empleados_Ficheros  ( CodigoEmpleado int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  HoraModif datetime, TipoDocumento nvarchar(20), \tPRIMARY KEY ( CodigoEmpleado, NumeroFichero )  ) ";

        // TiposServicios_GrupoEstadosAreas
        sqlTipServGrp = "CREATE TABLE IF NOT EXISTS TiposServicios_GrupoEstadosAreas  ( TipoServicio int NOT NULL, CodigoArea nvarchar(256) NOT NULL, GrupoEstados int NOT NULL, \tPRIMARY KEY ( TipoServicio, CodigoArea )  ) ";

        // Lote and NumeroSerie are key columns without NOT NULL. A product with no lot or no
        // serial number in a warehouse never conflicts on the key and can be stored repeatedly.
        sqlProductos_LotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Productos_LotesNumerosSerie  ( CodigoAlmacen int NOT NULL, CodigoProducto int NOT NULL, Lote nvarchar(30), NumeroSerie nvarchar(30), DescargaManual datetime, \tPRIMARY KEY ( CodigoAlmacen, CodigoProducto, Lote, NumeroSerie ) ) ";

        // IdParteServicio and NumLinea name a line of Pda_Partes_Servicios_Productos, and Id tells
        // apart the lot and serial rows within that line.
        sqlPartesServiciosProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos_LotesNumerosSerie  ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, \tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

        // Keyed by IdParteServicio, NumLinea and Id, the same shape as
        // Pda_Partes_Servicios_Productos_LotesNumerosSerie. Partes_Servicios_Completados_Productos
        // keys on Serie, Numero and NumLinea and has no IdParteServicio column, so these rows
        // cannot be matched to it on key columns alone.
        sqlPartesServiciosCmplProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos_LotesNumerosSerie  ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, \tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

        // IdInternoTraspaso and NumeroLineaMov name one line of PDA_Almacen_Traspaso_Movimientos,
        // whose matching columns are Id and NumeroLineaMov. Id here tells apart the lot and serial
        // rows of that line.
        sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie  ( IdInternoTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, \tPRIMARY KEY ( IdInternoTraspaso, NumeroLineaMov, Id ) ) ";

        sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos_LotesNumerosSerie  ( IdTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, \tPRIMARY KEY ( IdTraspaso, NumeroLineaMov, Id ) ) ";

        // Same key as PDA_AsignarServicios: one CodEmpleado per service triple.
        sqlAsignEmpldServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarEmpleadoServicios  ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodEmpleado int NOT NULL, Traspasado int,  \tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

        // Keyed by CodigoEmpleado only, so each employee has at most one TagNfc. Nothing here
        // stops one TagNfc from being stored for several employees.
        sqlAsocTagEmpld = "CREATE TABLE IF NOT EXISTS PDA_AsociarTag_Empleados  ( CodigoEmpleado int NOT NULL, TagNfc nvarchar(20) NOT NULL,  \tPRIMARY KEY ( CodigoEmpleado ) ) ";

        // NULL after a type allows NULL, which is already the default. Only CodTerminal and
        // NumLinea reject NULL.
        sqlTermConfEmpld = "CREATE TABLE IF NOT EXISTS Terminales_ConfigEmpleados  ( CodTerminal int NOT NULL, NumLinea int NOT NULL, Descripcion nvarchar(100) NULL,  ListaEmpleados varchar(1000) NULL, GruposEmpleados varchar(1000) NULL, OpcionesInicio text, Filtros text, Parametros text, rowguid nvarchar(50), Orden int,  \tPRIMARY KEY ( CodTerminal, NumLinea ) ) ";

    } // constructor
} // class
