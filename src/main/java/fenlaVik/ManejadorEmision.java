/*
 * Handles the main window's start, stop, update and channel-management buttons by passing each
 * action to the shared emission, session and channel managers reached through FenlaVik. On
 * construction it loads transcoding settings from ./files/configTrans.txt into string fields.
 * Start and stop also toggle the open menu item and repaint the schedule window when it still
 * exists.
 */
package fenlaVik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ManejadorEmision implements SelectionListener{
	
	/**
	 * Settings are read once here; each field keeps "" if the file is missing or lacks its key.
	 */
	public ManejadorEmision() {
		//Lectura del fichero 'files/configTrans.txt'
		leerFicheroTranscodificacion();
	}
	
	//Componentes de la ventana gestionConfig:
	protected Shell configuracionLoop;
		protected Label lExplorarLoop;
		protected Button bExplorarLoop;	
		protected Text tLoopEscogido;
	//Componentes de la ventana configTrans:
	private Shell configuracionTrans;
		private Label lCodecVideo;
		private Combo cCodecVideo;
		private Label lBitrateVideo;
		private Text tBitrateVideo;
		private Label lFPS;
		private Text tFPS;
		private Label lEscalaX;
		private Text tEscalaX;
		private Label lEscalaY;
		private Text tEscalaY;
		private Label separadorVideoAudio;
		private Label lCodecAudio;
		private Combo cCodecAudio;
		private Label lBitrateAudio;
		private Text tBitrateAudio;
		private Label lCanales;
		private Combo cCanales;
		private Label lSamplerate;
		private Text tSamplerate;
	
	/**
	 * Transcoding values are kept as raw strings taken from the settings file.
	 */
	protected String loop = "";
	protected Media mLoop = null;

	protected String codecVideo = "";
	protected String bitrateVideo = "";
	protected String FPS = "";
	protected String escalaX = "";
	protected String escalaY = "";
	protected String codecAudio = "";
	protected String bitrateAudio = "";	
	protected String canalesAudio = "";
	protected String samplerate = "";


	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource().equals(FenlaVik.gui.bIniciar)){
			cambiarIconoActualizar(false);
			// An empty PIDinstanciaVLC is the condition for starting, so a click while one is
			// recorded does nothing beyond resetting the icon; the VLM file is saved before the
			// emission is started.
			if(FenlaVik.gestorEmision.PIDinstanciaVLC.length()==0){
				//Invocar al guardado del fichero VLM.
				FenlaVik.gestorSesion.guardarArchivoVLM();
				FenlaVik.gestorEmision.iniciarEmision();
				//Desactivación del menú
				FenlaVik.gui.miAbrir.setEnabled(false);
				//Reseteo de la vista de ecaleta
				if(!FenlaVik.gui.shell_escaleta.isDisposed()){
					FenlaVik.gui.shell_escaleta.redraw();
				}
			}
		}
		else
			if(e.getSource().equals(FenlaVik.gui.bParar)){
				cambiarIconoActualizar(false);
				// Stopping re-enables the open menu item that starting disabled.
				FenlaVik.gestorEmision.pararEmision();
				//Activación del menú
				FenlaVik.gui.miAbrir.setEnabled(true);
				//Reseteo de la vista de ecaleta
				if(!FenlaVik.gui.shell_escaleta.isDisposed()){
					FenlaVik.gui.shell_escaleta.redraw();
				}
		}
		else
			if(e.getSource().equals(FenlaVik.gui.bActualizar)){
				cambiarIconoActualizar(false);
				FenlaVik.gestorEmision.actualizarEmision();
		}
		else
			if(e.getSource().equals(FenlaVik.gui.bGestionarCanales)){
				FenlaVik.gestorCanales.lanzarVentanaGestorCanales();
		}
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}	
	
	/**
	 * Each line is matched by the first key it contains, and the value is taken from a fixed
	 * offset of the key length plus one, so "codecVideo: h264" yields "h264". The offset assumes
	 * the key starts the line and is followed by one separator character. A later line with the
	 * same key overwrites the earlier value.
	 */
	private void leerFicheroTranscodificacion() {
        try {
        	BufferedReader br = new BufferedReader(new FileReader(new File("./files/configTrans.txt")));
			String linea;
			while ((linea = br.readLine()) != null) {
				if(linea.contains("codecVideo:")){
					codecVideo = linea.substring(12, linea.length());
				}
				else if(linea.contains("bitrateVideo:")){
					bitrateVideo = linea.substring(14, linea.length());
				}
				else if(linea.contains("FPS:")){
					FPS = linea.substring(5, linea.length());
				}
				else if(linea.contains("escalaX:")){
					escalaX = linea.substring(9, linea.length());
				}
				else if(linea.contains("escalaY:")){
					escalaY = linea.substring(9, linea.length());
				}
				else if(linea.contains("codecAudio:")){
					codecAudio = linea.substring(12, linea.length());
				}
				else if(linea.contains("bitrateAudio:")){
					bitrateAudio = linea.substring(14, linea.length());
				}				
				else if(linea.contains("canalesAudio:")){
					canalesAudio = linea.substring(14, linea.length());
				}
				else if(linea.contains("samplerate:")){
					samplerate = linea.substring(12, linea.length());
				}

			}
			br.close();
			
			
        } catch (IOException e) {
        }
    }
	
	/**
	 * alterno selects the alternate update icon; every call in this class passes false, which
	 * restores the normal icon, and a missing icon file is ignored.
	 */
	private void cambiarIconoActualizar(boolean alterno) {
        if (alterno) {
            try { FenlaVik.gui.bActualizar.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/actualizar2.png")));} catch (SWTException e1) {}        	
        }
        else {
            try { FenlaVik.gui.bActualizar.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/actualizar.png")));} catch (SWTException e1) {}        	        	
        }
    }

}
