package syrador.ad.cleantec;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;
import java.util.ArrayList;
import java.util.List;

/**
 * Lookup helpers that build SQL text and return display values. On any exception they log the
 * method name and return their default: "", 0 or null.
 */
public class dbFunctions {

    private CleanTECApp _app;

    /** Lista las Respuestas de Autocuestionario actuales de un Sitio
     @param IdSitio: Código Principal del Sitio
     @param blnAplicarRegistrosHijos: Indica que se aplicarán las respuestas de los registros hijos
     @return Lista de respuestas de autocuestionario, quedándose con el valor numérico mayor de cada pregunta
     */
    public List<ObjTareaRespuesta> listado_SitioRespuestasAutoCuestionario(int IdSitio,boolean blnAplicarRegistrosHijos){
        // A site id of 0 returns null, not an empty list. Any exception below is logged and also
        // returns null.
        if (IdSitio == 0) return null;
        try {
            List<ObjTareaRespuesta> ListaRespAutoc = new ArrayList<ObjTareaRespuesta>();
            //Prepara la consulta de respuestas
            String SQLIns =" SELECT A.RespuestasAutoCuestionario " +
                    " FROM Sitios_PlagasAux A ";
            if (!blnAplicarRegistrosHijos){
                SQLIns +=" WHERE A.CodigoSitio = " + String.valueOf(IdSitio);

            }else{
                // With child records, the site's own row is not read. The inner query takes sites
                // PC whose parent ST has RegistroPadre = IdSitio, so the answers come from sites
                // two levels below IdSitio. The join to Sitios_PlagasAux keeps only PC sites that
                // have an answer row, and ST.CodigoInterno <> 0 leaves out record 0 as a parent.
                SQLIns += " WHERE A.CodigoSitio IN ( " +
                        "    SELECT PC.codigointerno " +
                        "    FROM Sitios ST " +
                        "    INNER JOIN Sitios PC on PC.RegistroPadre = ST.CodigoInterno " +
                        "    INNER JOIN Sitios_PlagasAux PL on PL.CodigoSitio = PC.CodigoInterno " +
                        "    WHERE ST.CodigoInterno <> 0 " +
                        "    AND ST.RegistroPadre = " + String.valueOf(IdSitio) +
                        " ) ";
            }

            List<rowTable> datos = _app.dbHelp().ExecuteDataRows(SQLIns);
            //Procesa los resultados
            if (datos != null) {
                for(rowTable row : datos){
                    //Prepara los datos actuales de cabecera
                    String RespuestasAutoCuestionario = row.getString("RespuestasAutoCuestionario");
                    if (RespuestasAutoCuestionario.length() > 0){
                        //Si tiene datos el campo debe componerse
                        //Ejemplo:  "1-12-0;2-1-1;2-2-3"
                        String[] RespAutoC = RespuestasAutoCuestionario.split(";");
                        for (int jj=0; jj < RespAutoC.length; jj++){
                            // Each entry must split into exactly three parts: questionnaire,
                            // question and value. Anything else is ignored. A negative value such
                            // as "1-2--1" splits into "1", "2", "", "1" and is dropped. An empty
                            // piece between two ";" gives one part and is dropped too.
                            String[] RespuestaAutocuest = RespAutoC[jj].split("-");
                            if (RespuestaAutocuest.length == 3) {
                                int CodCuestionario = (tryParseInt(RespuestaAutocuest[0])) ? Integer.parseInt(RespuestaAutocuest[0]) : 0;
                                int NumPregunta = (tryParseInt(RespuestaAutocuest[1])) ? Integer.parseInt(RespuestaAutocuest[1]) : 0;
                                String ValorRespuesta = RespuestaAutocuest[2];

                                // Non-numeric or zero codes were turned into 0 above, so those
                                // entries never reach the list.
                                if (CodCuestionario > 0 && NumPregunta > 0){
                                    //Uno a uno va comprobando las respuestas agrupadas
                                    boolean blnExiste = false;
                                    // Each questionnaire and question pair is added only once, so
                                    // at most one stored answer matches. List order follows the
                                    // first appearance of each pair across the rows.
                                    for(ObjTareaRespuesta ResAu : ListaRespAutoc){
                                        if (ResAu.CodCuestionario == CodCuestionario && ResAu.NumPregunta == NumPregunta){
                                            //Si existe ya almacenada una respuesta, actualiza el dato solo si es númerica y mayor que la ya almacenada
                                            if (tryParseInt(ResAu.Respuesta) && tryParseInt(ValorRespuesta)) {
                                                int RespNumAnter = Integer.parseInt(ResAu.Respuesta);
                                                int RespNumActual = Integer.parseInt(ValorRespuesta);
                                                if (RespNumActual > RespNumAnter) {
                                                    ResAu.Respuesta = ValorRespuesta;
                                                }
                                            }
                                            blnExiste = true;
                                        }
                                    }
                                    if (!blnExiste){
                                        //Añade la respuesta si no tenía datos
                                        ObjTareaRespuesta ResAu = new ObjTareaRespuesta();
                                        ResAu.CodCuestionario = CodCuestionario;
                                        ResAu.NumPregunta = NumPregunta;
                                        ResAu.Respuesta = ValorRespuesta;
                                        ListaRespAutoc.add(ResAu);
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // Returns an empty list when the query gives no rows or null.
            return ListaRespAutoc;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.listado_SitioRespuestasAutoCuestionario.",e);  return null; }
    }

    /**
     * Integer.parseInt rejects null, blanks, spaces and values outside the int range, and accepts
     * a leading "+" or "-". Each of those cases returns false instead of throwing.
     */
    public boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Devuelve el Código - Nombre de un Turno de Trabajo
     * @param IdTurno : Código Principal del Turno
     * @return Texto del código y nombre
     */
    public String texto_Turno(int IdTurno){
        String str_Texto = "";
        // Ids of zero or below return "" without querying.
        if (IdTurno <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Turnos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdTurno);
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            // A null result becomes "", so callers always receive a non-null text from this
            // method.
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Turno.",e);  }
        return str_Texto;
    }

    /** Devuelve el Matricula - Descripción de un Vehículo
     * @param IdVehiculo : Código Principal del Vehículo
     * @return Texto de la Matrícula y Descripción
     */
    public String texto_Vehiculo(int IdVehiculo){
        String str_Texto = "";
        if (IdVehiculo <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Matricula || ' - ' || Descripcion ) " +
                    " FROM Vehiculos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdVehiculo);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Vehiculo.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de un Almacén
     * @param IdAlmacen : Código Principal del Almacén
     * @return Texto del código y descripción
     */
    public String texto_Almacen(int IdAlmacen){
        String str_Texto = "";
        if (IdAlmacen <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Almacenes " +
                    " WHERE CodigoInterno = " + String.valueOf(IdAlmacen);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Almacen.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de un Contenedor
     * @param IdContenedor : Código Principal del Contenedor
     * @return Texto del código y descripción
     */
    public String texto_Contendor(int IdContenedor){
        String str_Texto = "";
        if (IdContenedor <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Contenedores " +
                    " WHERE CodigoInterno = " + String.valueOf(IdContenedor);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Contendor.",e);  }
        return str_Texto;
    }

//***************************************************************
//********************* DATOS DE FORMULARIOS ********************
//***************************************************************
    /** Devuelve el IdTerminal - Descripción de un Terminal
     * @param IdTerminal : Código Principal del Terminal
     * @return Texto de IdTerminal y descripción
     */
    public String texto_Terminal(int IdTerminal){
        String str_Texto = "";
        if (IdTerminal <= 0) return str_Texto;
        try {
            String sql =" SELECT ( IdTerminal || ' - ' || Descripcion ) " +
                    " FROM Terminales " +
                    " WHERE CodigoInterno = " + String.valueOf(IdTerminal);
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Terminal.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de una Serie de Tipo de Servicio
     * @param Serie: Código Identificador de la Serie del Documento
     * @return Texto del código y descripción
     */
    public String texto_SerieServicio(String Serie){
        String str_Texto = "";
        try {
            // A null Serie throws inside the try block and is caught and logged, so the method
            // returns "". Apostrophes are doubled to keep the value one SQL literal; for example,
            // O'B is sent as 'O''B'.
            if (Serie.equals("")) return "";
            String sql =" SELECT ( Serie || ' - ' || Descripcion ) " +
                    " FROM Series " +
                    " WHERE Serie = '" + Serie.replace("'", "''") + "' " +
                    " AND TipoOperacion = 1 ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_SerieServicio.",e);  }
        return str_Texto;
    }

//***************************************************************
//********************* EMPLEADOS **************************
//***************************************************************

    /** Devuelve el Código - Nombre y Apellidos de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del código y nombre de empleado
     */
    public String texto_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql = " SELECT ";
            // When ValorBooleanoParametro is true for Term_Ocultar_CodEmpleado, the employee code
            // is left out and only the name and surnames are returned.
            if (!ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                sql += " ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) ";
            }else{
                sql += " ( Nombre || ' ' || Apellidos ) ";
            }
            sql +=" FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Nombre y Apellidos de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto Nombre y Apellidos empleado
     */
    public String nombre_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Nombre || ' ' || Apellidos ) " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.nombre_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo de Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del Código de Grupo del empleado
     */
    public String codGrupo_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql =" SELECT CodigoGrupo " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codGrupo_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el código de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del código
     */
    public String codigo_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            // Returns "" before querying when the same parameter is true, so the code is never
            // read in that case.
            if (ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) return "";
            String sql =" SELECT Codigo " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codigo_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre y Apellidos de un Empleado Externo
     * @param IdEmpleado : Código Principal del Empleado Externo
     * @return Texto del código y nombre de empleado
     */
    public String texto_EmpleadoExterno(int IdEmpleado){
        String str_Texto = "";
        // Only 0 is rejected here, because negative ids are temporary ids of external employees
        // and are valid input.
        if (IdEmpleado == 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) " +
                    " FROM EmpleadosExternos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
            //Si no existe y tiene el código temporal negativo, intenta cargar el definitivo.
            if (str_Texto.equals("") && IdEmpleado < 0) {
                //Carga el ID de empleado definitivo, si aplicaba
                int NewIdEmplExt = _app.Get_IdNewEmplExt(IdEmpleado);
                if (NewIdEmplExt > 0) {
                    //Carga los datos con el código definitivo del empleado
                    sql =" SELECT ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) " +
                            " FROM EmpleadosExternos " +
                            " WHERE CodigoInterno = " + String.valueOf(NewIdEmplExt);
                    str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
                }
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_EmpleadoExterno.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo del Empleado Externo
     * @param IdEmpleado : Código Principal del Empleado Externo
     * @return Texto del Codigo de Grupo de Empleado
     */
    public String codGrupo_EmpleadoExterno(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado == 0) return str_Texto;
        try {
            String sql =" SELECT CodigoGrupo " +
                    " FROM EmpleadosExternos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
            //Si no existe y tiene el código temporal negativo, intenta cargar el definitivo.
            if (str_Texto.equals("") && IdEmpleado < 0) {
                //Carga el ID de empleado definitivo, si aplicaba
                int NewIdEmplExt = _app.Get_IdNewEmplExt(IdEmpleado);
                if (NewIdEmplExt > 0) {
                    //Carga los datos con el código definitivo del empleado
                    sql =" SELECT CodigoGrupo " +
                            " FROM EmpleadosExternos " +
                            " WHERE CodigoInterno = " + String.valueOf(NewIdEmplExt);
                    str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
                }
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codGrupo_EmpleadoExterno.",e);  }
        return str_Texto;
    }

//***************************************************************
//***************** TIPOS DE SERVICIO ************************
//***************************************************************
    /** Devuelve el Código - Descipción de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Texto del código y nombre del Tipo de Servicio
     */
    public String texto_TipoServicio(int CodigoInternoTipoServ){
        String str_Texto = "";
        if (CodigoInternoTipoServ <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_TipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve la Descipción de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Texto del nombre del Tipo de Servicio
     */
    public String descripcion_TipoServicio(int CodigoInternoTipoServ){
        String str_Texto = "";
        if (CodigoInternoTipoServ <= 0) return str_Texto;
        try {
            String sql =" SELECT Descripcion " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.nombre_TipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo de Tipo de Incidencia de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Código Interno de Grupo de Incidencias
     */
    public int grupoTiposIncidencias_TipoServicio(int CodigoInternoTipoServ){
        int intValor = 0;
        if (CodigoInternoTipoServ <= 0) return intValor;
        try {
            String sql =" SELECT GrupoTiposIncidencias " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            intValor = _app.dbHelp().ExecuteScalar_Int(sql, 0);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.grupoTiposIncidencias_TipoServicio.",e);  }
        return intValor;
    }

    /** Devuelve el Código - Descipción de un  Cuestionario
     * @param CodigoInternoCuest : Código Principal del Cuestionario
     * @return Texto del código y nombre del Cuestionario
     */
    public String texto_Cuestionario(int CodigoInternoCuest){
        String str_Texto = "";
        if (CodigoInternoCuest <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Cuestionarios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoCuest);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Cuestionario.",e);  }
        return str_Texto;
    }

    /** Devuelve Grupo de Estados de un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     */
    public int GrupoEstados_TipoServicio(int TipServ){
        // An empty area skips the area-specific lookup and goes straight to the default group of
        // the service type.
        return GrupoEstados_TipoServicio(TipServ, "");
    }
    /** Devuelve Grupo de Estados de un Tipo de Servicio
     * @param TipServ: Código Principal del Tipo de Servicio
     * @param CodArea: Número de Código de Área de Personal del Visitante.
     */
    public int GrupoEstados_TipoServicio(int TipServ, String CodArea){
        int intRegId = 0;
        // Ids of zero or below return 0 as the group.
        if (TipServ <= 0) return intRegId;
        try {
            // Builds an IN list of every leading prefix of CodArea, plus ''. For "ABC" the list is
            // '', 'A', 'AB', 'ABC'. A row with an empty CodigoArea therefore matches any area.
            // Apostrophes are doubled so each prefix stays one SQL literal.
            if (!CodArea.equals("")){
                //Compone la lista con todos los prefijos del Código de Área
                String strCodArea = " '' ";
                for (int init = 0; init < CodArea.length(); init++){
                    int fin = init + 1;
                    strCodArea += ", '" + CodArea.substring(0, fin).replace("'", "''") + "' ";
                }

                //Comprueba si existe un Grupo de Estados para el Área de Visitante
                String sql_estados = " SELECT T.GrupoEstados";
                sql_estados += " FROM TiposServicios_GrupoEstadosAreas AS T ";
                sql_estados += " INNER JOIN GruposEstados AS G ON G.CodigoInterno = T.GrupoEstados ";
                sql_estados += " WHERE T.TipoServicio = " + String.valueOf(TipServ);
                // Only positive groups that exist in GruposEstados are considered, because of the
                // inner join.
                sql_estados += " AND T.GrupoEstados > 0 ";
                sql_estados += " AND T.CodigoArea IN ( " + strCodArea + " ) ";
                //Da prioridad a los Áreas de Personal más largos.
                sql_estados += " ORDER BY T.CodigoArea DESC ";
                Integer dato = _app.dbHelp().ExecuteScalar_Int(sql_estados);
                // A null result means no area-specific group, so the method falls through to the
                // default group of the service type.
                if (dato != null) return dato;
            }

            //Devuelve el grupo por defecto del tipo de servicio.
            String sql = " SELECT GrupoEstados";
            sql += " FROM TiposServicios ";
            // A service type without a positive group yields no row, and the method returns 0.
            sql += " WHERE GrupoEstados > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(TipServ);
            Integer dato = _app.dbHelp().ExecuteScalar_Int(sql);
            // A null result keeps 0.
            if (dato != null) intRegId = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.GrupoEstados_TipoServicio.",e);  }
        return intRegId;
    }

    /** Devuelve Estado por Defecto de un Grupo de Estados
     * @param GrupoEstados : Código Principal del Grupo de Estados
     */
    public int EstadoDefecto_GrupoEstados(int GrupoEstados){
        int intRegId = 0;
        if (GrupoEstados <= 0) return intRegId;
        try {
            String sql = " SELECT EstadoDefecto";
            sql += " FROM GruposEstados ";
            // A group without a positive default state returns 0.
            sql += " WHERE EstadoDefecto > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(GrupoEstados);
            Integer dato = _app.dbHelp().ExecuteScalar_Int(sql);
            if (dato != null) intRegId = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.EstadoDefecto_GrupoEstados.",e);  }
        return intRegId;
    }

    /** Devuelve Estado por Defecto de un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     */
    public int EstadoDefecto_TipoServicio(int TipServ){
        int intRegId = 0;
        if (TipServ <= 0) return intRegId;
        try {
            String sql = " SELECT EstadoDefecto";
            sql += " FROM TiposServicios ";
            // Types without a positive default state return the fallback value 0.
            sql += " WHERE EstadoDefecto > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(TipServ);
            intRegId = _app.dbHelp().ExecuteScalar_Int(sql, 0);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.EstadoDefecto_TipoServicio.",e);  }
        return intRegId;
    }

    /** Devuelve Nombre del Estado indicado para un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     * @param CodEstado : Número identificador de estado
     * @param GrupoEstados : Código Principal del Grupo de Estados Asociado
     * @return Texto de nombre de estado o por defecto Completado, cancelado o Pendiente.
     */
    public String texto_EstadoTipoServicio(int TipServ, int CodEstado, int GrupoEstados){
        String str_Texto = "";
        // Needs a positive CodEstado and at least one positive owner: the group of states or the
        // service type.
        if ((TipServ <= 0 && GrupoEstados <= 0) || CodEstado <= 0) return str_Texto;
        try{
            //Si tiene indicado un Grupo de Estados, intenta cargar el estado:
            if (GrupoEstados > 0){
                String sql = " SELECT Estado";
                sql += " FROM GruposEstados_Estados ";
                sql += " WHERE CodigoGrupo = " + String.valueOf(GrupoEstados);
                // The tab is only whitespace inside the SQL text.
                sql += " \tAND CodigoEstado = " + String.valueOf(CodEstado);
                str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
                if (str_Texto == null) str_Texto = "";
            }else {
                //Si no tiene indicado un Grupo de Estados, intenta cargar el estado del Tipo de Servicio:
                String sql = " SELECT Estado ";
                sql += " FROM TiposServicios_Estados ";
                sql += " WHERE CodigoTipoServicio = " + String.valueOf(TipServ);
                sql += " \tAND CodigoEstado = " + String.valueOf(CodEstado);
                str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
                if (str_Texto == null) str_Texto = "";
            }
            // When no text is found, states 1, 2 and 3 fall back to the completed, cancelled and
            // pending labels from the resources, and any other code returns "". Apostrophes in
            // those labels come back doubled.
            if (str_Texto.equals("")) {
                if (CodEstado == 1) str_Texto = _app.getResources().getString(R.string.lb_completado).replace("'","''");
                else if (CodEstado == 2) str_Texto = _app.getResources().getString(R.string.lb_cancelado).replace("'","''");
                else if (CodEstado == 3) str_Texto = _app.getResources().getString(R.string.lb_pendiente).replace("'","''");
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_EstadoTipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de una Zona de Dirección Postal.
     * @param CodigoZona : Código de Zona de Dirección
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Zona(String CodigoZona) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoZona.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Zonas";
            sql += " WHERE Codigo = '" + CodigoZona.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Zona.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Áreas de Habitualidad.
     * @param CodigoArea : Código de un Áreas de Habitualidad
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Area(String CodigoArea) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoArea.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Areas";
            sql += " WHERE Codigo = '" + CodigoArea.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Area.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Ámbito  .
     * @param CodigoAmbito : Código de un Ámbito .
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Ambito(String CodigoAmbito ) {
        String str_Texto = "";
        // A null code returns "" before the query is built.
        if (CodigoAmbito == null) return "";
        try {
            //Comprobaciones previas.
            if (CodigoAmbito.equals("")) return "";
            //Carga la descripción del Ámbito
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Ambitos";
            sql += " WHERE Codigo = '" + CodigoAmbito.replace("'", "''") + "' ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Ambito.",e);  }
        return str_Texto;
    }

    /** Devuelve la Descripción de un Ámbito  .
     * @param CodigoAmbito : Código de un Ámbito .
     * @return Texto con Descripción
     */
    public String descripcion_Ambito(String CodigoAmbito ) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoAmbito.equals("")) return "";
            //Carga la descripción del Ámbito
            String sql = " SELECT Descripcion" ;
            sql += " FROM Ambitos";
            sql += " WHERE Codigo = '" + CodigoAmbito.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.descripcion_Ambito.",e);  }
        return str_Texto;
    }

    /** Contabiliza el número de Grupos de Servicio definidos en la Terminal
     * @return Número de Grupos de Servicio.
     */
    public int recuento_GruposServicios(){
        int intCount = 0;
        try {
            // Counts every row in GruposServicios, with no filter.
            String sql = " SELECT COUNT(*) ";
            sql += " FROM GruposServicios ";
            intCount = _app.dbHelp().ExecuteScalar_Int(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.recuento_GruposServicios.",e);  }
        return intCount;
    }

    /** Devuelve el Código - Nombre de un Grupo de Servicios.
     * @param CodigoGrupoServ : Código del Grupo de Servicios
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_GrupoServicios(String CodigoGrupoServ) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoGrupoServ.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM GruposServicios";
            sql += " WHERE Codigo = '" + CodigoGrupoServ.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_GrupoServicios.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Grupo de Empleados.
     * @param CodigoGrupo: Código del Grupo de Empleados
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_GrupoEmpleados(String CodigoGrupo) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoGrupo.equals("")) return "";
            //Carga el texto del grupo
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM GruposEmpleados";
            sql += " WHERE Codigo = '" + CodigoGrupo.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_GrupoEmpleados.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Tipo de Sitios
     * @param CodigoTipoSitio: Código del Tipo de Sitio
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_TipoSitio(String CodigoTipoSitio) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoTipoSitio.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM TiposSitios";
            sql += " WHERE Codigo = '" + CodigoTipoSitio.replace("'", "''") + "' ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_TipoSitio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Id único de Sitio identificando el Código de Sitio, sin Código de Barras.
     * @param CodigoSitio: Código de Sitio
     */
    public ObjSitioTipoServicio IdSitio_CodigoBarras(String CodigoSitio){
        // Calls the two-argument overload with "" as the second argument.
        return IdSitio_CodigoBarras(CodigoSitio, "");
    }

}
