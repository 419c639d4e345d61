package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;

/**
 * The rules the work report rests on: the reason types a clocking offers (entry 11 / exit 14, with
 * the early and late codes against the report's hours) and the lines a report holds (numbering,
 * pending lines that keep it from being finished).
 */
@RunWith(RobolectricTestRunner.class)
public class ParteTrabajoReglasTest {
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    app = TrabPruebas.iniciar("");
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
  }

  private static Date hora(int h, int m) {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, h);
    c.set(Calendar.MINUTE, m);
    c.set(Calendar.SECOND, 0);
    return c.getTime();
  }

  /** A report of 08:00 to 15:00; with an open entry of employee 7 at 08:00 when asked. */
  private ObjParteTrabajo parte(boolean conEntrada) {
    ObjParteTrabajo p = new ObjParteTrabajo();
    p.HoraEntrada = hora(8, 0);
    p.HoraSalida = hora(15, 0);
    if (conEntrada) {
      ObjParteTrabajoServicio s = new ObjParteTrabajoServicio();
      s.CodigoEmpleado = 7;
      s.HoraEntrada = hora(8, 0);
      p.GuardarServicio(s);
    }
    app.SetParteTrabajo(p);
    return p;
  }

  /** The reason types the clocking screen lists for an entry (or exit) at h:m. */
  private String tiposMotivo(boolean salida, int h, int m) {
    Intent i = new Intent(app, ActivityParteTrabajoServicio.class);
    if (salida) i.putExtra("salida", 1);
    ActivityParteTrabajoServicio a = Robolectric.buildActivity(ActivityParteTrabajoServicio.class, i).setup().get();
    a.findViewById(R.id.btEmpleado).performClick();
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("value", "7"));

    a.findViewById(salida ? R.id.btHoraSalida : R.id.btHoraEntrada).performClick();
    TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
    d.updateTime(h, m);
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    a.findViewById(salida ? R.id.btMotivSalid : R.id.btMotivEntd).performClick();
    String sql = shadowOf(a).getNextStartedActivity().getStringExtra("sql");
    Matcher mt = Pattern.compile("TipoMotivo IN \\(([^)]*)\\)").matcher(sql);
    assertTrue(sql, mt.find());
    return mt.group(1).replace(" ", "");
  }

  @Test
  public void losMotivosDeUnaEntradaDependenDeSiLlegaAntesODespues() throws Exception {
    parte(false);
    assertEquals("early: 12 and 17 (add hours)", "1,11,12,17", tiposMotivo(false, 7, 30));
    parte(false);
    assertEquals("late: 13 and 18 (take off hours)", "1,11,13,18", tiposMotivo(false, 8, 30));

    TrabPruebas.parametro(app, SqlKeys.Term_SaldPosTurnoMotivEntAnt, "1");
    parte(false);
    assertEquals("after the report's end, counted as early", "1,11,12", tiposMotivo(false, 16, 0));
  }

  @Test
  public void losMotivosDeUnaSalidaDependenDeSiSaleAntesODespues() throws Exception {
    parte(true);
    assertEquals("early: 15 and 18", "1,14,15,18", tiposMotivo(true, 14, 0));
    parte(true);
    assertEquals("late: 16 and 17", "1,14,16,17", tiposMotivo(true, 16, 30));
  }

  @Test
  public void lasLineasDelParte() {
    ObjParteTrabajo p = new ObjParteTrabajo();
    ObjParteTrabajoServicio a = new ObjParteTrabajoServicio();
    a.CodigoEmpleado = 7;
    a.HoraEntrada = hora(8, 0);
    p.GuardarServicio(a);
    ObjParteTrabajoServicio b = new ObjParteTrabajoServicio();
    b.CodigoEmpleado = 8;
    b.HoraSalida = hora(9, 0);
    p.GuardarServicio(b);
    assertEquals(1, a.NumeroLinea);
    assertEquals(2, b.NumeroLinea);

    p.BorrarServicio(b);
    assertEquals("a deleted line's number is not given again", 3, p.SiguienteNumeroServicio());
    assertEquals(1, p.Servicios.size());

    assertTrue("an entry without exit is pending", p.HayLineasPendientes(false));
    a.HoraSalida = hora(14, 0);
    assertFalse(p.HayLineasPendientes(false));

    p.GuardarServicio(b);
    assertTrue("an exit without entry is pending", p.HayLineasPendientes(false));
    assertFalse("unless exits without entry are allowed", p.HayLineasPendientes(true));
  }

  @Test
  public void unParteConUnaEntradaSinSalidaNoSeFinaliza() throws Exception {
    ActivityParteTrabajo pantalla = Robolectric.buildActivity(ActivityParteTrabajo.class).setup().get();
    pantalla.findViewById(R.id.btGuardar).performClick();          // start today's report
    pantalla.findViewById(R.id.btEntrada).performClick();          // an entry by hand: employee and hour
    ActivityParteTrabajoServicio e = Robolectric.buildActivity(ActivityParteTrabajoServicio.class,
        shadowOf(pantalla).getNextStartedActivity()).setup().get();
    e.findViewById(R.id.btEmpleado).performClick();
    shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("value", "7"));
    e.findViewById(R.id.btHoraEntrada).performClick();
    TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
    d.updateTime(8, 0);
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    e.findViewById(R.id.btGuardar).performClick();
    e.finish();
    assertEquals(Integer.valueOf(1), TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios WHERE CodigoEmpleado = 7 AND HoraSalida IS NULL"));

    ((CheckBox) pantalla.findViewById(R.id.chkFinalizado)).setChecked(true);
    pantalla.findViewById(R.id.btGuardar).performClick();
    assertFalse("refused while the entry has no exit", pantalla.isFinishing());
    assertEquals(Integer.valueOf(0), TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_PartesTrabajo WHERE Finalizado = 1"));
  }
}
