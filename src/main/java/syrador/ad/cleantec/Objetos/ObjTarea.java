package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A task holds its child lines in lists. Each list has a *Borrados companion that keeps deleted
 * entries until a Guardar call with the same key brings them back. The Guardar and Borrar methods
 * recreate null lists before use.
 */
public class ObjTarea implements Serializable
{
	private static final long	serialVersionUID	= 6595772369605300162L;

	/**
	 * NuevaTarea sets -1 here, and IdTarea -1 on every child, in the same step.
	 */
	public int					idInterno			= -1;
	public int					idSitio				= 0;
	public Date					Fecha				= new Date();
	public Date					HIni				= new Date();
	public Date					HFin				= new FechaVacia().getDate();
	public String				codZona				= "";
	public String				codArea				= "";
	public int					TipoServicio		= 0;
	private int					_Estado				= 0;
	public int					idEmpleado			= 0;							// id del usuario que ejecuta la incidencia o guía
	public int					idVehiculo			= 0;
	public int					CodCuestionario		= 0;							// Una tarea puede ser un servicio por cuestionario, la guía para realizar la tarea se identifica por el cuestionario.
	public String				Observaciones		= "";							// observaciones del servicio
	public boolean				Traspasado			= false;							// cuando el servicio ha sido traspasado a SQL este indicador estará activo.

	public String				Serie				= "";							// serie del albarán de servicio.
	public int					Numero				= 0;							// numero de albarán de servicio asociado a la tarea
	public int					NumeroServicio		= 0;							// línea de servicio asociado
	
	// Datos de la ventana Trabajos.
	public List<ObjTareaRespuesta>	Respuestas			= new ArrayList<ObjTareaRespuesta>();
	public List<ObjTareaIncidencia>	Incidencias			= new ArrayList<ObjTareaIncidencia>();
	public List<ObjTareaFichero>	Ficheros			= new ArrayList<ObjTareaFichero>();
	public List<ObjTareaProducto>	Productos			= new ArrayList<ObjTareaProducto>();
	public List<ObjTareaCodigoAdicional> CodigosAdicionales	= new ArrayList<ObjTareaCodigoAdicional>();
	public List<ObjTareaRecurso>	Recursos			= new ArrayList<ObjTareaRecurso>();

	// Tabla de registros de incidencias, ficheros, productos para borrado.
	public List<ObjTareaIncidencia>	IncidenciasBorradas		= new ArrayList<ObjTareaIncidencia>();
	public List<ObjTareaFichero>	FicherosBorrados		= new ArrayList<ObjTareaFichero>();
	public List<ObjTareaProducto>	ProductosBorrados		= new ArrayList<ObjTareaProducto>();	// Guarda los productos que en la fase de edición fueron añadidos a la tarea actual y después se indica eliminarlos.
	public List<ObjTareaCodigoAdicional> CodigosAdicionalesBorrados	= new ArrayList<ObjTareaCodigoAdicional>();
	public List<ObjTareaRecurso>	RecursosBorrados		= new ArrayList<ObjTareaRecurso>();

	public Double				GpsLatitud				= 0.0;
	public Double				GpsLongitud				= 0.0;
	public int CellId, CellLac;
	public boolean Gps;

	public String			RowGuid		= "";
	
	public ObjTraspasoActivos	objTraspAct	= null;

	public String Incd_Serie = "";
	public int Incd_Numero = 0;
	public int Proveedor = 0;
	
	public boolean EnEspera = false;
	public int Periodicidad = 0;
	public String CodigoSeguimiento = "";
	public int CodCliente = 0;
	
	// Se usarán para cargar en memoria datos de incidencia cuando se solicite
	public int Incd_CodEstado = 0;
	
	// Se usarán para cargar en memoria el código del contenedor en caso de incidencias de gestion de contenedores.
	public int CodigoContenedor = 0;
	
	// Se usarán para cargar en memoria el grupo de estados en caso de incidencias de gestion de contenedores o codigos (tap&go).
	public int GrupoEstados = 0;
	
	// Se usarán para cargar en memoria el grupo de tipos de incidencais en caso de incidencias de gestion de contenedores.
	public int GrupoTiposIncidencias = 0;
	
	// Se usará para crear varios servicios/incidencias igules a una.
	public int Unidades = 1;
	
	// Se usará para crear si se debe hacer validación de recorridos.
	public int CodigoRecorrido = 0;
	
	// Se usará para almacenar el código de agrupación de un servicio.
	public String CodigoAgrupacion = "";
	
	// Se usará para registrar la causa del problema.
	public String GrupoServicios = "";
	public int NumLineaCausaProblema = 0;
	public boolean ParteServicios = false;
	
	// Se usará para registrar el servicio como pendiente cuando se selecciona el estado "Pendiente cobrar".
	public boolean ServicioPendiente = false;
	
	// Se usará indicar el identificador de la incidencia si se ha enviado a ServiceTonic.
	public int ServiceTonic_IdRemoteIncident = 0;
	
	// Se usará para indicar los sitios hijos de un recorrido.
	public String SitiosHijo = "";
	
	// Se usará para guardar la hora de modificado asignada.
	public Date HoraModificado = new FechaVacia().getDate();
	public String CodSegAdicional = "";
	
	/**
	 * Propiedades no guardadas.
	 */
	private boolean	_EstadoCambiado		= false;
	public boolean	RegistroDuplicado	= false;
	
	/* CAMPOS NO GUARDADOS EN BASE DE DATOS */
	public String[] OtrosDatos = new String[0]; // Se usarán en tabla row de otros datos para mostrar.
	public boolean SePuedeGuardar = true;
	
	/**
	 * Devolver la causa del problema.
	 */
	public String getCausaProblema(){
		// Returns "" unless both the group and a line number > 0 are set. Otherwise it produces
		// the "GrupoServicios/NumLinea" text that setCausaProblema parses back.
		if (GrupoServicios == null)
			return "";
		if (GrupoServicios.length() == 0)
			return "";
		if (NumLineaCausaProblema <= 0)
			return "";
		return GrupoServicios + "/" + NumLineaCausaProblema;  
	}
	/**
	 * Asigna la causa del problema con el formato: GrupoServicios/NumLinea 
	 */
	public void setCausaProblema(String value){
		GrupoServicios = "";
		NumLineaCausaProblema = 0;
		if (value == null)
			return;
		if (value.length() == 0)
			return;
		// GrupoServicios is assigned before parseInt. A non-numeric line such as "G1/x" therefore
		// leaves GrupoServicios = "G1" and NumLineaCausaProblema = 0, and getCausaProblema still
		// returns "". "G1/3" gives "G1" and 3. "G1/3/4" and "G1/" split into other than two parts
		// and leave both fields cleared.
		try {
			if (value.contains("/")) {
				String[] grupos = value.split("/");
				if (grupos.length == 2) {
					GrupoServicios = grupos[0];
					NumLineaCausaProblema = Integer.parseInt(grupos[1]);
				}
			}
		} catch (Exception ex) { }		
	}
	
	public boolean GuardarIncidencia(ObjTareaIncidencia inc)
	{
		if (inc == null)
			return false;
		if (Incidencias == null)
			Incidencias = new ArrayList<ObjTareaIncidencia>();
		if (IncidenciasBorradas == null)
			IncidenciasBorradas = new ArrayList<ObjTareaIncidencia>();
		// Para actualizar tiene que recibir un código de incidencia distinto de 0.
		if (inc.NumIncidencia != 0)
		{
			// For an update, the key also includes GrupoTiposIncidencias. A non-zero NumIncidencia
			// with no match is added as a new incidence keeping that number.
			boolean encontra = false;
			for (ObjTareaIncidencia o : Incidencias)
			{
				if (o.TipoServicio == inc.TipoServicio && o.TipoIncidencia == inc.TipoIncidencia && o.NumIncidencia == inc.NumIncidencia && o.GrupoTiposIncidencias == inc.GrupoTiposIncidencias)
				{
					encontra = true;
					o.Observaciones = inc.Observaciones;
					o.CodigoCalif = inc.CodigoCalif;
					o.FechaPrevistaFinIncidencia = inc.FechaPrevistaFinIncidencia;
					// A NumFichero of 0 or less in the update keeps the attachment already linked
					// to the incidence.
					if (inc.NumFichero > 0)
						o.NumFichero = inc.NumFichero;
					o.Traspasado = false;
					break;
				}
			}
			if (encontra)
				return true;
		}
		/*
		 * Si llega aquí es porque NumIncidencia = 0, o bien, NumIncidencia != 0 pero no se ha encontrado la anterior (es una nueva).
		 */
		if (inc.NumIncidencia == 0)
			inc.NumIncidencia = SiguienteNumeroIncidencia();
		Incidencias.add(inc);
		// Buscar la incidencia en "IncidencisBorradas"
		for (ObjTareaIncidencia o : IncidenciasBorradas)
		{
			// Removal from IncidenciasBorradas matches on TipoServicio, TipoIncidencia and
			// NumIncidencia only, without GrupoTiposIncidencias.
			if (o.TipoServicio == inc.TipoServicio && o.TipoIncidencia == inc.TipoIncidencia && o.NumIncidencia == inc.NumIncidencia)
			{
				IncidenciasBorradas.remove(o);
				break;
			}
		}
		return true;
	}

	public boolean BorrarIncidencia(ObjTareaIncidencia inc)
	{
		if (inc == null)
			return false;
		if (Incidencias == null)
			Incidencias = new ArrayList<ObjTareaIncidencia>();
		if (IncidenciasBorradas == null)
			IncidenciasBorradas = new ArrayList<ObjTareaIncidencia>();
		boolean encontra = false;
		for (ObjTareaIncidencia o : Incidencias)
		{
			if (o.TipoServicio == inc.TipoServicio && o.TipoIncidencia == inc.TipoIncidencia && o.NumIncidencia == inc.NumIncidencia)
			{
				encontra = true;
				// The break right after remove is required. Continuing a for-each over an
				// ArrayList after removing from it would throw ConcurrentModificationException.
				// The same pattern appears in every Borrar and Guardar method.
				Incidencias.remove(o);
				break;
			}
		}
		// Ahora hay que agregar la incidencia en "IncidencisBorradas"
		boolean existeborrada = false;
		for (ObjTareaIncidencia o : IncidenciasBorradas)
		{
			if (o.TipoServicio == inc.TipoServicio && o.TipoIncidencia == inc.TipoIncidencia && o.NumIncidencia == inc.NumIncidencia)
			{
				existeborrada = true;
				break;
			}
		}
		if (!existeborrada)
			IncidenciasBorradas.add(inc);
		// The incidence is recorded in IncidenciasBorradas even when it was not in Incidencias.
		// The return value only reports whether it was found in the active list.
		return encontra;
	}

	public int SiguienteNumeroIncidencia()
	{
		if (Incidencias == null)
		{
			Incidencias = new ArrayList<ObjTareaIncidencia>();
			return 1;
		}
		// The next number is the highest existing one plus one. Gaps are never reused. For
		// example, 1, 4, 2 gives 5, and an empty list gives 1. The other SiguienteNumero methods
		// follow the same rule.
		int sgte = 1;
		for (ObjTareaIncidencia o : Incidencias)
		{
			if (o.NumIncidencia >= sgte)
				sgte = o.NumIncidencia + 1;
		}
		return sgte;
	}

	public boolean GuardarRespuesta(ObjTareaRespuesta res)
	{
		return GuardarRespuesta(res, false);
	}

	/**
	 * Guardar respuesta o cambios de respuesta.
	 */
	public boolean GuardarRespuesta(ObjTareaRespuesta res, boolean soloCambios)
	{
		if (res == null)
			return false;
		if (Respuestas == null)
			Respuestas = new ArrayList<ObjTareaRespuesta>();

		// Actualizar los campos de la respuesta
		for (ObjTareaRespuesta o : Respuestas)
		{
			// An existing answer is matched on CodCuestionario and NumPregunta only. With
			// soloCambios, an answer not yet Modificada or ForzarGuardar is updated field by
			// field, and Traspasado is cleared only if something differs. Otherwise every field is
			// copied and Traspasado is always cleared.
			if (o.CodCuestionario == res.CodCuestionario && o.NumPregunta == res.NumPregunta)
			{
				// En este caso la respuesta ya existe.
				if (soloCambios && (!o.Modificada) && (!o.ForzarGuardar))
				{
					boolean cambioRespuesta = false;
					// The string fields of the stored answer (Respuesta, Observaciones,
					// RespuestaMemo, FormasPlano) must be non-null, since equals is called on
					// them.
					if (!o.Respuesta.equals(res.Respuesta))
					{
						cambioRespuesta = true;
						o.Respuesta = res.Respuesta;
					}
					if (!o.Observaciones.equals(res.Observaciones))
					{
						cambioRespuesta = true;
						o.Observaciones = res.Observaciones;
					}
					if (o.NoVisible != res.NoVisible)
					{
						cambioRespuesta = true;
						o.NoVisible = res.NoVisible;
					}
					if (o.Periodicidad != res.Periodicidad)
					{
						cambioRespuesta = true;
						o.Periodicidad = res.Periodicidad;
					}
					if (!o.RespuestaMemo.equals(res.RespuestaMemo))
					{
						cambioRespuesta = true;
						o.RespuestaMemo = res.RespuestaMemo;
					}
					if (o.NumeroFichero != res.NumeroFichero)
					{
						cambioRespuesta = true;
						o.NumeroFichero = res.NumeroFichero;
					}
					if (o.NumeroFicheroFirma != res.NumeroFicheroFirma)
					{
						cambioRespuesta = true;
						o.NumeroFicheroFirma = res.NumeroFicheroFirma;
					}
					if (!o.FormasPlano.equals(res.FormasPlano))
					{
						cambioRespuesta = true;
						o.FormasPlano = res.FormasPlano;
					}
					// Si se han detectado cambios se marcará respuesta como traspasada a falso.
					if (cambioRespuesta)
					{
						o.Traspasado = false;
						// The Modificada flag is written on the incoming res, not on the stored
						// answer o, so callers can read from res whether anything changed.
						res.Modificada = true;
					}
					else
						res.Modificada = false;
				}
				else
				/* Se van a guardar todos los datos sin importar si han habido cambios */
				{
					o.Respuesta = res.Respuesta;
					o.Observaciones = res.Observaciones;
					o.NoVisible = res.NoVisible;
					o.Periodicidad = res.Periodicidad;
					o.RespuestaMemo = res.RespuestaMemo;
					o.NumeroFichero = res.NumeroFichero;
					o.NumeroFicheroFirma = res.NumeroFicheroFirma;
					o.FormasPlano = res.FormasPlano;
					// Otra vez se marcará como respuesta no traspasada.
					o.Traspasado = false;
				}
				return true;
			}
		}
		// Habrá que añadir la respuesta a la lista (siempre que no esté vacía).
		boolean nuevares = (!soloCambios || (res.Modificada) || (!res.Observaciones.equals("")) || (res.Periodicidad > 0) || (!res.RespuestaMemo
				.equals(""))
				|| (res.NumeroFichero > 0)
				|| (res.NumeroFicheroFirma > 0)
				|| (!res.FormasPlano.equals("")));
		// With soloCambios, a new answer is added only if it is already Modificada or carries
		// observations, periodicity, memo, file, signature or plan shapes. A non-empty Respuesta
		// alone does not count. The method returns true whether or not the answer was added.
		if (nuevares)
		{
			res.Modificada = true;
			Respuestas.add(res);
		}
		return true;
	}

	public boolean BorrarRespuesta(ObjTareaRespuesta re)
	{
		if (re == null)
			return false;
		if (Respuestas == null)
		{
			Respuestas = new ArrayList<ObjTareaRespuesta>();
			return false;
		}
		boolean enc = false;
		for (ObjTareaRespuesta o : Respuestas)
		{
			if (o.CodCuestionario == re.CodCuestionario && o.NumPregunta == re.NumPregunta)
			{
				Respuestas.remove(o);
				enc = true;
				break;
			}
		}
		return enc;
	}

	public int SiguienteNumeroFichero()
	{
		if (Ficheros == null)
		{
			Ficheros = new ArrayList<ObjTareaFichero>();
			return 1;
		}
		int sgte = 1;
		for (ObjTareaFichero o : Ficheros)
		{
			if (o.NumFichero >= sgte)
				sgte = o.NumFichero + 1;
		}
		return sgte;
	}

	public boolean GuardarFichero(ObjTareaFichero fic)
	{
		if (fic == null)
			return false;
		if (Ficheros == null)
			Ficheros = new ArrayList<ObjTareaFichero>();
		if (FicherosBorrados == null)
			FicherosBorrados = new ArrayList<ObjTareaFichero>();
		/*
		 * Si se indica NumFichero = 0 entonces se asigna un nuevo número y se añade a la lista
		 */
		if (fic.NumFichero < 1)
		{
			// Any NumFichero below 1 is treated as new. A number that was previously deleted can
			// come back, so it is taken off FicherosBorrados.
			fic.NumFichero = SiguienteNumeroFichero();
			Ficheros.add(fic);
			// Habrá que buscar el registro fichero en la lista de FicherosBorrados para borrarlo
			for (ObjTareaFichero o : FicherosBorrados)
			{
				if (o.NumFichero == fic.NumFichero)
				{
					FicherosBorrados.remove(o);
					break;
				}
			}
			return true;
		}
		/*
		 * Si se indica otro número entonces se buscará el registro de fichero en la lista existente.
		 */
		for (ObjTareaFichero o : Ficheros)
		{
			if (o.NumFichero == fic.NumFichero)
			{
				o.NombreFichero = fic.NombreFichero;
				o.Observaciones = fic.Observaciones;
				o.RutaFichero = fic.RutaFichero;
				o.TipoFichero = fic.TipoFichero;
				// Unlike incidences and answers, a file update copies Traspasado from the caller
				// instead of clearing it.
				o.Traspasado = fic.Traspasado;
				o.TipoDocumento = fic.TipoDocumento;
				return true;
			}
		}
		/*
		 * El fichero no ha sido encontrado y se añadirá con el número indicado, que será > 0
		 */
		Ficheros.add(fic);
		// Habrá que buscar el registro fichero en la lista de FicherosBorrados para borrarlo
		for (ObjTareaFichero o : FicherosBorrados)
		{
			if (o.NumFichero == fic.NumFichero)
			{
				FicherosBorrados.remove(o);
				break;
			}
		}
		return true;
	}

	public ObjTareaFichero ObtenerFichero(int NumFichero)
	{
		// Ficheros must not be null here. Returns null when no file has that number.
		for (ObjTareaFichero o : Ficheros)
		{
			if (o.NumFichero == NumFichero)
				return o;
		}
		return null;
	}

	public boolean BorrarFichero(ObjTareaFichero f)
	{
		if (f == null)
			return false;
		if (Ficheros == null)
			Ficheros = new ArrayList<ObjTareaFichero>();
		boolean enc = false;
		for (ObjTareaFichero o : Ficheros)
		{
			if (o.NumFichero == f.NumFichero)
			{
				Ficheros.remove(o);
				enc = true;
				break;
			}
		}
		if (FicherosBorrados == null)
			FicherosBorrados = new ArrayList<ObjTareaFichero>();
		boolean elemExiste = false;
		for (ObjTareaFichero o : FicherosBorrados)
		{
			if (o.NumFichero == f.NumFichero)
			{
				elemExiste = true;
				break;
			}
		}
		if (!elemExiste)
			FicherosBorrados.add(f);
		return enc;
	}

	public int SiguienteNumeroProducto()
	{
		if (Productos == null)
		{
			Productos = new ArrayList<ObjTareaProducto>();
			return 1;
		}
		int sgte = 1;
		for (ObjTareaProducto o : Productos)
		{
			if (o.NumLinea >= sgte)
				sgte = o.NumLinea + 1;
		}
		return sgte;
	}

	public boolean GuardarProducto(ObjTareaProducto pro)
	{
		if (pro == null)
			return false;
		if (Productos == null)
			Productos = new ArrayList<ObjTareaProducto>();
		if (ProductosBorrados == null)
			ProductosBorrados = new ArrayList<ObjTareaProducto>();
		/**
		 * El producto se agrega a la lista sin mirar si ya existe.
		 */
		if (pro.NumLinea <= 0)
		{
			// Lines with NumLinea <= 0 are appended without any duplicate check on CodigoProducto.
			pro.NumLinea = SiguienteNumeroProducto();
			Productos.add(pro);
			// Habrá que buscar el producto en la lista de ProductosBorrados para borralo
			for (ObjTareaProducto o : ProductosBorrados)
			{
				if (o.NumLinea == pro.NumLinea)
				{
					ProductosBorrados.remove(o);
					break;
				}
			}
			return true;
		}
		/**
		 * El producto se actualiza en la lista existente.
		 */
		for (ObjTareaProducto o : Productos)
		{
			if (o.NumLinea == pro.NumLinea)
			{
				o.CodigoProducto = pro.CodigoProducto;
				o.Descripcion = pro.Descripcion;
				o.CantidadSugerida = pro.CantidadSugerida;
				o.Cantidad = pro.Cantidad;
				o.PrecioVenta = pro.PrecioVenta;
				o.PrecioCompra = pro.PrecioCompra;
				o.DtoVenta = pro.DtoVenta;
				o.DtoCompra = pro.DtoCompra;
				o.Observaciones = pro.Observaciones;
				o.EsCompra = pro.EsCompra;
				o.Traspasado = pro.Traspasado;
				o.NumeroSerie = pro.NumeroSerie;
				o.Lote = pro.Lote;
				o.CodigoAmbito = pro.CodigoAmbito;
                o.FechaInicio = pro.FechaInicio;
                o.FechaFin = pro.FechaFin;
				return true;
			}
		}
		/*
		 * El producto no se ha encontrado y se añadirá a la lista.
		 */
		Productos.add(pro);
		// Habrá que buscar el producto en la lista de ProductosBorrados para borralo
		for (ObjTareaProducto o : ProductosBorrados)
		{
			if (o.NumLinea == pro.NumLinea)
			{
				ProductosBorrados.remove(o);
				break;
			}
		}
		return true;
	}

	public boolean BorrarProducto(ObjTareaProducto pro)
	{
		if (pro == null)
			return false;
		if (Productos == null)
			Productos = new ArrayList<ObjTareaProducto>();
		boolean enc = false;
		for (ObjTareaProducto o : Productos)
		{
			if (o.NumLinea == pro.NumLinea)
			{
				Productos.remove(o);
				enc = true;
				break;
			}
		}
		if (ProductosBorrados == null)
			ProductosBorrados = new ArrayList<ObjTareaProducto>();
		// Habrá que comprobar que el item no ha sido añadido anteriormente.
		boolean elemExiste = false;
		for (ObjTareaProducto o : ProductosBorrados)
		{
			if (o.NumLinea == pro.NumLinea)
			{
				elemExiste = true;
				break;
			}
		}
		if (!elemExiste)
			ProductosBorrados.add(pro); // se borra el item.
		return enc;
	}

	public int SiguienteNumeroRecurso()
	{
		return SiguienteNumeroRecurso(null);
	}

	public int SiguienteNumeroRecurso(CleanTECApp App)
	{
		int sgte = 1;
		if (NumeroServicio > 0)
		{
			// Buscar el número de línea de servicio con el númer más alto.
			if (App != null)
			{
				try
				{
					String SQL = "SELECT MAX( NumLinea ) FROM Servicios_Pendientes_Recursos ";
					// Single quotes in Serie are doubled so the value stays inside the SQL string
					// literal. Serie must not be null here.
					SQL += " WHERE Serie = '" + Serie.replace("'", "''") + "' ";
					SQL += "    AND Numero = " + String.valueOf(Numero);
					SQL += "    AND NumeroServicio = " + String.valueOf(NumeroServicio);
					Integer nextIndex = App.dbHelp().ExecuteScalar_Int(SQL);
					// A null result, for example when no rows match, leaves sgte at 1. A failing
					// query is only logged, and numbering falls back to the in-memory lines.
					if (nextIndex != null)
						sgte = nextIndex + 1;
				}
				catch (Exception ex)
				{
					App.Log().LogError("Error ObjTarea.SiguienteNumeroRecurso.", ex);
				}
			}
		}
		if (Recursos == null)
		{
			Recursos = new ArrayList<ObjTareaRecurso>();
			return sgte;
		}
		for (ObjTareaRecurso o : Recursos)
		{
			if (o.NumLinea >= sgte)
				sgte = o.NumLinea + 1;
		}
		return sgte;
	}

	public boolean GuardarRecurso(ObjTareaRecurso re)
	{
		return GuardarRecurso(re, null);
	}

	public boolean GuardarRecurso(ObjTareaRecurso re, CleanTECApp App)
	{
		if (re == null)
			return false;
		if (Recursos == null)
			Recursos = new ArrayList<ObjTareaRecurso>();
		if (RecursosBorrados == null)
			RecursosBorrados = new ArrayList<ObjTareaRecurso>();
		/*
		 * Sin número de línea el recurso siempre se agrega.
		 */
		if (re.NumLinea <= 0)
		{
			re.NumLinea = SiguienteNumeroRecurso(App);
			Recursos.add(re);
			// Habrá que buscar el recurso en la lista de RecursosBorrados para borralo
			for (ObjTareaRecurso o : RecursosBorrados)
			{
				if (o.NumLinea == re.NumLinea)
				{
					RecursosBorrados.remove(o);
					break;
				}
			}
			return true;
		}
		/*
		 * El recurso se actualiza en la lista existente.
		 */
		for (ObjTareaRecurso o : Recursos)
		{
			if (o.NumLinea == re.NumLinea)
			{
				o.TipoLinea = re.TipoLinea;
				o.Codigo = re.Codigo;
				o.CodigoInterno = re.CodigoInterno;
				o.CodigoOficio = re.CodigoOficio;
				o.Unidades = re.Unidades;
				o.Observaciones = re.Observaciones;
				o.NumContacto = re.NumContacto;
				o.Traspasado = re.Traspasado;
				return true;
			}
		}
		/*
		 * El recurso no se ha encontrado y se añadirá a la lista.
		 */
		Recursos.add(re);
		// Habrá que buscar el recurso en la lista de RecursosBorrados para borralo
		for (ObjTareaRecurso o : RecursosBorrados)
		{
			if (o.NumLinea == re.NumLinea)
			{
				RecursosBorrados.remove(o);
				break;
			}
		}
		return true;
	}

	public boolean BorrarRecurso(ObjTareaRecurso re)
	{
		if (re == null)
			return false;
		if (Recursos == null)
			Recursos = new ArrayList<ObjTareaRecurso>();
		boolean enc = false;
		// Borrar la línea de la lista.
		for (ObjTareaRecurso o : Recursos)
		{
			if (o.NumLinea == re.NumLinea)
			{
				Recursos.remove(o);
				enc = true;
				break;
			}
		}
		if (RecursosBorrados == null)
			RecursosBorrados = new ArrayList<ObjTareaRecurso>();
		// Habrá que comprobar que el item no ha sido añadido anteriormente.
		boolean elemExiste = false;
		for (ObjTareaRecurso o : RecursosBorrados)
		{
			if (o.NumLinea == re.NumLinea)
			{
				elemExiste = true;
				break;
			}
		}
		if (!elemExiste)
			RecursosBorrados.add(re); // se borra el item.
		return enc;
	}

	public int SiguienteNumeroCodigoAdicional()
	{
		if (CodigosAdicionales == null)
		{
			CodigosAdicionales = new ArrayList<ObjTareaCodigoAdicional>();
			return 1;
		}
		int sgte = 1;
		for (ObjTareaCodigoAdicional o : CodigosAdicionales)
		{
			if (o.NumLinea >= sgte)
				sgte = o.NumLinea + 1;
		}
		return sgte;
	}

	public boolean GuardarCodigoAdicional(ObjTareaCodigoAdicional co)
	{
		if (co == null)
			return false;
		if (CodigosAdicionales == null)
			CodigosAdicionales = new ArrayList<ObjTareaCodigoAdicional>();
		if (CodigosAdicionalesBorrados == null)
			CodigosAdicionalesBorrados = new ArrayList<ObjTareaCodigoAdicional>();
		/*
		 * El código adicional siempre se agrega si no existe otro con el mismo código, sino, se incrementa la cantidad.
		 */
		boolean nuevoCodAdic = true;
		for (ObjTareaCodigoAdicional o : CodigosAdicionales)
		{
			// Si tiene el mismo número de línea, se actualiza el código.
			if (o.NumLinea == co.NumLinea)
			{
				o.Codigo = co.Codigo;
				o.Cantidad = co.Cantidad;
				nuevoCodAdic = false;
				break;
			}
			else
			// si no tiene el mismo número de línea pero si es el mismo código.
			if (o.Codigo.equals(co.Codigo))
			{
				co.NumLinea = o.NumLinea;
				o.Cantidad += co.Cantidad; // se incrementan unidades.
				nuevoCodAdic = false;
			}
		}
		/*
		 * Si se trata de un nuevo código adicional, se añadirá a la lista.
		 */
		if (nuevoCodAdic)
		{
			co.NumLinea = SiguienteNumeroCodigoAdicional();
			CodigosAdicionales.add(co);
		}
		/*
		 * Buscar el código adicional en la tabla de borrados y borrarlo de la lista.
		 */
		for (ObjTareaCodigoAdicional o : CodigosAdicionalesBorrados)
		{
			if (o.NumLinea == co.NumLinea)
			{
				CodigosAdicionalesBorrados.remove(o);
				break;
			}
		}
		return true;
	}

	public boolean BorrarCodigoAdicional(ObjTareaCodigoAdicional co)
	{
		if (co == null)
			return false;
		if (CodigosAdicionales == null)
			CodigosAdicionales = new ArrayList<ObjTareaCodigoAdicional>();
		boolean enc = false;
		// Borrar el código adicional de la lista.
		for (ObjTareaCodigoAdicional o : CodigosAdicionales)
		{
			if (o.NumLinea == co.NumLinea)
			{
				CodigosAdicionales.remove(o);
				enc = true;
				break;
			}
		}
		if (CodigosAdicionalesBorrados == null)
			CodigosAdicionalesBorrados = new ArrayList<ObjTareaCodigoAdicional>();
		// Habrá que comprobar que el item no ha sido añadido anteriormente.
		boolean elemExiste = false;
		for (ObjTareaCodigoAdicional o : CodigosAdicionalesBorrados)
		{
			if (o.NumLinea == co.NumLinea)
			{
				elemExiste = true;
				break;
			}
		}
		if (!elemExiste)
			CodigosAdicionalesBorrados.add(co); // se borra el item.
		return enc;
	}

	public boolean FicheroExistente(String rowguid)
	{
		if (rowguid == null || Ficheros == null)
			return false;
		for (ObjTareaFichero f : Ficheros)
		{
			// The comparison ignores case. Every stored file must have a non-null rowguid.
			if (f.rowguid.toLowerCase().equals(rowguid.toLowerCase()))
				return true;
		}
		return false;
	}

	public void IniciarProductos()
	{
		Productos = new ArrayList<ObjTareaProducto>();
	}

	/**
	 * Estado de la tarea.
	 */
	@SuppressWarnings("unused")
	public int Estado()
	{
		return _Estado;
	}

	public boolean EstadoCambiado()
	{
		// Se usará para saber si se han hecho cambios o no y si hay que guardar la tarea.
		return _EstadoCambiado;
	}

	public void reset_EstadoCambiado()
	{
		_EstadoCambiado = false;
	}

	public void set_Estado(int val)
	{
		// The change flag is only raised on a real change and is never lowered here. Only
		// reset_EstadoCambiado and NuevaTarea clear it.
		if (val != _Estado)
			_EstadoCambiado = true;
		_Estado = val;
	}

	public void set_Estado(int val, boolean NoMarcarCambios)
	{
		// With NoMarcarCambios the state is set without marking the task as changed, for example
		// when loading it.
		if (val != _Estado && !NoMarcarCambios)
			_EstadoCambiado = true;
		_Estado = val;
	}

	/**
	 * Turns this task into a new one while keeping its content. Identity fields are cleared, and
	 * every child gets IdTarea -1, Traspasado false and (except answers) an empty row guid, so all
	 * of it is saved and transferred again. idSitio, the zone, area and employee data, and the
	 * *Borrados lists are left untouched.
	 */
	public void NuevaTarea()
	{
		// Los campos no traspasados a SQL que se locales no cambian. Los datos comunes del servicio si que cambian.
		idInterno = -1;
		Fecha = new Date();
		HIni = new Date();
		HFin = new FechaVacia().getDate();
		RowGuid = "";

		// Valores datos de Tareas.
		Serie = "";
		Numero = 0;
		NumeroServicio = 0;
		EnEspera = false;
		HoraModificado = new FechaVacia().getDate();
		// Valores
		_Estado = 0;
		_EstadoCambiado = false;
		Traspasado = false;
		// Cargar datos de las respuestas
		if (Respuestas != null)
		{
			for (ObjTareaRespuesta r : Respuestas)
			{
				r.IdTarea = -1;
				r.Modificada = true;
				r.Traspasado = false;
				// Answers with real content are forced to save, so that GuardarRespuesta with
				// soloCambios overwrites them even when nothing differs. An answer of "0" is
				// treated as empty.
				if (r.Respuesta != null && !r.Respuesta.equals("") && !r.Respuesta.equals("0"))
					r.ForzarGuardar = true; // se fuerza el guardado si tiene una respuesta.
			}
		}
		/*
		 * Cargar datos de las incidencias. Se dará la incidencia como NO traspasada.
		 */
		if (Incidencias != null)
		{
			for (ObjTareaIncidencia i : Incidencias)
			{
				i.IdTarea = -1;
				i.Traspasado = false;
				i.RowGuid = "";
				i.rowIdFichero = "";
			}
		}
		/*
		 * Cargar ficheros. Se suba el fichero como NO traspasado.
		 */
		if (Ficheros != null)
		{
			for (ObjTareaFichero f : Ficheros)
			{
				f.IdTarea = -1;
				f.Traspasado = false;
				f.rowguid = "";
			}
		}
		/*
		 * Cargar Productos. Se da el producto como NO traspasado.
		 */
		if (Productos != null)
		{
			for (ObjTareaProducto p : Productos)
			{
				p.IdTarea = -1;
				p.Traspasado = false;
				p.RowGuid = "";
			}
		}
		/*
		 * Cargar Códigos adicionales. Se da el código adicional como NO traspasado
		 */
		if (CodigosAdicionales != null)
		{
			for (ObjTareaCodigoAdicional p : CodigosAdicionales)
			{
				p.IdTarea = -1;
				p.Traspasado = false;
				p.RowGuid = "";
			}
		}
		/*
		 * Cargar Recursos Adicionales. Se da el recurso adicional como NO traspasado
		 */
		if (Recursos != null)
		{
			for (ObjTareaRecurso p : Recursos)
			{
				p.IdTarea = -1;
				p.Traspasado = false;
				p.RowGuid = "";
			}
		}
	}

	public ObjTareaRespuesta getRespuesta(int CodCuestionario, int NumPregunta)
	{
		// Non-positive keys never match and return null.
		if (Respuestas == null || CodCuestionario <= 0 || NumPregunta <= 0)
			return null;
		for (ObjTareaRespuesta r : Respuestas)
		{
			if (r.CodCuestionario == CodCuestionario && r.NumPregunta == NumPregunta)
				return r;
		}
		return null;
	}
}
