package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Copies tables received from the SOAP web service into local database tables, either straight
 * into the live table or through a "Tmp_" copy that replaces it once the last page has arrived.
 */
public class TablasCache {
	
	//Variables privadas
	private CleanTECApp _app;

    /**
     * Loads one page of Cuestionarios_Preguntas rows from datos and either requests the next page
     * or finishes the table. Returns true when finished, null when another page was requested, and
     * false for null datos or any error. The resume key, start date and load date are kept on _app
     * between calls.
     */
    public synchronized Boolean ActualizarCuestionariosPreguntas(SoapObject datos) {
        Boolean okey = false;
        String tabla = "Cuestionarios_Preguntas";
        String tablaTemporera = "Tmp_" + tabla;
        String tablaCarga = tablaTemporera;
        int filas = 0;
        String oldLast = "";
        String newLast = "";
        try {
            if (datos == null) return okey; // Recibimos la información vacía

            // Verificamos la existencia de la tabla temporal y sus campos
            String sqlCrear = _app.dbHelp().sqlCuestPreg.replace("IF NOT EXISTS " + tabla + " ", "IF NOT EXISTS " + tablaTemporera + " ");
            // The replace only matches the exact text "IF NOT EXISTS Cuestionarios_Preguntas "
            // with single spaces. If sqlCuestPreg is written any other way, the statement runs
            // unchanged against the original table and no temp table is created.
            _app.dbHelp().ExecuteNonQuery(sqlCrear);

            // When this parameter is set, rows go straight into the original table with
            // insert-or-update. Otherwise the whole table is reloaded into the temp table, which
            // replaces the original at the end. The same parameter is read again at each decision
            // below, and all reads must agree within one load.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) { // Usar la tabla original
                tablaCarga = tabla;
            }

            // Obtenemos el primer last id
            if (!_app.get_lastId_CuestPreguntas().equals("")) {
                // Obtenemos la cantidad de elementos en la tabla
                Integer num;
                String sqlRows = "";
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) { // Usar la tabla original
                    sqlRows = " SELECT COUNT(*) FROM " + tabla + " ";
                } else {
                    sqlRows = " SELECT COUNT(*) FROM " + tablaTemporera + " ";
                }

                // A lastId means a paged load is in progress, so the count continues from rows
                // already written. In temp mode that is the rows of earlier pages. In direct mode
                // it is the whole original table, including rows that were there before the load.
                num = _app.dbHelp().ExecuteScalar_Int(sqlRows);
                if (num != null) {
                    filas = num;
                }
            } else { // Si no se actualiza el last Id
                //Limpiamos la tabla temporal
                _app.dbHelp().ExecuteNonQuery("DELETE FROM " + tablaTemporera + " ");

                // Obtenemos la cantidad de elementos en la tabla original para esa carga
                Integer num;
                // On a fresh load in temp mode filas starts at zero because the temp table has
                // just been emptied. In direct mode it starts from the current size of the
                // original table.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                    num = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM " + tabla + " ");
                    if (num != null) {
                        filas = num;
                    }
                }
            }

            try {
                // Verificar si existen nuevos campos
                String columna = "ComentarioOpcional";
                // CREATE ... IF NOT EXISTS leaves an existing temp table as it is, so columns
                // missing from an older definition are added one at a time. Only the temp table is
                // altered here. A new field needs an entry here, a parse step, a column and a
                // value in the INSERT, and a SET clause in the UPDATE.
                boolean tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "IdGrupo";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "FormulaRespuesta";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(1000) ");
                }

                columna = "CodigoRespuestaOpcional";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "PeriodicidadOpcional";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "Periodicidad";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "ImagenOpcional";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "MostrarPlano";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "BuscarPorVoz";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "LenguajeVoz";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(10) ");
                }

                columna = "EstableceNombreGrupo";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(10) ");
                }

                columna = "TextoAyuda";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(1000) ");
                }

                columna = "NullText";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(100) ");
                }

                columna = "SoloLectura";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "FirmaOpcional";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "NivelTabulacion";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "CodigoBarras";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "ValorDefectoMemo";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(1000) ");
                }

                columna = "TextoAyudaLinea";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "CheckProdNumSerLote";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "NoPeriodDispMovil";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "ImagenObligatoria";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "MostrarCodigoOpcion";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "Descatalogado";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " int ");
                }

                columna = "TipoProducto";
                tablaColumnaExiste = _app.dbHelp().ExisteColumna(tablaTemporera, columna);
                if (!tablaColumnaExiste) {
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " ADD COLUMN " + columna + " nvarchar(20) ");
                }

            } catch (Exception ex) {
                throw ex;
            }

            // Declaramos variables
            Date fecha_ini = new FechaVacia().getDate();
            String codigoCuestionario = "";
            String numeroPregunta = "";

            try {
                // The pattern must match the 19-character text built from Hora_Servidor below.
                SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                SoapObject elemento = null;
                SoapObject valores = null;
                Date hora = new FechaVacia().getDate();
                // Obtenemos los datos
                for (int j = 0; j < datos.getPropertyCount(); j++) {
                    elemento = (SoapObject) datos.getProperty(j);
                    if (elemento != null) {
                        // Obtenemos el contenido del elemento
                        if (elemento.getPropertyCount() > 0) {
                            // Only the first child of each element is read. It must be a
                            // SoapObject whose children are the data rows, or the cast throws and
                            // the batch ends.
                            valores = (SoapObject) elemento.getProperty(0);
                            // Obtenemos el valor del elemento
                            if (valores.getPropertyCount() > 0) {
                                SoapObject valor = null;
                                for (int i = 0; i < valores.getPropertyCount(); i++) {
                                    valor = (SoapObject) valores.getProperty(i);
                                    if (valor != null) {
                                        // Entries without CodigoCuestionario are skipped and
                                        // neither written nor counted.
                                        if (valor.hasProperty("CodigoCuestionario")) { // Obtenemos las columnas
                                            // Every field gets a fresh default for each row, so a
                                            // value missing from one row never carries over from
                                            // the previous row.
                                            codigoCuestionario = "0";
                                            numeroPregunta = "0";
                                            String codigo = "";
                                            String pregunta = "";
                                            String abreviatura = "";
                                            int tipoPregunta = 0;
                                            String respuesta = "";
                                            int obligatoria = 0;
                                            int orden = 0;
                                            String valorMinimo = "";
                                            String valorMaximo = "";
                                            String grupo = "";

                                            int comentarioOpcional = 0;
                                            int idGrupo = 0;
                                            String formulaRespuesta = "";
                                            int codigoRespuestaOpcional = 0;
                                            int periodicidadOpcional = 0;
                                            int periodicidad = 0;
                                            int imagenOpcional = 0;
                                            int mostrarPlano = 0;
                                            int buscarPorVoz = 0;
                                            String lenguajeVoz = "";
                                            int estableceNombreGrupo = 0;
                                            String textoAyuda = "";
                                            String nullText = "";
                                            int soloLectura = 0;
                                            int firmaOpcional = 0;
                                            int nivelTabulacion = 0;
                                            int codigoBarras = 0;
                                            String valorDefectoMemo = "";
                                            int textoAyudaLinea = 0;
                                            int checkProdNumSerLote = 0;
                                            int noPeriodDispMovil = 0;
                                            int imagenObligatoria = 0;
                                            int mostrarCodigoOpcion = 0;
                                            int descatalogado = 0;
                                            String tipoProducto = "";

                                            // Key values are parsed and turned back into text, so
                                            // "007" becomes "7". Only digits then reach the
                                            // unquoted SQL below. Non-numeric text throws
                                            // NumberFormatException and ends the batch in the
                                            // outer catch. A row without NumeroPregunta keeps "0".
                                            if (valor.hasProperty("CodigoCuestionario"))
                                                codigoCuestionario = Integer.parseInt(valor.getProperty("CodigoCuestionario").toString()) + "";
                                            if (valor.hasProperty("NumeroPregunta"))
                                                numeroPregunta = Integer.parseInt(valor.getProperty("NumeroPregunta").toString()) + "";
                                            if (valor.hasProperty("Codigo"))
                                                codigo = valor.getProperty("Codigo").toString();
                                            // "anyType{}" is the text ksoap2 gives for an empty
                                            // element. It is stored as an empty string.
                                            if (codigo.equals("anyType{}"))
                                                codigo = "";
                                            if (valor.hasProperty("Pregunta"))
                                                pregunta = valor.getProperty("Pregunta").toString();
                                            if (pregunta.equals("anyType{}"))
                                                pregunta = "";
                                            if (valor.hasProperty("Abreviatura"))
                                                abreviatura = valor.getProperty("Abreviatura").toString();
                                            if (abreviatura.equals("anyType{}"))
                                                abreviatura = "";
                                            // Integer fields have no empty-element check. A
                                            // present but empty or non-numeric value throws and
                                            // ends the batch.
                                            if (valor.hasProperty("TipoPregunta"))
                                                tipoPregunta = Integer.parseInt(valor.getProperty("TipoPregunta").toString());
                                            if (valor.hasProperty("Respuesta"))
                                                respuesta = valor.getProperty("Respuesta").toString();
                                            if (respuesta.equals("anyType{}"))
                                                respuesta = "";
                                            // Only the exact text "true" gives 1. Missing, empty,
                                            // "True" or any other value gives 0. The same rule
                                            // applies to every 0/1 flag below.
                                            obligatoria = (valor.hasProperty("Obligatoria") && valor.getProperty("Obligatoria").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("Orden"))
                                                orden = Integer.parseInt(valor.getProperty("Orden").toString());
                                            if (valor.hasProperty("ValorMinimo"))
                                                valorMinimo = valor.getProperty("ValorMinimo").toString();
                                            if (valorMinimo.equals("anyType{}"))
                                                valorMinimo = "";
                                            if (valor.hasProperty("ValorMaximo"))
                                                valorMaximo = valor.getProperty("ValorMaximo").toString();
                                            if (valorMaximo.equals("anyType{}"))
                                                valorMaximo = "";
                                            if (valor.hasProperty("Grupo"))
                                                grupo = valor.getProperty("Grupo").toString();
                                            if (grupo.equals("anyType{}"))
                                                grupo = "";

                                            comentarioOpcional = (valor.hasProperty("ComentarioOpcional") && valor.getProperty("ComentarioOpcional").toString().equals("true") ? 1 : 0);
                                            codigoRespuestaOpcional = (valor.hasProperty("CodigoRespuestaOpcional") && valor.getProperty("CodigoRespuestaOpcional").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("IdGrupo"))
                                                idGrupo = Integer.parseInt(valor.getProperty("IdGrupo").toString());
                                            if (valor.hasProperty("FormulaRespuesta"))
                                                formulaRespuesta = valor.getProperty("FormulaRespuesta").toString();
                                            if (formulaRespuesta.equals("anyType{}"))
                                                formulaRespuesta = "";
                                            periodicidadOpcional = (valor.hasProperty("PeriodicidadOpcional") && valor.getProperty("PeriodicidadOpcional").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("Periodicidad"))
                                                periodicidad = Integer.parseInt(valor.getProperty("Periodicidad").toString());
                                            imagenOpcional = (valor.hasProperty("ImagenOpcional") && valor.getProperty("ImagenOpcional").toString().equals("true") ? 1 : 0);
                                            mostrarPlano = (valor.hasProperty("MostrarPlano") && valor.getProperty("MostrarPlano").toString().equals("true") ? 1 : 0);
                                            buscarPorVoz = (valor.hasProperty("BuscarPorVoz") && valor.getProperty("BuscarPorVoz").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("LenguajeVoz"))
                                                lenguajeVoz = valor.getProperty("LenguajeVoz").toString();
                                            if (lenguajeVoz.equals("anyType{}"))
                                                lenguajeVoz = "";
                                            estableceNombreGrupo = (valor.hasProperty("EstableceNombreGrupo") && valor.getProperty("EstableceNombreGrupo").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("TextoAyuda"))
                                                textoAyuda = valor.getProperty("TextoAyuda").toString();
                                            if (textoAyuda.equals("anyType{}"))
                                                textoAyuda = "";
                                            if (valor.hasProperty("NullText"))
                                                nullText = valor.getProperty("NullText").toString();
                                            if (nullText.equals("anyType{}"))
                                                nullText = "";
                                            soloLectura = (valor.hasProperty("SoloLectura") && valor.getProperty("SoloLectura").toString().equals("true") ? 1 : 0);
                                            firmaOpcional = (valor.hasProperty("FirmaOpcional") && valor.getProperty("FirmaOpcional").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("NivelTabulacion"))
                                                nivelTabulacion = Integer.parseInt(valor.getProperty("NivelTabulacion").toString());

                                            codigoBarras = (valor.hasProperty("CodigoBarras") && valor.getProperty("CodigoBarras").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("ValorDefectoMemo"))
                                                valorDefectoMemo = valor.getProperty("ValorDefectoMemo").toString();
                                            if (valorDefectoMemo.equals("anyType{}"))
                                                valorDefectoMemo = "";
                                            textoAyudaLinea = (valor.hasProperty("TextoAyudaLinea") && valor.getProperty("TextoAyudaLinea").toString().equals("true") ? 1 : 0);
                                            checkProdNumSerLote = (valor.hasProperty("CheckProdNumSerLote") && valor.getProperty("CheckProdNumSerLote").toString().equals("true") ? 1 : 0);
                                            noPeriodDispMovil = (valor.hasProperty("NoPeriodDispMovil") && valor.getProperty("NoPeriodDispMovil").toString().equals("true") ? 1 : 0);
                                            imagenObligatoria = (valor.hasProperty("ImagenObligatoria") && valor.getProperty("ImagenObligatoria").toString().equals("true") ? 1 : 0);
                                            mostrarCodigoOpcion = (valor.hasProperty("MostrarCodigoOpcion") && valor.getProperty("MostrarCodigoOpcion").toString().equals("true") ? 1 : 0);
                                            if (valor.hasProperty("TipoProducto"))
                                                tipoProducto = valor.getProperty("TipoProducto").toString();
                                            if (tipoProducto .equals("anyType{}"))
                                                tipoProducto = "";
                                            descatalogado = (valor.hasProperty("Descatalogado") && valor.getProperty("Descatalogado").toString().equals("true") ? 1 : 0);

                                            // Datos para establecer la fecha de carga
                                            if (valor.hasProperty("Hora_Servidor")) {
                                                // Keeps the first 19 characters,
                                                // "yyyy-MM-ddTHH:mm:ss", dropping any fraction or
                                                // offset, and turns the T into a space to fit
                                                // formato. Text shorter than 19 characters throws
                                                // and abandons the whole batch.
                                                String horaDH = valor.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " ");
                                                hora = formato.parse(horaDH);
                                                // Si la fecha de inicio está vacía obtener la hora
                                                if (fecha_ini.equals(new FechaVacia().getDate())) {
                                                    // Si existe un last id asignar la hora de inicio de esa carga
                                                    if (!_app.get_lastId_CuestPreguntas().equals("")) {
                                                        fecha_ini = _app.getFechaIniCuestPreguntas();
                                                    } else { // Asignar un hora de servidor
                                                        _app.SetFechaIniCuestPreguntas(hora);
                                                    }
                                                    // A start date whose year is below 2017 is replaced
                                                    // by this row's server time. This covers a stored
                                                    // start that was never set as well as the fresh-load
                                                    // branch.
                                                    int ano = _app.GetYear(fecha_ini);
                                                    if (ano < 2017) fecha_ini = hora;
                                                }
                                            }

                                            // Almacenamos el LastId
                                            newLast = "";
                                            // newLast is cleared for every row. Only the LASTID of
                                            // the last row that has CodigoCuestionario decides
                                            // whether another page is requested, and a last row
                                            // without LASTID ends the load.
                                            if (valor.hasProperty("LASTID")) {
                                                newLast = valor.getProperty("LASTID").toString();
                                                if (newLast.equals("anyType{}")) newLast = "";
                                            }

                                            String sql = "";
                                            // Si hay que actualizar los cambios
                                            boolean insertar = true;
                                            // In direct mode an existing key is updated instead of
                                            // inserted. In temp mode every row is inserted,
                                            // because the table was emptied at the start of the
                                            // load.
                                            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                                                sql = " SELECT " + "CodigoCuestionario" + " FROM " + tabla
                                                        + " WHERE " + "CodigoCuestionario" + " = "
                                                        + codigoCuestionario;
                                                sql += " AND " + "NumeroPregunta" + " = " + numeroPregunta;

                                                // Any non-null result is taken to mean the key
                                                // already exists in the original table.
                                                Integer num = _app.dbHelp().ExecuteScalar_Int(sql);
                                                if (num != null)
                                                    insertar = false;
                                            }

                                            if (insertar) {
                                                // The column list and the VALUES list have 37
                                                // entries each and must stay in the same order. Text
                                                // values are quoted with single quotes doubled
                                                // inside them. Numbers and 0/1 flags go in unquoted.
                                                sql = " INSERT INTO " + tablaCarga + " ( " + " "
                                                        + "CodigoCuestionario" + ", " // Integer
                                                        + "NumeroPregunta" + ", " // Integer
                                                        + "Codigo" + ", " // String
                                                        + "Pregunta" + ", " // String
                                                        + "Abreviatura" + ", " // String
                                                        + "TipoPregunta" + ", " // Integer
                                                        + "Respuesta" + ", " // String
                                                        + "Obligatoria" + ", " // Boolean >> Integer
                                                        + "Orden" + ", " // Integer
                                                        + "ValorMinimo" + ", " // String
                                                        + "ValorMaximo" + ", " // String
                                                        + "Grupo" + ", " // String
                                                        + "ComentarioOpcional" + ", " // Boolean >> Integer
                                                        + "IdGrupo" + ", " // Integer
                                                        + "FormulaRespuesta" + ", " // String
                                                        + "CodigoRespuestaOpcional" + ", " // Boolean >> Integer
                                                        + "PeriodicidadOpcional" + ", " // Boolean >> Integer
                                                        + "Periodicidad" + ", " // Integer
                                                        + "ImagenOpcional" + ", " // Boolean >> Integer
                                                        + "MostrarPlano" + ", " // Boolean >> Integer
                                                        + "BuscarPorVoz" + ", " // Boolean >> Integer
                                                        + "LenguajeVoz" + ", " // String
                                                        + "EstableceNombreGrupo" + ", " // Boolean >> Integer
                                                        + "TextoAyuda" + ", " // String
                                                        + "NullText" + ", " // String
                                                        + "SoloLectura" + ", " // Boolean >> Integer
                                                        + "FirmaOpcional" + ", " // Boolean >> Integer
                                                        + "NivelTabulacion" + ", " // Integer
                                                        + "CodigoBarras" + ", " // Boolean >> Integer
                                                        + "ValorDefectoMemo" + ", " // String
                                                        + "TextoAyudaLinea" + ", " // Boolean >> Integer
                                                        + "CheckProdNumSerLote" + ", " // Boolean >> Integer
                                                        + "NoPeriodDispMovil" + ", " // Boolean >> Integer
                                                        + "ImagenObligatoria" + ", " // Boolean >> Integer
                                                        + "MostrarCodigoOpcion" + ", " // Boolean >> Integer
                                                        + "TipoProducto" + ", " // String
                                                        + "Descatalogado" + " " // Boolean >> Integer
                                                        + " ) VALUES ( " + " "
                                                        + codigoCuestionario + ", " // Integer
                                                        + numeroPregunta + ", " // Integer
                                                        + "'" + codigo.replace("'", "''") + "', " // String
                                                        + "'" + pregunta.replace("'", "''") + "', " // String
                                                        + "'" + abreviatura.replace("'", "''") + "', " // String
                                                        + tipoPregunta + ", " // Integer
                                                        + "'" + respuesta.replace("'", "''") + "', " // String
                                                        + obligatoria + ", " // Boolean >> Integer
                                                        + orden + ", " // Integer
                                                        + "'" + valorMinimo.replace("'", "''") + "', " // String
                                                        + "'" + valorMaximo.replace("'", "''") + "', " // String
                                                        + "'" + grupo.replace("'", "''") + "', " // String
                                                        + comentarioOpcional + ", " // Boolean >> Integer
                                                        + idGrupo + ", " // Integer
                                                        + "'" + formulaRespuesta.replace("'", "''") + "', " // String
                                                        + codigoRespuestaOpcional + ", " // Boolean >> Integer
                                                        + periodicidadOpcional + ", " // Boolean >> Integer
                                                        + periodicidad + ", " // Integer
                                                        + imagenOpcional + ", " // Boolean >> Integer
                                                        + mostrarPlano + ", " // Boolean >> Integer
                                                        + buscarPorVoz + ", " // Boolean >> Integer
                                                        + "'" + lenguajeVoz.replace("'", "''") + "', " // String
                                                        + estableceNombreGrupo + ", " // Boolean >> Integer
                                                        + "'" + textoAyuda.replace("'", "''") + "', " // String
                                                        + "'" + nullText.replace("'", "''") + "', " // String
                                                        + soloLectura + ", " // Boolean >> Integer
                                                        + firmaOpcional + ", " // Boolean >> Integer
                                                        + nivelTabulacion + ", " // Integer
                                                        + codigoBarras + ", " // Boolean >> Integer
                                                        + "'" + valorDefectoMemo.replace("'", "''") + "', " // String
                                                        + textoAyudaLinea + ", " // Boolean >> Integer
                                                        + checkProdNumSerLote + ", " // Boolean >> Integer
                                                        + noPeriodDispMovil + ", " // Boolean >> Integer
                                                        + imagenObligatoria + ", " // Boolean >> Integer
                                                        + mostrarCodigoOpcion + ", " // Boolean >> Integer
                                                        + "'" + tipoProducto.replace("'", "''") + "', " // String
                                                        + descatalogado + " " // Boolean >> Integer
                                                        + " ) ";

                                            } else { // Hay que actualizar el registro

                                                // Reached only in direct mode, so the UPDATE always
                                                // targets the original table, which is also
                                                // tablaCarga there.
                                                sql = " UPDATE " + tabla + " SET ";
                                                sql += " " + "Codigo" + " = '" + codigo.replace("'", "''") + "' "; // String
                                                sql += " " + ", Pregunta" + " = '" + pregunta.replace("'", "''") + "' "; // String
                                                sql += " " + ", Abreviatura" + " = '" + abreviatura.replace("'", "''") + "' "; // String
                                                sql += " " + ", TipoPregunta" + " = " + tipoPregunta + " "; // Integer
                                                sql += " " + ", Respuesta" + " = '" + respuesta.replace("'", "''") + "' "; // String
                                                sql += " " + ", Obligatoria" + " = " + obligatoria + " "; // Boolean >> Integer
                                                sql += " " + ", Orden" + " = " + orden + " "; // Integer
                                                sql += " " + ", ValorMinimo" + " = '" + valorMinimo.replace("'", "''") + "' "; // String
                                                sql += " " + ", ValorMaximo" + " = '" + valorMaximo.replace("'", "''") + "' "; // String
                                                sql += " " + ", Grupo" + " = '" + grupo.replace("'", "''") + "' "; // String
                                                sql += " " + ", ComentarioOpcional" + " = " + comentarioOpcional + " "; // Boolean >> Integer
                                                sql += " " + ", IdGrupo" + " = " + idGrupo + " "; // Integer
                                                sql += " " + ", FormulaRespuesta" + " = '" + formulaRespuesta.replace("'", "''") + "' "; // String
                                                sql += " " + ", CodigoRespuestaOpcional" + " = " + codigoRespuestaOpcional + " "; // Boolean >> Integer
                                                sql += " " + ", PeriodicidadOpcional" + " = " + periodicidadOpcional + " "; // Boolean >> Integer
                                                sql += " " + ", Periodicidad" + " = " + periodicidad + " "; // Integer
                                                sql += " " + ", ImagenOpcional" + " = " + imagenOpcional + " "; // Boolean >> Integer
                                                sql += " " + ", MostrarPlano" + " = " + mostrarPlano + " "; // Boolean >> Integer
                                                sql += " " + ", BuscarPorVoz" + " = " + buscarPorVoz + " "; // Boolean >> Integer
                                                sql += " " + ", LenguajeVoz" + " = '" + lenguajeVoz.replace("'", "''") + "' "; // String
                                                sql += " " + ", EstableceNombreGrupo" + " = " + estableceNombreGrupo + " "; // Boolean >> Integer
                                                sql += " " + ", TextoAyuda" + " = '" + textoAyuda.replace("'", "''") + "' "; // String
                                                sql += " " + ", NullText" + " = '" + nullText.replace("'", "''") + "' "; // String
                                                sql += " " + ", SoloLectura" + " = " + soloLectura + " "; // Boolean >> Integer
                                                sql += " " + ", FirmaOpcional" + " = " + firmaOpcional + " "; // Boolean >> Integer
                                                sql += " " + ", NivelTabulacion" + " = " + nivelTabulacion + " "; // Integer
                                                sql += " " + ", CodigoBarras" + " = " + codigoBarras + " "; // Boolean >> Integer
                                                sql += " " + ", ValorDefectoMemo" + " = '" + valorDefectoMemo.replace("'", "''") + "' "; // String
                                                sql += " " + ", TextoAyudaLinea" + " = " + textoAyudaLinea + " "; // Boolean >> Integer
                                                sql += " " + ", CheckProdNumSerLote" + " = " + checkProdNumSerLote + " "; // Boolean >> Integer
                                                sql += " " + ", NoPeriodDispMovil" + " = " + noPeriodDispMovil + " "; // Boolean >> Integer
                                                sql += " " + ", ImagenObligatoria" + " = " + imagenObligatoria + " "; // Boolean >> Integer
                                                sql += " " + ", MostrarCodigoOpcion" + " = " + mostrarCodigoOpcion + " "; // Boolean >> Integer
                                                sql += " " + ", TipoProducto" + " = '" + tipoProducto.replace("'", "''") + "' "; // String
                                                sql += " " + ", Descatalogado" + " = " + descatalogado + " "; // Boolean >> Integer
                                                // The row is matched on the same two key columns
                                                // used by the existence check and by the resume key.
                                                sql += " WHERE " + "CodigoCuestionario" + " = " + codigoCuestionario;
                                                sql += " AND " + "NumeroPregunta" + " = " + numeroPregunta;
                                            }
                                            try {
                                                // On success the key is remembered as
                                                // "cuestionario/pregunta", for example "12/3", to be
                                                // stored as the resume point.
                                                _app.dbHelp().ExecuteNonQuery(sql, false);

                                                // Almacenamos el PrimaryKey
                                                oldLast = codigoCuestionario + "/" + numeroPregunta;

                                                // filas counts only rows actually written. A row
                                                // rejected as a duplicate below still moves the
                                                // resume key but is not counted.
                                                filas++;
                                            } catch (Exception ex) {
                                                // Verificar si el elemento se esta inserendo en la tabla
                                                if (ex.getMessage().indexOf("UNIQUE constraint failed") >= 0) { // El elemento ya existe
                                                    // Almacenamos el PrimaryKey
                                                    oldLast = codigoCuestionario + "/" + numeroPregunta;
                                                } else {
                                                    // Any error other than a UNIQUE violation ends the
                                                    // batch. The outer handler saves the last written
                                                    // key and logs the error.
                                                    throw ex;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }

            // Sin filas cargadas no se continúa con la carga
            if (!newLast.equals("") && filas <= 0)
                newLast = "";
            // Al terminar la carga guardamos la fecha de inicio
            if (!fecha_ini.equals(new FechaVacia().getDate()) && newLast.equals("")
                    && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                // The load date is saved only in direct mode, only once the load is complete, and
                // only if a start date was obtained during this call.
                _app.SetFechaCargaCuestPreguntas(fecha_ini);
                _app.SetLastIdCuestPreguntas("");
            }
            // A finished load, or one with no rows written, leaves no resume key behind.
            if (newLast.equals(""))
                _app.SetLastIdCuestPreguntas("");

            // Verificar si hay qué continuar con la carga
            if (!newLast.equals("")) {
                // Almacenamos el last Id en caso de ser necesario
                if (!oldLast.equals("")) {
                    // The key of the last row written in this page becomes the resume point. If
                    // this page wrote nothing, the key stored earlier stays.
                    _app.SetLastIdCuestPreguntas(oldLast);
                }

                // Requests the next page of the table after newLast. The table name is passed in
                // lower case.
                _app.wsCl().datosTabla(tabla.toLowerCase(), true, false, newLast);
                // null tells the caller that a further page was requested and the table is not
                // complete yet. true means the load finished and false means null input or an
                // error. Returning here also skips the temp-table drop at the end, which must keep
                // the rows loaded so far.
                return null;
            } else {
                // Verificamos si hay qué elimnar la tabla original
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                    // Eliminamos y renombramos la tabla
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS " + tabla);
                    // The original is dropped first because the rename needs its name to be free.
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaTemporera + " RENAME TO " + tabla);
                }

                // filas is the running total: the count taken at the start plus every row written
                // in this call.
                ActualizarInfoSync(tabla, filas);
                return true;
            }
        } catch (Exception ex) {
            // Verificar el último código almacenado si hubiera alguno
            if (!oldLast.equals("")) {
                // Keeps the last key written before the error, so a later call can resume after
                // it.
                _app.SetLastIdCuestPreguntas(oldLast);
            }
            // Execution then drops the temp table below and returns false. Rows already written to
            // the original table in direct mode stay.
            _app.Log().LogError("Error TablasCache." + tabla + ".", ex);
        }
        // Eliminar la tabla caché
        try {
            // Reached only after the try block above threw. A null datos, a request for the next
            // page and a finished load all return earlier. So the temp table keeps the rows of
            // earlier pages between calls and is dropped only after an error.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS " + tablaTemporera);
        } catch (Exception ex2) {
            // No hacer nada en caso de error
        }
        // okey is never set to true, so this path always returns false.
        return okey;
    }

}
