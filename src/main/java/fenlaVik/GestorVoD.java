/*
 * Builds a modal media-library window whose toolbar imports video files, probes each one with the
 * ffprobe executable, and lists the accepted ones both in a static list and in a nine-column
 * table. The constructor creates and opens the window and registers this object as the listener
 * for every toolbar item, the read-only combo and each column header. widgetSelected runs the
 * import: a file dialog, one ffprobe call per file, a Media built from the split path, and a table
 * row when its coded duration is positive, while the main window's status label and progress bar
 * report progress. handleEvent maps a clicked column header to its position.
 */
package fenlaVik;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class GestorVoD implements SelectionListener, Listener {

	/**
	 * Static, so it is shared by every window instance and keeps the imported media after a window
	 * closes, while each new window starts with an empty table.
	 */
	static ArrayList<Media> arrayVoD = new ArrayList<Media>();
	
//Ventana	
	protected Shell VoD = null;

//Elementos
	protected ToolBar barraVoD;
		protected ToolItem bImportar;
		protected ToolItem bAlias;
		protected ToolItem bInfo;
		protected ToolItem bPapelera;
		protected ToolItem bLimpiar;
		
	protected Combo cCanales;
		
	protected Table tabla;
		protected TableColumn tblclmNombre;
		protected TableColumn tblclmRuta;
		protected TableColumn tblclmDuracion;
		protected TableColumn tblclmBitrate;
		protected TableColumn tblclmEscala;
		protected TableColumn tblclmFPS;
		protected TableColumn tblclmFormato;
		protected TableColumn tblclmCodecAudio;
		protected TableColumn tblclmCodecVideo;
	
	
	/**
	 * Parented to the main shell and application-modal, so input to other windows is blocked while
	 * it is open; it is placed 100 and 70 pixels right of and below the main window's corner.
	 * Every icon load catches SWTException, so a missing image file leaves the widget without an
	 * icon instead of stopping construction.
	 */
	GestorVoD(){
		//Construcción de la ventana
		VoD = new Shell(FenlaVik.gui.shell_1, SWT.CLOSE|SWT.RESIZE|SWT.APPLICATION_MODAL);	
		VoD.setLocation(FenlaVik.gui.shell_1.getLocation().x+100, FenlaVik.gui.shell_1.getLocation().y+70);
		VoD.setSize(600, 400);
		// Two columns: the toolbar and the channel combo share the first row, and the table below
		// spans both and takes the remaining height.
		VoD.setLayout(new GridLayout(2,false));	
		try{VoD.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/configurar.png")));}catch(SWTException e){}	
		VoD.setText("VoD");
		
		//Elementos
		barraVoD = new ToolBar(VoD, SWT.NONE);
			GridData gd_barraVoD = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd_barraVoD.heightHint = 26;
			barraVoD.setLayoutData(gd_barraVoD);
			barraVoD.setLayout(new RowLayout());
			bImportar = new ToolItem(barraVoD, SWT.NONE);
				try{bImportar.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/importarB.png")));}catch(SWTException e){}
				bImportar.setToolTipText("Importar medios...");
				bImportar.addSelectionListener(this);
			bAlias = new ToolItem(barraVoD, SWT.NONE);
				try{bAlias.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/aliasB.png")));}catch(SWTException e){}
				bAlias.setToolTipText("Cambiar nombre...");
				bAlias.addSelectionListener(this);
			bInfo = new ToolItem(barraVoD, SWT.NONE);
				try{bInfo.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/infoB.png")));}catch(SWTException e){}
				bInfo.setToolTipText("Información de elemento...");
				bInfo.addSelectionListener(this);
			bPapelera = new ToolItem(barraVoD, SWT.NONE);
				try{bPapelera.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/eliminarB.png")));}catch(SWTException e){}
				bPapelera.setToolTipText("Eliminar elemento");
				bPapelera.addSelectionListener(this);
			bLimpiar = new ToolItem(barraVoD, SWT.NONE);
				try{bLimpiar.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/limpiarB.png")));}catch(SWTException e){}
				bLimpiar.setToolTipText("Eliminar todo");
				bLimpiar.addSelectionListener(this);
		cCanales = new Combo(VoD, SWT.READ_ONLY);
			cCanales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			// Read-only, so only these four values can be chosen; the first one is preselected.
			cCanales.setItems(new String[] {"7500", "7501", "7502", "7503"});
			cCanales.setText("7500");
			cCanales.addSelectionListener(this);	
		tabla = new Table(VoD, SWT.BORDER | SWT.FULL_SELECTION);
			tabla.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			tabla.setHeaderVisible(true);
			tabla.setLinesVisible(true);
			// Columns are created in the same order as the nine strings each row receives during
			// import and as the indices handleEvent reports, so adding or moving one means
			// changing all three places.
			tblclmNombre = new TableColumn(tabla, SWT.NONE);
				tblclmNombre.setWidth(220);			
				tblclmNombre.setText("Nombre");
				tblclmNombre.addListener(SWT.Selection, this);
			tblclmRuta = new TableColumn(tabla, SWT.NONE);
				tblclmRuta.setWidth(100);			
				tblclmRuta.setText("Ruta");
				tblclmRuta.addListener(SWT.Selection, this);
			tblclmDuracion = new TableColumn(tabla, SWT.NONE);
				tblclmDuracion.setWidth(100);			
				tblclmDuracion.setText("Duración");
				tblclmDuracion.addListener(SWT.Selection, this);
			tblclmBitrate = new TableColumn(tabla, SWT.NONE);
				tblclmBitrate.setWidth(100);			
				tblclmBitrate.setText("Bitrate");
				tblclmBitrate.addListener(SWT.Selection, this);
			tblclmEscala = new TableColumn(tabla, SWT.NONE);
				tblclmEscala.setWidth(100);			
				tblclmEscala.setText("Escala");
				tblclmEscala.addListener(SWT.Selection, this);
			tblclmFPS = new TableColumn(tabla, SWT.NONE);
				tblclmFPS.setWidth(100);			
				tblclmFPS.setText("fps");
				tblclmFPS.addListener(SWT.Selection, this);
			tblclmFormato = new TableColumn(tabla, SWT.NONE);
				tblclmFormato.setWidth(100);			
				tblclmFormato.setText("Formato");
				tblclmFormato.addListener(SWT.Selection, this);
			tblclmCodecAudio = new TableColumn(tabla, SWT.NONE);
				tblclmCodecAudio.setWidth(100);			
				tblclmCodecAudio.setText("Códec audio");
				tblclmCodecAudio.addListener(SWT.Selection, this);
			tblclmCodecVideo = new TableColumn(tabla, SWT.NONE);
				tblclmCodecVideo.setWidth(100);			
				tblclmCodecVideo.setText("Códec vídeo");
				tblclmCodecVideo.addListener(SWT.Selection, this);

		VoD.open();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		//Importar
		if(e.getSource().equals(bImportar)){
			// SWT.MULTI lets several files be chosen at once; their names are later read with
			// getFileNames relative to getFilterPath.
			FileDialog dlg = new FileDialog(VoD, SWT.MULTI);
			//	Filtrar extensiones
			String[] filtro_extension = new String[FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.size()+1];//Creación de un vector de cadenas
			int cont=0;
			for(int i=0; i<FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.size();i++){
				filtro_extension[i]= "*"+FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.get(i);cont++;
			}		
			filtro_extension[cont] = ("*.*");
			dlg.setFilterExtensions(filtro_extension);		
			String fn="";
			dlg.open();
			// If no names come back, the loop body never runs and the status below is set to OK at
			// once.
			String path = dlg.getFilterPath()+"/";
			String files[] = dlg.getFileNames();
			for (int i = 0; i < files.length; i++) {				
				Label proLabel = FenlaVik.gui.lLog;
				proLabel.setText("Importando medios...");
				FenlaVik.gui.proBar.setMinimum(0);
				FenlaVik.gui.proBar.setMaximum(100);
				// Progress is the share of files handled before this one, rounded: with 4 files it
				// shows 0, 25, 50 and 75, never 100 inside the loop, and it is reset to 0
				// afterwards.
				FenlaVik.gui.proBar.setSelection(Math.round(((float)i/(float)files.length)*100f));
				
				fn = path + files[i];
				// Backslashes become forward slashes so the lastIndexOf("/") split below also
				// works for Windows paths; C:\v\a.mp4 gives the name "a.mp4" and the route
				// "C:/v/".
				String fn2 = fn.replace("\\", "/");
				// ffprobe is run from the working directory with quiet output, JSON format and
				// both container and stream sections, with the file path as the last argument.
				String[] comandos = {"./ffprobe", "-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", "-pretty", fn2.toString()};
				String respuesta = FenlaVik.conectorSoftware.conexionConsola(comandos);//Realiza la conexión con ffprobe. Devuelve respuesta en formato JSON
				// A response containing the text "Cannot run program" is taken to mean ffprobe
				// could not be launched, which leads to the warning branch.
				if(!respuesta.contains("Cannot run program")){
					// The file is accepted only when the JSON contains a probe_score key and does
					// not contain the exact text of a score of 50; otherwise it is skipped without
					// a message. The single & evaluates both contains calls, with the same result
					// as &&.
					if(respuesta.contains("\"probe_score\":")& !respuesta.contains("\"probe_score\": 50")){//Caso de que sea capaz de leer el medio					
						//Llama al constructor Media()
						String nombre = fn2.substring(fn2.lastIndexOf("/")+1, fn2.length());
						String ruta = fn2.substring(0, fn2.lastIndexOf("/")+1);
						Media medio = new Media(nombre, ruta);	
	
						// Only a positive coded duration adds the Media to arrayVoD and the table;
						// other files are dropped without a message.
						if(medio.duracionCod>0){//Comprobación de medio válido
							arrayVoD.add(medio);//Añade el medio a 'arrayVoD'
						
							//Añade el medio a la tabla
							TableItem entradaTabla = new TableItem(tabla, SWT.NONE);
								// The Media object is attached to the row so it can be got back
								// from a TableItem through getData.
								entradaTabla.setData(medio);
								entradaTabla.setImage(medio.img);
								entradaTabla.setText(new String[]{medio.alias, medio.ruta, medio.duracionMedio, medio.bitRate, medio.escala, medio.FPS, medio.formato, medio.codecAudio, medio.codecVideo});//TableItem acepta un vector de Strings
								//Hay que especificar tantos Strings como columnas haya en tabla
								entradaTabla.setBackground(medio.color);
								entradaTabla.setImage(medio.img);
						}else{//Si la duración del medio es cero
							medio=null;
						}
					}
				}//Cierre del if que verifica que los comandos gestionados con ffprobe funcionen
				else{//Caso de que no encuentre el ejecutable ffprobe
					Shell ventanaAviso = new Shell(FenlaVik.gui.shell_1, SWT.CLOSE|SWT.APPLICATION_MODAL);	
					ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100, FenlaVik.gui.shell_1.getLocation().y+70);
					ventanaAviso.setSize(300, 150);
					ventanaAviso.setText("Aviso");
					// This second setLocation replaces the one above and centres a 300x150 window
					// on the display: on 1920x1080 it gives 810, 465. pack afterwards resizes the
					// window to its contents, so the centring uses the preset size rather than the
					// packed one.
					ventanaAviso.setLocation((FenlaVik.gui.display.getBounds().width/2)-150, (FenlaVik.gui.display.getBounds().height/2)-75);	
					ventanaAviso.setLayout(new GridLayout(2,false));
					try{ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}
					catch(SWTException e1){}			
					Label imagenAviso = new Label(ventanaAviso, SWT.NONE);
						imagenAviso.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
						try{imagenAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}
						catch(SWTException e1){}
					Label mensajeAviso = new Label(ventanaAviso, SWT.NONE);
						mensajeAviso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
						mensajeAviso.setText("El software ffprobe no ha podido ser hallado.");
					ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
					ventanaAviso.open();					
					// Stops importing the remaining files, since each would need the same
					// executable; files processed earlier stay in the list and table.
					break;
				}
								
			}
			
			// Runs after every import, including one cut short by the missing-ffprobe warning, and
			// resets the status label and progress bar.
			Label proLabel = FenlaVik.gui.lLog;
			proLabel.setText("OK");
			FenlaVik.gui.proBar.setSelection(0);
		}//Cierre del if de "Importar"
		//Cambiar nombre
		else
				if(e.getSource().equals(
						bAlias)){
			
		}
		//Información de elemento
		else
			if(e.getSource().equals(bInfo)){
			
		}
		//Eliminar elemento
		else		
			if(e.getSource().equals(bPapelera)){
			
		}
		//Eliminar todo
		else
			if(e.getSource().equals(bLimpiar)){
			
		}	
		//Combo canales
		else
			if(e.getSource().equals(cCanales)){
				
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}


	@Override
	public void handleEvent(Event event) {
		// Only column headers register this listener, so the widget is always a TableColumn here.
		TableColumn tableColumn = (TableColumn)event.widget;
		// Positions 0 to 8 follow the column creation order, and an unmatched widget would keep 0;
		// the index is only printed to standard output.
		int index = 0;
		if (tableColumn.equals(tblclmNombre)){
			index = 0;
		} else if (tableColumn.equals(tblclmRuta)){
			index = 1;
		} else if (tableColumn.equals(tblclmDuracion)){
			index = 2;
		} else if (tableColumn.equals(tblclmBitrate)){
			index = 3;
		} else if (tableColumn.equals(tblclmEscala)){
			index = 4;
		} else if (tableColumn.equals(tblclmFPS)){
			index = 5;
		} else if (tableColumn.equals(tblclmFormato)){
			index = 6;
		} else if (tableColumn.equals(tblclmCodecAudio)){
			index = 7;
		} else if (tableColumn.equals(tblclmCodecVideo)){
			index = 8;
		}
		
		System.out.println("Índice columna: "+index);

	}
	
}
