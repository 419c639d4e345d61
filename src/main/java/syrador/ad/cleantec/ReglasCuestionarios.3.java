package syrador.ad.cleantec;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/** Motor de reglas para los cuestionarios.
 *
 */
@SuppressWarnings({"WeakerAccess", "Convert2Diamond"})
public class ReglasCuestionarios {

    private CleanTECApp _app = null;
    private Activity _form = null;

    private List<rowTable> _dtPreguntas = null;
    private List<rowTable> _dtVisibilidad = null;
    private List<rowTable> _dtGrupos = null;
    private List<rowTable> _dtObligatoriedad = null;
    private SparseArray<List<rowTable>> _arrayCondiciones = new SparseArray<List<rowTable>>();
    private SparseArray<List<rowTable>> _arrayCondcOblig = new SparseArray<List<rowTable>>();

    // The view id of a question's layout is this prefix plus its number, so question 12 is 4004012
    // and its help layout is 4104012. The two prefixes are 100000 apart, so question numbers must
    // stay below 100000 or their ids run into the help range.
    private int _prefixLyPreg = 4004000;
    private int _prefixLyPregLAyud = 4104000;
    // The id of a group's layout is this prefix plus the group number, so group 5 is 7007005.
    private int _prefixLyGpr = 7007000;

    // Runnable that sets the name label of a group. It is posted with runOnUiThread because it
    // touches views. If the label is not on the form, nothing happens.
    private class Hilo_CambiarNombreGrupo implements Runnable {
        private int _nGrupo;
        private String _nNombre;

        public Hilo_CambiarNombreGrupo(int nGrupo, String nombre) {
            _nGrupo = nGrupo;
            _nNombre = nombre;
        }

        public void run() {
            TextView lb = (TextView) _form.findViewById( _prefixLbGpr + _nGrupo );
            if ( lb != null )
                lb.setText( _nNombre );
        }
    }

    // Runnable that puts AsignarRespuestaPregunta on the UI thread.
    private class Hilo_AsignarRespuestaPregunta implements Runnable {
        private int _nPreg;
        private List<String> _respuesta;

        public Hilo_AsignarRespuestaPregunta(int nPreg, List<String> respuesta) {
            _nPreg = nPreg;
            _respuesta = respuesta;
        }

        public void run() {
            AsignarRespuestaPregunta( _nPreg, _respuesta );
        }
    }

    //--------------------------------------------------------------------------------
    /** Mostrar u ocultar las preguntas de un grupo.
     * @param nGrupo Grupo.
     * @param mostrar   Indicación de mostrar u ocultar.
     * @param incluirAnidados   Indicación de procesar también los subgrupos anidados.
     */
    public void MostrarOcultarGrupo( int nGrupo, boolean mostrar, boolean incluirAnidados ) {
        // Group numbers of 0 or less are ignored. Any exception below is logged and the form is
        // left as far as it got.
        if ( nGrupo <= 0 )
            return;

        try { //G1 Inicio

            if ( _dtGrupos == null )
                return;

            rowTable rowGrupo = null;
            // The first row with a matching NumeroGrupo is used.
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }

            if ( rowGrupo == null )
                return;

            // Comprobar si tiene grupos hijos anidados
            boolean grupoTieneSubgrupos = false;
            if ( nGrupo > 0 && _dtGrupos != null ) {
                for ( rowTable row : _dtGrupos ) {
                    if ( row.getInt( "NumeroGrupoPadre" ) == nGrupo ) {
                        grupoTieneSubgrupos = true;
                        break;
                    }
                }
            }

            // The hidden flag is stored as the text "0" or "1". PreguntaGrupoVisible and the show
            // branch below read it back with getInt and compare it to 1.
            if ( mostrar ) {
                rowGrupo.setString( "PreguntasOcultas", "0" );
            } else {    //ocultar
                rowGrupo.setString( "PreguntasOcultas", "1" );
            }

            int nPregunta_M;  // Número de la pregunta maestra del grupo
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );

            List<Integer> lstPreguntas = new ArrayList<Integer>();

            // The master question is never collected, so showing or hiding a group never changes
            // the master question's visibility.
            for ( rowTable rowPreg : _dtPreguntas ) {
                // With nested processing, questions are collected by parent group. When showing, a
                // question whose own group is flagged hidden is left out, so a hidden subgroup
                // stays hidden when its parent is shown.
                if ( incluirAnidados || grupoTieneSubgrupos ) {
                    // Si es el grupo padre o el propio mostrar/ocultar
                    if ( rowPreg.getInt( "NumeroGrupoPadre" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        boolean preguntaGrupoVisible = true;
                        if ( mostrar ) {
                            for ( rowTable rowGpr : _dtGrupos ) {
                                if ( rowGpr.getInt( "NumeroGrupo" ) == rowPreg.getInt( "NumeroGrupo" ) ) {
                                    if ( rowGpr.getInt( "PreguntasOcultas" ) == 1 )
                                        preguntaGrupoVisible = false;
                                    break;
                                }
                            }
                        }
                        if ( preguntaGrupoVisible )
                            lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    } else if ( rowPreg.getInt( "NumeroGrupo" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    }
                } else {
                    if ( rowPreg.getInt( "NumeroGrupo" ) == nGrupo && rowPreg.getInt( "NumeroPregunta" ) != nPregunta_M ) {
                        lstPreguntas.add( rowPreg.getInt( "NumeroPregunta" ) );
                    }
                }
            }

            //G2 Mostrar u ocultar las preguntas del grupo
            for ( int nPreg : lstPreguntas ) {
                final LinearLayout lyPregunta = (LinearLayout) _form.findViewById( _prefixLyPreg + nPreg );
                final LinearLayout lyPreguntaAyuda = (LinearLayout) _form.findViewById( _prefixLyPregLAyud + nPreg );

                // A question without a layout on the form is skipped. Its help layout is changed
                // only if it exists.
                if ( lyPregunta != null ) { //G3
                    if ( mostrar ) {
                        //MOSTRAR
                        if ( lyPregunta.getVisibility() != LinearLayout.VISIBLE ) {
                            //Aquí no hay nada.
                        }
                        lyPregunta.setVisibility( LinearLayout.VISIBLE );
                        if ( lyPreguntaAyuda != null )
                            lyPreguntaAyuda.setVisibility( LinearLayout.VISIBLE );

                        //Habilitar las demás preguntas por si están afectadas por alguna condición
                        ComprobarVisibilidadPregunta( nPreg, false, true );

                    } else {
                        //OCULTAR
                        lyPregunta.setVisibility( LinearLayout.GONE );
                        if ( lyPreguntaAyuda != null )
                            lyPreguntaAyuda.setVisibility( LinearLayout.GONE );
                    }
                } //G3 fin
            }
            //G2 Fin

            if ( incluirAnidados || grupoTieneSubgrupos ) {
                //Grupos - Revisa si se debe mostrar el grupo
                List<Integer> lstGrpsHijos = new ArrayList<Integer>();
                for ( rowTable rowGrp : _dtGrupos ) {
                    if ( rowGrp.getInt( "NumeroGrupoPadre" ) == nGrupo ) {
                        lstGrpsHijos.add( rowGrp.getInt( "NumeroGrupo" ) );
                    }

                    for ( int nGPadre : lstGrpsHijos ) {

                        final LinearLayout lyFantasmaG = (LinearLayout) _form.findViewById( _prefixLyGpr + nGPadre );
                        if ( lyFantasmaG != null ) {
                            if ( mostrar ) {
                                // When showing, a group layout tagged with "1" stays hidden. A
                                // missing tag, or a tag that is not a String, lets it be shown.
                                // Hiding ignores the tag.
                                Object obOcultar = lyFantasmaG.getTag( R.id.TAG_VISB_GRUP_ID );
                                if ( obOcultar != null && obOcultar instanceof String ) {    //Visiblidad. Ocultar grupo completo
                                    String strOcultar = (String) obOcultar;
                                    if ( strOcultar.equals( "1" ) ) {
                                        //Permanece oculto
                                    } else {
                                        lyFantasmaG.setVisibility( LinearLayout.VISIBLE );
                                    }
                                } else {
                                    lyFantasmaG.setVisibility( LinearLayout.VISIBLE );
                                }
                            } else {
                                lyFantasmaG.setVisibility( LinearLayout.GONE );
                            }
                        }
                    }
                }
            }
        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.MostrarOcultarGrupo.", ex );
        }   //G1 Fin
    }

    //--------------------------------------------------------------------------------
    /** Cambiar el mostrar el nombre de un grupo incluyendo como sufijo la respuesta de una pregunta.
     * @param nGrupo Grupo
     * @param respuesta Valores de la respuesta
     */
    public void CambiarNombreGrupo( int nGrupo, List<String> respuesta ) {

        try { //G1 Inicio

            // Group numbers of 0 or less, or a missing group table, change nothing. An unknown
            // group returns before anything is posted.
            if ( nGrupo <= 0 )
                return;
            if ( _dtGrupos == null )
                return;

            String valor = "";
            if ( respuesta != null ) {
                // Which answer element is used depends on the list size: with 2 elements it takes
                // index 1, with 3 or more it takes index 2, with 1 it takes index 0. For example,
                // ["3","Norte"] and ["3","A","Norte"] both give "Norte".
                if ( respuesta.size() == 2 ) {
                    valor = respuesta.get( 1 );
                } else if ( respuesta.size() > 2 ) {
                    valor = respuesta.get( 2 );
                } else if ( respuesta.size() > 0 ) {
                    valor = respuesta.get( 0 );
                }
            }
            // The literal text "NULL" counts as no answer, so the group keeps its bare name.
            if ( valor.compareTo( "NULL" ) == 0 ) {
                valor = "";
            }

            String nombreAFijar = null;
            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    String nombreG = rowGrupo.getString( "Grupo" );
                    // With a value, group "Zona" and answer "Norte" become "Zona - Norte". With an
                    // empty value only the stored group name is shown.
                    if ( valor != null && valor.length() > 0 ) {
                        String cResp = valor;

                        if ( cResp != null )
                            nombreG += " - " + cResp;
                    }
                    nombreAFijar = nombreG;
                    break;
                }
            }

            if ( rowGrupo == null )
                return;

            // The label changes on the UI thread because this method may be called from the worker
            // threads started in AplicarVisibilidad2.
            Hilo_CambiarNombreGrupo cGrupo = new Hilo_CambiarNombreGrupo( nGrupo, nombreAFijar );
            _form.runOnUiThread( cGrupo );

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.CambiarNombreGrupo.", ex );
        }

    }

    //--------------------------------------------------------------------------------
    /* Devuelve las condiciones de visibilidad para una pregunta. */
    //--------------------------------------------------------------------------------
    private List<rowTable> GetCondicionesVisibilidad( int nPregunta ) {

        // The cached list is returned as is, so every caller shares it. Changing it changes the
        // cached conditions for that question.
        List<rowTable> dtCondicion = new ArrayList<rowTable>();

        if ( _arrayCondiciones != null ) {
            if ( _arrayCondiciones.indexOfKey( nPregunta ) >= 0 ) { // get a value by key
                return _arrayCondiciones.get( nPregunta );
            } else {
                return dtCondicion;
            }
        }

        if ( _dtVisibilidad == null ) {
            return dtCondicion;
        }
        if ( _dtVisibilidad.size() <= 0 ) {
            return dtCondicion;
        }
        if ( nPregunta <= 0 ) {
            return dtCondicion;
        }

        if ( _dtVisibilidad != null ) {
            for ( rowTable row : _dtVisibilidad ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    dtCondicion.add( row );
                }
            }
        }

        if ( _arrayCondiciones != null ) {
            // An empty result is cached too, so later calls for that question skip the scan. The
            // early returns above hand out empty lists without caching them.
            _arrayCondiciones.put( nPregunta, dtCondicion );
        }

        return dtCondicion;

    }

    //--------------------------------------------------------------------------------
    /* Devuelve las condiciones de obligatoriedad para una pregunta. */
    //--------------------------------------------------------------------------------
    private List<rowTable> GetCondicionesObligatoriedad( int nPregunta ) {

        // The mandatory-rule cache follows the same rules as the visibility cache: the shared list
        // is returned, and empty results are cached.
        List<rowTable> dtCondicion = new ArrayList<rowTable>();

        if ( _arrayCondcOblig != null ) {
            if ( _arrayCondcOblig.indexOfKey( nPregunta ) >= 0 ) {  // get a value by key
                return _arrayCondcOblig.get( nPregunta );
            } else {
                return dtCondicion;
            }
        }

        if ( _dtObligatoriedad == null ) {
            return dtCondicion;
        }
        if ( _dtObligatoriedad.size() <= 0 ) {
            return dtCondicion;
        }
        if ( nPregunta <= 0 ) {
            return dtCondicion;
        }

        if ( _dtObligatoriedad != null ) {
            for ( rowTable row : _dtObligatoriedad ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    dtCondicion.add( row );
                }
            }
        }

        if ( _arrayCondcOblig != null ) {
            _arrayCondcOblig.put( nPregunta, dtCondicion );
        }

        return dtCondicion;

    }

    /** Aplicar las condiciones de visibilidad y obligatoriedad en todas las preguntas del cuestionario en función
     * de las respuestas de las preguntas de tipo lista. */
    public void AplicarVisibilidad2( List<Integer> nPreguntasCambios ) {
        // The public entry point always starts at depth 0.
        AplicarVisibilidad2( nPreguntasCambios, 0 );
    }

    /** Aplicar las condiciones de visibilidad y obligatoriedad en todas las preguntas del cuestionario en función
     * de las respuestas de las preguntas de tipo lista. */
    public void AplicarVisibilidad2( List<Integer> nPreguntasCambios, int nDepth ) {

        try {
            // Visibility and mandatory rules each run on their own thread, and only when their
            // table has rows. Both threads start at once, so the call returns before either
            // finishes. Both threads get the same list instance, so the caller must not change
            // nPreguntasCambios afterwards.
            if ( _dtVisibilidad != null && _dtVisibilidad.size() > 0 ) {
                Hilo_AplicarVisibilidad2 cVisibilidad = new Hilo_AplicarVisibilidad2( nPreguntasCambios, nDepth );
                Thread thVisibilidad = new Thread( cVisibilidad );
                thVisibilidad.setName( "AplicarVisibilidad2" );
                thVisibilidad.start();
            }
            if ( _dtObligatoriedad != null && _dtObligatoriedad.size() > 0 ) {
                Hilo_Obligatoriedad2 cObligatoriedad = new Hilo_Obligatoriedad2( nPreguntasCambios, nDepth );
                Thread thObligatoriedad = new Thread( cObligatoriedad );
                thObligatoriedad.setName( "AplicarObligatoriedad2" );
                thObligatoriedad.start();
            }
        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.AplicarVisibilidad2.", ex );
        }
    }
    //--------------------------------------------------------------------------------
    //En las reglas de visibilidad y obligatoriedad hay que tener en cuenta las preguntas invisibles
    //de un grupo
    private boolean PreguntaGrupoVisible( int nPregunta ) {

        // Any missing data, unknown question or group, or exception counts as visible. Only a
        // non-master question in a group whose PreguntasOcultas flag is 1 returns false.
        try {
            if ( nPregunta <= 0 ) {
                return true;
            }
            if ( _dtGrupos == null ) {
                return true;
            }
            if ( _dtPreguntas == null ) {
                return true;
            }

            rowTable rowPreg = null;
            rowPreg = getRowPregunta( nPregunta );

            if ( rowPreg == null ) {
                return true;
            }

            int nGrupo = 0;
            nGrupo = rowPreg.getInt( "NumeroGrupo" );

            if ( nGrupo <= 0 ) {
                return true;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return true;
            }

            int nPregunta_M = 0;    //Es la pregunta maestra
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );
            // The master question counts as visible even when its group is flagged hidden.
            if ( nPregunta_M == nPregunta ) {    //Es la pregunta maestra del grupo, esta siempre es visible
                return true;
            }

            int grupoOculto = 0;    //Obtener si el grupo está marcado como oculto
            grupoOculto = rowGrupo.getInt( "PreguntasOcultas" );
            if ( grupoOculto == 1 ) {    //El grupo está marcado como ocultado
                return false;
            }

            return true;

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.PreguntaGrupoVisible.", ex );
        }

        return true;
    }
    //--------------------------------------------------------------------------------
    //Retorna verdadero si la pregunta es la pregunta maestra de su grupo
    private boolean EsPreguntaMaestra( int nPregunta ) {

        // Missing tables, an unknown question, a question with no group or an exception all give
        // false.
        try {

            if ( nPregunta <= 0 ) {
                return false;
            }
            if ( _dtGrupos == null ) {
                return false;
            }
            if ( _dtPreguntas == null ) {
                return false;
            }

            rowTable rowPreg = null;

            //------------------------
            //Obtener el grupo de la pregunta
            int nGrupo = 0;
            for ( rowTable row : _dtPreguntas ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    rowPreg = row;
                    nGrupo = rowPreg.getInt( "NumeroGrupo" );
                    break;
                }
            }
            if ( nGrupo <= 0 ) {
                return false;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return false;
            }

            //------------------------
            //Obtener si la pregunta es la maestra del grupo
            int nPregunta_M = 0;    //Es la pregunta maestra
            nPregunta_M = rowGrupo.getInt( "PreguntaMaestra" );

            if ( nPregunta_M == nPregunta ) {
                return true;
            } else {
                return false;
            }

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.EsPreguntaMaestra.", ex );
        }

        return false;
    }

    //--------------------------------------------------------------------------------
    //Retorna el Número de grupo si la pregunta establece el nombre de su grupo
    private int EsPreguntaModificaNombreGrupo( int nPregunta ) {

        // Returns the group number only when the question exists, has a group above 0, has
        // EstableceNombreGrupo above 0, and that group has a row. Otherwise it returns 0.
        try {

            if ( nPregunta <= 0 ) {
                return 0;
            }
            if ( _dtGrupos == null ) {
                return 0;
            }
            if ( _dtPreguntas == null ) {
                return 0;
            }

            rowTable rowPreg = null;
            int modNombGr = 0;

            //------------------------
            //Obtener el grupo de la pregunta
            int nGrupo = 0;

            for ( rowTable row : _dtPreguntas ) {
                if ( row.getInt( "NumeroPregunta" ) == nPregunta ) {
                    rowPreg = row;
                    nGrupo = rowPreg.getInt( "NumeroGrupo" );
                    modNombGr = rowPreg.getInt( "EstableceNombreGrupo" );
                    break;
                }
            }
            if ( nGrupo <= 0 ) {
                return 0;
            }

            if ( modNombGr <= 0 ) {
                return 0;
            }

            rowTable rowGrupo = null;
            for ( rowTable row : _dtGrupos ) {
                if ( row.getInt( "NumeroGrupo" ) == nGrupo ) {
                    rowGrupo = row;
                    break;
                }
            }
            if ( rowGrupo == null ) {
                return 0;
            }

            return nGrupo;

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.EsPreguntaModificaNombreGrupo.", ex );
        }

        return 0;
    }

    //--------------------------------------------------------------------------------
    //Asigna la respuesta dada a un pregunta a las demás preguntas con el mismo tipo y grupo.
    private void AsignarRespuestaMaestra( int nPregunta, List<String> respuesta ) {

        // A null or empty answer, or a question that has no row or no group, changes nothing.
        try {
            if ( nPregunta <= 0 ) {
                return;
            }
            if ( _dtGrupos == null ) {
                return;
            }
            if ( respuesta == null ) {
                return;
            }
            if ( respuesta.size() <= 0 ) {
                return;
            }

            rowTable rowPreg = null;
            int nGrupo = 0;

            rowPreg = getRowPregunta( nPregunta );
            if ( rowPreg != null ) {
                nGrupo = rowPreg.getInt( "NumeroGrupo" );
            }

            if ( rowPreg == null || nGrupo <= 0 ) {
                return;
            }
            int tipoP = rowPreg.getInt( "TipoPregunta" );

            //Preguntas del mismo grupo y tipo
            List<Integer> lstPregunta = new ArrayList<Integer>();

            for ( rowTable rowP : _dtPreguntas ) {
                // Targets are the other questions with the same TipoPregunta and NumeroGrupo. The
                // source question itself is excluded.
                if ( rowP.getInt( "NumeroPregunta" ) != nPregunta && rowP.getInt( "TipoPregunta" ) == tipoP && rowP.getInt( "NumeroGrupo" ) == nGrupo ) {
                    lstPregunta.add( rowP.getInt( "NumeroPregunta" ) );
                }
            }

            // Each target is posted to the UI thread on its own, and all of them get the same
            // answer list instance. The list must not be changed after this call.
            for ( int nPreg : lstPregunta ) {
                Hilo_AsignarRespuestaPregunta cAsigPreg = new Hilo_AsignarRespuestaPregunta( nPreg, respuesta );
                _form.runOnUiThread( cAsigPreg );
            }

        } catch ( Exception ex ) {
            if ( _app != null )
                _app.Log().LogError( "Error ReglasCuestionarios.AsignarRespuestaMaestra.", ex );
        }
    }
}
