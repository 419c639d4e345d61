/*
 * Serializable holder for one external employee's record. The constructor sets every String to "",
 * every number to 0 and every flag to false, so only Imagen starts null.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjEmpleadoExterno implements Serializable {
	
	/**
	 * A fixed serialVersionUID lets Java serialization read back instances written before
	 * compatible edits to the class.
	 */
	private static final long serialVersionUID = -1152461790548626138L;
	public int CodigoInterno;
	public String Codigo;
	public String Nombre;
	public String Apellidos;
	public String CodigoGrupo;
	public String CodigoZona;
	public String CodigoArea;
	public String NumeroTarjeta;
	public int CodigoTurno;
	public int CodigoHorario;
	public String Nif;
	public byte[] Imagen;
	public String RowGuid;
	public boolean ImgModif;
	public boolean RegModif;
	public String Observaciones;
	
	public ObjEmpleadoExterno(){
		CodigoInterno = 0;
		Codigo = "";
		Nombre = "";
		Apellidos = "";
		CodigoGrupo = "";
		CodigoZona = "";
		CodigoArea = "";
		NumeroTarjeta = "";
		CodigoTurno = 0;
		CodigoHorario = 0;
		Nif = "";
		Imagen = null;
		RowGuid = "";
		ImgModif = false;
		RegModif = false;
		Observaciones = "";
	}
}
