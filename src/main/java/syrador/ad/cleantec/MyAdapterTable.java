/*
 * Feeds a fixed-header scrolling table (a TableFixHeaders BaseTableAdapter) from a String[][]
 * whose row 0 holds column names. The array comes either from a SQL command run through the
 * application's database helper or straight from the caller. Table row -1 and column -1 are the
 * fixed header row and left column, and body cell (r, c) reads _data[r + 1], or the row listed in
 * _visibilidad while a filter is active. That cell moves one column right when column 0 carries a
 * selection marker. getView builds and tags each cell as "row/column" and caches it in _vistas, so
 * the shared click listener can repaint the old and new selected row, toggle the marker and notify
 * the value, double-tap and selection listeners. Filtering, refreshing and data-replacing methods
 * rebuild _vistas for the new row count and then call notifyDataSetChanged.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ColumnaValorColor;

import com.google.android.gms.common.util.ArrayUtils;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every table-to-data conversion below follows one mapping. Table row -1 is the header (_data[0]).
 * Table row r is _data[r + 1], or _data[_visibilidad[r + 1]] under a filter. Table column -1 is
 * either the selection-marker column (when _colSelect) or a copy of data column _ixColFija.
 */
public class MyAdapterTable extends BaseTableAdapter {
    // Atributos
    private CleanTECApp _app = null;
    // - Tamaño de celda GRID (Datos)
    private int _GridSize = 0;
    // - Escala celdas de la cabecera (0=predeterminado)
    private double _EscalaCabecera = 0;
    // - Formulario que llama
    private Activity _frm = null;
    // - Cuenta de filas
    private int _RowCount = 0;
    // - Cuenta de Columnas
    private int _ColumnCount = 0;
    // - Anchos de Columnas relativos (Null=no se usa)
    private double[] _cols_width = null;
    // - Cuenta Filtro
    private int _CuentaFiltro = 0;
    // - Columna que guarda el Valor seleccionado
    private int _nColValor = 0;
    // - Valor seleccionado (En Filtro)
    private String _valorSelect = "";
    // - DataRow seleccionado
    private String[] _dataSelect = null;
    // - Txt Filtro
    private String _txtFiltro = "";
    // - Oyente de Valor Seleccionado
    private ValorSeleccionadoListener _listValSel = null;
    // - Oyente de Double Tap
    private ViewDoubleTapListener _listDblTap = null;
    // - Oyente de Selección Modificada
    private SeleccionModificadaListener _listSelcMod = null;
    // - Hay una columna de selección
    private boolean _colSelect = false;
    // - Ultimo click
    private long _lastClick = -1;
    // - Visibilidad de Filas (índices de las filas visibles; Null=todas)
    private int[] _visibilidad = null;
    // - Columna Fija (Si <0 no hay ninguna)
    private int _ixColFija = -1;
    // - Colores columnas
    private ArrayList<ColumnaValorColor> _coloresGrid = null;
    /**
     * Resource ids, not colour values: getColorFila resolves them through getResources().getColor,
     * so the setters below must also receive R.color ids. Impar applies to odd positions passed to
     * getColorFila and Par to even ones.
     */
    private int colorDefectoImpar = R.color.white;
    private int colorDefectoPar = R.color.light_grey;
    /**
     * Holds the message of the last exception caught while loading or reloading data. Each load
     * resets it to empty at its start, so an empty value afterwards means that load raised
     * nothing.
     */
    private String _MsgError = "";
    // - Ancho de Columna
    private int width;
    // - Alto de Columna
    private int height;
    // - Comando SQL de origen de los datos
    private String sqlData = "";
    // - Fila seleccionada
    private int _currRow = -99;
    
    /**
     * Row 0 holds column names and rows 1 onward hold values. When _colSelect is set, column 0 of
     * each data row is the selection marker: "X" when marked, null when not.
     */
    private String[][] _data;
    /**
     * Indexed as [visible table row][slot]. With _colSelect, slot 0 is the marker cell and slot c
     * + 1 is table column c; otherwise slot c is table column c. Each slot keeps the last view
     * bound to that cell, so a recycled view can sit in more than one slot; the click listener
     * checks tags before repainting.
     */
    private View[][] _vistas; // Vistas
    /**
     * Last left-column header view bound for each visible row, filled by getHeader.
     */
    private View[] _vLins;
    // Oyente de click en las celdas
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            try {
                // - Deseleccionar algún elemento anterior
                if (_currRow >= 0) {
                    // Repaints the previous row's cached views with their normal row colour. A
                    // view is repainted only while its tag still names that row, because recycling
                    // may have rebound it to another row.
                    if (_vistas.length > _currRow) {
                        // getColorFila works in data-row positions, hence _currRow + 1; for
                        // example _currRow 2 gives position 3 and the odd colour.
                        int colorFila = getColorFila(_currRow + 1);
                        for (int ixCol = 0; ixCol < _vistas[_currRow].length; ixCol++) {
                            if (_vistas.length > _currRow) {
                                if (_vistas[_currRow].length > ixCol) {
                                    View vistaBtn = _vistas[_currRow][ixCol];
                                    if (vistaBtn != null) {
                                        if (vistaBtn.getTag() != null) {
                                            int nRow = Integer.parseInt(((String) vistaBtn.getTag()).split("/")[0]);
                                            if (nRow == _currRow) vistaBtn.setBackgroundColor(colorFila);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (v.getTag() == null)
                    return;
                
                // Tags have the form "row/column" as set in getBody and getHeader, for example
                // "4/-1" for a marker cell in the left column.
                int nRow = Integer.parseInt(((String) v.getTag()).split("/")[0]);
                // Comprueba el formato de la etiqueta (fila/columna)
                Integer.parseInt(((String) v.getTag()).split("/")[1]);
                // A second click on the same row less than 1201 ms after the previous one fires
                // DoubleTap. _lastClick stays -1 until the first click, so a first click never
                // counts. The rest of the click still runs afterwards, including the marker
                // toggle.
                if (_lastClick > 0 && _currRow == nRow && _listDblTap != null)
                    if (SystemClock.elapsedRealtime() - _lastClick < 1201) _listDblTap.DoubleTap();
                
                // The time and row are recorded only after the double-tap test, so that test
                // always compares against the previous click.
                _lastClick = SystemClock.elapsedRealtime();
                _currRow = nRow;
                // Same highlight colour that getBody and getHeader give to _currRow when
                // rebinding.
                int color = getResources().getColor(R.color.light_red);
                // Both values start as null, and the loop fills them when it reaches the value
                // column. If _nColValor points past the row's width, they stay null after the
                // click.
                _valorSelect = null;
                _dataSelect = null;
                boolean bSelctCompleted = false;
                boolean bValSelCompleted = false;
                
                // Walks the raw data width _ColumnCount, which includes the marker column when
                // _colSelect. Each ix is therefore both a data column index and a valid _vistas
                // slot. One pass may read the value, highlight one cached cell, toggle the marker
                // (ix 0 only) and notify listeners.
                for (int ix = 0; ix < _ColumnCount; ix++) {
                    // Valor seleccionado
                    int nCol2 = _nColValor;
                    // _nColValor counts columns after the marker, so it moves one to the right
                    // when the marker column exists; for example _nColValor 2 reads data column 3.
                    if (_colSelect) nCol2++;
                    if (ix == nCol2) {
                        if (_visibilidad != null) {
                            // Under a filter, table row nRow maps through _visibilidad[nRow + 1],
                            // whose index 0 is the header. For example, {0, 5, 9} turns table row
                            // 1 into data row 9.
                            int nRow2 = _visibilidad[nRow + 1];
                            if (_valorSelect == null) {
                                _valorSelect = _data[nRow2][ix];
                                _dataSelect = _data[nRow2];
                            }
                        } else {
                            if (_valorSelect == null) {
                                _valorSelect = _data[nRow + 1][ix];
                                _dataSelect = _data[nRow + 1];
                            }
                        }
                    }
                    if (_currRow < 0) continue;
                    View vistaBtn = _vistas[_currRow][ix];
                    if (vistaBtn != null) {
                        if (vistaBtn.getTag() != null) {
                            // Matches only tags that start with "<row>/" at position 0. A view
                            // recycled to another row keeps its colour, and "1/" does not match
                            // the tag "11/0".
                            if (((String) vistaBtn.getTag()).indexOf(String.valueOf(_currRow) + "/") == 0)
                                vistaBtn.setBackgroundColor(color);
                        }
                        
                        // With a marker column, clicking any cell of a row toggles that row's
                        // marker. The marker is stored in data column 0 and mirrored on the cached
                        // marker view. The toggle runs only when slot 0 of the row holds a cached
                        // view.
                        if (ix == 0 && !bSelctCompleted && _colSelect) {
                            TextView tvBtn = ((TextView) vistaBtn.findViewById(android.R.id.text1));
                            // The marker lives in the data row, not in the view, so the filtered
                            // data index is needed. It survives scrolling because getCellString
                            // reads it back on every bind.
                            int nFil = _visibilidad != null ? _visibilidad[nRow + 1] : nRow + 1;
                            if (_data[nFil][0] == null) {
                                _data[nFil][0] = "X";
                                if (tvBtn != null) tvBtn.setText("X");
                            } else {
                                _data[nFil][0] = null;
                                if (tvBtn != null) tvBtn.setText("");
                            }
                            // SeleccionModificada fires at most once per click.
                            if (_listSelcMod != null && !bSelctCompleted) {
                                _listSelcMod.SeleccionModificada();
                                bSelctCompleted = true;
                            }
                        }
                    }
                    // ValorSeleccionado fires once per click and only for a non-empty value. The
                    // value is captured at ix == nCol2, so the listener fires on that same pass.
                    if (_listValSel != null && !bValSelCompleted && _valorSelect != null) {
                        if (_valorSelect.length() > 0) {
                            _listValSel.ValorSeleccionado(_valorSelect);
                            bValSelCompleted = true;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as an unparsable tag or an index outside _data or _vistas, is
                // logged and ends the click at that point. Earlier steps, such as the repaint or
                // the new _currRow, stay as they are.
                _app.Log().LogError("Error MyAdapterTable.btnClickListener.", ex);
            }
        }
    };
    
    
    // Constructor - Instancia Nueva
    public MyAdapterTable(Activity frm, Context context, String cmdSql, String ColWidth, int gridSize, String EscalaKEY) {
        // Reads rows through cmdSql with no marker column and no colour rules. ColWidth is a
        // ";"-separated list of relative widths, and EscalaKEY names the stored row-height scale.
        IniciarClase(frm, context, cmdSql, ColWidth, gridSize, false, null, EscalaKEY);
    }
    
    /**
     * Same as above; colSelect decides whether column 0 of the result is the selection marker.
     */
    public MyAdapterTable(Activity frm, Context context, String cmdSql, String ColWidth, int gridSize, boolean colSelect, String EscalaKEY) {
        IniciarClase(frm, context, cmdSql, ColWidth, gridSize, colSelect, null, EscalaKEY);
    }
    
    /**
     * Also takes colour rules, which getColorFila checks against each row's values.
     */
    public MyAdapterTable(Activity frm, Context context, String cmdSql, String ColWidth, int gridSize, boolean colSelect, ArrayList<ColumnaValorColor> Colores, String EscalaKEY) {
        IniciarClase(frm, context, cmdSql, ColWidth, gridSize, colSelect, Colores, EscalaKEY);
    }
    
    // Constructor - A Partir de una DataTable
    public MyAdapterTable(Activity frm, Context context, String[][] dtData, String ColWidth, int gridSize, String EscalaKEY) {
        // Uses the caller's array as _data, with row 0 as the column names. Marker toggles and
        // ActualizarDatosFila later write into that same array.
        IniciarClase2(frm, context, dtData, ColWidth, gridSize, false, null, EscalaKEY);
    }
    
    public MyAdapterTable(Activity frm, Context context, String[][] dtData, String ColWidth, int gridSize, boolean colSelect, String EscalaKEY) {
        // Array source with an optional marker column and no colour rules.
        IniciarClase2(frm, context, dtData, ColWidth, gridSize, colSelect, null, EscalaKEY);
    }
    
    public MyAdapterTable(Activity frm, Context context, String[][] dtData, String ColWidth, int gridSize, boolean colSelect, ArrayList<ColumnaValorColor> Colores, String EscalaKEY) {
        // Array source with marker choice and colour rules.
        IniciarClase2(frm, context, dtData, ColWidth, gridSize, colSelect, Colores, EscalaKEY);
    }
    
    /**
     * Expects an R.color resource id; getColorFila uses it for odd positions.
     */
    public void setColorDefectoImpar(int color) {
        colorDefectoImpar = color;
    }
    
    /**
     * Expects an R.color resource id; getColorFila uses it for even positions.
     */
    public void setColorDefectoPar(int color) {
        colorDefectoPar = color;
    }
    
    /**
     * 1 only when the last column filter left exactly one row. Every other filter, refresh or data
     * replacement sets it to 0.
     */
    public int CuentaFiltro() {
        return _CuentaFiltro;
    }
    
    /**
     * Value of the _nColValor column in the last clicked or auto-selected row. Filters and reloads
     * set it to "", and it can be null after a click whose value column lies outside the row.
     */
    public String valorSeleccionado() {
        return _valorSelect;
    }
    
    // - Array Selecionado
    public String[] getSelectedData() {
        // The returned array is the live row inside _data, marker column included when _colSelect,
        // so writes to it change the table.
        return _dataSelect;
    }
    
    // - Actualizar valor de las celdas de la fila seleccionada
    public void ActualizarDatosFila(String[] Datos) {
        // Writes into the current row's data array position by position. Entries beyond the row's
        // width are dropped, and positions past Datos.length keep their values. For example, two
        // values written into a four-column row replace only the first two.
        if (Datos == null) return;
        
        try {
            // Returns without change when no row is highlighted: _currRow is -99 at the start and
            // after ActualizarSql.
            if (_currRow < 0) return;
            
            // Datos is indexed by raw data columns, so with _colSelect Datos[0] overwrites the
            // marker.
            int nFil = _visibilidad != null ? _visibilidad[_currRow + 1] : _currRow + 1;
            if (_data.length > nFil) {
                for (int ix = 0; ix < Datos.length; ix++) {
                    if (_data[nFil].length > ix) {
                        _data[nFil][ix] = Datos[ix];
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapter.ActualizarDatosFila.", ex);
        }
    }
    
    public void SetnColValor(int ixColValor) {
        // This index counts columns after the marker column; the click listener, FiltrarDataTable,
        // SetFilaSeleccionada and SeleccionarRegistros add one when _colSelect.
        _nColValor = ixColValor;
    }
    
    // Escala de la altura de las celdas
    public void SetEscalaRowHeight(double EscalaHeight) {
        // Multiplies the current height, so repeated calls compound: 48 scaled by 1.5 twice gives
        // 108. A factor of 0 or below leaves the height unchanged.
        if (EscalaHeight > 0) height = (int) (height * EscalaHeight);
    }
    
    public void SetColWidth(String ColWidth) {
        // An empty string keeps the previous widths, unlike ActualizarAnchosColumnas, which resets
        // them.
        if (ColWidth.equals("")) return;
        
        try {
            double[] nCols;
            String[] stFiltro = ColWidth.split(";");
            // With a marker column an extra slot 0 is prepended for it, so each listed factor
            // lands one position to the right.
            if (_colSelect) {
                nCols = new double[stFiltro.length + 1];
            } else {
                nCols = new double[stFiltro.length];
            }
            _cols_width = nCols;
            if (_colSelect) {
                // Marker column factor: 0.25 by default, 0.3 for grid size 2 and 0.35 for grid
                // size 3.
                if (_GridSize == 2) nCols[0] = 0.3;
                else if (_GridSize == 3) nCols[0] = 0.35;
                else nCols[0] = 0.25;
            }
            for (int ix = 0; ix < stFiltro.length; ix++) {
                // Entries that are not numbers fall back to 1, and every entry is then enlarged by
                // 1.2 (size 2) or 1.4 (size 3). For example, "2;abc;1.5" with grid size 3 and no
                // marker gives {2.8, 1.4, 2.1}.
                double dFil = 1;
                if (isNumeric(stFiltro[ix])) {
                    dFil = Double.valueOf(stFiltro[ix]);
                }
                if (_GridSize == 2) dFil = dFil * 1.2;
                else if (_GridSize == 3) dFil = dFil * 1.4;
                
                if (_colSelect) {
                    nCols[ix + 1] = dFil;
                } else {
                    nCols[ix] = dFil;
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.SetColWidth.", ex);
        }
    }
    
    public void SetEscalaCabecera(double EscalaCab) {
        // Affects only the header row; 0 and 1 both leave it at the body row height (see
        // getHeight).
        _EscalaCabecera = EscalaCab;
    }
    
    // Columna Fija
    public void SetIxColumnaFija(int ixColFija) {
        // Data column shown again as the fixed left column when there is no marker column; the
        // same column gets zero width in the scrolling body. A negative value turns this off.
        _ixColFija = ixColFija;
    }
    
    public boolean isNumeric(String str) {
        // The empty string is rejected first because the pattern alone would accept it. The
        // pattern accepts forms such as "3", "-2", "1.5" and ".5".
        if (str.equals("")) return false;
        return str.matches("[+-]?\\d*(\\.\\d+)?");
    }
    
    private void IniciarClase(Activity frm, Context context, String cmdSql, String ColWidth, int gridSize, boolean colSelect, ArrayList<ColumnaValorColor> Colores, String EscalaKEY) {
        // Sets up sizes from resources, widths from ColWidth, rows from the database helper, the
        // view cache and then the optional stored height scale. Failures are logged and kept in
        // _MsgError instead of propagating to the caller.
        try {
            _MsgError = "";
            Resources res = context.getResources();
            _app = (CleanTECApp) context.getApplicationContext();
            _frm = frm;
            _GridSize = gridSize;
            _colSelect = colSelect;
            _coloresGrid = Colores;
            width = res.getDimensionPixelSize(R.dimen.table_width);
            // Base height is the table_height dimension plus 20%, then ×1.5 for grid size 2 or ×2
            // for grid size 3. For example, 40 px gives 48, 72 or 96 px.
            height = (int) (res.getDimensionPixelSize(R.dimen.table_height) * 1.2);
            if (_GridSize == 2) height = (int) (height * 1.5);
            else if (_GridSize == 3)  height = height * 2;
            
            try {
                // An empty command returns from the whole method, so _data and _vistas stay null,
                // both counts stay 0 and the EscalaKEY scale is not applied.
                if (cmdSql.equals("")) return;
                sqlData = cmdSql;
                // Parsed the same way as SetColWidth: an optional marker slot first, then each
                // factor scaled by grid size.
                if (!ColWidth.equals("")) {
                    try {
                        double[] nCols;
                        String[] stFiltro = ColWidth.split(";");
                        if (_colSelect) {
                            nCols = new double[stFiltro.length + 1];
                        } else {
                            nCols = new double[stFiltro.length];
                        }
                        _cols_width = nCols;
                        if (_colSelect) {
                            if (_GridSize == 2) nCols[0] = 0.3;
                            else if (_GridSize == 3) nCols[0] = 0.35;
                            else nCols[0] = 0.25;
                        }
                        for (int ix = 0; ix < stFiltro.length; ix++) {
                            double dFil = 1;
                            if (isNumeric(stFiltro[ix])) {
                                dFil = Double.valueOf(stFiltro[ix]);
                            }
                            if (_GridSize == 2) dFil = dFil * 1.2;
                            else if (_GridSize == 3) dFil = dFil * 1.4;
                            
                            if (_colSelect) {
                                nCols[ix + 1] = dFil;
                            } else {
                                nCols[ix] = dFil;
                            }
                        }
                    } catch (Exception ex) {
                        _app.Log().LogError("Error MyAdapter (Split - cols_width).", ex);
                    }
                }
                if (_colSelect) {
                    // With a marker column the helper's overload with three true flags is used,
                    // and the rest of the adapter treats column 0 of its result as the marker.
                    _data = _app.dbHelp().ExecuteDataTable(cmdSql, true, true, true);
                } else {
                    _data = _app.dbHelp().ExecuteDataTable(cmdSql);
                }
                // Row 0 of the result is the header, so the row count is the length minus one; a
                // result holding only column names gives 0 rows.
                _RowCount = _data.length - 1;
                _ColumnCount = _data[0].length;
                
            } catch (Exception ex) {
                _app.Log().LogError("Error MyAdapterTable(New).", ex);
                _MsgError = ex.getMessage();
            }
            
            try {
                // One cache row per visible row. Marker tables get getColumnCount() + 1 slots,
                // slot 0 being the marker, which equals the raw data width.
                _vistas = new View[getRowCount()][];
                _vLins = new View[getRowCount()];
                for (int row = 0; row < getRowCount(); row++) {
                    if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                    else _vistas[row] = new View[getColumnCount()];
                }
            } catch (Exception ex) {
                _app.Log().LogError("Error MyAdapterTable(New2).", ex);
                _MsgError = ex.getMessage();
            }
            
            if (!TextUtils.isEmpty(EscalaKEY)) {
                // A positive number stored under "<EscalaKEY>_EscalaRowHeight" scales the body row
                // height once, at construction; an empty key skips the lookup.
                double d = _app.dbFunc().ValorDoubleParametro(EscalaKEY + "_EscalaRowHeight");
                if (d > 0) SetEscalaRowHeight(d);
            }
            
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.IniciarClase.", ex);
            _MsgError = ex.getMessage();
        }
    }
    
    private void IniciarClase2(Activity frm, Context context, String[][] dtData, String ColWidth, int gridSize, boolean colSelect, ArrayList<ColumnaValorColor> Colores, String EscalaKEY) {
        // Same steps as IniciarClase, but _data is the caller's array and no SQL is stored.
        // RefrescarDatos on this instance therefore clears the data rather than reloading, unless
        // ActualizarSql supplies a command first.
        try {
            _MsgError = "";
            Resources res = context.getResources();
            _app = (CleanTECApp) context.getApplicationContext();
            _frm = frm;
            _GridSize = gridSize;
            _colSelect = colSelect;
            _coloresGrid = Colores;
            width = res.getDimensionPixelSize(R.dimen.table_width);
            height = (int) (res.getDimensionPixelSize(R.dimen.table_height) * 1.2);
            if (_GridSize == 2) height = (int) (height * 1.5);
            else if (_GridSize == 3)  height = height * 2;
            
            try {
                // A null array returns from the whole method, leaving _data and _vistas null and
                // both counts 0.
                if (dtData == null) return;
                
                if (!ColWidth.equals("")) {
                    try {
                        double[] nCols;
                        String[] stFiltro = ColWidth.split(";");
                        if (_colSelect) {
                            nCols = new double[stFiltro.length + 1];
                        } else {
                            nCols = new double[stFiltro.length];
                        }
                        _cols_width = nCols;
                        if (_colSelect) {
                            if (_GridSize == 2) nCols[0] = 0.3;
                            else if (_GridSize == 3) nCols[0] = 0.35;
                            else nCols[0] = 0.25;
                        }
                        for (int ix = 0; ix < stFiltro.length; ix++) {
                            double dFil = 1;
                            if (isNumeric(stFiltro[ix])) {
                                dFil = Double.valueOf(stFiltro[ix]);
                            }
                            if (_GridSize == 2) dFil = dFil * 1.2;
                            else if (_GridSize == 3) dFil = dFil * 1.4;
                            
                            if (_colSelect) {
                                nCols[ix + 1] = dFil;
                            } else {
                                nCols[ix] = dFil;
                            }
                        }
                    } catch (Exception ex) {
                        _app.Log().LogError("Error MyAdapter (Split - cols_width).", ex);
                    }
                }
                // The array is kept by reference and not copied.
                _data = dtData;
                _RowCount = _data.length - 1;
                _ColumnCount = _data[0].length;
                
            } catch (Exception ex) {
                _app.Log().LogError("Error MyAdapterTable(New).", ex);
                _MsgError = ex.getMessage();
            }
            
            try {
                _vistas = new View[getRowCount()][];
                _vLins = new View[getRowCount()];
                for (int row = 0; row < getRowCount(); row++) {
                    if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                    else _vistas[row] = new View[getColumnCount()];
                }
            } catch (Exception ex) {
                _app.Log().LogError("Error MyAdapterTable(New2).", ex);
                _MsgError = ex.getMessage();
            }
            
            if (!TextUtils.isEmpty(EscalaKEY)) {
                double d = _app.dbFunc().ValorDoubleParametro(EscalaKEY + "_EscalaRowHeight");
                if (d > 0) SetEscalaRowHeight(d);
            }
            
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.IniciarClase2.", ex);
            _MsgError = ex.getMessage();
        }
    }
    
    @Override
    public int getRowCount() {
        // Visible data rows: all of them, or only those kept by the current filter.
        return _RowCount;
    }
    
    @Override
    public int getColumnCount() {
        // The marker column is shown as the fixed left column (table column -1), so it is not
        // counted among the scrolling columns.
        if (_colSelect) return _ColumnCount - 1;
        else return _ColumnCount;
    }
    
    @Override
    public int getWidth(int column) {
        // Left column without a marker. With a fixed column it takes that column's width (its
        // factor applied) plus 12 px; for example width 100 and factor 1.5 give 162. Otherwise it
        // is a narrow strip of 10, 12 or 14 px depending on grid size.
        if (column < 0 && !_colSelect) {
            if (_ixColFija >= 0) {
                int w = width;
                if (_cols_width != null && _ixColFija < _cols_width.length) w = (int) (width * _cols_width[_ixColFija]);
                return w + 12;
            } else {
                if (_GridSize == 2) return 12;
                else if (_GridSize == 3) return 14;
                else return 10;
            }
        } else {
            int w = width;
            try {
                // With a marker, table column c uses factor slot c + 1, so column -1 reads slot 0,
                // the marker's factor. Columns beyond the factor array keep the plain width.
                if (_colSelect) column++;
                if (_cols_width != null && column < _cols_width.length)
                    w = (int) (width * _cols_width[column]);
            } catch (Exception ex) {
                _app.Log().LogError("Error getWidth [" + column + "].", ex);
            }
            // Gives the body copy of the fixed column zero width, since its value already appears
            // in the left column; the comparison uses the index after the marker shift.
            if (column >= 0 && column == _ixColFija) w = 0;
            return w;
        }
    }
    
    @Override
    public int getHeight(int row) {
        if (row == -1) {
            // Header row only: a scale other than 0 or 1 multiplies the body height, for example
            // 48 × 1.5 = 72.
            if (_EscalaCabecera > 0 && _EscalaCabecera != 1)
                return (int) (height * _EscalaCabecera);
        }
        return height;
    }
    
    public String getCellString(int row, int column) {
        // Returns "" for null values and for any lookup failure. Row -1 reads the column names,
        // because both row + 1 and _visibilidad[0] give data row 0.
        String stRes = "";
        try {
            // Covers ordinary cells and, with a marker, the left column, whose -1 shifts to data
            // column 0, the marker itself.
            if (column >= 0 || _colSelect) {
                try {
                    if (_data != null) {
                        if (_colSelect) column++;
                        if (_visibilidad != null) {
                            String vx = _data[_visibilidad[row + 1]][column];
                            if (vx != null) stRes = vx;
                        } else {
                            String vx = _data[row + 1][column];
                            if (vx != null) stRes = vx;
                        }
                    }
                } catch (Exception ex) {
                    _app.Log().LogError("Error getCellString [" + row + "][" + column + "].", ex);
                    stRes = "";
                }
                
            } else {
                // Left column without a marker shows the fixed column's value after a leading
                // space, or "" when no fixed column is set. For example, "A12" shows as " A12",
                // and row -1 shows the column name.
                if (_ixColFija >= 0) {
                    try {
                        if (_data != null) {
                            if (_visibilidad != null) {
                                String vx = _data[_visibilidad[row + 1]][_ixColFija];
                                stRes = " " + (vx != null ? vx : "");
                            } else {
                                String vx = _data[row + 1][_ixColFija];
                                stRes = " " + (vx != null ? vx : "");
                            }
                        }
                    } catch (Exception ex) {
                        stRes = "";
                    }
                }
            }
            
        } catch (Exception ex) {
            _app.Log().LogError("Error getCellString.", ex);
            stRes = "";
        }
        return stRes;
    }
    
    @Override
    public int getViewTypeCount() {
        // getItemViewType only ever returns 0 or 1.
        return 3;
    }
    
    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // Type 0 (the header row and a marker-less left column) comes from getHeader, and type 1
        // from getBody.
        switch(getItemViewType(row, column)) {
            case 0:
                return getHeader(row, column, convertView, parent);
            case 1:
                return getBody(row, column, convertView, parent);
            default:
                throw new RuntimeException("wtf?");
        }
    }
    
    private View getHeader(final int row, final int column, View convertView, ViewGroup parentView) {
        // Builds header-style cells: the top row, and the left column when there is no marker
        // column. Left cells of a fixed column are coloured and clickable like body rows and are
        // cached in _vistas and _vLins.
        try {
            boolean cambio_row = false;
            if (convertView == null) {
                convertView = lyInfalter().inflate(R.layout.item_table1_header, parentView, false);
                cambio_row = true;
            }
            // Left cells of body rows are highlighted when current and otherwise take the row
            // colour; without a fixed column the strip is dark grey.
            if (column < 0 && row >= 0 && !_colSelect) {
                if (_ixColFija >= 0) {
                    if (row == _currRow) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.light_red));
                    } else {
                        int colorFila = getColorFila(row + 1);
                        convertView.setBackgroundColor(colorFila);
                    }
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
                _vLins[row] = convertView;
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getCellString(row, column));
            // Grid sizes 2 and 3 switch to medium or large text in black; other sizes keep the
            // layout's style.
            if (_GridSize >= 2) {
                if (_GridSize == 2) {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextAppearance(_app, android.R.style.TextAppearance_Medium);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                } else if (_GridSize == 3) {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextAppearance(_app, android.R.style.TextAppearance_Large);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                }
            }
            // Tagged with the fixed column's data index, so a click here selects the row like a
            // body cell and the listener finds this view in slot _ixColFija.
            if ((column < 0 && row >= 0) && _ixColFija >= 0) {
                final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(String.valueOf(row) + "/" + String.valueOf(_ixColFija));
                tv.setTag(String.valueOf(row) + "/" + String.valueOf(_ixColFija));
                // Only freshly inflated views get the listener. Recycled ones already carry it,
                // and their tags are refreshed just above on every bind.
                if (cambio_row) tv.setOnClickListener(btnClickListener);
                _vistas[row][_ixColFija] = convertView;
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error getHeader.", ex);
        }
        return convertView;
    }
    
    private View getBody(final int row, final int column, View convertView, ViewGroup parentView){
        // Builds body cells. Each gets a background from selection or the row colour, a cache
        // slot, a "row/column" tag, the click listener and a text size.
        boolean cambio_row = false;
        if (convertView == null) {
            // The alternating layout is chosen from the row only at inflation time; a recycled
            // view keeps its layout, but the background set below follows the row being bound.
            if (row % 2 == 0) {
                convertView = lyInfalter().inflate(R.layout.item_table2, parentView, false);
            } else {
                convertView = lyInfalter().inflate(R.layout.item_table2b, parentView, false);
            }
            cambio_row = true;
        }
        if (row == _currRow) {
            convertView.setBackgroundColor(getResources().getColor(R.color.light_red));
        } else {
            int colorFila = getColorFila(row + 1);
            convertView.setBackgroundColor(colorFila);
        }
        try {
            // Column -1 arrives here only with a marker column (see getItemViewType). It is cached
            // in slot _ixColFija when a fixed column is set, and otherwise in slot 0; the
            // zero-width body copy of the fixed column is not cached.
            if (column < 0 && _ixColFija >= 0) {
                _vistas[row][_ixColFija] = convertView;
            } else if (column == _ixColFija || column < 0) {
                if (column < 0 && _colSelect) _vistas[row][column + 1] = convertView;
            } else {
                if (_colSelect) _vistas[row][column + 1] = convertView;
                else _vistas[row][column] = convertView;
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error getBody.", ex);
        }
        final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        // A layout without text1 is returned as is, without a tag or a listener.
        if (tv == null) return convertView;
        tv.setText(getCellString(row, column));
        // Mirrors the cache slot chosen above so the click listener's tag matches it; other marker
        // cells carry column -1, for example "3/-1".
        if (column < 0 && _ixColFija >= 0) {
            convertView.setTag(String.valueOf(row) + "/" + String.valueOf(_ixColFija));
            tv.setTag(String.valueOf(row) + "/" + String.valueOf(_ixColFija));
        } else {
            convertView.setTag(String.valueOf(row) + "/" + String.valueOf(column));
            tv.setTag(String.valueOf(row) + "/" + String.valueOf(column));
        }
        if (cambio_row) {
            tv.setOnClickListener(btnClickListener);
        }
        if (_GridSize >= 2) {
            if (_GridSize == 2) {
                tv.setTextAppearance(_app, android.R.style.TextAppearance_Medium);
                tv.setTextColor(Color.BLACK);
            } else if (_GridSize == 3) {
                tv.setTextAppearance(_app, android.R.style.TextAppearance_Large);
                tv.setTextColor(Color.BLACK);
            }
        }
        return convertView;
    }
    
    @Override
    public int getItemViewType(int row, int column) {
        // Header row gives 0. The left column is a body cell (1) when it shows the marker and a
        // header cell (0) otherwise. All other cells give 1.
        if (row < 0) return 0;
        if (column < 0 && _colSelect) return 1;
        if (column < 0 && !_colSelect) return 0;
        return 1;
    }
    
    // Filtrar por Columna
    public void FiltrarDataTable(String nombreCol, String valor) {
        // Shows only rows whose value in the named column equals valor. The name is matched
        // ignoring case and the value exactly. An empty name removes the filter; an unknown name
        // keeps the visible rows but still clears the selection.
        try {
            _CuentaFiltro = 0;
            if (nombreCol.equals("")) {
                _visibilidad = null;
                _RowCount = _data.length - 1;
            } else {
                List<Integer> _visDefs = new ArrayList<Integer>();
                int nColId = -1, nFirst = -1;
                for (int col = 0; col < _data[0].length; col++) {
                    // Both header and argument are lowercased with French locale rules before
                    // comparing.
                    if (_data[0][col].toLowerCase(Locale.FRANCE).equals(nombreCol.toLowerCase(Locale.FRANCE))) {
                        nColId = col;
                        break;
                    }
                }
                if (nColId >= 0) {
                    for (int fil = 1; fil < _data.length; fil++) {
                        // Null cells never match, and the kept rows stay in data order.
                        if (_data[fil][nColId] != null && _data[fil][nColId].equals(valor)) {
                            _visDefs.add(fil);
                            if (nFirst < 0) nFirst = fil;
                        }
                    }
                    _RowCount = _visDefs.size();
                    // Slot 0 holds 0, so that row + 1 indexing maps table row -1 to the header.
                    // For example, matches at data rows 4 and 7 give {0, 4, 7} and _RowCount 2.
                    _visibilidad = new int[_visDefs.size() + 1];
                    _visibilidad[0] = 0;
                    for (int i = 1; i <= _visDefs.size(); i++) {
                        _visibilidad[i] = _visDefs.get(i - 1);
                    }
                    // A single match selects its row's value automatically and sets _CuentaFiltro
                    // to 1; the highlighted row (_currRow) does not move.
                    if (_visDefs.size() == 1) {
                        int nCol = _nColValor;
                        if (_colSelect) nCol++;
                        _CuentaFiltro = 1;
                        _valorSelect = _data[nFirst][nCol];
                        _dataSelect = _data[nFirst];
                    }
                }
            }
            // Cache resized to the new visible row count; views register again as cells are bound.
            _vistas = new View[getRowCount()][];
            _vLins = new View[getRowCount()];
            for (int row = 0; row < getRowCount(); row++) {
                if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                else _vistas[row] = new View[getColumnCount()];
            }
            // Any result other than exactly one match clears the selected value to "".
            if (_CuentaFiltro <= 0) {
                _valorSelect = "";
                _dataSelect = null;
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.FiltrarDataTable(2).", ex);
        }
    }
    
    // Filtrar
    public void FiltrarDataTable(String Filtro) {
        FiltrarDataTable(Filtro, false);
    }
    
    public void FiltrarDataTable(String Filtro, boolean buscar_definicion) {
        // Keeps rows where a non-null cell contains the text, ignoring case, or equals it when
        // buscar_definicion is true. A blank filter removes the filter. The selection is always
        // cleared and _CuentaFiltro stays 0.
        try {
            _CuentaFiltro = 0;
            _txtFiltro = Filtro.trim();
            if (_txtFiltro.equals("")) {
                _visibilidad = null;
                _RowCount = _data.length - 1;
            } else {
                List<Integer> _visDefs = new ArrayList<Integer>();
                // Bucle Datos
                for (int fil = 1; fil < _data.length; fil++) {
                    // Columnas
                    for (int col = 0; col < _data[fil].length; col++) {
                        if (_data[fil][col] == null) continue;
                        String val = _data[fil][col].toLowerCase(Locale.FRANCE);
                        Filtro = Filtro.toLowerCase(Locale.FRANCE);
                        // One matching cell is enough to keep a row. For example, "ab" keeps a row
                        // holding "Cabo" in contains mode but not in exact mode, which needs a
                        // cell equal to "ab" in any case.
                        if (!buscar_definicion && val.indexOf(Filtro) >= 0) {
                            _visDefs.add(fil);
                            break;
                        }
                        if (buscar_definicion && val.equals(Filtro)) {
                            _visDefs.add(fil);
                            break;
                        }
                    }
                }
                _RowCount = _visDefs.size();
                // Same layout as the column filter: slot 0 is the header, then the kept data rows.
                _visibilidad = new int[_visDefs.size() + 1];
                _visibilidad[0] = 0;
                for (int i = 1; i <= _visDefs.size(); i++) {
                    _visibilidad[i] = _visDefs.get(i - 1);
                }
            }
            _vistas = new View[getRowCount()][];
            _vLins = new View[getRowCount()];
            for (int row = 0; row < getRowCount(); row++) {
                if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                else _vistas[row] = new View[getColumnCount()];
            }
            _valorSelect = "";
            _dataSelect = null;
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityLTabla.FiltrarDataTable.", ex);
        }
    }
    
    // Refrescar -> En base al SQL inicial
    public void RefrescarDatos() {
        // Without Clear, the view cache survives when the row count is unchanged.
        RefrescarDatos(false);
    }
    
    /**
     * Reruns the stored SQL and drops the filter and the selected value. Clear always rebuilds the
     * view cache; without it, the cache is rebuilt only when the row count changes. An empty stored SQL
     * sets _data to null instead.
     */
    public void RefrescarDatos(boolean Clear) {
        try {
            _MsgError = "";
            if (sqlData.equals("")) {
                _data = null;
                notifyDataSetChanged();
                return;
            }
            if (_colSelect) {
                _data = _app.dbHelp().ExecuteDataTable(sqlData, true, true, true);
            } else {
                _data = _app.dbHelp().ExecuteDataTable(sqlData);
            }
            _RowCount = _data.length - 1;
            _ColumnCount = _data[0].length;
            // _currRow is not reset here, so the same table row index stays highlighted on the
            // reloaded data; ActualizarSql resets it first.
            _visibilidad = null;
            _valorSelect = "";
            _dataSelect = null;
            _CuentaFiltro = 0;
            if (Clear || _vistas == null || _vistas.length != getRowCount()) {
                try {
                    _vistas = new View[getRowCount()][];
                    _vLins = new View[getRowCount()];
                    for (int row = 0; row < getRowCount(); row++) {
                        if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                        else _vistas[row] = new View[getColumnCount()];
                    }
                } catch (Exception ex) {
                    _app.Log().LogError("Error MyAdapterTable(New2).", ex);
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.RefrescarDatos.", ex);
            _MsgError = ex.getMessage();
        }
    }
    
    // Actualizar (A partir de una DataTable)
    public void ActualizarDatos(String[][] dtData) {
        // -99 means no highlighted row.
        ActualizarDatos(dtData, -99);
    }
    
    public void ActualizarDatos(String[][] dtData, int currRow) {
        // Replaces _data with the caller's array without copying it. It clears the filter and
        // selection, sets the highlighted table row and always rebuilds the cache; a null array is
        // ignored.
        if (dtData == null) return;
        try {
            _MsgError = "";
            _data = dtData;
            _RowCount = _data.length - 1;
            _ColumnCount = _data[0].length;
            _visibilidad = null;
            _valorSelect = "";
            _dataSelect = null;
            _CuentaFiltro = 0;
            _currRow = currRow;
            try {
                _vistas = new View[getRowCount()][];
                _vLins = new View[getRowCount()];
                for (int row = 0; row < getRowCount(); row++) {
                    if (_colSelect) _vistas[row] = new View[getColumnCount() + 1];
                    else _vistas[row] = new View[getColumnCount()];
                }
            } catch (Exception ex) {
                _app.Log().LogError("Error MyAdapterTable(New2).", ex);
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.ActualizarDatos.", ex);
            _MsgError = ex.getMessage();
        }
    }
    
    // Actualizar SQL y refrescar tabla
    public void ActualizarSql(String sql) {
        // Changes the data source, clears the highlight and then reloads with a full cache
        // rebuild. An empty command makes RefrescarDatos set _data to null.
        try {
            _MsgError = "";
            sqlData = sql;
            _currRow= -99;
            RefrescarDatos(true);
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.ActualizarSql.", ex);
            _MsgError = ex.getMessage();
        }
    }
    
    // Actualizar Anchos de Columnas
    public void ActualizarAnchosColumnas(String ColWidth) {
        try {
            // Widths reset to null first, so an empty string returns every column to the plain
            // width; otherwise the string is parsed like SetColWidth.
            _cols_width = null;
            if (!ColWidth.equals("")) {
                try {
                    double[] nCols;
                    String[] stFiltro = ColWidth.split(";");
                    if (_colSelect) {
                        nCols = new double[stFiltro.length + 1];
                    } else {
                        nCols = new double[stFiltro.length];
                    }
                    _cols_width = nCols;
                    if (_colSelect) {
                        if (_GridSize == 2) nCols[0] = 0.3;
                        else if (_GridSize == 3) nCols[0] = 0.35;
                        else nCols[0] = 0.25;
                    }
                    for (int ix = 0; ix < stFiltro.length; ix++) {
                        double dFil = 1;
                        if (isNumeric(stFiltro[ix]))
                            dFil = Double.valueOf(stFiltro[ix]);
                        if (_GridSize == 2) dFil = dFil * 1.2;
                        else if (_GridSize == 3) dFil = dFil * 1.4;
                        
                        if (_colSelect) {
                            nCols[ix + 1] = dFil;
                        } else {
                            nCols[ix] = dFil;
                        }
                    }
                } catch (Exception ex) {
                    _app.Log().LogError("Error MyAdapter.ActualizarAnchosColumnas (Split - cols_width).", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.ActualizarAnchosColumnas.", ex);
        }
    }
    
    /**
     * One listener slot: a new listener replaces the previous one, and null is ignored.
     */
    public void Add_ValorSeleccionadoListener(ValorSeleccionadoListener l) {
        if (l == null)return;
        try {
            _listValSel = l;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Add_ValorSeleccionadoListener.", ex);
        }
    }
    
    /**
     * Clears the slot for any non-null argument, whether or not it is the registered listener.
     */
    public void Remove_ValorSeleccionadoListener(ValorSeleccionadoListener l) {
        if (l == null)return;
        try {
            _listValSel = null;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Remove_ValorSeleccionadoListener.", ex);
        }
    }
    
    // Seleccionar Todos los Registros
    public void SelectAll() {
        // Marks every data row, including rows hidden by a filter, and updates cached marker views
        // at table row fil - 1. Views not cached show the mark when next bound, because
        // getCellString reads data column 0. SeleccionModificada fires once, and nothing happens
        // without a marker column.
        try {
            if (_colSelect == false || _data == null)return;
            for (int fil = 1; fil < _data.length; fil++) {
                _data[fil][0] = "X";
                int nRow = fil - 1;
                if (nRow >= _vistas.length) continue;
                View vistaBtn = _vistas[nRow][0];
                if (vistaBtn == null) continue;
                TextView tvBtn = ((TextView) vistaBtn.findViewById(android.R.id.text1));
                if (tvBtn != null) tvBtn.setText("X");
            }
            if (_listSelcMod != null) _listSelcMod.SeleccionModificada();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.SelectAll.", ex);
        }
    }
    
    // DeSeleccionar Todos los Registros
    public void SelectNone() {
        try {
            // Same walk as SelectAll, but sets each marker to null and blanks the cached marker
            // text.
            if (_colSelect == false || _data == null)return;
            for (int fil = 1; fil < _data.length; fil++) {
                _data[fil][0] = null;
                int nRow = fil - 1;
                if (nRow >= _vistas.length) continue;
                View vistaBtn = _vistas[nRow][0];
                if (vistaBtn == null) continue;
                TextView tvBtn = ((TextView) vistaBtn.findViewById(android.R.id.text1));
                if (tvBtn != null) tvBtn.setText("");
            }
            if (_listSelcMod != null) _listSelcMod.SeleccionModificada();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.SelectNone.", ex);
        }
    }
    
    // Seleccionar Registros (A partir del valor de la columna)
    public void SeleccionarRegistros(String Valores) {
        try {
            // Marks rows whose value column (_nColValor + 1, past the marker) equals any listed
            // value. Commas and semicolons both separate values, so "12,15;20" becomes {"12",
            // "15", "20"}. Existing marks are never cleared.
            if (_colSelect == false || _data == null || Valores == null|| _nColValor < 0)return;
            Valores = Valores.replace(",", ";");
            if (Valores.equals("")) return;
            String[] listaVal = Valores.split(";");
            for (int fil = 1; fil < _data.length; fil++) {
                if (ArrayUtils.contains(listaVal, _data[fil][_nColValor + 1])) {
                    _data[fil][0] = "X";
                    int nRow = fil - 1;
                    // Under a filter the data row is looked up in _visibilidad to find its table
                    // row. Hidden rows are still marked in _data but have no view to update.
                    if (_visibilidad != null) {
                        nRow = -1;
                        for (int i = 1; i < _visibilidad.length; i++) {
                            if (_visibilidad[i] == fil) nRow = i - 1;
                        }
                    }
                    if (nRow < 0 || nRow >= _vistas.length) continue;
                    View vistaBtn = _vistas[nRow][0];
                    if (vistaBtn == null) continue;
                    TextView tvBtn = ((TextView) vistaBtn.findViewById(android.R.id.text1));
                    if (tvBtn != null) tvBtn.setText("X");
                }
            }
            // Fires once per call, even when no row matched.
            if (_listSelcMod != null) _listSelcMod.SeleccionModificada();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.SelectNone.", ex);
        }
    }
    
    // Objeto tabla Datos
    public String[][] getData() {
        // Live array, header row included.
        return _data;
    }
    
    // Asignar Color de Fila
    private int getColorFila(int row) {
        // row is a data-row position (table row + 1), so the first visible row is 1 and gets the
        // odd colour. Without rules or data the colour alternates by parity only.
        if (_coloresGrid==null || row<0 || _data==null) {
            return row % 2 == 0 ? getResources().getColor(colorDefectoPar) : getResources().getColor(colorDefectoImpar);
        }
        
        // Under a filter the position maps to its data row for the rule lookup, while parity still
        // follows the visible position, so the stripes keep alternating.
        int nRow = row;
        if (_visibilidad != null && row > 0 && row < _visibilidad.length)
            nRow = _visibilidad[row];
        
        if (_coloresGrid.size() > 0 &&  _data.length>nRow) {
            // columna valor colores
            for (ColumnaValorColor col : _coloresGrid) {
                // A rule naming a column is resolved on every call by exact header match, and the
                // index is stored back into the rule. A rule with an empty name keeps its preset
                // numColumna.
                if (!col.nombreColumna.equals("")) {
                    for (int j = 0; j < _data[0].length; j++) {
                        if ((col.nombreColumna).equals(_data[0][j])) {
                            col.numColumna = j;
                            break;
                        }
                    }
                }
                // The first rule whose value equals the cell decides. Its colorPar or colorImPar
                // is used as a colour value, and 0 falls back to the default resource for that
                // parity.
                if(col.numColumna>=0 && !col.valorColumna.equals("") && _data[nRow].length>col.numColumna) {
                    if (col.valorColumna.equals(_data[nRow][col.numColumna])) {
                        return row % 2 == 0 ?
                                col.colorPar != 0 ? col.colorPar : getResources().getColor(colorDefectoPar) :
                                col.colorImPar != 0 ? col.colorImPar : getResources().getColor(colorDefectoImpar);
                    }
                }
            }
        }
        return row % 2 == 0 ? getResources().getColor(colorDefectoPar) : getResources().getColor(colorDefectoImpar);
    }
    
    
    // Fila y valor seleccionados
    public void SetFilaSeleccionada(int row) {
        try {
            // Sets the highlighted table row. For rows above 0 whose row + 1 lies inside _data, it
            // also copies the value and the row array as a click would, without firing listeners
            // or toggling the marker.
            _currRow=row;
            if (row > 0 && _data !=null){
                int nCol = _nColValor;
                if (_colSelect) nCol++;
                if (row+1 < _data.length){
                    if (_visibilidad != null) {
                        int nRow2 = _visibilidad[row+1];
                        if (nCol < _data[nRow2].length) _valorSelect = _data[nRow2][nCol];
                        _dataSelect = _data[nRow2];
                    } else {
                        if (nCol < _data[row+1].length) _valorSelect = _data[row + 1][nCol];
                        _dataSelect = _data[row + 1];
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.SetFilaSeleccionada.", ex);
        }
    }
    
    // Oyente de DoubleTap
    public void Add_DoubleTapListener(ViewDoubleTapListener l) {
        // One listener slot; the click listener calls it on a second click on the same row within
        // 1200 ms.
        if (l == null)return;
        try {
            _listDblTap = l;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Add_DoubleTapListener.", ex);
        }
    }
    
    public void Remove_DoubleTapListener(ViewDoubleTapListener l) {
        // Clears the slot for any non-null argument, as the other Remove methods do.
        if (l == null)return;
        try {
            _listDblTap = null;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Remove_DoubleTapListener.", ex);
        }
    }
    
    private LayoutInflater lyInfalter() {
        // Prefers the calling activity and falls back to the application context when no activity
        // was given; getResources below does the same.
        if (_frm != null) return _frm.getLayoutInflater();
        return (LayoutInflater) _app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private Resources getResources() {
        if (_frm != null) return _frm.getResources();
        return _app.getResources();
    }
    
    // Mensaje Error
    public String MensajeError() {
        // Message of the last failed load or reload, or empty when that load raised nothing.
        return _MsgError;
    }
    
    public void Add_SeleccionModificadaListener(SeleccionModificadaListener l) {
        // One listener slot, notified after marker toggles by click, SelectAll, SelectNone and
        // SeleccionarRegistros.
        if (l == null)return;
        try {
            _listSelcMod = l;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Add_SeleccionModificadaListener.", ex);
        }
    }
    
    public void Remove_SeleccionModificadaListener(SeleccionModificadaListener l) {
        // Clears the slot for any non-null argument.
        if (l == null)return;
        try {
            _listSelcMod = null;
        } catch (Exception ex) {
            _app.Log().LogError("Error MyAdapterTable.Remove_SeleccionModificadaListener.", ex);
        }
    }
}
