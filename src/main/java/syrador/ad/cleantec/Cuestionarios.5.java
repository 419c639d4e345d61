package syrador.ad.cleantec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import syrador.ad.cleantec.Objetos.ObjFichaje_Respuesta;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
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

public class Cuestionarios {

	/**
	 * Every widget id is a prefix plus NumeroPregunta, and listeners subtract the prefix to get
	 * the question or group number back. For example, question 15 gets label 2002015 and input
	 * 3003015. The closest prefixes are 100000 apart (4004000 and 4104000), so ids stay distinct
	 * only while question and group numbers are below 100000.
	 */
	public static int _prefixEd = 3003000;
	CleanTECApp _app = null;
	private int _prefixLb = 2002000;
	private int _prefixLyPreg = 4004000;
	private int _prefixLyPregLAyud = 4104000;
	private int _prefixBtGpr = 5005000;
	private int _prefixBtPrg = 6006000;
	private int _prefixBtPerd = 8008000;
	private int _prefixBtImg = 9009000;
	private int _prefixBtAyuda = 9309000;
	private Map<String,ReglasCuestionarios> _arrayReglas = new HashMap<>();
	private List<Integer> _cmbInit = new ArrayList<>();
	private List<ToggleButton> _arrayBotonesGrupo = new ArrayList<>();
	private boolean _botonGrupoSeleccionadoActualizando = false;
	private int _numPreguntasCargadas = 0;
	
	
	// TIPOS DE PREGUNTAS ->  0:SiNo 1:SiNo (indeterminado) 2:Texto 3:Fecha 4:FechaHora 5:Hora 6:Entero 7:Decimal 8:Lista 12:Observaciones
	
	public class InfoRespuesta {
		/**
		 * Tag object for the comment, periodicity and image buttons. Each button fills only the
		 * fields it uses; the rest keep their defaults.
		 */
		public String Observaciones = "";
		public String CodigoRespuesta = "";
		public int Periodicidad = 0;
		public int NumeroFichero = 0;		// Número imagen
		public int NumeroFicheroFirma = 0;	// Número fichero firma
		public String FormasPlano = "";
		public boolean NoModifPeriod = false;	
		
	}
	
	
	/**
	 * Builds the question views for a work-part line (parte) or for a clock-in (IdFichaje) into
	 * layOut. parte takes precedence when both are given. It needs a non-null layOut, either a
	 * parte or IdFichaje > 0, and codigoCuestionario > 0; otherwise it returns false. It returns
	 * true only when at least one question was built.
	 */
	public boolean CargarCuestionarioFichaje(Activity Actividad, ObjParteTrabajoServicio parte, LinearLayout layOut, int codigoCuestionario, boolean EsSalida, int IdFichaje){
		
		boolean pRetorno = false;
		List<rowTable> drPreg = null;
		_numPreguntasCargadas = 0;
		
		try {
			
			if (layOut != null){
				if (parte != null || IdFichaje > 0){
					if (codigoCuestionario > 0) {
						
						// _cmbInit is reset so every spinner's first selection on this load counts
						// as initialization again.
						layOut.removeAllViews();
						
						_cmbInit = new ArrayList<>();
						
						//Inicializamos el array de reglas
						if (Actividad != null && _arrayReglas != null) {
							// The rules controller of the previous load for this activity is
							// disposed before a new one is registered under the same hashCode key
							// at the end.
							if (Actividad.hashCode() != 0) {
								String codigoActividad = String.valueOf(Actividad.hashCode());
								if (_arrayReglas.containsKey(codigoActividad)) {
									_arrayReglas.get(codigoActividad).Dispose();
									_arrayReglas.remove(codigoActividad);
								}
							}
						}

						
						// True when at least one stored answer row exists for this line or
						// clock-in on the same side (entry or exit). It decides how the questions
						// are queried and whether formulas are evaluated at the end.
						boolean tieneRespuestas = false;
						
						if (parte != null){
							// With a zero IdParte or NumeroLinea, no lookup is done and
							// tieneRespuestas stays false.
							if (parte.IdParte > 0 && parte.NumeroLinea > 0) { 
								
								String vSql = " SELECT CodigoCuestionario "
											+ " FROM PDA_PartesTrabajo_Servicios_Respuestas "
											+ " WHERE IdParte = " + String.valueOf(parte.IdParte) 
											+ " AND NumeroLinea = " + String.valueOf(parte.NumeroLinea);
								
								// Entry and exit answers are stored apart, so the side is part of
								// the lookup.
								if (EsSalida)
									vSql += " AND EsSalida = 1 ";
								else
									vSql += " AND EsSalida = 0 ";
								
								// Any non-null result counts as existing answers; the returned
								// value itself is not used.
								if (_app.dbHelp().ExecuteScalar_Int(vSql) != null)
									tieneRespuestas = true;

							}
						} else {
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
						
						
					    if (parte != null)
					    	drPreg = dtPreguntas_Fichaje(codigoCuestionario, tieneRespuestas, parte.IdParte, parte.NumeroLinea, EsSalida);
						else {
							if (IdFichaje > 0)
								drPreg = dtPreguntas_FichajeEmpleado(codigoCuestionario, tieneRespuestas, IdFichaje, EsSalida);
						}
					    
					    
						if (drPreg != null) {
						
							if (drPreg.size() > 0){
								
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
							    // With 200 or more questions, all options of the questionnaire are
							    // read in one query and grouped by question. Below that, each list
							    // question queries its own options (see the list case).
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
										
										// Grouping relies on the rows of one question arriving one
										// after another. Rows (1,a),(1,b),(2,c) give {1:[a,b],
										// 2:[c]}. If a question's rows were split into two runs,
										// the later run would replace the earlier one.
										for (rowTable rowPregunta : leerOpciones) {
											NumeroPreguntaLeido = rowPregunta.getInt("NumeroPregunta"); 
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
							   boolean preguntasDespSinRespVacio = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_PregDesplgSinRespVacio);
							    
							   //Grupo de la última cabecera mostrada
							   String grupoActual = "";
							    
								for (rowTable row : drPreg) {
									boolean tieneFormula = false;
									
									int numeroGrupo = 0;
									int preguntaMaestra = 0;
									
									boolean grupoPreguntas_ContieneOcultas = false;
									boolean grupoPreguntas_MostrarComoBoton = false;

									
									// Below DBVersion 3.481, numeroGrupo and preguntaMaestra stay
									// 0 and tieneFormula stays false, so groups and formulas have
									// no effect.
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
									
									// The mandatory-image flag is read only when IdFichaje is
									// non-zero. When set, it tags the question row.
									if (IdFichaje == 0){
										requiereImagen = false;
									} else {
										requiereImagen = (row.getInt("ImagenObligatoria") == 1);
									}
									
									String textoAyuda = row.getString("TextoAyuda");
									String textoNull = row.getString("NullText");
									
									boolean ayudaEnLinea = false;
									if (row.getInt("TextoAyudaLinea") == 1)
										ayudaEnLinea = true;
									
									// creamos los diferentes objetos de la pregunta
									LinearLayout row_InnerText = null;
									
									//Si hay grupo mostramos su cabecera
									if (!row.getString("Grupo").equals(grupoActual) && !row.getString("Grupo").equals("")) {
										grupoActual = row.getString("Grupo");
										
										if (_app.DBVersion() >= 3.481) {
											//Grupo con botón ->
											grupoPreguntas_MostrarComoBoton = (row.getInt("MostrarOcultar") == 1);

											grupoPreguntas_ContieneOcultas = (row.getInt("PreguntasOcultas") == 1);
											int codigoGrupo = numeroGrupo;
											
											// Only the first header of a group number records
											// whether its questions start hidden; later headers do
											// not overwrite it.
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
											
											
											if (_app.EsTabletHuellas()) {
												btViewBotonGrupo.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_12sp), null));
												ModifyHeight(btViewBotonGrupo, 1.5);
											}
											
											btViewBotonGrupo.setId(_prefixBtGpr + numeroGrupo);
											
											//Por defecto si está marcado no está ocultas las preguntas
											if (!grupoPreguntas_ContieneOcultas) {
												btViewBotonGrupo.setChecked(true);
											} else {
												btViewBotonGrupo.setChecked(false);
											}
											
											// _arrayBotonesGrupo is not cleared by this method, so
											// buttons from earlier loads remain in it.
											if (!_arrayBotonesGrupo.contains(btViewBotonGrupo))
												_arrayBotonesGrupo.add(btViewBotonGrupo);
												
											btViewBotonGrupo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
												
												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
													// Recovers the group number from the button id.
													int numeroGrupo = buttonView.getId() - _prefixBtGpr;
													Activity activity = _app.getActivity(buttonView);
													
													String codActividad = String.valueOf(activity.hashCode());
													ReglasCuestionarios controller = _arrayReglas.get(codActividad);
												
													boolean mostrarSoloGrupo = false;
													// Unchecking the other group buttons below fires
													// this same listener again. The flag marks the outer
													// call, so only that call runs the collapse loop.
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
														if (_arrayReglas.containsKey(codActividad)) {
															controller.MostrarOcultarGrupo(numeroGrupo, isChecked,false);
														}
													}
													
													_botonGrupoSeleccionadoActualizando = false;
												}
												
											});
											
											row_InnerText.addView(btViewBotonGrupo);
										}
										
										View viewLb = inflador.inflate(R.layout.cuest_etiqueta, row_InnerText, false);
										TextView LbGrupo = (TextView)viewLb;
										LbGrupo.setText(row.getString("Grupo"));
										if (_app.EsTabletHuellas())
											LbGrupo.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
										LbGrupo.setTypeface(Typeface.DEFAULT_BOLD);
										
										row_InnerText.addView(LbGrupo);
										
										View viewSeparador2 = inflador.inflate(R.layout.cuest_separador2, layOut, false);
										layOut.addView(viewSeparador2);
										
									}
									
									//Volcamos las respuestas ya guardadas en el servicio
									if (parte != null) {
										// Answers already held in parte.Respuestas override the
										// values read from the database for the same questionnaire
										// and question. A null answer is stored as the literal
										// "NULL", which the widgets below read as unanswered.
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
									row_Inner.setId(_prefixLyPreg + row.getInt("NumeroPregunta"));
									//Mostramos el nuevo layout
									layOut.addView(row_Inner);
									
									if (requiereImagen)
										row_Inner.setTag(R.id.TAG_IMAGEN_OBLIG, "1");
									
									View vLb = inflador.inflate(R.layout.cuest_etiqueta, row_Inner, false);
									
									TextView LbQuestion = (TextView)vLb;
									 
									if (_app.EsTabletHuellas())
										LbQuestion.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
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
									
									switch(tipoPregunta){
									
									// "1", "T", "True" and "Y" mean checked. "NULL" in any case
									// means indeterminate. Any other value leaves the box
									// unchecked.
									case 1: // si no (indeterminado)
										
										View vCbCuCheckBox = inflador.inflate(R.layout.cuest_checkbox_indeterminate, row_Inner, false);
									
										IndeterminateCheckBox oCbCuCheckBox = (IndeterminateCheckBox) vCbCuCheckBox;
									   
										if (_app.EsTabletHuellas())
											oCbCuCheckBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
										// Questions with a formula or marked read-only are shown
										// but cannot be edited. The same rule applies to every
										// question type below.
										if (tieneFormula || soloLectura)
											   oCbCuCheckBox.setEnabled(false);
											
										oCbCuCheckBox.setText(_app.getResources().getString(R.string.lb_si));
										oCbCuCheckBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										String val = row.getString("Respuesta");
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
									
									// Same true values as the indeterminate case, but "NULL"
									// simply shows as unchecked.
									case 0: // si no
											
										View vRbCuCheckBox = inflador.inflate(R.layout.cuest_checkbox, row_Inner, false);
										
										CheckBox rbCuCheckBox = (CheckBox) vRbCuCheckBox;
									   
										if (_app.EsTabletHuellas())
											rbCuCheckBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_24sp), null));
									
										if (tieneFormula || soloLectura)
											rbCuCheckBox.setEnabled(false);
											
										rbCuCheckBox.setText(_app.getResources().getString(R.string.lb_si));
										rbCuCheckBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										String vRVal = row.getString("Respuesta");
										
										if (vRVal.equals("1")
												|| vRVal.equals("T")
												|| vRVal.equals("True") 
												|| vRVal.equals("Y")) {
							                    rbCuCheckBox.setChecked(true);
							            }
										
										row_Inner.addView(rbCuCheckBox);
										   
										
									   break;
									   
									case 2:	//texto
										
										View vTbCuEditBox = inflador.inflate(R.layout.cuest_edittext, row_Inner, false);
										
										EditText oTbCuEditBox = (EditText) vTbCuEditBox;
										
									   	if (_app.EsTabletHuellas())
									   		oTbCuEditBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
									   
										if (tieneFormula || soloLectura)
											   oTbCuEditBox.setEnabled(false);
										
										oTbCuEditBox.setSelectAllOnFocus(true);
										   
								        // Free text is limited to 255 characters.
								        InputFilter FilterPreg = new InputFilter.LengthFilter(255);
								        oTbCuEditBox.setFilters(new InputFilter[] { FilterPreg }); 
										
										oTbCuEditBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										oTbCuEditBox.setText(row.getString("Respuesta"));
										
										if (!textoNull.equals(""))
											oTbCuEditBox.setHint(textoNull);
										
										row_Inner.addView(oTbCuEditBox);
										
											
										break;
									   
									case 6:	//Numérica entera
										
										View vTlQuest = inflador.inflate(R.layout.cuest_nm_entero, row_Inner, false);
										
										EditText lTbQuest = (EditText) vTlQuest;
										
										if (_app.EsTabletHuellas())
											lTbQuest.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
									
										if (tieneFormula || soloLectura)
											lTbQuest.setEnabled(false);
										lTbQuest.setSelectAllOnFocus(true);
										lTbQuest.setId(_prefixEd + row.getInt("NumeroPregunta"));
										// "NULL" shows an empty field; any other stored value is
										// read as an integer.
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
									   
									case 7:	//Numérica decimal
										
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
												  // A comma decimal separator is turned into a dot
												  // before parsing, so "3,5" shows as "3.5". An
												  // unparseable value leaves the field empty.
												  lTbQuest2.setText(String.valueOf(Double.valueOf(row.getString("Respuesta").replace(",", "."))));
												 } catch (Exception Exrsp){
												     
												 }
											}
											
										}
										
										
										//Si tiene rango de números añadimos un Filtro numérico
										if (!row.getString("ValorMinimo").equals("") && !row.getString("ValorMaximo").equals("")){
											try{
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
									
									case 3: // Fecha
									case 4: //FechaHora
									case 5: //Hora
									
										// A null column or the text "NULL" shows an empty button.
										// An empty or unparseable value shows the current date and
										// time, because oDtDate starts as new Date().
										String vFechaTimeEditBox = "";
										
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
										
										// The patterns are fixed, so stored values must use
										// dd/MM/yyyy, dd/MM/yyyy HH:mm or HH:mm to be read back.
										SimpleDateFormat  dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
										
										if (tipoPregunta == 4)
											dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
										else if (tipoPregunta == 5)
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
														oDtDate = dateFormat.parse(vFechaTimeEditBox);
													} catch (Exception dte){}
	        										
													oFechaTimeEditBox.setText(dateFormat.format(oDtDate));
	        									} else {
	        										oFechaTimeEditBox.setText(dateFormat.format(oDtDate));
	        									}
											}
										}
										
										if (tipoPregunta == 3){
											//fecha
											oFechaTimeEditBox.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													DialgoFecha dialogoFecha = new DialgoFecha((Button)v);
													
													setButtonBackgroundColorReadyEmpleado((Button)v);
												}
											});
										} else if (tipoPregunta == 5){
											//hora
											oFechaTimeEditBox.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													DialgoHora dialogHora = new DialgoHora((Button)v);
													
													setButtonBackgroundColorReadyEmpleado((Button)v);
												}
											});
										} else if (tipoPregunta == 4){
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
										
									case 8:	//Lista
										
										View vList = inflador.inflate(R.layout.cuest_combobox, row_Inner, false);										
										Spinner lista = (Spinner)vList;

										if (tieneFormula || soloLectura)
											lista.setEnabled(false);

										lista.setId(_prefixEd + row.getInt("NumeroPregunta"));
										
										// 0 means no answer or a non-numeric value, -1 means the
										// stored "NULL", and a positive value is an option number
										// to preselect.
										int valorActual = 0;
										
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
										
										
										// A mandatory question gets a blank entry with id -1 only
										// when its stored answer is "NULL". An optional question
										// always gets an entry with id 0, shown as "Ninguno" or
										// blank depending on Term_PregDesplgSinRespVacio.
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
										
										// Without the bulk read, options come from the database
										// per question. With it, a question that has no options in
										// the map gets only the placeholder entry.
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
										
										if (_app.EsTabletHuellas())
											myAdap = new ArrayAdapter<ObjetoCombo>(Actividad, R.layout.spinner_item_22, listItems);
										else
											myAdap = new ArrayAdapter<ObjetoCombo>(Actividad, R.layout.spinner_item, listItems);
											
										lista.setAdapter(myAdap);
										
										lista.setSelected(false);
										
										
										// If no option id matches, the spinner stays on position 0
										// and its tag is not set here. For -1 the tag is set
										// before searching.
										if  (valorActual > 0){
											for	(int i = 0; i < lista.getCount(); i++){
												ObjetoCombo RegItem = (ObjetoCombo)myAdap.getItem(i);
												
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
													ObjetoCombo RegItem = (ObjetoCombo)myAdap.getItem(i);
													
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
													// The tag holds the selected option id as text, or
													// "" when nothing is selected.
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
									case 12:	//Observaciones

										View vOMoEditBox = inflador.inflate(R.layout.cuest_editmemo, row_Inner, false);
										
										EditText oMoEditBox = (EditText) vOMoEditBox;
										
										if (_app.EsTabletHuellas())
											oMoEditBox.setTextSize(_app.convertSpToPixels((int)_app.getResources().getDimension(R.dimen.font_26sp), null));
										
										if (tieneFormula || soloLectura)
											   oMoEditBox.setEnabled(false);
										
										oMoEditBox.setSelectAllOnFocus(true);
										
										// Observations are limited to 2000 characters.
										InputFilter FilterObs = new InputFilter.LengthFilter(2000);
										oMoEditBox.setFilters(new InputFilter[] { FilterObs }); 
										
										oMoEditBox.setId(_prefixEd + row.getInt("NumeroPregunta"));
										oMoEditBox.setText(row.getString("Respuesta"));
										
										// A non-empty RespuestaMemo replaces Respuesta. The
										// default memo is used only when RespuestaMemo is null; an
										// empty RespuestaMemo keeps Respuesta.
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
									
									// In-line help goes in its own row under the question, as an
									// icon plus italic text without a click handler. Otherwise,
									// only an icon is added to the question row, and its tag holds
									// the text for the dialog.
									if (!textoAyuda.trim().equals("")){
										
										LinearLayout Row_InnerAyud = null;
										
										ImageButton ValorAyuda = null;
										if (ayudaEnLinea){
											View vAyuda = inflador.inflate(R.layout.cuest_linea, layOut, false);
											//Mostramos el nuevo layout
											Row_InnerAyud = (LinearLayout) vAyuda;
											Row_InnerAyud.setId(_prefixLyPregLAyud + row.getInt("NumeroPregunta"));
											// The help row copies the question row's visibility at
											// build time, so the help of a hidden group question
											// starts hidden too.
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
									
									// The button's tag carries the current observation and answer
									// code. The grey icon means both are empty. The dialog flags
									// choose which of the two can be edited.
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
									
									// The icon reflects whether a periodicity above 0 is stored;
									// the value travels in the tag.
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
									
									// A file number above 0 shows the coloured picture icon. The
									// number travels in the tag.
									if (requiereFichero){
										InfoRespuesta imgInfo  = new InfoRespuesta();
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
								
								
								
								// The controller is built only after every question view has been
								// added. It is stored under the activity's hashCode, which is the
								// key the group and spinner listeners use to find it.
								ReglasCuestionarios vCls = null;
								
								vCls = new ReglasCuestionarios(_app, Actividad, layOut, codigoCuestionario, drPreg);
								
								_arrayReglas.put(String.valueOf(Actividad.hashCode()), vCls);
								
								//Aplicamos visibilidad de las preguntas relacionadas con los grupos (Despues de crear la clase)
								vCls.AplicarVisibilidad2(posiblesPreguntas);
								
								// Formula questions are evaluated only when no stored answers were
								// found for this side.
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
			// Any exception is logged and the method returns false; views already added stay in
			// layOut.
			_app.Log().LogError("Error Cuestionarios.CargarCuestionarioFichaje.", ex);
		}
		
		return pRetorno;
		
	}
	
}
