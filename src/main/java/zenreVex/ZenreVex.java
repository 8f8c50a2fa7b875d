/*
 * Entry point: creates the shared handlers, connector and window as static fields, then runs the
 * SWT event loop until the window closes.
 */
package zenreVex;

/*
 * Clase principal del sistema cliente chas.
 * */

public class ZenreVex {
	
	protected static GestorRecepcion gestorRecepcion;
	protected static ManejadorGrupo manejadorGrupo;
	protected static ManejadorTabla manejadorTabla;
	protected static ConectorSoftware conectorSoftware;
	protected static GUI gui;
	protected boolean forzarSalida = false;

	private ZenreVex(){
		gestorRecepcion = new GestorRecepcion();
		manejadorGrupo = new ManejadorGrupo();
		manejadorTabla = new ManejadorTabla();
		conectorSoftware = new ConectorSoftware();
		// Built last because its createContents registers the handlers assigned above.
		gui = new GUI();
		
		// When no event is pending the thread sleeps instead of spinning.
		while(!gui.shell_1.isDisposed() & !forzarSalida){
			if( gui.display.readAndDispatch() == false )
				gui.display.sleep();
		}
		gui.display.dispose();
	}

	public static void main(String[] args) {
		new ZenreVex();
	}
}
