package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;

import ch.poole.android.checkbox.IndeterminateCheckBox;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Questionnaires: a clocking questionnaire read from the local tables, shown and answered on
 * ActivityResponderCuestionario, with the rules of ReglasCuestionarios applied as answers change.
 */
@RunWith(RobolectricTestRunner.class)
public class CuestionariosTest {
  private static final int CUEST = 7;
  private static final int ID_FICHAJE = 5;
  private static final int ED = Cuestionarios._prefixEd;
  private static final int LY_PREG = 4004000;

  private CleanTECApp app;

  @Before
  public void setUp() {
    app = CoreTestSupport.iniciar();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.DBVersion(true);
    // question number, type, text, mandatory, formula
    pregunta(1, 2, "Nombre", 1, "");
    pregunta(2, 6, "Cantidad", 0, "");
    pregunta(3, 7, "Precio", 0, "");
    pregunta(4, 7, "Total", 0, "RESPUESTA(2) * RESPUESTA(3)");
    pregunta(5, 0, "Incidencia", 0, "");
    pregunta(6, 12, "Detalle", 0, "");
    pregunta(7, 8, "Estado", 0, "");
    pregunta(8, 2, "Accion", 0, "");
    pregunta(9, 3, "Fecha", 0, "");
    pregunta(10, 5, "Hora", 0, "");
    pregunta(11, 1, "Revisado", 0, "");
    sql("UPDATE Cuestionarios_Preguntas SET ImagenOpcional = 1, ComentarioOpcional = 1 WHERE NumeroPregunta = 5");
    sql("INSERT INTO Cuestionarios_Opciones (CodigoCuestionario, NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion, Orden)"
        + " VALUES (" + CUEST + ", 7, 1, 'OK', 'Correcto', 1)");
    sql("INSERT INTO Cuestionarios_Opciones (CodigoCuestionario, NumeroPregunta, NumeroOpcion, Codigo, TextoOpcion, Orden)"
        + " VALUES (" + CUEST + ", 7, 2, 'KO', 'Averiado', 2)");
    // question 6 is shown only when question 1 has a value
    sql("INSERT INTO Cuestionarios_Visibilidad (CodigoCuestionario, NumeroPregunta, NumeroCondicion, NumPregComp,"
        + " OperadorLogico, OperadorComparacion, ValorComparacion) VALUES (" + CUEST + ", 6, 1, 1, 'Y', 'No Vacía', '')");
    // answering KO to question 7 answers question 8
    sql("INSERT INTO Cuestionarios_RespuestasCascada (CodigoCuestionario, NumeroPregunta, NumeroCondicion,"
        + " OperadorComparacion, ValorComparacion, NumPregRespuesta, ValorRespuesta) VALUES (" + CUEST + ", 7, 1, '=', 'KO', 8, 'Revisar')");
  }

  private void pregunta(int num, int tipo, String texto, int obligatoria, String formula) {
    sql("INSERT INTO Cuestionarios_Preguntas (CodigoCuestionario, NumeroPregunta, Codigo, Pregunta, TipoPregunta,"
        + " Respuesta, Obligatoria, Orden, FormulaRespuesta) VALUES (" + CUEST + ", " + num + ", 'P" + num + "', '"
        + texto + "', " + tipo + ", '', " + obligatoria + ", " + num + ", '" + formula + "')");
  }

  private void sql(String s) {
    try {
      app.dbHelp().ExecuteNonQuery(s);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private ActivityController<ActivityResponderCuestionario> abrir() {
    Intent i = new Intent(app, ActivityResponderCuestionario.class)
        .putExtra("CodigoCuestionario", CUEST).putExtra("IdFichaje", ID_FICHAJE);
    ActivityController<ActivityResponderCuestionario> c =
        Robolectric.buildActivity(ActivityResponderCuestionario.class, i).setup();
    esperar(() -> false, 600);
    return c;
  }

  /** Runs the main looper until cond holds (the rules work on threads that post back). */
  private static void esperar(BooleanSupplier cond, long ms) {
    long fin = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      if (cond.getAsBoolean()) return;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    } while (System.currentTimeMillis() < fin);
  }

  @Test
  public void loadsTheQuestionnaireFromTheLocalTablesWithAControlPerType() {
    ActivityResponderCuestionario a = abrir().get();
    assertEquals(11, app.dtCuest().numPreguntasCargadas());
    assertTrue(a.findViewById(ED + 1) instanceof EditText);
    assertTrue(a.findViewById(ED + 2) instanceof EditText);
    assertTrue(a.findViewById(ED + 5) instanceof CheckBox);
    assertTrue(a.findViewById(ED + 6) instanceof EditText);
    assertTrue(a.findViewById(ED + 7) instanceof Spinner);
    assertTrue(a.findViewById(ED + 9) instanceof Button);
    assertTrue(a.findViewById(ED + 11) instanceof IndeterminateCheckBox);
    assertEquals(3, ((Spinner) a.findViewById(ED + 7)).getCount());
    // photo and comment buttons of question 5
    assertTrue(a.findViewById(9009000 + 5) instanceof ImageButton);
    assertTrue(a.findViewById(6006000 + 5) instanceof ImageButton);
    assertFalse(a.isFinishing());
  }

  @Test
  public void aServicesQuestionnaireIsCheckedAndItsAnswersTaken() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout ly = new LinearLayout(a);
    a.setContentView(ly);
    ObjTarea tarea = new ObjTarea();
    tarea.CodCuestionario = CUEST;
    assertEquals(CUEST, app.dtCuest().CargarCuestionario(a, tarea, ly));
    esperar(() -> false, 300);
    assertTrue(ly.findViewById(ED + 11) instanceof IndeterminateCheckBox);
    assertFalse(app.dtCuest().ComprobarCuestionario(a, tarea).equals(""));

    ((EditText) ly.findViewById(ED + 1)).setText("Ana");
    ((CheckBox) ly.findViewById(ED + 5)).setChecked(true);
    assertEquals("", app.dtCuest().ComprobarCuestionario(a, tarea));
    assertTrue(app.dtCuest().GuardarCuestionario(a, tarea));
    String nombre = null;
    String incidencia = null;
    for (ObjTareaRespuesta r : tarea.Respuestas) {
      if (r.NumPregunta == 1) nombre = r.Respuesta;
      if (r.NumPregunta == 5) incidencia = r.Respuesta;
    }
    assertEquals("Ana", nombre);
    assertNotNull(incidencia);
  }

  @Test
  public void aGroupShownCollapsedOpensWithItsButton() {
    sql("INSERT INTO Cuestionarios_Grupos (CodigoCuestionario, NumeroGrupo, Grupo, MostrarOcultar, PreguntasOcultas, Orden)"
        + " VALUES (" + CUEST + ", 1, 'Material', 1, 1, 1)");
    pregunta(12, 2, "Marca", 0, "");
    sql("UPDATE Cuestionarios_Preguntas SET IdGrupo = 1 WHERE NumeroPregunta = 12");
    ActivityResponderCuestionario a = abrir().get();
    View linea12 = a.findViewById(LY_PREG + 12);
    assertEquals(View.GONE, linea12.getVisibility());
    a.findViewById(5005000 + 1).performClick();
    esperar(() -> linea12.getVisibility() == View.VISIBLE, 10000);
    assertEquals(View.VISIBLE, linea12.getVisibility());
  }

  @Test
  public void aQuestionIsShownOnlyWhenAnotherHasAValue() {
    ActivityResponderCuestionario a = abrir().get();
    View linea6 = a.findViewById(LY_PREG + 6);
    assertEquals(View.GONE, linea6.getVisibility());
    ((EditText) a.findViewById(ED + 1)).setText("Ana");
    esperar(() -> linea6.getVisibility() == View.VISIBLE, 10000);
    assertEquals(View.VISIBLE, linea6.getVisibility());
    ((EditText) a.findViewById(ED + 1)).setText("");
    esperar(() -> linea6.getVisibility() == View.GONE, 10000);
    assertEquals(View.GONE, linea6.getVisibility());
  }

  /** True when none of the rules' own threads (started per edit) is still running. */
  private static boolean reglasQuietas() {
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t.isAlive() && t.getName().matches("(pregunta_|Comprobar|Aplicar|Cargar).*")) return false;
    return true;
  }

  @Test
  public void aFormulaAnswersFromOtherAnswers() {
    multiplicarEnLaFormula(abrir().get());
  }

  /** Answers 3 and 2.5 to Cantidad and Precio, and checks that Total, their product by its formula, gives 7.5. */
  private static void multiplicarEnLaFormula(ActivityResponderCuestionario a) {
    EditText total = a.findViewById(ED + 4);
    ((EditText) a.findViewById(ED + 2)).setText("3");
    // Each edit is handled on its own threads, which store the answer and recompute the formula.
    // Two edits in the same instant race there (a user's never come that close), so the first
    // is let settle before the second.
    esperar(CuestionariosTest::reglasQuietas, 10000);
    ((EditText) a.findViewById(ED + 3)).setText("2.5");
    esperar(() -> total.getText().toString().equals("7.5"), 10000);
    assertEquals("7.5", total.getText().toString());
  }

  @Test
  public void anAnswerCascadesIntoAnotherQuestion() {
    ActivityResponderCuestionario a = abrir().get();
    Spinner estado = a.findViewById(ED + 7);
    EditText accion = a.findViewById(ED + 8);
    estado.setSelection(2); // KO
    esperar(() -> accion.getText().toString().equals("Revisar"), 10000);
    assertEquals("Revisar", accion.getText().toString());
  }

  @Test
  public void savingIsRefusedWhileARequiredAnswerIsEmptyAndThenStoresTheAnswers() throws Exception {
    ActivityResponderCuestionario a = abrir().get();
    a.findViewById(R.id.btGuardar).performClick();
    esperar(() -> false, 300);
    assertNull(app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas WHERE IdFichaje = "
        + ID_FICHAJE + " HAVING COUNT(*) > 0"));
    assertFalse(a.isFinishing());

    ((EditText) a.findViewById(ED + 1)).setText("Ana");
    esperar(() -> false, 300);
    a.findViewById(R.id.btGuardar).performClick();
    esperar(() -> a.isFinishing(), 3000);
    assertEquals("Ana", app.dbHelp().ExecuteScalar_String("SELECT Respuesta FROM PDA_FichajeEmpleado_Respuestas"
        + " WHERE IdFichaje = " + ID_FICHAJE + " AND CodigoCuestionario = " + CUEST + " AND NumeroPregunta = 1"));
  }

  @Test
  public void leavingWithBackBeforeTheAutoSaveKeepsTheAnswersUnsaved() throws Exception {
    Intent i = new Intent(app, ActivityResponderCuestionario.class)
        .putExtra("CodigoCuestionario", CUEST).putExtra("IdFichaje", ID_FICHAJE).putExtra("GuardarAuto", 1);
    ActivityResponderCuestionario a = Robolectric.buildActivity(ActivityResponderCuestionario.class, i).setup().get();
    esperar(() -> false, 600);
    ((EditText) a.findViewById(ED + 1)).setText("Ana");
    esperar(CuestionariosTest::reglasQuietas, 10000);
    a.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(a.isFinishing());
    // the auto-save waits 8 s per question plus 6 s: 11 questions give 94 s
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(100));
    assertNull(app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas WHERE IdFichaje = "
        + ID_FICHAJE + " HAVING COUNT(*) > 0"));
  }

  @Test
  public void anImageChosenFromTheGalleryIsSavedToTheAppsOwnFileLeavingTheUsersFileAsItIs() throws Exception {
    app.dbFunc().GuardarParametro(SqlKeys.wsad_maxsize_image, "1");
    java.io.File galeria = CoreTestSupport.imagenDeGaleria("DCIM/foto.jpg");
    byte[] original = java.nio.file.Files.readAllBytes(galeria.toPath());

    ActivityResponderCuestionario a = abrir().get();
    ((EditText) a.findViewById(ED + 1)).setText("Ana");
    esperar(CuestionariosTest::reglasQuietas, 10000);
    a.findViewById(9009000 + 5).performClick();
    a.onActivityResult(41001, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(galeria)));
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btFlGuardar).performClick();
    a.findViewById(R.id.btGuardar).performClick();
    esperar(() -> a.isFinishing(), 3000);

    assertTrue("the user's file is unchanged", java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(galeria.toPath())));
    String ruta = app.dbHelp().ExecuteScalar_String("SELECT RutaFichero FROM PDA_FichajeEmpleado_Ficheros WHERE IdFichaje = " + ID_FICHAJE);
    assertTrue(ruta, ruta.startsWith(app.CarpetaCapturas() + "/"));
    assertTrue(new java.io.File(ruta).exists());
  }

  @Test
  public void aMissingAnswerIsFoundPastAnImageQuestionThatDoesNotApply() {
    pregunta(12, 0, "Foto", 0, "");
    sql("UPDATE Cuestionarios_Preguntas SET ImagenObligatoria = 1, ImagenOpcional = 1, Orden = 0 WHERE NumeroPregunta = 12");
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout ly = new LinearLayout(a);
    a.setContentView(ly);
    ObjTarea tarea = new ObjTarea();
    tarea.CodCuestionario = CUEST;
    ObjTareaRespuesta noAplica = new ObjTareaRespuesta();
    noAplica.CodCuestionario = CUEST;
    noAplica.NumPregunta = 12;
    noAplica.NoAplica = true;
    tarea.Respuestas.add(noAplica);
    app.dtCuest().CargarCuestionario(a, tarea, ly);
    esperar(() -> false, 300);
    assertNull(a.findViewById(LY_PREG + 12));
    assertTrue(app.dtCuest().ComprobarCuestionario(a, tarea).contains("Nombre"));
  }

  @Test
  public void aMasterDateIsCopiedToTheOtherDatesOfItsGroup() {
    sql("INSERT INTO Cuestionarios_Grupos (CodigoCuestionario, NumeroGrupo, Grupo, PreguntaMaestra, MostrarOcultar, PreguntasOcultas, Orden)"
        + " VALUES (" + CUEST + ", 1, 'Visita', 12, 0, 0, 1)");
    pregunta(12, 3, "Inicio", 0, "");
    pregunta(13, 3, "Fin", 0, "");
    sql("UPDATE Cuestionarios_Preguntas SET IdGrupo = 1 WHERE NumeroPregunta IN (12, 13)");
    ActivityResponderCuestionario a = abrir().get();
    Button fin = a.findViewById(ED + 13);
    ((Button) a.findViewById(ED + 12)).setText("15/03/2024");
    esperar(() -> fin.getText().toString().equals("15/03/2024"), 10000);
    assertEquals("15/03/2024", fin.getText().toString());
  }

  @Test
  public void formulasAreRecalculatedAfterAnAnswerThatNoCascadeRuleMatches() {
    ActivityResponderCuestionario a = abrir().get();
    ((Spinner) a.findViewById(ED + 7)).setSelection(1); // OK, no rule for it
    esperar(CuestionariosTest::reglasQuietas, 10000);
    multiplicarEnLaFormula(a);
  }

  @Test
  public void checkingAGroupWithAutoCollapseClosesTheOtherGroupsAndKeepsItOpen() {
    app.dbFunc().GuardarParametro(SqlKeys.Term_AutoComprimirGrupos, "1");
    for (int g = 1; g <= 3; g++) {
      sql("INSERT INTO Cuestionarios_Grupos (CodigoCuestionario, NumeroGrupo, Grupo, MostrarOcultar, PreguntasOcultas, Orden)"
          + " VALUES (" + CUEST + ", " + g + ", 'Grupo " + g + "', 1, " + (g == 1 ? 1 : 0) + ", " + g + ")");
      pregunta(11 + g, 2, "Marca " + g, 0, "");
      sql("UPDATE Cuestionarios_Preguntas SET IdGrupo = " + g + " WHERE NumeroPregunta = " + (11 + g));
    }
    ActivityResponderCuestionario a = abrir().get();
    CompoundButton[] botones = new CompoundButton[4];
    for (int g = 1; g <= 3; g++) botones[g] = a.findViewById(5005000 + g);
    assertFalse(botones[1].isChecked());
    assertTrue(botones[2].isChecked() && botones[3].isChecked());
    botones[1].performClick();
    assertTrue(botones[1].isChecked());
    assertFalse(botones[2].isChecked());
    assertFalse(botones[3].isChecked());
  }
}
