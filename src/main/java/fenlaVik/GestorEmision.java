package fenlaVik;

import static fenlaVik.FenlaVik.*;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Encargado de lanzar, parar y mantener la emisión.
 */
public class GestorEmision {

	/**La variable <b>PID</b> es el identificador de proceso con el que se identifica la posible instancia de VLC con la que se pueda efectuar una emisión.*/
	protected String PIDinstanciaVLC = "";
	
	/**<b>instanciasVLCprevias</b> almacena todos los PIDs (identificador de la instancia de VLC) de todas las instancias de VLC funcionando justo antes de poner en marcha una nueva.<br>
	 * <b>instanciasVLCposteriores</b> almacena todos los PIDs (identificador de la instancia de VLC) de todas las instancias de VLC funcionando justo despues de poner en marcha una nueva.<br>
	 * El programa compara ambas listas, y si al final del proceso, la segunda lista tiene un PID que la primera no tenía, habremos encontrado el PID del proceso que ha efectuado VLC para realizar la emisión.*/
	private ArrayList <String> instanciasVLCprevias = new ArrayList<String> ();
	private ArrayList <String> instanciasVLCposteriores = new ArrayList<String> ();
	
	/**Controla el número de puerto de comunicaciones Telnet que se usará para comunicarse con la instancia de VLC.<br>
	 * Iniciamos a 4242, y si el puerto de Telnet está ocupado por cualquier otro proceso, avanzará en uno la variable <b>puertoTelnet</b> hasta que encuentre un puerto libre.*/
	protected int puertoTelnet = 4242;
	
	/**Contraseña para entrar mediante Telnet en VLC.*/
	protected String contraseniaTelnet = "TELNET_PASSWORD";
	
	/**Time To Live para las comunicaciones multicast.*/
	protected String ttl = "12";
	
	
	/**Guarda todos los canales en forma de Array de Strings para poder rellenar la lista del combo del canal de la hoja de escaleta.*/
	String[] string_array_comboEscaleta = null;
	/**En esta cadena guardamos el nombre del canal seleccionado del combo de la hoja de escaleta, de modo que podamos recordarlo al actualizar todo el combo.*/
	String canalSeleccionadoEscaleta = "";
	
	
	/**Lanza VLC en modo Telnet con los argumentos adecuados y se queda a la espera de órdenes.*/
	protected void iniciarEmision () {
		//Incializamos parametros tipicos de la emisión
		instanciasVLCprevias.clear ();
		instanciasVLCposteriores.clear ();
		
		gui.lLog2.setText ("Iniciando emisión...");
		// A missing icon file only loses the image; the status text is still set.
		try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/naranja.png")));} catch (SWTException e) {}
		
		// PIDs taken before launch, so the new VLC shows up as the one PID present only
		// afterwards.
		instanciasVLCprevias = PIDsEnUso (); //Miramos que procesos de VLC hay funcionando antes de la emisión
		
		//Encontramos un puerto libre
		String comando="";
		// Reset on each start, so the search always begins at 4242 again.
		puertoTelnet = 4242;
		comando = conectorSoftware.conexionConsola (new String[] {"netstat", "-an"});
		// The trailing \s keeps ":4242" from matching inside ":42420". Every port found in the
		// netstat output moves the search up by one, so if 4242 and 4243 are busy, 4244 is used.
		Pattern patron = Pattern.compile (":"+puertoTelnet+"\\s");
		Matcher encaja = patron.matcher (comando);
		while (encaja.find()) {
			puertoTelnet++;
			patron = Pattern.compile (":"+puertoTelnet+"\\s");
			encaja = patron.matcher (comando);
		}
		
		//En esta parte preguntamos si el usuario ha especificado la ruta del ejecutable (intf) de VLC, en cuyo caso ejecutamos el VLC en modo Telnet.
		if (gestorPreferencias.rutaVLC.length () != 0) {
			try {
				Runtime.getRuntime().exec (new String[] {gestorPreferencias.rutaVLC, "--intf", "telnet", "--telnet-port", ""+puertoTelnet, "--telnet-password", contraseniaTelnet});
				// The 500 ms pause gives the new process time to appear in tasklist before the
				// second snapshot.
				esperarTiempo (500);
				instanciasVLCposteriores = PIDsEnUso ();
				// Returns "" when no new vlc.exe PID was found, which is then shown as no
				// emission.
				PIDinstanciaVLC = hallarPID (instanciasVLCprevias, instanciasVLCposteriores);
				if (PIDinstanciaVLC.length() != 0) {
					// Loads the saved configuration into the new VLC and then writes it to
					// replicaVLM.txt. The status turns green only if the telnet reply lacks
					// "no_telnet_interface".
					String respuestaTelnet = conectorSoftware.conexionTelnet ("load ./files/autoVLM.txt");
					conectorSoftware.conexionTelnet ("save ./files/replicaVLM.txt");
					if (!respuestaTelnet.contains("no_telnet_interface")) {
						gui.lLog2.setText ("Emitiendo");
						try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/verde.png")));} catch (SWTException e) {}
					}
				} else {
					gui.lLog2.setText ("Sin emisión");
					try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/rojo.png")));} catch (SWTException e) {}
				}
			} catch (IOException e) {iniciarEmisionRutasPorDefecto ();}
		} else {
			//No se ha configurado la ruta del ejecutable, así que se busca VLC en las ubicaciones por defecto.
			iniciarEmisionRutasPorDefecto ();
		}
	}
	
	/**Lanza VLC en modo Telnet con los argumentos adecuados y se queda a la espera de órdenes.*/
	protected void iniciarEmisionRutasPorDefecto () {
		//Incializamos parametros tipicos de la emisión
		instanciasVLCprevias.clear ();
		instanciasVLCposteriores.clear ();
		instanciasVLCprevias = PIDsEnUso (); //Miramos que procesos de VLC hay funcionando antes de la emisión
		
		// The drive letter is left out here. The loop adds a quote and one letter A to Z in front,
		// so "C" gives "\"C:\\Program Files\\...\"".
		String comando = ":\\Program Files\\VideoLAN\\vlc\\vlc.exe\" --intf telnet --telnet-port "+puertoTelnet+" --telnet-password "+contraseniaTelnet; //Se concatenará con <c> + <comando>
		String comando2 = ":\\Program Files (x86)\\VideoLAN\\VLC\\vlc.exe\" --intf telnet --telnet-port "+puertoTelnet+" --telnet-password "+contraseniaTelnet;
		String comandoCompleto = "";
		// Uses the puertoTelnet set by the latest iniciarEmision. Any exec that does not throw
		// ends the loop, whether or not a PID is then found.
		for (char c='A'; c<='Z'; c++) {
			comandoCompleto = "\""+c+comando;
			System.out.println ("Comando completo: "+comandoCompleto);
			try {
				Runtime.getRuntime().exec (comandoCompleto);
				esperarTiempo (500);
				instanciasVLCposteriores = PIDsEnUso ();
				PIDinstanciaVLC = hallarPID (instanciasVLCprevias, instanciasVLCposteriores);
				if (PIDinstanciaVLC.length() != 0) {
					String respuestaTelnet = conectorSoftware.conexionTelnet ("load ./files/autoVLM.txt");
					conectorSoftware.conexionTelnet ("save ./files/replicaVLM.txt");
					if (!respuestaTelnet.contains("no_telnet_interface")) {
						gui.lLog2.setText ("Emitiendo");
						try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/verde.png")));} catch (SWTException e) {}
						break;
					} else {
						break;
					}
				} else {
					gui.lLog2.setText ("Sin emisión");
					try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/rojo.png")));} catch (SWTException e) {}
					break;
				}
			} catch (IOException e) {
				// When the 64-bit path fails to launch on this drive, the x86 path is tried before
				// moving on to the next letter.
				comandoCompleto = "\""+c+comando2;
				try {
					Runtime.getRuntime().exec (comandoCompleto);
					esperarTiempo (500);
					instanciasVLCposteriores = PIDsEnUso ();
					PIDinstanciaVLC = hallarPID (instanciasVLCprevias, instanciasVLCposteriores);
					if (PIDinstanciaVLC.length() != 0) {
						String respuestaTelnet = conectorSoftware.conexionTelnet ("load ./files/autoVLM.txt");
						conectorSoftware.conexionTelnet ("save ./files/replicaVLM.txt");
						if (!respuestaTelnet.contains("no_telnet_interface")) {
							gui.lLog2.setText ("Emitiendo");
							try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/verde.png")));} catch (SWTException e1) {}
							break;
						} else {
							break;
						}
					} else {
						gui.lLog2.setText ("Sin emisión");
						try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/rojo.png")));} catch (SWTException e1) {}
						break;
					}
				} catch (IOException e1) {
					// The warning appears only after both paths have failed on every letter up to
					// Z.
					if (c=='Z') {
						final Shell ventanaAviso = new Shell (gui.shell_1, SWT.CLOSE|SWT.APPLICATION_MODAL);
						ventanaAviso.setLocation (gui.shell_1.getLocation().x+100, gui.shell_1.getLocation().y+70);
						try {ventanaAviso.setImage(new Image (gui.display, new ImageData ("./icons/advertencia.png")));} catch (SWTException e2) {}
						ventanaAviso.setSize (500, 230);
						ventanaAviso.setLayout (new GridLayout (1, false));
						gui.lLog2.setText ("Sin emisión");
						try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/rojo.png")));} catch (SWTException e2) {}
						Label lAviso = new Label (ventanaAviso, SWT.NONE);
						lAviso.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, true, 1, 1));
						lAviso.setText ("No se ha hallado el software VLC.\nPruebe a introducir la ruta del software en el menú de preferencias.");
						ventanaAviso.open();
					}
				}
			}
		}
	}
	
	/**Actualiza las tabla de medios configurados con los medios que realmente están en emisión ahora mismo.<br>
	 * Para ello previamente quita de la emisión (borrándolos) los medios configurados que no se están emitiendo y a continuación vuelve a cargar el archivo de configuración de la emisión.*/
	protected void actualizarEmision () {
		
		if (hallarMediosEnEmision ()) { //Es falso solo si VLC no ha dado una respuesta válida por Telnet
			gestorSesion.guardarArchivoVLM ();
			//En esta parte comprobamos entre todos los Medios de la tabla de medios configurados cuáles de ellos están en emisión para desconfigurarlos/borrarlos si no lo están
			if (gestorEmision.PIDinstanciaVLC.length() != 0) {
				for (int i=0; i<gui.tablaConfigurados.getItemCount(); i++) { //Dentro de este bucle se comprueba todo lo que es necesario hacer con cada Media de la tabla de medios configurados
					Media medio = (Media)gui.tablaConfigurados.getItem(i).getData();
					
					boolean medioEnEmision = false;
					Canal channel = null;
					for (int m=0; m<gestorCanales.canalArray.size(); m++) { //Buscamos en cada Canal de la emisión si está en emisión el Media que estamos actualmente buscando
						channel = gestorCanales.canalArray.get (m);
						// No break here, so every channel is scanned. The medium is kept if any
						// channel plays it.
						if (channel.medioEnEmision.equals(medio.id)) {
							medioEnEmision = true;
						}
					}
					if (!medioEnEmision) { //Si no se ha encontrado, se borran de VLC el medio y sus programaciones
						try {
							// Removes the media and both of its schedules, named "sche" and
							// "sche2" followed by the media id.
							conectorSoftware.conexionTelnet ("del "+medio.id);
							conectorSoftware.conexionTelnet ("del sche"+medio.id);
							conectorSoftware.conexionTelnet ("del sche2"+medio.id);
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
				//En esta parte recogemos la información detallada para cada Media y la hacemos efectiva en la emisión mediante Telnet.
				try {conectorSoftware.conexionTelnet ("load ./files/autoVLM.txt");} catch (IOException ioe) {ioe.printStackTrace();}
				//Ahora guardamos en "replicaVLM.txt" cualquier cambio producido en el archivo
				try {conectorSoftware.conexionTelnet ("save ./files/replicaVLM.txt");} catch (IOException ioe) {ioe.printStackTrace();}
			}
		}
		//En esta parte comprobamos entre todos los Medios de la tabla de medios configurados cuáles de ellos es necesario borrar (tiempo agotado o sin canales de emisión)
		GregorianCalendar cal = new GregorianCalendar ();
		int horasSistema = cal.get(GregorianCalendar.HOUR_OF_DAY);
		int minutosSistema = cal.get(GregorianCalendar.MINUTE);
		int segundosSistema = cal.get(GregorianCalendar.SECOND);
		int anioSistema = cal.get(GregorianCalendar.YEAR);
		int mesSistema = cal.get(GregorianCalendar.MONTH)+1; //Añadimos +1 porque los meses van de 0 a 11
		int diaSistema = cal.get(GregorianCalendar.DAY_OF_MONTH);
		// Encodes the current time as one orderable number: months count as 31 days and years as
		// 400 such months, so later times always give larger values. For example, month 3, day 5,
		// 10:20:30 gives 8035200 + 432000 + 36000 + 1200 + 30 = 8504430, plus 1071360000 per year.
		// The 3600L keeps the year product in long arithmetic, where int would overflow.
		long fechaHoraCod = anioSistema*3600L*24*31*400 + mesSistema*3600*24*31 + diaSistema*3600*24 + horasSistema*3600 + minutosSistema*60 + segundosSistema;
		
		Media medio = null;
		int numElementos = gui.tablaConfigurados.getItemCount(); //Tamaño actual de la tabla de archivos configurados
		for (int i=0; i<numElementos; i++) { //Dentro de este bucle se comprueba cuándo es necesario borrar un Media de la tabla de medios configurados
			medio = (Media)gui.tablaConfigurados.getItem(i).getData();
			// The comparison only orders correctly if fechaHoraFinalCod is built with the same
			// encoding.
			if (medio.fechaHoraFinalCod<fechaHoraCod) {
				//En esta parte le decimos a VLC que quite los archivos multicast de la emisión, y que guarde el resto en el archivo de configuración de la emisión "replicaVLM.txt"
				if (gestorEmision.PIDinstanciaVLC.length() != 0) {
					try {conectorSoftware.conexionTelnet ("del "+medio.id);conectorSoftware.conexionTelnet ("del sche"+medio.id);conectorSoftware.conexionTelnet ("del sche2"+medio.id);} catch (IOException e) {e.printStackTrace();}
					//Ahora guardamos en "replicaVLM.txt" cualquier cambio producido en el archivo
					try {conectorSoftware.conexionTelnet ("save ./files/replicaVLM.txt");} catch (IOException e) {e.printStackTrace();}
				}
				Media medioBorrado = (Media)gui.tablaConfigurados.getItem(i).getData ();
				medioBorrado.borrarRecursosGraficos ();
				gui.tablaConfigurados.getItem(i).dispose();
				// Disposing an item shifts the later rows down one place. Lowering both the bound
				// and i rechecks the same index.
				numElementos--;
				i--;
			} else if (medio.canalesEmision.size()==0) {
				Media medioBorrado = (Media)gui.tablaConfigurados.getItem(i).getData ();
				medioBorrado.borrarRecursosGraficos ();
				gui.tablaConfigurados.getItem(i).dispose();
				numElementos--;
				i--;
			}
		}
		
		//Actualizamos el combo con los canales emitidos en la hoja de escaleta
		if (!gui.shell_escaleta.isDisposed()) {
			// The selected text is kept and restored, because setItems clears the combo's
			// selection.
			canalSeleccionadoEscaleta = gui.comboCanalEscaleta.getText ();
			string_array_comboEscaleta = new String[gestorCanales.canalArray.size()];
			for (int i=0; i<gestorCanales.canalArray.size(); i++) {
				string_array_comboEscaleta[i] = gestorCanales.canalArray.get(i).nombre;
			}
			gui.comboCanalEscaleta.setItems (string_array_comboEscaleta);
			gui.comboCanalEscaleta.setText (canalSeleccionadoEscaleta);
		}
		
		if (!gui.shell_escaleta.isDisposed()) {
			gui.shell_escaleta.redraw();
		}
		
		if (!gui.shell_listado.isDisposed()) {
			manejadorHerramientas.actualizarTablaListadoDesdeBotonActualizar ();
		}
	}
	
	/**Para la emisión desde el programa de gestión.*/
	protected void pararEmision () {
		// /F forces VLC to close without waiting for it.
		String[] comandos = {"taskkill", "/PID", PIDinstanciaVLC, "/F"};
		conectorSoftware.conexionConsola (comandos);
		//Borramos el PID y la información de los canales para reflejar que no está en emisión
		PIDinstanciaVLC = "";
		try {gui.lLog2.setText ("Sin emisión");} catch (SWTException e) {}
		try {gui.imgLog2.setImage(new Image (gui.display, new ImageData ("./icons/rojo.png")));} catch (SWTException e) {}
		//Vaciamos el archivo autoVLM.txt, que guarda la configuración de los medios multicast de sucesivos arranques de VLC
		try {
			// Opening FileWriter without append truncates the file to empty.
			BufferedWriter bw = new BufferedWriter (new FileWriter ("./files/autoVLM.txt"));bw.write ("");bw.close();
		} catch (IOException e) {}
		
		//Vaciamos el archivo replicaVLM.txt, que guarda la configuración de los medios en el último arranque de VLC
		try {
			BufferedWriter bw = new BufferedWriter (new FileWriter ("./files/replicaVLM.txt"));bw.write ("");bw.close();
		} catch (IOException e) {}
		
		Canal canal = null;
		for (int i=0; i<gestorCanales.canalArray.size(); i++) {
			canal = gestorCanales.canalArray.get (i);
			// Cleared so that no channel still shows media from the stopped instance.
			canal.medioEnEmision = "";
		}
	}
	
	
	
	/**Pausa la ejecución del programa.
	 * @param ms Tiempo que espera el sistema en milisegundos.*/
	public void esperarTiempo (long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**Encuentra que PIDs de VLC hay en uso en el sistema con la herramienta "tasklist".*/
	protected ArrayList <String> PIDsEnUso () {
		ArrayList <String> instanciasVLCarray = new ArrayList <String> ();
		String [] comandos = {"tasklist"};
		String respuesta = conectorSoftware.conexionConsola (comandos);
		Pattern patron = Pattern.compile ("vlc.exe");
		Matcher encaja =patron.matcher (respuesta);
		int index;
		while (encaja.find()) { //Me devuelve una ArrayList con los PID de los procesos de VLC encontrados
			index = encaja.start();
			// Non-digits act as delimiters, so the first number after the image name is read. In
			// tasklist that number is the PID column, as in "vlc.exe   1234 Console" giving 1234.
			Scanner in = new Scanner (respuesta.substring(index, respuesta.length())).useDelimiter ("[^0-9]+");
			int pid = in.nextInt();
			instanciasVLCarray.add (""+pid);
		}
		return instanciasVLCarray;
	}
	
	/**PID es el PID de la nueva instancia abierta de VLC que queremos para poder matar el proceso posteriormente.*/
	protected String hallarPID (ArrayList <String> fuente, ArrayList <String> diferencia) {
		// Returns the first PID in the later list that the earlier one lacks, and "" when there is
		// none.
		for (int i=0; i<diferencia.size(); i++) {
			if (!fuente.contains(diferencia.get(i))) {
				return diferencia.get(i);
			}
		}
		return "";
	}
	
	/**Consulta a VLC por Telnet qué medios están en emisión y lo anota en cada canal.
	 * @return Es false si VLC no ha dado una respuesta válida tras 100 intentos.*/
	protected Boolean hallarMediosEnEmision () {
		if (gestorEmision.PIDinstanciaVLC.length() != 0) {
			String respuestaTelnet = ""; int contadorSeguridad = 0;
			// Asks "show" again until the reply reaches 20 characters. Shorter replies are treated
			// as leftover telnet output.
			do { //La longitud de 20 es mero resto de salida de telnet, por eso, lo usamos como referencia
				try {respuestaTelnet = conectorSoftware.conexionTelnet ("show");} catch (IOException e) {e.printStackTrace();}
				contadorSeguridad++;
				// Gives up once the counter passes 100, and then false tells actualizarEmision to
				// skip the VLC resync.
				if (contadorSeguridad>100) {return false;}
			} while (respuestaTelnet.length()<20);
			//Pasamos a buscar los medios de la emisión y ver a que canal pertenece la salida de cada uno.
			for (int i=0; i<gestorCanales.canalArray.size(); i++) {
				// Clearing first leaves channels with no playing media at "", which
				// actualizarEmision reads as "not in emission".
				gestorCanales.canalArray.get (i).medioEnEmision = ""; //Limpiamos el campo de medio en emisión, y lo rellenaremos ahora
			}
			Pattern patron = Pattern.compile ("state : playing"); //Significa que este medio está en emisión
			Matcher encaja = patron.matcher (respuestaTelnet);
			while (encaja.find()) { //Entre los "enew" y ":" está el nombre del Media. Entre "state : playing" y "output" encontramos el IP del grupo. Entre "output" y "inputs" encontramos el puerto
				int index = encaja.end();
				String subRespuesta = "";
				// The window before each "state : playing" is 540 characters plus 200 per channel,
				// so with 3 channels it is 1140. The loop shrinks it to index when the match lies
				// closer to the start, so substring never gets a negative start.
				int restaCaracteres = 540+gestorCanales.canalArray.size()*200;
				while (index-restaCaracteres<0) {
					restaCaracteres--; //No pueden aparecer valores negativos
				}
				subRespuesta = respuestaTelnet.substring (index-restaCaracteres, index); //Subcadena de como máximo 540+numCanales*200 caracteres
				//Ahora probaremos si el campo "input" y "output" están presentes en la subcadena encontrada
				int indexInputs = 0;
				int indexOutput = 0;
				Pattern patron2 = Pattern.compile ("inputs");
				Matcher encaja2 = patron2.matcher (subRespuesta);
				if (encaja2.find()) { //Es decir, si ha encontrado la palabra "inputs"
					indexInputs = encaja2.end();
				}
				patron2 = Pattern.compile ("output : ");
				encaja2 = patron2.matcher (subRespuesta);
				if (encaja2.find()) { //Es decir, si ha encontrado la palabra "output"
					indexOutput = encaja2.end();
				}
				// Both markers must be found. A value of 0 means the word was absent.
				if (indexInputs!=0 & indexOutput!=0) {
					Pattern patronMedio = Pattern.compile ("fenlaVik\\.Media@\\w+"); //El punto es un metacaracter, por lo que lleva delante la contrabarra escapadora, que a su vez hay que escapar con otra contrabarra
					Matcher encajaMedio = patronMedio.matcher (subRespuesta);
					while (encajaMedio.find()) {
						int indexAuxMedio = encajaMedio.end();
						// Cuts from the end of this media name up to the "state : playing" that
						// closes the window. The closing match is always there because
						// subRespuesta ends with it.
						String subSubRespuesta = subRespuesta.substring (indexAuxMedio, subRespuesta.indexOf("state : playing", indexAuxMedio));
						// A second media name inside the cut means this name belongs to an earlier
						// block, not to the one that is playing.
						if (!subSubRespuesta.contains("fenlaVik.")) { //Si entre "fenlaVik.Media@id" y "state : playing" aparece otro medio, este encaje no es el del medio en emisión y se pasa al siguiente
							String ficheroEnEmision = encajaMedio.group(); //Coincide con el grupo de caracteres encontrado por el "matcher" si éste coincide con el patrón
							// Ports are read as digits followed by "/". The slash is then removed,
							// so "1234/" gives "1234".
							patron2 = Pattern.compile ("\\d+/"); //Creamos un patrón que nos servirá abreviar la búsqueda del puerto y que nos proporciona una referencia para después acortar la cadena,de modo que una adelante la búsqueda de la IP
							encaja2 = patron2.matcher (subSubRespuesta);
							Pattern patronIP = null; Matcher encajaIP = null;
							int indicePuerto=0;
							String puerto = ""; String IP="";
							while (encaja2.find()) { //Buscamos en cada Medio que está en emisión cuál es el puerto y la IP
								indicePuerto = encaja2.end();
								puerto = encaja2.group();
								puerto = puerto.substring (0, puerto.length()-1);
								patronIP = Pattern.compile ("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"); //Creamos un patrón para buscar la IP en un trozo de cadena antes del puerto
								// The IP is searched for only in the 30 characters that end at the
								// port. With no IPv4 there, the output counts as unicast and is
								// matched against channels stored with "localhost".
								encajaIP = patronIP.matcher (subSubRespuesta.substring(indicePuerto-30, indicePuerto));
								if (encajaIP.find()) {
									IP = encajaIP.group();
								} else {
									IP = "localhost"; //Significa que la emisión es de tipo unicast, y en ese caso no hay IP del grupo
								}
								Canal canal = null;
								for (int i=0; i<gestorCanales.canalArray.size(); i++) {
									canal = gestorCanales.canalArray.get (i);
									// A channel matches on both port and IP, and only the first
									// matching channel gets the media.
									if (canal.puerto.equals(puerto)&canal.ip.equals(IP)) {
										canal.medioEnEmision = ficheroEnEmision;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	/**Comprueba si el medio especificado está en emisión en alguno de los canales.
	  @param medio Media que buscaremos.
	  @return Es true si está en emisión y false si no lo está.*/
	protected boolean comprobarSiMedioEnEmision (Media medio) {
		boolean medioEnEmision = false;
		for (int i=0; i<gestorCanales.canalArray.size(); i++) {
			if (gestorCanales.canalArray.get(i).medioEnEmision.equals(medio.id)) {
				medioEnEmision = true;
				break;
			}
		}
		return medioEnEmision;
	}
}
