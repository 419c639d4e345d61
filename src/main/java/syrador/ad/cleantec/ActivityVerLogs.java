/*
 * Shows the app's log files on one screen. A spinner lists the files returned by the app logger,
 * after a placeholder entry. Choosing a file stores its path as the spinner's tag and loads its
 * text into the txtLog field. The email button appears only from a given database version; it asks
 * for confirmation, then sends the field's text and the file name taken from that tag through the
 * web-service client. The cancel button closes the screen, and window setup depends on the device
 * type and stored parameters.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import syrador.ad.cleantec.Objetos.ObjetoComboStr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;

public class ActivityVerLogs extends Activity {
	
	/**
	 * Application object, assigned at the start of onCreate and used for parameters, logging and
	 * the web-service client.
	 */
	private CleanTECApp _app = null;
	private ImageButton _btEnvEmail = null;
	private ImageButton _btCancelar = null;
	/**
	 * Spinner of log files; its tag holds the path of the current selection, written by
	 * MyOnItemSelectedListener and read when the email is sent.
	 */
	private Spinner _cmbFlLog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	  try{
		
		super.onCreate(savedInstanceState);
		
		_app = ((CleanTECApp)this.getApplication());

		// Window features must be requested before setContentView, so the custom title is
		// requested here and its layout is applied only after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		// Portrait is forced only when EsTabletHuellas and EsTabletZk are both false and the
		// Term_RotarPantalla parameter is off.
		if (!_app.EsTabletHuellas() && (!_app.EsTabletZk()) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.activity_ver_logs);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar); 
        
        //Referencias a los controles.
        _btEnvEmail = (ImageButton)this.findViewById(R.id.btEnvEmail);
        _btCancelar = (ImageButton)this.findViewById(R.id.btCancelar);
        _cmbFlLog = (Spinner)this.findViewById(R.id.cmbFicheroLog);
        
        if(_btCancelar != null){
        	// On EsTabletHuellas devices both buttons are doubled in height; ModifyHeight skips
        	// buttons that have no fixed height.
        	if (_app.EsTabletHuellas()) ModifyHeight(_btCancelar,2.0);
        	_btCancelar.setOnClickListener(new View.OnClickListener(){
	             public void onClick(View view){
	            	 // Result code 0 equals RESULT_CANCELED; finishAndRemoveTask exists only from
	            	 // API 21, so older devices fall back to finish.
	            	 setResult(0);
	                 if(Build.VERSION.SDK_INT >= 21) finishAndRemoveTask(); else finish();
	                 System.gc();
	 	        }
	        });
        }
        
        if(_btEnvEmail != null){
        	if (_app.EsTabletHuellas()) ModifyHeight(_btEnvEmail,2.0);
        	// Below database version 8.223 the button is removed from the layout (GONE) rather
        	// than left without a listener.
        	if (_app.DBVersion() >= 8.223d) {
        		_btEnvEmail.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View view){
	        			EnviarEmail();
	        		}
	        	});
        	} else {
        		_btEnvEmail.setVisibility(View.GONE);
        	}
        }
        
        if (_cmbFlLog != null){
    		LinkedList<ObjetoComboStr> listItems = new LinkedList<ObjetoComboStr>(); 
    		// The placeholder at position 0 has an empty id; selecting it clears the text field
    		// instead of reading a file.
    		listItems.add(new ObjetoComboStr("", " -- Seleccionar Fichero Log -- "));
        	// A null array leaves only the placeholder in the list.
        	File[] files = _app.Log().GetFicherosLog(15);
    		if (files != null) {
    			for (File ffile : files)
    			{
    				// Each entry keeps the absolute path as its id, used to open the file, and
    				// shows only the file name.
    				listItems.add(new ObjetoComboStr(ffile.getAbsolutePath(),ffile.getName()));
    			}
    		}
    		ArrayAdapter<ObjetoComboStr> adapter = new ArrayAdapter<ObjetoComboStr>(this, R.layout.spinner_item, listItems); 
    		_cmbFlLog.setAdapter(adapter);  
    		MyOnItemSelectedListener mySelectedListener = new MyOnItemSelectedListener(); 
    	    _cmbFlLog.setOnItemSelectedListener(mySelectedListener);
        }
	    
	  }catch(Exception ex){
		// _app is null only if the failure happened before it was assigned, so logging is skipped
		// then.
		if (_app != null) _app.Log().LogError("Error ActivityVerLogs.OnCreate.",ex);
	  }
    }
	
	/**
	 * Scales a button's fixed layout height by percent, so height 60 with 2.0 becomes 120. Nothing
	 * changes for a null view, for a percent of 0 or less or exactly 1, or for a non-positive
	 * height, which includes MATCH_PARENT and WRAP_CONTENT. The params are set back on the view so
	 * it is laid out again.
	 */
	private void ModifyHeight(ImageButton view, Double percent) {
		
	  try{
		
		if (view == null) return;
		if ((percent <= 0d) || (percent == 1d)) return;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params.height <=0) return;
		int newHeight = (int)((double)params.height * percent);
		if (newHeight <= 0) return;
		params.height = newHeight;
	    view.setLayoutParams(params);
		
	  } catch(Exception ex){
			_app.Log().LogError("Error ActivityVerLogs.ModifyHeight.",ex);
      }
  }
	
	
	/**
	 * First step of sending: it does nothing when the log field is missing or blank, and otherwise
	 * opens the confirmation dialog, which calls EnviarEmailConfirmado when accepted.
	 */
	private void EnviarEmail(){
		
		try{
				
			EditText edTxt = (EditText) this.findViewById(R.id.txtLog);
			if (edTxt == null) return;
			String sError = edTxt.getText().toString().trim();
			if (sError.equals("")) return;

			DialgoConfirmarEnviarEmail();
		
		}catch(Exception ex){
			_app.Log().LogError("Error ActivityVerLogs.EnviarEmail.",ex);
		}
	}
	
	/**
	 * Reads the field again at confirmation time, so the text sent is what the field holds then,
	 * and sends it with the selected file's name.
	 */
	private void EnviarEmailConfirmado(){
		
		try{
			
			String nomFl = "";
			EditText edTxt = (EditText) this.findViewById(R.id.txtLog);
			if (edTxt == null) return;
			String sError = edTxt.getText().toString().trim();
			if (sError.equals("")) return;
			if(_cmbFlLog != null && _cmbFlLog.getTag() != null){
				String idFl = (String) _cmbFlLog.getTag();
				// Keeps the part after the last slash, so /data/logs/app.log gives app.log. An
				// empty id, or a path whose only slash is at index 0, leaves the name empty.
				if (!idFl.equals("") && (idFl.lastIndexOf("/") > 0)){
					nomFl = idFl.substring(idFl.lastIndexOf("/") + 1);
				}
			}

			_app.wsCl().EnviarEmailLog(nomFl, sError);
			_app.myToast("Enviado Email Log...");

		}catch(Exception ex){
			_app.Log().LogError("Error ActivityVerLogs.EnviarEmailConfirmado.",ex);
		}
	}
	
	
	/**
	 * Loads the chosen log file into txtLog and records its path in the spinner tag. The tag is
	 * set before anything else, so the email step always sees the latest choice, including the
	 * placeholder's empty id.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {  

	    @Override  
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {  

	     try{
	    
	    	if (parent.getItemAtPosition(pos) == null) return;

	    	String idFl = ((ObjetoComboStr)parent.getItemAtPosition(pos)).getId();
	    	parent.setTag(idFl);
	    	
	    	EditText edTxt = (EditText) findViewById(R.id.txtLog);
			if (edTxt == null) return;
	    	
			if (idFl.equals("")){
				edTxt.setText("");
				return;
			}
			
	    	File file = new File(idFl);
	    	// A missing file leaves the field's previous text unchanged.
	    	if (file.exists()){
	        	StringBuilder text = new StringBuilder();
	        	BufferedReader br = new BufferedReader(new FileReader(file));
	        	try {
	        	String line;
	        	while ((line = br.readLine()) != null) {
	        		text.append(line);      
	        	    // readLine drops line terminators, so a newline is added after each line,
	        	    // which leaves one trailing newline.
	        	    text.append('\n');
	        	}
	        	} finally {
	        		// Closing in finally releases the reader even if a read fails; the error still
	        		// reaches the outer catch and is logged.
	        		br.close();
	        	}
	        	edTxt.setText(text.toString());
	    	}
	    	
	     }catch (Exception ex) { 
	           _app.Log().LogError("Error ActivityVerLogs.onItemSelected.",ex);
         }
	    }

	    @Override  
	    public void onNothingSelected(AdapterView<?> parent) {  
	    	
	     try{
	        EditText edTxt = (EditText) findViewById(R.id.txtLog);
			if (edTxt == null) return;
		    edTxt.setText("");
	     }catch (Exception ex) { 
	           _app.Log().LogError("Error ActivityVerLogs.onNothingSelected.",ex);
	     }
	    }  
	}
	
	
	/**
	 * Shows a plain alert with the message and skips null or blank text.
	 */
	private void MostrarMensajeError(String mensajeError){
		
		if (mensajeError == null) return;
		try{
			if (mensajeError.trim().equals("")) return;
			AlertDialog alertDialog = new AlertDialog.Builder(ActivityVerLogs.this).create();
			alertDialog.setMessage(mensajeError);
			alertDialog.show();
		}catch(Exception ex){
			_app.Log().LogError("Error ActivityVerLogs.MostrarMensajeError.",ex);
		}
	}
	
	/**
	 * Asks for confirmation before sending, using the app's CustAlertDialog from API 28 and a
	 * standard AlertDialog below that. Both are non-cancelable, so only their buttons close them,
	 * and only acceptance calls EnviarEmailConfirmado.
	 */
	private void DialgoConfirmarEnviarEmail(){
		
		try{
			
			if (Build.VERSION.SDK_INT >= 28){
	    		CustAlertDialog custom = new CustAlertDialog(ActivityVerLogs.this);
	    		custom.setTitle("Enviar Email Log");
	    		custom.SetMensaje("Confirmar el Envio de Email con el Log");
	    		custom.setCancelable(false);
	    		
	    		custom.SetListenerAceptar(new View.OnClickListener() {
	    			public void onClick(View view)
	    	        {
	    				EnviarEmailConfirmado();
	    	        }
	    		});
	    		
	    		custom.show();
	    	}else{
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityVerLogs.this);
	    		alertDialogBuilder.setMessage("Confirmar el Envio de Email con el Log");	    
	    		alertDialogBuilder.setTitle("Enviar Email Log");
	    		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	    		alertDialogBuilder.setCancelable(false);
	    		
	    		alertDialogBuilder.setPositiveButton(_app.getResources().getString(R.string.lb_si),new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    				EnviarEmailConfirmado();
	    		}
	    		});
	    		
	    		// The No handler is empty; pressing the button dismisses the dialog without
	    		// sending.
	    		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    		   }
	    		});
	    		
	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();
	    	}
					
		}catch(Exception ex){
			_app.Log().LogError("Error ActivityVerLogs.DialgoConfirmarEnviarEmail.",ex);
		}
	}

	
}
