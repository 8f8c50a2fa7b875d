/*
 * Starts ShellHoraActualizada through its main on its own thread, waits for its window and forces
 * paints of its canvas, checking that the interface thread survives and that no Image or GC stays
 * tracked by the Display; disposing the shell then lets main return.
 */
package pruebas;

import static fenlaVik.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.junit.jupiter.api.Test;

class ShellHoraActualizadaTest {

	@Test
	void dibujaElCirculoSinRomperElHiloDeLaInterfaz() throws Exception {
		// Set before main creates the Display, since resources are only recorded when tracking was
		// on at creation.
		Device.DEBUG = true; //el Display anota sus recursos vivos
		Thread hilo = new Thread(() -> ShellHoraActualizada.main(new String[0]));
		hilo.start();
		esperar("ventana", 30000, () -> ShellHoraActualizada.shell_1 != null);
		AtomicBoolean pintado = new AtomicBoolean();
		Canvas canvas = en(ShellHoraActualizada.display, () -> {
			Canvas c = (Canvas) ShellHoraActualizada.shell_1.getChildren()[0];
			c.addPaintListener(e -> pintado.set(true));
			c.redraw();
			return c;
		});
		esperar("pintado", 10000, pintado::get);
		// The pause lets a failure during the first paint end the thread before isAlive is
		// checked.
		dormir(300);
		assertTrue(hilo.isAlive());
		en(ShellHoraActualizada.display, () -> {
			assertTrue(canvas.getBounds().width > 0 && canvas.getBounds().height > 0);
			// update paints each redraw at once, so all five paints finish before the tracked
			// resources are listed.
			for (int vez = 0; vez < 5; vez++) { canvas.redraw(); canvas.update(); }
			for (Object recurso : ShellHoraActualizada.display.getDeviceData().objects)
				assertFalse(recurso instanceof Image || recurso instanceof GC, "cada pintado libera su imagen: " + recurso);
			ShellHoraActualizada.shell_1.dispose();
			return null;
		});
		hilo.join(10000);
	}
}
