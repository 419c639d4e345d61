package syrador.ad.cleantec;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Evaluates per-question visibility and mandatory rules and records the results as tags on each
 * question's layout. The layout id is _prefixLyPreg plus the question number.
 */
public class ReglasCuestionarios {

    private CleanTECApp _app = null;
    private Activity _form = null;
    private List<rowTable> _dtGrupos = null;
    private List<rowTable> _dtObligatoriedad = null;
    /**
     * Offset for question layout ids: question 12 uses id 4004000 + 12 = 4004012.
     */
    private int _prefixLyPreg = 4004000;
    private boolean _debug = false;


    /**
     * Carries the computed values into a Runnable so that AsignarVisibilidadPregunta runs on the
     * UI thread through runOnUiThread. The values are fixed when the object is built.
     */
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


    /**
     * Compares after trimming both sides, so " A " matches "A". A null list gives false. A null
     * element or a null valor throws NullPointerException.
     */
    private boolean ArrayContains(List<String> datos, String valor) {
        if (datos != null) {
            for (String dato : datos) {
                if (dato.trim().equals(valor.trim())) return true;
            }
        }
        return false;
    }

    private boolean ArrayContains(String[] datos, String valor) {
        if (datos != null) {
            for (String dato : datos) {
                if (dato.trim().equals(valor.trim())) return true;
            }
        }
        return false;
    }


    /**
     * Entry point for a single question. It always evaluates with fromGrp false, so the question's
     * group is rechecked afterwards.
     */
    private void ComprobarVisibilidadPregunta(int nPreg, boolean checkGrpVis, boolean checkGrpVac) {
        ComprobarVisibilidadPregunta2(nPreg, checkGrpVis, checkGrpVac, false);
    }

    /**
     * The layout tag records the question's own rule result: "0" means its conditions allow it to
     * show, "1" means they hide it.
     */
    private void ComprobarVisibilidadPregunta2(int nPreg, boolean checkGrpVis, boolean checkGrpVac, boolean fromGrp) {
        // Question numbers of zero or less are ignored.
        if (nPreg <= 0) return;

        try {
            LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
            List<rowTable> visibilidad = GetCondicionesVisibilidad(nPreg);
            // A question with no conditions is tagged "0" and returns early. No visibility change
            // is posted and its group is not rechecked.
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
                // Only the first row's logical operator is used. Values in later rows are ignored.
                if (opL.equals("")) opL = rwCondicion.getString("OperadorLogico");
                int numPregComp = rwCondicion.getInt("NumPregComp");
                String opComp = rwCondicion.getString("OperadorComparacion").trim();
                String valComp = rwCondicion.getString("ValorComparacion").trim();
                // Date placeholders become "yyyy-MM-dd 00:00:00" strings. Because they are not
                // numeric, the ordering operators compare them as text.
                if (valComp.equals("{HOY}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())) + " 00:00:00";
                else
                    if (valComp.equals("{AYER}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Ayer())) + " 00:00:00";
                    else
                        if (valComp.equals("{MAÑANA}") || valComp.equals("{MANANA}")) valComp = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_app.Mañana())) + " 00:00:00";

                Boolean booResCondicion = false;
                // A condition is evaluated only when it names a question and has a value, or uses
                // an emptiness operator. Any other condition counts as met.
                if ((numPregComp > 0) && (!valComp.equals("") || opComp.equals("Vacía") || opComp.equals("VACÍA") || opComp.equals("No Vacía") || opComp.equals("NO VACÍA"))) {
                    List<String> datosPregunta = GetValorRespuesta(numPregComp);

                    // An empty answer list leaves the condition unmet for every operator,
                    // including "<>", "No En" and "No Vacía".
                    if (datosPregunta.size() > 0) {
                        Boolean booFicheros = false;
                        // For type 8 questions whose answer is just "NULL", or "0" then "NULL",
                        // text comparisons by the ordering operators never succeed.
                        if (datosPregunta.size() == 1 && datosPregunta.get(0).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == 8) booFicheros = true;
                        }
                        else if ((datosPregunta.size() == 2) && datosPregunta.get(0).equals("0") && datosPregunta.get(1).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == 8) booFicheros = true;
                        }

                        if (opComp.equals("=")) {
                            // "= NULL" also matches an empty answer value. "<> NULL" requires that
                            // the answer holds neither "NULL" nor an empty value.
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
                            for (String datoPregunta : datosPregunta) {
                                // Numeric comparison applies only when both sides are numeric;
                                // otherwise the comparison is a case-sensitive string compare. For
                                // example, "10" > "9" is true numerically but false as text. A
                                // single matching value is enough.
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
                            for (String datoPregunta : datosPregunta) {
                                // Case-sensitive substring test on untrimmed values. Any value
                                // containing valComp meets the condition.
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = true;
                            }
                        }
                        else if (opComp.equals("No Como") || opComp.equals("NO COMO")) {
                            // Met unless some value contains valComp.
                            booResCondicion = true;
                            for (String datoPregunta : datosPregunta) {
                                if (datoPregunta.indexOf(valComp) >= 0) booResCondicion = false;
                            }
                        }
                        else if (opComp.equals("En") || opComp.equals("EN")) {
                            // The list is split on commas and each item is trimmed during the
                            // match, so "A, B" matches an answer of "B".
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
                            for (String datoPregunta : datosPregunta) {
                                // A value counts as empty when it is blank or equals "NULL" in any
                                // letter case.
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
                    // Here the result can become true only on the last condition. With an operator
                    // other than "O" or "Y" nothing breaks early, so the last condition alone
                    // decides.
                    if (booResCondicion && (numCondicion == visibilidad.size())) booResultado = true;
                    else booResultado = false;
                }
                if (booResultado) break;
                if (!booResCondicion && opL.equals("Y")) break;
            }

            // The tag is set before the group is rechecked, so the group check sees the new value.
            // The recheck is skipped when fromGrp is set.
            if (lyPregunta != null) {
                if (booResultado) lyPregunta.setTag("0");
                else lyPregunta.setTag("1");
                if (!fromGrp) {
                    int nGrupo = GetNumGrupoPregunta(nPreg);
                    if (nGrupo > 0) ComprobarVisibilidadGrupoPreguntas(nGrupo);
                }
            }
            // Group visibility affects only the value sent to the UI thread. The tag keeps the
            // question's own result.
            if (booResultado && checkGrpVis) {
                if (!PreguntaGrupoVisible(nPreg)) booResultado = false;
            }
            Hilo_AsignarVisibilidadPregunta mth = new Hilo_AsignarVisibilidadPregunta(nPreg, booResultado, checkGrpVac);
            // runOnUiThread runs the change at once when already on the UI thread; otherwise it
            // queues it, so the tags set above may be read before the view changes.
            _form.runOnUiThread(mth);
        }
        catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.ComprobarVisibilidadPregunta.", ex);
            System.gc();
        }
    }


    /**
     * Returns true only when the question is marked mandatory and its answer is missing: null, an
     * empty list, or a first value of "0", "NULL" or "". Every error path returns false.
     */
    public boolean PreguntaObligatoriaSinResponder(int nPreg) {
        if ((nPreg > 0) && (_dtObligatoriedad != null)) {
            try {
                // An empty mandatory-rule table means no question is ever reported as missing.
                if (_dtObligatoriedad.size() <= 0) return false;

                LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
                if (lyPregunta != null) {
                    // A question that is hidden by its own rules (GONE with tag "1") is never
                    // required. A question hidden only through its group still has its tag set to
                    // "0", so it is checked.
                    if (lyPregunta.getVisibility() == View.GONE && lyPregunta.getTag() != null && ((String) lyPregunta.getTag()).equals("1")) return false;
                    Object Obligatoria = lyPregunta.getTag(R.id.TAG_PREG_OBLIG);
                    if (Obligatoria != null && ((String) Obligatoria).equals("1")) {
                        List<String> datosPregunta = GetValorRespuesta(nPreg);
                        if (datosPregunta == null) return true;
                        if (datosPregunta.size() <= 0) return true;
                        // Only the first answer value is examined, and "0" counts as unanswered.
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

    /**
     * Uses the same condition evaluation as visibility, but stores the result under
     * TAG_PREG_OBLIG: "1" means mandatory, "0" means optional.
     */
    private void ComprobarObligatoriedadPregunta(int nPreg) {
        if (nPreg <= 0) return;

        try {
            LinearLayout lyPregunta = _form.findViewById(_prefixLyPreg + nPreg);
            List<rowTable> obligatoriedad = GetCondicionesObligatoriedad(nPreg);
            if (obligatoriedad.size() <= 0) {
                // A question with no mandatory conditions is marked optional.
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
                if ((numPregComp > 0) && (!valComp.equals("") || opComp.equals("Vacía") || opComp.equals("VACÍA") || opComp.equals("No Vacía") || opComp.equals("NO VACÍA"))) {
                    List<String> datosPregunta = GetValorRespuesta(numPregComp);

                    if (datosPregunta.size() > 0) {
                        Boolean booFicheros = false;
                        if (datosPregunta.size() == 1 && datosPregunta.get(0).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == 8) booFicheros = true;
                        }
                        else if ((datosPregunta.size() == 2) && datosPregunta.get(0).equals("0") && datosPregunta.get(1).equals("NULL")) {
                            if (GetTipoPregunta(numPregComp) == 8) booFicheros = true;
                        }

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
                    // As in the visibility check, only the last condition can set the result here,
                    // unless the operator is "O".
                    if (booResCondicion && (numCondicion == obligatoriedad.size())) booResultado = true;
                    else booResultado = false;
                }
                if (booResultado) break;
                if (!booResCondicion && opL.equals("Y")) break;
            }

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




    /**
     * Returns false only when the first row with this group number has PreguntasOcultas equal to
     * 1. An unknown group, a null table, a non-positive number or an error all give true.
     */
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

}
