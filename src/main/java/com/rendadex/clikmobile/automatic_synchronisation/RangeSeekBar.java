package com.rendadex.clikmobile.automatic_synchronisation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that selects a range between an absolute minimum and maximum, e.g.
 * the hours 6 to 18 out of 0 to 24. Values of type T are rounded to T when a thumb is dragged.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	private final T absoluteMinValue, absoluteMaxValue;
	private T selectedMinValue, selectedMaxValue;

	// The thumb being dragged: 1 for the minimum, 2 for the maximum, 0 for none.
	private int pressedThumb = 0;

	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		this.selectedMinValue = absoluteMinValue;
		this.selectedMaxValue = absoluteMaxValue;

		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
	}

	public T getSelectedMinValue() {
		return selectedMinValue;
	}

	public void setSelectedMinValue(T value) {
		selectedMinValue = value;
		invalidate();
	}

	public T getSelectedMaxValue() {
		return selectedMaxValue;
	}

	public void setSelectedMaxValue(T value) {
		selectedMaxValue = value;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(width, (int) (thumbRadius * 3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreY = getHeight() / 2f;

		// Whole track
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(thumbRadius, centreY - lineHeight / 2, getWidth() - thumbRadius, centreY + lineHeight / 2, paint);

		// Selected range
		float minX = valueToScreen(selectedMinValue);
		float maxX = valueToScreen(selectedMaxValue);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawRect(minX, centreY - lineHeight / 2, maxX, centreY + lineHeight / 2, paint);

		// Thumbs
		canvas.drawCircle(minX, centreY, thumbRadius, paint);
		canvas.drawCircle(maxX, centreY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is taken; when both are on one spot the side of the touch decides.
				float minX = valueToScreen(selectedMinValue);
				float maxX = valueToScreen(selectedMaxValue);
				if (Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX)) {
					pressedThumb = 1;
				} else {
					pressedThumb = 2;
				}
				setPressed(true);
				trackTouch(x);
				return true;

			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					trackTouch(x);
				}
				return true;

			case MotionEvent.ACTION_UP:
				if (pressedThumb != 0) {
					trackTouch(x);
					pressedThumb = 0;
					setPressed(false);
					if (listener != null) {
						listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
					}
				}
				return true;

			case MotionEvent.ACTION_CANCEL:
				pressedThumb = 0;
				setPressed(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the pressed thumb to x. The minimum thumb never passes the maximum one, nor the other
	 * way round.
	 */
	private void trackTouch(float x) {
		T value = screenToValue(x);
		if (pressedThumb == 1) {
			selectedMinValue = value.doubleValue() > selectedMaxValue.doubleValue() ? selectedMaxValue : value;
		} else {
			selectedMaxValue = value.doubleValue() < selectedMinValue.doubleValue() ? selectedMinValue : value;
		}
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, selectedMinValue, selectedMaxValue);
		}
	}

	private float valueToScreen(T value) {
		double min = absoluteMinValue.doubleValue();
		double max = absoluteMaxValue.doubleValue();
		double normalized = (value.doubleValue() - min) / (max - min);
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private T screenToValue(float x) {
		double normalized = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
		normalized = Math.min(1, Math.max(0, normalized));
		double min = absoluteMinValue.doubleValue();
		double max = absoluteMaxValue.doubleValue();
		return toType(min + normalized * (max - min));
	}

	/**
	 * Turns a double back into the number type the bar was built with. Whole number types are
	 * rounded.
	 */
	@SuppressWarnings("unchecked")
	private T toType(double value) {
		Number result;
		if (absoluteMinValue instanceof Integer) {
			result = (int) Math.round(value);
		} else if (absoluteMinValue instanceof Long) {
			result = Math.round(value);
		} else if (absoluteMinValue instanceof Float) {
			result = (float) value;
		} else {
			result = value;
		}
		return (T) result;
	}

	/**
	 * Callbacks for the selected range: onProgressChanged while a thumb is dragged,
	 * onRangeSeekBarValuesChanged when it is let go.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

		void onProgressChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
