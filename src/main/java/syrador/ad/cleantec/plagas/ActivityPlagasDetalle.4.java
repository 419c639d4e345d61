package syrador.ad.cleantec.plagas;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.core.content.FileProvider;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.FechaVacia;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.ValorSeleccionadoListener;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Incidence and photo handling for a service parte. Incidences live in
 * _objParteServicio.Incidencias and are identified by RowGuid; the _current*Inc fields hold the
 * one being edited.
 */
public class ActivityPlagasDetalle extends BaseActivity {
    /**
     * -1 until CargarGridIncidencias reads the grid size parameter.
     */
    private int _GridSize = -1;

    private boolean _MostrarParteServicioAmpliado = false;
    private boolean _ParteServCompl = false;

    private MyAdapterTable _adptIncd;
    private ValorSeleccionadoListener valIncdSelect;

    private String _currentRowGuidInc;
    private int _currentTipoServicioInc;
    private int _currentTipInc;
    private int _currentGrupoTiposIncidencias;
    private Date _currentFechaPrevistaFinInc;

    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    /**
     * More than one entry puts the screen into multi-parte mode: row selection is ignored, and new
     * incidences get _tipoServicioPartes preselected.
     */
    private ArrayList<String> partesServiciosSeleccionados = null;
    /**
     * 0 means no common service type for the selected partes.
     */
    private int _tipoServicioPartes = 0;



    private void ActividadIncidenciaSeleccionada(String guidCodigoTipoServicio) {
        if (guidCodigoTipoServicio == null) return;
        try {
            if (guidCodigoTipoServicio.equals("")) return;
            // With several partes selected, selecting a row does nothing.
            if (partesServiciosSeleccionados.size() > 1) return;

            // The argument is "code/guid" or just "code". split drops trailing empty parts, so
            // "3/" gives one element and goes down the code-only branch. A non-numeric code throws
            // NumberFormatException, which is caught and logged below.
            String[] arr = guidCodigoTipoServicio.split("/");
            if (arr.length == 2) {
                //Deberiamos tener el GUID
                int codigoTipoServicio = Integer.parseInt(arr[0]);
                String guid = arr[1];
                if (guid.length() > 0) {
                    _currentRowGuidInc = guid;
                    CargarIncidencia();
                } else {
                    if (codigoTipoServicio > 0) {
                        //La incidencia no existe en la tabla recien creada
                        NuevaIncidencia();
                        TipoServicioIncidenciaServicioSeleccionada(codigoTipoServicio);
                    } else {
                        //La incidencia no existe
                        NuevaIncidencia();
                    }
                }
                //Cambiamos a la pestaña de detalle
                ((TabHost) findViewById(R.id.tabhost)).setCurrentTab(2);
            } else if (arr.length == 1) {
                //Nos han pasado solo el codigo del tipo de servicio
                int codigoTipoServicio = Integer.parseInt(arr[0]);
                if (codigoTipoServicio > 0) {
                    //La incidencia no existe en la tabla recien creada
                    NuevaIncidencia();
                    TipoServicioIncidenciaServicioSeleccionada(codigoTipoServicio);
                } else {
                    //La incidencia no existe
                    NuevaIncidencia();
                }

                //Cambiamos a la pestaña de detalle
                mTabHost = (TabHost) findViewById(R.id.tabhost);
                mTabHost.setCurrentTab(2);
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.ActividadIncidenciaSeleccionada.", ex);
        }
    }
    private void CargarGridIncidencias() {
        try {
            String SelectIncidencias = "";
            String strSelect = "";

            Calendar c;
            String strFch = "";

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            if (_GridSize < 0) {
                // Read from the parameters only once. -1 means not read yet.
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            }

            TableFixHeaders table = findViewById(R.id.gridIncidencias);
            if (table == null) return;
            table.setVisibility(View.VISIBLE);

            //Montamos la consulta para poblar el grid
            String textoIncidencia;
            String textoCalificacion;
            String textoTipoServicio;
            String strUnidades;

            for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                //Fecha
                strFch = "";
                if (incidencia.FechaPrevistaFinIncidencia != null) {
                    c = Calendar.getInstance();
                    c.setTime(incidencia.FechaPrevistaFinIncidencia);
                    // A year of 1900 or earlier counts as no date and leaves the cell blank.
                    if (c.get(Calendar.YEAR) > 1900) {
                        strFch = sdf.format(c.getTime());
                    }
                }

                textoIncidencia = "";
                if (incidencia.TipoIncidencia > 0) {
                    textoIncidencia = _app.dbFunc().texto_IncidenciaServicio(incidencia.TipoServicio, incidencia.TipoIncidencia, incidencia.GrupoTiposIncidencias);
                }

                textoCalificacion = "";
                if (incidencia.CodigoCalificacion > 0) {
                    textoCalificacion = _app.dbFunc().texto_CalifIncdServicio(incidencia.TipoServicio, incidencia.CodigoCalificacion);
                }

                textoTipoServicio = "";
                if (incidencia.TipoServicio > 0) {
                    textoTipoServicio = _app.dbFunc().texto_TipoServicio(incidencia.TipoServicio);
                }

                strUnidades = "";
                if (incidencia.Unidades > 0)
                    strUnidades = String.valueOf(incidencia.Unidades);

                strSelect = "";
                // Single quotes are doubled so the text stays inside its SQL string literal.
                // strUnidades and strFch are not escaped; they hold only digits and slashes.
                strSelect += " SELECT  '" + incidencia.RowGuid.replace("'", "''") + "' AS RowGuid, ";
                strSelect += " " + String.valueOf(incidencia.TipoServicio) + " AS CodigoTipoServicio, ";
                strSelect += " '" + textoTipoServicio.replace("'", "''") + "' AS TipoServicio, ";
                strSelect += " " + String.valueOf(incidencia.TipoIncidencia) + " AS CodigoTipoIncidencia, ";
                strSelect += " '" + textoIncidencia.replace("'", "''") + "' AS Incidencia, ";
                strSelect += " " + String.valueOf(incidencia.NumIncidencia) + " AS NumIncidencia, ";
                if (_MostrarParteServicioAmpliado) {
                    strSelect += " '" + strUnidades + "' AS Unidades, ";
                    strSelect += " '" + strFch + "' AS PrevistaFin, ";
                }
                strSelect += " " + String.valueOf(incidencia.CodigoCalificacion) + " AS CodigoCalificacion, ";
                strSelect += " '" + textoCalificacion.replace("'", "''") + "' AS Calificacion, ";
                strSelect += " '" + incidencia.Observaciones.replace("'", "''") + "' AS Observaciones ";

                // UNION, unlike UNION ALL, merges identical rows. RowGuid keeps each incidence's
                // row distinct.
                if (!SelectIncidencias.equals("")) SelectIncidencias += " UNION ";
                SelectIncidencias += strSelect;
            }

            if (SelectIncidencias.length() > 0) {
                // The outer SELECT sorts the whole union. TipoServicio here is the looked-up text,
                // so rows sort by service name, not by code.
                SelectIncidencias = "SELECT * FROM ( " + SelectIncidencias + " ) T ORDER BY TipoServicio ASC, NumIncidencia ASC ";
            }
            String strColWidth;
            if (_MostrarParteServicioAmpliado) {
                 // One width per column of the SELECT, in the same order: 11 with Unidades and
                 // PrevistaFin, 9 without. A column added to the query needs a width added here
                 // too.
                 strColWidth = "0;0;2;0;2;0;1;1;0;0;2";
            }
            else {
                strColWidth = "0;0;2;0;2;0;0;1.5;2";
            }

            // The adapter and its listener are created once. Later calls only swap the SQL and the
            // widths, so the listener is never registered twice.
            if (_adptIncd == null) {
                _adptIncd = new MyAdapterTable(this, this, SelectIncidencias, strColWidth, _GridSize, false,
                        this.getClass().getSimpleName() + "_" + new Object() {
                        }.getClass().getEnclosingMethod().getName());

                _adptIncd.setColorDefectoPar(R.color.white);
                _adptIncd.setColorDefectoImpar(R.color.white);
                // Column 0 of the query is RowGuid.
                _adptIncd.SetnColValor(0);

                _adptIncd.Add_ValorSeleccionadoListener(valIncdSelect);
            } else {
                _adptIncd.ActualizarSql(SelectIncidencias);
                _adptIncd.SetColWidth(strColWidth);
            }

            table.setAdapter(_adptIncd);

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridIncidencias.", ex);
            }
        }
    }
    /**
     * An empty or null GUID leaves the form unchanged.
     */
    private void IncidenciaSeleccionada(String guid) {
        if (guid == null) return;
        try {
            //Deberiamos tener la incidencia seleccionada
            if (guid.equals("")) return;

            _currentRowGuidInc = guid;
            CargarIncidencia();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.IncidenciaSeleccionada.", ex);
        }
    }
    private void LimpiarIncidencia(boolean inicializarGuid) {
        try {
            // A tag of "0" on the buttons and spinner marks that nothing is selected.
            if (inicializarGuid) _currentRowGuidInc = "";
            _currentTipoServicioInc = 0;
            _currentTipInc = 0;
            _currentGrupoTiposIncidencias = 0;
            // The empty date shows as a blank button, because MostrarFechaPrevistaFinIncidencia
            // prints only years after 1900.
            _currentFechaPrevistaFinInc = new FechaVacia().getDate();

            ImageButton btBorrarInc = (ImageButton) findViewById(R.id.btIncBorrar);
            if (btBorrarInc != null) btBorrarInc.setEnabled(false);

            ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
            if (btIncFoto != null) btIncFoto.setEnabled(false);

            Button BtTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
            if (BtTipoServicioInc != null) {
                BtTipoServicioInc.setTag("0");
                BtTipoServicioInc.setText("Seleccionar Tipo Servicio");
            }

            Button BtTipoInc = (Button) findViewById(R.id.BtTipoInc);
            if (BtTipoInc != null) {
                BtTipoInc.setTag("0");
                BtTipoInc.setText("Seleccionar Tipo Incidencia");
            }

            Spinner CmbCalifIncidencia = (Spinner) findViewById(R.id.CmbCalifIncd);
            if (CmbCalifIncidencia != null) {
                CmbCalifIncidencia.setTag("0");
                CmbCalifIncidencia.setSelection(0);
            }

            EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
            if (txtIncObserv != null)
                txtIncObserv.setText("");

            MostrarFechaPrevistaFinIncidencia();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.LimpiarIncidencia.", ex);
        }
    }
    private void CargarIncidencia() {
        try {
            // false keeps _currentRowGuidInc, which the loop below needs for its lookup. If no
            // incidence matches, the form stays cleared.
            this.LimpiarIncidencia(false);
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                if (incidencia.RowGuid.equals(_currentRowGuidInc)) {
                    _currentTipoServicioInc = incidencia.TipoServicio;
                    _currentTipInc = incidencia.TipoIncidencia;
                    _currentGrupoTiposIncidencias = incidencia.GrupoTiposIncidencias;
                    _currentFechaPrevistaFinInc = incidencia.FechaPrevistaFinIncidencia;

                    ImageButton btBorrarInc = (ImageButton) findViewById(R.id.btIncBorrar);
                    if (btBorrarInc != null) btBorrarInc.setEnabled(true);

                    ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
                    if (btIncFoto != null) btIncFoto.setEnabled(true);

                    Button BtTipoInc = (Button) findViewById(R.id.BtTipoInc);
                    if (BtTipoInc != null) {
                        if (incidencia.TipoIncidencia > 0) {
                            BtTipoInc.setTag(String.valueOf(incidencia.TipoIncidencia));
                            BtTipoInc.setText(getApp().dbFunc().texto_IncidenciaServicio(incidencia.TipoServicio, incidencia.TipoIncidencia, incidencia.GrupoTiposIncidencias));
                        }
                    }

                    Spinner CmbCalifIncidencia = (Spinner) findViewById(R.id.CmbCalifIncd);
                    if (CmbCalifIncidencia != null) {
                        if (CmbCalifIncidencia.getAdapter() != null) {
                            // If no item matches CodigoCalificacion, the spinner keeps position 0
                            // set by LimpiarIncidencia.
                            for (int i = 0; i < CmbCalifIncidencia.getCount(); i++) {
                                ObjetoCombo itemCombo = (ObjetoCombo) CmbCalifIncidencia.getAdapter().getItem(i);
                                if (incidencia.CodigoCalificacion == itemCombo.getId()) {
                                    CmbCalifIncidencia.setTag(String.valueOf(incidencia.CodigoCalificacion));
                                    CmbCalifIncidencia.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }

                    EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
                    if (txtIncObserv != null)
                        txtIncObserv.setText(incidencia.Observaciones);

                    //Fecha prevista fin de incidencia
                    _currentFechaPrevistaFinInc = incidencia.FechaPrevistaFinIncidencia;
                    MostrarFechaPrevistaFinIncidencia();

                    Button BtTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
                    if (BtTipoServicioInc != null) {
                        if (incidencia.TipoServicio > 0) {
                            BtTipoServicioInc.setTag(String.valueOf(incidencia.TipoServicio));
                            BtTipoServicioInc.setText(getApp().dbFunc().texto_TipoServicio(incidencia.TipoServicio));
                        }
                    }

                    break;
                }
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarIncidencia.", ex);
        }
    }
    private void NuevaIncidencia() {
        try {
            LimpiarIncidencia(true);

            // The partes' service type is preselected only in extended mode with more than one
            // parte selected.
            if (_MostrarParteServicioAmpliado && partesServiciosSeleccionados.size() > 1 && _tipoServicioPartes > 0) {
                //Seleccionamos el tipo de servicio en incidencias
                TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.NuevaIncidencia.", ex, true);
        }
    }
    private void GuardarIncidencia() {
        GuardarIncidencia(0);
    }
    /**
     * NumFichero links the incidence to a captured file. 0 means no new link.
     */
    private void GuardarIncidencia(int NumFichero) {
        try {
            String strMensSegunServicio = "";
            if (_objParteServicio.Incidencias == null) _objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
            // Without both a service type and an incidence type nothing is saved. No toast is
            // shown and the keyboard stays open.
            if (_currentTipoServicioInc <= 0) return;
            if (_currentTipInc <= 0) return;

            if (_currentRowGuidInc == null) _currentRowGuidInc = "";
            boolean bCreando = false;
            if (_currentRowGuidInc == "") {
                bCreando = true;
            }

            ObjParteServicioIncidencia objIncd = null;
            if (bCreando) {
                objIncd = new ObjParteServicioIncidencia();
            } else {
                // There is no break, so if several incidences share the GUID the last one wins.
                for (ObjParteServicioIncidencia objServ_aux : _objParteServicio.Incidencias) {
                    if (objServ_aux.RowGuid.equals(_currentRowGuidInc)) {
                        objIncd = objServ_aux;
                    }
                }
            }

            if (objIncd != null) {
                if (objIncd.RowGuid.equals("")) objIncd.RowGuid = UUID.randomUUID().toString();
                // A number is assigned only the first time. Later saves keep it.
                if (objIncd.NumIncidencia == 0) {
                    int ultNum = _objParteServicio.SiguienteNumeroIncidencia();
                    objIncd.NumIncidencia = ultNum;
                }

                objIncd.TipoServicio = _currentTipoServicioInc;
                objIncd.GrupoTiposIncidencias = _currentGrupoTiposIncidencias;
                objIncd.TipoIncidencia = _currentTipInc;

                // 0 leaves any file already linked to the incidence untouched.
                if (NumFichero > 0)
                    objIncd.NumFichero = NumFichero;

                // Units are recalculated only when the incidence's service type differs from the
                // partes' type. Otherwise the stored value is kept.
                if (_currentTipoServicioInc != _tipoServicioPartes) {
                    objIncd.Unidades = this.UnidadesDisponiblesTipoServicio(this._objParteServicio, objIncd.TipoServicio, objIncd.RowGuid, true);
                }

                EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
                if (txtIncObserv != null)
                    objIncd.Observaciones = txtIncObserv.getText().toString();

                //Fecha prevista fin de incidencia
                objIncd.FechaPrevistaFinIncidencia = _currentFechaPrevistaFinInc;

                Spinner CmbCalifInc = (Spinner) findViewById(R.id.CmbCalifIncd);
                if (CmbCalifInc != null) {
                    // The calification is read only when the spinner is enabled. Otherwise the
                    // incidence keeps its previous CodigoCalificacion.
                    if (CmbCalifInc.isEnabled()) {
                        if (CmbCalifInc.getSelectedItemPosition() >= 0) {
                            ObjetoCombo itemCombo = (ObjetoCombo) CmbCalifInc.getItemAtPosition(CmbCalifInc.getSelectedItemPosition());
                            if (itemCombo != null)
                                objIncd.CodigoCalificacion = itemCombo.getId();
                        }
                    }
                }

                if (bCreando) _objParteServicio.Incidencias.add(objIncd);

                _currentRowGuidInc = objIncd.RowGuid;

                //Si existe una incidencia global, borramos el resto de incidencias para dejar solo la de servicio global
                if (existeIncidenciaGlobal(_objParteServicio)) {
                    int tipoServicioGlobal = _tipoServicioPartes;
                    List<ObjParteServicioIncidencia> lstBorrar = new ArrayList<ObjParteServicioIncidencia>();
                    for (ObjParteServicioIncidencia incidencia_aux : _objParteServicio.Incidencias) {
                        if (incidencia_aux.TipoServicio != tipoServicioGlobal) {
                            lstBorrar.add(incidencia_aux);
                        } else {
                            incidencia_aux.Unidades = 0;
                        }
                    }
                    // Removal happens in a second pass because removing while iterating
                    // Incidencias would throw ConcurrentModificationException.
                    for (ObjParteServicioIncidencia incidencia_aux : lstBorrar) {
                        _objParteServicio.IncidenciasBorradas.add(incidencia_aux);
                        _objParteServicio.Incidencias.remove(incidencia_aux);
                    }
                    strMensSegunServicio = " (Global: Resto de incidencias borradas)";
                }

                getApp().myToastShort("Incidencia Guardada" + strMensSegunServicio);
                // The form is cleared after every successful save, so the GUID set just above does
                // not survive this call.
                LimpiarIncidencia(true);

                CargarGridIncidencias();
                CargarGridActividades();
            }

            ocultarTeclado(this);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarIncidencia.", ex);
            getApp().myToastShort("Error Guardar Incidencia");
        }
    }
    /**
     * Does nothing unless an incidence is loaded.
     */
    private void BorrarIncidencia() {
        try {
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            boolean bBorrado = false;
            if (_objParteServicio.Incidencias == null) _objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();

            ObjParteServicioIncidencia objIncd = null;
            for (ObjParteServicioIncidencia objServ_aux : _objParteServicio.Incidencias) {
                if (objServ_aux.RowGuid.equals(_currentRowGuidInc)) {
                    objIncd = objServ_aux;
                    bBorrado = true;
                    break;
                }
            }

            if (objIncd != null) {
                // Deleted incidences are kept in IncidenciasBorradas, not just dropped from
                // Incidencias.
                _objParteServicio.IncidenciasBorradas.add(objIncd);
                _objParteServicio.Incidencias.remove(objIncd);
            }

            if (bBorrado) {
                getApp().myToastShort(R.string.msg_incidencia_borrada);
                LimpiarIncidencia(true);
                CargarGridIncidencias();
                CargarGridActividades();
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.BorrarIncidencia.", ex);
        }
    }
    private void MostrarFechaPrevistaFinIncidencia() {
        try {
            Button btFechaPrevista = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
            if (btFechaPrevista == null) return;

            btFechaPrevista.setText("");
            if (_currentFechaPrevistaFinInc != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(_currentFechaPrevistaFinInc);
                // Same rule as the grid: dates in 1900 or earlier are shown as empty.
                if (c.get(Calendar.YEAR) > 1900) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    btFechaPrevista.setText(sdf.format(_currentFechaPrevistaFinInc));
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarFechaPrevistaFinIncidencia.", ex);
        }
    }
    private void setButtonBackGroundColorReadyFechaPrevistaFinIncidencia() {
        Button btFechaPrevista = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
        btFechaPrevista.setBackgroundResource(R.color.white);
    }
    private void FotoIncidencia() {
        boolean bCapturarFoto = true;
        try {
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            ObjParteServicioIncidencia inidencia = null;
            for (ObjParteServicioIncidencia incidencia_aux : _objParteServicio.Incidencias) {
                if (incidencia_aux.RowGuid.equals(_currentRowGuidInc)) {
                    inidencia = incidencia_aux;
                    break;
                }
            }

            if (inidencia == null) return;
            // If the incidence already has a file, that file is opened instead of taking a new
            // photo. A NumFichero with no matching entry in Ficheros falls through to a new
            // capture.
            if (inidencia.NumFichero > 0) {
                for (ObjParteServicioFichero fichero : _objParteServicio.Ficheros) {
                    if (fichero.NumFichero == inidencia.NumFichero) {
                        _currentNumFl = inidencia.NumFichero;

                        Spinner CmbFl = (Spinner) findViewById(R.id.CmbFichero);
                        if (CmbFl != null) {
                            if (CmbFl.getAdapter() != null) {
                                for (int i = 0; i < CmbFl.getCount(); i++) {
                                    ObjetoCombo itemCombo = (ObjetoCombo) CmbFl.getAdapter().getItem(i);
                                    if (inidencia.NumFichero == itemCombo.getId()) {
                                        CmbFl.setTag(String.valueOf(inidencia.NumFichero));
                                        CmbFl.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                        CargarFichero();
                        mTabHost = (TabHost) findViewById(R.id.tabhost);
                        if (mTabHost != null) {
                            // Switches to tab 4 only while it is visible. The file is loaded
                            // either way.
                            if (mTabHost.getTabWidget().getChildTabViewAt(4).getVisibility() != View.GONE) {
                                mTabHost.setCurrentTab(4);
                            }
                        }
                        bCapturarFoto = false;
                        break;
                    }
                }
            }

            if (bCapturarFoto) {
                //La incidencia no tiene fichero: capturamos la foto
                CapturarFotoIncidencia();
            }

        } catch (Exception ex) {
            if (_app != null) {
                _app.Log().LogError("Error ActivityPlagasDetalle.FotoIncidencia.", ex);
            }
        }
    }
    private String _pathBmp;
    private int _currentNumFl;
    private boolean _camaraSamsung;

    private void CapturarFotoIncidencia() {
        try {
            // No capture for a completed parte.
            if (_ParteServCompl) return;
            if (_currentRowGuidInc == null) return;
            if (_currentRowGuidInc.equals("")) return;

            // The name is the time to the second (14 digits plus ".jpg"). Two captures within the
            // same second get the same path.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()) + ".jpg";
            // Kept in a field because the camera writes the image after this method returns.
            _pathBmp = _app.CarpetaCapturas() + "/" + fileName;

            File imageFile = new File(_pathBmp);
            Uri uriSavedImage = Uri.fromFile(imageFile);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                uriSavedImage = FileProvider.getUriForFile(this, "syrador.ad.cleantec.ServicioModActivity", imageFile);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_QUICK_CAPTURE, true);

            //Si es cámara frontal
            if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CamaraFrontal))) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // Cam Frontal
            }

            //Las cámaras Samsung requieren un tratamiento especial
            if (Build.MANUFACTURER.toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                // A freshly built Intent has no package set, so detection goes through the
                // resolved camera activity in the else branch.
                if (intent.getPackage() != null) {
                    if (intent.getPackage().toLowerCase(Locale.FRANCE).indexOf("samsung") >= 0) {
                        _camaraSamsung = true;
                    }
                } else {
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        String pckg = intent.resolveActivity(getPackageManager()).getPackageName().toLowerCase(Locale.FRANCE);
                        if (pckg.indexOf("samsung") >= 0 || pckg.indexOf("com.sec.android.app.camera") >= 0) {
                            _camaraSamsung = true;
                        }
                    }
                }
            }

            // Once set, _camaraSamsung is never reset in this class, so it stays true for later
            // captures.
            if (_camaraSamsung) {
                getApp().set_CamaraSamsung(_camaraSamsung);
            }

            intent.putExtra("return-data", true);
            // These grants let the camera app write to and read the content URI passed as
            // EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            startActivityForResult(intent, 1885);

        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityPlagasDetalle.CapturarFotoIncidencia.", ex);
        }

    }
}
