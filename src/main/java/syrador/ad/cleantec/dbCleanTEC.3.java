package syrador.ad.cleantec;

/**
 * Holds one CREATE TABLE statement per table of the on-device database, as String fields, and
 * opens either the plain or the encrypted store. The constructor only assigns the statements and
 * runs none of them. Each statement uses IF NOT EXISTS, so running it where the table already
 * exists does nothing. A column added to a string here reaches only stores where the table is
 * created fresh; an existing table keeps its old columns.
 */
public class dbCleanTEC {
    /**
     * May be null; the branches at the end of the constructor then request no database.
     */
    private CleanTECApp _app;
    private boolean _cifrada;

    // Conexiones a la base de datos no cifrada y cifrada
    private dbNoCifrada _db0;
    /**
     * After the constructor, at most one of _db0 and _db1 is non-null. _db0 is set when encrypted
     * is false, _db1 when it is true, and neither when app was null. Code that needs a connection
     * has to pick the field that matches _cifrada and allow for null.
     */
    private dbCifrada _db1;

    private boolean _createPend;
    private boolean _FaltaTabla;

    // Tablas de parametros
    public String sqlParametros = "CREATE TABLE IF NOT EXISTS PARAMETROS " +
                                  " ( CLAVE varchar(100) NOT NULL, VALOR varchar(250), " +
                                  " PRIMARY KEY ( CLAVE ) ) ";
    /**
     * One XML text per CLAVE. CLAVE is a text primary key, so inserting an existing CLAVE
     * conflicts unless the insert replaces the row.
     */
    public String sqlParamsXml = "CREATE TABLE IF NOT EXISTS PARAMETROS_XML " +
                                 " ( CLAVE varchar(100) NOT NULL, XML text, " +
                                 " PRIMARY KEY ( CLAVE ) ) ";

    // Tablas de traspasos
    public String sqlAreas = "CREATE TABLE IF NOT EXISTS Areas " +
                             " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                             "\tPRIMARY KEY ( Codigo ) ) ";
    /**
     * Same layout as Areas. Codigo nvarchar(20) is the key and is stored as text, so '01' and '1'
     * are two different zones.
     */
    public String sqlZonas = "CREATE TABLE IF NOT EXISTS Zonas " +
                             " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                             "\tPRIMARY KEY ( Codigo ) ) ";
    /**
     * CodigoInterno is declared int, not INTEGER, so SQLite does not make it an alias for the
     * rowid. Nothing numbers it, and with NOT NULL every insert must supply it. Codigo is nvarchar
     * and so has text affinity: a code written as '007' stays '007', while the same value in an
     * int column would be stored as 7.
     */
    public String sqlEmpleados = "CREATE TABLE IF NOT EXISTS Empleados " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20),  " +
                                 "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  " +
                                 "IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(20), Password nvarchar(50) ,  " +
                                 "CodigoTurno int,  CodigoHorario int, rowguid nvarchar(50),  MargenFichajes int, TipoLoginAndroid int, " +
                                 "PassWord_Hash nvarchar(500), CodigoVehiculo int,  CodigoArea nvarchar(20), " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * Options are numbered within one question of one questionnaire. For example, (7, 3, 1) and
     * (7, 4, 1) are separate rows, while a second (7, 3, 1) conflicts.
     */
    public String sqlCuestOpc = "CREATE TABLE IF NOT EXISTS Cuestionarios_Opciones " +
                                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroOpcion int NOT NULL,  " +
                                "Codigo nvarchar(20), TextoOpcion nvarchar(255),   Orden int, Descatalogado int,  " +
                                "\tPRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ) ";
    /**
     * Keyed by (CodigoCuestionario, NumeroPregunta). The option, cascade, visibility, state-lock
     * and obligation tables all start their keys with the same pair. Declared sizes such as
     * nvarchar(512) for Pregunta are not enforced.
     */
    public String sqlCuestPreg = "CREATE TABLE IF NOT EXISTS Cuestionarios_Preguntas " +
                                 " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Codigo nvarchar(20), " +
                                 "Pregunta nvarchar(512), Abreviatura nvarchar(10),  TipoPregunta int, " +
                                 "Respuesta nvarchar(255), Obligatoria int,  Orden int, ValorMinimo nvarchar(20), " +
                                 "ValorMaximo nvarchar(20) , Grupo nvarchar(50),  " +
                                 "ComentarioOpcional int, IdGrupo int, FormulaRespuesta nvarchar(1000), CodigoRespuestaOpcional int,  " +
                                 "PeriodicidadOpcional int, Periodicidad int, SoloLectura int,  " +
                                 "TextoAyuda nvarchar(1000), NullText nvarchar(100),  " +
                                 "ImagenOpcional int, MostrarPlano int, BuscarPorVoz int, LenguajeVoz nvarchar(10), EstableceNombreGrupo int,  " +
                                 "FirmaOpcional int, NivelTabulacion int, CodigoBarras int, ValorDefectoMemo nvarchar(1000),  " +
                                 "TextoAyudaLinea int, CheckProdNumSerLote int, NoPeriodDispMovil int,  " +
                                 "ImagenObligatoria int, MostrarCodigoOpcion int, TipoProducto nvarchar(20), Descatalogado int,  " +
                                 "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta ) ) ";
    /**
     * Groups are numbered per questionnaire (CodigoCuestionario, NumeroGrupo). Orden is outside
     * the key, so two groups can share an Orden.
     */
    public String sqlCuestGpr = "CREATE TABLE IF NOT EXISTS Cuestionarios_Grupos " +
                                " ( CodigoCuestionario int NOT NULL, NumeroGrupo int NOT NULL,  CodigoGrupo nvarchar(20), Grupo nvarchar(255), Descripcion nvarchar(1000),  " +
                                "PreguntaMaestra int, MostrarOcultar int, PreguntasOcultas int, Orden int,  " +
                                "NumeroGrupoPadre int, Color nvarchar(20), PreguntaCheckCarga int,  " +
                                "PRIMARY KEY ( CodigoCuestionario, NumeroGrupo ) ) ";
    /**
     * Several conditions may hang off one question, told apart by NumeroCondicion in the
     * three-part key.
     */
    public String sqlCuestRespCasc = "CREATE TABLE IF NOT EXISTS Cuestionarios_RespuestasCascada " +
                                     " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                                     "OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  NumPregRespuesta int,  ValorRespuesta nvarchar(100),  " +
                                     "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";
    /**
     * Same three-part key as Cuestionarios_RespuestasCascada, so two rows for one question must
     * differ in NumeroCondicion. Cuestionarios_Obligatoriedad has these columns without
     * Descatalogado.
     */
    public String sqlCuestVisb = "CREATE TABLE IF NOT EXISTS Cuestionarios_Visibilidad " +
                                 " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                                 "NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  " +
                                 "OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), Descatalogado int,  " +
                                 "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";
    /**
     * One counter row per (TipoOperacion, Serie). Series 'A' under operation 1 and 'A' under
     * operation 2 are separate rows, each with its own Contador.
     */
    public String sqlSeries = "CREATE TABLE IF NOT EXISTS Series " +
                              " ( TipoOperacion int NOT NULL, Serie nvarchar(10) NOT NULL, Contador int, Descripcion nvarchar(50), LongitudRelleno int, " +
                              "\tPRIMARY KEY ( TipoOperacion, Serie ) ) ";
    /**
     * Imagen is a blob held in the row itself, and Latitud and Longitud are real. datetime columns
     * such as DescargaManual get NUMERIC affinity in SQLite. A numeric-looking value is stored as
     * a number and other text stays text, so sorting and comparing depend on the format the
     * writers use.
     */
    public String sqlSitios = "CREATE TABLE IF NOT EXISTS Sitios " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoZona nvarchar(20),  " +
                              "CodigoTipo nvarchar(20), CodigoArea nvarchar(20), Orden2 int,  Latitud real, Longitud real, CodigoAlternativo nvarchar(30), PuntoFichaje int,  " +
                              "RegistroPadre int,  CodigoAmbito nvarchar(20),  Imagen blob, rowguid nvarchar(50), Observaciones text,  " +
                              "TipoVia nvarchar(20), Direccion1 nvarchar(255), Direccion2 nvarchar(255), Bloque nvarchar(20),  " +
                              "Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20), Piso nvarchar(20),  " +
                              "Mano nvarchar(20), Poblacion nvarchar(255), Provincia nvarchar(255), CodigoPostal nvarchar(10),  " +
                              "Pais nvarchar(255), Telefono nvarchar(20), TelfMovil nvarchar(20),  " +
                              "Contacto nvarchar(100), Email nvarchar(225), ImgModif int, RegModif int,  " +
                              "CodCliente int, CodigoMunicipio int, URL nvarchar(1000), DescargaManual datetime,  " +
                              "RadioGPS int, CodigoOpcional1 nvarchar(60), CodigoOpcional2 nvarchar(60), CodigoOpcional3 nvarchar(60),  " +
                              "CodigoOpcional4 nvarchar(60), CodigoOpcional5 nvarchar(60), ReferenciaCatastral nvarchar(60),  " +
                              "PRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * CodigoInterno is the key. Codigo is NOT NULL but not unique, so two service types may share
     * a Codigo. columnasTiposServicios below follows this column order.
     */
    public String sqlTiposServicios = "CREATE TABLE IF NOT EXISTS TiposServicios " +
                                      " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoCuestionario int,  " +
                                      "IdIcono int, EstadoDefecto int, TraspasoActivos int, Periodicidad int,  " +
                                      "NumFotosOblig int, NumFirmasOblig int, GrupoEstados int, GrupoTiposIncidencias int,  " +
                                      "CodigoListaProductos int, CargarListaProductos int,  " +
                                      "Desechable int, DescargaManual datetime, SitiosHijo int, EstadoObligatorio int,  " +
                                      "AppPantallaServicioCambioEstado int, EstadosImagenesObligatorias nvarchar(250),  " +
                                      "PRIMARY KEY ( CodigoInterno )  ) ";
    /**
     * Column list for TiposServicios, in table order and spaced to splice into SQL. It holds the
     * first 19 of the 20 columns and leaves out EstadosImagenesObligatorias. A column added to
     * sqlTiposServicios is not picked up here unless it is added to this list too.
     */
    public String columnasTiposServicios = " CodigoInterno, Codigo,  Descripcion , CodigoCuestionario , " +
                                           " IdIcono , EstadoDefecto , TraspasoActivos , Periodicidad , " +
                                           " NumFotosOblig , NumFirmasOblig , GrupoEstados , GrupoTiposIncidencias , " +
                                           " CodigoListaProductos , CargarListaProductos , " +
                                           " Desechable , DescargaManual , SitiosHijo , EstadoObligatorio , " +
                                           " AppPantallaServicioCambioEstado  ";
    /**
     * No statement in this class declares a FOREIGN KEY, so codes such as CodigoSitio, CodigoZona
     * or CodigoTipoServicio are not checked against their tables. A row may name a site or zone
     * that is absent locally, and deleting a site leaves rows that name it in place.
     */
    public String sqlTipServAsc = "CREATE TABLE IF NOT EXISTS TiposServicios_Asociaciones " +
                                  " ( CodigoInterno int NOT NULL, CodigoTipoServicio int NOT NULL, CodigoSitio int,  " +
                                  "CodigoZona nvarchar(20), CodigoTipo nvarchar(20),  CodigoTipoExcluir nvarchar(20),  " +
                                  "FechaIni datetime, FechaFin datetime, HoraInicio datetime, HoraFin datetime,  " +
                                  "Duracion int, NumeroServicios int, CodigoCuestionario int,  CodigoArea nvarchar(20) ,  " +
                                  "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                  "TipoFrecuencia nvarchar(2), Periodicidad int, CodigoRecorrido int, CodigoAgrupacion nvarchar(50), FiltroRecorrido int,  " +
                                  "CodigoEmpleado int, CodigoPostal nvarchar(20), Descripcion nvarchar(150),  " +
                                  "PRIMARY KEY ( CodigoInterno )  ) ";
    /**
     * One row per state within a service type (CodigoTipoServicio, CodigoEstado). Hora is
     * datetime, with the NUMERIC affinity described at Sitios.
     */
    public String sqlTipServEst = "CREATE TABLE IF NOT EXISTS TiposServicios_Estados " +
                                  " ( CodigoTipoServicio int NOT NULL, CodigoEstado int NOT NULL,  " +
                                  "Estado nvarchar(50), NuevoServicio int, Dias int, Hora datetime, Tipo int,  " +
                                  "PRIMARY KEY ( CodigoTipoServicio, CodigoEstado )  ) ";
    /**
     * Incidents are numbered per service type (CodigoTipoServicio, CodigoInterno), so
     * CodigoInterno alone does not identify a row here.
     */
    public String sqlTipServInc = "CREATE TABLE IF NOT EXISTS TiposServicios_Incidencias " +
                                  " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  " +
                                  "CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  " +
                                  "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  " +
                                  "NuevoServicio int, Dias int, Hora datetime, GrupoIncidencia nvarchar(20),  " +
                                  "PRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";
    /**
     * CodigoInterno alone is the key. Codigo is nullable and not unique.
     */
    public String sqlGrpTipInc = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                                 "CodigoArea nvarchar(20), Descatalogado int, Observaciones text,  " +
                                 "rowguid nvarchar(50),  PRIMARY KEY ( CodigoInterno )  ) ";
    /**
     * Same columns as TiposServicios_Incidencias plus rowguid, keyed by CodigoGrupo instead of by
     * service type.
     */
    public String sqlGrpTipIncIncidencias = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias_Incidencias " +
                                            " ( CodigoGrupo int NOT NULL, CodigoInterno int NOT NULL, CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  " +
                                            "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, NuevoServicio int, Dias int, Hora datetime,  " +
                                            "rowguid nvarchar(50), GrupoIncidencia nvarchar(20),  PRIMARY KEY ( CodigoGrupo, CodigoInterno )  ) ";
    /**
     * Keyed by the text Codigo. RegistroPadre, Traspasable, Direccion and PadreObligatorio are int
     * columns with no CHECK, so any integer is accepted.
     */
    public String sqlTipSit = "CREATE TABLE IF NOT EXISTS TiposSitios " +
                              " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), IdIcono int,  " +
                              "RegistroPadre int, Traspasable int, Direccion int, PadreObligatorio int,  " +
                              " PRIMARY KEY ( Codigo ) ) ";
    /**
     * Keyed by CodigoInterno. CodigoHorario is a plain int that nothing ties to Horarios.
     */
    public String sqlTurnos = "CREATE TABLE IF NOT EXISTS Turnos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              "CodigoHorario int, HoraIni datetime, HoraFin datetime, Area nvarchar(20),  " +
                              "PRIMARY KEY ( CodigoInterno )  ) ";
    /**
     * Matricula is not unique, so two vehicles may carry the same value. The three CodigoAlmacen_
     * columns are plain ints.
     */
    public String sqlVehiculos = "CREATE TABLE IF NOT EXISTS Vehiculos " +
                                 " ( CodigoInterno int NOT NULL, Matricula nvarchar(20), Descripcion nvarchar(100),  " +
                                 "FechaAlta datetime, FechaBaja datetime,  CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  " +
                                 "TipoVehiculo nvarchar(50), TipoRecorrido nvarchar(20),  CodigoModem int, CodigoAlmacen_Limpio int, CodigoAlmacen_Sucio int, " +
                                 "CodigoAlmacen_DesechableReciclable int,  " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * The key is (IdSitio, Codigo) and Codigo is nullable, so several rows for one site with
     * Codigo NULL do not collide. A site may hold any number of distinct codes.
     */
    public String sqlSitiosCodigos = "CREATE TABLE IF NOT EXISTS Sitios_Codigos " +
                                     " ( IdSitio int NOT NULL, Codigo nvarchar(50), Traspasado int, TipoServicio int, DescargaManual datetime, " +
                                     "\tPRIMARY KEY ( IdSitio, Codigo ) ) ";

    // Tablas de guardado de datos en dispositivo
    //---------------------------------------
    // IdTarea
    public String sqlTareas = "CREATE TABLE IF NOT EXISTS PDA_Tareas " +
                              " ( IdTarea integer primary key autoincrement,  IdSitio int, Fecha datetime, HoraIni datetime, HoraFin datetime, " +
                              " CodigoZona nvarchar(20), CodigoArea nvarchar(20),   TipoServicio int, Estado int, CodigoEmpleado int, CodigoVehiculo int, " +
                              " Observaciones text, Traspasado int, CodigoCuestionario int, " +
                              " Serie nvarchar(10), Numero int, NumeroServicio int, " +
                              " GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int, RowGuid nvarchar(50), " +
                              " Incd_Serie nvarchar(10), Incd_Numero int, Proveedor int, EnEspera int, Periodicidad int, " +
                              " CodigoSeguimiento nvarchar(30), CodCliente int, Incd_CodEstado int, " +
                              " CodigoContenedor int, GrupoEstados int, GrupoTiposIncidencias int, " +
                              " Unidades int, CodigoRecorrido int, CodigoAgrupacion String, " +
                              " GrupoServicios nvarchar(30), NumLineaCausaProblema int, ParteServicios int, " +
                              " SitiosHijo nvarchar(1000), HoraModificado datetime, CodSegAdicional nvarchar(30)) ";
    // IdTarea, NumeroFichero
    public String sqlTarFicheros = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Ficheros " +
                                   " ( IdTarea int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  " +
                                   "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  " +
                                   "DescManual int, TipoDocumento nvarchar(20), RowIdSvc nvarchar(50), " +
                                   "\tPRIMARY KEY ( IdTarea, NumeroFichero ) ) ";
    // IdTarea, TipoServicio, TipoIncidencia, NumIncidencia
    public String sqlTarInc = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Incidencias " +
                              " ( IdTarea int NOT NULL, TipoServicio int NOT NULL, TipoIncidencia int NOT NULL, NumIncidencia int NOT NULL,  " +
                              "Observaciones text, Traspasado int, CodigoCalif int, NumFichero int, RowGuid nvarchar(50), GrupoTiposIncidencias int,  " +
                              "FechaPrevistaFinIncidencia datetime, rowIdFichero nvarchar(50), RowIdSvc nvarchar(50),  " +
                              "PRIMARY KEY ( IdTarea, TipoServicio, TipoIncidencia, NumIncidencia )  ) ";
    // IdTarea, CodigoCuestionario, NumeroPregunta
    public String sqlTarResp = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Respuestas " +
                               " ( IdTarea int NOT NULL, CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                               "Respuesta nvarchar(1024), RespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50),  " +
                               "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  " +
                               "FormasPlano nvarchar(4000), FechaModificado datetime, RowIdSvc nvarchar(50),  " +
                               "PRIMARY KEY ( IdTarea, CodigoCuestionario, NumeroPregunta ) ) ";
    // IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta
    public String sqlFichajeResp = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios_Respuestas " +
                                   " ( IdParte int NOT NULL, NumeroLinea int NOT NULL, EsSalida int NOT NULL,  " +
                                   "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                                   "Respuesta nvarchar(1024), Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                   "NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  " +
                                   "NumeroFichero int, " +
                                   "\tPRIMARY KEY ( IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";
    // Serie, Numero, NumeroServicio
    public String sqlServPend = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes " +
                                " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  " +
                                "CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   " +
                                "TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  " +
                                "Observaciones text, CodigoCuestionario int,  " +
                                "RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  " +
                                "CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  " +
                                "CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int, NuevoServicio int, CodigoRecorrido int, CodigoAsociacion int, CodSegAdicional nvarchar(30), " +
                                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";
    // Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta
    public String sqlServPendResp = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Respuestas " +
                                    " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  " +
                                    "Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  " +
                                    "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  " +
                                    "RespuestaMemo nvarchar(2000), NumeroFichero int, FormasPlano nvarchar(4000),  " +
                                    "FechaCarga datetime, NumeroFicheroFirma int, FechaModificado datetime, " +
                                    "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

    // Tablas de traspasos
    // CodigoEmpleado, IdTermFichaje
    public String sqlEmplCod = "CREATE TABLE IF NOT EXISTS Empleados_CodigosFichaje " +
                               " ( CodigoEmpleado int NOT NULL, IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(30)," +
                               "\tPRIMARY KEY ( CodigoEmpleado, IdTermFichaje ) ) ";
    // CodigoInterno
    public String sqlMotivos = "CREATE TABLE IF NOT EXISTS Motivos " +
                               " ( CodigoInterno int NOT NULL, TipoMotivo int, Codigo nvarchar(20), Descripcion nvarchar(100), BloquearFichajes int, " +
                               "\tPRIMARY KEY ( CodigoInterno ) ) ";
    // IdHorario
    public String sqlHorarios = "CREATE TABLE IF NOT EXISTS Horarios " +
                                " ( IdHorario int NOT NULL, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20)," +
                                "\tPRIMARY KEY ( IdHorario ) ) ";
    // IdHorario, NumLinea
    public String sqlHorariosLin = "CREATE TABLE IF NOT EXISTS HorariosLin " +
                                   " ( IdHorario int NOT NULL, NumLinea int NOT NULL, FechaIni datetime, FechaFin datetime, HoraIni datetime, HoraFin datetime,  " +
                                   "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                   "Defecto int, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),  " +
                                   "MargenEntradaMinutos int, MargenSalidaMinutos int, MargenEntradaAntes int, MargenEntradaDespues int, MargenSalidaAntes int, MargenSalidaDespues int,  " +
                                   "\tPRIMARY KEY ( IdHorario, NumLinea ) ) ";
    // IdFichaje
    public String sqlPdaFichajeEmpl = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado " +
                                      " ( IdFichaje integer primary key autoincrement, CodigoEmpleado int, CodigoTurno int, Fecha datetime, " +
                                      " IdSitioEntrada int, HoraEntrada datetime, MotivoEntrada int, " +
                                      " IdSitioSalida int, HoraSalida datetime, MotivoSalida int, TipoServicio int, TipoServicio_Salida int, " +
                                      " Traspasado int, Serie nvarchar(10), Numero int, NumeroLinea int, RowGuid nvarchar(50), " +
                                      " Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int, " +
                                      " Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int ) ";
    // IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta
    public String sqlFichjEmpResp = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Respuestas " +
                                    " ( IdFichaje int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                                    "Respuesta nvarchar(1024), Observaciones text, Traspasado int,  CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                    "NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000),  " +
                                    "NumeroFichero int, " +
                                    "\tPRIMARY KEY ( IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";
    // IdTraspaso
    public String sqlPdaTraspAct = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos " +
                                   " ( IdTraspaso integer primary key autoincrement, Fecha datetime, Hora datetime,  " +
                                   "TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  " +
                                   "Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, Serv_RowGuid nvarchar(50), Serv_IdTarea int,  " +
                                   "Traspasado int, Serie nvarchar(10), Numero int, RowGuid nvarchar(50) ) ";
    // IdTraspaso, NumeroLinea
    public String sqlPdaTraspActLin = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos_Lineas " +
                                      " ( IdTraspaso integer NOT NULL, NumeroLinea int NOT NULL, TipoActivo int, CodigoActivo int,  " +
                                      "Hora datetime, Observaciones nvarchar(1000), Traspasado int, " +
                                      "\tPRIMARY KEY ( IdTraspaso, NumeroLinea ) ) ";
    // Info de sincronización por tabla
    public String sqlPdaInfoSync = "CREATE TABLE IF NOT EXISTS PDA_InfoSync  ( Tabla nvarchar(100), NumRegistros int, UltimaSync datetime, UltimoError datetime, " +
                                   "\tPRIMARY KEY ( Tabla ) ) ";
    // Posiciones GPS grabadas en el dispositivo
    public String sqlPdaPosiciones = "CREATE TABLE IF NOT EXISTS PDA_PosicionesGps  ( IdPosicion integer primary key autoincrement, Latitud real, Longitud real, FechaHora datetime ) ";

    // Tablas de traspasos
    public String sqlTiposIncd = "CREATE TABLE IF NOT EXISTS TiposIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoCuestionario int, IdIcono int," +
                                 " EstadoDefecto int, TipoActivo int,  Area nvarchar(20), GrupoEstados int, " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * States are numbered per incident type (CodigoTipoIncidencia, CodigoEstado). Apertura and
     * Cierre are separate int columns, so a state row may have both set or neither.
     */
    public String sqlTiposIncd_Estd = "CREATE TABLE IF NOT EXISTS TiposIncidencias_Estados " +
                                      " ( CodigoTipoIncidencia int NOT NULL, CodigoEstado int NOT NULL, Codigo nvarchar(20), Estado nvarchar(100),  " +
                                      "Color nvarchar(20), IdIcono int, Orden int, Apertura int, Cierre int, Area nvarchar(20), " +
                                      "\tPRIMARY KEY ( CodigoTipoIncidencia, CodigoEstado ) ) ";
    // Serie, Numero
    public String sqlSegIncd = "CREATE TABLE IF NOT EXISTS Incidencias " +
                               " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, FechaApertura datetime, HoraApertura datetime,   " +
                               "TipoIncidencia int, IdIcono int, CodigoEstado int, CodigoCalificacion int, CodigoZona nvarchar(20),   " +
                               "CodigoSitio int, CodigoVehiculo int, CodigoEmpleado int, CodigoCliente int, Area nvarchar(20),   " +
                               "CodigoCuestionario int, Observaciones text, CodigoOficio nvarchar(20),   " +
                               "CodigoSeguimiento nvarchar(30), rowguid nvarchar(50), GrupoEstados int, " +
                               "\tPRIMARY KEY ( Serie, Numero ) ) ";
    /**
     * Keyed by the text Codigo. Area is a plain column, so one code cannot repeat across areas.
     */
    public String sqlOficios = "CREATE TABLE IF NOT EXISTS Oficios " +
                               " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), Observaciones text, " +
                               "\tPRIMARY KEY ( Codigo )  ) ";
    /**
     * Keyed by the text Codigo, compared with SQLite's default binary collation, so 'ab' and 'AB'
     * are separate rows.
     */
    public String sqlTiposProductos = "CREATE TABLE IF NOT EXISTS TiposProductos " +
                                      " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, " +
                                      "Area nvarchar(20), CodigoCuestionario int, NumeroSerie int, Lote int, " +
                                      "\tPRIMARY KEY ( Codigo ) ) ";
    /**
     * Codigo and CodigoBarras are not unique; only CodigoInterno identifies a product. Prices are
     * real, so fractional amounts are stored as floating point.
     */
    public String sqlProductos = "CREATE TABLE IF NOT EXISTS Productos " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), " +
                                 "CodigoTipo nvarchar(20), CodigoArea nvarchar(20),  CodigoProveedor int, PrecioVenta real, PrecioCompra real, CodigoBarras nvarchar(20),  " +
                                 "Desechable int, Reciclable int, MaxDiasTransito int, Consumible int, Stock int,  " +
                                 "NumeroSerie int, Lote int, DescargaManual datetime, " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) ";

    // IdTarea, NumLinea
    public String sqlTarProdt = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Productos " +
                                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                "Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50),  " +
                                "NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  " +
                                "FechaInicio datetime, FechaFin datetime, RowIdSvc nvarchar(50), " +
                                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

    /**
     * The tab characters inside the string are ordinary whitespace to SQL and do not affect the
     * table.
     */
    public String sqlProveedores = "CREATE TABLE IF NOT EXISTS Proveedores " +
                                   " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), " +
                                   "\tNombreProveedor nvarchar(255), NombreComercial nvarchar(255),\t" +
                                   "Direccion1 nvarchar(255), Direccion2 nvarchar(255),\t" +
                                   "CodPostal nvarchar(10), Poblacion nvarchar(255),\t" +
                                   "Provincia nvarchar(255), Telefono1 nvarchar(20),\t" +
                                   "Email nvarchar(255), PersonaContacto nvarchar(255), CodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                                   "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * Keyed by the text Codigo. CodigoAlternativo is a plain column with no UNIQUE constraint.
     */
    public String sqlAmbt = "CREATE TABLE IF NOT EXISTS Ambitos " +
                            " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), " +
                            "CodigoAlternativo nvarchar(20), Color nvarchar(15), " +
                            "\tPRIMARY KEY ( Codigo ) ) ";
    // CodigoSitio, CodigoAmbito
    public String sqlSitios_Ambt = "CREATE TABLE IF NOT EXISTS Sitios_Ambitos " +
                                   " ( CodigoSitio int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, " +
                                   "\tPRIMARY KEY ( CodigoSitio, CodigoAmbito ) ) ";

    // Tablas de traspasos
    // IdParte
    public String sqlPartTrabj = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo " +
                                 " ( IdParte integer primary key autoincrement,  Fecha datetime, HoraInicio datetime, HoraFin datetime, HoraModificado datetime,  " +
                                 "CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  " +
                                 "Finalizado int, HoraEntrada datetime, HoraSalida datetime, Traspasado int,  " +
                                 "Area nvarchar(20), Serie nvarchar(10), Numero int, RowGuid nvarchar(50),  " +
                                 "Firma blob, Incompleto int ) ";
    // Serie, Numero
    public String sqlPartTrabj_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Historico " +
                                      " ( Serie nvarchar(10), Numero int,  Fecha datetime, HoraInicio datetime, HoraFin datetime,  " +
                                      "HoraEntrada datetime, HoraSalida datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  " +
                                      "Finalizado int, Area nvarchar(20), RowGuid nvarchar(50),  " +
                                      "Firma blob, PDA_IdParte int, " +
                                      "\tPRIMARY KEY ( Serie, Numero ) ) ";
    // Serie, Numero, NumeroLinea
    public String sqlPartTrabj_Serv_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Historico " +
                                           " ( Serie nvarchar(10), Numero int, NumeroLinea int,  " +
                                           "HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  " +
                                           "CodigoEmpleado int, CodigoVehiculo int, CodigoSitio int, CodigoRecorrido int,  " +
                                           "CodigoZona nvarchar(20), TipoServicio int, TipoServicio_Salida int, Observaciones text,  " +
                                           "Area nvarchar(20), RowGuid nvarchar(50), CodigoSitio_Salida int,  " +
                                           "PDA_IdParte int, PDA_NumeroLinea int, " +
                                           "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";
    // Serie, Numero, NumeroLinea
    public String sqlPartTrabj_Inast_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Inasistencias_Historico " +
                                            " ( Serie nvarchar(10), Numero int, NumeroLinea int,  " +
                                            "Motivo int, CodigoEmpleado int, Observaciones text,  " +
                                            "Area nvarchar(20), RowGuid nvarchar(50),  " +
                                            "PDA_IdParte int, PDA_NumeroLinea int,  " +
                                            "Parcial int, Horas real, " +
                                            "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";
    // IdParte, NumeroLinea
    public String sqlPartTrabj_Serv = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios " +
                                      " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  " +
                                      "HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  " +
                                      "CodigoEmpleado int, CodigoSitio int, CodigoZona nvarchar(20), Observaciones text,  " +
                                      "TipoServicio int, TipoServicio_Salida int,  " +
                                      "Traspasado int, Area nvarchar(20), RowGuid nvarchar(50), Incompleto int,  " +
                                      "FirmaEntrada nvarchar(255), FirmaSalida nvarchar(255),  " +
                                      // Datos GPS
                                      "Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int,  " +
                                      "Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int, " +
                                      "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";
    // IdParte, NumeroLinea
    public String sqlPartTrabj_Inast = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Inasistencias " +
                                       " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  " +
                                       "CodigoEmpleado int, Motivo int, Observaciones text,  " +
                                       "Traspasado int, Area nvarchar(20), RowGuid nvarchar(50),  " +
                                       "Parcial int, Horas real, " +
                                       "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

    // Codigo
    public String sqlGrupSrv = "CREATE TABLE IF NOT EXISTS GruposServicios " +
                               " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                               "IdIcono int, Area nvarchar(20), RequiereCodSegAdicional int, " +
                               "\tPRIMARY KEY ( Codigo ) ) ";
    // CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad
    public String sqlGrupSrvL = "CREATE TABLE IF NOT EXISTS GruposServiciosLin " +
                                " ( CodigoGrupo nvarchar(20) NOT NULL, TipoServicio int NOT NULL,  CodigoCuestionario int NOT NULL, Periodicidad int NOT NULL, DescargaManual datetime, " +
                                "\tPRIMARY KEY ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad )  ) ";
    // TipoServicio, NumeroFichero
    public String sqlTpSrvFl = "CREATE TABLE IF NOT EXISTS TiposServicios_Ficheros " +
                               " ( TipoServicio int NOT NULL, NumeroFichero int NOT NULL,  " +
                               "TipoFichero int, NombreFichero nvarchar(256),  " +
                               "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  " +
                               "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                               "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                               "\tPRIMARY KEY ( TipoServicio, NumeroFichero )  ) ";
    /**
     * Keyed by CodigoInterno. Codigo is nullable and not unique.
     */
    public String sqlPerdc = "CREATE TABLE IF NOT EXISTS Periodicidades " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100),  " +
                             "IdIcono int, Area nvarchar(20), " +
                             "\tPRIMARY KEY ( CodigoInterno )  ) ";
    /**
     * EstadosImagenesObligatorias has the same declaration here as in TiposServicios,
     * nvarchar(250).
     */
    public String sqlCuest = "CREATE TABLE IF NOT EXISTS Cuestionarios " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100), Area nvarchar(20), EstadosImagenesObligatorias nvarchar(250), " +
                             "\tPRIMARY KEY ( CodigoInterno )  ) ";
    // CodigoSitio, NumeroFichero
    public String sqlSitFl = "CREATE TABLE IF NOT EXISTS Sitios_Ficheros " +
                             " ( CodigoSitio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                             "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  " +
                             "HoraModif datetime, DescargaManual datetime, TipoDocumento nvarchar(20), " +
                             "\tPRIMARY KEY ( CodigoSitio, NumeroFichero )  ) ";
    /**
     * Only CodigoInterno is the key. DescargaManual is datetime with NUMERIC affinity.
     */
    public String sqlClie = "CREATE TABLE IF NOT EXISTS Clientes " +
                            " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), " +
                            "\tNombreCliente nvarchar(255), NombreComercial nvarchar(255), " +
                            "\tDireccion1 nvarchar(255), Direccion2 nvarchar(255), " +
                            "\tCodPostal nvarchar(10), Poblacion nvarchar(255), " +
                            "\tProvincia nvarchar(255), Telefono1 nvarchar(20), Telefono2 nvarchar(20), " +
                            "\tEmail nvarchar(255), PersonaContacto nvarchar(255), " +
                            "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                            "\tBloque nvarchar(20), Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20), " +
                            " \tPiso nvarchar(20), Mano nvarchar(20), Pais nvarchar(255), TipoVia nvarchar(20), " +
                            "\tDescargaManual datetime, " +
                            "\tPRIMARY KEY ( CodigoInterno ) ) ";
    // CodigoTipoServicio, CodigoInterno
    public String sqlTipServCalif = "CREATE TABLE IF NOT EXISTS TiposServicios_CalifIncd " +
                                    " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  " +
                                    "CodigoCalificacion nvarchar(20), Calificacion nvarchar(100),  " +
                                    "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  " +
                                    "Valor real, " +
                                    "\tPRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";
    // CodigoTipoSitio, CodigoArea, TipoServicio
    public String sqlTipSitTipServ = "CREATE TABLE IF NOT EXISTS TiposSitios_TiposServicios " +
                                     " ( CodigoTipoSitio nvarchar(20) NOT NULL, CodigoArea nvarchar(20) NOT NULL, TipoServicio int NOT NULL," +
                                     "\tPRIMARY KEY ( CodigoTipoSitio, CodigoArea, TipoServicio ) ) ";
    // IdTarea, NumLinea
    public String sqlTarRec = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Recursos " +
                              " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  TipoLinea int, Codigo nvarchar(20), CodigoInterno int,  " +
                              "CodigoOficio nvarchar(20), Unidades int,  " +
                              "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50), NumContacto int,  " +
                              "HoraInicio datetime, HoraFin datetime, RowIdSvc nvarchar(50), " +
                              "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";
    /**
     * Same key as Empleados: CodigoInterno int, not a rowid alias. The two tables share no
     * constraint, so one CodigoInterno may appear in both.
     */
    public String sqlEmplExt = "CREATE TABLE IF NOT EXISTS EmpleadosExternos " +
                               " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20), CodigoArea nvarchar(20),  " +
                               "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  " +
                               "CodigoTurno int,  CodigoHorario int, Nif nvarchar(20) ,  " +
                               "rowguid nvarchar(50), ImgModif int, RegModif int, Imagen blob, Observaciones text, " +
                               "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * Keyed by the text Codigo. MargenFichajes also exists per employee in Empleados.
     */
    public String sqlGrupEmpl = "CREATE TABLE IF NOT EXISTS GruposEmpleados " +
                                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                                "IdIcono int, Area nvarchar(20),  MargenFichajes int, " +
                                "\tPRIMARY KEY ( Codigo ) ) ";

    // TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados
    public String sqlPrdNoEntg = "CREATE TABLE IF NOT EXISTS ProductosNoEntregar " +
                                 " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL, " +
                                 "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), " +
                                 "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";
    // TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados
    public String sqlPrdEntgMax = "CREATE TABLE IF NOT EXISTS ProductosEntregaMax " +
                                  " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL,  " +
                                  "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), Cantidad int, " +
                                  "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";
    /**
     * Latitud and Longitud are real. Municipio, DescPuntoRecogida and DescTipoContenedor are text
     * columns stored beside the codes, and nothing here keeps them in step with other tables.
     */
    public String sqlContd = "CREATE TABLE IF NOT EXISTS Contenedores " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                             "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoMunicipio int,    " +
                             "PuntoRecogida int, Latitud real, Longitud real,  " +
                             "\tTipoContenedor nvarchar(20), Municipio nvarchar(200),  " +
                             "\tDescPuntoRecogida nvarchar(200), DescTipoContenedor nvarchar(200), rowguid nvarchar(50), " +
                             "\t\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * ListasProductos_Lineas and ListasProductos_GruposEmpleados key on CodigoLista. No constraint
     * ties that value to this CodigoInterno.
     */
    public String sqlLProd = "CREATE TABLE IF NOT EXISTS ListasProductos " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  Descatalogado int, " +
                             "CodigoArea nvarchar(20), rowguid nvarchar(50), " +
                             "\tPRIMARY KEY ( CodigoInterno ) ) ";
    // CodigoLista, NumLinea
    public String sqlLProdLins = "CREATE TABLE IF NOT EXISTS ListasProductos_Lineas " +
                                 " ( CodigoLista int NOT NULL, NumLinea int NOT NULL, CodigoProducto int NOT NULL,   Unidades real, Observaciones nvarchar(255), rowguid nvarchar(50), Precio real, Orden int,   DescargaManual datetime, DtoVenta real, " +
                                 "\tPRIMARY KEY ( CodigoLista, NumLinea ) ) ";
    // CodigoLista, GrupoEmpleados
    public String sqlLProdGEmp = "CREATE TABLE IF NOT EXISTS ListasProductos_GruposEmpleados " +
                                 " ( CodigoLista int NOT NULL, GrupoEmpleados nvarchar(20) NOT NULL, rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( CodigoLista, GrupoEmpleados )  ) ";

    // Tablas de traspasos
    // CodigoInterno
    public String sqlTerm = "CREATE TABLE IF NOT EXISTS Terminales " +
                            " ( CodigoInterno int NOT NULL, IdTerminal nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                            "SerieServicios nvarchar(10), CodigoEmpleado int,  Area nvarchar(20), Imei nvarchar(20), Telefono nvarchar(20), PassTerminal nvarchar(200),  " +
                            "PassTerminal_Hash nvarchar(500), " +
                            "\tPRIMARY KEY ( CodigoInterno )  ) ";
    // Serie, Numero, NumeroServicio
    public String sqlAsignServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarServicios " +
                                 " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                 "CodTerminal int NOT NULL, Traspasado int,  " +
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

    // Serie, Numero, NumeroServicio
    public String sqlServCompl = "CREATE TABLE IF NOT EXISTS Servicios_Completados " +
                                 " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  " +
                                 "CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   " +
                                 "TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  " +
                                 "Observaciones text, CodigoCuestionario int,  " +
                                 "RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  " +
                                 "CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  " +
                                 "CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int,  " +
                                 "GrupoServicios nvarchar(30), NumLineaCausaProblema int,  " +
                                 "CodigoAsociacion int, CodSegAdicional nvarchar(30), " +
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";
    // Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia
    public String sqlSrvCmplIncd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Incidencias " +
                                   " ( Serie nvarchar(10), Numero int, NumeroServicio int, TipoServicio int, TipoIncidencia int,  " +
                                   "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                   "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, " +
                                   "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";
    // Serie, Numero, NumeroServicio, NumLinea
    public String sqlSrvCmplPrd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Productos " +
                                  " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, CodigoProducto int,  " +
                                  "Descripcion nvarchar(200), CantidadSugerida real, Cantidad real, PrecioVenta real, PrecioCompra real,  " +
                                  "DtoVenta real, DtoCompra real, Observaciones text, EsCompra int,  " +
                                  "NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  " +
                                  "FechaInicio datetime, FechaFin datetime,  " +
                                  "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";
    // Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta
    public String sqlSrvCmplResp = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Respuestas " +
                                   " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  " +
                                   "Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  " +
                                   "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int, " +
                                   "\tRespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, FormasPlano nvarchar(4000), " +
                                   "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";
    // Serie, Numero, NumeroServicio, NumeroFichero
    public String sqlSrvCmplFls = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Ficheros " +
                                  " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                                  "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                                  "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                                  "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumeroFichero ) ) ";
    // Serie, Numero
    public String sqlTraspPend = "CREATE TABLE IF NOT EXISTS Traspasos_Pendientes " +
                                 " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  CodigoArea nvarchar(20), Fecha datetime, Hora datetime,  " +
                                 "TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  " +
                                 "IdTerminal int, Traspasado int, FechaAlta datetime, FechaModificado datetime,  " +
                                 "UsuarioAlta nvarchar(250), UsuarioModificado nvarchar(250),  Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, rowguid nvarchar(50),  " +
                                 "Serv_Serie2 nvarchar(10), Serv_Numero2 int, Serv_NumServicio2 int,  " +
                                 "\tPRIMARY KEY ( Serie, Numero ) ) ";
    // Serie, Numero, NumeroLinea
    public String sqlTraspLinsPend = "CREATE TABLE IF NOT EXISTS TraspasosLineas_Pendientes " +
                                     " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                     "TipoActivo int, CodigoActivo int, Hora datetime,  " +
                                     "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50),  " +
                                     "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

    /**
     * Keyed by CodigoInterno. rowguid is a plain column with no UNIQUE constraint.
     */
    public String sqlPlanos = "CREATE TABLE IF NOT EXISTS Planos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              "CodigoZona nvarchar(20), CodigoArea nvarchar(20),  rowguid nvarchar(50)," +
                              "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * One row per fingerprint number of an employee (CodigoEmpleado, NumeroHuella), so writing the
     * same pair again conflicts. Borrado is a column, so a row can remain with that flag set.
     */
    public String sqlEmplHue = "CREATE TABLE IF NOT EXISTS Empleados_Huellas " +
                               " ( CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, DatosHuella text, Traspasado int, Borrado int, FechaModificado datetime, FpDbActualizado int," +
                               "  rowguid nvarchar(50)," +
                               "\tPRIMARY KEY ( CodigoEmpleado, NumeroHuella ) ) ";
    /**
     * All three columns form the key, so only an exact repeat of the triple is rejected. One
     * IdHuella may be paired with several employee and fingerprint numbers, and the other way
     * round.
     */
    public String sqlRelcHueFpDb = "CREATE TABLE IF NOT EXISTS Relacion_Huellas_FpDb " +
                                   " ( IdHuella int NOT NULL, CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, PRIMARY KEY ( IdHuella, CodigoEmpleado, NumeroHuella ) ) ";
    /**
     * Files per site type (CodigoTipoSitio, NumeroFichero). Fichero is a blob stored in the row,
     * next to RutaFichero and UrlDescarga.
     */
    public String sqlTipSitFl = "CREATE TABLE IF NOT EXISTS TiposSitios_Ficheros " +
                                " ( CodigoTipoSitio nvarchar(20) NOT NULL, NumeroFichero int NOT NULL,  " +
                                "TipoFichero int, NombreFichero nvarchar(256),  " +
                                "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  " +
                                "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                                "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                                "\tPRIMARY KEY ( CodigoTipoSitio, NumeroFichero )  ) ";

    /**
     * Codigo and Calificacion are NOT NULL, so an insert missing either fails. Color is
     * nvarchar(100) here and nvarchar(15) in other tables, and neither length is enforced.
     */
    public String sqlCalifIncd = "CREATE TABLE IF NOT EXISTS CalificacionIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL, Calificacion nvarchar(100) NOT NULL,  " +
                                 "Color nvarchar(100), IdIcono int, Orden int,  " +
                                 "Valor real, Area nvarchar(20), " +
                                 "\tPRIMARY KEY ( CodigoInterno )  ) ";
    // Serie, Numero
    public String sqlIncdCerr = "CREATE TABLE IF NOT EXISTS PDA_Incidencias_Cerradas " +
                                " ( Serie nvarchar(10) NOT NULL, Numero nvarchar(100) NOT NULL, " +
                                "\tFechaCierre datetime, HoraCierre datetime, Cerrada int,  " +
                                "\tCodigoEstado int, Observaciones nvarchar(1000), rowguid nvarchar(50), Traspasado int, " +
                                "\tPRIMARY KEY ( Serie, Numero )  ) ";
    /**
     * A pure pair table. The key is both columns, so the same employee and shift pair cannot be
     * stored twice.
     */
    public String sqlEmplFTurn = "CREATE TABLE IF NOT EXISTS Empleados_FiltrosTurnos " +
                                 " ( CodigoEmpleado int NOT NULL, CodigoTurno int NOT NULL, " +
                                 "\tPRIMARY KEY ( CodigoEmpleado, CodigoTurno ) ) ";

    /**
     * Keyed by CodigoInterno. CodPostal is text, so a leading zero is kept.
     */
    public String sqlMunicp = "CREATE TABLE IF NOT EXISTS Municipios " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Municipio nvarchar(200),  " +
                              "CodPostal nvarchar(20), PersonaContacto nvarchar(200),  " +
                              "Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), Email nvarchar(200),  " +
                              "CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  " +
                              "Latitud real, Longitud real, Observaciones nvarchar(1000),  " +
                              "rowguid nvarchar(50), Provincia nvarchar(200), " +
                              "\tPRIMARY KEY ( CodigoInterno ) ) ";
    /**
     * integer primary key autoincrement makes IdLog the rowid. SQLite assigns it when an insert
     * omits it or passes NULL. AUTOINCREMENT keeps a deleted highest id from being handed out
     * again, and the last value is kept in sqlite_sequence. With rows 1, 2 and 3 and row 3
     * deleted, the next insert gets 4, not 3.
     */
    public String sqlLogHuell = "CREATE TABLE IF NOT EXISTS PDA_LogHuellas " +
                                " ( IdLog integer primary key autoincrement,  " +
                                "Fecha datetime, Hora datetime, NumError int, Mensaje nvarchar(512), Calidad int, CodEmpleado int ) ";

    /**
     * Same shape as GruposServicios without RequiereCodSegAdicional, keyed by the text Codigo.
     */
    public String sqlGrupIncd = "CREATE TABLE IF NOT EXISTS GruposIncidencias " +
                                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                                "IdIcono int, Area nvarchar(20), " +
                                "\tPRIMARY KEY ( Codigo ) ) ";
    /**
     * TipoFrecuencia nvarchar(2) and Frecuencia int are separate columns. The seven D columns hold
     * one int per weekday.
     */
    public String sqlRecord = "CREATE TABLE IF NOT EXISTS Recorridos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              " CodigoZona nvarchar(20), CodigoArea nvarchar(20), TipoRecorrido nvarchar(20),  " +
                              "IdIcono int, TipoFrecuencia nvarchar(2), Frecuencia int,  " +
                              "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                              "Observaciones nvarchar(1000), rowguid nvarchar(50), " +
                              "ComportamientoFestivos int, " +
                              "\tPRIMARY KEY ( CodigoInterno ) ) ";
    // CodigoRecorrido, NumLinea
    public String sqlRecordLin = "CREATE TABLE IF NOT EXISTS RecorridosLin " +
                                 " ( CodigoRecorrido int NOT NULL, NumLinea int NOT NULL, Orden int,  TipoPunto int, " +
                                 "CodigoSitio int,  " +
                                 "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                 "Observaciones nvarchar(1000), rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( CodigoRecorrido, NumLinea ) ) ";
    // CodigoRecorrido, CodigoTipoServicio
    public String sqlRecordTipServ = "CREATE TABLE IF NOT EXISTS Recorridos_TiposServicios " +
                                     " ( CodigoRecorrido int NOT NULL, CodigoTipoServicio int NOT NULL, rowguid nvarchar(50), " +
                                     "\tPRIMARY KEY ( CodigoRecorrido, CodigoTipoServicio ) ) ";
    // Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta
    public String sqlPartTrabj_Serv_Resp_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico " +
                                                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                                "EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                                "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255),  " +
                                                "Observaciones nvarchar(1000), CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                                "NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  " +
                                                "rowguid nvarchar(50), RowidServicio nvarchar(50),  " +
                                                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";
    // PSerie, PNumero, NumeroLinea
    public String sqlPdaRevFj = "CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes " +
                                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                "Fecha datetime, CodigoEmpleado int, CodigoSitio int, CodigoSitio_Salida int,  " +
                                "TipoServicio int, TipoServicio_Salida int,  " +
                                "HoraEntrada datetime, HoraSalida datetime, rowguid nvarchar(50), Traspasado int,  " +
                                "PRIMARY KEY ( PSerie, PNumero, NumeroLinea ) ) ";
    // PSerie, PNumero, NumeroLinea, rowguid
    public String sqlPdaRevFjResp = " CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes_Respuestas " +
                                    " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                    "EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                    "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255), TipoServicio int, CodigoEmpleado int," +
                                    "\tFecha datetime, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), Traspasado int,  " +
                                    "PRIMARY KEY ( PSerie, PNumero, NumeroLinea, rowguid ) ) ";
    // Serie, Numero, NumeroServicio, NumLinea
    public String sqlSvPendRec = " CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Recursos " +
                                 " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, " +
                                 "\tTipoLinea int, Codigo nvarchar(20), CodigoInterno int, Unidades int, " +
                                 "\tObservaciones nvarchar(1000), NumeroSerie nvarchar(30), Lote nvarchar(30),    " +
                                 "HoraInicio datetime, HoraFin datetime, rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";
    // IdFecha
    public String sqlCalend = " CREATE TABLE IF NOT EXISTS Calendario_Laboral " +
                              " ( IdFecha int NOT NULL, FechaIni datetime, FechaFin datetime, Festivo int,  " +
                              "\tDescripcion nvarchar(100), rowguid nvarchar(50), Area nvarchar(20), " +
                              "\tPRIMARY KEY ( IdFecha ) ) ";
    /**
     * The leading space before CREATE is whitespace to SQL and changes nothing.
     */
    public String sqlGrpEstd = " CREATE TABLE IF NOT EXISTS GruposEstados " +
                               " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                               "CodigoArea nvarchar(20), EstadoDefecto int, Observaciones nvarchar(1000),  " +
                               "EstadoObligatorio int, rowguid nvarchar(50),   " +
                               "PRIMARY KEY ( CodigoInterno ) ) ";
    // CodigoGrupo, CodigoEstado
    public String sqlGrpEstdLin = " CREATE TABLE IF NOT EXISTS GruposEstados_Estados " +
                                  " ( CodigoGrupo int NOT NULL, CodigoEstado int NOT NULL,  " +
                                  "Codigo nvarchar(20), Estado nvarchar(100), Tipo int, Orden int,  " +
                                  "EstadosPermitidos nvarchar(500), Apertura int, rowguid nvarchar(50),  " +
                                  "TiposDocsObligatorios nvarchar(255), PasswordAsignar nvarchar(20), Color nvarchar(15),  " +
                                  "CambioAutoDesdeEstados nvarchar(100), CambioAutoGPSEntrarEn int, CambioAutoGPSSalirDe int, CambioAutoMinutos int,   " +
                                  "PRIMARY KEY ( CodigoGrupo, CodigoEstado ) ) ";

    // CodigoEmpleado, NumLinea
    public String sqlEmplHor = " CREATE TABLE IF NOT EXISTS Empleados_Horarios " +
                               " ( CodigoEmpleado int NOT NULL, NumLinea int NOT NULL,  CodigoHorario int, NoLaborable int,  FechaInicio datetime, FechaFin datetime, rowguid nvarchar(50),   " +
                               "PRIMARY KEY ( CodigoEmpleado, NumLinea ) ) ";
    /**
     * Keyed by IdTarea alone, so there is at most one row per task and a second insert for the
     * same task conflicts.
     */
    public String sqlSvcDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Tareas_DatosIncompletos " +
                                   " ( IdTarea int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                   "PRIMARY KEY ( IdTarea ) ) ";
    // IdTarea, NumLinea
    public String sqlCodigosAdicionales = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CodigosAdicionales " +
                                          " ( IdTarea int NOT NULL, NumLinea int NOT NULL,   Codigo nvarchar(100), Cantidad int,   " +
                                          "Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50), " +
                                          "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

    // Tablas relativas a partes de servicios
    public String sqlPdaPartesServicios = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios " +
                                          " ( IdParteServicio integer primary key autoincrement,  Serie nvarchar(10), Numero int, Fecha datetime,  " +
                                          "CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, " +
                                          "RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                          "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                          "Finalizado int, Traspasado int,  " +
                                          "fechaContadorSegundos datetime, segundosDuracion int ) ";

    /**
     * Only IdParteServicio is NOT NULL. The other four key columns accept NULL, and under SQLite's
     * rule rows with NULL in any of them never collide with each other.
     */
    public String sqlPdaPartesServiciosIncidencias = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Incidencias " +
                                                     " ( IdParteServicio int NOT NULL, TipoServicio int, TipoIncidencia int,  " +
                                                     "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                                     "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  " +
                                                     "Traspasado int, NumFichero int, Unidades int,  " +
                                                     "PRIMARY KEY ( IdParteServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

    /**
     * At most one row per IdParteServicio, as PDA_Tareas_DatosIncompletos allows per task.
     */
    public String sqlPdaPartesServiciosDatIcomp = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_DatosIncompletos " +
                                                  " ( IdParteServicio int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                                  "PRIMARY KEY ( IdParteServicio ) ) ";
    /**
     * Serie and Numero form the key but are not declared NOT NULL. SQLite then accepts NULL in
     * these key columns and treats each NULL as distinct, so two rows with Serie NULL and Numero 5
     * do not collide. Uniqueness holds only when both values are set.
     */
    public String sqlPartesServPend = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Pendientes " +
                                      " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  " +
                                      "CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                      "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                      "ObservacionesAdicionales text,  " +
                                      "PRIMARY KEY ( Serie, Numero ) ) ";
    /**
     * Same columns and key as Partes_Servicios_Pendientes without ObservacionesAdicionales, with
     * the same NULL behaviour in Serie and Numero.
     */
    public String sqlPartesServCompletados = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados " +
                                             " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  " +
                                             "CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                             "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                             "PRIMARY KEY ( Serie, Numero ) ) ";
    // Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia
    public String sqlPartesServCompletadosIncidencias = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Incidencias " +
                                                        " ( Serie nvarchar(10), Numero int, TipoServicio int, TipoIncidencia int,  " +
                                                        "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                                        "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  " +
                                                        "PRIMARY KEY ( Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";
    // CodigoSitio, RegistroPadre
    public String sqlSitiosPadres = "CREATE TABLE IF NOT EXISTS Sitios_Padres " +
                                    " ( CodigoSitio int NOT NULL, RegistroPadre int NOT NULL,   " +
                                    "CodigoArea nvarchar(100), rowguid nvarchar(50), DescargaManual datetime, " +
                                    "\tPRIMARY KEY ( CodigoSitio, RegistroPadre ) ) ";
    // IdParteServicio, NumeroFichero
    public String sqlPdaPartesServiciosFicheros = "CREATE TABLE IF NOT EXISTS PDA_Partes_Servicios_Ficheros " +
                                                  " ( IdParteServicio int NOT NULL, NumeroFichero int NOT NULL,  " +
                                                  "TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  " +
                                                  "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  " +
                                                  "DescManual int, TipoDocumento nvarchar(20), " +
                                                  "\tPRIMARY KEY ( IdParteServicio, NumeroFichero ) ) ";
    // Serie, Numero, NumeroFichero
    public String sqlPartesServiciosCompletadosFicheros = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Ficheros " +
                                                          " ( Serie nvarchar(10), Numero int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                                                          "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), TipoDocumento nvarchar(20), " +
                                                          "\tPRIMARY KEY ( Serie, Numero, NumeroFichero ) ) ";

    /**
     * Lines are numbered per site (CodigoSitio, NumLinea). CodigoContrato and NumLineaContrato are
     * outside the key, so one contract line may appear on several lines.
     */
    public String sqlSitiosContratos = "CREATE TABLE IF NOT EXISTS Sitios_Contratos " +
                                       " ( CodigoSitio int NOT NULL, CodigoContrato nvarchar(20), NumLineaContrato nvarchar(20), NumLinea int NOT NULL, TipoServicio int,  " +
                                       "Unidades int, CodigoEmpleado int, FechaInicial datetime, FechaFinal datetime, Descatalogado int,  " +
                                       "Observaciones text, rowguid nvarchar(50), DescargaManual datetime, " +
                                       "\tPRIMARY KEY ( CodigoSitio, NumLinea ) ) ";
    /**
     * Lines are numbered per service group. CodigoGrupo is text, the same type as
     * GruposServicios.Codigo.
     */
    public String sqlGruposServiciosCausasProblemas = "CREATE TABLE IF NOT EXISTS GruposServicios_CausasProblemas " +
                                                      " ( CodigoGrupo nvarchar(20) NOT NULL, NumLinea int NOT NULL, Causa nvarchar(20),  " +
                                                      "CodigoProblema nvarchar(20), DescripcionProblema nvarchar(100), CodigoListaProductos int,  " +
                                                      "Descatalogado int, rowguid nvarchar(50), " +
                                                      "\tPRIMARY KEY ( CodigoGrupo, NumLinea ) ) ";
    // IdParteServicio, NumLinea
    public String sqlPartesServiciosProdt = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos " +
                                            " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL,  " +
                                            "CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                            "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                            "Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), RowIdServicio nvarchar(50),  " +
                                            "ModificadoUsuario int, Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                                            "\tPRIMARY KEY ( IdParteServicio, NumLinea ) ) ";

    // Serie, Numero, NumLinea
    public String sqlPartesServiciosCmplProdt = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos " +
                                                " (  Serie nvarchar(10), Numero int, NumLinea int NOT NULL,  " +
                                                "CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                                "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                                "Observaciones nvarchar(1000), EsCompra int, RowIdServicio nvarchar(50),  " +
                                                "ModificadoUsuario int, NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                                                "\tPRIMARY KEY ( Serie, Numero, NumLinea ) ) ";
    /**
     * Lines are numbered per service type. TipoSitio and ListaProductos are outside the key, so
     * the same pair may repeat.
     */
    public String sqlTipServLProd = "CREATE TABLE IF NOT EXISTS TiposServicios_ListasProductos " +
                                    " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), ListaProductos int, CodigoArea nvarchar(20), " +
                                    "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";
    /**
     * SQLite does not enforce declared lengths. CodPostal nvarchar(5) accepts a value of any
     * length, so a 7-character value is stored whole. Any length limit has to be held by the code
     * that writes.
     */
    public String sqlAlmacenes = "CREATE TABLE IF NOT EXISTS Almacenes " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(15), Descripcion nvarchar(255),  " +
                                 "Direccion1 nvarchar(255), Direccion2 nvarchar(255), CodPostal nvarchar(5), Poblacion nvarchar(255),  " +
                                 "Provincia nvarchar(255), Pais nvarchar(255), PersonaContacto nvarchar(255),  " +
                                 "Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), EMail nvarchar(255),  " +
                                 "POperacional nvarchar(15), CodigoZona nvarchar(20), CodigoArea nvarchar(20),  " +
                                 "Observaciones text, Descatalogado int, rowguid nvarchar(50),  " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) ";
    // Cabecera
    public String sqlPdaAlmacenTraspasos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspasos " +
                                           " ( Id integer primary key autoincrement,  IdTraspaso int, Fecha datetime, Hora datetime,  " +
                                           "ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  " +
                                           "Traspasado int, RowGuid nvarchar(50), Parcial int, FechaRegistro datetime ) ";
    // Id, Serie, Numero
    public String sqlPdaAlmacenTraspasosPartesServicios = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_PartesServicios " +
                                                          " ( Id integer NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  " +
                                                          "EsCarga int, Traspasado int, RowGuid nvarchar(50),  " +
                                                          "PRIMARY KEY ( Id, Serie, Numero )  ) ";
    // Id, NumeroLineaMov
    public String sqlPdaAlmacenTraspasosMovimientos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos " +
                                                      " ( Id integer NOT NULL, NumeroLineaMov int NOT NULL,  " +
                                                      "EsCarga int, CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  " +
                                                      "CodigoProducto int, Unidades real, UnidadesSugeridas real,  " +
                                                      "Traspasado int, RowGuid nvarchar(50), FechaLimiteTransito datetime,  " +
                                                      "Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  " +
                                                      "PRIMARY KEY ( Id, NumeroLineaMov ) ) ";
    /**
     * One row per Id, the same shape as the other DatosIncompletos tables.
     */
    public String sqlPdaAlmacenTraspasosDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_DatosIncompletos " +
                                                   " ( Id int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                                   "PRIMARY KEY ( Id ) ) ";
    // Cabecera
    // IdTraspaso
    public String sqlAlmacenTraspasosCompletados = "CREATE TABLE IF NOT EXISTS Almacen_Traspasos_Completados " +
                                                   " ( IdTraspaso int, Fecha datetime, Hora datetime,  " +
                                                   "ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  " +
                                                   "RowGuid nvarchar(50), Parcial int, FechaRegistro datetime,  " +
                                                   "PRIMARY KEY ( IdTraspaso ) ) ";

    /**
     * Assigns the remaining table statements, then requests one database. With a null app the
     * statements are still set, but no database is requested and both connection fields stay null.
     * The encrypted flag alone picks the plain or the encrypted store, and there is no fallback
     * from one to the other.
     */
    public dbCleanTEC(CleanTECApp app, boolean encrypted) {
        // Both start null, and the branch at the end of the constructor sets at most one of them.
        _db0 = null;
        _db1 = null;
        _createPend = false;
        _FaltaTabla = false;

        // IdTraspaso, Serie, Numero
        sqlAlmacenTraspasosCompletadosPartesServicios = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_PartesServicios " +
                                                        " ( IdTraspaso int, Serie nvarchar(10), Numero int, EsCarga int, RowGuid nvarchar(50),  " +
                                                        "PRIMARY KEY ( IdTraspaso, Serie, Numero )  ) ";

        // Both key columns are nullable, so SQLite's NULL rule for keys applies: a row with
        // IdTraspaso NULL never conflicts with another. The columns mirror
        // PDA_Almacen_Traspaso_Movimientos, with IdTraspaso in place of Id and without Traspasado.
        sqlAlmacenTraspasosCompletadosMovimientos = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos " +
                                                    " ( IdTraspaso int, NumeroLineaMov int, EsCarga int,  " +
                                                    "CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  " +
                                                    "CodigoProducto int, Unidades real, UnidadesSugeridas real,  " +
                                                    "RowGuid nvarchar(50), FechaLimiteTransito datetime,  " +
                                                    "Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  " +
                                                    "PRIMARY KEY ( IdTraspaso, NumeroLineaMov ) ) ";

        // Same three-part key, (CodigoCuestionario, NumeroPregunta, NumeroCondicion), as the other
        // per-question condition tables.
        sqlCuestBlqEst = "CREATE TABLE IF NOT EXISTS Cuestionarios_BloqEstado " +
                         " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                         "Descripcion nvarchar(100), OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  " +
                         "GrupoEstados int, Estados nvarchar(50),  " +
                         "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // Lines are numbered per service type. TipoSitio is outside the key, so two lines may name
        // the same site type.
        sqlTipServNFots = "CREATE TABLE IF NOT EXISTS TiposServicios_NumFotos " +
                          " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), NumFotosOblig int, " +
                          "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";
        // Keyed by the text Codigo, compared case-sensitively.
        sqlTipDocs = "CREATE TABLE IF NOT EXISTS TiposDocumentos " +
                     " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                     "IdIcono int, CodigoArea nvarchar(20), " +
                     "\tPRIMARY KEY ( Codigo ) ) ";
        // Id is assigned by SQLite as in PDA_LogHuellas. RowGuid is not a key, so one RowGuid may
        // have many log rows, ordered by Id or FechaHora.
        sqlPdaLogSvc = "CREATE TABLE IF NOT EXISTS PDA_LOG_Servicios " +
                       " ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, TipoLog int ) ";
        // One row per state change. Id grows with each insert, so several rows for the same
        // RowGuid keep their insertion order by Id.
        sqlPdaTarCambEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CambioEstado " +
                            " ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, CodigoEstado int, Traspasado int ) ";
        // CodigoProducto, CodigoAmbito
        sqlProductos_Ambt = "CREATE TABLE IF NOT EXISTS Productos_Ambitos " +
                            " ( CodigoProducto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, " +
                            "\tPRIMARY KEY ( CodigoProducto, CodigoAmbito ) ) ";
        // Fecha and TipoEvento are NOT NULL, so an insert without either fails. char(1) is not
        // enforced, so a longer TipoEvento is stored whole. Distance is declared float and gets
        // REAL affinity.
        sqlRegistroBeaconsBluetooth = "CREATE TABLE IF NOT EXISTS Registro_BeaconsBluetooth " +
                                      " ( Id integer primary key autoincrement, Fecha datetime NOT NULL, TipoEvento char(1) NOT NULL,  " +
                                      "BluetoothAddress nvarchar(20), BluetoothName nvarchar(100), NamespaceId nvarchar(20), InstanceId nvarchar(12),  " +
                                      "Rssi int, TxPower int, Distance float, Traspasado int, rowguid nvarchar(50) ) ";
        // IdParteServicio, NumLinea
        sqlPDAPartesServiciosPausas = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Pausas" +
                                      " ( IdParteServicio int NOT NULL,  " +
                                      "NumLinea int NOT NULL,  " +
                                      "HoraInicio datetime NOT NULL,  " +
                                      "HoraFin  datetime,  " +
                                      "Traspasado int,  " +
                                      "rowguid nvarchar(50),  " +
                                      "PRIMARY KEY (IdParteServicio, NumLinea) ) ";

        // Keyed by CodigoSitio alone, so there is at most one row per site.
        sqlTablaSitiosPlagasAux = "CREATE TABLE IF NOT EXISTS Sitios_PlagasAux " +
                                  " ( CodigoSitio int NOT NULL,  CodigoProducto int, UnidadesProducto int, AreaTratada nvarchar(255), CodigoAmbito nvarchar(20),  " +
                                  "Observaciones text, RespuestasAutoCuestionario text,  DescargaManual datetime,  " +
                                  "PRIMARY KEY ( CodigoSitio ) ) ";

        // CodigoCuestionario, NumeroPregunta, NumeroCondicion
        sqlCuestOblig = "CREATE TABLE IF NOT EXISTS Cuestionarios_Obligatoriedad " +
                        " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                        "NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  " +
                        "OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  " +
                        "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

        // Contacts are numbered per site (CodigoSitio, NumContacto). CodPostal is varchar(5) and
        // the phone columns varchar(20), but none of these lengths is enforced.
        sqlTablaSitiosContactos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos " +
                                  " ( CodigoSitio int NOT NULL, NumContacto int NOT NULL, NombreContacto nvarchar(255) , NombreComercial nvarchar(255) , Cif nvarchar(20) , Alias nvarchar(20) , " +
                                  "Direccion1 nvarchar(255) , Direccion2 nvarchar(255) , CodPostal varchar(5) , Poblacion nvarchar(255) , Provincia nvarchar(255) , " +
                                  "Telefono1 varchar(20) , Telefono2 varchar(20) , Fax varchar(20) , EMail nvarchar(255) , CodigoZona nvarchar(20) , CodigoArea nvarchar(20) , " +
                                  "Observaciones nvarchar(1000) , Funcion nvarchar(255) , Descatalogado int , Visible int , rowguid nvarchar(50), " +
                                  "Bloque nvarchar(20) , Portal nvarchar(20) , Letra nvarchar(20) , Escalera nvarchar(20) , Piso nvarchar(20) , " +
                                  "Mano nvarchar(20) , Pais nvarchar(255) , TipoVia nvarchar(20) , CodigoCuestionario int , FechaModificado datetime , DescargaManual datetime , " +
                                  " RegModif int , " +
                                  " PRIMARY KEY ( CodigoSitio,NumContacto ) ) ";

        // The key includes CodigoAmbito, which is nullable, so several rows with a NULL ambit for
        // one contact do not collide.
        sqlSitios_Contactos_Ambitos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos_Ambitos " +
                                      " (CodigoSitio int NOT NULL, NumContacto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, RegModif int , " +
                                      "\tPRIMARY KEY ( CodigoSitio,NumContacto, CodigoAmbito ) ) ";

        // IdFichaje, EsSalida, NumeroFichero
        sqlFchjEmpFich = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Ficheros " +
                         " ( IdFichaje int NOT NULL, EsSalida int NOT NULL, NumeroFichero int NOT NULL,  " +
                         "TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  " +
                         "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50), " +
                         "\tPRIMARY KEY ( IdFichaje, EsSalida, NumeroFichero ) ) ";
        // IdTarea, NumLinea
        sqlTarGpsEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_GpsEstados " +
                        " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  FechaHora datetime, CodigoEstado int,  " +
                        "GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int,   " +
                        "Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50)," +
                        "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";
        // No primary key, so identical (evento, fecha) rows are all kept. Rows can be told apart
        // only by their rowid.
        sqlEventosDispositivo = "CREATE TABLE IF NOT EXISTS Eventos_Dispositivo " +
                                " ( evento varchar(20) , fecha datetime ) ";
        // No key on CodigoEmpleado, so inserting the same employee twice leaves two rows. A lookup
        // here cannot count on finding a single row.
        sqlEmplActpLegal = "CREATE TABLE IF NOT EXISTS PDA_Empleados_AceptLegal " +
                           " ( CodigoEmpleado int ) ";
        // No key on (Idioma, Name), so loading the same strings twice duplicates them. A lookup
        // may then find more than one Value for one name.
        sqlResxStrings = "CREATE TABLE IF NOT EXISTS Resx_Strings " +
                         " ( Idioma varchar(5), Name varchar(255), Value varchar(1024) ) ";
        // CodigoEmpleado, NumeroFichero
        sqlEmpFl = "CREATE TABLE IF NOT EXISTS Empleados_Ficheros " +
                   " ( CodigoEmpleado int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                   "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  " +
                   "HoraModif datetime, TipoDocumento nvarchar(20), " +
                   "\tPRIMARY KEY ( CodigoEmpleado, NumeroFichero )  ) ";

        // TipoServicio, CodigoArea
        sqlTipServGrp = "CREATE TABLE IF NOT EXISTS TiposServicios_GrupoEstadosAreas " +
                        " ( TipoServicio int NOT NULL, CodigoArea nvarchar(256) NOT NULL, GrupoEstados int NOT NULL, " +
                        "\tPRIMARY KEY ( TipoServicio, CodigoArea )  ) ";
        // CodigoAlmacen, CodigoProducto, Lote, NumeroSerie
        sqlProductos_LotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Productos_LotesNumerosSerie " +
                                         " ( CodigoAlmacen int NOT NULL, CodigoProducto int NOT NULL, Lote nvarchar(30), NumeroSerie nvarchar(30), DescargaManual datetime, " +
                                         "\tPRIMARY KEY ( CodigoAlmacen, CodigoProducto, Lote, NumeroSerie ) ) ";
        // IdParteServicio, NumLinea, Id
        sqlPartesServiciosProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos_LotesNumerosSerie " +
                                                   " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  " +
                                                   "Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, " +
                                                   "\tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";
        // IdParteServicio, NumLinea, Id
        sqlPartesServiciosCmplProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos_LotesNumerosSerie " +
                                                       " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  " +
                                                       "Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, " +
                                                       "\tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";
        // IdInternoTraspaso, NumeroLineaMov, Id
        sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
                                                             " ( IdInternoTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  " +
                                                             "Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, Traspasado int, " +
                                                             "\tPRIMARY KEY ( IdInternoTraspaso, NumeroLineaMov, Id ) ) ";
        // IdTraspaso, NumeroLineaMov, Id
        sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos_LotesNumerosSerie " +
                                                                     " ( IdTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  " +
                                                                     "Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, " +
                                                                     "\tPRIMARY KEY ( IdTraspaso, NumeroLineaMov, Id ) ) ";
        // Keyed by the service alone (Serie, Numero, NumeroServicio), so a service has at most one
        // employee row here. A second insert for the same service conflicts unless it replaces the
        // first.
        sqlAsignEmpldServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarEmpleadoServicios " +
                            " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                            "CodEmpleado int NOT NULL, Traspasado int,  " +
                            "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";
        // Keyed by CodigoEmpleado alone, so each employee has at most one tag. TagNfc is not
        // unique, so the same tag can be stored for two employees.
        sqlAsocTagEmpld = "CREATE TABLE IF NOT EXISTS PDA_AsociarTag_Empleados " +
                          " ( CodigoEmpleado int NOT NULL, TagNfc nvarchar(20) NOT NULL,  " +
                          "\tPRIMARY KEY ( CodigoEmpleado ) ) ";
        // Lines are numbered per terminal (CodTerminal, NumLinea). The explicit NULL after a type
        // only restates the default. Orden is outside the key and may repeat.
        sqlTermConfEmpld = "CREATE TABLE IF NOT EXISTS Terminales_ConfigEmpleados " +
                           " ( CodTerminal int NOT NULL, NumLinea int NOT NULL, Descripcion nvarchar(100) NULL,  " +
                           "ListaEmpleados varchar(1000) NULL, GruposEmpleados varchar(1000) NULL, OpcionesInicio text, Filtros text, Parametros text, rowguid nvarchar(50), Orden int,  " +
                           "\tPRIMARY KEY ( CodTerminal, NumLinea ) ) ";

        _app = app;
        // Kept even when app is null, so it tells which store was asked for, not whether one was
        // opened.
        _cifrada = encrypted;
        // Se abre la base de datos no cifrada o la cifrada según el parámetro
        if (app != null && encrypted == false) {
            // Reached only with a non-null app and encrypted false. The plain store is requested
            // under the name "dbCleanTEC", with the third argument passed as null.
            _db0 = dbNoCifrada.getInstance(app, "dbCleanTEC",null);
        }
        else if (app != null && encrypted) {
            // The encrypted store is requested under the name "dbCleanTEC1", not "dbCleanTEC", so
            // the two stores are kept apart by name. Flipping the flag selects the other store and
            // does not carry rows across.
            _db1 = dbCifrada.getInstance(app, "dbCleanTEC1",null);
        }
    }
}
