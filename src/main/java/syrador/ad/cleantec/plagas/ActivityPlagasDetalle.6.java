package syrador.ad.cleantec.plagas;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.ActivityFirma;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Detail screen for a service report: it lists the report's attached files in a spinner, shows or
 * saves the selected image, and launches the camera or the signature screen. Files live in
 * _objParteServicio.Ficheros and are matched by NumFichero, never by list position.
 */
public class ActivityPlagasDetalle extends BaseActivity {
    private int _GridSize = -1;
    private boolean _ParteServCompl = false;

    private ObjParteServicio _objParteServicio = new ObjParteServicio();

    private boolean _camaraSamsung;
    private boolean _imgCambiada;
    private boolean _imgRotada;
    private int _currentNumFl;
    private Bitmap _currentBmp;
    private String _pathBmp;
    private String _pathFlSel;
    private boolean _esFirma;
    private boolean _flNoImg;
    private String _nombreFichero;

    private int _currentTipoServicioInc;
    private int _currentTipInc;
    private int _currentGrupoTiposIncidencias;
    private Dialog _diagTipIncd;
    private Dialog _diagGrupIncd;

    private MyAdapterTable _adptGrupIncd;
    private String _fltGrupIncd;

    private void ComprobarBtGrupoIncidencia() {
        try {
            if(_diagTipIncd==null) {return;}

            Button btGrupo=(Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if(btGrupo==null) {return;}

            // An empty filter shows the generic label instead of a group name.
            if(_fltGrupIncd.equals("")) {
                btGrupo.setText(getString(R.string.lb_grupo_incidencias));
            } else {
                // Single quotes are doubled so the code stays inside the SQL string literal.
                String sSql=" SELECT Descripcion FROM GruposIncidencias WHERE Codigo = '"+_fltGrupIncd.replace("'", "''")+"' ";
                String sDesc= getApp().dbHelp().ExecuteScalar_String(sSql);
                // If no group matches, the button keeps its previous text.
                if(sDesc!=null) {btGrupo.setText(sDesc);}
            }
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ActivityPlagasDetalle.ComprobarBtGrupoIncidencia.", e );}
        }
    }

    private void CargarGridDialgoGruposIncidencias() {
        try {
            if(_diagGrupIncd==null) {return;}
            // Grid size is read from parameters once and cached; -1 means not read yet.
            if(_GridSize < 0) {_GridSize=_app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);}

            String sSql="";
            // A group of incident types, when set, takes precedence over the service type for
            // choosing groups.
            if(_currentGrupoTiposIncidencias>0) {
                sSql=" SELECT G.Codigo, G.Descripcion "
			    + " FROM GruposIncidencias AS G "
			    + " WHERE G.Codigo IN ( SELECT GrupoIncidencia FROM GruposTiposIncidencias_Incidencias "
			    + " WHERE CodigoGrupo = "+String.valueOf(_currentGrupoTiposIncidencias)+" ) ";
                sSql+=" ORDER BY G.Codigo ";
            } else {
                sSql=" SELECT G.Codigo, G.Descripcion "
			    + " FROM GruposIncidencias AS G "
			    + " WHERE G.Codigo IN ( SELECT GrupoIncidencia FROM TiposServicios_Incidencias "
			    + " WHERE CodigoTipoServicio = "+String.valueOf(_currentTipoServicioInc)+" ) ";
                sSql+=" ORDER BY G.Codigo ";
            }

            TableFixHeaders table=(TableFixHeaders) _diagGrupIncd.findViewById(R.id.table_fix);
            if(table==null) {return;}

            if(_adptGrupIncd==null) {
                // The adapter is built once; later calls only swap the SQL and reapply the same
                // widths. Its key is the class name plus this method's name.
                _adptGrupIncd=new MyAdapterTable(this, this, sSql, "1;2.4", _GridSize, this.getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName());
                _adptGrupIncd.setColorDefectoPar(R.color.white);_adptGrupIncd.setColorDefectoImpar(R.color.white);
                _adptGrupIncd.SetnColValor(0);
            } else {
                _adptGrupIncd.ActualizarSql(sSql);
                _adptGrupIncd.SetColWidth("1;2.4");
            }
            table.setAdapter(_adptGrupIncd);
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ActivityPlagasDetalle.CargarGridDialgoGruposIncidencias.", e );}
        }
    }

    private void TipoIncidenciaServicioSeleccionada(int iCod) {
        if(iCod<=0) {return;} /*Cancelar*/
        try {
            _currentTipInc=iCod;
            Button bt=(Button) findViewById(R.id.BtTipoInc);
            if(bt!=null && _currentTipInc>0) {
                // The tag holds the chosen code as a string for later reads.
                bt.setTag(String.valueOf(_currentTipInc));
                bt.setText(getApp().dbFunc().texto_IncidenciaServicio(_currentTipoServicioInc,_currentTipInc,_currentGrupoTiposIncidencias));
            }
        } catch (Exception e) {
            if(_app!=null) {_app.Log().LogError("Error ServicioModActivity.TipoIncidenciaServicioSeleccionada.", e );}
        }
    }

    private void RellenarFicheros() {
        RellenarFicheros(0);
    }

    private void RellenarFicheros(int iNumFl) {
        RellenarFicheros(iNumFl, false);
    }

    private void RellenarFicheros(int iNumFl, boolean blnNoCambio) {
        try {
            Spinner cmb=(Spinner) findViewById(R.id.CmbFichero);
            EditText txt=(EditText) findViewById(R.id.txtFlNomb);
            ImageButton btGuardar=(ImageButton) findViewById(R.id.btFlGuardar);
            ImageButton btBorrar=(ImageButton) findViewById(R.id.btFlBorrar);
            if(cmb==null) {return;}

            if(!blnNoCambio) {txt.setText("");}
            List<ObjetoCombo> itParams=new LinkedList<ObjetoCombo>();
            boolean blnEnabled=false;
            if(_objParteServicio.Ficheros!=null) {blnEnabled=true;}

            List<ObjParteServicioFichero> lstParteServicioFichero =new ArrayList<ObjParteServicioFichero>();
            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                // Files whose name starts with "firma" are left out of the spinner and only count
                // toward enabling it if some other file exists.
                if(!objPF.NombreFichero.startsWith(("firma"))) {
                    lstParteServicioFichero.add(objPF);
                }
            }
            if(lstParteServicioFichero.size()<=0) {blnEnabled=false;}
            // blnNoCambio forces the controls enabled even when no selectable file exists.
            if(blnNoCambio){blnEnabled=true;}

            // Position 0 is a placeholder with id -1; real entries use NumFichero, which is
            // expected to be positive.
            itParams.add(new ObjetoCombo(-1,"Imagen No Seleccionada"));
            for(ObjParteServicioFichero objPF : lstParteServicioFichero) {
                String sNombre=objPF.NombreFichero;
                // A nameless file shows the last path segment, e.g. "/capturas/foto.jpg" becomes
                // "foto.jpg".
                if(sNombre.equals("") && !objPF.RutaFichero.equals("")) {
                    sNombre = objPF.RutaFichero.substring(objPF.RutaFichero.lastIndexOf("/") + 1);
                }

                itParams.add(new ObjetoCombo(objPF.NumFichero, sNombre));
                if (iNumFl > 0 && iNumFl == objPF.NumFichero) {txt.setText(sNombre);}
            }

            ArrayAdapter<ObjetoCombo> adapter = new ArrayAdapter<ObjetoCombo>(this, R.layout.spinner_item, itParams);
            cmb.setAdapter(adapter);

            txt.setEnabled(blnEnabled); btGuardar.setEnabled(blnEnabled); btBorrar.setEnabled(blnEnabled); cmb.setEnabled(blnEnabled);
            // The listener is attached only once, so listIniciado stays true across later refills
            // and their selection callbacks always call CargarFichero.
            if(cmb.getOnItemSelectedListener()==null) {cmb.setOnItemSelectedListener(new MyOnItemSelectedListener());}

            if (iNumFl > 0) { //Seleccionamos el mismo que estaba
                for (int i = 0; i < cmb.getCount(); i++) {
                    if (iNumFl == ((ObjetoCombo) adapter.getItem(i)).getId()) {
                        cmb.setTag(String.valueOf(iNumFl));
                        cmb.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.RellenarFicheros.", e );
        }
    }

    private void GuardarFichero () {
        try {
            EditText txt;
            ImageView img = (ImageView) findViewById(R.id.imgFl);
            if (img == null) {return;}
            // A non-image file (_flNoImg) may be saved with no drawable shown; an image file may
            // not.
            if (img.getDrawable() == null && !_flNoImg) {getApp().myToastShort(R.string.msg_fichero_vacio);return;}

            final ObjParteServicioFichero entFlSerManten=new ObjParteServicioFichero();
            entFlSerManten.NumFichero=_currentNumFl;
            entFlSerManten.EsFirma=_esFirma;
            if(_flNoImg){entFlSerManten.TipoFichero=0;}
            boolean blnAdd=false;

            // For an existing file, path and Traspasado are carried over so an update without a
            // new image keeps them.
            if(_currentNumFl>0) {
                for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                    if(objPF.NumFichero==_currentNumFl) {
                        entFlSerManten.RutaFichero=objPF.RutaFichero;
                        entFlSerManten.Traspasado=objPF.Traspasado;
                    }
                }
            }

            txt =(EditText) findViewById(R.id.txtFlNomb);
            if(txt!=null) {entFlSerManten.NombreFichero=txt.getText().toString();entFlSerManten.Observaciones=txt.getText().toString();}

            //Generamos y guardamos fichero de imagen
            if(_imgCambiada || entFlSerManten.RutaFichero.equals("")) {
                if(_flNoImg){
                    if(!_pathFlSel.equals("")) {entFlSerManten.RutaFichero=_pathFlSel;}
                } else {
                    if(!_pathBmp.equals("")) {entFlSerManten.RutaFichero=_pathBmp;}
                    Bitmap bLocalCopy=_currentBmp;
                    // Without a held bitmap, the shown drawable is used; this cast needs it to be
                    // a BitmapDrawable.
                    if(bLocalCopy==null) {bLocalCopy=((BitmapDrawable) img.getDrawable()).getBitmap();}
                    // On success _pathBmp follows the written path, so the next save of this entry
                    // reuses it.
                    if(_app.dtPartesServicios().GenerarFicheroImagen(entFlSerManten,bLocalCopy,_imgRotada, _esFirma)) {
                        _pathBmp=entFlSerManten.RutaFichero;
                        _nombreFichero="";
                    }
                }
            }

            // NumFichero <= 0 means a new entry, numbered by the report itself.
            if(entFlSerManten.NumFichero<=0) {
                entFlSerManten.NumFichero=_objParteServicio.SiguienteNumeroFichero();
                _objParteServicio.Ficheros.add(entFlSerManten);
            } else {
                for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                    if(objPF.NumFichero==entFlSerManten.NumFichero) {blnAdd=true;
                        objPF.NombreFichero=entFlSerManten.NombreFichero;
                        objPF.Observaciones=entFlSerManten.Observaciones;
                        objPF.RutaFichero=entFlSerManten.RutaFichero;
                        objPF.TipoFichero=entFlSerManten.TipoFichero;
                        objPF.Traspasado=entFlSerManten.Traspasado;
                    }
                }
                // A numbered entry missing from the list is appended instead of dropped.
                if(!blnAdd){_objParteServicio.Ficheros.add(entFlSerManten);}
            }

            getApp().myToastShort("Fichero Guardado");
            RellenarFicheros(entFlSerManten.NumFichero);
            // The saved number becomes current, so the next save updates this entry instead of
            // adding another.
            _currentNumFl=entFlSerManten.NumFichero;
            ocultarTeclado(this);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarFichero.", e );
        }
    }

    private void BorrarFichero() {
        BorrarFichero(0);
    }

    private void BorrarFichero(int iIndCampo) {
        try {
            if(_currentNumFl<=0) {return;}
            final ObjParteServicioFichero entFlSerManten=new ObjParteServicioFichero();
            entFlSerManten.NumFichero=_currentNumFl;

            ObjParteServicioFichero objFichero=null;
            boolean blnFound=false;
            if(_objParteServicio.Ficheros==null){_objParteServicio.Ficheros= new ArrayList<ObjParteServicioFichero>();}
            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                if(objPF.NumFichero==entFlSerManten.NumFichero) {
                    objFichero=objPF;
                    blnFound=true;
                    break;
                }
            }
            if(objFichero!=null) {
                // The removed entry is kept in FicherosBorrados, not just dropped from Ficheros.
                _objParteServicio.FicherosBorrados.add(objFichero);
                _objParteServicio.Ficheros.remove(objFichero);
            }
            if(blnFound) {
                getApp().myToastShort(R.string.msg_fichero_borrado);
                // Index 0 or 1 clears the main name field and the shown image; 2 clears the other
                // two name fields.
                if(iIndCampo<=1) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb);
                    if(txt!=null){txt.setText("");}
                }
                if(iIndCampo==2) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb2);
                    if(txt!=null){txt.setText("");}
                }
                if(iIndCampo==2) {
                    EditText txt=(EditText) findViewById(R.id.txtFlNomb3);
                    if(txt!=null){txt.setText("");}
                }

                ImageView img = (ImageView) findViewById(R.id.imgFl);
                if (img != null && iIndCampo<=1) {
                    if (img.getDrawable() != null) {
                        Bitmap bmpFoto = ((BitmapDrawable) img.getDrawable()).getBitmap();
                        if (bmpFoto != null) { bmpFoto.recycle(); }
                    }
                    System.gc();
                    img.setImageBitmap(null);
                }
                // Current file state is reset so a following save creates a new entry.
                _currentNumFl=0;
                _currentBmp=null;
                _pathBmp="";
                _nombreFichero="";
                RellenarFicheros();
            } else {
                getApp().myToastShort(R.string.lb_fichero_no_borrado);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.BorrarFichero.", e );
        }
    }

    private void CargarFichero() {
        try {
            // All state and the shown bitmap are cleared first, so selecting the placeholder or 0
            // leaves an empty view.
            _imgCambiada=false;
            _currentBmp=null;
            _pathBmp="";
            _pathFlSel="";
            _nombreFichero="";
            ImageButton btBorrar=(ImageButton) findViewById(R.id.btFlBorrar);
            if(btBorrar!=null){btBorrar.setEnabled(false);}
            EditText txt=(EditText) findViewById(R.id.txtFlNomb);
            if(txt!=null){txt.setText("");}

            ImageView img = (ImageView) findViewById(R.id.imgFl);
            if (img != null) {
                if (img.getDrawable() != null) {
                    Bitmap bmpFoto = ((BitmapDrawable) img.getDrawable()).getBitmap();
                    if (bmpFoto != null) { bmpFoto.recycle(); }
                }
                System.gc();
                img.setImageDrawable(null);
            }
            if(_currentNumFl<=0) {return;}

            for(ObjParteServicioFichero objPF : _objParteServicio.Ficheros) {
                if(objPF.NumFichero==_currentNumFl) {
                    _imgCambiada=false; _imgRotada=false; _currentBmp=null;
                    _esFirma=objPF.EsFirma;
                    // TipoFichero 0 marks a non-image file; only type 1 below is decoded and
                    // shown.
                    if(objPF.TipoFichero==0){_flNoImg=true;} else {_flNoImg=false;}

                    if(btBorrar!=null){btBorrar.setEnabled(true);}
                    txt.setText(objPF.NombreFichero);
                    if(objPF.RutaFichero.equals("")){} else {
                        if (objPF.TipoFichero==1) { //Cargamos imagen grabada
                            _pathBmp=objPF.RutaFichero;
                            _nombreFichero=objPF.NombreFichero;
                            Bitmap bmpFoto=null;
                            bmpFoto=CargarFicheroImagen(objPF.RutaFichero);
                            if(img!=null) {img.setImageBitmap(bmpFoto);}
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarFichero.", e );
        }
    }

    private Bitmap CargarFicheroImagen(String sRuta) {
        Bitmap bmpFoto=null;
        try {
            if(sRuta.equals("")) {return null;}
            File imgFile = new  File(sRuta);
            if(!imgFile.exists()) {return null;}

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: reads width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sRuta, options);
            boolean NeedsResize = false;
            // Images over 1200 px on either side are subsampled. Target keeps the aspect ratio
            // with the longer side at 1200: 4000x3000 gives ratioX 1.333, target 1200x900.
            int MaxSize=1200;
            if (options.outHeight > MaxSize || options.outWidth > MaxSize) {
                NeedsResize = true;
            }
            if (NeedsResize) {
                double ratioX = (double) options.outWidth / options.outHeight;
                int newHeight = MaxSize;
                int newWidth = MaxSize;
                if (options.outWidth >= options.outHeight) {
                    newHeight = (int) (newHeight / ratioX);
                } else {
                    newWidth = (int) (newWidth * ratioX);
                }
                // For 4000x3000 both ratios round to 3; the decoder rounds that down to a power of
                // two, so 2000x1500 is decoded.
                options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
            }
            options.inJustDecodeBounds = false;
            bmpFoto= BitmapFactory.decodeFile(sRuta,options);
            // The result is a mutable RGB_565 copy: 2 bytes per pixel, no alpha.
            if(bmpFoto!=null) { bmpFoto=bmpFoto.copy(Bitmap.Config.RGB_565, true); }
        } catch (Exception e) {
            // Any failure, like an empty path or missing file, returns null.
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarFicheroImagen.", e, true);
        }
        return bmpFoto;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio is taken so neither decoded side falls well below the request.
            // Math.round means a side only slightly over the request still yields 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private boolean listIniciado = false;
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(parent.getId()==R.id.CmbFichero) {
                _currentNumFl= ((ObjetoCombo) parent.getItemAtPosition(pos)).getId();
                // Spinner fires a selection once the adapter is attached, and that first callback
                // always lands on the placeholder (-1). It is skipped so the initial fill does not
                // clear the image, but _currentNumFl is still set to -1. Any later pick, including
                // the placeholder, reloads.
                if(_currentNumFl!=-1 || listIniciado){CargarFichero();}
            }
            listIniciado=true;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if(parent.getId()==R.id.CmbFichero) {_currentNumFl=0;
                CargarFichero();
            }
            listIniciado=true;
        }
    }

    public void CapturarFoto(){
        try {
            // A completed report accepts no new captures.
            if(_ParteServCompl){return;}

            // The file name is the capture time to the second, e.g. yyyyMMddHHmmss plus ".jpg"; a
            // fixed locale keeps the digits ASCII.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            String sImgFec=f.format(new Date());
            String sFlName=sImgFec+".jpg";
            _pathBmp=_app.CarpetaCapturas()+"/"+sFlName;
            _nombreFichero="";
            File imgFile = new  File(_pathBmp);
            Uri outputFileUri = Uri.fromFile(imgFile);
            // From API 31 a content URI is used; the authority string must match a FileProvider
            // declared for this app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                outputFileUri = FileProvider.getUriForFile(
                this,"syrador.ad.cleantec.ServicioModActivity",
                imgFile);}

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_QUICK_CAPTURE, true);
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)) {intent.putExtra("android.intent.extras.CAMERA_FACING", 1);}

            // Samsung camera detection: by explicit package if set, otherwise by the resolved
            // camera app.
            if(Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung")>=0) {
                if(intent.getPackage()!=null) {
                    if(intent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung")>=0) {
                        _camaraSamsung=true;
                    }
                } else {
                    if(intent.resolveActivity(getPackageManager()) != null) {

                        String sApp=intent.resolveActivity(this.getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
                        if(sApp.indexOf("samsung")>=0 || sApp.indexOf("com.sec.android.app.camera")>=0) {_camaraSamsung=true;}
                    }
                }
            }

            // Only a true result is pushed to the app; this screen never resets the app-wide flag.
            if(_camaraSamsung) {getApp().set_CamaraSamsung(_camaraSamsung);}

            intent.putExtra("return-data", true);
            // Lets the camera app write the capture to, and read, the output URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Request code 1888 marks a photo result; 1889 is used for the signature.
            startActivityForResult(intent, 1888);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CapturarFoto.", e );
        }
    }

    public void CapturarFirma(){

        try {
            if(_ParteServCompl){return;}
            Intent i=new Intent(this, ActivityFirma.class);
            startActivityForResult(i, 1889);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CaptuarFirma.", e );
        }
    }
}
