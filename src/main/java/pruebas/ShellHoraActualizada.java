/*
 * Opens a 1000 by 400 SWT window whose only child, a canvas, paints a red 100-pixel circle at (0,
 * 50). It draws into an off-screen image and copies that to the screen, then runs the event loop
 * until the window closes.
 */
package pruebas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShellHoraActualizada{
	protected static Display display;
	protected static Shell shell_1;
	private static Canvas canvas;  
	public static void main( String[] args )
	{
		
		display = new Display();
		shell_1 = new Shell( display );
		shell_1.setSize(1000, 400);
		shell_1.setLayout(new FillLayout());
		// NO_BACKGROUND stops the canvas from being cleared before each paint, so the listener
		// must cover every pixel itself, which the full fill of the buffer does.
		canvas = new Canvas(shell_1, SWT.NO_BACKGROUND);
	    canvas.addPaintListener(new PaintListener() {
	    	@Override
	    	public void paintControl(PaintEvent event) {
	    	 
	    	    // Create the off-screen buffer
	    	    final Image image = new Image(shell_1.getDisplay(),
	    	        canvas.getBounds());
	    	 
	    	    // Draw something on off-screen buffer
	    	    final GC gcImage = new GC(image);
	    	    gcImage.setBackground(event.gc.getBackground());
	    	    gcImage.fillRectangle(image.getBounds());
	    	    gcImage.setBackground(shell_1.getDisplay().getSystemColor(
	    	        SWT.COLOR_RED));
	    	    gcImage.fillOval(0, 50, 100, 100);
	    	    
	    	    // Copy off-screen buffer on screen
	    	    event.gc.drawImage(image, 0, 0);
	    	    // SWT does not free a GC or Image on garbage collection, so both are disposed on
	    	    // every paint, the GC first because it draws on the image.
	    	    gcImage.dispose();
	    	    image.dispose();
	    	  }
	    	});
		shell_1.open();
	    canvas.redraw();

		// Dispatch events, sleeping while none are queued, until the window is closed; only then
		// is the display released.
		while( shell_1.isDisposed() == false ) {
		      if( display.readAndDispatch() == false ) {
		        display.sleep();
		      }
		    }
		display.dispose();
	}
}
