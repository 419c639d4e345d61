/*
 * Carries the filter values for an employee-assignment web service call and converts them to and
 * from ksoap2 property form. Inbound, the SoapObject constructor copies each named property it
 * finds into a public field, parsing dates, integers and a boolean from their text. Outbound,
 * ksoap2 walks indexes 0 to 27 through getPropertyCount, getPropertyInfo and getProperty to learn
 * each value's name, type and content, and setProperty writes values back by the same index. The
 * three index switches share one fixed order, so a field moved or added in one must be moved or
 * added in all three and in the count.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsFiltrosAsignarEmpleado implements KvmSerializable{

    public static Class<ObjWsFiltrosAsignarEmpleado> ObjWsFiltrosAsignarEmpleado_CLASS = ObjWsFiltrosAsignarEmpleado.class;

    /**
     * Each date starts at the value FechaVacia supplies and every other field starts empty or
     * zero. The SoapObject constructor overwrites only the fields whose property is present, so
     * any missing property leaves its default in place.
     */
    public Date Fecha = new FechaVacia().getDate();
    public int CodigoEmpleado = 0;
    public Date HoraInicio = new FechaVacia().getDate();
    public Date HoraFin = new FechaVacia().getDate();
    public String CodigoZona = "";
    public String CodigoArea = "";
    public int TipoServicio = 0;
    public String TipoSitio = "";
    public String GrupoServicios = "";
    public String CodigoAmbito = "";
    public String Serie = "";
    public int CodigoSitio = 0;
    public int RecorridoSitios = 0;
    public int RecorridoServicios = 0;
    public int CodigoPeriodicidad = 0;
    public String CodigoSeguimiento = "";
    public String Campo1 = "";
    public String Campo2 = "";
    public String Campo3 = "";
    public String Campo4 = "";
    public String Campo5 = "";
    public String Campo6 = "";
    public String Campo7 = "";
    public String Campo8 = "";
    public String Campo9 = "";
    public String Campo10 = "";
    /**
     * Starts true, unlike the other defaults, so a SoapObject without this property leaves it
     * true.
     */
    public boolean ServiciosDentroHorario = true;
    public String GrupoEmpleados = "";

    /**
     * Leaves every field at its declared default, for callers that set the public fields directly.
     */
    public ObjWsFiltrosAsignarEmpleado() {
    }

    /**
     * A null soapObject yields the same defaults as the empty constructor. Each property is looked
     * up by name and guarded by hasProperty, so absent ones are skipped. Present ones are turned
     * into text with toString and parsed; a numeric field whose text is not a plain integer makes
     * Integer.parseInt throw NumberFormatException and aborts construction.
     */
    public ObjWsFiltrosAsignarEmpleado(SoapObject soapObject) {
        if (soapObject != null) {

            // Date.UTC takes the year minus 1900 and a zero-based month
            if (soapObject.hasProperty("Fecha")) {
                // Keeps only the part before "T" and splits it on "-" into year, month and day, so
                // any time part is dropped and the result is midnight UTC of that day. The text
                // must start with three dash-separated integers.
                String[] dateStr = soapObject.getProperty("Fecha").toString().split("T")[0].split("-");
                // Date.UTC returns milliseconds since the epoch for those fields read as UTC, so
                // the stored Date does not depend on the device's time zone.
                Fecha = new Date(Date.UTC(Integer.parseInt(dateStr[0]) - 1900,Integer.parseInt(dateStr[1]) - 1,Integer.parseInt(dateStr[2]),0,0,0));
            }

            if (soapObject.hasProperty("HoraInicio")) {
                String dateFull = soapObject.getProperty("HoraInicio").toString();
                String[] dateStr = dateFull.split("T")[0].split("-");
                // The text must contain a "T". The part after it is split on ":" into hour, minute
                // and second, each read as a whole integer: a time part of 08:30:15 gives 8, 30
                // and 15. Fractional seconds or a zone suffix on the last piece cannot be parsed
                // by Integer.parseInt.
                String[] dateTime = dateFull.split("T")[1].split(":");
                HoraInicio = new Date(Date.UTC(Integer.parseInt(dateStr[0]) - 1900,Integer.parseInt(dateStr[1]) - 1,Integer.parseInt(dateStr[2]),
                        Integer.parseInt(dateTime[0]),Integer.parseInt(dateTime[1]),Integer.parseInt(dateTime[2])));
            }

            // Parsed exactly like HoraInicio; both keep the time of day, unlike Fecha.
            if (soapObject.hasProperty("HoraFin")) {
                String dateFull = soapObject.getProperty("HoraFin").toString();
                String[] dateStr = dateFull.split("T")[0].split("-");
                String[] dateTime = dateFull.split("T")[1].split(":");
                HoraFin = new Date(Date.UTC(Integer.parseInt(dateStr[0]) - 1900,Integer.parseInt(dateStr[1]) - 1,Integer.parseInt(dateStr[2]),
                        Integer.parseInt(dateTime[0]),Integer.parseInt(dateTime[1]),Integer.parseInt(dateTime[2])));
            }

            if (soapObject.hasProperty("CodigoEmpleado")) {
                // Integer fields throw NumberFormatException when the text is not a whole number.
                CodigoEmpleado = Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());
            }

            if (soapObject.hasProperty("CodigoZona")) {
                // String codes are stored exactly as toString returns them, with no trimming or
                // validation.
                CodigoZona = soapObject.getProperty("CodigoZona").toString();
            }

            if (soapObject.hasProperty("CodigoArea")) {
                CodigoArea = soapObject.getProperty("CodigoArea").toString();
            }

            if (soapObject.hasProperty("TipoServicio")) {
                TipoServicio = Integer.parseInt(soapObject.getProperty("TipoServicio").toString());
            }

            if (soapObject.hasProperty("TipoSitio")) {
                TipoSitio = soapObject.getProperty("TipoSitio").toString();
            }

            if (soapObject.hasProperty("GrupoServicios")) {
                GrupoServicios = soapObject.getProperty("GrupoServicios").toString();
            }

            if (soapObject.hasProperty("CodigoAmbito")) {
                CodigoAmbito = soapObject.getProperty("CodigoAmbito").toString();
            }

            if (soapObject.hasProperty("Serie")) {
                Serie = soapObject.getProperty("Serie").toString();
            }

            if (soapObject.hasProperty("CodigoSitio")) {
                CodigoSitio = Integer.parseInt(soapObject.getProperty("CodigoSitio").toString());
            }

            if (soapObject.hasProperty("RecorridoSitios")) {
                RecorridoSitios = Integer.parseInt(soapObject.getProperty("RecorridoSitios").toString());
            }

            if (soapObject.hasProperty("RecorridoServicios")) {
                RecorridoServicios = Integer.parseInt(soapObject.getProperty("RecorridoServicios").toString());
            }

            if (soapObject.hasProperty("CodigoPeriodicidad")) {
                CodigoPeriodicidad = Integer.parseInt(soapObject.getProperty("CodigoPeriodicidad").toString());
            }

            if (soapObject.hasProperty("CodigoSeguimiento")) {
                CodigoSeguimiento = soapObject.getProperty("CodigoSeguimiento").toString();
            }

            if (soapObject.hasProperty("Campo1")) {
                // Campo1 to Campo10 are each copied as plain text in the same way.
                Campo1 = soapObject.getProperty("Campo1").toString();
            }

            if (soapObject.hasProperty("Campo2")) {
                Campo2 = soapObject.getProperty("Campo2").toString();
            }

            if (soapObject.hasProperty("Campo3")) {
                Campo3 = soapObject.getProperty("Campo3").toString();
            }

            if (soapObject.hasProperty("Campo4")) {
                Campo4 = soapObject.getProperty("Campo4").toString();
            }

            if (soapObject.hasProperty("Campo5")) {
                Campo5 = soapObject.getProperty("Campo5").toString();
            }

            if (soapObject.hasProperty("Campo6")) {
                Campo6 = soapObject.getProperty("Campo6").toString();
            }

            if (soapObject.hasProperty("Campo7")) {
                Campo7 = soapObject.getProperty("Campo7").toString();
            }

            if (soapObject.hasProperty("Campo8")) {
                Campo8 = soapObject.getProperty("Campo8").toString();
            }

            if (soapObject.hasProperty("Campo9")) {
                Campo9 = soapObject.getProperty("Campo9").toString();
            }

            if (soapObject.hasProperty("Campo10")) {
                Campo10 = soapObject.getProperty("Campo10").toString();
            }

            if (soapObject.hasProperty("ServiciosDentroHorario")) {
                // Only the text "true", in any letter case, gives true. Any other text gives false
                // rather than an exception.
                ServiciosDentroHorario = Boolean.parseBoolean(soapObject.getProperty("ServiciosDentroHorario").toString());
            }

            if (soapObject.hasProperty("GrupoEmpleados")) {
                GrupoEmpleados = soapObject.getProperty("GrupoEmpleados").toString();
            }
        }
    }

    /**
     * Returns the field at a fixed position that ksoap2 reads when serializing. The int and
     * boolean fields come back autoboxed as Integer and Boolean. The positions must stay aligned
     * with getPropertyInfo and setProperty.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: {
                return Fecha;
            }
            case 1: {
                return CodigoEmpleado;
            }
            case 2: {
                return HoraInicio;
            }
            case 3: {
                return HoraFin;
            }
            case 4: {
                return CodigoZona;
            }
            case 5: {
                return CodigoArea;
            }
            case 6: {
                return TipoServicio;
            }
            case 7: {
                return TipoSitio;
            }
            case 8: {
                return GrupoServicios;
            }
            case 9: {
                return CodigoAmbito;
            }
            case 10 : {
                return Serie;
            }
            case 11 : {
                return CodigoSitio;
            }
            case 12 : {
                return RecorridoSitios;
            }
            case 13 : {
                return RecorridoServicios;
            }
            case 14 : {
                return CodigoPeriodicidad;
            }
            case 15 : {
                return CodigoSeguimiento;
            }
            case 16 : {
                return Campo1;
            }
            case 17 : {
                return Campo2;
            }
            case 18 : {
                return Campo3;
            }
            case 19 : {
                return Campo4;
            }
            case 20 : {
                return Campo5;
            }
            case 21 : {
                return Campo6;
            }
            case 22 : {
                return Campo7;
            }
            case 23 : {
                return Campo8;
            }
            case 24 : {
                return Campo9;
            }
            case 25 : {
                return Campo10;
            }
            case 26 : {
                return ServiciosDentroHorario;
            }
            case 27 : {
                return GrupoEmpleados;
            }
        }
        // Reached for any index outside 0 to 27, including negative ones.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // ksoap2 asks for indexes from 0 up to this count minus one, so it must equal the 28
        // cases, 0 through 27, in each switch.
        return 28;
    }

    /**
     * Fills the caller's PropertyInfo with the element name and type for one index; the properties
     * table is not used. The names match the ones the SoapObject constructor reads, and an
     * unmatched index leaves info unchanged.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                // Each of the three date fields is declared as Date.class, the type of the value
                // getProperty returns for it.
                info.type = Date.class;
                info.name = "Fecha";
                break;
            }
            case 1: {
                // The integer and boolean fields use PropertyInfo's INTEGER_CLASS and
                // BOOLEAN_CLASS, which match the boxed values getProperty returns.
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoEmpleado";
                break;
            }
            case 2: {
                info.type = Date.class;
                info.name = "HoraInicio";
                break;
            }
            case 3: {
                info.type = Date.class;
                info.name = "HoraFin";
                break;
            }
            case 4: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoZona";
                break;
            }
            case 5: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoArea";
                break;
            }
            case 6: {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoServicio";
                break;
            }
            case 7: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TipoSitio";
                break;
            }
            case 8: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "GrupoServicios";
                break;
            }
            case 9: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoAmbito";
                break;
            }
            case 10 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Serie";
                break;
            }
            case 11 : {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoSitio";
                break;
            }
            case 12 : {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "RecorridoSitios";
                break;
            }
            case 13 : {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "RecorridoServicios";
                break;
            }
            case 14 : {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoPeriodicidad";
                break;
            }
            case 15 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoSeguimiento";
                break;
            }
            case 16 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo1";
                break;
            }
            case 17 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo2";
                break;
            }
            case 18 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo3";
                break;
            }
            case 19 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo4";
                break;
            }
            case 20 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo5";
                break;
            }
            case 21 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo6";
                break;
            }
            case 22 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo7";
                break;
            }
            case 23 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo8";
                break;
            }
            case 24 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo9";
                break;
            }
            case 25 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Campo10";
                break;
            }
            case 26 : {
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "ServiciosDentroHorario";
                break;
            }
            case 27 : {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "GrupoEmpleados";
                break;
            }
        }
    }

    /**
     * Writes a value back in the same index order. The value must be non-null, since every case
     * calls toString on it. An unmatched index changes nothing.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0: {
                // Unlike the constructor, the date cases go through Date.parse, which reads the
                // legacy java.util.Date text forms and throws IllegalArgumentException on text it
                // cannot read.
                Fecha = new Date(Date.parse(value.toString()));
                break;
            }
            case 1: {
                // Numeric indexes parse the text the same way the constructor does, so a
                // non-integer value throws NumberFormatException.
                CodigoEmpleado = Integer.parseInt(value.toString());
                break;
            }
            case 2: {
                HoraInicio = new Date(Date.parse(value.toString()));
                break;
            }
            case 3: {
                HoraFin = new Date(Date.parse(value.toString()));
                break;
            }
            case 4: {
                CodigoZona = value.toString();
                break;
            }
            case 5: {
                CodigoArea = value.toString();
                break;
            }
            case 6: {
                TipoServicio = Integer.parseInt(value.toString());
                break;
            }
            case 7: {
                TipoSitio = value.toString();
                break;
            }
            case 8: {
                GrupoServicios = value.toString();
                break;
            }
            case 9: {
                CodigoAmbito = value.toString();
                break;
            }
            case 10: {
                Serie = value.toString();
                break;
            }
            case 11: {
                CodigoSitio = Integer.parseInt(value.toString());
                break;
            }
            case 12: {
                RecorridoSitios = Integer.parseInt(value.toString());
                break;
            }
            case 13: {
                RecorridoServicios = Integer.parseInt(value.toString());
                break;
            }
            case 14: {
                CodigoPeriodicidad = Integer.parseInt(value.toString());
                break;
            }
            case 15: {
                CodigoSeguimiento = value.toString();
                break;
            }
            case 16: {
                Campo1 = value.toString();
                break;
            }
            case 17: {
                Campo2 = value.toString();
                break;
            }
            case 18: {
                Campo3 = value.toString();
                break;
            }
            case 19: {
                Campo4 = value.toString();
                break;
            }
            case 20: {
                Campo5 = value.toString();
                break;
            }
            case 21: {
                Campo6 = value.toString();
                break;
            }
            case 22: {
                Campo7 = value.toString();
                break;
            }
            case 23: {
                Campo8 = value.toString();
                break;
            }
            case 24: {
                Campo9 = value.toString();
                break;
            }
            case 25: {
                Campo10 = value.toString();
                break;
            }
            case 26: {
                // Any text other than "true" in some letter case sets the flag false.
                ServiciosDentroHorario = Boolean.parseBoolean(value.toString());
                break;
            }
            case 27: {
                GrupoEmpleados = value.toString();
                break;
            }
        }
    }

}
