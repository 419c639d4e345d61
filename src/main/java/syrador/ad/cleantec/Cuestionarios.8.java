package syrador.ad.cleantec;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Cuestionarios {
	CleanTECApp _app = null;

	/**
	 * Opens a date picker for a button, starting at the date in the button's text, and writes the
	 * chosen date back into that text as dd/MM/yyyy.
	 */
	private class DialgoFecha
	{
		private Button _bt;
		public DialgoFecha(Button b)
		{
			_bt = b;

			try  
			{
				Calendar c = Calendar.getInstance();
				Date d = new Date();

				// Empty or unparsable text leaves d at today's date, so the picker still opens;
				// parse errors are swallowed.
				if (!b.getText().toString().equals("")) try { SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE); d = sdf.parse(b.getText().toString()); } catch (Exception ex) {}
				c.setTime(d);

				int cur_year = c.get(Calendar.YEAR);
				// Calendar months are zero-based, as DatePickerDialog expects, so March passes as
				// 2 without adjustment.
				int cur_month = c.get(Calendar.MONTH);
				int cur_day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog.OnDateSetListener listener = 
						new DatePickerDialog.OnDateSetListener() 
						{
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
							{
								Calendar ci = Calendar.getInstance();
								// monthOfYear is zero-based, matching Calendar.set; the leftover
								// time of day is not formatted.
								ci.set(year, monthOfYear, dayOfMonth);

								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

								_bt.setText(sdf.format(ci.getTime()));                                    
								System.gc();
							}
						};

				new DatePickerDialog(b.getContext(), listener, cur_year, cur_month, cur_day).show();
			}
			catch (Exception e)  
			{
				_app.Log().LogError("Error Cuestionarios.MostrarDialogoFecha.", e);
			}             
		}
	}
}
