/*
 * A Button whose label is drawn turned 180 degrees about its centre; both constructors only pass
 * through to Button.
 */
package com.lemon.quiztebaklaguku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class FlipButton extends Button {
	
	public FlipButton(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	
	public FlipButton(Context context) {
		super(context);
	}

	// Draws the button upside down, rotated around its center
	@Override
	protected void onDraw(Canvas canvas) {
		// Saving first and restoring after super.onDraw keeps the rotation from affecting anything
		// drawn later on the same canvas.
		canvas.save();
		float rY = this.getHeight() / 2f;
	    float rX = this.getWidth() / 2f;
	    canvas.rotate(180, rX, rY);
		
		super.onDraw(canvas);
		canvas.restore();
	}
	

}
