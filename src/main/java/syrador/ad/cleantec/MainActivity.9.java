package syrador.ad.cleantec;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import syrador.ad.cleantec.Objetos.ObjTarea;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Main screen: shows or hides start buttons based on terminal parameters and fichaje state,
 * requests permissions, and opens the list, login and fichaje screens.
 */
public class MainActivity extends BaseActivity {
	
	private boolean _disable_nfc = false;
	private boolean _no_alta_serv = false;
	private boolean _bloqSvcSinLoc = false;
	private boolean _soporta_nfc = false;

	private CleanTECApp _app = null;
	
	private boolean _crear_servc = true;
    private boolean _bloqAccSinFichEmpl = false;
    private boolean _conFichjEntd = false;
    /**
     * Random tag from 0 to 99998, used only to tell activity instances apart in debug logs.
     */
    private int _idActvd = new Random().nextInt(99999);


    private long _LastFichajeHuella = 0;

    private void MostrarFichajeHuella(boolean withDelay) {
        try {
            // Returns only when all four conditions hold: no scanner object, not a fixed clock-in
            // terminal, not a ZK tablet, and the without-reader parameter off.
            if( getApp().mFScanner() == null && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeFijo)
                     && !getApp().EsTabletZk() && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SinLectorHuellas) )
                return;

            // Evita abrir el fichaje dos veces en menos de 2 segundos.
            if( _LastFichajeHuella > 0 && withDelay ) {
                // The two-second window applies only to delayed calls. An immediate call always
                // opens the screen but still resets the timestamp below.
                if (((double) (SystemClock.elapsedRealtime() - _LastFichajeHuella)) / 1000d < 2) {
                    if( getApp().logDebug() )
                        getApp().Log().LogDebug("DBG.ActivityMain.MostrarFichajeHuella (No); " + String.valueOf(_idActvd) );
                    return;
                }
            }

            _LastFichajeHuella = SystemClock.elapsedRealtime();

            Intent intent = new Intent(MainActivity.this, ActivityFichajeHuella.class);
            if( withDelay )
                intent.putExtra("Delay", true);
            // REORDER_TO_FRONT brings an already running ActivityFichajeHuella forward instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 4117);

            if( getApp().logDebug() )
                getApp().Log().LogDebug("DBG.ActivityMain.MostrarFichajeHuella; " + String.valueOf(_idActvd) );
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.MostrarFichajeHuella.", ex);
        }
    }

    private void ModifyHeight(Button bt, Double Factor){
    	try {
    		// Only fixed heights are scaled. MATCH_PARENT and WRAP_CONTENT are negative and
    		// skipped. Example: 120 px with factor 1.5 gives 180 px. A factor of 0.001 truncates
    		// to 0 and leaves the height unchanged. A null Factor fails on unboxing and is logged.
    		if( bt==null || Factor<=0 || Factor==1 )
    			return;
    		ViewGroup.LayoutParams params = bt.getLayoutParams(); 
    		if( params.height>0 ) {
    			int newHeight = (int)(((double)params.height)*Factor);
    			if( newHeight > 0 ){
   		         params.height = newHeight;
   		         bt.setLayoutParams(params);
    			}
    		}
    	} catch (Exception e) {
    		_app.Log().LogError("Error ActivityMain.ModifyHeight.", e);
    	}
    }

    private void ModifyHeight(LinearLayout ll, Double Factor){
        try {
            // Same rules as the Button overload: only positive fixed heights, and a result of 0 is
            // ignored.
            if( ll==null || Factor<=0 || Factor==1 )
                return;
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            if( params.height>0 ) {
                int newHeight = (int)(((double)params.height)*Factor);
                if( newHeight > 0 ){
                    params.height = newHeight;
                    ll.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityMain.ModifyHeight.", e);
        }
    }

    private void ComprobarBloqAccFichajeEntrada(boolean force, boolean SoloSombrear){
        try {
            // When the block is not enabled and not forced, nothing runs. The next check evaluates
            // the left operand first, so it compares the previous fichaje state with the fresh one
            // and stores the fresh one in the same step.
            if( !_bloqAccSinFichEmpl && !force )
                return;

            // Sale si el estado del fichaje de entrada no ha cambiado.
        	if( _conFichjEntd == (_conFichjEntd = getApp().dbFunc().HayFichajeEntradaEmpleado()) && !force )
                return;

            // _conFichjEntd has already been refreshed at this point, so a call with SoloSombrear
            // false only updates the state and leaves every button untouched.
            if( !SoloSombrear )
                return;

            Button btAltaServicio = (Button) findViewById(R.id.btAltaServicio);
            if( btAltaServicio!=null ) {
                boolean val_no_servicios = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_altaserv);
                // _no_alta_serv is updated only when the parameter value changes. Both branches
                // hide the button under the same three conditions, only tested in a different
                // order.
                if( val_no_servicios != _no_alta_serv ) {
                    _no_alta_serv = val_no_servicios;
                    if (_no_alta_serv && _soporta_nfc && !_disable_nfc)
                        btAltaServicio.setVisibility(View.GONE);

                    else if (!_crear_servc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        btAltaServicio.setVisibility(View.GONE);
                    else
                        btAltaServicio.setVisibility(View.VISIBLE);
                }
                else {
                    if (!_crear_servc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_no_alta_serv && _soporta_nfc && !_disable_nfc)
                        btAltaServicio.setVisibility(View.GONE);
                    else if (_bloqAccSinFichEmpl && !_conFichjEntd)
                        btAltaServicio.setVisibility(View.GONE);
                    else
                        btAltaServicio.setVisibility(View.VISIBLE);

                }

                // This runs last, so a disabled start option hides the button even if a branch
                // above made it visible.
                if( !getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio") )
                    btAltaServicio.setVisibility(View.GONE);
            }

            Button btListaServicios = (Button) findViewById(R.id.btListaServicios);
            if( btListaServicios!=null ){
                if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ) || !_crear_servc )
                    btListaServicios.setVisibility(View.GONE);
                else if( _bloqAccSinFichEmpl && !_conFichjEntd )
                    btListaServicios.setVisibility(View.GONE);
                else
                    btListaServicios.setVisibility(View.VISIBLE);

                // Runs after the visibility rules so that a disabled start option always wins.
                if( !getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios") )
                    btListaServicios.setVisibility(View.GONE);
            }

            ComprobarBotonFichaje();
            ComprobarBotonFichajeIdetif();

            ComprobarBotonServPendientes();
            ComprobarBotonPartesServPendientes();
            ComprobarBotonListaPartesServ();

            ComprobarBotonCargaDescarga();
            ComprobarBotonListaCargasDescargas();

            ComprobarBotonLFichajes();
            ComprobarBotonHistFichajes();
            ComprobarBotonRevisarFichajes();

            ComprobarBotonPlanos();
            ComprobarBotonRecorridos();
            ComprobarBotonLServCompl();
            ComprobarBotonFinServc();
            ComprobarBotonEntregaProductos();
            ComprobarBotonCerrarIncd();

            ComprobarBotonAsignServc();
            ComprobarBotonAsignEmpldServc();
            ComprobarBotonRegistrarHuellas();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityMain.ComprobarBloqAccFichajeEntrada.", ex);
        }
    }

    private void MostrarLSeguimientoIncidencias(){
        try {
            String Sql = "SELECT ( I.Serie || '/' || I.Numero ) AS Incidencia, ST.Descripcion AS Sitio, " +
                    " strftime( '%d/%m', I.FechaApertura ) AS Fecha, " +
                    " \tTI.Descripcion AS Incidencia, ";
            // The CASE uses alias G, which exists only when the GruposEstados_Estados join below
            // is added. Both places must keep the same 4.4 version condition.
            if( _app.DBVersion()>=4.4 )     //  Grupos de Estados.
                Sql += " CASE WHEN I.GrupoEstados > 0 THEN G.Estado ELSE E.Estado END AS Estado, ";
            else
                Sql += " E.Estado, ";
            Sql += " I.Observaciones ";

            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Incidencias) )
            {
                String nCodSeg = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);
                // With an empty parameter the column keeps its own name. Otherwise the parameter
                // text becomes the column header.
                if( nCodSeg.equals("") )
                    Sql += " , I.CodigoSeguimiento ";
                else
                    Sql += " , I.CodigoSeguimiento AS [" + nCodSeg + "] ";
            }

            Sql += " FROM Incidencias AS I ";
            Sql += " LEFT JOIN Sitios AS ST ON I.CodigoSitio = ST.CodigoInterno ";
            Sql += " LEFT JOIN TiposIncidencias AS TI ON I.TipoIncidencia = TI.CodigoInterno ";
            Sql += " LEFT JOIN TiposIncidencias_Estados AS E" +
                    " ON I.TipoIncidencia = E.CodigoTipoIncidencia AND E.CodigoEstado = I.CodigoEstado " ;
            if( _app.DBVersion()>=4.4 ) {     //  Grupos de Estados.
                Sql += " LEFT JOIN GruposEstados_Estados AS G ";
                Sql += " \tON I.GrupoEstados = G.CodigoGrupo AND I.CodigoEstado = G.CodigoEstado ";
            }

            Sql += " WHERE ";

            // A NULL CodigoSitio never equals itself in SQL, so this variant still drops rows
            // without a site. The other variant also drops site 0.
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_incidencias_sin_sitio) )
                Sql += " I.CodigoSitio = I.CodigoSitio ";
            else
                Sql += " coalesce(I.CodigoSitio,0) <> 0 ";

            if( !getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                String[] vAreas = getApp().dbFunc().cEmp_flt_Areas().split(",");
                Sql += getApp().dbFunc().FiltroSql_StringArray(vAreas, "I", "Area");
            }

            Sql += " ORDER BY I.FechaApertura, ST.Descripcion ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", Sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_seg_incidencias));
            intent.putExtra("valuefield", 0);
            // There is one width per selected column: six by default (Incidencia, Sitio, Fecha,
            // type, Estado, Observaciones). An extra width is added when the CodigoSeguimiento
            // column is selected, so the list and the SELECT must stay in step.
            String swList = "0;2.2;0.7;2.4;1.4;3";
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Incidencias) )
                swList += ";1.4";
            intent.putExtra("cols_width",  swList );
            startActivityForResult(intent, 1031);
        }catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.MostrarLSeguimientoIncidencias.", ex);
        }
    }
	
	private void PedirLogin(){
        try {
            // Nothing is asked while DBVersion is not positive.
            if( _app.DBVersion() <= 0 )
                return;

            String Password = getApp().dbFunc().ValorParametro(SqlKeys.Term_Password);
            String Password_Hash = getApp().dbFunc().ValorParametro(SqlKeys.Term_PasswordHash);

            if( ! Password.equals("") ){
                // If decryption fails, Password keeps the stored value, so it still counts as
                // non-empty below.
                try {
                    Password = new TrippleDes().decrypt( Password );
                } catch (Exception ex ){}
            }

            boolean mPedirLogin = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado);

            if( ! mPedirLogin )
                mPedirLogin = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido);

            // Login opens when it is required and the terminal has a password or hash, or, with
            // neither set, when at least one employee has credentials. It also opens when login is
            // not required but the terminal has a password or hash. It is skipped when it is not
            // required and neither is set.
            if( !mPedirLogin || (Password.equals("") && Password_Hash.equals("")) ){
                String Sql = "SELECT COUNT(*) FROM Empleados WHERE ( PassWord <> '' OR PassWord_Hash <> '' OR NumeroTarjeta <> '' ) ";
                if( mPedirLogin && Password.equals("") && Password_Hash.equals("") ){
                    // From DBVersion 5.14 the employee count is narrowed by TipoLoginAndroid,
                    // depending on which terminal parameter is active. With neither parameter, any
                    // employee with a password, hash or card counts.
                    if( getApp().DBVersion()>= 5.14 )  {
                        if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado))
                            Sql += " AND TipoLoginAndroid IN ( 10, 11 ) ";
                        else if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_ControlLoginEmpleado))
                            Sql += " AND TipoLoginAndroid > 0 ";
                    }
                    if( _app.dbHelp().ExecuteScalar_Int(Sql)<=0 )
                        return;
                } else if( !mPedirLogin && Password.equals("") && Password_Hash.equals("") )
                    return;
            }

            Intent intent = new Intent(this, ActivityLogin.class);
            startActivityForResult(intent, 9901);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.PedirLogin.", ex, true);
        }
    }

    public void ComprobarSolicitarPermisos(){
		try {
			if (Build.VERSION.SDK_INT >= 23) {

				boolean requestCamera = false, requestEscrituraSdCard = false, requestLocalizacion = false
						, requestLocalizacionBack = false, requestEstadoDispositivo = false, requestLocalizacionCoarse = false;

                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);

				if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					requestCamera = true;

				if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					requestEscrituraSdCard = true;

				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					requestLocalizacion = true;

                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        requestLocalizacionCoarse = true;
                }

                boolean vIsOfficialBuild = verifyInstallerId(getApplicationContext());
				// Background location is requested only below API 31 and only when the installer
				// check fails.
				if (Build.VERSION.SDK_INT < 31) {
					if( !vIsOfficialBuild ){
						if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
							requestLocalizacionBack = true;
					}
				}

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    requestEstadoDispositivo = true;

                List<String> lPermisos = new ArrayList<String>();

                if(requestCamera)
					lPermisos.add(android.Manifest.permission.CAMERA);

				if(requestEscrituraSdCard)
					lPermisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if(requestLocalizacion)
					lPermisos.add(Manifest.permission.ACCESS_FINE_LOCATION);

                if(requestLocalizacionCoarse) {
                    lPermisos.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

				if( Build.VERSION.SDK_INT < 31 ) {
					if (!vIsOfficialBuild) {
						if (requestLocalizacionBack)
							lPermisos.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					}
				}

                if(requestEstadoDispositivo)
                    lPermisos.add(Manifest.permission.READ_PHONE_STATE);

                if( Build.VERSION.SDK_INT >= 31 ) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                        lPermisos.add(Manifest.permission.BLUETOOTH_SCAN);
                }

                if (Build.VERSION.SDK_INT >= 33) {
                   if ( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                        lPermisos.add(Manifest.permission.POST_NOTIFICATIONS);
                }

				if( lPermisos.size() > 0  ) {
					String[] sPermisos = new String[lPermisos.size()];
					
					for( int ix = 0; ix < lPermisos.size(); ix++ ) {
						String aPermiso = lPermisos.get(ix);
						sPermisos[ix] = aPermiso;
					}
                    // Both calls use request code 101, so results arrive with the same code on
                    // every API level.
                    if( Build.VERSION.SDK_INT >= 31 )
					    requestPermissions(sPermisos, 101);
                    else
                        ActivityCompat.requestPermissions(this, sPermisos, 101);
				}

                boolean vNotificacionesEstado = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PopUp)
                            || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PantBloq)
                            || getApp().EsTabletHuellas();

                // The overlay screen is opened only when pending-service popups, the lock-screen
                // notice or a fingerprint tablet need drawing over other apps.
                if (vNotificacionesEstado && Build.VERSION.SDK_INT >= 23) {
                    if (! Settings.canDrawOverlays(this))
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // All-files access is requested only from API 30 on and only when the
                    // installer check fails. If the per-package settings screen cannot be opened,
                    // the general all-files screen is tried instead.
                    if( !vIsOfficialBuild && !Environment.isExternalStorageManager() ) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 2296);
                        } catch (Exception ex) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 2296);
                        }
                    }
                }

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The short-circuit ensures canScheduleExactAlarms is only called from API 33
                    // on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&!alarmManager.canScheduleExactAlarms()) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
			}
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityMain.ComprobarSolicitarPermisos.", ex);
        }
	}
	
	/**
	 * Returns false when either id is not positive or when saving throws.
	 */
	private boolean CrearServicioNfc(int idSitio, int idTipoServicio){
		boolean vCreado = false;
		
		if( idSitio>0 && idTipoServicio>0 ) {
			try {
				ObjTarea nServicio = new ObjTarea();
				nServicio.idSitio = idSitio;
				nServicio.TipoServicio = idTipoServicio;
				nServicio.Fecha = Calendar.getInstance().getTime();
				nServicio.HIni = Calendar.getInstance().getTime();
				nServicio.HFin = Calendar.getInstance().getTime();
				
                // Position is copied from the app only when the last fix is under 900900 ms old,
                // which is just over 15 minutes.
                if( (nServicio.GpsLatitud.doubleValue()==0 || nServicio.CellId==0 ) && _app.UltPosGps()>0
                        && SystemClock.elapsedRealtime() - _app.UltPosGps() < 900900L )
                {
                    nServicio.GpsLatitud = getApp().GpsLatitud();
                    nServicio.GpsLongitud = getApp().GpsLongitud();
                    nServicio.Gps = getApp().EsGps();
                }

                //	  Asignación de la tarea al empleado seleccionado.
                if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarEmpleado) ) {
                    if( getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0 )
                        nServicio.idEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
                }

				vCreado = getApp().dtTareas().GuardarTarea(nServicio);
			} catch (Exception ex) {
				getApp().Log().LogError("Error ActivityMain.CrearServicioNfc.", ex);
			}
		}
		
		return vCreado;
	}

	private void ActualizarPosicionGps(){
		try {
			getApp().ActualizarPosicionGps();
		} catch (Exception ex) {}
	}
	
	private void PosicionActualizada(){
		try {
			TextView tx = (TextView) findViewById(R.id.txGps);
			if( tx == null )
				return;

            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps) ) {
                tx.setVisibility(View.GONE);
                return;
            }

			// The label is reset first, so when any check below fails, stale coordinates are not
			// left on screen.
			tx.setText("Info GPS: ");
			tx.setTypeface(null, Typeface.BOLD_ITALIC);

			if( getApp().GpsLatitud() == 0 || getApp().GpsLongitud() == 0 )
				return;

			if( getApp().UltPosGps() <=0 )
				return;

			if( _bloqSvcSinLoc && !getApp().ServicioLocalizacionActivo() )
				return;

			// A fix older than 900900 ms, the same limit used when creating a service, is not
			// shown.
			if( SystemClock.elapsedRealtime() - getApp().UltPosGps() > 900900L )
				return;

            tx.setText("Info GPS: " + getApp().GpsLatitud() + " / " + getApp().GpsLongitud() + "(" + getApp().locAccuracy() + ")" );
                
			tx.setTypeface(null, Typeface.BOLD_ITALIC);
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.PosicionActualizada.", ex);
		}
	}
	
	private void ComprobarFiltroRecorrido(){

		try {

			TextView tx = (TextView) findViewById(R.id.lbRecorrido);
			if( tx != null ){
			
				// A non-positive filter hides the label. Pending counts are refreshed even when
				// the label is missing.
				if( (getApp().dbFunc().Get_FiltroRecorrido()<=0) )
					tx.setVisibility(View.GONE);
				else {
					tx.setVisibility(View.VISIBLE);
					tx.setText(getString(R.string.lb_recorrido) + ": " 
										+ getApp().dbFunc().descripcion_Recorrido(getApp().dbFunc().Get_FiltroRecorrido()) );
				}
					
			}
			
			CuentaServiciosPendientes();
			CuentaPartesServiciosPendientes();
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.ComprobarFiltroRecorrido.", ex);
		}
		
	}

    private void MostrarRevisionFichajes(){
		try {
		    // Skipped when DBVersion is not positive or the check parameter is off.
		    if( getApp().DBVersion()<=0 )
		        return;

		    if( !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes) )
                return;

            Intent intent = new Intent(this, ActivityRevisionFichajes.class);
			startActivity(intent);	
			
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityMain.MostrarRevisionFichajes.", ex);
		}
    }

    private void DialogoSinLocalizacion(){

        try {

            final String cMensajeToast = getString(R.string.msg_servicio_localizacion_no_activo_no_puede_continuar);

            // From API 28 the custom dialog is used. Older versions get a standard alert. Both can
            // be dismissed.
            if (Build.VERSION.SDK_INT >= 28) {
                CustAlertDialog alerta = new CustAlertDialog(this);
                alerta.setTitle(getString(R.string.lb_sin_localizacion));
                alerta.SetMensaje(cMensajeToast);
                alerta.setCancelable(true);
                alerta.OcultarBotonCancelar();
                alerta.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.lb_sin_localizacion));
                builder.setMessage(cMensajeToast);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();

            }
        } catch (Exception e) {
            getApp().Log().LogError("Error MainActivity.DialogoSinLocalizacion.", e );
        }
    }

    private void LeerCodigoBarras(int idCodePeticion){
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt(getResources().getString(R.string.lb_leer_codbarras));

            integrator.setCameraId(0); // camara posterior
            // With a non-positive code, the library's default request code is kept.
            if( idCodePeticion>0 )
                integrator.setRequestCode(idCodePeticion);

            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error MainActivity.LeerCodigoBarras.", e);
        }
    }

    public void MostrarLPartesServicios(){

        try {
            String Sql = getApp().dbFunc().sqlLPartesServicios_pda();

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", Sql);
            intent.putExtra("titulo", "Partes Servicios");
            intent.putExtra("tabla", "PDA_Partes_Servicios");
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width",  "0;0.5;0.5;2;1;1;1.5;1;0");
            startActivityForResult(intent, 4108 );
        } catch (Exception e) {
            getApp().Log().LogError("Error MainActivity.MostrarLPartesServicios.", e);
        }

    }

}
