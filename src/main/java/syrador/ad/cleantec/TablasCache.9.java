package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache 
{
    private CleanTECApp _app;
    /** Actualiza la tabla TiposServicios_Asociaciones con los datos de `dsResult`. */
	public synchronized boolean ActualizarTiposServiciosAsoc(SoapObject dsResult)
	{
	    // Returns false without touching the database, so the current table stays in place.
	    if(dsResult==null) return false;

	    try 
	    {
	        // The live table's DDL is reused with only its name swapped, so the temporary copy
	        // gets the same schema. The match needs the exact text "IF NOT EXISTS
	        // TiposServicios_Asociaciones " with its trailing space. If it doesn't match, the
	        // CREATE targets the live table, and the later statements on the Tmp table fail into
	        // the catch block.
	        String ddl = _app.dbHelp().sqlTipServAsc
	                .replace("IF NOT EXISTS TiposServicios_Asociaciones ",
	                        "IF NOT EXISTS Tmp_TiposServicios_Asociaciones ");
	        _app.dbHelp().ExecuteNonQuery(ddl);
	        
	        // The Tmp table can survive an earlier call because the CREATE uses IF NOT EXISTS, so
	        // it is emptied before any rows are added.
	        _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposServicios_Asociaciones ");
	        
	        // Si la tabla no tiene la columna `Descripcion`, la agregamos.
	        if(!_app.dbHelp().ExisteColumna("Tmp_TiposServicios_Asociaciones", "Descripcion"))
	            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_Asociaciones ADD COLUMN Descripcion nvarchar(150) ");
	    
	        int count = 0;
	        SoapObject dataTable;
	        for (int ti=0; ti<dsResult.getPropertyCount(); ti++)  
	        {
	            dataTable = (SoapObject) dsResult.getProperty(ti);
	            if(dataTable==null) continue;
	            if(dataTable.getPropertyCount()<=0) continue;
	            // Each table entry is expected to wrap its rows in its first child, and only that
	            // child is read. A child that is not a SoapObject throws a ClassCastException,
	            // which ends in the catch block.
	            dataTable = (SoapObject) dataTable.getProperty(0);
	            if(dataTable.getPropertyCount()<=0) continue;
	            
	            for (int i=0; i<dataTable.getPropertyCount(); i++)  
	            {
	                SoapObject oSoap = (SoapObject) dataTable.getProperty(i);
	                if (oSoap == null) continue;
	                // Rows without the key column are skipped and are not included in the count.
	                if(!oSoap.hasProperty("CodigoInterno")) continue;
	                
	                // These formatters are created for each row and never shared. A fixed locale
	                // keeps the numeric pattern the same whatever the device locale is.
	                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
	                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
	                // Only the year is needed, for the 1900 check below.
	                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy",Locale.FRANCE);
	            
	                int CodigoInterno = 0;
	                int CodigoTipoServicio = 0;
	                int CodigoSitio = 0;
	                String CodigoZona = "";
	                String CodigoTipo = "";
	                String CodigoTipoExcluir = "";
	                Date FechaIni = new FechaVacia().getDate();
	                Date FechaFin = new FechaVacia().getDate();
	                String sFechaIni = "NULL";
	                String sFechaFin = "NULL";
	                Date HoraInicio = new FechaVacia().getDate();
	                Date HoraFin = new FechaVacia().getDate();
	                int Duracion = 0;
	                int NumeroServicios = 0;
	                int CodigoCuestionario = 0;
	                String CodigoArea = "";
	                int DLunes = 0;
	                int DMartes = 0;
	                int DMiercoles = 0;
	                int DJueves = 0;
	                int DViernes = 0;
	                int DSabado = 0;
	                int DDomingo = 0;
	                String TipoFrecuencia = "";
	                int Periodicidad = 0;
	                int CodigoRecorrido = 0;
	                String CodigoAgrupacion = "";
	                int FiltroRecorrido = 0;
	                int CodigoEmpleado = 0;
	                String CodigoPostal = "";
	                String Descripcion = "";
	                
	                if(oSoap.hasProperty("CodigoInterno"))
	                    CodigoInterno = Integer.parseInt(oSoap.getProperty("CodigoInterno").toString());
	                
	                if(oSoap.hasProperty("CodigoTipoServicio"))
	                    CodigoTipoServicio = Integer.parseInt(oSoap.getProperty("CodigoTipoServicio").toString());
	                
	                if(oSoap.hasProperty("CodigoSitio"))
	                    CodigoSitio = Integer.parseInt(oSoap.getProperty("CodigoSitio").toString());
	                
	                if(oSoap.hasProperty("CodigoZona")) {
	                    CodigoZona = oSoap.getProperty("CodigoZona").toString();
	                    // ksoap2 renders an empty or nil element as the text "anyType{}", so it is
	                    // stored as an empty string instead.
	                    if(CodigoZona.equals("anyType{}")) CodigoZona = "";
	                }
	                if(oSoap.hasProperty("CodigoTipo")) {
	                    CodigoTipo = oSoap.getProperty("CodigoTipo").toString();
	                    if(CodigoTipo.equals("anyType{}")) CodigoTipo = "";
	                }
	                if(oSoap.hasProperty("CodigoTipoExcluir")) {
	                    CodigoTipoExcluir = oSoap.getProperty("CodigoTipoExcluir").toString();
	                    if(CodigoTipoExcluir.equals("anyType{}")) CodigoTipoExcluir = "";
	                }
	                
	                // Las fechas del año 1900 se guardan como NULL.
	                if(oSoap.hasProperty("FechaIni")) {
	                    // The first 19 characters "yyyy-MM-ddTHH:mm:ss" are kept, which drops
	                    // fractions and any zone offset. The wall-clock time is parsed in the
	                    // device's default zone. A value shorter than 19 characters throws and
	                    // aborts the whole update.
	                    FechaIni = sdf1.parse(oSoap.getProperty("FechaIni").toString().substring(0,19).replace("T", " "));
	                    String anyo = sdf3.format(FechaIni);
	                    // A year of 1900 means "no date" and is written as an unquoted SQL NULL.
	                    // Any other year is written as a quoted "yyyy-MM-dd HH:mm:ss" literal.
	                    if(!anyo.equals("1900"))
	                        sFechaIni = "'"+sdf2.format(FechaIni)+"'";
	                }
	                if(oSoap.hasProperty("FechaFin")) {
	                    FechaFin = sdf1.parse(oSoap.getProperty("FechaFin").toString().substring(0,19).replace("T", " "));
	                    String anyo = sdf3.format(FechaFin);
	                    if(!anyo.equals("1900"))
	                        sFechaFin = "'"+sdf2.format(FechaFin)+"'";
	                }
	                
	                // Unlike FechaIni and FechaFin, the hours are never NULL. When absent, they
	                // keep the FechaVacia().getDate() value and are still written as quoted text.
	                if(oSoap.hasProperty("HoraInicio")) {
	                    HoraInicio = sdf1.parse(oSoap.getProperty("HoraInicio").toString().substring(0,19).replace("T", " "));
	                }
	                if(oSoap.hasProperty("HoraFin")) {
	                    HoraFin = sdf1.parse(oSoap.getProperty("HoraFin").toString().substring(0,19).replace("T", " "));
	                }
	
	                if(oSoap.hasProperty("Duracion"))
	                    Duracion = Integer.parseInt(oSoap.getProperty("Duracion").toString());
	                
	                if(oSoap.hasProperty("NumeroServicios"))
	                    NumeroServicios = Integer.parseInt(oSoap.getProperty("NumeroServicios").toString());
	                
	                if(oSoap.hasProperty("CodigoCuestionario"))
	                    CodigoCuestionario = Integer.parseInt(oSoap.getProperty("CodigoCuestionario").toString());
	                
	                if(oSoap.hasProperty("CodigoArea")) {
	                    CodigoArea = oSoap.getProperty("CodigoArea").toString();
	                    if(CodigoArea.equals("anyType{}")) CodigoArea = "";
	                }
	                // A missing day flag counts as 1. Any value other than exactly "false" also
	                // gives 1, so only an explicit "false" clears the day.
	                if(oSoap.hasProperty("DLunes"))
	                    if(oSoap.getProperty("DLunes").toString().equals("false"))
	                        DLunes = 0;
	                    else DLunes = 1;
	                else
	                    DLunes = 1;
	                if(oSoap.hasProperty("DMartes"))
	                    if(oSoap.getProperty("DMartes").toString().equals("false"))
	                        DMartes = 0;
	                    else DMartes = 1;
	                else
	                    DMartes = 1;
	                if(oSoap.hasProperty("DMiercoles"))
	                    if(oSoap.getProperty("DMiercoles").toString().equals("false"))
	                        DMiercoles = 0;
	                    else DMiercoles = 1;
	                else
	                    DMiercoles = 1;
	                if(oSoap.hasProperty("DJueves"))
	                    if(oSoap.getProperty("DJueves").toString().equals("false"))
	                        DJueves = 0;
	                    else DJueves = 1;
	                else
	                    DJueves = 1;
	                if(oSoap.hasProperty("DViernes"))
	                    if(oSoap.getProperty("DViernes").toString().equals("false"))
	                        DViernes = 0;
	                    else DViernes = 1;
	                else
	                    DViernes = 1;
	                if(oSoap.hasProperty("DSabado"))
	                    if(oSoap.getProperty("DSabado").toString().equals("false"))
	                        DSabado = 0;
	                    else DSabado = 1;
	                else
	                    DSabado = 1;
	                if(oSoap.hasProperty("DDomingo"))
	                    if(oSoap.getProperty("DDomingo").toString().equals("false"))
	                        DDomingo = 0;
	                    else DDomingo = 1;
	                else
	                    DDomingo = 1;
	                if(oSoap.hasProperty("TipoFrecuencia")) {
	                    TipoFrecuencia = oSoap.getProperty("TipoFrecuencia").toString();
	                    if(TipoFrecuencia.equals("anyType{}")) TipoFrecuencia = "";
	                }
	                
	                if(oSoap.hasProperty("Periodicidad"))
	                    Periodicidad = Integer.parseInt(oSoap.getProperty("Periodicidad").toString());
	                
	                if(oSoap.hasProperty("CodigoRecorrido"))
	                    CodigoRecorrido = Integer.parseInt(oSoap.getProperty("CodigoRecorrido").toString());
	                
	                if(oSoap.hasProperty("CodigoAgrupacion")) {
	                    CodigoAgrupacion = oSoap.getProperty("CodigoAgrupacion").toString();
	                    if(CodigoAgrupacion.equals("anyType{}")) CodigoAgrupacion = "";
	                }
	                
	                if(oSoap.hasProperty("FiltroRecorrido"))
	                    FiltroRecorrido = Integer.parseInt(oSoap.getProperty("FiltroRecorrido").toString());
	                
	                if(oSoap.hasProperty("CodigoEmpleado"))
	                    CodigoEmpleado = Integer.parseInt(oSoap.getProperty("CodigoEmpleado").toString());
	                
	                if(oSoap.hasProperty("CodigoPostal")) {
	                    CodigoPostal = oSoap.getProperty("CodigoPostal").toString();
	                    if(CodigoPostal.equals("anyType{}")) CodigoPostal = "";
	                }
	                
	                if(oSoap.hasProperty("Descripcion")) {
	                    Descripcion = oSoap.getProperty("Descripcion").toString();
	                    if(Descripcion.equals("anyType{}")) Descripcion = "";
	                }
	                
	                // The SQL is built by concatenation. Text values are wrapped in single quotes
	                // with inner quotes doubled. Numbers and the date literals go in as they are.
	                String sql = " INSERT INTO Tmp_TiposServicios_Asociaciones (" +
	                        "  CodigoInterno, CodigoTipoServicio, CodigoSitio, " +
	                        " CodigoZona, CodigoTipo, CodigoTipoExcluir, " +
	                        " FechaIni, FechaFin, HoraInicio, HoraFin, " +
	                        " Duracion, NumeroServicios, " +
	                        " CodigoCuestionario, CodigoArea, " +
	                        " DLunes, DMartes, DMiercoles, DJueves, DViernes, DSabado, DDomingo, " +
	                        " TipoFrecuencia, Periodicidad, " +
	                        " CodigoRecorrido, CodigoAgrupacion, FiltroRecorrido, " +
	                        " CodigoEmpleado, CodigoPostal, Descripcion " +
	                        " ) VALUES (  " +
	                        String.valueOf(CodigoInterno)+",  "+String.valueOf(CodigoTipoServicio)+",  "+
	                        String.valueOf(CodigoSitio)+",  '"+CodigoZona.replace("'", "''")+"',  '"+
	                        CodigoTipo.replace("'", "''")+"',  '"+CodigoTipoExcluir.replace("'", "''")+"',  "+
	                        sFechaIni+",  "+sFechaFin+",  '"+sdf2.format(HoraInicio)+"',  '"+sdf2.format(HoraFin)+"',  "+
	                        String.valueOf(Duracion)+",  "+String.valueOf(NumeroServicios)+",  "+
	                        String.valueOf(CodigoCuestionario)+",  '"+CodigoArea.replace("'", "''")+"',  "+
	                        String.valueOf(DLunes)+",  "+String.valueOf(DMartes)+",  "+String.valueOf(DMiercoles)+",  "+
	                        String.valueOf(DJueves)+",  "+String.valueOf(DViernes)+",  "+String.valueOf(DSabado)+",  "+
	                        String.valueOf(DDomingo)+",  '"+TipoFrecuencia.replace("'", "''")+"',  "+String.valueOf(Periodicidad)+",  "+
	                        String.valueOf(CodigoRecorrido)+",  '"+CodigoAgrupacion.replace("'", "''")+"',  "+
	                        String.valueOf(FiltroRecorrido)+",  "+String.valueOf(CodigoEmpleado)+",  '"+
	                        CodigoPostal.replace("'", "''")+"',  '"+Descripcion.replace("'", "''")+"' "+
	                        " ) ";
	                _app.dbHelp().ExecuteNonQuery(sql);
	                // Counts only rows whose INSERT ran. The total is recorded by
	                // ActualizarInfoSync after the swap.
	                count++;
	            }
	        }
	        // Rows go to Tmp first, and the live table is only replaced once every row is
	        // inserted. The old table must be dropped before the rename, because the rename fails
	        // while a table with the target name exists.
	        _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios_Asociaciones");
	        _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_Asociaciones RENAME TO TiposServicios_Asociaciones");
	        ActualizarInfoSync("TiposServicios_Asociaciones", count);
	        return true;
	    }
	    catch (Exception e)
		{
			// On any failure, including a parse error on a single row, the live table is left as
			// it was. The partial Tmp table is dropped so the next call starts from the DDL again.
			// An error from that drop is ignored so the method still returns false.
			_app.Log().LogError("Error TablasCache.ActualizarTiposServiciosAsoc.", e);
			try {
			    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TiposServicios_Asociaciones");
			} catch (Exception e2) {}
			return false;
		}
	}
	/** Actualiza la tabla TiposServicios_Estados con los datos de `dsResult`. */
	public synchronized boolean ActualizarTiposServiciosEst(SoapObject dsResult)
	{
	    if(dsResult==null) return false;
	    try 
	    {
	        // Same name swap as the other tables. The matched text must equal the DDL exactly,
	        // including the trailing space.
	        String ddl = _app.dbHelp().sqlTipServEst
	                .replace("IF NOT EXISTS TiposServicios_Estados ",
	                        "IF NOT EXISTS Tmp_TiposServicios_Estados ");
	        _app.dbHelp().ExecuteNonQuery(ddl);
	        
	        // Si la tabla no tiene la columna `Tipo`, la agregamos.
	        if(!_app.dbHelp().ExisteColumna("Tmp_TiposServicios_Estados", "Tipo"))
	            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_Estados ADD COLUMN Tipo int ");
	    
	        // Clears rows left by an earlier run that failed before the drop of the Tmp table.
	        _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposServicios_Estados ");
	     
	        int count = 0;
	        SoapObject dataTable;
	        for (int ti=0; ti<dsResult.getPropertyCount(); ti++)  
	        {
	            dataTable = (SoapObject) dsResult.getProperty(ti);
	            if(dataTable==null) continue;
	            if(dataTable.getPropertyCount()<=0) continue;
	            dataTable = (SoapObject) dataTable.getProperty(0);
	            if(dataTable.getPropertyCount()<=0) continue;
	            for (int i=0; i<dataTable.getPropertyCount(); i++)  
	            {
	                SoapObject oSoap = (SoapObject) dataTable.getProperty(i);
	                if (oSoap == null) continue;
	                // Rows without CodigoTipoServicio are skipped and not counted.
	                if(!oSoap.hasProperty("CodigoTipoServicio")) continue;
	                
	                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
	                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
	            
	                int CodigoTipoServicio = 0;
	                int CodigoEstado = 0;
	                String Estado = "";
	                int NuevoServicio = 0;
	                int Dias = 0;
	                // When the service sends no Hora, the FechaVacia().getDate() value is stored
	                // as quoted text, never as NULL.
	                Date Hora = new FechaVacia().getDate();
	                
	                int Tipo = 0;
	                
	                if(oSoap.hasProperty("CodigoTipoServicio"))
	                    CodigoTipoServicio = Integer.parseInt(oSoap.getProperty("CodigoTipoServicio").toString());
	                
	                if(oSoap.hasProperty("CodigoEstado"))
	                    CodigoEstado = Integer.parseInt(oSoap.getProperty("CodigoEstado").toString());
	                
	                if(oSoap.hasProperty("Estado")) {
	                    Estado = oSoap.getProperty("Estado").toString();
	                    if(Estado.equals("anyType{}")) Estado = "";
	                }
	                
	                if(oSoap.hasProperty("NuevoServicio"))
	                    NuevoServicio = Integer.parseInt(oSoap.getProperty("NuevoServicio").toString());
	                
	                if(oSoap.hasProperty("Dias"))
	                    Dias = Integer.parseInt(oSoap.getProperty("Dias").toString());
	                
	                if(oSoap.hasProperty("Hora")) {
	                    // Same 19-character trim as in the associations table. The offset is
	                    // dropped and a shorter string aborts the update.
	                    Hora = sdf1.parse(oSoap.getProperty("Hora").toString().substring(0,19).replace("T", " "));
	                }
	
	                if(oSoap.hasProperty("Tipo"))
	                    Tipo = Integer.parseInt(oSoap.getProperty("Tipo").toString());
	                
	                String sql = " INSERT INTO Tmp_TiposServicios_Estados (" +
	                        "  CodigoTipoServicio, CodigoEstado, Estado, " +
	                        " NuevoServicio, Dias, Hora, Tipo " +
	                        " ) VALUES (  " +
	                        String.valueOf(CodigoTipoServicio)+",  "+String.valueOf(CodigoEstado)+",  '"+
	                        Estado.replace("'", "''")+"',  "+String.valueOf(NuevoServicio)+",  "+
	                        String.valueOf(Dias)+",  '"+sdf2.format(Hora)+"',  "+
	                        String.valueOf(Tipo)+" "+
	                        " ) ";
	                
	                _app.dbHelp().ExecuteNonQuery(sql);
	                count++;
	            }
	        }
	        // Drop first, then rename, so the name is free. Until this point the previous table
	        // stays readable.
	        _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios_Estados");
	        _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_Estados RENAME TO TiposServicios_Estados");
	        ActualizarInfoSync("TiposServicios_Estados", count);
	        return true;
	    }
	    catch (Exception e)
		{
			// Leaves the live table untouched and drops the partial Tmp copy. Errors from that
			// drop are swallowed.
			_app.Log().LogError("Error TablasCache.ActualizarTiposServiciosEst.", e);
			try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TiposServicios_Estados");
            } catch (Exception e2) {}
			return false;
		}
	}
	/** Actualiza la tabla TiposServicios_GrupoEstadosAreas con los datos de `dsResult`. */
	public synchronized boolean ActualizarTiposServiciosGrupEst(SoapObject dsResult)
	{
	    if(dsResult==null) return false;
	    try 
	    {
	        // The DDL is reused with the name swapped. It depends on the exact "IF NOT EXISTS
	        // TiposServicios_GrupoEstadosAreas " text.
	        String ddl = _app.dbHelp().sqlTipServGrp
	                .replace("IF NOT EXISTS TiposServicios_GrupoEstadosAreas ",
	                        "IF NOT EXISTS Tmp_TiposServicios_GrupoEstadosAreas ");
	        _app.dbHelp().ExecuteNonQuery(ddl);
	        // Empties a Tmp table that a failed earlier call may have left behind.
	        _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposServicios_GrupoEstadosAreas ");
	        
	        int count = 0;
	        SoapObject dataTable;
	        for (int ti=0; ti<dsResult.getPropertyCount(); ti++)  
	        {
	            dataTable = (SoapObject) dsResult.getProperty(ti);
	            if(dataTable==null) continue;
	            if(dataTable.getPropertyCount()<=0) continue;
	            dataTable = (SoapObject) dataTable.getProperty(0);
	            if(dataTable.getPropertyCount()<=0) continue;
	            for (int i=0; i<dataTable.getPropertyCount(); i++)  
	            {
	                SoapObject oSoap = (SoapObject) dataTable.getProperty(i);
	                if (oSoap == null) continue;
	                // Rows without TipoServicio are skipped and not counted.
	                if(!oSoap.hasProperty("TipoServicio")) continue;
	
	                int TipoServicio = 0;
	                String CodigoArea = "";
	                int GrupoEstados = 0;
	                
	                if(oSoap.hasProperty("TipoServicio"))
	                    TipoServicio = Integer.parseInt(oSoap.getProperty("TipoServicio").toString());
	                
	                if(oSoap.hasProperty("CodigoArea")) {
	                    CodigoArea = oSoap.getProperty("CodigoArea").toString();
	                    if(CodigoArea.equals("anyType{}")) CodigoArea = "";
	                }
	                
	                // A non-numeric GrupoEstados throws, and no rows of this call reach the live
	                // table.
	                if(oSoap.hasProperty("GrupoEstados"))
	                    GrupoEstados = Integer.parseInt(oSoap.getProperty("GrupoEstados").toString());
	                
	                String sql = " INSERT INTO Tmp_TiposServicios_GrupoEstadosAreas (" +
	                        "  TipoServicio, CodigoArea, GrupoEstados" +
	                        " ) VALUES (  " +
	                        String.valueOf(TipoServicio)+",  '"+CodigoArea.replace("'", "''") +"',  "+
	                        String.valueOf(GrupoEstados)+" "+
	                        " ) ";
	                
	                _app.dbHelp().ExecuteNonQuery(sql);
	                count++;
	            }
	        }
	        // The live table is replaced only after all rows are inserted. It is dropped first so
	        // the rename can take its name.
	        _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios_GrupoEstadosAreas");
	        _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_GrupoEstadosAreas RENAME TO TiposServicios_GrupoEstadosAreas");
	        ActualizarInfoSync("TiposServicios_GrupoEstadosAreas", count);
	        return true;
	    }
	    catch (Exception e)
		{
			// On failure the previous live table is kept and the partial Tmp table is removed.
			_app.Log().LogError("Error TablasCache.ActualizarTiposServiciosGrupEst.", e);
			try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TiposServicios_GrupoEstadosAreas");
            } catch (Exception e2) {}
			return false;
		}
	}
	
}
