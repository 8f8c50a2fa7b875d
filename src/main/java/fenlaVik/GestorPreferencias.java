/*
 * Loads user preferences from a text file of "key: value" lines into fields, writes them back in
 * the same format, and can start emission at launch. Reading happens in the constructor. The ttl
 * and telnet password are stored in, and written from, the shared FenlaVik.gestorEmision object,
 * so that object must exist before this class is built. Call redactarFicheroPreferencias after
 * changing fields to save them, and ejecutarPreferencias after loading to act on them.
 */
package fenlaVik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GestorPreferencias {

	/**
	 * Field initialisers run before this body, so values read from the file replace the defaults
	 * declared below.
	 */
	public GestorPreferencias() {
		leerFicheroPreferencias();		
		
	}

protected String rutaVLC = "";	
protected boolean iniciarEmisionAlIniciarPrograma = false;

protected String ttl = "";
protected boolean exploradorReiniciaRutaDefecto = false;
protected String rutaInicioExplorador = "";
protected ArrayList<String> extensionesFiltradasExplorador = new ArrayList<String>();
protected boolean coloresAleatorios = false;
protected String frecuenciaLimpiezaTablas = "";
protected String horaLimpiezaTablas = "";


/**
 * Each line is handled by the first key it contains, and its value is cut from a fixed offset
 * equal to the key's length plus ": ", so keys must start the line; for example "ttl: 5" yields
 * "5" from index 5. If the file cannot be opened or read, the IOException is swallowed and the
 * fields keep their current values.
 */
protected void leerFicheroPreferencias(){		
		try {				
			BufferedReader br = new BufferedReader(new FileReader(new File("./files/preferencias.txt")));
			String linea;
			while((linea=br.readLine())!=null){//Lectura de lineas en 'preferencias.txt'
				if(linea.contains("rutaVLC:")){
					rutaVLC = linea.substring(9, linea.length());
				}else if(linea.contains("iniciarEmisionAlIniciarPrograma: false")){
					iniciarEmisionAlIniciarPrograma = false;
				}else if(linea.contains("iniciarEmisionAlIniciarPrograma: true")){
					iniciarEmisionAlIniciarPrograma = true;
				}else if(linea.contains("ttl:")){
					String subLinea = linea.substring(5, linea.length());
					// An empty ttl value falls back to "12" rather than storing an empty string.
					if(subLinea.length()>0){

						FenlaVik.gestorEmision.ttl = subLinea;
					}else{
						FenlaVik.gestorEmision.ttl = "12";
					}
				}else if(linea.contains("puertosEmision:")){
					String auxString = linea.substring(15, linea.length());

					Pattern patron = Pattern.compile("\\d{1,5}");
					patron.matcher(auxString);
				}else if(linea.contains("contraseniaTelnet:")){
					String subLinea = linea.substring(19, linea.length());
					// As with ttl, an empty password value is replaced by a fixed default.
					if(subLinea.length()>0){
						FenlaVik.gestorEmision.contraseniaTelnet = subLinea;
					}else{
						FenlaVik.gestorEmision.contraseniaTelnet = "<telnet-password>";
					}
				}else if(linea.contains("exploradorReiniciaRutaDefecto: false")){
					exploradorReiniciaRutaDefecto=false;
				}else if(linea.contains("exploradorReiniciaRutaDefecto: true")){
					exploradorReiniciaRutaDefecto=true;	
				}else if(linea.contains("rutaInicioExplorador")){
					rutaInicioExplorador = linea.substring(22, linea.length());	
				}else if(linea.contains("extensionesFiltradasExplorador")){
					String auxString = linea.substring(32, linea.length());
					// Clearing first means a repeated read replaces the list instead of appending
					// duplicates.
					extensionesFiltradasExplorador.clear();
					
					// Matches each dot-prefixed word, so a saved value such as "[.mp4, .avi]"
					// reads back as ".mp4" and ".avi".
					Pattern patron = Pattern.compile("\\.\\w+");
					Matcher encaja = patron.matcher(auxString);
					while(encaja.find()){
						extensionesFiltradasExplorador.add(encaja.group());
					}
				}else if(linea.contains("coloresAleatorios: true")){
					coloresAleatorios = true;
				}else if(linea.contains("coloresAleatorios: flase")){
					coloresAleatorios = false;
				}else if(linea.contains("frecuenciaLimpiezaTablas")){
					frecuenciaLimpiezaTablas = linea.substring(26, linea.length());
				}else if(linea.contains("horaLimpiezaTablas")){
					horaLimpiezaTablas = linea.substring(20, linea.length());
				}	
			}
			br.close();
	
		}catch (IOException e) {
		} 
	}
	
	
	
	/**
	 * Builds every line with the platform line separator, then overwrites the whole file. Write
	 * errors are ignored. Booleans print as "true" or "false", which matches the literal text the
	 * reader checks for.
	 */
	protected void redactarFicheroPreferencias(){
		String preferencias="";
		
		preferencias+="rutaVLC: "+rutaVLC+System.getProperty("line.separator");
		preferencias+="iniciarEmisionAlIniciarPrograma: "+iniciarEmisionAlIniciarPrograma+System.getProperty("line.separator");
		preferencias+="ttl: "+FenlaVik.gestorEmision.ttl+System.getProperty("line.separator");	
		preferencias+="contraseniaTelnet: "+FenlaVik.gestorEmision.contraseniaTelnet+System.getProperty("line.separator");
		preferencias+="exploradorReiniciaRutaDefecto: "+exploradorReiniciaRutaDefecto+System.getProperty("line.separator");
		preferencias+="rutaInicioExplorador: "+rutaInicioExplorador+System.getProperty("line.separator");
		// The list is written through its toString form, which the extension pattern in the reader
		// parses back.
		preferencias+="extensionesFiltradasExplorador: "+extensionesFiltradasExplorador+System.getProperty("line.separator");
		preferencias+="coloresAleatorios: "+coloresAleatorios+System.getProperty("line.separator");
		preferencias+="frecuenciaLimpiezaTablas: "+frecuenciaLimpiezaTablas+System.getProperty("line.separator");
		preferencias+="horaLimpiezaTablas: "+horaLimpiezaTablas+System.getProperty("line.separator");
		
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter("./files/preferencias.txt"));
			bw.write(preferencias);
			bw.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Acts on the flag as last loaded or set; when it is false nothing happens.
	 */
	protected void ejecutarPreferencias(){
		if(iniciarEmisionAlIniciarPrograma){
			FenlaVik.gestorEmision.iniciarEmision();
		}
	}
	
}
