/*
 * Shows the result of an SQL query in a transparent, title-less dialog window that passes outside
 * touches through. onCreate reads the launching intent's extras, and when a query is present it
 * builds a MyAdapterTable for the TableFixHeaders view. If the screen is off at launch, it
 * disables the keyguard and takes a wake lock. Those two locks are the state that onCreate and
 * onDestroy share, and onDestroy undoes them.
 */
package syrador.ad.cleantec;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;

public class ActivityDialogTabla extends BaseActivity {
    /**
     * Extras of the launching intent; null when it carried none.
     */
    private Bundle _params = null;
    /**
     * Created only when the sql extra is non-empty; it stays null otherwise.
     */
    private MyAdapterTable _adpt = null;
    private EditText _txtFiltro = null;
    /**
     * True only when the PopNotifServcPend extra is the string "1"; the cancel handler reads it.
     */
    private boolean _notifServcPend = false;
    /**
     * Set only when the screen was off at creation; onDestroy re-enables the keyguard through it.
     */
    private KeyguardManager.KeyguardLock _keyguardLock = null;
    /**
     * Set under the same condition, held with no timeout, and released in onDestroy.
     */
    private PowerManager.WakeLock _wakeLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if(!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            // When the screen is already on, both lock fields stay null and onDestroy has nothing
            // to release.
            if (!_app.IsScreenOn()) {
                if (Build.VERSION.SDK_INT >= 27){
                    setShowWhenLocked(true);
                    setTurnScreenOn(true);
                }

                KeyguardManager keyguardManager =  (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                _keyguardLock =  keyguardManager.newKeyguardLock("myapp:MyKeyguardLock");
                _keyguardLock.disableKeyguard();

                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on at
                // acquire, and ON_AFTER_RELEASE keeps it on a little longer after release.
                _wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "myapp:MyWakeLock");
                _wakeLock.acquire();
            }


            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_dialog_tabla);
            // Clearing both the window background and the decor view background lets only the
            // layout's own drawing show, so it looks like a floating dialog.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            // With FLAG_NOT_TOUCH_MODAL, touches outside this window go to the windows behind it
            // instead of being consumed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);


            ImageButton imageButton = findViewById(R.id.btCancelar);
            if (imageButton!=null){
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The alarm is cancelled only for screens opened with PopNotifServcPend
                        // set to "1"; other screens just close.
                        if (_notifServcPend){
                            if (_app != null){
                                _app.CancelarAlrma_ReptNofif_ServcPend();
                            }
                        }
                        setResult(RESULT_CANCELED);
                        // finishAndRemoveTask, available from API 21, also removes the task from
                        // the recent-apps list; older versions fall back to finish.
                        if (Build.VERSION.SDK_INT >= 21) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }

                        System.gc();
                    }
                });
            }

            // lbTitulo is null-checked before use, so a layout without it simply shows no title.
            TextView textViewTitulo = (TextView) getWindow().findViewById(R.id.lbTitulo);

            String sql = "";
            String cols_width = "";
            int valueField = 0;

            _params = getIntent().getExtras();
            if (_params != null){
                if (_params.getString("sql")!=null){sql = _params.getString("sql");}
                if (_params.getString("titulo")!=null && textViewTitulo!=null){
                    textViewTitulo.setText(_params.getString("titulo"));
                    textViewTitulo.setVisibility(View.VISIBLE);
                }
                // getInt returns 0 for a missing key, and negative values are ignored, so
                // valueField is 0 in both cases; for example, -1 leaves it at 0 and 2 sets it to
                // 2.
                if (_params.getInt("valuefield")>=0){valueField=_params.getInt("valuefield");}
                if (_params.getString("cols_width")!=null){cols_width = _params.getString("cols_width");}

                if (_params.getString("PopNotifServcPend")!=null && _params.getString("PopNotifServcPend").equals("1")){
                    _notifServcPend=true;
                }


            }

            // With an empty sql, no adapter is built and the table stays empty.
            if (!sql.equals("")){
                TableFixHeaders table = (TableFixHeaders) findViewById(R.id.table_fix);
                int gridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
                // The last argument joins the class name with the enclosing method, found by
                // reflection on an anonymous class, giving "ActivityDialogTabla_onCreate".
                _adpt = new MyAdapterTable(this,this,sql,cols_width,gridSize,
                        this.getClass().getSimpleName()+"_"+new Object(){}.getClass().getEnclosingMethod().getName());

                // valuefield selects which column index the adapter treats as the row's value.
                _adpt.SetnColValor(valueField);
                table.setAdapter(_adpt);
            }

            _txtFiltro =(EditText) findViewById(R.id.txtFiltro);

        } catch (Exception e) {
            // _app is null-checked so that logging cannot throw from inside the handler.
            if (_app != null) {
                _app.Log().LogError("Error ActivityDialogTabla.onCreate.", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The isHeld check matters because releasing a wake lock that is not held throws; this
        // covers the case where it was never acquired or was already released.
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
        }
        if (_keyguardLock != null) {
            _keyguardLock.reenableKeyguard();
        }
        // Both locks are undone before super.onDestroy, so the keyguard and the screen return to
        // normal when the dialog goes away.
        super.onDestroy();
    }


}
