/*
 * Lists pending services from the local database in a fixed-header grid and lets the user filter
 * them, mark rows, pick a terminal and assign the marked services to that terminal. onCreate wires
 * the buttons and calls CargarGridServicios. That method builds the query through
 * sqlListaServicios, which takes its columns from LCampos_ServiciosAsignar and its conditions from
 * _filtServ, and then feeds the query to the shared adapter. The filter screen and the terminal
 * list return through onActivityResult, which fills _filtServ or _termServ and then reloads the
 * grid or relabels the terminal button. Saving asks for confirmation, then AsignarServicios walks
 * the marked grid rows and reloads the grid.
 */
package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjFiltroServicios;
import syrador.ad.cleantec.Objetos.ObjTarea;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityAsignServicios extends BaseActivity {
    /**
     * Grid size read from the Term_GridSize parameter and passed to the adapter; -1 means it has
     * not been read yet, so it is fetched once, on the first load.
     */
    private int 		_GridSize = -1;
    /**
     * Created on the first successful grid load and reused after that; until then it is null,
     * which is why the selection buttons and the confirmation check it.
     */
    private MyAdapterTable _adptServ = null;
    /**
     * Current user filter. It is read by sqlListaServicios and MostrarFiltroServicios, filled by
     * onActivityResult and replaced by a new object when the clear button is pressed.
     */
    private ObjFiltroServicios _filtServ = new ObjFiltroServicios();
    /**
     * Request codes that let onActivityResult tell a result from the filter screen apart from one
     * from the terminal list.
     */
    private static final int rqCode_FiltServ = 5402;
    private static final int rqCode_LTerm    = 1015;

    /**
     * Internal code of the terminal chosen from the list; 0 means none is chosen, and
     * AsignarServicios refuses to run until it is greater than 0.
     */
    private int _termServ = 0;

    // Cached column list for the services query
    private String _lCampServAsign = "";

    @Override
    protected void onCreate(Bundle b) {
        try {
            super.onCreate(b);

            // The screen is locked to portrait only when all three tests fail; for example, a
            // device that is neither tablet type, with Term_RotarPantalla false, gets portrait,
            // and either tablet type keeps free rotation.
            if ( !_app.EsTabletHuellas() &&  !_app.EsTabletZk() &&  !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(R.layout.activity_asignar_servicios);
            setTitle(getString(R.string.lb_asignar_servicios));

            // Each button is null-checked, so a layout without one of these views still loads;
            // only the missing action is lost.
            ImageButton btnCancelar =  findViewById(R.id.btCancelar);
            if ( btnCancelar != null)
                btnCancelar.setOnClickListener(new Button.OnClickListener() {
                    // Returns RESULT_CANCELED to the caller; from API 21 finishAndRemoveTask also
                    // removes the task from recents, and older versions only finish.
                    public void onClick(View v) { setResult(RESULT_CANCELED); if (Build.VERSION.SDK_INT >= 21) { finishAndRemoveTask(); } else { finish(); }	System.gc(); }});

            ImageButton btnGuardar =  findViewById(R.id.btGuardar);
            if ( btnGuardar != null)
                btnGuardar.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) { ConfirmarAsignarServicios(); }});

            ImageButton btnBorrarFiltro =  findViewById(R.id.btBorrarFiltro);
            if ( btnBorrarFiltro != null)
                btnBorrarFiltro.setOnClickListener(new Button.OnClickListener() {
                    // Drops every filter value by swapping in a fresh filter object, then reloads
                    // with the non-forced overload, so the selection is cleared or kept according
                    // to the new object's conFiltros.
                    public void onClick(View v) { _filtServ = new ObjFiltroServicios();  CargarGridServicios(); }});

            ImageButton btnRecargar =  findViewById(R.id.btRecargar);
            if ( btnRecargar != null)
                btnRecargar.setOnClickListener(new Button.OnClickListener() {
                    // The forced reload always clears the selection, even while a filter is
                    // active.
                    public void onClick(View v) { CargarGridServicios(true); }});

            ImageButton btnFiltrar =  findViewById(R.id.btFiltrar);
            if ( btnFiltrar != null)
                btnFiltrar.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) { MostrarFiltroServicios(); }});

            ImageButton btnSelAll =  findViewById(R.id.btSelAll);
            if ( btnSelAll != null)
                btnSelAll.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) { if ( _adptServ != null) { _adptServ.SelectAll(); }	}});

            ImageButton btnSelNone =  findViewById(R.id.btSelNone);
            if ( btnSelNone != null)
                btnSelNone.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) { if ( _adptServ != null) { _adptServ.SelectNone(); } }});

            Button btn =  findViewById(R.id.btTerminal);
            if ( btn != null)
                btn.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) { MostrarLTerminales(); }});

            // First load runs after every listener is attached, so the buttons already work on the
            // filled grid.
            CargarGridServicios();

        } catch (Exception err ) {
            // Errors are logged only when _app is set; otherwise the exception is swallowed and
            // the screen stays as far as it got.
            if ( _app != null )
                _app.Log().LogError( "Error ActivityAsignServicios.OnCreate.", err );
        }
    }

    /**
     * Non-forced reload: the selection is kept while a filter is active.
     */
    private void CargarGridServicios() { CargarGridServicios(false); }

    /**
     * Builds the query, creates the adapter or hands it the new query, shows the row count and
     * then decides on the selection. SelectNone runs when there is no filter object, when
     * conFiltros is false or when the reload is forced. For example, a result from the filter
     * screen sets conFiltros to true and calls this with false, so SelectNone is skipped.
     */
    private void CargarGridServicios( boolean reCargarServicios ) {
        try {
            if ( _GridSize < 0 )
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            // The query is built before the grid view is looked up, so it is built even when the
            // view is missing and the method returns early.
            String sql = sqlListaServicios();

            TableFixHeaders tableFixHeaders = findViewById( R.id.gridServicios );
            if ( tableFixHeaders == null )
                return;

            // Configured widths get the selection and assignment columns prepended
            String Term_LAsignSvc_Anchos = getApp().dbFunc().ValorParametro(SqlKeys.Term_LAsignSvc_Anchos).trim();
            // Only a value whose first ';' comes after the first character counts as configured,
            // for example "1.2;3" becomes "0;0.4;1.2;3". An empty value, a value with no ';' or a
            // value starting with ';' falls back to the fixed list of fifteen widths.
            if ( Term_LAsignSvc_Anchos.indexOf(";") > 0 )
                Term_LAsignSvc_Anchos = "0;0.4;" + Term_LAsignSvc_Anchos;
            else
                Term_LAsignSvc_Anchos = "0;0.4;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0;1.6;0.6;2.0;0;1.2";

            // The adapter gets a tag made from the class name and the name of the method enclosing
            // the anonymous object, which gives "ActivityAsignServicios_CargarGridServicios".
            // Later loads keep the same adapter and only replace its SQL.
            if ( _adptServ == null )
                _adptServ = new MyAdapterTable(this, this, sql , Term_LAsignSvc_Anchos , _GridSize, true,
                        this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName() );
            else
                _adptServ.ActualizarSql(sql);

            // The adapter is set again on every load, including when the same instance only had
            // its SQL replaced.
            tableFixHeaders.setAdapter(_adptServ);

            TextView lbCuenta =  findViewById(R.id.lbNumServicios);
            if ( lbCuenta != null)
                lbCuenta.setText( getResources().getString( R.string.msg_cuenta_servicios, _adptServ.getRowCount() ) );

            if ( _filtServ == null )
                _adptServ.SelectNone();
            else
                if ( !_filtServ.conFiltros || reCargarServicios )
                    _adptServ.SelectNone();

        } catch (Exception err ) {
            if ( _app != null )
                _app.Log().LogError( "Error ActivityAsignServicios.CargarGridServicios.", err );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Guards against a null filter so that the fields below can be assigned directly.
            if (_filtServ == null)
                _filtServ = new ObjFiltroServicios();

            // A filter result is applied only when it is RESULT_OK and carries data; a cancelled
            // filter screen leaves _filtServ and the grid untouched.
            if (requestCode == rqCode_FiltServ) {
                if (resultCode == RESULT_OK && data != null) {

                    // Marks the filter as active, which makes the following non-forced reload keep
                    // the selection.
                    _filtServ.conFiltros = true;

                    // String extras are copied only when present, so a key the filter screen did
                    // not return keeps its previous value.
                    if (data.getStringExtra("CodigoZona") != null)
                        _filtServ.CodigoZona = data.getStringExtra("CodigoZona");

                    if (data.getStringExtra("CodigoArea") != null)
                        _filtServ.CodigoArea = data.getStringExtra("CodigoArea");

                    if (data.getStringExtra("CodigoAmbito") != null)
                        _filtServ.CodigoAmbito = data.getStringExtra("CodigoAmbito");

                    if (data.getStringExtra("TipoSitio") != null)
                        _filtServ.TipoSitio = data.getStringExtra("TipoSitio");

                    if (data.getStringExtra("GrupoServicios") != null)
                        _filtServ.GrupoServicios = data.getStringExtra("GrupoServicios");

                    // Integer extras are always overwritten, and a missing key becomes 0, which
                    // sqlListaServicios treats as no condition for that field.
                    _filtServ.TipoServicio = data.getIntExtra("TipoServicio", 0);

                    // Dates travel as dd/MM/yyyy text, the same pattern MostrarFiltroServicios
                    // writes. A text that does not parse throws, the catch logs it, and the filter
                    // is left half updated with no reload.
                    SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

                    if (data.getStringExtra("FechaIni") != null)
                        _filtServ.FechaIni = formato.parse(data.getStringExtra("FechaIni"));

                    if (data.getStringExtra("FechaFin") != null)
                        _filtServ.FechaFin = formato.parse(data.getStringExtra("FechaFin"));

                    _filtServ.CodigoEmpleado = data.getIntExtra("CodigoEmpleado", 0);

                    if (data.getStringExtra("Serie") != null)
                        _filtServ.Serie = data.getStringExtra("Serie");

                    _filtServ.CodigoSitio = data.getIntExtra("CodigoSitio", 0);
                    _filtServ.SitiosRecorrido = data.getIntExtra("SitiosRecorrido", 0);
                    _filtServ.RecorridoServicio = data.getIntExtra("RecorridoServicio", 0);
                    _filtServ.Periodicidad = data.getIntExtra("Periodicidad", 0);

                    if (data.getStringExtra("CodigoSeguimiento") != null)
                        _filtServ.CodigoSeguimiento = data.getStringExtra("CodigoSeguimiento");

                    if (data.getStringExtra("Campo1") != null)
                        _filtServ.Campo1 = data.getStringExtra("Campo1");
                    if (data.getStringExtra("Campo2") != null)
                        _filtServ.Campo2 = data.getStringExtra("Campo2");
                    if (data.getStringExtra("Campo3") != null)
                        _filtServ.Campo3 = data.getStringExtra("Campo3");
                    if (data.getStringExtra("Campo4") != null)
                        _filtServ.Campo4 = data.getStringExtra("Campo4");
                    if (data.getStringExtra("Campo5") != null)
                        _filtServ.Campo5 = data.getStringExtra("Campo5");
                    if (data.getStringExtra("Campo6") != null)
                        _filtServ.Campo6 = data.getStringExtra("Campo6");
                    if (data.getStringExtra("Campo7") != null)
                        _filtServ.Campo7 = data.getStringExtra("Campo7");
                    if (data.getStringExtra("Campo8") != null)
                        _filtServ.Campo8 = data.getStringExtra("Campo8");
                    if (data.getStringExtra("Campo9") != null)
                        _filtServ.Campo9 = data.getStringExtra("Campo9");
                    if (data.getStringExtra("Campo10") != null)
                        _filtServ.Campo10 = data.getStringExtra("Campo10");

                    // Reloads without forcing, so with conFiltros now true the current selection
                    // is not cleared.
                    CargarGridServicios();
                }

            } else if (requestCode == rqCode_LTerm) {
                // Only a numeric value is accepted. The list was opened with valuefield 0, and the
                // first column of its query is TR.CodigoInterno.
                if (resultCode == RESULT_OK && data != null)
                    if (data.getStringExtra("value") != null && getApp().isNumeric(data.getStringExtra("value"))) {
                        _termServ = Integer.parseInt(data.getStringExtra("value"));
                        // Refreshes the terminal button text to show the newly chosen terminal.
                        ComprobarTerminal();
                    }
            }

        } catch (Exception err) {
            getApp().Log().LogError("Error ActivityAsignServicios.onActivityResult.", err);
        }
    }

    /**
     * Opens the filter screen preloaded with the current filter. Each value is sent only when it
     * is set: a non-empty string, a number greater than 0, or a date different from the FechaVacia
     * date. The keys match the ones onActivityResult reads back.
     */
    public void MostrarFiltroServicios() {
        try {
            Intent intent = new Intent(this, ActivityFiltroServicios.class);

            if (_filtServ != null) {
                if ( !_filtServ.CodigoAmbito.equals("") )
                    intent.putExtra("CodigoAmbito", _filtServ.CodigoAmbito);

                if ( !_filtServ.CodigoZona.equals("") )
                    intent.putExtra("CodigoZona", _filtServ.CodigoZona);

                if ( !_filtServ.CodigoArea.equals("") )
                    intent.putExtra("CodigoArea", _filtServ.CodigoArea);

                if ( !_filtServ.GrupoServicios.equals("") )
                    intent.putExtra("GrupoServicios", _filtServ.GrupoServicios);

                if ( !_filtServ.TipoSitio.equals("") )
                    intent.putExtra("TipoSitio", _filtServ.TipoSitio);

                if( _filtServ.TipoServicio > 0 )
                    intent.putExtra("TipoServicio", _filtServ.TipoServicio);

                SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

                // An empty date is recognised by equality with a fresh FechaVacia date; only other
                // dates are sent, formatted as dd/MM/yyyy.
                if (!_filtServ.FechaIni.equals(new FechaVacia().getDate()))
                    intent.putExtra("FechaIni", formato.format(_filtServ.FechaIni));

                if (!_filtServ.FechaFin.equals(new FechaVacia().getDate()))
                    intent.putExtra("FechaFin", formato.format(_filtServ.FechaFin));

                if( _filtServ.CodigoEmpleado > 0 )
                    intent.putExtra("CodigoEmpleado", _filtServ.CodigoEmpleado);

                if ( !_filtServ.Serie.equals("") )
                    intent.putExtra("Serie", _filtServ.Serie);

                if( _filtServ.CodigoSitio > 0 )
                    intent.putExtra("CodigoSitio", _filtServ.CodigoSitio);

                if( _filtServ.SitiosRecorrido > 0 )
                    intent.putExtra("SitiosRecorrido", _filtServ.SitiosRecorrido);

                if( _filtServ.RecorridoServicio > 0 )
                    intent.putExtra("RecorridoServicio", _filtServ.RecorridoServicio);

                if( _filtServ.Periodicidad > 0 )
                    intent.putExtra("Periodicidad", _filtServ.Periodicidad);

                if ( !_filtServ.CodigoSeguimiento.equals("") )
                    intent.putExtra("CodigoSeguimiento", _filtServ.CodigoSeguimiento);

                if ( !_filtServ.Campo1.equals("") )
                    intent.putExtra("Campo1", _filtServ.Campo1);
                if ( !_filtServ.Campo2.equals("") )
                    intent.putExtra("Campo2", _filtServ.Campo2);
                if ( !_filtServ.Campo3.equals("") )
                    intent.putExtra("Campo3", _filtServ.Campo3);
                if ( !_filtServ.Campo4.equals("") )
                    intent.putExtra("Campo4", _filtServ.Campo4);
                if ( !_filtServ.Campo5.equals("") )
                    intent.putExtra("Campo5", _filtServ.Campo5);
                if ( !_filtServ.Campo6.equals("") )
                    intent.putExtra("Campo6", _filtServ.Campo6);
                if ( !_filtServ.Campo7.equals("") )
                    intent.putExtra("Campo7", _filtServ.Campo7);
                if ( !_filtServ.Campo8.equals("") )
                    intent.putExtra("Campo8", _filtServ.Campo8);
                if ( !_filtServ.Campo9.equals("") )
                    intent.putExtra("Campo9", _filtServ.Campo9);
                if ( !_filtServ.Campo10.equals("") )
                    intent.putExtra("Campo10", _filtServ.Campo10);
            }
            // The answer comes back to onActivityResult under rqCode_FiltServ.
            startActivityForResult(intent, rqCode_FiltServ);

        } catch (Exception err ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.MostrarFiltroServicios.", err );
        }
    }

    /**
     * The grid query leaves out the extra Serie, Numero and NumeroServicio key columns.
     */
    private String sqlListaServicios() { return sqlListaServicios(false); }

    /**
     * Builds the SELECT DISTINCT over Servicios_Pendientes (alias TR). Most related tables are
     * LEFT JOINed, so a service with no matching site, vehicle, employee and so on still appears
     * with empty columns. Joins that can match several rows per service, such as transfers or site
     * ambits, are collapsed by DISTINCT when the selected columns are the same. When any step
     * throws, the text built so far is returned.
     */
    private String sqlListaServicios( boolean incluirClaves ) {
        String sql = "";
        try {
            sql = " SELECT DISTINCT " + LCampos_ServiciosAsignar(incluirClaves) + " ";
            sql +=" FROM Servicios_Pendientes AS TR ";
            // A match in PDA_AsignarServicios on all three key parts is what turns the Asig.
            // column into '*'.
            sql +=" LEFT JOIN PDA_AsignarServicios AS SAT ON TR.Serie = SAT.Serie AND TR.Numero = SAT.Numero AND TR.NumeroServicio = SAT.NumeroServicio ";
            sql +=" LEFT JOIN Sitios AS ST    ON TR.CodigoSitio = ST.CodigoInterno ";
            sql +=" LEFT JOIN Vehiculos AS VH    ON TR.CodigoVehiculo = VH.CodigoInterno ";
            sql +=" LEFT JOIN TiposServicios AS TS    ON TR.TipoServicio = TS.CodigoInterno ";
            sql +=" LEFT JOIN TiposServicios_Estados AS TSE \tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.CodigoEstado ";
            sql +=" LEFT JOIN Cuestionarios AS CU    ON TR.CodigoCuestionario = CU.CodigoInterno ";
            sql +=" LEFT JOIN Periodicidades AS PE    ON TR.Periodicidad = PE.CodigoInterno ";
            sql +=" LEFT JOIN Incidencias AS IC   ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";
            sql +=" LEFT JOIN Contenedores AS CTD   ON TR.CodigoContenedor = CTD.CodigoInterno ";
            sql +=" LEFT JOIN Clientes AS CLI   ON TR.CodCliente = CLI.CodigoInterno ";
            sql +=" LEFT JOIN Empleados AS EP   ON TR.CodigoEmpleado = EP.CodigoInterno ";
            sql +=" LEFT JOIN Zonas AS ZN   ON TR.CodigoZona = ZN.Codigo ";
            sql +=" LEFT JOIN Areas AS AR   ON TR.Area = AR.Codigo ";

            // With Term_SoloServPendTraspasos true, the INNER JOIN keeps only services that appear
            // in a pending transfer, either as its first or its second service. Otherwise the same
            // join is LEFT and only provides the transfer destination.
            if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SoloServPendTraspasos) )
                sql +=" INNER JOIN Traspasos_Pendientes AS TRP  ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) "
                        + " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";
            else
                sql +=" LEFT JOIN Traspasos_Pendientes AS TRP  ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) "
                        + " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";
            // Reached through the transfer row, so DestinoTraspaso is null for a service without a
            // transfer.
            sql +=" LEFT JOIN Sitios AS TRD  ON TRP.CodigoDestino = TRD.CodigoInterno ";
            sql +=" LEFT JOIN TiposSitios AS TST  ON ST.CodigoTipo = TST.Codigo ";
            sql +=" LEFT JOIN Municipios AS MP ON ST.CodigoMunicipio = MP.CodigoInterno ";
            // Uses the same 4.4 database version test as the Estado column in
            // LCampos_ServiciosAsignar, which reads GET.Estado; both tests have to change
            // together.
            if ( _app.DBVersion() >= 4.4 )
                sql +=" LEFT JOIN GruposEstados_Estados AS GET ON TR.GrupoEstados = GET.CodigoGrupo AND TR.CodigoEstado = GET.CodigoEstado ";
            // STA is joined only when an ambit filter is set, which is the same test that adds the
            // STA condition further down.
            if ( _filtServ != null)
                if( !_filtServ.CodigoAmbito.equals("") )
                    sql += " LEFT JOIN Sitios_Ambitos AS STA  ON ST.CodigoInterno = STA.CodigoSitio ";
            sql +=" LEFT JOIN TiposServicios_Asociaciones AS TSA ON TR.CodigoAsociacion = TSA.CodigoInterno ";
            // A condition that is always present, so every later filter can start with AND.
            sql +=" WHERE TR.Numero > 0 ";

            // The comma-separated type list from dbFunc is inserted as-is into the IN clause.
            if ( !getApp().dbFunc().cEmp_flt_TiposServicios().equals("") )
                sql +=" AND TR.TipoServicio IN ( " + getApp().dbFunc().cEmp_flt_TiposServicios() + " ) ";

            // The route restriction applies only when the route list is non-empty,
            // Term_FiltSvcPend_RecorridoAsignado is false and Term_FiltrarSitios_Recorrido is
            // true. It then keeps services whose site appears as TipoPunto 0 in one of those
            // routes.
            if ( !getApp().dbFunc().cEmp_flt_Recorridos().equals("") && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)
                    && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido) ) {
                sql += " AND TR.CodigoSitio > 0 ";
                sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " +
                        getApp().dbFunc().cEmp_flt_Recorridos() + " ) ) ";
            }

            // The area and zone lists are split on commas and turned into a condition by
            // FiltroSql_StringArray; the zone call also passes ST.CodigoZona.
            if ( !getApp().dbFunc().cEmp_flt_Areas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "TR", "Area" );

            if ( !getApp().dbFunc().cEmp_flt_Zonas().equals(""))
                sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "TR", "CodigoZona",
                        false, "ST", "CodigoZona");

            // Text filters use prefix LIKE with single quotes doubled. For example, zone "Z1" adds
            // ST.CodigoZona LIKE 'Z1%', which also matches "Z10", and "O'B" becomes 'O''B%'.
            // Numeric filters apply only when the value is greater than 0.
            if ( _filtServ != null) {
                if( !_filtServ.CodigoZona.equals("") )
                    sql += " AND ST.CodigoZona LIKE '" + _filtServ.CodigoZona.replace("'","''") + "%' ";

                if( !_filtServ.CodigoArea.equals("") )
                    sql += " AND TR.Area LIKE '" + _filtServ.CodigoArea.replace("'","''") + "%' ";

                if ( _filtServ.TipoServicio > 0 )
                    sql += " AND TR.TipoServicio = " + String.valueOf(_filtServ.TipoServicio) + " ";

                if( !_filtServ.TipoSitio.equals("") )
                    sql += " AND ST.CodigoTipo LIKE '" + _filtServ.TipoSitio.replace("'","''") + "%' ";

                if( !_filtServ.GrupoServicios.equals("") )
                    sql += " AND TR.TipoServicio IN  "
                            + " ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + _filtServ.GrupoServicios.replace("'","''") + "%' ) ";

                // The ambit may match either the site's own ambit or any row in Sitios_Ambitos,
                // which relies on the conditional STA join above.
                if( !_filtServ.CodigoAmbito.equals("") ) {
                    sql += " AND ( ST.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'","''") + "%' ";
                    sql += "  OR  STA.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'","''") + "%' ) ";
                }

                // The SQL side uses yyyy-MM-dd. Both bounds are compared against 00:00:00 of the
                // chosen day.
                SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                if (!_filtServ.FechaIni.equals(new FechaVacia().getDate()))
                    sql += " AND TR.Fecha >= '" + formato.format(_filtServ.FechaIni) + " 00:00:00' ";

                if (!_filtServ.FechaFin.equals(new FechaVacia().getDate()))
                    sql += " AND TR.Fecha <= '" + formato.format(_filtServ.FechaFin) + " 00:00:00' ";

                // Serie and CodigoSeguimiento are exact matches, not prefix matches.
                if ( !_filtServ.Serie.equals("") )
                    sql += " AND TR.Serie = '" + _filtServ.Serie.replace("'","''") + "' ";

                if( _filtServ.CodigoEmpleado > 0 )
                    sql += " AND TR.CodigoEmpleado = " + String.valueOf(_filtServ.CodigoEmpleado) + " ";

                if( _filtServ.CodigoSitio > 0 )
                    sql += " AND TR.CodigoSitio = " + String.valueOf(_filtServ.CodigoSitio) + " ";

                // Uses the same site-in-route subquery as the configured route restriction, but
                // for the single route chosen in the filter.
                if( _filtServ.SitiosRecorrido > 0 ) {
                    sql += " AND TR.CodigoSitio > 0 ";
                    sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido = "
                            + String.valueOf(_filtServ.SitiosRecorrido) + " ) ";
                }

                if( _filtServ.RecorridoServicio > 0 )
                    sql += " AND TR.CodigoRecorrido = " + String.valueOf(_filtServ.RecorridoServicio) + " ";

                if( _filtServ.Periodicidad > 0 )
                    sql += " AND TR.Periodicidad = " + String.valueOf(_filtServ.Periodicidad) + " ";

                if( !_filtServ.CodigoSeguimiento.equals("") )
                    sql += " AND TR.CodigoSeguimiento = '" + _filtServ.CodigoSeguimiento.replace("'","''") + "' ";

                // A Campo filter is applied only when its lower-case name, for example "campo3",
                // is in the visible list; a value kept for a hidden field is ignored.
                ArrayList<String> camposmostrados = _app.dbFunc().OtrosDatosVisibles();

                if (camposmostrados.contains("campo1"))
                    if ( !_filtServ.Campo1.equals("") )
                        sql += " AND TR.Campo1 = '" + _filtServ.Campo1.replace("'","''") + "' ";

                if (camposmostrados.contains("campo2"))
                    if ( !_filtServ.Campo2.equals("") )
                        sql += " AND TR.Campo2 = '" + _filtServ.Campo2.replace("'","''") + "' ";

                if (camposmostrados.contains("campo3"))
                    if ( !_filtServ.Campo3.equals("") )
                        sql += " AND TR.Campo3 = '" + _filtServ.Campo3.replace("'","''") + "' ";

                if (camposmostrados.contains("campo4"))
                    if ( !_filtServ.Campo4.equals("") )
                        sql += " AND TR.Campo4 = '" + _filtServ.Campo4.replace("'","''") + "' ";

                if (camposmostrados.contains("campo5"))
                    if ( !_filtServ.Campo5.equals("") )
                        sql += " AND TR.Campo5 = '" + _filtServ.Campo5.replace("'","''") + "' ";

                if (camposmostrados.contains("campo6"))
                    if ( !_filtServ.Campo6.equals("") )
                        sql += " AND TR.Campo6 = '" + _filtServ.Campo6.replace("'","''") + "' ";

                if (camposmostrados.contains("campo7"))
                    if ( !_filtServ.Campo7.equals("") )
                        sql += " AND TR.Campo7 = '" + _filtServ.Campo7.replace("'","''") + "' ";

                if (camposmostrados.contains("campo8"))
                    if ( !_filtServ.Campo8.equals("") )
                        sql += " AND TR.Campo8 = '" + _filtServ.Campo8.replace("'","''") + "' ";

                if (camposmostrados.contains("campo9"))
                    if ( !_filtServ.Campo9.equals("") )
                        sql += " AND TR.Campo9 = '" + _filtServ.Campo9.replace("'","''") + "' ";

                if (camposmostrados.contains("campo10"))
                    if ( !_filtServ.Campo10.equals("") )
                        sql += " AND TR.Campo10 = '" + _filtServ.Campo10.replace("'","''") + "' ";
            }

            // Sorts by date ascending and, within a date, by start time descending, since DESC
            // applies only to HoraIni.
            sql +=" ORDER BY TR.Fecha, TR.HoraIni DESC ";

        } catch (Exception err ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.sqlListaServicios.", err );
        }

        return sql;
    }

    /**
     * Assigns every marked row to the chosen terminal. It returns silently without an adapter,
     * without data, or with only the header row. With rows but no terminal it shows a toast and
     * stops. Afterwards the grid is reloaded with a forced clear of the selection and a
     * confirmation toast is shown.
     */
    private void AsignarServicios() {
        try {
            if ( _adptServ == null )
                return;

            String[][] datos = _adptServ.getData();
            if ( datos == null )
                return;

            if ( datos.length <= 1 )
                return;

            // This check runs after the data checks, so an empty grid returns without the terminal
            // toast.
            if ( _termServ <= 0 ) {
                getApp().myToast(getResources().getString(R.string.msg_indicar_terminal));
                return;
            }

            // Row 0 is the header; column 0 marks selection, column 1 holds Serie/Numero/NumeroServicio
            for ( int i = 1; i < datos.length; i++ ) {
                if ( datos[ i ][ 0 ] != null && datos[ i ][ 0 ].equals("X") ) {
                    // The id has the form Serie/Numero/NumeroServicio; for example "A/12/3" gives
                    // serie "A", numero 12 and numeroServicio 3. Fewer than three parts or a
                    // non-numeric part throws: the loop stops, assignments already made stay, and
                    // no reload happens.
                    String[] lf = datos[ i ][ 1 ].split("/");
                    String serie = lf[ 0 ];
                    int numero = Integer.parseInt(lf[ 1 ]);
                    int numeroServicio = Integer.parseInt(lf[ 2 ]);

                    // The pending service is read again before assigning, and it is assigned only
                    // when the read finds a record with NumeroServicio greater than 0.
                    ObjTarea tarea = getApp().dtTareas().getRegistroServicioPendiente(serie, numero, numeroServicio, true );

                    if ( tarea != null && tarea.NumeroServicio > 0 )
                        getApp().dtTareas().AsignarServicio( serie, numero, numeroServicio, _termServ );
                }
            }

            // The forced reload shows the new Asig. marks and clears the selection whatever the
            // filter state.
            CargarGridServicios(true);

            getApp().myToast(getResources().getString(R.string.msg_servicios_asignados));

        } catch (Exception err ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.AsignarServicios.", err );
        }
    }

    /**
     * Returns silently without an adapter or rows. On API 28 and above a CustAlertDialog is shown,
     * set non-cancelable, that assigns on accept. Older versions use an AlertDialog whose buttons
     * share resultAsignServicios. The assignment runs only after the user confirms.
     */
    private void ConfirmarAsignarServicios() {
        try {
            if ( _adptServ == null )
                return;

            if ( _adptServ.getRowCount() <= 0 )
                return;

            if ( Build.VERSION.SDK_INT >= 28 ) {
                CustAlertDialog cAlert = new CustAlertDialog(this);

                cAlert.SetMensaje( getResources().getString(R.string.msg_desea_asignar_servicios) );
                cAlert.setCancelable(false);
                cAlert.SetListenerAceptar(new View.OnClickListener() {
                    public void onClick(View v) { AsignarServicios(); }});
                cAlert.show();

            } else
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_desea_asignar_servicios))
                        .setPositiveButton("Yes", resultAsignServicios).setNegativeButton("No",resultAsignServicios).show();

        } catch (Exception err ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.FinalizarServicios.", err );
        }
    }

    /**
     * Shared handler for the older dialog: the positive button runs the assignment, and the
     * negative button does nothing beyond the dialog's own dismissal.
     */
    DialogInterface.OnClickListener resultAsignServicios = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    AsignarServicios();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }}};

    /**
     * Opens the generic table screen with a terminal query, restricted by area when an area list
     * exists and ordered by IdTerminal. The result returns under rqCode_LTerm with the column at
     * valuefield 0, which is TR.CodigoInterno.
     */
    public void MostrarLTerminales() {
        try {
            String sql;

            if ( !getApp().dbFunc().cEmp_flt_Areas().equals("") )
                sql = " SELECT TR.CodigoInterno, TR.IdTerminal, TR.Descripcion, " +
                        " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, TR.Telefono " +
                        " FROM Terminales AS TR " +
                        " LEFT JOIN Empleados AS EP \tON TR.CodigoEmpleado = EP.CodigoInterno " +
                        " WHERE TR.CodigoInterno > 0 " +
                        getApp().dbFunc().FiltroSql_StringArray( getApp().dbFunc().cEmp_flt_Areas().split(","), "TR", "Area");
            else
                sql = " SELECT TR.CodigoInterno, TR.IdTerminal, TR.Descripcion, " +
                        " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, TR.Telefono " +
                        " FROM Terminales AS TR " +
                        " LEFT JOIN Empleados AS EP \tON TR.CodigoEmpleado = EP.CodigoInterno " +
                        " WHERE TR.CodigoInterno > 0 ";

            sql +=" ORDER BY TR.IdTerminal ";

            Intent intent = new Intent(this, ActivityLTabla.class);
            intent.putExtra("sql", sql );
            intent.putExtra("titulo", getResources().getString(R.string.lb_empleado));
            intent.putExtra("valuefield", 0);
            // Five widths for the five selected columns, with width 0 given to the internal code.
            intent.putExtra("cols_width", "0;0.9;2.0;2.4;1.4");

            this.startActivityForResult(intent, rqCode_LTerm);

        } catch (Exception err ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.MostrarLTerminales.", err );
        }
    }

    /**
     * The label is reset to "Terminal" first, so a code of 0 or less shows that text. Otherwise it
     * shows the description that dbFunc returns for the code.
     */
    private void ComprobarTerminal() {
        try {
            Button bt =  findViewById(R.id.btTerminal);
            if ( bt == null )
                return;

            bt.setText("Terminal");

            if ( _termServ > 0 )
                bt.setText( getApp().dbFunc().texto_Terminal(_termServ) );

        } catch (Exception e ) {
            getApp().Log().LogError( "Error ActivityAsignServicios.ComprobarTerminal.", e );
        }
    }

    /**
     * Builds the SELECT column list, with IdServicio and Asig. always first. After the first build
     * the text is stored in _lCampServAsign and returned unchanged on every later call, whatever
     * incluirClaves is. The default list may be extended with extra fields, or replaced entirely
     * by a configured list.
     */
    private String LCampos_ServiciosAsignar( boolean incluirClaves ) {

        if ( !_lCampServAsign.equals("") )
            return _lCampServAsign;

        String lcampos = "";

        // The '/'-joined IdServicio is the text AsignarServicios splits to recover the three key
        // parts.
        lcampos += " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
                "\tCASE WHEN SAT.NumeroServicio IS NULL THEN '' ELSE '*' END AS [Asig.], ";

        lcampos += " strftime( '%d/%m', TR.Fecha ) AS Fecha,  " +
                "strftime( '%H:%M', TR.HoraIni ) AS [H.Ini],  ST.Codigo AS CodigoSitio, ST.Descripcion AS Sitio,  " +
                "TS.Descripcion AS TiposServicio, TR.Area, TR.CodigoZona,  " +
                "TR.CodigoEstado, TSE.Estado,  " +
                "strftime( '%H:%M', TR.HoraFin ) AS [H.Fin],  ";

        lcampos += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";

        lcampos += " TR.CodigoSitio AS CodIntSitio, ";

        // Servicio shows the same three key parts joined with '-' instead of '/'.
        lcampos += " ( TR.Serie || '-' || TR.Numero || '-' || TR.NumeroServicio ) AS Servicio ";

        if(incluirClaves)
            lcampos += " , TR.Serie, TR.Numero, TR.NumeroServicio ";

        // The extra field list may be separated by ';' or ','. Each name is shown with the header
        // stored under "Servicios_" plus the name lower-cased with every 'c' made upper-case; for
        // example "Campo2" becomes "Campo2" again and reads parameter "Servicios_Campo2".
        String ocampos =  _app.dbFunc().ValorParametro( SqlKeys.Term_Servc_OtrosDatos );
        if ( ocampos != null && !ocampos.equals("") ) {
            ocampos = ocampos.replace(";", ",");
            String[] lcampos_i = ocampos.split(",");

            for ( String campo_i : lcampos_i )
                lcampos += " , TR." + campo_i + " as [" + _app.dbFunc().ValorParametro( "Servicios_" + campo_i.toLowerCase().replace("c","C") ) + "]";
        }

        // A configured column list replaces the default one
        String Term_LAsignSvc_Campos = _app.dbFunc().ValorParametro(SqlKeys.Term_LAsignSvc_Campos).trim();
        // The configured list is used only when it contains a ';' after its first character, the
        // same test the width setting uses in CargarGridServicios.
        if ( !Term_LAsignSvc_Campos.equals("") && Term_LAsignSvc_Campos.indexOf(";") > 0 ) {
            // No trailing comma here, because the loop adds ", " before each recognised column;
            // names that are not recognised add nothing.
            lcampos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
                    "\tCASE WHEN SAT.NumeroServicio IS NULL THEN '' ELSE '*' END AS [Asig.] ";

            for ( String cpo : Term_LAsignSvc_Campos.split(";") ) {
                String lcmpo = "";

                if ( cpo.equals("IdServicio") )
                    lcmpo = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio ";
                else if ( cpo.equals("Fecha") )
                    lcmpo = " strftime( '%d/%m', TR.Fecha ) AS Fecha ";
                else if ( cpo.equals("HoraIni") )
                    lcmpo = " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini] ";
                else if ( cpo.equals("HoraFin") )
                    lcmpo = " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
                else if ( cpo.equals("CodigoSitio") )
                    lcmpo =" ST.Codigo AS CodigoSitio ";
                else if ( cpo.equals("Sitio") )
                    lcmpo =" ST.Descripcion AS Sitio ";
                else if ( cpo.equals("CodigoActivo") )
                    lcmpo =" CASE WHEN ST.Codigo <> '' THEN ST.Codigo "
                            + " WHEN VH.Matricula <> '' THEN VH.Matricula "
                            + " WHEN CTD.Codigo <> '' THEN CTD.Codigo "
                            + " ELSE '' END AS CodigoActivo ";
                else if ( cpo.equals("DescripcionActivo") )
                    lcmpo =" CASE WHEN ST.Descripcion <> '' THEN ST.Descripcion "
                            + " WHEN VH.Descripcion <> '' THEN VH.Descripcion "
                            + " WHEN CTD.Descripcion <> '' THEN CTD.Descripcion "
                            + " ELSE '' END AS DescripcionActivo ";
                else if ( cpo.equals("CodigoContenedor") )
                    lcmpo =" CTD.Codigo AS CodigoContenedor ";
                else if ( cpo.equals("Contenedor") )
                    lcmpo =" CTD.Descripcion AS Contenedor ";
                else if ( cpo.equals("TiposServicio") )
                    lcmpo =" TS.Descripcion AS TiposServicio ";
                else if ( cpo.equals("Area") )
                    lcmpo =" TR.Area ";
                else if ( cpo.equals("DescripcionArea") )
                    lcmpo =" AR.Descripcion AS DescripcionArea ";
                else if ( cpo.equals("Observaciones") )
                    lcmpo =" TR.Observaciones ";
                else if ( cpo.equals("Observaciones_Incidencia") )
                    lcmpo =" IC.Observaciones AS Observaciones_Incidencia ";
                else if ( cpo.equals("Observ_ServcIncid") )
                    lcmpo =" ( TR.Observaciones || ' ' || IC.Observaciones ) AS Observ_ServcIncid ";
                else if ( cpo.equals("Observ_IncidServc") )
                    lcmpo =" ( IC.Observaciones || ' ' || TR.Observaciones ) AS Observ_IncidServc ";
                else if ( cpo.equals("CodigoZona") )
                    lcmpo =" TR.CodigoZona ";
                else if ( cpo.equals("CodigoEstado") )
                    lcmpo =" TR.CodigoEstado ";
                else if ( cpo.equals("Estado") ) {
                    // A service with GrupoEstados greater than 0 takes its state text from the
                    // group; this needs the GET join that sqlListaServicios adds for the same
                    // version test.
                    if ( _app.DBVersion() >= 4.4 )
                        lcmpo = " CASE WHEN TR.GrupoEstados > 0 THEN GET.Estado ELSE TSE.Estado END AS Estado ";
                    else
                        lcmpo =" TSE.Estado ";
                }
                else if ( cpo.equals("DescripcionZona") )
                    lcmpo =" ZN.Descripcion AS DescripcionZona ";
                else if ( cpo.equals("CodIntSitio") )
                    lcmpo =" TR.CodigoSitio AS CodIntSitio ";
                else if ( cpo.equals("Cuestionario") )
                    lcmpo =" CU.Descripcion AS Cuestionario ";
                else if ( cpo.equals("Periodicidad") )
                    lcmpo =" PE.Descripcion AS Periodicidad ";
                else if ( cpo.equals("Direccion") )
                    lcmpo =" ST.Direccion1 AS Direccion ";
                else if ( cpo.equals("Poblacion") )
                    lcmpo =" ST.Poblacion ";
                else if ( cpo.equals("Municipio") )
                    lcmpo =" MP.Municipio ";
                else if ( cpo.equals("Matricula") )
                    lcmpo =" VH.Matricula ";
                else if ( cpo.equals("Vehiculo") )
                    lcmpo =" VH.Descripcion AS Vehiculo ";
                else if ( cpo.equals("Cliente") || cpo.equals("NombreCliente") )
                    lcmpo =" CLI.NombreCliente AS Cliente ";
                else if ( cpo.equals("IdIncidencia") )
                    lcmpo =" ( TR.Incd_Serie || '/' || TR.Incd_Numero ) AS IdIncidencia ";
                else if ( cpo.equals("Empleado") )
                    lcmpo =" ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado ";
                else if ( cpo.equals("CodigoSeguimiento") ) {
                    // When Nombre_CodigoSeguimiento is set, its text becomes the column header;
                    // otherwise the plain column name is used.
                    String cpoSeg = _app.dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);

                    if( cpoSeg.equals("") )
                        lcmpo =" TR.CodigoSeguimiento ";
                    else
                        lcmpo =" TR.CodigoSeguimiento AS [" + cpoSeg + "] ";
                }
                else if ( cpo.equals("DestinoTraspaso") )
                    lcmpo =" TRD.Descripcion AS DestinoTraspaso ";
                else if ( cpo.equals("CodigoTipoSitio") )
                    lcmpo =" ST.CodigoTipo AS CodigoTipoSitio ";
                else if ( cpo.equals("TipoSitio") )
                    lcmpo =" TST.Descripcion AS TipoSitio ";
                else if ( cpo.equals("CodigoOpcional1") ) {
                    lcmpo = " ST.CodigoOpcional1 ";
                    // The header for optional code 1 comes from the lb_cod_opcional1 parameter, if
                    // set; codes 2 to 5 below follow the same rule with their own parameter.
                    String optName = _app.dbFunc().ValorParametro("lb_cod_opcional1");
                    if ( !optName.equals("") )
                        lcmpo = " ST.CodigoOpcional1  AS [" + optName + "] ";
                }
                else if ( cpo.equals("CodigoOpcional2") ) {
                    lcmpo = " ST.CodigoOpcional2 ";
                    String optName = _app.dbFunc().ValorParametro("lb_cod_opcional2");
                    if ( !optName.equals("") )
                        lcmpo = " ST.CodigoOpcional2  AS [" + optName + "] ";
                }
                else if ( cpo.equals("CodigoOpcional3") ) {
                    lcmpo = " ST.CodigoOpcional3 ";
                    String optName = _app.dbFunc().ValorParametro("lb_cod_opcional3");
                    if ( !optName.equals("") )
                        lcmpo = " ST.CodigoOpcional3  AS [" + optName + "] ";
                }
                else if ( cpo.equals("CodigoOpcional4") ) {
                    lcmpo = " ST.CodigoOpcional4 ";
                    String optName = _app.dbFunc().ValorParametro("lb_cod_opcional4");
                    if ( !optName.equals("") )
                        lcmpo = " ST.CodigoOpcional4  AS [" + optName + "] ";
                }
                else if ( cpo.equals("CodigoOpcional5") ) {
                    lcmpo = " ST.CodigoOpcional5 ";
                    String optName = _app.dbFunc().ValorParametro("lb_cod_opcional5");
                    if ( !optName.equals("") )
                        lcmpo = " ST.CodigoOpcional5  AS [" + optName + "] ";
                }
                else if ( cpo.equals("ReferenciaCatastral") )
                    lcmpo =" ST.ReferenciaCatastral ";
                else if ( cpo.startsWith("Campo") ) {
                    // A Campo name produces a column only if it is also listed in
                    // Term_Servc_OtrosDatos, using the same header rule as the default list;
                    // several equal entries are joined with " , ".
                    if ( ocampos != null && !ocampos.equals("") ) {
                        String[] lcampos_i = ocampos.replace(";", ",").split(",");
                        for( String campo_i : lcampos_i ) {
                            if (cpo.equals(campo_i)) {
                                if ( !lcmpo.equals("") )
                                    lcmpo += " , ";
                                lcmpo +=" TR." + campo_i + " as [" + _app.dbFunc().ValorParametro( "Servicios_" + campo_i.toLowerCase().replace("c","C") ) + "]";
                            }
                        }
                    }
                }
                else if ( cpo.equals("Asociacion") || cpo.equals("DescripcionAsociacion") )
                    lcmpo =" TSA.Descripcion AS Asociacion ";

                // The separator is added only before a non-empty piece, so the list never gets a
                // dangling comma.
                if ( !lcmpo.equals("") ) {
                    if ( !lcampos.equals("") )
                        lcampos += ", ";

                    lcampos += lcmpo;
                }
            }
        }


        // Stores the result so later calls skip the parameter reads; the cache lives as long as
        // this activity instance.
        _lCampServAsign = lcampos;
        return lcampos;
    }
}
