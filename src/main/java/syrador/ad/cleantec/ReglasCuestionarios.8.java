package syrador.ad.cleantec;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Controlador para comprobar reglas en cuestionarios.
 */
public class ReglasCuestionarios {

    private CleanTECApp _app = null;
    private Activity _form = null;

    private List<rowTable> _dtPreguntas = null;
    private List<rowTable> _dtVisibilidad = null;
    private List<rowTable> _dtOpciones = null;
    private List<rowTable> _dtRespCascada = null;
    private List<rowTable> _dtObligatoriedad = null;

    /**
     * Every SparseArray here is keyed by question number.
     */
    private SparseArray<List<rowTable>> _arrayCondiciones = new SparseArray<List<rowTable>>();
    private SparseArray<List<rowTable>> _arrayOpcResp = new SparseArray<List<rowTable>>();
    private SparseArray<List<rowTable>> _arrayRespCascd = new SparseArray<List<rowTable>>();
    /**
     * Time in milliseconds when an answer was last assigned to each question by cascade.
     */
    private SparseArray<Long> _arrayTimAsignResp = new SparseArray<Long>();
    private SparseArray<List<Integer>> _arrayRelPregVisb = new SparseArray<List<Integer>>();

    private SparseArray<List<Integer>> _arrayRelPregOblig = new SparseArray<List<Integer>>();
    private SparseArray<List<rowTable>> _arrayCondcOblig = new SparseArray<List<rowTable>>();

   
    /**
     * False while cascade-driven answers are still being assigned.
     */
    private boolean _comprobarFormulas = true;

    private boolean _debug = false;
   
   
    /**
     * Runnable that waits, then rechecks the obligation of every question that has obligation
     * rules.
     */
    private class Hilo_Obligatoriedad2 implements Runnable {
        List<Integer> _arrPreg;
        private int _delay = 0;

        public Hilo_Obligatoriedad2(List<Integer> arrPreg, int delay) {
            _arrPreg = arrPreg;
            _delay = delay;
            // A delay of 0 or less falls back to 250 ms.
            if (_delay<=0){
                _delay = 250;
            }
        }

        @Override
        public void run() {
            try {
                if (_dtObligatoriedad == null) return;
                if (_dtObligatoriedad.size() <= 0) return;

                // Rules are checked again after the wait, because the table may have been emptied
                // or set to null meanwhile.
                Thread.sleep(_delay);

                if (_dtObligatoriedad == null) return;
                if (_dtObligatoriedad.size() <= 0) return;

                // Every question with obligation rules is rechecked, whatever list was passed in.
                // Each number is checked once, in first-seen order, and numbers of 0 or less are
                // skipped.
                _arrPreg = new ArrayList<Integer>();
                List<Integer> arrTmp = new ArrayList<Integer>();
                for (rowTable row : _dtObligatoriedad) {
                    int nPreg = row.getInt("NumeroPregunta");
                    if (!arrTmp.contains(nPreg)) {
                        arrTmp.add(nPreg);
                    }
                    // The loop stops as soon as the table is set to null from elsewhere, instead
                    // of checking the remaining questions.
                    if (_dtObligatoriedad == null) return;
                }
                for (int nPreg : arrTmp) {
                    if (nPreg > 0) {

                        if (_dtObligatoriedad == null) return;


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

    /**
     * Runnable wrapper so one answer can be assigned from a posted task.
     */
    private class Hilo_AsignarRespuestaPregunta implements Runnable {

        private int _nPreg;
        private List<String> _respuesta;

        public Hilo_AsignarRespuestaPregunta(int nPreg, List<String> respuesta) {
            _nPreg = nPreg;
            _respuesta = respuesta;
        }

        @Override
        public void run() {
            AsignarRespuestaPregunta(_nPreg, _respuesta);
        }

    }
   
   
    /**
     * Runnable that recalculates the questions with a formula, either for one group or for all of
     * them.
     */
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
               // A group number of 0 or less means all groups. Question numbers are collected
               // before any formula is calculated, so the table scan finishes first.
               List<Integer> arrTmp = new ArrayList<Integer>();
                for (rowTable rw : _dtPreguntas) {
                    // A question counts as having a formula only when FormulaRespuesta is
                    // non-empty after trimming spaces.
                    if (!rw.getString("FormulaRespuesta").trim().equals("")) {
                        if (_numGrupo > 0) {
                            if (_numGrupo != rw.getInt("NumeroGrupo")) continue;
                        }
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
	
	// -- HILO PARA LOS GRUPOS --

    private class Hilo_ComprobarOcultarGrupoPregunta implements Runnable {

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
	
    /**
     * Loads _arrayCondiciones (question to its visibility rows) and _arrayRelPregVisb from
     * _dtVisibilidad. It does nothing when the table is null or empty.
     */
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
               
                // Rows must arrive grouped by NumeroPregunta. A run is stored when the number
                // changes, so rows for questions 3,3,7 give {3:[r1,r2], 7:[r3]}. If a question
                // reappears later, put replaces its earlier list.
                for (rowTable rv : _dtVisibilidad) {
                    nPreg = rv.getInt("NumeroPregunta");
                    // Runs are only flushed for positive numbers, so rows with a number of 0 or
                    // less are merged into the list of the next question.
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
                    // Reverse map from the compared question to the questions whose visibility
                    // depends on it. Rows (5 compares 2) and (6 compares 2) give 2 -> [5,6], with
                    // no duplicates. The stored list is updated in place.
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

    /**
     * Loads _arrayCondcOblig and _arrayRelPregOblig from _dtObligatoriedad, using the same layout
     * as the visibility maps.
     */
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
                    // Same grouping rule as the visibility loader: rows must be contiguous per
                    // question, and numbers of 0 or less join the next run.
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
                    // Reverse map from the compared question to the questions whose obligation
                    // depends on it, without duplicates.
                    if (_arrayRelPregOblig.indexOfKey(nPregComp) >= 0) {
                        arrComp = _arrayRelPregOblig.get(nPregComp);
                    }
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

    /**
     * Groups the rows of _dtOpciones by question into _arrayOpcResp.
     */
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
    
    /**
     * Groups the usable rows of _dtRespCascada by question into _arrayRespCascd.
     */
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
                    // Rows with an empty ValorRespuesta or no target question are dropped, but the
                    // question still gets an entry, which may be an empty list.
                    if (!rv.getString("ValorRespuesta").equals("") && rv.getInt("NumPregRespuesta") > 0){
                        arrTmp.add(rv);
                    }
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

    private class Hilo_AsignarVisibilidadGrupo implements Runnable {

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
     * Runnable that waits, then checks the visibility of a group's questions.
     */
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

                // Waits 450 ms before checking the group's questions.
                Thread.sleep(_delay);
                ComprobarVisibilidadGrupoPreguntas(_nGrup, _cargGrupo);
               

            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_ComprobarVisibilidadGrupoPreguntas.", e);
            }
        }
    }
   
   

    /**
     * Clase para almacenar la respuesta para una pregunta.
     */
    private class DatosAsignarRespuesta{
        /**
         * Número de la pregunta.
         */
        int numPregResp = -1;
        /**
         * Lista de respuestas.
         */
        List<String> respuesta = new ArrayList<String>();

    }

    /**
     * Hilo para asignar las respuestas.
     */
    private class Hilo_AsignarRespuestas implements Runnable{

        List<DatosAsignarRespuesta> _lista = new ArrayList<DatosAsignarRespuesta>();

        public Hilo_AsignarRespuestas(List<DatosAsignarRespuesta> lista){
            _lista = lista;
        }

        @Override
        public void run(){
            try{
                if (_lista == null) {
                    _comprobarFormulas = true;
                    return;
                }
                if (_lista.size() > 0){

                    for (DatosAsignarRespuesta row: _lista ){
                        // The time in milliseconds is stored per question before its answer is
                        // assigned, so it is already set while AsignarRespuestaPregunta runs.
                        _arrayTimAsignResp.put(row.numPregResp, System.currentTimeMillis());
                        AsignarRespuestaPregunta(row.numPregResp, row.respuesta);
                    }

                    // Formulas are recalculated once, after the whole batch is assigned, rather
                    // than after each answer.
                    ComprobarPreguntasFormulas();
                    _comprobarFormulas = true;
                }else _comprobarFormulas = true;

            }catch (Exception e){
                if (_app != null)
                    _app.Log().LogError("Error ReglasCuestionarios.Hilo_AsignarRespuestas.", e);
            }finally{
                // This is repeated in finally so an exception thrown by an assignment cannot leave
                // the flag false.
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
         * Evaluates each cascade row against the given answer values and assigns all resulting
         * answers together.
         */
        public Hilo_ComprobarRespuestasEnCascada(List<rowTable> arrRowCondc, List<String> valResp){
            _arrRowCondc = arrRowCondc;
            _valResp = valResp;

        }

        @Override
        public void run(){
            try{
                // Nothing is done, and the flag is not touched, when either list is null or empty.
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
                // fails.
                _comprobarFormulas = false;

                List<DatosAsignarRespuesta> arrAsig = new ArrayList<DatosAsignarRespuesta>();

                Hilo_AsignarRespuestas hiloAsig;
                DatosAsignarRespuesta row;
                for (rowTable rw : _arrRowCondc){
                    row = ComprobarRespuestaEnCascada(rw, _valResp, false);
                    if (row != null){
                        arrAsig.add(row);
                    }
                }
                // All matches are posted as a single Runnable, so AsignarRespuestaPregunta and the
                // formula recalculation run on the UI thread, after every cascade row has been
                // evaluated.
                if (arrAsig.size() > 0){
                    hiloAsig = new Hilo_AsignarRespuestas(arrAsig);
                    _form.runOnUiThread(hiloAsig);
                }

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
