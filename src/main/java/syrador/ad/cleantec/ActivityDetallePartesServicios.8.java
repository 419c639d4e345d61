package syrador.ad.cleantec;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActivityDetallePartesServicios extends BaseActivity {
    /**
     * Created up front so that idInterno, Serie and Numero can be read before a part is loaded.
     */
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private boolean _ParteServCompl = false;
    private boolean _camaraSamsung;
    private String _pathBmp;
    private String _pathBmp11;
    private boolean _OpenCamera11;

    private void CapturarFotoIncidencia() {
        try {
            // No photo is taken for a completed part or when no incident row is selected (null or
            // empty guid).
            if (_ParteServCompl) return;
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            SimpleDateFormat dateFormat_camara = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);

            // Save the Uri of the file (simulate "MediaStore.EXTRA_OUTPUT" parameter)
            String currentDate_camara11 = dateFormat_camara.format(new Date()) + ".jpg";
            _pathBmp = _app.CarpetaCapturas() + "/" + currentDate_camara11;
            Uri tempUri_camara11 = Uri.fromFile(new java.io.File(_pathBmp));

            // INICIA PARA COMPATIBILIDAD CON ANDROID YA EN VERSION 11 (API-30)
            boolean OpenCamera11 = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getApp().isAppInstalled("net.sourceforge.opencamera")) {
                    // The field records that the Open Camera path was chosen; this method sets it
                    // but never clears it. The local flag below is what selects the intent branch.
                    _OpenCamera11 = true;

                    // SAVE TO: DIRECTORY_DCIM
                    String currentDate_camara = dateFormat_camara.format(new Date()) + ".jpg";
                    _pathBmp11 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + currentDate_camara;
                    tempUri_camara11 = Uri.fromFile(new java.io.File(_pathBmp11));

                    OpenCamera11 = true;
                }
            }
            // FINALIZA PARA COMPATIBILIDAD CON ANDROID YA EN VERSION 11 (API-30)


            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal)){
                // The value 1 asks the camera app to open the front camera; it is only sent when
                // the terminal parameter enables it.
                takePicture.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }

            //INICIA -> HACK PARA SAMSUNG
            if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                if (takePicture.getPackage() != null) {
                    if (takePicture.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                        _camaraSamsung = true;
                    }
                } else {
                    if (takePicture.resolveActivity(getPackageManager()) != null) {
                        // No package has been set on the intent yet, so getPackage() returns null
                        // here and it is the resolved default camera activity that gets checked.
                        if (takePicture.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE).
                                indexOf("samsung") >= 0 || takePicture.resolveActivity(getPackageManager()).
                                getPackageName().toLowerCase(Locale.FRANCE).
                                        indexOf("com.sec.android.app.camera") >= 0)
                            _camaraSamsung = true;
                    }
                }
            }
            // _camaraSamsung is only ever set to true, so once a Samsung camera has been detected
            // the app keeps that flag.
            if (_camaraSamsung) {
                getApp().set_CamaraSamsung(_camaraSamsung);
            }
            //FIN -> HACK PARA SAMSUNG

            takePicture.putExtra("return-data", true);

            // Default camera path: quick capture, read/write grants on the URI, and output to the
            // app capture folder.
            if (OpenCamera11 == false) {
                takePicture.putExtra("android.intent.extra.quickCapture", true);
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri_camara11);
            } else {
                try {
                    // A refused grant is ignored so that the camera still launches; the explicit
                    // component below does the rest.
                    getApp().grantUriPermission("net.sourceforge.opencamera", tempUri_camara11, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                }
                takePicture.setClassName("net.sourceforge.opencamera", "net.sourceforge.opencamera.MainActivity");
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri_camara11);
            }

            // The result comes back to this activity under request code 1885, so the code checked
            // on return must match it.
            startActivityForResult(takePicture, 1885);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityDetallePartesServicios.CapturarFotoIncidencia.", e);
        }
    }

    private int _GridSize = -1;
    private boolean _MostrarParteServicioAmpliado = false;

    private void MostrarDialogoTipoServicioIncidencia() {
        try {
            _diagTipServIncd = new Dialog(this);
            _diagTipServIncd.setCancelable(true);

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tiposervicioincidencia, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));
            // The dialog takes at least 98% of the visible window frame, e.g. 1080 px wide gives a
            // minimum of 1058 px.
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagTipServIncd.setContentView(dialogView);
            _diagTipServIncd.setTitle(getString(R.string.lb_tipo_servicio_incidencia));

            ImageButton btnCancel = (ImageButton) _diagTipServIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                // Both buttons clear the dialog and the adapter, so the next opening builds a new
                // adapter from scratch.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagTipServIncd != null) {
                            _diagTipServIncd.cancel();
                            _diagTipServIncd = null;
                        }
                        if (_adptTipServIncd != null) {
                            _adptTipServIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagTipServIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptTipServIncd != null) {
                            String valor = _adptTipServIncd.valorSeleccionado();
                            if (valor != null) {
                                // Only numeric values are passed on; any other selection just
                                // closes the dialog.
                                if (getApp().isNumeric(valor)) {
                                    TipoServicioIncidenciaServicioSeleccionada(Integer.valueOf(valor));
                                }
                            }
                        }
                        if (_diagTipServIncd != null) {
                            _diagTipServIncd.cancel();
                            _diagTipServIncd = null;
                        }
                        if (_adptTipServIncd != null) {
                            _adptTipServIncd = null;
                        }
                    }
                });
            }

            _tFlt_diagTipServIncd = (EditText) _diagTipServIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipServIncd != null) {
                _tFlt_diagTipServIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptTipServIncd != null && _tFlt_diagTipServIncd != null) {
                            _adptTipServIncd.FiltrarDataTable(_tFlt_diagTipServIncd.getText().toString());
                        }
                    }
                });
            }

            // The grid is loaded after _diagTipServIncd is assigned, because the loader returns
            // early while it is null.
            CargarGridDialgoTiposServiciosIncidencias();

            _diagTipServIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoServicioIncidencia.", e);
        }
    }

    private void TipoServicioIncidenciaServicioSeleccionada(int tSerInc) {
        // Codes of zero or below are ignored, so a non-positive value never replaces the current
        // service type.
        if (tSerInc <= 0) return;

        try {
            _currentTipoServicioInc = tSerInc;
            // The incident-type group depends on the service type, so it is reloaded before the
            // incident grid is rebuilt below.
            _currentGrupoTiposIncidencias = getApp().dbFunc().grupoTiposIncidencias_TipoServicio(_currentTipoServicioInc);

            Button _bt = (Button) findViewById(R.id.BtTipoServicioInc);
            if (_bt != null) {
                if (_currentTipoServicioInc > 0) {
                    _bt.setTag(String.valueOf(_currentTipoServicioInc));
                    _bt.setText(getApp().dbFunc().texto_TipoServicio(_currentTipoServicioInc));
                }
            }

            // The real-units field is hidden only when the chosen type matches the service type of
            // the selected parts.
            if (_currentTipoServicioInc == _tipoServicioPartes){
                EditText edIncUnReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
                if (edIncUnReal != null){
                    edIncUnReal.setVisibility(View.GONE);
                }
            } else {
                EditText edIncUnReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
                if (edIncUnReal != null){
                    edIncUnReal.setVisibility(View.VISIBLE);
                }
            }

            // A new service type invalidates the previous incident type, so the button goes back
            // to tag "0" and the prompt text.
            _bt = (Button) findViewById(R.id.BtTipoInc);
            if (_bt != null) {
                _bt.setTag("0");
                _bt.setText("Seleccionar Tipo Incidencia");
            }

            CargarGridDialgoTiposIncidencias();
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.TipoServicioIncidenciaServicioSeleccionada.", e);
            }
        }
    }

    private void CargarGridDialgoTiposServiciosIncidencias() {
        try {
            if (_diagTipServIncd == null) return;

            // -1 marks the grid size as not yet read, so the parameter is loaded once and then
            // cached.
            if (_GridSize < 0) {
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            String sql = "";

            // size() is only reached when _MostrarParteServicioAmpliado is true, so
            // partesServiciosSeleccionados must be assigned before that flag is set. When neither
            // branch matches, sql stays empty and is passed to the adapter as is.
            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() == 1){
                // ALGORITMO PARA PARTE DE SERVICIO SIMPLE (UNICO)
                sql = " SELECT T.CodigoInterno, T.Codigo, T.Descripcion FROM ( ";

                // INICIO TIPOS DE SERVICIOS INTERVINIENTES EN EL PARTE...
                sql = sql + " SELECT TS.CodigoInterno, 0 AS Orden, TS.Codigo, TS.Descripcion " +
                        (_objParteServicio.idInterno > 0 ?
                                " FROM PDA_Partes_Servicios AS PS " :
                                " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' " +
                        "AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                // The second half adds the service types of pending services that share the part's
                // Serie and Numero.
                sql = sql + " UNION " +
                        " SELECT TS.CodigoInterno, 1 AS Orden, TS.Codigo, TS.Descripcion ";
                sql = sql + (_objParteServicio.idInterno > 0 ?
                        " FROM PDA_Partes_Servicios AS PS " :
                        " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie " +
                        "AND S.Numero = PS.Numero " +
                        " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio " +
                        " WHERE PS.Serie = '" + _objParteServicio.Serie + "' " +
                        "AND PS.Numero = " + String.valueOf(_objParteServicio.Numero) + " ";

                // COMO HEMOS REALIZADO EL FILTRO POR CODIGO DE PARTE NO HACE FALTA RESOLVER MAS POR ID INTERNO
                sql = sql + " ) T ";
                // ORDER BY positions refer to the outer select list, so rows sort by Codigo and
                // then Descripcion; the Orden column only exists inside the union.
                sql = sql + " ORDER BY 2 ASC, 3 ASC ";
            } else if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0){
                // VARIOS PARTES SELECCIONADOS
                sql = (_objParteServicio.idInterno > 0 ?
                        " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion " +
                                " FROM PDA_Partes_Servicios AS PS " :
                        " SELECT DISTINCT TS.CodigoInterno, TS.Codigo, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion " +
                                " FROM Partes_Servicios_Pendientes AS PS ");
                sql = sql + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = PS.TipoServicio ";
                sql = sql + " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
                sql = sql + " ORDER BY ( TS.Codigo || ' - ' || TS.Descripcion ) ASC ";
            }


            TableFixHeaders table = (TableFixHeaders) _diagTipServIncd.findViewById(R.id.table_fix);
            if (table == null) return;

            // A new adapter is built only after the dialog buttons have set it back to null;
            // otherwise the current one is reused with the new SQL.
            if (_adptTipServIncd == null) {
                _adptTipServIncd = new MyAdapterTable(this, this, sql, "0;1;2", _GridSize,
                        this.getClass().getSimpleName() +
                                "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());
                _adptTipServIncd.setColorDefectoPar(R.color.white);
                _adptTipServIncd.setColorDefectoImpar(R.color.white);
                // Column 0 (CodigoInterno) is the value returned by valorSeleccionado, which the
                // accept button parses as an integer.
                _adptTipServIncd.SetnColValor(0);
                _adptTipServIncd.SetEscalaRowHeight(1.4);
            } else {
                _adptTipServIncd.ActualizarSql(sql);
                _adptTipServIncd.SetColWidth("0;1;2");
            }

            table.setAdapter(_adptTipServIncd);
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridDialgoTiposServiciosIncidencias.", e);
            }
        }
    }

    private String _currentRowGuidInc;
    private int _currentTipoServicioInc;
    private int _currentGrupoTiposIncidencias;
    private Dialog _diagTipIncd;
    EditText _tFlt_diagTipIncd;
    private MyAdapterTable _adptTipIncd;

    private void MostrarDialogoTipoIncidencia() {
        try {
            _diagTipIncd = new Dialog(this);
            _diagTipIncd.setCancelable(true);
            // Each opening clears the group filter, so the incident list starts unfiltered.
            _fltGrupIncd = "";

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tipoincidencia, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.98f));

            _diagTipIncd.setContentView(dialogView);
            _diagTipIncd.setTitle(getString(R.string.lb_tipo_incidencia));


            ImageButton btnCancel = (ImageButton) _diagTipIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagTipIncd != null) {
                            _diagTipIncd.cancel();
                            _diagTipIncd = null;
                        }
                        if (_adptTipIncd != null) {
                            _adptTipIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagTipIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptTipIncd != null) {
                            String valor = _adptTipIncd.valorSeleccionado();
                            if (valor != null) {
                                if (getApp().isNumeric(valor)) {
                                    TipoIncidenciaServicioSeleccionada(Integer.valueOf(valor));
                                }
                            }
                        }
                        if (_diagTipIncd != null) {
                            _diagTipIncd.cancel();
                            _diagTipIncd = null;
                        }
                        if (_adptTipIncd != null) {
                            _adptTipIncd = null;
                        }
                    }
                });
            }

            Button btnGroup = (Button) _diagTipIncd.findViewById(R.id.btGrupo);
            if (btnGroup != null) {

                String sqlCompr;
                // With a group set, the count comes from the group's incidents; otherwise from the
                // incidents of the current service type. Only rows with a non-empty
                // GrupoIncidencia are counted.
                if (_currentGrupoTiposIncidencias > 0) {
                    sqlCompr = " SELECT COUNT(*) FROM GruposTiposIncidencias_Incidencias WHERE GrupoIncidencia <> '' AND CodigoGrupo = " + String.valueOf(_currentGrupoTiposIncidencias);
                } else {
                    sqlCompr = " SELECT COUNT(*) FROM TiposServicios_Incidencias WHERE GrupoIncidencia <> '' AND CodigoTipoServicio = " + String.valueOf(_currentTipoServicioInc);
                }

                int grupoIncidencias = getApp().dbHelp().ExecuteScalar_Int(sqlCompr);

                if (grupoIncidencias > 0) {
                    btnGroup.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            MostrarDialogoGrupoIncidencia();
                        }
                    });
                } else {
                    // With no grouped incidents the group button is hidden and never opens the
                    // group dialog.
                    btnGroup.setVisibility(View.GONE);
                }
            }

            _tFlt_diagTipIncd = (EditText) _diagTipIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagTipIncd != null) {
                _tFlt_diagTipIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptTipIncd != null && _tFlt_diagTipIncd != null) {
                            _adptTipIncd.FiltrarDataTable(_tFlt_diagTipIncd.getText().toString());
                        }
                    }
                });
            }

            CargarGridDialgoTiposIncidencias();

            _diagTipIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoTipoIncidencia.", e);
        }
    }

    private void MostrarDialogoGrupoIncidencia() {
        try {
            _diagGrupIncd = new Dialog(this);
            _diagGrupIncd.setCancelable(true);

            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_tabla, null);

            dialogView.setBackgroundColor(getResources().getColor(R.color.light_grey));

            // The group dialog uses 95% of the visible frame, slightly smaller than the 98% of the
            // dialog it opens from.
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.95f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 0.95f));

            _diagGrupIncd.setContentView(dialogView);
            _diagGrupIncd.setTitle(getString(R.string.lb_grupo_incidencia));

            ImageButton btnCancel = (ImageButton) _diagGrupIncd.findViewById(R.id.btCancelar);
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_diagGrupIncd != null) {
                            _diagGrupIncd.cancel();
                            _diagGrupIncd = null;
                        }
                        if (_adptGrupIncd != null) {
                            _adptGrupIncd = null;
                        }
                    }
                });
            }

            ImageButton btnSelect = (ImageButton) _diagGrupIncd.findViewById(R.id.btAceptar);
            if (btnSelect != null) {
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_adptGrupIncd != null) {
                            String valor = _adptGrupIncd.valorSeleccionado();
                            if (valor != null) {
                                // The selected group is stored without a numeric check and must be
                                // set before the incident grid is reloaded below, since it filters
                                // that grid.
                                _fltGrupIncd = valor;

                                ComprobarBtGrupoIncidencia();
                                CargarGridDialgoTiposIncidencias();
                            }
                        }
                        if (_diagGrupIncd != null) {
                            _diagGrupIncd.cancel();
                            _diagGrupIncd = null;
                        }
                        if (_adptGrupIncd != null) {
                            _adptGrupIncd = null;
                        }
                    }
                });
            }

            _tFlt_diagGrupIncd = (EditText) _diagGrupIncd.findViewById(R.id.txtFiltro);
            if (_tFlt_diagGrupIncd != null) {
                _tFlt_diagGrupIncd.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    public void afterTextChanged(Editable arg0) {
                        if (_adptGrupIncd != null && _tFlt_diagGrupIncd != null) {
                            _adptGrupIncd.FiltrarDataTable(_tFlt_diagGrupIncd.getText().toString());
                        }
                    }
                });
            }

            CargarGridDialgoGruposIncidencias();

            _diagGrupIncd.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarDialogoGrupoIncidencia.", e);
        }
    }

    private Dialog _diagTipServIncd;
    EditText _tFlt_diagTipServIncd;
    private MyAdapterTable _adptTipServIncd;

    private String _fltGrupIncd;
    private Dialog _diagGrupIncd;
    EditText _tFlt_diagGrupIncd;
    private MyAdapterTable _adptGrupIncd;

    private ArrayList<String> partesServiciosSeleccionados = null;
    /**
     * Zero means no common service type; the multi-part query runs only when this is positive.
     */
    private int _tipoServicioPartes = 0;

}
