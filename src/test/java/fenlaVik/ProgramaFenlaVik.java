package fenlaVik;

import org.eclipse.swt.widgets.Display;

/** Arranca FenlaVik por su main en un hilo propio (que pasa a ser el hilo de la interfaz) y lo cierra por su salida. */
public class ProgramaFenlaVik {

	static Thread hilo;

	static Display arrancar() {
		hilo = new Thread(() -> FenlaVik.main(new String[0]));
		hilo.start();
		// main sets both fields while starting, and gui.display is only read once they are set.
		Ui.esperar("arranque", 30000, () -> FenlaVik.monitorizador != null && FenlaVik.gui != null);
		return FenlaVik.gui.display;
	}

	static void cerrar() throws InterruptedException {
		// The flag is set first, then the Display is woken so a loop sleeping in the event loop
		// sees it.
		FenlaVik.forzarSalida = true;
		if (!FenlaVik.gui.display.isDisposed()) FenlaVik.gui.display.wake();
		hilo.join(20000);
	}
}
