package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Draws its children into an offscreen bitmap, then erases the four corners outside a rounded
 * rectangle before copying the result to the real canvas.
 */
public class RoundedLinearLayout extends LinearLayout {
    private float cornerRadius;              // 원하는 radius 값 설정
    private Paint maskPaint;                 // 도형을 그리기 위한 변수
    private Paint paint;
    private Bitmap maskBitmap;               // View 모양을 깎기 위한 마스크 변수

    private static final float DEFAULT_CORNER_RADIUS = 16;

    public RoundedLinearLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init (Context context, AttributeSet attrs, int defStyleAttr) {
        // The radius is stored in pixels, not dp. For example, the default 16 dp becomes 32 px at
        // a display density of 2.0.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLEAR wipes destination pixels wherever the mask has coverage, so the mask's opaque
        // corners become transparent holes.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A ViewGroup with the will-not-draw flag can have its draw() bypassed, so this override
        // would never run.
        setWillNotDraw(false);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // background 색을 흰색으로 채워줍니다
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        // 지우기 효과를 넣어줍니다.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 라운드진 도형을 그립니다. 이 부분은 그려진 도형 부분을 "지워" 줄 것입니다.
        RectF rect = new RectF(0, 0, width, height);
        // Afterwards the mask is opaque only in the corner areas outside the rounded rectangle.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return mask;
    }

    @Override
    public void draw(Canvas canvas) {
        // 새로운 레이어에 그림을 그립니다.
        Bitmap layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layerBitmap);
        // Background and children render into layerBitmap rather than the real canvas, so the corner erase
        // touches only this view's pixels.
        super.draw(layerCanvas);

        // The mask is rebuilt when the size changes or after setCornerRadius clears it.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // 새로운 레이어 위에 Mask 비트맵으로 라운드 효과를 적용합니다.
        layerCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        // 이 비트맵을 원래의 캔버스에 그립니다.
        canvas.drawBitmap(layerBitmap, 0, 0, paint);
    }

    /**
     * Takes the radius in dp and converts it with the given context's display metrics.
     */
    public void setCornerRadius(Context context, float cornerRadius) {
        this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics());
        // 새 radius로 마스크를 다시 만들도록 합니다.
        maskBitmap = null;
        invalidate();
    }
}
