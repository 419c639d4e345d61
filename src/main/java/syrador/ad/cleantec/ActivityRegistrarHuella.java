package syrador.ad.cleantec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;

import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;

import java.util.List;
import java.util.Vector;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Enrolls one finger by taking three reads of it. An Pelnofen scanner (mFScanner) is read on a
 * Thread or an AsyncTask; otherwise, on a QuaneTia model, reads arrive through FingerprintService.
 * The result is returned under a different extra per backend: "Huella" (byte[]) for Pelnofen and
 * "Template" (String) for QuaneTia. Cancel returns RESULT_CANCELED with no intent.
 */
public class ActivityRegistrarHuella extends BaseActivity {

	private int						_codEmpleado = 0;

	/**
	 * Index of the next read, from 1 to 3. The ZK listener sets it to 0 once the third read is
	 * enrolled, so its range guard ignores any later presses.
	 */
	private int						_numHuella = 1;

	/**
	 * Features of reads 1 to 3, kept across relaunched readers and passed together to
	 * Bione.makeTemplate.
	 */
	byte[]							_fpFeat1 = null;
	byte[]							_fpFeat2 = null;
	byte[]							_fpFeat3 = null;

	/**
	 * False selects the Hilo_LeerHuella thread path. The relaunch code honours the same flag, so
	 * both paths never mix.
	 */
	private boolean					_useAsync = false;

	/**
	 * Guard against two readers using the scanner at once. Each reader sets it on entry and clears
	 * it when it finishes, so the reader relaunched 750 ms later can start.
	 */
	private boolean					_leyendoHuella = false;
	private LeerHuella				_hiloHuella = null;
	private Thread					_hiloHuella2 = null;

	/**
	 * Set before finishing. Capture loops check it to call mFScanner().finish() and stop, and the
	 * ZK listener ignores presses once it is set.
	 */
	private boolean					_cerrarActividad = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Portrait is forced only on plain devices; fingerprint and ZK tablets, or the
			// Term_RotarPantalla parameter, keep rotation.
			if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.registrar_huella);

			ImageButton btCancelar = (ImageButton) this.findViewById(R.id.btCancelar);
			if (btCancelar != null) {
				btCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// boton Cancelar: cerrar actividad sin resultado
						_cerrarActividad = true;
						if (_hiloHuella != null)
							try { _hiloHuella.cancel(true); } catch(Exception exc) { }
						if (_hiloHuella2 != null)
							try { _hiloHuella2.interrupt(); } catch(Exception exc) { }
						ActivityRegistrarHuella.this.setResult(Activity.RESULT_CANCELED);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							ActivityRegistrarHuella.this.finishAndRemoveTask();
						else
							ActivityRegistrarHuella.this.finish();
						System.gc();
					}
				});
			}

			// inicialmente, ninguna huella registrada (Layout huella oculto)
			LinearLayout lnlyHuella1 = (LinearLayout) this.findViewById(R.id.lnlyHuella1);
			LinearLayout lnlyHuella2 = (LinearLayout) this.findViewById(R.id.lnlyHuella2);
			LinearLayout lnlyHuella3 = (LinearLayout) this.findViewById(R.id.lnlyHuella3);
			lnlyHuella1.setVisibility(View.GONE);
			lnlyHuella2.setVisibility(View.GONE);
			lnlyHuella3.setVisibility(View.GONE);

			// mostrar nombre del empleado
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// Only a positive code is accepted. Otherwise _codEmpleado stays 0 and the ZK
					// enroll runs under user "0".
					if (extras.containsKey("CodigoEmpleado") &&
							extras.getInt("CodigoEmpleado",0) > 0) {
						_codEmpleado = extras.getInt("CodigoEmpleado",0);
						TextView lbEmpleado = (TextView) this.findViewById(R.id.lbEmpleado);
						lbEmpleado.setText(getApp().dbFunc().texto_Empleado(_codEmpleado));
					}
				}
			}

			// The Pelnofen scanner wins when present; the ZK service is used only when there is no
			// mFScanner and the model name contains "QuaneTia".
			if (getApp().mFScanner() != null || Build.MODEL.indexOf("QuaneTia") >= 0) {
				if (getApp().mFScanner() != null) {
					if (!_leyendoHuella) {
						if (_hiloHuella != null)
							_hiloHuella.cancel(true);
						if (_hiloHuella2 != null)
							_hiloHuella2.interrupt();
						if (!_useAsync) { // usar hilo
							_hiloHuella2 = new Thread(new Hilo_LeerHuella());
							_hiloHuella2.start();
						} else { // usar AsyncTask
							_hiloHuella = new LeerHuella();
							_hiloHuella.execute();
						}
					}
				} else if (Build.MODEL.indexOf("QuaneTia") >= 0) {
					// registrar el listener solo si el dispositivo dispone de lector de huellas
					try {
						// Lazy handle: the hardware source is resolved on the first getValue() in
						// deviceZkHasFP().
						_hardwZk = KoinJavaComponent.inject(IHardwareSource.class);

						if (deviceZkHasFP()) {
							FingerprintService.INSTANCE.setListener(zkFpListener);
							FingerprintService.INSTANCE.register();
						}
					} catch (Exception ezk) {
						if (_app != null)
							_app.Log().LogError("Error ActivityFichajeHuella.onCreate (ZkInit).", ezk);
					}
				}
			}
		}
		catch(Exception ex) {
			if (getApp() != null)
				getApp().Log().LogError("Error ActivityRegistrarHuella.onCreate.",ex);
		}
	}

	@Override
	public void onDestroy() {
		// detener lectura de huellas en curso
		_cerrarActividad = true;
		if (_hiloHuella != null)
			try { _hiloHuella.cancel(true); } catch(Exception exc) { }
		if (_hiloHuella2 != null)
			try { _hiloHuella2.interrupt(); } catch(Exception exc) { }

		// ZK: desregistar componentes
		try {
			// Same condition as the registration in onCreate, so unregister only runs when
			// register could have run.
			if (_hardwZk != null && deviceZkHasFP()) {
				FingerprintService.INSTANCE.unregister();
			}
		}
		catch(Exception exz) { }

		super.onDestroy();
	}

	// ZK TECO
	private Lazy<IHardwareSource> 	_hardwZk 	= null;
	private List<String> 			_zkTemplates = new Vector<String>();

	// indica si el dispositivo ZK dispone de lector de huellas
	private Boolean deviceZkHasFP() {
		if (_hardwZk == null)
			return false;
		return _hardwZk.getValue().deviceHasFP();
	}

	// ZK, listener huellas
	private FingerprintListener zkFpListener = new FingerprintListener() {
		@Override
		public void onFingerprintPressed(String fpData, String tplForCapture,
										 int dpi, int score) {
			try {
				if (fpData == null || tplForCapture == null)
					return;
				if (fpData.trim().equals("")|| tplForCapture.trim().equals(""))
					return;

				if (_cerrarActividad)
					return;

				// Rejects presses after the third read, when _numHuella is 0.
				if (_numHuella < 1 || _numHuella > 3)
					return;

				// sonido beep
				getApp().SonidoBeep();

				// mostrar imagen en LinearLayout de cada huella
				LinearLayout lnlyHuella1 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella1);
				LinearLayout lnlyHuella2 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella2);
				LinearLayout lnlyHuella3 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella3);

				// A match against any template already in the service means the finger belongs to
				// someone. It is refused before counting.
				if (FingerprintService.INSTANCE.identify(tplForCapture) != null) {
					// se ha encontrado la huella en la base de datos
					getApp().myToast(R.string.msg_huella_ya_registrada);
					getApp().SonidoAlarma();
					return;
				}

				// Every read after the first is verified against the first read, not the previous
				// one. This differs from the Pelnofen path, which chains read 2 to read 1 and read 3
				// to read 2.
				if (!_zkTemplates.isEmpty() &&
						!FingerprintService.INSTANCE.verify(_zkTemplates.get(0),tplForCapture)) {
					// seguramente, es un dedo distinto
					getApp().myToast(R.string.msg_huella_diferente);
					getApp().SonidoAlarma();
					return;
				}

				_zkTemplates.add(tplForCapture);

				if (_numHuella == 1) {
					_numHuella = 2;
					lnlyHuella1.setVisibility(View.VISIBLE);
				} else if (_numHuella == 2) {
					_numHuella = 3;
					lnlyHuella2.setVisibility(View.VISIBLE);
				} else if (_numHuella == 3) {
					_numHuella = 0;
					String _fpTemplate;
					lnlyHuella3.setVisibility(View.VISIBLE);

					// generar "template" enrolador
					String _strUser = String.valueOf(_codEmpleado);
					// The template is enrolled under the employee code only to read it back, then
					// deleted right away. The service store is left unchanged and the caller gets
					// the template.
					if (FingerprintService.INSTANCE.enroll(_strUser,_zkTemplates) != null) { // no nulo, no error
						_fpTemplate = FingerprintService.INSTANCE.getTemplate(_strUser);
						FingerprintService.INSTANCE.delete(_strUser);
					}
					else {
						// permitir repetir la tercera lectura
						_zkTemplates.remove(_zkTemplates.size() - 1);
						_numHuella = 3;
						getApp().SonidoAlarma();
						return;
					}

					// intent resultado
					Intent intent = new Intent();
					// ZK result key "Template" (String); the Pelnofen path uses "Huella" (byte[]).
					intent.putExtra("Template", _fpTemplate);
					setResult(RESULT_OK, intent);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						ActivityRegistrarHuella.this.finishAndRemoveTask();
					else
						ActivityRegistrarHuella.this.finish();
					System.gc();
				}
			}
			catch (Exception ex) {
				getApp().Log().LogError("Error ActivityRegistrarHuella.onFingerprintPressed.", ex);
			}
		}
	};

	// AsyncTask
	private class LeerHuella extends AsyncTask<Void, Void, Void> {

		/**
		 * A fresh instance per launch, so these per-read results start empty each time.
		 */
		private boolean		_lanzarLeer = false;
		private int			_numHuellaMostrar = 0;
		private byte[]		_fpTemplate = null;
		private String		_msgToast = "";

		@Override
		protected Void doInBackground(Void... voids) {
			int imgQuality = 0;
			try {
				if (_leyendoHuella)
					return null;
				_leyendoHuella = true;

				Thread.currentThread().setName("RegistrarHuella.LeerHuella.");

				getApp().mFScanner().prepare();

				cn.com.pelnofen.util.Result result;
				FingerprintImage newfpImg = null;
				FingerprintImage fpImg = null;
				int reintentosQuality = 0;
				// Poll until a usable image. Quality below 25 is dropped without counting. From 25
				// to 44, up to three reads are counted, keeping the best. A fourth such read, or
				// any read of 45 or more, is taken as is. Example: 30, 40, 35, 38 keeps 40 after
				// three reads, then accepts 38 as the last image.
				while (true) {
					if (_cerrarActividad) {
						getApp().mFScanner().finish();
						return null;
					}
					result = getApp().mFScanner().capture();
					if (result != null && result.data != null) {
						newfpImg = (FingerprintImage)result.data;
						if (newfpImg != null && result.error == 0) {
							imgQuality = Bione.getFingerprintQuality(newfpImg);
							if (imgQuality < 25) {
								// baja calidad
								getApp().myToast_Thread(getResources().getString(R.string.msg_baja_calidad_huella) + "(a): " + String.valueOf(imgQuality));
								continue;
							} else if (imgQuality < 45 && reintentosQuality < 3) {
								// 4 intentos con imagen + calidad
								if (fpImg == null ||
										Bione.getFingerprintQuality(fpImg) <= imgQuality)
									fpImg = newfpImg;
								reintentosQuality++;
								continue;
							} else {
								// usar última imagen
								fpImg = newfpImg;
							}
						}
					}
					// Only result code -2005 keeps polling. Any other code, including success,
					// ends the loop.
					if (result.error != -2005 || isCancelled())
						break;
				}

				getApp().mFScanner().finish();

				if (isCancelled())
					return null;

				// A failed read relaunches after 750 ms instead of ending enrolment.
				if (result.error != 0) {
					_msgToast = "Error FingerprintScanner.capture: " + String.valueOf(result.error);
					_lanzarLeer = true;
					return null;
				}

				// chequear que se haya cargado la imagen de huella
				if (fpImg == null)
					return null;

				// determinar calidad
				try {
					imgQuality = Bione.getFingerprintQuality(fpImg);
				}
				catch(Exception qex) { }

				// extraer característica
				result = Bione.extractFeature(fpImg);
				if (result.error != 0) {
					_msgToast = "Error Bione.extractFeature: " + String.valueOf(result.error) + " [" + String.valueOf(imgQuality) + "]";
					_lanzarLeer = true;
					return null;
				}

				// comprobar si ya existe esta huella en la tablet (SEA DE QUIEN SEA)
				byte[] feature = (byte[]) result.data;
				// Searches every template loaded on the device. Any index of 0 or more means the
				// finger is already registered to someone.
				int match = Bione.identify(feature);
				if (match >= 0) {
					_msgToast = getResources().getString(R.string.msg_huella_ya_registrada);
					_lanzarLeer = true;
					return null;
				}

				// The first read is stored unverified. Later reads must verify against the
				// previous stored feature before they advance _numHuella.
				if (_numHuella == 1) { // huella1 registrada, imagen para verificación...
					_fpFeat1 = feature;
					_numHuellaMostrar = 1; // mostrar layout lnlyHuella1
					_numHuella = 2;
					_lanzarLeer = true;
				}
				else if (_numHuella == 2) { // huella2 registrada, imagen para verificación...
					result = Bione.verify(_fpFeat1, feature);
					if (result.error != 0) {
						_msgToast = "Error Bione.verify: " + String.valueOf(result.error);
						_lanzarLeer = true;
						return null;
					}

					// For verify, data holds the Boolean match; it is read only after error is 0.
					if ((boolean)result.data) {
						// la huella coincide con la anterior leída
						_fpFeat2 = feature;
						_numHuellaMostrar = 2; // mostrar layout lnlyHuella2
						_numHuella = 3;
						_lanzarLeer = true;
						return null;
					}
					else {
						// mensaje diferencia entre huellas...
						_msgToast = getResources().getString(R.string.msg_no_coincide_huella);
						_lanzarLeer = true;
					}
				}
				else if (_numHuella == 3) { // huella3 registrada, imagen para verificación y generación plantilla...
					result = Bione.verify(_fpFeat2, feature);
					if (result.error != 0) {
						_msgToast = "Error Bione.verify: " + String.valueOf(result.error);
						_lanzarLeer = true;
						return null;
					}

					if ((boolean) result.data) {
						_fpFeat3 = feature;
						_numHuellaMostrar = 3; // mostrar layout lnlyHuella3

						// generar "template" enrolador
						result = Bione.makeTemplate(_fpFeat1, _fpFeat2, _fpFeat3);
						if (result.error != 0) {
							_msgToast = "Error Bione.makeTemplate: " + String.valueOf(result.error);
							return null;
						}

						// intent resultado
						_fpTemplate = (byte[]) result.data;
						return null;
					} else {
						// mensaje diferencia entre huellas...
						_msgToast = getResources().getString(R.string.msg_no_coincide_huella);
						_lanzarLeer = true;
					}
				}
			}
			catch (Exception ex) {
				getApp().Log().LogError("Error ActivityRegistrarHuella.LeerHuella.", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			try {
				if (!_msgToast.equals("")) {
					getApp().myToast_Thread(_msgToast);
					getApp().SonidoAlarma();
				}

				// mostrar imagen en LinearLayout de cada huella
				LinearLayout lnlyHuella1 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella1);
				LinearLayout lnlyHuella2 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella2);
				LinearLayout lnlyHuella3 = (LinearLayout) ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella3);
				if (_numHuellaMostrar == 1)
					lnlyHuella1.setVisibility(View.VISIBLE);
				else if (_numHuellaMostrar == 2)
					lnlyHuella2.setVisibility(View.VISIBLE);
				else if (_numHuellaMostrar == 3)
					lnlyHuella3.setVisibility(View.VISIBLE);

				if (_numHuellaMostrar > 0)
					getApp().SonidoNotificacion();

				// Old readers are stopped before a new one starts. The 750 ms delay leaves the
				// just-shown layout visible before the next capture.
				if (_lanzarLeer) {
					// nuevo lanzamiento leer huella con un breve retraso (mostrar imagen)...
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (_hiloHuella != null)
								_hiloHuella.cancel(true);
							if (_hiloHuella2 != null)
								_hiloHuella2.interrupt();
							if (_useAsync) {
								_hiloHuella = new LeerHuella();
								_hiloHuella.execute();
							}
							else {
								_hiloHuella2 = new Thread(new Hilo_LeerHuella());
								_hiloHuella2.start();
							}
						}
					}, 750);
				}
				else if (_fpTemplate != null) {
					// devolver resultado...
					_cerrarActividad = true;

					if (_hiloHuella != null)
						try { _hiloHuella.cancel(true); } catch(Exception exc) { }
					if (_hiloHuella2 != null)
						try { _hiloHuella2.interrupt(); } catch(Exception exc) { }

					Intent intent = new Intent();
					intent.putExtra("Huella", _fpTemplate);
					ActivityRegistrarHuella.this.setResult(ActivityRegistrarHuella.this.RESULT_OK,intent);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						ActivityRegistrarHuella.this.finishAndRemoveTask();
					else
						ActivityRegistrarHuella.this.finish();
					System.gc();
				}
			}
			catch (Exception ex) { getApp().Log().LogError("Error ActivityRegistrarHuella.LeerHuella.onPostExecute.",ex); }
			// Cleared last, after any relaunch was scheduled. The delayed reader will find the
			// guard open.
			_leyendoHuella = false;
		}
	}


	// Hilo lectura huellas
	private class Hilo_LeerHuella implements Runnable {

		private boolean 	_lanzarLeer = false;
		private int 		_numHuellaMostrar = 0;
		private byte[]		_fpTemplate = null;
		private String 		_msgToast = "";

		public Hilo_LeerHuella() {
			// constructor
		}

		@Override
		public void run() {
			int imgQuality = 0;
			try {
				if (_leyendoHuella)
					return;
				_leyendoHuella = true;

				Thread.currentThread().setName("RegistrarHuella.LeerHuella.");

				getApp().mFScanner().prepare();

				cn.com.pelnofen.util.Result result;
				FingerprintImage newfpImg = null;
				FingerprintImage fpImg = null;
				int reintentosQuality = 0;
				while (true) {
					if (_cerrarActividad) {
						getApp().mFScanner().finish();
						return;
					}
					result = getApp().mFScanner().capture();
					if (result != null && result.data != null) {
						newfpImg = (FingerprintImage) result.data;
						if (newfpImg != null && result.error == 0) {
							imgQuality = Bione.getFingerprintQuality(newfpImg);
							if (imgQuality < 25) {
								// baja calidad
								getApp().myToast_Thread(getResources().getString(R.string.msg_baja_calidad_huella) + "(b): " + String.valueOf(imgQuality));
								continue;
							} else if (imgQuality < 45 && reintentosQuality < 3) {
								// 4 intentos con imagen + calidad
								if (fpImg == null ||
										Bione.getFingerprintQuality(fpImg) <= imgQuality)
									fpImg = newfpImg;
								reintentosQuality++;
								continue;
							} else {
								// usar última imagen
								fpImg = newfpImg;
							}
						}
					}
					// Unlike the AsyncTask loop, the thread loop also stops on interrupt or close.
					if (result.error != -2005 || Thread.interrupted() || _cerrarActividad)
						break;
				}

				getApp().mFScanner().finish();

				// si Thread.interrupted() no mostrar mensaje...
				if (Thread.interrupted() || _cerrarActividad) {
					_leyendoHuella = false;
					return;
				}

				if (result.error != 0) {
					// -2005 here relaunches without a toast; -2002 adds a low-quality hint.
					if (result.error != -2005) {
						_msgToast = "Error FingerprintScanner.capture: " + String.valueOf(result.error);
						if (result.error == -2002)
							_msgToast += ". BAJA CALIDAD";
					}
					_lanzarLeer = true;
				}
				else if (fpImg != null) {
					// chequear que se haya cargado la imagen de huella

					// extraer característica
					result = Bione.extractFeature(fpImg);
					if (result.error != 0) {
						_msgToast = "Error Bione.extractFeature: " + String.valueOf(result.error);
						_lanzarLeer = true;
					}
					else {
						// comprobar si ya existe esta huella en la tablet (SEA DE QUIEN SEA)
						byte[] feature = (byte[]) result.data;
						int match = Bione.identify(feature);
						if (match >= 0) {
							_msgToast = getResources().getString(R.string.msg_huella_ya_registrada);
							_lanzarLeer = true;
						}
						else if (_numHuella == 1) { // huella1 registrada, imagen para verificación...
							_fpFeat1 = feature;
							_numHuellaMostrar = 1; // mostrar layout lnlyHuella1
							_numHuella = 2;
							_lanzarLeer = true;
						}
						else if (_numHuella == 2) { // huella2 registrada, imagen para verificación...
							result = Bione.verify(_fpFeat1, feature);
							if (result.error != 0) {
								_msgToast = "Error Bione.verify: " + String.valueOf(result.error);
								_lanzarLeer = true;
							}
							else if ((boolean)result.data) {
								// la huella coincide con la anterior leída
								_fpFeat2 = feature;
								_numHuellaMostrar = 2; // mostrar layout lnlyHuella2
								_numHuella = 3;
								_lanzarLeer = true;
							}
							else {
								// mensaje diferencia entre huellas...
								_msgToast = getResources().getString(R.string.msg_no_coincide_huella);
								_lanzarLeer = true;
							}
						}
						else if (_numHuella == 3) { // huella3 registrada, imagen para verificación y generación plantilla...
							result = Bione.verify(_fpFeat2, feature);
							if (result.error != 0) {
								_msgToast = "Error Bione.verify: " + String.valueOf(result.error);
								_lanzarLeer = true;
							}
							else if ((boolean)result.data) {
								_fpFeat3 = feature;
								_numHuellaMostrar = 3; // mostrar layout lnlyHuella3
								// generar "template" enrolador
								result = Bione.makeTemplate(_fpFeat1, _fpFeat2, _fpFeat3);
								if (result.error != 0) {
									_msgToast = "Error Bione.makeTemplate: " + String.valueOf(result.error);
									_lanzarLeer = true;
								}
								else {
									// intent resultado
									_fpTemplate = (byte[]) result.data;
								}
							}
							else {
								// mensaje diferencia entre huellas...
								_msgToast = getResources().getString(R.string.msg_no_coincide_huella);
								_lanzarLeer = true;
							}
						}
					}
				}

				// Views may only be touched on the UI thread, so a snapshot of this read's results
				// is handed to Hilo_ResultadoHuella.
				ActivityRegistrarHuella.this.runOnUiThread(new Hilo_ResultadoHuella(_lanzarLeer,_numHuellaMostrar,_fpTemplate,_msgToast));
				_leyendoHuella = false;
			}
			catch (Exception ex) {
				getApp().Log().LogError("Error ActivityRegistrarHuella.Hilo_LeerHuella.", ex);
			}
		}
	}


	/**
	 * UI-thread counterpart of LeerHuella.onPostExecute for the thread path, fed with the values
	 * captured by the worker.
	 */
	private class Hilo_ResultadoHuella implements Runnable {

		private boolean 	_lanzarLeer;
		private int 		_numHuellaMostrar;
		private byte[]		_fpTemplate;
		private String 		_msgToast;

		public Hilo_ResultadoHuella(boolean lanzarLeer, int numHuellaMostrar, byte[] fpTemplate, String msgToast) {
			_lanzarLeer = lanzarLeer;
			_numHuellaMostrar = numHuellaMostrar;
			_fpTemplate = fpTemplate;
			_msgToast = msgToast;
		}

		@Override
		public void run() {
			try {
				if (!_msgToast.equals("")) {
					getApp().myToast_Thread(_msgToast);
					getApp().SonidoAlarma();
				}

				// mostrar imagen en LinearLayout de cada huella
				LinearLayout lnlyHuella1 = ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella1);
				LinearLayout lnlyHuella2 = ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella2);
				LinearLayout lnlyHuella3 = ActivityRegistrarHuella.this.findViewById(R.id.lnlyHuella3);
				if (_numHuellaMostrar == 1)
					lnlyHuella1.setVisibility(View.VISIBLE);
				else if (_numHuellaMostrar == 2)
					lnlyHuella2.setVisibility(View.VISIBLE);
				else if (_numHuellaMostrar == 3)
					lnlyHuella3.setVisibility(View.VISIBLE);

				if (_numHuellaMostrar > 0)
					getApp().SonidoNotificacion();

				if (_lanzarLeer) {
					// nuevo lanzamiento leer huella con un breve retraso (mostrar imagen)...
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (_hiloHuella != null)
								_hiloHuella.cancel(true);
							if (_hiloHuella2 != null)
								_hiloHuella2.interrupt();
							if (_useAsync) {
								_hiloHuella = new LeerHuella();
								_hiloHuella.execute();
							}
							else {
								_hiloHuella2 = new Thread(new Hilo_LeerHuella());
								_hiloHuella2.start();
							}
						}
					}, 750);
					return;
				}

				// devolver resultado...
				if (_fpTemplate != null) {
					// Set first so any reader still in its loop releases the scanner and stops
					// before the activity finishes.
					_cerrarActividad = true;

					if (_hiloHuella != null)
						try { _hiloHuella.cancel(true); } catch(Exception exc) { }
					if (_hiloHuella2 != null)
						try { _hiloHuella2.interrupt(); } catch(Exception exc) { }

					Intent intent = new Intent();
					intent.putExtra("Huella", _fpTemplate);
					ActivityRegistrarHuella.this.setResult(ActivityRegistrarHuella.this.RESULT_OK,intent);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						ActivityRegistrarHuella.this.finishAndRemoveTask();
					else
						ActivityRegistrarHuella.this.finish();
					System.gc();
				}
			}
			catch (Exception ex) { getApp().Log().LogError("Error ActivityRegistrarHuella.Hilo_ResultadoHuella.",ex); }
		}
	}

}
