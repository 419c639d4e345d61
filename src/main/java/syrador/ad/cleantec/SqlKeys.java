/*
 * Holds a long list of string keys as public static fields, each starting out with exactly the
 * text of its own identifier: Term_CodSitio holds "Term_CodSitio". Java forbids two fields in one
 * class from sharing an identifier, so no two of these keys start out equal. There are no methods,
 * so the class is only a shared namespace read through its name without an instance. The fields
 * are not final, so one assignment anywhere replaces the value for every later reader, and none of
 * them is a constant expression.
 */
package syrador.ad.cleantec;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance would
 * carry no state because every field is static. All initialisers run in declaration order when the
 * class is first initialised, so every field already holds its string before any outside read of
 * it returns.
 */
public class SqlKeys {

    /**
     * Six keys share the Activo_ prefix here. A non-final String field is not a constant
     * expression, so none of these can serve as a case label in a switch; a comparison against one
     * has to use equals, or a hash lookup that relies on equals.
     */
    public static String Activo_PartesServicios = "Activo_PartesServicios";
    public static String Activo_PartesTrabajo = "Activo_PartesTrabajo";
    public static String Activo_ServiciosPendientes = "Activo_ServiciosPendientes";
    public static String Activo_OtrosServicios = "Activo_OtrosServicios";
    public static String Activo_SeguimientoIncidencias = "Activo_SeguimientoIncidencias";
    /**
     * Activo_CargasDescargas and CargasDescargas_SoloConsulta, further down, contain the same word
     * but are two unequal strings, so they never stand for one another.
     */
    public static String Activo_CargasDescargas = "Activo_CargasDescargas";
    /**
     * Four keys end in CodSeg_Servicios: the bare one plus versions with a Grupo_, Serie_ or
     * Contador_ prefix. Serie_Servicios, a few lines down, lacks the CodSeg part, so it is a
     * fifth, unrelated string rather than an alias of Serie_CodSeg_Servicios.
     */
    public static String Grupo_CodSeg_Servicios = "Grupo_CodSeg_Servicios";
    public static String Serie_CodSeg_Servicios = "Serie_CodSeg_Servicios";
    public static String CodSeg_Servicios = "CodSeg_Servicios";
    public static String Contador_CodSeg_Servicios = "Contador_CodSeg_Servicios";
    public static String Serie_Servicios = "Serie_Servicios";
    /**
     * ServPend_Desde and ServPend_Hasta differ only in their last word. Each is an independent
     * key, so reassigning one leaves the other unchanged.
     */
    public static String ServPend_Desde = "ServPend_Desde";
    public static String ServPend_Hasta = "ServPend_Hasta";

    /**
     * CodSeg_Incidencias shares its CodSeg_ stem with CodSeg_Servicios above, but the strings are
     * unequal, so a value kept under one is never reached through the other.
     */
    public static String CodSeg_Incidencias = "CodSeg_Incidencias";
    /**
     * The two IncidenciaServc_ keys share every character up to the part that ends in Oblig, and
     * they compare equal only to themselves.
     */
    public static String IncidenciaServc_CalifOblig = "IncidenciaServc_CalifOblig";
    public static String IncidenciaServc_OficioOblig = "IncidenciaServc_OficioOblig";

    /**
     * Fifteen Nombre_ keys follow: seven singular and _Plural pairs plus Nombre_CodigoSeguimiento,
     * which has no plural partner. In every pair except Contacto the _Plural form is declared
     * first. Declaration order has no effect on any value.
     */
    public static String Nombre_Tipo_Plural = "Nombre_Tipo_Plural";
    public static String Nombre_Tipo = "Nombre_Tipo";
    public static String Nombre_Sitio_Plural = "Nombre_Sitio_Plural";
    public static String Nombre_Sitio = "Nombre_Sitio";
    public static String Nombre_Ambito_Plural = "Nombre_Ambito_Plural";
    public static String Nombre_Ambito = "Nombre_Ambito";
    public static String Nombre_CodigoSeguimiento = "Nombre_CodigoSeguimiento";
    public static String Nombre_Area_Plural = "Nombre_Area_Plural";
    public static String Nombre_Area = "Nombre_Area";
    public static String Nombre_Cliente_Plural = "Nombre_Cliente_Plural";
    public static String Nombre_Cliente = "Nombre_Cliente";
    public static String Nombre_Zona_Plural = "Nombre_Zona_Plural";
    public static String Nombre_Zona = "Nombre_Zona";
    public static String Nombre_Contacto = "Nombre_Contacto";
    public static String Nombre_Contacto_Plural = "Nombre_Contacto_Plural";

    /**
     * From here on most keys carry the Term_ prefix. The prefix is plain text and nothing in the
     * class enforces it: TiposServicios on the next line has none, and other prefixes such as
     * Terminal_, Terminales_ and the lowercase term_ appear further down.
     */
    public static String Term_ANR_TimeOut = "Term_ANR_TimeOut";
    public static String TiposServicios = "TiposServicios";
    public static String Term_AddFicherosEmpleado = "Term_AddFicherosEmpleado";
    public static String Term_AltaEmpleadosExternos = "Term_AltaEmpleadosExternos";
    public static String Term_AsignarEmpleado = "Term_AsignarEmpleado";
    /**
     * Term_BotonesInicio_FontSize and Term_BotonesInicio_EnLista, further down, share the
     * Term_BotonesInicio_ stem. Term_EscalaBotInicio is spelled differently and is a separate key.
     */
    public static String Term_BotonesInicio_FontSize = "Term_BotonesInicio_FontSize";
    public static String Term_Asociar_TagNfc_Empleados = "Term_Asociar_TagNfc_Empleados";
    public static String Term_AppSoporte = "Term_AppSoporte";
    public static String Term_ArchivoObligatorio = "Term_ArchivoObligatorio";
    public static String Term_AbrirIncinciasAuto = "Term_AbrirIncinciasAuto";
    public static String Term_BloquearAccSinFichajeEmpleado = "Term_BloquearAccSinFichajeEmpleado";
    public static String Term_BotLeerCodBarSitio = "Term_BotLeerCodBarSitio";

    /**
     * The character after Term_ is a digit. That is legal because only the first character of a
     * Java identifier must not be a digit, and this identifier begins with a letter.
     */
    public static String Term_1ServPend_AbrirDirect = "Term_1ServPend_AbrirDirect";
    public static String Term_AsignarServPend = "Term_AsignarServPend";
    /**
     * Term_AbrirPrimerServPendNFC here and Term_CerrarPrimerServPendNFC a little lower differ only
     * in their verb, so each must be named exactly. The two strings are not equal.
     */
    public static String Term_AbrirPrimerServPendNFC = "Term_AbrirPrimerServPendNFC";
    public static String Term_AsignarRecorrido_Filtro = "Term_AsignarRecorrido_Filtro";
    public static String Term_CargarContenedores = "Term_CargarContenedores";
    /**
     * The pairs Term_RecordarUltSitio with Term_UltimoSitio and Term_RecordarUltTurno with
     * Term_UltimoTurno, further down, follow the same naming shape. Term_UltimoSitio is also a
     * prefix of Term_UltimoSitioFichaje, so a startsWith test on it matches both.
     */
    public static String Term_RecordarUltSitio = "Term_RecordarUltSitio";
    public static String Term_UltimoSitio = "Term_UltimoSitio";
    public static String Term_OcultarCuestionario = "Term_OcultarCuestionario";
    public static String Term_AltaServcHuella = "Term_AltaServcHuella";
    public static String Term_MostrarServiciosComplPadre = "Term_MostrarServiciosComplPadre";
    public static String Term_TextoBotonAltServc = "Term_TextoBotonAltServc";
    public static String Term_TextoBotonGuardar = "Term_TextoBotonGuardar";
    public static String Term_GenerarCodSeg = "Term_GenerarCodSeg";
    /**
     * Keys ending _Anchos and _Campos come in pairs under one list stem: LSitios, LPartesServPend,
     * LFinSvc, LPartesServ, LServPend and LAsignSvc here, and LServ later. LSitios also has an
     * _Orden key. Term_LRecorridos_Campos has no _Anchos counterpart.
     */
    public static String Term_LSitios_Anchos = "Term_LSitios_Anchos";
    public static String Term_LSitios_Campos = "Term_LSitios_Campos";
    public static String Term_CerrarPrimerServPendNFC = "Term_CerrarPrimerServPendNFC";
    public static String Term_LSitios_Orden = "Term_LSitios_Orden";
    public static String Term_LPartesServPend_Anchos = "Term_LPartesServPend_Anchos";
    public static String Term_LPartesServPend_Campos = "Term_LPartesServPend_Campos";
    public static String Term_LFinSvc_Anchos = "Term_LFinSvc_Anchos";
    public static String Term_LFinSvc_Campos = "Term_LFinSvc_Campos";
    public static String Term_LPartesServ_Anchos = "Term_LPartesServ_Anchos";
    public static String Term_LPartesServ_Campos = "Term_LPartesServ_Campos";
    public static String Term_LServPend_Anchos = "Term_LServPend_Anchos";
    public static String Term_LServPend_Campos = "Term_LServPend_Campos";
    /**
     * Term_LTipsSvc_NoCheck_RadioGps sits inside the _Anchos and _Campos run but belongs to none
     * of its pairs. Its stem, LTipsSvc, appears in no other key.
     */
    public static String Term_LTipsSvc_NoCheck_RadioGps = "Term_LTipsSvc_NoCheck_RadioGps";
    public static String Term_LAsignSvc_Anchos = "Term_LAsignSvc_Anchos";
    public static String Term_LAsignSvc_Campos = "Term_LAsignSvc_Campos";
    public static String TermClece_FotosEnObserv = "TermClece_FotosEnObserv";
    public static String TermClece_TextoBotonGuardar = "TermClece_TextoBotonGuardar";
    public static String Term_TextoCodigoPadre = "Term_TextoCodigoPadre";
    public static String Term_FiltrarSitios_Recorrido = "Term_FiltrarSitios_Recorrido";
    public static String Term_TipoServicioPorAsociacion = "Term_TipoServicioPorAsociacion";
    /**
     * Term_FicherosImgSalvaPantallas shares the SalvaPantallas ending with
     * Term_MinutosSalvaPantallas, Term_SegundosImgSalvaPantallas and Term_NoSalvaPantallas further
     * down. Those four strings are spread over the class rather than grouped.
     */
    public static String Term_FicherosImgSalvaPantallas = "Term_FicherosImgSalvaPantallas";
    /**
     * Term_ActivarComprobacionesSeguridad is the only key in this family with Activar. Four more
     * keys begin Term_DesactivarComprobacionSeguridad_ and end in _Emulador, _UbicacionFalsa,
     * _Root and _Snapshots, spread through the class. Each is a separate string.
     */
    public static String Term_ActivarComprobacionesSeguridad = "Term_ActivarComprobacionesSeguridad";
    public static String Term_DesactivarComprobacionSeguridad_Emulador = "Term_DesactivarComprobacionSeguridad_Emulador";
    public static String Term_VolverTrasServicio = "Term_VolverTrasServicio";

    public static String Term_InfoServPend_PantBloq = "Term_InfoServPend_PantBloq";
    public static String Term_InfoServPend_PopUp = "Term_InfoServPend_PopUp";
    public static String Term_ServcPendFiltrArea = "Term_ServcPendFiltrArea";
    public static String Term_LogLecturaHuellas = "Term_LogLecturaHuellas";
    public static String Term_PartTrabj_FirmEntdOblig = "Term_PartTrabj_FirmEntdOblig";
    /**
     * Term_FichajeEmpldCargarIncompletos and Term_FichajeCargarIncompletos, further down, differ
     * only by the Empld part and compare unequal. Choosing one never selects the other.
     */
    public static String Term_FichajeEmpldCargarIncompletos = "Term_FichajeEmpldCargarIncompletos";
    public static String Term_FichajeSalidaSinEntrada = "Term_FichajeSalidaSinEntrada";

    public static String Term_PartTrabj_FirmSaldOblig = "Term_PartTrabj_FirmSaldOblig";
    public static String Term_SaldPosTurnoMotivEntAnt = "Term_SaldPosTurnoMotivEntAnt";
    public static String Term_MostrarMotivosSiempre = "Term_MostrarMotivosSiempre";
    public static String Term_MostrarMotivoVacio = "Term_MostrarMotivoVacio";

    /**
     * Ten keys share the Term_BeaconsBluetooth_ stem. Four of them pair TiempoEntreEscaneos and
     * TiempoEscaneo with PrimerPlano and SegundoPlano, and three carry a further Eddystone_ part.
     */
    public static String Term_BeaconsBluetooth_Activo = "Term_BeaconsBluetooth_Activo";
    public static String Term_BeaconsBluetooth_TiempoEntreEscaneosPrimerPlano = "Term_BeaconsBluetooth_TiempoEntreEscaneosPrimerPlano";
    public static String Term_BeaconsBluetooth_TiempoEscaneoPrimerPlano = "Term_BeaconsBluetooth_TiempoEscaneoPrimerPlano";
    public static String Term_BeaconsBluetooth_TiempoEntreEscaneosSegundoPlano = "Term_BeaconsBluetooth_TiempoEntreEscaneosSegundoPlano";
    public static String Term_BeaconsBluetooth_TiempoEscaneoSegundoPlano = "Term_BeaconsBluetooth_TiempoEscaneoSegundoPlano";
    public static String Term_BeaconsBluetooth_RangingDespuesEntradaSalida = "Term_BeaconsBluetooth_RangingDespuesEntradaSalida";
    public static String Term_BeaconsBluetooth_Debug = "Term_BeaconsBluetooth_Debug";
    /**
     * The three Eddystone_ keys split into one NamespaceId key and two InstanceId keys, ending
     * _Inicio and _Recuento.
     */
    public static String Term_BeaconsBluetooth_Eddystone_NamespaceId = "Term_BeaconsBluetooth_Eddystone_NamespaceId";
    public static String Term_BeaconsBluetooth_Eddystone_InstanceId_Inicio = "Term_BeaconsBluetooth_Eddystone_InstanceId_Inicio";
    public static String Term_BeaconsBluetooth_Eddystone_InstanceId_Recuento = "Term_BeaconsBluetooth_Eddystone_InstanceId_Recuento";
    public static String Term_ServiciosUnidades = "Term_ServiciosUnidades";
    /**
     * Term_FichajeEmplIdentificar, Term_FichajeEmpldIdentif and Term_IdentificarEmpleado, further
     * down, are three different strings. Because String.equals compares every character, none of
     * them ever matches another.
     */
    public static String Term_FichajeEmplIdentificar = "Term_FichajeEmplIdentificar";
    public static String Term_FichajeEmpldIdentif = "Term_FichajeEmpldIdentif";
    /**
     * PartTr_ keys are scattered rather than grouped: Turno here, then Zona, NivelZona, Empleado
     * and GprEncarg lower down. PartTrServ_ is a different, longer prefix used by its own block.
     */
    public static String PartTr_Turno = "PartTr_Turno";
    public static String Term_BotonMapa_Directo = "Term_BotonMapa_Directo";
    public static String Term_OcultarEstado = "Term_OcultarEstado";
    public static String Term_EstadoServcOblig = "Term_EstadoServcOblig";
    public static String Term_OcultarZona = "Term_OcultarZona";
    public static String PartTr_Zona = "PartTr_Zona";
    public static String Term_LRecorridos_Campos = "Term_LRecorridos_Campos";
    public static String Term_NombreFotoOblig = "Term_NombreFotoOblig";
    public static String Term_TextoBotonComplServc = "Term_TextoBotonComplServc";
    public static String Term_NoCambTurnEmpld = "Term_NoCambTurnEmpld";
    public static String Term_TextoCodigoSitio = "Term_TextoCodigoSitio";
    public static String Term_FiltrarSitiosZona = "Term_FiltrarSitiosZona";
    public static String Term_AsignarZonaServicios = "Term_AsignarZonaServicios";
    /**
     * Servicios_ keys also appear in several places: ProdRangoFechas here, SitiosHijo and
     * DestTraspLista later, and the ten Campo keys near the end.
     */
    public static String Servicios_ProdRangoFechas = "Servicios_ProdRangoFechas";
    public static String Term_VerDatosSitiosHijos = "Term_VerDatosSitiosHijos";
    /**
     * Term_FichajeEmpleado is a prefix of Term_FichajeEmpleadoKiosko, declared soon after. Only an
     * exact equals check tells the two apart.
     */
    public static String Term_FichajeEmpleado = "Term_FichajeEmpleado";
    public static String Term_CodEmpleado = "Term_CodEmpleado";
    /**
     * Three keys begin Term_GrupoTiposServicios, ending Alta, PeticionesCliente and Reparaciones.
     * A fourth, ending BloqueoAlta, appears in the sorted block near the end and is itself unequal
     * to the Alta one.
     */
    public static String Term_GrupoTiposServiciosAlta = "Term_GrupoTiposServiciosAlta";
    public static String Term_GrupoTiposServiciosPeticionesCliente = "Term_GrupoTiposServiciosPeticionesCliente";
    public static String Term_GrupoTiposServiciosReparaciones = "Term_GrupoTiposServiciosReparaciones";
    public static String Term_GuardServLectCodBar = "Term_GuardServLectCodBar";
    public static String Term_TipServEntProductos = "Term_TipServEntProductos";
    public static String Term_EntregaProductos = "Term_EntregaProductos";
    public static String Term_TiempoValidezWSSelecionProductos = "Term_TiempoValidezWSSelecionProductos";
    public static String Term_UltimoEmpleado = "Term_UltimoEmpleado";
    public static String Term_ModificarSitios = "Term_ModificarSitios";
    public static String Term_MotivoFaltaHoras = "Term_MotivoFaltaHoras";
    public static String Term_CambEstdSegIncidencias = "Term_CambEstdSegIncidencias";
    public static String Term_CargarRespServPend = "Term_CargarRespServPend";
    /**
     * Term_CerrarServPendNFC is a prefix of Term_CerrarServPendNFCNoFuturos, further down, so any
     * startsWith or contains test on the shorter text also matches the longer one.
     */
    public static String Term_CerrarServPendNFC = "Term_CerrarServPendNFC";
    public static String Term_GenCodSegIniSvc = "Term_GenCodSegIniSvc";
    public static String Term_OcultarGuardarServ = "Term_OcultarGuardarServ";
    public static String Term_OptimizarGuardarCuest = "Term_OptimizarGuardarCuest";

    public static String Term_IncdServicioConFoto = "Term_IncdServicioConFoto";
    public static String Term_CamaraFrontal = "Term_CamaraFrontal";
    public static String Term_FichajeEmpleadoKiosko = "Term_FichajeEmpleadoKiosko";
    public static String Term_TipoLicencia = "Term_TipoLicencia";
    /**
     * Term_ServiciosCompletados is a prefix of Term_ServiciosCompletadosMostrarDesde, declared
     * near the end. The same care applies when matching by prefix.
     */
    public static String Term_ServiciosCompletados = "Term_ServiciosCompletados";
    public static String Term_RegistrarHuellas = "Term_RegistrarHuellas";
    public static String Term_SoloServPendTraspasos = "Term_SoloServPendTraspasos";
    public static String Term_VerDatosSitioPadre = "Term_VerDatosSitioPadre";
    /**
     * The four ws_url_ keys are lowercase and form two pairs, each plain key followed by a _date
     * key. The backup pair inserts _backup_ before change.
     */
    public static String ws_url_backup_change = "ws_url_backup_change";
    public static String ws_url_backup_change_date = "ws_url_backup_change_date";
    public static String ws_url_change = "ws_url_change";
    public static String ws_url_change_date = "ws_url_change_date";
    public static String Term_ServPend_FiltroHoras = "Term_ServPend_FiltroHoras";
    public static String Term_ServPend_NfcSitio = "Term_ServPend_NfcSitio";
    public static String Term_ServPend_OrdenRecorrido = "Term_ServPend_OrdenRecorrido";
    public static String Term_ServiciosPendientesZip = "Term_ServiciosPendientesZip";
    /**
     * Terminal_ here differs from Terminales_ near the end and from Term_. All three are distinct
     * text prefixes, so a test on one prefix selects none of the keys that use another.
     */
    public static String Terminal_NoNotifCache = "Terminal_NoNotifCache";
    public static String Terminal_NoNotifCacheSrvPend = "Terminal_NoNotifCacheSrvPend";
    public static String Term_TiempoReal = "Term_TiempoReal";
    public static String Term_WSSelctProdtAutoMan = "Term_WSSelctProdtAutoMan";
    public static String Term_WSSelctProdtBack = "Term_WSSelctProdtBack";
    public static String Term_RegServVisitas = "Term_RegServVisitas";
    public static String Term_SelectFicheros = "Term_SelectFicheros";
    public static String Term_AutoComprimirGrupos = "Term_AutoComprimirGrupos";
    public static String Term_Servc_Invertir_Orden = "Term_Servc_Invertir_Orden";


    /**
     * Four keys end in _DescgUrl, prefixed by FichSitios, FichTipServc, FichServcCompl and
     * FichTipSitios. The similar stems differ by a few letters.
     */
    public static String Term_FichSitios_DescgUrl = "Term_FichSitios_DescgUrl";
    public static String Term_FichTipServc_DescgUrl = "Term_FichTipServc_DescgUrl";
    public static String Term_FichServcCompl_DescgUrl = "Term_FichServcCompl_DescgUrl";
    public static String Term_FichTipSitios_DescgUrl = "Term_FichTipSitios_DescgUrl";
    public static String Term_TraspPendFinNfcDest = "Term_TraspPendFinNfcDest";
    public static String Term_TraspPendNfcDestino = "Term_TraspPendNfcDestino";
    public static String Term_TraspPendNoModifDestino = "Term_TraspPendNoModifDestino";
    public static String Term_SelectFotoPreguntas = "Term_SelectFotoPreguntas";
    public static String Term_DesactivarComprobacionSeguridad_UbicacionFalsa = "Term_DesactivarComprobacionSeguridad_UbicacionFalsa";
    /**
     * Term_FichajeFijo is a prefix of three more keys: _SelectSitio and _TextoIconos here and
     * _VerPass further down. A startsWith test on the base key matches all four.
     */
    public static String Term_FichajeFijo = "Term_FichajeFijo";
    public static String Term_FichajeFijo_SelectSitio = "Term_FichajeFijo_SelectSitio";
    public static String Term_FichajeFijo_TextoIconos = "Term_FichajeFijo_TextoIconos";
    public static String Term_FotosEnMemoriaApp = "Term_FotosEnMemoriaApp";
    public static String Term_CrearServcNfc1Lect = "Term_CrearServcNfc1Lect";
    public static String Term_FichjEntd_TipServ = "Term_FichjEntd_TipServ";
    public static String Term_FichjSald_TipServ = "Term_FichjSald_TipServ";
    public static String Term_FichajeAutoGps = "Term_FichajeAutoGps";
    public static String Term_FichjEmpld_MinIntervalo = "Term_FichjEmpld_MinIntervalo";
    public static String Term_FichjEmpldBloqEntdSaldPend = "Term_FichjEmpldBloqEntdSaldPend";
    public static String Term_NumTelefono = "Term_NumTelefono";
    public static String Term_TokenObligatorio = "Term_TokenObligatorio";
    public static String Servicios_SitiosHijo = "Servicios_SitiosHijo";
    public static String Servicios_DestTraspLista = "Servicios_DestTraspLista";
    public static String Term_BotonMapaListaSitios = "Term_BotonMapaListaSitios";
    public static String Term_FiltrarTipServc_Recorrido = "Term_FiltrarTipServc_Recorrido";
    public static String Term_NoSitiosAmbitos = "Term_NoSitiosAmbitos";
    public static String Term_HoraReinicio = "Term_HoraReinicio";
    public static String Term_CargarPartesTrabajo = "Term_CargarPartesTrabajo";
    public static String Term_EventosDispositivo = "Term_EventosDispositivo";
    public static String Term_AsignarProveedor = "Term_AsignarProveedor";
    public static String Term_WebService_ValidarNuevosServicios = "Term_WebService_ValidarNuevosServicios";
    public static String Term_WebService_ValidarTiposServicios = "Term_WebService_ValidarTiposServicios";
    public static String Term_Fichajes_TecladoNumerico = "Term_Fichajes_TecladoNumerico";
    /**
     * These two keys use a lowercase term_ prefix. Java string comparison is case-sensitive, so
     * "term_maxcache" is not equal to any spelling that starts with Term_.
     */
    public static String term_maxcache = "term_maxcache";
    public static String term_maxcache_servpend = "term_maxcache_servpend";
    public static String Term_NoRecordarEmpleado = "Term_NoRecordarEmpleado";
    public static String Term_UrlGeoCode = "Term_UrlGeoCode";
    public static String Term_AsignarClienteServc = "Term_AsignarClienteServc";
    public static String Term_AsignarClienteSitio = "Term_AsignarClienteSitio";
    public static String Term_LogDescgServc = "Term_LogDescgServc";
    public static String Term_PassCodigoEmpleado = "Term_PassCodigoEmpleado";
    public static String Term_Plano_Sitio = "Term_Plano_Sitio";
    public static String Term_BorrarFichSitAntiguos = "Term_BorrarFichSitAntiguos";
    public static String Term_incidencias_sin_sitio = "Term_incidencias_sin_sitio";
    public static String Term_FichjEmpld_Manual_NumDias = "Term_FichjEmpld_Manual_NumDias";
    public static String Term_TiposServManual = "Term_TiposServManual";
    /**
     * Term_CargarListasProductos is a prefix of Term_CargarListasProductos_CargaCompleta on the
     * next line.
     */
    public static String Term_CargarListasProductos = "Term_CargarListasProductos";
    public static String Term_CargarListasProductos_CargaCompleta = "Term_CargarListasProductos_CargaCompleta";
    public static String Term_ServPendRecursos = "Term_ServPendRecursos";
    public static String Term_FichjHuella_MinQuality = "Term_FichjHuella_MinQuality";
    public static String Term_SvcCodigosAdicionales = "Term_SvcCodigosAdicionales";
    public static String Term_CodVehiculo = "Term_CodVehiculo";
    public static String Term_EnvCambEstdServc = "Term_EnvCambEstdServc";
    public static String Term_OrdenServFechaSitio = "Term_OrdenServFechaSitio";
    public static String Term_CargarRecorridos = "Term_CargarRecorridos";
    public static String Term_ModificarSitiosContactos = "Term_ModificarSitiosContactos";
    /**
     * Productos_ keys appear here, a few lines lower, and again in the PartTrServ_ block. All of
     * them compare unequal to one another, including the near-matching Lote and Lotes spellings.
     */
    public static String Productos_Lotes_NumeroSerie_Independientes = "Productos_Lotes_NumeroSerie_Independientes";
    public static String Term_BotonesInicio_EnLista = "Term_BotonesInicio_EnLista";
    public static String Term_SitioObligatorio = "Term_SitioObligatorio";
    public static String Term_MantenerHoraIniServPend = "Term_MantenerHoraIniServPend";
    public static String Term_FiltrarSitiosCliente = "Term_FiltrarSitiosCliente";
    public static String Term_FltSitios_MargenGps = "Term_FltSitios_MargenGps";
    public static String Term_DialogServcPend_Repetir = "Term_DialogServcPend_Repetir";
    public static String Term_RotarPantalla = "Term_RotarPantalla";
    public static String Productos_Lote_SoloExistente = "Productos_Lote_SoloExistente";
    public static String Term_UltimoSitioFichaje = "Term_UltimoSitioFichaje";
    public static String Term_RecordarUltTurno = "Term_RecordarUltTurno";
    public static String Term_UltimoTurno = "Term_UltimoTurno";
    public static String Term_ValidarEan13 = "Term_ValidarEan13";
    /**
     * AreaTerminal, web_url and BDVersion carry no shared prefix at all. Any grouping of keys by
     * prefix text leaves them on their own.
     */
    public static String AreaTerminal = "AreaTerminal";
    public static String web_url = "web_url";
    public static String Term_FichajeHuella = "Term_FichajeHuella";
    public static String Term_FichajeFijo_VerPass = "Term_FichajeFijo_VerPass";

    public static String BDVersion = "BDVersion";

    public static String Term_SelectFiltroRecorrido = "Term_SelectFiltroRecorrido";
    /**
     * The wsad_ keys are all lowercase. Two appear here, and the rest are gathered in the block
     * further down.
     */
    public static String wsad_url_apk = "wsad_url_apk";
    public static String wsad_minseg_lecturas = "wsad_minseg_lecturas";
    public static String Term_GridSize = "Term_GridSize";
    public static String Term_AsignarVehiculo = "Term_AsignarVehiculo";
    public static String Term_FichajeCargarIncompletos = "Term_FichajeCargarIncompletos";
    public static String Term_CargarProductos = "Term_CargarProductos";
    public static String Term_AsignarContenedor = "Term_AsignarContenedor";
    public static String Term_PartFichajBloqEmpldTerm = "Term_PartFichajBloqEmpldTerm";
    public static String CompFichajes_ColsCuestionario = "CompFichajes_ColsCuestionario";
    public static String PartTr_NivelZona = "PartTr_NivelZona";
    public static String Term_PregDesplgSinRespVacio = "Term_PregDesplgSinRespVacio";
    public static String Term_FichajeMargenSelectSitio = "Term_FichajeMargenSelectSitio";
    public static String Term_VerTipSitEnServcio = "Term_VerTipSitEnServcio";
    public static String Term_IdentificarEmpleado = "Term_IdentificarEmpleado";
    public static String Term_RecordarSitioFichaje = "Term_RecordarSitioFichaje";
    public static String Term_FichajeSelectTodosSitios = "Term_FichajeSelectTodosSitios";
    public static String CargasDescargas_SoloConsulta = "CargasDescargas_SoloConsulta";
    public static String Term_FinalizarServicios = "Term_FinalizarServicios";
    public static String Term_CifrarDb = "Term_CifrarDb";
    public static String Term_SegIncdNoRegPadre = "Term_SegIncdNoRegPadre";
    public static String Term_CargarTraspasosPendientes = "Term_CargarTraspasosPendientes";
    public static String Term_FiltServPendHorEmpleado = "Term_FiltServPendHorEmpleado";
    public static String Term_IncCodigoPreguntas = "Term_IncCodigoPreguntas";
    public static String Term_VerFicherosEmpleado = "Term_VerFicherosEmpleado";
    public static String Term_BotGuardarNoCerrar = "Term_BotGuardarNoCerrar";
    public static String Term_BotGuardarContinuar = "Term_BotGuardarContinuar";
    public static String Term_BotBackMain = "Term_BotBackMain";
    public static String Term_BotBorrarDatos = "Term_BotBorrarDatos";
    public static String Term_MotivFichjSalddOblig = "Term_MotivFichjSalddOblig";
    public static String Term_SelTipServTrasSitio = "Term_SelTipServTrasSitio";
    public static String Term_CargarSitiosContactos = "Term_CargarSitiosContactos";
    public static String Term_FiltActTraspOrigen = "Term_FiltActTraspOrigen";
    /**
     * Term_VersionOs and Term_VersionApp differ only in the last word. Like every field here, each
     * holds only its own name until something assigns it.
     */
    public static String Term_VersionOs = "Term_VersionOs";
    public static String Term_VersionApp = "Term_VersionApp";
    public static String Term_RespServcPend_AlVuelo = "Term_RespServcPend_AlVuelo";
    public static String Term_NoSelectSitioTrasp = "Term_NoSelectSitioTrasp";
    public static String Term_NoActivarCuestAuto = "Term_NoActivarCuestAuto";
    public static String Term_CargarSitiosServPendHuerfanos = "Term_CargarSitiosServPendHuerfanos";
    public static String Term_FiltTipServTipSitio = "Term_FiltTipServTipSitio";
    public static String Term_MostrarParteServicioAmpliado = "Term_MostrarParteServicioAmpliado";
    public static String Term_EmpleadosExternos = "Term_EmpleadosExternos";
    public static String Term_DeviceName = "Term_DeviceName";
    public static String Term_Gestionar_Recursos = "Term_Gestionar_Recursos";
    public static String Term_LServ_Anchos = "Term_LServ_Anchos";
    public static String Term_LServ_Campos = "Term_LServ_Campos";
    public static String Term_NoBot_ListServ = "Term_NoBot_ListServ";
    public static String Term_NoBot_OcultApp = "Term_NoBot_OcultApp";
    public static String Term_CargarDireccSitios = "Term_CargarDireccSitios";
    public static String Term_FiltSvcPend_RecorridoAsignado = "Term_FiltSvcPend_RecorridoAsignado";
    public static String Term_DescargManFichServc = "Term_DescargManFichServc";
    public static String Term_CargarFichTipoSitios = "Term_CargarFichTipoSitios";
    public static String Term_GuardarFotosSinConfr = "Term_GuardarFotosSinConfr";
    public static String Term_Sonido_NuevoServPend = "Term_Sonido_NuevoServPend";
    public static String Term_TipServ_Notif_NuevoServPend = "Term_TipServ_Notif_NuevoServPend";
    /**
     * Four Term_DentroRadioGPS keys form two pairs, ParaIniciar and ParaConfirmar, each with a
     * _FiltroZonas version. Each base key is a prefix of its _FiltroZonas partner.
     */
    public static String Term_DentroRadioGPSParaIniciar = "Term_DentroRadioGPSParaIniciar";
    public static String Term_DentroRadioGPSParaConfirmar = "Term_DentroRadioGPSParaConfirmar";
    public static String Term_DentroRadioGPSParaIniciar_FiltroZonas = "Term_DentroRadioGPSParaIniciar_FiltroZonas";
    public static String Term_DentroRadioGPSParaConfirmar_FiltroZonas = "Term_DentroRadioGPSParaConfirmar_FiltroZonas";
    public static String Term_Servicio_SoloLectura_SiExisteFirma = "Term_Servicio_SoloLectura_SiExisteFirma";
    public static String Term_ServcGpsCambioEstado = "Term_ServcGpsCambioEstado";
    public static String Term_EscalaBotServc = "Term_EscalaBotServc";
    public static String Term_EscalaBotInicio = "Term_EscalaBotInicio";
    public static String Term_Firebase_Activo = "Term_Firebase_Activo";

    /**
     * google_maps_key holds only its own identifier text, like every other field. It carries no
     * other value unless code assigns one.
     */
    public static String google_maps_key =  "google_maps_key";

    /**
     * This block mixes the lowercase prefixes sitio_, wsad_ and term_. Because comparison is
     * case-sensitive, term_filtrar_areas is a different string from any Term_-prefixed key.
     */
    public static String sitio_radio_gps =  "sitio_radio_gps";
    public static String wsad_lanzar_apk_auto =  "wsad_lanzar_apk_auto";
    public static String wsad_disable_nfc =  "wsad_disable_nfc";
    public static String wsad_disable_gps =  "wsad_disable_gps";
    public static String wsad_tipserv =  "wsad_tipserv";
    public static String wsad_asociar_tags =  "wsad_asociar_tags";
    public static String wsad_asociar_tags_tiposerv =  "wsad_asociar_tags_tiposerv";
    public static String wsad_bloq_sitio_manual =  "wsad_bloq_sitio_manual";
    public static String wsad_no_ocultar_app =  "wsad_no_ocultar_app";
    public static String wsad_logo_imagen =  "wsad_logo_imagen";
    public static String wsad_cabecera_imagen =  "wsad_cabecera_imagen";
    public static String wsad_apk_numversion =  "wsad_apk_numversion";
    public static String term_filtrar_areas =  "term_filtrar_areas";

    public static String wsad_disable_qr = "wsad_disable_qr";
    public static String wsad_ocultar_bt_altaserv = "wsad_ocultar_bt_altaserv";
    public static String wsad_ocultar_bt_config = "wsad_ocultar_bt_config";
    public static String wsad_maxsize_image = "wsad_maxsize_image";

    public static String Term_NoBot_Ajustes = "Term_NoBot_Ajustes";
    public static String Term_PagPersn_ImpServc = "Term_PagPersn_ImpServc";
    public static String Term_ServEnEspera = "Term_ServEnEspera";
    public static String Term_TiposDocFicherosEmpleado = "Term_TiposDocFicherosEmpleado";
    public static String Term_MantenerEncendidaPantalla = "Term_MantenerEncendidaPantalla";
    public static String Term_NoSelectSitios = "Term_NoSelectSitios";
    public static String Term_MostrarSitiosSinCoordenadas = "Term_MostrarSitiosSinCoordenadas";
    /**
     * Term_Password is a prefix of Term_PasswordHash, declared in the sorted block below. The
     * nearby Term_PassConfig and Term_PassCodigoEmpleado start with Term_Pass but not
     * Term_Password.
     */
    public static String Term_Password = "Term_Password";

    public static String Term_ServPend_VerHIini = "Term_ServPend_VerHIini";

    public static String Term_NumFirmasOblig = "Term_NumFirmasOblig";
    public static String Term_PartTrabj_Firmas = "Term_PartTrabj_Firmas";

    /**
     * Term_HFinTurnoPasadoMargen and Term_BloqFichjPasadoMargen share only the ending PasadoMargen
     * and are otherwise unrelated strings.
     */
    public static String Term_HFinTurnoPasadoMargen = "Term_HFinTurnoPasadoMargen";
    public static String Term_BloqFichjPasadoMargen = "Term_BloqFichjPasadoMargen";

    public static String Term_FichjEmpld_MinDuracion = "Term_FichjEmpld_MinDuracion";

    public static String Term_MinutosSalvaPantallas = "Term_MinutosSalvaPantallas";
    public static String Term_SegundosImgSalvaPantallas = "Term_SegundosImgSalvaPantallas";
    public static String Term_NoSalvaPantallas = "Term_NoSalvaPantallas";

    public static String Term_NoFiltSvcPend_LoginEmpld = "Term_NoFiltSvcPend_LoginEmpld";
    public static String Term_CargarHorariosEmpleados = "Term_CargarHorariosEmpleados";

    public static String Term_TextoBotonListaPartesServicios = "Term_TextoBotonListaPartesServicios";
    public static String Term_TextoBotonPartesServiciosPendientes = "Term_TextoBotonPartesServiciosPendientes";

    /**
     * From here to Sitios_MultiplesPadres the keys follow ascending String.compareTo order, in
     * which uppercase letters and the underscore sort by their character codes. So PartTrServ_
     * comes before PartTr_, because 'S' sorts below '_'.
     */
    public static String PartTrServ_MaxHor_FichjEmpld = "PartTrServ_MaxHor_FichjEmpld";
    /**
     * PartTrServ_MotivOblig is a prefix of the four keys that follow it, which combine Entd or
     * Sald with Ant or Desp.
     */
    public static String PartTrServ_MotivOblig = "PartTrServ_MotivOblig";
    public static String PartTrServ_MotivOblig_EntdAnt = "PartTrServ_MotivOblig_EntdAnt";
    public static String PartTrServ_MotivOblig_EntdDesp = "PartTrServ_MotivOblig_EntdDesp";
    public static String PartTrServ_MotivOblig_SaldAnt = "PartTrServ_MotivOblig_SaldAnt";
    public static String PartTrServ_MotivOblig_SaldDesp = "PartTrServ_MotivOblig_SaldDesp";
    public static String PartTr_Empleado = "PartTr_Empleado";
    public static String PartTr_GprEncarg = "PartTr_GprEncarg";
    public static String Productos_Lote_NumeroSerie_Multiples_LineaProducto = "Productos_Lote_NumeroSerie_Multiples_LineaProducto";
    public static String Productos_NumeroSerie_SoloExistente = "Productos_NumeroSerie_SoloExistente";
    /**
     * The ten Campo keys are declared in text-sort order, so Campo10 sits between Campo1 and
     * Campo2. Declaration order changes nothing about their values.
     */
    public static String Servicios_Campo1 = "Servicios_Campo1";
    public static String Servicios_Campo10 = "Servicios_Campo10";
    public static String Servicios_Campo2 = "Servicios_Campo2";
    public static String Servicios_Campo3 = "Servicios_Campo3";
    public static String Servicios_Campo4 = "Servicios_Campo4";
    public static String Servicios_Campo5 = "Servicios_Campo5";
    public static String Servicios_Campo6 = "Servicios_Campo6";
    public static String Servicios_Campo7 = "Servicios_Campo7";
    public static String Servicios_Campo8 = "Servicios_Campo8";
    public static String Servicios_Campo9 = "Servicios_Campo9";
    public static String Sitios_MultiplesPadres = "Sitios_MultiplesPadres";

    /**
     * The block to the end of the class is also in ascending String.compareTo order. For example,
     * Term_CodSitio and Term_CodZona precede Term_CodigoSitioSoloLectura because uppercase letters
     * sort before 'i'. Inserting new keys at their sorted position keeps that order.
     */
    public static String Term_AbrirCuestionarioAsociacion = "Term_AbrirCuestionarioAsociacion";
    public static String Term_AsignSitTermFichjEmpld = "Term_AsignSitTermFichjEmpld";
    public static String Term_BloqServcSinLocaliz = "Term_BloqServcSinLocaliz";
    public static String Term_CargarFichSitServPend = "Term_CargarFichSitServPend";
    public static String Term_CargarFichSitios = "Term_CargarFichSitios";
    public static String Term_CargarFichTipServ = "Term_CargarFichTipServ";
    public static String Term_CargarMunicipios = "Term_CargarMunicipios";
    public static String Term_CargarPreguntasModif = "Term_CargarPreguntasModif";
    public static String Term_CargarResxStrings = "Term_CargarResxStrings";
    public static String Term_CargarSitiosModif = "Term_CargarSitiosModif";
    public static String Term_CargarTipDocs = "Term_CargarTipDocs";
    public static String Term_CerrarSegIncidencias = "Term_CerrarSegIncidencias";
    public static String Term_CerrarServPendNFCNoFuturos = "Term_CerrarServPendNFCNoFuturos";
    public static String Term_CodSitio = "Term_CodSitio";
    public static String Term_CodZona = "Term_CodZona";
    public static String Term_CodigoSitioSoloLectura = "Term_CodigoSitioSoloLectura";
    public static String Term_ComprobacionFichajes = "Term_ComprobacionFichajes";
    public static String Term_ConfirmAccionesServicio = "Term_ConfirmAccionesServicio";
    public static String Term_DesactivarComprobacionSeguridad_Root = "Term_DesactivarComprobacionSeguridad_Root";
    public static String Term_DesactivarComprobacionSeguridad_Snapshots = "Term_DesactivarComprobacionSeguridad_Snapshots";
    public static String Term_DescargaSitiosManual = "Term_DescargaSitiosManual";
    public static String Term_DuplicarServicios = "Term_DuplicarServicios";
    public static String Term_EtiqEntProductos = "Term_EtiqEntProductos";
    public static String Term_ExpresionRegular_CodSeg = "Term_ExpresionRegular_CodSeg";
    public static String Term_FichaSitioSoloLectura = "Term_FichaSitioSoloLectura";
    public static String Term_FichjEmplSald_Bloq_ServPend = "Term_FichjEmplSald_Bloq_ServPend";
    /**
     * Term_FichjHuella_TiempoAuto is a prefix of Term_FichjHuella_TiempoAutoEncgd, which follows
     * it. Term_FichjHuella_MinQuality, declared much earlier, shares the Term_FichjHuella_ stem.
     */
    public static String Term_FichjHuella_MsDelayError = "Term_FichjHuella_MsDelayError";
    public static String Term_FichjHuella_TiempoAuto = "Term_FichjHuella_TiempoAuto";
    public static String Term_FichjHuella_TiempoAutoEncgd = "Term_FichjHuella_TiempoAutoEncgd";
    public static String Term_FichjSaldReqTipoServ = "Term_FichjSaldReqTipoServ";
    public static String Term_FreqPosicionGps = "Term_FreqPosicionGps";
    public static String Term_FreqSolicitudActualizarPosicionGps = "Term_FreqSolicitudActualizarPosicionGps";
    public static String Term_GrpSvc_NoCheck_UnidProds = "Term_GrpSvc_NoCheck_UnidProds";
    public static String Term_GrupoTiposServiciosBloqueoAlta = "Term_GrupoTiposServiciosBloqueoAlta";
    public static String Term_ImagenSplash = "Term_ImagenSplash";
    public static String Term_ImgSplash_ColFondo = "Term_ImgSplash_ColFondo";
    public static String Term_ImgSplash_Duracion = "Term_ImgSplash_Duracion";
    public static String Term_ListPendTrasComplt = "Term_ListPendTrasComplt";
    public static String Term_ListaPartesFichajes = "Term_ListaPartesFichajes";
    public static String Term_MotivFichjEntdOblig = "Term_MotivFichjEntdOblig";
    public static String Term_NoModServicios = "Term_NoModServicios";
    public static String Term_NoModifCodSeg = "Term_NoModifCodSeg";
    public static String Term_NoModifTipServcPend = "Term_NoModifTipServcPend";
    public static String Term_NoModif_PeriodPreg = "Term_NoModif_PeriodPreg";
    public static String Term_NoTraspSinLineas = "Term_NoTraspSinLineas";
    public static String Term_OcultarFicheros = "Term_OcultarFicheros";
    public static String Term_OcultarGprPregVacios = "Term_OcultarGprPregVacios";
    public static String Term_OcultarIncidencias = "Term_OcultarIncidencias";
    public static String Term_OcultarInfoGps = "Term_OcultarInfoGps";
    public static String Term_OcultarObservaciones = "Term_OcultarObservaciones";
    public static String Term_Ocultar_CodEmpleado = "Term_Ocultar_CodEmpleado";
    public static String Term_Ocultar_SeleccionarTodo_PartesServicios = "Term_Ocultar_SeleccionarTodo_PartesServicios";
    public static String Term_PassConfig = "Term_PassConfig";
    public static String Term_PasswordHash = "Term_PasswordHash";
    public static String Term_Planos_Ambitos = "Term_Planos_Ambitos";
    public static String Term_SelectCuestionario = "Term_SelectCuestionario";
    public static String Term_SelectFicherosImagen = "Term_SelectFicherosImagen";
    public static String Term_ServPendAbrirCuest = "Term_ServPendAbrirCuest";
    public static String Term_ServPend_ObservLect = "Term_ServPend_ObservLect";
    public static String Term_ServcPeriodicidad = "Term_ServcPeriodicidad";
    public static String Term_Servc_AsignEmpld_Filtros = "Term_Servc_AsignEmpld_Filtros";
    public static String Term_Servc_AsignEmpld_HorasAlert = "Term_Servc_AsignEmpld_HorasAlert";
    public static String Term_Servc_AsignEmpld_HorasBloq = "Term_Servc_AsignEmpld_HorasBloq";
    public static String Term_Servc_AsignEmpld_OnLine = "Term_Servc_AsignEmpld_OnLine";
    public static String Term_Servc_InfAmbtSitio = "Term_Servc_InfAmbtSitio";
    public static String Term_Servc_IntervNfc_NuevoServc = "Term_Servc_IntervNfc_NuevoServc";
    public static String Term_Servc_OtrosDatos = "Term_Servc_OtrosDatos";
    public static String Term_ServiciosCompletadosMostrarDesde = "Term_ServiciosCompletadosMostrarDesde";
    public static String Term_SinLectorHuellas = "Term_SinLectorHuellas";
    public static String Term_SvcNoCompObligEstdPend = "Term_SvcNoCompObligEstdPend";
    public static String Term_TextoBotonListServc = "Term_TextoBotonListServc";
    public static String Term_TipServDef_ActCuest = "Term_TipServDef_ActCuest";
    public static String Term_TipServ_Filtrar_ServPend = "Term_TipServ_Filtrar_ServPend";
    public static String Term_TiposServTagNfc = "Term_TiposServTagNfc";
    public static String Term_Traspasos_TabActivos = "Term_Traspasos_TabActivos";
    public static String Term_TurnosOcultHoras = "Term_TurnosOcultHoras";
    public static String Term_UnidadesSinDecimales = "Term_UnidadesSinDecimales";
    public static String Term_ValidarHoraFichajeConServidor = "Term_ValidarHoraFichajeConServidor";
    public static String Term_Vibrar_NuevoServPend = "Term_Vibrar_NuevoServPend";
    public static String Term_WSSelecionProductos = "Term_WSSelecionProductos";
    /**
     * Three keys use the Terminales_ prefix. It sorts after every Term_ key because '_' has a
     * lower character code than 'i'.
     */
    public static String Terminales_ControlLoginEmpleado = "Terminales_ControlLoginEmpleado";
    public static String Terminales_LicenciaLoginEmpleado = "Terminales_LicenciaLoginEmpleado";
    public static String Terminales_LoginRequerido = "Terminales_LoginRequerido";
    /**
     * term_texto_aceptacion_legal sorts last because a lowercase 't' follows every uppercase
     * letter and underscore in character order.
     */
    public static String term_texto_aceptacion_legal = "term_texto_aceptacion_legal";
}
