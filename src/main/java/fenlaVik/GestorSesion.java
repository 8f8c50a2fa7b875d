/*
 * Saves the current session (channels and the two media tables) to a plain-text file and rebuilds
 * it from such a file. redaccionGuardado turns the shared channel list in FenlaVik.gestorCanales
 * and the Media objects attached to the rows of the two GUI tables into one line-oriented text.
 * The save methods write that text to a path picked in a file dialog. abrirSesion and abrirSesion2
 * read the same layout back, in the same order, into new Canal objects and table rows, then call
 * actualizarEmision. rutaGuardado is shared between guardarSesion and guardarSesionComo, and
 * warnings reuse the ventanaAviso field.
 */
package fenlaVik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class GestorSesion {
	
		private String rutaArchivo;
		private String nombreArchivo;
		/**
		 * Empty until a session path has been chosen; guardarSesion only opens a dialog while it
		 * is empty, guardarSesionComo replaces it, and both put the old value back when the write
		 * fails.
		 */
		protected String rutaGuardado = "";

		protected void guardarArchivoVLM() //guarda el código VLM de la sesión en ./files/autoVLM.txt
		{
			BufferedWriter bw;
			try {
				// FileWriter without the append flag truncates the file, so each call replaces the
				// previous VLM code. The relative path resolves against the process working
				// directory.
				bw = new BufferedWriter(new FileWriter("./files/autoVLM.txt"));
				bw.write(FenlaVik.generadorVLM.generarCodigoVLM());
				bw.close();
			} catch (IOException e) { }
		}
		
		/**
		 * Reassigned by every warning, so it only ever refers to the most recently opened warning
		 * shell.
		 */
		private Shell ventanaAviso;
		
		/**
		 * Asks for confirmation, empties the tables and the channel list, then parses the chosen
		 * file on the calling thread, updating the progress bar and status label as it goes. It
		 * ends with a summary window.
		 */
		protected void abrirSesion()
		{
			
			// The session is only discarded and reloaded when ventanaDecision returns true;
			// otherwise the method does nothing.
			if(FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1, "Se cerrará la sesión actual.\nSe perderán los datos no guardados.\n¿Continuar?", "Sí", "No", 450, 123))
			{
				FenlaVik.gui.tablaNoConfigurados.clearAll();
				FenlaVik.gui.tablaNoConfigurados.removeAll();
				FenlaVik.gui.tablaConfigurados.clearAll();
				FenlaVik.gui.tablaConfigurados.removeAll();
				// Passing the list to its own removeAll removes every element, which empties the
				// shared channel list. The get(i) calls below depend on this, because they expect
				// the i-th channel read to land at index i.
				FenlaVik.gestorCanales.canalArray.removeAll(FenlaVik.gestorCanales.canalArray);
				
				try {
					FileDialog dlg = new FileDialog (FenlaVik.gui.shell_1, SWT.OPEN);
					// The session extension is the first filter, and all files is offered as the
					// second choice.
					String [] filtro_extension = {"*.acm","*.*"};
					dlg.setFilterExtensions(filtro_extension);
					dlg.open();
					// SWT returns an empty file name when the dialog is cancelled, so nothing is
					// read in that case.
					if (dlg.getFileName().length() != 0)
					{
						String archivo = dlg.getFilterPath () + File.separator + dlg.getFileName ();
						try (BufferedReader br = new BufferedReader(new FileReader(new File(archivo)))) { //se cierra también si una línea no es válida
							String linea;
							String log = "";
							// Must match the first line written by redaccionGuardado exactly. On
							// an empty file readLine returns null, so equals throws and the outer
							// catch shows the generic error.
							String lineaPrimera = br.readLine();
							if(lineaPrimera.equals("Fichero de sesión de AC TV Manager, by Nadia Rocamora")) //comprobación
							{					
								linea = br.readLine();
								// The second line holds the channel count. A non-numeric value
								// throws NumberFormatException, which also ends in the outer
								// generic error.
								Integer numCanales = Integer.valueOf(linea);
								for(int i=0; i<numCanales; i++)
								{
									//crear canales
									FenlaVik.gui.lLog.setText("Creando canales...");
									// Minimum and maximum are set again on every pass. The
									// selection runs from 0 to numCanales-1, so the bar never
									// quite reaches the end before it is reset.
									FenlaVik.gui.proBar.setMinimum(0);
									FenlaVik.gui.proBar.setMaximum(numCanales);
									FenlaVik.gui.proBar.setSelection(i);
									// Each channel block starts with the marker line "canal:".
									// Name, protocol, IP, port, encapsulation and extension follow
									// in the same order that redaccionGuardado writes them.
									if(br.readLine().equals("canal:"))
									{
										String nombre = br.readLine();
										String protocolo = br.readLine();
										String IP = br.readLine();
										String puerto = br.readLine();
										String encapsulacion = br.readLine();
										String extension = br.readLine();
										FenlaVik.gestorCanales.canalArray.add(new Canal(nombre, protocolo, IP, puerto, encapsulacion, extension));
										
										boolean activado = false;
										// Any text other than exactly "true" leaves the flag
										// false, which matches the "true"/"false" produced by
										// string concatenation when saving.
										if(br.readLine().equals("true")){activado = true;} //activo o no
										boolean transcoding = false;
										if(br.readLine().equals("true")){transcoding = true;} //transcoding o no
										FenlaVik.gestorCanales.canalArray.get(i).activadoCanal = activado;
										FenlaVik.gestorCanales.canalArray.get(i).activadoTrans = transcoding;
										// The nine transcoding lines exist only when activadoTrans
										// was true at save time, so reading them under any other
										// condition would shift every later line.
										if(transcoding)
										{
											FenlaVik.gestorCanales.canalArray.get(i).codecVideo = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).bitrateVideo = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).FPS = br.readLine();
											// The resolution is passed through
											// actualizarResolucion rather than assigned directly.
											// It was saved from the field resolucion.
											FenlaVik.gestorCanales.canalArray.get(i).actualizarResolucion(br.readLine());
											FenlaVik.gestorCanales.canalArray.get(i).relacionAspecto = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).codecAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).bitrateAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).canalesAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).samplerate = br.readLine();
										}
									}
								}
								
								//crear instancias relacionadas
								FenlaVik.gui.lLog.setText("Creando instancias...");
								// For the media sections the count comes before its marker line
								// ("noConfiguradas:" here). This is the reverse of the channel
								// section, where the count comes first and each block has its own
								// marker.
								Integer numMediosNoConfigurados = Integer.valueOf(br.readLine());
								if(br.readLine().equals("noConfiguradas:"))
								{
									for(int i=0; i<numMediosNoConfigurados; i++)
									{
										FenlaVik.gui.proBar.setMinimum(0);
										FenlaVik.gui.proBar.setMaximum(numMediosNoConfigurados);
										FenlaVik.gui.proBar.setSelection(i);
										String nombre = br.readLine();
										String ruta = br.readLine();
										Media medio = new Media(nombre, ruta);
										linea = br.readLine(); //color
										//extracción de color
										String red = linea.substring(0, linea.indexOf(","));
										int iRed = Integer.parseInt(red);
										String green = linea.substring(linea.indexOf(",")+1, linea.lastIndexOf(","));
										int iGreen = Integer.parseInt(green);
										String blue = linea.substring(linea.lastIndexOf(",")+1, linea.length());
										int iBlue = Integer.parseInt(blue);
										Color color = new Color(FenlaVik.gui.display, iRed, iGreen, iBlue);
										//color
										medio.color = color;
										if(!medio.duracionMedio.equals("-----")) //el archivo existe
										{
											// Columns 0 to 12 of the unconfigured table. Column 0
											// shows the alias, while the saved file stores nombre.
											TableItem nuevoItem = new TableItem(FenlaVik.gui.tablaNoConfigurados, SWT.NONE);
											nuevoItem.setData(medio); //relación entre la instancia Medio y el TableItem(fila de la tabla)
											nuevoItem.setText(0,medio.alias);
											nuevoItem.setText(1,medio.ruta);
											nuevoItem.setText(2,medio.duracionMedio);
											nuevoItem.setText(3, medio.bitRate);
											nuevoItem.setText(4, medio.escala);
											nuevoItem.setText(5, medio.FPS);
											nuevoItem.setText(6, medio.formato);
											nuevoItem.setText(7, medio.codecAudio);
											nuevoItem.setText(8, medio.codecVideo);
											nuevoItem.setText(9, medio.fechaEmision);
											nuevoItem.setText(10, medio.horaInicio);
											nuevoItem.setText(11, medio.horaFinal);
											nuevoItem.setText(12, medio.canalesEmision.toString());
											nuevoItem.setBackground(medio.color);
											nuevoItem.setImage(medio.img);
										}
										else
										{
											// A missing medium gets a warning line built from its
											// path and name. Because it never gets a table row, it
											// is dropped from the session and left out of the next
											// save.
											log = log + "No se ha hallado el medio " + medio.ruta + medio.nombre + System.getProperty("line.separator");
											medio = null;
										}
									}
								}
								
								// Configured entries carry, after the colour, the broadcast date,
								// start time, end time, a count of assigned channels and that many
								// channel lines, in the order written by redaccionGuardado.
								Integer numMediosConfigurados = Integer.valueOf(br.readLine());
								if(br.readLine().equals("configuradas:"))
								{
									for(int i=0; i<numMediosConfigurados; i++)
									{
										FenlaVik.gui.proBar.setMinimum(0);
										FenlaVik.gui.proBar.setMaximum(numMediosConfigurados);
										FenlaVik.gui.proBar.setSelection(i);
										String nombre = br.readLine();
										String ruta = br.readLine();
										Media medio = new Media(nombre, ruta);
										linea = br.readLine(); //color
										//extracción de color
										String red = linea.substring(0, linea.indexOf(","));
										int iRed = Integer.parseInt(red);
										String green = linea.substring(linea.indexOf(",")+1, linea.lastIndexOf(","));
										int iGreen = Integer.parseInt(green);
										String blue = linea.substring(linea.lastIndexOf(",")+1, linea.length());
										int iBlue = Integer.parseInt(blue);
										Color color = new Color(FenlaVik.gui.display, iRed, iGreen, iBlue);
										//color
										medio.color = color;
										medio.modificarFecha(br.readLine());
										medio.modificarHoraInicio(br.readLine());
										medio.modificarHoraFinal(br.readLine());
										Integer numCanalesAsignados = Integer.valueOf(br.readLine());
										// The count read just before decides how many of the
										// following lines are channel names. A wrong count would
										// misalign every later entry.
										for(int k=0; k<numCanalesAsignados; k++)
										{
											medio.canalesEmision.add(br.readLine());
										}
										//añadir a la tabla
										if(!medio.duracionMedio.equals("-----")) //el archivo existe
										{
											// Columns 0 to 13 of the configured table. The order
											// differs from the unconfigured table, with the
											// schedule data coming before the technical data.
											TableItem nuevoItem = new TableItem(FenlaVik.gui.tablaConfigurados, SWT.NONE);
											nuevoItem.setData(medio); //relación entre la instancia Medio y el TableItem(fila de la tabla)
											nuevoItem.setText(0,medio.nombre);
											nuevoItem.setText(1,medio.ruta);
											nuevoItem.setText(2,medio.fechaEmision);
											nuevoItem.setText(3,medio.horaInicio);
											nuevoItem.setText(4,medio.horaFinal);
											nuevoItem.setText(5,medio.canalesEmision.toString());
											nuevoItem.setText(6,medio.duracionEmision);
											nuevoItem.setText(7,medio.duracionMedio);
											nuevoItem.setText(8, medio.bitRate);
											nuevoItem.setText(9, medio.escala);
											nuevoItem.setText(10, medio.FPS);
											nuevoItem.setText(11, medio.formato);
											nuevoItem.setText(12, medio.codecAudio);
											nuevoItem.setText(13, medio.codecVideo);
											nuevoItem.setBackground(medio.color);
											nuevoItem.setImage(medio.img);
										}
										else
										{
											log = log + "No se ha hallado el medio " + medio.ruta + medio.nombre + System.getProperty("line.separator");
											medio = null;
										}
									}
								}
								
								// Summary window placed 100 and 70 pixels from the main shell's
								// corner; its fixed size is later replaced by pack.
								ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.RESIZE);
								ventanaAviso.setSize(650, 200);
								ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x + 100, FenlaVik.gui.shell_1.getLocation().y + 70);
								// A missing or unreadable icon raises SWTException, which is
								// ignored so the window opens without an icon.
								try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException e){}
								ventanaAviso.setLayout(new GridLayout(1, false));
								
								Label aviso = new Label(ventanaAviso, SWT.NONE);
								aviso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
								// An empty log means every medium was found.
								if(log.length()==0) //sin avisos
								{
									aviso.setText("La sesión se abrió correctamente.");
								}
								else
								{
									aviso.setText(log);
								}
								ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
								ventanaAviso.open();
							}
							else
							{
								// Reached when the first line is not the expected header; nothing
								// has been read beyond that line.
								log = "El archivo de sesión no es válido.";
								ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.RESIZE);
								ventanaAviso.setSize(200, 200);
								ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x + 100, FenlaVik.gui.shell_1.getLocation().y + 70);
								try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException e){}
								ventanaAviso.setLayout(new GridLayout(1, false));
								
								Label aviso = new Label(ventanaAviso, SWT.NONE);
								aviso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
								aviso.setText("El fichero no es válido.");
								ventanaAviso.open();
							}
							// Runs after both a valid and an invalid file. It resets the status
							// label to "OK" and the progress bar to 0.
							FenlaVik.gestorEmision.actualizarEmision();
							FenlaVik.gui.lLog.setText("OK");
							FenlaVik.gui.proBar.setSelection(0);
						} catch (IOException e) { mostrarAviso("No se pudo leer el fichero de sesión."); }
					}
						
				} catch(Exception e){
					// Catches the parse failures that are not IOException, such as a non-numeric
					// count, a premature end of file (null lines) or a malformed colour. The local
					// shell shadows the field, so ventanaAviso keeps its earlier value.
					Shell ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE);
					ventanaAviso.setSize(500, 230);
					try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException ee){}
					ventanaAviso.setLayout(new GridLayout(1, false));
					Label lAviso = new Label(ventanaAviso, SWT.NONE);
					lAviso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					lAviso.setText("No se pudo completar la apertura de sesión debido a un error imprevisto.");
					ventanaAviso.open();
				}
			}
		}
		
		/**
		 * Same file layout and parsing as abrirSesion, but all the work is queued with asyncExec.
		 * The method returns true as soon as the user confirms, before anything is read, so the
		 * result only reports the confirmation and not whether the load succeeded. This variant
		 * does not drive the progress bar, and it shows a window only for missing media or errors.
		 */
		protected boolean abrirSesion2()
		{
			if(!FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1, "Se cerrará la sesión actual.\n¿Continuar?", "Sí", "No", 450, 120))
			{
				// Declining leaves the current session untouched.
				return false;
			}
			else
			{		
				FenlaVik.gui.display.asyncExec(new Runnable(){ //los widgets solo se tocan desde el hilo de la interfaz
					@Override public void run(){
				
				// Everything from here on runs later on the UI thread, after abrirSesion2 has
				// already returned to its caller.
				FenlaVik.gui.tablaNoConfigurados.clearAll();
				FenlaVik.gui.tablaNoConfigurados.removeAll();
				FenlaVik.gui.tablaConfigurados.clearAll();
				FenlaVik.gui.tablaConfigurados.removeAll();
				FenlaVik.gestorCanales.canalArray.removeAll(FenlaVik.gestorCanales.canalArray);
				
				try {
					FileDialog dlg = new FileDialog (FenlaVik.gui.shell_1, SWT.OPEN);
					String [] filtro_extension = {"*.acm","*.*"};
					dlg.setFilterExtensions(filtro_extension);
					dlg.open();
					if (dlg.getFileName().length() != 0)
					{
						String archivo = dlg.getFilterPath () + File.separator + dlg.getFileName ();
						try (BufferedReader br = new BufferedReader(new FileReader(new File(archivo)))) { //se cierra también si una línea no es válida
							String linea;
							String log = "";
							String lineaPrimera = br.readLine();
							// Same header check as in abrirSesion; the reading order below must
							// stay in step with redaccionGuardado.
							if(lineaPrimera.equals("Fichero de sesión de AC TV Manager, by Nadia Rocamora")) //comprobación
							{					
								linea = br.readLine();
								Integer numCanales = Integer.valueOf(linea);
								for(int i=0; i<numCanales; i++)
								{
									//crear canales
									FenlaVik.gui.lLog.setText("Creando canales...");
									if(br.readLine().equals("canal:"))
									{
										String nombre = br.readLine();
										String protocolo = br.readLine();
										String IP = br.readLine();
										String puerto = br.readLine();
										String encapsulacion = br.readLine();
										String extension = br.readLine();
										FenlaVik.gestorCanales.canalArray.add(new Canal(nombre, protocolo, IP, puerto, encapsulacion, extension));
										
										boolean activado = false;
										if(br.readLine().equals("true")){activado = true;} //activo o no
										boolean transcoding = false;
										if(br.readLine().equals("true")){transcoding = true;} //transcoding o no
										FenlaVik.gestorCanales.canalArray.get(i).activadoCanal = activado;
										FenlaVik.gestorCanales.canalArray.get(i).activadoTrans = transcoding;
										if(transcoding)
										{
											FenlaVik.gestorCanales.canalArray.get(i).codecVideo = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).bitrateVideo = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).FPS = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).actualizarResolucion(br.readLine());
											FenlaVik.gestorCanales.canalArray.get(i).relacionAspecto = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).codecAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).bitrateAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).canalesAudio = br.readLine();
											FenlaVik.gestorCanales.canalArray.get(i).samplerate = br.readLine();
										}
									}
								}
								
								//crear instancias relacionadas
								FenlaVik.gui.lLog.setText("Creando instancias...");
								Integer numMediosNoConfigurados = Integer.valueOf(br.readLine());
								if(br.readLine().equals("noConfiguradas:"))
								{
									// Each unconfigured entry is three lines: name, path and
									// "R,G,B" colour.
									for(int i=0; i<numMediosNoConfigurados; i++)
									{
										String nombre = br.readLine();
										String ruta = br.readLine();
										Media medio = new Media(nombre, ruta);
										linea = br.readLine(); //color
										//extracción de color
										String red = linea.substring(0, linea.indexOf(","));
										int iRed = Integer.parseInt(red);
										String green = linea.substring(linea.indexOf(",")+1, linea.lastIndexOf(","));
										int iGreen = Integer.parseInt(green);
										String blue = linea.substring(linea.lastIndexOf(",")+1, linea.length());
										int iBlue = Integer.parseInt(blue);
										Color color = new Color(FenlaVik.gui.display, iRed, iGreen, iBlue);
										//color
										medio.color = color;
										if(!medio.duracionMedio.equals("-----")) //el archivo existe
										{
											TableItem nuevoItem = new TableItem(FenlaVik.gui.tablaNoConfigurados, SWT.NONE);
											nuevoItem.setData(medio); //relación entre la instancia Medio y el TableItem(fila de la tabla)
											nuevoItem.setText(0,medio.alias);
											nuevoItem.setText(1,medio.ruta);
											nuevoItem.setText(2,medio.duracionMedio);
											nuevoItem.setText(3, medio.bitRate);
											nuevoItem.setText(4, medio.escala);
											nuevoItem.setText(5, medio.FPS);
											nuevoItem.setText(6, medio.formato);
											nuevoItem.setText(7, medio.codecAudio);
											nuevoItem.setText(8, medio.codecVideo);
											nuevoItem.setText(9, medio.fechaEmision);
											nuevoItem.setText(10, medio.horaInicio);
											nuevoItem.setText(11, medio.horaFinal);
											nuevoItem.setText(12, medio.canalesEmision.toString());
											nuevoItem.setBackground(medio.color);
											nuevoItem.setImage(medio.img);
										}
										else
										{
											log = log + "No se ha hallado el medio " + medio.ruta + medio.nombre + System.getProperty("line.separator");
											medio = null;
										}
									}
								}
								
								Integer numMediosConfigurados = Integer.valueOf(br.readLine());
								if(br.readLine().equals("configuradas:"))
								{
									// Each configured entry adds date, start time, end time, a
									// channel count and the channel names after the colour.
									for(int i=0; i<numMediosConfigurados; i++)
									{
										String nombre = br.readLine();
										String ruta = br.readLine();
										Media medio = new Media(nombre, ruta);
										linea = br.readLine(); //color
										//extracción de color
										String red = linea.substring(0, linea.indexOf(","));
										int iRed = Integer.parseInt(red);
										String green = linea.substring(linea.indexOf(",")+1, linea.lastIndexOf(","));
										int iGreen = Integer.parseInt(green);
										String blue = linea.substring(linea.lastIndexOf(",")+1, linea.length());
										int iBlue = Integer.parseInt(blue);
										Color color = new Color(FenlaVik.gui.display, iRed, iGreen, iBlue);
										//color
										medio.color = color;
										medio.modificarFecha(br.readLine());
										medio.modificarHoraInicio(br.readLine());
										medio.modificarHoraFinal(br.readLine());
										Integer numCanalesAsignados = Integer.valueOf(br.readLine());
										for(int k=0; k<numCanalesAsignados; k++)
										{
											medio.canalesEmision.add(br.readLine());
										}
										//añadir a la tabla
										if(!medio.duracionMedio.equals("-----")) //el archivo existe
										{
											TableItem nuevoItem = new TableItem(FenlaVik.gui.tablaConfigurados, SWT.NONE);
											nuevoItem.setData(medio); //relación entre la instancia Medio y el TableItem(fila de la tabla)
											nuevoItem.setText(0,medio.nombre);
											nuevoItem.setText(1,medio.ruta);
											nuevoItem.setText(2,medio.fechaEmision);
											nuevoItem.setText(3,medio.horaInicio);
											nuevoItem.setText(4,medio.horaFinal);
											nuevoItem.setText(5,medio.canalesEmision.toString());
											nuevoItem.setText(6,medio.duracionEmision);
											nuevoItem.setText(7,medio.duracionMedio);
											nuevoItem.setText(8, medio.bitRate);
											nuevoItem.setText(9, medio.escala);
											nuevoItem.setText(10, medio.FPS);
											nuevoItem.setText(11, medio.formato);
											nuevoItem.setText(12, medio.codecAudio);
											nuevoItem.setText(13, medio.codecVideo);
											nuevoItem.setBackground(medio.color);
											nuevoItem.setImage(medio.img);
										}
										else
										{
											log = log + "No se ha hallado el medio " + medio.ruta + medio.nombre + System.getProperty("line.separator");
											medio = null;
										}
									}
								}
								// Unlike abrirSesion, a successful load without missing media
								// shows no window.
								if(log.length()!=0) mostrarAviso(log); //medios no hallados
							}
							else
							{
								log = "El archivo de sesión no es válido.";
								ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.RESIZE);
								ventanaAviso.setSize(200, 200);
								try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException e){}
								ventanaAviso.setLayout(new GridLayout(1, false));
								
								Label aviso = new Label(ventanaAviso, SWT.NONE);
								aviso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
								aviso.setText("El fichero no es válido.");
								ventanaAviso.open();
							}
							// Also runs after an invalid header, so the broadcast state is
							// refreshed in both cases.
							FenlaVik.gestorEmision.actualizarEmision();
							FenlaVik.gui.lLog.setText("OK");
						} catch (IOException e) { mostrarAviso("No se pudo leer el fichero de sesión."); }
					}
						
				} catch(Exception e){
					Shell ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE);
					ventanaAviso.setSize(500, 230);
					try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException ee){}
					ventanaAviso.setLayout(new GridLayout(1, false));
					Label lAviso = new Label(ventanaAviso, SWT.NONE);
					lAviso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					lAviso.setText("No se pudo completar la apertura de sesión debido a un error imprevisto.");
					ventanaAviso.open();
				}
				
			}});
			}
			return true;
		}
		
		/**
		 * Writes the session to rutaGuardado and asks for a path only the first time. When the
		 * dialog is cancelled the path stays empty, new FileWriter("") throws an IOException, and
		 * the catch below skips the message and restores the empty path.
		 */
		protected void guardarSesion()
		{
			String rutaPrevia = rutaGuardado;
			if(rutaGuardado.length() == 0)
			{
				FileDialog dlg = new FileDialog (FenlaVik.gui.shell_1, SWT.SAVE);
				dlg.open();
				if (dlg.getFileName().length() != 0)
				{
					rutaGuardado = dlg.getFilterPath () + File.separator + dlg.getFileName ();
					// The suffix is added only when ".acm" appears nowhere in the path: "sesion"
					// becomes "sesion.acm", while "a.acm.txt" is kept as is.
					if(!rutaGuardado.contains(".acm")) rutaGuardado+=".acm";
				}
			}
			
			BufferedWriter bw = null;
			try {
				// An existing file at this path is overwritten without asking.
				bw = new BufferedWriter(new FileWriter(rutaGuardado));
				bw.write(redaccionGuardado());
				bw.close();
			} catch (IOException e) {
				if(rutaGuardado.length() != 0) mostrarAviso("No se pudo guardar la sesión en " + rutaGuardado); //sin aviso si se canceló el diálogo
				// Restoring the earlier path keeps a later plain save from targeting the path that
				// just failed.
				rutaGuardado = rutaPrevia;
			} 
		}
		
		/**
		 * Always asks for a path. When the write succeeds, the new path becomes rutaGuardado, so
		 * later calls to guardarSesion write there without a dialog.
		 */
		protected void guardarSesionComo()
		{
			FileDialog dlg = new FileDialog (FenlaVik.gui.shell_1, SWT.SAVE);
			dlg.open();
			if (dlg.getFileName().length() != 0)
			{
				String rutaPrevia = rutaGuardado;
				rutaGuardado = dlg.getFilterPath () + File.separator + dlg.getFileName ();
				if(!rutaGuardado.contains(".acm")) rutaGuardado+=".acm";
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(rutaGuardado));
					bw.write(redaccionGuardado());
					bw.close();
				} catch (IOException e) {
					mostrarAviso("No se pudo guardar la sesión en " + rutaGuardado);
					rutaGuardado = rutaPrevia;
				}	
			}
		}
		
		/**
		 * Writes the same text to a chosen path but keeps it in a local variable, so rutaGuardado
		 * and later plain saves are not affected.
		 */
		protected void guardarSesionCopia()
		{
			FileDialog dlg = new FileDialog (FenlaVik.gui.shell_1, SWT.SAVE);
			dlg.open();
			if (dlg.getFileName().length() != 0)
			{
				String rutaTemporal = dlg.getFilterPath () + File.separator + dlg.getFileName ();
				if(!rutaTemporal.contains(".acm")) rutaTemporal+=".acm";
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(rutaTemporal));
					bw.write(redaccionGuardado());
					bw.close();
				} catch (IOException e) { mostrarAviso("No se pudo guardar la copia de la sesión en " + rutaTemporal); }	
			}
		}
		
		/** Aviso de un error al leer o guardar la sesión, o de los medios no hallados. **/
		private void mostrarAviso(String texto)
		{
			// Warning window placed 100 and 70 pixels from the main shell and sized by pack to fit
			// the text; it is stored in the shared field.
			ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.RESIZE);
			ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x + 100, FenlaVik.gui.shell_1.getLocation().y + 70);
			try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException e){}
			ventanaAviso.setLayout(new GridLayout(1, false));
			new Label(ventanaAviso, SWT.NONE).setText(texto);
			ventanaAviso.pack();
			ventanaAviso.open();
		}
		
		/**
		 * Builds the whole session file in memory. Lines end with the platform separator, and
		 * BufferedReader.readLine accepts \n, \r\n and \r, so the loaders can read files written
		 * on any platform. Any change to the order or count of lines here must be made in both
		 * loaders too.
		 */
		protected String redaccionGuardado()
		{
			String texto = "";
			texto = texto + "Fichero de sesión de AC TV Manager, by Nadia Rocamora" + System.getProperty("line.separator");
			int numCanales = FenlaVik.gestorCanales.canalArray.size();
			// The channel count comes before the blocks, and the loaders use it to decide how many
			// "canal:" blocks to read.
			texto = texto + numCanales + System.getProperty("line.separator");
			for(int i=0; i<numCanales; i++)
			{
				texto = texto + "canal:" + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).nombre + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).protocolo + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).ip + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).puerto + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).encapsulacion + System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).extension + System.getProperty("line.separator");
				// Booleans are turned into "true" or "false" by string concatenation, which
				// matches the equals("true") checks used when reading.
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).activadoCanal +System.getProperty("line.separator");
				texto = texto + FenlaVik.gestorCanales.canalArray.get(i).activadoTrans + System.getProperty("line.separator");
				// The nine transcoding lines are written only for channels with activadoTrans set,
				// which is the same condition the loaders check before reading them.
				if(FenlaVik.gestorCanales.canalArray.get(i).activadoTrans)
				{
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).codecVideo + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).bitrateVideo + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).FPS + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).resolucion + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).relacionAspecto + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).codecAudio + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).bitrateAudio + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).canalesAudio + System.getProperty("line.separator");
					texto = texto + FenlaVik.gestorCanales.canalArray.get(i).samplerate + System.getProperty("line.separator");
				}
			}
			
			// The count is read once for the header line, while the loop asks the table again on
			// each pass.
			int numIntanciasNoConfiguradas = FenlaVik.gui.tablaNoConfigurados.getItemCount();
			texto = texto + numIntanciasNoConfiguradas + System.getProperty("line.separator");
			texto = texto + "noConfiguradas:" + System.getProperty("line.separator");
			for(int i=0; i<FenlaVik.gui.tablaNoConfigurados.getItemCount(); i++)
			{
				// Every row is expected to carry a Media in its data, as the loaders attach with
				// setData; a row with other data would make this cast throw ClassCastException.
				Media medio = (Media) FenlaVik.gui.tablaNoConfigurados.getItem(i).getData();
				// Only name, path and colour are stored for unconfigured media; the other table
				// columns are not written.
				texto = texto + medio.nombre + System.getProperty("line.separator");
				texto = texto + medio.ruta + System.getProperty("line.separator");
				// The colour is written as "R,G,B" with no spaces, which is exactly the shape the
				// loaders split on the first and last comma.
				texto = texto + medio.color.getRed() + "," + medio.color.getGreen() + "," + medio.color.getBlue() + System.getProperty("line.separator");
			}
			
			int numIntanciasConfiguradas = FenlaVik.gui.tablaConfigurados.getItemCount();
			texto = texto + numIntanciasConfiguradas + System.getProperty("line.separator");
			texto = texto + "configuradas:" + System.getProperty("line.separator");
			for(int i=0; i<FenlaVik.gui.tablaConfigurados.getItemCount(); i++)
			{
				Media medio = (Media) FenlaVik.gui.tablaConfigurados.getItem(i).getData();
				texto = texto + medio.nombre + System.getProperty("line.separator");
				texto = texto + medio.ruta + System.getProperty("line.separator");
				texto = texto + medio.color.getRed() + "," + medio.color.getGreen() + "," + medio.color.getBlue() + System.getProperty("line.separator");
				texto = texto + medio.fechaEmision + System.getProperty("line.separator");
				texto = texto + medio.horaInicio + System.getProperty("line.separator");
				texto = texto + medio.horaFinal + System.getProperty("line.separator");
				// The number of assigned channels comes before the names, so the loader knows how
				// many lines to read.
				texto = texto + medio.canalesEmision.size() + System.getProperty("line.separator");
				for(int k=0; k<medio.canalesEmision.size(); k++){
					texto = texto + medio.canalesEmision.get(k) + System.getProperty("line.separator");
				}
			}
			
			// Trailing marker with no line separator after it; the loaders stop after the
			// configured section and never read it.
			texto = texto + "Final";
			return texto;
		}
		
}
