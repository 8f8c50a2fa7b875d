/*
 * Runs the media configuration panel. One listener object handles button and table selections,
 * edits in the start and end time fields, and clicks on the calendar, and it reaches every widget
 * through the static FenlaVik.gui. Selecting a row in either table copies that Media's alias,
 * date, lock state, times and color into the editing fields. While the user types, the time fields
 * check themselves and record the result in horaInicioOK and horaFinalOK, and the color dialog
 * stores its pick in colorTemporal. aplicarCambios later writes these values into the Media
 * selected in tablaNoConfigurados, undoes them if the new slot clashes with a configured media on
 * a shared channel, and moves the Media to tablaConfigurados once its date, both times and
 * channels are set. Times are "HH:MM:SS" strings that are turned into seconds for arithmetic.
 */
package fenlaVik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Each callback picks its branch by comparing e.getSource() with widgets in FenlaVik.gui, so an
 * event from a widget that matches no branch does nothing; mouseDoubleClick, mouseUp,
 * widgetDefaultSelected and handleEvent have empty bodies.
 */
public class ManejadorConfiguracion implements SelectionListener, ModifyListener, MouseListener, Listener {
	
	/** Estas variables se utilizan para ver si se dan las condiciones para aplicar los cambios en la hora de inicio y la hora final. **/
	private boolean horaInicioOK = true;
	/**
	 * Both flags are set by modifyText and forced back to true whenever a table row is selected;
	 * when a flag is false, aplicarCambios stores an empty time and clears the field instead of
	 * using its text.
	 */
	private boolean horaFinalOK = true;
	/**
	 * Warning window and its label, built again by aplicarCambios each time a change is rejected
	 * for overlapping another broadcast.
	 */
	Shell ventanaAviso = null;
	Label lMensaje = null;

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// Lock button: toggles bloqueoFecha on the selected unconfigured media and swaps the icon.
		// The flag changes before the image is loaded, so an icon that fails to load
		// (SWTException, swallowed) still leaves the new lock state in place.
		if(e.getSource().equals(FenlaVik.gui.bCandado)) {
			// A selection index of -1 means no row is selected. Only tablaNoConfigurados is
			// checked, so the button does nothing while a configured media is shown.
			if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
				Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				if(medio.bloqueoFecha == false) {
					// el cambio de fecha del medio queda bloqueado
					medio.bloqueoFecha = true;
					try {
						FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado.png")));
					} catch(org.eclipse.swt.SWTException ex) {}
				}
				else {
					// el cambio de fecha del medio deja de estar bloqueado
					medio.bloqueoFecha = false;
					try {
						FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado2.png")));
					} catch(org.eclipse.swt.SWTException ex) {}
				}
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.bColor)) {
			if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
				// open() blocks until the dialog closes and returns null on cancel, which keeps
				// the previous color. A chosen color only goes to colorTemporal and the button;
				// the Media itself changes only in aplicarCambios.
				ColorDialog dlg = new ColorDialog(FenlaVik.gui.shell_1);
				RGB rgb = dlg.open();
				if (rgb != null) {	
					actualizarColorTemporal(new Color(FenlaVik.gui.display, rgb));
					
					FenlaVik.gui.bColor.setText("("+colorTemporal.getRed()+","+colorTemporal.getGreen()+","+colorTemporal.getBlue()+")");
					FenlaVik.gui.bColor.setBackground(colorTemporal);
				} 	
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.bCompletarHI)) {
			// Fills the start time as the end time minus the media's duration in seconds
			// (duracionCod), wrapping back past midnight when needed.
			if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
				Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				
				// The anchored pattern demands the whole text be exactly two digits, colon, two
				// digits, colon, two digits; any other text leaves the start field untouched.
				// Digit ranges are not checked here.
				Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
				Matcher encaja = patron.matcher(FenlaVik.gui.tHoraFinal.getText()); // debe concordar con la expresión regular
				if(encaja.find()) {
					String horaFinal = encaja.group();
					int horasFinal = Integer.parseInt(horaFinal.substring(0,2));
					int minutosFinal = Integer.parseInt(horaFinal.substring(3,5));
					int segundosFinal = Integer.parseInt(horaFinal.substring(6,8));
					int horaFinalCod = horasFinal*3600+minutosFinal*60+segundosFinal; 
					// Example: end 01:30:00 is 5400 s; with a duration of 3600 s, resta is 1800,
					// which gives 00:30:00.
					int resta = horaFinalCod-medio.duracionCod;								
					String sHoras = "", sMinutos = "", sSegundos = "";
					if(resta > 0) {
						int horas = resta/3600;
						int minutos = (resta%3600)/60;
						int segundos = (resta%3600)%60;
						
						// Adding '0' to a String concatenates, padding a single digit to two
						// characters.
						if(horas < 10) sHoras = '0'+Integer.toString(horas);
						else sHoras = Integer.toString(horas);
						if(minutos < 10) sMinutos = '0'+Integer.toString(minutos);
						else sMinutos = Integer.toString(minutos);
						if(segundos < 10) sSegundos = '0'+Integer.toString(segundos);
						else sSegundos = Integer.toString(segundos);
						
						FenlaVik.gui.tHoraInicio.setText(sHoras+':'+sMinutos+':'+sSegundos);
					}
					else {
						// Here resta is zero or negative. Java's / and % truncate toward zero, so
						// each part is zero or negative and is added to a 23:59:60 base. Example:
						// end 00:10:00 (600 s) with a duration of 1200 s gives resta -600, so
						// hours 23, minutes 59-10=49 and seconds 60+0=60, which carries to
						// 23:50:00.
						int horas = 23+resta/3600;
						int minutos = 59+(resta%3600)/60;
						int segundos = 60+(resta%3600)%60;
						// The base 23:59:60 equals 24:00:00, so these carries normalise it. A
						// resta of 0 runs through all three carries and ends as 00:00:00.
						if(segundos == 60) {segundos = 0; minutos++;}
						if(minutos == 60) {minutos = 0; horas++;}
						if(horas == 24) horas = 0;
						
						if(horas < 10) sHoras = '0'+Integer.toString(horas);
						else sHoras = Integer.toString(horas);
						if(minutos < 10) sMinutos = '0'+Integer.toString(minutos);
						else sMinutos = Integer.toString(minutos);
						if(segundos < 10) sSegundos = '0'+Integer.toString(segundos);
						else sSegundos = Integer.toString(segundos);
						
						FenlaVik.gui.tHoraInicio.setText(sHoras+':'+sMinutos+':'+sSegundos);
					}
				}
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.bCompletarHF)) {
			// Fills the end time as the start time plus the media's duration. Example: start
			// 23:30:00 (84600 s) plus 3600 s gives 88200 s, which is hour 24 and minute 30 and
			// becomes 00:30:00 after subtracting 24 once.
			if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
				Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				
				Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
				Matcher encaja = patron.matcher(FenlaVik.gui.tHoraInicio.getText()); // debe concordar con la expresión regular
				if(encaja.find()) {
					String horaInicio = encaja.group();
					int horasInicio = Integer.parseInt(horaInicio.substring(0,2));
					int minutosInicio = Integer.parseInt(horaInicio.substring(3,5));
					int segundosInicio = Integer.parseInt(horaInicio.substring(6,8));
					
					int horaInicioCod = horasInicio*3600+minutosInicio*60+segundosInicio;
					int suma = medio.duracionCod + horaInicioCod;
					int horas = suma/3600;
					int minutos = (suma%3600)/60;
					int segundos = (suma%3600)%60;
					
					if(horas >= 24) horas = horas-24; // se esta asegurando que las horas puedan ser transformadas a formato de 24 horas
					
					// hay que garantizar que todas las horas tengan dos dígitos
					String sHoras = Integer.toString(horas);
					String sMinutos = Integer.toString(minutos);
					String sSegundos = Integer.toString(segundos);
					if(horas < 10) sHoras = '0'+Integer.toString(horas);
					if(minutos < 10) sMinutos = '0'+Integer.toString(minutos);
					if(segundos < 10) sSegundos = '0'+Integer.toString(segundos);
					
					FenlaVik.gui.tHoraFinal.setText(sHoras+':'+sMinutos+':'+sSegundos);		
				}
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.bAplicarCambios)) {
			// All validation, overlap checking and moving between tables happens in
			// aplicarCambios.
			aplicarCambios(e);
		}
		else if(e.getSource().equals(FenlaVik.gui.tablaNoConfigurados)) {
			// The index is not checked for -1 because this branch runs on a selection event from
			// this table. The flags are reset after the fields are filled, so they override any
			// state left by earlier editing or by checks run while the fields change.
			Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
			FenlaVik.gui.tNombre.setText(medio.alias);
			FenlaVik.gui.tFecha.setText(medio.fechaEmision); 
			try{
				if(medio.bloqueoFecha) FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado.png")));
				else FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado2.png")));
			}catch(org.eclipse.swt.SWTException ex) {}
			FenlaVik.gui.tHoraInicio.setText(medio.horaInicio);
			FenlaVik.gui.tHoraFinal.setText(medio.horaFinal);
			FenlaVik.gui.bColor.setText("("+medio.color.getRed()+","+medio.color.getGreen()+","+medio.color.getBlue()+")");
			FenlaVik.gui.bColor.setBackground(medio.color);
			// Seeding colorTemporal with the media's own color means applying without opening the
			// color dialog keeps the current color.
			actualizarColorTemporal(medio.color);
			
			horaInicioOK = true;
			horaFinalOK = true;
		}
		else if(e.getSource().equals(FenlaVik.gui.tablaConfigurados)) {
			// Shows a configured media the same way. The lock, color, fill and apply buttons all
			// act on the tablaNoConfigurados selection, so they do not edit this media.
			Media medio = (Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData();
			FenlaVik.gui.tNombre.setText(medio.alias);
			FenlaVik.gui.tFecha.setText(medio.fechaEmision);
			try {
				if(medio.bloqueoFecha) FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado.png")));
				else FenlaVik.gui.bCandado.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/candado2.png")));
			}catch(org.eclipse.swt.SWTException ex){}
			
			FenlaVik.gui.tHoraInicio.setText(medio.horaInicio);
			FenlaVik.gui.tHoraFinal.setText(medio.horaFinal);
			FenlaVik.gui.bColor.setText("("+medio.color.getRed()+","+medio.color.getGreen()+","+medio.color.getBlue()+")");
			FenlaVik.gui.bColor.setBackground(medio.color);
			actualizarColorTemporal(medio.color);
			
			horaInicioOK = true;
			horaFinalOK = true;
		}
	}
	
	/** Color elegido para el medio, pendiente de aplicarse con los cambios. **/
	private Color colorTemporal = null;
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	@Override
	public void modifyText(ModifyEvent e) {
		// Start time check: text that matches the pattern, is in range and differs from the end
		// time turns black and counts as valid. Anything else turns red and counts as invalid.
		if(e.getSource().equals(FenlaVik.gui.tHoraInicio)) {	
			Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
			Matcher encaja = patron.matcher(FenlaVik.gui.tHoraInicio.getText()); // debe concordar con la expresión regular
			if(encaja.find()) // la cadena, según la encaja, debe concordar con la expresión regular
			{
				// Taking substrings of the full text is safe here because the anchored match
				// covers the whole string.
				int horasInicio = Integer.parseInt(FenlaVik.gui.tHoraInicio.getText().substring(0,2));
				int minutosInicio = Integer.parseInt(FenlaVik.gui.tHoraInicio.getText().substring(3,5));
				int segundosInicio = Integer.parseInt(FenlaVik.gui.tHoraInicio.getText().substring(6,8));
				
				String horaInicio = encaja.group(); // primera subcadena en hora de inicio que concuerda con la expresión regular (debería ser la única)
				// Equality is tested before range, so equal start and end are rejected even when
				// both are in range.
				if(horaInicio.equals(FenlaVik.gui.tHoraFinal.getText())) // la hora de inicio de la emisión no puede ser igual a su hora de fin
				{
					FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
					horaInicioOK = false;
				}
				else if((horasInicio < 24) & (minutosInicio < 60) & (segundosInicio < 60))
				{
					FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
					horaInicioOK = true;
				}
				else
				{
					FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
					horaInicioOK = false;
				}
			}
			else
			{
				FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
				horaInicioOK = false;
			}
			
			// An empty field overrides the red result and counts as valid. aplicarCambios then
			// stores an empty start time, and the media stays unconfigured.
			if(FenlaVik.gui.tHoraInicio.getText().length() == 0)
			{
				FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
				horaInicioOK = true;
			}
			
			// Clears an "equal times" error left on the other field. Example: start and end both
			// 10:00:00 makes the end red; changing the start to 10:00:01 turns the end black again
			// if it is a valid time.
			if(FenlaVik.gui.tHoraInicio.getText().equals(FenlaVik.gui.tHoraFinal.getText()) == false)
			{
				patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
				encaja = patron.matcher(FenlaVik.gui.tHoraFinal.getText()); // debe concordar con la expresión regular
				// Since & binds tighter than &&, group() is only called after find() succeeds; the
				// & operators then parse all three parts.
				if(encaja.find() && (Integer.parseInt(encaja.group().substring(0,2)) < 24) & (Integer.parseInt(encaja.group().substring(3,5)) < 60) & (Integer.parseInt(encaja.group().substring(6,8)) < 60)) // y estar en rango
				{
					FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
					horaFinalOK = true;
				}
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.tHoraFinal)) {	
			// Mirror of the start time check, with the roles of the two fields swapped.
			Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
			Matcher encaja = patron.matcher(FenlaVik.gui.tHoraFinal.getText()); // debe concordar con la expresión regular
			if(encaja.find()) // la cadena, según la encaja, debe concordar con la expresión regular
			{
				int horasFinal = Integer.parseInt(FenlaVik.gui.tHoraFinal.getText().substring(0,2));
				int minutosFinal = Integer.parseInt(FenlaVik.gui.tHoraFinal.getText().substring(3,5));
				int segundosFinal = Integer.parseInt(FenlaVik.gui.tHoraFinal.getText().substring(6,8));
				
				String horaFinal = encaja.group(); // primera subcadena en hora de fin que concuerda con la expresión regular (debería ser la única)
				if(horaFinal.equals(FenlaVik.gui.tHoraInicio.getText())) // la hora final de la emisión no puede ser igual a la hora de inicio
				{
					FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
					horaFinalOK = false;
				}
				else if((horasFinal < 24) & (minutosFinal < 60) & (segundosFinal < 60))
				{
					FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
					horaFinalOK = true;
				}
				else
				{
					FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
					horaFinalOK = false;
				}
			}
			else
			{
				FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 255,0,0));
				horaFinalOK = false;
			}
			
			if(FenlaVik.gui.tHoraFinal.getText().length() == 0)
			{
				FenlaVik.gui.tHoraFinal.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
				horaFinalOK = true;
			}
			
			if(FenlaVik.gui.tHoraFinal.getText().equals(FenlaVik.gui.tHoraInicio.getText()) == false)
			{
				patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
				encaja = patron.matcher(FenlaVik.gui.tHoraInicio.getText()); // debe concordar con la expresión regular
				// Clears a leftover "equal times" error on the start field once the end field
				// differs from it.
				if(encaja.find() && (Integer.parseInt(encaja.group().substring(0,2)) < 24) & (Integer.parseInt(encaja.group().substring(3,5)) < 60) & (Integer.parseInt(encaja.group().substring(6,8)) < 60)) // y estar en rango
				{
					FenlaVik.gui.tHoraInicio.setForeground(new Color(FenlaVik.gui.display, 0,0,0));
					horaInicioOK = true;
				}
			}	
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	@Override
	public void mouseDown(MouseEvent e) {
		// Clicking the calendar fills the date field as DD/MM/YYYY for the selected unconfigured
		// media, unless its date is locked.
		if(e.getSource().equals(FenlaVik.gui.calendario)) {
			if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
				Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				
				String dia = Integer.toString(FenlaVik.gui.calendario.getDay());
				if(dia.length() == 1) dia = '0'+dia;
				// getMonth() of the SWT calendar counts months from zero, so it is incremented.
				// Example: day 5 and month index 2 give "05/03/" followed by the year.
				int mesInt = FenlaVik.gui.calendario.getMonth();
				mesInt++;
				String mes = Integer.toString(mesInt);
				if(mes.length() == 1) mes = '0'+mes;
				String año = Integer.toString(FenlaVik.gui.calendario.getYear());
				if(medio.bloqueoFecha == false) {
					FenlaVik.gui.tFecha.setText(dia+'/'+mes+'/'+año);
				}
			}
			
			// The schedule window is redrawn on every calendar click, even with no row selected,
			// as long as it still exists.
			if(FenlaVik.gui.shell_escaleta.isDisposed() == false) FenlaVik.gui.shell_escaleta.redraw();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {}

	@Override
	public void handleEvent(Event event) {}
	
	/**************************************************************************************************************************************************************************************/
	
	/** Evitar que una emisión pueda tener intersección con otra **/
	public boolean hayInterseccionMediosDesdeTablaUno(Media medio) {
		// Compares medio with every row of tablaConfigurados. A clash needs both overlapping time
		// ranges and at least one shared channel. The ranges overlap when medio's start lies
		// strictly inside the other, its end lies strictly inside, or it covers the other
		// entirely. Ranges that only touch do not count: another row at 100–200 and medio at
		// 200–300 are not a clash, while medio at 150–300 is.
		boolean hayInterseccion = false;
		Media medioTabla = null;
		boolean salir = false;
		
		for(int i = 0; i < FenlaVik.gui.tablaConfigurados.getItemCount(); i++) {
			medioTabla = (Media)FenlaVik.gui.tablaConfigurados.getItem(i).getData();
	
			if((medio.fechaHoraInicioCod > medioTabla.fechaHoraInicioCod) & (medio.fechaHoraInicioCod < medioTabla.fechaHoraFinalCod))
			{
				for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
					if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
					{
						hayInterseccion = true;
						// A break here leaves only the channel loop, so salir carries the exit out
						// to the row loop.
						salir = true;
						break;
					}
				if(true == salir) break;
			}

			if((medio.fechaHoraFinalCod > medioTabla.fechaHoraInicioCod) & (medio.fechaHoraFinalCod < medioTabla.fechaHoraFinalCod))
			{
				for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
					if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
					{
						hayInterseccion = true;
						salir = true;
						break;
					}
				if(true == salir) break;
			}	
			
			if((medio.fechaHoraInicioCod <= medioTabla.fechaHoraInicioCod) & (medio.fechaHoraFinalCod >= medioTabla.fechaHoraFinalCod))
			{
				for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
					if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
					{
						hayInterseccion = true;
						salir = true;
						break;
					}
				if(true == salir) break;
			}
		}
		
		return hayInterseccion;
	}
	
	/**
	 * Same clash test, except that it skips the row selected in tablaConfigurados so a configured
	 * media is not compared with itself. With no selection the index is -1, which matches no row
	 * and skips nothing.
	 */
	protected boolean hayInterseccionMediosDesdeTablaDos(Media medio) {
		boolean hayInterseccion = false;
		Media medioTabla = null;
		boolean salir = false;
		int index = FenlaVik.gui.tablaConfigurados.getSelectionIndex();
		
		for(int i = 0; i < FenlaVik.gui.tablaConfigurados.getItemCount(); i++) {
			if(i != index) {
				medioTabla = (Media)FenlaVik.gui.tablaConfigurados.getItem(i).getData();
		
				if((medio.fechaHoraInicioCod > medioTabla.fechaHoraInicioCod) & (medio.fechaHoraInicioCod < medioTabla.fechaHoraFinalCod))
				{
					for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
						if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
						{
							hayInterseccion = true;
							salir = true;
							break;
						}
					if(true == salir) break;
				}

				if((medio.fechaHoraFinalCod > medioTabla.fechaHoraInicioCod) & (medio.fechaHoraFinalCod < medioTabla.fechaHoraFinalCod))
				{
					for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
						if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
						{
							hayInterseccion = true;
							salir = true;
							break;
						}
					if(true == salir) break;
				}	
				
				if((medio.fechaHoraInicioCod <= medioTabla.fechaHoraInicioCod) & (medio.fechaHoraFinalCod >= medioTabla.fechaHoraFinalCod))
				{
					for(int k = 0; k < medioTabla.canalesEmision.size(); k++)
						if(medio.canalesEmision.contains(medioTabla.canalesEmision.get(k)))
						{
							hayInterseccion = true;
							salir = true;
							break;
						}
					if(true == salir) break;
				}	
			}
		}
		
		return hayInterseccion;
	}
	
	// sirve para completar la hora final de la emisión a partir de su hora de inicio y la duración de la emisión
	protected void completarHoraFinal(Media medio, int duracionEmisionCod) {
		// Same arithmetic as the end-time fill button, but it reads medio.horaInicio and takes the
		// duration in seconds as an argument. If the start time is not exactly HH:MM:SS, for
		// example when it is empty, the end time is left unchanged.
		String hora = medio.horaInicio;
		
		Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
		Matcher encaja = patron.matcher(hora); // debe concordar con la expresión regular
		if(encaja.find()) {
			String horaInicio = encaja.group();
			int horasInicio = Integer.parseInt(horaInicio.substring(0,2));
			int minutosInicio = Integer.parseInt(horaInicio.substring(3,5));
			int segundosInicio = Integer.parseInt(horaInicio.substring(6,8));
			
			int horaInicioCod = horasInicio*3600+minutosInicio*60+segundosInicio;
			int suma = duracionEmisionCod + horaInicioCod;
			int horas = suma/3600;
			int minutos = (suma%3600)/60;
			int segundos = (suma%3600)%60;
			
			if(horas >= 24) horas = horas-24; // se esta asegurando que las horas puedan ser transformadas a formato de 24 horas
			
			// hay que garantizar que todas las horas tengan dos dígitos
			String sHoras = Integer.toString(horas);
			String sMinutos = Integer.toString(minutos);
			String sSegundos = Integer.toString(segundos);
			if(horas < 10) sHoras = '0'+Integer.toString(horas);
			if(minutos < 10) sMinutos = '0'+Integer.toString(minutos);
			if(segundos < 10) sSegundos = '0'+Integer.toString(segundos);
			
			medio.modificarHoraFinal(sHoras+':'+sMinutos+':'+sSegundos);
		}
	}
	
	/**************************************************************************************************************************************************************************************/
	
	protected void actualizarColorTemporal(Color color) {
		colorTemporal = color;
	}
	
	protected void aplicarCambios(SelectionEvent e) {
		if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() != -1) {
			Media medio = (Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
			// Saves the previous values so they can be restored if the new slot overlaps another
			// broadcast.
			String horaInicioPrevia = medio.horaInicio;
			String horaFinalPrevia = medio.horaFinal;
			String fechaPrevia = medio.fechaEmision;
			Color colorPrevio = medio.color;
			
			// The date is copied as typed, with no check; it is only refused later by the lock or
			// by an overlap.
			medio.modificarFecha(FenlaVik.gui.tFecha.getText());
			if(horaInicioOK == true)
			{		
				medio.modificarHoraInicio(FenlaVik.gui.tHoraInicio.getText());
			}
			else 
			{
				// An invalid time is stored as empty and the field is cleared, so the media cannot
				// move to the configured table until a valid time is entered.
				medio.modificarHoraInicio("");
				FenlaVik.gui.tHoraInicio.setText("");
			}
			
			if(horaFinalOK == true)
			{
				medio.modificarHoraFinal(FenlaVik.gui.tHoraFinal.getText());
			}
			else 
			{
				medio.modificarHoraFinal("");
				FenlaVik.gui.tHoraFinal.setText("");
			}
			
			medio.color = colorTemporal;
			
			// Evitar que una emisión pueda tener intersección con otra
			if(hayInterseccionMediosDesdeTablaUno(medio) == true) {
				medio.modificarHoraInicio(horaInicioPrevia);
				medio.modificarHoraFinal(horaFinalPrevia);
				medio.fechaEmision = fechaPrevia;
				medio.color = colorPrevio;
				
				// Modal warning window, placed relative to the main window. After a rollback the
				// move test below still runs, on the restored values.
				ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
				ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100, FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaAviso.setSize(450, 100);
				ventanaAviso.setLayout(new GridLayout(2,false));
				try {
					ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));
				}catch(org.eclipse.swt.SWTException ex) {}
				
				lMensaje = new Label(ventanaAviso, SWT.NONE);
				lMensaje.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
				lMensaje.setText("Los cambios no se han aplicado porque la emisión intersectaría con otra.");
				
				ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
				ventanaAviso.open();
			}
			
			// The single & evaluates all four tests. A media moves only with a date, both times
			// and at least one channel.
			if((medio.fechaEmision.length() != 0) & (medio.horaInicio.length() != 0) & (medio.horaFinal.length() != 0) & (medio.canalesEmision.size() > 0)) {
				// crea una entrada en la tabla de medios configurados
				TableItem nuevoItem = new TableItem(FenlaVik.gui.tablaConfigurados, SWT.NONE);
				nuevoItem.setData(medio);
				nuevoItem.setImage(medio.img);
				nuevoItem.addListener(SWT.MouseUp, FenlaVik.manejadorConfiguracion);
				nuevoItem.setText(0, medio.alias);
				nuevoItem.setText(1, medio.ruta);
				nuevoItem.setText(2, medio.fechaEmision);
				nuevoItem.setText(3, medio.horaInicio);
				nuevoItem.setText(4, medio.horaFinal);
				nuevoItem.setText(5, medio.canalesEmision.toString());
				nuevoItem.setText(6, medio.duracionEmision);
				nuevoItem.setText(7, medio.duracionMedio);
				nuevoItem.setText(8, medio.bitRate);
				nuevoItem.setText(9, medio.escala); 
				nuevoItem.setText(10, medio.FPS);
				nuevoItem.setText(11, medio.formato);
				nuevoItem.setText(12, medio.codecAudio);
				nuevoItem.setText(13, medio.codecVideo);			
				nuevoItem.setBackground(medio.color);
				
				// borra la entrada de la tabla de medios no configurados
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).dispose();
				FenlaVik.gui.tablaNoConfigurados.deselectAll(); // en GTK la fila siguiente quedaría seleccionada sin evento
				
				// Empties the editing fields and shows white on the color button once the media
				// has moved.
				FenlaVik.gui.tNombre.setText("");
				FenlaVik.gui.tFecha.setText("");
				FenlaVik.gui.tHoraInicio.setText("");
				FenlaVik.gui.tHoraFinal.setText("");
				FenlaVik.gui.bColor.setText("(255,255,255)");
				FenlaVik.gui.bColor.setBackground(new Color(FenlaVik.gui.display, 255,255,255));
			}
			else {
				// An incomplete media stays in the unconfigured table, with columns 9–12 and the
				// row color updated. Those column positions differ from the configured table's
				// layout.
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setText(9, medio.fechaEmision);
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setText(10, medio.horaInicio);
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setText(11, medio.horaFinal);
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setText(12, medio.canalesEmision.toString());
				FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setBackground(medio.color);
			}
		}

		// Runs whether or not a row was selected. A non-empty process id string for the running
		// VLC instance is the cue to refresh the broadcast with the new schedule.
		if(FenlaVik.gestorEmision.PIDinstanciaVLC.length() != 0) {
			FenlaVik.gestorEmision.actualizarEmision();
		}
	
		if(FenlaVik.gui.shell_escaleta.isDisposed() == false) FenlaVik.gui.shell_escaleta.redraw();
		// Redraws the schedule window and rebuilds the listing table so both show the changes just
		// applied.
		FenlaVik.manejadorHerramientas.actualizarTablaListado(e);
	}
}
