package fenlaVik;

import static fenlaVik.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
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
}
