/*
 * A SeekBar laid out and drawn a quarter turn round so it runs from bottom to top. onMeasure and
 * onSizeChanged hand the superclass swapped width and height, and onDraw rotates the canvas by -90
 * degrees and shifts it back into view. Touches are turned into progress here, and the listener is
 * kept in a field so the start and stop tracking calls can be made by hand.
 */
package com.pelvolio.shakemusicplayerfree.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar vertical: el máximo arriba y el mínimo abajo.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/** Mueve el valor y vuelve a ubicar el pulgar. */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) listener.onStartTrackingTouch(this);
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Without a break, ACTION_DOWN falls through and sets the progress too; for example,
			// with max 100, height 200 and y 50 the result is 100 - 25 = 75, so the top edge is
			// the maximum.
			setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
