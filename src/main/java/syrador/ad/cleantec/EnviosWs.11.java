package syrador.ad.cleantec;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Locale;

/**
 * Sends pending records to the web service and applies each result to the local database. After a
 * successful update it broadcasts the new pending count. _lastErrNo and _lastErr are shared by
 * every Resultado method, so an error from one kind of send can silence the same error number from
 * another.
 */
public class EnviosWs
{
	/**
	 * Error number of the last message shown. Used with _lastErr to show an identical error at
	 * most about once a minute.
	 */
	private int _lastErrNo = 0;
	/**
	 * elapsedRealtime of the last message shown. It does not change when the wall clock is
	 * changed.
	 */
	private long _lastErr = 0L;
	private CleanTECApp _app;
	
	public void ResultadoGuardarTareaGpsEstado(ObjWsResult result, String rowGuidTarea, String rowGuidGps)
	{
		// Null arguments and empty guids are ignored without logging.
		if(result == null || rowGuidTarea == null || rowGuidGps == null)
			return;

		try
		{
			if(rowGuidTarea.equals("") || rowGuidGps.equals(""))
				return;

			Integer IdTarea = 0;
			String sql = " SELECT IdTarea FROM PDA_Tareas WHERE RowGuid = " + DatabaseUtils.sqlEscapeString(rowGuidTarea) + " ";
			IdTarea = _app.dbHelp().ExecuteScalar_Int(sql);
			// A null or non-positive id means the task no longer exists locally, so the result is
			// dropped.
			if(IdTarea == null)
				return;
			if(IdTarea <= 0)
				return;

			if(result.Guardado)
			{
				sql = " UPDATE PDA_Tareas_GpsEstados SET Traspasado = 1  WHERE IdTarea = " + String.valueOf(IdTarea) + "\tAND rowguid = " + DatabaseUtils.sqlEscapeString(rowGuidGps) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				// The update comes before RegistrosPendientes so that the broadcast count already
				// excludes this record.
				ServicioConDatosPendientes(IdTarea.intValue(), "", true);
				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				// Record the error before showing it, so a repeat of the same number within the
				// window is suppressed. (60 * 1000) + 60 gives 60060 ms.
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Guardar GpsEstado WS (" + String.valueOf(IdTarea) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaGpsEstado.", e);
		}
	}

	public void TransmitirTokenFirebase(ObjWsTokenFirebase tkn, boolean comprobarInternet)
	{
		if(tkn == null)
			return;

		try
		{
			if(comprobarInternet)
			{
				if(!_app.CheckInternet())
					return;
			}

			_app.wsCl().GuardarTokenFirebase(tkn);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirTokenFirebase.", e);
		}
	}

	public void ResultadoGuardarTokenFirebase(ObjWsResult result, String token)
	{
		try
		{
			// Solo se avisa de los errores
			if(result == null || TextUtils.isEmpty(token) || result.Guardado)
				return;

			// Si es el mismo error que el anterior esperar a que pase 1 minuto
			if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
				return;

			_lastErrNo = result.NumeroError;
			_lastErr = SystemClock.elapsedRealtime();

			String sMsg = "Error Guardar Token Firebase WS [" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
			_app.myToastShort(sMsg);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTokenFirebase.", e);
		}
	}

	// Envios Ficheros Empleados
	// Traspasar los registros de Empleados_Ficheros
	public void TransmitirFicherosEmpleados(int codigoEmpleado)
	{
		try
		{
			String sql;
			sql = " SELECT F.* FROM Empleados_Ficheros AS F ";
			// Para que no mande los que ya se han mandado y estan pendientes de borrar
			sql += " WHERE F.NumeroFichero < 0 ";

			// A codigoEmpleado of zero or less selects the pending files of every employee.
			if(codigoEmpleado > 0)
				sql += " AND F.CodigoEmpleado = " + String.valueOf(codigoEmpleado);

			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows == null)
				return;

			// Each row is queued on a background executor with no internet check, so the sends run
			// after this method returns.
			for(rowTable rowFl : rows)
				TransmitirFicheroEmpleado(rowFl, false);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirFicherosEmpleados.", e);
		}
	}

	/**
	 * Runs on a background thread and builds the file message for a task file row.
	 */
	private class TransmitirFicheroRun implements Runnable
	{
		private rowTable rowFl = null;

		public TransmitirFicheroRun(rowTable RowFichero)
		{
			rowFl = RowFichero;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				ObjWsFichero fichero = new ObjWsFichero();
				// Falls back to the service data only when the task is not found (idInterno <= 0)
				// and the row has a RowIdSvc.
				ObjTarea tarea = _app.dtTareas().getRegistroTarea(rowFl.getInt("IdTarea"), false);
				// Si no se encuentra la tarea se toman los datos del servicio
				if(tarea.idInterno <= 0 && !rowFl.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(rowFl.getString("RowIdSvc"));

				fichero.IdTarea = rowFl.getInt("IdTarea");
				fichero.NumeroFichero = rowFl.getInt("NumeroFichero");
				fichero.NombreFichero = rowFl.getString("NombreFichero");
				fichero.Observaciones = rowFl.getString("Observaciones");
				fichero.TipoFichero = rowFl.getInt("TipoFichero");
				fichero.TipoDocumento = rowFl.getString("TipoDocumento");
				fichero.RowGuid = rowFl.getString("rowguid");

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(!sRutaFichero.equals(""))
				{
					// The sent name is the last path segment. With no "/", lastIndexOf gives -1
					// and the whole path is used.
					fichero.NombreFichero = sRutaFichero.substring(sRutaFichero.lastIndexOf("/") + 1);
					File f = new File(sRutaFichero);
					if(f.exists() && !f.isDirectory() && f.length() > 0L)
					{
						byte[] bytes;
						// Las imagenes jpg de mas de 900 KB se reducen antes de enviarlas
						if(f.length() > 921600L && (sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")
								|| sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg")))
							bytes = _app.ReducirFicheroImagen(sRutaFichero);
						else
							bytes = null;

						// Read the whole file when it was not reduced or the reduction returned
						// null. The int cast limits this to files below 2 GB.
						if(bytes == null)
						{
							bytes = new byte[(int) f.length()];
							DataInputStream dis = new DataInputStream(new FileInputStream(f));
							dis.readFully(bytes);
							dis.close();
						}

						fichero.FicheroBase64 = _app.EncodeBase64(bytes);
						// A null encoding becomes "", which sends the row down the empty-file path
						// instead of to the service.
						if(fichero.FicheroBase64 == null)
							fichero.FicheroBase64 = "";

						// Asks for a collection after the file buffers are no longer needed. The
						// call is only a hint to the runtime.
						System.gc();
					}
				}

				// Traspasado keeps its default unless the column is exactly 1.
				if(rowFl.getInt("Traspasado") == 1)
					fichero.Traspasado = true;

				fichero.Serie = tarea.Serie;
				fichero.Numero = tarea.Numero;
				fichero.NumeroServicio = tarea.NumeroServicio;
				fichero.RowidServicio = tarea.RowGuid;
				// When the task has no RowGuid, the service id stored on the row is sent instead.
				if(tarea.RowGuid.equals(""))
					fichero.RowidServicio = rowFl.getString("RowIdSvc");

				// Signature rows without a "firma" prefix are renamed, e.g. NumeroFichero 3
				// becomes "firma3".
				if(rowFl.getInt("EsFirma") == 1 && !fichero.NombreFichero.startsWith("firma"))
					fichero.NombreFichero = "firma" + String.valueOf(rowFl.getInt("NumeroFichero"));

				// Only rows with encoded content are sent. Any other row is marked transferred
				// below, so it is never retried.
				if(!fichero.FicheroBase64.equals(""))
				{
					_app.wsCl().GuardarFichero(fichero);
					return;
				}

				// Fichero vacio: marcarlo como traspasado
				String sql = " UPDATE PDA_Tareas_Ficheros SET    Traspasado = 1  WHERE IdTarea = "
						+ String.valueOf(fichero.IdTarea) + "\tAND NumeroFichero = "
						+ String.valueOf(fichero.NumeroFichero);
				_app.dbHelp().ExecuteNonQuery(sql);

				_app.Log().LogError("Error EnviosWs.TransmitirFicheroRun."
						+ " Fichero Vacio [" + fichero.Serie + "/" + String.valueOf(fichero.Numero) + "/"
						+ String.valueOf(fichero.NumeroServicio) + "]: " + fichero.NombreFichero, null, false);
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirFicheroRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}

	/**
	 * Same flow as TransmitirFicheroRun for service report files, but with no fallback to service
	 * data.
	 */
	private class TransmitirParteServicioFicheroRun implements Runnable
	{
		private rowTable rowFl = null;

		public TransmitirParteServicioFicheroRun(rowTable RowFichero)
		{
			rowFl = RowFichero;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				ObjWsParteServicioFichero fichero = new ObjWsParteServicioFichero();
				ObjParteServicio parte = _app.dtPartesServicios()
						.getRegistroParteServicio(rowFl.getInt("IdParteServicio"), false);

				fichero.IdParteServicio = rowFl.getInt("IdParteServicio");
				fichero.NumeroFichero = rowFl.getInt("NumeroFichero");
				fichero.NombreFichero = rowFl.getString("NombreFichero");
				fichero.Observaciones = rowFl.getString("Observaciones");
				fichero.TipoFichero = rowFl.getInt("TipoFichero");
				fichero.RowGuid = rowFl.getString("rowguid");

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(!sRutaFichero.equals(""))
				{
					fichero.NombreFichero = sRutaFichero.substring(sRutaFichero.lastIndexOf("/") + 1);
					File f = new File(sRutaFichero);
					if(f.exists() && !f.isDirectory() && f.length() > 0L)
					{
						byte[] bytes = null;
						// Las imagenes jpg de mas de 900 KB se reducen antes de enviarlas
						if(f.length() > 921600L && (sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")
								|| sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg")))
							bytes = _app.ReducirFicheroImagen(sRutaFichero);

						if(bytes == null)
						{
							bytes = new byte[(int) f.length()];
							DataInputStream dis = new DataInputStream(new FileInputStream(f));
							dis.readFully(bytes);
							dis.close();
						}

						fichero.FicheroBase64 = _app.EncodeBase64(bytes);
						if(fichero.FicheroBase64 == null)
							fichero.FicheroBase64 = "";

						System.gc();
					}
				}

				if(rowFl.getInt("Traspasado") == 1)
					fichero.Traspasado = true;

				fichero.Serie = parte.Serie;
				fichero.Numero = parte.Numero;
				fichero.RowidParteServicio = parte.RowGuid;

				if(rowFl.getInt("EsFirma") == 1 && !fichero.NombreFichero.startsWith("firma"))
					fichero.NombreFichero = "firma" + String.valueOf(rowFl.getInt("NumeroFichero"));

				if(!fichero.FicheroBase64.equals(""))
				{
					_app.wsCl().GuardarParteServicioFichero(fichero);
					return;
				}

				// Fichero vacio: marcarlo como traspasado
				String sql = " UPDATE PDA_Partes_Servicios_Ficheros SET    Traspasado = 1  WHERE IdParteServicio = "
						+ String.valueOf(fichero.IdParteServicio) + "\tAND NumeroFichero = "
						+ String.valueOf(fichero.NumeroFichero);
				_app.dbHelp().ExecuteNonQuery(sql);
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirParteServicioFicheroRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}
	
	/**
	 * Runs on a background thread. A row whose path is empty, missing or a directory is deleted
	 * and not sent. Otherwise the whole row is passed to GuardarFicheroEmpleado.
	 */
	private class TransmitirFicheroEmpleadoRun implements Runnable
	{
		private rowTable rowFl = null;

		public TransmitirFicheroEmpleadoRun(rowTable RowFicheroEmpleado)
		{
			rowFl = RowFicheroEmpleado;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				boolean eliminar = false;

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(sRutaFichero.equals(""))
				{
					// Si no hay nombre de fichero borrar la linea y continuar
					eliminar = true;
				}
				else
				{
					File f = new File(sRutaFichero);
					if(!f.exists() || f.isDirectory())
						eliminar = true;
				}

				if(!eliminar)
				{
					_app.wsCl().GuardarFicheroEmpleado(rowFl);
				}
				else
				{
					String sql = " DELETE FROM Empleados_Ficheros "
							+ " WHERE CodigoEmpleado = " + String.valueOf(rowFl.getInt("CodigoEmpleado"))
							+ "\tAND NumeroFichero = " + String.valueOf(rowFl.getInt("NumeroFichero"));

					_app.dbHelp().ExecuteNonQuery(sql);

					_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleadoRun."
							+ " Fichero Vacio [" + String.valueOf(rowFl.getInt("CodigoEmpleado")) + "]: "
							+ (String.valueOf(rowFl.getInt("NombreFichero"))), null, false);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleadoRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}

	/**
	 * Callers sending in bulk pass false to skip the connection check for each row.
	 */
	public void TransmitirFicheroEmpleado(rowTable rowFl, boolean comprobarConexion)
	{
		if(rowFl == null)
			return;

		try
		{
			// Si no hay internet salir
			if(comprobarConexion)
			{
				if(!_app.CheckInternet())
					return;
			}

			// Transmitir en segundo plano
			DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(
					new TransmitirFicheroEmpleadoRun(rowFl));
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleado.", e);
		}
	}
	
	public void ResultadoGuardarFicheroEmpleado(ObjWsResult result, int codigoEmpleado, int numeroFichero)
	{
		if(result == null)
			return;
		
		if(codigoEmpleado <= 0)
			return;

		try
		{
			// The positive number from the server replaces the negative local NumeroFichero. The
			// row then leaves the NumeroFichero < 0 filter and is not sent again. A save with
			// NumeroLinea <= 0 falls into the error branch and the row stays pending.
			if(result.Guardado && result.NumeroLinea > 0)
			{
				String sql = " UPDATE Empleados_Ficheros SET "
						+ " NumeroFichero = " + String.valueOf(result.NumeroLinea)
						+ " WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado)
						+ "\tAND NumeroFichero = " + String.valueOf(numeroFichero);
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Guardar Fichero Empleado WS (" + String.valueOf(codigoEmpleado) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarFicheroEmpleado.", e);
		}
	}
	
	// Fin Envios Ficheros Empleados
	
	
    // AsignarEmpleadoServicio
	public void TransmitirAsignarEmpleadoServicio(String serie, int numero, int numeroServicio
			, int codigoEmpleado, boolean comprobarConexion)
	{
		try
		{
			// A null serie throws here, and the exception is caught and logged below.
			if(serie.equals("") || numero <= 0 || numeroServicio <= 0 || codigoEmpleado <= 0)
				return;

			// Si no hay internet salir
			if(comprobarConexion)
			{
				if(!_app.CheckInternet())
					return;
			}

			_app.wsCl().AsignarEmpleadoServicio(serie, numero, numeroServicio, codigoEmpleado);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirAsignarEmpleadoServicio.", e);
		}
	}

	public void ResultadoAsignarEmpleadoServicio(ObjWsResult result, String serie, int numero, int numeroServicio)
	{
		if(result == null)
			return;

		// Results for a non-positive service number are ignored, and nothing is marked.
		if(numeroServicio <= 0)
			return;

		try
		{
			// Error 208 is handled the same as a successful save: the row is marked transferred
			// and not retried.
			if(result.Guardado || result.NumeroError == 208)
			{
				String sql = "UPDATE PDA_AsignarEmpleadoServicios SET "
						+ "Traspasado = 1 "
						+ " WHERE Serie = " + DatabaseUtils.sqlEscapeString(serie) + " ";
				sql += " \tAND Numero = " + String.valueOf(numero) + " ";
				sql += " \tAND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Asignar Empleado Servicio WS (" + serie + "/" + String.valueOf(numero) + "/" + String.valueOf(numeroServicio) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoAsignarEmpleadoServicio.", e);
		}
	}
	// FIN TransmitirAsignarEmpleadoServicio


    // Tags Nfc
    public void Transmitir_TagsNfc_Empleados()
    {
        try
        {
            String sql;
            // Every row is sent, unfiltered. Rows stay in the table until
            // TagAsociadoEmpleadoTrasmitido deletes them.
            sql = " SELECT * FROM PDA_AsociarTag_Empleados ";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            if(rows == null)
                return;

            for(rowTable rowTagEmpleado : rows)
                Transmitir_TagNfc_Empleado(rowTagEmpleado, false);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.Transmitir_TagsNfc_Empleados.", e);
        }
    }

    public void Transmitir_TagNfc_Empleado(rowTable rowTagEmpleado, boolean comprobarConexion)
    {
        if(rowTagEmpleado == null)
            return;

        try
        {
            // Si no hay internet salir
            if(comprobarConexion)
            {
                if(!_app.CheckInternet())
                    return;
            }

            String tag = rowTagEmpleado.getString("TagNfc");
            int codigoEmpleado = rowTagEmpleado.getInt("CodigoEmpleado");
            _app.wsCl().Asociar_TagEmpleado(tag, codigoEmpleado);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.Transmitir_TagNfc_Empleado.", e);
        }
    }

    public void TagAsociadoEmpleadoTrasmitido(int codigoEmpleado)
    {
        if(codigoEmpleado <= 0)
            return;

        try
        {
            // Deletes all tag rows of the employee, not just the one tag that was sent.
            String sql = " DELETE FROM PDA_AsociarTag_Empleados WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            _app.dbHelp().ExecuteNonQuery(sql);

            Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            updIntent.putExtra("pendientes", RegistrosPendientes());
            _app.sendBroadcast(updIntent);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.TagAsociadoEmpleadoTrasmitido.", e);
        }
    }
	// FIN Tags Nfc
	
}
