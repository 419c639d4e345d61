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

public class ReglasCuestionarios
{

    private syrador.ad.cleantec.CleanTECApp _app = null;
    private android.app.Activity _form = null;
    private android.widget.LinearLayout _lyPadre = null;

    private int _idCuestionario = 0;
    private syrador.ad.cleantec.Objetos.ObjTarea _objTar = null;

    private android.widget.ScrollView _scrollCuest = null;

    private java.util.List<rowTable> _dtPreguntas = null;
    private java.util.List<rowTable> _dtVisibilidad = null;
    private java.util.List<rowTable> _dtOpciones = null;
    private java.util.List<rowTable> _dtGrupos = null;
    private java.util.List<rowTable> _dtRespCascada = null;
    private java.util.List<rowTable> _dtBlqEstado = null;
    private java.util.List<rowTable> _dtObligatoriedad = null;

    private android.util.SparseArray<java.util.List<rowTable>> _arrayCondiciones = new android.util.SparseArray<>();
    /**
     * The cached answer per question number. Its layout depends on the question type.
     */
    private android.util.SparseArray<java.util.List<String>> _arrayRespuestas = new android.util.SparseArray<>();
    private android.util.SparseIntArray _arrayRowsPreguntas = new android.util.SparseIntArray();
    private android.util.SparseArray<java.util.List<rowTable>> _arrayOpcResp = new android.util.SparseArray<>();
    private android.util.SparseArray<java.util.List<rowTable>> _arrayRespCascd = new android.util.SparseArray<>();
    private android.util.SparseArray<Long> _arrayTimAsignResp = new android.util.SparseArray<>();
    private android.util.SparseArray<java.util.List<Integer>> _arrayRelPregVisb = new android.util.SparseArray<>();
    private android.util.SparseArray<java.util.List<Integer>> _arrayRelPregOblig = new android.util.SparseArray<>();
    private java.util.List<Integer> _arrayRelPregValueChanged = new java.util.ArrayList<>();
    private android.util.SparseArray<java.util.List<Integer>> _arrayGrupsPregs = new android.util.SparseArray<>();
    private android.util.SparseArray<java.util.List<rowTable>> _arrayCondcOblig = new android.util.SparseArray<>();

    private java.util.ArrayList<Integer> _arrayGrupoCargados = new java.util.ArrayList<>();

    private int _prefixEd = 3003000;
    private int _prefixLyPreg = 4004000;
    private int _prefixLyPregLAyud = 4104000;
    private int _prefixLyGpr = 7007000;
    private int _prefixLbGpr = 7207000;
    private int _prefixBtGpr = 5005000;

    private boolean _disposed = false;
    private boolean _comprobarFormulas = true;
    private boolean _ocultGrpVacio = false;
    private long _startTime = System.currentTimeMillis();
    private boolean _debug = false;

    /**
     * All database loading and listener binding happen synchronously here, so the question views
     * must already exist in form.
     */
    public ReglasCuestionarios(CleanTECApp app, Activity form, LinearLayout lyPadre, int idCuestionario, List<rowTable> dtPreguntas)
    {
        _app = app;
        _form = form;
        _lyPadre = lyPadre;
        _idCuestionario = idCuestionario;
        _dtPreguntas = dtPreguntas;
        IniciarClase();
    }

    public void Dispose()
    {
        try
        {
            // The flag is set before anything is cleared, so GetValorRespuesta returns an empty
            // list from this point on, even if a clear below throws.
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
            // This runs even when clearing fails. The nulled maps are not rebuilt, so the instance
            // cannot be reused after Dispose.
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
            // All of these preconditions fail silently, leaving the maps empty.
            if (_app == null || _form == null) { return; }
            if (_idCuestionario <= 0) { return; }
            if (_dtPreguntas == null) { return; }
            // Below this schema version nothing is loaded and no listener is attached.
            // _dtVisibilidad then stays null, so control_pregunta_EditValueChanged does nothing.
            if (_app.DBVersion() < 3.481) { return; }

            int rcont = 0;
            String sql = "";

            if (numGrupo <= 0)
            {
                // This is read only on a full load.
                _ocultGrpVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarGprPregVacios);

                // Cargo las Opciones de Respuesta posibles
                sql = " SELECT NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion ";
                sql += " FROM Cuestionarios_Opciones";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario);
                // Discontinued options are excluded here and in the visibility query. Groups,
                // cascades and mandatory conditions are loaded without that filter.
                sql += "  AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                _dtOpciones = _app.dbHelp().ExecuteDataRows(sql);
                CargarOpcionesRespuestas();

                // Cargo las Condiciones de Visibilidad
                sql = " SELECT NumeroPregunta, NumeroCondicion, NumPregComp, OperadorLogico, OperadorComparacion, ValorComparacion ";
                sql += " FROM Cuestionarios_Visibilidad  ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                sql += "  AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
                _dtVisibilidad = _app.dbHelp().ExecuteDataRows(sql);

                // Grupos
                sql = " SELECT NumeroGrupo, CodigoGrupo, Grupo, PreguntaMaestra, MostrarOcultar, PreguntasOcultas, Orden, NumeroGrupoPadre, PreguntaCheckCarga ";
                sql += " FROM Cuestionarios_Grupos ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                _dtGrupos = _app.dbHelp().ExecuteDataRows(sql);

                // Respuestas Cascada
                sql = " SELECT NumeroPregunta, NumeroCondicion, OperadorComparacion, ValorComparacion, NumPregRespuesta, ValorRespuesta ";
                sql += " FROM Cuestionarios_RespuestasCascada ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                _dtRespCascada = _app.dbHelp().ExecuteDataRows(sql);

                // BloqEstado
                if (_app.DBVersion() >= 5.590)
                {
                    sql = " SELECT NumeroPregunta, NumeroCondicion, OperadorComparacion, ValorComparacion, GrupoEstados, Estados ";
                    sql += " FROM Cuestionarios_BloqEstado ";
                    sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                    _dtBlqEstado = _app.dbHelp().ExecuteDataRows(sql);
                }

                // Cargo las Condiciones de Obligatoriedad
                sql = " SELECT NumeroPregunta, NumeroCondicion, NumPregComp, OperadorLogico, OperadorComparacion, ValorComparacion ";
                sql += " FROM Cuestionarios_Obligatoriedad  ";
                sql += " WHERE CodigoCuestionario = " + String.valueOf(_idCuestionario) + " ";
                _dtObligatoriedad = _app.dbHelp().ExecuteDataRows(sql);
            }


            // Preguntas
            int numPregunta = 0;
            int tipoPregunta = 0;
            String respuesta = "";
            int idControl = 0;

            // Every row must provide NumeroPregunta, TipoPregunta and Respuesta. Group rows also
            // need NumeroGrupo and NumeroGrupoPadre.
            for (rowTable rwPreg : _dtPreguntas)
            {
                numPregunta = rwPreg.getInt("NumeroPregunta");
                tipoPregunta = rwPreg.getInt("TipoPregunta");
                // View ids are the base _prefixEd plus the question number, for example question
                // 12 is id 3003012. The listeners below subtract the same base to get the number
                // back, so both sides must use the same prefix.
                idControl = (_prefixEd + numPregunta);
                respuesta = rwPreg.getString("Respuesta").trim();

                java.util.List<String> arrayTemp = new java.util.ArrayList<>();

                if (numGrupo <= 0)
                {
                    // This maps question number to its position in _dtPreguntas. rcont counts
                    // every row because the continue only exists in the group branch, so the index
                    // always matches the list position. It is built only on a full load.
                    _arrayRowsPreguntas.append(numPregunta, rcont);
                    rcont++;
                }
                else
                {
                    // A group load only handles questions whose own group or parent group is
                    // numGrupo. It rebinds listeners and re-caches their answers without touching
                    // the row index or the condition maps.
                    if (rwPreg.getInt("NumeroGrupo") != numGrupo && rwPreg.getInt("NumeroGrupoPadre") != numGrupo) { continue; }
                }

                if (tipoPregunta == 11)
                {
                }
                else if (tipoPregunta == 0)
                {
                    CheckBox chkTemp = (CheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        chkTemp.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                int numPreg = (buttonView.getId() - _prefixEd);

                                control_pregunta_EditValueChanged(numPreg);

                                // Only the change to checked triggers the group-load check.
                                // Unchecking only reruns the rule evaluation.
                                if (isChecked) { Comprobar_CheckCargaGrupo(numPreg); }
                            }
                        });
                    }

                    // The cached form is "1","True" or "0","False", with the code at index 0. The
                    // live read in GetValorRespuesta stores the word at index 0 instead. Any other
                    // stored text leaves no cache entry, so the control is read on first request.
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
                else if (tipoPregunta == 1)
                {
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
                else if (tipoPregunta == 3||tipoPregunta == 4||tipoPregunta == 5)
                {
                    Button btnTemp = (Button)_form.findViewById(idControl);
                    // These questions show their value as button text, so a text watcher is what
                    // reports the change.
                    if (btnTemp != null) { btnTemp.addTextChangedListener(new TextWatcher_Button(btnTemp)); }

                    // Empty text or the literal "null" in any case leaves the answer uncached.
                    if (!(respuesta.trim().equals("") || respuesta.trim().toLowerCase(java.util.Locale.FRANCE).equals("null")))
                    {
                        arrayTemp.add(respuesta);
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == 2||tipoPregunta == 12)
                {
                    View tempView = (View)_form.findViewById(idControl);
                    if (tempView != null)
                    {
                        // Type 2 and 12 controls may be an EditText or a Spinner. Only the
                        // EditText gets a watcher, so spinner changes are not reported from here.
                        // The answer is cached even when it is empty.
                        if (tempView instanceof EditText)
                        {
                            EditText edTemp = (EditText)tempView;
                            edTemp.addTextChangedListener(new TextWatcher_EditText(edTemp));
                        }
                    }
                    arrayTemp.add(respuesta);
                    _arrayRespuestas.put(numPregunta, arrayTemp);
                }
                else if (tipoPregunta == 6||tipoPregunta == 7)
                {
                    EditText edTemp = (EditText)_form.findViewById(idControl);
                    if (edTemp != null) { edTemp.addTextChangedListener(new TextWatcher_EditText(edTemp)); }

                    // A non-numeric stored answer is not cached, so the control is read later.
                    if (_app.isNumeric(respuesta))
                    {
                        arrayTemp.add(respuesta);
                        _arrayRespuestas.put(numPregunta, arrayTemp);
                    }
                }
                else if (tipoPregunta == 8)
                {
                    Spinner cbTemp = (Spinner)_form.findViewById(idControl);
                    if (_app.isNumeric(respuesta))
                    {
                        int numOpc = Integer.valueOf(respuesta);
                        // Option numbers of 0 or less are not cached. Otherwise the entry is the
                        // number, then Codigo and TextoOpcion when they are non-empty.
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

            // The condition maps are built only on a full load, after every question's answer has
            // been cached. Group reloads reuse them as they are.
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
        java.util.List<String> Lt = new java.util.ArrayList<>();

        try
        {
            // A disposed instance or a non-positive number returns an empty list.
            if (_disposed || numPreg <= 0) { return Lt; }
            // A cached list is returned as the same instance held in _arrayRespuestas, so changes
            // made by the caller alter the cache. Passing calcularRespuesta true skips the cache
            // and re-reads the control.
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

                rowPreg = getRowPregunta(numPreg);
                if (rowPreg != null)
                {
                    tipoPreg = rowPreg.getInt("TipoPregunta");
                    tipoProd = rowPreg.getString("TipoProducto");
                }

                // An unknown question gives an empty list that is not cached.
                if (tipoPreg < 0 || rowPreg == null) { return Lt; }

                int idControl = (_prefixEd + numPreg);

                if (tipoPreg == 11)
                {
                    // Type 11 never produces an answer and is never cached.
                    return Lt;
                }
                else if (tipoPreg == 0)
                {
                    CheckBox chkTemp = (CheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        if (chkTemp.isChecked()) { Lt.add("True"); Lt.add("1"); }
                        else { Lt.add("False"); Lt.add("0"); }
                    }
                }
                else if (tipoPreg == 1)
                {
                    IndeterminateCheckBox chkTemp = (IndeterminateCheckBox)_form.findViewById(idControl);
                    if (chkTemp != null)
                    {
                        if (chkTemp.isIndeterminate()) { Lt.add("NULL"); }
                        else if (chkTemp.isChecked()) { Lt.add("True"); Lt.add("1"); }
                        else { Lt.add("False"); Lt.add("0"); }
                    }
                }
                else if (tipoPreg == 3||tipoPreg == 4||tipoPreg == 5)
                {
                    Button btnTemp = (Button)_form.findViewById(idControl);
                    if (btnTemp != null)
                    {
                        // An empty button gives a single empty string rather than an empty list.
                        if (btnTemp.getText().toString().equals("")) { Lt.add(btnTemp.getText().toString()); }
                        else
                        {
                            // The type 5 branch (the else below) holds a time only. It is stored
                            // with the fixed day 1900-01-01, for example HH:mm becomes 1900-01-01
                            // HH:mm:00.
                            if (tipoPreg == 3)
                            {
                                String strTemp = btnTemp.getText().toString(); // formato = dd/MM/yyyy
                                // The button text is expected as dd/MM/yyyy and is rewritten to
                                // yyyy-MM-dd 00:00:00 by fixed character positions. Text with
                                // another layout does not fit these offsets.
                                Lt.add(strTemp.substring(6, 10) + "-" + strTemp.substring(3, 5) + "-" + strTemp.substring(0, 2) + " 00:00:00");
                            }
                            else if (tipoPreg == 4)
                            {
                                String strTemp = btnTemp.getText().toString(); // formato = dd/MM/yyyy HH:mm
                                // This expects dd/MM/yyyy HH:mm. Characters 11 to 16 are the HH:mm
                                // part, so the result is yyyy-MM-dd HH:mm:00.
                                Lt.add(strTemp.substring(6, 10) + "-" + strTemp.substring(3, 5) + "-" + strTemp.substring(0, 2) + " " + strTemp.substring(11, 16) + ":00");
                            }
                            else { Lt.add("1900-01-01 " + btnTemp.getText().toString() + ":00"); }
                        }
                    }
                }
                else if (tipoPreg == 2||tipoPreg == 12)
                {
                    View tempView = (View)_form.findViewById(idControl);
                    if (tempView != null)
                    {
                        if (tempView instanceof EditText)
                        {
                            EditText edTemp = (EditText)tempView;
                            Lt.add(edTemp.getText().toString());
                        }
                        else if (tempView instanceof Spinner)
                        {
                            Spinner spTemp = (Spinner)tempView;
                            if (spTemp.getTag() != null)
                            {
                                int numProd = 0;
                                // The spinner tag may hold the product number as a String or an
                                // Integer. An empty String is taken as product 0.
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
                else if (tipoPreg == 6||tipoPreg == 7)
                {
                    EditText edTemp = (EditText)_form.findViewById(idControl);
                    if (edTemp != null) { Lt.add(edTemp.getText().toString()); }
                }
                else if (tipoPreg == 8)
                {
                    Spinner cbTemp = (Spinner)_form.findViewById(idControl);
                    if (cbTemp != null)
                    {
                        if (cbTemp.getTag() != null)
                        {
                            String strTemp = (String)cbTemp.getTag();
                            // A tag of "-1" means no option is chosen. A missing tag is also
                            // recorded as "NULL".
                            if (strTemp.equals("-1")) { Lt.add("NULL"); }
                            else
                            {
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
                                        // An option number 0 with no matching row yields
                                        // "0","NULL". Other unmatched numbers keep only the
                                        // number.
                                        if (numOpc == 0) { Lt.add("NULL"); }
                                    }
                                }
                            }
                        }
                        else { Lt.add("NULL"); }
                    }
                }

                // Every read that reaches this point overwrites the cache, so a forced
                // recalculation also refreshes later cached reads.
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
            // _dtVisibilidad is only set by a full load. Until then changes are ignored.
            if (_dtVisibilidad == null) { return; }

            if (_debug)
            {
                System.out.println("DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]");
                android.util.Log.i("syrador.ad.cleantec", "DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]");
                _app.Log().LogError("DBG. control_pregunta_EditValueChanged [" + String.valueOf(numPregunta) + "]", null);
            }

            // Each change starts its own thread, named after the question. A burst of edits
            // therefore starts one thread per change, and none of them is joined or cancelled
            // here.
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
        private Button _boton;

        public TextWatcher_Button(Button boton) { _boton = boton; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s)
        {
            // A watcher with no button does nothing.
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
        private EditText _txt;

        public TextWatcher_EditText(EditText txt) { _txt = txt; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (_txt == null) { return; }
            final int pregunta = _txt.getId() - _prefixEd;

            control_pregunta_EditValueChanged(pregunta);
        }
    }

}
