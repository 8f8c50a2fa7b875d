/*
 * Starts the application: it empties two text files, builds every shared manager, handler and the
 * GUI into static fields, closes three secondary shells, starts the monitor thread and applies
 * preferences. It then makes sure the working folders exist and runs the SWT event loop until the
 * main shell is disposed or forzarSalida is set. Finally it stops the monitor and releases the
 * display.
 */
package fenlaVik;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FenlaVik {

	//Punto de entrada: instancia los gestores, manejadores y la GUI, y ejecuta el bucle de eventos.

	//Referencia global propagada por todas las clases
	protected static GestorSesion gestorSesion;
	protected static GestorEmision gestorEmision;
	protected static GestorPreferencias gestorPreferencias;
	protected static GestorDibujo gestorDibujo;
	protected static GeneradorVLM generadorVLM;
	protected static ManejadorConfiguracion manejadorConfiguracion;
	protected static ManejadorHerramientas manejadorHerramientas;
	protected static ManejadorEmision manejadorEmision;
	protected static ManejadorMenu manejadorMenu;
	protected static ManejadorTablas manejadorTablas;
	protected static ConectorSoftware conectorSoftware;
	protected static GUI gui;
	protected static Monitorizador monitorizador;
	protected static GestorCanales gestorCanales;
	/**
	 * Read on each pass of the event loop; setting it true makes the loop exit on its next check.
	 */
	protected static boolean forzarSalida=false;


	private FenlaVik(){

		// A non-appending FileWriter truncates the file to zero length. If ./files does not exist
		// yet, the IOException is swallowed, since the folder is only created further down.
		try{
			BufferedWriter bw=new BufferedWriter(new FileWriter("./files/autoVLM.txt"));
			bw.write("");
			bw.close();

		}catch(IOException e){}

		try{
			BufferedWriter bw=new BufferedWriter(new FileWriter("./files/replicaVLM.txt"));
			bw.write("");
			bw.close();

		}catch(IOException e){}

		this.gestorSesion = new GestorSesion();
		this.gestorEmision=new GestorEmision();
		this.gestorPreferencias=new GestorPreferencias();
		this.gestorDibujo=new GestorDibujo();
		this.generadorVLM=new GeneradorVLM();
		this.manejadorConfiguracion = new ManejadorConfiguracion();
		this.manejadorHerramientas=new ManejadorHerramientas();
		this.manejadorEmision=new ManejadorEmision();
		this.manejadorMenu=new ManejadorMenu();
		this.manejadorTablas=new ManejadorTablas();
		this.conectorSoftware=new ConectorSoftware();
		this.gui=new GUI();
		this.gestorCanales=new GestorCanales();
		
		gui.shell_escaleta.dispose();
		gui.shell_listado.dispose();
		gui.shell_infoVLM.dispose();
		
		monitorizador=new Monitorizador();
		monitorizador.start();
		this.gestorPreferencias.ejecutarPreferencias();
		
		
		// autoVLM.txt is emptied again after preferences have run, so anything written to it
		// during that call is dropped.
		try{
			BufferedWriter bw=new BufferedWriter(new FileWriter("./files/autoVLM.txt"));
			bw.write("");
			bw.close();

		}catch(IOException e){}
		
		try{
			File dir =new File("./autoSave");
			if(!dir.exists()){
				dir.mkdir();
			}
		}catch(Exception e){}
		try{
			File dir =new File("./files");
			if(!dir.exists()){
				dir.mkdir();
			}
		}catch(Exception e){}
		try{
			File dir =new File("./thumbnails");
			if(!dir.exists()){
				dir.mkdir();
			}
		}catch(Exception e){}
		
		// When no event is pending, sleep blocks until one arrives, so forzarSalida is only
		// rechecked once something wakes the display.
		while(gui.shell_1.isDisposed()==false & forzarSalida==false){
			if(!gui.display.readAndDispatch()){
				gui.display.sleep();
			}
		}//ya se ha dado orden de salida

		// The monitor thread is stopped before the display is disposed.
		monitorizador.matarHilo();
		gui.display.dispose();
	}

	public static void main(String[] args) {

		new FenlaVik();

	}

}
