package syrador.ad.cleantec;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for one or more selected service reports. It handles the results of camera, signature,
 * contact, lot-scan, questionnaire and barcode activities, and the confirmations for cancelling
 * and finishing.
 */
public class ActivityDetallePartesServicios extends BaseActivity {

    private ObjParteServicio _objParteServicio = new ObjParteServicio();

    private ArrayList<String> partesServiciosSeleccionados = null;
    private int _currentCodigoProductoMaterialUtilizado;
    private int _currentCodigoProductoMaterialRetirado;
    private boolean _guarFotSinConf;
    private Dialog _diagCodSegAdic;

    DialogInterface.OnClickListener resultCancelar;

    DialogInterface.OnClickListener resultContinuarMaterialesUnidadesCero;

    DialogInterface.OnClickListener resultFinPartesServicios;

    private boolean _imgCambiada;
    private boolean _imgRotada;
    private int _currentNumFl;

    private String _pathBmp;
    private String _pathBmp11;
    private boolean _OpenCamera11;
    private String _pathScan;
    private boolean _esFirma;
    private boolean _flNoImg;

    private String _nombreFichero;

    /**
     * Dispatches on requestCode. Any exception in a branch is caught and logged at the end, so the
     * rest of that branch (including its final save call) does not run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            // requestCode == 2501 Busqueda Materiales utilizados. Encontrado.
            // requestCode == 2502 Busqueda Materiales retirados  Encontrado.
            // requestCode == 2602 Busqueda Respuestas Catalogo   Encontrado.
            // requestCode == 2701 Código barras Busqueda Respuestas Catalogo   Encontrado.
            // requestCode == 2702 Código barras generico Encontrado.
            // requestCode == 2703 Código barras generico Escrito Manualmente.

            if (requestCode == 1887) {

                // BARCODE
                if (resultCode + 0 == Activity.RESULT_OK && !_pathScan.equals("")) {

                    // Foto capturada.
                    String rawResult = "";
                    if (data != null) rawResult = data.getIntExtra("RESPONSE_CODE", -1) + "";

                    File fileScanCamera = new File(_pathScan);
                    fileScanCamera.exists();

                } else if (resultCode + 0 == Activity.RESULT_FIRST_USER) {

                    String rawResult = "";
                    if (data != null) rawResult = data.getIntExtra("RESPONSE_CODE", -1) + "";
                }

            }

            // Foto capturada.
            else if (requestCode == 1888 && resultCode == Activity.RESULT_OK && (data != null || !_pathBmp.equals(""))) {

                Bitmap bitmap = null;
                // With _OpenCamera11 and a "data" extra, the returned bitmap is written to
                // _pathBmp as JPEG at quality 85. With no intent, the camera wrote to _pathBmp11,
                // which is moved to _pathBmp.
                if (data != null) {

                    if (_OpenCamera11) {

                        if (data.hasExtra("data")) {

                            bitmap = (Bitmap) data.getExtras().get("data");
                            FileOutputStream output = new FileOutputStream(_pathBmp);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                            output.flush();
                            output.close();
                        }
                    }
                } else {

                    if (_OpenCamera11  && !_pathBmp11.equals("")) {

                        File InputFile = new File(_pathBmp11);

                        File OutFile = new File(_pathBmp);
                        moveFile(InputFile, OutFile);
                        // A missing or zero-length result clears _pathBmp, and an empty file is
                        // deleted. Later steps then skip the file and fall back to the bitmap in
                        // the intent.
                        if (!OutFile.exists()) _pathBmp = ""; else {
                            if (OutFile.length() <= 0) {
                                _pathBmp = "";
                                OutFile.delete();
                            }
                        }

                    }
                }

                // When Term_FotosEnMemoriaApp is set, the photo is moved into the app's capture
                // folder. The substring keeps the leading slash, e.g. "/dir/123.jpg" becomes
                // CarpetaAppCapturas() + "/123.jpg". _pathBmp and _nombreFichero change only if
                // the move succeeds.
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")) {

                    File original = new File(_pathBmp);
                    if (original.exists()) {
                        String carpetaAppCapturas = getApp().CarpetaAppCapturas();
                        carpetaAppCapturas += _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                        File destino = new File(carpetaAppCapturas);
                        boolean moveFile = getApp().MoveFile(original, destino);
                        if (moveFile) {

                            _pathBmp = carpetaAppCapturas;
                            _nombreFichero = "";
                        }
                    }
                }

                // Reduced before loading, so the displayed bitmap matches the stored file.
                if (!_pathBmp.equals("")) _app.ReducirImagen(_pathBmp);

                ImageView imageView = (ImageView) findViewById(R.id.imgFl);
                ImageView imageView2 = (ImageView) findViewById(R.id.imgFl2);

                if (imageView != null) {

                    // The file at _pathBmp takes precedence. The bitmap in the intent extras is
                    // used only when no path remains.
                    if (!_pathBmp.equals("")) {
                        // Cargo imagen de path definido.
                        bitmap = CargarFicheroImagen(_pathBmp);
                    }
                    else if (data != null) {
                        // Cargo directamente imagen recibida.
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }

                    // The previous bitmap is recycled before the new one is set. This assumes the
                    // view currently holds a BitmapDrawable.
                    if (imageView.getDrawable() != null) {

                        BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bmp = bmpVieja.getBitmap();

                        if (bmp != null) {

                            bmp.recycle();
                        }
                    }

                    System.gc();
                    imageView.setImageBitmap(bitmap);

                    // The capture is treated as a new, unsaved, unrotated photo that is not a
                    // signature, with _currentNumFl set to 0 before any save call.
                    _imgCambiada = true;
                    _imgRotada = false;
                    _currentNumFl = 0;
                    _esFirma = false;
                    _flNoImg = false;

                    ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                    if (btFl != null) btFl.setEnabled(true);

                    EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                    if (txtNom != null) {
                        txtNom.setText("");
                        txtNom.setEnabled(true);
                    }

                    // Saved immediately only when _guarFotSinConf is set. Otherwise the enabled
                    // btFlGuardar button is left for the user.
                    if (_guarFotSinConf) {

                        GuardarFichero();
                    }
                }

            }

            // Foto capturada.
            else if (requestCode == 1885 && resultCode == Activity.RESULT_OK && (data != null || !_pathBmp.equals(""))) {

                Bitmap bitmap = null;
                if (data != null) {

                    if (_OpenCamera11) {

                        if (data.hasExtra("data")) {

                            bitmap = (Bitmap) data.getExtras().get("data");
                            FileOutputStream output = new FileOutputStream(_pathBmp);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                            output.flush();
                            output.close();
                        }
                    }
                } else {

                    // Unlike request 1888, the moved file is not checked here for existence or
                    // zero length.
                    if (_OpenCamera11 ) {

                        if (!_pathBmp11.equals("")) {

                            File InputFile = new File(_pathBmp11);
                            File OutFile = new File(_pathBmp);
                            moveFile(InputFile, OutFile);
                        }
                    }
                }

                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp) && !_pathBmp.equals("")) {

                    File original = new File(_pathBmp);
                    if (original.exists()) {
                        String carpetaAppCapturas = getApp().CarpetaAppCapturas();
                        carpetaAppCapturas += _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                        File destino = new File(carpetaAppCapturas);
                        boolean moveFile = getApp().MoveFile(original, destino);
                        if (moveFile) {

                            _pathBmp = carpetaAppCapturas;
                            _nombreFichero = "";
                        }
                    }
                }

                if (!_pathBmp.equals("")) _app.ReducirImagen(_pathBmp);

                // Only imgFl is updated for this request; imgFl2 is not.
                ImageView imageView = (ImageView) findViewById(R.id.imgFl);

                // Foto de incidencia.
                if (imageView != null) {

                    if (!_pathBmp.equals("")) {
                        // Cargo imagen de path definido.
                        bitmap = CargarFicheroImagen(_pathBmp);
                    }
                    else if (data != null) {
                        // Cargo directamente imagen recibida.
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }

                    if (imageView.getDrawable() != null) {

                        BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bmp = bmpVieja.getBitmap();

                        if (bmp != null) {

                            bmp.recycle();
                        }
                    }

                    System.gc();
                    imageView.setImageBitmap(bitmap);

                    _imgCambiada = true;
                    _imgRotada = false;
                    _currentNumFl = 0;
                    _esFirma = false;
                    _flNoImg = false;

                    ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                    if (btFl != null) btFl.setEnabled(true);

                    EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                    if (txtNom != null) {
                        txtNom.setText("");
                        txtNom.setEnabled(true);
                    }

                    // Se guarda la foto automáticamente al tomarla.
                    GuardarFichero();

                    GuardarIncidencia(_currentNumFl);

                }
            }

            // Firma capturada.
            else if (requestCode == 1889 && resultCode == Activity.RESULT_OK && data != null) {

                // "firma" carries the signature image bytes and "borrar_firma" an ObjTareaFichero
                // to delete. When both are present, the signature is stored and nothing is
                // deleted.
                Object firma = data.getExtras().get("firma");
                Object borrarFirma = data.getExtras().get("borrar_firma");

                if (firma != null) {

                    byte[] byteArray = (byte[]) firma;

                    ImageView imageView = (ImageView) findViewById(R.id.imgFl);

                    if (imageView != null) {


                        if (imageView.getDrawable() != null) {

                            BitmapDrawable bmpVieja = (BitmapDrawable) imageView.getDrawable();
                            Bitmap bmp = bmpVieja.getBitmap();

                            if (bmp != null) {

                                bmp.recycle();
                            }
                        }

                        System.gc();

                        // The file name is the current time to the second, as 14 digits plus
                        // ".png". The fixed locale keeps the digits independent of the device
                        // language.
                        String nombre = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".png";
                        _pathBmp = _app.CarpetaCapturas() + "/" + nombre;
                        _nombreFichero = "";

                        // The bytes are written to the file unchanged and decoded separately for
                        // display.
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(_pathBmp));
                        bufferedOutputStream.write(byteArray);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();

                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));

                        _imgCambiada = true;
                        _imgRotada = false;
                        _currentNumFl = 0;
                        _esFirma = true;
                        _flNoImg = false;

                        ImageButton btFl = (ImageButton) findViewById(R.id.btFlGuardar);
                        if (btFl != null) btFl.setEnabled(true);

                        EditText txtNom = (EditText) findViewById(R.id.txtFlNomb);
                        if (txtNom != null) {
                            txtNom.setText("");
                            txtNom.setEnabled(true);
                        }

                        // A signature is always saved immediately, with _esFirma true.
                        GuardarFichero();
                    }
                }
                else if (borrarFirma  != null) {

                    BorrarFichero(((ObjTareaFichero) borrarFirma).NumFichero);
                }

            }

            // Selector de contactos.
            else if (requestCode == 2302) {

                // The value is checked as numeric before parsing, so a non-numeric reply is
                // ignored instead of throwing.
                if (resultCode == Activity.RESULT_OK && data != null && getApp().isNumeric(data.getStringExtra("value"))) {

                    ModificarContacto(Integer.valueOf(Integer.parseInt(data.getStringExtra("value"))));
                }
            }

            // Crear contactos.
            else if (requestCode == 2303) {

                // The contact list is refreshed on both OK and cancel.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {

                    MostrarLContactos();
                }
            }

            // Scan Material Utilizado (resto lotes).
            else if (requestCode == 2501) {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    if (null != data.getStringArrayListExtra("LotesNumerosSerie")) {

                        ArrayList<String> serieLoteCantidad = data.getStringArrayListExtra("LotesNumerosSerie");

                        if (serieLoteCantidad != null) {

                            // Only lines of the current product with an empty RowIdServicio are
                            // merged. Each returned entry is "id;lote;serie;cantidad", e.g.
                            // "12;L7;SN01;3.5" gives Id 12, Lote "L7", NumeroSerie "SN01" and
                            // Cantidad 3.5. Entries with any other field count are ignored. A
                            // non-numeric id or quantity throws, which skips
                            // GuardarMaterialUtilizado.
                            for (ObjParteServicioProducto material : _objParteServicio.Productos) {

                                if (material.CodigoProducto == _currentCodigoProductoMaterialUtilizado  && material.RowIdServicio.length() == 0) {

                                    // Recuperar datos devueltos y añadir a modificados y luego a grabar.
                                    for (String datoLote : serieLoteCantidad) {

                                        String[] split = datoLote.split(";");
                                        if (split.length == 4) {

                                            int loteId = Integer.parseInt(split[0]);
                                            String loteNombre = split[1];
                                            String loteSerie = split[2];
                                            Double loteCantidad = Double.parseDouble(split[3]);

                                            // ModificadoUsuario marks a lot as matched during this
                                            // merge. An existing lot with the same Id is
                                            // overwritten only if it is not yet marked. A second
                                            // entry with the same Id therefore adds a new lot.
                                            // This relies on every lot being unmarked on entry.
                                            boolean bMod = false;
                                            for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                                if (loteNumerosSerie.Id == loteId && !loteNumerosSerie.ModificadoUsuario) {

                                                    loteNumerosSerie.IdParteServicio = material.IdParteServicio;
                                                    loteNumerosSerie.NumLinea = material.NumLinea;
                                                    loteNumerosSerie.Lote = loteNombre;
                                                    loteNumerosSerie.NumeroSerie = loteSerie;
                                                    loteNumerosSerie.Cantidad = loteCantidad;
                                                    loteNumerosSerie.ModificadoUsuario = true;
                                                    bMod = true;
                                                }
                                            }

                                            if (!bMod) {

                                                ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie = new ObjParteServicioProductoLoteNumeroSerie();
                                                loteNumeroSerie.IdParteServicio = material.IdParteServicio;
                                                loteNumeroSerie.NumLinea = material.NumLinea;
                                                loteNumeroSerie.Id = loteId;
                                                loteNumeroSerie.Lote = loteNombre;
                                                loteNumeroSerie.NumeroSerie = loteSerie;
                                                loteNumeroSerie.Cantidad = loteCantidad;
                                                loteNumeroSerie.ModificadoUsuario = true;
                                                material.LotesNumerosSerie.add(loteNumeroSerie);
                                            }
                                        }

                                    }

                                    // Lots not present in the result go to
                                    // LotesNumerosSerieBorrados. They are collected first and
                                    // removed afterwards, because removing while iterating the
                                    // same list would throw.
                                    List<ObjParteServicioProductoLoteNumeroSerie> toDelete = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
                                    for (ObjParteServicioProductoLoteNumeroSerie LotesNumerosSerie : material.LotesNumerosSerie) {

                                        if (!LotesNumerosSerie.ModificadoUsuario) toDelete.add(LotesNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : toDelete) {

                                        material.LotesNumerosSerieBorrados.add(loteNumerosSerie);
                                        material.LotesNumerosSerie.remove(loteNumerosSerie);
                                    }

                                    // The marks are cleared so the next merge starts with every
                                    // lot unmarked.
                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                        loteNumerosSerie.ModificadoUsuario = false;
                                    }
                                }
                            }
                        }
                    }

                    // Saves whenever the result is OK, even if no lot list came back.
                    GuardarMaterialUtilizado();
                }
            }

            // Scan Material Retirado   (resto lotes).
            else if (requestCode == 2502) {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    if (null != data.getStringArrayListExtra("LotesNumerosSerie")) {

                        ArrayList<String> serieLoteCantidad = data.getStringArrayListExtra("LotesNumerosSerie");

                        if (serieLoteCantidad != null) {

                            // Same merge as for used material, keyed by
                            // _currentCodigoProductoMaterialRetirado. The same rules apply for
                            // entry format, matching, removal and mark clearing.
                            for (ObjParteServicioProducto material : _objParteServicio.Productos) {

                                if (material.CodigoProducto == _currentCodigoProductoMaterialRetirado  && material.RowIdServicio.length() == 0) {

                                    // Recuperar datos devueltos y añadir a modificados y luego a grabar.
                                    for (String datoLote : serieLoteCantidad) {

                                        String[] split = datoLote.split(";");
                                        if (split.length == 4) {

                                            int loteId = Integer.parseInt(split[0]);
                                            String loteNombre = split[1];
                                            String loteSerie = split[2];
                                            Double loteCantidad = Double.parseDouble(split[3]);

                                            boolean bMod = false;
                                            for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                                if (loteNumerosSerie.Id == loteId && !loteNumerosSerie.ModificadoUsuario) {

                                                    loteNumerosSerie.IdParteServicio = material.IdParteServicio;
                                                    loteNumerosSerie.NumLinea = material.NumLinea;
                                                    loteNumerosSerie.Lote = loteNombre;
                                                    loteNumerosSerie.NumeroSerie = loteSerie;
                                                    loteNumerosSerie.Cantidad = loteCantidad;
                                                    loteNumerosSerie.ModificadoUsuario = true;
                                                    bMod = true;
                                                }
                                            }

                                            if (!bMod) {

                                                ObjParteServicioProductoLoteNumeroSerie loteNumeroSerie = new ObjParteServicioProductoLoteNumeroSerie();
                                                loteNumeroSerie.IdParteServicio = material.IdParteServicio;
                                                loteNumeroSerie.NumLinea = material.NumLinea;
                                                loteNumeroSerie.Id = loteId;
                                                loteNumeroSerie.Lote = loteNombre;
                                                loteNumeroSerie.NumeroSerie = loteSerie;
                                                loteNumeroSerie.Cantidad = loteCantidad;
                                                loteNumeroSerie.ModificadoUsuario = true;
                                                material.LotesNumerosSerie.add(loteNumeroSerie);
                                            }
                                        }

                                    }

                                    List<ObjParteServicioProductoLoteNumeroSerie> toDelete = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
                                    for (ObjParteServicioProductoLoteNumeroSerie LotesNumerosSerie : material.LotesNumerosSerie) {

                                        if (!LotesNumerosSerie.ModificadoUsuario) toDelete.add(LotesNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : toDelete) {

                                        material.LotesNumerosSerieBorrados.add(loteNumerosSerie);
                                        material.LotesNumerosSerie.remove(loteNumerosSerie);
                                    }

                                    for (ObjParteServicioProductoLoteNumeroSerie loteNumerosSerie : material.LotesNumerosSerie) {

                                        loteNumerosSerie.ModificadoUsuario = false;
                                    }
                                }
                            }
                        }
                    }

                    GuardarMaterialRetirado();
                }
            }

            // Busqueda Respuestas Catalogo   Encontrado.
            else if (requestCode == 2602) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null  && data.getStringExtra("value") != null) {

                        // The value is "serie/a/b/c", e.g. "A/1/2/3" gives
                        // MostrarServicioCuestionario("A", 1, 2, 3). Any other part count is
                        // ignored.
                        String[] splitValores = data.getStringExtra("value").split("/");
                        if (splitValores.length == 4) {

                            MostrarServicioCuestionario(splitValores[0], Integer.parseInt(splitValores[1]), Integer.parseInt(splitValores[2]), Integer.parseInt(splitValores[3]));
                        }
                    }
                }
            }

            // Código barras Busqueda Respuestas Catalogo   Encontrado.
            else if (requestCode == 2701) {

                // BARCODE
                if (_diagCodSegAdic != null) {

                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

                    if (result != null) {

                        // The text comes from the "barcode" extra of the intent, not from
                        // result.getContents(). result is only checked for null.
                        String rawResult = data.getStringExtra("barcode").trim();

                        EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                        if (txtCodSegAdic != null) {
                            txtCodSegAdic.setText(rawResult);
                        }
                    }
                }
            }

            // Código barras generico Encontrado.
            else if (requestCode == 2702) {

                if (_diagCodSegAdic != null) {

                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

                    // A cancelled scan has null contents and leaves the field unchanged.
                    if (result != null && result.getContents() != null) {

                        String rawResult = result.getContents().trim();

                        EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                        if (txtCodSegAdic != null) {
                            txtCodSegAdic.setText(rawResult);
                        }
                    }
                }
            }

            // Código barras generico Escrito Manualmente.
            else if (requestCode == 2703) {

                if (_diagCodSegAdic != null) {

                    if (resultCode == Activity.RESULT_OK && data != null) {

                        if (data.getStringExtra("value") != null) {

                            // Manual input is set as typed. Unlike the scans, it is not trimmed.
                            String rawResult = data.getStringExtra("value");

                            EditText txtCodSegAdic = (EditText) _diagCodSegAdic.findViewById(R.id.txtCodSegAdic);
                            if (txtCodSegAdic != null) {
                                txtCodSegAdic.setText(rawResult);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.onActivityResult.", e);
        }
    }

    private void ConfirmarCancelar() {

        try {

            // Both buttons share one listener, which tells them apart by the button argument it
            // receives.
            new android.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir)).setPositiveButton("Si", resultCancelar).setNegativeButton("No", resultCancelar).show();

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarCancelar.", e);
        }
    }

    private void ConfirmarContinuarMaterialesUnidadesCero() {

        try {

            new android.app.AlertDialog.Builder(this).setMessage("Existen materiales con unidades a cero. ¿Desea continuar?").setPositiveButton("Si", resultContinuarMaterialesUnidadesCero).setNegativeButton("No", resultContinuarMaterialesUnidadesCero).show();

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarContinuarMaterialesUnidadesCero.", e);
        }
    }

    /**
     * Checks materials before finishing. With no selection, nothing happens. If
     * existeIncidenciaGlobal is true, the check is skipped and the finish confirmation is shown
     * directly. The first material with UnidadesCero and a quantity of 0 shows the zero-units
     * confirmation and stops. If none is found, the finish confirmation follows.
     */
    private void ComprobarMaterialesUnidadesCero() {

        try {

            if (partesServiciosSeleccionados == null) return;
            if ( partesServiciosSeleccionados.size() == 0) return;

            if (!existeIncidenciaGlobal(_objParteServicio)) {

                // Parte servicio abierto.
                if ( partesServiciosSeleccionados.size() == 1) {

                    // With a single selection, the in-memory report is checked. A null report or
                    // Numero <= 0 returns without showing either dialog.
                    if (this._objParteServicio == null) return;
                    if (this._objParteServicio.Numero <= 0) return;

                    for (ObjParteServicioProducto materialServicio : this._objParteServicio.Productos) {

                        if (materialServicio.UnidadesCero && materialServicio.Cantidad == 0) {

                            _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarMaterialesUnidadesCero Parte:" + this._objParteServicio.Serie + "-" + String.valueOf(this._objParteServicio.Numero) + " Producto:" + String.valueOf(materialServicio.CodigoProducto) + " Uds.Servicio:" + materialServicio.CantidadSugerida + " Cantidad:" + materialServicio.Cantidad);

                            ConfirmarContinuarMaterialesUnidadesCero();
                            return;
                        }
                    }
                }

                // Parte servicio pendiente mas de uno.
                else if ( this.partesServiciosSeleccionados.size() > 1) {

                    for (String idParte : this.partesServiciosSeleccionados) {

                        // Each selection must be "serie/numero". Other entries, reports not found
                        // as pending, and reports with Numero <= 0 are skipped.
                        if (idParte.contains("/")) {

                            String[] split = idParte.split("/");
                            if (split.length == 2) {

                                String serie = split[0];
                                int numero = Integer.parseInt(split[1]);

                                ObjParteServicio parteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie, numero);

                                if (parteServicio != null ) {

                                    if (parteServicio.Numero <= 0) continue;

                                    // The current products are added to ProductosBorrados before
                                    // ListadoMateriales is called with the loaded report. Only the
                                    // Productos list is scanned afterwards.
                                    parteServicio.ProductosBorrados.addAll(parteServicio.Productos);
                                    ListadoMateriales(parteServicio);

                                    for (ObjParteServicioProducto materialServicio : parteServicio.Productos) {

                                        if (materialServicio.UnidadesCero && materialServicio.Cantidad == 0) {

                                            _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarMaterialesUnidadesCero Parte:" + parteServicio.Serie + "-" + String.valueOf(parteServicio.Numero) + " Producto:" + String.valueOf(materialServicio.CodigoProducto) + " Uds.Servicio:" + materialServicio.CantidadSugerida + " Cantidad:" + materialServicio.Cantidad);

                                            ConfirmarContinuarMaterialesUnidadesCero();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ConfirmarFinPartesServicios();

        } catch (Exception ex) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ComprobarMaterialesUnidadesCero.", ex);
        }
    }

    /**
     * Shows the singular or plural question depending on the selection size. An empty or null
     * selection shows nothing.
     */
    private void ConfirmarFinPartesServicios() {

        try {

            if (partesServiciosSeleccionados == null) return;
            if (partesServiciosSeleccionados.size() == 0) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Un solo parte de servicio o varios.
            if (partesServiciosSeleccionados.size() == 1) { builder.setMessage("¿Desea Finalizar el Parte de Servicio?").setPositiveButton("Si", resultFinPartesServicios).setNegativeButton("No", resultFinPartesServicios).show(); }
            else { builder.setMessage("¿Desea Finalizar los Partes de Servicio?").setPositiveButton("Si", resultFinPartesServicios).setNegativeButton("No", resultFinPartesServicios).show(); }

        } catch (Exception e) {

            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarFinPartesServicios.", e);
        }
    }
}
