package fenlaVik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * 
 * Esta clase incluye 2 métodos para comunicación entre software.<br>
 * Conexión por consola y conexión por puerto telnet.
 *
 */
public class ConectorSoftware {

	//-----------------------------Comunicación por comandos------------------------------//

	/**
	 * A partir de un string array de comandos en cada posición, este método se conecta por consola
	 * y ejecuta dichos comandos.
	 * @param comandos
	 * @return Cadena con la respuesta del ejecutable por consola.
	 */
	public String conexionConsola(String [] comandos) {
		String salida = null;
		StringBuilder sb = new StringBuilder(); 
		try { 
			Process process = new ProcessBuilder(comandos).redirectErrorStream(true).start(); //una sola tubería: la de error no se llena mientras se lee la otra
			BufferedReader results = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// readLine strips terminators, so each line gets "\n" again; this loop waits until the
			// process closes its output.
			while((salida = results.readLine()) != null) {
				sb.append(salida);
				sb.append("\n");
			}
		} catch(IOException ioe) {
			// The error text goes into the returned output after any lines already read.
			sb.append(ioe.toString());
		} 
		return sb.toString();
	}
	
	//-----------------------------Comunicación por puerto telnet------------------------------//
	
	/**
	 * Este método se conecta con VLC a través de puerto telnet.<br>
	 * Envía la contraseña, el comando indicado y "logout",<br>
	 * y devuelve el resto de la respuesta recibida.
	 * @param comando
	 * @return Respuesta de VLC.
	 * @throws IOException
	 */
	public String conexionTelnet(String comando) throws IOException{
		String host = "localhost"; //Nosotros lo utilizaremos en local.
		String login = "root";
		String CRLF = "\r\n";
		String LOGOUT = "logout";
		boolean DEBUG = false;
		BufferedReader r = null;
		BufferedWriter w = null;
		Integer Port = null;
		StringBuilder respuestaVLC = new StringBuilder();
		String auxRespuesta = "";

		// System properties override the defaults; port and password are stored in the shared
		// FenlaVik.gestorEmision, so they persist for later calls.
		host = System.getProperty("host", host);
		Port = Integer.getInteger("port");
		if(Port != null){
			FenlaVik.gestorEmision.puertoTelnet = Port.intValue();
		}
		Port = null;
		login = System.getProperty("login", login);
		FenlaVik.gestorEmision.contraseniaTelnet = System.getProperty("password", FenlaVik.gestorEmision.contraseniaTelnet);
		DEBUG = true;
		Socket socket = null;
		boolean error = false;
		try {
			try {
				//Se inicia la conexión telnet en la dirección introducida.
				socket = new Socket(host, FenlaVik.gestorEmision.puertoTelnet);
			} catch(Exception e){}
			r = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			r.ready();
			readLines(r, 0, DEBUG);
			//Escribimos el password seguido de salto de línea.
			writeLine(w, FenlaVik.gestorEmision.contraseniaTelnet, CRLF);
			// One line is discarded after each write, so only what follows the logout reply is
			// collected below.
			readLines(r, 1, DEBUG);
			//Se escribe el comando que se desea enviar a VLC.
			writeLine(w, comando, CRLF);
			//Tras escribir se lee la línea para desplazar el foco.
			readLines(r, 1, DEBUG);
			//Se escribe el comando "logout" para cerrar la conexión.
			writeLine(w, LOGOUT, CRLF);
			readLines(r, 1, DEBUG);
			//Se captura la respuesta de VLC al envío del mensaje telnet.
			while((auxRespuesta = r.readLine()) != null){
				respuestaVLC.append(auxRespuesta);
			}
			//Se liberan las referencias a los flujos.
			r = null;
			w = null;
		} catch(IOException ioe)  {
			error = true;
		} catch(Exception e){
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe2) {
				}
			}
		}
		// An IOException ends the exchange early, and whatever text was already collected,
		// possibly empty, is returned.
		return respuestaVLC.toString();
	}
	/**
	 * Lee y descarta el número de líneas indicado del buffer para desplazar el foco.<br>
	 * El parámetro debug no se utiliza.
	 * @param r
	 * @param count
	 * @param DEBUG
	 * @throws IOException
	 */
	private void readLines(BufferedReader r, int count, boolean DEBUG) throws IOException {
		for(int i = 0; i < count; i++) {
			r.readLine();
		}
	}
	/**
	 * Escribe una linea con el output introducido seguido de un salto de línea.<br>
	 * Realiza el flush simultáneamente con la escritura para enviar el mensaje.
	 * @param w
	 * @param out
	 * @param CRLF
	 * @throws IOException
	 */
	private void writeLine(BufferedWriter w, String out, String CRLF) throws IOException {
		// The length covers the whole string, e.g. "logout" plus CRLF is 8 characters.
		w.write(out + CRLF, 0, (out + CRLF).length());
		// Without the flush the BufferedWriter keeps the text, VLC never receives it, and the next
		// readLine blocks.
		w.flush();
	}
}
