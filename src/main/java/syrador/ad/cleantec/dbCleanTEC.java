package syrador.ad.cleantec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.quanetia.android.core.sdk.service.FingerprintService;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
    public String sqlParametros = "CREATE TABLE IF NOT EXISTS PARAMETROS " +
                                  " ( CLAVE varchar(100) NOT NULL, VALOR varchar(250), " +
                                  " PRIMARY KEY ( CLAVE ) ) "; // Parametros Generales
    public String sqlParamsXml = "CREATE TABLE IF NOT EXISTS PARAMETROS_XML " +
                                 " ( CLAVE varchar(100) NOT NULL, XML text, " +
                                 " PRIMARY KEY ( CLAVE ) ) "; // Parametros Serializados en xml
    public String sqlAreas = "CREATE TABLE IF NOT EXISTS Areas " +
                             " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                             "\tPRIMARY KEY ( Codigo ) ) "; // Areas
    public String sqlZonas = "CREATE TABLE IF NOT EXISTS Zonas " +
                             " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), " +
                             "\tPRIMARY KEY ( Codigo ) ) "; // Zonas
    public String sqlEmpleados = "CREATE TABLE IF NOT EXISTS Empleados " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20),  " +
                                 "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  " +
                                 "IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(20), Password nvarchar(50) ,  " +
                                 "CodigoTurno int,  CodigoHorario int, rowguid nvarchar(50),  MargenFichajes int, TipoLoginAndroid int, " +
                                 "PassWord_Hash nvarchar(500), CodigoVehiculo int,  CodigoArea nvarchar(20), " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) "; // Empleados
    public String sqlCuestOpc = "CREATE TABLE IF NOT EXISTS Cuestionarios_Opciones " +
                                " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroOpcion int NOT NULL,  " +
                                "Codigo nvarchar(20), TextoOpcion nvarchar(255),   Orden int, Descatalogado int,  " +
                                "\tPRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroOpcion ) ) "; // Cuestionarios_Opciones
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
                                 "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta ) ) "; // Cuestionarios_Preguntas
    public String sqlCuestGpr = "CREATE TABLE IF NOT EXISTS Cuestionarios_Grupos " +
                                " ( CodigoCuestionario int NOT NULL, NumeroGrupo int NOT NULL,  CodigoGrupo nvarchar(20), Grupo nvarchar(255), Descripcion nvarchar(1000),  " +
                                "PreguntaMaestra int, MostrarOcultar int, PreguntasOcultas int, Orden int,  " +
                                "NumeroGrupoPadre int, Color nvarchar(20), PreguntaCheckCarga int,  " +
                                "PRIMARY KEY ( CodigoCuestionario, NumeroGrupo ) ) "; // Cuestionarios_Grupos
    public String sqlCuestRespCasc = "CREATE TABLE IF NOT EXISTS Cuestionarios_RespuestasCascada " +
                                     " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                                     "OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100),  NumPregRespuesta int,  ValorRespuesta nvarchar(100),  " +
                                     "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) "; // Cuestionarios_RespuestasCascada
    public String sqlCuestVisb = "CREATE TABLE IF NOT EXISTS Cuestionarios_Visibilidad " +
                                 " ( CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, NumeroCondicion int NOT NULL,  " +
                                 "NumPregComp int, Descripcion nvarchar(100), OperadorLogico nvarchar(20),  " +
                                 "OperadorComparacion nvarchar(20), ValorComparacion nvarchar(100), Descatalogado int,  " +
                                 "PRIMARY KEY ( CodigoCuestionario, NumeroPregunta, NumeroCondicion ) ) "; // Cuestionarios_Visibilidad
    /**
     * Series keys on TipoOperacion and Serie, both NOT NULL, so each series has one Contador per
     * TipoOperacion.
     */
    public String sqlSeries = "CREATE TABLE IF NOT EXISTS Series " +
                              " ( TipoOperacion int NOT NULL, Serie nvarchar(10) NOT NULL, Contador int, Descripcion nvarchar(50), LongitudRelleno int, " +
                              "\tPRIMARY KEY ( TipoOperacion, Serie ) ) "; // Series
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
                              "PRIMARY KEY ( CodigoInterno ) ) "; // Sitios
    public String sqlSitiosContratos = "CREATE TABLE IF NOT EXISTS Sitios_Contratos " +
                                       " ( CodigoSitio int NOT NULL, CodigoContrato nvarchar(20), NumLineaContrato nvarchar(20), NumLinea int NOT NULL, TipoServicio int,  " +
                                       "Unidades int, CodigoEmpleado int, FechaInicial datetime, FechaFinal datetime, Descatalogado int,  " +
                                       "Observaciones text, rowguid nvarchar(50), DescargaManual datetime, " +
                                       "\tPRIMARY KEY ( CodigoSitio, NumLinea ) ) "; // Sitios_Contratos
    public String sqlTiposServicios = "CREATE TABLE IF NOT EXISTS TiposServicios " +
                                      " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100), CodigoCuestionario int,  " +
                                      "IdIcono int, EstadoDefecto int, TraspasoActivos int, Periodicidad int,  " +
                                      "NumFotosOblig int, NumFirmasOblig int, GrupoEstados int, GrupoTiposIncidencias int,  " +
                                      "CodigoListaProductos int, CargarListaProductos int,  " +
                                      "Desechable int, DescargaManual datetime, SitiosHijo int, EstadoObligatorio int,  " +
                                      "AppPantallaServicioCambioEstado int, EstadosImagenesObligatorias nvarchar(250),  " +
                                      "PRIMARY KEY ( CodigoInterno )  ) "; // TiposServicios

    /**
     * Columnas de la tabla TiposServicios
     */
    public String columnasTiposServicios = " CodigoInterno, Codigo,  Descripcion , CodigoCuestionario , " +
                                           " IdIcono , EstadoDefecto , TraspasoActivos , Periodicidad , " +
                                           " NumFotosOblig , NumFirmasOblig , GrupoEstados , GrupoTiposIncidencias , " +
                                           " CodigoListaProductos , CargarListaProductos , " +
                                           " Desechable , DescargaManual , SitiosHijo , EstadoObligatorio , " +
                                           " AppPantallaServicioCambioEstado  ";
    public String sqlTipServAsc = "CREATE TABLE IF NOT EXISTS TiposServicios_Asociaciones " +
                                  " ( CodigoInterno int NOT NULL, CodigoTipoServicio int NOT NULL, CodigoSitio int,  " +
                                  "CodigoZona nvarchar(20), CodigoTipo nvarchar(20),  CodigoTipoExcluir nvarchar(20),  " +
                                  "FechaIni datetime, FechaFin datetime, HoraInicio datetime, HoraFin datetime,  " +
                                  "Duracion int, NumeroServicios int, CodigoCuestionario int,  CodigoArea nvarchar(20) ,  " +
                                  "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                  "TipoFrecuencia nvarchar(2), Periodicidad int, CodigoRecorrido int, CodigoAgrupacion nvarchar(50), FiltroRecorrido int,  " +
                                  "CodigoEmpleado int, CodigoPostal nvarchar(20), Descripcion nvarchar(150),  " +
                                  "PRIMARY KEY ( CodigoInterno )  ) "; // TiposServicios_Asociaciones
    public String sqlTipServEst = "CREATE TABLE IF NOT EXISTS TiposServicios_Estados " +
                                  " ( CodigoTipoServicio int NOT NULL, CodigoEstado int NOT NULL,  " +
                                  "Estado nvarchar(50), NuevoServicio int, Dias int, Hora datetime, Tipo int,  " +
                                  "PRIMARY KEY ( CodigoTipoServicio, CodigoEstado )  ) "; // TiposServicios_Estados
    public String sqlTipServInc = "CREATE TABLE IF NOT EXISTS TiposServicios_Incidencias " +
                                  " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  " +
                                  "CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  " +
                                  "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  " +
                                  "NuevoServicio int, Dias int, Hora datetime, GrupoIncidencia nvarchar(20),  " +
                                  "PRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) "; // TiposServicios_Incidencias
    public String sqlTipServCalif = "CREATE TABLE IF NOT EXISTS TiposServicios_CalifIncd " +
                                    " ( CodigoTipoServicio int NOT NULL, CodigoInterno int NOT NULL,  " +
                                    "CodigoCalificacion nvarchar(20), Calificacion nvarchar(100),  " +
                                    "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int,  " +
                                    "Valor real, " +
                                    "\tPRIMARY KEY ( CodigoTipoServicio, CodigoInterno )  ) "; // TiposServicios_CalifIncd
    public String sqlGrpTipInc = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                                 "CodigoArea nvarchar(20), Descatalogado int, Observaciones text,  " +
                                 "rowguid nvarchar(50),  PRIMARY KEY ( CodigoInterno )  ) "; // GruposTiposIncidencias
    public String sqlGrpTipIncIncidencias = "CREATE TABLE IF NOT EXISTS GruposTiposIncidencias_Incidencias " +
                                            " ( CodigoGrupo int NOT NULL, CodigoInterno int NOT NULL, CodigoIncidencia nvarchar(20), Incidencia nvarchar(100),  " +
                                            "Color nvarchar(15), IdIcono int, Orden int, Descatalogado int, NuevoServicio int, Dias int, Hora datetime,  " +
                                            "rowguid nvarchar(50), GrupoIncidencia nvarchar(20),  PRIMARY KEY ( CodigoGrupo, CodigoInterno )  ) "; // GruposTiposIncidencias_Incidencias
    public String sqlTipSit = "CREATE TABLE IF NOT EXISTS TiposSitios " +
                              " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(50), IdIcono int,  " +
                              "RegistroPadre int, Traspasable int, Direccion int, PadreObligatorio int,  " +
                              " PRIMARY KEY ( Codigo ) ) "; // TiposSitios
    public String sqlTipSitFl = "CREATE TABLE IF NOT EXISTS TiposSitios_Ficheros " +
                                " ( CodigoTipoSitio nvarchar(20) NOT NULL, NumeroFichero int NOT NULL,  " +
                                "TipoFichero int, NombreFichero nvarchar(256),  " +
                                "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  " +
                                "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                                "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                                "\tPRIMARY KEY ( CodigoTipoSitio, NumeroFichero )  ) "; // TiposSitios_Ficheros
    public String sqlTipSitTipServ = "CREATE TABLE IF NOT EXISTS TiposSitios_TiposServicios " +
                                     " ( CodigoTipoSitio nvarchar(20) NOT NULL, CodigoArea nvarchar(20) NOT NULL, TipoServicio int NOT NULL," +
                                     "\tPRIMARY KEY ( CodigoTipoSitio, CodigoArea, TipoServicio ) ) "; // TiposSitios_TiposServicios
    public String sqlTurnos = "CREATE TABLE IF NOT EXISTS Turnos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              "CodigoHorario int, HoraIni datetime, HoraFin datetime, Area nvarchar(20),  " +
                              "PRIMARY KEY ( CodigoInterno )  ) "; // Turnos
    public String sqlVehiculos = "CREATE TABLE IF NOT EXISTS Vehiculos " +
                                 " ( CodigoInterno int NOT NULL, Matricula nvarchar(20), Descripcion nvarchar(100),  " +
                                 "FechaAlta datetime, FechaBaja datetime,  CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  " +
                                 "TipoVehiculo nvarchar(50), TipoRecorrido nvarchar(20),  CodigoModem int, CodigoAlmacen_Limpio int, CodigoAlmacen_Sucio int, " +
                                 "CodigoAlmacen_DesechableReciclable int,  " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) "; // Vehiculos
    /**
     * Sitios_Codigos keys on IdSitio and Codigo. Codigo is nullable, so a site can hold several
     * rows with a NULL code.
     */
    public String sqlSitiosCodigos = "CREATE TABLE IF NOT EXISTS Sitios_Codigos " +
                                     " ( IdSitio int NOT NULL, Codigo nvarchar(50), Traspasado int, TipoServicio int, DescargaManual datetime, " +
                                     "\tPRIMARY KEY ( IdSitio, Codigo ) ) "; // Sitios_Codigos
    /**
     * PDA_Tareas.IdTarea is INTEGER PRIMARY KEY AUTOINCREMENT. The PDA_Tareas_* tables store that
     * value in plain IdTarea int columns with no FOREIGN KEY, so SQLite does not check that the
     * task exists and does not remove their rows with it. CodigoAgrupacion in PDA_Tareas is
     * declared String, which SQLite gives NUMERIC affinity, so an all-digit code loses its leading
     * zeros: '007' is stored as 7.
     */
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
                              " SitiosHijo nvarchar(1000), HoraModificado datetime, CodSegAdicional nvarchar(30)) "; // PDA_Tareas
    public String sqlTarRec = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Recursos " +
                              " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  TipoLinea int, Codigo nvarchar(20), CodigoInterno int,  " +
                              "CodigoOficio nvarchar(20), Unidades int,  " +
                              "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50), NumContacto int,  " +
                              "HoraInicio datetime, HoraFin datetime, RowIdSvc nvarchar(50), " +
                              "\tPRIMARY KEY ( IdTarea, NumLinea ) ) "; // PDA_Tareas_Recursos
    public String sqlTarFicheros = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Ficheros " +
                                   " ( IdTarea int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  " +
                                   "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  " +
                                   "DescManual int, TipoDocumento nvarchar(20), RowIdSvc nvarchar(50), " +
                                   "\tPRIMARY KEY ( IdTarea, NumeroFichero ) ) "; // PDA_Tareas_Ficheros
    public String sqlTarInc = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Incidencias " +
                              " ( IdTarea int NOT NULL, TipoServicio int NOT NULL, TipoIncidencia int NOT NULL, NumIncidencia int NOT NULL,  " +
                              "Observaciones text, Traspasado int, CodigoCalif int, NumFichero int, RowGuid nvarchar(50), GrupoTiposIncidencias int,  " +
                              "FechaPrevistaFinIncidencia datetime, rowIdFichero nvarchar(50), RowIdSvc nvarchar(50),  " +
                              "PRIMARY KEY ( IdTarea, TipoServicio, TipoIncidencia, NumIncidencia )  ) "; // PDA_Tareas_Incidencias
    public String sqlTarResp = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Respuestas " +
                               " ( IdTarea int NOT NULL, CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                               "Respuesta nvarchar(1024), RespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50),  " +
                               "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  " +
                               "FormasPlano nvarchar(4000), FechaModificado datetime, RowIdSvc nvarchar(50),  " +
                               "PRIMARY KEY ( IdTarea, CodigoCuestionario, NumeroPregunta ) ) "; // PDA_Tareas_Respuestas
    public String sqlTarProdt = "CREATE TABLE IF NOT EXISTS PDA_Tareas_Productos " +
                                " ( IdTarea int NOT NULL, NumLinea int NOT NULL,  CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                "Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50),  " +
                                "NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  " +
                                "FechaInicio datetime, FechaFin datetime, RowIdSvc nvarchar(50), " +
                                "\tPRIMARY KEY ( IdTarea, NumLinea ) ) "; // PDA_Tareas_Productos
    public String sqlSvcDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Tareas_DatosIncompletos " +
                                   " ( IdTarea int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                   "PRIMARY KEY ( IdTarea ) ) "; // PDA_Tareas_DatosIncompletos
    public String sqlCodigosAdicionales = "CREATE TABLE IF NOT EXISTS PDA_Tareas_CodigosAdicionales " +
                                          " ( IdTarea int NOT NULL, NumLinea int NOT NULL,   Codigo nvarchar(100), Cantidad int,   " +
                                          "Traspasado int, rowguid nvarchar(50), RowIdSvc nvarchar(50), " +
                                          "\tPRIMARY KEY ( IdTarea, NumLinea ) ) "; // PDA_Tareas_CodigosAdicionales
    /**
     * All five key columns of PDA_PartesTrabajo_Servicios_Respuestas are NOT NULL, so each
     * question gets exactly one answer per part line and EsSalida value.
     */
    public String sqlFichajeResp = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Servicios_Respuestas " +
                                   " ( IdParte int NOT NULL, NumeroLinea int NOT NULL, EsSalida int NOT NULL,  " +
                                   "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                                   "Respuesta nvarchar(1024), Observaciones text, Traspasado int, CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                   "NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  " +
                                   "NumeroFichero int, " +
                                   "\tPRIMARY KEY ( IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta ) ) "; // PDA_PartesTrabajo_Servicios_Respuestas
    /**
     * Servicios_Pendientes keys on Serie, Numero and NumeroServicio, none NOT NULL, so a row with
     * a NULL in any of them never conflicts with another.
     */
    public String sqlServPend = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes " +
                                " ( Serie nvarchar(10), Numero int, NumeroServicio int,  Fecha datetime, HoraIni datetime, HoraFin datetime,  " +
                                "CodigoZona nvarchar(20), CodigoSitio int, Area nvarchar(20),   " +
                                "TipoServicio int, CodigoEstado int, CodigoEmpleado int, CodigoVehiculo int, CodigoContenedor int,  " +
                                "Observaciones text, CodigoCuestionario int,  " +
                                "RowGuid nvarchar(50), Incd_Serie nvarchar(10), Incd_Numero int,  " +
                                "CodigoProveedor int, Periodicidad int, CodigoSeguimiento nvarchar(30),  " +
                                "CodCliente int, GrupoEstados int, Unidades int, GrupoTiposIncidencias int, NuevoServicio int, CodigoRecorrido int, CodigoAsociacion int, CodSegAdicional nvarchar(30), " +
                                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) "; // Servicios_Pendientes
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
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) "; // Servicios_Completados
    public String sqlSrvCmplIncd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Incidencias " +
                                   " ( Serie nvarchar(10), Numero int, NumeroServicio int, TipoServicio int, TipoIncidencia int,  " +
                                   "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                   "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, " +
                                   "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) "; // Servicios_Completados_Incidencias
    public String sqlSrvCmplPrd = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Productos " +
                                  " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, CodigoProducto int,  " +
                                  "Descripcion nvarchar(200), CantidadSugerida real, Cantidad real, PrecioVenta real, PrecioCompra real,  " +
                                  "DtoVenta real, DtoCompra real, Observaciones text, EsCompra int,  " +
                                  "NumeroSerie nvarchar(30), Lote nvarchar(30), CodigoAmbito nvarchar(20),  " +
                                  "FechaInicio datetime, FechaFin datetime,  " +
                                  "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) "; // Servicios_Completados_Productos
    public String sqlSrvCmplResp = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Respuestas " +
                                   " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  " +
                                   "Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  " +
                                   "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int, " +
                                   "\tRespuestaMemo nvarchar(2000), NumeroFichero int, NumeroFicheroFirma int, FormasPlano nvarchar(4000), " +
                                   "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) "; // Servicios_Completados_Respuestas
    public String sqlSrvCmplFls = "CREATE TABLE IF NOT EXISTS Servicios_Completados_Ficheros " +
                                  " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                                  "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                                  "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                                  "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumeroFichero ) ) "; // Servicios_Completados_Ficheros
    public String sqlServPendResp = "CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Respuestas " +
                                    " ( Serie nvarchar(10), Numero int, NumeroServicio int, CodigoCuestionario int, NumeroPregunta int,  " +
                                    "Respuesta nvarchar(1024), Observaciones text, CodigoRespuesta nvarchar(50),  " +
                                    "NoVisible int, NoAplica int, NoPeriodicidad int, Periodicidad int,  " +
                                    "RespuestaMemo nvarchar(2000), NumeroFichero int, FormasPlano nvarchar(4000),  " +
                                    "FechaCarga datetime, NumeroFicheroFirma int, FechaModificado datetime, " +
                                    "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) "; // Servicios_Pendientes_Respuestas
    /**
     * Empleados_CodigosFichaje keys on CodigoEmpleado and IdTermFichaje. IdTermFichaje is
     * nullable, so one employee can hold several rows with a NULL terminal.
     */
    public String sqlEmplCod = "CREATE TABLE IF NOT EXISTS Empleados_CodigosFichaje " +
                               " ( CodigoEmpleado int NOT NULL, IdTermFichaje nvarchar(10), IdEmpleadoFichaje nvarchar(30)," +
                               "\tPRIMARY KEY ( CodigoEmpleado, IdTermFichaje ) ) "; // Empleados_CodigosFichaje
    public String sqlMotivos = "CREATE TABLE IF NOT EXISTS Motivos " +
                               " ( CodigoInterno int NOT NULL, TipoMotivo int, Codigo nvarchar(20), Descripcion nvarchar(100), BloquearFichajes int, " +
                               "\tPRIMARY KEY ( CodigoInterno ) ) "; // Motivos
    public String sqlHorarios = "CREATE TABLE IF NOT EXISTS Horarios " +
                                " ( IdHorario int NOT NULL, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20)," +
                                "\tPRIMARY KEY ( IdHorario ) ) "; // Horarios
    public String sqlHorariosLin = "CREATE TABLE IF NOT EXISTS HorariosLin " +
                                   " ( IdHorario int NOT NULL, NumLinea int NOT NULL, FechaIni datetime, FechaFin datetime, HoraIni datetime, HoraFin datetime,  " +
                                   "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                   "Defecto int, Descripcion nvarchar(100), Area nvarchar(20), CodigoZona nvarchar(20),  " +
                                   "MargenEntradaMinutos int, MargenSalidaMinutos int, MargenEntradaAntes int, MargenEntradaDespues int, MargenSalidaAntes int, MargenSalidaDespues int,  " +
                                   "\tPRIMARY KEY ( IdHorario, NumLinea ) ) "; // HorariosLin
    /**
     * PDA_FichajeEmpleado.IdFichaje is INTEGER PRIMARY KEY AUTOINCREMENT.
     * PDA_FichajeEmpleado_Respuestas and PDA_FichajeEmpleado_Ficheros hold it in plain IdFichaje
     * int columns.
     */
    public String sqlPdaFichajeEmpl = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado " +
                                      " ( IdFichaje integer primary key autoincrement, CodigoEmpleado int, CodigoTurno int, Fecha datetime, " +
                                      " IdSitioEntrada int, HoraEntrada datetime, MotivoEntrada int, " +
                                      " IdSitioSalida int, HoraSalida datetime, MotivoSalida int, TipoServicio int, TipoServicio_Salida int, " +
                                      " Traspasado int, Serie nvarchar(10), Numero int, NumeroLinea int, RowGuid nvarchar(50), " +
                                      " Entd_Latitud real, Entd_Longitud real, Entd_Cellid int, Entd_Lac int, " +
                                      " Sald_Latitud real, Sald_Longitud real, Sald_Cellid int, Sald_Lac int ) "; // PDA_FichajeEmpleado
    public String sqlFichjEmpResp = "CREATE TABLE IF NOT EXISTS PDA_FichajeEmpleado_Respuestas " +
                                    " ( IdFichaje int NOT NULL, EsSalida int NOT NULL,  CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL,  " +
                                    "Respuesta nvarchar(1024), Observaciones text, Traspasado int,  CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                    "NoPeriodicidad int, Periodicidad int,  RespuestaMemo nvarchar(2000),  " +
                                    "NumeroFichero int, " +
                                    "\tPRIMARY KEY ( IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta ) ) "; // PDA_FichajeEmpleado_Respuestas
    /**
     * PDA_TraspasosActivos.IdTraspaso is INTEGER PRIMARY KEY AUTOINCREMENT.
     * PDA_TraspasosActivos_Lineas keys its lines on this IdTraspaso together with NumeroLinea.
     */
    public String sqlPdaTraspAct = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos " +
                                   " ( IdTraspaso integer primary key autoincrement, Fecha datetime, Hora datetime,  " +
                                   "TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  " +
                                   "Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, Serv_RowGuid nvarchar(50), Serv_IdTarea int,  " +
                                   "Traspasado int, Serie nvarchar(10), Numero int, RowGuid nvarchar(50) ) "; // PDA_TraspasosActivos
    public String sqlPdaTraspActLin = "CREATE TABLE IF NOT EXISTS PDA_TraspasosActivos_Lineas " +
                                      " ( IdTraspaso integer NOT NULL, NumeroLinea int NOT NULL, TipoActivo int, CodigoActivo int,  " +
                                      "Hora datetime, Observaciones nvarchar(1000), Traspasado int, " +
                                      "\tPRIMARY KEY ( IdTraspaso, NumeroLinea ) ) "; // PDA_TraspasosActivos_Lineas
    /**
     * PDA_InfoSync keeps one row per Tabla. Tabla has no NOT NULL, so rows with a NULL table name
     * can pile up without conflict.
     */
    public String sqlPdaInfoSync = "CREATE TABLE IF NOT EXISTS PDA_InfoSync  ( Tabla nvarchar(100), NumRegistros int, UltimaSync datetime, UltimoError datetime, " +
                                   "\tPRIMARY KEY ( Tabla ) ) "; // PDA_InfoSync
    /**
     * PDA_PosicionesGps has no key but its autoincrement IdPosicion, so identical positions with
     * the same FechaHora are stored as separate rows.
     */
    public String sqlPdaPosiciones = "CREATE TABLE IF NOT EXISTS PDA_PosicionesGps  ( IdPosicion integer primary key autoincrement, Latitud real, Longitud real, FechaHora datetime ) "; // PDA_PosicionesGps

    /**
     * Incidencias
     */
    public String sqlTiposIncd = "CREATE TABLE IF NOT EXISTS TiposIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoCuestionario int, IdIcono int," +
                                 " EstadoDefecto int, TipoActivo int,  Area nvarchar(20), GrupoEstados int, " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) "; // TiposIncidencias
    public String sqlTiposIncd_Estd = "CREATE TABLE IF NOT EXISTS TiposIncidencias_Estados " +
                                      " ( CodigoTipoIncidencia int NOT NULL, CodigoEstado int NOT NULL, Codigo nvarchar(20), Estado nvarchar(100),  " +
                                      "Color nvarchar(20), IdIcono int, Orden int, Apertura int, Cierre int, Area nvarchar(20), " +
                                      "\tPRIMARY KEY ( CodigoTipoIncidencia, CodigoEstado ) ) "; // TiposIncidencias_Estados
    public String sqlSegIncd = "CREATE TABLE IF NOT EXISTS Incidencias " +
                               " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, FechaApertura datetime, HoraApertura datetime,   " +
                               "TipoIncidencia int, IdIcono int, CodigoEstado int, CodigoCalificacion int, CodigoZona nvarchar(20),   " +
                               "CodigoSitio int, CodigoVehiculo int, CodigoEmpleado int, CodigoCliente int, Area nvarchar(20),   " +
                               "CodigoCuestionario int, Observaciones text, CodigoOficio nvarchar(20),   " +
                               "CodigoSeguimiento nvarchar(30), rowguid nvarchar(50), GrupoEstados int, " +
                               "\tPRIMARY KEY ( Serie, Numero ) ) "; // Incidencias

    /**
     * Productos
     */
    public String sqlOficios = "CREATE TABLE IF NOT EXISTS Oficios " +
                               " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), Observaciones text, " +
                               "\tPRIMARY KEY ( Codigo )  ) "; // Oficios
    public String sqlTiposProductos = "CREATE TABLE IF NOT EXISTS TiposProductos " +
                                      " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  IdIcono int, " +
                                      "Area nvarchar(20), CodigoCuestionario int, NumeroSerie int, Lote int, " +
                                      "\tPRIMARY KEY ( Codigo ) ) "; // TiposProductos
    public String sqlProductos = "CREATE TABLE IF NOT EXISTS Productos " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  CodigoZona nvarchar(20), " +
                                 "CodigoTipo nvarchar(20), CodigoArea nvarchar(20),  CodigoProveedor int, PrecioVenta real, PrecioCompra real, CodigoBarras nvarchar(20),  " +
                                 "Desechable int, Reciclable int, MaxDiasTransito int, Consumible int, Stock int,  " +
                                 "NumeroSerie int, Lote int, DescargaManual datetime, " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) "; // Productos
    public String sqlProveedores = "CREATE TABLE IF NOT EXISTS Proveedores " +
                                   " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), " +
                                   "\tNombreProveedor nvarchar(255), NombreComercial nvarchar(255),\t" +
                                   "Direccion1 nvarchar(255), Direccion2 nvarchar(255),\t" +
                                   "CodPostal nvarchar(10), Poblacion nvarchar(255),\t" +
                                   "Provincia nvarchar(255), Telefono1 nvarchar(20),\t" +
                                   "Email nvarchar(255), PersonaContacto nvarchar(255), CodigoZona nvarchar(20), CodigoArea nvarchar(20), " +
                                   "\tPRIMARY KEY ( CodigoInterno ) ) "; // Proveedores
    public String sqlAmbt = "CREATE TABLE IF NOT EXISTS Ambitos " +
                            " ( Codigo nvarchar(20) NOT NULL,  Descripcion nvarchar(100),  IdIcono int,  Area nvarchar(20), " +
                            "CodigoAlternativo nvarchar(20), Color nvarchar(15), " +
                            "\tPRIMARY KEY ( Codigo ) ) "; // Ambitos
    public String sqlSitios_Ambt = "CREATE TABLE IF NOT EXISTS Sitios_Ambitos " +
                                   " ( CodigoSitio int NOT NULL, CodigoAmbito nvarchar(20), DescargaManual datetime, " +
                                   "\tPRIMARY KEY ( CodigoSitio, CodigoAmbito ) ) "; // Sitios_Ambitos
    public String sqlPartTrabj = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo " +
                                 " ( IdParte integer primary key autoincrement,  Fecha datetime, HoraInicio datetime, HoraFin datetime, HoraModificado datetime,  " +
                                 "CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  " +
                                 "Finalizado int, HoraEntrada datetime, HoraSalida datetime, Traspasado int,  " +
                                 "Area nvarchar(20), Serie nvarchar(10), Numero int, RowGuid nvarchar(50),  " +
                                 "Firma blob, Incompleto int ) "; // PDA_PartesTrabajo
    public String sqlPartTrabj_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Historico " +
                                      " ( Serie nvarchar(10), Numero int,  Fecha datetime, HoraInicio datetime, HoraFin datetime,  " +
                                      "HoraEntrada datetime, HoraSalida datetime,  CodigoZona nvarchar(20), CodigoTurno int, CodigoEmpleado int, Observaciones text,  " +
                                      "Finalizado int, Area nvarchar(20), RowGuid nvarchar(50),  " +
                                      "Firma blob, PDA_IdParte int, " +
                                      "\tPRIMARY KEY ( Serie, Numero ) ) "; // PartesTrabajo_Historico
    public String sqlPartTrabj_Serv_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Historico " +
                                           " ( Serie nvarchar(10), Numero int, NumeroLinea int,  " +
                                           "HoraEntrada datetime, HoraSalida datetime, MotivoEntrada int, MotivoSalida int,  " +
                                           "CodigoEmpleado int, CodigoVehiculo int, CodigoSitio int, CodigoRecorrido int,  " +
                                           "CodigoZona nvarchar(20), TipoServicio int, TipoServicio_Salida int, Observaciones text,  " +
                                           "Area nvarchar(20), RowGuid nvarchar(50), CodigoSitio_Salida int,  " +
                                           "PDA_IdParte int, PDA_NumeroLinea int, " +
                                           "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) "; // PartesTrabajo_Servicios_Historico
    public String sqlPartTrabj_Inast_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Inasistencias_Historico " +
                                            " ( Serie nvarchar(10), Numero int, NumeroLinea int,  " +
                                            "Motivo int, CodigoEmpleado int, Observaciones text,  " +
                                            "Area nvarchar(20), RowGuid nvarchar(50),  " +
                                            "PDA_IdParte int, PDA_NumeroLinea int,  " +
                                            "Parcial int, Horas real, " +
                                            "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) "; // PartesTrabajo_Inasistencias_Historico
    public String sqlPartTrabj_Serv_Resp_Hist = "CREATE TABLE IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico " +
                                                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                                "EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                                "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255),  " +
                                                "Observaciones nvarchar(1000), CodigoRespuesta nvarchar(50), NoVisible int, NoAplica int,  " +
                                                "NoPeriodicidad int, Periodicidad int, RespuestaMemo nvarchar(2000),  " +
                                                "rowguid nvarchar(50), RowidServicio nvarchar(50),  " +
                                                "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta ) ) "; // PartesTrabajo_Servicios_Respuestas_Historico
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
                                      "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) "; // PDA_PartesTrabajo_Servicios
    public String sqlPartTrabj_Inast = "CREATE TABLE IF NOT EXISTS PDA_PartesTrabajo_Inasistencias " +
                                       " ( IdParte integer NOT NULL, NumeroLinea int NOT NULL,  " +
                                       "CodigoEmpleado int, Motivo int, Observaciones text,  " +
                                       "Traspasado int, Area nvarchar(20), RowGuid nvarchar(50),  " +
                                       "Parcial int, Horas real, " +
                                       "\tPRIMARY KEY ( IdParte, NumeroLinea ) ) "; // PDA_PartesTrabajo_Inasistencias
    public String sqlGrupSrv = "CREATE TABLE IF NOT EXISTS GruposServicios " +
                               " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                               "IdIcono int, Area nvarchar(20), RequiereCodSegAdicional int, " +
                               "\tPRIMARY KEY ( Codigo ) ) "; // GruposServicios
    public String sqlGrupSrvL = "CREATE TABLE IF NOT EXISTS GruposServiciosLin " +
                                " ( CodigoGrupo nvarchar(20) NOT NULL, TipoServicio int NOT NULL,  CodigoCuestionario int NOT NULL, Periodicidad int NOT NULL, DescargaManual datetime, " +
                                "\tPRIMARY KEY ( CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad )  ) "; // GruposServiciosLin
    public String sqlTpSrvFl = "CREATE TABLE IF NOT EXISTS TiposServicios_Ficheros " +
                               " ( TipoServicio int NOT NULL, NumeroFichero int NOT NULL,  " +
                               "TipoFichero int, NombreFichero nvarchar(256),  " +
                               "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  " +
                               "Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50),  " +
                               "UrlDescarga nvarchar(512), TipoDocumento nvarchar(20), " +
                               "\tPRIMARY KEY ( TipoServicio, NumeroFichero )  ) "; // TiposServicios_Ficheros
    public String sqlPerdc = "CREATE TABLE IF NOT EXISTS Periodicidades " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100),  " +
                             "IdIcono int, Area nvarchar(20), " +
                             "\tPRIMARY KEY ( CodigoInterno )  ) "; // Periodicidades
    public String sqlCuest = "CREATE TABLE IF NOT EXISTS Cuestionarios " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Descripcion nvarchar(100), Area nvarchar(20), EstadosImagenesObligatorias nvarchar(250), " +
                             "\tPRIMARY KEY ( CodigoInterno )  ) "; // Cuestionarios
    public String sqlSitFl = "CREATE TABLE IF NOT EXISTS Sitios_Ficheros " +
                             " ( CodigoSitio int NOT NULL, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                             "RutaFichero nvarchar(1024), Fichero blob, FechaModificado datetime,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), UrlDescarga nvarchar(512),  " +
                             "HoraModif datetime, DescargaManual datetime, TipoDocumento nvarchar(20), " +
                             "\tPRIMARY KEY ( CodigoSitio, NumeroFichero )  ) "; // Sitios_Ficheros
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
                            "\tPRIMARY KEY ( CodigoInterno ) ) "; // Clientes

    /**
     * Empleados
     */
    public String sqlEmplExt = "CREATE TABLE IF NOT EXISTS EmpleadosExternos " +
                               " ( CodigoInterno int NOT NULL, Codigo nvarchar(20),  Empleado nvarchar(250), CodigoGrupo nvarchar(20), CodigoArea nvarchar(20),  " +
                               "CodigoZona nvarchar(20), Nombre nvarchar(100),  Apellidos nvarchar(100), NumeroTarjeta nvarchar(20),  " +
                               "CodigoTurno int,  CodigoHorario int, Nif nvarchar(20) ,  " +
                               "rowguid nvarchar(50), ImgModif int, RegModif int, Imagen blob, Observaciones text, " +
                               "\tPRIMARY KEY ( CodigoInterno ) ) "; // EmpleadosExternos
    public String sqlGrupEmpl = "CREATE TABLE IF NOT EXISTS GruposEmpleados " +
                                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                                "IdIcono int, Area nvarchar(20),  MargenFichajes int, " +
                                "\tPRIMARY KEY ( Codigo ) ) "; // GruposEmpleados
    public String sqlPrdNoEntg = "CREATE TABLE IF NOT EXISTS ProductosNoEntregar " +
                                 " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL, " +
                                 "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), " +
                                 "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) "; // ProductosNoEntregar
    public String sqlPrdEntgMax = "CREATE TABLE IF NOT EXISTS ProductosEntregaMax " +
                                  " ( TipoLinea int NOT NULL, CodigoEmpleado int NOT NULL, CodigoProducto int NOT NULL,  " +
                                  "\tTipoProducto nvarchar(20), GrupoEmpleados nvarchar(20), Cantidad int, " +
                                  "\tPRIMARY KEY ( TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados ) ) "; // ProductosEntregaMax
    public String sqlContd = "CREATE TABLE IF NOT EXISTS Contenedores " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                             "\tCodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoMunicipio int,    " +
                             "PuntoRecogida int, Latitud real, Longitud real,  " +
                             "\tTipoContenedor nvarchar(20), Municipio nvarchar(200),  " +
                             "\tDescPuntoRecogida nvarchar(200), DescTipoContenedor nvarchar(200), rowguid nvarchar(50), " +
                             "\t\tPRIMARY KEY ( CodigoInterno ) ) "; // Contenedores;
    public String sqlLProd = "CREATE TABLE IF NOT EXISTS ListasProductos " +
                             " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  Descatalogado int, " +
                             "CodigoArea nvarchar(20), rowguid nvarchar(50), " +
                             "\tPRIMARY KEY ( CodigoInterno ) ) "; // ListasProductos;
    public String sqlLProdLins = "CREATE TABLE IF NOT EXISTS ListasProductos_Lineas " +
                                 " ( CodigoLista int NOT NULL, NumLinea int NOT NULL, CodigoProducto int NOT NULL,   Unidades real, Observaciones nvarchar(255), rowguid nvarchar(50), Precio real, Orden int,   DescargaManual datetime, DtoVenta real, " +
                                 "\tPRIMARY KEY ( CodigoLista, NumLinea ) ) "; // ListasProductos_Lineas;
    public String sqlLProdGEmp = "CREATE TABLE IF NOT EXISTS ListasProductos_GruposEmpleados " +
                                 " ( CodigoLista int NOT NULL, GrupoEmpleados nvarchar(20) NOT NULL, rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( CodigoLista, GrupoEmpleados )  ) "; // ListasProductos_GruposEmpleados;
    public String sqlTerm = "CREATE TABLE IF NOT EXISTS Terminales " +
                            " ( CodigoInterno int NOT NULL, IdTerminal nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                            "SerieServicios nvarchar(10), CodigoEmpleado int,  Area nvarchar(20), Imei nvarchar(20), Telefono nvarchar(20), PassTerminal nvarchar(200),  " +
                            "PassTerminal_Hash nvarchar(500), " +
                            "\tPRIMARY KEY ( CodigoInterno )  ) "; // Terminales;
    public String sqlAsignServ = "CREATE TABLE IF NOT EXISTS PDA_AsignarServicios " +
                                 " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                 "CodTerminal int NOT NULL, Traspasado int,  " +
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio ) ) "; // PDA_AsignarServicios;
    public String sqlTraspPend = "CREATE TABLE IF NOT EXISTS Traspasos_Pendientes " +
                                 " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  CodigoArea nvarchar(20), Fecha datetime, Hora datetime,  " +
                                 "TipoActivo int, CodigoOrigen int, CodigoDestino int, Observaciones nvarchar(1000),  " +
                                 "IdTerminal int, Traspasado int, FechaAlta datetime, FechaModificado datetime,  " +
                                 "UsuarioAlta nvarchar(250), UsuarioModificado nvarchar(250),  Serv_Serie nvarchar(10), Serv_Numero int, Serv_NumServicio int, rowguid nvarchar(50),  " +
                                 "Serv_Serie2 nvarchar(10), Serv_Numero2 int, Serv_NumServicio2 int,  " +
                                 "\tPRIMARY KEY ( Serie, Numero ) ) "; // Traspasos_Pendientes;
    public String sqlTraspLinsPend = "CREATE TABLE IF NOT EXISTS TraspasosLineas_Pendientes " +
                                     " ( Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                     "TipoActivo int, CodigoActivo int, Hora datetime,  " +
                                     "Observaciones nvarchar(1000), Traspasado int, rowguid nvarchar(50),  " +
                                     "\tPRIMARY KEY ( Serie, Numero, NumeroLinea ) ) "; // TraspasosLineas_Pendientes;
    public String sqlPlanos = "CREATE TABLE IF NOT EXISTS Planos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              "CodigoZona nvarchar(20), CodigoArea nvarchar(20),  rowguid nvarchar(50)," +
                              "\tPRIMARY KEY ( CodigoInterno ) ) "; // Planos;
    public String sqlEmplHue = "CREATE TABLE IF NOT EXISTS Empleados_Huellas " +
                               " ( CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, DatosHuella text, Traspasado int, Borrado int, FechaModificado datetime, FpDbActualizado int," +
                               "  rowguid nvarchar(50)," +
                               "\tPRIMARY KEY ( CodigoEmpleado, NumeroHuella ) ) "; // Empleados_Huellas;
    public String sqlRelcHueFpDb = "CREATE TABLE IF NOT EXISTS Relacion_Huellas_FpDb " +
                                   " ( IdHuella int NOT NULL, CodigoEmpleado int NOT NULL, NumeroHuella int NOT NULL, PRIMARY KEY ( IdHuella, CodigoEmpleado, NumeroHuella ) ) "; // Relacion_Huellas_FpDb;
    public String sqlCalifIncd = "CREATE TABLE IF NOT EXISTS CalificacionIncidencias " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(20) NOT NULL, Calificacion nvarchar(100) NOT NULL,  " +
                                 "Color nvarchar(100), IdIcono int, Orden int,  " +
                                 "Valor real, Area nvarchar(20), " +
                                 "\tPRIMARY KEY ( CodigoInterno )  ) "; // CalificacionIncidencias
    public String sqlIncdCerr = "CREATE TABLE IF NOT EXISTS PDA_Incidencias_Cerradas " +
                                " ( Serie nvarchar(10) NOT NULL, Numero nvarchar(100) NOT NULL, " +
                                "\tFechaCierre datetime, HoraCierre datetime, Cerrada int,  " +
                                "\tCodigoEstado int, Observaciones nvarchar(1000), rowguid nvarchar(50), Traspasado int, " +
                                "\tPRIMARY KEY ( Serie, Numero )  ) "; // PDA_Incidencias_Cerradas
    public String sqlEmplFTurn = "CREATE TABLE IF NOT EXISTS Empleados_FiltrosTurnos " +
                                 " ( CodigoEmpleado int NOT NULL, CodigoTurno int NOT NULL, " +
                                 "\tPRIMARY KEY ( CodigoEmpleado, CodigoTurno ) ) "; // Empleados_FiltrosTurnos
    public String sqlMunicp = "CREATE TABLE IF NOT EXISTS Municipios " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Municipio nvarchar(200),  " +
                              "CodPostal nvarchar(20), PersonaContacto nvarchar(200),  " +
                              "Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), Email nvarchar(200),  " +
                              "CodigoZona nvarchar(20), CodigoArea nvarchar(20), CodigoCliente int,  " +
                              "Latitud real, Longitud real, Observaciones nvarchar(1000),  " +
                              "rowguid nvarchar(50), Provincia nvarchar(200), " +
                              "\tPRIMARY KEY ( CodigoInterno ) ) "; // Municipios
    public String sqlLogHuell = "CREATE TABLE IF NOT EXISTS PDA_LogHuellas " +
                                " ( IdLog integer primary key autoincrement,  " +
                                "Fecha datetime, Hora datetime, NumError int, Mensaje nvarchar(512), Calidad int, CodEmpleado int ) "; // PDA_LogHuellas
    public String sqlGrupIncd = "CREATE TABLE IF NOT EXISTS GruposIncidencias " +
                                " ( Codigo nvarchar(20) NOT NULL, Descripcion nvarchar(100),  " +
                                "IdIcono int, Area nvarchar(20), " +
                                "\tPRIMARY KEY ( Codigo ) ) "; // GruposIncidencias
    public String sqlRecord = "CREATE TABLE IF NOT EXISTS Recorridos " +
                              " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                              " CodigoZona nvarchar(20), CodigoArea nvarchar(20), TipoRecorrido nvarchar(20),  " +
                              "IdIcono int, TipoFrecuencia nvarchar(2), Frecuencia int,  " +
                              "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                              "Observaciones nvarchar(1000), rowguid nvarchar(50), " +
                              "ComportamientoFestivos int, " +
                              "\tPRIMARY KEY ( CodigoInterno ) ) "; // Recorridos
    public String sqlRecordLin = "CREATE TABLE IF NOT EXISTS RecorridosLin " +
                                 " ( CodigoRecorrido int NOT NULL, NumLinea int NOT NULL, Orden int,  TipoPunto int, " +
                                 "CodigoSitio int,  " +
                                 "DLunes int, DMartes int, DMiercoles int, DJueves int, DViernes int, DSabado int, DDomingo int,  " +
                                 "Observaciones nvarchar(1000), rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( CodigoRecorrido, NumLinea ) ) "; // RecorridosLin
    public String sqlRecordTipServ = "CREATE TABLE IF NOT EXISTS Recorridos_TiposServicios " +
                                     " ( CodigoRecorrido int NOT NULL, CodigoTipoServicio int NOT NULL, rowguid nvarchar(50), " +
                                     "\tPRIMARY KEY ( CodigoRecorrido, CodigoTipoServicio ) ) "; // Recorridos_TiposServicios
    public String sqlPdaRevFj = "CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes " +
                                " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                "Fecha datetime, CodigoEmpleado int, CodigoSitio int, CodigoSitio_Salida int,  " +
                                "TipoServicio int, TipoServicio_Salida int,  " +
                                "HoraEntrada datetime, HoraSalida datetime, rowguid nvarchar(50), Traspasado int,  " +
                                "PRIMARY KEY ( PSerie, PNumero, NumeroLinea ) ) "; // PDA_Revision_Fichajes;
    public String sqlPdaRevFjResp = " CREATE TABLE IF NOT EXISTS PDA_Revision_Fichajes_Respuestas " +
                                    " ( PSerie nvarchar(10) NOT NULL, PNumero int NOT NULL, NumeroLinea int NOT NULL,  " +
                                    "EsSalida int NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL, NumeroServicio int NOT NULL,  " +
                                    "CodigoCuestionario int NOT NULL, NumeroPregunta int NOT NULL, Respuesta nvarchar(255), TipoServicio int, CodigoEmpleado int," +
                                    "\tFecha datetime, RespuestaMemo nvarchar(2000),  rowguid nvarchar(50), RowidServicio nvarchar(50), Traspasado int,  " +
                                    "PRIMARY KEY ( PSerie, PNumero, NumeroLinea, rowguid ) ) "; // PDA_Revision_Fichajes_Respuestas
    public String sqlSvPendRec = " CREATE TABLE IF NOT EXISTS Servicios_Pendientes_Recursos " +
                                 " ( Serie nvarchar(10), Numero int, NumeroServicio int, NumLinea int, " +
                                 "\tTipoLinea int, Codigo nvarchar(20), CodigoInterno int, Unidades int, " +
                                 "\tObservaciones nvarchar(1000), NumeroSerie nvarchar(30), Lote nvarchar(30),    " +
                                 "HoraInicio datetime, HoraFin datetime, rowguid nvarchar(50), " +
                                 "\tPRIMARY KEY ( Serie, Numero, NumeroServicio, NumLinea ) ) "; // Servicios_Pendientes_Recursos
    public String sqlCalend = " CREATE TABLE IF NOT EXISTS Calendario_Laboral " +
                              " ( IdFecha int NOT NULL, FechaIni datetime, FechaFin datetime, Festivo int,  " +
                              "\tDescripcion nvarchar(100), rowguid nvarchar(50), Area nvarchar(20), " +
                              "\tPRIMARY KEY ( IdFecha ) ) "; // Calendario_Laboral
    public String sqlGrpEstd = " CREATE TABLE IF NOT EXISTS GruposEstados " +
                               " ( CodigoInterno int NOT NULL, Codigo nvarchar(20), Descripcion nvarchar(100),  " +
                               "CodigoArea nvarchar(20), EstadoDefecto int, Observaciones nvarchar(1000),  " +
                               "EstadoObligatorio int, rowguid nvarchar(50),   " +
                               "PRIMARY KEY ( CodigoInterno ) ) "; // GruposEstados
    public String sqlGrpEstdLin = " CREATE TABLE IF NOT EXISTS GruposEstados_Estados " +
                                  " ( CodigoGrupo int NOT NULL, CodigoEstado int NOT NULL,  " +
                                  "Codigo nvarchar(20), Estado nvarchar(100), Tipo int, Orden int,  " +
                                  "EstadosPermitidos nvarchar(500), Apertura int, rowguid nvarchar(50),  " +
                                  "TiposDocsObligatorios nvarchar(255), PasswordAsignar nvarchar(20), Color nvarchar(15),  " +
                                  "CambioAutoDesdeEstados nvarchar(100), CambioAutoGPSEntrarEn int, CambioAutoGPSSalirDe int, CambioAutoMinutos int,   " +
                                  "PRIMARY KEY ( CodigoGrupo, CodigoEstado ) ) "; // GruposEstados_Estados
    public String sqlEmplHor = " CREATE TABLE IF NOT EXISTS Empleados_Horarios " +
                               " ( CodigoEmpleado int NOT NULL, NumLinea int NOT NULL,  CodigoHorario int, NoLaborable int,  FechaInicio datetime, FechaFin datetime, rowguid nvarchar(50),   " +
                               "PRIMARY KEY ( CodigoEmpleado, NumLinea ) ) "; // Empleados_Horarios

    public String sqlPdaPartesServicios = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios " +
                                          " ( IdParteServicio integer primary key autoincrement,  Serie nvarchar(10), Numero int, Fecha datetime,  " +
                                          "CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  CodigoEmpleado int, Observaciones text, " +
                                          "RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                          "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                          "Finalizado int, Traspasado int,  " +
                                          "fechaContadorSegundos datetime, segundosDuracion int ) "; // Pda_Partes_Servicios;
    public String sqlPdaPartesServiciosIncidencias = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Incidencias " +
                                                     " ( IdParteServicio int NOT NULL, TipoServicio int, TipoIncidencia int,  " +
                                                     "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                                     "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  " +
                                                     "Traspasado int, NumFichero int, Unidades int,  " +
                                                     "PRIMARY KEY ( IdParteServicio, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) "; // Pda_Partes_Servicios_Incidencias;

    public String sqlPdaPartesServiciosDatIcomp = " CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_DatosIncompletos " +
                                                  " ( IdParteServicio int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                                  "PRIMARY KEY ( IdParteServicio ) ) "; // Pda_Partes_Servicios_DatosIncompletos;
    public String sqlPartesServPend = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Pendientes " +
                                      " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  " +
                                      "CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                      "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                      "ObservacionesAdicionales text,  " +
                                      "PRIMARY KEY ( Serie, Numero ) ) "; // Partes_Servicios_Pendientes;
    public String sqlPartesServCompletados = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados " +
                                             " ( Serie nvarchar(10), Numero int, Fecha datetime,  CodigoZona nvarchar(20), CodigoSitio int, TipoServicio int,  " +
                                             "CodigoEmpleado int, Observaciones text, RowGuid nvarchar(50),  Area nvarchar(20), CodigoVehiculo int, CodigoRecorrido int,  " +
                                             "HoraIni datetime, HoraFin datetime, CodigoTurno int, GrupoTiposIncidencias int,  " +
                                             "PRIMARY KEY ( Serie, Numero ) ) "; // Partes_Servicios_Completados;
    public String sqlPartesServCompletadosIncidencias = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Incidencias " +
                                                        " ( Serie nvarchar(10), Numero int, TipoServicio int, TipoIncidencia int,  " +
                                                        "CodigoOficio nvarchar(20), NumIncidencia int, CodigoCalificacion int, Observaciones text,  " +
                                                        "GrupoTiposIncidencias int, FechaPrevistaFinIncidencia datetime, RowGuid nvarchar(50),  " +
                                                        "PRIMARY KEY ( Serie, Numero, TipoServicio, TipoIncidencia, CodigoOficio, NumIncidencia )  ) "; // Partes_Servicios_Completados_Incidencias;
    public String sqlSitiosPadres = "CREATE TABLE IF NOT EXISTS Sitios_Padres " +
                                    " ( CodigoSitio int NOT NULL, RegistroPadre int NOT NULL,   " +
                                    "CodigoArea nvarchar(100), rowguid nvarchar(50), DescargaManual datetime, " +
                                    "\tPRIMARY KEY ( CodigoSitio, RegistroPadre ) ) "; // Sitios_Padres
    public String sqlPdaPartesServiciosFicheros = "CREATE TABLE IF NOT EXISTS PDA_Partes_Servicios_Ficheros " +
                                                  " ( IdParteServicio int NOT NULL, NumeroFichero int NOT NULL,  " +
                                                  "TipoFichero int, NombreFichero nvarchar(255), RutaFichero nvarchar(1024),  " +
                                                  "Observaciones text, Traspasado int, EsFirma int, RowGuid nvarchar(50),  " +
                                                  "DescManual int, TipoDocumento nvarchar(20), " +
                                                  "\tPRIMARY KEY ( IdParteServicio, NumeroFichero ) ) "; // Pda_Partes_Servicios_Ficheros;
    public String sqlPartesServiciosCompletadosFicheros = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Ficheros " +
                                                          " ( Serie nvarchar(10), Numero int, NumeroFichero int NOT NULL,  TipoFichero int, NombreFichero nvarchar(256),  " +
                                                          "RutaFichero nvarchar(1024), Fichero blob,  Observaciones nvarchar(1024), Area nvarchar(20), rowguid nvarchar(50), TipoDocumento nvarchar(20), " +
                                                          "\tPRIMARY KEY ( Serie, Numero, NumeroFichero ) ) "; // Partes_Servicios_Completados_Ficheros;
    public String sqlGruposServiciosCausasProblemas = "CREATE TABLE IF NOT EXISTS GruposServicios_CausasProblemas " +
                                                      " ( CodigoGrupo nvarchar(20) NOT NULL, NumLinea int NOT NULL, Causa nvarchar(20),  " +
                                                      "CodigoProblema nvarchar(20), DescripcionProblema nvarchar(100), CodigoListaProductos int,  " +
                                                      "Descatalogado int, rowguid nvarchar(50), " +
                                                      "\tPRIMARY KEY ( CodigoGrupo, NumLinea ) ) "; // GruposServicios_CausasProblemas
    public String sqlPartesServiciosProdt = "CREATE TABLE IF NOT EXISTS Pda_Partes_Servicios_Productos " +
                                            " ( IdParteServicio int NOT NULL, NumLinea int NOT NULL,  " +
                                            "CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                            "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                            "Observaciones nvarchar(1000), EsCompra int, Traspasado int, rowguid nvarchar(50), RowIdServicio nvarchar(50),  " +
                                            "ModificadoUsuario int, Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                                            "\tPRIMARY KEY ( IdParteServicio, NumLinea ) ) "; // Pda_Partes_Servicios_Productos
    public String sqlPartesServiciosCmplProdt = "CREATE TABLE IF NOT EXISTS Partes_Servicios_Completados_Productos " +
                                                " (  Serie nvarchar(10), Numero int, NumLinea int NOT NULL,  " +
                                                "CodigoProducto int, Descripcion nvarchar(100), CantidadSugerida real, Cantidad real,  " +
                                                "PrecioVenta real, PrecioCompra real, DtoVenta real, DtoCompra real,   " +
                                                "Observaciones nvarchar(1000), EsCompra int, RowIdServicio nvarchar(50),  " +
                                                "ModificadoUsuario int, NumeroSerie nvarchar(30), Lote nvarchar(30), " +
                                                "\tPRIMARY KEY ( Serie, Numero, NumLinea ) ) "; // Partes_Servicios_Completados_Productos
    public String sqlTipServLProd = "CREATE TABLE IF NOT EXISTS TiposServicios_ListasProductos " +
                                    " ( TipoServicio int NOT NULL, NumLinea int NOT NULL,  TipoSitio nvarchar(20), ListaProductos int, CodigoArea nvarchar(20), " +
                                    "\tPRIMARY KEY ( TipoServicio, NumLinea ) ) "; // TiposServicios_ListasProductos
    public String sqlAlmacenes = "CREATE TABLE IF NOT EXISTS Almacenes " +
                                 " ( CodigoInterno int NOT NULL, Codigo nvarchar(15), Descripcion nvarchar(255),  " +
                                 "Direccion1 nvarchar(255), Direccion2 nvarchar(255), CodPostal nvarchar(5), Poblacion nvarchar(255),  " +
                                 "Provincia nvarchar(255), Pais nvarchar(255), PersonaContacto nvarchar(255),  " +
                                 "Telefono1 nvarchar(20), Telefono2 nvarchar(20), Fax nvarchar(20), EMail nvarchar(255),  " +
                                 "POperacional nvarchar(15), CodigoZona nvarchar(20), CodigoArea nvarchar(20),  " +
                                 "Observaciones text, Descatalogado int, rowguid nvarchar(50),  " +
                                 "\tPRIMARY KEY ( CodigoInterno ) ) "; // Almacenes
    public String sqlPdaAlmacenTraspasos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspasos " +
                                           " ( Id integer primary key autoincrement,  IdTraspaso int, Fecha datetime, Hora datetime,  " +
                                           "ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  " +
                                           "Traspasado int, RowGuid nvarchar(50), Parcial int, FechaRegistro datetime ) "; // PDA_Almacen_Traspasos
    public String sqlPdaAlmacenTraspasosPartesServicios = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_PartesServicios " +
                                                          " ( Id integer NOT NULL, Serie nvarchar(10) NOT NULL, Numero int NOT NULL,  " +
                                                          "EsCarga int, Traspasado int, RowGuid nvarchar(50),  " +
                                                          "PRIMARY KEY ( Id, Serie, Numero )  ) "; // PDA_Almacen_Traspaso_PartesServicios
    public String sqlPdaAlmacenTraspasosMovimientos = "CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_Movimientos " +
                                                      " ( Id integer NOT NULL, NumeroLineaMov int NOT NULL,  " +
                                                      "EsCarga int, CodigoAlmacen_Origen int, CodigoAlmacen_Destino int,  " +
                                                      "CodigoProducto int, Unidades real, UnidadesSugeridas real,  " +
                                                      "Traspasado int, RowGuid nvarchar(50), FechaLimiteTransito datetime,  " +
                                                      "Desechable int, NumeroSerie nvarchar(30), Lote nvarchar(30),  " +
                                                      "PRIMARY KEY ( Id, NumeroLineaMov ) ) "; // PDA_Almacen_Traspaso_Movimientos
    public String sqlPdaAlmacenTraspasosDatIcomp = " CREATE TABLE IF NOT EXISTS PDA_Almacen_Traspaso_DatosIncompletos " +
                                                   " ( Id int NOT NULL, rowguid nvarchar(50), DatosCompletos int, Traspasado int,   " +
                                                   "PRIMARY KEY ( Id ) ) "; // PDA_Almacen_Traspaso_DatosIncompletos
    public String sqlAlmacenTraspasosCompletados = "CREATE TABLE IF NOT EXISTS Almacen_Traspasos_Completados " +
                                                   " ( IdTraspaso int, Fecha datetime, Hora datetime,  " +
                                                   "ProximosDias int, Desde datetime,  CodigoEmpleado int, CodigoVehiculo int, CodigoArea nvarchar(20),  " +
                                                   "RowGuid nvarchar(50), Parcial int, FechaRegistro datetime,  " +
                                                   "PRIMARY KEY ( IdTraspaso ) ) "; // Almacen_Traspasos_Completados
    // Sentencias asignadas en los constructores y ejecutadas en onCreate_Delayed / onUpgrade_Delayed
    public String sqlAlmacenTraspasosCompletadosMovimientosLotesNumerosSerie, sqlAsignEmpldServ, sqlAsocTagEmpld, sqlCuestOblig;
    public String sqlEmpFl, sqlEmplActpLegal, sqlEventosDispositivo, sqlFchjEmpFich, sqlPDAPartesServiciosPausas;
    public String sqlPartesServiciosCmplProdtLotesNumerosSerie, sqlPartesServiciosProdtLotesNumerosSerie;
    public String sqlPdaAlmacenTraspasosMovimientosLotesNumerosSerie, sqlPdaLogSvc, sqlPdaTarCambEstd, sqlProductos_Ambt;
    public String sqlProductos_LotesNumerosSerie, sqlRegistroBeaconsBluetooth, sqlResxStrings, sqlSitios_Contactos_Ambitos;
    public String sqlTablaSitiosContactos, sqlTablaSitiosPlagasAux, sqlTarGpsEstd, sqlTermConfEmpld, sqlTipDocs;
    public String sqlTipServGrp, sqlTipServNFots;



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

    }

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
    public String sqlAlmacenTraspasosCompletadosPartesServicios;
    public String sqlCuestBlqEst;

    /**
     * Schema version the database had before the upgrade; onUpgrade_Delayed compares it with every
     * block number. At the default 0, every "<" block runs and the "== 246" block does not.
     */
    private int _oldVersion = 0;
    public String sqlAlmacenTraspasosCompletadosMovimientos;
    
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

    /**
     * Returns false on any error, including an unknown table, so a failed lookup looks the same as
     * a missing column.
     */
    public boolean ExisteColumna(String lcTabla, String lcColumna) {
        List<rowTable> laDatosRows;
        String lcColNombre;

        try {
            laDatosRows = ExecuteDataRows("PRAGMA table_info(" + lcTabla + ") ");
            if (laDatosRows != null) {
                for (rowTable curDR : laDatosRows) {
                    lcColNombre = curDR.getString("name");
                    // Both names are lowercased with one fixed locale, so the match does not
                    // depend on the device's language setting.
                    if (lcColNombre.toLowerCase(Locale.FRANCE).equals(lcColumna.toLowerCase(Locale.FRANCE)))
                        return true;
                }
            }
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExisteColumna.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.ExisteColumna. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
        return false;
    }

    public String[][] ExecuteDataTable(String comandSQL)
            throws Exception {
        // The defaults are lnUsarSinculizada true, lnAvisarConexion false and lnDistribucion
        // false.
        return ExecuteDataTable(comandSQL, true);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada)
            throws Exception {
        return ExecuteDataTable(comandSQL, lnUsarSinculizada, false);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada, boolean lnAvisarConexion)
            throws Exception {
        return ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, false);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada, boolean lnAvisarConexion, boolean lnDistribucion)
            throws Exception {
        String[][] DataDt = null;

        // A null command throws NullPointerException here, outside the try, so it is not logged.
        if (comandSQL.equals(""))
            return null;

        try {
            if (_db1 != null)
                DataDt = _db1.ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, lnDistribucion);
            else if (_db0 != null)
                DataDt = _db0.ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, lnDistribucion);
            return DataDt;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataTable.", ex);
            throw ex;
        }
    }

    public Integer ExecuteScalar_Int(String comandSQL)
            throws Exception {
        return ExecuteScalar_Int(comandSQL, null);
    }

    public Integer ExecuteScalar_Int(String comandSQL, Integer valor)
            throws Exception {
        Integer Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            // While _createPend is set, the caller's default is returned without touching either
            // database.
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Int(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Int(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            String lcMsg = ex.getMessage();
            if (lcMsg != null) {
                if (lcMsg.indexOf("no such table") >= 0) {
                    // Only the first "no such table" error leads to table creation and a single
                    // retry. Later ones are logged and rethrown.
                    if (!_FaltaTabla) {
                        // Missing table: create the tables once and retry the query
                        _FaltaTabla = true;
                        onCreate_Delayed();
                        try {
                            if (_db1 != null)
                                return _db1.ExecuteScalar_Int(comandSQL, valor);
                            else if (_db0 != null)
                                return _db0.ExecuteScalar_Int(comandSQL, valor);
                        }
                        catch (Exception ex1) {
                            // An error on the retry is rethrown without logging.
                            throw ex1;
                        }
                    }
                }
            }
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExceculteScalar_Int.", ex);
            throw ex;

        }
    }

    public Double ExecuteScalar_Double(String comandSQL)
            throws Exception {
        Double Result = null;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Double(comandSQL);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Double(comandSQL);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_Double.", ex);
            throw ex;

        }
    }

    public String ExecuteScalar_String(String comandSQL)
            throws Exception {
        return ExecuteScalar_String(comandSQL, null);
    }

    public String ExecuteScalar_String(String comandSQL, String valor)
            throws Exception {
        String Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_String(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_String(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_String.", ex);
            throw ex;
        }
    }

    public Date ExecuteScalar_Date(String comandSQL)
            throws Exception {
        return ExecuteScalar_Date(comandSQL, null);
    }

    public Date ExecuteScalar_Date(String comandSQL, Date valor)
            throws Exception {
        Date Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Date(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Date(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_Date.", ex);
            throw ex;

        }
    }

    public void ExecuteNonQuery(String comandSQL)
            throws Exception {
        // By default, errors are logged before being rethrown.
        ExecuteNonQuery(comandSQL, true);
    }

    public void ExecuteNonQuery(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        if (comandSQL.equals(""))
            return;

        try {
            if (_db1 != null)
                _db1.ExecuteNonQuery(comandSQL, lnAvisarConexion);
            else if (_db0 != null)
                _db0.ExecuteNonQuery(comandSQL, lnAvisarConexion);
        }
        catch (Exception ex) {
            // With lnAvisarConexion false, errors are still rethrown but not logged.
            if (_app != null && lnAvisarConexion)
                _app.Log().LogError("Error dbCleanTEC.ExecuteNonQuery.", ex);
            throw ex;
        }
    }

    public void ExecuteNonQuery(String comandSQL, List<?> params)
            throws Exception {
        if (comandSQL.equals(""))
            return;

        try {
            if (_db1 != null)
                _db1.ExecuteNonQuery(comandSQL, params);
            else if (_db0 != null)
                _db0.ExecuteNonQuery(comandSQL, params);
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteNonQuery.", ex);
            throw ex;
        }
    }

    public List<rowTable> ExecuteDataRows(String comandSQL)
            throws Exception {

        List<rowTable> laDt = new ArrayList<>();

        // An empty command gives an empty list, not null, unlike the other Execute methods.
        if (comandSQL.equals(""))
            return laDt;

        try {
            if (_db1 != null)
                laDt = _db1.ExecuteDataRows(comandSQL);
            else if (_db0 != null)
                laDt = _db0.ExecuteDataRows(comandSQL);
            return laDt;
        }
        catch (Exception ex) {
            String lcMsg = ex.getMessage();
            if (lcMsg != null) {
                if (lcMsg.indexOf("no such table") >= 0) {
                    if (!_FaltaTabla) {
                        // Missing table: create the tables once and retry the query
                        _FaltaTabla = true;
                        onCreate_Delayed();
                        try {
                            if (_db1 != null)
                                return _db1.ExecuteDataRows(comandSQL);
                            else if (_db0 != null)
                                return _db0.ExecuteDataRows(comandSQL);
                        }
                        catch (Exception ex1) {
                            throw ex1;
                        }
                    }
                }
            }
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataRows.", ex);
            throw ex;
        }
    }

    public rowTable ExecuteDataRow(String comandSQL)
            throws Exception {
        rowTable lrRow;

        lrRow = null;

        if (comandSQL.equals(""))
            return null;

        try {
            if (_db1 != null)
                lrRow = _db1.ExecuteDataRow(comandSQL);
            else if (_db0 != null)
                lrRow = _db0.ExecuteDataRow(comandSQL);
            return lrRow;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataRow.", ex);
            throw ex;
        }
    }

    /**
     * Moves PARAMETROS rows from _db0 into _db1 and then drops _db0. It needs both databases to be
     * open. Errors are logged and swallowed.
     */
    private void CopiarParametros() {

        List<rowTable> laDt;
        try {
            if (_app == null)
                return;

            if (_db0 == null || _db1 == null)
                return;

            laDt = _db0.ExecuteDataRows(" SELECT * FROM PARAMETROS ");

            if (laDt != null) {
                String lcSQL;
                for (rowTable curDr : laDt) {
                    // Single quotes are doubled so each value stays one SQL literal, for example
                    // it's becomes 'it''s'. A null CLAVE is written as the text "null". A null
                    // VALOR throws, which stops the copy and leaves _db0 open and set.
                    lcSQL = "INSERT INTO PARAMETROS (  CLAVE, VALOR  ) VALUES (  '" + String.valueOf(curDr.getString("CLAVE")).replace("'", "''") + "',  '" + curDr.getString("VALOR").replace("'", "''") + "'  ) ";
                    _db1.ExecuteNonQuery(lcSQL);
                }
            }
            // Once _db0 is null, every query goes to _db1 and Ger_CursorNoCifrado returns null.
            _db0.close();
            _db0 = null;

        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.CopiarParametros.", ex);
        }
    }

    /**
     * Opens _db1 and makes every later query use it. The old rows are copied afterwards. Errors
     * are logged and swallowed.
     */
    public void CifrarBaseDatos() {
        try {
            if (_app == null)
                return;

            _db1 = dbCifrada.getInstance(_app, "dbCleanTEC1", null);
            _db1.ForzarCrearDb();

            // This blocks the calling thread for 101 ms.
            Thread.sleep(101);

            if (_db0 != null) {
                // The copy runs on the main thread about 15 ms later. If this method is called on
                // the main thread, the copy cannot start until the method returns.
                Handler lhndDelayed = new Handler(Looper.getMainLooper());
                lhndDelayed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CopiarParametros();
                    }
                }, 15);
            }
            // This flag is set before the posted copy has run, so PARAMETROS in _db1 may still be
            // incomplete at this point.
            _app.SetDbCifrada(true);
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.CifrarBaseDatos.", ex);
        }
    }

    public Cursor Ger_CursorNoCifrado(String comandSQL)
            throws Exception {
        return Ger_CursorNoCifrado(comandSQL, true);
    }

    public Cursor Ger_CursorNoCifrado(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        Cursor Result;

        if (comandSQL.equals(""))
            return null;

        Result = null;

        try {
            // Reads only _db0, with no fallback to _db1.
            if (_db0 != null)
                Result = _db0.ExecuteCursorRow(comandSQL, lnAvisarConexion);

            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.Ger_CursorNoCifrado.", ex);
            throw ex;
        }
    }

    public net.sqlcipher.Cursor Ger_CursorCifrado(String comandSQL)
            throws Exception {
        return Ger_CursorCifrado(comandSQL, true);
    }

    public net.sqlcipher.Cursor Ger_CursorCifrado(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        net.sqlcipher.Cursor Result;

        if (comandSQL.equals(""))
            return null;

        Result = null;

        try {
            // Reads only _db1, which yields SQLCipher cursors, with no fallback to _db0.
            if (_db1 != null)
                Result = _db1.ExecuteCursorRow(comandSQL, lnAvisarConexion);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.Ger_CursorCifrado.", ex);
            throw ex;
        }
    } // constructor
} // class
