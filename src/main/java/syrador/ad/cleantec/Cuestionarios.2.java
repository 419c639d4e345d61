package syrador.ad.cleantec;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.List;

public class Cuestionarios
{
    CleanTECApp _app = null;

    /**
     * Signature buttons get the id _prefixBtFirma plus their index, so subtracting it recovers the
     * index. For example, id 9409003 gives 3. Any code that creates these buttons must use the
     * same offset.
     */
    private int _prefixBtFirma = 9409000;

    private void CapturarFirma( View lv )
    {
        try
        {
            ServicioModActivity act = (ServicioModActivity) _app.getActivity(lv);
            // Any failure here is logged and swallowed rather than rethrown, including a cast
            // failure when the view's activity is not a ServicioModActivity.
            act.CapturarFirma( lv, lv.getId() - _prefixBtFirma );
        }
        catch ( Exception excepccion )
        {
            _app.Log().LogError("Error Cuestionarios.CaptuarFirma.",excepccion);
        }
    }

    private void setButtonBackgroundColorReadyEmpleado(Button button)
    {
        button.setBackgroundResource(R.color.green2);
    }

    private void setTurnoSpinnerTextViewBackgroundColor(TextView textView)
    {
        textView.setBackgroundResource(R.color.green2);
    }

    public int codCuestionario_tipoServ( int codigoInterno )
    {
        int codCuestionario = 0;

        // Non-positive codes return 0 without querying.
        if ( codigoInterno <= 0 ) return 0;

        try
        {
            Integer rgCod = null;
            {
                String sql = " SELECT CodigoCuestionario "
                           + " FROM TiposServicios "
                           + " WHERE CodigoInterno = " + String.valueOf( codigoInterno );

                rgCod = _app.dbHelp().ExecuteScalar_Int( sql );
            }

            // If no row matches, or CodigoCuestionario is NULL, the result stays 0. Any error also
            // leaves 0 after logging, so 0 means no questionnaire.
            if ( rgCod != null ) codCuestionario = rgCod.intValue();
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.codCuestionario_tipoServ.",excepcion);
        }

        return codCuestionario;
    }



    /**
     * Shorthand with idGrupo 0, which applies no group filter.
     */
    private List<rowTable> dtPreguntas_Servicio( int codigoCuestionario, boolean conTarea, int idTarea ) {
        return dtPreguntas_Servicio( codigoCuestionario, conTarea, idTarea, 0 );
    }
    private List<rowTable> dtPreguntas_Servicio( int codigoCuestionario, boolean conTarea, int idTarea, int idGrupo )
    {
        List<rowTable> dtPr = null;

        try
        {
            String sql;

            // Saved answers are joined only when a task is given and its id is positive. Otherwise
            // the question defaults are returned, with NULL placeholders where answer columns
            // would be.
            if ( conTarea && idTarea > 0 )
            {
                // Each column block is appended only once DBVersion() reaches the schema version
                // that has it. The comparisons are plain doubles, so 4.4 sorts above 4.24 and
                // below 4.56. A database at 4.3 gets the 4.24 columns but not TextoAyuda.
                sql = ( _app.DBVersion() >= 3.481 )
                        ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, " +
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                        : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, " +
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " PR.Grupo ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , SVR.Observaciones, SVR.CodigoRespuesta "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.FormulaRespuesta "
                        : "";

                sql += ( _app.DBVersion() >= 4.07 )
                        ? " , PR.PeriodicidadOpcional "
                        : "";

                sql += "  , SVR.NoVisible, SVR.NoAplica ";

                sql += "  , SVR.NoPeriodicidad, SVR.Periodicidad, SVR.RespuestaMemo ";

                sql += ( _app.DBVersion() >= 4.21 )
                        ? " , PR.ImagenOpcional, SVR.NumeroFichero "
                        : "";

                // Questions without a parent group get 0 or '' instead of NULL in the parent
                // columns.
                sql += (_app.DBVersion() >= 4.23)
                     ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                     + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                     + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                     + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                     : "";
                sql += (_app.DBVersion() >= 4.24)
                     ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                     : "";

                sql += (_app.DBVersion() >= 4.4)
                     ? " , PR.TextoAyuda, PR.NullText "
                     : "";

                sql += (_app.DBVersion() >= 4.56)
                     ? " , SVR.FormasPlano "
                     : "";

                sql += (_app.DBVersion() >= 4.85)
                     ? " , PR.SoloLectura "
                     : "";

                sql += (_app.DBVersion() >= 4.89)
                     ? " , PR.FirmaOpcional, SVR.NumeroFicheroFirma "
                     : "";

                sql += (_app.DBVersion() >= 5.19)
                ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre "
                : "";

                sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

                sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

                sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

                sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

                sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

                sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, SVR2.Respuesta AS RespCargaGrupo "
                    : "";

                sql += (_app.DBVersion() >= 7.9)
                    ? " , PR.MostrarCodigoOpcion "
                    : "";

                sql += (_app.DBVersion() >= 8.14)
                    ? " , PR.TipoProducto "
                    : "";

                sql += " FROM Cuestionarios_Preguntas AS PR  ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                        " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                        : "";

                // This join reads G.NumeroGrupoPadre, so it has to stay after the join that
                // defines G.
                sql += (_app.DBVersion() >= 4.23)
                    ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                    + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                    : "";

                // The task id sits in the ON clause rather than in WHERE. Questions with no saved
                // answer for this task are therefore still returned, with NULL SVR columns.
                sql += " LEFT JOIN PDA_Tareas_Respuestas AS SVR "
                + " 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario "
                + " 	AND SVR.NumeroPregunta = PR.NumeroPregunta"
                + " 	AND SVR.IdTarea = " + String.valueOf(idTarea);

                // SVR2 brings the task's answer to the group's PreguntaCheckCarga question, so
                // each row carries that answer as RespCargaGrupo.
                sql += (_app.DBVersion() >= 7.71)
                    ? " LEFT JOIN PDA_Tareas_Respuestas AS SVR2 "
                    + " 	ON SVR2.CodigoCuestionario = G.CodigoCuestionario "
                    + " 	AND SVR2.NumeroPregunta = G.PreguntaCheckCarga"
                    + " 	AND SVR2.IdTarea = " + String.valueOf(idTarea)
                    : "";


                sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);

                // A NULL Descatalogado counts as not discontinued.
                sql += "    AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

                // IS NULL keeps unanswered questions, whose SVR columns are NULL because of the
                // left join. Only rows explicitly marked NoAplica are dropped.
                sql += "	AND ( SVR.NoAplica IS NULL OR SVR.NoAplica = 0 ) ";

                // Same pattern: only answers explicitly flagged NoPeriodicidad are excluded.
                sql += "	AND ( SVR.NoPeriodicidad IS NULL OR SVR.NoPeriodicidad = 0 ) ";


                // A positive idGrupo keeps the questions of that group and of its direct child
                // groups. A value of 0 or less returns the whole questionnaire.
                if(idGrupo > 0)
                    sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

                // Group order comes first so that each group's questions come out contiguous, then
                // question order inside the group.
                sql += ( _app.DBVersion() >= 3.481 )
                        ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                        : " ORDER BY PR.Orden, PR.NumeroPregunta ";
            }
            else
            {
                // This branch has no answer table. The question's default Respuesta is returned as
                // is.
                sql = ( _app.DBVersion() >= 3.481 )
                        ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, PR.Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                        : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, PR.Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " PR.Grupo ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                        : "";

                // These typed NULL columns carry the same names as the answer columns of the task
                // branch, so the same column names can be read from either result.
                sql += (_app.DBVersion() >= 3.481)
                        ? " , CAST( NULL AS nvarchar(1000) ) AS Observaciones, CAST( NULL AS nvarchar(1000) ) AS CodigoRespuesta "
                        : "";

                sql += (_app.DBVersion() >= 3.481)
                        ? " , PR.FormulaRespuesta "
                        : "";

                sql += (_app.DBVersion() >= 4.07)
                ? " , PR.PeriodicidadOpcional, CAST( NULL AS int ) AS Periodicidad "
                : "";
                sql += (_app.DBVersion() >= 4.21)
                ? " , PR.ImagenOpcional, CAST( NULL AS int ) AS NumeroFichero "
                : "";

                // Added at every version, as the task branch adds SVR.RespuestaMemo at every
                // version.
                sql += " , CAST( NULL AS nvarchar(2000) ) AS RespuestaMemo ";

                sql += (_app.DBVersion() >= 4.23)
                    ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                    + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                    + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                    + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                    : "";

                sql += (_app.DBVersion() >= 4.24)
                    ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                    : "";

                sql += (_app.DBVersion() >= 4.4)
                    ? " , PR.TextoAyuda, PR.NullText "
                    : "";

                sql += (_app.DBVersion() >= 4.56)
                    ? " , CAST( NULL AS nvarchar(4000) ) AS FormasPlano "
                    : "";

                sql += (_app.DBVersion() >= 4.85)
                ? " , PR.SoloLectura "
                : "";
                sql += (_app.DBVersion() >= 4.89)
                    ? " , PR.FirmaOpcional "
                    : "";

                sql += (_app.DBVersion() >= 4.89)
                    ? " , CAST( NULL AS int ) AS NumeroFicheroFirma "
                    : "";

                sql += (_app.DBVersion() >= 5.19)
                     ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre "
                     : "";

                sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

                sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

                sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

                sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

                sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

                // An empty string stands in for the group check answer here, whereas the task
                // branch yields NULL when no answer exists.
                sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, '' AS RespCargaGrupo "
                    : "";

                sql += (_app.DBVersion() >= 7.9)
                    ? " , PR.MostrarCodigoOpcion "
                    : "";

                sql += (_app.DBVersion() >= 8.14)
                    ? " , PR.TipoProducto "
                    : "";

                sql += " FROM Cuestionarios_Preguntas AS PR ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                        " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                        : "";

                sql += (_app.DBVersion() >= 4.23)
                    ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                    + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                    : "";

                sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
                sql += " AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

                if(idGrupo > 0)
                    sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                        : " ORDER BY PR.Orden, PR.NumeroPregunta ";
            }

            // If building or running the query throws, the error is logged and null is returned.
            // Callers must handle null as well as an empty list.
            dtPr = _app.dbHelp().ExecuteDataRows(sql);
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.dtPreguntas_Servicio.", excepcion);
        }

        return dtPr;
    }

    /**
     * Shorthand with idGrupo 0, which applies no group filter.
     */
    private List<rowTable> dtPreguntas_ServicioPendiente( int codigoCuestionario, ObjTarea tarea ) {
        return dtPreguntas_ServicioPendiente( codigoCuestionario, tarea, 0 );
    }
    private List<rowTable> dtPreguntas_ServicioPendiente( int codigoCuestionario, ObjTarea tarea, int idGrupo )
    {
        List<rowTable> dtPr = null;

        // A non-positive questionnaire code or a missing task returns null without querying.
        if ( codigoCuestionario <= 0 || tarea == null ) {
            return dtPr;
        }

        try
        {
            // Serie goes inside a quoted SQL literal: double any single quotes
            String serie = String.valueOf(tarea.Serie).replace("'", "''");

            // Same column layout as the task query in dtPreguntas_Servicio. Answers here come from
            // Servicios_Pendientes_Respuestas and are keyed by Serie, Numero and NumeroServicio
            // instead of a task id.
            String sql = ( _app.DBVersion() >= 3.481 )
                       ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                         " PR.TipoPregunta, " +
                         " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                         " PR.Obligatoria, PR.CodigoCuestionario, " +
                         " PR.ValorMinimo, ValorMaximo, " +
                         " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                       : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                         " PR.TipoPregunta, " +
                         " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                         " PR.Obligatoria, PR.CodigoCuestionario, " +
                         " PR.ValorMinimo, ValorMaximo, " +
                         " PR.Grupo ";

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                 : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , SVR.Observaciones, SVR.CodigoRespuesta "
                : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , PR.FormulaRespuesta "
                : "";

            sql += ( _app.DBVersion() >= 4.07 )
                    ? " , PR.PeriodicidadOpcional "
                    : "";

            sql += "  , SVR.NoVisible, SVR.NoAplica ";

            sql += "  , SVR.NoPeriodicidad, SVR.Periodicidad, SVR.RespuestaMemo ";

            sql += (_app.DBVersion() >= 4.21)
                   ? " , PR.ImagenOpcional, SVR.NumeroFichero "
                   : "";

            sql += (_app.DBVersion() >= 4.23)
                 ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                 + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                 + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                 + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                : "";
            sql += (_app.DBVersion() >= 4.24)
                 ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                 : "";

            sql += (_app.DBVersion() >= 4.4)
                ? " , PR.TextoAyuda, PR.NullText "
                : "";

            sql += (_app.DBVersion() >= 4.56)
                    ? " , SVR.FormasPlano "
                    : "";

            sql += (_app.DBVersion() >= 4.85)
                ? " , PR.SoloLectura "
                : "";
            sql += (_app.DBVersion() >= 4.89)
                ? " , PR.FirmaOpcional, SVR.NumeroFicheroFirma "
                : "";

            sql += (_app.DBVersion() >= 5.19)
                 ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color as ColorGrupoPadre "
                : "";

            sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

            sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

            sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

            sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

            sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

            sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, SVR2.Respuesta AS RespCargaGrupo "
                    : "";

            sql += (_app.DBVersion() >= 7.9)
                ? " , PR.MostrarCodigoOpcion "
                : "";

            sql += (_app.DBVersion() >= 8.14)
                ? " , PR.TipoProducto "
                : "";

            sql += " FROM Cuestionarios_Preguntas AS PR  ";

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                   " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                 : "";
            
            sql += (_app.DBVersion() >= 4.23)
                   ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                   + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                   : "";         
            
            // The key values go in the ON clause so that unanswered questions survive the left
            // join. Serie is the only quoted value, and it was escaped above; Numero and
            // NumeroServicio are concatenated as numbers.
            sql += " LEFT JOIN Servicios_Pendientes_Respuestas AS SVR "
                + " 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario "
                + " 	AND SVR.NumeroPregunta = PR.NumeroPregunta"
                + " 	AND SVR.Serie = '" + serie + "' "
                + " 	AND SVR.Numero = " + String.valueOf(tarea.Numero)
                + "	    AND SVR.NumeroServicio = " + String.valueOf(tarea.NumeroServicio);

            // Looks up the group's check question answer with the same pending-service key as SVR.
            sql += (_app.DBVersion() >= 7.71)
                   ? " LEFT JOIN Servicios_Pendientes_Respuestas AS SVR2 "
                   + " 	ON SVR2.CodigoCuestionario = G.CodigoCuestionario "
                   + " 	AND SVR2.NumeroPregunta = G.PreguntaCheckCarga"
                   + " 	AND SVR2.Serie = '" + serie + "' "
                   + " 	AND SVR2.Numero = " + String.valueOf(tarea.Numero)
                   + "	    AND SVR2.NumeroServicio = " + String.valueOf(tarea.NumeroServicio)
                   : "";

            sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);

            sql += " AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

            // IS NULL keeps questions with no pending answer row; only explicit NoAplica or
            // NoPeriodicidad flags remove a question.
            sql += " AND ( SVR.NoAplica IS NULL OR SVR.NoAplica = 0 ) ";

            sql += " AND ( SVR.NoPeriodicidad IS NULL OR SVR.NoPeriodicidad = 0 ) ";

            // A positive idGrupo restricts the result to that group and its direct child groups.
            if(idGrupo > 0)
                sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                 : " ORDER BY PR.Orden, PR.NumeroPregunta ";

            // On an exception the error is logged and null is returned.
            dtPr = _app.dbHelp().ExecuteDataRows( sql );
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.dtPreguntas_ServicioPendiente.",excepcion);
        }

        return dtPr;
    }


}
