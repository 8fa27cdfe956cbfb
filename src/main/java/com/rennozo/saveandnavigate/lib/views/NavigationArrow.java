/*
 * A custom View that draws a filled green arrow, rotated by the angle last passed to
 * applyRotation. Its size follows the parent view: one third of the parent's height and one
 * quarter of its width, and onDraw rebuilds the path when those values change. When the
 * configuration's isNyTree flag is set, the outline becomes a stepped three-tier shape with a
 * narrow trunk, and coloured circles are drawn over it.
 */
package com.rennozo.saveandnavigate.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;

import java.util.ArrayList;
import java.util.List;

public class NavigationArrow extends View{

	

	/**
	 * Default size, used until the parent has a measured size.
	 */
	private int arrowHeight = 150,arrowWidth = 100;
	private Paint greenPaint = new Paint(),bluePaint = new Paint(),yellowPaint = new Paint(),redPaint = new Paint();
	
	List<Path> circles = new ArrayList<Path>();
	private float rotation;
	/**
	 * Outline centred on (0,0) with the tip at y = -arrowHeight/2, so rotation turns the arrow
	 * about its middle.
	 */
	private Path mPath = new Path();
	
	private View parent;
	
	public NavigationArrow(Context context,View parent) {
		super(context);
		this.parent = parent;
		
		greenPaint.setAntiAlias(true);
		greenPaint.setARGB(255, 84, 249, 150);
		greenPaint.setStyle(Paint.Style.FILL);
		
		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setARGB(255, 98, 224, 255);
		
		yellowPaint.setStyle(Paint.Style.FILL);
		yellowPaint.setARGB(255, 246, 255, 98);
		
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setARGB(255, 255, 104, 104);
		
		
		// Builds the path at the default 100x150 size, so a draw before layout still has a shape.
		drawArrow();
	}
	
	
	public void applyRotation(float rotation) {
		this.rotation = rotation;
		// Schedules onDraw so the new angle is shown.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Skips resizing while the parent has no size yet and keeps the previous dimensions.
		if(parent.getHeight() > 0 && parent.getWidth() > 0){
			// Rebuilds only when the derived size changes. For example, a 400x600 parent gives a
			// width of 100 and a height of 200.
			if(arrowHeight != parent.getHeight()/3 || arrowWidth!=parent.getWidth()/4){
				arrowHeight = parent.getHeight()/3;
				arrowWidth = parent.getWidth()/4;
				
				drawArrow();
			}
			
		}
		
		// Centres the arrow horizontally and places it vertically at (parentHeight -
		// arrowHeight/2)/2. For example, a height of 600 with an arrowHeight of 200 gives y = 250.
		canvas.translate(parent.getWidth()/2, (parent.getHeight() - arrowHeight/2)/2);
		// Rotating after the translation turns the arrow about its own centre, not the view's
		// corner.
		canvas.rotate(rotation);
		canvas.drawPath(mPath, greenPaint);
		if(ApplicationCommonConfiguration.getInstance().isNyTree()){
			// Drawn after the path, in the same rotated frame, so the circles sit on top of it.
			drawCircles(canvas);
		}
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Integer division truncates each point. At the default size the plain arrow runs from the tip
	 * (0,-75) to barbs at (-50,15) and (50,15), with a shaft from x = -25 to 25 down to y = 75.
	 */
	private void drawArrow(){
		mPath.reset();
		if(ApplicationCommonConfiguration.getInstance().isNyTree()){
			mPath.moveTo(0,-arrowHeight/2);
			// The tiers widen to 0.3, 0.4 and 0.5 of the width, and the trunk is 0.2 wide. Points
			// run down the left side and back up the right.
			mPath.lineTo(-arrowWidth*3/10,-arrowHeight*3/12);
			mPath.lineTo(-arrowWidth*1/10,-arrowHeight*3/12);
			mPath.lineTo(-arrowWidth*4/10,arrowHeight*1/12);
			mPath.lineTo(-arrowWidth*1/10,arrowHeight*1/12);
			mPath.lineTo(-arrowWidth*5/10,arrowHeight*5/12);
			mPath.lineTo(-arrowWidth*1/10,arrowHeight*5/12);
			mPath.lineTo(-arrowWidth*1/10,arrowHeight*6/12);
			mPath.lineTo(arrowWidth*1/10,arrowHeight*6/12);
			mPath.lineTo(arrowWidth*1/10,arrowHeight*5/12);
			mPath.lineTo(arrowWidth*5/10,arrowHeight*5/12);
			mPath.lineTo(arrowWidth*1/10,arrowHeight*1/12);
			mPath.lineTo(arrowWidth*4/10,arrowHeight*1/12);
			mPath.lineTo(arrowWidth*1/10,-arrowHeight*3/12);
			mPath.lineTo(arrowWidth*3/10,-arrowHeight*3/12);
			
		}else{
			mPath.moveTo(0,-arrowHeight/2);
			mPath.lineTo(-arrowWidth/2,arrowHeight/10);
			mPath.lineTo(-arrowWidth/4,arrowHeight/10);
			mPath.lineTo(-arrowWidth/4,arrowHeight/2);
			mPath.lineTo(arrowWidth/4,arrowHeight/2);
			mPath.lineTo(arrowWidth/4,arrowHeight/10);
			mPath.lineTo(arrowWidth/2,arrowHeight/10);
		}
		// Joins the last point back to the tip.
		mPath.close();
	}
	
	/**
	 * Six circles at fixed fractions of the arrow size, each with radius arrowHeight/15, which is
	 * 10 when the height is 150.
	 */
	private void drawCircles(Canvas canvas) {
		canvas.drawCircle(arrowWidth/4, arrowHeight/4, arrowHeight/15, bluePaint);
		canvas.drawCircle(-arrowWidth/8, arrowHeight/9, arrowHeight/15, redPaint);
		canvas.drawCircle(arrowWidth/10, -arrowHeight/8, arrowHeight/15, redPaint);
		canvas.drawCircle(-arrowWidth/15, -arrowHeight/3, arrowHeight/15, yellowPaint);
		canvas.drawCircle(-arrowWidth/4, arrowHeight/3, arrowHeight/15, bluePaint);
		canvas.drawCircle(arrowWidth/25, arrowHeight/4, arrowHeight/15, yellowPaint);
	}

}
