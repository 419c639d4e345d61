package syrador.ad.cleantec;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import syrador.ad.cleantec.Objetos.ObjFichaje_Respuesta;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;

import ch.poole.android.checkbox.IndeterminateCheckBox;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Cuestionarios {
	
	/**
	 * Id of a question's answer view is _prefixEd + NumeroPregunta, e.g. question 12 gives
	 * 3003012. The four prefixes are at least 1001000 apart, so ids stay distinct while question
	 * numbers are below that.
	 */
	public static int _prefixEd = 3003000;
	
	CleanTECApp _app = null;
	
	private int _prefixLyPreg = 4004000;
	private int _prefixBtPrg = 6006000;
	private int _prefixBtImg = 9009000;
	/**
	 * Keyed by String.valueOf(activity.hashCode()), as CambioEstadoBloqueado reads it.
	 */
	private Map<String, ReglasCuestionarios> _arrayReglas = new HashMap<String, ReglasCuestionarios>();	
	
	
	/**
	 * Rebuilds parte.Respuestas from the views of pActivity. Returns true only on the early exits
	 * (no questionnaire or no questions, answers cleared). After the question loop, or after a
	 * logged exception, the result is false.
	 */
	public boolean GuardarCuestionarioFichaje(Activity pActivity, ObjParteTrabajoServicio parte, int pCodPrqServ, boolean esSalida)
	{
		try {
			if (parte == null) return false;
			if (pActivity == null) return false;
			
			// Leemos las respuestas
			if (pCodPrqServ <= 0) { 
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}
				return true; 
			}
			List<rowTable> dtPreguntas = dtPreguntas_Fichaje(pCodPrqServ, false, 0, 0, esSalida);
			if (dtPreguntas == null) { 
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}				
				return true; 
			} 
			if (dtPreguntas.size() <= 0) { 
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}
				return true; 
			}
			
			// Borramos las que sobran
			if (parte.Respuestas != null) {
				 parte.Respuestas.clear();
			}
			
			
			for (rowTable prg : dtPreguntas) {
				// Read-only questions never produce an answer.
				if (prg.getInt("SoloLectura") == 1) continue;
				
				// Variables
				int NumeroPregunta = prg.getInt("NumeroPregunta");
				int TipoPregunta = prg.getInt("TipoPregunta");
				int ID_Campo = _prefixEd + NumeroPregunta;
				ObjFichaje_Respuesta resp = new ObjFichaje_Respuesta();
				resp.IdParte = parte.IdParte;
				resp.NumeroLinea = parte.NumeroLinea;
				resp.CodCuestionario = pCodPrqServ;
				resp.NumPregunta = NumeroPregunta;
				resp.EsSalida = esSalida;
				
				// Leemos la pregunta
				switch (TipoPregunta) {
					case 0:    // Checkbox
					{  
						CheckBox check = (CheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							// When the view is not found, Respuesta keeps the value the new
							// ObjFichaje_Respuesta starts with.
							if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case 1: {  // Checkbox 3 estados
						IndeterminateCheckBox check = (IndeterminateCheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							// The indeterminate state is stored as null (no answer), distinct from
							// "0".
							if (check.isIndeterminate()) {
								resp.Respuesta = null;
							} else if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case 2: { // Área texto
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					// The memo type stores the same text in both Respuesta and RespuestaMemo.
					case 12: { // Área texto MEMO
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
							resp.RespuestaMemo = ed.getText().toString();
						}
						break; }					
					case 3:     // Horas
					case 4:     // Fecha
					case 5: {   // Hora y fecha
						Button btn = (Button)pActivity.findViewById(ID_Campo);
						if (btn != null) {
							// An empty button label is saved as null.
							resp.Respuesta = btn.getText().toString();
							if (resp.Respuesta.equals("")) {
								resp.Respuesta = null;
							}
						}
						break; }					
					case 6: { // Entero	
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case 7: { // Decimal
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case 8: { // Combobox
						Spinner spn = (Spinner)pActivity.findViewById(ID_Campo);
						if (spn != null) {
							// The selected value lives in the spinner tag as a String or an
							// Integer. "-1" means nothing selected and is saved as null.
							if (spn.getTag() != null) {
								if (spn.getTag() instanceof String ) resp.Respuesta = (String)spn.getTag();
								else if (spn.getTag() instanceof Integer ) resp.Respuesta = String.valueOf((Integer)spn.getTag());
								if (resp.Respuesta.equals("-1")) resp.Respuesta = null;
							} else resp.Respuesta = null;
						}
						break; }
					// A photo has no value of its own. Only the observations and file number read
					// from the buttons below apply.
					case 11: { // Foto
						break; }
					default:   // Información
						break;
				}
				ID_Campo = _prefixBtPrg + NumeroPregunta;
				ImageButton btProg = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btProg != null) {
					if (btProg.getTag() != null) {
						// Tags of any other type are ignored.
						if (btProg.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btProg.getTag();
							resp.Observaciones = ir.Observaciones;
							resp.CodigoRespuesta = ir.CodigoRespuesta;
							
						}
					}
				}
				ID_Campo = _prefixBtImg + NumeroPregunta;
				ImageButton btFoto = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btFoto != null) {
					if (btFoto.getTag() != null) {
						if (btFoto.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btFoto.getTag();
							resp.NumeroFichero = ir.NumeroFichero;
						}
					}
				}
				
				// Buscamos el layout
				ID_Campo = _prefixLyPreg + NumeroPregunta;
				LinearLayout ly = (LinearLayout)pActivity.findViewById(ID_Campo);
				if (ly != null) {
					// NoVisible is set only when the layout is GONE and its tag is "1". A hidden
					// layout without that tag saves as visible.
					if(ly.getVisibility() == View.GONE) {
						if (ly.getTag() != null) {
							if (((String)ly.getTag()).equals("1")) resp.NoVisible = true;
						}
					}
				}
				
				// Comprobaciones
				if (TipoPregunta == 11) { // Foto
					// A photo question with neither observations nor a file is not saved.
					if (resp.Observaciones.isEmpty() && resp.NumeroFichero == 0) { 
						continue; 
					}
				}
				
				// Guardar respuesta
				parte.GuardarRespuesta(resp);
				
			}
			
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.GuardarCuestionarioFichaje.", e);
		}
		return false;
	}
	

	/**
	 * Writes answers straight into PDA_FichajeEmpleado_Respuestas, one row per IdFichaje,
	 * questionnaire, question and EsSalida. An invalid id or activity returns false. No
	 * questionnaire or no questions returns true. Otherwise the result is true once any row is
	 * written.
	 */
	public boolean GuardarCuestionarioFichajeEmpleado(Activity pActivity, int pIdParte, int pCodPrqServ, boolean esSalida)
	{
		// Devuelve true solo si se ha guardado alguna respuesta
		boolean Result = false;
		
		if (pIdParte <= 0) return false;
		if (pActivity == null) return false;
		
		// Leemos las respuestas
		if (pCodPrqServ <= 0) { return true; }
		try {
			List<rowTable> dtPreguntas = dtPreguntas_FichajeEmpleado(pCodPrqServ, false, pIdParte, esSalida);
			if (dtPreguntas == null) { return true; } 
			if (dtPreguntas.size() <= 0) { return true; }
			
			for (rowTable prg : dtPreguntas) {
				if (prg.getInt("SoloLectura") == 1) continue;
				
				// Variables
				int NumeroPregunta = prg.getInt("NumeroPregunta");
				int TipoPregunta = prg.getInt("TipoPregunta");
				int ID_Campo = _prefixEd + NumeroPregunta;
				ObjFichaje_Respuesta resp = new ObjFichaje_Respuesta();
				resp.IdParte = pIdParte;
				// Employee entries have no line, so NumeroLinea is always 0.
				resp.NumeroLinea = 0;
				resp.CodCuestionario = pCodPrqServ;
				resp.NumPregunta = NumeroPregunta;
				resp.EsSalida = esSalida;
				
				// Leemos la pregunta
				switch (TipoPregunta) {
					case 0:    // Checkbox
					{  
						CheckBox check = (CheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case 1: {  // Checkbox 3 estados
						IndeterminateCheckBox check = (IndeterminateCheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isIndeterminate()) {
								resp.Respuesta = null;
							} else if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case 2: { // Área texto
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case 12: { // Área texto MEMO
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
							resp.RespuestaMemo = ed.getText().toString();
						}
						break; }					
					case 3:     // Horas
					case 4:     // Fecha
					case 5: {   // Hora y fecha
						Button btn = (Button)pActivity.findViewById(ID_Campo);
						if (btn != null) {
							resp.Respuesta = btn.getText().toString();
							if (resp.Respuesta.equals("")) {
								resp.Respuesta = null;
							}
						}
						break; }					
					case 6: { // Entero	
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case 7: { // Decimal
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case 8: { // Combobox
						Spinner spn = (Spinner)pActivity.findViewById(ID_Campo);
						if (spn != null) {
							if (spn.getTag() != null) {
								if (spn.getTag() instanceof String ) resp.Respuesta = (String)spn.getTag();
								else if (spn.getTag() instanceof Integer ) resp.Respuesta = String.valueOf((Integer)spn.getTag());
								if (resp.Respuesta.equals("-1")) resp.Respuesta = null;
							} else resp.Respuesta = null;
						}
						break; }
					case 11: { // Foto
						break; }
					default:   // Información
						break;
				}
				ID_Campo = _prefixBtPrg + NumeroPregunta;
				ImageButton btProg = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btProg != null) {
					if (btProg.getTag() != null) {
						if (btProg.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btProg.getTag();
							resp.Observaciones = ir.Observaciones;
							resp.CodigoRespuesta = ir.CodigoRespuesta;
							
						}
					}
				}
				ID_Campo = _prefixBtImg + NumeroPregunta;
				ImageButton btFoto = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btFoto != null) {
					if (btFoto.getTag() != null) {
						if (btFoto.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btFoto.getTag();
							resp.NumeroFichero = ir.NumeroFichero;
						}
					}
				}
				
				// Comprobaciones
				if (TipoPregunta == 11) { // Foto
					// Unlike the parte version, observations alone do not keep a photo answer; a
					// file number is required.
					if (resp.NumeroFichero == 0) { 
						continue; 
					}
				}
				
				// Guardar respuesta
				String Sql = "";	
				String SqlW = "";	
				String SqlSel = "";	
				String SqlW2 = "";	
				String ES_Salida = "0";
				// resp.NoVisible is never set in this method; no layout visibility is read here.
				String NO_Visible = "0";
				if (resp.EsSalida) {
					ES_Salida = "1";
				}
				if (resp.NoVisible) {
					NO_Visible = "1";
				}
				SqlSel = " SELECT NumeroPregunta FROM"
						+ " PDA_FichajeEmpleado_Respuestas "
						+ " WHERE IdFichaje = " + String.valueOf(pIdParte)
						+ " \tAND CodigoCuestionario = " + String.valueOf(resp.CodCuestionario)
						+ " \tAND NumeroPregunta = " + String.valueOf(resp.NumPregunta)
						+ "";
				// EsSalida is part of the key, so the entry and exit answers to the same question
				// are separate rows.
				SqlW = SqlSel + " \tAND EsSalida = " + ES_Salida 
							+ "";
				// Any non-null scalar means the row already exists, and it is updated instead of
				// inserted.
				Integer val = _app.dbHelp().ExecuteScalar_Int(SqlW);
				boolean existe = false;
				if (val == null) existe = false; else existe = true;
				if (!existe) {
					Sql = " INSERT INTO PDA_FichajeEmpleado_Respuestas ( ";
					Sql += " IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta,  ";
					Sql += " Respuesta, Observaciones, CodigoRespuesta, Traspasado, ";
					Sql += " NoVisible, Periodicidad, RespuestaMemo, NumeroFichero ";
					Sql += " ) VALUES ( ";
					Sql += " " + String.valueOf(pIdParte) + ", ";
					Sql += " " + ES_Salida + ", ";
					Sql += " " + String.valueOf(resp.CodCuestionario) + ", ";
					Sql += " " + String.valueOf(resp.NumPregunta) + ", ";
					if (resp.Respuesta == null) {
						Sql += " NULL, ";
					} else {
						// Single quotes are doubled to keep the text inside the SQL literal.
						// Observaciones, CodigoRespuesta and RespuestaMemo are quoted the same
						// way.
						Sql += " '" + resp.Respuesta.replace("'", "''") + "', ";
					}
					Sql += " '" + resp.Observaciones.replace("'", "''") + "', ";
					Sql += " '" + resp.CodigoRespuesta.replace("'", "''") + "', ";
					// Every insert and update leaves Traspasado at 0.
					Sql += " 0, ";
					Sql += NO_Visible + ", ";
					Sql += String.valueOf(resp.Periodicidad) + ", ";
					Sql += " '" + resp.RespuestaMemo.replace("'", "''") + "'  , ";
					Sql += String.valueOf(resp.NumeroFichero) + " ";
					Sql += " ) ";
				} else {
					if (resp.Respuesta == null) {
						Sql = " UPDATE PDA_FichajeEmpleado_Respuestas SET ";
						Sql += " Respuesta = NULL, ";
					} else {
						Sql = " UPDATE PDA_FichajeEmpleado_Respuestas SET ";
						Sql += " Respuesta = '" + resp.Respuesta.replace("'", "''") + "', ";
					}
					Sql += " RespuestaMemo = '" + resp.RespuestaMemo.replace("'", "''") + "', ";
					Sql += " Observaciones = '" + resp.Observaciones.replace("'", "''") + "',  ";
					Sql += " CodigoRespuesta = '" + resp.CodigoRespuesta.replace("'", "''") + "',  ";
					Sql += " Traspasado = 0,  ";
					Sql += " NoVisible = " + NO_Visible + ",  ";
					Sql += " Periodicidad = " + String.valueOf(resp.Periodicidad) + "  ,";
					Sql += " NumeroFichero = " + String.valueOf(resp.NumeroFichero) + " ";
					// Matches the same four keys as the existence check.
					SqlW2 =	" WHERE IdFichaje = " + String.valueOf(pIdParte)
								+ " \tAND CodigoCuestionario = " + String.valueOf(resp.CodCuestionario)
								+ " \tAND NumeroPregunta = " + String.valueOf(resp.NumPregunta)
								+ "";
					SqlW2 +=	" AND EsSalida = " + ES_Salida + " ";
					Sql += SqlW2;
				}
				_app.dbHelp().ExecuteNonQuery(Sql);
				
				Result = true;
			}
		
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.GuardarCuestionarioFichajeEmpleado.", e);
		}
		return Result;
	}
	
	
	/**
	 * Scales a button's fixed height, e.g. 40 px × 1.5 = 60 px. Nothing changes for mul ≤ 0 or 1,
	 * for non-positive heights such as MATCH_PARENT or WRAP_CONTENT, or when the result truncates
	 * to 0 (1 × 0.5).
	 */
	private void ModifyHeight(ToggleButton bt, Double mul) {
		try {
			if (bt != null) {
				if (mul <= 0) return;
				if (mul == 1) return;
				ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)bt.getLayoutParams();
				
				int altura = params.height;
				if (altura > 0) {
					int h2 = (int)(altura * mul);
					if (h2 > 0) {
						params.height = h2;
						bt.setLayoutParams(params);
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.ModifyHeight.", e);
		}
	}
	
	
	private void CrearDialogoReconocimientoVoz(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			// getClass().equals matches ServicioModActivity exactly, so a subclass of it does
			// nothing.
			if(act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				activity.CrearDialogoReconocimientoVoz(view, view.getTag().toString());
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoReconocimientoVoz.", e);
		} finally {
			System.gc();
		}
	}
	
	private void CrearDialogoPlano(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			if (act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				activity.CrearDialogoPlano(view);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPlano.", e);
		} finally {
			System.gc();
		}
	}
		
	private void LeerCodigoBarras(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			if (act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				// The view tag must be an Integer.
				activity.AsignarCodigoBarras((Integer)view.getTag());
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPlano.", e);
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Empty text is ignored. A serial number or lot that does not exist clears the field after a
	 * toast and a sound.
	 */
	private void ExisteProdNumSerieLote(EditText ed) {
		if (ed == null) return;
		try {
			if (ed.getText().toString().equals("")) return;
			Activity act = _app.getActivity(ed);			
			if (act == null)  return;
			if (!act.getClass().equals(ServicioModActivity.class)) return;
			ServicioModActivity activity = (ServicioModActivity) act;
			if (!activity.ExisteProductoNumSerieLote(ed.getText().toString())) {
				_app.myToast(R.string.msg_no_existe_ns_o_lote);
				_app.SonidoNotificacion();
				ed.setText("");
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.ExisteProdNumSerieLote.", e);
		}
	}
	
	/**
	 * Date-and-time picker bound to a button. It starts from the button text ("dd/MM/yyyy HH:mm")
	 * or from now when that is empty or unparseable. The button is written only on Establecer;
	 * cancelling leaves it unchanged.
	 */
	private class DialgoFechaHora {
		private Button _bt = null;
		private Date _fecha = null;
		private Dialog _dlg = null;
		
	
		public DialgoFechaHora(Button pbt) { 
			_bt = pbt;
			try {
				// Establecemos la fecha
				_fecha = new Date();
				if (!pbt.getText().toString().equals("")) {
					try {
						_fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).parse(pbt.getText().toString());
					} catch (Exception e) { }
				}
	
				// Componemos la fecha
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				int year = c.get(Calendar.YEAR);
				int monthOfYear = c.get(Calendar.MONTH);
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);   			
				int hora = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				
				// Creamos el diálogo
				_dlg = new Dialog(pbt.getContext());
				_dlg.setCancelable(true);
				_dlg.setContentView(R.layout.dialog_datetime);
				_dlg.setTitle(_app.getResources().getString(R.string.rd_fecha_y_hora)); 
				
				// establecemos el DatePicker
				DatePicker dp = (DatePicker)_dlg.findViewById(R.id.datePicker1);
				// The listener fields are initialised before this constructor body runs, so they
				// are non-null here despite being declared below.
				dp.init(year, monthOfYear, dayOfMonth, mDateSetListener);
				
				// establecemos el TimePicker
				TimePicker tp = (TimePicker)_dlg.findViewById(R.id.timePicker1);
				tp.setIs24HourView(true);
				tp.setCurrentHour(hora);
				tp.setCurrentMinute(min);
				tp.setOnTimeChangedListener(mHIniListener);
				
				// Establecemos el botón cancelar
				Button btn1 = (Button)_dlg.findViewById(R.id.btCancelar);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_dlg.dismiss();
						System.gc();
					} });				
				
				// Establecemos el btnEstablecer
				Button btn2 = (Button)_dlg.findViewById(R.id.btEstablecer);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
						_bt.setText(sdf.format(_fecha));
						_dlg.dismiss();
						System.gc();
					} });				
				
				_dlg.show();				
			} catch (Exception e) {
				_app.Log().LogError("Error Cuestionarios.DialgoFechaHora.", e);
			}
		}
		
		// TimePicker listener
		private TimePicker.OnTimeChangedListener mHIniListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker arg0, int pHora, int pMin) {
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				// Keeps the date part of _fecha and replaces only hour and minute, so date and
				// time picks combine in either order.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), pHora, pMin);
				_fecha = c.getTime();
			}
		};
		
		// Date Picker listener
		private DatePicker.OnDateChangedListener mDateSetListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker v, int pAno, int pMes, int pDia) {
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				// Keeps hour and minute of _fecha and replaces only the date.
				c.set(pAno, pMes, pDia, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				_fecha = c.getTime();				
			} };		
			
	}
		
	/**
	 * Time-only picker. Only hour and minute are taken from the parsed "HH:mm" text, and the
	 * chosen time is written back as "HH:mm".
	 */
	private class DialgoHora {
		private Button _bt = null;
		
		public DialgoHora(Button pbt) { 
			_bt = pbt;
			try {
				// Establecemos la fecha
				Date fecha = new Date();
				if (!pbt.getText().toString().equals("")) {
					try {
						fecha = new SimpleDateFormat("HH:mm", Locale.FRANCE).parse(pbt.getText().toString());
					} catch (Exception e) { }
				}	
				// Componemos la fecha
				Calendar c = Calendar.getInstance();
				c.setTime(fecha);
				int hora = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				
				// Creamos el diálogo
				TimePickerDialog.OnTimeSetListener mHoraSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker v, int pHora, int pMin) {
						Calendar c = Calendar.getInstance();
						c.setTime(new Date());
						c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), pHora, pMin);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
						_bt.setText(sdf.format(c.getTime()));
						System.gc();
					} };
					
					TimePickerDialog ds = new TimePickerDialog(pbt.getContext(), mHoraSetListener, hora, min, true);
					ds.show();
					
			} catch (Exception e) {
				_app.Log().LogError("Error Cuestionarios.DialgoHora.", e);
			}
		}
	}
	
	
	/**
	 * Delegates to the rules registered for this activity. Returns false when none are registered,
	 * the hash code is 0, or an error is logged.
	 */
	public boolean CambioEstadoBloqueado(Activity pActivity, int pNumPregunta, int pCodRespuesta) {
		boolean Result = false;
		
		try {
			
			if (pActivity == null) return Result;
			if (_arrayReglas == null) return Result;
			// A hash code of 0 is treated as having no registered rules.
			if (pActivity.hashCode() == 0) return Result;
			String clave = String.valueOf(pActivity.hashCode());
			if (!_arrayReglas.containsKey(clave)) return Result;
			ReglasCuestionarios Cuestionario = _arrayReglas.get(clave);
			
			Result = Cuestionario.CambioEstadoBloqueado(pNumPregunta, pCodRespuesta);
			
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CambioEstadoBloqueado.", e);
		}
		return Result;
	}
	
	/**
	 * Payload kept in the tag of a question's buttons. Strings start empty rather than null and
	 * numbers start at 0, so they can be read without null checks.
	 */
	public class InfoRespuesta {
		public InfoRespuesta() {
			Observaciones = "";
			CodigoRespuesta = "";
			Periodicidad = 0;
			NumeroFichero = 0;
			NumeroFicheroFirma = 0;
			FormasPlano = "";
			NoModifPeriod = false;
		}
		
		public String Observaciones; 
		public String CodigoRespuesta;
		public int Periodicidad;
		public int NumeroFichero;
		public int NumeroFicheroFirma;
		public String FormasPlano;
		public boolean NoModifPeriod;
	}
	
}
