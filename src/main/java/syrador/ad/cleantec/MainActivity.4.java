package syrador.ad.cleantec;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import com.quanetia.android.core.sdk.service.RfidService;
import com.quanetia.android.core.sdk.sources.IHardwareSource;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Lazy;

/**
 * Main screen: opens the lookup lists in ActivityLTabla, each with its own SQL, title and column
 * widths, and handles back and app shutdown.
 */
public class MainActivity extends BaseActivity {

	private boolean _act_LServComp = false;
	private CleanTECApp _app = null;
	private int _freqEvnPos = 0;
	private int _currentOrientation = 0;
	private boolean _enSegundoPlano = false;
	private long _tmSegundoPlano = 0;
	private int _botBack = 0;
	private Lazy<IHardwareSource> _hardwZk = null;
	private boolean _isZkRfidEnabled = false;
	
	public void MostrarLPartesFichajes()
	{
		try
		{  
			// A fixed locale keeps the formatted date in ASCII digits whatever the device
			// language.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			Date ahora = new Date();
			// 60*60*24*2*1000 = 172,800,000 ms, which fits in an int. The bound below keeps only
			// the date, so the window starts at midnight two days back.
			Date fecha_mn = new Date(ahora.getTime() - 60 * 60 * 24 * 2 * 1000);  // 2 dias antes
			String sql = "";
			
			sql = " SELECT P.IdParte, strftime( '%d/%m', P.Fecha ) AS Fecha, P.Finalizado AS [Fin.]," ;
			sql += "  \tP.CodigoTurno, T.Descripcion AS Turno, " ;
			sql += "    P.CodigoZona, Z.Descripcion AS Zona " ;
			sql += " FROM PDA_PartesTrabajo AS P " ;
			sql += " LEFT JOIN Turnos AS T ON P.CodigoTurno = T.CodigoInterno " ;
			sql += " LEFT JOIN Zonas AS Z ON P.CodigoZona = Z.Codigo " ;
			// The bound is compared as text, so it orders correctly only against Fecha values
			// stored in the same "yyyy-MM-dd HH:mm:ss" layout.
			sql += " WHERE P.Fecha >= '" + sdf.format(fecha_mn) + " 00:00:00' " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "Area" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY P.IdParte DESC " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_lista_parte_fichajes ) );
			rss_i.putExtra("tabla", "PDA_PartesTrabajo");
			rss_i.putExtra("valuefield", 0);
			// One width per selected column, in SELECT order.
			rss_i.putExtra("cols_width", "0;0.6;0.4;0.9;2;0.9;2");
			startActivityForResult(rss_i, 4102);
		}
		catch (Exception e)
		{
			// Clears the flag when the list could not be opened.
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarLPartesFichajes.", e );
		}
	}
	
	public void MostrarHistPartesFichajes()
	{
		try
		{  
			String sql = "";
			
			sql = " SELECT strftime( '%d/%m', P.Fecha ) AS Fecha, P.Finalizado AS [Fin.]," ;
			sql += "  \tP.CodigoTurno, T.Descripcion AS Turno, " ;
			sql += "    P.CodigoZona, Z.Descripcion AS Zona, P.Serie, P.Numero, " ;
			sql += " ( P.Serie || '/' || P.Numero ) AS Identificador, " ;
			sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado " ;
			sql += " FROM PartesTrabajo_Historico AS P " ;
			sql += " LEFT JOIN Turnos AS T ON P.CodigoTurno = T.CodigoInterno " ;
			sql += " LEFT JOIN Zonas AS Z ON P.CodigoZona = Z.Codigo " ;
			sql += " LEFT JOIN Empleados AS EP ON P.CodigoEmpleado = EP.CodigoInterno " ;
			sql += " WHERE P.Numero > 0 " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "Area" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY P.Fecha DESC, P.HoraEntrada DESC " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_lista_hist_fichajes ) );
			rss_i.putExtra("tabla", "PartesTrabajo_Historico");
			// Column 8 is Identificador (Serie/Numero), counting from Fecha at 0.
			rss_i.putExtra("valuefield", 8);
			rss_i.putExtra("cols_width", "0.6;0.4;0.9;2;0.9;2;0;0;1;2");
			startActivityForResult(rss_i, 4103);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarHistPartesFichajes.", e );
		}
	}
	
	public void MostrarPlanos()
	{
		try
		{  
			String sql = "";
			
			sql = " SELECT CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea " ;
			sql += " FROM Planos AS P " ;
			sql += " WHERE P.CodigoInterno > 0 " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "CodigoArea" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			sql += " ORDER BY Codigo, Descripcion " ;
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_planos ) );
			rss_i.putExtra("tabla", "Planos");
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", "0;0.6;2;1.2;1,2;0");
			startActivityForResult(rss_i, 4104);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarPlanos.", e );
		}
	}
	
	public void MostrarRecorridos()
	{
		try
		{
			String sql = "", cmps_sql_all = "", cmps_sql_cmps = "", cmps_formato = "0;0.7;3;1.2;1.2;0";
			String[] lst_cmps = null;
			Calendar cal = Calendar.getInstance();
			// The holiday flag, the day column and the day-of-week checks all read this one
			// Calendar instant, so they always refer to the same day.
			boolean festivo = getApp().dbFunc().EsFestivo( cal.getTime() );
			
			String cmps = getApp().dbFunc().ValorParametro( SqlKeys.Term_LRecorridos_Campos );
			// A custom column list is used only when the parameter has a ';' after position 0, so
			// a single name without ';' keeps the defaults. Example: "codigo;descripcion" yields "
			// 0 AS Id , '' AS Codigo , '' AS Descripcion", " CodigoInterno AS Id , Codigo ,
			// Descripcion" and widths "0;0.7;3;".
			if( ! cmps.equals( "" ) && cmps.indexOf( ";" ) > 0 )
			{
				lst_cmps = cmps.split( ";" );
				cmps_formato = "0;";
				cmps_sql_all = " 0 AS Id ";
				cmps_sql_cmps = " CodigoInterno AS Id ";
				for( String cmp : lst_cmps )  {
					// Names match case-insensitively but are not trimmed, so " codigo" matches
					// nothing; unknown names are skipped.
					if( ! cmp.trim().equals("") )  {
						if( cmp.toLowerCase(Locale.FRANCE).equals( "codigointerno" ) ) {
							cmps_sql_all += " , 0 AS CodigoInterno ";
							cmps_sql_cmps += " , CodigoInterno ";
							cmps_formato += "0.6;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigo" )) {
							cmps_sql_all += " , '' AS Codigo ";
							cmps_sql_cmps += " , Codigo ";
							cmps_formato += "0.7;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "descripcion" )) {
							cmps_sql_all += " , '' AS Descripcion ";
							cmps_sql_cmps += " , Descripcion ";
							cmps_formato += "3;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigozona" )) {
							cmps_sql_all += " , '' AS CodigoZona ";
							cmps_sql_cmps += " , CodigoZona ";
							cmps_formato += "1.2;";
						}
						else if( cmp.toLowerCase(Locale.FRANCE).equals( "codigoarea" )) {
							cmps_sql_all += " , '' AS CodigoArea ";
							cmps_sql_cmps += " , CodigoArea ";
							cmps_formato += "1.2;";
						}
					}
				}
			}
			cmps_sql_all = cmps_sql_all.equals( "" ) ? 
					" SELECT 0 AS CodigoInterno, '' AS Codigo, '' AS Descripcion, '' AS CodigoZona, '' AS CodigoArea " :
					" SELECT " + cmps_sql_all;
			// The first SELECT is one constant row of zeros and empty strings. UNION ALL needs
			// both SELECTs to have the same column count, which holds because the loop appends to
			// both lists in step.
			sql = cmps_sql_all + " UNION ALL ";
			sql += cmps_sql_cmps.equals( "" ) ?
					" SELECT CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea " :
					" SELECT " + cmps_sql_cmps;
			// FROM and every WHERE term below belong only to the second SELECT, so the constant
			// row is never filtered out.
			sql += " FROM Recorridos AS P " ;
			sql += " WHERE CodigoInterno > 0 " ;
			// The filter value is inserted verbatim inside IN ( ), so it must already be a
			// comma-separated list of SQL values.
			if( !getApp().dbFunc().cEmp_flt_Recorridos().equals( "" ) )
				sql += " AND P.CodigoInterno IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) " ;
			if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						"P", "CodigoArea" );
			if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						"P", "CodigoZona" );
			
			// campo_dia supplies the column for today's date; only routes holding 1 in it are
			// listed.
			sql += " \tAND " + getApp().dbFunc().campo_dia( cal.getTime() ) + " = 1 " ;

			// Every condition below goes into one parenthesised OR group, so each appended term
			// widens the match. Example: on a weekday that is not a holiday the group is (0 OR 1
			// OR 2 OR 3); on a Wednesday holiday it is (0 OR 4 OR 5 OR 6).
			sql += " \tAND ( ComportamientoFestivos = 0 " ;
			if(festivo)  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(4);
				if( cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY &&
						cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY )  {
					sql += " OR ComportamientoFestivos = " + String.valueOf(5);
					sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				}
			} else  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(1);
				sql += " OR ComportamientoFestivos = " + String.valueOf(2);
				sql += " OR ComportamientoFestivos = " + String.valueOf(3);
			}
			if( cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SATURDAY )  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(3);
			}
			else if( cal.get(Calendar.DAY_OF_WEEK) ==  Calendar.SUNDAY )  {
				sql += " OR ComportamientoFestivos = " + String.valueOf(5);
				sql += " OR ComportamientoFestivos = " + String.valueOf(6);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(2);
				sql += " OR ComportamientoFestivos <> " + String.valueOf(3);
			}
			sql += " \t) ";

			sql += " ORDER BY Codigo, Descripcion " ;
			
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			rss_i.putExtra("titulo", getResources().getString( R.string.lb_recorrido ) );
			rss_i.putExtra("tabla", "Recorridos");
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", cmps_formato);
			startActivityForResult(rss_i, 4106);
		}
		catch (Exception e)
		{
			_act_LServComp = false;
			getApp().Log().LogError("Error MainActivity.MostrarRecorridos.", e );
		}
	}
	private void MostrarLAmbito()
	{
		try {
			String sql = " SELECT Codigo, Descripcion " +
					" FROM Ambitos " +
					" ORDER BY Codigo ";
			
			Intent rss_i = new Intent(MainActivity.this, ActivityLTabla.class);
			rss_i.putExtra("sql", sql );
			String tit = getApp().dbFunc().ValorParametro( SqlKeys.Nombre_Ambito );
			rss_i.putExtra("titulo", tit.equals( "" ) ? "Ambitos" : tit );
			rss_i.putExtra("valuefield", 0);
			rss_i.putExtra("cols_width", "1.4;3");
			startActivityForResult(rss_i, 4105);
		}
		catch (Exception e)
		{
			getApp().Log().LogError("Error MainActivity.MostrarLAmbito.", e );
		}
	}

	/** Menú lista empleados */
	  
	  public void MostrarLEmpleados()  {
		  
		  try  {
			   String sql = "" ;

			   // When the code is hidden, '' keeps the column in place so valuefield 1 and the
			   // widths still line up.
			   if( !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado ))
				   sql = " SELECT EP.CodigoInterno, EP.Codigo, " ;
			   else
				   sql = " SELECT EP.CodigoInterno, '' AS Codigo, " ;
			   
			   sql += " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado,  EP.CodigoGrupo, EP.CodigoZona " ;
			   sql += " FROM Empleados AS EP " ;
			   sql += " WHERE EP.CodigoInterno > 0 "  ;
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "EP", "CodigoArea" );
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "EP", "CodigoZona" );
			   if( !getApp().dbFunc().cEmp_flt_GruposEmpleados().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(
						   getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","),
						   "EP", "CodigoGrupo" );
			   // Sorting uses the real code even when it is hidden.
			   sql += " ORDER BY EP.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_empleado ));
			   intent.putExtra("valuefield", 1);
			   intent.putExtra("cols_width", "0;0.6;1.6");
			   // Several lists use request code 1001, so a result with that code does not tell
			   // which list it came from.
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLEmpleados.", e );
		  }
		  

	  }
	  
	  public void MostrarLSitios()  {
		  
		  try  {
			   String sql = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion, " ;
			   sql += "  ST.CodigoZona, ST.CodigoTipo " ;
			   sql += " FROM Sitios ST " ;
			   // Only 0 is excluded here, so negative CodigoInterno values are listed, unlike the
			   // "> 0" filters elsewhere.
			   sql += " WHERE ST.CodigoInterno <> 0 "  ;
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" )  )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "ST", "CodigoArea" );
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "ST", "CodigoZona" );
			   sql += " ORDER BY ST.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_sitios ) );
			   intent.putExtra("valuefield", 1);
			   intent.putExtra("cols_width", "0;1.4;2.8");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLSitios.", e );
		  }
		  

	  }

	  public void MostrarLZonas()  {
		  
		  try  {
			   String sql = "" ;
			   if( !getApp().dbFunc().cEmp_flt_Zonas().equals( "" ) )  {
				   sql = " SELECT Codigo, Descripcion " ;
				   sql += " FROM Zonas Z " ;
				   sql += " WHERE Z.Codigo <> '' " ;
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","),
						   "Z", "Codigo" );
			   }
			   else
				   sql = " SELECT Codigo, Descripcion  FROM Zonas Z  WHERE Z.Codigo <> '' "  ;
			   sql +=  " ORDER BY Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_zona ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "1.4;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLZonas.", e );
		  }
		  

	  }

	  public void MostrarLAreas()  {
		  
		  try  {
			   String sql = "" ;
			   if( !getApp().dbFunc().cEmp_flt_Areas().equals( "" ) )  {
				   sql = " SELECT Codigo, Descripcion " ;
				   sql += " FROM Areas AS Z " ;
				   sql += " WHERE Z.Codigo <> '' " ;
				   sql += getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","),
						   "Z", "Codigo" );
			   }
			   else
				   sql = " SELECT Codigo, Descripcion  FROM Areas AS Z  WHERE Z.Codigo <> '' "  ;
			   sql +=  " ORDER BY Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_area ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "1.4;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLAreas.", e );
		  }
		  

	  }

	  public void MostrarLTiposServicios()  {
		  
		  try  {
			  String sql = "" ;
			  if( !getApp().dbFunc().cEmp_flt_TiposServicios().equals( "" ) )
				  sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion " +
						   " FROM TiposServicios AS TS " +
						   " WHERE TS.CodigoInterno IN ( " +
						   getApp().dbFunc().cEmp_flt_TiposServicios() + " ) " ;
			   else
				   sql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion  FROM TiposServicios AS TS " ;
			   sql += " ORDER BY TS.Codigo " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString(R.string.lb_tipo_servicio ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "0;1.2;3");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLTiposServicios.", e );
		  }
		  

	  }
	  

	public void MostrarLVehiculos()  {
		  
		  try  {
			   String sql = "" ;

			   sql= " SELECT CodigoInterno, Matricula, Descripcion, TipoVehiculo, CodigoZona " +
					   " FROM Vehiculos " +
					   " ORDER BY Matricula, Descripcion " ;
			   
			   Intent intent = new Intent(MainActivity.this, ActivityLTabla.class);
			   intent.putExtra("sql", sql );
			   intent.putExtra("titulo", getResources().getString( R.string.lb_vehiculo ) );
			   intent.putExtra("valuefield", 0);
			   intent.putExtra("cols_width", "0;1.2;2.6;1;1");
			   startActivityForResult(intent, 1001);
		  } 
		  catch (Exception e) {
			  getApp().Log().LogError("Error MainActivity.MostrarLVehiculos.", e );
		  }
		  

	  }
	@Override
	public void onBackPressed()
	{
		try  {
			// _botBack: 1 sends the task to the background, 2 asks before closing, any other value
			// does the default back action.
			if( _botBack <= 0 )
			{
				super.onBackPressed();
			}
			else   if( _botBack == 1 )  {
				// elapsedRealtime is monotonic, so the stored time is not affected by wall-clock
				// changes. This path leaves _enSegundoPlano unchanged.
				_tmSegundoPlano = SystemClock.elapsedRealtime();
				moveTaskToBack( true );
			}
			else   if( _botBack == 2 )   {
				DialgoPreguntarCerrar();
			}
			else
				super.onBackPressed();
		}
		catch (Exception e) {
			getApp().Log().LogError("Error MainActivity.onBackPressed.", e );
		}
	}


	@Override
	public void onNewIntent(Intent intent)  { 
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls see this intent, not the
		// launch one.
		setIntent(intent);
		resolveIntent(intent);
	}  

	@Override
	public void CerrarAplicacion()  {
		// Passes false, so the pending-records confirmation is skipped.
		CerrarAplicacion( false );
	}
	
	public void CerrarAplicacion(boolean salir_app)  {
		try {
		   QuitarLastActivity();
		   // With pending records the method returns after asking, before kiosk mode is stopped or
		   // anything is released.
		   if( salir_app && _app.envWs().RegistrosPendientes() > 0 )  {
				DialgoConfirmarCerrar(  );
			   return;
		   }
		   else  if( getApp().ServicioKioskoIniciado() )  {
			   getApp().DetenerModoKiosko();
		   }

		   // While position events, beacons or Firebase are active, the app is only sent to the
		   // background and the process stays alive.
		   if( _freqEvnPos > 0 ||
		   	getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BeaconsBluetooth_Activo) ||
		   	getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Firebase_Activo) )  {
			   _enSegundoPlano = true;
			   _tmSegundoPlano = SystemClock.elapsedRealtime();
			   moveTaskToBack( true );
			   return;
		   }
		   
		   if( getApp().isServiceRunning( "syrador.ad.cleantec.ServicioPosicion" ) ) {
			   Intent servicio = new Intent(getApplicationContext(), ServicioPosicion.class);
			   servicio.setAction( "syrador.ad.cleantec.ServicioPosicion" );
			   getApplicationContext().stopService(servicio);
		   }
		   if( getApp().isServiceRunning( "syrador.ad.cleantec.ServicioFirebase" ) ) {
			   Intent servicio = new Intent(getApplicationContext(), ServicioFirebase.class);
			   servicio.setAction( "syrador.ad.cleantec.ServicioFirebase" );
			   getApplicationContext().stopService(servicio);
		   }
			Destruir_BroadcastReceiver();
		   BorrarCache();
		   getApp().DestruirObjetos();
		   finish();
		   setResult(RESULT_CANCELED);
		   // Nothing after this runs, and onDestroy may not run either, so services, receivers,
		   // cache and app objects are released before it.
		   android.os.Process.killProcess( android.os.Process.myPid() );
		}
		catch (Exception e)  {   
			getApp().Log().LogError("Error CerrarAplicacion.", e );
	    }
	}

    @Override
    public void onConfigurationChanged( Configuration conf )   {
    	// A rotation is recorded only when the reported orientation differs from
    	// _currentOrientation.
    	if( conf.orientation != _currentOrientation )
    		getApp().Actualizar_UltRotarPantalla();
        super.onConfigurationChanged( conf );
    }  
      

	@Override
	public void onStop()  {
		super.onStop();
	}

    
    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState )   {
    	super.onSaveInstanceState( savedInstanceState );
    }
    
    @Override
    public void onDestroy()   {
    	super.onDestroy();
    	Destruir_BroadcastReceiver();
		// Each release has its own try so a failure removing the NFC listener does not skip the
		// RFID unregister.
		try {
			if( _app != null && nfcListener != null )
				_app.removeNfcLeidoListener(nfcListener);
		}
		catch (Exception e) { }
		try {
			// Unregister only when the hardware source was set and RFID was enabled.
			if (_hardwZk != null && _isZkRfidEnabled) {
				RfidService.INSTANCE.unregister();
			}
		}
		catch (Exception e) { }
    }


}
