/*
 * Sends each kind of service record to the web service off the main thread, one AsyncTask subclass
 * per call. Each task's doInBackground names its worker thread, takes the first argument, keeps it
 * in a field and hands it to the matching ws_ method of the enclosing CleanTECWS. Then
 * onPostExecute runs on the UI thread with that result; Guardar tasks pass it, with keys read from
 * the kept record, to the matching Mensaje method, and most Borrar tasks ignore it. The two Marcar
 * tasks take a row id string, get a Boolean back, and on true notify _app.envWs(), or show a toast
 * when no answer came. All tasks are inner classes, so they must be created from a CleanTECWS
 * instance and share its _app field.
 */
package syrador.ad.cleantec;
import android.os.AsyncTask;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTarea;

/// <summary> Clase CleanTECWS.
///  Contiene las llamadas a los Web Services
/// </summary>
public class CleanTECWS
{
    /**
     * Shared by every inner task: each doInBackground catch block logs through _app.Log(), and the
     * Marcar tasks also call _app.envWs() and _app.myToast() from onPostExecute.
     */
    private CleanTECApp _app = null;

    /// <summary>
    /// Async_GuardarParteServicio .RunWorkerAsync(_objParteServicio)
    /// </summary>
    public class Async_GuardarParteServicio extends AsyncTask<ObjWsParteServicio, Void, ObjWsResult> {

        /**
         * Holds the record taken in doInBackground so onPostExecute, which receives only the ws
         * result, can still read its IdParteServicio; it stays null when the argument array was
         * null, and that suppresses the report.
         */
        private ObjWsParteServicio _objParteServicio = null;

        /**
         * Runs on the AsyncTask worker thread; the thread name set first makes log lines and
         * thread dumps show which upload was running.
         */
        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicio... objWsParteServicio) {
            // Stays null when the argument array is null or the web call throws, and a null result
            // makes onPostExecute do nothing, so such failures reach only the log.
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicio.");
                // Si no hay partes
                if (objWsParteServicio == null) return null;

                // Invocar al WS
                _objParteServicio = objWsParteServicio[0];
                // Only the first element is sent and any further arguments to execute are ignored;
                // since an AsyncTask instance can run only once, each record needs its own task
                // instance.
                objWsResult = ws_GuardarParteServicio(_objParteServicio);
            }
            catch (Exception ex)
            {
                // Any exception from the web call is logged and swallowed, so the task completes
                // normally with a null result instead of crashing the worker thread.
                _app.Log().LogError("Error Async_GuardarParteServicio.doInBackground.", ex);
            }
            // The returned value is what AsyncTask delivers to onPostExecute on the UI thread.
            return objWsResult;
        }
        /**
         * Both the result and the kept record must be non-null before MensajeGuardarParteServicio
         * is called with the part id; the field written on the worker thread is visible here
         * because AsyncTask orders its callbacks.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objParteServicio != null)
                MensajeGuardarParteServicio(result, _objParteServicio.IdParteServicio);
        }
    }
        /**
         * Takes a row id string instead of a record and yields a three-way Boolean: true when the
         * ws call returns true, false when it returns false, null when the input was missing or
         * the call threw.
         */
        private class Async_MarcarParteServicioDatosCompletos extends AsyncTask<String, Void, Boolean> {

            /**
             * Row id of the current run, set in doInBackground and read in onPostExecute; it
             * starts empty, so it is never null there even when no id was given.
             */
            String _rowIdSvc ="";

            @Override
            protected Boolean doInBackground(String... rowIds) {

                // Left null on every early return and on exception, which onPostExecute treats as
                // no answer.
                Boolean res = null;
                try {
                    // Establecer Thread.currentThread().setName
                    Thread.currentThread().setName("CleanTECWS.Async_MarcarParteServicioDatosCompletos.");

                    // Si no hay Lineas
                    if (rowIds == null) return null;
                    // Unlike the record tasks, an empty array is also screened, so rowIds[0] below
                    // always exists.
                    if (rowIds.length < 1) return null;

                    // Invocar al WS
                    _rowIdSvc = rowIds[0];
                    // The whole outcome is the Boolean from ws_MarcarParteServicioDatosCompletos;
                    // there is no ObjWsResult and no Mensaje call for this task.
                    res = ws_MarcarParteServicioDatosCompletos(_rowIdSvc);
                }
                catch (Exception ex)
                {
                    _app.Log().LogError("Error Async_MarcarParteServicioDatosCompletos.doInBackground.", ex);
                }
                return res;
            }
            /**
             * Runs on the UI thread, so calls into envWs and the toast happen there.
             */
            @Override
            protected void onPostExecute(Boolean res) {

                // Procesar
                if( res != null  ) {
                    // Only an explicit true triggers ParteServicioCompletadoTransmitido with the
                    // kept row id; false takes no action and shows no toast.
                    if (res)
                        // Si se ha guardado en el servidor
                        _app.envWs().ParteServicioCompletadoTransmitido(_rowIdSvc);
                }
                else {
                    // Null covers a null or empty argument as well as an exception in the web
                    // call, so this toast also appears when nothing was sent at all.
                    _app.myToast("Error MarcarParteServicioDatosCompletos. Sin Respuesta.");
                }
            }
        }
    /// <summary>
    /// Async_GuardarParteServicioIncidencia .RunWorkerAsync(_objInc)
    /// </summary>
    public class Async_GuardarParteServicioIncidencia extends AsyncTask<ObjWsParteServicioIncidencia, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can read the incident's keys after the call; null when no argument
         * array was given.
         */
        private ObjWsParteServicioIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioIncidencia... objWsParteServicioIncidencia) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioIncidencia.");
                // Si no hay incidencias
                if (objWsParteServicioIncidencia == null) return null;

                // Invocar al WS
                _objInc = objWsParteServicioIncidencia[0];
                // Only the first incident is sent, as in the other record tasks.
                objWsResult = ws_GuardarParteServicioIncidencia(_objInc);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioIncidencia.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The report needs five keys from the kept record: IdParteServicio, TipoServicio,
         * TipoIncidencia, NumIncidencia and GrupoTiposIncidencias, all read from _objInc rather
         * than from the result.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objInc != null)
                MensajeGuardarParteServicioIncidencia(result,_objInc.IdParteServicio,_objInc.TipoServicio,
                        _objInc.TipoIncidencia,_objInc.NumIncidencia, _objInc.GrupoTiposIncidencias);
        }
    }

    /// <summary>
    /// Async_GuardarParteServicioFichero .RunWorkerAsync(_objFl)
    /// </summary>
    public class Async_GuardarParteServicioFichero extends AsyncTask<ObjWsParteServicioFichero, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can pass the part id and file number to the report.
         */
        private ObjWsParteServicioFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioFichero... objWsParteServicioFichero) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioFichero.");
                // Si no hay ficheros
                if (objWsParteServicioFichero == null) return null;

                // Invocar al WS
                _objFl = objWsParteServicioFichero[0];
                // The first file in the array is the only one sent.
                objWsResult = ws_GuardarParteServicioFichero(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioFichero.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * MensajeGuardarParteServicioFichero is keyed by IdParteServicio plus NumeroFichero, so
         * two files of one part are told apart by their number.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objFl != null)
                MensajeGuardarParteServicioFichero(result,_objFl.IdParteServicio,_objFl.NumeroFichero);
        }
    }
    /// <summary>
    /// Async_BorrarParteServicioFichero .RunWorkerAsync(_objFl)
    /// </summary>
    public class Async_BorrarParteServicioFichero extends AsyncTask<ObjWsParteServicioFichero, Void, ObjWsResult> {

        /**
         * Set only for the call; onPostExecute is empty, so nothing reads it afterwards.
         */
        private ObjWsParteServicioFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioFichero...objWsParteServicioFichero ) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioFichero.");
                // Si no hay ficheros
                if (objWsParteServicioFichero == null) return null;

                // Invocar al WS
                _objFl = objWsParteServicioFichero[0];
                // The same record type as the save task is passed to
                // ws_BorrarParteServicioFichero.
                objWsResult = ws_BorrarParteServicioFichero(_objFl);
            }
            catch (Exception ex)
            {
                // The log text names ws_BorrarParteServicioFichero rather than the task class, so
                // search for that string when tracing this failure.
                _app.Log().LogError("Error ws_BorrarParteServicioFichero.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: the delete result is neither checked nor reported, so a failed delete shows only
         * in the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }
    /// <summary>
    /// Async_GuardarParteServicioProducto .RunWorkerAsync(_objProd)
    /// </summary>
    public class Async_GuardarParteServicioProducto extends AsyncTask<ObjWsParteServicioProducto, Void, ObjWsResult> {

        /**
         * Kept so the product line's part id and NumLinea are available after the call.
         */
        private ObjWsParteServicioProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProducto... objWsProducto) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioProducto.");
                // Si no hay productos
                if (objWsProducto == null) return null;

                // Invocar al WS
                _objProd = objWsProducto[0];
                // Only objWsProducto[0] is sent; a null array returns early and leaves this field
                // null.
                objWsResult = ws_GuardarParteServicioProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioProducto.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The product report is keyed by IdParteServicio and NumLinea taken from the kept record.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProd != null)
                MensajeGuardarParteServicioProducto(result,_objProd.IdParteServicio,_objProd.NumLinea);
        }
    }
    /// <summary>
    /// Async_BorrarParteServicioProducto .RunWorkerAsync(_objProd)
    /// </summary>
    public class Async_BorrarParteServicioProducto extends AsyncTask<ObjWsParteServicioProducto, Void, ObjWsResult> {

        /**
         * Set for the call only; this task never reports, so the field is not read after the call.
         */
        private ObjWsParteServicioProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProducto... objWsProducto) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioProducto.");
                // Si no hay productos
                if (objWsProducto == null) return null;

                // Invocar al WS
                _objProd = objWsProducto[0];
                // Goes to ws_BorrarParteServicioProducto with the same record type the save task
                // uses.
                objWsResult = ws_BorrarParteServicioProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteServicioProducto.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: a delete result is dropped and failures reach only the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }
    /// <summary>
    /// Async_GuardarParteServicioProductoLoteNumeroSerie .RunWorkerAsync(_objProdLoteNumeroSerie)
    /// </summary>
    public class Async_GuardarParteServicioProductoLoteNumeroSerie extends AsyncTask<ObjWsParteServicioProductoLoteNumeroSerie, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can read the three keys the lot or serial report needs.
         */
        private ObjWsParteServicioProductoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProductoLoteNumeroSerie... objWsProductoLoteNumeroSerie) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioProductoLoteNumeroSerie.");
                // Si no hay lotes / numeros de serie
                if (objWsProductoLoteNumeroSerie == null) return null;

                // Invocar al WS
                _objProdLoteNumeroSerie = objWsProductoLoteNumeroSerie[0];
                // One lot or serial entry per task run; extra array elements are ignored.
                objWsResult = ws_GuardarParteServicioProductoLoteNumeroSerie(_objProdLoteNumeroSerie);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioProductoLoteNumeroSerie.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Reported with three keys, IdParteServicio, NumLinea and Id, so one product line can
         * carry several entries told apart by Id.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProdLoteNumeroSerie != null)
                MensajeGuardarParteServicioProductoLoteNumeroSerie(result,_objProdLoteNumeroSerie.IdParteServicio,
                        _objProdLoteNumeroSerie.NumLinea, _objProdLoteNumeroSerie.Id);

        }
    }
    /// <summary>
    /// Async_BorrarParteServicioProductoLoteNumeroSerie .RunWorkerAsync(_objProdLoteNumeroSerie)
    /// </summary>
    public class Async_BorrarParteServicioProductoLoteNumeroSerie extends AsyncTask<ObjWsParteServicioProductoLoteNumeroSerie, Void, ObjWsResult> {

        /**
         * Set for the call only; no later callback reads it.
         */
        private ObjWsParteServicioProductoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProductoLoteNumeroSerie... objWsProductoLoteNumeroSerie) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioProductoLoteNumeroSerie.");
                // Si no hay lotes / numeros de serie
                if (objWsProductoLoteNumeroSerie == null) return null;

                // Invocar al WS
                _objProdLoteNumeroSerie = objWsProductoLoteNumeroSerie[0];
                // Same record type as the save task, handed to
                // ws_BorrarParteServicioProductoLoteNumeroSerie.
                objWsResult = ws_BorrarParteServicioProductoLoteNumeroSerie(_objProdLoteNumeroSerie);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteServicioProductoLoteNumeroSerie.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: nothing is reported for this delete.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

        }
    }

    /// <summary>
    /// Async_GuardarParteServicioPausa .RunWorkerAsync(pausa)
    /// </summary>
    public class Async_GuardarParteServicioPausa extends AsyncTask<ObjWsParteServicioPausa, Void, ObjWsResult> {

        /**
         * Despite the _objProd name, this holds the ObjWsParteServicioPausa being sent.
         */
        private ObjWsParteServicioPausa _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioPausa... objWsPausa) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioPausa.");
                // Si no hay pausas
                if (objWsPausa == null) return null;

                // Invocar al WS
                _objProd = objWsPausa[0];
                // Only the first pause is sent; a null array ends the task with a null result.
                objWsResult = ws_GuardarParteServicioPausa(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioPausa.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The pause report is keyed by IdParteServicio and NumLinea of the kept pause.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProd != null)
                MensajeGuardarParteServicioPausa(result,_objProd.IdParteServicio,_objProd.NumLinea);
        }
    }
    /// <summary>
    /// Async_GuardarTareaParteServicio .RunWorkerAsync(tarea)
    /// </summary>
    public class Async_GuardarTareaParteServicio extends AsyncTask<ObjWsTarea, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can pass the task's IdTarea to the report.
         */
        private ObjWsTarea _objTar = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTarea... objWsTarea) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaParteServicio.");
                // Si no hay tareas
                if (objWsTarea == null) return null;

                // Invocar al WS
                _objTar = objWsTarea[0];
                // Only objWsTarea[0] is sent to ws_GuardarTareaParteServicio.
                objWsResult = ws_GuardarTareaParteServicio(_objTar);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Unlike most reports here, this one is keyed by a single id, IdTarea.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objTar != null)
                MensajeGuardarTareaParteServicio(result,_objTar.IdTarea);
        }
    }
    /// <summary>
    /// Async_BorrarTareaParteServicio .RunWorkerAsync(tarea)
    /// </summary>
    public class Async_BorrarTareaParteServicio  extends AsyncTask<ObjTarea, Void, ObjWsResult> {

        /**
         * Takes an ObjTarea rather than an ObjWsTarea and is reported by that object's idInterno
         * field.
         */
        private ObjTarea _objSvc = null;

        @Override
        protected ObjWsResult doInBackground(ObjTarea... objTarea) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaParteServicio.");
                // Si no hay tareas
                if (objTarea == null) return null;

                // Invocar al WS
                _objSvc = objTarea[0];
                // The ObjTarea is passed straight to ws_BorrarTareaParteServicio.
                objWsResult = ws_BorrarTareaParteServicio(_objSvc);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarTareaParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Unlike the other Borrar tasks, this delete reports its result, through
         * MensajeBorrarTareaParteServicio with idInterno, when both result and record are
         * non-null.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objSvc != null)
                MensajeBorrarTareaParteServicio(result,_objSvc.idInterno);
        }
    }

    /// <summary>
    /// Async_GuardarAlmacenTraspaso .RunWorkerAsync(_objAlmacenTraspaso)
    /// </summary>
    public class Async_GuardarAlmacenTraspaso extends AsyncTask<ObjWsAlmacenTraspaso, Void, ObjWsResult> {

        /**
         * Kept so the transfer's Id can be passed to the report after the call.
         */
        private ObjWsAlmacenTraspaso _objAlmacenTraspaso = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspaso... objWsAlmacenTrapaso) {
            // Named result here, but it plays the same role as objWsResult in the other tasks:
            // null on missing input or exception.
            ObjWsResult result = null;
            try {
                // Establecer Thread.currentThread name
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspaso.");
                // Si no hay objetos
                if (objWsAlmacenTrapaso == null) return null;

                // Invocar al WS
                _objAlmacenTraspaso = objWsAlmacenTrapaso[0];
                // Only the first transfer in the array is sent.
                result = ws_GuardarAlmacenTraspaso(_objAlmacenTraspaso);
            }
            catch (Exception ex) {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspaso.doInBackground.", ex);
            }
            return result;
            }
        /**
         * Reports through MensajeGuardarAlmacenTraspaso with the transfer Id when both result and
         * record are non-null.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objAlmacenTraspaso != null)
                MensajeGuardarAlmacenTraspaso(result,_objAlmacenTraspaso.Id);
        }
    }
    /**
     * Mirrors Async_MarcarParteServicioDatosCompletos for transfers: a row id in, a three-way
     * Boolean out, with envWs notified only on true.
     */
    private class Async_MarcarAlmacenTraspasoDatosCompletos extends AsyncTask<String, Void, Boolean> {

        /**
         * Row id of this run; starts empty so onPostExecute never reads null.
         */
        String _rowIdT ="";

        @Override
        protected Boolean doInBackground(String... rowIds) {

            Boolean res = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_MarcarAlmacenTraspasoDatosCompletos.");

                // Si no hay Lineas
                if (rowIds == null) return null;
                // An empty array is screened too, so rowIds[0] below always exists.
                if (rowIds.length < 1) return null;

                // Invocar al WS
                _rowIdT = rowIds[0];
                // The Boolean from ws_MarcarAlmacenTraspasoDatosCompletos is the whole outcome of
                // this task.
                res = ws_MarcarAlmacenTraspasoDatosCompletos(_rowIdT);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_MarcarAlmacenTraspasoDatosCompletos.doInBackground.", ex);
            }
            return res;
        }
        @Override
        protected void onPostExecute(Boolean res) {

            // Procesar
            if( res != null  ) {
                // Only true triggers AlmacenTraspasoCompletadoTransmitido; false ends silently.
                if (res)
                    // Si se ha guardado en el servidor
                    _app.envWs().AlmacenTraspasoCompletadoTransmitido(_rowIdT);
            }
            else {
                // Shown for a null or empty argument and for an exception alike, since both leave
                // res null.
                _app.myToast("Error MarcarAlmacenTraspasoDatosCompletos. Sin Respuesta.");
            }
        }
     }
    /// <summary>
    /// Async_GuardarAlmacenTraspasoParteServicio .RunWorkerAsync(_objPS)
    /// </summary>
    public class Async_GuardarAlmacenTraspasoParteServicio extends AsyncTask<ObjWsAlmacenTraspasoParteServicio, Void, ObjWsResult> {

        /**
         * Kept so Id, Serie and Numero are available to the report.
         */
        private ObjWsAlmacenTraspasoParteServicio _objPS = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoParteServicio... objWsAlmacenTraspasoParteServicio) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoParteServicio.");
                // Si no hay partes
                if (objWsAlmacenTraspasoParteServicio == null) return null;

                // Invocar al WS
                _objPS = objWsAlmacenTraspasoParteServicio[0];
                // Only the first element is sent to ws_GuardarAlmacenTraspasoParteServicio.
                objWsResult = ws_GuardarAlmacenTraspasoParteServicio(_objPS);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The report is keyed by the transfer Id plus the part's Serie and Numero, all read from
         * the kept record.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objPS != null)
                MensajeGuardarAlmacenTraspasoParteServicio(result,_objPS.Id, _objPS.Serie, _objPS.Numero);

        }
    }
    /// <summary>
    /// Async_BorrarAlmacenTraspasoParteServicio .RunWorkerAsync(_objPS)
    /// </summary>
    public class Async_BorrarAlmacenTraspasoParteServicio extends AsyncTask<ObjWsAlmacenTraspasoParteServicio, Void, ObjWsResult> {

        /**
         * Set for the call only; the empty onPostExecute never reads it.
         */
        private ObjWsAlmacenTraspasoParteServicio _objPS = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoParteServicio... objWsAlmacenTraspasoParteServicio) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoParteServicio.");
                // Si no hay partes
                if (objWsAlmacenTraspasoParteServicio == null) return null;

                // Invocar al WS
                _objPS = objWsAlmacenTraspasoParteServicio[0];
                // The same record type as the save task goes to
                // ws_BorrarAlmacenTraspasoParteServicio.
                objWsResult = ws_BorrarAlmacenTraspasoParteServicio(_objPS);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: this delete's result is discarded.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
           }
        }
    /// <summary>
    /// Async_GuardarAlmacenTraspasoMovimiento .RunWorkerAsync(_objM)
    /// </summary>
    public class Async_GuardarAlmacenTraspasoMovimiento extends AsyncTask<ObjWsAlmacenTraspasoMovimiento, Void, ObjWsResult> {

        /**
         * Kept so the transfer Id and movement line number reach the report.
         */
        private ObjWsAlmacenTraspasoMovimiento _objM = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimiento... objWsAlmacenTraspasoMovimiento) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoMovimiento.");
                // Si no hay movimientos
                if (objWsAlmacenTraspasoMovimiento == null) return null;

                // Invocar al WS
                _objM = objWsAlmacenTraspasoMovimiento[0];
                // Only the first movement is sent; further elements are ignored.
                objWsResult = ws_GuardarAlmacenTraspasoMovimiento(_objM);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoMovimiento.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Reported by transfer Id and NumeroLineaMov, so movements of one transfer are told apart
         * by line number.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objM != null)
                MensajeGuardarAlmacenTraspasoMovimiento(result,_objM.Id, _objM.NumeroLineaMov);

        }
    }
    /// <summary>
    /// Async_BorrarAlmacenTraspasoMovimiento .RunWorkerAsync(_objM)
    /// </summary>
    public class Async_BorrarAlmacenTraspasoMovimiento extends AsyncTask<ObjWsAlmacenTraspasoMovimiento, Void, ObjWsResult> {

        /**
         * Set for the call only; not read after the call.
         */
        private ObjWsAlmacenTraspasoMovimiento _objM = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimiento... objWsAlmacenTraspasoMovimiento) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoMovimiento.");
                // Si no hay movimientos
                if (objWsAlmacenTraspasoMovimiento == null) return null;

                // Invocar al WS
                _objM = objWsAlmacenTraspasoMovimiento[0];
                // Handed to ws_BorrarAlmacenTraspasoMovimiento with the same record type the save
                // task sends.
                objWsResult = ws_BorrarAlmacenTraspasoMovimiento(_objM);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoMovimiento.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: no report follows a movement delete, and failures show only in the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
            }
        }
    }
