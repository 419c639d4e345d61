package syrador.ad.cleantec;

import android.app.Activity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates the answer formula stored for a question and writes the result back as that question's
 * answer through the activity's UI thread.
 */
public class ReglasCuestionarios {
    private CleanTECApp _app = null;
    private Activity _form = null;

    /**
     * Carries one question number and its answer list to AsignarRespuestaPregunta so the
     * assignment can be posted with runOnUiThread. Each caller in this file builds a fresh
     * one-item list for it.
     */
    private class Hilo_AsignarRespuestaPregunta implements Runnable {
        private int _nPreg = 0;
        private List<String> _respuesta = null;

        public Hilo_AsignarRespuestaPregunta(int nPregunta, List<String> vRespuesta) {
            _nPreg = nPregunta;
            _respuesta = vRespuesta;
        }

        @Override
        public void run() {
            AsignarRespuestaPregunta(_nPreg, _respuesta);
        }
    }

    /**
     * Computes the answer of question nPreg from its FormulaRespuesta column. Two forms are
     * accepted. The first is CASE WHEN cond THEN value [WHEN ...] [ELSE value] END, where each
     * cond tests earlier answers. The second is a plain arithmetic expression in which each
     * RESPUESTA(n) is replaced by the numeric answer of question n. Nothing is assigned when nPreg
     * is 0 or negative, the row is missing, the formula is blank, no branch yields a non-empty
     * value, or anything throws; exceptions are only logged. Activity.runOnUiThread runs the
     * assignment at once when called on the UI thread and queues it otherwise.
     */
    private void CalcularFormulaPregunta(int nPreg) {
        if (nPreg <= 0) return;
        try{
            rowTable oTable = null;
            int nVal = 0;
            double dbVal = 0.0;

            long _startTime = System.currentTimeMillis();

            oTable = getRowPregunta(nPreg);
            if (oTable == null) {
                return;
            }

            String strFormula = "";
            strFormula = oTable.getString("FormulaRespuesta").trim();

            if (strFormula.equals("")) {
                return;
            }

            // The formula gets one space on each side, which moves every original character to
            // index 1 or later. So the "> 0" tests on keyword positions below never reject a
            // keyword written at the very start. The text is read as a CASE only when CASE, WHEN,
            // THEN and END all occur; anything else, including a CASE missing one of them, goes to
            // the arithmetic branch.
            String strLogica = "";
            String strOper = "";
            int n1 = 0;
            int n2 = 0;
            //Si la formula tiene un Case When -> Hay que parsear
            strFormula = " " + strFormula + " ";
            //Case When
            if ( BuscarPalabra(strFormula,"CASE")>=0 && BuscarPalabra(strFormula,"WHEN")>0 && BuscarPalabra(strFormula,"THEN")>0 && BuscarPalabra(strFormula,"END")>0 ) {
                String strCond = "";
                String strIfThen = "";
                int n1Then = 0;
                int n_inicio = 0;
                int n_fin = 0;
                int n_tmp = 0;
                List<String> list_respuesta_preg = null;

                // The ELSE value is the text between the last ELSE and the last END, with one
                // leading and one trailing quote removed; "... ELSE 'No' END" gives No. It stays
                // empty when there is no ELSE or it comes after the last END.
                int n_last_else = BuscarUltimaPalabra(strFormula, "ELSE");
                int n_last_end = BuscarUltimaPalabra(strFormula, "END");
                String strValElse = "";
                if( n_last_else > 0 && n_last_end > n_last_else && n_last_end > 0) {
                    strValElse = strFormula.substring(n_last_else+4,n_last_end).trim();
                    if (strValElse.startsWith("'")) strValElse = strValElse.substring(1);
                    if (strValElse.endsWith("'")) strValElse = strValElse.substring(0, strValElse.length()-1);
                }
                //Obtener el valor del CASE según condición
                boolean bCondicion = false;
                // bValida marks that a WHEN has matched; strRespuestaValida then holds that WHEN's
                // THEN value.
                boolean bValida = false;
                String strRespuestaValida = "";
                n1 = BuscarPalabra(strFormula,"WHEN");
                // WHEN clauses are tried left to right and the first one whose condition holds
                // wins; later ones are not evaluated.
                while (n1 > 0 && bValida==false) {
                    n1Then = BuscarPalabra(strFormula, "THEN", n1);
                    if (n1Then < 0) break;
                    // The +4 offsets here and below skip the keyword itself, since WHEN, THEN and
                    // ELSE all have four letters.
                    strCond = strFormula.substring(n1+4, n1Then).trim();
                    //Buscar el siguiente When, si no existe pues el Else
                    n2 = BuscarPalabra(strFormula, "WHEN", n1Then);
                    if (n2<0) n2 = BuscarPalabra(strFormula, "ELSE", n1Then);
                    if (n2>0) {
                        strIfThen = strFormula.substring(n1Then + 4, n2).trim();
                        // Only one quote is removed at each end, so 'Si' becomes Si and any inner
                        // quotes stay.
                        if (strIfThen.startsWith("'")) strIfThen = strIfThen.substring(1);
                        if (strIfThen.endsWith("'")) strIfThen = strIfThen.substring(0, strIfThen.length()-1);

                        //obtener Operaciones si las hubiera
                        //Obtener la primera condicion
                        strLogica = "";
                        // Connector searches start at offset 5 of the condition, so an AND or OR
                        // within its first five characters is never taken as a split point.
                        int nData_len = 5;
                        int n_fin_cond = 0;
                        String strInCond = "";
                        boolean bIsGrupo = false;
                        n_tmp = 0;
                        // Each pass evaluates the sub-condition before the next connector, then
                        // cuts strCond past that connector. The first connector found fixes
                        // strLogica for the whole WHEN, and later cuts look only for that word. So
                        // in "A AND B OR C", only A and B are evaluated and C is never tested. In
                        // OR mode the first sub-condition found true selects this WHEN at once. In
                        // AND mode the first one found false ends the WHEN unmatched. With no
                        // connector, the single sub-condition decides through the check after the
                        // cut.
                        while (n_tmp >= 0) {
                            n_fin_cond = BuscarPalabra(strCond, "AND", nData_len);
                            // strOper must end up holding the connector actually cut at, because
                            // its length decides how many characters are skipped below. It starts
                            // as OR for the case where an OR follows while no logic is set yet.
                            strOper = "OR";
                            if (n_fin_cond < 0) {
                                n_fin_cond = BuscarPalabra(strCond, "OR", nData_len);
                                if (strLogica.equals("") && n_fin_cond > 0) {
                                    strLogica = "OR";
                                }
                            }
                            else {
                                if (strLogica.equals("")) {
                                    strLogica = "AND";
                                }
                            }
                            if (n_fin_cond > 0) {
                                strInCond = strCond.substring(0, n_fin_cond).trim();
                            }
                            else {
                                strInCond = strCond;
                            }
                            // Reset for every sub-condition. One that can't be evaluated (unknown
                            // form, no answers, no list) stays false.
                            bCondicion = false;
                            n_fin = -1;
                            // Group form: RESPUESTASGRUPO(n) CONTAINS('a','b') or
                            // RESPUESTASGRUPO(n) NOT CONTAINS(...). The +16 skips
                            // "RESPUESTASGRUPO(". Uppercasing with a fixed Locale.FRANCE keeps
                            // keyword matching independent of the device locale. Under a Turkish
                            // locale, "contains(" would uppercase with a dotted İ and not match.
                            if (strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTASGRUPO(") >= 0) {
                                //ContienciaGrupo
                                n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTASGRUPO(") + 16;
                                n_fin = strInCond.indexOf(")", n_inicio);
                                if (n_fin > n_inicio) {
                                    String strRespuestaGrupo = strInCond.substring(n_inicio, n_fin).trim();
                                    if (_app.isNumeric(strRespuestaGrupo)==true) {
                                        int n_nrp = Integer.valueOf(strRespuestaGrupo);
                                        boolean bNoContiene = false;
                                        List<String> list_respuesta = null;
                                        if (strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(") > 0) {
                                            bNoContiene = true;
                                        }
                                        // The CONTAINS( search also lands inside NOT CONTAINS(, so
                                        // both forms share this list parsing, and +9 skips
                                        // "CONTAINS(". The NOT itself is detected anywhere in the
                                        // sub-condition.
                                        if (strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) > 0) {
                                            int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) + 9;
                                            int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                            if (n_fin_lista > n_ini_lista) {
                                                String str1 = strInCond.substring(n_ini_lista, n_fin_lista).trim();
                                                list_respuesta = new ArrayList<String>();
                                                // Items are split on commas with no escaping, so a
                                                // listed value can't contain a comma. Each item is
                                                // trimmed and loses one quote at each end, and blank
                                                // items are dropped. " 'A', 'B' " gives [A, B],
                                                // while CONTAINS('') gives an empty list.
                                                String[] str_split = str1.split(",");
                                                for (String str0: str_split) {
                                                    str0 = str0.trim();
                                                    str0 = str0.startsWith("'") ? str0.substring(1) : str0;
                                                    str0 = str0.endsWith("'") ? str0.substring(0, str0.length()-1) : str0;
                                                    if (str0.equals("") == false) {
                                                        list_respuesta.add(str0);
                                                    }
                                                }
                                                if (bNoContiene == false) {
                                                    //Contiene
                                                    if (RespuestasGrupoContiene(n_nrp, list_respuesta, nPreg) == true) {
                                                        if (strLogica.equals("OR")) {
                                                            //Condicion OK
                                                            bValida = true;
                                                            strRespuestaValida = strIfThen;
                                                            break;
                                                        }
                                                        bCondicion = true;
                                                    }
                                                    else {
                                                        if (strLogica.equals("AND")) {
                                                            //Condicion KO
                                                            bCondicion = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                else {
                                                    //No Contiene
                                                    if (RespuestasGrupoNoContiene(n_nrp, list_respuesta, nPreg) == true) {
                                                        if (strLogica.equals("OR")) {
                                                            //Condicion OK
                                                            bValida = true;
                                                            strRespuestaValida = strIfThen;
                                                            break;
                                                        }
                                                        bCondicion = true;
                                                    }
                                                    else {
                                                        if (strLogica.equals("AND")) {
                                                            //Condicion KO
                                                            bCondicion = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                else {
                                    n_fin = -1;
                                }
                            }
                            else {
                                //No es RespuestasGrupo
                                if (strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(") >= 0) {
                                    //Busqueda Pregunta
                                    n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(") + 10;
                                    // Single-question form: RESPUESTA(n) followed by one operator;
                                    // +10 skips "RESPUESTA(". Only n above 0 is looked up.
                                    // GetValorRespuesta must return a list rather than null, since
                                    // its size is read directly; a null would throw and the outer
                                    // catch drops the whole formula. When question n has no
                                    // answers, the sub-condition stays false.
                                    n_fin = strInCond.indexOf(")", n_inicio);
                                    if (n_fin > n_inicio) {
                                        String str0 = strInCond.substring(n_inicio, n_fin).trim();
                                        if (_app.isNumeric(str0)) {
                                            int n_nrp = Integer.valueOf(str0);
                                            String strAux = "";
                                            if (n_nrp > 0) {
                                                list_respuesta_preg = GetValorRespuesta(n_nrp);

                                                //Ya tenemos el valor de la pregunta, faltaria buscarla en la condición
                                                if (list_respuesta_preg.size() > 0) {
                                                    // Operators are looked for only after the closing
                                                    // parenthesis of RESPUESTA(n), and the order of
                                                    // these checks matters. NOT CONTAINS( comes before
                                                    // CONTAINS( because the latter is inside the former.
                                                    // <> comes before > and <, and >= and <= come before
                                                    // >, < and =. If ">" were tested before "<>", then
                                                    // "RESPUESTA(1) <> 3" would be read as a
                                                    // greater-than-3 test.
                                                    if (strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(", n_fin) > 0) {
                                                        // The +13 skips "NOT CONTAINS(". The test holds only
                                                        // when none of the listed values is among the
                                                        // answers. With answers [A, C], NOT
                                                        // CONTAINS('B','C') is false.
                                                        int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("NOT CONTAINS(", n_fin) + 13;
                                                        int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                                        if (n_fin_lista > n_ini_lista) {
                                                            String[] str_split = strInCond.substring(n_ini_lista, n_fin_lista).trim().split(",");
                                                            bIsGrupo = true;
                                                            for (String str1 : str_split) {
                                                                strAux = str1.trim();
                                                                strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                                strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length()-1) : strAux;
                                                                if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                    bIsGrupo = false;
                                                                    break;
                                                                }
                                                            }
                                                            if (bIsGrupo == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) > 0) {
                                                        // Holds when at least one listed value is among the
                                                        // answers. With answers [A, C], CONTAINS('B','C') is
                                                        // true.
                                                        int n_ini_lista = strInCond.toUpperCase(Locale.FRANCE).indexOf("CONTAINS(", n_fin) + 9;
                                                        int n_fin_lista = strInCond.indexOf(")", n_ini_lista);
                                                        if (n_fin_lista > n_ini_lista) {
                                                            String[] str_split = strInCond.substring(n_ini_lista, n_fin_lista).trim().split(",");
                                                            bIsGrupo = false;
                                                            for (String str1 : str_split) {
                                                                strAux = str1.trim();
                                                                strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                                strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length()-1) : strAux;
                                                                if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                    bIsGrupo = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (bIsGrupo == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<>", n_fin) > 0) {
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<>", n_fin) + 2;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                //Es <> Diferente
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) != _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).equals(strAux) == false) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            if (ArrayContains(list_respuesta_preg, strAux) == false) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf(">=", n_fin) > 0) {
                                                        // For >=, <=, > and <, a single answer is compared
                                                        // numerically when both sides are numeric, and
                                                        // otherwise with String.compareTo, which is
                                                        // case-sensitive and character by character. So
                                                        // "B10" >= "B9" is false, because '1' sorts before
                                                        // '9'. With several answers, these four operators
                                                        // give no result and the sub-condition stays false.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf(">=", n_fin) + 2;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) >= _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) >= 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<=", n_fin) > 0) {
                                                        // Same rules as >= above, with the comparison
                                                        // reversed.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<=", n_fin) + 2;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) <= _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) <= 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf(">", n_fin) > 0) {
                                                        // Tested only after <>, >= and <= have been ruled
                                                        // out, so a ">" found here is a bare greater-than.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf(">", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) > _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) > 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("<", n_fin) > 0) {
                                                        // Tested only after every two-character operator has
                                                        // been ruled out, so a "<" found here is a bare
                                                        // less-than.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("<", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) < _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).compareTo(strAux) < 0) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (strInCond.toUpperCase(Locale.FRANCE).indexOf("=", n_fin) > 0) {
                                                        // "=" is the last check, so it applies only when no
                                                        // other operator follows RESPUESTA(n). A single
                                                        // answer is compared as numbers or exact strings, as
                                                        // with <>. With several answers, the test holds when
                                                        // the value is among them.
                                                        n_inicio = strInCond.toUpperCase(Locale.FRANCE).indexOf("=", n_fin) + 1;
                                                        strAux = strInCond.substring(n_inicio).trim();
                                                        bCondicion = false;
                                                        //Si hay mas condiciones, limitamos el tamaño original
                                                        if (n_fin_cond > 0 && strInCond.length() > n_fin_cond) {
                                                            strAux = strInCond.substring(n_inicio, n_fin_cond);
                                                            strAux = strAux.replace("\t","").replace("\r","").replace("\n","").trim();
                                                        }
                                                        strAux = strAux.startsWith("'") ? strAux.substring(1) : strAux;
                                                        strAux = strAux.endsWith("'") ? strAux.substring(0, strAux.length() - 1) : strAux;
                                                        if (list_respuesta_preg.size()==1) {
                                                            if (_app.isNumeric(list_respuesta_preg.get(0)) && _app.isNumeric(strAux)) {
                                                                if (_app.ToDouble(list_respuesta_preg.get(0)) == _app.ToDouble(strAux)) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            } else {
                                                                if (list_respuesta_preg.get(0).equals(strAux) == true) {
                                                                    if (strLogica.equals("OR")) {
                                                                        //Condicion OK
                                                                        bValida = true;
                                                                        strRespuestaValida = strIfThen;
                                                                        break;
                                                                    }
                                                                    bCondicion = true;
                                                                } else {
                                                                    if (strLogica.equals("AND")) {
                                                                        //Condicion KO
                                                                        bCondicion = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            if (ArrayContains(list_respuesta_preg, strAux) == true) {
                                                                if (strLogica.equals("OR")) {
                                                                    //Condicion OK
                                                                    bValida = true;
                                                                    strRespuestaValida = strIfThen;
                                                                    break;
                                                                }
                                                                bCondicion = true;
                                                            }
                                                            else {
                                                                if (strLogica.equals("AND")) {
                                                                    //Condicion KO
                                                                    bCondicion = false;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    else {
                                        n_fin = -1;
                                    }
                                }
                            }
                            //Buscar la siguiente condicion
                            if (n_fin > 0) {
                                // Cuts strCond past the next connector. For "RESPUESTA(3) = 'S'
                                // AND RESPUESTA(4) > 2", the AND sits at index 19, and skipping 19
                                // + 3 + 1 = 23 characters leaves "RESPUESTA(4) > 2"; the +1 is the
                                // space after the connector. When n_fin is not positive, the
                                // sub-condition was not a recognised form and the loop ends.
                                if (strLogica.equals("")) {
                                    n_tmp = BuscarPalabra(strCond, "AND", n_fin);
                                    if (n_tmp >= 0) {
                                        strOper = "AND";
                                    }
                                    else {
                                        n_tmp = BuscarPalabra(strCond, "OR", n_fin);
                                        if (n_tmp <= 0) strOper = strLogica;
                                    }
                                }
                                else {
                                    n_tmp = BuscarPalabra(strCond, strLogica, n_fin);
                                    strOper = strLogica;
                                }
                                if (n_tmp > 0) {
                                    strCond = strCond.substring(n_tmp + strOper.length() + 1);
                                }
                                strLogica = strOper;
                            }
                            else {
                                n_tmp = -1;
                            }
                            //Sin mas condiciones y la ultima se cumple
                            if (n_tmp < 0 && bCondicion == true) {
                                // With no connector left, the result of the last evaluated
                                // sub-condition decides the WHEN.
                                bValida = true;
                                strRespuestaValida = strIfThen;
                                break;
                            }
                        }

                        if (bValida == true) {
                            break;
                        }

                    }
                    else {
                        //Ni When ni Else
                        break;
                    }

                    n1 = BuscarPalabra(strFormula,"WHEN",n1Then);
                }

                //Si existe condición Ok la procesamos
                if (strRespuestaValida.equals("") == false) {
                    // A matched WHEN whose THEN value is empty counts as no match here, so the
                    // ELSE value is used instead.
                    list_respuesta_preg = new ArrayList<String>();
                    list_respuesta_preg.add(strRespuestaValida);
                    Hilo_AsignarRespuestaPregunta hilo_si = new Hilo_AsignarRespuestaPregunta(nPreg, list_respuesta_preg);
                    _form.runOnUiThread(hilo_si);
                }
                //Sino buscamos si hay un ELSE con valor
                else {
                    // With no match and no ELSE value, AsignarRespuestaPregunta is not called.
                    if (strValElse.equals("") == false) {
                        list_respuesta_preg = new ArrayList<String>();
                        list_respuesta_preg.add(strValElse);
                        Hilo_AsignarRespuestaPregunta hilo_no = new Hilo_AsignarRespuestaPregunta(nPreg, list_respuesta_preg);
                        _form.runOnUiThread(hilo_no);
                    }
                }

            }
            //Fin Case When
            else {

                //puede que nos traiga mas de una
                n1 = strFormula.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(");
                while (n1>=0) {
                    //Obtener el numero de la pregunta y sustituirlo por el valor de su respuesta
                    n2 = strFormula.indexOf(")",n1);
                    if (n2!=-1 && n2>n1 && n2>0) {
                        String str = strFormula.substring(n1 + 10, n2).trim();
                        if (_app.isNumeric(str)) {
                            dbVal = 0;
                            //Si es numerico obtenemos el valor de la respuesta
                            nVal = Integer.valueOf(str);
                            if (nVal > 0) {
                                List<String> res0 = GetValorRespuesta(nVal);
                                if (res0.size() > 0) {
                                    dbVal = _app.ToDouble(res0.get(0));
                                }
                            }
                            strFormula = strFormula.substring(0, n1) + String.valueOf(dbVal).replace(",", ".") + strFormula.substring(n2 + 1);
                        }
                        else {
                            strFormula = strFormula.substring(0, n1) + strFormula.substring(n2 + 1);
                        }


                    }
                    else {
                        break;
                    }

                    //Buscamos la Siguiente
                    n1 = strFormula.toUpperCase(Locale.FRANCE).indexOf("RESPUESTA(");
                }

                try {
                    // exp4j evaluates the substituted text. Any parse or evaluation error is
                    // caught just below and logged, and nothing is assigned.
                    double res = new ExpressionBuilder(strFormula).build().evaluate();
                    // Truncates downward to two decimals instead of rounding: 7/3 = 2.333... gives
                    // 2.33, 2.678 gives 2.67, and -2.331 gives -2.34.
                    double db = Math.floor(res*100) / 100;
                    // DecimalFormat built from a pattern uses the default locale's symbols, so the
                    // stored text is "2.33" under an English locale and "2,33" under Spanish or
                    // French. Two decimals are always written, so 6 becomes 6.00.
                    DecimalFormat df = new DecimalFormat("0.00");
                    strFormula = df.format(db);
                    List<String> res0 = new ArrayList<String>();
                    res0.add(strFormula);
                    Hilo_AsignarRespuestaPregunta hilo_si = new Hilo_AsignarRespuestaPregunta(nPreg, res0);
                    _form.runOnUiThread(hilo_si);
                } catch (Exception ex) {
                    if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.CalcularFormulaPregunta (Math).", ex);
                }
            }

        }
        catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ReglasCuestionarios.CalcularFormulaPregunta.", ex);
        }
    }



}
