/*
 * Runs a screensaver in one of two modes. If the configured image ids match stored images, it
 * cycles those images; otherwise it shows a clock label that moves around the screen. onCreate
 * reads the parameters, builds _lImgsSalvPant and schedules _timerCheck. Each TimerExec tick posts
 * ActualizarEtiquetaHora to the UI thread, which either moves the clock or shows the next image.
 * In clock mode it closes itself after 15 minutes with a "ScreeOff" result. Any user interaction
 * goes through CerrarActividad, which cancels the shared timer and finishes the activity.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySalvaPantallas extends BaseActivity {
    private Timer _timerCheck = null;
    /**
     * Captured when the instance is constructed. elapsedRealtime ignores wall-clock changes, so
     * the 15-minute clock-mode limit counts real time since the screensaver opened.
     */
    private long _hInicio = SystemClock.elapsedRealtime();
    /**
     * Seconds between image changes. The default of 30 is also used when the stored parameter is
     * zero or negative.
     */
    private int _segsImgSalvPant = 30;
    /**
     * Ids of the images to cycle. Null selects clock mode, and onCreate turns an empty list into
     * null, so both branches only need to check for null.
     */
    private List<String> _lImgsSalvPant = null;
    /**
     * Index of the image on screen. It starts at 0 because onCreate shows the first image before
     * any tick runs.
     */
    private int _ixImg = 0;
    /**
     * End point of the previous translation, so each new animation starts where the label last
     * stopped.
     */
    private int _lastX = 0, _lastY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before content is set, so this comes ahead of
            // super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            super.onCreate(savedInstanceState);

            if ((!_app.EsTabletHuellas()) && (!_app.EsTabletZk()) && (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Mantener la pantalla encendida.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // These flags, together with KEEP_SCREEN_ON, light the screen and let the screensaver
            // show over the lock screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            setContentView(R.layout.salvapantallas);

            // Custom enableCustomTitle
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            _segsImgSalvPant = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_SegundosImgSalvaPantallas);
            if (_segsImgSalvPant <= 0)
                _segsImgSalvPant = 30;
            String lFSalvPants = getApp().dbFunc().ValorParametro(SqlKeys.Term_FicherosImgSalvaPantallas);
            // Normalises the id list. For example, "3; 5,3,0" becomes "3;5,3,0" and then
            // "3,5,3,0". Ids that fail isNumeric, "0" and repeats are skipped, so this list yields
            // 3 and 5.
            lFSalvPants = lFSalvPants.replace(" ", "");
            if (!lFSalvPants.equals("")) {
                lFSalvPants = lFSalvPants.replace(";", ",");
                String[] lFNS = lFSalvPants.split(",");
                for (String cIdImgSp : lFNS) {
                    if (getApp().isNumeric(cIdImgSp) && !cIdImgSp.equals("0")) {
                        // Keeps an id only if a row Term_ImgSalvaPantallas_<id> exists with
                        // non-empty XML. The "" default of ExecuteScalar_String means no such row
                        // was found.
                        String lsSql = " SELECT CLAVE FROM PARAMETROS_XML WHERE CLAVE = 'Term_ImgSalvaPantallas_" + cIdImgSp + "' AND XML <> '' ";
                        if (!getApp().dbHelp().ExecuteScalar_String(lsSql, "").equals("")) {
                            if (_lImgsSalvPant == null)
                                _lImgsSalvPant = new ArrayList<String>();

                            if (!_lImgsSalvPant.contains(cIdImgSp))
                                _lImgsSalvPant.add(cIdImgSp);
                        }
                    }
                }
            }
            // Turns an empty list into null, so clock mode is chosen whenever no usable image was
            // found.
            if ((_lImgsSalvPant != null) && (_lImgsSalvPant.size() <= 0))
                _lImgsSalvPant = null;

            _timerCheck = new Timer();
            // Clock mode ticks after 500 ms and then every 5 s. Image mode waits one full interval
            // before its first change, because image 0 is shown right away; 30 s gives a delay and
            // period of 30000 ms.
            if (_lImgsSalvPant == null) {
                _timerCheck.schedule(new TimerExec(), 500, 5000);
            } else {
                _timerCheck.schedule(new TimerExec(), _segsImgSalvPant * 1000, _segsImgSalvPant * 1000);
                try {
                    // Hides the action bar in image mode. Any exception here is swallowed, so
                    // image mode still starts.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getSupportActionBar().hide();
                } catch (Exception ex) {
                }
            }

            ImageView imgBackGround = (ImageView) findViewById(R.id.imgBackGround);
            if (imgBackGround != null) {
                if (_lImgsSalvPant == null) {
                    imgBackGround.setVisibility(View.GONE);
                } else {
                    String cValor = _lImgsSalvPant.get(0); // Imagen 0
                    String sqlIs = "Term_ImgSalvaPantallas_" + cValor;
                    // The image is stored as Base64 in an XML parameter and decoded into a bitmap.
                    // If the value is empty, the view keeps its layout image but is still made
                    // visible.
                    cValor = getApp().dbFunc().ValorParametroXml(sqlIs).trim();
                    if (!cValor.equals("")) {
                        byte[] decodedByte = getApp().DecodeBase64(cValor);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                        imgBackGround.setImageBitmap(bitmap);
                    }

                    imgBackGround.setVisibility(View.VISIBLE);
                    // Touching the image closes the screensaver. Returning true consumes the
                    // event.
                    imgBackGround.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            CerrarActividad();
                            return true;
                        }
                    });
                }
            }

            TextView lblHora = (TextView) findViewById(R.id.lbHora);
            if (lblHora != null) {
                if (_lImgsSalvPant != null) {
                    lblHora.setVisibility(View.GONE);
                } else {
                    // HH:mm gives a 24-hour clock, for example "14:05". The locale only affects
                    // how the text is formatted.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                    Date dt = new Date();
                    lblHora.setText(sdf.format(dt));
                    lblHora.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            CerrarActividad();
                            return true;
                        }
                    });
                }
            }

            // OCULTAR BARRA NAVEGACION && BARRA ESTADO
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 5894 = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                // 	SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                getWindow().getDecorView().setSystemUiVisibility(5894);
                // Once the system bars reappear (FULLSCREEN cleared, for example after a swipe),
                // the listener hides them again.
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                            // 5894 = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            //  SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            decorView.setSystemUiVisibility(5894);
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure in onCreate is only logged, and the activity stays open in whatever
            // state it reached.
            getApp().Log().LogError("Error ActivitySalvaPantallas.onCreate.", ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling the timer stops further ticks from posting UI work to a destroyed
            // activity.
            if (_timerCheck != null) {
                _timerCheck.cancel();
                _timerCheck = null;
            }
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    /**
     * TimerTask runs on the Timer's background thread, so all view work is handed to the UI thread
     * through runOnUiThread.
     */
    private class TimerExec extends TimerTask {
        public void run() {
            // Nombre hilo para Debug.
            Thread.currentThread().setName("FichajeHuella.TimerExec.");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActualizarEtiquetaHora();
                }
            });
        }
    }

    /**
     * One timer tick. In clock mode it either closes after the time limit or updates and moves the
     * clock. In image mode it advances to the next image.
     */
    private void ActualizarEtiquetaHora() {
        try {
            long hActual = SystemClock.elapsedRealtime();
            if (_lImgsSalvPant == null) {
                // 900000 ms is 15 minutes, measured from _hInicio and not from the last tick.
                if ((SystemClock.elapsedRealtime() - _hInicio) > 900000) { // 15 minutos de inactividad cierra ActivitySalvaPantallas.
                    if (_timerCheck != null) {
                        _timerCheck.cancel();
                        _timerCheck = null;
                    }

                    Log.d("syrador.ad.cleantec", "DBG.: Cerrar SalvaPantallas");
                    Intent data = new Intent();
                    // Returns RESULT_OK with "ScreeOff" = "1". CerrarActividad sets no result, so
                    // the caller can tell a timeout from a user close.
                    data.putExtra("ScreeOff", "1");
                    setResult(RESULT_OK, data);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();

                    return;
                }

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                TextView lblHora = (TextView) findViewById(R.id.lbHora);
                if (lblHora != null) {
                    Date dt = new Date();
                    lblHora.setText("" + sdf.format(dt));

                    // Clears the previous animation, whose fillAfter would otherwise keep the old
                    // transform on the label.
                    lblHora.clearAnimation();

                    // get initial screen size - treat it like 100%
                    DisplayMetrics metrics = new DisplayMetrics();
                    Display display = getWindowManager().getDefaultDisplay();
                    display.getMetrics(metrics);
                    // The full display size in pixels bounds the random end point.
                    int top0 = metrics.heightPixels;
                    int left0 = metrics.widthPixels;

                    // initial top left
                    int startY = 0;
                    int startX = 0;

                    // random ending spot on screen.
                    int endY = new SecureRandom().nextInt(top0 - startY) + startY;
                    int endX = new SecureRandom().nextInt(left0 - startX) + startX;

                    // create animation
                    TranslateAnimation anim = new TranslateAnimation(_lastX, endX, _lastY, endY);

                    // add animation variables
                    anim.setDuration(2000);
                    anim.setFillAfter(true);
                    anim.setRepeatCount(0);

                    // start animation
                    lblHora.startAnimation(anim);
                    _lastX = endX;
                    _lastY = endY;
                }
            } else {
                // With a single image there is nothing to rotate, so the tick does nothing.
                if (_lImgsSalvPant.size() <= 1)
                    return;
                // Carga siguiente imagen.
                ImageView imgBackGround = (ImageView) findViewById(R.id.imgBackGround);
                if (imgBackGround != null) {
                    // Advances and wraps the index. With 3 images it runs 0, 1, 2, 0, and so on.
                    _ixImg += 1;
                    if (_ixImg >= _lImgsSalvPant.size())
                        _ixImg = 0;
                    String cValor = _lImgsSalvPant.get(_ixImg);
                    String sqlIs = "Term_ImgSalvaPantallas_" + cValor;
                    cValor = getApp().dbFunc().ValorParametroXml(sqlIs).trim();
                    if (!cValor.equals("")) {
                        byte[] decodedByte = getApp().DecodeBase64(cValor);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                        imgBackGround.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivitySalvaPantallas.ActualizarEtiquetaHora.", ex);
        }
    }

    @Override
    public void onUserInteraction() {
        // Cancelar salvapantallas si se ha pulsado botón o cualquier pantalla del dispositivo.
        super.onUserInteraction();
        // onUserInteraction runs for every key, touch or trackball event sent to the activity, so
        // any input closes the screensaver.
        CerrarActividad();
    }

    /**
     * Cancels the timer first so no tick runs after finishing. On Lollipop and later,
     * finishAndRemoveTask also removes the task from recents.
     */
    private void CerrarActividad() {
        try {
            if (_timerCheck != null) {
                _timerCheck.cancel();
                _timerCheck = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivitySalvaPantallas.CerrarActividad.", ex);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // The immersive flags are applied again whenever the window regains focus, since
            // dialogs or system UI can clear them.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (hasFocus == true)) {
                // 5894 = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                // 	SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        } catch (Exception ignored) {
        }
    }
}
