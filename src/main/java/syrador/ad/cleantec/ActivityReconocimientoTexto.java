/*
 * Opens the back camera, runs text recognition on the preview and lets the user return the
 * recognized text. With an "ExpresionRegular" extra only single words that wholly match that
 * pattern, ignoring case, are shown; without it every detected line is shown. Detections arrive in
 * the recognizer's processor and are posted to the text view, and the first result shown makes the
 * save button visible and enabled. Save returns the shown text under "value" with RESULT_OK, and
 * cancel returns RESULT_CANCELED. The camera starts and stops with the preview surface and is
 * released in onDestroy.
 */
package syrador.ad.cleantec;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityReconocimientoTexto extends BaseActivity {
    SurfaceView mCameraView;
    TextView mTextView;
    /**
     * The detection callback uses this field; onCreate sets its listener through a local variable
     * found by the same id.
     */
    ImageButton btGuardar;
    CameraSource mCameraSource;

    private Bundle _params=null;
    /**
     * Empty means show-all mode; otherwise each word must match the whole pattern.
     */
    private String _ExpresionRegular="";
    /**
     * Set once any result is shown; save does nothing until then.
     */
    private boolean _seHaReconocidoTexto=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_reconocimiento_texto);

        mCameraView = (SurfaceView) findViewById(R.id.surfaceView);
        mTextView = (TextView) findViewById(R.id.text_view);
        btGuardar = (ImageButton) findViewById(R.id.btGuardar);

            _params = getIntent().getExtras();

            // Missing extras or a missing key both select show-all mode.
            if (_params == null || _params.getString("ExpresionRegular") == null)
                _ExpresionRegular = "";
            else
                _ExpresionRegular = _params.getString("ExpresionRegular");

        //--- Botón cancelar
            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            // The null checks let the screen work with a layout that lacks either button.
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
            }

        //--- Botón guardar
            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if (btGuardar != null) {
                // Save stays hidden and disabled until the processor shows a result.
                btGuardar.setVisibility(View.GONE);
                btGuardar.setEnabled(false);

                btGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (_seHaReconocidoTexto) {
                            Intent i = new Intent();
                            // Returns whatever the view shows now, which in show-all mode ends
                            // with a newline.
                            i.putExtra("value", mTextView.getText().toString());
                            setResult(RESULT_OK, i);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                finishAndRemoveTask();
                            else
                                finish();
                            System.gc();
                        }
                    }

                });
            }

        //--- Iniciar la cámara
            iniciarCamara();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityReconocimientoTexto.onCreate.", ex);
        }
    }

    @Override
    protected void onDestroy() {
        // mCameraSource stays null when the recognizer was not operational or iniciarCamara threw,
        // and then release is skipped.
        if (mCameraSource != null) {
            // The source is kept after release: surfaceDestroyed may still come and call stop().
            mCameraSource.release();
        }
        super.onDestroy();
    }

    private void iniciarCamara()
    {
        try {
            TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

            // When the recognition libraries are not available, no camera source is built, so the
            // preview stays empty and only cancel works.
            if (!textRecognizer.isOperational()) {
                getApp().Log().LogDebug("ActivityReconocimientoTexto.iniciarCamara. Bibliotecas de reconocimiento de texto no cargadas");
            } else {
                // The preview size and the 1 fps rate are requests that CameraSource fits to the
                // camera; the low rate limits how often detections arrive.
                mCameraSource = new CameraSource.Builder(this.getApplicationContext(), textRecognizer)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(1280, 1024)
                        .setAutoFocusEnabled(true)
                        .setRequestedFps(1.0f)
                        .build();

                mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            // The permission is only checked here, not asked for; without it the
                            // preview stays empty and only the debug log records why.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                getApp().Log().LogDebug("ActivityReconocimientoTexto.iniciarCamara.surfaceCreated. Sin permisos para acceder a la cámara");
                            } else {
                                mCameraSource.start(mCameraView.getHolder());
                            }
                        } catch (IOException ie) {
                            getApp().Log().LogError("Error ActivityReconocimientoTexto.iniciarCamara.surfaceCreated.", ie);
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // mCameraSource is already built here, because this callback is registered
                        // only after build.
                        mCameraSource.stop();
                    }
                });

                textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                    @Override
                    public void release() {
                    }

                    @Override
                    public void receiveDetections(Detector.Detections<TextBlock> detections) {
                        // This runs off the UI thread, so every view change below goes through
                        // post.
                        final SparseArray<TextBlock> items = detections.getDetectedItems();
                        if (items.size() != 0) {

                            mTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // In regex mode each block is split on newlines and
                                    // whitespace; with pattern "[a-z]{3}\d{4}" the block "ABC1234
                                    // X" shows "ABC1234". When several words match, the last one
                                    // stays shown.
                                    if (!TextUtils.isEmpty(_ExpresionRegular)) {
                                        for (int i = 0; i < items.size(); i++) {
                                            String aux = items.valueAt(i).getValue().trim();
                                            String[] vAux = aux.split("[\\n\\s]");
                                            for (int j = 0; j < vAux.length; j++) {
                                                Pattern pattern = Pattern.compile(_ExpresionRegular, Pattern.CASE_INSENSITIVE);
                                                Matcher matcher = pattern.matcher(vAux[j].trim());
                                                if (matcher.matches()) {
                                                    mTextView.setText(vAux[j]);
                                                    mTextView.setTextColor(Color.BLACK);
                                                    mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);

                                                    btGuardar.setVisibility(View.VISIBLE);
                                                    btGuardar.setEnabled(true);
                                                    _seHaReconocidoTexto = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // In show-all mode each line is trimmed and followed by a
                                        // newline, so "A \n B" becomes "A\nB\n".
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (int i = 0; i < items.size(); i++) {
                                            String aux = items.valueAt(i).getValue().trim();
                                            String[] vAux = aux.split("\\n");
                                            for (int j = 0; j < vAux.length; j++) {
                                                stringBuilder.append(vAux[j].trim());
                                                stringBuilder.append("\n");
                                            }
                                        }
                                        // Each frame with detections replaces the text shown
                                        // before.
                                        mTextView.setText(stringBuilder.toString());
                                        mTextView.setTextColor(Color.BLACK);
                                        mTextView.setTypeface(mTextView.getTypeface(), Typeface.BOLD);

                                        btGuardar.setVisibility(View.VISIBLE);
                                        btGuardar.setEnabled(true);
                                        _seHaReconocidoTexto = true;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityReconocimientoTexto.iniciarCamara.", ex);
        }
    }
}
