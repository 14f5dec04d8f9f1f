/*
 * Vertical A–Z plus "#" index strip. onDraw splits the height into 27 equal rows and draws each
 * letter centred. onTouchEvent maps the finger's y to a row and reports that letter to the
 * listener on every touch event.
 */
package com.selvovel.www.proj.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条,A-Z,"#"为最后一个
 */
public class SideBar extends View {

	private static final String[] letters = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchLetterChangeListenner listenner;

	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / letters.length;
		// Text size is 70% of a row and the baseline sits at 80% of the row, so each letter stays
		// within its own row.
		paint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			float y = itemHeight * i + itemHeight * 0.8f;
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下、移动、抬起时都把手指所在的字母交给监听
		int index = (int) (event.getY() / getHeight() * letters.length);
		// Example: a height of 540 gives rows of 20, so y = 65 gives index 3, "D". A drag above or
		// below the view gives an index under 0 or over 26, which is clamped to "A" or "#".
		if (index < 0) {
			index = 0;
		}
		if (index > letters.length - 1) {
			index = letters.length - 1;
		}
		if (listenner != null) {
			listenner.onTouchLetterChange(event, letters[index]);
		}
		return true;
	}

	/**
	 * 字母变化监听
	 */
	public interface OnTouchLetterChangeListenner {
		public void onTouchLetterChange(MotionEvent event, String letter);
	}

}
