/*
 * Lets the user split one product consumption into lot and/or serial-number lines whose quantities
 * must add up exactly to the consumed units. onCreate reads configuration flags and the intent
 * extras (product code, total units, completed flag, and lines encoded as
 * "Id;Lote;NumeroSerie;Cantidad"), then builds the tab, fields and buttons. The working list
 * _LotesNumerosSerie and the selected line id _currentIdLoteNumeroSerie are shared by the grid,
 * the edit fields and the save and delete actions. A grid row click loads a line into the fields,
 * and the save button inserts or updates it. The lookup buttons open ActivityLTabla and fill the
 * fields in onActivityResult. The accept button checks the total and returns the list in the same
 * string format.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the edited lines only in memory. Nothing is written to the database here; the caller
 * receives the result through the returned intent.
 */
public class ActivityLotesNumerosSerie extends BaseActivity {

	/**
	 * -1 means not loaded yet. The first grid load reads it once from the Term_GridSize parameter.
	 */
	private int _GridSize = -1;
	private int _codigoProducto = 0;
	/**
	 * Target total for all lines. Its sign decides whether line quantities are forced positive
	 * (total >= 0) or negative (total < 0).
	 */
	private Double _unidadesTotal = 0.0;
	private boolean _conLote = false;
	private boolean _conNumeroSerie = false;
	/**
	 * Line Ids are local to this screen. New lines get the current maximum Id plus one.
	 */
	private List<ObjParteServicioProductoLoteNumeroSerie> _LotesNumerosSerie = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
	/**
	 * When true, cancelling or pressing back asks for confirmation before leaving.
	 */
	private boolean _confAcc = false;
	/**
	 * Read-only mode. Edit buttons are disabled and dimmed, and their click handlers do nothing.
	 */
	private boolean _ActividadCompl = false;
	private boolean _Term_UnidadesSinDecimales = false;

	private final int _ixTab_LotesNumerosSerie = 0;

	/**
	 * Request codes let onActivityResult tell which lookup list returned a value.
	 */
	private static final int rqCode_Producto_Listado_Lotes = 2501;
	private static final int rqCode_Producto_Listado_NumerosSerie = 2502;
	private static final int rqCode_Producto_Listado_LotesNumerosSerie = 2503;

	/**
	 * Created on the first grid load. Later loads only swap in new SQL and column widths.
	 */
	private MyAdapterTable _adptLotesNumerosSerie = null;
	/**
	 * 0 means no line is selected, so the next save appends a new line instead of updating one.
	 */
	private int _currentIdLoteNumeroSerie = 0;

	/**
	 * When set, the lot text field is disabled and a lot can only come from a lookup list.
	 */
	private boolean _productosLoteSoloExistente = false;
	private boolean _productosNumeroSerieSoloExistente = false;
	/**
	 * Chooses between separate lot and serial pickers (true) and one combined lot+serial picker
	 * (false).
	 */
	private boolean _productosLotesNumeroSerieIndependientes = false;
	/**
	 * When false, the screen refuses to open and shows a cancellation message.
	 */
	private boolean _productosLoteNumeroSerieMultiplesLineasProducto = false;

	/**
	 * finish() does not stop onCreate from running on, so the local flag ok carries each abort
	 * decision and gates the rest of the setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_lotes_numerosserie);

			// Configuration comes from boolean parameters read through dbFunc before any view is
			// built.
			_confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);

			_productosLoteSoloExistente = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Productos_Lote_SoloExistente);
			_productosNumeroSerieSoloExistente = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Productos_NumeroSerie_SoloExistente);
			_Term_UnidadesSinDecimales = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_UnidadesSinDecimales);
			_productosLotesNumeroSerieIndependientes = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Productos_Lotes_NumeroSerie_Independientes);
			_productosLoteNumeroSerieMultiplesLineasProducto = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Productos_Lote_NumeroSerie_Multiples_LineaProducto);

			boolean okServicios = false;
			// Both service modules must be active; otherwise the activity closes with
			// RESULT_CANCELED.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios) && getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
				okServicios = true;
			} else {
				setResult(Activity.RESULT_CANCELED);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAndRemoveTask();
				} else {
					finish();
				}
				System.gc();
			}

			// Starts from the module check. The split-permission and product-type checks below can
			// only turn it off.
			boolean ok = okServicios;

			if (!_productosLoteNumeroSerieMultiplesLineasProducto) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No está permitido desglosar los Lotes y Números de Serie");
				setResult(Activity.RESULT_CANCELED);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAndRemoveTask();
				} else {
					finish();
				}
				System.gc();
				ok = false;
			}

			if (ok) {
				// Extras are optional one by one. A missing key keeps the field's default, such as
				// product 0 or total 0.0.
				final Bundle extras = getIntent().getExtras();
				if(extras != null) {
					if(extras.containsKey("CodigoProducto")) {
						_codigoProducto = extras.getInt("CodigoProducto");
						// Whether the product uses lots and/or serial numbers is looked up in the
						// database, not passed by the caller.
						_conLote = getApp().dbFunc().Producto_ConLote(_codigoProducto);
						_conNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(_codigoProducto);
					}
					if(extras.containsKey("Unidades")) {
						_unidadesTotal = extras.getDouble("Unidades");
					}
					if(extras.containsKey("Completado")) {
						_ActividadCompl = extras.getBoolean("Completado");
					}

					// Each string is split on ';' and kept only if it gives exactly four fields.
					// For example "3;L01;S99;2.5" becomes Id 3, Lote "L01", NumeroSerie "S99",
					// Cantidad 2.5. A lot or serial containing ';' gives more fields, and that
					// entry is dropped. A non-numeric Id or quantity throws, and the outer catch
					// then ends setup early.
					if(extras.containsKey("LotesNumerosSerie")) {
						ObjParteServicioProductoLoteNumeroSerie _o = null;
						_LotesNumerosSerie = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
						final List<String> cadenas = getIntent().getStringArrayListExtra("LotesNumerosSerie");
						if (cadenas != null) {
							for (String comp : cadenas) {
								final String[] values = comp.split(";");
								if (values.length == 4) {
									_o = new ObjParteServicioProductoLoteNumeroSerie();
									_o.Id = Integer.parseInt(values[0]);
									_o.Lote = values[1];
									_o.NumeroSerie = values[2];
									_o.Cantidad = Double.parseDouble(values[3]);

									_LotesNumerosSerie.add(_o);
								}
							}
						}
					}
				}

				mTabHost = (TabHost) findViewById(R.id.tabhost);
				mTabHost.setup();

				// The tab title reflects which attributes the product has. A product with neither
				// closes the screen with RESULT_CANCELED.
				if (_conLote && _conNumeroSerie) {
					NuevaPestana("tab_lotesnumerosserie", "Lotes y Números de Serie", R.drawable.lote, R.color.gray1, R.id.tbvLotesNumerosSerie);
				} else if (_conLote) {
					NuevaPestana("tab_lotesnumerosserie", "Lotes", R.drawable.lote, R.color.gray1, R.id.tbvLotesNumerosSerie);
				} else if (_conNumeroSerie) {
					NuevaPestana("tab_lotesnumerosserie", "Números de Serie", R.drawable.lote, R.color.gray1, R.id.tbvLotesNumerosSerie);
				} else {
					setResult(Activity.RESULT_CANCELED);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
					} else {
						finish();
					}
					System.gc();
					ok = false;
				}

				mTabHost.setCurrentTab(_ixTab_LotesNumerosSerie);

				if (ok) {
					final ImageButton btAceptar = (ImageButton) findViewById(R.id.btAceptar);
					if (btAceptar != null) {
						// In completed mode the button is disabled and dimmed. The listener checks
						// the flag again as a second guard.
						if (_ActividadCompl) {
							btAceptar.setEnabled(false);
							btAceptar.setImageAlpha(95);
						}
						btAceptar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (_ActividadCompl) {
								} else {
									GuardarLotesNumerosSerie();
								}
							}
						});
					}

					final ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
					if (btCancelar != null) {
						btCancelar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Completed mode leaves with RESULT_CANCELED. Otherwise leaving
								// either asks first or returns RESULT_OK with no data intent, so
								// no edited lines go back.
								if (_ActividadCompl) {
									setResult(Activity.RESULT_CANCELED);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										finishAndRemoveTask();
									} else {
										finish();
									}
									System.gc();
								} else {
									if (_confAcc) {
										ConfirmarCancelar();
									} else {
										setResult(Activity.RESULT_OK);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											finishAndRemoveTask();
										} else {
											finish();
										}
										System.gc();
									}
								}
							}
						});
					}

					// The grid is filled from the parsed list before the edit fields are reset
					// below.
					CargarGridLotesNumerosSerie();

					final TextView producto = (TextView) findViewById(R.id.lbProducto);
					if (producto != null) {
						producto.setText(getApp().dbFunc().codigo_Producto(_codigoProducto) + " - " + getApp().dbFunc().descripcion_Producto(_codigoProducto));
					}
					final TextView unidades = (TextView) findViewById(R.id.lbUnidadesTotal);
					if (unidades != null) {
						// Shows the target total so the user can match the line quantities against
						// it.
						unidades.setText(getResources().getString(R.string.lb_unidades_total) + ": " + _unidadesTotal);
					}

					final LinearLayout lyLote = (LinearLayout) findViewById(R.id.lyLote);
					if (lyLote != null) {
						if (_conLote) {
							lyLote.setVisibility(View.VISIBLE);
						} else {
							lyLote.setVisibility(View.GONE);
						}
					}
					final TextView txtLote = (TextView) findViewById(R.id.txtLote);
					if (txtLote != null) {
						txtLote.setText("");
						// An editable lot field also needs Productos_Lote_SoloExistente to be off.
						// Otherwise only the lookup list can set it.
						if (_conLote) {
							if (_productosLoteSoloExistente) {
								txtLote.setEnabled(false);
							} else {
								txtLote.setEnabled(true);
							}
						} else {
							txtLote.setEnabled(false);
							txtLote.setVisibility(View.GONE);
						}
					}

					final LinearLayout lyNumeroSerie = (LinearLayout) findViewById(R.id.lyNumeroSerie);
					if (lyNumeroSerie != null) {
						if (_conNumeroSerie) {
							lyNumeroSerie.setVisibility(View.VISIBLE);
						} else {
							lyNumeroSerie.setVisibility(View.GONE);
						}
					}
					final TextView txtNumeroSerie = (TextView) findViewById(R.id.txtNumeroSerie);
					if (txtNumeroSerie != null) {
						txtNumeroSerie.setText("");
						if (_conNumeroSerie) {
							if (_productosNumeroSerieSoloExistente) {
								txtNumeroSerie.setEnabled(false);
							} else {
								txtNumeroSerie.setEnabled(true);
							}
						} else {
							txtNumeroSerie.setEnabled(false);
							txtNumeroSerie.setVisibility(View.GONE);
						}
					}

					final EditText txtUnidades = (EditText) findViewById(R.id.txtUnidadesLoteNumeroSerie);
					if (txtUnidades != null) {
						txtUnidades.setText("");

						// Units stay editable only while the activity is not completed.
						if (_conLote || _conNumeroSerie) {
							if (_ActividadCompl) {
								txtUnidades.setEnabled(false);
							} else {
								txtUnidades.setEnabled(true);
							}
						} else {
							txtUnidades.setEnabled(false);
						}
					}

					final ImageButton btSeleccionarLote = (ImageButton) findViewById(R.id.btSeleccionarLote);
					if(btSeleccionarLote != null) {
						// The separate lot picker only appears in independent mode for products
						// with lots. Otherwise it is hidden.
						if (_productosLotesNumeroSerieIndependientes && _conLote) {
							if (_ActividadCompl) {
								btSeleccionarLote.setEnabled(false);
								btSeleccionarLote.setImageAlpha(95);
							}
							btSeleccionarLote.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										MostrarListadoLotes(_codigoProducto, rqCode_Producto_Listado_Lotes);
									}
								}
							});
						} else {
							btSeleccionarLote.setEnabled(false);
							btSeleccionarLote.setVisibility(View.GONE);
						}
					}

					final ImageButton btSeleccionarNumeroSerie = (ImageButton) findViewById(R.id.btSeleccionarNumeroSerie);
					if(btSeleccionarNumeroSerie != null) {
						// The serial picker follows the same rule as the lot picker, using the
						// serial-number flag.
						if (_productosLotesNumeroSerieIndependientes && _conNumeroSerie) {
							if (_ActividadCompl) {
								btSeleccionarNumeroSerie.setEnabled(false);
								btSeleccionarNumeroSerie.setImageAlpha(95);
							}
							btSeleccionarNumeroSerie.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										MostrarListadoNumerosSerie(_codigoProducto, rqCode_Producto_Listado_NumerosSerie);
									}
								}
							});
						} else {
							btSeleccionarNumeroSerie.setEnabled(false);
							btSeleccionarNumeroSerie.setVisibility(View.GONE);
						}
					}

					final ImageButton btSeleccionarLoteNumeroSerie = (ImageButton) findViewById(R.id.btSeleccionarLoteNumeroSerie);
					if(btSeleccionarLoteNumeroSerie != null) {
						// The combined picker appears when lots and serials are not independent
						// and the product has at least one of them.
						if (!_productosLotesNumeroSerieIndependientes && (_conLote || _conNumeroSerie)) {
							if (_ActividadCompl) {
								btSeleccionarLoteNumeroSerie.setEnabled(false);
								btSeleccionarLoteNumeroSerie.setImageAlpha(95);
							}
							btSeleccionarLoteNumeroSerie.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										MostrarListadoLotesNumerosSerie(_codigoProducto, rqCode_Producto_Listado_LotesNumerosSerie);
									}
								}
							});
						} else {
							btSeleccionarLoteNumeroSerie.setEnabled(false);
							btSeleccionarLoteNumeroSerie.setVisibility(View.GONE);
						}
					}

					final ImageButton btNuevoLoteNumeroSerie = (ImageButton) findViewById(R.id.btNuevoLoteNumeroSerie);
					if (btNuevoLoteNumeroSerie != null) {
						// The new, delete and save line buttons work only for products with a lot
						// or serial number. They are disabled, not hidden, otherwise.
						if (_conLote || _conNumeroSerie) {
							if (_ActividadCompl) {
								btNuevoLoteNumeroSerie.setEnabled(false);
								btNuevoLoteNumeroSerie.setImageAlpha(95);
							}
							btNuevoLoteNumeroSerie.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										NuevoLoteNumeroSerie();
									}
								}
							});
						} else {
							btNuevoLoteNumeroSerie.setEnabled(false);
						}
					}

					final ImageButton btBorrarLoteNumeroSerie = (ImageButton) findViewById(R.id.btBorrarLoteNumeroSerie);
					if (btBorrarLoteNumeroSerie != null) {
						if (_conLote || _conNumeroSerie) {
							if (_ActividadCompl) {
								btBorrarLoteNumeroSerie.setEnabled(false);
								btBorrarLoteNumeroSerie.setImageAlpha(95);
							}
							btBorrarLoteNumeroSerie.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										BorrarLoteNumeroSerie();
									}
								}
							});
						} else {
							btBorrarLoteNumeroSerie.setEnabled(false);
						}
					}

					final ImageButton btGuardarLoteNumeroSerie = (ImageButton) findViewById(R.id.btGuardarLoteNumeroSerie);
					if (btGuardarLoteNumeroSerie != null) {
						if (_conLote || _conNumeroSerie) {
							if (_ActividadCompl) {
								btGuardarLoteNumeroSerie.setEnabled(false);
								btGuardarLoteNumeroSerie.setImageAlpha(95);
							}
							btGuardarLoteNumeroSerie.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (_ActividadCompl) {
									} else {
										GuardarLoteNumeroSerie();
									}
								}
							});
						} else {
							btGuardarLoteNumeroSerie.setEnabled(false);
						}
					}
				}
			}

			// Logs the incoming product, total and final ok flag, whether or not setup went ahead.
			getApp().Log().LogDebug("ActivityLotesNumerosSerie.onCreate. CodigoProducto: " + _codigoProducto + " Unidades:" + _unidadesTotal + " Continuar:" + String.valueOf(ok));
		} catch (Exception e) {
			// Errors are only logged. The activity stays open with whatever views were set up
			// before the failure.
			if (_app != null) {
				_app.Log().LogError("Error ActivityLotesNumerosSerie.OnCreate.", e);
			}
		}
	}

	/**
	 * Detaches the selection listener that CargarGridLotesNumerosSerie registered on the adapter.
	 * Any failure here is ignored so super.onDestroy always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			if (valLoteNumeroSerieSelect != null) {
				if (_adptLotesNumerosSerie != null) {
					_adptLotesNumerosSerie.Remove_ValorSeleccionadoListener(valLoteNumeroSerieSelect);
				}
			}
		} catch (Exception ex) {}

		super.onDestroy();
	}

	/**
	 * Back follows the same confirmation rule as the cancel button. It does not look at the
	 * completed flag, and IllegalStateException is swallowed silently.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (_confAcc) {
				ConfirmarCancelar();
			} else {
				super.onBackPressed();
			}
		} catch (IllegalStateException ex) {
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityLotesNumerosSerie.onBackPressed.", e);
		}
	}

	/**
	 * Each lookup returns the chosen row's Id column in the "value" extra. Results that are not
	 * RESULT_OK, or that have no data or value, leave the fields untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String value;
		try {
			if (requestCode == rqCode_Producto_Listado_Lotes) {
				if (resultCode == RESULT_OK) {
					if (data == null) return;
					if (data.getStringExtra("value") == null) return;
					value = data.getStringExtra("value");

					// The value fills the lot field only when the product has lots.
					if (_conLote) {
						final EditText edtLote = (EditText) findViewById(R.id.txtLote);
						if (edtLote != null) {
							edtLote.setText(value);
						}
					}
				}
			} else if (requestCode == rqCode_Producto_Listado_NumerosSerie) {
				if (resultCode == RESULT_OK) {
					if (data == null) return;
					if (data.getStringExtra("value") == null) return;
					value = data.getStringExtra("value");

					if (_conNumeroSerie) {
						final EditText edtNumeroSerie = (EditText) findViewById(R.id.txtNumeroSerie);
						if (edtNumeroSerie != null) {
							edtNumeroSerie.setText(value);
						}
					}
				}
			} else if (requestCode == rqCode_Producto_Listado_LotesNumerosSerie) {
				if (resultCode == RESULT_OK) {
					if (data == null) return;
					if (data.getStringExtra("value") == null) return;
					value = data.getStringExtra("value");

					// For products with both attributes, the value is "Lote;NumeroSerie", as built
					// by the || concatenation in MostrarListadoLotesNumerosSerie. A value that
					// does not split into exactly two parts changes nothing. For example "L01;"
					// splits to just ["L01"], because split drops trailing empty strings.
					if (_conLote && _conNumeroSerie) {
						final String[] values = value.split(";");
						if (values.length == 2) {
							final String Lote = values[0];
							final String NumeroSerie = values[1];

							final EditText edtLote = (EditText) findViewById(R.id.txtLote);
							if (edtLote != null) {
								edtLote.setText(Lote);
							}
							final EditText edtNumeroSerie = (EditText) findViewById(R.id.txtNumeroSerie);
							if (edtNumeroSerie != null) {
								edtNumeroSerie.setText(NumeroSerie);
							}
						}
					} else if (_conLote) {
						final EditText edtLote = (EditText) findViewById(R.id.txtLote);
						if (edtLote != null) {
							edtLote.setText(value);
						}
						final EditText edtNumeroSerie = (EditText) findViewById(R.id.txtNumeroSerie);
						if (edtNumeroSerie != null) {
							edtNumeroSerie.setText("");
						}
					} else if (_conNumeroSerie) {
						final EditText edtLote = (EditText) findViewById(R.id.txtLote);
						if (edtLote != null) {
							edtLote.setText("");
						}
						final EditText edtNumeroSerie = (EditText) findViewById(R.id.txtNumeroSerie);
						if (edtNumeroSerie != null) {
							edtNumeroSerie.setText(value);
						}
					}
				}
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.onActivityResult.", e);
		}
	}

    /**
     * One listener serves both dialog buttons, and only "Si" acts. It clears the saved last
     * activity and finishes with RESULT_OK but no data intent, so the edits are discarded.
     */
    private DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				QuitarLastActivity();

				setResult(Activity.RESULT_OK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAndRemoveTask();
				} else {
					finish();
				}
				System.gc();
			}
		}
	};

    /**
     * Shows the yes/no dialog whose answers resultCancelar handles.
     */
    private void ConfirmarCancelar() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
					.setPositiveButton("Si",resultCancelar)
					.setNegativeButton("No", resultCancelar).show();
		} catch (Exception ex) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.ConfirmarCancelar.", ex);
		}
	}

    /**
     * Checks that the lines add up exactly to the consumed total, then returns them to the caller.
     * Any mismatch shows a message and keeps the screen open.
     */
    private void GuardarLotesNumerosSerie() {
		try {
			double unidades = 0.0;
			BigDecimal sumaUnidades = BigDecimal.ZERO;
			// Quantities are first normalised in place to the sign of the total. With total -5, a
			// line of 2 becomes -2, while -7 stays -7 because it is not greater than -5.
			for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
				if (_unidadesTotal >= 0.0 && lotenumeroserie.Cantidad < 0.0) {
					lotenumeroserie.Cantidad = Math.abs(lotenumeroserie.Cantidad);
				}
				if (_unidadesTotal < 0.0 && lotenumeroserie.Cantidad > _unidadesTotal) {
					lotenumeroserie.Cantidad = -Math.abs(lotenumeroserie.Cantidad);
				}

				sumaUnidades = sumaUnidades.add(BigDecimal.valueOf(lotenumeroserie.Cantidad));
			}
			unidades = sumaUnidades.doubleValue();

			if ((_unidadesTotal >= 0.0 && unidades > _unidadesTotal) || (_unidadesTotal < 0.0 && unidades < _unidadesTotal)) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No se puede guardar al ser las unidades con Lote / Número de Serie (" + String.valueOf(unidades) + ") superiores a las indicadas en el consumo (" + _unidadesTotal + ").");
				return;
			}
			if ((_unidadesTotal >= 0.0 && unidades < _unidadesTotal) || (_unidadesTotal < 0.0 && unidades > _unidadesTotal)) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No se puede guardar al ser las unidades con Lote / Número de Serie (" + String.valueOf(unidades) + ") inferiores a las indicadas en el consumo (" + _unidadesTotal + ").");
				return;
			}

			// Clears the saved last activity before leaving.
			QuitarLastActivity();

			List<String> _listado = new ArrayList<String>();
			if (_LotesNumerosSerie != null) {
				String comp = "";
				// Each line is encoded in the same "Id;Lote;NumeroSerie;Cantidad" format that
				// onCreate parses. A quantity of 2 is written as "2.0", which parseDouble reads
				// back.
				for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
					comp = String.valueOf(lotenumeroserie.Id) +
							";" + lotenumeroserie.Lote +
							";" + lotenumeroserie.NumeroSerie +
							";" + lotenumeroserie.Cantidad;
					_listado.add(comp);
				}
			}

			Intent intent = new Intent();
			intent.putStringArrayListExtra("LotesNumerosSerie", (ArrayList<String>) _listado);

			setResult(Activity.RESULT_OK, intent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAndRemoveTask();
			} else {
				finish();
			}
			System.gc();
		} catch (SecurityException e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.GuardarLotesNumerosSerie.", e);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.GuardarLotesNumerosSerie.", e);
		}
	}

    /**
     * Writes an empty string to the "last_activity" key in the default shared preferences, using
     * both apply and commit.
     */
    private void QuitarLastActivity() {
		try {
			final SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			spe.putString("last_activity", "").apply();
			spe.commit();
		} catch(Exception e) {
			_app.Log().LogError("Error ActivityLotesNumerosSerie.QuitarLastActivity.", e);
		}
	}

    /**
     * Builds the grid from the in-memory list by writing one literal SELECT per line and joining
     * them with UNION, which the adapter then queries. The first column is Id, given width 0 so it
     * stays hidden but serves as the row's selection value.
     */
    private void CargarGridLotesNumerosSerie() {
		try {
			if (_GridSize < 0) {
				_GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
			}

			final TableFixHeaders gridLotesNumerosSerie = (TableFixHeaders) findViewById(R.id.gridLotesNumerosSerie);
			if (gridLotesNumerosSerie == null) return;
			gridLotesNumerosSerie.setVisibility(View.VISIBLE);

			String sql = "";
			String colsWidth = "";
			for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
				if (!sql.equals("")) {
					sql += " UNION ";
				}
				// Single quotes are doubled so text stays a valid SQL literal. For example O'Neil
				// becomes 'O''Neil'. The column layout matches the product's attributes: Id, lot,
				// serial, units, or Id, one attribute, units.
				if (_conLote && _conNumeroSerie) {
					sql += " SELECT " +
							" " + lotenumeroserie.Id + " AS Id, " +
							" '" + lotenumeroserie.Lote.replace("'", "''") + "' AS Lote, " +
							" '" + lotenumeroserie.NumeroSerie.replace("'", "''") + "' AS NumeroSerie, " +
							" " + lotenumeroserie.Cantidad + " AS Unidades ";
					colsWidth = "0;1.5;1.5;1";
				} else if (_conLote) {
					sql += " SELECT " +
							" "+ lotenumeroserie.Id + " AS Id, " +
							" '" + lotenumeroserie.Lote.replace("'", "''") + "' AS Lote, " +
							" " + lotenumeroserie.Cantidad + " AS Unidades ";
					colsWidth = "0;2;1";
				} else if (_conNumeroSerie) {
					sql += " SELECT " +
							" " + lotenumeroserie.Id + " AS Id, " +
							" '" + lotenumeroserie.NumeroSerie.replace("'", "''") + "' AS NumeroSerie, " +
							" " + lotenumeroserie.Cantidad + " AS Unidades ";
					colsWidth = "0;2;1";
				} else {
					return;
				}
			}
			if (_adptLotesNumerosSerie == null) {
				// The adapter key joins the class name and the enclosing method name, read through
				// an anonymous class, giving
				// "ActivityLotesNumerosSerie_CargarGridLotesNumerosSerie". Column 0 is reported to
				// valLoteNumeroSerieSelect when a row is chosen.
				_adptLotesNumerosSerie = new MyAdapterTable(this, this, sql, colsWidth, _GridSize, false, this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
				_adptLotesNumerosSerie.setColorDefectoPar(R.color.white);
				_adptLotesNumerosSerie.setColorDefectoImpar(R.color.white);
				_adptLotesNumerosSerie.SetnColValor(0);
				_adptLotesNumerosSerie.Add_ValorSeleccionadoListener(valLoteNumeroSerieSelect);
			} else {
				// Later calls reuse the adapter and listener, changing only the query and widths.
				_adptLotesNumerosSerie.ActualizarSql(sql);
				_adptLotesNumerosSerie.SetColWidth(colsWidth);
			}
			gridLotesNumerosSerie.setAdapter(_adptLotesNumerosSerie);
		} catch (Exception e) {
			if (_app != null) {
				_app.Log().LogError("Error ActivityLotesNumerosSerie.CargarGridLotesNumerosSerie.", e);
			}
		}
	}

    /**
     * Receives the Id of the clicked row. Null and non-positive Ids are ignored.
     */
    private ValorSeleccionadoListener valLoteNumeroSerieSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String sIdNumParteSeleccionado) {
            if (sIdNumParteSeleccionado != null) {
				int idNumParte = Integer.parseInt(sIdNumParteSeleccionado);
				if (idNumParte > 0) {
					LoteNumeroSerieSeleccionado(idNumParte);
				}
            }
        }
    };

    /**
     * Clears the fields first, so an Id missing from the list leaves them blank while still
     * becoming the current selection. A save in that state then appends a new line.
     */
    private void LoteNumeroSerieSeleccionado(int idNumParte) {
		try {
			LimpiarLoteNumeroSerie();

			if (idNumParte <= 0) return;

			_currentIdLoteNumeroSerie = idNumParte;

			ObjParteServicioProductoLoteNumeroSerie o = null;
			// The loop does not stop early, so with duplicate Ids the last matching line is
			// loaded.
			for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie  : _LotesNumerosSerie) {
				if (lotenumeroserie.Id == idNumParte) {
					o = lotenumeroserie;
				}
			}

			if (o != null) {
				final TextView txtLote = (TextView) findViewById(R.id.txtLote);
				if (txtLote != null) {
					txtLote.setText(o.Lote);
				}

				final TextView txtNumeroSerie = (TextView) findViewById(R.id.txtNumeroSerie);
				if (txtNumeroSerie != null) {
					txtNumeroSerie.setText(o.NumeroSerie);
				}

				final EditText txtUnidades = (EditText) findViewById(R.id.txtUnidadesLoteNumeroSerie);
				if (txtUnidades != null) {
					txtUnidades.setText(String.valueOf(o.Cantidad));
				}
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.LoteNumeroSerieSeleccionado.", e);
		}
    }

    /**
     * Resets the selection to 0 as well as the fields, so the next save adds a new line.
     */
    private void LimpiarLoteNumeroSerie() {
		try {
			_currentIdLoteNumeroSerie = 0;

			final TextView txtLote = (TextView) findViewById(R.id.txtLote);
			if (txtLote != null) {
				txtLote.setText("");
			}
			final TextView txtNumeroSerie = (TextView) findViewById(R.id.txtNumeroSerie);
			if (txtNumeroSerie != null) {
				txtNumeroSerie.setText("");
			}

			final EditText txtUnidades = (EditText) findViewById(R.id.txtUnidadesLoteNumeroSerie);
			if (txtUnidades != null) {
				txtUnidades.setText("");
			}
		} catch (Exception e) {
			if (_app != null) {
				_app.Log().LogError("Error ActivityLotesNumerosSerie.LimpiarLoteNumeroSerie.", e);
			}
		}
    }

    /**
     * Deletes the selected line. It does nothing while no line is selected (Id 0).
     */
    private void BorrarLoteNumeroSerie() {
		try {
			final int idLoteNumSerie = _currentIdLoteNumeroSerie;
			if (idLoteNumSerie > 0) {
				// Matches are collected first and removed afterwards, because removing from the
				// list while iterating it with for-each would throw
				// ConcurrentModificationException.
				List<ObjParteServicioProductoLoteNumeroSerie> _opProductosBorrar = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
				for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
					if (lotenumeroserie.Id == idLoteNumSerie) {
						_opProductosBorrar.add(lotenumeroserie);
					}
				}

				for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _opProductosBorrar) {
					_LotesNumerosSerie.remove(lotenumeroserie);
				}
				_opProductosBorrar = null;

				getApp().myToastShort("Borrado");

				// Reloads the grid and then clears the fields, which also drops the deleted Id
				// from the selection.
				CargarGridLotesNumerosSerie();
				LimpiarLoteNumeroSerie();

				ocultarTeclado(ActivityLotesNumerosSerie.this);
			}
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.BorrarLoteNumeroSerie.", e);
		}
    }

    /**
     * Validates the field values and then updates the selected line or appends a new one. Only
     * overshooting the total is rejected here; falling short is checked later by
     * GuardarLotesNumerosSerie.
     */
    private void GuardarLoteNumeroSerie() {
		try {
			String Lote = "";
			final EditText txtLote = (EditText) findViewById(R.id.txtLote);
			if (txtLote != null) {
				Lote = txtLote.getText().toString();
			}

			String NumeroSerie = "";
			final EditText txtNumeroSerie = (EditText) findViewById(R.id.txtNumeroSerie);
			if (txtNumeroSerie != null) {
				NumeroSerie = txtNumeroSerie.getText().toString();
			}

			Double Unidades = 0.0;
			final EditText txtUnidades = (EditText) findViewById(R.id.txtUnidadesLoteNumeroSerie);
			if (txtUnidades != null) {
				String valNum = txtUnidades.getText().toString();
				// Non-numeric units text leaves 0.0, which the zero check below rejects.
				if (getApp().isNumeric(valNum)) {
					Unidades = Double.valueOf(valNum);
				}
			}

			if (Unidades == 0) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No se puede guardar al ser las unidades " + Unidades + ".");
				return;
			}
			// At least one of lot or serial must be filled. Either one alone is accepted, whatever
			// the product's flags.
			if (NumeroSerie.length() == 0 && Lote.length() == 0) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No se puede guardar al no haber indicado Lote o Número de Serie.");
				return;
			}
			// Same sign normalisation as in GuardarLotesNumerosSerie, applied to the new value.
			if (_unidadesTotal >= 0.0 && Unidades < 0.0) {
				Unidades = Math.abs(Unidades);
			}
			if (_unidadesTotal < 0.0 && Unidades > _unidadesTotal) {
				Unidades = -Math.abs(Unidades);
			}

			double unidadesGuardar = Unidades;
			BigDecimal sumaGuardar = BigDecimal.valueOf(Unidades);
			for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
				if (lotenumeroserie.Id != _currentIdLoteNumeroSerie) {
					if (_unidadesTotal >= 0.0 && lotenumeroserie.Cantidad < 0.0) {
						lotenumeroserie.Cantidad = Math.abs(lotenumeroserie.Cantidad);
					}
					if (_unidadesTotal < 0.0 && lotenumeroserie.Cantidad > _unidadesTotal) {
						lotenumeroserie.Cantidad = -Math.abs(lotenumeroserie.Cantidad);
					}

					sumaGuardar = sumaGuardar.add(BigDecimal.valueOf(lotenumeroserie.Cantidad));
				}
			}
			unidadesGuardar = sumaGuardar.doubleValue();

			if ((_unidadesTotal >= 0.0 && unidadesGuardar > _unidadesTotal) || (_unidadesTotal < 0.0 && unidadesGuardar < _unidadesTotal)) {
				getApp().MostrarMensajeEmergente(ActivityLotesNumerosSerie.this, "Cancelado: No se puede guardar al ser las unidades (" + String.valueOf(unidadesGuardar) + ") superiores a las indicadas en el consumo (" + _unidadesTotal + ").");
				return;
			}

			// One pass finds the highest Id and updates the selected line. A new line then gets
			// maximum plus one: Ids 1, 2 and 5 give 6, and an empty list gives 1.
			int idLoteNumSerie = 0;
			boolean nuevaLinea = true;
			for (ObjParteServicioProductoLoteNumeroSerie lotenumeroserie : _LotesNumerosSerie) {
				if (lotenumeroserie.Id > idLoteNumSerie) {
					idLoteNumSerie = lotenumeroserie.Id;
				}
				if (lotenumeroserie.Id == _currentIdLoteNumeroSerie) {
					lotenumeroserie.Lote = Lote;
					lotenumeroserie.NumeroSerie = NumeroSerie;
					lotenumeroserie.Cantidad = Unidades;
					nuevaLinea = false;
				}
			}
			if (nuevaLinea) {
				idLoteNumSerie++;

				ObjParteServicioProductoLoteNumeroSerie o = new ObjParteServicioProductoLoteNumeroSerie();
				o.Id = idLoteNumSerie;
				o.Lote = Lote;
				o.NumeroSerie = NumeroSerie;
				o.Cantidad = Unidades;

				_LotesNumerosSerie.add(o);
			}

			getApp().myToast_guardado(R.string.lb_lotes_numerosserie);

			// Refreshes the grid and clears the fields, ending the edit of this line.
			CargarGridLotesNumerosSerie();
			LimpiarLoteNumeroSerie();

			ocultarTeclado(ActivityLotesNumerosSerie.this);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.GuardarLoteNumeroSerie.", e);
		}
    }

    /* Nuevo. Lote + Número de Serie */
    private void NuevoLoteNumeroSerie() {
		try {
			// Clearing resets the selection to 0, which makes the next save an insert.
			LimpiarLoteNumeroSerie();
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.NuevoLoteNumeroSerie.", e, true);
		}
    }

    /**
     * Opens ActivityLTabla with the distinct lots stocked for the product. The result comes back
     * in onActivityResult under the given request code. It needs a positive product code and a
     * product with lots.
     */
    private void MostrarListadoLotes(int iCodigoProducto, int iRequestCode) {
		try {
			if (iCodigoProducto <= 0) return;
			if (!_conLote) return;

			// The product code is an int, so it goes into the query as a number. valuefield 0
			// returns the hidden Id column, which holds the lot itself.
			String sql = " SELECT DISTINCT " +
					"pl.Lote AS Id, " +
					"pl.Lote  FROM Productos p  INNER JOIN Productos_LotesNumerosSerie pl ON p.CodigoInterno = pl.CodigoProducto  LEFT JOIN Almacenes a ON a.CodigoInterno = pl.CodigoAlmacen  WHERE " +
					"p.CodigoInterno = " + String.valueOf(iCodigoProducto) +
					" ORDER BY pl.Lote ASC, pl.NumeroSerie ASC, pl.CodigoAlmacen ASC ";

			Intent intent = new Intent(ActivityLotesNumerosSerie.this, ActivityLTabla.class);
			intent.putExtra("sql", sql);
			intent.putExtra("titulo", getResources().getString(R.string.lb_lote));
			intent.putExtra("valuefield", 0);
			intent.putExtra("cols_width", "0;2");
			intent.putExtra("tabla", "Productos_LotesNumerosSerie");
			intent.putExtra("FiltroAbierto", true);
			startActivityForResult(intent, iRequestCode);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.MostrarListadoLotes.", e);
		}
    }

    /**
     * Opens ActivityLTabla with the distinct serial numbers stocked for the product, under the
     * same conditions as the lot list.
     */
    private void MostrarListadoNumerosSerie(int iCodigoProducto, int iRequestCode) {
		try {
			if (iCodigoProducto <= 0) return;
			if (!_conNumeroSerie) return;

			String sql = " SELECT DISTINCT " +
					"pl.NumeroSerie AS Id, " +
					"pl.NumeroSerie  FROM Productos p  INNER JOIN Productos_LotesNumerosSerie pl ON p.CodigoInterno = pl.CodigoProducto  LEFT JOIN Almacenes a ON a.CodigoInterno = pl.CodigoAlmacen  WHERE " +
					"p.CodigoInterno = " + String.valueOf(iCodigoProducto) +
					" ORDER BY pl.Lote ASC, pl.NumeroSerie ASC, pl.CodigoAlmacen ASC ";

			Intent intent = new Intent(ActivityLotesNumerosSerie.this, ActivityLTabla.class);
			intent.putExtra("sql", sql);
			intent.putExtra("titulo", getResources().getString(R.string.lb_numero_serie));
			intent.putExtra("valuefield", 0);
			intent.putExtra("cols_width", "0;2");
			intent.putExtra("tabla", "Productos_LotesNumerosSerie");
			intent.putExtra("FiltroAbierto", true);
			startActivityForResult(intent, iRequestCode);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.MostrarListadoNumerosSerie.", e);
		}
    }

    /**
     * Lists each stock row of the product with its warehouse. The selected row's Id is the lot,
     * the serial, or "Lote;NumeroSerie" when the product has both, which onActivityResult splits
     * again.
     */
    private void MostrarListadoLotesNumerosSerie(int iCodigoProducto, int iRequestCode) {
		try {
			if (iCodigoProducto <= 0) return;

			String sql = "";
			// The default widths cover Id, one attribute, warehouse code and warehouse name. The
			// two-attribute case adds a fifth column.
			String cols_width = "0;2;1.5;2";
			if (_conLote && _conNumeroSerie) {
				sql =
						" SELECT pl.Lote || ';' || pl.NumeroSerie AS Id, pl.Lote, pl.NumeroSerie, a.Codigo AS CodigoAlmacen, a.Descripcion AS Almacen ";
				cols_width = "0;2;2;1.5;2";
			} else if (_conLote) {
				sql =
						" SELECT pl.Lote AS Id, pl.Lote, a.Codigo AS CodigoAlmacen, a.Descripcion AS Almacen ";
			} else if (_conNumeroSerie) {
				sql =
						" SELECT pl.NumeroSerie AS Id, pl.NumeroSerie, a.Codigo AS CodigoAlmacen, a.Descripcion AS Almacen ";
			} else {
				return;
			}
			// The LEFT JOIN keeps stock rows that have no matching warehouse. There is no
			// DISTINCT, so the same lot can appear once per warehouse row.
			sql +=
					" FROM Productos p  INNER JOIN Productos_LotesNumerosSerie pl ON p.CodigoInterno = pl.CodigoProducto  LEFT JOIN Almacenes a ON a.CodigoInterno = pl.CodigoAlmacen  WHERE " +
							"p.CodigoInterno = " + String.valueOf(iCodigoProducto) +
							" ORDER BY pl.Lote ASC, pl.NumeroSerie ASC, pl.CodigoAlmacen ASC ";

			Intent intent = new Intent(ActivityLotesNumerosSerie.this, ActivityLTabla.class);
			intent.putExtra("sql", sql);
			intent.putExtra("titulo", getResources().getString(R.string.lb_lotes_numerosserie));
			intent.putExtra("valuefield", 0);
			intent.putExtra("cols_width", cols_width);
			intent.putExtra("tabla", "Productos_LotesNumerosSerie");
			intent.putExtra("FiltroAbierto", true);
			startActivityForResult(intent, iRequestCode);
		} catch (Exception e) {
			getApp().Log().LogError("Error ActivityLotesNumerosSerie.MostrarListadoLotesNumerosSerie.", e);
		}
	}

    /**
     * Hides the soft keyboard for the given activity and removes focus from the focused view. When
     * nothing has focus, a new unattached View is used so the calls below still have a view.
     */
    public static void ocultarTeclado(Activity _act){
		InputMethodManager inputManager = (InputMethodManager) _act.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = _act.getCurrentFocus();
		if (view == null) {
			view = new View(_act);
		}

		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		view.clearFocus();
	}
}
