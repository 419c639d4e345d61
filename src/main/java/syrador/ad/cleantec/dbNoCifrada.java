/*
 * Wraps one SQLite database, opened through SQLiteOpenHelper as a process-wide singleton, behind
 * helpers that run raw SQL strings and return a string grid, typed scalars, rowTable lists or an
 * open cursor. Schema creation and upgrades are handed to the application's dbHelp. Unless given a
 * caller's database, each query helper acquires a reference on the database, runs the statement
 * and releases that reference once, and most log and rethrow failures. On devices whose model
 * matches the name checked here, the constructors enlarge the cursor window, and cursor-window
 * allocation failures feed CheckReiniciarApp, which restarts the app when two occur within 1.1
 * seconds.
 */
package syrador.ad.cleantec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class dbNoCifrada extends SQLiteOpenHelper {

	private static final int DB_VERSION = 290;
	
	/**
	 * Single shared helper created by the first getInstance call.
	 */
	private static dbNoCifrada sInstance;
	/**
	 * Application object used for logging and for dbHelp. It stays null when no context is given,
	 * and then schema callbacks do nothing and errors go only to logcat.
	 */
	private CleanTECApp _app = null;
	
	/**
	 * SystemClock.elapsedRealtime value, in milliseconds, of the last cursor-window allocation
	 * failure seen by CheckReiniciarApp. Zero means none has been recorded yet.
	 */
	private long _last_CursorWindowAllocationException = 0;
	/**
	 * Set once a restart has been scheduled, so a further failure neither writes debug logs nor
	 * schedules a second restart.
	 */
	private boolean _reiniciandoApp = false;
		
	/**
	 * Synchronized so concurrent first calls build only one helper. Later calls ignore their
	 * arguments and return the first instance, so the database name fixed by the first caller
	 * stays in effect.
	 */
	public static synchronized dbNoCifrada getInstance(Context context, String nombreBD, SQLiteDatabase.CursorFactory oFac) {
		
	    if (sInstance == null) {
	      sInstance = new dbNoCifrada(context, nombreBD, oFac);
	    }
	    
	    return sInstance;
	  }

	private dbNoCifrada(Context context, String nombreBD, SQLiteDatabase.CursorFactory oFac) {
		super(context, nombreBD, oFac, DB_VERSION);
		
		if (context != null)
			_app = ((CleanTECApp)context.getApplicationContext());
		
		
        // Runs before any database is opened, so cursors created afterwards see the larger window
        // size on the matched model.
        Fix_CursorWindowAllocationException();
		
	}
	
	/**
	 * Same setup as the other constructor, but it passes the given version to SQLiteOpenHelper
	 * instead of DB_VERSION.
	 */
	private dbNoCifrada(Context context, String nombreBD, SQLiteDatabase.CursorFactory oFac, int version) {
		super(context, nombreBD, oFac, version);
		
		if (context != null)
			_app = ((CleanTECApp)context.getApplicationContext());			
		
        Fix_CursorWindowAllocationException();
		
	}
	
	/**
	 * The db argument is not used; schema work goes through dbHelp. Exceptions are logged and
	 * rethrown, so SQLiteOpenHelper does not store DB_VERSION and creation runs again on next open.
	 * With no context, nothing is created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			
			if (_app != null)			
				_app.dbHelp().onCreate(DB_VERSION);
 			
		} catch (Exception e) {

			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.onCreate.", e);
			else { 
				Log.e("syrador.ad.cleantec", "Error dbNoCifrada.onCreate. " + e.toString());
				System.out.println("Se ha producido un error");
			}
			throw new RuntimeException(e);
			
		}
	}

	/**
	 * The same rule as onCreate applies: failures are logged and rethrown, so the stored version
	 * does not advance to version_actual.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int version_actual) {
		
		try {
			
			if (_app != null)			
				_app.dbHelp().onUpgrade(version_old, version_actual);
			
		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.onUpgrade. " + "", e);
			else { 
				Log.e("syrador.ad.cleantec", "Error dbNoCifrada.onUpgrade. " + e.toString());
				System.out.println("Se ha producido un error");
			}
			throw new RuntimeException(e);
			
		}
		
	}
	
	/**
	 * Uses the helper's own readable database.
	 */
	public boolean ExisteColumna(String nombreTabla, String nombreColumna) {
		
		return ExisteColumna(nombreTabla, nombreColumna, null);
		
	}

	public boolean ExisteColumna(String nombreTabla, String nombreColumna, SQLiteDatabase db) {
		
		try {
			
			List<rowTable> rows = ExecuteDataRows("PRAGMA table_info(" + nombreTabla + ") ", db);
			if (rows != null) {
				
				for (rowTable row : rows) {
					
					if (row.getString("name").toLowerCase(Locale.FRANCE).equals(nombreColumna.toLowerCase(Locale.FRANCE))) {
						return true;
					}
					
				}
				
			}
			
		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExisteColumna.", e);
			else { 
				Log.e("syrador.ad.cleantec", "Error dbNoCifrada.ExisteColumna. " + e.toString());
				System.out.println("Se ha producido un error");
			}
			
		}
		
		return false;
		
	}
	
	public String[][] ExecuteDataTable(String query) throws Exception {
		return ExecuteDataTable(query, true);
	}
	
	/**
	 * Returns the grid with a header row but without the leading index column.
	 */
	public String[][] ExecuteDataTable(String query, boolean conColumnas) throws Exception {
		return ExecuteDataTable(query, conColumnas, false);
	}
	
	public String[][] ExecuteDataTable(String query, boolean conColumnas, boolean conIndice) throws Exception {
		return ExecuteDataTable(query, conColumnas, conIndice, false);		
	}

	/**
	 * Returns every row as strings. With conColumnas, row 0 holds the column names and data starts
	 * at row 1. With conIndice, every row gets an extra leading column 0 that is left null, except
	 * for "_" in the header and "X" in data rows when conMarca is also set. Example: 3 rows of 2
	 * columns with conColumnas and conIndice gives a 4 by 3 array whose [0][1] and [0][2] are the
	 * names. conMarca has no effect without both other flags. An empty query returns null.
	 */
	public String[][] ExecuteDataTable(String query, boolean conColumnas, boolean conIndice, boolean conMarca) throws Exception {
		
		Cursor cursor = null;
				
		SQLiteDatabase db = null;
				
		String[][] dataRet;

		if (query.equals(""))
			return null;

		db = getReadableDatabase();	

		try {				

			// The reference is released either in the catch, which then nulls db, or in the
			// finally, so each acquire is matched by exactly one release.
			db.acquireReference();

			cursor = db.rawQuery(query, null);
			
			int fila, col;
			
			if (conColumnas) {
				
				if (conIndice) {
				
					int columnas = 1 + cursor.getColumnCount();
					dataRet = new String[1 + cursor.getCount()][columnas];
					
					dataRet[0][0] = "_"; // sin nombre						
					
				} else {
								
					int columnas = cursor.getColumnCount();
					dataRet = new String[1 + cursor.getCount()][columnas];
					
				} 										
				
				// columnas
				for (col = 0; col < cursor.getColumnCount(); col++) {
					if (conIndice) {
						dataRet[0][col + 1] = cursor.getColumnName(col);
					} else {
						dataRet[0][col] = cursor.getColumnName(col);
					}
				}
				
				// filas
				for (fila = 1; fila <= cursor.getCount(); fila++) {
					
					if (cursor.moveToPosition(fila - 1)) {
						
						if (conIndice && conMarca) {							
							dataRet[fila][0] = "X"; // marcada - por defecto no
						}
						
						for (col = 0; col < cursor.getColumnCount(); col++) {
							
							if (conIndice) {
								dataRet[fila][col + 1] = cursor.getString(col);
							} else {
								dataRet[fila][col] = cursor.getString(col);
							}

						}						
						
					}
					
				}
				
			} else {
				
				if (conIndice) {
					
					// (fila, col + 1)
					
					int columnas = 1 + cursor.getColumnCount();
					dataRet = new String[cursor.getCount()][columnas];
					
				} else {
					
					// (fila, col)
					
					int columnas = cursor.getColumnCount();
					dataRet = new String[cursor.getCount()][columnas];
					
				}
				
				// filas
				for (fila = 0; fila < cursor.getCount(); fila++) {
					
					if (cursor.moveToPosition(fila)) {
						
						for (col = 0; col < cursor.getColumnCount(); col++) {
							
							if (conIndice) {
								dataRet[fila][col + 1] = cursor.getString(col); 
							} else {
								dataRet[fila][col] = cursor.getString(col); 
							}
							
						}

					}
					
				}

			}

		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExecuteDataTable.", e);
			
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.releaseReference();
			// Nulling db stops the finally block from releasing the reference a second time.
			db = null;

			throw e;
			
		} finally {
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();

		}
		
		return dataRet;
		
	}
	
	public Integer ExecuteScalar_Int(String query) throws Exception {
		return ExecuteScalar_Int(query, null);
	}
	
	/**
	 * Returns the first column of the first row as an int. resultado_default comes back for an
	 * empty query, an empty result or a SQL NULL.
	 */
	public Integer ExecuteScalar_Int(String query, Integer resultado_default) throws Exception {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;

		Integer retValue = resultado_default;
		
		if (query.equals(""))
			return retValue;
		
		db = getReadableDatabase();	

		try {
							
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);
			
			if (cursor != null)
				if (cursor.moveToFirst())
					if (!cursor.isNull(0))
						retValue = cursor.getInt(0);
				
			
		} catch (Exception e) {

			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExceculteScalar_Int.", e);
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();
				      		
			db = null;
			String msgError = e.getMessage();
			// A cursor-window allocation failure is recognised only by its message text. Such
			// failures are counted by CheckReiniciarApp before the exception is rethrown.
			int ind_CursorWindowAllocationException = msgError.indexOf("Cursor window allocation of");
			if (ind_CursorWindowAllocationException >= 0 && msgError.lastIndexOf("failed") > 0) {
																		
				if (_app != null && android.os.Build.MODEL.indexOf("BM7550") >= 0 && !_reiniciandoApp && _app.logDebug())		
					_app.Log().LogDebug("DGG.dbNoCifrada.ExecuteScalar_Int.CursorWindowAllocationException; " + query);
				
				CheckReiniciarApp();
				
			}
																
			throw e;
			
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null)
				db.releaseReference();

		}
		
		return retValue;
		
	}
	
	/**
	 * Same pattern as ExecuteScalar_Int, returning the first value as a Double. It has no default,
	 * so an empty query, no row or NULL gives null.
	 */
	public Double ExecuteScalar_Double(String query) throws Exception {

		Cursor cursor = null;
		
		SQLiteDatabase db = null;

		Double retValue = null;
		
		if (query.equals(""))
			return retValue;
		
		db = getReadableDatabase();	

		try {
							
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);
			
			if (cursor != null)
				if (cursor.moveToFirst())
					if (!cursor.isNull(0))
						retValue = cursor.getDouble(0);
				
			
		} catch (Exception e) {

			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExceculteScalar_Int.", e);
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();
			db = null;
				      		
			throw e;
			
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null)
				db.releaseReference();

		}
		
		return retValue;
		
	}
	
	public String ExecuteScalar_String(String query) throws Exception {
		return ExecuteScalar_String(query, null);
	}
	
	/**
	 * First value as text, or resultado_default for an empty query, no row or NULL.
	 */
	public String ExecuteScalar_String(String query, String resultado_default) throws Exception {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		
		String retValue = resultado_default;
		
		if (query.equals(""))
			return retValue;
		
		db = getReadableDatabase();	

		try {
							
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);
			
			if (cursor != null)
				if (cursor.moveToFirst())
					if (!cursor.isNull(0))
						retValue = cursor.getString(0);
				
			
		} catch (Exception e) {

			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();
			db = null;
			
			String msgError = e.getMessage();
			int ind_CursorWindowAllocationException = msgError.indexOf("Cursor window allocation of");
			if (ind_CursorWindowAllocationException >= 0 && msgError.lastIndexOf("failed") > 0) {
								
				if (_app != null && android.os.Build.MODEL.indexOf("BM7550") >= 0 && !_reiniciandoApp && _app.logDebug())		
					_app.Log().LogDebug("DGG.dbNoCifrada.ExecuteScalar_String.CursorWindowAllocationException; " + query);
				
				CheckReiniciarApp();
				
			}
						
			// Si no esta creada la base de datos.
			int ind_no_such_table = msgError.indexOf("no such table");
			// When the failing query names both PARAMETROS and BDVersion in a missing-table error,
			// opening the writable database makes SQLiteOpenHelper run onCreate or onUpgrade. The
			// default is then returned without logging an error. Both names must appear after
			// position 0 of the message.
			if (ind_no_such_table >= 0) {
				
				int ind_parametros = msgError.indexOf("PARAMETROS");
				int ind_version = msgError.indexOf("BDVersion");
				
				if (ind_parametros > 0 && ind_version > 0) {
					getWritableDatabase();
					// Returning here still runs the finally block, which skips the release because
					// db is already null.
					return retValue;
				} 
				
			}
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExceculteScalar_String.", e);
			
			throw e;
			
		} finally {
			
			if (cursor != null)
				cursor.close();

			if (db != null)			
				db.releaseReference();
			
		}
		
		return retValue;
		
	}
	
	public Date ExecuteScalar_Date(String query) throws Exception {
		return ExecuteScalar_Date(query, null);
	}
	
	/**
	 * Reads the first value as text and parses it as "yyyy-MM-dd HH:mm:ss", for example
	 * "2020-01-31 08:05:00". An empty string or NULL keeps resultado_default. Text in any other
	 * format makes the parse fail, and the exception is logged and rethrown.
	 */
	public Date ExecuteScalar_Date(String query, Date resultado_default) throws Exception {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		
		Date retValue = resultado_default;
		
		if (query.equals(""))
			return retValue;
				
		db = getReadableDatabase();	

		try {							
		
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);
			
			if (cursor != null)
				if (cursor.moveToFirst())
					if (!cursor.isNull(0)) {
						String fecha = cursor.getString(0);

						if (!fecha.equals("")) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
							retValue = formatter.parse(fecha);
						}
						
					}
				
		} catch (Exception e) {

			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExceculteScalar_Date.", e);
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();
			db = null;
				      		
			throw e;
			
		} finally {
			
			if (cursor != null)
				cursor.close();

			if (db != null)			
				db.releaseReference();

		}
		
		return retValue;
		
	}
		
	public void ExecuteNonQuery(String query) throws Exception {
		ExecuteNonQuery(query, true);
	}

	/**
	 * conLog only controls the error log entry. The exception is rethrown either way.
	 */
	public void ExecuteNonQuery(String query, boolean conLog) throws Exception {
		
		SQLiteDatabase db = null;

		if (query.equals(""))
			return;

		// Writes need the writable database, unlike the query helpers, which use the readable one.
		db = getWritableDatabase();

		try {	
			
			db.acquireReference();
			db.execSQL(query);
			
		} catch (Exception e) {
			
			if (_app != null && conLog)
				_app.Log().LogError("Error dbNoCifrada.ExecuteNonQuery.", e);
			
			if (db != null)
				db.releaseReference();		
			db = null;
			
			throw e;
			
		} finally {
			
			if (db != null)
				db.releaseReference();		
			
		}
		
	}
	
	/**
	 * With a null list the statement runs as plain SQL. Otherwise each list element fills the next
	 * "?" placeholder, starting at index 1, so the list must have one element per placeholder and
	 * in the same order.
	 */
	public void ExecuteNonQuery(String query, List<?> AtributoBlob) throws Exception {

		SQLiteDatabase db = null;

		if (query.equals(""))
			return;
		
		db = getWritableDatabase();

		try {	
			
			db.acquireReference();

			if (AtributoBlob == null) {
				
				db.execSQL(query);
				
			} else {
				
				// The compiled statement is closed in its own finally, whether or not execute
				// succeeds.
				SQLiteStatement state = db.compileStatement(query);
				try {
			
				int idx = 1;
				// Arrays bind as blobs and any other value as its text (DatosRegistroBeaconsBluetooth).
				for (Object oImagen : AtributoBlob) {
					if (oImagen instanceof byte[]) state.bindBlob(idx, (byte[]) oImagen);
					else state.bindString(idx, String.valueOf(oImagen));
					idx++;
				}

				state.execute();
				} finally {
					state.close();
				}
				
			}
			
		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExecuteNonQuery.", e);
			
			if (db != null)
				db.releaseReference();		
			db = null;
			
			throw e;
			
		} finally {
			
			if (db != null)
				db.releaseReference();					
			
		}
		
	}

	public List<rowTable> ExecuteDataRows(String query) throws Exception {		
		return ExecuteDataRows(query, null);		
	}
	
	/**
	 * With fromDB the caller's database is used and its reference count is not touched, so the
	 * caller keeps ownership. Otherwise the helper's readable database is acquired and released
	 * here. Every row is wrapped in a rowTable, and rows whose conDatos is false are dropped. An
	 * empty query returns an empty list, not null.
	 */
	public List<rowTable> ExecuteDataRows(String query, SQLiteDatabase fromDB) throws Exception {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		boolean dbShared = false;

		rowTable dataRow;
		
		List<rowTable> dataRows = new ArrayList<rowTable>(); 
		
		if (query.equals(""))
			return dataRows;
		
		if (fromDB != null) {
			dbShared = true;
			db = fromDB;				
		} else {
			db = getReadableDatabase();	
		}
		
		try {
												
			if (!dbShared)
				db.acquireReference();
			
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					
					dataRow = new rowTable(_app, cursor);
					if (dataRow.conDatos) {
						dataRows.add(dataRow);
					}
					
				}
			}
			
		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExecuteDataRows.", e);
			
			if (cursor != null)
				cursor.close();

			if ((db != null) && !dbShared)				
				db.releaseReference();
			db = null;
																				
			String msgError = e.getMessage();
			int ind_CursorWindowAllocationException = msgError.indexOf("Cursor window allocation of");
			if (ind_CursorWindowAllocationException >= 0 && msgError.lastIndexOf("failed") > 0) {
																		
				if (_app != null && android.os.Build.MODEL.indexOf("BM7550") >= 0 && !_reiniciandoApp && _app.logDebug())		
					_app.Log().LogDebug("DGG.dbNoCifrada.ExecuteDataRows.CursorWindowAllocationException; " + query);
				
				CheckReiniciarApp();
				
			}
			
			throw e;
			
		} finally {
			
			if (cursor != null)
				cursor.close();

			if ((db != null) && !dbShared)			
				db.releaseReference();			
			
		}
		
		return dataRows;
		
	}
	
	/**
	 * Returns only the first row, or null for an empty query, an empty result or a row whose
	 * conDatos is false.
	 */
	public rowTable ExecuteDataRow(String query) throws Exception {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		
		rowTable oReg = null;
		
		if (query.equals(""))
			return oReg;
		
		db = getReadableDatabase();	

		try {							
		
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					
					oReg = new rowTable(_app, cursor);
					if (!oReg.conDatos) {
						oReg = null;
					}
					
				}
				
				cursor.close();
			}
			
		} catch (Exception e) {
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExecuteDataRow.", e);
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();
			db = null;
																
			String msgError = e.getMessage();
			int ind_CursorWindowAllocationException = msgError.indexOf("Cursor window allocation of");
			if (ind_CursorWindowAllocationException >= 0 && msgError.lastIndexOf("failed") > 0) {
																		
				if (_app != null && android.os.Build.MODEL.indexOf("BM7550") >= 0 && !_reiniciandoApp && _app.logDebug())		
					_app.Log().LogDebug("DGG.dbNoCifrada.ExecuteDataRow.CursorWindowAllocationException; " + query);
				
				CheckReiniciarApp();
				
			}
																
			throw e;
			
		} finally {
			
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.releaseReference();						
			
		}
		
		return oReg;
		
	}

	public Cursor ExecuteCursorRow(String query) throws Exception {
		return ExecuteCursorRow(query, true);
	}
	
	/**
	 * Returns an open cursor that the caller must close. With requiereDatos the cursor is already
	 * on its first row, and an empty result gives null instead. Without it, the cursor is returned
	 * before its first row. The database reference is released in the finally while the cursor
	 * stays open.
	 */
	public Cursor ExecuteCursorRow(String query, boolean requiereDatos) throws Exception {
		
		// El cursor nunca puede estar en el "Finally"
		
		Cursor cursor = null;		
		SQLiteDatabase db = null;		
		
		if (query.equals(""))
			return cursor;		
		
		db = getReadableDatabase();

		try {
						
			db.acquireReference();
			
			cursor = db.rawQuery(query, null);
			
			if (cursor != null) {
				if (requiereDatos && !cursor.moveToFirst()) {
					cursor.close();
					cursor = null;
				}
			}
			
		} catch (Exception e) {
			
			if (cursor != null)
				cursor.close();
			
			if (_app != null)
				_app.Log().LogError("Error dbNoCifrada.ExecuteCursorRow.", e);
			
			throw e;
			
		} finally {
			
			if (db != null)
				db.releaseReference();
			
		}
		
		return cursor;
		
	}
	
	/**
	 * On the matched model, raises the static CursorWindow.sCursorWindowSize field to 100 * 1024 *
	 * 1024 = 104,857,600 bytes through reflection, which affects every cursor in the process. Any
	 * failure, such as the field being absent on this Android build, is ignored and the default
	 * size stays.
	 */
	private void Fix_CursorWindowAllocationException() {

        try {
        	
            // Workaround: Set the sCursorWindowSize to a huge number.
        	
            if (android.os.Build.MODEL.indexOf("BM7550") >= 0) {
            	
                Field cursorWindowSizeField = CursorWindow.class.getDeclaredField("sCursorWindowSize");
                cursorWindowSizeField.setAccessible(true);
                cursorWindowSizeField.set(null, 100 * 1024 * 1024); // The value in bytes
                
            }

        } catch (Exception e) {
        	// (Ignore)
        }
            	
	}
	
	/**
	 * Restarts the app when two allocation failures come less than 1100 ms apart; otherwise it
	 * records the current failure time. Example: failures at elapsed 5000 and 5800 ms differ by
	 * 800, so the app restarts. A second failure at 6500 instead differs by 1500, so 6500 is
	 * stored and counting starts over. It acts only on the matched model, and any exception inside
	 * is ignored.
	 */
	private void CheckReiniciarApp() {
		
		try {
			
			if (android.os.Build.MODEL.indexOf("BM7550") < 0) {
				return;
			}
			
			if (_last_CursorWindowAllocationException > 0 && !_reiniciandoApp) {
				
				long end = SystemClock.elapsedRealtime();
				
				// si el tiempo entre ambos es inferior a 1,1 segundos, reiniciamos la aplicación.
				if ((end - _last_CursorWindowAllocationException) < 1100) {
					
					// Set before the restart steps so that a failure on another call cannot start
					// a second restart.
					_reiniciandoApp = true;
					
					_app.Log().LogError("Re-iniciar Aplicación; CursorWindowAllocationException.", null);
																				
					Intent mStartActivity = new Intent(_app.getContext(), MainActivity.class);
					mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent mPendingIntent = null;
					// From API 31 on, a PendingIntent must declare its mutability, so
					// FLAG_IMMUTABLE is added there.
					if (android.os.Build.VERSION.SDK_INT >= 31) {
						int mPendingIntentId = 123456;
						mPendingIntent = PendingIntent.getActivity(_app.getContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						int mPendingIntentId = 123456;
						mPendingIntent = PendingIntent.getActivity(_app.getContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
					}

					AlarmManager mgr = (AlarmManager) _app.getContext().getSystemService(Context.ALARM_SERVICE);
					// The relaunch uses wall-clock time, 100 ms ahead, so the alarm fires after
					// this process has been killed.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
					
					// Ends the current process at once. The scheduled alarm then starts
					// MainActivity in a new process.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					
				} else {
					
					// Failures more than 1100 ms apart only move the reference time forward.
					_last_CursorWindowAllocationException = SystemClock.elapsedRealtime();
					
				}
				
			} else {
				// Records the first failure, or keeps updating the time once a restart is already
				// under way.
				_last_CursorWindowAllocationException = SystemClock.elapsedRealtime();
			}
			
		} catch (Exception e2) { 
			// (Ignore)
		}
		
	}
	
}
