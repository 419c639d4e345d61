/*
 * Stand-in for the back-office server's database (part of the back-office SOAP server stand-in,
 * see BackOfficeServer). Tables of rows held in memory, loaded from the seed folder's CSV files
 * and changed by what the terminals send. Each row keeps an internal id (the paging key) and the
 * time it was last changed (the modification-date filter).
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DataStore {

    /** One row: columns by name (looked up without regard to case), internal id, change time. */
    public static class Row {
        public final long id;
        public long modif;
        public final LinkedHashMap<String, String> cols = new LinkedHashMap<>();

        Row(long id, long modif) {
            this.id = id;
            this.modif = modif;
        }

        /** The column's value, or null when the column is absent or NULL. */
        public String get(String name) {
            return val(cols, name);
        }

        public String get(String name, String def) {
            String v = get(name);
            return v == null ? def : v;
        }

        public int getInt(String name) {
            return (int) num(get(name));
        }

        /** Sets a column, keeping the casing of an existing one. */
        public void set(String name, String value) {
            String k = clave(cols, name);
            cols.put(k == null ? name : k, value);
        }
    }

    /** The key of the map that equals name without regard to case; null when there is none. */
    static String clave(Map<String, ?> m, String name) {
        for (String k : m.keySet()) if (k.equalsIgnoreCase(name)) return k;
        return null;
    }

    /** The value under name, looked up without regard to case; null when there is none. */
    static <V> V val(Map<String, V> m, String name) {
        String k = clave(m, name);
        return k == null ? null : m.get(k);
    }

    /** A number held as text; 0 when there is none or it is not a number. */
    static double num(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private long seq = 0;
    private long lastModif = 0;

    /** A change time that never goes back and never repeats, so each change sorts after the last. */
    private long now() {
        long t = System.currentTimeMillis();
        if (t <= lastModif) t = lastModif + 1;
        lastModif = t;
        return t;
    }

    public synchronized List<Row> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /** The rows that pass the filter, in id order, in a new list. */
    public synchronized List<Row> select(String table, Predicate<Row> filter) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) if (filter == null || filter.test(r)) out.add(r);
        return out;
    }

    public synchronized Row first(String table, Predicate<Row> filter) {
        for (Row r : table(table)) if (filter.test(r)) return r;
        return null;
    }

    public synchronized Row insert(String table, Map<String, String> values) {
        Row r = new Row(++seq, now());
        for (Map.Entry<String, String> e : values.entrySet()) r.set(e.getKey(), e.getValue());
        table(table).add(r);
        return r;
    }

    /** Sets the values on the row and marks it changed. */
    public synchronized void update(Row r, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) r.set(e.getKey(), e.getValue());
        r.modif = now();
    }

    public synchronized int delete(String table, Predicate<Row> filter) {
        List<Row> rows = table(table);
        int n = rows.size();
        rows.removeIf(filter);
        return n - rows.size();
    }

    /** Highest integer value of a column among the rows that pass the filter (0 when none). */
    public synchronized int max(String table, String col, Predicate<Row> filter) {
        int m = 0;
        for (Row r : table(table)) if (filter == null || filter.test(r)) m = Math.max(m, r.getInt(col));
        return m;
    }

    public synchronized List<String> tableNames() {
        return new ArrayList<>(tables.keySet());
    }

    // ---- seed -------------------------------------------------------------------------------

    /** Loads every NAME.csv of the folder as table NAME; "{hoy}" / "{ayer}" in a value become today's / yesterday's date (yyyy-MM-dd). */
    public void loadCsvFolder(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String fn = f.getFileName().toString();
                if (!fn.toLowerCase(Locale.ROOT).endsWith(".csv")) continue;
                String name = fn.substring(0, fn.length() - 4);
                table(name);
                String hoy = LocalDate.now().toString(), ayer = LocalDate.now().minusDays(1).toString();
                for (Map<String, String> row : readCsv(f)) {
                    row.replaceAll((k, v) -> v.replace("{hoy}", hoy).replace("{ayer}", ayer));
                    insert(name, row);
                }
            }
        }
    }

    /**
     * Reads a CSV file with a header line: fields separated by ';', a field in double quotes may
     * hold ';' and doubled quotes. An empty unquoted field is NULL (left out of the row); "" is
     * the empty string. Lines starting with '#' are comments.
     */
    public static List<Map<String, String>> readCsv(Path f) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        List<String> header = null;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            List<String> fields = splitCsv(line);
            if (header == null) {
                header = fields;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.size() && i < fields.size(); i++)
                if (fields.get(i) != null) row.put(header.get(i).trim(), fields.get(i));
            out.add(row);
        }
        return out;
    }

    static List<String> splitCsv(String line) {
        List<String> out = new ArrayList<>();
        int i = 0, n = line.length();
        while (true) {
            if (i < n && line.charAt(i) == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < n) {
                    char c = line.charAt(i);
                    if (c == '"') {
                        if (i + 1 < n && line.charAt(i + 1) == '"') {
                            sb.append('"');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(c);
                    i++;
                }
                out.add(sb.toString());
                while (i < n && line.charAt(i) != ';') i++;
            } else {
                int j = line.indexOf(';', i);
                String v = j < 0 ? line.substring(i) : line.substring(i, j);
                out.add(v.isEmpty() ? null : v);
                i = j < 0 ? n : j;
            }
            if (i >= n) break;
            i++; // the ';'
            if (i == n) {
                out.add(null);
                break;
            }
        }
        return out;
    }
}
