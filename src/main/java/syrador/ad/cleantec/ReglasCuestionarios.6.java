package syrador.ad.cleantec;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class ReglasCuestionarios{

	private CleanTECApp _app = null;
	private Activity _form = null;

	//Aplicar reglas de rellenado de formularios:
	private List<rowTable> _dtPreguntas = null;		//Almacena los datos de las preguntas
	private List<rowTable> _dtOpciones = null;		//Almacena los datos de las opciones de respuesta
	private List<rowTable> _dtGrupos = null;		//Almacena los datos de los grupos de preguntas
	private List<rowTable> _dtBlqEstado = null;		//Almacena los datos de los bloqueos por estado

	private SparseIntArray _arrayRowsPreguntas = new SparseIntArray();	//Almacena los índices de las preguntas por numero de pregunta
	private SparseArray<List<rowTable>> _arrayOpcResp = new SparseArray<>();	//Almacena las opciones de respuesta indexadas por numero de pregunta
	private List<Integer> _arrayRelPregValueChanged = new ArrayList<>();		//Preguntas afectadas por el rellenado de una cascada

	/**
	 * Question layout ids are this prefix plus the question number, so question 12 uses id
	 * 4004012. The help prefix is 100000 higher, so question numbers must stay below 100000 or a
	 * question id would reach the help range.
	 */
	private int _prefixLyPreg = 4004000;			//Prefijo para identificador de layout de pregunta. Se complementa con el número de pregunta
	private int _prefixLyPregLAyud = 4104000;		//Prefijo para identificador de layout de ayuda de pregunta. Se complementa con el número de pregunta
	/**
	 * Group layout ids are this prefix plus the group number, so group 3 uses id 7007003.
	 */
	private int _prefixLyGpr = 7007000;				//Prefijo para identificador de layout de grupo de preguntas. Se complementa con el número de grupo

	private boolean _ocultGrpVacio = false;		//Para saber si se ocultan los grupos de preguntas sin preguntas visibles
	private boolean _debug = false;

	/**
	 * Runs on a worker thread. It only reads view state there; the group change itself is posted
	 * back to the UI thread.
	 */
	private class Hilo_ComprobarOcultarGrupoPregunta implements Runnable{

		private int _numPreg;

		public Hilo_ComprobarOcultarGrupoPregunta(int numPreg) {
			_numPreg = numPreg;
		}

		@Override
		public void run() {

			ComprobarOcultarGrupoPregunta(_numPreg);
			System.gc();
		}
	}

	/**
	 * Posted with runOnUiThread, because setVisibility must run on the UI thread.
	 */
	private class Hilo_AsignarVisibilidadGrupo implements Runnable{

		private int _nGrupo;
		private boolean _visible;

		public Hilo_AsignarVisibilidadGrupo(int nGrupo, boolean visible) {
			_nGrupo = nGrupo;
			_visible = visible;
		}

		@Override
		public void run() {
			AsignarVisibilidadGrupo(_nGrupo, _visible);

		}
	}

	/**
	 * Comprueba si alguna de las preguntas de un grupo contiene las respuestas busacdas
	 * @param numGrupo Nº de grupo
	 * @param respuestas Array con las respuestas a comprobar
	 * @param numPregExcluir Nº de pregunta excluida de la comprobación
	 * @return Verdadero o falso
	 */
	private boolean RespuestasGrupoContiene(int numGrupo, List<String> respuestas, int numPregExcluir) {

		try{
			// An empty or null list of answers to find means none is contained. An exception also
			// yields false.
			if(respuestas == null || !(respuestas.size() > 0))return false;

			for(rowTable rowTmp : _dtPreguntas) {
				// Group 0 means every group. The excluded question is never checked.
				if(!(rowTmp.getInt("NumeroGrupo") == numGrupo || numGrupo == 0) || rowTmp.getInt("NumeroPregunta") == numPregExcluir)continue;

				List<String> arrTmp = GetValorRespuesta(rowTmp.getInt("NumeroPregunta"));
				for(String item : arrTmp) {
					if(ArrayContains(respuestas, item))return true;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.RespuestasGrupoContiene.", e);
		}

		return false;
	}

	/**
	 * Comprueba si ninguna de las preguntas de un grupo contienen las respuestas busacdas
	 * @param numGrupo Nº de grupo
	 * @param respuestas Array con las respuestas a comprobar
	 * @param numPregExcluir Nº de pregunta excluida de la comprobación
	 * @return Verdadero o falso
	 */
	private boolean RespuestasGrupoNoContiene(int numGrupo, List<String> respuestas, int numPregExcluir) {

		try{
			// An empty or null list of answers to find counts as none contained. An exception also
			// yields true.
			if(respuestas == null || !(respuestas.size() > 0))return true;

			for(rowTable rowTmp : _dtPreguntas) {
				if(!(rowTmp.getInt("NumeroGrupo") == numGrupo || numGrupo == 0) || rowTmp.getInt("NumeroPregunta") == numPregExcluir)continue;

				List<String> arrTmp = GetValorRespuesta(rowTmp.getInt("NumeroPregunta"));
				for(String item : arrTmp) {
					if(ArrayContains(respuestas, item))return false;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.RespuestasGrupoNoContiene.", e);
		}

		return true;
	}

	/**
	 * Asigna más fácilmente la visibilidad de una pregunta
	 * @param numPreg Nº de pregunta
	 * @param visible Visibilidad
	 * @param checkGrupo Comprobar después si hay que ocultar el grupo de la pregunta
	 */
	private void AsignarVisibilidadPregunta(int numPreg, boolean visible, boolean checkGrupo) {

		try{
			// Non-positive numbers have no layout and are ignored. The help layout is shown or
			// hidden only together with the question layout.
			if(numPreg <= 0)return;

			LinearLayout lyPreg = null;
			LinearLayout lyPregAyuda = null;
			lyPreg = (LinearLayout)this._form.findViewById(this._prefixLyPreg + numPreg);
			lyPregAyuda = (LinearLayout)this._form.findViewById(this._prefixLyPregLAyud + numPreg);

			if(lyPreg != null){
				boolean cambio = false;
				if(visible){
					if(lyPreg.getVisibility() != View.VISIBLE){
						cambio = true;
						lyPreg.setVisibility(View.VISIBLE);
						if(lyPregAyuda != null)lyPregAyuda.setVisibility(View.VISIBLE);
					}
				}else{
					if(lyPreg.getVisibility() != View.GONE){
						cambio = true;
						lyPreg.setVisibility(View.GONE);
						if(lyPregAyuda != null)lyPregAyuda.setVisibility(View.GONE);
					}
				}

				// The group check is started only when the visibility really changed, so repeated
				// calls with the same state start no threads.
				if(cambio){
					if(this._ocultGrpVacio && checkGrupo){

						Hilo_ComprobarOcultarGrupoPregunta task = new Hilo_ComprobarOcultarGrupoPregunta(numPreg);
						Thread t = new Thread(task);
						t.setName("ComprobarOcultarGrupoPreg_" + String.valueOf(numPreg));
						t.start();
					}
				}
			}
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.AsignarVisibilidadPregunta.", e);
		}
	}

	/**
	 * Devuelve la fila que contiene los datos de una pregunta concreta
	 * @param numPreg Nº de pregunta a buscar
	 * @return Fila con los datos de la pregunta
	 */
	private rowTable getRowPregunta(int numPreg) {

		// _arrayRowsPreguntas holds positions in _dtPreguntas, so it must be rebuilt whenever that
		// list is replaced or reordered. Returns null for unknown or non-positive numbers.
		if(numPreg > 0 && _arrayRowsPreguntas != null && _dtPreguntas != null) {

			if(_arrayRowsPreguntas.indexOfKey(numPreg) >= 0) {

				int index = _arrayRowsPreguntas.get(numPreg);
				return _dtPreguntas.get(index);
			}
		}

		return null;
	}

	/**
	 * Carga como un hilo las condiciones de visibilidad de preguntas y grupos
	 */
	private void CargarCondicionesVisibilidad() {

		try{
			Hilo_CargarCondicionesVisibilidad task = new Hilo_CargarCondicionesVisibilidad();
			Thread t = new Thread(task);
			t.setName("CargarCondicionesVisibilidad");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarCondicionesVisibilidad.", e);
		}
	}

	/**
	 * Carga como un hilo las condiciones de obligatoriedad de las preguntas
	 */
	private void CargarCondicionesObligatoriedad() {

		try{
			Hilo_CargarCondicionesObligatoriedad task = new Hilo_CargarCondicionesObligatoriedad();
			Thread t = new Thread(task);
			t.setName("CargarCondicionesObligatoriedad");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarCondicionesObligatoriedad.", e);
		}
	}

	/**
	 * Carga como un hilo las opciones de respuesta de las preguntas
	 */
	private void CargarOpcionesRespuestas() {

		try{
			Hilo_CargarOpcionesRespuestas task = new Hilo_CargarOpcionesRespuestas();
			Thread t = new Thread(task);
			t.setName("CargarOpcionesRespuestas");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarOpcionesRespuestas.", e);
		}
	}

	/**
	 * The first lookup scans _dtOpciones and caches the list, including an empty one. Later calls
	 * return that same list instance, so callers must not modify it. Nothing is cached when
	 * _dtOpciones is null or empty or numPreg <= 0.
	 */
	private List<rowTable> GetOpcionesRespuesta(int numPreg) {
		List<rowTable> arrResul = new ArrayList<rowTable>();

		if(this._arrayOpcResp != null && this._arrayOpcResp.indexOfKey(numPreg) >= 0) {

			return this._arrayOpcResp.get(numPreg);

		}else{
			if(this._dtOpciones == null || numPreg <= 0)return arrResul;
			if(!(this._dtOpciones.size() > 0))return arrResul;

			if(numPreg > 0) {
				if(this._dtOpciones != null) {

					for(rowTable rowTmp : this._dtOpciones) {
						if(rowTmp.getInt("NumeroPregunta") == numPreg) {
							arrResul.add(rowTmp);
						}
					}
				}
			}

			this._arrayOpcResp.put(numPreg, arrResul);
		}

		return arrResul;
	}

	/**
	 * Returns null for non-positive arguments or when the option number is not present.
	 */
	private rowTable GetOpcionRespuesta(int numPreg, int numOpcion) {

		if(numPreg > 0 && numOpcion > 0) {
			List<rowTable> arrOpciones = GetOpcionesRespuesta(numPreg);
			if(arrOpciones != null) {

				for(rowTable rowTmp : arrOpciones) {
					if(rowTmp.getInt("NumeroOpcion") == numOpcion) {
						return rowTmp;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Inicia el hilo para carga las respuestas en las preguntas en cascada
	 */
	private void CargarRespuestasCascada() {

		try{
			Hilo_CargarRespuestasCascada task = new Hilo_CargarRespuestasCascada();
			Thread t = new Thread(task);
			t.setName("CargarRespuestasCascada");
			t.start();
		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.CargarRespuestasCascada.", e);
		}
	}

	private void ComprobarOcultarGrupoPregunta(int numPreg) {

		try{
			if(!this._ocultGrpVacio)return;
			if(!(numPreg > 0 && _dtGrupos != null && _dtPreguntas != null))return;

			if(_debug){
				System.out.println("DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]");
				android.util.Log.i("syrador.ad.cleantec", "DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]");
				_app.Log().LogError("DBG. ComprobarOcultarGrupoPregunta [" + String.valueOf(numPreg) + "]", null);
			}

			int numGrupo = 0;
			for(rowTable rowTmp : _dtPreguntas){
				if(rowTmp.getInt("NumeroPregunta") == numPreg){
					numGrupo = rowTmp.getInt("NumeroGrupo");
					break;
				}
			}

			// A question that is not found leaves numGrupo at 0, and then nothing is changed.
			if(numGrupo > 0){

				boolean visible = false;
				// The group stays visible if at least one of its question layouts is VISIBLE.
				// Questions without a layout are ignored, so a group with no layouts found is
				// hidden.
				for(rowTable rowTmp : _dtPreguntas){
					if(!(numGrupo == rowTmp.getInt("NumeroGrupo")))continue;

					LinearLayout layout = (LinearLayout)_form.findViewById(_prefixLyPreg + rowTmp.getInt("NumeroPregunta"));
					if(layout == null)continue;

					if(layout.getVisibility() == View.VISIBLE){
						visible = true;
						break;
					}
				}

				Hilo_AsignarVisibilidadGrupo task = new Hilo_AsignarVisibilidadGrupo(numGrupo, visible);
				// Views are changed only on the UI thread, so the result is posted rather than
				// applied here.
				_form.runOnUiThread(task);
			}

		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.ComprobarOcultarGrupoPregunta.", e);
		}
	}

	private void ComprobarOcultarGrupo(int numGrupo) {

		try{
			if(!this._ocultGrpVacio)return;
			if(!(numGrupo > 0 && _dtGrupos != null && _dtPreguntas != null))return;

			if(_debug){
				System.out.println("DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]");
				android.util.Log.i("syrador.ad.cleantec", "DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]");
				_app.Log().LogError("DBG. ComprobarOcultarGrupo [" + String.valueOf(numGrupo) + "]", null);
			}

			if(numGrupo > 0){

				boolean visible = false;
				for(rowTable rowTmp : _dtPreguntas){
					if(!(numGrupo == rowTmp.getInt("NumeroGrupo")))continue;

					LinearLayout layout = (LinearLayout)_form.findViewById(_prefixLyPreg + rowTmp.getInt("NumeroPregunta"));
					if(layout == null)continue;

					if(layout.getVisibility() == View.VISIBLE){
						visible = true;
						break;
					}
				}

				Hilo_AsignarVisibilidadGrupo task = new Hilo_AsignarVisibilidadGrupo(numGrupo, visible);
				_form.runOnUiThread(task);
			}

		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.ComprobarOcultarGrupo.", e);
		}
	}

	private void AsignarVisibilidadGrupo(int numGrupo, boolean visible) {

		try{

			// Non-positive group numbers are ignored. The layout is touched only when its state
			// differs. The letters A to E in the debug output mark which branch ran.
			if(numGrupo <= 0)return;

			if(_debug){
				System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible));
				android.util.Log.i("syrador.ad.cleantec", "DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible));
				_app.Log().LogError("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] " + String.valueOf(visible), null);
			}

			LinearLayout lyGrupo = (LinearLayout)_form.findViewById(_prefixLyGpr + numGrupo);
			if(lyGrupo != null){

				if(visible){
					if(lyGrupo.getVisibility() != View.VISIBLE){
						lyGrupo.setVisibility(View.VISIBLE);
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] A");
					}else{
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] B");
					}
				}else{
					if(lyGrupo.getVisibility() != View.GONE){
						lyGrupo.setVisibility(View.GONE);
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] C");
					}else{
						if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] D");
					}
				}
			}else{
				if(_debug)System.out.println("DBG. AsignarVisibilidadGrupo [" + String.valueOf(numGrupo) + "] E");
			}

		}catch(Exception e){
			if(this._app != null)this._app.Log().LogError("Error ReglasCuestionarios.AsignarVisibilidadGrupo.", e);
		}
	}

	/**
	 * Devuelve el tipo de una pregunta
	 * @param numPreg Nº de pregunta
	 * @return Tipo de pregunta
	 */
	private int GetTipoPregunta(int numPreg) {

		if(numPreg > 0) {
			rowTable row = getRowPregunta(numPreg);
			if(row != null)return row.getInt("TipoPregunta");
		}

		// Returns -1 when the question is unknown or the number is not positive.
		return -1;
	}

	/**
	 * Devuelve si para un estado concreto se encuentra la respuesta bloqueada
	 * @param grupoEstado Grupo de estados
	 * @param estado Nuevo estado
	 * @return True o False
	 */
	public boolean CambioEstadoBloqueado(int grupoEstado, int estado) {

		// Rows are checked in list order and the first row whose rule matches returns true.
		// Returns false when there are no rows, when nothing matches, or when any exception is
		// thrown.
		try{
			if(_dtBlqEstado == null)return false;
			if(!(_dtBlqEstado.size() > 0))return false;

			for(rowTable row : _dtBlqEstado) {
				int numPreg = row.getInt("NumeroPregunta");
				String operador = row.getString("OperadorComparacion");
				String valorComp = row.getString("ValorComparacion");
				int grupoEst = row.getInt("GrupoEstados");

				// A row with GrupoEstados 0 applies to every state group. A positive value applies
				// only to that group.
				if(grupoEst > 0 && grupoEst != grupoEstado)continue;

				if(!row.isNull("Estados")){
					String estados = row.getString("Estados").trim();
					if(!estados.equals("") && estado > 0){
						boolean encontrado = false;
						// Estados may mix ';' and ',' as separators, so "3; 5,7" yields 3, 5 and
						// 7. Entries that are not numeric are ignored.
						String[] separados = estados.replace(";", ",").split(",");

						for(int a = 0; a < separados.length; a++){
							String valor = separados[a].trim();
							if(_app.isNumeric(valor) && estado == Integer.parseInt(valor))encontrado = true;
						}

						if(!encontrado)continue;
					}else if(!estados.equals(""))continue;
				}

				if(operador.equals(""))continue;
				if(!(grupoEst > 0 && grupoEst == grupoEstado || grupoEst == 0))continue;

				List<String> arrRespPreg = GetValorRespuesta(numPreg);
				boolean noVisible = GetNoVisibleRespuesta(numPreg);
				// A question with no answer, or one marked as not visible, never blocks the
				// change.
				if(!(arrRespPreg.size() > 0) || noVisible)continue;

				//Las respuestas vacías de preguntas de tipo 8 no se comparan como texto
				boolean avoidCheck = false;
				if(arrRespPreg.size() == 1 && arrRespPreg.get(0).equals("NULL")){
					switch(GetTipoPregunta(numPreg)) {
					case 8:
						avoidCheck = true;
						break;
					default:
						avoidCheck = false;
					}
				}else if(arrRespPreg.size() == 2 && arrRespPreg.get(0).equals("0") && arrRespPreg.get(1).equals("NULL")){
					switch(GetTipoPregunta(numPreg)) {
					case 8:
						avoidCheck = true;
						break;
					default:
						avoidCheck = false;
					}
				}

				if(operador.equals("=")){

					// A comparison value of "NULL" also matches an empty-string answer, and with
					// "<>" it excludes both.
					if(valorComp.equals("NULL")){
						if(ArrayContains(arrRespPreg, valorComp) || ArrayContains(arrRespPreg, ""))return true;
					}else{
						if(ArrayContains(arrRespPreg, valorComp))return true;
					}

				}else if(operador.equals("<>")){

					if(valorComp.equals("NULL")){
						if(!ArrayContains(arrRespPreg, valorComp) && !ArrayContains(arrRespPreg, ""))return true;
					}else{
						if(!ArrayContains(arrRespPreg, valorComp))return true;
					}

				}else if(operador.equals(">")){

					// Both values are compared as numbers only when both are numeric, so "10" >
					// "9" holds. Otherwise String.compareTo compares them as text, so "10a" < "9".
					// The text path is skipped when avoidCheck is set. That flag affects only >,
					// >=, < and <=.
					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) > _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) > 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals(">=")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) >= _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) >= 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("<")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) < _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) < 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("<=")){

					for(String valor : arrRespPreg){
						if(_app.isNumeric(valor) && _app.isNumeric(valorComp)){
							if(_app.ToDouble(valor) <= _app.ToDouble(valorComp))return true;
						}else{
							if(valor.compareTo(valorComp) <= 0 && avoidCheck == false)return true;
						}
					}

				}else if(operador.equals("Como") || operador.equals("COMO")){

					for(String valor : arrRespPreg){
						if(valor.indexOf(valorComp) >= 0)return true;
					}

				}else if(operador.equals("No Como") || operador.equals("NO COMO")){

					boolean visFin = true;
					for(String valor : arrRespPreg){
						if(valor.indexOf(valorComp) >= 0)visFin = false;
					}

					if(visFin)return true;

				}else if(operador.equals("En") || operador.equals("EN")){

					// This list splits on commas only, while Estados also accepts semicolons.
					String[] arrValores = valorComp.split(",");
					for(String valor : arrRespPreg){
						if(ArrayContains(arrValores, valor))return true;
					}

				}else if(operador.equals("No En") || operador.equals("NO EN")){

					String[] arrValores = valorComp.split(",");
					boolean visFin = true;
					for(String valor : arrRespPreg){
						if(ArrayContains(arrValores, valor))visFin = false;
					}

					if(visFin)return true;

				}else if(operador.equals("Vacía") || operador.equals("VACÍA")){

					for(String valor : arrRespPreg){
						// This is true if any single answer is blank or "NULL" in any letter case.
						if(valor.trim().equals("") || valor.toUpperCase().equals("NULL"))return true;
					}

				}else if(operador.equals("No Vacía") || operador.equals("NO VACÍA")){

					// This is true if at least one answer is neither blank nor "NULL".
					boolean visFin = false;
					for(String valor : arrRespPreg){
						if(!valor.trim().equals("") && !valor.toUpperCase().equals("NULL"))visFin = true;
					}

					if(visFin)return true;
				}
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.CambioEstadoBloqueado.", e);
		}

		return false;
	}

	/**
	 * Comprueba si la respuesta de una pregunta se ha cambiado por rellenarse una cascada.
	 * @param numPreg Número de pregunta
	 * @return Indica si la respuesta de una pregunta se ha cambiado por rellenarse una cascada
	 */
	public boolean CambiadaRespuesta(int numPreg) {

		// Holds question numbers. The int is boxed, so this is a value lookup, not a removal by
		// index.
		return _arrayRelPregValueChanged.contains(numPreg);
	}

	/**
	 * Devuelve el número de grupo de una pregunta
	 * @param numPreg Número de pregunta
	 * @return Número de grupo
	 */
	public int GetNumGrupoPregunta(int numPreg) {

		// Returns 0 for unknown questions, non-positive numbers, or on error.
		try{

			if(numPreg > 0 && _dtPreguntas != null){
				rowTable rowPregunta = getRowPregunta(numPreg);
				if(rowPregunta == null)return 0;

				return rowPregunta.getInt("NumeroGrupo");
			}
		}catch(Exception e){
			if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.GetNumGrupoPregunta.", e);
		}

		return 0;
	}

	/**
	 * Devuelve el número de grupo padre de un grupo
	 * @param numGrupo Número de grupo
	 * @return Número de grupo padre
	 */
	public int GetNumGrupoPadre(int numGrupo) {

		// Returns the parent of the first matching row. It returns 0 when the group is not found
		// or on error.
		if(numGrupo > 0){
			try{
				if(_dtGrupos != null){

					for(rowTable row : _dtGrupos){
						if(row.getInt("NumeroGrupo") == numGrupo)return row.getInt("NumeroGrupoPadre");
					}
				}
			}catch(Exception e){
				if(_app != null)_app.Log().LogError("Error ReglasCuestionarios.GetNumGrupoPadre.", e);
			}
		}

		return 0;
	}
}
