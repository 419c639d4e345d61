package syrador.ad.cleantec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (DESede, CBC, PKCS5 padding) for the passwords the app stores: terminal and employee
 * passwords, the web-service password and the settings password. The output is Base64 text
 * (Base64.DEFAULT, so it may end in "\n"). The same text always gives the same ciphertext, so an
 * encrypted password can be looked up with an equality test.
 */
public class TrippleDes {

    private static final String ALGORITMO = "DESede";
    private static final String TRANSFORMACION = "DESede/CBC/PKCS5Padding";

    // Derived once per process: every TrippleDes uses the same key and IV.
    private static javax.crypto.SecretKey clave;
    private static IvParameterSpec iv;

    public TrippleDes() {
    }

    private static synchronized void IniciarClave() throws Exception {
        if (clave != null)
            return;
        // Key and IV are derived from the application id, so they are the same on every start.
        byte[] semilla = MessageDigest.getInstance("SHA-256")
                .digest((BuildConfig.APPLICATION_ID + "#TrippleDes").getBytes(StandardCharsets.UTF_8));
        byte[] bytesClave = new byte[24];
        System.arraycopy(semilla, 0, bytesClave, 0, 24);
        byte[] bytesIv = new byte[8];
        System.arraycopy(semilla, 24, bytesIv, 0, 8);
        clave = SecretKeyFactory.getInstance(ALGORITMO).generateSecret(new DESedeKeySpec(bytesClave));
        iv = new IvParameterSpec(bytesIv);
    }

    public String encrypt(String texto) throws Exception {
        IniciarClave();
        Cipher cipher = Cipher.getInstance(TRANSFORMACION);
        cipher.init(Cipher.ENCRYPT_MODE, clave, iv);
        byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cifrado, Base64.DEFAULT);
    }

    public String decrypt(String textoCifrado) throws Exception {
        IniciarClave();
        Cipher cipher = Cipher.getInstance(TRANSFORMACION);
        cipher.init(Cipher.DECRYPT_MODE, clave, iv);
        byte[] plano = cipher.doFinal(Base64.decode(textoCifrado.trim(), Base64.DEFAULT));
        return new String(plano, StandardCharsets.UTF_8);
    }
}
