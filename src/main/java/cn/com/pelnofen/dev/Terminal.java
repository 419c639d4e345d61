/*
 * Wraps native terminal hardware control in static methods. XML configuration can arrive as bytes,
 * a stream or a file, and every path ends in the native loadSettings(byte[]). Each power wrapper
 * calls the private native controlDevicePower with a device code, USB_PORT, "on" or "off", and a
 * delay in milliseconds. initialize does its work only on its first call: it may load terminal.xml
 * from the app assets, then, if saveLogs is set, starts a Logger thread that appends this
 * process's logcat lines to a dated file.
 */
package cn.com.pelnofen.dev;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Terminal {
    /**
     * Device codes passed as deviceId; every wrapper below passes USB_PORT as subId.
     */
    private static final int USB_PORT = 0x00;
    private static final int FINGERPRINT = 0x01;
    private static final int IDCARD = 0x02;
    private static final int ICCARD = 0x03;
    private static final int BARCODE = 0x04;
    private static final int PRINTER = 0x05;
    private static final int ETHERNET = 0x06;
    private static final int RELAY = 0x07;
    private static final int FINGER_VEIN = 0x08;
    private static final int THERMOMETER = 0x09;

    /**
     * When true, initialize skips loading terminal.xml from assets.
     */
    private static boolean settingsLoaded = false;
    /**
     * getAndSet in initialize lets exactly one caller proceed, even under concurrent calls.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * When true, initialize starts a Logger writing under logsDir.
     */
    private static boolean saveLogs = false;
    private static String logsDir;
    private static Logger logger;

    static {
        // Loaded once, when the class is initialized, so the native methods below can be bound.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
    }

    /**
     * 加载 XML 格式配置信息
     *
     * @param settings XML 格式的配置信息
     */
    public synchronized static native void loadSettings(byte[] settings);

    /**
     * 加载 XML 格式配置信息
     *
     * @param inputStream XML 格式配置信息的输入流
     */
    public static void loadSettings(InputStream inputStream) throws IOException {
        // The stream is read to its end, and the whole configuration goes to the native
        // loader as one array.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks. An empty stream hands a zero-length array to the native
        // loader. This method does not close the stream, so callers own it.
        final byte buffer[] = new byte[4096];
        int length;

        while ((length = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        loadSettings(output.toByteArray());
    }

    /**
     * 加载 XML 格式配置信息
     *
     * @param xmlFile XML 格式配置文件
     */
    public static void loadSettingsFromFile(final File xmlFile) throws IOException {
        // try-with-resources closes the file even when loading throws, and the IOException reaches
        // the caller.
        try (final FileInputStream input = new FileInputStream(xmlFile)) {
            loadSettings(input);
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * 初始化 Terminal 环境，如果必要的话，加载默认 XML 格式配置
     */
    public static void initialize(Context context) {
        // The first call sees false and continues. Every later call returns at once, even if the
        // first call had a null context.
        if (initialized.getAndSet(true)) {
            return;
        }

        // A missing or unreadable terminal.xml only prints a stack trace, and initialization goes
        // on to the logger setup.
        if (context != null && !settingsLoaded) {
            final AssetManager assetManager = context.getAssets();

            try (final InputStream inputStream = assetManager.open("terminal.xml")) {
                loadSettings(inputStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Destroys the previous logger's logcat process, if any, before a new logger may replace
        // it.
        if (logger != null) {
            logger.kill();
        }

        if (saveLogs) {
            // TextUtils.isEmpty treats a null or empty logsDir alike and falls back to
            // /sdcard/bmlog.
            logger = new Logger(TextUtils.isEmpty(logsDir) ? "/sdcard/bmlog" : logsDir);
            logger.start();
        }
    }

    public static int powerOnFingerprintScanner() {
        // The last argument is the delay in milliseconds, passed to the native call: 2500 here,
        // 500 for every power-off.
        return controlDevicePower(FINGERPRINT, USB_PORT, "on", 2500);
    }

    public static int powerOffFingerprintScanner() {
        return controlDevicePower(FINGERPRINT, USB_PORT, "off", 500);
    }

    public static int powerOnIDCardReader() {
        return controlDevicePower(IDCARD, USB_PORT, "on", 3000);
    }

    public static int powerOffIDCardReader() {
        return controlDevicePower(IDCARD, USB_PORT, "off", 500);
    }

    public static int powerOnICCardReader() {
        return controlDevicePower(ICCARD, USB_PORT, "on", 1500);
    }

    public static int powerOffICCardReader() {
        return controlDevicePower(ICCARD, USB_PORT, "off", 500);
    }

    public static int powerOnBarcodeScanner() {
        return controlDevicePower(BARCODE, USB_PORT, "on", 1500);
    }

    public static int powerOffBarcodeScanner() {
        return controlDevicePower(BARCODE, USB_PORT, "off", 500);
    }

    public static int powerOnPrinter() {
        return controlDevicePower(PRINTER, USB_PORT, "on", 1000);
    }

    public static int powerOffPrinter() {
        return controlDevicePower(PRINTER, USB_PORT, "off", 500);
    }

    public static int powerOnThermometer() {
        return controlDevicePower(THERMOMETER, USB_PORT, "on", 1000);
    }

    public static int powerOffThermometer() {
        return controlDevicePower(THERMOMETER, USB_PORT, "off", 500);
    }

    /**
     * The relay passes a zero delay for both switching directions.
     */
    public static int relayOn() {
        return controlDevicePower(RELAY, USB_PORT, "on", 0);
    }

    public static int relayOff() {
        return controlDevicePower(RELAY, USB_PORT, "off", 0);
    }

    public static native String getSdkVersion();

    /**
     * Each public wrapper returns this int result unchanged.
     */
    private static native int controlDevicePower(int deviceId, int subId, String op, long delayMillis);

    /**
     * The file name is the date at construction, formatted yyyy-MM-dd, plus ".log", so a logger
     * running past midnight keeps writing to the same file.
     */
    private static class Logger extends Thread {
        private String mLogPath;
        private Process mProcess;
        /**
         * The current process id, matched by the grep filter in run.
         */
        private int mPid = android.os.Process.myPid();

        public Logger(String path) {
            String dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            File fileDir = new File(path);
            File filePath = new File(path, dateFormat + ".log");
            mLogPath = filePath.getAbsolutePath();

            try {
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                // A creation failure is only printed; run still opens the path for appending.
                if (!filePath.exists() && !filePath.createNewFile()) {
                    throw new IOException("Can not create new file: " + filePath.getAbsolutePath());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Does nothing if run has not yet started the shell process.
         */
        public void kill() {
            if (mProcess != null) {
                mProcess.destroy();
                mProcess = null;
            }
        }

        public void run() {
            BufferedReader bufferedReader = null;
            FileOutputStream fileOutputStream = null;

            try {
                // Append mode keeps earlier content when another logger on the same day reuses the
                // file.
                fileOutputStream = new FileOutputStream(mLogPath, true);
                // With -v time, logcat prints the pid in parentheses, possibly space-padded, so
                // grep keeps only lines from this process.
                mProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -b main -v time | grep -e \"( *" + mPid + ")\""});
                bufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);

                String s;
                while ((s = bufferedReader.readLine()) != null) {
                    // Blank lines are skipped, and the newline removed by readLine is added back
                    // before writing.
                    if (s.length() <= 0) {
                        continue;
                    }

                    s += "\n";
                    fileOutputStream.write(s.getBytes());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Runs after the loop ends or an IOException occurs, so the process is destroyed
                // and both streams are closed either way.
                if (mProcess != null) {
                    mProcess.destroy();
                    mProcess = null;
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
