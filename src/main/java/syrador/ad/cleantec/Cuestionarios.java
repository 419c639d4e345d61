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
import android.app.AlertDialog;
import android.os.Build;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Window;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.plagas.ServicioModActivityPlagas;
import syrador.ad.cleantec.Objetos.ObjFichaje_Respuesta;
import android.app.TimePickerDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import java.util.Calendar;
import android.app.DatePickerDialog;

/**
 * One instance serves every activity that loads a questionnaire through it, so fields such as
 * _cmbInit, the group-button lists and the dialog references are shared across those loads, while
 * the rule objects are kept apart per activity in _arrayReglas.
 */
public class Cuestionarios {
	// Prefijos de los identificadores de los controles generados para cada pregunta
	private int _prefixLb = 2002000;
	/**
	 * A prefix plus a question number gives one control's view id. For question 17 the row layout
	 * is 4004017, the label 2002017 and the comment button 6006017. Listeners get the question
	 * number back by subtracting the same prefix from getId(), so a prefix must not change between
	 * building a control and reading it.
	 */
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
	/**
	 * These four are public static, so they can be read without an instance of this class to build
	 * or take apart a view id.
	 */
	public static int _prefixBtPlano = 9209000;
	public static int _prefixBtVoz = 9109000;
	private int _prefixBtCBarras = 9509000;
	/**
	 * Prefix of the answer control itself, which is a checkbox, edit text, spinner or date button
	 * depending on the type. The check and save methods read answers only through this id, e.g.
	 * question 5 is read from view 3003005.
	 */
	public static int _prefixEd = 3003000;
	/**
	 * Id of the clear-date button. Its tag holds the date button's own id (_prefixEd + n), so the
	 * click handler finds the date button from the tag and not from its own id.
	 */
	public static int _prefixBtLimpiarFecha = 9209001;

    /**
     * Each field refers only to the most recently opened dialog of its kind. The Cancel and Save
     * listeners read these fields when clicked, so opening a new comment or periodicity dialog
     * changes which dialog those listeners close.
     */
    private Dialog _diagResp = null;
    private Dialog _diagPerd = null;
    
	// Reglas del cuestionario cargado en cada actividad (clave: hashCode de la actividad)
	private Map<String, ReglasCuestionarios> _arrayReglas = new HashMap<String, ReglasCuestionarios>();          // Datos para controlar las reglas de las Preguntas
    /**
     * Question numbers whose spinner has already had its first onItemSelected call. The first
     * selection after a load counts as setting up the control and does not run the rules. Each
     * load starts with a new list.
     */
    private List<Integer> _cmbInit = new ArrayList<Integer>();
    /**
     * Parent group numbers met while loading. After the question loop the loader collapses those
     * whose parent group was configured with hidden questions.
     */
    private List<Integer> _arrayGruposPadre = new ArrayList<Integer>();
    /**
     * Toggles for parent groups. When auto-compress is on, pressing one collapses every other
     * toggle in this list.
     */
    private List<ToggleButton> _arrayBotonesGrupoPadre = new ArrayList<ToggleButton>();
    /**
     * Toggles for ordinary groups, used in the same way as the parent-group list by the group
     * listeners of both loaders.
     */
    private List<ToggleButton> _arrayBotonesGrupo = new ArrayList<ToggleButton>();
    /**
     * Guards against re-entry. The toggle the user pressed sets it, so the setChecked(false) calls
     * it makes on the other toggles, which fire their own listeners, do not start another round of
     * collapsing. The toggle that set it clears it again.
     */
    private boolean _botonGrupoSeleccionadoActualizando = false;
    /**
     * Both loaders reset it to zero, and only CargarCuestionarioFichaje sets it to the number of
     * question rows it built.
     */
    private int _numPreguntasCargadas = 0;
    /**
     * Time in milliseconds when the last CargarCuestionario finished, set to 0 while a load runs.
     * With _maxFinCarga it defines a window after the load in which a spinner's first displayed
     * selection is ignored.
     */
    private long _finCargaCuest = 0;
    /**
     * Length of that window in milliseconds. Each load resets it to 1500, and large questionnaires
     * raise it.
     */
    private long _maxFinCarga = 1500;
    /**
     * Copy of tarea.GrupoEstados taken at the start of each CargarCuestionario.
     */
    private int _GrupoEstados = 0;
    // Posición del scroll de preguntas
    private ScrollView _scrollPregs = null;
    /**
     * A value of -1 means no position has been saved. CrearDialogoRespuesta stores the scroll
     * position of the question list here, and FocoComentario scrolls back to it after the comment
     * dialog closes.
     */
    private int _scrollX = -1;
    private int _scrollY = -1;
	
	/**
	 * Application object that provides the database helper, parameter lookups, the logger and the
	 * lookup from a view to its activity. Every query in this class goes through _app.dbHelp().
	 */
	CleanTECApp _app = null;
	//Constructor
	public Cuestionarios(CleanTECApp app)
    {  
        // The class keeps only this reference from its creator. All other state is built up by the
        // load calls.
        _app = app;   
    }
	
	// Número de preguntas del cuestionario que se han cargado en el último formulario
	public int numPreguntasCargadas() {
		// After CargarCuestionario this reads 0, because that loader resets the counter and does
		// not set it again.
		return _numPreguntasCargadas;
	}
	
	/**
	 * Same as a full load with recargar false and no group filter.
	 */
	public int CargarCuestionario(Activity activity, ObjTarea tarea, LinearLayout lyC)
	{
		return CargarCuestionario(activity, tarea, lyC, false);
	}
	
	/**
	 * Full load with no group filter. With recargar true the "already loaded" shortcut and the
	 * service-type fallback are skipped.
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
		// Returns the questionnaire code in use, or 0. A group load also returns 0 when the group
		// is already loaded or has no rows. The code is chosen in this order: saved task answers,
		// then pending-service answers, then tarea.CodCuestionario, then the code of the service
		// type, and finally the code held by this activity's existing rules object.
		_numPreguntasCargadas = 0;
		int codCuest = 0;
        try
        {
        	//Inicializar
        	_finCargaCuest = 0;
        	// Between here and the stamp at the end the finish time stays 0, so any spinner
        	// selection that fires during the build sees _finCargaCuest <= 0 and returns without
        	// running rules.
        	_maxFinCarga = 1500;
            // Without a container or a task nothing can be built. A task with no container gets
            // its code set to 0, and GuardarCuestionario treats code 0 as "no questionnaire": it
            // empties the answers and returns true.
            if (lyC == null || tarea == null)
            {
                if (tarea != null) tarea.CodCuestionario = 0;
                return 0;
            }

            // Code stored in the task object, used only when neither answer table has rows for
            // this task.
            int codTarea = tarea.CodCuestionario;
            _GrupoEstados = tarea.GrupoEstados;
            //Inicializar los controles desplegables
            _cmbInit = new ArrayList<Integer>();
            boolean existeServicioPendiente = false;
            boolean tieneRespuestasTarea = false;
            ReglasCuestionarios reglas = null;
            // Rules are looked up under the activity's hashCode as a string. A full load disposes
            // and removes any previous rules for this activity. A group load keeps them and stops
            // at once if that group is already loaded.
            if (activity != null && _arrayReglas != null && activity.hashCode() != 0)
            {
            	// Comprobar si ya se ha cargado el cuestionario en esta actividad
            	if (_arrayReglas.containsKey(String.valueOf(activity.hashCode())))
            	{
            		reglas = _arrayReglas.get(String.valueOf(activity.hashCode()));
            		// Si el grupo está cargado no hay que volver a cargarlo
            		if (grupo > 0)
            		{
            			// Returning 0 here leaves the container, its tag and the task code
            			// unchanged.
            			if (reglas.GrupoCargado(grupo)) return 0;
            		}
            		else
            		{
            			// After this, reglas is null, so on a full load the code cannot come from
            			// an older rules object.
            			reglas.Dispose();
	            		reglas = null;
	            		_arrayReglas.remove(String.valueOf(activity.hashCode()));
            		}
            	}
            }
            // Cuestionario con las respuestas ya guardadas de la tarea
            if (tarea.idInterno > 0)
            {
            	// A saved answer row for this task decides the questionnaire code and overrides
            	// the code in the task object.
            	String sql = " SELECT CodigoCuestionario " + 
   					 	 	 " FROM PDA_Tareas_Respuestas " +
   					 	 	 " WHERE IdTarea = " + String.valueOf(tarea.idInterno);
            	// A null result means no row matched. Any row found, even with an odd code, sets
            	// tieneRespuestasTarea.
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
            	// Looks for saved answers of the pending service identified by series, number and
            	// service number.
            	String sql2 = " SELECT CodigoCuestionario " + 
      				 	 	  " FROM Servicios_Pendientes_Respuestas " +
      				 	 	  " WHERE Serie = '" + tarea.Serie + "' " + 
      					 	  " \tAND Numero = " + String.valueOf(tarea.Numero) +
      					      " \tAND NumeroServicio = " + String.valueOf(tarea.NumeroServicio);
                Integer codBDServ = _app.dbHelp().ExecuteScalar_Int(sql2);
                if (codBDServ != null)
                {
                	// Task answers win: the pending-service code is used only when the task has no
                	// answers of its own. existeServicioPendiente is set either way, and later it
                	// decides which question query runs.
                	if (!tieneRespuestasTarea) codCuest = codBDServ;
                    existeServicioPendiente = true;
                }
            }
            // Example: no answer rows anywhere and tarea.CodCuestionario 35 gives codCuest 35.
            if (!tieneRespuestasTarea && !existeServicioPendiente) codCuest = codTarea;

            //Asignamos el cuestionario según el tipo de servicio
            if (codCuest <= 0)
            {
            	// Falls back to the questionnaire of the service type only for a first load
            	// without task answers. E.g. code 0 and TipoServicio 12 gives the code stored for
            	// type 12 in TiposServicios, while a reload leaves it at 0.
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
            	// Tag 0 marks the container as empty, so the next load cannot use the "already
            	// loaded" shortcut. The task code is still updated, here to 0 or below.
            	lyC.setTag(R.id.TAG_CUEST_CARGADO, 0);
            	tarea.CodCuestionario = codCuest;
            	return codCuest;
            }

            // Question rows come from the pending-service query when the service has answers,
            // otherwise from the task query. Both overloads with a group add a filter on the group
            // or its children.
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

            // A full load with no rows clears the form and returns the code. A group load with no
            // rows returns 0 and leaves what is already on screen.
            if (dt == null || dt.size() <= 0)
            {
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
            		// Skips rebuilding when the same non-zero questionnaire is already shown. E.g.
            		// tag 35 and codCuest 35 returns 35 at once, while recargar true always
            		// rebuilds.
            		int nCuest = (Integer)lyC.getTag(R.id.TAG_CUEST_CARGADO);
            		if (nCuest == codCuest && nCuest > 0)
            		{
            			return codCuest;
            		}
            	}
        		// From here a full load builds into an empty container. A group load appends its
        		// rows after the existing views.
        		lyC.removeAllViews();
        		lyC.setTag(R.id.TAG_CUEST_CARGADO, 0);
        	}
        	
        	// Los layout se inflan desde la actividad
        	LayoutInflater inflater = null;
            // The activity's inflater is preferred, and the application's system service is used
            // when no activity is given.
            if ((activity != null)) inflater = activity.getLayoutInflater();
        	if (inflater == null) inflater = (LayoutInflater) _app.getSystemService(_app.LAYOUT_INFLATER_SERVICE);
        	
        	// Grupos con las preguntas ocultas (true) o visibles (false)
        	SparseBooleanArray arrayPreguntaOculta = new SparseBooleanArray();
        	
        	//Preguntas visibles cargadas para añadir al objeto ReglasCuestionarios
        	List<Integer> arrayVisibles = new ArrayList<Integer>();
        	
        	// When this parameter is on, the empty choice of optional combos shows blank text
        	// instead of "Ninguno".
        	boolean sinRespVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_PregDesplgSinRespVacio);
        	
        	//Para cuestionarios con muchas preguntas sacamos todas las opciones en una sola consulta
        	SparseArray<List<rowTable>> arrayOpciones = null;
        	// With 200 or more questions, all active options of the questionnaire are read in one
        	// query and grouped by question number. Combos then read this map instead of running
        	// one query each.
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
        			// pAnt starts at -1, so the first row opens a list without storing anything. A
        			// list is stored when the question number changes. E.g. rows for questions 3,
        			// 3, 5 give {3: two rows, 5: one row}. Question numbers of 0 or below are
        			// never stored.
        			int pAnt = -1;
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
        			// Stores the list of the last question, which no later number change would
        			// close.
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
        	
        	// Group numbers met in this load. A full load marks each one as loaded in the rules
        	// object.
        	ArrayList<Integer> arrayGrupos = new ArrayList<Integer>();
        	// Cache of parent question number to "dependants visible", so the parent's answer is
        	// worked out once per load.
        	HashMap<Integer, Boolean> arrayPregsVisibles = new HashMap<Integer, Boolean>();
        	
            //Cargar las preguntas del cuestionario
            int grupoA = 0;
            // Parent group of the current row. It keeps the previous row's value when the version
            // check below does not read it.
            int grupoPA = 0;
            // Master question of the current group. It stays visible even when the group starts
            // hidden.
            int preguntaMaestra = 0;
            // Name of the last header written. A header is added only when the name changes, so
            // the rows of one group must arrive next to each other, which the queries' ORDER BY on
            // group first provides.
            String gru = "";
            String gruPadre = "";
            // One pass per question row: skip it if needed, write any parent or group header, copy
            // in saved answers, inflate the row and its control, then add the side buttons.
            for (rowTable rwPreg : dt)
            {	            	
            	int nPreg = rwPreg.getInt("NumeroPregunta");
            	
	            boolean noAplica = false;
	            boolean noPeriod = false;
	            if ((tarea != null))
	            {
	            	// The first answer in the task object for this questionnaire and question
	            	// decides whether it is skipped. Answers of other questionnaires are ignored.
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

            	// Loading dependent on a parent question applies only to full loads. A group load
            	// shows every row the group query returns.
            	if (grupo <= 0)
            	{
                	//Comprobar si depende de una pregunta Padre
                	int prePadre = rwPreg.getInt("PreguntaCheckCarga");
                	// A positive PreguntaCheckCarga names the question whose answer controls
                	// whether this row is loaded.
                	if (prePadre > 0)
                	{
                		if (arrayPregsVisibles.containsKey(prePadre))
                		{
                			//Si el padre no es visible la pregunta no se carga
                			if (!arrayPregsVisibles.get(prePadre)) continue;
                		}
                		else
                		{
                			// The default comes from the answer joined in the query
                			// (RespCargaGrupo), and an answer already in the task object replaces
                			// it. Only the exact text "1" loads the dependants. E.g. "0", "NULL"
                			// or "" hides them and caches false for the parent.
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
            	// Before this version the group, master and formula values stay at their defaults
            	// of 0 and false.
            	if (_app.DBVersion() >= 3.481)
            	{
            		grupoA = rwPreg.getInt("NumeroGrupo");
            		preguntaMaestra = rwPreg.getInt("PreguntaMaestra");
            		// A question with non-blank FormulaRespuesta is computed, so its control is
            		// disabled below.
            		esformula = !rwPreg.getString("FormulaRespuesta").trim().equals("");
            	}
            	//Grupos padre
            	if (_app.DBVersion() >= 4.23)
            	{
            		grupoPA = rwPreg.getInt("NumeroGrupoPadre");	                		
            		// A parent group number is recorded once, and the list is used after the loop
            		// to collapse hidden parent groups.
            		if (grupoPA > 0 && !_arrayGruposPadre.contains(grupoPA)) _arrayGruposPadre.add(grupoPA);
            	}
            	if (grupoA > 0 && !arrayGrupos.contains(grupoA)) arrayGrupos.add(grupoA);

            	// Each option flag is an integer column, and only the value 1 turns it on.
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
            		// Rows under a parent group are indented: no separators around their group
            		// header, and a Space before the group's toggle.
            		tieneGrupoPadre = !rwPreg.getString("GrupoPadre").equals("");
            		// A parent header is written when the parent name differs both from the last
            		// header and from the current parent, and both trackers are set to it. The
            		// first child group still gets its own header because its name differs from
            		// gru.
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
            				// For each group number the first row's setting wins. Later rows of
            				// the same group do not change it.
            				if (arrayPreguntaOculta.indexOfKey(grupoPA) < 0) arrayPreguntaOculta.put(grupoPA, ocultasPadre);
            			}
            			lyC.addView(inflater.inflate(R.layout.cuest_separador1, lyC, false));
            			LinearLayout lyGrupoPadre = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
            			// The parent header row gets id _prefixLyGprPadre + number, so rules code
            			// can find it by group number.
            			if (rwPreg.getInt("NumeroGrupoPadre") > 0) lyGrupoPadre.setId(_prefixLyGprPadre + rwPreg.getInt("NumeroGrupoPadre"));
            			lyC.addView(lyGrupoPadre);
            			if (mostrarOcultarPadre)
            			{
            				ToggleButton btnGrupoPadre = (ToggleButton) inflater.inflate(R.layout.cuest_mostrar_ocultar, lyGrupoPadre, false);
            				btnGrupoPadre.setId(_prefixBtGprPadre + grupoPA);
            				// Checked means expanded, so a parent group configured with hidden
            				// questions starts unchecked.
            				btnGrupoPadre.setChecked(!ocultasPadre);
            				if (!_arrayBotonesGrupoPadre.contains(btnGrupoPadre)) _arrayBotonesGrupoPadre.add(btnGrupoPadre);
            				btnGrupoPadre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            					@Override
            					public void onCheckedChanged(CompoundButton btn, boolean isChecked)
            					{
            						// Group number recovered from the toggle id, e.g. 5105003
            						// gives group 3.
            						int idGrupo = btn.getId() - _prefixBtGprPadre;
            						Activity actividad = _app.getActivity(btn);
            						// Uses the rules of the toggle's own activity. rC is null when
            						// no rules object is stored for that activity.
            						String act_hash = String.valueOf(actividad.hashCode());
            						ReglasCuestionarios rC = _arrayReglas.get(act_hash);
            						// Sólo el botón pulsado por el usuario comprime el resto de grupos
            						boolean iniciado = false;
            						// Only the first listener in a chain of calls sets iniciado.
            						// Listeners fired by the setChecked calls below see the flag
            						// already set and do not collapse others.
            						if (!_botonGrupoSeleccionadoActualizando)
            						{
            							_botonGrupoSeleccionadoActualizando = true;
            							iniciado = true;
            						}
            						// With the auto-compress parameter on, pressing a parent
            						// toggle unchecks and hides every other parent group.
            						if (iniciado && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AutoComprimirGrupos))
            						{
            							for (ToggleButton otroBoton : _arrayBotonesGrupoPadre)
            							{
            								if (otroBoton.getId() != btn.getId())
            								{
            									otroBoton.setChecked(false);
            									rC.MostrarOcultarGrupo(otroBoton.getId() - _prefixBtGprPadre, false, true);
            								}
            							}
            						}
            						if (idGrupo > 0 && actividad != null && _arrayReglas != null && _arrayReglas.containsKey(act_hash))
            						{
            							// Parent toggles pass true as the third argument to
            							// MostrarOcultarGrupo, while ordinary group toggles pass
            							// false.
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
            				if (!colorGrupoPadre.isEmpty())
            				{
            					String[] rgb = colorGrupoPadre.split(",");
            					// Example: "0,128,255" becomes Color.rgb(0, 128, 255). Fewer than
            					// three parts or text that is not a number throws, and the outer
            					// catch logs it and ends the load.
            					lbGrupoPadre.setTextColor(Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
            				}
            			}
            			lyGrupoPadre.addView(lbGrupoPadre);
            			lyC.addView(inflater.inflate(R.layout.cuest_separador2, lyC, false));
            		}
            		else
            		{
            			// Same parent as before, so no new parent header is written.
            			gruPadre = rwPreg.getString("GrupoPadre");
            		}
            	}

            	//Cabecera del grupo
            	if (!rwPreg.getString("Grupo").equals(gru) && !rwPreg.getString("Grupo").equals(""))
            	{
            		// Empty group names never produce a header, and two adjacent groups with the
            		// same name share one header.
            		gru = rwPreg.getString("Grupo");
            		if (grupoA > 0)
            		{
            			String sqlGr = " SELECT NumeroGrupo FROM Cuestionarios_Grupos WHERE CodigoCuestionario = " + String.valueOf(codCuest) +
            					       " AND NumeroGrupoPadre = " + String.valueOf(grupoA) + " AND NumeroGrupo <> " + String.valueOf(grupoA);
            			_app.dbHelp().ExecuteScalar_Int(sqlGr);
            		}
            		boolean mostrarOcultar = false;
            		boolean ocultas = false;
            		// Before this version there is no toggle and the group counts as visible.
            		if (_app.DBVersion() >= 3.481)
            		{
            			mostrarOcultar = rwPreg.getInt("MostrarOcultar") == 1;
            			ocultas = rwPreg.getInt("PreguntasOcultas") == 1;
            			// For each group number the first row's PreguntasOcultas value wins, and
            			// it later decides which questions start hidden.
            			if (arrayPreguntaOculta.indexOfKey(grupoA) < 0) arrayPreguntaOculta.put(grupoA, ocultas);
            		}
            		// Separators are only written for groups without a parent, so children of a
            		// parent group appear as indented lines under the parent header.
            		if (!tieneGrupoPadre) lyC.addView(inflater.inflate(R.layout.cuest_separador1, lyC, false));
            		LinearLayout lyGrupo = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
            		// The header row id lets rules code find a group's header from its number.
            		if (rwPreg.getInt("NumeroGrupo") > 0) lyGrupo.setId(_prefixLyGpr + rwPreg.getInt("NumeroGrupo"));
            		lyC.addView(lyGrupo);
            		if (tieneGrupoPadre) lyGrupo.addView((Space) inflater.inflate(R.layout.cuest_espacio, lyGrupo, false));
            		if (mostrarOcultar)
            		{
            			ToggleButton btnGrupo = (ToggleButton) inflater.inflate(R.layout.cuest_mostrar_ocultar, lyGrupo, false);
            			btnGrupo.setId(_prefixBtGpr + grupoA);
            			// As with parent groups, checked means expanded.
            			btnGrupo.setChecked(!ocultas);
            			if (!_arrayBotonesGrupo.contains(btnGrupo)) _arrayBotonesGrupo.add(btnGrupo);
            			btnGrupo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            				@Override
            				public void onCheckedChanged(CompoundButton btn, boolean isChecked)
            				{
            					// Group number from the toggle id, e.g. 5005012 gives group 12.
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
            						// The ordinary group passes false as the third argument, while
            						// the parent toggles pass true.
            						rC.MostrarOcultarGrupo(idGrupo, isChecked, false);
            					}
            					if (iniciado) _botonGrupoSeleccionadoActualizando = false;
            				}
            			});
            			lyGrupo.addView(btnGrupo);
            		}
            		TextView lbGrupo = (TextView) inflater.inflate(R.layout.cuest_etiqueta, lyGrupo, false);
            		// Only ordinary group headers get a label id. The parent header label has
            		// none.
            		lbGrupo.setId(_prefixLbGpr + rwPreg.getInt("NumeroGrupo"));
            		lbGrupo.setText(gru);
            		lbGrupo.setTypeface(Typeface.DEFAULT_BOLD);
            		if (_app.DBVersion() >= 5.19)
            		{
            			//Color en formato "R,G,B"
            			String colorGrupo = rwPreg.getString("ColorGrupo");
            			if (!colorGrupo.isEmpty())
            			{
            				String[] rgb = colorGrupo.split(",");
            				lbGrupo.setTextColor(Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
            			}
            		}
            		lyGrupo.addView(lbGrupo);
            		if (!tieneGrupoPadre) lyC.addView(inflater.inflate(R.layout.cuest_separador2, lyC, false));
            	}

            	// The value 1 marks a mandatory question, which changes the blank entry added to
            	// combos.
            	int obligatorio = rwPreg.getInt("Obligatoria");

            	//Pasamos a la fila las respuestas que ya tenga la tarea
            	if (tarea != null)
            	{
            		// Answers already in the task object are written into the row so that the
            		// control below shows them. A null answer becomes the text "NULL", which each
            		// control type reads as "no answer". Empty observations or memo text leave the
            		// database values unchanged.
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

                // The whole question line lives in this layout. Hiding it hides the label, control
                // and side buttons together.
                LinearLayout llPregLineaBotones = (LinearLayout) inflater.inflate(R.layout.cuest_linea, lyC, false);
                llPregLineaBotones.setId(_prefixLyPreg + nPreg);
                lyC.addView(llPregLineaBotones); 

                //Etiqueta con Código + Descripción si procede
                String pregCodigo = rwPreg.getString("Codigo");
                TextView lbN = (TextView) inflater.inflate(R.layout.cuest_etiqueta, llPregLineaBotones, false);
                // With the parameter on and a code present, the label reads "code - question",
                // e.g. "A1 - Estado".
                if (incluirCodigoPreg && !pregCodigo.equals(""))		                
                {
                	lbN.setText(pregCodigo + " - " + rwPreg.getString("Pregunta"));
                }
                else
                	lbN.setText(rwPreg.getString("Pregunta"));		      	                
                lbN.setId(_prefixLb + nPreg);
                int nivel = rwPreg.getInt("NivelTabulacion");
                // The indent grows by 10 px per tab level on top of the current left padding. E.g.
                // level 2 adds 20.
                lbN.setPadding(lbN.getTotalPaddingLeft() + nivel * 10, 0, 0, 0);
                llPregLineaBotones.addView(lbN);
                
                if (imagenObligatoria && imagenes)
                {
                	// Read later by CompruebaImagenObligatoria. It is set only when the image
                	// button also exists, because both flags must be 1.
                	llPregLineaBotones.setTag(R.id.TAG_IMAGEN_OBLIG, "1");
                }
               
                //Las preguntas de los grupos ocultos se ocultan, salvo la pregunta maestra
                if (arrayPreguntaOculta.indexOfKey(grupoA) >= 0)
                {
                	// Questions of a group configured as hidden start GONE, except the master
                	// question. Only questions in visible groups or with no group go into
                	// arrayVisibles, so a hidden group's master question is left out of it too.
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

                // Comment-type questions get no answer control. They can still carry help, comment
                // and file buttons below.
                int tipoPreg = rwPreg.getInt("TipoPregunta");
                if (tipoPreg != Constantes.TipoPregunta.Comentario)
                {
                switch (tipoPreg)
                {
                    // A plain checkbox. Only "1", "T", "True" and "Y" tick it, and anything else,
                    // "NULL" included, leaves it unticked.
                    case Constantes.TipoPregunta.SiNo: // CheckBox
                    	CheckBox check = null;
                        check = (CheckBox) inflater.inflate(R.layout.cuest_checkbox, llPregLineaBotones, false);
                        if (esformula || soloLectura) check.setEnabled(false);

                        check.setText(_app.getResources().getString(R.string.lb_si));
                        check.setId(_prefixEd + nPreg);
                        String respCheck = rwPreg.getString("Respuesta");
                        if (respCheck.equals("1") || respCheck.equals("T") || respCheck.equals("True") || respCheck.equals("Y"))
                        {
                            check.setChecked(true);
                        }

                        llPregLineaBotones.addView(check);
                        break;
                    	
                    // The three-state checkbox reads "NULL" in any letter case as undecided. Save
                    // turns undecided into a null answer, and the check reports it as unanswered
                    // when the question is mandatory.
                    case Constantes.TipoPregunta.SiNoSinRespuesta: // Check3: Sí - No - Sin respuesta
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
                        	
                    case Constantes.TipoPregunta.Texto: // Texto, o desplegable de productos si tiene tipo de producto
                    	// An empty TipoProducto gives a free text field. Otherwise the answer is a
                    	// product picked from a searchable combo.
                    	if (tipoProducto.equals(""))
                    	{
                    		EditText editLine = (EditText) inflater.inflate(R.layout.cuest_edittext, llPregLineaBotones, false);
		                    // Formula and read-only fields are disabled, so they never get the
		                    // serial/lot check.
		                    if (esformula || soloLectura)
		                    	editLine.setEnabled(false);
		                    else if (chkProdSerie)
		                    {
		                    	editLine.setTag(-99, "CheckProdNumSerLote");
		                    	// On losing focus with text, the serial number or lot is checked,
		                    	// and ExisteProdNumSerieLote empties the field when it is not
		                    	// found.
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
			                                	ExisteProdNumSerieLote(campoActual);
			                                }
			                            }
			                        }
			                    });
							}
		                	
		                    editLine.setSelectAllOnFocus(true);
		                    // Limits typed answers to 255 characters. Text loaded by setText is
		                    // also passed through input filters.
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
		                	// Saved product answers are product codes, while combo items are keyed
		                	// by internal id, so the code is converted first. Save converts back
		                	// with codigo_Producto.
		                	int intRespuestaCombo = _app.dbFunc().codigoInterno_Producto(respCombo);
							
	                        //Array de Opciones
	                        LinkedList<ObjetoCombo> lObjCampos = new LinkedList<ObjetoCombo>();
	                        // Optional questions get a leading id-0 entry, blank or "Ninguno". A
	                        // mandatory question gets an id -1 blank entry only when the
	                        // conversion gave -1, otherwise it starts on its first product.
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
                            		// With MostrarCodigoOpcion the item text is "code -
                            		// description".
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

	                	    // Selects the saved product and puts its id in the tag, which is where
	                	    // save reads the answer. With no match the tag stays unset.
	                	    if (intRespuestaCombo > 0)
	                	    {
	                	        for (int i0 = 0; i0 < editCombo.getCount(); i0++)
	                	        {
	                	            if (intRespuestaCombo == arrayAdapterCampo.getItem(i0).getId())
	                	            {
	                	                editCombo.setTag(String.valueOf(intRespuestaCombo));
	                	                editCombo.setSelection(i0, false);
	                	                break;
	                	            }
	                	        }
	                	    }
	                	    
	                	    // A freshly inflated spinner has no listener, so this attaches one per
	                	    // control.
	                	    if (editCombo.getOnItemSelectedListener() == null)
	                	    {
	                	    	editCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	                	            @Override
	                	            public void onItemSelected(AdapterView<?> arg0, View view, int i, long arg3)
	                	            {
	                	                // Same selection logic as the option combo below: the tag
	                	                // takes the new id, the first displayed selection is
	                	                // recorded in _cmbInit and may be ignored, and later
	                	                // selections run the rules.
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
	                	                            // Example: the load ended at t=10000 ms with a 1500
	                	                            // ms window. A first selection at 11000 returns
	                	                            // here, and one at 12000 falls through and runs the
	                	                            // rules.
	                	                            if (_finCargaCuest <= 0 || System.currentTimeMillis() - _finCargaCuest <= _maxFinCarga) { return; }
	                	                        }
	                	                    }
	                	                }
										
	                	                // A question not yet seen is only recorded. On devices
	                	                // where EsTabletZk() is true, every selection goes to the
	                	                // rules.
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
	                	                // An empty tag makes the next save write an empty answer
	                	                // and makes a mandatory-combo check fail.
	                	                arg0.setTag("");
	                	            }
	                	        }); 
	                	    } 
	                	    
	                	    llPregLineaBotones.addView(editCombo);
                    	}	                    	                   
                        break;
                        
                    // For memo text, RespuestaMemo wins when it is non-empty, otherwise Respuesta
                    // stays. ValorDefectoMemo is used only when getString with a null default
                    // gives null for RespuestaMemo.
                    case Constantes.TipoPregunta.TextoMemo: // memo
                        EditText campoMemo = null;
                        campoMemo = (EditText) inflater.inflate(R.layout.cuest_editmemo, llPregLineaBotones, false);
                        if (esformula || soloLectura) campoMemo.setEnabled(false);

                        campoMemo.setSelectAllOnFocus(true);
                        // Memo answers may be up to 2000 characters, compared with 255 for plain
                        // text.
                        campoMemo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2000) });

                        campoMemo.setId(_prefixEd + nPreg);
                        campoMemo.setText(rwPreg.getString("Respuesta"));
	      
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
		                        
		            case Constantes.TipoPregunta.NumeroEntero: // Numerico Entero
		                EditText campoEntero = null;
		                campoEntero = (EditText) inflater.inflate(R.layout.cuest_nm_entero, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoEntero.setEnabled(false);

		                campoEntero.setSelectAllOnFocus(true);
		                campoEntero.setId(_prefixEd + nPreg);
		               	// "NULL" shows an empty field. Any other text is read through getInt and
		               	// shown as that number.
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
		                            // An empty field counts as 0. Volume down or up on key-down
		                            // subtracts or adds one, e.g. "7" becomes "6", and returning
		                            // true keeps the key from reaching the system. Key-up events
		                            // and other keys are not consumed.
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
		                        // Applied only when both limits are non-empty. The filter gets
		                        // both limits and the focus listener gets the minimum. setFilters
		                        // replaces the filter list, and any parse failure leaves the field
		                        // without limits.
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
		                        
		            case Constantes.TipoPregunta.NumeroDecimal: // Numerico Double
		                EditText campoDouble = null;
		                campoDouble = (EditText)inflater.inflate(R.layout.cuest_nm_decimal, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoDouble.setEnabled(false);

		                campoDouble.setSelectAllOnFocus(true);
		                campoDouble.setId(_prefixEd + nPreg);
		                if (!nulText.equals("")) campoDouble.setHint(nulText);
		                // "NULL" shows an empty field. Other text is normalised by turning a comma
		                // into a point and printing it through Double, e.g. "3,50" shows "3.5".
		                // Text that cannot be parsed leaves the field empty.
		                if (rwPreg.getString("Respuesta").equals("NULL"))
		                {
		                    campoDouble.setText("");
		                }
		                else if (!rwPreg.getString("Respuesta").equals(""))
		                {
		                	try 
            				{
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
		                    	// Limits also accept a comma as the decimal separator, e.g. "0,5"
		                    	// becomes 0.5.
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
		                        
		            case Constantes.TipoPregunta.MultipleUnica: // Desplegable
		                Spinner selPregunta = null;
		                // Counts active options first, and the count chooses the widget. E.g. 21
		                // options give a searchable spinner, while 20 give a plain one.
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
                        // Turns the answer text into an option number: "" gives 0, "NULL" in any
                        // letter case gives -1, numeric text gives its value and anything else
                        // gives 0.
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
                        // An optional question gets an id-0 entry. A mandatory question with a
                        // NULL answer gets an id -1 placeholder, which keeps it counted as
                        // unanswered until a real option is chosen.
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
                        
                        // Options come from the preloaded map on large forms and from a query per
                        // question otherwise. A question missing from the map gets no options
                        // beyond the blank entry.
                        List<rowTable> dtOpc = null;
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

                        	   lwc.add(new ObjetoCombo(rwOpc.getInt("NumeroOpcion"), textOpc, rwOpc.getString("Codigo")));
			               }
                        }
	      
			            // The items' toString provides the text shown, and the tag keeps the
			            // option's id.
			            ArrayAdapter<ObjetoCombo> lObjCombo = new ArrayAdapter<ObjetoCombo>(activity, R.layout.spinner_item, lwc);
			            selPregunta.setAdapter(lObjCombo);
			            selPregunta.setSelected(false);			            
			            
			            //Marcar la respuesta
			            if (valRespuesta > 0)
			            {
			                 // Setting the tag before the selection gives the spinner an answer
			                 // even if the listener later ignores the initial selection. With no
			                 // matching option the tag stays unset.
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
			            	// The tag is set to "-1" even when the placeholder is missing from the
			            	// list, so check and save see the question as unanswered.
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
			                // On each selection the chosen option's id becomes the spinner's tag,
			                // which is the value save reads. The first time a shown item view has
			                // no tag, it is marked and the question joins _cmbInit, and inside the
			                // loading window that call stops there. Later selections of a question
			                // already in _cmbInit reach the rules through
			                // control_pregunta_EditValueChanged.
			                selPregunta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			                    @Override
			                    public void onItemSelected(AdapterView<?> arg0, View view, int i, long arg3)
			                    {
			                        // Positions without an item leave tag and rules unchanged.
			                        if (arg0.getItemAtPosition(i) == null) { return; }

			                        String valor = String.valueOf(((ObjetoCombo) arg0.getItemAtPosition(i)).getId());
			                        arg0.setTag(valor);
			                        int idPreg = arg0.getId() - _prefixEd;

			                        // A shown item view that already has a tag only gets its text
			                        // fitted to one line at 14 dip. The tag marks it as handled.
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
			                                    // Returns while the load is running (finish time 0)
			                                    // or within _maxFinCarga ms of its end. Outside that
			                                    // window the first selection is recorded and then
			                                    // also runs the rules.
			                                    if (_finCargaCuest <= 0 || System.currentTimeMillis() - _finCargaCuest <= _maxFinCarga) return;
			                                }
			                            }
			                        }

			                        // A question not seen before is only recorded. Every later
			                        // selection, and every selection when EsTabletZk() is true,
			                        // runs the rules of this activity.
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
			                        // An empty tag counts as no answer when the form is checked.
			                        arg0.setTag("");
			                    }
			                });
			            }
			            
			            llPregLineaBotones.addView(selPregunta);
		                break;            
		            // The three date and time types share one Button whose text is the answer. The
		            // format is dd/MM/yyyy, dd/MM/yyyy HH:mm or HH:mm depending on the type.
		            case Constantes.TipoPregunta.Fecha: // Fecha
		            case Constantes.TipoPregunta.FechaHora: // FechaHora
		            case Constantes.TipoPregunta.Hora: // Hora
		            	String valorFecha = rwPreg.getString("Respuesta");
		            	// A null column value is handled apart from the text "NULL", but both end
		            	// up as empty text below.
		            	if (rwPreg.IsNull("Respuesta")) valorFecha = null;

		                Button campoFecha = (Button) inflater.inflate(R.layout.cuest_datetime, llPregLineaBotones, false);
		                if (esformula || soloLectura) campoFecha.setEnabled(false);

		                campoFecha.setId(_prefixEd + nPreg);
		                
		                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
		                if (tipoPreg == Constantes.TipoPregunta.FechaHora)
		                	df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
		                else if (tipoPreg == Constantes.TipoPregunta.Hora)
		                	df = new SimpleDateFormat("HH:mm", Locale.FRANCE);

		                //Sin respuesta se muestra la fecha actual
		                Date dateValor = new Date();
		                // Null or "NULL" gives empty text and saves as null. Text that fails to
		                // parse is replaced by the current date and time in the field's format,
		                // because dateValor keeps its initial value.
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
		                		dateValor = df.parse(valorFecha);
		                	}			                	
		                	catch (Exception ex)
			                {
		                	}

		                	// Re-formatting normalises the stored text, e.g. an answer with
		                	// seconds loses them under HH:mm.
		                	campoFecha.setText(df.format(dateValor));
		                }
		                else
		                {
		                	campoFecha.setText(df.format(dateValor));				                		
		                }

	                    // Each type opens its own picker. The pickers write the chosen value back
	                    // as the button text in the matching format.
	                    if (tipoPreg == Constantes.TipoPregunta.Fecha)
		                {
	                		campoFecha.setOnClickListener(new View.OnClickListener() {

	        					@Override
	        					public void onClick(View v) 
	        					{
	        						new DialgoFecha((Button) v);
	        						// The button turns green as soon as the picker opens, whatever
	        						// the user then picks or cancels.
	        						setButtonBackgroundColorReadyEmpleado(((Button)v));
	        					}
	        				});				                	
		                }
		                else if (tipoPreg == Constantes.TipoPregunta.Hora) // Hora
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
		                else if (tipoPreg == Constantes.TipoPregunta.FechaHora) // DateTime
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
	                    // The clear button sits next to every date field, including disabled ones.
	                    imgLimpiarFecha.setId(_prefixBtLimpiarFecha + nPreg);
	                    imgLimpiarFecha.setTag(_prefixEd + nPreg);
	                    imgLimpiarFecha.setImageResource(R.drawable.empty);
	                    imgLimpiarFecha.setOnClickListener(new View.OnClickListener() {

		        		   		@Override
		        		   		public void onClick(View v) 
	                    	   	{	                    	   		
	                    	   		ImageButton btnFecha = (ImageButton) v;
	                    	   		// The tag holds the date button's id. A disabled date button,
	                    	   		// such as a formula or read-only one, keeps its text.
	                    	   		if (btnFecha.getTag() != null && !btnFecha.getTag().toString().equals("") && _app.isNumeric(btnFecha.getTag().toString()))
	                    	   		{
	                    	   			// Looks the button up in the activity passed to this load,
	                    	   			// not in the clicked view's own activity.
	                    	   			Button btnFecha2 = (Button) activity.findViewById(Integer.parseInt(btnFecha.getTag().toString()));
	                    	   			if (btnFecha2 != null)
	                    	   			{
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
                	// Help is either a button that opens a dialog, or an inline line with the icon
                	// and italic text below the question.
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
                		// The inline help line copies the question's starting visibility, so help
                		// of a hidden question starts hidden too.
                		lyPregAyuda.setVisibility(llPregLineaBotones.getVisibility());
                		lyC.addView(lyPregAyuda);
                		btnAyuda = (ImageButton) inflater.inflate(R.layout.cuest_bt_ayuda, lyPregAyuda, false);
                	}
                	btnAyuda.setId(_prefixBtAyuda + nPreg);
                	// The help text travels in the tag, and CrearDialogoAyuda reads it back from
                	// there.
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
                	// InfoRespuesta is an inner class, so it is created through this instance.
                	InfoRespuesta data = this.new InfoRespuesta();				                	
                	data.Observaciones = rwPreg.getString("Observaciones");
                	data.CodigoRespuesta = rwPreg.getString("CodigoRespuesta");

                	ImageButton btnPreg = (ImageButton) inflater.inflate(R.layout.cuest_bt_comment, llPregLineaBotones, false);				                	
                	btnPreg.setId(_prefixBtPrg + nPreg);
                	btnPreg.setTag(data);
                    // The icon shows whether anything was entered: comment_02b when both fields
                    // are empty, comment_02 otherwise. The dialog's Save button applies the same
                    // rule.
                    if ((data.Observaciones.equals("") && data.CodigoRespuesta.equals("")))
                    {
                        btnPreg.setImageResource(R.drawable.comment_02b);
                    }
                    else
                    {
                        btnPreg.setImageResource(R.drawable.comment_02);
                    }
                    
                    // The flags decide which fields the dialog shows, and both flags give both
                    // fields.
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
                	// The tag carries the current periodicity and whether it may be changed. The
                	// dialog reads it and replaces it on Save.
                	InfoRespuesta data = this.new InfoRespuesta();
                	data.Periodicidad = rwPreg.getInt("Periodicidad");
                	data.NoModifPeriod = noModifPer;

			    	ImageButton imgPeriod = (ImageButton) inflater.inflate(R.layout.cuest_bt_periodicidad, llPregLineaBotones, false);		                
                	imgPeriod.setId(_prefixBtPerd + nPreg);
                	imgPeriod.setTag(data);
			    	// A positive periodicity shows ico_worktime, and 0 shows ico_return.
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
                	// A saved image file number above 0 shows the coloured icon. The number is
                	// also what the mandatory-image check reads.
                	int numFich = rwPreg.getInt("NumeroFichero");
                	InfoRespuesta data = this.new InfoRespuesta();
                	data.NumeroFichero = numFich;
                	
                    ImageButton imgPreg = (ImageButton) inflater.inflate(R.layout.cuest_bt_pregimg, llPregLineaBotones, false);				                	
                	imgPreg.setId(_prefixBtImg + nPreg);
                	imgPreg.setTag(data);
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
            		// The signature button's tag is a plain Integer file number, not an
            		// InfoRespuesta, and save unboxes it with an (int) cast.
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
                if ((tipoPreg == Constantes.TipoPregunta.Texto || tipoPreg == Constantes.TipoPregunta.TextoMemo || tipoPreg == Constantes.TipoPregunta.NumeroEntero || tipoPreg == Constantes.TipoPregunta.NumeroDecimal || tipoPreg == Constantes.TipoPregunta.MultipleUnica) && buscarPorVoz)
                {
                	// Voice input is offered for text, memo, number and option questions. The tag
                	// holds the language string passed to the activity.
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
                if ((tipoPreg == Constantes.TipoPregunta.Texto || tipoPreg == Constantes.TipoPregunta.TextoMemo || tipoPreg == Constantes.TipoPregunta.NumeroEntero || tipoPreg == Constantes.TipoPregunta.NumeroDecimal) && mostrarPlano)
                {
                	// The plan button keeps the saved shapes in an InfoRespuesta tag, and save
                	// copies FormasPlano from there.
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
                	// The tag is the id of the answer control the barcode value goes into.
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

            // After a full load the rules object is registered first, then visibility, hidden
            // parent groups and formulas are applied, and the task and scroll view are attached
            // last.
            if (grupo <= 0)
        	{
	            // Objeto con todo lo que necesitan las reglas del cuestionario
	            ReglasCuestionarios objReglas = new ReglasCuestionarios(_app, activity, lyC, codCuest, dt);
	            // Replaces any rules stored under this activity's key, which an earlier full load
	            // already disposed.
	            _arrayReglas.put(String.valueOf(activity.hashCode()), objReglas);
	            
	            // Questions of groups that started hidden were left out of arrayVisibles.
	            objReglas.AplicarVisibilidad2(arrayVisibles);
	            
	            //Ocultar los grupos padre marcados como ocultos
	            for (int idGr : _arrayGruposPadre)
	            {
	            	// Parent groups whose header row asked for hidden questions are collapsed now
	            	// that the rules object exists.
	            	if (arrayPreguntaOculta.indexOfKey(idGr) >= 0 && arrayPreguntaOculta.get(idGr))
	            	{
	            		objReglas.MostrarOcultarGrupo(idGr, false, true);
	            	}
	            }
	            
	            // Formula answers are computed only for a fresh form. Saved answers already hold
	            // the results.
	            if (!tieneRespuestasTarea && !existeServicioPendiente) objReglas.ComprobarPreguntasFormulas();

	            //Grupos ya cargados
	            for (int idGrup :  arrayGrupos) objReglas.SetGrupoCargado(idGrup);
	            
	            // Gives the rules access to the task being edited.
	            objReglas.Set_ObjTarea(tarea);
	            
	            // The rules get the activity's question ScrollView, found by its fixed layout id.
	            objReglas.Set_ScrollPreguntas((ScrollView) activity.findViewById(R.id.scrollPreguntas));
        	}
            else
            {
            	// A group load reuses the rules found at the start, applies visibility to the new
            	// rows with 150 as an extra argument, and marks the group loaded.
            	reglas.AplicarVisibilidad2(arrayVisibles, 150);
            	
            	if (!tieneRespuestasTarea && !existeServicioPendiente) reglas.ComprobarPreguntasFormulas(grupo);
            	
            	reglas.SetGrupoCargado(grupo, true);
            }
            
            //Cargada sin problemas
            tarea.CodCuestionario = codCuest;
            // The tag and the task code are set only when no exception occurred. After a failure
            // both keep their earlier values.
            lyC.setTag(R.id.TAG_CUEST_CARGADO, codCuest);
            
            System.gc();
        }
        catch (Exception ex)
        {
            // Errors are logged and not rethrown, so callers cannot tell a failed load from a
            // successful one by an exception.
            _app.Log().LogError("Error Cuestionarios.CargarCuestionario.", ex);
        }
        
        //Momento en el que termina la carga
        _finCargaCuest = System.currentTimeMillis();
        
        // Returns codCuest as computed, even when an exception was logged. The finish stamp set
        // just before opens the window in which first spinner selections are ignored.
        return codCuest;
    }

    /**
     * Hands the signature button and its question number (id minus _prefixBtFirma, e.g. 9409017
     * gives 17) to the activity's CapturarFirma. Any activity other than ServicioModActivityPlagas
     * is cast to ServicioModActivity.
     */
    private void CapturarFirma( View lv )
    {
        try
        {
            // Dispatched by the view's activity, as CrearDialogoPreguntaImagen does; any failure
            // here is logged and swallowed rather than rethrown.
            Activity act = _app.getActivity(lv);
            if (act instanceof ServicioModActivityPlagas)
                ((ServicioModActivityPlagas) act).CapturarFirma( lv, lv.getId() - _prefixBtFirma );
            else
                ((ServicioModActivity) act).CapturarFirma( lv, lv.getId() - _prefixBtFirma );
        }
        catch ( Exception excepccion )
        {
            _app.Log().LogError("Error Cuestionarios.CaptuarFirma.",excepccion);
        }
    }

    /**
     * Marks a date or time button green once its picker has been opened.
     */
    private void setButtonBackgroundColorReadyEmpleado(Button button)
    {
        button.setBackgroundResource(R.color.green2);
    }

    /**
     * Gives a TextView the same green background as the date buttons.
     */
    private void setTurnoSpinnerTextViewBackgroundColor(TextView textView)
    {
        textView.setBackgroundResource(R.color.green2);
    }

    /**
     * Looks up the questionnaire of a service type. A non-positive code, a missing row or a query
     * failure all give 0.
     */
    public int codCuestionario_tipoServ( int codigoInterno )
    {
        int codCuestionario = 0;

        if ( codigoInterno <= 0 ) return 0;

        try
        {
            Integer rgCod = null;
            {
                String sql = " SELECT CodigoCuestionario "
                           + " FROM TiposServicios "
                           + " WHERE CodigoInterno = " + String.valueOf( codigoInterno );

                rgCod = _app.dbHelp().ExecuteScalar_Int( sql );
            }

            if ( rgCod != null ) codCuestionario = rgCod.intValue();
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.codCuestionario_tipoServ.",excepcion);
        }

        return codCuestionario;
    }



    /**
     * Without a group filter.
     */
    private List<rowTable> dtPreguntas_Servicio( int codigoCuestionario, boolean conTarea, int idTarea ) {
        return dtPreguntas_Servicio( codigoCuestionario, conTarea, idTarea, 0 );
    }
    /**
     * Builds one SELECT over Cuestionarios_Preguntas whose column list grows with
     * _app.DBVersion(), so each column name the loader reads must exist for the version in use.
     * With task answers, the left join to PDA_Tareas_Respuestas lets a saved answer replace the
     * question's default Respuesta. Otherwise NULL casts keep the same columns.
     */
    private List<rowTable> dtPreguntas_Servicio( int codigoCuestionario, boolean conTarea, int idTarea, int idGrupo )
    {
        List<rowTable> dtPr = null;

        try
        {
            String sql;

            // Both conditions are needed. A task without answer rows, or without an internal id,
            // takes the plain branch.
            if ( conTarea && idTarea > 0 )
            {
                // CASE picks the saved answer when there is one and the question's default
                // otherwise. The group name from Cuestionarios_Grupos replaces the question's own
                // Grupo.
                sql = ( _app.DBVersion() >= 3.481 )
                        ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, " +
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                        : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, " +
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " PR.Grupo ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , SVR.Observaciones, SVR.CodigoRespuesta "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.FormulaRespuesta "
                        : "";

                sql += ( _app.DBVersion() >= 4.07 )
                        ? " , PR.PeriodicidadOpcional "
                        : "";

                // Answer flags are always selected in this branch, because the WHERE clause below
                // filters on them.
                sql += "  , SVR.NoVisible, SVR.NoAplica ";

                sql += "  , SVR.NoPeriodicidad, SVR.Periodicidad, SVR.RespuestaMemo ";

                sql += ( _app.DBVersion() >= 4.21 )
                        ? " , PR.ImagenOpcional, SVR.NumeroFichero "
                        : "";

                // A missing parent group gives number 0 and name '', which the loader reads as "no
                // parent".
                sql += (_app.DBVersion() >= 4.23)
                     ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                     + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                     + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                     + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                     : "";
                sql += (_app.DBVersion() >= 4.24)
                     ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                     : "";

                sql += (_app.DBVersion() >= 4.4)
                     ? " , PR.TextoAyuda, PR.NullText "
                     : "";

                sql += (_app.DBVersion() >= 4.56)
                     ? " , SVR.FormasPlano "
                     : "";

                sql += (_app.DBVersion() >= 4.85)
                     ? " , PR.SoloLectura "
                     : "";

                sql += (_app.DBVersion() >= 4.89)
                     ? " , PR.FirmaOpcional, SVR.NumeroFicheroFirma "
                     : "";

                // Group colours come as text the loader splits on commas.
                sql += (_app.DBVersion() >= 5.19)
                ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre "
                : "";

                sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

                sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

                sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

                sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

                sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

                // RespCargaGrupo is the task's answer to the question that controls whether the
                // group loads. The loader accepts only "1".
                sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, SVR2.Respuesta AS RespCargaGrupo "
                    : "";

                sql += (_app.DBVersion() >= 7.9)
                    ? " , PR.MostrarCodigoOpcion "
                    : "";

                sql += (_app.DBVersion() >= 8.14)
                    ? " , PR.TipoProducto "
                    : "";

                // Questions are the base table. Groups and answers are left-joined so that
                // questions without them still appear.
                sql += " FROM Cuestionarios_Preguntas AS PR  ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                        " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                        : "";

                // The second join to the same table reads the parent of the question's group.
                sql += (_app.DBVersion() >= 4.23)
                    ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                    + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                    : "";

                // Matching on questionnaire, question and task ties each row to at most that
                // task's answer.
                sql += " LEFT JOIN PDA_Tareas_Respuestas AS SVR "
                + " 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario "
                + " 	AND SVR.NumeroPregunta = PR.NumeroPregunta"
                + " 	AND SVR.IdTarea = " + String.valueOf(idTarea);

                sql += (_app.DBVersion() >= 7.71)
                    ? " LEFT JOIN PDA_Tareas_Respuestas AS SVR2 "
                    + " 	ON SVR2.CodigoCuestionario = G.CodigoCuestionario "
                    + " 	AND SVR2.NumeroPregunta = G.PreguntaCheckCarga"
                    + " 	AND SVR2.IdTarea = " + String.valueOf(idTarea)
                    : "";


                // Numbers are pasted directly into the SQL text.
                sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);

                // Questions marked as withdrawn (Descatalogado) are left out, and NULL counts as
                // active.
                sql += "    AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

                // Questions whose saved answer is flagged NoAplica or NoPeriodicidad are dropped.
                // With the left join a missing answer gives NULL, so unanswered questions stay.
                sql += "	AND ( SVR.NoAplica IS NULL OR SVR.NoAplica = 0 ) ";

                sql += "	AND ( SVR.NoPeriodicidad IS NULL OR SVR.NoPeriodicidad = 0 ) ";


                // A group load takes the group's own questions and those of groups whose parent is
                // idGrupo.
                if(idGrupo > 0)
                    sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

                // Ordering by group first keeps each group's rows next to each other, which the
                // header logic relies on.
                sql += ( _app.DBVersion() >= 3.481 )
                        ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                        : " ORDER BY PR.Orden, PR.NumeroPregunta ";
            }
            else
            {
                // Without task answers, the answer-side columns are NULL casts or '' so every name
                // the loader and save read still exists.
                sql = ( _app.DBVersion() >= 3.481 )
                        ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, PR.Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                        : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, PR.Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, " +
                        " PR.Grupo ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                        : "";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                        : "";

                sql += (_app.DBVersion() >= 3.481)
                        ? " , CAST( NULL AS nvarchar(1000) ) AS Observaciones, CAST( NULL AS nvarchar(1000) ) AS CodigoRespuesta "
                        : "";

                sql += (_app.DBVersion() >= 3.481)
                        ? " , PR.FormulaRespuesta "
                        : "";

                sql += (_app.DBVersion() >= 4.07)
                ? " , PR.PeriodicidadOpcional, CAST( NULL AS int ) AS Periodicidad "
                : "";
                sql += (_app.DBVersion() >= 4.21)
                ? " , PR.ImagenOpcional, CAST( NULL AS int ) AS NumeroFichero "
                : "";

                // RespuestaMemo is selected at every version, matching the task branch.
                sql += " , CAST( NULL AS nvarchar(2000) ) AS RespuestaMemo ";

                sql += (_app.DBVersion() >= 4.23)
                    ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                    + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                    + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                    + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                    : "";

                sql += (_app.DBVersion() >= 4.24)
                    ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                    : "";

                sql += (_app.DBVersion() >= 4.4)
                    ? " , PR.TextoAyuda, PR.NullText "
                    : "";

                sql += (_app.DBVersion() >= 4.56)
                    ? " , CAST( NULL AS nvarchar(4000) ) AS FormasPlano "
                    : "";

                sql += (_app.DBVersion() >= 4.85)
                ? " , PR.SoloLectura "
                : "";
                sql += (_app.DBVersion() >= 4.89)
                    ? " , PR.FirmaOpcional "
                    : "";

                sql += (_app.DBVersion() >= 4.89)
                    ? " , CAST( NULL AS int ) AS NumeroFicheroFirma "
                    : "";

                sql += (_app.DBVersion() >= 5.19)
                     ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre "
                     : "";

                sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

                sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

                sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

                sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

                sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

                // An empty RespCargaGrupo is not "1", so on a fresh form dependent questions load
                // only when the task object already holds "1" for the controlling question.
                sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, '' AS RespCargaGrupo "
                    : "";

                sql += (_app.DBVersion() >= 7.9)
                    ? " , PR.MostrarCodigoOpcion "
                    : "";

                sql += (_app.DBVersion() >= 8.14)
                    ? " , PR.TipoProducto "
                    : "";

                sql += " FROM Cuestionarios_Preguntas AS PR ";

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                        " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                        : "";

                sql += (_app.DBVersion() >= 4.23)
                    ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                    + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                    : "";

                sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
                sql += " AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

                // The same group filter as in the task branch.
                if(idGrupo > 0)
                    sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

                sql += ( _app.DBVersion() >= 3.481 )
                        ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                        : " ORDER BY PR.Orden, PR.NumeroPregunta ";
            }

            // On an exception the result stays null, and callers treat null like "no questions".
            dtPr = _app.dbHelp().ExecuteDataRows(sql);
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.dtPreguntas_Servicio.", excepcion);
        }

        return dtPr;
    }

    /**
     * Without a group filter.
     */
    private List<rowTable> dtPreguntas_ServicioPendiente( int codigoCuestionario, ObjTarea tarea ) {
        return dtPreguntas_ServicioPendiente( codigoCuestionario, tarea, 0 );
    }
    /**
     * Same columns and rules as the task query, but answers come from
     * Servicios_Pendientes_Respuestas, matched on series, number and service number. Returns null
     * for a non-positive code or a null task.
     */
    private List<rowTable> dtPreguntas_ServicioPendiente( int codigoCuestionario, ObjTarea tarea, int idGrupo )
    {
        List<rowTable> dtPr = null;

        if ( codigoCuestionario <= 0 || tarea == null ) {
            return dtPr;
        }

        try
        {
            // Serie goes inside a quoted SQL literal: double any single quotes
            String serie = String.valueOf(tarea.Serie).replace("'", "''");

            // As in the task branch, a saved answer replaces the question's default.
            String sql = ( _app.DBVersion() >= 3.481 )
                       ? " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                         " PR.TipoPregunta, " +
                         " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                         " PR.Obligatoria, PR.CodigoCuestionario, " +
                         " PR.ValorMinimo, ValorMaximo, " +
                         " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo "
                       : " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                         " PR.TipoPregunta, " +
                         " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                         " PR.Obligatoria, PR.CodigoCuestionario, " +
                         " PR.ValorMinimo, ValorMaximo, " +
                         " PR.Grupo ";

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " , PR.ComentarioOpcional, PR.CodigoRespuestaOpcional "
                 : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas "
                : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , SVR.Observaciones, SVR.CodigoRespuesta "
                : "";

            sql += ( _app.DBVersion() >= 3.481 )
                ? " , PR.FormulaRespuesta "
                : "";

            sql += ( _app.DBVersion() >= 4.07 )
                    ? " , PR.PeriodicidadOpcional "
                    : "";

            sql += "  , SVR.NoVisible, SVR.NoAplica ";

            sql += "  , SVR.NoPeriodicidad, SVR.Periodicidad, SVR.RespuestaMemo ";

            sql += (_app.DBVersion() >= 4.21)
                   ? " , PR.ImagenOpcional, SVR.NumeroFichero "
                   : "";

            sql += (_app.DBVersion() >= 4.23)
                 ? " , CASE WHEN GPADRE.NumeroGrupo IS NULL THEN 0 ELSE GPADRE.NumeroGrupo END AS NumeroGrupoPadre, "
                 + " CASE WHEN GPADRE.Grupo IS NULL THEN '' ELSE GPADRE.Grupo END AS GrupoPadre, "
                 + " CASE WHEN GPADRE.MostrarOcultar IS NULL THEN 0 ELSE GPADRE.MostrarOcultar END AS MostrarOcultarPadre, "
                 + " CASE WHEN GPADRE.PreguntasOcultas IS NULL THEN 0 ELSE GPADRE.PreguntasOcultas END AS PreguntasOcultasPadre "
                : "";
            sql += (_app.DBVersion() >= 4.24)
                 ? " , PR.MostrarPlano, PR.BuscarPorVoz, PR.LenguajeVoz, PR.EstableceNombreGrupo "
                 : "";

            sql += (_app.DBVersion() >= 4.4)
                ? " , PR.TextoAyuda, PR.NullText "
                : "";

            sql += (_app.DBVersion() >= 4.56)
                    ? " , SVR.FormasPlano "
                    : "";

            sql += (_app.DBVersion() >= 4.85)
                ? " , PR.SoloLectura "
                : "";
            sql += (_app.DBVersion() >= 4.89)
                ? " , PR.FirmaOpcional, SVR.NumeroFicheroFirma "
                : "";

            sql += (_app.DBVersion() >= 5.19)
                 ? " , PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color as ColorGrupoPadre "
                : "";

            sql += (_app.DBVersion() >= 5.21)
                    ? " , PR.CodigoBarras "
                    : "";

            sql += (_app.DBVersion() >= 5.41)
                    ? " , PR.ValorDefectoMemo "
                    : "";

            sql += (_app.DBVersion() >= 5.85)
                    ? " , PR.TextoAyudaLinea "
                    : "";

            sql += (_app.DBVersion() >= 5.992)
                    ? " , PR.CheckProdNumSerLote "
                    : "";

            sql += (_app.DBVersion() >= 7.22)
                    ? " , PR.imagenObligatoria "
                    : "";

            sql += (_app.DBVersion() >= 7.71)
                    ? " , G.PreguntaCheckCarga, SVR2.Respuesta AS RespCargaGrupo "
                    : "";

            sql += (_app.DBVersion() >= 7.9)
                ? " , PR.MostrarCodigoOpcion "
                : "";

            sql += (_app.DBVersion() >= 8.14)
                ? " , PR.TipoProducto "
                : "";

            sql += " FROM Cuestionarios_Preguntas AS PR  ";

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " LEFT JOIN Cuestionarios_Grupos AS G " +
                   " ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo "
                 : "";
            
            sql += (_app.DBVersion() >= 4.23)
                   ? " LEFT JOIN Cuestionarios_Grupos AS GPADRE "
                   + " ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo "
                   : "";         
            
            // Each question row takes at most the answer of this pending service.
            sql += " LEFT JOIN Servicios_Pendientes_Respuestas AS SVR "
                + " 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario "
                + " 	AND SVR.NumeroPregunta = PR.NumeroPregunta"
                + " 	AND SVR.Serie = '" + serie + "' "
                + " 	AND SVR.Numero = " + String.valueOf(tarea.Numero)
                + "	    AND SVR.NumeroServicio = " + String.valueOf(tarea.NumeroServicio);

            // RespCargaGrupo here is the pending service's answer to the question that controls
            // loading.
            sql += (_app.DBVersion() >= 7.71)
                   ? " LEFT JOIN Servicios_Pendientes_Respuestas AS SVR2 "
                   + " 	ON SVR2.CodigoCuestionario = G.CodigoCuestionario "
                   + " 	AND SVR2.NumeroPregunta = G.PreguntaCheckCarga"
                   + " 	AND SVR2.Serie = '" + serie + "' "
                   + " 	AND SVR2.Numero = " + String.valueOf(tarea.Numero)
                   + "	    AND SVR2.NumeroServicio = " + String.valueOf(tarea.NumeroServicio)
                   : "";

            sql += " WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);

            sql += " AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";

            // Questions flagged NoAplica or NoPeriodicidad in the service's answers are dropped,
            // and unanswered ones stay.
            sql += " AND ( SVR.NoAplica IS NULL OR SVR.NoAplica = 0 ) ";

            sql += " AND ( SVR.NoPeriodicidad IS NULL OR SVR.NoPeriodicidad = 0 ) ";

            if(idGrupo > 0)
                sql += " AND ( PR.IdGrupo = " + String.valueOf(idGrupo) + " OR G.NumeroGrupoPadre = " + String.valueOf(idGrupo) + " ) " ;

            sql += ( _app.DBVersion() >= 3.481 )
                 ? " ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta "
                 : " ORDER BY PR.Orden, PR.NumeroPregunta ";

            // Errors are logged and give null.
            dtPr = _app.dbHelp().ExecuteDataRows( sql );
        }
        catch (Exception excepcion)
        {
            _app.Log().LogError("Error Cuestionarios.dtPreguntas_ServicioPendiente.",excepcion);
        }

        return dtPr;
    }
/*
 *   Número de opciones que tiene una pregunta de un cuestionario
 *
 * @param codCuestionario  Código del cuestionario
 * @param numPregunta      Número de la pregunta
 * @return                 Numero de opciones
 *
 */
    public int numeroOpciones_Pregunta(int codCuestionario, int numPregunta){
        // Counts the question's active options. A failure, or a null result that cannot be
        // unboxed, is logged and gives 0, which leads to a plain spinner.
        int iResult=0;
        try{
            String sql = " SELECT COUNT(*) " +
                         " FROM Cuestionarios_Opciones   " +
                         " WHERE CodigoCuestionario = " + String.valueOf(codCuestionario) +
                         " AND NumeroPregunta = " + String.valueOf(numPregunta) +
                         " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) " +
                         " ORDER BY Orden ";
            iResult = _app.dbHelp().ExecuteScalar_Int(sql);
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.numeroOpciones_Pregunta.",ex);
        }
        return iResult;
    }
/*
 *   Opciones que tiene una pregunta de un cuestionario.
 *
 * @param codCuestionario  Código del cuestionario
 * @param numPregunta      Número de la pregunta
 * @return                 Lista de Opciones. (rowTable)
 *
 * codigo
 * NumeroOpcion
 * TextoOpcion
 *
 */
    public List<rowTable> dtOpciones_Pregunta(int codCuestionario, int numPregunta){
        // Returns the active options ordered by Orden, or null after a logged failure.
        List<rowTable> dt=null;
        try{
            String sql = " SELECT NumeroOpcion, TextoOpcion, codigo " +
                         " FROM Cuestionarios_Opciones   " +
                         " WHERE CodigoCuestionario = " + String.valueOf(codCuestionario) +
                         " AND NumeroPregunta = " + String.valueOf(numPregunta) +
                         " AND ( Descatalogado = 0 OR Descatalogado IS NULL ) " +
                         " ORDER BY Orden ";
            dt = _app.dbHelp().ExecuteDataRows(sql);
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.dtOpciones_Pregunta.",ex);
        }
        return dt;
    }
/*
 *   Listado de productos
 *
 * @param tipo    Tipo de productos. Se aplica con un LIKE.
 * @return        Lista de productos
 *
 * CodigoInterno     (rowTable)
 * Codigo
 * Descripcion
 *
 */
    public List<rowTable> dtProductos(String tipo){
        List<rowTable> iResult=null;
        try{
            // LIKE with a trailing % matches every type starting with tipo. E.g. "AB" matches
            // types "AB" and "ABC". Quotes are doubled, but % and _ inside tipo still act as
            // wildcards.
            String sql = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion " +
                         " FROM Productos AS P" +
                         " WHERE P.CodigoTipo like '" + String.valueOf(tipo).replace("'", "''") + "%' " +
                         " ORDER BY P.Codigo, P.Descripcion ";
            iResult = _app.dbHelp().ExecuteDataRows(sql);
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.dtProductos.",ex);
        }
        return iResult;
    }
/*
 *   Retorna el numero de la opcion que se ha contestado
 *
 * @param codCuestionario  Código del cuestionario
 * @param numPregunta      Número de la pregunta
 * @param codigoOpcion     Código que se ha contestado
 *
 * @return                 Número de la opción
 *
 */
    public int dtOpciones_RespuestaACodigoPregunta(int codCuestionario, int numPregunta, String codigoOpcion){

        // A null or empty code gives 0 without a query.
        if(codigoOpcion==null) return 0;
        if(codigoOpcion.length()==0) return 0;
        try{
            // Quotes in the code are doubled. LIMIT 1 with ORDER BY Orden returns the first
            // matching option, and no match or a failure gives 0.
            String sql = " SELECT NumeroOpcion " +
                         " FROM Cuestionarios_Opciones   " +
                         " WHERE CodigoCuestionario = " + String.valueOf(codCuestionario) +
                         " AND NumeroPregunta = " + String.valueOf(numPregunta) +
                         " AND Codigo = '" + codigoOpcion.replace("'", "''") + "'" +
                         " ORDER BY Orden " +
                         " LIMIT 1 ";
            Integer iResult = _app.dbHelp().ExecuteScalar_Int(sql);
            if(iResult!=null) return iResult.intValue();
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.dtOpciones_RespuestaACodigoPregunta.",ex);
        }
        return 0;
    }
/*
 *   Guarda las respuestas del cuestionario en el objeto Tarea
 *
 * @param activity    Activity actual
 * @param objTarea    Objeto de la tarea
 *
 */
    public boolean GuardarCuestionario(Activity activity, ObjTarea objTarea) {
        // Shorthand for saving without read-only questions and without skipping unchanged ones.
        boolean bResult=false;
        bResult = GuardarCuestionario(activity,objTarea,false);
        return bResult;
    }
/*
 *   Guarda las respuestas del cuestionario en el objeto Tarea
 *
 * @param activity       Activity actual
 * @param objTarea       Objeto de la tarea
 * @param incluirSoloLectura   Graba las preguntas marcadas solo lectura
 *
 */
    public boolean GuardarCuestionario(Activity activity, ObjTarea objTarea, boolean incluirSoloLectura) {
        // Saves every question that is not skipped, whether changed or not.
        boolean bResult=false;
        bResult = GuardarCuestionario(activity,objTarea,incluirSoloLectura,false);
        return bResult;
    }
/*
 *   Guarda las respuestas del cuestionario en el objeto Tarea
 *
 * @param activity          Activity actual
 * @param objTarea          Objeto de la tarea
 * @param incluirSoloLectura Graba las preguntas marcadas solo lectura
 * @param soloModificar    Solo guarda las preguntas modificadas
 *
 */
    public boolean GuardarCuestionario(Activity activity, ObjTarea objTarea, boolean incluirSoloLectura, boolean soloModificar) {
        // Rebuilds objTarea.Respuestas from the controls currently on screen, one
        // ObjTareaRespuesta per question. It returns true on success or when there is nothing to
        // save, and false on a null argument or after a logged exception. The form must have been
        // loaded into this activity, because controls that cannot be found leave the answer unset.
        boolean bResult = false;
        if (objTarea == null) return false;
        if (activity == null) return false;

        try{
            // With no questionnaire the task's answers are emptied and true returned, so the task
            // keeps no answers.
            if (objTarea.CodCuestionario<=0) {
                if (objTarea.Respuestas!=null) objTarea.Respuestas.clear();
                return true;
            }
            // Questions are re-read without task answers. Respuesta here is the question's
            // default, and live answers come from the controls.
            List<rowTable> dtPreg=dtPreguntas_Servicio(objTarea.CodCuestionario, false, 0);
            if (dtPreg==null) {
                if (objTarea.Respuestas!=null) objTarea.Respuestas.clear();
                return true;
            }
            if (dtPreg.size()<=0) {
                if (objTarea.Respuestas!=null) objTarea.Respuestas.clear();
                return true;
            }

            // Guarda en este array las preguntas que se encuentran en la cola sin guardar al servidor
            // Estas preguntas se guardaran en el servidor forzando su modificación
            List<Integer> arrayPregForzar = new ArrayList<Integer>();
            // Questions flagged ForzarGuardar are remembered before the list is cleared, so the
            // flag carries over to the rebuilt answers.
            if (objTarea.Respuestas!=null) {
                for(ObjTareaRespuesta re : objTarea.Respuestas) {
                    if (re.ForzarGuardar) arrayPregForzar.add(re.NumPregunta);
                }
                objTarea.Respuestas.clear();
            }

            // --------------------------------------------------
            //    Para optimizar el guardado de Cuestionarios
            //     Pregunta si hay que guardar o no la modific.
            //     de las respuestas de un cuestionario,
            //     dependiendo del tipo de respuesta.
            // --------------------------------------------------
            boolean bComprobarModific=_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_OptimizarGuardarCuest);
            // --------------------------------------------------
            String sActivedad="";
            // The rules object of this activity is looked up only when the optimisation parameter
            // is on.
            int iHash=activity.hashCode();
            ReglasCuestionarios objReg=null;
            if (bComprobarModific) {
                sActivedad = String.valueOf(iHash);
                if (_arrayReglas!=null) {
                    if (_arrayReglas.containsKey(sActivedad)) objReg = _arrayReglas.get(sActivedad);
                }
            }

            ImageButton btnPrg = null;
            ImageButton btnPerd = null;
            ImageButton btnImg = null;
            ImageButton btnFirma = null;
            ImageButton btnPlano = null;
            LinearLayout lyContenedor = null;
            ObjTareaRespuesta objRespuesta;

            // ********************************************************************************************************************
            // ** Para optimizar el guardado de los cuestionario **
            boolean bFinalizada=false;
            // bFinalizada: the task already has answer rows. bFinalizadaSrv: the pending service
            // has an answer row not flagged NoAplica or NoPeriodicidad.
            boolean bFinalizadaSrv=false;
            // ********************************************************************************************************************
            if (objTarea.idInterno>0) {
                // **********************************************
                String sql=" SELECT CodigoCuestionario " +
                        " FROM PDA_Tareas_Respuestas " +
                        " WHERE IdTarea = " + String.valueOf(objTarea.idInterno);
                if (_app.dbHelp().ExecuteScalar_Int(sql)!=null) {
                    bFinalizada=true;
                }
                if (objTarea.NumeroServicio>0) {
                    sql=" SELECT CodigoCuestionario " +
                            " FROM Servicios_Pendientes_Respuestas " +
                            " WHERE Serie = '" + String.valueOf(objTarea.Serie).replace("'", "''") + "'" +
                            " \tAND Numero = " + String.valueOf(objTarea.Numero) +
                            " \tAND NumeroServicio = " + String.valueOf(objTarea.NumeroServicio);
                    sql = sql + " AND NoAplica = 0 AND NoPeriodicidad = 0 ";
                    if (_app.dbHelp().ExecuteScalar_Int(sql)!=null) bFinalizadaSrv=true;
                }
            } else {
                // A task without an internal id can still belong to a pending service, and only
                // that table is checked for it.
                if (objTarea.idInterno<=0 && objTarea.NumeroServicio>0) {
                    // **********************************************
                    // Toma el dato de si ya fue guardada en el Servidor la finalización
                    String sql=" SELECT CodigoCuestionario " +
                            " FROM Servicios_Pendientes_Respuestas " +
                            " WHERE Serie = '" + String.valueOf(objTarea.Serie).replace("'", "''") + "'" +
                            " \tAND Numero = " + String.valueOf(objTarea.Numero) +
                            " \tAND NumeroServicio = " + String.valueOf(objTarea.NumeroServicio);
                    sql = sql + " AND NoAplica = 0 AND NoPeriodicidad = 0 ";
                    if (_app.dbHelp().ExecuteScalar_Int(sql)!=null) bFinalizadaSrv=true;
                    // **********************************************
                }
            }
            // **********************************************

            boolean bModif=false;
            // One answer per question row, built in the order of the question query.
            for (rowTable dr:dtPreg) {
                int iNumPregunta = dr.getInt("NumeroPregunta");
                int iTipoPregunta = dr.getInt("TipoPregunta");
                // Id of the answer control, the same one the loader gave it.
                int iCtrol = _prefixEd + iNumPregunta;

                objRespuesta = new ObjTareaRespuesta();
                objRespuesta.IdTarea = objTarea.idInterno;
                objRespuesta.CodCuestionario = objTarea.CodCuestionario;
                objRespuesta.NumPregunta = iNumPregunta;

                // *****************************************************************************
                //  ¿ Guarda la pregunta si no esta marcada "solo lectura"   ?
                // *****************************************************************************
                // No se guarda la pregunta si esta Solo Lectura
                if (dr.getInt("SoloLectura")==1) {
                    // Read-only questions are left out unless the caller asks for them.
                    if (incluirSoloLectura==false) continue;
                }

                // *****************************************************************************
                //  ¿ Prueba si tiene cambios para guardar o no     ?
                // *****************************************************************************
                bModif = true;
                // With optimisation on and a rules object, an answer the rules report as unchanged
                // gets Modificada false, and with soloModificar it is skipped entirely.
                if (bComprobarModific && objReg != null) {
                    bModif = objReg.CambiadaRespuesta(iNumPregunta);
                    if (bModif == false) {
                        objRespuesta.Modificada = false;
                        if (soloModificar) continue;
                    }
                }

                // When neither answer table has rows yet, a question whose default Respuesta is
                // neither empty nor "NULL" must be sent. E.g. a default "5" sets ForzarGuardar and
                // Modificada and adds the question to the forced list.
                if (bFinalizada==false && bFinalizadaSrv==false) {
                    // Si no está finalizada y la pregunta ya tiene respuesta, hay que forzar el guardar al Servidor
                    String sTexto = dr.getString("Respuesta").trim();
                    if (sTexto.equals("") || sTexto.equals("NULL")) {
                    } else {
                        objRespuesta.ForzarGuardar = true;
                        objRespuesta.Modificada = true;
                        if (arrayPregForzar.contains(iNumPregunta)==false) arrayPregForzar.add(iNumPregunta);
                    }
                }

                // ** El campo de respuesta no se trata si es tipo información (iTipoPregunta 11), porque no tiene
                if (iTipoPregunta != Constantes.TipoPregunta.Comentario) {
                    // Each type reads its control back into the text format the loader accepts. A
                    // control that cannot be found leaves Respuesta unset.
                    switch (iTipoPregunta) {
                        case Constantes.TipoPregunta.SiNo: {            // Si / No
                            // A plain checkbox saves "1" or "0", never null.
                            CheckBox cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol != null) {
                                if (cbCtrol.isChecked()) objRespuesta.Respuesta = "1";
                                else objRespuesta.Respuesta = "0";
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.SiNoSinRespuesta: { // Tres estados
                            IndeterminateCheckBox cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol != null) {
                                // An undecided state saves null, matching the "NULL" the loader
                                // shows as undecided.
                                if (cbCtrol.isIndeterminate()) objRespuesta.Respuesta=null;          // El estado visual es nulo
                                else {
                                    if (cbCtrol.isChecked()) objRespuesta.Respuesta = "1";      // El estado visual es si
                                    else objRespuesta.Respuesta = "0";                          // El estado visual es no
                                }
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.Texto: { //    Producto
                            // Prueba si tiene que mostrar item o cuadro de Texto
                            String sTipoControl = dr.getString("tipoProducto");
                            // This mirrors the loader: an empty product type means a text field,
                            // otherwise a product spinner.
                            if (sTipoControl.equals("")) {
                                EditText edCtrol = activity.findViewById(iCtrol);
                                if (edCtrol != null) objRespuesta.Respuesta = edCtrol.getText().toString();
                            } else {
                                // The spinner tag holds the selected internal product id, as text
                                // or Integer, and "" counts as 0. codigo_Producto turns it back
                                // into the product code that gets stored.
                                Spinner spCtrol = activity.findViewById(iCtrol);
                                if (spCtrol != null) {
                                    if (spCtrol.getTag() != null) {
                                        int iCodigoProd=0;
                                        if (spCtrol.getTag() instanceof String) {
                                            if (spCtrol.getTag().equals("")) iCodigoProd = 0;
                                            else iCodigoProd = Integer.parseInt((String) spCtrol.getTag());
                                        } else if (spCtrol.getTag() instanceof Integer) iCodigoProd = (int) spCtrol.getTag();
                                        objRespuesta.Respuesta = _app.dbFunc().codigo_Producto(iCodigoProd);
                                    } else objRespuesta.Respuesta = null;
                                }
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.TextoMemo: {       // Memo
                            // Memo text is stored in both Respuesta and RespuestaMemo.
                            EditText mmCtrol = activity.findViewById(iCtrol);
                            if (mmCtrol != null) {
                                objRespuesta.Respuesta = mmCtrol.getText().toString();
                                objRespuesta.RespuestaMemo = mmCtrol.getText().toString();
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.Fecha:
                        case Constantes.TipoPregunta.FechaHora:
                        case Constantes.TipoPregunta.Hora: {
                            Button btCtrol = activity.findViewById(iCtrol);
                            if (btCtrol != null) {
                                objRespuesta.Respuesta = btCtrol.getText().toString();
                                // An empty date button saves null.
                                if (objRespuesta.Respuesta.equals("")) objRespuesta.Respuesta = null;
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.NumeroEntero: {
                            EditText edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol != null) {
                                objRespuesta.Respuesta = edCtrol.getText().toString();
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.NumeroDecimal: {
                            EditText edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol != null) objRespuesta.Respuesta = edCtrol.getText().toString();
                            break;
                        }
                        case Constantes.TipoPregunta.MultipleUnica: {   // Lista desplegable
                            Spinner splCtrol = activity.findViewById(iCtrol);
                            if (splCtrol != null) {
                                if (splCtrol.getTag() != null) {
                                    // The tag holds the chosen option number. The loader and
                                    // listeners set it as text.
                                    if (splCtrol.getTag() instanceof String) objRespuesta.Respuesta = (String) splCtrol.getTag();
                                    else if (splCtrol.getTag() instanceof Integer) objRespuesta.Respuesta = String.valueOf((Integer) splCtrol.getTag());
                                    // -1 is the placeholder of a mandatory combo with no answer,
                                    // and it is saved as null.
                                    if (objRespuesta.Respuesta.equals("-1")) objRespuesta.Respuesta = null;     //  Opción nula
                                } else objRespuesta.Respuesta = null;
                            }
                            break;
                        }
                    }
                    // ***********
                }

                //    ********************************************************
                //       Guarda otros datos de la pregunta
                //    ********************************************************
                //     Observaciones
                btnPrg = activity.findViewById(_prefixBtPrg + iNumPregunta);
                // Comment and code come from the InfoRespuesta tag, which the dialog's Save button
                // replaces.
                if (btnPrg!=null && btnPrg.getTag()!=null) {
                    if (btnPrg.getTag() instanceof InfoRespuesta) {
                        InfoRespuesta re = (InfoRespuesta) btnPrg.getTag();
                        objRespuesta.Observaciones = re.Observaciones;
                        objRespuesta.CodigoRespuesta = re.CodigoRespuesta;
                    }
                }
                //    Periodicidad
                btnPerd = activity.findViewById(_prefixBtPerd + iNumPregunta);
                // Periodicity comes from the tag set at load or by the periodicity dialog.
                if (btnPerd!=null && btnPerd.getTag()!=null) {
                    if (btnPerd.getTag() instanceof InfoRespuesta) objRespuesta.Periodicidad = ((InfoRespuesta) btnPerd.getTag()).Periodicidad;
                }
                //    Fichero Imagen
                btnImg = activity.findViewById(_prefixBtImg + iNumPregunta);
                if (btnImg!=null && btnImg.getTag()!=null) {
                    if (btnImg.getTag() instanceof InfoRespuesta) objRespuesta.NumeroFichero = ((InfoRespuesta) btnImg.getTag()).NumeroFichero;
                }
                //   Fichero Firma
                btnFirma = activity.findViewById(_prefixBtFirma + iNumPregunta);
                if (btnFirma!=null && btnFirma.getTag()!=null) {
                    // The signature tag is an Integer, so the cast unboxes it.
                    objRespuesta.NumeroFicheroFirma = (int)btnFirma.getTag();
                }
                // ** Plano
                btnPlano = activity.findViewById(_prefixBtPlano + iNumPregunta);
                // Plan shapes come from the plan button's InfoRespuesta.
                if (btnPlano!=null && btnPlano.getTag()!=null) {
                    if (btnPlano.getTag() instanceof InfoRespuesta) objRespuesta.FormasPlano = ((InfoRespuesta) btnPlano.getTag()).FormasPlano;
                }

                // **********************************************************
                //    NoVisible -> Si el layout no está visible
                // **********************************************************
                lyContenedor = activity.findViewById(_prefixLyPreg + iNumPregunta);
                // NoVisible is set only when the row is GONE and its plain tag is the string "1".
                // A GONE row without that tag is saved as visible.
                if (lyContenedor!=null && lyContenedor.getVisibility()==View.GONE) {
                    // Prueba si esta marcado que puede ocultarse
                    if (lyContenedor.getTag()!=null) {
                        String sOculta = (String)lyContenedor.getTag();
                        if (sOculta.equals("1")) objRespuesta.NoVisible=true;
                    }
                }

                // A comment-type question is saved only if it has observations, an image file or a
                // signature file.
                if (iTipoPregunta==Constantes.TipoPregunta.Comentario) {
                    if (objRespuesta.Observaciones.isEmpty() && objRespuesta.NumeroFichero==0 && objRespuesta.NumeroFicheroFirma==0) continue;
                }

                // Prueba si forzar el guardado o no
                if (ArrayContains(arrayPregForzar,objRespuesta.NumPregunta)) {
                    // A question in the forced list is always sent, even when the rules report it
                    // unchanged.
                    objRespuesta.ForzarGuardar = true;
                    objRespuesta.Modificada = true;
                }

                // The optimisation flag is passed on together with the answer.
                objTarea.GuardarRespuesta(objRespuesta,bComprobarModific);
                // ********************************************************
            }
            // ** Fin For each pregunta
            bResult = true;
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.GuardarCuestionario.",ex);
            bResult=false;
        }
        return bResult;
    }
/*
 *   Comprueba si las preguntas obligatorias del cuestionario han sido rellenadas.
 *
 * @param activity    Activity actual
 * @param objTarea    Objeto de la tarea
 * @return            String con las preguntas y/o imagenes que faltan por cumplimentar. "" Si todo correctamente
 *
 */
    public String ComprobarCuestionario(Activity activity, ObjTarea objTarea) {
        // Returns the first problem found, as "Pregunta No Contestada" or "Imagen necesaria"
        // followed by the question text, or "" when nothing is missing, an argument is null, or an
        // exception was logged. Questions are checked in query order, so the message always names
        // the earliest failing question.
        String sResult = "";
        if (objTarea==null) return "";
        if (activity==null) return "";

        try{
            // Question structure is re-read without answers. The answers themselves are read from
            // the controls.
            List<rowTable> dtPreg = dtPreguntas_Servicio(objTarea.CodCuestionario, false, 0);
            // ***********************************************************************
            //    Opción, si se indica al usuario el código de la Pregunta
            // ***********************************************************************
            String sTmp = "", sCodigoPreg="";
            boolean bPreguntarCodigo = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
            // Some service states skip the mandatory-image check entirely.
            boolean bNoComprobarImagenes = _app.dbFunc().EstadoServicio_NoRequiereImagenesOblig(objTarea);

            EditText edCtrol=null;
            IndeterminateCheckBox cbCtrol=null;
            Spinner spCtrol=null;
            LinearLayout lyControl = null;
            for (rowTable dr:dtPreg) {
                // Las preguntas solo de lectura no se comprueban
                if (dr.getInt("SoloLectura")==1) continue;

                // The message names the question, with its code in front when the parameter is on.
                int iNumPregunta = dr.getInt("NumeroPregunta");
                int iObligatoria = dr.getInt("Obligatoria");
                String sPregunta = dr.getString("Pregunta");
                if (bPreguntarCodigo) {
                    sCodigoPreg = dr.getString("Codigo");
                    if (sCodigoPreg.equals(""))  {
                    } else sPregunta = sCodigoPreg + " - " + sPregunta;
                }

                //    Solo se comprueba la respuesta de las preguntas obligatorias
                if (iObligatoria==1) {
                    //    Control asociado a la pregunta
                    int iTipoPregunta = dr.getInt("TipoPregunta");
                    // Same id as at load, used to find the control.
                    int iCtrol = _prefixEd + iNumPregunta;
                    //           Prueba si el layout de la pregunta esta activo porque si no esta activo no se requiere
                    lyControl = activity.findViewById(_prefixLyPreg + iNumPregunta);
                    // A mandatory question whose row is GONE and tagged "1" is not required. A
                    // GONE row without the tag is still checked.
                    if (lyControl!=null && lyControl.getVisibility()==View.GONE) {
                        //    Prueba si esta marcado que puede ocultarse
                        if (lyControl.getTag()!=null && ((String)lyControl.getTag()).equals("1")) continue;
                    }

                    //    Los tipos de Info (11) no tienen respuesta que comprobar.
                    switch (iTipoPregunta) {
                        // Plain checkboxes and date fields are not checked. The three-state box
                        // fails when undecided, text and memo fail on empty text, numbers fail
                        // when isNumeric rejects the text, and combos fail on a null tag, no
                        // selection or the tag "-1".
                        case Constantes.TipoPregunta.SiNoSinRespuesta:
                            cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol!=null && cbCtrol.isIndeterminate()) return "Pregunta No Contestada: \r\n" + sPregunta;
                            break;
                        case Constantes.TipoPregunta.TextoMemo:
                        case Constantes.TipoPregunta.Texto: {
                            EditText mmCtrol = activity.findViewById(iCtrol);
                            if (mmCtrol!=null) {
                                sTmp=mmCtrol.getText().toString();
                                if (sTmp.length()==0) return "Pregunta No Contestada: \r\n" + sPregunta;
                            }
                            break;
                        }

                        case Constantes.TipoPregunta.NumeroEntero: {
                            edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol!=null) {
                                try{
                                    sTmp=edCtrol.getText().toString();
                                    if (_app.isNumeric(sTmp)==false) return "Pregunta No Contestada: \r\n" + sPregunta;
                                }catch(NumberFormatException ex){
                                    return "Pregunta No Contestada: \r\n" + sPregunta;
                                }
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.NumeroDecimal: {
                            edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol!=null) {
                                try{
                                    sTmp=edCtrol.getText().toString();
                                    if (!_app.isNumeric(sTmp)) return "Pregunta No Contestada: \r\n" + sPregunta;
                                }catch(NumberFormatException ex){
                                    return "Pregunta No Contestada: \r\n" + sPregunta;
                                }
                            }
                            break;
                        }
                        case Constantes.TipoPregunta.MultipleUnica: {
                            spCtrol = activity.findViewById(iCtrol);
                            if (spCtrol!=null) {
                                if (spCtrol.getTag()==null) return "Pregunta No Contestada: \r\n" + sPregunta;
                                // A negative selected id means the spinner has no selection.
                                if (spCtrol.getSelectedItemId()<0) return "Pregunta No Contestada: \r\n" + sPregunta;
                                // The tag is cast to String, which matches the text tags the
                                // loader and listeners set.
                                if (((String)spCtrol.getTag()).equals("-1")) return "Pregunta No Contestada: \r\n" + sPregunta;
                            }
                        }
                    }
                } else if (_arrayReglas!=null) {
                    // NO es obligatoria, pero las reglas del formulario pueden exigir su respuesta
                    if (_arrayReglas.containsKey(String.valueOf(activity.hashCode()))) {
                        // An optional question can still be required by the rules of this
                        // activity.
                        if (_arrayReglas.get(String.valueOf(activity.hashCode())).PreguntaObligatoriaSinResponder(iNumPregunta)) return "Pregunta No Contestada: \r\n" + sPregunta;
                    }
                }

                //    Prueba si requiere imagen
                if (bNoComprobarImagenes==false) {
                    // Applies only to questions with both image flags set.
                    if (dr.getInt("ImagenObligatoria") == 1 && dr.getInt("ImagenOpcional") == 1) {
                        if (CompruebaImagenObligatoria(activity, iNumPregunta)) return "Imagen necesaria: \r\n" + sPregunta;
                    }
                }
                }

            } catch(Exception ex){
                 _app.Log().LogError("Error Cuestionarios.ComprobarCuestionario.", ex);
            }
            return sResult;
        }
/*
 *   Comprueba si la pregunta requiere imagen obligatoria y todavía no tiene fichero de imagen asociado.
 *
 * @param activity    Activity actual
 * @param iNumPregunta    Número de la pregunta
 * @return            true si falta la imagen obligatoria
 *
 */
    public boolean CompruebaImagenObligatoria(Activity activity, int iNumPregunta) {
        //    Prueba si el control de la imagen está visible.
        //    Si no está visible, no lo comprueba
        LinearLayout lyControl = activity.findViewById(_prefixLyPreg + iNumPregunta);
        // A question not built on screen, or a hidden container marked "1", needs no image.
        if (lyControl==null) return false;
        // A question not built on screen, or a GONE row tagged "1", needs no image.
        if (lyControl.getVisibility()==View.GONE) {
            //    Prueba si esta marcado que puede ocultarse
            if (lyControl.getTag()!=null && ((String)lyControl.getTag()).equals("1")) return false;
        }
        //    ** Prueba si la imagen está marcada como Obligatoria
        Object oCancela = lyControl.getTag(R.id.TAG_IMAGEN_OBLIG);
        // TAG_IMAGEN_OBLIG holds "1" only when the loader decided the image is mandatory. Then the
        // image button's InfoRespuesta must have a non-zero NumeroFichero. E.g. file number 0, or
        // no image button at all, returns true.
        if (oCancela!=null) {
            if (((String)oCancela).equals("1")) {
                activity.getLayoutInflater();
                InfoRespuesta objRes = new InfoRespuesta();
                ImageButton btnImg = activity.findViewById(_prefixBtImg + iNumPregunta);
                if (btnImg!=null && btnImg.getTag() != null && btnImg.getTag() instanceof InfoRespuesta) objRes = (InfoRespuesta) btnImg.getTag();
                if (objRes==null) return true;
                if (objRes.NumeroFichero==0) return true;
            }
        }
        return false;
    }
/*
 *   Libera los datos de un formulario
 *
 * @param activity    Activity actual
 *
 */
    public void FormularioDestroy(Activity activity) {
        // Disposes and removes the rules stored for this activity. Until this runs, _arrayReglas
        // keeps that rules object, which was built with the activity.
        try{
            // A null activity, or a hashCode of 0 that the loaders would not use as a key, does
            // nothing.
            if (activity==null||_arrayReglas==null) return;
            if (activity.hashCode()==0) return;
            String sActivedad=String.valueOf(activity.hashCode());
            if (_arrayReglas.containsKey(sActivedad)) {
                _arrayReglas.get(sActivedad).Dispose();
                _arrayReglas.remove(sActivedad);
            }
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.FormularioDestroy.",ex);
        }finally{
            // Runs even when the early returns are taken.
            System.gc();
        }
    }
/*
 *   Libera los datos de un formulario de la clase principal de servicios modificados
 *
 * @param activity    Activity actual
 *
 */
    public void FormularioDestroy(ServicioModActivity activity) {
        // Same steps as the Activity overload. Java picks this one whenever the argument's static
        // type is ServicioModActivity.
        try{
            if (activity==null||_arrayReglas==null) return;
            if (activity.hashCode()==0) return;
            String sActivedad=String.valueOf(activity.hashCode());
            if (_arrayReglas.containsKey(sActivedad)) {
                _arrayReglas.get(sActivedad).Dispose();
                _arrayReglas.remove(sActivedad);
            }
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.FormularioDestroy.",ex);
        }finally{
            System.gc();
        }
    }
/*
 *   Comprueba si un Array contiene un número entero
 *
 */
    private boolean ArrayContains(List<Integer> arrayPregForzar, int iCodigoPreg){
        // Linear search comparing unboxed values. A null list gives false.
        if (arrayPregForzar!=null) {
            for (int iArray:arrayPregForzar) {
                if (iArray==iCodigoPreg) return true;
            }
        }
        return false;
    }
/*
 *   Dialogo con la ayuda de una pregunta.
 *   El texto se obtiene del Tag del objeto del cliqueado
 *
 */
    private void CrearDialogoAyuda(View ctrol){
        // Shows the help text kept in the clicked button's tag. A null view, a missing activity,
        // or a null or empty tag does nothing.
        if (ctrol==null) {
            System.gc();
            return;
        }
        try{
            Activity activity = _app.getActivity(ctrol);
            if (activity==null) return;
            if (ctrol.getTag()==null) return;
            String sMensaje = (String)ctrol.getTag();
            if (sMensaje.isEmpty()) return;
            // From API level 28 the app's CustAlertDialog is used with its cancel button hidden,
            // and older levels use a standard AlertDialog with an OK button.
            if (Build.VERSION.SDK_INT>=28) {
                CustAlertDialog builder = new CustAlertDialog(activity);
                builder.setTitle(_app.getString(R.string.lb_ayuda));
                builder.SetMensaje(sMensaje);
                builder.OcultarBotonCancelar();
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(_app.getString(R.string.lb_ayuda));
                builder.setMessage(sMensaje);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        }catch(Exception ex){
            _app.Log().LogError("Error Cuestionarios.CrearDialogoAyuda.",ex);
        }finally{
            System.gc();
        }
    }

	/**
	 * Part-line form without an employee clock-in.
	 */
	public boolean CargarCuestionarioFichaje(Activity activity, 
			ObjParteTrabajoServicio parteTrabajoServicio, LinearLayout lyContenedor, int EstadoActual, boolean ChkCodigoBarras)
	{   	
		// Passes the fourth argument on as the questionnaire code and the fifth as EsSalida, with
		// IdFichaje 0.
		return CargarCuestionarioFichaje(activity, parteTrabajoServicio, lyContenedor, EstadoActual, ChkCodigoBarras, 0);
	}

	/**
	 * Muestra dialogo para las respuestas libres.
	 * @param ctrlHelp : view a partir del que intentar recuperar la activity
	 * @param bObservaciones : true si debe mostar el campo para anotar un comentario
	 * @param bCodigoRespuesta : true si debe mostrar el campo para anotar un codigo
	 */
	@SuppressLint("InflateParams")
	private void CrearDialogoRespuesta(View ctrlHelp, boolean bObservaciones, boolean bCodigoRespuesta)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			// Focus goes to the button first and then to the question's answer control.
			ctrlHelp.requestFocus();
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			// Saves the list's scroll position, which the dismiss listener restores.
			ScrollView scrollPreguntas = (ScrollView) activity.findViewById(R.id.scrollPreguntas);
			_scrollPregs = scrollPreguntas;
			if (scrollPreguntas != null)
			{
				_scrollX = scrollPreguntas.getScrollX();
				_scrollY = _scrollPregs.getScrollY();
			}

			// With no tag a blank InfoRespuesta is used. The loader always sets one, so its saved
			// values fill the fields.
			InfoRespuesta infoRespuesta = new InfoRespuesta();
			if (ctrlHelp.getTag() != null)
			{
				infoRespuesta = (InfoRespuesta) ctrlHelp.getTag();
			}

			// Question number from the button id, e.g. 6006017 gives 17.
			int iAd = ctrlHelp.getId() - _prefixBtPrg;

			View editText = activity.findViewById(_prefixEd + iAd);
			if (editText != null) editText.requestFocus();

			final Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			LayoutInflater layoutInfl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View layout = layoutInfl.inflate(R.layout.dialog_respuesta, null);
			// The dialog is at least 95% of the visible window width, e.g. 1080 px gives 1026 px.
			layout.setMinimumWidth((int) (rectgle.width() * 0.95f));

			// Stored in the field so the Cancel and Save listeners close this dialog.
			_diagResp = new Dialog(activity);
			_diagResp.setContentView(layout);

			_diagResp.setTitle(_app.getString(R.string.lb_codigo)+" / "+_app.getString(R.string.lb_comentario));

			EditText edCodResp = (EditText) _diagResp.findViewById(R.id.txtPrgCodigo);
			if (edCodResp != null)
			{
				edCodResp.setText(infoRespuesta.CodigoRespuesta);
				// The hidden field keeps the value loaded into it, so Save writes the stored code
				// back unchanged.
				if (!bCodigoRespuesta)
				{
					LinearLayout lyCodigo = (LinearLayout) _diagResp.findViewById(R.id.lyPrgCodigo);
					if (lyCodigo != null)
					{
						lyCodigo.setVisibility(View.GONE);
					}
				}
			}

			EditText edObservaciones = (EditText) _diagResp.findViewById(R.id.txtPrgObserv);
			if (edObservaciones != null)
			{
				edObservaciones.setText(infoRespuesta.Observaciones);
				// The same goes for the observations: hidden, but still saved with their loaded
				// text.
				if (!bObservaciones) edObservaciones.setVisibility(View.GONE);
			}

			ImageButton prgCancelar = (ImageButton) _diagResp.findViewById(R.id.btPrgCancelar);
			if (prgCancelar != null)
			{
				// The question number in the tag lets Cancel return focus to the comment button.
				prgCancelar.setTag(iAd);
				prgCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((v.getTag() != null)&&(_diagResp!=null))
						{
							int iAd = (Integer) v.getTag();
							Activity activity = _app.getActivity(v);
							if ((activity != null) && (iAd > 0))
							{
								ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPrg + iAd);
								if (btPrg != null)
								{
									btPrg.requestFocus();
								}
							}
						}
						if (_diagResp!=null) _diagResp.cancel();
					}
				});
			}

			ImageButton prgGuardar = (ImageButton) _diagResp.findViewById(R.id.btPrgGuardar);
			if (prgGuardar != null)
			{
				prgGuardar.setTag(iAd);
				prgGuardar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save builds a new InfoRespuesta from both fields, stores it on the
						// comment button and updates the icon by the same empty-or-not rule as at
						// load.
						if ((v.getTag() != null)&&(_diagResp!=null))
						{
							InfoRespuesta infoRespuesta = new InfoRespuesta();  		

							EditText edCodResp = (EditText) _diagResp.findViewById(R.id.txtPrgCodigo);
							if (edCodResp != null)	infoRespuesta.CodigoRespuesta = edCodResp.getText().toString();

							EditText edObservaciones = (EditText) _diagResp.findViewById(R.id.txtPrgObserv);
							if (edObservaciones != null) infoRespuesta.Observaciones = edObservaciones.getText().toString();

							int iAd = (Integer) v.getTag();
							Activity activity = _app.getActivity(v);
							if ((activity != null) && (iAd > 0))
							{
								ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPrg + iAd);
								if (btPrg != null)
								{
									// The button's tag now holds the edited comment and code,
									// which GuardarCuestionario reads later.
									btPrg.setTag(infoRespuesta);
									btPrg.requestFocus();
								}

								if (infoRespuesta.Observaciones.equals("")&&infoRespuesta.CodigoRespuesta.equals(""))
								{
									btPrg.setImageResource(R.drawable.comment_02b);
								}
								else
								{
									btPrg.setImageResource(R.drawable.comment_02);
								}
							}
						}
						if (_diagResp!=null) _diagResp.cancel();
					}
				});
			}
			// Al cerrar el dialogo se restaura la posicion del scroll de preguntas
			_diagResp.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Scroll restore is posted 151 ms after the dialog closes, on the thread where
					// onDismiss runs.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FocoComentario();
						}
					}, 151);
				}
			});
			_diagResp.show();
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoRespuesta.", ex);
		}
		finally
		{
			System.gc();
		}
	}

	private void FocoComentario()
	{
		try
		{
			ScrollView scroll = _scrollPregs;
			if (scroll == null) return;
			// Scrolls back to the saved position. With no saved ScrollView nothing happens.
			scroll.scrollTo(_scrollX, _scrollY);
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.FocoComentario.", ex);
		}
	}

	/**
	 * Opens a spinner of periodicities for the clicked button's question. The choice is kept in
	 * the spinner's tag as text and copied into a new InfoRespuesta on Save. It is locked when the
	 * parameter or the question forbids changes.
	 */
	@SuppressLint("InflateParams")
	private void CrearDialogoPeriodicidad(View ctrlHelp)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			InfoRespuesta infoRespuesta = new InfoRespuesta();
			if (ctrlHelp.getTag() != null)
			{
				infoRespuesta = (InfoRespuesta) ctrlHelp.getTag();
			}

			// Question number from the button id, e.g. 8008017 gives 17.
			int iAd = ctrlHelp.getId() - _prefixBtPerd;

			final Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			LayoutInflater layoutInfl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View layout = layoutInfl.inflate(R.layout.dialog_periodicidad, null);
			layout.setMinimumWidth((int) (rectgle.width() * 0.95f));

			_diagPerd = new Dialog(activity);
			_diagPerd.setContentView(layout);

			_diagPerd.setTitle(_app.getString(R.string.lb_periodicidad));

			Spinner cmbPeriodicidad = (Spinner) _diagPerd.findViewById(R.id.cmbPeriodicidad);

			if (cmbPeriodicidad != null)
			{
				// The tag starts as the current periodicity, so Save without a new selection keeps
				// it.
				cmbPeriodicidad.setTag(String.valueOf(infoRespuesta.Periodicidad));
				LinkedList<ObjetoCombo> cbObjetos = new LinkedList<>(); 

				// Id 0 is the blank entry, meaning no periodicity.
				cbObjetos.add(new ObjetoCombo(0,""));

				String SQl = " SELECT CodigoInterno, Descripcion FROM Periodicidades ";

				List<rowTable> rows = _app.dbHelp().ExecuteDataRows(SQl);
				if ( rows != null)
				{
					for (rowTable r : rows)
					{
						cbObjetos.add(new ObjetoCombo(r.getInt("CodigoInterno"), r.getString("Descripcion")));
					}
				}

				ArrayAdapter<ObjetoCombo> cmbAdaptador = new ArrayAdapter<>(activity, R.layout.spinner_item, cbObjetos);
				cmbPeriodicidad.setAdapter(cmbAdaptador);
				cmbPeriodicidad.setSelected(false);

				// Selects the current periodicity if it is in the list.
				if (infoRespuesta.Periodicidad > 0)
				{
					for (int i=0; i < cmbPeriodicidad.getCount(); i++)
					{
						ObjetoCombo item = cmbAdaptador.getItem(i);			
						if (infoRespuesta.Periodicidad == item.getId())
						{
							cmbPeriodicidad.setSelection(i, false);
							break;
						}
					}
				}

				// When locked, the spinner is disabled and Save below is disabled too, so the
				// value cannot change.
				if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModif_PeriodPreg))||(infoRespuesta.NoModifPeriod))
				{
					cmbPeriodicidad.setEnabled(false);
				}
				else if (cmbPeriodicidad.getOnItemSelectedListener() == null)
				{
					cmbPeriodicidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
							if (parent.getItemAtPosition(position) == null)
							{
								return;
							}
							ObjetoCombo cb = (ObjetoCombo) parent.getItemAtPosition(position);
							parent.setTag(String.valueOf(cb.getId()));
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// No selection counts as periodicity 0.
							parent.setTag("0");
						}
					});
				}
			}

			ImageButton prgCancelar = (ImageButton) _diagPerd.findViewById(R.id.btPrgCancelar);
			if (prgCancelar != null)
			{
				prgCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (_diagPerd!=null) _diagPerd.cancel();
					}
				});
			}

			ImageButton prgGuardar = (ImageButton) _diagPerd.findViewById(R.id.btPrgGuardar);
			if (prgGuardar != null)
			{
				prgGuardar.setTag(iAd);

				// The same lock disables Save, so only Cancel closes a locked dialog.
				if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModif_PeriodPreg))||(infoRespuesta.NoModifPeriod))
				{
					prgGuardar.setEnabled(false);
				}
				else
				{
					prgGuardar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((v.getTag() != null)&&(_diagPerd!=null))
							{
								InfoRespuesta infoRespuesta = new InfoRespuesta();  		

								Spinner cmbPeriodicidad = (Spinner) _diagPerd.findViewById(R.id.cmbPeriodicidad);
								if ((cmbPeriodicidad != null)&&(cmbPeriodicidad.getTag() != null))
								{
									if (cmbPeriodicidad.getTag() instanceof String)
									{
										// The tag text becomes the new periodicity, e.g. "0"
										// clears it and shows the return icon.
										infoRespuesta.Periodicidad = Integer.valueOf((String) cmbPeriodicidad.getTag());									
									}
									else if (cmbPeriodicidad.getTag() instanceof Integer)
									{
										infoRespuesta.Periodicidad = (Integer) cmbPeriodicidad.getTag();	
									}

								}

								int iAd = (Integer) v.getTag();
								Activity activity = _app.getActivity(v);
								if ((activity != null) && (iAd > 0))
								{
									ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPerd + iAd);
									// Replaces the button's InfoRespuesta. NoModifPeriod on the
									// new object is left false.
									if (btPrg != null)	btPrg.setTag(infoRespuesta);

									if (infoRespuesta.Periodicidad > 0)
									{
										btPrg.setImageResource(R.drawable.ico_worktime);
									}
									else
									{
										btPrg.setImageResource(R.drawable.ico_return);
									}
								}
							}
							if (_diagPerd!=null) _diagPerd.cancel();
						}
					});
				}
			}
			_diagPerd.show();

		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPeriodicidad.", ex);
		}
		finally
		{
			System.gc();
		}
	}

	/**
	 * Hands the image button and its question number to the activity. The dispatch uses the exact
	 * class, so an activity that is none of the three named classes opens nothing.
	 */
	private void CrearDialogoPreguntaImagen(View ctrlHelp)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			if (activity.getClass().equals(ServicioModActivity.class))
			{
				ServicioModActivity calCheckListActivity = (ServicioModActivity) activity;
				calCheckListActivity.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
			else if (activity.getClass().equals(ServicioModActivityPlagas.class))
			{
				ServicioModActivityPlagas serviceModPlagasActivity = (ServicioModActivityPlagas) activity;
				serviceModPlagasActivity.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
			else if (activity.getClass().equals(ActivityResponderCuestionario.class))
			{
				ActivityResponderCuestionario activityResponderCuestionario = (ActivityResponderCuestionario) activity;
				activityResponderCuestionario.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPreguntaImagen.", ex);
		}
		finally
		{
			System.gc();
		}
	}
	
	
	/**
	 * Builds a clock-in questionnaire either for a work-part line (parte) or, when parte is null,
	 * for an employee clock-in (IdFichaje). Returns true only when question rows were built and
	 * the rules object was registered. Compared with CargarCuestionario it has no parent groups,
	 * dependent loading, product combos, signature, voice, plan, barcode or clear-date buttons,
	 * and every combo is a plain Spinner.
	 */
	public boolean CargarCuestionarioFichaje(Activity Actividad, ObjParteTrabajoServicio parte, LinearLayout layOut, int codigoCuestionario, boolean EsSalida, int IdFichaje){
		
		boolean pRetorno = false;
		List<rowTable> drPreg = null;
		_numPreguntasCargadas = 0;
		
		try {
			
			if (layOut != null){
				if (parte != null || IdFichaje > 0){
					if (codigoCuestionario > 0) {
						
						// The container is cleared on every call that passes the checks above,
						// with no "already loaded" shortcut.
						layOut.removeAllViews();
						
						// Starts a new list, so every combo's first selection after this load
						// counts as setting up the control.
						_cmbInit = new ArrayList<>();
						
						//Inicializamos el array de reglas
						if (Actividad != null && _arrayReglas != null) {
							// Old rules for this activity are disposed before the new form is
							// built.
							if (Actividad.hashCode() != 0) {
								String codigoActividad = String.valueOf(Actividad.hashCode());
								if (_arrayReglas.containsKey(codigoActividad)) {
									_arrayReglas.get(codigoActividad).Dispose();
									_arrayReglas.remove(codigoActividad);
								}
							}
						}

						
						boolean tieneRespuestas = false;
						
						if (parte != null){
							// Checks whether this part line already has answers for this direction
							// (entry or exit).
							if (parte.IdParte > 0 && parte.NumeroLinea > 0) { 
								
								String vSql = " SELECT CodigoCuestionario "
											+ " FROM PDA_PartesTrabajo_Servicios_Respuestas "
											+ " WHERE IdParte = " + String.valueOf(parte.IdParte) 
											+ " AND NumeroLinea = " + String.valueOf(parte.NumeroLinea);
								
								if (EsSalida)
									vSql += " AND EsSalida = 1 ";
								else
									vSql += " AND EsSalida = 0 ";
								
								if (_app.dbHelp().ExecuteScalar_Int(vSql) != null)
									tieneRespuestas = true;

							}
						} else {
							// Without a part, the employee clock-in's answers decide whether saved
							// answers are joined.
							if (IdFichaje > 0){
								
								String vSql = " SELECT CodigoCuestionario "
										+ " FROM PDA_FichajeEmpleado_Respuestas "
										+ " WHERE IdFichaje = " + String.valueOf(IdFichaje);
							
								if (EsSalida)
									vSql += " AND EsSalida = 1 ";
								else
									vSql += " AND EsSalida = 0 ";
								
								if (_app.dbHelp().ExecuteScalar_Int(vSql) != null)
									tieneRespuestas = true;
							}
							
						}
						
						
					    // The part query joins part-line answers, and the employee query joins
					    // clock-in answers.
					    if (parte != null)
					    	drPreg = dtPreguntas_Fichaje(codigoCuestionario, tieneRespuestas, parte.IdParte, parte.NumeroLinea, EsSalida);
						else {
							if (IdFichaje > 0)
								drPreg = dtPreguntas_FichajeEmpleado(codigoCuestionario, tieneRespuestas, IdFichaje, EsSalida);
						}
					    
					    
						if (drPreg != null) {
						
							if (drPreg.size() > 0){
								
								// The count is every row returned, including any whose type builds
								// no control.
								_numPreguntasCargadas = drPreg.size(); 
								
								// obtenemos el inflador de layouts de la actividad (necesario para poder crear las preguntas)
								LayoutInflater inflador = null;
								
								if (Actividad != null)
						    	    inflador = Actividad.getLayoutInflater();
							    if (inflador == null)
							       inflador = (LayoutInflater)_app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							    //Grupos pregunta (sólo si es versión >= 3.48.1)
							    SparseBooleanArray grupos = new SparseBooleanArray();
							    //Array preguntas que se mostrarán, teniendo en cuenta si se puede ocultar o no
							    List<Integer> posiblesPreguntas = new ArrayList<>();
							    	
							    
							    //Con muchas preguntas leemos todas las opciones del cuestionario de una sola vez
							    SparseArray<List<rowTable>> optimizacionOpciones = null;
							    
							    int totalPreguntas = drPreg.size();
							    // As in CargarCuestionario, 200 or more questions load all options
							    // in one query, grouped by question number while the number stays
							    // the same.
							    if (totalPreguntas >= 200) {
							    	optimizacionOpciones = new SparseArray<>();
							    	String vSql = " SELECT NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion "
											+ " FROM Cuestionarios_Opciones"
											+ " WHERE CodigoCuestionario = " + String.valueOf(codigoCuestionario);
							    	
							    	 vSql += "  AND ( Descatalogado = 0 OR Descatalogado IS NULL ) ";
									
									List<rowTable> leerOpciones = _app.dbHelp().ExecuteDataRows(vSql);
									if (leerOpciones != null) {
										
										int NumeroPreguntaLeido = -1;
										int NumeroPreguntaAnterior = -1;
										List<rowTable> listaPregunta = new ArrayList<>();
										
										for (rowTable rowPregunta : leerOpciones) {
											NumeroPreguntaLeido = rowPregunta.getInt("NumeroPregunta"); 
											// A list is stored each time the question number
											// changes, and numbers of 0 or below are never stored.
											if (NumeroPreguntaLeido != NumeroPreguntaAnterior && NumeroPreguntaAnterior > 0) {
												optimizacionOpciones.put(NumeroPreguntaAnterior, listaPregunta);
												listaPregunta = new ArrayList<>();
											}
											
											listaPregunta.add(rowPregunta);
											NumeroPreguntaAnterior = NumeroPreguntaLeido;
										}
										if (NumeroPreguntaAnterior > 0)
											optimizacionOpciones.put(NumeroPreguntaAnterior, listaPregunta);
										
									}
							    	
							    }
							    
							   //Parámetros de presentación de las preguntas
							   boolean incluirCodigosPreguntas = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
							   // With this parameter on, optional combos get a blank first entry
							   // instead of "Ninguno".
							   boolean preguntasDespSinRespVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_PregDesplgSinRespVacio);
							    
							   //Grupo de la última cabecera mostrada
							   String grupoActual = "";
							    
								// One pass per question: group header, copying in saved answers,
								// row and label, control by type, then help, comment, periodicity
								// and image buttons.
								for (rowTable row : drPreg) {
									boolean tieneFormula = false;
									
									int numeroGrupo = 0;
									int preguntaMaestra = 0;
									
									boolean grupoPreguntas_ContieneOcultas = false;
									boolean grupoPreguntas_MostrarComoBoton = false;

									
									// Before this version there are no groups, master questions or
									// formulas.
									if (_app.DBVersion() >= 3.481) {
										numeroGrupo = row.getInt("NumeroGrupo");
										preguntaMaestra = row.getInt("PreguntaMaestra");
									
										if (row.getString("FormulaRespuesta").trim().equals(""))
											tieneFormula = false;
										else
											tieneFormula = true;
									}
									
									boolean requiereComentario = (row.getInt("ComentarioOpcional") == 1);
									boolean requiereCodRespuesta = (row.getInt("CodigoRespuestaOpcional") == 1);
									boolean requiereFichero = (row.getInt("ImagenOpcional") == 1); 
									boolean requiereImagen = false;
									boolean soloLectura = (row.getInt("SoloLectura") == 1);
									boolean rspOpcional = !(row.getInt("Obligatoria") == 1); 
									row.getString("tipoProducto");
									
									boolean MostrarCodigoOpcion = (row.getInt("MostrarCodigoOpcion") == 1);
									
									// The mandatory-image mark is set only for employee clock-ins
									// (IdFichaje not 0). Part-line forms never require one.
									if (IdFichaje == 0){
										requiereImagen = false;
									} else {
										requiereImagen = (row.getInt("ImagenObligatoria") == 1);
									}
									
									String textoAyuda = row.getString("TextoAyuda");
									String textoNull = row.getString("NullText");
									
									// With TextoAyudaLinea 1 the help is shown as its own line,
									// otherwise as a button.
									boolean ayudaEnLinea = false;
									if (row.getInt("TextoAyudaLinea") == 1)
										ayudaEnLinea = true;
									
									// creamos los diferentes objetos de la pregunta
									LinearLayout row_InnerText = null;
									
									//Si hay grupo mostramos su cabecera
									if (!row.getString("Grupo").equals(grupoActual) && !row.getString("Grupo").equals("")) {
										// A header is written only when the group name changes, so
										// a group's rows must be next to each other.
										grupoActual = row.getString("Grupo");
										
										if (_app.DBVersion() >= 3.481) {
											//Grupo con botón ->
											grupoPreguntas_MostrarComoBoton = (row.getInt("MostrarOcultar") == 1);

											// For each group number the first row's value wins.
											grupoPreguntas_ContieneOcultas = (row.getInt("PreguntasOcultas") == 1);
											int codigoGrupo = numeroGrupo;
											
											if (grupos.indexOfKey(codigoGrupo) < 0)
												grupos.put(codigoGrupo, grupoPreguntas_ContieneOcultas);
										}
										
										View viewSeparador1 = inflador.inflate(R.layout.cuest_separador1, layOut, false);
										layOut.addView(viewSeparador1);
										//Creamos la etiqueta y el layout interno de la pregunta
										row_InnerText = (LinearLayout)inflador.inflate(R.layout.cuest_linea, layOut, false);
										layOut.addView(row_InnerText);
										
										if (grupoPreguntas_MostrarComoBoton) {
											//Mostrar ocultar
											View vBotonGrupo = inflador.inflate(R.layout.cuest_mostrar_ocultar, row_InnerText, false);
											ToggleButton btViewBotonGrupo = (ToggleButton)vBotonGrupo;
											
											
											// On these tablets texts are enlarged through
											// convertSpToPixels, and the toggle's fixed height is
											// multiplied by 1.5.
											if (_app.EsTabletHuellas()) {
												btViewBotonGrupo.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_12sp), null));
												ModifyHeight(btViewBotonGrupo, 1.5);
											}
											
											btViewBotonGrupo.setId(_prefixBtGpr + numeroGrupo);
											
											//Por defecto si está marcado no está ocultas las preguntas
											if (!grupoPreguntas_ContieneOcultas) {
												// Checked means expanded, so a group configured with
												// hidden questions starts unchecked.
												btViewBotonGrupo.setChecked(true);
											} else {
												btViewBotonGrupo.setChecked(false);
											}
											
											if (!_arrayBotonesGrupo.contains(btViewBotonGrupo))
												_arrayBotonesGrupo.add(btViewBotonGrupo);
												
											btViewBotonGrupo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
												
												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													// Group number from the toggle id, e.g. 5005004
													// gives 4.
													int numeroGrupo = buttonView.getId() - _prefixBtGpr;
													Activity activity = _app.getActivity(buttonView);
													
													String codActividad = String.valueOf(activity.hashCode());
													ReglasCuestionarios controller = _arrayReglas.get(codActividad);
												
													boolean mostrarSoloGrupo = false;
													// Only the pressed toggle collapses the others, as
													// in the main loader's group listener.
													if (!_botonGrupoSeleccionadoActualizando) {
														
														_botonGrupoSeleccionadoActualizando = true;
														mostrarSoloGrupo = true;
													}
													
													
													//Cerrar los demás grupos
													if (mostrarSoloGrupo && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AutoComprimirGrupos)) {
														for(ToggleButton toggle : _arrayBotonesGrupo) {
															if (toggle.getId() != buttonView.getId()) {
																toggle.setChecked(false);
																controller.MostrarOcultarGrupo(toggle.getId() - _prefixBtGpr, false,true);
															}
														}
													}
													
													//Si ya existen llamamos a sus dependencias 
													if (numeroGrupo > 0 && activity != null && _arrayReglas!= null) {
														// Both loaders pass false as the third argument for
														// an ordinary group.
														if (_arrayReglas.containsKey(codActividad)) {
															controller.MostrarOcultarGrupo(numeroGrupo, isChecked,false);
														}
													}
													
													if (mostrarSoloGrupo) _botonGrupoSeleccionadoActualizando = false;
												}
												
											});
											
											row_InnerText.addView(btViewBotonGrupo);
										}
										
										View viewLb = inflador.inflate(R.layout.cuest_etiqueta, row_InnerText, false);
										TextView LbGrupo = (TextView)viewLb;
										LbGrupo.setText(row.getString("Grupo"));
										// Text size scales with the tablet type, as for the other
										// labels.
										if (_app.EsTabletHuellas())
											LbGrupo.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
										LbGrupo.setTypeface(Typeface.DEFAULT_BOLD);
										
										row_InnerText.addView(LbGrupo);
										
										View viewSeparador2 = inflador.inflate(R.layout.cuest_separador2, layOut, false);
										layOut.addView(viewSeparador2);
										
									}
									
									//Volcamos las respuestas ya guardadas en el servicio
									if (parte != null) {
										// Every matching answer is applied, with no break, so when
										// there are duplicates the last one in the list wins.
										// Observations are copied even when empty.
										for (ObjFichaje_Respuesta respuestaGuardada : parte.Respuestas) {
											if (respuestaGuardada.CodCuestionario == codigoCuestionario
													&& respuestaGuardada.NumPregunta == row.getInt("NumeroPregunta")) {
												if (respuestaGuardada.Respuesta != null)
													row.setString("Respuesta", respuestaGuardada.Respuesta);
												else
													row.setString("Respuesta", "NULL");
												
												if (respuestaGuardada.Observaciones != null)
													row.setString("Observaciones", respuestaGuardada.Observaciones);
												
												if (respuestaGuardada.CodigoRespuesta != null)
													row.setString("CodigoRespuesta", respuestaGuardada.CodigoRespuesta);
												
												if (respuestaGuardada.RespuestaMemo != null)
													row.setString("RespuestaMemo", respuestaGuardada.RespuestaMemo);
												
												if (respuestaGuardada.Periodicidad > 0)
													row.setString("Periodicidad", String.valueOf(respuestaGuardada.Periodicidad));
											}
										}
									}
									
									//Creamos la etiqueta y el layout interno de la pregunta
									LinearLayout row_Inner = (LinearLayout)inflador.inflate(R.layout.cuest_linea, layOut, false);
									// Same row id as the main loader, which check and save rely
									// on.
									row_Inner.setId(_prefixLyPreg + row.getInt("NumeroPregunta"));
									//Mostramos el nuevo layout
									layOut.addView(row_Inner);
									
									// Marked only for employee clock-ins, whether or not the
									// question shows an image button.
									if (requiereImagen)
										row_Inner.setTag(R.id.TAG_IMAGEN_OBLIG, "1");
									
									View vLb = inflador.inflate(R.layout.cuest_etiqueta, row_Inner, false);
									
									TextView LbQuestion = (TextView)vLb;
									 
									if (_app.EsTabletHuellas())
										LbQuestion.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
									// With the parameter on and a code present, the label reads
									// "code - question".
									if (!incluirCodigosPreguntas)
										LbQuestion.setText(row.getString("Pregunta"));
									else {
										if (row.getString("Codigo").equals(""))
											LbQuestion.setText(row.getString("Pregunta"));
										else
											LbQuestion.setText(row.getString("Codigo") + " - " + row.getString("Pregunta"));
										
									}
									  
									LbQuestion.setId(_prefixLb + row.getInt("NumeroPregunta"));
									
									row_Inner.addView(LbQuestion);
									
									//Habilitamos o no la línea en caso de implementar los grupos de preguntas
									if (grupos.indexOfKey(numeroGrupo) >= 0) {
										// Questions of a hidden group start GONE except the master
										// question. Only questions outside such groups are listed
										// as visible candidates for the rules.
										if (grupos.get(numeroGrupo)) {
											if (row.getInt("NumeroPregunta") != preguntaMaestra){
												row_Inner.setVisibility(View.GONE);
											}
										} else {
											posiblesPreguntas.add(row.getInt("NumeroPregunta"));
										}
									} else {
										posiblesPreguntas.add(row.getInt("NumeroPregunta"));
									}
									int tipoPregunta = row.getInt("TipoPregunta");
									
									// Types not listed here get no answer control.
									switch(tipoPregunta){
									
									case Constantes.TipoPregunta.SiNoSinRespuesta: // si no (indeterminado)
										
										View vCbCuCheckBox = inflador.inflate(R.layout.cuest_checkbox_indeterminate, row_Inner, false);
									
										IndeterminateCheckBox oCbCuCheckBox = (IndeterminateCheckBox) vCbCuCheckBox;
									   
										if (_app.EsTabletHuellas())
											oCbCuCheckBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
										if (tieneFormula || soloLectura)
											   oCbCuCheckBox.setEnabled(false);
											
										oCbCuCheckBox.setText(_app.getResources().getString(R.string.lb_si));
										oCbCuCheckBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										String val = row.getString("Respuesta");
										// Only "1", "T", "True" and "Y" tick the box, and "NULL"
										// in any letter case makes it undecided.
										if (val.equals("1")
												|| val.equals("T")
												|| val.equals("True") 
												|| val.equals("Y"))
											oCbCuCheckBox.setChecked(true);
										else if (val.toUpperCase().equals("NULL")){									
											oCbCuCheckBox.setIndeterminate(true);
										}
										
										row_Inner.addView(oCbCuCheckBox);
										   
										
									   break;
									
									case Constantes.TipoPregunta.SiNo: // si no
											
										View vRbCuCheckBox = inflador.inflate(R.layout.cuest_checkbox, row_Inner, false);
										
										CheckBox rbCuCheckBox = (CheckBox) vRbCuCheckBox;
									   
										if (_app.EsTabletHuellas())
											rbCuCheckBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
										if (tieneFormula || soloLectura)
											rbCuCheckBox.setEnabled(false);
											
										rbCuCheckBox.setText(_app.getResources().getString(R.string.lb_si));
										rbCuCheckBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										String vRVal = row.getString("Respuesta");
										
										// Same accepted texts as the three-state box, and anything
										// else leaves it unticked.
										if (vRVal.equals("1")
												|| vRVal.equals("T")
												|| vRVal.equals("True") 
												|| vRVal.equals("Y")) {
							                    rbCuCheckBox.setChecked(true);
							            }
										
										row_Inner.addView(rbCuCheckBox);
										   
										
									   break;
									   
									case Constantes.TipoPregunta.Texto:	//texto
										
										View vTbCuEditBox = inflador.inflate(R.layout.cuest_edittext, row_Inner, false);
										
										EditText oTbCuEditBox = (EditText) vTbCuEditBox;
										
									   	if (_app.EsTabletHuellas())
									   		oTbCuEditBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
									   
										if (tieneFormula || soloLectura)
											   oTbCuEditBox.setEnabled(false);
										
										oTbCuEditBox.setSelectAllOnFocus(true);
										   
								        // Text answers are limited to 255 characters.
								        InputFilter FilterPreg = new InputFilter.LengthFilter(255);
								        oTbCuEditBox.setFilters(new InputFilter[] { FilterPreg }); 
										
										oTbCuEditBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										oTbCuEditBox.setText(row.getString("Respuesta"));
										
										if (!textoNull.equals(""))
											oTbCuEditBox.setHint(textoNull);
										
										row_Inner.addView(oTbCuEditBox);
										
											
										break;
									   
									case Constantes.TipoPregunta.NumeroEntero:	//Numérica entera
										
										View vTlQuest = inflador.inflate(R.layout.cuest_nm_entero, row_Inner, false);
										
										EditText lTbQuest = (EditText) vTlQuest;
										
										if (_app.EsTabletHuellas())
											lTbQuest.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
									
										if (tieneFormula || soloLectura)
											lTbQuest.setEnabled(false);
										lTbQuest.setSelectAllOnFocus(true);
										lTbQuest.setId(_prefixEd + row.getInt("NumeroPregunta"));
										// "NULL" shows empty. Other text goes through getInt.
										if (row.getString("Respuesta").equals("NULL"))
											lTbQuest.setText("");
										else
											lTbQuest.setText(String.valueOf(row.getInt("Respuesta")));
										
										if (!textoNull.equals(""))
											lTbQuest.setHint(textoNull);
										
										
										//Las teclas de volumen suben o bajan el valor en una unidad
										lTbQuest.setOnKeyListener(new View.OnKeyListener()
								        {
								            @Override
								            public boolean onKey(View v, int keyCode, KeyEvent event)
								            {
								                EditText et = null;
								                Integer valorActual = null;
								                
								                // Empty text counts as 0, so volume up on an empty
								                // field gives "1".
								                if (v instanceof EditText) {
								                	et = (EditText)v;
								                	if (et.getText().toString().equals(""))
								                		valorActual = 0;
								                	else
								                		valorActual = Integer.valueOf(et.getText().toString());
									            }
								                
							                    //decrement
							                    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
							                    {
								                	// Only key-down of the volume keys changes the value
								                	// and consumes the event.
								                	if (et != null)
								                		et.setText(String.valueOf(valorActual - 1));
							                        return true;
							                    }
							                    //increment
							                    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN)
							                    {
								                	if (et != null)
								                		et.setText(String.valueOf(valorActual + 1));
							                		return true;
							                    }
								                
								                return false;
								            }
								        });
										
										
										//SI tiene rango de digitos añadimos un Filtro numérico
										if (!row.getString("ValorMinimo").equals("") && !row.getString("ValorMaximo").equals("")){
											try{
												// Both limits must be non-empty. Parse failures
												// leave the field without limits.
												int valorMinimo = row.getInt("ValorMinimo");
												int valorMaximo = row.getInt("ValorMaximo");
												
												lTbQuest.setOnFocusChangeListener(new OnFocusChangeListenerMinInt(_app, valorMinimo));
												lTbQuest.setFilters(new InputFilter[] { new FilterIntegerMinMax(valorMinimo, valorMaximo) });
											} catch (Exception ex) {
												
											}
										}
										
										
										if (!textoNull.equals(""))
											lTbQuest.setHint(textoNull);
										
										row_Inner.addView(lTbQuest);
										
										
										break;
									   
									case Constantes.TipoPregunta.NumeroDecimal:	//Numérica decimal
										
										View vTlQuestDecimal = inflador.inflate(R.layout.cuest_nm_decimal, row_Inner, false);
										
										EditText lTbQuest2 = (EditText)vTlQuestDecimal;
										
										if (_app.EsTabletHuellas())
											lTbQuest2.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
										
										if (tieneFormula || soloLectura)
											   lTbQuest2.setEnabled(false);

										lTbQuest2.setSelectAllOnFocus(true);
										lTbQuest2.setId(_prefixEd + row.getInt("NumeroPregunta"));
										if (row.getString("Respuesta").equals("NULL")){
											lTbQuest2.setText("");
										}else {
											if (!row.getString("Respuesta").equals("")){
												 try {
												  // A comma becomes a point and the value is printed
												  // through Double, e.g. "2,0" shows "2.0". Text that
												  // cannot be parsed leaves the field empty.
												  lTbQuest2.setText(String.valueOf(Double.valueOf(row.getString("Respuesta").replace(",", "."))));
												 } catch (Exception Exrsp){
												     
												 }
											}
											
										}
										
										
										//Si tiene rango de números añadimos un Filtro numérico
										if (!row.getString("ValorMinimo").equals("") && !row.getString("ValorMaximo").equals("")){
											try{
												// Decimal limits also accept a comma as the
												// separator.
												double valorMinimo = Double.valueOf(row.getString("ValorMinimo").replace(",", "."));
												double valorMaximo = Double.valueOf(row.getString("ValorMaximo").replace(",", "."));
												
												lTbQuest2.setOnFocusChangeListener(new OnFocusChangeListenerMinDouble(_app, valorMinimo));
												lTbQuest2.setFilters(new InputFilter[] { new FilterDoubleMinMax(valorMinimo, valorMaximo) });
											} catch (Exception ex) {
												
											}
										}
									    
										
										if (!textoNull.equals(""))
											lTbQuest2.setHint(textoNull);
										   
										   
										row_Inner.addView(lTbQuest2);
										   
										break;
									
									case Constantes.TipoPregunta.Fecha: // Fecha
									case Constantes.TipoPregunta.FechaHora: //FechaHora
									case Constantes.TipoPregunta.Hora: //Hora
									
										String vFechaTimeEditBox = "";
										
										// A null column gives null, which shows as empty text and
										// saves as null.
										if (row.IsNull("Respuesta"))
											vFechaTimeEditBox = null;
										else
											vFechaTimeEditBox = row.getString("Respuesta");	
										
										View btFechaEditBox = inflador.inflate(R.layout.cuest_datetime, row_Inner, false);
										
										Button oFechaTimeEditBox = (Button) btFechaEditBox;

										
										if (_app.EsTabletHuellas())
											oFechaTimeEditBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_22sp), null));
										
										
										if (tieneFormula || soloLectura)
											   oFechaTimeEditBox.setEnabled(false);
										

										oFechaTimeEditBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										SimpleDateFormat  dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
										
										if (tipoPregunta == Constantes.TipoPregunta.FechaHora)
											dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
										else if (tipoPregunta == Constantes.TipoPregunta.Hora)
											dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
										
										Date oDtDate = new Date();
										
										if (vFechaTimeEditBox == null){
											 oFechaTimeEditBox.setText("");
										} else {
											if (vFechaTimeEditBox.trim().toUpperCase(Locale.FRANCE).equals("NULL")){
	        									oFechaTimeEditBox.setText("");
											} else {
												if (!vFechaTimeEditBox.equals("")) {
													try{
														// A parse failure shows the current date and time
														// instead, because oDtDate keeps its initial value.
														oDtDate = dateFormat.parse(vFechaTimeEditBox);
													} catch (Exception dte){}
	        										
													oFechaTimeEditBox.setText(dateFormat.format(oDtDate));
	        									} else {
	        										oFechaTimeEditBox.setText(dateFormat.format(oDtDate));
	        									}
											}
										}
										
										if (tipoPregunta == Constantes.TipoPregunta.Fecha){
											//fecha
											oFechaTimeEditBox.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// Each click opens a picker for the button and turns
													// it green.
													DialgoFecha dialogoFecha = new DialgoFecha((Button)v);
													
													setButtonBackgroundColorReadyEmpleado((Button)v);
												}
											});
										} else if (tipoPregunta == Constantes.TipoPregunta.Hora){
											//hora
											oFechaTimeEditBox.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													DialgoHora dialogHora = new DialgoHora((Button)v);
													
													setButtonBackgroundColorReadyEmpleado((Button)v);
												}
											});
										} else if (tipoPregunta == Constantes.TipoPregunta.FechaHora){
											//fecha hora
											oFechaTimeEditBox.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													DialgoFechaHora dialogoFechaHora = new DialgoFechaHora((Button) v);	
													
													setButtonBackgroundColorReadyEmpleado((Button)v);
												}
											});
										}
										
										row_Inner.addView(oFechaTimeEditBox);
										
										break; 
										
									case Constantes.TipoPregunta.MultipleUnica:	//Lista
										
										// Always a plain spinner, whatever the number of options.
										View vList = inflador.inflate(R.layout.cuest_combobox, row_Inner, false);										
										Spinner lista = (Spinner)vList;

										if (tieneFormula || soloLectura)
											lista.setEnabled(false);

										lista.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										int valorActual = 0;
										
										// "" gives 0, "NULL" gives -1, a number gives its value,
										// and anything else gives 0.
										if (!row.getString("Respuesta").equals("")){
											
											if (row.getString("Respuesta").toUpperCase(Locale.FRANCE).equals("NULL"))
												valorActual = -1;
											else {
												if (_app.isNumeric(row.getString("Respuesta")))
													valorActual = row.getInt("Respuesta");
												else
													valorActual = 0;
											}
														
										}
										
										//creamos el combo y añadimos el objeto null
										List<ObjetoCombo> listItems  = new LinkedList<ObjetoCombo>(); 
										
										
										// A mandatory question gets a -1 blank entry only when its
										// answer is NULL. An optional one gets an id-0 blank or
										// "Ninguno".
										if (!rspOpcional) {
											if (valorActual == -1)
												listItems.add(new ObjetoCombo(-1, ""));
										} else {
											if (!preguntasDespSinRespVacio)
												listItems.add(new ObjetoCombo(0, "Ninguno"));
											else
												listItems.add(new ObjetoCombo(0, ""));
										}
										
										//Si está optimizado leemos desde array
										List<rowTable> rowsOpciones = null;
										
										// Without the preloaded map, options are read per
										// question.
										if (optimizacionOpciones == null) {
											//Leer cada vez BBDD
											rowsOpciones = dtOpciones_Pregunta(codigoCuestionario, row.getInt("NumeroPregunta"));
										} else {
											if (optimizacionOpciones.indexOfKey(row.getInt("NumeroPregunta")) >= 0)
												rowsOpciones = optimizacionOpciones.get(row.getInt("NumeroPregunta"));
										}
										
										
										if (rowsOpciones != null)
										{
											for (rowTable rsOpt : rowsOpciones) {
												//añadimos sus opciones al combo
												
												String textoOpcionFinal = rsOpt.getString("TextoOpcion");
												if (MostrarCodigoOpcion)
													textoOpcionFinal = rsOpt.getString("Codigo") + " - " + textoOpcionFinal; 
												
												listItems.add(new ObjetoCombo(rsOpt.getInt("NumeroOpcion"),textoOpcionFinal, rsOpt.getString("Codigo")));
											}
										
										}
										
										ArrayAdapter<ObjetoCombo> myAdap;
										
										// The bigger item layout is used on the same tablets that
										// enlarge texts.
										if (_app.EsTabletHuellas())
											myAdap = new ArrayAdapter<ObjetoCombo>(Actividad, R.layout.spinner_item_22, listItems);
										else
											myAdap = new ArrayAdapter<ObjetoCombo>(Actividad, R.layout.spinner_item, listItems);
											
										lista.setAdapter(myAdap);
										
										lista.setSelected(false);
										
										
										// Selects the saved option and sets the tag. With no match
										// the tag stays unset.
										if  (valorActual > 0){
											for	(int i = 0; i < lista.getCount(); i++){
												ObjetoCombo RegItem = myAdap.getItem(i);
												
												if (valorActual == RegItem.getId()){
													lista.setTag(String.valueOf(valorActual));
													lista.setSelection(i, false);
													break;
												}
											}
										} else if (valorActual == -1){
											    //seleccionamos opción segun componente
												lista.setTag(String.valueOf(valorActual));
												for	(int i = 0; i < lista.getCount(); i++){
													ObjetoCombo RegItem = myAdap.getItem(i);
													
													if (valorActual == RegItem.getId()){
														lista.setSelection(i, false);
														break;
													}
												}
										}									
										
										if (lista.getOnItemClickListener() == null)
										{
											//Tratamos el evento de selección del combo
											lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
												
												@Override
									            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
													// Unlike the main loader, this listener has no check
													// on the item view and no loading window. The first
													// selection of a question is only recorded in
													// _cmbInit, and each later one runs the rules, as
													// does every selection when EsTabletZk() is true.
													arg0.setTag(String.valueOf(((ObjetoCombo)arg0.getItemAtPosition(arg2)).getId()));
													//La primera selección de cada combo es la de inicialización y no aplica las reglas
													int position = arg0.getId() - _prefixEd;
													
													if (!ArrayContains(_cmbInit, position) && !_app.EsTabletZk()){
														_cmbInit.add(position);
													} else {
														Activity AcOwner = _app.getActivity(arg0);
														if (AcOwner != null && _arrayReglas!= null){
															String codigoActividad = String.valueOf(AcOwner.hashCode());
															if (_arrayReglas.containsKey(codigoActividad)){
																ReglasCuestionarios vCls = null;
																vCls = _arrayReglas.get(codigoActividad);
																vCls.control_pregunta_EditValueChanged(arg0.getId() - _prefixEd);
															}
														}
													}
												
									            }

									            @Override
									            public void onNothingSelected(AdapterView<?> arg0) {
									                arg0.setTag("");
									                
									            }
									        });        
										}
										
										if (_app.EsTabletHuellas()){
											lista.getSelectedView();
										}
										    
											
										row_Inner.addView(lista);

										break;
									case Constantes.TipoPregunta.TextoMemo:	//Observaciones

										View vOMoEditBox = inflador.inflate(R.layout.cuest_editmemo, row_Inner, false);
										
										EditText oMoEditBox = (EditText) vOMoEditBox;
										
										if (_app.EsTabletHuellas())
											oMoEditBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
										
										if (tieneFormula || soloLectura)
											   oMoEditBox.setEnabled(false);
										
										oMoEditBox.setSelectAllOnFocus(true);
										
										InputFilter FilterObs = new InputFilter.LengthFilter(2000);
										oMoEditBox.setFilters(new InputFilter[] { FilterObs }); 
										
										oMoEditBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										oMoEditBox.setText(row.getString("Respuesta"));
										
										// RespuestaMemo wins when it is non-empty. The default
										// memo is used only when getString with a null default
										// gives null.
										if (row.getString("RespuestaMemo",null) != null){
											if (!row.getString("RespuestaMemo").equals(""))
												oMoEditBox.setText(row.getString("RespuestaMemo"));
										} else {
											if ((row.getString("ValorDefectoMemo",null) != null))
												if (!row.getString("ValorDefectoMemo").equals(""))
													oMoEditBox.setText(row.getString("ValorDefectoMemo"));
										}
										
										if (!textoNull.equals(""))
											oMoEditBox.setHint(textoNull);
										
										row_Inner.addView(oMoEditBox);
										
										break;
										
									  }
									
									if (!textoAyuda.trim().equals("")){
										
										LinearLayout Row_InnerAyud = null;
										
										ImageButton ValorAyuda = null;
										// Inline help gets its own row, which copies the question
										// row's visibility.
										if (ayudaEnLinea){
											View vAyuda = inflador.inflate(R.layout.cuest_linea, layOut, false);
											//Mostramos el nuevo layout
											Row_InnerAyud = (LinearLayout) vAyuda;
											Row_InnerAyud.setId(_prefixLyPregLAyud + row.getInt("NumeroPregunta"));
											Row_InnerAyud.setVisibility(row_Inner.getVisibility());
											layOut.addView(Row_InnerAyud);
											
											View vVal = inflador.inflate(R.layout.cuest_bt_ayuda, Row_InnerAyud, false); 
											ValorAyuda = (ImageButton) vVal;
											
										} else
											ValorAyuda = (ImageButton)inflador.inflate(R.layout.cuest_bt_ayuda, row_Inner, false);
											
										ValorAyuda.setId(_prefixBtAyuda + row.getInt("NumeroPregunta"));
										ValorAyuda.setTag(textoAyuda);
										ValorAyuda.setImageResource(R.drawable.ico_information);
										if (!ayudaEnLinea){
											ValorAyuda.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													CrearDialogoAyuda(v);
												}
											});
											
											
											row_Inner.addView(ValorAyuda);
											
										} else {
											Row_InnerAyud.addView(ValorAyuda);
											
											View vVal2 = inflador.inflate(R.layout.cuest_etiqueta, Row_InnerAyud, false);
											TextView ValorAyuda2 = (TextView) vVal2;
											
											ValorAyuda2.setText(textoAyuda);
											
											ValorAyuda2.setTypeface(null, Typeface.ITALIC);
											Row_InnerAyud.addView(ValorAyuda2);
										}
										
									}
									
									// The comment button's icon and dialog fields follow the same
									// rules as in the main loader.
									if (requiereComentario || requiereCodRespuesta){
										ImageButton oBtPreg = null;

										String vValComentario = row.getString("Observaciones");
										String vValCodResp = row.getString("CodigoRespuesta");
																			
										InfoRespuesta respuesta = new InfoRespuesta();
										respuesta.Observaciones = vValComentario;
										respuesta.CodigoRespuesta = vValCodResp;
										
										View vBt = inflador.inflate(R.layout.cuest_bt_comment, row_Inner, false);
										
										oBtPreg = (ImageButton)vBt;
										
										oBtPreg.setId(_prefixBtPrg + row.getInt("NumeroPregunta"));
										oBtPreg.setTag(respuesta);
										
										if (vValComentario.equals("") && vValCodResp.equals(""))
											oBtPreg.setImageResource(R.drawable.comment_02b);
										else
											oBtPreg.setImageResource(R.drawable.comment_02);
										
										if (requiereComentario && requiereCodRespuesta){
											oBtPreg.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													CrearDialogoRespuesta(v, true, true);
													
												}
											});
										} else if (requiereComentario){
											oBtPreg.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													CrearDialogoRespuesta(v, true, false);
												}
											});
										} else if (requiereCodRespuesta) {
											oBtPreg.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													CrearDialogoRespuesta(v, false, true);
												}
											});
										}
										
										row_Inner.addView(oBtPreg);
									}
									
									// NoModifPeriod stays false on this tag, so only the
									// Term_NoModif_PeriodPreg parameter can lock the dialog.
									if (row.getInt("PeriodicidadOpcional") == 1){
										
										ImageButton vBtnPerio = null;
										
										int vPeri = row.getInt("Periodicidad");
										
										InfoRespuesta perioRespuesta = new InfoRespuesta();
										perioRespuesta.Periodicidad = vPeri;
										
										View vBtn = inflador.inflate(R.layout.cuest_bt_periodicidad, row_Inner, false);
										vBtnPerio = (ImageButton) vBtn;
										vBtnPerio.setId(_prefixBtPerd + row.getInt("NumeroPregunta"));
										vBtnPerio.setTag(perioRespuesta);
										
										if (vPeri > 0)
											vBtnPerio.setImageResource(R.drawable.ico_worktime);
										else
											vBtnPerio.setImageResource(R.drawable.ico_return);
										
										vBtnPerio.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												CrearDialogoPeriodicidad(v);
											}
										});
										
										row_Inner.addView(vBtnPerio);
									}
									
									if (requiereFichero){
										InfoRespuesta imgInfo  = new InfoRespuesta();
										// A saved file number above 0 shows the coloured image
										// icon.
										imgInfo.NumeroFichero = row.getInt("NumeroFichero");
										
										View vBtnPreg = inflador.inflate(R.layout.cuest_bt_pregimg, row_Inner, false);
										
										ImageButton oBtImgPreg = (ImageButton)vBtnPreg;
										
										int vNumFich = imgInfo.NumeroFichero;
										
										oBtImgPreg.setId(_prefixBtImg + row.getInt("NumeroPregunta"));
										oBtImgPreg.setTag(imgInfo);
										
										if (vNumFich > 0)
											oBtImgPreg.setImageResource(R.drawable.ico_picture);
										else
											oBtImgPreg.setImageResource(R.drawable.ico_picture_grey);
										
										oBtImgPreg.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												CrearDialogoPreguntaImagen(v);
											}
										});
										
										row_Inner.addView(oBtImgPreg);
									}
									
								}
								
								
								
								ReglasCuestionarios vCls = null;
								
								// The rules object is built from the same rows, after all views
								// exist.
								vCls = new ReglasCuestionarios(_app, Actividad, layOut, codigoCuestionario, drPreg);
								
								// Actividad is dereferenced here. With a null activity the
								// exception is logged and false is returned, after the rows were
								// already added.
								_arrayReglas.put(String.valueOf(Actividad.hashCode()), vCls);
								
								//Aplicamos visibilidad de las preguntas relacionadas con los grupos (Despues de crear la clase)
								vCls.AplicarVisibilidad2(posiblesPreguntas);
								
								// Formulas are computed only when the form has no saved answers.
								if (!tieneRespuestas){
									
									vCls.ComprobarPreguntasFormulas();
									
								}
								
								System.gc();
								
								pRetorno = true;
							}
								
						}
					}
					
				}
			}
			
		} catch (Exception ex){ 
			_app.Log().LogError("Error Cuestionarios.CargarCuestionarioFichaje.", ex);
		}
		
		return pRetorno;
		
	}

    /**
     * Question query for employee clock-ins. With answers and an id,
     * PDA_FichajeEmpleado_Respuestas is left-joined on the clock-in id. SoloEntradas true joins
     * rows with EsSalida = 1 and false joins EsSalida = 0, and since that condition sits in the
     * join, unanswered questions stay.
     */
    private List<rowTable> dtPreguntas_FichajeEmpleado(int codigoCuestionario, boolean SabanaRespuestas, int idFichaje, boolean SoloEntradas)
    {
        List<rowTable> resultado = null;
        try {
            String strSQL = "";
            // Without answers, the answer columns are NULL casts so the loader can still read
            // them.
            if ( SabanaRespuestas && idFichaje > 0 ) {
                //-- Respuestas de un fichaje específico
                strSQL = " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, "+
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, ";
							
							if (_app.DBVersion() >= 3.481) {
								strSQL = strSQL + " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo ";
							} else {
								strSQL = strSQL + " PR.Grupo ";
							}
							
							if (_app.DBVersion() >= 3.481) {
								strSQL = strSQL +
								", PR.ComentarioOpcional, PR.CodigoRespuestaOpcional " +
								", G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas " +
								", SVR.Observaciones, SVR.CodigoRespuesta " +
								", PR.FormulaRespuesta ";
							}
							
							// Periodicity columns appear only from this version.
							if ( _app.DBVersion() >= 4.07 ) {
								strSQL = strSQL + ", PR.PeriodicidadOpcional, SVR.Periodicidad ";
							}
							
							if ( _app.DBVersion() >= 4.17 ) {
								strSQL = strSQL + ", SVR.RespuestaMemo ";
							}
							
							if ( _app.DBVersion() >= 4.40 ) {
								strSQL = strSQL + ", PR.TextoAyuda, PR.NullText ";
							}
							
							if ( _app.DBVersion() >= 4.85 ) {
								strSQL = strSQL + ", PR.SoloLectura ";
							}
							
							if ( _app.DBVersion() >= 5.19 ) {
								strSQL = strSQL + ", PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre ";
							}
							if ( _app.DBVersion() >= 5.41 ) {
								strSQL = strSQL + ", PR.ValorDefectoMemo ";
							}
							if ( _app.DBVersion() >= 5.85 ) {
								strSQL = strSQL + ", PR.TextoAyudaLinea ";
							}
							
							// Image columns appear only from this version, so for older databases
							// the loader's reads of ImagenOpcional and imagenObligatoria rely on
							// getInt for a missing column.
							if ( _app.DBVersion() >= 7.22 ) {
								strSQL = strSQL + ", PR.ImagenOpcional, SVR.NumeroFichero ";
								strSQL = strSQL + ", PR.imagenObligatoria ";
							}
							if ( _app.DBVersion() >= 7.9 ) {
								strSQL = strSQL + ", PR.MostrarCodigoOpcion ";
							}
							if ( _app.DBVersion() >= 8.14 ) {
								strSQL = strSQL + ", PR.TipoProducto ";
							}

							strSQL = strSQL + " FROM Cuestionarios_Preguntas AS PR ";
							if ( _app.DBVersion() >= 3.481 ) {
								//PR.IdGrupo
								strSQL = strSQL + " LEFT JOIN Cuestionarios_Grupos AS G " +
									" ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo ";
							}
							
							if ( _app.DBVersion() >= 4.23 ) {
								strSQL = strSQL +
									" LEFT JOIN Cuestionarios_Grupos AS GPADRE " +
									" ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo ";
                            }

							// At most one answer row per question for this clock-in and direction.
							strSQL = strSQL +	" LEFT JOIN PDA_FichajeEmpleado_Respuestas AS SVR " +
										" 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario " +
										" 	AND SVR.NumeroPregunta = PR.NumeroPregunta " +
										" 	AND SVR.IdFichaje = " + String.valueOf(idFichaje);
							
							if ( SoloEntradas ) {
								strSQL = strSQL + " AND SVR.EsSalida = 1 ";
							} else {
								strSQL = strSQL + " AND SVR.EsSalida = 0 ";
							}
							// Only active questions of the requested questionnaire are returned.
							strSQL = strSQL +	" WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
							strSQL = strSQL +	" AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";
							
							if ( _app.DBVersion() >= 3.481 ) {
								strSQL = strSQL +	" ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta ";
							} else {
								strSQL = strSQL +	" ORDER BY PR.Orden, PR.NumeroPregunta ";
							}
							
						} else {
							// Plain branch used by the check and save methods, which read answers
							// from the controls.
							strSQL = " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
								"  PR.TipoPregunta, PR.Respuesta, PR.Obligatoria, PR.CodigoCuestionario, " +
								"   PR.ValorMinimo, ValorMaximo, ";
								
								if (_app.DBVersion() >= 3.481) {
									strSQL = strSQL + " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo ";
								} else {
									strSQL = strSQL + " PR.Grupo ";
								}
								
								if (_app.DBVersion() >= 3.481) {
									strSQL = strSQL +
									", PR.ComentarioOpcional, PR.CodigoRespuestaOpcional " +
									", G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas " +
									", CAST( NULL AS nvarchar(1000) ) AS Observaciones, CAST( NULL AS nvarchar(1000) ) AS CodigoRespuesta " +
									", PR.FormulaRespuesta ";
								}
								
								if ( _app.DBVersion() >= 4.07 ) {
									strSQL = strSQL + ", PR.PeriodicidadOpcional, CAST( NULL AS int ) AS Periodicidad ";
								}
								
								// RespuestaMemo is always selected, as a NULL cast here.
								strSQL = strSQL + ", CAST( NULL AS nvarchar(2000) ) AS RespuestaMemo ";
								
								if ( _app.DBVersion() >= 4.40 ) {
									strSQL = strSQL + ", PR.TextoAyuda, PR.NullText ";
								}
								
								if ( _app.DBVersion() >= 4.85 ) {
									strSQL = strSQL + ", PR.SoloLectura ";
								}
								if ( _app.DBVersion() >= 5.19 ) {
									strSQL = strSQL + ", PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre ";
								}
								if ( _app.DBVersion() >= 5.41 ) {
									strSQL = strSQL + ", PR.ValorDefectoMemo ";
								}
								
								if ( _app.DBVersion() >= 5.85 ) {
									strSQL = strSQL + ", PR.TextoAyudaLinea ";
								}
								if ( _app.DBVersion() >= 7.22 ) {
									strSQL = strSQL + ", PR.ImagenOpcional ";
									strSQL = strSQL + ", PR.imagenObligatoria ";
								}
								if (_app.DBVersion() >= 7.9) {
									strSQL = strSQL + ", PR.MostrarCodigoOpcion ";
								}
								if ( _app.DBVersion() >= 8.14 ) {
									strSQL = strSQL + ", PR.TipoProducto ";
								}

								strSQL = strSQL +
								" FROM Cuestionarios_Preguntas AS PR ";
								if ( _app.DBVersion() >= 3.481 ) {
									strSQL = strSQL + " LEFT JOIN Cuestionarios_Grupos AS G " +
									" ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo ";
                                }
								if ( _app.DBVersion() >= 4.23 ) {
									strSQL = strSQL +
									" LEFT JOIN Cuestionarios_Grupos AS GPADRE " +
									" ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo ";
								}
								strSQL = strSQL +
								" WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
								strSQL = strSQL +
								" AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";
								
								if (_app.DBVersion() >= 3.481) {
									strSQL = strSQL +	" ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta ";
								} else {
									strSQL = strSQL +	" ORDER BY PR.Orden, PR.NumeroPregunta ";
								}
			}

			// On an exception the result stays null.
			resultado = _app.dbHelp().ExecuteDataRows(strSQL);

		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.dtPreguntas_FichajeEmpleado.", e);
		}
		return resultado;

	}

	/**
	 * Question query for a work-part line. Answers come from
	 * PDA_PartesTrabajo_Servicios_Respuestas, matched on part, line and EsSalida, and the column
	 * set matches the employee query.
	 */
	private List<rowTable> dtPreguntas_Fichaje(int codigoCuestionario, boolean SabanaRespuestas, int idParte, int numeroLinea,
			boolean SoloEntradas)
	{
		List<rowTable> resultado = null;
		try {
			String strSQL = "";
			// All three are required. Otherwise the plain branch without answers runs.
			if (SabanaRespuestas && idParte > 0 && numeroLinea > 0) {
				//-- Respuestas de un Parte específico
				strSQL = " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
						" PR.TipoPregunta, "+
						" CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
						" PR.Obligatoria, PR.CodigoCuestionario, " +
						" PR.ValorMinimo, ValorMaximo, ";
				if (_app.DBVersion() >= 3.481) {
					strSQL = strSQL + " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo ";
				} else {
					strSQL = strSQL + " PR.Grupo ";
				}
				if (_app.DBVersion() >= 3.481) {
					strSQL = strSQL +
							", PR.ComentarioOpcional, PR.CodigoRespuestaOpcional " +
							", G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas " +
							", SVR.Observaciones, SVR.CodigoRespuesta " +
							", PR.FormulaRespuesta ";
				}
				if ( _app.DBVersion() >= 4.07 ) {
					strSQL = strSQL + ", PR.PeriodicidadOpcional, SVR.Periodicidad ";
				}
				if ( _app.DBVersion() >= 4.17 ) {
					strSQL = strSQL + ", SVR.RespuestaMemo ";
				}
				if ( _app.DBVersion() >= 4.17 ) {
					strSQL = strSQL + ", PR.TextoAyuda, PR.NullText ";
				}

				if ( _app.DBVersion() >= 4.85	) {
					strSQL = strSQL + ", PR.SoloLectura ";
				}
				
				if ( _app.DBVersion() >= 5.19 ) {
					strSQL = strSQL + ", PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre ";
				}
				if ( _app.DBVersion() >= 5.41 ) {
					strSQL = strSQL + ", PR.ValorDefectoMemo ";
				}
				if ( _app.DBVersion() >= 5.85 ) {
					strSQL = strSQL + ", PR.TextoAyudaLinea ";
				}
				if ( _app.DBVersion() >= 7.22 ) {
					strSQL = strSQL + ", PR.ImagenOpcional, SVR.NumeroFichero ";
					strSQL = strSQL + ", PR.imagenObligatoria ";
				}
				if ( _app.DBVersion() >= 7.9 ) {
					strSQL = strSQL + ", PR.MostrarCodigoOpcion ";
				}
				if ( _app.DBVersion() >= 8.14 ) {
					strSQL = strSQL + ", PR.TipoProducto ";
				}

				strSQL = strSQL + " FROM Cuestionarios_Preguntas AS PR ";

				if ( _app.DBVersion() >= 3.481 ) {
				//PR.IdGrupo
				strSQL = strSQL + " LEFT JOIN Cuestionarios_Grupos AS G " +
							" ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo ";
				}

				if ( _app.DBVersion() >= 4.23 ) {
					strSQL = strSQL +
						" LEFT JOIN Cuestionarios_Grupos AS GPADRE " +
						" ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo ";
                }
				// The direction condition is part of the join, so questions without a matching
				// answer still appear.
				strSQL = strSQL +	" LEFT JOIN PDA_PartesTrabajo_Servicios_Respuestas AS SVR " +
							" 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario " +
							" 	AND SVR.NumeroPregunta = PR.NumeroPregunta " +
							" 	AND SVR.IdParte = " + String.valueOf(idParte) +
							"	AND SVR.NumeroLinea = " + String.valueOf(numeroLinea);
				if (SoloEntradas) {
					strSQL = strSQL + " AND SVR.EsSalida = 1 ";
				} else {
					strSQL = strSQL + " AND SVR.EsSalida = 0 ";
				}
				strSQL = strSQL +	" WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
				strSQL = strSQL +	" AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";
				
				if ( _app.DBVersion() >= 3.481 ) {
					strSQL = strSQL +	" ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta ";
				} else {
					strSQL = strSQL +	" ORDER BY PR.Orden, PR.NumeroPregunta ";
				}
				
			} else {
				strSQL = " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
						"  PR.TipoPregunta, PR.Respuesta, PR.Obligatoria, PR.CodigoCuestionario, " +
						"   PR.ValorMinimo, ValorMaximo, ";
				if (_app.DBVersion() >= 3.481) {
					strSQL = strSQL + " CASE WHEN NOT G.NumeroGrupo IS NULL THEN G.Grupo ELSE PR.Grupo END AS Grupo ";
				} else {
					strSQL = strSQL + " PR.Grupo ";
				}
				if (_app.DBVersion() >= 3.481) {
					strSQL = strSQL +
							", PR.ComentarioOpcional, PR.CodigoRespuestaOpcional " +
							", G.NumeroGrupo, G.PreguntaMaestra, G.MostrarOcultar, G.PreguntasOcultas " +
							", CAST( NULL AS nvarchar(1000) ) AS Observaciones, CAST( NULL AS nvarchar(1000) ) AS CodigoRespuesta " +
							", PR.FormulaRespuesta ";
				}
				if ( _app.DBVersion() >= 4.07 ) {
					strSQL = strSQL + ", PR.PeriodicidadOpcional, CAST( NULL AS int ) AS Periodicidad ";
				}
				strSQL = strSQL + ", CAST( NULL AS nvarchar(2000) ) AS RespuestaMemo ";
				if ( _app.DBVersion() >= 4.4 ) {
					strSQL = strSQL + ", PR.TextoAyuda, PR.NullText ";
				}
				if ( _app.DBVersion() >= 4.85 ) {
					strSQL = strSQL + ", PR.SoloLectura ";
				}
				if ( _app.DBVersion() >= 5.19 ) {
					strSQL = strSQL + ", PR.NivelTabulacion, G.Color as ColorGrupo, GPADRE.Color ColorGrupoPadre ";
				}
				if ( _app.DBVersion() >= 5.41 ) {
					strSQL = strSQL + ", PR.ValorDefectoMemo ";
				}
				if ( _app.DBVersion() >= 5.85 ) {
					strSQL = strSQL + ", PR.TextoAyudaLinea ";
				}
				if ( _app.DBVersion() >= 7.22 ) {
					strSQL = strSQL + ", PR.ImagenOpcional ";
					strSQL = strSQL + ", PR.imagenObligatoria ";
				}
				if ( _app.DBVersion() >= 7.9 ) {
					strSQL = strSQL + ", PR.MostrarCodigoOpcion ";
				}
				if ( _app.DBVersion() >= 8.14 ) {
					strSQL = strSQL + ", PR.TipoProducto ";
				}

				strSQL = strSQL + " FROM Cuestionarios_Preguntas AS PR ";
				
				if ( _app.DBVersion() >= 3.481 ) {
					strSQL = strSQL + " LEFT JOIN Cuestionarios_Grupos AS G " +
								" ON PR.CodigoCuestionario = G.CodigoCuestionario AND PR.IdGrupo = G.NumeroGrupo ";
				}
				if ( _app.DBVersion() >= 4.23 ) {
					strSQL = strSQL +
						" LEFT JOIN Cuestionarios_Grupos AS GPADRE " +
						" ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo ";
				}
				strSQL = strSQL +	" WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
				strSQL = strSQL +	" AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";
				if ( _app.DBVersion() >= 3.481 ) {
					strSQL = strSQL +	" ORDER BY G.Orden, G.NumeroGrupo, PR.Orden, PR.NumeroPregunta ";
				} else {
					strSQL = strSQL +	" ORDER BY PR.Orden, PR.NumeroPregunta ";
				}
			}

			resultado = _app.dbHelp().ExecuteDataRows(strSQL);

		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.dtPreguntas_Fichaje.", e);
		}
		return resultado;

	}

	/**
	 * Without an employee clock-in, so the part query is used.
	 */
	public String ComprobarCuestionarioFichaje(Activity actThis, ObjParteTrabajoServicio objServicio, int codigoCuestionario,
			boolean SloEntradas) {
		return ComprobarCuestionarioFichaje(actThis, objServicio, codigoCuestionario, SloEntradas, 0);
	}

	/**
	 * Returns the first problem found as "Pregunta No Contestada" or "Imagen necesaria" followed
	 * by the question text, or "" when nothing is missing, arguments are missing or invalid, or an
	 * exception was logged. Unlike ComprobarCuestionario, read-only questions are not skipped and
	 * the three-state checkbox is not checked.
	 */
	public String ComprobarCuestionarioFichaje(Activity actThis, ObjParteTrabajoServicio objServicio, int codigoCuestionario,
			boolean SloEntradas, int idFichaje)
	{
		String result = "";
		List<rowTable> dt = null;
		if ((objServicio != null || idFichaje > 0) && actThis != null && codigoCuestionario > 0) {

			try {
				boolean IncluirCodigoPreg = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
				
				// A part uses the part query. Otherwise the employee query with no answers joined.
				if (objServicio != null) {
					dt = dtPreguntas_Fichaje(codigoCuestionario, false, 0, 0, SloEntradas);
				}
				else if (idFichaje > 0) {
					dt = dtPreguntas_FichajeEmpleado(codigoCuestionario, false, 0, SloEntradas);
                }
				int numeroPregunta, TipoPregunta, Obligatoria;
				int idForm;
				String TextoPregunta, sCodigoPregunta;
				String sKeyFormulario;
				ReglasCuestionarios Reg = null;
				// Stops at the first failing question through break.
				for (rowTable fila : dt) {
					numeroPregunta = fila.getInt("NumeroPregunta");
					Obligatoria = fila.getInt("Obligatoria");
					TextoPregunta = fila.getString("Pregunta");
					
					if (Obligatoria == 1) {
						TipoPregunta = fila.getInt("TipoPregunta");
						idForm = _prefixEd + numeroPregunta;
						// A mandatory question whose row is GONE and tagged "1" is not required.
						LinearLayout ly = (LinearLayout) actThis.findViewById(_prefixLyPreg + numeroPregunta);
						if (ly != null)
						if ((ly.getVisibility() == View.GONE) && (ly.getTag() != null))
							if (((String)ly.getTag()).equals("1"))
							continue;
					// Only mandatory questions get the code added to their message. The rules
					// message below uses the bare text.
					if (IncluirCodigoPreg) {
						sCodigoPregunta = fila.getString("Codigo");
						if (!sCodigoPregunta.equals("")) {
							TextoPregunta = sCodigoPregunta + " - " + TextoPregunta;
						}
					}
					// Text and memo fail on empty text, numbers fail when isNumeric rejects the
					// text, combos fail on a null tag, no selection or "-1". Other types pass.
					if ((TipoPregunta == Constantes.TipoPregunta.Texto) || (TipoPregunta == Constantes.TipoPregunta.TextoMemo)) {
						EditText ed = (EditText) actThis.findViewById(idForm);
						if (ed != null) {
							if (ed.getText().toString().length() == 0) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					} else if (TipoPregunta == Constantes.TipoPregunta.NumeroEntero) {
						EditText ed = (EditText) actThis.findViewById(idForm);
						if (ed != null) {
							try {
								if (!_app.isNumeric(ed.getText().toString())) {
									result = "Pregunta No Contestada: \r\n" + TextoPregunta;
									break;
								}
							} catch (NumberFormatException e) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					} else if (TipoPregunta == Constantes.TipoPregunta.NumeroDecimal) {
						EditText ed = (EditText) actThis.findViewById(idForm);
						if (ed != null) {
							try {
								if (!_app.isNumeric(ed.getText().toString()))
								{
									result = "Pregunta No Contestada: \r\n" + TextoPregunta;
									break;
								}
							} catch (NumberFormatException e) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					} else if (TipoPregunta == Constantes.TipoPregunta.MultipleUnica) {
						Spinner sp = (Spinner) actThis.findViewById(idForm);
						if (sp != null) {
							if (sp.getTag() == null) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
							if (sp.getSelectedItemId() < 0) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
							if (((String) sp.getTag()).equals("-1")) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					}
					} else {
					// Optional questions can still be required by the rules of this activity.
					if (_arrayReglas != null) {
						sKeyFormulario = String.valueOf(actThis.hashCode());
						if (_arrayReglas.containsKey(sKeyFormulario)) {
							Reg = _arrayReglas.get(sKeyFormulario);
							if (Reg.PreguntaObligatoriaSinResponder(numeroPregunta)) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					}
				}
				// Every question with both image flags goes through the image check, whichever
				// branch ran above.
				int imgOblig, imgOpcional;
				imgOblig = fila.getInt("ImagenObligatoria");
				imgOpcional = fila.getInt("ImagenOpcional");
				if (imgOblig == 1 && imgOpcional == 1) {

					if (CompruebaImagenObligatoria(actThis, numeroPregunta))
					{
							result = "Imagen necesaria: \r\n" + TextoPregunta;
							break;
						}
					}
				}
			} catch (Exception e) {
				_app.Log().LogError("Error Cuestionarios.ComprobarCuestionarioFichaje.", e);
			}
		}
		return result;
	}	
	
	
	/**
	 * Rebuilds parte.Respuestas from the controls on screen, one ObjFichaje_Respuesta per
	 * non-read-only question, and hands each to parte.GuardarRespuesta. With no questionnaire or
	 * no question rows it empties the list and returns true.
	 */
	public boolean GuardarCuestionarioFichaje(Activity pActivity, ObjParteTrabajoServicio parte, int pCodPrqServ, boolean esSalida)
	{
		try {
			if (parte == null) return false;
			if (pActivity == null) return false;
			
			// Leemos las respuestas
			if (pCodPrqServ <= 0) { 
				// The list is emptied before returning, so the part keeps no answers.
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}
				return true; 
			}
			// Structure only. Answers come from the controls the loader created with the same ids.
			List<rowTable> dtPreguntas = dtPreguntas_Fichaje(pCodPrqServ, false, 0, 0, esSalida);
			if (dtPreguntas == null) { 
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}				
				return true; 
			} 
			if (dtPreguntas.size() <= 0) { 
				if (parte.Respuestas != null) {
					parte.Respuestas.clear();
				}
				return true; 
			}
			
			// Borramos las que sobran
			if (parte.Respuestas != null) {
				 // The list is rebuilt from scratch below.
				 parte.Respuestas.clear();
			}
			
			
			for (rowTable prg : dtPreguntas) {
				// Read-only questions are not saved here, and no option includes them.
				if (prg.getInt("SoloLectura") == 1) continue;
				
				// Variables
				int NumeroPregunta = prg.getInt("NumeroPregunta");
				int TipoPregunta = prg.getInt("TipoPregunta");
				int ID_Campo = _prefixEd + NumeroPregunta;
				// Each answer records part, line, questionnaire, question and direction.
				ObjFichaje_Respuesta resp = new ObjFichaje_Respuesta();
				resp.IdParte = parte.IdParte;
				resp.NumeroLinea = parte.NumeroLinea;
				resp.CodCuestionario = pCodPrqServ;
				resp.NumPregunta = NumeroPregunta;
				resp.EsSalida = esSalida;
				
				// Leemos la pregunta
				switch (TipoPregunta) {
					// Same reading rules as GuardarCuestionario, but without a product spinner,
					// forced-save or modified flags.
					case Constantes.TipoPregunta.SiNo: // Checkbox
					{  
						CheckBox check = (CheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case Constantes.TipoPregunta.SiNoSinRespuesta: { // Checkbox 3 estados
						IndeterminateCheckBox check = (IndeterminateCheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isIndeterminate()) {
								resp.Respuesta = null;
							} else if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case Constantes.TipoPregunta.Texto: { // Área texto
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.TextoMemo: { // Área texto MEMO
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
							resp.RespuestaMemo = ed.getText().toString();
						}
						break; }					
					case 3:     // Horas
					case 4:     // Fecha
					case 5: {   // Hora y fecha
						Button btn = (Button)pActivity.findViewById(ID_Campo);
						if (btn != null) {
							resp.Respuesta = btn.getText().toString();
							if (resp.Respuesta.equals("")) {
								resp.Respuesta = null;
							}
						}
						break; }					
					case Constantes.TipoPregunta.NumeroEntero: { // Entero	
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.NumeroDecimal: { // Decimal
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.MultipleUnica: { // Combobox
						Spinner spn = (Spinner)pActivity.findViewById(ID_Campo);
						if (spn != null) {
							if (spn.getTag() != null) {
								if (spn.getTag() instanceof String ) resp.Respuesta = (String)spn.getTag();
								else if (spn.getTag() instanceof Integer ) resp.Respuesta = String.valueOf((Integer)spn.getTag());
								// The -1 placeholder of a mandatory combo saves as null.
								if (resp.Respuesta.equals("-1")) resp.Respuesta = null;
							} else resp.Respuesta = null;
						}
						break; }
					case 11: { // Foto
						break; }
					default:   // Información
						break;
				}
				// The same variable is reused for the comment, image and row ids in turn.
				ID_Campo = _prefixBtPrg + NumeroPregunta;
				ImageButton btProg = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btProg != null) {
					if (btProg.getTag() != null) {
						if (btProg.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btProg.getTag();
							resp.Observaciones = ir.Observaciones;
							resp.CodigoRespuesta = ir.CodigoRespuesta;
							
						}
					}
				}
				ID_Campo = _prefixBtImg + NumeroPregunta;
				ImageButton btFoto = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btFoto != null) {
					if (btFoto.getTag() != null) {
						if (btFoto.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btFoto.getTag();
							resp.NumeroFichero = ir.NumeroFichero;
						}
					}
				}
				
				// Buscamos el layout
				ID_Campo = _prefixLyPreg + NumeroPregunta;
				// NoVisible is set only when the row is GONE and tagged "1".
				LinearLayout ly = (LinearLayout)pActivity.findViewById(ID_Campo);
				if (ly != null) {
					if(ly.getVisibility() == View.GONE) {
						if (ly.getTag() != null) {
							if (((String)ly.getTag()).equals("1")) resp.NoVisible = true;
						}
					}
				}
				
				// Comprobaciones
				if (TipoPregunta == 11) { // Foto
					// Rows of type 11 are skipped when they have neither observations nor an image
					// file number.
					if (resp.Observaciones.isEmpty() && resp.NumeroFichero == 0) { 
						continue; 
					}
				}
				
				// Guardar respuesta
				parte.GuardarRespuesta(resp);
				
			}
			
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.GuardarCuestionarioFichaje.", e);
		}
		return false;
	}
	

	/**
	 * Writes employee clock-in answers straight to PDA_FichajeEmpleado_Respuestas, inserting or
	 * updating one row per question keyed by clock-in, questionnaire, question and EsSalida, with
	 * Traspasado reset to 0. Returns true when at least one statement ran, or when there is no
	 * questionnaire or no question rows. Otherwise false.
	 */
	public boolean GuardarCuestionarioFichajeEmpleado(Activity pActivity, int pIdParte, int pCodPrqServ, boolean esSalida)
	{
		// Devuelve true solo si se ha guardado alguna respuesta
		boolean Result = false;
		
		if (pIdParte <= 0) return false;
		if (pActivity == null) return false;
		
		// Leemos las respuestas
		if (pCodPrqServ <= 0) { return true; }
		// Any exception stops the loop at that question. Earlier statements stay executed, and
		// true is returned if any ran.
		try {
			// Called with SabanaRespuestas false, so answers are not joined and come only from the
			// controls.
			List<rowTable> dtPreguntas = dtPreguntas_FichajeEmpleado(pCodPrqServ, false, pIdParte, esSalida);
			if (dtPreguntas == null) { return true; } 
			if (dtPreguntas.size() <= 0) { return true; }
			
			for (rowTable prg : dtPreguntas) {
				if (prg.getInt("SoloLectura") == 1) continue;
				
				// Variables
				int NumeroPregunta = prg.getInt("NumeroPregunta");
				int TipoPregunta = prg.getInt("TipoPregunta");
				int ID_Campo = _prefixEd + NumeroPregunta;
				ObjFichaje_Respuesta resp = new ObjFichaje_Respuesta();
				// pIdParte is used as the clock-in id, and the line number is always 0.
				resp.IdParte = pIdParte;
				resp.NumeroLinea = 0;
				resp.CodCuestionario = pCodPrqServ;
				resp.NumPregunta = NumeroPregunta;
				resp.EsSalida = esSalida;
				
				// Leemos la pregunta
				switch (TipoPregunta) {
					case Constantes.TipoPregunta.SiNo: // Checkbox
					{  
						CheckBox check = (CheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case Constantes.TipoPregunta.SiNoSinRespuesta: { // Checkbox 3 estados
						IndeterminateCheckBox check = (IndeterminateCheckBox)pActivity.findViewById(ID_Campo);
						if (check != null) {
							if (check.isIndeterminate()) {
								resp.Respuesta = null;
							} else if (check.isChecked()) {
								resp.Respuesta = "1";
							} else resp.Respuesta = "0";
						}
						break; }					
					case Constantes.TipoPregunta.Texto: { // Área texto
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.TextoMemo: { // Área texto MEMO
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
							resp.RespuestaMemo = ed.getText().toString();
						}
						break; }					
					case 3:     // Horas
					case 4:     // Fecha
					case 5: {   // Hora y fecha
						Button btn = (Button)pActivity.findViewById(ID_Campo);
						if (btn != null) {
							resp.Respuesta = btn.getText().toString();
							if (resp.Respuesta.equals("")) {
								resp.Respuesta = null;
							}
						}
						break; }					
					case Constantes.TipoPregunta.NumeroEntero: { // Entero	
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.NumeroDecimal: { // Decimal
						EditText ed = (EditText)pActivity.findViewById(ID_Campo);
						if (ed != null) {
							resp.Respuesta = ed.getText().toString();
						}
						break; }					
					case Constantes.TipoPregunta.MultipleUnica: { // Combobox
						Spinner spn = (Spinner)pActivity.findViewById(ID_Campo);
						if (spn != null) {
							if (spn.getTag() != null) {
								if (spn.getTag() instanceof String ) resp.Respuesta = (String)spn.getTag();
								else if (spn.getTag() instanceof Integer ) resp.Respuesta = String.valueOf((Integer)spn.getTag());
								if (resp.Respuesta.equals("-1")) resp.Respuesta = null;
							} else resp.Respuesta = null;
						}
						break; }
					case 11: { // Foto
						break; }
					default:   // Información
						break;
				}
				ID_Campo = _prefixBtPrg + NumeroPregunta;
				ImageButton btProg = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btProg != null) {
					if (btProg.getTag() != null) {
						if (btProg.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btProg.getTag();
							resp.Observaciones = ir.Observaciones;
							resp.CodigoRespuesta = ir.CodigoRespuesta;
							
						}
					}
				}
				ID_Campo = _prefixBtImg + NumeroPregunta;
				ImageButton btFoto = (ImageButton)pActivity.findViewById(ID_Campo);
				if (btFoto != null) {
					if (btFoto.getTag() != null) {
						if (btFoto.getTag() instanceof InfoRespuesta) {
							InfoRespuesta ir = (InfoRespuesta)btFoto.getTag();
							resp.NumeroFichero = ir.NumeroFichero;
						}
					}
				}
				
				// Comprobaciones
				if (TipoPregunta == 11) { // Foto
					// Rows of type 11 are saved only when they have an image file number.
					// Observations alone are not enough here.
					if (resp.NumeroFichero == 0) { 
						continue; 
					}
				}
				
				// Guardar respuesta
				String Sql = "";	
				String SqlW = "";	
				String SqlSel = "";	
				String SqlW2 = "";	
				// Booleans are written as the digits 0 and 1.
				String ES_Salida = "0";
				String NO_Visible = "0";
				if (resp.EsSalida) {
					ES_Salida = "1";
				}
				if (resp.NoVisible) {
					NO_Visible = "1";
				}
				// A row counts as existing when the same clock-in, questionnaire, question and
				// direction already has one.
				SqlSel = " SELECT NumeroPregunta FROM"
						+ " PDA_FichajeEmpleado_Respuestas "
						+ " WHERE IdFichaje = " + String.valueOf(pIdParte)
						+ " \tAND CodigoCuestionario = " + String.valueOf(resp.CodCuestionario)
						+ " \tAND NumeroPregunta = " + String.valueOf(resp.NumPregunta)
						+ "";
				SqlW = SqlSel + " \tAND EsSalida = " + ES_Salida 
							+ "";
				Integer val = _app.dbHelp().ExecuteScalar_Int(SqlW);
				boolean existe = false;
				if (val == null) existe = false; else existe = true;
				if (!existe) {
					// Text values are quoted with single quotes doubled, e.g. O'Neil becomes
					// 'O''Neil'. Observaciones, CodigoRespuesta and RespuestaMemo go through
					// replace, so all three must be non-null when this statement is built.
					Sql = " INSERT INTO PDA_FichajeEmpleado_Respuestas ( ";
					Sql += " IdFichaje, EsSalida, CodigoCuestionario, NumeroPregunta,  ";
					Sql += " Respuesta, Observaciones, CodigoRespuesta, Traspasado, ";
					Sql += " NoVisible, Periodicidad, RespuestaMemo, NumeroFichero ";
					Sql += " ) VALUES ( ";
					Sql += " " + String.valueOf(pIdParte) + ", ";
					Sql += " " + ES_Salida + ", ";
					Sql += " " + String.valueOf(resp.CodCuestionario) + ", ";
					Sql += " " + String.valueOf(resp.NumPregunta) + ", ";
					// A null answer, from an undecided checkbox, an empty date or the -1 combo, is
					// written as SQL NULL.
					if (resp.Respuesta == null) {
						Sql += " NULL, ";
					} else {
						Sql += " '" + resp.Respuesta.replace("'", "''") + "', ";
					}
					Sql += " '" + resp.Observaciones.replace("'", "''") + "', ";
					Sql += " '" + resp.CodigoRespuesta.replace("'", "''") + "', ";
					Sql += " 0, ";
					Sql += NO_Visible + ", ";
					Sql += String.valueOf(resp.Periodicidad) + ", ";
					Sql += " '" + resp.RespuestaMemo.replace("'", "''") + "'  , ";
					Sql += String.valueOf(resp.NumeroFichero) + " ";
					Sql += " ) ";
				} else {
					// An update rewrites every answer column, including memo, observations,
					// periodicity and file number.
					if (resp.Respuesta == null) {
						Sql = " UPDATE PDA_FichajeEmpleado_Respuestas SET ";
						Sql += " Respuesta = NULL, ";
					} else {
						Sql = " UPDATE PDA_FichajeEmpleado_Respuestas SET ";
						Sql += " Respuesta = '" + resp.Respuesta.replace("'", "''") + "', ";
					}
					Sql += " RespuestaMemo = '" + resp.RespuestaMemo.replace("'", "''") + "', ";
					Sql += " Observaciones = '" + resp.Observaciones.replace("'", "''") + "',  ";
					Sql += " CodigoRespuesta = '" + resp.CodigoRespuesta.replace("'", "''") + "',  ";
					// Traspasado is reset to 0 on every insert and update.
					Sql += " Traspasado = 0,  ";
					Sql += " NoVisible = " + NO_Visible + ",  ";
					Sql += " Periodicidad = " + String.valueOf(resp.Periodicidad) + "  ,";
					Sql += " NumeroFichero = " + String.valueOf(resp.NumeroFichero) + " ";
					// The update's WHERE uses the same four keys as the existence check.
					SqlW2 =	" WHERE IdFichaje = " + String.valueOf(pIdParte)
								+ " \tAND CodigoCuestionario = " + String.valueOf(resp.CodCuestionario)
								+ " \tAND NumeroPregunta = " + String.valueOf(resp.NumPregunta)
								+ "";
					SqlW2 +=	" AND EsSalida = " + ES_Salida + " ";
					Sql += SqlW2;
				}
				// Statements run one at a time with no transaction in this method.
				_app.dbHelp().ExecuteNonQuery(Sql);
				
				Result = true;
			}
		
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.GuardarCuestionarioFichajeEmpleado.", e);
		}
		return Result;
	}
	
	
	/**
	 * Scales a fixed positive layout height, e.g. 80 px × 1.5 = 120 px. A factor of 0 or less, or
	 * exactly 1, leaves it unchanged, and so does a height of 0 or below such as MATCH_PARENT (-1)
	 * or WRAP_CONTENT (-2).
	 */
	private void ModifyHeight(ToggleButton bt, Double mul) {
		try {
			if (bt != null) {
				if (mul <= 0) return;
				if (mul == 1) return;
				ViewGroup.LayoutParams params = bt.getLayoutParams();
				
				int altura = params.height;
				if (altura > 0) {
					// The product is truncated to an int before it is checked.
					int h2 = (int)(altura * mul);
					if (h2 > 0) {
						params.height = h2;
						bt.setLayoutParams(params);
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.ModifyHeight.", e);
		}
	}
	
	
	/**
	 * Only a ServicioModActivity handles voice input. It gets the button and the language string
	 * from its tag.
	 */
	private void CrearDialogoReconocimientoVoz(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			if(act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				activity.CrearDialogoReconocimientoVoz(view, view.getTag().toString());
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoReconocimientoVoz.", e);
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Only a ServicioModActivity opens the plan dialog. It receives the button, whose tag holds
	 * the shapes.
	 */
	private void CrearDialogoPlano(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			if (act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				activity.CrearDialogoPlano(view);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPlano.", e);
		} finally {
			System.gc();
		}
	}
		
	/**
	 * The barcode button's tag is the answer control id, passed unboxed to the activity. Only a
	 * ServicioModActivity handles it.
	 */
	private void LeerCodigoBarras(View view) {
		if (view == null) { System.gc(); return; }
		try {
			Activity act = _app.getActivity(view);			
			if (act == null)  return;
			if (act.getClass().equals(ServicioModActivity.class)){
				ServicioModActivity activity = (ServicioModActivity) act;
				activity.AsignarCodigoBarras((Integer)view.getTag());
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPlano.", e);
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Asks the activity whether the typed serial number or lot exists. When it does not, a toast
	 * and a sound are played and the field is emptied. Only a ServicioModActivity checks this.
	 */
	private void ExisteProdNumSerieLote(EditText ed) {
		if (ed == null) return;
		try {
			if (ed.getText().toString().equals("")) return;
			Activity act = _app.getActivity(ed);			
			if (act == null)  return;
			if (!act.getClass().equals(ServicioModActivity.class)) return;
			ServicioModActivity activity = (ServicioModActivity) act;
			if (!activity.ExisteProductoNumSerieLote(ed.getText().toString())) {
				_app.myToast(R.string.msg_no_existe_ns_o_lote);
				_app.SonidoNotificacion();
				ed.setText("");
			}
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.ExisteProdNumSerieLote.", e);
		}
	}
	
	/**
	 * Shows a combined date and time dialog for a button. The picker listeners keep _fecha in step
	 * with the user's changes, and only Establecer writes _fecha to the button as dd/MM/yyyy
	 * HH:mm. Cancel leaves the text as it was.
	 */
	private class DialgoFechaHora {
		private Button _bt = null;
		private Date _fecha = null;
		private Dialog _dlg = null;
		
	
		public DialgoFechaHora(Button pbt) { 
			_bt = pbt;
			try {
				// Establecemos la fecha
				_fecha = new Date();
				// Empty or unparsable text starts the pickers at the current date and time.
				if (!pbt.getText().toString().equals("")) {
					try {
						_fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).parse(pbt.getText().toString());
					} catch (Exception e) { }
				}
	
				// Componemos la fecha
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				int year = c.get(Calendar.YEAR);
				int monthOfYear = c.get(Calendar.MONTH);
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);   			
				int hora = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				
				// Creamos el diálogo
				_dlg = new Dialog(pbt.getContext());
				// The dialog can be closed with Back, which keeps the button text.
				_dlg.setCancelable(true);
				_dlg.setContentView(R.layout.dialog_datetime);
				_dlg.setTitle(_app.getResources().getString(R.string.rd_fecha_y_hora)); 
				
				// establecemos el DatePicker
				DatePicker dp = (DatePicker)_dlg.findViewById(R.id.datePicker1);
				// Instance field initialisers run before this constructor body, so
				// mDateSetListener is already set when passed here.
				dp.init(year, monthOfYear, dayOfMonth, mDateSetListener);
				
				// establecemos el TimePicker
				TimePicker tp = (TimePicker)_dlg.findViewById(R.id.timePicker1);
				tp.setIs24HourView(true);
				tp.setCurrentHour(hora);
				tp.setCurrentMinute(min);
				// Hour and minute are set before the listener is attached.
				tp.setOnTimeChangedListener(mHIniListener);
				
				// Establecemos el botón cancelar
				Button btn1 = (Button)_dlg.findViewById(R.id.btCancelar);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog, so _fecha changes are dropped.
						_dlg.dismiss();
						System.gc();
					} });				
				
				// Establecemos el btnEstablecer
				Button btn2 = (Button)_dlg.findViewById(R.id.btEstablecer);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes whatever _fecha holds, the starting value if nothing was changed.
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
						_bt.setText(sdf.format(_fecha));
						_dlg.dismiss();
						System.gc();
					} });				
				
				_dlg.show();				
			} catch (Exception e) {
				_app.Log().LogError("Error Cuestionarios.DialgoFechaHora.", e);
			}
		}
		
		// TimePicker listener
		private TimePicker.OnTimeChangedListener mHIniListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker arg0, int pHora, int pMin) {
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				// Keeps the day and replaces the time, e.g. day D at 10:00 becomes day D at 14:30.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), pHora, pMin);
				_fecha = c.getTime();
			}
		};
		
		// Date Picker listener
		private DatePicker.OnDateChangedListener mDateSetListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker v, int pAno, int pMes, int pDia) {
				Calendar c = Calendar.getInstance();
				c.setTime(_fecha);
				// Keeps the time and replaces the day. Months are zero-based as in Calendar.
				c.set(pAno, pMes, pDia, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				_fecha = c.getTime();				
			} };		
			
	}
		
	/**
	 * Opens a 24-hour TimePickerDialog that starts at the button's HH:mm, or at the current time
	 * when the text is empty or cannot be parsed, and writes the chosen time back as HH:mm.
	 */
	private class DialgoHora {
		private Button _bt = null;
		
		public DialgoHora(Button pbt) { 
			_bt = pbt;
			try {
				// Establecemos la fecha
				Date fecha = new Date();
				if (!pbt.getText().toString().equals("")) {
					try {
						fecha = new SimpleDateFormat("HH:mm", Locale.FRANCE).parse(pbt.getText().toString());
					} catch (Exception e) { }
				}	
				// Componemos la fecha
				Calendar c = Calendar.getInstance();
				c.setTime(fecha);
				int hora = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				
				// Creamos el diálogo
				TimePickerDialog.OnTimeSetListener mHoraSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker v, int pHora, int pMin) {
						Calendar c = Calendar.getInstance();
						// The picked time is placed on today's date only so it can be formatted as
						// HH:mm.
						c.setTime(new Date());
						c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), pHora, pMin);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
						_bt.setText(sdf.format(c.getTime()));
						System.gc();
					} };
					
					TimePickerDialog ds = new TimePickerDialog(pbt.getContext(), mHoraSetListener, hora, min, true);
					ds.show();
					
			} catch (Exception e) {
				_app.Log().LogError("Error Cuestionarios.DialgoHora.", e);
			}
		}
	}
	
	
	/**
	 * Asks this activity's rules object whether the given answer to the given question blocks a
	 * change of state. Returns false when there is no activity, no map, no rules for the activity,
	 * or after a logged exception.
	 */
	public boolean CambioEstadoBloqueado(Activity pActivity, int pNumPregunta, int pCodRespuesta) {
		boolean Result = false;
		
		try {
			
			if (pActivity == null) return Result;
			if (_arrayReglas == null) return Result;
			if (pActivity.hashCode() == 0) return Result;
			String clave = String.valueOf(pActivity.hashCode());
			if (!_arrayReglas.containsKey(clave)) return Result;
			ReglasCuestionarios Cuestionario = _arrayReglas.get(clave);
			
			// The decision belongs entirely to the rules object.
			Result = Cuestionario.CambioEstadoBloqueado(pNumPregunta, pCodRespuesta);
			
		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.CambioEstadoBloqueado.", e);
		}
		return Result;
	}
	
	/**
	 * Mutable holder kept in the tag of a question's comment, periodicity, image and plan buttons.
	 * Save and check read it back from there. The strings start empty, not null, so checks such as
	 * Observaciones.equals("") work on a new instance. It is an inner class, so instances belong
	 * to a Cuestionarios object.
	 */
	public class InfoRespuesta {
		public InfoRespuesta() {
			Observaciones = "";
			CodigoRespuesta = "";
			Periodicidad = 0;
			NumeroFichero = 0;
			NumeroFicheroFirma = 0;
			FormasPlano = "";
			NoModifPeriod = false;
		}
		
		public String Observaciones; 
		public String CodigoRespuesta;
		public int Periodicidad;
		public int NumeroFichero;
		public int NumeroFicheroFirma;
		public String FormasPlano;
		public boolean NoModifPeriod;
	}

	/**
	 * Opens a date picker for a button, starting at the date in the button's text, and writes the
	 * chosen date back into that text as dd/MM/yyyy.
	 */
	private class DialgoFecha
	{
		/**
		 * Button whose text receives the chosen date.
		 */
		private Button _bt;
		public DialgoFecha(Button b)
		{
			_bt = b;

			try  
			{
				Calendar c = Calendar.getInstance();
				Date d = new Date();

				// Empty or unparsable text starts the picker on today.
				if (!b.getText().toString().equals("")) try { SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE); d = sdf.parse(b.getText().toString()); } catch (Exception ex) {}
				c.setTime(d);

				int cur_year = c.get(Calendar.YEAR);
				int cur_month = c.get(Calendar.MONTH);
				int cur_day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog.OnDateSetListener listener = 
						new DatePickerDialog.OnDateSetListener() 
						{
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
							{
								Calendar ci = Calendar.getInstance();
								// set changes only year, month and day, so the time part stays the
								// current time. Only the date is formatted.
								ci.set(year, monthOfYear, dayOfMonth);

								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

								_bt.setText(sdf.format(ci.getTime()));                                    
								System.gc();
							}
						};

				// A standard DatePickerDialog. Its listener writes back only when the user
				// confirms a date.
				new DatePickerDialog(b.getContext(), listener, cur_year, cur_month, cur_day).show();
			}
			catch (Exception e)  
			{
				_app.Log().LogError("Error Cuestionarios.MostrarDialogoFecha.", e);
			}             
		}
	}
}
