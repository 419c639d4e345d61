/*
 * Converts a fifteen-field record, three of whose fields are dates, between a ksoap2 SoapObject
 * and Java fields, and exposes the same fields through the KvmSerializable index methods. Both
 * constructors first set every field to a default: dates come from FechaVacia and the two offset
 * fields start at -999. The SoapObject constructor then overwrites these defaults from the reply,
 * splitting date text by hand and building each Date with Date.UTC. setProperty parses date text
 * with Date.parse instead. The index methods and getPropertyCount share the order 0 to 14.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsRevFichaje implements KvmSerializable {
		public static Class<ObjWsRevFichaje> ObjWsRevFichaje_CLASS = ObjWsRevFichaje.class;
		/**
		 * The fields have no initializers, and both constructors assign all fifteen, so a new
		 * field needs a default in each constructor.
		 */
		public String Imei;
		public String PSerie;
		public int PNumero;
		public int NumeroLinea;
		public Date Fecha;
		public int CodigoEmpleado;
		public int CodigoSitio;
		public int TipoServicio;
		public int TipoServicio_Salida;
		public Date HoraEntrada;
		public Date HoraSalida;
		public String rowguid;
		public int CodigoSitio_Salida;
		public int UtcOffset_Entrada;
		public int UtcOffset_Salida;
		
		
		/**
		 * Each date field gets the getDate() result of its own FechaVacia instance. The offsets
		 * stay at -999 unless a reply supplies them.
		 */
		public ObjWsRevFichaje () {
			Imei = "";
			PSerie = "";
			PNumero = 0;
			NumeroLinea = 0;
			Fecha = (new FechaVacia()).getDate();
			CodigoEmpleado = 0;
			CodigoSitio =0;
			TipoServicio =0;
			TipoServicio_Salida =0;			
			HoraEntrada = (new FechaVacia()).getDate();
			HoraSalida = (new FechaVacia()).getDate();		
			rowguid = "";
			CodigoSitio_Salida =0;
			UtcOffset_Entrada = -999;
			UtcOffset_Salida = -999;
		}
		
		/**
		 * Repeats the defaults of the no-argument constructor before reading, so a null SoapObject
		 * yields the same state as new ObjWsRevFichaje(). Imei is the property whose absence
		 * triggers unwrapping.
		 */
		public ObjWsRevFichaje(SoapObject soapObject) {
			Imei = "";
			PSerie = "";
			PNumero = 0;
			NumeroLinea = 0;
			Fecha = (new FechaVacia()).getDate();
			CodigoEmpleado = 0;
			CodigoSitio =0;
			TipoServicio =0;
			TipoServicio_Salida =0;			
			HoraEntrada = (new FechaVacia()).getDate();
			HoraSalida = (new FechaVacia()).getDate();		
			rowguid = "";
			CodigoSitio_Salida =0;
			UtcOffset_Entrada = -999;
			UtcOffset_Salida = -999;
			if (soapObject != null)
			{
				// La respuesta puede venir envuelta en un objeto contenedor
				if(!soapObject.hasProperty("Imei"))
					soapObject = (SoapObject)soapObject.getProperty(0);
				
				this.Imei = soapObject.getProperty("Imei").toString();
				this.PSerie = soapObject.getProperty("PSerie").toString();
				this.PNumero =Integer.parseInt(soapObject.getProperty("PNumero").toString());
				this.NumeroLinea =Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());
				
				// Solo se toma la parte de fecha (aaaa-mm-dd) antes de la "T"
				String[] soapLocal = (soapObject.getProperty("Fecha").toString()).split("T")[0].split("-");				
				// Date.UTC takes the year minus 1900 and a zero-based month, so a month of "05"
				// parses to 5 and is passed as 4. The result is midnight UTC of that day, and any
				// time in the text is discarded.
				this.Fecha = new Date(Date.UTC(Integer.parseInt(soapLocal[0]) - 1900, Integer.parseInt(soapLocal[1]) - 1, Integer.parseInt(soapLocal[2]), 0, 0, 0));	
				
				// Reuses soapLocal for the date part of HoraEntrada, which is split the same way
				// as Fecha.
				soapLocal = (soapObject.getProperty("HoraEntrada").toString()).split("T")[0].split("-");
				// HoraEntrada and HoraSalida take the date the same way and keep the time of day
				// after the "T" as well (midnight when there is none), read as UTC.
				String[] hora = (soapObject.getProperty("HoraEntrada").toString() + "T00:00:00").split("T")[1].split(":");
				// Appending "T00:00:00" makes split("T")[1] the original time whenever one exists.
				// For example, text ending in "T08:30:15.5" gives the pieces "08", "30" and
				// "15.5", and substring(0, 2) keeps "15" and drops the fraction. This means the
				// seconds text needs at least two characters.
				this.HoraEntrada = new Date(Date.UTC(Integer.parseInt(soapLocal[0]) - 1900, Integer.parseInt(soapLocal[1]) - 1, Integer.parseInt(soapLocal[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));	

				soapLocal = (soapObject.getProperty("HoraSalida").toString()).split("T")[0].split("-");
				hora = (soapObject.getProperty("HoraSalida").toString() + "T00:00:00").split("T")[1].split(":");
				// HoraSalida repeats the HoraEntrada steps on its own text.
				this.HoraSalida = new Date(Date.UTC(Integer.parseInt(soapLocal[0]) - 1900, Integer.parseInt(soapLocal[1]) - 1, Integer.parseInt(soapLocal[2]), Integer.parseInt(hora[0]), Integer.parseInt(hora[1]), Integer.parseInt(hora[2].substring(0, 2))));								
				
				this.CodigoEmpleado =Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());
				this.CodigoSitio =Integer.parseInt(soapObject.getProperty("CodigoSitio").toString());
				this.TipoServicio =Integer.parseInt(soapObject.getProperty("TipoServicio").toString());
				this.TipoServicio_Salida =Integer.parseInt(soapObject.getProperty("TipoServicio_Salida").toString());				
				this.rowguid = soapObject.getProperty("rowguid").toString();
				
				// The last three properties are optional: CodigoSitio_Salida stays 0 and each
				// offset stays -999 when absent.
				if(soapObject.hasProperty("CodigoSitio_Salida"))
					this.CodigoSitio_Salida =Integer.parseInt(soapObject.getProperty("CodigoSitio_Salida").toString());
				
				if(soapObject.hasProperty("UtcOffset_Entrada"))
					this.UtcOffset_Entrada =Integer.parseInt(soapObject.getProperty("UtcOffset_Entrada").toString());
				if(soapObject.hasProperty("UtcOffset_Salida"))
					this.UtcOffset_Salida =Integer.parseInt(soapObject.getProperty("UtcOffset_Salida").toString());
			}
		}
		/**
		 * Dates are returned as java.util.Date objects, matching the Date.class type that
		 * getPropertyInfo declares for indices 4, 9 and 10. Ints come back autoboxed as Integer.
		 */
		@Override public Object getProperty(int index) {

			switch(index)
			{
			case 0:
				return this.Imei;
			case 1:
				return this.PSerie;
			case 2:
				return this.PNumero;
			case 3:
				return this.NumeroLinea;
			case 4:
				return this.Fecha;
			case 5:
				return this.CodigoEmpleado;
			case 6:
				return this.CodigoSitio;
			case 7:
				return this.TipoServicio;
			case 8:
				return this.TipoServicio_Salida;
			case 9:
				return this.HoraEntrada;
			case 10:
				return  this.HoraSalida;
			case 11:
				return this.rowguid;
			case 12:
				return  this.CodigoSitio_Salida;
			case 13:
				return  this.UtcOffset_Entrada;
			case 14:
				return  this.UtcOffset_Salida;
		
			}

			// Any index outside 0 to 14 returns null.
			return null;
		}
		@Override public int getPropertyCount() {
			// Covers indices 0 to 14, the same set each index method handles.
			return 15;
		}
		/**
		 * Declares Date.class as the type of Fecha, HoraEntrada and HoraSalida instead of a
		 * PropertyInfo constant. Unknown indices leave info unchanged.
		 */
		@SuppressWarnings("rawtypes")
		@Override public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

			switch(index)
		     {

	         case 0:
	        	 info.type = PropertyInfo.STRING_CLASS;
	        	 info.name = "Imei";
	             break;
	         case 1:
	        	 info.type = PropertyInfo.STRING_CLASS;
	        	 info.name = "PSerie";
	             break;
	         case 2:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "PNumero";
	             break;
	         case 3:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "NumeroLinea";
	             break;
	         case 4:
	        	 info.type = java.util.Date.class;
	        	 info.name = "Fecha";
	             break;
	         case 5:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "CodigoEmpleado";
	             break;
	         case 6:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "CodigoSitio";
	             break;
	         case 7:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "TipoServicio";
	             break;
	         case 8:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "TipoServicio_Salida";
	             break;
	         case 9:
	        	 info.type = java.util.Date.class;
	        	 info.name = "HoraEntrada";
	             break;
	         case 10:
	        	 info.type = java.util.Date.class;
	        	 info.name = "HoraSalida";
	             break;
	         case 11:
	        	 info.type = PropertyInfo.STRING_CLASS;
	        	 info.name = "rowguid";
	             break;
	         case 12:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "CodigoSitio_Salida";
	             break;
	         case 13:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "UtcOffset_Entrada";
	             break;
	         case 14:
	        	 info.type = PropertyInfo.INTEGER_CLASS;
	        	 info.name = "UtcOffset_Salida";
	             break;
	         
		     }


		}
		/**
		 * Converts value.toString() for each index, so a null value throws NullPointerException
		 * and integer fields need integer text. Unknown indices are ignored.
		 */
		@Override public void setProperty(int index, Object value) {

			switch(index)
			{
			case 0:
				this.Imei = value.toString();
				break;
			case 1:
				this.PSerie = value.toString();
				break;
			case 2:
				this.PNumero = Integer.parseInt(value.toString());
				break;
			case 3:
				this.NumeroLinea = Integer.parseInt(value.toString());
				break;
			case 4:
				// Date.parse treats text without a zone as local time and throws
				// IllegalArgumentException on text it cannot read. This differs from the
				// constructor, which always builds the instant in UTC.
				this.Fecha = new Date(Date.parse(value.toString()));
				break;
			case 5:
				this.CodigoEmpleado = Integer.parseInt(value.toString());
				break;
			case 6:
				this.CodigoSitio = Integer.parseInt(value.toString());
				break;				
			case 7:
				this.TipoServicio = Integer.parseInt(value.toString());
				break;
			case 8:
				this.TipoServicio_Salida = Integer.parseInt(value.toString());
				break;
			case 9:
				this.HoraEntrada = new Date(Date.parse(value.toString()));
				break;
			case 10:
				this.HoraSalida = new Date(Date.parse(value.toString()));
				break;
			case 11:
				this.rowguid = value.toString();
				break;
			case 12:
				this.CodigoSitio_Salida = Integer.parseInt(value.toString());
				break;	
			case 13:
				this.UtcOffset_Entrada = Integer.parseInt(value.toString());
				break;
			case 14:
				this.UtcOffset_Salida = Integer.parseInt(value.toString());
				break;
				
			}
		}
		
	
}
