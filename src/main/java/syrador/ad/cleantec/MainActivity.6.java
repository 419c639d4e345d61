package syrador.ad.cleantec;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends BaseActivity {

    private String _imei = "";
    private long _lastServ = 0;
    private ObjServicio objServ = null;
    private CleanTECWS wsClt = null;
    private boolean _act_LServPend = false;
    private boolean _act_LServComp = false;
    private boolean _act_FichajeEmpl = false;
    private String _fl_apk = "";
    private boolean _disable_nfc = false;
    private boolean _cSvPendNfc = false;
    private boolean _cSvPendNfcNoFut = false;
    private boolean _cerr1SvPendNfc = false;
    private boolean _abrir1SvPendNfc = false;
    private CleanTECApp _app = null;
    private boolean _termReg = false;
    private boolean _bloqAccSinFichEmpl= false;  //No se permitirá efectuar registros sino hay un fichaje de empleado pendiente.
    private boolean _conFichjEntd= false;   // ¿Hay un fichaje entrada pendiente de cerrar?
    private int _tipServDef = 0;
    private boolean _crearNfc1Lect = false;
    private long _ultLectTarj = 0;  //Ultima vez que se leyó tarjeta.
    private int _intvNfc_NewSvc = 0;

    private void ProcesarQrConfig(String fuente)
    {
        try
        {
            if(fuente.equals(""))
                return;
            //Debe empezar con "url:"
            if(fuente.indexOf("url:") != 0)
                return;
            int ini = 4;
            int fin = fuente.indexOf("\n", ini);
            if(fin <= 0)
                return;
            String url = fuente.substring(ini,fin);
            getApp().SetWsUrl(url);

            //Dirección servidor alternativo.
            ini = fuente.indexOf("url_backup:", fin);
            if(ini > 0)
            {
                ini = ini + 11;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    url = fuente.substring(ini, fin).trim();
                    getApp().SetWsUrlBackup(url);
                }
            }

            //usuario
            ini = fuente.indexOf("ws_user:", fin);
            if(ini > 0)
            {
                ini = ini + 8;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String vUser = fuente.substring(ini, fin).trim();
                    getApp().SetWsUser(vUser);
                }
            }
            //ws pass
            ini = fuente.indexOf("ws_pass:", fin);
            if(ini > 0)
            {
                ini = ini + 8;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String ws_pass = fuente.substring(ini, fin).trim();
                    try{
                        if(!ws_pass.equals("")) ws_pass = new TrippleDes().decrypt(ws_pass);}catch (Exception ex){}
                    getApp().SetWsPass(ws_pass);
                }
            }
            //Hash hacia la aplicación
            ini = fuente.indexOf("app_pass_hash:", fin);
            if(ini > 0)
            {
                ini = ini + 14;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String app_pass_hash = fuente.substring(ini, fin).trim();
                    getApp().SetAppPassHash(app_pass_hash);
                }
            }
            //Contraseña de la aplicación
            ini = fuente.indexOf("app_pass:", fin);
            if(ini > 0)
            {
                ini = ini + 9;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String app_pass_hash = fuente.substring(ini, fin).trim();
                    try{
                        if(!app_pass_hash.equals("")) app_pass_hash = new TrippleDes().decrypt(app_pass_hash);}catch (Exception ex){}
                    getApp().SetAppPass(app_pass_hash);
                }
            }
            //Código de emparejamiento
            ini = fuente.indexOf("CodigoEmparejamiento:", fin);
            if(ini > 0)
            {
                ini = ini + 21;
                fin = fuente.indexOf("\n", ini);
                if(fin > 0)
                {
                    String CodigoEmparejamiento = fuente.substring(ini, fin).trim();
                    getApp().SetCodigoEmparejamiento(CodigoEmparejamiento);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error ProcesarQrConfig." ,ex);
        }

    }

    private void MensajeUpdteApk( Intent intent )
    {
        if(intent == null)
            return;
        try{
            if(intent.getStringExtra("apk") == null)
                return;
            if(!intent.getStringExtra("apk").equals("")){
                _fl_apk = intent.getStringExtra("apk");
                Button btUpdteApk = (Button)findViewById(R.id.btUpdateApk);
                btUpdteApk.setVisibility(View.VISIBLE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ActualizarAplicacion"))
                {
                    Button bt = (Button)findViewById(R.id.btUpdateApk);
                    bt.setVisibility(View.GONE);
                }
                if(!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_lanzar_apk_auto))
                    return;     //No se lanza al actualizar.
                if(Build.VERSION.SDK_INT >= 24){
                    File file = new File(getApplicationContext().getFilesDir(), "");
                    File nuevoAPK = new File(file, _fl_apk);
                    nuevoAPK.setReadable(true, false);
                    Uri uri1 = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", nuevoAPK); // ubicamos nuestro archivo apk a travéz del provider de la api 24.
                    Intent intent1 = new Intent(Intent.ACTION_INSTALL_PACKAGE); // ejecutamos la acción de instalar el paquete
                    intent1.setData(uri1);
                    intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent1);
                }else{
                    //Lanzar APK
                    String nArchivo =  _fl_apk;
                    String rutaArchivo = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + nArchivo;
                    Intent miIntent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(rutaArchivo);
                    miIntent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    startActivity(miIntent);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MensajeUpdteApk." ,ex, true);
        }
    }

    private void MensajeWebService( Intent intent )
    {
        if(intent == null)
            return;
        try{
            if(intent.getStringExtra("InfoSitio") != null){
                if(intent.getStringExtra("InfoSitio").equals("1"))
                {
                    String sCodigo = intent.getStringExtra("Codigo");
                    if(sCodigo.equals("anyType{}")) sCodigo = "";
                    String sDescripcion = intent.getStringExtra("Descripcion");
                    String sCodigoI = intent.getStringExtra("CodigoInterno");
                    Integer idSitio = Integer.parseInt(sCodigoI);
                    TextView info = (TextView)findViewById(R.id.txtWs);
                    info.setText( getString(R.string.lb_sitio) + ": " + sCodigo + " : " + sDescripcion);
                    if(!sCodigo.equals("") && idSitio > 0){
                        GuardarServicio(intent.getStringExtra("CodigoAlternativo"));
                    }
                }
            } else if(intent.getStringExtra("GuardarServicio") != null){
                if(intent.getStringExtra("GuardarServicio").equals("1"))
                {
                    String sMensaje = intent.getStringExtra("Mensaje");
                    String sGuardado = intent.getStringExtra("Guardado");
                    TextView info = (TextView)findViewById(R.id.txtWs);
                    info.setText( getString(R.string.msg_guardar_servicio) + ".: " + sGuardado + "; " + sMensaje);
                    if(sGuardado.equals("false")) {
                        TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                        txtObserv.setText("");
                        txtObserv.setVisibility(View.GONE);
                        Button btHorario = (Button)findViewById(R.id.btHora);
                        btHorario.setVisibility(View.GONE);
                    }
                    if(intent.getStringExtra("Salida").equals("1"))
                        objServ = null;
                }
            } else if(intent.getStringExtra("parametros_actualizados") != null){
                if(intent.getStringExtra("parametros_actualizados").equals("1"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ParametrosCleanTEC();
                        }
                    });
                }
            } else if(intent.getStringExtra("ImeiValido") != null) {
                if(intent.getStringExtra("ImeiValido").equals("1"))
                {
                    String numTlf = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
                    String strValImei = "IMEI: " + _imei;
                    if(!numTlf.equals(""))
                        strValImei = strValImei + " [" + numTlf + "]";
                    TextView lbImei = (TextView) findViewById(R.id.lbImei);
                    if(!intent.getStringExtra("Valido").equals("1")){
                        strValImei += " (NO REGISTRADO)";
                        _termReg = false;
                    }else
                        _termReg = true;
                    lbImei.setText(strValImei);
                }
            } else if(intent.getStringExtra("Asociar_TagSitio") != null){
                if(intent.getStringExtra("Asociado").equals("1"))
                {
                    String strTag = intent.getStringExtra("CodigoTag");
                    int idSitio = intent.getIntExtra("IdSitio", 0);
                    getApp().dbFunc().Asociar_TagSitio(strTag, idSitio);
                }
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MensajeWebService." ,ex, true);
        }
    }

    public void NotificacionToast( String mensaje)
    {
        try{
            if(mensaje.equals(""))
                return;
            Toast.makeText(getApplicationContext(),
                    mensaje,Toast.LENGTH_LONG).show();
        }catch (Exception ex)
        {
            getApp().Log().LogError("Error NotificacionToast.", ex);
        }
    }

    private void GuardarServicio( String TNfc )
    {
        try{
            if(TNfc.equals("")) return;
            Boolean bEntrada = true;
            if(objServ == null)
                objServ=new ObjServicio();
            else if(!objServ.TNfc.equals(TNfc))
                objServ=new ObjServicio();
            else{
                Calendar c = Calendar.getInstance();
                c.setTime(objServ.HFin);
                if(c.get(Calendar.YEAR) >= 2013){
                    objServ=new ObjServicio();
                }else{
                    bEntrada = false;
                    //Evitar registro rápido.
                    if(SystemClock.elapsedRealtime() - _lastServ < 5005)
                        return;
                }
            }
            _lastServ = SystemClock.elapsedRealtime();
            if(bEntrada){
                TimeZone tz = TimeZone.getDefault();
                Date now = new java.util.Date();
                int offsetFromUtc = tz.getOffset(now.getTime());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MILLISECOND, offsetFromUtc);
                objServ.HIni = c.getTime();
                objServ.Imei = _imei;
                objServ.TNfc = TNfc;
                TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                txtObserv.setText("");
                txtObserv.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Button btHorario = (Button)findViewById(R.id.btHora);
                btHorario.setVisibility(View.VISIBLE);
                btHorario.setText(getString(R.string.lb_entrada) + ": " + sdf.format(now));
                btHorario.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x0077FF00));
            }else{
                TimeZone tz = TimeZone.getDefault();
                Date now = new java.util.Date();
                int offsetFromUtc = tz.getOffset(now.getTime());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MILLISECOND, offsetFromUtc);
                objServ.HFin = c.getTime();
                TextView txtObserv = (TextView)findViewById(R.id.txtObserv);
                objServ.Observ = txtObserv.getText().toString();
                txtObserv.setText("");
                txtObserv.setVisibility(View.GONE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Button btHorario = (Button)findViewById(R.id.btHora);
                btHorario.setVisibility(View.VISIBLE);
                btHorario.setText(getString(R.string.lb_salida) + ": " + sdf.format(now));
                btHorario.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00FF2000));
            }
            if(wsClt == null)
                wsClt = new CleanTECWS(getApplicationContext());
            wsClt.GuardarServicio(objServ,true);
            if(bEntrada) {
                getApp().Set_ObjetoServico(objServ);
            }else{
                getApp().Set_ObjetoServico(null);
            }
        }catch (Exception ex)
        {
            getApp().Log().LogError("Error Mail.GuardarServicio." ,ex, true);
        }
    }

    private void resolveIntent(Intent intent) {
        try{
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                if (_disable_nfc) return;   //El dispositivo ha sido deshabilitado.
                //No se permitirá efectuar registros sino hay un fichaje de empleado pendiente.
                if(_bloqAccSinFichEmpl && !_conFichjEntd) return; //No se permitirá.
                //Evitar lecturas rápidas de errores de lectura
                if(_ultLectTarj > 0 && SystemClock.elapsedRealtime() - _ultLectTarj < 1000) return;
                _ultLectTarj = SystemClock.elapsedRealtime();
                String strTNfc = getApp().nfcPars().procesarIntent(intent);
                //Se introduce en rutina global.
                InterpretarCodigoBarras(strTNfc, true);
            }
        }catch (Exception e){
            getApp().Log().LogError("Error MainActivity.resolveIntent." ,e, true);
        }
    }

    private void InterpretarCodigoBarras( String sCodBarra)
    {
        InterpretarCodigoBarras(sCodBarra, "");
    }

    private void InterpretarCodigoBarras( String sCodBarra, boolean bNFC)
    {
        InterpretarCodigoBarras(sCodBarra, "", bNFC);
    }

    private void InterpretarCodigoBarras( String sCodBarra, String sCodAlt )
    {
        InterpretarCodigoBarras(sCodBarra, sCodAlt, false);
    }

        //sCodAlt  informar alternativo. (Texto del QR).  //Se recibe código informado en el QR.
    private void InterpretarCodigoBarras( String sCodBarra, String sCodAlt, boolean bNFC )
    {
        try{
            if(sCodBarra == null || sCodBarra.equals("") )
                return;
            if(_act_LServPend)
                return;
            if(_act_FichajeEmpl)    //Se está capturando el código de un empleado para el fichaje.
                return;
            if(_act_LServComp)
                return;
            if(_abrir1SvPendNfc){
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0){
                    List<rowTable> listSSPend;
                    if(oSitio.TipoServicio > 0)
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, oSitio.TipoServicio);
                    else
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio);
                    if (listSSPend != null) {
                        if (listSSPend.size() >= 1 ) {
                            ActualizarPosicionGps();
                            //Se abre directamente el primer servicio pendiente.
                            rowTable rowSP = listSSPend.get(0);
                            MostrarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"));
                            return;
                        }
                    }
                }
            }else if(_cSvPendNfc || _cerr1SvPendNfc){
                //Al leer la tarjeta NFC, si hay un solo servicio pendiente que coincida con el sitio, se cierra directamente.
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0) {
                    List<rowTable> listSSPend;
                    if (oSitio.TipoServicio > 0)
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, oSitio.TipoServicio, _cSvPendNfcNoFut);
                    else
                        listSSPend = getApp().dbFunc().Ids_ServicosPendientes_Sitio(oSitio.IdSitio, _cSvPendNfcNoFut);
                    if (listSSPend != null) {
                        if (listSSPend.size() == 1 || (listSSPend.size() > 1 && _cerr1SvPendNfc)) { //Se añade si está activa opción de cerrar 1 servicio pendiente.
                            ActualizarPosicionGps();
                            rowTable rowSP = listSSPend.get(0);
                            //Revisar si tiene cuestionario asignado.
                            if (getApp().dbFunc().ServicioPendConCuestionario(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"))) {
                                MostrarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"));
                                return;
                            }
                            //Se finaliza el servicio directamente.
                            if (_app.dbFunc().FinalizarServicioPendiente(rowSP.getString("Serie"), rowSP.getInt("Numero"), rowSP.getInt("NumeroServicio"), true)) {
                                String strMens = getResources().getString(R.string.msg_servicio_pendiente_finalizado) + "\n"
                                    + _app.dbFunc().texto_Sitio(oSitio.IdSitio);
                                _app.myToast(strMens);
                                getApp().SonidoNotificacion();
                            }
                            return;
                        }else if(listSSPend.size() > 1){
                            MostrarLServiciosPendientes(4003, oSitio.IdSitio, oSitio.TipoServicio);
                            return;
                        }else if(listSSPend.size() == 0){
                            List<rowTable> listSSEspr;
                            listSSEspr = getApp().dbFunc().Ids_ServicosEnEspera_Sitio(oSitio.IdSitio, oSitio.TipoServicio);
                            if(listSSEspr != null && listSSEspr.size() > 0){
                                MostrarAltaServicio(listSSEspr.get(0).getInt("IdTarea"), true);
                                return;
                            }
                        }
                    }
                }
            }

            if(_crearNfc1Lect) {
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0){
                    if(oSitio.TipoServicio > 0 || _tipServDef > 0){
                        ActualizarPosicionGps();
                        if(oSitio.TipoServicio > 0) {
                            if(CrearServicioNfc(oSitio.IdSitio, oSitio.TipoServicio))
                                return;
                        } else {  //Si el sitio no tiene tipo de servicio, usaremos el que tenga definido por defecto.
                            if(CrearServicioNfc(oSitio.IdSitio, _tipServDef))
                                return;
                        }
                    }
                }
            }
            //Se debe verificar el intervalo desde el último servicio registrado en el sitio.
            if(_intvNfc_NewSvc > 0){
                ObjSitioTipoServicio oSitio = getApp().dbFunc().IdSitio_CodigoBarras(sCodBarra, sCodAlt);
                if(oSitio != null && oSitio.IdSitio > 0) {
                    Date dUltServ = getApp().dbFunc().UlimtaHora_ServicioRegistrado(oSitio.IdSitio);
                    if (dUltServ != null && !dUltServ.equals((new FechaVacia()).getDate())) {
                        long diff = (new java.util.Date()).getTime() - dUltServ.getTime();
                        long diffM = diff / 1000 / 60;
                        if(diffM < _intvNfc_NewSvc){
                            String strMens = getResources().getString(R.string.msg_no_transcurrido_intervalo) + "; " + String.valueOf(_intvNfc_NewSvc);
                            getApp().myToast(strMens);
                            getApp().SonidoNotificacion();
                            return;
                        }
                    }
                }
            }
            MostrarAltaServicio(-1, sCodBarra, SystemClock.elapsedRealtime());
        }catch (Exception ex) {
            getApp().Log().LogError("Error MainActivity.InterpretarCodigoBarras." ,ex, true);
        }
    }

    //Muestra el bóton para actualizar aplicación.
    private void MostrarBotonUpdate()
    {
        try{
            Button btUpdteApk = (Button)findViewById(R.id.btUpdateApk);
            if(btUpdteApk != null) {
                btUpdteApk.setVisibility(View.VISIBLE);
                if(!getApp().dbFunc().OpcionInicio_Habilitada("ActualizarAplicacion"))
                    btUpdteApk.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error MainActivity.MostrarBotonUpdate." ,ex, true);
        }
    }

    private void ParametrosCleanTEC( )
    {
        ParametrosCleanTEC(false);
    }

}
