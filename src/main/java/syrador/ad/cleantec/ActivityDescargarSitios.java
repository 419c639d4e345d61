/*
 * Lets the user build a site filter and download the matching sites in two passes: first a count,
 * then, after confirmation, the full download. Picker buttons open ActivityLTabla with an SQL
 * query and store the returned code in the shared _filtro, and the Comprobar methods relabel each
 * button from that code. Accepting copies the text fields into _filtro, shows a blocking progress
 * dialog and starts two threads: one calls the web-service tables, the other polls the app's site
 * counter. On that counter, -1 means running, -2 means failed, and zero or more is the finished
 * count.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;

public class ActivityDescargarSitios extends BaseActivity {

    /**
     * Single filter object shared by the pickers, the text fields, the worker thread and the
     * status and result runnables. It is re-created wherever it is found null, so each method can
     * write into it directly.
     */
    private ObjWsFiltrosSitios _filtro = new ObjWsFiltrosSitios();
    /**
     * Used both as the municipality button's default text and as the title of the municipality
     * picker, so changing it changes both.
     */
    private String _etq_Municipio = "Municipio";

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * filter field a picked "value" belongs to, so each must stay distinct.
     */
    private static final int rqCode_LAmbt = 1005;
    private final static int rqCode_LTipSit = 1006;
    private final static int rqCode_LZon = 1002;
    private final static int rqCode_LMuncp = 1054;

    /**
     * Progress dialog of the current count or download run. It is set to null when closed, and the
     * runnables check it before touching its views.
     */
    private Dialog _diagCargando = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Portrait is forced unless the device is one of the two tablet kinds or the
            // Term_RotarPantalla parameter allows rotation.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_descargar_sitios);
            setTitle(getString(R.string.lb_descargar_sitios));
            Intent intentMain = getIntent();
            // Must follow setContentView, because resolveIntent writes prefilled values into the
            // EditTexts found by findViewById.
            resolveIntent(intentMain);

            if (_filtro == null) _filtro = new ObjWsFiltrosSitios();
            // Runs after resolveIntent so the picker buttons show the descriptions of any codes
            // passed in the intent extras.
            ComprobarZona();
            ComprobarAmbito();
            ComprobarTipoSitio();
            ComprobarMunicipio();

            Button btZona = findViewById(R.id.btZona);
            if (btZona != null) {
                btZona.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLZonas();
                    }
                });
            }
            // Each delete button resets its field to the empty value (an empty string, 0 or 0.0)
            // and refreshes the matching label or text box. Empty values are what the Comprobar
            // methods treat as "no filter".
            ImageButton btDelZona = findViewById(R.id.btDelZona);
            if (btDelZona != null) {
                btDelZona.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) {
                            _filtro.CodigoZona = "";
                            ComprobarZona();
                        }
                    }
                });
            }
            Button btAmbito = findViewById(R.id.btAmbito);
            if (btAmbito != null) {
                btAmbito.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLAmbitos();
                    }
                });
            }
            ImageButton btDelAmbito = findViewById(R.id.btDelAmbito);
            if (btDelAmbito != null) {
                btDelAmbito.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) {
                            _filtro.CodigoAmbito = "";
                            ComprobarAmbito();
                        }
                    }
                });
            }
            Button btTipoSitio = findViewById(R.id.btTipoSitio);
            if (btTipoSitio != null) {
                btTipoSitio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLTiposSitios();
                    }
                });
            }
            ImageButton btDelTipoSitio = findViewById(R.id.btDelTipoSitio);
            if (btDelTipoSitio != null) {
                btDelTipoSitio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) {
                            _filtro.CodigoTipo = "";
                            ComprobarTipoSitio();
                        }
                    }
                });
            }
            Button btMunicipio = findViewById(R.id.btMunicipio);
            if (btMunicipio != null) {
                btMunicipio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLMunicipios();
                    }
                });
            }
            ImageButton btDelMunicipio = findViewById(R.id.btDelMunicipio);
            if (btDelMunicipio != null) {
                btDelMunicipio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) {
                            // Municipality uses 0 as "none", matching ComprobarMunicipio, which
                            // only looks up a description for codes greater than 0.
                            _filtro.CodigoMunicipio = 0;
                            ComprobarMunicipio();
                        }
                    }
                });
            }

            ImageButton btDelDireccion = findViewById(R.id.btDelDireccion);
            if (btDelDireccion != null) {
                btDelDireccion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) _filtro.Direccion = "";
                        EditText txD = findViewById(R.id.txtDireccion);
                        if (txD != null) txD.setText("");
                    }
                });
            }

            ImageButton btDelPoblacion = findViewById(R.id.btDelPoblacion);
            if (btDelPoblacion != null) {
                btDelPoblacion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) _filtro.Poblacion = "";
                        EditText txD = findViewById(R.id.txtPoblacion);
                        if (txD != null) txD.setText("");
                    }
                });
            }
            ImageButton btDelCodPostal = findViewById(R.id.btDelCodPostal);
            if (btDelCodPostal != null) {
                btDelCodPostal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) _filtro.CodigoPostal = "";
                        EditText txD = findViewById(R.id.txtCodigoPostal);
                        if (txD != null) txD.setText("");
                    }
                });
            }
            ImageButton btDelRadioKm = findViewById(R.id.btDelRadioKm);
            if (btDelRadioKm != null) {
                btDelRadioKm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_filtro != null) _filtro.RadioKm = 0.0;
                        EditText txD = findViewById(R.id.txtRadioKm);
                        if (txD != null) txD.setText(null);
                    }
                });
            }

            ImageButton btCancelar = findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing reports RESULT_CANCELED to the caller. On Lollipop and later
                        // finishAndRemoveTask also removes the task from recents.
                        setResult(RESULT_CANCELED);
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
            }
            ImageButton btAceptar = findViewById(R.id.btAceptar);
            if (btAceptar != null) {
                btAceptar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accept does not download directly; it starts the count-only pass, and
                        // the full download only follows after the user confirms the count.
                        ContarSitiosDescarga();
                    }
                });
            }

            LinearLayout lyRadioKm = findViewById(R.id.lyRadioKm);
            if (lyRadioKm != null) {
                boolean bOcultarRadiokm = false;
                // The radius row is hidden when latitude or longitude is 0 or the last fix is too
                // old. The age is taken against elapsedRealtime, so UltPosGps must use that clock.
                // For example, a fix 600000 ms old is under 900900 ms and keeps the row visible,
                // while one 1000000 ms old hides it.
                if (getApp().GpsLatitud() != 0 && getApp().GpsLongitud() != 0) {
                    long elpasedMs = SystemClock.elapsedRealtime() - getApp().UltPosGps();
                    if(elpasedMs > 900900) bOcultarRadiokm = true;
                }else bOcultarRadiokm = true;

                if(bOcultarRadiokm)
                    lyRadioKm.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            if(_app != null) _app.Log().LogError("Error ActivityDescargarSitios.OnCreate.", ex);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // started the activity.
        setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Merges intent extras into _filtro and the text boxes. A null intent or an intent without
     * extras leaves everything unchanged.
     */
    private void resolveIntent(Intent intent) {
        try {
            if (intent == null) return;
            Bundle extrasIntent = intent.getExtras();
            if (extrasIntent == null) return;
            if (_filtro == null) _filtro = new ObjWsFiltrosSitios();

            // String codes are only overwritten when the extra is present, so absent keys keep
            // their current filter values.
            if (extrasIntent.getString("CodigoZona") != null)
                _filtro.CodigoZona = extrasIntent.getString("CodigoZona");
            if (extrasIntent.getString("CodigoAmbito") != null)
                _filtro.CodigoAmbito = extrasIntent.getString("CodigoAmbito");
            if (extrasIntent.getString("CodigoTipo") != null)
                _filtro.CodigoTipo = extrasIntent.getString("CodigoTipo");
            // Unlike the string fields, the municipality is always assigned: a bundle without
            // "CodigoMunicipio" resets it to 0.
            _filtro.CodigoMunicipio = extrasIntent.getInt("CodigoMunicipio", 0);

            // Text boxes are only filled for non-empty values, although the filter field takes the
            // value even when it is an empty string.
            if (extrasIntent.getString("Direccion") != null) {
                _filtro.Direccion = extrasIntent.getString("Direccion");
                if (!_filtro.Direccion.equals("")) {
                    EditText txt = findViewById(R.id.txtDireccion);
                    if (txt != null) txt.setText(_filtro.Direccion);
                }
            }
            if (extrasIntent.getString("Poblacion") != null) {
                _filtro.Poblacion = extrasIntent.getString("Poblacion");
                if (!_filtro.Poblacion.equals("")) {
                    EditText txt = findViewById(R.id.txtPoblacion);
                    if (txt != null) txt.setText(_filtro.Poblacion);
                }
            }
            if (extrasIntent.getString("CodigoPostal") != null) {
                _filtro.CodigoPostal = extrasIntent.getString("CodigoPostal");
                if (!_filtro.CodigoPostal.equals("")) {
                    EditText txt = findViewById(R.id.txtCodigoPostal);
                    if (txt != null) txt.setText(_filtro.CodigoPostal);
                }
            }
            // The radius arrives as text. It is stored only if isNumeric accepts it, and the box
            // is only filled when the parsed value is greater than 0; for example, "2.5" shows as
            // 2.5 and "0" sets 0 but leaves the box alone.
            if (extrasIntent.getString("RadioKm") != null) {
                if (getApp().isNumeric(extrasIntent.getString("RadioKm"))) {
                    _filtro.RadioKm = getApp().ToDouble(extrasIntent.getString("RadioKm"));
                    if (_filtro.RadioKm > 0) {
                        EditText txt = findViewById(R.id.txtRadioKm);
                        if (txt != null) txt.setText(String.valueOf(_filtro.RadioKm));
                    }
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.resolveIntent.", ex, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (_filtro == null) _filtro = new ObjWsFiltrosSitios();
            // Every picker returns its choice in the "value" extra. A cancelled picker, a null
            // intent or a missing value leaves the filter unchanged.
            if (requestCode == rqCode_LZon) {
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.getStringExtra("value") != null) {
                        _filtro.CodigoZona = intent.getStringExtra("value");
                        ComprobarZona();
                    }
                }
            } else if (requestCode == rqCode_LMuncp) {
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.getStringExtra("value") != null) {
                        // Municipality codes are stored as ints, so a non-numeric value is ignored
                        // rather than parsed.
                        if (getApp().isNumeric(intent.getStringExtra("value"))) {
                            _filtro.CodigoMunicipio = Integer.parseInt(intent.getStringExtra("value"));
                            ComprobarMunicipio();
                        }
                    }
                }
            } else if (requestCode == rqCode_LAmbt) {
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.getStringExtra("value") != null) {
                        _filtro.CodigoAmbito = intent.getStringExtra("value");
                        ComprobarAmbito();
                    }
                }
            } else if (requestCode == rqCode_LTipSit) {
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.getStringExtra("value") != null) {
                        _filtro.CodigoTipo = intent.getStringExtra("value");
                        ComprobarTipoSitio();
                    }
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.onActivityResult.", ex);
        }
    }

    /**
     * The zone, scope and site-type pickers share one pattern: a two-column Codigo/Descripcion
     * query ordered by code, valuefield 0 and widths 1.4 and 3. Only the table, the title and the
     * request code differ.
     */
    private void MostrarLZonas() {
        try {
            String sql = " SELECT Codigo, Descripcion " +
                    " FROM Zonas " +
                    " ORDER BY Codigo ";
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", this.getResources().getString(R.string.lb_zona));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LZon);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.MostrarLZonas.", ex);
        }
    }

    private void MostrarLAmbitos() {
        try {
            String sql = " SELECT Codigo, Descripcion " +
                    " FROM Ambitos " +
                    " ORDER BY Codigo ";
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", this.getResources().getString(R.string.lb_ambitos));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LAmbt);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.MostrarLAmbitos.", ex);
        }
    }

    private void MostrarLTiposSitios() {
        try {
            String sql = " SELECT Codigo, Descripcion " +
                    " FROM TiposSitios " +
                    " ORDER BY Codigo ";
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", this.getResources().getString(R.string.lb_tipo_sitio));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;3");
            startActivityForResult(intent, rqCode_LTipSit);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.MostrarLTiposSitios.", ex);
        }
    }

    private void MostrarLMunicipios(){ MostrarLMunicipios(0); }
    /**
     * A request code of 0 or less falls back to rqCode_LMuncp, so the no-argument overload gets
     * 1054.
     */
    private void MostrarLMunicipios(int rq) {
        try {
            int iRQCode = rq <= 0 ? rqCode_LMuncp : rq;
            // CodigoInterno is the first column and is given width 0 in cols_width, followed by
            // Codigo, Municipio, Provincia and CodPostal. Rows with CodigoInterno 0 or below are
            // excluded, which keeps 0 free as the "no municipality" value.
            String sql = " SELECT ST.CodigoInterno, ST.Codigo, ST.Municipio,   " +
                    "\tST.Provincia, ST.CodPostal " +
                    " FROM Municipios ST " +
                    " WHERE ST.CodigoInterno > 0 ";
            sql += " ORDER BY ST.Municipio ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", _etq_Municipio);
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "0;1.4;2.8;2.6;1.2");
            // Only the municipality picker also passes the "tabla" extra.
            intent.putExtra("tabla", "Municipios");
            startActivityForResult(intent, iRQCode);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.MostrarLMunicipios.", ex);
        }
    }

    /**
     * Resets the button to its generic label and, only for a non-empty code, replaces it with the
     * description from dbFunc. Exceptions are logged and leave whatever label was last set.
     */
    private void ComprobarZona() {
        try {
            Button btZona = findViewById(R.id.btZona);
            if (btZona == null || _filtro == null) return;
            btZona.setText("Zona");
            if (!_filtro.CodigoZona.equals("")) {
                btZona.setText(getApp().dbFunc().texto_Zona(_filtro.CodigoZona));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.ComprobarZona.", ex);
        }
    }

    private void ComprobarTipoSitio() {
        try {
            Button btTipoSitio = findViewById(R.id.btTipoSitio);
            if (btTipoSitio == null || _filtro == null) return;
            btTipoSitio.setText("Tipo Sitio");
            if (!_filtro.CodigoTipo.equals("")) {
                btTipoSitio.setText(getApp().dbFunc().texto_TipoSitio(_filtro.CodigoTipo));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.ComprobarTipoSitio.", ex);
        }
    }

    private void ComprobarAmbito() {
        try {
            Button btAmbito = findViewById(R.id.btAmbito);
            if (btAmbito == null || _filtro == null) return;
            btAmbito.setText("Ambito");
            if (!_filtro.CodigoAmbito.equals("")) {
                btAmbito.setText(getApp().dbFunc().texto_Ambito(_filtro.CodigoAmbito));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.ComprobarAmbito.", ex);
        }
    }

    private void ComprobarMunicipio() {
        try {
            Button btMuni = findViewById(R.id.btMunicipio);
            if (btMuni == null) return;
            btMuni.setText(_etq_Municipio);
            // Only positive codes get a description; 0 keeps the generic municipality label.
            if (_filtro.CodigoMunicipio > 0) {
                btMuni.setText(getApp().dbFunc().texto_Municpio(_filtro.CodigoMunicipio));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.ComprobarMunicipio.", ex);
        }
    }

    /**
     * Runs on accept. It copies the text boxes into _filtro, then starts the count-only pass if
     * the filter has data.
     */
    private void ContarSitiosDescarga() {
        try {
            if (_filtro == null) _filtro = new ObjWsFiltrosSitios();

            EditText txtDireccion = findViewById(R.id.txtDireccion);
            if (txtDireccion != null) _filtro.Direccion = txtDireccion.getText().toString();
            EditText txtPoblacion = findViewById(R.id.txtPoblacion);
            if (txtPoblacion != null) _filtro.Poblacion = txtPoblacion.getText().toString();
            EditText txtCodigoPostal = findViewById(R.id.txtCodigoPostal);
            if (txtCodigoPostal != null) _filtro.CodigoPostal = txtCodigoPostal.getText().toString();
            EditText txtRadioKm = findViewById(R.id.txtRadioKm);
            if (txtRadioKm != null) {
                if (txtRadioKm.getText() != null) {
                    _filtro.RadioKm = getApp().ToDouble(txtRadioKm.getText().toString());
                    if (_filtro.RadioKm > 0) {
                        _filtro.GpsLatitud = getApp().GpsLatitud();
                        _filtro.GpsLongitud = getApp().GpsLongitud();
                    }
                }
            }

            // ConDatos decides whether enough criteria are set. If it fails, a toast asks for
            // filters and no dialog or thread is started.
            if(!_filtro.ConDatos()) {
                getApp().myToast(R.string.msg_indicar_filtros);
                return;
            }
            MostrarDialogoCargando(true);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.ContarSitiosDescarga.", ex);
        }
    }

    /**
     * Builds the blocking progress dialog and immediately starts the work. soloContar true runs
     * the count, false runs the full download. Each call creates a new dialog and replaces
     * _diagCargando.
     */
    private void MostrarDialogoCargando(boolean soloContar) {
        try {
            _diagCargando = new Dialog(this);
            _diagCargando.setCancelable(false);

            Rect mRecDisponible = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(mRecDisponible);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myV = inflater.inflate(R.layout.dialog_cargando, null);
            myV.setBackgroundColor(getResources().getColor(R.color.light_grey2));
            // The content is sized to 98% of the visible window frame; for a 1080x1920 frame that
            // is 1058x1881 after truncation to int.
            myV.setMinimumWidth((int) (mRecDisponible.width() * 0.98f));
            myV.setMinimumHeight((int) (mRecDisponible.height() * 0.98f));

            _diagCargando.setContentView(myV);
            _diagCargando.setTitle(getString(R.string.lb_cargando_datos));
            Button btCerrar = _diagCargando.findViewById(R.id.btCerrar);
            if (btCerrar != null) {
                // The close button starts hidden and is the only way out, since the dialog is not
                // cancelable and back is consumed. It is shown again when the run ends or fails.
                btCerrar.setVisibility(View.GONE);
                btCerrar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_diagCargando != null) {
                            _diagCargando.cancel();
                            _diagCargando = null;
                        }
                    }
                });
            }
            _diagCargando.setOnKeyListener(new Dialog.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // The back key is consumed so the dialog stays open
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            _diagCargando.show();
            // Called after show() so the dialog exists when DescargarSitios looks up its message
            // label and progress bar.
            DescargarSitios(soloContar);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.MostrarDialogoCargando.", ex);
        }
    }

    /**
     * Without internet, the error is shown in the open dialog, the progress bar is hidden and the
     * close button revealed, and no thread is started.
     */
    private void DescargarSitios(boolean soloContar) {
        try {
            if(_diagCargando == null) return;
            TextView lbMsg = _diagCargando.findViewById(R.id.lbMensajes);
            if (!getApp().CheckInternet()) {
                lbMsg.setText(getResources().getString(R.string.msg_sin_conexion));
                getApp().myToast(String.valueOf(lbMsg.getText()));
                ProgressBar pgBar = _diagCargando.findViewById(R.id.pgBar);
                if (pgBar != null) pgBar.setVisibility(View.GONE);
                Button btCerrar = _diagCargando.findViewById(R.id.btCerrar);
                if (btCerrar != null) btCerrar.setVisibility(View.VISIBLE);
                return;
            }

            // The counter is set to -1 before the threads start, so the status thread never
            // mistakes a count left over from an earlier run for this run's result.
            getApp().SetCuentaSitiosDescarga(-1);
            // The mode is stored on the shared filter because both the worker and the status
            // thread read SoloContar from it to choose tables and timeout.
            _filtro.SoloContar = soloContar;
            HiloDescargarSitios hiloDescargarSitios = new HiloDescargarSitios(getApp(), _filtro);
            new Thread(hiloDescargarSitios).start();
            new Thread(new Hilo_estadoDescargaSitios()).start();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDescargarSitios.DescargarSitios.", ex);
        }
    }

    /**
     * Worker runnable that calls the web-service tables for the filter. It reports failure only by
     * setting the app counter to -2 and does not touch any view.
     */
    private class HiloDescargarSitios implements Runnable {
        private CleanTECApp _app;
        private ObjWsFiltrosSitios _filtros;

        public HiloDescargarSitios(CleanTECApp app, ObjWsFiltrosSitios filtros) {
            _app = app;
            _filtros = filtros;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ActualizarDatosCache();
        }

        public void ActualizarDatosCache() {
            try {
                // The thread is named to make it identifiable, for example in logs or a debugger.
                Thread.currentThread().setName("ActualizarCuentaDescargaSitios." + "ActualizarDatosCache.");
                if (_app == null) return;
                // These early returns mark the counter as failed (-2), so the status thread shows
                // the error at its next check.
                if (_app.DBVersion() <= 0) {
                    _app.SetCuentaSitiosDescarga(-2);
                    return;
                }
                if (!_app.CheckInternet()) {
                    _app.SetCuentaSitiosDescarga(-2);
                    return;
                }
                // Count mode requests a single table. Full mode requests sites, codes and scopes
                // every time, plus files and parents only when the conditions below hold.
                if (_filtros.SoloContar) {
                    _app.wsCl().datosTabla("DescargaManual_Sitios_Cuenta",
                            true, true, "", _filtros);
                } else {
                    _app.wsCl().datosTabla("DescargaManual_Sitios",
                            true, true, "", _filtros);
                    _app.wsCl().datosTabla("DescargaManual_Sitios_Codigos",
                            true, true, "", _filtros);
                    _app.wsCl().datosTabla("DescargaManual_Sitios_Ambitos",
                            true, true, "", _filtros);
                    // Site files are only downloaded when the Term_CargarFichSitios parameter is
                    // on.
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios))
                        _app.wsCl().datosTabla("DescargaManual_Sitios_Ficheros",
                                true, true, "", _filtros);
                    // Parent links need a database version of at least 5.24, at least one of the
                    // child or parent view parameters, and the multiple-parents parameter.
                    if(_app.DBVersion() >= 5.24 && (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerDatosSitiosHijos)
                            || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerDatosSitioPadre))   &&
                            _app.dbFunc().ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres))
                        _app.wsCl().datosTabla("DescargaManual_Sitios_Padres",
                                true, true, "", _filtros);
                }
            } catch (Exception ex) {
                // Any exception marks the run as failed, so the status thread stops waiting at its
                // next check.
                _app.SetCuentaSitiosDescarga(-2);
                _app.Log().LogError("Error HiloDescargarSitios.ActualizarDatosCache.", ex);
            }
        }
    }

    /**
     * Polls the app counter from a background thread until it shows success, failure or a timeout,
     * then hands the outcome to the UI thread.
     */
    private class Hilo_estadoDescargaSitios implements Runnable {
        private boolean _con_errores;

        public Hilo_estadoDescargaSitios() {}

        @Override
        public void run() {
            try {
                // The timeout is 90000 ms (90 s) for a count and 600000 ms (10 min) for a full
                // download.
                int iTimeMaxMs = 90000;
                if(!_filtro.SoloContar) iTimeMaxMs = 600000;

                long iUltTimeMs = SystemClock.elapsedRealtime();
                while (getApp().get_CuentaSitiosDescarga() < 0) {
                    // The sleep comes before each check, so even a fast result takes about 5 s to
                    // appear. The timeout is also only checked after a sleep; for the 90 s limit
                    // it first trips after about 19 sleeps, near 95 s.
                    Thread.sleep(5000);
                    if (getApp().get_CuentaSitiosDescarga() == -2) {
                        _con_errores = true;
                        break;
                    } else if (getApp().get_CuentaSitiosDescarga() >= 0) {
                        _con_errores = false;
                        break;
                    }
                    // A timeout is reported as an error.
                    if(SystemClock.elapsedRealtime() - iUltTimeMs > iTimeMaxMs) {
                        _con_errores = true;
                        break;
                    }
                }
                // Views can only be changed on the UI thread, so the result is posted with
                // runOnUiThread instead of being applied here.
                runOnUiThread(new Hilo_resultadoDescargaSitios(_con_errores));
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityDescargarSitios.Hilo_estadoDescargaSitios.", ex);
            }
        }
    }

    /**
     * Applies a finished run to the progress dialog on the UI thread. Returns at once if the
     * dialog has already been closed.
     */
    private class Hilo_resultadoDescargaSitios implements Runnable {
        private boolean _con_errores;

        public Hilo_resultadoDescargaSitios(boolean con_errores) {
            _con_errores = con_errores;
        }

        public void run() {
            try {
                if(_diagCargando == null) return;
                Button btCerrar = _diagCargando.findViewById(R.id.btCerrar);
                // The close button is revealed in every outcome, so the user can always leave the
                // dialog.
                if (btCerrar != null) btCerrar.setVisibility(View.VISIBLE);
                if (_con_errores) {
                    TextView lbMsg = _diagCargando.findViewById(R.id.lbMensajes);
                    lbMsg.setText(getResources().getString(R.string.msg_error_descargar_datos));
                    getApp().myToast(String.valueOf(lbMsg.getText()));
                    ProgressBar pgBar = _diagCargando.findViewById(R.id.pgBar);
                    if (pgBar != null) pgBar.setVisibility(View.GONE);
                } else {
                    ProgressBar pgBar = _diagCargando.findViewById(R.id.pgBar);
                    if (pgBar != null) pgBar.setVisibility(View.GONE);

                    // Results: a count of 0 shows the no-sites message; a count over 3000 in count
                    // mode shows the too-many message; a full download shows the downloaded total.
                    // For example, a count of 3500 stays in the dialog, while 2500 reaches the
                    // confirmation.
                    if (getApp().get_CuentaSitiosDescarga() <= 0) {
                        TextView lbMsg = _diagCargando.findViewById(R.id.lbMensajes);
                        lbMsg.setText(getResources().getString(R.string.msg_desea_asignar_servicios));
                        getApp().myToast(String.valueOf(lbMsg.getText()));
                        return;
                    } else if (getApp().get_CuentaSitiosDescarga() > 3000 && _filtro.SoloContar) {
                        TextView lbMsg = _diagCargando.findViewById(R.id.lbMensajes);
                        lbMsg.setText(getResources().getString(R.string.msg_sitios_para_descargar_muy_elevado));
                        getApp().myToast(String.valueOf(lbMsg.getText()));
                        return;
                    }
                    if(!_filtro.SoloContar) {
                        TextView lbMsg = _diagCargando.findViewById(R.id.lbMensajes);
                        lbMsg.setText(getResources().getString(R.string.msg_sitios_descargados) + ": " + String.valueOf(getApp().get_CuentaSitiosDescarga()));
                        getApp().myToast(String.valueOf(lbMsg.getText()));
                        return;
                    }
                    // Only a successful count between 1 and 3000 closes the dialog and asks
                    // whether to download that many sites.
                    _diagCargando.cancel();
                    _diagCargando = null;
                    ConfirmarDescargarSitios(getApp().get_CuentaSitiosDescarga());
                }
            } catch (Exception ex) {
                getApp().Log().LogError("Error ActivityIniciarRepartos.Hilo_resultadoActRepartos.", ex);
            }
        }
    }

    /**
     * Listener for the pre-Pie confirmation: Yes starts the full download, No just lets the dialog
     * close.
     */
    DialogInterface.OnClickListener dialogDescargarClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    MostrarDialogoCargando(false);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * The message is formatted with the counted sites. From Pie onwards CustAlertDialog is used
     * and its accept listener starts the full download; older versions use a standard Yes/No
     * AlertDialog wired to dialogDescargarClickListener.
     */
    private void ConfirmarDescargarSitios(int iSitiosDescarga) {
        try {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                CustAlertDialog dialog = new CustAlertDialog(this);
                dialog.SetMensaje(getResources().getString(R.string.msg_descargar_sitios, iSitiosDescarga));
                // Not cancelable, so the prompt can only be left through its buttons.
                dialog.setCancelable(false);
                dialog.SetListenerAceptar(new OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        MostrarDialogoCargando(false);
                    }
                });
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.msg_descargar_sitios, iSitiosDescarga))
                        .setPositiveButton("Yes", dialogDescargarClickListener)
                        .setNegativeButton("No", dialogDescargarClickListener)
                        .show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityIniciarRepartos.ConfirmarDescargarSitios.", ex);
        }
    }
}
