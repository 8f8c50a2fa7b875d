/*
 * Builds the client's single window: a menu bar with three drop-down menus, a three-column channel
 * table and a group of three VLC control buttons, placed side by side in a two-column grid. No
 * events are handled here; the table and buttons are wired to listener objects taken from
 * ZenreVex's static fields, so those must exist before a GUI is constructed. The constructor
 * creates the Display and Shell through field initializers, builds the widgets and opens the
 * window. The caller runs the event loop through the display and shell_1 fields.
 */
package zenreVex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GUI {
	/**
	 * Created by the field initializer, so the thread that constructs GUI owns this Display and
	 * must run its event loop; ZenreVex disposes it once the loop ends.
	 */
	protected Display display = new Display();
	protected Shell shell_1 = new Shell(display);
	protected Composite contenedor1;
	protected Group grupo1;
	protected Menu menu;
	protected MenuItem miArchivo;
	protected Menu subMenuArchivo;
	protected MenuItem miNuevaLista;
	protected MenuItem miGuardarLista;
	protected MenuItem miCargarLista;
	protected MenuItem miConfiguracion;
	protected Menu subMenuConfiguracion;
	protected MenuItem miAniadirCanal;
	protected MenuItem miBorrarCanal;
	protected MenuItem ordenarCanal;
	protected MenuItem miPreferencias;
	protected Menu subMenuPreferencias;
	protected MenuItem miConfigurar;
	protected Table tabla;
	protected TableColumn tblclmNum;
	protected TableColumn tblclmNombre;
	protected TableColumn tblclmFuente;
	protected Button bIniciarVLC;
	protected Button bPararVLC;
	protected Button bActualizarVLC;

	public GUI() {
		this.shell_1.setSize(800, 500);
		this.shell_1.setText("Chas Client");
		this.shell_1.setMinimumSize(700, 250);
		// Two columns of unequal width: the table fills the first cell and the Recepción group the
		// second, following the order in which they are created.
		GridLayout rejilla = new GridLayout(2, false);
		this.shell_1.setLayout(rejilla);
		createContents();
		try {
			// The path is relative to the working directory; if the file is missing or unreadable
			// SWT throws SWTException, which is swallowed, so the window keeps its default icon.
			this.shell_1.setImage(new Image(display, new ImageData("./icons/logo_cliente.png")));
		} catch (SWTException e) {

		}
		// Opening last makes the window appear with its widgets and icon already in place.
		this.shell_1.open();
	}

	/**
	 * Must run after ZenreVex has assigned manejadorTabla and manejadorGrupo, since it registers
	 * those static instances as listeners.
	 */
	private void createContents() {
		/*Menú*/
		this.menu = new Menu(this.shell_1, SWT.BAR);
		this.shell_1.setMenuBar(menu);

		/*Cascadas*/
		this.miArchivo = new MenuItem(menu, SWT.CASCADE);
		this.miArchivo.setText("&Archivo");
		this.miConfiguracion = new MenuItem(menu, SWT.CASCADE);
		this.miConfiguracion.setText("&Configuración");
		this.miPreferencias = new MenuItem(menu, SWT.CASCADE);
		this.miPreferencias.setText("&Preferencias");

		/*Submenús de las cascadas*/
		this.subMenuArchivo = new Menu(this.shell_1, SWT.DROP_DOWN);
		// A cascade item only shows a drop-down once its Menu is attached here; the drop-downs are
		// parented to the shell, not to the bar.
		this.miArchivo.setMenu(this.subMenuArchivo);
		this.subMenuConfiguracion = new Menu(this.shell_1, SWT.DROP_DOWN);
		this.miConfiguracion.setMenu(this.subMenuConfiguracion);
		this.subMenuPreferencias = new Menu(this.shell_1, SWT.DROP_DOWN);
		this.miPreferencias.setMenu(this.subMenuPreferencias);

		/*Selecciones del submenú Archivo*/
		this.miNuevaLista = new MenuItem(subMenuArchivo, SWT.PUSH | SWT.SEPARATOR);
		this.miNuevaLista.setText("Nueva lista...\tCtrl+N");
		// MOD1 is Ctrl on Windows and Linux and Command on macOS; the text after the tab only
		// displays the shortcut, while the accelerator does the binding.
		this.miNuevaLista.setAccelerator(SWT.MOD1 + 'n');
		this.miGuardarLista = new MenuItem(subMenuArchivo, SWT.PUSH | SWT.SEPARATOR);
		this.miGuardarLista.setText("Guardar lista\tCtrl+S");
		this.miGuardarLista.setAccelerator(SWT.MOD1 + 's');
		this.miCargarLista = new MenuItem(subMenuArchivo, SWT.PUSH | SWT.SEPARATOR);
		this.miCargarLista.setText("Cargar lista...\tCtrl+O");
		this.miCargarLista.setAccelerator(SWT.MOD1 + 'o');
		this.miAniadirCanal = new MenuItem(subMenuConfiguracion, SWT.PUSH | SWT.SEPARATOR);
		this.miAniadirCanal.setText("Añadir canal...\tCtrl++");
		this.miAniadirCanal.setAccelerator(SWT.MOD1 + '+');
		this.miConfigurar = new MenuItem(subMenuPreferencias, SWT.PUSH | SWT.SEPARATOR);
		this.miConfigurar.setText("Configurar...\tCtrl+P");
		this.miConfigurar.setAccelerator(SWT.MOD1 + 'p');

	/*Tabla*/
		this.tabla = new Table(this.shell_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Grabbing excess space in both directions makes the table take all extra room when the
		// shell is resized, while the group keeps its fixed hint.
		this.tabla.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, true, 1, 1));
		this.tabla.setHeaderVisible(true);
		this.tabla.setLinesVisible(true);
		
		// A shared handler from ZenreVex; it must be non-null here or SWT rejects the
		// registration.
		this.tabla.addSelectionListener(ZenreVex.manejadorTabla);
		
		/*Columnas de la tabla*/
		this.tblclmNum = new TableColumn(this.tabla, SWT.NONE);
		// Starting widths are in pixels; the creation order of these columns fixes the indexes 0,
		// 1 and 2 used by setText on each row.
		this.tblclmNum.setWidth(50);
		this.tblclmNum.setText("Nº");

		this.tblclmNombre = new TableColumn(this.tabla, SWT.NONE);
		this.tblclmNombre.setWidth(150);
		this.tblclmNombre.setText("Nombre");

		this.tblclmFuente = new TableColumn(this.tabla, SWT.NONE);
		this.tblclmFuente.setWidth(400);
		this.tblclmFuente.setText("Fuente");

		/*Ejemplo de entrada en tabla*/
		TableItem nuevoItem = new TableItem(this.tabla, SWT.NONE);
		// Sample row: column 0 holds the number as text, column 1 the name and column 2 the source
		// URI, stored as given.
		nuevoItem.setText(0, "0");
		nuevoItem.setText(1, "Prueba");
		nuevoItem.setText(2, "udp://@:7000");

		/*Ejemplo de audio en tabla*/
		TableItem nuevoItem2 = new TableItem(this.tabla, SWT.NONE);
		nuevoItem2.setText(0, "1");
		nuevoItem2.setText(1, "Prueba 2");
		nuevoItem2.setText(2, "file:///C:\\Users\\usuario\\Desktop\\Pruebas_Proyecto\\stone.mp3");

		/*Otro ejemplo de entrada en tabla*/
		TableItem nuevoItem3 = new TableItem(this.tabla, SWT.NONE);
		nuevoItem3.setText(0, "2");
		nuevoItem3.setText(1, "Prueba 3");
		nuevoItem3.setText(2, "udp://@:2651");

		/*Grupo 1 (VLC)*/
		this.grupo1 = new Group(this.shell_1, SWT.NONE);
		GridData gd_grupo1 = new GridData(SWT.FILL, GridData.FILL, false, false, 1, 1);
		// widthHint sets the group's preferred width to 300 pixels; with no horizontal grab it
		// does not widen on resize.
		gd_grupo1.widthHint = 300;
		this.grupo1.setLayoutData(gd_grupo1);
		// Two inner columns: the start and stop buttons share the first row, and the refresh
		// button spans both through a horizontal span of 2.
		this.grupo1.setLayout(new GridLayout(2, false));
		this.grupo1.setText("Recepción");
		this.bIniciarVLC = new Button(grupo1, SWT.NONE);
		this.bIniciarVLC.setText("Iniciar VLC");
		this.bIniciarVLC.setToolTipText("Iniciar instancia VLC");
		GridData gd_bIniciarVLC = new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1);
		this.bIniciarVLC.setLayoutData(gd_bIniciarVLC);
		// All three buttons register the same ManejadorGrupo instance, which tells them apart by
		// the event source.
		this.bIniciarVLC.addSelectionListener(ZenreVex.manejadorGrupo);
		this.bPararVLC = new Button(grupo1, SWT.NONE);
		this.bPararVLC.setText("Parar VLC");
		this.bPararVLC.setToolTipText("Parar instancia VLC");
		GridData gd_bPararVLC = new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1);
		this.bPararVLC.setLayoutData(gd_bPararVLC);
		this.bPararVLC.addSelectionListener(ZenreVex.manejadorGrupo);
		this.bActualizarVLC = new Button(grupo1, SWT.NONE);
		this.bActualizarVLC.setText("Actualizar listado");
		this.bActualizarVLC.setToolTipText("Actualizar listado en VLC");
		GridData gd_bActualizarVLC = new GridData(SWT.FILL, GridData.FILL, true, false, 2, 1);
		this.bActualizarVLC.setLayoutData(gd_bActualizarVLC);
		this.bActualizarVLC.addSelectionListener(ZenreVex.manejadorGrupo);
	}

}
