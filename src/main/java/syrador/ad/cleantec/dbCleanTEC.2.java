package syrador.ad.cleantec;

/**
 * Holds the SQL that creates every local table. Each statement uses CREATE TABLE IF NOT EXISTS, so
 * running it against a database that already has that table does nothing. A column added to one of
 * these strings only reaches databases created after the change. An existing table keeps its old
 * columns until something alters or rebuilds it.
 */
public class dbCleanTEC
{
	private CleanTECApp _app;

	/**
	 * The constructor sets none of these five fields. After construction the flags are still false
	 * and both database references are still null.
	 */
	private boolean _cifrada = false;
	private dbNoCifrada _db0 = null;
	private dbCifrada _db1 = null;
	private boolean _createPend = false;
	private boolean _FaltaTabla = false;

	/**
	 * CLAVE is both NOT NULL and the only key, so each name holds at most one VALOR. Writing a
	 * setting that already exists needs an UPDATE or INSERT OR REPLACE; a plain INSERT fails on
	 * the duplicate.
	 */
	public String sqlParametros = "CREATE TABLE IF NOT EXISTS PARAMETROS "
			+ " ( CLAVE varchar(100) NOT NULL, VALOR varchar(250), "
			+ " PRIMARY KEY ( CLAVE ) ) ";

	/**
	 * Same one-row-per-CLAVE rule as PARAMETROS. The document goes into a text column, which
	 * SQLite stores at any length.
	 */
	public String sqlParamsXml = "CREATE TABLE IF NOT EXISTS PARAMETROS_XML "
			+ " ( CLAVE varchar(100) NOT NULL, XML text, "
			+ " PRIMARY KEY ( CLAVE ) ) ";	// Para guardar parametros XML

	/**
	 * SQLite does not enforce the length in nvarchar(n) or varchar(n). A Codigo of 30 characters
	 * is stored whole in this nvarchar(20) column. The same holds for every sized text column in
	 * this class, so any limit has to be checked before the insert.
	 */
	public String sqlAreas = "CREATE TABLE IF NOT EXISTS Areas "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	public String sqlZonas = "CREATE TABLE IF NOT EXISTS Zonas "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	/**
	 * Rows are keyed by CodigoInterno. Codigo and NumeroTarjeta are nullable and have no unique
	 * constraint, so two employees may share either value.
	 */
	public String sqlEmpleados = "CREATE TABLE IF NOT EXISTS Empleados "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20),  "
		+ "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  "
		+ "IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(20), Password nvarchar(50) ,  "
		+ "CodigoTurno int,  CodigoHorario int, rowguid nvarchar(50),  MargenFichajes int, "
		+ "TipoLoginAndroid int, PassWord_Hash nvarchar(500), CodigoVehiculo int,  CodigoArea nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	/**
	 * Options hang under their question. CodigoCuestionario and NumeroPregunta match the key of
	 * Cuestionarios_Preguntas, and NumeroOpcion numbers options within one question. The link is
	 * by value only, since none of these statements declares a FOREIGN KEY. Deleting a question or
	 * questionnaire leaves its options, conditions and groups in place unless they are deleted as
	 * well.
	 */
	public String sqlCuestOpc = "CREATE TABLE IF NOT EXISTS Cuestionarios_Opciones "
		+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroOpcion int NOT NULL, "
		+ " Codigo nvarchar(20), TextoOpcion nvarchar(255),   Orden int, Descatalogado int, "
		+ " \tPRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ) ";

	/**
	 * ValorMinimo and ValorMaximo are text columns, so they compare as text unless cast. Under
	 * text comparison '10' sorts before '9'. Columns such as Obligatoria or SoloLectura are plain
	 * int with no CHECK, so any integer or NULL is accepted.
	 */
	public String sqlCuestPreg = "CREATE TABLE IF NOT EXISTS Cuestionarios_Preguntas "
		+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, "
		+ " Codigo nvarchar(20), Pregunta nvarchar(512), Abreviatura nvarchar(10),  TipoPregunta int, Respuesta nvarchar(255), Obligatoria int, "
		+ " Orden int, ValorMinimo nvarchar(20), ValorMaximo nvarchar(20) , Grupo nvarchar(50), "
		+ " ComentarioOpcional int, IdGrupo int, FormulaRespuesta nvarchar(1000), CodigoRespuestaOpcional int, "
		+ " PeriodicidadOpcional int, Periodicidad int, SoloLectura int,  TextoAyuda nvarchar(1000), NullText nvarchar(100), "
		+ " ImagenOpcional int, MostrarPlano int, BuscarPorVoz int, LenguajeVoz nvarchar(10), EstableceNombreGrupo int, "
		+ " FirmaOpcional int, NivelTabulacion int, CodigoBarras int, ValorDefectoMemo nvarchar(1000),  TextoAyudaLinea int,"
		+ " CheckProdNumSerLote int, NoPeriodDispMovil int,  ImagenObligatoria int, MostrarCodigoOpcion int, TipoProducto nvarchar(20), Descatalogado int, "
		+ " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta ) ) ";

	public String sqlCuestGpr = "CREATE TABLE IF NOT EXISTS Cuestionarios_Grupos "
		+ " ( CodigoCuestionario int NOT NULL, NumeroGrupo int NOT NULL, "
		+ " CodigoGrupo nvarchar(20), Grupo nvarchar(255), Descripcion nvarchar(1000),  PreguntaMaestra int, MostrarOcultar int,"
		+ " PreguntasOcultas int, Orden int,  NumeroGrupoPadre int, Color nvarchar(20), PreguntaCheckCarga int, "
		+ " PRIMARY KEY ( CodigoCuestionario, NumeroGrupo ) ) ";

	/**
	 * Conditions are numbered per question, so a question may have any number of them, including
	 * none.
	 */
	public String sqlCuestRespCasc = "CREATE TABLE IF NOT EXISTS Cuestionarios_RespuestasCascada "
		+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL, "
		+ " OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), "
		+ " NumPregRespuesta int, "
		+ " ValorRespuesta nvarchar(100), "
		+ " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

	/**
	 * Same per-question numbering as the cascade conditions. Descatalogado is a plain int with no
	 * CHECK.
	 */
	public String sqlCuestVisb = "CREATE TABLE IF NOT EXISTS Cuestionarios_Visibilidad "
		+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL, "
		+ " NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20), "
		+ " OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), Descatalogado int, "
		+ " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

	/**
	 * Keyed by TipoOperacion and Serie together. The same Serie text under two TipoOperacion
	 * values is two separate rows, each with its own Contador.
	 */
	public String sqlSeries = "CREATE TABLE IF NOT EXISTS Series "
		+ " ( TipoOperacion int NOT NULL, Serie nvarchar(10) NOT NULL, Contador int,"
		+ " Descripcion nvarchar(50), LongitudRelleno int, "
		+ "\tPRIMARY KEY ( TipoOperacion, Serie ) ) ";

	/**
	 * Imagen is a blob inside each site row, so SELECT * on Sitios reads every image too; naming
	 * the columns avoids that. The row is keyed by CodigoInterno only. Codigo is NOT NULL but not
	 * unique.
	 */
	public String sqlSitios = "CREATE TABLE IF NOT EXISTS Sitios "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoZona nvarchar(20),  "
		+ "CodigoTipo nvarchar(20), CodigoArea nvarchar(20), Orden2 int,  "
		+ "Latitud real, Longitud real, CodigoAlternativo nvarchar(30), PuntoFichaje int,  "
		+ "RegistroPadre int,  CodigoAmbito nvarchar(20),  "
		+ "Imagen blob, rowguid nvarchar(50), Observaciones text, "
		+ " TipoVia nvarchar(20), Direccion1 nvarchar(255), Direccion2 nvarchar(255), Bloque nvarchar(20), "
		+ " Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20), Piso nvarchar(20), "
		+ " Mano nvarchar(20), Poblacion nvarchar(255), Provincia nvarchar(255), CodigoPostal nvarchar(10), "
		+ " Pais nvarchar(255), Telefono nvarchar(20), TelfMovil nvarchar(20), "
		+ " Contacto nvarchar(100), Email nvarchar(225), ImgModif int, RegModif int, "
		+ " CodCliente int, CodigoMunicipio int, URL nvarchar(1000), DescargaManual datetime, "
		+ " RadioGPS int, CodigoOpcional1 nvarchar(60), CodigoOpcional2 nvarchar(60), CodigoOpcional3 nvarchar(60), "
		+ " CodigoOpcional4 nvarchar(60), CodigoOpcional5 nvarchar(60), ReferenciaCatastral nvarchar(60), "
		+ " PRIMARY KEY ( CodigoInterno ) ) ";

	/**
	 * columnasTiposServicios, declared below, names every column of this table except
	 * EstadosImagenesObligatorias. A statement built from that list neither reads nor writes that
	 * column. A column added here has to be added to that list as well if such statements should
	 * carry it.
	 */
	public String sqlTiposServicios = "CREATE TABLE IF NOT EXISTS TiposServicios "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoCuestionario int, "
		+ " IdIcono int, EstadoDefecto int, TraspasoActivos int, Periodicidad int, "
		+ " NumFotosOblig int, NumFirmasOblig int, GrupoEstados int, GrupoTiposIncidencias int, "
		+ " CodigoListaProductos int, CargarListaProductos int, "
		+ " Desechable int, DescargaManual datetime, SitiosHijo int, EstadoObligatorio int, "
		+ " AppPantallaServicioCambioEstado int, EstadosImagenesObligatorias nvarchar(250), "
		+ " PRIMARY KEY ( CodigoInterno )  ) ";

	// lista de columnas de TiposServicios
	public String columnasTiposServicios = " CodigoInterno, Codigo,  Descripcion , CodigoCuestionario , "
		+ " IdIcono , EstadoDefecto , TraspasoActivos , Periodicidad , "
		+ " NumFotosOblig , NumFirmasOblig , GrupoEstados , GrupoTiposIncidencias , "
		+ " CodigoListaProductos , CargarListaProductos , "
		+ " Desechable , DescargaManual , SitiosHijo , EstadoObligatorio , "
		+ " AppPantallaServicioCambioEstado  ";

	/**
	 * The seven D* columns give one int per weekday. Datetime columns such as FechaIni and
	 * HoraInicio get NUMERIC affinity in SQLite, so text dates stay text and numbers stay numbers.
	 * Ordering and range checks only work if one format is used throughout.
	 */
	public String sqlTipServAsc = "CREATE TABLE IF NOT EXISTS TiposServicios_Asociaciones "
		+ " ( CodigoInterno int NOT NULL, CodigoTipoServicio int NOT NULL, CodigoSitio int, "
		+ " CodigoZona nvarchar(20), CodigoTipo nvarchar(20),  CodigoTipoExcluir nvarchar(20), "
		+ " FechaIni datetime, FechaFin datetime, HoraInicio datetime, HoraFin datetime, "
		+ " Duracion int, NumeroServicios int, CodigoCuestionario int, "
		+ " CodigoArea nvarchar(20) , "
		+ " DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int, "
		+ " TipoFrecuencia nvarchar(2), Periodicidad int, CodigoRecorrido int, CodigoAgrupacion nvarchar(50), FiltroRecorrido int, "
		+ " CodigoEmpleado int, CodigoPostal nvarchar(20), Descripcion nvarchar(150), "
		+ " PRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlTipServEst = "CREATE TABLE IF NOT EXISTS TiposServicios_Estados "
		+ " ( CodigoTipoServicio int NOT NULL, CodigoEstado int NOT NULL,  Estado nvarchar(50), NuevoServicio int, Dias int, Hora datetime, Tipo int, "
		+ " PRIMARY KEY ( CodigoTipoServicio, CodigoEstado )  ) ";

	public String sqlTipServInc = "CREATE TABLE IF NOT EXISTS TiposServicios_Incidencias "
		+ " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  "
		+ "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  "
		+ "NuevoServicio int, Dias int, Hora datetime, GrupoIncidencia nvarchar(20), "
		+ " PRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

	public String sqlGrpTipInc = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20),"
		+ " Descatalogado int, Observaciones text,  rowguid nvarchar(50), "
		+ " PRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlGrpTipIncIncidencias = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias_Incidencias "
		+ " ( CodigoGrupo int NOT NULL, CodigoInterno int NOT NULL,"
		+ " CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  "
		+ "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, "
		+ "NuevoServicio int, Dias int, Hora datetime, "
		+ " rowguid nvarchar(50), GrupoIncidencia nvarchar(20), "
		+ " PRIMARY KEY ( CodigoGrupo, CodigoInterno )  ) ";

	public String sqlTipSit = "CREATE TABLE IF NOT EXISTS TiposSitios "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), IdIcono int,  RegistroPadre int, Traspasable int, Direccion int, PadreObligatorio int,  "
		+ " PRIMARY KEY ( Codigo ) ) ";

	public String sqlTurnos = "CREATE TABLE IF NOT EXISTS Turnos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  "
		+ "CodigoHorario int, HoraIni datetime, HoraFin datetime, Area nvarchar(20), "
		+ " PRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlVehiculos = "CREATE TABLE IF NOT EXISTS Vehiculos "
		+ " ( CodigoInterno int NOT NULL, Matricula nvarchar(20), Descripcion nvarchar(100), "
		+ " FechaAlta datetime, FechaBaja datetime, "
		+ " CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int, "
		+ " TipoVehiculo nvarchar(50), TipoRecorrido nvarchar(20), "
		+ " CodigoModem int, CodigoAlmacen_Limpio int, CodigoAlmacen_Sucio int, CodigoAlmacen_DesechableReciclable int, "
		+ " \tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlSitiosCodigos = "CREATE TABLE IF NOT EXISTS Sitios_Codigos "
		+ " ( IdSitio int NOT NULL, Codigo nvarchar(50), Traspasado int, TipoServicio int, DescargaManual datetime, "
		+ "\tPRIMARY KEY ( IdSitio, Codigo ) ) ";

	/**
	 * IdTarea must stay declared exactly as "integer primary key". SQLite accepts AUTOINCREMENT
	 * only on an INTEGER PRIMARY KEY, so writing int here would make the statement fail. With
	 * AUTOINCREMENT an id is never given out twice, even after the row with the largest id is
	 * deleted. The PDA_Tareas_* tables carry IdTarea in their keys, so a reused id would attach
	 * leftover child rows to a new task.
	 */
	public String sqlTareas = "CREATE TABLE IF NOT EXISTS PDA_Tareas "
		+ " ( IdTarea integer primary key autoincrement,  IdSitio int, Fecha datetime, HoraIni datetime, HoraFin datetime,  "
		+ "CodigoZona nvarchar(20), CodigoArea nvarchar(20),   "
		+ "TipoServicio int, Estado int, CodigoEmpleado int, CodigoVehiculo int,  "
		+ "Observaciones text, Traspasado int, CodigoCuestionario int,  "
		+ "Serie nvarchar(10), Numero int, NumeroServicio int,  "
		+ "GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int, RowGuid nvarchar(50),  "
		+ "Incd_Serie nvarchar(10), Incd_Numero int, Proveedor int, EnEspera int, Periodicidad int,  "
		+ "CodigoSeguimiento nvarchar(30), CodCliente int, Incd_CodEstado int,  "
		+ "CodigoContenedor int, GrupoEstados int, GrupoTiposIncidencias int,  "
		+ "Unidades int, CodigoRecorrido int, CodigoAgrupacion String,  "
		+ "GrupoServicios nvarchar(30), NumLineaCausaProblema int, ParteServicios int,  "
		+ "SitiosHijo nvarchar(1000), HoraModificado datetime, CodSegAdicional nvarchar(30)) ";

	/**
	 * Files are numbered per task by NumeroFichero. With no foreign key, deleting the task row
	 * leaves these rows behind.
	 */
	public String sqlTarFicheros = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Ficheros "
		+ " ( IdTarea int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  "
		+ "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  "
		+ "DescManual int, TipoDocumento nvarchar(20), RowIdSvc nvarchar(50), "
		+ "\tPRIMARY KEY ( IdTarea, NumeroFichero ) ) ";

	/**
	 * A task can hold several incidents of the same TipoServicio and TipoIncidencia, told apart by
	 * NumIncidencia.
	 */
	public String sqlTarInc = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Incidencias "
		+ " ( IdTarea int NOT NULL, TipoServicio int NOT NULL, TipoIncidencia int NOT NULL, NumIncidencia int NOT NULL,  "
		+ "Observaciones text, Traspasado int, CodigoCalif int, NumFichero int, RowGuid nvarchar(50), GrupoTiposIncidencias int,  "
		+ "FechaPrevistaFinIncidencia datetime, rowIdFichero nvarchar(50), RowIdSvc nvarchar(50), "
		+ " PRIMARY KEY ( IdTarea, TipoServicio, TipoIncidencia, NumIncidencia )  ) ";

	/**
	 * One answer per task and question. Storing a second answer for the same question needs an
	 * update. RespuestaMemo is a separate column from Respuesta.
	 */
	public String sqlTarResp = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Respuestas "
		+ " ( IdTarea int NOT NULL, CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), RespuestaMemo nvarchar(2000), "
		+ "NumeroFichero int, NumeroFicheroFirma int, Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50),  "
		+ "NoVisible int, NoAplica int, "
		+ "NoPeriodicidad int, Periodicidad int,  "
		+ "FormasPlano nvarchar(4000), FechaModificado datetime, RowIdSvc nvarchar(50), "
		+ " PRIMARY KEY ( IdTarea, CodigoCuestionario, NumeroPregunta ) ) ";

	/**
	 * EsSalida sits in the key next to the parte line, so a question is stored once per EsSalida
	 * value on each line.
	 */
	public String sqlFichajeResp = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios_Respuestas "
		+ " ( IdParte int NOT NULL, NumeroLinea int NOT NULL, EsSalida int NOT NULL, "
		+ " CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  Respuesta nvarchar(1024), Observaciones text, Traspasado int,"
		+ " CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  NumeroFichero int, "
		+ "\tPRIMARY KEY ( IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

	/**
	 * The key columns here are not declared NOT NULL. SQLite lets a non-integer primary key column
	 * hold NULL, and NULLs never count as equal. So rows with a NULL Serie, Numero or
	 * NumeroServicio are all accepted and never replace one another. Inserting ('A', NULL, 1)
	 * twice leaves two rows.
	 */
	public String sqlServPend = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  "
		+ "CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   "
		+ "TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int,  "
		+ "RowGuid nvarchar(50), "
		+ "Incd_Serie nvarchar(10), Incd_Numero int,  "
		+ "CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  "
		+ "CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int, NuevoServicio int, CodigoRecorrido int, CodigoAsociacion int, CodSegAdicional nvarchar(30), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

	public String sqlServPendResp = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Respuestas "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  "
		+ "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000), NumeroFichero int, FormasPlano nvarchar(4000),  "
		+ "FechaCarga datetime, NumeroFicheroFirma int, FechaModificado datetime, "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

	/**
	 * An employee can hold one IdEmpleadoFichaje for each IdTermFichaje. IdTermFichaje may be
	 * NULL, and NULL rows for the same employee never collide.
	 */
	public String sqlEmplCod = "CREATE TABLE IF NOT EXISTS Empleados_CodigosFichaje "
		+ " ( CodigoEmpleado int NOT NULL, IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(30),"
		+ "\tPRIMARY KEY ( CodigoEmpleado, IdTermFichaje ) ) ";

	public String sqlMotivos = "CREATE TABLE IF NOT EXISTS Motivos "
		+ " ( CodigoInterno int NOT NULL, TipoMotivo int, Codigo nvarchar(20), Descripcion nvarchar(100), BloquearFichajes int, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlHorarios = "CREATE TABLE IF NOT EXISTS Horarios "
		+ " ( IdHorario int NOT NULL, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),"
		+ "\tPRIMARY KEY ( IdHorario ) ) ";

	public String sqlHorariosLin = "CREATE TABLE IF NOT EXISTS HorariosLin "
		+ " ( IdHorario int NOT NULL, NumLinea int NOT NULL, FechaIni datetime, FechaFin datetime, HoraIni datetime, HoraFin datetime,  "
		+ "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  "
		+ "Defecto int, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),  "
		+ "MargenEntradaMinutos int, MargenSalidaMinutos int, "
		+ "MargenEntradaAntes int, MargenEntradaDespues int, MargenSalidaAntes int, MargenSalidaDespues int, "
		+ " \tPRIMARY KEY ( IdHorario, NumLinea ) ) ";

	/**
	 * IdFichaje follows the same AUTOINCREMENT rule as IdTarea, and the rows in
	 * PDA_FichajeEmpleado_Respuestas and PDA_FichajeEmpleado_Ficheros are keyed by it. Entry and
	 * exit data share one row, Entd_ and Sald_ columns side by side. A row can exist with only one
	 * side filled, because none of these columns is NOT NULL.
	 */
	public String sqlPdaFichajeEmpl = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado "
		+ " ( IdFichaje integer primary key autoincrement, CodigoEmpleado int, CodigoTurno int, Fecha datetime, "
		+ " IdSitioEntrada int, HoraEntrada datetime, MotivoEntrada int, "
		+ " IdSitioSalida int, HoraSalida datetime, MotivoSalida int, TipoServicio int, TipoServicio_Salida int, "
		+ " Traspasado int, Serie nvarchar(10), Numero int, NumeroLinea int, RowGuid nvarchar(50), "
		+ " Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int, "
		+ " Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int ) ";

	/**
	 * EsSalida is part of the key. The same question can therefore be answered once for each
	 * EsSalida value of a fichaje, and a second answer with the same EsSalida collides.
	 */
	public String sqlFichjEmpResp = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Respuestas "
		+ " ( IdFichaje int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  "
		+ "Respuesta nvarchar(1024), Observaciones text, Traspasado int,  "
		+ "CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int,  "
		+ "RespuestaMemo nvarchar(2000),  NumeroFichero int, "
		+ "\tPRIMARY KEY ( IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta ) ) ";

	public String sqlPdaTraspAct = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos "
		+ " ( IdTraspaso integer primary key autoincrement, Fecha datetime, Hora datetime,  TipoActivo int, "
		+ "CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  "
		+ "Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, Serv_RowGuid nvarchar(50), Serv_IdTarea int,  "
		+ "Traspasado int, Serie nvarchar(10), Numero int, RowGuid nvarchar(50) ) ";

	public String sqlPdaTraspActLin = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos_Lineas "
		+ " ( IdTraspaso integer NOT NULL, NumeroLinea int NOT NULL, TipoActivo int, CodigoActivo int, "
		+ " Hora datetime, Observaciones nvarchar(1000), Traspasado int, "
		+ "\tPRIMARY KEY ( IdTraspaso, NumeroLinea ) ) ";

	/**
	 * One row per Tabla. Recording a sync for a table already listed needs an UPDATE or a replace.
	 */
	public String sqlPdaInfoSync = "CREATE TABLE IF NOT EXISTS PDA_InfoSync "
		+ " ( Tabla nvarchar(100), NumRegistros int, UltimaSync datetime, UltimoError datetime, "
		+ "\tPRIMARY KEY ( Tabla ) ) ";

	/**
	 * The id is the only key. Two positions with the same FechaHora, or the same coordinates, are
	 * both kept.
	 */
	public String sqlPdaPosiciones = "CREATE TABLE IF NOT EXISTS PDA_PosicionesGps "
		+ " ( IdPosicion integer primary key autoincrement, Latitud real, Longitud real, FechaHora datetime ) ";

	public String sqlTiposIncd = "CREATE TABLE IF NOT EXISTS TiposIncidencias "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoCuestionario int,"
		+ " IdIcono int, EstadoDefecto int, TipoActivo int, "
		+ " Area nvarchar(20), GrupoEstados int, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlTiposIncd_Estd = "CREATE TABLE IF NOT EXISTS TiposIncidencias_Estados "
		+ " ( CodigoTipoIncidencia int NOT NULL, CodigoEstado int NOT NULL, Codigo nvarchar(20), Estado nvarchar(100),  Color nvarchar(20),"
		+ " IdIcono int, Orden int, Apertura int, Cierre int, Area nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoTipoIncidencia, CodigoEstado ) ) ";

	/**
	 * Both key columns are NOT NULL, so every incident needs a Serie and a Numero. The same Numero
	 * may repeat under another Serie.
	 */
	public String sqlSegIncd = "CREATE TABLE IF NOT EXISTS Incidencias "
		+ " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, FechaApertura datetime, HoraApertura datetime,  "
		+ " TipoIncidencia int, IdIcono int, CodigoEstado int, CodigoCalificacion int, CodigoZona nvarchar(20),  "
		+ " CodigoSitio int, CodigoVehiculo int, CodigoEmpleado int, CodigoCliente int, Area nvarchar(20),  "
		+ " CodigoCuestionario int, Observaciones text, CodigoOficio nvarchar(20),   CodigoSeguimiento nvarchar(30),"
		+ " rowguid nvarchar(50), GrupoEstados int, "
		+ "\tPRIMARY KEY ( Serie, Numero ) ) ";

	public String sqlOficios = "CREATE TABLE IF NOT EXISTS Oficios "
		+ " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), Observaciones text, "
		+ "\tPRIMARY KEY ( Codigo )  ) ";

	public String sqlTiposProductos = "CREATE TABLE IF NOT EXISTS TiposProductos "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), CodigoCuestionario int, NumeroSerie int, Lote int, "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	public String sqlProductos = "CREATE TABLE IF NOT EXISTS Productos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoTipo nvarchar(20), CodigoArea nvarchar(20),  "
		+ "CodigoProveedor int, PrecioVenta real, PrecioCompra real, CodigoBarras nvarchar(20),  Desechable int, Reciclable int, MaxDiasTransito int, Consumible int, Stock int,  "
		+ "NumeroSerie int, Lote int, DescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	/**
	 * Lines are numbered per task. Cantidad and CantidadSugerida are real, so fractional
	 * quantities are kept as given.
	 */
	public String sqlTarProdt = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Productos "
		+ " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  "
		+ "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   "
		+ "Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50),  "
		+ "NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  "
		+ "FechaInicio datetime, FechaFin datetime, RowIdSvc nvarchar(50), "
		+ "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

	public String sqlProveedores = "CREATE TABLE IF NOT EXISTS Proveedores "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), "
		+ "\tNombreProveedor nvarchar(255), NombreComercial nvarchar(255),"
		+ "\tDireccion1 nvarchar(255), Direccion2 nvarchar(255),"
		+ "\tCodPostal nvarchar(10), Poblacion nvarchar(255),"
		+ "\tProvincia nvarchar(255), Telefono1 nvarchar(20),"
		+ "\tEmail nvarchar(255), PersonaContacto nvarchar(255), CodigoZona nvarchar(20), CodigoArea nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlAmbt = "CREATE TABLE IF NOT EXISTS Ambitos "
		+ " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), CodigoAlternativo nvarchar(20), Color nvarchar(15), "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	public String sqlSitios_Ambt = "CREATE TABLE IF NOT EXISTS Sitios_Ambitos "
		+ " ( CodigoSitio int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoSitio, CodigoAmbito ) ) ";

	/**
	 * IdParte is an AUTOINCREMENT rowid alias. PDA_PartesTrabajo_Servicios and
	 * PDA_PartesTrabajo_Inasistencias number their lines under it. Firma is a blob in this row, so
	 * selecting every column also reads the signature bytes.
	 */
	public String sqlPartTrabj = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo "
		+ " ( IdParte integer primary key autoincrement,  Fecha datetime, HoraInicio datetime, HoraFin datetime, HoraModificado datetime,  "
		+ "CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  Finalizado int, HoraEntrada datetime, HoraSalida datetime, Traspasado int,  "
		+ "Area nvarchar(20), Serie nvarchar(10), Numero int, RowGuid nvarchar(50),  "
		+ "Firma blob, Incompleto int ) ";

	public String sqlPartTrabj_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Historico "
		+ " ( Serie nvarchar(10), Numero int,  Fecha datetime, HoraInicio datetime, HoraFin datetime,  "
		+ "HoraEntrada datetime, HoraSalida datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  "
		+ "Finalizado int, Area nvarchar(20), RowGuid nvarchar(50),  "
		+ "Firma blob, PDA_IdParte int, "
		+ "\tPRIMARY KEY ( Serie, Numero ) ) ";

	public String sqlPartTrabj_Serv_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Historico "
		+ " ( Serie nvarchar(10), Numero int, NumeroLinea int,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  "
		+ "CodigoEmpleado int, CodigoVehiculo int, CodigoSitio int, CodigoRecorrido int,  CodigoZona nvarchar(20), "
		+ "TipoServicio int, TipoServicio_Salida int, Observaciones text,  Area nvarchar(20), RowGuid nvarchar(50), "
		+ "CodigoSitio_Salida int,  "
		+ "PDA_IdParte int, PDA_NumeroLinea int, "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

	public String sqlPartTrabj_Inast_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Inasistencias_Historico "
		+ " ( Serie nvarchar(10), Numero int, NumeroLinea int,  Motivo int, CodigoEmpleado int, Observaciones text,  Area nvarchar(20), RowGuid nvarchar(50),  "
		+ "PDA_IdParte int, PDA_NumeroLinea int,  "
		+ "Parcial int, Horas real, "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

	public String sqlPartTrabj_Serv = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios "
		+ " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  "
		+ "CodigoEmpleado int, CodigoSitio int, CodigoZona nvarchar(20), Observaciones text,  TipoServicio int, TipoServicio_Salida int,  "
		+ "Traspasado int, Area nvarchar(20), RowGuid nvarchar(50), Incompleto int,  "
		+ "FirmaEntrada nvarchar(255), FirmaSalida nvarchar(255),  "
		+ "Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int,  "
		+ "Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int, "
		+ "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

	public String sqlPartTrabj_Inast = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Inasistencias "
		+ " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  CodigoEmpleado int, Motivo int, Observaciones text,  "
		+ "Traspasado int, Area nvarchar(20), RowGuid nvarchar(50),  "
		+ "Parcial int, Horas real, "
		+ "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) ";

	public String sqlGrupSrv = "CREATE TABLE IF NOT EXISTS GruposServicios "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), RequiereCodSegAdicional int, "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	public String sqlGrupSrvL = "CREATE TABLE IF NOT EXISTS GruposServiciosLin "
		+ " ( CodigoGrupo nvarchar(20) NOT NULL, TipoServicio int NOT NULL,  CodigoCuestionario int NOT NULL, Periodicidad int NOT NULL, DescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad )  ) ";

	public String sqlTpSrvFl = "CREATE TABLE IF NOT EXISTS TiposServicios_Ficheros "
		+ " ( TipoServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
		+ "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  "
		+ "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  "
		+ "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( TipoServicio, NumeroFichero )  ) ";

	public String sqlPerdc = "CREATE TABLE IF NOT EXISTS Periodicidades "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlCuest = "CREATE TABLE IF NOT EXISTS Cuestionarios "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100), Area nvarchar(20), EstadosImagenesObligatorias nvarchar(250), "
		+ "\tPRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlSitFl = "CREATE TABLE IF NOT EXISTS Sitios_Ficheros "
		+ " ( CodigoSitio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
		+ "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  "
		+ "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  "
		+ "HoraModif datetime, DescargaManual datetime, TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoSitio, NumeroFichero )  ) ";

	public String sqlClie = "CREATE TABLE IF NOT EXISTS Clientes "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), "
		+ "\tNombreCliente nvarchar(255), NombreComercial nvarchar(255), "
		+ "\tDireccion1 nvarchar(255), Direccion2 nvarchar(255), "
		+ "\tCodPostal nvarchar(10), Poblacion nvarchar(255), "
		+ "\tProvincia nvarchar(255), Telefono1 nvarchar(20), Telefono2 nvarchar(20), "
		+ "\tEmail nvarchar(255), PersonaContacto nvarchar(255), "
		+ "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), "
		+ "\tBloque nvarchar(20), Portal nvarchar(20), Letra nvarchar(20), Escalera nvarchar(20),  "
		+ "\tPiso nvarchar(20), Mano nvarchar(20), Pais nvarchar(255), TipoVia nvarchar(20), "
		+ "\tDescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlTipServCalif = "CREATE TABLE IF NOT EXISTS TiposServicios_CalifIncd "
		+ " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  CodigoCalificacion nvarchar(20), Calificacion nvarchar(100),  "
		+ "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  Valor real, "
		+ "\tPRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) ";

	public String sqlTipSitTipServ = "CREATE TABLE IF NOT EXISTS TiposSitios_TiposServicios "
		+ " ( CodigoTipoSitio nvarchar(20) NOT NULL, CodigoArea nvarchar(20) NOT NULL, TipoServicio int NOT NULL,"
		+ "\tPRIMARY KEY ( CodigoTipoSitio, CodigoArea, TipoServicio ) ) ";

	public String sqlTarRec = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Recursos "
		+ " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  TipoLinea int, Codigo nvarchar(20), CodigoInterno int,  CodigoOficio nvarchar(20), Unidades int,  "
		+ "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50), "
		+ "NumContacto int,  "
		+ "HoraInicio datetime, HoraFin datetime, RowIdSvc nvarchar(50), "
		+ "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

	public String sqlEmplExt = "CREATE TABLE IF NOT EXISTS EmpleadosExternos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20), CodigoArea nvarchar(20),  "
		+ "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  "
		+ "CodigoTurno int,  CodigoHorario int, Nif nvarchar(20) ,  rowguid nvarchar(50), ImgModif int, RegModif int, Imagen blob, Observaciones text, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlGrupEmpl = "CREATE TABLE IF NOT EXISTS GruposEmpleados "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), "
		+ " MargenFichajes int, "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	/**
	 * TipoProducto and GrupoEmpleados sit in the key but may be NULL, and NULLs are never equal in
	 * a key check. Two rows with the same TipoLinea, CodigoEmpleado and CodigoProducto and a NULL
	 * TipoProducto are therefore both accepted. Spotting such a duplicate takes a query; the key
	 * will not reject it.
	 */
	public String sqlPrdNoEntg = "CREATE TABLE IF NOT EXISTS ProductosNoEntregar "
		+ " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL, "
		+ "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), "
		+ "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

	/**
	 * Same key as ProductosNoEntregar, with the same NULL behaviour. Two limits for the same
	 * product with a NULL GrupoEmpleados can coexist, each with its own Cantidad.
	 */
	public String sqlPrdEntgMax = "CREATE TABLE IF NOT EXISTS ProductosEntregaMax "
		+ " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL,  "
		+ "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), Cantidad int, "
		+ "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) ";

	public String sqlContd = "CREATE TABLE IF NOT EXISTS Contenedores "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  "
		+ "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoMunicipio int,  "
		+ "  PuntoRecogida int, Latitud real, Longitud real,  "
		+ "\tTipoContenedor nvarchar(20), Municipio nvarchar(200),  "
		+ "\tDescPuntoRecogida nvarchar(200), DescTipoContenedor nvarchar(200), rowguid nvarchar(50), "
		+ "\t\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlLProd = "CREATE TABLE IF NOT EXISTS ListasProductos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  Descatalogado int, CodigoArea nvarchar(20), rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlLProdLins = "CREATE TABLE IF NOT EXISTS ListasProductos_Lineas "
		+ " ( CodigoLista int NOT NULL, NumLinea int NOT NULL, CodigoProducto int NOT NULL,  "
		+ " Unidades real, Observaciones nvarchar(255), rowguid nvarchar(50), Precio real, Orden int,  "
		+ " DescargaManual datetime, DtoVenta real, "
		+ "\tPRIMARY KEY ( CodigoLista, NumLinea ) ) ";

	public String sqlLProdGEmp = "CREATE TABLE IF NOT EXISTS ListasProductos_GruposEmpleados "
		+ " ( CodigoLista int NOT NULL, GrupoEmpleados nvarchar(20) NOT NULL, rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( CodigoLista, GrupoEmpleados )  ) ";

	/**
	 * Keyed by CodigoInterno. IdTerminal is NOT NULL but not unique, so two rows may carry the
	 * same IdTerminal.
	 */
	public String sqlTerm = "CREATE TABLE IF NOT EXISTS Terminales "
		+ " ( CodigoInterno int NOT NULL, IdTerminal nvarchar(20) NOT NULL, Descripcion nvarchar(100),  "
		+ "SerieServicios nvarchar(10), CodigoEmpleado int,  Area nvarchar(20), Imei nvarchar(20), Telefono nvarchar(20), PassTerminal nvarchar(200),  "
		+ "PassTerminal_Hash nvarchar(500), "
		+ "\tPRIMARY KEY ( CodigoInterno )  ) ";

	/**
	 * One row per service. Setting a different CodTerminal for a service already present needs an
	 * UPDATE or a replace; a second INSERT fails.
	 */
	public String sqlAsignServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarServicios "
		+ " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodTerminal int NOT NULL, Traspasado int,  "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

	public String sqlServCompl = "CREATE TABLE IF NOT EXISTS Servicios_Completados "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  "
		+ "CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   "
		+ "TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  Observaciones text, CodigoCuestionario int,  "
		+ "RowGuid nvarchar(50), "
		+ "Incd_Serie nvarchar(10), Incd_Numero int,  "
		+ "CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  "
		+ "CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int,  "
		+ "GrupoServicios nvarchar(30), NumLineaCausaProblema int,  "
		+ "CodigoAsociacion int, CodSegAdicional nvarchar(30), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

	/**
	 * The key includes CodigoOficio, which may be NULL. Rows with a NULL CodigoOficio therefore
	 * never collide.
	 */
	public String sqlSrvCmplIncd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Incidencias "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  GrupoTiposIncidencias int,"
		+ " FechaPrevistaFinIncidencia datetime, "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

	public String sqlSrvCmplPrd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Productos "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, CodigoProducto int,  Descripcion nvarchar(200), CantidadSugerida real, Cantidad real,"
		+ " PrecioVenta real, PrecioCompra real, "
		+ " DtoVenta real, DtoCompra real, Observaciones text, EsCompra int, "
		+ " NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20), "
		+ " FechaInicio datetime, FechaFin datetime,  "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

	public String sqlSrvCmplResp = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Respuestas "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  "
		+ "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int, "
		+ "\tRespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, FormasPlano nvarchar(4000), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

	public String sqlSrvCmplFls = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Ficheros "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
		+ "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  "
		+ "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumeroFichero ) ) ";

	public String sqlTraspPend = "CREATE TABLE IF NOT EXISTS Traspasos_Pendientes "
		+ " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  CodigoArea nvarchar(20), Fecha datetime, Hora datetime,  TipoActivo int, "
		+ "CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  IdTerminal int, Traspasado int, FechaAlta datetime, "
		+ "FechaModificado datetime,  UsuarioAlta nvarchar(250), UsuarioModificado nvarchar(250),  Serv_Serie nvarchar(10), "
		+ "Serv_Numero int, Serv_NumServicio int, rowguid nvarchar(50),  "
		+ "Serv_Serie2 nvarchar(10), Serv_Numero2 int, Serv_NumServicio2 int,  "
		+ "\tPRIMARY KEY ( Serie, Numero ) ) ";

	public String sqlTraspLinsPend = "CREATE TABLE IF NOT EXISTS TraspasosLineas_Pendientes "
		+ " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroLinea int NOT NULL,  TipoActivo int, CodigoActivo int, Hora datetime,  "
		+ "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50),  "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) ";

	public String sqlPlanos = "CREATE TABLE IF NOT EXISTS Planos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), CodigoArea nvarchar(20),  rowguid nvarchar(50),"
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlEmplHue = "CREATE TABLE IF NOT EXISTS Empleados_Huellas "
		+ " ( CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, DatosHuella text, Traspasado int, Borrado int, FechaModificado datetime, FpDbActualizado int, "
		+ " rowguid nvarchar(50),"
		+ "\tPRIMARY KEY ( CodigoEmpleado, NumeroHuella ) ) ";

	public String sqlRelcHueFpDb = "CREATE TABLE IF NOT EXISTS Relacion_Huellas_FpDb "
		+ " ( IdHuella int NOT NULL, CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, "
		+ "PRIMARY KEY ( IdHuella, CodigoEmpleado, NumeroHuella ) ) ";

	public String sqlTipSitFl = "CREATE TABLE IF NOT EXISTS TiposSitios_Ficheros "
		+ " ( CodigoTipoSitio nvarchar(20) NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
		+ "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  "
		+ "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  "
		+ "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoTipoSitio, NumeroFichero )  ) ";

	public String sqlCalifIncd = "CREATE TABLE IF NOT EXISTS CalificacionIncidencias "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL, Calificacion nvarchar(100) NOT NULL,  "
		+ "Color nvarchar(100), IdIcono int, Orden int,  Valor real, Area nvarchar(20), "
		+ "\tPRIMARY KEY ( CodigoInterno )  ) ";

	public String sqlIncdCerr = "CREATE TABLE IF NOT EXISTS PDA_Incidencias_Cerradas "
		+ " ( Serie nvarchar(10) NOT NULL, Numero nvarchar(100) NOT NULL, "
		+ "\tFechaCierre datetime, HoraCierre datetime, Cerrada int, "
		+ " \tCodigoEstado int, Observaciones nvarchar(1000), rowguid nvarchar(50), Traspasado int, "
		+ "\tPRIMARY KEY ( Serie, Numero )  ) ";

	public String sqlEmplFTurn = "CREATE TABLE IF NOT EXISTS Empleados_FiltrosTurnos "
		+ " ( CodigoEmpleado int NOT NULL, CodigoTurno int NOT NULL, "
		+ "\tPRIMARY KEY ( CodigoEmpleado, CodigoTurno ) ) ";

	public String sqlMunicp = "CREATE TABLE IF NOT EXISTS Municipios "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Municipio nvarchar(200),  CodPostal nvarchar(20), "
		+ "PersonaContacto nvarchar(200),  Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), Email nvarchar(200),  "
		+ "CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  Latitud real, Longitud real, Observaciones nvarchar(1000),  "
		+ "rowguid nvarchar(50), Provincia nvarchar(200), "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	/**
	 * The id is the only key, so repeated log messages are all kept in insert order of IdLog.
	 */
	public String sqlLogHuell = "CREATE TABLE IF NOT EXISTS PDA_LogHuellas "
		+ " ( IdLog integer primary key autoincrement, "
		+ " Fecha datetime, Hora datetime, NumError int, Mensaje nvarchar(512), Calidad int, CodEmpleado int ) ";

	public String sqlGrupIncd = "CREATE TABLE IF NOT EXISTS GruposIncidencias "
		+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, Area nvarchar(20), "
		+ "\tPRIMARY KEY ( Codigo ) ) ";

	public String sqlRecord = "CREATE TABLE IF NOT EXISTS Recorridos "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  "
		+ " CodigoZona nvarchar(20), CodigoArea nvarchar(20), TipoRecorrido nvarchar(20),  IdIcono int, TipoFrecuencia nvarchar(2), Frecuencia int,  "
		+ "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), "
		+ "ComportamientoFestivos int, "
		+ "\tPRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlRecordLin = "CREATE TABLE IF NOT EXISTS RecorridosLin "
		+ " ( CodigoRecorrido int NOT NULL, NumLinea int NOT NULL, Orden int,  TipoPunto int, CodigoSitio int,  "
		+ "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  Observaciones nvarchar(1000), rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( CodigoRecorrido, NumLinea ) ) ";

	public String sqlRecordTipServ = "CREATE TABLE IF NOT EXISTS Recorridos_TiposServicios "
		+ " ( CodigoRecorrido int NOT NULL, CodigoTipoServicio int NOT NULL, rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( CodigoRecorrido, CodigoTipoServicio ) ) ";

	/**
	 * The key leaves out PSerie, PNumero, NumeroLinea and EsSalida even though they are NOT NULL.
	 * Only one row is kept per service question, whichever parte line or EsSalida value it came
	 * from. A second insert for the same Serie, Numero, NumeroServicio, CodigoCuestionario and
	 * NumeroPregunta fails, even if it differs only in EsSalida.
	 */
	public String sqlPartTrabj_Serv_Resp_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico "
		+ " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  "
		+ "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255),  Observaciones nvarchar(1000), CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), "
		+ " \tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) ";

	public String sqlPdaRevFj = "CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes "
		+ " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL, "
		+ " Fecha datetime, CodigoEmpleado int, "
		+ "CodigoSitio int, CodigoSitio_Salida int,  TipoServicio int, TipoServicio_Salida int,  "
		+ "HoraEntrada datetime, HoraSalida datetime, rowguid nvarchar(50), Traspasado int, "
		+ " PRIMARY KEY ( PSerie, PNumero, NumeroLinea ) ) ";

	/**
	 * The key is PSerie, PNumero, NumeroLinea and rowguid; the question and service columns are
	 * not part of it. rowguid may be NULL, and rows with a NULL rowguid never collide, so any
	 * number of them can be stored for the same line.
	 */
	public String sqlPdaRevFjResp = " CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes_Respuestas "
		+ " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  "
		+ "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255), TipoServicio int, CodigoEmpleado int,"
		+ "\tFecha datetime, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), Traspasado int, "
		+ " PRIMARY KEY ( PSerie, PNumero, NumeroLinea, rowguid ) ) ";

	public String sqlSvPendRec = " CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Recursos "
		+ " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, "
		+ "\tTipoLinea int, Codigo nvarchar(20), CodigoInterno int, Unidades int, "
		+ "\tObservaciones nvarchar(1000), NumeroSerie nvarchar(30), Lote nvarchar(30),  "
		+ "  HoraInicio datetime, HoraFin datetime, rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) ";

	public String sqlCalend = " CREATE TABLE IF NOT EXISTS Calendario_Laboral "
		+ " ( IdFecha int NOT NULL, FechaIni datetime, FechaFin datetime, Festivo int,  "
		+ "\tDescripcion nvarchar(100), rowguid nvarchar(50), Area nvarchar(20), "
		+ "\tPRIMARY KEY ( IdFecha ) ) ";

	public String sqlGrpEstd = " CREATE TABLE IF NOT EXISTS GruposEstados "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoArea nvarchar(20), EstadoDefecto int, Observaciones nvarchar(1000), "
		+ " EstadoObligatorio int, rowguid nvarchar(50),  "
		+ " PRIMARY KEY ( CodigoInterno ) ) ";

	public String sqlGrpEstdLin = " CREATE TABLE IF NOT EXISTS GruposEstados_Estados "
		+ " ( CodigoGrupo int NOT NULL, CodigoEstado int NOT NULL, "
		+ " Codigo nvarchar(20), Estado nvarchar(100), Tipo int, Orden int, "
		+ " EstadosPermitidos nvarchar(500), Apertura int, rowguid nvarchar(50), "
		+ " TiposDocsObligatorios nvarchar(255), PasswordAsignar nvarchar(20), Color nvarchar(15),  "
		+ "CambioAutoDesdeEstados nvarchar(100), CambioAutoGPSEntrarEn int, CambioAutoGPSSalirDe int, CambioAutoMinutos int,  "
		+ " PRIMARY KEY ( CodigoGrupo, CodigoEstado ) ) ";

	public String sqlEmplHor = " CREATE TABLE IF NOT EXISTS Empleados_Horarios "
		+ " ( CodigoEmpleado int NOT NULL, NumLinea int NOT NULL, "
		+ " CodigoHorario int, NoLaborable int,  FechaInicio datetime, FechaFin datetime, rowguid nvarchar(50),  "
		+ " PRIMARY KEY ( CodigoEmpleado, NumLinea ) ) ";

	/**
	 * At most one row per task.
	 */
	public String sqlSvcDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Tareas_DatosIncompletos "
		+ " ( IdTarea int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  "
		+ " PRIMARY KEY ( IdTarea ) ) ";

	public String sqlCodigosAdicionales = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CodigosAdicionales "
		+ " ( IdTarea int NOT NULL, NumLinea int NOT NULL,   "
		+ "Codigo nvarchar(100), Cantidad int,   "
		+ "Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50), "
		+ "\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

	/**
	 * IdParteServicio is an AUTOINCREMENT rowid alias, and the Pda_Partes_Servicios_* tables key
	 * their rows by it. Serie and Numero carry no key or unique constraint here, so two rows may
	 * share them.
	 */
	public String sqlPdaPartesServicios = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios "
		+ " ( IdParteServicio integer primary key autoincrement,  Serie nvarchar(10), Numero int, Fecha datetime,  "
		+ "CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  "
		+ "Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  Finalizado int, "
		+ "Traspasado int,  "
		+ "fechaContadorSegundos datetime, segundosDuracion int ) ";

	public String sqlPdaPartesServiciosIncidencias = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Incidencias "
		+ " ( IdParteServicio int NOT NULL, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  "
		+ "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  Traspasado int, NumFichero int,"
		+ " Unidades int, "
		+ " PRIMARY KEY ( IdParteServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

	/**
	 * At most one row per IdParteServicio.
	 */
	public String sqlPdaPartesServiciosDatIcomp = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_DatosIncompletos "
		+ " ( IdParteServicio int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  "
		+ " PRIMARY KEY ( IdParteServicio ) ) ";

	public String sqlPartesServPend = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Pendientes "
		+ " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  "
		+ "Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  ObservacionesAdicionales text, "
		+ " PRIMARY KEY ( Serie, Numero ) ) ";

	public String sqlPartesServCompletados = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados "
		+ " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, "
		+ "Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int, "
		+ " PRIMARY KEY ( Serie, Numero ) ) ";

	public String sqlPartesServCompletadosIncidencias = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Incidencias "
		+ " ( Serie nvarchar(10), Numero int, TipoServicio int, TipoIncidencia int,  CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  "
		+ "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50), "
		+ " PRIMARY KEY ( Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) ";

	public String sqlSitiosPadres = "CREATE TABLE IF NOT EXISTS Sitios_Padres "
		+ " ( CodigoSitio int NOT NULL, RegistroPadre int NOT NULL, "
		+ "  CodigoArea nvarchar(100), rowguid nvarchar(50), DescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoSitio, RegistroPadre ) ) ";

	/**
	 * Spelled with a PDA_ prefix while the table holding IdParteServicio is created as
	 * Pda_Partes_Servicios. SQLite ignores case in table names, so both spellings work in queries.
	 * A table differing only in case from an existing one would clash with it.
	 */
	public String sqlPdaPartesServiciosFicheros = "CREATE TABLE IF NOT EXISTS PDA_Partes_Servicios_Ficheros "
		+ " ( IdParteServicio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  "
		+ "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  "
		+ "DescManual int, TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( IdParteServicio, NumeroFichero ) ) ";

	public String sqlPartesServiciosCompletadosFicheros = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Ficheros "
		+ " ( Serie nvarchar(10), Numero int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
		+ "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), "
		+ "TipoDocumento nvarchar(20), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumeroFichero ) ) ";

	public String sqlSitiosContratos = "CREATE TABLE IF NOT EXISTS Sitios_Contratos "
		+ " ( CodigoSitio int NOT NULL, CodigoContrato nvarchar(20), NumLineaContrato nvarchar(20), NumLinea int NOT NULL, TipoServicio int,  "
		+ "Unidades int, CodigoEmpleado int, FechaInicial datetime, FechaFinal datetime, Descatalogado int,  "
		+ "Observaciones text, rowguid nvarchar(50), DescargaManual datetime, "
		+ "\tPRIMARY KEY ( CodigoSitio, NumLinea ) ) ";

	public String sqlGruposServiciosCausasProblemas = "CREATE TABLE IF NOT EXISTS GruposServicios_CausasProblemas "
		+ " ( CodigoGrupo nvarchar(20) NOT NULL, NumLinea int NOT NULL, Causa nvarchar(20),  CodigoProblema nvarchar(20), DescripcionProblema nvarchar(100), CodigoListaProductos int,  "
		+ "Descatalogado int, rowguid nvarchar(50), "
		+ "\tPRIMARY KEY ( CodigoGrupo, NumLinea ) ) ";

	public String sqlPartesServiciosProdt = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos "
		+ " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  "
		+ "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), RowIdServicio nvarchar(50),  "
		+ "ModificadoUsuario int, Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30), "
		+ "\tPRIMARY KEY ( IdParteServicio, NumLinea ) ) ";

	public String sqlPartesServiciosCmplProdt = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos "
		+ " (  Serie nvarchar(10), Numero int, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  "
		+ "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   Observaciones nvarchar(1000), EsCompra int, RowIdServicio nvarchar(50),  "
		+ "ModificadoUsuario int, NumeroSerie nvarchar(30), Lote nvarchar(30), "
		+ "\tPRIMARY KEY ( Serie, Numero, NumLinea ) ) ";

	public String sqlTipServLProd = "CREATE TABLE IF NOT EXISTS TiposServicios_ListasProductos "
		+ " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), ListaProductos int, CodigoArea nvarchar(20), "
		+ "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

	public String sqlAlmacenes = "CREATE TABLE IF NOT EXISTS Almacenes "
		+ " ( CodigoInterno int NOT NULL, Codigo nvarchar(15), Descripcion nvarchar(255), "
		+ " Direccion1 nvarchar(255), Direccion2 nvarchar(255), CodPostal nvarchar(5), Poblacion nvarchar(255), "
		+ " Provincia nvarchar(255), Pais nvarchar(255), PersonaContacto nvarchar(255), "
		+ " Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), EMail nvarchar(255), "
		+ " POperacional nvarchar(15), CodigoZona nvarchar(20), CodigoArea nvarchar(20), "
		+ " Observaciones text, Descatalogado int, rowguid nvarchar(50), "
		+ " \tPRIMARY KEY ( CodigoInterno ) ) ";

	/**
	 * Id is the AUTOINCREMENT rowid alias that the PDA_Almacen_Traspaso_* tables key by.
	 * IdTraspaso is a separate nullable column with no unique constraint.
	 */
	public String sqlPdaAlmacenTraspasos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspasos "
		+ " ( Id integer primary key autoincrement,  IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  "
		+ "CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  Traspasado int, RowGuid nvarchar(50), Parcial int, FechaRegistro datetime ) ";

	/**
	 * One row per Id, Serie and Numero. The same Serie and Numero can be linked under several Id
	 * values, but only once under each.
	 */
	public String sqlPdaAlmacenTraspasosPartesServicios = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_PartesServicios "
		+ " ( Id integer NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  EsCarga int, Traspasado int, RowGuid nvarchar(50), "
		+ " PRIMARY KEY ( Id, Serie, Numero )  ) ";

	public String sqlPdaAlmacenTraspasosMovimientos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos "
		+ " ( Id integer NOT NULL, NumeroLineaMov int NOT NULL,  EsCarga int, CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  "
		+ "CodigoProducto int, Unidades real, UnidadesSugeridas real,  Traspasado int, RowGuid nvarchar(50), FechaLimiteTransito datetime,  "
		+ "Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  "
		+ "PRIMARY KEY ( Id, NumeroLineaMov ) ) ";

	/**
	 * At most one row per Id.
	 */
	public String sqlPdaAlmacenTraspasosDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_DatosIncompletos "
		+ " ( Id int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,  "
		+ " PRIMARY KEY ( Id ) ) ";

	public String sqlAlmacenTraspasosCompletados = "CREATE TABLE IF NOT EXISTS Almacen_Traspasos_Completados "
		+ " ( IdTraspaso int, Fecha datetime, Hora datetime,  ProximosDias int, Desde datetime,  "
		+ "CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  RowGuid nvarchar(50), Parcial int, FechaRegistro datetime, "
		+ " PRIMARY KEY ( IdTraspaso ) ) ";

	/**
	 * Field initializers run before this body, so every statement assigned here is set after those
	 * declared above. All statement strings are in place before _app is stored. app is stored as
	 * given, with no null check.
	 */
	public dbCleanTEC(CleanTECApp app)
	{
		sqlAlmacenTraspasosCompletadosPartesServicios = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_PartesServicios "
			+ " ( IdTraspaso int, Serie nvarchar(10), Numero int, EsCarga int, RowGuid nvarchar(50), "
			+ " PRIMARY KEY ( IdTraspaso, Serie, Numero )  ) ";

		sqlAlmacenTraspasosCompletadosMovimientos = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos "
			+ " ( IdTraspaso int, NumeroLineaMov int, EsCarga int,  CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  "
			+ "CodigoProducto int, Unidades real, UnidadesSugeridas real,  RowGuid nvarchar(50), FechaLimiteTransito datetime,  "
			+ "Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  "
			+ "PRIMARY KEY ( IdTraspaso, NumeroLineaMov ) ) ";

		// Conditions are numbered per question like the other Cuestionarios_* condition tables.
		// Estados is a text column, not a key into any table.
		sqlCuestBlqEst = "CREATE TABLE IF NOT EXISTS Cuestionarios_BloqEstado "
			+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL, "
			+ " Descripcion nvarchar(100), OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), "
			+ " GrupoEstados int, Estados nvarchar(50), "
			+ " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

		sqlTipServNFots = "CREATE TABLE IF NOT EXISTS TiposServicios_NumFotos "
			+ " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), NumFotosOblig int, "
			+ "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) ";

		sqlTipDocs = "CREATE TABLE IF NOT EXISTS TiposDocumentos "
			+ " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, CodigoArea nvarchar(20), "
			+ "\tPRIMARY KEY ( Codigo ) ) ";

		// Only the AUTOINCREMENT Id is unique. The same RowGuid can be logged many times, once per
		// row.
		sqlPdaLogSvc = "CREATE TABLE IF NOT EXISTS PDA_LOG_Servicios "
			+ " ( Id integer primary key autoincrement,  RowGuid nvarchar(50), FechaHora datetime, TipoLog int ) ";

		// Only Id is unique. Several state changes for the same RowGuid are kept, and Id gives
		// their insert order.
		sqlPdaTarCambEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CambioEstado "
			+ " ( Id integer primary key autoincrement,  "
			+ "RowGuid nvarchar(50), FechaHora datetime, CodigoEstado int, Traspasado int ) ";

		sqlProductos_Ambt = "CREATE TABLE IF NOT EXISTS Productos_Ambitos "
			+ " ( CodigoProducto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, "
			+ "\tPRIMARY KEY ( CodigoProducto, CodigoAmbito ) ) ";

		// Fecha and TipoEvento are NOT NULL, so an insert that leaves either out fails. Distance
		// is declared float, which SQLite stores with REAL affinity.
		sqlRegistroBeaconsBluetooth = "CREATE TABLE IF NOT EXISTS Registro_BeaconsBluetooth "
			+ " ( Id integer primary key autoincrement, Fecha datetime NOT NULL, TipoEvento char(1) NOT NULL, "
			+ " BluetoothAddress nvarchar(20), BluetoothName nvarchar(100), NamespaceId nvarchar(20), InstanceId nvarchar(12), "
			+ " Rssi int, TxPower int, Distance float, Traspasado int, rowguid nvarchar(50) ) ";

		// Only HoraInicio is required, so a row may be stored with HoraFin still NULL. Pauses are
		// numbered per IdParteServicio by NumLinea.
		sqlPDAPartesServiciosPausas = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Pausas ( IdParteServicio int NOT NULL,  NumLinea int NOT NULL,  "
			+ "HoraInicio datetime NOT NULL,  HoraFin  datetime,  Traspasado int,  rowguid nvarchar(50),  "
			+ "PRIMARY KEY (IdParteServicio, NumLinea) ) ";

		// One row per site. Saving new values for a site already present needs an UPDATE or a
		// replace.
		sqlTablaSitiosPlagasAux = "CREATE TABLE IF NOT EXISTS Sitios_PlagasAux "
			+ " ( CodigoSitio int NOT NULL,  CodigoProducto int, UnidadesProducto int, AreaTratada nvarchar(255), CodigoAmbito nvarchar(20),  "
			+ "Observaciones text, RespuestasAutoCuestionario text,  "
			+ "DescargaManual datetime,  "
			+ "PRIMARY KEY ( CodigoSitio ) ) ";

		// Same key and numbering as Cuestionarios_Visibilidad. A question with no rows here has no
		// conditions stored in this table.
		sqlCuestOblig = "CREATE TABLE IF NOT EXISTS Cuestionarios_Obligatoriedad "
			+ " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL, "
			+ " NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20), "
			+ " OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), "
			+ " PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) ";

		sqlTablaSitiosContactos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos "
			+ " ( CodigoSitio int NOT NULL, NumContacto int NOT NULL, NombreContacto nvarchar(255) , NombreComercial nvarchar(255) , Cif nvarchar(20) , "
			+ "Alias nvarchar(20) , Direccion1 nvarchar(255) , Direccion2 nvarchar(255) , CodPostal varchar(5) , Poblacion nvarchar(255) , "
			+ "Provincia nvarchar(255) , Telefono1 varchar(20) , Telefono2 varchar(20) , Fax varchar(20) , EMail nvarchar(255) , CodigoZona nvarchar(20) , "
			+ "CodigoArea nvarchar(20) , Observaciones nvarchar(1000) , Funcion nvarchar(255) , Descatalogado int , Visible int , "
			+ "rowguid nvarchar(50), "
			+ "Bloque nvarchar(20) , Portal nvarchar(20) , Letra nvarchar(20) , Escalera nvarchar(20) , Piso nvarchar(20) , Mano nvarchar(20) , "
			+ "Pais nvarchar(255) , TipoVia nvarchar(20) , CodigoCuestionario int , FechaModificado datetime , DescargaManual datetime , "
			+ " RegModif int ,  PRIMARY KEY ( CodigoSitio,NumContacto ) ) ";

		// CodigoAmbito is a key column that may be NULL. A contact can have several rows with a
		// NULL CodigoAmbito.
		sqlSitios_Contactos_Ambitos = "CREATE TABLE IF NOT EXISTS Sitios_Contactos_Ambitos "
			+ " (CodigoSitio int NOT NULL, NumContacto int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, RegModif int , "
			+ "\tPRIMARY KEY ( CodigoSitio,NumContacto, CodigoAmbito ) ) ";

		sqlFchjEmpFich = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Ficheros "
			+ " ( IdFichaje int NOT NULL, EsSalida int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  "
			+ "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50), "
			+ "\tPRIMARY KEY ( IdFichaje, EsSalida, NumeroFichero ) ) ";

		// States are numbered per task by NumLinea, and several rows may share the same
		// CodigoEstado.
		sqlTarGpsEstd = "CREATE TABLE IF NOT EXISTS PDA_Tareas_GpsEstados "
			+ " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  FechaHora datetime, CodigoEstado int,  "
			+ "GpsLatitud real, GpsLongitud real, CellId int, CellLac int, Gps int,   Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50),\tPRIMARY KEY ( IdTarea, NumLinea ) ) ";

		// This table has no primary key, so identical rows are accepted and only the hidden rowid
		// tells them apart. Logging the same evento at the same fecha twice gives two rows.
		sqlEventosDispositivo = "CREATE TABLE IF NOT EXISTS Eventos_Dispositivo "
			+ " ( evento varchar(20) , fecha datetime ) ";

		// No primary key. The same CodigoEmpleado can be inserted any number of times, so a lookup
		// must not expect at most one row per employee.
		sqlEmplActpLegal = "CREATE TABLE IF NOT EXISTS PDA_Empleados_AceptLegal "
			+ " ( CodigoEmpleado int ) ";

		// No primary key. Two rows with the same Idioma and Name can coexist, and a query fetching
		// one value gets whichever row SQLite returns first. Replacing a string therefore means
		// deleting the old row, not only inserting a new one.
		sqlResxStrings = "CREATE TABLE IF NOT EXISTS Resx_Strings "
			+ " ( Idioma varchar(5), Name varchar(255), Value varchar(1024) ) ";

		sqlEmpFl = "CREATE TABLE IF NOT EXISTS Empleados_Ficheros  ( CodigoEmpleado int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  "
			+ "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512), "
			+ " HoraModif datetime, TipoDocumento nvarchar(20), "
			+ "\tPRIMARY KEY ( CodigoEmpleado, NumeroFichero )  ) ";

		// One GrupoEstados per TipoServicio and CodigoArea pair. All three columns are NOT NULL.
		sqlTipServGrp = "CREATE TABLE IF NOT EXISTS TiposServicios_GrupoEstadosAreas  ( TipoServicio int NOT NULL, CodigoArea nvarchar(256) NOT NULL, GrupoEstados int NOT NULL, "
			+ "\tPRIMARY KEY ( TipoServicio, CodigoArea )  ) ";

		// Lote and NumeroSerie are key columns that may be NULL. A product in one almacen can hold
		// several rows with a NULL Lote, because NULLs never collide.
		sqlProductos_LotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Productos_LotesNumerosSerie  ( CodigoAlmacen int NOT NULL, CodigoProducto int NOT NULL, Lote nvarchar(30), "
			+ "NumeroSerie nvarchar(30), DescargaManual datetime, "
			+ "\tPRIMARY KEY ( CodigoAlmacen, CodigoProducto, Lote, NumeroSerie ) ) ";

		sqlPartesServiciosProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos_LotesNumerosSerie "
			+ " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, "
			+ "Traspasado int, \tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

		sqlPartesServiciosCmplProdtLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos_LotesNumerosSerie "
			+ " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, "
			+ "\tPRIMARY KEY ( IdParteServicio, NumLinea, Id ) ) ";

		sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie "
			+ " ( IdInternoTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, "
			+ "Traspasado int, \tPRIMARY KEY ( IdInternoTraspaso, NumeroLineaMov, Id ) ) ";

		sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie = "CREATE TABLE IF NOT EXISTS Almacen_Traspaso_Completado_Movimientos_LotesNumerosSerie "
			+ " ( IdTraspaso int NOT NULL, NumeroLineaMov int NOT NULL, Id int NOT NULL,  Lote nvarchar(30), NumeroSerie nvarchar(30), Cantidad real, "
			+ "\tPRIMARY KEY ( IdTraspaso, NumeroLineaMov, Id ) ) ";

		// Same one-row-per-service key as PDA_AsignarServicios, holding a CodEmpleado instead of a
		// terminal.
		sqlAsignEmpldServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarEmpleadoServicios "
			+ " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  CodEmpleado int NOT NULL, Traspasado int,  "
			+ "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) ";

		// Keyed by CodigoEmpleado alone, so each employee has at most one TagNfc. TagNfc itself is
		// not unique: the same tag value can be stored for two employees.
		sqlAsocTagEmpld = "CREATE TABLE IF NOT EXISTS PDA_AsociarTag_Empleados "
			+ " ( CodigoEmpleado int NOT NULL, TagNfc nvarchar(20) NOT NULL,  "
			+ "\tPRIMARY KEY ( CodigoEmpleado ) ) ";

		// NULL after a column type only restates what SQLite does anyway. It adds no constraint.
		sqlTermConfEmpld = "CREATE TABLE IF NOT EXISTS Terminales_ConfigEmpleados "
			+ " ( CodTerminal int NOT NULL, NumLinea int NOT NULL, Descripcion nvarchar(100) NULL,  ListaEmpleados varchar(1000) NULL, GruposEmpleados varchar(1000) NULL, "
			+ "OpcionesInicio text, Filtros text, Parametros text, rowguid nvarchar(50), Orden int,  "
			+ "\tPRIMARY KEY ( CodTerminal, NumLinea ) ) ";

		// Stored after every statement string is assigned. None of the strings depend on it.
		_app = app;
	}
}
