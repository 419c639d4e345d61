/*
 * Shows pending services that match a filter in a fixed-header grid, lets the user mark rows and
 * pick an employee, and assigns the marked services to that employee. The filter comes back
 * through onActivityResult and triggers MostrarDialogo_DownServc, which asks the web-service
 * client for data and waits for a broadcast before CargarGridServicios queries the local tables
 * through sqlListaServicios. Picking an employee goes through MostrarLEmpleados,
 * MostrarDialogo_DownEmpld, the same broadcast receiver, a list screen and onActivityResult again.
 * Saving goes through ConfirmarAsignarServicios and then AsignarServicios. Shared fields hold the
 * filter, the chosen employee, the selected minutes and each download dialog's timing flags. The
 * employee choice is dropped whenever the marked rows or the in-hours checkbox change, because the
 * employee download is sent both.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjFiltroServicios;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosAsignarEmpleado;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Relies on BaseActivity for _app and getApp(), which give access to parameters, the local
 * database helpers, logging, toasts and the web-service client used throughout.
 */
public class ActivityAsignEmpldServicios extends BaseActivity {

        /**
         * Request code for the filter screen. onCreate also passes it to onActivityResult so that
         * launch extras are read as if they came back from the filter screen.
         */
        private static final int rqCode_FiltServ	= 5402;  ;

        /**
         * Grid size parameter, read lazily on the first grid load; -1 means it has not been read
         * yet.
         */
        private int _GridSize = -1;
        /**
         * Grid adapter, created on the first CargarGridServicios call and then reused with new
         * SQL. Null until then, which is why the selection buttons and the assignment methods
         * check it first.
         */
        private MyAdapterTable _adptServ = null;
        /**
         * Current service filter. Its conFiltros flag is set to true only when a filter result
         * arrives in onActivityResult, and the clear-filter button replaces the whole object.
         */
        private ObjFiltroServicios _filtServ = new ObjFiltroServicios();
        /**
         * Internal code of the employee chosen for the assignment; 0 means none is chosen, and
         * AsignarServicios and ConfirmarAsignarServicios refuse to run until it is positive.
         */
        private int _empServ = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

                try {
                        super.onCreate(savedInstanceState);

                        // Locks the screen to portrait unless the device is one of the two tablet
                        // types, or unless the rotation parameter allows turning.
                        if ( ! _app.EsTabletHuellas() && ! _app.EsTabletZk() ) {
                                if ( ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla) )
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        setContentView(R.layout.activity_asign_empld_servicios);

                        setTitle(getString(R.string.lb_asignar_empleado_servicios));

                        // Hour limit above which saving asks for a second confirmation; a value of
                        // 0 or less turns that check off in ConfirmarAsignarServicios.
                        _HorasAlert = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_Servc_AsignEmpld_HorasAlert);

                        _HorasBloq = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_Servc_AsignEmpld_HorasBloq);
                        // Fallback chain for the blocking limit: the terminal parameter, then the
                        // maximum-hours parameter, then 13 hours. MostrarLEmpleados compares it in
                        // minutes, so the default blocks a selection of more than 780 minutes.
                        if ( _HorasBloq <= 0 )
                                _HorasBloq = getApp().dbFunc().ValorIntParametro(SqlKeys.PartTrServ_MaxHor_FichjEmpld);
                        if ( _HorasBloq <= 0 )
                                _HorasBloq = 13;  // por defecto 13 horas

                        ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
                        if ( btCancelar != null ) {
                                btCancelar.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                // Returns a cancelled result. finishAndRemoveTask
                                                // exists only from API 21, so older devices just
                                                // finish; System.gc is only a hint to the runtime.
                                                setResult(RESULT_CANCELED);
                                                if (Build.VERSION.SDK_INT >= 21) ActivityAsignEmpldServicios.this.finishAndRemoveTask();
                                                else ActivityAsignEmpldServicios.this.finish();
                                                System.gc();
                                        }
                                });
                        }

                        ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
                        if ( btGuardar != null ) {
                                btGuardar.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                ConfirmarAsignarServicios();
				        }
				});
                        }

                        ImageButton btBorrarFiltro = (ImageButton) findViewById(R.id.btBorrarFiltro);
                        if ( btBorrarFiltro != null ) {
                                // The clear-filter button starts hidden. Its listener still resets
                                // the filter to a fresh object and reloads the grid, which clears
                                // marks and the employee choice.
                                btBorrarFiltro.setVisibility(View.GONE);
                                btBorrarFiltro.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                _filtServ = new ObjFiltroServicios();
                                                CargarGridServicios();
				        }
				});
                        }
                        ImageButton btRecargar = (ImageButton) findViewById(R.id.btRecargar);
                        if ( btRecargar != null ) {
                                btRecargar.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                // Reload runs the full download again with the
                                                // current filter instead of only re-querying local
                                                // tables, so the grid reflects the server.
                                                MostrarDialogo_DownServc();
				        }
				});
                        }
                        ImageButton btFiltrar = (ImageButton) findViewById(R.id.btFiltrar);
                        if ( btFiltrar != null ) {
                                btFiltrar.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                MostrarFiltroServicios();
				        }
				});
                        }
                        ImageButton btSelAll = (ImageButton) findViewById(R.id.btSelAll);
                        if ( btSelAll != null ) {
                                btSelAll.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                // Before the first grid load there is no adapter, so
                                                // select all and select none do nothing.
                                                if ( _adptServ != null )
                                                        _adptServ.SelectAll();
                                        }
                                });
                        }
                        ImageButton btSelNone = (ImageButton) findViewById(R.id.btSelNone);
                        if ( btSelNone != null ) {
                                btSelNone.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                if ( _adptServ != null )
                                                        _adptServ.SelectNone();
                                        }
                                });
                        }

                        final CheckBox chkDentroHorario = (CheckBox) findViewById(R.id.chkDentroHorario);
                        if ( chkDentroHorario != null ) {
                                chkDentroHorario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // The in-hours flag is sent with the employee
                                                // download. Changing it clears the chosen employee
                                                // and the download timestamp, so the next employee
                                                // pick downloads again.
                                                _empServ = 0;
                                                _timeOkDownEmpld = 0;
                                                Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
                                                if (btEmpleado != null)
                                                        btEmpleado.setText(getResources().getString(R.string.lb_empleado));
                                        }
                                });
                        }

                        final Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
                        if ( btEmpleado != null ) {
                                btEmpleado.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                MostrarLEmpleados();
                                        }
                                });
                        }


                        Intent itintent;
                        itintent = getIntent();
                        if ( itintent != null ) {
                                // When the activity is started with both an employee code and a
                                // start date, the launch intent is treated as a filter result,
                                // which fills _filtServ and starts the download. Otherwise the
                                // download is attempted with the default filter, and
                                // MostrarDialogo_DownServc stops with a message if the date or
                                // employee is missing.
                                if ( itintent.hasExtra("CodigoEmpleado") && itintent.hasExtra("FechaIni") ) {
                                        onActivityResult(rqCode_FiltServ, Activity.RESULT_OK, itintent);
                                }
                                else {
                                        MostrarDialogo_DownServc();
                                }
                        }
                        else {
                                MostrarDialogo_DownServc();
                        }
                }
                catch( Exception ex ) {
                        // The catch block checks _app for null because the failure may have
                        // happened before the base class set it up.
                        if ( _app != null )
                                _app.Log().LogError( "Error ActivityAsignEmpldServicios.OnCreate." ,ex );
                }
        }


        @Override
        public void onDestroy()
        {
                try {
                        // Detaches the selection listener so the adapter stops calling back into
                        // this finished activity. Any error here is ignored so that
                        // super.onDestroy still runs.
                        if ( _adptServ != null )
                                _adptServ.Remove_SeleccionModificadaListener(listSelectMod);
                } catch (Exception ex) {}
                super.onDestroy();
        }


        /**
         * Plain reload: resets the employee choice and, unless a filter is active, clears the
         * marks.
         */
        private void CargarGridServicios() { CargarGridServicios( false ); }
        /**
         * Rebuilds the grid from local tables and refreshes the three summary labels. With
         * preservarSeleccion true, the chosen employee and its button text are kept, but the marks
         * are still cleared at the end. The download paths call it without arguments, while
         * AsignarServicios calls it with true.
         */
        private void CargarGridServicios( boolean preservarSeleccion ) {
                try {

                        if ( _GridSize < 0 )
                                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

                        Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
                        // A new row set can invalidate the employee choice, so it is cleared along
                        // with the download timestamp that MostrarLEmpleados checks.
                        if ( ! preservarSeleccion ) {
                                _empServ = 0;
                                _timeOkDownEmpld = 0;
                                if (btEmpleado != null) btEmpleado.setText(getResources().getString(R.string.lb_empleado));
                        }

                        String sql;
                        sql = sqlListaServicios();

                        TableFixHeaders tbGrid = (TableFixHeaders) findViewById(R.id.gridServicios);
                        if ( tbGrid == null )
                                return;

                        // Reset before the labels are filled; if the duration label is missing
                        // from the layout, the total stays 0 and the hour checks that need a
                        // positive total are skipped.
                        _totMinsSelect = 0;

                        String anchosTabla = "";
                        anchosTabla = getApp().dbFunc().ValorParametro( SqlKeys.Term_LAsignSvc_Anchos ).trim();
                        // A configured width list is used only when it contains ';' after its
                        // first character, and it gets the widths for IdServicio and [Asig.] in
                        // front. For example, "1;2" becomes "0;0.4;1;2" and then
                        // "0;0.4;1;2;0.8;2.4". Otherwise the 15 default widths line up with the 15
                        // default columns of LCampos_ServiciosAsignar.
                        if ( anchosTabla.indexOf(";") > 0  )
                                anchosTabla = "0;0.4;" + anchosTabla;
                        else
                                anchosTabla = "0;0.4;0.6;0.6;1.6;2.8;2.2;1.2;1.4;0;1.6;0.6;2.0;0;1.2";

                        anchosTabla += ";0.8;2.4"; // para Duracion + Oficio que se agregan al final.

                        if ( _adptServ == null  ) {
                                // The last argument is a key built from the class name and the
                                // enclosing method name, found by reflection on an anonymous
                                // class, which gives
                                // "ActivityAsignEmpldServicios_CargarGridServicios". The listener
                                // is attached only here, once, matching the single removal in
                                // onDestroy.
                                _adptServ = new MyAdapterTable(ActivityAsignEmpldServicios.this, this, sql,
                                    anchosTabla, _GridSize, true, this.getClass().getSimpleName() + "_" + new Object() {} .getClass().getEnclosingMethod().getName());

                                _adptServ.Add_SeleccionModificadaListener(listSelectMod);
                        }
                        else  _adptServ.ActualizarSql(sql);

                        tbGrid.setAdapter(_adptServ);

                        TextView lbCuentaServ = (TextView) findViewById(R.id.lbNumServicios);
                        if ( lbCuentaServ != null ) {
                                // Row count shown after loading is the adapter's full row count;
                                // ActualizarServiciosMarcados later replaces it with the count of
                                // marked rows.
                                String msgCuentaServ = getResources().getString( R.string.msg_cuenta_servicios, _adptServ.getRowCount() );
                                lbCuentaServ.setText( msgCuentaServ );
                        }
                        TextView lbDuracServ = (TextView) findViewById(R.id.lbDuracServicios);
                        if ( lbDuracServ != null ) {
                                String sqlDuracion = "";
                                // This total covers every row of the pending table, limited only
                                // by the app's area filter and not by _filtServ. It becomes
                                // _totMinsSelect until the marks change.
                                sqlDuracion = " SELECT SUM(Duracion) FROM Servicios_Pendientes_AsignEmpld AS TR ";
                                if ( ! getApp().dbFunc().cEmp_flt_Areas().equals("") ) {
                                        sqlDuracion = sqlDuracion + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),"TR","Area");
                                }
                                int totalDuracion = getApp().dbHelp().ExecuteScalar_Int(sqlDuracion, 0);
                                String str_time = getApp().dbFunc().formatHoursAndMinutes(totalDuracion);
                                lbDuracServ.setText( getResources().getString(R.string.lb_duracion_servicios) + ": " + str_time );
                                _totMinsSelect = totalDuracion;
                        }
                        TextView lbOficiServ = (TextView) findViewById(R.id.lbOficServicios);
                        if ( lbOficiServ != null ) {
                                String txtOficios = "";
                                ArrayList<String> aOficios = new ArrayList<String>();
                                List<rowTable> oris;
                                String sqlOficios = "";
                                // Builds a de-duplicated, comma-joined list of trades from all
                                // rows. For example, the rows "A,B" and "B, C" give "A, B, C",
                                // because each piece is trimmed, blanks are skipped and repeats
                                // are dropped.
                                sqlOficios = " SELECT DISTINCT Oficios FROM Servicios_Pendientes_AsignEmpld WHERE Oficios <> '' AND Oficios <> ',' ";
                                oris = _app.dbHelp().ExecuteDataRows(sqlOficios);
                                if ( oris != null ) {
                                        String[] sOficios;
                                        for ( rowTable ori2 : oris ) {
                                                sOficios = ori2.getString("Oficios").split(",");
                                                for ( int x=0; x<sOficios.length; x++ ){
                                                        if ( ! sOficios[x].trim().equals("") && ! aOficios.contains(sOficios[x].trim()) ) {
                                                                if ( ! txtOficios.equals("") ) txtOficios = txtOficios + ", ";
                                                                aOficios.add(sOficios[x].trim());
                                                                txtOficios = txtOficios + sOficios[x].trim();
                                                        }
                                                }
                                        }
                                }
                                lbOficiServ.setText( getResources().getString(R.string.lb_oficios_servicios) + ": " + txtOficios );
                        }

                        // The marks are cleared when there is no filter, when no filter has been
                        // applied, or when called with preservarSeleccion. Only a filtered plain
                        // reload leaves the adapter's marks as they are.
                        if ( _filtServ == null )
                                _adptServ.SelectNone();
                        else if ( ! _filtServ.conFiltros || preservarSeleccion )
                                _adptServ.SelectNone();

                }
                catch( Exception ex ) {
                        if ( _app != null )
                                _app.Log().LogError( "Error ActivityAsignEmpldServicios.CargarGridServicios." ,ex );
                }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
                super.onActivityResult(requestCode, resultCode, data);

                try {
                        // Recreates the filter if it was cleared so that the field assignments
                        // below cannot hit a null object.
                        if ( _filtServ == null )
                                _filtServ = new ObjFiltroServicios();

                        if ( requestCode == rqCode_FiltServ ) {
                                if ( resultCode == Activity.RESULT_OK && data != null ) {
                                        // Any filter result marks the filter as applied. String
                                        // extras overwrite a field only when present, so an absent
                                        // key keeps the previous value.
                                        _filtServ.conFiltros = true;
                                        if ( data.getStringExtra("CodigoZona") != null )
                                                _filtServ.CodigoZona = data.getStringExtra("CodigoZona");
                                        if ( data.getStringExtra("CodigoArea") != null )
                                                _filtServ.CodigoArea = data.getStringExtra("CodigoArea");
                                        if ( data.getStringExtra("CodigoAmbito") != null )
                                                _filtServ.CodigoAmbito = data.getStringExtra("CodigoAmbito");
                                        if ( data.getStringExtra("TipoSitio") != null )
                                                _filtServ.TipoSitio = data.getStringExtra("TipoSitio");
                                        if ( data.getStringExtra("GrupoServicios") != null )
                                                _filtServ.GrupoServicios = data.getStringExtra("GrupoServicios");
                                        // Integer extras default to 0 when absent, so unlike the
                                        // strings they reset their field, and 0 means "no filter"
                                        // for each of them in sqlListaServicios.
                                        _filtServ.TipoServicio = data.getIntExtra("TipoServicio", 0);
                                        // Dates travel as "dd/MM/yyyy" text. A badly formed date
                                        // throws inside parse, which leaves the fields set so far
                                        // and skips the download below, because the outer catch
                                        // only logs.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                                        if ( data.getStringExtra("FechaIni") != null )
                                                _filtServ.FechaIni = sdf.parse( data.getStringExtra("FechaIni") );
                                        if ( data.getStringExtra("FechaFin") != null )
                                                _filtServ.FechaFin = sdf.parse( data.getStringExtra("FechaFin") );
                                        _filtServ.CodigoEmpleado = data.getIntExtra("CodigoEmpleado", 0);
                                        if ( data.getStringExtra("Serie") != null )
                                                _filtServ.Serie = data.getStringExtra("Serie");
                                        _filtServ.CodigoSitio = data.getIntExtra("CodigoSitio", 0);
                                        _filtServ.SitiosRecorrido = data.getIntExtra("SitiosRecorrido", 0);
                                        _filtServ.RecorridoServicio = data.getIntExtra("RecorridoServicio", 0);
                                        _filtServ.Periodicidad = data.getIntExtra("Periodicidad", 0);
                                        if ( data.getStringExtra("CodigoSeguimiento") != null )
                                                _filtServ.CodigoSeguimiento = data.getStringExtra("CodigoSeguimiento");
                                        if ( data.getStringExtra("Campo1") != null )
                                                _filtServ.Campo1 = data.getStringExtra("Campo1");
                                        if ( data.getStringExtra("Campo2") != null )
                                                _filtServ.Campo2 = data.getStringExtra("Campo2");
                                        if ( data.getStringExtra("Campo3") != null )
                                                _filtServ.Campo3 = data.getStringExtra("Campo3");
                                        if ( data.getStringExtra("Campo4") != null )
                                                _filtServ.Campo4 = data.getStringExtra("Campo4");
                                        if ( data.getStringExtra("Campo5") != null )
                                                _filtServ.Campo5 = data.getStringExtra("Campo5");
                                        if ( data.getStringExtra("Campo6") != null )
                                                _filtServ.Campo6 = data.getStringExtra("Campo6");
                                        if ( data.getStringExtra("Campo7") != null )
                                                _filtServ.Campo7 = data.getStringExtra("Campo7");
                                        if ( data.getStringExtra("Campo8") != null )
                                                _filtServ.Campo8 = data.getStringExtra("Campo8");
                                        if ( data.getStringExtra("Campo9") != null )
                                                _filtServ.Campo9 = data.getStringExtra("Campo9");
                                        if ( data.getStringExtra("Campo10") != null )
                                                _filtServ.Campo10 = data.getStringExtra("Campo10");
                                        if ( data.getStringExtra("GrupoEmpleados") != null )
                                                _filtServ.GrupoEmpleados = data.getStringExtra("GrupoEmpleados");

                                        // Each accepted filter immediately starts a server
                                        // download, and the grid reloads only when that download
                                        // reports success.
                                        MostrarDialogo_DownServc();
                                }
                        }
                        else if ( requestCode == rqCode_LEmp ) {
                                if ( resultCode == Activity.RESULT_OK && data != null ) {
                                        // Employee list result: the returned value must be
                                        // numeric. Text that is not numeric is ignored and the
                                        // previous choice stays.
                                        if ( data.getStringExtra("value") != null ) {
                                                if (getApp().isNumeric(data.getStringExtra("value"))) {
                                                        _empServ = Integer.parseInt(data.getStringExtra("value"));
                                                        Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
                                                        if (btEmpleado != null) {
                                                                if (_empServ > 0) {
                                                                        btEmpleado.setText(getApp().dbFunc().texto_Empleado(_empServ));
                                                                        String sqlDuracion = "";
                                                                        // Looks up the minutes already assigned to this
                                                                        // employee. Only a positive stored value counts, so
                                                                        // the scalar falls back to 0 when there is none.
                                                                        sqlDuracion = " SELECT DuracionServicios FROM Empleados_Asign_ServcPend WHERE CodigoInterno = " + String.valueOf(_empServ) + " AND DuracionServicios > 0 ";
                                                                        int totalDuracion = getApp().dbHelp().ExecuteScalar_Int(sqlDuracion, 0);
                                                                        totalDuracion += _totMinsSelect;
                                                                        TextView lbDuracServ = (TextView) findViewById(R.id.lbDuracServicios);
                                                                        // The assigned total is appended to the duration
                                                                        // label only when the employee already has minutes.
                                                                        // For example, 120 existing plus 90 selected shows
                                                                        // 210 next to the 90, while 0 existing adds nothing.
                                                                        if (lbDuracServ != null && totalDuracion != _totMinsSelect ) {
                                                                                lbDuracServ.setText( lbDuracServ.getText().toString() + "; " + getResources().getString(R.string.lb_total_asignado) + ": " + getApp().dbFunc().formatHoursAndMinutes(totalDuracion) );
                                                                        }
                                                                } else
                                                                        btEmpleado.setText(getResources().getString(R.string.lb_empleado));
                                                        }
                                                }
                                        }
                                }
                        }
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.onActivityResult." ,ex );
                }
        }


        public void MostrarFiltroServicios ()
        {
                try {
                        Intent itIntent = new Intent(this, ActivityFiltroServicios.class);

                        // Tells the filter screen it is being used for the online
                        // employee-assignment flow.
                        itIntent.putExtra( "AsignEmpldOnline", true );

                        // Sends back only the fields that hold a value (non-empty text, positive
                        // numbers, dates other than the empty date), so the filter screen opens
                        // pre-filled with the current filter.
                        if ( _filtServ != null ) {
                                if ( ! _filtServ.CodigoAmbito.equals("")  )
                                        itIntent.putExtra( "CodigoAmbito", _filtServ.CodigoAmbito );
                                if ( ! _filtServ.CodigoZona.equals("")  )
                                        itIntent.putExtra( "CodigoZona", _filtServ.CodigoZona );
                                if ( ! _filtServ.CodigoArea.equals("") )
                                        itIntent.putExtra( "CodigoArea", _filtServ.CodigoArea );
                                if ( ! _filtServ.GrupoServicios.equals("") )
                                        itIntent.putExtra( "GrupoServicios", _filtServ.GrupoServicios );
                                if ( ! _filtServ.TipoSitio.equals("")  )
                                        itIntent.putExtra( "TipoSitio", _filtServ.TipoSitio );
                                if ( _filtServ.TipoServicio > 0 )
                                        itIntent.putExtra( "TipoServicio", _filtServ.TipoServicio );

                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                                // FechaVacia supplies the empty-date marker; dates equal to it are
                                // treated as unset and are not sent.
                                if ( ! _filtServ.FechaIni.equals(new FechaVacia().getDate()) )
                                        itIntent.putExtra( "FechaIni", sdf.format(_filtServ.FechaIni) );
                                if ( ! _filtServ.FechaFin.equals(new FechaVacia().getDate()) )
                                        itIntent.putExtra( "FechaFin", sdf.format(_filtServ.FechaFin) );

                                if ( _filtServ.CodigoEmpleado > 0 )
                                        itIntent.putExtra( "CodigoEmpleado", _filtServ.CodigoEmpleado );

                                if ( ! _filtServ.Serie.equals("")  )
                                        itIntent.putExtra( "Serie", _filtServ.Serie );

                                if ( _filtServ.CodigoSitio > 0 )
                                        itIntent.putExtra( "CodigoSitio", _filtServ.CodigoSitio );

                                if ( _filtServ.SitiosRecorrido > 0 )
                                        itIntent.putExtra( "SitiosRecorrido", _filtServ.SitiosRecorrido );

                                if ( _filtServ.RecorridoServicio > 0 )
                                        itIntent.putExtra( "RecorridoServicio", _filtServ.RecorridoServicio );

                                if ( _filtServ.Periodicidad > 0 )
                                        itIntent.putExtra( "Periodicidad", _filtServ.Periodicidad );

                                if ( ! _filtServ.CodigoSeguimiento.equals("")  )
                                        itIntent.putExtra( "CodigoSeguimiento", _filtServ.CodigoSeguimiento );

                                if ( ! _filtServ.Campo1.equals("")  )
                                        itIntent.putExtra( "Campo1", _filtServ.Campo1 );
                                if ( ! _filtServ.Campo2.equals("")  )
                                        itIntent.putExtra( "Campo2", _filtServ.Campo2 );
                                if ( ! _filtServ.Campo3.equals("")  )
                                        itIntent.putExtra( "Campo3", _filtServ.Campo3 );
                                if ( ! _filtServ.Campo4.equals("")  )
                                        itIntent.putExtra( "Campo4", _filtServ.Campo4 );
                                if ( ! _filtServ.Campo5.equals("")  )
                                        itIntent.putExtra( "Campo5", _filtServ.Campo5 );
                                if ( ! _filtServ.Campo6.equals("")  )
                                        itIntent.putExtra( "Campo6", _filtServ.Campo6 );
                                if ( ! _filtServ.Campo7.equals("")  )
                                        itIntent.putExtra( "Campo7", _filtServ.Campo7 );
                                if ( ! _filtServ.Campo8.equals("")  )
                                        itIntent.putExtra( "Campo8", _filtServ.Campo8 );
                                if ( ! _filtServ.Campo9.equals("")  )
                                        itIntent.putExtra( "Campo9", _filtServ.Campo9 );
                                if ( ! _filtServ.Campo10.equals("")  )
                                        itIntent.putExtra( "Campo10", _filtServ.Campo10 );
                                if ( ! _filtServ.GrupoEmpleados.equals("")  )
                                        itIntent.putExtra( "GrupoEmpleados", _filtServ.GrupoEmpleados );
                        }

                        // The answer arrives in onActivityResult under rqCode_FiltServ.
                        startActivityForResult( itIntent, rqCode_FiltServ );
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.MostrarFiltroServicios." ,ex );
                }
        }


        private String sqlListaServicios() { return sqlListaServicios(false); }
        /**
         * Builds the grid SELECT. The column list comes from LCampos_ServiciosAsignar, lookup
         * tables are attached with LEFT JOINs, and WHERE clauses come from the app-wide
         * restrictions and then from _filtServ. Text values are quoted with single quotes doubled,
         * and most text filters match by prefix with LIKE 'value%'. On an exception the text built
         * so far is returned and the error is logged.
         */
        private String sqlListaServicios( boolean para_excel ) {

                String sql = "";

                try {

                        // DISTINCT collapses duplicate rows that the one-to-many joins to
                        // transfers and site scopes can produce.
                        sql = " SELECT DISTINCT " + LCampos_ServiciosAsignar(para_excel) + " ";
                        sql = sql + " FROM Servicios_Pendientes_AsignEmpld AS TR ";
                        // The SAT join only feeds the [Asig.] column, which shows '*' when the
                        // service has a row in PDA_AsignarEmpleadoServicios.
                        sql = sql + " LEFT JOIN PDA_AsignarEmpleadoServicios AS SAT ON TR.Serie = SAT.Serie AND TR.Numero = SAT.Numero AND TR.NumeroServicio = SAT.NumeroServicio ";
                        sql = sql + " LEFT JOIN Sitios AS ST    ON TR.CodigoSitio = ST.CodigoInterno " +
                                " LEFT JOIN Vehiculos AS VH    ON TR.CodigoVehiculo = VH.CodigoInterno " +
                                " LEFT JOIN TiposServicios AS TS    ON TR.TipoServicio = TS.CodigoInterno " +
                                " LEFT JOIN TiposServicios_Estados AS TSE " +
                                "	ON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.CodigoEstado " +
                                " LEFT JOIN Cuestionarios AS CU    ON TR.CodigoCuestionario = CU.CodigoInterno " +
                                " LEFT JOIN Periodicidades AS PE    ON TR.Periodicidad = PE.CodigoInterno ";

                        sql = sql + " LEFT JOIN Incidencias AS IC   ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";
                        sql = sql + " LEFT JOIN Contenedores AS CTD   ON TR.CodigoContenedor = CTD.CodigoInterno ";
                        sql = sql + " LEFT JOIN Clientes AS CLI   ON TR.CodCliente = CLI.CodigoInterno ";

                        sql = sql + " LEFT JOIN Empleados AS EP   ON TR.CodigoEmpleado = EP.CodigoInterno ";
                        sql = sql + " LEFT JOIN Zonas AS ZN   ON TR.CodigoZona = ZN.Codigo ";
                        sql = sql + " LEFT JOIN Areas AS AR   ON TR.Area = AR.Codigo ";

                        // With the transfers-only parameter the join is INNER, so only services
                        // matching a pending transfer by either key triple are kept. Otherwise the
                        // join only supplies the destination site below.
                        if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SoloServPendTraspasos) )
                                sql = sql + " INNER JOIN Traspasos_Pendientes AS TRP " +
                                        " ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) " +
                                        " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";
                        else
                                sql = sql + " LEFT JOIN Traspasos_Pendientes AS TRP " +
                                        " ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) " +
                                        " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";

                        sql = sql + " LEFT JOIN Sitios AS TRD " +
                                " ON TRP.CodigoDestino = TRD.CodigoInterno ";

                        sql = sql + " LEFT JOIN TiposSitios AS TST ";
                        sql = sql + " ON ST.CodigoTipo = TST.Codigo ";
                        sql = sql + " LEFT JOIN Municipios AS MP ";
                        sql = sql + " ON ST.CodigoMunicipio = MP.CodigoInterno ";
                        // GruposEstados_Estados is joined only for database version 4.4 or later;
                        // the Estado column in LCampos_ServiciosAsignar checks the same version
                        // before using GET.
                        if ( _app.DBVersion() >= 4.4 )
                                sql = sql + " LEFT JOIN GruposEstados_Estados AS GET ON TR.GrupoEstados = GET.CodigoGrupo AND TR.CodigoEstado = GET.CodigoEstado ";
                        // The scope table is joined only when a scope filter is set, because the
                        // WHERE clause below refers to STA only in that case.
                        if ( _filtServ != null && ! _filtServ.CodigoAmbito.equals("") )
                                sql = sql + " LEFT JOIN Sitios_Ambitos AS STA  ON ST.CodigoInterno = STA.CodigoSitio ";

                        sql = sql + " LEFT JOIN TiposServicios_Asociaciones AS TSA ";
                        sql = sql + " ON TR.CodigoAsociacion = TSA.CodigoInterno ";

                        // TR.Numero > 0 gives every later condition a WHERE to attach to with AND.
                        sql = sql + " WHERE TR.Numero > 0 ";

                        // The app's service-type restriction is inserted as it is inside IN ( ),
                        // so it must already be a valid SQL list.
                        if ( ! getApp().dbFunc().cEmp_flt_TiposServicios().equals("") )
                                sql = sql + " AND TR.TipoServicio IN ( " + getApp().dbFunc().cEmp_flt_TiposServicios() + " ) ";

                        // The route restriction uses one of two parameters. The first filters on
                        // the service's own route; the second filters on sites that appear as
                        // TipoPunto 0 lines of those routes. With neither parameter, the routes
                        // are not applied.
                        if ( ! getApp().dbFunc().cEmp_flt_Recorridos().equals("") ) {
                                if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado) ) {
                                        sql = sql + " AND TR.CodigoRecorrido IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) ";
                                }
                                else if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido) ) {
                                        sql = sql + " AND TR.CodigoSitio > 0 ";
                                        sql = sql + " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN "
                                                + "( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) ) ";
                                }
                        }
                        // Area and zone restrictions come from FiltroSql_StringArray; zones are
                        // checked on both the service and the site columns.
                        if ( ! getApp().dbFunc().cEmp_flt_Areas().equals("") ) {
                                sql = sql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),"TR","Area");
                        }

                        if ( ! getApp().dbFunc().cEmp_flt_Zonas().equals("") ) {
                                sql = sql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),"TR","CodigoZona",false, "ST","CodigoZona");
                        }

                        if ( _filtServ != null ) {

                                // The zone filter looks at the site's zone, the area filter at the
                                // service's area. Both match by prefix, so "01" also matches
                                // "01A".
                                if ( ! _filtServ.CodigoZona.equals("")  )
                                        sql = sql + " AND ST.CodigoZona LIKE '" + _filtServ.CodigoZona.replace("'","''") + "%' ";

                                if ( ! _filtServ.CodigoArea.equals("")  )
                                        sql = sql + " AND TR.Area LIKE '" + _filtServ.CodigoArea.replace("'","''") + "%' ";

                                if ( _filtServ.TipoServicio > 0 )
                                        sql = sql + " AND TR.TipoServicio = " + String.valueOf(_filtServ.TipoServicio) + " ";

                                if ( ! _filtServ.TipoSitio.equals("")  )
                                        sql = sql + " AND ST.CodigoTipo LIKE '" + _filtServ.TipoSitio.replace("'","''") + "%' ";

                                // The service-group filter keeps types listed in any group whose
                                // code starts with the given text.
                                if ( ! _filtServ.GrupoServicios.equals("")  )
                                        sql = sql + " AND TR.TipoServicio IN   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '"
                                                + _filtServ.GrupoServicios.replace("'","''") + "%' ) ";

                                // The scope filter matches either the site's own scope or any
                                // scope linked through Sitios_Ambitos, using the join added above.
                                if ( ! _filtServ.CodigoAmbito.equals("")  ) {
                                        sql = sql + " AND ( ST.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'","''") + "%' ";
                                        sql = sql + "  OR  STA.CodigoAmbito LIKE '" + _filtServ.CodigoAmbito.replace("'","''") + "%' ) ";
                                }
                                // Dates are compared as "yyyy-MM-dd 00:00:00" text. The end bound
                                // is also midnight, so it keeps only services whose Fecha is at or
                                // before the start of that day.
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                                if ( ! _filtServ.FechaIni.equals(new FechaVacia().getDate()) )
                                        sql = sql + " AND TR.Fecha >= '" + sdf2.format(_filtServ.FechaIni) + " 00:00:00' ";

                                if ( ! _filtServ.FechaFin.equals(new FechaVacia().getDate()) )
                                        sql = sql + " AND TR.Fecha <= '" + sdf2.format(_filtServ.FechaFin) + " 00:00:00' ";

                                if ( ! _filtServ.Serie.equals("")  )
                                        sql = sql + " AND TR.Serie = '" + _filtServ.Serie.replace("'","''") + "' ";

                                if ( _filtServ.CodigoEmpleado > 0 )
                                        sql = sql + " AND TR.CodigoEmpleado = " + String.valueOf(_filtServ.CodigoEmpleado) + " ";

                                if ( _filtServ.CodigoSitio > 0 )
                                        sql = sql + " AND TR.CodigoSitio = " + String.valueOf(_filtServ.CodigoSitio) + " ";

                                // Sites-on-route keeps services whose site is a TipoPunto 0 line
                                // of that route, while RecorridoServicio filters on the service's
                                // own route.
                                if ( _filtServ.SitiosRecorrido > 0 ) {
                                        sql = sql + " AND TR.CodigoSitio > 0 ";
                                        sql = sql + " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido = "
                                                + String.valueOf(_filtServ.SitiosRecorrido) + " ) ";
                                }

                                if ( _filtServ.RecorridoServicio > 0 )  {
                                        sql = sql + " AND TR.CodigoRecorrido = " + String.valueOf(_filtServ.RecorridoServicio) + " ";
                                }

                                if ( _filtServ.Periodicidad > 0 )
                                        sql = sql + " AND TR.Periodicidad = " + String.valueOf(_filtServ.Periodicidad) + " ";

                                if ( ! _filtServ.CodigoSeguimiento.equals("")  )
                                        sql = sql + " AND TR.CodigoSeguimiento = '" + _filtServ.CodigoSeguimiento.replace("'","''") + "' ";

                                // The free fields Campo1 to Campo10 are filtered only when they
                                // are listed as visible, so a value left in a hidden field has no
                                // effect.
                                ArrayList<String> flt_otrosdatos = _app.dbFunc().OtrosDatosVisibles();
                                if ( flt_otrosdatos.contains("campo1") && ! _filtServ.Campo1.equals("")  )
                                        sql = sql + " AND TR.Campo1 = '" + _filtServ.Campo1.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo2") && ! _filtServ.Campo2.equals("")  )
                                        sql = sql + " AND TR.Campo2 = '" + _filtServ.Campo2.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo3") && ! _filtServ.Campo3.equals("")  )
                                        sql = sql + " AND TR.Campo3 = '" + _filtServ.Campo3.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo4") && ! _filtServ.Campo4.equals("")  )
                                        sql = sql + " AND TR.Campo4 = '" + _filtServ.Campo4.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo5") && ! _filtServ.Campo5.equals("")  )
                                        sql = sql + " AND TR.Campo5 = '" + _filtServ.Campo5.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo6") && ! _filtServ.Campo6.equals("")  )
                                        sql = sql + " AND TR.Campo6 = '" + _filtServ.Campo6.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo7") && ! _filtServ.Campo7.equals("")  )
                                        sql = sql + " AND TR.Campo7 = '" + _filtServ.Campo7.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo8") && ! _filtServ.Campo8.equals("")  )
                                        sql = sql + " AND TR.Campo8 = '" + _filtServ.Campo8.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo9") && ! _filtServ.Campo9.equals("")  )
                                        sql = sql + " AND TR.Campo9 = '" + _filtServ.Campo9.replace("'","''") + "' ";
                                if ( flt_otrosdatos.contains("campo10") && ! _filtServ.Campo10.equals("")  )
                                        sql = sql + " AND TR.Campo10 = '" + _filtServ.Campo10.replace("'","''") + "' ";

                                // Employee-group filter keeps services whose assigned employee
                                // belongs to a group starting with the given code.
                                if ( ! _filtServ.GrupoEmpleados.equals("")  )
                                        sql = sql + " AND TR.CodigoEmpleado IN ( SELECT CodigoInterno FROM Empleados "
                                                + "WHERE CodigoGrupo LIKE '" + _filtServ.GrupoEmpleados.replace("'","''") + "%' ) ";
                        }

                        // Sorts by date ascending and, within a date, by start time descending.
                        sql = sql + " ORDER BY TR.Fecha, TR.HoraIni DESC ";

                } catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.sqlListaServicios." ,ex );
                }

                return sql;
        }


        /**
         * Assigns every marked row to _empServ one service at a time and counts the successes.
         * Column 0 of each data row holds "X" for marked rows and column 1 the IdServicio text
         * "Serie/Numero/NumeroServicio". Row 0 is skipped, and a table with only that row is
         * treated as empty.
         */
        private void AsignarServicios() {
                try {
                        if ( _adptServ==null ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }
                        if ( _adptServ.getRowCount()<=0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }
                        String[][] sData = _adptServ.getData();
                        if ( sData==null ) return;
                        if ( sData.length<=1 ) return;

                        if ( _empServ <= 0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_indicar_empleado) );
                                return;
                        }

                        int cuentaservc_asignados = 0;
                        String [] sIdServicio;
                        String ServicioSerie;
                        int ServicioNumero, ServicioNumLin;
                        // For example, "A/1520/3" splits into Serie "A", Numero 1520 and
                        // NumeroServicio 3. A non-numeric part throws, and the catch then stops
                        // the whole loop.
                        for ( int i=1; i<sData.length; i++ ) {
                                if ( sData[i][0]!=null && sData[i][0].equals("X") ) {
                                        sIdServicio = sData[i][1].split("/");
                                        ServicioSerie = sIdServicio[0];
                                        ServicioNumero = Integer.parseInt(sIdServicio[1]);
                                        ServicioNumLin = Integer.parseInt(sIdServicio[2]);
                                        // Only calls reporting success are counted, so the toast
                                        // shows how many actually changed.
                                        if ( getApp().dtTareas().AsignarEmpleadoServicio(ServicioSerie, ServicioNumero, ServicioNumLin, _empServ) ) {
                                                cuentaservc_asignados++;
                                        }
                                }
                        }

                        if ( cuentaservc_asignados > 0 ) {
                                // Reloads while keeping the chosen employee, then after about one
                                // second downloads the services again so the grid reflects the
                                // server's state.
                                CargarGridServicios(true);
                                getApp().myToast( getResources().getString(R.string.msg_servicios_asignados) + ": " + String.valueOf(cuentaservc_asignados) );
                                new Handler().postDelayed(new Runnable() { public void run() { MostrarDialogo_DownServc(); } }, 1001);
                        }
                        else getApp().myToast( getResources().getString(R.string.msg_ningun_servicio_asignado) );

                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.AsignarServicios." ,ex );
                }
        }


        /**
         * Answer handler for the plain confirmation on devices below Android P; only the positive
         * button assigns.
         */
        DialogInterface.OnClickListener resultAsignServicios =  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                                case DialogInterface.BUTTON_POSITIVE: AsignarServicios(); break;
                                case DialogInterface.BUTTON_NEGATIVE: break;
                        }
                } };


        private void ConfirmarAsignarServicios() { ConfirmarAsignarServicios( true ); }
        /**
         * Asks before assigning. With verificarHoras true, it first adds the employee's stored
         * minutes to the selected minutes; if the sum passes _HorasAlert hours, it shows a
         * warning. Accepting the warning calls this method again with false, which skips the hour
         * check and shows the normal confirmation, so an over-limit save needs two acceptances.
         */
        private void ConfirmarAsignarServicios(boolean verificarHoras) {
                try {
                        if ( _adptServ==null ) return;
                        if ( _adptServ.getRowCount()<=0 ) return;
                        String[][] sData = _adptServ.getData();
                        if ( sData==null ) return;
                        if ( sData.length<=1 ) return;

                        if ( _empServ <= 0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_indicar_empleado) );
                                return;
                        }

                        // The check runs only when a positive selection total and a positive alert
                        // limit exist. For example, with a limit of 8 hours (480 minutes), 300
                        // stored plus 240 selected gives 540, which triggers the warning.
                        if ( _totMinsSelect > 0 && _HorasAlert > 0 && verificarHoras ) {
                                String sqlTotalDurac = " SELECT DuracionServicios FROM Empleados_Asign_ServcPend WHERE CodigoInterno = " + String.valueOf(_empServ) + " AND DuracionServicios > 0 ";
                                int minutosDurac = getApp().dbHelp().ExecuteScalar_Int(sqlTotalDurac, 0);
                                minutosDurac = minutosDurac + _totMinsSelect;
                                if ( minutosDurac > _HorasAlert * 60 ) {
                                        String msgConfirmar = getResources().getString(R.string.msg_total_tiempo_asignado_empleado) + " " + getApp().dbFunc().formatHoursAndMinutes( minutosDurac );
                                        msgConfirmar = msgConfirmar + ". " + getResources().getString(R.string.lb_continuar) + "?";
                                        // Android P and later use the app's custom dialog with an
                                        // accept listener; older versions use a standard
                                        // AlertDialog with listener fields.
                                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
                                                CustAlertDialog custDiagConfirm = new CustAlertDialog(ActivityAsignEmpldServicios.this);
                                                custDiagConfirm.SetMensaje(msgConfirmar);
                                                custDiagConfirm.setCancelable(false);
                                                custDiagConfirm.SetListenerAceptar(new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                                ConfirmarAsignarServicios( false );
                                                        }
                                                });
                                                custDiagConfirm.show();
                                        }
                                        else {
                                                new AlertDialog.Builder(ActivityAsignEmpldServicios.this)
                                                .setMessage(msgConfirmar)
                                                .setPositiveButton("Yes", resultAsignServicios2).setNegativeButton("No", resultAsignServicios2).show();
                                        }
                                        // Returns after showing the warning so the normal
                                        // confirmation appears only after the warning is accepted.
                                        return;
                                }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                CustAlertDialog custDiagConfirm = new CustAlertDialog(ActivityAsignEmpldServicios.this);
                                custDiagConfirm.SetMensaje(getResources().getString(R.string.msg_desea_asignar_servicios));
                                custDiagConfirm.setCancelable(false);
                                custDiagConfirm.SetListenerAceptar(new View.OnClickListener() {
                                        public void onClick(View v) {
                                                AsignarServicios();
                                        }
                                });
                                custDiagConfirm.show();
                        }
                        else {
                                new AlertDialog.Builder(ActivityAsignEmpldServicios.this)
                                    .setMessage(getResources().getString(R.string.msg_desea_asignar_servicios))
                                    .setPositiveButton("Yes", resultAsignServicios).setNegativeButton("No", resultAsignServicios).show();
                        }
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.ConfirmarAsignarServicios." ,ex );
                }
        }

        /**
         * Answer handler for the hour warning on older devices; Yes re-enters the confirmation
         * without the hour check.
         */
        DialogInterface.OnClickListener resultAsignServicios2 =  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                                case DialogInterface.BUTTON_POSITIVE: ConfirmarAsignarServicios( false ); break;
                                case DialogInterface.BUTTON_NEGATIVE: break;
                        }
                } };


        /**
         * Cached column list. Empty means it has not been built yet, and once built it is reused
         * for the activity's lifetime.
         */
        private String _lCampServAsign = "";

        /**
         * Returns the SELECT column list for sqlListaServicios. The first call builds it from
         * parameters and later calls return the cached text, so its parameters and para_excel are
         * read only once. Every list starts with IdServicio and ends with Duracion and Oficios,
         * which the grid's extra widths and the summary code rely on.
         */
        private String LCampos_ServiciosAsignar( boolean para_excel )
        {

                if ( ! _lCampServAsign.equals("") ) return _lCampServAsign;

                String sLCampos = "";
                // Default layout of 15 columns. IdServicio comes first because AsignarServicios
                // and the selection code read column 1 as "Serie/Numero/NumeroServicio", and
                // [Asig.] marks services that already have an assignment row.
                sLCampos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
                        "	CASE WHEN SAT.NumeroServicio IS NULL THEN '' ELSE '*' END AS [Asig.], " +
                        " strftime( '%d/%m', TR.Fecha ) AS Fecha, " +
                        " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini], " +
                        " ST.Codigo AS CodigoSitio, ST.Descripcion AS Sitio, " +
                        " TS.Descripcion AS TiposServicio, TR.Area, TR.CodigoZona, " +
                        " TR.CodigoEstado, TSE.Estado, " +
                        " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin], ";

                sLCampos = sLCampos + " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";

                sLCampos = sLCampos + " TR.CodigoSitio AS CodIntSitio, ";

                sLCampos = sLCampos + " ( TR.Serie || '-' || TR.Numero || '-' || TR.NumeroServicio ) AS Servicio ";

                // Export mode adds the key columns separately after the default list.
                if ( para_excel )
                        sLCampos = sLCampos + " , TR.Serie, TR.Numero, TR.NumeroServicio ";

                // Extra columns come from a list of free field names separated by ';' or ','. Each
                // title is looked up under "Servicios_" plus the name lowercased with every "c"
                // turned to "C", so "CAMPO3" reads the key "Servicios_Campo3".
                String Servc_OtrosDatos =  _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_OtrosDatos);
                if ( Servc_OtrosDatos != null && ! Servc_OtrosDatos.equals("") ) {
                        String[] sOD = Servc_OtrosDatos.replace(";",",").split(",");
                        String sTituloColumna;
                        for ( String sColOD : sOD ) {
                                sTituloColumna = _app.dbFunc().ValorParametro("Servicios_" + sColOD.toLowerCase().replace("c","C") );
                                sLCampos = sLCampos + " , TR." + sColOD + " as [" + sTituloColumna + "]";
                        }
                }
                String LCampServAsign = _app.dbFunc().ValorParametro(SqlKeys.Term_LAsignSvc_Campos).trim();
                // A configured list that contains ';' after its first character replaces the whole
                // default list built above, including any extra columns, and keeps only the two
                // leading columns. A single name without ';' leaves the default in place.
                if ( ! LCampServAsign.equals("") && LCampServAsign.indexOf(";") > 0 ) {

                        sLCampos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
                                "	CASE WHEN SAT.NumeroServicio IS NULL THEN '' ELSE '*' END AS [Asig.] ";

                        // Each configured name is mapped to an expression; names not recognised
                        // leave lc empty and are skipped. IdServicio is aliased IdServicio2
                        // because IdServicio already leads the list, and the Activo columns take
                        // the first non-empty value from site, then vehicle, then container.
                        String[] aLCamp = LCampServAsign.split(";");
                        String lc;
                        for ( String atCamp : aLCamp ) {
                                lc = "";
                                if ( atCamp.equals("IdServicio") ) lc = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio2 ";
                                else if ( atCamp.equals("Fecha") ) lc = " strftime( '%d/%m', TR.Fecha ) AS Fecha ";
                                else if ( atCamp.equals("HoraIni") ) lc = " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini] ";
                                else if ( atCamp.equals("HoraFin") ) lc = " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
                                else if ( atCamp.equals("CodigoSitio") ) lc = " ST.Codigo AS CodigoSitio ";
                                else if ( atCamp.equals("Sitio") ) lc = " ST.Descripcion AS Sitio ";
                                else if ( atCamp.equals("CodigoActivo") )
                                        lc = " CASE WHEN ST.Codigo <> '' THEN ST.Codigo " +
                                                " WHEN VH.Matricula <> '' THEN VH.Matricula " +
                                                " WHEN CTD.Codigo <> '' THEN CTD.Codigo ELSE '' END AS CodigoActivo ";
                                else if ( atCamp.equals("DescripcionActivo") )
                                        lc = " CASE WHEN ST.Descripcion <> '' THEN ST.Descripcion " +
                                                " WHEN VH.Descripcion <> '' THEN VH.Descripcion " +
                                                " WHEN CTD.Descripcion <> '' THEN CTD.Descripcion ELSE '' END AS DescripcionActivo ";
                                else if ( atCamp.equals("CodigoContenedor") ) lc = " CTD.Codigo AS CodigoContenedor ";
                                else if ( atCamp.equals("Contenedor") ) lc = " CTD.Descripcion AS Contenedor ";
                                else if ( atCamp.equals("TiposServicio") ) lc = " TS.Descripcion AS TiposServicio ";
                                else if ( atCamp.equals("Area") ) lc = " TR.Area ";
                                else if ( atCamp.equals("DescripcionArea") ) lc = " AR.Descripcion AS DescripcionArea ";
                                else if ( atCamp.equals("Observaciones") ) lc = " TR.Observaciones ";
                                else if ( atCamp.equals("Observaciones_Incidencia") ) lc = " IC.Observaciones AS Observaciones_Incidencia ";
                                else if ( atCamp.equals("Observ_ServcIncid") ) lc = " ( TR.Observaciones || ' ' || IC.Observaciones ) AS Observ_ServcIncid ";
                                else if ( atCamp.equals("Observ_IncidServc") ) lc = " ( IC.Observaciones || ' ' || TR.Observaciones ) AS Observ_IncidServc ";
                                else if ( atCamp.equals("CodigoZona") ) lc = " TR.CodigoZona ";
                                else if ( atCamp.equals("CodigoEstado") ) lc = " TR.CodigoEstado ";
                                else if ( atCamp.equals("Estado") )
                                        lc = ( _app.DBVersion() >= 4.4 ? " CASE WHEN TR.GrupoEstados > 0 THEN GET.Estado ELSE TSE.Estado END AS Estado " : " TSE.Estado " );
                                else if ( atCamp.equals("DescripcionZona") ) lc = " ZN.Descripcion AS DescripcionZona ";
                                else if ( atCamp.equals("CodIntSitio") ) lc = " TR.CodigoSitio AS CodIntSitio ";
                                else if ( atCamp.equals("Cuestionario") ) lc = " CU.Descripcion AS Cuestionario ";
                                else if ( atCamp.equals("Periodicidad") ) lc = " PE.Descripcion AS Periodicidad ";
                                else if ( atCamp.equals("Direccion") ) lc = " ST.Direccion1 AS Direccion ";
                                else if ( atCamp.equals("Poblacion") ) lc = " ST.Poblacion ";
                                else if ( atCamp.equals("Municipio") ) lc = " MP.Municipio ";
                                else if ( atCamp.equals("Matricula") ) lc = " VH.Matricula ";
                                else if ( atCamp.equals("Vehiculo") ) lc = " VH.Descripcion AS Vehiculo ";
                                else if ( atCamp.equals("Cliente") || atCamp.equals("NombreCliente") ) lc = " CLI.NombreCliente AS Cliente ";
                                else if ( atCamp.equals("IdIncidencia") ) lc = " ( TR.Incd_Serie || '/' || TR.Incd_Numero ) AS IdIncidencia ";
                                else if ( atCamp.equals("Empleado") ) lc = " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado ";
                                else if ( atCamp.equals("CodigoSeguimiento") ) {
                                        // The tracking-code column uses a configurable title when
                                        // one is set, otherwise its plain column name.
                                        String nombre_cod_seguim = _app.dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);
                                        if ( nombre_cod_seguim.equals("") ) lc = " TR.CodigoSeguimiento ";
                                        else lc = " TR.CodigoSeguimiento AS [" + nombre_cod_seguim + "] ";
                                }
                                else if ( atCamp.equals("DestinoTraspaso") ) lc = " TRD.Descripcion AS DestinoTraspaso ";
                                else if ( atCamp.equals("CodigoTipoSitio") ) lc = " ST.CodigoTipo AS CodigoTipoSitio ";
                                else if ( atCamp.equals("TipoSitio") ) lc = " TST.Descripcion AS TipoSitio ";
                                else if ( atCamp.equals("CodigoOpcional1") ) {
                                        // Optional site codes get their title from a label
                                        // parameter when it is not empty.
                                        lc = " ST.CodigoOpcional1 ";
                                        String ttlOtros = _app.dbFunc().ValorParametro("lb_cod_opcional1");
                                        if ( ! ttlOtros.equals("") ) lc = " ST.CodigoOpcional1  AS [" + ttlOtros + "] ";
                                }
                                else if ( atCamp.equals("CodigoOpcional2") ) {
                                        lc = " ST.CodigoOpcional2 ";
                                        String ttlOtros = _app.dbFunc().ValorParametro("lb_cod_opcional2");
                                        if ( ! ttlOtros.equals("") ) lc = " ST.CodigoOpcional2  AS [" + ttlOtros + "] ";
                                }
                                else if ( atCamp.equals("CodigoOpcional3") ) {
                                        lc = " ST.CodigoOpcional3 ";
                                        String ttlOtros = _app.dbFunc().ValorParametro("lb_cod_opcional3");
                                        if ( ! ttlOtros.equals("") ) lc = " ST.CodigoOpcional3  AS [" + ttlOtros + "] ";
                                }
                                else if ( atCamp.equals("CodigoOpcional4") ) {
                                        lc = " ST.CodigoOpcional4 ";
                                        String ttlOtros = _app.dbFunc().ValorParametro("lb_cod_opcional4");
                                        if ( ! ttlOtros.equals("") ) lc = " ST.CodigoOpcional4  AS [" + ttlOtros + "] ";
                                }
                                else if ( atCamp.equals("CodigoOpcional5") ) {
                                        lc = " ST.CodigoOpcional5 ";
                                        String ttlOtros = _app.dbFunc().ValorParametro("lb_cod_opcional5");;
                                        if ( ! ttlOtros.equals("") ) lc = " ST.CodigoOpcional5  AS [" + ttlOtros + "] ";
                                }
                                else if ( atCamp.equals("ReferenciaCatastral") ) lc = " ST.ReferenciaCatastral ";

                                else if ( atCamp.startsWith("Campo") ) {
                                        // A CampoN name is added only when it is also listed among
                                        // the extra fields, so its title can be read from the
                                        // matching Servicios_ parameter.
                                        if ( Servc_OtrosDatos != null && ! Servc_OtrosDatos.equals("") ) {
                                              String[] sOD = Servc_OtrosDatos.replace(";",",").split(",");
                                              String sTituloColumna;
                                               for ( String sColOD : sOD ) {
                                                   if ( atCamp.equals(sColOD) ) {
                                                       sTituloColumna = _app.dbFunc().ValorParametro("Servicios_" + sColOD.toLowerCase().replace("c","C") );
                                                       if ( ! lc.equals("") ) lc = lc + " , ";
                                                       lc = lc + " TR." + sColOD + " as [" + sTituloColumna + "]";
                                                   }
                                               }
                                        }
                                }
                                else if ( atCamp.equals("Asociacion") || atCamp.equals("DescripcionAsociacion") ) lc = " TSA.Descripcion AS Asociacion ";
                                // Comma separators are placed only between non-empty pieces, so
                                // skipped names leave no empty slots.
                                if ( ! lc.equals("")  ) {
                                        if ( ! sLCampos.equals("") ) sLCampos = sLCampos + ", ";
                                        sLCampos = sLCampos + lc;
                                }
                        }
                }
                // Duration and trades always close the list; the grid widths add ";0.8;2.4" for
                // exactly these two columns.
                sLCampos = sLCampos + " , TR.Duracion, TR.Oficios ";
                _lCampServAsign = sLCampos;


                return sLCampos;
        }


        /**
         * Minutes of the current scope. After a grid load it is the whole table's total, and after
         * a change in marks it is the sum of the marked rows. It feeds the alert and block checks.
         */
        private int _totMinsSelect = 0;
        /**
         * Alert threshold in hours; 0 disables the extra confirmation.
         */
        private int _HorasAlert = 0;
        /**
         * Blocking threshold in hours, replaced in onCreate by the parameter chain; employee
         * selection is refused when _totMinsSelect exceeds it times 60.
         */
        private int _HorasBloq = 13;

        /**
         * Services-download dialog, its start time, whether any broadcast answered, and whether a
         * pending auto-close may dismiss it. _regRecvMsgWs makes the broadcast receiver register
         * only once.
         */
        private Dialog _diagDownServc = null;
        private long _timeDownServc = 0;
        private boolean _respDownServc = false;
        private boolean _cerrarAuto_diagDownServc = false;
        private boolean _regRecvMsgWs = false;

        /**
         * Starts the services download. It checks the filter, opens a blocking progress dialog,
         * checks connectivity, registers the receiver once and sends the filter to the web-service
         * client. A response check is scheduled about a minute later, and the answer arrives as a
         * broadcast handled by bcReceiverMsgWebService.
         */
        private void MostrarDialogo_DownServc() {
                try {
                        if ( _filtServ==null ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_filtro_servicios) );
                                return;
                        }

                        // Both a start date and an employee code are required before anything is
                        // shown or sent.
                        if ( _filtServ.FechaIni.equals(new FechaVacia().getDate()) ) {
                                getApp().myToast( getResources().getString(R.string.msg_falta_fecha) );
                                return;
                        }
                        if ( _filtServ.CodigoEmpleado == 0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_falta_empleado) );
                                return;
                        }

                        // Clears any auto-close request left by an earlier dialog, so its pending
                        // timer cannot dismiss this new one.
                        _cerrarAuto_diagDownServc = false;

                        _diagDownServc = new Dialog(ActivityAsignEmpldServicios.this);
                        _diagDownServc.setCancelable(false);

                        // Sizes the content to 98 percent of the visible window frame so the
                        // dialog covers almost the whole screen.
                        Rect displayRectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.dialog_cargando, null);
                        layout.setBackgroundColor(getResources().getColor(R.color.light_grey2));
                        layout.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
                        layout.setMinimumHeight((int) (displayRectangle.height() * 0.98f));
                        _diagDownServc.setContentView(layout);
                        _diagDownServc.setTitle(getResources().getString(R.string.msg_descargando_servicios_pendientes));

                        Button btCerrar = (Button) _diagDownServc.findViewById(R.id.btCerrar);
                        if ( btCerrar != null ) {
                                btCerrar.setVisibility(View.GONE);
                                btCerrar.setOnClickListener(new CloseButtonDialog(_diagDownServc));

                        }
                        TextView lbMsg = (TextView) _diagDownServc.findViewById(R.id.lbMensajes);
                        lbMsg.setText( getString(R.string.msg_descargando_servicios_pendientes) );

                        // Back is consumed and the dialog is not cancelable, so it closes only
                        // through the close button, the auto-close timer or a successful
                        // broadcast.
                        _diagDownServc.setOnKeyListener( new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) { // prohibir cerrar con la tecla [ atras ]
                                                return true;
                                        }
                                        return false;
                                }
                        } );

                        // Reset before showing; the later timeout check uses this start time to
                        // ignore checks scheduled by older downloads.
                        _respDownServc = false;
                        _timeDownServc = SystemClock.elapsedRealtime();

                        _diagDownServc.show();

                        // Without a connection nothing is sent and no timeout is scheduled, so the
                        // dialog stays up showing the message until the user presses the
                        // now-visible close button.
                        if ( ! getApp().CheckInternet() ) {
                                getApp().myToast( R.string.msg_sin_conexion );
                                lbMsg.setText( getResources().getString(R.string.msg_sin_conexion) );
                                ProgressBar pgBar = (ProgressBar) _diagDownServc.findViewById(R.id.pgBar);
                                if ( pgBar != null )
                                        pgBar.setVisibility(View.GONE);
                                if ( btCerrar != null )
                                        btCerrar.setVisibility(View.VISIBLE);
                                return;
                        }

                        // The same receiver object serves both actions and is registered only
                        // once. From API 33 it is registered as not exported, so broadcasts from
                        // other apps are not delivered to it.
                        if ( ! _regRecvMsgWs ) {
                                if (android.os.Build.VERSION.SDK_INT >= 33) {
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_servicios_asign_empleado"), Context.RECEIVER_NOT_EXPORTED);
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_empleados_asign_servicios"), Context.RECEIVER_NOT_EXPORTED);
                                }
                                else {
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_servicios_asign_empleado"));
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_empleados_asign_servicios"));
                                }
                                _regRecvMsgWs = true;
                        }

                        // Copies the local filter into the web-service filter object, converting
                        // the date and times with ConvertHoraWS.
                        ObjWsFiltrosAsignarEmpleado filtro = new ObjWsFiltrosAsignarEmpleado();

                        filtro.Fecha = _app.ConvertHoraWS( _filtServ.FechaIni );
                        filtro.HoraInicio = _app.ConvertHoraWS( _filtServ.HoraInicio );
                        filtro.HoraFin = _app.ConvertHoraWS( _filtServ.HoraFin );
                        filtro.CodigoEmpleado = _filtServ.CodigoEmpleado;
                        filtro.CodigoZona = _filtServ.CodigoZona;
                        filtro.CodigoArea = _filtServ.CodigoArea;
                        filtro.TipoServicio = _filtServ.TipoServicio;
                        filtro.TipoSitio = _filtServ.TipoSitio;
                        filtro.GrupoServicios = _filtServ.GrupoServicios;
                        filtro.CodigoAmbito = _filtServ.CodigoAmbito;
                        filtro.Serie = _filtServ.Serie;
                        filtro.CodigoSitio = _filtServ.CodigoSitio;
                        filtro.RecorridoSitios = _filtServ.SitiosRecorrido;
	                filtro.RecorridoServicios = _filtServ.RecorridoServicio;
                        filtro.CodigoPeriodicidad = _filtServ.Periodicidad;
                        filtro.CodigoSeguimiento = _filtServ.CodigoSeguimiento;
                        filtro.Campo1 = _filtServ.Campo1;
                        filtro.Campo2 = _filtServ.Campo2;
                        filtro.Campo3 = _filtServ.Campo3;
                        filtro.Campo4 = _filtServ.Campo4;
                        filtro.Campo5 = _filtServ.Campo5;
                        filtro.Campo6 = _filtServ.Campo6;
                        filtro.Campo7 = _filtServ.Campo7;
                        filtro.Campo8 = _filtServ.Campo8;
                        filtro.Campo9 = _filtServ.Campo9;
                        filtro.Campo10 = _filtServ.Campo10;
                        filtro.GrupoEmpleados = _filtServ.GrupoEmpleados;

                        // The request runs asynchronously; its outcome is reported through the
                        // ws_servicios_asign_empleado broadcast.
                        getApp().wsCl().datosTablaServiciosAsignarEmpleado( filtro, true, false );

                        // The delay is 60 ms longer than the 60000 ms limit checked in
                        // ComprobarSinRespuesta_DownServc, so the elapsed-time test passes when
                        // this callback belongs to the latest download.
                        new Handler().postDelayed(new Runnable() { public void run() { ComprobarSinRespuesta_DownServc(); } }, 60000 + 60);

                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.MostrarDialogo_DownServc." ,ex );
                }
        }


        /**
         * Dismisses the services dialog only if the auto-close request is still pending. A newer
         * download clears the flag, so an older 10-second timer cannot close it.
         */
        private void cerrarAuto_diagDownServc()
        {
                try {
                        if ( _cerrarAuto_diagDownServc && _diagDownServc != null ) {
                                _cerrarAuto_diagDownServc = false;
                                _diagDownServc.dismiss();
                                _diagDownServc = null;
                        }
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.cerrarAuto_diagDownServc." ,ex );
                }
        }


        /**
         * Timeout handler for the services download. It does nothing if a broadcast already
         * answered or the dialog is gone.
         */
        private void ComprobarSinRespuesta_DownServc()
        {
                try {
                        if ( _respDownServc || _diagDownServc == null ) return;
                        // A newer download resets _timeDownServc, so a check scheduled by an older
                        // one sees less than 60000 ms and leaves the new dialog alone.
                        if ( (SystemClock.elapsedRealtime() - _timeDownServc) < 60000 ) return;

                        TextView lbMsg = (TextView) _diagDownServc.findViewById(R.id.lbMensajes);
                        Button btCerrar = (Button) _diagDownServc.findViewById(R.id.btCerrar);
                        ProgressBar pgBar = (ProgressBar) _diagDownServc.findViewById(R.id.pgBar);
                        if ( pgBar != null ) pgBar.setVisibility(View.GONE);
                        lbMsg.setText(getResources().getString(R.string.msg_sin_respuesta_servidor));
                        btCerrar.setVisibility(View.VISIBLE);
                        // Shows the no-response state, offers the close button and dismisses
                        // automatically after 10 seconds unless the user closes it first.
                        _cerrarAuto_diagDownServc = true;

                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownServc(); } }, 10000);
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.ComprobarSinRespuesta_DownServc." ,ex );
                }
        }


        /**
         * Handles both web-service broadcasts. Services results carry a count where -1 means no
         * response (also the default when the extra is missing), -2 means a download error, and 0
         * or more means success. Employee results use the same codes. Each branch acts only while
         * its dialog exists.
         */
        private BroadcastReceiver bcReceiverMsgWebService = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                        try {
                                // Marking the response stops the pending timeout check from
                                // overwriting this result.
                                if ( intent.getAction().equals("syrador.ad.cleantec.ws_servicios_asign_empleado") ) {
                                        int ServiciosDecargados = intent.getIntExtra("ServiciosDescargados",-1);
                                        if ( _diagDownServc != null ) {

                                                _respDownServc = true;

                                                TextView lbMsg = (TextView) _diagDownServc.findViewById(R.id.lbMensajes);
                                                Button btCerrar = (Button) _diagDownServc.findViewById(R.id.btCerrar);
                                                ProgressBar pgBar = (ProgressBar) _diagDownServc.findViewById(R.id.pgBar);

                                                if ( pgBar != null ) pgBar.setVisibility(View.GONE);

                                                // Both failure codes show a message, reveal the
                                                // close button and schedule the 10-second
                                                // auto-close; -1 also falls through the -2 test
                                                // harmlessly.
                                                if ( ServiciosDecargados==-1 ) {
                                                        lbMsg.setText(getResources().getString(R.string.msg_sin_respuesta_servidor));
                                                        btCerrar.setVisibility(View.VISIBLE);
                                                        _cerrarAuto_diagDownServc = true;

                                                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownServc(); } }, 10000);
                                                }
                                                if ( ServiciosDecargados==-2 ) {
                                                        lbMsg.setText(getResources().getString(R.string.msg_error_descargar_datos));
                                                        btCerrar.setVisibility(View.VISIBLE);
                                                        _cerrarAuto_diagDownServc = true;

                                                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownServc(); } }, 10000);
                                                }
                                                else if ( ServiciosDecargados >= 0 ) {
                                                        // Success closes the dialog and reloads the grid
                                                        // from the freshly downloaded local tables, which
                                                        // also clears the employee choice.
                                                        _diagDownServc.dismiss();
                                                        _diagDownServc = null;

                                                        CargarGridServicios();
                                                }
                                        }
                                }
                                else if ( intent.getAction().equals("syrador.ad.cleantec.ws_empleados_asign_servicios") ) {

                                        // Employee download result, handled like the services one
                                        // but with its own dialog and flags.
                                        int EmpleadosDecargados = intent.getIntExtra("EmpleadosDescargados",-1);
                                        if ( _diagDownEmpld != null ) {

                                                _respDownEmpld = true;

                                                TextView lbMsg = (TextView) _diagDownEmpld.findViewById(R.id.lbMensajes);
                                                Button btCerrar = (Button) _diagDownEmpld.findViewById(R.id.btCerrar);
                                                ProgressBar pgBar = (ProgressBar) _diagDownEmpld.findViewById(R.id.pgBar);

                                                if ( pgBar != null ) pgBar.setVisibility(View.GONE);

                                                if ( EmpleadosDecargados==-1 ) {
                                                        lbMsg.setText(getResources().getString(R.string.msg_sin_respuesta_servidor));
                                                        btCerrar.setVisibility(View.VISIBLE);
                                                        _cerrarAuto_diagDownEmpld = true;

                                                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownEmpld(); } }, 10000);
                                                }
                                                if ( EmpleadosDecargados==-2 ) {
                                                        lbMsg.setText(getResources().getString(R.string.msg_error_descargar_datos));
                                                        btCerrar.setVisibility(View.VISIBLE);
                                                        _cerrarAuto_diagDownEmpld = true;

                                                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownEmpld(); } }, 10000);
                                                }
                                                else if ( EmpleadosDecargados >= 0 ) {
                                                        _diagDownEmpld.dismiss();
                                                        _diagDownEmpld = null;

                                                        // Records the success time and re-enters
                                                        // MostrarLEmpleados, which now finds a recent
                                                        // download and opens the employee list.
                                                        _timeOkDownEmpld = SystemClock.elapsedRealtime();

                                                        MostrarLEmpleados();
                                                }
                                        }
                                }
                        }
                        catch( Exception ex ) {
                                 getApp().Log().LogError("Error ActivityAsignEmpldServicios.bcReceiverMsgWebService.", ex);
                        }
                }
        };


        /**
         * Close-button handler for both download dialogs; it dismisses the dialog it was given
         * once.
         */
        class CloseButtonDialog implements View.OnClickListener
        {
                private Dialog _dialog = null;

                public CloseButtonDialog(Dialog d)
                {
                        _dialog = d;
                }

                @Override
                public void onClick(View v) {
                        if ( _dialog != null ) {
                                _dialog.dismiss();
                                _dialog = null;
                                // It also clears _diagDownServc whichever dialog it was given, so
                                // later timeout and broadcast handlers for the services download
                                // find no dialog.
                                _diagDownServc = null;
                        }
                }
        }


        /**
         * Employee-download state, used like the services fields. _timeOkDownEmpld holds the time
         * of the last successful employee download, and 0 forces a new one. rqCode_LEmp identifies
         * the employee list result in onActivityResult.
         */
        private Dialog _diagDownEmpld = null;
        private long _timeDownEmpld = 0;
        private boolean _respDownEmpld = false;
        private boolean _cerrarAuto_diagDownEmpld = false;
        private long _timeOkDownEmpld = 0;
        private static final int rqCode_LEmp 	= 1015;

                /**
                 * Downloads the employees available for the marked services. It requires grid
                 * rows, stays under the hour block, needs at least one marked row and a filter
                 * with a date and employee. It then sends the filter, the in-hours flag and the
                 * marked IdServicio values, and waits up to about two minutes for the broadcast.
                 */
                private void MostrarDialogo_DownEmpld() {
                try {

                        if ( _adptServ==null ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }
                        if ( _adptServ.getRowCount()<=0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }

                        // Same block as in MostrarLEmpleados: for example, with 13 hours a total
                        // above 780 minutes is refused.
                        if ( _totMinsSelect > 0 && _HorasBloq > 0 && _totMinsSelect > _HorasBloq * 60 ) {
                                getApp().myToast( getResources().getString(R.string.msg_excedido_maximo_horas_para_asignar) );
                                return;
                        }

                        // Collects the IdServicio text of each marked row, skipping header row 0.
                        ArrayList<String> aServicios = new ArrayList<String>();
                        String[][] sData = _adptServ.getData();
                        for ( int i=1; i<sData.length; i++ ) {
                                if ( sData[i][0]!=null && sData[i][0].equals("X") ) {
                                        aServicios.add( sData[i][1] );
                                }
                        }
                        if ( aServicios.size() <= 0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }

                        if ( _filtServ==null ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_filtro_servicios) );
                                return;
                        }

                        if ( _filtServ.FechaIni.equals(new FechaVacia().getDate()) ) {
                                getApp().myToast( getResources().getString(R.string.msg_falta_fecha) );
                                return;
                        }
                        if ( _filtServ.CodigoEmpleado == 0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_falta_empleado) );
                                return;
                        }

                        _cerrarAuto_diagDownEmpld = false;

                        _diagDownEmpld = new Dialog(ActivityAsignEmpldServicios.this);
                        _diagDownEmpld.setCancelable(false);

                        Rect displayRectangle = new Rect();
                        Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.dialog_cargando, null);
                        layout.setBackgroundColor(getResources().getColor(R.color.light_grey2));
                        layout.setMinimumWidth((int) (displayRectangle.width() * 0.98f));
                        layout.setMinimumHeight((int) (displayRectangle.height() * 0.98f));
                        _diagDownEmpld.setContentView(layout);
                        _diagDownEmpld.setTitle(getResources().getString(R.string.msg_descargando_empleados_disponibles));

                        Button btCerrar = (Button) _diagDownEmpld.findViewById(R.id.btCerrar);
                        if ( btCerrar != null ) {
                                btCerrar.setVisibility(View.GONE);
                                btCerrar.setOnClickListener(new CloseButtonDialog(_diagDownEmpld));
                        }
                        TextView lbMsg = (TextView) _diagDownEmpld.findViewById(R.id.lbMensajes);
                        lbMsg.setText( getString(R.string.msg_descargando_empleados_disponibles) );

                        _diagDownEmpld.setOnKeyListener( new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) { // prohibir cerrar con la tecla [ atras ]
                                                return true;
                                        }
                                        return false;
                                }
                        } );

                        _respDownEmpld= false;
                        _timeDownEmpld= SystemClock.elapsedRealtime();

                        _diagDownEmpld.show();

                        if ( ! getApp().CheckInternet() ) {
                                getApp().myToast( R.string.msg_sin_conexion );
                                lbMsg.setText( getResources().getString(R.string.msg_sin_conexion) );
                                ProgressBar pgBar = (ProgressBar) _diagDownEmpld.findViewById(R.id.pgBar);
                                if ( pgBar != null )
                                        pgBar.setVisibility(View.GONE);
                                if ( btCerrar != null )
                                        btCerrar.setVisibility(View.VISIBLE);
                                return;
                        }

                        if ( ! _regRecvMsgWs ) {
                                if (android.os.Build.VERSION.SDK_INT >= 33) {
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_servicios_asign_empleado"), Context.RECEIVER_NOT_EXPORTED);
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_empleados_asign_servicios"), Context.RECEIVER_NOT_EXPORTED);
                                }
                                else {
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_servicios_asign_empleado"));
                                        registerReceiver(bcReceiverMsgWebService, new IntentFilter("syrador.ad.cleantec.ws_empleados_asign_servicios"));
                                }
                                _regRecvMsgWs = true;
                        }

                        ObjWsFiltrosAsignarEmpleado filtro = new ObjWsFiltrosAsignarEmpleado();

                        filtro.Fecha = _app.ConvertHoraWS( _filtServ.FechaIni );
                        filtro.HoraInicio = _app.ConvertHoraWS( _filtServ.HoraInicio );
                        filtro.HoraFin = _app.ConvertHoraWS( _filtServ.HoraFin );
                        filtro.CodigoEmpleado = _filtServ.CodigoEmpleado;
                        filtro.CodigoZona = _filtServ.CodigoZona;
                        filtro.CodigoArea = _filtServ.CodigoArea;
                        filtro.TipoServicio = _filtServ.TipoServicio;
                        filtro.TipoSitio = _filtServ.TipoSitio;
                        filtro.GrupoServicios = _filtServ.GrupoServicios;
                        filtro.CodigoAmbito = _filtServ.CodigoAmbito;
                        filtro.Serie = _filtServ.Serie;
                        filtro.CodigoSitio = _filtServ.CodigoSitio;
                        filtro.RecorridoSitios = _filtServ.SitiosRecorrido;
                        filtro.RecorridoServicios = _filtServ.RecorridoServicio;
                        filtro.CodigoPeriodicidad = _filtServ.Periodicidad;
                        filtro.CodigoSeguimiento = _filtServ.CodigoSeguimiento;
                        filtro.Campo1 = _filtServ.Campo1;
                        filtro.Campo2 = _filtServ.Campo2;
                        filtro.Campo3 = _filtServ.Campo3;
                        filtro.Campo4 = _filtServ.Campo4;
                        filtro.Campo5 = _filtServ.Campo5;
                        filtro.Campo6 = _filtServ.Campo6;
                        filtro.Campo7 = _filtServ.Campo7;
                        filtro.Campo8 = _filtServ.Campo8;
                        filtro.Campo9 = _filtServ.Campo9;
                        filtro.Campo10 = _filtServ.Campo10;
                        // The in-hours checkbox value is sent with the request, which is why
                        // changing it clears the previous download time.
                        final CheckBox chkDentroHorario = (CheckBox) findViewById(R.id.chkDentroHorario);
                        if ( chkDentroHorario != null )
                                filtro.ServiciosDentroHorario = chkDentroHorario.isChecked();
                        filtro.GrupoEmpleados = _filtServ.GrupoEmpleados;

                        String[] Servicios = aServicios.toArray(new String[0]);

                        // The marked services go to the server as an array so the employee list
                        // can be computed for them.
                        getApp().wsCl().datosTablaEmpleadosAsignarServicios( filtro, Servicios, true );

                        // The delay is 120 ms over the 120000 ms limit checked by
                        // ComprobarSinRespuesta_DownEmpld, matching the services timeout pattern.
                        new Handler().postDelayed(new Runnable() { public void run() { ComprobarSinRespuesta_DownEmpld(); } }, 120000 + 120);

                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.MostrarDialogo_DownEmpld." ,ex );
                }
        }


        /**
         * Timeout handler for the employee download. It skips when answered or closed, and its
         * elapsed-time test ignores checks left by older downloads.
         */
        private void ComprobarSinRespuesta_DownEmpld()
        {
                try {
                        if ( _respDownEmpld || _diagDownEmpld == null ) return;
                        // _timeDownEmpld is reset by each new download, so only the check
                        // belonging to the latest one can go on.
                        if ( (SystemClock.elapsedRealtime() - _timeDownEmpld) < 120000 ) return;

                        TextView lbMsg = (TextView) _diagDownEmpld.findViewById(R.id.lbMensajes);
                        Button btCerrar = (Button) _diagDownEmpld.findViewById(R.id.btCerrar);
                        ProgressBar pgBar = (ProgressBar) _diagDownEmpld.findViewById(R.id.pgBar);
                        if ( pgBar != null ) pgBar.setVisibility(View.GONE);
                        lbMsg.setText(getResources().getString(R.string.msg_sin_respuesta_servidor));
                        btCerrar.setVisibility(View.VISIBLE);
                        _cerrarAuto_diagDownEmpld = true;

                        new Handler().postDelayed(new Runnable() { public void run() { cerrarAuto_diagDownEmpld(); } }, 10000);
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.ComprobarSinRespuesta_DownEmpld." ,ex );
                }
        }


        /**
         * Dismisses the employee dialog only while its auto-close request is still pending.
         */
        private void cerrarAuto_diagDownEmpld()
        {
                try {
                        if ( _cerrarAuto_diagDownEmpld && _diagDownEmpld != null ) {
                                _cerrarAuto_diagDownEmpld = false;
                                _diagDownEmpld.dismiss();
                                _diagDownEmpld = null;
                        }
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.cerrarAuto_diagDownEmpld." ,ex );
                }
        }


        /**
         * Opens the employee list, downloading first when needed. It checks rows and the hour
         * block, then requires a successful employee download newer than three minutes; otherwise
         * it starts MostrarDialogo_DownEmpld, whose success broadcast calls this method again.
         */
        private void MostrarLEmpleados() {

                try {

                        if ( _adptServ==null ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }
                        if ( _adptServ.getRowCount()<=0 ) {
                                getApp().myToast( getResources().getString(R.string.msg_sin_servicios_para_asignar) );
                                return;
                        }

                        if ( _totMinsSelect > 0 && _HorasBloq > 0 && _totMinsSelect > _HorasBloq * 60 ) {
                                getApp().myToast( getResources().getString(R.string.msg_excedido_maximo_horas_para_asignar) );
                                return;
                        }

                        // 0 means no successful download since the last reset by a change in
                        // marks, the checkbox or a reload.
                        if ( _timeOkDownEmpld <= 0 ) {
                                MostrarDialogo_DownEmpld();
                                return;
                        }
                        // An older download may no longer match the server, so it is repeated.
                        if ( SystemClock.elapsedRealtime() - _timeOkDownEmpld > 180000 ) { // 3 min
                                MostrarDialogo_DownEmpld();
                                return;
                        }

                        String sql = "";
                        // Lists employees from the downloaded table, limited by the app's area,
                        // zone and employee-group restrictions.
                        sql = " SELECT EP.CodigoInterno, EP.Codigo,  ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, " +
                                " EP.CodigoGrupo, EP.CodigoZona " +
                                " , EP.CuentaServicios, EP.DuracionHHmm AS DuracionServicios, EP.Presente, strftime( '%H:%M', EP.HoraEntrada ) AS HoraEntrada " +
                                " FROM Empleados_Asign_ServcPend AS EP  WHERE EP.CodigoInterno > 0 ";

                        if ( ! getApp().dbFunc().cEmp_flt_Areas().equals("") )
                                sql = sql + getApp().dbFunc().FiltroSql_StringArray( getApp().dbFunc().cEmp_flt_Areas().split(","), "EP", "CodigoArea");

                        if ( ! getApp().dbFunc().cEmp_flt_Zonas().equals("") )
                                sql = sql + getApp().dbFunc().FiltroSql_StringArray( getApp().dbFunc().cEmp_flt_Zonas().split(","), "EP", "CodigoZona");

                        if ( ! getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("") )
                                sql = sql + getApp().dbFunc().FiltroSql_StringArray( getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","), "EP", "CodigoGrupo");

                        // Sorts by the stored duration column rather than the HH:mm text, so
                        // employees with the least assigned time come first.
                        sql = sql + " ORDER BY EP.DuracionServicios ";

                        Intent itIntent = new Intent(ActivityAsignEmpldServicios.this, ActivityLTabla.class);
                        itIntent.putExtra("sql", sql );
                        itIntent.putExtra("titulo", getResources().getString(R.string.lb_empleado) );
                        // valuefield 0 points at EP.CodigoInterno, which onActivityResult expects
                        // back as a numeric "value".
                        itIntent.putExtra("valuefield", 0);
                        // Nine widths for the nine selected columns, with 0 for the internal code.
                        String cols_width = "0;0.6;1.6;0.7;0.7;0.6;0.9;0.6;0.9";
                        itIntent.putExtra("cols_width", cols_width);

                        startActivityForResult(itIntent, rqCode_LEmp);
                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.MostrarLEmpleados." ,ex );
                }
        }


        /**
         * Called by the adapter when the marks change. It recomputes the selection totals and
         * drops the chosen employee and the employee download time, because that download was made
         * for the previous set of marked services.
         */
        private SeleccionModificadaListener listSelectMod = new SeleccionModificadaListener() {
                @Override public void SeleccionModificada() {
                        ActualizarServiciosMarcados();
                        _empServ = 0;
                        _timeOkDownEmpld = 0;
                        Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
                        if (btEmpleado != null)
                                btEmpleado.setText(getResources().getString(R.string.lb_empleado));
                }
        };


        /**
         * Recomputes the count, duration and trade labels from the marked rows only, and stores
         * the minutes in _totMinsSelect. Labels are blanked first, so an adapter with no data
         * leaves them empty and the total at 0.
         */
        private void ActualizarServiciosMarcados() {
                try {

                        _totMinsSelect = 0;

                        TextView lbCuentaServ = (TextView) findViewById(R.id.lbNumServicios);
                        if ( lbCuentaServ != null ) lbCuentaServ.setText( "" );
                        TextView lbDuracServ = (TextView) findViewById(R.id.lbDuracServicios);
                        if ( lbDuracServ != null ) lbDuracServ.setText( "" );
                        TextView lbOficiServc = (TextView) findViewById(R.id.lbOficServicios);
                        if ( lbOficiServc != null ) lbOficiServc.setText( "" );

                        if ( _adptServ==null )
                                return;

                        String[][] sData = _adptServ.getData();
                        if ( sData==null )
                                return;
                        if ( sData.length<=1 )
                                return;

                        int duracionMinutos = 0;
                        String sqlDuracion = "";
                        ArrayList<String> aOficios = new ArrayList<String>();
                        String txtOficios = "";

                        int cuentaServicios = 0;
                        String [] sIdServicio;
                        String ServicioSerie;
                        int ServicioNumero, ServicioNumLin;

                        // Queries each marked service separately by its Serie, Numero and
                        // NumeroServicio parsed from column 1; for example, marked rows of 30 and
                        // 45 minutes give 75.
                        for ( int i=1; i<sData.length; i++ ) {
                                if ( sData[i][0]!=null && sData[i][0].equals("X") ) {

                                        cuentaServicios++;
                                        sIdServicio = sData[i][1].split("/");
                                        ServicioSerie = sIdServicio[0];
                                        ServicioNumero = Integer.parseInt(sIdServicio[1]);
                                        ServicioNumLin = Integer.parseInt(sIdServicio[2]);

                                        // Only positive durations are returned, so a service
                                        // without one adds 0 through the scalar's default.
                                        sqlDuracion = " SELECT Duracion FROM Servicios_Pendientes_AsignEmpld WHERE Serie = '" + ServicioSerie.replace("'","''") + "' ";
                                        sqlDuracion = sqlDuracion + " AND Numero = " + String.valueOf(ServicioNumero) + " AND NumeroServicio = " + String.valueOf(ServicioNumLin) + " AND Duracion > 0 ";
                                        duracionMinutos = duracionMinutos + getApp().dbHelp().ExecuteScalar_Int(sqlDuracion, 0);

                                        // Trades are merged across services the same way as in
                                        // CargarGridServicios: trimmed, blanks skipped and repeats
                                        // dropped.
                                        String sqlOficios = "";
                                        sqlOficios = " SELECT Oficios FROM Servicios_Pendientes_AsignEmpld WHERE Serie = '" + ServicioSerie.replace("'","''") + "' ";
                                        sqlOficios = sqlOficios + " AND Numero = " + String.valueOf(ServicioNumero) + " AND NumeroServicio = " + String.valueOf(ServicioNumLin) + " AND Oficios <> '' AND Oficios <> ',' ";
                                        String lOficios = getApp().dbHelp().ExecuteScalar_String(sqlOficios, "");
                                        if ( ! lOficios.equals("") ) {
                                                String[] sOficios = lOficios.split(",");
                                                for ( int x=0; x<sOficios.length; x++ ){
                                                        if ( ! sOficios[x].trim().equals("") && ! aOficios.contains(sOficios[x].trim()) ) {
                                                                if ( ! txtOficios.equals("") ) txtOficios = txtOficios + ", ";
                                                                aOficios.add(sOficios[x].trim());
                                                                txtOficios = txtOficios + sOficios[x].trim();
                                                        }
                                                }
                                        }
                                }
                        }

                        if ( lbCuentaServ != null ) lbCuentaServ.setText( getResources().getString(R.string.msg_cuenta_servicios, cuentaServicios) );
                        if ( lbDuracServ != null ) lbDuracServ.setText( getResources().getString(R.string.lb_duracion_servicios) + ": " + getApp().dbFunc().formatHoursAndMinutes(duracionMinutos) );
                        if ( lbOficiServc != null ) lbOficiServc.setText( getResources().getString(R.string.lb_oficios_servicios) + ": " + txtOficios );

                        // This selected total replaces the whole-table total, so the alert and
                        // block checks now measure only the marked services.
                        _totMinsSelect = duracionMinutos;

                }
                catch( Exception ex ) {
                        getApp().Log().LogError( "Error ActivityAsignEmpldServicios.ActualizarServiciosMarcados." ,ex );
                }
        }


}
