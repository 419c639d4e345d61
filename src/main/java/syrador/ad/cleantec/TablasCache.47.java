package syrador.ad.cleantec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapObject;

public class TablasCache {
    private CleanTECApp _app;
    public class ParamsActualizarTabla{
        public SoapObject soapParams = null;
        public String nombreTabla = "";
        public Boolean tablaUnica = false;
    }
    private class ParamsDescarga{
        public String urlDescarga = "";
        public String nombFichero = "";
    }


    private class tareaDescargaFicheroWs2 extends AsyncTask<ParamsDescarga, Void, String> {

        private String _urlFichero = "";
        private String _carpeta = "";
        private String _nombFl = "";

        @Override
        protected String doInBackground(ParamsDescarga... vParams) {
            HttpURLConnection urlConnection = null;
            try{
                Thread.currentThread().setName("TablasCache.tareaDescargaFicheroWs2.");
                if(vParams==null)
                    return null;
                String urlWs = _app.wsUrl();
                String urlDatos = vParams[0].urlDescarga;
                if(urlDatos.equals(""))
                    return null;
                // The download URL is the folder of wsUrl plus urlDescarga, so wsUrl must contain
                // a "/". For example, "a/b/ws.asmx" with "f.ashx?id=3" gives "a/b/f.ashx?id=3".
                // Device and token are appended with "&", so urlDescarga must already carry a
                // query string.
                String urlFichero = urlWs.substring(0, urlWs.lastIndexOf("/")) + "/" + urlDatos;
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio))
                    urlFichero = urlFichero + "&IdDevice" + "=" + _app.GetDeviceId() + "&token" + "=" + _app.get_ws_Token();
                _urlFichero = urlFichero;
                _carpeta = _app.CarpetaFicheros();
                _nombFl = vParams[0].nombFichero;
                File ficheroMedia = new File(_carpeta + "/" + _nombFl);
                URL url = new URL(_urlFichero);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 180000 ms, which is 3 minutes for the connect and 3 minutes
                // for each read.
                urlConnection.setReadTimeout(180000);
                urlConnection.setConnectTimeout(180000);
                //autenticación del webService
                if(!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                    String userCredentials = _app.wsUser() + ":" + _app.wsPass();
                    // The header is sent only when both user and password are non-empty. For
                    // example, "u:p" in UTF-8 becomes "Basic dTpw".
                    urlConnection.setRequestProperty("Authorization", "Basic " + javax.xml.bind.DatatypeConverter.printBase64Binary(userCredentials.getBytes("UTF-8")));
                }
                if(urlConnection.getResponseCode() == 200){
                    InputStream stream = urlConnection.getInputStream();
                    // FileOutputStream truncates any existing file with the same name in
                    // CarpetaFicheros.
                    FileOutputStream out = new FileOutputStream(ficheroMedia);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = stream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                }
                urlConnection.disconnect();
                // A non-200 reply writes no file, and a missing file has length 0, so this returns
                // null. Only a non-empty file yields its path.
                if(ficheroMedia.length() > 0)
                    return _carpeta + "/" + _nombFl;
                else
                    return null;
            }catch(Exception ex)
            {
                //El token no se escribe en el log
                String urlLog = _urlFichero.contains("&token=") ? _urlFichero.substring(0, _urlFichero.indexOf("&token=")) : _urlFichero;
                _app.Log().LogError("Error tareaDescargaFicheroWs2.doInBackground ("+ urlLog +").", ex);
                //Borrar fichero en caso de error.
                try {
                    // Folder and name are only set after the URL is built, so an error before that
                    // point deletes nothing.
                    if(!_carpeta.equals("") && !_nombFl.equals("")){
                        File f = new File(_carpeta + "/" + _nombFl);
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }catch(Exception e){
                    //sin problema
                }
                return null;
            }finally {
                // This also closes the connection when an exception skips the disconnect in the
                // try block.
                if(urlConnection != null)
                    urlConnection.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String fichero){
        }
    }

    /**
     * The URL, including the token, is built in the constructor on the calling thread, not when
     * run() executes. If app or params are null, or urlDescarga is empty, the fields stay empty
     * and run() does nothing.
     */
    private class tareaDescargaFicheroWs_Hilo implements Runnable{

        CleanTECApp _app = null;
        private String  _urlFichero = "";
        private String  _carpeta = "";
        private String  _nombFl = "";
        private String _fichDescarg = "";

        public tareaDescargaFicheroWs_Hilo(CleanTECApp app, ParamsDescarga vParams){
            Thread.currentThread().setName("TablasCache.tareaDescargaFicheroWs_Hilo.");
            if(app == null || vParams == null)
                return;
            _app = app;
            String urlWs = _app.wsUrl();
            String urlDatos = vParams.urlDescarga;
            if(urlDatos.equals(""))
                return;
            _urlFichero = urlWs.substring(0, urlWs.lastIndexOf("/")) + "/" + urlDatos;
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio))
                _urlFichero = _urlFichero + "&IdDevice" + "=" + _app.GetDeviceId() + "&token" + "=" + _app.get_ws_Token();
            _carpeta = _app.CarpetaFicheros();
            _nombFl = vParams.nombFichero;
        }

        /**
         * This returns "" until run() has received a 200 reply and closed the file.
         */
        public String FicheroDescargado(){ return _fichDescarg; }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try{
                if(_app == null || _urlFichero.equals("") || _nombFl.equals(""))
                    return;
                File ficheroMedia = new File(_carpeta + "/" + _nombFl);
                URL url = new URL(_urlFichero);
                urlConnection = (HttpURLConnection) url.openConnection();
                //autenticación del webService
                if(!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                    String userCredentials = _app.wsUser() + ":" + _app.wsPass();
                    urlConnection.setRequestProperty("Authorization", "Basic " + javax.xml.bind.DatatypeConverter.printBase64Binary(userCredentials.getBytes("UTF-8")));
                }
                if(urlConnection.getResponseCode() == 200){
                    InputStream stream = urlConnection.getInputStream();
                    FileOutputStream out = new FileOutputStream(ficheroMedia);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = stream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    // The path is set only after the whole body is written and the stream closed.
                    _fichDescarg = _carpeta + "/" + _nombFl;
                }
                urlConnection.disconnect();
            }catch(Exception ex)
            {
                if(_app != null)
                    _app.Log().LogError("Error tareaDescargaFicheroWs_Hilo.run.", ex);
                //Borrar fichero en caso de error.
                try {
                    if(!_carpeta.equals("") && !_nombFl.equals("")){
                        File f = new File(_carpeta + "/" + _nombFl);
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }catch(Exception e){
                    //sin problema
                }
            }finally {
                if(urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    public class tareaDescargaFicheroWs extends AsyncTask<String, Void, byte[]> {

        @Override
        protected byte[] doInBackground(String... vstrParams) {
            HttpURLConnection urlConnection = null;
            try{
                Thread.currentThread().setName("TablasCache.tareaDescargaFicheroWs.");
                String urlWs = _app.wsUrl();
                // A null or empty argument array, or an empty first argument, returns null without
                // connecting.
                String urlDatos = (vstrParams != null && vstrParams.length > 0) ? vstrParams[0] : "";
                if(urlDatos.equals(""))
                    return null;
                urlWs = urlWs.substring(0, urlWs.lastIndexOf("/")) + "/" + urlDatos;
                if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio))
                    urlWs = urlWs + "&IdDevice" + "=" + _app.GetDeviceId() + "&token" + "=" + _app.get_ws_Token();
                URL url = new URL(urlWs);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(180000);
                urlConnection.setConnectTimeout(180000);
                //autenticación del webService
                if(!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                    String userCredentials = _app.wsUser() + ":" + _app.wsPass();
                    urlConnection.setRequestProperty("Authorization", "Basic " + javax.xml.bind.DatatypeConverter.printBase64Binary(userCredentials.getBytes("UTF-8")));
                }
                // The stream stays null unless the reply is 200. So null means no download, while
                // a 200 reply with an empty body gives a zero-length array.
                ByteArrayOutputStream stream = null;
                if(urlConnection.getResponseCode() == 200){
                    InputStream is = urlConnection.getInputStream();
                    stream = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        stream.write(buf, 0, len);
                    }
                }
                urlConnection.disconnect();
                if(stream != null)
                    return stream.toByteArray();
                else
                    return null;
            }catch(Exception ex){
                _app.Log().LogError("Error tareaDescargaFicheroWs.doInBackground.", ex);
                return null;
            }finally {
                if(urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(byte[] ficheroWs){
        }
    }

    /**
     * This runs ActualizarTabla off the UI thread, then reports the outcome to the app on the UI
     * thread.
     */
    public class ActualizarTablaTask extends AsyncTask<ParamsActualizarTabla, Void, Boolean> {
        private String _nombreTabla = "";
        private Boolean _tablaUnica = false;

        @Override
        protected Boolean doInBackground(ParamsActualizarTabla... vParams) {
            Thread.currentThread().setName("TablasCache.ActualizarTablaTask.");
            boolean tablaSyncOk = false;
            // Without parameters the result is false and the table name stays "". It is still
            // reported as a failed sync.
            if((vParams != null) && (vParams.length > 0)) {
                _nombreTabla = vParams[0].nombreTabla;
                _tablaUnica = vParams[0].tablaUnica;
                Thread.currentThread().setName ("TablasCache.ActualizarTablaTask: " + _nombreTabla);
                tablaSyncOk = ActualizarTabla(vParams[0].soapParams, vParams[0].nombreTabla);
            }
            return tablaSyncOk;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // doInBackground always returns a non-null Boolean, so this call always happens.
            if(result != null)
                _app.TablaSincronizada(_nombreTabla, result, _tablaUnica);

        }
    }

    /**
     * This wraps ProcesarJsonProductosWs so it can be posted to the main looper.
     */
    private class Hilo_ProcesarJsonProductosWs implements Runnable{
        String _xml;
        public Hilo_ProcesarJsonProductosWs(String xml){_xml = xml;}
        @Override
        public void run(){ProcesarJsonProductosWs(_xml);}
    }

    private class Hilo_CargaProductosWS implements Runnable{
        String _urlWS;
        public Hilo_CargaProductosWS(String vUrlWS){
            _urlWS = vUrlWS;
        }
        @Override
        public void run(){
            String jsonXML = "";
            HttpURLConnection urlConnection = null;
            try
            {
                // With no URL or no connection, receivers of "ws_productos_fin" get ok=false and
                // zero records, and nothing is downloaded.
                if(_urlWS == null || _urlWS.equals("") || !getApp().CheckInternet()){
                    Intent intent = new Intent("syrador.ad.cleantec.ws_productos_fin");
                    intent.putExtra("ok", false);
                    intent.putExtra("numRegistros", 0);
                    getApp().sendBroadcast(intent);
                    return;
                }
                URL url = new URL( _urlWS);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so the lines are joined with no separator
                        // between them.
                        jsonXML = jsonXML + line;
                    }
                    in.close();
                }
                urlConnection.disconnect();
                //Procesar el JSON en el hilo principal.
                Handler h = new Handler(getApp().getMainLooper());
                // An uptime of 11 ms is already in the past, so the Handler runs the task at the
                // next turn of the main loop. A non-200 reply still posts an empty string for
                // processing.
                h.postAtTime(new Hilo_ProcesarJsonProductosWs(jsonXML), 11);
            } catch (Exception ex) {
                getApp().Log().LogError("Error Hilo_CargaProductosWS.run.", ex);
                // A failure is recorded in the sync info and sent as the same ok=false broadcast
                // as the early exit.
                ActualizarInfoSync("Productos_WS", 0, true);
                Intent intent = new Intent("syrador.ad.cleantec.ws_productos_fin");
                intent.putExtra("ok", false);
                intent.putExtra("numRegistros", 0);
                getApp().sendBroadcast(intent);
            }finally {
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * This is the AsyncTask form of Hilo_CargaProductosWS. It sends no broadcast of its own, and
     * onPostExecute processes the result on the UI thread even when it is "".
     */
    private class tareaCargaProductosWS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... vWSUrl) {
            String jsonXML = "";
            // An empty array reaches vWSUrl[0] inside the try, so the catch logs it and "" is
            // returned.
            if(vWSUrl == null) return jsonXML;
            HttpURLConnection urlConnection = null;
            try
            {
                // With no connection, "" is returned without recording anything in the sync info.
                if(!getApp().CheckInternet()) return jsonXML;
                URL url = new URL( vWSUrl[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonXML = jsonXML + line;
                    }
                    in.close();
                }
            } catch (Exception ex) {
                getApp().Log().LogError("Error TablasCache.tareaCargaProductosWS.", ex);
                ActualizarInfoSync("Productos_WS", 0, true);
            }finally {
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
            return jsonXML;
        }

        @Override
        protected void onPostExecute(String jsonXML){
            ProcesarJsonProductosWs(jsonXML);
        }
    }
}
