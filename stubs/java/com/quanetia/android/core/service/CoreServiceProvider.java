// Stand-in for the device's core service app (com.quanetia.android.core), which the SDK's
// CoreProvider calls through this content provider. It keeps the device's state itself (settings,
// relays, GPIO inputs, serial ports, printer, thermometer, fingerprint templates, app databases),
// answers the SDK's functions from that state, and sends the core service's broadcasts. As the core
// service's module provider it loads CoreModuleManager at its start; a function it doesn't answer
// itself goes to the modules bound there.
package com.quanetia.android.core.service;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.quanetia.android.core.interfaces.Base64UtilKt;
import com.quanetia.android.core.interfaces.CompressionHelper;
import com.quanetia.android.core.interfaces.DatabaseInterface;
import com.quanetia.android.core.interfaces.DatabaseReceiverKt;
import com.quanetia.android.core.interfaces.FingerprintReceiverKt;
import com.quanetia.android.core.interfaces.GPIO;
import com.quanetia.android.core.interfaces.GPIOReceiver;
import com.quanetia.android.core.interfaces.QRbarReceiverKt;
import com.quanetia.android.core.interfaces.RfidReceiverKt;
import com.quanetia.android.core.interfaces.SettingsInterface;
import com.quanetia.android.core.interfaces.SettingsReceiverKt;
import com.quanetia.android.core.library.CoreModule;
import com.quanetia.android.core.library.CoreModuleManager;
import com.quanetia.android.core.library.CoreModuleProvider;
import com.quanetia.android.core.library.CoreProvider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreServiceProvider extends ContentProvider implements CoreModuleProvider {

    private final Map<String, Object> settings = new HashMap<>();
    private final boolean[] relays = new boolean[3];
    private final Map<GPIO, Boolean> inputs = new HashMap<>();
    private int adValue;
    private boolean led;
    private boolean infrared;
    private final Map<String, byte[]> ports = new HashMap<>();
    private final Map<String, List<Integer>> portConfigs = new HashMap<>();
    private final List<byte[]> printed = new ArrayList<>();
    private float temperature = 36.5f;
    private final Map<String, String> templates = new LinkedHashMap<>();
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();
    private final Set<String> databaseIds = new LinkedHashSet<>();
    private static final String DATABASE_BACKUP = "com.quanetia.android.action.DATABASE_BACKUP";
    private static final String DATABASE_RESTORE = "com.quanetia.android.action.DATABASE_RESTORE";
    private static final String EXTRA_DATA = "extraData";
    /** The table an INSERT, UPDATE or DELETE writes to. */
    private static final Pattern WRITTEN_TABLE = Pattern.compile(
            "^\\s*(?:INSERT(?:\\s+OR\\s+\\w+)?\\s+INTO|REPLACE\\s+INTO|UPDATE(?:\\s+OR\\s+\\w+)?|DELETE\\s+FROM)\\s+[`\"\\[]?(\\w+)",
            Pattern.CASE_INSENSITIVE);

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The stand-in running in this process, as the SDK's CoreProvider reaches it. */
    public static CoreServiceProvider get(Context context) {
        try (ContentProviderClient client =
                     context.getContentResolver().acquireContentProviderClient(CoreProvider.AUTHORITY)) {
            return (CoreServiceProvider) client.getLocalContentProvider();
        }
    }

    @Override
    public boolean onCreate() {
        // the stand-in device: an RFID reader, a fingerprint reader, a relay board, a thermometer
        // and a QR/barcode reader, no mobile network
        settings.put(SettingsInterface.CommonKeys.DEVICE_NAME.getKey(), "stand-in");
        settings.put(SettingsInterface.CommonKeys.DEVICE_RFID.getKey(), "rfid-stand-in");
        settings.put(SettingsInterface.CommonKeys.DEVICE_FP.getKey(), "fp-stand-in");
        settings.put(SettingsInterface.CommonKeys.DEVICE_3G.getKey(), "none");
        settings.put(SettingsInterface.CommonKeys.DEVICE_RELAY.getKey(), true);
        settings.put(SettingsInterface.CommonKeys.TEMPERATURE_SENSOR.getKey(), true);
        settings.put(SettingsInterface.CommonKeys.QRBAR_READER.getKey(), true);

        // database backup and restore, asked by ordered broadcast; the result goes in extraData
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putStringArrayList(EXTRA_DATA, backup());
            }
        }, new IntentFilter(DATABASE_BACKUP));
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putBoolean(EXTRA_DATA, restore(intent.getStringArrayListExtra(EXTRA_DATA)));
            }
        }, new IntentFilter(DATABASE_RESTORE));
        CoreModuleManager.INSTANCE.setCoreModuleProvider(this);
        CoreModuleManager.INSTANCE.load(getContext());
        return true;
    }

    /** The stand-in's own functions are answered in invoke: it brings no modules. */
    @Override
    public List<CoreModule> instantiateCoreModules(Context context) {
        return Collections.emptyList();
    }

    /** Copies each database to the backup folder; returns the copies' paths. */
    private synchronized ArrayList<String> backup() {
        ArrayList<String> paths = new ArrayList<>();
        File folder = new File(getContext().getFilesDir(), "backups");
        folder.mkdirs();
        try {
            for (String databaseId : databaseIds) {
                // closed first, so that all its data stands in its file
                SQLiteDatabase open = databases.remove(databaseId);
                if (open != null) open.close();
                File copy = new File(folder, databaseId);
                Files.copy(getContext().getDatabasePath(databaseId).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                paths.add(copy.getAbsolutePath());
            }
        } catch (IOException e) {
            paths.clear();
        }
        return paths;
    }

    /** Puts back the databases from the given backup copies. */
    private synchronized boolean restore(List<String> paths) {
        if (paths == null) return false;
        try {
            for (String path : paths) {
                File copy = new File(path);
                SQLiteDatabase open = databases.remove(copy.getName());
                if (open != null) open.close();
                Files.copy(copy.toPath(), getContext().getDatabasePath(copy.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        try {
            List<?> args = extras == null ? new ArrayList<>() : (List<?>) extras.getSerializable(CoreProvider.ARGS);
            Object result = invoke(method, args);
            if (result instanceof Cursor) {
                putRows(reply, (Cursor) result);
            } else {
                reply.putSerializable(CoreProvider.RESULT, (Serializable) result);
            }
        } catch (Exception e) {
            reply.putString(CoreProvider.ERROR, String.valueOf(e.getMessage()));
        }
        return reply;
    }

    private synchronized Object invoke(String function, List<?> a) throws Exception {
        switch (function) {
            case "dummy-function":
                return null;
            // settings
            case "setting-set": {
                String key = (String) a.get(0);
                Object old = settings.put(key, a.get(1));
                if (!Objects.equals(old, a.get(1))) {
                    SettingsReceiverKt.sendSettingsBroadcast(getContext(), key, text(a.get(1)), text(old));
                }
                return null;
            }
            case "setting-get": {
                String key = (String) a.get(0);
                return settings.containsKey(key) ? settings.get(key) : a.get(1);
            }
            case "setting-remove": {
                Object old = settings.remove((String) a.get(0));
                if (old != null) {
                    SettingsReceiverKt.sendSettingsBroadcast(getContext(), (String) a.get(0), null, text(old));
                }
                return null;
            }
            // relays and inputs
            case "relay-on":
                relays[(Integer) a.get(0)] = true;
                return null;
            case "relay-off":
                relays[(Integer) a.get(0)] = false;
                return null;
            case "relay-on-duration": {
                final int index = (Integer) a.get(0);
                relays[index] = true;
                handler.postDelayed(() -> relays[index] = false, (Integer) a.get(1));
                return null;
            }
            case "relay-button1":
                return input(GPIO.BUTTON_1);
            case "relay-button2":
                return input(GPIO.BUTTON_2);
            case "relay-sensor1":
                return input(GPIO.SENSOR_1);
            case "relay-sensor2":
                return input(GPIO.SENSOR_2);
            case "relay-alarm":
                return input(GPIO.ALARM_KEY);
            case "rela-ad":
                return adValue;
            case "led":
                led = (Boolean) a.get(0);
                return true;
            case "infrared":
                infrared = (Boolean) a.get(0);
                return true;
            // Wiegand and serial ports: what is written to a port is read back from it
            case "write_wiegand":
                ports.put("wiegand", (byte[]) a.get(0));
                return true;
            case "read_wiegand":
                return ports.remove("wiegand");
            case "write-rs232-1":
            case "write-rs232-2":
            case "write-rs485":
                ports.put(function.substring("write-".length()), (byte[]) a.get(0));
                return true;
            case "read-rs232-1":
            case "read-rs232-2":
            case "read-rs485":
                return ports.remove(function.substring("read-".length()));
            case "conf-rs232-1":
            case "conf-rs232-2":
            case "conf-rs485": {
                List<Integer> config = new ArrayList<>();
                for (Object value : a) config.add((Integer) value);
                portConfigs.put(function.substring("conf-".length()), config);
                return true;
            }
            // printer and thermometer
            case "is-printer-connected":
                return true;
            case "print":
                printed.add(Base64.decode((String) a.get(0), Base64.NO_WRAP));
                return true;
            case "temperature-get":
                return temperature;
            // fingerprint algorithm: templates kept by key, compared as they are
            case "fp-version":
                return "fp-stand-in 1.0";
            case "fp-extract":
                // the image as the fingerprint broadcast carries it: compressed, in Base64
                return extract(CompressionHelper.INSTANCE.decompress(Base64.decode((String) a.get(0), Base64.NO_WRAP)));
            case "fp-enroll": {
                String template = ((Collection<?>) a.get(1)).iterator().next().toString();
                templates.put((String) a.get(0), template);
                return template;
            }
            case "fp-load":
                templates.put((String) a.get(0), (String) a.get(1));
                return null;
            case "fp-identify":
                for (Map.Entry<String, String> entry : templates.entrySet()) {
                    if (entry.getValue().equals(a.get(0))) return entry.getKey();
                }
                return null;
            case "fp-identify-1:1":
                return Objects.equals(templates.get((String) a.get(0)), a.get(1));
            case "fp-verify":
                return Objects.equals(a.get(0), a.get(1));
            case "fp-get-template":
                return templates.get((String) a.get(0));
            case "fp-delete":
                templates.remove((String) a.get(0));
                return null;
            case "fp-clear":
                templates.clear();
                return null;
            // app databases, one SQLite file per database id
            case "db-open":
                database((String) a.get(0)).setVersion((Integer) a.get(1));
                return null;
            case "db-query": {
                DatabaseInterface.SQLCommand command = (DatabaseInterface.SQLCommand) a.get(1);
                String[] args = new String[command.getArgs().size()];
                for (int i = 0; i < args.length; i++) {
                    Object value = command.getArgs().get(i);
                    args[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : text(value);
                }
                return database((String) a.get(0)).rawQuery(command.getSql(), args);
            }
            case "db-update": {
                DatabaseInterface.SQLCommand command = (DatabaseInterface.SQLCommand) a.get(1);
                SQLiteStatement statement = compile((String) a.get(0), command);
                if (statement.executeUpdateDelete() > 0) modified((String) a.get(0), command.getSql());
                statement.close();
                return null;
            }
            case "db-insert": {
                DatabaseInterface.SQLCommand command = (DatabaseInterface.SQLCommand) a.get(1);
                SQLiteStatement statement = compile((String) a.get(0), command);
                long rowId = statement.executeInsert();
                statement.close();
                if (rowId != -1) modified((String) a.get(0), command.getSql());
                return rowId;
            }
            default: {
                // a module's function: its arguments as text, byte arrays in Base64
                String[] params = new String[a.size()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = a.get(i) instanceof byte[] ? Base64UtilKt.encode((byte[]) a.get(i)) : text(a.get(i));
                }
                return CoreModuleManager.INSTANCE.invokeFunction(function, params);
            }
        }
    }

    /** Tells the app that a table of one of its databases changed. */
    private void modified(String databaseId, String sql) {
        Matcher table = WRITTEN_TABLE.matcher(sql);
        if (table.find()) DatabaseReceiverKt.sendDatabaseModifiedBroadcast(getContext(), databaseId, table.group(1));
    }

    private Boolean input(GPIO gpio) {
        Boolean state = inputs.get(gpio);
        return state != null && state;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static String extract(byte[] image) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(image), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SQLiteDatabase database(String databaseId) {
        SQLiteDatabase database = databases.get(databaseId);
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(getContext().getDatabasePath(databaseId), null);
            databases.put(databaseId, database);
            databaseIds.add(databaseId);
        }
        return database;
    }

    private SQLiteStatement compile(String databaseId, DatabaseInterface.SQLCommand command) {
        SQLiteStatement statement = database(databaseId).compileStatement(command.getSql());
        List<Object> args = command.getArgs();
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) statement.bindNull(i + 1);
            else if (value instanceof byte[]) statement.bindBlob(i + 1, (byte[]) value);
            else if (value instanceof Double || value instanceof Float) statement.bindDouble(i + 1, ((Number) value).doubleValue());
            else if (value instanceof Number) statement.bindLong(i + 1, ((Number) value).longValue());
            else if (value instanceof Boolean) statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
            else statement.bindString(i + 1, value.toString());
        }
        return statement;
    }

    private static void putRows(Bundle reply, Cursor cursor) {
        ArrayList<Object[]> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = cursor.getBlob(i); break;
                        case Cursor.FIELD_TYPE_STRING: row[i] = cursor.getString(i); break;
                        default: row[i] = null;
                    }
                }
                rows.add(row);
            }
            reply.putStringArray(CoreProvider.COLUMNS, cursor.getColumnNames());
            reply.putSerializable(CoreProvider.ROWS, rows);
        } finally {
            cursor.close();
        }
    }

    // --- the device's own events, as its hardware would raise them ---

    /** A card held to the RFID reader. */
    public void readCard(String rfid) {
        RfidReceiverKt.sendRfidBroadcast(getContext(), rfid, null, false);
    }

    /** A finger pressed on the fingerprint reader: a raw 8-bit grey image of width x height. */
    public void pressFinger(byte[] image, int width, int height) {
        FingerprintReceiverKt.sendFingerprintBroadcast(getContext(), image,
                Base64.decode(extract(image), Base64.NO_WRAP), width, height);
    }

    /** A code read by the QR/barcode reader. */
    public void scanCode(String text) {
        QRbarReceiverKt.sendHidBroadcast(getContext(), text);
    }

    /** A button, sensor or alarm key input changing state. */
    public synchronized void setInput(GPIO gpio, boolean state) {
        inputs.put(gpio, state);
        getContext().sendBroadcast(new Intent(GPIOReceiver.ACTION_GPIO_STATE)
                .putExtra(GPIOReceiver.GPIO_PIN, gpio).putExtra(GPIOReceiver.GPIO_STATE, state));
    }

    /** The analog input reading a new value. */
    public synchronized void setAnalogValue(int value) {
        adValue = value;
        getContext().sendBroadcast(new Intent(GPIOReceiver.ACTION_GPIO_STATE)
                .putExtra(GPIOReceiver.GPIO_PIN, GPIO.AD_VALUE).putExtra(GPIOReceiver.GPIO_VALUE, value));
    }

    public synchronized boolean isRelayOn(int index) {
        return relays[index];
    }

    public synchronized List<byte[]> getPrinted() {
        return new ArrayList<>(printed);
    }

    public synchronized void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    // the core service takes no content queries: all goes through call()

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
