/*
 * Holds the 23 values of one record, made of text, numbers, two flags, six dates and four UTC
 * offsets, and converts them to and from ksoap2 SOAP data. The no-arg constructor sets defaults.
 * The SoapObject constructor sets the same defaults and then overwrites them from a response: it
 * splits the date strings by hand into UTC Dates and reads the four offsets only when they are
 * present. getPropertyCount, getPropertyInfo, getProperty and setProperty expose the values by
 * position 0..22 in one shared order, so any field change must be mirrored in all four. The two
 * directions read dates differently: the constructor splits the text itself, while setProperty
 * hands it to Date.parse.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteTrabajo implements KvmSerializable {

    public static Class<ObjWsParteTrabajo> ObjWsParteTrabajo_CLASS = ObjWsParteTrabajo.class;

    public String Imei;
    public int IdParte;
    /**
     * When the record is read from a response, Fecha keeps only the calendar day at midnight UTC,
     * while the other Date fields also keep the time of day.
     */
    public Date Fecha;
    public Date HoraInicio;
    public Date HoraFin;

    public Date HoraModificado;

    public String CodigoZona;
    public int CodigoTurno;
    public int CodigoEmpleado;
    public String Observaciones;
    /**
     * Finalizado and Traspasado are boxed Booleans. The constructors and setProperty always assign
     * them a non-null value, because Boolean.parseBoolean returns a primitive.
     */
    public Boolean Finalizado;
    public Date HoraEntrada;
    public Date HoraSalida;
    public Boolean Traspasado;
    public String Area;
    public String Serie;
    public int Numero;

    public String RowGuid;

    /**
     * FirmaBase64 is kept as the text received; nothing in this class decodes it.
     */
    public String FirmaBase64;

    /**
     * The four offsets are stored beside the Hora dates and are never applied to them in this
     * class. Each stays at -999 until a response or setProperty supplies a value.
     */
    public int UtcOffset_HoraInicio;
    public int UtcOffset_HoraFin;
    public int UtcOffset_HoraEntrada;
    public int UtcOffset_HoraSalida;

    /**
     * Fecha, HoraInicio and HoraModificado start at the current time. HoraFin, HoraEntrada and
     * HoraSalida start at the Date from FechaVacia instead.
     */
    public ObjWsParteTrabajo() {
        this.Imei = "";
        this.IdParte = 0;
        this.Fecha = new java.util.Date();
        this.HoraInicio = new java.util.Date();
        this.HoraFin = new FechaVacia().getDate();

        this.HoraModificado = new java.util.Date();
        this.CodigoZona = "";
        this.CodigoTurno = 0;
        this.CodigoEmpleado = 0;
        this.Observaciones = "";
        this.Finalizado = false;
        this.HoraEntrada = new FechaVacia().getDate();
        this.HoraSalida = new FechaVacia().getDate();
        this.Traspasado = false;
        this.Area = "";
        this.Serie = "";
        this.Numero = 0;

        this.RowGuid = "";

        this.FirmaBase64 = "";

        this.UtcOffset_HoraInicio = -999;
        this.UtcOffset_HoraFin = -999;
        this.UtcOffset_HoraEntrada = -999;
        this.UtcOffset_HoraSalida = -999;
    }

    /**
     * First repeats the no-arg defaults field by field. Anything not overwritten below therefore
     * keeps its default, including any offset the response omits. With a null soapObject, only
     * these defaults are set.
     */
    public ObjWsParteTrabajo(SoapObject soapObject) {
        this.Imei = "";
        this.IdParte = 0;
        this.Fecha = new java.util.Date();
        this.HoraInicio = new java.util.Date();
        this.HoraFin = new FechaVacia().getDate();

        this.HoraModificado = new java.util.Date();
        this.CodigoZona = "";
        this.CodigoTurno = 0;
        this.CodigoEmpleado = 0;
        this.Observaciones = "";
        this.Finalizado = false;
        this.HoraEntrada = new FechaVacia().getDate();
        this.HoraSalida = new FechaVacia().getDate();
        this.Traspasado = false;
        this.Area = "";
        this.Serie = "";
        this.Numero = 0;

        this.RowGuid = "";

        this.FirmaBase64 = "";

        this.UtcOffset_HoraInicio = -999;
        this.UtcOffset_HoraFin = -999;
        this.UtcOffset_HoraEntrada = -999;
        this.UtcOffset_HoraSalida = -999;

        if (soapObject != null) {
            // A response without Imei at the top level is treated as a wrapper, and its first
            // child is used. That child must be a SoapObject, or the cast throws
            // ClassCastException.
            if (!soapObject.hasProperty("Imei")) {
                SoapObject soapObjectAux = (SoapObject) soapObject.getProperty(0);
                soapObject = soapObjectAux;
            }
            // Every property from here down to FirmaBase64 is read without a hasProperty check.
            // The four offsets at the end are the only optional ones.
            this.Imei = soapObject.getProperty("Imei").toString();
            this.IdParte = Integer.parseInt(soapObject.getProperty("IdParte").toString());

            // Only the text before "T" is used. It is split on "-" into three numbers passed to
            // Date.UTC (year less 1900, month less 1) with hour, minute and second at zero, so any time of day in the value is
            // discarded. For a value shaped "yyyy-MM-ddTHH:mm:ss" the parts are "yyyy", "MM" and
            // "dd". A value with fewer than two "-" before the "T" throws
            // ArrayIndexOutOfBoundsException.
            String[] split = soapObject.getProperty("Fecha").toString().split("T")[0].split("-");
            this.Fecha = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), 0, 0, 0));

            // HoraInicio, HoraFin, HoraModificado, HoraEntrada and HoraSalida take the date the same
            // way and keep the time of day after "T" as well (midnight when there is none), read as
            // UTC. Only the first two digits of the seconds are read, so a fraction or zone is dropped.
            split = soapObject.getProperty("HoraInicio").toString().split("T")[0].split("-");
            // For a value ending in "T08:30:15.123", the appended "T00:00:00" becomes a third
            // piece after the split on "T". Index 1 is then "08:30:15.123", which splits into
            // "08", "30" and "15.123", and the seconds are cut to 15. Seconds written with a
            // single digit make substring(0, 2) throw StringIndexOutOfBoundsException.
            String[] hora = (soapObject.getProperty("HoraInicio").toString() + "T00:00:00").split("T")[1].split(":");
            // Date.UTC reads every part as UTC whatever the device time zone is. For example, hour
            // 08 is stored as 08:00 UTC and shows as 10:00 on a device at UTC+2.
            this.HoraInicio = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));

            // Same two-step parse as HoraInicio. The property is fetched twice, once for the day
            // part and once for the time part.
            split = soapObject.getProperty("HoraFin").toString().split("T")[0].split("-");
            hora = (soapObject.getProperty("HoraFin").toString() + "T00:00:00").split("T")[1].split(":");
            this.HoraFin = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));

            // HoraModificado is parsed in the same way. A value without "T" gives midnight UTC of
            // its day.
            split = soapObject.getProperty("HoraModificado").toString().split("T")[0].split("-");
            hora = (soapObject.getProperty("HoraModificado").toString() + "T00:00:00").split("T")[1].split(":");
            this.HoraModificado = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));


            // The codes are plain strings or ints. Non-numeric text for CodigoTurno or
            // CodigoEmpleado throws NumberFormatException.
            this.CodigoZona = soapObject.getProperty("CodigoZona").toString();
            this.CodigoTurno = Integer.parseInt(soapObject.getProperty("CodigoTurno").toString());
            this.CodigoEmpleado = Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());
            this.Observaciones = soapObject.getProperty("Observaciones").toString();
            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
            // such as "1" or "yes", gives false.
            this.Finalizado = Boolean.parseBoolean(soapObject.getProperty("Finalizado").toString());

            // HoraEntrada and HoraSalida are read after the flags but parsed exactly like
            // HoraInicio.
            split = soapObject.getProperty("HoraEntrada").toString().split("T")[0].split("-");
            hora = (soapObject.getProperty("HoraEntrada").toString() + "T00:00:00").split("T")[1].split(":");
            this.HoraEntrada = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));

            split = soapObject.getProperty("HoraSalida").toString().split("T")[0].split("-");
            hora = (soapObject.getProperty("HoraSalida").toString() + "T00:00:00").split("T")[1].split(":");
            this.HoraSalida = new Date(Date.UTC(Integer.parseInt(split[0]) - 1900, Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));

            // Traspasado follows the same rule as Finalizado: only "true", ignoring case, yields
            // true.
            this.Traspasado = Boolean.parseBoolean(soapObject.getProperty("Traspasado").toString());
            this.Area = soapObject.getProperty("Area").toString();
            this.Serie = soapObject.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());

            this.RowGuid = soapObject.getProperty("RowGuid").toString();

            // Read with toString like the other strings, so the text is stored exactly as ksoap2
            // renders the property.
            this.FirmaBase64 = soapObject.getProperty("FirmaBase64").toString();

            // Each offset is read only when the response contains it; otherwise it keeps -999.
            // Each check writes its own field, so the order of the four checks does not matter.
            if (soapObject.hasProperty("UtcOffset_HoraInicio"))
                this.UtcOffset_HoraInicio = Integer.parseInt(soapObject.getProperty("UtcOffset_HoraInicio").toString());
            if (soapObject.hasProperty("UtcOffset_HoraEntrada"))
                this.UtcOffset_HoraEntrada = Integer.parseInt(soapObject.getProperty("UtcOffset_HoraEntrada").toString());
            if (soapObject.hasProperty("UtcOffset_HoraFin"))
                this.UtcOffset_HoraFin = Integer.parseInt(soapObject.getProperty("UtcOffset_HoraFin").toString());
            if (soapObject.hasProperty("UtcOffset_HoraSalida"))
                this.UtcOffset_HoraSalida = Integer.parseInt(soapObject.getProperty("UtcOffset_HoraSalida").toString());
        }
    }

    /**
     * Positions are Imei and IdParte at 0–1, then Fecha, HoraInicio, HoraFin and HoraModificado at
     * 2–5. Then come the codes, Observaciones and Finalizado at 6–10, HoraEntrada and HoraSalida
     * at 11–12, the rest at 13–18 and the offsets at 19–22. Dates are returned as the Date objects
     * held in the fields, so a caller that changes one changes this record. Indices beyond 22 give
     * null.
     */
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.Imei; //0
            case 1:
                return Integer.valueOf(this.IdParte);
            case 2:
                return this.Fecha;
            case 3:
                return this.HoraInicio;
            case 4:
                return this.HoraFin;

            case 5:
                return this.HoraModificado;

            case 6:
                return this.CodigoZona;
            case 7:
                return Integer.valueOf(this.CodigoTurno);
            case 8:
                return Integer.valueOf(this.CodigoEmpleado);
            case 9:
                return this.Observaciones;
            case 10:
                return this.Finalizado;
            case 11:
                return this.HoraEntrada;
            case 12:
                return this.HoraSalida;
            case 13:
                return this.Traspasado;
            case 14:
                return this.Area;
            case 15:
                return this.Serie;
            case 16:
                return Integer.valueOf(this.Numero);

            case 17:
                return this.RowGuid;

            case 18:
                return this.FirmaBase64;

            // The offsets are ints, which the return autoboxes to Integer.
            case 19:
                return this.UtcOffset_HoraInicio;
            case 20:
                return this.UtcOffset_HoraFin;
            case 21:
                return this.UtcOffset_HoraEntrada;
            case 22:
                return this.UtcOffset_HoraSalida;


            default:
                return null;
        }
    }

    /**
     * The count covers indices 0 through 22. Appending a value therefore means adding a case 23 to
     * all three switches and raising this to 24.
     */
    public int getPropertyCount() {
        return 23;
    }

    /**
     * Unlike the SoapObject constructor, the date indices 2–5, 11 and 12 go through Date.parse.
     * Date.parse assumes the local time zone when the text names none, and throws
     * IllegalArgumentException on text it cannot read. A null obj throws NullPointerException.
     */
    public void setProperty(int i, Object obj) {
        switch (i) {
            case 0:
                this.Imei = obj.toString(); //0
                return;
            case 1:
                this.IdParte = Integer.parseInt(obj.toString());
                return;
            case 2:
                // A Fecha set here keeps whatever time of day the text carries, whereas the
                // SoapObject constructor zeroes it.
                this.Fecha = new Date(Date.parse(obj.toString()));
                return;
            case 3:
                this.HoraInicio = new Date(Date.parse(obj.toString()));
                return;
            case 4:
                this.HoraFin = new Date(Date.parse(obj.toString()));
                return;

            case 5:
                this.HoraModificado = new Date(Date.parse(obj.toString()));
                return;

            case 6:
                this.CodigoZona = obj.toString();
                return;
            case 7:
                this.CodigoTurno = Integer.parseInt(obj.toString());
                return;
            case 8:
                this.CodigoEmpleado = Integer.parseInt(obj.toString());
                return;
            case 9:
                this.Observaciones = obj.toString();
                return;
            case 10:
                // Any text other than "true", ignoring case, stores false.
                this.Finalizado = Boolean.parseBoolean(obj.toString());
                return;
            case 11:
                this.HoraEntrada = new Date(Date.parse(obj.toString()));
                return;
            case 12:
                this.HoraSalida = new Date(Date.parse(obj.toString()));
                return;
            case 13:
                this.Traspasado = Boolean.parseBoolean(obj.toString());
                return;
            case 14:
                this.Area = obj.toString();
                return;
            case 15:
                this.Serie = obj.toString();
                return;
            case 16:
                this.Numero = Integer.parseInt(obj.toString());
                return;

            case 17:
                this.RowGuid = obj.toString();
                return;

            case 18:
                this.FirmaBase64 = obj.toString();
                return;

            // The offsets take the text as an int. For example, "120" stores 120, and "-999"
            // restores the default.
            case 19:
                this.UtcOffset_HoraInicio = Integer.parseInt(obj.toString());
                return;
            case 20:
                this.UtcOffset_HoraFin = Integer.parseInt(obj.toString());
                return;
            case 21:
                this.UtcOffset_HoraEntrada = Integer.parseInt(obj.toString());
                return;
            case 22:
                this.UtcOffset_HoraSalida = Integer.parseInt(obj.toString());
                return;


            default:
                return;
        }
    }

    /**
     * Date.class is the type for the six date indices (2–5, 11, 12), and the other indices use
     * PropertyInfo's predefined class constants. Each name is the same string the SoapObject
     * constructor looks up. An index beyond 22 leaves propertyInfo unchanged.
     */
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Imei";
                return;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "IdParte";
                return;
            case 2:
                propertyInfo.type = Date.class;
                propertyInfo.name = "Fecha";
                return;
            case 3:
                propertyInfo.type = Date.class;
                propertyInfo.name = "HoraInicio";
                return;
            case 4:
                propertyInfo.type = Date.class;
                propertyInfo.name = "HoraFin";
                return;

            case 5:
                propertyInfo.type = Date.class;
                propertyInfo.name = "HoraModificado";
                return;

            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "CodigoZona";
                return;
            case 7:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "CodigoTurno";
                return;
            case 8:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "CodigoEmpleado";
                return;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Observaciones";
                return;
            case 10:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "Finalizado";
                return;
            case 11:
                propertyInfo.type = Date.class;
                propertyInfo.name = "HoraEntrada";
                return;
            case 12:
                propertyInfo.type = Date.class;
                propertyInfo.name = "HoraSalida";
                return;
            case 13:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "Traspasado";
                return;
            case 14:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Area";
                return;
            case 15:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Serie";
                return;
            case 16:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "Numero";
                return;

            case 17:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "RowGuid";
                return;

            case 18:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "FirmaBase64";
                return;

            // The offsets are declared as integers, in the same 19–22 positions that getProperty
            // and setProperty use.
            case 19:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "UtcOffset_HoraInicio";
                return;
            case 20:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "UtcOffset_HoraFin";
                return;
            case 21:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "UtcOffset_HoraEntrada";
                return;
            case 22:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "UtcOffset_HoraSalida";
                return;


            default:
                return;
        }
    }

}
