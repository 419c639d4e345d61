package syrador.ad.cleantec;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.plagas.ServicioModActivityPlagas;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityDetallePartesServicios extends BaseActivity {
    
    /**
     * -1 means not yet read. The grid size is loaded from the parameter on the first grid load.
     */
    private int _GridSize = -1;
    
    /**
     * Adds the Unidades and PrevistaFin columns to the incidences grid.
     */
    private boolean _MostrarParteServicioAmpliado = false;

    private boolean _ParteServCompl = false;
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados = null;
    // Tipo de servicio de los partes de servicio seleccionados si son del mismo tipo
    private int _tipoServicioPartes = 0;
    
    private int _currentNumFl;
	
	/**
	 * Returns without doing anything for a null or empty IdCliente, or when Numero or
	 * NumeroServicio is at or below 0. Any exception is logged, not thrown.
	 */
	private void MostrarServicioCuestionario(String IdCliente,int Numero,int NumeroServicio,int IdTarea){
		if(IdCliente == null){
			return;
		}
		try{	
			if(IdCliente.equals("")){
				return;
			}
			 
			if(Numero <= 0){
				return;
			}
			
			if(NumeroServicio <= 0){
				return;
			}
			
			
			ObjTarea objTarea = null;
			
			// Without a task id, a pending task is looked up or built and saved first, so it gets
			// an idInterno. When the report is completed, nothing is created and nothing opens.
			if(IdTarea > 0){
				objTarea = getApp().dtTareas().getRegistroTarea(IdTarea);
			}else{
				//Debemos crear la tarea si no existe, solo si el parte de servicio NO esta completado
				if(!_ParteServCompl){
					objTarea = getApp().dtTareas().getRegistroServicioPendiente(IdCliente, Numero, NumeroServicio, true);
					getApp().dtTareas().GuardarTarea(objTarea);
				}
			}
				
			
			if (objTarea == null){
				//No existe tarea para el cliente y no se debe crear
				return;
			} else{	
				// A task with idInterno at or below 0 has no stored id to pass, so the
				// questionnaire is not opened.
				if(objTarea.idInterno <= 0){
					return; 
				}
				_app.Log().LogDebug("ActivityDetallePartesServicios.MostrarServicioCuestionario. IdServicio:" + objTarea.Serie + "-" + String.valueOf(objTarea.Numero) + "/" + String.valueOf(objTarea.NumeroServicio) + " IdTarea:" + String.valueOf(objTarea.idInterno));
				
				
				if(objTarea.idInterno <= 0){
					return; 
				}
			}
			
			
			
			Intent intentMod = new Intent(this, ServicioModActivityPlagas.class);
			intentMod.putExtra("Serie", IdCliente);
			intentMod.putExtra("Numero", Numero);
			intentMod.putExtra("NumeroServicio", NumeroServicio);
			intentMod.putExtra("IdTarea", objTarea.idInterno);
			// A completed report opens the questionnaire read-only.
			intentMod.putExtra("SoloLectura", _ParteServCompl);
			intentMod.putExtra("Completado", _ParteServCompl);
			
			ArrayList<String> serviciosSeleccionados = new ArrayList<String>();
			// There is a single entry of the form Serie/Numero, e.g. "A/15" for IdCliente "A" and
			// Numero 15.
			serviciosSeleccionados.add(IdCliente + "/" + String.valueOf(Numero));
			intentMod.putStringArrayListExtra("IdPartes", serviciosSeleccionados);
			startActivityForResult(intentMod, 2601);
			
			
		}catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarServicioCuestionario.",ex);
		}
	}
	


	
	
	private MyAdapterTable _adptIncd;
	private ValorSeleccionadoListener valIncdSelect;
	
	//Parte Servicio Incidencias
	private void CargarGridIncidencias() {
		try {
			String sql = "";
			
			// A fixed locale keeps dd/MM/yyyy independent of the device settings.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
			
			if (_GridSize < 0)
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			TableFixHeaders tbl = (TableFixHeaders) findViewById(R.id.gridIncidencias);
			if (tbl == null)
				return;
			tbl.setVisibility(View.VISIBLE);

			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias) {

				
				String StrFechaPrevistaFinIncidencia="";
				if(objIn.FechaPrevistaFinIncidencia!=null){
					Calendar fechaPrevistaFinIncidencia = Calendar.getInstance();
					fechaPrevistaFinIncidencia.setTime(objIn.FechaPrevistaFinIncidencia);
					
					// Dates in or before the year 1900 are shown as blank, the same rule
					// MostrarFechaPrevistaFinIncidencia uses.
					if(fechaPrevistaFinIncidencia.get(Calendar.YEAR) > 1900){
						StrFechaPrevistaFinIncidencia=df.format(fechaPrevistaFinIncidencia.getTime());
					}
				}
				String SqlCodigoIncidencia2;
				if(objIn.TipoIncidencia > 0){
					SqlCodigoIncidencia2= _app.dbFunc().texto_IncidenciaServicio(objIn.TipoServicio, objIn.TipoIncidencia,objIn.GrupoTiposIncidencias);
				}else{
					SqlCodigoIncidencia2="";
				}
				
				String SqlCodCalif2;
				if(objIn.CodigoCalificacion > 0){
					SqlCodCalif2=_app.dbFunc().texto_CalifIncdServicio(objIn.TipoServicio, objIn.CodigoCalificacion);
				}else{
					SqlCodCalif2="";
				}
				
				String SqlCodigoTipoServicio2;
				if(objIn.TipoServicio > 0){
					SqlCodigoTipoServicio2= _app.dbFunc().texto_TipoServicio(objIn.TipoServicio);
				}else{
					SqlCodigoTipoServicio2="";
				}
				
				String SqlUnidades="";
				if(objIn.Unidades > 0){
					SqlUnidades=String.valueOf(objIn.Unidades);
				}else{
					SqlUnidades="";
				}
				
				// Each incidence becomes one literal SELECT row, and the rows are joined with
				// UNION. Text values have their single quotes doubled so they stay inside the SQL
				// string literal.
				if (!sql.equals(""))
					sql += " UNION ";
				sql += " SELECT " +
						"  '" + objIn.RowGuid + "' AS RowGuid, " +
						"  " + String.valueOf( objIn.TipoServicio ) + " AS CodigoTipoServicio, " +
						"  '" + SqlCodigoTipoServicio2.replace("'", "''") + "' AS TipoServicio, " +
						"  " + String.valueOf( objIn.TipoIncidencia ) + " AS CodigoTipoIncidencia, " +
						"  '" + SqlCodigoIncidencia2.replace("'", "''") + "' AS Incidencia, " +
						"  " + String.valueOf( objIn.NumIncidencia ) + " AS NumIncidencia, ";
				
				// The extended columns go between NumIncidencia and CodigoCalificacion, which
				// gives 11 columns instead of 9. strColSize below sets widths by position, so both
				// lists must change together.
				if (_MostrarParteServicioAmpliado){
					sql += " '" + SqlUnidades + "' AS Unidades, ";
					sql += " '" + StrFechaPrevistaFinIncidencia.replace("'", "''")  + "' AS PrevistaFin, ";
				}
				
				sql +=  " " + String.valueOf(objIn.CodigoCalificacion) + " AS CodigoCalificacion, " +				
						"  '" + SqlCodCalif2.replace("'", "''") + "' AS Calificacion, " +
						"  '" + objIn.Observaciones.replace("'", "''") + "' AS Observaciones ";
			}
			
			// With no incidences the SQL stays an empty string and is passed to the adapter as it
			// is. Otherwise rows are sorted by the service type text, then by number.
			if(sql.length()>0){
				sql = "SELECT * FROM ( " + sql + " ) T ORDER BY TipoServicio ASC, NumIncidencia ASC ";
			}
			
			
			String strColSize = "";
			if (_MostrarParteServicioAmpliado){
				strColSize = "0;0;2;0;2;0;1;1;0;0;2";
			}else{
				strColSize = "0;0;2;0;2;0;0;1.5;2";
			}

			if (_adptIncd == null) {
				// The adapter is created once. Later calls only swap the SQL and the column
				// widths, so the selection listener stays attached. Value column 0 is RowGuid. The
				// name tag comes out as "ActivityDetallePartesServicios_CargarGridIncidencias".
				_adptIncd = new MyAdapterTable(this, this, sql, strColSize, _GridSize, false, getClass().getSimpleName() + "_" + new Object() {
				}.getClass().getEnclosingMethod().getName());
				_adptIncd.setColorDefectoPar(R.color.white);
				_adptIncd.setColorDefectoImpar(R.color.white);
				_adptIncd.SetnColValor(0);
				_adptIncd.Add_ValorSeleccionadoListener(valIncdSelect);
			} else {
				_adptIncd.ActualizarSql(sql);
				_adptIncd.SetColWidth(strColSize);
			}

			tbl.setAdapter(_adptIncd);
		} catch (Exception ex) {
			if (_app != null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridIncidencias.",ex);
		}
	}
	
	private String _currentRowGuidInc; 
	private void IncidenciaSeleccionada(String rg) {
		if (rg == null) 
		{
			return;
		}
		try {
				if (rg.equals("")) 
				{
					return;
				}
				
				_currentRowGuidInc = rg;
			
				CargarIncidencia();
			
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.IncidenciaSeleccionada.",e);
		}
	}
	
	private int _currentTipoServicioInc;
	private int  _currentTipInc;
	private int  _currentGrupoTiposIncidencias;
	private Date _currentFechaPrevistaFinInc;
	
	
	/**
	 * When false, the selected RowGuid is kept so CargarIncidencia can refill the form for it. A
	 * tag of "0" marks a button or spinner with no choice.
	 */
	private void LimpiarIncidencia(boolean LimpiarCurrentRowGuidInc){
	
		try{
			if(LimpiarCurrentRowGuidInc){
				_currentRowGuidInc="";
			}
			
			_currentTipoServicioInc=0;
			
			_currentTipInc=0;
			
			_currentGrupoTiposIncidencias=0;
			

			FechaVacia fVacia = new FechaVacia();
			_currentFechaPrevistaFinInc=fVacia.getDate();

			
			ImageButton borrar = (ImageButton) findViewById(R.id.btIncBorrar);
			if (borrar != null) {
				borrar.setEnabled(false);
			}
			
			ImageButton foto = (ImageButton) findViewById(R.id.btIncFoto);
			if (foto != null) {
				foto.setEnabled(false);
			}
		
			Button btnTipoServicio = (Button) findViewById(R.id.BtTipoServicioInc);
			if(btnTipoServicio != null){
				btnTipoServicio.setTag("0");
				btnTipoServicio.setText("Seleccionar Tipo Servicio");
			}
			
			Button btnTipo = (Button) findViewById(R.id.BtTipoInc);
			if(btnTipo != null){
				btnTipo.setTag("0");
				btnTipo.setText("Seleccionar Tipo Incidencia");
			}
			
			Spinner cmbCalifIncd = (Spinner) findViewById(R.id.CmbCalifIncd);
	        if(cmbCalifIncd != null){
		        cmbCalifIncd.setTag("0");
		        
		        cmbCalifIncd.setSelection(0);
	        }
			
	        EditText txtObserv = (EditText) findViewById(R.id.txtIncObserv);
	        if(txtObserv != null){
	        	txtObserv.setText("");
	        }
	        
	        MostrarFechaPrevistaFinIncidencia();
	        
	        EditText txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
			if(txtIncUnidadesReal != null){
				txtIncUnidadesReal.setText("");
			}
	        
			
			
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.LimpiarIncidencia.",ex);
		}
		
	}
	
	private void CargarIncidencia(){
		
		try{

			// The form is cleared first, keeping the selected RowGuid. Any field not matched below
			// keeps its cleared value, such as spinner position 0.
			LimpiarIncidencia(false);
			
			if(_currentRowGuidInc == null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			
			ObjParteServicioIncidencia ObjIncidencia = null;
			
			
			
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias) {
				if(objIn.RowGuid.equals(_currentRowGuidInc)){
					ObjIncidencia=objIn;
					break;
				}
			}
			
			if (ObjIncidencia == null){
				return;
			}
				
			_currentTipoServicioInc=ObjIncidencia.TipoServicio;
			
			_currentTipInc=ObjIncidencia.TipoIncidencia;
			
			_currentGrupoTiposIncidencias=ObjIncidencia.GrupoTiposIncidencias;
			
			_currentFechaPrevistaFinInc=ObjIncidencia.FechaPrevistaFinIncidencia;
			
			
			
			ImageButton borrar = (ImageButton) findViewById(R.id.btIncBorrar);
			if (borrar != null) {
				borrar.setEnabled(true);
			}
			
			ImageButton foto = (ImageButton) findViewById(R.id.btIncFoto);
			if (foto != null) {
				foto.setEnabled(true);
			}
		
			
			
			Button btnTipoiServicio;
			
			Button btnTipo = (Button) findViewById(R.id.BtTipoInc);
			if(btnTipo != null){
				if(ObjIncidencia.TipoIncidencia > 0){
					btnTipo.setTag(String.valueOf(ObjIncidencia.TipoIncidencia));	
					btnTipo.setText(getApp().dbFunc().texto_IncidenciaServicio(ObjIncidencia.TipoServicio,ObjIncidencia.TipoIncidencia,ObjIncidencia.GrupoTiposIncidencias));
				}
				
			}
			
			
			Spinner cmbCalifIncd = (Spinner) findViewById(R.id.CmbCalifIncd);
			if(cmbCalifIncd != null){
				if(cmbCalifIncd.getAdapter() != null){
					final int pos = cmbCalifIncd.getCount();

					for (int i = 0; i < pos; i++) {
						final ObjetoCombo val = (ObjetoCombo) cmbCalifIncd.getAdapter().getItem(i);
						if(ObjIncidencia.CodigoCalificacion==val.getId()){
							cmbCalifIncd.setTag(String.valueOf(ObjIncidencia.CodigoCalificacion));
							cmbCalifIncd.setSelection(i);
							break;
						}
					}
				}
			}
			
			EditText txtObserv = (EditText) findViewById(R.id.txtIncObserv);
	        if(txtObserv != null){
	        	txtObserv.setText(ObjIncidencia.Observaciones);
	        }

			_currentFechaPrevistaFinInc = ObjIncidencia.FechaPrevistaFinIncidencia;
			MostrarFechaPrevistaFinIncidencia();
			
			btnTipoiServicio = (Button) findViewById(R.id.BtTipoServicioInc);
			if(btnTipoiServicio != null){
				if(ObjIncidencia.TipoServicio > 0){
					
					btnTipoiServicio.setTag(String.valueOf(ObjIncidencia.TipoServicio));
					btnTipoiServicio.setText(getApp().dbFunc().texto_TipoServicio(ObjIncidencia.TipoServicio));
					
				}
			}
			
			EditText txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
	        if(txtIncUnidadesReal != null){
	        	txtIncUnidadesReal.setText(Integer.toString(ObjIncidencia.Unidades));
	        }
			
			// The units field is hidden when the incidence has the parts' service type, because
			// units are only checked for other types.
			if(_currentTipoServicioInc==_tipoServicioPartes){
				txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
		        if(txtIncUnidadesReal != null){
		        	txtIncUnidadesReal.setVisibility(View.GONE);
		        }
			}else{
				txtIncUnidadesReal = (EditText) findViewById(R.id.txtIncUnidadesReal);
		        if(txtIncUnidadesReal != null){
		        	txtIncUnidadesReal.setVisibility(View.VISIBLE);
		        }
			}
	
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.CargarIncidencia.",ex);
		}
	}
	
	private void NuevaIncidencia(){
		try{
			
			LimpiarIncidencia(true); 	
		
			// In extended mode with more than one selected part sharing a service type, that type
			// is preselected for the new incidence.
			if(_MostrarParteServicioAmpliado){ 
				if(partesServiciosSeleccionados.size() > 1){
					if(_tipoServicioPartes > 0){
						TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);
					}
				}
			}
		}catch (Exception ex) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.NuevaIncidencia.",ex,true);
		}
	}
	
	
	private void GuardarIncidencia(){
		GuardarIncidencia(0); 		
	}
	
	/**
	 * Needs both a service type and an incidence type above 0. Otherwise it returns without saving
	 * or showing a message.
	 */
	private void GuardarIncidencia(int NumFicheroFoto){
		
		try {
		
			ObjParteServicioIncidencia ObjIncidenciaNueva = null;
			
			if(_objParteServicio.Incidencias == null){
				_objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
			}
			
			if(_currentTipoServicioInc <= 0){
				return;
			}
			
			
			if(_currentTipInc <= 0){
				return;
			}
			
			if(_currentRowGuidInc==null){
				_currentRowGuidInc="";
			}
			
			boolean nofoundInc=false;
			
			// An empty RowGuid means a new incidence. It is created here but only added to
			// Incidencias after the checks below pass.
			if(_currentRowGuidInc==""){
				ObjIncidenciaNueva= new ObjParteServicioIncidencia();
				nofoundInc=true;
			}else{
				for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
			    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
			    		ObjIncidenciaNueva=objIn;
			    	}
			    }
			}
				
			if(ObjIncidenciaNueva != null){
				
				// A new incidence gets a random UUID and the next incidence number. An existing
				// one keeps its RowGuid and NumIncidencia.
				if(ObjIncidenciaNueva.RowGuid.equals("")){
					ObjIncidenciaNueva.RowGuid = UUID.randomUUID().toString();
				}
				
				if(ObjIncidenciaNueva.NumIncidencia == 0 ){
					ObjIncidenciaNueva.NumIncidencia = _objParteServicio.SiguienteNumeroIncidencia();
				}
				
				ObjIncidenciaNueva.TipoServicio=_currentTipoServicioInc;
				
				ObjIncidenciaNueva.GrupoTiposIncidencias=_currentGrupoTiposIncidencias;
				ObjIncidenciaNueva.TipoIncidencia=_currentTipInc;
				
				
				
				if(NumFicheroFoto > 0){
					ObjIncidenciaNueva.NumFichero=NumFicheroFoto;
				}
				
				EditText txtIncUnidadesReal= (EditText) findViewById(R.id.txtIncUnidadesReal);
				if (txtIncUnidadesReal != null) {
					try{
						
						String strNum= txtIncUnidadesReal.getText().toString();
						// Text that is not a number, including an empty field, is stored as 0
						// units. A differing service type then refuses 0 below.
						ObjIncidenciaNueva.Unidades = Integer.parseInt(strNum);
						
					}catch (NumberFormatException e) {
						ObjIncidenciaNueva.Unidades=0;
					}
				}
				
				boolean tipoServIncidenciaIgualPartesServicios;
				if(_currentTipoServicioInc==_tipoServicioPartes){
					tipoServIncidenciaIgualPartesServicios=true;
				}else{
					tipoServIncidenciaIgualPartesServicios=false;
				}
				
				//Si el tipo servicio de la incidencia es diferente al tipo servicio de los partes de servicio
				//se comprueban las unidades disponibles
				if(!tipoServIncidenciaIgualPartesServicios){
					// The units check runs only when the incidence's service type differs from the
					// parts' type. When _tipoServicioPartes is 0, it never matches a saved
					// incidence, because saving needs a type above 0, so the check always runs.
					int UnidadesDisponibles = UnidadesDisponiblesTipoServicio(_objParteServicio,ObjIncidenciaNueva.TipoServicio,ObjIncidenciaNueva.RowGuid);				
					
					// Units must be between 1 and UnidadesDisponibles. For example, 5 units with 3
					// available is refused, and so is 0. When an existing incidence is refused,
					// the fields set above have already been written to it. A new incidence is
					// refused before it is added to the list.
					if(ObjIncidenciaNueva.Unidades>UnidadesDisponibles){
						getApp().MostrarMensajeEmergente(this, "No se puede guardar la incidencia. Unidades:" + String.valueOf(ObjIncidenciaNueva.Unidades) + " Disponibles:" + String.valueOf(UnidadesDisponibles) );
						return;
					}
					if(ObjIncidenciaNueva.Unidades==0){
						getApp().MostrarMensajeEmergente(this, "No se puede guardar la incidencia. Unidades debe ser mayor que cero. Disponibles:" + String.valueOf(UnidadesDisponibles) );
						return;
					}
				}
				
				EditText txtIncObserv= (EditText) findViewById(R.id.txtIncObserv);
				if (txtIncObserv != null) {

					ObjIncidenciaNueva.Observaciones = txtIncObserv.getText().toString();
				}
				
				ObjIncidenciaNueva.FechaPrevistaFinIncidencia=_currentFechaPrevistaFinInc;
				
				Spinner spCalifIn = (Spinner) findViewById(R.id.CmbCalifIncd);
				if (spCalifIn != null) {
					// The rating is read only when the spinner is enabled. Otherwise the incidence
					// keeps its previous CodigoCalificacion.
					if (spCalifIn.isEnabled() && spCalifIn.getSelectedItemPosition() >= 0) {
						ObjetoCombo vCal = (ObjetoCombo) spCalifIn.getItemAtPosition(spCalifIn.getSelectedItemPosition());
						if (vCal != null) {
							ObjIncidenciaNueva.CodigoCalificacion = vCal.getId();
						}
					}
				}
				
				
				if(nofoundInc){
					_objParteServicio.Incidencias.add(ObjIncidenciaNueva);
				}
				
				_currentRowGuidInc=ObjIncidenciaNueva.RowGuid;
				
				
				String txtIncidenciaGlobal="";
				
				// A global incidence resets the whole report. Incidences whose service type
				// differs from the parts' type move to IncidenciasBorradas, those that match get
				// Unidades 0, and products with an empty RowIdServicio get quantity 0 and lose
				// their lots.
				if(existeIncidenciaGlobal(_objParteServicio)){
					txtIncidenciaGlobal= " (Global: Resto de incidencias borradas)";
					
					int TipoServicioIncidencia=_tipoServicioPartes;
					
					// The removals are gathered into a separate list first because removing from
					// Incidencias while the for-each runs over it would throw
					// ConcurrentModificationException.
					List<ObjParteServicioIncidencia> IncidSinServ = new ArrayList<ObjParteServicioIncidencia>();
					
					for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
						if(objIn.TipoServicio!=TipoServicioIncidencia){
							IncidSinServ.add(objIn);
						}else{
							objIn.Unidades=0;
						}
					}
					
					//Incidencias distinta a tipo servicio de la incidencia global las paso a borradas
					for (ObjParteServicioIncidencia objInBorrar : IncidSinServ){
						_objParteServicio.IncidenciasBorradas.add(objInBorrar);
						_objParteServicio.Incidencias.remove(objInBorrar);
					}
					
					//Producto con RowIdServicio en blanco lo pongo a cero
					for (ObjParteServicioProducto objProd : _objParteServicio.Productos){
						
						if(objProd.RowIdServicio.length()==0){
							objProd.Cantidad=0;
							objProd.LotesNumerosSerie.clear();
						}
					}
				}
				
				
				getApp().myToastShort("Incidencia Guardada"+txtIncidenciaGlobal);
				LimpiarIncidencia(true);
				// Incidence changes can alter units and products, so every grid is reloaded, not
				// only the incidences grid.
				CargarGridServicios();
				CargarGridIncidencias();
				CargarGridMaterialesUtilizados();
				CargarGridMaterialesRetirados();
				CargarGridReparaciones();
				
			}
			//Ocultar teclado
			
			
			ActivityDetallePartesServicios.ocultarTeclado(this);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityDetallePartesServicios.GuardarIncidencia.",e);
			getApp().myToastShort("Error Guardar Incidencia");
		}
		
	}
	
	private void BorrarIncidencia(){
		try{
			
			
			if(_currentRowGuidInc==null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			boolean incidenciaBorrada=false;
			
			if(_objParteServicio.Incidencias == null){
				_objParteServicio.Incidencias = new ArrayList<ObjParteServicioIncidencia>();
			}

			ObjParteServicioIncidencia ObjIncidenciaBorrada = null;
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
		    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
		    		ObjIncidenciaBorrada=objIn;
		    		incidenciaBorrada=true;
		    		break;
		    	}
		    }
			
			if(ObjIncidenciaBorrada != null){
				// Deleted incidences move to IncidenciasBorradas instead of being dropped.
				_objParteServicio.IncidenciasBorradas.add(ObjIncidenciaBorrada);
				_objParteServicio.Incidencias.remove(ObjIncidenciaBorrada);
			}
	
			if(incidenciaBorrada){
				getApp().myToastShort(R.string.msg_incidencia_borrada);
				LimpiarIncidencia(true);
				CargarGridServicios();
				CargarGridIncidencias();
				CargarGridMaterialesUtilizados();
				CargarGridMaterialesRetirados();
				CargarGridReparaciones();
			}

		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.BorrarIncidencia.",ex);
		}
	}
	
	
	/**
	 * Leaves the button blank when the date is null or falls in or before 1900.
	 */
	private void MostrarFechaPrevistaFinIncidencia(){
		try{
			
			Button btnFecha = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
			if(btnFecha == null){
				return;
			}else{
				btnFecha.setText(""); 
				
				if(_currentFechaPrevistaFinInc != null){
					Calendar fechaPrevista = Calendar.getInstance();
					fechaPrevista.setTime(_currentFechaPrevistaFinInc);
					if(fechaPrevista.get(Calendar.YEAR) > 1900){
						btnFecha.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_currentFechaPrevistaFinInc));
					}
				}
					
			}
			
		}catch(Exception ex){
			getApp().Log().LogError("Error ActivityDetallePartesServicios.MostrarFechaPrevistaFinIncidencia.",ex);
		}
		
	}
	
	private void setButtonBackGroundColorReadyFechaPrevistaFinIncidencia() {
		final Button buttonfecha = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia); {
			buttonfecha.setBackgroundResource(R.color.white);
		}
	}
	
	private void FotoIncidencia(){
		try{
			
			
			if(_currentRowGuidInc==null){
				return;
			}
			
			if(_currentRowGuidInc.equals("")){
				return;
			}
			
			ObjParteServicioIncidencia IncidenciaAuxiliar = null;
			for (ObjParteServicioIncidencia objIn : _objParteServicio.Incidencias){
		    	if(objIn.RowGuid.equals(_currentRowGuidInc)){
		    		IncidenciaAuxiliar=objIn;
		    		break;
		    	}
		    }
			
			if(IncidenciaAuxiliar==null){
				return;
			}
			
			boolean noFotoIncidencia=true;
			
			// When the incidence's file is in Ficheros, it is shown on the files tab. If
			// NumFichero is 0 or matches no file, a new photo is taken instead.
			if(IncidenciaAuxiliar.NumFichero>0){
				for (ObjParteServicioFichero objPFic : _objParteServicio.Ficheros){
					if(objPFic.NumFichero==IncidenciaAuxiliar.NumFichero){
						_currentNumFl=IncidenciaAuxiliar.NumFichero;
						Spinner spFich = (Spinner) findViewById(R.id.CmbFichero);
						if (spFich != null) {
							if (spFich.getAdapter() != null) {
								final int pos = spFich.getCount();

								for (int i = 0; i < pos; i++) {
									final ObjetoCombo val = (ObjetoCombo) spFich.getAdapter().getItem(i);
				
									if(IncidenciaAuxiliar.NumFichero==val.getId()){
										spFich.setTag(String.valueOf(IncidenciaAuxiliar.NumFichero));
										spFich.setSelection(i);
										noFotoIncidencia=false;
										break;
									}
								}
							}
						}
						
						CargarFichero();

						// Pestaña 5: ficheros
						if (mTabHost != null && mTabHost.getTabWidget().getChildTabViewAt(5).getVisibility()!= View.GONE) {
							mTabHost.setCurrentTab(5);
						}
					
						// The file counts as found even when the spinner has no matching entry, so
						// no new photo is taken.
						noFotoIncidencia=false;
						
						break;
					}
				}
			}else{
				noFotoIncidencia=true;
			}
			
			
			
			if(noFotoIncidencia){
				CapturarFotoIncidencia();
			}else{
				return;
			}
			

		}catch (Exception ex) {
			if(_app != null)
				_app.Log().LogError("Error ActivityDetallePartesServicios.FotoIncidencia.",ex);
		}
	}
	
	
}
