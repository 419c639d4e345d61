/*
 * Carries one stock transfer movement, with its warehouses, product, units and flags, between the
 * app and a SOAP service through ksoap2's KvmSerializable. The SoapObject constructor reads a
 * received record by property name. getPropertyCount, getPropertyInfo, getProperty and setProperty
 * expose the fields by index 0 to 13. The count and the three switches must keep one index order,
 * and the names sent match the names the constructor reads.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsAlmacenTraspasoMovimiento implements KvmSerializable {
    public static Class<ObjWsAlmacenTraspasoMovimiento> ObjWsAlmacenTraspasoMovimiento_CLASS = ObjWsAlmacenTraspasoMovimiento.class; // reference to Class
    public String Imei = "";
    public int Id = 0;
    public int IdTraspaso = 0;
    public int NumeroLineaMov = 0;
    public Boolean EsCarga = false;
    public int CodigoAlmacen_Origen = 0;
    public int CodigoAlmacen_Destino = 0;
    public int CodigoProducto = 0;
    public Double Unidades = 0.0;
    public Double UnidadesSugeridas = 0.0;
    public Boolean Traspasado = false;
    public String RowGuid = "";
    public Date FechaLimiteTransito = new Date();
    public Boolean Desechable = false;

    // Constructor
    public ObjWsAlmacenTraspasoMovimiento()
    {
        // Imei is not reset here and keeps the empty string from its field initializer; the other
        // fields get the same values their initializers gave.
        Id = 0;
        IdTraspaso = 0;
        NumeroLineaMov = 0;
        EsCarga = false;
        CodigoAlmacen_Origen = 0;
        CodigoAlmacen_Destino = 0;
        CodigoProducto = 0;
        Unidades = 0.0;
        UnidadesSugeridas = 0.0;
        Traspasado = false;
        RowGuid = "";
        FechaLimiteTransito = new Date();
        Desechable = false;
    }
    public ObjWsAlmacenTraspasoMovimiento(SoapObject _source)
    {
        Id = 0;
        IdTraspaso = 0;
        NumeroLineaMov = 0;
        EsCarga = false;
        CodigoAlmacen_Origen = 0;
        CodigoAlmacen_Destino = 0;
        CodigoProducto = 0;
        Unidades = 0.0;
        UnidadesSugeridas = 0.0;
        Traspasado = false;
        RowGuid = "";
        FechaLimiteTransito = new Date();
        Desechable = false;
        // A null source leaves all the defaults in place.
        if (_source != null)
        {
            SoapObject _source2 = _source;
            // If Imei is missing at the top level, the first child property is used as the record,
            // so both a bare and a wrapped record can be read; a child that is not a SoapObject
            // throws ClassCastException.
            if (!_source2.hasProperty("Imei")) _source2 = (SoapObject) _source2.getProperty(0);
            // All fourteen properties, Desechable included, are read with no hasProperty check, so
            // each must be present. A missing one, or number text that does not parse, throws and
            // ends construction.
            Imei = _source2.getProperty("Imei").toString();
            Id = Integer.parseInt(_source2.getProperty("Id").toString());
            IdTraspaso = Integer.parseInt(_source2.getProperty("IdTraspaso").toString());
            NumeroLineaMov = Integer.parseInt(_source2.getProperty("NumeroLineaMov").toString());
            EsCarga = Boolean.parseBoolean(_source2.getProperty("EsCarga").toString());
            CodigoAlmacen_Origen = Integer.parseInt(_source2.getProperty("CodigoAlmacen_Origen").toString());
            CodigoAlmacen_Destino = Integer.parseInt(_source2.getProperty("CodigoAlmacen_Destino").toString());
            CodigoProducto = Integer.parseInt(_source2.getProperty("CodigoProducto").toString());
            // Both unit fields are parsed as doubles, so a fractional quantity such as 2.5 is kept
            // as is.
            Unidades = Double.parseDouble(_source2.getProperty("Unidades").toString());
            UnidadesSugeridas = Double.parseDouble(_source2.getProperty("UnidadesSugeridas").toString());
            Traspasado = Boolean.parseBoolean(_source2.getProperty("Traspasado").toString());
            RowGuid = _source2.getProperty("RowGuid").toString();

            // Same date-only parse as in ObjWsAlmacenTraspaso: the text before T is split on
            // dashes, and the year is offset by 1900 and the month by 1 for Date.UTC, giving
            // midnight UTC of that day.
            String[] str_FechaLimite = _source2.getProperty("FechaLimiteTransito").toString().split("T")[0].split("-");
            FechaLimiteTransito = new Date(Date.UTC(Integer.parseInt(str_FechaLimite[0]) - 1900, Integer.parseInt(str_FechaLimite[1]) - 1, Integer.parseInt(str_FechaLimite[2]), 0, 0, 0));

            Desechable = Boolean.parseBoolean(_source2.getProperty("Desechable").toString());
        }
    }
    /**
     * Must equal the fourteen cases handled in each switch below.
     */
    @Override
    public int getPropertyCount() {
        return 14;
    }
    @Override
    public Object getProperty(int i) {
        switch(i) {
            case 0: return Imei;
            case 1: return Id;
            case 2: return IdTraspaso;
            case 3: return NumeroLineaMov;
            case 4: return EsCarga;
            case 5: return CodigoAlmacen_Origen;
            case 6: return CodigoAlmacen_Destino;
            case 7: return CodigoProducto;
            case 8: return Unidades;
            case 9: return UnidadesSugeridas;
            case 10: return Traspasado;
            case 11: return RowGuid;
            case 12: return FechaLimiteTransito;
            case 13: return Desechable;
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
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "NumeroLineaMov";
                break;
            case 4:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "EsCarga";
                break;
            case 5:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "CodigoAlmacen_Origen";
                break;
            case 6:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "CodigoAlmacen_Destino";
                break;
            case 7:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "CodigoProducto";
                break;
            case 8:
                property.type = PropertyInfo.LONG_CLASS;
                property.name = "Unidades";
                break;
            case 9:
                property.type = PropertyInfo.LONG_CLASS;
                property.name = "UnidadesSugeridas";
                break;
            case 10:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "Traspasado";
                break;
            case 11:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "RowGuid";
                break;
            case 12:
                property.type = Date.class;
                property.name = "FechaLimiteTransito";
                break;
            case 13:
                property.type = PropertyInfo.BOOLEAN_CLASS;
                property.name = "Desechable";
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
                NumeroLineaMov = Integer.parseInt(o.toString());
                break;
            case 4:
                EsCarga = Boolean.parseBoolean(o.toString());
                break;
            case 5:
                CodigoAlmacen_Origen = Integer.parseInt(o.toString());
                break;
            case 6:
                CodigoAlmacen_Destino = Integer.parseInt(o.toString());
                break;
            case 7:
                CodigoProducto = Integer.parseInt(o.toString());
                break;
            case 8:
                Unidades = Double.parseDouble(o.toString());
                break;
            case 9:
                UnidadesSugeridas = Double.parseDouble(o.toString());
                break;
            case 10:
                Traspasado = Boolean.parseBoolean(o.toString());
                break;
            case 11:
                RowGuid = o.toString();
                break;
            case 12:
                FechaLimiteTransito = new Date(Date.parse(o.toString()));
                break;
            case 13:
                Desechable = Boolean.parseBoolean(o.toString());
                break;
        }
    }

}
