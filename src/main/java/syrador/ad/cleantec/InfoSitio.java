package syrador.ad.cleantec;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Site record exchanged with the SOAP service. The indexes 0 to 7 must stay in the same order in
 * getProperty, getPropertyInfo and setProperty.
 */
public class InfoSitio implements KvmSerializable {
    public int CodigoInterno = 0;
    public String Codigo = "";
    public String Descripcion = "";
    public String CodigoAlternativo = "";
    public String DescripcionAlternativa = "";
    public String Observaciones = "";
	public Double gLa = 0.0,gLo = 0.0;

    public InfoSitio() {}

    public InfoSitio(SoapObject so)
    {
        if (so != null)
        {
            // A reply that wraps the record one level deeper is unwrapped through its first child.
            if (!so.hasProperty("CodigoInterno"))
            {
				so = (SoapObject)so.getProperty(0);
            }
            // Each field is read by name, or by its index when the name is absent. A missing or
            // non-numeric value throws.
            if (so.hasProperty("CodigoInterno")) { CodigoInterno = Integer.parseInt(so.getProperty("CodigoInterno").toString()); } else { CodigoInterno = Integer.parseInt(so.getProperty(0).toString()); }
            if (so.hasProperty("Codigo")) { Codigo = so.getProperty("Codigo").toString(); } else { Codigo = so.getProperty(1).toString(); }
            if (so.hasProperty("Descripcion")) { Descripcion = so.getProperty("Descripcion").toString(); } else { Descripcion = so.getProperty(2).toString(); }
            if (so.hasProperty("CodigoAlternativo")) { CodigoAlternativo = so.getProperty("CodigoAlternativo").toString(); } else { CodigoAlternativo = so.getProperty(3).toString(); }
            if (so.hasProperty("DescripcionAlternativa")) { DescripcionAlternativa = so.getProperty("DescripcionAlternativa").toString(); } else { DescripcionAlternativa = so.getProperty(4).toString(); }
            if (so.hasProperty("Observaciones")) { Observaciones = so.getProperty("Observaciones").toString(); } else { Observaciones = so.getProperty(5).toString(); }
            if (so.hasProperty("gLa")) { gLa = Double.parseDouble(so.getProperty("gLa").toString()); } else { gLa = Double.parseDouble(so.getProperty(6).toString()); }
            if (so.hasProperty("gLo")) { gLo = Double.parseDouble(so.getProperty("gLo").toString()); } else { gLo = Double.parseDouble(so.getProperty(7).toString()); }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // Indexes outside 0 to 7 return null.
        switch (arg0){
            case 0:
                return CodigoInterno;
            case 1:
                return Codigo;
            case 2:
                return Descripcion;
            case 3:
                return CodigoAlternativo;
            case 4:
                return DescripcionAlternativa;
            case 5:
                return Observaciones;
            case 6:
                return gLa;
            case 7:
                return gLo;
        }
        return null;
    }

    @Override
    public int getPropertyCount() { return 8; }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1,
                                PropertyInfo info) {
        switch (index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoInterno";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Codigo";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Descripcion";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoAlternativo";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DescripcionAlternativa";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observaciones";
                break;
            case 6:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "gLa";
                break;
            case 7:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "gLo";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1) {
        switch (index) {
            case 0:
                // Numeric fields are parsed from their text form, so a non-numeric value throws
                // NumberFormatException.
                CodigoInterno = Integer.parseInt(arg1.toString());
                break;
            case 1:
                Codigo = arg1.toString();
                break;
            case 2:
                Descripcion = arg1.toString();
                break;
            case 3:
                CodigoAlternativo = arg1.toString();
                break;
            case 4:
                DescripcionAlternativa = arg1.toString();
                break;
            case 5:
                Observaciones = arg1.toString();
                break;
            case 6:
                gLa = Double.parseDouble(arg1.toString());
                break;
            case 7:
                gLo = Double.parseDouble(arg1.toString());
                break;
        }
    }

    public static Class<InfoSitio> InfoSitio_CLASS = InfoSitio.class;
}
