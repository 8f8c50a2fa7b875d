/*
 * Drives the running program end to end from JUnit. The program is started once through its main
 * on its own thread, and every test reaches its widgets through Ui.en, which runs a block on the
 * interface thread and returns its value or rethrows its failure. The helpers build on each other:
 * importar makes a clip with ffmpeg and imports it, configurar selects it, fills date and times,
 * ticks channels in the dialog and applies, and configurado looks for it in the lower table. All
 * tests share one program state, so those that import media use distinct file names, and several
 * put back the channel flags they change.
 */
package fenlaVik;

import static fenlaVik.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trabajos de AC TV Manager con el programa arrancado por su main. */
class FenlaVikTest {

	/**
	 * Display of the program under test, returned by ProgramaFenlaVik.arrancar; SWT allows widget
	 * calls only on the thread that owns it, so every access goes through en or pulsar.
	 */
	static Display display;
	static File dir;

	@BeforeAll
	static void arrancar() throws Exception {
		// Folder for the generated clips and the session file, kept apart from the working
		// directory, where the program's thumbnails are checked.
		dir = Files.createTempDirectory("fenlaVik").toFile();
		// Must be set before arrancar creates the Display, because the font count in the escaleta
		// test reads getDeviceData().objects, which is only filled when tracking was on at
		// creation.
		Device.DEBUG = true; //el Display anota sus recursos vivos
		display = ProgramaFenlaVik.arrancar();
	}

	@AfterAll
	static void cerrar() throws Exception {
		// Sets the exit flag, wakes the interface thread and waits up to twenty seconds for the
		// program's thread to end.
		ProgramaFenlaVik.cerrar();
	}

	/** Importa un medio como el arrastre de ficheros y lo deja seleccionado en la tabla superior. */
	static Media importar(String nombre, int segundos) throws Exception {
		// The clip is generated before entering en, so the seconds ffmpeg takes do not block the
		// interface thread.
		String ruta = medio(dir, nombre, segundos).getPath();
		return en(display, () -> {
			// The count before the import locates the new row by index: the import must add
			// exactly one row at the end, so with 4 rows before, the new media is getItem(4).
			int antes = FenlaVik.gui.tablaNoConfigurados.getItemCount();
			FenlaVik.manejadorHerramientas.importarArchivosDnD(new String[] {ruta});
			assertEquals(antes + 1, FenlaVik.gui.tablaNoConfigurados.getItemCount());
			return (Media) FenlaVik.gui.tablaNoConfigurados.getItem(antes).getData();
		});
	}

	/**
	 * Text forms the date and time fields take; three in the afternoon gives 15:00:00, the form
	 * later compared with horaInicio.
	 */
	static String fecha(LocalDateTime t) { return t.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); }
	static String hora(LocalDateTime t) { return t.format(DateTimeFormatter.ofPattern("HH:mm:ss")); }

	/** Configura el medio seleccionado como el usuario: selección, fecha, horas, "Asignar a canal" y "Aplicar cambios". */
	static void configurar(Media medio, LocalDateTime inicio, LocalDateTime fin, String... canales) {
		en(display, () -> {
			Table tabla = FenlaVik.gui.tablaNoConfigurados;
			// Rows are matched by identity of their data object, since their order can change with
			// sorting and earlier imports.
			for (int i = 0; i < tabla.getItemCount(); i++)
				if (tabla.getItem(i).getData() == medio) tabla.setSelection(i);
			// setSelection fires no event, so Selection is sent by hand to let the program load
			// the media into the form before the fields are overwritten.
			tabla.notifyListeners(SWT.Selection, new Event());
			FenlaVik.gui.tFecha.setText(fecha(inicio));
			FenlaVik.gui.tHoraInicio.setText(hora(inicio));
			FenlaVik.gui.tHoraFinal.setText(hora(fin));
			return null;
		});
		// Pressed asynchronously because the channel dialog runs its own event loop; a synchronous
		// call would block until the dialog closed.
		pulsar(display, FenlaVik.gui.confCanalesDestino);
		for (String canal : canales) {
			// Each checkbox is found by its label and waited for, because the dialog is built
			// later on the interface thread.
			esperar("casilla " + canal, 10000, () -> en(display, () -> boton(display, canal)) != null);
			en(display, () -> { boton(display, canal).setSelection(true); return null; });
		}
		pulsar(display, "Aceptar");
		// Waits until the media holds as many channels as were ticked, which shows Aceptar was
		// handled, before applying.
		esperar("asignación", 10000, () -> en(display, () -> medio.canalesEmision.size() == canales.length));
		en(display, () -> { FenlaVik.gui.bAplicarCambios.notifyListeners(SWT.Selection, new Event()); return null; });
	}

	/** Suelta la fila seleccionada de la tabla superior sobre una fila de la tabla, como al arrastrarla. */
	static void soltar(Table tabla, TableItem fila) {
		try {
			// DNDEvent is not public, so it is built by reflection; DropTargetEvent has a public
			// constructor taking one, which yields a drop event without a real drag.
			Class<?> tipo = Class.forName("org.eclipse.swt.dnd.DNDEvent");
			Constructor<?> crear = tipo.getDeclaredConstructor();
			crear.setAccessible(true);
			Event evento = (Event) crear.newInstance();
			evento.widget = tabla;
			DropTargetEvent suelta = (DropTargetEvent) DropTargetEvent.class.getConstructor(tipo).newInstance(evento);
			suelta.item = fila;
			// The first type of the text transfer is set as the current data type, so listeners
			// treat the drop as text.
			suelta.currentDataType = TextTransfer.getInstance().getSupportedTypes()[0];
			// Listeners are taken from the DropTarget stored under DND.DROP_TARGET_KEY and called
			// directly on the caller's thread, so soltar must run inside en.
			for (DropTargetListener l : ((DropTarget) tabla.getData(DND.DROP_TARGET_KEY)).getDropListeners()) l.drop(suelta);
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	/** Cierra las ventanas abiertas que muestran ese texto y dice cuántas eran. */
	static int cerrarAvisos(String texto) {
		// Only direct Label children of each shell are inspected; callers run it inside en because
		// it reads and disposes widgets.
		int avisos = 0;
		for (Shell s : display.getShells())
			for (Control c : s.getChildren())
				if (c instanceof Label && ((Label) c).getText().contains(texto) && !s.isDisposed()) { s.dispose(); avisos++; }
		return avisos;
	}

	static boolean configurado(Media medio) {
		// Identity comparison means a media reloaded from a session file, a new object, is not
		// found here even with equal fields.
		return en(display, () -> {
			for (TableItem fila : FenlaVik.gui.tablaConfigurados.getItems())
				if (fila.getData() == medio) return true;
			return false;
		});
	}

	@Test
	void arrancaConSusTablasYLosCuatroCanales() {
		// The channel text is filled after start-up, so the test waits for the last channel name
		// before checking all four.
		esperar("texto de canales", 10000, () -> en(display, () -> FenlaVik.gui.tInfoCanales.getText()).contains("ACChannel_rtsp"));
		en(display, () -> {
			assertTrue(FenlaVik.gui.shell_1.isVisible());
			assertFalse(FenlaVik.gui.tablaNoConfigurados.isDisposed());
			assertFalse(FenlaVik.gui.tablaConfigurados.isDisposed());
			String texto = FenlaVik.gui.tInfoCanales.getText();
			for (String canal : new String[] {"ACChannel:", "ACChannel_http:", "ACChannel_rtp:", "ACChannel_rtsp:"})
				assertTrue(texto.contains(canal), texto);
			// map converts imgLog2's bounds from its parent's coordinates to the shell's; with
			// x=10 and width=20 the pixel tested is x=29, the last one the image covers.
			Rectangle lampara = display.map(FenlaVik.gui.imgLog2.getParent(), FenlaVik.gui.shell_1, FenlaVik.gui.imgLog2.getBounds());
			assertTrue(FenlaVik.gui.shell_1.getClientArea().contains(lampara.x + lampara.width - 1, lampara.y + lampara.height - 1), lampara + " fuera de " + FenlaVik.gui.shell_1.getClientArea());
			return null;
		});
	}

	@Test
	void importarMuestraLoQueDiceFfprobe() throws Exception {
		Media medio = importar("medio con espacio.mp4", 3);
		// Run through CompletableFuture so a hang shows up as a timeout from get instead of
		// freezing the test; 30000 lines go to standard error before the single line on standard
		// output.
		CompletableFuture<String> consola = CompletableFuture.supplyAsync(() -> FenlaVik.conectorSoftware.conexionConsola(new String[] {"sh", "-c", "seq 30000 >&2; echo fin"}));
		assertTrue(consola.get(20, TimeUnit.SECONDS).contains("fin")); //mucha salida de error no bloquea la lectura
		en(display, () -> {
			TableItem fila = FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getItemCount() - 1);
			// Columns 2, 4, 7 and 8 must show what the probe reports for the clip Ui.medio makes:
			// 3 seconds, 320x240, aac audio, mpeg4 video.
			assertEquals("0:00:03", fila.getText(2));
			assertEquals("320x240", fila.getText(4));
			assertEquals("aac", fila.getText(7));
			assertEquals("mpeg4", fila.getText(8));
			assertEquals(3, medio.duracionCod);
			// The thumbnail is looked for relative to the working directory, named after the media
			// id.
			assertTrue(new File("thumbnails/" + medio.id + ".jpg").exists());
			return null;
		});
	}

	@Test
	void emiteConVLCYParaLaEmision() throws Exception {
		// A 120-second clip scheduled from one minute ago to one minute ahead is due on air as
		// soon as emission starts.
		Media medio = importar("emision.mp4", 120);
		LocalDateTime ahora = LocalDateTime.now();
		configurar(medio, ahora.minusMinutes(1), ahora.plusMinutes(1), "ACChannel");
		assertTrue(configurado(medio));
		// Set before Iniciar so the launch uses stubs/vlc resolved against the working directory.
		FenlaVik.gestorPreferencias.rutaVLC = new File("stubs/vlc").getAbsolutePath();
		en(display, () -> { FenlaVik.gui.bIniciar.notifyListeners(SWT.Selection, new Event()); return null; });
		// Read right after the synchronous Iniciar, so the handler must have set the PID by the
		// time it returns.
		String pid = en(display, () -> FenlaVik.gestorEmision.PIDinstanciaVLC);
		assertFalse(pid.isEmpty());
		esperar("medio en emisión", 20000, () -> en(display, () -> {
			// Called on each poll to refresh medioEnEmision of channel 0, ACChannel, which must
			// come to name this media's id.
			FenlaVik.gestorEmision.hallarMediosEnEmision();
			return FenlaVik.gestorCanales.canalArray.get(0).medioEnEmision.equals(medio.id);
		}));
		en(display, () -> { FenlaVik.gui.bParar.notifyListeners(SWT.Selection, new Event()); return null; });
		en(display, () -> {
			assertEquals("", FenlaVik.gestorCanales.canalArray.get(0).medioEnEmision);
			assertEquals("Sin emisión", FenlaVik.gui.lLog2.getText());
			assertTrue(FenlaVik.gui.miAbrir.getEnabled());
			return null;
		});
		// ProcessHandle.of is empty once the process is gone, so orElse(false) counts a vanished
		// PID as ended.
		esperar("fin de VLC", 5000, () -> !ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false));
	}

	@Test
	void aplicarCambiosNoDejaFilaSeleccionadaYCadaMedioTieneSuColor() throws Exception {
		// Three days ahead at 08:00:00 keeps the slot in the future whatever time the test runs.
		LocalDateTime inicio = LocalDateTime.now().plusDays(3).withHour(8).withMinute(0).withSecond(0);
		Media primero = importar("color1.mp4", 2);
		Media segundo = importar("color2.mp4", 2);
		configurar(primero, inicio, inicio.plusMinutes(5), "ACChannel");
		assertTrue(configurado(primero));
		en(display, () -> {
			// After Aplicar cambios no row stays selected, so applying new times again must leave
			// the unselected second media untouched, its horaInicio still empty.
			assertEquals(-1, FenlaVik.gui.tablaNoConfigurados.getSelectionIndex());
			FenlaVik.gui.tFecha.setText(fecha(inicio));
			FenlaVik.gui.tHoraInicio.setText(hora(inicio.plusMinutes(10)));
			FenlaVik.gui.tHoraFinal.setText(hora(inicio.plusMinutes(15)));
			FenlaVik.gui.bAplicarCambios.notifyListeners(SWT.Selection, new Event());
			assertEquals("", segundo.horaInicio);
			return null;
		});
		configurar(segundo, inicio.plusMinutes(10), inicio.plusMinutes(15), "ACChannel");
		assertTrue(configurado(segundo));
		// Compared by reference: the two media must not share one colour object.
		assertNotSame(primero.color, segundo.color);
	}

	@Test
	void ordenarPorColumnaNoDejaOtraFilaSeleccionada() throws Exception {
		LocalDateTime inicio = LocalDateTime.now().plusDays(4).withHour(8).withMinute(0).withSecond(0);
		// The third name starts with 0 so that sorting by name changes its place in the table.
		Media[] medios = {importar("orden1.mp4", 2), importar("orden2.mp4", 2), importar("0orden3.mp4", 2)};
		en(display, () -> {
			Table tabla = FenlaVik.gui.tablaNoConfigurados;
			tabla.setSelection(tabla.getItemCount() - 1);
			tabla.notifyListeners(SWT.Selection, new Event());
			// Clicking the name header sorts; afterwards no row is selected and the name field is
			// empty, so applying new times must give none of the three media a start time.
			FenlaVik.gui.tblclmNombre.notifyListeners(SWT.Selection, new Event());
			assertEquals(-1, tabla.getSelectionIndex());
			assertEquals("", FenlaVik.gui.tNombre.getText());
			FenlaVik.gui.tFecha.setText(fecha(inicio));
			FenlaVik.gui.tHoraInicio.setText(hora(inicio));
			FenlaVik.gui.tHoraFinal.setText(hora(inicio.plusMinutes(5)));
			FenlaVik.gui.bAplicarCambios.notifyListeners(SWT.Selection, new Event());
			for (Media medio : medios) assertEquals("", medio.horaInicio);
			return null;
		});
	}

	@Test
	void limpiarQuitaSoloLoCaducadoYEneroSigueVigente() throws Exception {
		Media enero = importar("enero.mp4", 2);
		// January 2 of next year at 10:00 has a smaller month and day than most of today's dates
		// yet lies ahead, so Limpiar must keep it while yesterday's slot goes.
		LocalDateTime eneroSiguiente = LocalDateTime.now().plusYears(1).withMonth(1).withDayOfMonth(2).withHour(10).withMinute(0).withSecond(0);
		configurar(enero, eneroSiguiente, eneroSiguiente.plusMinutes(5), "ACChannel_http");
		Media caducado = importar("caducado.mp4", 2);
		LocalDateTime ayer = LocalDateTime.now().minusDays(1).withHour(10).withMinute(0).withSecond(0);
		configurar(caducado, ayer, ayer.plusMinutes(5), "ACChannel_http");
		assertTrue(configurado(caducado) && configurado(enero));
		en(display, () -> { FenlaVik.gui.bLimpiar.notifyListeners(SWT.Selection, new Event()); return null; });
		assertFalse(configurado(caducado));
		assertTrue(configurado(enero));
		en(display, () -> { FenlaVik.gui.bActualizar.notifyListeners(SWT.Selection, new Event()); return null; });
		assertTrue(configurado(enero));
	}

	@Test
	void listadoSinSeleccionNoMueveYBajarElPrimeroLoCambiaConElSegundo() throws Exception {
		// Tomorrow at noon, three back-to-back one-minute slots on ACChannel_rtp: 12:00-12:01,
		// 12:01-12:02 and 12:02-12:03.
		LocalDateTime manana = LocalDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0);
		Media[] medios = new Media[3];
		for (int i = 0; i < 3; i++) {
			medios[i] = importar("listado" + i + ".mp4", 2);
			configurar(medios[i], manana.plusMinutes(i), manana.plusMinutes(i + 1), "ACChannel_rtp");
		}
		pulsar(display, FenlaVik.gui.bListadoConfigurados);
		// The list window is opened asynchronously because it runs its own loop.
		esperar("listado", 10000, () -> en(display, () -> !FenlaVik.gui.shell_listado.isDisposed()));
		ManejadorHerramientas m = FenlaVik.manejadorHerramientas;
		en(display, () -> {
			// Choosing the channel fills m.tabla; with nothing selected bDown and bPapelera must
			// change nothing, so medios[0] keeps 12:00:00 and its channel.
			m.comboPanelListado.setText("ACChannel_rtp");
			m.comboPanelListado.notifyListeners(SWT.Selection, new Event());
			assertEquals(-1, m.tabla.getSelectionIndex());
			m.bDown.notifyListeners(SWT.Selection, new Event());
			m.bPapelera.notifyListeners(SWT.Selection, new Event());
			assertEquals(hora(manana), medios[0].horaInicio);
			assertTrue(medios[0].canalesEmision.contains("ACChannel_rtp"));
			// With row 0 selected bDown swaps the first two slots: medios[1] takes 12:00:00 and
			// medios[0] 12:01:00.
			m.tabla.setSelection(0);
			m.bDown.notifyListeners(SWT.Selection, new Event());
			assertEquals(hora(manana), medios[1].horaInicio);
			assertEquals(hora(manana.plusMinutes(1)), medios[0].horaInicio);
			// A channel without media is added only for this check and removed below; the list is
			// refreshed before it is chosen, so the table ends up with zero rows.
			FenlaVik.gestorCanales.canalArray.add(new Canal("CanalVacio", "UDP", "239.0.0.9", "7099", "ts", ""));
			m.actualizarTablaListadoDesdeBotonActualizar();
			m.comboPanelListado.setText("CanalVacio");
			m.comboPanelListado.notifyListeners(SWT.Selection, new Event());
			assertEquals(0, m.tabla.getItemCount());
			for (Widget boton : new Widget[] {m.bUp, m.bDown, m.bPapelera}) boton.notifyListeners(SWT.Selection, new Event()); //un canal sin medios no rompe los botones
			FenlaVik.gestorCanales.canalArray.remove(FenlaVik.gestorCanales.canalArray.size() - 1);
			FenlaVik.gui.shell_listado.dispose();
			return null;
		});
	}

	@Test
	void crearCanalConExtensionVacia() {
		// The manager and its creation window are opened by asynchronous presses since each runs
		// its own loop; the creation form is recognised by its Crear button.
		pulsar(display, FenlaVik.gui.bGestionarCanales);
		esperar("gestor de canales", 10000, () -> en(display, () -> FenlaVik.gestorCanales.shell_gc != null && !FenlaVik.gestorCanales.shell_gc.isDisposed()));
		pulsar(display, FenlaVik.gestorCanales.botonMas);
		esperar("ventana de creación", 10000, () -> en(display, () -> boton(display, "Crear") != null));
		en(display, () -> {
			GestorCanales g = FenlaVik.gestorCanales;
			g.tNombre.setText("CanalPrueba");
			g.tIp.setText("127.0.0.1");
			g.tPuerto.setText("7010");
			boton(display, "Crear").notifyListeners(SWT.Selection, new Event());
			// With the extension field left untouched, Crear must still add the channel with an
			// empty extension.
			assertTrue(g.canalArray.stream().anyMatch(c -> c.nombre.equals("CanalPrueba") && c.extension.isEmpty()));
			g.shell_gc.dispose();
			return null;
		});
	}

	@Test
	void elVLMDeUnMedioEnDosCanalesConTranscodingNoCierraElDst() throws Exception {
		Media medio = importar("dos canales.mp4", 2);
		LocalDateTime pasado = LocalDateTime.now().plusDays(2).withHour(9).withMinute(0).withSecond(0);
		configurar(medio, pasado, pasado.plusMinutes(5), "ACChannel", "ACChannel_rtp");
		String vlm = en(display, () -> {
			// Transcoding is switched on for channels 0 to 2, covering both channels of the media,
			// and switched off again before the block returns.
			for (int i = 0; i < 3; i++) {
				Canal c = FenlaVik.gestorCanales.canalArray.get(i);
				c.activadoTrans = true;
				c.codecVideo = "mp2v"; c.bitrateVideo = "800"; c.FPS = "25"; c.actualizarResolucion("640x360");
				c.relacionAspecto = "16:9"; c.codecAudio = "mpga"; c.bitrateAudio = "128"; c.canalesAudio = "2"; c.samplerate = "44100";
			}
			String codigo = FenlaVik.generadorVLM.generarCodigoVLM();
			for (int i = 0; i < 3; i++) FenlaVik.gestorCanales.canalArray.get(i).activadoTrans = false;
			return codigo;
		});
		// Takes the first setup output line for this media; orElseThrow fails the test if there is
		// none.
		String salida = vlm.lines().filter(l -> l.startsWith("setup " + medio.id + " output")).findFirst().orElseThrow();
		// The pattern matches a quoted transcode block with no quote inside, so two finds mean
		// both channel destinations are closed blocks.
		Matcher dst = Pattern.compile("dst=\"transcode\\{[^\"]*\\}\"").matcher(salida);
		assertTrue(dst.find() && dst.find(), salida);
		// actualizarResolucion("640x360") must come out as width=640,height=360.
		assertTrue(salida.contains("name='ACChannel'") && salida.contains("width=640,height=360"), salida);
		// With ACChannel disabled and the media in GestorVoD.arrayVoD, the broadcast and VoD code
		// together must declare it as VoD and still hold two duplicate setup lines; flag and list
		// are put back before returning.
		String sinElPrimero = en(display, () -> {
			Canal primero = FenlaVik.gestorCanales.canalArray.get(0);
			primero.activadoCanal = false;
			GestorVoD.arrayVoD.add(medio);
			String codigo = FenlaVik.generadorVLM.generarCodigoVLM() + FenlaVik.generadorVLM.generarFicheroVLMVoD();
			GestorVoD.arrayVoD.remove(medio);
			primero.activadoCanal = true;
			return codigo;
		});
		assertTrue(sinElPrimero.contains("new " + medio.id + " vod enabled"), sinElPrimero);
		assertEquals(2, sinElPrimero.lines().filter(l -> l.startsWith("setup " + medio.id + " output #duplicate{dst=")).count(), sinElPrimero);
	}

	@Test
	void soltarSobreUnaFilaConInterseccionDejaElMedioComoEstaba() throws Exception {
		// primero takes 08:00-08:05 and segundo 08:05-08:10 on ACChannel, so dropping the third
		// media on primero's row must raise one warning and leave that media without date, times
		// or channels.
		LocalDateTime inicio = LocalDateTime.now().plusDays(5).withHour(8).withMinute(0).withSecond(0);
		Media primero = importar("soltar1.mp4", 2), segundo = importar("soltar2.mp4", 2), suelto = importar("soltar3.mp4", 2);
		configurar(primero, inicio, inicio.plusMinutes(5), "ACChannel");
		configurar(segundo, inicio.plusMinutes(5), inicio.plusMinutes(10), "ACChannel");
		// Runs inside en because soltar calls the drop listeners directly.
		en(display, () -> {
			Table tabla = FenlaVik.gui.tablaNoConfigurados;
			for (int i = 0; i < tabla.getItemCount(); i++)
				if (tabla.getItem(i).getData() == suelto) tabla.setSelection(i);
			for (TableItem fila : FenlaVik.gui.tablaConfigurados.getItems())
				if (fila.getData() == primero) soltar(FenlaVik.gui.tablaConfigurados, fila);
			assertEquals(1, cerrarAvisos("intersectaría"));
			assertEquals("", suelto.fechaEmision);
			assertEquals("", suelto.horaInicio);
			assertEquals("", suelto.horaFinal);
			assertTrue(suelto.canalesEmision.isEmpty());
			return null;
		});
		assertFalse(configurado(suelto));
	}

	@Test
	void pintarLaEscaletaNoDejaFuentesNiFicherosAbiertos() throws Exception {
		pulsar(display, FenlaVik.gui.bEscaleta);
		esperar("escaleta", 10000, () -> en(display, () -> !FenlaVik.gui.shell_escaleta.isDisposed() && FenlaVik.gui.shell_escaleta.isVisible()));
		// Counts paints so each redraw can be waited for; the Font objects tracked by the Display
		// are counted before and after five repaints and must match.
		AtomicInteger pintados = new AtomicInteger();
		Shell escaleta = en(display, () -> FenlaVik.gui.shell_escaleta);
		long fuentes = en(display, () -> {
			escaleta.addPaintListener(e -> pintados.incrementAndGet());
			return List.of(display.getDeviceData().objects).stream().filter(o -> o instanceof Font).count();
		});
		for (int vez = 1; vez <= 5; vez++) {
			en(display, () -> { escaleta.redraw(); return null; });
			// Copy of vez, since the lambda needs an effectively final value.
			int pintado = vez;
			esperar("pintado " + vez, 5000, () -> pintados.get() >= pintado);
		}
		en(display, () -> {
			assertEquals(fuentes, List.of(display.getDeviceData().objects).stream().filter(o -> o instanceof Font).count());
			escaleta.dispose();
			return null;
		});
		// /proc/self/fd lists this process's open descriptors on Linux; one that cannot be read as
		// a link, such as one closed meanwhile, is skipped, and none may point at replicaVLM.txt.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			Path destino = null;
			try { destino = Files.readSymbolicLink(fd.toPath()); } catch (Exception e) { continue; }
			assertFalse(destino.toString().endsWith("replicaVLM.txt"), "abierto: " + destino);
		}
	}

	@Test
	void preferenciasGuardanExtensionesDeCualquierLongitud() throws Exception {
		// The extension field and preferences shell are private in ManejadorMenu, so reflection
		// reaches them; the text uses the printed form of a Java list, and extensions of two to
		// four letters after the dot must all survive.
		en(display, () -> {
			FenlaVik.gui.miConfigurar.notifyListeners(SWT.Selection, new Event());
			try {
				Field campo = ManejadorMenu.class.getDeclaredField("tFiltradoArchivosPorExtension");
				campo.setAccessible(true);
				((Text) campo.get(FenlaVik.manejadorMenu)).setText("[.ts, .mpeg, .avi]");
				campo = ManejadorMenu.class.getDeclaredField("ventanaPreferencias");
				campo.setAccessible(true);
				((Shell) campo.get(FenlaVik.manejadorMenu)).dispose(); //al cerrarse se escriben y se vuelven a leer
			} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
			assertEquals(List.of(".ts", ".mpeg", ".avi"), FenlaVik.gestorPreferencias.extensionesFiltradasExplorador);
			return null;
		});
	}

	@Test
	void sesionGuardadaYAbiertaConservaCanalesYMedios() throws Exception {
		Media medio = importar("sesion.mp4", 2);
		LocalDateTime manana = LocalDateTime.now().plusDays(1).withHour(15).withMinute(0).withSecond(0);
		configurar(medio, manana, manana.plusMinutes(5), "ACChannel_http", "ACChannel_rtsp");
		// The file name has a space, inside the temporary folder.
		File sesion = new File(dir, "sesion guardada.acm");
		en(display, () -> {
			// Transcoding values are set on channel 2 before redaccionGuardado builds the text
			// written to the file.
			Canal c = FenlaVik.gestorCanales.canalArray.get(2);
			c.activadoTrans = true;
			c.codecVideo = "mp2v"; c.bitrateVideo = "800"; c.FPS = "25"; c.actualizarResolucion("640x360");
			c.relacionAspecto = "16:9"; c.codecAudio = "mpga"; c.bitrateAudio = "128"; c.canalesAudio = "2"; c.samplerate = "44100";
			try { Files.writeString(sesion.toPath(), FenlaVik.gestorSesion.redaccionGuardado()); } catch (Exception e) { throw new RuntimeException(e); }
			return null;
		});
		// abrirSesion asks a question and then opens a file dialog, each with its own loop, so it
		// is posted asynchronously and answered from this thread.
		display.asyncExec(() -> FenlaVik.gestorSesion.abrirSesion());
		pulsar(display, "Sí");
		elegirEnElDialogo(sesion.getPath());
		// Loading is recognised by a row in the lower table and more than two channels.
		esperar("sesión abierta", 20000, () -> en(display, () -> FenlaVik.gui.tablaConfigurados.getItemCount() > 0 && FenlaVik.gestorCanales.canalArray.size() > 2));
		en(display, () -> {
			Canal c = FenlaVik.gestorCanales.canalArray.get(2);
			assertTrue(c.activadoTrans);
			// The 640x360 resolution must come back split into escalaX and escalaY.
			assertEquals("640", c.escalaX);
			assertEquals("360", c.escalaY);
			assertEquals("mp2v", c.codecVideo);
			Media abierto = null;
			// Matched by name, not identity, because the rows now come from the reopened session.
			for (TableItem fila : FenlaVik.gui.tablaConfigurados.getItems())
				if (((Media) fila.getData()).nombre.equals("sesion.mp4")) abierto = (Media) fila.getData();
			assertNotNull(abierto);
			assertEquals(fecha(manana), abierto.fechaEmision);
			assertEquals("15:00:00", abierto.horaInicio);
			assertEquals("15:05:00", abierto.horaFinal);
			assertEquals(java.util.List.of("ACChannel_http", "ACChannel_rtsp"), abierto.canalesEmision);
			c.activadoTrans = false;
			return null;
		});
		//La segunda forma de abrir: "No" deja la sesión, "Sí" la abre y avisa del medio que no está
		Files.writeString(sesion.toPath(), Pattern.compile("(\\d+)\nnoConfiguradas:\n").matcher(en(display, () -> FenlaVik.gestorSesion.redaccionGuardado()))
				.replaceFirst(m -> (Integer.parseInt(m.group(1)) + 1) + "\nnoConfiguradas:\nperdido.mp4\n" + dir.getPath() + "/\n1,2,3\n"));
		// The rewritten file adds perdido.mp4 under noConfiguradas and raises the number before
		// that header by one, so 0 becomes 1; that file is never created.
		int filas = en(display, () -> FenlaVik.gui.tablaConfigurados.getItemCount());
		AtomicReference<Boolean> abre = new AtomicReference<>();
		// abrirSesion2 returns whether the session was opened: No must give false and leave the
		// row count unchanged.
		display.asyncExec(() -> abre.set(FenlaVik.gestorSesion.abrirSesion2()));
		pulsar(display, "No");
		esperar("respuesta", 10000, () -> abre.get() != null);
		assertFalse(abre.get());
		assertEquals(filas, en(display, () -> FenlaVik.gui.tablaConfigurados.getItemCount()));
		display.asyncExec(() -> FenlaVik.gestorSesion.abrirSesion2());
		pulsar(display, "Sí");
		elegirEnElDialogo(sesion.getPath());
		// Opening with Sí must warn once with the full missing path and add no rows.
		esperar("aviso del medio perdido", 20000, () -> en(display, () -> cerrarAvisos("No se ha hallado el medio " + dir.getPath() + "/perdido.mp4")) == 1);
		assertEquals(filas, en(display, () -> FenlaVik.gui.tablaConfigurados.getItemCount()));
		//Guardar como en un sitio donde no se puede escribir avisa y no cambia la ruta de guardado
		String ruta = FenlaVik.gestorSesion.rutaGuardado;
		// /proc does not accept new files, so saving there must warn with that path and keep
		// rutaGuardado as it was.
		display.asyncExec(() -> FenlaVik.gestorSesion.guardarSesionComo());
		elegirEnElDialogo("/proc/sesion.acm");
		esperar("aviso de guardado", 20000, () -> en(display, () -> cerrarAvisos("No se pudo guardar la sesión en /proc/sesion.acm")) == 1);
		assertEquals(ruta, FenlaVik.gestorSesion.rutaGuardado);
	}

	/** Escribe la ruta en el diálogo de ficheros de GTK, como el usuario, y lo acepta. */
	static void elegirEnElDialogo(String ruta) throws Exception {
		// The GTK dialog is native and offers no SWT widgets, so the path goes through the
		// clipboard and xdotool keys: ctrl+l opens the location field, ctrl+a selects its text,
		// ctrl+v pastes and Return accepts.
		en(display, () -> {
			new Clipboard(display).setContents(new Object[] {ruta}, new Transfer[] {TextTransfer.getInstance()});
			return null;
		});
		// Gives the dialog time to appear and take focus, since xdotool sends the keys to the
		// focused window.
		dormir(2000);
		for (String tecla : new String[] {"ctrl+l", "ctrl+a", "ctrl+v", "Return"}) {
			new ProcessBuilder("xdotool", "key", tecla).start().waitFor();
			dormir(300);
		}
	}
}
