/*
 * Paints a weekly broadcast schedule on an SWT shell and answers mouse hover and double-click on
 * it. On each paint, dibujar draws a grid of seven day rows by six four-hour columns. It then
 * reads ./files/replicaVLM.txt, takes the id from each "new … broadcast" line, and draws the
 * matching Media from FenlaVik.gui.tablaConfigurados as coloured boxes in its day's row. Each box
 * is stored in the Media's limites_1/limites_2, which the mouse handlers hit-test, so they only
 * see what the last paint placed. calcularFecha supplies neighbouring dates, and
 * dibujarLineaTiempoActual overlays a red current-time line.
 */
package fenlaVik;

import java.awt.MouseInfo;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Serves as the paint listener and the mouse listener, so the hit rectangles written while
 * painting are the same ones the mouse handlers read back from each Media.
 */
public class GestorDibujo implements PaintListener, MouseTrackListener,
		MouseListener {
	/**
	 * Holds a GC only while dibujarLineaTiempoActual draws one line; it is disposed right after,
	 * so it does not stay valid between calls.
	 */
	private GC gc_linea;
	/**
	 * Channel chosen by the last dibujar call; it keeps its previous value when no channel in
	 * canalArray matches the combo text.
	 */
	Canal canal;

	@Override
	public void paintControl(PaintEvent e) {

		dibujar(e);

	}

	/**
	 * Layout used throughout: a 100 px header band at the top and a 35 px left margin. The rest is
	 * split into seven rows of (height-100)/7 and seven columns of (width-35)/7. The first column
	 * holds the date labels and the other six span 24 hours. Worked example: width 735 and height
	 * 800 give 100 px columns starting at x=35 and 100 px rows starting at y=100.
	 */
	protected void dibujar(PaintEvent e) {
		// The event source is cast to Shell, so this listener must only be registered on a Shell.
		Point tamanioVentana = ((Shell) e.getSource()).getSize();
		// Width and height are the shell's outer size minus fixed 16 and 38 px, and every
		// coordinate below is derived from these two values.
		int width = tamanioVentana.x - 16;
		int height = tamanioVentana.y - 38;

		// Líneas horizontales
		e.gc.setAlpha(220);
		e.gc.setLineWidth(1);
		e.gc.setLineStyle(SWT.LINE_DASH);
		e.gc.setForeground(FenlaVik.gui.display
				.getSystemColor(SWT.COLOR_GRAY));
		// Draws row borders 0 to 6: row k starts at k*(height-100)/7+100. The bottom border of the
		// last row is not drawn.
		e.gc.drawLine(0, 0 * (height - 100) / 7 + 100, width, 0
				* (height - 100) / 7 + 100);
		e.gc.drawLine(0, (height - 100) / 7 + 100, width, (height - 100) / 7
				+ 100);
		e.gc.drawLine(0, 2 * (height - 100) / 7 + 100, width,
				2 * (height - 100) / 7 + 100);
		e.gc.drawLine(0, 3 * (height - 100) / 7 + 100, width,
				3 * (height - 100) / 7 + 100);
		e.gc.drawLine(0, 4 * (height - 100) / 7 + 100, width,
				4 * (height - 100) / 7 + 100);
		e.gc.drawLine(0, 5 * (height - 100) / 7 + 100, width,
				5 * (height - 100) / 7 + 100);
		e.gc.drawLine(0, 6 * (height - 100) / 7 + 100, width,
				6 * (height - 100) / 7 + 100);

		// Líneas verticales
		e.gc.setAlpha(80);
		e.gc.setLineWidth(1);
		e.gc.setLineStyle(SWT.LINE_DASH);
		e.gc.setForeground(FenlaVik.gui.display
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		// Draws column borders 1 to 6 at k*(width-35)/7+35. With width 735 these fall at x=135,
		// 235, …, 635, which are also the anchors for the hour labels below.
		e.gc.drawLine((width - 35) / 7 + 35, 0, (width - 35) / 7 + 35, height);
		e.gc.drawLine(2 * (width - 35) / 7 + 35, 0, 2 * (width - 35) / 7 + 35,
				height);
		e.gc.drawLine(3 * (width - 35) / 7 + 35, 0, 3 * (width - 35) / 7 + 35,
				height);
		e.gc.drawLine(4 * (width - 35) / 7 + 35, 0, 4 * (width - 35) / 7 + 35,
				height);
		e.gc.drawLine(5 * (width - 35) / 7 + 35, 0, 5 * (width - 35) / 7 + 35,
				height);
		e.gc.drawLine(6 * (width - 35) / 7 + 35, 0, 6 * (width - 35) / 7 + 35,
				height);

		// Subdivisión barras
		e.gc.setAlpha(50);
		// Half-column lines mark the two-hour points. They start at y=100 so they do not cross the
		// header band with the hour labels.
		e.gc.drawLine((width - 35) / 7 + (width - 35) / 14 + 35, 100, (width
				- 35)
				/ 7
				+ (width - 35) / 14 + 35, height);
		e.gc.drawLine(2 * (width - 35) / 7 + (width - 35) / 14 + 35, 100,
				2 * (width - 35) / 7 + (width - 35) / 14 + 35, height);
		e.gc.drawLine(3 * (width - 35) / 7 + (width - 35) / 14 + 35, 100,
				3 * (width - 35) / 7 + (width - 35) / 14 + 35, height);
		e.gc.drawLine(4 * (width - 35) / 7 + (width - 35) / 14 + 35, 100,
				4 * (width - 35) / 7 + (width - 35) / 14 + 35, height);
		e.gc.drawLine(5 * (width - 35) / 7 + (width - 35) / 14 + 35, 100,
				5 * (width - 35) / 7 + (width - 35) / 14 + 35, height);
		e.gc.drawLine(6 * (width - 35) / 7 + (width - 35) / 14 + 35, 100,
				6 * (width - 35) / 7 + (width - 35) / 14 + 35, height);

		// Horas cabecera
		int tamFuente = 12;
		// A new font is created on each paint and disposed a few lines later, because SWT fonts
		// hold system resources that are not released automatically.
		Font fuente = new Font(FenlaVik.gui.display, "Arial", tamFuente,
				SWT.BOLD);
		e.gc.setFont(fuente);
		e.gc.setAlpha(255);
		// Each label is shifted left by the font size so that it sits roughly centred on its
		// column border. 00:00 is on the border where the 24-hour area begins.
		e.gc.drawText("00:00 ", (width - 35) / 7 + 35 - tamFuente, 70);
		e.gc.drawText("04:00 ", 2 * (width - 35) / 7 + 35 - tamFuente, 70);
		e.gc.drawText("08:00 ", 3 * (width - 35) / 7 + 35 - tamFuente, 70);
		e.gc.drawText("12:00 ", 4 * (width - 35) / 7 + 35 - tamFuente, 70);
		e.gc.drawText("16:00 ", 5 * (width - 35) / 7 + 35 - tamFuente, 70);
		e.gc.drawText("20:00 ", 6 * (width - 35) / 7 + 35 - tamFuente, 70);
		// The GC is cleared of the font before the font is disposed, so the GC never draws with a
		// disposed font.
		e.gc.setFont(null); //las fechas vuelven a la fuente por defecto
		fuente.dispose();

		// Extracción y parseo de la BdD de medios
		// El objetivo es recorrer la BdD y comparar cada ID con aquellos que estén en tablaConfigurados
		// e ir dibujándolos según su FechaEmision, el inicio en y el fin en x.
		File file = new File("./files/replicaVLM.txt");
		try (BufferedReader entrada = new BufferedReader(new FileReader(file))) { //se cierra también al salir por un canal desactivado

			// Se van leyendo líneas y se filtran los 'broadcast'
			Pattern pattern = Pattern.compile("new.+broadcast");
			Matcher encaja;
			// The calendar month is zero-based, so 1 is added to get the 1–12 month used in the
			// dd/mm/yyyy strings that Media.fechaEmision is compared with.
			int dia = FenlaVik.gui.calendario.getDay();
			int mes = FenlaVik.gui.calendario.getMonth() + 1;
			int anio = FenlaVik.gui.calendario.getYear();
			String dia_string = "" + dia;
			String mes_string = "" + mes;
			if (mes < 10)
				mes_string = ("0" + mes);
			if (dia < 10)
				dia_string = ("0" + dia);
			String fecha = dia_string + "/" + mes_string + "/" + anio;
			// Eight dates: index 4 is the selected day, shown in the middle row 3, and indices 1–7
			// are rows 0–6. Index 0 is the day before the first row, kept only for broadcasts that
			// run past midnight into row 0.
			String[] fechaArray = new String[8];

			fechaArray[4] = fecha;
			// Each neighbour is derived from the previous one, one day at a time, because
			// calcularFecha only steps by ±1. Example: 01/03/2024 gives 29/02/2024, then
			// 28/02/2024.
			fechaArray[3] = calcularFecha(fechaArray[4], -1);
			fechaArray[2] = calcularFecha(fechaArray[3], -1);
			fechaArray[1] = calcularFecha(fechaArray[2], -1);
			fechaArray[0] = calcularFecha(fechaArray[1], -1);
			fechaArray[5] = calcularFecha(fechaArray[4], 1);
			fechaArray[6] = calcularFecha(fechaArray[5], 1);
			fechaArray[7] = calcularFecha(fechaArray[6], 1);
			
			e.gc.setAlpha(255);
			// Date labels are drawn at x=20 and vertically centred in their row: the row top plus
			// half a row, minus 6 px. Example: height 800 puts the first label at y=144.
			e.gc.drawText(fechaArray[1], 20, 0 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[2], 20, 1 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[3], 20, 2 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[4], 20, 3 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[5], 20, 4 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[6], 20, 5 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			e.gc.drawText(fechaArray[7], 20, 6 * (height - 100) / 7 + 100
					+ (height - 100) / 14 - 6);
			// Every box below is drawn with this alpha, just under fully opaque.
			e.gc.setAlpha(225);

			// ready() reports whether more input can be read without blocking, and for a plain
			// file this is true until the end is reached.
			while (entrada.ready()) {
				String linea = entrada.readLine();
				encaja = pattern.matcher(linea);
				// The pattern is greedy, so the match runs from the first "new" to the last
				// "broadcast" on the line.
				if (encaja.find()) {
					// Se ha encontrado una cadena 'broadcast', se extrae el
					// ID que después tendrá que ser comprobado para ver si está
					// en tablaConfigurados y dibujarlo
					String id_medio = encaja.group();
					// Strips the 4-character "new " prefix and the 10-character " broadcast"
					// suffix. Example: "new abc broadcast" leaves "abc".
					id_medio = id_medio.substring(4, id_medio.length() - 10);
					// Se dibuja
					String canalABuscar = FenlaVik.gui.comboCanalEscaleta
							.getText();
					// Resolves the channel for every matching line. If several channels share the
					// name, the last one in the list wins.
					for (int n = 0; n < FenlaVik.gestorCanales.canalArray.size(); n++) {
						if (FenlaVik.gestorCanales.canalArray.get(n).nombre.equals(canalABuscar))
							canal = FenlaVik.gestorCanales.canalArray.get(n);
					}
					// An inactive channel ends the whole paint at the first broadcast line. The
					// grid and dates are already drawn, but no boxes are.
					if (canal.activadoCanal == false)
						return;
					// Scans every configured Media for each broadcast id, so one id can draw
					// several Media if more than one has that id and lists the channel.
					for (int i = 0; i < FenlaVik.gui.tablaConfigurados
							.getItemCount(); i++) {
						Media medio = (Media) FenlaVik.gui.tablaConfigurados
								.getItem(i).getData();
						// The single & evaluates both sides. A Media is drawn only if its id
						// matches and its emission channels include the selected channel name.
						if (medio.id.equals(id_medio)
								& (medio.canalesEmision.contains(canalABuscar))) {
							// Maps seconds since midnight onto the six-column day area. For width
							// 735 the area spans 600 px from x=135, so 43200 s (noon) maps to
							// 135+300=435, which is exactly the 12:00 border.
							long inicioEmision = (medio.horaInicioCod * (width - (width - 35) / 7 - 35)) / 86400
									+ (1 * (width - 35) / 7) + 35;
							// Same scale for the duration. For example, 7200 s on a 600 px area
							// gives a 50 px wide box.
							long anchoCuadro = (medio.duracionEmisionCod * (width - (width - 35) / 7 - 35)) / 86400;
							int altoCuadro = (height - 100) / 7;
							// fechaArray[4] variable con la cadena de la fecha seleccionada en el calendario
							if (medio.fechaEmision.equals(fechaArray[4].toString())) {
								// A positive end-minus-start fits within one day. Zero or
								// negative, for example 23:00 to 01:00, is treated as crossing
								// midnight and is drawn in two pieces.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									// Stores the drawn box for the hover and double-click hit
									// tests. Only one pair of rectangles is kept per Media, so the
									// last box drawn for it wins.
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									// An empty second rectangle clears any split piece left from
									// an earlier paint, so that piece no longer matches mouse hit
									// tests.
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {

									// First piece of a midnight-crossing broadcast: from its start
									// to the right edge of the same row.
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									// Second piece: from the start of the day area in the next
									// row, with a width scaled from horaFinalCod. Example: 3600 s
									// on 600 px gives 25 px.
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											4 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											4 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											3 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											4 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[3] variable con la cadena de la
							// fecha seleccionada -1 (día anterior)
							if (medio.fechaEmision.equals(fechaArray[3].toString())) {
								// The same split rule applies here, with rows 2 and 3 instead of 3
								// and 4.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {

									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											3 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											3 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											2 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											3 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[2] variable con la cadena de la
							// fecha seleccionada -2
							if (medio.fechaEmision.equals(fechaArray[2].toString())) {
								// The same rule again for two days before the selected date, using
								// rows 1 and 2.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											2 * (height - 100) / 7 + 100,
											(medio.horaFinalCod
													* (width - (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											2 * (height - 100) / 7 + 100,
											(medio.horaFinalCod
													* (width - (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											1 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											2 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[1] variable con la cadena de la
							// fecha seleccionada -3
							if (medio.fechaEmision.equals(fechaArray[1].toString())) {
								// For the top row, the continuation of a midnight-crossing
								// broadcast lands in row 1.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											1 * (height - 100) / 7 + 100,
											(medio.horaFinalCod
													* (width - (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											1 * (height - 100) / 7 + 100,
											(medio.horaFinalCod
													* (width - (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											0 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											1 * (height - 100) / 7 + 100,
											(medio.horaFinalCod
													* (width - (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[5] variable con la cadena de la
							// fecha seleccionada +1 (día siguiente)
							if (medio.fechaEmision.equals(fechaArray[5].toString())) {
								// One day after the selected date: row 4, continuing in row 5.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											5 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											5 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											4 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											5 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[6] variable con la cadena de la
							// fecha seleccionada +2
							if (medio.fechaEmision.equals(fechaArray[6].toString())) {
								// Two days after: row 5, continuing in row 6.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((width - 35) / 7 + 35,
											6 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											6 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											5 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											6 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// fechaArray[7] variable con la cadena de la
							// fecha seleccionada +3
							if (medio.fechaEmision.equals(fechaArray[7].toString())) {
								// Last row, three days after the selected date.
								if (medio.horaFinalCod - medio.horaInicioCod > 0) {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											(int) anchoCuadro, altoCuadro);
									medio.limites_2 = new Rectangle(0, 0, 0, 0);
								} else {
									e.gc.setBackground(medio.color);
									e.gc.fillRectangle((int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.drawRectangle((int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									e.gc.setBackground(medio.color);
									// The continuation uses row index 7, which starts at y =
									// 7*(height-100)/7+100, just below the last drawn row.
									e.gc.fillRectangle((width - 35) / 7 + 35,
											7 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									e.gc.drawRectangle((width - 35) / 7 + 35,
											7 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
									medio.limites_1 = new Rectangle(
											(int) inicioEmision,
											6 * (height - 100) / 7 + 100,
											width - (int) inicioEmision,
											altoCuadro);
									medio.limites_2 = new Rectangle(
											(width - 35) / 7 + 35,
											7 * (height - 100) / 7 + 100,
											(medio.horaFinalCod * (width
													- (width - 35) / 7 - 35))
													/ 86400, altoCuadro);
								}
							}
							// Emisiones del día anterior a la primera fila que terminan en ella
							if (medio.fechaEmision.equals(fechaArray[0].toString()) &
									(medio.horaFinalCod - medio.horaInicioCod) <= 0) {
								// Only the part after midnight is shown, in row 0, because the
								// starting day is not on the grid. Only limites_2 is set, so
								// limites_1 keeps its earlier value.
								e.gc.setBackground(medio.color);
								e.gc.fillRectangle((width - 35) / 7 + 35,
										0 * (height - 100) / 7 + 100,
										(medio.horaFinalCod * (width
												- (width - 35) / 7 - 35))
												/ 86400, altoCuadro);
								e.gc.drawRectangle((width - 35) / 7 + 35,
										0 * (height - 100) / 7 + 100,
										(medio.horaFinalCod * (width
												- (width - 35) / 7 - 35))
												/ 86400, altoCuadro);
								medio.limites_2 = new Rectangle(
										(width - 35) / 7 + 35,
										0 * (height - 100) / 7 + 100,
										(medio.horaFinalCod * (width
												- (width - 35) / 7 - 35))
												/ 86400, altoCuadro);
							}
						}
					}
				}
			}
		} catch (IOException ioe) {
			// Read errors are only printed. Whatever was drawn before the failure stays on screen.
			ioe.printStackTrace();
		}

	}

	/**
	 * Draws a red line at the current system time, but only when today's date falls within the
	 * seven displayed rows. It draws through a new GC on FenlaVik.gui.shell_escaleta outside any
	 * paint event, so the next repaint of the shell covers the line again.
	 */
	protected void dibujarLineaTiempoActual() {

		// Hora actual
		Calendar cal = new GregorianCalendar();
		// The current time is read once and used as seconds since midnight, on the same 0–86400
		// scale as the broadcast boxes.
		int horasSistema = cal.get(Calendar.HOUR_OF_DAY);
		int minutosSistema = cal.get(Calendar.MINUTE);
		int segundosSistema = cal.get(Calendar.SECOND);
		int anioSistema = cal.get(Calendar.YEAR);
		int mesSistema = cal.get(Calendar.MONTH) + 1;
		int diaSistema = cal.get(Calendar.DATE);
		String diaSistema_string = "" + diaSistema;
		String mesSistema_string = "" + mesSistema;
		if (mesSistema < 10)
			mesSistema_string = ("0" + mesSistema);
		if (diaSistema < 10)
			diaSistema_string = ("0" + diaSistema);
		String fechaSistema = diaSistema_string + "/" + mesSistema_string
				+ "/" + anioSistema;

		long segundosDelDia = horasSistema * 3600 + minutosSistema * 60
				+ segundosSistema;

		// Returns before touching any widget once the display is gone, for example during
		// shutdown.
		if ((FenlaVik.gui.display == null)
				|| FenlaVik.gui.display.isDisposed())
			return;

		int dia = FenlaVik.gui.calendario.getDay();
		int mes = FenlaVik.gui.calendario.getMonth() + 1;
		int anio = FenlaVik.gui.calendario.getYear();
		String dia_string = "" + dia;
		String mes_string = "" + mes;
		if (mes < 10)
			mes_string = ("0" + mes);
		if (dia < 10)
			dia_string = ("0" + dia);
		String fecha = dia_string + "/" + mes_string + "/" + anio;
		// Seven dates here with no extra previous day, so index i is exactly row i, and the
		// selected day is at index 3 as in dibujar.
		String[] fechaArray = new String[7];

		fechaArray[3] = fecha;
		fechaArray[2] = calcularFecha(fechaArray[3], -1);
		fechaArray[1] = calcularFecha(fechaArray[2], -1);
		fechaArray[0] = calcularFecha(fechaArray[1], -1);
		fechaArray[4] = calcularFecha(fechaArray[3], 1);
		fechaArray[5] = calcularFecha(fechaArray[4], 1);
		fechaArray[6] = calcularFecha(fechaArray[5], 1);

		// Se dibuja la línea de la hora actual en la fila del día de hoy
		for (int i = 0; i < fechaArray.length; i++) {
			// Today's date can match at most one of the seven distinct dates, so at most one line
			// is drawn.
			if (fechaSistema.equals(fechaArray[i].toString())) {
				gc_linea = new GC(FenlaVik.gui.shell_escaleta);
				gc_linea.setAlpha(255);
				gc_linea.setForeground(FenlaVik.gui.display
						.getSystemColor(SWT.COLOR_RED));
				gc_linea.setLineWidth(2);
				Point tamanioVentana = FenlaVik.gui.shell_escaleta
						.getSize();
				int width = tamanioVentana.x - 16;
				// Width of the 24-hour area, computed the same way as in dibujar so the line lines
				// up with the boxes.
				int width2 = width - (width - 35) / 7 - 35;
				int height = tamanioVentana.y - 38;
				
				// The product is computed as a long because segundosDelDia is a long. Example:
				// 06:00 (21600 s) on a 600 px area gives 150, so x = 135+150 = 285.
				long offsetX = width2 * segundosDelDia / 86400;
				int offsetX2 = (int) offsetX;
				
				// A vertical line spanning only row i, from its top border to the next row's top
				// border.
				gc_linea.drawLine((width - 35) / 7 + 35 + offsetX2, i
						* (height - 100) / 7 + 100, offsetX2 + (width - 35) / 7
						+ 35, (i + 1) * (height - 100) / 7 + 100);
				gc_linea.dispose();
			}
		}

	}

	/**
	 * Returns dd/mm/yyyy one day after the given date when diaSiguiente is 1, one day before when
	 * it is -1, and the unchanged date for any other value. Day and month are zero-padded; the
	 * year is not.
	 */
	protected String calcularFecha(String fecha, int diaSiguiente) {
		String nuevaFecha = "";
		int anio = Integer.parseInt(fecha.substring(
				fecha.lastIndexOf("/") + 1, fecha.length()));
		// The second slash is searched from index 3, which finds it only when the day has two
		// digits. Example: "05/03/2024" gives a month of "03".
		int mes = Integer.parseInt(fecha.substring(fecha.indexOf("/") + 1,
				fecha.indexOf("/", 3)));
		int dia = Integer.parseInt(fecha.substring(0, fecha.indexOf("/")));
		boolean anioBisiesto = false;
		// Gregorian leap-year rule: divisible by 4, except centuries, unless divisible by 400.
		// 2024 and 2000 are leap years; 1900 is not.
		if ((anio % 4 == 0) && ((anio % 100 != 0) || (anio % 400 == 0)))
			anioBisiesto = true;
		// Forward steps come from an explicit month-length table. A day beyond its month's length
		// matches no branch and comes back unchanged.
		if (diaSiguiente == 1) {
			if (mes == 1 && dia < 31)
				dia++;
			else if (mes == 1 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 2 && dia < 28)
				dia++;
			else if (mes == 2 && dia == 28) {
				// 28 February moves to 29 February only in a leap year. Otherwise it rolls over to
				// 01/03.
				if (anioBisiesto)
					dia++;
				else {
					dia = 1;
					mes++;
				}
			} else if (mes == 2 && dia == 29) {
				dia = 1;
				mes++;
			} else if (mes == 3 && dia < 31)
				dia++;
			else if (mes == 3 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 4 && dia < 30)
				dia++;
			else if (mes == 4 && dia == 30) {
				dia = 1;
				mes++;
			} else if (mes == 5 && dia < 31)
				dia++;
			else if (mes == 5 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 6 && dia < 30)
				dia++;
			else if (mes == 6 && dia == 30) {
				dia = 1;
				mes++;
			} else if (mes == 7 && dia < 31)
				dia++;
			else if (mes == 7 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 8 && dia < 31)
				dia++;
			else if (mes == 8 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 9 && dia < 30)
				dia++;
			else if (mes == 9 && dia == 30) {
				dia = 1;
				mes++;
			} else if (mes == 10 && dia < 31)
				dia++;
			else if (mes == 10 && dia == 31) {
				dia = 1;
				mes++;
			} else if (mes == 11 && dia < 30)
				dia++;
			else if (mes == 11 && dia == 30) {
				dia = 1;
				mes++;
			} else if (mes == 12 && dia < 31)
				dia++;
			else if (mes == 12 && dia == 31) {
				dia = 1;
				mes++;
			}
			// Stepping past 31 December gives month 13, which rolls over to January of the next
			// year. Example: 31/12/2023 becomes 01/01/2024.
			if (mes > 12) {
				mes = 1;
				anio++;
			}
		} else if (diaSiguiente == -1) {
			if (mes == 1 && dia > 1)
				dia--;
			else if (mes == 1 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 2 && dia > 1)
				dia--;
			else if (mes == 2 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 3 && dia > 1)
				dia--;
			else if (mes == 3 && dia == 1) {
				// Going back from 1 March picks 29 or 28 February according to the leap rule.
				// Example: 01/03/2023 becomes 28/02/2023.
				if (anioBisiesto) {
					dia = 29;
					mes--;
				} else {
					dia = 28;
					mes--;
				}
			} else if (mes == 4 && dia > 1)
				dia--;
			else if (mes == 4 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 5 && dia > 1)
				dia--;
			else if (mes == 5 && dia == 1) {
				dia = 30;
				mes--;
			} else if (mes == 6 && dia > 1)
				dia--;
			else if (mes == 6 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 7 && dia > 1)
				dia--;
			else if (mes == 7 && dia == 1) {
				dia = 30;
				mes--;
			} else if (mes == 8 && dia > 1)
				dia--;
			else if (mes == 8 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 9 && dia > 1)
				dia--;
			else if (mes == 9 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 10 && dia > 1)
				dia--;
			else if (mes == 10 && dia == 1) {
				dia = 30;
				mes--;
			} else if (mes == 11 && dia > 1)
				dia--;
			else if (mes == 11 && dia == 1) {
				dia = 31;
				mes--;
			} else if (mes == 12 && dia > 1)
				dia--;
			else if (mes == 12 && dia == 1) {
				dia = 30;
				mes--;
			}
			// Going back from 1 January gives month 0, which becomes December of the previous
			// year. Example: 01/01/2024 becomes 31/12/2023.
			if (mes < 1) {
				mes = 12;
				anio--;
			}
		}

		// Zero-padding keeps the dd/mm/yyyy shape that dibujar compares against Media.fechaEmision
		// and that this method parses again on the next step.
		String dia_string = "" + dia;
		String mes_string = "" + mes;
		if (mes < 10)
			mes_string = ("0" + mes);
		if (dia < 10)
			dia_string = ("0" + dia);
		nuevaFecha = dia_string + "/" + mes_string + "/" + anio;
		return nuevaFecha;
	}

	/**
	 * Entering and leaving the shell trigger no action; only hover opens the detail window.
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {

	}

	/**
	 * Shows a small detail window for the first configured Media on the selected channel whose
	 * drawn box contains the pointer. It blocks until the mouse moves, then closes the window.
	 */
	@Override
	public void mouseHover(MouseEvent e) {
		Shell ventanaLlamante = FenlaVik.gui.shell_escaleta;
		String detectorCanal = FenlaVik.gui.comboCanalEscaleta.getText();
		int x = e.x;
		int y = e.y;

		for (int i = 0; i < FenlaVik.gui.tablaConfigurados
				.getItemCount(); i++) {
			Media medio = (Media) FenlaVik.gui.tablaConfigurados
					.getItem(i).getData();
			// Hit-tests against the rectangles stored by the last dibujar. Boxes drawn for the
			// other channel are excluded by the canalesEmision check.
			if (medio.limites_1.contains(x, y)
					& (medio.canalesEmision.contains(detectorCanal))) {
				// SWT.TOOL gives a small undecorated window owned by the schedule shell.
				Shell hoverShell = new Shell((Shell) e.getSource(), SWT.TOOL);
				hoverShell.setSize(120, 90);
				// Event coordinates are relative to the shell, so its bounds are added to get
				// screen coordinates. The window is then offset up and left of the pointer by 105
				// and 55 px.
				hoverShell.setLocation(e.x + ventanaLlamante.getBounds().x
						- 105, e.y + ventanaLlamante.getBounds().y - 55);
				hoverShell.setLayout(new FillLayout());
				Label label = new Label(hoverShell, SWT.NONE);
				label.setBackground(medio.color);
				label.setText(medio.nombre + "(" + medio.alias + ")" + "\n"
						+ medio.fechaEmision + "\n" + medio.horaInicio + "-"
						+ medio.horaFinal + "\n" + "Dur. emisión: "
						+ medio.duracionEmision);
				hoverShell.open();
				// Se mantiene la ventana hasta que se mueva el ratón
				esperarMovimientoRaton();
				// Disposal follows the blocking wait, so the window is shown only while the
				// pointer stays still.
				hoverShell.dispose();
				return;
			}
			// The second piece of a midnight-crossing broadcast opens the same details as its
			// first piece.
			if (medio.limites_2.contains(x, y)
					& (medio.canalesEmision.contains(detectorCanal))) {
				Shell hoverShell = new Shell((Shell) e.getSource(), SWT.TOOL);
				hoverShell.setSize(120, 90);
				hoverShell.setLocation(e.x + ventanaLlamante.getBounds().x
						- 105, e.y + ventanaLlamante.getBounds().y - 55);
				hoverShell.setLayout(new FillLayout());
				Label label = new Label(hoverShell, SWT.NONE);
				label.setBackground(medio.color);
				label.setText(medio.nombre + "(" + medio.alias + ")" + "\n"
						+ medio.fechaEmision + "\n" + medio.horaInicio + "-"
						+ medio.horaFinal + "\n" + "Dur. emisión: "
						+ medio.duracionEmision);
				hoverShell.open();
				esperarMovimientoRaton();
				hoverShell.dispose();
				break;
			}
		}
	}

	/* Espera a que se mueva el ratón; mientras, la ventana emergente se pinta */
	private void esperarMovimientoRaton() {
		// The pointer is read through AWT's MouseInfo rather than SWT, and the loop compares it in
		// screen coordinates.
		java.awt.Point point = MouseInfo.getPointerInfo().getLocation();
		while (point.equals(MouseInfo.getPointerInfo().getLocation())) {
			// Runs a nested SWT event loop so the new window and the rest of the UI keep painting
			// while this method waits.
			FenlaVik.gui.display.readAndDispatch();
			try {
				// The 5 ms sleep keeps the wait from spinning the CPU. An interrupt is only
				// printed and the loop continues.
				Thread.currentThread().sleep(5);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Loads the first Media whose box contains the double-click into the editing form: it selects
	 * and scrolls to its table row and fills the name, date, time and colour fields.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		String detectorCanal = FenlaVik.gui.comboCanalEscaleta
				.getText();
		int x = e.x;
		int y = e.y;

		for (int i = 0; i < FenlaVik.gui.tablaConfigurados
				.getItemCount(); i++) {
			Media medio = (Media) FenlaVik.gui.tablaConfigurados
					.getItem(i).getData();
			if (medio.limites_1.contains(x, y)
					& (medio.canalesEmision.contains(detectorCanal))) {
				FenlaVik.gui.tablaConfigurados.setSelection(i);
				FenlaVik.gui.tablaConfigurados.showItem(FenlaVik.gui.tablaConfigurados
						.getItem(i));
				// The name field is filled from the alias, not from nombre.
				FenlaVik.gui.tNombre.setText(medio.alias);
				FenlaVik.gui.tFecha.setText(medio.fechaEmision);
				FenlaVik.gui.tHoraInicio.setText(medio.horaInicio);
				FenlaVik.gui.tHoraFinal.setText(medio.horaFinal);
				// The colour button shows the RGB values as text, for example "(255,0,0)", and
				// uses the colour itself as its background.
				FenlaVik.gui.bColor.setText("(" + medio.color.getRed() + ","
						+ medio.color.getGreen() + "," + medio.color.getBlue() + ")");
				FenlaVik.gui.bColor.setBackground(medio.color);
				break;
			}
			// A double-click on the second piece of a midnight-crossing broadcast selects the same
			// Media.
			if (medio.limites_2.contains(x, y)
					& (medio.canalesEmision.contains(detectorCanal))) {
				FenlaVik.gui.tablaConfigurados.setSelection(i);
				FenlaVik.gui.tablaConfigurados.showItem(FenlaVik.gui.tablaConfigurados
						.getItem(i));
				FenlaVik.gui.tNombre.setText(medio.alias);
				FenlaVik.gui.tFecha.setText(medio.fechaEmision);
				FenlaVik.gui.tHoraInicio.setText(medio.horaInicio);
				FenlaVik.gui.tHoraFinal.setText(medio.horaFinal);
				FenlaVik.gui.bColor.setText("(" + medio.color.getRed() + ","
						+ medio.color.getGreen() + "," + medio.color.getBlue() + ")");
				FenlaVik.gui.bColor.setBackground(medio.color);
				break;
			}
		}
	}

	/**
	 * Press and release need no action; only the double-click is handled.
	 */
	@Override
	public void mouseDown(MouseEvent e) {

	}

	@Override
	public void mouseUp(MouseEvent e) {

	}

}
