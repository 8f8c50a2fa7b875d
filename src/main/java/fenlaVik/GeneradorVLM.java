/*
 * Builds the text of VLM command scripts from the configured media and channels: a broadcast
 * script for media shown in the GUI table that are not already on air, and a VoD script for the
 * media held in GestorVoD. For each medium it writes a new/setup block whose output chain has one
 * stream entry per active channel, with channel settings looked up by name in
 * FenlaVik.gestorCanales and the TTL read from FenlaVik.gestorEmision. Each block ends with
 * schedule entries that start and stop the medium, with dates reformatted by transformadorFecha.
 */
package fenlaVik;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneradorVLM {
	
	boolean loopActivo = false;
	
	/**
	 * Starts from an empty script, so the result holds only the broadcast entries built by
	 * generarVLM.
	 */
	protected String generarCodigoVLM(){
		
		String codigoVLM = "";		
		codigoVLM = generarVLM(codigoVLM);

	    return codigoVLM;
	}
	
	/**
	 * Appends to the given text and returns it; each row of the configured-media table carries its
	 * Media object as item data.
	 */
	protected String generarVLM(String codigoVLM) {
		
		boolean masDeUnCanal;
		
		Canal canalConMedioEnEmision = null;
		boolean medioEnEmision = false;
		 	    
		//Escribimos en el buffer de vlm de emision los datos de cada medio
		for(int i=0; i<FenlaVik.gui.tablaConfigurados.getItemCount(); i++){

			Media medio = (Media) FenlaVik.gui.tablaConfigurados.getItem(i).getData();
			
			// Reset for each medium; the inner loop marks it on air when any channel's
			// medioEnEmision equals its id, and such media get no commands here.
			medioEnEmision = false;
    		for(int m=0; m<FenlaVik.gestorCanales.canalArray.size(); m++){
    			canalConMedioEnEmision = FenlaVik.gestorCanales.canalArray.get(m);
    			if(canalConMedioEnEmision.medioEnEmision.equals(medio.id)){
    				medioEnEmision = true;
    			}
    		}
    		
    		if(medioEnEmision == false){

				codigoVLM += "new "+ medio.id +" broadcast enabled"+"\n";		
				codigoVLM += "setup "+ medio.id +" input "+ "\""+medio.ruta+medio.nombre+"\""+"\n";
				// The output line is left open here; the channel chain is appended next and the
				// newline is added after the channel loop.
				codigoVLM += "setup "+ medio.id +" output "+"#";

				//Comprobamos que nos encontramos con un medio al que se le ha asignado mas de un canal
				masDeUnCanal = (medio.canalesEmision.size() > 1)? true : false;
				if(masDeUnCanal)
					codigoVLM += "duplicate{";
				else
					codigoVLM += "";

				//Dependiendo del medio, le asignamos uno o mas canales, y cada uno con su configuración
				for(int k=0; k<medio.canalesEmision.size(); k++){	
					
					//Buscamos la configuración del canal
					String canalABuscar = medio.canalesEmision.get(k);	
					// If several channels share the searched name, the last one in the list is the
					// one used.
					Canal canal = null;
					//Chequeamos los cannles disponibles
					for(int n=0; n<FenlaVik.gestorCanales.canalArray.size(); n++){
						if((FenlaVik.gestorCanales.canalArray.get(n).nombre).equals(canalABuscar))
							canal = FenlaVik.gestorCanales.canalArray.get(n);
					}	

						//Nos aseguramos de que el canal está activado
						if(canal.activadoCanal){
							
							// Entries after the first are comma separated, but not right after
							// "duplicate{". With channels A (disabled), B and C, A writes nothing,
							// B at k=1 sees the text ending in "{" and adds no comma, and C at k=2
							// adds one.
							if(k>0 & !codigoVLM.endsWith("{")) //no tras "duplicate{" si el primer canal está desactivado
								codigoVLM += ",";
						
							if(masDeUnCanal)
								codigoVLM += "dst=";
						
							//Especificamos el transcoding
							String transcoding = "";
							// The transcode block ends in ":" so the protocol module that follows
							// chains onto it; inside duplicate the whole dst value is quoted, and
							// the quote is closed after the protocol.
							if(canal.activadoTrans){
								if(masDeUnCanal)
									transcoding += "\"";
							
								transcoding += "transcode{";
							
								transcoding += "vcodec="+canal.codecVideo+",";
								transcoding += "vb="+canal.bitrateVideo+",";
								transcoding += "fps="+canal.FPS+",";
								transcoding += "width="+canal.escalaX+",";
								transcoding += "height="+canal.escalaY+",";
								transcoding += "vfilter=canvas{width="+canal.escalaX+",height="+canal.escalaY+",aspect="+canal.relacionAspecto+"},";
								transcoding += "acodec="+canal.codecAudio+",";
								transcoding += "ab="+canal.bitrateAudio+",";
								transcoding += "channels="+canal.canalesAudio+",";
								transcoding += "samplerate="+canal.samplerate+",";
								transcoding += "soverlay}:";
							}
						
							codigoVLM += transcoding;
							
							//Y añadimos el canal o canales con las configuraciones seleccionadas
							if(canal.protocolo.equals("HTTP"))
								codigoVLM += "http{ttl="+FenlaVik.gestorEmision.ttl+",mux="
												+canal.encapsulacion+",dst="+":"+canal.puerto+"/"+canal.extension+"}";
							else if(canal.protocolo.equals("UDP"))
								codigoVLM += "udp{ttl="+FenlaVik.gestorEmision.ttl+",sap,name="+"'"+canal.nombre+"'"+",mux="
												+canal.encapsulacion+",dst="+canal.ip+":"+canal.puerto+"/"+canal.extension+"}";
							else if(canal.protocolo.equals("RTSP"))
								codigoVLM += "rtp{ttl="+FenlaVik.gestorEmision.ttl+",mux="+""+canal.encapsulacion+","
												+ "sdp="+"rtsp://:"+canal.puerto+"/"+canal.extension+"}";
							else if(canal.protocolo.equals("RTP"))
								codigoVLM += "rtp{ttl="+FenlaVik.gestorEmision.ttl+",sdp="+"sap://,name="+"'"+canal.nombre+"'"+",mux="+""+canal.encapsulacion+","
												+"dst="+canal.ip+","+"port="+canal.puerto+"/"+canal.extension+"}";
						
							// == binds tighter than &, so this reads activadoTrans & (masDeUnCanal
							// == true) and closes the quote opened above only when both held.
							if(canal.activadoTrans&masDeUnCanal==true)
								codigoVLM += "\"";	
						}						 						
				}

				// Closes the duplicate brace and ends the output line in both cases.
				if(masDeUnCanal)
					codigoVLM += "}\n";
				else
					codigoVLM += "\n";	
				
				GregorianCalendar cal = new GregorianCalendar();
				
				int horasSistema = cal.get(Calendar.HOUR_OF_DAY);	
				int minutosSistema = cal.get(Calendar.MINUTE);
				int segundosSistema = cal.get(Calendar.SECOND);
				int anioSistema = cal.get(Calendar.YEAR);
				int mesSistema = (cal.get(Calendar.MONTH)+1);
				int diaSistema = cal.get(Calendar.DAY_OF_MONTH);
				
				// Packs the current clock into one comparable number: a month weighs 31 days, a
				// day 86400 and an hour 3600. For example, 10:05:30 contributes 10*3600 + 5*60 +
				// 30 = 36330. The L forces long arithmetic for the year term, and the other terms
				// stay within int.
				long fechaHoraCod = (anioSistema*3600L*24*31*400)
									+(mesSistema*3600*24*31)
									+(diaSistema*3600*24)
									+(horasSistema*3600)
									+(minutosSistema*60)
									+segundosSistema;
				
				int porcentaje=0;
				
				// When now falls in [start, end) of the medium, it is started at once and moved to
				// its elapsed share; otherwise both a start and a stop schedule are written.
				if(medio.fechaHoraInicioCod<=fechaHoraCod & medio.fechaHoraFinalCod>fechaHoraCod){
					
					// Integer percentage of elapsed time; with start 1000, end 4600 and now 1900
					// it gives 100*900/3600 = 25. The divisor is positive because end > now >=
					// start.
					porcentaje = (int) (((100*(fechaHoraCod-medio.fechaHoraInicioCod))/(medio.fechaHoraFinalCod-medio.fechaHoraInicioCod)));
					
					codigoVLM += "control "+ medio.id +" play"+"\n";
					codigoVLM += "control "+ medio.id +" seek "+ porcentaje +"\n";
					
					codigoVLM += "new sche2"+medio.id+" schedule enabled"+"\n";
					// Only the stop schedule is needed because the start moment has already
					// passed.
					codigoVLM += "setup sche2"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaFinal+"\n";
					codigoVLM += "setup sche2"+medio.id+" append control "+medio.id+" stop"+"\n\n\n";					
				
				}else{
					// The start schedule uses the "sche" prefix and the stop schedule "sche2", so
					// both names stay distinct for the same medium id.
					codigoVLM += "new sche"+medio.id+" schedule enabled"+"\n";
					codigoVLM += "setup sche"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaInicio+"\n";
					codigoVLM += "setup sche"+medio.id+" append control "+medio.id+" play"+"\n";

					codigoVLM += "new sche2"+medio.id+" schedule enabled"+"\n";
					codigoVLM += "setup sche2"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaFinal+"\n";
					codigoVLM += "setup sche2"+medio.id+" append control "+medio.id+" stop"+"\n\n\n";
				}
			}
		}
        return codigoVLM;
	}
	
	/**
	 * Same construction as generarVLM, but over GestorVoD.arrayVoD. Media are declared as vod
	 * instead of broadcast, none are skipped for being on air, and SAP names are wrapped in double
	 * rather than single quotes.
	 */
	protected String generarFicheroVLMVoD() {
		
		String codigoVLM = "";		
		boolean medioEnEmision = false;
		boolean masDeUnCanal;		
		
		for(int i=0; i<GestorVoD.arrayVoD.size(); i++){
			Media medio = GestorVoD.arrayVoD.get(i);
		
			codigoVLM += "new "+ medio.id +" vod enabled"+"\n";		
			codigoVLM += "setup "+ medio.id +" input "+ "\""+medio.ruta+medio.nombre+"\""+"\n";
			codigoVLM += "setup "+ medio.id +" output "+"#";

			//Comprobamos que nos encontramos con un medio al que se le ha asignado mas de un canal
			masDeUnCanal = (medio.canalesEmision.size() > 1)? true : false;
			// A medium with one channel gets its single entry directly after "#", with no
			// duplicate wrapper and no dst= prefix.
			if(masDeUnCanal)
				codigoVLM += "duplicate{";
			else
				codigoVLM += "";

			//Dependiendo del medio, le asignamos uno o mas canales, y cada uno con su configuración
			for(int k=0; k<medio.canalesEmision.size(); k++){	
				
				//Buscamos la configuración del canal
				String canalABuscar = medio.canalesEmision.get(k);	
				Canal canal = null;
				//Chequeamos los cannles disponibles
				for(int n=0; n<FenlaVik.gestorCanales.canalArray.size(); n++){
					if((FenlaVik.gestorCanales.canalArray.get(n).nombre).equals(canalABuscar))
						canal = FenlaVik.gestorCanales.canalArray.get(n);
				}	

					//Nos aseguramos de que el canal está activado
					if(canal.activadoCanal){
						
						// Same comma rule as the broadcast chain, so a disabled first channel
						// leaves no comma after "duplicate{".
						if(k>0 & !codigoVLM.endsWith("{")) //no tras "duplicate{" si el primer canal está desactivado
							codigoVLM += ",";
					
						if(masDeUnCanal)
							codigoVLM += "dst=";
					
						//Especificamos el transcoding
						String transcoding = "";
						if(canal.activadoTrans){
							if(masDeUnCanal)
								transcoding += "\"";
						
							transcoding += "transcode{";
						
							transcoding += "vcodec="+canal.codecVideo+",";
							transcoding += "vb="+canal.bitrateVideo+",";
							transcoding += "fps="+canal.FPS+",";
							transcoding += "width="+canal.escalaX+",";
							transcoding += "height="+canal.escalaY+",";
							transcoding += "vfilter=canvas{width="+canal.escalaX+",height="+canal.escalaY+",aspect="+canal.relacionAspecto+"},";
							transcoding += "acodec="+canal.codecAudio+",";
							transcoding += "ab="+canal.bitrateAudio+",";
							transcoding += "channels="+canal.canalesAudio+",";
							transcoding += "samplerate="+canal.samplerate+",";
							transcoding += "soverlay}:";
						}
					
						codigoVLM += transcoding;
						
						//Y añadimos el canal o canales con las configuraciones seleccionadas
						if(canal.protocolo.equals("HTTP"))
							codigoVLM += "http{ttl="+FenlaVik.gestorEmision.ttl+",mux="
											+canal.encapsulacion+",dst="+":"+canal.puerto+"/"+canal.extension+"}";
						else if(canal.protocolo.equals("UDP"))
							codigoVLM += "udp{ttl="+FenlaVik.gestorEmision.ttl+",sap,name="+"\""+canal.nombre+"\""+",mux="
											+canal.encapsulacion+",dst="+canal.ip+":"+canal.puerto+"/"+canal.extension+"}";
						else if(canal.protocolo.equals("RTSP"))
							codigoVLM += "rtp{ttl="+FenlaVik.gestorEmision.ttl+",mux="+""+canal.encapsulacion+","
											+ "sdp="+"rtsp://:"+canal.puerto+"/"+canal.extension+"}";
						else if(canal.protocolo.equals("RTP"))
							codigoVLM += "rtp{ttl="+FenlaVik.gestorEmision.ttl+",sdp="+"sap://,name="+"\""+canal.nombre+"\""+",mux="+""+canal.encapsulacion+","
											+"dst="+canal.ip+","+"port="+canal.puerto+"/"+canal.extension+"}";
					
						// Closes the quote only when this channel opened one, that is, when it
						// transcodes inside duplicate.
						if(canal.activadoTrans&masDeUnCanal==true)
							codigoVLM += "\"";	
					}						 						
			}

			if(masDeUnCanal)
				codigoVLM += "}\n";
			else
				codigoVLM += "\n";	
			
			GregorianCalendar cal = new GregorianCalendar();
			
			int horasSistema = cal.get(Calendar.HOUR_OF_DAY);	
			int minutosSistema = cal.get(Calendar.MINUTE);
			int segundosSistema = cal.get(Calendar.SECOND);
			int anioSistema = cal.get(Calendar.YEAR);
			int mesSistema = (cal.get(Calendar.MONTH)+1);
			int diaSistema = cal.get(Calendar.DAY_OF_MONTH);
			
			// Same clock encoding as in generarVLM, so it is compared against the same stored
			// start and end codes.
			long fechaHoraCod = (anioSistema*3600L*24*31*400)
								+(mesSistema*3600*24*31)
								+(diaSistema*3600*24)
								+(horasSistema*3600)
								+(minutosSistema*60)
								+segundosSistema;
			
			int porcentaje=0;
			
			if(medio.fechaHoraInicioCod<=fechaHoraCod & medio.fechaHoraFinalCod>fechaHoraCod){
				
				// Same truncating percentage, where the window check keeps the divisor positive.
				porcentaje = (int) (((100*(fechaHoraCod-medio.fechaHoraInicioCod))/(medio.fechaHoraFinalCod-medio.fechaHoraInicioCod)));
				
				codigoVLM += "control "+ medio.id +" play"+"\n";
				codigoVLM += "control "+ medio.id +" seek "+ porcentaje +"\n";
				
				codigoVLM += "new sche2"+medio.id+" schedule enabled"+"\n";
				codigoVLM += "setup sche2"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaFinal+"\n";
				codigoVLM += "setup sche2"+medio.id+" append control "+medio.id+" stop"+"\n\n\n";					
			
			}else{
				codigoVLM += "new sche"+medio.id+" schedule enabled"+"\n";
				codigoVLM += "setup sche"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaInicio+"\n";
				codigoVLM += "setup sche"+medio.id+" append control "+medio.id+" play"+"\n";

				codigoVLM += "new sche2"+medio.id+" schedule enabled"+"\n";
				codigoVLM += "setup sche2"+medio.id+" date "+transformadorFecha(medio.fechaEmision)+"-"+medio.horaFinal+"\n";
				codigoVLM += "setup sche2"+medio.id+" append control "+medio.id+" stop"+"\n\n\n";
			}
		}
		return codigoVLM;
	}
	
	//Metodo para transfromar la fecha y ponerla al estilo de vlc
	private String transformadorFecha(String fechaSinFormatear) {
		
		// Reorders a slash-separated day/month/year text into year/month/day. Tracing
		// "12/34/5678": the first pattern finds "/5678" and keeps "5678", the second finds "/34/"
		// and adds "/34", and the third first finds "12/" and adds "/12", giving "5678/34/12".
		String fechaFormateada = "";
		Pattern patron = Pattern.compile("\\/\\d{4}");
		Matcher encaja = patron.matcher(fechaSinFormatear);
		
		if(encaja.find()){
			// Characters 1 to 4 drop the leading slash and keep the four year digits.
			fechaFormateada = encaja.group().substring(1, 5);
		}
		
		patron = Pattern.compile("/\\d{2}/");
		encaja = patron.matcher(fechaSinFormatear);
		
		if(encaja.find()){
			// The first two-digit group enclosed by slashes is the middle field.
			fechaFormateada += "/"+encaja.group().substring(1, 3);
		}
		
		// Without a leading slash, the first match is the two digits at the start, the day.
		patron = Pattern.compile("\\d{2}/");
		encaja = patron.matcher(fechaSinFormatear);
		
		if(encaja.find()){
			fechaFormateada += "/"+encaja.group().substring(0, 2);
		}
		
		// Pieces that did not match are simply missing; with no matches at all the result is an
		// empty string.
		return fechaFormateada;
	}

}
