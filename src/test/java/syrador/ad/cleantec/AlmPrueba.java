package syrador.ad.cleantec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Path;

import stubs.server.BackOfficeServer;

/** What the warehouse tests share: a fresh app and database, the server stand-in, grid cells. */
final class AlmPrueba {
    private AlmPrueba() {
    }

    /**
     * The back-office stand-in on a free port, the app's web-service client pointed at it and the
     * terminal paired (code 1111 of its seed), as the server answers nothing else to an unpaired one.
     */
    static BackOfficeServer servidor(CleanTECApp app) throws Exception {
        BackOfficeServer s = new BackOfficeServer(0, Path.of("stubs/server/seed"));
        s.start();
        CoreTestSupport.emparejar(app, s);
        return s;
    }

    static void sql(CleanTECApp app, String... sentencias) throws Exception {
        for (String s : sentencias) app.dbHelp().ExecuteNonQuery(s);
    }

    static int entero(CleanTECApp app, String consulta) {
        try {
            return app.dbHelp().ExecuteScalar_Int(consulta, -1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays a TableFixHeaders grid out so its cells exist, and returns the cell showing the text. */
    static TextView celda(View grid, String texto) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return buscar(grid, texto);
    }

    private static TextView buscar(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = buscar(((ViewGroup) v).getChildAt(i), texto);
                if (t != null) return t;
            }
        return null;
    }
}
