package zenreVex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.TableItem;

/*
 * Esta clase gestiona todo lo relacionado con la recepción.
 * */

public class GestorRecepcion {

	protected String PIDinstanciaVLC = "";
	private ArrayList<String> instanciasVLCprevias = new ArrayList<String>();
	private ArrayList<String> instanciasVLCposteriores = new ArrayList<String>();
	protected int puertoTelnet = 4242;
	protected String contraseniaTelnet = "TELNET_PASSWORD";
	
	protected void iniciarRecepcion(){
		instanciasVLCprevias = PIDsEnUso();
		System.err.println(instanciasVLCprevias);
		
		puertoTelnet = 4242;
		
		/******VERIFICO QUE EL PUERTO SELECCIONADO NO ESTÉ EN USO*****/
		String respuesta = ZenreVex.conectorSoftware.conexionConsola(new String[] { "netstat", "-an" });
		
		// The trailing whitespace makes ":4242 " match but not ":42420". For example, if 4242 and
		// 4243 both appear in the netstat output, the loop settles on 4244.
		Pattern patron = Pattern.compile(":" + puertoTelnet + "\\s");
		Matcher encaja = patron.matcher(respuesta);
		
		while (encaja.find()){
	    	System.out.println("Hallado puerto: " + encaja.group());
	    	puertoTelnet++;
	    	patron = Pattern.compile(":" + puertoTelnet + "\\s");
	    	encaja = patron.matcher(respuesta);
	    }
		
		lanzarVLC();
	}
	
	protected void lanzarVLC(){
		instanciasVLCprevias.clear();
		instanciasVLCposteriores.clear();
		// The VLC PIDs are listed before and after the launch, and the new one is taken as this
		// instance. If none appears, PIDinstanciaVLC stays empty and actualizarRecepcion does
		// nothing.
		instanciasVLCprevias = PIDsEnUso();
		System.err.println(instanciasVLCprevias);
		
		String rutaVLC = System.getProperty("vlc", "C:\\Program Files (x86)\\VideoLan_V_A\\vlc\\vlc.exe");
		try{
			Runtime.getRuntime().exec(new String[] {rutaVLC, "--intf", "telnet", "--telnet-port", ""+puertoTelnet, "--telnet-password", contraseniaTelnet});
		}catch(IOException e){
			e.printStackTrace();
		}
		
		instanciasVLCposteriores = PIDsEnUso();
		PIDinstanciaVLC = hallarPID(instanciasVLCprevias, instanciasVLCposteriores);
	}
	
	protected void pararRecepcion(){
		// /F forces termination. Clearing the PID afterwards makes later updates skip telnet.
		String[] comandos = new String[] { "taskkill", "/PID", PIDinstanciaVLC, "/F" };
		ZenreVex.conectorSoftware.conexionConsola(comandos);
		PIDinstanciaVLC = "";
	}
	
	protected void actualizarRecepcion(){
		if (PIDinstanciaVLC.length() != 0)
		try {
			// Empties the VLC playlist and enqueues column 2 of every row. After the first
			// enqueue, rows are mapped to playlist ids. It then stops, so nothing plays until a
			// row is selected.
			ZenreVex.conectorSoftware.conexionTelnet("clear");
			if (PIDinstanciaVLC.length() != 0) {
				for (int i = 0; i < ZenreVex.gui.tabla.getItemCount(); i++) {
					TableItem ti = ZenreVex.gui.tabla.getItem(i);
					ZenreVex.conectorSoftware.conexionTelnet("enqueue " + ti.getText(2));
					if (i==0)
						hallarCanalesAsociados(ti);
				}
				ZenreVex.conectorSoftware.conexionTelnet("stop");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*Indica en cada TableItem un número como referencia para la tabla playlist de VLC,
	 * permitiendo ir directamente a una fuente dado el correspondiente TableItem de la tabla GUI*/
	private void hallarCanalesAsociados(TableItem ti){
		int numerador = 0;
		try {
			String respuestaPlaylist = ""; int contadorSeguridad = 0;
			do { //Una respuesta de menos de 20 caracteres es mero resto de salida de telnet, como en FenlaVik
				respuestaPlaylist = ZenreVex.conectorSoftware.conexionTelnet("playlist");
			} while (respuestaPlaylist.length()<20 && ++contadorSeguridad<100);
			System.out.println(respuestaPlaylist);
			String textoABuscar = ti.getText(2);
			if(textoABuscar.contains("@"))
				textoABuscar = textoABuscar.replace("@", "");
			System.out.println(textoABuscar);
			int index = respuestaPlaylist.indexOf(textoABuscar);
			System.out.println(ti.getText(2));
			System.out.println(index);
			String subRespuestaPlaylist="";
			// The first number in the 10 characters before the match is taken as the playlist id.
			// For example, "    12 - " gives 12. If the match starts at index 10 or less, the id
			// stays 0.
			if (index>10)
				subRespuestaPlaylist = respuestaPlaylist.substring(index-10, index);
			Pattern patron = Pattern.compile("\\d+");
			Matcher encaja = patron.matcher(subRespuestaPlaylist);
			
			if (encaja.find()){
				numerador = Integer.parseInt(encaja.group());
				System.out.println(numerador);
			}
			
			for(int i = 0 ; i<ZenreVex.gui.tabla.getItemCount() ; i++){
				// Consecutive ids are assumed. If the first id is 5, rows get 5, 6, 7 and so on.
				ZenreVex.gui.tabla.getItem(i).setData(numerador+i);
				System.out.println(ZenreVex.gui.tabla.getItem(i).getText(0) + " - se relaciona con - " + ZenreVex.gui.tabla.getItem(i).getData());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*Detiene la ejecución durante los milisegundos indicados*/
	@SuppressWarnings("unused")
	private void esperarTiempo(long ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/*A través de este método se va a obtener un array con todos los PIDs de los 
	 * procesos VLC que se están ejecutando*/
	protected ArrayList<String> PIDsEnUso(){
		ArrayList<String> instanciasVLCarray = new ArrayList<String>();
		String respuesta = "";
		final String comandos[] = { "tasklist" };
		respuesta = ZenreVex.conectorSoftware.conexionConsola(comandos);
		Pattern patron = Pattern.compile("vlc.exe");
		Matcher encaja = patron.matcher(respuesta);
		while (encaja.find()){
			int index = encaja.start();
	        // A non-digit delimiter makes nextInt read the first number after "vlc.exe", which is
	        // the PID column of tasklist.
	        Scanner in = new Scanner(respuesta.substring(index, respuesta.length())).useDelimiter("[^0-9]+");
	        int pid = in.nextInt();
	        instanciasVLCarray.add(String.valueOf(pid));
		}
		return instanciasVLCarray;
	}
	
	/*Este método sirve para hallar el PID de una nueva instancia VLC en curso,
	 * presuponiendo que se trata de la que no se encontraba previamente en el array*/
	protected String hallarPID(ArrayList<String> fuente, ArrayList<String> diferencia){
		// Returns the first PID in diferencia that is not in fuente, or "" if there is none.
		for (int i=0; i<diferencia.size() ; i++){
			if(!fuente.contains(diferencia.get(i))){
				return diferencia.get(i);
			}
		}
		return "";
	}
}
