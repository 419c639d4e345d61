package syrador.ad.cleantec;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjetoCombo;

import ch.poole.android.checkbox.IndeterminateCheckBox;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReglasCuestionarios
{
    /**
     * Datos para asignar una respuesta.
     */
    private class DatosAsignarRespuesta
    {
        /** Número de pregunta a la que asignar la respuesta. */
        int numPregResp = -1;
        /** Respuesta a asignar. */
        List<String> respuesta = new ArrayList<String>();

        DatosAsignarRespuesta()
        {
            super();
        }
    }

    private CleanTECApp _app = null;

    private Activity _form = null;

    /** DataTable que contiene todas las preguntas del cuestionario. */
    private List<rowTable> _dtPreguntas = null;

    /** DataTable que contiene todas las opciones de respuesta de las preguntas del cuestionario. */
    private List<rowTable> _dtOpciones  = null;

    /**
     * Array con los datos de las respuestas de las preguntas.
     */
    private SparseArray<List<String>> _arrayRespuestas = new SparseArray<List<String>>();

    /**
     * Array con las respuestas para cada opcion de cada pregunta.
     */
    private SparseArray<List<rowTable>> _arrayOpcResp = new SparseArray<List<rowTable>>();

    /**
     * Clase del hilo para asignar la respuesta a una pregunta.
     */
    private class Hilo_AsignarRespuestaPregunta implements Runnable
    {
        private int _nPreg = 0;
        private List<String> _respuesta = null;

        public Hilo_AsignarRespuestaPregunta( int nPreg, List<String> respuesta )
        {
            super();
            _nPreg = nPreg;
            _respuesta = respuesta;
        }

        public void run()
        {
            AsignarRespuestaPregunta( _nPreg, _respuesta );
        }
    }

    /**
     * The control of each question has view id _prefixEd plus the question number. For example,
     * question 12 uses view id 3003012.
     */
    private int _prefixEd = 3003000;

    /**
     * Asigna la respuesta a la pregunta.
     * @param nPreg Número de pregunta.
     * @param respuesta Lista de datos con la respuesta.
     */
    private void AsignarRespuestaPregunta( int nPreg, List<String> respuesta )
    {
        try
        {
            if( nPreg <= 0 )
                return;
            if( _dtPreguntas == null )
                return;
            if( respuesta == null )
                return;

            // The answer is stored before the empty-list check and before any view lookup. It is
            // therefore recorded even when the list is empty or the question has no control.
            if( _arrayRespuestas != null )
                _arrayRespuestas.put( nPreg, respuesta );

            // An empty answer is recorded but no control is touched.
            if( respuesta.size() <=  0 )
                return;

            // Obtiene los atributos de la pregunta:
            rowTable dtPregAtrs = getRowPregunta( nPreg );
            if( dtPregAtrs == null )
                return;

            int tipoPreg = dtPregAtrs.getInt( "TipoPregunta" );
            int idObjeto = _prefixEd + nPreg;

            // Etiqueta
            if( tipoPreg == 11 )
                return;
            // Si es de tipo Si/No:
            if( tipoPreg == 0 )
            {
                @SuppressWarnings( "ConstantConditions" )
                CheckBox chk = (CheckBox)_form.findViewById( idObjeto );
                if( chk != null )
                {
                    // Only "1", "True" and "Y" check the box, and only "0", "False" and "N"
                    // uncheck it. The comparison is case-sensitive, so any other value leaves the
                    // box as it is.
                    if( respuesta.get( 0 ).equals( "1" ) || respuesta.get( 0 ).equals( "True" ) || respuesta.get( 0 ).equals( "Y" ) )
                    {
                        if( chk.isChecked() )
                            return;
                        chk.setChecked( true );
                    }
                    else if( respuesta.get( 0 ).equals( "0" ) || respuesta.get( 0 ).equals( "False" ) || respuesta.get( 0 ).equals( "N" ) )
                    {
                        if( ! chk.isChecked() )
                            return;
                        chk.setChecked( false );
                    }
                    else
                        return;
                }
                return;
            }
            // Nulable Si/No:
            if( tipoPreg == 1 )
            {
                @SuppressWarnings( "ConstantConditions" )
                IndeterminateCheckBox chkn = (IndeterminateCheckBox) _form.findViewById( idObjeto );
                if( chkn != null )
                {
                    // A null first element, or "NULL" in any case, puts the box in the
                    // indeterminate state.
                    if( respuesta.get( 0 ) == null )
                    {
                        if( chkn.isIndeterminate() )
                            return;
                        chkn.setIndeterminate( true );
                    }
                    else if( respuesta.get( 0 ).toUpperCase().equals( "NULL" ) )
                    {
                        if( chkn.isIndeterminate() )
                            return;
                        chkn.setIndeterminate( true );
                    }
                    else if( respuesta.get( 0 ).equals( "1" ) || respuesta.get( 0 ).equals( "True" ) || respuesta.get( 0 ).equals( "Y" ) )
                    {
                        if( chkn.isChecked() )
                            return;
                        chkn.setChecked( true );
                    }
                    else if( respuesta.get( 0 ).equals( "0" ) || respuesta.get( 0 ).equals( "False" ) || respuesta.get( 0 ).equals( "N" ) )
                    {
                        if( ! chkn.isChecked() )
                            return;
                        chkn.setChecked( false );
                    }
                    else
                        return;
                }
                return;
            }
            // Texto:
            if( tipoPreg == 2 || tipoPreg == 12 )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText texto = (EditText)_form.findViewById( idObjeto );
                if( texto != null )
                {
                    if( texto.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;

                    texto.setText( respuesta.get( 0 ) );
                }
                return;
            }
            // Fecha:
            if( tipoPreg == 3 || tipoPreg == 4 || tipoPreg == 5 )
            {
                @SuppressWarnings( "ConstantConditions" )
                Button boton = (Button)_form.findViewById( idObjeto );
                if( boton != null )
                {
                    // Type 3 is a date, 4 is date and time, and 5 is time only. The text is
                    // reformatted to the pattern of the question type.
                    SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy", Locale.FRANCE );
                    if( tipoPreg == 4 )
                        sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm", Locale.FRANCE );
                    else if( tipoPreg == 5 )
                        sdf = new SimpleDateFormat( "HH:mm", Locale.FRANCE );
                    Date dt = new Date();

                    // Only "" and exactly "NULL" clear the button here; this check is
                    // case-sensitive.
                    if( respuesta.get( 0 ).equals( "" ) || respuesta.get( 0 ).equals( "NULL" ) )
                    {
                        boton.setText( "" );
                        return;
                    }
                    try
                    {
                        // Parsing reads from the start of the text and may stop early. A
                        // date-and-time answer on a date-only question therefore keeps just the
                        // date.
                        dt = sdf.parse( respuesta.get( 0 ) );
                    }
                    catch( Exception ignored ) { }
                    boton.setText( sdf.format( dt ) );
                }
                return;

            }
            // Entero
            if( tipoPreg == 6 )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText textoi = (EditText)_form.findViewById( idObjeto );
                if( textoi != null )
                {
                    if( textoi.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;
                    try
                    {
                        if( respuesta.get( 0 ).indexOf( "." ) > 0 || respuesta.get( 0 ).indexOf( "," ) > 0 )
                            textoi.setText( String.valueOf( Double.valueOf( _app.ToDouble( respuesta.get( 0 ) ) ).intValue() ) );
                        else
                            textoi.setText( String.valueOf( Integer.valueOf( respuesta.get( 0 ) ) ) );
                    }
                    catch( Exception e )
                    {
                        String strErr = e.getMessage();
                    }
                }
                return;
            }
            // Numérico
            if( tipoPreg == 7 )
            {
                @SuppressWarnings( "ConstantConditions" )
                EditText textod = (EditText)_form.findViewById( idObjeto );
                if( textod != null )
                {
                    if( textod.getText().toString().equals( respuesta.get( 0 ) ) )
                        return;
                    try
                    {
                        // String.valueOf of a double always carries a decimal point, e.g. 5
                        // becomes "5.0". The equality check above compares raw text, so "5" does
                        // not match a field showing "5.0".
                        textod.setText( String.valueOf( _app.ToDouble( respuesta.get( 0 ) ) ) );
                    }
                    catch( Exception ignored ) { }
                }
                return;
            }
            // Si es de tipo Combo:
            if( tipoPreg == 8 )
            {
                //noinspection ConstantConditions
                Spinner combo = (Spinner) _form.findViewById( idObjeto );
                if( combo != null )
                {
                    int numOpcResp = -1;
                    boolean asignarNull = false;
                    // "NULL" in any case selects the null option instead of looking up an option
                    // number.
                    if( respuesta.get( 0 ).toUpperCase( Locale.FRANCE ).equals( "NULL" ) )
                        asignarNull = true;
                    else
                    {
                        numOpcResp = GetNumeroOpcionRespuesta( nPreg, respuesta );
                        if( numOpcResp > 0 )
                        {
                            // A single-value answer that matched an option is stored again in
                            // expanded form. It replaces the raw value saved above with [number,
                            // code if any, text].
                            if( respuesta.size() == 1 )
                            {
                                // Obtiene la respuesta a asignar a esta pregunta según la opción seleccionada.
                                List<String> datosRespuesta = GetRespuestaOpcion( nPreg, numOpcResp );
                                if( _arrayRespuestas != null )
                                    _arrayRespuestas.put( nPreg, datosRespuesta );
                            }
                        }
                        else
                            numOpcResp = 0;
                    }

                    // The tag holds the option number last set here, as a String. When it already
                    // equals the wanted number, the selection is left alone. A non-numeric or
                    // non-String tag throws and is logged by the outer catch.
                    if( combo.getTag() != null )
                    {
                        if( Integer.valueOf( (String) combo.getTag() ) == numOpcResp )
                            return;
                    }

                    // Without an adapter the combo has not been built yet, so no selection is
                    // made. The answer stays only in _arrayRespuestas.
                    if( combo.getAdapter() != null )
                    {
                        // Asigna el valor si ya se ha generado el combo:
                        // -----------------------------------------------------------------------------
                        if( numOpcResp > 0 )
                        {
                            for( int i = 0; i < combo.getCount(); i++ )
                            {
                                ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                if( numOpcResp == item.getId() )
                                {
                                    // The tag is set before setSelection, so the tag already holds
                                    // the new number when the selection changes.
                                    combo.setTag( String.valueOf( numOpcResp ) );
                                    combo.setSelection(i, false);
                                    break;
                                }
                            }
                        }
                        // Selecciona la opción nula.
                        // -----------------------------------------------------------------------------
                        else if( asignarNull )
                        {
                            // On the null path numOpcResp is still -1, so the item with id -1 is
                            // looked for first and the tag becomes "-1". If the list has no such
                            // item, the fallback below selects id 0 and sets the tag to "0".
                            combo.setTag( String.valueOf( numOpcResp ) );
                            boolean comboSelItem = false;
                            for( int i = 0; i < combo.getCount(); i++ )
                            {
                                ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                if( numOpcResp == item.getId() )
                                {
                                    combo.setSelection(i, false);
                                    comboSelItem = true;
                                    break;
                                }
                            }
                            // Si la opción de respuesta no existe y es porque el combo no es nulable.
                            // Se pone el value=0.
                            if( ! comboSelItem && asignarNull )
                            {
                                for( int i = 0; i < combo.getCount(); i++ )
                                {
                                    ObjetoCombo item = (ObjetoCombo) combo.getAdapter().getItem(i);
                                    if( item.getId() == 0 )
                                    {
                                        combo.setTag("0");
                                        combo.setSelection(i, false);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Every failure in this method is logged and swallowed, including a null first element
            // or a view of an unexpected class.
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.AsignarRespuestaPregunta.", e);
        }

        return;
    }

    /**
     * Obtiene la respuesta a asignar a una pregunta para la opción indicada.
     * @param nPreg Número de pregunta de la que se quiere saber la respuesta.
     * @param numOpcResp Número de opción por la que selecciona una respuesta indicada.
     * @return Datos de la respuesta a asignar a una pregunta para la opción indicada.
     */
    private List<String> GetRespuestaOpcion( int nPreg, int numOpcResp )
    {
        List<String> respuesta = new ArrayList<String>();

        if( nPreg <= 0 || numOpcResp <= 0 )
            return respuesta;
        if( _arrayOpcResp == null )
            return respuesta;

        respuesta.add( String.valueOf( numOpcResp ) );

        List<rowTable> result = GetOpcionesRespuesta( nPreg );
        if( result == null )
            return respuesta;

        for (rowTable rw : result)
        {
            if( numOpcResp == rw.getInt( "NumeroOpcion" ) )
            {
                if( ! rw.getString( "Codigo" ).equals( "" ) )
                    respuesta.add( rw.getString( "Codigo" ) );
                respuesta.add( rw.getString( "TextoOpcion" ) );
                break;
            }
        }

        return respuesta;
    }

    /**
     * Obtiene el número de opción de respuesta de una pregunta según los datos de la respuesta.
     * @param nPreg Número de pregunta de la que se quiere saber la respuesta.
     * @param dtRespuestas Datos de las respuesta a evaluar.
     * @return Número de opción de respuesta o -1.
     */
    private int GetNumeroOpcionRespuesta( int nPreg, List<String> dtRespuestas )
    {
        try
        {
            if( nPreg <= 0 || dtRespuestas == null || _dtOpciones == null )
                return -1;

            if( dtRespuestas.size() <= 0 )
                return -1;

            // Contiene 1 sola opción (código u opción):
            if( dtRespuestas.size() == 1 )
            {
                List<rowTable> result = GetOpcionesRespuesta( nPreg );
                if( result == null )
                    return -1;

                for (rowTable rw : result)
                {
                    // A single value is compared untrimmed, against either the code or the text.
                    if (rw.getString("Codigo").equals(dtRespuestas.get(0)) || rw.getString("TextoOpcion").equals(dtRespuestas.get(0))) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
                return -1;
            }

            String codigo = "";
            String opcion = "";

            // Contiene opcion, pero no lleva código:
            if( dtRespuestas.size() == 2 )
                opcion = dtRespuestas.get( 1 ).trim();
            // Contiene el código y opcion:
            else
            {
                codigo = dtRespuestas.get( 1 ).trim();
                opcion = dtRespuestas.get( 2 ).trim();
            }

            List<rowTable> result = GetOpcionesRespuesta( nPreg );
            if( result == null )
                return -1;

            for (rowTable rw : result)
            {
                // Busca por opción:
                if( codigo.equals( "" ) )
                {
                    if (rw.getString("TextoOpcion").equals(opcion)) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
                // Busca para el código y opcion:
                else
                {
                    // With a code, a row matches on the code or on the text alone, and the first
                    // such row wins.
                    if (rw.getString("Codigo").equals(codigo) || rw.getString("TextoOpcion").equals(opcion)) {
                        return rw.getInt("NumeroOpcion");
                    }
                }
            }
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.GetNumeroOpcionRespuesta.", e);
        }
        return -1;
    }

    /**
     * Comprueba si se ha de asignar una pregunta en cascada teniendo en cuenta la respuesta anterior.
     * @param dtRegla Regla a evaluar.
     * @param respuesta Respuesta a comprobar con la regla.
     * @param generarRespuesta Indica si hay que generar la respuesta para la siguiente pregunta.
     * @return Datos de la respuesta a asignar.
     */
    private DatosAsignarRespuesta ComprobarRespuestaEnCascada( rowTable dtRegla, List<String> respuesta, boolean generarRespuesta )
    {
        DatosAsignarRespuesta datos = null;

        if( dtRegla == null )
            return datos;

        if( respuesta == null )
            return datos;

        if( respuesta.size() <= 0 )
            return datos;

        try
        {
            String opeComp = dtRegla.getString( "OperadorComparacion" ).trim();
            String valComp = dtRegla.getString( "ValorComparacion" ).trim();
            int numPregResp = dtRegla.getInt( "NumPregRespuesta" );

            // Parámetros con valores inválidos:
            if( opeComp.equals( "" ) || numPregResp <= 0 )
                return datos;
            // An empty comparison value is allowed only for the "Vacía" / "No Vacía" operators.
            if( valComp.equals( "" ) && ! (
                    opeComp.equals( "Vacía" ) || opeComp.equals( "VACÍA" )
                ||  opeComp.equals( "No Vacía" ) || opeComp.equals( "NO VACÍA" ) 
            ) )
                return datos;

            boolean comprobarRelacion = false;

            // Operators are matched as exact strings. The word operators accept only the two
            // spellings listed, and anything else leaves the rule unfired.
            if( opeComp.equals( "=" ) )
            {
                // "= NULL" also accepts an empty-string element, and "<>" below excludes both.
                if (valComp.equals("NULL")) {
                    if (ArrayContains(respuesta, valComp) || ArrayContains(respuesta, "")) {
                        comprobarRelacion = true;
                    }
                } else if (ArrayContains( respuesta, valComp ) )
                    comprobarRelacion = true;
            }
            else if( opeComp.equals( "<>" ) )
            {
                // "<>" starts true and any equal element makes it false, so it holds only when no
                // element matches.
                comprobarRelacion = true;
                if (valComp.equals("NULL")) {
                    if (ArrayContains(respuesta, valComp) || ArrayContains(respuesta, "")) {
                        comprobarRelacion = false;
                    }
                } else if (ArrayContains( respuesta, valComp ) )
                    comprobarRelacion = false;
            }
            else if( opeComp.equals( ">" ) )
            {
                // The rule fires if any element satisfies it. The comparison is numeric only when
                // both sides are numeric, otherwise it uses String.compareTo. For example, "10" >
                // "9" holds, but "10" > "9a" does not.
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp > dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) > 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( ">=" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp >= dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) >= 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "<" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp < dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) < 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "<=" ) )
            {
                for( String strResp : respuesta )
                {
                    if(_app.isNumeric(strResp) && _app.isNumeric( valComp ) )
                    {
                        Double dblResp = _app.ToDouble( strResp );
                        Double dblVal = _app.ToDouble( valComp );
                        if(dblResp <= dblVal )
                            comprobarRelacion = true;
                    }
                    else
                    {
                        if( strResp.compareTo( valComp ) <= 0 )
                            comprobarRelacion = true;
                    }
                }
            }
            else if( opeComp.equals( "Como" ) || opeComp.equals( "COMO" ) )
            {
                for( String strResp : respuesta )
                {
                    // Substring test, case-sensitive. "No Como" below holds only when no element
                    // contains the value.
                    if( strResp.indexOf( valComp ) >= 0 )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No Como" ) || opeComp.equals( "NO COMO" ) )
            {
                comprobarRelacion = true;
                for( String strResp : respuesta )
                {
                    if( strResp.indexOf(valComp) >= 0 )
                        comprobarRelacion = false;
                }
            }
            else if( opeComp.equals( "En" ) || opeComp.equals( "EN" ) )
            {
                // The pieces keep their spaces, so "A, B" yields " B".
                String[] arrValComp = valComp.split(",");
                for( String strResp : respuesta )
                {
                    if( ArrayContains( arrValComp, strResp ) )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No En" ) || opeComp.equals( "NO EN" ) )
            {
                comprobarRelacion = true;
                String[] arrValComp = valComp.split(",");
                for( String strResp : respuesta )
                {
                    if( ArrayContains(arrValComp, strResp) )
                        comprobarRelacion = false;
                }
            }
            else if( opeComp.equals( "Vacía" ) || opeComp.equals( "VACÍA" ) )
            {
                for( String strResp : respuesta )
                {
                    // This fires if any element is blank or "NULL", while "No Vacía" fires if any
                    // element is not. Both therefore fire for ["", "x"].
                    if( strResp.trim().equals( "" ) || strResp.toUpperCase().equals("NULL") )
                        comprobarRelacion = true;
                }
            }
            else if( opeComp.equals( "No Vacía" ) || opeComp.equals( "NO VACÍA" ) )
            {
                for( String strResp : respuesta )
                {
                    if( ! strResp.trim().equals( "" ) && ! strResp.toUpperCase().equals( "NULL" ) )
                        comprobarRelacion = true;
                }
            }

            // Se cumple la relación de comparación:
            if( comprobarRelacion )
            {
                String valResp = dtRegla.getString( "ValorRespuesta" ).trim();

                // La respuesta no puede ser vacía.
                if( valResp.equals( "" ) )
                    return datos;

                List<String> arResp = new ArrayList<String>();
                arResp.add( valResp );

                datos = new DatosAsignarRespuesta();
                datos.numPregResp = numPregResp;
                datos.respuesta = arResp;

                // The answer touches views, so it is applied on the UI thread. The caller still
                // gets datos back either way.
                if( generarRespuesta )
                {
                    Hilo_AsignarRespuestaPregunta hilo = new Hilo_AsignarRespuestaPregunta( numPregResp, arResp );
                    _form.runOnUiThread( hilo );
                }
            }
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.ComprobarRespuestaEnCascada.", e);
        }
        return datos;
    }

    /**
     * Lanza en un hilo aparte la comprobación de las preguntas con respuesta tipo fórmula.
     */
    public void ComprobarPreguntasFormulas()
    {
        ComprobarPreguntasFormulas( 0 );
    }

    /**
     * Lanza en un hilo aparte la comprobación de las preguntas con respuesta tipo fórmula.
     * @param nPregFormula Número de pregunta con fórmula.
     */
    public void ComprobarPreguntasFormulas( int nPregFormula )
    {
        try
        {
            Hilo_ComprobarPreguntasFormulas hilo = new Hilo_ComprobarPreguntasFormulas( nPregFormula );
            Thread hilo_Hilo_ComprobarPreguntasFormulas = new Thread(hilo);
            hilo_Hilo_ComprobarPreguntasFormulas.setName("ComprobarPreguntasFormulas");
            hilo_Hilo_ComprobarPreguntasFormulas.start();
        }
        catch( Exception e )
        {
            if( _app != null )
                _app.Log().LogError("Error ReglasCuestionarios.ComprobarPreguntasFormulas.", e);
        }
    }

    /**
     * Busca una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarPalabra( String texto, String palabra )
    {
        return BuscarPalabra(texto, palabra, 0);
    }

    /**
     * Busca una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @param posInicial Posición inicial de búsqueda.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarPalabra( String texto, String palabra, int posInicial )
    {
        texto = texto.toUpperCase(Locale.FRANCE);

        if( texto.equals( "" ) )
            return -1;

        if( palabra.equals( "" ) )
            return -1;

        String txtFuente;
        // The returned position counts from the start of the whole text. For example, with
        // posInicial 5, a word at 3 in the substring returns 8. A posInicial at or past the text
        // length gives -1.
        if( posInicial > 0 )
        {
            if( texto.length() <= posInicial )
                return -1;
            txtFuente = texto.substring( posInicial );
        }
        else
            txtFuente = texto;

        // The word must have whitespace on both sides, so it is never found at the very start or
        // end of the text. For example, "SI" in "A SI B" returns 2, but in "SI B" it returns -1.
        // The word goes into the pattern unescaped, so callers pass plain words.
        String patron = "[\\n\\r\\t\\s]" + palabra.toUpperCase( Locale.FRANCE ) + "[\\n\\r\\t\\s]";
        Pattern pat = Pattern.compile( patron );
        Matcher mat = pat.matcher( txtFuente );
        if( mat != null )
        {
            // Si exite la palabra.
            if( mat.find() )
            {
                int nPos = mat.start();
                if( nPos >= 0 )
                {
                    // mat.start() is the position of the leading whitespace. indexOf from there
                    // moves to the first letter of the word.
                    nPos = txtFuente.toUpperCase( Locale.FRANCE ).indexOf( palabra.toUpperCase( Locale.FRANCE ), nPos );
                }

                // Recalcula la posición:
                if( nPos >= 0 && posInicial > 0 )
                    nPos += posInicial;

                return nPos;
            }
        }
        return -1;
    }

    /**
     * Busca la última ocurrencia de una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarUltimaPalabra( String texto, String palabra )
    {
        return BuscarUltimaPalabra(texto, palabra, 0);
    }

    /**
     * Busca la última ocurrencia de una palabra en un texto.
     * @param texto Texto en el que buscar.
     * @param palabra Palabra a buscar.
     * @param posInicial posición inicial de búsqueda.
     * @return -1 o Posición de la palabra.
     */
    private int BuscarUltimaPalabra( String texto, String palabra, int posInicial )
    {
        texto = texto.toUpperCase( Locale.FRANCE );

        if( texto.equals( "" ) )
            return -1;

        if( palabra.equals( "" ) )
            return -1;

        String txtFuente;
        if( posInicial > 0 )
        {
            if( texto.length() <= posInicial )
                return -1;
            txtFuente = texto.substring( posInicial );
        }
        else
            txtFuente = texto;

        int nPosFound = -1;
        String patron = "[\\n\\r\\t\\s]" + palabra.toUpperCase( Locale.FRANCE ) + "[\\n\\r\\t\\s]";
        Pattern pat = Pattern.compile( patron );
        Matcher mat = pat.matcher( txtFuente );
        if( mat != null )
        {
            // Obtiene todas las ocurrencias de la palabra:
            while( mat.find() )
            {
                // Each match overwrites the previous one, so the last survives, or -1 if there is
                // none.
                nPosFound = mat.start();
                if( nPosFound >= 0 )
                {
                    nPosFound = txtFuente.toUpperCase( Locale.FRANCE ).indexOf( palabra.toUpperCase( Locale.FRANCE ), nPosFound );
                }

                // Recalcula la posición:
                if( nPosFound >= 0 && posInicial > 0 )
                    nPosFound += posInicial;
            }
        }

        return nPosFound;
    }

}
