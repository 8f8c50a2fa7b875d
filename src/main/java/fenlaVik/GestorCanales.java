/*
 * Keeps the program's list of streaming channels and edits it through modal SWT windows: a channel
 * table, a creation dialog, a transcoding dialog and a yes/no prompt. Each window runs its own
 * event loop until it is disposed, so the method that opens it blocks, and callers such as the
 * copy action read the list only afterwards. Table rows are rebuilt from canalArray in list order,
 * so a row's selection index is used directly as the list index. Text fields are checked as they
 * change and coloured black or red, and the create and accept buttons read that colour as the
 * validity flag.
 */
package fenlaVik;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself as the ModifyListener of the dialogs' text fields; modifyText tells the fields
 * apart by event source, so a text field it does not list is never coloured by it.
 */
public class GestorCanales implements SelectionListener, ModifyListener{
	// ----------------------------------------------- VENTANA DE GESTIÓN DE CANALES -----------------------------------------------
	ArrayList<Canal> canalArray = new ArrayList<Canal>();
	/**
	 * Non-null and not disposed means the manager window is open; lanzarVentanaGestorCanales
	 * returns early in that case, so at most one manager window exists at a time.
	 */
	protected Shell shell_gc = null;
	protected Table tabla = null;
	protected TableColumn tablac1 = null;
	protected TableColumn tablac2 = null;
	protected TableColumn tablac3 = null;
	protected TableColumn tablac4 = null;
	protected TableColumn tablac5 = null;
	protected TableColumn tablac6 = null;
	protected TableColumn tablac7 = null;
	protected TableColumn tablac8 = null;
	protected TableColumn tablac9 = null;
	Button botonMas = null;
	Button botonMasCopia = null;
	Button botonPreview = null;
	Button botonActivarDesactivar = null;
	Button botonTrans = null;
	Button botonMenos = null;
		
	// ------------------------------------------ VENTANA DE CREACIÓN DE CANAL ------------------------------------------
	Shell ventanaCreacionCanal = null;
	/**
	 * These references are replaced each time the creation dialog opens, and modifyText compares
	 * event sources against the current ones, so only the newest dialog's fields are validated.
	 */
	Label lNumero = null; 
	Text tNumero = null;
	Label lNombre = null;
	Text tNombre = null;
	Label lProtocolo = null;
	Combo cProtocolo = null;
	Label lIp = null;
	Text tIp = null;
	Label lIpAviso = null;
	Label lPuerto = null;
	Text tPuerto = null;
	Label lEncapsulacion = null;
	Combo cEncapsulacion = null;
	Label lExtension = null;
	Text tExtension = null;
	Button bCrear = null;
	Button bCancelar = null;
	
	// ------------------------------------------ VENTANA DE CONFIGURACIÓN DE TRANSCODING ------------------------------------------
	private Shell configuracionTrans;
	/**
	 * Like the creation widgets, these are rebuilt on every opening of the transcoding dialog;
	 * tBitrateVideo is the only one validated by modifyText.
	 */
	private Button bActivarTrans;
	private Label separadorZona1;
	private Label lCodecVideo;
	private Combo cCodecVideo;
	private Label lBitrateVideo;
	private Text tBitrateVideo;
	private Label lFPS;
	private Combo cFPS;
	private Label lResolucion;
	private Combo cResolucion;
	private Label lRelacionAspecto;
	private Combo cRelacionAspecto;
	private Label separadorVideoAudio;
	private Label lCodecAudio;
	private Combo cCodecAudio;
	private Label lBitrateAudio;
	private Combo cBitrateAudio;
	private Label lCanales;
	private Combo cCanales;
	private Label lSamplerate;
	private Combo cSamplerate;
	private Button bTransAceptar;
	private Button bTransCancelar;
	
	/**
	 * Written by the two buttons of ventanaDecision and returned by it; closing the prompt with
	 * the window's close button sets nothing, so restarCanal resets it to false after each use to
	 * make that case read as "No".
	 */
	boolean decision = false;
	
	/**
	 * Seeds four sample channels, one per protocol, on localhost ports 7000 to 7003, each with
	 * "ts" encapsulation and an empty extension.
	 */
	protected GestorCanales() {	// Inicialmente se crean algunos canales para que el usuario tenga una referencia.
		canalArray.add(new Canal("ACChannel", "UDP", "localhost", "7000", "ts", ""));
		canalArray.add(new Canal("ACChannel_http", "HTTP", "localhost", "7001", "ts", ""));
		canalArray.add(new Canal("ACChannel_rtp", "RTP", "localhost", "7002", "ts", ""));
		canalArray.add(new Canal("ACChannel_rtsp", "RTSP", "localhost", "7003", "ts", ""));
	}
	
	/**
	 * Builds the manager window and then blocks in its own event loop until the user closes it;
	 * the emission manager is refreshed once the loop ends.
	 */
	protected void lanzarVentanaGestorCanales(){
		if (shell_gc != null && !shell_gc.isDisposed())
			return;
		shell_gc = new Shell(FenlaVik.gui.shell_1, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell_gc.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);	// 70 de distancia entre posicion de VS y VG
		shell_gc.setSize(950, 500);
		shell_gc.setText("Gestor de canales");
		// Six grid columns: the table spans all six, and the six buttons created below fill
		// exactly one row beneath it.
		shell_gc.setLayout(new GridLayout(6, false));
		
		// La ventana al cerrarse avisa a la del gestor de emisiones para que se actualice
		shell_gc.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e){
				FenlaVik.gestorEmision.actualizarEmision();
			}
		});

		tabla = new Table(shell_gc,SWT.BORDER | SWT.FULL_SELECTION);
		// The table takes the whole first row and all extra space, so resizing the window grows
		// the table while the buttons keep their height.
		tabla.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		tabla.setHeaderVisible(true);
		tabla.setLinesVisible(true);
		
		tablac1 = new TableColumn(tabla,SWT.NULL);tablac1.setWidth(100);tablac1.setText("Nº");
		tablac2 = new TableColumn(tabla,SWT.NULL);tablac2.setWidth(100);tablac2.setText("Nombre Canal");
		tablac3 = new TableColumn(tabla,SWT.NULL);tablac3.setWidth(100);tablac3.setText("Protocolo");
		tablac4 = new TableColumn(tabla,SWT.NULL);tablac4.setWidth(100);tablac4.setText("IP");
		tablac5 = new TableColumn(tabla,SWT.NULL);tablac5.setWidth(100);tablac5.setText("Puerto");
		tablac6 = new TableColumn(tabla,SWT.NULL);tablac6.setWidth(100);tablac6.setText("Encapsulación");
		tablac7 = new TableColumn(tabla,SWT.NULL);tablac7.setWidth(100);tablac7.setText("Extensión");
		tablac8 = new TableColumn(tabla,SWT.NULL);tablac8.setWidth(100);tablac8.setText("Canal activado");
		tablac9 = new TableColumn(tabla,SWT.NULL);tablac9.setWidth(100);tablac9.setText("Transcoding");
		
		// Filled before any button exists, so the window opens already showing the current list.
		actualizarContenidoTabla();
	
		// ------- BOTÓN +
		botonMas = new Button(shell_gc, SWT.NONE);
		// ImageData throws SWTException when the icon file cannot be read; the empty catch leaves
		// the button without an image but still usable, and the same pattern repeats for each icon
		// below.
		try{botonMas.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/aniadirB.png")));}catch (SWTException e1){}
		botonMas.setToolTipText("Añadir canal...");
		// Only this button grabs horizontal space; the other five are fixed at a width hint of
		// 100, so extra width goes to the add button.
		GridData gd_bMas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		botonMas.setLayoutData(gd_bMas);
		botonMas.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				aniadirCanal();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// ------- BOTÓN + COPIA
		botonMasCopia = new Button(shell_gc, SWT.NONE);
		try{botonMasCopia.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/aniadirCopiaB.png")));}catch (SWTException e1){}
		botonMasCopia.setToolTipText("Añadir canal...");
		GridData gd_bMasCopia = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_bMasCopia.widthHint = 100;
		botonMasCopia.setLayoutData(gd_bMasCopia);
		botonMasCopia.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Passes the selected row's column 1, the channel name, as the channel whose media
				// assignments are copied; with no selection nothing happens.
				if(FenlaVik.gestorCanales.tabla.getSelectionIndex()>=0) {
					aniadirCanalCopia(FenlaVik.gestorCanales.tabla.getItem(FenlaVik.gestorCanales.tabla.getSelectionIndex()).getText(1));
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// ------- BOTÓN PREVIEW
		botonPreview = new Button(shell_gc, SWT.NONE);
		try{botonPreview.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/playB.png")));}catch (SWTException e1){}
		botonPreview.setToolTipText("Previsualizar canal");
		GridData gd_bPreview = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_bPreview.widthHint = 100;
		botonPreview.setLayoutData(gd_bPreview);
		botonPreview.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Si hay una fila seleccionada, y hay una instancia de VLC en ejecución
				if((FenlaVik.gestorCanales.tabla.getSelectionIndex()>-1)&(FenlaVik.gestorEmision.PIDinstanciaVLC.length()>0)) {
					// Abrimos VLC solicitándole el canal seleccionado
					previsualizarCanal();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
			
		// ------- BOTÓN CANAL ACTIVADO? SÍ o NO
		botonActivarDesactivar = new Button(shell_gc, SWT.NONE);
		try{botonActivarDesactivar.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/actiDesacti.png")));}catch (SWTException e1){}
		botonActivarDesactivar.setToolTipText("Activar/desactivar canal");
		GridData gd_botonActivarDesactivar = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_botonActivarDesactivar.widthHint = 100;
		botonActivarDesactivar.setLayoutData(gd_botonActivarDesactivar);
		botonActivarDesactivar.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				if(FenlaVik.gestorCanales.tabla.getSelectionIndex()>=0){
					// Flips the activation flag of the Canal at the selected index and rebuilds
					// the table so the "Canal activado" column shows Sí or No.
					boolean b = canalArray.get(FenlaVik.gestorCanales.tabla.getSelectionIndex()).activadoCanal;
					if (b)
						canalArray.get(FenlaVik.gestorCanales.tabla.getSelectionIndex()).activadoCanal=false;
					else
						canalArray.get(FenlaVik.gestorCanales.tabla.getSelectionIndex()).activadoCanal=true;
					actualizarContenidoTabla();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// ------- BOTÓN CONFIGURAR TRANSCODING
		botonTrans = new Button(shell_gc, SWT.NONE);
		try{botonTrans.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/transConfB.png")));}catch (SWTException e1){}
		botonTrans.setToolTipText("Configurar transcoding de canal...");
		GridData gd_bTrans = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_bTrans.widthHint = 100;
		botonTrans.setLayoutData(gd_bTrans);
		botonTrans.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				abrirVentanaTranscoding();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		// ------- BOTÓN -
		botonMenos = new Button(shell_gc, SWT.NONE);
		try{botonMenos.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/restarB.png")));}catch (SWTException e1){}
		botonMenos.setToolTipText("Eliminar canal");
		GridData gd_bMenos = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_bMenos.widthHint = 100;
		botonMenos.setLayoutData(gd_bMenos);
		botonMenos.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Deletion needs a selected row, but the emission manager is refreshed on every
				// click, even with no selection.
				if(tabla.getSelectionIndex()>=0){
					restarCanal();
				}
				// Se actualiza la ventana de Gestor de emisiones:
				FenlaVik.gestorEmision.actualizarEmision();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		try{shell_gc.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/canalConf.png")));}catch (SWTException e1){}
		// Minimum size of 550 by 200 keeps the button row and part of the table visible when the
		// user shrinks the window.
		shell_gc.setMinimumSize(550, 200);
		shell_gc.open();
		
		// Nested event loop: this method does not return until the manager window is disposed.
		while (!shell_gc.isDisposed()) {
			if (!FenlaVik.gui.display.readAndDispatch()) {
				FenlaVik.gui.display.sleep();
			}
		}
		FenlaVik.gestorEmision.actualizarEmision();
	}
	
	private void aniadirCanal(){
		abrirVentanaCreacionCanal();
	}
	
	/**
	 * Opens the creation dialog, which blocks until closed, then gives the new channel every media
	 * assignment the source channel has. For example, copying ACChannel into a new channel "Nuevo"
	 * adds "Nuevo" to each configured media whose canalesEmision contains "ACChannel". Only media
	 * in tablaConfigurados are updated.
	 */
	private void aniadirCanalCopia(String canalACopiar) {
		int numCanalesAntes = canalArray.size();
		abrirVentanaCreacionCanal();
		// Si no se ha creado ningún canal nuevo no hay nada que copiar
		if(canalArray.size()==numCanalesAntes) {
			return;
		}
		// New channels are appended to canalArray and the table is rebuilt in list order, so the
		// last row holds the channel just created.
		String canalAAgregar = tabla.getItem(tabla.getItemCount()-1).getText(1);
		TableItem item= null;
		Media medio = null;
		for(int i=0; i<FenlaVik.gui.tablaConfigurados.getItemCount(); i++) {
			item = FenlaVik.gui.tablaConfigurados.getItem(i);
			medio = (Media)(item.getData());
			if(medio.canalesEmision.contains(canalACopiar)) {
				medio.canalesEmision.add(canalAAgregar);
			}
		}
		// Refreshes the configured-media table so the added channel names appear there.
		FenlaVik.manejadorHerramientas.actualizarInformacionTablaConfigurados();
	}
	
	/**
	 * Asks for confirmation, then removes the selected channel from the list and strips its name
	 * from the channel list of every media in both the configured and non-configured tables before
	 * refreshing those tables and the emission view.
	 */
	private void restarCanal(){
		if(ventanaDecision(shell_gc,"¿Seguro que desea eliminar el canal?\nLas emisiones asociadas a este canal se borrarán"
				+ " de todas las instancias de medios.", "Sí", "No", 470, 109)){
			Canal canal = null;
			if(tabla.getSelectionIndex()>=0){			
				// The Canal is read before removal because remove shifts later entries down, and
				// its name is still needed for the media cleanup below.
				canal = canalArray.get(tabla.getSelectionIndex());
				canalArray.remove(tabla.getSelectionIndex());
				// Rebuilding the table drops its selection, so nothing after this line uses the
				// selection index.
				actualizarContenidoTabla();
				
				Media medio = null;
				for(int i=0; i<FenlaVik.gui.tablaNoConfigurados.getItemCount(); i++) {
					medio = (Media)(FenlaVik.gui.tablaNoConfigurados.getItem(i).getData());
					// Removes the deleted channel's name from this media's emission channels.
					medio.canalesEmision.remove(canal.nombre);

				}
				for(int i=0; i<FenlaVik.gui.tablaConfigurados.getItemCount(); i++) {
					medio = (Media)(FenlaVik.gui.tablaConfigurados.getItem(i).getData());
					medio.canalesEmision.remove(canal.nombre);
				}
				FenlaVik.manejadorHerramientas.actualizarInformacionTablaConfigurados();
				FenlaVik.manejadorHerramientas.actualizarInformacionTablaNoConfigurados();
				FenlaVik.gestorEmision.actualizarEmision();
			}
		}
		decision = false;
	}
	
	/**
	 * Generic modal prompt: returns true when the first option is pressed and false for the
	 * second. It blocks in a nested event loop, and the caller supplies the window size (470 by
	 * 109 for channel deletion).
	 */
	protected boolean ventanaDecision(Shell shell, String pregunta, String opcion1, String opcion2, int Xsize, int Ysize){
		Shell ventanaDecision = new Shell(shell, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		ventanaDecision.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);
		ventanaDecision.setSize(Xsize, Ysize);
		ventanaDecision.setLayout(new GridLayout(2, false));
		
		try{ventanaDecision.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));}catch (SWTException e1){}
		
		Label lMensaje = new Label(ventanaDecision, SWT.NONE);
		lMensaje.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		lMensaje.setText(pregunta);
		
		Button boton1 = new Button(ventanaDecision, SWT.NONE);
		boton1.setText(opcion1);
		GridData gd_b1 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_b1.widthHint = 100;
		boton1.setLayoutData(gd_b1);
		boton1.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				decision = true;
				// Disposing the prompt ends the loop below, which then returns the value just
				// stored.
				ventanaDecision.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		Button boton2 = new Button(ventanaDecision, SWT.NONE);
		boton2.setText(opcion2);
		GridData gd_b2 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_b2.widthHint = 100;
		boton2.setLayoutData(gd_b2);
		boton2.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				decision = false;
				ventanaDecision.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		ventanaDecision.open();
		while (!ventanaDecision.isDisposed()) {
			if (!FenlaVik.gui.display.readAndDispatch()) {
				FenlaVik.gui.display.sleep();
			}
		}
		return decision;
	}
	
	// ------------------------------------------------ VENTANA DE CREACIÓN DE CANAL ------------------------------------------------
	private void abrirVentanaCreacionCanal() {
		// Modal child of the manager window, so the manager cannot be used until this dialog
		// closes.
		ventanaCreacionCanal = new Shell(shell_gc, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		ventanaCreacionCanal.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);	// 70 es la distancia entre el origen de VS y del GE
		ventanaCreacionCanal.setSize(380, 300);
		ventanaCreacionCanal.setLayout(new GridLayout(2, false));
		
		try{ventanaCreacionCanal.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/aniadir.png")));}catch (SWTException e1){}
		ventanaCreacionCanal.setText("Creación de canal");
		
		lNumero = new Label(ventanaCreacionCanal, SWT.NONE);
		lNumero.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lNumero.setText("Nº:");
		
		tNumero= new Text(ventanaCreacionCanal, SWT.BORDER);
		tNumero.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tNumero.setEditable(false);
		tNumero.setEnabled(false);
		// Shows the index the new channel will get, which equals the current list size: with the
		// four default channels it shows 4, matching the 0-based "Nº" column.
		tNumero.setText(""+canalArray.size());
		
		lNombre = new Label(ventanaCreacionCanal, SWT.NONE);
		lNombre.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lNombre.setText("Nombre:");
		
		tNombre= new Text(ventanaCreacionCanal, SWT.BORDER);
		tNombre.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tNombre.setEditable(true);
		tNombre.setEnabled(true);
		tNombre.setTextLimit(30);
		// Each validated field registers this object, so every keystroke re-runs modifyText and
		// recolours the field.
		tNombre.addModifyListener(this);
		
		lProtocolo = new Label(ventanaCreacionCanal, SWT.NONE);
		lProtocolo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lProtocolo.setText("Protocolo:");
		
		cProtocolo = new Combo(ventanaCreacionCanal, SWT.READ_ONLY);
		cProtocolo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cProtocolo.setEnabled(true);
		cProtocolo.setItems(new String[] {"UDP","HTTP","RTP","RTSP"});
		cProtocolo.setText("UDP");
		
		lIp = new Label(ventanaCreacionCanal, SWT.NONE);
		lIp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lIp.setText("IP:");
		
		tIp= new Text(ventanaCreacionCanal, SWT.BORDER);
		tIp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tIp.setEditable(true);
		tIp.setEnabled(true);
		tIp.setTextLimit(15);
		tIp.addModifyListener(this);
		
		lIpAviso= new Label(ventanaCreacionCanal, SWT.NONE);
		lIpAviso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		// Matches the create logic, which stores "localhost" for HTTP and RTSP whatever is typed.
		lIpAviso.setText("*El campo IP no tendrá efecto sobre los protocolos HTTP y RTSP");
		
		lPuerto = new Label(ventanaCreacionCanal, SWT.NONE);
		lPuerto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lPuerto.setText("Puerto:");
		
		tPuerto= new Text(ventanaCreacionCanal, SWT.BORDER);
		tPuerto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tPuerto.setEditable(true);
		tPuerto.setEnabled(true);
		tPuerto.setTextLimit(5);
		tPuerto.addModifyListener(this);
		

		lEncapsulacion = new Label(ventanaCreacionCanal, SWT.NONE);
		lEncapsulacion.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lEncapsulacion.setText("Encapsulación:");
		
		cEncapsulacion = new Combo(ventanaCreacionCanal, SWT.READ_ONLY);
		cEncapsulacion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cEncapsulacion.setItems(new String[] {"ts","ogg","webm","mkv","asf","ffmpeg{mux=flv}","flv"});
		cEncapsulacion.setText("ts");
		
		lExtension = new Label(ventanaCreacionCanal, SWT.NONE);
		lExtension.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lExtension.setText("Extensión:");
		
		tExtension = new Text(ventanaCreacionCanal, SWT.BORDER);
		tExtension.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tExtension.setEditable(true);
		tExtension.setEnabled(true);
		tExtension.setTextLimit(30);
		tExtension.addModifyListener(this);
		// An empty extension is allowed, and modifyText runs only when the text changes, so
		// starting in system black lets an untouched extension pass the colour comparison in the
		// create handler.
		tExtension.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
		
		bCrear = new Button(ventanaCreacionCanal, SWT.NONE);
		bCrear.setText("Crear");
		bCrear.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		bCrear.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				boolean avisarUsuario = false;
				// First case: all four fields black and name, IP and port non-empty. The operands
				// are joined with the non-short-circuit &, so every check is evaluated.
				if(
						(tNombre.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tIp.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tPuerto.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tExtension.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tNombre.getText().length()>0)
						&(tIp.getText().length()>0)
						&(tPuerto.getText().length()>0)
					)
				{
					String nombre = tNombre.getText();
					String protocolo = cProtocolo.getText();
					String ip = "";
					// For HTTP and RTSP the typed IP is ignored and "localhost" is stored, so
					// duplicate checks use localhost for them.
					if(protocolo.equals("HTTP")|protocolo.equals("RTSP")) {
						ip = "localhost";
					}else {
						ip = tIp.getText();
					}
					String puerto = tPuerto.getText();
					String encapsulacion = cEncapsulacion.getText();
					String extension = tExtension.getText();
					
					
					// Comprobamos que no se repita el nombre o que no lo haga el puerto:
					for(int i=0; i<canalArray.size(); i++){
						if(nombre.equals(canalArray.get(i).nombre)){
							avisarUsuario = true;
							break;
						}else if( (ip.equals(canalArray.get(i).ip)) & (puerto.equals(canalArray.get(i).puerto)) ){
							avisarUsuario = true;
							break;
						}
					}
					// The early return skips the warning below; on a duplicate the flag stays set
					// and control falls through to that warning.
					if(!avisarUsuario){	// Si se creó el canal correctamente
						Canal nuevoCanal = new Canal(nombre, protocolo, ip, puerto, encapsulacion, extension);
						canalArray.add(nuevoCanal);
						actualizarContenidoTabla();
						ventanaCreacionCanal.dispose();
						return;
					}
				}else if(
						(tNombre.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&((cProtocolo.getText().equals("HTTP"))|(cProtocolo.getText().equals("RTSP")))
						&(tPuerto.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tExtension.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK)))
						&(tNombre.getText().length()>0)
						&(tPuerto.getText().length()>0)
					)
				{
					// Second case, reached when the first fails, for example an HTTP or RTSP
					// channel whose IP field is empty or red: the IP is not needed, so only name,
					// port and extension are checked and the IP is fixed to localhost.
					String nombre = tNombre.getText();
					String protocolo = cProtocolo.getText();
					String ip = "localhost";
					String puerto = tPuerto.getText();
					String encapsulacion = cEncapsulacion.getText();
					String extension = tExtension.getText();
					
					// Comprobamos que no se repita el nombre o que no lo haga el puerto:
					for(int i=0; i<canalArray.size(); i++){
						if(nombre.equals(canalArray.get(i).nombre)){
							avisarUsuario = true;
							break;
						}else if( (ip.equals(canalArray.get(i).ip)) & (puerto.equals(canalArray.get(i).puerto)) ){
							avisarUsuario = true;
							break;
						}
					}
					if(!avisarUsuario) {	// Canal creado correctamente
						Canal nuevoCanal = new Canal(nombre, protocolo, ip, puerto, encapsulacion, extension);
						canalArray.add(nuevoCanal);
						// Unlike the first case, this path also refreshes the emission manager
						// right away.
						FenlaVik.gestorEmision.actualizarEmision();
						actualizarContenidoTabla();
						ventanaCreacionCanal.dispose();
					}else {
						avisarUsuario = true;
					}
				}else{
					// Any other combination, such as an empty name or a red port, goes straight to
					// the warning.
					avisarUsuario = true;
				}
				
				if(avisarUsuario) {
					// The warning has no event loop of its own, so the handler returns while it
					// stays open and the creation dialog remains for the user to correct the
					// fields.
					Shell ventanaAviso = new Shell(shell_gc, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
					ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);
					ventanaAviso.setSize(370, 110);
					ventanaAviso.setText("Aviso");
					ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));
					ventanaAviso.setLayout(new GridLayout(1, false));
					Label mensaje = new Label(ventanaAviso, SWT.NONE);
					mensaje.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					mensaje.setText("Algún campo no es correcto o está vacío; por favor, revíselo.\n"
							+ "Tenga en cuenta que no puede darse el caso de 2 canales con:\n"
							+ "- Mismo nombre.\n- Misma dupla (IP + Puerto).");
					ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
					ventanaAviso.open();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		bCancelar = new Button(ventanaCreacionCanal, SWT.NONE);
		bCancelar.setText("Cancelar");
		bCancelar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		bCancelar.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Closes without adding a channel, so aniadirCanalCopia sees an unchanged list
				// size and stops.
				ventanaCreacionCanal.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// pack resizes the shell to the preferred size of its contents, so the final size comes
		// from the widgets rather than the earlier setSize.
		ventanaCreacionCanal.pack();
		ventanaCreacionCanal.open();
		

		// Blocks the caller until the dialog is disposed; aniadirCanalCopia depends on this to
		// inspect the list only after creation ends.
		while (!ventanaCreacionCanal.isDisposed()) {
			if (!FenlaVik.gui.display.readAndDispatch()) {
				FenlaVik.gui.display.sleep();
			}
		}
	}
	
	// ----------------------------------------------- VENTANA DE CONFIGURACIÓN DEL TRANSCODING -----------------------------------------------
	private void abrirVentanaTranscoding() {
		// The dialog edits the selected channel, so with no selection it does not open.
		if(tabla.getSelectionIndex()<0){
			return;
		}
		
		// The Accept handler writes straight into this object, so the edits land in canalArray
		// without looking the channel up again.
		Canal canal = canalArray.get(tabla.getSelectionIndex());
		
		configuracionTrans= new Shell(shell_gc, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		configuracionTrans.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);	// 70 es la distancia entre el origen de VS y del GE
		configuracionTrans.setSize(500, 360);
		configuracionTrans.setLayout(new GridLayout(2, false));
		
		try{configuracionTrans.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/configurar.png")));}catch (SWTException e1){}
		configuracionTrans.setText("Configuración de transcodificación");
		
		bActivarTrans = new Button(configuracionTrans, SWT.CHECK);
		bActivarTrans.setText("Activar transcoding");
		GridData gd_bActivarTrans = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		bActivarTrans.setLayoutData(gd_bActivarTrans);
		
		separadorZona1 = new Label(configuracionTrans, SWT.SEPARATOR | SWT.HORIZONTAL);
		separadorZona1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		lCodecVideo = new Label(configuracionTrans, SWT.NONE);
		lCodecVideo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lCodecVideo.setText("Códec de vídeo:");
		
		cCodecVideo = new Combo(configuracionTrans, SWT.READ_ONLY);
		cCodecVideo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cCodecVideo.setItems(new String[] {"mp1v","mp2v","mp4v","DIV1","DIV2","DIV3","H263","h264","hevc","VP80","WMV1","WMV2","MJPG","theo","drac"});
		
		lBitrateVideo = new Label(configuracionTrans, SWT.NONE);
		lBitrateVideo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lBitrateVideo.setText("Bitrate de vídeo (Kbps):");
		
		tBitrateVideo = new Text(configuracionTrans, SWT.BORDER);
		tBitrateVideo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Only the bitrate is free text; the other settings are read-only combos limited to the
		// listed values.
		tBitrateVideo.addModifyListener(this);
		
		lFPS = new Label(configuracionTrans, SWT.NONE);
		lFPS.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lFPS.setText("Cuadros por segundo (fps):");
		
		cFPS = new Combo(configuracionTrans, SWT.READ_ONLY);
		cFPS.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cFPS.setItems(new String[] {"8","15","24","25","30","50","60"});
		
		lResolucion = new Label(configuracionTrans, SWT.NONE);
		lResolucion.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lResolucion.setText("Resolución (px):");
		
		cResolucion = new Combo(configuracionTrans, SWT.READ_ONLY);
		cResolucion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cResolucion.setItems(new String[] {"480x272","640x360","854x480","1024x600","1280x720","1600x900","1920x1080",
				"320x240","640x480","800x600","1024x768","1400x1050","1600x1200"});
		
		lRelacionAspecto = new Label(configuracionTrans, SWT.NONE);
		lRelacionAspecto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lRelacionAspecto.setText("Relación de aspecto:");
		
		cRelacionAspecto = new Combo(configuracionTrans, SWT.READ_ONLY);
		cRelacionAspecto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cRelacionAspecto.setItems(new String[] {"16:9","4:3"});

		separadorVideoAudio = new Label(configuracionTrans, SWT.SEPARATOR | SWT.HORIZONTAL);
		separadorVideoAudio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		lCodecAudio = new Label(configuracionTrans, SWT.NONE);
		lCodecAudio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lCodecAudio.setText("Códec de audio:");
		
		cCodecAudio = new Combo(configuracionTrans, SWT.READ_ONLY);
		cCodecAudio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cCodecAudio.setItems(new String[] {"mpga","mp3","mp4a","a52","vorb","flac","spx","s16l","wma2"});

		lBitrateAudio = new Label(configuracionTrans, SWT.NONE);
		lBitrateAudio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lBitrateAudio.setText("Bitrate de audio (Kbps):");
		
		cBitrateAudio = new Combo(configuracionTrans, SWT.READ_ONLY);
		cBitrateAudio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cBitrateAudio.setItems(new String[] {"32","64","128","256","320"});

		lCanales = new Label(configuracionTrans, SWT.NONE);
		lCanales.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lCanales.setText("Canales de audio:");
		
		cCanales = new Combo(configuracionTrans, SWT.READ_ONLY);
		cCanales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Offers 0 to 10 audio channels; the combo is read-only, so no other value can be entered.
		cCanales.setItems(new String[] {"0","1","2","3","4","5","6","7","8","9","10"});

		lSamplerate = new Label(configuracionTrans, SWT.NONE);
		lSamplerate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lSamplerate.setText("Frecuencia de muestreo (Hz):");
		
		cSamplerate = new Combo(configuracionTrans, SWT.READ_ONLY);
		cSamplerate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		cSamplerate.setItems(new String[] {"8000","16000","32000","44100","48000","96000"});

		bTransAceptar = new Button(configuracionTrans, SWT.NONE);
		GridData gd_bTransAceptar = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		bTransAceptar.setLayoutData(gd_bTransAceptar);
		bTransAceptar.setText("Aceptar");
		bTransAceptar.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Rejects when the bitrate is red (not digits only) or empty, whether or not the
				// transcoding box is ticked, so the dialog cannot be accepted without a digit-only
				// bitrate.
				if(tBitrateVideo.getForeground().equals(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED))|tBitrateVideo.getText().length()==0) {
					Shell ventanaAviso = new Shell(configuracionTrans, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
					ventanaAviso.setLocation(FenlaVik.gui.shell_1.getLocation().x+100 , FenlaVik.gui.shell_1.getLocation().y+70);
					ventanaAviso.setSize(350, 80);
					ventanaAviso.setText("Aviso");
					ventanaAviso.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/advertencia.png")));
					ventanaAviso.setLayout(new GridLayout(1, false));
					Label mensaje = new Label(ventanaAviso, SWT.NONE);
					mensaje.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					mensaje.setText("El bitrate de vídeo debe ser un número entero positivo.");
					ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
					// Like the creation warning, this one does not block, so the transcoding
					// dialog stays open for correction.
					ventanaAviso.open();
				}else {
					// Copies every control into the channel only after the bitrate check has
					// passed, so a rejected attempt changes nothing.
					canal.activadoTrans = bActivarTrans.getSelection();
					canal.codecVideo = cCodecVideo.getText();
					canal.bitrateVideo = tBitrateVideo.getText();
					canal.FPS = cFPS.getText();
					canal.actualizarResolucion(cResolucion.getText());	// actualizamos anchura y altura a partir de la resolución elegida
					canal.relacionAspecto = cRelacionAspecto.getText();
					canal.codecAudio = cCodecAudio.getText();
					canal.bitrateAudio = cBitrateAudio.getText();
					canal.canalesAudio = cCanales.getText();
					canal.samplerate = cSamplerate.getText();
					
					// The table is rebuilt after closing so the "Transcoding" column shows
					// Activado or Desactivado for the new flag.
					configuracionTrans.dispose();
					actualizarContenidoTabla();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		bTransCancelar = new Button(configuracionTrans, SWT.NONE);
		GridData gd_bTransCancelar = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		bTransCancelar.setLayoutData(gd_bTransCancelar);
		bTransCancelar.setText("Cancelar");
		bTransCancelar.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				configuracionTrans.dispose();
				// Cancel changes nothing on the channel; the rebuild only redraws the current
				// values.
				actualizarContenidoTabla();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// Prefills from the channel, falling back for empty stored values to h264, 25 fps,
		// 640x360, 16:9, mp3, 128 Kbps, 2 channels and 44100 Hz; the bitrate has no fallback and
		// shows what is stored.
		bActivarTrans.setSelection(canal.activadoTrans);
		if(canal.codecVideo.length()==0) {
			cCodecVideo.setText("h264");
		}else {
			cCodecVideo.setText(canal.codecVideo);
		}
		// The modify listener is already attached, so this setText runs modifyText and colours a
		// stored bitrate before the dialog is shown.
		tBitrateVideo.setText(canal.bitrateVideo);
		if(canal.FPS.length()==0) {
			cFPS.setText("25");
		}else {
			cFPS.setText(canal.FPS);
		}
		if(canal.resolucion.length()==0) {
			cResolucion.setText("640x360");
		}else {
			cResolucion.setText(canal.resolucion);
		}
		if(canal.relacionAspecto.length()==0) {
			cRelacionAspecto.setText("16:9");
		}else {
			cRelacionAspecto.setText(canal.relacionAspecto);
		}
		if(canal.codecAudio.length()==0) {
			cCodecAudio.setText("mp3");
		}else {
			cCodecAudio.setText(canal.codecAudio);
		}
		if(canal.bitrateAudio.length()==0) {
			cBitrateAudio.setText("128");
		}else {
			cBitrateAudio.setText(canal.bitrateAudio);
		}
		if(canal.canalesAudio.length()==0) {
			cCanales.setText("2");
		}else {
			cCanales.setText(canal.canalesAudio);
		}
		if(canal.samplerate.length()==0) {
			cSamplerate.setText("44100");
		}else {
			cSamplerate.setText(canal.samplerate);
		}
		
		configuracionTrans.pack();
		configuracionTrans.open();
		
		// Blocks until the dialog is disposed by Accept, Cancel or the close button; the last
		// leaves the channel untouched.
		while (!configuracionTrans.isDisposed()){
			if (!FenlaVik.gui.display.readAndDispatch()) {
				FenlaVik.gui.display.sleep();
			}
		}
		
	}
	
	// ------------------------------- PREVISUALIZAR CANAL ------------------------------------
	private void previsualizarCanal(){// Muestra el canal en VLC sin que se pare la emisión
		String extensionComando = " -vvv ";
		String protocolo = FenlaVik.gestorCanales.tabla.getItem(FenlaVik.gestorCanales.tabla.getSelectionIndex()).getText(2).toLowerCase();
		String ip = FenlaVik.gestorCanales.tabla.getItem(FenlaVik.gestorCanales.tabla.getSelectionIndex()).getText(3).toLowerCase();
		String puerto = FenlaVik.gestorCanales.tabla.getItem(FenlaVik.gestorCanales.tabla.getSelectionIndex()).getText(4).toLowerCase();
		String extension = FenlaVik.gestorCanales.tabla.getItem(FenlaVik.gestorCanales.tabla.getSelectionIndex()).getText(6).toLowerCase();
		// UDP and RTP use the "@" form of the address; any other protocol text leaves only " -vvv
		// " with no URL.
		if(protocolo.equals("udp")) {
			extensionComando += "udp://@"+ip+":"+puerto+"/"+extension;
		}else if(protocolo.equals("http")) {
			extensionComando += "http://"+ip+":"+puerto+"/"+extension;
		}else if(protocolo.equals("rtsp")) {
			extensionComando += "rtsp://"+ip+":"+puerto+"/"+extension;
		}else if(protocolo.equals("rtp")) {
			extensionComando += "rtp://@"+ip+":"+puerto+"/"+extension;
		}
		
		String comando;
		if(FenlaVik.gestorPreferencias.rutaVLC.length()==0) {	// si el usuario no le ha indicado una ruta a VLC
			comando = ":\\Program Files\\VideoLAN\\vlc\\vlc.exe\"" + extensionComando;
			String comando2 = ":\\Program Files (x86)\\VideoLAN\\VLC\\vlc.exe\"" + extensionComando;			
			String comandoCompleto = "";
			boolean errorComando=false;
			// Se prueba cada letra de unidad, primero con la ruta de 64 bits y después con la de 32 bits
			for(char c='A';c<='Z';c++) {
				comandoCompleto = "\"" + c + comando;
				try {
					Runtime.getRuntime().exec(comandoCompleto);
					break;
				}catch(Exception exc) {
					errorComando = true;
				}
				// Reached only when letter Z also failed, since a successful launch breaks out
				// first; the 32-bit path is then tried over A to Z in the same way.
				if(c=='Z'&errorComando) {
					for(char ch='A';ch<='Z';ch++) {
						comandoCompleto = "\"" + ch + comando2;
						try {
							Runtime.getRuntime().exec(comandoCompleto);
							break;
						}catch(Exception e) { }
					}
				}
			}
		}else{
			try{
				comando = extensionComando.substring(6);
				Runtime.getRuntime().exec(new String[] {FenlaVik.gestorPreferencias.rutaVLC, "-vvv", comando});
			}catch(IOException e){
				comando = ":\\Program Files\\VideoLAN\\vlc\\vlc.exe\"" + extensionComando;
				String comando2 = ":\\Program Files (x86)\\VideoLAN\\VLC\\vlc.exe\"" + extensionComando;			
				String comandoCompleto = "";
				boolean errorComando=false;
				for(char c='A';c<='Z';c++) {
					comandoCompleto = "\"" + c + comando;
					try {
						Runtime.getRuntime().exec(comandoCompleto);
						break;
					}catch(Exception exc) {
						errorComando = true;
					}
					if(c=='Z'&errorComando) {
						for(char ch='A';ch<='Z';ch++) {
							comandoCompleto = "\"" + ch + comando2;
							try {
								Runtime.getRuntime().exec(comandoCompleto);
								break;
							}catch(Exception e1) { }
						}
					}
				}
			}
		}
	}
	
	// ------------------------------- ACTUALIZAR TABLA DE CANALES DE LA VENTANA DEL GESTOR ------------------------------------
	private void actualizarContenidoTabla(){
		// Rebuilds the table from scratch, one row per channel in list order; column 0 is the list
		// index, so rows renumber after a deletion: removing row 1 of 4 leaves rows numbered 0, 1
		// and 2.
		tabla.removeAll();
		for (int i=0; i<canalArray.size();i++){
			TableItem tableItem = new TableItem(tabla,SWT.NULL);
			String canalActivado = "";
			String transcodingSiNo = "";
			// Booleans are shown as Sí/No for activation and Activado/Desactivado for transcoding.
			if(canalArray.get(i).activadoCanal)
				canalActivado = "Sí";
			else
				canalActivado = "No";
			if(canalArray.get(i).activadoTrans)
				transcodingSiNo = "Activado";
			else
				transcodingSiNo = "Desactivado";
			
			String[] strings = {""+i, canalArray.get(i).nombre, canalArray.get(i).protocolo,canalArray.get(i).ip,canalArray.get(i).puerto,
					canalArray.get(i).encapsulacion,canalArray.get(i).extension, canalActivado, transcodingSiNo};
			tableItem.setText(strings);
			tabla.redraw();
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource().equals(bCrear)){
			
		}else if(e.getSource().equals(bCancelar)){
		
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * Recolours the field that changed: black means valid, red invalid. The create and accept
	 * handlers compare these colours with the system black and red instead of re-checking the
	 * text.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		if(e.getSource().equals(tNombre)) {
			// One or more letters, digits, underscores, hyphens or whitespace: "Canal 1" is black,
			// "canal.1" and the empty string are red.
			Pattern patron = Pattern.compile("^([A-Za-z0-9_-]|\\s)+$");
			Matcher encaja = patron.matcher(tNombre.getText()); // comprueba que la sucesión de letras y símbolos coincide con el patrón
			if(!encaja.find()) {
				tNombre.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
			}else{
				tNombre.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
			}
			
		}else if(e.getSource().equals(tIp)) {
			Pattern patron = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$");
			Matcher encaja = patron.matcher(tIp.getText());
			if(!encaja.find()) {
				tIp.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
				}else{
					String posible_ip=encaja.group();
					// The groups are split off one by one with indexOf on the dot; the pattern has
					// already guaranteed exactly three dots and digits only, so each parseInt gets
					// 1 to 3 digits.
					int valor1 = Integer.parseInt(posible_ip.substring(0,posible_ip.indexOf(".")));
					String resto = posible_ip.substring(posible_ip.indexOf(".")+1,posible_ip.length());
					int valor2 = Integer.parseInt(resto.substring(0,resto.indexOf(".")));
					resto = resto.substring(resto.indexOf(".")+1,resto.length());
					int valor3 = Integer.parseInt(resto.substring(0,resto.indexOf(".")));
					resto = resto.substring(resto.indexOf(".")+1,resto.length());
					int valor4 = Integer.parseInt(resto.substring(0,resto.length()));
					if(valor1<256&valor2<256&valor3<256&valor4<256) {
						tIp.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
					}else {
						tIp.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
					}	
				}
			// "localhost" fails the pattern above and is then forced to black, so it is accepted
			// as an IP just like the default channels.
			if(tIp.getText().equals("localhost")) {
				tIp.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
			}
		}else if(e.getSource().equals(tPuerto)) {
			// Only the digit count is tested: "8080" is black, while "80a" or an empty field is
			// red.
			Pattern patron = Pattern.compile("^\\d{1,5}$");
			Matcher encaja = patron.matcher(tPuerto.getText());
			if(!encaja.find()) {
				tPuerto.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
			}else{
				tPuerto.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
			}
		}else if(e.getSource().equals(tExtension)) {
			// Inverse test: searches for any character outside letters, digits, underscore and
			// hyphen, so "stream-1" and the empty string stay black and "a/b" turns red.
			Pattern patron = Pattern.compile("[^A-Za-z0-9_-]+");
			Matcher encaja = patron.matcher(tExtension.getText());
			if(encaja.find()) {
				tExtension.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
			}else{
				tExtension.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
			}
		}else if(e.getSource().equals(tBitrateVideo)) {
			// One or more digits: "0" and "2500" are black, while "1.5" or an empty field is red.
			Pattern patron = Pattern.compile("^\\d+$");
			Matcher encaja = patron.matcher(tBitrateVideo.getText());
			if(encaja.find()) {
				tBitrateVideo.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_BLACK));
			}else{
				tBitrateVideo.setForeground(FenlaVik.gui.display.getSystemColor(SWT.COLOR_RED));
			}
		}
	}
}
