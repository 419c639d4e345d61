package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The translations the app downloads replace the resource texts of its screens (Restring, Reword). */
@RunWith(RobolectricTestRunner.class)
public class TraduccionesTest {
  @Test
  public void unaTraduccionCargadaSustituyeElTextoDelRecurso() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    Files.write(new File(app.getFilesDir(), "traducciones.json").toPath(),
        "{\"bt_configuracion\": \"Setup\"}".getBytes(StandardCharsets.UTF_8));
    app.LoadTraducciones(true);

    ActivityAjustes a = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    assertEquals("Setup", ((Button) a.findViewById(R.id.btConfig)).getText().toString());

    app.LoadTraducciones(false);
    ActivityAjustes b = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    assertEquals(app.getString(R.string.bt_configuracion), ((Button) b.findViewById(R.id.btConfig)).getText().toString());
  }
}

