package syrador.ad.cleantec.plagas;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SimpleFileDialog;
import syrador.ad.cleantec.rowTable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for the detail of a pest-control service record. Handles attached files
 * and photos: showing, rotating, selecting, opening and persisting the record.
 */
public class ActivityPlagasDetalle extends BaseActivity {

    private int _currentNumFl; //Fichero seleccionado por click en una grid

    private boolean _imgCambiada, _imgRotada; //indica si se ha cambiado la imagen
    private Bitmap _currentBmp; //foto seleccionada
    private String _pathBmp; //path de la foto seleccionada

    private String _pathFlSel; //path de otro tipo de fichero seleccionado
    private boolean _flNoImg, _esFirma; //indica el tipo de fichero

    /**
     * 0 means no pending press.
     */
    private long _lImgClick; //indica la hora del ultimo click en la imagen (para el click Largo en la img)

    /**
     * Has two roles. With no image drawn, it opens the selected non-image file in an external
     * viewer. Otherwise it rotates the shown bitmap 90 degrees and marks it as changed and
     * rotated.
     */
    public void RotarFoto() {
        try {
            ImageView imgFl = findViewById(R.id.imgFl);
            if (imgFl == null) return;

            if (imgFl.getDrawable() == null) {
                // Nothing to open unless a path was picked from disk, or a grid file that is not
                // an image is selected. _pathFlSel is compared with equals, so it must not be null
                // here.
                if ((_currentNumFl == 0 || !_flNoImg) && _pathFlSel.equals("")) return;

                String pathFl = "", nomFl = "";
                // A path picked from disk takes priority over the grid. In that case nomFl stays
                // empty, so the intent below gets no MIME type.
                if (_pathFlSel.equals("")) {
                    for (ObjParteServicioFichero fl : _objParteServicio.Ficheros) {
                        if (fl.NumFichero == _currentNumFl) {
                            pathFl = fl.RutaFichero;
                            nomFl = fl.NombreFichero;

                            // Files of a completed record are read from the database table, so the
                            // local-path handling below is skipped.
                            if (_ParteServCompl) {
                                AbrirFicheroParteServCompletado(fl.rowguid);
                                return;
                            }
                        }
                    }
                } else
                    pathFl = _pathFlSel;

                if (!pathFl.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File documents = new File(pathFl);

                    Uri path_context;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        path_context = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", documents);
                    } else {
                        path_context = Uri.fromFile(documents);
                    }

                    // The MIME type comes from the lower-cased name. Unknown extensions get only
                    // the URI, and the viewer picks the type.
                    if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                        intent.setDataAndType(path_context, "application/pdf");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".jpg") || nomFl.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                        intent.setDataAndType(path_context, "image/jpg");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                        intent.setDataAndType(path_context, "image/png");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                        intent.setDataAndType(path_context, "application/msword");
                    } else if (nomFl.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                        intent.setDataAndType(path_context, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    } else {
                        intent.setData(path_context);
                    }
                    startActivity(intent);
                }

                return;
            }

            // Completed records are read-only, so their images are never rotated.
            if (_ParteServCompl) return;

            Bitmap _currentImg = _currentBmp;
            if (_currentImg == null) _currentImg = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
            if (_currentImg == null) return;

            // Each call adds 90 degrees and swaps the sides: 800x600 becomes 600x800. Four calls
            // give back the first orientation.
            Matrix matrix = new Matrix();
            matrix.postRotate(90f);

            //Rotar la imagen

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(_currentImg, _currentImg.getWidth(), _currentImg.getHeight(), true);

            // The source is released before the rotated bitmap is created, to lower peak memory
            // while both copies would exist.
            _currentImg.recycle();
            System.gc();

            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            scaledBitmap.recycle();

            imgFl.setImageBitmap(rotatedBitmap);
            _imgCambiada = true;
            _imgRotada = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.RotarFoto.", ex);
        } finally {
            try {
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The chosen path goes to FicheroSeleccionado. An empty path is ignored there.
     */
    private void SeleccionarFichero() {
        try {
            SimpleFileDialog FileOpenDialog = new SimpleFileDialog(this, "FileOpen", new SimpleFileDialog.SimpleFileDialogListener() {
                @Override
                public void onChosenDir(String chosenDir) {
                    FicheroSeleccionado(chosenDir);
                }
            });
            FileOpenDialog.default_file_name = "";
            FileOpenDialog.chooseFile_or_Dir();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.SeleccionarFichero.", ex, true);
        }
    }

    /**
     * Picking a file clears the grid selection (_currentNumFl = 0) and the signature flag. The
     * extension decides between image and other file. For example, "/sdcard/a.JPG" gives "jpg",
     * which is an image. A path with no dot takes the whole lower-cased path as its extension and
     * counts as a non-image.
     */
    private void FicheroSeleccionado(String filePath) {
        try {
            if (filePath.equals("")) return;
            File file = new File(filePath);
            if (!file.exists()) return;

            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma = false;
            String fileExt = filePath.substring((filePath.lastIndexOf(".") + 1)).toLowerCase(Locale.FRENCH);
            if (fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("gif") || fileExt.equals("bmp") || fileExt.equals("png")) {
                _flNoImg = false;
            } else {
                _flNoImg = true;
            }

            ImageButton imgButton = findViewById(R.id.btFlGuardar);
            if (imgButton != null) imgButton.setEnabled(true);

            //---Control 1---
            EditText tNombreFl = findViewById(R.id.txtFlNomb);
            // Both name fields and both save buttons are reset and enabled, so either control can
            // save the new file.
            if (tNombreFl != null) {
                tNombreFl.setText("");
                tNombreFl.setEnabled(true);
            }
            //---Control 2---

            ImageButton imgButton2 = findViewById(R.id.btFlGuardar2);
            if (imgButton2 != null) imgButton2.setEnabled(true);
            EditText tNombreFl2 = findViewById(R.id.txtFlNomb2);
            if (tNombreFl2 != null) {
                tNombreFl2.setText("");
                tNombreFl2.setEnabled(true);
            }
            //-----

            if (!_flNoImg) {
                _pathBmp = filePath;
                // The name is cleared so AbrirFicheroFoto leaves the type to the viewer.
                _nombreFichero = "";

                ImageView imgFl = findViewById(R.id.imgFl);
                if (imgFl == null) return;

                Bitmap src = CargarFicheroImagen(_pathBmp);

                //**** IMPORTANTE para liberar la memoria
                if (imgFl.getDrawable() != null) {
                    Bitmap toRecycle = ((BitmapDrawable) imgFl.getDrawable()).getBitmap();
                    if (toRecycle != null) toRecycle.recycle();

                }
                System.gc();

                imgFl.setImageBitmap(src);
            } else {
                // For non-image files only the path and the name after the last '/' are kept. The
                // image view is left as it was.
                _pathFlSel = filePath;
                String fileName = filePath.substring((_pathFlSel.lastIndexOf("/") + 1));
                if (tNombreFl != null) tNombreFl.setText(fileName);
                if (tNombreFl2 != null) tNombreFl2.setText(fileName);
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.FicheroSeleccionado.", ex, true);
        }
    }

    /**
     * Works only when the URI path is a real file path. Tab 4 is selected only if its tab view is
     * not GONE.
     */
    private void FicheroCompartido(Uri URIFile) {
        if (URIFile == null) return;

        try {
            File file = new File(URIFile.getPath());
            if (!file.exists()) return;

            FicheroSeleccionado(URIFile.getPath());

            mTabHost = findViewById(R.id.tabhost);
            if (mTabHost == null) return;
            if (mTabHost.getTabWidget().getChildTabViewAt(4).getVisibility() != View.GONE)
                mTabHost.setCurrentTab(4);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.FicheroCompartido.", ex, true);
        }
    }

    private void AbrirFicheroParteServCompletado(String rowguid) {
        if (rowguid == null) return;
        if (rowguid.equals("")) return;

        try {
            String fileName, filePath = "", sqlSelect;
            boolean existFileCache = false;

            // Single quotes are doubled to keep the value inside the SQL literal: a'b becomes
            // 'a''b'.
            sqlSelect = "SELECT NombreFichero, Fichero, RutaFichero FROM Partes_Servicios_Completados_Ficheros  WHERE rowguid = '" + rowguid.replace("'", "''") + "' AND NombreFichero <> '' ";
            rowTable row = getApp().dbHelp().ExecuteDataRow(sqlSelect);
            if (row == null) return;

            fileName = row.getString(0);
            // The name needs an extension and at least one character before the dot. "x.pdf"
            // passes, ".pdf" returns.
            if (fileName.equals("") || fileName.lastIndexOf(".") <= 0) return;

            //---buscar el fichero en cache por si ya se ha descargado
            filePath = row.getString(2);
            try {
                if (!filePath.equals("")) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (filePath.lastIndexOf("/") > 0)
                            filePath = getApp().CarpetaFicheros() + "/" + filePath.substring((filePath.lastIndexOf("/") + 1));
                        else
                            filePath = "";

                        if (filePath.equals("")) {
                            existFileCache = false;
                        } else {
                            file = new File(filePath);
                            existFileCache = file.exists();
                        }
                    } else {
                        existFileCache = true;
                    }
                }
            } catch (Exception ignored) {
            }
            //---

            String file_Fn = fileName.substring(0, fileName.lastIndexOf("."));
            String file_Ext = fileName.substring(fileName.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File documents = getApplicationContext().getCacheDir();
            if (existFileCache) {
                FileInputStream in = new FileInputStream(filePath);
                // File.createTempFile needs a prefix of at least three characters. A name like
                // "ab.pdf" ends in the outer catch and nothing opens.
                documents = File.createTempFile(file_Fn, file_Ext, documents);
                FileOutputStream out = new FileOutputStream(documents);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
                out.close();
                in.close();
            } else {
                if (row.isNull(1)) return;
                String fileData = row.getString(1);
                if (fileData.equals("")) return;

                byte[] buf = Base64.decode(fileData, 0);
                if (buf == null) return;
                if (buf.length <= 0) return;

                documents = File.createTempFile(file_Fn, file_Ext, documents);
                FileOutputStream os = new FileOutputStream(documents);
                os.write(buf);
                os.close();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A FileProvider URI is always used here, whatever the SDK. Read access goes through
            // the flag and is also granted to each package that can handle the intent.
            Uri path_context = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", documents);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (fileName.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent.setDataAndType(path_context, "application/pdf");
            } else {
                intent.setData(path_context);
            }

            try {
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, path_context, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }

            startActivity(intent);
            // The viewer reads the copy after startActivity returns, so it is only marked for
            // deletion when the VM exits.
            documents.deleteOnExit();

        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroServCompletado.", ex);
        }
    }

    /**
     * Copies _pathBmp into the cache directory and opens the copy. For example, "/x/IMG_1.jpg"
     * gives prefix "IMG_1" and suffix ".jpg".
     */
    private void AbrirFicheroFoto() {
        try {
            if (_pathBmp == null) return;
            if (_pathBmp.equals("")) return;

            String file_Fn = _pathBmp;
            if (_pathBmp.lastIndexOf("/") > 0)
                file_Fn = _pathBmp.substring((_pathBmp.lastIndexOf("/") + 1));
            String file_Ext = "";
            if (file_Fn.lastIndexOf(".") > 0) {
                file_Ext = file_Fn.substring(file_Fn.lastIndexOf("."));
                file_Fn = file_Fn.substring(0, file_Fn.lastIndexOf("."));
            }

            File documents = getApplicationContext().getCacheDir();
            FileInputStream in = new FileInputStream(_pathBmp);
            documents = File.createTempFile(file_Fn, file_Ext, documents);
            FileOutputStream out = new FileOutputStream(documents);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            out.close();
            in.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path_context = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", documents);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // An explicit type is set only when the copy has no extension and _nombreFichero is
            // known. Otherwise the viewer infers the type from the URI.
            if (!file_Ext.equals("") || _nombreFichero.equals("")) {
                intent.setData(path_context);
            } else {
                if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                    intent.setDataAndType(path_context, "application/pdf");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || _nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                    intent.setDataAndType(path_context, "image/jpg");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                    intent.setDataAndType(path_context, "image/png");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                    intent.setDataAndType(path_context, "application/msword");
                } else if (_nombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                    intent.setDataAndType(path_context, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else {
                    intent.setData(path_context);
                }
            }

            try {
                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, path_context, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }

            startActivity(intent);
            documents.deleteOnExit();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.AbrirFicheroFoto.", ex);
        }
    }

    /**
     * Emulates a long press. After 601 ms it rotates only if _lImgClick is still set and more than
     * 600 ms have passed. Setting _lImgClick to 0 cancels the rotation. The no-argument Handler
     * binds to the calling thread's looper, so this must run on the UI thread.
     */
    private void RotarFotoDiferido() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_lImgClick > 0 && (SystemClock.elapsedRealtime() - _lImgClick) > 600l) {
                    // Cleared first so one press gives one rotation.
                    _lImgClick = 0;
                    RotarFoto();
                }
            }
        }, 601l);
    }

    //para obtener la ruta del fichero
    private String getRealPathFromDocumentUri(Uri uri) {
        if (uri == null) return "";

        String filePath = "";
        String wholeID = "";

        //obtengo los ultimos caracteres numericos
        Pattern p = Pattern.compile("(\\d+)$");
        Matcher m = p.matcher(uri.toString());
        if (!m.find()) return "";
        wholeID = m.group();
        String col[] = {MediaStore.Images.Media.DATA};

        Cursor cursor = getApplicationContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col, MediaStore.Images.Media._ID + "=?",
                        new String[]{wholeID}, null);
        int columnIndex = cursor.getColumnIndex(col[0]);
        if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * Writes to app-private storage as "objParteServicio" + Serie + "-" + Numero + ".ser". For
     * example, Serie "A" and Numero 15 give "objParteServicioA-15.ser". The name must match the
     * one built in RecuperarParteServicioPersistente. ObjParteServicio and everything it
     * references must be Serializable.
     */
    private void GuardarParteServicioPersistente() {
        try {
            if (_objParteServicio == null) return;
            if (_cerrarAct) return;
            if (_ParteServCompl) return;
            if (_objParteServicio.Numero <= 0) return;

            String file = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";
            FileOutputStream fos = getApplicationContext().openFileOutput(file, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(_objParteServicio);
            oos.close();
            fos.close();
        } catch (NotSerializableException ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicioPersistente(0).", ex);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicioPersistente.", ex);
        }
    }

    private void RecuperarParteServicioPersistente() {
        RecuperarParteServicioPersistente(false);
    }

    /**
     * Force reads the file even when the activity was restored from saved instance state.
     */
    private void RecuperarParteServicioPersistente(boolean Force) {
        try {
            if (_objParteServicio == null) return;
            if (_cerrarAct) return;
            if (_ParteServCompl) return;
            if (_objParteServicio.Numero <= 0) return;

            FileInputStream fis = null;
            ObjectInputStream ois = null;

            String file = "objParteServicio" + _objParteServicio.Serie + "-" + _objParteServicio.Numero + ".ser";

            try {
                if (_InstanceState && !Force) return;

                File f = getApplicationContext().getFileStreamPath(file);
                if (!f.exists()) return;

                fis = getApplicationContext().openFileInput(file);
                ois = new ObjectInputStream(fis);

                // The record is replaced by a new instance, so every grid is reloaded from it
                // below.
                _objParteServicio = (ObjParteServicio) ois.readObject();

                ois.close();
                fis.close();

                if (_objParteServicio == null) return;

                CargarGridPartesServicios();
                CargarGridActividades();
                CargarGridIncidencias();
                RellenarFicheros();
                CargarGridFicheros_TipoServ();
                CargarGridFicheros_Sitio();

            } catch (EOFException ex) //se ha guardado sin acabar de serializar el objeto
            {
                try {
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                    File f = getApplicationContext().getFileStreamPath(file);
                    if (f.exists()) f.delete();
                } catch (Exception ignored) {
                }
                getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente(0).", ex);
            } catch (NotSerializableException ex) {
                try {
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                    File f = getApplicationContext().getFileStreamPath(file);
                    if (f.exists()) f.delete();
                } catch (Exception ignored) {
                }
                getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente(1).", ex);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.RecuperarParteServicioPersistente.", ex);
        }

    }

    /**
     * Both buttons share one listener, so it must check which button was pressed.
     */
    private void MostrarDialogoReiniciarDiagnostico() {
        try {
            AlertDialog.Builder dialogConfirmar = new AlertDialog.Builder(this);
            dialogConfirmar.setMessage("¿Desea Reiniciar el diagnóstico?")
                    .setPositiveButton("Si", resultReiniciarDiagnostico)
                    .setNegativeButton("No", resultReiniciarDiagnostico)
                    .show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoReiniciarDiagnostico.", ex);
        }
    }

    /**
     * Numero <= 0 disables saving and restoring the record to file.
     */
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    /**
     * When true, the record is read-only. Its files open from the database, and rotation and
     * persistence are skipped.
     */
    private boolean _ParteServCompl = false;

    private boolean _cerrarAct = false, _InstanceState = false;

    /**
     * Any value but 0 is the NumFichero of the file selected in the grid. 0 means no grid file is
     * selected.
     */
    private String _nombreFichero;

    DialogInterface.OnClickListener resultReiniciarDiagnostico;
}
