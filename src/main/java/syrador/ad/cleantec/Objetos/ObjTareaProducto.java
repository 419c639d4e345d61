/*
 * Serializable record of a product line on a task. It holds suggested and actual quantity, sale
 * and purchase prices and discounts, serial number, batch, Ambito, and start and end dates that
 * default to the value FechaVacia supplies. IdTarea and NumLinea default to -1.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.Date;

public class ObjTareaProducto implements Serializable{

	
	
	private static final long serialVersionUID = 7212571831605234513L;
	public int IdTarea = -1;
	public int NumLinea = -1;
	public int CodigoProducto = 0;
	public String Descripcion = "";
	/**
	 * Amounts are boxed Double, so code that reads them must not set them to null, or unboxing
	 * them throws.
	 */
	public Double CantidadSugerida = 0.0;
	public Double Cantidad = 0.0 ;
	public Double PrecioVenta = 0.0 ;
	public Double PrecioCompra = 0.0;
	public Double DtoVenta = 0.0;
	public Double DtoCompra = 0.0;
	public String Observaciones = "";
	public boolean EsCompra = false;
	public boolean Traspasado = false;
	public String RowGuid = "";
	public String NumeroSerie = "";
	public String Lote = "";
	public String CodigoAmbito = "";
	public Date FechaInicio = new FechaVacia().getDate(); 
	public Date FechaFin = new FechaVacia().getDate(); 
	
	public boolean estadoNoOk = false;
	
}
