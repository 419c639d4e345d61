/*
 * Runs the app's web-service calls (the ws_ methods of this class) off the UI thread. It uses
 * AsyncTask subclasses, which call one ws_ method in doInBackground and pass the result to a
 * matching Mensaje handler in onPostExecute, and Runnable classes meant to run on plain threads.
 * Each AsyncTask copies its input into a field during doInBackground so that onPostExecute can
 * still read it afterwards. A null result or a missing input skips the handler. The shared state
 * is mContext, used for broadcasts, and _app, used for logging, the local database, toasts and
 * token storage. Getting a token is a chain: a seed worker stores the seed in _app and then calls
 * ObtenerToken.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitioContacto;
import syrador.ad.cleantec.Objetos.ObjWsTareaGpsEstado;
import syrador.ad.cleantec.Objetos.ObjWsToken;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;
import java.util.Date;

public class CleanTECWS {

    /**
     * Used only to send the pending clock-in broadcasts, so it must be set before either
     * pending-check worker runs; while it is null, those sendBroadcast calls throw.
     */
    private Context mContext = null;
    /**
     * Every AsyncTask here logs its failures through this object, and the status update also
     * reaches the local database through it.
     */
    private CleanTECApp _app = null;

    /**
     * Groups the settings for syncing one table: the table name, whether only one table is synced,
     * the last id already sent, a site filter, a modification date and a service id.
     */
    private class ParamsSyncTabla {
        public String nombreTabla = "";   // Nombre de la tabla sincronizar.
        public Boolean tablaUnica = false;
        public String lastId = "";        // Contiene el último id traspasado para la tabla.
        public ObjWsFiltrosSitios filtroSitios = null;
        public Date FechaModif = null;
        public String IdSvc = "";
    }

    /**
     * Input for Async_GuardarEventosDispositivo, which sends eventos and Fecha and then hands this
     * whole object to MensajeGuardarEventosDispositivo.
     */
    public static class ParamsAsync_EventoDispositivo {
        public ObjWsEventoDispositivo[] eventos = null;
        public Date Fecha;
        public String Imei;

        /**
         * Package-private, so instances can only be built inside syrador.ad.cleantec; eventos,
         * Fecha and Imei start as null.
         */
        ParamsAsync_EventoDispositivo() {
        }
    }

    /**
     * Sends one lot or serial-number record of a warehouse transfer movement and reports the
     * outcome through MensajeAlmacenTraspasoMovimientoLoteNumeroSerie.
     */
    public class Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie extends AsyncTask<ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie, Void, ObjWsResult> {
        private ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie... p) {
            ObjWsResult objResul = null;

            try {
                // AsyncTask reuses its pool threads, so this name stays on the worker thread until
                // the next task renames it; it tells log entries and thread dumps which task ran.
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.");
                // When there is no argument array, the task returns null before any call is made,
                // so onPostExecute does nothing.
                if (p == null)
                    return null;

                // Stored before the call so that onPostExecute can pass the transfer id, the
                // movement line number and the record id to the handler.
                _objProdLoteNumeroSerie = p[0];
                objResul = ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(p[0]);
            } catch (Exception e) {
                // After an exception objResul stays null, so no result handler runs; the failure
                // only appears in the log.
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // Both values are needed: a null result means the call failed, and a null record means
            // doInBackground returned early.
            if (objResul != null && _objProdLoteNumeroSerie != null)
                MensajeAlmacenTraspasoMovimientoLoteNumeroSerie(objResul, _objProdLoteNumeroSerie.IdInternoTraspaso, _objProdLoteNumeroSerie.NumeroLineaMov, _objProdLoteNumeroSerie.Id);
        }
    }

    /**
     * Sends a delete for one lot or serial-number record; onPostExecute is empty, so the result is
     * dropped and only exceptions leave a trace, in the log.
     */
    public class Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie extends AsyncTask<ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie, Void, ObjWsResult> {
        private ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.");
                if (p == null)
                    return null;

                _objProdLoteNumeroSerie = p[0];
                objResul = ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
        }
    }

    /**
     * Fetches a tracking code for the service key in p[0]. On an exception it returns an empty
     * string and sets _error_ws. With an empty onPostExecute, the code reaches a caller only
     * through AsyncTask.get().
     */
    public class Async_ObtenerCodigoSeguimientoServicio extends AsyncTask<String, Void, String> {
        private boolean _error_ws = false;

        @Override
        protected String doInBackground(String... p) {
            String codigo;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_ObtenerCodigoSeguimientoServicio.");
                codigo = ws_ObtenerCodigoSeguimientoServicio(p[0]);
            } catch (Exception e) {
                _error_ws = true;
                _app.Log().LogError("Error Async_ObtenerCodigoSeguimientoServicio.doInBackground.", e);
                codigo = "";
            }
            return codigo;
        }

        @Override
        protected void onPostExecute(String codigo) {
        }
    }

    /**
     * Input for Async_ActualizarEstadoServicio. IdLin is the id of the local
     * PDA_Tareas_CambioEstado row that gets marked once the server accepts the state change.
     */
    public class ParamActEstdServc{
        public int IdLin = 0;
        public String rowIdSvc = "";
        public int codEstado = 0;
        /**
         * Defaults to the date from FechaVacia instead of null.
         */
        public Date fechaModif = new FechaVacia().getDate();

        // Método (no constructor) con el mismo nombre que la clase.
        public void ParamActEstdServc() {
        }
    }

    /**
     * Sends one service state change. Only after the server confirms it is the matching local row
     * marked as transferred.
     */
    public class Async_ActualizarEstadoServicio extends AsyncTask<ParamActEstdServc, Void, Boolean> {

        private ParamActEstdServc _params;
        private boolean _error_ws = false;

        @Override
        protected Boolean doInBackground(ParamActEstdServc... p) {
            boolean bResul = false;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarEstadoServicio.");
                // A null or empty argument array returns false, which onPostExecute treats like a
                // rejected update.
                if (p == null || p.length <= 0)
                    return false;

                // Kept in a field because onPostExecute needs IdLin to find the local row.
                _params = p[0];
                bResul = ws_ActualizarEstadoServicio(p[0]);

            }
            catch (Exception e){
                _error_ws = true;
                _app.Log().LogError("Error Async_ActualizarEstadoServicio.doInBackground.", e);
            }
            return bResul;
        }

        @Override
        protected void onPostExecute(Boolean bResul) {
            try {
                // On false, or after an exception in doInBackground, the row keeps its current
                // Traspasado value.
                if (bResul){
                    // IdLin is an int, so the text added to the query is only digits; for example
                    // IdLin 42 gives WHERE Id = 42.
                    String strSql = " UPDATE PDA_Tareas_CambioEstado SET Traspasado = 1" +
                                    " WHERE Id = " + String.valueOf(_params.IdLin);

                    _app.dbHelp().ExecuteNonQuery(strSql);

                    // Runs only after the UPDATE, so the pending-transfer refresh already sees
                    // this row as sent.
                    _app.envWs().ActualizarTransPendientes();
                }
            }
            catch (Exception e){
                _app.Log().LogError("Error Async_ActualizarEstadoServicio.onPostExecute.", e);
            }
        }
    }

    /**
     * Sends one Bluetooth beacon reading. On success, MensajeGuardarRegistroBeaconsBluetooth
     * receives the result and the reading's Id.
     */
    public class Async_GuardarRegistroBeaconsBluetooth extends AsyncTask<ObjWsRegistroBeaconsBluetooth, Void, ObjWsResult> {
        private ObjWsRegistroBeaconsBluetooth _objR = null;

        protected ObjWsResult doInBackground(ObjWsRegistroBeaconsBluetooth... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarRegistroBeaconsBluetooth.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarRegistroBeaconsBluetooth(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarRegistroBeaconsBluetooth.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // Only the record Id goes to the handler, not the whole reading.
            if (objResul !=  null && _objR != null)
                MensajeGuardarRegistroBeaconsBluetooth(objResul, _objR.Id);
        }
    }


    /**
     * Sends one site contact. Unlike the beacon task, it passes the whole contact object to
     * MensajeGuardarSitioContacto.
     */
    public class Async_GuardarSitioContacto extends AsyncTask<ObjWsSitioContacto, Void, ObjWsResult> {
        private ObjWsSitioContacto _objR = null;

        protected ObjWsResult doInBackground(ObjWsSitioContacto... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarSitioContacto.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarSitioContacto(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarSitioContacto.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objR != null)
                MensajeGuardarSitioContacto(objResul, _objR);
        }
    }

    /**
     * Uploads one file attached to a work report line and reports the result through
     * MensajeGuardarParteTrabajoFichero.
     */
    public class Async_GuardarParteTrabajoFichero extends AsyncTask<ObjWsParteTrabajoFichero, Void, ObjWsResult> {
        private ObjWsParteTrabajoFichero _objServ = null;

        protected ObjWsResult doInBackground(ObjWsParteTrabajoFichero... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoFichero.");
                if (p == null)
                    return null;

                _objServ = p[0];
                objResul = ws_GuardarParteTrabajoFichero(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarParteTrabajoFichero.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objServ != null) {
                int TipoServ = _objServ.TipoServicio;
                // The file is identified by report id, line number, exit flag and file number;
                // this task always passes false as the last argument.
                MensajeGuardarParteTrabajoFichero(objResul, _objServ.IdParte, _objServ.NumeroLinea, _objServ.EsSalida, _objServ.NumeroFichero, false);
            }
        }
    }


    /**
     * Sends one task GPS or state record, identified afterwards by the service row id and the line
     * row id.
     */
    public class Async_GuardarTareaGpsEstado extends AsyncTask<ObjWsTareaGpsEstado, Void, ObjWsResult> {
        private ObjWsTareaGpsEstado _objGps = null;

        protected ObjWsResult doInBackground(ObjWsTareaGpsEstado... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaGpsEstado.");
                if (p == null)
                    return null;

                _objGps = p[0];
                objResul = ws_GuardarTareaGpsEstado(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarTareaGpsEstado.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objGps != null)
                MensajeGuardarTareaGpsEstado(objResul, _objGps.RowIdServicio, _objGps.RowIdLinea);
        }
    }



    public class Async_GuardarEventosDispositivo extends AsyncTask<ParamsAsync_EventoDispositivo, Void, ObjWsResult>{
        private ParamsAsync_EventoDispositivo _objR = null;

        @Override
        protected ObjWsResult doInBackground(ParamsAsync_EventoDispositivo... p) {
            ObjWsResult objResul = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarEventosDispositivo.");
                if (p == null)
                    return null;

                _objR = p[0];
                // Only eventos and Fecha go to the server; Imei is not passed in this call.
                objResul = ws_GuardarEventosDispositivo(_objR.eventos, _objR.Fecha);

            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarEventosDispositivo.doInBackground.", e);
            }
            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // The whole parameter object is handed back, so the handler gets the same event array
            // that was sent.
            if (objResul !=  null && _objR != null)
                MensajeGuardarEventosDispositivo(objResul, _objR);
        }
    }


    /**
     * Asks the server whether an employee has a pending clock-in and answers only by broadcast.
     * The reply is sent even when the call fails.
     */
    public class Async_ExisteFichajeEmpleadoPendiente extends AsyncTask<Integer, Void, Boolean> {

        private boolean _error_ws = false;
        private int _codEmpleado = 0;

        @Override
        protected Boolean doInBackground(Integer... p) {
            // A nullable Boolean gives three outcomes: true, false, or null when there was no
            // argument, an exception occurred or the service returned null.
            Boolean bResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_ExisteFichajeEmpleadoPendiente.");
                if (p == null || p.length <= 0)
                    return null;

                // Stays 0 when the task returns early, so the broadcast then carries
                // CodigoEmpleado 0.
                _codEmpleado = p[0];
                bResul = ws_ExisteFichajeEmpleadoPendiente(p[0]);
            }
            catch (Exception e){
                _error_ws = true;
                _app.Log().LogError("Error Async_ExisteFichajeEmpleadoPendiente.doInBackground.", e);
            }
            return bResul;
        }

        @Override
        protected void onPostExecute(Boolean existe) {
            // Receivers filter on this action and must read the exact extra key FichjePendiente as
            // spelled here.
            Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
            intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
            intent.putExtra("CodigoEmpleado", _codEmpleado);

            // The extra is mapped to an int: null becomes -1, true becomes 1 and false becomes 0.
            if (existe == null)
                intent.putExtra("FichjePendiente", -1);
            else if (existe)
                intent.putExtra("FichjePendiente", 1);
            else
                intent.putExtra("FichjePendiente", 0);

            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Does the same pending clock-in check as Async_ExisteFichajeEmpleadoPendiente but runs as a
     * Runnable on a plain thread. Because of that, the broadcast is sent from the worker thread.
     */
    private class Hilo_ExisteFichajeEmpleadoPendiente implements Runnable {
        private boolean _error_ws = false;
        private int _codEmpleado = 0;

        public Hilo_ExisteFichajeEmpleadoPendiente(int codEmpleado){
            this._codEmpleado = codEmpleado;
        }

        @Override
        public void run() {
            Boolean existe;
            try {
                // For a code of zero or less the method returns without calling the server and
                // without sending any broadcast, so receivers get no reply.
                if (_codEmpleado <= 0)
                    return;

                Thread.currentThread().setName("CleanTECWS.ExisteFichajeEmpleadoPendiente");
                existe = ws_ExisteFichajeEmpleadoPendiente(_codEmpleado);

                Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
                intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
                intent.putExtra("CodigoEmpleado", _codEmpleado);

                if (existe == null)
                    intent.putExtra("FichjePendiente", -1);
                else if (existe)
                    intent.putExtra("FichjePendiente", 1);
                else
                    intent.putExtra("FichjePendiente", 0);

                mContext.sendBroadcast(intent);
            } catch (Exception e) {
                // An exception still produces a broadcast with FichjePendiente -1, so every
                // positive employee code gets exactly one reply.
                getApp().Log().LogError("Error CleanTECWS.Hilo_ExisteFichajeEmpleadoPendiente.", e);

                Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
                intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
                intent.putExtra("CodigoEmpleado", _codEmpleado);

                intent.putExtra("FichjePendiente", -1);
                mContext.sendBroadcast(intent);
            }
        }

    }


    /**
     * Requests the token seed and, on success, moves on to fetching the token itself.
     */
    private class Async_SemillaToken extends AsyncTask<Void, Void, String> {

        private boolean _error_ws = false;

        @Override
        protected String doInBackground(Void... unused) {
            // doInBackground always returns this string, never null: a null from ws_SemillaToken
            // or an exception leaves it empty.
            String token = "";

            try {
                Thread.currentThread().setName("CleanTECWS.Async_SemillaToken.");
                String s = ws_SemillaToken();

                if (s != null)
                    token = s;

            } catch (Exception e) {
                _error_ws = true;
                _app.Log().LogError("Error Async_SemillaToken.doInBackground.", e);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String semilla) {
            if (semilla == null)
                return;

            // After an error or an empty seed nothing is stored, so any seed saved earlier in _app
            // stays in place.
            if (!_error_ws) {
                if (semilla.equals(""))
                    return;

                if (!_error_ws && !semilla.equals("")) {
                    // The seed is saved in _app before ObtenerToken is called, so it is in place
                    // when the token request starts.
                    _app.Set_ws_Token_Semilla(semilla);

                    ObtenerToken();
                }
            }
        }
    }

    /**
     * Runs the same seed-then-token chain as Async_SemillaToken, but on the calling thread, so
     * ObtenerToken is also started from that thread.
     */
    private class Hilo_SemillaToken implements Runnable {

        public Hilo_SemillaToken(){
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("CleanTECWS.SemillaToken");
                String s = ws_SemillaToken();

            // A null or empty seed ends the run without touching the stored seed and without
            // requesting a token.
            if (s == null)
                return;

            if (!s.equals("")) {
                _app.Set_ws_Token_Semilla(s);

                    ObtenerToken();
                }
            }
            catch (Exception e) {
                getApp().Log().LogError("Error CleanTECWS.Hilo_SemillaToken.", e);
            }
        }
    }

    /**
     * Fetches the token and stores it together with its FechaBaja date in the application object.
     */
    private class Hilo_ObtenerToken implements Runnable {

        public Hilo_ObtenerToken(){
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("CleanTECWS.ObtenerToken");
                ObjWsToken tk = ws_ObtenerToken();
                // A null reply keeps the token stored earlier.
                if (tk == null)
                    return;

                // Token and FechaBaja are replaced together and only for a non-empty token. If
                // Token is null, the equals call throws, and the catch only logs it.
                if (!tk.Token.equals("")) {
                    getApp().Set_ws_Token(tk.Token);
                    getApp().Set_ws_Token_FechaBaja(tk.FechaBaja);
                }
            } catch (Exception e) {
                getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerToken.", e);
            }
        }
    }

    /**
     * Registers the device's Firebase token with the server. On success the token string is passed
     * to MensajeGuardarTokenFirebase.
     */
    public class Async_GuardarTokenFirebase extends AsyncTask<ObjWsTokenFirebase, Void, ObjWsResult> {
        private ObjWsTokenFirebase _objR = null;

        protected ObjWsResult doInBackground(ObjWsTokenFirebase... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTokenFirebase.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarTokenFirebase(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarTokenFirebase.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objR != null)
                MensajeGuardarTokenFirebase(objResul, _objR.Token);
        }
    }

    /**
     * Uploads a file row for an employee. The row is kept so that the handler can read the
     * CodigoEmpleado and NumeroFichero columns from it afterwards.
     */
    public class Async_GuardarFicheroEmpleado extends AsyncTask<rowTable, Void, ObjWsResult> {
        private rowTable _rowFl = null;

        protected ObjWsResult doInBackground(rowTable... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarFicheroEmpleado.");
                if (p == null)
                    return null;

                _rowFl = p[0];
                objResul = ws_GuardarFicheroEmpleado(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarFicheroEmpleado.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _rowFl != null) {
                // Reads the columns from the row passed in, not from the server result, so the
                // handler matches the result to the local row.
                MensajeGuardarFicheroEmpleado(objResul, _rowFl.getInt("CodigoEmpleado"),_rowFl.getInt("NumeroFichero"));
            }
        }
    }

    /**
     * Sends a log text to the server under a file name and reports the outcome with a toast. The
     * run happens on the thread that executes this Runnable.
     */
    public class Hilo_EnviarEmailLog implements Runnable {
        private String _nombFile;
        private String _log;
        private ParamsSyncTabla params;

        public Hilo_EnviarEmailLog(String nombFile, String log){
            _nombFile = nombFile;
            _log = log;
        }

        @Override
        public void run() {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Hilo_EnviarEmailLog");
                // An empty log skips the call, and a null log throws here and is logged; in both
                // cases objResul stays null and the not-sent toast follows.
                if (!_log.equals(""))
                    objResul = ws_EnviarEmailLog(_nombFile, _log);

            } catch (Exception e) {
                _app.Log().LogError("Error Hilo_EnviarEmailLog.run.", e);
            }

            // There are three outcomes: Guardado true gives "Email Log enviado", while Guardado
            // false or no result gives "Email Log no enviado".
            if (objResul != null){
                if (objResul.Guardado)
                    _app.myToast("Email Log enviado");
                else
                    _app.myToast("Email Log no enviado");
            }
            else
                _app.myToast("Email Log no enviado");
        }
    }

    /**
     * Calls ws_ObtenerTraducciones on its own thread. Nothing is returned or broadcast from here,
     * and failures only reach the log.
     */
    private class Hilo_ObtenerTraducciones implements Runnable {
        public Hilo_ObtenerTraducciones(){
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("CleanTECWS.ObtenerTraducciones");
                ws_ObtenerTraducciones();
            } catch (Exception e) {
                getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerTraducciones.", e);
            }
        }
    }
}
