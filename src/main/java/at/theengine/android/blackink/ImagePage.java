/*
 * Shows a freehand drawing surface. The activity adds a DrawView to its layout, and the view
 * records each touch gesture as a Path and redraws all of them in black after every touch event.
 * Strokes are kept only in the view's list.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ImagePage extends Activity {
	
	DrawView drawView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imagepage);
		
		drawView = new DrawView(this);
		((LinearLayout) findViewById(R.id.llMain)).addView(drawView);
		
		drawView.requestFocus();
	
	}
	
	public class DrawView extends View implements View.OnTouchListener {
	    /**
	     * One Path per gesture, in drawing order; onDraw paints them all with the shared paint.
	     */
	    private ArrayList<Path> _graphics = new ArrayList<Path>();
	    Paint paint = new Paint();
	    private Path path;
	  
	    public DrawView(Context context) {
			super(context);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
	       
			this.setOnTouchListener(this);
			
	       
			paint.setColor(Color.BLACK);
	       paint.setDither(true);
	       paint.setStyle(Paint.Style.STROKE);
	       paint.setStrokeJoin(Paint.Join.ROUND);
	       paint.setStrokeCap(Paint.Cap.ROUND);
	       paint.setStrokeWidth(3);
	       paint.setAntiAlias(true);
	    }
	  
	    @Override
	    public void onDraw(Canvas canvas) {
	       for (Path path : _graphics) {
	          canvas.drawPath(path, paint);
	       }
	    }
	    
	    @Override
	    public boolean onTouch(View v, MotionEvent event) { 
	       // Starting with a zero-length segment lets a tap without movement still leave a dot,
	       // since the stroke cap is round.
	       if(event.getAction() == MotionEvent.ACTION_DOWN){
	          path = new Path();
	          _graphics.add(path);
	          path.moveTo(event.getX(), event.getY());
	          path.lineTo(event.getX(), event.getY());
	       }
	       else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {     
	          path.lineTo(event.getX(), event.getY());
	          
	       } 
	       else if ( event.getAction() == MotionEvent.ACTION_UP ) {
	          path.lineTo(event.getX(), event.getY());
			   
	       }
	    
	   
	       // Returning true claims the gesture so the MOVE and UP events keep arriving; the DOWN
	       // event that comes before them sets the path field they extend.
	       invalidate();
	       return true;
	    }
	 }
}
