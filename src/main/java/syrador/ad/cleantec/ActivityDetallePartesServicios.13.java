package syrador.ad.cleantec;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;

public class ActivityDetallePartesServicios extends BaseActivity {

    private boolean _cerrarAct = false;

    private boolean _InstanceState = false;

    private boolean _ParteServCompl = false;

    private ObjParteServicio _objParteServicio = new ObjParteServicio();

    private boolean _crear_servc = true;
    private boolean _bloqSvcSinLoc = false;


    private int _currentNumFl = 0;

    private Bitmap _currentBmp = null;
    private String _pathBmp;  //Path del fichero de la imagen
    private String _pathFlSel;  //Path de Fichero seleccionado desde FileBrowser
    private String _nombreFichero;  //Nombre original del Fichero

    private boolean _imgCambiada = false;
    private boolean _imgRotada = false;
    private boolean _flNoImg = false;

    private long _lImgClick = 0;


    private boolean _esFirma = false;



    public void RotarFoto()
    {
        try {
            ImageView img = findViewById(R.id.imgFl);

            if (img == null)
                return;

            if (img.getDrawable() == null) {
                if (_currentNumFl != 0 && _flNoImg == true || _pathFlSel.equals("")==false) {

                    String pathFichero = "";
                    String nombreFichero = "";
                    if (_pathFlSel.equals("")) {
                        for (ObjParteServicioFichero p : _objParteServicio.Ficheros) {
                            if (p.NumFichero == _currentNumFl) {
                                pathFichero = p.RutaFichero;
                                nombreFichero = p.NombreFichero;

                                if (_ParteServCompl == true) {
                                    //Abrir  fichero adjunto
                                    AbrirFicheroParteServCompletado(p.rowguid);
                                    return;
                                }
                            }
                        }
                    }
                    else
                        pathFichero = _pathFlSel;

                    if (pathFichero.equals("") == false) {
                        //abrir
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);

                        File f = new File(pathFichero);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            uri = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", f);
                        else
                            uri = Uri.fromFile(new File(pathFichero));

                        if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                            i.setDataAndType(uri, "application/pdf");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))
                            i.setDataAndType(uri, "image/jpg");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png"))
                            i.setDataAndType(uri, "image/png");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc"))
                            i.setDataAndType(uri, "application/msword");
                        else if (nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx"))
                            i.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        else
                            i.setData(uri);
                        startActivity(i);
                    }
                }
                return;
            }

            if (_ParteServCompl == true)
                return;

            Bitmap map = _currentBmp;
            if (map == null) {
                BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
                map = bd.getBitmap();
            }

            if (map != null) {
                //rotar
                final Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap b_aux = Bitmap.createScaledBitmap(map, map.getWidth(), map.getHeight(),true);
                map.recycle(); map = null;
                System.gc();

                Bitmap b_rot = Bitmap.createBitmap (b_aux , 0, 0, b_aux .getWidth(), b_aux .getHeight(), matrix, true);
                b_aux.recycle();
                img.setImageBitmap(b_rot);

                _imgCambiada = true;
                _imgRotada = true;
            }

        }catch (Exception ex){
            _app.Log().LogError("Error ActivityDetallePartesServicios.RotarFoto.",ex);
        }
        finally {
            try{
                System.gc();
            }catch (Exception ex){}
        }


    }


    private void SeleccionarFichero() {
        try {

            SimpleFileDialog FileSaveDialog = new SimpleFileDialog(ActivityDetallePartesServicios.this, "FileOpen",
                    new SimpleFileDialog.SimpleFileDialogListener()
                    {
                        @Override
                        public void onChosenDir(String chosenDir) {
                            FicheroSeleccionado(chosenDir);

                        }
                    });

            FileSaveDialog.default_file_name = "";
            FileSaveDialog.chooseFile_or_Dir();

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.SeleccionarFichero.",ex,true);
        }
    }

    //Fichero seleccionado desde Browser
    private void FicheroSeleccionado(String pathF) {
        try {

            if (pathF.equals("")) return;
            File fl = new File(pathF);
            if (fl.exists() == false)
                return;

            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma=false;


            String ext =  pathF.substring(pathF.lastIndexOf(".") + 1);
            ext = ext.toLowerCase(Locale.FRENCH);
            if (!(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("bmp") || ext.equals("png")) )
                _flNoImg = true;
            else
                _flNoImg = false;

            ImageButton bt = findViewById(R.id.btFlGuardar);
            if (bt != null)
                bt.setEnabled(true);

            EditText tx = findViewById(R.id.txtFlNomb);
            if (tx != null ) {
                tx.setText("");
                tx.setEnabled(true);
            }

            ImageButton bt2 = findViewById(R.id.btFlGuardar2);
            if (bt2 != null)
                bt2.setEnabled(true);


            EditText tx2 = findViewById(R.id.txtFlNomb2);
            if (tx2 != null ) {
                tx2.setText("");
                tx2.setEnabled(true);
            }

            if (_flNoImg == false) {
                _pathBmp=pathF;
                _nombreFichero = "";

                ImageView img = findViewById(R.id.imgFl);
                if (img != null) {
                    Bitmap b_aux = CargarFicheroImagen(_pathBmp);

                    if (img.getDrawable()!= null)
                    {
                        BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
                        Bitmap b = bd.getBitmap();
                        if (b!=null)
                            b.recycle();
                    }
                    System.gc();

                    img.setImageBitmap(b_aux);
                }
            }
            else {
                _pathFlSel = pathF;

                String fileName = pathF.substring(pathF.lastIndexOf("/") + 1);
                if (tx != null )
                    tx.setText(fileName);
                if (tx2 != null )
                    tx2.setText(fileName);
            }
        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FicheroSeleccionado.",ex,true);
        }

    }

    private void FicheroCompartido(Uri uri){

        if (uri ==null)
            return;

        try {
            String fileName = uri.getPath();

            File fl = new File(fileName);
            if (fl.exists() == false)
                return;

            FicheroSeleccionado(fileName);

            if (mTabHost == null) return;

            if (mTabHost.getTabWidget().getChildTabViewAt(5).getVisibility() != View.GONE)  //fotos
                mTabHost.setCurrentTab(5);

        }catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FicheroCompartido.",ex,true);
        }
    }


    private void AbrirFicheroParteServCompletado(String rowguid) {
        if (rowguid == null) return;

        if (rowguid.equals(""))
            return;

        try {
            String sql = "SELECT NombreFichero, Fichero, RutaFichero FROM Partes_Servicios_Completados_Ficheros " +
                    " WHERE rowguid = '" + rowguid.replace("'", "''") + "' AND NombreFichero <> '' ";

            rowTable rT = getApp().dbHelp().ExecuteDataRow(sql);
            if (rT == null)
                return;

            String fileName = rT.getString(0);
            if (fileName.equals(""))
                return;
            if (fileName.lastIndexOf(".") <= 0)
                return;

            boolean usarRutaFl = false;
            String pathFl = rT.getString(2);

            try {
                if (pathFl.equals("") == false) {
                    File fi = new File(pathFl);

                    if (fi.exists()) {
                        usarRutaFl = true;
                    } else {
                        //NO existe: acceder si carpeta distinta
                        if (pathFl.lastIndexOf("/") <= 0)
                            usarRutaFl = false;
                        else {
                            String carpeta = getApp().CarpetaFicheros();
                            String nombreFichero = pathFl.substring(pathFl.lastIndexOf("/") + 1);
                            String pathAlt = carpeta + "/" + nombreFichero;
                            fi = new File(pathAlt);

                            if (fi.exists() == true) {
                                pathFl = pathAlt;
                                usarRutaFl = true;
                            }
                        }
                    }
                }
            }catch (Exception e){
                usarRutaFl = false;
            }


            //Fichero temp en carpeta de cache
            int pos2 = fileName.lastIndexOf(".");
            String nombreTemp = fileName.substring(0, pos2);
            String fileExt = fileName.substring(pos2).toLowerCase(Locale.FRANCE);

            File fCache = getApplicationContext().getCacheDir();
            File fl = null;

            if (usarRutaFl) {
                //Utilizar fichero en carpeta local
                FileInputStream FileStream = new FileInputStream(pathFl);

                fl = File.createTempFile(nombreTemp, fileExt, fCache);
                FileOutputStream fOut = new FileOutputStream(fl);

                byte[] buffer = new byte[1024];
                int len1 = 0;

                while ((len1 = FileStream.read(buffer)) > 0) {
                    fOut.write(buffer, 0, len1);
                }

                fOut.close();
                FileStream.close();
            }
            else {
                //Utilizar fichero en BD
                if (rT.isNull(1))
                    return;

                String strB64 = rT.getString(1);
                if (strB64.equals(""))
                    return;

                byte[] fBlob = Base64.decode(strB64, 0);

                if (fBlob == null)
                    return;

                if (fBlob.length <= 0)
                    return;

                fl = File.createTempFile(nombreTemp, fileExt, fCache);
                FileOutputStream fOut = new FileOutputStream(fl);
                fOut.write(fBlob);
                fOut.close();
            }


            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri fUri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fl);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fileName.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                intent.setDataAndType(fUri, "application/pdf");
            else
                intent.setData(fUri);

            try {
                //Conceder lectura a las apps que pueden abrir el fichero
                PackageManager pm = getApplicationContext().getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList){
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission( packageName, fUri,  Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            catch(Exception e){
            }

            startActivity(intent);
            fl.deleteOnExit();
            return;

        }catch (Exception ex){
            if (_app != null)
                _app.Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroServCompletado.",ex);
        }
    }

    private void AbrirFicheroFoto() {
        try {
            if (_pathBmp == null)
                return;
            if (_pathBmp.equals(""))
                return;

            String NombreFichero = _pathBmp;

            String fileName;
            String sufijo = "";

            if (NombreFichero.lastIndexOf("/") > 0)
                NombreFichero = NombreFichero.substring(NombreFichero.lastIndexOf("/") + 1);

            if (NombreFichero.lastIndexOf(".") > 0) {
                sufijo = NombreFichero.substring(NombreFichero.lastIndexOf("."));
                fileName = NombreFichero.substring(0, NombreFichero.lastIndexOf("."));
            }
            else
                fileName = NombreFichero;


            File fCache = getApplicationContext().getCacheDir();
            FileInputStream FileStream = null;

            FileStream = new FileInputStream(_pathBmp);

            File fl = File.createTempFile(fileName, sufijo, fCache);
            FileOutputStream fOut = new FileOutputStream(fl);

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = FileStream.read(buffer)) > 0) {
                fOut.write(buffer, 0, len1);
            }

            fOut.close();
            FileStream.close();
            FileStream = null;


            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri fUri = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", fl);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (sufijo.equals("") && _nombreFichero.equals("")==false) {
                if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf"))
                    intent.setDataAndType(fUri, "application/pdf");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || _nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg"))
                    intent.setDataAndType(fUri, "image/jpg");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png"))
                    intent.setDataAndType(fUri, "image/png");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc"))
                    intent.setDataAndType(fUri, "application/msword");
                else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx"))
                    intent.setDataAndType(fUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                else
                    intent.setData(fUri);
            }
            else
                intent.setData(fUri);

            try {
                //Conceder lectura a las apps que pueden abrir el fichero
                PackageManager pm = getApplicationContext().getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList){
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission( packageName, fUri,  Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            catch(Exception e){
            }

            startActivity(intent);
            fl.deleteOnExit();
            return;

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.AbrirFicheroFoto.",ex);
        }
    }


    //clic en foto/fichero: Comprobar si doble clic
    private void RotarFotoDiferido() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_lImgClick > 0) {
                    //Click en imagen
                    if ((SystemClock.elapsedRealtime() - _lImgClick) > 600) {
                        _lImgClick = 0;
                        RotarFoto();
                    }
                }
            }
        }, 601);

    }


    private void moveFile(File inputFile, File outputFile) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (inputFile == null || outputFile == null)
                return;
            if (inputFile.exists() == false)
                return;

            fos = new FileOutputStream(outputFile);  //Destino
            outChannel = fos.getChannel();

            fis = new FileInputStream(inputFile); //Origen
            inChannel = fis.getChannel();

            /* Transfer contents of one channel to the other. */
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();

            inputFile.delete();

        }catch (Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.moveFile.",ex);

        }
        finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    private void GuardarParteServicioPersistente() {
        try {
            if (_objParteServicio == null)
                return;

            if (_cerrarAct == true)
                return;

            if (_ParteServCompl == true)
                return;

            if (_objParteServicio.Numero <= 0)
                return;


            String txt = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

            FileOutputStream fos = getApplicationContext().openFileOutput(txt, getApplicationContext().MODE_PRIVATE);

            ObjectOutputStream os =
                    new ObjectOutputStream(fos);
            os.writeObject(_objParteServicio);
            os.close();
            fos.close();

        }
        catch(NotSerializableException ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicioPersistente(0).",ex);
        }
        catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarParteServicioPersistente.",ex);
        }
    }

    private void RecuperarParteServicioPersistente() {
        RecuperarParteServicioPersistente(false);
    }
    private void RecuperarParteServicioPersistente(boolean BotonRefrescar) {
        if (_objParteServicio == null)
            return;

        if (_cerrarAct == true)
            return;

        if (_ParteServCompl == true)
            return;

        if (_objParteServicio.Numero <= 0)
            return;


        String txt = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

        FileInputStream fis = null;
        ObjectInputStream is = null;


        try {
            //Con estado de instancia guardado solo se recupera si parece un reinicio por falta de memoria
            if (_InstanceState == true  && BotonRefrescar==false) {
                boolean posibleLowMem = false;
                long lapsAppTime = SystemClock.elapsedRealtime() - getApp().timeAppStart();

                if (lapsAppTime < 2000 && getApp().MainActInit() == false) {
                    posibleLowMem = true;
                    getApp().Log().LogError("ActivityDetallePartesServicios.RecuperarTareaPersistente; Poslbie Error LowMem;", null);
                    getApp().myToast("ActivityDetallePartesServicios.RecuperarTareaPersistente; Poslbie Error LowMem;");
                } else {
                    if ((SystemClock.elapsedRealtime() - getApp().timeAppStart()) < 2000) {
                    }
                }

                if (posibleLowMem == false)
                    return;

            }


            if (getApplicationContext().getFileStreamPath(txt).exists() == false) {
                return;
            }

            fis = getApplicationContext().openFileInput(txt);
            is = new ObjectInputStream(fis);

            _objParteServicio = (ObjParteServicio) is.readObject();

            is.close();
            fis.close();

            if (_objParteServicio==null)
                return;


            CargarGridPartesServicios();

            CargarGridServicios();

            CargarGridIncidencias();

            CargarGridMaterialesUtilizados();

            CargarGridMaterialesRetirados();

            CargarGridReparaciones();

            CargarGridFicheros_TipoServ();
            CargarGridFicheros_Sitio();

            RellenarFicheros();

            return;

        }
        catch(NotSerializableException ex){

            try{
                if (is != null) is.close();
                if (fis != null) fis.close();

                File f = getApplicationContext().getFileStreamPath(txt);
                if (f.exists()) f.delete();

            }catch(Exception ex1){ }

            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente(1).",ex);
        }
        catch(EOFException ex){
            try{
                if (is != null) is.close();
                if (fis != null) fis.close();

                File f = getApplicationContext().getFileStreamPath(txt);
                if (f.exists()) f.delete();
            }catch(Exception ex1){ }

            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente(0).",ex);
        }
        catch(Exception ex){
            getApp().Log().LogError("Error ActivityDetallePartesServicios.RecuperarParteServicioPersistente.",ex);
        }
    }



    public void MostrarAltaServicio(){
        try {
            int id_Sitio = _objParteServicio.CodigoSitio;

            if (_crear_servc==false && id_Sitio < 0)
                return;

            if (_bloqSvcSinLoc == true && getApp().ServicioLocalizacionActivo()==false)
            {
                DialogoSinLocalizacion();
                return;
            }


            Intent i = new Intent(this, ServicioModActivity.class);

            if (id_Sitio >=0)
                i.putExtra("IdSitio", id_Sitio);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarAltaServicio.",ex);
        }
    }



}
