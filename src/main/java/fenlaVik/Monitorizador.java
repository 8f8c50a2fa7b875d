/*
 * Watches the media player process every half-second and keeps the user interface in step with it.
 * Each pass asks the Windows `tasklist` command whether the stored process id still appears. If it
 * does, the pass refreshes which media each channel is playing and rewrites the channel info text
 * only when that changed. If it does not, the pass stops the emission, resets the controls,
 * empties two VLM files and recomputes the emission state. Every pass then autosaves the session
 * and redraws the timeline. All widget work runs on the SWT display thread through `syncExec` or
 * `asyncExec`.
 */
package fenlaVik;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class Monitorizador extends Thread{


	/**
	 * Read at the top of each loop pass and set by `matarHilo` from another thread; `volatile`
	 * makes that write visible to this thread.
	 */
	private volatile boolean pararHilo=false;	
	/**
	 * Incremented once per loop pass.
	 */
	private int contadorBuclesDibujoLineaTiempo=0;

	private int horasSistema;
	private int minutosSistema;
	private int segundosSistema;
	private int anioSistema;
	private int mesSistema;
	private int diaSistema;

	private Image imgHora=null;
	private GC gc=null;

	/**
	 * Snapshot from the last time the info text was written: the channel count and, in channel
	 * order, each channel's `medioEnEmision`. Each pass compares against it to decide whether to
	 * rewrite the text.
	 */
	int numCanales=0;
	boolean mediosEmisionDiferentes=false;
	ArrayList <String> arrayMediosEnEmision=new ArrayList<String>();

	private long horaFechaSistemaCodificada;

	Calendar cal;
	public Monitorizador(){
	}



	public void run(){
		// The flag is only checked here, so after `matarHilo` the current pass still runs to the
		// end, sleep included.
		while(this.pararHilo==false){

			// An empty PID means no player process is being tracked, so the process check is
			// skipped.
			if(FenlaVik.gestorEmision.PIDinstanciaVLC.length()!=0){

				String[] comandos={"tasklist"};
				String respuesta= FenlaVik.conectorSoftware.conexionConsola(comandos);
				// The spaces around the id stop partial matches: id 12 is not found inside a line
				// holding 4123, because " 12 " needs a space on both sides.
				Pattern patron=Pattern.compile(" "+FenlaVik.gestorEmision.PIDinstanciaVLC+" ");
				Matcher encaja=patron.matcher(respuesta);
				System.out.println("1) Había PID");

				if(encaja.find()){
					System.out.println("2) Está vivoooooo!!");
					// `syncExec` blocks this thread until the UI thread has run the block, so the
					// refresh ends before the autosave below starts.
					FenlaVik.gui.display.syncExec(new Runnable(){
						public void run(){

							FenlaVik.gestorEmision.hallarMediosEnEmision();

							String textoInfoCanales="";
							// For each channel, the first table item whose `Media` id equals the
							// channel's `medioEnEmision` adds its alias and name. Channel 0 named
							// A playing alias x, name y gives "Medio en emisión en canal 0 A:\n---
							// x (y) ---\n\n". With no match, that line is just " ---".
							for(int i=0; i<FenlaVik.gestorCanales.canalArray.size();i++){
								textoInfoCanales+="Medio en emisión en canal "+i+" "+FenlaVik.gestorCanales.canalArray.get(i).nombre+":"+"\n";
								for(int k=0;k<FenlaVik.gui.tablaConfigurados.getItemCount();k++){

									if( ((Media)FenlaVik.gui.tablaConfigurados.getItem(k).getData()).id.equals(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision)){
										textoInfoCanales+="--- "+((Media) FenlaVik.gui.tablaConfigurados.getItem(k).getData()).alias +
												" ("+((Media) FenlaVik.gui.tablaConfigurados.getItem(k).getData()).nombre+")";
										break;
									}
								}
								textoInfoCanales+=" ---\n";
								textoInfoCanales+="\n";

							}

							// Media are compared per index only when the count is unchanged; a
							// count change alone forces a rewrite.
							if(numCanales==FenlaVik.gestorCanales.canalArray.size()){
								for(int i=0;i<numCanales;i++){
									if(arrayMediosEnEmision.get(i).equals(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision)==false){
										mediosEmisionDiferentes=true;
										break;
									}
								}

							}

							// The non-short-circuit `|` evaluates both sides. The text is
							// rewritten only on a change, then the snapshot is rebuilt to match
							// it.
							if(((numCanales!=FenlaVik.gestorCanales.canalArray.size())|(mediosEmisionDiferentes))){
								FenlaVik.gui.tInfoCanales.setText(textoInfoCanales);
								numCanales=FenlaVik.gestorCanales.canalArray.size();
								// Removing the list's own contents empties it before it is
								// refilled in channel order.
								arrayMediosEnEmision.removeAll(arrayMediosEnEmision);

								for(int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++){
									arrayMediosEnEmision.add(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision);

								}

							}
							// Cleared after every check, so a difference counts only for the pass
							// that found it.
							mediosEmisionDiferentes=false;
						}
					});

				

				}else{
					System.out.println("3) Está muertoooooo!!");
					// The id was not in the task list, so the process is treated as ended.
					FenlaVik.gestorEmision.pararEmision();

					// `asyncExec` queues the reset without waiting for it.
					FenlaVik.gui.display.asyncExec(new Runnable(){
						public void run(){
							FenlaVik.gestorEmision.PIDinstanciaVLC="";
							FenlaVik.gui.lLog2.setText("Sin emisión");

							try{
								// If the icon cannot be loaded, the `SWTException` is ignored and
								// the rest of the reset still runs.
								FenlaVik.gui.imgLog2.setImage(new Image(FenlaVik.gui.display, new ImageData("./icons/rojo.png")));
							}catch(SWTException e){}

							FenlaVik.gui.miAbrir.setEnabled(true);

						}
					});

					try{
						// Opening a `FileWriter` without append truncates the file, so writing ""
						// leaves it empty. IO errors are ignored.
						BufferedWriter bw=new BufferedWriter(new FileWriter("./files/autoVLM.txt"));
						bw.write("");
						bw.close();

					}catch(IOException e){

					}
					try{
						BufferedWriter bw=new BufferedWriter(new FileWriter("./files/replicaVLM.txt"));
						bw.write("");
						bw.close();

					}catch(IOException e){


					}


					// Runs on the UI thread and waits for it to finish.
					FenlaVik.gui.display.syncExec(new Runnable(){
						public void run(){
							System.out.println("Paso por redibujado-monitorizador 1");

							FenlaVik.gestorEmision.actualizarEmision();
							System.out.println("Paso por redibujado-monitorizador 2");

							FenlaVik.gestorEmision.pararEmision();

						}
					});



					

				}

				
			}else{

				// With no tracked process, the same text refresh runs without calling
				// `hallarMediosEnEmision`, so it shows the channels' current `medioEnEmision`
				// values.
				FenlaVik.gui.display.syncExec(new Runnable(){
					public void run(){
						String textoInfoCanales="";
						for(int i=0; i<FenlaVik.gestorCanales.canalArray.size();i++){
							textoInfoCanales+="Medio en emisión en canal "+i+" "+FenlaVik.gestorCanales.canalArray.get(i).nombre+":"+"\n";
							for(int k=0;k<FenlaVik.gui.tablaConfigurados.getItemCount();k++){

								if( ((Media)FenlaVik.gui.tablaConfigurados.getItem(k).getData()).id.equals(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision)){
									textoInfoCanales+="--- "+((Media) FenlaVik.gui.tablaConfigurados.getItem(k).getData()).alias +
											" ("+((Media) FenlaVik.gui.tablaConfigurados.getItem(k).getData()).nombre+")";
									break;
								}
							}
							textoInfoCanales+=" ---\n";
							textoInfoCanales+="\n";

						}

						if(numCanales==FenlaVik.gestorCanales.canalArray.size()){
							for(int i=0;i<numCanales;i++){
								if(arrayMediosEnEmision.get(i).equals(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision)==false){
									mediosEmisionDiferentes=true;
									break;
								}
							}

						}

						if(((numCanales!=FenlaVik.gestorCanales.canalArray.size())|(mediosEmisionDiferentes))){
							FenlaVik.gui.tInfoCanales.setText(textoInfoCanales);
							numCanales=FenlaVik.gestorCanales.canalArray.size();
							arrayMediosEnEmision.removeAll(arrayMediosEnEmision);

							for(int i=0;i<FenlaVik.gestorCanales.canalArray.size();i++){
								arrayMediosEnEmision.add(FenlaVik.gestorCanales.canalArray.get(i).medioEnEmision);

							}

						}
						mediosEmisionDiferentes=false;
					}
				});
			}

			//Guardado automático de la sesión en cada vuelta del bucle
			FenlaVik.gui.display.syncExec(new Runnable(){
				public void run(){
					try{
																		
						BufferedWriter bw=null;
						// The file name includes `gui.toString()`, and each pass overwrites that
						// file with the session text. Write failures are ignored.
						bw = new BufferedWriter(new FileWriter("./autoSave/autoSave"+FenlaVik.gui.toString()+".acm"));
						bw.write(FenlaVik.gestorSesion.redaccionGuardado());
						
						bw.close();
					}catch(IOException e){

					}
					// The timeline is drawn only while the running-order shell is still open.
					if(!FenlaVik.gui.shell_escaleta.isDisposed()){
						FenlaVik.gestorDibujo.dibujarLineaTiempoActual();
					}
				}

			});

			// The counter is updated through the static `FenlaVik.monitorizador` reference, not
			// through `this`.
			FenlaVik.monitorizador.contadorBuclesDibujoLineaTiempo++;
			try {
				// Waits 500 ms between passes. An interrupt is only printed and the loop goes on,
				// so only `pararHilo` ends it.
				Thread.currentThread().sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	//detiene el bucle del hilo
	public void matarHilo(){	
		this.pararHilo=true;
	}

	/**
	 * Moves a day/month/year text one day forward when `diaSiguiente` is 1, one day back when it
	 * is -1, and only reformats it for any other value. The day must have at most two digits,
	 * because the month is cut off at the first "/" found from index 3. Non-numeric parts throw
	 * `NumberFormatException`.
	 */
	private String calcularFecha(String fecha, int diaSiguiente){
		String nuevaFecha="";		
		int anio= Integer.parseInt(fecha.substring(fecha.lastIndexOf("/")+1,fecha.length()));
		int mes = Integer.parseInt(fecha.substring(fecha.indexOf("/")+1,fecha.indexOf("/",3)));
		int dia=Integer.parseInt(fecha.substring(0,fecha.indexOf("/")));
		boolean anioBisiesto=false;

		// Gregorian rule: a year divisible by 4 is leap unless it is divisible by 100 and not by
		// 400.
		if(anio%4==0 && (anio%100!=0 || anio%400==0)){
			anioBisiesto=true;
		}

		//calcular cambio de día: cambia mes y por tanto año(por eso, al ser cosas tan cíclicas, mejor calcular todo en este método y luego él lo monta al String)
		if(diaSiguiente==1){
			if(mes==1 && dia<31){
				dia++;
			}else if(mes==1 && dia==31){
				dia=1;
				mes++;
			}else if(mes==2 && dia<28){
				dia++;
			}else if(mes==2 && dia==28){
				if(anioBisiesto){
					dia++;
				}else{
					dia=1;
					mes++;
				}
			}else if(mes==2 && dia==29){
				dia=1;
				mes++;
			}else if(mes==3 && dia<31){
				dia++;
			}else if(mes==3 && dia==31){
				dia=1;
				mes++;
			}else if(mes==4 && dia<30){
				dia++;
			}else if(mes==4 && dia==30){
				dia=1;
				mes++;
			}else if(mes==5 && dia<31){
				dia++;
			}else if(mes==5 && dia==31){
				dia=1;
				mes++;
			}else if(mes==6 && dia<30){
				dia++;
			}else if(mes==6 && dia==30){
				dia=1;
				mes++;
			}else if(mes==7 && dia<31){
				dia++;
			}else if(mes==7 && dia==31){
				dia=1;
				mes++;
			}else if(mes==8 && dia<31){
				dia++;
			}else if(mes==8 && dia==31){
				dia=1;
				mes++;
			}else if(mes==9 && dia<30){
				dia++;
			}else if(mes==9 && dia==30){
				dia=1;
				mes++;
			}else if(mes==10 && dia<31){
				dia++;
			}else if(mes==10 && dia==31){
				dia=1;
				mes++;
			}else if(mes==11 && dia<30){
				dia++;
			}else if(mes==11 && dia==30){
				dia=1;
				mes++;
			}else if(mes==12 && dia<31){
				dia++;
			}else if(mes==12 && dia==31){
				dia=1;
				mes++;
			}
			// Month 13 only comes from 31 December, so "31/12/Y" becomes "01/01/Y+1".
			if(mes>12){
				mes=1;
				anio++;
			}	
		}else if(diaSiguiente==-1){
			if(mes==1 && dia>1){
				dia--;
			}else if(mes==1 && dia==1){
				dia=31;
				mes--;
			}else if(mes==2 && dia>1){
				dia--;
			}else if(mes==2 && dia==1){
				dia=31;
				mes--;
			}else if(mes==3 && dia>1){
				dia--;
			}else if(mes==3 && dia==1){
				if(anioBisiesto){
					dia=29;
					mes--;
				}else{
					dia=28;
					mes--;
				}
			}else if(mes==4 && dia>1){
				dia--;
			}else if(mes==4 && dia==1){
				dia=31;
				mes--;
			}else if(mes==5 && dia>1){
				dia--;
			}else if(mes==5 && dia==1){
				dia=30;
				mes--;
			}else if(mes==6 && dia>1){
				dia--;
			}else if(mes==6 && dia==1){
				dia=31;
				mes--;
			}else if(mes==7 && dia>1){
				dia--;
			}else if(mes==7 && dia==1){
				dia=30;
				mes--;
			}else if(mes==8 && dia>1){
				dia--;
			}else if(mes==8 && dia==1){
				dia=31;
				mes--;
			}else if(mes==9 && dia>1){
				dia--;
			}else if(mes==9 && dia==1){
				dia=31;
				mes--;
			}else if(mes==10 && dia>1){
				dia--;
			}else if(mes==10 && dia==1){
				dia=30;
				mes--;
			}else if(mes==11 && dia>1){
				dia--;
			}else if(mes==11 && dia==1){
				dia=31;
				mes--;
			}else if(mes==12 && dia>1){
				dia--;
			}else if(mes==12 && dia==1){
				dia=30;
				mes--;
			}
			// Month 0 only comes from 1 January, which becomes 31 December of the year before.
			if(mes<1){
				mes=12;
				anio--;
			}
		}


		String dia_string =dia+"";
		String mes_string=mes+"";

		//rellenar con cero a dos cifras
		if(mes<10){
			mes_string ="0"+mes;
		}
		if(dia<10){
			dia_string ="0"+dia;
		}		

		nuevaFecha=dia_string+"/"+mes_string+"/"+anio;
		return nuevaFecha;
	}
}
