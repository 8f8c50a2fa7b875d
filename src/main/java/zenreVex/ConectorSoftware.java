/*
 * Runs external commands and talks to a local telnet server, returning the text that comes back.
 * conexionConsola starts a process and gathers its merged output line by line. conexionTelnet
 * takes port and password from the shared ZenreVex.gestorRecepcion, which system properties may
 * override, then logs in, sends one command, logs out and collects the remaining lines. I/O
 * problems come back as text or an empty answer rather than as exceptions.
 */
package zenreVex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ConectorSoftware {
	
	public String conexionConsola(String[] comandos){
		
		String salida = null;
		StringBuilder sb = new StringBuilder();
		try {
			Process process = new ProcessBuilder(comandos).redirectErrorStream(true).start(); //una sola tubería: la de error no se llena mientras se lee la otra
			BufferedReader results = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Each line is re-terminated with a newline, so non-empty output ends in one; on an
			// I/O failure the exception text is appended after whatever was already read.
			while ((salida=results.readLine())!=null) {
				sb.append(salida);
				sb.append("\n");
			}
		} catch (IOException ioe) {
			sb.append(ioe.toString());
		}
		return sb.toString();
	}
	
	public String conexionTelnet(String comando) throws IOException{
		String host = "localhost";
		String login = "root";
		final String CRLF = "\r\n";
		final String LOGOUT = "logout";
		boolean DEBUG = false;
		StringBuilder respuestaVLC = new StringBuilder();
		String auxRespuesta = "";
		host = System.getProperty("host", host);
		Integer Port = Integer.getInteger("port");

		// A port given in the port system property overwrites the one stored in the shared
		// gestorRecepcion, so it stays in effect for later calls too.
		if (Port != null) {
			ZenreVex.gestorRecepcion.puertoTelnet = Port.intValue();
		}
		Port = null;
		login = System.getProperty("login", login);
		ZenreVex.gestorRecepcion.contraseniaTelnet = System.getProperty("password",ZenreVex.gestorRecepcion.contraseniaTelnet);
		DEBUG = true;
		
		Socket socket = null;
		BufferedReader r = null;
		BufferedWriter w = null;
		boolean error = false;
		try {
			try {
				socket = new Socket(host, ZenreVex.gestorRecepcion.puertoTelnet);
			} catch (Exception e) {
			}
			r = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				// Count 0 reads nothing before the password. After each of password, command and
				// logout one reply line is discarded, and everything left until the server closes
				// the stream is returned, joined without separators.
				readLines(r, 0, DEBUG);
			writeLine(w, ZenreVex.gestorRecepcion.contraseniaTelnet, CRLF);
				readLines(r, 1, DEBUG);
			writeLine(w, comando, CRLF);
				readLines(r, 1, DEBUG);
			writeLine(w, LOGOUT, CRLF);
				readLines(r, 1, DEBUG);
				
			while((auxRespuesta=r.readLine())!=null)
			{
				respuestaVLC.append(auxRespuesta);
			}
			r = null;
			w = null;
		} catch (IOException ioe) {
			error = true;
		} catch (Exception e) {
			
		} finally{
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// silently ignore
				}
			}
		}
		return respuestaVLC.toString();
	}

	private void readLines(BufferedReader r, int count, boolean DEBUG) throws IOException {
		for (int i = 0; i < count; i++) {
			r.readLine();
		}
	}
	
	private void writeLine(BufferedWriter w, String out, String CRLF) throws IOException {
		w.write(out + CRLF, 0, (out + CRLF).length());
		w.flush();
	}

}
