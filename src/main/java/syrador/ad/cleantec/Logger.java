/*
 * Writes timestamped lines to two append-mode text files on external storage: a debug file (.dbg)
 * and an error file (.log), each named after the day it was set up. It also shows toasts and can
 * zip and share the logs. The constructors only fix the file names through LoggerSetup. The first
 * LogDebug or LogError call opens the file lazily through createWriter, which picks the folder by
 * API level. A file over 5 MB is renamed into a numbered series by rotate, either on opening or,
 * through RotarLog, before a write; close releases both writers, and getInstance keeps one static
 * shared instance.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// ***************************************************************************
//
//  Nombre:       Logger
//  Descripción:  Clase Log de la aplicación
//
// ****************************************************************************
public class Logger {
 
    /**
     * Bounds the loop in rotate; because rotate deletes the -9 copy first, at most nine numbered
     * copies (-1 to -9) survive beside the live file.
     */
    private static final int MAX_LOGS = 10;
    /**
     * Bare file names without a folder; an empty name makes createWriter fall back to cleantec.dbg
     * or cleantec.log.
     */
    private String _logDebugFilename;
    private String _logErrorFilename;
    /**
     * Open log files, null until createWriter or RotarLog succeeds; LogDebug and LogError treat
     * null here as the signal to open the file lazily.
     */
    private File _logDebug;
    private File _logError;
    /**
     * Auto-flushing writers; null means closed, and log calls return without writing while they
     * are null.
     */
    private PrintWriter _writerDebug;
    private PrintWriter _writerError;
    private Context _context;
	private CleanTECApp _app;
    /**
     * Cutoff in epoch milliseconds set by GetFicherosLog and read by its file filter; it is a
     * field so the anonymous filter can see it.
     */
    private long _minLogFile;
 
    public Logger() {
		_logDebugFilename = "";
		_logErrorFilename = "";
		_context = null;
		_app = null;
		_minLogFile = 0;
        
		// Both names take the form yyyyMMdd plus .dbg or .log, so every instance built on the same
		// day shares the same files.
		Date dt = new Date();
        String formatFecha = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(dt);
        
        LoggerSetup("", formatFecha + ".dbg", formatFecha + ".log");
    }
    
    public Logger(Context context) {
        _logDebugFilename = "";
		_logErrorFilename = "";
		_context = context;
		_app = null;
		_minLogFile = 0;

		if (context != null) {
			// The application object supplies the folders, the toast helper and the debug switch
			// used by the other methods.
			_app = (CleanTECApp) context.getApplicationContext();
		};
        
		Date dt = new Date();
        String formatFecha1 = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(dt);
        String formatFecha2 = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(dt);
        
        // LoggerSetup stores only the two file names; no file is opened here.
        LoggerSetup(context.getPackageName(), formatFecha1 + ".dbg", formatFecha2 + ".log");
    }

    /**
     * Closes any writers already open before replacing the file names, so the next log call opens
     * the files under the new names.
     */
    private void LoggerSetup(String packageName, String logDebugFilename, String logErrorFilename) {
        try {
			if (_writerDebug != null) {
				_writerDebug.flush();
				_writerDebug.close();
				_writerDebug = null;
			}
			_logDebugFilename = logDebugFilename;
            if (_writerError != null) {
				_writerError.flush();
				_writerError.close();
				_writerError = null;
			}
			_logErrorFilename = logErrorFilename;

        } catch (Exception e) {
            Log.e("syrador.ad.cleantec", "Error LoggerSetup. " + e.toString());
			System.out.println("Se ha producido un error");
        }
    }
    
	private static Logger instance = null;
    /**
     * Lazy singleton: the context from the first call is kept, and contexts passed in later calls
     * are ignored.
     */
    public static Logger getInstance(Context context)
    {
        if(instance==null)
        {
            instance = new Logger(context);
        }

        return instance;
    }

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private File createWriter(String logFilename, boolean bDebug) {
		try {	  
			if (logFilename.equals("")) {
				if (bDebug) 
					logFilename = "cleantec.dbg";
				else
					logFilename = "cleantec.log";			  
			}
		    // Only mounted external storage is used; any other state logs a warning and returns
		    // null.
		    String storageState = Environment.getExternalStorageState();
		    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File logFolder;
				// From API 30 (R) the first app media directory is used, or a subfolder of the
				// app's pictures directory when there is none; older releases use a folder on the
				// shared storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						if (_app.getExternalMediaDirs().length > 0) {
							logFolder = _app.getExternalMediaDirs()[0];
						} else {
							logFolder = new File(_app.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "syrador.ad.cleantec");
						};
				}
				else
					logFolder = new File(Environment.getExternalStorageDirectory(), "syrador.ad.cleantec");

				if (!logFolder.exists()) {
					if(!logFolder.mkdirs()) {
						Log.w("ERROR", "Could not create log directory: " + logFolder.getAbsolutePath());
					}
				}
				File logFile = new File(logFolder, logFilename);
				if (logFile.exists()) {
					// 1024 * 1024 * 5 = 5,242,880 bytes; a larger existing file is renamed away
					// first, so the writer starts a new empty file.
					if (logFile.length() > (1024 * 1024 * 5)) {
						rotate(logFile);
					}
				}

				Log.i("ERROR", "Opening " + logFile.getAbsolutePath());

				// Append mode keeps earlier lines from the same day, and the PrintWriter flushes
				// on each println.
				FileWriter writer = new FileWriter(logFile, true);
				if (bDebug) {
					_writerDebug = new PrintWriter(writer, true);
				}
				else {
					_writerError = new PrintWriter(writer, true);
				}

				return logFile;

			}
			else {
			    Log.w("ERROR", "Could not create log file because external storage state was " + storageState);
		    }
	    }
	    catch (IOException e) {
	        Log.e("ERROR", "Failed while opening the log file.", e);
	    }
	  
	    return null;
	}

	/**
	 * Closes both writers, renames the named file into the numbered series whatever its size, and
	 * reopens a writer and file reference only for the kind chosen by bDebug.
	 */
	public void RotarLog(String logFilename, boolean bDebug)
	{
        try {
			close();
			// close shut both writers; clearing the other kind's file reference makes its next log
			// call run createWriter and reopen it.
			if (bDebug)
				_logError = null;
			else
				_logDebug = null;

			if (logFilename.equals("")) {
				if (bDebug)
					logFilename = "cleantec.dbg";
				else
					logFilename = "cleantec.log";
			}
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File logFolder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if (_app.getExternalMediaDirs().length > 0) {
						logFolder = _app.getExternalMediaDirs()[0];
					} else {
						logFolder = new File(_app.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "syrador.ad.cleantec");
					};
				}
				else
					logFolder = new File(Environment.getExternalStorageDirectory(), "syrador.ad.cleantec");

				if (!logFolder.exists()) {
					if (!logFolder.mkdirs()) {
						Log.w("ERROR", "Could not create log directory: " + logFolder.getAbsolutePath());
					}
				}
				File logFile = new File(logFolder, logFilename);
				if (logFile.exists()) {
						// Unlike createWriter, this rotation does not check the size, because the
						// callers check the 5 MB limit before calling.
						rotate(logFile);
				}

				FileWriter writer = new FileWriter(logFile, true);
				if (bDebug) {
					_writerDebug = new PrintWriter(writer, true);
					_logDebug = logFile;
				}
				else {
					_writerError = new PrintWriter(writer, true);
					_logError = logFile;
				}

			}
		}
		catch (Exception e) {
			Log.e("ERROR", "Error RotarLog.", e);
		}
	}

	/**
	 * Shifts name-N.ext to name-(N+1).ext from the highest number down, so no rename overwrites a
	 * newer copy, then renames the live file to name-1.ext. For app.log: app-9.log is deleted,
	 * app-8.log becomes app-9.log, and so on until app-1.log becomes app-2.log and app.log becomes
	 * app-1.log.
	 */
	private void rotate(File logFile) {
		File rotateFile;
		String fName;
		String fExt;
		// The extension keeps its dot; a name without a dot gets an empty extension, so "cleantec"
		// becomes cleantec-1.
		int iPto = logFile.getName().lastIndexOf('.');
		if (iPto < 0)
			iPto = logFile.getName().length();
		fName = logFile.getName().substring(0, iPto);
		fExt = logFile.getName().substring(iPto);

		rotateFile = new File(logFile.getParentFile(),fName + "-9" + fExt);
		if (rotateFile.exists()) {
			rotateFile.delete();
		}

		for (int i = MAX_LOGS - 1; i >= 1; i--) {
			String sPreviousLogFileName = fName + "-" + i + fExt;
			File previousLogFile = new File(logFile.getParentFile(), sPreviousLogFileName);
			if (previousLogFile.exists()) {
				File newFileName = new File(logFile.getParentFile(),fName + "-" + (i + 1) + fExt);
				previousLogFile.renameTo(newFileName);
			}
		}

		File newFileName = new File(logFile.getParentFile(),fName + "-1" + fExt);
		logFile.renameTo(newFileName);
	}

	/**
	 * Empty messages are dropped; the app's own toast helper is used when present, and a long
	 * plain toast on the stored context is the fallback.
	 */
	public void NotificacionToast(String message) {
	  	try {
		    if (message.equals("")) 
		    	return;

			if (_app != null)
				_app.myToast(message) ;
			else
				Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
	  }
	  catch (Exception e) {
		    Log.e("syrador.ad.cleantec", "Error al mostrar Notificación Toast. " + e.toString()) ;
			System.out.println("Se ha producido un error");
	  }	    
	}

	/**
	 * One frame per line, without the exception's header line; null gives an empty string, which
	 * LogError uses to skip printing a trace.
	 */
	public String stackTraceToString(Throwable e) {
		if (e == null) return "";

		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : e.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns at once when the app's debug switch is off; otherwise it opens the file on first use
	 * and appends one line of the form "MM-dd HH:mm:ss thread - message".
	 */
	public void LogDebug(String message) {
		try {
			if (!_app.logDebug())
				return;

			if (_logDebug == null)
				_logDebug = createWriter(_logDebugFilename, true);

			// createWriter failed or the writer has been closed, so the line is dropped without
			// notice.
			if (_writerDebug == null)
				return;

			// The size is checked before writing, so once the file is over 5 MB this line goes to
			// a fresh file named after today's date.
			if (_logDebug.exists()) {
				if (_logDebug.length() > (1024 * 1024 * 5)) {
					Date dt = new Date();
			        String formatFecha = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(dt);
					RotarLog(formatFecha+".dbg",true);
				}
			}
			
			// The timestamp has no year and uses the device's default time zone.
			final String TIME_FORMAT = "MM-dd HH:mm:ss";
			java.util.Locale currentLocale = new java.util.Locale("es", "ES");
		    SimpleDateFormat date = new SimpleDateFormat(TIME_FORMAT, currentLocale);
			
			_writerDebug.print(date.format(new Date()));
			_writerDebug.print(" ");
			_writerDebug.print(Thread.currentThread().getName());
			_writerDebug.print(" - ");
			_writerDebug.println(message);

		} catch (Exception e) {
			Log.e("syrador.ad.cleantec", "Error Logger.LogDebug. " + e.toString());
		}
	}

	public void LogError(String message, Exception exception) {
		LogError(message,exception,false);
	}

	/**
	 * Always reports to logcat, optionally shows a toast, then appends the message, the exception
	 * text and its stack frames to the error file; any failure inside is only logged to logcat.
	 */
	public void LogError(String message, Exception exception,  boolean bShowNotification) {
		try {
			// Built first, so a null exception simply yields an empty trace.
			String strException = stackTraceToString(exception);
		    
		    if (exception == null)
			    Log.e("syrador.ad.cleantec", message);
		    else {
			    Log.e("syrador.ad.cleantec", message + " " + exception.toString());
				System.out.println("Se ha producido un error");
			}
		    
		    if (bShowNotification)
		    	NotificacionToast(message) ;
		    
			if (_logError == null) {
				_logError = createWriter(_logErrorFilename, false);
			}

			if (_writerError == null)
				return;

			// Same 5 MB check as in LogDebug, rotating into a file named after today with a .log
			// extension.
			if (_logError.exists()) {
				if (_logError.length() > (1024 * 1024 * 5)) {
					Date dt = new Date();
			        String formatFecha = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(dt);
					RotarLog(formatFecha+".log",false);
				}
			}
				
			final String TIME_FORMAT = "MM-dd HH:mm:ss";
			java.util.Locale currentLocale = new java.util.Locale("es", "ES");
		    SimpleDateFormat date = new SimpleDateFormat(TIME_FORMAT, currentLocale);
			
			_writerError.print(date.format(new Date()));
			_writerError.print(" ");
			_writerError.print(Thread.currentThread().getName());
			_writerError.print(" - ");
			_writerError.println(message);
			
			if (exception != null)
				_writerError.println(exception.toString());
			
			if (!strException.equals(""))
				_writerError.println(strException);
			
		} catch (Exception e) {
			Log.e("syrador.ad.cleantec", "Error Logger.LogError. " + e.toString());
			System.out.println("Se ha producido un error");
		}
	}
	
	/**
	 * Flushes, closes and nulls both writers but leaves the File fields set, so a later log call
	 * finds a null writer and writes nothing until RotarLog reopens it.
	 */
	public void close() {
		if (_writerDebug != null) {
			_writerDebug.flush();
			_writerDebug.close();
			_writerDebug = null;
		}
		
		if (_writerError != null) {
			_writerError.flush();
			_writerError.close();
			_writerError = null;
		}
	}
	
    private String supportEmail = "soporte@soporte.example";
  
	/**
	 * Zips only the .log files in the error log's folder, leaving debug files out; nothing is sent
	 * while the error log has never been opened.
	 */
	protected void sendEmail(Context context) throws IOException {
		if (_logError == null)
			return;

		File zipLogFilesDir = zipLogFiles(_logError.getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".log");
	    	}
		}));
	  
	    String[] TO = {supportEmail};
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setType("application/zip");
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ERROR: Log File Attached");
	    emailIntent.putExtra(Intent.EXTRA_TEXT, "A user has requested you look at some logs.");
		// The zip in the cache directory is exposed through a FileProvider content URI, with read
		// permission granted to the app the user picks; the authority string has to match the
		// provider declared in the manifest.
		emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "syrador.ad.cleantec.ServicioModActivity", zipLogFilesDir));
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    emailIntent.setType("application/zip");
	      
	    context.startActivity(Intent.createChooser(emailIntent, "Send Logs To Support"));
	}
  
  /**
   * Writes each file as a flat entry named by its base name into a new temp file in the app cache;
   * the stream is closed in finally even if a copy fails, and the temp file is not deleted here.
   */
  private File zipLogFiles(File[] files) throws IOException {
	    File tempFile = File.createTempFile("brewster", ".zip", _app.getCacheDir());
	  
	    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tempFile));
	    try {
		      for (File file : files) {              
		        out.putNextEntry(new ZipEntry(file.getName()));
		        copy(out, file);
		        out.closeEntry();
		      }
		      out.finish();
	      }
	    finally {
	    	out.close();
	    }
	  
	    return tempFile;
	}
  
  	private void copy(OutputStream output, File file) throws IOException {
	    InputStream in = new FileInputStream(file);
	    try {
		      // read returns -1 at the end of the stream, which ends the loop; a return of 0
		      // writes nothing.
		      byte[] buffer = new byte[8096];
		      
		      int read;
		      while ((read = in.read(buffer)) >= 0) {              
		        output.write(buffer,0,read);
		      }
	    }
	    finally {
	      in.close();
	    }
	}

  /**
   * Returns the .log and .dbg files in the log folder modified within the last dias days, opening
   * the error log first if needed to learn the folder, and returns null when that fails. For
   * example, dias = 3 keeps files changed after this same moment three days ago; 0 or a negative
   * value is treated as 1.
   */
  public File[] GetFicherosLog(int dias) {
	  if (_logError == null) {
		  _logError = createWriter(_logErrorFilename, false);
	  }
	  if (_logError == null) {
		  return null;
	  }
	  if (dias <= 0) dias = 1;

	  Calendar c = Calendar.getInstance();
	  c.add(Calendar.DAY_OF_MONTH, dias * -1);
	  _minLogFile = c.getTimeInMillis();
	
	  return _logError.getParentFile().listFiles(new FileFilter() {
		  @Override
		  public boolean accept(File pathname) {
            return (pathname.getName().endsWith(".log") || pathname.getName().endsWith(".dbg")) && (pathname.lastModified() > _minLogFile);
		  }
	  });
  }

}
