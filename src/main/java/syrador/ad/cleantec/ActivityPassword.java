/*
 * Shows a password prompt that closes with RESULT_OK when the typed text is accepted, or with
 * RESULT_CANCELED on cancel or after an optional timeout. onCreate builds the layout, wires the
 * two buttons and loads the stored plain and hashed passwords through CargarConfiguracion, so
 * those values are ready before any check can run. ComprobarPassword tests the entry against the
 * plain password, then the stored hash, then a value built from the device IMEI and today's date.
 * The LoginOk flag records the outcome for getLoginOk.
 */
package syrador.ad.cleantec;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class ActivityPassword extends BaseActivity 
{
	private ImageButton btCancelar;
	private ImageButton btAceptar;
	private String passConfig = "";
	private String passHash = "";
	private boolean LoginOk = false;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Portrait is forced only when the device is neither tablet kind and the rotation
			// parameter is off.
			if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.password2);			
			btCancelar = (ImageButton)findViewById(R.id.btCancelar); 
			btCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Cancelar();
				}
			});
			btAceptar= (ImageButton)findViewById(R.id.btAceptar); 
			btAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ComprobarPassword();
				}
			});
			// If loading throws, both fields keep their empty initial values, so only the IMEI and
			// date value can then match.
			CargarConfiguracion();

			//Cerrar Automáticamente
			if (getIntent() != null)
			{
				Bundle extras = getIntent().getExtras();
				if (extras != null && extras.containsKey("CerrarAuto"))
				{
					// "CerrarAuto" is a number of seconds; for example 30 posts Cancelar after
					// 30000 ms, while 0 or a missing key starts no timer.
					int seg = extras.getInt("CerrarAuto", 0);
					if (seg > 0)
					{
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								Cancelar();
							}
						}, seg * 1000);
				}
			}
			}		
		}	
		catch (Exception ex) {_app.Log().LogError("Error ActivityPassword.onCreate.", ex);}		
	}

	@TargetApi(21)
	@Override
	public void onDestroy() {
		// Drops the pending auto-close so Cancelar cannot fire after the activity is gone.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reads false until a password check has succeeded.
	 */
	public boolean getLoginOk()
	{
		return LoginOk;
	}

	/**
	 * Carga las contraseñas configuradas en la aplicación.
	 */
	private void CargarConfiguracion()
	{
		try
		{
			LoginOk = false;			
			CleanTECApp application  = getApp();
			passConfig = application.passApplication();			
			// Concatenating with "" turns a null result into a non-null String, so the equals
			// calls in ComprobarPassword do not throw on it.
			passConfig = "" + passConfig;

			passHash = application.passAppHash();
			passHash = "" + passHash;
		}
		catch (Exception ex) {_app.Log().LogError("Error ActivityPassword.CargarConfiguracion.", ex);}
	}

	/**
	 * Cancelar el login devolviendo un resultado negativo.
	 */
	@TargetApi(21)
	private void Cancelar()
	{
		LoginOk = false;
		setResult(RESULT_CANCELED); 
		// finishAndRemoveTask exists only from API 21, so older devices just call finish.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
	}

	/**
	 * Aceptar el login devolviendo un resultado positivo, si así corresponde.
	 */
	@TargetApi(21)
	private void ComprobarPassword()
	{
		try
		{
            //Log de comprobar password
            Log.d("COMPROBAR_PASSWORD", "Se ha invocado al metodo comprobarpassword()!!");

			EditText t = (EditText)findViewById(R.id.txtPassword);
			String p = t.getText().toString();
			// The hash of the typed text is only used by the second check below.
			String hash = _app.dbFunc().getSHA256Hash(p);			

			// The checks run in order and the first match sets LoginOk, returns RESULT_OK, closes
			// the screen and returns; the hash check also needs a non-empty stored hash, so an
			// unset hash never matches.
			if (p.equals(passConfig))
			{
				LoginOk = true;
				setResult(RESULT_OK); 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
				return; 
			}
			else if (hash.equals(passHash) && !passHash.equals(""))
			{
				LoginOk = true;
				setResult(RESULT_OK); 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
				return; 
			}
			else
			{
				//Último recurso: los tres últimos dígitos del IMEI, el día del mes, el mes y los tres primeros dígitos del IMEI.
				Calendar calendar = Calendar.getInstance();
	            String imei = _app.ImeiTerminal();
	            // Day and month are not zero-padded: an IMEI starting "123" and ending "789" gives
	            // "789" + "5" + "3" + "123" = "78953123" on 5 March. An IMEI shorter than three
	            // characters makes substring throw, and the catch below logs it.
	            String pwd = imei.substring(imei.length() - 3) + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + String.valueOf(calendar.get(Calendar.MONTH) + 1) + imei.substring(0, 3);
	            if (pwd.equals(p))
	            {
					LoginOk = true;
					setResult(RESULT_OK); 
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
					return;  
	            }
	            else
	            {
					// A wrong entry keeps the screen open with this message so the user can try
					// again.
					TextView lbMensaje = (TextView)findViewById(R.id.lbMensajes);
					lbMensaje.setText("Contraseña Incorrecta.");            	
	            }
			}
		}
		catch (Exception ex) {_app.Log().LogError("Error ActivityPassword.ComprobarPassword.", ex); return; }
		try
		{
			TrippleDes des = new TrippleDes(); 			
			des.decrypt("lvLKCy6kKYEtiegyxvhUNQ==");
		}
		catch (Exception e) {
		}
	}
}
