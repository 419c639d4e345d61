/*
 * Carries a service record of 25 indexed properties between a SOAP service and the program through
 * ksoap2, including several date and time values and two double-valued coordinates. The SoapObject
 * constructor parses a response node, and most of the properties it reads are mandatory. It turns
 * date and time text into UTC Date values by splitting on "T", "-" and ":". getPropertyCount,
 * getPropertyInfo and getProperty expose the properties to the serializer by index, and
 * setProperty writes them back by the same index. The IdParteServicio field lies outside this
 * indexing, so index 1 is Serie and not the second declared field.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Parte de servicio
 */
public class ObjWsParteServicio implements KvmSerializable{

    /**
     * A public static, non-final field holding ObjWsParteServicio.class.
     */
    public static Class<ObjWsParteServicio> ObjWsParteServicio_CLASS = ObjWsParteServicio.class;

    public String Imei;
    /**
     * IdParteServicio is neither read by the SOAP constructor nor listed among the indexed
     * properties, so it changes only when assigned directly.
     */
    public int IdParteServicio;
    public String Serie;
    public int Numero;
    public Date Fecha;
    public String CodigoZona;
    public int CodigoSitio;
    public int TipoServicio;
    public int CodigoEmpleado;
    public String Observaciones;
    public String RowGuid;
    public String Area;
    public int CodigoVehiculo;
    public int CodigoRecorrido;
    public Date HoraIni;
    public Date HoraFin;
    public int CodigoTurno;
    public int GrupoTiposIncidencias;
    /**
     * Finalizado, Traspasado and Gps are boxed Boolean values and the two coordinates boxed Double
     * values; both constructors assign them, so they start non-null.
     */
    public Boolean Finalizado;
    public Boolean Traspasado;
    public Double GpsLatitud;
    public Double GpsLongitud;
    public int CellId;
    public int CellLac;
    public Boolean Gps;
    public boolean DatosIncompletos;


    /**
     * Uses empty strings, zeros, false and 0.0 as defaults, while Fecha, HoraIni and HoraFin take
     * the current time at construction.
     */
    public ObjWsParteServicio() {
        this.Imei = "";
        this.IdParteServicio = 0;
        this.Serie = "";
        this.Numero = 0;
        this.Fecha = new Date();
        this.CodigoZona = "";
        this.CodigoSitio = 0;
        this.TipoServicio = 0;
        this.CodigoEmpleado = 0;
        this.Observaciones = "";
        this.RowGuid = "";
        this.Area = "";
        this.CodigoVehiculo = 0;
        this.CodigoRecorrido = 0;
        this.HoraIni = new Date();
        this.HoraFin = new Date();
        this.CodigoTurno = 0;
        this.GrupoTiposIncidencias = 0;
        this.Finalizado = false;
        this.Traspasado = false;
        this.GpsLatitud = this.GpsLongitud = 0.0;
        this.CellId = 0;
        this.CellLac = 0;
        this.Gps = false;
        this.DatosIncompletos = false;
    }

    /**
     * Repeats the defaults of the no-argument constructor instead of calling this(), so a changed
     * default must be edited in both constructors. A null node keeps them all.
     */
    public ObjWsParteServicio(SoapObject soap) {
        this.Imei = "";
        this.IdParteServicio = 0;
        this.Serie = "";
        this.Numero = 0;
        this.Fecha = new Date();
        this.CodigoZona = "";
        this.CodigoSitio = 0;
        this.TipoServicio = 0;
        this.CodigoEmpleado = 0;
        this.Observaciones = "";
        this.RowGuid = "";
        this.Area = "";
        this.CodigoVehiculo = 0;
        this.CodigoRecorrido = 0;
        this.HoraIni = new Date();
        this.HoraFin = new Date();
        this.CodigoTurno = 0;
        this.GrupoTiposIncidencias = 0;
        this.Finalizado = false;
        this.Traspasado = false;
        this.GpsLatitud = this.GpsLongitud = 0.0;
        this.CellId = 0;
        this.CellLac = 0;
        this.Gps = false;
        this.DatosIncompletos = false;

        if (soap != null) {
            // The node's first child must be a SoapObject when the node lacks Imei, or the cast
            // throws ClassCastException.
            if (!soap.hasProperty("Imei")) {//Los datos vienen dentro del primer hijo
                soap = (SoapObject) soap.getProperty(0);
            }
            // Every property below is read without a hasProperty check, except CodigoTurno,
            // Finalizado and DatosIncompletos. A
            // missing property, or non-numeric text in a numeric one, aborts construction.
            this.Imei = soap.getProperty("Imei").toString();
            this.Serie = soap.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soap.getProperty("Numero").toString());
            // Only the date before "T" is used, and the time becomes 00:00:00 UTC.
            // "2023-05-10T08:30:00" splits into "2023", "05" and "10", which are passed to
            // Date.UTC as years since 1900 and a zero-based month. Text without two "-" separators
            // throws when vFecTmp is indexed.
            String[] vFecTmp = soap.getProperty("Fecha").toString().split("T"); //Cojo la fecha y ya está
            vFecTmp = vFecTmp[0].split("-");

            // The resulting instant is midnight UTC. Formatted in a zone west of UTC, such as
            // UTC-5, it shows as 19:00 of the previous day.
            this.Fecha = new Date(Date.UTC(Integer.parseInt(vFecTmp[0]) - 1900, Integer.parseInt(vFecTmp[1]) - 1, Integer.parseInt(vFecTmp[2]), 0, 0 , 0));
            this.CodigoZona = soap.getProperty("CodigoZona").toString();
            this.CodigoSitio = Integer.parseInt(soap.getProperty("CodigoSitio").toString());
            this.TipoServicio = Integer.parseInt(soap.getProperty("TipoServicio").toString());
            this.CodigoEmpleado = Integer.parseInt(soap.getProperty("CodigoEmpleado").toString());
            this.Observaciones = soap.getProperty("Observaciones").toString();
            // Text properties such as RowGuid and Area take the SOAP value's toString text as it
            // is, without trimming.
            this.RowGuid = soap.getProperty("RowGuid").toString();
            this.Area = soap.getProperty("Area").toString();
            this.CodigoVehiculo = Integer.parseInt(soap.getProperty("CodigoVehiculo").toString());
            this.CodigoRecorrido = Integer.parseInt(soap.getProperty("CodigoRecorrido").toString());
            // HoraIni and HoraFin keep the date and the hours, minutes and whole seconds after
            // "T", read as UTC. Without a time part they land at midnight UTC of their day.
            vFecTmp = soap.getProperty("HoraIni").toString().split("T"); //Cojo la fecha y ya está
            // When a time part exists it is split on ":". For "2023-05-10T08:30:15.123+02:00" the
            // pieces are "08", "30", "15.123+02" and "00", and substring(0, 2) keeps "15". The
            // fraction and the +02:00 offset are dropped, and HoraIni becomes 2023-05-10 08:30:15
            // UTC.
            String[] vHoraTmp = (vFecTmp.length > 1 ? vFecTmp[1] : "00:00:00").split(":");
            // vFecTmp is reused: after the split on "T", its first element is split again into
            // year, month and day.
            vFecTmp = vFecTmp[0].split("-");

            // A time with fewer than three ":"-separated parts throws
            // ArrayIndexOutOfBoundsException, and a seconds piece shorter than two characters
            // throws StringIndexOutOfBoundsException.
            this.HoraIni = new Date(Date.UTC(Integer.parseInt(vFecTmp[0]) - 1900, Integer.parseInt(vFecTmp[1]) - 1, Integer.parseInt(vFecTmp[2]), Integer.parseInt(vHoraTmp[0]), Integer.parseInt(vHoraTmp[1]), Integer.parseInt(vHoraTmp[2].substring(0, 2))));
            // HoraFin goes through the same steps as HoraIni, reusing vFecTmp and vHoraTmp.
            vFecTmp = soap.getProperty("HoraFin").toString().split("T"); //Cojo la fecha y ya está
            vHoraTmp = (vFecTmp.length > 1 ? vFecTmp[1] : "00:00:00").split(":");
            vFecTmp = vFecTmp[0].split("-");

            this.HoraFin = new Date(Date.UTC(Integer.parseInt(vFecTmp[0]) - 1900, Integer.parseInt(vFecTmp[1]) - 1, Integer.parseInt(vFecTmp[2]), Integer.parseInt(vHoraTmp[0]), Integer.parseInt(vHoraTmp[1]), Integer.parseInt(vHoraTmp[2].substring(0, 2))));
            if (soap.hasProperty("CodigoTurno")) this.CodigoTurno = Integer.parseInt(soap.getProperty("CodigoTurno").toString());
            this.GrupoTiposIncidencias = Integer.parseInt(soap.getProperty("GrupoTiposIncidencias").toString());
            if (soap.hasProperty("Finalizado")) this.Finalizado = Boolean.parseBoolean(soap.getProperty("Finalizado").toString());
            // Boolean.parseBoolean gives true only for "true" in any letter case; other text,
            // empty included, gives false without throwing.
            this.Traspasado = Boolean.parseBoolean(soap.getProperty("Traspasado").toString());
            // Double.parseDouble accepts text such as "12.5" or "-0.25" and throws
            // NumberFormatException on empty or non-numeric text.
            this.GpsLatitud = Double.parseDouble(soap.getProperty("GpsLatitud").toString());
            this.GpsLongitud = Double.parseDouble(soap.getProperty("GpsLongitud").toString());
            this.CellId = Integer.parseInt(soap.getProperty("CellId").toString());
            this.CellLac = Integer.parseInt(soap.getProperty("CellLac").toString());
            this.Gps = Boolean.parseBoolean(soap.getProperty("Gps").toString());
            // This property is optional too. When the response lacks it, DatosIncompletos
            // stays false.
            if (soap.hasProperty("DatosIncompletos")) this.DatosIncompletos = Boolean.parseBoolean(soap.getProperty("DatosIncompletos").toString());
        }

    }

    /**
     * Returns the property at an index from 0 to 24, boxed as needed, and returns null for any
     * other index. Index 3 is Fecha, 13 and 14 are HoraIni and HoraFin, and 24 is
     * DatosIncompletos.
     */
    @Override
    public Object getProperty(int i) {

        switch (i) {
            case 0:
                return this.Imei;
            case 1:
                return this.Serie;
            case 2:
                return this.Numero;
            case 3:
                return this.Fecha;
            case 4:
                return this.CodigoZona;
            case 5:
                return this.CodigoSitio;
            case 6:
                return this.TipoServicio;
            case 7:
                return this.CodigoEmpleado;
            case 8:
                return this.Observaciones;
            case 9:
                return this.RowGuid;
            case 10:
                return this.Area;
            case 11:
                return this.CodigoVehiculo;
            case 12:
                return this.CodigoRecorrido;
            case 13:
                return this.HoraIni;
            case 14:
                return this.HoraFin;
            case 15:
                return this.CodigoTurno;
            case 16:
                return this.GrupoTiposIncidencias;
            case 17:
                return this.Finalizado;
            case 18:
                return this.Traspasado;
            case 19:
                return this.GpsLatitud;
            case 20:
                return this.GpsLongitud;
            case 21:
                return this.CellId;
            case 22:
                return this.CellLac;
            case 23:
                return this.Gps;
            case 24:
                return this.DatosIncompletos;

        }

        return null;
    }

    /**
     * Describes each index by wire name and type, and the three Date properties at 3, 13 and 14
     * use java.util.Date as their type. Indices outside 0 to 24 leave info untouched, and the
     * hashtable argument is not read.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        switch (i) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Imei";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Serie";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Numero";
                break;
            case 3:
                info.type =Date.class;
                info.name = "Fecha";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoZona";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoSitio";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoServicio";
                break;
            case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoEmpleado";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observaciones";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Area";
                break;
            case 11:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoVehiculo";
                break;
            case 12:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoRecorrido";
                break;
            case 13:
                info.type =Date.class;
                info.name = "HoraIni";
                break;
            case 14:
                info.type =Date.class;
                info.name = "HoraFin";
                break;
            case 15:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoTurno";
                break;
            case 16:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "GrupoTiposIncidencias";
                break;
            case 17:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Finalizado";
                break;
            case 18:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Traspasado";
                break;
            case 19:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "GpsLatitud";
                break;
            case 20:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "GpsLongitud";
                break;
            case 21:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CellId";
                break;
            case 22:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CellLac";
                break;
            case 23:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Gps";
                break;
            case 24:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "DatosIncompletos";
                break;
            default:
                break;
        }
    }

    /**
     * Writes a value back by index from its toString text, so o must be non-null. Numeric indices
     * throw NumberFormatException on bad text, and unknown indices are ignored.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                this.Imei = o.toString();
                break;
            case 1:
                this.Serie = o.toString();
                break;
            case 2:
                this.Numero = Integer.parseInt(o.toString());
                break;
            case 3:
                // Dates written here go through the deprecated Date.parse rather than the
                // constructor's split-based parsing. Date.parse throws IllegalArgumentException on
                // text it cannot interpret, and the same holds for indices 13 and 14.
                this.Fecha = new Date(Date.parse(o.toString()));
                break;
            case 4:
                this.CodigoZona = o.toString();
                break;
            case 5:
                this.CodigoSitio = Integer.parseInt(o.toString());
                break;
            case 6:
                this.TipoServicio = Integer.parseInt(o.toString());
                break;
            case 7:
                this.CodigoEmpleado = Integer.parseInt(o.toString());
                break;
            case 8:
                this.Observaciones = o.toString();
                break;
            case 9:
                this.RowGuid = o.toString();
                break;
            case 10:
                this.Area = o.toString();
                break;
            case 11:
                this.CodigoVehiculo = Integer.parseInt(o.toString());
                break;
            case 12:
                this.CodigoRecorrido = Integer.parseInt(o.toString());
                break;
            case 13:
                this.HoraIni = new Date(Date.parse(o.toString()));
                break;
            case 14:
                this.HoraFin = new Date(Date.parse(o.toString()));
                break;
            case 15:
                this.CodigoTurno = Integer.parseInt(o.toString());
                break;
            case 16:
                this.GrupoTiposIncidencias = Integer.parseInt(o.toString());
                break;
            case 17:
                this.Finalizado = Boolean.parseBoolean(o.toString());
                break;
            case 18:
                this.Traspasado = Boolean.parseBoolean(o.toString());
                break;
            case 19:
                this.GpsLatitud = Double.parseDouble(o.toString());
                break;
            case 20:
                this.GpsLongitud = Double.parseDouble(o.toString());
                break;
            case 21:
                this.CellId = Integer.parseInt(o.toString());
                break;
            case 22:
                this.CellLac = Integer.parseInt(o.toString());
                break;
            case 23:
                this.Gps = Boolean.parseBoolean(o.toString());
                break;
            case 24:
                this.DatosIncompletos = Boolean.parseBoolean(o.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Has to match the indices handled by getProperty and getPropertyInfo, 0 to 24.
     * IdParteServicio is not counted.
     */
    @Override
    public int getPropertyCount() {
        return 25;
    }
}
