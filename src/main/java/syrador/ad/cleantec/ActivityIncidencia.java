/*
 * Shows one incident, looked up by series and number in the local Incidencias table, and lets the
 * user change its follow-up state and observations, mark it closed, and store the result. onCreate
 * wires the buttons, reads the "Serie" and "Numero" extras and calls CargarDatos, which fills the
 * views and keeps the row in _rowIncd; when no row was loaded the activity ends at once with
 * RESULT_CANCELED. A new state is picked through a list activity launched by
 * MostrarLEstadosSeguimiento and handled in onActivityResult, which may first ask for a password
 * through DialogoPasswordEstado and ComprobarPassEstado. GuardarRegistro uses the shared _rowIncd
 * and _con_cambios to write PDA_Incidencias_Cerradas, update or delete the incident, and transmit
 * it.
 */
package syrador.ad.cleantec;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ActivityIncidencia extends BaseActivity {
	
	//region Propiedas y constantes
	private static final int rqCode_LEstdSeg        = 1032;//Estados seguimiento
	private String _Serie                           = "";
	/**
	 * Stays 0 unless the intent carries a positive "Numero"; CargarDatos and
	 * MostrarLEstadosSeguimiento both do nothing while it is 0 or less.
	 */
	private int _Numero                             = 0;
	/**
	 * Set only when CargarDatos finds the row. Chosen states and edited observations are written
	 * into this in-memory row before GuardarRegistro builds its SQL from it.
	 */
	private rowTable _rowIncd                       = null;
	/**
	 * Becomes true when the closed checkbox toggles or a different state is chosen.
	 * GuardarRegistro saves only if this is true or the observations text differs from the loaded
	 * one.
	 */
	private boolean _con_cambios                    = false;
	@SuppressWarnings("FieldCanBeLocal")
	private String _etqSitio                        = "";
	/**
	 * Password and state code held between onActivityResult and ComprobarPassEstado while the
	 * password dialog is open; the state is applied only after a match.
	 */
	private String _passAsignEstd               	= "";
	private int _codEstdPass                        = 0;
	/**
	 * Open password dialog, or null. It is reset to null after each cancel so later clicks find
	 * nothing to close.
	 */
	private Dialog _diagPassEstd                	= null;
	//endregion
	
	//region onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Devices that are neither tablet type are locked to portrait, unless the rotation
			// parameter is set.
			if ((!_app.EsTabletHuellas()) && (!_app.EsTabletZk())) {
				if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			// Android requires window features to be requested before setContentView, so this call
			// must stay above it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_incidencia);
			
			// Checkear visualización nombre del Sitio
			String _sitio = _app.dbFunc().ValorParametro(SqlKeys.Nombre_Sitio);
			// The site label keeps its layout text unless the parameter has a non-empty value.
			if (!(_sitio.equals("")))
			{
				_etqSitio = _sitio;
				TextView _txt = findViewById(R.id.lbSitio);
				if (_txt != null)
					_txt.setText(_etqSitio);
			}
	
			ImageButton _btGuardar = findViewById(R.id.btGuardar);
			// The layout may provide the save action under either id; whichever is found calls
			// GuardarRegistro.
			if (_btGuardar == null) {
				_btGuardar = findViewById(R.id.btAceptar);
			}
			if (_btGuardar != null)
			{
				_btGuardar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuardarRegistro();
					}
				});
			}
			
			ImageButton _btCancelar = findViewById(R.id.btCancelar);
			if (_btCancelar != null)
			{
				_btCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling returns RESULT_CANCELED without touching the database. From
						// API 21 the task is also removed from recents. System.gc only asks the VM
						// to collect.
						setResult(RESULT_CANCELED);
						//Cerrar y liberar recursos
						if (Build.VERSION.SDK_INT >= 21) 
			            	finishAndRemoveTask();
			            else
			            	finish();
			            System.gc();
					}
				});
			}
			
			Button _btEstd = findViewById(R.id.btEstado);
			if (_btEstd != null)
			{
				_btEstd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MostrarLEstadosSeguimiento();
					}
				});
			}
			
			//region Cargar intent y datos
			/* Cargar parametros intent */
	        if (getIntent() != null)
	        {
	        	Bundle extras = getIntent().getExtras();
	        	if (extras != null)
	        	{
	        		if (extras.containsKey("Serie"))
	        			_Serie = extras.getString("Serie");
	        		
	        		if (extras.containsKey("Numero"))
	        		{
	        			// Only a positive number is kept and loaded. A missing, zero or negative
	        			// "Numero" leaves _rowIncd null, so the check below closes the activity.
	        			if (extras.getInt("Numero", 0) > 0)
	        			{
	        				_Numero = extras.getInt("Numero", 0);
	        				CargarDatos();
	        			}
	        		}
	        	}
	        }
	        // Reached when no usable number was passed, when the query found no row, or when
	        // CargarDatos failed before storing the row.
	        if (_rowIncd == null)
	        {
		        setResult(RESULT_CANCELED);
				//Cerrar y liberar recursos
				if (Build.VERSION.SDK_INT >= 21)
	            	finishAndRemoveTask();
	            else
	            	finish();
		        System.gc();
	        }
			//endregion
	        
		} catch (Exception ex) {
			// Errors are only logged; the activity stays in whatever state it reached.
			if (getApp() != null)
				getApp().Log().LogError("Error ActivityIncidencia.onCreate.", ex);
		}
	}
	//endregion
	
	private static String textoSql(String valor)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. String.valueOf turns a null into the text "null".
		return String.valueOf(valor).replace("'", "''");
	}
	
	//region CargarDatos
	private void CargarDatos()
	{
		try
		{
			if (_Numero <= 0)
				return;
	        // Cargar fila incidencia
	        String _sql = " SELECT * FROM Incidencias WHERE Serie = '" + textoSql(_Serie) + "' AND Numero = " + String.valueOf(_Numero);
	        // A null result means no incident matches; _rowIncd then stays null and onCreate
	        // closes the screen.
	        rowTable _rowInc = getApp().dbHelp().ExecuteDataRow(_sql);
	        if (_rowInc == null)
	        	return;
	        // The row is stored before the views are filled, so an exception while filling (for
	        // example a date that fails to parse) still leaves the record loaded and the screen
	        // open.
	        _rowIncd = _rowInc;
	        
	        //region Datos generales
	        // Fecha apertura
	        Button _btN = findViewById(R.id.btFechaApertura);
	        if (_btN != null)
	        {
	        	// The stored text must match "yyyy-MM-dd HH:mm:ss". If it does not, parse throws
	        	// ParseException, and the rest of the views are left unfilled.
	        	Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).parse(_rowInc.getString("FechaApertura"));
				_btN.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date));
			}
	        // Sitio
	        _btN = findViewById(R.id.btSitio);
	        if (_btN != null)
	        {
	        	// Every lookup field follows one pattern: a positive code shows its description
	        	// text, and zero or less hides both the button and its label.
	        	if (_rowInc.getInt("CodigoSitio") > 0)
	        	{
	        		_btN.setText(getApp().dbFunc().texto_Sitio(_rowInc.getInt("CodigoSitio")));
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbSitio);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Zona
	        _btN = findViewById(R.id.btZona);
	        if (_btN != null)
	        {
	        	// The zone code is text, so an empty string is what hides it, not a zero.
	        	if (!_rowInc.getString("CodigoZona").equals(""))
	        	{
	        		_btN.setText(getApp().dbFunc().texto_Zona(_rowInc.getString("CodigoZona")));
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbZona);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Empleado
	        _btN = findViewById(R.id.btEmpleado);
	        if (_btN != null)
	        {
	        	if (_rowInc.getInt("CodigoEmpleado") > 0)
	        	{
	        		_btN.setText(getApp().dbFunc().texto_Empleado(_rowInc.getInt("CodigoEmpleado")));
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbEmpleado);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Cliente
	        _btN = findViewById(R.id.btCliente);
	        if (_btN != null)
	        {
	        	if (_rowInc.getInt("CodigoCliente") > 0)
	        	{
	        		String _cli = getApp().dbFunc().texto_Clientes(_rowInc.getInt("CodigoCliente"));
	        		// The customer is also hidden when the lookup returns empty text for a
	        		// positive code.
	        		if (_cli.equals(""))
	        		{
	        			_btN.setVisibility(View.GONE);
		        		TextView _txt = findViewById(R.id.lbCliente);
		        		if (_txt != null)
		        			_txt.setVisibility(View.GONE);
	        		}
	        		else
	        			_btN.setText(_cli);
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbCliente);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Tipo incidencia
	        _btN = findViewById(R.id.btTipoIncidencia);
	        if (_btN != null)
	        {
	        	if (_rowInc.getInt("TipoIncidencia") > 0)
	        	{
	        		_btN.setText(getApp().dbFunc().texto_TipoIncidencia(_rowInc.getInt("TipoIncidencia")));
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbTipoIncidencia);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Calificacion
	        _btN = findViewById(R.id.btCalificacion);
	        if (_btN != null)
	        {
	        	if (_rowInc.getInt("CodigoCalificacion") > 0)
	        	{
	        		_btN.setText(getApp().dbFunc().texto_CalificacionIncidencia(_rowInc.getInt("CodigoCalificacion")));
	        	}
	        	else
	        	{
	        		_btN.setVisibility(View.GONE);
		        	TextView _txt = findViewById(R.id.lbCalificacion);
		        	if (_txt != null)
		        		_txt.setVisibility(View.GONE);
	        	}
	        }
	        // Estado actual
	        Button _btnEstc = findViewById(R.id.btEstado);
	        if (_btnEstc != null)
	        {
	        	if (_rowInc.getInt("CodigoEstado") > 0)
	        	{
	        		// The state description needs the incident type, the state code and the state
	        		// group together.
	        		_btnEstc.setText(getApp().dbFunc().texto_EstadoIncidencia(_rowInc.getInt("TipoIncidencia"), _rowInc.getInt("CodigoEstado"), _rowInc.getInt("GrupoEstados")));
	        	}
	        	else
	        	{
	        		// With no state yet, the button shows the generic state caption so it can
	        		// still open the list.
	        		_btnEstc.setText(getResources().getString(R.string.lb_estado));
	        	}
	        }
	        
	        
	        // Codigo seguimiento incidencia
	        LinearLayout _ly = findViewById(R.id.lyCodSeguimiento);
	        if (_ly != null) 
	        {
		        // The tracking code section shows only when the row has a non-empty code.
		        if (!_rowInc.getString("CodigoSeguimiento").equals(""))
		        {
		        	EditText _edt = findViewById(R.id.txtCodSeguimiento);
		        	if (_edt != null)
		        		_edt.setText(_rowInc.getString("CodigoSeguimiento"));
		        }
		        else
		        {
		        	_ly.setVisibility(View.GONE);
		        }
	        }
	        
	        
	        // Observaciones
	        EditText _obs = findViewById(R.id.txtObserv);
	        if (_obs != null)
	        	_obs.setText(_rowInc.getString("Observaciones"));
	        // Cerrada
	        CheckBox _chk = findViewById(R.id.chkCerrada);
	        // The listener only marks the record as changed; the checked value itself is read at
	        // save time. Android also fires it when code calls setChecked and the value changes,
	        // as the state-selection paths do.
	        _chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	@Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {//Al marcar y desmarcar
                    _con_cambios = true;
                }
	        });
	        //endregion
	        
		}
		catch (Exception ex)
		{
			if (getApp() != null)
				getApp().Log().LogError("Error ActivityIncidencia.CargarDatos.", ex);
		}
	}
	//endregion
	
	//region GuardarRegistro
	private void GuardarRegistro() 
	{
		// The flag may already be true from a state change or checkbox toggle; otherwise a change
		// in the observations text alone triggers the save.
		boolean _continuar = _con_cambios;
		try
		{
			if (_rowIncd == null)
				return;
			
			// Observaciones
			EditText _obs = findViewById(R.id.txtObserv);
			// The row still holds the loaded observations here, because the new text is copied
			// into it only further down.
			if ((!_continuar) && (_obs != null) && (!_obs.getText().toString().equals(_rowIncd.getString("Observaciones"))))
				_continuar = true;
			if (_continuar)
			{
				String _sql = "";
				// Cerrada
				CheckBox _chk = findViewById(R.id.chkCerrada);
				boolean _cerrada = _chk.isChecked();
				
			
				// Guardar en la tabla de incidencias cerradas
				_rowIncd.setString("Observaciones", _obs.getText().toString()); // Actualizar las observaciones escritas en el campo de texto.
	
				// Mirar si esta incidencia ya tiene un registro en la tabla incidencias cerradas de la PDA.
				// En este caso tendremos que reemplazar este registro por el nuevo.
				_sql = " SELECT Numero FROM PDA_Incidencias_Cerradas WHERE Serie = '" + textoSql(_Serie) + "' AND Numero = " + String.valueOf(_Numero);
				// A non-null scalar means a closing record already exists for this series and
				// number. It is deleted first, so the insert leaves exactly one.
				Object _dbV = getApp().dbHelp().ExecuteScalar_Int(_sql);
				if (_dbV != null) {
					// Ejecutar un delete para borrarla y luego volver a hacer la insercion habitual.
					_sql = " DELETE FROM PDA_Incidencias_Cerradas WHERE Serie = '" + textoSql(_Serie) + "' AND Numero = " + String.valueOf(_Numero);
					getApp().dbHelp().ExecuteNonQuery(_sql);
				}
				
				_sql = " INSERT INTO PDA_Incidencias_Cerradas ( "
						+ " Serie, Numero, FechaCierre, HoraCierre, Cerrada, "
						+ " CodigoEstado, Observaciones, rowguid, Traspasado ";
				_sql += " ) VALUES ( ";
				_sql += " '" + textoSql(_Serie) + "', " + String.valueOf(_Numero) + ", ";
				// When closed, FechaCierre gets the date alone and HoraCierre the full date-time,
				// both from the same Date, and Cerrada is 1; otherwise both are NULL and Cerrada
				// is 0.
				if (_cerrada)
				{
					Date dt = new Date();
					SimpleDateFormat dtFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
					SimpleDateFormat dtFechaSola = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

					_sql += " '" + dtFechaSola.format(dt) + "', '" + dtFecha.format(dt) + "', 1, ";
				}
				else
				{
					_sql += " NULL, NULL, 0, ";
				}
				// This takes the state from the in-memory row, so it includes any state chosen in
				// the list.
				_sql = _sql + " " + String.valueOf(_rowIncd.getInt("CodigoEstado")) + ", ";
				_sql = _sql + " '" + _obs.getText().toString().replace("'", "''") + "', ";
				// The incident's rowguid is copied, and Traspasado starts at 0.
				_sql = _sql + " '" + _rowIncd.getString("rowguid") + "', 0 ";
				_sql += " ) ";
				getApp().dbHelp().ExecuteNonQuery(_sql);
	
				
				
				// Borrar la incidencia de la tabla de Incidencias en el caso de que se haya indicado que es una cerrada.
				// En caso contrario actualizar su estado.
				if (_cerrada)
				{
					// A closed incident is removed from Incidencias. An open one keeps its row and
					// gets the new state and observations.
					_sql = "DELETE FROM Incidencias "
						+ "  WHERE Serie = '" + textoSql(_Serie) + "' AND Numero = " + String.valueOf(_Numero);
					getApp().dbHelp().ExecuteNonQuery(_sql);
				}
				else
				{
					_sql = " UPDATE Incidencias"
						+ " SET  CodigoEstado = " + String.valueOf(_rowIncd.getInt("CodigoEstado"));
					_sql = _sql + " , Observaciones = '" + _rowIncd.getString("Observaciones").replace("'", "''") + "' ";
					_sql = _sql + " "
						+ " WHERE Serie = '" + textoSql(_Serie) + "' AND Numero = "	 + String.valueOf(_Numero);
					getApp().dbHelp().ExecuteNonQuery(_sql);
				}
				
				// Informar de que se ha guardado
				getApp().myToast_guardado(R.string.lb_registro);
				// Transmitir a traves del Web service.
				getApp().envWs().Transmitir_SegIncidencia(_Serie, _Numero, true);
				
				// Devolver un OK para que el llamador sepa que se ha guardado una modificación del seguimiento.
				setResult(RESULT_OK);
				//Cerrar y liberar recursos
				if (Build.VERSION.SDK_INT >= 21) 
	            	finishAndRemoveTask();
	            else
	            	finish();
	            System.gc();
			}
			else
			{
				// With no change, nothing is written, and the caller gets RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				//Cerrar y liberar recursos
				if (Build.VERSION.SDK_INT >= 21) 
	            	finishAndRemoveTask();
	            else
	            	finish();
	            System.gc();
			}
			
		}
		catch (Exception ex)
		{
			// If a statement throws, the ones already executed stay applied, and the activity
			// remains open.
			if (getApp() != null)
				getApp().Log().LogError("Error ActivityIncidencia.GuardarRegistro.", ex);
		}
	}
	//endregion
	
	//region Estados seguimiento
	private void MostrarLEstadosSeguimiento()
	{
		try
		{
			if (_Numero <= 0)
				return;
			
			String _sql = "";
			// With a state group, the list shows that group's states, limited by EstadosPermitidos
			// when it returns non-empty text. That text is placed as-is inside the IN ( ) list.
			int _grupoE = _rowIncd.getInt("GrupoEstados");
			if (_grupoE > 0)
			{
				String _epermit = getApp().dbFunc().EstadosPermitidos(_grupoE, _rowIncd.getInt("CodigoEstado"));
				_sql = "SELECT E.CodigoEstado, E.Codigo, E.Estado, E.Apertura "
					+ " FROM GruposEstados_Estados AS E "
					+ " WHERE E.CodigoGrupo = " + String.valueOf(_grupoE); 
				if (!_epermit.equals(""))
				{
					_sql += " AND E.CodigoEstado IN ( " + _epermit + " ) ";
				}
				// Ordenar
				_sql += " ORDER BY E.Orden, E.Codigo, E.Estado ";
			}
			else
			{
				// Without a group, the list shows the states of the incident's type, found by
				// joining the incident row on TipoIncidencia.
				_sql = "SELECT E.CodigoEstado, E.Codigo, E.Estado, E.Apertura, E.Cierre "
						+ " FROM Incidencias AS I "
						+ " INNER JOIN TiposIncidencias_Estados AS E "
						+ "\tON I.TipoIncidencia = E.CodigoTipoIncidencia ";
				_sql = _sql + " WHERE I.Serie = '" + textoSql(_Serie) + "' ";
				_sql = _sql + " \tAND I.Numero = " + String.valueOf(_Numero) + " ";
				// Ordenar
				_sql += " ORDER BY E.Orden, E.Codigo, E.Estado ";
			}
			
			Intent intent = new Intent(this, ActivityLTabla.class);
			
			// The reply's "value" extra is parsed as a state code in onActivityResult.
			intent.putExtra("sql", _sql);
			intent.putExtra("titulo", getResources().getString(R.string.lb_estado));
			intent.putExtra("valuefield", 0);
			intent.putExtra("cols_width", "0;1;3;1;1");
	    
			startActivityForResult(intent, rqCode_LEstdSeg);
			
		}
		catch (Exception ex)
		{
			getApp().Log().LogError("Error ActivityIncidencia.MostrarLEstadosSeguimiento.", ex);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful reply with data to this screen's own request is handled; a cancelled
	    // list changes nothing.
	    if ((requestCode == rqCode_LEstdSeg) && (resultCode == RESULT_OK) && (data != null)) 
	    {
	    	try
	    	{
	    		if (data.getStringExtra("value") != null)
	    		{
		    		// A non-numeric value is ignored, and so is a parsed code of 0 or less.
		    		if (getApp().isNumeric(data.getStringExtra("value"))) 
		    		{
		    			int _cod = Integer.parseInt( data.getStringExtra("value") );
		    			if (_cod > 0)
		    			{
		    				// Picking the current state again skips the change flag and the
		    				// password check, but the button text and the closing check below
		    				// still run.
		    				if (_cod != _rowIncd.getInt("CodigoEstado"))
		    				{
		    					_con_cambios = true;
		    					
		    					// Comprobar password para asignar estados a incidencias
		    					int _grupoE = _rowIncd.getInt("GrupoEstados");
		    					if (_grupoE > 0)
		    					{
		    						// If the group requires a non-empty password for the chosen
		    						// state, the code is parked and the dialog opened. The method
		    						// then returns, so the state is applied only by
		    						// ComprobarPassEstado.
		    						String _pwdest = getApp().dbFunc().PassAsignarEstado(_grupoE, _cod);
		    						if (!(_pwdest.equals("")))
		    						{
		    							_passAsignEstd = _pwdest;
		    							_codEstdPass = _cod;
		    							DialogoPasswordEstado();
		    							return;
		    						}
		    					}
		    				}
		    				// Actualizar
		    				_rowIncd.setString("CodigoEstado", String.valueOf(_cod));
		    				Button _btnEstc = findViewById(R.id.btEstado);
		    				if (_btnEstc != null)
		    				{
		    					_btnEstc.setText(getApp().dbFunc().texto_EstadoSeguimientoIncd(_Serie, _Numero, _cod));
			    			}
		    				// Chequear si debe estar cerrada
		    				if (getApp().dbFunc().es_EstadoIncidenciaCierre(_rowIncd.getInt("TipoIncidencia"), _cod, _rowIncd.getInt("GrupoEstados")))
		    				{
		    					CheckBox _ck = findViewById(R.id.chkCerrada);
		    					_ck.setChecked(true);
		    				}
		    			}
		    		}
	    		}
	        }
	    	catch (Exception ex)
	        {
	    		getApp().Log().LogError("Error ActivityIncidencia.onActivityResult.", ex);
	        }
	    }
	}
	private void DialogoPasswordEstado()
	{
		try
		{
			Dialog _dlg = new Dialog(this);
			// The field reference lets the button handlers and ComprobarPassEstado close this
			// dialog.
			_diagPassEstd = _dlg;
			
			// Obtener tamaño de pantalla
			Rect mRect = new Rect();
            Window mWindow = ActivityIncidencia.this.getWindow();
            mWindow.getDecorView().getWindowVisibleDisplayFrame(mRect);
            // The dialog content gets at least 96% of the visible frame width, truncated. For
            // example, 1080 px visible gives 1036.8, which becomes 1036.
            int _ancho = mRect.width();
			
			LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.dialog_passwd_estado, null);
            v.setMinimumWidth((int)((float)_ancho * 0.96f));
            _dlg.setContentView(v);
			
			
			_dlg.setTitle(getString(R.string.lb_contraseña_estado));
			
			Window window = _dlg.getWindow();
			window.setGravity(Gravity.CENTER);
			
			
			ImageButton _btC = _dlg.findViewById(R.id.btCancelar);
			if (_btC != null)
			{
				_btC.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling closes the dialog without applying the parked state, so the
						// row and button keep the previous state.
						if (_diagPassEstd != null)
						{
							_diagPassEstd.cancel();
							_diagPassEstd = null;
						}
					}
				});
			}
			ImageButton _btA = _dlg.findViewById(R.id.btAceptar);
			if (_btA != null)
			{
				_btA.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_diagPassEstd != null)
						{
							// The password field is looked up inside the dialog's own view, not in
							// the activity layout.
							EditText _txtPass = _diagPassEstd.findViewById(R.id.txtPassEstado);
							if (_txtPass != null)
							{
								ComprobarPassEstado(_txtPass.getText().toString());
							}
						}
					}
				});
			}
			
			_dlg.show();
		}
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error ActivityIncidencia.DialogoPasswordEstado.", ex, true);
		}
	}
	private void ComprobarPassEstado(String _PassDLG)
	{
		// A null or blank entry is ignored, and the dialog stays open.
		if (_PassDLG == null)
			return;
		try
		{
			if (_PassDLG.trim().equals(""))
				return;
			// The comparison is exact and case-sensitive, and spaces around the text are not
			// trimmed.
			if (_PassDLG.equals(_passAsignEstd))
			{
				// Actualizar
				_rowIncd.setString("CodigoEstado", String.valueOf(_codEstdPass));
				Button _btnEstc = findViewById(R.id.btEstado);
				if (_btnEstc != null)
				{
					_btnEstc.setText(getApp().dbFunc().texto_EstadoSeguimientoIncd(_Serie, _Numero, _codEstdPass));
    			}
				// Chequear si debe estar cerrada
				if (getApp().dbFunc().es_EstadoIncidenciaCierre(_rowIncd.getInt("TipoIncidencia"), _codEstdPass, _rowIncd.getInt("GrupoEstados")))
				{
					CheckBox _chk = findViewById(R.id.chkCerrada);
					_chk.setChecked(true);
				}
				// Cerrar dialogo
				if (_diagPassEstd != null)
				{
					// The dialog closes only after a correct password.
					_diagPassEstd.cancel();
					_diagPassEstd = null;
				}
			}
			else
			{
				// A wrong password shows a message and leaves the dialog open for another try.
				getApp().myToast(R.string.lb_contraseña_incorrecta);
			}
		}
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error ActivityIncidencia.ComprobarPassEstado.", ex, true);
		}
	}
	//endregion
}
