/*
 * Runs the dynamic rules of an on-screen questionnaire. For one questionnaire it reads options,
 * visibility, group, cascade, state-lock and mandatory rules from the database, attaches change
 * listeners to the question views it finds by id, and keeps a cache of answer values per question.
 * Each answer change starts a worker thread. That thread rereads the view, rechecks the questions
 * that depend on it, copies master answers, fires cascade rules, recomputes formulas and renames
 * groups. Worker threads post view changes back with runOnUiThread, and views hold results as
 * tags. Dispose nulls the shared caches, and background code checks those fields for null between
 * steps.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ch.poole.android.checkbox.IndeterminateCheckBox;
import java.util.List;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import android.util.SparseArray;
import android.widget.TextView;
import java.util.ArrayList;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.text.DecimalFormat;
import net.objecthunter.exp4j.ExpressionBuilder;
import android.util.SparseIntArray;
import android.widget.ScrollView;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.ConcurrentModificationException;

/**
 * Create one instance per displayed questionnaire after its question views exist. The constructor
 * looks the views up by id to attach listeners, so views built later are wired only through the
 * group load in Comprobar_CheckCargaGrupo.
 */
@SuppressWarnings({"WeakerAccess", "Convert2Diamond"})
public class ReglasCuestionarios
{

    // Application object that gives database access, parameters, numeric helpers and the error
    // log. When it is null, IniciarClase stops at once and no rule is ever loaded.
    private syrador.ad.cleantec.CleanTECApp _app = null;
    // Activity that owns the question views; every view lookup and every runOnUiThread hand-over
    // goes through it.
    private android.app.Activity _form = null;
    // Parent layout passed to the questionnaire loader when a group's questions are built on
    // demand in Comprobar_CheckCargaGrupo.
    private android.widget.LinearLayout _lyPadre = null;

    // Key used in every rule query; zero or less makes IniciarClase return before reading
    // anything.
    private int _idCuestionario = 0;
    // Task passed to the loader when a group is built on demand; it is null until Set_ObjTarea
    // supplies one.
    private syrador.ad.cleantec.Objetos.ObjTarea _objTar = null;

    // Scroll view moved to the bottom after a group loads on demand; while it is null, that scroll
    // is skipped.
    private android.widget.ScrollView _scrollCuest = null;

    // Question rows supplied by the caller, each read for NumeroPregunta, TipoPregunta, Respuesta,
    // NumeroGrupo, NumeroGrupoPadre, FormulaRespuesta and similar columns. _arrayRowsPreguntas
    // stores positions in this list, so its order must not change after construction.
    private java.util.List<rowTable> _dtPreguntas = null;
    // Rule tables below are read once, in the full load of IniciarClase. They stay null when that
    // load did not run, and Dispose sets them back to null, which the background threads test
    // between steps.
    private java.util.List<rowTable> _dtVisibilidad = null;
    private java.util.List<rowTable> _dtOpciones = null;
    private java.util.List<rowTable> _dtGrupos = null;
    private java.util.List<rowTable> _dtRespCascada = null;
    // Read only when the database version reaches the second threshold tested in IniciarClase;
    // otherwise it stays null and CambioEstadoBloqueado answers false.
    private java.util.List<rowTable> _dtBlqEstado = null;
    private java.util.List<rowTable> _dtObligatoriedad = null;

    // Visibility condition rows per question number, filled by Hilo_CargarCondicionesVisibilidad.
    // While this map exists, GetCondicionesVisibilidad answers only from it.
    private android.util.SparseArray<java.util.List<rowTable>> _arrayCondiciones = new SparseArraySincronizado<>();
    // Cached answer values per question number. A list holds every form a condition may compare
    // against: for a list question the option number, its code and its text, and for a SiNo
    // question both the digit and the word.
    private android.util.SparseArray<java.util.List<String>> _arrayRespuestas = new SparseArraySincronizado<>();
    // Question number to position in _dtPreguntas. It is written only during the full load, and
    // getRowPregunta relies on it.
    private android.util.SparseIntArray _arrayRowsPreguntas = new android.util.SparseIntArray();
    // Option rows per question number, filled by Hilo_CargarOpcionesRespuestas or on demand by
    // GetOpcionesRespuesta.
    private android.util.SparseArray<java.util.List<rowTable>> _arrayOpcResp = new SparseArraySincronizado<>();
    // Cascade rules per triggering question. Only Hilo_CargarRespuestasCascada writes this map;
    // the change handler reads it.
    private android.util.SparseArray<java.util.List<rowTable>> _arrayRespCascd = new android.util.SparseArray<>();
    // Time in milliseconds at which a cascade assigned each question's answer. A change event on
    // that question within the next 8000 ms does not rerun formulas.
    private android.util.SparseArray<Long> _arrayTimAsignResp = new SparseArraySincronizado<>();
    // Reverse index of the visibility rules: for each compared question, the questions whose
    // visibility conditions read its answer. The change handler uses it to find which questions to
    // recheck.
    private android.util.SparseArray<java.util.List<Integer>> _arrayRelPregVisb = new android.util.SparseArray<>();
    // Reverse index of the mandatory rules, built in the same way as the visibility index and read
    // by the change handler.
    private android.util.SparseArray<java.util.List<Integer>> _arrayRelPregOblig = new android.util.SparseArray<>();
    // Question numbers for which a change handler has been created. CambiadaRespuesta reads this
    // list, and no code shown here removes entries.
    private java.util.List<Integer> _arrayRelPregValueChanged = new java.util.ArrayList<>();
    // Group number to its question numbers, built by Hilo_AplicarVisibilidad2. It is empty until
    // that pass runs, and until then ComprobarVisibilidadGrupoPreguntas returns without effect.
    private android.util.SparseArray<java.util.List<Integer>> _arrayGrupsPregs = new android.util.SparseArray<>();
    // Mandatory condition rows per question number, filled by Hilo_CargarCondicionesObligatoriedad
    // and read by GetCondicionesObligatoriedad.
    private android.util.SparseArray<java.util.List<rowTable>> _arrayCondcOblig = new android.util.SparseArray<>();

    // Groups whose questions have already been built. Comprobar_CheckCargaGrupo loads a group only
    // when it is missing here.
    private java.util.ArrayList<Integer> _arrayGrupoCargados = new java.util.ArrayList<>();

    // Offsets added to a question or group number to form view ids: the answer control of question
    // 12 has id _prefixEd + 12, and its layout has id _prefixLyPreg + 12. Subtracting the same
    // offset from a view id gives the number back. The views must have been created with these
    // offsets for findViewById to find them.
    private int _prefixEd = 3003000;
    private int _prefixLyPreg = 4004000;
    private int _prefixLyPregLAyud = 4104000;
    private int _prefixLyGpr = 7007000;
    private int _prefixLbGpr = 7207000;
    private int _prefixBtGpr = 5005000;

    // Set by Dispose; from then on GetValorRespuesta returns empty lists without touching views or
    // caches.
    private boolean _disposed = false;
    // False while cascade answers are being collected and assigned. The change handler skips
    // formula recalculation while it is false, and the cascade threads set it back to true.
    private boolean _comprobarFormulas = true;
    // Parameter read in the full load. When true, a question whose visibility changes also
    // triggers a check that hides its group once none of the group's questions is visible, and
    // shows the group again otherwise.
    private boolean _ocultGrpVacio = false;
    private long _startTime = System.currentTimeMillis();
    // When true, the main steps print trace lines to standard output, logcat and the app log.
    private boolean _debug = false;

    /**
     * A cache that the UI thread, the load threads and the worker threads of answer changes all
     * use: each of the calls made on it holds its lock.
     */
    private static class SparseArraySincronizado<E> extends android.util.SparseArray<E> {
        @Override public synchronized void put(int key, E value) { super.put(key, value); }
        @Override public synchronized void append(int key, E value) { super.append(key, value); }
        @Override public synchronized E get(int key) { return super.get(key); }
        @Override public synchronized int indexOfKey(int key) { return super.indexOfKey(key); }
        @Override public synchronized void clear() { super.clear(); }
    }

    // Stores the context and then runs the full load. A null app or activity, a non-positive
    // questionnaire id or a null question list leaves the instance inert; the public methods then
    // fall back to their defaults.
    public ReglasCuestionarios(CleanTECApp app, Activity form, LinearLayout lyPadre, int idCuestionario, List<rowTable> dtPreguntas)
    {
        _app = app;
        _form = form;
        _lyPadre = lyPadre;
        _idCuestionario = idCuestionario;
        _dtPreguntas = dtPreguntas;
        // Group number 0 selects the full load: it reads every rule table, indexes the questions,
        // wires the listeners, seeds the answer cache and starts the background map builders.
        IniciarClase();
    }

    // Clears and nulls every cache and rule table. Threads still running see the nulls at their
    // checks and return, or end in their catch blocks, which log the error. _dtPreguntas, received
    // from the caller, is not cleared.
    public void Dispose()
    {
        try
        {
            // Set first, so GetValorRespuesta stops reading views and caches before they are
            // cleared.
            _disposed = true;

            if (_arrayCondiciones != null) { _arrayCondiciones.clear(); _arrayCondiciones = null; }
            if (_arrayRespuestas != null) { _arrayRespuestas.clear(); _arrayRespuestas = null; }
            if (_arrayRowsPreguntas != null) { _arrayRowsPreguntas.clear(); _arrayRowsPreguntas = null; }
            if (_arrayOpcResp != null) { _arrayOpcResp.clear(); _arrayOpcResp = null; }
            if (_arrayRespCascd != null) { _arrayRespCascd.clear(); _arrayRespCascd = null; }
            if (_arrayTimAsignResp != null) { _arrayTimAsignResp.clear(); _arrayTimAsignResp = null; }
            if (_arrayRelPregVisb != null) { _arrayRelPregVisb.clear(); _arrayRelPregVisb = null; }
            if (_arrayRelPregOblig != null) { _arrayRelPregOblig.clear(); _arrayRelPregOblig = null; }
            if (_arrayGrupsPregs != null) { _arrayGrupsPregs.clear(); _arrayGrupsPregs = null; }
            if (_arrayCondcOblig != null) { _arrayCondcOblig.clear(); _arrayCondcOblig = null; }

            if (_dtVisibilidad != null) { _dtVisibilidad.clear(); _dtVisibilidad = null; }
            if (_dtOpciones != null) { _dtOpciones.clear(); _dtOpciones = null; }
            if (_dtGrupos != null) { _dtGrupos.clear(); _dtGrupos = null; }
            if (_dtRespCascada != null) { _dtRespCascada.clear(); _dtRespCascada = null; }
            if (_dtBlqEstado != null) { _dtBlqEstado.clear(); _dtBlqEstado = null; }
            if (_dtObligatoriedad != null) { _dtObligatoriedad.clear(); _dtObligatoriedad = null; }

            if (_arrayGrupoCargados != null) { _arrayGrupoCargados.clear(); _arrayGrupoCargados = null; }
        }
        catch (Exception ex)
        {
            if (_app != null) { _app.Log().LogError("Error ReglasCuestionarios.Dispose.", ex); }
        }
        finally
        {
            // Requests a collection once the large lists are released; being in finally, it runs
            // even when clearing failed.
            System.gc();
        }
    }

    private void IniciarClase()
    {
        IniciarClase(0);
    }

    /**
     * @param numGrupo grupo cuyas preguntas se enlazan; 0 o menos carga todo el cuestionario
     */
    private void IniciarClase(int numGrupo)
    {
        try
        {
            // Any missing context or input returns quietly. No listener is attached then, and the
            // rule tables stay null.
            if (_app == null || _form == null) { return; }
            if (_idCuestionario <= 0) { return; }
            if (_dtPreguntas == null) { return; }
            // Below this database version no rule table is read and no listener is attached.
            if (_app.DBVersion() < 3.481) { return; }

            int rcont = 0;
            String sql = "";

            // Rule tables are read only in the full load. A group load (numGrupo > 0) reuses them
            // and only wires the newly created views of that group.
            if (numGrupo <= 0)
            {
                // Switches on the hiding of groups left without a visible question;
                // AsignarVisibilidadPregunta and Hilo_AplicarVisibilidad2 read this flag.
                _ocultGrpVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarGprPregVacios);

                // Cargo las Opciones de Respuesta posibles
                sql = " SELECT NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion ";
                sql += " FROM Cuestionarios_Opciones";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario);
                sql += "  AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                // Options are read before the question loop because seeding a list answer looks up
                // its option row. The cache thread started next fills _arrayOpcResp, and
                // GetOpcionesRespuesta scans this table itself on a cache miss, so the loop does
                // not wait for that thread.
                _dtOpciones = _app.dbHelp().ExecuteDataRows(sql);
                CargarOpcionesRespuestas();

                // Cargo las Condiciones de Visibilidad
                sql = " SELECT NumeroPregunta, NumeroCondicion, NumPregComp, OperadorLogico, OperadorComparacion, ValorComparacion ";
                sql += " FROM Cuestionarios_Visibilidad  ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                sql += "  AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                // Visibility conditions of all questions. The rows are grouped per question later
                // by Hilo_CargarCondicionesVisibilidad.
                _dtVisibilidad = _app.dbHelp().ExecuteDataRows(sql);

                // Grupos
                sql = " SELECT NumeroGrupo, CodigoGrupo, Grupo, PreguntaMaestra, MostrarOcultar, PreguntasOcultas, Orden, NumeroGrupoPadre, PreguntaCheckCarga ";
                sql += " FROM Cuestionarios_Grupos ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                // Group rows, including the PreguntasOcultas flag, which MostrarOcultarGrupo later
                // writes in memory.
                _dtGrupos = _app.dbHelp().ExecuteDataRows(sql);

                // Respuestas Cascada
                sql = " SELECT NumeroPregunta, NumeroCondicion, OperadorComparacion, ValorComparacion, NumPregRespuesta, ValorRespuesta ";
                sql += " FROM Cuestionarios_RespuestasCascada ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                // Cascade rules: a comparison on one question's answer that assigns ValorRespuesta
                // to question NumPregRespuesta.
                _dtRespCascada = _app.dbHelp().ExecuteDataRows(sql);

                // BloqEstado
                if (_app.DBVersion() >= 5.590)
                {
                    // State-lock rules, later checked by CambioEstadoBloqueado.
                    sql = " SELECT NumeroPregunta, NumeroCondicion, OperadorComparacion, ValorComparacion, GrupoEstados, Estados ";
                    sql += " FROM Cuestionarios_BloqEstado ";
                    sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                    _dtBlqEstado = _app.dbHelp().ExecuteDataRows(sql);
                }

                // Cargo las Condiciones de Obligatoriedad
                sql = " SELECT NumeroPregunta, NumeroCondicion, NumPregComp, OperadorLogico, OperadorComparacion, ValorComparacion ";
                sql += " FROM Cuestionarios_Obligatoriedad  ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                // Mandatory conditions, evaluated with the same operators as the visibility
                // conditions.
                _dtObligatoriedad = _app.dbHelp().ExecuteDataRows(sql);
            }


            // Preguntas
            int numPregunta = 0;
            int tipoPregunta = 0;
            String respuesta = "";
            int idControl = 0;

            // Visits every question row. In the full load no row is skipped before the counter is
            // stored, so rcont equals each row's position in _dtPreguntas and the index map
            // matches the list.
            for (rowTable rwPreg : _dtPreguntas)
            {
                // Question number and type drive everything in the loop body; the type picks the
                // control class expected at the id computed next.
                numPregunta = rwPreg.getInt("NumeroPregunta");
                tipoPregunta = rwPreg.getInt("TipoPregunta");
                // For example, question 12 has its control at _prefixEd + 12, the id the listeners
                // later subtract to recover 12.
                idControl = (_prefixEd + numPregunta);
                // The stored answer seeds the cache, so conditions can be evaluated before any
                // view has changed.
                respuesta = rwPreg.getString("Respuesta").trim();

                // A new list per question, so cached entries never share a list object.
                java.util.List<String> arrayTemp = new java.util.ArrayList<>();

                if (numGrupo <= 0)
                {
                    _arrayRowsPreguntas.append(numPregunta, rcont);
                    rcont++;
                }
                else
                {
                    // A group load skips questions outside the group and outside its child groups.
                    // Only the views of those groups were just created.
                    if (rwPreg.getInt("NumeroGrupo") != numGrupo && rwPreg.getInt("NumeroGrupoPadre") != numGrupo) { continue; }
                }

                // Comment questions have neither a control nor an answer.
                if (tipoPregunta == Constantes.TipoPregunta.Comentario)
                {
                }
                else if (tipoPregunta == Constantes.TipoPregunta.SiNo)
                {
                    CheckBox chkTemp = (CheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        // The checked listener runs the change handling for the question. Only
                        // when the box becomes checked does it also try to build any group that
                        // uses this question as its PreguntaCheckCarga.
                        chkTemp.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                // The view id minus the offset gives the question number back.
                                int numPreg = (buttonView.getId() - _prefixEd);

                                control_pregunta_EditValueChanged(numPreg);

                                if (isChecked) { Comprobar_CheckCargaGrupo(numPreg); }
                            }
                        });
                    }

                    // Stored "1" or "true" (any case) and "0" or "false" seed both forms,
                    // ["1","True"] or ["0","False"], so conditions written with either a digit or
                    // a word match. Any other stored text leaves no cache entry, and the first
                    // read of the answer goes to the view.
                    if (respuesta.trim().equals("1") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("true"))
                    {
                        arrayTemp.add("1");
                        arrayTemp.add("True");
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                    else if (respuesta.trim().equals("0") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("false"))
                    {
                        arrayTemp.add("0");
                        arrayTemp.add("False");
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == Constantes.TipoPregunta.SiNoSinRespuesta)
                {
                    // The IndeterminateCheckBox adds an unanswered third state. Its wiring and
                    // seeding follow the SiNo case; seeding has no form for the unanswered state.
                    IndeterminateCheckBox chkTemp = (IndeterminateCheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        chkTemp.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                int numPreg = (buttonView.getId() - _prefixEd);

                                control_pregunta_EditValueChanged(numPreg);

                                if (isChecked) { Comprobar_CheckCargaGrupo(numPreg); }
                            }
                        });
                    }

                    if (respuesta.trim().equals("1") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("true"))
                    {
                        arrayTemp.add("1");
                        arrayTemp.add("True");
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                    else if (respuesta.trim().equals("0") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("false"))
                    {
                        arrayTemp.add("0");
                        arrayTemp.add("False");
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == Constantes.TipoPregunta.Fecha||tipoPregunta == Constantes.TipoPregunta.FechaHora||tipoPregunta == Constantes.TipoPregunta.Hora)
                {
                    // Date, date-time and time questions show their value as button text. A
                    // TextWatcher on the button reports every change to that text.
                    Button btnTemp = (Button)_form.findViewById(idControl);
                    if (btnTemp != null) { btnTemp.addTextChangedListener(new TextWatcher_Button(btnTemp)); }

                    // Empty or "null" stored dates leave no cache entry. A non-empty date is
                    // cached exactly as stored, without the reformatting done by
                    // GetValorRespuesta.
                    if (!(respuesta.trim().equals("") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("null")))
                    {
                        arrayTemp.add(respuesta);
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == Constantes.TipoPregunta.Texto||tipoPregunta == Constantes.TipoPregunta.TextoMemo)
                {
                    // A text question may be an EditText or a Spinner (product picker). Only an
                    // EditText gets a watcher, but the stored text is cached in both cases, even
                    // when empty.
                    View tempView = _form.findViewById(idControl);
                    if (tempView != null)
                    {
                        if (tempView instanceof EditText)
                        {
                            EditText edTemp = (EditText)tempView;
                            edTemp.addTextChangedListener(new TextWatcher_EditText(edTemp));
                        }
                    }
                    arrayTemp.add(respuesta);
                    _arrayRespuestas.put(numPregunta, arrayTemp);
                }
                else if (tipoPregunta == Constantes.TipoPregunta.NumeroEntero||tipoPregunta == Constantes.TipoPregunta.NumeroDecimal)
                {
                    EditText edTemp = (EditText)_form.findViewById(idControl);
                    // Each keystroke in a number field fires the watcher and so starts its own
                    // change thread.
                    if (edTemp != null) { edTemp.addTextChangedListener(new TextWatcher_EditText(edTemp)); }

                    // Number questions are cached only when the stored text passes _app.isNumeric;
                    // anything else is read from the view later.
                    if (_app.isNumeric(respuesta))
                    {
                        arrayTemp.add(respuesta);
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == Constantes.TipoPregunta.MultipleUnica)
                {
                    // List questions get no listener here. A positive stored option number is
                    // cached as number, code and text, for example ["3", code, text], leaving out
                    // an empty code or text. Zero or non-numeric stored values cache nothing.
                    Spinner cbTemp = (Spinner)_form.findViewById(idControl);
                    if (_app.isNumeric(respuesta))
                    {
                        int numOpc = Integer.valueOf(respuesta);
                        if (numOpc > 0)
                        {
                            arrayTemp.add(String.valueOf(numOpc));
                            rowTable rwOpc = GetOpcionRespuesta(numPregunta, numOpc);
                            if (rwOpc != null)
                            {
                                if (!(rwOpc.getString("Codigo", "").equals(""))) { arrayTemp.add(rwOpc.getString("Codigo")); }
                                if (!(rwOpc.getString("TextoOpcion", "").equals(""))) { arrayTemp.add(rwOpc.getString("TextoOpcion")); }
                            }
                            _arrayRespuestas.put(numPregunta, arrayTemp);
                        }
                    }
                }
            }

            // The condition and cascade maps are built on worker threads started here. Until they
            // finish, GetCondicionesVisibilidad and GetCondicionesObligatoriedad return empty
            // lists and change events find no dependent questions.
            if (numGrupo <= 0)
            {
                CargarCondicionesVisibilidad();
                CargarRespuestasCascada();
                CargarCondicionesObligatoriedad();
            }
        }
        catch (Exception ex)
        {
            if (_app != null) { _app.Log().LogError("Error ReglasCuestionarios.IniciarClase.", ex); }
        }
    }

    /**
     * Devuelve la respuesta de la pregunta, usando la guardada si existe
     */
    public java.util.List<String> GetValorRespuesta(int numPreg) { return GetValorRespuesta(numPreg, false); }

    /**
     * GetValorRespuesta
     */
    private java.util.List<String> GetValorRespuesta(int numPreg, boolean calcularRespuesta)
    {
        // A new list is returned on every early exit, so callers can call size() without a null
        // check.
        java.util.List<String> Lt = new java.util.ArrayList<>();

        try
        {
            // After Dispose, or for a non-positive number, the answer is an empty list.
            if (_disposed || numPreg <= 0) { return Lt; }
            // calcularRespuesta true skips the cache and rereads the view. The change handler
            // needs this because the cache still holds the previous answer at that moment.
            if (!calcularRespuesta)
            {
                if (_arrayRespuestas != null && _arrayRespuestas.indexOfKey(numPreg) >= 0)
                {
                    return _arrayRespuestas.get(numPreg);
                }
            }

            {
                rowTable rowPreg = null;
                String tipoProd = "";
                int tipoPreg = -1;

                // Unknown questions, or ones not indexed in the full load, give an empty list.
                rowPreg = getRowPregunta(numPreg);
                if (rowPreg != null)
                {
                    tipoPreg = rowPreg.getInt("TipoPregunta");
                    tipoProd = rowPreg.getString("TipoProducto");
                }

                if (tipoPreg < 0 || rowPreg == null) { return Lt; }

                int idControl = (_prefixEd + numPreg);

                if (tipoPreg == Constantes.TipoPregunta.Comentario)
                {
                    return Lt;
                }
                else if (tipoPreg == Constantes.TipoPregunta.SiNo)
                {
                    // SiNo read from its view gives ["True","1"] or ["False","0"]. A missing view
                    // gives an empty list, which is still cached at the end.
                    CheckBox chkTemp = (CheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        if (chkTemp.isChecked()) { Lt.add("True"); Lt.add("1"); }
                        else { Lt.add("False"); Lt.add("0"); }
                    }
                }
                else if (tipoPreg == Constantes.TipoPregunta.SiNoSinRespuesta)
                {
                    // The unanswered state becomes the single value "NULL". Vacía conditions and
                    // mandatory checks treat it as no answer.
                    IndeterminateCheckBox chkTemp = (IndeterminateCheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        if (chkTemp.isIndeterminate()) { Lt.add("NULL"); }
                        else if (chkTemp.isChecked()) { Lt.add("True"); Lt.add("1"); }
                        else { Lt.add("False"); Lt.add("0"); }
                    }
                }
                else if (tipoPreg == Constantes.TipoPregunta.Fecha||tipoPreg == Constantes.TipoPregunta.FechaHora||tipoPreg == Constantes.TipoPregunta.Hora)
                {
                    Button btnTemp = (Button)_form.findViewById(idControl);
                    if (btnTemp != null)
                    {
                        // An empty button text is stored as one empty string. "=" NULL and Vacía
                        // conditions both treat that as empty.
                        if (btnTemp.getText().toString().equals("")) { Lt.add(btnTemp.getText().toString()); }
                        else
                        {
                            if (tipoPreg == Constantes.TipoPregunta.Fecha)
                            {
                                // Turns dd/MM/yyyy into yyyy-MM-dd 00:00:00 by character
                                // positions: year from 6..9, month from 3..4, day from 0..1. The
                                // sortable result lets ordering operators compare dates as text
                                // and has the same form as the {HOY}, {AYER} and {MAÑANA}
                                // placeholders. Shorter text makes substring throw, and the error
                                // is logged.
                                String strTemp = btnTemp.getText().toString(); // formato = dd/MM/yyyy
                                Lt.add(strTemp.substring(6, 10) + "-" + strTemp.substring(3, 5) + "-" + strTemp.substring(0, 2) + " 00:00:00");
                            }
                            else if (tipoPreg == Constantes.TipoPregunta.FechaHora)
                            {
                                // The date-time text dd/MM/yyyy HH:mm keeps the same date
                                // positions and adds characters 11..15 (HH:mm) plus ":00". A
                                // time-only question gets a fixed date prefix and ":00".
                                String strTemp = btnTemp.getText().toString(); // formato = dd/MM/yyyy HH:mm
                                Lt.add(strTemp.substring(6, 10) + "-" + strTemp.substring(3, 5) + "-" + strTemp.substring(0, 2) + " " + strTemp.substring(11, 16) + ":00");
                            }
                            else { Lt.add("1900-01-01 " + btnTemp.getText().toString() + ":00"); }
                        }
                    }
                }
                else if (tipoPreg == Constantes.TipoPregunta.Texto||tipoPreg == Constantes.TipoPregunta.TextoMemo)
                {
                    View tempView = _form.findViewById(idControl);
                    if (tempView != null)
                    {
                        if (tempView instanceof EditText)
                        {
                            EditText edTemp = (EditText)tempView;
                            Lt.add(edTemp.getText().toString());
                        }
                        else if (tempView instanceof Spinner)
                        {
                            // A Spinner text question holds a product number in its tag, as a
                            // String or an Integer. The answer is that product's code from the
                            // database, and an empty String tag is read as product 0.
                            Spinner spTemp = (Spinner)tempView;
                            if (spTemp.getTag() != null)
                            {
                                int numProd = 0;
                                if (spTemp.getTag() instanceof String)
                                {
                                    if (!spTemp.getTag().equals("")) { numProd = Integer.parseInt((String) spTemp.getTag()); }
                                }
                                else if (spTemp.getTag() instanceof Integer) { numProd = (Integer)spTemp.getTag(); }
                                Lt.add(_app.dbFunc().codigo_Producto(numProd));
                            }
                        }
                    }
                }
                else if (tipoPreg == Constantes.TipoPregunta.NumeroEntero||tipoPreg == Constantes.TipoPregunta.NumeroDecimal)
                {
                    EditText edTemp = (EditText)_form.findViewById(idControl);
                    if (edTemp != null) { Lt.add(edTemp.getText().toString()); }
                }
                else if (tipoPreg == Constantes.TipoPregunta.MultipleUnica)
                {
                    Spinner cbTemp = (Spinner)_form.findViewById(idControl);
                    if (cbTemp != null)
                    {
                        if (cbTemp.getTag() != null)
                        {
                            // The list tag holds the selected option number as text. "-1" marks
                            // the null choice and gives ["NULL"], and a missing tag also gives
                            // ["NULL"].
                            String strTemp = (String)cbTemp.getTag();
                            if (strTemp.equals("-1")) { Lt.add("NULL"); }
                            else
                            {
                                // Otherwise the list is [number, code, text], leaving out an empty
                                // code or text. Option 0 with no option row gives ["0","NULL"],
                                // the shape the condition code treats as an unanswered list
                                // question.
                                Lt.add(strTemp);
                                if (_app.isNumeric(strTemp))
                                {
                                    int numOpc = Integer.valueOf(strTemp);
                                    rowTable rwOpc = GetOpcionRespuesta(numPreg, numOpc);
                                    if (rwOpc != null)
                                    {
                                        if (!(rwOpc.getString("Codigo", "").equals(""))) { Lt.add(rwOpc.getString("Codigo")); }
                                        if (!(rwOpc.getString("TextoOpcion", "").equals(""))) { Lt.add(rwOpc.getString("TextoOpcion")); }
                                    }
                                    else
                                    {
                                        if (numOpc == 0) { Lt.add("NULL"); }
                                    }
                                }
                            }
                        }
                        else { Lt.add("NULL"); }
                    }
                }

                // The recomputed list, even an empty one, replaces the cached entry for later
                // readers.
                if (_arrayRespuestas != null) { _arrayRespuestas.put(numPreg, Lt); }
            }
        }
        catch (Exception ex)
        {
            if (_app != null) { _app.Log().LogError("Error ReglasCuestionarios.GetValorRespuesta.", ex); }
        }

        return Lt;
    }




    /**
     * function control_pregunta_EditValueChanged
     */
    public void control_pregunta_EditValueChanged(int numPregunta)
    {
        try
        {
            if (numPregunta <= 0) { return; }
            // Nothing runs when the visibility table was never read. Changes then start no
            // dependent checks, no cascades and no formula updates.
            if (_dtVisibilidad == null) { return; }

            if (_debug)
            {
                System.out.println("DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]");
                android.util.Log.i("syrador.ad.cleantec", "DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]");
                _app.Log().LogError("DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]", null);
            }

            // Each change gets its own thread, so changes can be processed concurrently and in any
            // order. The runnable's constructor records the question on the calling thread before
            // the thread starts.
            Runnable TaskRun = new Hilo_control_pregunta_EditValueChanged(numPregunta);
            Thread WorkerThread = new Thread(TaskRun);
            WorkerThread.setName("pregunta_EditValueChanged_" + String.valueOf(numPregunta));
            WorkerThread.start();
        }
        catch (Exception e)
        {
            if (_app != null) { _app.Log().LogError("Error ReglasCuestionarios.control_pregunta_EditValueChanged.", e); }
        }
    }

    /**
     * boolean ArrayContains
     */
    private boolean ArrayContains(java.util.List<Integer> lista, int valor)
    {
        // Linear search; a null list counts as not containing the value.
        if (lista != null)
        {
            for (int itm : lista)
            {
                if (itm == valor) { return true; }
            }
        }

        return false;
    }

    /**
     * private class TextWatcher_Button
     */
    private class TextWatcher_Button implements TextWatcher
    {
        /**
         * Button whose id gives the question number when its text changes.
         */
        private Button _boton;

        public TextWatcher_Button(Button boton) { _boton = boton; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        /**
         * Fires on every text change, including text written by AsignarRespuestaPregunta, so
         * assigned answers run the same change handling as user edits.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            // A watcher built without a button ignores changes.
            if (_boton == null) { return; }
            final int pregunta = _boton.getId() - _prefixEd;

            control_pregunta_EditValueChanged(pregunta);
        }
    }

    /**
     * private class TextWatcher_EditText
     */
    private class TextWatcher_EditText implements TextWatcher
    {
        /**
         * Field whose id gives the question number when its text changes.
         */
        private EditText _txt;

        public TextWatcher_EditText(EditText txt) { _txt = txt; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        /**
         * Fires after every edit, so each typed character starts a separate change thread for the
         * question.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            if (_txt == null) { return; }
            final int pregunta = _txt.getId() - _prefixEd;

            control_pregunta_EditValueChanged(pregunta);
        }
    }


    // Carries a visibility decision from a worker thread to the UI thread, where
    // AsignarVisibilidadPregunta changes the views.
    private class Hilo_AsignarVisibilidadPregunta implements Runnable {
        private int _nPreg = 0;
        private boolean _visible = false;
        private boolean _checkGrpVac = false;

        public Hilo_AsignarVisibilidadPregunta(int nPreg, boolean visible, boolean checkGrpVac) {
            this._nPreg = nPreg;
            this._visible = visible;
            this._checkGrpVac = checkGrpVac;
        }

        public void run() {
            AsignarVisibilidadPregunta(this._nPreg, this._visible, this._checkGrpVac);
        }
    }


    // Both sides are trimmed before an exact, case-sensitive comparison. So " 3" matches "3", but
    // "true" does not match "True".
    private boolean ArrayContains(List<String> datos, String valor) {
        if (datos != null) {
            for (String dato : datos) {
                if (dato.trim().equals(valor.trim())) return true;
            }
        }
        return false;
    }

    // Serves the En and No En lists made by split(","), where spaces after commas are common: "1,
    // 3" splits into "1" and " 3", and " 3" still matches an answer "3".
    private boolean ArrayContains(String[] datos, String valor) {
        if (datos != null) {
            for (String dato : datos) {
                if (dato.trim().equals(valor.trim())) return true;
            }
        }
        return false;
    }


    // Entry point for checks on one question. fromGrp false makes the check also re-evaluate the
    // question's group afterwards.
    private void ComprobarVisibilidadPregunta(int nPreg, boolean checkGrpVis, boolean checkGrpVac) {
        ComprobarVisibilidadPregunta2(nPreg, checkGrpVis, checkGrpVac, false);
    }

    // Evaluates one question's visibility conditions and posts the result. It writes tag "0" on
    // the question layout when the conditions pass and "1" when they fail; the group check,
    // PreguntaObligatoriaSinResponder and GetNoVisibleRespuesta read that tag. checkGrpVis also
    // hides the question while its group is flagged hidden. checkGrpVac lets the UI step check
    // whether the group became empty, and fromGrp true skips the per-question group re-evaluation.
    private void ComprobarVisibilidadPregunta2(int nPreg, boolean checkGrpVis, boolean checkGrpVac, boolean fromGrp) {
        if (nPreg <= 0) return;

        try {
            LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
            List<rowTable> visibilidad = GetCondicionesVisibilidad(nPreg);
            // With no conditions, the question gets tag "0" and no view change is posted, so it
            // keeps whatever visibility it had.
            if (visibilidad.size() <= 0) {
                if (lyPregunta != null) lyPregunta.setTag("0");
                return;
            }
            else {
                if (_debug) {
                    System.out.println("DBG. ReglasCuestionarios.ComprobarVisibilidadPregunta (" + String.valueOf(nPreg) + ")");
                    Log.i("syrador.ad.cleantec", "DBG. ReglasCuestionarios.ComprobarVisibilidadPregunta (" + String.valueOf(nPreg) + ")");
                    _app.Log().LogError("DBG. ReglasCuestionarios.ComprobarVisibilidadPregunta [" + String.valueOf(nPreg) + "]", null);
                }
            }

            String opL = "";
            Boolean booResultado = false;
            int numCondicion = 0;
            for (rowTable rwCondicion : visibilidad) {
                numCondicion++;
                // The logical operator comes from the first row only; later rows' OperadorLogico
                // values are not read.
                if (opL.equals("")) opL = rwCondicion.getString("OperadorLogico");
                int numPregComp = rwCondicion.getInt("NumPregComp");
                String opComp = rwCondicion.getString("OperadorComparacion").trim();
                String valComp = rwCondicion.getString("ValorComparacion").trim();
                // The placeholders become a date in the same yyyy-MM-dd 00:00:00 form that
                // GetValorRespuesta gives date answers, so "=" and the ordering operators compare
                // like with like.
                if (valComp.equals("{HOY}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())) + " 00:00:00";
                else
                    if (valComp.equals("{AYER}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Ayer())) + " 00:00:00";
                    else
                        if (valComp.equals("{MAÑANA}") || valComp.equals("{MANANA}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Mañana())) + " 00:00:00";

                Boolean booResCondicion = false;
                // A row with no compared question, or with an empty value for an operator that
                // needs one, counts as met.
                if ((numPregComp > 0) && (!valComp.equals("") || opComp.equals("Vacía") || opComp.equals("VACÍA") || opComp.equals("No Vacía") || opComp.equals("NO VACÍA"))) {
                    // The compared question's answer comes from the cache when present. For a
                    // question never read or seeded, it comes from its view, which this worker
                    // thread reads directly.
                    List<String> datosPregunta = GetValorRespuesta(numPregComp);

                    // An empty answer list leaves the row unmet for every operator, including No
                    // En and No Como, whose tests never run then.
                    if (datosPregunta.size() > 0) {
                        // Marks a list question whose answer is null, either ["NULL"] or
                        // ["0","NULL"]. The text fallback of the ordering operators then does not
                        // match, so "NULL" is not ordered against the value as a string.
                        Boolean booFicheros = false;
                        if (datosPregunta.size() == 1 && datosPregunta.get(0).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == Constantes.TipoPregunta.MultipleUnica) booFicheros = true;
                        }
                        else if ((datosPregunta.size() == 2) && datosPregunta.get(0).equals("0") && datosPregunta.get(1).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == Constantes.TipoPregunta.MultipleUnica) booFicheros = true;
                        }

                        // "=" holds when any value equals the comparison value after trimming. "="
                        // NULL also matches an empty string, the form stored for empty dates and
                        // texts.
                        if (opComp.equals("=")) {
                            if (!valComp.equals("NULL")) {
                                if (ArrayContains(datosPregunta, valComp)) booResCondicion = true;
                            }
                            else {
                                if (ArrayContains(datosPregunta, valComp) || ArrayContains(datosPregunta, "")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<>")) {
                            // "<>" holds only when no value equals the comparison value; "<>" NULL
                            // also requires that no value is empty.
                            if (!valComp.equals("NULL")) {
                                if (!ArrayContains(datosPregunta, valComp)) booResCondicion = true;
                            }
                            else {
                                if (!ArrayContains(datosPregunta, valComp) && !ArrayContains(datosPregunta, "")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals(">")) {
                            // Each value is compared as a number when both sides pass isNumeric,
                            // otherwise as text with compareTo, and any value passing the test
                            // makes the row true. For example, ["3","C3","Tres"] > "2" holds
                            // through "3". "10" > "9" holds as numbers, where a text comparison
                            // would fail.
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) > _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) > 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals(">=")) {
                            // ">=" follows the same number-or-text rule as ">", so a single
                            // satisfying value is enough.
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) >= _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) >= 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<")) {
                            // "<" follows the same rule; for example ["3","C3","Tres"] < "5" holds
                            // through "3".
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) < _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) < 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<=")) {
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) <= _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) <= 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("Como") || opComp.equals("COMO")) {
                            // Como is a case-sensitive substring test on each value, using the
                            // trimmed comparison value.
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No Como") || opComp.equals("NO COMO")) {
                            // No Como starts true, and any value containing the comparison text
                            // makes it false.
                            booResCondicion = true;
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = false;
                            }
                        }
                        else if (opComp.equals("En") || opComp.equals("EN")) {
                            // En holds when any value is one of the comma-separated items.
                            String[] values = valComp.split(",");
                            for (String datoPregunta : datosPregunta) {
                                if (ArrayContains(values, datoPregunta)) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No En") || opComp.equals("NO EN")) {
                            // No En starts true, and any value found among the items makes it
                            // false.
                            booResCondicion = true;
                            String[] values = valComp.split(",");
                            for (String datoPregunta : datosPregunta) {
                                if (ArrayContains(values, datoPregunta)) booResCondicion = false;
                            }
                        }
                        else if (opComp.equals("Vacía") || opComp.equals("VACÍA")) {
                            // Vacía holds when any value is empty after trimming or reads "NULL"
                            // in any case. A SiNo answer such as ["False","0"] is therefore not
                            // empty.
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.trim().equals("") || datoPregunta.toUpperCase().equals("NULL")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No Vacía") || opComp.equals("NO VACÍA")) {
                            // No Vacía holds when any value is neither empty nor "NULL". For
                            // example, ["0","NULL"] counts as not empty because of its "0".
                            for (String datoPregunta : datosPregunta) {
                                if (!datoPregunta.trim().equals("") && !datoPregunta.toUpperCase().equals("NULL")) booResCondicion = true;
                            }
                        }
                    }
                }
                else booResCondicion = true;

                // "O": basta una condición cumplida; "Y": una condición no cumplida termina con resultado falso
                if (booResCondicion && opL.equals("O")) booResultado = true;
                else {
                    // For any operator other than "O", the result is true only when the last row
                    // is reached with its condition met. With "Y", an unmet row stops the loop
                    // before that. For example, rows met, unmet, met give false under "Y" (stops
                    // at row two) and true under "O" (stops at row one); under any other operator
                    // only the last row decides.
                    if (booResCondicion && (numCondicion == visibilidad.size())) booResultado = true;
                    else booResultado = false;
                }
                if (booResultado) break;
                if (!booResCondicion && opL.equals("Y")) break;
            }

            // The tag records only the condition result: "0" passes, "1" fails. The group check
            // below counts these tags.
            if (lyPregunta != null) {
                if (booResultado) lyPregunta.setTag("0");
                else lyPregunta.setTag("1");
                // A single-question check also re-evaluates the question's group. The full pass
                // sets fromGrp and settles groups once at the end instead.
                if (!fromGrp) {
                    int nGrupo = GetNumGrupoPregunta(nPreg);
                    if (nGrupo > 0) ComprobarVisibilidadGrupoPreguntas(nGrupo);
                }
            }
            // With checkGrpVis, a question whose group is flagged hidden is hidden even when its
            // conditions pass. Its tag still says "0", so the group check still counts it as
            // passing.
            if (booResultado && checkGrpVis) {
                if (!PreguntaGrupoVisible(nPreg)) booResultado = false;
            }
            // Views are changed only on the UI thread; this worker hands over the final decision.
            Hilo_AsignarVisibilidadPregunta mth = new Hilo_AsignarVisibilidadPregunta(nPreg, booResultado, checkGrpVac);
            _form.runOnUiThread(mth);
        }
        catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.ComprobarVisibilidadPregunta.", ex);
            System.gc();
        }
    }


    // Tells whether a question is mandatory right now and still unanswered. It answers false when
    // no mandatory rules exist, when the question is hidden by its own conditions, when it is not
    // flagged mandatory, or on any error.
    public boolean PreguntaObligatoriaSinResponder(int nPreg) {
        if ((nPreg > 0) && (_dtObligatoriedad != null)) {
            try {
                if (_dtObligatoriedad.size() <= 0) return false;

                LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
                if (lyPregunta != null) {
                    // GONE with tag "1" means hidden by the question's own conditions; such a
                    // question is not reported.
                    if (lyPregunta.getVisibility() == View.GONE && lyPregunta.getTag() != null && ((String) lyPregunta.getTag()).equals("1")) return false;
                    // ComprobarObligatoriedadPregunta sets this tag. A missing tag counts as not
                    // mandatory.
                    Object Obligatoria = lyPregunta.getTag(R.id.TAG_PREG_OBLIG);
                    if (Obligatoria != null && ((String) Obligatoria).equals("1")) {
                        List<String> datosPregunta = GetValorRespuesta(nPreg);
                        if (datosPregunta == null) return true;
                        if (datosPregunta.size() <= 0) return true;
                        // Only the first value decides. An empty list or a first value of "0",
                        // "NULL" or "" counts as missing, so a list question on option 0
                        // (["0","NULL"]) is unanswered.
                        if (!(datosPregunta.get(0).equals("0") || datosPregunta.get(0).equals("NULL") || datosPregunta.get(0).equals("") || datosPregunta.get(0) == null)) return false;
                        else return true;
                    }
                }
            }
            catch (Exception ex) {
                if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.PreguntaObligatoriaSinResponder.", ex);
            }
        }
        return false;
    }

    // Evaluates a question's mandatory conditions with the same operators and combining rules as
    // the visibility check. It stores the outcome in TAG_PREG_OBLIG, changes no visibility and
    // posts nothing to the UI thread.
    private void ComprobarObligatoriedadPregunta(int nPreg) {
        if (nPreg <= 0) return;

        try {
            LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
            List<rowTable> obligatoriedad = GetCondicionesObligatoriedad(nPreg);
            // With no conditions the question is marked "0", so this path never makes it
            // mandatory.
            if (obligatoriedad.size() <= 0) {
                if (lyPregunta != null) lyPregunta.setTag(R.id.TAG_PREG_OBLIG, "0");
                return;
            }
            else {
                if (_debug) {
                    System.out.println("DBG. ReglasCuestionarios.ComprobarObligatoriedadPregunta (" + String.valueOf(nPreg) + ")");
                    Log.i("syrador.ad.cleantec", "DBG. ReglasCuestionarios.ComprobarObligatoriedadPregunta (" + String.valueOf(nPreg) + ")");
                    _app.Log().LogError("DBG. ReglasCuestionarios.ComprobarObligatoriedadPregunta [" + String.valueOf(nPreg) + "]", null);
                }
            }

            String opL = "";
            Boolean booResultado = false;
            int numCondicion = 0;
            for (rowTable rwCondicion : obligatoriedad) {
                numCondicion++;
                // As with visibility, only the first row's OperadorLogico is read.
                if (opL.equals("")) opL = rwCondicion.getString("OperadorLogico");
                int numPregComp = rwCondicion.getInt("NumPregComp");
                String opComp = rwCondicion.getString("OperadorComparacion").trim();
                String valComp = rwCondicion.getString("ValorComparacion").trim();
                if (valComp.equals("{HOY}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())) + " 00:00:00";
                else
                    if (valComp.equals("{AYER}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Ayer())) + " 00:00:00";
                    else
                        if (valComp.equals("{MAÑANA}") || valComp.equals("{MANANA}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Mañana())) + " 00:00:00";

                Boolean booResCondicion = false;
                // A row with nothing to compare counts as met. A single rule with no compared
                // question therefore always marks the question mandatory.
                if ((numPregComp > 0) && (!valComp.equals("") || opComp.equals("Vacía") || opComp.equals("VACÍA") || opComp.equals("No Vacía") || opComp.equals("NO VACÍA"))) {
                    List<String> datosPregunta = GetValorRespuesta(numPregComp);

                    // An empty answer list from the compared question leaves the row unmet.
                    if (datosPregunta.size() > 0) {
                        Boolean booFicheros = false;
                        if (datosPregunta.size() == 1 && datosPregunta.get(0).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == Constantes.TipoPregunta.MultipleUnica) booFicheros = true;
                        }
                        else if ((datosPregunta.size() == 2) && datosPregunta.get(0).equals("0") && datosPregunta.get(1).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == Constantes.TipoPregunta.MultipleUnica) booFicheros = true;
                        }

                        // "=" matches any trimmed value; "=" NULL also matches an empty string.
                        if (opComp.equals("=")) {
                            if (!valComp.equals("NULL")) {
                                if (ArrayContains(datosPregunta, valComp)) booResCondicion = true;
                            }
                            else {
                                if (ArrayContains(datosPregunta, valComp) || ArrayContains(datosPregunta, "")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<>")) {
                            if (!valComp.equals("NULL")) {
                                if (!ArrayContains(datosPregunta, valComp)) booResCondicion = true;
                            }
                            else {
                                if (!ArrayContains(datosPregunta, valComp) && !ArrayContains(datosPregunta, "")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals(">")) {
                            // Ordering operators compare as numbers when both sides pass
                            // isNumeric, otherwise as text. That text fallback is skipped for a
                            // null list answer.
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) > _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) > 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals(">=")) {
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) >= _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) >= 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<")) {
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) < _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) < 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("<=")) {
                            for (String datoPregunta : datosPregunta) {
                                if (_app.isNumeric(datoPregunta) && _app.isNumeric(valComp)) {
                                    if (_app.ToDouble(datoPregunta) <= _app.ToDouble(valComp)) booResCondicion = true;
                                }
                                else if (datoPregunta.compareTo(valComp) <= 0 && !booFicheros) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("Como") || opComp.equals("COMO")) {
                            // Como and No Como are case-sensitive substring tests on each value.
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No Como") || opComp.equals("NO COMO")) {
                            booResCondicion = true;
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = false;
                            }
                        }
                        else if (opComp.equals("En") || opComp.equals("EN")) {
                            // En and No En split the comparison value on commas, and ArrayContains
                            // trims each item.
                            String[] values = valComp.split(",");
                            for (String datoPregunta : datosPregunta) {
                                if (ArrayContains(values, datoPregunta)) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No En") || opComp.equals("NO EN")) {
                            booResCondicion = true;
                            String[] values = valComp.split(",");
                            for (String datoPregunta : datosPregunta) {
                                if (ArrayContains(values, datoPregunta)) booResCondicion = false;
                            }
                        }
                        else if (opComp.equals("Vacía") || opComp.equals("VACÍA")) {
                            // Vacía and No Vacía treat "" and "NULL" (any case) as empty values.
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.trim().equals("") || datoPregunta.toUpperCase().equals("NULL")) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No Vacía") || opComp.equals("NO VACÍA")) {
                            for (String datoPregunta : datosPregunta) {
                                if (!datoPregunta.trim().equals("") && !datoPregunta.toUpperCase().equals("NULL")) booResCondicion = true;
                            }
                        }
                    }
                }
                else booResCondicion = true;

                // "O": basta una condición cumplida; "Y": una condición no cumplida termina con resultado falso
                if (booResCondicion && opL.equals("O")) booResultado = true;
                else {
                    // The combining rule matches the visibility check: "O" stops at the first met
                    // row, "Y" stops at the first unmet row, and otherwise the last row decides.
                    if (booResCondicion && (numCondicion == obligatoriedad.size())) booResultado = true;
                    else booResultado = false;
                }
                if (booResultado) break;
                if (!booResCondicion && opL.equals("Y")) break;
            }

            // "1" marks the question mandatory for PreguntaObligatoriaSinResponder; "0" clears the
            // mark.
            if (lyPregunta != null) {
                if (booResultado) lyPregunta.setTag(R.id.TAG_PREG_OBLIG, "1");
                else lyPregunta.setTag(R.id.TAG_PREG_OBLIG, "0");
            }
        }
        catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.ComprobarObligatoriedadPregunta.", ex);
            System.gc();
        }
    }




    // Reads the PreguntasOcultas flag of the group's row, and only the value 1 means hidden. A
    // group not found, a non-positive number, a missing table or an error all answer visible.
    // MostrarOcultarGrupo writes this flag in memory.
    public boolean GrupoVisible(int nGrupo) {
        if ((nGrupo > 0) && (_dtGrupos != null)) {
            try {
                for (rowTable rwGrupo : _dtGrupos) {
                    if (rwGrupo.getInt("NumeroGrupo") == nGrupo) {
                        if (rwGrupo.getInt("PreguntasOcultas") != 1) return true;
                        else return false;
                    }
                }
            }
            catch (Exception ex) {
                if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.GrupoVisible.", ex);
            }
        }
        return true;
    }

    // Sets the group title label (id _prefixLbGpr + group) on the UI thread; a missing label is
    // ignored.
    private class Hilo_CambiarNombreGrupo implements Runnable {
        private int _nGrupo;
        private String _nNombre;

        public Hilo_CambiarNombreGrupo(int nGrupo, String nombre) {
            _nGrupo = nGrupo;
            _nNombre = nombre;
        }

        public void run() {
            TextView lb = (TextView) _form.findViewById( _prefixLbGpr + _nGrupo );
            if ( lb != null )
                lb.setText( _nNombre );
        }
    }

    //--------------------------------------------------------------------------------
    /** Mostrar u ocultar las preguntas de un grupo.
     * @param nGrupo Grupo.
     * @param mostrar   Indicación de mostrar u ocultar.
     * @param incluirAnidados   Indicación de procesar también los subgrupos anidados.
     */
    public void MostrarOcultarGrupo( int nGrupo, boolean mostrar, boolean incluirAnidados ) {
        if ( nGrupo <= 0 )
            return;

        try { //G1 Inicio

            if ( _dtGrupos == null )
                return;

            rowTable rowGrupo = null;
            // The group must exist in _dtGrupos; an unknown group changes nothing.
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }

            if ( rowGrupo == null )
                return;

            // Comprobar si tiene grupos hijos anidados
            boolean grupoTieneSubgrupos = false;
            // A group that has child groups is treated as if incluirAnidados were true, so its
            // subgroups' questions follow it.
            if ( nGrupo > 0 && _dtGrupos != null ) {
                for ( rowTable row : _dtGrupos ) {
                    if ( row.getInt( "NumeroGrupoPadre" ) == nGrupo ) {
                        grupoTieneSubgrupos = true;
                        break;
                    }
                }
            }

            if ( mostrar ) {
                // The flag is written into the row itself. GrupoVisible, PreguntaGrupoVisible and
                // the parent check in ComprobarVisibilidadGrupoPreguntas then see the new state.
                rowGrupo.setString( "PreguntasOcultas", "0" );
            } else {    //ocultar
                rowGrupo.setString( "PreguntasOcultas", "1" );
            }

            int nPregunta_M;  // Número de la pregunta maestra del grupo
            // The master question is left out of the list, so this method never changes its
            // visibility.
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );

            List<Integer> lstPreguntas = new ArrayList<Integer>();

            for ( rowTable rowPreg : _dtPreguntas ) {
                // In nested mode, questions of subgroups (NumeroGrupoPadre equal to nGrupo) and
                // direct members (NumeroGrupo equal to nGrupo) are both collected.
                if ( incluirAnidados || grupoTieneSubgrupos ) {
                    // Si es el grupo padre o el propio mostrar/ocultar
                    if ( rowPreg.getInt( "NumeroGrupoPadre" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        // When showing, a subgroup question is left out while its own subgroup is
                        // flagged hidden, so opening a parent does not reopen a collapsed child.
                        boolean preguntaGrupoVisible = true;
                        if ( mostrar ) {
                            for ( rowTable rowGpr : _dtGrupos ) {
                                if ( rowGpr.getInt( "NumeroGrupo" ) == rowPreg.getInt( "NumeroGrupo" ) ) {
                                    if ( rowGpr.getInt( "PreguntasOcultas" ) == 1 )
                                        preguntaGrupoVisible = false;
                                    break;
                                }
                            }
                        }
                        if ( preguntaGrupoVisible )
                            lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    } else if ( rowPreg.getInt( "NumeroGrupo" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        // Direct members other than the master are always collected.
                        lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    }
                } else {
                    if ( rowPreg.getInt( "NumeroGrupo" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    }
                }
            }

            //G2 Mostrar u ocultar las preguntas del grupo
            for ( int nPreg : lstPreguntas ) {
                final LinearLayout lyPregunta = (LinearLayout) _form.findViewById( _prefixLyPreg + nPreg );
                final LinearLayout lyPreguntaAyuda = (LinearLayout) _form.findViewById( _prefixLyPregLAyud + nPreg );

                if ( lyPregunta != null ) { //G3
                    // Views are changed directly here, so this method has to run where views may
                    // be touched. Showing sets VISIBLE and then reapplies the question's own
                    // conditions; hiding sets GONE without touching the condition tag.
                    // GetNoVisibleRespuesta therefore still tells a question hidden by a rule from
                    // one hidden by its group.
                    if ( mostrar ) {
                        //MOSTRAR
                        if ( lyPregunta.getVisibility() != LinearLayout.VISIBLE ) {
                            //Aquí no hay nada.
                        }
                        // After being shown, the question gets its own conditions rechecked with
                        // checkGrpVis false and checkGrpVac true, so a question that fails a rule
                        // is hidden again once that check posts its result.
                        lyPregunta.setVisibility( LinearLayout.VISIBLE );
                        if ( lyPreguntaAyuda != null )
                            lyPreguntaAyuda.setVisibility( LinearLayout.VISIBLE );

                        //Habilitar las demás preguntas por si están afectadas por alguna condición
                        ComprobarVisibilidadPregunta( nPreg, false, true );

                    } else {
                        //OCULTAR
                        lyPregunta.setVisibility( LinearLayout.GONE );
                        if ( lyPreguntaAyuda != null )
                            lyPreguntaAyuda.setVisibility( LinearLayout.GONE );
                    }
                } //G3 fin
            }
            //G2 Fin

            if ( incluirAnidados || grupoTieneSubgrupos ) {
                //Grupos - Revisa si se debe mostrar el grupo
                List<Integer> lstGrpsHijos = new ArrayList<Integer>();
                // Child group containers are shown unless TAG_VISB_GRUP_ID is "1". That mark is
                // left by ComprobarVisibilidadGrupoPreguntas when none of a group's questions
                // passes its conditions. Hiding ignores the mark.
                for ( rowTable rowGrp : _dtGrupos ) {
                    if ( rowGrp.getInt( "NumeroGrupoPadre" ) == nGrupo ) {
                        lstGrpsHijos.add( rowGrp.getInt( "NumeroGrupo" ) );
                    }

                    for ( int nGPadre : lstGrpsHijos ) {

                        final LinearLayout lyFantasmaG = (LinearLayout) _form.findViewById( _prefixLyGpr + nGPadre );
                        // Missing child containers are skipped.
                        if ( lyFantasmaG != null ) {
                            if ( mostrar ) {
                                Object obOcultar = lyFantasmaG.getTag( R.id.TAG_VISB_GRUP_ID );
                                if ( obOcultar != null && obOcultar instanceof String ) {    //Visiblidad. Ocultar grupo completo
                                    String strOcultar = (String) obOcultar;
                                    if ( strOcultar.equals( "1" ) ) {
                                        //Permanece oculto
                                    } else {
                                        lyFantasmaG.setVisibility( LinearLayout.VISIBLE );
                                    }
                                } else {
                                    lyFantasmaG.setVisibility( LinearLayout.VISIBLE );
                                }
                            } else {
                                lyFantasmaG.setVisibility( LinearLayout.GONE );
                            }
                        }
                    }
                }
            }
        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.MostrarOcultarGrupo.", ex );
        }   //G1 Fin
    }

    //--------------------------------------------------------------------------------
    /** Cambiar el mostrar el nombre de un grupo incluyendo como sufijo la respuesta de una pregunta.
     * @param nGrupo Grupo
     * @param respuesta Valores de la respuesta
     */
    public void CambiarNombreGrupo( int nGrupo, List<String> respuesta ) {

        try { //G1 Inicio

            if ( nGrupo <= 0 )
                return;
            if ( _dtGrupos == null )
                return;

            // Picks the value shown after the name: a two-value list gives index 1, a longer list
            // index 2, and a single value index 0. For list answers that is the option text, as in
            // ["3","Norte"] or ["3","C3","Norte"], both giving "Norte".
            String valor = "";
            if ( respuesta != null ) {
                if ( respuesta.size() == 2 ) {
                    valor = respuesta.get( 1 );
                } else if ( respuesta.size() > 2 ) {
                    valor = respuesta.get( 2 );
                } else if ( respuesta.size() > 0 ) {
                    valor = respuesta.get( 0 );
                }
            }
            // A null answer leaves the name without a suffix.
            if ( valor.compareTo( "NULL" ) == 0 ) {
                valor = "";
            }

            String nombreAFijar = null;
            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    // The base name comes from the Grupo column each time, so a later answer
                    // replaces the suffix instead of adding another.
                    String nombreG = rowGrupo.getString( "Grupo" );
                    if ( valor != null && valor.length() > 0 ) {
                        String cResp = valor;

                        if ( cResp != null )
                            nombreG += " - " + cResp;
                    }
                    nombreAFijar = nombreG;
                    break;
                }
            }

            if ( rowGrupo == null )
                return;

            // The label is changed on the UI thread because this method runs on the
            // change-handling worker.
            Hilo_CambiarNombreGrupo cGrupo = new Hilo_CambiarNombreGrupo( nGrupo, nombreAFijar );
            _form.runOnUiThread( cGrupo );

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.CambiarNombreGrupo.", ex );
        }

    }

    //--------------------------------------------------------------------------------
    /* Devuelve las condiciones de visibilidad para una pregunta. */
    //--------------------------------------------------------------------------------
    private List<rowTable> GetCondicionesVisibilidad( int nPregunta ) {

        List<rowTable> dtCondicion = new ArrayList<rowTable>();

        // While the cache exists, the answer comes only from it. Conditions appear once
        // Hilo_CargarCondicionesVisibilidad has stored them, and until then a question reads as
        // having none.
        if ( _arrayCondiciones != null ) {
            if ( _arrayCondiciones.indexOfKey( nPregunta ) >= 0 ) { // get a value by key
                return _arrayCondiciones.get( nPregunta );
            } else {
                return dtCondicion;
            }
        }

        if ( _dtVisibilidad == null ) {
            return dtCondicion;
        }
        if ( _dtVisibilidad.size() <= 0 ) {
            return dtCondicion;
        }
        if ( nPregunta <= 0 ) {
            return dtCondicion;
        }

        if ( _dtVisibilidad != null ) {
            for ( rowTable row : _dtVisibilidad ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    dtCondicion.add( row );
                }
            }
        }

        if ( _arrayCondiciones != null ) {
            _arrayCondiciones.put( nPregunta, dtCondicion );
        }

        return dtCondicion;

    }

    //--------------------------------------------------------------------------------
    /* Devuelve las condiciones de obligatoriedad para una pregunta. */
    //--------------------------------------------------------------------------------
    private List<rowTable> GetCondicionesObligatoriedad( int nPregunta ) {

        List<rowTable> dtCondicion = new ArrayList<rowTable>();

        // While the cache exists, the answer comes only from it, as filled by
        // Hilo_CargarCondicionesObligatoriedad; until then every question reads as having no
        // mandatory conditions.
        if ( _arrayCondcOblig != null ) {
            if ( _arrayCondcOblig.indexOfKey( nPregunta ) >= 0 ) {  // get a value by key
                return _arrayCondcOblig.get( nPregunta );
            } else {
                return dtCondicion;
            }
        }

        if ( _dtObligatoriedad == null ) {
            return dtCondicion;
        }
        if ( _dtObligatoriedad.size() <= 0 ) {
            return dtCondicion;
        }
        if ( nPregunta <= 0 ) {
            return dtCondicion;
        }

        if ( _dtObligatoriedad != null ) {
            for ( rowTable row : _dtObligatoriedad ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    dtCondicion.add( row );
                }
            }
        }

        if ( _arrayCondcOblig != null ) {
            _arrayCondcOblig.put( nPregunta, dtCondicion );
        }

        return dtCondicion;

    }

    /** Aplicar las condiciones de visibilidad y obligatoriedad en todas las preguntas del cuestionario en función
     * de las respuestas de las preguntas de tipo lista. */
    public void AplicarVisibilidad2( List<Integer> nPreguntasCambios ) {
        // Depth 0 lets both passes use their default delays.
        AplicarVisibilidad2( nPreguntasCambios, 0 );
    }

    /** Aplicar las condiciones de visibilidad y obligatoriedad en todas las preguntas del cuestionario en función
     * de las respuestas de las preguntas de tipo lista. */
    public void AplicarVisibilidad2( List<Integer> nPreguntasCambios, int nDepth ) {

        try {
            // Starts a delayed full pass for visibility and another for mandatory rules, each on
            // its own thread, and only when the matching table has rows. Each pass rechecks every
            // question that has conditions, whatever the given list holds.
            if ( _dtVisibilidad != null && _dtVisibilidad.size() > 0 ) {
                // nDepth becomes the delay in milliseconds before the pass; zero or less selects
                // 240 ms for visibility and 250 ms for mandatory rules.
                Hilo_AplicarVisibilidad2 cVisibilidad = new Hilo_AplicarVisibilidad2( nPreguntasCambios, nDepth );
                Thread thVisibilidad = new Thread( cVisibilidad );
                thVisibilidad.setName( "AplicarVisibilidad2" );
                thVisibilidad.start();
            }
            if ( _dtObligatoriedad != null && _dtObligatoriedad.size() > 0 ) {
                Hilo_Obligatoriedad2 cObligatoriedad = new Hilo_Obligatoriedad2( nPreguntasCambios, nDepth );
                Thread thObligatoriedad = new Thread( cObligatoriedad );
                thObligatoriedad.setName( "AplicarObligatoriedad2" );
                thObligatoriedad.start();
            }
        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.AplicarVisibilidad2.", ex );
        }
    }
    //--------------------------------------------------------------------------------
    //En las reglas de visibilidad y obligatoriedad hay que tener en cuenta las preguntas invisibles
    //de un grupo
    private boolean PreguntaGrupoVisible( int nPregunta ) {

        try {
            if ( nPregunta <= 0 ) {
                return true;
            }
            if ( _dtGrupos == null ) {
                return true;
            }
            if ( _dtPreguntas == null ) {
                return true;
            }

            // Answers visible unless the question's group row has PreguntasOcultas 1. The group's
            // master question is always visible, and missing data also answers visible.
            rowTable rowPreg = null;
            rowPreg = getRowPregunta( nPregunta );

            if ( rowPreg == null ) {
                return true;
            }

            int nGrupo = 0;
            nGrupo = rowPreg.getInt( "NumeroGrupo" );

            if ( nGrupo <= 0 ) {
                return true;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return true;
            }

            int nPregunta_M = 0;    //Es la pregunta maestra
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );
            if ( nPregunta_M == nPregunta ) {    //Es la pregunta maestra del grupo, esta siempre es visible
                return true;
            }

            int grupoOculto = 0;    //Obtener si el grupo está marcado como oculto
            grupoOculto = rowGrupo.getInt( "PreguntasOcultas" );
            if ( grupoOculto == 1 ) {    //El grupo está marcado como ocultado
                return false;
            }

            return true;

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.PreguntaGrupoVisible.", ex );
        }

        return true;
    }
    //--------------------------------------------------------------------------------
    //Retorna verdadero si la pregunta es la pregunta maestra de su grupo
    private boolean EsPreguntaMaestra( int nPregunta ) {

        try {

            if ( nPregunta <= 0 ) {
                return false;
            }
            if ( _dtGrupos == null ) {
                return false;
            }
            if ( _dtPreguntas == null ) {
                return false;
            }

            rowTable rowPreg = null;

            //------------------------
            //Obtener el grupo de la pregunta
            int nGrupo = 0;
            // A question without a positive group number, or whose group row is missing, is not a
            // master.
            for ( rowTable row : _dtPreguntas ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    rowPreg = row;
                    nGrupo = rowPreg.getInt( "NumeroGrupo" );
                    break;
                }
            }
            if ( nGrupo <= 0 ) {
                return false;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return false;
            }

            //------------------------
            //Obtener si la pregunta es la maestra del grupo
            int nPregunta_M = 0;    //Es la pregunta maestra
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );

            // A question is the master when its group row's PreguntaMaestra names it.
            if ( nPregunta_M == nPregunta ) {
                return true;
            } else {
                return false;
            }

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.EsPreguntaMaestra.", ex );
        }

        return false;
    }

    //--------------------------------------------------------------------------------
    //Retorna el Número de grupo si la pregunta establece el nombre de su grupo
    private int EsPreguntaModificaNombreGrupo( int nPregunta ) {

        try {

            if ( nPregunta <= 0 ) {
                return 0;
            }
            if ( _dtGrupos == null ) {
                return 0;
            }
            if ( _dtPreguntas == null ) {
                return 0;
            }

            rowTable rowPreg = null;
            int modNombGr = 0;

            //------------------------
            //Obtener el grupo de la pregunta
            int nGrupo = 0;

            // Returns the group number only when the question's EstableceNombreGrupo is positive
            // and its group row exists; 0 means the question renames nothing.
            for ( rowTable row : _dtPreguntas ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    rowPreg = row;
                    nGrupo = rowPreg.getInt( "NumeroGrupo" );
                    modNombGr = rowPreg.getInt( "EstableceNombreGrupo" );
                    break;
                }
            }
            if ( nGrupo <= 0 ) {
                return 0;
            }

            if ( modNombGr <= 0 ) {
                return 0;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return 0;
            }

            return nGrupo;

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.EsPreguntaModificaNombreGrupo.", ex );
        }

        return 0;
    }

    //--------------------------------------------------------------------------------
    //Asigna la respuesta dada a un pregunta a las demás preguntas con el mismo tipo y grupo.
    private void AsignarRespuestaMaestra( int nPregunta, List<String> respuesta ) {

        try {
            if ( nPregunta <= 0 ) {
                return;
            }
            if ( _dtGrupos == null ) {
                return;
            }
            // An empty or null answer copies nothing.
            if ( respuesta == null ) {
                return;
            }
            if ( respuesta.size() <= 0 ) {
                return;
            }

            rowTable rowPreg = null;
            int nGrupo = 0;

            // The question must be indexed and belong to a group; otherwise nothing is copied.
            rowPreg = getRowPregunta( nPregunta );
            if ( rowPreg != null ) {
                nGrupo = rowPreg.getInt( "NumeroGrupo" );
            }

            if ( rowPreg == null || nGrupo <= 0 ) {
                return;
            }
            int tipoP = rowPreg.getInt( "TipoPregunta" );

            //Preguntas del mismo grupo y tipo
            List<Integer> lstPregunta = new ArrayList<Integer>();

            // Copies the master's answer to every other question of the same group and type. Each
            // copy is posted separately to the UI thread.
            for ( rowTable rowP : _dtPreguntas ) {
                if ( rowP.getInt( "NumeroPregunta" ) != nPregunta && rowP.getInt( "TipoPregunta" ) == tipoP && rowP.getInt( "NumeroGrupo" ) == nGrupo ) {
                    lstPregunta.add( rowP.getInt( "NumeroPregunta" ) );
                }
            }

            // Setting those controls fires their listeners, so each receiving question runs its
            // own change handling and may start further rules.
            for ( int nPreg : lstPregunta ) {
                Hilo_AsignarRespuestaPregunta cAsigPreg = new Hilo_AsignarRespuestaPregunta( nPreg, respuesta );
                _form.runOnUiThread( cAsigPreg );
            }

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.AsignarRespuestaMaestra.", ex );
        }
    }
    /**
     * Datos para asignar una respuesta.
     */
    private class DatosAsignarRespuesta
    {
        /** Número de pregunta a la que asignar la respuesta. */
        int numPregResp = -1;
        /** Respuesta a asignar. */
        List<String> respuesta = new ArrayList<String>();

        DatosAsignarRespuesta()
        {
            super();
        }
    }

    /**
     * Asigna la respuesta a la pregunta.
     * @param nPreg Número de pregunta.
     * @param respuesta Lista de datos con la respuesta.
     */
    private void AsignarRespuestaPregunta( int nPreg, List<String> respuesta )
    {
        try
        {
            if( nPreg <= 0 )
                return;
            if( _dtPreguntas == null )
                return;
            if( respuesta == null )
                return;

            // The cache is updated before the view, even with an empty list, so conditions read
            // the new answer even when the view is missing or already shows it.
            if( _arrayRespuestas != null )
                _arrayRespuestas.put( nPreg, respuesta );

            // An empty answer changes only the cache.
            if( respuesta.size() <=  0 )
                return;

            // Obtiene los atributos de la pregunta:
            rowTable dtPregAtrs = getRowPregunta( nPreg );
            if( dtPregAtrs == null )
                return;

            int tipoPreg = dtPregAtrs.getInt( "TipoPregunta" );
            // The control id follows the same offset rule used when the listeners were wired.
            int idObjeto = _prefixEd + nPreg;

            // Etiqueta
            if( tipoPreg == Constantes.TipoPregunta.Comentario )
                return;
            // Si es de tipo Si/No:
            if( tipoPreg == Constantes.TipoPregunta.SiNo )
            {
                @SuppressWarnings( "ConstantConditions" )
                CheckBox chk = (CheckBox)_form.findViewById( idObjeto );
                if( chk != null )
                {
                    // "1", "True" and "Y" check the box; "0", "False" and "N" clear it; any other
                    // value leaves it. A control is written only when it differs, so an unchanged
                    // value fires no listener and starts no new change handling.
                    if( respuesta.get( 0 ).equals( "1" ) || respuesta.get( 0 ).equals( "True" ) || respuesta.get( 0 ).equals( "Y" ) )
                    {
                        if( chk.isChecked() )
                            return;
                        chk.setChecked( true );
                    }
                    else if( respuesta.get( 0 ).equals( "0" ) || respuesta.get( 0 ).equals( "False" ) || respuesta.get( 0 ).equals( "N" ) )
                    {
                        if( ! chk.isChecked() )
                            return;
                        chk.setChecked( false );
                    }
                    else
                        return;
                }
                return;
            }
            // Nulable Si/No:
            if( tipoPreg == Constantes.TipoPregunta.SiNoSinRespuesta )
            {
                @SuppressWarnings( "ConstantConditions" )
                IndeterminateCheckBox chkn = (IndeterminateCheckBox) _form.findViewById( idObjeto );
                if( chkn != null )
                {
                    // Null, or "NULL" in any case, sets the unanswered state. The digit and word
                    // forms are checked as in SiNo.
                    if( respuesta.get( 0 ) == null )
                    {
                        if( chkn.isIndeterminate() )
                            return;
                        chkn.setIndeterminate( true );
                    }
                    else if( respuesta.get( 0 ).toUpperCase().equals( "NULL" ) )
                    {
                        if( chkn.isIndeterminate() )
                            return;
                        chkn.setIndeterminate( true );
                    }
                    else if( respuesta.get( 0 ).equals( "1" ) || respuesta.get( 0 ).equals( "True" ) || respuesta.get( 0 ).equals( "Y" ) )
                    {
                        if( chkn.isChecked() )
                            return;
                        chkn.setChecked( true );
                    }
                    else if( respuesta.get( 0 ).equals( "0" ) || respuesta.get( 0 ).equals( "False" ) || respuesta.get( 0 ).equals( "N" ) )
                    {
                        if( ! chkn.isChecked() )
                            return;
                        chkn.setChecked( false );
                    }
                    else
                        return;
                }
                return;
            }
            // Texto:
            if( tipoPreg == Constantes.TipoPregunta.Texto || tipoPreg == Constantes.TipoPregunta.TextoMemo )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText texto = (EditText)_form.findViewById( idObjeto );
                if( texto != null )
                {
                    // Text is compared exactly; identical text is not rewritten.
                    if( texto.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;

                    texto.setText( respuesta.get( 0 ) );
                }
                return;
            }
            // Fecha:
            if( tipoPreg == Constantes.TipoPregunta.Fecha || tipoPreg == Constantes.TipoPregunta.FechaHora || tipoPreg == Constantes.TipoPregunta.Hora )
            {
                @SuppressWarnings( "ConstantConditions" )
                Button boton = (Button)_form.findViewById( idObjeto );
                if( boton != null )
                {
                    // The display pattern follows the question type: dd/MM/yyyy, dd/MM/yyyy HH:mm
                    // or HH:mm. The cache already holds the raw answer given to this method.
                    SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy", Locale.FRANCE );
                    if( tipoPreg == Constantes.TipoPregunta.FechaHora )
                        sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm", Locale.FRANCE );
                    else if( tipoPreg == Constantes.TipoPregunta.Hora )
                        sdf = new SimpleDateFormat( "HH:mm", Locale.FRANCE );
                    Date dt = new Date();

                    // An empty or "NULL" answer clears the button text.
                    if( respuesta.get( 0 ).equals( "" ) || respuesta.get( 0 ).equals( "NULL" ) )
                    {
                        boton.setText( "" );
                        return;
                    }
                    try
                    {
                        // Parsing reads from the start of the text and may stop early. A
                        // date-and-time answer on a date-only question therefore keeps just the
                        // date. An answer in the stored form that GetValorRespuesta gives
                        // (yyyy-MM-dd HH:mm:ss) is read with that pattern instead.
                        dt = sdf.parse( respuesta.get( 0 ) );
                    }
                    catch( Exception ignored )
                    {
                        try { dt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE ).parse( respuesta.get( 0 ) ); }
                        catch( Exception ignored2 ) { }
                    }
                    // If neither pattern reads the text, dt still holds the current time set
                    // above, and the button shows that.
                    boton.setText( sdf.format( dt ) );
                }
                return;

            }
            // Entero
            if( tipoPreg == Constantes.TipoPregunta.NumeroEntero )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText textoi = (EditText)_form.findViewById( idObjeto );
                if( textoi != null )
                {
                    if( textoi.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;
                    try
                    {
                        // A value with "." or "," after its first character is converted to a
                        // double and truncated with intValue, so a value read as 12.7 becomes 12.
                        // Other text goes through Integer.valueOf, and a value it cannot read is
                        // caught, leaving the field unchanged.
                        if( respuesta.get( 0 ).indexOf( "." ) > 0 || respuesta.get( 0 ).indexOf( "," ) > 0 )
                            textoi.setText( String.valueOf( Double.valueOf( _app.ToDouble( respuesta.get( 0 ) ) ).intValue() ) );
                        else
                            textoi.setText( String.valueOf( Integer.valueOf( respuesta.get( 0 ) ) ) );
                    }
                    catch( Exception e )
                    {
                        String strErr = e.getMessage();
                    }
                }
                return;
            }
            // Numérico
            if( tipoPreg == Constantes.TipoPregunta.NumeroDecimal )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText textod = (EditText)_form.findViewById( idObjeto );
                if( textod != null )
                {
                    if( textod.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;
                    try
                    {
                        // The field gets the double's default text form, so "5" is shown as "5.0";
                        // unreadable values leave the field unchanged.
                        textod.setText( String.valueOf( _app.ToDouble( respuesta.get( 0 ) ) ) );
                    }
                    catch( Exception ignored ) { }
                }
                return;
            }
            // Si es de tipo Combo:
            if( tipoPreg == Constantes.TipoPregunta.MultipleUnica )
            {
                //noinspection ConstantConditions
                Spinner combo = (Spinner) _form.findViewById( idObjeto );
                if( combo != null )
                {
                    int numOpcResp = -1;
                    boolean asignarNull = false;
                    // "NULL" in any case selects the null choice.
                    if( respuesta.get( 0 ).toUpperCase( Locale.FRANCE ).equals( "NULL" ) )
                        asignarNull = true;
                    else
                    {
                        // Other answers are matched to an option number by code or text.
                        numOpcResp = GetNumeroOpcionRespuesta( nPreg, respuesta );
                        // A single-value answer that matches an option is expanded in the cache to
                        // [number, code, text]: for example ["Alto"] becomes ["4","C4","Alto"]. A
                        // value matching no option becomes 0, which selects nothing below and
                        // leaves the current selection.
                        if( numOpcResp > 0 )
                        {
                            if( respuesta.size() == 1 )
                            {
                                // Obtiene la respuesta a asignar a esta pregunta según la opción seleccionada.
                                List<String> datosRespuesta = GetRespuestaOpcion( nPreg, numOpcResp );
                                if( _arrayRespuestas != null )
                                    _arrayRespuestas.put( nPreg, datosRespuesta );
                            }
                        }
                        else
                            numOpcResp = 0;
                    }

                    if( combo.getTag() != null )
                    {
                        // The tag holds the selected option number as text; when it already equals
                        // the target, nothing is done. A non-numeric tag throws, and the error is
                        // logged.
                        if( Integer.valueOf( (String) combo.getTag() ) == numOpcResp )
                            return;
                    }

                    // Without an adapter the combo is not built yet, so only the cache changes.
                    if( combo.getAdapter() != null )
                    {
                        // Asigna el valor si ya se ha generado el combo:
                        // -----------------------------------------------------------------------------
                        if( numOpcResp > 0 )
                        {
                            // Items are ObjetoCombo entries whose getId() is the option number.
                            // The tag is updated together with the selection so later reads agree
                            // with the view.
                            for( int i = 0; i < combo.getCount(); i++ )
                            {
                                ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                if( numOpcResp == item.getId() )
                                {
                                    combo.setTag( String.valueOf( numOpcResp ) );
                                    combo.setSelection(i, false);
                                    break;
                                }
                            }
                        }
                        // Selecciona la opción nula.
                        // -----------------------------------------------------------------------------
                        else if( asignarNull )
                        {
                            // The null choice is the item with id -1, and the tag is set to "-1"
                            // before the search.
                            combo.setTag( String.valueOf( numOpcResp ) );
                            boolean comboSelItem = false;
                            for( int i = 0; i < combo.getCount(); i++ )
                            {
                                ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                if( numOpcResp == item.getId() )
                                {
                                    combo.setSelection(i, false);
                                    comboSelItem = true;
                                    break;
                                }
                            }
                            // Si la opción de respuesta no existe y es porque el combo no es nulable.
                            // Se pone el value=0.
                            if( ! comboSelItem && asignarNull )
                            {
                                // A combo without a null item gets the item with id 0 instead, and
                                // its tag becomes "0".
                                for( int i = 0; i < combo.getCount(); i++ )
                                {
                                    ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                    if( item.getId() == 0 )
                                    {
                                        combo.setTag("0");
                                        combo.setSelection(i, false);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.AsignarRespuestaPregunta.", e);
        }

        return;
    }

    /**
     * Obtiene la respuesta a asignar a una pregunta para la opción indicada.
     * @param nPreg Número de pregunta de la que se quiere saber la respuesta.
     * @param numOpcResp Número de opción por la que selecciona una respuesta indicada.
     * @return Datos de la respuesta a asignar a una pregunta para la opción indicada.
     */
    private List<String> GetRespuestaOpcion( int nPreg, int numOpcResp )
    {
        List<String> respuesta = new ArrayList<String>();

        // A non-positive question or option number gives an empty list.
        if( nPreg <= 0 || numOpcResp <= 0 )
            return respuesta;
        if( _arrayOpcResp == null )
            return respuesta;

        // The result starts with the option number, then adds the code when it is not empty, then
        // the text. For example, option 4 gives ["4","C4","Alto"], or ["4","Alto"] when the option
        // has no code.
        respuesta.add( String.valueOf( numOpcResp ) );

        List<rowTable> result = GetOpcionesRespuesta( nPreg );
        if( result == null )
            return respuesta;

        for (rowTable rw : result)
        {
            if( numOpcResp == rw.getInt( "NumeroOpcion" ) )
            {
                if( ! rw.getString( "Codigo" ).equals( "" ) )
                    respuesta.add( rw.getString( "Codigo" ) );
                respuesta.add( rw.getString( "TextoOpcion" ) );
                break;
            }
        }

        return respuesta;
    }

    /**
     * Obtiene el número de opción de respuesta de una pregunta según los datos de la respuesta.
     * @param nPreg Número de pregunta de la que se quiere saber la respuesta.
     * @param dtRespuestas Datos de las respuesta a evaluar.
     * @return Número de opción de respuesta o -1.
     */
    private int GetNumeroOpcionRespuesta( int nPreg, List<String> dtRespuestas )
    {
        try
        {
            if( nPreg <= 0 || dtRespuestas == null || _dtOpciones == null )
                return -1;

            // No values, no match.
            if( dtRespuestas.size() <= 0 )
                return -1;

            // Contiene 1 sola opción (código u opción):
            if( dtRespuestas.size() == 1 )
            {
                // A single value is compared exactly with each option's code and text, and the
                // first option matching either wins. For example "C4" or "Alto" both give option
                // 4.
                List<rowTable> result = GetOpcionesRespuesta( nPreg );
                if( result == null )
                    return -1;

                for (rowTable rw : result)
                {
                    if (rw.getString("Codigo").equals(dtRespuestas.get(0)) || rw.getString("TextoOpcion").equals(dtRespuestas.get(0))) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
                return -1;
            }

            String codigo = "";
            String opcion = "";

            // Contiene opcion, pero no lleva código:
            if( dtRespuestas.size() == 2 )
                opcion = dtRespuestas.get( 1 ).trim();
            // Contiene el código y opcion:
            else
            {
                // Three or more values are read as [number, code, text]; two values as [number,
                // text]. The stored number itself is not used for matching.
                codigo = dtRespuestas.get( 1 ).trim();
                opcion = dtRespuestas.get( 2 ).trim();
            }

            List<rowTable> result = GetOpcionesRespuesta( nPreg );
            if( result == null )
                return -1;

            for (rowTable rw : result)
            {
                // Busca por opción:
                if( codigo.equals( "" ) )
                {
                    if (rw.getString("TextoOpcion").equals(opcion)) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
                // Busca para el código y opcion:
                else
                {
                    // With a code, an option matches on its code or its text, and the first such
                    // option wins.
                    if (rw.getString("Codigo").equals(codigo) || rw.getString("TextoOpcion").equals(opcion)) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
            }
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.GetNumeroOpcionRespuesta.", e);
        }
        return -1;
    }

    /**
     * Comprueba si se ha de asignar una pregunta en cascada teniendo en cuenta la respuesta anterior.
     * @param dtRegla Regla a evaluar.
     * @param respuesta Respuesta a comprobar con la regla.
     * @param generarRespuesta Indica si hay que generar la respuesta para la siguiente pregunta.
     * @return Datos de la respuesta a asignar.
     */
    private DatosAsignarRespuesta ComprobarRespuestaEnCascada( rowTable dtRegla, List<String> respuesta, boolean generarRespuesta )
    {
        // Null means no answer is to be assigned, which is also the result on invalid rules and
        // errors.
        DatosAsignarRespuesta datos = null;

        if( dtRegla == null )
            return datos;

        if( respuesta == null )
            return datos;

        if( respuesta.size() <= 0 )
            return datos;

        try
        {
            String opeComp = dtRegla.getString( "OperadorComparacion" ).trim();
            String valComp = dtRegla.getString( "ValorComparacion" ).trim();
            int numPregResp = dtRegla.getInt( "NumPregRespuesta" );

            // Parámetros con valores inválidos:
            if( opeComp.equals( "" ) || numPregResp <= 0 )
                return datos;
            // Only Vacía and No Vacía may have an empty comparison value; other operators with an
            // empty value produce nothing.
            if( valComp.equals( "" ) && ! (
                    opeComp.equals( "Vacía" ) || opeComp.equals( "VACÍA" )
                ||  opeComp.equals( "No Vacía" ) || opeComp.equals( "NO VACÍA" ) 
            ) )
                return datos;

            boolean comprobarRelacion = false;

            // Uses the same operators as the visibility check, but without the special case for
            // null list answers, so ordering operators may compare "NULL" as text.
            if( opeComp.equals( "=" ) )
            {
                if (valComp.equals("NULL")) {
                    if (ArrayContains(respuesta, valComp) || ArrayContains(respuesta, "")) {
                        comprobarRelacion = true;
                    }
                } else if (ArrayContains( respuesta, valComp ) )
                    comprobarRelacion = true;
            }
            else if( opeComp.equals( "<>" ) )
            {
                // "<>" starts true and becomes false when any value matches; for NULL an empty
                // value also counts as a match.
                comprobarRelacion = true;
                if (valComp.equals("NULL")) {
                    if (ArrayContains(respuesta, valComp) || ArrayContains(respuesta, "")) {
                        comprobarRelacion = false;
                    }
                } else if (ArrayContains( respuesta, valComp ) )
                    comprobarRelacion = false;
            }
            else if( opeComp.equals( ">" ) )
            {
                // Each value is compared as a number when both sides pass isNumeric, otherwise as
                // text, and one passing value is enough.
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp > dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) > 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( ">=" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp >= dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) >= 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "<" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp < dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) < 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "<=" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp <= dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) <= 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "Como" ) || opeComp.equals( "COMO" ) )
            {
                // Case-sensitive substring test on each value.
                for( String strResp : respuesta )
                {
                    if( strResp.indexOf( valComp ) >= 0 )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No Como" ) || opeComp.equals( "NO COMO" ) )
            {
                // Starts true, and any value containing the text makes it false.
                comprobarRelacion = true;
                for( String strResp : respuesta )
                {
                    if( strResp.indexOf(valComp) >= 0 )
                        comprobarRelacion = false;
                }
            }
            else if( opeComp.equals( "En" ) || opeComp.equals( "EN" ) )
            {
                // Comma-separated list; items are trimmed when compared.
                String[] arrValComp = valComp.split(",");
                for( String strResp : respuesta )
                {
                    if( ArrayContains( arrValComp, strResp ) )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No En" ) || opeComp.equals( "NO EN" ) )
            {
                // Starts true, and any value found in the list makes it false.
                comprobarRelacion = true;
                String[] arrValComp = valComp.split(",");
                for( String strResp : respuesta )
                {
                    if( ArrayContains(arrValComp, strResp) )
                        comprobarRelacion = false;
                }
            }
            else if( opeComp.equals( "Vacía" ) || opeComp.equals( "VACÍA" ) )
            {
                // Empty after trimming, or "NULL" in any case, counts as empty.
                for( String strResp : respuesta )
                {
                    if( strResp.trim().equals( "" ) || strResp.toUpperCase().equals("NULL") )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No Vacía" ) || opeComp.equals( "NO VACÍA" ) )
            {
                // Any value that is neither empty nor "NULL" makes it true.
                for( String strResp : respuesta )
                {
                    if( ! strResp.trim().equals( "" ) && ! strResp.toUpperCase().equals( "NULL" ) )
                        comprobarRelacion = true;
                }
            }

            // Se cumple la relación de comparación:
            if( comprobarRelacion )
            {
                // A matched rule yields the single value [ValorRespuesta] for NumPregRespuesta.
                // For list questions, AsignarRespuestaPregunta later turns that value into an
                // option number.
                String valResp = dtRegla.getString( "ValorRespuesta" ).trim();

                // La respuesta no puede ser vacía.
                if( valResp.equals( "" ) )
                    return datos;

                List<String> arResp = new ArrayList<String>();
                arResp.add( valResp );

                datos = new DatosAsignarRespuesta();
                datos.numPregResp = numPregResp;
                datos.respuesta = arResp;

                // With generarRespuesta false, the caller collects results and assigns them in one
                // batch; true posts this assignment directly.
                if( generarRespuesta )
                {
                    Hilo_AsignarRespuestaPregunta hilo = new Hilo_AsignarRespuestaPregunta( numPregResp, arResp );
                    _form.runOnUiThread( hilo );
                }
            }
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.ComprobarRespuestaEnCascada.", e);
        }
        return datos;
    }

    /**
     * Lanza en un hilo aparte la comprobación de las preguntas con respuesta tipo fórmula.
     */
    public void ComprobarPreguntasFormulas()
    {
        ComprobarPreguntasFormulas( 0 );
    }

    /**
     * Lanza en un hilo aparte la comprobación de las preguntas con respuesta tipo fórmula.
     * @param nPregFormula Número de pregunta con fórmula.
     */
    public void ComprobarPreguntasFormulas( int nPregFormula )
    {
        try
        {
            // The number is handed on as the group filter of Hilo_ComprobarPreguntasFormulas. A
            // positive value restricts recalculation to formula questions whose NumeroGrupo equals
            // it, and 0 recalculates all.
            Hilo_ComprobarPreguntasFormulas hilo = new Hilo_ComprobarPreguntasFormulas( nPregFormula );
            Thread hilo_Hilo_ComprobarPreguntasFormulas = new Thread(hilo);
            hilo_Hilo_ComprobarPreguntasFormulas.setName("ComprobarPreguntasFormulas");
            hilo_Hilo_ComprobarPreguntasFormulas.start();
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.ComprobarPreguntasFormulas.", e);
        }
    }

    /**
     * Busca una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarPalabra( String texto, String palabra )
    {
        return BuscarPalabra(texto, palabra, 0);
    }

    /**
     * Busca una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @param posInicial Posición inicial de búsqueda.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarPalabra( String texto, String palabra, int posInicial )
    {
        // The text is upper-cased, so the search ignores case.
        texto = texto.toUpperCase(Locale.FRANCE);

        if( texto.equals( "" ) )
            return -1;

        if( palabra.equals( "" ) )
            return -1;

        String txtFuente;
        // A positive start position searches only the rest of the text, and the result is shifted
        // back so it refers to the whole text.
        if( posInicial > 0 )
        {
            if( texto.length() <= posInicial )
                return -1;
            txtFuente = texto.substring( posInicial );
        }
        else
            txtFuente = texto;

        // The word must have a whitespace character on each side, so "AND" inside "BRAND" or
        // directly before ")" is not found. Every word passed here in this class is plain letters,
        // so using it inside the pattern is exact.
        String patron = "[\\n\\r\\t\\s]" + palabra.toUpperCase( Locale.FRANCE ) + "[\\n\\r\\t\\s]";
        Pattern pat = Pattern.compile( patron );
        Matcher mat = pat.matcher( txtFuente );
        if( mat != null )
        {
            // Si exite la palabra.
            if( mat.find() )
            {
                int nPos = mat.start();
                if( nPos >= 0 )
                {
                    // The match starts at the whitespace before the word, so indexOf from there
                    // returns the word's first letter. For example, in " A AND B " the match
                    // starts at 2 and the result is 3.
                    nPos = txtFuente.toUpperCase( Locale.FRANCE ).indexOf( palabra.toUpperCase( Locale.FRANCE ), nPos );
                }

                // Recalcula la posición:
                if( nPos >= 0 && posInicial > 0 )
                    nPos += posInicial;

                return nPos;
            }
        }
        return -1;
    }

    /**
     * Busca la última ocurrencia de una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarUltimaPalabra( String texto, String palabra )
    {
        return BuscarUltimaPalabra(texto, palabra, 0);
    }

    /**
     * Busca la última ocurrencia de una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @param posInicial posición inicial de búsqueda.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarUltimaPalabra( String texto, String palabra, int posInicial )
    {
        texto = texto.toUpperCase( Locale.FRANCE );

        if( texto.equals( "" ) )
            return -1;

        if( palabra.equals( "" ) )
            return -1;

        String txtFuente;
        if( posInicial > 0 )
        {
            if( texto.length() <= posInicial )
                return -1;
            txtFuente = texto.substring( posInicial );
        }
        else
            txtFuente = texto;

        int nPosFound = -1;
        String patron = "[\\n\\r\\t\\s]" + palabra.toUpperCase( Locale.FRANCE ) + "[\\n\\r\\t\\s]";
        Pattern pat = Pattern.compile( patron );
        Matcher mat = pat.matcher( txtFuente );
        if( mat != null )
        {
            // Obtiene todas las ocurrencias de la palabra:
            while( mat.find() )
            {
                // Every match is visited and the last one kept, so the result is the final
                // occurrence with the same whitespace rule.
                nPosFound = mat.start();
                if( nPosFound >= 0 )
                {
                    nPosFound = txtFuente.toUpperCase( Locale.FRANCE ).indexOf( palabra.toUpperCase( Locale.FRANCE ), nPosFound );
                }

                // Recalcula la posición:
                if( nPosFound >= 0 && posInicial > 0 )
                    nPosFound += posInicial;
            }
        }

        return nPosFound;
    }

    // Carries an assignment from a worker thread to the UI thread, where AsignarRespuestaPregunta
    // updates the cache and the control.
    private class Hilo_AsignarRespuestaPregunta implements Runnable {
        private int _nPreg = 0;
        private List<String> _respuesta = null;

        public Hilo_AsignarRespuestaPregunta(int nPregunta, List<String> vRespuesta) {
            _nPreg = nPregunta;
            _respuesta = vRespuesta;
        }

        @Override
        public void run() {
            AsignarRespuestaPregunta(_nPreg, _respuesta);
        }
    }

    // Computes a question's answer from its FormulaRespuesta and posts it to the UI thread. A
    // formula with CASE, WHEN, THEN and END as whole words is read as a CASE expression whose
    // conditions test other answers; anything else is arithmetic, where each RESPUESTA(n) becomes
    // question n's value and exp4j evaluates the result. It runs on a worker thread started by
    // ComprobarPreguntasFormulas.
    private void CalcularFormulaPregunta(int nPreg) {
        if (nPreg <= 0) return;
        try{
            rowTable oTable = null;
            int nVal = 0;
            double dbVal = 0.0;

            long _startTime = System.currentTimeMillis();

            // A question not indexed in the full load has no row here and gets no formula result.
            oTable = getRowPregunta(nPreg);
            if (oTable == null) {
                return;
            }

            String strFormula = "";
            strFormula = oTable.getString("FormulaRespuesta").trim();

            if (strFormula.equals("")) {
                return;
            }

            String strLogica = "";
            String strOper = "";
            int n1 = 0;
            // The formula is then padded with a space on each side. BuscarPalabra needs whitespace
            // around a keyword, so without the padding a CASE at the very start or an END at the
            // very end could not be found.
            int n2 = 0;
            //Si la formula tiene un Case When -> Hay que parsear
            strFormula = " " + strFormula + " ";
            //Case When
            if ( BuscarPalabra(strFormula,"CASE")>=0 && BuscarPalabra(strFormula,"WHEN")>0 && BuscarPalabra(strFormula,"THEN")>0 && BuscarPalabra(strFormula,"END")>0 ) {
                String strCond = "";
                String strIfThen = "";
                int n1Then = 0;
                int n_inicio = 0;
                int n_fin = 0;
                int n_tmp = 0;
                List<String> list_respuesta_preg = null;

                // The ELSE value is the text between the last ELSE and the last END, with one
                // leading and one trailing quote removed, so ... ELSE 'No' END gives No. Four is
                // the length of ELSE. Without an ELSE before the final END, there is no fallback
                // value.
                int n_last_else = BuscarUltimaPalabra(strFormula, "ELSE");
                int n_last_end = BuscarUltimaPalabra(strFormula, "END");
                String strValElse = "";
                if( n_last_else > 0 && n_last_end > n_last_else && n_last_end > 0) {
                    strValElse = strFormula.substring(n_last_else+4,n_last_end).trim();
                    if (strValElse.startsWith("'")) strValElse = strValElse.substring(1);
                    if (strValElse.endsWith("'")) strValElse = strValElse.substring(0, strValElse.length()-1);
                }
                //Obtener el valor del CASE según condición
                boolean bCondicion = false;
                boolean bValida = false;
                String strRespuestaValida = "";
                // Walks the WHEN branches in order until one condition is accepted.
                n1 = BuscarPalabra(strFormula,"WHEN");
                while (n1 > 0 && bValida==false) {
                    n1Then = BuscarPalabra(strFormula, "THEN", n1);
                    if (n1Then < 0) break;
                    // The condition is the text between WHEN and its THEN; four is the keyword
                    // length.
                    strCond = strFormula.substring(n1+4, n1Then).trim();
                    //Buscar el siguiente When, si no existe pues el Else
                    n2 = BuscarPalabra(strFormula, "WHEN", n1Then);
                    // A THEN value ends at the next WHEN, or else at an ELSE. If neither follows,
                    // the loop stops and that branch is not used.
                    if (n2<0) n2 = BuscarPalabra(strFormula, "ELSE", n1Then);
                    if (n2>0) {
                        strIfThen = strFormula.substring(n1Then + 4, n2).trim();
                        // One leading and one trailing quote are removed, so THEN 'Alto' gives
                        // Alto.
                        if (strIfThen.startsWith("'")) strIfThen = strIfThen.substring(1);
                        if (strIfThen.endsWith("'")) strIfThen = strIfThen.substring(0, strIfThen.length()-1);

                        //obtener Operaciones si las hubiera
                        //Obtener la primera condicion
                        strLogica = "";
                        int nData_len = 5;
                        int n_fin_cond = 0;
                        String strInCond = "";
                        boolean bIsGrupo = false;
                        n_tmp = 0;
                        // Splits the condition at AND or OR. The first connector found fixes
                        // strLogica, each part is tested in turn, and the loop ends when no
                        // connector follows. Under OR a met part accepts the branch at once; under
                        // AND an unmet part rejects it at once.
                        while (n_tmp >= 0) {
                            n_fin_cond = BuscarPalabra(strCond, "AND", nData_len);
                            strOper = "OR";
                            if (n_fin_cond < 0) {
                                n_fin_cond = BuscarPalabra(strCond, "OR", nData_len);
                                if (strLogica.equals("") && n_fin_cond > 0) {
                                    strLogica = "OR";
                                }
                            }
                            else {
                                if (strLogica.equals("")) {
                                    strLogica = "AND";
                                }
                            }
                            if (n_fin_cond > 0) {
                                strInCond = strCond.substring(0, n_fin_cond).trim();
                            }
                            else {
                                strInCond = strCond;
                            }
                            bCondicion = false;
                            n_fin = -1;
                            // RESPUESTASGRUPO(g) CONTAINS(list) holds when any question of group
                            // g, except this formula's own question, has a value in the list. NOT
                            // CONTAINS holds when none has. Group 0 means all questions, and 16 is
                            // the length of RESPUESTASGRUPO(.
                            if (strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTASGRUPO(") >= 0) {
                                //ContienciaGrupo
                                n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTASGRUPO(") + 16;
                                n_fin = strInCond.indexOf(")", n_inicio);
                                if (n_fin > n_inicio) {
                                    String strRespuestaGrupo = strInCond.substring(n_inicio, n_fin).trim();
                                    // A non-numeric group reference leaves the part unmet.
                                    if (_app.isNumeric(strRespuestaGrupo)==true) {
                                        int n_nrp = Integer.valueOf(strRespuestaGrupo);
                                        boolean bNoContiene = false;
                                        List<String> list_respuesta = null;
                                        if (strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(") > 0) {
                                            bNoContiene = true;
                                        }
                                        // This search also finds the CONTAINS( inside NOT
                                        // CONTAINS(, so one list parse serves both forms; 9 is the
                                        // length of CONTAINS(.
                                        if (strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) > 0) {
                                            int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) + 9;
                                            int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                            if (n_fin_lista > n_ini_lista) {
                                                String str1 = strInCond.substring(n_ini_lista, n_fin_lista).trim();
                                                list_respuesta = new ArrayList<String>();
                                                // List items are split on commas, trimmed and
                                                // stripped of one quote at each end, and empty items
                                                // are dropped. CONTAINS('A', 'B') gives [A, B].
                                                String[] str_split = str1.split(",");
                                                for (String str0: str_split) {
                                                    str0 = str0.trim();
                                                    str0 = str0.startsWith("'") ? str0.substring(1) : str0;
                                                    str0 = str0.endsWith("'") ? str0.substring(0, str0.length()-1) : str0;
                                                    if (str0.equals("") == false) {
                                                        list_respuesta.add(str0);
                                                    }
                                                }
                                                if (bNoContiene == false) {
                                                    //Contiene
                                                    if (RespuestasGrupoContiene(n_nrp, list_respuesta, nPreg) == true) {
                                                        if (strLogica.equals("OR")) {
                                                            //Condicion OK
                                                            bValida = true;
                                                            strRespuestaValida = strIfThen;
                                                            break;
                                                        }
                                                        bCondicion = true;
                                                    }
                                                    else {
                                                        if (strLogica.equals("AND")) {
                                                            //Condicion KO
                                                            bCondicion = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                else {
                                                    //No Contiene
                                                    if (RespuestasGrupoNoContiene(n_nrp, list_respuesta, nPreg) == true) {
                                                        if (strLogica.equals("OR")) {
                                                            //Condicion OK
                                                            bValida = true;
                                                            strRespuestaValida = strIfThen;
                                                            break;
                                                        }
                                                        bCondicion = true;
                                                    }
                                                    else {
                                                        if (strLogica.equals("AND")) {
                                                            //Condicion KO
                                                            bCondicion = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                else {
                                    n_fin = -1;
                                }
                            }
                            else {
                                //No es RespuestasGrupo
                                if (strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(") >= 0) {
                                    //Busqueda Pregunta
                                    n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(") + 10;
                                    // The text after the reference's closing parenthesis decides
                                    // the test. The checks run in the order NOT CONTAINS,
                                    // CONTAINS, <>, >=, <=, >, <, =, so a longer operator is found
                                    // before a shorter one it contains; ">=" is never read as ">"
                                    // or "=".
                                    n_fin = strInCond.indexOf(")", n_inicio);
                                    if (n_fin > n_inicio) {
                                        String str0 = strInCond.substring(n_inicio, n_fin).trim();
                                        if (_app.isNumeric(str0)) {
                                            int n_nrp = Integer.valueOf(str0);
                                            String strAux = "";
                                            if (n_nrp > 0) {
                                                // The referenced question's values come from the
                                                // cache or its view. An empty answer leaves the part
                                                // unmet whatever the operator.
                                                list_respuesta_preg = GetValorRespuesta(n_nrp);

                                                //Ya tenemos el valor de la pregunta, faltaria buscarla en la condición
                                                if (list_respuesta_preg.size() > 0) {
                                                    if (strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(", n_fin) > 0) {
                                                        // Thirteen is the length of NOT CONTAINS(. The part
                                                        // holds when no list item, unquoted and trimmed, is
                                                        // among the answer values.
                                                        int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(", n_fin) + 13;
                                                        int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                                        if (n_fin_lista > n_ini_lista) {
                                                            String[] str_split = strInCond.substring(n_ini_lista, n_fin_lista).trim().split(",");
                                                            bIsGrupo = true;
                                                            for (String str1 : str_split) {
                                                                strAux = str1.trim();
                                                                strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                                strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length()-1) : strAux;
                                                                if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                    bIsGrupo = false;
                                                                    break;
                                                                }
                                                            }
                                                            if (bIsGrupo == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) > 0) {
                                                        // CONTAINS holds when any list item is among the
                                                        // answer values.
                                                        int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) + 9;
                                                        int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                                        if (n_fin_lista > n_ini_lista) {
                                                            String[] str_split = strInCond.substring(n_ini_lista, n_fin_lista).trim().split(",");
                                                            bIsGrupo = false;
                                                            for (String str1 : str_split) {
                                                                strAux = str1.trim();
                                                                strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                                strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length()-1) : strAux;
                                                                if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                    bIsGrupo = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (bIsGrupo == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<>", n_fin) > 0) {
                                                        // The right side is the rest of the part after the
                                                        // operator, trimmed and stripped of one quote at
                                                        // each end.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<>", n_fin) + 2;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        // A single value is compared as a number when both
                                                        // sides pass isNumeric, otherwise as exact text.
                                                        // With several values, <> holds when none equals the
                                                        // right side.
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                //Es <> Diferente
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) != _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).equals(strAux) == false) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            if (ArrayContains(list_respuesta_preg, strAux) == false) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf(">=", n_fin) > 0) {
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf(">=", n_fin) + 2;
                                                        // The right side is everything after ">=", trimmed
                                                        // and unquoted.
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        // Ordering tests run only on single-value answers. A
                                                        // list question answer such as ["3","C3","Tres"]
                                                        // leaves the part unmet.
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) >= _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) >= 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<=", n_fin) > 0) {
                                                        // "<=" compares a single value as a number when both
                                                        // sides pass isNumeric, otherwise as text.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<=", n_fin) + 2;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) <= _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) <= 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf(">", n_fin) > 0) {
                                                        // ">" is reached only when no "<>" or ">=" was found
                                                        // after the reference.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf(">", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) > _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) > 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<", n_fin) > 0) {
                                                        // "<" is reached only when no "<>" or "<=" was found
                                                        // after the reference.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) < _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) < 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("=", n_fin) > 0) {
                                                        // "=" comes last, so it is never taken from inside
                                                        // "<>", ">=" or "<=".
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("=", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                // Numbers are compared as doubles, so "2" and "2.0"
                                                                // are equal when both pass isNumeric and convert to
                                                                // the same value.
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) == _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).equals(strAux) == true) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            // With several values, "=" holds when any value
                                                            // equals the right side after trimming.
                                                            if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    else {
                                        n_fin = -1;
                                    }
                                }
                            }
                            //Buscar la siguiente condicion
                            if (n_fin > 0) {
                                // When no connector has been fixed yet, an AND is looked for
                                // before an OR.
                                if (strLogica.equals("")) {
                                    n_tmp = BuscarPalabra(strCond, "AND", n_fin);
                                    if (n_tmp >= 0) {
                                        strOper = "AND";
                                    }
                                    else {
                                        n_tmp = BuscarPalabra(strCond, "OR", n_fin);
                                        if (n_tmp <= 0) strOper = strLogica;
                                    }
                                }
                                else {
                                    n_tmp = BuscarPalabra(strCond, strLogica, n_fin);
                                    strOper = strLogica;
                                }
                                if (n_tmp > 0) {
                                    // The remaining condition starts after the connector and one
                                    // following space; n_tmp comes from BuscarPalabra on the same
                                    // text.
                                    strCond = strCond.substring(n_tmp + strOper.length() + 1);
                                }
                                strLogica = strOper;
                            }
                            else {
                                n_tmp = -1;
                            }
                            //Sin mas condiciones y la ultima se cumple
                            if (n_tmp < 0 && bCondicion == true) {
                                // A chain ends accepted only when its last tested part was met; an
                                // unmet AND part has already broken out earlier.
                                bValida = true;
                                strRespuestaValida = strIfThen;
                                break;
                            }
                        }

                        // An accepted branch ends the WHEN loop; later branches are not evaluated.
                        if (bValida == true) {
                            break;
                        }

                    }
                    else {
                        //Ni When ni Else
                        break;
                    }

                    // The next WHEN is searched after the current THEN.
                    n1 = BuscarPalabra(strFormula,"WHEN",n1Then);
                }

                //Si existe condición Ok la procesamos
                if (strRespuestaValida.equals("") == false) {
                    // An empty THEN value counts as no match, so the ELSE value, if any, is used
                    // instead.
                    list_respuesta_preg = new ArrayList<String>();
                    list_respuesta_preg.add(strRespuestaValida);
                    Hilo_AsignarRespuestaPregunta hilo_si = new Hilo_AsignarRespuestaPregunta(nPreg, list_respuesta_preg);
                    _form.runOnUiThread(hilo_si);
                }
                //Sino buscamos si hay un ELSE con valor
                else {
                    // With no accepted branch and no ELSE value, nothing is assigned and the
                    // question keeps its answer.
                    if (strValElse.equals("") == false) {
                        list_respuesta_preg = new ArrayList<String>();
                        list_respuesta_preg.add(strValElse);
                        Hilo_AsignarRespuestaPregunta hilo_no = new Hilo_AsignarRespuestaPregunta(nPreg, list_respuesta_preg);
                        _form.runOnUiThread(hilo_no);
                    }
                }

            }
            //Fin Case When
            else {

                //puede que nos traiga mas de una
                n1 = strFormula.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(");
                while (n1>=0) {
                    //Obtener el numero de la pregunta y sustituirlo por el valor de su respuesta
                    n2 = strFormula.indexOf(")",n1);
                    // A reference without a closing parenthesis stops the substitution, and the
                    // expression is evaluated as it is.
                    if (n2!=-1 && n2>n1 && n2>0) {
                        String str = strFormula.substring(n1 + 10, n2).trim();
                        if (_app.isNumeric(str)) {
                            dbVal = 0;
                            //Si es numerico obtenemos el valor de la respuesta
                            nVal = Integer.valueOf(str);
                            if (nVal > 0) {
                                List<String> res0 = GetValorRespuesta(nVal);
                                if (res0.size() > 0) {
                                    dbVal = _app.ToDouble(res0.get(0));
                                }
                            }
                            // The number is written with "." as decimal point, which exp4j
                            // expects.
                            strFormula = strFormula.substring(0, n1) + String.valueOf(dbVal).replace(",", ".") + strFormula.substring(n2 + 1);
                        }
                        else {
                            strFormula = strFormula.substring(0, n1) + strFormula.substring(n2 + 1);
                        }


                    }
                    else {
                        break;
                    }

                    //Buscamos la Siguiente
                    n1 = strFormula.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(");
                }

                try {
                    // exp4j evaluates what remains. Any parse or math error is logged, and no
                    // answer is assigned.
                    double res = new ExpressionBuilder(strFormula).build().evaluate();
                    // Floors to two decimals: 3.14159 gives 314.159, floored to 314, then 3.14;
                    // -1.234 gives -123.4, floored to -124, then -1.24.
                    double db = Math.floor(res*100) / 100;
                    // DecimalFormat takes its decimal separator from the default locale, so ten
                    // reads "10.00" or "10,00".
                    DecimalFormat df = new DecimalFormat("0.00");
                    strFormula = df.format(db);
                    List<String> res0 = new ArrayList<String>();
                    res0.add(strFormula);
                    // The result is assigned on the UI thread. That fires the question's listener,
                    // whose handler does not recalculate formulas for a question that has its own
                    // formula.
                    Hilo_AsignarRespuestaPregunta hilo_si = new Hilo_AsignarRespuestaPregunta(nPreg, res0);
                    _form.runOnUiThread(hilo_si);
                } catch (Exception ex) {
                    if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.CalcularFormulaPregunta (Math).", ex);
                }
            }

        }
        catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.CalcularFormulaPregunta.", ex);
        }
    }

	// Worker started after a question's visibility changed; it checks whether the question's group
	// still has a visible question.
	private class Hilo_ComprobarOcultarGrupoPregunta implements Runnable{

		private int _numPreg;

		public Hilo_ComprobarOcultarGrupoPregunta(int numPreg) {
			_numPreg = numPreg;
		}

		@Override
		public void run() {

			ComprobarOcultarGrupoPregunta(_numPreg);
			System.gc();
		}
	}

	// Carries a group visibility decision to the UI thread.
	private class Hilo_AsignarVisibilidadGrupo implements Runnable{

		private int _nGrupo;
		private boolean _visible;

		public Hilo_AsignarVisibilidadGrupo(int nGrupo, boolean visible) {
			_nGrupo = nGrupo;
			_visible = visible;
		}

		@Override
		public void run() {
			AsignarVisibilidadGrupo(_nGrupo, _visible);

		}
	}

	/**
	 * Comprueba si alguna de las preguntas de un grupo contiene las respuestas busacdas
	 * @param numGrupo Nº de grupo
	 * @param respuestas Array con las respuestas a comprobar
	 * @param numPregExcluir Nº de pregunta excluida de la comprobación
	 * @return Verdadero o falso
	 */
	private boolean RespuestasGrupoContiene(int numGrupo, List<String> respuestas, int numPregExcluir) {

		try{
			if(respuestas == null || !(respuestas.size() > 0))return false;

			// Group 0 means every question. The excluded question is the formula's own question in
			// every call shown here.
			for(rowTable rowTmp : _dtPreguntas) {
				if(!(rowTmp.getInt("NumeroGrupo") == numGrupo || numGrupo == 0) || rowTmp.getInt("NumeroPregunta") == numPregExcluir)continue;

				List<String> arrTmp = GetValorRespuesta(rowTmp.getInt("NumeroPregunta"));
				for(String item : arrTmp) {
					// One matching value ends the search with true; an empty or null list answers
					// false.
					if(ArrayContains(respuestas, item))return true;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.RespuestasGrupoContiene.", e);
		}

		return false;
	}

	/**
	 * Comprueba si ninguna de las preguntas de un grupo contienen las respuestas busacdas
	 * @param numGrupo Nº de grupo
	 * @param respuestas Array con las respuestas a comprobar
	 * @param numPregExcluir Nº de pregunta excluida de la comprobación
	 * @return Verdadero o falso
	 */
	private boolean RespuestasGrupoNoContiene(int numGrupo, List<String> respuestas, int numPregExcluir) {

		try{
			// An empty or null list answers true; one matching value answers false.
			if(respuestas == null || !(respuestas.size() > 0))return true;

			for(rowTable rowTmp : _dtPreguntas) {
				if(!(rowTmp.getInt("NumeroGrupo") == numGrupo || numGrupo == 0) || rowTmp.getInt("NumeroPregunta") == numPregExcluir)continue;

				List<String> arrTmp = GetValorRespuesta(rowTmp.getInt("NumeroPregunta"));
				for(String item : arrTmp) {
					if(ArrayContains(respuestas, item))return false;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.RespuestasGrupoNoContiene.", e);
		}

		return true;
	}

	/**
	 * Asigna más fácilmente la visibilidad de una pregunta
	 * @param numPreg Nº de pregunta
	 * @param visible Visibilidad
	 * @param checkGrupo Comprobar después si hay que ocultar el grupo de la pregunta
	 */
	private void AsignarVisibilidadPregunta(int numPreg, boolean visible, boolean checkGrupo) {

		try{
			if(numPreg <= 0)return;

			LinearLayout lyPreg = null;
			LinearLayout lyPregAyuda = null;
			lyPreg = (LinearLayout)this._form.findViewById(this._prefixLyPreg + numPreg);
			lyPregAyuda = (LinearLayout)this._form.findViewById(this._prefixLyPregLAyud + numPreg);

			// Runs on the UI thread. The help layout follows the question layout, and visibility
			// is written only when it differs, so an unchanged decision does nothing.
			if(lyPreg != null){
				boolean cambio = false;
				if(visible){
					if(lyPreg.getVisibility() != View.VISIBLE){
						cambio = true;
						lyPreg.setVisibility(View.VISIBLE);
						if(lyPregAyuda != null)lyPregAyuda.setVisibility(View.VISIBLE);
					}
				}else{
					if(lyPreg.getVisibility() != View.GONE){
						cambio = true;
						lyPreg.setVisibility(View.GONE);
						if(lyPregAyuda != null)lyPregAyuda.setVisibility(View.GONE);
					}
				}

				if(cambio){
					// Only an actual change, with the empty-group option on and checkGrupo true,
					// starts the worker that may hide or show the question's group.
					if(this._ocultGrpVacio && checkGrupo){

						Hilo_ComprobarOcultarGrupoPregunta task = new Hilo_ComprobarOcultarGrupoPregunta(numPreg);
						Thread t = new Thread(task);
						t.setName("ComprobarOcultarGrupoPreg_" + String.valueOf(numPreg));
						t.start();
					}
				}
			}
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.AsignarVisibilidadPregunta.", e);
		}
	}

	/**
	 * Devuelve la fila que contiene los datos de una pregunta concreta
	 * @param numPreg Nº de pregunta a buscar
	 * @return Fila con los datos de la pregunta
	 */
	private rowTable getRowPregunta(int numPreg) {

		// Looks the row up through the index map. The index is valid only while _dtPreguntas keeps
		// the order it had during the full load, and questions absent then give null.
		if(numPreg > 0 && _arrayRowsPreguntas != null && _dtPreguntas != null) {

			if(_arrayRowsPreguntas.indexOfKey(numPreg) >= 0) {

				int index = _arrayRowsPreguntas.get(numPreg);
				return _dtPreguntas.get(index);
			}
		}

		return null;
	}

	/**
	 * Carga como un hilo las condiciones de visibilidad de preguntas y grupos
	 */
	private void CargarCondicionesVisibilidad() {

		try{
			// The maps are filled in the background; the constructor does not wait for them.
			Hilo_CargarCondicionesVisibilidad task = new Hilo_CargarCondicionesVisibilidad();
			Thread t = new Thread(task);
			t.setName("CargarCondicionesVisibilidad");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarCondicionesVisibilidad.", e);
		}
	}

	/**
	 * Carga como un hilo las condiciones de obligatoriedad de las preguntas
	 */
	private void CargarCondicionesObligatoriedad() {

		try{
			// The mandatory maps are filled in the background; until then no question has
			// mandatory conditions.
			Hilo_CargarCondicionesObligatoriedad task = new Hilo_CargarCondicionesObligatoriedad();
			Thread t = new Thread(task);
			t.setName("CargarCondicionesObligatoriedad");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarCondicionesObligatoriedad.", e);
		}
	}

	/**
	 * Carga como un hilo las opciones de respuesta de las preguntas
	 */
	private void CargarOpcionesRespuestas() {

		try{
			// Options can be read before this thread ends, because GetOpcionesRespuesta scans the
			// table itself on a miss.
			Hilo_CargarOpcionesRespuestas task = new Hilo_CargarOpcionesRespuestas();
			Thread t = new Thread(task);
			t.setName("CargarOpcionesRespuestas");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarOpcionesRespuestas.", e);
		}
	}

	private List<rowTable> GetOpcionesRespuesta(int numPreg) {
		List<rowTable> arrResul = new ArrayList<rowTable>();

		// A cache hit returns the stored list. On a miss the options are scanned from _dtOpciones
		// and cached, including an empty list for a question without options.
		if(this._arrayOpcResp != null && this._arrayOpcResp.indexOfKey(numPreg) >= 0) {

			return this._arrayOpcResp.get(numPreg);

		}else{
			if(this._dtOpciones == null || numPreg <= 0)return arrResul;
			if(!(this._dtOpciones.size() > 0))return arrResul;

			if(numPreg > 0) {
				if(this._dtOpciones != null) {

					for(rowTable rowTmp : this._dtOpciones) {
						if(rowTmp.getInt("NumeroPregunta") == numPreg) {
							arrResul.add(rowTmp);
						}
					}
				}
			}

			this._arrayOpcResp.put(numPreg, arrResul);
		}

		return arrResul;
	}

	private rowTable GetOpcionRespuesta(int numPreg, int numOpcion) {

		// Linear search over the question's options; null when none has that number.
		if(numPreg > 0 && numOpcion > 0) {
			List<rowTable> arrOpciones = GetOpcionesRespuesta(numPreg);
			if(arrOpciones != null) {

				for(rowTable rowTmp : arrOpciones) {
					if(rowTmp.getInt("NumeroOpcion") == numOpcion) {
						return rowTmp;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Inicia el hilo para carga las respuestas en las preguntas en cascada
	 */
	private void CargarRespuestasCascada() {

		try{
			// The cascade map is filled in the background; until then change events find no
			// cascade rules.
			Hilo_CargarRespuestasCascada task = new Hilo_CargarRespuestasCascada();
			Thread t = new Thread(task);
			t.setName("CargarRespuestasCascada");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarRespuestasCascada.", e);
		}
	}

	private void ComprobarOcultarGrupoPregunta(int numPreg) {

		try{
			// Does nothing unless empty groups are to be hidden.
			if(!this._ocultGrpVacio)return;
			if(!(numPreg > 0 && _dtGrupos != null && _dtPreguntas != null))return;

			if(_debug){
				System.out.println("DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]");
				android.util.Log.i("syrador.ad.cleantec", "DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]");
				_app.Log().LogError("DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]", null);
			}

			int numGrupo = 0;
			for(rowTable rowTmp : _dtPreguntas){
				if(rowTmp.getInt("NumeroPregunta") == numPreg){
					numGrupo = rowTmp.getInt("NumeroGrupo");
					break;
				}
			}

			if(numGrupo > 0){

				boolean visible = false;
				// The group counts as visible when any of its questions' layouts is VISIBLE.
				// Questions without a layout are skipped, so a group with none of them found is
				// hidden.
				for(rowTable rowTmp : _dtPreguntas){
					if(!(numGrupo == rowTmp.getInt("NumeroGrupo")))continue;

					LinearLayout layout = (LinearLayout)_form.findViewById(_prefixLyPreg + rowTmp.getInt("NumeroPregunta"));
					if(layout == null)continue;

					if(layout.getVisibility() == View.VISIBLE){
						visible = true;
						break;
					}
				}

				// The decision is applied on the UI thread.
				Hilo_AsignarVisibilidadGrupo task = new Hilo_AsignarVisibilidadGrupo(numGrupo, visible);
				_form.runOnUiThread(task);
			}

		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.ComprobarOcultarGrupoPregunta.", e);
		}
	}

	private void ComprobarOcultarGrupo(int numGrupo) {

		try{
			if(!this._ocultGrpVacio)return;
			// Same test as ComprobarOcultarGrupoPregunta, but starting from the group number. The
			// full visibility pass uses it for every group.
			if(!(numGrupo > 0 && _dtGrupos != null && _dtPreguntas != null))return;

			if(_debug){
				System.out.println("DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]");
				android.util.Log.i("syrador.ad.cleantec", "DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]");
				_app.Log().LogError("DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]", null);
			}

			if(numGrupo > 0){

				boolean visible = false;
				for(rowTable rowTmp : _dtPreguntas){
					if(!(numGrupo == rowTmp.getInt("NumeroGrupo")))continue;

					LinearLayout layout = (LinearLayout)_form.findViewById(_prefixLyPreg + rowTmp.getInt("NumeroPregunta"));
					if(layout == null)continue;

					if(layout.getVisibility() == View.VISIBLE){
						visible = true;
						break;
					}
				}

				Hilo_AsignarVisibilidadGrupo task = new Hilo_AsignarVisibilidadGrupo(numGrupo, visible);
				_form.runOnUiThread(task);
			}

		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.ComprobarOcultarGrupo.", e);
		}
	}

	private void AsignarVisibilidadGrupo(int numGrupo, boolean visible) {

		try{

			if(numGrupo <= 0)return;

			if(_debug){
				System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible));
				android.util.Log.i("syrador.ad.cleantec", "DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible));
				_app.Log().LogError("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible), null);
			}

			// The group container has id _prefixLyGpr + group. A missing container changes
			// nothing.
			LinearLayout lyGrupo = (LinearLayout)_form.findViewById(_prefixLyGpr + numGrupo);
			if(lyGrupo != null){

				// Visibility is written only when it differs; the debug letters only trace which
				// case ran.
				if(visible){
					if(lyGrupo.getVisibility() != View.VISIBLE){
						lyGrupo.setVisibility(View.VISIBLE);
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] A");
					}else{
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] B");
					}
				}else{
					if(lyGrupo.getVisibility() != View.GONE){
						lyGrupo.setVisibility(View.GONE);
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] C");
					}else{
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] D");
					}
				}
			}else{
				if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] E");
			}

		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.AsignarVisibilidadGrupo.", e);
		}
	}

	/**
	 * Devuelve el tipo de una pregunta
	 * @param numPreg Nº de pregunta
	 * @return Tipo de pregunta
	 */
	private int GetTipoPregunta(int numPreg) {

		// -1 means unknown question, a value no TipoPregunta comparison matches.
		if(numPreg > 0) {
			rowTable row = getRowPregunta(numPreg);
			if(row != null)return row.getInt("TipoPregunta");
		}

		return -1;
	}

	/**
	 * Devuelve si para un estado concreto se encuentra la respuesta bloqueada
	 * @param grupoEstado Grupo de estados
	 * @param estado Nuevo estado
	 * @return True o False
	 */
	public boolean CambioEstadoBloqueado(int grupoEstado, int estado) {

		// Tells whether changing to state estado in group grupoEstado must be blocked by an
		// answer. Each rule row names a question, a comparison and, optionally, a state group and
		// a list of states. The first row whose filters pass and whose comparison holds returns
		// true; no match or any error returns false.
		try{
			if(_dtBlqEstado == null)return false;
			if(!(_dtBlqEstado.size() > 0))return false;

			for(rowTable row : _dtBlqEstado) {
				int numPreg = row.getInt("NumeroPregunta");
				String operador = row.getString("OperadorComparacion");
				String valorComp = row.getString("ValorComparacion");
				int grupoEst = row.getInt("GrupoEstados");

				// GrupoEstados 0 applies to every state group.
				if(grupoEst > 0 && grupoEst != grupoEstado)continue;

				// A non-empty Estados list, separated by ";" or ",", must contain estado: "2;5"
				// becomes ["2","5"] and matches estado 5. A non-empty list with estado 0 or less
				// skips the row, and an empty or null list applies to every state.
				if(!row.isNull("Estados")){
					String estados = row.getString("Estados").trim();
					if(!estados.equals("") && estado > 0){
						boolean encontrado = false;
						String[] separados = estados.replace(";", ",").split(",");

						for(int a = 0; a < separados.length; a++){
							String valor = separados[a].trim();
							if(_app.isNumeric(valor) && estado == Integer.parseInt(valor))encontrado = true;
						}

						if(!encontrado)continue;
					}else if(!estados.equals(""))continue;
				}

				// A rule without an operator is skipped.
				if(operador.equals(""))continue;
				if(!(grupoEst > 0 && grupoEst == grupoEstado || grupoEst == 0))continue;

				List<String> arrRespPreg = GetValorRespuesta(numPreg);
				// Questions hidden by their own conditions, and questions without answer values,
				// never block.
				boolean noVisible = GetNoVisibleRespuesta(numPreg);
				if(!(arrRespPreg.size() > 0) || noVisible)continue;

				//Las respuestas vacías de preguntas de tipo 8 no se comparan como texto
				boolean avoidCheck = false;
				if(arrRespPreg.size() == 1 && arrRespPreg.get(0).equals("NULL")){
					switch(GetTipoPregunta(numPreg)) {
					case Constantes.TipoPregunta.MultipleUnica:
						avoidCheck = true;
						break;
					default:
						avoidCheck = false;
					}
				}else if(arrRespPreg.size() == 2 && arrRespPreg.get(0).equals("0") && arrRespPreg.get(1).equals("NULL")){
					switch(GetTipoPregunta(numPreg)) {
					case Constantes.TipoPregunta.MultipleUnica:
						avoidCheck = true;
						break;
					default:
						avoidCheck = false;
					}
				}

				// The comparisons match the visibility check, including "=" NULL also matching an
				// empty value and no text ordering for null list answers.
				if(operador.equals("=")){

					if(valorComp.equals("NULL")){
						if(ArrayContains(arrRespPreg, valorComp) || ArrayContains(arrRespPreg, ""))return true;
					}else{
						if(ArrayContains(arrRespPreg, valorComp))return true;
					}

				}else if(operador.equals("<>")){

					if(valorComp.equals("NULL")){
						if(!ArrayContains(arrRespPreg, valorComp) && !ArrayContains(arrRespPreg, ""))return true;
					}else{
						if(!ArrayContains(arrRespPreg, valorComp))return true;
					}

				}else if(operador.equals(">")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) > _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) > 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals(">=")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) >= _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) >= 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("<")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) < _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) < 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("<=")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) <= _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) <= 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("Como") || operador.equals("COMO")){

					for(String valor : arrRespPreg){
						if(valor.indexOf(valorComp) >= 0)return true;
					}

				}else if(operador.equals("No Como") || operador.equals("NO COMO")){

					// No Como blocks only when no value contains the text.
					boolean visFin = true;
					for(String valor : arrRespPreg){
						if(valor.indexOf(valorComp) >= 0)visFin = false;
					}

					if(visFin)return true;

				}else if(operador.equals("En") || operador.equals("EN")){

					String[] arrValores = valorComp.split(",");
					for(String valor : arrRespPreg){
						if(ArrayContains(arrValores, valor))return true;
					}

				}else if(operador.equals("No En") || operador.equals("NO EN")){

					String[] arrValores = valorComp.split(",");
					// No En blocks only when no value is in the list.
					boolean visFin = true;
					for(String valor : arrRespPreg){
						if(ArrayContains(arrValores, valor))visFin = false;
					}

					if(visFin)return true;

				}else if(operador.equals("Vacía") || operador.equals("VACÍA")){

					for(String valor : arrRespPreg){
						if(valor.trim().equals("") || valor.toUpperCase().equals("NULL"))return true;
					}

				}else if(operador.equals("No Vacía") || operador.equals("NO VACÍA")){

					boolean visFin = false;
					for(String valor : arrRespPreg){
						if(!valor.trim().equals("") && !valor.toUpperCase().equals("NULL"))visFin = true;
					}

					if(visFin)return true;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.CambioEstadoBloqueado.", e);
		}

		return false;
	}

	/**
	 * Comprueba si la respuesta de una pregunta se ha cambiado por rellenarse una cascada.
	 * @param numPreg Número de pregunta
	 * @return Indica si la respuesta de una pregunta se ha cambiado por rellenarse una cascada
	 */
	public boolean CambiadaRespuesta(int numPreg) {

		// True once a change handler was created for the question since construction, whether the
		// change came from the user or from an assigned value, since both fire the same listeners.
		// No change is recorded while the visibility table is null.
		return _arrayRelPregValueChanged.contains(numPreg);
	}

	/**
	 * Devuelve el número de grupo de una pregunta
	 * @param numPreg Número de pregunta
	 * @return Número de grupo
	 */
	public int GetNumGrupoPregunta(int numPreg) {

		try{

			// 0 means no group, an unknown question or an error.
			if(numPreg > 0 && _dtPreguntas != null){
				rowTable rowPregunta = getRowPregunta(numPreg);
				if(rowPregunta == null)return 0;

				return rowPregunta.getInt("NumeroGrupo");
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.GetNumGrupoPregunta.", e);
		}

		return 0;
	}

	/**
	 * Devuelve el número de grupo padre de un grupo
	 * @param numGrupo Número de grupo
	 * @return Número de grupo padre
	 */
	public int GetNumGrupoPadre(int numGrupo) {

		if(numGrupo > 0){
			try{
				if(_dtGrupos != null){

					// The first row with this group number decides; 0 when not found.
					for(rowTable row : _dtGrupos){
						if(row.getInt("NumeroGrupo") == numGrupo)return row.getInt("NumeroGrupoPadre");
					}
				}
			}catch(Exception e){
				if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.GetNumGrupoPadre.", e);
			}
		}

		return 0;
	}

	// Delayed full pass over visibility. It rechecks every question with conditions, hides empty
	// groups when that option is on, builds the group-to-questions map and then settles each
	// group's visibility.
	private class Hilo_AplicarVisibilidad2 implements Runnable {

		List<Integer> _arrPreg = null;
		private int _delay = 1;

		public Hilo_AplicarVisibilidad2(List<Integer> arrPreg, int delay) {
			_arrPreg = arrPreg;
			_delay = delay;

			// Zero or less selects a 240 ms pause.
			if (delay <= 0) {
				_delay = 240;
			}
		}

		public void run() {
			try {
				if (_dtVisibilidad == null) {
					return;
				}

				if (_dtVisibilidad.size() <= 0) {
					return;
				}

				// The pause comes first, and the table is tested again afterwards because Dispose
				// may have nulled it in the meantime.
				Thread.sleep(_delay);

				if (_dtVisibilidad == null) {
					return;
				}

				if (_dtVisibilidad.size() <= 0) {
					return;
				}

				// Each question with at least one visibility row is checked once, in first-seen
				// order.
				_arrPreg = new ArrayList<>();
				List<Integer> tempPregs = new ArrayList<>();
				for (rowTable dr : _dtVisibilidad) {
					int numPreg = dr.getInt("NumeroPregunta");
					if (!tempPregs.contains(numPreg)) {
						tempPregs.add(numPreg);
					}

					if (_dtVisibilidad == null) {
						return;
					}
				}
				for (int numPreg : tempPregs) {
					if (numPreg > 0) {
						if (_dtVisibilidad != null) {
							// fromGrp true leaves group decisions to the end of the pass.
							// checkGrpVis true keeps questions of hidden groups hidden.
							ComprobarVisibilidadPregunta2(numPreg, true, false, true);
							if (_dtVisibilidad == null) {
								return;
							}
						}
					}
				}

				if (_ocultGrpVacio) {
					//Comprobamos la visibilidad de los grupos de respuestas para saber si hay que ocultarlos
					if (_dtGrupos != null) {
						// Each group is tested for a visible question once the question checks
						// have been posted.
						for (rowTable drGrpo : _dtGrupos) {
							int nGrpo = drGrpo.getInt("NumeroGrupo");
							ComprobarOcultarGrupo(nGrpo);
						}
					}
				}

				//Completo las variables que hacen falta
				for (rowTable drPreg : _dtPreguntas) {
					// Fills the map that ComprobarVisibilidadGrupoPreguntas reads; no group
					// decision can be made before this runs.
					int numPreg = drPreg.getInt("NumeroPregunta");

					int numGrupo = drPreg.getInt("NumeroGrupo");
					if (numGrupo > 0) {
						if (_arrayGrupsPregs.indexOfKey(numGrupo) < 0) {
							List<Integer> arrPregs = new ArrayList<>();
							_arrayGrupsPregs.append(numGrupo, arrPregs);
						}

						List<Integer> arrPregs = _arrayGrupsPregs.get(numGrupo);
						arrPregs.add(numPreg);
					}
				}

				// Groups are settled after every question's tag has been written by the checks
				// above.
				if (_dtGrupos != null || _arrayGrupsPregs.size() > 0) {
					for (rowTable drGrupo : _dtGrupos) {
						int numGrupo = drGrupo.getInt("NumeroGrupo");

						if (_arrayGrupsPregs.indexOfKey(numGrupo) >= 0) {
							ComprobarVisibilidadGrupoPreguntas(numGrupo);
						}
					}
				}
			}
			catch (Exception ex) {
				if (_app != null) {
					_app.Log().LogError("Error ReglasCuestionarios.Hilo_AplicarVisibilidad2.", ex);
				}
			}
		}

	}

	private void ComprobarVisibilidadGrupoPreguntas(int nGrupo) {
		ComprobarVisibilidadGrupoPreguntas(nGrupo, 0);
	}

	// Decides a group's visibility from its questions' condition tags and records TAG_VISB_GRUP_ID
	// "0" or "1". With cargGrupo 0, the group is left untouched while its parent is flagged
	// hidden; a positive cargGrupo, the parent just loaded in the calls shown, skips that test.
	private void ComprobarVisibilidadGrupoPreguntas(int nGrupo, int cargGrupo) {
		try {

			if (nGrupo <= 0) {
				return;
			}
			if (_arrayGrupsPregs == null) {
				return;
			}

			if (_arrayGrupsPregs.indexOfKey(nGrupo) < 0) {
				return;
			}

			List<Integer> arrPregs = _arrayGrupsPregs.get(nGrupo);
			boolean hayPregVisible = false;
			// The group shows when at least one found layout has a tag other than "1", including
			// no tag. Tags "1","0","1" show it; "1","1" hide it; and a group whose layouts are all
			// missing hides.
			for (int numPreg : arrPregs) {
				LinearLayout lyPreg = (LinearLayout) _form.findViewById(_prefixLyPreg + numPreg);	
				if (lyPreg != null) {
					boolean pregVisible = false;
					if (lyPreg.getTag() != null) {
						pregVisible = (((String) lyPreg.getTag()).equals("1"));
					}

					if (!pregVisible) {
						hayPregVisible = true;
						break;
					}
				}
			}

			boolean cambiarVisibilidad = false;
			LinearLayout lyGrupo = (LinearLayout) _form.findViewById(_prefixLyGpr + nGrupo);
			if (lyGrupo != null) {
				if (hayPregVisible) {
					// The mark is written even when the parent test below stops the view change;
					// MostrarOcultarGrupo reads it.
					lyGrupo.setTag(R.id.TAG_VISB_GRUP_ID, "0");
				}
				else {
					lyGrupo.setTag(R.id.TAG_VISB_GRUP_ID, "1");
				}

				if (hayPregVisible && lyGrupo.getVisibility() != View.VISIBLE) {
					cambiarVisibilidad = true;
				}
				else if (!hayPregVisible && lyGrupo.getVisibility() != View.GONE) {
					cambiarVisibilidad = true;
				}

				// A hidden parent keeps its children as they are.
				if (cargGrupo <= 0) {
					int nGrupoPadre = GetNumGrupoPadre(nGrupo);
					if (nGrupoPadre > 0) {
						if (_dtGrupos != null) {
							for (rowTable drGrp : _dtGrupos) {
								if (drGrp.getInt("NumeroGrupo") == nGrupoPadre) {
									if (drGrp.getInt("PreguntasOcultas") == 1) {
										return;
									}
									break;
								}
							}
						}
					}
				}

				// Only a real change is posted to the UI thread.
				if (cambiarVisibilidad) {
					Hilo_AsignarVisibilidadGrupo hiloGrupo = new Hilo_AsignarVisibilidadGrupo(nGrupo, hayPregVisible);
					_form.runOnUiThread(hiloGrupo);
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.ComprobarVisibilidadGrupoPreguntas.", ex);
			}
		}
	}

	public boolean GrupoCargado(int nGrupo) {
		boolean cargado = false;
		try {
			// A non-positive number or a disposed instance answers not loaded.
			if (_arrayGrupoCargados != null) {
				if (nGrupo > 0) {
					if (_arrayGrupoCargados.contains(nGrupo)) {
						cargado = true;
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.GrupoCargado.", ex);
			}
		}
		return cargado;
	}

	public int Get_IddCuestionario() {
		return _idCuestionario;
	}

	public void SetGrupoCargado(int nGrupo) {
		SetGrupoCargado(nGrupo, false);
	}

	public void SetGrupoCargado(int nGrupo, boolean cargarHijos) {
		try {
			if (_arrayGrupoCargados != null) {
				if (nGrupo > 0) {
					// Marking is idempotent. With cargarHijos, each child group not yet marked is
					// marked too and gets its visibility checked on its own thread after a 450 ms
					// pause.
					if (!_arrayGrupoCargados.contains(nGrupo)) {
						_arrayGrupoCargados.add(nGrupo);
					}

					if (cargarHijos) {
						if (_dtGrupos != null) {
							for (rowTable drGrp : _dtGrupos) {
								if (drGrp.getInt("NumeroGrupoPadre") == nGrupo) {
									int nGrupoHijo = drGrp.getInt("NumeroGrupo");
									if (!_arrayGrupoCargados.contains(nGrupoHijo)) {
										_arrayGrupoCargados.add(nGrupoHijo);
										Hilo_ComprobarVisibilidadGrupoPreguntas hiloPreg = new Hilo_ComprobarVisibilidadGrupoPreguntas(nGrupoHijo, nGrupo);
										Thread hiloPreg2 = new Thread(hiloPreg);
										hiloPreg2.setName("ComprobarVisibGrup_" + String.valueOf(nGrupoHijo));
										hiloPreg2.start();
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.SetGrupoCargado.", ex);
			}
		}
	}

	public void Set_ObjTarea(ObjTarea _objTarea) {
		// Null is ignored, and the earlier task is kept.
		if (_objTarea != null) {
			_objTar = _objTarea;
		}
	}

	public void Set_ScrollPreguntas(ScrollView scrollCuest) {
		// Null is ignored, and the earlier scroll view is kept.
		if (scrollCuest != null) {
			_scrollCuest = scrollCuest;
		}
	}

	private void Comprobar_CheckCargaGrupo(int numPreg) {
		try {
			if (numPreg > 0) {
				if (_dtGrupos != null) {
					// Each group using this question as PreguntaCheckCarga, and not yet marked
					// loaded, is built through the questionnaire loader. Several groups can share
					// the same check question. This runs from the checked listener, so the loader
					// runs on the UI thread.
					for (rowTable drGrpo : _dtGrupos) {
						int nPregAux = drGrpo.getInt("PreguntaCheckCarga");
						if (nPregAux == numPreg) {
							int nGrupo = drGrpo.getInt("NumeroGrupo");
							if (!_arrayGrupoCargados.contains(nGrupo)) {
								int registros = _app.dtCuest().CargarCuestionario(_form, _objTar, _lyPadre, false, nGrupo);
								if (registros > 0) {
									// When the loader reports one or more rows,
									// IniciarClase(nGrupo) wires the new views and seeds their
									// answers. No rule is reread and no question is reindexed, so
									// the group's rows must already be in _dtPreguntas.
									IniciarClase(nGrupo);

									if (_scrollCuest != null) {
										// The jump to the bottom waits 350 ms after it is posted.
										_scrollCuest.postDelayed(new Runnable() {
											public void run() {
												_scrollCuest.fullScroll(ScrollView.FOCUS_DOWN);
											}
										}, 350);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.Comprobar_CheckCargaGrupo.", ex);
			}
		}
	}

	public boolean GetNoVisibleRespuesta(int numPreg) {
		boolean ok = false;
		try {
			// True only when the layout is GONE and its tag is "1", which means hidden by the
			// question's own conditions. A question hidden only because its group is collapsed
			// gives false.
			LinearLayout ly = (LinearLayout) _form.findViewById(_prefixLyPreg + numPreg);

			if (ly != null) {
				if (ly.getVisibility() == View.GONE) {
					if (ly.getTag() != null) {
						boolean pregVisible = (((String) ly.getTag()).equals("1"));

						ok = pregVisible;
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.GetNoVisibleRespuesta.", ex);
			}
		}
		return ok;
	}

	// Worker for one answer change. It refreshes the cache from the view and starts checks on
	// dependent questions. It then copies master answers, fires cascade rules, recomputes formulas
	// and renames the group when the question sets its name.
	private class Hilo_control_pregunta_EditValueChanged implements Runnable {
		int numPreg = 0;

		public Hilo_control_pregunta_EditValueChanged(int mNumPreg) {
			numPreg = mNumPreg;

			// Runs on the thread that reports the change, before the worker starts, so
			// CambiadaRespuesta sees the question at once.
			if (!_arrayRelPregValueChanged.contains(numPreg)) {
				_arrayRelPregValueChanged.add(numPreg);
			}
		}

		public void run() {
			try {
				if (numPreg <= 0) {
					return;
				}
				if (_dtVisibilidad == null) {
					return;
				}

				// Rereads the view because the cache still holds the previous value; the read also
				// stores the new list.
				List<String> arrRespuestas = GetValorRespuesta(numPreg, true);

				if (arrRespuestas != null) {
					if (_arrayRespuestas != null) {
						if (arrRespuestas.size() > 0) {
							_arrayRespuestas.append(numPreg, arrRespuestas);
						}
					}
				}

				List<Integer> arrPreg = null;
				// Questions whose visibility conditions read this answer, from the reverse index.
				if (_arrayRelPregVisb.indexOfKey(numPreg) >= 0) {
					arrPreg = _arrayRelPregVisb.get(numPreg);
				}
				if (arrPreg != null) {
					for (int numPreg : arrPreg) {
						// Each dependent question is checked on its own thread with checkGrpVis
						// and checkGrpVac true.
						Hilo_ComprobarVisibilidadPregunta hiloPreg = new Hilo_ComprobarVisibilidadPregunta(numPreg, true, true);
						Thread hiloPreg2 = new Thread(hiloPreg);
						hiloPreg2.setName("ComprobarVisib_" + numPreg);
						hiloPreg2.start();
					}
				}

				if (_arrayRelPregOblig != null) {
					List<Integer> arrPreg2 = null;
					if (_arrayRelPregOblig.indexOfKey(numPreg) >= 0) {
						arrPreg2 = _arrayRelPregOblig.get(numPreg);
					}

					if (arrPreg2 != null) {
						for (int numPreg : arrPreg2) {
							// Each dependent mandatory check runs on its own thread and only
							// updates the tag.
							Hilo_ComprobarObligatoriedadPregunta hiloPreg = new Hilo_ComprobarObligatoriedadPregunta(numPreg);
							Thread hiloPreg2 = new Thread(hiloPreg);
							hiloPreg2.setName("ComprobarOblig_" + numPreg);
							hiloPreg2.start();
						}
					}
				}

				//Comprobamos si es una pregunta maestra
				if (EsPreguntaMaestra(numPreg)) {
					// A master's answer is copied to the other questions of its group with the
					// same type.
					List<String> arrRespuesta = GetValorRespuesta(numPreg);
					if (arrRespuesta.size() > 0) {
						AsignarRespuestaMaestra(numPreg, arrRespuesta);
					}
				}

				if (_dtRespCascada != null) {
					//Comprobación de respuestas en cascada
					List<rowTable> dtRespCas = null;
					// Cascade rules triggered by this question, as built by
					// Hilo_CargarRespuestasCascada.
					if (_arrayRespCascd.indexOfKey(numPreg) >= 0) {
						dtRespCas = _arrayRespCascd.get(numPreg);
					}
					if (dtRespCas != null) {
						if (dtRespCas.size() > 0) {
							_startTime = System.currentTimeMillis();
							List<String> arrRespuesta = GetValorRespuesta(numPreg);
							if (arrRespuesta.size() > 0) {
								// Cleared before the cascade thread starts, so the formula step
								// below already sees false and skips.
								_comprobarFormulas = false;
								Hilo_ComprobarRespuestasEnCascada hiloCascada = new Hilo_ComprobarRespuestasEnCascada(dtRespCas, arrRespuesta);
								Thread hiloCascada2 = new Thread(hiloCascada);
								hiloCascada2.setName("ComprobarRespuestasEnCascada_" + String.valueOf(numPreg));
								hiloCascada2.start();
							}
						}
					}
				}

				//Actualizamos las formulas
				boolean comprobarFormulas = _comprobarFormulas;
				// A question a cascade assigned less than 8000 ms ago skips formulas. For example,
				// if question 7 is assigned at time t, its change event at t + 3000 ms skips them;
				// a later user change at t + 9000 ms runs them.
				if (comprobarFormulas) {
					if (_arrayTimAsignResp != null) {
						if (_arrayTimAsignResp.indexOfKey(numPreg) >= 0) {
							long timAsig = _arrayTimAsignResp.get(numPreg);

							long tActual = System.currentTimeMillis();

							long difT = tActual - timAsig;
							long umbCambios = 8000; //Milisegundos

							if (difT < umbCambios) {
								comprobarFormulas = false;
							}
						}
					}
				}
				if (comprobarFormulas) {
					rowTable dr = getRowPregunta(numPreg);
					// Only a change on a question without a formula recalculates all formulas.
					// Writing a formula result therefore does not start another round.
					if (dr != null) {
						String formRes = dr.getString("FormulaRespuesta").trim();
						if (formRes.equals("")) {
							ComprobarPreguntasFormulas();
						}
					}
				}

				// Questions that name their group also update the group title.
				int nGrupo = EsPreguntaModificaNombreGrupo(numPreg);
				if (nGrupo > 0) {
					List<String> arrNombre = GetValorRespuesta(numPreg);
					CambiarNombreGrupo(nGrupo, arrNombre);
				}
			}
			catch (Exception ex) {
				if (_app != null) {
					_app.Log().LogError("Error ReglasCuestionarios.Hilo_control_pregunta_EditValueChanged.", ex);
				}
			}
		}

	}
   
   
    // Delayed full pass over mandatory rules. Every question with at least one mandatory row gets
    // its tag recomputed once, after the pause.
    private class Hilo_Obligatoriedad2 implements Runnable {
        List<Integer> _arrPreg;
        private int _delay = 0;

        public Hilo_Obligatoriedad2(List<Integer> arrPreg, int delay) {
            _arrPreg = arrPreg;
            _delay = delay;
            // Zero or less selects a 250 ms pause.
            if (_delay<=0){
                _delay = 250;
            }
        }

        @Override
        public void run() {
            try {
                if (_dtObligatoriedad == null) return;
                if (_dtObligatoriedad.size() <= 0) return;

                // The pause comes first; the table is tested again because Dispose may have nulled
                // it.
                Thread.sleep(_delay);

                if (_dtObligatoriedad == null) return;
                if (_dtObligatoriedad.size() <= 0) return;

                _arrPreg = new ArrayList<Integer>();
                List<Integer> arrTmp = new ArrayList<Integer>();
                for (rowTable row : _dtObligatoriedad) {
                    int nPreg = row.getInt("NumeroPregunta");
                    if (!arrTmp.contains(nPreg)) {
                        arrTmp.add(nPreg);
                    }
                    if (_dtObligatoriedad == null) return;
                }
                for (int nPreg : arrTmp) {
                    if (nPreg > 0) {

                        if (_dtObligatoriedad == null) return;


                        // Works directly on this thread. The tag is the only output, so nothing is
                        // posted to the UI thread.
                        ComprobarObligatoriedadPregunta(nPreg);

                        if (_dtObligatoriedad == null) return;
                    }

                }



            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_Obligatoriedad2.", e);

            }
        }
    }
   
   
    // Collects the questions that have a formula, optionally only those of one group, then
    // computes them in list order on this thread. Each result is posted to the UI thread, which
    // writes the answer to the cache when it runs.
    private class Hilo_ComprobarPreguntasFormulas implements Runnable {

        private int _numGrupo = 0;

        Hilo_ComprobarPreguntasFormulas() {
            _numGrupo = 0;
        }

        Hilo_ComprobarPreguntasFormulas(int numGrupo) {
            _numGrupo = numGrupo;
        }

        @Override
        public void run() {
           
            try {
               List<Integer> arrTmp = new ArrayList<Integer>();
                for (rowTable rw : _dtPreguntas) {
                    if (!rw.getString("FormulaRespuesta").trim().equals("")) {
                        if (_numGrupo > 0) {
                            if (_numGrupo != rw.getInt("NumeroGrupo")) continue;
                        }
                        // The list is built first, so the computations below do not run while
                        // _dtPreguntas is being iterated.
                        arrTmp.add(rw.getInt("NumeroPregunta"));
                    }
                }
                for (int nPreg : arrTmp) {
                    CalcularFormulaPregunta(nPreg);
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_ComprobarPreguntasFormulas.", e);
            }
        }
    }
	
    // Groups the visibility rows into _arrayCondiciones by runs of equal NumeroPregunta and builds
    // the reverse index from compared question to dependent questions. A run is stored when the
    // next number starts, and the last run after the loop. A question whose rows form separate
    // runs keeps only its last run, since put replaces the entry.
    private class Hilo_CargarCondicionesVisibilidad implements Runnable {

        @Override
        public void run() {
            try {
                if (_dtVisibilidad == null) return;
                if (_arrayRelPregVisb == null) return;
                if (_arrayCondiciones == null) return;
                if (_dtVisibilidad.size() <= 0) return;

                int nPregAnt = -1;
                int nPreg = -1;
                int nPregComp;
                List<rowTable> arrTmp = new ArrayList<rowTable>();
                List<Integer> arrComp;
               
                for (rowTable rv : _dtVisibilidad) {
                    nPreg = rv.getInt("NumeroPregunta");
                    if (nPreg != nPregAnt && nPregAnt > 0) {
                        if (_arrayCondiciones == null) return;
                        _arrayCondiciones.put(nPregAnt, arrTmp);
                        arrTmp = new ArrayList<rowTable>();
                    }
                    arrTmp.add(rv);
                    nPregComp = rv.getInt("NumPregComp");
                    // Relaciones de las preguntas para su visibilidad
                    arrComp = new ArrayList<Integer>();
                    if (_arrayRelPregVisb == null) return;
                    // Reuses the existing dependent list and adds each question once. Rows with
                    // NumPregComp 0 are filed under 0, which change events never look up.
                    if (_arrayRelPregVisb.indexOfKey(nPregComp) >= 0) {
                        arrComp =_arrayRelPregVisb.get(nPregComp);
                    }
                    if (!ArrayContains(arrComp, nPreg)) {
                        arrComp.add(nPreg);
                        _arrayRelPregVisb.put(nPregComp, arrComp);
                    }
                    nPregAnt = nPreg;
                }
                if (nPregAnt > 0) {
                    _arrayCondiciones.put(nPregAnt, arrTmp);
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_CargarCondicionesVisibilidad.", e);
            }
        }
    }

    // Builds _arrayCondcOblig and the mandatory reverse index in the same way, with the same rule
    // for separate runs of one question.
    private class Hilo_CargarCondicionesObligatoriedad implements Runnable {

        @Override
        public void run() {
            try {
                if (_dtObligatoriedad == null) return;
                if (_arrayRelPregOblig == null) return;
                if (_arrayCondcOblig == null) return;
                if (_dtObligatoriedad.size() <= 0) return;

                int nPregAnt = -1;
                int nPreg = -1;
                int nPregComp;
                List<rowTable> arrTmp = new ArrayList<rowTable>();
               
                for (rowTable rv : _dtObligatoriedad) {
                    nPreg = rv.getInt("NumeroPregunta");
                    if (nPreg != nPregAnt && nPregAnt > 0) {
                        if (_arrayCondcOblig == null) return;
                        _arrayCondcOblig.put(nPregAnt, arrTmp);
                        arrTmp = new ArrayList<rowTable>();
                    }
                    arrTmp.add(rv);
                    nPregComp = rv.getInt("NumPregComp");
                    // Relaciones de las preguntas para obligarlas.
                    List<Integer> arrComp = new ArrayList<Integer>();
                    if (_arrayRelPregOblig == null) return;
                    if (_arrayRelPregOblig.indexOfKey(nPregComp) >= 0) {
                        arrComp = _arrayRelPregOblig.get(nPregComp);
                    }
                    // Each dependent question is listed once per compared question.
                    if (!ArrayContains(arrComp, nPreg)) {
                        arrComp.add(nPreg);
                        _arrayRelPregOblig.put(nPregComp, arrComp);
                    }
                    nPregAnt = nPreg;
                }
                if (nPregAnt > 0) {
                    _arrayCondcOblig.put(nPregAnt, arrTmp);
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_CargarCondicionesObligatoriedad.", e);
            }
        }
    }

    // Groups option rows by runs of equal NumeroPregunta. A later run for the same question
    // replaces an earlier one.
    private class Hilo_CargarOpcionesRespuestas implements Runnable {

        @Override
        public void run() {
            try {
                if (_dtOpciones == null) return;
                if (_dtOpciones.size() <= 0) return;

                int nPregAnt = -1;
                int nPreg = -1;
                List<rowTable> arrTmp = new ArrayList<rowTable>();

                for (rowTable rv : _dtOpciones) {
                    nPreg = rv.getInt("NumeroPregunta");
                    if (nPreg != nPregAnt && nPregAnt > 0) {
                        _arrayOpcResp.put(nPregAnt, arrTmp);
                        arrTmp = new ArrayList<rowTable>();
                    }
                    arrTmp.add(rv);
                    nPregAnt = nPreg;
                }
                if (nPregAnt > 0) {
                    _arrayOpcResp.put(nPregAnt, arrTmp);

                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_CargarOpcionesRespuestas.", e);
            }
        }
    }
    
    // Keeps only rules with a non-empty ValorRespuesta and a positive NumPregRespuesta. A question
    // whose rules are all dropped gets an empty list, which the change handler skips.
    private class Hilo_CargarRespuestasCascada implements Runnable{

        @Override
        public void run() {
            try{
                if (_dtRespCascada == null) return;
                if (_dtRespCascada.size() <= 0) return;

                int nPregAnt = -1;
                int nPreg = -1;
                List<rowTable> arrTmp = new ArrayList<rowTable>();

                for (rowTable rv : _dtRespCascada) {
                    nPreg = rv.getInt("NumeroPregunta");
                    if (nPreg != nPregAnt && nPregAnt > 0) {
                        _arrayRespCascd.put(nPregAnt, arrTmp);
                        arrTmp = new ArrayList<rowTable>();
                    }
                    if (!rv.getString("ValorRespuesta").equals("") && rv.getInt("NumPregRespuesta") > 0){
                        arrTmp.add(rv);
                    }
                    // Dispose may empty or null the table while this loop runs; the loop then
                    // stops.
                    if (_dtRespCascada == null) return;
                    if (_dtRespCascada.size() <= 0) return;
                    nPregAnt = nPreg;
                }
                if (nPregAnt > 0) {
                    _arrayRespCascd.put(nPregAnt, arrTmp);
                }
            }catch(ConcurrentModificationException e){
                // Se ignora: la tabla se ha modificado mientras se recorría.
            } catch (Exception e){
                    if (_app != null)
                        _app.Log().LogError("Error ReglasCuestionarios.Hilo_CargarRespuestasCascada.", e);
                
            }
        }

    }


    // Checks one group's visibility on its own thread after a 450 ms pause, passing the loaded
    // parent so the hidden-parent test is skipped.
    private class Hilo_ComprobarVisibilidadGrupoPreguntas implements Runnable {

        private int _delay = 450;

        private int _nGrup;
       
        private int _cargGrupo;
       
        public Hilo_ComprobarVisibilidadGrupoPreguntas(int nGrup, int cargGrupo) {
            _nGrup = nGrup;
            _cargGrupo = cargGrupo;
        }

        @Override
        public void run() {

            try {

                Thread.sleep(_delay);
                ComprobarVisibilidadGrupoPreguntas(_nGrup, _cargGrupo);
               

            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_ComprobarVisibilidadGrupoPreguntas.", e);
            }
        }
    }

    /**
     * Hilo para asignar las respuestas.
     */
    private class Hilo_AsignarRespuestas implements Runnable{

        /**
         * Runs on the UI thread with the answers collected by one cascade check.
         */
        List<DatosAsignarRespuesta> _lista = new ArrayList<DatosAsignarRespuesta>();

        public Hilo_AsignarRespuestas(List<DatosAsignarRespuesta> lista){
            _lista = lista;
        }

        @Override
        public void run(){
            try{
                // A null batch only restores the formula flag.
                if (_lista == null) {
                    _comprobarFormulas = true;
                    return;
                }
                // Each assignment first records its time in _arrayTimAsignResp. The change event
                // it fires for that question within 8000 ms then skips formulas, and formulas are
                // recalculated once for the whole batch.
                if (_lista.size() > 0){

                    for (DatosAsignarRespuesta row: _lista ){
                        _arrayTimAsignResp.put(row.numPregResp, System.currentTimeMillis());
                        AsignarRespuestaPregunta(row.numPregResp, row.respuesta);
                    }

                    ComprobarPreguntasFormulas();
                    _comprobarFormulas = true;
                }else _comprobarFormulas = true;

            }catch (Exception e){
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_AsignarRespuestas.", e);
            }finally{
                // Restores the flag on every path, including errors.
                _comprobarFormulas = true;
            }
        }
    }

    /**
     * Hilo para comprobar las respuestas en cascada.
     */
    private class Hilo_ComprobarRespuestasEnCascada implements Runnable{

        /**
         * Lista de registros.
         */
        private  List<rowTable> _arrRowCondc;
        /**
         * Datos de la respuesta.
         */
        private  List<String> _valResp;

        /**
         * Holds the rules triggered by one question and that question's current answer.
         */
        public Hilo_ComprobarRespuestasEnCascada(List<rowTable> arrRowCondc, List<String> valResp){
            _arrRowCondc = arrRowCondc;
            _valResp = valResp;

        }

        @Override
        public void run(){
            try{
                if (_arrRowCondc == null) return;
                if (_valResp == null) return;
                if (_arrRowCondc.size() <= 0) return;
                if (_valResp.size() <= 0) return;

                if (_debug){
                    System.out.println("DBG. ComprobarRespuestasEnCascada");
                    String msg = "DBG. ComprobarRespuestasEnCascada";
                    Log.i("syrador.ad.cleantec", msg);
                    _app.Log().LogError("DBG. ReglasCuestionarios.ComprobarRespuestasEnCascada", null);
                }

                // The flag stays false while cascade answers are collected and assigned;
                // Hilo_AsignarRespuestas sets it back to true on every path, including when it
                // fails, and it is set back below when no rule matches.
                _comprobarFormulas = false;

                // Results are collected first, so all assignments reach the UI thread as one
                // batch.
                List<DatosAsignarRespuesta> arrAsig = new ArrayList<DatosAsignarRespuesta>();

                Hilo_AsignarRespuestas hiloAsig;
                DatosAsignarRespuesta row;
                for (rowTable rw : _arrRowCondc){
                    // generarRespuesta false makes each matched rule return its data without
                    // posting it.
                    row = ComprobarRespuestaEnCascada(rw, _valResp, false);
                    if (row != null){
                        arrAsig.add(row);
                    }
                }
                if (arrAsig.size() > 0){
                    hiloAsig = new Hilo_AsignarRespuestas(arrAsig);
                    // The batch runs on the UI thread, where the assignments may change views.
                    _form.runOnUiThread(hiloAsig);
                }else _comprobarFormulas = true;

            }catch (Exception e){
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_ComprobarRespuestasEnCascada.", e);
            }
        }
    }
   

    private class Hilo_ComprobarVisibilidadPregunta2 implements Runnable {

        private int _numPreg;
        private boolean _checkGpr;
        private boolean _checkGprVac;
        private boolean _inicial;

        /**
         * Worker for the four-argument visibility check; inicial is passed as fromGrp.
         */
        public Hilo_ComprobarVisibilidadPregunta2(int numPreg, boolean checkGpr, boolean checkGprVac, boolean inicial) {
            _numPreg = numPreg;
            _checkGpr = checkGpr;
            _checkGprVac = checkGprVac;
            _inicial = inicial;
        }

        @Override
        public void run() {
            ComprobarVisibilidadPregunta2(_numPreg, _checkGpr, _checkGprVac, _inicial);
        }

    }

    private class Hilo_ComprobarObligatoriedadPregunta implements Runnable {

        private int _numPreg;

        /**
         * Worker that recomputes one question's mandatory tag.
         */
        public Hilo_ComprobarObligatoriedadPregunta(int numPreg) {
            _numPreg = numPreg;
        }

        @Override
        public void run() {
            ComprobarObligatoriedadPregunta(_numPreg);
        }

    }

    /**
     * Hilo para consultar la visibilidad de la pregunta.
     */
    private class Hilo_ComprobarVisibilidadPregunta implements Runnable {

        private int _numPreg;

        private boolean _checkGpr;

        private boolean _checkGprVac;




        /**
         * Worker for a single visibility check started by the change handler. Each dependent
         * question gets its own instance and thread.
         */
        public Hilo_ComprobarVisibilidadPregunta(int numPreg, boolean checkGpr, boolean checkGprVac) {
            _numPreg = numPreg;
            _checkGpr = checkGpr;
            _checkGprVac = checkGprVac;
        }

        @Override
        public void run() {
            ComprobarVisibilidadPregunta(_numPreg, _checkGpr, _checkGprVac);
        }

    }

}
