/*
 * Handles the tool buttons of the main scheduling window and of the secondary windows it opens:
 * importing media, playing, duplicating, renaming, probing, deleting, unconfiguring, assigning
 * channels, and reordering one channel's schedule. widgetSelected compares the event source
 * against each known widget in turn and runs the matching branch. Every action works on Media
 * objects kept as the data of rows in FenlaVik.gui.tablaNoConfigurados (unscheduled) and
 * FenlaVik.gui.tablaConfigurados (scheduled), and goes through the shared static FenlaVik
 * managers. The listing window's table, channel combo and toolbar items are instance fields that
 * exist only after actualizarTablaListado has built that window, so its toolbar events only make
 * sense afterwards. Branches that remove a scheduled Media while VLC runs send telnet "del"
 * commands and then a "save" that rewrites the VLM file the VLM viewer reads.
 */
package fenlaVik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ManejadorHerramientas implements SelectionListener {
	/**
	 * Controls the file dialog's start folder when the preference to reset it is off: the
	 * preference folder is applied once, on the first import, and the flag is then cleared so
	 * later dialogs keep the folder the dialog chose.
	 */
	private boolean primeraImportacion=true;
	/**
	 * Listing-window table with one row per scheduled Media on the channel chosen in
	 * comboPanelListado. It stays null until actualizarTablaListado builds the window, and the up,
	 * down, compact and remove branches read it.
	 */
	protected Table tabla=null;
	/**
	 * The toolbar and its four items are created together with the listing window, and each item
	 * registers FenlaVik.manejadorHerramientas as its listener, so widgetSelected can identify
	 * them by reference.
	 */
	protected ToolBar toolBar;
	protected ToolItem bUp;
	protected ToolItem bDown;
	protected ToolItem bCompact;
	protected ToolItem bPapelera;
	/**
	 * Read-only combo naming the channel whose schedule the listing table shows; its text also
	 * chooses which channel the up, down, compact and remove actions act on.
	 */
	protected Combo comboPanelListado=null;
	Shell ventanaAdicion=null;
	Label lFuente=null;
	Text tFuente=null;
	Button bAceptar=null;
	Button bCancelar=null;
	boolean bAceptarPulsado=false;
	String fuente="";
	
	/**
	 * Dispatches on e.getSource() through a chain of else-if tests. At most one branch runs per
	 * event, and most branches do nothing when the relevant table has no selection
	 * (getSelectionIndex returns -1).
	 */
	public void widgetSelected(SelectionEvent e) {
		
		if (e.getSource().equals(FenlaVik.gui.bImportar)) { 
			importarArchivos();
		}
		else if (e.getSource().equals(FenlaVik.gui.bPlay))  {
			// Plays the Media behind the selected unscheduled row; the scheduled-table variant
			// below does the same for the other table.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()!=-1)
				((Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData()).reproducir();
		}
		else if (e.getSource().equals(FenlaVik.gui.bPlay2))  {
			if (FenlaVik.gui.tablaConfigurados.getSelectionIndex()!=-1)
				((Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData()).reproducir();
		}
		else if (e.getSource().equals(FenlaVik.gui.bDuplicar)) {	
			// Duplicates the selected unscheduled Media as a new row at the end of the same table.
			// The copy is rebuilt from name and path, then date, start, end and date lock are
			// copied over; its channel list is not copied.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()!=-1) {
				TableItem itemCopia=new TableItem(FenlaVik.gui.tablaNoConfigurados,SWT.NONE);
				Media medio_a_copiar=(Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				Media medioCopia=new Media(medio_a_copiar.nombre, medio_a_copiar.ruta);
				medioCopia.modificarFecha(medio_a_copiar.fechaEmision);
				medioCopia.modificarHoraInicio(medio_a_copiar.horaInicio);
				medioCopia.modificarHoraFinal(medio_a_copiar.horaFinal);
				medioCopia.bloqueoFecha=medio_a_copiar.bloqueoFecha;
				// Creates a new Color with the same RGB values instead of sharing the source's
				// Color object, so each Media holds its own color resource.
				medioCopia.color=new Color(FenlaVik.gui.display,medio_a_copiar.color.getRed(),medio_a_copiar.color.getGreen(),medio_a_copiar.color.getBlue());
				itemCopia.setData(medioCopia);
				itemCopia.setImage(medioCopia.img);
				// Sets twelve columns in unscheduled-table order: alias, path, media duration,
				// bitrate, scale, FPS, format, audio codec, video codec, date, start and end.
				// Column 12, the channel list, stays empty.
				itemCopia.setText(new String[] {medioCopia.alias, medioCopia.ruta,medioCopia.duracionMedio,medioCopia.bitRate,medioCopia.escala,medioCopia.FPS, medioCopia.formato,medioCopia.codecAudio, medioCopia.codecVideo,medioCopia.fechaEmision,medioCopia.horaInicio,medioCopia.horaFinal});	
				itemCopia.setBackground(medioCopia.color);
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bDuplicar2)){
			// Duplicates a scheduled Media but appends the copy to the unscheduled table. Because
			// channels are not copied, the copy behaves as an unassigned item with the original's
			// times.
			if (FenlaVik.gui.tablaConfigurados.getSelectionIndex()!=-1) {
				TableItem itemCopia=new TableItem(FenlaVik.gui.tablaNoConfigurados,SWT.NONE);
				Media medio_a_copiar=(Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData();
				Media medioCopia=new Media(medio_a_copiar.nombre, medio_a_copiar.ruta);
				medioCopia.modificarFecha(medio_a_copiar.fechaEmision);
				medioCopia.modificarHoraInicio(medio_a_copiar.horaInicio);
				medioCopia.modificarHoraFinal(medio_a_copiar.horaFinal);
				medioCopia.bloqueoFecha=medio_a_copiar.bloqueoFecha;
				medioCopia.color=new Color(FenlaVik.gui.display,medio_a_copiar.color.getRed(),medio_a_copiar.color.getGreen(),medio_a_copiar.color.getBlue());
				itemCopia.setData(medioCopia);
				itemCopia.setImage(medioCopia.img);
				itemCopia.setText(new String[] {medioCopia.alias, medioCopia.ruta,medioCopia.duracionMedio,medioCopia.bitRate,medioCopia.escala,medioCopia.FPS, medioCopia.formato,medioCopia.codecAudio, medioCopia.codecVideo,medioCopia.fechaEmision,medioCopia.horaInicio,medioCopia.horaFinal});	
				itemCopia.setBackground(medioCopia.color);
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bAlias)) {
			// Opens a small modal window with a text field prefilled with the selected Media's
			// alias. Pressing Cambiar writes the new alias into the Media, the selected row's
			// first column and the tNombre field, then closes the window.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()!=-1) {
				final Media medio=(Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				// APPLICATION_MODAL blocks input to the main shell while this window is open, so
				// the selection read again inside the Cambiar listener is still the row that was
				// renamed.
				final Shell ventanaAlias=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
				ventanaAlias.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaAlias.setSize(500,70);
				ventanaAlias.setText("Cambio de Nombre");
				ventanaAlias.setLayout(new GridLayout(2,false));
				// A missing or unreadable icon raises SWTException, which is swallowed; the window
				// then opens without an icon. Every other icon load in this class follows the same
				// pattern.
				try {
					ventanaAlias.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/aliasB.png")));
				}
				catch(SWTException e2) {};	
				final Text campoTexto=new Text(ventanaAlias,SWT.BORDER);
				campoTexto.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				campoTexto.setEditable(true);
				// Limits the alias to 30 characters typed into the field.
				campoTexto.setTextLimit(30); 
				Button bCambiar=new Button(ventanaAlias, SWT.NONE);
				bCambiar.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				bCambiar.setText("Cambiar");
				bCambiar.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						medio.alias=campoTexto.getText();
						FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).setText(0, medio.alias);
						FenlaVik.gui.tNombre.setText(medio.alias);
						ventanaAlias.dispose();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
				String texto="";
				texto=medio.alias;
				campoTexto.setText(texto);
				// open does not run an event loop here, so widgetSelected returns at once and the
				// rename happens later, when the Cambiar listener fires.
				ventanaAlias.open();
				ventanaAlias.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
					}
				});
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bInfo)) {
			// Shows ffprobe's description of the selected unscheduled Media in a read-only modal
			// window. ffprobe is run from the working directory with JSON output, quiet logging,
			// and format and stream details.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()!=-1) {
				Media medio=(Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
				Shell ventanaInfo=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
				ventanaInfo.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaInfo.setSize(500,500);
				ventanaInfo.setLayout(new GridLayout(1,false));
				try {
					ventanaInfo.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/infoB.png")));
				}
				catch(SWTException e2) {};
				ventanaInfo.setText("Información");
				Text campoTexto=new Text(ventanaInfo,SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
				campoTexto.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				campoTexto.setEditable(false);
				// The file argument is ruta concatenated with nombre; the import methods store
				// ruta with a trailing "/", so for example ruta "C:/v/" and nombre "a.mp4" give
				// "C:/v/a.mp4".
				String[] comandos= {"./ffprobe","-v","quiet","-print_format", "json","-show_format","-show_streams","-pretty",medio.ruta+medio.nombre};
				
				String texto=FenlaVik.conectorSoftware.conexionConsola(comandos);
				// Turns every comma into a newline so the JSON reads one field per line; for
				// example "codec_name": "h264", "width": 1920 becomes two lines. Commas inside
				// values are split as well.
				texto=texto.replace(",","\n");
				campoTexto.setText(texto);
				ventanaInfo.open();
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bInfo2)) {
			// Same ffprobe view as above, for the row selected in the scheduled table.
			if (FenlaVik.gui.tablaConfigurados.getSelectionIndex()!=-1) {
				Media medio=(Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData();
				Shell ventanaInfo=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
				ventanaInfo.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaInfo.setSize(500,500);
				ventanaInfo.setLayout(new GridLayout(1,false));
				try {
					ventanaInfo.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/infoB.png")));
				}
				catch(SWTException e2) {};
				ventanaInfo.setText("Información");
				Text campoTexto=new Text(ventanaInfo,SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
				campoTexto.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				campoTexto.setEditable(false);
				String[] comandos= {"./ffprobe","-v","quiet","-print_format", "json","-show_format","-show_streams","-pretty",medio.ruta+medio.nombre};
				String texto=FenlaVik.conectorSoftware.conexionConsola(comandos);
				texto=texto.replace(",","\n");
				campoTexto.setText(texto);
				ventanaInfo.open();
			}
		}
		else if(e.getSource().equals(FenlaVik.gui.bEliminar)) {
			// Deletes the selected unscheduled row after releasing its Media's graphic resources,
			// then selects the same index so the row that moved up into that slot becomes the
			// current one.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()!=-1) {
				int index=FenlaVik.gui.tablaNoConfigurados.getSelectionIndex();
				((Media)FenlaVik.gui.tablaNoConfigurados.getItem(index).getData()).borrarRecursosGraficos();
				FenlaVik.gui.tablaNoConfigurados.getItem(index).dispose();
				// If the deleted row was the last one, setSelection ignores the out-of-range index
				// and getItem(index) below throws, which sends control to the catch block that
				// blanks the edit fields.
				FenlaVik.gui.tablaNoConfigurados.setSelection(index);
				try {
					Media medio=((Media)FenlaVik.gui.tablaNoConfigurados.getItem(index).getData());
					FenlaVik.gui.tNombre.setText(medio.alias);
					FenlaVik.gui.tFecha.setText(medio.fechaEmision);
					FenlaVik.gui.tHoraInicio.setText(medio.horaInicio);
					FenlaVik.gui.tHoraFinal.setText(medio.horaFinal);			
					FenlaVik.gui.bColor.setText("("+medio.color.getRed()+","+medio.color.getGreen()+","+medio.color.getBlue()+")");
					FenlaVik.gui.bColor.setBackground(medio.color);
					FenlaVik.manejadorConfiguracion.actualizarColorTemporal(medio.color);
				}
				catch(Exception ex) {
					// Runs when no row is left at the old index: it clears the name, date and time
					// fields and shows white, 255,255,255, as the color.
					FenlaVik.gui.tNombre.setText("");
					FenlaVik.gui.tFecha.setText("");
					FenlaVik.gui.tHoraInicio.setText("");
					FenlaVik.gui.tHoraFinal.setText("");			
					FenlaVik.gui.bColor.setText("("+255+","+255+","+255+")");
					FenlaVik.gui.bColor.setBackground(new Color(FenlaVik.gui.display,255,255,255));
				}
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bEliminar2)) {
			// Deletes the selected scheduled Media. If it is on air, the user must confirm first;
			// otherwise it is removed without asking.
			boolean hayQueEliminar=false;
			if (FenlaVik.gui.tablaConfigurados.getSelectionIndex()!=-1) {
				// The emission state is refreshed before comprobarSiMedioEnEmision so the on-air
				// check uses current data.
				FenlaVik.gestorEmision.actualizarEmision();
				int index=FenlaVik.gui.tablaConfigurados.getSelectionIndex();
				Media medio=(Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData();
				if (!FenlaVik.gestorEmision.comprobarSiMedioEnEmision(medio)) {
					hayQueEliminar=true;
				}
				else {
					hayQueEliminar=FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,"¿El medio se encuentra en emisión; ¿desea eliminarlo?", "Sí", "No", 450, 93);
				}
				if (hayQueEliminar==true) {
					// A non-empty VLC process id means VLC is running. The three VLM objects keyed
					// by the Media id are deleted; for id "m7" the commands are "del m7", "del
					// schem7" and "del sche2m7".
					if (FenlaVik.gestorEmision.PIDinstanciaVLC.length() != 0) {
						try {
							FenlaVik.conectorSoftware.conexionTelnet("del "+medio.id);
							FenlaVik.conectorSoftware.conexionTelnet("del sche"+medio.id);
							FenlaVik.conectorSoftware.conexionTelnet("del sche2"+medio.id);
						}
						catch (IOException e2) {
							
							e2.printStackTrace();
						}
						try {
							// Saves the VLM configuration to files/replicaVLM.txt, the file the
							// VLM viewer displays, so the viewer reflects the deletion. Telnet
							// failures are only printed, and the row is removed anyway.
							FenlaVik.conectorSoftware.conexionTelnet("save ./files/replicaVLM.txt");
						}
						catch (IOException e1) {
							
							e1.printStackTrace();
						}
					}
						((Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData()).borrarRecursosGraficos();
						// The selection index is read again here; the modal decision window keeps
						// it from changing in between, so the same row is disposed.
						FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).dispose();
						// The emission state is refreshed again only while VLC runs, after the row
						// is gone.
						if (FenlaVik.gestorEmision.PIDinstanciaVLC.length() != 0) {
							FenlaVik.gestorEmision.actualizarEmision();
						}
						// Reselecting the old index moves the selection to the row that shifted
						// into that slot.
						FenlaVik.gui.tablaConfigurados.setSelection(index);
				}
			}
			
		}
		else if (e.getSource().equals(FenlaVik.gui.bLimpiar)) {
			// Removes every scheduled Media whose end moment lies before the current system time,
			// deleting its VLM objects first when VLC runs.
			GregorianCalendar cal=new GregorianCalendar();
			int horasSistema=cal.get(Calendar.HOUR_OF_DAY);
			int minutosSistema=cal.get(Calendar.MINUTE);
			int segundosSistema=cal.get(Calendar.SECOND);
			int anioSistema=cal.get(Calendar.YEAR);
			int mesSistema=cal.get(Calendar.MONTH)+1;
			int diaSistema=cal.get(Calendar.DAY_OF_MONTH);
			long fechaHoraCod;
			// Packs the current date and time into one long in the same form as
			// Media.fechaHoraFinalCod, so a single comparison orders them. The 3600L literal makes
			// the year term long. The time part alone for 14:30:05 is 14*3600+30*60+5 = 52205.
			fechaHoraCod=anioSistema*3600L*24*31*400+mesSistema*3600*24*31+diaSistema*3600*24+horasSistema*3600+minutosSistema*60+segundosSistema;
			Media medio=null;
			int numElementos=FenlaVik.gui.tablaConfigurados.getItemCount();
			// Disposing a row shifts the later rows up, so the count is lowered and i is stepped
			// back to test the row that moved into slot i. For example, with rows A (expired) and
			// B, A is removed at i=0, i becomes -1, and the next pass tests B at 0.
			for (int i=0;i<numElementos;i++) {
				medio=(Media)FenlaVik.gui.tablaConfigurados.getItem(i).getData();
				if (medio.fechaHoraFinalCod<fechaHoraCod) {
					
						if (FenlaVik.gestorEmision.PIDinstanciaVLC.length() != 0) {
							try {
								FenlaVik.conectorSoftware.conexionTelnet("del "+medio.id);
								FenlaVik.conectorSoftware.conexionTelnet("del sche"+medio.id);
								FenlaVik.conectorSoftware.conexionTelnet("del sche2"+medio.id);
							}
							catch (IOException e2) {
								
								e2.printStackTrace();
							}
							try {
								FenlaVik.conectorSoftware.conexionTelnet("save ./files/replicaVLM.txt");
							}
							catch (IOException e1) {
								
								e1.printStackTrace();
							}
						}
					
					((Media)FenlaVik.gui.tablaConfigurados.getItem(i).getData()).borrarRecursosGraficos();
					FenlaVik.gui.tablaConfigurados.getItem(i).dispose();
					numElementos--;
					i=i-1;
				}
			}
			// A single emission refresh runs after all removals.
			FenlaVik.gestorEmision.actualizarEmision();
		}
		else if (e.getSource().equals(FenlaVik.gui.bEscaleta)) {
			actualizarEscaleta();
		} 
		else if (e.getSource().equals(FenlaVik.gui.bListadoConfigurados)) {
			actualizarTablaListado(e);
		}
		else if (e.getSource().equals(FenlaVik.gui.bVerCodigoVLMConfigurado)) {
			// Opens the VLM viewer only if it is not already open; while one exists, a second
			// press does nothing.
			if (FenlaVik.gui.shell_infoVLM==null || FenlaVik.gui.shell_infoVLM.isDisposed()) {
				FenlaVik.gui.shell_infoVLM=new Shell(FenlaVik.gui.shell_1,SWT.SHELL_TRIM);
				FenlaVik.gui.shell_infoVLM.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				FenlaVik.gui.shell_infoVLM.setText("Código VLM cargado en VLC");
				try {
					FenlaVik.gui.shell_infoVLM.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/verVLM.png")));
				}
				catch(SWTException e2) {};
				FenlaVik.gui.shell_infoVLM.setLayout(new GridLayout(1,false));
		
				Button boton=new Button(FenlaVik.gui.shell_infoVLM,SWT.PUSH);
				boton.setText("Actualizar información");
				boton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
						
				// StyledText shows the file contents with lines colored by keyword. The text is
				// loaded in a first pass and colored in a second pass, because the style ranges
				// need offsets into text that is already set.
				final StyledText styledText=new StyledText(FenlaVik.gui.shell_infoVLM,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
				styledText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				styledText.setEditable(false);
				StyleRange styleRangeBroadcast=new StyleRange();
				StyleRange styleRangeSchedule=new StyleRange();
				StyleRange styleRangeComentario=new StyleRange();
			    // A missing file raises FileNotFoundException, an IOException, which is caught
			    // below; the viewer then opens with empty text and without the refresh listener.
			    File f=new File("./files/replicaVLM.txt");
			    try {
				    BufferedReader entrada=new BufferedReader(new FileReader(f));
				    String linea="";
				    int posicion1=0;
				    int posicion2=0;
				    // ready() ends the loop when the reader has no buffered or available data, so
				    // the whole file is appended one line at a time, each followed by "\n".
				    while (entrada.ready()) {
				    	linea=entrada.readLine();
				    	styledText.setText(styledText.getText()+linea+"\n");
				    }
				    entrada.close();
				    // Reopens the file to walk the same lines again and compute where each line
				    // starts in the text.
				    f=new File("./files/replicaVLM.txt");
				    entrada=new BufferedReader(new FileReader(f));
				    while (entrada.ready()) {
				    	linea=entrada.readLine();
				    	// posicion1 is this line's start and posicion2 the next line's start,
				    	// adding the line length plus one for the "\n" appended in the first pass;
				    	// for lines of 15 and 9 characters the starts are 0 and 16.
				    	posicion1=posicion2;
					    posicion2=posicion2+linea.length()+1;
				    	// The tests are tried in order, so a line with both "broadcast" and
				    	// "schedule" is colored blue. Comment lines must contain "# " with the
				    	// space to be colored green.
				    	if (linea.contains("broadcast")) {
				    		styleRangeBroadcast.start=posicion1;
				    		styleRangeBroadcast.length=linea.length();
				    		styleRangeBroadcast.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLUE);
				    		styledText.setStyleRange(styleRangeBroadcast);
				    	}
				    	else if (linea.contains("schedule")) {
				    		styleRangeSchedule.start=posicion1;
				    		styleRangeSchedule.length=linea.length();
				    		styleRangeSchedule.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_MAGENTA);
				    		styledText.setStyleRange(styleRangeSchedule);
				    	}
				    	else if (linea.contains("# ")) {
				    		styleRangeComentario.start=posicion1;
				    		styleRangeComentario.length=linea.length();
				    		styleRangeComentario.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_DARK_GREEN);
				    		styledText.setStyleRange(styleRangeComentario);
				    	}
				    }
				    entrada.close();
						
				    // The refresh button clears the text and repeats both passes, picking up any
				    // later "save" written to the file.
				    boton.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event) {
							styledText.setText("");
							File f=new File("./files/replicaVLM.txt");
				    		try {
				    			BufferedReader entrada=new BufferedReader(new FileReader(f));
				    			String linea="";
				    			int posicion1=0;
				    			int posicion2=0;
				    			while (entrada.ready()) {
				    				linea=entrada.readLine();
				    				styledText.setText(styledText.getText()+linea+"\n");
				    			}				
				    			entrada.close();
				    			f=new File("./files/replicaVLM.txt");
				    			entrada=new BufferedReader(new FileReader(f));
							    while (entrada.ready()) {
							    	linea=entrada.readLine();
							    	posicion1=posicion2;
								    posicion2=posicion2+linea.length()+1;
							    	if (linea.contains("broadcast")) {
							    		styleRangeBroadcast.start=posicion1;
							    		styleRangeBroadcast.length=linea.length();
							    		styleRangeBroadcast.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLUE);
							    		styledText.setStyleRange(styleRangeBroadcast);
							    	}
							    	else if (linea.contains("schedule")) {
							    		styleRangeSchedule.start=posicion1;
							    		styleRangeSchedule.length=linea.length();
							    		styleRangeSchedule.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_MAGENTA);
							    		styledText.setStyleRange(styleRangeSchedule);
							    	}
							    	else if (linea.contains("# ")) {
							    		styleRangeComentario.start=posicion1;
							    		styleRangeComentario.length=linea.length();
							    		styleRangeComentario.foreground=FenlaVik.gui.display.getSystemColor(SWT.COLOR_DARK_GREEN);
							    		styledText.setStyleRange(styleRangeComentario);
							    	}
							    }			    				    	    			
							    entrada.close();
							}
				    		catch(FileNotFoundException e1) {
				    			e1.printStackTrace();
				    		}
				    		catch(IOException ioe) {
				    			ioe.printStackTrace();
				    		}
						}
				    });
				}
				catch(IOException ioe) {
					ioe.printStackTrace();
				}
				// A nested event loop runs until the viewer is closed, so this widgetSelected call
				// does not return meanwhile, while other window events keep being dispatched.
				FenlaVik.gui.shell_infoVLM.open();
				FenlaVik.gui.shell_infoVLM.layout();
				// Because the loop runs only while the viewer exists, a second press of this
				// button during that time finds the shell still open and returns at once.
				while(!FenlaVik.gui.shell_infoVLM.isDisposed()) {
					if(!FenlaVik.gui.display.readAndDispatch()) {
						FenlaVik.gui.display.sleep();
					}
				}
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bVerIPConfig)) {
			// Network-settings viewer with the same single-window rule and nested event loop as
			// the VLM viewer; it shows the console output of "ipconfig -all" from conexionConsola.
			if (FenlaVik.gui.shell_infoIP==null || FenlaVik.gui.shell_infoIP.isDisposed()) {
				FenlaVik.gui.shell_infoIP=new Shell(FenlaVik.gui.shell_1,SWT.SHELL_TRIM);
				FenlaVik.gui.shell_infoIP.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				FenlaVik.gui.shell_infoIP.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				FenlaVik.gui.shell_infoIP.setText("Configuración de red del sistema");
				try {
					FenlaVik.gui.shell_infoIP.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/infoIP.png")));
				}
				catch(SWTException e2) {};
				FenlaVik.gui.shell_infoIP.setLayout(new GridLayout(1,false));
				
				Button boton=new Button(FenlaVik.gui.shell_infoIP,SWT.PUSH);
				boton.setText("Actualizar información");
				boton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
				
				final Text campoTexto=new Text(FenlaVik.gui.shell_infoIP,SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
				campoTexto.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				campoTexto.setEditable(false);
				// The command runs once when the window is built and again on each press of the
				// refresh button.
				String[] comandos={"ipconfig","-all"};
				campoTexto.setText(FenlaVik.conectorSoftware.conexionConsola(comandos));
				
				boton.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event event) {
						String[] comandos={"ipconfig","-all"};
						campoTexto.setText(FenlaVik.conectorSoftware.conexionConsola(comandos));
					}
				});
				FenlaVik.gui.shell_infoIP.open();
				FenlaVik.gui.shell_infoIP.layout();
				while(!FenlaVik.gui.shell_infoIP.isDisposed()) {
					if(!FenlaVik.gui.display.readAndDispatch()) {
						FenlaVik.gui.display.sleep();
					}
				}
			}
		}
		else if (e.getSource().equals(FenlaVik.gui.bVerManual)) {
			// Opens the manual, a path relative to the working directory, with whatever program
			// the platform associates with PDF files.
			Program.launch("manual"+File.separator+"Manual.pdf");
		}
		else if (e.getSource().equals(FenlaVik.gui.bDesconfigurar)) {
			// Moves the selected scheduled Media back to the unscheduled table, asking for
			// confirmation if it is on air. The same Media object is reused, not a copy.
			boolean hayQueDesconfigurar=false;
			// Here the refresh runs before the selection is checked, so it happens even when
			// nothing is selected.
			FenlaVik.gestorEmision.actualizarEmision();
			if (FenlaVik.gui.tablaConfigurados.getSelectionIndex()!=-1) {
				int index=FenlaVik.gui.tablaConfigurados.getSelectionIndex();
				System.out.println(index);
				Media medio=(Media)FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).getData();
				if (!FenlaVik.gestorEmision.comprobarSiMedioEnEmision(medio)) {
					hayQueDesconfigurar=true;
				}
				else {
					hayQueDesconfigurar=FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,"¿El medio se encuentra en emisión; ¿desea desconfigurarlo?", "Sí", "No", 450, 93);
				}
				if (hayQueDesconfigurar==true) {
					// Clears start, end and date and recalculates the emission duration from those
					// cleared times before the Media is shown as unscheduled.
					medio.modificarHoraInicio("");
					medio.modificarHoraFinal("");
					medio.cambiarDuracionEmision();
					medio.modificarFecha("");
					// removeAll with the list itself empties the channel list in place.
					medio.canalesEmision.removeAll(medio.canalesEmision);
					// The new unscheduled row gets thirteen columns in unscheduled-table order,
					// including the now empty channel list in column 12.
					TableItem nuevoItem=new TableItem(FenlaVik.gui.tablaNoConfigurados, SWT.NONE);
					nuevoItem.setData(medio);
					nuevoItem.setImage(medio.img);
					nuevoItem.setText(0,medio.alias);
					nuevoItem.setText(1,medio.ruta);
					nuevoItem.setText(2,medio.duracionMedio);
					nuevoItem.setText(3,medio.bitRate);
					nuevoItem.setText(4,medio.escala);
					nuevoItem.setText(5,medio.FPS);
					nuevoItem.setText(6,medio.formato);
					nuevoItem.setText(7,medio.codecAudio);
					nuevoItem.setText(8,medio.codecVideo);
					nuevoItem.setText(9,medio.fechaEmision);
					nuevoItem.setText(10,medio.horaInicio);
					nuevoItem.setText(11,medio.horaFinal);
					nuevoItem.setText(12,medio.canalesEmision.toString());
					nuevoItem.setBackground(medio.color);
					
					
					// The scheduled row is disposed only after its Media has been attached to the
					// new row; the selection index is read again here to find it.
					FenlaVik.gui.tablaConfigurados.getItem(FenlaVik.gui.tablaConfigurados.getSelectionIndex()).dispose();
					// While VLC runs, the Media's broadcast and both schedules are deleted and the
					// VLM file saved, as in the delete branch.
					if (FenlaVik.gestorEmision.PIDinstanciaVLC.length() != 0) {
						try {
								FenlaVik.conectorSoftware.conexionTelnet("del "+medio.id);
								FenlaVik.conectorSoftware.conexionTelnet("del sche"+medio.id);
								FenlaVik.conectorSoftware.conexionTelnet("del sche2"+medio.id);
							}
							catch (IOException e2) {
								
								e2.printStackTrace();
							}
							try {
								FenlaVik.conectorSoftware.conexionTelnet("save ./files/replicaVLM.txt");
							}
							catch (IOException e1) {
								
								e1.printStackTrace();
							}
					}
					FenlaVik.gui.tablaConfigurados.setSelection(index);
					FenlaVik.gestorEmision.actualizarEmision();
					// Passes the current event along; its source is not the listing button, so
					// this only refreshes a listing window that is already open and never creates
					// one.
					actualizarTablaListado(e);
				}
			}
		} 
		else if (e.getSource().equals(FenlaVik.gui.confCanalesDestino)) {
			// Modal dialog for choosing the channels of the selected unscheduled Media, with one
			// checkbox per channel in gestorCanales.canalArray.
			if (FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()<0)
				return;
			Media medio=(Media)FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex()).getData();
			final Shell asignarCanales=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
			// Places the dialog near the right edge of the main window, offset from the main
			// window's width.
			asignarCanales.setLocation(FenlaVik.gui.shell_1.getLocation().x+FenlaVik.gui.shell_1.getSize().x-528,FenlaVik.gui.shell_1.getLocation().y+70);
			asignarCanales.setSize(270,500);
			asignarCanales.setLayout(new FillLayout());
			try {
				asignarCanales.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/emisiones.png")));
			}
			catch(SWTException e2) {};
			asignarCanales.setText("Asignación a canales");
			// The ScrolledComposite with a large minimum height gives the checkbox list vertical
			// scrolling when there are many channels.
			ScrolledComposite c1=new ScrolledComposite(asignarCanales, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			c1.setExpandHorizontal(true);
			c1.setExpandVertical(true);
			c1.setMinHeight(2000);
			Composite composite=new Composite(c1,SWT.NONE);
			composite.setLayout(new GridLayout(1,false));
			
			final ArrayList<Button> arrayBotones=new ArrayList<Button>();
			// A checkbox starts checked when the Media's channel list already contains that
			// channel's name.
			for (int i=0; i<FenlaVik.gestorCanales.canalArray.size(); i++) {
				Button checkBoton= new Button(composite, SWT.CHECK);
				checkBoton.setText(FenlaVik.gestorCanales.canalArray.get(i).nombre);
				if (medio.canalesEmision.contains(checkBoton.getText())) {
					checkBoton.setSelection(true);
				}
				arrayBotones.add(checkBoton);
			}
			final Button bAceptar=new Button(composite,SWT.NONE);
			GridData gd_bAceptar=new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
			bAceptar.setLayoutData(gd_bAceptar);
			bAceptar.setText("Aceptar");
			// Aceptar replaces the Media's channel list with the checked channels. It keeps the
			// change only if hayInterseccionMediosDesdeTablaDos finds no conflict; otherwise it
			// restores the previous list and shows a warning.
			bAceptar.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The old channels are copied into a separate list first, because the Media's
					// own list is emptied in place next.
					ArrayList<String> copiaCanales=new ArrayList<String>();
					for (int i=0; i<medio.canalesEmision.size();i++) {
						copiaCanales.add(medio.canalesEmision.get(i));
					}
					// The size is read once before the loop, because each remove(0) shrinks the
					// list; with three channels, index 0 is removed three times.
					int numCanales=medio.canalesEmision.size();
					for (int i=0;i<numCanales;i++) {
						medio.canalesEmision.remove(0);
					}
					// Checked boxes are added in checkbox order through agregarCanalEmision.
					for (int i=0; i<arrayBotones.size();i++) {
						if (arrayBotones.get(i).getSelection()) {
							medio.agregarCanalEmision(arrayBotones.get(i).getText());
						}
					}
					// The emission state is refreshed and the dialog disposed before the conflict
					// check.
					FenlaVik.gestorEmision.actualizarEmision();
					asignarCanales.dispose();
					// When there is no conflict, all thirteen columns of the selected unscheduled
					// row are rewritten, including the new channel list in column 12.
					if (!FenlaVik.manejadorConfiguracion.hayInterseccionMediosDesdeTablaDos(medio)) {
						TableItem item=FenlaVik.gui.tablaNoConfigurados.getItem(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex());				
						item.setText(0,medio.alias);
						item.setText(1,medio.ruta);
						item.setText(2,medio.duracionMedio);
						item.setText(3,medio.bitRate);
						item.setText(4,medio.escala);
						item.setText(5,medio.FPS);
						item.setText(6,medio.formato);
						item.setText(7,medio.codecAudio);
						item.setText(8,medio.codecVideo);
				
						item.setText(9,medio.fechaEmision);
						item.setText(10,medio.horaInicio);
						item.setText(11,medio.horaFinal);
						item.setText(12,medio.canalesEmision.toString());
					}
					else {
						// Restores the old channels by replacing the list object with the backup
						// copy.
						medio.canalesEmision=copiaCanales;
						final Shell ventanaAviso=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
						ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
						ventanaAviso.setSize(450, 100);
						ventanaAviso.setLayout(new GridLayout(2,false));
						try {
							ventanaAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
						}
						catch(SWTException e3) {};
						Label lMensaje=new Label(ventanaAviso,SWT.NONE);
						lMensaje.setLayoutData(new GridData(SWT.NONE,SWT.NONE,false,false,1,1));
						lMensaje.setText("Los cambios no se han aplicado porque la emisión intersectaría con otra.");
						ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
						ventanaAviso.open();
					}
					// aplicarCambios runs after either outcome.
					FenlaVik.manejadorConfiguracion.aplicarCambios(e);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			// Cancelar just disposes the dialog, leaving the Media's channels unchanged.
			final Button bCancelar=new Button(composite,SWT.NONE);
			GridData gd_bCancelar=new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
			bCancelar.setLayoutData(gd_bCancelar);
			bCancelar.setText("Cancelar");
			bCancelar.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					asignarCanales.dispose();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			c1.setContent(composite);
			asignarCanales.open();
			// The nested event loop keeps widgetSelected waiting until the dialog is closed by
			// Aceptar, Cancelar or the window close box.
			while(!asignarCanales.isDisposed()) {
				if(!FenlaVik.gui.display.readAndDispatch()) {
					FenlaVik.gui.display.sleep();
			}
			}
		} else if (e.getSource().equals(FenlaVik.gui.bGuardar)) {
			FenlaVik.gestorSesion.guardarSesion();
		}
		else if (e.getSource().equals(FenlaVik.gui.bAbrir)) {
			FenlaVik.gestorSesion.abrirSesion();
		}
		else if (e.getSource().equals(bUp)) {
			// Moves the selected listing row one slot earlier on the combo's channel by swapping
			// its time slot with the previous row. The id is saved before the refresh so the row
			// can be found again afterwards.
			String ID="";
			int indice=tabla.getSelectionIndex();
			Media medio=null;
			if (indice>-1) {
				medio=(Media)tabla.getItem(indice).getData();
				ID=medio.id;
			}
			FenlaVik.gestorEmision.actualizarEmision();
			// The index is recomputed by matching ids after actualizarEmision, so the swap acts on
			// the same Media even if the refresh reordered rows. With no selection the id is empty
			// and index normally stays -1.
			int index=-1;
			for(int i=0;i<tabla.getItemCount();i++) {
				medio=(Media)tabla.getItem(i).getData();
				if (ID.equals(medio.id)) {
					index=i;
					break;
				}
			}
			int duracionEmisionCod1;
			int duracionEmisionCod2;
			Media medio1=null;
			Media medio2=null;
			String horaImplicada1="";
			String horaImplicada2="";
			String medioEnEmision="";
			// Finds the id of the Media currently on air on the combo's channel; it stays empty if
			// no channel has that name.
			for(int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
				if (FenlaVik.gestorCanales.canalArray.get(i).nombre.equals(FenlaVik.manejadorHerramientas.comboPanelListado.getText())) {
					medioEnEmision=FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision;
					break;
				}
			}
			// Requires a row above and refuses to move a Media into slot 0 while the Media in slot
			// 0 is on air. For example, index 1 is blocked when row 0's id equals medioEnEmision.
			if ((index>0) && !((index==1) & (medioEnEmision.equals(((Media)tabla.getItem(0).getData()).id)))){
				medio1=(Media)tabla.getItem(index).getData();
				medio2=(Media)tabla.getItem(index-1).getData();
				
				// Both emission durations are read before any setter runs, so the durations used
				// after the swap are the ones from before it.
				duracionEmisionCod1=medio1.duracionEmisionCod;
				duracionEmisionCod2=medio2.duracionEmisionCod;
				
				horaImplicada1=medio1.horaInicio;
				horaImplicada2=medio2.horaFinal;
				
				// Previous row's end date is the day after its start date when its end time is
				// earlier than its start time, meaning it crosses midnight; that date comes from
				// gestorDibujo.calcularFecha with offset 1.
				String fechaFinalMedio2="";
				if (medio2.horaFinalCod<medio2.horaInicioCod) {
					fechaFinalMedio2=FenlaVik.gestorDibujo.calcularFecha(medio2.fechaEmision,1);
				}
				else
					fechaFinalMedio2=medio2.fechaEmision;
				
				// The swap runs only when the two rows are back to back: this row starts at the
				// exact time and date the previous one ends. For example, a previous row running
				// 23:00 to 01:00 is adjacent to a row starting at 01:00 on its next date.
				if (horaImplicada1.equals(horaImplicada2) & (medio1.fechaEmision.equals(fechaFinalMedio2))) {
					// When either Media is shared with other channels, the user must confirm. The
					// shared Media is then split so that a new copy carries only this channel and
					// the swap moves the copy, leaving the other channels' schedules untouched.
					if (medio1.canalesEmision.size()>1 | medio2.canalesEmision.size()>1) {
						if (FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,"Otros canales afectados.\nEl programa puede crear nuevas instancias de medios automáticamente.\nLos demás canales no se verán afectados.\n ¿Continuar?", "Sí", "No", 450, 139)) {
							// The copy's new row in the scheduled table gets no text here;
							// actualizarInformacionTablaConfigurados at the end fills every row
							// from its Media.
							if (medio1.canalesEmision.size()>1) {
								TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
								Media medioCopia=new Media(medio1.nombre, medio1.ruta);
								medioCopia.modificarFecha(medio1.fechaEmision);
								medioCopia.modificarHoraInicio(medio1.horaInicio);
								medioCopia.modificarHoraFinal(medio1.horaFinal);
								medioCopia.bloqueoFecha=medio1.bloqueoFecha;
								medioCopia.color=new Color(FenlaVik.gui.display,medio1.color.getRed(),medio1.color.getGreen(),medio1.color.getBlue());
								itemCopia.setData(medioCopia);
								itemCopia.setImage(medioCopia.img);
								itemCopia.setBackground(medioCopia.color);
								
								// Removes this channel from the original and gives it to the copy,
								// and from here on medio1 refers to the copy.
								medio1.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medioCopia.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medio1=medioCopia;
							}
							if (medio2.canalesEmision.size()>1) {
								TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
								Media medioCopia2=new Media(medio2.nombre, medio2.ruta);
								medioCopia2.modificarFecha(medio2.fechaEmision);
								medioCopia2.modificarHoraInicio(medio2.horaInicio);
								medioCopia2.modificarHoraFinal(medio2.horaFinal);
								medioCopia2.bloqueoFecha=medio2.bloqueoFecha;
								medioCopia2.color=new Color(FenlaVik.gui.display,medio2.color.getRed(),medio2.color.getGreen(),medio2.color.getBlue());
								itemCopia.setData(medioCopia2);
								itemCopia.setImage(medioCopia2.img);
								itemCopia.setBackground(medioCopia2.color);
								
								medio2.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medioCopia2.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medio2=medioCopia2;
							}
							// The swap itself: this row takes the previous row's date and start,
							// and completarHoraFinal sets its end from its own duration; the
							// previous row then starts where it now ends. For example, 10:00-10:30
							// followed by a 45-minute row at 10:30 becomes 10:00-10:45, then
							// 10:45-11:15.
							medio1.modificarFecha(medio2.fechaEmision);
							medio1.modificarHoraInicio(medio2.horaInicio);	
							FenlaVik.manejadorConfiguracion.completarHoraFinal(medio1, duracionEmisionCod1);
							// If the moved row now crosses midnight, the other row starts on the
							// next date.
							if (medio1.horaFinalCod<medio1.horaInicioCod) {
								medio2.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision,1));
							}
							else
								medio2.modificarFecha(medio1.fechaEmision);
							medio2.modificarHoraInicio(medio1.horaFinal);
							FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
							FenlaVik.gestorEmision.actualizarEmision();
							// The selection follows the moved Media to its new slot, and the
							// scheduled table's texts are rewritten from the updated Media
							// objects.
							tabla.setSelection(index-1);
							actualizarInformacionTablaConfigurados();
						}
						// Returns whether or not the user confirmed, so the unshared swap below
						// does not run for shared media.
						return;
					}
					else {
						// Same swap for media used only by this channel, done without asking.
						medio1.modificarFecha(medio2.fechaEmision);
						medio1.modificarHoraInicio(medio2.horaInicio);					
						FenlaVik.manejadorConfiguracion.completarHoraFinal(medio1, duracionEmisionCod1);
						if (medio1.horaFinalCod<medio1.horaInicioCod) {
							medio2.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision,1));
						}
						else
							medio2.modificarFecha(medio1.fechaEmision);
						medio2.modificarHoraInicio(medio1.horaFinal);
						FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
						FenlaVik.gestorEmision.actualizarEmision();
						tabla.setSelection(index-1);
						actualizarInformacionTablaConfigurados();
					}
				}
			}
		}
		else if (e.getSource().equals(bDown)) {
			// Mirror of the up action: the selected row swaps slots with the next one, and the id
			// is saved before the refresh and the index recomputed by id afterwards.
			String ID="";
			int indice=tabla.getSelectionIndex();
			Media medio=null;
			if (indice>-1) {
				medio=(Media)tabla.getItem(indice).getData();
				ID=medio.id;
			}
			FenlaVik.gestorEmision.actualizarEmision();
			int index=-1;
			for(int i=0;i<tabla.getItemCount();i++) {
				medio=(Media)tabla.getItem(i).getData();
				if (ID.equals(medio.id)) {
					index=i;
					break;
				}
			}
			int duracionEmisionCod1;
			int duracionEmisionCod2;
			Media medio1=null;
			Media medio2=null;
			String horaImplicada1="";
			String horaImplicada2="";
			String medioEnEmision="";
			for(int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
				if (FenlaVik.gestorCanales.canalArray.get(i).nombre.equals(FenlaVik.manejadorHerramientas.comboPanelListado.getText())) {
					medioEnEmision=FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision;
					break;
				}
			}
			// Requires a row below and refuses to move the row in slot 0 when that Media is on
			// air.
			if ((index>-1) && (index+1<tabla.getItemCount()) && !((index==0) & (medioEnEmision.equals(((Media)tabla.getItem(0).getData()).id)))) {

				medio1=(Media)tabla.getItem(index).getData();
				medio2=(Media)tabla.getItem(index+1).getData();
				
				duracionEmisionCod1=medio1.duracionEmisionCod;
				duracionEmisionCod2=medio2.duracionEmisionCod;
				
				// The rows are adjacent when the selected row's end time and end date equal the
				// next row's start time and date.
				horaImplicada1=medio1.horaFinal;
				horaImplicada2=medio2.horaInicio;
				
				String fechaFinalMedio1="";
				if (medio1.horaFinalCod<medio1.horaInicioCod) {
					fechaFinalMedio1=FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision,1);
				}
				else
					fechaFinalMedio1=medio1.fechaEmision;
				
				// The date test compares the next row's date with this row's end date, which is
				// moved one day on when this row crosses midnight.
				if (horaImplicada1.equals(horaImplicada2) & (medio2.fechaEmision.equals(fechaFinalMedio1))) {
					if (medio1.canalesEmision.size()>1 | medio2.canalesEmision.size()>1) {
						if (FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,"Otros canales afectados.\nEl programa puede crear nuevas instancias de medios automáticamente.\nLos demás canales no se verán afectados.\n ¿Continuar?", "Sí", "No", 450, 139)) {
							// Splitting works as in the up action. Here the copy's row texts are
							// also filled at once, and the copy receives only the combo's channel.
							if (medio1.canalesEmision.size()>1) {

								TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
								Media medioCopia=new Media(medio1.nombre, medio1.ruta);
								medioCopia.modificarFecha(medio1.fechaEmision);
								medioCopia.modificarHoraInicio(medio1.horaInicio);
								medioCopia.modificarHoraFinal(medio1.horaFinal);
								medioCopia.bloqueoFecha=medio1.bloqueoFecha;
								medioCopia.color=new Color(FenlaVik.gui.display,medio1.color.getRed(),medio1.color.getGreen(),medio1.color.getBlue());
								itemCopia.setData(medioCopia);
								itemCopia.setImage(medioCopia.img);
								itemCopia.setText(new String[]{medioCopia.alias, medioCopia.ruta,medioCopia.duracionMedio,medioCopia.bitRate,medioCopia.escala,medioCopia.FPS, medioCopia.formato,medioCopia.codecAudio, medioCopia.codecVideo,medioCopia.fechaEmision,medioCopia.horaInicio,medioCopia.horaFinal});	
								itemCopia.setBackground(medioCopia.color);
								// The original loses the combo's channel and the copy gains it;
								// the variable then points at the copy so the swap moves it.
								medio1.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medioCopia.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medio1=medioCopia;
							}
							if (medio2.canalesEmision.size()>1) {
								TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
								Media medioCopia2=new Media(medio2.nombre, medio2.ruta);
								medioCopia2.modificarFecha(medio2.fechaEmision);
								medioCopia2.modificarHoraInicio(medio2.horaInicio);
								medioCopia2.modificarHoraFinal(medio2.horaFinal);
								medioCopia2.bloqueoFecha=medio2.bloqueoFecha;
								medioCopia2.color=new Color(FenlaVik.gui.display,medio2.color.getRed(),medio2.color.getGreen(),medio2.color.getBlue());
								itemCopia.setData(medioCopia2);
								itemCopia.setImage(medioCopia2.img);
								itemCopia.setText(new String[]{medioCopia2.alias, medioCopia2.ruta,medioCopia2.duracionMedio,medioCopia2.bitRate,medioCopia2.escala,medioCopia2.FPS, medioCopia2.formato,medioCopia2.codecAudio, medioCopia2.codecVideo,medioCopia2.fechaEmision,medioCopia2.horaInicio,medioCopia2.horaFinal});	
								itemCopia.setBackground(medioCopia2.color);
								medio2.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medioCopia2.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								medio2=medioCopia2;
							}
							// The next row takes this row's date and start and keeps its own
							// duration; this row then starts where the next one now ends, on the
							// following date if that end crosses midnight.
							medio2.modificarFecha(medio1.fechaEmision);
							medio2.modificarHoraInicio(medio1.horaInicio);
							FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
							if (medio2.horaFinalCod<medio2.horaInicioCod) {
								medio1.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio2.fechaEmision,1));
							}
							else
								medio1.modificarFecha(medio2.fechaEmision);
							medio1.modificarHoraInicio(medio2.horaFinal);
							FenlaVik.manejadorConfiguracion.completarHoraFinal(medio1, duracionEmisionCod1);
							FenlaVik.gestorEmision.actualizarEmision();
							// The selection follows the moved Media down one slot.
							tabla.setSelection(index+1);
							actualizarInformacionTablaConfigurados();
						}
						// Returns whether or not the user confirmed, so the unshared swap below
						// does not run for shared media.
						return;
					}
					else {

						medio2.modificarFecha(medio1.fechaEmision);
						medio2.modificarHoraInicio(medio1.horaInicio);
						FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
						if (medio2.horaFinalCod<medio2.horaInicioCod) {
							medio1.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio2.fechaEmision,1));
						}
						else
							medio1.modificarFecha(medio2.fechaEmision);
						medio1.modificarHoraInicio(medio2.horaFinal);
						FenlaVik.manejadorConfiguracion.completarHoraFinal(medio1, duracionEmisionCod1);
						FenlaVik.gestorEmision.actualizarEmision();
						tabla.setSelection(index+1);
						actualizarInformacionTablaConfigurados();
					}
				}
			}
		}	
		else if (e.getSource().equals(bCompact)) {
			// Closes the gaps above the selected row: walking from the top down to it, each row is
			// moved to start exactly where the row before it ends, keeping its own emission
			// duration. Rows below the selection are not touched.
			String ID="";
			int indice=tabla.getSelectionIndex();
			Media medio=null;
			if (indice>-1) {
				medio=(Media)tabla.getItem(indice).getData();
				ID=medio.id;
			}
			FenlaVik.gestorEmision.actualizarEmision();
			int index=-1;
			for(int i=0;i<tabla.getItemCount();i++) {
				medio=(Media)tabla.getItem(i).getData();
				if (ID.equals(medio.id)) {
					index=i;
					break;
				}
			}
			Media medio1=null;
			Media medio2=null;
			boolean preguntarContinuacion=false;
			// Nothing happens for the first row or when no row is selected, since index must be
			// above 0.
			if (index>0) {
				// Only the rows before the selected one are checked for being shared with other
				// channels; one shared row is enough to ask for confirmation.
				for (int i=0; i<index;i++) {
					medio1=(Media)tabla.getItem(i).getData();
					if (medio1.canalesEmision.size()>1) {
						preguntarContinuacion=true;
						break;
					}
				}
				if (preguntarContinuacion) {
					// If the user declines, no times change, but the refresh and table update
					// after this block still run.
					if (FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,"Otros canales afectados.\nEl programa puede crear nuevas instancias de medios automáticamente.\nLos demás canales no se verán afectados.\n ¿Continuar?", "Sí", "No", 450, 139)) {
						// Each pair is processed in order, so a row shifted in one pass becomes
						// the anchor for the next pass and the changes cascade down to the
						// selected row.
						for (int i=0; i<index;i++) {
							medio1=(Media)tabla.getItem(i).getData();
							medio2=(Media)tabla.getItem(i+1).getData();
							
							String fechaFinalMedio1="";
							if (medio1.horaFinalCod<medio1.horaInicioCod) {
								fechaFinalMedio1=FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision, 1);
							}
							else
								fechaFinalMedio1=medio1.fechaEmision;
							
							// Pairs that are already back to back are skipped; a pair like
							// 10:00-10:30 followed by 10:45-11:00 has its second row moved to
							// 10:30-10:45.
							if (!(medio1.horaFinal.equals(medio2.horaInicio) & (medio2.fechaEmision.equals(fechaFinalMedio1)))) {
								int duracionEmisionCod2=medio2.duracionEmisionCod;
								// Los medios compartidos con otros canales se duplican para que esos canales no cambien
								if (medio1.canalesEmision.size()>1) {
									TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
									Media medioCopia=new Media(medio1.nombre, medio1.ruta);
									medioCopia.modificarFecha(medio1.fechaEmision);
									medioCopia.modificarHoraInicio(medio1.horaInicio);
									medioCopia.modificarHoraFinal(medio1.horaFinal);
									medioCopia.bloqueoFecha=medio1.bloqueoFecha;
									medioCopia.color=new Color(FenlaVik.gui.display,medio1.color.getRed(),medio1.color.getGreen(),medio1.color.getBlue());
									itemCopia.setData(medioCopia);
									itemCopia.setImage(medioCopia.img);
									itemCopia.setText(new String[]{medioCopia.alias, medioCopia.ruta,medioCopia.duracionMedio,medioCopia.bitRate,medioCopia.escala,medioCopia.FPS, medioCopia.formato,medioCopia.codecAudio, medioCopia.codecVideo,medioCopia.fechaEmision,medioCopia.horaInicio,medioCopia.horaFinal});
									itemCopia.setBackground(medioCopia.color);
									// Unlike the up and down actions, the copy gets the Media's
									// other channels and the original keeps only the combo's
									// channel; for channels [A,B] and combo A, the copy holds [B]
									// and the original [A], and the original is moved.
									for (int k=0;k<medio1.canalesEmision.size();k++) {
										medioCopia.canalesEmision.add(medio1.canalesEmision.get(k));
									}
									medioCopia.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
									medio1.canalesEmision.removeAll(medio1.canalesEmision);
									medio1.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								}
								if (medio2.canalesEmision.size()>1) {
									TableItem itemCopia=new TableItem(FenlaVik.gui.tablaConfigurados,SWT.NONE);
									Media medioCopia2=new Media(medio2.nombre, medio2.ruta);
									medioCopia2.modificarFecha(medio2.fechaEmision);
									medioCopia2.modificarHoraInicio(medio2.horaInicio);
									medioCopia2.modificarHoraFinal(medio2.horaFinal);
									medioCopia2.bloqueoFecha=medio2.bloqueoFecha;
									medioCopia2.color=new Color(FenlaVik.gui.display,medio2.color.getRed(),medio2.color.getGreen(),medio2.color.getBlue());
									itemCopia.setData(medioCopia2);
									itemCopia.setImage(medioCopia2.img);
									itemCopia.setText(new String[]{medioCopia2.alias, medioCopia2.ruta,medioCopia2.duracionMedio,medioCopia2.bitRate,medioCopia2.escala,medioCopia2.FPS, medioCopia2.formato,medioCopia2.codecAudio, medioCopia2.codecVideo,medioCopia2.fechaEmision,medioCopia2.horaInicio,medioCopia2.horaFinal});
									itemCopia.setBackground(medioCopia2.color);
									for (int k=0;k<medio2.canalesEmision.size();k++) {
										medioCopia2.canalesEmision.add(medio2.canalesEmision.get(k));
									}
									medioCopia2.canalesEmision.remove(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
									medio2.canalesEmision.removeAll(medio2.canalesEmision);
									medio2.canalesEmision.add(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
								}
								// The next row starts on the day after the anchor's date when the
								// anchor crosses midnight, otherwise on the same date, and its end
								// is then rebuilt from its saved duration.
								if (medio1.horaFinalCod<medio1.horaInicioCod) {
									medio2.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision, 1));
								}
								else
									medio2.modificarFecha(medio1.fechaEmision);
								medio2.modificarHoraInicio(medio1.horaFinal);
								FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
							}
						}
					}
				}
				else{
					// Same compaction without splitting, used when none of the rows above are
					// shared.
					for (int i=0; i<index;i++) {
						medio1=(Media)tabla.getItem(i).getData();
						medio2=(Media)tabla.getItem(i+1).getData();
						
						String fechaFinalMedio1="";
						if (medio1.horaFinalCod<medio1.horaInicioCod) {
							fechaFinalMedio1=FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision, 1);
						}
						else
							fechaFinalMedio1=medio1.fechaEmision;
						
						if (!(medio1.horaFinal.equals(medio2.horaInicio) & (medio2.fechaEmision.equals(fechaFinalMedio1)))) {
							int duracionEmisionCod2=medio2.duracionEmisionCod;
							if (medio1.horaFinalCod<medio1.horaInicioCod) {
								medio2.modificarFecha(FenlaVik.gestorDibujo.calcularFecha(medio1.fechaEmision, 1));
							}
							else
								medio2.modificarFecha(medio1.fechaEmision);
							medio2.modificarHoraInicio(medio1.horaFinal);
							FenlaVik.manejadorConfiguracion.completarHoraFinal(medio2, duracionEmisionCod2);
						}
					}
				}
				// Refreshes emission, keeps the selection on the compacted row, and rewrites the
				// scheduled table's texts from the updated Media objects.
				FenlaVik.gestorEmision.actualizarEmision();
				tabla.setSelection(index);
				actualizarInformacionTablaConfigurados();
			}
		}	
		else if (e.getSource().equals(bPapelera)) {
			// Removes the combo's channel from the selected Media; the id is saved, the state
			// refreshed, and the index recomputed by id as in the other listing actions.
			String ID="";
			int indice=tabla.getSelectionIndex();
			Media medio=null;
			if (indice>-1) {
				medio=(Media)tabla.getItem(indice).getData();
				ID=medio.id;
			}
			FenlaVik.gestorEmision.actualizarEmision();
			int index=-1;
			for(int i=0;i<tabla.getItemCount();i++) {
				medio=(Media)tabla.getItem(i).getData();
				if (ID.equals(medio.id)) {
					index=i;
					break;
				}
			}
			
			String medioEnEmision="";
			for(int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
				if (FenlaVik.gestorCanales.canalArray.get(i).nombre.equals(FenlaVik.manejadorHerramientas.comboPanelListado.getText())) {
					medioEnEmision=FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision;
					break;
				}
			}
			// Refuses when the selected row is in slot 0 and its Media is on air on this channel.
			if (index>-1 && !((index==0) & (medioEnEmision.equals(((Media)tabla.getItem(0).getData()).id)))) {

				medio=(Media)tabla.getItem(index).getData();
				// Only the channel list changes; the Media keeps its row in the scheduled table,
				// whose channel column is rewritten by actualizarInformacionTablaConfigurados.
				medio.canalesEmision.remove(comboPanelListado.getText());
				FenlaVik.gestorEmision.actualizarEmision();
				tabla.setSelection(index);
				actualizarInformacionTablaConfigurados();
			}			
		}	
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	/**
	 * Imports dropped file paths into the unscheduled table. Each path is probed with ffprobe, and
	 * only files that ffprobe recognises and that give a positive duration become rows.
	 */
	protected void importarArchivosDnD(String[] files) {
		String fn="";

		for (int i=0;i<files.length;i++) {
			FenlaVik.gui.lLog.setText("Importando medios...");
			FenlaVik.gui.proBar.setMinimum(0); 
			FenlaVik.gui.proBar.setMaximum(100);
			// Progress uses the index before the file is handled, so three files show 0, 33 and 67
			// percent, and the bar is reset once the loop ends.
			FenlaVik.gui.proBar.setSelection(Math.round((float)i/(float)files.length*100));
			fn=(files[i]);
			// Backslashes become forward slashes so lastIndexOf("/") can split any path; for
			// example "C:\v\a.mp4" gives nombre "a.mp4" and ruta "C:/v/".
			String fn2=fn.replace("\\", "/");
			String[] comandos= {"./ffprobe","-v","quiet","-print_format", "json","-show_format","-show_streams","-pretty",fn2};
			String respuesta=FenlaVik.conectorSoftware.conexionConsola(comandos);
			// The console output carries Java's "Cannot run program" message when ffprobe cannot
			// be started; a warning window is shown and the remaining files are skipped.
			if (respuesta.contains("Cannot run program")) {
				Shell ventanaAviso=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE);
				ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaAviso.setSize(300,150);
				ventanaAviso.setText("Aviso");
				ventanaAviso.setLocation(FenlaVik.gui.display.getBounds().width/2 - 300/2, FenlaVik.gui.display.getBounds().height/2 - 150/2);
				ventanaAviso.setLayout(new GridLayout(2,false));
				try {
					ventanaAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
				}
				catch(SWTException e) {};
				Label imagenAviso= new Label(ventanaAviso, SWT.NONE);
				imagenAviso.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true,1,1));
				try {
					imagenAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
				}
				catch(SWTException e) {};
				Label mensajeAviso= new Label(ventanaAviso, SWT.NONE);
				mensajeAviso.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true,1,1));
				mensajeAviso.setText("El software ffprobe no ha podido ser hallado.");
				ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
				ventanaAviso.open();
				// After the break, the status still becomes "OK" and the bar is reset below.
				break;
			}
			else {
				// A file is accepted only when ffprobe's output contains a probe_score and that
				// score is not reported as 50.
				if ((respuesta.contains("\"probe_score\":")) & !(respuesta.contains("\"probe_score\": 50"))) {
					String nombre=fn2.substring(fn2.lastIndexOf("/")+1,fn2.length());
					String ruta=fn2.substring(0,fn2.lastIndexOf("/")+1);
					
					Media medio=new Media(nombre,ruta);
					// The Media constructor fills duracionCod; a zero or negative value drops the
					// file without a row.
					if (medio.duracionCod>0) {
						TableItem entradaTabla=new TableItem(FenlaVik.gui.tablaNoConfigurados,SWT.NONE);
						entradaTabla.setData(medio);
						entradaTabla.setImage(medio.img);
						entradaTabla.setText(new String[] {medio.alias, medio.ruta,medio.duracionMedio,medio.bitRate,medio.escala,medio.FPS, medio.formato,medio.codecAudio, medio.codecVideo});
						entradaTabla.setBackground(medio.color);
						entradaTabla.setImage(medio.img);
					}
					else
						medio=null;
				}
			}
		}
		// Runs after every path is processed or after the break, so the status text and progress
		// bar are restored in both cases.
		FenlaVik.gui.lLog.setText("OK");
		FenlaVik.gui.proBar.setSelection(0);
	}
	/**
	 * Imports files chosen in a multi-select file dialog, then probes and adds them exactly as the
	 * drag-and-drop import does.
	 */
	protected void importarArchivos() {
		FileDialog dlg= new FileDialog(FenlaVik.gui.shell_1,SWT.MULTI);
		
		// The filter list holds one entry per configured extension plus a final catch-all; for
		// extensions ".mp4" and ".avi" it is {"*.mp4", "*.avi", "*.*"}.
		String[] filtro_extension=new String[FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.size()+1];
		int cont=0;
		for (int i=0;i<FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.size();i++) {
			filtro_extension[i]="*"+FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.get(i);
			cont++;
		}
		filtro_extension[cont]="*.*";
		
		dlg.setFilterExtensions(filtro_extension);
		// With the reset preference on, every dialog starts in the preference folder; with it off,
		// only the first dialog does.
		if (FenlaVik.gestorPreferencias.exploradorReiniciaRutaDefecto==true) {
			dlg.setFilterPath(FenlaVik.gestorPreferencias.rutaInicioExplorador+"/");
		}
		else {
			if (primeraImportacion==true) {
				dlg.setFilterPath(FenlaVik.gestorPreferencias.rutaInicioExplorador+"/");
				primeraImportacion=false;
			}
		}
		String fn="";
		dlg.open();
		// Full paths are built from the dialog's folder plus "/" plus each selected name, and then
		// normalised to forward slashes below.
		String path=dlg.getFilterPath()+"/";
		String[] files=dlg.getFileNames();
		for (int i=0;i<files.length;i++) {
			FenlaVik.gui.lLog.setText("Importando medios...");
			FenlaVik.gui.proBar.setMinimum(0); 
			FenlaVik.gui.proBar.setMaximum(100);
			FenlaVik.gui.proBar.setSelection(Math.round((float)i/(float)files.length*100));
			fn=path+(files[i]);
			String fn2=fn.replace("\\", "/");
			String[] comandos= {"./ffprobe","-v","quiet","-print_format", "json","-show_format","-show_streams","-pretty",fn2};
			String respuesta=FenlaVik.conectorSoftware.conexionConsola(comandos);
			
			if (respuesta.contains("Cannot run program")) {
				Shell ventanaAviso=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE);
				ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				ventanaAviso.setSize(300,150);
				ventanaAviso.setText("Aviso");
				ventanaAviso.setLocation(FenlaVik.gui.display.getBounds().width/2 - 300/2, FenlaVik.gui.display.getBounds().height/2 - 150/2);
				ventanaAviso.setLayout(new GridLayout(2,false));
				try {
					ventanaAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
				}
				catch(SWTException e) {};
				Label imagenAviso= new Label(ventanaAviso, SWT.NONE);
				imagenAviso.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true,1,1));
				try {
					imagenAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
				}
				catch(SWTException e) {};
				Label mensajeAviso= new Label(ventanaAviso, SWT.NONE);
				mensajeAviso.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true,1,1));
				mensajeAviso.setText("El software ffprobe no ha podido ser hallado.");
				ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
				ventanaAviso.open();
				break;
			}
			else {
				if ((respuesta.contains("\"probe_score\":")) & !(respuesta.contains("\"probe_score\": 50"))) {
					String nombre=fn2.substring(fn2.lastIndexOf("/")+1,fn2.length());
					String ruta=fn2.substring(0,fn2.lastIndexOf("/")+1);
					
					Media medio=new Media(nombre,ruta);
					if (medio.duracionCod>0) {
						TableItem entradaTabla=new TableItem(FenlaVik.gui.tablaNoConfigurados,SWT.NONE);
						entradaTabla.setData(medio);
						entradaTabla.setImage(medio.img);
						entradaTabla.setText(new String[] {medio.alias, medio.ruta,medio.duracionMedio,medio.bitRate,medio.escala,medio.FPS, medio.formato,medio.codecAudio, medio.codecVideo});
						entradaTabla.setBackground(medio.color);
						entradaTabla.setImage(medio.img);
					}
					else
						medio=null;
				}
			}
		}
		FenlaVik.gui.lLog.setText("OK");
		FenlaVik.gui.proBar.setSelection(0);
	}	
	/**
	 * Creates or refreshes the channel listing window. A new window is built only when the
	 * previous one is disposed and the event came from the listing button; an open window just has
	 * its table refilled, and in any other case nothing happens.
	 */
	protected void actualizarTablaListado(SelectionEvent e) {
		
		// FenlaVik.gui.shell_listado must already hold a Shell object, even a disposed one,
		// because nothing happens while it is null.
		if (FenlaVik.gui.shell_listado!=null) {
			if (FenlaVik.gui.shell_listado.isDisposed() & e.getSource().equals(FenlaVik.gui.bListadoConfigurados)) {
				FenlaVik.gui.shell_listado=new Shell(FenlaVik.gui.shell_1,SWT.MAX | SWT.MIN | SWT.RESIZE);
				FenlaVik.gui.shell_listado.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
				FenlaVik.gui.shell_listado.setSize(642,700);
				FenlaVik.gui.shell_listado.setText("Listado de programación");
				FenlaVik.gui.shell_listado.setLayout(new GridLayout(3,false));
				
				try {
					FenlaVik.gui.shell_listado.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/listado.png")));
				}
				catch(SWTException e2) {};
				// Builds the first grid row, made of the toolbar, a "Canal:" label and the channel
				// combo, with the table below spanning all three columns.
				toolBar= new ToolBar(FenlaVik.gui.shell_listado, SWT.NONE);
				GridData gd_toolBar=new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
				gd_toolBar.heightHint=26;
				toolBar.setLayoutData(gd_toolBar);
				toolBar.setLayout(new RowLayout());
				bUp=new ToolItem(toolBar,SWT.NONE);
				try {
					bUp.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/upB.png")));
				}
				catch(SWTException e2) {};
				bUp.setToolTipText("Subir instancia");
				// The shared FenlaVik.manejadorHerramientas is registered as the listener; its bUp
				// and other fields are the ones widgetSelected compares, so this method is
				// expected to run on that same instance.
				bUp.addSelectionListener(FenlaVik.manejadorHerramientas);
				bDown=new ToolItem(toolBar,SWT.NONE);
				try {
					bDown.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/downB.png")));
				}
				catch(SWTException e2) {};
				bDown.setToolTipText("Bajar instancia");
				bDown.addSelectionListener(FenlaVik.manejadorHerramientas);
				bCompact=new ToolItem(toolBar,SWT.NONE);
				try {
					bCompact.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/compactB.png")));
				}
				catch(SWTException e2) {};
				bCompact.setToolTipText("Compactar instancias hacia arriba");
				bCompact.addSelectionListener(FenlaVik.manejadorHerramientas);
				bPapelera=new ToolItem(toolBar,SWT.NONE);
				try {
					bPapelera.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/eliminarB.png")));
				}
				catch(SWTException e2) {};
				bPapelera.setToolTipText("Eliminar del canal");
				bPapelera.addSelectionListener(FenlaVik.manejadorHerramientas);
				
				Label lPuerto=new Label(FenlaVik.gui.shell_listado, SWT.NONE);
				lPuerto.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1));
				lPuerto.setText("Canal:");
				comboPanelListado=new Combo(FenlaVik.gui.shell_listado, SWT.READ_ONLY);
				comboPanelListado.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
				String[] string_array=new String[FenlaVik.gestorCanales.canalArray.size()];
				for (int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
					string_array[i]=FenlaVik.gestorCanales.canalArray.get(i).nombre;
				}
				comboPanelListado.setItems(string_array);
				// Selects the first channel by default, which requires at least one channel in
				// canalArray.
				comboPanelListado.setText(FenlaVik.gestorCanales.canalArray.get(0).nombre);
				
				// Choosing another channel rebuilds the table for that channel and sorts it, using
				// the same steps as the initial fill below.
				comboPanelListado.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The rows are cleared and removed, then refilled from the scheduled table
						// with every Media whose channel list contains the combo text, in five
						// columns: alias, path, date, start and end.
						tabla.clearAll();
						tabla.removeAll();				
						TableItem[] items = FenlaVik.gui.tablaConfigurados.getItems();
						Collator collator = Collator.getInstance(Locale.getDefault());
						for(int i=0;i<items.length;i++) {
							Media medio=(Media)items[i].getData();
							if (medio.canalesEmision.contains(comboPanelListado.getText())){
								TableItem item = new TableItem(tabla, SWT.NONE);
								String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
								Color color=medio.color;
								item.setText(values);
								item.setData(medio);
								item.setImage(medio.img);
								item.setBackground(color);
							}
						}
						// Insertion sort by date and start. For each row from index 1, the first
						// earlier row with a later key is found, and the row is disposed and
						// recreated at that index, so rows 0..i stay ordered.
						items=tabla.getItems();
						for (int i=1;i<items.length;i++) {
							// Builds the key as year, month, day, start from a "dd/MM/yyyy" date,
							// so "dd/MM/yyyy" with "HH:MM:SS" becomes "yyyyMMddHH:MM:SS". Each
							// date text must have at least ten characters for these substrings.
							String value1=""+items[i].getText(2).substring(6,10)+items[i].getText(2).substring(3,5)+items[i].getText(2).substring(0,2)+items[i].getText(3);
							Media medio=(Media)items[i].getData();
							Image image=items[i].getImage();
							Color color=items[i].getBackground();
							j:
							for (int j=0;j<i;j++) {
								String value2=""+items[j].getText(2).substring(6,10)+items[j].getText(2).substring(3,5)+items[j].getText(2).substring(0,2)+items[j].getText(3);
								if (collator.compare(value1, value2)<0) {
									String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
									// A TableItem cannot be moved, so it is disposed and recreated
									// at index j with the same texts, data, image and color; items
									// is then reread because the indices have shifted.
									items[i].dispose();
									TableItem item = new TableItem(tabla,SWT.NONE,j);
									item.setText(values);
									item.setData(medio);
									item.setImage(medio.img);
									item.setImage(image);
									item.setBackground(color);
									items=tabla.getItems();
									break j;
								}
							}
						}
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				// The listing table is created after the combo's listener is registered but before
				// that listener can fire, so tabla is set by the time the user picks a channel.
				tabla= new Table(FenlaVik.gui.shell_listado, SWT.BORDER | SWT.FULL_SELECTION);
				tabla.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,3,1));		
				tabla.setHeaderVisible(true);
				tabla.setLinesVisible(true);
				// A double click selects and scrolls to the row in the main scheduled table whose
				// Media has the same id.
				tabla.addMouseListener(new MouseListener() {
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						int index=tabla.getSelectionIndex();
						if (index>-1) {
							TableItem tableItem=tabla.getItem(index);
							Media medio=(Media)tableItem.getData();
							for (int k=0;k<FenlaVik.gui.tablaConfigurados.getItemCount();k++) {
								Media medioAMostrar=(Media)FenlaVik.gui.tablaConfigurados.getItem(k).getData();
								if (medio.id.equals(medioAMostrar.id)) {
									FenlaVik.gui.tablaConfigurados.setSelection(k);
									FenlaVik.gui.tablaConfigurados.showItem(FenlaVik.gui.tablaConfigurados.getItem(k));
								}
							}
						}
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}

					@Override
					public void mouseUp(MouseEvent e) {
					}
				});
				
				// The table accepts text drops as copy operations; default or changed drag
				// operations are turned into copies so the drop is allowed.
				DropTarget dropTarget = new DropTarget(tabla, DND.DROP_DEFAULT | DND.DROP_COPY);
				dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
				dropTarget.addDropListener(new DropTargetAdapter() {
					private FileTransfer fileTransfer = FileTransfer.getInstance();
					private TextTransfer textTransfer = TextTransfer.getInstance();
		
					@Override
					public void dragEnter(DropTargetEvent event) {
						if (event.detail == DND.DROP_DEFAULT) {
							event.detail = DND.DROP_COPY;
					}
					}
		
					@Override
					public void dragOperationChanged(DropTargetEvent event) {
						if (event.detail == DND.DROP_DEFAULT) {
							event.detail = DND.DROP_COPY;
					}
					}
		
					@Override	
					public void dragOver(DropTargetEvent event) {
						event.detail = DND.DROP_COPY;
					}
					
					// A drop onto an existing row schedules the Media selected in the unscheduled
					// table directly after the target row on the combo's channel. Drops outside
					// any row are ignored.
					@Override
					public void drop(DropTargetEvent event) {
						TableItem item = (TableItem) event.item;
						if (item == null) {
							return;
						}
						
						// Runs only for text drops while FenlaVik.gui.alteradorDnD is 0; the
						// dragged text itself is not read, the selected unscheduled row supplies
						// the Media.
						if (textTransfer.isSupportedType(event.currentDataType) & FenlaVik.gui.alteradorDnD==0) {
							int selectionIndexTablaNoConfigurados=FenlaVik.gui.tablaNoConfigurados.getSelectionIndex();
							Media medioFuente=(Media)FenlaVik.gui.tablaNoConfigurados.getItem(selectionIndexTablaNoConfigurados).getData();
							Media medio=medioFuente;
							Media medioDestino=(Media)item.getData();
							// Saves the previous date, times and channel list so they can be
							// restored if the new slot conflicts; the saved list stays intact
							// because the Media receives a new list below.
							String fechaPrevia=medio.fechaEmision, horaInicioPrevia=medio.horaInicio, horaFinalPrevia=medio.horaFinal;
							ArrayList<String> canalesPrevios=medio.canalesEmision;
							// The new start is the target's end date and end time.
							medio.modificarFecha(medioDestino.fechaDeFinal);
							medio.modificarHoraInicio(medioDestino.horaFinal);
							// The end is computed only when the start has the exact form HH:MM:SS;
							// otherwise the end time is left as it was.
							Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
							Matcher encaja = patron.matcher(medio.horaInicio);
							if (encaja.find()) {
								String horaInicio = encaja.group();
								
								int horasInicio= Integer.parseInt(horaInicio.substring(0, 2));
								int minutosInicio= Integer.parseInt(horaInicio.substring(3, 5));
								int segundosInicio= Integer.parseInt(horaInicio.substring(6, 8));			
								int horaInicioCod=horasInicio*3600+minutosInicio*60+segundosInicio;
								
								// End in seconds is start plus the media duration, wrapped once
								// past midnight; a start of 23:30:00 with 3600 seconds gives 88200
								// seconds, which is 24:30:00 and becomes 00:30:00.
								int suma=medio.duracionCod+horaInicioCod;
								int horas=suma/3600;
								int minutos=(suma%3600)/60;
								int segundos=(suma%3600)%60;
								if (horas>=24)
									horas=horas-24;
								
								String sHoras=""+horas;
								String sMinutos=""+minutos;
								String sSegundos=""+segundos;
								
								if (horas<10) {
									sHoras="0"+horas;
								}
								if (minutos<10) {
									sMinutos="0"+minutos;
								}
								if (segundos<10) {
									sSegundos="0"+segundos;
								}
								
								medio.modificarHoraFinal(sHoras+":"+sMinutos+":"+sSegundos);
							}
							// The emission duration is recalculated from the new times before the
							// channel is assigned.
							medio.cambiarDuracionEmision();
							// The Media gets a fresh list holding only the combo's channel.
							medio.canalesEmision=new ArrayList<String>();
							medio.agregarCanalEmision(FenlaVik.manejadorHerramientas.comboPanelListado.getText());
							// If the slot intersects another scheduled Media, the saved channels,
							// date and times are put back and a warning is shown.
							if (FenlaVik.manejadorConfiguracion.hayInterseccionMediosDesdeTablaUno(medio)){ //el medio vuelve a lo que tenía
								medio.canalesEmision=canalesPrevios;
								medio.modificarFecha(fechaPrevia);
								medio.modificarHoraInicio(horaInicioPrevia);
								medio.modificarHoraFinal(horaFinalPrevia);
								final Shell ventanaAviso=new Shell(FenlaVik.gui.shell_1,SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
								ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
								ventanaAviso.setSize(450, 100);
								ventanaAviso.setLayout(new GridLayout(2,false));
								try {
									ventanaAviso.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/advertencia.png")));
								}
								catch(SWTException e) {};
								Label lMensaje=new Label(ventanaAviso,SWT.NONE);
								lMensaje.setLayoutData(new GridData(SWT.NONE,SWT.NONE,false,false,1,1));
								lMensaje.setText("Los cambios no se han aplicado porque la emisión intersectaría con otra.");
								ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
								ventanaAviso.open();
							}
							else {
								// On success, the row leaves the unscheduled table and a new
								// fourteen-column row is added to the scheduled table.
								FenlaVik.gui.tablaNoConfigurados.getItem(selectionIndexTablaNoConfigurados).dispose();
								FenlaVik.gui.tablaNoConfigurados.deselectAll(); // en GTK la fila siguiente quedaría seleccionada sin evento
								
								// The scheduled-table columns are alias, path, date, start, end,
								// channels, emission duration, media duration, bitrate, scale,
								// FPS, format, audio codec and video codec.
								TableItem newItem=new TableItem(FenlaVik.gui.tablaConfigurados, SWT.NONE | SWT.NONE);
								newItem.setData(medio);
								newItem.setImage(medio.img);
								newItem.setBackground(medio.color);
								newItem.setText(0, medio.alias);
								newItem.setText(1, medio.ruta);
								newItem.setText(2, medio.fechaEmision);
								newItem.setText(3, medio.horaInicio);
								newItem.setText(4, medio.horaFinal);
				
								newItem.setText(5,medio.canalesEmision.toString());
								newItem.setText(6, medio.duracionEmision);
								newItem.setText(7,medio.duracionMedio);
								newItem.setText(8,medio.bitRate);
								newItem.setText(9,medio.escala);
								newItem.setText(10,medio.FPS);
								newItem.setText(11,medio.formato);
								newItem.setText(12,medio.codecAudio);
								newItem.setText(13,medio.codecVideo);
								
								// Only the emission state is refreshed here.
								FenlaVik.gestorEmision.actualizarEmision();
							}
						}
						else if (!textTransfer.isSupportedType(event.currentDataType) & FenlaVik.gui.alteradorDnD==0) {
							return;
						}
					}
				});
				// Five columns matching the five values written into each listing row.
				TableColumn tblclmNombre=new TableColumn(tabla, SWT.NONE);
				tblclmNombre.setWidth(220);
				tblclmNombre.setText("Nombre");
				TableColumn tblclmRuta=new TableColumn(tabla, SWT.NONE);
				tblclmRuta.setWidth(100);
				tblclmRuta.setText("Ruta");
				TableColumn tblclmFecha=new TableColumn(tabla, SWT.NONE);
				tblclmFecha.setWidth(100);
				tblclmFecha.setText("Fecha");
				TableColumn tblclmHI=new TableColumn(tabla, SWT.NONE);
				tblclmHI.setWidth(100);
				tblclmHI.setText("Hora Inicio");
				TableColumn tblclmHF=new TableColumn(tabla, SWT.NONE);
				tblclmHF.setWidth(100);
				tblclmHF.setText("Hora Final");
				// The initial fill and sort use the same steps as the combo listener, for the
				// default first channel.
				tabla.clearAll();
				tabla.removeAll();
				TableItem[] items = FenlaVik.gui.tablaConfigurados.getItems();
				Collator collator = Collator.getInstance(Locale.getDefault());
				for(int i=0;i<items.length;i++) {
					Media medio=(Media)items[i].getData();
					if (medio.canalesEmision.contains(comboPanelListado.getText())){
						TableItem item = new TableItem(tabla, SWT.NONE);
						String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
						Color color=medio.color;
						item.setText(values);
						item.setData(medio);
						item.setImage(medio.img);
						item.setBackground(color);
					}
				}
				items=tabla.getItems();
				for (int i=1;i<items.length;i++) {
					String value1=""+items[i].getText(2).substring(6,10)+items[i].getText(2).substring(3,5)+items[i].getText(2).substring(0,2)+items[i].getText(3);
					Media medio=(Media)items[i].getData();
					Image image=items[i].getImage();
					Color color=items[i].getBackground();
					j:
					for (int j=0;j<i;j++) {
						String value2=""+items[j].getText(2).substring(6,10)+items[j].getText(2).substring(3,5)+items[j].getText(2).substring(0,2)+items[j].getText(3);
						if (collator.compare(value1, value2)<0) {
							String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
							items[i].dispose();
							TableItem item = new TableItem(tabla,SWT.NONE,j);
							item.setText(values);
							item.setData(medio);
							item.setImage(image);
							item.setBackground(color);
							items=tabla.getItems();
							break j;
						}
					}
				}
				FenlaVik.gui.shell_listado.open();
				return;
			}
			else if (!FenlaVik.gui.shell_listado.isDisposed()) {
				// Refill of an already open listing window for its current channel, with the same
				// filter and insertion sort.
				tabla.clearAll();
				tabla.removeAll();				
				TableItem[] items = FenlaVik.gui.tablaConfigurados.getItems();
				Collator collator = Collator.getInstance(Locale.getDefault());
				for(int i=0;i<items.length;i++) {
					Media medio=(Media)items[i].getData();
					if (medio.canalesEmision.contains(comboPanelListado.getText())){
						TableItem item = new TableItem(tabla, SWT.NONE);
						String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
						Color color=medio.color;
						item.setText(values);
						item.setData(medio);
						item.setImage(medio.img);
						item.setBackground(color);
					}
				}
				items=tabla.getItems();
				for (int i=1;i<items.length;i++) {
					String value1=""+items[i].getText(2).substring(6,10)+items[i].getText(2).substring(3,5)+items[i].getText(2).substring(0,2)+items[i].getText(3);
					Media medio=(Media)items[i].getData();
					Image image=items[i].getImage();
					Color color=items[i].getBackground();
					j:
					for (int j=0;j<i;j++) {
						String value2=""+items[j].getText(2).substring(6,10)+items[j].getText(2).substring(3,5)+items[j].getText(2).substring(0,2)+items[j].getText(3);
						if (collator.compare(value1, value2)<0) {
							String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
							items[i].dispose();
							TableItem item = new TableItem(tabla,SWT.NONE,j);
							item.setText(values);
							item.setData(medio);
							item.setImage(image);
							item.setBackground(color);
							items=tabla.getItems();
							break j;
						}
					}
				}
				return;
			}
		}
	}
	/**
	 * Refreshes an open listing window after the channel list may have changed: it rebuilds the
	 * combo items, keeps the previous text, and refills and sorts the table.
	 * FenlaVik.gui.shell_listado must not be null when this is called.
	 */
	protected void actualizarTablaListadoDesdeBotonActualizar() {
		
		if (!FenlaVik.gui.shell_listado.isDisposed()) {
			String textoPrevio=comboPanelListado.getText();
			String[] string_array = new String[FenlaVik.gestorCanales.canalArray.size()];
			for (int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
				string_array[i]=FenlaVik.gestorCanales.canalArray.get(i).nombre;
			}
			// setItems replaces the combo's items, so the previous text is saved first and set
			// again afterwards.
			comboPanelListado.setItems(string_array);
			comboPanelListado.setText(textoPrevio);
			tabla.clearAll();
			tabla.removeAll();				
			TableItem[] items = FenlaVik.gui.tablaConfigurados.getItems();
			Collator collator = Collator.getInstance(Locale.getDefault());
			for(int i=0;i<items.length;i++) {
				Media medio=(Media)items[i].getData();
				if (medio.canalesEmision.contains(comboPanelListado.getText())){
					TableItem item = new TableItem(tabla, SWT.NONE);
					String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
					Color color=medio.color;
					item.setText(values);
					item.setData(medio);
					item.setImage(medio.img);
					item.setBackground(color);
				}
			}
			items=tabla.getItems();
			for (int i=1;i<items.length;i++) {
				String value1=""+items[i].getText(2).substring(6,10)+items[i].getText(2).substring(3,5)+items[i].getText(2).substring(0,2)+items[i].getText(3);
				Media medio=(Media)items[i].getData();
				Image image=items[i].getImage();
				Color color=items[i].getBackground();
				j:
				for (int j=0;j<i;j++) {
					String value2=""+items[j].getText(2).substring(6,10)+items[j].getText(2).substring(3,5)+items[j].getText(2).substring(0,2)+items[j].getText(3);
					if (collator.compare(value1, value2)<0) {
						String[] values=new String[] {medio.alias, medio.ruta,medio.fechaEmision,medio.horaInicio,medio.horaFinal};
						items[i].dispose();
						TableItem item = new TableItem(tabla,SWT.NONE,j);
						item.setText(values);
						item.setData(medio);
						item.setImage(image);
						item.setBackground(color);
						items=tabla.getItems();
						break j;
					}
				}
			}
			return;
		}
	}
	/**
	 * Opens the graphical rundown window when the previous one is disposed; an open one is left as
	 * it is. FenlaVik.gui.shell_escaleta must not be null.
	 */
	protected void actualizarEscaleta() {
		if (FenlaVik.gui.shell_escaleta.isDisposed()) {
			FenlaVik.gui.shell_escaleta=new Shell(FenlaVik.gui.shell_1,SWT.MAX | SWT.MIN | SWT.RESIZE);
			FenlaVik.gui.shell_escaleta.setLocation(FenlaVik.gui.shell_1.getLocation().x+100,FenlaVik.gui.shell_1.getLocation().y+70);
			FenlaVik.gui.shell_escaleta.setSize(500,500);
			FenlaVik.gui.shell_escaleta.setText("Escaleta gráfica");
			FenlaVik.gui.shell_escaleta.setLayout(new GridLayout(2,false));
			
			try {
				FenlaVik.gui.shell_escaleta.setImage(new Image(FenlaVik.gui.display,new ImageData("./icons/escaleta.png")));
			}
			catch(SWTException e2) {};
			// Painting and mouse handling on this shell are delegated to gestorDibujo.
			FenlaVik.gui.shell_escaleta.addPaintListener(FenlaVik.gestorDibujo);
			FenlaVik.gui.shell_escaleta.addMouseTrackListener(FenlaVik.gestorDibujo);
			FenlaVik.gui.shell_escaleta.addMouseListener(FenlaVik.gestorDibujo);
			FenlaVik.gui.shell_escaleta.setMinimumSize(500,500);
			
			FenlaVik.gui.lCanalEscaleta=new Label(FenlaVik.gui.shell_escaleta,SWT.NONE);
			FenlaVik.gui.lCanalEscaleta.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1));
			FenlaVik.gui.lCanalEscaleta.setText("Canal:");
			FenlaVik.gui.comboCanalEscaleta=new Combo(FenlaVik.gui.shell_escaleta, SWT.READ_ONLY);
			FenlaVik.gui.comboCanalEscaleta.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
			String[] string_array=new String[FenlaVik.gestorCanales.canalArray.size()];
			for (int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++) {
				string_array[i]=FenlaVik.gestorCanales.canalArray.get(i).nombre;
			}
			FenlaVik.gui.comboCanalEscaleta.setItems(string_array);
			// Selects the first channel, which needs at least one channel in canalArray.
			FenlaVik.gui.comboCanalEscaleta.setText(string_array[0]);
			// Changing the channel only triggers a repaint of the window.
			FenlaVik.gui.comboCanalEscaleta.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					FenlaVik.gui.shell_escaleta.redraw();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});	
			FenlaVik.gui.shell_escaleta.open();
			return;
		}
	}
	
	/**
	 * Rewrites all fourteen columns of every scheduled row from its Media. The listing actions
	 * call it after changing Media fields, because those changes do not touch the row text
	 * themselves.
	 */
	protected void actualizarInformacionTablaConfigurados() {
		TableItem item = null;
		Media medio = null;
		for (int i=0;i<FenlaVik.gui.tablaConfigurados.getItemCount();i++) {
			item=FenlaVik.gui.tablaConfigurados.getItem(i);

			medio=(Media)item.getData();

			item.setText(0,medio.alias);
			item.setText(1,medio.ruta);
			item.setText(2,medio.fechaEmision);
			item.setText(3,medio.horaInicio);
			item.setText(4,medio.horaFinal);

			item.setText(5,medio.canalesEmision.toString());
			item.setText(6,medio.duracionEmision);
			item.setText(7,medio.duracionMedio);
			item.setText(8,medio.bitRate);
			item.setText(9,medio.escala);
			item.setText(10,medio.FPS);
			item.setText(11,medio.formato);
			item.setText(12,medio.codecAudio);
			item.setText(13,medio.codecVideo);
		}
	}
	
	/**
	 * Rewrites the thirteen columns of every unscheduled row from its Media, in this table's
	 * order: media details first, then date, times and the channel list in column 12.
	 */
	protected void actualizarInformacionTablaNoConfigurados() {
		TableItem item = null;
		Media medio = null;
		for (int i=0;i<FenlaVik.gui.tablaNoConfigurados.getItemCount();i++) {
			item=FenlaVik.gui.tablaNoConfigurados.getItem(i);

			medio=(Media)item.getData();
			
			item.setText(0,medio.alias);
			item.setText(1,medio.ruta);
			item.setText(2,medio.duracionMedio);			
			item.setText(3,medio.bitRate);
			item.setText(4,medio.escala);
			item.setText(5,medio.FPS);
			item.setText(6,medio.formato);
			item.setText(7,medio.codecAudio);
			item.setText(8,medio.codecVideo);	
			
			item.setText(9,medio.fechaEmision);
			item.setText(10,medio.horaInicio);
			item.setText(11,medio.horaFinal);
			item.setText(12,medio.canalesEmision.toString());
		}
	}
}
