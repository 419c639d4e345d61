package syrador.ad.cleantec;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cuestionarios
{
    CleanTECApp _app = null;
    /**
     * View ids are built as prefix plus NumeroPregunta, e.g. question 12 gets layout 4004012 and
     * editor 3003012. The two ranges stay apart only while NumeroPregunta is below 1001000.
     */
    private int _prefixLyPreg = 4004000;
    public static int _prefixEd = 3003000;
    /**
     * Keyed by String.valueOf(activity.hashCode()), so rules are only found for the activity
     * instance that registered them.
     */
    private Map<String, ReglasCuestionarios> _arrayReglas = new HashMap<String, ReglasCuestionarios>();

    /**
     * Returns the questions of a questionnaire, ordered for display. Saved answers are joined only
     * when SabanaRespuestas is true and idFichaje is positive. Returns null if the query throws,
     * after logging.
     */
    private List<rowTable> dtPreguntas_FichajeEmpleado(int codigoCuestionario, boolean SabanaRespuestas, int idFichaje, boolean SoloEntradas)
    {
        List<rowTable> resultado = null;
        try {
            String strSQL = "";
            if ( SabanaRespuestas && idFichaje > 0 ) {
                //-- Respuestas de un fichaje específico
                strSQL = " SELECT PR.NumeroPregunta, PR.Codigo, PR.Pregunta, PR.Abreviatura, " +
                        " PR.TipoPregunta, "+
                        " CASE WHEN SVR.Respuesta IS NULL THEN PR.Respuesta ELSE SVR.Respuesta END AS Respuesta, " +
                        " PR.Obligatoria, PR.CodigoCuestionario, " +
                        " PR.ValorMinimo, ValorMaximo, ";
							
							if (_app.DBVersion() >= 3.481) {
								// A question linked to an existing group shows the group's name,
								// otherwise its own Grupo text.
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
							
							if ( _app.DBVersion() >= 4.40 ) {
								strSQL = strSQL + ", PR.TextoAyuda, PR.NullText ";
							}
							
							if ( _app.DBVersion() >= 4.85 ) {
								strSQL = strSQL + ", PR.SoloLectura ";
							}
							
							if ( _app.DBVersion() >= 5.19 ) {
								// ColorGrupoPadre reads the GPADRE join, which is added from 4.23,
								// so every version reaching this line has it.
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
							
							// This join refers to alias G, which exists because any version at or
							// above 4.23 also passed the 3.481 join above.
							if ( _app.DBVersion() >= 4.23 ) {
								strSQL = strSQL +
									" LEFT JOIN Cuestionarios_Grupos AS GPADRE " +
									" ON PR.CodigoCuestionario = GPADRE.CodigoCuestionario AND G.NumeroGrupoPadre = GPADRE.NumeroGrupo ";
                            }

							// The ids are ints, so the text concatenated here is only decimal
							// digits.
							strSQL = strSQL +	" LEFT JOIN PDA_FichajeEmpleado_Respuestas AS SVR " +
										" 	ON SVR.CodigoCuestionario = PR.CodigoCuestionario " +
										" 	AND SVR.NumeroPregunta = PR.NumeroPregunta " +
										" 	AND SVR.IdFichaje = " + String.valueOf(idFichaje);
							
							// The EsSalida filter sits in the LEFT JOIN's ON clause, not in WHERE.
							// Questions with no matching answer are still returned, with NULL SVR
							// columns. SoloEntradas true matches EsSalida = 1, false matches 0.
							if ( SoloEntradas ) {
								strSQL = strSQL + " AND SVR.EsSalida = 1 ";
							} else {
								strSQL = strSQL + " AND SVR.EsSalida = 0 ";
							}
							strSQL = strSQL +	" WHERE PR.CodigoCuestionario = " + String.valueOf(codigoCuestionario);
							// A NULL Descatalogado counts as active.
							strSQL = strSQL +	" AND ( PR.Descatalogado = 0 OR PR.Descatalogado IS NULL )  ";
							
							if ( _app.DBVersion() >= 3.481 ) {
								// Groups come first by their own order, then questions within each
								// group. NumeroGrupo and NumeroPregunta break ties so the order is
								// stable.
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

			resultado = _app.dbHelp().ExecuteDataRows(strSQL);

		} catch (Exception e) {
			_app.Log().LogError("Error Cuestionarios.dtPreguntas_FichajeEmpleado.", e);
		}
		return resultado;

	}

	/**
	 * Same as the employee version, but answers are keyed by part and line, and both idParte and
	 * numeroLinea must be positive to load them.
	 */
	private List<rowTable> dtPreguntas_Fichaje(int codigoCuestionario, boolean SabanaRespuestas, int idParte, int numeroLinea,
			boolean SoloEntradas)
	{
		List<rowTable> resultado = null;
		try {
			String strSQL = "";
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

	public String ComprobarCuestionarioFichaje(Activity actThis, ObjParteTrabajoServicio objServicio, int codigoCuestionario,
			boolean SloEntradas) {
		// Passing idFichaje 0 leaves objServicio as the only source of questions.
		return ComprobarCuestionarioFichaje(actThis, objServicio, codigoCuestionario, SloEntradas, 0);
	}

	/**
	 * Returns an empty string when every checked question is answered, when the preconditions
	 * fail, or when an exception is logged. Otherwise it returns a message for the first question
	 * that fails. Only question definitions are read (SabanaRespuestas false); answers come from
	 * the views on screen.
	 */
	public String ComprobarCuestionarioFichaje(Activity actThis, ObjParteTrabajoServicio objServicio, int codigoCuestionario,
			boolean SloEntradas, int idFichaje)
	{
		String result = "";
		List<rowTable> dt = null;
		if ((objServicio != null || idFichaje > 0) && actThis != null && codigoCuestionario > 0) {

			try {
				boolean IncluirCodigoPreg = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
				
				// When both objServicio and idFichaje are given, the work-part questions are used.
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
				// If the query failed, dt is null; the exception this raises is logged by the
				// catch below, and an empty string is returned.
				for (rowTable fila : dt) {
					numeroPregunta = fila.getInt("NumeroPregunta");
					Obligatoria = fila.getInt("Obligatoria");
					TextoPregunta = fila.getString("Pregunta");
					
					if (Obligatoria == 1) {
						TipoPregunta = fila.getInt("TipoPregunta");
						idForm = _prefixEd + numeroPregunta;
						// A question whose layout is GONE and tagged "1" is skipped, so it cannot
						// block the check. A missing layout does not skip the question.
						LinearLayout ly = (LinearLayout) actThis.findViewById(_prefixLyPreg + numeroPregunta);
						if (ly != null)
						if ((ly.getVisibility() == View.GONE) && (ly.getTag() != null))
							if (((String)ly.getTag()).equals("1"))
							continue;
					// The question code is prefixed only when the terminal parameter is set and
					// the code is not empty, e.g. "P1 - text".
					if (IncluirCodigoPreg) {
						sCodigoPregunta = fila.getString("Codigo");
						if (!sCodigoPregunta.equals("")) {
							TextoPregunta = sCodigoPregunta + " - " + TextoPregunta;
						}
					}
					// Types 2 and 12 fail only on empty text; whitespace counts as an answer. A
					// control that is not on screen passes.
					if ((TipoPregunta == 2) || (TipoPregunta == 12)) {
						EditText ed = (EditText) actThis.findViewById(idForm);
						if (ed != null) {
							if (ed.getText().toString().length() == 0) {
								result = "Pregunta No Contestada: \r\n" + TextoPregunta;
								break;
							}
						}
					} else if (TipoPregunta == 6) {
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
					} else if (TipoPregunta == 7) {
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
					} else if (TipoPregunta == 8) {
						// A type 8 spinner fails when it has no tag, has no selected row (id below
						// 0), or is tagged "-1".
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
				int imgOblig, imgOpcional;
				// The image check applies only when both flags are 1. A true result from
				// CompruebaImagenObligatoria is reported as a missing image.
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
}
