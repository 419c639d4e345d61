/*
 * Carries one stock transfer record between the app and a SOAP service through ksoap2's
 * KvmSerializable. The SoapObject constructor reads a received record by property name.
 * getPropertyCount, getPropertyInfo, getProperty and setProperty expose the same fields by index 0
 * to 14 for sending and for ksoap2 to fill. The count and the three switches must keep one index
 * order, so a new field needs a case in each and a higher count.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

// SERVICIO ALMACEN: Traspasos de Almacen

public class ObjWsAlmacenTraspaso implements KvmSerializable {
    public static Class<ObjWsAlmacenTraspaso> ObjWsAlmacenTraspaso_CLASS = ObjWsAlmacenTraspaso.class; // reference to Class
    public String Imei = "";
    public int Id = 0;
    public int IdTraspaso = 0;
    public Date Fecha = new Date();
    public Date Hora = new Date();
    public int ProximosDias = 0; // TipoServicio
    public Date Desde = new Date(); // Fecha
    public Boolean Parcial = false;
    public int CodigoEmpleado = 0;
    public int CodigoVehiculo = 0;
    public String CodigoArea = "";
    public Boolean Traspasado = false;
    public String RowGuid = "";
    public boolean DatosIncompletos = false;
    public Date FechaRegistro = new Date();

    // Constructor
    public ObjWsAlmacenTraspaso()
    {
        Imei = "";
        Id = 0;
        IdTraspaso = 0;
        Fecha = new Date();
        Hora = new Date();
        ProximosDias = 0; // TipoServicio
        Desde = new Date(); // Fecha
        Parcial = false;
        CodigoEmpleado = 0;
        CodigoVehiculo = 0;
        CodigoArea = "";
        Traspasado = false;
        RowGuid = "";
        DatosIncompletos = false;
        FechaRegistro = new Date();
    }
    public ObjWsAlmacenTraspaso(SoapObject source)
    {
        Imei = "";
        Id = 0;
        IdTraspaso = 0;
        Fecha = new Date();
        Hora = new Date();
        ProximosDias = 0; // TipoServicio
        Desde = new Date(); // Fecha
        Parcial = false;
        CodigoEmpleado = 0;
        CodigoVehiculo = 0;
        CodigoArea = "";
        Traspasado = false;
        RowGuid = "";
        DatosIncompletos = false;
        FechaRegistro = new Date();
        if (source != null)
        {
            // When Imei is not a direct property the record is taken as wrapped and its first
            // child is read instead; if that child is not a SoapObject the cast throws
            // ClassCastException.
            if (!source.hasProperty("Imei")) source = (SoapObject) source.getProperty(0);

            // These properties are read with no hasProperty check and their text is parsed
            // directly, so a missing property or non-numeric text in a number field throws.
            // Boolean.parseBoolean gives true only for the text true in any case.
            Imei = source.getProperty("Imei").toString();
            Id = Integer.parseInt(source.getProperty("Id").toString());
            IdTraspaso = Integer.parseInt(source.getProperty("IdTraspaso").toString());
            // Only the part before T is used, split on dashes into year, month and day. Date.UTC
            // counts years from 1900 and months from 0, so a month of 3 becomes index 2, and the
            // result is midnight UTC of that day.
            String[] str_Fecha = source.getProperty("Fecha").toString().split("T")[0].split("-");
            Fecha = new Date(Date.UTC(Integer.parseInt(str_Fecha[0]) - 1900, Integer.parseInt(str_Fecha[1]) - 1, Integer.parseInt(str_Fecha[2]), 0, 0, 0));
            // Hora goes through the same date-only parse, so it ends at midnight UTC and any
            // received time of day is not kept.
            String[] str_Hora = source.getProperty("Hora").toString().split("T")[0].split("-");
            Hora = new Date(Date.UTC(Integer.parseInt(str_Hora[0]) - 1900, Integer.parseInt(str_Hora[1]) - 1, Integer.parseInt(str_Hora[2]), 0, 0, 0));
            // ProximosDias is read from the property named TipoServicio, while getPropertyInfo
            // sends it as ProximosDias.
            ProximosDias = Integer.parseInt(source.getProperty("TipoServicio").toString());

            // Desde is parsed from the Fecha property again, so after this constructor it holds
            // the same instant as Fecha.
            String[] str_Desde = source.getProperty("Fecha").toString().split("T")[0].split("-");
            Desde = new Date(Date.UTC(Integer.parseInt(str_Desde[0]) - 1900, Integer.parseInt(str_Desde[1]) - 1, Integer.parseInt(str_Desde[2]), 0, 0, 0));
            Parcial = Boolean.parseBoolean(source.getProperty("Parcial").toString());
            CodigoEmpleado = Integer.parseInt(source.getProperty("CodigoEmpleado").toString());
            CodigoVehiculo = Integer.parseInt(source.getProperty("CodigoVehiculo").toString());
            CodigoArea = source.getProperty("CodigoArea").toString();
            Traspasado = Boolean.parseBoolean(source.getProperty("Traspasado").toString());
            RowGuid = source.getProperty("RowGuid").toString();

            // These two are optional: when absent they keep false and the current time set above.
            if (source.hasProperty("DatosIncompletos")) DatosIncompletos = Boolean.parseBoolean(source.getProperty("DatosIncompletos").toString());
            if (source.hasProperty("FechaRegistro"))
            {
                String[] str_FechaRegistro = source.getProperty("FechaRegistro").toString().split("T")[0].split("-");
                FechaRegistro = new Date(Date.UTC(Integer.parseInt(str_FechaRegistro[0]) - 1900, Integer.parseInt(str_FechaRegistro[1]) - 1, Integer.parseInt(str_FechaRegistro[2]), 0, 0, 0));
            }
        }
    }
    @Override
    public int getPropertyCount() {
        return 15;
    }
    /**
     * Returns the field for the index, boxing ints and the boolean, or null outside 0 to 14.
     */
    @Override
    public Object getProperty(int i) {
        switch(i) {
            case 0: return Imei;
            case 1: return Id;
            case 2: return IdTraspaso;
            case 3: return Fecha;
            case 4: return Hora;
            case 5: return ProximosDias;
            case 6: return Desde;
            case 7: return Parcial;
            case 8: return CodigoEmpleado;
            case 9: return CodigoVehiculo;
            case 10: return CodigoArea;
            case 11: return Traspasado;
            case 12: return RowGuid;
            case 13: return DatosIncompletos;
            case 14: return FechaRegistro;
        }
        return null;
    }
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo property) {
        switch(i) {
            case 0:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "Imei";
                break;
            case 1:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "Id";
                break;
            case 2:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "IdTraspaso";
                break;
            case 3:
                property.type = Date.class;
                property.name = "Fecha";
                break;
            case 4:
                property.type = Date.class;
                property.name = "Hora";
                break;
            case 5:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "ProximosDias";
                break;
            case 6:
                property.type = Date.class;
                property.name = "Desde";
                break;
            case 7:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "Parcial";
                break;
            case 8:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "CodigoEmpleado";
                break;
            case 9:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "CodigoVehiculo";
                break;
            case 10:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "CodigoArea";
                break;
            case 11:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "Traspasado";
                break;
            case 12:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "RowGuid";
                break;
            case 13:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "DatosIncompletos";
                break;
            case 14:
                property.type = Date.class;
                property.name = "FechaRegistro";
                break;
        }
    }
    @Override
    public void setProperty(int i, Object o) {
        switch(i) {
            case 0:
                Imei = o.toString();
                break;
            case 1:
                Id = Integer.parseInt(o.toString());
                break;
            case 2:
                IdTraspaso = Integer.parseInt(o.toString());
                break;
            case 3:
                Fecha = new Date(Date.parse(o.toString()));
                break;
            case 4:
                Hora = new Date(Date.parse(o.toString()));
                break;
            case 5:
                ProximosDias = Integer.parseInt(o.toString());
                break;
            case 6:
                Desde = new Date(Date.parse(o.toString()));
                break;
            case 7:
                Parcial = Boolean.parseBoolean(o.toString());
                break;
            case 8:
                CodigoEmpleado = Integer.parseInt(o.toString());
                break;
            case 9:
                CodigoVehiculo = Integer.parseInt(o.toString());
                break;
            case 10:
                CodigoArea = o.toString();
                break;
            case 11:
                Traspasado = Boolean.parseBoolean(o.toString());
                break;
            case 12:
                RowGuid = o.toString();
                break;
            case 13:
                DatosIncompletos = Boolean.parseBoolean(o.toString());
                break;
            case 14:
                FechaRegistro = new Date(Date.parse(o.toString()));
                break;
        }
    }
}
