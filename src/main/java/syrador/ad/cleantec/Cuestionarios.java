package syrador.ad.cleantec;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;
import syrador.ad.cleantec.Objetos.ObjetoCombo;

import ch.poole.android.checkbox.IndeterminateCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the controls of a task's questionnaire inside a LinearLayout, one line per question.
 * Every control id is a prefix plus the question or group number, and the listeners get the number
 * back by subtracting the same prefix. The rules object of each loaded form is kept per activity,
 * so the show/hide buttons and spinners can reach it from any view.
 */
public class Cuestionarios {
	// Prefijos de los identificadores de los controles generados para cada pregunta
	private int _prefixLb = 2002000;
	private int _prefixLyPreg = 4004000;
	private int _prefixLyPregLAyud = 4104000;
	private int _prefixBtGpr = 5005000;
	private int _prefixBtGprPadre = 5105000;
	private int _prefixBtPrg = 6006000;
	private int _prefixLyGpr = 7007000;
	private int _prefixLyGprPadre = 7107000;
	private int _prefixLbGpr = 7207000;
	private int _prefixBtPerd = 8008000;
	private int _prefixBtImg = 9009000;
	private int _prefixBtAyuda = 9309000;
	private int _prefixBtFirma = 9409000;
	public static int _prefixBtPlano = 9209000;
	public static int _prefixBtVoz = 9109000;
	private int _prefixBtCBarras = 9509000;
	/**
	 * The answer editor of question n has id _prefixEd + n. For example, question 25 gives
	 * 3003025. The clear-date and barcode buttons store this id in their tag to find their editor.
	 */
	public static int _prefixEd = 3003000;
	public static int _prefixBtLimpiarFecha = 9209001;

    private Dialog _diagResp = null;
    private Dialog _diagPerd = null;
    
	// Reglas del cuestionario cargado en cada actividad (clave: hashCode de la actividad)
	private Map<String, ReglasCuestionarios> _arrayReglas = new HashMap<String, ReglasCuestionarios>();
    /**
     * Numbers of the questions whose spinner has already reported its first selection. It is
     * cleared on every load so that initial selections of the new form do not trigger rules.
     */
    private List<Integer> _cmbInit = new ArrayList<Integer>();
    private List<Integer> _arrayGruposPadre = new ArrayList<Integer>();
    private List<ToggleButton> _arrayBotonesGrupoPadre = new ArrayList<ToggleButton>();
    private List<ToggleButton> _arrayBotonesGrupo = new ArrayList<ToggleButton>();
    /**
     * Reentrancy guard for the show/hide group buttons. Calling setChecked(false) on another
     * button runs that button's listener at once, inside the current one. Only the listener that
     * set this flag collapses the other groups; the nested calls see it set and only show or hide
     * their own group.
     */
    private boolean _botonGrupoSeleccionadoActualizando = false;
    private int _numPreguntasCargadas = 0;
    /**
     * Time in ms when the last load ended. It stays 0 from the start of a load until the end of
     * CargarCuestionario, and spinner listeners treat 0 as "still loading".
     */
    private long _finCargaCuest = 0;
    /**
     * Window in ms after a load during which first spinner selections are still taken as initial.
     * It is reset to 1500 on every load and widened for long questionnaires.
     */
    private long _maxFinCarga = 1500;
    private int _GrupoEstados = 0;
    // Posición del scroll de preguntas
    private ScrollView _scrollPregs = null;
    private int _scrollX = -1;
    private int _scrollY = -1;
	
	CleanTECApp _app = null;
	//Constructor
	public Cuestionarios(CleanTECApp app)
    {  
        _app = app;   
    }
	
	// Número de preguntas del cuestionario que se han cargado en el último formulario
	public int numPreguntasCargadas() {
		return _numPreguntasCargadas;
	}
	
	/**
	 * Full load without forcing a rebuild.
	 */
	public int CargarCuestionario(Activity activity, ObjTarea tarea, LinearLayout lyC)
	{
		return CargarCuestionario(activity, tarea, lyC, false);
	}
	
	/**
	 * Full load; recargar rebuilds even when the same questionnaire is already shown.
	 */
	public int CargarCuestionario(Activity activity, ObjTarea tarea, LinearLayout lyC, boolean recargar)
	{
		return CargarCuestionario(activity, tarea, lyC, recargar, 0);
	}
	
	//Cargar el Cuestionario de la Tarea/Servicio y sus posibles respuestas en un LinearLayout
	//Cada pregunta se carga con un control específico en función de su tipo
	//recargar: vuelve a cargar el cuestionario aunque ya esté cargado
	//grupo: si es > 0 sólo se cargan las preguntas de ese grupo
	public int CargarCuestionario(Activity activity, ObjTarea tarea, LinearLayout lyC, boolean recargar, int grupo)
    {        
		_numPreguntasCargadas = 0;
		int codCuest = 0;
        try
        {
        	//Inicializar
        	_finCargaCuest = 0;
        	_maxFinCarga = 1500;
            if (lyC == null || tarea == null)
            {
                if (tarea != null) tarea.CodCuestionario = 0;
                return 0;
            }

            int codTarea = tarea.CodCuestionario;
            _GrupoEstados = tarea.GrupoEstados;
            //Inicializar los controles desplegables
            _cmbInit = new ArrayList<Integer>();
            boolean existeServicioPendiente = false;
            boolean tieneRespuestasTarea = false;
            ReglasCuestionarios reglas = null;
            // The activity's hash is the key of its rules. A hash of 0 is not used to look up
            // rules.
            if (activity != null && _arrayReglas != null && activity.hashCode() != 0)
            {
            	// Comprobar si ya se ha cargado el cuestionario en esta actividad
            	if (_arrayReglas.containsKey(String.valueOf(activity.hashCode())))
            	{
            		reglas = _arrayReglas.get(String.valueOf(activity.hashCode()));
            		// Si el grupo está cargado no hay que volver a cargarlo
            		if (grupo > 0)
            		{
            			// The group's controls already exist, so nothing is touched and 0 is
            			// returned.
            			if (reglas.GrupoCargado(grupo)) return 0;
            		}
            		else
            		{
            			// A full load always starts from fresh rules, so the previous ones for
            			// this activity are disposed and dropped before the questions are rebuilt.
            			reglas.Dispose();
	            		reglas = null;
	            		_arrayReglas.remove(String.valueOf(activity.hashCode()));
            		}
            	}
            }
            // Cuestionario con las respuestas ya guardadas de la tarea
            if (tarea.idInterno > 0)
            {
            	String sql = " SELECT CodigoCuestionario " + 
   					 	 	 " FROM PDA_Tareas_Respuestas " +
   					 	 	 " WHERE IdTarea = " + String.valueOf(tarea.idInterno);
            	// A task with a saved answer row takes its questionnaire from there.
            	Integer codBD = _app.dbHelp().ExecuteScalar_Int(sql);
            	if (codBD != null)
            	{
            		codCuest = codBD;
            		tieneRespuestasTarea = true;
            	}
            }
            // Servicio pendiente vinculado a la tarea
            if (tarea.NumeroServicio > 0)
            {
            	String sql2 = " SELECT CodigoCuestionario " + 
      				 	 	  " FROM Servicios_Pendientes_Respuestas " +
      				 	 	  " WHERE Serie = '" + tarea.Serie + "' " + 
      					 	  " \tAND Numero = " + String.valueOf(tarea.Numero) +
      					      " \tAND NumeroServicio = " + String.valueOf(tarea.NumeroServicio);
                Integer codBDServ = _app.dbHelp().ExecuteScalar_Int(sql2);
                if (codBDServ != null)
                {
                	// Saved task answers win the code. existeServicioPendiente is still set, so
                	// the questions are read from the pending service.
                	if (!tieneRespuestasTarea) codCuest = codBDServ;
                    existeServicioPendiente = true;
                }
            }
            if (!tieneRespuestasTarea && !existeServicioPendiente) codCuest = codTarea;

            //Asignamos el cuestionario según el tipo de servicio
            if (codCuest <= 0)
            {
            	// The service-type default is used only for a task without saved answers and only
            	// on a normal load. With recargar set, an unresolved code stays 0.
            	if (!tieneRespuestasTarea && tarea.TipoServicio > 0 && !recargar)
            		codCuest = codCuestionario_tipoServ(tarea.TipoServicio);
            	else
            		codCuest = 0;
            }
            //Reglas
            if (codCuest <= 0 && reglas != null) codCuest = reglas.Get_IddCuestionario();

            // Si no hay cuestionario ni respuestas de la tarea no cargamos las preguntas
            if (!tieneRespuestasTarea && codCuest <= 0)
            {
            	//Se eliminan las preguntas que pudiera tener cargadas
            	lyC.removeAllViews();
            	lyC.setTag(R.id.TAG_CUEST_CARGADO, 0);
            	tarea.CodCuestionario = codCuest;
            	return codCuest;
            }

            List<rowTable> dt = null;
            if (existeServicioPendiente)
            {
            	if (grupo > 0)
                	dt = dtPreguntas_ServicioPendiente(codCuest, tarea, grupo);
                else
                	dt = dtPreguntas_ServicioPendiente(codCuest, tarea);
            }
            else
            {
            	if (grupo > 0)
                	dt = dtPreguntas_Servicio(codCuest, tieneRespuestasTarea, tarea.idInterno, grupo);
                else
                	dt = dtPreguntas_Servicio(codCuest, tieneRespuestasTarea, tarea.idInterno);
            }

            if (dt == null || dt.size() <= 0)
            {
                // A full load with no questions clears the form. A group load with no questions
                // leaves the form as it is and returns 0.
                if (grupo <= 0)
                {
                	lyC.removeAllViews();
                	lyC.setTag(R.id.TAG_CUEST_CARGADO, 0);
                	tarea.CodCuestionario = codCuest;
                	return codCuest;
                }
                return 0;
            }            

            //Mostrar Cuestionario
        	if (grupo <= 0)
        	{
            	//Si ya está cargado este cuestionario y no hay que recargarlo salimos
            	if (!(recargar) && lyC.getTag(R.id.TAG_CUEST_CARGADO) != null)
            	{
            		int nCuest = (Integer)lyC.getTag(R.id.TAG_CUEST_CARGADO);
            		if (nCuest == codCuest && nCuest > 0)
            		{
            			return codCuest;
            		}
            	}
        		lyC.removeAllViews();
        		// The tag goes to 0 before the rebuild. If an exception stops the load, the form
        		// stays marked as not loaded and the next call builds it again.
        		lyC.setTag(R.id.TAG_CUEST_CARGADO, 0);
        	}
        	
        	// Los layout se inflan desde la actividad
        	LayoutInflater inflater = null;
            // The activity's inflater is used when there is one; the application's inflater is the
            // fallback.
            if ((activity != null)) inflater = activity.getLayoutInflater();
        	if (inflater == null) inflater = (LayoutInflater) _app.getSystemService(_app.LAYOUT_INFLATER_SERVICE);
        	
        	// Grupos con las preguntas ocultas (true) o visibles (false)
        	SparseBooleanArray arrayPreguntaOculta = new SparseBooleanArray();
        	
        	//Preguntas visibles cargadas para añadir al objeto ReglasCuestionarios
        	List<Integer> arrayVisibles = new ArrayList<Integer>();
        	
        	// Chooses the text of the "no answer" entry in optional spinners: empty when true,
        	// "Ninguno" when false.
        	boolean sinRespVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_PregDesplgSinRespVacio);
        	
        	//Para cuestionarios con muchas preguntas sacamos todas las opciones en una sola consulta
        	SparseArray<List<rowTable>> arrayOpciones = null;
        	// With 200 or more questions, all options are read in one query instead of one query
        	// per spinner. Smaller forms query per question further down.
        	if (dt.size() >= 200)
        	{
        		arrayOpciones = new SparseArray<List<rowTable>>();
        		String sqlO = " SELECT NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion " +
      		  		  		  " FROM Cuestionarios_Opciones " +
      		  		  		  "WHERE CodigoCuestionario = " + String.valueOf(codCuest);
        		sqlO += " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
        		List<rowTable> dtOpc = _app.dbHelp().ExecuteDataRows(sqlO);
        		if (dtOpc != null)
        		{
        			List<rowTable> luOpc = new ArrayList<rowTable>();
        			int pAnt = -1;
        			// Rows are split into one list per question as NumeroPregunta changes. The
        			// rows of one question must come together: if a number appears again later,
        			// put replaces the earlier list for it. Question numbers are taken as
        			// positive, since pAnt starts at -1 and only a positive previous number closes
        			// a list.
        			for (rowTable row : dtOpc)
        			{
        				int pActual = row.getInt("NumeroPregunta");
        				if (pActual != pAnt && pAnt > 0)
        				{
        					arrayOpciones.put(pAnt, luOpc);
        					luOpc = new ArrayList<rowTable>();           					
        				}
        				luOpc.add(row);
        				pAnt = pActual;          				
        			}
        			if (pAnt > 0)
					{
						arrayOpciones.put(pAnt, luOpc);
					}
        		}
        	}
        	
        	// Mostrar el código de la pregunta junto a su texto
        	boolean incluirCodigoPreg = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
        	
        	//Si hay muchas preguntas ampliamos el tiempo máximo de carga
        	if (dt.size() > 100) _maxFinCarga = 1500 + (dt.size()* 6);
        	
        	ArrayList<Integer> arrayGrupos = new ArrayList<Integer>();
        	HashMap<Integer, Boolean> arrayPregsVisibles = new HashMap<Integer, Boolean>();
        	
            //Cargar las preguntas del cuestionario
            int grupoA = 0;
            int grupoPA = 0;
            int preguntaMaestra = 0;
            String gru = "";
            String gruPadre = "";
            for (rowTable rwPreg : dt)
            {	            	
            	int nPreg = rwPreg.getInt("NumeroPregunta");
            	
	            boolean noAplica = false;
	            boolean noPeriod = false;
	            if ((tarea != null))
	            {
	            	// Only the first saved answer for this questionnaire and question is used. A
	            	// question marked as not applicable, or without periodicity, gets no line at
	            	// all.
	            	for (ObjTareaRespuesta resp2: tarea.Respuestas)
	                {
	                    if ((resp2.CodCuestionario == codCuest && resp2.NumPregunta == nPreg))
	                    {
	                    	noAplica = resp2.NoAplica;
	                    	noPeriod = resp2.NoPeriodicidad;
	                        break;
	                    }
	                }
	            }
                
        		// Las preguntas que no aplican o sin periodicidad no se muestran
        		if (noAplica || noPeriod) continue;

            	if (grupo <= 0)
            	{
                	//Comprobar si depende de una pregunta Padre
                	int prePadre = rwPreg.getInt("PreguntaCheckCarga");
                	// Only full loads check the parent question. The first child computes the
                	// parent's visibility and caches it in arrayPregsVisibles, and later children
                	// of the same parent reuse it.
                	if (prePadre > 0)
                	{
                		if (arrayPregsVisibles.containsKey(prePadre))
                		{
                			//Si el padre no es visible la pregunta no se carga
                			if (!arrayPregsVisibles.get(prePadre)) continue;
                		}
                		else
                		{
                			// The child is shown only when the parent's text is exactly "1". The
                			// parent's saved answer overrides RespCargaGrupo; a saved answer that
                			// is null keeps RespCargaGrupo.
                			String TextoRespCarga = rwPreg.getString("RespCargaGrupo");
		                	//Si la pregunta padre tiene respuesta se usa ésta
		                	if (tarea != null)
		                	{
		                		for (ObjTareaRespuesta respPadre : tarea.Respuestas)
		                		{
		                			if (respPadre.CodCuestionario == codCuest && respPadre.NumPregunta == prePadre)
		                			{
		                				if (respPadre.Respuesta != null) TextoRespCarga = respPadre.Respuesta;
		                				break;
		                			}
		                		}
		                	}
		                	if (!TextoRespCarga.equals("1"))
		                	{
		                		arrayPregsVisibles.put(prePadre, false);
		                		continue;
		                	}
		                	else
		                		arrayPregsVisibles.put(prePadre, true);	
                		}	                		
                	}
            	}
            	
            	boolean esformula = false;
            	// Older database versions do not have these columns. In that case grupoA and
            	// preguntaMaestra stay 0 and no question counts as a formula.
            	if (_app.DBVersion() >= 3.481)
            	{
            		grupoA = rwPreg.getInt("NumeroGrupo");
            		preguntaMaestra = rwPreg.getInt("PreguntaMaestra");
            		esformula = !rwPreg.getString("FormulaRespuesta").trim().equals("");
            	}
            	//Grupos padre
            	if (_app.DBVersion() >= 4.23)
            	{
            		grupoPA = rwPreg.getInt("NumeroGrupoPadre");	                		
            		// _arrayGruposPadre belongs to the instance and keeps the parent groups of
            		// earlier loads. The hiding step at the end acts only on those marked hidden
            		// in this load's arrayPreguntaOculta.
            		if (grupoPA > 0 && !_arrayGruposPadre.contains(grupoPA)) _arrayGruposPadre.add(grupoPA);
            	}
            	if (grupoA > 0 && !arrayGrupos.contains(grupoA)) arrayGrupos.add(grupoA);

            	boolean comAvis = rwPreg.getInt("ComentarioOpcional") == 1;
            	boolean codAvis = rwPreg.getInt("CodigoRespuestaOpcional") == 1;
            	boolean perAvis = rwPreg.getInt("PeriodicidadOpcional") == 1;
            	boolean imagenes = rwPreg.getInt("ImagenOpcional") == 1;
            	boolean mostrarPlano = rwPreg.getInt("MostrarPlano") == 1;
            	boolean buscarPorVoz = rwPreg.getInt("BuscarPorVoz") == 1;
            	String lenguajeVoz = rwPreg.getString("LenguajeVoz");
            	String textoAyuda = rwPreg.getString("TextoAyuda");
            	String nulText = rwPreg.getString("NullText");
            	boolean soloLectura = rwPreg.getInt("SoloLectura") == 1;
            	boolean firma = rwPreg.getInt("FirmaOpcional") == 1;
            	boolean codigoBarras = rwPreg.getInt("CodigoBarras") == 1;
            	boolean ayudaEnLinea = rwPreg.getInt("TextoAyudaLinea") == 1;
            	boolean chkProdSerie = rwPreg.getInt("CheckProdNumSerLote") == 1;
            	boolean noModifPer = rwPreg.getInt("NoPeriodDispMovil") == 1;
            	boolean imagenObligatoria = rwPreg.getInt("ImagenObligatoria") == 1;
            	boolean mostrarCodigoOpcion = rwPreg.getInt("MostrarCodigoOpcion") == 1;
            	String tipoProducto = rwPreg.getString("TipoProducto");

            	//Cabecera del grupo padre
            	boolean tieneGrupoPadre = false;
            	if (_app.DBVersion() >= 4.23)
            	{
            		tieneGrupoPadre = !rwPreg.getString("GrupoPadre").equals("");
            		// A parent header is drawn only when the parent group name changes. gru is
            		// also set to the parent name, so a child group with the same name as its
            		// parent gets no separate group header.
            		if (!rwPreg.getString("GrupoPadre").equals(gru) && !rwPreg.getString("GrupoPadre").equals(gruPadre) && !rwPreg.getString("GrupoPadre").equals(""))
            		{
            			gru = rwPreg.getString("GrupoPadre");
            			gruPadre = rwPreg.getString("GrupoPadre");
            			boolean mostrarOcultarPadre = false;
            			boolean ocultasPadre = false;
            			if (_app.DBVersion() >= 3.481)
            			{
            				mostrarOcultarPadre = rwPreg.getInt("MostrarOcultarPadre") == 1;
            				ocultasPadre = rwPreg.getInt("PreguntasOcultasPadre") == 1;
            				// The first question of a group decides whether the group starts
            				// hidden; later rows do not overwrite it.
            				if (arrayPreguntaOculta.indexOfKey(grupoPA) < 0) arrayPreguntaOculta.put(grupoPA, ocultasPadre);
            			}
            			lyC.addView(inflater.inflate(R.layout.cuest_separador1, lyC, false));
            			LinearLayout lyGrupoPadre = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
            			// The parent line gets an id only when the parent group number is
            			// positive.
            			if (rwPreg.getInt("NumeroGrupoPadre") > 0) lyGrupoPadre.setId(_prefixLyGprPadre + rwPreg.getInt("NumeroGrupoPadre"));
            			lyC.addView(lyGrupoPadre);
            			if (mostrarOcultarPadre)
            			{
            				ToggleButton btnGrupoPadre = (ToggleButton) inflater.inflate(R.layout.cuest_mostrar_ocultar, lyGrupoPadre, false);
            				btnGrupoPadre.setId(_prefixBtGprPadre + grupoPA);
            				btnGrupoPadre.setChecked(!ocultasPadre);
            				if (!_arrayBotonesGrupoPadre.contains(btnGrupoPadre)) _arrayBotonesGrupoPadre.add(btnGrupoPadre);
            				btnGrupoPadre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            					@Override
            					public void onCheckedChanged(CompoundButton btn, boolean isChecked)
            					{
            						// The group number is recovered from the button id.
            						int idGrupo = btn.getId() - _prefixBtGprPadre;
            						Activity actividad = _app.getActivity(btn);
            						String act_hash = String.valueOf(actividad.hashCode());
            						ReglasCuestionarios rC = _arrayReglas.get(act_hash);
            						// Sólo el botón pulsado por el usuario comprime el resto de grupos
            						boolean iniciado = false;
            						if (!_botonGrupoSeleccionadoActualizando)
            						{
            							_botonGrupoSeleccionadoActualizando = true;
            							iniciado = true;
            						}
            						if (iniciado && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AutoComprimirGrupos))
            						{
            							for (ToggleButton otroBoton : _arrayBotonesGrupoPadre)
            							{
            								if (otroBoton.getId() != btn.getId())
            								{
            									// This setChecked(false) runs the other button's
            									// listener straight away; the guard keeps it from
            									// collapsing groups again.
            									otroBoton.setChecked(false);
            									rC.MostrarOcultarGrupo(otroBoton.getId() - _prefixBtGprPadre, false, true);
            								}
            							}
            						}
            						if (idGrupo > 0 && actividad != null && _arrayReglas != null && _arrayReglas.containsKey(act_hash))
            						{
            							rC.MostrarOcultarGrupo(idGrupo, isChecked, true);
            						}
            						if (iniciado) _botonGrupoSeleccionadoActualizando = false;
            					}
            				});
            				lyGrupoPadre.addView(btnGrupoPadre);
            			}
            			TextView lbGrupoPadre = (TextView) inflater.inflate(R.layout.cuest_etiqueta, lyGrupoPadre, false);
            			lbGrupoPadre.setText(gruPadre);
            			lbGrupoPadre.setTypeface(Typeface.DEFAULT_BOLD);
            			if (_app.DBVersion() >= 5.19)
            			{
            				//Color en formato "R,G,B"
            				String colorGrupoPadre = rwPreg.getString("ColorGrupoPadre");
            				// The expected format is "R,G,B", for example "0,128,255". A value
            				// without three integers throws, and the outer catch ends the whole
            				// load.
            				if (!colorGrupoPadre.isEmpty())
            				{
            					String[] rgb = colorGrupoPadre.split(",");
            					lbGrupoPadre.setTextColor(Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
            				}
            			}
            			lyGrupoPadre.addView(lbGrupoPadre);
            			lyC.addView(inflater.inflate(R.layout.cuest_separador2, lyC, false));
            		}
            		else
            		{
            			gruPadre = rwPreg.getString("GrupoPadre");
            		}
            	}

            	//Cabecera del grupo
            	if (!rwPreg.getString("Grupo").equals(gru) && !rwPreg.getString("Grupo").equals(""))
            	{
            		gru = rwPreg.getString("Grupo");
            		if (grupoA > 0)
            		{
            			String sqlGr = " SELECT NumeroGrupo FROM Cuestionarios_Grupos WHERE CodigoCuestionario = " + String.valueOf(codCuest) +
            					       " AND NumeroGrupoPadre = " + String.valueOf(grupoA) + " AND NumeroGrupo <> " + String.valueOf(grupoA);
            			_app.dbHelp().ExecuteScalar_Int(sqlGr);
            		}
            		boolean mostrarOcultar = false;
            		boolean ocultas = false;
            		if (_app.DBVersion() >= 3.481)
            		{
            			mostrarOcultar = rwPreg.getInt("MostrarOcultar") == 1;
            			ocultas = rwPreg.getInt("PreguntasOcultas") == 1;
            			if (arrayPreguntaOculta.indexOfKey(grupoA) < 0) arrayPreguntaOculta.put(grupoA, ocultas);
            		}
            		// Under a parent group the separators are left out and a Space indents the
            		// group header under the parent header.
            		if (!tieneGrupoPadre) lyC.addView(inflater.inflate(R.layout.cuest_separador1, lyC, false));
            		LinearLayout lyGrupo = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
            		if (rwPreg.getInt("NumeroGrupo") > 0) lyGrupo.setId(_prefixLyGpr + rwPreg.getInt("NumeroGrupo"));
            		lyC.addView(lyGrupo);
            		if (tieneGrupoPadre) lyGrupo.addView((Space) inflater.inflate(R.layout.cuest_espacio, lyGrupo, false));
            		if (mostrarOcultar)
            		{
            			ToggleButton btnGrupo = (ToggleButton) inflater.inflate(R.layout.cuest_mostrar_ocultar, lyGrupo, false);
            			btnGrupo.setId(_prefixBtGpr + grupoA);
            			btnGrupo.setChecked(!ocultas);
            			if (!_arrayBotonesGrupo.contains(btnGrupo)) _arrayBotonesGrupo.add(btnGrupo);
            			btnGrupo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            				@Override
            				public void onCheckedChanged(CompoundButton btn, boolean isChecked)
            				{
            					// The group number is recovered from the button id.
            					int idGrupo = btn.getId() - _prefixBtGpr;
            					Activity actividad = _app.getActivity(btn);
            					String act_hash = String.valueOf(actividad.hashCode());
            					ReglasCuestionarios rC = _arrayReglas.get(act_hash);
            					// Sólo el botón pulsado por el usuario comprime el resto de grupos
            					boolean iniciado = false;
            					if (!_botonGrupoSeleccionadoActualizando)
            					{
            						_botonGrupoSeleccionadoActualizando = true;
            						iniciado = true;
            					}
            					if (iniciado && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AutoComprimirGrupos))
            					{
            						for (ToggleButton otroBoton : _arrayBotonesGrupo)
            						{
            							if (otroBoton.getId() != btn.getId())
            							{
            								otroBoton.setChecked(false);
            								rC.MostrarOcultarGrupo(otroBoton.getId() - _prefixBtGpr, false, true);
            							}
            						}
            					}
            					if (idGrupo > 0 && actividad != null && _arrayReglas != null && _arrayReglas.containsKey(act_hash))
            					{
            						rC.MostrarOcultarGrupo(idGrupo, isChecked, false);
            					}
            					if (iniciado) _botonGrupoSeleccionadoActualizando = false;
            				}
            			});
            			lyGrupo.addView(btnGrupo);
            		}
            		TextView lbGrupo = (TextView) inflater.inflate(R.layout.cuest_etiqueta, lyGrupo, false);
            		lbGrupo.setId(_prefixLbGpr + rwPreg.getInt("NumeroGrupo"));
            		lbGrupo.setText(gru);
            		lbGrupo.setTypeface(Typeface.DEFAULT_BOLD);
            		if (_app.DBVersion() >= 5.19)
            		{
            			//Color en formato "R,G,B"
            			String colorGrupo = rwPreg.getString("ColorGrupo");
            			// Same "R,G,B" format as the parent colour. A malformed value throws and
            			// the outer catch ends the load.
            			if (!colorGrupo.isEmpty())
            			{
            				String[] rgb = colorGrupo.split(",");
            				lbGrupo.setTextColor(Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
            			}
            		}
            		lyGrupo.addView(lbGrupo);
            		if (!tieneGrupoPadre) lyC.addView(inflater.inflate(R.layout.cuest_separador2, lyC, false));
            	}

            	int obligatorio = rwPreg.getInt("Obligatoria");

            	//Pasamos a la fila las respuestas que ya tenga la tarea
            	if (tarea != null)
            	{
            		// The task's saved values are copied into the row, so the controls below read
            		// a single source. A null answer is stored as the text "NULL": the 3-state
            		// check shows it as indeterminate, numbers show it as empty, and spinners turn
            		// it into -1.
            		for (ObjTareaRespuesta rtRespuesta : tarea.Respuestas)
            		{
            			if (rtRespuesta.CodCuestionario == codCuest && rtRespuesta.NumPregunta == nPreg)
            			{
            				if (rtRespuesta.Respuesta != null)
            					rwPreg.setString("Respuesta", rtRespuesta.Respuesta);
            				else
            					rwPreg.setString("Respuesta", "NULL");
            				if (rtRespuesta.Observaciones != null && !rtRespuesta.Observaciones.equals(""))
            					rwPreg.setString("Observaciones", rtRespuesta.Observaciones);
            				if (rtRespuesta.CodigoRespuesta != null)
            					rwPreg.setString("CodigoRespuesta", rtRespuesta.CodigoRespuesta);
            				if (rtRespuesta.RespuestaMemo != null && !rtRespuesta.RespuestaMemo.equals(""))
            					rwPreg.setString("RespuestaMemo", rtRespuesta.RespuestaMemo);
            				if (rtRespuesta.Periodicidad > 0)
            					rwPreg.setString("Periodicidad", String.valueOf(rtRespuesta.Periodicidad));
            				if (rtRespuesta.NumeroFichero > 0)
            					rwPreg.setString("NumeroFichero", String.valueOf(rtRespuesta.NumeroFichero));
            				if (rtRespuesta.NumeroFicheroFirma > 0)
            					rwPreg.setString("NumeroFicheroFirma", String.valueOf(rtRespuesta.NumeroFicheroFirma));
            				if (rtRespuesta.FormasPlano != null)
            					rwPreg.setString("FormasPlano", rtRespuesta.FormasPlano);
            				break;
            			}
            		}
            	}

                // The line holding all of a question's controls has id _prefixLyPreg + n; hiding
                // it hides the whole question.
                LinearLayout llPregLineaBotones = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
                llPregLineaBotones.setId(_prefixLyPreg + nPreg);
                lyC.addView(llPregLineaBotones); 

                //Etiqueta con Código + Descripción si procede
                String pregCodigo = rwPreg.getString("Codigo");
                TextView lbN = (TextView) inflater.inflate(R.layout.cuest_etiqueta, llPregLineaBotones, false);
                if (incluirCodigoPreg && !pregCodigo.equals(""))		                
                {
                	lbN.setText(pregCodigo + " - " + rwPreg.getString("Pregunta"));
                }
                else
                	lbN.setText(rwPreg.getString("Pregunta"));		      	                
                lbN.setId(_prefixLb + nPreg);
                int nivel = rwPreg.getInt("NivelTabulacion");
                // Each tabulation level adds 10 px of left padding. For example, level 2 adds 20
                // px.
                lbN.setPadding(lbN.getTotalPaddingLeft() + nivel * 10, 0, 0, 0);
                llPregLineaBotones.addView(lbN);
                
                if (imagenObligatoria && imagenes)
                {
                	// The tag marks a line whose question has a mandatory image.
                	llPregLineaBotones.setTag(R.id.TAG_IMAGEN_OBLIG, "1");
                }
               
                //Las preguntas de los grupos ocultos se ocultan, salvo la pregunta maestra
                if (arrayPreguntaOculta.indexOfKey(grupoA) >= 0)
                {
                	if (arrayPreguntaOculta.get(grupoA))
                	{
                		if (nPreg != preguntaMaestra) llPregLineaBotones.setVisibility(View.GONE);
                	}
                	else
                	{
            			arrayVisibles.add(nPreg);
                	}
                }
                else
            	{
        			arrayVisibles.add(nPreg);
            	}	

                int tipoPreg = rwPreg.getInt("TipoPregunta");
                // Type 11 gets no answer control, but the label, the help and the extra buttons
                // are still added.
                if (tipoPreg != 11)
                {
                switch (tipoPreg)
                {
                    case 0: // CheckBox
                    	CheckBox check = null;
                        check = (CheckBox) inflater.inflate(R.layout.cuest_checkbox, llPregLineaBotones, false);
                        if (esformula || soloLectura) check.setEnabled(false);

                        check.setText(_app.getResources().getString(R.string.lb_si));
                        check.setId(_prefixEd + nPreg);
                        String respCheck = rwPreg.getString("Respuesta");
                        // Only "1", "T", "True" and "Y" mean checked. Any other text, including
                        // "NULL", leaves the box unchecked.
                        if (respCheck.equals("1") || respCheck.equals("T") || respCheck.equals("True") || respCheck.equals("Y"))
                        {
                            check.setChecked(true);
                        }

                        llPregLineaBotones.addView(check);
                        break;
                    	
                    case 1: // Check3: Sí - No - Sin respuesta
                    	IndeterminateCheckBox check3 = null;
                    	check3 = (IndeterminateCheckBox) inflater.inflate(R.layout.cuest_checkbox_indeterminate, llPregLineaBotones, false);
	                    if (esformula || soloLectura) check3.setEnabled(false);

	                    check3.setText(_app.getResources().getString(R.string.lb_si));
	                    check3.setId(_prefixEd + nPreg);
	                    String respCheck3 = rwPreg.getString("Respuesta");
	                    if (respCheck3.equals("1") || respCheck3.equals("T") || respCheck3.equals("True") || respCheck3.equals("Y"))
	                    {
	                        check3.setChecked(true);
	                    }
	                    else if (respCheck3.toUpperCase().equals("NULL"))
	                    {
	                    	check3.setIndeterminate(true);
	                    }

	                    llPregLineaBotones.addView(check3);
	                    break;
                        	
                    case 2: // Texto, o desplegable de productos si tiene tipo de producto
                    	if (tipoProducto.equals(""))
                    	{
                    		EditText editLine = (EditText) inflater.inflate(R.layout.cuest_edittext, llPregLineaBotones, false);
		                    if (esformula || soloLectura)
		                    	editLine.setEnabled(false);
		                    else if (chkProdSerie)
		                    {
		                    	editLine.setTag(-99, "CheckProdNumSerLote");
		                    	editLine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		                    		
			                        @Override
			                        public void onFocusChange(View v, boolean hasFocus)
			                        {
			                            if ((!hasFocus))
			                            {
			                                EditText campoActual = (EditText) v;
			                                //Comprobar el número de serie/lote si hay texto
			                                if (!campoActual.getText().toString().equals(""))
			                                {
			                                	// The serial or lot number is checked when the field
			                                	// loses focus, and only if it has text.
			                                	ExisteProdNumSerieLote(campoActual);
			                                }
			                            }
			                        }
			                    });
							}
		                	
		                    editLine.setSelectAllOnFocus(true);
		                    // Text answers are limited to 255 characters.
		                    editLine.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
		                    editLine.setId(_prefixEd + nPreg);
		                    editLine.setText(rwPreg.getString("Respuesta"));
		                    if (!nulText.equals("")) editLine.setHint(nulText);
		                    llPregLineaBotones.addView(editLine);
                    	}
                    	else
                    	{
                    		SearchableSpinner editCombo = (SearchableSpinner) inflater.inflate(R.layout.cuest_combobox_searchable, llPregLineaBotones, false);
                    		editCombo.setTitle(_app.getResources().getString(R.string.lb_seleccionar_respuesta));
                    		editCombo.setPositiveButton("OK");
                    		
		                    if (esformula || soloLectura)
		                    	editCombo.setEnabled(false);
								
		                    editCombo.setId(_prefixEd + nPreg);

		                    String respCombo = rwPreg.getString("Respuesta");
		                	// The answer holds the product code, and the spinner items are
		                	// identified by CodigoInterno, so the code is converted before it is
		                	// matched.
		                	int intRespuestaCombo = _app.dbFunc().codigoInterno_Producto(respCombo);
							
	                        //Array de Opciones
	                        LinkedList<ObjetoCombo> lObjCampos = new LinkedList<ObjetoCombo>();
	                        // Optional questions start with an empty or "Ninguno" entry with id 0.
	                        // Mandatory questions only get an empty entry, with id -1, when the
	                        // internal code is -1, so the spinner does not open on a real product.
	                        if (obligatorio != 1)
	                        {
	                        	if (sinRespVacio)
	                            	lObjCampos.add(new ObjetoCombo(0, ""));
	                            else
	                            	lObjCampos.add(new ObjetoCombo(0, "Ninguno"));
	                        }
	                        else if (intRespuestaCombo == -1)
	                        {
	                        	lObjCampos.add(new ObjetoCombo(-1, ""));
	                        }
	                        
	                        List<rowTable> rs_CampoCombo = dtProductos(tipoProducto);
	                        if (rs_CampoCombo != null)
	                        {
	                            for (rowTable rwItem : rs_CampoCombo)
	                            {
                            		String textItemCombo = rwItem.getString("Descripcion");
                            		if (mostrarCodigoOpcion)
		                            {
		                        		textItemCombo = rwItem.getString("Codigo") + " - " + textItemCombo;		                        		
		                            }
	                        		lObjCampos.add(new ObjetoCombo(rwItem.getInt("CodigoInterno"), textItemCombo, rwItem.getString("Codigo")));
	                            }
	                        }		                                                 		                    
	                               
							ArrayAdapter<ObjetoCombo> arrayAdapterCampo = new ArrayAdapter<ObjetoCombo>(activity, R.layout.spinner_item, lObjCampos);
	                	    editCombo.setAdapter(arrayAdapterCampo);
	                	    editCombo.setSelected(false);                    

	                	    if (intRespuestaCombo > 0)
	                	    {
	                	        for (int i0 = 0; i0 < editCombo.getCount(); i0++)
	                	        {
	                	            if (intRespuestaCombo == arrayAdapterCampo.getItem(i0).getId())
	                	            {
	                	                // The tag holds the selected id as text. It is set before
	                	                // setSelection, so it is correct even if the first
	                	                // selection event is swallowed.
	                	                editCombo.setTag(String.valueOf(intRespuestaCombo));
	                	                editCombo.setSelection(i0, false);
	                	                break;
	                	            }
	                	        }
	                	    }
	                	    
	                	    // The listener is attached only once per spinner.
	                	    if (editCombo.getOnItemSelectedListener() == null)
	                	    {
	                	    	editCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	                	            @Override
	                	            public void onItemSelected(AdapterView<?> arg0, View view, int i, long arg3)
	                	            {
	                	                if (arg0.getItemAtPosition(i) == null) 
	                	                { 
	                	                	return; 
	                	                }

	                	                String valor = String.valueOf(((ObjetoCombo) arg0.getItemAtPosition(i)).getId());
	                	                arg0.setTag(valor);
	                	                int idPreg = arg0.getId() - _prefixEd;

	                	                if ((view != null) && (view instanceof TextView))
	                	                {
	                	                    TextView etiq = (TextView)view;
	                	                    // The item view's tag marks whether this spinner's
	                	                    // selected view has been seen before. A null tag means
	                	                    // first sight: it is set to "" and the start-of-load
	                	                    // check runs. A non-null tag means the view was
	                	                    // already handled, so only the text is shrunk to one
	                	                    // line at 14 dip.
	                	                    if ((etiq.getTag() != null))
	                	                    {
	                	                        if (!((etiq.getText().toString().equals(""))))
	                	                        {
	                	                            etiq.setSingleLine(true);
	                	                            etiq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	                	                        }
	                	                    }
	                	                    else
	                	                    {
	                	                        etiq.setTag("");
	                	                        //Durante la carga del cuestionario no se lanzan las reglas
	                	                        if (!ArrayContains(_cmbInit, idPreg))
	                	                        {
	                	                            _cmbInit.add(idPreg);
	                	                            // The first selection a spinner reports is the one
	                	                            // the spinner makes by itself after layout, not a
	                	                            // user choice. It is swallowed while the load is
	                	                            // still running (_finCargaCuest is 0) or within
	                	                            // _maxFinCarga ms after it ends. With the default
	                	                            // 1500 ms, an event 1000 ms after the load is
	                	                            // ignored; one 2000 ms after falls through, and
	                	                            // because the question is now in _cmbInit, the rules
	                	                            // run.
	                	                            if (_finCargaCuest <= 0 || System.currentTimeMillis() - _finCargaCuest <= _maxFinCarga) { return; }
	                	                        }
	                	                    }
	                	                }
										
	                	                // A question not yet in _cmbInit has had no selection seen
	                	                // before, so it is only recorded and the rules are
	                	                // skipped. On EsTabletZk devices the rules run even for
	                	                // that first event.
	                	                if (!ArrayContains(_cmbInit, idPreg) && !(_app.EsTabletZk()))
	                	                {
	                	                    _cmbInit.add(idPreg);
	                	                }
	                	                else
	                	                {
	                	                	Activity actividad = _app.getActivity(arg0);
                                        	if (actividad != null && _arrayReglas != null)
                                        	{
                                        		String act_hash = String.valueOf(actividad.hashCode());
                                        		if (_arrayReglas.containsKey(act_hash))
                                        		{
                                        			ReglasCuestionarios rC = _arrayReglas.get(act_hash);
                                        			rC.control_pregunta_EditValueChanged(arg0.getId() - _prefixEd);
                                        		}
                                        	}
	                	                }
	                	            }
									
	                	            @Override
	                	            public void onNothingSelected(AdapterView<?> arg0)
	                	            {
	                	                arg0.setTag("");
	                	            }
	                	        }); 
	                	    } 
	                	    
	                	    llPregLineaBotones.addView(editCombo);
                    	}	                    	                   
                        break;
                        
                    case 12: // memo
                        EditText campoMemo = null;
                        campoMemo = (EditText) inflater.inflate(R.layout.cuest_editmemo, llPregLineaBotones, false);
                        if (esformula || soloLectura) campoMemo.setEnabled(false);

                        campoMemo.setSelectAllOnFocus(true);
                        // Memo answers are limited to 2000 characters.
                        campoMemo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2000) });

                        campoMemo.setId(_prefixEd + nPreg);
                        campoMemo.setText(rwPreg.getString("Respuesta"));
	      
                        // A non-empty RespuestaMemo replaces the short answer. ValorDefectoMemo is
                        // used only when the row has no RespuestaMemo value at all, not when that
                        // value is empty.
                        if (rwPreg.getString("RespuestaMemo", null) != null)
                        {
                        	if (!(rwPreg.getString("RespuestaMemo").equals("")))
	                        {
                    			campoMemo.setText(rwPreg.getString("RespuestaMemo"));
	                        }
                        }
	                    else
	                    {
	                    	//Valor por defecto
	                    	if (rwPreg.getString("ValorDefectoMemo", null) != null)
	                        {
	                    		if (!(rwPreg.getString("ValorDefectoMemo").equals("")))
		                        {
                        			campoMemo.setText(rwPreg.getString("ValorDefectoMemo"));
		                        }
	                        }
	                    }
	                    
                        if (!nulText.equals("")) campoMemo.setHint(nulText);
                        llPregLineaBotones.addView(campoMemo);                            
                        break;
		                        
		            case 6:  // Numerico Entero
		                EditText campoEntero = null;
		                campoEntero = (EditText) inflater.inflate(R.layout.cuest_nm_entero, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoEntero.setEnabled(false);

		                campoEntero.setSelectAllOnFocus(true);
		                campoEntero.setId(_prefixEd + nPreg);
		               	// "NULL" shows an empty field. Any other value goes through getInt.
		               	if (rwPreg.getString("Respuesta").equals("NULL"))
		                {
		                    campoEntero.setText("");
		                }
		                else
		                {
		                    campoEntero.setText(String.valueOf(rwPreg.getInt("Respuesta")));
		                }
		                
		                if (!nulText.equals("")) campoEntero.setHint(nulText);
		                //Las teclas de volumen suman o restan uno
		                campoEntero.setOnKeyListener(new View.OnKeyListener() {
		                	@Override
		                    public boolean onKey(View v, int keyCode, KeyEvent event)
		                    {
		                        EditText campoActual = null; 
		                        Integer valorActual = null; 
		                        if ((v instanceof EditText)) {
		                        	campoActual = (EditText) v;
		                            // An empty field counts as 0, so volume up on an empty field
		                            // gives "1". Only ACTION_DOWN changes the value and consumes
		                            // the key; the key-up event is passed on.
		                            valorActual = campoActual.getText().toString().equals("") ? 0 : Integer.valueOf(campoActual.getText().toString());
		                        }
		                        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		                        {
		                            if ((event.getAction() == KeyEvent.ACTION_DOWN))
		                            {
		                            	if (campoActual != null)
		                            	{		            			                   	                            	
		                            		campoActual.setText(String.valueOf(valorActual - 1));
		                            	}
				     		            return true;
		                            }
		                            return false;
		                        }
		                        else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		                        {
		                            if ((event.getAction() == KeyEvent.ACTION_DOWN))
		                            {		            			                   	                            	
		                            	if (campoActual != null)
		                            	{		            			                   	                            	
		                            		campoActual.setText(String.valueOf(valorActual + 1));
		                            	}
				     		            return true;
		                            }
		                            return false;
		                        }
		                        return false;
		                    }
		                });
		                
		                //Validar el rango del entero
		                if (!(rwPreg.getString("ValorMinimo").equals("")) && !(rwPreg.getString("ValorMaximo").equals("")))
		                {
		                	try 
            				{
		                        int valMin = rwPreg.getInt("ValorMinimo");
		                        int valMax = rwPreg.getInt("ValorMaximo");
		                        campoEntero.setOnFocusChangeListener(new OnFocusChangeListenerMinInt(_app, valMin));
		                        campoEntero.setFilters(new InputFilter[] { new FilterIntegerMinMax(valMin, valMax)});
            				}
		                	catch (Exception ex)
		                	{
		                	}
		                }
		                llPregLineaBotones.addView(campoEntero);
		                break;
		                        
		            case 7:  // Numerico Double
		                EditText campoDouble = null;
		                campoDouble = (EditText)inflater.inflate(R.layout.cuest_nm_decimal, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoDouble.setEnabled(false);

		                campoDouble.setSelectAllOnFocus(true);
		                campoDouble.setId(_prefixEd + nPreg);
		                if (!nulText.equals("")) campoDouble.setHint(nulText);
		                if (rwPreg.getString("Respuesta").equals("NULL"))
		                {
		                    campoDouble.setText("");
		                }
		                else if (!rwPreg.getString("Respuesta").equals(""))
		                {
		                	try 
            				{
	                			// A decimal comma is turned into a point before parsing, and
	                			// Double formatting makes it canonical. For example, "3,5" shows
	                			// "3.5" and "2" shows "2.0". An unparseable value leaves the field
	                			// empty.
	                			String valor = String.valueOf(Double.valueOf(rwPreg.getString("Respuesta").replace(",", ".")));
	                			campoDouble.setText(valor);
            				}
		                	catch (Exception ex)
		                	{
		                	}
		                }
		               
		                //Validar el rango del decimal
		                if (!(rwPreg.getString("ValorMinimo").equals("")) && !(rwPreg.getString("ValorMaximo").equals("")))
		                {
		                	try 
            				{				                    		
		                    	// The bounds also accept a decimal comma. For example, "0,5" is
		                    	// read as 0.5.
		                    	double valMin = Double.valueOf(rwPreg.getString("ValorMinimo").replace(",", "."));
	                			double valMax = Double.valueOf(rwPreg.getString("ValorMaximo").replace(",", "."));
		                        campoDouble.setOnFocusChangeListener((new OnFocusChangeListenerMinDouble(_app, valMin)));
		                        campoDouble.setFilters(new InputFilter[] { new FilterDoubleMinMax(valMin, valMax)});
            				}
		                	catch (Exception ex)
		                	{
		                	}
		                }
		                llPregLineaBotones.addView(campoDouble);
		                break;
		                        
		            case 8:  // Desplegable
		                Spinner selPregunta = null;
		                int nCountOpc = numeroOpciones_Pregunta(codCuest, nPreg);
		                //Con más de 20 opciones el desplegable permite buscar
		                if (nCountOpc <= 20)
		                {
		                	selPregunta = (Spinner) inflater.inflate(R.layout.cuest_combobox, llPregLineaBotones, false);
		                }		                		
		                else
		                {	    	        	    	    	                
		                	SearchableSpinner selBuscable = (SearchableSpinner) inflater.inflate(R.layout.cuest_combobox_searchable, llPregLineaBotones, false);
		                	selPregunta = selBuscable;
		                	selBuscable.setTitle(_app.getResources().getString(R.string.lb_seleccionar_respuesta));
		                	selBuscable.setPositiveButton("OK");			                		
		                }
				            
		                if (esformula || soloLectura) selPregunta.setEnabled(false);
		                selPregunta.setId(_prefixEd + nPreg);
		                                
		                //Valor marcado: -1 si la respuesta es NULL
		                int valRespuesta = 0;
                        if (!rwPreg.getString("Respuesta").equals(""))
                        {
                        	if (rwPreg.getString("Respuesta").toUpperCase(Locale.FRANCE).equals("NULL"))
                        	{
                        		valRespuesta = -1;
                        	}
                        	else if (_app.isNumeric(rwPreg.getString("Respuesta")))
                        	{
                        		valRespuesta = rwPreg.getInt("Respuesta");
                        	}
                        }
                        
            			//Array de Opciones
                        LinkedList<ObjetoCombo> lwc = new LinkedList<ObjetoCombo>();
                        if (obligatorio != 1)
                        {		                            	
                        	if (sinRespVacio)
                            	lwc.add(new ObjetoCombo(0, ""));
                            else
                            	lwc.add(new ObjetoCombo(0, "Ninguno"));
                        }
                        else if (valRespuesta == -1)
                        {
                        	lwc.add(new ObjetoCombo(-1, ""));
                        }
                        
                        List<rowTable> dtOpc = null;
                        // When the options were preloaded, a question missing from the map gets no
                        // options and no query is run for it.
                        if (arrayOpciones == null)
                        	dtOpc = dtOpciones_Pregunta(codCuest, nPreg);
                        else if (arrayOpciones.indexOfKey(nPreg) >= 0)
                        	dtOpc = arrayOpciones.get(nPreg);
                        
                        if (dtOpc != null)
			            {                       
                           for (rowTable rwOpc : dtOpc)
                           {
                        	   String textOpc = rwOpc.getString("TextoOpcion");
                        	   if (mostrarCodigoOpcion)
                        	   {
                        		   textOpc = rwOpc.getString("Codigo") + " - " + textOpc;		                        		
                        	   }

                        	   // Spinner items are identified by NumeroOpcion, which is what the
                        	   // selection listener stores in the tag.
                        	   lwc.add(new ObjetoCombo(rwOpc.getInt("NumeroOpcion"), textOpc, rwOpc.getString("Codigo")));
			               }
                        }
	      
			            ArrayAdapter<ObjetoCombo> lObjCombo = new ArrayAdapter<ObjetoCombo>(activity, R.layout.spinner_item, lwc);
			            selPregunta.setAdapter(lObjCombo);
			            selPregunta.setSelected(false);			            
			            
			            //Marcar la respuesta
			            if (valRespuesta > 0)
			            {
			                 for (int i = 0; i < selPregunta.getCount(); i++)
			                 {
			                     if (valRespuesta == lObjCombo.getItem(i).getId())
			                     {
			                         selPregunta.setTag(String.valueOf(valRespuesta));
			                         selPregunta.setSelection(i, false);
			                         break;
			                     }
			                 }
			            }
			            //Con -1 en el TAG la pregunta obligatoria queda sin contestar
			            else if (valRespuesta == -1)
			            {
			            	// The tag is -1 even when the list has no -1 entry, as happens for
			            	// optional questions.
			            	selPregunta.setTag(String.valueOf(valRespuesta));
			                
			                for (int i = 0; i < selPregunta.getCount(); i++)
			                {
			                    if (valRespuesta == lObjCombo.getItem(i).getId())
			                    {
			                        selPregunta.setSelection(i, false);
			                        break;
			                    }
			                }
			            }
	                
			            if (selPregunta.getOnItemSelectedListener() == null)
			            {
			                selPregunta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			                    @Override
			                    public void onItemSelected(AdapterView<?> arg0, View view, int i, long arg3)
			                    {
			                        if (arg0.getItemAtPosition(i) == null) { return; }

			                        String valor = String.valueOf(((ObjetoCombo) arg0.getItemAtPosition(i)).getId());
			                        arg0.setTag(valor);
			                        int idPreg = arg0.getId() - _prefixEd;

			                        if (view != null && (view instanceof TextView))
			                        {
			                            TextView cmb = (TextView) view;
										if ((cmb.getTag() != null))
										{
											if (!(cmb.getText().toString().equals("")))
											{
												cmb.setSingleLine(true);
												cmb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);														
											}
										}
			                            else
			                            {
			                                cmb.setTag("");
			                                //Durante la carga del cuestionario no se lanzan las reglas
			                                if (!ArrayContains(_cmbInit, idPreg))
			                                {
			                                    _cmbInit.add(idPreg);
			                                    // Same rule as the product spinner. The first event
			                                    // of each spinner is recorded in _cmbInit and
			                                    // dropped while loading or within _maxFinCarga ms of
			                                    // the end of the load. An event that arrives later
			                                    // falls through and runs the rules.
			                                    if (_finCargaCuest <= 0 || System.currentTimeMillis() - _finCargaCuest <= _maxFinCarga) return;
			                                }
			                            }
			                        }

			                        // Recording without running rules happens only for a
			                        // question's first event, and never on EsTabletZk devices.
			                        // Every later event reaches control_pregunta_EditValueChanged
			                        // through the rules stored for this activity.
			                        if (!ArrayContains(_cmbInit, idPreg) && !_app.EsTabletZk())
			                        {
			                            _cmbInit.add(idPreg);
			                        }
			                        else
			                        {
	                                	Activity actividad = _app.getActivity(arg0);
	                                	if (actividad != null && _arrayReglas != null)
	                                    {
	                                		String act_hash = String.valueOf(actividad.hashCode());
	                                		if (_arrayReglas.containsKey(act_hash))
	                                		{
	                                			ReglasCuestionarios rC = _arrayReglas.get(act_hash);
	                                			rC.control_pregunta_EditValueChanged(arg0.getId() - _prefixEd);
	                                		}
	                                    }
			                        }
			                    }

			                    @Override
			                    public void onNothingSelected(AdapterView<?> arg0)
			                    {
			                        arg0.setTag("");
			                    }
			                });
			            }
			            
			            llPregLineaBotones.addView(selPregunta);
		                break;            
		            case 3:  // Fecha
		            case 4:  // FechaHora
		            case 5:  // Hora
		            	String valorFecha = rwPreg.getString("Respuesta");
		            	// A null column counts as no answer, just like the text "NULL".
		            	if (rwPreg.IsNull("Respuesta")) valorFecha = null;

		                Button campoFecha = (Button) inflater.inflate(R.layout.cuest_datetime, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoFecha.setEnabled(false);

		                campoFecha.setId(_prefixEd + nPreg);
		                
		                // Formats by type: 3 uses dd/MM/yyyy, 4 uses dd/MM/yyyy HH:mm and 5 uses
		                // HH:mm. The same pattern reads the saved text and writes the button text.
		                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
		                if (tipoPreg == 4)
		                	df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
		                else if (tipoPreg == 5)
		                	df = new SimpleDateFormat("HH:mm", Locale.FRANCE);

		                //Sin respuesta se muestra la fecha actual
		                Date dateValor = new Date();
		                // A missing or "NULL" answer leaves the button empty. Only an empty text
		                // shows the current date.
		                if (valorFecha == null)
		                {				                		
		                	campoFecha.setText("");
		                }
		                else if (valorFecha.trim().toUpperCase(Locale.FRANCE).equals("NULL"))
		                {
		                	campoFecha.setText("");
		                }
		                else if (!valorFecha.equals(""))
		                {
		                	try 
		                	{
		                		// If the saved text does not parse with the pattern for the type,
		                		// the current date and time are shown instead.
		                		dateValor = df.parse(valorFecha);
		                	}			                	
		                	catch (Exception ex)
			                {
		                	}

		                	campoFecha.setText(df.format(dateValor));
		                }
		                else
		                {
		                	campoFecha.setText(df.format(dateValor));				                		
		                }

	                    // The picker opened depends on the type: date (3), time (5) or date and
	                    // time (4).
	                    if (tipoPreg == 3)
		                {
	                		campoFecha.setOnClickListener(new View.OnClickListener() {

	        					@Override
	        					public void onClick(View v) 
	        					{
	        						new DialgoFecha((Button) v);
	        						setButtonBackgroundColorReadyEmpleado(((Button)v));
	        					}
	        				});				                	
		                }
		                else if (tipoPreg == 5) // Hora
		                {
	                		campoFecha.setOnClickListener(new View.OnClickListener() {

	        					@Override
	        					public void onClick(View v) 
	        					{
	        						new DialgoHora((Button) v);
	        						setButtonBackgroundColorReadyEmpleado(((Button)v));
	        					}
	        				});	               
		                }
		                else if (tipoPreg == 4) // DateTime
		                {
	                		campoFecha.setOnClickListener(new View.OnClickListener() {

	        					@Override
	        					public void onClick(View v) 
	        					{
	        						new DialgoFechaHora((Button) v);
	        						setButtonBackgroundColorReadyEmpleado(((Button)v));
	        					}
	        				});	 	                		
		                }

		                llPregLineaBotones.addView(campoFecha);
		             
	                    //Botón para borrar la fecha de la pregunta
	                    ImageButton imgLimpiarFecha = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);
	                    imgLimpiarFecha.setId(_prefixBtLimpiarFecha + nPreg);
	                    // The tag holds the id of this question's date button, so the clear button
	                    // can find it in the activity.
	                    imgLimpiarFecha.setTag(_prefixEd + nPreg);
	                    imgLimpiarFecha.setImageResource(R.drawable.empty);
	                    imgLimpiarFecha.setOnClickListener(new View.OnClickListener() {

		        		   		@Override
		        		   		public void onClick(View v) 
	                    	   	{	                    	   		
	                    	   		ImageButton btnFecha = (ImageButton) v;
	                    	   		if (btnFecha.getTag() != null && !btnFecha.getTag().toString().equals("") && _app.isNumeric(btnFecha.getTag().toString()))
	                    	   		{
	                    	   			Button btnFecha2 = (Button) activity.findViewById(Integer.parseInt(btnFecha.getTag().toString()));
	                    	   			if (btnFecha2 != null)
	                    	   			{
	                    	   				// Only enabled buttons are cleared, so formula and
	                    	   				// read-only dates keep their value.
	                    	   				if (btnFecha2.isEnabled()) btnFecha2.setText("");
	                    	   			}
	                    	   		}                    	   		
	                    	   	}			        		   	
	                        }); 
	                    llPregLineaBotones.addView(imgLimpiarFecha);
		                break;
		        }
                }

                //Texto de ayuda: botón en la línea de la pregunta o texto en una línea aparte
                if (!textoAyuda.trim().equals(""))
                {
                	ImageButton btnAyuda = null;
                	LinearLayout lyPregAyuda = null;
                	if (!ayudaEnLinea)
                	{
                		btnAyuda = (ImageButton) inflater.inflate(R.layout.cuest_bt_ayuda, llPregLineaBotones, false);
                	}
                	else
                	{
                		lyPregAyuda = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
                		lyPregAyuda.setId(_prefixLyPregLAyud + nPreg);
                		// The separate help line copies the question line's visibility, so it
                		// starts hidden when its question is hidden.
                		lyPregAyuda.setVisibility(llPregLineaBotones.getVisibility());
                		lyC.addView(lyPregAyuda);
                		btnAyuda = (ImageButton) inflater.inflate(R.layout.cuest_bt_ayuda, lyPregAyuda, false);
                	}
                	btnAyuda.setId(_prefixBtAyuda + nPreg);
                	// The help text travels in the tag; the dialog receives the button.
                	btnAyuda.setTag(textoAyuda);
                	btnAyuda.setImageResource(R.drawable.ico_information);
                	if (!ayudaEnLinea)
                	{
                		btnAyuda.setOnClickListener(new View.OnClickListener() {

                			@Override
                			public void onClick(View v)
                			{
                				CrearDialogoAyuda(v);
                			}
                		});
                		llPregLineaBotones.addView(btnAyuda);
                	}
                	else
                	{
                		lyPregAyuda.addView(btnAyuda);
                		TextView lbAyuda = (TextView) inflater.inflate(R.layout.cuest_etiqueta, lyPregAyuda, false);
                		lbAyuda.setText(textoAyuda);
                		lbAyuda.setTypeface(null, Typeface.ITALIC);
                		lyPregAyuda.addView(lbAyuda);
                	}
                }
		                                                                                            
                //Añadir observaciones (si procede)
                if (comAvis || codAvis)
                {
                	// The comment dialog reads and updates this InfoRespuesta through the button's
                	// tag.
                	InfoRespuesta data = this.new InfoRespuesta();				                	
                	data.Observaciones = rwPreg.getString("Observaciones");
                	data.CodigoRespuesta = rwPreg.getString("CodigoRespuesta");

                	ImageButton btnPreg = (ImageButton) inflater.inflate(R.layout.cuest_bt_comment, llPregLineaBotones, false);				                	
                	btnPreg.setId(_prefixBtPrg + nPreg);
                	btnPreg.setTag(data);
                    // The grey icon means there is neither a comment nor an answer code.
                    if ((data.Observaciones.equals("") && data.CodigoRespuesta.equals("")))
                    {
                        btnPreg.setImageResource(R.drawable.comment_02b);
                    }
                    else
                    {
                        btnPreg.setImageResource(R.drawable.comment_02);
                    }
                    
                    // The flags passed to the dialog follow which of comment and code this
                    // question allows.
                    if (comAvis && codAvis)
        		   	{
        		   		btnPreg.setOnClickListener(new View.OnClickListener() {

	        					@Override
	        					public void onClick(View v) 
	        					{
	        						CrearDialogoRespuesta(v, true, true);
	        					}
	        				});
        		   	}
                    else if (comAvis)
                    {
                    	btnPreg.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) 
        					{
        						CrearDialogoRespuesta(v, true, false);
        					}
        				});  	
                    }
                    else if (codAvis)
                    {
                    	btnPreg.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) 
        					{
        						CrearDialogoRespuesta(v, false, true);
        					}
        				});  	
                    }
                    llPregLineaBotones.addView(btnPreg);
                }
                
                //Añadir periodicidad (si procede)
                if (perAvis)
                {
                	InfoRespuesta data = this.new InfoRespuesta();
                	data.Periodicidad = rwPreg.getInt("Periodicidad");
                	data.NoModifPeriod = noModifPer;

			    	ImageButton imgPeriod = (ImageButton) inflater.inflate(R.layout.cuest_bt_periodicidad, llPregLineaBotones, false);		                
                	imgPeriod.setId(_prefixBtPerd + nPreg);
                	imgPeriod.setTag(data);
			    	// A periodicity greater than 0 gets the clock icon; 0 gets the return icon.
			    	if (data.Periodicidad > 0)
			    	{
			    		imgPeriod.setImageResource(R.drawable.ico_worktime);
			    	}
			    	else
			    	{
			    		imgPeriod.setImageResource(R.drawable.ico_return);
			    	}
                    
                    imgPeriod.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) 
    					{
    						CrearDialogoPeriodicidad(v);
    					}
    				});
                    
                    llPregLineaBotones.addView(imgPeriod);					                    
                }
                
                //Añadir imágenes (si procede)
                if (imagenes)
                {
                	int numFich = rwPreg.getInt("NumeroFichero");
                	InfoRespuesta data = this.new InfoRespuesta();
                	data.NumeroFichero = numFich;
                	
                    ImageButton imgPreg = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);				                	
                	imgPreg.setId(_prefixBtImg + nPreg);
                	imgPreg.setTag(data);
                	// A file number greater than 0 means an image is already attached.
                	if (numFich > 0)
                    {
                		imgPreg.setImageResource(R.drawable.ico_picture);		                		
                    }
            		else
                    {
            			imgPreg.setImageResource(R.drawable.ico_picture_grey);
                    }
                    
            		imgPreg.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) 
        					{
        						CrearDialogoPreguntaImagen(v);
        					}
	        				});
                    
            		llPregLineaBotones.addView(imgPreg);
                }
                
                //Añadir firma (si procede)
                if (firma)
                {
            		int numFichFirma = rwPreg.getInt("NumeroFicheroFirma");
                    ImageButton imgFirma = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);
                    imgFirma.setId(_prefixBtFirma + nPreg);
                    //Numero del fichero de la firma (0 si no tiene)
                    imgFirma.setTag(numFichFirma);
                    if (numFichFirma > 0)
                    {
                    	imgFirma.setImageResource(R.drawable.sign_ico_32);
                    }
                    else
                    {
                    	imgFirma.setImageResource(R.drawable.sign_ico2_32);
                    }

                    imgFirma.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) 
        					{
        						CapturarFirma(v);
        					}
        				});
                    llPregLineaBotones.addView(imgFirma);
                }

                //Reconocimiento de voz para preguntas de texto, numéricas y desplegables
                if ((tipoPreg == 2 || tipoPreg == 12 || tipoPreg == 6 || tipoPreg == 7 || tipoPreg == 8) && buscarPorVoz)
                {
                	ImageButton imgVoz = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);
                	imgVoz.setId(_prefixBtVoz + nPreg);
                	imgVoz.setTag(lenguajeVoz);
                	imgVoz.setImageResource(R.drawable.voicesearch);
                	imgVoz.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v)
                		{
                			CrearDialogoReconocimientoVoz(v);
                		}
                	});
                	llPregLineaBotones.addView(imgVoz);
                }

                //Plano para preguntas de texto y numéricas
                if ((tipoPreg == 2 || tipoPreg == 12 || tipoPreg == 6 || tipoPreg == 7) && mostrarPlano)
                {
                	InfoRespuesta data = this.new InfoRespuesta();
                	data.FormasPlano = rwPreg.getString("FormasPlano");
                	ImageButton imgPlano = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);
                	imgPlano.setId(_prefixBtPlano + nPreg);
                	imgPlano.setTag(data);
                	imgPlano.setImageResource(R.drawable.map);
                	imgPlano.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v)
                		{
                			CrearDialogoPlano(v);
                		}
                	});
                	llPregLineaBotones.addView(imgPlano);
                }

                //Lectura de código de barras
                if (codigoBarras)
                {
                	ImageButton imgCBarras = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);
                	imgCBarras.setId(_prefixBtCBarras + nPreg);
                	imgCBarras.setImageResource(R.drawable.ico_barcode3);
                	// The tag holds the id of this question's editor, where the scanned code is
                	// written.
                	imgCBarras.setTag(_prefixEd + nPreg);
                	imgCBarras.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v)
                		{
                			LeerCodigoBarras(v);
                		}
                	});
                	llPregLineaBotones.addView(imgCBarras);
                }
            } //Bucle preguntas	           

            if (grupo <= 0)
        	{
	            // Objeto con todo lo que necesitan las reglas del cuestionario
	            ReglasCuestionarios objReglas = new ReglasCuestionarios(_app, activity, lyC, codCuest, dt);
	            _arrayReglas.put(String.valueOf(activity.hashCode()), objReglas);
	            
	            // Only questions that start visible are passed in. The master question of a hidden
	            // group is not among them.
	            objReglas.AplicarVisibilidad2(arrayVisibles);
	            
	            //Ocultar los grupos padre marcados como ocultos
	            for (int idGr : _arrayGruposPadre)
	            {
	            	// Parent groups marked hidden are collapsed once their rules exist.
	            	if (arrayPreguntaOculta.indexOfKey(idGr) >= 0 && arrayPreguntaOculta.get(idGr))
	            	{
	            		objReglas.MostrarOcultarGrupo(idGr, false, true);
	            	}
	            }
	            
	            // Formulas are evaluated only when neither the task nor the pending service has
	            // saved answers.
	            if (!tieneRespuestasTarea && !existeServicioPendiente) objReglas.ComprobarPreguntasFormulas();

	            //Grupos ya cargados
	            for (int idGrup :  arrayGrupos) objReglas.SetGrupoCargado(idGrup);
	            
	            objReglas.Set_ObjTarea(tarea);
	            
	            objReglas.Set_ScrollPreguntas((ScrollView) activity.findViewById(R.id.scrollPreguntas));
        	}
            else
            {
            	// Only the visibility of the questions just loaded is applied, to the rules kept
            	// from the full load.
            	reglas.AplicarVisibilidad2(arrayVisibles, 150);
            	
            	if (!tieneRespuestasTarea && !existeServicioPendiente) reglas.ComprobarPreguntasFormulas(grupo);
            	
            	// The group is marked as loaded, so calling again with it returns at once.
            	reglas.SetGrupoCargado(grupo, true);
            }
            
            //Cargada sin problemas
            tarea.CodCuestionario = codCuest;
            lyC.setTag(R.id.TAG_CUEST_CARGADO, codCuest);
            
            System.gc();
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error Cuestionarios.CargarCuestionario.", ex);
        }
        
        //Momento en el que termina la carga
        _finCargaCuest = System.currentTimeMillis();
        
        return codCuest;
    }
    
	//Información de la respuesta guardada en el Tag de los botones de la pregunta
    public class InfoRespuesta
    {
		public String Observaciones = "";
		public String CodigoRespuesta = "";
		public int Periodicidad = 0;
		public int NumeroFichero = 0;
		public int NumeroFicheroFirma = 0;
		public String FormasPlano = "";
		/**
		 * When true, the periodicity dialog receives this flag (from NoPeriodDispMovil) along with
		 * the value.
		 */
		public boolean NoModifPeriod = false;
    }
}
