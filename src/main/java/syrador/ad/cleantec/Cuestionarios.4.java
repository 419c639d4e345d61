package syrador.ad.cleantec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjetoCombo;
import syrador.ad.cleantec.plagas.ServicioModActivityPlagas;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds and shows the per-question dialogs of a questionnaire. Each question's views get ids of
 * the form prefix + question offset, so one offset links them all. For example, offset 12 gives
 * comment button 6006012, text field 3003012, periodicity button 8008012 and image button 9009012.
 * The prefixes must stay far enough apart that the ranges never overlap.
 */
public class Cuestionarios {

	/**
	 * Public because other code builds the answer text field ids with this same prefix.
	 */
	public static int _prefixEd = 3003000;

	CleanTECApp _app = null;

	private int _prefixBtPrg = 6006000;
	private int _prefixBtPerd = 8008000;
	private int _prefixBtImg = 9009000;
	private Dialog _diagResp = null;
	private Dialog _diagPerd = null;
	private ScrollView _scrollPregs = null;
	
	/**
	 * Scroll position of the question list saved when the answer dialog opens. It is restored
	 * after the dialog closes; -1 means it was never captured.
	 */
	private int _scrollX = -1, _scrollY = -1;

	/**
	 * Carried as the tag of the comment and periodicity buttons, so every tag read back is cast to
	 * this type.
	 */
	public class InfoRespuesta
	{
		public String  Observaciones = "";
		public String  CodigoRespuesta = "";
		public int  Periodicidad = 0;
		public int  NumeroFichero = 0;
		public int  NumeroFicheroFirma = 0;
		public String FormasPlano = "";
		public boolean NoModifPeriod = false;
	}

	public boolean CargarCuestionarioFichaje(Activity activity, 
			ObjParteTrabajoServicio parteTrabajoServicio, LinearLayout lyContenedor, int EstadoActual, boolean ChkCodigoBarras)
	{   	
		// Same as the full overload with 0 as the last argument.
		return CargarCuestionarioFichaje(activity, parteTrabajoServicio, lyContenedor, EstadoActual, ChkCodigoBarras, 0);
	}

	/**
	 * Muestra dialogo para las respuestas libres.
	 * @param ctrlHelp : view a partir del que intentar recuperar la activity
	 * @param bObservaciones : true si debe mostar el campo para anotar un comentario
	 * @param bCodigoRespuesta : true si debe mostrar el campo para anotar un codigo
	 */
	@SuppressLint("InflateParams")
	private void CrearDialogoRespuesta(View ctrlHelp, boolean bObservaciones, boolean bCodigoRespuesta)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			ctrlHelp.requestFocus();
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			ScrollView scrollPreguntas = (ScrollView) activity.findViewById(R.id.scrollPreguntas);
			_scrollPregs = scrollPreguntas;
			if (scrollPreguntas != null)
			{
				_scrollX = scrollPreguntas.getScrollX();
				_scrollY = _scrollPregs.getScrollY();
			}

			InfoRespuesta infoRespuesta = new InfoRespuesta();
			if (ctrlHelp.getTag() != null)
			{
				// A tag of any other type throws ClassCastException here, which the catch below
				// only logs.
				infoRespuesta = (InfoRespuesta) ctrlHelp.getTag();
			}

			// Recovers the question offset from the button id, e.g. 6006012 - 6006000 = 12.
			int iAd = ctrlHelp.getId() - _prefixBtPrg;

			View editText = activity.findViewById(_prefixEd + iAd);
			if (editText != null) editText.requestFocus();

			final Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			LayoutInflater layoutInfl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View layout = layoutInfl.inflate(R.layout.dialog_respuesta, null);
			// The dialog is at least 95% of the visible frame width, e.g. 1080 px gives 1026 px.
			layout.setMinimumWidth((int) (rectgle.width() * 0.95f));

			_diagResp = new Dialog(activity);
			_diagResp.setContentView(layout);

			_diagResp.setTitle(_app.getString(R.string.lb_codigo)+" / "+_app.getString(R.string.lb_comentario));

			EditText edCodResp = (EditText) _diagResp.findViewById(R.id.txtPrgCodigo);
			if (edCodResp != null)
			{
				edCodResp.setText(infoRespuesta.CodigoRespuesta);
				if (!bCodigoRespuesta)
				{
					LinearLayout lyCodigo = (LinearLayout) _diagResp.findViewById(R.id.lyPrgCodigo);
					if (lyCodigo != null)
					{
						lyCodigo.setVisibility(View.GONE);
					}
				}
			}

			EditText edObservaciones = (EditText) _diagResp.findViewById(R.id.txtPrgObserv);
			if (edObservaciones != null)
			{
				edObservaciones.setText(infoRespuesta.Observaciones);
				if (!bObservaciones) edObservaciones.setVisibility(View.GONE);
			}

			ImageButton prgCancelar = (ImageButton) _diagResp.findViewById(R.id.btPrgCancelar);
			if (prgCancelar != null)
			{
				// The offset travels as the button tag, so the handlers can find the question
				// button again after the dialog closes.
				prgCancelar.setTag(iAd);
				prgCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((v.getTag() != null)&&(_diagResp!=null))
						{
							int iAd = (Integer) v.getTag();
							Activity activity = _app.getActivity(v);
							// Only positive offsets map back to a question button; otherwise focus
							// is not moved.
							if ((activity != null) && (iAd > 0))
							{
								ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPrg + iAd);
								if (btPrg != null)
								{
									btPrg.requestFocus();
								}
							}
						}
						if (_diagResp!=null) _diagResp.cancel();
					}
				});
			}

			ImageButton prgGuardar = (ImageButton) _diagResp.findViewById(R.id.btPrgGuardar);
			if (prgGuardar != null)
			{
				prgGuardar.setTag(iAd);
				prgGuardar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((v.getTag() != null)&&(_diagResp!=null))
						{
							// The tag is replaced by a fresh object that holds just the code and
							// comment typed now.
							InfoRespuesta infoRespuesta = new InfoRespuesta();  		

							EditText edCodResp = (EditText) _diagResp.findViewById(R.id.txtPrgCodigo);
							if (edCodResp != null)	infoRespuesta.CodigoRespuesta = edCodResp.getText().toString();

							EditText edObservaciones = (EditText) _diagResp.findViewById(R.id.txtPrgObserv);
							if (edObservaciones != null) infoRespuesta.Observaciones = edObservaciones.getText().toString();

							int iAd = (Integer) v.getTag();
							Activity activity = _app.getActivity(v);
							if ((activity != null) && (iAd > 0))
							{
								ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPrg + iAd);
								if (btPrg != null)
								{
									btPrg.setTag(infoRespuesta);
									btPrg.requestFocus();
								}

								// The icon shows whether the question has any code or comment
								// saved.
								if (infoRespuesta.Observaciones.equals("")&&infoRespuesta.CodigoRespuesta.equals(""))
								{
									btPrg.setImageResource(R.drawable.comment_02b);
								}
								else
								{
									btPrg.setImageResource(R.drawable.comment_02);
								}
							}
						}
						if (_diagResp!=null) _diagResp.cancel();
					}
				});
			}
			// Al cerrar el dialogo se restaura la posicion del scroll de preguntas
			_diagResp.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// The restore is delayed 151 ms so it runs after the dismiss and the focus
					// change to the question button have settled. Either of these can move the
					// list.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FocoComentario();
						}
					}, 151);
				}
			});
			_diagResp.show();
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoRespuesta.", ex);
		}
		finally
		{
			System.gc();
		}
	}

	private void FocoComentario()
	{
		try
		{
			ScrollView scroll = _scrollPregs;
			// Nothing to restore if the dialog was opened from an activity without the question
			// list.
			if (scroll == null) return;
			scroll.scrollTo(_scrollX, _scrollY);
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.FocoComentario.", ex);
		}
	}

	@SuppressLint("InflateParams")
	private void CrearDialogoPeriodicidad(View ctrlHelp)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			InfoRespuesta infoRespuesta = new InfoRespuesta();
			if (ctrlHelp.getTag() != null)
			{
				infoRespuesta = (InfoRespuesta) ctrlHelp.getTag();
			}

			int iAd = ctrlHelp.getId() - _prefixBtPerd;

			final Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			LayoutInflater layoutInfl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View layout = layoutInfl.inflate(R.layout.dialog_periodicidad, null);
			layout.setMinimumWidth((int) (rectgle.width() * 0.95f));

			_diagPerd = new Dialog(activity);
			_diagPerd.setContentView(layout);

			_diagPerd.setTitle(_app.getString(R.string.lb_periodicidad));

			Spinner cmbPeriodicidad = (Spinner) _diagPerd.findViewById(R.id.cmbPeriodicidad);

			if (cmbPeriodicidad != null)
			{
				// The spinner tag holds the chosen period id as a String. It starts with the saved
				// value and is read back on save.
				cmbPeriodicidad.setTag(String.valueOf(infoRespuesta.Periodicidad));
				LinkedList<ObjetoCombo> cbObjetos = new LinkedList<>(); 

				// Id 0 with empty text stands for no periodicity and is the default selection.
				cbObjetos.add(new ObjetoCombo(0,""));

				String SQl = " SELECT CodigoInterno, Descripcion FROM Periodicidades ";

				List<rowTable> rows = _app.dbHelp().ExecuteDataRows(SQl);
				if ( rows != null)
				{
					for (rowTable r : rows)
					{
						cbObjetos.add(new ObjetoCombo(r.getInt("CodigoInterno"), r.getString("Descripcion")));
					}
				}

				ArrayAdapter<ObjetoCombo> cmbAdaptador = new ArrayAdapter<>(activity, R.layout.spinner_item, cbObjetos);
				cmbPeriodicidad.setAdapter(cmbAdaptador);
				cmbPeriodicidad.setSelected(false);

				// With no saved period the spinner stays on the empty entry at position 0. An id
				// not found in the table also leaves it there.
				if (infoRespuesta.Periodicidad > 0)
				{
					for (int i=0; i < cmbPeriodicidad.getCount(); i++)
					{
						ObjetoCombo item = (ObjetoCombo) cmbAdaptador.getItem(i);			
						if (infoRespuesta.Periodicidad == item.getId())
						{
							cmbPeriodicidad.setSelection(i, false);
							break;
						}
					}
				}

				// When periods are locked by the parameter or by the answer itself, the spinner
				// and save button are disabled and no listener is set. Only cancel works then.
				if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModif_PeriodPreg))||(infoRespuesta.NoModifPeriod))
				{
					cmbPeriodicidad.setEnabled(false);
				}
				else if (cmbPeriodicidad.getOnItemSelectedListener() == null)
				{
					cmbPeriodicidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
							if (parent.getItemAtPosition(position) == null)
							{
								return;
							}
							ObjetoCombo cb = (ObjetoCombo) parent.getItemAtPosition(position);
							parent.setTag(String.valueOf(cb.getId()));
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// No selection counts as period 0.
							parent.setTag("0");
						}
					});
				}
			}

			ImageButton prgCancelar = (ImageButton) _diagPerd.findViewById(R.id.btPrgCancelar);
			if (prgCancelar != null)
			{
				prgCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (_diagPerd!=null) _diagPerd.cancel();
					}
				});
			}

			ImageButton prgGuardar = (ImageButton) _diagPerd.findViewById(R.id.btPrgGuardar);
			if (prgGuardar != null)
			{
				prgGuardar.setTag(iAd);

				if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoModif_PeriodPreg))||(infoRespuesta.NoModifPeriod))
				{
					prgGuardar.setEnabled(false);
				}
				else
				{
					prgGuardar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((v.getTag() != null)&&(_diagPerd!=null))
							{
								InfoRespuesta infoRespuesta = new InfoRespuesta();  		

								Spinner cmbPeriodicidad = (Spinner) _diagPerd.findViewById(R.id.cmbPeriodicidad);
								if ((cmbPeriodicidad != null)&&(cmbPeriodicidad.getTag() != null))
								{
									if (cmbPeriodicidad.getTag() instanceof String)
									{
										// The tag may hold a String set by this class or an
										// Integer. Both are accepted.
										infoRespuesta.Periodicidad = Integer.valueOf((String) cmbPeriodicidad.getTag());									
									}
									else if (cmbPeriodicidad.getTag() instanceof Integer)
									{
										infoRespuesta.Periodicidad = (Integer) cmbPeriodicidad.getTag();	
									}

								}

								int iAd = (Integer) v.getTag();
								Activity activity = _app.getActivity(v);
								if ((activity != null) && (iAd > 0))
								{
									ImageButton btPrg = (ImageButton) activity.findViewById(_prefixBtPerd + iAd);
									if (btPrg != null)	btPrg.setTag(infoRespuesta);

									// The icon shows whether a period above 0 was saved.
									if (infoRespuesta.Periodicidad > 0)
									{
										btPrg.setImageResource(R.drawable.ico_worktime);
									}
									else
									{
										btPrg.setImageResource(R.drawable.ico_return);
									}
								}
							}
							if (_diagPerd!=null) _diagPerd.cancel();
						}
					});
				}
			}
			_diagPerd.show();

		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPeriodicidad.", ex);
		}
		finally
		{
			System.gc();
		}
	}

	private void CrearDialogoPreguntaImagen(View ctrlHelp)
	{
		if (ctrlHelp == null)
		{
			System.gc();
			return;
		}  	
		try
		{
			Activity activity = _app.getActivity(ctrlHelp);
			if (activity == null) return;

			// Matches the exact class, so subclasses and other activities fall through and no
			// dialog is shown.
			if (activity.getClass().equals(ServicioModActivity.class))
			{
				ServicioModActivity calCheckListActivity = (ServicioModActivity) activity;
				calCheckListActivity.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
			else if (activity.getClass().equals(ServicioModActivityPlagas.class))
			{
				ServicioModActivityPlagas serviceModPlagasActivity = (ServicioModActivityPlagas) activity;
				serviceModPlagasActivity.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
			else if (activity.getClass().equals(ActivityResponderCuestionario.class))
			{
				ActivityResponderCuestionario activityResponderCuestionario = (ActivityResponderCuestionario) activity;
				activityResponderCuestionario.CrearDialogoPreguntaImagen(ctrlHelp, ctrlHelp.getId() - _prefixBtImg);
			}
		}
		catch (Exception ex)
		{
			_app.Log().LogError("Error Cuestionarios.CrearDialogoPreguntaImagen.", ex);
		}
		finally
		{
			System.gc();
		}
	}  

}
