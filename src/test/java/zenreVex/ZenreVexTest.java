/*
 * Starts ZenreVex through its main with the vlc property set to stubs/vlc, presses its buttons on
 * the interface thread and checks the results through VLC's telnet interface: start, sixty
 * refreshes, two row selections and stop. estado turns any failed telnet call into an empty
 * string, so the waits retry until their time runs out.
 */
package zenreVex;

import static fenlaVik.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/** Trabajos de Chas Client con el programa arrancado por su main y el VLC real. */
class ZenreVexTest {

	static String estado(String comando) {
		try { return ZenreVex.conectorSoftware.conexionTelnet(comando); } catch (Exception e) { return ""; }
	}

	@Test
	void iniciaActualizaSeleccionaYParaVLC() throws Exception {
		System.setProperty("vlc", new File("stubs/vlc").getAbsolutePath());
		Thread hilo = new Thread(() -> ZenreVex.main(new String[0]));
		hilo.start();
		esperar("arranque", 30000, () -> ZenreVex.gui != null);
		Display display = ZenreVex.gui.display;
		GUI gui = ZenreVex.gui;
		en(display, () -> { gui.bIniciarVLC.notifyListeners(SWT.Selection, new Event()); return null; });
		// Read right after the synchronous press, so Iniciar must have set the PID by then.
		String pid = ZenreVex.gestorRecepcion.PIDinstanciaVLC;
		assertFalse(pid.isEmpty());
		esperar("telnet de VLC", 20000, () -> estado("status").contains("state"));
		for (int vez = 0; vez < 60; vez++) { //VLC pierde a veces la salida de telnet: cada Actualizar debe relacionar las filas con la lista
			en(display, () -> { gui.bActualizarVLC.notifyListeners(SWT.Selection, new Event()); return null; });
			Object numero = en(display, () -> gui.tabla.getItem(2).getData());
			// The leading space keeps a number such as 4 from matching inside 14.
			esperar("fila 2 como " + numero, 5000, () -> estado("playlist").contains(" " + numero + " - udp://:2651"));
		}
		for (int fila : new int[] {0, 2}) {
			String fuente = en(display, () -> {
				gui.tabla.setSelection(fila);
				gui.tabla.notifyListeners(SWT.Selection, new Event());
				return gui.tabla.getItem(fila).getText(2);
			});
			// Selecting a row must make VLC report new input for the source shown in column 2.
			esperar("reproduce " + fuente, 10000, () -> estado("status").contains("new input: " + fuente));
		}
		en(display, () -> { gui.bPararVLC.notifyListeners(SWT.Selection, new Event()); return null; });
		// An empty ProcessHandle.of counts as ended, like a dead process.
		esperar("fin de VLC", 5000, () -> !ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false));
		// Disposing the main shell lets main return; join waits up to ten seconds.
		en(display, () -> { gui.shell_1.dispose(); return null; });
		hilo.join(10000);
	}
}
