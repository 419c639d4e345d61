/*
 * Runs each web-service operation as its own Android AsyncTask, so the call happens off the main
 * thread and its reply is handled back on it. Each task takes its input in doInBackground, keeps
 * it in a field, calls the matching ws_ method and returns that method's result. onPostExecute
 * then uses the kept input to pass ids to a Mensaje method or to update local data; the delete
 * tasks ignore the reply. An exception in the background step is logged through _app and leaves a
 * null or empty result, and every onPostExecute treats that as nothing to do. The outer fields
 * _lastErrNo and _lastErr are shared by the position and parameter tasks and stop the same error
 * toast from repeating.
 */
package syrador.ad.cleantec;

import android.os.AsyncTask;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjWsFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitio;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivosLinea;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The task classes are inner, non-static classes, so each one holds this instance and reads _app
 * and the error-throttle fields from it. Create them through an instance, as in ws.new
 * Async_GuardarSitio(), and run each task object only once, since AsyncTask refuses a second
 * execute.
 */
public class CleanTECWS
{
    /**
     * Every task goes through this for logging, toasts, local database access and the envWs
     * callback, so it must be set before any task runs.
     */
    private CleanTECApp _app = null;

// region acciones web services
    //region public class Async_Asociar_TagSitioTipoServicio extends AsyncTask<String, Void, String>
    public class Async_Asociar_TagSitioTipoServicio extends AsyncTask<String, Void, String>
    {
        /**
         * Set when parsing or the service call throws, so onPostExecute returns at once instead of
         * reading the empty result as a reply.
         */
        private boolean _error_ws = false;
        /**
         * These three are filled in doInBackground and read in onPostExecute, which AsyncTask runs
         * afterwards on the main thread; tag and site are passed on when the reply is success.
         */
        private String _idTag = "";
        private int _idSitio = 0;
        private int _tipoServicio = 0;

        /**
         * Expects at least three strings: tag id, site id and service type, and the last two are
         * parsed as integers. A null array or fewer than three items returns "" without calling
         * the service. A non-numeric id throws NumberFormatException, which is caught and logged,
         * and it sets _error_ws.
         */
        @Override
        protected String doInBackground(String... mis_params)
        {
            String res = "";
            try
            {
                // Names the pool thread so log entries and thread dumps show which task was
                // running on it.
                Thread.currentThread().setName("CleanTECWS.Async_Asociar_TagSitioTipoServicio.");
                if (mis_params == null) return ""; // Es obligatorio
                if (mis_params.length < 3) return ""; // Es obligatorio
                _idTag = mis_params[0];
                _idSitio = Integer.valueOf(mis_params[1]);
                _tipoServicio = Integer.valueOf(mis_params[2]);
                res = ws_Asociar_TagSitioTipoServicio(_idTag, _idSitio, _tipoServicio);
            }
            catch (Exception ex)
            {
                _error_ws = true;
                _app.Log().LogError("Error Async_Asociar_TagSitioTipoServicio.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Runs on the main thread with the string from doInBackground. Only the exact reply "1"
         * counts as success and calls CodigoAsociadoTrasmitido with the kept tag and site. Any
         * other reply is ignored. An exception from the callback is logged, so it does not reach
         * the UI thread.
         */
        @Override
        protected void onPostExecute(String resultado)
        {
            if (_error_ws) return;
            if (resultado.equals("")) return;

            try
            {
                if (resultado.equals("1"))
                {
                    _app.envWs().CodigoAsociadoTrasmitido(_idTag, _idSitio);
                }
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_Asociar_TagSitioTipoServicio.onPostExecute.", ex);
            }
        }
    }
    //endregion

    //region public class Async_GuardarFichajeEmpleado extends AsyncTask<ObjWsFichajeEmpleado, Void, ObjWsResult>
    public class Async_GuardarFichajeEmpleado extends AsyncTask<ObjWsFichajeEmpleado, Void, ObjWsResult>
    {
        /**
         * Kept so that onPostExecute, which runs after doInBackground, can pass this record's
         * IdFichaje along with the reply.
         */
        private ObjWsFichajeEmpleado _objFj = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsFichajeEmpleado... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarFichajeEmpleado.");
                // Only a null array is rejected here. An empty array makes mis_params[0] throw,
                // the catch logs it, res stays null and no message follows.
                if (mis_params == null) return null;

                _objFj = mis_params[0];
                res = ws_GuardarFichajeEmpleado(_objFj);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarGuardarFichajeEmpleado.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            // Null means the call failed or threw, so no message is shown for this clock-in
            // record.
            if (resultado == null) return;

            if (_objFj != null)
            {
                MensajeGuardarFichajeEmpleado(resultado, _objFj.IdFichaje);
            }
        }
    }
    //endregion

    private int _lastErrNo = 0;
    /**
     * _lastErrNo and _lastErr belong to the outer class and are shared by
     * Async_ActualizarPosicionTerminal and Async_ActualizarParametroTerminal, so an error number
     * shown by one is also held back for the other. _lastErr holds SystemClock.elapsedRealtime()
     * milliseconds. Because both fields start at 0, a first error numbered 0 is held back only if
     * the device booted less than 60060 ms earlier.
     */
    private long _lastErr = 0L;

    //region public class Async_ActualizarPosicionTerminal extends AsyncTask<String, Void, ObjWsResult>
    public class Async_ActualizarPosicionTerminal extends AsyncTask<String, Void, ObjWsResult>
    {
        /**
         * -1 means no stored row is tied to this send. Only a positive id leads to the existence
         * check before the call and the DELETE after a success.
         */
        private int _idPosc = -1;

        /**
         * Parameters are latitude, longitude and a time in yyyy-MM-dd HH:mm:ss form, plus an
         * optional fourth item: the IdPosicion of a row in PDA_PosicionesGps. Fewer than three
         * items returns null. A bad number or time text throws, is logged, and also gives null.
         */
        @Override
        protected ObjWsResult doInBackground(String... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarPosicionTerminal.");
                if (mis_params == null) return null; // Es obligatorio
                if (mis_params.length < 3) return null; // Es obligatorio
                // A fixed locale stops the device's own locale from changing how the time text is
                // parsed.
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                Double lat = Double.parseDouble(mis_params[0]);
                Double lon = Double.parseDouble(mis_params[1]);
                Date fecha = df1.parse(mis_params[2]);
                if (mis_params.length > 3)
                {
                    _idPosc = Integer.valueOf(mis_params[3]);
                }

                if (_idPosc > 0)
                {
                    // The id goes straight into the SQL text. If the query returns null, the row
                    // is taken as gone and the send is skipped, so a position whose row was
                    // already removed is not sent again.
                    String sql = "SELECT IdPosicion FROM PDA_PosicionesGps WHERE IdPosicion = " + String.valueOf(_idPosc);
                    Integer iVal = _app.dbHelp().ExecuteScalar_Int(sql);
                    if (iVal == null) return null;
                }

                // With no fourth item, or an id of 0 or less, the position is sent without any
                // local check.
                res = ws_ActualizarPosicionTerminal(lat, lon, fecha);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_ActualizarPosicionTerminal.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            // El mismo error no se vuelve a mostrar antes de un minuto
            if (!resultado.Guardado)
            {
                // The same error number within 60060 ms of the last shown toast is dropped.
                // Example: error 7 is shown at 100000 ms. A repeat at 130000 gives 30000 < 60060
                // and returns. A repeat at 170000 gives 70000, so it is shown and the clock
                // restarts. A different error number is always shown at once.
                if (resultado.NumeroError==_lastErrNo)
                {
                    if ((SystemClock.elapsedRealtime() - _lastErr) < 60060L) return;
                }
                // These are updated only when a toast is shown, so the window runs from the last
                // shown toast, not from the last failure.
                _lastErrNo = resultado.NumeroError;
                _lastErr = SystemClock.elapsedRealtime();

                String msg = "Error ActualizarPosicionTermina WS [" + String.valueOf(resultado.NumeroError) + "]";
                _app.myToastShort(msg);
            }
            else
            {
                // After a successful save the stored row is deleted, so it is not sent again. If
                // the delete throws, the error is logged and the row stays in the table.
                if (_idPosc > 0)
                {
                    try
                    {
                        String sql = "DELETE FROM PDA_PosicionesGps WHERE IdPosicion = " + String.valueOf(_idPosc);
                        _app.dbHelp().ExecuteNonQuery(sql);
                    }
                    catch (Exception ex)
                    {
                        _app.Log().LogError("Error Async_ActualizarPosicionTerminal.onPostExecute.", ex);
                    }
                }
            }
        }
    }
    //endregion

    //region public class Async_GuardarTraspasoActivos extends AsyncTask<ObjWsTraspasoActivos, Void, ObjWsResult>
    public class Async_GuardarTraspasoActivos extends AsyncTask<ObjWsTraspasoActivos, Void, ObjWsResult>
    {
        /**
         * Holds the transfer header that was sent, so its IdTraspaso can go to
         * MensajeGuardarTraspasoActivos once the reply arrives.
         */
        private ObjWsTraspasoActivos _objTr = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTraspasoActivos... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTraspasoActivos.");
                if (mis_params == null) return null;

                _objTr = mis_params[0];
                res = ws_GuardarTraspasoActivos(_objTr);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTraspasoActivos.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objTr != null)
            {
                MensajeGuardarTraspasoActivos(resultado, _objTr.IdTraspaso);
            }
        }
    }
    //endregion

//region Class ParamsAsync_TraspasoLineas
    private class ParamsAsync_TraspasoLineas
    {
        /**
         * Bundles what one GuardarTraspasoActivosLineas run needs, since AsyncTask takes a single
         * parameter type. Trasp_RowGuid and objLins go to the service, and IdTraspaso is used only
         * to report the result.
         */
        public int IdTraspaso = 0;
        public String Trasp_RowGuid = "";
        /**
         * Starts null, and doInBackground passes whatever the caller set straight to
         * ws_GuardarTraspasoActivosLineas.
         */
        public ObjWsTraspasoActivosLinea[] objLins = null;
    }
//endregion
    //region public class GuardarTraspasoActivosLineas extends AsyncTask<ParamsAsync_TraspasoLineas, Void, ObjWsResult>
    public class GuardarTraspasoActivosLineas extends AsyncTask<ParamsAsync_TraspasoLineas, Void, ObjWsResult>
    {
        private ParamsAsync_TraspasoLineas _objPrm = null;

        @Override
        protected ObjWsResult doInBackground(ParamsAsync_TraspasoLineas... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.GuardarTraspasoActivosLineas.");
                if (mis_params == null) return null;

                // Only the first element is used. A null element makes the field reads below
                // throw, which the catch logs, and the result stays null.
                _objPrm = mis_params[0];
                res = ws_GuardarTraspasoActivosLineas(_objPrm.Trasp_RowGuid, _objPrm.objLins);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivosLineas.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objPrm != null)
            {
                MensajeGuardarTraspasoActivosLineas(resultado, _objPrm.IdTraspaso);
            }
        }
    }
    //endregion

    //region public class Async_GuardarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    public class Async_GuardarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    {
        /**
         * IdTarea and NumLinea of this product line are read after the reply and passed to
         * MensajeGuardarTareaProducto.
         */
        private ObjWsTareaProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaProducto... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaProducto.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_GuardarTareaProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaProducto.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objProd != null)
            {
                MensajeGuardarTareaProducto(resultado, _objProd.IdTarea, _objProd.NumLinea);
            }
        }
    }
    //endregion
    //region public class Async_BorrarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    public class Async_BorrarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    {
        /**
         * Used only for the background call; nothing reads it once the reply arrives.
         */
        private ObjWsTareaProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaProducto... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaProducto.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_BorrarTareaProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarTareaProducto.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Left empty, so the delete reply is dropped: a failed delete shows nothing and changes no
         * local data.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }
    //endregion

    //region public class Async_GuardarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    public class Async_GuardarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    {
        /**
         * Its IdTarea and NumLinea go to MensajeGuardarTareaCodigoAdicional with the reply, the
         * same way as for products.
         */
        private ObjWsTareaCodigoAdicional _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaCodigoAdicional... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaCodigoAdicional.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_GuardarTareaCodigoAdicional(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaCodigoAdicional.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objProd != null)
            {
                MensajeGuardarTareaCodigoAdicional(resultado, _objProd.IdTarea, _objProd.NumLinea);
            }
        }
    }
    //endregion
    //region public class Async_BorrarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    public class Async_BorrarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    {
        private ObjWsTareaCodigoAdicional _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaCodigoAdicional... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaCodigoAdicional.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_BorrarTareaCodigoAdicional(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarTareaCodigoAdicional.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Empty, like the other delete tasks; the ObjWsResult is discarded.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }
    //endregion

    //region public class Async_ActualizarParametroTerminal extends AsyncTask<String, Void, ObjWsResult>
    public class Async_ActualizarParametroTerminal extends AsyncTask<String, Void, ObjWsResult>
    {
        private String _clave = "";
        private String _valor = "";

        @Override
        protected ObjWsResult doInBackground(String... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarParametroTerminal.");
                // Needs a key and then a value. Fewer than two strings returns null without
                // calling the service.
                if (mis_params == null) return null; // Es obligatorio
                if (mis_params.length < 2) return null; // Es obligatorio
                _clave = mis_params[0];
                _valor = mis_params[1];

                res = ws_ActualizarParametroTerminal(_clave, _valor);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_ActualizarParametroTerminal.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            // A successful save gives no feedback. Failures use the same one-minute throttle and
            // the same shared state as the position task, so one error number is shown at most
            // once a minute across both tasks.
            if (!resultado.Guardado)
            {
                if (resultado.NumeroError==_lastErrNo)
                {
                    if ((SystemClock.elapsedRealtime() - _lastErr) < 60060L) return;
                }
                _lastErrNo = resultado.NumeroError;
                _lastErr = SystemClock.elapsedRealtime();

                String msg = "Error ActualizarParametroTerminal WS [" + String.valueOf(resultado.NumeroError) + "]";
                _app.myToastShort(msg);
            }
        }
    }
    //endregion

    //region public class Async_GuardarParteTrabajo extends AsyncTask<ObjWsParteTrabajo, Void, ObjWsResult>
    public class Async_GuardarParteTrabajo extends AsyncTask<ObjWsParteTrabajo, Void, ObjWsResult>
    {
        /**
         * Kept so its IdParte can go to MensajeGuardarParteTrabajo after the reply.
         */
        private ObjWsParteTrabajo _objPart = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajo... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajo.");
                if (mis_params == null) return null;

                _objPart = mis_params[0];
                res = ws_GuardarParteTrabajo(_objPart);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajo.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objPart != null)
            {
                MensajeGuardarParteTrabajo(resultado, _objPart.IdParte);
            }
        }
    }
    //endregion

    //region public class Async_GuardarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    {
        /**
         * IdParte and NumeroLinea of this service line go to MensajeGuardarParteTrabajoServicio
         * with the reply.
         */
        private ObjWsParteTrabajoServicio _objServ = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoServicio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoServicio.");
                if (mis_params == null) return null;

                _objServ = mis_params[0];
                res = ws_GuardarParteTrabajoServicio(_objServ);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoServicio.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objServ != null)
            {
                MensajeGuardarParteTrabajoServicio(resultado, _objServ.IdParte, _objServ.NumeroLinea);
            }
        }
    }
    //endregion
    //region public class Async_GuardarParteTrabajoRespuesta extends AsyncTask<ObjWsParteTrabajoRespuesta, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoRespuesta extends AsyncTask<ObjWsParteTrabajoRespuesta, Void, ObjWsResult>
    {
        /**
         * Supplies part, line, exit flag, questionnaire code and question number to
         * MensajeGuardarParteTrabajoRespuesta once the reply arrives.
         */
        private ObjWsParteTrabajoRespuesta _objServ = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoRespuesta... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoRespuesta.");
                if (mis_params == null) return null;

                _objServ = mis_params[0];
                res = ws_GuardarParteTrabajoRespuesta(_objServ);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoRespuesta.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objServ != null)
            {
                // A TipoServicio of 0 or below, such as 0 or -1, marks the answer as having no
                // service type; 1 or more gives false.
                boolean esSinTipoServicio = (_objServ.TipoServicio <= 0);
                MensajeGuardarParteTrabajoRespuesta(resultado, _objServ.IdParte, _objServ.NumeroLinea, _objServ.EsSalida, _objServ.CodigoCuestionario, _objServ.NumeroPregunta, esSinTipoServicio);
            }
        }
    }
    //endregion
    //region public class Async_GuardarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    {
        /**
         * IdParte and NumeroLinea of this absence record go to
         * MensajeGuardarParteTrabajoInasistencia with the reply.
         */
        private ObjWsParteTrabajoInasistencia _objIns = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoInasistencia... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoInasistencia.");
                if (mis_params == null) return null;

                _objIns = mis_params[0];
                res = ws_GuardarParteTrabajoInasistencia(_objIns);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoInasistencia.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objIns != null)
            {
                MensajeGuardarParteTrabajoInasistencia(resultado, _objIns.IdParte, _objIns.NumeroLinea);
            }
        }
    }
    //endregion
    //region public class Async_BorrarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    public class Async_BorrarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    {
        /**
         * Used only for the background call; onPostExecute below does nothing with the reply.
         */
        private ObjWsParteTrabajoServicio _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoServicio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteTrabajoServicio.");
                if (mis_params == null) return null;

                _objFl = mis_params[0];
                res = ws_BorrarParteTrabajoServicio(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteTrabajoServicio.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Empty, so the outcome of deleting a service line is never reported.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }
    //endregion
    //region public class Async_BorrarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    public class Async_BorrarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    {
        /**
         * Used only for the background call; the reply is dropped below.
         */
        private ObjWsParteTrabajoInasistencia _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoInasistencia... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteTrabajoInasistencia.");
                if (mis_params == null) return null;

                _objFl = mis_params[0];
                res = ws_BorrarParteTrabajoInasistencia(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteTrabajoInasistencia.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Empty, so the outcome of deleting an absence record is never reported.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }
    //endregion

    //region public class Async_GuardarSitio extends AsyncTask<ObjWsSitio, Void, ObjWsResult>
    public class Async_GuardarSitio extends AsyncTask<ObjWsSitio, Void, ObjWsResult>
    {
        /**
         * Kept so its CodigoInterno, not a numeric id, can go to MensajeGuardarSitio with the
         * reply.
         */
        private ObjWsSitio _objSit = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsSitio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarSitio.");
                if (mis_params == null) return null;

                _objSit = mis_params[0];
                res = ws_GuardarSitio(_objSit);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarSitio.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            // Null means the save threw or returned nothing, so no message is shown for the site.
            if (resultado == null) return;

            if (_objSit != null)
            {
                MensajeGuardarSitio(resultado, _objSit.CodigoInterno);
            }
        }
    }
    //endregion
// endregion

}
