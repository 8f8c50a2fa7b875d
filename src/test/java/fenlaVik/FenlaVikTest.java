package fenlaVik;

import static fenlaVik.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trabajos de AC TV Manager con el programa arrancado por su main. */
class FenlaVikTest {

	static Display display;
	static File dir;

	@BeforeAll
	static void arrancar() throws Exception {
		dir = Files.createTempDirectory("fenlaVik").toFile();
		display = ProgramaFenlaVik.arrancar();
	}

	@AfterAll
	static void cerrar() throws Exception {
		ProgramaFenlaVik.cerrar();
	}

	/** Importa un medio como el arrastre de ficheros y lo deja seleccionado en la tabla superior. */
	static Media importar(String nombre, int segundos) throws Exception {
		String ruta = medio(dir, nombre, segundos).getPath();
		return en(display, () -> {
			int antes = FenlaVik.gui.tablaNoConfigurados.getItemCount();
			FenlaVik.manejadorHerramientas.importarArchivosDnD(new String[] {ruta});
			assertEquals(antes + 1, FenlaVik.gui.tablaNoConfigurados.getItemCount());
			return (Media) FenlaVik.gui.tablaNoConfigurados.getItem(antes).getData();
		});
	}

	static String fecha(LocalDateTime t) { return t.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")); }
	static String hora(LocalDateTime t) { return t.format(DateTimeFormatter.ofPattern("HH:mm:ss")); }

	/** Configura el medio seleccionado como el usuario: selección, fecha, horas, "Asignar a canal" y "Aplicar cambios". */
	static void configurar(Media medio, LocalDateTime inicio, LocalDateTime fin, String... canales) {
		en(display, () -> {
			Table tabla = FenlaVik.gui.tablaNoConfigurados;
			for (int i = 0; i < tabla.getItemCount(); i++)
				if (tabla.getItem(i).getData() == medio) tabla.setSelection(i);
			tabla.notifyListeners(SWT.Selection, new Event());
			FenlaVik.gui.tFecha.setText(fecha(inicio));
			FenlaVik.gui.tHoraInicio.setText(hora(inicio));
			FenlaVik.gui.tHoraFinal.setText(hora(fin));
			return null;
		});
		pulsar(display, FenlaVik.gui.confCanalesDestino);
		for (String canal : canales) {
			esperar("casilla " + canal, 10000, () -> en(display, () -> boton(display, canal)) != null);
			en(display, () -> { boton(display, canal).setSelection(true); return null; });
		}
		pulsar(display, "Aceptar");
		esperar("asignación", 10000, () -> en(display, () -> medio.canalesEmision.size() == canales.length));
		en(display, () -> { FenlaVik.gui.bAplicarCambios.notifyListeners(SWT.Selection, new Event()); return null; });
	}

	static boolean configurado(Media medio) {
		return en(display, () -> {
			for (TableItem fila : FenlaVik.gui.tablaConfigurados.getItems())
				if (fila.getData() == medio) return true;
			return false;
		});
	}

	@Test
	void arrancaConSusTablasYLosCuatroCanales() {
		esperar("texto de canales", 10000, () -> en(display, () -> FenlaVik.gui.tInfoCanales.getText()).contains("ACChannel_rtsp"));
		en(display, () -> {
			assertTrue(FenlaVik.gui.shell_1.isVisible());
			assertFalse(FenlaVik.gui.tablaNoConfigurados.isDisposed());
			assertFalse(FenlaVik.gui.tablaConfigurados.isDisposed());
			String texto = FenlaVik.gui.tInfoCanales.getText();
			for (String canal : new String[] {"ACChannel:", "ACChannel_http:", "ACChannel_rtp:", "ACChannel_rtsp:"})
				assertTrue(texto.contains(canal), texto);
			Rectangle lampara = display.map(FenlaVik.gui.imgLog2.getParent(), FenlaVik.gui.shell_1, FenlaVik.gui.imgLog2.getBounds());
			assertTrue(FenlaVik.gui.shell_1.getClientArea().contains(lampara.x + lampara.width - 1, lampara.y + lampara.height - 1), lampara + " fuera de " + FenlaVik.gui.shell_1.getClientArea());
			return null;
		});
	}

	@Test
	void importarMuestraLoQueDiceFfprobe() throws Exception {
		Media medio = importar("medio con espacio.mp4", 3);
		en(display, () -> {
			TableItem fila = FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getItemCount() - 1);
			assertEquals("0:00:03", fila.getText(2));
			assertEquals("320x240", fila.getText(4));
			assertEquals("aac", fila.getText(7));
			assertEquals("mpeg4", fila.getText(8));
			assertEquals(3, medio.duracionCod);
			assertTrue(new File("thumbnails/" + medio.id + ".jpg").exists());
			return null;
		});
	}

	@Test
	void emiteConVLCYParaLaEmision() throws Exception {
		Media medio = importar("emision.mp4", 120);
		LocalDateTime ahora = LocalDateTime.now();
		configurar(medio, ahora.minusMinutes(1), ahora.plusMinutes(1), "ACChannel");
		assertTrue(configurado(medio));
		FenlaVik.gestorPreferencias.rutaVLC = new File("stubs/vlc").getAbsolutePath();
		en(display, () -> { FenlaVik.gui.bIniciar.notifyListeners(SWT.Selection, new Event()); return null; });
		String pid = en(display, () -> FenlaVik.gestorEmision.PIDinstanciaVLC);
		assertFalse(pid.isEmpty());
		esperar("medio en emisión", 20000, () -> en(display, () -> {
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
		esperar("fin de VLC", 5000, () -> !ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false));
	}

	@Test
	void aplicarCambiosNoDejaFilaSeleccionadaYCadaMedioTieneSuColor() throws Exception {
		LocalDateTime inicio = LocalDateTime.now().plusDays(3).withHour(8).withMinute(0).withSecond(0);
		Media primero = importar("color1.mp4", 2);
		Media segundo = importar("color2.mp4", 2);
		configurar(primero, inicio, inicio.plusMinutes(5), "ACChannel");
		assertTrue(configurado(primero));
		en(display, () -> {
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
		assertNotSame(primero.color, segundo.color);
	}

	@Test
	void ordenarPorColumnaNoDejaOtraFilaSeleccionada() throws Exception {
		LocalDateTime inicio = LocalDateTime.now().plusDays(4).withHour(8).withMinute(0).withSecond(0);
		Media[] medios = {importar("orden1.mp4", 2), importar("orden2.mp4", 2), importar("0orden3.mp4", 2)};
		en(display, () -> {
			Table tabla = FenlaVik.gui.tablaNoConfigurados;
			tabla.setSelection(tabla.getItemCount() - 1);
			tabla.notifyListeners(SWT.Selection, new Event());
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
		LocalDateTime manana = LocalDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0);
		Media[] medios = new Media[3];
		for (int i = 0; i < 3; i++) {
			medios[i] = importar("listado" + i + ".mp4", 2);
			configurar(medios[i], manana.plusMinutes(i), manana.plusMinutes(i + 1), "ACChannel_rtp");
		}
		pulsar(display, FenlaVik.gui.bListadoConfigurados);
		esperar("listado", 10000, () -> en(display, () -> !FenlaVik.gui.shell_listado.isDisposed()));
		ManejadorHerramientas m = FenlaVik.manejadorHerramientas;
		en(display, () -> {
			m.comboPanelListado.setText("ACChannel_rtp");
			m.comboPanelListado.notifyListeners(SWT.Selection, new Event());
			assertEquals(-1, m.tabla.getSelectionIndex());
			m.bDown.notifyListeners(SWT.Selection, new Event());
			m.bPapelera.notifyListeners(SWT.Selection, new Event());
			assertEquals(hora(manana), medios[0].horaInicio);
			assertTrue(medios[0].canalesEmision.contains("ACChannel_rtp"));
			m.tabla.setSelection(0);
			m.bDown.notifyListeners(SWT.Selection, new Event());
			assertEquals(hora(manana), medios[1].horaInicio);
			assertEquals(hora(manana.plusMinutes(1)), medios[0].horaInicio);
			FenlaVik.gui.shell_listado.dispose();
			return null;
		});
	}

	@Test
	void crearCanalConExtensionVacia() {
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
		String salida = vlm.lines().filter(l -> l.startsWith("setup " + medio.id + " output")).findFirst().orElseThrow();
		Matcher dst = Pattern.compile("dst=\"transcode\\{[^\"]*\\}\"").matcher(salida);
		assertTrue(dst.find() && dst.find(), salida);
		assertTrue(salida.contains("name='ACChannel'") && salida.contains("width=640,height=360"), salida);
	}

	@Test
	void sesionGuardadaYAbiertaConservaCanalesYMedios() throws Exception {
		Media medio = importar("sesion.mp4", 2);
		LocalDateTime manana = LocalDateTime.now().plusDays(1).withHour(15).withMinute(0).withSecond(0);
		configurar(medio, manana, manana.plusMinutes(5), "ACChannel_http", "ACChannel_rtsp");
		File sesion = new File(dir, "sesion guardada.acm");
		en(display, () -> {
			Canal c = FenlaVik.gestorCanales.canalArray.get(2);
			c.activadoTrans = true;
			c.codecVideo = "mp2v"; c.bitrateVideo = "800"; c.FPS = "25"; c.actualizarResolucion("640x360");
			c.relacionAspecto = "16:9"; c.codecAudio = "mpga"; c.bitrateAudio = "128"; c.canalesAudio = "2"; c.samplerate = "44100";
			try { Files.writeString(sesion.toPath(), FenlaVik.gestorSesion.redaccionGuardado()); } catch (Exception e) { throw new RuntimeException(e); }
			return null;
		});
		en(display, () -> {
			new Clipboard(display).setContents(new Object[] {sesion.getPath()}, new Transfer[] {TextTransfer.getInstance()});
			return null;
		});
		display.asyncExec(() -> FenlaVik.gestorSesion.abrirSesion());
		pulsar(display, "Sí");
		dormir(2000);
		for (String tecla : new String[] {"ctrl+l", "ctrl+a", "ctrl+v", "Return"}) {
			new ProcessBuilder("xdotool", "key", tecla).start().waitFor();
			dormir(300);
		}
		esperar("sesión abierta", 20000, () -> en(display, () -> FenlaVik.gui.tablaConfigurados.getItemCount() > 0 && FenlaVik.gestorCanales.canalArray.size() > 2));
		en(display, () -> {
			Canal c = FenlaVik.gestorCanales.canalArray.get(2);
			assertTrue(c.activadoTrans);
			assertEquals("640", c.escalaX);
			assertEquals("360", c.escalaY);
			assertEquals("mp2v", c.codecVideo);
			Media abierto = null;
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
	}
}
