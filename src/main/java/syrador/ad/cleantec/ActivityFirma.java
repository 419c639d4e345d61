/*
 * Collects a handwritten signature or shows a stored file's image, and returns the outcome to the
 * calling activity. onCreate reads the intent extras and picks one of two modes from
 * _NumeroFichero. With no file, the signature pad and Accept are shown, and CapturarFirma returns
 * the drawn bytes. With a file, its image and the Sign button are shown, and BorrarFirma returns
 * the file so the caller can act on it. The drawn signature is kept across rotation through an
 * app-level store keyed by activity name and stamped with the save time.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;

public class ActivityFirma extends BaseActivity {

    /**
     * A nonzero value selects file mode, which shows the image and the Sign button and hides the
     * pad and Accept; zero selects pad mode.
     */
    private int _NumeroFichero = 0;
    private ObjTareaFichero _Fichero = null;
    /**
     * When true, Accept returns the pad's bytes even if nothing was drawn.
     */
    private boolean _permitirFirmaNula = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Locks to portrait unless the device is a fingerprint or Zk tablet or the rotation
            // parameter is enabled.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() &&! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_firma);
            setTitle(getString(R.string.lb_firma));
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("NumeroFichero"))
                        _NumeroFichero = bundle.getInt("NumeroFichero");
                    if (bundle.containsKey("Fichero"))
                        _Fichero = (ObjTareaFichero)bundle.get("Fichero");
                    if (bundle.containsKey("PermitirFirmaNula"))
                        _permitirFirmaNula = bundle.getBoolean("PermitirFirmaNula");
                }
            }
            // Forces pad mode when no file came in, so the image branch never reads RutaFichero
            // from a null _Fichero; for example, NumeroFichero=3 with no Fichero becomes 0 and the
            // pad is shown.
            if (_Fichero == null)
                _NumeroFichero = 0;

            // CANCELAR
            ImageButton btCancelar = (ImageButton)findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel sends RESULT_CANCELED with no data intent, so the caller gets
                        // neither a signature nor a file.
                        setResult(RESULT_CANCELED);
                        // finishAndRemoveTask exists only from API 21, so older devices fall back
                        // to finish.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
            }

            // ACEPTAR
            ImageButton btAceptar = (ImageButton)findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                // Accept is offered only in pad mode, because it reads the pad's bytes.
                if (_NumeroFichero == 0) {
                    btAceptar.setVisibility(View.VISIBLE);
                    btAceptar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CapturarFirma();
                        }
                    });
                } else {
                    btAceptar.setVisibility(View.GONE);
                }
            }

            // FIRMAR
            ImageButton btFirmar = (ImageButton)findViewById(R.id.btFirmar);
            if (btFirmar != null) {
                if (_NumeroFichero == 0) {
                    btFirmar.setVisibility(View.GONE);
                } else {
                    btFirmar.setVisibility(View.VISIBLE);
                    btFirmar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes true, so the caller receives refrescar=true; the Borrar
                            // button passes false for the same file.
                            BorrarFirma(true);
                        }
                    });
                }
            }

            // BORRAR
            ImageButton btBorrar = (ImageButton)findViewById(R.id.btBorrar);
            if (btBorrar != null) {
                btBorrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarFirma();
                    }
                });
            }

            // Control firma
            SignatureView spFirma = (SignatureView)findViewById(R.id.firma);
            if (spFirma != null) {
                if (_NumeroFichero == 0) {
                    spFirma.setVisibility(View.VISIBLE);
                } else {
                    spFirma.setVisibility(View.GONE);
                }
            }

            // Control imagen
            ImageView imgFl = (ImageView)findViewById(R.id.imgFl);
            if (imgFl != null) {
                if (_NumeroFichero == 0) {
                    imgFl.setVisibility(View.GONE);
                } else {
                    imgFl.setVisibility(View.VISIBLE);
                    // BitmapFactory.decodeFile returns null when the path cannot be decoded, which
                    // leaves the ImageView empty instead of throwing.
                    imgFl.setImageBitmap(BitmapFactory.decodeFile(_Fichero.RutaFichero));
                }
            }

        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityFirma.OnCreate.", ex);
        }
    }

    private void CapturarFirma() {
        Intent intent = null;
        try {
            SignatureView spFirma = (SignatureView)findViewById(R.id.firma);
            byte [] bytes;
            // Bytes are taken only when the pad has strokes or an empty signature is allowed.
            // Otherwise the intent stays null, so the caller sees RESULT_OK with no "firma" extra.
            // For example, an empty pad with _permitirFirmaNula false returns OK with a null data
            // intent.
            if (spFirma != null && (spFirma.ConDatos() || _permitirFirmaNula)) {
                bytes = spFirma.getSignatureBytes();
                if (bytes != null) {
                    intent = new Intent();
                    intent.putExtra("firma", bytes);
                }
            }
            // RESULT_OK is set in every path through here, with or without signature data.
            setResult(RESULT_OK, intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
            System.gc();
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityFirma.CapturarFirma.", ex);
        }
    }

    private void BorrarFirma() {
        BorrarFirma(false);
    }

    /**
     * The mode is chosen by _Fichero rather than _NumeroFichero. With no file, this only clears
     * the pad and the activity stays open. With a file, the activity finishes and returns the file
     * under "borrar_firma" plus the refrescar flag.
     */
    private void BorrarFirma(boolean refrescar) {
        try {
            if (_Fichero == null) {
                SignatureView spFirma = (SignatureView) findViewById(R.id.firma);
                if (spFirma != null) {
                    spFirma.clearSignature();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("borrar_firma", _Fichero);
                intent.putExtra("refrescar", refrescar);
                setResult(RESULT_OK, intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityFirma.BorrarFirma.", ex);
        }
    }

    // GUARDAR DATOS DE LA FIRMA DESPUES DE ROTAR LA PANTALLA //
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves when the rotation parameter is on or the Samsung camera flag is set, storing
            // the pad bytes with the current time.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) || getApp().get_CamaraSamsung()) {
                ObjInfoActividad ia = new ObjInfoActividad();
                // This name must match the key passed to RecuperarInfoActividad in
                // onRestoreInstanceState.
                ia.NombreActividad = "ActivityFirma";
                ia.LastMillis = System.currentTimeMillis();
                SignatureView spFirma = (SignatureView) findViewById(R.id.firma);
                if (spFirma != null) {
                    ia.signatureBytes = spFirma.getSignatureBytes();
                }
                getApp().GuardarInfoActividad(ia);
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFirma.onSaveInstanceState.", ex);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Restoring depends only on the rotation parameter.
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                ObjInfoActividad ia = getApp().RecuperarInfoActividad("ActivityFirma");
                if (ia != null) {
                    long ms = System.currentTimeMillis() - ia.LastMillis;
                    // Saved bytes are loaded only if they are under 5000 ms old. For example, a
                    // save at t and a restore at t+1200 gives 1200 and the signature is reloaded,
                    // while info left from an earlier session is ignored.
                    if (ms < 5000) {
                        SignatureView spFirma = (SignatureView) findViewById(R.id.firma);
                        if (spFirma != null) {
                            spFirma.LoadSignature(ia.signatureBytes);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityFirma.onRestoreInstanceState.", ex);
        }
    }
}
