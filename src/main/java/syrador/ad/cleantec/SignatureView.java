package syrador.ad.cleantec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Pad on which the user draws a signature with the finger. The drawing is kept as the strokes drawn
 * over an optional loaded image; getSignatureBytes gives it as PNG bytes (black on white) and
 * LoadSignature shows such bytes again.
 */
public class SignatureView extends View {
    private static final float STROKE_WIDTH = 5f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Bitmap cargada = null;
    private boolean conDatos = false;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        setBackgroundColor(Color.WHITE);
    }

    // Hay firma: algún trazo dibujado o una firma cargada
    public boolean ConDatos() {
        return conDatos;
    }

    public void clearSignature() {
        path.reset();
        cargada = null;
        conDatos = false;
        invalidate();
    }

    /**
     * Shows a signature kept as image bytes (as getSignatureBytes gives them). Null or bytes that
     * are no image leave the pad empty.
     */
    public void LoadSignature(byte[] bytes) {
        path.reset();
        cargada = null;
        conDatos = false;
        if (bytes != null && bytes.length > 0) {
            cargada = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            conDatos = cargada != null;
        }
        invalidate();
    }

    /** The pad's content as PNG bytes, the size of the view (or of the loaded image if not laid out). */
    public byte[] getSignatureBytes() {
        int w = getWidth(), h = getHeight();
        if ((w <= 0 || h <= 0) && cargada != null) {
            w = cargada.getWidth();
            h = cargada.getHeight();
        }
        if (w <= 0 || h <= 0) {
            w = 1;
            h = 1;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        dibujar(canvas, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        bmp.recycle();
        return out.toByteArray();
    }

    private void dibujar(Canvas canvas, int w, int h) {
        if (cargada != null)
            canvas.drawBitmap(cargada, null, new Rect(0, 0, w, h), null);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dibujar(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // a tap leaves a dot
                path.lineTo(x + 0.1f, y + 0.1f);
                conDatos = true;
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
