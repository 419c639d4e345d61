/*
 * Returns a new Date at the fixed calendar point set below, at midnight local time, with
 * milliseconds cleared so repeated results compare equal.
 */
package syrador.ad.cleantec;

import java.util.Calendar;
import java.util.Date;

public class FechaVacia {
	
	public Date getDate() {
		Date dReturn;

	    Calendar cal = Calendar.getInstance();
        cal.set( 1900, 0, 1, 0, 0, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
        dReturn = cal.getTime();
		
		return dReturn;
	}
}
