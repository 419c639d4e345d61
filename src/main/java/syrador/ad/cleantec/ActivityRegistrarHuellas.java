/*
 * Lets the user choose an employee and record, replace or delete up to three fingerprints for them
 * in the Empleados_Huellas table. onCreate wires the buttons, takes an optional CodigoEmpleado
 * extra and calls CargarHuellasEmpleado, which reads the stored rows, shows the slots and fills
 * _numHuella1 to _numHuella3. Choosing an employee opens ActivityLTabla, and its result reloads
 * the slots; tapping a slot opens ActivityRegistrarHuella with that slot's request code, and
 * onActivityResult passes the captured data to GuardarHuella. Saves and confirmed deletes write
 * the row, then call TransmitirEmpleadoHuella and Actualiza_FingerPrintDb_Hilo. Both rely on
 * _codEmpleado and on a prior load having set the slot numbers.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * ACTIVIDAD REGISTRAR HUELLAS.<br>
 */
public class ActivityRegistrarHuellas extends BaseActivity {
	/**
	 * Set to true only by QuitarLastActivity when the user cancels; while true, onResume stops
	 * writing last_activity, so the value cleared on cancel is not stored again.
	 */
	private boolean _cerrarAct = false;
	
	/**
	 * 0 means no employee is chosen; the load, save and delete paths all return early when it is 0
	 * or below. It is set from a positive CodigoEmpleado extra or from a numeric result of the
	 * employee list.
	 */
	private int _codEmpleado = 0;
	/**
	 * Slot-to-stored-number map: slots 1 to 3 on screen hold the NumeroHuella values read by
	 * CargarHuellasEmpleado, in ascending order. A slot with no loaded row gets its own slot number,
	 * or the next number not stored for the employee, so saving into an empty slot 3 normally writes
	 * NumeroHuella 3. Each load sets all three slots again.
	 */
	private int _numHuella1 = 1;
	private int _numHuella2 = 2;
	private int _numHuella3 = 3;
	
    /** REQUEST CODES. */
	private static final int rqCode_LEmpl = 1005;
	/**
	 * One request code per slot lets onActivityResult tell which of slots 1 to 3 a capture belongs
	 * to; rqCode_LEmpl marks the employee-list result instead.
	 */
	private static final int rqCode_Huella1 = 2001;
	private static final int rqCode_Huella2 = 2002;
	private static final int rqCode_Huella3 = 2003;

	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// FUNCIONES INICIALES.
	// ---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup runs inside one try, so an exception is only logged and leaves the
		// remaining buttons unwired.
		try {
			super.onCreate(savedInstanceState);
			//---------------------------------------------------------------------------------------------------
			// RESTO DE OPCIONES
			//---------------------------------------------------------------------------------------------------
			if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
				// Portrait is locked only when the device is neither kind of fingerprint tablet
				// and the Term_RotarPantalla parameter is false; otherwise the orientation is left
				// to the system.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//---------------------------------------------------------------------------------------------------
			// Layout.
			//---------------------------------------------------------------------------------------------------
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature above has to run before this setContentView, because Android
			// rejects window features requested after content has been set.
			setContentView(R.layout.registrar_huellas);
						
			
			//---------------------------------------------------------------------------------------------------
			// OnClicks Botones
			//---------------------------------------------------------------------------------------------------
			// CANCELAR.
			ImageButton btCancelar = (ImageButton)  findViewById(R.id.btCancelar);
			// Each looked-up view is null-checked, so a layout without a given control just leaves
			// that action unwired instead of throwing.
			if (btCancelar != null)
			{
				btCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//----------------------------------------------------------------------------
						// Borra el último Activity
						//----------------------------------------------------------------------------
						QuitarLastActivity();
						//----------------------------------------------------------------------------
						// finish activity.
						//----------------------------------------------------------------------------
						setResult(RESULT_CANCELED);
						// finishAndRemoveTask exists from API 21 and also removes the task from
						// recents; older versions can only finish the activity.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							finishAndRemoveTask();
						} else {
							finish();
						}								
						System.gc();
					}
				});
				
			}
			
			// Empleado.
			Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
			if ( btEmpleado != null ) {
				btEmpleado.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btEmpleado.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {MostrarLEmpleados();} });
			}
			
			// Imagen Huella1
			ImageView imgHuella1 = (ImageView) findViewById(R.id.imgHuella1);
			// The slot image and its register button start the same capture with the same request
			// code, so either one fills the same slot.
			if ( imgHuella1 != null ) 
				imgHuella1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { RegistrarHuella(rqCode_Huella1); } });
			
			// Imagen Huella2
			ImageView imgHuella2 = (ImageView) findViewById(R.id.imgHuella2);
			if ( imgHuella2 != null ) 
				imgHuella2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { RegistrarHuella(rqCode_Huella2); } });
			
			// Imagen Huella3
			ImageView imgHuella3 = (ImageView) findViewById(R.id.imgHuella3);
			if ( imgHuella3 != null ) 
				imgHuella3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { RegistrarHuella(rqCode_Huella3); } });
			
			// btRegHuella1
			Button btRegHuella1 = (Button) findViewById(R.id.btRegHuella1);
			if ( btRegHuella1 != null ) {
				btRegHuella1.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btRegHuella1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {RegistrarHuella(rqCode_Huella1);} });
			}
			
			// btRegHuella2
			Button btRegHuella2 = (Button) findViewById(R.id.btRegHuella2);
			if ( btRegHuella2 != null ) {
				btRegHuella2.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btRegHuella2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {RegistrarHuella(rqCode_Huella2);} });
			}
			
			// btRegHuella3
			Button btRegHuella3 = (Button) findViewById(R.id.btRegHuella3);
			if ( btRegHuella3 != null ) {
				btRegHuella3.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btRegHuella3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {RegistrarHuella(rqCode_Huella3);} });
			}			
			
			// btDelHuella1
			Button btDelHuella1 = (Button) findViewById(R.id.btDelHuella1);
			if ( btDelHuella1 != null ) {
				btDelHuella1.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				// Delete buttons pass the on-screen slot (1 to 3), not the stored NumeroHuella;
				// BorrarHuella maps the slot to the stored number.
				btDelHuella1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {ConfirmarBorrarHuella(1);} });
			}
			
			// btDelHuella2
			Button btDelHuella2 = (Button) findViewById(R.id.btDelHuella2);
			if ( btDelHuella2 != null ) {
				btDelHuella2.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btDelHuella2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {ConfirmarBorrarHuella(2);} });
			}
			
			// btDelHuella3
			Button btDelHuella3 = (Button) findViewById(R.id.btDelHuella3);
			if ( btDelHuella3 != null ) {
				btDelHuella3.setTextSize( _app.convertSpToPixels((int) getResources().getDimension(R.dimen.font_18sp), getApplicationContext()) );
				btDelHuella3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {ConfirmarBorrarHuella(3);} });
			}
			
			//---------------------------------------------------------------------------------------------------
			// PARÁMETROS DE ENTRADA.
			//---------------------------------------------------------------------------------------------------
			if ( getIntent() != null ) {
    				Bundle extras = getIntent().getExtras();
    				if ( extras != null ) {
    					if ( extras.containsKey("CodigoEmpleado") ) {
    						// Only a positive CodigoEmpleado replaces the default 0; a missing,
    						// zero or negative extra leaves no employee, and the load below then
    						// hides all three slots.
    						if ( extras.getInt("CodigoEmpleado", 0) > 0 ) {
    							_codEmpleado = extras.getInt("CodigoEmpleado", 0);
    						}
    					}
    				}
			}
			
			//------------------------------------------------------------------------
			// CARGA DE DATOS INICIALES
			//------------------------------------------------------------------------
			CargarHuellasEmpleado();
			
		} catch (Exception e) {
			// getApp is null-checked here because the exception may have come before the app
			// object was available.
			if ( getApp() != null ) {
				getApp().Log().LogError("Error ActivityRegistrarHuellas.onCreate.", e);
			}
		}
	}
	@Override
    public void onDestroy() {
		super.onDestroy();
    }	
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Each resume stores this class's simple name under last_activity in the default
			// shared preferences, unless the user has already cancelled.
			if ( !_cerrarAct ) {
				//----------------------------------------------------------------------------
				// Informa del último Activity
				//----------------------------------------------------------------------------
				SharedPreferences		share = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor editor=  share.edit();
				editor.putString("last_activity", this.getClass().getSimpleName()).apply();
				editor.commit();
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityRegistrarHuellas.onResume.", e);
		}
	}

	private void QuitarLastActivity() {
		try {
			// The flag is raised before the preference is cleared, so a later onResume of this
			// instance does not write the name back.
			_cerrarAct = true;
			//----------------------------------------------------------------------------
			// Removemos el último Activity
			//----------------------------------------------------------------------------
			SharedPreferences		share1 =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor1 = share1.edit();
			editor1.putString("last_activity", "").apply();
			editor1.commit();
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityRegistrarHuellas.QuitarLastActivity.", e);
		}
	}

	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// RETORNO DE ACTIVIDADES.
	// ---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// The employee list returns its choice as the string extra "value"; only a numeric
			// value is parsed and used, for example "42" sets _codEmpleado to 42 and reloads the
			// slots, while a cancel or a non-numeric value keeps the current employee.
			if ( requestCode == rqCode_LEmpl ) {
				if ( resultCode == RESULT_OK ) {
					if ( data != null ) {
						if ( data.getStringExtra("value") != null ) {
							if ( getApp().isNumeric(data.getStringExtra("value")) ) {
								_codEmpleado = Integer.parseInt( data.getStringExtra("value") );
								
								CargarHuellasEmpleado();
							}
						}
					}
					
				}
			} else if ( requestCode == rqCode_Huella1 ) {
				if ( resultCode == RESULT_OK ) {
					if ( data != null ) {
						// A capture may return raw bytes under "Huella", which the byte overload
						// Base64-encodes, or a string under "Template", which is saved as is; if
						// both are present, "Huella" wins. Cancelled captures or results with
						// neither extra save nothing.
						if ( data.hasExtra("Huella") )
							GuardarHuella(1, data.getByteArrayExtra("Huella"));
						else if (data.hasExtra("Template")) {
							GuardarHuella(1, data.getStringExtra("Template"));
						}						
					}
				}
			} else if ( requestCode == rqCode_Huella2 ) {
				if ( resultCode == RESULT_OK  ) {
					if ( data != null ) {
						if ( data.hasExtra("Huella") )
							GuardarHuella(2, data.getByteArrayExtra("Huella"));
						else if (data.hasExtra("Template")) {
							GuardarHuella(2, data.getStringExtra("Template"));
						}						
					}
				}
			} else if ( requestCode == rqCode_Huella3 ) {
				if ( resultCode == RESULT_OK  ) {
					if ( data != null ) {
						if ( data.hasExtra("Huella") )
							GuardarHuella(3, data.getByteArrayExtra("Huella"));
						else if (data.hasExtra("Template")) {
							GuardarHuella(3, data.getStringExtra("Template"));
						}						
					}
				}
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityRegistrarHuellas.onActivityResult.", e);
		}
	}
	

	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// FUNCIONES INICIALES : HUELLAS
	// ---------------------------------------------------------------------------------------------------------------------------------
	private void ComprobarEmpleado() {
		// The label is first reset to the generic employee text, so with no employee chosen the
		// button shows that text; otherwise it is replaced by texto_Empleado for the current code.
		try {
			// ------------------------------------------------------------------------
			// TEXTO EMPLEADO.
			// ------------------------------------------------------------------------
			Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
			if ( btEmpleado != null ) {
				btEmpleado.setText( getResources().getString(R.string.lb_empleado)  );
			}
			
			if ( _codEmpleado <= 0 ) return;
			btEmpleado.setText( getApp().dbFunc().texto_Empleado(_codEmpleado) );			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityRegistrarHuellas.ComprobarEmpleado.", e);
		}
	}
	

	private void CargarHuellasEmpleado() {
        try {
        		//---------------------------------------------------------------
        		// TEXTO EMPLEADO.
        		//---------------------------------------------------------------
        		ComprobarEmpleado();
    			final LinearLayout lnlyHuella1  = (LinearLayout)  findViewById(R.id.lnlyHuella1);
    			final LinearLayout lnlyHuella2  = (LinearLayout)  findViewById(R.id.lnlyHuella2);
    			final LinearLayout lnlyHuella3  = (LinearLayout)  findViewById(R.id.lnlyHuella3);
    			
    			Button btDelHuella1  = (Button)  findViewById(R.id.btDelHuella1);
    			Button btDelHuella2  = (Button)  findViewById(R.id.btDelHuella2);
    			Button btDelHuella3  = (Button)  findViewById(R.id.btDelHuella3);
    			
    			
    			
    			// With no employee all slots are hidden and the method returns before querying, so
    			// _numHuella1 to _numHuella3 keep whatever values they had.
    			if ( _codEmpleado <= 0 ) {
    				lnlyHuella1.setVisibility(View.GONE);
    				lnlyHuella2.setVisibility(View.GONE);
    				lnlyHuella3.setVisibility(View.GONE);
    				
    				return;
    			}
    			// The start state shows slot 1 with no delete buttons; each loaded row reveals its
    			// delete button and the next slot, so slots appear one after another.
    			lnlyHuella1.setVisibility(View.VISIBLE);
    			lnlyHuella2.setVisibility(View.GONE);
    			lnlyHuella3.setVisibility(View.GONE);
    			btDelHuella1.setVisibility(View.GONE);
    			btDelHuella2.setVisibility(View.GONE);
    			btDelHuella3.setVisibility(View.GONE);
    			
    			
    			// Only live rows count: non-empty DatosHuella and Borrado 0. Ordering by
    			// NumeroHuella makes the slot order follow the stored numbers; for example, stored
    			// numbers 2 and 5 give slot 1 = 2 and slot 2 = 5, with slot 3 visible but empty.
    			String sql = "SELECT NumeroHuella FROM Empleados_Huellas WHERE DatosHuella <> '' AND Borrado = 0 AND CodigoEmpleado = " + String.valueOf(_codEmpleado);
    			// ORDER 
    			sql += " ORDER BY NumeroHuella ";
    			
    			List<rowTable> table = getApp().dbHelp().ExecuteDataRows(sql);
    			if ( table != null ) {
    				// Only the first three rows fill slots; any further rows are not shown, but
    				// the loop below still adds them to usados.
    				for (int i = 0; (i < table.size() && i < 3); i++) {
    					
    					if ( i == 0 ) {
    						_numHuella1 = table.get(i).getInt("NumeroHuella");
    						btDelHuella1.setVisibility(View.VISIBLE);
        				lnlyHuella2.setVisibility(View.VISIBLE);
    					} else if ( i == 1 ) {
    						_numHuella2 = table.get(i).getInt("NumeroHuella");
    						btDelHuella2.setVisibility(View.VISIBLE);
        				lnlyHuella3.setVisibility(View.VISIBLE);
    					} else if ( i == 2 ) {
    						_numHuella3 = table.get(i).getInt("NumeroHuella");
    						btDelHuella3.setVisibility(View.VISIBLE);
    					}
    					
    				}
    			}
    			
    			// Slots without a loaded row get a number that no stored row or other slot uses.
    			Set<Integer> usados = new HashSet<Integer>();
    			if ( table != null ) {
    				for (int i = 0; i < table.size(); i++) {
    					usados.add(table.get(i).getInt("NumeroHuella"));
    				}
    			}
    			// cargados counts the slots that got a row (0 to 3); only the slots after them
    			// need a free number.
    			int cargados = (table != null) ? Math.min(table.size(), 3) : 0;
    			int libre = 0;
    			for ( int slot = cargados + 1; slot <= 3; slot++ ) {
    				// Math.max keeps each free number at least the slot number and above the
    				// previous slot's number, so two empty slots never share one. Example with
    				// rows {2}: slot 2 tries 2, finds it used and takes 3; slot 3 then tries
    				// max(3, 4) = 4. With no rows the slots get 1, 2, 3. A soft-deleted row is not
    				// in usados, so its number can be chosen, and GuardarHuella then overwrites
    				// that row by UPDATE.
    				libre = Math.max(slot, libre + 1);
    				while ( usados.contains(libre) ) libre++;
    				if ( slot == 1 ) _numHuella1 = libre;
    				else if ( slot == 2 ) _numHuella2 = libre;
    				else _numHuella3 = libre;
    			}
            }
            catch (Exception e) {
            	getApp().Log().LogError("Error ActivityRegistrarHuellas.CargarHuellasEmpleado.", e);
            }
    }
	

	// ---------------------------------------------------------------------------------------------------------------------------------
	// FUNCIONES INICIALES : BUSCAR EMPLEADOS
	// ---------------------------------------------------------------------------------------------------------------------------------
	private void MostrarLEmpleados() {
		try {
			// Builds the query that ActivityLTabla shows as the employee picker; when
			// Term_Ocultar_CodEmpleado is true, the code column is selected as an empty string, so
			// the column layout stays the same.
			String sql = "";
			// CODIGO Y NOMBRE EMPLEADO
			sql = (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) ?  " SELECT EP.CodigoInterno, EP.Codigo, "  :  " SELECT EP.CodigoInterno, '' AS Codigo, ";
			// Rows with CodigoInterno 0 or below are left out, matching the rule that _codEmpleado
			// must be positive.
			sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona  FROM Empleados AS EP  WHERE EP.CodigoInterno > 0 ";
			// ORDER 
			sql +=  " ORDER BY EP.Codigo ";
			Intent intent = new Intent(this, ActivityLTabla.class);
			intent.putExtra("sql", sql);
			intent.putExtra("titulo", getResources().getString(R.string.lb_empleado)  );
			// Column 0 of the select list is EP.CodigoInterno, which onActivityResult then parses
			// as the employee code.
			intent.putExtra("valuefield", 0);
			intent.putExtra("cols_width", "0;0.6;1.6"); // ANCHOS COLUMNAS. Column Weight: 1 = 100% Ancho.
			startActivityForResult(intent, rqCode_LEmpl);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityRegistrarHuellas.MostrarLEmpleados.", e);
		}
	}

	

	// ---------------------------------------------------------------------------------------------------------------------------------
	// FUNCIONES INTERNAS : REGISTRAR HUELLA
	// ---------------------------------------------------------------------------------------------------------------------------------
	private void RegistrarHuella( int requestCode ){
        try {
        		int reqCode = requestCode;
        		// A non-positive request code falls back to slot 1's code, so the result is still
        		// handled as slot 1.
        		if ( reqCode <= 0 ) reqCode = rqCode_Huella1;
        		Intent intent = new Intent(this, ActivityRegistrarHuella.class);
				// The slot views are hidden while no employee is chosen, so this normally carries
				// a positive code.
				intent.putExtra("CodigoEmpleado", _codEmpleado);
              startActivityForResult(intent, reqCode);				
		}catch (Exception e) {
            getApp().Log().LogError("Error ActivityRegistrarHuellas.RegistrarHuella.", e);
        }
	}
    
	
    // GUARDAR HUELLA: bytearray2String.
	private boolean GuardarHuella( int numHuella, byte[] bDatosHuella ) {
		// Rejects a non-positive slot, a null or empty byte array and a missing employee, then
		// Base64-encodes the bytes with the app's EncodeBase64 and saves the text through the
		// string overload.
		if ( numHuella <= 0 ) return false;
		if ( bDatosHuella == null ) return false;
		if ( bDatosHuella.length <= 0 ) return false;
		if ( _codEmpleado <= 0 ) return false;
		
		String DatosHuella = getApp().EncodeBase64(bDatosHuella);

		// Guardar
		return GuardarHuella(numHuella, DatosHuella);
		
    }
    // GUARDAR HUELLA: Template.
	private boolean GuardarHuella( int numHuella, String DatosHuella ) {
		if ( numHuella <= 0 ) return false;
		if ( DatosHuella == null ) return false;
		boolean resultado = false;
		// Indica si la huella ya se ha grabado en la base de datos.
		boolean guardado = false;
		
		try {
			resultado = true;
			// resultado is already true here, so these early returns are what report false for
			// empty data or no employee.
			if ( DatosHuella.length() <= 0 ) return false;
			if ( _codEmpleado <= 0 ) return false;
			// Maps slot 1 to 3 to the stored number chosen by the last load; any other positive
			// numHuella is used directly as the stored number.
			int intNumHuella = numHuella;
			if ( numHuella == 1 )
				intNumHuella = _numHuella1;
			else if ( numHuella == 2 ) 
				intNumHuella = _numHuella2;
			else if ( numHuella == 3 ) 
				intNumHuella = _numHuella3;
			
			//----------------------------------------------------------------------------------------------------
			// UPDATE o INSERT
			//----------------------------------------------------------------------------------------------------
	        // Existe registro.
	        String sql = "SELECT NumeroHuella FROM Empleados_Huellas  WHERE CodigoEmpleado = " + String.valueOf(_codEmpleado) + " \tAND NumeroHuella = " + String.valueOf(intNumHuella);
	        // The existence check ignores Borrado and DatosHuella, so a soft-deleted row with this
	        // number is reused: the UPDATE revives it with Borrado 0 and new data rather than
	        // inserting a duplicate.
	        if ( getApp().dbHelp().ExecuteScalar_Int(sql) != null  ) {
	        	// UPDATE.
	            sql = " UPDATE Empleados_Huellas SET ";
	            // Single quotes are doubled so the template text stays inside the SQL string
	            // literal.
	            sql += "   DatosHuella = '" + DatosHuella.replace("'", "''") + "', ";
	            // Traspasado and FpDbActualizado are reset to 0 on every save, and FechaModificado
	            // is set to the current database time.
	            sql += " Traspasado = 0, Borrado = 0, ";
	            sql +=  " FechaModificado = DateTime('now'), FpDbActualizado = 0 ";
	            sql += " WHERE CodigoEmpleado = " + String.valueOf(_codEmpleado) + " \tAND NumeroHuella = " + String.valueOf(intNumHuella);
	            getApp().dbHelp().ExecuteNonQuery(sql);
	            
	        } else {
	        	// INSERT.
            	String idRef = UUID.randomUUID().toString();
	            // A new row gets the same reset flags as an update, plus a fresh random UUID in
	            // rowguid.
	            sql =  " INSERT INTO Empleados_Huellas ( CodigoEmpleado, NumeroHuella, DatosHuella, Traspasado, Borrado, FechaModificado, FpDbActualizado, rowguid  ) VALUES (  ";
	            sql += String.valueOf(_codEmpleado) + ", ";
	            sql += " " + String.valueOf(intNumHuella) + ", ";
	            sql += " '" + DatosHuella.replace("'", "''") + "', ";
	            sql += " 0, 0, DateTime('now'), 0, ";
	            sql += " '" + idRef.replace("'", "''") + "' ) ";
	            getApp().dbHelp().ExecuteNonQuery(sql);
	        }
	        // Marks that the database write has run; if transmission or a UI step below throws,
	        // the catch still returns true because the fingerprint is stored.
	        guardado = true;
	        //----------------------------------------------------------------------------------------------------
        	// Envia al host.
	        //----------------------------------------------------------------------------------------------------
	        getApp().envWs().TransmitirEmpleadoHuella(_codEmpleado, intNumHuella, true);
	        // After a save, slot n shows its delete button and the next slot becomes visible,
	        // matching what a reload would show; the stored numbers themselves are not recomputed
	        // here.
	        final LinearLayout lnlyHuella2  = (LinearLayout)  findViewById(R.id.lnlyHuella2);
			final LinearLayout lnlyHuella3  = (LinearLayout)  findViewById(R.id.lnlyHuella3);
			
			Button btDelHuella1  = (Button)  findViewById(R.id.btDelHuella1);
			Button btDelHuella2  = (Button)  findViewById(R.id.btDelHuella2);
			Button btDelHuella3  = (Button)  findViewById(R.id.btDelHuella3);
	        
	        if ( numHuella == 1 ) {
	        		lnlyHuella2.setVisibility(View.VISIBLE);
	        		btDelHuella1.setVisibility(View.VISIBLE);
	        } else if ( numHuella == 2 ) {
	        		lnlyHuella3.setVisibility(View.VISIBLE);
	        		btDelHuella2.setVisibility(View.VISIBLE);
	        } else if ( numHuella == 3 ) {
	        		btDelHuella3.setVisibility(View.VISIBLE);
	        }
	        
	        
	        
	        //---------------------------------------------
	        // ENVIA A BIOMETRICOS LAS HUELLAS
	        //---------------------------------------------
	        getApp().Actualiza_FingerPrintDb_Hilo();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRegistrarHuellas.GuardarHuella.", e);
            // Reports success only when the database write finished before the exception.
            resultado = guardado;
        }
		return resultado;
    }
	
	

	// ---------------------------------------------------------------------------------------------------------------------------------
	// FUNCIONES INTERNAS : BORRAR HUELLA
	// ---------------------------------------------------------------------------------------------------------------------------------
	// CONFIRMAR BORRAR HUELLA.
	private void ConfirmarBorrarHuella( final int numHuella )
	{
		// Each slot has its own dialog listener, because DialogInterface.OnClickListener gets only
		// the button, not the slot.
		if ( numHuella <= 0 ) return;
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Both dialog buttons use the same listener, and only the positive button acts, so
			// "No" just closes the dialog.
			if ( numHuella == 1 )
				builder.setMessage("¿Desea Borrar la Huella?").setPositiveButton("Yes", resultBorrarHuella1)
		        .setNegativeButton("No", resultBorrarHuella1).show();
			else if ( numHuella == 2 )
				builder.setMessage("¿Desea Borrar la Huella?").setPositiveButton("Yes", resultBorrarHuella2)
		        .setNegativeButton("No", resultBorrarHuella2).show();
			else if ( numHuella == 3 )
				builder.setMessage("¿Desea Borrar la Huella?").setPositiveButton("Yes", resultBorrarHuella3)
		        .setNegativeButton("No", resultBorrarHuella3).show();
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityAjustes.ConfirmarBorrarHuerfanos.", e);
		}
    }
	
    // HUELLA 1.
	DialogInterface.OnClickListener resultBorrarHuella1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                // Confirming deletes slot 1; the negative case does nothing.
                case DialogInterface.BUTTON_POSITIVE:
                	BorrarHuella(1);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    
    // HUELLA 2.
	DialogInterface.OnClickListener resultBorrarHuella2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                // Confirming deletes slot 2; the negative case does nothing.
                case DialogInterface.BUTTON_POSITIVE:
                	BorrarHuella(2);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }; 
    
    // HUELLA 3.
	DialogInterface.OnClickListener resultBorrarHuella3 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                // Confirming deletes slot 3; the negative case does nothing.
                case DialogInterface.BUTTON_POSITIVE:
                	BorrarHuella(3);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    
    
    /**
     * Soft-deletes the stored row for a slot: the row stays, with Borrado 1 and empty DatosHuella,
     * and is sent to the host and the fingerprint database in the same way as a save. Returns true
     * only when a row for that number existed and was marked.
     */
    private boolean BorrarHuella( int numHuella ) {
        boolean result = false;
        
        if ( numHuella <= 0 ) return false;

        try {

	            if ( _codEmpleado <= 0 ) return false; {
	            
		            // Uses the same slot-to-number mapping as GuardarHuella, taken from the last
		            // load.
		            int intNumHuella = numHuella;
		    			if ( numHuella == 1 )
		    				intNumHuella = _numHuella1;
		    			else if ( numHuella == 2 ) 
		    				intNumHuella = _numHuella2;
		    			else if ( numHuella == 3 ) 
		    				intNumHuella = _numHuella3;
		    			
	            
		    			//----------------------------------------------------------------------------------------------------
		    			// UPDATE BORRADO.
		    			//----------------------------------------------------------------------------------------------------
					// Existe registro.
					String sql = "SELECT NumeroHuella FROM Empleados_Huellas  WHERE CodigoEmpleado = " + String.valueOf(_codEmpleado) + " \tAND NumeroHuella = " + String.valueOf(intNumHuella);
					// When no row with this number exists, nothing is changed or transmitted and
					// the method returns false.
					if ( getApp().dbHelp().ExecuteScalar_Int(sql) != null  ) {
						// UPDATE.
						sql = " UPDATE Empleados_Huellas SET ";
						// Clearing DatosHuella and setting Borrado makes the load query skip the
						// row, while the reset Traspasado and FpDbActualizado flags leave the
						// change to be sent on.
						sql += " Borrado = 1,  Traspasado = 0, DatosHuella = '',  FechaModificado = DateTime('now'), FpDbActualizado = 0 ";
						sql += " WHERE CodigoEmpleado = " + String.valueOf(_codEmpleado) + " \tAND NumeroHuella = " + String.valueOf(intNumHuella);
						getApp().dbHelp().ExecuteNonQuery(sql);
						
						result = true;
					} 
	
					
					if ( result ) {
						//----------------------------------------------------------------------------------------------------
						// ENVIA.
						//----------------------------------------------------------------------------------------------------
						getApp().envWs().TransmitirEmpleadoHuella(_codEmpleado, intNumHuella, true);
						
						
						// Only the slot's delete button is hidden; the slot stays visible and the
						// _numHuella fields are unchanged until the next load, so recording this
						// slot again writes the same number and revives the row through
						// GuardarHuella's UPDATE.
						Button btDelHuella1  = (Button)  findViewById(R.id.btDelHuella1);
						Button btDelHuella2  = (Button)  findViewById(R.id.btDelHuella2);
						Button btDelHuella3  = (Button)  findViewById(R.id.btDelHuella3);
						
						if ( numHuella == 1 ) {
					        		btDelHuella1.setVisibility(View.GONE);
				        } else if ( numHuella == 2 ) {
				        		btDelHuella2.setVisibility(View.GONE);
				        } else if ( numHuella == 3 ) {
				        		btDelHuella3.setVisibility(View.GONE);
				        }
						
						//---------------------------------------------
				        // ENVIA A BIOMETRICOS LAS HUELLAS
				        //---------------------------------------------
				        getApp().Actualiza_FingerPrintDb_Hilo();
						// Confirms the deletion to the user with the msg_huella_borrada message.
						getApp().myToast_Thread(R.string.msg_huella_borrada);
						
						result = true;
					}
	            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityRegistrarHuellas.BorrarHuella.", e);
        }

        // Remains false on every early return and when an exception was logged before result was
        // set.
        return result;
    }

}
