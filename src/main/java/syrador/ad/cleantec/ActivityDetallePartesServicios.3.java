package syrador.ad.cleantec;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import java.io.File;

public class ActivityDetallePartesServicios extends BaseActivity{

	private boolean     _cerrarAct=false;
	private boolean     _confAcc=false;
	private boolean     _act_en_pausa=false;
	private ObjParteServicio _objParteServicio=new ObjParteServicio();
	private MyAdapterTable  _adptServicios; 
	private MyAdapterTable  _adptIncd;
	private MyAdapterTable  _adptMaterialesUtilizados; 
	private MyAdapterTable  _adptMaterialesRetirados; 
	private MyAdapterTable  _adptReparaciones; 
	private MyAdapterTable  _adptReparacionesConsumos; 
	private MyAdapterTable  _adptFlTpServ;
	private MyAdapterTable  _adptFlSit;
	private boolean     _onPause;
	private ValorSeleccionadoListener valActSelect;
	private ValorSeleccionadoListener valIncdSelect;
	private ValorSeleccionadoListener valMaterialUtilizadoSelect;
	private ValorSeleccionadoListener valMaterialRetiradoSelect;
	private ValorSeleccionadoListener valReparacionSelect;
	private ValorSeleccionadoListener valReparacionConsumoSelect;
	private String _pathBmp;
	private String _nombreFichero;
	private ValorSeleccionadoListener valFlTipSrvSelect;
	private ValorSeleccionadoListener valFlSitioSelect;
	private BroadcastReceiver bcReceiverPosicActualizada;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try
           {
            // The bundle is emptied after the base class has restored the views. This screen's
            // state comes from the persisted parte and the stored activity info instead.
            if(savedInstanceState!=null)
               savedInstanceState.clear();

            // State is only restored when screen rotation is enabled or the Samsung camera flag is
            // set, the same condition under which onSaveInstanceState stored it.
            if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung())
               {
               RecuperarParteServicioPersistente(true);

               ObjInfoActividad objInfoAct=getApp().RecuperarInfoActividad("ActivityDetallePartesServicios");
               // Tab and photo path are restored only if the save was under 1000 ms ago, or under
               // 16000 ms when the Samsung camera flag is set. A save 5 s old is applied only with
               // that flag.
               if(objInfoAct!=null &&
                  ((System.currentTimeMillis() - objInfoAct.LastMillis) < 1000 || (System.currentTimeMillis() - objInfoAct.LastMillis) < 16000  && getApp().get_CamaraSamsung()) )
                  {
                   mTabHost.setCurrentTab(objInfoAct.TabIndex);
                   if(!objInfoAct.pathBmp.equals(""))
                      {
                       _pathBmp=objInfoAct.pathBmp;
                       _nombreFichero=objInfoAct.nombreFichero;
                      }
                  }
               }
           }
        catch(Exception e)
           {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.onRestoreInstanceState.",e);
           }
    
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try
            {
             if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung())
                {
                 GuardarParteServicioPersistente();
                 ObjInfoActividad objInfoAct=new ObjInfoActividad();
                 objInfoAct.NombreActividad="ActivityDetallePartesServicios";
                 objInfoAct.LastMillis=System.currentTimeMillis();
                 objInfoAct.TabIndex=mTabHost.getCurrentTab();
                 // The photo path is kept only for the Samsung camera case and only when one has
                 // been set.
                 if(getApp().get_CamaraSamsung() && !_pathBmp.equals(""))
                    objInfoAct.pathBmp=_pathBmp;
                 getApp().GuardarInfoActividad(objInfoAct);
                }
            }
        catch(Exception e)
            {
             getApp().Log().LogError("Error ActivityDetallePartesServicios.onSaveInstanceState.",e);
            }
    }

    private void QuitarLastActivity()
       { 
        try
          {
           // Setting this flag stops onResume from recording this screen as the last activity
           // again.
           _cerrarAct=true;
					 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					 SharedPreferences.Editor edit = preferences.edit();
     			 edit.putString("last_activity", "").apply();
     			 edit.commit();          
					 // The cache file exists only for a numbered parte. Serie "A" and Numero 12
					 // give "objParteServicioA-12.ser".
					 if(_objParteServicio.Numero>0)
              {
				        String nombreFichero="objParteServicio"+_objParteServicio.Serie+"-"+_objParteServicio.Numero+".ser";
				        File fileCache = getApplicationContext().getFileStreamPath(nombreFichero);
				        if(fileCache.exists())
	                fileCache.delete();
              }
          }
        catch(Exception e)
          {
           _app.Log().LogError("Error ActivityDetallePartesServicios.QuitarLastActivity.",e);
          }
         
       }

    
    @Override
    public void onDestroy()
    	{
    		// Each listener is removed in its own try block, so a failure on one adapter does not
    		// skip the rest.
    		try
    			{
    			 if(valActSelect!=null && _adptServicios!=null)
    			 	_adptServicios.Remove_ValorSeleccionadoListener(valActSelect);
    			}
    		catch(Exception e)
    			{
    			}

    		try
    			{
    			 if(valIncdSelect!=null && _adptIncd!=null)
    			 	_adptIncd.Remove_ValorSeleccionadoListener(valIncdSelect);
    			}
    		catch(Exception e)
    			{
    			}
    			
    		try
    			{
    			 if(valMaterialUtilizadoSelect!=null && _adptMaterialesUtilizados!=null)
    				_adptMaterialesUtilizados.Remove_ValorSeleccionadoListener(valMaterialUtilizadoSelect);
    			}
    		catch(Exception e)
    			{
    			}
    	
    		try
    			{
    			 if(valMaterialRetiradoSelect!=null && _adptMaterialesRetirados!=null)
    				_adptMaterialesRetirados.Remove_ValorSeleccionadoListener(valMaterialRetiradoSelect);
    			}
    		catch(Exception e)
    			{
    			}
    			
    		try
    			{
    			 if(valReparacionSelect!=null && _adptReparaciones!=null)
    				_adptReparaciones.Remove_ValorSeleccionadoListener(valReparacionSelect);
    			}
    		catch(Exception e)
    			{
    			}	
    			
    		try
    			{
    			 if(valReparacionConsumoSelect!=null && _adptReparacionesConsumos!=null)
    				_adptReparacionesConsumos.Remove_ValorSeleccionadoListener(valReparacionConsumoSelect);
    			}
    		catch(Exception e)
    			{
    			}
          
          try
          {
           if(valFlTipSrvSelect!=null && _adptFlTpServ!=null)
              _adptFlTpServ.Remove_ValorSeleccionadoListener(valFlTipSrvSelect);
          }
          catch(Exception e)
          {
          }
          
          try
          {
           if(valFlSitioSelect!=null && _adptFlSit!=null)
              _adptFlSit.Remove_ValorSeleccionadoListener(valFlSitioSelect);
          }
          catch(Exception e)
          {
          }
          
          try
          {
           ImageView resimg= (ImageView) findViewById(R.id.imgFl);
           if(resimg!=null)
              {
               // The bitmap is recycled before the drawable is cleared, because only the drawable
               // still holds a reference to it.
               if(resimg.getDrawable()!=null)
                 {
                  Bitmap bmp = ((BitmapDrawable)resimg.getDrawable()).getBitmap();
                  if(bmp!=null)
                     bmp.recycle();
                 }
               System.gc();
              resimg.setImageDrawable(null);
              }
          }
          catch(Exception e)
          {
          }
 			
    		try
    			{
    			 // unregisterReceiver throws if the receiver was never registered, and that case
    			 // is ignored.
    			 if(bcReceiverPosicActualizada!=null)
    				unregisterReceiver(bcReceiverPosicActualizada);
    			}
    		catch(Exception e)
    			{
    			}

        // The periodic check is stopped before the base class tears the activity down.
        detenerComprobacionPeriodica();
        
        super.onDestroy();
    	}

    @Override
    public void onResume()
        {
         super.onResume();

         try
         	{
              _act_en_pausa=false;
              _onPause=false;

              // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
              // added there.
              if(Build.VERSION.SDK_INT>=31)
              	 PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
              else
              	PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
          
              
              // The simple class name is stored as "last_activity" unless QuitarLastActivity has
              // marked the screen as closing.
              if(!_cerrarAct)
              	{
	 							 //guarda esta actividad como la ultima abierta
								 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		     			 SharedPreferences.Editor edit = preferences.edit();
		     			 String clsName = this.getClass().getSimpleName();
		     			 edit.putString("last_activity", clsName).apply();
		     			 edit.commit();          
              	}
          
              if(getIntent()!=null)
                 {
                  String action = getIntent().getAction();
                  String type = getIntent().getType();
	
                  // Every resume of a send intent passes its stream to FicheroCompartido, so the
                  // intent has to be cleared in onPause.
                  if (Intent.ACTION_SEND.equals(action) && type != null)
                     {
                      Uri fileUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                      if (fileUri != null) 
                         {
                          FicheroCompartido(fileUri);
                         }
                     }
                 }
         	}
         catch(Exception e)
         	{
           _app.Log().LogError("Error ActivityDetallePartesServicios.onResume.",e);
         	}
        }

    @Override 
    public void onBackPressed()
       {
        try 
        	 {
        	 	// While an action is pending, back asks for confirmation instead of leaving the
        	 	// screen.
        	 	if(_confAcc)
               ConfirmarCancelar();
        	  else
        		 super.onBackPressed();
        	 }
        catch(IllegalStateException e)
        	 {
        	 }
        catch(Exception e)
           {
            _app.Log().LogError("Error ActivityDetallePartesServicios.onBackPressed.",e);
           }
       
       }
    
    @Override
    protected void onPause()
        {
         super.onPause();
         
         try
          	{
              _act_en_pausa=true;
              _onPause=true;
              
             // The parte is persisted on every pause, so it survives rotation, camera hand-off or
             // process loss.
             GuardarParteServicioPersistente();
             
             if(getIntent()!=null)
                {
                 String action = getIntent().getAction();
                 String type = getIntent().getType();
      
                 if (Intent.ACTION_SEND.equals(action) && type != null)
                    {
                     // Clearing the send action, type and stream extra here stops onResume from
                     // handling the same shared file again on the next resume.
                     getIntent().setAction("");
      							 getIntent().setType("");
                     getIntent().removeExtra(Intent.EXTRA_STREAM);
                    }
                }
          	}
        catch(Exception e)
        	{
           // _app is checked here because a failure may happen before it is available.
           if(_app!=null)
              _app.Log().LogError("Error ActivityDetallePartesServicios.onPause.",e);
        	}
        }

    @Override
    public void onRestart()
        {
         super.onRestart();
        }
    
}
