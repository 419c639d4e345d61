/*
 * Runs a screen that records one entrada or salida entry (an ObjParteTrabajoServicio held in
 * _curServ) against the app-wide ObjParteTrabajo returned by getParte(). onCreate reads terminal
 * parameters through dbFunc, picks a plain or a tabbed layout and wires the buttons. Input then
 * arrives as NFC tags, barcode or QR scans, list picks from ActivityLTabla, time pickers and a
 * signature capture; each one fills or replaces _curServ. GuardarFichaje validates the entry
 * (employee, motivos, schedule margins, signature, questionnaire), stamps position data and
 * persists it. The schedule times and margins are loaded lazily, cached in fields and shared by
 * the validation helpers.
 */
package syrador.ad.cleantec;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Most state lives in fields because the many callbacks (clicks, activity results, NFC, time
 * pickers) all act on the same _curServ and on parameters loaded once in onCreate.
 */
public class ActivityParteTrabajoServicio  extends BaseActivity {
	
	/**
	 * The entry being edited. It stays null until a site, employee, card or questionnaire needs
	 * one; IniciarDatos sets it back to null, and the employee paths replace it with the pending
	 * entry found in the parte.
	 */
	private ObjParteTrabajoServicio _curServ=null;
	/**
	 * Reads the parte from the app on every call instead of caching it, so any replacement made
	 * through the app is seen here too.
	 */
	private ObjParteTrabajo getParte(){
		return getApp().GetParteTrabajo();
	}
	/**
	 * Set false in onResume and true in onPause; the NFC listener drops reads while it is true.
	 */
	private boolean _act_en_pausa=false;
	/**
	 * Loaded from wsad_disable_nfc in onCreate; when true, resolveIntent ignores NFC intents.
	 */
	private boolean _disable_nfc=false;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult routes each returned result by
	 * these values, so every code must stay distinct.
	 */
	private static final int rqCode_LEmpl = 1005;
	private static final int rqCode_LSit= 1001;
	private static final int rqCode_BarCode = 3001;
	private static final int rqCode_BarCode2 = 3002;
	private static final int rqCode_Intg_Empld = 93001;
	private static final int rqCode_Intg_Sitio = 93002;
	private static final int rqCode_LMotiv_Entd=1301;
	private static final int rqCode_LMotiv_Sald=1302;
	private static final int rqCode_Firma=1889;
	/**
	 * Default minute threshold beyond which a motivo is required. ComprobarEmpleado overwrites it
	 * with MargenFichajes for the chosen employee, and the GetMinutos helpers start from it.
	 */
	private double _MotivOblig=0;
	/**
	 * -1 means not loaded yet; ComprobarMargenHorario fills both from the schedule line, or sets 0
	 * when there is none.
	 */
	private int _MargEntdLHor=-1;
	private int _MargSaldLHor=-1;
	/**
	 * Per-direction overrides of the threshold: -1 turns the check off for that side, a positive
	 * value replaces it, and 0 leaves the default (see GetMinutosEntradaMotivoOblig).
	 */
	private double _MotvEntAnt=0;
	private double _MotvEntDesp=0;
	private double _MotvSalAnt=0;
	private double _MotvSalDesp=0;
	/**
	 * When true, GetAntesDespuesEntrada returns -2 for an entrada later than the schedule salida,
	 * so the motivo list offers EntradaAntes.
	 */
	private boolean _SalPosTurnMotvEntAnt=false;
	/**
	 * When true, the margin checks only demand a motivo for a late entrada or an early salida, not
	 * for the opposite direction.
	 */
	private boolean _MotivFaltHor=false;
	/**
	 * True when the screen was opened with a NumLinea extra; a successful save then finishes with
	 * RESULT_OK instead of staying open for the next entry.
	 */
	private boolean _modifFichaje=false;
	private boolean _bloqFichjFuera=false; //Bloquea el fichaje de salida si la hora de salida está fuera de horario.
	private boolean _hfinFichjFuera=false; //Modifica la hora de salida por la hora fin del horario si la hora de salida está fuera de horario.
	private boolean _SaldSinEntd=false; //Se puede registrar una salida sin haber registrado previamente una entrada.
	private boolean _bloqEmpldTerm=false; //No se permite fichar con el empleado que tiene asociado el terminal.
	/**
	 * Custom labels from parameters; an empty string means the default resource text is used.
	 */
	private String _etqSitio="";
	private String _etqSitios="";
	/**
	 * Tipo servicio parameters; a positive value triggers the questionnaire lookup in onCreate and
	 * is stamped on the entry at save time. 0 means none.
	 */
	private int _tipServ_Entd=0;
	private int _tipServ_Sald=0;
	private int _cuest_Entd=0;
	private int _cuest_Sald=0;
	/**
	 * Signature options; _conFirmas also forces the tabbed layout, and the two mandatory flags are
	 * checked only when a tab host exists.
	 */
	private boolean _conFirmas=false;
	private boolean _firmEntdOblig=false;
	private boolean _firmSaldOblig=false;
	/**
	 * _ultmSitio is the remembered site code used to prefill new entries; 0 means none.
	 */
	private boolean _recordSit=false;
	private int _ultmSitio=0;
	/**
	 * Set when the signature result arrives. GuardarFichaje copies _pathFirma into FirmaEntrada or
	 * FirmaSalida only when _firmaCambiada is true, so an empty path with the flag set clears the
	 * stored signature.
	 */
	private String _pathFirma="";
	private boolean _firmaCambiada=false;
	private boolean _motivEntdOblig=false;
	private boolean _motivSaldOblig=false;
	/**
	 * Fallback site taken from the terminal parameter; it is used only when no remembered or
	 * passed-in site was found.
	 */
	private int _Term_CodSitio=0;
	
	/**
	 * The whole setup runs inside one try, so an exception part way through is logged and leaves
	 * the later listeners unwired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
		    super.onCreate(savedInstanceState);
		    
		    // Locks to portrait unless the device is one of the two tablet kinds or rotation is
		    // allowed by parameter.
		    if(!_app.EsTabletHuellas() && !_app.EsTabletZk() &&
		    	!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    
		    // requestWindowFeature must run before setContentView, so this precedes the layout
		    // choice below.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    
		    //verificar si hay cuestionario de entrada o salida
		    _tipServ_Entd=getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjEntd_TipServ);
		    // Both codes default to 0 and are looked up only when the matching tipo servicio is
		    // positive; later code treats any value of 0 or less as no questionnaire.
		    _tipServ_Sald=getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FichjSald_TipServ);
		    if(_tipServ_Entd>0) _cuest_Entd=getApp().dbFunc().CodigoCuestionarioTipoServicio(_tipServ_Entd);
		    if(_tipServ_Sald>0) _cuest_Sald=getApp().dbFunc().CodigoCuestionarioTipoServicio(_tipServ_Sald);
		    //Firmas
		    _conFirmas=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_PartTrabj_Firmas);
		    // Mandatory-signature and mandatory-motivo flags are read once here; GuardarFichaje
		    // enforces them.
		    _firmEntdOblig=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_PartTrabj_FirmEntdOblig);
		    _firmSaldOblig=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_PartTrabj_FirmSaldOblig);
		    _motivEntdOblig=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MotivFichjEntdOblig);
		    _motivSaldOblig=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MotivFichjSalddOblig);
		    // Obtener código de sitio del Terminal.
		    _Term_CodSitio=getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodSitio);
		    
		    // The plain layout is used when there are no questionnaires and no signatures, or when
		    // the parte is Historico. Every other case gets the tabbed layout, and because the two
		    // layouts hold different views, later findViewById results are null-checked.
		    if((_cuest_Entd<=0 && _cuest_Sald<=0 && !_conFirmas) || getParte().Historico){
				setContentView(R.layout.parte_trabajo_servicio);
			}
			else{
				setContentView(R.layout.parte_trabajo_servicio2);
				// Tabs are added in a fixed order: index 0 is the entry form, 1 the questions and
				// 2 the signature. All later show and hide calls depend on those indices.
				mTabHost = (TabHost) findViewById(R.id.tabhost);
				if(mTabHost!=null){
					mTabHost.setup();
					NuevaPestana("tab_fichaje", getResources().getString(R.string.lb_fichaje), R.drawable.ico_2arrows, R.color.blue2, R.id.tbvServicios);
					NuevaPestana("tab_preguntas", getResources().getString(R.string.lb_preguntas), R.drawable.checkcuestionario2, R.color.green, R.id.tbvPreguntas);
					NuevaPestana("tab_firma", getResources().getString(R.string.lb_firma), R.drawable.ico_signature_128_2, R.color.orange2, R.id.tbvFirma);
					
					// Hides the signature tab but keeps the layout tabbed for questionnaires.
					if(!_conFirmas)
	 					mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
					
					mTabHost.setCurrentTab(0);
				}
			}
		    
		    // The rest of the parameters feed the validation in GuardarFichaje and the site and
		    // employee lookups.
		    _disable_nfc=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
		    
		    _MotivOblig=getApp().dbFunc().ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig);
		    _MotivFaltHor=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MotivoFaltaHoras);
		    _bloqFichjFuera=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqFichjPasadoMargen);
		    _hfinFichjFuera=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_HFinTurnoPasadoMargen);
		    _SaldSinEntd=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeSalidaSinEntrada);
		    _recordSit=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RecordarSitioFichaje);
		    _bloqEmpldTerm=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_PartFichajBloqEmpldTerm);
		    // The terminal-employee block stays on only when the terminal has a positive employee
		    // code, so comparisons against Term_CodEmpleado never match 0.
		    if(_bloqEmpldTerm)
		      if(!(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado)>0))
		    	_bloqEmpldTerm=false;
		    
		    // Sitio labels: a non-empty value replaces the default button text and list title.
		    _etqSitio=getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Sitio);
		    _etqSitios=getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Sitio_Plural);
		    
		    // Direction-specific motivo thresholds, read by the two GetMinutos helpers.
		    _MotvEntAnt=_app.dbFunc().ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig_EntdAnt);
			_MotvEntDesp=_app.dbFunc().ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig_EntdDesp);
			_MotvSalAnt=_app.dbFunc().ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig_SaldAnt);
			_MotvSalDesp=_app.dbFunc().ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig_SaldDesp);
			_SalPosTurnMotvEntAnt=_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SaldPosTurnoMotivEntAnt);
		    
		    // The label shows the parameter value read at creation; later changes by
		    // ComprobarEmpleado do not update it.
		    if(_MotivOblig>0){
		    	TextView lbMotivoOb= findViewById(R.id.lbMotivOblig);
		    	    if(lbMotivoOb!=null) lbMotivoOb.setText("M.Ob.("+String.valueOf(_MotivOblig)+")");
		    }
		    
			// Both QR buttons start the zxing scanner, one with the employee request code and the
			// other with the site code, so onActivityResult can tell the two scans apart.
			Button botQR= findViewById(R.id.btQr);
			
			if (botQR != null)
			{
				if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_qr))
					botQR.setVisibility(View.GONE);
				
				// Only hidden when QR is disabled; the click handler is still attached.
				botQR.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						//sacar la cámara con qr
						LeerCodigoBarras(rqCode_Intg_Empld);
					}
				});
			}
			
			// Second QR button: its result goes to ComprobarCodBar_Sitio instead of the employee
			// lookup.
			Button botQR2= findViewById(R.id.btQr2);
			
			if (botQR2 != null)
			{
				if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_qr))
					botQR2.setVisibility(View.GONE);
				
				botQR2.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						//sacar la cámara con qr
						LeerCodigoBarras(rqCode_Intg_Sitio);
					}
				});
			}
			
			// Sitio button opens the site list, whose result arrives under rqCode_LSit.
			Button botSitio= findViewById(R.id.btSitio);
			
			if (botSitio != null)
			{
				if(!_etqSitio.equals(""))
					botSitio.setText(_etqSitio);
				
				botSitio.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						MostrarLSitios();
					}
				});
			}
			
			// The layouts use different save controls: an ImageButton btGuardar or a btAceptar
			// view. Both routes run GuardarFichaje.
			ImageButton botAceptar= findViewById(R.id.btGuardar);
			
			if (botAceptar != null)
			{
				botAceptar.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						GuardarFichaje();
					}
				});
			}
			else{
				// Requires btAceptar whenever btGuardar is absent; if neither exists, the
				// exception is caught by the outer catch and the remaining setup is skipped.
				botAceptar= findViewById(R.id.btAceptar);
				
				botAceptar.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						GuardarFichaje();
					}
				});
			}
			
			// Cancel leaves without saving anything.
			ImageButton botCancelar= findViewById(R.id.btCancelar);
			
			if (botCancelar != null)
			{
				botCancelar.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						// RESULT_CANCELED lets a caller that opened the screen for a NumLinea edit
						// know nothing changed.
						setResult(RESULT_CANCELED);
						
						// finishAndRemoveTask exists only from API 21 (LOLLIPOP); earlier versions
						// fall back to finish.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							ActivityParteTrabajoServicio.this.finishAndRemoveTask();
						else
							ActivityParteTrabajoServicio.this.finish();
						
						System.gc();
					}
				});
			}
			
			// Defaults to entrada. The "salida" extra handled further down flips it.
			final RadioButton rdEntrada= findViewById(R.id.rdEntrada);
			final RadioButton rdSalida= findViewById(R.id.rdSalida);
				
			if(rdEntrada!=null){
				// Checked before the listener below is registered, so this initial state does not
				// trigger CambioCheck_EntradaSalida.
				rdEntrada.setChecked(true);
				
				//cargar cuestionario de entrada, si existe
				if((_cuest_Entd>0 || _cuest_Sald>0 || _conFirmas) && !getParte().Historico){
					
					// Questions live in lyPreguntas, which only the tabbed layout provides.
					LinearLayout lyPreg=(LinearLayout) findViewById(R.id.lyPreguntas);
					if(lyPreg!=null){
						
						// Creates an empty entry so the questionnaire loader has a record to bind
						// answers to.
						if(_curServ==null)
							_curServ=new ObjParteTrabajoServicio();
						
						if(_cuest_Entd>0){
							// The last argument is false for the entrada questionnaire and true
							// for salida; a false return means nothing was loaded, so the
							// questions tab is hidden.
							if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Entd, false))
								mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
						}
						else{
							mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
						}
					}
					
					// The listener is attached only to rdEntrada and passes true, so
					// CambioCheck_EntradaSalida reads rdEntrada's state whenever it is checked or
					// unchecked.
					rdEntrada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							CambioCheck_EntradaSalida(true);
						}
					});
				}
			}
			
			// The salida radio starts unchecked; only the "salida" extra checks it.
			if(rdSalida!=null){
				rdSalida.setChecked(false);
			}
			
			// Time buttons open pickers that write HoraEntrada or HoraSalida on _curServ.
			Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
				
			if(botHoraEntrada!=null)
				botHoraEntrada.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						MostrarDialogo(HINI_DIALOG_ID);
					}
				});
				
			Button botHoraSalida= findViewById(R.id.btHoraSalida);
			
			if(botHoraSalida!=null)
				botHoraSalida.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						MostrarDialogo(HFIN_DIALOG_ID);
					}
				});
				
			// Employee button opens the list whose result arrives under rqCode_LEmpl.
			Button botEmpleado= findViewById(R.id.btEmpleado);
			
			if(botEmpleado!=null)
				botEmpleado.setOnClickListener(new Button.OnClickListener() 
				{
					public void onClick(View v)
					{
						MostrarLEmpleados();
					}
				});
			
			// Each motivo button passes its own request code, which MostrarLMotivos also uses to
			// pick the allowed motivo types.
			Button botMotivosEntd= findViewById(R.id.btMotivEntd);
			
			if(botMotivosEntd!=null)
				botMotivosEntd.setOnClickListener(new Button.OnClickListener() 
				{
					public void onClick(View v)
					{
						MostrarLMotivos(rqCode_LMotiv_Entd);
					}
				});
			
			Button botMotivosSalid= findViewById(R.id.btMotivSalid);
			
			if(botMotivosSalid!=null)
				botMotivosSalid.setOnClickListener(new Button.OnClickListener() 
				{
					public void onClick(View v)
					{
						MostrarLMotivos(rqCode_LMotiv_Sald);
					}
				});
			
			// Tapping the signature image opens ActivityFirma unless the parte is Historico.
			ImageView imgFirma= findViewById(R.id.imgFirma);
			
			if(imgFirma!=null){
				imgFirma.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						CapturarFirma();
					}
				});
			}
			
			// Extras order matters: direction first, then site, then the line to edit, then the
			// terminal-site fallback.
			if( getIntent() != null )
			{
				Bundle b = getIntent().getExtras();

				if(b != null)
				{
					// Only the presence of the "salida" key counts, not its value.
					if(b.containsKey("salida")){
						// In tabbed mode, unchecking rdEntrada here fires the listener registered
						// above, which runs CambioCheck_EntradaSalida with entrada false.
						if(rdEntrada!=null)
							rdEntrada.setChecked(false);
						if(rdSalida!=null){
							rdSalida.setChecked(true);
							//cargar cuestionario de salida, si existe
							if((_cuest_Entd>0 || _cuest_Sald>0) && !getParte().Historico){
								// Loads the salida questionnaire into the same lyPreguntas
								// container the entrada one used.
								LinearLayout lyPreg=(LinearLayout) findViewById(R.id.lyPreguntas);
								if(lyPreg!=null){
									
									if(_curServ==null)
										_curServ=new ObjParteTrabajoServicio();
									
									if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Sald, true))
										mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
								}
							}
						}
					}
					
					//obtener código de sitio.
					if(b.containsKey("CodigoSitio") && _recordSit){
						// A passed-in site is kept only when site remembering is on and the code
						// is positive.
						if(b.getInt("CodigoSitio", 0)> 0)
							_ultmSitio=b.getInt("CodigoSitio", 0);
					}
					
					// With no passed-in site, falls back to the site the app remembered from an
					// earlier entry.
					if(_ultmSitio<=0)
						if(_recordSit && getApp().getUltimoSitioFichaje()>0){
							_ultmSitio=getApp().getUltimoSitioFichaje();
						}
					
					//obtener número de línea para fichaje
					if(b.containsKey("NumLinea")){
						// A positive NumLinea opens an existing line of the parte for editing.
						if(b.getInt("NumLinea", 0)> 0){
							int NumServicio = b.getInt("NumLinea", 0);
							
							_curServ=getParte().GetServicioLinea(NumServicio);
							
							// Site rule: a positive remembered site always replaces the entry's
							// site, and an entry with no site takes _ultmSitio even when that is
							// 0. Example: entry site 7 with _ultmSitio 3 becomes 3; entry site 7
							// with _ultmSitio 0 stays 7.
							if(_curServ!=null){
								//asignar posible sitio obtenido por nfc o ultimo sitio en memoria
								if(_curServ.CodigoSitio<=0 || _ultmSitio>0)
									_curServ.CodigoSitio=_ultmSitio;
								
								// Marks edit mode so a successful save closes the screen with
								// RESULT_OK.
								_modifFichaje=true;
								//cargar datos de fichaje
								CargarDatosFichaje();
							}
						}
					}
					else{
						// Without NumLinea, a new entry is created only when there is a site to
						// show.
						if(_ultmSitio>0){
							if(_curServ==null)_curServ=new ObjParteTrabajoServicio();
							
							_curServ.CodigoSitio=_ultmSitio;
							ComprobarSitio();
						}
					}
					
					// Terminal site is the last fallback, used only when no other source gave a
					// positive site.
					if(_ultmSitio<=0)
						if(_Term_CodSitio>0){
							_ultmSitio=_Term_CodSitio;
							
							if(_curServ==null)_curServ=new ObjParteTrabajoServicio();
							
							_curServ.CodigoSitio=_ultmSitio;
							ComprobarSitio();
						}
					
				}
				else{
					// No extras at all: same fallback order, remembered site first and then the
					// terminal site.
					if(_ultmSitio<=0)
						if(_recordSit && getApp().getUltimoSitioFichaje()>0){
							_ultmSitio=getApp().getUltimoSitioFichaje();
							
							if(_curServ==null)_curServ=new ObjParteTrabajoServicio();
							
							_curServ.CodigoSitio=_ultmSitio;
							ComprobarSitio();
						}
					
					if(_ultmSitio<=0)
						if(_Term_CodSitio>0){
							_ultmSitio=_Term_CodSitio;
							
							if(_curServ==null)_curServ=new ObjParteTrabajoServicio();
							
							_curServ.CodigoSitio=_ultmSitio;
							ComprobarSitio();
						}
				}
			}
			
			// Counter shows how many entries the parte currently holds; GuardarFichaje refreshes
			// it after each new save.
			TextView lbContador= findViewById(R.id.lbContador);
			
			if(lbContador!=null){
				if(getParte().Servicios!=null)
					lbContador.setText(getResources().getString(R.string.lb_contador)+": "+
							String.valueOf(getParte().Servicios.size()));
			}
			
			//Escuchar NFC
			_app.addNfcLeidoListener(nfcListener);
			
			// Requests a fresh GPS position now; GuardarFichaje uses the last fix only if it is
			// recent enough. The NFC listener registered just above is removed in onDestroy.
			getApp().ActualizarPosicionGps();
			
		}
	    catch(Exception ex)
	    {
	    	_app.Log().LogError("Error ActivityParteTrabajoServicio.onCreate.", ex);
	    }
	    
	    
   }
	
   /**
    * With SINGLE_TOP foreground dispatch, tags read while the screen is in front arrive here.
    * setIntent keeps getIntent in step before the tag is processed.
    */
   @Override
   public void onNewIntent(Intent intent){
      super.onNewIntent(intent);
      setIntent(intent);
      resolveIntent(intent);
   }
   
   /**
    * Unregisters the NFC listener first so a late read cannot reach a closing screen, then frees
    * the signature bitmap.
    */
   @Override 
   public void onDestroy ()
   {
	   try{
		   if(_app!=null && nfcListener!=null)
			   _app.removeNfcLeidoListener(nfcListener);
	   }
	   catch(Exception ex){}
	   

		//eliminar el bitmap
		try
		{
			ImageView imgFirm= findViewById(R.id.imgFirma);
			
			if(imgFirm!=null)
			{
				if(imgFirm.getDrawable()!=null)
				{
					// The cast holds because the image is only ever set through setImageBitmap;
					// any other drawable would throw and be swallowed by the catch.
					Bitmap bmpFirma=((BitmapDrawable)imgFirm.getDrawable()).getBitmap();
					
					if(bmpFirma!=null)
						bmpFirma.recycle();
				}
				
				// The view is cleared after recycling so it never draws a recycled bitmap.
				System.gc();
				imgFirm.setImageDrawable(null);
			}
		}
		catch(Exception ex){}
	   
	   super.onDestroy();
   }
   
   /**
    * Foreground dispatch must be enabled again on every resume because onPause turns it off.
    */
   @Override
   public void onResume()
   {
	  super.onResume();
      try{
    	 _act_en_pausa=false;
    	 
    	 PendingIntent pendingIntent;
         
         // From Android 12 (API S) a PendingIntent must declare its mutability; it must be mutable
         // here because the system adds the tag data to the intent.
         if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
         
	         // Relaunches this same class with SINGLE_TOP, so tags are delivered to onNewIntent
	         // instead of opening a new copy of the screen.
	         pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
	                  getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
	                  PendingIntent.FLAG_MUTABLE |
	                  PendingIntent.FLAG_UPDATE_CURRENT);
         }
         else{
	         pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
	                  getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
	                  0);
         }
         
         // Listens for all three NFC discovery actions; NfctechList restricts which technologies
         // match the TECH action.
         IntentFilter iFilter = new IntentFilter();
         iFilter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
         iFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
         iFilter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

         // A null adapter means the device has no NFC, and the screen then works without it.
         NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
         
         if (mAdapter != null)
             mAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{iFilter}, _app.NfctechList);
      }
      catch(Exception ex)
      {
		_app.Log().LogError("Error ActivityParteTrabajoServicio.onResume.", ex);
      }
   }
   
   /**
    * Dispatch must be turned off while the activity is not in front; _act_en_pausa also makes the
    * listener ignore reads meanwhile.
    */
   @Override
   protected void onPause()
   {
	   super.onPause();
	   try
	   {
		   _act_en_pausa=true;
		  NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
		  
		  if(mAdapter != null)
		      mAdapter.disableForegroundDispatch(this);
	   }
	   catch(Exception ex)
	   {
		   if(_app!=null)
			    _app.Log().LogError("Error ActivityParteTrabajoServicio.onPause.", ex);
	   }
   }
   
   /**
    * Routes each returned result by request code; any exception is logged and the result is
    * dropped.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
	   super.onActivityResult(requestCode, resultCode, data);
	   try{
		    // Plain-intent scans return the code in the SCAN_RESULT extra; empty or cancelled
		    // scans are ignored.
		    if (requestCode == rqCode_BarCode) {
		        
		    	if (resultCode != RESULT_OK) return;
		    	
		    	String codigo=data.getStringExtra("SCAN_RESULT");
		    	
		    	if(codigo.equals(""))
		    		return;
		    	
		    	ComprobarCodBar(codigo);
		    }
		    else if (requestCode == rqCode_BarCode2) {
		        
		    	if (resultCode == RESULT_OK) {
		    		
			    	String codigo=data.getStringExtra("SCAN_RESULT");
			    	
			    	if(codigo.equals(""))
			    		return;
			    	
			    	ComprobarCodBar_Sitio(codigo);
		    	}
		    }
		    else if (requestCode == IntentIntegrator.REQUEST_CODE || requestCode==rqCode_Intg_Empld)
		    {
		        // A cancelled scan yields a null result or null contents, which are ignored.
		        IntentResult scanningResult = IntentIntegrator.parseActivityResult(resultCode, data);
		        
		        if (scanningResult != null && scanningResult.getContents()!=null) {
		        	
		        	ComprobarCodBar(scanningResult.getContents());
		        }
		    }
		    else if (requestCode == rqCode_Intg_Sitio)
		    {
		        // Site scans go to the site lookup instead of the employee lookup.
		        IntentResult scanningResult = IntentIntegrator.parseActivityResult(resultCode, data);
		        
		        if (scanningResult != null && scanningResult.getContents()!=null) {
		        	
		        	ComprobarCodBar_Sitio(scanningResult.getContents());
		        }
		    }
		    else if (requestCode == rqCode_LSit) {
		          
		    	// List pickers return the chosen first-column value as the "value" string; it is
		    	// parsed only after the isNumeric check.
		    	if (resultCode == RESULT_OK) {
		    		
			    	if(data!=null)
				   	   if (data.getStringExtra("value") != null)
				   		if (getApp().isNumeric(data.getStringExtra("value"))){
				   			
				   			if(_curServ==null)
				   				_curServ=new ObjParteTrabajoServicio();
				   			
			    		    // Sets the site on the current entry, creating one if needed, and
			    		    // remembers it in the app when remembering is on.
			    		    _curServ.CodigoSitio=Integer.parseInt(data.getStringExtra("value"));
			    		    
			    		    //registrar último sitio para el ficherjaje.
						    if(_recordSit && _curServ.CodigoSitio>0){
						    	_ultmSitio=_curServ.CodigoSitio;
						    	getApp().setUltimoSitioFichaje(_ultmSitio);
						    }
			    		    ComprobarSitio();
		    			}
		    	}
	    	}
		    else if (requestCode == rqCode_LEmpl) {
		          
		    	// Employee picked from the list: same flow as a card read, but the entry is not
		    	// saved automatically.
		    	if (resultCode == RESULT_OK) {
		    		
			    	if(data!=null)
				   	   if (data.getStringExtra("value") != null)
				   		if (getApp().isNumeric(data.getStringExtra("value"))){
				   			
				   			boolean entrada=true;
				   			int codEmpl=0;
				   			int codSitio=0;
				   			
				   			codEmpl=Integer.parseInt(data.getStringExtra("value"));
				   			
				   			if(codEmpl>0){
				   				
				   				// IniciarDatos nulls _curServ, so the codSitio read below starts
				   				// at 0 and only _ultmSitio, with _recordSit, can supply a site.
				   				IniciarDatos();
				   				
				               	RadioButton rdSalida= findViewById(R.id.rdSalida);
				            	
				                if(rdSalida!=null)
				             	   if(rdSalida.isChecked())
				             		   entrada=false;
				                
				                //mostrar hora actual
				                SimpleDateFormat shf=new SimpleDateFormat("HH:mm",java.util.Locale.FRANCE);
				                
				                if(entrada){
				                	
				          		    Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
				          			
				          			if(botHoraEntrada!=null)
				          				botHoraEntrada.setText(shf.format(new Date()));
				                }
				                else{
				              	  Button botHoraSalida= findViewById(R.id.btHoraSalida);
					          			
					          			if(botHoraSalida!=null)
					          				botHoraSalida.setText(shf.format(new Date()));
				                }
				                
				                //actualizar código de sitio
				                if(_curServ!=null)codSitio=_curServ.CodigoSitio;
				                // Remembered site is used only when the previous entry had no
				                // site.
				                if(codSitio<=0 && _recordSit){
				              	  if(_ultmSitio>0)
				              		  codSitio=_ultmSitio;
				                }
				                
				                // Looks up the employee's pending entry for this direction in the
				                // parte; null means none was found.
				                _curServ=getParte().GetServicioEmpleado(codEmpl,entrada);
				                
				                //generar nuevo servicio si no hay fichaje pendiente.
				                if(_curServ==null && _SaldSinEntd){
				                	// With salida-without-entrada allowed, a salida creates a
				                	// fresh entry stamped with the current time; entrada never
				                	// creates one here.
				                	if(!entrada){
					                	_curServ=new ObjParteTrabajoServicio();
					                	
					                	if(codEmpl>0)
					                	  _curServ.CodigoEmpleado = codEmpl;
					                	
						        		_curServ.HoraSalida=new Date();
						        		ActualizarDuracion();
					                }
				                }
				                
				                // No entry to work on (entrada never found, salida not allowed on
				                // its own): the user is told to register an entrada first.
				                if(_curServ==null){
				                	getApp().myToast(R.string.msg_indicar_entrada);
				                	return;
				                }
				                
				                // An existing line is loaded into the form; for salida, an empty
				                // HoraSalida is filled with now and the duration recomputed.
				                if(_curServ.NumeroLinea>0){
				                	
				                	CargarDatosFichaje();
				                	
				                	if(!entrada){
			                		   if(_curServ.HoraSalida.equals(new FechaVacia().getDate())){
						        		 _curServ.HoraSalida=new Date();
						        		 ActualizarDuracion();
				                	   }
				                	}
				                }
				                else if(entrada){
				                	// New entrada entry: stamp now as HoraEntrada.
				                	_curServ.HoraEntrada=new Date();
		        			    	ActualizarDuracion();
				                }
				                else{
				                	// New salida entry keeps the remembered site when one is
				                	// known.
				                	if(codSitio>0)
				                		_curServ.CodigoSitio=codSitio;
				                }
				                
				                // Shows the employee name and reloads the employee-specific
				                // _MotivOblig.
				                ComprobarEmpleado();
				   			}
				   		}
			    	}
	    	}
		    else if (requestCode == rqCode_LMotiv_Entd) {
		          
		    	// Motivo results are ignored when there is no entry to attach them to;
		    	// non-positive codes leave the previous motivo.
		    	if (resultCode == RESULT_OK) {
		    		
		    		if(_curServ==null)return;
		    		
			    	if(data!=null)
				   	   if (data.getStringExtra("value") != null)
				   		if (getApp().isNumeric(data.getStringExtra("value"))){
				   			
				   			int codMotivo=0;
				   			
				   			codMotivo=Integer.parseInt(data.getStringExtra("value"));
				   			
				   			if(codMotivo>0){
				   				
				   				_curServ.MotivoEntrada=codMotivo;
				   				
				   				Button botMotivosEntrada= findViewById(R.id.btMotivEntd);
				   				if(botMotivosEntrada!=null)
				   					botMotivosEntrada.setText(getApp().dbFunc().texto_Motivo(codMotivo));
				   			}
				   		}
			    	}
		    }
		    else if (requestCode == rqCode_LMotiv_Sald) {
		          
		    	if (resultCode == RESULT_OK) {
		    		
		    		// Same handling for the salida motivo, which is stored in MotivoSalida.
		    		if(_curServ==null)return;
		    		
			    	if(data!=null)
				   	   if (data.getStringExtra("value") != null)
				   		if (getApp().isNumeric(data.getStringExtra("value"))){
				   			
				   			int codMotivo=0;
				   			
				   			codMotivo=Integer.parseInt(data.getStringExtra("value"));
				   			
				   			if(codMotivo>0){
				   				
				   				_curServ.MotivoSalida=codMotivo;
				   				
				   				Button botMotivosSalida= findViewById(R.id.btMotivSalid);
				   				if(botMotivosSalida!=null)
				   					botMotivosSalida.setText(getApp().dbFunc().texto_Motivo(codMotivo));
				   			}
				   		}
			    	}
		    }
		    else if(requestCode==rqCode_Firma){
		    	// The "firma" extra carries the encoded image bytes; a null extra means the user
		    	// cleared the signature.
		    	if (resultCode == RESULT_OK) {
		    		if(data!=null){
		    			Bundle extras = data.getExtras();
		    			
	    				Object objImg=extras.get("firma");
	                    
	                    if(objImg!=null){
	                    	byte [] bDatosImagen=(byte [])objImg;
	                    	
	                    	ImageView imgFirma= findViewById(R.id.imgFirma);
	                    	
	            			if(imgFirma!=null)
	            			{
	            				// Recycles the previous bitmap before showing the new one.
	            				if(imgFirma.getDrawable()!=null)
	            				{
	            					Bitmap bmpFirma=((BitmapDrawable)imgFirma.getDrawable()).getBitmap();
	            					
	            					if(bmpFirma!=null)
	            						bmpFirma.recycle();
	            				}
	            				
	            				System.gc();
	            				
	            				//guardar el fichero png con la fecha y hora actual como nombre
	            				SimpleDateFormat NombreFoto=new SimpleDateFormat("yyyyMMddHHmmss",java.util.Locale.FRANCE);
	            				// Name is the current time to the second, so two signatures taken
	            				// within the same second get the same file name.
	            				String nombre=NombreFoto.format(new java.util.Date())+".png";
	            				
	            				// The path, not the image, is what GuardarFichaje stores on the
	            				// entry.
	            				_pathFirma=_app.CarpetaCapturas()+"/"+nombre;
	            				
	            				// The stream is closed in finally even when write fails; the
	            				// exception then reaches the outer catch, leaving _firmaCambiada
	            				// unchanged.
	            				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_pathFirma));
	            				try{
	            					bos.write(bDatosImagen);
	            					bos.flush();
	            				}
	            				finally{
	            					bos.close();
	            				}
	            				
	            				//mostrar la imagen.
	            				Bitmap bmpFirma = BitmapFactory.decodeByteArray(bDatosImagen, 0, bDatosImagen.length);
	            				
	            				// Shows the decoded bytes directly instead of reading the file
	            				// back.
	            				imgFirma.setImageBitmap(bmpFirma);
	            				
	            				_firmaCambiada=true;
	            			}
	                    }
	                    else{
	                    	// Clearing sets an empty path with _firmaCambiada true, so the next
	                    	// save wipes the stored signature for the current direction.
	                    	_pathFirma="";
	    		    		_firmaCambiada=true;
	    		    		
	                    	ImageView imgFirma= findViewById(R.id.imgFirma);
	                    	
	            			if(imgFirma!=null)
	            			{
	            				if(imgFirma.getDrawable()!=null)
	            				{
	            					Bitmap bmpFirma=((BitmapDrawable)imgFirma.getDrawable()).getBitmap();
	            					
	            					if(bmpFirma!=null)
	            						bmpFirma.recycle();
	            				}
	            				imgFirma.setImageDrawable(null);
	            				
	            				System.gc();
	            			}
	                    }
		    		}
		    	}
		    }
        }
	    catch(Exception ex)
	    {
			_app.Log().LogError("Error ActivityParteTrabajoServicio.onActivityResult.", ex);
	    }
   }
   
   /**
    * No-argument form opens the list with the default site request code.
    */
   public void MostrarLSitios(){
	   MostrarLSitios(0);
   }
   
   /**
    * Builds the SQL for ActivityLTabla; the field list and ORDER BY come from dbFunc, so the joins
    * must cover every alias those strings may use.
    */
   public void MostrarLSitios(int rqCode){
	   try{
	    String Campos=_app.dbFunc().LCampos_Sitios();
	    String Orden=_app.dbFunc().LOrden_Sitios();
	    if (rqCode<=0) rqCode=rqCode_LSit;
	    
	    String sqlSitios= " SELECT "+Campos;
	    sqlSitios+=" FROM Sitios ST ";
	    sqlSitios+=" LEFT JOIN Zonas Z on Z.Codigo = ST.CodigoZona ";
	    sqlSitios+=" LEFT JOIN Areas A on A.Codigo = ST.CodigoArea ";
	    sqlSitios+=" LEFT JOIN TiposSitios T on T.Codigo = ST.CodigoTipo ";
	    sqlSitios+=" LEFT JOIN Ambitos M on M.Codigo = ST.CodigoAmbito ";
	    
	    //municipios
	    sqlSitios+=" LEFT JOIN Municipios MC on MC.CodigoInterno = ST.CodigoMunicipio  ";
	    
	    // The parent self-join (STP) is added only when the configured fields mention Padre or
	    // STP., or the order mentions STP., so the alias exists whenever it is referenced.
	    if(Campos.indexOf("Padre")>0 || Campos.indexOf("STP.")>0 || 
	       Orden.indexOf("STP.")>0)
		  sqlSitios+=" LEFT JOIN Sitios AS STP ON STP.CodigoInterno = ST.RegistroPadre ";
	    
	    // A fixed WHERE clause lets the optional area and zone filter fragments be appended after
	    // it.
	    sqlSitios+= " WHERE ST.CodigoInterno <> 0 ";
	   
	    // Filters are comma-separated lists; an empty list adds no filter.
	    if(!getApp().dbFunc().cEmp_flt_Areas().equals(""))
	    	sqlSitios+=getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),"ST","CodigoArea");
	    
			if(!getApp().dbFunc().cEmp_flt_Zonas().equals(""))
		    	sqlSitios+=getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),"ST","CodigoZona");
	   
		// Falls back to ordering by site code when no order is configured.
		if(!Orden.equals("")) 
		   sqlSitios+=" ORDER BY "+Orden;	 
		else 
		   sqlSitios+=" ORDER BY ST.Codigo ";
	   
	    Intent act;
		    act = new Intent(this, ActivityLTabla.class);
		    act.putExtra("sql",sqlSitios);
				if(_etqSitios.equals(""))
					act.putExtra("titulo",getResources().getString(R.string.lb_sitios));
				else
					act.putExtra("titulo",_etqSitios);
				
			    // valuefield 0 makes the list return the first column, CodigoInterno, as "value",
			    // which onActivityResult parses.
			    act.putExtra("valuefield",0);
			    
			    // Default widths, one per column; the width string always begins with 0 for that
			    // first column.
			    String anchos="0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4";
			    
			    // A configured width string replaces the defaults but still has the 0 prepended;
			    // otherwise, with municipios loaded, one extra width is appended.
			    String ancho_param=getApp().dbFunc().ValorParametro(SqlKeys.Term_LSitios_Anchos).trim();
			    if(!ancho_param.equals(""))
			    	anchos="0;"+ancho_param;
			    else if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarMunicipios))
			    	anchos="0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4;2.4";
			    
			    act.putExtra("cols_width", anchos);
				
			    act.putExtra("tabla", "Sitios");
			startActivityForResult(act,rqCode);
	    }
	   catch(Exception ex)
		 {
		   getApp().Log().LogError("Error ActivityParteTrabajoServicio.MostrarLSitios.", ex);
		 }
   }
   
   //Lector de tarjetas NFC
   	private NfcLeidoListener nfcListener = new NfcLeidoListener()
	{
			// Card reads from the app-level NFC reader end in the same ComprobarCodBar path as NFC
			// intents and scans.
			public void NfcLeido(String id,long ticks)
			{
				try{
					// An empty id, or a card read while this screen is paused behind another
					// one, never reaches the card lookup.
					if(id.equals("") || _act_en_pausa)
						return;

					ComprobarCodBar(id);
				}
				catch(Exception ex)
				{
					_app.Log().LogError("Error ActivityParteTrabajoServicio.NfcLeidoListener.",ex,true);
				}
			}
	};
   
	/**
	 * Maps a scanned code to a site; the raw code is shown even when no site matches.
	 */
	private void ComprobarCodBar_Sitio(String CodBar){
	   try {
		   
		   if(CodBar.equals("")) return;
		   
		   TextView lbCodBar= findViewById(R.id.lbCodBar);
		   if(lbCodBar!=null) lbCodBar.setText(getResources().getString(R.string.lb_cod_barras)+": "+CodBar);
		   
		   // A null result or IdSitio 0 means no matching site, and the current site is left
		   // unchanged.
		   ObjSitioTipoServicio sitio=getApp().dbFunc().IdSitio_CodigoBarras(CodBar);
		   if(sitio==null)return;
		   if(sitio.IdSitio==0)return;
		   
		   if(_curServ==null) _curServ=new ObjParteTrabajoServicio();
		   
		   _curServ.CodigoSitio=sitio.IdSitio;
		   
		   //registrar último sitio para el ficherjaje.
		    if(_recordSit && _curServ.CodigoSitio>0){
		    	// Remembers the site in the app so later entries can prefill it.
		    	_ultmSitio=_curServ.CodigoSitio;
		    	getApp().setUltimoSitioFichaje(_ultmSitio);
		    }
		   
		   ComprobarSitio();
	   }
		catch(Exception ex)
		{
			_app.Log().LogError("Error ActivityParteTrabajoServicio.ComprobarCodBar_Sitio.", ex);
		}
   }
   
  /**
   * Shows the current entry's site name on the site button, resetting to the label first so an
   * entry without a site shows the label.
   */
  private void ComprobarSitio(){
     try {
    	 
    	 Button botSit= findViewById(R.id.btSitio);
			
			if(botSit==null)
				return;
			
			if(_etqSitio.equals(""))
				botSit.setText("Sitio");
			else
				botSit.setText(_etqSitio);
		
    	 if(_curServ==null)
    		 return;
    	 if(_curServ.CodigoSitio==0) 
    		 return;
    	
			// Names over 35 characters get a taller button; the height stays enlarged for later
			// shorter names.
			String texto=getApp().dbFunc().texto_Sitio(_curServ.CodigoSitio);
			if(texto.length() > 35)
			{
				try
				{
					final float scale = getBaseContext().getResources().getDisplayMetrics().density;
					// Converts 50 dp to pixels with rounding: at density 2.0, 50*2.0+0.5 = 100.5,
					// which truncates to 100 px.
					int pixels = (int) (50 * scale + 0.5f);
					android.view.ViewGroup.LayoutParams params=botSit.getLayoutParams();
					params.height=pixels;
					botSit.setLayoutParams(params);
				}
				catch(Exception ex)
				{}
			}
			botSit.setText(texto);   
		   
	   }
		catch(Exception ex)
		{
		   _app.Log().LogError("Error ActivityParteTrabajoServicio.ComprobarSitio.", ex);
		}
  }
  /**
   * Handles an employee card (NFC id or scanned code): finds the employee, picks or creates the
   * pending entry for the checked direction, and saves it at once.
   */
  private void ComprobarCodBar(String CodBar){
     try {
    	 if(CodBar.equals("")) return;
    	 
    	  // The old site is captured before IniciarDatos wipes _curServ, so a site chosen before
    	  // the card read carries over to the new entry.
    	  int codSitioAnt=(_curServ!=null)?_curServ.CodigoSitio:0;
    	  IniciarDatos();
    	 
          Button botEmplead= findViewById(R.id.btEmpleado);

          boolean entrada = true;
          RadioButton rdSalida= findViewById(R.id.rdSalida);
 
          if(rdSalida!=null)
       	   if(rdSalida.isChecked())
       		   entrada=false;
          
          int codEmpl=0, codSitio=0;
          
          // Maps the card to an employee code; 0 means no employee matched.
          codEmpl=getApp().dbFunc().CodigoEmpleado_Tarjeta(CodBar);
          
          //no cargar servicio de empleado del terminal
          if(_bloqEmpldTerm && codEmpl>0)
        	if(codEmpl==getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado)){
        		// The terminal's own employee is treated as unidentified when the block is on.
        		codEmpl=0;
        	}
          
          if(codEmpl>0){
        	  //mostrar hora actual
              SimpleDateFormat shf=new SimpleDateFormat("HH:mm",java.util.Locale.FRANCE);
              
              if(entrada){
        		    Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
        			
        			if(botHoraEntrada!=null)
        				botHoraEntrada.setText(shf.format(new Date()));
              }
              else{
            	  Button botHoraSalida= findViewById(R.id.btHoraSalida);
      			
      			if(botHoraSalida!=null)
      				botHoraSalida.setText(shf.format(new Date()));
              }
              
              //actualizar código de sitio
              codSitio=codSitioAnt;
              // Falls back to the remembered site only when no site was chosen before the read.
              if(codSitio<=0 && _recordSit){
            	  if(_ultmSitio>0)
            		  codSitio=_ultmSitio;
              }
              
              // Looks up the employee's pending entry for this direction; null means none was
              // found.
              _curServ=getParte().GetServicioEmpleado(codEmpl,entrada);
              
              //generar nuevo servicio si no hay fichaje pendiente.
              if(_curServ==null && _SaldSinEntd){
            	// Only a salida may create an entry without a pending one, and only when that is
            	// allowed by parameter.
            	if(!entrada){
	            	_curServ=new ObjParteTrabajoServicio();
	            	
	            	if(codEmpl>0)
	            	  _curServ.CodigoEmpleado = codEmpl;
	            	
	        		_curServ.HoraSalida=new Date();
	        		ActualizarDuracion();
            	}
              }
              
              // Stops before saving when there is no entry to work on.
              if(_curServ==null){
              	getApp().myToast(R.string.msg_indicar_entrada);
              	return;
              }
              
              // Salida fills HoraSalida only when it is still empty, so a time already recorded is
              // kept; entrada instead receives the carried site.
              if(!entrada){
      		    if(_curServ.HoraSalida.equals(new FechaVacia().getDate())){
      		    	_curServ.HoraSalida=new Date();
      		    	ActualizarDuracion();
      		    }
              }
              else if(codSitio>0){
              	_curServ.CodigoSitio=codSitio;
              }
              
              // The employee code is written even on a found entry, before the name is shown.
              _curServ.CodigoEmpleado=codEmpl;
              if(botEmplead!=null)
            	  botEmplead.setText(getApp().dbFunc().texto_Empleado(codEmpl));
              
              // Saved lines are reloaded into the form; a new entrada gets now as HoraEntrada.
              if(_curServ.NumeroLinea>0){
              	
              	CargarDatosFichaje();
              	
              }
              else if(entrada){
              	_curServ.HoraEntrada=new Date();
  		    	ActualizarDuracion();
              }
              
              // A card read saves straight away; any failed check stops the save and may open the
              // motivo list or the signature tab.
              GuardarFichaje();
          }
          else{
        	  // With no employee matched, only a message is shown and the form stays reset.
        	  getApp().myToast(R.string.msg_empleado_no_identificado);
        	  botEmplead.setText(getResources().getString(R.string.lb_empleado));
          }
       }
		catch(Exception ex)
		{
			_app.Log().LogError("Error ActivityParteTrabajoServicio.ComprobarCodBar.", ex);
		}
   }
   
   //CONTROLES TIME PICKER DIALOG
   	private static final int HINI_DIALOG_ID = 1;
	/**
	 * Sets HoraEntrada to the picked hour and minute on the parte's Fecha; seconds and
	 * milliseconds come from Fecha.
	 */
	private TimePickerDialog.OnTimeSetListener mHIniListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	            {
	            	try
	            	{
	            		if(_curServ==null)return;
	            		
	            		 // Date part always comes from the parte, whatever date the entry held
	            		 // before.
	            		 Calendar cHora= Calendar.getInstance();
					 	 cHora.setTime(getParte().Fecha);
					 	 cHora.set(cHora.get(Calendar.YEAR), cHora.get(Calendar.MONTH), cHora.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
					 	 _curServ.HoraEntrada=cHora.getTime();
					 	 
					 	 MostrarHEntrada();
					 	 
					 	ActualizarDuracion();
					 	
					 	setButtonBackGroundColorReadyHIni();
	            	}
	            	catch(Exception ex)
	            	{
	            		getApp().Log().LogError("Error ActivityParteTrabajoServicio.mHIniListener.",ex);
	            	}
	            }
	};
	private static final int HFIN_DIALOG_ID = 2;
	/**
	 * Same as the entrada picker, but rolls the time to the next day when it falls before
	 * HoraEntrada.
	 */
	private TimePickerDialog.OnTimeSetListener mHFinListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	            {
	            	try
	            	{
	            		if(_curServ==null)return;
	            		
	            		Calendar cHora= Calendar.getInstance();
	            		cHora.setTime(getParte().Fecha);
	            		cHora.set(cHora.get(Calendar.YEAR), cHora.get(Calendar.MONTH), cHora.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	            		_curServ.HoraSalida=cHora.getTime();
	            		
		            	// Example: entrada 22:00 and picked 06:00 gives 06:00 on the same date,
		            	// which is earlier, so it becomes 06:00 the next day.
		            	if(_curServ.HoraSalida.before(_curServ.HoraEntrada))
		            	{
		            		cHora.add(Calendar.DAY_OF_MONTH, 1);
		            		_curServ.HoraSalida=cHora.getTime();
		            	}
	            		
	            		MostrarHSalida();
	            		
	            		ActualizarDuracion();
	            		
	            		setButtonBackGroundColorReadyHFin();
	            	}
	            	catch(Exception ex)
	            	{
	            		getApp().Log().LogError("Error ActivityParteTrabajoServicio.mHFinListener.",ex);
	            	}
	            }
	};
	/**
	 * Callback used by the legacy showDialog mechanism; returns null when there is no entry.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		try
		{
			if(_curServ==null)return null;
			
			 Calendar cHora= Calendar.getInstance();
			 
			 switch (id) {
			    case HINI_DIALOG_ID:
			    	// An empty time opens the picker at the current time.
			    	cHora.setTime(_curServ.HoraEntrada.equals(new FechaVacia().getDate())? new Date(): _curServ.HoraEntrada);
			        return new TimePickerDialog(this, mHIniListener, cHora.get(Calendar.HOUR_OF_DAY), cHora.get(Calendar.MINUTE), true);
			    case HFIN_DIALOG_ID:
			    	cHora.setTime(_curServ.HoraSalida.equals(new FechaVacia().getDate())? new Date(): _curServ.HoraSalida);
			        return new TimePickerDialog(this, mHFinListener, cHora.get(Calendar.HOUR_OF_DAY), cHora.get(Calendar.MINUTE), true);
			 }
		}
		catch(Exception ex)
		{
			_app.Log().LogError("Error ActivityParteTrabajoServicio.onCreateDialog.", ex);
		}
		return null;
	 }
	
	/**
	 * Builds and shows the picker directly; with no current entry the exception is logged and no
	 * dialog appears.
	 */
	private void MostrarDialogo(int dialogo)
	{
		 try {
	        	 Calendar cHora= Calendar.getInstance();
	        	 
			 	  switch (dialogo) {
				    case HINI_DIALOG_ID:
				    	cHora.setTime(_curServ.HoraEntrada.equals(new FechaVacia().getDate())? new Date(): _curServ.HoraEntrada);
				        new TimePickerDialog(this, mHIniListener, cHora.get(Calendar.HOUR_OF_DAY), cHora.get(Calendar.MINUTE), true).show();
				        break;
				    case HFIN_DIALOG_ID:
				    	cHora.setTime(_curServ.HoraSalida.equals(new FechaVacia().getDate())? new Date(): _curServ.HoraSalida);
				        new TimePickerDialog(this, mHFinListener, cHora.get(Calendar.HOUR_OF_DAY), cHora.get(Calendar.MINUTE), true).show();
				        break;
				}
			  }
			  catch(Exception ex)
			  {
			       getApp().Log().LogError("Error ActivityParteTrabajoServicio.MostrarDialogo.", ex);
			  }
	}
	
	/**
	 * Shows HoraEntrada as 24-hour HH:mm on the entrada button.
	 */
	private void MostrarHEntrada()
	 {
		try
		{
			Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
			
			if(botHoraEntrada==null)
				return;
			
			if(_curServ==null) return;
			
			botHoraEntrada.setText(new SimpleDateFormat("HH:mm",java.util.Locale.FRANCE).format(_curServ.HoraEntrada));   
			
		}
		catch(Exception ex)
		{
			getApp().Log().LogError("Error ActivityParteTrabajoServicio.MostrarHEntrada.", ex);
		}
	}
	
	private void MostrarHSalida()
	 {
		try
		{
			Button botHoraSalida= findViewById(R.id.btHoraSalida);
			
			if(botHoraSalida==null)
				return;
			
			if(_curServ==null) return;
			
			botHoraSalida.setText(new SimpleDateFormat("HH:mm",java.util.Locale.FRANCE).format(_curServ.HoraSalida));
		}
		catch(Exception ex)
		{
			getApp().Log().LogError("Error ActivityParteTrabajoServicio.MostrarHSalida.", ex);
		}
	}
	/**
	 * The background colour marks a time as chosen through the picker.
	 */
	private void setButtonBackGroundColorReadyHIni()
	{
		Button btn= findViewById(R.id.btHoraEntrada);
		
		if(btn!=null)
		  btn.setBackgroundResource(R.color.blue2);
		       
	}
	
	private void setButtonBackGroundColorReadyHFin()
	{
		Button btn= findViewById(R.id.btHoraSalida);
		
		if(btn!=null)
		  btn.setBackgroundResource(R.color.blue2);
		       
	}
   
   /**
    * Handles NFC intents delivered through foreground dispatch; other actions are ignored.
    */
   private void  resolveIntent(Intent intent) {
   	try
   	{
   		int flg=0;
   		if(intent!=null)
			 flg=intent.getFlags();
		 
           String action = intent.getAction();

           if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                   || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                   || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
 
        	   // Ignored when NFC is disabled by parameter or DBVersion is 0 or less.
        	   if(_disable_nfc || getApp().DBVersion()<=0)return;
        	   
               // The tag is parsed by the app's NFC helper; a null or empty id is ignored.
               String id = _app.nfcPars().procesarIntent(intent);
               
               if(id!=null)
               {
            	   if(!id.equals(""))
            	   {
            		   	ComprobarCodBar(id);
				  }
               }
           }
	  }
	  catch(Exception ex)
	  {
	     getApp().Log().LogError("Error ActivityParteTrabajoServicio.resolveIntent.", ex,true);
	  }
   }  

  /**
   * Builds the employee list SQL for ActivityLTabla; the result arrives under rqCode_LEmpl.
   */
  public void MostrarLEmpleados()
  {
    try
    {
        String sql=" SELECT EP.CodigoInterno,";
        
        // Hiding the code still selects an empty column, so the column positions stay the same for
        // the width list.
        if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) sql+=" '' AS Codigo,";
    	else sql+=" EP.Codigo,";
        
        sql+=" ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, "+
		     " EP.CodigoGrupo, EP.CodigoZona "+
			 " FROM Empleados AS EP "+
			 " WHERE EP.CodigoInterno > 0 ";
        
        //no mostrar empleado del terminal
        if(_bloqEmpldTerm){
          // Excludes the terminal's own employee, matching the check done in ComprobarCodBar.
          sql+=" AND EP.CodigoInterno <> "+String.valueOf(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado));
        }
        
		    	// Area, zone and group filters come from comma-separated lists; an empty list adds
		    	// no filter.
		    	if(!getApp().dbFunc().cEmp_flt_Areas().equals(""))
		    		sql+=getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),"EP","CodigoArea");
		    	
				if(!getApp().dbFunc().cEmp_flt_Zonas().equals(""))
			    	sql+=getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),"EP","CodigoZona");
				
				if(!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals(""))
					sql+=getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","),"EP","CodigoGrupo");
		    	
		        sql+=" ORDER BY EP.Codigo ";
    		    
        
        Intent act;
        act = new Intent(this, ActivityLTabla.class);
        
        act.putExtra("sql", sql);
        act.putExtra("titulo", getResources().getString(R.string.lb_empleado));
        // Returns CodigoInterno (column 0) as "value"; cols_width lists widths for the first three
        // columns.
        act.putExtra("valuefield", 0);
        act.putExtra("cols_width", "0;0.6;1.6");
        
        startActivityForResult(act, rqCode_LEmpl);    	
    }
    catch(Exception ex)
    {
        getApp().Log().LogError("Error ActivityParteTrabajoServicio.MostrarLEncargados.", ex);
    }    
  }
    /**
     * Shows the employee name and replaces _MotivOblig with that employee's margin from
     * MargenFichajes.
     */
    private void ComprobarEmpleado()
    {
		try {
			Button botEmpleado= findViewById(R.id.btEmpleado);
			
			if (botEmpleado != null)
				botEmpleado.setText(getResources().getString(R.string.lb_empleado));
			
			// Without an entry or employee, the button keeps the plain label set just above.
			if(_curServ==null) return;
			if(_curServ.CodigoEmpleado<=0) return;
			
			_MotivOblig=getApp().dbFunc().MargenFichajes(_curServ.CodigoEmpleado);
					
			 botEmpleado.setText(getApp().dbFunc().texto_Empleado(_curServ.CodigoEmpleado));
	       
	 	  }
		 catch(Exception ex) {
	       getApp().Log().LogError("Error ActivityParteTrabajoServicio.ComprobarEmpleado.", ex);
		 }
    }
    
    public void MostrarLMotivos(){
 	   MostrarLMotivos(0);
    }
    
    /**
     * Opens the motivo list filtered by the motivo types that fit the direction and whether the
     * time is before or after the schedule.
     */
    public void MostrarLMotivos(int rqCode)
    {
      try
      {
    	  // Nothing opens without an entry, because the picked motivo would have nowhere to go.
    	  if(_curServ==null) return;
    	  
    	  // A non-positive code defaults to the entrada list.
    	  if(rqCode<=0) rqCode=rqCode_LMotiv_Entd;
    	  
    	  //generar filtro de tipo motivo
    	  String TipMotivos=String.valueOf(Constantes.TipoMotivo.PartesTrabajo);
    	  
    	  // Example: entrada before the schedule gives posicion -1, so the list is PartesTrabajo,
    	  // FichajeEntrada, EntradaAntes and FichajeMasHoras.
    	  if(rqCode==rqCode_LMotiv_Entd){
	    	  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeEntrada);
	    	  
	    	  int posicion=GetAntesDespuesEntrada();
	    	  
	    	  if(posicion==-1){
	    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.EntradaAntes);
	    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeMasHoras);
	    	  }
	    	  else if (posicion==-2) {
	    		  // -2 (entrada after the schedule salida, with the option on) offers only
	    		  // EntradaAntes beyond the base types.
	    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.EntradaAntes);
		      }
	    	  else if(posicion==1){
	    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.EntradaDespues);
	    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeMenosHoras);
	    	  }
    	  }
    	  else if(rqCode==rqCode_LMotiv_Sald){
    		  // Salida: -1 (early) adds SalidaAntes and FichajeMenosHoras; 1 (late) adds
    		  // SalidaDespues and FichajeMasHoras; 0 adds neither.
    		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeSalida);
        	  
        	  int posicion=GetAntesDespuesSalida();
        	  
        	  if(posicion==-1){
        		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.SalidaAntes);
        		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeMenosHoras);
        	  }
        	  else if(posicion==1){
        		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.SalidaDespues);
        		  TipMotivos+=", "+String.valueOf(Constantes.TipoMotivo.FichajeMasHoras);
        	  }
    	  }
    	  
    	// TipMotivos is a comma-separated list of numeric constants, placed inside the IN clause.
    	String sql= " SELECT CodigoInterno, Codigo, Descripcion "+
         	        "   FROM Motivos "+ 
         	        "   WHERE CodigoInterno > 0 "+
         	        " AND TipoMotivo IN ( "+TipMotivos+" ) "+
                    "  ORDER BY Codigo ";
        
        Intent act;
        act = new Intent(this, ActivityLTabla.class);
        
        act.putExtra("sql", sql);
        act.putExtra("titulo", getResources().getString(R.string.lb_motivo));
        act.putExtra("valuefield", 0);
        act.putExtra("cols_width", "0;1.2;2.6");
        
        startActivityForResult(act, rqCode);
      }
      catch(Exception ex)
      {
      	  if(_app!=null)
             _app.Log().LogError("Error ActivityParteTrabajoServicio.MostrarLMotivos.", ex);
      }    
    }
    /**
     * Clears the entry and the form fields before a new employee is loaded; the radios, the site
     * button and the questions are left as they are.
     */
    private void IniciarDatos()
    {
    	try
    	{    	
	    	// Nulling the entry also drops any unsaved signature, so _pathFirma and _firmaCambiada
	    	// are reset together with it.
	    	_curServ=null;
	    	_pathFirma="";
	    	_firmaCambiada=false;
	    	
			 Button botEmpleado= findViewById(R.id.btEmpleado);
			 if (botEmpleado != null) 
				 botEmpleado.setText(getResources().getString(R.string.lb_empleado));
			
			 Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
			 if (botHoraEntrada != null) 
				 botHoraEntrada.setText(getResources().getString(R.string.lb_hora_entrada));
	
			 Button botHoraSalida= findViewById(R.id.btHoraSalida);
			 if (botHoraSalida != null) 
				 botHoraSalida.setText(getResources().getString(R.string.lb_hora_salida));
			 
           Button BMotivEntd= findViewById(R.id.btMotivEntd);
                if(BMotivEntd!=null){
             	   BMotivEntd.setText(getResources().getString(R.string.lb_motivo_entrada));
                }
             
           Button BMotivSalida= findViewById(R.id.btMotivSalid);
                if(BMotivSalida!=null){
             	   BMotivSalida.setText(getResources().getString(R.string.lb_motivo_salida));
                }
            
	 		EditText txtObservaciones= findViewById(R.id.txtObserv);
	 		
	 		if (txtObservaciones != null) txtObservaciones.setText("");
	 		
	 		// With _curServ null, this only clears the duration label.
	 		ActualizarDuracion();
	 		
	 		//eliminar el bitmap
	 		ImageView imgFirm= findViewById(R.id.imgFirma);
			
			if(imgFirm!=null)
			{
				if(imgFirm.getDrawable()!=null)
				{
					Bitmap bmpFirma=((BitmapDrawable)imgFirm.getDrawable()).getBitmap();
					
					if(bmpFirma!=null)
						bmpFirma.recycle();
				}
				imgFirm.setImageDrawable(null);
				
				System.gc();
			}
    	}
		catch(Exception ex)
		{
    	  if(_app!=null)
    		  _app.Log().LogError("Error ActivityParteTrabajoServicio.IniciarDatos.", ex);
		}
    }
    /**
     * Validates and saves the current entry. Every check that fails returns false before
     * GuardarServicio runs, so the order of these steps decides which message the user sees first.
     */
    private boolean GuardarFichaje()
    {
    	boolean G=false;
    	try {
    		
    		// Needs an entry with a positive employee code.
    		if(_curServ==null)
   		 	{
   		 		getApp().myToastShort(R.string.msg_sin_datos_para_guardar);
    		 	 return false;
    		}
    		
    		if(_curServ.CodigoEmpleado<=0)
   		 	{
   		 		getApp().myToastShort(R.string.msg_indicar_empleado);
    		 	 return false;
    		}
    		
    		// Observaciones are copied from the text box before validation, so they are saved even
    		// when the text box was not edited.
    		EditText txtObservaciones= findViewById(R.id.txtObserv);
			if(txtObservaciones!=null)
				_curServ.Observaciones=txtObservaciones.getText().toString();
    		
			//motivo de entrad ao salida obligatorios
			if(!_curServ.HoraEntrada.equals(new FechaVacia().getDate())){
				// A mandatory motivo is checked only for a direction whose time is set; a missing
				// one opens the matching list.
				if(_curServ.MotivoEntrada<=0 && _motivEntdOblig){
					getApp().myToastShort(R.string.msg_indicar_motivo_entrada);
					MostrarLMotivos(rqCode_LMotiv_Entd);
					return false;
				}
			}
			
			if(!_curServ.HoraSalida.equals(new FechaVacia().getDate())){
				if(_curServ.MotivoSalida<=0 && _motivSaldOblig){
					getApp().myToastShort(R.string.msg_indicar_motivo_salida);
					MostrarLMotivos(rqCode_LMotiv_Sald);
					return false;
				}
			}
			
			//calcular hora Entrada y salida
			if(getParte().IdParte<=0){
			  // A parte not yet saved always gets its hours computed; a saved one only when it has
			  // a turno but no HoraEntrada.
			  getApp().dtPartTrabj().CalcularHoraEntradaSalida(getParte());
			}
			else{
				if(getParte().CodigoTurno>0 && getParte().HoraEntrada.equals(new FechaVacia().getDate())){
					getApp().dtPartTrabj().CalcularHoraEntradaSalida(getParte());
				}
			}
			
			//comprobar margen horario.
			double MinEntd=GetMinutosEntradaMotivoOblig();
			// Thresholds in minutes; when both are 0 the margin checks are skipped and only the
			// block-or-clamp rule below applies.
			double MinSald=GetMinutosSalidaMotivoOblig();
			
			// Margin checks run only when the parte has a schedule entrada, since both differences
			// are measured against it.
			if(MinEntd>0 || MinSald>0)
			{
				//solo comprobar margen si el parte tiene asociada una hora horario.
				if(!getHoraEntradaParte().equals(new FechaVacia().getDate()))
				{
					// The entrada check runs only for a set HoraEntrada with no motivo chosen yet.
					if(!_curServ.HoraEntrada.equals(new FechaVacia().getDate()))
					{
						if(_curServ.MotivoEntrada<=0){ 
							long MHEnt=0;
							if(MinEntd > 0)
							{
								// Minutes from the schedule entrada, positive when late. Example:
								// schedule 08:00 and entrada 08:12 give 12.
								MHEnt=(_curServ.HoraEntrada.getTime() - getHoraEntradaParte().getTime()) / 1000 / 60;
								
								boolean MotivoOblig=false;
								
								// With MinEntd 10: 12 needs a motivo either way; -15 (07:45) needs
								// one only when _MotivFaltHor is off.
								if(_MotivFaltHor)
								{
									if(MHEnt>MinEntd)
									   MotivoOblig=true;
								}
								else
								{
									if(Math.abs(MHEnt)>MinEntd)
									   MotivoOblig=true;
								}
								
								if(MotivoOblig)
								{
									getApp().myToastShort(getString(R.string.msg_hora_entrada_fuera_rango)+" ["+String.valueOf(MHEnt)+"].");
									MostrarLMotivos(rqCode_LMotiv_Entd);
							 		return false;
								}
							}
						}
					}
					
					// The salida check follows the entrada check and can run in the same call.
					if(!_curServ.HoraSalida.equals(new FechaVacia().getDate()))
					{
						if(_curServ.MotivoSalida<=0)
						{
							if(MinSald > 0)
							{
								//bloquear o ajustar si la hora de salida supera la del horario
								long MHSalValidHor = _curServ.HoraSalida.getTime() - getHoraSalidaParte().getTime();
								
								// Positive means after the schedule salida: blocked when
								// _bloqFichjFuera, otherwise clamped to the schedule salida when
								// _hfinFichjFuera.
								if(_bloqFichjFuera && MHSalValidHor>0){
									getApp().myToastShort(R.string.msg_bloqueado_fichaje_salida_pasada_hora_salida);
								 	return false;
								}
								else if(_hfinFichjFuera && MHSalValidHor>0){
									_curServ.HoraSalida=this.getHoraSalidaParte();
						 		    ActualizarDuracion();
								}
								
								// MHSal uses the difference measured before any clamp above.
								long MHSal=MHSalValidHor / 1000 / 60;
								
								boolean MotivoOblig=false;
								
								// Example: schedule 17:00 and MinSald 15: 16:40 gives -20, which
								// needs a motivo; 17:30 gives +30, which needs one only when
								// _MotivFaltHor is off.
								if(_MotivFaltHor)
								{
									if(Math.abs(MHSal)>MinSald && MHSal < 0)
										MotivoOblig=true;
								}
								else
								{
									if(Math.abs(MHSal)>MinSald)
									   MotivoOblig=true;
								}
								
								if(MotivoOblig)
								{
									getApp().myToastShort(getString(R.string.msg_hora_salida_fuera_rango)+" ["+String.valueOf(MHSal)+"].");
									MostrarLMotivos(rqCode_LMotiv_Sald);
							 		return false;
								}
							}
						}
						else{
							//bloquear o ajustar si la hora de salida supera la del horario
							long MHSalValidHor = _curServ.HoraSalida.getTime() - getHoraSalidaParte().getTime();
							
							// With a motivo already chosen, only the block-or-clamp rule still
							// applies.
							if(_bloqFichjFuera && MHSalValidHor>0){
								getApp().myToastShort(R.string.msg_bloqueado_fichaje_salida_pasada_hora_salida);
							 	return false;
							}
							else if(_hfinFichjFuera && MHSalValidHor>0){
								_curServ.HoraSalida=this.getHoraSalidaParte();
					 		    ActualizarDuracion();
							}
						}
					}
				}
				else{
					// No schedule entrada: a salida is checked only when salida-without-entrada is
					// allowed; the salida time is still compared with getHoraSalidaParte.
					if(_SaldSinEntd & !_curServ.HoraSalida.equals(new FechaVacia().getDate()))
					{
						if(_curServ.MotivoSalida<=0)
						{
							if(MinSald > 0)
							{
								//bloquear o ajustar si la hora de salida supera la del horario
								long MHSalValidHor = _curServ.HoraSalida.getTime() - getHoraSalidaParte().getTime();
								
								// Same block, clamp and motivo rules as the branch above.
								if(_bloqFichjFuera && MHSalValidHor>0){
									getApp().myToastShort(R.string.msg_bloqueado_fichaje_salida_pasada_hora_salida);
								 	return false;
								}
								else if(_hfinFichjFuera && MHSalValidHor>0){
									_curServ.HoraSalida=this.getHoraSalidaParte();
						 		    ActualizarDuracion();
								}
								
								long MHSal=MHSalValidHor / 1000 / 60;
								
								boolean MotivoOblig=false;
								
								if(_MotivFaltHor)
								{
									if(Math.abs(MHSal)>MinSald && MHSal < 0)
										MotivoOblig=true;
								}
								else
								{
									if(Math.abs(MHSal)>MinSald)
									   MotivoOblig=true;
								}
								
								if(MotivoOblig)
								{
									getApp().myToastShort(getString(R.string.msg_hora_salida_fuera_rango)+" ["+String.valueOf(MHSal)+"].");
									MostrarLMotivos(rqCode_LMotiv_Sald);
							 		return false;
								}
							}
						}
					}
				}
			}
			else{
				//sin margen de motivo: bloquear o ajustar si la hora de salida supera la del horario
				if(_bloqFichjFuera){
					// No thresholds: a set salida later than the schedule salida is blocked, or
					// else clamped when _hfinFichjFuera.
					if(!_curServ.HoraSalida.equals(new FechaVacia().getDate()) &&
					   _curServ.HoraSalida.getTime() - getHoraSalidaParte().getTime()>0){
						getApp().myToastShort(R.string.msg_bloqueado_fichaje_salida_pasada_hora_salida);
					 	return false;
					}
				}
				else if(_hfinFichjFuera && !_curServ.HoraSalida.equals(new FechaVacia().getDate()) &&
						_curServ.HoraSalida.getTime() - getHoraSalidaParte().getTime()>0){
					_curServ.HoraSalida=this.getHoraSalidaParte();
		 		    ActualizarDuracion();
				}
			}
    		
    		//guardar parte modificado
    		if(getParte().IdParte <=0)
    		  getApp().dtPartTrabj().GuardarParte(getParte());
     	   
			//Asignar número de parte
    		if(_curServ.IdParte<=0 || _curServ.IdParte != getParte().IdParte)
				_curServ.IdParte=getParte().IdParte;
     	    
     	    // A new entry gets the parte's next line number; a saved line keeps its own.
     	    if(_curServ.NumeroLinea<=0)
     	    	_curServ.NumeroLinea=getParte().SiguienteNumeroServicio();
     	    
     	    //asignar tipo de servicio.
     	    if(_tipServ_Entd>0)
     	    	_curServ.TipoServicio=_tipServ_Entd;
     	    // Both tipo servicio values can be stamped on the same entry.
     	    if(_tipServ_Sald>0)
     	    	_curServ.TipoServicio_Salida=_tipServ_Sald;
     	    
     		// rdEntrada is used without a null check here, so both layouts must contain it.
     		RadioButton rdEntrada= findViewById(R.id.rdEntrada);
     		
     		//asignar firma
     		if(_firmaCambiada){
     			// The signature goes to the direction that is checked at save time.
     			if(rdEntrada.isChecked())
     				_curServ.FirmaEntrada=_pathFirma;
     			else
     				_curServ.FirmaSalida=_pathFirma;
     		}
     		
     		//verificar obligatoriedad de firma
			if(_conFirmas && mTabHost!=null){
				
				// Mandatory signatures are enforced only with a tab host, and a missing one
				// switches to the signature tab (index 2).
				if(rdEntrada.isChecked()){
				  if(_firmEntdOblig){
					if(_curServ.FirmaEntrada.equals("")){
						getApp().myToast(R.string.msg_hay_que_registrar_firma_entrada);
						
						mTabHost.setCurrentTab(2);
						return false;
					}
				  }
				}
				else{
				  if(_firmSaldOblig){
					if(_curServ.FirmaSalida.equals("")){
						getApp().myToast(R.string.msg_hay_que_registrar_firma_salida);
						
						mTabHost.setCurrentTab(2);
						return false;
					}
				  }
				}
			}
	
			//guardar cuestionario fichaje.
			if((_cuest_Entd>0 || _cuest_Sald>0) && !getParte().Historico){
				
				// An empty message means the questionnaire passed; otherwise the message is shown
				// and nothing is saved.
				String msg="";
				
				if(rdEntrada.isChecked() && _cuest_Entd>0)
					msg=getApp().dtCuest().ComprobarCuestionarioFichaje(this, _curServ, _cuest_Entd, false);
				else if(!rdEntrada.isChecked() && _cuest_Sald>0)
					msg=getApp().dtCuest().ComprobarCuestionarioFichaje(this, _curServ, _cuest_Sald, true);
					
				if(!msg.equals("")){
				 	getApp().myToast(msg);
				 	return false;
				}
				else{
					if(rdEntrada.isChecked() && _cuest_Entd>0)
						getApp().dtCuest().GuardarCuestionarioFichaje(this, _curServ, _cuest_Entd, false);
					else if(!rdEntrada.isChecked() && _cuest_Sald>0)
						getApp().dtCuest().GuardarCuestionarioFichaje(this, _curServ, _cuest_Sald, true);
				}
			}
			
	   	   //guardar posición gps y celda
     	   if(rdEntrada.isChecked()){
     		  // Position is stamped only while either coordinate is still 0, so editing a saved
     		  // line keeps its first position.
     		  if(_curServ.Entd_Latitud==0 || _curServ.Entd_Longitud==0){
     			if(getApp().UltPosGps()>0){
     				// The fix is used only if it is less than 900*1001 ms (900,900 ms) old on the
     				// elapsedRealtime clock.
     				if((SystemClock.elapsedRealtime() - _app.UltPosGps()) < (900*1001)){
     					_curServ.Entd_Latitud=getApp().GpsLatitud();
            	   	    _curServ.Entd_Longitud=getApp().GpsLongitud();
     				}
     			}
         		
         		ObtenerCellId(true);
         	 }
     	   }
     	   else{
     		 if(_curServ.Sald_Latitud==0 || _curServ.Sald_Longitud==0){
     			if(getApp().UltPosGps()>0){
     				if((SystemClock.elapsedRealtime() - _app.UltPosGps()) < (900*1001)){
     					_curServ.Sald_Latitud=getApp().GpsLatitud();
            	   	    _curServ.Sald_Longitud=getApp().GpsLongitud();
     				}
     			}
         		
         		ObtenerCellId(false);
         	 }
         	}
     	   
     	   // Persists the entry; on success the pending transactions are refreshed and the
     	   // in-memory parte is updated.
     	   G=getApp().dtPartTrabj().GuardarServicio(_curServ);
     	   
     	   if(G){
     		   
     		    getApp().ActualizarTransacionesPendientes();
     		    
     		   	getApp().myToast_guardado(R.string.lb_registro);
     		   	
     		   	getParte().GuardarServicio(_curServ);
     		   	
     		   	// For a new entry the screen stays open for the next one and only the counter
     		   	// changes; edit mode returns RESULT_OK and closes.
     		   	if(!_modifFichaje){
     		   		TextView lbContador= findViewById(R.id.lbContador);
	     			
	     			if(lbContador!=null){
	     				if(getParte().Servicios!=null)
	     					lbContador.setText(getResources().getString(R.string.lb_contador)+": "+
	     							String.valueOf(getParte().Servicios.size()));
	     			}
     		   	}
     		   	else{
     		   		setResult(RESULT_OK);
     		   		
     		   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
     		   			ActivityParteTrabajoServicio.this.finishAndRemoveTask();
     		   		else
     		   			ActivityParteTrabajoServicio.this.finish();
						
     		   		System.gc();
     		   	}
     	   }
     		else{
				 getApp().myToast_guardado(R.string.lb_registro,false);	 
     		}
    	}
		 catch(Exception ex) {
		   if(_app!=null)
			  _app.Log().LogError("Error ActivityParteTrabajoServicio.GuardarFichaje.", ex);
		 }
    	return G;
    }
    /**
     * Fills the form from _curServ. Empty times are skipped, so the labels set before the call
     * stay in place.
     */
    private void CargarDatosFichaje()
    {
    	try {
    		// A null entry leaves the form untouched.
    		if(_curServ==null)return;
    		
    		if(_curServ.CodigoEmpleado>0){
    			Button botEmpleado= findViewById(R.id.btEmpleado);
                if(botEmpleado!=null)
             	  botEmpleado.setText(getApp().dbFunc().texto_Empleado(_curServ.CodigoEmpleado));
    		}
    		
			SimpleDateFormat hf=new SimpleDateFormat("HH:mm",java.util.Locale.FRANCE);
			
			if(!_curServ.HoraEntrada.equals(new FechaVacia().getDate())){
	            Button botHoraEntrada= findViewById(R.id.btHoraEntrada);
	    	    if(botHoraEntrada!=null)
				  botHoraEntrada.setText(hf.format(_curServ.HoraEntrada));
			}
			
			if(!_curServ.HoraSalida.equals(new FechaVacia().getDate())){
				Button botHoraSalida= findViewById(R.id.btHoraSalida);
				if(botHoraSalida!=null)
					  botHoraSalida.setText(hf.format(_curServ.HoraSalida));
			}
			
			// Recomputes the duration from the loaded times.
			ActualizarDuracion();
			
			EditText txtObservaciones= findViewById(R.id.txtObserv);
			if(txtObservaciones!=null)
				txtObservaciones.setText(_curServ.Observaciones);
			
			if(_curServ.MotivoEntrada>0){
				Button BMotivEntd= findViewById(R.id.btMotivEntd);
	             if(BMotivEntd!=null){
	             	   BMotivEntd.setText(getApp().dbFunc().texto_Motivo(_curServ.MotivoEntrada));
	             }
			}
			if(_curServ.MotivoSalida>0){
				Button BMotivSalida= findViewById(R.id.btMotivSalid);
	             if(BMotivSalida!=null){
	             	   BMotivSalida.setText(getApp().dbFunc().texto_Motivo(_curServ.MotivoSalida));
	             }
			}  
			
			//actualizar sitio, obtenido por fichaje código de barras
			ComprobarSitio();
			
			//actualizar preguntas
			if( _curServ.NumeroLinea>0 && 
			   (_cuest_Entd>0 || _cuest_Sald>0) && 
			   !getParte().Historico){
				
				// Answers are reloaded only for saved lines in the tabbed layout, and the
				// questions tab is shown or hidden by the loader's result.
				final RadioButton rdEntrada= findViewById(R.id.rdEntrada);
				LinearLayout lyPreg=(LinearLayout) findViewById(R.id.lyPreguntas);
				if(lyPreg!=null){
					
					if(rdEntrada.isChecked() && _cuest_Entd>0)
					{
						if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Entd, false))
							mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
						else
							mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
					}
					else if(!rdEntrada.isChecked() && _cuest_Sald>0){
						if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Sald, true))
							mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
						else
							mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
					}
				}
			}
			
			//mostrar firma
			ImageView imgFirma= findViewById(R.id.imgFirma);
			
			// Frees the current bitmap, then loads the stored signature file for the checked
			// direction.
			if(imgFirma!=null){
				if(imgFirma.getDrawable()!=null)
				{
					Bitmap bmpFirma=((BitmapDrawable)imgFirma.getDrawable()).getBitmap();
					
					if(bmpFirma!=null)
						bmpFirma.recycle();
				}
				
				imgFirma.setImageDrawable(null);
				
				System.gc();
				
				final RadioButton rdEntrada= findViewById(R.id.rdEntrada);
				
				if(rdEntrada.isChecked() && !_curServ.FirmaEntrada.equals("")){
					Bitmap bmpFirma=CargarFicheroImagen(_curServ.FirmaEntrada);
	    		    if(bmpFirma!=null)
	    			  imgFirma.setImageBitmap(bmpFirma);
				}
				else if(!rdEntrada.isChecked() && !_curServ.FirmaSalida.equals("")){
					Bitmap bmpFirma=CargarFicheroImagen(_curServ.FirmaSalida);
	    		    if(bmpFirma!=null)
	    			  imgFirma.setImageBitmap(bmpFirma);
				}
					
			}
    	}
		 catch(Exception ex) {
		   if(_app!=null)
			  _app.Log().LogError("Error ActivityParteTrabajoServicio.CargarDatosFichaje.", ex);
		 }
    }
    
    /**
     * Reloads the questions tab and the signature preview when the direction changes; bEntrd tells
     * which radio's state to read.
     */
    private void CambioCheck_EntradaSalida(boolean bEntrd){
    	try{
    		// Does nothing in the plain layout or for a Historico parte.
    		if((_cuest_Entd<=0 && _cuest_Sald<=0 && !_conFirmas) || getParte().Historico)
				return;
			else{
			
				if(mTabHost==null) return;
				
				LinearLayout lyPreg=(LinearLayout) findViewById(R.id.lyPreguntas);
				
				if(lyPreg==null) return;
				
				if(_curServ==null)_curServ=new ObjParteTrabajoServicio();
				
				RadioButton rdEntrada= findViewById(R.id.rdEntrada);
				RadioButton rdSalida=findViewById(R.id.rdSalida);
				
				// Example: called with true while rdEntrada is unchecked gives entrada false, so
				// the salida questionnaire loads.
				boolean entrada=false;
				if(bEntrd)
					entrada=rdEntrada.isChecked();
				else
					entrada=!rdSalida.isChecked();
				
				// The tab is shown first and hidden again if the loader reports nothing loaded.
				if(entrada && _cuest_Entd>0 ){
					mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
					
					//cargar el cuestionario
					if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Entd, false))
						mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
					
				}
				else if(!entrada && _cuest_Sald>0 ){
					mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
					
					//cargar el cuestionario
					if(!getApp().dtCuest().CargarCuestionarioFichaje(this, _curServ, lyPreg, _cuest_Sald, true))
						mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
					
				}
				else
				{
					// A direction with no questionnaire hides the questions tab.
					if( entrada && _cuest_Entd<=0 ) 
						mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
					else if ( !entrada && _cuest_Sald<=0 ) 
						mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
				    
				}
				//actualizar firma 
				
				ImageView imgFirma= findViewById(R.id.imgFirma);
				
				// The signature preview is cleared and reloaded for the new direction, since each
				// direction stores its own path.
				if(imgFirma!=null){
					if(imgFirma.getDrawable()!=null)
					{
						Bitmap bmpFirma=((BitmapDrawable)imgFirma.getDrawable()).getBitmap();
						
						if(bmpFirma!=null)
							bmpFirma.recycle();
					}
					
					imgFirma.setImageDrawable(null);
					
					System.gc();
					
					if(rdEntrada.isChecked() && !_curServ.FirmaEntrada.equals("")){
						Bitmap bmpFirma=CargarFicheroImagen(_curServ.FirmaEntrada);
		    		    if(bmpFirma!=null)
		    			  imgFirma.setImageBitmap(bmpFirma);
					}
					else if(!rdEntrada.isChecked() && !_curServ.FirmaSalida.equals("")){
						Bitmap bmpFirma=CargarFicheroImagen(_curServ.FirmaSalida);
		    		    if(bmpFirma!=null)
		    			  imgFirma.setImageBitmap(bmpFirma);
					}
						
				}
			}
    	
    	} catch(Exception ex) {
      	  if(_app!=null)
      		  _app.Log().LogError("Error ActivityParteTrabajoServicio.CambioCheck_EntradaSalida.", ex);
      	}
    	
    }
    
	/**
	 * Shows the time between HoraEntrada and HoraSalida as H:MM, blank when either is empty or
	 * they are equal.
	 */
	private void ActualizarDuracion(){
   	 try
   	 {
			 TextView lbDuracion= findViewById(R.id.lbDuracion);
			 if(lbDuracion==null)return;
			 
			 if(_curServ==null){lbDuracion.setText("");return;}
			 if(_curServ.HoraSalida.equals(new FechaVacia().getDate()))
			 {lbDuracion.setText("");return;}
			 if(_curServ.HoraEntrada.equals(new FechaVacia().getDate()))
			 {lbDuracion.setText("");return;}
			 
			 long milis = _curServ.HoraSalida.getTime() - _curServ.HoraEntrada.getTime();
			 
			 // A negative difference rolls the salida one day forward. Example: 22:30 to 06:15 is
			 // -16:15, and adding a day gives 7:45.
			 if(milis<0)
			 {
				 Calendar cHora= Calendar.getInstance();
				 cHora.setTime(_curServ.HoraSalida);
				 
				 cHora.add(Calendar.DAY_OF_MONTH, 1);
				 
				 milis = cHora.getTimeInMillis() - _curServ.HoraEntrada.getTime();
			 }
			 
			 if(milis==0) {lbDuracion.setText("");return;}
			 
			 // Hours are taken modulo 24, so a 26-hour span shows as 2:00; minutes under 10 get a
			 // leading zero.
			 int horas = (int) (( milis / (1000*60*60)) %24);
			 int mins = (int) (( milis / (1000*60)) %60);
			 
			 if(mins<10) lbDuracion.setText(getResources().getString(R.string.lb_duracion)+": "+String.valueOf(horas)+":0"+String.valueOf(mins));
			 else lbDuracion.setText(getResources().getString(R.string.lb_duracion)+": "+String.valueOf(horas)+":"+String.valueOf(mins));
			 
   	 }
		catch(Exception ex)
		{
			getApp().Log().LogError("Error ActivityParteTrabajoServicio.CambioCheck_EntradaSalida.", ex);
		}
    }  
    
    /**
     * Signatures cannot be captured for a Historico parte; the result arrives under rqCode_Firma.
     */
    private void CapturarFirma()
    {
    	try
    	{
    		if(getParte().Historico)return;
	    	
    		startActivityForResult(new Intent(this, ActivityFirma.class),rqCode_Firma);
    	}
    	catch(Exception ex)
    	{
    		_app.Log().LogError("Error ActivityParteTrabajoServicio.CaptuarFirma.", ex);
    	}
    }
    
    /**
     * Loads an image file scaled down so its longer side is about 1200 px or less; returns null
     * for an empty path, a missing file or any error.
     */
    private Bitmap CargarFicheroImagen(String pathArchivo){
    	Bitmap bmp=null;
    	
    	try{
 	    	
 	    	if(pathArchivo.equals(""))return null;
 	    	
 	    	File fArchivo = new File(pathArchivo);
 		    
 		    if(!fArchivo.exists()) return null;
 		    
 		    //obtener imagen redimensionando dimensión más grande a 1200.
		    BitmapFactory.Options options = new BitmapFactory.Options();
			
			// Si establecemos inJustDecodeBounds a true, decodeFile no devuelve la imagen sino sólo sus dimensiones.
			options.inJustDecodeBounds = true;
 		    
			// The first pass only reads the dimensions into options, without allocating pixels.
			BitmapFactory.decodeFile(pathArchivo, options);
 		    
 		    int outHeight = options.outHeight;

 		  	int outWidth = options.outWidth;

 		  	// Example: 2400x1600 has ratio 1.5, so the target is 1200x800 and the sample size is
 		  	// 2, decoding at 1200x800.
 		  	int nMaxDimBitmap=1200;

 		  	// Si el bitmap es mayor que el máximo el máximo permitido se redimensiona.

 		  	if( ( outHeight > nMaxDimBitmap ) || ( outWidth > nMaxDimBitmap ) )
 		  	{
 			    	// relación de aspecto del bitmap.
 		  		double nAspectRatio=(double)outWidth/outHeight;
 			    	
 			    	// The target keeps the aspect ratio with the longer side set to 1200.
 			    	int nWidth=0, nHeight=0;
 			    	
 			        if( outWidth >= outHeight ) 
 			        {
 			            nWidth  = nMaxDimBitmap; 
 			            nHeight = (int)(nMaxDimBitmap / nAspectRatio);
 			        }
 			        else{
 			        	nWidth = (int)(nMaxDimBitmap * nAspectRatio);
 			        	nHeight = nMaxDimBitmap;
 			        }
			        
 			      options.inSampleSize = calculateInSampleSize (options, nWidth, nHeight);
 			      
 		  	}
 		  	//Decodificamos esta vez ya sí la imagen
 		  	options.inJustDecodeBounds = false;
 		  
 		   // Second pass decodes the pixels using the sample size computed above.
 		   Bitmap bmpOrig = BitmapFactory.decodeFile( pathArchivo, options );
 		   
 		   // Returns a mutable RGB_565 copy, which takes half the memory of a 32-bit bitmap.
 		   bmp = bmpOrig.copy(Bitmap.Config.RGB_565, true);
 		  	
 	    }
 	    catch (Exception e) { 
 	    	
 	    	getApp().Log().LogError("Error ActivityParteTrabajoServicio.CargarFicheroImagen.", e,true); 

 	    }
    	return bmp;
    }
    /**
     * Picks a power-free integer downsample factor; 1 when the image already fits the requested
     * size.
     */
    public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight){
    	 
    	  final int height = options.outHeight;
    	  final int width = options.outWidth;
    	 
    	  int inSampleSize = 1;
    	 
    	  if (height > reqHeight || width > reqWidth){ 
    		final int heightRatio = Math.round( (float) height / (float) reqHeight );
    		final int widthRatio = Math.round( (float) width / (float) reqWidth );
    		 
    		// The smaller rounded ratio is used so the decoded image stays at least about as large
    		// as requested on one side.
    		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    	 }
    	 
    	  return inSampleSize;
   }
    
    /**
     * Loads the schedule-line margins once; both fields stay cached for the life of the screen.
     */
    private void ComprobarMargenHorario(){
   	 try
   	 {
   		// Skips when both margins were already loaded; 0 also counts as loaded.
   		if(_MargEntdLHor>=0 && _MargSaldLHor>=0) return;
   		
   		//Cargar el código de horario
   		if(getParte().CodigoTurno>0 && _codHorario<0){
   			// Resolves the schedule code from the turno once; 0 means no schedule and stops later
   			// lookups.
   			rowTable rwT=_app.dbFunc().rowTurno(getParte().CodigoTurno);
   			
   			if(rwT!=null)
   				if(rwT.getInt("CodigoHorario")>0)
   				  _codHorario=rwT.getInt("CodigoHorario");
   				else _codHorario=0;
   			else
   				_codHorario=0;
   		}
   		
   		if(_codHorario>0){
	   		// The schedule line is picked using the current entry's HoraEntrada, so the result
	   		// depends on the entry present at first use.
	   		rowTable rwLineaHorario=getApp().dbFunc().getLineaHorario(_codHorario, _curServ.HoraEntrada);
	   		
	   		if(rwLineaHorario!=null){
	   			_MargEntdLHor=rwLineaHorario.getInt("MargenEntradaMinutos");
	   			_MargSaldLHor=rwLineaHorario.getInt("MargenSalidaMinutos");
	   		}
	   		else{
	   			_MargEntdLHor=0;
	   			_MargSaldLHor=0;	
	   		}
   		}
   		else{
   			_MargEntdLHor=0;
   			_MargSaldLHor=0;
   		}
   	 }
		catch(Exception ex)
		{
	    	  if(_app!=null)
	    		  _app.Log().LogError("Error ActivityParteTrabajoServicio.ComprobarMargenHorario.", ex);
		}
    }
    
    /**
     * -1 means not looked up yet; 0 means the turno has no schedule.
     */
    private int _codHorario=-1; //facilitar carga horario
    /**
     * Cached schedule times; the FechaVacia date marks not yet computed, and they keep their first
     * value afterwards.
     */
    private Date _hPartEntd=new FechaVacia().getDate();
    private Date _hPartSald=new FechaVacia().getDate();
    
    /**
     * Returns the schedule entrada on the parte's date when a schedule line exists, otherwise the
     * parte's own HoraEntrada.
     */
    private Date getHoraEntradaParte(){
    	Date rHora=getParte().HoraEntrada;
	   try{
		 if(!_hPartEntd.equals(new FechaVacia().getDate()))
			 return _hPartEntd;
		 
		//Cargar el código de horario
		 if(getParte().CodigoTurno>0 && _codHorario<0){
			 rowTable rwT=_app.dbFunc().rowTurno(getParte().CodigoTurno);
			 
			 if(rwT!=null)
				 if(rwT.getInt("CodigoHorario")>0)
					 _codHorario=rwT.getInt("CodigoHorario");
				 else _codHorario=0;
			 else
				 _codHorario=0;
		 }
		 
		 if(_codHorario>0){
			 rowTable rwLineaHorario=getApp().dbFunc().getLineaHorario(_codHorario, _curServ.HoraEntrada);
			 
			 if(rwLineaHorario!=null){
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.FRANCE);
				// Only hours and minutes of HoraIni are used, placed on the parte's Fecha with
				// seconds set to 0.
				rHora=sdf.parse(rwLineaHorario.getString("HoraIni"));
				
		    	Calendar cHora= Calendar.getInstance();
		    	cHora.setTime(getParte().Fecha);
		    	cHora.set(cHora.get(Calendar.YEAR), cHora.get(Calendar.MONTH), cHora.get(Calendar.DAY_OF_MONTH), 
		    			_app.GetHours(rHora), _app.GetMinutes(rHora),0);
		    	
		    	rHora=cHora.getTime();
		    	
		    	_hPartEntd=rHora;
			 }
		 }
	   }
	   catch(Exception ex)
	   {
	   	  if(_app!=null)
	   		  _app.Log().LogError("Error ActivityParteTrabajoServicio.getHoraEntradaParte.", ex);
	   }
    	return rHora;
    }
    
    /**
     * Same as getHoraEntradaParte but with HoraFin, moved a day forward for parte hours that cross
     * midnight.
     */
    private Date getHoraSalidaParte(){
    	Date rHora=getParte().HoraSalida;
	   try{
		 if(!_hPartSald.equals(new FechaVacia().getDate()))
			 return _hPartSald;
		 
		//Cargar el código de horario
		 if(getParte().CodigoTurno>0 && _codHorario<0){
			 rowTable rwT=_app.dbFunc().rowTurno(getParte().CodigoTurno);
			 
			 if(rwT!=null)
				 if(rwT.getInt("CodigoHorario")>0)
					 _codHorario=rwT.getInt("CodigoHorario");
				 else _codHorario=0;
			 else
				 _codHorario=0;
		 }
		 
		 if(_codHorario>0){
			 rowTable rwLineaHorario=getApp().dbFunc().getLineaHorario(_codHorario, _curServ.HoraEntrada);
			 
			 if(rwLineaHorario!=null){
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.FRANCE);
				rHora=sdf.parse(rwLineaHorario.getString("HoraFin"));
				
		    	Calendar cHora= Calendar.getInstance();
		    	cHora.setTime(getParte().Fecha);
		    	cHora.set(cHora.get(Calendar.YEAR), cHora.get(Calendar.MONTH), cHora.get(Calendar.DAY_OF_MONTH), 
		    			_app.GetHours(rHora), _app.GetMinutes(rHora),0);
		    	
		    	//corrección: si la hora de salida del parte es anterior a la de entrada o de otro día, sumar un día.
				if(!getParte().HoraSalida.equals(new FechaVacia().getDate()))
				{
					// Example: parte 22:00 to 06:00 has a salida earlier than the entrada, so a
					// schedule end of 06:00 moves to the next day.
					if(getParte().HoraSalida.before(getParte().HoraEntrada))
						cHora.add(Calendar.DAY_OF_MONTH, 1);
					else if (_app.GetDay(getParte().HoraSalida)!=_app.GetDay(getParte().HoraEntrada))
						cHora.add(Calendar.DAY_OF_MONTH, 1);
				}
				
		    	rHora=cHora.getTime();
		    	
		    	_hPartSald=rHora;
			 }
		 }
	   }
	   catch(Exception ex)
	   {
	   	  if(_app!=null)
	   		  _app.Log().LogError("Error ActivityParteTrabajoServicio.getHoraSalidaParte.", ex);
	   }
   	return rHora;
    }
    
     /**
      * Records the cell id and Lac of the current cell for the given direction.
      */
     private void ObtenerCellId(boolean Entrada){
    	 try {
    		 
         	TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
             
             	if(tManager==null) return;
             
             	// The cast fails on non-GSM locations; the exception is caught and logged, leaving
             	// the fields unchanged.
             	GsmCellLocation location =(GsmCellLocation) tManager.getCellLocation();
             
             	if(location==null)return;
             
             	//obtener cell id y Lac
             	if(Entrada){
             		_curServ.Entd_Cellid=location.getCid();
	          		_curServ.Entd_Lac=location.getLac();
             	}
             	else{
             		_curServ.Sald_Cellid=location.getCid();
	          		_curServ.Sald_Lac=location.getLac();
             	}

    	} catch(SecurityException e){
    		// Missing location permission throws SecurityException, which is logged the same way.
    		_app.Log().LogError("Error ActivityParteTrabajoServicio.ObtenerCellId.", e);
    	}
    	catch(Exception ex){
    		getApp().Log().LogError("Error ActivityParteTrabajoServicio.ObtenerCellId.", ex);
    	}
     }
    /**
     * Starts the zxing scanner; the given request code routes the result in onActivityResult.
     */
    private void LeerCodigoBarras(int rqCode)
    {
    	try
    	{
    		IntentIntegrator B_Integrator = new IntentIntegrator(this);
 		    B_Integrator.setPrompt(getResources().getString(R.string.lb_leer_codbarras));
 		    // Camera 0 is the first camera the device reports.
 		    B_Integrator.setCameraId(0);
            B_Integrator.setRequestCode(rqCode);
 		    B_Integrator.initiateScan();
     	}
		 catch(Exception ex)
		 {
	     	  if(_app!=null)
	     		  _app.Log().LogError("Error ActivityParteTrabajoServicio.LeerCodigoBarras.", ex);
		 }
    }
    /**
     * Works out the entrada threshold in minutes; 0 means no motivo is needed.
     */
    private double GetMinutosEntradaMotivoOblig(){
   	 double _minutos=_MotivOblig;
   	try{
		 // Without a schedule entrada, the default _MotivOblig is returned.
		 if(getHoraEntradaParte().equals(new FechaVacia().getDate()))
			 return _minutos;
		 
		//comprobar margen
		 ComprobarMargenHorario();
		 
		 // A positive schedule-line margin replaces the default and takes precedence over the
		 // direction overrides.
		 if(_MargEntdLHor>0) _minutos=_MargEntdLHor;
		 
		 if(_curServ.HoraEntrada.equals(new FechaVacia().getDate()))
			 return _minutos;
		 if(_MargEntdLHor>0) return _minutos;
		 
		 // Example: _MotivOblig 10 with _MotvEntAnt 5 and an early entrada gives 5; _MotvEntDesp
		 // -1 with a late entrada gives 0, which skips the check.
		 if(_MotvEntAnt!=0 || _MotvEntDesp!=0){
			 
			if(_curServ.HoraEntrada.getTime()<getHoraEntradaParte().getTime()){
				if(_MotvEntAnt==-1) return 0;
				if(_MotvEntAnt>0) _minutos=_MotvEntAnt;
			}
			else if(_curServ.HoraEntrada.getTime()>getHoraEntradaParte().getTime()){
				if(_MotvEntDesp==-1) return 0;
				if(_MotvEntDesp>0) _minutos=_MotvEntDesp;
			}
		 }
		 
	   }
	   catch(Exception ex)
	   {
		   getApp().Log().LogError("Error ActivityParteTrabajoServicio.GetMinutosEntradaMotivoOblig.", ex);
	   }
   	return _minutos;
   }
   
   /**
    * Same precedence as the entrada version, using the schedule salida and the salida overrides.
    */
   private double GetMinutosSalidaMotivoOblig(){
   	 double _minutos=_MotivOblig;
   	 try{
		 if(getHoraSalidaParte().equals(new FechaVacia().getDate()))
			 return _minutos;
		 
		//comprobar margen horario
		 ComprobarMargenHorario();
		 
		 // A positive schedule-line margin replaces the default and is returned before the
		 // overrides are looked at.
		 if(_MargSaldLHor>0) _minutos=_MargSaldLHor;
		 
		 if(_curServ.HoraSalida.equals(new FechaVacia().getDate()))
			 return _minutos;
		 if(_MargSaldLHor>0) return _minutos;
		 
		 if(_MotvSalAnt!=0 || _MotvSalDesp!=0){
			 
			 if(_curServ.HoraSalida.getTime()<getHoraSalidaParte().getTime()){
				if(_MotvSalAnt==-1) return 0;
				if(_MotvSalAnt>0) _minutos=_MotvSalAnt;
			 }
			 else if(_curServ.HoraSalida.getTime()>getHoraSalidaParte().getTime()){
				if(_MotvSalDesp==-1) return 0;
				if(_MotvSalDesp>0) _minutos=_MotvSalDesp;
			 }
		 }
		 
	   }
	   catch(Exception ex)
	   {
		   getApp().Log().LogError("Error ActivityParteTrabajoServicio.GetMinutosSalidaMotivoOblig.", ex);
	   }
   	return _minutos;
   }
   
   /**
    * Returns -1 for an entrada before the schedule, 1 after it, -2 after the schedule salida with
    * that option on, and 0 when equal or either time is empty.
    */
   private int GetAntesDespuesEntrada(){
   	 int _anteris=0;
   	 try{
		 if(getHoraEntradaParte().equals(new FechaVacia().getDate()))
			 return _anteris;
		 if(_curServ.HoraEntrada.equals(new FechaVacia().getDate()))
			 return _anteris;
		 
		 if(_curServ.HoraEntrada.getTime()<getHoraEntradaParte().getTime()){
			 _anteris=-1;
		 }
		 else if(_curServ.HoraEntrada.getTime()>getHoraEntradaParte().getTime()){
			 _anteris=1;
			 
			 //con esta opción, una entrada posterior a la hora de salida del turno se trata como entrada anticipada
			 if(_SalPosTurnMotvEntAnt){
					
				// -2 replaces 1 only for entradas later than the schedule salida.
				if(_curServ.HoraEntrada.getTime()>getHoraSalidaParte().getTime()){
					_anteris=-2;
				}
			 }
		 }
	   }
	   catch(Exception ex)
	   {
		   getApp().Log().LogError("Error ActivityParteTrabajoServicio.GetAntesDespuesEntrada.", ex);
	   }
   	return _anteris;
   }
   
   /**
    * Returns -1 for a salida before the schedule salida, 1 after it, and 0 when equal or either
    * time is empty.
    */
   private int GetAntesDespuesSalida(){
   	 int _anteris=0;
   	 try{
		 if(getHoraSalidaParte().equals(new FechaVacia().getDate()))
			 return _anteris;
		 if(_curServ.HoraSalida.equals(new FechaVacia().getDate()))
			 return _anteris;
		 
		 if(_curServ.HoraSalida.getTime()<getHoraSalidaParte().getTime()){
			 _anteris=-1;
		 }
		 else if(_curServ.HoraSalida.getTime()>getHoraSalidaParte().getTime()){
			 _anteris=1;
		 }
		 
	   }
	   catch(Exception ex)
	   {
		   getApp().Log().LogError("Error ActivityParteTrabajoServicio.GetAntesDespuesSalida.", ex);
	   }
   	return _anteris;
   }
}
