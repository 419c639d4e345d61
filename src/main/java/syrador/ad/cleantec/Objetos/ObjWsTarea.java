/*
 * Carries one task record between the app and a SOAP service through the ksoap2 KvmSerializable
 * contract. The no-argument constructor fills every field with defaults. The SoapObject
 * constructor sets the same defaults first, then copies values by property name from a reply,
 * parsing numbers, booleans and dates from text. getProperty, getPropertyInfo and setProperty
 * address the same 44 fields by position 0 to 43, and getPropertyCount reports that size. Index
 * order, names and count must agree across these four methods, because the serializer pairs the
 * value at an index with the name and type given for that same index.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTarea implements KvmSerializable
{
	/**
	 * Public, non-final static holding ObjWsTarea.class; nothing in this class reads it.
	 */
	public static Class<ObjWsTarea> ObjWsTarea_CLASS = ObjWsTarea.class; 
	
	
	public String Imei;
	public int IdTarea; 
	public int IdSitio;
	public Date Fecha;
	public Date HoraIni;
	public Date HoraFin;
	public String CodigoZona;
	public String CodigoArea;
	public int TipoServicio;
	public int Estado;
	public int CodigoEmpleado;
	public int CodigoVehiculo;
	public String Observaciones;
	/**
	 * Traspasado and Gps are Boolean wrappers and GpsLatitud and GpsLongitud are Double wrappers.
	 * Both constructors give them non-null values, and getProperty returns them as they are.
	 */
	public Boolean Traspasado;
	public int CodigoCuestionario;
	public String Serie;
	public int Numero;
	public int NumeroServicio;
	public Double GpsLatitud;
	public Double GpsLongitud;
	public int CellId;
	public int CellLac;
	public Boolean Gps;
	public String RowGuid;
	public String Incd_Serie;
	public int Incd_Numero;
	public int CodigoProveedor;
	public int Periodicidad;
	public String CodigoSeguimiento;
    public int CodCliente;
    public int Incd_CodEstado;
    public int CodigoContenedor;
    public int GrupoEstados;
    public boolean DatosIncompletos;
    public int GrupoTiposIncidencias;
    public int Unidades;
    public int CodigoRecorrido;
    public String CodigoAgrupacion;
    public String GrupoServicios;
    public int NumLineaCausaProblema;
    public int ServiceTonic_IdRemoteIncident;
    public String SitiosHijo;
    public Date HoraModificado;
    public String CodSegAdicional;
	/**
	 * Builds an empty task: strings empty, numbers 0 and flags false. Fecha, HoraIni and HoraFin
	 * are set to the moment of construction, so a fresh object carries the current date and time
	 * rather than a null date. Unidades starts at 1, not 0.
	 */
	public ObjWsTarea()
	{ 
		Imei = "";
		IdTarea = 0; 
		IdSitio = 0;
		Fecha = new Date();
		HoraIni =new Date();
		HoraFin = new Date();
		CodigoZona = "";
		CodigoArea = "";
		TipoServicio = 0;
		Estado = 0;
		CodigoEmpleado = 0;
		CodigoVehiculo = 0;
		Observaciones = "";
		Traspasado = false;
		CodigoCuestionario = 0;
		Serie = "";
		Numero = 0;
		NumeroServicio= 0;
		GpsLongitud = 0.0;
		GpsLatitud = 0.0 ;
		CellId = 0;
		CellLac = 0;
		Gps =  false;
		RowGuid = "";
		Incd_Serie = "";
		Incd_Numero = 0;
		CodigoProveedor = 0;
		Periodicidad = 0;
		CodigoSeguimiento = "";
		CodCliente=0;
		Incd_CodEstado=0;
		CodigoContenedor=0;
		GrupoEstados=0;
        this.DatosIncompletos = false;
        this.GrupoTiposIncidencias = 0;
        this.Unidades = 1;
        this.CodigoRecorrido = 0;
        this.CodigoAgrupacion="";
        this.GrupoServicios = "";
        this.NumLineaCausaProblema = 0;
        this.ServiceTonic_IdRemoteIncident= 0; 
        this.SitiosHijo = "";
        // HoraModificado takes the date returned by FechaVacia().getDate() instead of the current
        // time, so it differs from the other three dates.
        this.HoraModificado=new FechaVacia().getDate();
        this.CodSegAdicional="";
	}
	
	/**
	 * Builds a task from a SOAP reply. It repeats the defaults of the no-argument constructor
	 * first, so a null reply gives the same field values as new ObjWsTarea(), and any optional
	 * property the reply lacks keeps its default. Both default blocks must stay in step when a
	 * field is added.
	 */
	public ObjWsTarea (SoapObject soapObject)
	{
		Imei = "";
		IdTarea = 0; 
		IdSitio = 0;
		Fecha = new Date();
		HoraIni =new Date();
		HoraFin = new Date();
		CodigoZona = "";
		CodigoArea = "";
		TipoServicio = 0;
		Estado = 0;
		CodigoEmpleado = 0;
		CodigoVehiculo = 0;
		Observaciones = "";
		Traspasado = false;
		CodigoCuestionario = 0;
		Serie = "";
		Numero = 0;
		NumeroServicio= 0;
		GpsLongitud = 0.0;
		GpsLatitud = 0.0 ;
		CellId = 0;
		CellLac = 0;
		Gps =  false;
		RowGuid = "";
		Incd_Serie = "";
		Incd_Numero = 0;
		CodigoProveedor = 0;
		Periodicidad = 0;
		CodigoSeguimiento = "";
		CodCliente=0;
		Incd_CodEstado=0;
		CodigoContenedor=0;
		GrupoEstados=0;
        this.DatosIncompletos = false;
        this.GrupoTiposIncidencias = 0;
        this.Unidades = 1;
        this.CodigoRecorrido = 0;
        this.CodigoAgrupacion="";
        this.GrupoServicios = "";
        this.NumLineaCausaProblema = 0;
        this.ServiceTonic_IdRemoteIncident= 0; 
        this.SitiosHijo = "";
        this.HoraModificado=new FechaVacia().getDate();
        this.CodSegAdicional="";
		
		if (soapObject != null)
		{
			// si no trae los campos directamente, vienen en el primer hijo
			if (!soapObject.hasProperty("Imei"))
			{
				// The cast assumes the first child is itself a SoapObject; if it holds a plain
				// value, a ClassCastException ends construction. Only one level is unwrapped, so
				// that child must carry Imei and the other required names.
				soapObject = (SoapObject) soapObject.getProperty(0);	 
			}
			// Every property from Imei through RowGuid is read without a hasProperty check, so the
			// reply must carry all of them. If one is missing, the by-name read fails and the
			// constructor throws instead of returning a partly filled object.
			Imei = soapObject.getProperty("Imei").toString();
 
			// Integer values arrive as text and go through Integer.parseInt: "15" becomes 15,
			// while empty text or a decimal such as "15.0" throws NumberFormatException.
			IdTarea = Integer.parseInt(soapObject.getProperty("IdTarea").toString());
			IdSitio = Integer.parseInt(soapObject.getProperty("IdSitio").toString());
			// Only the text before the "T" is used, split on "-". For example,
			// "2024-05-17T10:30:00" gives the parts 2024, 05 and 17, passed to Date.UTC as year
			// minus 1900, zero-based month and day, with hour, minute and second 0. The time of day is dropped, so
			// HoraIni and HoraFin keep no hour from the reply.
			String[] strFecha = soapObject.getProperty("Fecha").toString().split("T")[0].split("-");
			// Date.UTC returns the milliseconds at midnight UTC of that day, so 2024-05-17 becomes
			// 17 May 00:00 UTC. Shown in a zone west of UTC, such as UTC-5, the same instant reads
			// as 16 May at 19:00.
			Fecha = new Date(Date.UTC(Integer.parseInt(strFecha[0]) - 1900, Integer.parseInt(strFecha[1]) - 1, Integer.parseInt(strFecha[2]),0, 0,0));
			String[] strHoraIni = soapObject.getProperty("HoraIni").toString().split("T")[0].split("-");
			HoraIni = new Date(Date.UTC(Integer.parseInt(strHoraIni[0]) - 1900, Integer.parseInt(strHoraIni[1]) - 1, Integer.parseInt(strHoraIni[2]),0, 0,0));
			String[] strHoraFin = soapObject.getProperty("HoraFin").toString().split("T")[0].split("-");
			HoraFin = new Date(Date.UTC(Integer.parseInt(strHoraFin[0]) - 1900, Integer.parseInt(strHoraFin[1]) - 1, Integer.parseInt(strHoraFin[2]),0,0,0));
			CodigoZona = soapObject.getProperty("CodigoZona").toString();
			CodigoArea = soapObject.getProperty("CodigoArea").toString();
			TipoServicio = Integer.parseInt(soapObject.getProperty("TipoServicio").toString());
			Estado = Integer.parseInt(soapObject.getProperty("Estado").toString());
			CodigoEmpleado = Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());
			CodigoVehiculo = Integer.parseInt(soapObject.getProperty("CodigoVehiculo").toString());
			Observaciones = soapObject.getProperty("Observaciones").toString();
			// Boolean.parseBoolean returns true only for the text "true" in any letter case; "1",
			// "yes" or empty text all give false without an exception.
			Traspasado = Boolean.parseBoolean(soapObject.getProperty("Traspasado").toString());
			CodigoCuestionario = Integer.parseInt(soapObject.getProperty("CodigoCuestionario").toString());
			Serie = soapObject.getProperty("Serie").toString();
			Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());
			NumeroServicio = Integer.parseInt(soapObject.getProperty("NumeroServicio").toString());
			// Coordinates go through Double.parseDouble, so "40.4168" becomes 40.4168, while text
			// using a comma as the decimal mark throws NumberFormatException.
			GpsLatitud = Double.parseDouble(soapObject.getProperty("GpsLatitud").toString());
			GpsLongitud = Double.parseDouble(soapObject.getProperty("GpsLongitud").toString());
			CellId = Integer.parseInt(soapObject.getProperty("CellId").toString());
			CellLac = Integer.parseInt(soapObject.getProperty("CellLac").toString());
			Gps = Boolean.parseBoolean(soapObject.getProperty("Gps").toString());
			RowGuid = soapObject.getProperty("RowGuid").toString();
			// From here on each property is optional. It is parsed only when the reply names it;
			// otherwise the default set above remains, so a reply with fewer fields still builds.
			if (soapObject.hasProperty("Incd_Serie"))
				Incd_Serie = soapObject.getProperty("Incd_Serie").toString();
			if (soapObject.hasProperty("Incd_Numero"))
				Incd_Numero = Integer.parseInt(soapObject.getProperty("Incd_Numero").toString());
			if (soapObject.hasProperty("CodigoProveedor"))
				CodigoProveedor = Integer.parseInt(soapObject.getProperty("CodigoProveedor").toString());
			if (soapObject.hasProperty("Periodicidad"))
				Periodicidad = Integer.parseInt(soapObject.getProperty("Periodicidad").toString());
			if (soapObject.hasProperty("CodigoSeguimiento"))
				CodigoSeguimiento = soapObject.getProperty("CodigoSeguimiento").toString();
			if (soapObject.hasProperty("CodCliente"))
				CodCliente = Integer.parseInt(soapObject.getProperty("CodCliente").toString());
			if (soapObject.hasProperty("Incd_CodEstado"))
				Incd_CodEstado = Integer.parseInt(soapObject.getProperty("Incd_CodEstado").toString());
			if (soapObject.hasProperty("CodigoContenedor"))
				CodigoContenedor = Integer.parseInt(soapObject.getProperty("CodigoContenedor").toString());
			if (soapObject.hasProperty("GrupoEstados"))
				GrupoEstados = Integer.parseInt(soapObject.getProperty("GrupoEstados").toString());
            if (soapObject.hasProperty("DatosIncompletos"))
                DatosIncompletos = Boolean.parseBoolean(soapObject.getProperty("DatosIncompletos").toString());
            if (soapObject.hasProperty("GrupoTiposIncidencias"))
                GrupoTiposIncidencias = Integer.parseInt(soapObject.getProperty("GrupoTiposIncidencias").toString());
            // When the reply has no Unidades, the object keeps the default of 1, not 0.
            if (soapObject.hasProperty("Unidades"))
                Unidades = Integer.parseInt(soapObject.getProperty("Unidades").toString());
            if (soapObject.hasProperty("CodigoRecorrido"))
                CodigoRecorrido = Integer.parseInt(soapObject.getProperty("CodigoRecorrido").toString());
            if (soapObject.hasProperty("CodigoAgrupacion"))
                CodigoAgrupacion = soapObject.getProperty("CodigoAgrupacion").toString();
            if (soapObject.hasProperty("GrupoServicios"))
                GrupoServicios = soapObject.getProperty("GrupoServicios").toString();
            if (soapObject.hasProperty("NumLineaCausaProblema"))
                NumLineaCausaProblema = Integer.parseInt(soapObject.getProperty("NumLineaCausaProblema").toString());
            if (soapObject.hasProperty("ServiceTonic_IdRemoteIncident"))
                ServiceTonic_IdRemoteIncident = Integer.parseInt(soapObject.getProperty("ServiceTonic_IdRemoteIncident").toString());
            if (soapObject.hasProperty("SitiosHijo"))
                SitiosHijo = soapObject.getProperty("SitiosHijo").toString();
            if (soapObject.hasProperty("HoraModificado"))
            {
                // HoraModificado goes through the same day-only parse as Fecha; when absent, it
                // keeps the FechaVacia date assigned above.
                String[] strHoraModificado = soapObject.getProperty("HoraModificado").toString().split("T")[0].split("-");
                HoraModificado = new Date(Date.UTC(Integer.parseInt(strHoraModificado[0]) - 1900, Integer.parseInt(strHoraModificado[1]) - 1, Integer.parseInt(strHoraModificado[2]),0, 0,0));
            }
            if (soapObject.hasProperty("CodSegAdicional"))
                CodSegAdicional = soapObject.getProperty("CodSegAdicional").toString();

		}
	}
	/**
	 * Returns the field at a position for ksoap2 to write, with ints, doubles and booleans boxed.
	 * Any index outside 0 to 43 gives null. Each position here must match the name and type given
	 * for the same index in getPropertyInfo and the field set for it in setProperty.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
		case 0:
			return Imei;
		case 1:
			return IdTarea; 
		case 2:
			return IdSitio; 
		case 3:
			return Fecha;
		case 4:
			return HoraIni;
		case 5:
			return HoraFin;
		case 6:
			return CodigoZona; 
		case 7:
			return CodigoArea; 
		case 8:
			return TipoServicio;  
		case 9:
			return Estado;  
		case 10:
			return CodigoEmpleado;  
		case 11:
			return CodigoVehiculo;  
		case 12:
			return Observaciones; 
		case 13:
			return Traspasado;
		case 14:
			return CodigoCuestionario;
		case 15:
			return Serie; 
		case 16:
			return Numero;
		case 17:
			return NumeroServicio;  
		case 18:
			return GpsLatitud;
		case 19:
			return GpsLongitud;  
		case 20:
			return CellId;  
		case 21:
			return CellLac;
		case 22:
			return Gps; 
		case 23:
			return RowGuid; 
		case 24:
			return Incd_Serie; 
		case 25:
			return Incd_Numero;
		case 26:
			return CodigoProveedor;  
		case 27:
			return Periodicidad;
		case 28:
			return CodigoSeguimiento;
		case 29:
			return CodCliente;
		case 30:
			return Incd_CodEstado;
		case 31:
			return CodigoContenedor;
		case 32:
			return GrupoEstados;
        case 33:
            return DatosIncompletos;
        case 34:
            return GrupoTiposIncidencias;
        case 35:
            return Unidades;
        case 36:
            return CodigoRecorrido;
        case 37:
            return CodigoAgrupacion;
        case 38:
            return GrupoServicios;
        case 39:
            return NumLineaCausaProblema;
        case 40:
            return ServiceTonic_IdRemoteIncident;
        case 41:
            return SitiosHijo;
        case 42:
            return HoraModificado;
        case 43:
            return CodSegAdicional;
		default:
			return null;
		}
	}
	@Override
	public int getPropertyCount()
	{
		// 44 covers indexes 0 through 43. A new field needs this number raised, plus a new case in
		// each of the three switch methods, or it is never serialized.
		return 44;
	}
	/**
	 * Describes the field at an index by setting name and type on the info object passed in; the
	 * Hashtable argument is not read. An index outside 0 to 43 leaves info as it came. Strings,
	 * ints and booleans use PropertyInfo constants, while the four dates use Date.class.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
	{
		switch(index)
		{
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Imei";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IdTarea"; 
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IdSitio"; 
			break;
		case 3:
			info.type = Date.class;
			info.name = "Fecha";
			break;
		case 4:
			info.type = Date.class;
			info.name = "HoraIni";
			break;
		case 5:
			info.type = Date.class;
			info.name = "HoraFin";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CodigoZona"; 
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CodigoArea"; 
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoServicio";  
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Estado";  
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoEmpleado";  
			break;
		case 11:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoVehiculo";  
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones"; 
			break;
		case 13:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 14:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoCuestionario";
			break;
		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Serie"; 
			break;
		case 16:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Numero";
			break;
		case 17:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumeroServicio";  
			break;
		case 18:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "GpsLatitud";  
			break;
		case 19:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "GpsLongitud";  
			break;
		case 20:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CellId";  
			break;
		case 21:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CellLac";
			break;
		case 22:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Gps"; 
			break;
		case 23:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowGuid"; 
			break;
		case 24:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Incd_Serie"; 
			break;
		case 25:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Incd_Numero";
			break;
		case 26:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoProveedor";  
			break;
		case 27:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Periodicidad";
			break;
		case 28:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CodigoSeguimiento";
			break;
		case 29:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodCliente";
			break;			
		case 30:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Incd_CodEstado";
			break;
		case 31:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoContenedor";
			break;
		case 32:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "GrupoEstados";
			break;
        case 33:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "DatosIncompletos";
            break;
        case 34:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "GrupoTiposIncidencias";
            break;
        case 35:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Unidades";
            break;
        case 36:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "CodigoRecorrido";
            break;
        case 37:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CodigoAgrupacion";
            break;
        case 38:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "GrupoServicios";
            break;
        case 39:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "NumLineaCausaProblema";
            break;
        case 40:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ServiceTonic_IdRemoteIncident";
            break;
        case 41:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SitiosHijo";
            break;
        case 42:
            info.type = Date.class;
            info.name = "HoraModificado";
            break;
        case 43:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CodSegAdicional";
            break;
        }
	}
	/**
	 * Stores a value received at an index by converting it with toString and then parsing it for
	 * the field's type. A null value throws NullPointerException, and text that fails to parse
	 * throws from the parse call. An index outside 0 to 43 changes nothing.
	 */
	@Override
	public void setProperty(int index, Object objeto)
	{
		switch(index)
		{
		case 0:
			Imei = objeto.toString();
			break;
		case 1:
			IdTarea = Integer.parseInt(objeto.toString()); 
			break;
		case 2:
			IdSitio = Integer.parseInt(objeto.toString()); 
			break;
		case 3:
			// Unlike the SoapObject constructor, which keeps only the part before "T", this passes
			// the whole text to the deprecated Date.parse and keeps any time of day it reads. Text
			// it cannot read throws IllegalArgumentException.
			Fecha = new Date(Date.parse(objeto.toString()));
			break;
		case 4:
			HoraIni = new Date(Date.parse(objeto.toString()));
			break;
		case 5:
			HoraFin = new Date(Date.parse(objeto.toString()));
			break;
		case 6:
			CodigoZona = objeto.toString(); 
			break;
		case 7:
			CodigoArea = objeto.toString(); 
			break;
		case 8:
			TipoServicio = Integer.parseInt(objeto.toString());  
			break;
		case 9:
			Estado = Integer.parseInt(objeto.toString());  
			break;
		case 10:
			CodigoEmpleado = Integer.parseInt(objeto.toString());  
			break;
		case 11:
			CodigoVehiculo = Integer.parseInt(objeto.toString());  
			break;
		case 12:
			Observaciones = objeto.toString(); 
			break;
		case 13:
			Traspasado = Boolean.parseBoolean(objeto.toString());
			break;
		case 14:
			CodigoCuestionario = Integer.parseInt(objeto.toString());
			break;
		case 15:
			Serie = objeto.toString(); 
			break;
		case 16:
			Numero = Integer.parseInt(objeto.toString());
			break;
		case 17:
			NumeroServicio = Integer.parseInt(objeto.toString());  
			break;
		case 18:
			GpsLatitud = Double.parseDouble(objeto.toString());
			break;
		case 19:
			GpsLongitud = Double.parseDouble(objeto.toString());  
			break;
		case 20:
			CellId = Integer.parseInt(objeto.toString());  
			break;
		case 21:
			CellLac = Integer.parseInt(objeto.toString());
			break;
		case 22:
			Gps = Boolean.parseBoolean(objeto.toString()); 
			break;
		case 23:
			RowGuid = objeto.toString();
			break;
		case 24:
			Incd_Serie = objeto.toString();
			break;
		case 25:
			Incd_Numero = Integer.parseInt(objeto.toString());
			break;
		case 26:
			CodigoProveedor = Integer.parseInt(objeto.toString());  
			break;
		case 27:
			Periodicidad = Integer.parseInt(objeto.toString());
			break;
		case 28:
			CodigoSeguimiento = objeto.toString();
			break;
		case 29:
			CodCliente = Integer.parseInt(objeto.toString());
			break;
		case 30:
			Incd_CodEstado = Integer.parseInt(objeto.toString());
			break;
		case 31:
			CodigoContenedor = Integer.parseInt(objeto.toString());
			break;
		case 32:
			GrupoEstados = Integer.parseInt(objeto.toString());
			break;
        case 33:
            DatosIncompletos = Boolean.parseBoolean(objeto.toString());
            break;
        case 34:
            GrupoTiposIncidencias = Integer.parseInt(objeto.toString());
            break;
        case 35:
            // Unidades takes whatever arrives, including 0; the default of 1 holds only until a
            // value is set.
            Unidades = Integer.parseInt(objeto.toString());
            break;
        case 36:
            CodigoRecorrido = Integer.parseInt(objeto.toString());
            break;
        case 37:
            CodigoAgrupacion = objeto.toString();
            break;
        case 38:
            GrupoServicios = objeto.toString();
            break;
        case 39:
            NumLineaCausaProblema = Integer.parseInt(objeto.toString());
            break;
        case 40:
            ServiceTonic_IdRemoteIncident = Integer.parseInt(objeto.toString());
            break;
        case 41:
            SitiosHijo = objeto.toString();
            break;
        case 42:
            // HoraModificado uses the same whole-text Date.parse as the other dates here, not the
            // constructor's day-only split.
            HoraModificado  = new Date(Date.parse(objeto.toString()));
            break;
        case 43:
            CodSegAdicional = objeto.toString();
            break;
        }
	}
}
