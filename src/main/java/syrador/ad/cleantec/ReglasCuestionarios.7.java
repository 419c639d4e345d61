package syrador.ad.cleantec;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the questionnaire rules (visibility, mandatory answers, cascades, formulas, group names)
 * to views built from the question tables. Views are found by id = prefix + question or group
 * number. Checks run on worker threads, and view changes are posted to the UI thread.
 */
public class ReglasCuestionarios {

	private CleanTECApp _app = null;
	private Activity _form = null;
	private LinearLayout _lyPadre = null;
	private int _idCuestionario = 0;

	private ObjTarea _objTar = null;
	private ScrollView _scrollCuest = null;

	private List<rowTable> _dtPreguntas = null;
	private List<rowTable> _dtVisibilidad = null;
	private List<rowTable> _dtGrupos = null;
	private List<rowTable> _dtRespCascada = null;

	private SparseArray<List<String>> _arrayRespuestas = new SparseArray<>();
	private SparseArray<List<rowTable>> _arrayRespCascd = new SparseArray<>();
	private SparseArray<Long> _arrayTimAsignResp = new SparseArray<>();
	private SparseArray<List<Integer>> _arrayRelPregVisb = new SparseArray<>();
	private SparseArray<List<Integer>> _arrayRelPregOblig = new SparseArray<>();
	private List<Integer> _arrayRelPregValueChanged = new ArrayList<>();
	private SparseArray<List<Integer>> _arrayGrupsPregs = new SparseArray<>();
	private ArrayList<Integer> _arrayGrupoCargados = new ArrayList<>();

	/**
	 * Ids are prefix plus number, so question 12's edit is 3003012 and its layout is 4004012. The
	 * watchers subtract _prefixEd to get the number back.
	 */
	private int _prefixEd = 3003000;
	private int _prefixLyPreg = 4004000;
	private int _prefixLyGpr = 7007000;
	private int _prefixLbGpr = 7207000;

	private boolean _comprobarFormulas = true;
	private boolean _ocultGrpVacio = false;
	private long _startTime = System.currentTimeMillis();


	private class Hilo_ComprobarVisibilidadGrupoPreguntas implements Runnable {

		private int _nGrup = 0;
		private int _cargGrupo = 0;
		private int _delay = 450;

		public Hilo_ComprobarVisibilidadGrupoPreguntas(int nGrup, int cargGrupo) {
			_nGrup = nGrup;
			_cargGrupo = cargGrupo;
		}

		public void run() {
			try {
				// The group check always runs after a fixed 450 ms wait.
				Thread.sleep(_delay);
				ComprobarVisibilidadGrupoPreguntas(_nGrup, _cargGrupo);
			}
			catch (Exception ex) {
				if (_app != null) {
					_app.Log().LogError("Error ReglasCuestionarios.Hilo_ComprobarVisibilidadGrupoPreguntas.", ex);
				}
			}
		}

	}

	private class Hilo_ComprobarVisibilidadPregunta implements Runnable {

		private int _numPreg = 0;
		private boolean _checkGpr = true;
		private boolean _checkGprVac = true;

		public Hilo_ComprobarVisibilidadPregunta(int numPreg, boolean checkGpr, boolean checkGprVac) {
			_numPreg = numPreg;
			_checkGpr = checkGpr;
			_checkGprVac = checkGprVac;
		}

		public void run() {
			ComprobarVisibilidadPregunta(_numPreg, _checkGpr, _checkGprVac);
		}

	}

	private class Hilo_ComprobarObligatoriedadPregunta implements Runnable {

		private int _numPreg = 0;

		public Hilo_ComprobarObligatoriedadPregunta(int numPreg) {
			_numPreg = numPreg;
		}

		public void run() {
			ComprobarObligatoriedadPregunta(_numPreg);
		}

	}

	private class Hilo_AsignarVisibilidadGrupo implements Runnable {

		private int _nGrupo = 0;
		private boolean _visible = true;

		public Hilo_AsignarVisibilidadGrupo(int nGrupo, boolean visible) {
			_nGrupo = nGrupo;
			_visible = visible;
		}

		public void run() {
			AsignarVisibilidadGrupo(_nGrupo, _visible);
		}

	}

	private class Hilo_AsignarVisibilidadPregunta implements Runnable {

		private int _nPreg = 0;
		private boolean _visible = true;
		private boolean _checkGrpVac = true;

		public Hilo_AsignarVisibilidadPregunta(int nPreg, boolean visible, boolean checkGrpVac) {
			_nPreg = nPreg;
			_visible = visible;
			_checkGrpVac = checkGrpVac;
		}

		public void run() {
			AsignarVisibilidadPregunta(_nPreg, _visible, _checkGrpVac);
		}

	}

	private class Hilo_CambiarNombreGrupo implements Runnable {

		private int _nGrupo = 0;
		private String _nNombre = "";

		public Hilo_CambiarNombreGrupo(int nGrupo, String nombre) {
			_nGrupo = nGrupo;
			_nNombre = nombre;
		}

		public void run() {
			TextView lbGrupo = (TextView) _form.findViewById(_prefixLbGpr + _nGrupo);
			if (lbGrupo != null) {
				lbGrupo.setText(_nNombre);
			}
		}

	}

	private class Hilo_AplicarVisibilidad2 implements Runnable {

		List<Integer> _arrPreg = null;
		private int _delay = 1;

		public Hilo_AplicarVisibilidad2(List<Integer> arrPreg, int delay) {
			_arrPreg = arrPreg;
			_delay = delay;

			// A delay of zero or less falls back to 240 ms.
			if (delay <= 0) {
				_delay = 240;
			}
		}

		public void run() {
			try {
				if (_dtVisibilidad == null) {
					return;
				}

				if (_dtVisibilidad.size() <= 0) {
					return;
				}

				// The table is read again after the wait, so a table emptied or released during
				// the sleep ends the pass instead of being used.
				Thread.sleep(_delay);

				if (_dtVisibilidad == null) {
					return;
				}

				if (_dtVisibilidad.size() <= 0) {
					return;
				}

				_arrPreg = new ArrayList<>();
				List<Integer> tempPregs = new ArrayList<>();
				// Collects each question number once, however many visibility rows it has.
				for (rowTable dr : _dtVisibilidad) {
					int numPreg = dr.getInt("NumeroPregunta");
					if (!tempPregs.contains(numPreg)) {
						tempPregs.add(numPreg);
					}

					if (_dtVisibilidad == null) {
						return;
					}
				}
				for (int numPreg : tempPregs) {
					if (numPreg > 0) {
						if (_dtVisibilidad != null) {
							ComprobarVisibilidadPregunta2(numPreg, true, false, true);
							if (_dtVisibilidad == null) {
								return;
							}
						}
					}
				}

				// Empty groups are only hidden when _ocultGrpVacio is set.
				if (_ocultGrpVacio) {
					//Comprobamos la visibilidad de los grupos de respuestas para saber si hay que ocultarlos
					if (_dtGrupos != null) {
						for (rowTable drGrpo : _dtGrupos) {
							int nGrpo = drGrpo.getInt("NumeroGrupo");
							ComprobarOcultarGrupo(nGrpo);
						}
					}
				}

				//Completo las variables que hacen falta
				for (rowTable drPreg : _dtPreguntas) {
					int numPreg = drPreg.getInt("NumeroPregunta");

					int numGrupo = drPreg.getInt("NumeroGrupo");
					if (numGrupo > 0) {
						// Builds the group-to-questions map. Numbers are appended on every run
						// without a duplicate check.
						if (_arrayGrupsPregs.indexOfKey(numGrupo) < 0) {
							List<Integer> arrPregs = new ArrayList<>();
							_arrayGrupsPregs.append(numGrupo, arrPregs);
						}

						List<Integer> arrPregs = _arrayGrupsPregs.get(numGrupo);
						arrPregs.add(numPreg);
					}
				}

				if (_dtGrupos != null || _arrayGrupsPregs.size() > 0) {
					for (rowTable drGrupo : _dtGrupos) {
						int numGrupo = drGrupo.getInt("NumeroGrupo");

						if (_arrayGrupsPregs.indexOfKey(numGrupo) >= 0) {
							ComprobarVisibilidadGrupoPreguntas(numGrupo);
						}
					}
				}
			}
			catch (Exception ex) {
				if (_app != null) {
					_app.Log().LogError("Error ReglasCuestionarios.Hilo_AplicarVisibilidad2.", ex);
				}
			}
		}

	}

	private void ComprobarVisibilidadGrupoPreguntas(int nGrupo) {
		ComprobarVisibilidadGrupoPreguntas(nGrupo, 0);
	}

	private void ComprobarVisibilidadGrupoPreguntas(int nGrupo, int cargGrupo) {
		try {

			if (nGrupo <= 0) {
				return;
			}
			if (_arrayGrupsPregs == null) {
				return;
			}

			if (_arrayGrupsPregs.indexOfKey(nGrupo) < 0) {
				return;
			}

			List<Integer> arrPregs = _arrayGrupsPregs.get(nGrupo);
			boolean hayPregVisible = false;
			// The first question counted as visible ends the scan. Questions whose layout is not
			// found are ignored, so a group with none found is treated as having no visible
			// question.
			for (int numPreg : arrPregs) {
				LinearLayout lyPreg = (LinearLayout) _form.findViewById(_prefixLyPreg + numPreg);	
				if (lyPreg != null) {
					boolean pregVisible = false;
					if (lyPreg.getTag() != null) {
						// Tag "1" marks a question that does not count as visible here. Any other
						// tag, or no tag, counts as visible.
						pregVisible = (((String) lyPreg.getTag()).equals("1"));
					}

					if (!pregVisible) {
						hayPregVisible = true;
						break;
					}
				}
			}

			boolean cambiarVisibilidad = false;
			LinearLayout lyGrupo = (LinearLayout) _form.findViewById(_prefixLyGpr + nGrupo);
			if (lyGrupo != null) {
				if (hayPregVisible) {
					// The group tag follows the same convention and is set before any early
					// return, so it always reflects the last scan.
					lyGrupo.setTag(R.id.TAG_VISB_GRUP_ID, "0");
				}
				else {
					lyGrupo.setTag(R.id.TAG_VISB_GRUP_ID, "1");
				}

				if (hayPregVisible && lyGrupo.getVisibility() != View.VISIBLE) {
					cambiarVisibilidad = true;
				}
				else if (!hayPregVisible && lyGrupo.getVisibility() != View.GONE) {
					cambiarVisibilidad = true;
				}

				// When the check does not come from loading a parent group (cargGrupo <= 0), a
				// group whose parent has PreguntasOcultas == 1 keeps its current visibility.
				if (cargGrupo <= 0) {
					int nGrupoPadre = GetNumGrupoPadre(nGrupo);
					if (nGrupoPadre > 0) {
						if (_dtGrupos != null) {
							for (rowTable drGrp : _dtGrupos) {
								if (drGrp.getInt("NumeroGrupo") == nGrupoPadre) {
									if (drGrp.getInt("PreguntasOcultas") == 1) {
										return;
									}
									break;
								}
							}
						}
					}
				}

				// This runs on worker threads, so the view change is posted to the UI thread.
				if (cambiarVisibilidad) {
					Hilo_AsignarVisibilidadGrupo hiloGrupo = new Hilo_AsignarVisibilidadGrupo(nGrupo, hayPregVisible);
					_form.runOnUiThread(hiloGrupo);
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.ComprobarVisibilidadGrupoPreguntas.", ex);
			}
		}
	}

	public boolean GrupoCargado(int nGrupo) {
		boolean cargado = false;
		try {
			if (_arrayGrupoCargados != null) {
				if (nGrupo > 0) {
					if (_arrayGrupoCargados.contains(nGrupo)) {
						cargado = true;
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.GrupoCargado.", ex);
			}
		}
		return cargado;
	}

	public int Get_IddCuestionario() {
		return _idCuestionario;
	}

	public void SetGrupoCargado(int nGrupo) {
		SetGrupoCargado(nGrupo, false);
	}

	public void SetGrupoCargado(int nGrupo, boolean cargarHijos) {
		try {
			if (_arrayGrupoCargados != null) {
				if (nGrupo > 0) {
					if (!_arrayGrupoCargados.contains(nGrupo)) {
						_arrayGrupoCargados.add(nGrupo);
					}

					if (cargarHijos) {
						if (_dtGrupos != null) {
							for (rowTable drGrp : _dtGrupos) {
								if (drGrp.getInt("NumeroGrupoPadre") == nGrupo) {
									int nGrupoHijo = drGrp.getInt("NumeroGrupo");
									// The child is marked loaded before its check thread starts,
									// so a repeated call never starts a second thread for the same
									// child.
									if (!_arrayGrupoCargados.contains(nGrupoHijo)) {
										_arrayGrupoCargados.add(nGrupoHijo);
										Hilo_ComprobarVisibilidadGrupoPreguntas hiloPreg = new Hilo_ComprobarVisibilidadGrupoPreguntas(nGrupoHijo, nGrupo);
										Thread hiloPreg2 = new Thread(hiloPreg);
										hiloPreg2.setName("ComprobarVisibGrup_" + String.valueOf(nGrupoHijo));
										hiloPreg2.start();
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.SetGrupoCargado.", ex);
			}
		}
	}

	public void Set_ObjTarea(ObjTarea _objTarea) {
		if (_objTarea != null) {
			_objTar = _objTarea;
		}
	}

	public void Set_ScrollPreguntas(ScrollView scrollCuest) {
		if (scrollCuest != null) {
			_scrollCuest = scrollCuest;
		}
	}

	private void Comprobar_CheckCargaGrupo(int numPreg) {
		try {
			if (numPreg > 0) {
				if (_dtGrupos != null) {
					for (rowTable drGrpo : _dtGrupos) {
						int nPregAux = drGrpo.getInt("PreguntaCheckCarga");
						if (nPregAux == numPreg) {
							int nGrupo = drGrpo.getInt("NumeroGrupo");
							// Each group is loaded at most once. Only when rows were loaded is the
							// class set up for it and the scroll moved to the bottom 350 ms later.
							if (!_arrayGrupoCargados.contains(nGrupo)) {
								int registros = _app.dtCuest().CargarCuestionario(_form, _objTar, _lyPadre, false, nGrupo);
								if (registros > 0) {
									IniciarClase(nGrupo);

									if (_scrollCuest != null) {
										_scrollCuest.postDelayed(new Runnable() {
											public void run() {
												_scrollCuest.fullScroll(ScrollView.FOCUS_DOWN);
											}
										}, 350);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.Comprobar_CheckCargaGrupo.", ex);
			}
		}
	}

	/**
	 * Returns true only when the question layout is GONE and its tag is "1". A missing layout or
	 * tag gives false.
	 */
	public boolean GetNoVisibleRespuesta(int numPreg) {
		boolean ok = false;
		try {
			LinearLayout ly = (LinearLayout) _form.findViewById(_prefixLyPreg + numPreg);

			if (ly != null) {
				if (ly.getVisibility() == View.GONE) {
					if (ly.getTag() != null) {
						boolean pregVisible = (((String) ly.getTag()).equals("1"));

						ok = pregVisible;
					}
				}
			}
		}
		catch (Exception ex) {
			if (_app != null) {
				_app.Log().LogError("Error ReglasCuestionarios.GetNoVisibleRespuesta.", ex);
			}
		}
		return ok;
	}

	private class DatosAsignarRespuesta {
		int numPregResp = -1;
		List<String> respuesta = new ArrayList<String>();
	}

	/**
	 * Both watchers recover the question number from the view id, e.g. 3003012 - 3003000 = 12.
	 */
	private class TextWatcher_EditText implements TextWatcher {
		private EditText _txt  = null;

		public TextWatcher_EditText(EditText edit) {
			_txt = edit;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void afterTextChanged(Editable s) {
			if (_txt != null) {
				int numPreg = _txt.getId() - _prefixEd;
				control_pregunta_EditValueChanged(numPreg);
			}
		}
	}

	private class TextWatcher_Button implements TextWatcher {
		private Button _boton  = null;

		public TextWatcher_Button(Button edit) {
			_boton = edit;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void afterTextChanged(Editable s) {
			if (_boton != null) {
				int numPreg = _boton.getId() - _prefixEd;
				control_pregunta_EditValueChanged(numPreg);
			}
		}
	}

	private class Hilo_control_pregunta_EditValueChanged implements Runnable {
		int numPreg = 0;

		public Hilo_control_pregunta_EditValueChanged(int mNumPreg) {
			numPreg = mNumPreg;

			// The question is registered in the constructor, on the calling thread, before run()
			// starts.
			if (!_arrayRelPregValueChanged.contains(numPreg)) {
				_arrayRelPregValueChanged.add(numPreg);
			}
		}

		public void run() {
			try {
				if (numPreg <= 0) {
					return;
				}
				if (_dtVisibilidad == null) {
					return;
				}

				List<String> arrRespuestas = GetValorRespuesta(numPreg, true);

				if (arrRespuestas != null) {
					if (_arrayRespuestas != null) {
						// Empty answers never overwrite a stored answer. SparseArray.append
						// replaces the value of an existing key.
						if (arrRespuestas.size() > 0) {
							_arrayRespuestas.append(numPreg, arrRespuestas);
						}
					}
				}

				List<Integer> arrPreg = null;
				if (_arrayRelPregVisb.indexOfKey(numPreg) >= 0) {
					arrPreg = _arrayRelPregVisb.get(numPreg);
				}
				if (arrPreg != null) {
					// Every dependent question gets its own thread, so their checks may finish in
					// any order.
					for (int numPreg : arrPreg) {
						Hilo_ComprobarVisibilidadPregunta hiloPreg = new Hilo_ComprobarVisibilidadPregunta(numPreg, true, true);
						Thread hiloPreg2 = new Thread(hiloPreg);
						hiloPreg2.setName("ComprobarVisib_" + numPreg);
						hiloPreg2.start();
					}
				}

				if (_arrayRelPregOblig != null) {
					List<Integer> arrPreg2 = null;
					if (_arrayRelPregOblig.indexOfKey(numPreg) >= 0) {
						arrPreg2 = _arrayRelPregOblig.get(numPreg);
					}

					if (arrPreg2 != null) {
						for (int numPreg : arrPreg2) {
							Hilo_ComprobarObligatoriedadPregunta hiloPreg = new Hilo_ComprobarObligatoriedadPregunta(numPreg);
							Thread hiloPreg2 = new Thread(hiloPreg);
							hiloPreg2.setName("ComprobarOblig_" + numPreg);
							hiloPreg2.start();
						}
					}
				}

				//Comprobamos si es una pregunta maestra
				if (EsPreguntaMaestra(numPreg)) {
					List<String> arrRespuesta = GetValorRespuesta(numPreg);
					// The answer list is used without a null check, so GetValorRespuesta is relied
					// on to return a list.
					if (arrRespuesta.size() > 0) {
						AsignarRespuestaMaestra(numPreg, arrRespuesta);
					}
				}

				if (_dtRespCascada != null) {
					//Comprobación de respuestas en cascada
					List<rowTable> dtRespCas = null;
					if (_arrayRespCascd.indexOfKey(numPreg) >= 0) {
						dtRespCas = _arrayRespCascd.get(numPreg);
					}
					if (dtRespCas != null) {
						if (dtRespCas.size() > 0) {
							_startTime = System.currentTimeMillis();
							List<String> arrRespuesta = GetValorRespuesta(numPreg);
							if (arrRespuesta.size() > 0) {
								// The flag is cleared before the cascade thread starts, so the
								// formula step below is skipped for this change.
								_comprobarFormulas = false;
								Hilo_ComprobarRespuestasEnCascada hiloCascada = new Hilo_ComprobarRespuestasEnCascada(dtRespCas, arrRespuesta);
								Thread hiloCascada2 = new Thread(hiloCascada);
								hiloCascada2.setName("ComprobarRespuestasEnCascada_" + String.valueOf(numPreg));
								hiloCascada2.start();
							}
						}
					}
				}

				//Actualizamos las formulas
				boolean comprobarFormulas = _comprobarFormulas;
				if (comprobarFormulas) {
					if (_arrayTimAsignResp != null) {
						if (_arrayTimAsignResp.indexOfKey(numPreg) >= 0) {
							long timAsig = _arrayTimAsignResp.get(numPreg);

							long tActual = System.currentTimeMillis();

							long difT = tActual - timAsig;
							// Formulas are skipped when the answer was assigned less than 8 s ago.
							// Assigned at 10000 ms and changed at 15000 ms gives 5000 < 8000, so
							// they are skipped.
							long umbCambios = 8000; //Milisegundos

							if (difT < umbCambios) {
								comprobarFormulas = false;
							}
						}
					}
				}
				if (comprobarFormulas) {
					rowTable dr = getRowPregunta(numPreg);
					if (dr != null) {
						String formRes = dr.getString("FormulaRespuesta").trim();
						// Formulas are recomputed only when this question has no FormulaRespuesta
						// of its own (empty after trim).
						if (formRes.equals("")) {
							ComprobarPreguntasFormulas();
						}
					}
				}

				int nGrupo = EsPreguntaModificaNombreGrupo(numPreg);
				if (nGrupo > 0) {
					List<String> arrNombre = GetValorRespuesta(numPreg);
					CambiarNombreGrupo(nGrupo, arrNombre);
				}
			}
			catch (Exception ex) {
				if (_app != null) {
					_app.Log().LogError("Error ReglasCuestionarios.Hilo_control_pregunta_EditValueChanged.", ex);
				}
			}
		}

	}

}
