/*
 * Loads one database row into this object's fields and writes them back, matching column names to
 * field names by reflection. getRegistro builds a SELECT on tabla whose WHERE clause pairs each
 * name in id_columnas with the value at the same position, reads the result through an encrypted
 * or a plain cursor, and copies every non-null column into the field of the same name. Actualizar
 * builds an UPDATE from the String and Integer fields of the concrete class, keyed by the current
 * values of the id_columnas fields. tabla and id_columnas are never assigned here, so they must be
 * set before either query runs. The KvmSerializable methods expose the declared fields to ksoap2
 * by index.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Hashtable;

import net.sqlcipher.Cursor;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ObjCheckingplan implements Serializable, KvmSerializable {
	protected String[] id_columnas;
	protected String tabla;
	
	/**
	 * id_valores must hold at least as many entries as id_columnas, in the same order. For
	 * example, id_columnas {"Codigo","Linea"} with values {5,"O'K"} gives " SELECT * FROM t WHERE
	 * Codigo = '5'  AND  Linea = 'O''K'  limit 1 ". Any exception, including one thrown by set, is
	 * only logged, so the caller cannot tell a failed load from a successful one.
	 */
	public void getRegistro(CleanTECApp mainActivity, Object[] id_valores){
		try {
			String sql = " SELECT * FROM " + tabla;
			sql += " WHERE ";
			
			int cont;
			for(cont=0; cont < id_columnas.length; cont++){
				if(cont > 0)
					sql += " AND ";
				sql += " " + id_columnas[cont] + " = ";
				// Escape ' as '' so the value stays inside the literal
				sql += "'" + String.valueOf(id_valores[cont]).replace("'", "''") + "' ";
			}
			sql += " limit 1 ";
			
			cont = 0;
			// dbHelp decides which cursor type to use, so the two branches repeat the same mapping
			// logic over different Cursor classes.
			if(mainActivity.dbHelp().dbCifrada()){
				Cursor cursor = mainActivity.dbHelp().Ger_CursorCifrado(sql);
				if (cursor == null){
					// No row found: keep only the key values
					for(cont = 0; cont < id_columnas.length; cont++)
						set(id_columnas[cont], id_valores[cont]);
					return;
				}
				try {
				String[] Cols = cursor.getColumnNames();
				// A column with no matching field makes set return false, and that column is
				// skipped. A null column leaves the field at its current value. Whether an int or
				// a String is read depends on the field's current value: int fields come back
				// boxed as Integer, and anything else, including a null String field, is read as a
				// String.
				for(cont=0; cont < Cols.length; cont++){
					String Col = Cols[cont];
					if(cursor.isNull(cursor.getColumnIndex(Col)))
						continue;
					// Variables (no Boolean)
					if(get(Col) instanceof Integer)
						set(Col, cursor.getInt(cursor.getColumnIndex(Col)));
					else
						set(Col, cursor.getString(cursor.getColumnIndex(Col)));
				}
				} finally {
					// The cursor is closed even when set throws partway through the loop.
					cursor.close();
				}
			}
			else{
				android.database.Cursor cursor = mainActivity.dbHelp().Ger_CursorNoCifrado(sql);
				if (cursor == null){
					// No row found: keep only the key values
					for(cont = 0; cont < id_columnas.length; cont++)
						set(id_columnas[cont], id_valores[cont]);
					return;
				}
				try {
				String[] Cols = cursor.getColumnNames();
				for(cont=0; cont < Cols.length; cont++){
					String Col = Cols[cont];
					if(cursor.isNull(cursor.getColumnIndex(Col)))
						continue;
					// Variables (no Boolean)
					if(get(Col) instanceof Integer)
						set(Col, cursor.getInt(cursor.getColumnIndex(Col)));
					else
						set(Col, cursor.getString(cursor.getColumnIndex(Col)));
				}
				} finally {
					cursor.close();
				}
			}
		}
		catch (Exception e) {
			// Errors are only logged, and only when there is an activity to log through.
			if (mainActivity != null)
				mainActivity.Log().LogError("Error ObjChekingplan.getRegistro", e);
		}
	}
	
	/**
	 * Walks from the runtime class up through its superclasses and stops at the first field with
	 * this name. It returns false if no class in the chain declares the name. Any other reflection
	 * failure, such as assigning a String to an int field, is rethrown as IllegalStateException.
	 */
	public boolean set(String FieldName, Object value) {
		// A class may be hidden but the fields of the class 
		// be access by another, non-hidden class inheriting
		// the hidden one => search also all ancestors. 
		Class clazz = this.getClass();
		while (clazz != null){
			try {
				Field field = clazz.getDeclaredField(FieldName);
				field.setAccessible(true);
				field.set(this, value);
				return true;
			}
			catch (NoSuchFieldException e) {
				// Field not found in this class.
				clazz = clazz.getSuperclass();
			}
			catch (Exception e) {
				// Error
				throw new IllegalStateException(e);
			}
		}
		return false; 
	}
	
	/**
	 * Uses the same ancestor search as set and returns null when no class declares the name.
	 * Primitive fields are returned boxed. The cast to V is unchecked, so a wrong type only fails
	 * where the caller uses the result.
	 */
	@SuppressWarnings( "unchecked" )
	public <V> V get(String FieldName){
		Class clazz = this.getClass();
		while (clazz != null){
			try {
				Field field = clazz.getDeclaredField(FieldName);
				field.setAccessible(true);
				return ((V)field.get(this));
			}
			catch (NoSuchFieldException e) {
				// Field not found in this class.
				clazz = clazz.getSuperclass();
			}
			catch (Exception e) {
				// Error getting the value
				throw new IllegalStateException(e);				
			}
		}
		return null;
	}
	
	/**
	 * Returns false, after logging the SQL it built, if anything throws. Examples are a null key
	 * field, which makes toString fail at the WHERE step, or an error raised by ExecuteNonQuery.
	 */
	public boolean Actualizar(CleanTECApp mainActivity){
		String sql = "";
		boolean lRetorno = true;
		
		try {
			sql = " UPDATE " + tabla + " SET ";
			
			// getDeclaredFields covers only the concrete class, so inherited fields such as tabla
			// and id_columnas are never written. Fields holding boolean, double, Date or null
			// values are skipped.
			Field[] fields = this.getClass().getDeclaredFields();
			boolean bPrimero = true;
			for (Field field : fields) {
				String separador;
				if (bPrimero){
					separador = "";
				}
				else 
					separador = " , ";
				Object valueO = get(field.getName());
				// Only String and Integer fields are written
				if ( valueO instanceof String){
					String value = String.valueOf(valueO);
					// Reemplazar las ' por ''  
					value = value.replace("'", "''");
					sql += separador + " " + field.getName() + " = '" + value + "'";
					bPrimero = false;
				}
				else if (valueO instanceof Integer){
					sql += separador + " " + field.getName() + " = " + valueO;
					bPrimero = false;
				}
			}
			sql += " WHERE ";
			
			for (int i = 0; i < id_columnas.length; i++){
				String ColumnName = id_columnas[i];
				if(i > 0)
					sql += " AND ";
				sql += " " + ColumnName + " = ";
				// Key values are always quoted as text, even for int key fields, for example
				// Codigo = '5'.
				sql += "'" + get(ColumnName).toString().replace("'", "''") + "' ";
			}
			
			mainActivity.dbHelp().ExecuteNonQuery(sql);
		}
		catch (Exception e) {
			mainActivity.Log().LogError("Error ObjChekingplan.Guardar " + sql, e);
			lRetorno = false;
		}
		return lRetorno;
	}

	@Override
	public Object getProperty(int propertyIndex) {
		 // Indexes into getDeclaredFields, whose order reflection does not guarantee. getProperty,
		 // getPropertyInfo and setProperty therefore rely on that order staying the same across
		 // calls. setAccessible is not called, so a field that reflection denies access to yields
		 // null.
		 Field[] fields = this.getClass().getDeclaredFields();
	        Field field = fields[propertyIndex];
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	@Override
	public int getPropertyCount() {
		return getClass().getDeclaredFields().length;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable metadata, PropertyInfo info) {
		Field[] fields = this.getClass().getDeclaredFields();
        Field field = fields[propertyIndex];
        // The type reported to ksoap2 is the field's declared generic type.
        info.type = field.getGenericType();
        info.name = field.getName();
	}

	@Override
	public void setProperty(int index, Object value) {
		
		 Field[] fields = this.getClass().getDeclaredFields();
	        // If access is denied, the field is left unchanged and the caller gets no signal.
	        Field field = fields[index];
		try {
			field.set(this, value);
		} catch (IllegalAccessException e) {
		}
	}

}
