/*
 * Holds shared constants: the service action names that BaseActivity uses to find and stop running
 * services, the broadcast action strings, and integer codes grouped in nested classes. All action
 * strings start with the package name, so they stay unique to this app. The nested classes are
 * inner classes that hold only static final ints, read as Constantes.TipoMotivo.FichajeEntrada and
 * so on. The codes are plain ints rather than enums, so callers compare raw numbers, and any value
 * outside a group is not rejected here.
 */
package syrador.ad.cleantec;

public class Constantes {
    public static final String PACKAGE = "syrador.ad.cleantec";
    /**
     * User-facing text in Spanish for errors that have no more specific message.
     */
    public static final String ErrorGenerico = "Se ha producido un error";
    /**
     * Evaluates to "syrador.ad.cleantec.ServicioPosicion". It is used both as the stop intent's
     * action and as the name passed to isServiceRunning.
     */
    public static final String ServicioPosicion = PACKAGE + ".ServicioPosicion";
    public static final String ServicioFirebase = PACKAGE + ".ServicioFirebase";

    public static final String MOTOROLA_SCANNER = "motorola.scanner";

    /**
     * BROADCAST_SCREEN_ON evaluates to "syrador.ad.cleantec.screen_on". The others follow the same
     * pattern.
     */
    public static final String BROADCAST_SCREEN_ON = PACKAGE + ".screen_on";
    public static final String BROADCAST_SCREEN_OFF = PACKAGE + ".screen_off";
    public static final String BROADCAST_UPDATE_CACHE = PACKAGE + ".msg_update_cache";
    public static final String BROADCAST_UPDATE_CACHE_SERVPEND = PACKAGE + ".msg_update_cache_servpend";
    public static final String BROADCAST_UPDATE_DISP = PACKAGE + ".msg_update_disp";
    public static final String BROADCAST_UPDATE_APK = PACKAGE + ".msg_update_apk";
    public static final String BROADCAST_REINICIAR_APP = PACKAGE + ".reiniciar_app";
    public static final String BROADCAST_MSG_TOAST = PACKAGE + ".msg_toast";
    public static final String BROADCAST_MSG_WEBSERVICE = PACKAGE + ".msg_webservice";
    public static final String BROADCAST_WS_PARTESSERV_GUARDADO = PACKAGE + ".ws_parteservicio_guardado";
    public static final String BROADCAST_WS_ALMACENTRASPASO_GUARDADO = PACKAGE + ".ws_almacentraspaso_guardado";
    public static final String BROADCAST_WS_SERVICIOS_ASIGN_EMPLEADO = PACKAGE + ".ws_servicios_asign_empleado";
    public static final String BROADCAST_WS_EMPLEADOS_ASIGN_SERVICIOS = PACKAGE + ".ws_empleados_asign_servicios";
    public static final String BROADCAST_WS_TAREA_GUARDADA = PACKAGE + ".ws_tarea_guardada";
    public static final String BROADCAST_WS_PRODUCTOS_FIN = PACKAGE + ".ws_productos_fin";
    public static final String BROADCAST_WS_FICHAJEPENDIENTE = PACKAGE + ".ws_fichaje_pendiente";
    public static final String BROADCAST_WS_FICHAJE_MIN_INTERVALO = PACKAGE + ".ws_fichaje_min_intervalo";
    public static final String BROADCAST_CHECK_FICHAJE_HUELLAS = PACKAGE + ".msg_check_fichaje_huellas";
    public static final String BROADCAST_FICHAJE_HUELLAS = PACKAGE + ".msg_fichaje_huellas";
    public static final String BROADCAST_CERRAR_FICHAJE_HUELLA = PACKAGE + ".cerrar_fichaje_huella";
    public static final String BROADCAST_UPDATE_WS_PENDIENTES = PACKAGE + ".update_ws_pendientes";
    public static final String BROADCAST_ENVIAR_POSICION = PACKAGE + ".msg_enviar_posicion";
    public static final String BROADCAST_ACTUALIZAR_POSICION = PACKAGE + ".actualizar_posicion";

    public static final String BROADCAST_CUENTA_SERV_PENDIENTES = PACKAGE + ".cuenta_serv_pendientes";
    public static final String BROADCAST_CUENTA_SERV_COMPLETADOS = PACKAGE + ".cuenta_serv_completados";
    public static final String BROADCAST_CUENTA_PARTESSERV_PENDIENTES = PACKAGE + ".cuenta_partesserv_pendientes";
    public static final String BROADCAST_CUENTA_PARTESSERV_COMPLETADOS = PACKAGE + ".cuenta_partesserv_completados";
    public static final String BROADCAST_ROW_DELETED = PACKAGE + ".row_deleted";
    public static final String BROADCAST_POSICION_ACTUALIZADA = PACKAGE + ".posicion_actualizada";
    public static final String BROADCAST_NFC_READED = PACKAGE + ".nfc_readed";
    public static final String BROADCAST_TICK_ENVIAR_POSICION = PACKAGE + ".msg_tick_enviar_posicion";

    // Tipos de fichaje
    public class TipoMotivo {
        /**
         * Codes 1 and 2 cover work reports and absence. Clock-in and clock-out reasons run from 11
         * to 18, so 3 to 10 are unused.
         */
        public static final int PartesTrabajo = 1;   //Es un parte de trabajo
        public static final int Inasistencia = 2;   //No acudir al servicio planificado(ausencia)
        public static final int FichajeEntrada = 11;   //Fichaje entrada
        public static final int EntradaAntes = 12;   //Llegada anticipada
        public static final int EntradaDespues = 13;   //Llegada retrasada
        public static final int FichajeSalida = 14;   //Fichaje salida
        public static final int SalidaAntes = 15;   //Vuelta anticipada
        public static final int SalidaDespues = 16;   //Vuelta retrasada
        public static final int FichajeMasHoras = 17;   //Añadir horas a la planificación
        public static final int FichajeMenosHoras = 18;   //Descontar horas a la planificación
    }

    // Tipos de recurso (línea)
    public class TipoLineaRecurso {
        /**
         * Related kinds share a tens digit, for example 11 and 12 for employee groups and
         * employees, and 21 and 22 for vehicle types and vehicles. The declaration order does not
         * follow the numbers.
         */
        public static final int TipoRecurso = 1;
        public static final int Recurso = 2;
        public static final int Empleado = 12;
        public static final int GrupoEmpleado = 11;
        public static final int EmpleadoExterno = 42;
        public static final int TipoVehiculo = 21;
        public static final int Vehiculo = 22;
        public static final int Proveedor = 31;
        public static final int Producto = 51;
    }

    // Tipos de activo
    public class TipoActivo {
        /**
         * Numbered from 0 without gaps.
         */
        public static final int Sitios = 0;
        public static final int Contenedores = 1;
        public static final int Vehiculos = 2;
        public static final int PuntosRecogida = 3;
    }

    // Tipo comportamiento si es festivo
    public class ComportamientoFestivos {
        /**
         * 0 applies every day. 1 to 3 leave out holidays, adding Sundays and then Saturdays. 4 to
         * 6 mirror them for holidays.
         */
        public static final int TodosLosDias = 0;
        public static final int NoFestivos = 1;
        public static final int NoFestivosDomingos = 2;
        public static final int NoFestivosSabadosDomingos = 3;
        public static final int EnFestivos = 4;
        public static final int EnFestivosDomingos = 5;
        public static final int EnFestivosSabadosDomingos = 6;
    }

    // Tipo de campo
    public class TipoCampo {
        /**
         * The same three-state code can apply to any field: 0 optional, 1 required, 2 not
         * applicable.
         */
        public static final int Opcional = 0;
        public static final int Obligatorio = 1;
        public static final int NoAplicable = 2;
    }

    // Tipos de pregunta
    public class TipoPregunta {
        /**
         * Value 10 is not assigned, so the codes jump from 9 to 11.
         */
        public static final int SiNo = 0;
        public static final int SiNoSinRespuesta = 1;
        public static final int Texto = 2;
        public static final int Fecha = 3;
        public static final int FechaHora = 4;
        public static final int Hora = 5;
        public static final int NumeroEntero = 6;
        public static final int NumeroDecimal = 7;
        public static final int MultipleUnica = 8;      //  Lista mostrada como: 'Combo' o 'Radio button'
        public static final int MultipleSeleccion = 9;  //  Lista mostrada como: 'Check box'
        public static final int Comentario = 11;
        public static final int TextoMemo = 12;
    }

    // Tipo de licencia por terminal
    public class TipoLicenciaTerminal {
        /**
         * Licence types start at 0, and the login codes below reuse them with 10 added: Pro 0
         * becomes 10.
         */
        public static final int Pro = 0;
        public static final int Basic = 1;
    }

    public class TipoLoginTerminal {
        /**
         * 0 and 1 are the general states, and 10 and 11 mark a login allowed under a given
         * licence.
         */
        public static final int SinDefinir = 0;
        public static final int Permitido = 1;
        public static final int LicenciaPro = 10;
        public static final int LicenciaBasic = 11;
    }

    // Tipos de estado de un servicio
    public class TipoEstadoServicio {
        /**
         * 0 is the default when no state is set, so a service reads as undefined until it gets 1,
         * 2 or 3.
         */
        public static final int SinDefinir = 0;
        public static final int Completado = 1;
        public static final int Cancelado = 2;
        public static final int Pendiente = 3;
    }
}
