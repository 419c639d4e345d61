package syrador.ad.cleantec;
import android.text.TextUtils;

public class dbFunctions {

    private CleanTECApp _app;

    // #region Servicios Pendientes

    public boolean esServicioPendiente(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es pendiente en Pda_Tareas o en Servicios_Pendientes

        try {
            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Servicios_Pendientes
            String query = " SELECT COUNT(*) FROM Servicios_Pendientes ";
            // Doubling single quotes keeps the serie inside the SQL literal. A null serie is
            // concatenated as the text null, so it only matches a row whose Serie is that text.
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // A row in Servicios_Pendientes is enough on its own, and Pda_Tareas is not consulted.
            if (recuento > 0) { return true; }
            // Servicios_Pendientes

            query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas  WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            // With no Pda_Tareas row, or a type of zero or less, the task is not pending. The
            // group is never used without a valid type.
            if (codigoTipoServicio <= 0) { return false; }

            // Pda_Tareas.Estado
            String estadosPendiente = estadosServicioPendiente(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The pending states are inserted into the IN list exactly as returned.
            query += " AND Estado IN ( " + estadosPendiente + " ) ";

            recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento != null && recuento > 0) { return true; }

            return false;
        }
        catch(Exception e) {
            // Any failure ends as false, so an error reads the same as "not pending".
            _app.Log().LogError("Error dbFunctions.esServicioPendiente.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Tareas Pendientes

    public boolean esTareaPendiente(int idTarea) {
        // Identifica si la tarea es pendiente

        try {
            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            String query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas ";
            // Same rules as esServicioPendiente, but keyed only by IdTarea and without the
            // Servicios_Pendientes check.
            query += " WHERE IdTarea = " + String.valueOf(idTarea) + " ";

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            if (codigoTipoServicio <= 0) { return false; }

            String estadosPendiente = estadosServicioPendiente(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE IdTarea = " + String.valueOf(idTarea) + " ";
            query += " AND Estado IN ( " + estadosPendiente + " ) ";

            // A missing value falls back to 0, which counts as not pending.
            int recuento = _app.dbHelp().ExecuteScalar_Int(query, 0);
            if (recuento > 0) { return true; }

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esTareaPendiente.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Servicios Completados

    public boolean es_EstadoServicioCompletado(int codigoTipoServicio, int codigoEstado, int codigoGrupo) {
        // The && binds before the ||, so this reads as (no type and no group) or no valid state. A
        // positive group with no type still gets a lookup.
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0 || codigoEstado <= 0) { return false; }
        // State 1 is treated as completed before any table is read, whatever the type or group.
        if (codigoEstado == 1) { return true; }

        String query = "";

        try {
            // A positive group always takes precedence over the service type. The type is then not
            // used in the query.
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT Tipo FROM GruposEstados_Estados WHERE Tipo > 0 ";
                query += " AND CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += " AND CodigoEstado = " + String.valueOf(codigoEstado);

                Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
                if (recuento != null && recuento == 1) { return true; }
                else { return false; }
            } else {
                // Estados Servicio
                query = " SELECT E.Tipo ";
                query += " FROM TiposServicios_Estados AS E ";
                query += " WHERE E.CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += " AND E.CodigoEstado = " + String.valueOf(codigoEstado);
                // Any matching row means completed. The returned value itself is only checked for
                // null.
                query += "\tAND Tipo = 1 ";

                Integer codigoTipo = _app.dbHelp().ExecuteScalar_Int(query);
                if (codigoTipo != null) { return true; }
                else { return false; }
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.es_EstadoServicioCompletado.", e);
        }
        return false;
    }

    public String estadosServicioCompletado(int codigoTipoServicio, int codigoGrupo) {
        // The list always starts with state 1, so the IN clause built from it is never empty and
        // state 1 counts as completed for every type and group. For example, table rows at index 1
        // and 2 holding 5 and 7 give "1,5,7". A table that also lists 1 repeats it, which IN
        // ignores.
        String strCodigosEstados = "1"; // Estado por defecto
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0) { return strCodigosEstados; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT CodigoEstado ";
                query += " FROM GruposEstados_Estados ";
                query += " WHERE Tipo = 1 ";
                query += "AND CodigoGrupo = " + String.valueOf(codigoGrupo) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    // Counting starts at index 1, so row 0 of the returned table is never added.
                    // Each value passes through Integer.valueOf, so only integers reach the IN
                    // list. A non-numeric value throws, and the catch returns the codes gathered
                    // up to that row.
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            } else {
                // Estados Servicio
                query = " SELECT CodigoEstado ";
                query += " FROM TiposServicios_Estados ";
                query += " WHERE Tipo = 1 ";
                query += "AND CodigoTipoServicio = " + String.valueOf(codigoTipoServicio) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.estadosServicioCompletados.", e);
        }
        return strCodigosEstados;
    }

    public boolean esServicioCompletado(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es realizada o pendiente en Servicios_Completados o Pda_Tareas

        try {
            // Pendientes
            if (esServicioPendiente(serie, numero, numeroServicio) == true) { return false; }
            // Pendientes

            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Reached only when the service is not pending, so a service that is still pending is
            // never reported as completed. Type and group come from Servicios_Completados first,
            // and from Pda_Tareas only when that table has no row.
            String query = " SELECT TipoServicio, GrupoEstados  FROM Servicios_Completados  WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            else {
                query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas  WHERE Serie = '" + serieSql + "' ";
                query += " AND Numero = " + String.valueOf(numero) + " ";
                query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

                registro = _app.dbHelp().ExecuteDataRow(query);
                if (registro != null) {
                    codigoTipoServicio = registro.getInt(0);
                    codigoGrupo = registro.getInt(1);
                }
            }

            // With no row in either table, or a type of zero or less, the service is not
            // completed.
            if (codigoTipoServicio <= 0) { return false; }

            // Servicios_Completados.CodigoEstado
            String estadosCompletado = estadosServicioCompletado(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The same state list is checked against CodigoEstado here and against Estado in
            // Pda_Tareas below. A match in either table is enough.
            query += " AND CodigoEstado IN ( " + estadosCompletado + " ) ";

            int recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Servicios_Completados.CodigoEstado

            // Pda_Tareas.Estado
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            query += " AND Estado IN ( " + estadosCompletado + " ) ";

            Integer recuentoNullable = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuentoNullable != null && recuentoNullable > 0) { return true; }
            // Pda_Tareas.Estado

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esServicioCompletado.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Servicios Cancelados

    public boolean es_EstadoServicioCancelado(int codigoTipoServicio, int codigoEstado, int codigoGrupo) {
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0 || codigoEstado <= 0) { return false; }
        // State 2 is treated as cancelled before any table is read, whatever the type or group.
        if (codigoEstado == 2) { return true; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT Tipo FROM GruposEstados_Estados WHERE Tipo > 0 ";
                query += " AND CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += " AND CodigoEstado = " + String.valueOf(codigoEstado);

                Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
                // Only a Tipo of exactly 2 gives true here.
                if (recuento != null && recuento == 2) { return true; }
                else { return false; }
            } else {
                // Estados Servicio
                query = " SELECT E.Tipo ";
                query += " FROM TiposServicios_Estados AS E ";
                query += " WHERE E.CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += " AND E.CodigoEstado = " + String.valueOf(codigoEstado);
                // Any row with Tipo 2 for this type and state means cancelled.
                query += "\tAND Tipo = 2 ";

                Integer codigoTipo = _app.dbHelp().ExecuteScalar_Int(query);
                if (codigoTipo != null) { return true; }
                else { return false; }
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.es_EstadoServicioCancelado.", e);
        }
        return false;
    }

    public String estadosServicioCancelado(int codigoTipoServicio, int codigoGrupo) {
        // The list always starts with state 2, so the IN clause is never empty. For example, rows
        // at index 1 and 2 holding 8 and 9 give "2,8,9".
        String strCodigosEstados = "2"; // Estado Tipo Cancelado por defecto
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0) { return strCodigosEstados; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT CodigoEstado ";
                query += " FROM GruposEstados_Estados ";
                query += " WHERE Tipo = 2 ";
                query += "AND CodigoGrupo = " + String.valueOf(codigoGrupo) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    // Row 0 is skipped, and values are parsed as integers exactly as in
                    // estadosServicioCompletado.
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            } else {
                // Estados Servicio
                query = " SELECT CodigoEstado ";
                query += " FROM TiposServicios_Estados ";
                query += " WHERE Tipo = 2 ";
                query += "AND CodigoTipoServicio = " + String.valueOf(codigoTipoServicio) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.estadosServicioCancelado.", e);
        }
        return strCodigosEstados;
    }

    public boolean esServicioCancelado(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es realizada, pendiente o cancelada en Servicios_Completados o Pda_Tareas

        try {
            // Pendientes
            if (esServicioPendiente(serie, numero, numeroServicio) == true) { return false; }
            // Pendientes

            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Same order as esServicioCompletado: pending services are excluded first. Type and
            // group come from Servicios_Completados, falling back to Pda_Tareas.
            String query = " SELECT TipoServicio, GrupoEstados  FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            else {
                query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas ";
                query += " WHERE Serie = '" + serieSql + "' ";
                query += " AND Numero = " + String.valueOf(numero) + " ";
                query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

                registro = _app.dbHelp().ExecuteDataRow(query);
                if (registro != null) {
                    codigoTipoServicio = registro.getInt(0);
                    codigoGrupo = registro.getInt(1);
                }
            }

            // With no row in either table, or a type of zero or less, the service is not
            // cancelled.
            if (codigoTipoServicio <= 0) { return false; }

            // Servicios_Completados.CodigoEstado
            String estadosCancelado = estadosServicioCancelado(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The cancelled states are matched in Servicios_Completados first, then in Pda_Tareas.
            // A match in either is enough.
            query += " AND CodigoEstado IN ( " + estadosCancelado + " ) ";

            int recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Servicios_Completados.CodigoEstado

            // Pda_Tareas.Estado
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            query += " AND Estado IN ( " + estadosCancelado + " ) ";

            recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Pda_Tareas.Estado

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esServicioAnulado.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Seguimiento Incidencias

    public String CodSeg_SeguimientoIncidencia(String serie, int numero) {
        String strCodigo = "";

        // A number of zero or less returns an empty code without querying.
        if (numero <= 0) { return strCodigo; }

        try {
            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            String query = " SELECT CodigoSeguimiento ";
            query += " FROM Incidencias AS I ";
            query += " WHERE I.Serie = '" + serieSql + "'";
            query += " AND I.Numero = " + String.valueOf(numero);

            String codigo = _app.dbHelp().ExecuteScalar_String(query);
            // No incident row, or a null code, gives an empty string.
            if (codigo != null) { strCodigo = codigo; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.CodSeg_SeguimientoIncidencia.", e);
        }
        return strCodigo;
    }

    // #endregion

    // #region TiposProductos

    public int recuento_TiposProducto() {
        int recuento = 0;

        try {
            String query = " SELECT COUNT(*) ";
            query += " FROM TiposProductos ";
            recuento = _app.dbHelp().ExecuteScalar_Int(query);
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.recuento_TiposProducto.", e);
        }
        return recuento;
    }

    public String texto_TipoProducto(String strCodigo) {
        String strTexto = "";

        try {
            // Null and empty codes both return an empty string before any query.
            if (TextUtils.isEmpty(strCodigo)) { return ""; }

            // In SQLite, || yields NULL when any operand is NULL. A null Descripcion therefore
            // gives NULL, and the method returns an empty string.
            String query = " SELECT ( Codigo || ' - ' || Descripcion ) ";
            query += " FROM TiposProductos ";
            query += " WHERE Codigo = '" + strCodigo.replace("'", "''") + "' ";

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_TipoProducto.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Productos

    public String texto_Producto(int codigoInterno) {
        String strTexto = "";

        if (codigoInterno <= 0) { return strTexto; }

        try {
            // As above, a null Codigo or Descripcion makes the whole text NULL, and the result is
            // an empty string.
            String query = " SELECT ( Codigo || ' - ' || Descripcion ) ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_Producto.", e);
        }
        return strTexto;
    }

    public boolean producto_EsReciclable(int codigoInterno) {
        boolean esReciclable = false;

        if (codigoInterno <= 0) { return esReciclable; }

        try {
            String query = " SELECT Reciclable ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // Only a stored value of exactly 1 marks the product recyclable. NULL, 0, other values
            // or a missing product give false.
            if (recuento != null && recuento == 1) { esReciclable = true; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.producto_EsReciclable.", e);
        }
        return esReciclable;
    }

    public boolean producto_EsConsumible(int codigoInterno) {
        boolean esConsumible = false;

        if (codigoInterno <= 0) { return esConsumible; }

        try {
            String query = " SELECT Consumible ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // Only a stored value of exactly 1 marks the product consumable.
            if (recuento != null && recuento == 1) { esConsumible = true; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.producto_EsConsumible.", e);
        }
        return esConsumible;
    }

    // #endregion

    // #region Incidencias Servicio

    public String texto_IncidenciaServicio(int codigoTipoServicio, int codigoIncidencia, int codigoGrupo) {
        String strTexto = "";

        // A positive service type is required even when a group is given and the type is not part
        // of the query.
        if (codigoTipoServicio <= 0 || codigoIncidencia <= 0) { return strTexto; }

        try {
            String query = "";

            // A positive group chooses the group's incident table instead of the service type's.
            if (codigoGrupo > 0) {
                query = " SELECT ( CodigoIncidencia || ' - ' || Incidencia ) AS Texto ";
                query += " FROM GruposTiposIncidencias_Incidencias ";
                query += " WHERE CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += "\tAND CodigoInterno = " + String.valueOf(codigoIncidencia);
            } else {
                query = " SELECT ( CodigoIncidencia || ' - ' || Incidencia ) AS Texto ";
                query += " FROM TiposServicios_Incidencias ";
                query += " WHERE CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += "\tAND CodigoInterno = " + String.valueOf(codigoIncidencia);
            }

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_IncidenciaServicio.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Calificaciones Incidencia Servicio

    public String texto_CalifIncdServicio(int codigoTipoServicio, int codigoCalificacion) {
        String strTexto = "";

        // Both codes must be positive; otherwise an empty text is returned without querying.
        if (codigoTipoServicio <= 0 || codigoCalificacion <= 0) { return strTexto; }

        try {
            String query = " SELECT ( CodigoCalificacion || ' - ' || Calificacion ) AS Texto ";
            query += " FROM TiposServicios_CalifIncd ";
            query += " WHERE CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
            query += "\tAND CodigoInterno = " + String.valueOf(codigoCalificacion);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_CalifIncdServicio.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Productos

    public String codigo_Producto(int codigoInterno) {
        String strCodigo = "";

        if (codigoInterno <= 0) { return strCodigo; }

        try {
            String query = " SELECT Codigo ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strCodigo = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.codigo_Producto.", e);
        }
        return strCodigo;
    }

    public int codigoInterno_Producto(String strCodigo) {
        int codigoInterno = 0;

        try {
            // A null code throws here. The exception is logged and the method returns 0.
            if (strCodigo.equals("")) { return codigoInterno; }

            String query = " SELECT CodigoInterno ";
            query += " FROM Productos ";
            query += " WHERE Codigo = '" + strCodigo.replace("'", "''") + "' ";

            // No matching product gives 0, which callers can tell apart from real internal codes
            // only if those are positive.
            codigoInterno = _app.dbHelp().ExecuteScalar_Int(query, 0);
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.codigoInterno_Producto.", e);
        }
        return codigoInterno;
    }

    public String descripcion_Producto(int codigoInterno) {
        String strTexto = "";

        if (codigoInterno <= 0) { return strTexto; }

        try {
            String query = " SELECT Descripcion ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.descripcion_Producto.", e);
        }
        return strTexto;
    }

    public boolean Producto_ConNumeroSerie(int codigoInterno) {
        boolean resultado = false;

        if (codigoInterno <= 0) { return resultado; }

        try {
            String query = " SELECT P.CodigoInterno ";
            query += " FROM Productos AS P";
            // With a LEFT JOIN, a product whose type has no TiposProductos row still qualifies
            // through its own flag, because TP.NumeroSerie is then NULL.
            query += " LEFT JOIN TiposProductos AS TP ON P.CodigoTipo = TP.Codigo ";
            query += " WHERE P.CodigoInterno = " + String.valueOf(codigoInterno);
            query += "  AND ( P.NumeroSerie = 1 OR TP.NumeroSerie = 1 ) ";

            Integer valor = _app.dbHelp().ExecuteScalar_Int(query);
            // The result depends only on whether a row came back. The returned value itself is not
            // inspected.
            if (valor != null) { resultado = true; } else { resultado = false; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.Producto_ConNumeroSerie.", e);
        }
        return resultado;
    }

    public boolean Producto_ConLote(int codigoInterno) {
        boolean resultado = false;

        if (codigoInterno <= 0) { return resultado; }

        try {
            String query = " SELECT P.CodigoInterno ";
            query += " FROM Productos AS P";
            query += " LEFT JOIN TiposProductos AS TP ON P.CodigoTipo = TP.Codigo ";
            query += " WHERE P.CodigoInterno = " + String.valueOf(codigoInterno);
            // The same LEFT JOIN rule applies: either the product's own Lote flag or its type's
            // flag is enough.
            query += "  AND ( P.Lote = 1 OR TP.Lote = 1 ) ";

            Integer valor = _app.dbHelp().ExecuteScalar_Int(query);
            // True only when a row satisfying either Lote flag exists.
            if (valor != null) { resultado = true; } else { resultado = false; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.Producto_ConLote.", e);
        }
        return resultado;
    }

    // #endregion

    // #region Stock WebService (Productos_WS)

    public int stock_ProductoWS(int codigoInterno) {
        int intResultado = 0;

        if (codigoInterno <= 0) { return intResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return 0; }

            query = " SELECT Stock ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            int resultado = _app.dbHelp().ExecuteScalar_Int(query, 0);
            // Zero, negative or missing stock all return 0.
            if (resultado > 0) { intResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.stock_ProductoWS.", e);
        }
        return intResultado;
    }

    public String numSerie_ProductoWS(int codigoInterno) {
        String strResultado = "";

        if (codigoInterno <= 0) { return strResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            // A missing Productos_WS table returns an empty string without logging.
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return ""; }

            query = " SELECT StrNumeroSerie ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);
            // Empty serial numbers are excluded, so an empty value and a missing row both give an
            // empty string.
            query += " AND StrNumeroSerie <> '' ";

            String resultado = _app.dbHelp().ExecuteScalar_String(query);
            if (resultado != null) { strResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.numSerie_ProductoWS.", e);
        }
        return strResultado;
    }

    public String lote_ProductoWS(int codigoInterno) {
        String strResultado = "";

        if (codigoInterno <= 0) { return strResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            // A missing Productos_WS table returns an empty string without logging.
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return ""; }

            query = " SELECT StrLote ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);
            // Empty lots are excluded, so an empty value and a missing row both give an empty
            // string.
            query += " AND StrLote <> '' ";

            String resultado = _app.dbHelp().ExecuteScalar_String(query);
            if (resultado != null) { strResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.lote_ProductoWS.", e);
        }
        return strResultado;
    }

    // #endregion WebService

}
