package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Drawing a signature, keeping it as bytes and showing it again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

    private static void toque(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, accion, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static SignatureView pad() {
        SignatureView firma = new SignatureView(RuntimeEnvironment.getApplication());
        firma.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        firma.layout(0, 0, 200, 100);
        return firma;
    }

    private static boolean oscuro(int pixel) {
        return Color.red(pixel) < 128 && Color.green(pixel) < 128 && Color.blue(pixel) < 128;
    }

    @Test
    public void firmaDibujadaGuardadaYCargada() {
        SignatureView firma = pad();
        assertFalse(firma.ConDatos());

        toque(firma, MotionEvent.ACTION_DOWN, 20, 50);
        toque(firma, MotionEvent.ACTION_MOVE, 100, 50);
        toque(firma, MotionEvent.ACTION_UP, 180, 50);
        assertTrue(firma.ConDatos());

        byte[] bytes = firma.getSignatureBytes();
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bmp);
        assertEquals(200, bmp.getWidth());
        assertEquals(100, bmp.getHeight());
        assertTrue(oscuro(bmp.getPixel(100, 50)));   // on the stroke
        assertFalse(oscuro(bmp.getPixel(100, 10)));  // white paper

        firma.clearSignature();
        assertFalse(firma.ConDatos());
        Bitmap vacia = BitmapFactory.decodeByteArray(firma.getSignatureBytes(), 0, firma.getSignatureBytes().length);
        assertFalse(oscuro(vacia.getPixel(100, 50)));

        // the kept bytes shown again on another pad give the same drawing
        SignatureView otra = pad();
        otra.LoadSignature(bytes);
        assertTrue(otra.ConDatos());
        byte[] copia = otra.getSignatureBytes();
        Bitmap bmp2 = BitmapFactory.decodeByteArray(copia, 0, copia.length);
        assertTrue(oscuro(bmp2.getPixel(100, 50)));
        assertFalse(oscuro(bmp2.getPixel(100, 10)));
    }
}
