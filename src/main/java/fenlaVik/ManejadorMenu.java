/*
 * Handles selections from the main window's menu items. Configuring builds a modal preferences
 * dialog, filled from gestorPreferencias and gestorEmision. Open, save, save-as and save-copy pass
 * straight to gestorSesion, and exit asks for confirmation first. The dialog's widgets are held in
 * fields so the anonymous listeners can reach them after widgetSelected returns. Edits reach the
 * managers only when the dialog is disposed: the dispose listener copies the widget values back,
 * checks the password and TTL, parses the extension text, writes the preferences file and reads it
 * again.
 */
package fenlaVik;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Ventana de preferencias.
 * Decisión de salir.
 *
 */
public class ManejadorMenu implements SelectionListener {

	/** Ventana de preferencias */
	private Shell ventanaPreferencias;

	/** Emisión */
	private Group grupoEmision;
	/**
	 * Widgets of the broadcast group; they are replaced each time the dialog is built, and the
	 * dispose listener reads the latest ones.
	 */
	private Label lRutaAlternativaVLC;
	private Text tRutaAlternativaVLC;
	private Button bRutaAlternativaVLC;
	private Button bAutoInicioEmision;
	private Label lContraseniaTelnet;
	private Text tContraseniaTelnet;
	private Label lTTL;
	private Text tTTL;

	/** Importación */
	private Group grupoImportacion;
	/**
	 * Widgets of the import group, read back by the dispose listener when the dialog closes.
	 */
	private Button bExploradorReiniciaRutaDefecto;
	private Label lRutaInicioExplorador;
	private Text tRutaInicioExplorador;
	private Button bRutaInicioExplorador;
	private Label lFiltradoArchivosPorExtension;
	private Text tFiltradoArchivosPorExtension;
	private Label lColoresAleatorios;
	private Button bColoresAleatorios;

	/** Botón de restaurar todos los valores por defecto */
	private Button bRestaurarValoresPorDefecto;

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Sources are matched by identity against the menu items held by FenlaVik.gui; at most one
		// branch runs, and an unmatched source does nothing.
		if (e.getSource() == FenlaVik.gui.miConfigurar) {
			// Preferences are reloaded before any widget below is filled from gestorPreferencias.
			FenlaVik.gestorPreferencias.leerFicheroPreferencias();

			// APPLICATION_MODAL blocks input to the application's other windows while the dialog
			// is open; a new Shell is made on every selection.
			ventanaPreferencias = new Shell(FenlaVik.gui.shell_1, SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
			// Offset from the main window's corner; a main window at (200, 150) puts the dialog at
			// (300, 220).
			ventanaPreferencias.setLocation(FenlaVik.gui.shell_1.getLocation().x + 100,
					FenlaVik.gui.shell_1.getLocation().y + 70);
			// pack() is called before opening and recomputes the size from the contents, so this
			// size does not survive.
			ventanaPreferencias.setSize(600, 333);
			ventanaPreferencias.setLayout(new GridLayout(1, false));

			// If the icon file cannot be loaded the SWTException is ignored and the dialog simply
			// has no icon.
			try {
				ventanaPreferencias.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/configurar.png")));
			}
			catch (SWTException ex) {
			}
			ventanaPreferencias.setText("Preferencias");

			// Grupo emisión
			grupoEmision = new Group(ventanaPreferencias, SWT.NONE);
			GridData gd_grupo1 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			grupoEmision.setLayoutData(gd_grupo1);
			// Three columns: label, field and browse button; the checkboxes span all three.
			grupoEmision.setLayout(new GridLayout(3, false));
			grupoEmision.setText("Emisión");

			lRutaAlternativaVLC = new Label(grupoEmision, SWT.NONE);
			lRutaAlternativaVLC.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			lRutaAlternativaVLC.setText("Ruta alternativa VLC:");

			tRutaAlternativaVLC = new Text(grupoEmision, SWT.BORDER);
			tRutaAlternativaVLC.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			tRutaAlternativaVLC.setText(FenlaVik.gestorPreferencias.rutaVLC);
			// Read-only, so the path changes only through the browse button or the
			// restore-defaults button.
			tRutaAlternativaVLC.setEditable(false);

			bRutaAlternativaVLC = new Button(grupoEmision, SWT.NONE);
			bRutaAlternativaVLC.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			bRutaAlternativaVLC.setToolTipText("Explorar...");
			try {
				bRutaAlternativaVLC.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/abrir.png")));
			}
			catch (SWTException ex) {
			}
			bRutaAlternativaVLC.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// On cancel the file name is empty and the previous path is kept; otherwise
					// folder and name are joined, e.g. "/usr/bin" + "/" + "vlc".
					FileDialog dlg = new FileDialog(ventanaPreferencias, SWT.NONE);
					dlg.open();
					if (dlg.getFileName().length() != 0) {
						tRutaAlternativaVLC.setText(dlg.getFilterPath() + File.separator + dlg.getFileName());
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			bAutoInicioEmision = new Button(grupoEmision, SWT.CHECK);
			bAutoInicioEmision.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			bAutoInicioEmision.setText("Iniciar emisión al iniciarse programa.");
			bAutoInicioEmision.setSelection(FenlaVik.gestorPreferencias.iniciarEmisionAlIniciarPrograma);
			bAutoInicioEmision.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The checkbox's state is only read back when the dialog closes.
					if (bAutoInicioEmision.getSelection()) {
						bAutoInicioEmision.setSelection(true);
					} else {
						bAutoInicioEmision.setSelection(false);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			lContraseniaTelnet = new Label(grupoEmision, SWT.NONE);
			lContraseniaTelnet.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			lContraseniaTelnet.setText("Contraseña Telnet:");

			tContraseniaTelnet = new Text(grupoEmision, SWT.BORDER);
			tContraseniaTelnet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			tContraseniaTelnet.setEditable(true);
			// The password is read from and written back to gestorEmision, not gestorPreferencias.
			tContraseniaTelnet.setText(FenlaVik.gestorEmision.contraseniaTelnet);

			lTTL = new Label(grupoEmision, SWT.NONE);
			lTTL.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			lTTL.setText("TTL:");

			tTTL = new Text(grupoEmision, SWT.BORDER);
			tTTL.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			tTTL.setEditable(true);
			tTTL.setText(FenlaVik.gestorEmision.ttl);
			// Five characters at most, so a numeric entry parsed on close stays within int range
			// (at most 99999).
			tTTL.setTextLimit(5);

			// Grupo importación
			grupoImportacion = new Group(ventanaPreferencias, SWT.NONE);
			GridData gd_grupo2 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			grupoImportacion.setLayoutData(gd_grupo2);
			grupoImportacion.setLayout(new GridLayout(3, false));
			grupoImportacion.setText("Importación");

			bExploradorReiniciaRutaDefecto = new Button(grupoImportacion, SWT.CHECK);
			bExploradorReiniciaRutaDefecto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			bExploradorReiniciaRutaDefecto.setText("Usar siempre la ruta por defecto del explorador.");
			bExploradorReiniciaRutaDefecto.setSelection(FenlaVik.gestorPreferencias.exploradorReiniciaRutaDefecto);
			bExploradorReiniciaRutaDefecto.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (bExploradorReiniciaRutaDefecto.getSelection()) {
						bExploradorReiniciaRutaDefecto.setSelection(true);
					} else {
						bExploradorReiniciaRutaDefecto.setSelection(false);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			lRutaInicioExplorador = new Label(grupoImportacion, SWT.NONE);
			lRutaInicioExplorador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			lRutaInicioExplorador.setText("Ruta por defecto del explorador:");

			tRutaInicioExplorador = new Text(grupoImportacion, SWT.BORDER);
			tRutaInicioExplorador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			tRutaInicioExplorador.setText(FenlaVik.gestorPreferencias.rutaInicioExplorador);
			tRutaInicioExplorador.setEditable(false);

			bRutaInicioExplorador = new Button(grupoImportacion, SWT.NONE);
			bRutaInicioExplorador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			bRutaInicioExplorador.setToolTipText("Explorar...");
			try {
				bRutaInicioExplorador.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/abrir.png")));
			}
			catch (SWTException ex) {
			}
			bRutaInicioExplorador.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dlg = new DirectoryDialog(ventanaPreferencias, SWT.NONE);
					dlg.open();
					// An empty filter path after the dialog closes leaves the previous folder in
					// place.
					if (dlg.getFilterPath().length() != 0) {
						tRutaInicioExplorador.setText(dlg.getFilterPath());
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			lFiltradoArchivosPorExtension = new Label(grupoImportacion, SWT.NONE);
			lFiltradoArchivosPorExtension.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			lFiltradoArchivosPorExtension.setText("Opción de filtrado de archivos por extensión: (ej: [.avi,.mpg,etc])");

			tFiltradoArchivosPorExtension = new Text(grupoImportacion, SWT.BORDER);
			tFiltradoArchivosPorExtension.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			// Shows the list's toString form, e.g. "[.avi, .mpg]", which the dispose listener's
			// regex parses back into the same entries.
			tFiltradoArchivosPorExtension
					.setText(FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.toString());

			bColoresAleatorios = new Button(grupoImportacion, SWT.CHECK);
			bColoresAleatorios.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			bColoresAleatorios.setText("Asignar color aleatorio a los ítems importados.");
			bColoresAleatorios.setSelection(FenlaVik.gestorPreferencias.coloresAleatorios);
			bColoresAleatorios.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (bColoresAleatorios.getSelection()) {
						bColoresAleatorios.setSelection(true);
					} else {
						bColoresAleatorios.setSelection(false);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			// Botón restaurar valores por defecto
			bRestaurarValoresPorDefecto = new Button(ventanaPreferencias, SWT.NONE);
			bRestaurarValoresPorDefecto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			bRestaurarValoresPorDefecto.setText("Restaurar valores por defecto");

			bRestaurarValoresPorDefecto.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the widgets change here; nothing is stored until the dialog closes,
					// where the same password and TTL fallbacks are applied.
					tRutaAlternativaVLC.setText("");
					bAutoInicioEmision.setSelection(false);
					tContraseniaTelnet.setText("chas_server");
					tTTL.setText("12");
					bExploradorReiniciaRutaDefecto.setSelection(false);
					tRutaInicioExplorador.setText("");
					// "[]" contains no ".word" match, so on close the extension list ends up
					// empty.
					tFiltradoArchivosPorExtension.setText("[]");
					bColoresAleatorios.setSelection(false);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			// pack() sizes the shell to its contents before it is shown.
			ventanaPreferencias.pack();
			ventanaPreferencias.open();

			// Al cerrarse la ventana se guardan los valores en el fichero de preferencias.
			ventanaPreferencias.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// Runs when the dialog is closed, and is the only place where the edited
					// values are copied into the managers.
					FenlaVik.gestorPreferencias.rutaVLC = tRutaAlternativaVLC.getText();
					FenlaVik.gestorPreferencias.iniciarEmisionAlIniciarPrograma = bAutoInicioEmision
							.getSelection();
					FenlaVik.gestorPreferencias.exploradorReiniciaRutaDefecto = bExploradorReiniciaRutaDefecto
							.getSelection();
					FenlaVik.gestorPreferencias.rutaInicioExplorador = tRutaInicioExplorador.getText();
					// Si esta vacío, se rellena con la contraseña por defecto. En otro caso con la
					// contraseña rellena.
					if (tContraseniaTelnet.getText().length() > 0){
						// Any non-empty text is kept as is; an empty field falls back to
						// "chas_server".
						FenlaVik.gestorEmision.contraseniaTelnet = tContraseniaTelnet.getText();
					}
					else{
						FenlaVik.gestorEmision.contraseniaTelnet = "chas_server";
					}
					try{
						// Round-tripping through parseInt normalises the text: "012" becomes "12"
						// and "-5" stays "-5".
						FenlaVik.gestorEmision.ttl = ""+Integer.parseInt(tTTL.getText());
					}	
					catch(Exception ex){
						// Empty or non-numeric text such as "abc" makes parseInt throw, and the
						// TTL falls back to "12".
						FenlaVik.gestorEmision.ttl = "12";
					}
						
					// Limpiamos la lista de extensiones filtradas
					FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.clear();
					// Each dot followed by word characters counts as one extension: "[.avi, .mpg]"
					// gives ".avi" and ".mpg", ".tar.gz" gives ".tar" and ".gz", and "mp4" without
					// a dot is ignored.
					Pattern patron = Pattern.compile("\\.\\w+");
					Matcher encaja = patron.matcher(tFiltradoArchivosPorExtension.getText());
					// This assignment is independent of the matching around it, so its place
					// between compiling and finding has no effect.
					FenlaVik.gestorPreferencias.coloresAleatorios = bColoresAleatorios.getSelection();
					// Buscamos en el texto las extensiones de la forma .xxx (de cualquier longitud)
					while (encaja.find()) {
						// Vamos añadiendo las extensiones a la lista de extensiones
						FenlaVik.gestorPreferencias.extensionesFiltradasExplorador.add(encaja.group());
					}
					// Apuntamos todos los cambios al fichero de preferencias.
					FenlaVik.gestorPreferencias.redactarFicheroPreferencias();
					// Reading the file right after writing it leaves the in-memory preferences
					// matching what was stored.
					FenlaVik.gestorPreferencias.leerFicheroPreferencias();
				}
			});
		}

		// Menú Abrir
		else if (e.getSource() == FenlaVik.gui.miAbrir) {
			// Session handling is delegated entirely to gestorSesion.
			FenlaVik.gestorSesion.abrirSesion();
		}

		// Menú Guardar
		else if (e.getSource() == FenlaVik.gui.miGuardar) {
			// Delegated to gestorSesion.
			FenlaVik.gestorSesion.guardarSesion();
		}

		// Menú Guardar como...
		else if (e.getSource() == FenlaVik.gui.miGuardarComo) {
			// Delegated to gestorSesion.
			FenlaVik.gestorSesion.guardarSesionComo();
		}

		// Menú Guardar copia...
		else if (e.getSource() == FenlaVik.gui.miGuardarCopia) {
			// Delegated to gestorSesion.
			FenlaVik.gestorSesion.guardarSesionCopia();
		}

		// Menú Salir
		else if (e.getSource() == FenlaVik.gui.miSalir) {
			// Shows a 450x120 Sí/No prompt over the main shell; the program quits only when it
			// returns true.
			if (FenlaVik.gestorCanales.ventanaDecision(FenlaVik.gui.shell_1,
					"Se perderán los datos no guardados.\n¿Seguro que desea salir?", "Sí", "No", 450, 120)) {
				// The flag is set before the main shell is disposed, so anything that runs during
				// that disposal sees it already set.
				FenlaVik.forzarSalida = true;
				FenlaVik.gui.rutinaShelldispose();
			}
		}
	}

	/**
	 * Default selection, such as pressing Enter on an item, is ignored; only widgetSelected acts.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
