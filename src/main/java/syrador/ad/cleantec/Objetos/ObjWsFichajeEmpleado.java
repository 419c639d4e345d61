/*
 * Holds one clock-in/clock-out record (entry and exit sites, times, reasons, coordinates, cell
 * data and UTC offsets) exchanged with a SOAP web service through the ksoap2 KvmSerializable
 * contract. The SoapObject constructor fills the fields from a service response, reading dates as
 * UTC from text of the form date "T" time. getPropertyCount, getProperty and getPropertyInfo
 * expose the same 28 fields by index 0 to 27 for serialization, and setProperty writes a field
 * back by that index. The index-to-field order in those three switches must stay identical, and
 * getPropertyCount must equal the number of cases.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsFichajeEmpleado implements KvmSerializable {

    public static Class<ObjWsFichajeEmpleado> ObjWsFichajeEmpleado_CLASS = ObjWsFichajeEmpleado.class;

    public String Imei;

    public int IdFichaje;

    public int CodigoEmpleado;

    public int CodigoTurno;

    public Date Fecha;

    public int IdSitioEntrada;

    public Date HoraEntrada;

    public int MotivoEntrada;

    public int IdSitioSalida;

    public Date HoraSalida;

    public int MotivoSalida;

    public Boolean Traspasado;

    public String Serie;

    public int Numero;

    public int NumeroLinea;

    public String RowGuid;

    // Otros
    public int TipoServicio;
    public int TipoServicio_Salida;

    /**
     * Entry-side position and cell data; getPropertyInfo reports the two coordinates with
     * PropertyInfo.LONG_CLASS while getProperty returns them as double values.
     */
    public double Entd_Latitud;
    public double Entd_Longitud;
    public int Entd_Cellid;
    public int Entd_Lac;

    /**
     * Exit-side counterparts of the Entd_ fields, at indexes 22 to 25.
     */
    public double Sald_Latitud;
    public double Sald_Longitud;
    public int Sald_Cellid;
    public int Sald_Lac;

    /**
     * Both constructors start these at -999, and the SoapObject constructor changes them only when
     * the response carries the property, so -999 remains whenever the service omits it.
     */
    public int UtcOffset_Entrada;
    public int UtcOffset_Salida;

    //******************************************************************************************************************
    //Constructor defecto
    public ObjWsFichajeEmpleado() {
        super();
        Imei ="";
        IdFichaje =0;
        CodigoEmpleado =0;
        CodigoTurno =0;
        // Defaults to the moment of construction, not to the FechaVacia value used for the two
        // time fields.
        Fecha =new java.util.Date();
        IdSitioEntrada =0;
        // Entry and exit times start as whatever FechaVacia().getDate() returns, so a record with
        // no times set carries that value rather than null.
        HoraEntrada =new FechaVacia().getDate();
        MotivoEntrada =0;
        IdSitioSalida =0;
        HoraSalida =new FechaVacia().getDate();
        MotivoSalida  =0;
        Traspasado =false;
        Serie="";
        Numero =0;
        NumeroLinea =0;
        RowGuid="";
        TipoServicio=0;
        TipoServicio_Salida =0;
        Entd_Latitud=0;
        Entd_Longitud=0;
        Entd_Cellid=0;
        Entd_Lac=0;
        Sald_Latitud=0;
        Sald_Longitud=0;
        Sald_Cellid=0;
        Sald_Lac=0;
        UtcOffset_Entrada =-999;
        UtcOffset_Salida =-999;

        HoraEntrada =new FechaVacia().getDate();
        HoraSalida =new FechaVacia().getDate();

    }

    //******************************************************************************************************************
    //Constructor con soapobject
    public ObjWsFichajeEmpleado(SoapObject p_so) {
        super();

        Imei ="";
        IdFichaje =0;
        CodigoEmpleado =0;
        CodigoTurno =0;
        // Every field gets the same defaults as the no-argument constructor first, so a null
        // argument or an absent optional property leaves these values in place.
        Fecha =new java.util.Date();
        IdSitioEntrada =0;
        HoraEntrada =new FechaVacia().getDate();
        MotivoEntrada =0;
        IdSitioSalida =0;
        HoraSalida =new FechaVacia().getDate();
        MotivoSalida  =0;
        Traspasado =false;
        Serie="";
        Numero =0;
        NumeroLinea =0;
        RowGuid="";
        TipoServicio=0;
        TipoServicio_Salida =0;
        Entd_Latitud=0;
        Entd_Longitud=0;
        Entd_Cellid=0;
        Entd_Lac=0;
        Sald_Latitud=0;
        Sald_Longitud=0;
        Sald_Cellid=0;
        Sald_Lac=0;
        UtcOffset_Entrada =-999;
        UtcOffset_Salida =-999;

        HoraEntrada =new FechaVacia().getDate();
        HoraSalida =new FechaVacia().getDate();

        // A null SoapObject yields a record holding only the defaults above.
        if (p_so==null) return;
        SoapObject so=p_so;
        //Si el soapobject no trae las propiedades directamente, vienen en su primer hijo
        if (!p_so.hasProperty("Imei")) so=(SoapObject)p_so.getProperty(0) ;

        // These reads from Imei through RowGuid have no hasProperty guard, unlike the block
        // further down, so each of these names must be present; numeric ones also go through
        // Integer.parseInt, which throws NumberFormatException on non-numeric text.
        Imei = so.getProperty("Imei").toString();
        IdFichaje  = Integer.parseInt(so.getProperty("IdFichaje").toString());
        CodigoEmpleado = Integer.parseInt(so.getProperty("CodigoEmpleado").toString());
        CodigoTurno  =  Integer.parseInt(so.getProperty("CodigoTurno").toString());
        //Date.UTC espera el año menos 1900 y el mes empezando en 0
        String[] fechaString = so.getProperty("Fecha").toString().split("T")[0].split("-");
        // Only the part before "T" is used, so Fecha is always midnight UTC of the given day; text
        // "Y-M-D..." becomes Date.UTC(Y-1900, M-1, D, 0, 0, 0).
        Fecha = new java.util.Date(Date.UTC(Integer.parseInt(fechaString[0]) - 1900,Integer.parseInt(fechaString[1]) - 1,Integer.parseInt(fechaString[2]),0,0,0));

        IdSitioEntrada = Integer.parseInt(so.getProperty("IdSitioEntrada").toString());
        // Read like Fecha, but the time of day after "T" is kept as well, taken as UTC.
        String[] fechaString2 = so.getProperty("HoraEntrada").toString().split("T")[0].split("-");
        // Appending "T00:00:00" means that text with no "T" still has an element at index 1,
        // giving midnight; when the text has its own "T", index 1 is its original time part.
        // Seconds keep only their first two characters: a time part "12:34:56.789+02:00" splits
        // into "12", "34", "56.789+02", "00", so the seconds are 56 and both fraction and offset
        // are dropped. A seconds field shorter than two characters makes substring throw.
        String[] horaString2 = (so.getProperty("HoraEntrada").toString() + "T00:00:00").split("T")[1].split(":");
        HoraEntrada = new java.util.Date(Date.UTC(Integer.parseInt(fechaString2[0]) - 1900,Integer.parseInt(fechaString2[1]) - 1,Integer.parseInt(fechaString2[2]),Integer.parseInt(horaString2[0]),Integer.parseInt(horaString2[1]),Integer.parseInt(horaString2[2].substring(0, 2))));

        MotivoEntrada =  Integer.parseInt(so.getProperty("MotivoEntrada").toString());
        IdSitioSalida = Integer.parseInt(so.getProperty("IdSitioSalida").toString());
        // Same rule as HoraEntrada.
        String[] fechaString3 = so.getProperty("HoraSalida").toString().split("T")[0].split("-");
        String[] horaString3 = (so.getProperty("HoraSalida").toString() + "T00:00:00").split("T")[1].split(":");
        // Same two-character seconds rule and midnight fallback as HoraEntrada.
        HoraSalida = new java.util.Date(Date.UTC(Integer.parseInt(fechaString3[0]) - 1900,Integer.parseInt(fechaString3[1]) - 1,Integer.parseInt(fechaString3[2]),Integer.parseInt(horaString3[0]),Integer.parseInt(horaString3[1]),Integer.parseInt(horaString3[2].substring(0, 2))));

        MotivoSalida = Integer.parseInt(so.getProperty("MotivoSalida").toString());
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
        // including "1", gives false.
        Traspasado = Boolean.parseBoolean(so.getProperty("Traspasado").toString());
        Serie = so.getProperty("Serie").toString();
        Numero =  Integer.parseInt(so.getProperty("Numero").toString());
        NumeroLinea =  Integer.parseInt(so.getProperty("NumeroLinea").toString());
        RowGuid = so.getProperty("RowGuid").toString();


        // Optional properties: each is parsed only if present, otherwise it keeps its constructor
        // default (0, or -999 for the two UTC offsets), so responses without these extra fields
        // still load.
        if (so.hasProperty("TipoServicio")) TipoServicio = Integer.parseInt(so.getProperty("TipoServicio").toString());
        if (so.hasProperty("TipoServicio_Salida")) TipoServicio_Salida = Integer.parseInt(so.getProperty("TipoServicio_Salida").toString());
        if (so.hasProperty("Entd_Latitud")) Entd_Latitud = Double.parseDouble(so.getProperty("Entd_Latitud").toString());
        if (so.hasProperty("Entd_Longitud")) Entd_Longitud = Double.parseDouble(so.getProperty("Entd_Longitud").toString());
        if (so.hasProperty("Entd_Cellid")) Entd_Cellid = Integer.parseInt(so.getProperty("Entd_Cellid").toString());
        if (so.hasProperty("Entd_Lac")) Entd_Lac = Integer.parseInt(so.getProperty("Entd_Lac").toString());
        if (so.hasProperty("Sald_Latitud")) Sald_Latitud = Double.parseDouble(so.getProperty("Sald_Latitud").toString());
        if (so.hasProperty("Sald_Longitud")) Sald_Longitud= Double.parseDouble(so.getProperty("Sald_Longitud").toString());
        if (so.hasProperty("Sald_Cellid")) Sald_Cellid = Integer.parseInt(so.getProperty("Sald_Cellid").toString());
        if (so.hasProperty("Sald_Lac")) Sald_Lac = Integer.parseInt(so.getProperty("Sald_Lac").toString());
        if (so.hasProperty("UtcOffset_Entrada")) UtcOffset_Entrada = Integer.parseInt(so.getProperty("UtcOffset_Entrada").toString());
        if (so.hasProperty("UtcOffset_Salida")) UtcOffset_Salida = Integer.parseInt(so.getProperty("UtcOffset_Salida").toString());


    }

    @Override
    public Object getProperty(int index) {
        // Index order here must match getPropertyInfo and setProperty; int and double fields come
        // back boxed, and any index outside 0 to 27 returns null.
        switch(index){
            case 0:
                return Imei;
            case 1:
                return IdFichaje;
            case 2:
                return CodigoEmpleado;
            case 3:
                return CodigoTurno;
            case 4:
                return Fecha;
            case 5:
                return IdSitioEntrada;
            case 6:
                return HoraEntrada;
            case 7:
                return MotivoEntrada;
            case 8:
                return IdSitioSalida;
            case 9:
                return HoraSalida;
            case 10:
                return MotivoSalida;
            case 11:
                return Traspasado;
            case 12:
                return Serie;
            case 13:
                return Numero;
            case 14:
                return NumeroLinea;
            case 15:
                return RowGuid;
            case 16:
                return TipoServicio;
            case 17:
                return TipoServicio_Salida;
            case 18:
                return Entd_Latitud;
            case 19:
                return Entd_Longitud;
            case 20:
                return Entd_Cellid;
            case 21:
                return Entd_Lac;
            case 22:
                return Sald_Latitud;
            case 23:
                return Sald_Longitud;
            case 24:
                return Sald_Cellid;
            case 25:
                return Sald_Lac;
            case 26:
                return UtcOffset_Entrada;
            case 27:
                return UtcOffset_Salida;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexes handled by getProperty, getPropertyInfo and
        // setProperty; adding a field means raising this and adding a case to all three.
        return 28;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Sets only name and type on the supplied info; the properties table is not used, and an
        // index outside 0 to 27 leaves info unchanged.
        switch(index){
            case 0:
                info.type= PropertyInfo.STRING_CLASS;
                info.name="Imei";
                break;
            case 1:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="IdFichaje";
                break;
            case 2:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="CodigoEmpleado";
                break;
            case 3:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="CodigoTurno";
                break;
            case 4:
                // The three date fields (indexes 4, 6 and 9) are described with Date.class instead
                // of one of the PropertyInfo type constants.
                info.type= Date.class;
                info.name="Fecha";
                break;
            case 5:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="IdSitioEntrada";
                break;
            case 6:
                info.type= Date.class;
                info.name="HoraEntrada";
                break;
            case 7:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="MotivoEntrada";
                break;
            case 8:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="IdSitioSalida";
                break;
            case 9:
                info.type= Date.class;
                info.name="HoraSalida";
                break;
            case 10:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="MotivoSalida";
                break;
            case 11:
                info.type= PropertyInfo.BOOLEAN_CLASS;
                info.name="Traspasado";
                break;
            case 12:
                info.type= PropertyInfo.STRING_CLASS;
                info.name="Serie";
                break;
            case 13:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="Numero";
                break;
            case 14:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="NumeroLinea";
                break;
            case 15:
                info.type= PropertyInfo.STRING_CLASS;
                info.name="RowGuid";
                break;
            case 16:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="TipoServicio";
                break;
            case 17:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="TipoServicio_Salida";
                break;
            case 18:
                // Indexes 18, 19, 22 and 23 are described as LONG_CLASS although the fields they
                // name are double.
                info.type= PropertyInfo.LONG_CLASS;
                info.name="Entd_Latitud";
                break;
            case 19:
                info.type= PropertyInfo.LONG_CLASS;
                info.name="Entd_Longitud";
                break;
            case 20:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="Entd_Cellid";
                break;
            case 21:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="Entd_Lac";
                break;
            case 22:
                info.type= PropertyInfo.LONG_CLASS;
                info.name="Sald_Latitud";
                break;
            case 23:
                info.type= PropertyInfo.LONG_CLASS;
                info.name="Sald_Longitud";
                break;
            case 24:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="Sald_Cellid";
                break;
            case 25:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="Sald_Lac";
                break;
            case 26:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="UtcOffset_Entrada";
                break;
            case 27:
                info.type= PropertyInfo.INTEGER_CLASS;
                info.name="UtcOffset_Salida";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Every case converts value through toString, so a null value throws NullPointerException;
        // an index outside 0 to 27 changes nothing.
        switch(index){
            case 0:
                Imei = value.toString();
                break;
            case 1:
            	IdFichaje   = Integer.parseInt(value.toString());
                break;
            case 2:
            	CodigoEmpleado   =  Integer.parseInt(value.toString());
                break;
            case 3:
            	CodigoTurno    =  Integer.parseInt(value.toString());
                break;
            case 4:
            	// Date.parse assumes the local time zone unless the text names one, so these three
            	// dates can differ from the UTC reading done in the SoapObject constructor.
            	Fecha  = new java.util.Date(Date.parse(value.toString()));
                break;
            case 5:
            	IdSitioEntrada  =  Integer.parseInt(value.toString());
                break;
            case 6:
            	HoraEntrada  = new java.util.Date(Date.parse(value.toString()));
                break;
            case 7:
            	MotivoEntrada  =   Integer.parseInt(value.toString());
                break;
            case 8:
            	IdSitioSalida  =   Integer.parseInt(value.toString());
                break;
            case 9:
            	HoraSalida  = new java.util.Date(Date.parse(value.toString()));
                break;
            case 10:
            	MotivoSalida   =   Integer.parseInt(value.toString());
                break;
            case 11:
            	// Same rule as the constructor: only "true", in any letter case, gives true.
            	Traspasado  = Boolean.parseBoolean(value.toString());
                break;
          
            case 12:
                Serie = value.toString();
                break;
            case 13:
                Numero =  Integer.parseInt(value.toString());
                break;
            case 14:
                NumeroLinea =  Integer.parseInt(value.toString());
                break;
            case 15:
                RowGuid = value.toString();
                break;
            case 16:
                TipoServicio = Integer.parseInt(value.toString());
                break;
            case 17:
                TipoServicio_Salida = Integer.parseInt(value.toString());
                break;
            case 18:
                // Coordinates are parsed with Double.parseDouble, so decimal text such as "40.5"
                // is accepted here, unlike the integer fields.
                Entd_Latitud = Double.parseDouble(value.toString());
                break;
            case 19:
                Entd_Longitud = Double.parseDouble(value.toString());
                break;
            case 20:
                Entd_Cellid = Integer.parseInt(value.toString());
                break;
            case 21:
                Entd_Lac = Integer.parseInt(value.toString());
                break;
            case 22:
                Sald_Latitud = Double.parseDouble(value.toString());
                break;
            case 23:
                Sald_Longitud= Double.parseDouble(value.toString());
                break;
            case 24:
                Sald_Cellid = Integer.parseInt(value.toString());
                break;
            case 25:
                Sald_Lac = Integer.parseInt(value.toString());
                break;
            case 26:
                UtcOffset_Entrada = Integer.parseInt(value.toString());
                break;
            case 27:
                UtcOffset_Salida = Integer.parseInt(value.toString());
                break;

        }

    }


}
