package syrador.ad.cleantec;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.plagas.ActivityPlagasPlanos;

import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ActivityDetallePartesServicios extends BaseActivity {

	// Indica si es la primera apertura de los planos
	private boolean _CargaInicialPlanos = true;

	private boolean _ParteServCompl = false;
	private ObjParteServicio _objParteServicio = new ObjParteServicio();

	// Id de los partes que se pasan al abrir los planos
	private ArrayList<String> partesServiciosSeleccionados = null;

	/**
	 * When empty, the additional tracking code is accepted without a format check.
	 */
	private String _Term_ExpresionRegular_CodSeg = "";

	/**
	 * Holds "TipoServicio" or "TipoServicio/x", as parsed by the additional-code methods.
	 */
	private String _currentActividadServicio;

	private double gpsUltimaPosicionLatitud;
	private double gpsUltimaPosicionLongitud;
	private float gpsUltimaPosicionPrecision;
	private boolean gpsUltimaPosicionEsGps;
	private long gpsUltimaPosicionTimestamp;

	// Actualizacion de las coordenadas...
	private void PosicionActualizada() {
		try {
			gpsUltimaPosicionLatitud = getApp().GpsLatitud();
			gpsUltimaPosicionLongitud = getApp().GpsLongitud();
			gpsUltimaPosicionPrecision = getApp().locAccuracy();
			gpsUltimaPosicionEsGps = getApp().EsGps();
			// The position is captured into fields before the views are updated, so the text below
			// uses one consistent reading.
			gpsUltimaPosicionTimestamp = getApp().UltPosGps();

			LinearLayout lyGPS = (LinearLayout) findViewById(R.id.lyGps);
			TextView txGps = (TextView) findViewById(R.id.txGps);
			ImageButton btActualizarGPS = (ImageButton) findViewById(R.id.btActualizarPosicionGps);

			// Ocultar la informacion sobre GPS
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps)) {

				// Each view is checked for null because the layout may not contain it.
				if (lyGPS != null)
					lyGPS.setVisibility(LinearLayout.GONE);
				if (txGps != null) {
					txGps.setText("");
					txGps.setVisibility(TextView.GONE);
				}
				if (btActualizarGPS != null)
					btActualizarGPS.setVisibility(ImageButton.GONE);

			} else {
				
				if (lyGPS != null)
					lyGPS.setVisibility(LinearLayout.VISIBLE);
				
				if (txGps != null) {
					txGps.setText("");
					txGps.setVisibility(TextView.VISIBLE);

					String txt;
					// Incluir la hora de la ultima posicion
					if (gpsUltimaPosicionEsGps) {
						txt = "GPS:Si " + "C:"
								+ String.valueOf(gpsUltimaPosicionLatitud)
								+ ","
								+ String.valueOf(gpsUltimaPosicionLongitud)
								+ " P:"
								+ String.valueOf(gpsUltimaPosicionPrecision)
								+ " T:"
								+ getApp().dbFunc().milisegundosAHoras(
										gpsUltimaPosicionTimestamp);
					} else {
						// Without a GPS fix, coordinates and precision are left out and only the
						// time is shown.
						txt = "GPS:No"
								+ " T:"
								+ getApp().dbFunc().milisegundosAHoras(
										gpsUltimaPosicionTimestamp);
					}
					txGps.setText(txt);
					txGps.setTypeface(null, Typeface.BOLD_ITALIC);
				}
				if (btActualizarGPS != null)
					btActualizarGPS.setVisibility(ImageButton.VISIBLE);
			}

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.PosicionActualizada.", ex);
		}
	}

	// Abrir el dialogo para indicar el codigo de
	// seguimiento adicional
	private void Servicio_CodSegAdicional() {
		try {
			if (_currentActividadServicio == null)
				return;
			if (_currentActividadServicio.equals(""))
				return;

			// Accepts "TipoServicio/x" or just "TipoServicio". For example, "12/3" and "12" both
			// give 12, while "1/2/3" leaves 0 and returns. A non-numeric first part throws and is
			// logged.
			String[] sSplit = _currentActividadServicio.split("/");
			int TipoServicio = 0;
			if (sSplit.length == 2) {
				TipoServicio = Integer.parseInt(sSplit[0]);
			} else {
				if (sSplit.length == 1) {
					TipoServicio = Integer.parseInt(sSplit[0]);
				}
			}
			if (TipoServicio <= 0)
				return;
			String grupoServ = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(
					TipoServicio);
			// An empty group means no group requires an additional code for this service type.
			if (grupoServ.equals(""))
				getApp().myToast(
						R.string.msg_mo_se_requiere_codigo_seguimiento_adicinal);
			else
				// Se requiere informar del valor del grupo de servicios
				MostrarDialogo_CodSegAdicional(TipoServicio, grupoServ);

		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.Servicio_CodSegAdicional.", ex);
		}
	}

	private Dialog _diagCodSegAdic;

	// Mostrar el dialogo para indicar el codigo de
	// seguimiento adicional
	private void MostrarDialogo_CodSegAdicional(int TipoServicio,
			String CodigoGrupo) {
		if (TipoServicio <= 0)
			return;
		if (CodigoGrupo == null)
			return;
		if (CodigoGrupo.equals(""))
			return;

		try {
			// Create custom dialog object
			_diagCodSegAdic = new Dialog(this);
			_diagCodSegAdic.setCancelable(true);

			Rect displayRectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_codsegadic, null);

			// Width is 98% of the visible frame. For example, 1080 px gives 1058.
			layout.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
			_diagCodSegAdic.setContentView(layout);
			_diagCodSegAdic.setTitle(getString(R.string.lb_codigo_seguimiento_adicional));

			// Buscar si existe valor asignado para este grupo
			String CodigoSeg = "";
			// The value already stored in memory for the group wins. The database is only
			// consulted when none is found.
			if (_objParteServicio != null)
				if (_objParteServicio.relcGrupSvcCodAdic != null)
					if (_objParteServicio.relcGrupSvcCodAdic
							.containsKey(CodigoGrupo))
						CodigoSeg = _objParteServicio.relcGrupSvcCodAdic
								.get(CodigoGrupo);
			if (CodigoSeg == null)
				CodigoSeg = "";

			// Buscar un codigo de seguimiento ya informado en el servicio
			if (CodigoSeg.equals("") && _objParteServicio != null) {
				// Looks up any non-empty code already saved for this part and service type, so the
				// dialog starts pre-filled.
				String sSql = " SELECT CodSegAdicional FROM Servicios_Pendientes  WHERE Serie = '"
						+ textoSql(_objParteServicio.Serie) + "' ";
				sSql += " AND Numero = " + String.valueOf(_objParteServicio.Numero);
				sSql += " AND TipoServicio = " + String.valueOf(TipoServicio);
				sSql += "    AND CodSegAdicional <> '' ";
				CodigoSeg = getApp().dbHelp().ExecuteScalar_String(sSql);				
			}
			if (CodigoSeg == null)
				CodigoSeg = "";
		
			// Asignar valor al control
			if (!CodigoSeg.equals("")) {
				EditText txtCodSegAdic = (EditText)_diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
				if (txtCodSegAdic != null)
					txtCodSegAdic.setText(CodigoSeg);
			} 

			TextView lbGrupo = (TextView) _diagCodSegAdic.findViewById(R.id.lbGrupo);
			if (lbGrupo != null)
				lbGrupo.setText(getApp().dbFunc().texto_GrupoServicios(CodigoGrupo));

			// Activar los botones 
			// Leer código de barras
			ImageButton btQr = (ImageButton)_diagCodSegAdic.findViewById(R.id.btQr);
			if (btQr != null) {
				btQr.setVisibility(TextView.VISIBLE);
				btQr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getApp().usarVision()) {
							Intent vIntent = getPackageManager()
									.getLaunchIntentForPackage(
											"es.syrador.vbarcodescanner");
							// Clears the launch flags that getLaunchIntentForPackage adds, such as
							// FLAG_ACTIVITY_NEW_TASK. Without this, startActivityForResult would
							// not deliver the scan result back to this activity.
							vIntent.setFlags(0);
							vIntent.putExtra("Vision", true);
							vIntent.putExtra("ZXing", false);
							// Request codes 2701 (Vision), 2702 (ZXing) and 2703 (OCR) tell the
							// three code sources apart when the result comes back.
							startActivityForResult(vIntent, 2701);
						} else
							LeerCodigoBarras(2702);
					}
				});
			}

			// Leer reconocimiento de texto
			ImageButton btReconocimiento = (ImageButton)_diagCodSegAdic.findViewById(R.id.btReconocimientoTexto);
			if (btReconocimiento != null) {
				btReconocimiento.setVisibility(TextView.VISIBLE);
				btReconocimiento.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MostrarReconocimientoTexto();
					}
				});
			}

			// Aceptar el dialogo
			ImageButton btAceptar = (ImageButton)_diagCodSegAdic.findViewById(R.id.btAceptar);
			if (btAceptar != null) {
				btAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes only when the assignment succeeds. An empty or
						// non-matching value leaves it open for correction.
						if (_diagCodSegAdic != null)
							Asignar_CodSegAdicional();
					}
				});
			}

			// Cancelar el dialogo
			ImageButton btCancelar = (ImageButton)_diagCodSegAdic.findViewById(R.id.btCancelar);
			if (btCancelar != null) {
				btCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_diagCodSegAdic != null) {
							_diagCodSegAdic.dismiss();
							_diagCodSegAdic = null;
						}
					}
				});
			}

			_diagCodSegAdic.show();

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.MostrarDialogo_CodSegAdicional.",
					ex);
		}
	}

	// Abrir la actividad de reconocimiento visual de texto 
	// (OCR)...
	private void MostrarReconocimientoTexto() {
		try {
			
			Intent msgIntent = new Intent(this, ActivityReconocimientoTexto.class);
			msgIntent.putExtra("ExpresionRegular", _Term_ExpresionRegular_CodSeg);
			startActivityForResult(msgIntent, 2703);		
			
		} catch (Exception e) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.MostrarReconocimientoTexto.",
					e);
		}
	}	
	
	// Asignar el codigo de seguimiento Adicional al servicio para ese grupo
	// de servicios.
	private void Asignar_CodSegAdicional() {
		try {
			if (_diagCodSegAdic == null || _objParteServicio == null)
				return;
			if (_currentActividadServicio == null)
				return;
			if (_currentActividadServicio.equals(""))
				return;
			// Recuperar Nº Servicio
			String[] sSplit = _currentActividadServicio.split("/");
			int TipoServicio = 0;
			if (sSplit.length == 2) {
				TipoServicio = Integer.parseInt(sSplit[0]);
			} else {
				if (sSplit.length == 1) {
					TipoServicio = Integer.parseInt(sSplit[0]);
				}
			}
			if (TipoServicio <= 0)
				return;

			// Recuperar el Cod. Seguimiento Adicional
			EditText txtCodSegAdic = (EditText)_diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
			if (txtCodSegAdic == null)
				return;
			String CodSegValor = txtCodSegAdic.getText().toString().trim();
			// An empty value returns silently, with no message and no update.
			if (CodSegValor.equals(""))
				return;

			// Validar la expresion regular
			if (!TextUtils.isEmpty(_Term_ExpresionRegular_CodSeg)) {
				Pattern pattern = Pattern.compile(_Term_ExpresionRegular_CodSeg,
						Pattern.CASE_INSENSITIVE);
				// Match the pattern
				java.util.regex.Matcher m = pattern.matcher(CodSegValor);
				if (!m.matches()) {
					getApp().MostrarMensajeEmergente(this, "El valor indicado no cumple con el formato requerido");
					return;
				}
			}
			
			// Buscar los Servicios Pendientes que tienen ese grupo de servicios
			String GrupoServ = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(
					TipoServicio);
			// Al asignar un Cod.Seg.Adicional indicarlo a todos los partes...
			boolean currentTodosPartes = partesServiciosSeleccionados != null && partesServiciosSeleccionados.size() > 1;
	
			// Recuperar los tipos de servicios que pertenecen a ese grupo...
			String sSql;
			// The code is written to every service type in the group, not only the current one.
			sSql = " SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo = '" + textoSql(GrupoServ) + "' ";
			List<rowTable> lst = _app.dbHelp().ExecuteDataRows(sSql);
			if (lst != null) {
				// Forzar a que se actualice en cada Servicios_Pendientes de cada
				// Parte...
				for (rowTable row : lst) {
					
					int iTipoServicio = row.getInt("TipoServicio");
					
					// Si se esta actuando sobre multiple partes hacerlo asi,
					// sino considerar solamente el _objParteServicio actual
					
					if (currentTodosPartes){
						for (String sSplitParte : partesServiciosSeleccionados){
							
							// Each entry is "Serie/Numero", for example "A/15" gives serie A and
							// number 15. A malformed entry throws and stops the loop, but updates
							// already executed stay.
							String[] sSplitParteServicio = sSplitParte.split("/");
							
							String  _currentSerie = sSplitParteServicio[0];
							int 	_currentNumero = Integer.parseInt(sSplitParteServicio[1]);
							
							// Buscar el servicio y actualizar el valor del Cod. Seguimiento Adicional
							sSql = " UPDATE Servicios_Pendientes SET CodSegAdicional = '" + CodSegValor.replace("'", "''") + "' ";
							sSql += " WHERE Serie = '" + textoSql(_currentSerie) + "' ";
							sSql += "    AND Numero = " + String.valueOf(_currentNumero);
							sSql += "    AND TipoServicio = " + String.valueOf(iTipoServicio);
							// Only lines with units are updated.
							sSql += "    AND Unidades > 0 ";
							getApp().dbHelp().ExecuteNonQuery(sSql);
						    					
						}						
					} else {
					
						// Buscar el servicio y actualizar el valor del Cod. Seguimiento Adicional
						sSql = " UPDATE Servicios_Pendientes SET CodSegAdicional = '" + CodSegValor.replace("'", "''") + "' ";
						sSql += " WHERE Serie = '" + textoSql(_objParteServicio.Serie) + "' ";
						sSql += "    AND Numero = " + String.valueOf(_objParteServicio.Numero);
						sSql += "    AND TipoServicio = " + String.valueOf(iTipoServicio);
						sSql += "    AND Unidades > 0 ";
						getApp().dbHelp().ExecuteNonQuery(sSql);
					}
				}
			}
	
			// Asignarlo en el diccionario
			_objParteServicio.Add_relcGrupSvcCodAdic(GrupoServ, CodSegValor);
	
			// Actualizar los servicios en pantalla
			CargarGridServicios();
	
			// Cerrar el dialogo
			_diagCodSegAdic.dismiss();
			_diagCodSegAdic = null;

		} catch (Exception ex) {
			getApp().Log().LogError(
					"Error ActivityDetallePartesServicios.Asignar_CodSegAdicional.",
					ex);
		}
	}

	// Duplicar las comillas simples de un valor de texto para la sentencia SQL
	private static String textoSql(Object valor) {
		// String.valueOf turns a null value into the text "null".
		return String.valueOf(valor).replace("'", "''");
	}

	private void LeerCodigoBarras(int _activityCode) {
		// RESULT_CANCELED is 0, so request code 0 never starts a scan. Negative codes scan with
		// the integrator's default request code.
		if (_activityCode == Activity.RESULT_CANCELED)
			return;

		try {
			IntentIntegrator integrator = new IntentIntegrator((Activity) this);
			integrator.setPrompt(getResources().getString(
					R.string.lb_leer_codbarras));
			integrator.setCameraId(0); // Use a specific (back) camera
			if (_activityCode > 0)
				integrator.setRequestCode(_activityCode);
			integrator.setOrientationLocked(false);
			integrator.initiateScan();
		} catch (Exception e) {
			if (_app != null)
				_app.Log().LogError(
						"Error ActivityDetallePartesServicios.MostrarDialogo_CodSegAdicional.",
						e);
		}
	}

	private void MostrarPlano() {
		try {
			
			Intent msgIntent = new Intent(this, ActivityPlagasPlanos.class);
			// A completed part opens the plans both read-only and marked as completed.
			msgIntent.putExtra("SoloLectura", _ParteServCompl);
			msgIntent.putExtra("Completado", _ParteServCompl);
			msgIntent.putExtra("IdParteServicio", _objParteServicio.idInterno);
			// Pasar los id de Parte al abrir los
			// planos
			msgIntent.putStringArrayListExtra("IdPartes",
					partesServiciosSeleccionados);
			// En la primera apertura se limpia la tarea de los planos
			if (_CargaInicialPlanos) {
				_CargaInicialPlanos = false;
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
			}
			startActivity(msgIntent);

		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarPlano.", e);
		}
	}

	private int _currentNumFl;

	private ObjWsFiltrosSitios _filtroSitios;
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private boolean listIniciado = false;
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (parent.getId()==R.id.CmbFichero) {
				ObjetoCombo obj =(ObjetoCombo)parent.getItemAtPosition(pos);
				_currentNumFl = obj.getId();
				// The first callback with id -1 is skipped so the file is not loaded on the
				// initial selection. After that, every selection loads, including -1.
				if (_currentNumFl != -1 || listIniciado ) {
					CargarFichero();
				}
			}
			// Set after any callback, even from another spinner, so only the very first event can
			// be skipped.
			listIniciado = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			if (parent.getId()==R.id.CmbFichero) {
				_currentNumFl = 0;
				CargarFichero();				
			}
			listIniciado = true;
		}
	}
	
	private class HiloDescargarSitios implements Runnable {
		private ObjWsFiltrosSitios _filtros;
		private CleanTECApp _app;

		public HiloDescargarSitios(CleanTECApp _myApp, ObjWsFiltrosSitios filtros) {
			_app = _myApp;
			_filtros = filtros;
		}

		@Override
		public void run() {
			// Baja la prioridad de este hilo
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ActualizarDatosCache();
		}

		// Descargar los sitios/ficheros si hay conexion
		public void ActualizarDatosCache() {
			try {
				Thread.currentThread().setName( "ActivityDetallePartesServicios.ActualizarDatosCache.");
				if (_app == null)
					return;
				if (_app.DBVersion() <= 0)
					return;
				// Si no hay internet no continuar
				if (!_app.CheckInternet())
					return;
				// Notifications are disabled only after the checks above pass.
				// Hilo_resultadoDescargaSitios turns them back on once the wait ends.
				getApp().setDesactivarNotificacionesEstado(true);
				_app.wsCl().datosTabla("DescargaManual_Sitios_Ficheros", true, true, "", _filtros);
			} catch (Exception e) {
				if (_app != null) {
					_app.Log().LogError("Error ActivityDetallePartesServicios.HiloDescargarSitios.ActualizarDatosCache.",	e);
				}
			}
		}
	}

	// Esperar a que termine la descarga de sitios y lanzar
	// la carga del resultado en pantalla
	private class Hilo_estadoDescargaSitios implements Runnable {
		private boolean _con_errores;

		public Hilo_estadoDescargaSitios() {
		}

		@Override
		public void run() {
			try {
				// Counting only gets 90 s and a full download gets 600 s. If the count is already
				// non-negative before the loop, nothing waits and the result is reported without
				// errors.
				int segundosFromServer = 90;
				if (!_filtroSitios.SoloContar)
					segundosFromServer = 600;
				// Recuperar el tiempo actual
				long timeini = SystemClock.elapsedRealtime();
				// Esperar a que termine de descargar
				while (getApp()
						.get_CuentaSitiosDescarga() < 0) {
					// Esperar a que la descarga termine...
					Thread.sleep(5000);

					// A count of -2 means the download failed. Any other negative value means it
					// is still running, so the loop keeps waiting.
					if (getApp()
							.get_CuentaSitiosDescarga() == -2) {
						_con_errores = true;
						break;
					}

					if (getApp()
							.get_CuentaSitiosDescarga() >= 0) {
						_con_errores = false;
						break;
					}

					// Tiempo transcurrido en milisegundos
					long timefin = SystemClock.elapsedRealtime();
					// The elapsed value is in milliseconds, so the limit is the seconds value
					// times 1000: 90 s gives 90000 ms and 600 s gives 600000 ms. Because the check
					// runs only after each 5 s sleep, the real wait can overrun the limit by up to
					// 5 s.
					long segundosTranscurridos = timefin - timeini;
					if (segundosTranscurridos > (segundosFromServer * 1000)) {
						_con_errores = true;
						break;
					}
				}
				// Actualizar la ventana con el resultado del proceso.
				runOnUiThread(new Hilo_resultadoDescargaSitios(_con_errores));

			} catch (Exception ex) {
				getApp().Log()
						.LogError(
								"Error ActivityDetallePartesServicios.Hilo_estadoDescargaSitios.",
								ex);
			}
		}
	}

	// Rehabilitar las notificaciones y cargar el grid con los ficheros descargados...
	private class Hilo_resultadoDescargaSitios implements Runnable {
		private boolean _con_errores;

		public Hilo_resultadoDescargaSitios(boolean con_errores) {
			_con_errores = con_errores;
		}

		@Override
		public void run() {
			// Re-enables the status notifications that HiloDescargarSitios disabled before
			// requesting the download.
			try {
				// Rehabilitar notificaciones de estado
				getApp().setDesactivarNotificacionesEstado(false);
				// Cargar el grid con los ficheros
				CargarGridFicheros_Sitio();
			} catch (Exception ex) {
				getApp().Log()
						.LogError(
								"Error ActivityDetallePartesServicios.Hilo_resultadoDescargaSitios.",
								ex);
			}
		}
	}

}
