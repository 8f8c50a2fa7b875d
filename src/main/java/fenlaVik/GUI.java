package fenlaVik;

import static fenlaVik.FenlaVik.conectorSoftware;
import static fenlaVik.FenlaVik.gestorDibujo;
import static fenlaVik.FenlaVik.gestorEmision;
import static fenlaVik.FenlaVik.gui;
import static fenlaVik.FenlaVik.manejadorConfiguracion;
import static fenlaVik.FenlaVik.manejadorEmision;
import static fenlaVik.FenlaVik.manejadorHerramientas;
import static fenlaVik.FenlaVik.manejadorMenu;
import static fenlaVik.FenlaVik.manejadorTablas;
import static fenlaVik.FenlaVik.monitorizador;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/*
 * Esta clase se encarga de inicializar los componentes visuales y definir las relaciones entre los mismos. La clase FenlaVik accede a la GUI a través
 * de un objeto de la clase GUI.
 */
public class GUI {
	// CREACIÓN DE COMPONENTES GRÁFICOS Y DECLARACIÓN DE VARIABLES
	
	protected Display display; //Display es el componente "raíz". Todo lo demás cuelga de él.
	protected Shell shell_1; //Shell es la ventana principal de la aplicación
	
	protected Shell shell_escaleta; //Esta ventana es independiente de la principal y muestra la escaleta gráfica
	protected Label lCanalEscaleta;
	protected Combo comboCanalEscaleta;
	protected Cursor cursor; //Cursor estándar
	protected Cursor cursorEspera; //Cursor de "espera"
	
	protected Shell shell_listado = null; //Ventana pequeñita que contendrá el listado de la definición de un canal para copiar/pegar en VLC
	protected Shell shell_infoVLM = null; //Muestra la definición VLM que tiene cargado Vlc
	protected Shell shell_infoIP = null; //Muestra informacion IP, probando conectividad con VLC

	protected SashForm contenedorMovil; //SashForm divide una ventana en zonas que ajustan su tamaño solidariamente. El divisor se puede mover con el ratón.
	protected Composite contenedor1; //Container dentro de SashForm
	protected Composite contenedor2; //Container dentro de SashForm
	
	protected Group grupo1; //Representa la sección de configuración de medios
	protected Group grupo2; //Representa la sección de configuración del canal/emisión
	protected Composite contenedorFinal; //Contendrá los medidores de estado (hora actual, estado de la emisión, etc.)
	protected Menu menu; //Menú

	protected MenuItem miPreferencias; //"Preferencias"
	protected Menu subMenuPreferencias;
	protected MenuItem miConfigurar;

	protected MenuItem miArchivo;
	protected Menu subMenuArchivo;
	protected MenuItem miAbrir; //"Abrir..."
	protected MenuItem miGuardar;
	protected MenuItem miGuardarComo;
	protected MenuItem miGuardarCopia;
	protected MenuItem miSeparador; //Línea separadora de ítems en el menú
	protected MenuItem miSalir;
	
	protected ToolBar barraHerramientas1; //Barra de herramientas de la tabla superior (canal de origen). Importar, play, etc.
	protected ToolItem bImportar;
	protected ToolItem bAbrir;
	protected ToolItem bGuardar;
	protected ToolItem bPlay;
	protected ToolItem bDuplicar;
	protected ToolItem bAlias; //"Cambiar nombre de elemento"
	protected ToolItem bInfo;
	protected ToolItem separador_eliminar_1; //Definición de un separador de botones en la GUI
	protected ToolItem bEliminar;
	protected ToolItem separador_eliminar_2;
	protected ToolItem bEscaleta;
	protected ToolItem bEscaleta2;
	protected ToolItem bEscaleta3;
	protected ToolItem bEscaleta4;
	protected ToolItem bListadoConfigurados;
	protected ToolItem bVerCodigoVLMConfigurado;
	protected ToolItem bVerIPConfig;
	protected ToolItem bVerManual;
	
	protected Table tablaNoConfigurados; //Tabla superior del origen (medios sin asignar, con toda la información necesaria)
	protected TableColumn tblclmNombre;
	protected TableColumn tblclmRuta;
	protected TableColumn tblclmDuracion;
	protected TableColumn tblclmBitrate;
	protected TableColumn tblclmEscala;
	protected TableColumn tblclmFPS;
	protected TableColumn tblclmFormato;
	protected TableColumn tblclmCodecAudio;
	protected TableColumn tblclmCodecVideo;
	protected TableColumn tblclmFechaEmision;
	protected TableColumn tblclmHoraInicio;
	protected TableColumn tblclmHoraFinal;
	protected TableColumn tblclmCanales;
	
	protected ToolBar barraHerramientas2; //Barra de herramientas de la tabla inferior (canales configurados).
	protected ToolItem bPlay2;
	protected ToolItem bDuplicar2;
	protected ToolItem bInfo2;
	protected ToolItem separador_eliminar_3;
	protected ToolItem bEliminar2;
	protected ToolItem bDesconfigurar;
	protected ToolItem bLimpiar;
		
	protected Table tablaConfigurados; //Tabla inferior de medios configurados para emitir.
	protected TableColumn tblclmNombre2;
	protected TableColumn tblclmRuta2;
	protected TableColumn tblclmFechaEmision2;
	protected TableColumn tblclmHoraInicio2;
	protected TableColumn tblclmHoraFinal2;
	protected TableColumn tblclmCanales2;
	protected TableColumn tblclmDuracionEmision2;
	protected TableColumn tblclmDuracionMedio2;
	protected TableColumn tblclmBitrate2;
	protected TableColumn tblclmEscala2;
	protected TableColumn tblclmFPS2;
	protected TableColumn tblclmFormato2;
	protected TableColumn tblclmCodecAudio2;
	protected TableColumn tblclmCodecVideo2;
	
	protected DateTime calendario; //El famoso calendario con "vida" que siempre es una fuente de problemas. Al igual que los "check boxes" hay que gestionarlo vía eventos de pulsación del ratón.
	protected Label lNombre; //Etiqueta "Nombre:"
	protected Label lFecha;
	protected Label lHoraInicio;
	protected Label lHoraFinal;
	protected Label lColor;
	
	protected Button bCandado; //El botón del candado, para bloquear fecha.
	protected Button bCompletarHI; //El botoncito ese de la varita mágica
	protected Button bCompletarHF;
	protected Button bColor;
	protected Button bAplicarCambios;
	
	protected Text tNombre; //Información de texto
	protected Text tFecha; //Información de texto
	protected Text tHoraInicio; //Información de texto
	protected Text tHoraFinal; //Información de texto
	protected Label separador2; //Separador de botones
	protected Button confCanalesDestino; //Botón para configurar canales de destino
	protected Button bGestionarCanales;
	protected Text tInfoCanales; //Información sobre a que canales se emitirá el medio
	protected Button bIniciar;
	protected Button bParar;
	protected Button bActualizar;
	
	protected Label lLog; //El panel derecho, abajo del todo
	protected Label lClock;
	protected ProgressBar proBar;
	protected Label lLog2;
	protected Label imgLog2;

	//CHIVATOS
	int alteradorDnD=0; //Un chivato que cuando es "0" indica que la acción DnD es normal. Si es "1" entonces indica que hay que pegar un elemento sin quitar el original. Usado internamente en el DnD

	// MÉTODO CONSTRUCTOR. CONSTRUCTOR DE OBJETOS
	protected GUI() {
		// The handlers from FenlaVik are passed as listeners while the widgets are built. They
		// must exist before this constructor runs, because SWT rejects a null listener.
		display = new Display();  //Todo "cuelga" de este objeto. Es el objeto "padre" la GUI, casi su esencia.
		shell_1 = new Shell(display); //La ventana principal. Es el objeto que garantiza que los objetos cuelguen del "display". Display tiene que estar sí o sí.
		// NO_BACKGROUND means SWT does not clear this window before painting. gestorDibujo's paint
		// handler has to cover the whole area.
		shell_escaleta = new Shell(shell_1,SWT.NO_BACKGROUND|SWT.MIN|SWT.MAX|SWT.RESIZE); //Segundo shell hijo de shell_1: la ventana de la escaleta gráfica
		shell_listado = new Shell (shell_1, SWT.RESIZE|SWT.MIN|SWT.MAX ); //Lo mismo: tercer shell hijo de shell_1: aquí se mostrará el "listado" final de los medios (para copiar en VLC)
		shell_infoVLM = new Shell(shell_1,SWT.RESIZE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.CLOSE ); //Un cuarto shell que es la ventana con la definición VLM actual
		cursor = new Cursor(display,SWT.CURSOR_ARROW); //Se crea un objeto de cursor que represente el cursor normal
		cursorEspera = new Cursor(display,SWT.CURSOR_WAIT); //Se crea un objeto de cursor que represente el cursor de espera
		shell_1.setSize(1000, 800); //Se debe fijar el tamaño del display, sino quedará como por defecto y será muy grande.
		shell_escaleta.setSize(500,500); //IDEM
		shell_1.setText("AC TV Manager"); //Título de la ventana principal.
		shell_escaleta.setText("AC Board"); //Título de la pestaña de la escaleta
		shell_1.setLayout(new GridLayout(2,false)); //A la shell_1 le asignamos un grid de 2 columnas. Los objetos que se coloquen en la shell caerán en una celda.
		shell_escaleta.setLayout(new GridLayout(2,false)); //Igual pero para la segunda shell. Que debe estar casi vacía.
		
		/* ESCUCHADOR DE LA SHELL_1
		 * No realiza ninguna acción.
		 */
		shell_1.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		

		// The widgets are created here. The mouse listener below uses tablaNoConfigurados, so it
		// must come after this call.
		createContents(); //Iniciaciones, acciones, etc.
		
		/* ESCUCHADOR MouseListener DE tablaNoConfigurados
		 * Escucha cuando se pulsa un ratón en "Tabla superior"
		 */
		tablaNoConfigurados.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {}			
			public void mouseDown(MouseEvent e) {
				// Reset on every press so that the flag reflects the modifier state of the press
				// that begins the drag, not an earlier one.
				alteradorDnD=0;
				if ((e.stateMask & SWT.ALT)==SWT.ALT) //Con ALT pulsado se altera el DnD
					alteradorDnD=1;
			}
			public void mouseDoubleClick(MouseEvent e) {}
		});
		
		
		//Acciones propias del cierre de la ventana principal.
		shell_1.addDisposeListener(new DisposeListener() {
			// SWT sends Dispose to the shell before releasing its children, so both tables can
			// still be read while the thumbnails are deleted.
			public void widgetDisposed(DisposeEvent e) {
				/* Esta parte se hace aquí y no en un método principal.close o shell_1.close porque en caso de que lo
				 * planteáramos desde un botón o barra de arriba, habría acciones que aún no se hubieran hecho porque
				 * justo se estaría ejecutando esta parte.
				 */
				rutinaShelldispose(); //Borrado de thumbnails, etc.
			}
		});
		
		//iconos (logo, y otros a menudo) para las imágenes
		try {
			// Paths are relative to the working directory. A missing or unreadable file raises
			// SWTException, and the window or button is simply left without an icon.
			shell_1.setImage(new Image(display,new ImageData("./icons/logo_servidor.png")));
		} catch (SWTException e1) {}
		try {
			shell_escaleta.setImage(new Image(display,new ImageData("./icons/escaleta.png")));
		} catch (SWTException e1) {}
		
		//////////////////////
		//ARRASTRAR DESDE EXPLORADOR
		DropTarget dropTarget = new DropTarget(shell_1,DND.DROP_DEFAULT|DND.DROP_COPY); 
		dropTarget.setTransfer(new Transfer[]{FileTransfer.getInstance()}); //Le decimos de que tipo debe ser lo "arrastrado"
		dropTarget.addDropListener(new DropTargetAdapter() { //Más escuchadores, joder
			FileTransfer fileTransfer =  FileTransfer.getInstance();

			@Override
			public void dragEnter(DropTargetEvent event) { //Principalmente para cambiar el tipo de cursor del ratón
				if(event.detail==DND.DROP_DEFAULT) //Si es arrastrar y soltar sin más (DND.DROP_DEFAULT) o sea sin mantener CTRL o SHIFT
					event.detail=DND.DROP_COPY; //Entonces es un COPY, no un MOVE
			}
			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				if(event.detail==DND.DROP_DEFAULT)
					event.detail=DND.DROP_COPY;
				
			}
	        public void dragOver(DropTargetEvent event) {
	            // Forcing COPY on every drag-over means a move is never offered. The source files
	            // are therefore never removed by the system after a drop.
	            event.detail = DND.DROP_COPY; //Mientras se está arrastrando, la operación es COPY
	        }
			public void drop(DropTargetEvent event) { //Cuando se "SUELTA" el objeto arrastrado
				if (fileTransfer.isSupportedType(event.currentDataType)) { //Si están "matcheadas"
					// With FileTransfer, event.data is an array of file paths, one for each
					// dropped file.
					String files[] = (String[]) event.data; //Array de Strings que contiene todas las rutas claro
					manejadorHerramientas.importarArchivosDnD(files); //Y se loa damos al manejador
				}
			}
		});
		/////////////////
		
		// ABRIR LA VENTANA PRINCIPAL
		//En GTK la barra de menú toma su alto al mostrarse la ventana, sin aviso de cambio de tamaño: al primer pintado se redistribuye para que se vea la barra inferior
		shell_1.addPaintListener(new PaintListener() {
			// The listener removes itself first, so the full relayout of the window and its
			// children happens only on the first paint.
			public void paintControl(PaintEvent e) {
				shell_1.removePaintListener(this);
				shell_1.layout(true, true);
			}
		});
		shell_1.open();
		// The board window is opened, its drawing and mouse listeners are attached, and it is then
		// hidden. It exists from the start with gestorDibujo handling it, but is not shown until
		// something makes it visible.
		shell_escaleta.open();
		shell_escaleta.addPaintListener(gestorDibujo); //La escaleta gráfica la dibuja y gestiona gestorDibujo
		shell_escaleta.addMouseTrackListener(gestorDibujo);
		shell_escaleta.addMouseListener(gestorDibujo);
		shell_escaleta.setMinimumSize(500,500);
		shell_escaleta.setVisible(false);
	}

	
	/**
	 * AQUI ESTARÁ TODO: DECLARACIÓN DE COMPONENTES GRÁFICOS, POSICIÓN,
	 * ESCUCHADORES (listeners), IMÁGENES PARA los componentesos
	 */
	private void createContents() {
		// DEFINICIÓN MENÚ/OPCIONES ,ETC
		menu = new Menu(shell_1, SWT.BAR); //La barra de menú puede ser SWT.BAR o SWT.MENU? <- bueno, bar es más estándar y vale perfectamente
		shell_1.setMenuBar(menu); //Le asignamos la barra
		
		miArchivo = new MenuItem(menu, SWT.CASCADE); //El ítem de "Archivo": su submenú
		miArchivo.setText("&Archivo");
		
		miPreferencias = new MenuItem(menu, SWT.CASCADE); //El item de configuración
		miPreferencias.setText("&Preferencias");
		
		
		subMenuArchivo = new Menu(shell_1, SWT.DROP_DOWN); //El submenú de "Archivo"
		miArchivo.setMenu(subMenuArchivo); //(véase arriba)
		
		subMenuPreferencias = new Menu(shell_1, SWT.DROP_DOWN); //El submenú de "Configuración"
		miPreferencias.setMenu(subMenuPreferencias); //(véase arriba)

		miAbrir = new MenuItem(subMenuArchivo, SWT.PUSH); //El ítem Abrir/Cargar
		miAbrir.setText("Abrir sesión..."+"\tCtrl+O"); //Nombre del ítem y combinación de teclas. En el texto la combinación sólo se muestra; la gestiona el acelerador.
		miAbrir.addSelectionListener(manejadorMenu); //Método para gestionarlo
		// MOD1 is Ctrl on Windows and Linux and Command on macOS. The "\tCtrl+..." text is only a
		// label and does not register a key.
		miAbrir.setAccelerator(SWT.MOD1+'o'); //La combinación de teclas que está arriba
		miGuardar = new MenuItem(subMenuArchivo,SWT.PUSH); //El ítem Guardar
		miGuardar.setText("Guardar sesión"+"\tCtrl+S"); //IDEM
		miGuardar.addSelectionListener(manejadorMenu);
		miGuardar.setAccelerator(SWT.MOD1+'s');
		
		miGuardarComo = new MenuItem(subMenuArchivo,SWT.PUSH|SWT.SEPARATOR); //El ítem Guardar Como...
		miGuardarComo.setText("Guardar sesión como..."+"\tCtrl+A"); //IDEM
		miGuardarComo.addSelectionListener(manejadorMenu);
		miGuardarComo.setAccelerator(SWT.MOD1+'a');
		miGuardarCopia = new MenuItem(subMenuArchivo,SWT.PUSH); //El ítem "Guardar Copia..."
		miGuardarCopia.setText("Guardar copia de sesión..."+"\tCtrl+C"); //IDEM
		miGuardarCopia.addSelectionListener(manejadorMenu);
		miGuardarCopia.setAccelerator(SWT.MOD1+'c');
		miSeparador = new MenuItem(subMenuArchivo, SWT.SEPARATOR);
		miSalir = new MenuItem(subMenuArchivo, SWT.PUSH); //El ítem salir
		miSalir.setText("Salir");
		miSalir.addSelectionListener(manejadorMenu);
		
		miConfigurar = new MenuItem(subMenuPreferencias,SWT.PUSH|SWT.SEPARATOR); //El ítem Configurar...
		miConfigurar.setText("Configurar..."+"\tCtrl+P"); //IDEM
		miConfigurar.addSelectionListener(manejadorMenu);
		miConfigurar.setAccelerator(SWT.MOD1+'p');
		
		// CREACIÓN DE LA TABLA DE ARRIBA y sus componentes
		
		contenedorMovil = new SashForm(shell_1,SWT.VERTICAL);
		// The main grid has 2 columns. This SashForm fills column 0 across two rows, grupo1 and
		// grupo2 stack in column 1, and contenedorFinal spans both columns in the third row. Cells
		// fill in creation order, so reordering these constructors moves the panels.
		GridData gd_contenedorMovil = new GridData(SWT.FILL,SWT.FILL,true,true,1,2);
		contenedorMovil.setLayoutData(gd_contenedorMovil); //Con el GridData fijamos la "celda" en la que se colocará (alineaciones, si ocupa el espacio libre, columnas y filas que abarca)
		contenedorMovil.setLayout(new GridLayout(1,false));
		contenedorMovil.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
		contenedorMovil.setSashWidth(3); //Por defecto tiene abultado (demasiado) el separador. Fíjate y te darás cuenta de como ajustarlo
		
		{
			//O sea: contendrá contrainers que se le anadirán
			 contenedor1 = new Composite(contenedorMovil,SWT.NONE); //Container dentro de SashForm
			 GridData gd_cont1 = new GridData(GridData.FILL,GridData.FILL,true,true,1,1);
			contenedor1.setLayoutData(gd_cont1);
			contenedor1.setLayout(new GridLayout(1,false));
			 contenedor2 = new Composite(contenedorMovil,SWT.NONE); //Container dentro de SashForm
			 GridData gd_cont2 = new GridData(GridData.FILL,GridData.FILL,true,true,1,1);
			contenedor2.setLayoutData(gd_cont2);
			contenedor2.setLayout(new GridLayout(1,false));
		}
		
		// CREACIÓN DE LOS CONTENEDORES/PANELES DE ABAJO
		
		grupo1 = new Group(shell_1,SWT.NONE); //Usamos el Group porque mola más que Container y tiene contorno rectangular y eso. Muy suave.
		// With a 240 px width hint and no excess grabbing, the configuration panel keeps a fixed
		// width. The SashForm takes the rest of the horizontal space.
		GridData gd_grupo1 = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		gd_grupo1.widthHint = 240;
		grupo1.setLayoutData(gd_grupo1);
		grupo1.setLayout(new GridLayout(3,false));
		grupo1.setText("Configuración");
		
		grupo2 = new Group(shell_1,SWT.NONE);
		// Only grupo2 grabs vertical space in column 1, so it grows with the window while grupo1
		// keeps its natural height.
		GridData gd_grupo2 = new GridData(GridData.FILL,GridData.FILL,false,true,1,1);
		grupo2.setLayoutData(gd_grupo2);
		grupo2.setLayout(new GridLayout(3,false));
		grupo2.setText("Emisión");
		
		contenedorFinal = new Composite(shell_1,SWT.NONE);
		GridData gd_contenedorFinal = new GridData(GridData.FILL,GridData.FILL,false,false,2,1);
		gd_contenedorFinal.heightHint = 25;
		contenedorFinal.setLayoutData(gd_contenedorFinal);
		// 5 columns, one for each of lClock, lLog, proBar, lLog2 and imgLog2. Adding a widget here
		// wraps it onto a second row, which the 25 px height hint does not leave room for.
		contenedorFinal.setLayout(new GridLayout(5,false));
		
		//BARRA DE ICON-BOTONES DE LA TABLA DE ARRIBA
		barraHerramientas1 = new ToolBar(contenedor1,SWT.PUSH); //Fíjamos sitio en este caso con el constructor mismo
		GridData gd_barra1 = new GridData(GridData.FILL,GridData.FILL,true,false,1,1);
		gd_barra1.heightHint = 26;
		barraHerramientas1.setLayoutData(gd_barra1);
		barraHerramientas1.setLayout(new RowLayout());
		 
		bImportar = new ToolItem(barraHerramientas1,SWT.NONE); //El primer botón con icono destacado
		try { //Método para establecer una imagen a un ítem. Lo intentamos
		bImportar.setImage(new Image(display,new ImageData("./icons/importarB.png")));
		} catch (SWTException e1) { //Si no se pilla la imagen el botón se queda sin icono.
			//Si este error salta es porque no se ha encontrado/esta corrupto el archivo ".png"
		}
		bImportar.setToolTipText("Importar medios..."); //Sin descriptivo no se sabría qué significa cada botón
		bImportar.addSelectionListener(manejadorHerramientas); //Un único manejador para toda la barra de herramientas, así se comparten los datos.
		
		bAbrir = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bAbrir.setImage(new Image(display,new ImageData("./icons/abrirB.png")));
		} catch (SWTException e1) {
		}
		bAbrir.setToolTipText("Abrir sesión...");
		bAbrir.addSelectionListener(manejadorHerramientas);
		
		bGuardar = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bGuardar.setImage(new Image(display,new ImageData("./icons/guardarB.png")));
		} catch (SWTException e1) {
		}
		bGuardar.setToolTipText("Guardar sesión...");
		bGuardar.addSelectionListener(manejadorHerramientas);
		
		bPlay = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bPlay.setImage(new Image(display,new ImageData("./icons/playB.png")));
		} catch (SWTException e1) {
		}
		bPlay.setToolTipText("Previsualizar elemento");
		bPlay.addSelectionListener(manejadorHerramientas);
		
		bDuplicar = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bDuplicar.setImage(new Image(display,new ImageData("./icons/duplicarB.png")));
		} catch (SWTException e1) {
		}
		bDuplicar.setToolTipText("Duplicar elemento"); 
		bDuplicar.addSelectionListener(manejadorHerramientas);
		
		bInfo = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bInfo.setImage(new Image(display,new ImageData("./icons/infoB.png")));
		} catch (SWTException e1) {
		}
		bInfo.setToolTipText("Información de elemento...");
		bInfo.addSelectionListener(manejadorHerramientas);
		
		bAlias = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bAlias.setImage(new Image(display,new ImageData("./icons/aliasB.png")));
		} catch (SWTException e1) {
		}
		bAlias.setToolTipText("Cambiar nombre a elemento...");
		bAlias.addSelectionListener(manejadorHerramientas);
		
		separador_eliminar_1 = new ToolItem(barraHerramientas1,SWT.SEPARATOR);
		
		bEliminar = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bEliminar.setImage(new Image(display,new ImageData("./icons/eliminarB.png")));
		} catch (SWTException e1) {
		}
		bEliminar.setToolTipText("Eliminar elemento"); 
		bEliminar.addSelectionListener(manejadorHerramientas);	
		separador_eliminar_2 = new ToolItem(barraHerramientas1,SWT.SEPARATOR);
		bListadoConfigurados = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bListadoConfigurados.setImage(new Image(display,new ImageData("./icons/listadoB.png")));
		} catch (SWTException e1) {
		}
		bListadoConfigurados.setToolTipText("Ver listado de canal"); 
		bListadoConfigurados.addSelectionListener(manejadorHerramientas);
		
		bEscaleta = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bEscaleta.setImage(new Image(display,new ImageData("./icons/escaletaB.png")));
		} catch (SWTException e1) {
		}
		bEscaleta.setToolTipText("Ver escaleta gráfica"); 
		bEscaleta.addSelectionListener(manejadorHerramientas);

		bVerCodigoVLMConfigurado = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bVerCodigoVLMConfigurado.setImage(new Image(display,new ImageData("./icons/verVLMB.png")));
		} catch (SWTException e1) {
		}
		bVerCodigoVLMConfigurado.setToolTipText("Ver código VLM cargado en VLC"); 
		bVerCodigoVLMConfigurado.addSelectionListener(manejadorHerramientas);
		
		bVerIPConfig = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bVerIPConfig.setImage(new Image(display,new ImageData("./icons/infoIPB.png")));
		} catch (SWTException e1) {
		}
		bVerIPConfig.setToolTipText("Ver configuración de red del sistema"); 
		bVerIPConfig.addSelectionListener(manejadorHerramientas);
		
		bVerManual = new ToolItem(barraHerramientas1,SWT.NONE);
		try { //véase bImportar
			bVerManual.setImage(new Image(display,new ImageData("./icons/manualB.png")));
		} catch (SWTException e1) {
		}
		bVerManual.setToolTipText("Ver manual (PDF)"); 
		bVerManual.addSelectionListener(manejadorHerramientas);
		
		/* TABLA MARCADA COMO NO CONFIGURADOS
		 * 
		 */
		tablaNoConfigurados = new Table(contenedor1,SWT.BORDER|SWT.FULL_SELECTION); //El objeto tabla y sus parámetros
		GridData gd_tablaNoConfigurados = new GridData(GridData.FILL,GridData.FILL,true,true,1,1);
		tablaNoConfigurados.setLayoutData(gd_tablaNoConfigurados);
		tablaNoConfigurados.setHeaderVisible(true);
		tablaNoConfigurados.setLinesVisible(true);
		tablaNoConfigurados.addSelectionListener(manejadorConfiguracion); //Método para gestionar las selecciones de ítems en la table
		//el siguiente es el método que permite arrastrar y soltar
		final DragSource dragSource = new DragSource(tablaNoConfigurados,DND.DROP_COPY); //Objeto dragSource acerca de la table como fuente de drag and drop
		dragSource.setTransfer(new Transfer[]{TextTransfer.getInstance()});
		
		dragSource.addDragListener(new DragSourceAdapter() { //Escuchador de drag and drop
		      // Sends the selected row index as a string. If nothing is selected, this is "-1".
		      public void dragSetData(DragSourceEvent event) {
		        // Enviamos un mensaje de texto a la superficie sobre la que se deja caer con el indice de la ItemTable arrastrada
		        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
		          event.data = tablaNoConfigurados.getSelectionIndex()+""; //Lo pasamos como String
		        }
		      }
		    });
		
		
		    tblclmNombre = new TableColumn(tablaNoConfigurados, SWT.NONE);
		    tblclmNombre.setWidth(220);
		    tblclmNombre.setText("Nombre");
		    tblclmNombre.addListener(SWT.Selection, manejadorTablas);
		    tblclmRuta = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmRuta.setWidth(100);
		    tblclmRuta.setText("Ruta");
		    tblclmRuta.addListener(SWT.Selection, manejadorTablas);
		    tblclmDuracion = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmDuracion.setWidth(100);
		    tblclmDuracion.setText("Duración");
		    tblclmDuracion.addListener(SWT.Selection, manejadorTablas);
		    tblclmBitrate = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmBitrate.setWidth(100);
		    tblclmBitrate.setText("Bitrate");
		    tblclmBitrate.addListener(SWT.Selection, manejadorTablas);
		    tblclmEscala = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmEscala.setWidth(100);
		    tblclmEscala.setText("Escala");
		    tblclmEscala.addListener(SWT.Selection, manejadorTablas);
		    tblclmFPS = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmFPS.setWidth(100);
		    tblclmFPS.setText("fps");
		    tblclmFPS.addListener(SWT.Selection, manejadorTablas);
		    tblclmFormato = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmFormato.setWidth(100);
		    tblclmFormato.setText("Formato");
		    tblclmFormato.addListener(SWT.Selection, manejadorTablas);
		    tblclmCodecAudio = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmCodecAudio.setWidth(100);
		    tblclmCodecAudio.setText("Códec audio");
		    tblclmCodecAudio.addListener(SWT.Selection, manejadorTablas);
		    tblclmCodecVideo = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmCodecVideo.setWidth(100);
		    tblclmCodecVideo.setText("Códec vídeo");
		    tblclmCodecVideo.addListener(SWT.Selection, manejadorTablas);
	    tblclmFechaEmision = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmFechaEmision.setWidth(100);
		    tblclmFechaEmision.setText("Fecha emisión");
		    tblclmFechaEmision.addListener(SWT.Selection, manejadorTablas);
	    tblclmHoraInicio = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmHoraInicio.setWidth(100);
		    tblclmHoraInicio.setText("Hora inicio");
		    tblclmHoraInicio.addListener(SWT.Selection, manejadorTablas);
	    tblclmHoraFinal = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmHoraFinal.setWidth(100);
		    tblclmHoraFinal.setText("Hora final");
		    tblclmHoraFinal.addListener(SWT.Selection, manejadorTablas);
	    tblclmCanales = new TableColumn(tablaNoConfigurados,SWT.NONE);
		    tblclmCanales.setWidth(100);
		    tblclmCanales.setText("Canales");
		    tblclmCanales.addListener(SWT.Selection, manejadorTablas);

		/* BARRA DE HERRAMIENTAS */

		
		// CREACIÓN DE LA TABLA DE ABAJO
		barraHerramientas2 = new ToolBar(contenedor2,SWT.PUSH); //Fíjamos sitio en este caso con el constructor mismo
		GridData gd_barra2 = new GridData(GridData.FILL,GridData.FILL,true,false,1,1);
		gd_barra2.heightHint = 26;
		barraHerramientas2.setLayoutData(gd_barra2);
		barraHerramientas2.setLayout(new RowLayout());
		
		bPlay2 = new ToolItem(barraHerramientas2,SWT.NONE);
		try { //véase bImportar
			bPlay2.setImage(new Image(display,new ImageData("./icons/playB.png")));
		}
		catch (SWTException e1) {
		}
		bPlay2.setToolTipText("Previsualizar elemento");
		bPlay2.addSelectionListener(manejadorHerramientas);
		
		bDuplicar2 = new ToolItem(barraHerramientas2,SWT.NONE);
		try {
			bDuplicar2.setImage(new Image(display,new ImageData("./icons/duplicarB.png")));
		} catch (SWTException e1) {
		}
		bDuplicar2.setToolTipText("Duplicar elemento");
		bDuplicar2.addSelectionListener(manejadorHerramientas);
		
		bInfo2 = new ToolItem(barraHerramientas2,SWT.NONE);
		try {
			bInfo2.setImage(new Image(display,new ImageData("./icons/infoB.png")));
		} catch (SWTException e1) {
		}
		bInfo2.setToolTipText("Información de elemento...");
		bInfo2.addSelectionListener(manejadorHerramientas);
		
		separador_eliminar_3 = new ToolItem(barraHerramientas2,SWT.SEPARATOR);
		
		bDesconfigurar = new ToolItem(barraHerramientas2,SWT.NONE);
		try {
			bDesconfigurar.setImage(new Image(display,new ImageData("./icons/desconfigurarB.png")));
		} catch (SWTException e1) {
		}
		bDesconfigurar.setToolTipText("Desconfigurar elemento");
		bDesconfigurar.addSelectionListener(manejadorHerramientas);
		
		bEliminar2 = new ToolItem(barraHerramientas2,SWT.NONE);
		try {
			bEliminar2.setImage(new Image(display,new ImageData("./icons/eliminarB.png")));
		} catch (SWTException e1) {
		}
		bEliminar2.setToolTipText("Eliminar elemento");
		bEliminar2.addSelectionListener(manejadorHerramientas);
		
		bLimpiar = new ToolItem(barraHerramientas2,SWT.NONE);
		try {
			bLimpiar.setImage(new Image(display,new ImageData("./icons/limpiarB.png")));
		} catch (SWTException e1) {
		}
		bLimpiar.setToolTipText("Limpiar medios caducados");
		bLimpiar.addSelectionListener(manejadorHerramientas);

		/* CONFIGURAR LA TABLA DE ABAJO (Canales configurados)
		 * 
		 */
		tablaConfigurados = new Table(contenedor2,SWT.BORDER|SWT.FULL_SELECTION);
		GridData gd_tablaConfigurados = new GridData(GridData.FILL,GridData.FILL,true,true,1,1);
		tablaConfigurados.setLayoutData(gd_tablaConfigurados);
		tablaConfigurados.setHeaderVisible(true);
		tablaConfigurados.setLinesVisible(true);
		// This target is on the lower table only. Files dragged in from the system file explorer
		// are handled by the drop target on the main window, which accepts FileTransfer.
		DropTarget dropTarget2 = new DropTarget(tablaConfigurados,DND.DROP_DEFAULT|DND.DROP_COPY); 
		dropTarget2.setTransfer(new Transfer[]{TextTransfer.getInstance()}); //Le decimos de que tipo debe ser lo "arrastrado"
		dropTarget2.addDropListener(new DropTargetAdapter() { //Más escuchadores, joder
			FileTransfer fileTransfer =  FileTransfer.getInstance();
			TextTransfer textTransfer = TextTransfer.getInstance();
			@Override
			     public void dragEnter(DropTargetEvent event) { //Principalmente para cambiar el tipo de cursor del ratón
			            if(event.detail==DND.DROP_DEFAULT) //Si es arrastrar y soltar sin más (DND.DROP_DEFAULT) o sea sin mantener CTRL o SHIFT
			                event.detail=DND.DROP_COPY; //Entonces es un COPY, no un MOVE
			        }
				@Override
				public void dragOperationChanged(DropTargetEvent event) {
		            if(event.detail==DND.DROP_DEFAULT)
		                event.detail=DND.DROP_COPY;
					
				}
		        public void dragOver(DropTargetEvent event) {
		            event.detail = DND.DROP_COPY; //Mientras se está arrastrando, la operación es COPY
		        }
				// Runs when a row from the upper table is dropped onto the lower table. The
				// dropped media takes its date, start time and channels from the row it lands on,
				// so it is scheduled straight after that row. If this would overlap another
				// emission, every change is undone and a warning is shown. Otherwise the row moves
				// from the upper table to the lower one.
				public void drop(DropTargetEvent event) { //Cuando se "SUELTA" el objeto arrastrado
					  // event.item is the row under the pointer. When the drop lands on empty
					  // space, nothing happens, so an empty lower table cannot receive a media
					  // this way.
					  TableItem item = (TableItem) event.item;
				      if (item == null)
				        return;
				      // The dragged text holds the source index, but it is not read. The source
				      // row is taken from the upper table's current selection instead. Holding ALT
				      // on the press that started the drag sets alteradorDnD to 1, and then this
				      // handler does nothing at all.
				      if ((textTransfer.isSupportedType(event.currentDataType)) & (alteradorDnD==0)) {
				    	  	int selectionIndexTablaNoConfigurados = gui.tablaNoConfigurados.getSelectionIndex();
				  			Media medioFuente = (Media)gui.tablaNoConfigurados.getItem(selectionIndexTablaNoConfigurados).getData();
				        	//Ahora tenemos el item seleccionado
				        	//guardamos medio de origen (configurable) y de destino (no necesita ser configurable, sino valido)
				        	Media medio = medioFuente;
				        	Media medioDestino = (Media) item.getData();
				        	// Keeps the date, the two times and the channel list as they are now,
				        	// so they can be put back if the new slot intersects another emission.
				        	String fechaPrevia = medio.fechaEmision, horaInicioPrevia = medio.horaInicio, horaFinalPrevia = medio.horaFinal;
				        	ArrayList<String> canalesPrevios = medio.canalesEmision;
				        	
				        	//Heredar relacionados con la hora y canales
				        	medio.modificarFecha(medioDestino.fechaDeFinal); //Empieza cuando termina el destino
				        	medio.modificarHoraInicio(medioDestino.horaFinal);
				        	//Calculamos la hora final a partir de la hora de inicio y la duración del medio
				        	Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
				        	Matcher encaja = patron.matcher(medio.horaInicio);
				        	if (encaja.find()){
				        		String horaInicio = encaja.group();
				        		int horasInicio = Integer.parseInt(horaInicio.substring(0, 2));
				        		int minutosInicio = Integer.parseInt(horaInicio.substring(3, 5));
				        		int segundosInicio = Integer.parseInt(horaInicio.substring(6, 8));
				        		// The start time is turned into seconds since midnight, and
				        		// duracionCod is added to it as seconds. Example: 22:45:30 is
				        		// 81930 s; adding 5400 gives 87330, which is 24 h 15 min 30 s.
				        		int horaInicioCod = (horasInicio*3600)+(minutosInicio*60)+(segundosInicio);
				        		int suma = medio.duracionCod + horaInicioCod;
				        		int horas = suma/3600;
				        		int minutos = (suma%3600)/60;
				        		int segundos = (suma%3600)%60;
				        		// Wraps past midnight by subtracting 24 hours once. In the
				        		// example, 24:15:30 becomes 00:15:30. The date was already taken
				        		// from the target's end date.
				        		if (horas>=24)
				        		horas = horas -24;
				        		String sHoras = horas+"";
				        		String sMinutos = minutos+"";
				        		String sSegundos = segundos+"";
				        		// Each field is zero-padded to two digits so the result keeps the
				        		// HH:MM:SS shape that the pattern above expects. For example, 0,
				        		// 15 and 30 give "00:15:30".
				        		if (horas<10)
				        			sHoras = "0"+horas;
				        		if (minutos<10)
				        			sMinutos = "0"+minutos;
				        		if (segundos<10)
				        			sSegundos = "0"+segundos;
				        		medio.modificarHoraFinal(sHoras+":"+sMinutos+":"+sSegundos);
				        	}
				        	//Gracias a al horaFinalHeredada podemos cambiar también la duracion de la emision
				        	medio.cambiarDuracionEmision();
				        	// A new list is created rather than clearing the old one.
				        	// canalesPrevios still points at the old list, and the rollback at the
				        	// intersection check relies on that list being left unchanged.
				        	medio.canalesEmision = new ArrayList<>();
				        	for (int c = 0; c<medioDestino.canalesEmision.size();c++){
				        		medio.agregarCanalEmision(medioDestino.canalesEmision.get(c));
				        	}
				        	boolean salirEmision = false;
				        	// The check runs only after the date, times and channels have been
				        	// replaced, so it tests the media in its proposed slot.
				        	if (manejadorConfiguracion.hayInterseccionMediosDesdeTablaUno(medio))
				        		salirEmision=true;
				        	// The fields are restored before the warning opens. The return then
				        	// skips both moving the row and actualizarEmision, so the schedule is
				        	// left as it was.
				        	if (salirEmision==true){ //entonces no se podrá intersectar, y el medio vuelve a lo que tenía
				        		medio.canalesEmision = canalesPrevios;
				        		medio.modificarFecha(fechaPrevia);
				        		medio.modificarHoraInicio(horaInicioPrevia);
				        		medio.modificarHoraFinal(horaFinalPrevia);
						    	// APPLICATION_MODAL blocks the rest of the application until this
						    	// window is closed. It is placed 100 px right of and 70 px below
						    	// the main window's corner.
						    	Shell ventanaAviso = new Shell(gui.shell_1,SWT.APPLICATION_MODAL|SWT.RESIZE|SWT.WRAP);
								ventanaAviso.setLocation(gui.shell_1.getLocation().x+100, gui.shell_1.getLocation().y+70);
								ventanaAviso.setSize(450,100);
								ventanaAviso.setLayout(new GridLayout(2,false));
								try {
									ventanaAviso.setImage(new Image(gui.display,new ImageData("./icons/advertencia.png")));
								} catch (SWTException e1) {}
								Label lMensaje = new Label(ventanaAviso,SWT.NONE);
								lMensaje.setLayoutData(new GridData(SWT.NONE,SWT.NONE,false,false,1,1));
								lMensaje.setText("Los cambios no se han aplicado porque la emisión intersectaría con otra.");
								ventanaAviso.pack(); //el tamaño fijo corta el texto con la fuente de GTK
								ventanaAviso.open();
								return;
				        	}
				        	else{		//El item de tablaNoConfigurados pasa a tablaConfigurados
				        		// The source row is disposed before the new row is created. The
				        		// Media object it carried lives on as the data of the new row.
				        		gui.tablaNoConfigurados.getItem(selectionIndexTablaNoConfigurados).dispose(); //Aquí el item dispara su veneno y se muere
				        		gui.tablaNoConfigurados.deselectAll(); //En GTK la fila siguiente quedaría seleccionada sin evento
					        	TableItem newItem = new TableItem(tablaConfigurados,SWT.NONE); //Creamos el item hijo
								newItem.setData(medio); //y le asignamos la información ahora extendida, del item medio.
					        	newItem.setImage(medio.img);
					        	medio.alias = medioFuente.alias;
					        	medio.color = medioFuente.color;
					        	newItem.setBackground(medio.color);
					        	// The media's thumbnail, ./thumbnails/<id>.jpg, is deleted once it
					        	// leaves the upper table. If the delete fails, this is only
					        	// reported on the console.
					        	File fichero = new File("./thumbnails/"+medioFuente.id+".jpg"); //A borrar
								if (fichero.delete())
									System.out.println("El fichero ha sido borrado satisfactoriamente");
								else
									System.out.println("El fichero no ha podido ser borrado");
					        	// Text indices 0 to 13 must follow the order in which the lower
					        	// table's columns are created further down. Reordering either side
					        	// mixes up the cells.
					        	newItem.setText(0,medio.alias);
					        	newItem.setText(1,medio.ruta);
					        	newItem.setText(2,medio.fechaEmision);
					        	newItem.setText(3,medio.horaInicio);
					        	newItem.setText(4,medio.horaFinal);
					        	newItem.setText(5,medio.canalesEmision.toString()); //Contenido de lista
					        	newItem.setText(6,medio.duracionEmision);
					        	newItem.setText(7,medio.duracionMedio);
					        	newItem.setText(8,medio.bitRate);
					        	newItem.setText(9,medio.escala);
					        	newItem.setText(10,medio.FPS);
					        	newItem.setText(11,medio.formato);
					        	newItem.setText(12,medio.codecAudio);
					        	newItem.setText(13,medio.codecVideo);
							  }
				        	// Reached only after a successful move. A drop that is ignored because
				        	// of the data type or ALT also skips this.
				        	gestorEmision.actualizarEmision();
						}
					}
			
		});
		tblclmNombre2 = new TableColumn(tablaConfigurados,SWT.NONE);
		tblclmNombre2.setWidth(220);
		tblclmNombre2.setText("Nombre");
	    tblclmNombre2.addListener(SWT.Selection, manejadorTablas);
	    tblclmRuta2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmRuta2.setWidth(100);
	    tblclmRuta2.setText("Ruta");
	    tblclmRuta2.addListener(SWT.Selection, manejadorTablas);
	    tblclmFechaEmision2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmFechaEmision2.setWidth(100);
	    tblclmFechaEmision2.setText("Fecha emisión");
	    tblclmFechaEmision2.addListener(SWT.Selection, manejadorTablas);
	    tblclmHoraInicio2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmHoraInicio2.setWidth(100);
	    tblclmHoraInicio2.setText("Hora inicio");
	    tblclmHoraInicio2.addListener(SWT.Selection, manejadorTablas);
	    tblclmHoraFinal2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmHoraFinal2.setWidth(100);
	    tblclmHoraFinal2.setText("Hora final");
	    tblclmHoraFinal2.addListener(SWT.Selection, manejadorTablas);
	    tblclmCanales2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmCanales2.setWidth(100);
	    tblclmCanales2.setText("Canales");
	    tblclmCanales2.addListener(SWT.Selection, manejadorTablas);
	    tblclmDuracionEmision2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmDuracionEmision2.setWidth(100);
	    tblclmDuracionEmision2.setText("Duración emisión");
	    tblclmDuracionEmision2.addListener(SWT.Selection, manejadorTablas);
	    tblclmDuracionMedio2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmDuracionMedio2.setWidth(100);
	    tblclmDuracionMedio2.setText("Duración medio");
	    tblclmDuracionMedio2.addListener(SWT.Selection, manejadorTablas);
	    
	    tblclmBitrate2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmBitrate2.setWidth(100);
	    tblclmBitrate2.setText("Bitrate");
	    tblclmBitrate2.addListener(SWT.Selection, manejadorTablas);
	    tblclmEscala2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmEscala2.setWidth(100);
	    tblclmEscala2.setText("Escala");
	    tblclmEscala2.addListener(SWT.Selection, manejadorTablas);
	    tblclmFPS2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmFPS2.setWidth(100);
	    tblclmFPS2.setText("fps");
	    tblclmFPS2.addListener(SWT.Selection, manejadorTablas);
	    tblclmFormato2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmFormato2.setWidth(100);
	    tblclmFormato2.setText("Formato");
	    tblclmFormato2.addListener(SWT.Selection, manejadorTablas);
	    tblclmCodecAudio2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmCodecAudio2.setWidth(100);
	    tblclmCodecAudio2.setText("Códec audio");
	    tblclmCodecAudio2.addListener(SWT.Selection, manejadorTablas);
	    tblclmCodecVideo2 = new TableColumn(tablaConfigurados,SWT.NONE);
	    tblclmCodecVideo2.setWidth(100);
	    tblclmCodecVideo2.setText("Códec vídeo");
	    tblclmCodecVideo2.addListener(SWT.Selection, manejadorTablas);
	    // CREACIÓN DE GRUPO 1
		calendario = new DateTime(grupo1,SWT.CALENDAR);
		// grupo1 is a 3-column grid. Each row below must add up to 3 cells: calendar 3; assign
		// button 3; label plus text spanning 2; label, text and button; label and color button
		// spanning 2; apply button 3.
		GridData gd_calendario = new GridData();
		gd_calendario.horizontalAlignment = SWT.CENTER;
		gd_calendario.verticalAlignment = SWT.FILL;
		gd_calendario.horizontalSpan = 3;
		gd_calendario.grabExcessHorizontalSpace = true;
		gd_calendario.grabExcessVerticalSpace = false;
		calendario.setLayoutData(gd_calendario);
		calendario.addMouseListener(manejadorConfiguracion); //Método para gestionar los cambios de día/mes/año en el calendario (calendario consciente)

		confCanalesDestino = new Button(grupo1,SWT.NONE);
		try { //Método para establecer una imagen a un ítem. Lo intentamos
			confCanalesDestino.setImage(new Image(display,new ImageData("./icons/emisionesB.png")));
		} catch (SWTException e1) {}
		GridData gd_bCanales = new GridData(GridData.FILL,GridData.FILL,true,false,3,1);
		confCanalesDestino.setLayoutData(gd_bCanales);
		confCanalesDestino.setToolTipText("Asignar elemento a canal...");
		confCanalesDestino.setText("Asignar a canal");
		confCanalesDestino.addSelectionListener(manejadorHerramientas);
		lNombre = new Label(grupo1,SWT.NONE);
		GridData gd_lNombre = new GridData(SWT.END,SWT.CENTER,false,false,1,1);
		lNombre.setLayoutData(gd_lNombre);
		lNombre.setText("Nombre:");
		tNombre = new Text(grupo1,SWT.BORDER);
		GridData gd_textoNombre = new GridData(GridData.FILL,GridData.FILL,false,false,2,1);
		tNombre.setLayoutData(gd_textoNombre);
		tNombre.setEditable(false);
		lFecha = new Label(grupo1,SWT.NONE);
		lFecha.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		lFecha.setText("Fecha:");
		tFecha = new Text(grupo1,SWT.BORDER);
		tFecha.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
		tFecha.setEditable(false); //El usuario no debería teclear aqui, sino en el calendario
		bCandado = new Button(grupo1,SWT.NONE);
		try { //Método para establecer una imagen a un ítem. Lo intentamos
			bCandado.setImage(new Image(display,new ImageData("./icons/candado.png")));
		} catch (SWTException e1) {}
		bCandado.setToolTipText("Bloquear/desbloquear fecha");
		GridData gd_bCandado = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		bCandado.setLayoutData(gd_bCandado);
		bCandado.addSelectionListener(manejadorConfiguracion);
		lHoraInicio = new Label(grupo1,SWT.NONE);
		lHoraInicio.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		lHoraInicio.setText("Hora inicio:");
		tHoraInicio = new Text(grupo1,SWT.BORDER);
		tHoraInicio.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
		// A ModifyListener also fires when the text is set by code, not only when the user types.
		tHoraInicio.addModifyListener(manejadorConfiguracion); //Un interceptor de modificaciones
		bCompletarHI = new Button(grupo1,SWT.NONE);
		try { //Método para establecer una imagen a un ítem. Lo intentamos
			bCompletarHI.setImage(new Image(display,new ImageData("./icons/autocompletar.png")));
		} catch (SWTException e1) {}
		bCompletarHI.setToolTipText("Autocompletar hora de inicio");
		GridData gd_bAutocompletarHI = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		bCompletarHI.setLayoutData(gd_bAutocompletarHI);
		bCompletarHI.addSelectionListener(manejadorConfiguracion);
		lHoraFinal = new Label(grupo1,SWT.NONE);
		lHoraFinal.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		lHoraFinal.setText("Hora final:");
		tHoraFinal = new Text(grupo1,SWT.BORDER);
		tHoraFinal.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
		tHoraFinal.addModifyListener(manejadorConfiguracion);
		bCompletarHF = new Button(grupo1,SWT.NONE);
		try { //Método para establecer una imagen a un ítem. Lo intentamos
			bCompletarHF.setImage(new Image(display,new ImageData("./icons/autocompletar.png")));
		} catch (SWTException e1) {}
		bCompletarHF.setToolTipText("Autocompletar hora de final");
		GridData gd_bAutocompletarHF = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		bCompletarHF.setLayoutData(gd_bAutocompletarHF);
		bCompletarHF.addSelectionListener(manejadorConfiguracion);
		lColor = new Label(grupo1,SWT.NONE);
		lColor.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
		lColor.setText("Color:");
		bColor = new Button(grupo1,SWT.NONE);
		// The label text and the background both start as white, so the button shows the color it
		// represents.
		bColor.setText("(255,255,255)");
		bColor.setBackground(new Color(display,255,255,255)); //el cuadradete
		GridData gd_bColor = new GridData(GridData.FILL,GridData.FILL,false,false,2,1);
		bColor.setLayoutData(gd_bColor);
		bColor.addSelectionListener(manejadorConfiguracion);
		bAplicarCambios = new Button(grupo1,SWT.NONE);
		bAplicarCambios.setText("Aplicar cambios");
		GridData gd_bAplicarCambios = new GridData(GridData.FILL,GridData.FILL,false,false,3,1);
		bAplicarCambios.setLayoutData(gd_bAplicarCambios);
		bAplicarCambios.addSelectionListener(manejadorConfiguracion);
		// CREACIÓN DE GRUPO 2
		bGestionarCanales = new Button(grupo2,SWT.NONE);
		GridData gd_bGestionarCanales = new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1);
		gd_bGestionarCanales.minimumHeight = 35;
		gd_bGestionarCanales.heightHint = 50;
		bGestionarCanales.setLayoutData(gd_bGestionarCanales);
		bGestionarCanales.setText("Gestionar Canales");
		try {
			bGestionarCanales.setImage(new Image(display,new ImageData("./icons/canalConfB.png")));
		} catch (SWTException e1) {}
		bGestionarCanales.addSelectionListener(manejadorEmision);
		
		tInfoCanales = new Text(grupo2,SWT.WRAP|SWT.BORDER|SWT.V_SCROLL);
		tInfoCanales.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,3,1));
		tInfoCanales.setEditable(false);
		
	    separador2 = new Label(grupo2,SWT.SEPARATOR | SWT.HORIZONTAL);
		separador2.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,3,1));

		bIniciar = new Button(grupo2,SWT.NONE);
		bIniciar.setText("Iniciar emisión");
		bIniciar.setToolTipText("Iniciar emisión");
		bIniciar.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,1,1));
		bIniciar.addSelectionListener(manejadorEmision);
		
		bParar = new Button(grupo2,SWT.NONE);
		try { //Véase bImportar. Se coge la imagen para el botoncito
			bParar.setImage(new Image(display,new ImageData("./icons/parar.png")));
		}
		catch (SWTException e1) {
		}
		bParar.setToolTipText("Parar emisión");
		bParar.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,1,1));
		bParar.addSelectionListener(manejadorEmision);
		

		bActualizar = new Button(grupo2,SWT.NONE);
		try { //Véase bImportar. Se coge la imagen para el botoncito
			bActualizar.setImage(new Image(display,new ImageData("./icons/actualizar.png")));
		} catch (SWTException e1) {}
		bActualizar.setToolTipText("Actualizar emisión");
		bActualizar.setLayoutData(new GridData(GridData.FILL,GridData.FILL,false,false,1,1));
		bActualizar.addSelectionListener(manejadorEmision);
		

		
		// CREACIÓN DE LOS indicadores inferiores (barra completa)
    	lClock = new Label(contenedorFinal,SWT.NONE);
		GridData gd_lClock = new GridData(GridData.FILL,GridData.FILL,true,false,1,1);
		gd_lClock.widthHint = 150;
		lClock.setLayoutData(gd_lClock);
		lClock.setText("");

		//Reloj de sistema: se actualiza cada segundo
		Runnable myRunnable = new Runnable() {
			// Runs on the UI thread through timerExec, so it can update the label directly. It
			// re-arms itself at the end, which makes it repeat about once a second for as long as
			// the display is alive.
			public void run() {
				GregorianCalendar cal = new GregorianCalendar();
				   int horasSistema = cal.get(Calendar.HOUR_OF_DAY);
				   int minutosSistema = cal.get(Calendar.MINUTE);
				   int segundosSistema = cal.get(Calendar.SECOND);
				   String horas = horasSistema+"";
				   String minutos = minutosSistema+"";
				   String segundos = segundosSistema+"";
				   if (horasSistema<10)
					   horas = "0"+horas;
				   if (minutosSistema<10)
					   minutos = "0"+minutos;
				   if (segundosSistema<10)
					   segundos = "0"+segundos;
				lClock.setText("Hora de sistema: "+horas+":"+minutos+":"+segundos);
			    display.timerExec(1000, this);
				}
		};
		// The first tick comes after 1000 ms, so the clock label is empty for the first second.
		display.timerExec(1000, myRunnable);
		
		lLog = new Label(contenedorFinal,SWT.NONE);
		GridData gd_lLog = new GridData(SWT.END,GridData.FILL,true,false,1,1);
		gd_lLog.widthHint = 150;
		lLog.setLayoutData(gd_lLog);
		lLog.setText("OK");
	    
		proBar = new ProgressBar(contenedorFinal,SWT.NONE);
		proBar.setLayoutData(new GridData(SWT.END,GridData.FILL,false,false,1,1));
		lLog2 = new Label(contenedorFinal,SWT.CENTER);
		GridData gd_lLog2 = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		gd_lLog2.widthHint = 110;
		lLog2.setLayoutData(gd_lLog2);
		lLog2.setText("Sin emisión");		
		imgLog2 = new Label(contenedorFinal,SWT.RIGHT);
		GridData gd_imgLog2 = new GridData(GridData.FILL,GridData.FILL,false,false,1,1);
		gd_imgLog2.widthHint = 110;
		imgLog2.setLayoutData(gd_imgLog2);
		
		// IMAGEN: ¿HAY EMISIÓN? (ROJO SI NO, VERDE SI SÍ)
			try { //Véase bImportar. Se coge la imagen para el botoncito
				imgLog2.setImage(new Image(display,new ImageData("./icons/rojo.png")));
			}
			catch (SWTException e1) {
			}
	}

	//Definición de la rutinas finales del displose.
	protected void rutinaShelldispose(){
		/* Esto se está ejecutando justo cuando se ha pulsado a cerrar por la "X" de
		 * la shell principal.
		 */
		monitorizador.matarHilo(); 	//Detenemos el hilo (thread) de monitorización del porcentaje de las emisiones.
		// First the monitoring thread is stopped. Then the thumbnails of every media in both
		// tables are deleted, and finally the VLC process is ended if one was started.
		Media medio = null; //Este tendrá la información de cada medio para borrar su thumbnail
    	File fichero = new File(""); //Uso el objeto "file" para borrar. El archivo será.. luego se redefine. Su contenido ahora, cadena vacía.
		// Every media in either table has its ./thumbnails/<id>.jpg deleted. If a delete fails,
		// this is only printed, and shutdown continues.
		for (int i=0;i<gui.tablaNoConfigurados.getItemCount();i++){
			medio = (Media) gui.tablaNoConfigurados.getItem(i).getData();
			fichero = new File("./thumbnails/"+medio.id+".jpg");
			if (fichero.delete())
				System.out.println("El fichero ha sido borrado satisfactoriamente");
			else
				System.out.println("El fichero no ha podido ser borrado");
		}
		for (int i=0;i<gui.tablaConfigurados.getItemCount();i++){
			medio = (Media) gui.tablaConfigurados.getItem(i).getData();
			fichero = new File("./thumbnails/"+medio.id+".jpg");
			if (fichero.delete())
				System.out.println("El fichero ha sido borrado satisfactoriamente");
			else
				System.out.println("El fichero no ha podido ser borrado");
		}
		// An empty PID means no VLC instance has been recorded. In that case no kill command is
		// sent.
		if (gestorEmision.PIDinstanciaVLC.length()>0){ //Si el proceso de vlc ha sido creado
			// taskkill with /F and /PID forcibly ends the Windows process with that id. The
			// command is run through conectorSoftware.
			String instruccionCmd1[] = {
					"taskkill",
					"/F",
					"/PID",
					gestorEmision.PIDinstanciaVLC
					};
			conectorSoftware.conexionConsola(instruccionCmd1); //Pasamos las instrucciones de destrucción de la instancia VLC por su PID
		}
	}
}
