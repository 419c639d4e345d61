package syrador.ad.cleantec;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main start screen. Refreshes the start screen from the stored parameters and sets the
 * visibility and labels of its buttons and indicators.
 */
public class MainActivity extends BaseActivity {

	private String 	_imei = "";

	/**
	 * These hold the last parameter values read. Several are compared with fresh values so that
	 * work is done only when a value changed.
	 */
	private boolean _disable_nfc = false, _disable_qr = false, _no_ocultar_app = false, _no_alta_serv = false, _no_bt_config = false;
	private boolean _cSvPendNfc = false, _cSvPendNfcNoFut = false, _cerr1SvPendNfc = false, _bloqSvcSinLoc = false, _abrir1SvPendNfc = false;
	private boolean _soporta_nfc = false;

	private CleanTECApp _app = null;
	private int 	_freqEvnPos = 0;
	private boolean	_termReg = false;
	private String 	_logoApp = "";
	private boolean _abrir_1servpend = false, _crear_servc = true, _bloqAccSinFichEmpl = false, _conFichjEntd = false;
	private int		_botBack = 0, _tipServDef = 0;
	private boolean _crearNfc1Lect = false;
	private double 	_EscBot = 0;
	private int 	_BotFontSize = 0, _intvNfc_NewSvc = 0;

	/**
	 * Reloads the cached parameter flags and sets the start-screen buttons from them. Any
	 * exception is logged with the flag true, and the steps after it are not run for this refresh.
	 */
	private void ParametrosCleanTEC(boolean reiniciar)
	{
		try 
		{
			// A database version of 0 or less leaves all flags and views as they are.
			if (getApp().DBVersion()<= 0) return;

			//Si cambia el flag de bloqueo, revisar el acceso según el fichaje de entrada.
			boolean b = _bloqAccSinFichEmpl;
			// The previous value is kept in b, then the flag is cleared and rebuilt. It ends true
			// only when clock-in is active, CodEmpleado > 0 or identification is on, and the lock
			// parameter is set.
			_bloqAccSinFichEmpl = false;
			//Comprobar integridad ParametroValores(Codigo=CodEmpleado X Identificar)
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)) {
				if ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))) {
					if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloquearAccSinFichajeEmpleado)) {
						_bloqAccSinFichEmpl = true;
					}
				}
			}

			// Only a change in the lock flag triggers the entry clock-in check, so an unchanged
			// parameter does not repeat it. It runs before the button checks below that read the
			// lock flag.
			if (b != _bloqAccSinFichEmpl) ComprobarBloqAccFichajeEntrada(true, reiniciar);


			boolean b2 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
			if(b2 != _disable_nfc){
				_disable_nfc = b2;
			}

			b2 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_qr);
            if(b2 != _disable_qr){
                _disable_qr = b2;
            }

			//Comprobar parámetro general de creación de servicios
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios) || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_OtrosServicios)) {
				_crear_servc = true;
			}
			else {
                _crear_servc = false;
			}

			//Gestionar los botones que muestra...
			boolean b_ocultar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_no_ocultar_app);
			Button btOcultar = ((Button) findViewById(R.id.btOcultar));
			if(b_ocultar != _no_ocultar_app){
				_no_ocultar_app = b_ocultar;
				if(_no_ocultar_app){
					btOcultar.setVisibility(View.GONE);
				}
				else{
					btOcultar.setVisibility(View.VISIBLE);
				}
			}
			if (((btOcultar) != null) && (!getApp().dbFunc().OpcionInicio_Habilitada("Ocultar")))
			{
				btOcultar.setVisibility(View.GONE);
			}

			Button btConfig = ((Button) findViewById(R.id.btConfig));
			b_ocultar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_config);
			if(b_ocultar != _no_bt_config){
				_no_bt_config = b_ocultar;
			}
			if (btConfig != null)
			{
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_Ajustes)) btConfig.setVisibility(View.GONE);
				else btConfig.setVisibility(View.VISIBLE);
				// The start-option check comes after the button's own rule. A disabled start
				// option can therefore only hide the button, never show it.
				if (!getApp().dbFunc().OpcionInicio_Habilitada("Ajustes")) btConfig.setVisibility(View.GONE);
			}

			Button btListaServicios = ((Button) findViewById(R.id.btListaServicios));
			if (btListaServicios != null)
			{
				//Si no se permite crear servicios, no mostrar el botón.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_ListServ)) || (! _crear_servc )) {
					btListaServicios.setVisibility(View.GONE);
				} else {
					// Work buttons stay hidden while the lock flag is set and _conFichjEntd is
					// false. The same test is repeated in each button check below.
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
						btListaServicios.setVisibility(View.GONE);
					} else {
						btListaServicios.setVisibility(View.VISIBLE);
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaServicios")) btListaServicios.setVisibility(View.GONE);
				//Cambiar el Texto del botón si se ha modificado en los parámetros.
				String sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListServc);
				// An empty parameter text falls back to the resource label, so clearing the
				// parameter restores the default.
				if (!sValorPar.equals("")) btListaServicios.setText(sValorPar); else btListaServicios.setText(getResources().getString(R.string.lb_lista_servicios));
			}

			if (btOcultar != null)
			{
				if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoBot_OcultApp)) btOcultar.setVisibility(View.GONE);
				else btOcultar.setVisibility(View.VISIBLE);
			}

			// The feature check has its own catch, so a failure only logs and the refresh goes on.
			// _soporta_nfc is never set back to false here.
			try {
				if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
					_soporta_nfc = true;
				}
			} catch (Exception e) {
				getApp().Log().LogError("Error MainActivity.SoporteNfc.", e);
			}

			Button btAltaServicio = ((Button) findViewById(R.id.btAltaServicio));
			boolean b3 = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_ocultar_bt_altaserv);
			// Both branches give the same result for the same flags: every path except the final
			// one hides the button, so the order of the tests only changes which test hides it.
			// The first branch also stores the new value of wsad_ocultar_bt_altaserv.
			if(b3 != _no_alta_serv) {
				_no_alta_serv = b3;
				// With the add-service option hidden, the button goes when NFC is present and not
				// disabled. It also goes when NFC is missing or disabled and
				// Term_BotLeerCodBarSitio is set. Otherwise the creation and lock rules decide.
				if (_no_alta_serv && _soporta_nfc && !_disable_nfc) {
					btAltaServicio.setVisibility(View.GONE);
				} else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc)
						&& getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) { //APP_DEBUG: Barcode
					btAltaServicio.setVisibility(View.GONE);
				} else if(!_crear_servc){
					btAltaServicio.setVisibility(View.GONE);
				}
				else{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
						btAltaServicio.setVisibility(View.GONE);
					} else {
						btAltaServicio.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				//Si no se permite crear servicios, no mostrar el botón.
				if(!_crear_servc){
					btAltaServicio.setVisibility(View.GONE);
				}
				else if (_no_alta_serv && _soporta_nfc && !_disable_nfc) {
					btAltaServicio.setVisibility(View.GONE);
				} else if (_no_alta_serv && (!_soporta_nfc || _disable_nfc)
						&& getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BotLeerCodBarSitio)) { //APP_DEBUG: Barcode
					btAltaServicio.setVisibility(View.GONE);
				} else if ((_bloqAccSinFichEmpl) && (!_conFichjEntd)) {
					btAltaServicio.setVisibility(View.GONE);
				} else {
					btAltaServicio.setVisibility(View.VISIBLE);
				}
			}

			// The start option is applied last, so it hides the button whatever the branches above
			// decided.
			if (!getApp().dbFunc().OpcionInicio_Habilitada("RegistrarServicio")) btAltaServicio.setVisibility(View.GONE);
			//Cambiar el Texto del botón si se ha modificado en los parámetros.
			String sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_TextoBotonAltServc);
			if (!sValorPar.equals("")) btAltaServicio.setText(sValorPar); else btAltaServicio.setText(getResources().getString(R.string.lb_alta_servicio));

			//Comprobar cambios en Intervalos de Envío de Posición de Vehículo
			int nFreqEvnPos = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FreqPosicionGps);
			if (nFreqEvnPos != _freqEvnPos)
			{
				_freqEvnPos = nFreqEvnPos;
			}

			_EscBot = getApp().dbFunc().ValorDoubleParametro(SqlKeys.Term_EscalaBotInicio); //ScaledY
			_BotFontSize = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_BotonesInicio_FontSize); //Title Size.

			// These checks read _bloqAccSinFichEmpl, _conFichjEntd and _crear_servc, so they must
			// run after those are set above. Some also read a sibling button's current visibility
			// to show or hide a shared container, so their order matters.
			ComprobarBotonFichaje();
			ComprobarBotonFichajeIdetif();
			ComprobarBotonServPendientes();
			ComprobarBotonPartesServPendientes();
			ComprobarBotonListaPartesServ();
			ComprobarBotonCargaDescarga();
			ComprobarBotonListaCargasDescargas();
			ComprobarBotonLServCompl();
			ComprobarBotonFinServc();
			ComprobarBotonAsignServc();
			ComprobarBotonAsignEmpldServc();
			ComprobarBotonbtAsocTagEmpld();
			ComprobarBotonEntregaProductos();
			ComprobarBotonCerrarIncd();
			// This is a second call, made after the checks in between. lyLSCompFinServ is
			// recomputed from btFinalizarServicios as it stands at this point.
			ComprobarBotonLServCompl();
			// This runs after ComprobarBotonFichajeIdetif and recomputes botonesFichajes2 once
			// btLPartesFichajes has its final visibility.
			ComprobarBotonLFichajes();
			ComprobarBotonHistFichajes();
			ComprobarBotonRevisarFichajes();
			ComprobarBotonPlanos();
			ComprobarBotonRecorridos();
			ComprobarBotonRegistrarHuellas();
			ComprobarParteServicioAmpliado();
			ComprobarBotonFicherosEmpleado();

			Button btCerrar = ((Button) findViewById(R.id.btCerrar));
			if ((btCerrar != null) && (!getApp().dbFunc().OpcionInicio_Habilitada("Cerrar"))) btCerrar.setVisibility(View.GONE);
			else if (btCerrar != null) btCerrar.setVisibility(View.VISIBLE);

			//Mostrar también con qué número de teléfono se ha registrado el terminal
			sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.Term_NumTelefono);
			if (!sValorPar.equals(""))
			{
				String str = "IMEI: " + _imei;
				if (!sValorPar.equals("")) str = str + " [" + sValorPar + "]";
				// _termReg is only read here. When it is false, the label is marked as not
				// registered.
				if (!_termReg)
				{
					str += " (NO REGISTRADO)";
				}
				((TextView) findViewById(R.id.lbImei)).setText(str);
			}


			//Imagen Logo APP: si no hay imagen de cabecera configurada, cargar el logo indicado.
			if (!CargarLogoApp(getApp().dbFunc().ValorParametroXml(SqlKeys.wsad_cabecera_imagen)))
			{
				// The logo parameter is read only when the header image did not load.
				sValorPar = getApp().dbFunc().ValorParametro(SqlKeys.wsad_logo_imagen);

				// _logoApp holds the last logo name loaded, so the logo is reloaded only when the
				// name changes.
				if (!sValorPar.equals(_logoApp))
				{
					_logoApp = sValorPar;
					CargarLogoApp();
				}
			}

			_abrir_1servpend = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_1ServPend_AbrirDirect);
			_cSvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarServPendNFC);
			_cSvPendNfcNoFut = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarServPendNFCNoFuturos);
			// Each of the three pending-service NFC flags is forced false when
			// Activo_ServiciosPendientes is off, so none of them takes effect without that module.
			if (_cSvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _cSvPendNfc = false;
			}
			_cerr1SvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarPrimerServPendNFC);
			if (_cerr1SvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _cerr1SvPendNfc = false;
			}
			_abrir1SvPendNfc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AbrirPrimerServPendNFC);
			if (_abrir1SvPendNfc) { //Requiere Servicios Pendientes activos.
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) _abrir1SvPendNfc = false;
			}
			_botBack = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_BotBackMain);
			_tipServDef = _app.dbFunc().ValorIntParametro(SqlKeys.TiposServicios);
			_crearNfc1Lect = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CrearServcNfc1Lect);
			_bloqSvcSinLoc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz);

			CuentaServiciosPendientes();
			CuentaPartesServiciosPendientes();

			// The GPS text is only ever hidden here. Turning the parameter off does not show it
			// again during this refresh.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)){
				TextView tvgps = (TextView)findViewById(R.id.txGps);
				if (tvgps != null){
					tvgps.setVisibility(View.GONE);
				}
			}

			_intvNfc_NewSvc = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_Servc_IntervNfc_NuevoServc);

		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ParametrosCleanTEC.", e, true);
		}
	}

	/**
	 * Sets the clock-in and work-report buttons. When both Activo_PartesTrabajo and
	 * Term_FichajeEmpleado are off, both are hidden.
	 */
	private void ComprobarBotonFichaje()
	{
		try
		{
			//Comprobación botón Fichajes: Tener en cuenta también el parámetro Activo_PartesTrabajo.
			Button btFichajeEmpleado = ((Button) findViewById(R.id.btFichajeEmpleado));
			Button btParteTrabajo = ((Button) findViewById(R.id.btParteTrabajo));

			LinearLayout lyLFich = (LinearLayout)findViewById(R.id.botonesFichajes); // APP_DEBUG: Botones apilados vert.

			if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)) && (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)))
			{
				// When the stacked layout exists, hiding the container is enough. The buttons
				// inside keep their last visibility.
				if (lyLFich != null){ //APP_DEBUG: Botones apilados vert.
					lyLFich.setVisibility(View.GONE);
				}
				else{
					if (btFichajeEmpleado != null) btFichajeEmpleado.setVisibility(View.GONE);
					if (btParteTrabajo != null) btParteTrabajo.setVisibility(View.GONE);
				}
			}
			else
			{
				if (btFichajeEmpleado != null)
				{
					//Comprobación código interno empleado (CodEmpleado) o fichaje por identificación.
					if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
							&& ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) > 0) || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))))
					{
						// The clock-in button needs Term_FichajeEmpleado plus either CodEmpleado >
						// 0 or identification mode. This is the same condition that enables the
						// lock flag in ParametrosCleanTEC.
						btFichajeEmpleado.setVisibility(View.VISIBLE);
						// The container is shown when either of its buttons qualifies. The else
						// branches here do not hide it.
						if (lyLFich != null){
							lyLFich.setVisibility(View.VISIBLE); //APP_DEBUG: Botones apilados vert.
						}
					}
					else
					{
						btFichajeEmpleado.setVisibility(View.GONE);
					}
				}
				if (btParteTrabajo != null)
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo))
					{
						btParteTrabajo.setVisibility(View.GONE);
					}
					else
					{
						if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
						{
							btParteTrabajo.setVisibility(View.GONE);
						}
						else
						{
							btParteTrabajo.setVisibility(View.VISIBLE);
						}
						if (lyLFich != null){ //APP_DEBUG: Botones apilados vert.
							lyLFich.setVisibility(View.VISIBLE);
						}
					}

				}
			}

			if (btFichajeEmpleado != null)
			{
				if ((!getApp().dbFunc().OpcionInicio_Habilitada("FichajeEmpleado"))) btFichajeEmpleado.setVisibility(View.GONE);
			}

			if (btParteTrabajo != null)
			{
				if ((!getApp().dbFunc().OpcionInicio_Habilitada("PartesTrabajo"))) btParteTrabajo.setVisibility(View.GONE);
			}

		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonFichaje.", e, true); 
		}
	}

	/**
	 * Sets the identification clock-in button and the container it shares with btLPartesFichajes.
	 */
	private void ComprobarBotonFichajeIdetif()
	{
		try
		{
			//Comprobación botón Fichaje por identificación de empleado.
			Button btFichajeIdentif = ((Button) findViewById(R.id.btFichajeIdentif));
			if ((btFichajeIdentif != null))
			{
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldIdentif)))
				{
					btFichajeIdentif.setVisibility(View.GONE);
				}
				else
				{
					btFichajeIdentif.setVisibility(View.VISIBLE);
				}

				Button btLPartesFichajes = ((Button) findViewById(R.id.btLPartesFichajes));
				LinearLayout lyLFich2 = (LinearLayout)findViewById(R.id.botonesFichajes2);
				if ((btLPartesFichajes != null) && (lyLFich2 != null))
				{
					// btLPartesFichajes may still hold its visibility from the previous refresh
					// here. ComprobarBotonLFichajes sets it and recomputes this container later.
					if ((btLPartesFichajes.getVisibility() == View.VISIBLE) || (btFichajeIdentif.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFich2.setVisibility(View.VISIBLE);
					}
					else{
						lyLFich2.setVisibility(View.GONE); //APP_DEBUG: Botones apilados vert.
					}
				}

				// This start-option check runs after the container is set, so the container is not
				// updated here when it hides the button.
				if (!getApp().dbFunc().OpcionInicio_Habilitada("FichajeIdentificar")) btFichajeIdentif.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonFichajeIdentif.", e, true); 
		}
	}

	private void ComprobarBotonServPendientes()
	{
		try
		{
			//Comprobación botón Servicios Pendientes
			Button btCompletarServicio = ((Button) findViewById(R.id.btCompletarServicio));
			if ((btCompletarServicio != null))
			{
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					btCompletarServicio.setVisibility(View.GONE);
				}
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btCompletarServicio.setVisibility(View.GONE);
					}
					else
					{
						btCompletarServicio.setVisibility(View.VISIBLE);
					}
				}
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ServiciosPendientes")) btCompletarServicio.setVisibility(View.GONE);

				// lyLFichComplServ pairs this button with btLPlanos. It is shown when either is
				// visible, using btLPlanos as it stands at this point.
				Button btLPlanos = ((Button) findViewById(R.id.btLPlanos));
				LinearLayout lyLFichComplServ = (LinearLayout)findViewById(R.id.lyLFichComplServ);
				if ((btLPlanos != null) && (lyLFichComplServ != null))
				{
					if ((btLPlanos.getVisibility() == View.VISIBLE) || (btCompletarServicio.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFichComplServ.setVisibility(View.VISIBLE);
					}
					else{
						lyLFichComplServ.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonServPendientes.", e, true); 
		}
	}

	private void ComprobarBotonPartesServPendientes()
	{
		try
		{
			//Comprobación botón Lista Partes de Servicios Pendientes. Dependerá de si tenemos habilitados Partes Servicios + Comprobación servicios pendientes.
			Button btLPartesServiciosPendientes = ((Button) findViewById(R.id.btLPartesServiciosPendientes));
			if ((btLPartesServiciosPendientes != null))
			{
				// The pending service-report list needs both the service-report and
				// pending-service modules.
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLPartesServiciosPendientes.setVisibility(View.GONE);
					}
					else
					{
						btLPartesServiciosPendientes.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btLPartesServiciosPendientes.setVisibility(View.GONE);
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("PartesServiciosPendientes")) btLPartesServiciosPendientes.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonPartesServPendientes.", e, true); 
		}
	}

	private void ComprobarBotonListaPartesServ()
	{
		try
		{
			//Comprobación botón Lista Partes de Servicios. Ver condiciones mostrar.
			Button btListaPartesServicios = ((Button) findViewById(R.id.btListaPartesServicios));
			if ((btListaPartesServicios != null))
			{
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btListaPartesServicios.setVisibility(View.GONE);
					}
					else
					{
						btListaPartesServicios.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btListaPartesServicios.setVisibility(View.GONE);
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesServicios")) btListaPartesServicios.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonListaPartesServ.", e, true); 
		}
	}

	private void ComprobarBotonCargaDescarga()
	{
		try
		{
			//Comprobación botón Carga/Descarga
			Button btCargaDescarga = ((Button) findViewById(R.id.btCargaDescarga));
			if ((btCargaDescarga != null))
			{
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_CargasDescargas)))
				{
					btCargaDescarga.setVisibility(View.GONE);
				}
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btCargaDescarga.setVisibility(View.GONE);
					}
					else
					{
						//Sin un Código Interno Vehículo válido, no se muestra el botón.
						if (getApp().dbFunc().CodigoInternoVehiculoTerminal() <= 0)
						{
							btCargaDescarga.setVisibility(View.GONE);
						}
						else
						{
							btCargaDescarga.setVisibility(View.VISIBLE);
						}
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("CargarDescargar")) btCargaDescarga.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonCargaDescarga.", e, true); 
		}
	}

	private void ComprobarBotonListaCargasDescargas()
	{
		try
		{
			//Comprobación botón Lista Cargas/Descargas
			Button btListaCargasDescargas = ((Button) findViewById(R.id.btListaCargasDescargas));
			if ((btListaCargasDescargas != null))
			{
				if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_CargasDescargas)))
				{
					btListaCargasDescargas.setVisibility(View.GONE);
				}
				else
				{
					//Si sólo tenemos permiso para consultar, ocultaremos el botón directamente.
					if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CargasDescargas_SoloConsulta))
					{
						btListaCargasDescargas.setVisibility(View.GONE);
					}
					else
					{
						if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
						{
							btListaCargasDescargas.setVisibility(View.GONE);
						}
						else
						{
							//Sin un Código Interno Vehículo válido, no se muestra el botón.
							if (getApp().dbFunc().CodigoInternoVehiculoTerminal() <= 0)
							{
								btListaCargasDescargas.setVisibility(View.GONE);
							}
							else
							{
								btListaCargasDescargas.setVisibility(View.VISIBLE);								
							}
						}
					}
				}
				
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaCargasDescargas")) btListaCargasDescargas.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonListaCargasDescargas.", e, true); 
		}
	}

	private void ComprobarBotonLServCompl()
	{
		try
		{
			//Comprobación botón Lista Servicios Completados
			Button btLServiciosCompletados = ((Button) findViewById(R.id.btLServiciosCompletados));
			if ((btLServiciosCompletados != null))
			{
				if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)) btLServiciosCompletados.setVisibility(View.GONE);
				else
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLServiciosCompletados.setVisibility(View.GONE);
					}
					else
					{
						btLServiciosCompletados.setVisibility(View.VISIBLE);
					}
				}

				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaServiciosCompletados")) btLServiciosCompletados.setVisibility(View.GONE);

				Button btFinalizarServicios = ((Button) findViewById(R.id.btFinalizarServicios));
				LinearLayout lyLSCompFinServ = (LinearLayout)findViewById(R.id.lyLSCompFinServ);
				if ((btFinalizarServicios != null) && (lyLSCompFinServ != null))
				{
					if ((btLServiciosCompletados.getVisibility() == View.VISIBLE) || (btFinalizarServicios.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLSCompFinServ.setVisibility(View.VISIBLE);
					}
					else{
						lyLSCompFinServ.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonLServCompl.", e, true); 
		}
	}


	/**
	 * Sets the clock-in list button, which needs both Activo_PartesTrabajo and
	 * Term_ListaPartesFichajes.
	 */
	private void ComprobarBotonLFichajes()
	{
		try
		{
			//Comprobación botón Lista Fichajes
			Button btLPartesFichajes = ((Button) findViewById(R.id.btLPartesFichajes));
			if ((btLPartesFichajes != null))
			{
				if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)) && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ListaPartesFichajes)))
				{
					if ((_bloqAccSinFichEmpl) && (!_conFichjEntd))
					{
						btLPartesFichajes.setVisibility(View.GONE);
					}
					else
					{
						btLPartesFichajes.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					btLPartesFichajes.setVisibility(View.GONE);
				}
				
				if (!getApp().dbFunc().OpcionInicio_Habilitada("ListaPartesTrabajo")) btLPartesFichajes.setVisibility(View.GONE);

				// The shared container is recomputed here after this button's own rule and
				// start-option check. It is shown when either of the pair is visible and hidden
				// when both are not.
				Button btFichajeIdentif = ((Button) findViewById(R.id.btFichajeIdentif));
				LinearLayout lyLFich2 = (LinearLayout)findViewById(R.id.botonesFichajes2);

				if ((btFichajeIdentif != null) && (lyLFich2 != null))
				{
					if ((btLPartesFichajes.getVisibility() == View.VISIBLE) || (btFichajeIdentif.getVisibility() == View.VISIBLE)){ //APP_DEBUG: Botones apilados vert.
						lyLFich2.setVisibility(View.VISIBLE);
					}
					else{
						lyLFich2.setVisibility(View.GONE);
					}
				}
			}
		}
		catch(Exception e)
		{
			getApp().Log().LogError("Error MainActivity.ComprobarBotonLFichajes.", e, true); 
		}
	}

}
