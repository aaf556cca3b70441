/*
 * Freehand drawing surface for capturing a signature on white. Touch events build a smoothed Path
 * for the current stroke, and each finished stroke is painted into an offscreen bitmap, which
 * onDraw shows with the live path on top. getImage exposes that bitmap, and containsData reports
 * whether any dragging has happened since the last clear.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView
        extends View
{
    /**
     * Holds all finished strokes; it is created and only ever enlarged in onSizeChanged, and
     * mCanvas draws into it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;

    /**
     * Set only by a move event, so a single tap does not count as signature data.
     */
    boolean hasTouched = false;
    private Paint mPaint;
    private float curX, curY;
    /**
     * Minimum pixel movement on either axis before a new path segment is added, which filters
     * finger jitter.
     */
    private static final int TOUCH_TOLERANCE = 4;
    private static final int STROKE_WIDTH = 10;


    public SignatureView(Context context)
    {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        setFocusable(true);
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // During construction mCanvas is still null, so this only resets the flag; the white fill
        // happens once onSizeChanged creates the bitmap.
        clearSig();
    }

    public void clearSig()
    {
        hasTouched = false;
        if (mCanvas != null)
        {
            mCanvas.drawColor(Color.WHITE);
            mPath.reset();
            invalidate();
        }
    }

    public Bitmap getImage()
    {
        return mBitmap;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Before any bitmap exists the size is treated as 1 by 1, so the first layout always
        // allocates one.
        int curW = mBitmap != null ? mBitmap.getWidth() : 1;
        int curH = mBitmap != null ? mBitmap.getHeight() : 1;
        // The bitmap only grows: for a 300 by 200 bitmap resized to 250 by 200 it returns here,
        // and for 350 by 180 it becomes 350 by 200.
        if (curW >= w && curH >= h)
        {
            return;
        }

        if (curW < w) curW = w;
        if (curH < h) curH = h;

        Bitmap oldBitmap = mBitmap;
        mBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_4444);

        if (mCanvas == null)
        {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(mBitmap);

        // Keeps existing strokes by painting the old bitmap into the top-left of the new white
        // one.
        if (oldBitmap != null && !oldBitmap.isRecycled())
        {
            mCanvas.drawColor(Color.WHITE);
            mCanvas.drawBitmap(oldBitmap, 0, 0, null);
        }
        else
        {
            clearSig();
        }
    }

    protected void onDraw(Canvas canvas)
    {
        // Relies on onSizeChanged having created mBitmap before the first draw.
        if (!mBitmap.isRecycled())
        {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            canvas.drawPath(mPath, mPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void touchDown(float x, float y)
    {
        mPath.reset();
        mPath.moveTo(x, y);

        curX = x;
        curY = y;
        isDragged = false;
    }

    private boolean isDragged = false;

    private void touchMove(float x, float y)
    {
        hasTouched = true;
        float dx = Math.abs(x - curX);
        float dy = Math.abs(y - curY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            // Curves through the previous point to the midpoint: from 10,10 to 20,16 the segment
            // ends at 15,13, which smooths the stroke.
            mPath.quadTo(curX, curY, (x + curX) / 2, (y + curY) / 2);
            curX = x;
            curY = y;
            isDragged = true;
        }
    }

    private void touchUp()
    {
        // A tap with no drag gets a 2-pixel horizontal line so that a dot is still visible.
        if (isDragged) mPath.lineTo(curX, curY);
        else mPath.lineTo(curX+2, curY);

        // Commits the stroke to the bitmap and empties the path, so onDraw stops drawing it as a
        // live stroke.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    public boolean containsData()
    {
        return hasTouched;
    }
}
