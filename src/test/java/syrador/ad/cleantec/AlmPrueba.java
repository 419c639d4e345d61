package syrador.ad.cleantec;

import java.nio.file.Path;

import stubs.server.BackOfficeServer;

/** What the warehouse tests share: a fresh app and database, the server stand-in. */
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
}
