package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;

import ch.poole.android.checkbox.IndeterminateCheckBox;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *   Esta clase gestiona lo relacionado con los Cuestionarios.
 *     - Creación del formulario de las preguntas
 *     - Recogida de las respuestas
 *     - Comprobación de los cuestionarios
 *
 */
public class Cuestionarios {

    // -------------------------------------------------------------------------------------------
/*
 *   Objeto con la información de una respuesta.
 *   Datos adicionales que se pueden guardar en una pregunta del cuestionario
 *
 */
    public class InfoRespuesta {
        /**
         * Stored as the tag of a question's extra buttons and read back when saving. Empty text
         * and 0 mean no data; for example, NumeroFichero 0 means no image yet.
         */
        public String           Observaciones="";
        public String           CodigoRespuesta="";
        public int              Periodicidad=0;
        public int              NumeroFichero=0;
        public int              NumeroFicheroFirma=0;
        public String           FormasPlano="";             // Formas del Plano, cuando sea tipo plano
        // indica que no se modificara la periodicidad (por estar deshabilitada)
        public boolean          NoModifPeriod=false;
    }

    // Prefijos para los controles
    public static int _prefixEd =3003000;
    /**
     * Every control id is a prefix plus the question number. For example, 3003000 + question 12
     * gives 3003012 for the answer control. The closest prefixes (9009000, 9209000, 9409000) are
     * 200000 apart, so question numbers must stay below 200000 or the ids of different controls
     * collide.
     */
    public static int _prefixBtPlano =9209000;      // Control de tipo Plano

    CleanTECApp             _app=null;
    private int             _prefixLyPreg=4004000;
    private int             _prefixBtPrg=6006000;
    private int             _prefixBtPerd=8008000;
    private int             _prefixBtImg=9009000;
    private int             _prefixBtFirma=9409000;
    /**
     * Holds one rules object per open form, keyed by the activity hash code as text. Entries are
     * removed in FormularioDestroy.
     */
    private Map<String,ReglasCuestionarios>     _arrayReglas=new HashMap<String,ReglasCuestionarios>();          // Datos para controlar las reglas de las Preguntas
/*
 *   Número de opciones que tiene una pregunta de un cuestionario
 *
 * @param codCuestionario  Código del cuestionario
 * @param numPregunta      Número de la pregunta
 * @return                 Numero de opciones
 *
 */
    public int numeroOpciones_Pregunta(int codCuestionario, int numPregunta){
        // Returns 0 on error, so an error reads the same as a question without options.
        int iResult=0;
        try{
            // Options with Descatalogado other than 0 are not counted; a null flag counts as
            // active.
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
        // Returns null on error, not an empty list. Rows come in Orden order, with discontinued
        // options excluded.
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
            // The type is matched as a prefix, with single quotes doubled so the text stays inside
            // the literal. A null tipo becomes the text "null".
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

        // A null or empty code gives 0, as do an unknown code and an error, so 0 always means no
        // option.
        if(codigoOpcion==null) return 0;
        if(codigoOpcion.length()==0) return 0;
        try{
            // Unlike the other option queries, this one does not exclude discontinued options, so
            // a discontinued option's code still maps to its number. With duplicate codes, the
            // first by Orden wins.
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
        boolean bResult=false;
        // Saves without read-only questions and includes every question, not only modified ones.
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
        boolean bResult=false;
        // Includes every question, not only modified ones.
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
        // Rebuilds objTarea.Respuestas from the on-screen controls, one answer per question,
        // finding each control by prefix plus question number. Returns false only for a null
        // argument or a logged exception; every other path, including an empty questionnaire,
        // returns true.
        boolean bResult = false;
        if (objTarea == null) return false;
        if (activity == null) return false;

        try{
            // Without a questionnaire, or with no questions, the answers are cleared and the save
            // still counts as successful.
            if (objTarea.CodCuestionario<=0) {
                if (objTarea.Respuestas!=null) objTarea.Respuestas.clear();
                return true;
            }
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
            // The forced question numbers must be read before the clear below. The rebuilt answers
            // take their ForzarGuardar flag from this list, so clearing first would drop answers
            // still queued for the server.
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
            // Rules are stored per screen under the activity hash code as text.
            // ComprobarCuestionario and FormularioDestroy use the same key, so the three must stay
            // in step.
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
            boolean bFinalizadaSrv=false;
            // ********************************************************************************************************************
            if (objTarea.idInterno>0) {
                // **********************************************
                String sql=" SELECT CodigoCuestionario " +
                        " FROM PDA_Tareas_Respuestas " +
                        " WHERE IdTarea = " + String.valueOf(objTarea.idInterno);
                // A row in PDA_Tareas_Respuestas means the task's finished answers are already
                // stored locally.
                if (_app.dbHelp().ExecuteScalar_Int(sql)!=null) {
                    bFinalizada=true;
                }
                if (objTarea.NumeroServicio>0) {
                    sql=" SELECT CodigoCuestionario " +
                            " FROM Servicios_Pendientes_Respuestas " +
                            " WHERE Serie = '" + String.valueOf(objTarea.Serie).replace("'", "''") + "'" +
                            " \tAND Numero = " + String.valueOf(objTarea.Numero) +
                            " \tAND NumeroServicio = " + String.valueOf(objTarea.NumeroServicio);
                    // Only rows that apply and are not periodicity-only count as finished on the
                    // server.
                    sql = sql + " AND NoAplica = 0 AND NoPeriodicidad = 0 ";
                    if (_app.dbHelp().ExecuteScalar_Int(sql)!=null) bFinalizadaSrv=true;
                }
            } else {
                // Tasks without a local id can only be checked against the server table, and only
                // when they have a service number.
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
            for (rowTable dr:dtPreg) {
                int iNumPregunta = dr.getInt("NumeroPregunta");
                int iTipoPregunta = dr.getInt("TipoPregunta");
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
                    // Read-only questions are skipped before any other step unless
                    // incluirSoloLectura is set, so they never reach the modified or forced
                    // checks.
                    if (incluirSoloLectura==false) continue;
                }

                // *****************************************************************************
                //  ¿ Prueba si tiene cambios para guardar o no     ?
                // *****************************************************************************
                bModif = true;
                // Every question counts as modified unless the optimisation parameter is on and
                // rules exist for this activity. Only then can an unchanged answer be marked
                // unmodified, and skipped when soloModificar is set.
                if (bComprobarModific && objReg != null) {
                    bModif = objReg.CambiadaRespuesta(iNumPregunta);
                    if (bModif == false) {
                        objRespuesta.Modificada = false;
                        if (soloModificar) continue;
                    }
                }

                // When neither the local task nor the server has finished answers recorded, any
                // answer already loaded with the question is forced to the server. Its number also
                // joins the list, so the check before saving flags it as well.
                if (bFinalizada==false && bFinalizadaSrv==false) {
                    // Si no está finalizada y la pregunta ya tiene respuesta, hay que forzar el guardar al Servidor
                    String sTexto = dr.getString("Respuesta").trim();
                    // An empty answer or the literal text "NULL" counts as no answer and forces
                    // nothing.
                    if (sTexto.equals("") || sTexto.equals("NULL")) {
                    } else {
                        objRespuesta.ForzarGuardar = true;
                        objRespuesta.Modificada = true;
                        if (arrayPregForzar.contains(iNumPregunta)==false) arrayPregForzar.add(iNumPregunta);
                    }
                }

                // ** El campo de respuesta no se trata si es tipo información (iTipoPregunta 11), porque no tiene
                if (iTipoPregunta != 11) {
                    switch (iTipoPregunta) {
                        case 0: {                                       // Si / No
                            CheckBox cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol != null) {
                                if (cbCtrol.isChecked()) objRespuesta.Respuesta = "1";
                                else objRespuesta.Respuesta = "0";
                            }
                            break;
                        }
                        case 1: {                                       // Tres estados
                            IndeterminateCheckBox cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol != null) {
                                // The indeterminate state stores null, so an unanswered tri-state
                                // question stays distinct from "0".
                                if (cbCtrol.isIndeterminate()) objRespuesta.Respuesta=null;          // El estado visual es nulo
                                else {
                                    if (cbCtrol.isChecked()) objRespuesta.Respuesta = "1";      // El estado visual es si
                                    else objRespuesta.Respuesta = "0";                          // El estado visual es no
                                }
                            }
                            break;
                        }
                        case 2: {             //    Producto
                            // Prueba si tiene que mostrar item o cuadro de Texto
                            String sTipoControl = dr.getString("tipoProducto");
                            // An empty tipoProducto means the product is typed into a text box.
                            // Otherwise the control is a spinner whose tag holds the internal
                            // product code, as String or Integer, which is translated to the
                            // product code stored as the answer. An empty String tag becomes code
                            // 0.
                            if (sTipoControl.equals("")) {
                                EditText edCtrol = activity.findViewById(iCtrol);
                                if (edCtrol != null) objRespuesta.Respuesta = edCtrol.getText().toString();
                            } else {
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
                        case 12: {                                      // Memo
                            EditText mmCtrol = activity.findViewById(iCtrol);
                            if (mmCtrol != null) {
                                objRespuesta.Respuesta = mmCtrol.getText().toString();
                                objRespuesta.RespuestaMemo = mmCtrol.getText().toString();
                            }
                            break;
                        }
                        case 3:
                        case 4:
                        case 5: {
                            Button btCtrol = activity.findViewById(iCtrol);
                            if (btCtrol != null) {
                                objRespuesta.Respuesta = btCtrol.getText().toString();
                                // An empty button text is stored as null so it counts as
                                // unanswered.
                                if (objRespuesta.Respuesta.equals("")) objRespuesta.Respuesta = null;
                            }
                            break;
                        }
                        case 6: {
                            EditText edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol != null) {
                                objRespuesta.Respuesta = edCtrol.getText().toString();
                            }
                            break;
                        }
                        case 7: {
                            EditText edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol != null) objRespuesta.Respuesta = edCtrol.getText().toString();
                            break;
                        }
                        case 8: {                                       // Lista desplegable
                            Spinner splCtrol = activity.findViewById(iCtrol);
                            if (splCtrol != null) {
                                if (splCtrol.getTag() != null) {
                                    if (splCtrol.getTag() instanceof String) objRespuesta.Respuesta = (String) splCtrol.getTag();
                                    else if (splCtrol.getTag() instanceof Integer) objRespuesta.Respuesta = String.valueOf((Integer) splCtrol.getTag());
                                    // A tag of "-1" is the null option and is stored as no answer.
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
                if (btnPrg!=null && btnPrg.getTag()!=null) {
                    if (btnPrg.getTag() instanceof InfoRespuesta) {
                        InfoRespuesta re = (InfoRespuesta) btnPrg.getTag();
                        objRespuesta.Observaciones = re.Observaciones;
                        objRespuesta.CodigoRespuesta = re.CodigoRespuesta;
                    }
                }
                //    Periodicidad
                btnPerd = activity.findViewById(_prefixBtPerd + iNumPregunta);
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
                    // The signature button tag holds the file number as an Integer, not an
                    // InfoRespuesta like the other buttons. Any other tag type throws, and the
                    // whole save returns false.
                    objRespuesta.NumeroFicheroFirma = (int)btnFirma.getTag();
                }
                // ** Plano
                btnPlano = activity.findViewById(_prefixBtPlano + iNumPregunta);
                if (btnPlano!=null && btnPlano.getTag()!=null) {
                    if (btnPlano.getTag() instanceof InfoRespuesta) objRespuesta.FormasPlano = ((InfoRespuesta) btnPlano.getTag()).FormasPlano;
                }

                // **********************************************************
                //    NoVisible -> Si el layout no está visible
                // **********************************************************
                lyContenedor = activity.findViewById(_prefixLyPreg + iNumPregunta);
                // A hidden container only marks the answer as not visible when its tag is "1",
                // meaning the question may be hidden. Other hidden questions are saved as visible.
                if (lyContenedor!=null && lyContenedor.getVisibility()==View.GONE) {
                    // Prueba si esta marcado que puede ocultarse
                    if (lyContenedor.getTag()!=null) {
                        String sOculta = (String)lyContenedor.getTag();
                        if (sOculta.equals("1")) objRespuesta.NoVisible=true;
                    }
                }

                // Information questions have no answer. They are saved only when they carry
                // observations, an image or a signature, so this check must follow the reading of
                // the extra buttons above, which fill those fields.
                if (iTipoPregunta==11) {
                    if (objRespuesta.Observaciones.isEmpty() && objRespuesta.NumeroFichero==0 && objRespuesta.NumeroFicheroFirma==0) continue;
                }

                // Prueba si forzar el guardado o no
                if (ArrayContains(arrayPregForzar,objRespuesta.NumPregunta)) {
                    objRespuesta.ForzarGuardar = true;
                    objRespuesta.Modificada = true;
                }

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
        // Stops at the first failing question and returns its message. Returns "" when everything
        // is answered, when an argument is null, or when an exception is logged.
        String sResult = "";
        if (objTarea==null) return "";
        if (activity==null) return "";

        try{
            List<rowTable> dtPreg = dtPreguntas_Servicio(objTarea.CodCuestionario, false, 0);
            // ***********************************************************************
            //    Opción, si se indica al usuario el código de la Pregunta
            // ***********************************************************************
            String sTmp = "", sCodigoPreg="";
            // With this parameter on, messages read "code - question" for questions that have a
            // code.
            boolean bPreguntarCodigo = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncCodigoPreguntas);
            boolean bNoComprobarImagenes = _app.dbFunc().EstadoServicio_NoRequiereImagenesOblig(objTarea);

            EditText edCtrol=null;
            IndeterminateCheckBox cbCtrol=null;
            Spinner spCtrol=null;
            LinearLayout lyControl = null;
            for (rowTable dr:dtPreg) {
                // Las preguntas solo de lectura no se comprueban
                if (dr.getInt("SoloLectura")==1) continue;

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
                    int iCtrol = _prefixEd + iNumPregunta;
                    //           Prueba si el layout de la pregunta esta activo porque si no esta activo no se requiere
                    lyControl = activity.findViewById(_prefixLyPreg + iNumPregunta);
                    // A required question whose container is hidden and marked "1" is not
                    // required. A hidden container without that mark is still checked.
                    if (lyControl!=null && lyControl.getVisibility()==View.GONE) {
                        //    Prueba si esta marcado que puede ocultarse
                        if (lyControl.getTag()!=null && ((String)lyControl.getTag()).equals("1")) continue;
                    }

                    //    Los tipos de Info (11) no tienen respuesta que comprobar.
                    switch (iTipoPregunta) {
                        // Only a tri-state left indeterminate fails; "0" is a valid answer.
                        case 1:
                            cbCtrol = activity.findViewById(iCtrol);
                            if (cbCtrol!=null && cbCtrol.isIndeterminate()) return "Pregunta No Contestada: \r\n" + sPregunta;
                            break;
                        case 12:
                        case 2: {
                            EditText mmCtrol = activity.findViewById(iCtrol);
                            if (mmCtrol!=null) {
                                sTmp=mmCtrol.getText().toString();
                                if (sTmp.length()==0) return "Pregunta No Contestada: \r\n" + sPregunta;
                            }
                            break;
                        }

                        case 6: {
                            edCtrol = activity.findViewById(iCtrol);
                            if (edCtrol!=null) {
                                try{
                                    sTmp=edCtrol.getText().toString();
                                    // Number questions fail when the text is not numeric,
                                    // including when it is empty.
                                    if (_app.isNumeric(sTmp)==false) return "Pregunta No Contestada: \r\n" + sPregunta;
                                }catch(NumberFormatException ex){
                                    return "Pregunta No Contestada: \r\n" + sPregunta;
                                }
                            }
                            break;
                        }
                        case 7: {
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
                        case 8: {
                            spCtrol = activity.findViewById(iCtrol);
                            if (spCtrol!=null) {
                                if (spCtrol.getTag()==null) return "Pregunta No Contestada: \r\n" + sPregunta;
                                // A dropdown fails with no tag, no selected item, or the "-1" null
                                // option. The tag must be a String at this point.
                                if (spCtrol.getSelectedItemId()<0) return "Pregunta No Contestada: \r\n" + sPregunta;
                                if (((String)spCtrol.getTag()).equals("-1")) return "Pregunta No Contestada: \r\n" + sPregunta;
                            }
                        }
                    }
                } else if (_arrayReglas!=null) {
                    // NO es obligatoria, pero las reglas del formulario pueden exigir su respuesta
                    if (_arrayReglas.containsKey(String.valueOf(activity.hashCode()))) {
                        // A question that is not mandatory can still be made required by the rules
                        // of this activity's form.
                        if (_arrayReglas.get(String.valueOf(activity.hashCode())).PreguntaObligatoriaSinResponder(iNumPregunta)) return "Pregunta No Contestada: \r\n" + sPregunta;
                    }
                }

                //    Prueba si requiere imagen
                if (bNoComprobarImagenes==false) {
                    // The image check runs for every question, mandatory or not, and needs both
                    // ImagenObligatoria and ImagenOpcional set. It is skipped entirely when the
                    // service state does not require images.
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
        // A hidden container marked "1" needs no image.
        if (lyControl!=null && lyControl.getVisibility()==View.GONE) {
            //    Prueba si esta marcado que puede ocultarse
            if (lyControl.getTag()!=null && ((String)lyControl.getTag()).equals("1")) return false;
        }
        //    ** Prueba si la imagen está marcada como Obligatoria
        Object oCancela = lyControl.getTag(R.id.TAG_IMAGEN_OBLIG);
        // The image is mandatory only when the container's TAG_IMAGEN_OBLIG tag is "1". In that
        // case a missing image button, or a file number of 0, means the image is still missing.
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
        try{
            if (activity==null||_arrayReglas==null) return;
            if (activity.hashCode()==0) return;
            String sActivedad=String.valueOf(activity.hashCode());
            // Dispose runs before the entry is removed, so the rules release their data while
            // still reachable. The key must match the one used when saving and checking.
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
 *   Libera los datos de un formulario de la clase principal de servicios modificados
 *
 * @param activity    Activity actual
 *
 */
    public void FormularioDestroy(ServicioModActivity activity) {
        try{
            if (activity==null||_arrayReglas==null) return;
            if (activity.hashCode()==0) return;
            String sActivedad=String.valueOf(activity.hashCode());
            // Same key and order as the Activity overload.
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
        // A null list contains nothing.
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
        if (ctrol==null) {
            System.gc();
            return;
        }
        try{
            Activity activity = _app.getActivity(ctrol);
            if (activity==null) return;
            // The help text is the clicked control's tag. With no tag or an empty text, no dialog
            // is shown.
            if (ctrol.getTag()==null) return;
            String sMensaje = (String)ctrol.getTag();
            if (sMensaje.isEmpty()) return;
            // From API 28 the app's own dialog is used with the cancel button hidden. Earlier
            // versions use the platform AlertDialog with a single OK button.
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

}  // fin de clase Cuestionarios.
