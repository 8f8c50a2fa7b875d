package fenlaVik;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Ayudas de las pruebas: hablan con el hilo de la interfaz del programa en marcha y generan medios con ffmpeg. */
public class Ui {

	public static void esperar(String que, long ms, BooleanSupplier condicion) {
		// The condition is checked at least once, then every 100 ms until it holds or the deadline
		// passes.
		long limite = System.currentTimeMillis() + ms;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > limite) throw new AssertionError("No llegó: " + que);
			dormir(100);
		}
	}

	public static void dormir(long ms) {
		// An interrupt is rethrown unchecked so callers need no throws clause.
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	public static <T> T en(Display display, Supplier<T> accion) {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Throwable> fallo = new AtomicReference<>();
		// syncExec blocks until the action has run on the UI thread. Anything it throws is caught
		// there and rethrown on the calling thread.
		display.syncExec(() -> {
			try { r.set(accion.get()); } catch (Throwable t) { fallo.set(t); }
		});
		// Errors, including failed assertions, are rethrown as they are, so JUnit reports them as
		// test failures.
		if (fallo.get() instanceof Error) throw (Error) fallo.get();
		if (fallo.get() != null) throw new RuntimeException(fallo.get());
		return r.get();
	}

	/** Pulsa el widget como lo haría el usuario, sin esperar: los diálogos del programa abren su propio bucle. */
	public static void pulsar(Display display, Widget w) {
		display.asyncExec(() -> w.notifyListeners(SWT.Selection, new Event()));
	}

	/** Busca en las ventanas abiertas un botón con ese texto y lo pulsa. */
	public static void pulsar(Display display, String texto) {
		esperar("botón " + texto, 10000, () -> en(display, () -> boton(display, texto)) != null);
		// The button is looked up again because it may have been replaced since the wait.
		pulsar(display, en(display, () -> boton(display, texto)));
	}

	public static Button boton(Display display, String texto) {
		for (Shell s : display.getShells()) {
			Button b = buscar(s, texto);
			if (b != null) return b;
		}
		return null;
	}

	private static Button buscar(Composite c, String texto) {
		for (Control h : c.getChildren()) {
			// Depth first, so the first match in shell and child order wins.
			if (h instanceof Button && !h.isDisposed() && texto.equals(((Button) h).getText())) return (Button) h;
			if (h instanceof Composite) {
				Button b = buscar((Composite) h, texto);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Genera un vídeo de prueba con ffmpeg (imagen y sonido sintéticos). */
	public static File medio(File dir, String nombre, int segundos) throws Exception {
		File f = new File(dir, nombre);
		// -y overwrites an existing file with the same name.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + segundos,
				"-f", "lavfi", "-i", "sine=duration=" + segundos, "-c:v", "mpeg4", "-c:a", "aac", f.getPath()).inheritIO().start();
		if (p.waitFor() != 0) throw new AssertionError("ffmpeg falló");
		return f;
	}
}
