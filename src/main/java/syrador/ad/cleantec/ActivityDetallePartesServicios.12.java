package syrador.ad.cleantec;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityDetallePartesServicios extends BaseActivity {

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private boolean listIniciado = false;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			if (parent.getId() == R.id.CmbFichero) 
			{ 		
				_currentNumFl = ((ObjetoCombo)parent.getItemAtPosition(pos)).getId();
				if (_currentNumFl != -1 || listIniciado) {
					CargarFichero();
				}
			}
			listIniciado = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			if (parent.getId() == R.id.CmbFichero) {
				_currentNumFl = 0;
				CargarFichero();
			}
			listIniciado = true;
		}
	}
		
	private boolean _ParteServCompl = false;
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	
	private boolean _Term_UnidadesSinDecimales = false;
	
	//Reparacion consumo
	private String _currentRowGuidReparacion;
	private int _currentCodigoProductoReparacionConsumo;
	private String _currentRowIdServicioReparacionConsumo;
	private boolean _camaraSamsung;
	
	//Fichero
	private boolean _imgCambiada;	
	private boolean _imgRotada;	
	private int _currentNumFl;
	private Bitmap _currentBmp;
	private String _pathBmp;
	private String _pathBmp11;
	private boolean _OpenCamera11;
	//Fichero seleccionado que no se guarda hasta que se pulsa el boton guardar
	private String _pathFlSel;
	private boolean _esFirma;
	private boolean _flNoImg;
	private String _nombreFichero;
	//Fin ficheros

	private void GuardarReparacionConsumo() 
	{
		try 
		{	
			//Inicialización
			if(_currentCodigoProductoReparacionConsumo <= 0) return;
			if(_currentRowIdServicioReparacionConsumo.length() == 0) return;
			
			// The quantity stays 0 when the field is missing or not numeric. With
			// _Term_UnidadesSinDecimales set, 2.7 becomes 2.0.
			Double d = new Double(0);
			
			//Cantidad 
			final EditText txtCantidadReparacion = (EditText) findViewById(R.id.txtReparacionConsumoUnidadesUsadas);
			if (txtCantidadReparacion != null) 
			{
				
				String number = txtCantidadReparacion.getText().toString();
				if (getApp().isNumeric(number)) 
				{
					d = Double.valueOf(number);
				}
			}
			
			//No usamos numeros con decimales
			if(_Term_UnidadesSinDecimales) d = Math.floor(d);

			//Cargar Producto 
			ObjParteServicioProducto objProducto = null;
			// There is no break, so if several products match on code and service, the last one
			// wins.
			for (ObjParteServicioProducto objProd : _objParteServicio.Productos)
			{
				if (objProd.CodigoProducto == _currentCodigoProductoReparacionConsumo && objProd.RowIdServicio.equals(_currentRowIdServicioReparacionConsumo)) 
				{
					objProducto = objProd;
				}
			}
			if (objProducto == null)
			{
				objProducto = new ObjParteServicioProducto();
				objProducto.IdParteServicio= _objParteServicio.idInterno;
				// New lines take the next product number and a fresh RowGuid. The description is
				// read from the database by product code.
				objProducto.NumLinea = _objParteServicio.SiguienteNumeroProducto();
				objProducto.RowGuid = UUID.randomUUID().toString();
				objProducto.CodigoProducto = _currentCodigoProductoReparacionConsumo;
				objProducto.RowIdServicio = _currentRowIdServicioReparacionConsumo;
				objProducto.Descripcion = getApp().dbFunc().texto_Producto(objProducto.CodigoProducto);
				
				_objParteServicio.Productos.add(objProducto);
			}
			
			objProducto.Cantidad = new Double(d);
			//borrar productos -> Si existe el producto en la lista y NO existe ningun consumo con ese producto		
			ArrayList<ObjParteServicioMaterial> mats = ListadoReparacionesConsumos(_objParteServicio, _currentRowGuidReparacion);
			List<ObjParteServicioProducto> lista = new ArrayList<ObjParteServicioProducto>();
			for (ObjParteServicioProducto objProd : _objParteServicio.Productos)
			{
				if (objProd.RowIdServicio.equals(_currentRowIdServicioReparacionConsumo))
				{
					Boolean esValido = true;
					for (ObjParteServicioMaterial objServ : mats)
					{
						if (objProd.CodigoProducto == objServ.CodigoInternoProducto && objProd.RowIdServicio.equals(objServ.RowIdServicio)) 
						{
							esValido = false;
						}
					}
					if (esValido == true) lista.add(objProd);
				} 
			}
			// Removal runs after the scan so Productos is not changed while it is being iterated.
			// Each removed product goes to ProductosBorrados so the deletion is kept.
			for (ObjParteServicioProducto objProd : lista)
			{
				_objParteServicio.ProductosBorrados.add(objProd);
				_objParteServicio.Productos.remove(objProd);
			}
			
			getApp().myToastShort("Consumo Guardado");
			
			LimpiarDatosReparacionConsumo();
			CargarGridReparacionesConsumos();
			ocultarTeclado(this); 
					
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarReparacionConsumo.", e);
		} 
	}
	 
	
	private void RellenarFicheros() 
	{
		RellenarFicheros(0);
	}
	
	private void RellenarFicheros(int numFl) 
	{
		RellenarFicheros(numFl, false);
	}
		
	private void RellenarFicheros(int numFl, boolean refrescar) 
	{
		try 
		{			
			Spinner cmbFl = (Spinner) findViewById(R.id.CmbFichero);
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
			ImageButton btFlBorrar = (ImageButton) findViewById(R.id.btFlBorrar);
			
			//Sin combo de ficheros no hay nada que rellenar
			if (cmbFl == null) return;
			
			if(!refrescar) txtFlNom.setText("");
					
			boolean hasFl = false;
			List<ObjetoCombo> listAdapter = new LinkedList<ObjetoCombo>();
			
			if (_objParteServicio.Ficheros != null) 
			{
				if (_objParteServicio.Ficheros.size() > 0) 
				{
					hasFl = true;
				}
			}
			
			// A refresh enables the controls even when the list has no files.
			if (refrescar) 
			{
				hasFl = true;
			}
			
			// The placeholder with id -1 is always item 0, so file entries start at spinner
			// position 1.
			listAdapter.add(new ObjetoCombo(-1, "Imagen No Seleccionada"));
			
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				String nomFl = objFl.NombreFichero;
				// An entry with no name shows the last path segment, for example
				// "/capturas/foto.jpg" shows "foto.jpg".
				if (nomFl.equals("") && !objFl.RutaFichero.equals("")) 
				{
					nomFl = objFl.RutaFichero.substring(objFl.RutaFichero.lastIndexOf("/") + 1);
				}
				
				listAdapter.add(new ObjetoCombo(objFl.NumFichero, nomFl));
				
				if (numFl > 0) 
				{
					if (numFl == objFl.NumFichero) 
					{
						txtFlNom.setText(nomFl);					
					}
				}
			}
			
	        ArrayAdapter<ObjetoCombo> dataAdapter = new ArrayAdapter<ObjetoCombo>(this, R.layout.spinner_item, listAdapter);
			cmbFl.setAdapter(dataAdapter);
			txtFlNom.setEnabled(hasFl);
			btFlGuardar.setEnabled(hasFl);
			btFlBorrar.setEnabled(hasFl);
			cmbFl.setEnabled(hasFl);
			
			//Ponemos el listener despues de asignar el adaptador y solo si aun no tiene uno
			if(cmbFl.getOnItemSelectedListener() == null) cmbFl.setOnItemSelectedListener(new MyOnItemSelectedListener());
						
			if (numFl > 0) 
			{
				for (int ctr = 0; ctr < cmbFl.getCount(); ctr++) 
				{
					if (numFl == ((ObjetoCombo)dataAdapter.getItem(ctr)).getId()) 
					{
						cmbFl.setTag(String.valueOf(numFl));
						// Selecting an entry fires the listener, which reloads that file through
						// CargarFichero.
						cmbFl.setSelection(ctr);
						break;
					}
				}
			}
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.RellenarFicheros.", e);
		}
	}

	private void GuardarFichero() 
	{
		try 
		{
			ImageView img = (ImageView) findViewById(R.id.imgFl);
			if (img == null) return;
			
			// An image must be shown unless the entry is a non-image file.
			if (img.getDrawable( ) == null && !_flNoImg) {
				getApp().myToastShort(R.string.msg_fichero_vacio);				
				return;
			}
			
			ObjParteServicioFichero objFl = new ObjParteServicioFichero();
			objFl.NumFichero = _currentNumFl;
			objFl.EsFirma= _esFirma;
			
			//Tipo fichero
			if (_flNoImg) objFl.TipoFichero = 0;
			
			//Mantenemos la ruta real, si cambia la imagen al generarla machacaremos lo necesario
			if (_currentNumFl > 0) 
			{
				for (ObjParteServicioFichero obj : _objParteServicio.Ficheros) 
				{
						if (obj.NumFichero == _currentNumFl) 
						{
							objFl.RutaFichero = obj.RutaFichero;
							objFl.Traspasado = obj.Traspasado;
						}
				}
			}
			
			//Nombre Fichero
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			if (txtFlNom != null) {
				objFl.NombreFichero = txtFlNom.getText( ).toString( );
				objFl.Observaciones = txtFlNom.getText( ).toString( );
			}
			
			// The image file is written only when the image changed or the entry has no path yet.
			if (_imgCambiada || objFl.RutaFichero.equals("")) 
			{
				if (_flNoImg) 
				{
					if (!_pathFlSel.equals("")) objFl.RutaFichero = _pathFlSel;
				} else {
					if (!_pathBmp.equals(""))  objFl.RutaFichero = _pathBmp;
					
					Bitmap bmp = _currentBmp;
					//Sin _currentBmp guardamos el bitmap del drawable
					if (bmp == null) bmp = ((BitmapDrawable)img.getDrawable()).getBitmap();
															
					// On success the resulting path becomes the current one and the pending name
					// is cleared.
					if (_app.dtPartesServicios().GenerarFicheroImagen(objFl, bmp, _imgRotada, _esFirma)) 
					{
						_pathBmp = objFl.RutaFichero;
						_nombreFichero = "";
					}
				}
			}
			
			// A number of 0 or less means a new entry, which gets the next file number.
			if (objFl.NumFichero <= 0) 
			{
				objFl.NumFichero = _objParteServicio.SiguienteNumeroFichero();
				
				_objParteServicio.Ficheros.add(objFl);
			} else {
				boolean addFl = false;
				for (ObjParteServicioFichero obj : _objParteServicio.Ficheros) 
				{
					if (obj.NumFichero == objFl.NumFichero) 
					{
						obj.NombreFichero = objFl.NombreFichero;
						obj.Observaciones= objFl.Observaciones;
						obj.RutaFichero= objFl.RutaFichero;
						obj.TipoFichero = objFl.TipoFichero;
						obj.Traspasado = objFl.Traspasado;
						
						addFl = true;
					}
				}
				
				// A positive number that is not in the list is appended under that same number.
				if (!addFl)	_objParteServicio.Ficheros.add(objFl);
			}
			
			getApp().myToastShort("Fichero Guardado");		
						
			RellenarFicheros(objFl.NumFichero);	
			// Set again after the refill so it holds the saved number even if no selection
			// callback runs.
			_currentNumFl= objFl.NumFichero;
			
			//Ocultar teclado
			ocultarTeclado(this); 
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarFichero.", e);
		}
	}
	
	private void BorrarFichero() 
	{
		BorrarFichero(0);
	}
	
	private void BorrarFichero(int item) 
	{
		try 
		{
			// Nothing is deleted while no file is selected.
			if (_currentNumFl <= 0) return;
			
			ObjParteServicioFichero obj = new ObjParteServicioFichero();
			obj.NumFichero = _currentNumFl;
			
			if (_objParteServicio.Ficheros == null) _objParteServicio.Ficheros = new ArrayList<ObjParteServicioFichero>();
			ObjParteServicioFichero objFlBorrar = null;			
			boolean delFl = false;
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				if (objFl.NumFichero == obj.NumFichero) {
					delFl = true;
					objFlBorrar = objFl;
					break;
				}
			}
			
			if (objFlBorrar != null) 
			{
				// The entry is moved to FicherosBorrados so the deletion is kept.
				_objParteServicio.FicherosBorrados.add(objFlBorrar);
				_objParteServicio.Ficheros.remove(objFlBorrar);
			}
			
			if (delFl) 
			{
				getApp().myToastShort(R.string.msg_fichero_borrado);
				
				// item 0 or 1 clears the main name field and the image.
				if (item <= 1) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				if (item== 2) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb2);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				if (item== 2) {
					EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb3);
					if (txtFlNom != null) txtFlNom.setText("");
				}
				
				ImageView img = (ImageView) findViewById(R.id.imgFl);
				if (img != null && item <= 1) 
				{
					if (img.getDrawable( ) != null) 
					{
						Bitmap bm = ((BitmapDrawable)img.getDrawable( )).getBitmap( );
						// The bitmap is recycled to free its pixels. The view is cleared right
						// after so it never draws a recycled bitmap.
						if (bm != null) bm.recycle( );
					}	
					
					System.gc( );
					img.setImageBitmap(null);
				}
				
				// Resets the selection so a later save creates a new entry.
				_currentNumFl = 0;
				_currentBmp = null;	
				_pathBmp = "";
				_nombreFichero = "";
										
				RellenarFicheros();					
			} else {
				getApp().myToastShort(R.string.msg_fichero_no_borrado);
			}
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarFichero.", e);
		}
	}
	
	private void CargarFichero() 
	{
		try 
		{
			// State is reset first, so a missing or placeholder selection leaves an empty view.
			_imgCambiada = false;
			_currentBmp = null;	
			_pathBmp = "";
			_pathFlSel = "";
			_nombreFichero = "";
			
			ImageButton bt = (ImageButton)findViewById(R.id.btFlBorrar);
			if (bt != null) bt.setEnabled(false);
			
			EditText txtFlNom = (EditText) findViewById(R.id.txtFlNomb);
			if (txtFlNom != null) txtFlNom.setText("");

			ImageView img = (ImageView) findViewById(R.id.imgFl);
			if (img != null) 
			{
				if (img.getDrawable( ) != null) 
				{
					Bitmap bm = ((BitmapDrawable)img.getDrawable( )).getBitmap( );
					if (bm != null) bm.recycle( );
				}	
				
				System.gc( );
				img.setImageDrawable(null);
			}
			
			if (_currentNumFl <= 0) return;
			for (ObjParteServicioFichero objFl : _objParteServicio.Ficheros)
			{
				if (objFl.NumFichero == _currentNumFl) 
				{						
					_imgCambiada = false;
					_imgRotada = false;
					_currentBmp = null;
					_esFirma = objFl.EsFirma;
					
					// TipoFichero 0 marks a non-image file. A bitmap is loaded only for type 1
					// with a path.
					if (objFl.TipoFichero == 0)
					{
						_flNoImg = true;
					} else {
						_flNoImg = false;
					}
					
					if (bt != null) bt.setEnabled(true);
					txtFlNom.setText(objFl.NombreFichero);							
					
					if (!objFl.RutaFichero.equals("") && objFl.TipoFichero == 1) 
					{
						_pathBmp = objFl.RutaFichero;
						_nombreFichero = objFl.NombreFichero;

						Bitmap b = CargarFicheroImagen(objFl.RutaFichero);
						if (img != null) img.setImageBitmap(b);
					}
					
					break;
				}
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarFichero.", e);
		}
	}
	
	private Bitmap CargarFicheroImagen(String path)
	{
		Bitmap b =null;
		try 
		{
			if (path.equals("")) return null;
			
			File f= new File(path);
			if (!f.exists()) return null;
			
			// Two passes: the first only reads the dimensions, and the second decodes with the
			// sample size worked out from them.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bmOptions);
		         
			int MAX_IMAGE_DIMENSION = 1200;
			if (bmOptions.outHeight > MAX_IMAGE_DIMENSION || bmOptions.outWidth > MAX_IMAGE_DIMENSION)
			{
				double imageRatio = (double) bmOptions.outWidth / (double) bmOptions.outHeight ;
		         
				int destWidth =0, destHeight =0;
				if(bmOptions.outWidth >= bmOptions.outHeight) 
				{
					destWidth = MAX_IMAGE_DIMENSION;
					destHeight = (int) (destWidth / imageRatio);
				} else {
					destHeight = MAX_IMAGE_DIMENSION;
					destWidth = (int) (destHeight * imageRatio);
				}
							
				// Example: 4000x3000 gives ratio 1.333 and a target of 1200x900. Both ratios round
				// to 3, so inSampleSize is 3. BitmapFactory rounds this down to a power of two, 2,
				// which decodes at 2000x1500.
				bmOptions.inSampleSize = calculateInSampleSize(bmOptions, destWidth, destHeight);					          
			}		
			bmOptions.inJustDecodeBounds = false;
			
			b = BitmapFactory.decodeFile(path, bmOptions);
			//Copia mutable en RGB_565
			if (b != null) b = b.copy(Bitmap.Config.RGB_565, true);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarFicheroImagen.", e, true);
		}
        
        return b;     
	}
	
	/**
	 * Returns 1 when the image already fits. Otherwise it returns the smaller of the two rounded
	 * ratios, so neither side is shrunk below its target by more than rounding allows.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Reales dimensiones
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    
	    return inSampleSize;
	}

	public void CapturarFoto() 
	{
		CapturarFoto(false);
	}
	public void CapturarFoto(boolean request2) 
	{
		try 
		{			
			// A completed parte accepts no new captures.
			if (_ParteServCompl) return;
			
			// The timestamp is precise to the second, so two captures within the same second get
			// the same file name. Locale.FRANCE fixes the digits and format regardless of the
			// device locale.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
	        String format = s.format(new Date()) + ".jpg";
	        
	        _pathBmp = _app.CarpetaCapturas() + "/" + format;
	        _nombreFichero = "";
	        
	        File file = new File(_pathBmp);
	        
	        Uri outputFileUri = Uri.fromFile(file);
	        // From Android 12 the camera gets a FileProvider content Uri. Below that a plain file
	        // Uri is passed.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) outputFileUri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity" , file);
	        String openCamera = "net.sourceforge.opencamera";
	        
	        //OpenCamera (Android 11 o superior)
	        Boolean usarCamaraSistema = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !getApp().isAppInstalled(openCamera));
	        if (!usarCamaraSistema)
	        {
	        	_OpenCamera11= true;
		        format = s.format(new Date()) + ".jpg";
		        _pathBmp11 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + format;
		        file = new File(_pathBmp11);
		        outputFileUri = Uri.fromFile(file);
	        }
					
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
			//captura rapida
			i.putExtra("android.intent.extra.quickCapture", true);
			
			//camara frontal
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal))
			{
				i.putExtra("android.intent.extras.CAMERA_FACING", 1);
			}
							
			//detecta camara samsung
			if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) 
			{
				// An implicit intent has no package, so the camera app is found through
				// resolveActivity. The Samsung flag is only ever set here, never cleared.
				if(i.getPackage() != null) 
				{
					if (i.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0)
					{
						_camaraSamsung = true;
					}
				} else {
					if (i.resolveActivity(getPackageManager()) != null)
					{
						String nombreApp = i.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
						if (nombreApp.indexOf("samsung") >= 0) 
						{
							_camaraSamsung = true;
						}
						else if (nombreApp.indexOf("com.sec.android.app.camera") >= 0)
						{
							_camaraSamsung = true;
						}
					}
				}
			}
			
			if (_camaraSamsung) 
			{
				getApp().set_CamaraSamsung(_camaraSamsung);
			}
			
			i.putExtra("return-data", true);
			if (usarCamaraSistema) 
			{
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			} else {
				try 
				{
					// If the grant is refused, capture goes ahead without it.
					getApp().grantUriPermission(openCamera, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} catch (SecurityException se){
					//Se continua sin el permiso
				}
				
				// open camera
				i.setClassName(openCamera, openCamera + ".MainActivity");
				i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
			
			if (request2) 
			{
				// The request code tells the result handler which capture returned: 1886 or 1888
				// for photos, 1889 for the signature.
				startActivityForResult(i, 1886);
			} else {
				startActivityForResult(i, 1888);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CapturarFoto.", e);
		}
	}
	
	public void CapturarScanner() 
	{
		try 
		{
			if (_ParteServCompl) return;
				
			PackageManager manager = getPackageManager();
			String camscanHD = "com.intsig.camscannerhd";
			String camscanLite = "com.intsig.camscanner";
			
			// The HD scanner is preferred over the Lite one. If neither is installed, nothing
			// happens. The scanner is launched without waiting for a result.
			if (getApp().isAppInstalled(camscanHD)) 
			{
				Intent i = manager.getLaunchIntentForPackage(camscanHD);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else if (getApp().isAppInstalled(camscanLite)) 
			{
				Intent i = manager.getLaunchIntentForPackage(camscanLite);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}	
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CapturarScanner.", e);
		}
	}
	
	public void CapturarFirma() 
	{
		try 
		{
			if (_ParteServCompl) return;
			
			Intent innerIntent = new Intent(ActivityDetallePartesServicios.this, ActivityFirma.class);
			
			startActivityForResult(innerIntent, 1889);
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityDetallePartesServicios.CaptuarFirma.", e);
		}
	}
}
