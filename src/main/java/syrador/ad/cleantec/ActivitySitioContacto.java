/*
 * Edits one contact of a site across three tabs: contact and address fields, a list of ámbito
 * codes, and observations. onCreate reads terminal parameters for labels and filters, builds the
 * tabs, wires the buttons and loads the record named by the intent extras into regContacto. Ámbito
 * edits only change the in-memory lists regContacto.Ambitos and AmbitosBorrados. The grid is
 * rebuilt from those lists after every change, and a picker activity returns new codes through
 * onActivityResult. GuardarRegistro copies the form back into regContacto, persists it with
 * Guardar and returns the contact number to the caller.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjSitioContacto;
import syrador.ad.cleantec.Objetos.ObjSitioContactoAmbitos;

import com.inqbarna.tablefixheaders.TableFixHeaders;

/**
 * Holds one contact record as editable state; _curLinAmbito is the ámbito line the user is working
 * on, shared by the grid listener, the picker result and the Guardar/Borrar buttons.
 */
public class ActivitySitioContacto extends BaseActivity {

    /**
     * Tab positions follow the order in which onCreate calls NuevaPestana (contact, ámbitos,
     * observations).
     */
    private final int _ixTab_Contacto = 0;
    private final int _ixTab_Ambitos = 1;
    private final int _ixTab_Observ = 2;

    /**
     * Site key taken from the "idSitio" extra; it stays 0 when that extra is absent and is sent
     * with the contact number as the lookup key in CargarDatosContacto.
     */
    private int idSitio = 0;
    /**
     * Record being edited; CargarDatosContacto replaces it with a new object, so unsaved ámbito
     * changes on the previous object are dropped.
     */
    private ObjSitioContacto regContacto = null;
    /**
     * Applied as CodigoArea only when saving a contact whose NumContacto is 0 or below.
     */
    private String _areaTerm = "";

    /**
     * Code prefix and minimum code length that narrow the ámbito picker in MostrarLAmbitos; an
     * empty prefix or a value of 0 turns the matching condition off.
     */
    private String _filtroAmbitos = "";
    private int _filtroAmbitosLongitudMinima = 0;
    /**
     * Tab and field labels; each default is kept when the matching parameter reads as empty.
     */
    private String _etq_Contacto = "Contacto";
    private String _etq_Contactos = "Contactos";
    private String _etq_Ambitos = "Ámbitos";
    private String _etq_NombreComercial = "Nombre Comercial";

    private boolean _con_direccion = false;
    private int _nIntDir = 0;
    private boolean _useAsync = false;

    private boolean _geoMadrid = false;
    private Dialog _diagWsMad = null;
    private String _urlWsPopUp = "";

    /**
     * -1 means the grid size parameter has not been read yet; CargarGridAmbitos reads it once and
     * reuses it afterwards.
     */
    private int _GridSize = -1;
    /**
     * Created on the first grid load; later loads only swap its SQL through ActualizarSql.
     */
    private MyAdapterTable _adptAmbitos = null;
    /**
     * Selected or pending ámbito line; null means nothing is selected. When it was picked from the
     * grid it is the same object held in regContacto.Ambitos.
     */
    private ObjSitioContactoAmbitos _curLinAmbito = null;

    /**
     * Request code for the picker; rqCode_LAmbitos is the only one onActivityResult handles.
     */
    private static final int rqCode_LZon = 1302;
    private static final int rqCode_LAr = 1304;
    private static final int rqCode_LAmbitos = 1306;

    /**
     * Called when a grid row is chosen, with the value of column 0 (CodigoAmbito, set through
     * SetnColValor(0)), so that line becomes the current one.
     */
    private ValorSeleccionadoListener valAmbitoSelect = new ValorSeleccionadoListener() {
        @Override
        public void ValorSeleccionado(String Valor) {
            if (Valor != null) AmbitoSeleccionado(Valor);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Portrait is forced unless the device is one of the two tablet types or the rotation
            // parameter is enabled.
            if (!_app.EsTabletHuellas()
                    && !_app.EsTabletZk()
                    && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Vertical
            // requestWindowFeature has to run before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_sitio_contacto);

            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MantenerEncendidaPantalla))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mTabHost = findViewById(R.id.tabhost);
            // setup() must precede adding tabs to a TabHost found by id.
            mTabHost.setup();
            // The site caption is replaced only when the parameter is non-empty; otherwise the
            // layout text stays.
            String nAyuda = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Sitio);
            if (!nAyuda.equals("")) {
                TextView lb = findViewById(R.id.lbSitio);
                if (lb != null) lb.setText(nAyuda);
            }
            _etq_Contacto = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Contacto);
            if (_etq_Contacto.equals("")) _etq_Contacto = "Contacto";
            _etq_Contactos = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Contacto_Plural);
            if (_etq_Contactos.equals("")) _etq_Contactos = "Contactos";
            _etq_Ambitos = getApp().dbFunc().ValorParametro(SqlKeys.Nombre_Ambito_Plural);
            if (_etq_Ambitos.equals("")) _etq_Ambitos = "Ámbitos";
            _etq_NombreComercial = getApp().dbFunc().ValorResxString("lb_nombre_comercial");
            if (_etq_NombreComercial.equals("")) _etq_NombreComercial = "Nombre Comercial";
            // Tag, label, icon, colour and content view for each tab; the tags are the keys used
            // by the tab-change listener below.
            NuevaPestana("tab_contacto", _etq_Contacto, R.drawable.ico_customer1, R.color.blue2, R.id.tbvContacto);
            NuevaPestana("tab_ambitos", _etq_Ambitos, R.drawable.ico_filter, R.color.green, R.id.tbvAmbitos);
            NuevaPestana("tab_observaciones", "Observ.", R.drawable.audiomicro2, R.color.red3, R.id.tbvObservaciones);
            setButtonGuardarAceptarBackgroundColor(R.drawable.bguardarcancelarserviciocustom);
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String strTabTag) {
                    // Recolours the Guardar, Cancelar and Nuevo buttons with the resource stored
                    // for the new tab's tag in colores_pestanas.
                    setButtonGuardarAceptarBackgroundColor(colores_pestanas.get(strTabTag).intValue());
                }
            });
            _filtroAmbitos = getApp().dbFunc().ValorParametro("wsad_sitio_contacto_filtroambitos");
            _filtroAmbitosLongitudMinima = getApp().dbFunc().ValorIntParametro("wsad_sitio_contacto_filtroambitos_longitudminima");
            mTabHost.setCurrentTab(_ixTab_Contacto);
            TextView lb = findViewById(R.id.lbClNombreComerc);
            if (lb != null) lb.setText(_etq_NombreComercial);
            ImageButton bt;
            bt = findViewById(R.id.btCancelar);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(Activity.RESULT_CANCELED);
                        // finishAndRemoveTask exists from API 21; older versions just finish.
                        if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
                        else finish();
                        System.gc();
                    }
                });
            }
            bt = findViewById(R.id.btGuardar);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GuardarRegistro();
                    }
                });
            }
            // Nuevo reloads the form with contact number 0 under the same site. It runs first so
            // that the grid and the observations box read from the new regContacto.
            bt = findViewById(R.id.btNuevo);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CargarDatosContacto(0);
                        CargarGridAmbitos();
                        LimpiarDatosAmbito();
                        EditText txtObs = findViewById(R.id.txtObserv);
                        if (txtObs != null) txtObs.setText(regContacto.Observaciones);
                    }
                });
            }
            _areaTerm = getApp().dbFunc().ValorParametro(SqlKeys.AreaTerminal);
            // With the read-only parameter set, the code field cannot take focus and so cannot be
            // typed into.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CodigoSitioSoloLectura)) {
                EditText txt = findViewById(R.id.txtCodigo);
                if (txt != null) txt.setFocusable(false);
            }
            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("idSitio")) {
                        idSitio = extras.getInt("idSitio");
                        // Bundle.getInt returns 0 when "numcontacto" is missing, so only idSitio
                        // is needed to open the form.
                        CargarDatosContacto(extras.getInt("numcontacto"));
                    }
                }
            }
            // Both steps read regContacto, so they run after the record load.
            CargarGridAmbitos();
            EditText txt = findViewById(R.id.txtObserv);
            if (txt != null) txt.setText(regContacto.Observaciones);
            Button bta;
            bta = findViewById(R.id.btAmbitoSelect);
            if (bta != null) {
                bta.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLAmbitos();
                    }
                });
            }
            bt = findViewById(R.id.btAmbitoNuevo);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LimpiarDatosAmbito();
                    }
                });
            }
            bt = findViewById(R.id.btAmbitoGuardar);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GuardarAmbito();
                    }
                });
            }
            bt = findViewById(R.id.btAmbitoBorrar);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BorrarLineaAmbito();
                    }
                });
            }
        }
        catch (Exception e) {
            _app.Log().LogError("Error ActivitySitioContacto.onCreate.", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    private void resolveIntent(Intent intent) {

    }

    /**
     * Only the ámbito picker result is handled: a non-empty "value" becomes the code of the
     * current line, which is created when none is selected. The line is then added at once through
     * GuardarAmbito. If a grid line was selected, that same object gets the new code.
     * GuardarAmbito runs only when the select button exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case rqCode_LAmbitos:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        try {
                            if (data.getStringExtra("value") != null) {
                                if (data.getStringExtra("value").length() > 0) {
                                    if (_curLinAmbito == null) {
                                        _curLinAmbito = new ObjSitioContactoAmbitos();
                                    }
                                    _curLinAmbito.CodigoAmbito = data.getStringExtra("value");
                                    Button bt = findViewById(R.id.btAmbitoSelect);
                                    if (bt != null) {
                                        bt.setText(getApp().dbFunc().texto_Ambito(_curLinAmbito.CodigoAmbito));
                                        GuardarAmbito();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            getApp().Log().LogError("Error ActivitySitioContacto.onActivityResult.", e);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent; the record shown is not
        // reloaded here.
        setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * A resource id of 0 is ignored. Otherwise the same background goes on all three action
     * buttons, and missing buttons are skipped.
     */
    public void setButtonGuardarAceptarBackgroundColor(int resid) {
        if (resid == 0) return;
        try {
            ImageButton bt;
            bt = findViewById(R.id.btGuardar);
            if (bt != null) bt.setBackgroundResource(resid);
            bt = findViewById(R.id.btCancelar);
            if (bt != null) bt.setBackgroundResource(resid);
            bt = findViewById(R.id.btNuevo);
            if (bt != null) bt.setBackgroundResource(resid);
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.setButtonGuardarAceptarBackgroundColor.", e, true);
        }
    }

    /**
     * Copies every present field into regContacto and rejects an empty contact name with a toast
     * and false. On success it returns the contact number as the "value" extra with RESULT_OK and
     * closes. A failed Guardar shows a save-failure toast and keeps the screen open. Any exception
     * is logged and false is returned.
     */
    public boolean GuardarRegistro() {
        boolean result = false;
        try {
            EditText txt;
            txt = findViewById(R.id.txtClNombre);
            if (txt != null) regContacto.NombreContacto = txt.getText().toString();
            txt = findViewById(R.id.txtClNombreComerc);
            if (txt != null) regContacto.NombreComercial = txt.getText().toString();
            txt = findViewById(R.id.txtClTipoVia);
            if (txt != null) regContacto.TipoVia = txt.getText().toString();
            txt = findViewById(R.id.txtClDir1);
            if (txt != null) regContacto.Direccion1 = txt.getText().toString();
            txt = findViewById(R.id.txtClDir2);
            if (txt != null) regContacto.Direccion2 = txt.getText().toString();
            txt = findViewById(R.id.txtClBloque);
            if (txt != null) regContacto.Bloque = txt.getText().toString();
            txt = findViewById(R.id.txtClPortal);
            if (txt != null) regContacto.Portal = txt.getText().toString();
            txt = findViewById(R.id.txtClLetra);
            if (txt != null) regContacto.Letra = txt.getText().toString();
            txt = findViewById(R.id.txtClEscalera);
            if (txt != null) regContacto.Escalera = txt.getText().toString();
            txt = findViewById(R.id.txtClPiso);
            if (txt != null) regContacto.Piso = txt.getText().toString();
            txt = findViewById(R.id.txtClMano);
            if (txt != null) regContacto.Mano = txt.getText().toString();
            txt = findViewById(R.id.txtClPoblacion);
            if (txt != null) regContacto.Poblacion = txt.getText().toString();
            txt = findViewById(R.id.txtClProvincia);
            if (txt != null) regContacto.Provincia = txt.getText().toString();
            txt = findViewById(R.id.txtClCodPostal);
            if (txt != null) regContacto.CodPostal = txt.getText().toString();
            txt = findViewById(R.id.txtClPais);
            if (txt != null) regContacto.Pais = txt.getText().toString();
            txt = findViewById(R.id.txtClTelefono);
            if (txt != null) regContacto.Telefono1 = txt.getText().toString();
            txt = findViewById(R.id.txtClTelefMovil);
            if (txt != null) regContacto.Telefono2 = txt.getText().toString();
            txt = findViewById(R.id.txtClEmail);
            if (txt != null) regContacto.EMail = txt.getText().toString();
            CheckBox chk = findViewById(R.id.chkDescatalogado);
            // Stored as 1 when checked and 0 otherwise; CargarDatosContacto reads it back the same
            // way.
            if (chk != null) regContacto.Descatalogado = chk.isChecked() ? 1 : 0;
            txt = findViewById(R.id.txtObserv);
            if (txt != null) regContacto.Observaciones = txt.getText().toString();
            // The area is set only for new contacts, so an existing contact keeps its stored area.
            if (regContacto.NumContacto <= 0) {
                regContacto.CodigoArea = _areaTerm;
            }
            if (regContacto.NombreContacto.equals("")) {
                getApp().myToast(R.string.msg_indicar_nombre);
                return false;
            }
            result = regContacto.Guardar(_app);
            if (result) {
                Intent intent = new Intent();
                // NumContacto is read after Guardar, so the caller gets the value the record holds
                // once it is saved.
                intent.putExtra("value", regContacto.NumContacto);
                setResult(Activity.RESULT_OK, intent);
                if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask();
                else finish();
                System.gc();
            }
            else getApp().myToast_guardado(R.string.lb_registro, false);
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.GuardarRegistro.", e);
        }
        return result;
    }

    /**
     * Builds a fresh record and fills it by the key {idSitio, numContacto}, then pushes each field
     * into its view if that view exists. The ámbito lists come from this new object too.
     */
    private void CargarDatosContacto(int numContacto) {
        try {
            regContacto = new ObjSitioContacto();
            regContacto.getRegistro(_app, new Object[]{idSitio, numContacto});
            EditText txt;
            txt = findViewById(R.id.txtClNombre);
            if (txt != null) txt.setText(regContacto.NombreContacto);
            txt = findViewById(R.id.txtClNombreComerc);
            if (txt != null) txt.setText(regContacto.NombreComercial);
            txt = findViewById(R.id.txtClTipoVia);
            if (txt != null) txt.setText(regContacto.TipoVia);
            txt = findViewById(R.id.txtClDir1);
            if (txt != null) txt.setText(regContacto.Direccion1);
            txt = findViewById(R.id.txtClDir2);
            if (txt != null) txt.setText(regContacto.Direccion2);
            txt = findViewById(R.id.txtClBloque);
            if (txt != null) txt.setText(regContacto.Bloque);
            txt = findViewById(R.id.txtClPortal);
            if (txt != null) txt.setText(regContacto.Portal);
            txt = findViewById(R.id.txtClLetra);
            if (txt != null) txt.setText(regContacto.Letra);
            txt = findViewById(R.id.txtClEscalera);
            if (txt != null) txt.setText(regContacto.Escalera);
            txt = findViewById(R.id.txtClPiso);
            if (txt != null) txt.setText(regContacto.Piso);
            txt = findViewById(R.id.txtClMano);
            if (txt != null) txt.setText(regContacto.Mano);
            txt = findViewById(R.id.txtClPoblacion);
            if (txt != null) txt.setText(regContacto.Poblacion);
            txt = findViewById(R.id.txtClProvincia);
            if (txt != null) txt.setText(regContacto.Provincia);
            txt = findViewById(R.id.txtClCodPostal);
            if (txt != null) txt.setText(regContacto.CodPostal);
            txt = findViewById(R.id.txtClPais);
            if (txt != null) txt.setText(regContacto.Pais);
            txt = findViewById(R.id.txtClTelefono);
            if (txt != null) txt.setText(regContacto.Telefono1);
            txt = findViewById(R.id.txtClTelefMovil);
            if (txt != null) txt.setText(regContacto.Telefono2);
            txt = findViewById(R.id.txtClEmail);
            if (txt != null) txt.setText(regContacto.EMail);
            CheckBox chk = findViewById(R.id.chkDescatalogado);
            // Ticked only when Descatalogado is exactly 1; any other value leaves it unticked.
            if (chk != null) chk.setChecked(regContacto.Descatalogado == 1 ? true : false);
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.CargarDatosContacto.", e);
        }
    }

    /**
     * Turns the in-memory ámbito lines into one SQL text of literal SELECTs joined by UNION,
     * because the grid adapter is fed by SQL rather than by a list. For the lines X'1 and Y you
     * get: SELECT 'X''1' AS CodigoAmbito, '<desc>' AS Descripcion UNION SELECT 'Y' .... UNION
     * drops identical rows, and an empty list gives an empty SQL string.
     */
    private void CargarGridAmbitos() {
        try {
            String sqlt;
            String s1;
            if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            TableFixHeaders tbvCol = findViewById(R.id.gridAmbitos);
            // Without the grid view nothing is loaded and the adapter stays as it was.
            if (tbvCol == null) return;
            tbvCol.setVisibility(View.VISIBLE);
            sqlt = "";
            for (ObjSitioContactoAmbitos lin : regContacto.Ambitos) {
                if (!sqlt.equals("")) sqlt += " UNION ";
                // Single quotes are doubled so that codes and descriptions can sit inside SQL
                // string literals.
                s1 = lin.CodigoAmbito.replace("'", "''");
                String desc = String.valueOf(_app.dbFunc().descripcion_Ambito(lin.CodigoAmbito)).replace("'", "''");
                sqlt += " SELECT '" + s1
                        + "' AS CodigoAmbito, "
                        + " '" + desc + "' AS Descripcion ";
            }
            if (_adptAmbitos == null) {
                // The last argument is "ActivitySitioContacto_CargarGridAmbitos", built from the
                // class name plus the enclosing method of the anonymous Object.
                _adptAmbitos = new MyAdapterTable(this, this, sqlt
                        , "0;2.6", _GridSize
                        , this.getClass().getSimpleName() + "_" + new Object() {
                }.getClass().getEnclosingMethod().getName());
                _adptAmbitos.SetnColValor(0);
                _adptAmbitos.Add_ValorSeleccionadoListener(valAmbitoSelect);
            }
            else _adptAmbitos.ActualizarSql(sqlt);
            tbvCol.setAdapter(_adptAmbitos);
        }
        catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivitySitioContacto.CargarGridAmbitos.", e);
        }
    }

    /**
     * Drops the current line reference (the line itself stays in the lists) and shows the "select
     * ámbito" prompt on the selector button.
     */
    private void LimpiarDatosAmbito() {
        try {
            _curLinAmbito = null;
            Button bta;
            bta = findViewById(R.id.btAmbitoSelect);
            if (bta != null) bta.setText(getResources().getString(R.string.msg_seleccionar_ambito));
        }
        catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivitySitioContacto.LimpiarDatosAmbito.", e);
        }
    }

    /**
     * Builds the picker query over the Ambitos table and opens ActivityLTabla, expecting the
     * chosen Codigo (column 0) back under rqCode_LAmbitos. With prefix AB and minimum length 4 it
     * adds: AND P.Codigo LIKE 'AB%' AND LENGTH(P.Codigo) >= 4, then sorts by code.
     */
    public void MostrarLAmbitos() {
        try {
            String sql;
            sql = " SELECT P.Codigo, P.Descripcion"
                    + " FROM Ambitos P "
                    + " WHERE LENGTH(P.Codigo) > 0 ";
            if (_filtroAmbitos.length() > 0) {
                sql += " AND P.Codigo LIKE '" + _filtroAmbitos.replace("'", "''") + "%' ";
            }
            if (_filtroAmbitosLongitudMinima > 0) {
                sql += " AND LENGTH(P.Codigo) >= " + String.valueOf(_filtroAmbitosLongitudMinima) + " ";
            }
            sql += " ORDER BY P.Codigo ASC ";
            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql);
            intent.putExtra("titulo", getResources().getString(R.string.lb_ambitos));
            intent.putExtra("valuefield", 0);
            intent.putExtra("cols_width", "1.4;2.8");
            intent.putExtra("tabla", "Ambitos");
            startActivityForResult(intent, rqCode_LAmbitos);
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.MostrarLAmbitos.", e);
        }
    }

    /**
     * Does nothing without a current line. The line is removed from Ambitos when some line there
     * has the same code, then listed in AmbitosBorrados unless an entry with that code is already
     * present, so repeated deletes add no duplicates. Afterwards the grid is refreshed and the
     * selection cleared.
     */
    private void BorrarLineaAmbito() {
        try {
            if (_curLinAmbito == null) return;
            Boolean encontrado = false;
            Boolean yaAñadido = false;
            for (ObjSitioContactoAmbitos lin : regContacto.Ambitos) {
                if (lin.CodigoAmbito.compareTo(_curLinAmbito.CodigoAmbito) == 0) {
                    encontrado = true;
                }
            }
            // List.remove matches by equals, so the removal works on the selected object itself,
            // which CargarLineaAmbito took from this list.
            if (encontrado == true) regContacto.Ambitos.remove(_curLinAmbito);
            for (ObjSitioContactoAmbitos lin : regContacto.AmbitosBorrados) {
                if (lin.CodigoAmbito.compareTo(_curLinAmbito.CodigoAmbito) == 0) {
                    yaAñadido = true;
                }
            }
            if (yaAñadido == false) regContacto.AmbitosBorrados.add(_curLinAmbito);

            CargarGridAmbitos();
            LimpiarDatosAmbito();
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.BorrarLineaAmbito.", e);
        }
    }

    /**
     * With no current line, it starts one keyed to the record's site and contact number. A line
     * with an empty code is rejected with a short toast. It is appended only if no line in Ambitos
     * has the same code, so adding a code twice keeps a single entry. Afterwards the grid is
     * refreshed and the selection cleared.
     */
    private void GuardarAmbito() {
        try {
            if (_curLinAmbito == null) {
                _curLinAmbito = new ObjSitioContactoAmbitos();
                _curLinAmbito.CodigoSitio = regContacto.CodigoSitio;
                _curLinAmbito.NumContacto = regContacto.NumContacto;
            }
            if (_curLinAmbito.CodigoAmbito.length() <= 0) {
                getApp().myToastShort(R.string.msg_indicar_ambito);
                return;
            }
            Boolean encontrado = false;
            for (ObjSitioContactoAmbitos lin : regContacto.Ambitos) {
                if (lin.CodigoAmbito.compareTo(_curLinAmbito.CodigoAmbito) == 0) {
                    encontrado = true;
                }
            }
            // An already-present code is skipped without a message; the grid still reloads and the
            // selection is cleared.
            if (encontrado == false) regContacto.Ambitos.add(_curLinAmbito);

            CargarGridAmbitos();
            LimpiarDatosAmbito();
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.GuardarAmbito.", e);
        }
    }

    /**
     * Makes the first line whose code equals the chosen value the current one. A null or empty
     * value, or a missing or empty list, leaves the selection unchanged.
     */
    private void AmbitoSeleccionado(String zona) {
        if (zona == null) return;
        try {
            if (zona.length() == 0) return;
            if (regContacto.Ambitos == null) return;
            if (regContacto.Ambitos.size() <= 0) return;
            for (ObjSitioContactoAmbitos lin : regContacto.Ambitos) {
                if (lin.CodigoAmbito.compareTo(zona) == 0) {
                    CargarLineaAmbito(lin);
                    return;
                }
            }
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.AmbitoSeleccionado.", e);
        }
    }

    /**
     * Clears first and then keeps a reference to the list's own object, so a later delete or
     * picker result acts on that entry. The button shows the prompt when the code is empty and the
     * ámbito text otherwise.
     */
    private void CargarLineaAmbito(ObjSitioContactoAmbitos lin) {
        if (lin == null) return;
        try {
            LimpiarDatosAmbito();
            _curLinAmbito = lin;
            Button bta;
            bta = findViewById(R.id.btAmbitoSelect);
            if (bta != null) {
                if (_curLinAmbito.CodigoAmbito.length() <= 0) {
                    bta.setText(getResources().getString(R.string.msg_seleccionar_ambito));
                }
                else {
                    bta.setText(getApp().dbFunc().texto_Ambito(_curLinAmbito.CodigoAmbito));
                }
            }
        }
        catch (Exception e) {
            getApp().Log().LogError("Error ActivitySitioContacto.CargarLineaAmbito.", e);
        }
    }

    // end Class
}
