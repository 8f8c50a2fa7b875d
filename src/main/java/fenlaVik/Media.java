package fenlaVik;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;

/**
 * Contiene todos los datos de cualquier video/imagen
 *
 */
public class Media
{
	/**Nombre de archivo de la media. Con extensión*/
	protected String nombre		=	"";
	/**Alias para mostrar la media en cualquier lista*/
	protected String alias		=	"";
	/**Ruta absoluta del directorio donde se encuentre el archivo, sin el nombre del archivo*/
	protected String ruta		=	"";
	/**ID único de la media en el sistema, generado con toString()*/
	protected String id = "";
	/**Resolución de la imagen. [Ancho]x[Alto]*/
	protected String escala		=	"";
	/**Frames por segundo del video a emitir*/
	protected String FPS		=	"";
	/**Formato del archivo*/
	protected String formato	=	"";
	/**Duración total del video*/
	protected String duracionMedio	=	"";
	/**Duración de la emisión del video sobre la programación*/
	protected String duracionEmision	=	"";
	/**BitRate del video*/
	protected String bitRate	=	"";
	/**FrameRate del video*/
	protected String frameRate	=	"";
	/**Audio Codec del video*/
	protected String codecAudio	=	"";
	/**Video Codec del video*/
	protected String codecVideo	=	"";
	/**Fecha de emisión*/
	protected String fechaEmision	=	"";
	/**Fecha final de emisión*/
	protected String fechaDeFinal	=	"";																		
	/**En programaciones periódicas, indica si la fecha de emisión actual está bloqueada o no*/
	protected boolean bloqueoFecha = false;
	/**Hora general de inicio*/
	protected String horaInicio	=	"";
	/**Hora general de finalización*/
	protected String horaFinal	=	"";
	/**Color con el que se muestra en la interfaz gráfica en forma de lista*/
	protected Color color		=	null;
	/**imagen con el preview del video en formato de lista*/
	protected Image img = null;
	/**Contiene los identificadores de todos los canales en donde se emite*/
	protected ArrayList<String> canalesEmision	=	null;
	/**Fecha de emisión codificada como un número entero a partir de la fecha de emisión <b>yyyyMMdd</b>*/
	protected long fechaCod	=	0;
	/**Hora de inicio codificada como un número entero total de segundos dentro del día*/
	protected int horaInicioCod	=	0;
	/**Hora final codificada como un número entero total de segundos dentro del día*/
	protected int horaFinalCod	=	0;
	/**Duración total del vídeo codificada como un número entero total de segundos*/
	protected int duracionCod	=	0;
	/**Duración de la emisión del vídeo codificada como un número entero total de segundos*/
	protected int duracionEmisionCod = 0;
	/**Fecha con hora de inicio de la media*/
	protected long fechaHoraInicioCod = 0;
	/**Fecha con hora final de la media*/
	protected long fechaHoraFinalCod		= 0;
	
	Rectangle limites_1 = new Rectangle(0,0,0,0);
	Rectangle limites_2 = new Rectangle(0,0,0,0);
	
	/**Constructor de todos los medios
	 * 
	 * Se generan y configuran todos los datos a partir de un nombre y una ruta.
	 * 
	 * El identificador se genera automáticamente con el método toString() de la clase Object.
	 * 
	 * De la información circundante al medio se obtiene toda la información para generar la entrada de programaciones:
	 * escala, tasa de fotogramas, formato, duración del video, bit rate, frame rate, codecs y thumbnail.
	 * 
	 * Se genera el color de la media, aleatorio o blanco según las preferencias.
	 * 
	 * @param nombre	Nombre del medio, con su extensión
	 * @param ruta		Ruta absoluta donde se encuentre el medio
	 */
	protected Media(String nombre,String ruta)
	{
		this.nombre = nombre;
		alias = this.nombre;
		// Paths are built as ruta+nombre with no separator between them, so ruta must already end
		// with one.
		this.ruta = ruta.replace("/",File.separator);
		// The default Object.toString gives the class name plus a hex hash code. It is also the
		// thumbnail file name, so it must be set before the ffmpeg command and the image load
		// below.
		id = toString();
		// Must run before the duration parsing below, which reads duracionMedio.
		obtenerInformacion();
		
		if(FenlaVik.gestorPreferencias.coloresAleatorios)
		{
			Random randomGenerator = new Random();
			// Each channel falls in 150..254, so random colours stay light.
			color = new Color(FenlaVik.gui.display,150+randomGenerator.nextInt(105),150+randomGenerator.nextInt(105),150+randomGenerator.nextInt(105));
		}
		else
		{
			color = new Color(FenlaVik.gui.display,255,255,255);
		}
		
		int horas		= 0;
		int minutos		= 0;
		int segundos	= 0;
		
		// A duration of "-----" or one without colons leaves that part at 0 instead of throwing.
		try{
			horas = Integer.parseInt(duracionMedio.substring(0,duracionMedio.indexOf(":")));
		}
		catch(Exception e){}
		
		try{
			minutos = Integer.parseInt(duracionMedio.substring(duracionMedio.indexOf(":")+1,duracionMedio.lastIndexOf(":")));
		}
		catch(Exception e){}
		
		try{
			segundos = Integer.parseInt(duracionMedio.substring(duracionMedio.lastIndexOf(":")+1,duracionMedio.length()));
		}
		catch(Exception e){}
		
		System.out.println(horas+" "+minutos+" "+segundos);
		
		// El thumbnail se toma de la mitad del video
		int segundoABuscar = horas*3600/2+minutos*60/2+segundos/2;
		// -ss before -i seeks the input, -an drops audio, and -t 00:00:01 with -r 1 writes a
		// single 60x45 frame. -y overwrites an older thumbnail with the same id.
		String [] comandos = {"./ffmpeg","-ss",""+segundoABuscar,"-i",this.ruta+this.nombre,"-an","-t","00:00:01","-r","1","-y","-s","60x45","./thumbnails/"+id+".jpg"};
		
		FenlaVik.conectorSoftware.conexionConsola(comandos);
		System.out.println("Vuelvo de comandos!!");
		
		// If the thumbnail can't be read, ACimg.png is used instead. If that also fails, img stays
		// null, which borrarRecursosGraficos allows for.
		try{
			img = new Image(FenlaVik.gui.display,new ImageData("./thumbnails/"+id+".jpg"));
		}
		catch(SWTException swte)
		{
			try{
				img = new Image(FenlaVik.gui.display,new ImageData("./thumbnails/ACimg.png"));
			}
			catch(SWTException e){}
		}
		
		
		canalesEmision = new ArrayList<String>();
	}	
	
	/**
	 * Obtiene los distintos valores de los medios, utilizando el programa FFProbe.
	 */
	private void obtenerInformacion()
	{
		
		// -v quiet keeps log lines out of the reply, so only the JSON is searched.
		String[] comandos = { "./ffprobe","-v","quiet","-print_format","json","-show_format","-show_streams","-pretty", ruta+nombre};
		
		String respuesta = FenlaVik.conectorSoftware.conexionConsola(comandos);

		
		// Takes the first width in the output. A height without a width gives "x" plus the height;
		// a width without a height gives "-----".
		Pattern patron = Pattern.compile("\"width\": \\d+");
		Matcher encaja = patron.matcher(respuesta);
		
		if(encaja.find()){
			String cadena = encaja.group();
			patron = Pattern.compile("\\d+");
			encaja = patron.matcher(cadena);
			encaja.find();
			
			escala = encaja.group();
		}
		
		patron = Pattern.compile("\"height\": \\d+");
		encaja = patron.matcher(respuesta);

		if(encaja.find()){
			String cadena = encaja.group();
			patron = Pattern.compile("\\d+");
			encaja = patron.matcher(cadena);
			encaja.find();
			escala+= "x"+encaja.group();
		}
		else{
			escala = "-----";
		}
		
		
		patron = Pattern.compile("\"r_frame_rate\": \"\\d+/\\d+\"");
		encaja = patron.matcher(respuesta);
		
		// Se toma el primer frame rate distinto de 0/0
		while(encaja.find()){
			String cadena = encaja.group();
			patron = Pattern.compile("\\d+/\\d+");
			Matcher encaja2 = patron.matcher(cadena);
			encaja2.find();
			String fps = encaja2.group();
			String fps2 = "";
			
			if(fps.contentEquals("0/0")) {
				FPS = "-----";
				continue;
			}
			
			fps2 = fps;
			
			if(fps2.contentEquals("24000/1001")) fps2 = "23.97/1";
			if(fps2.contentEquals("2397/100")) fps2 = "23.97/1";
			else if(fps2.contentEquals("24/1")) fps2 = "24/1";
			else if(fps2.contentEquals("25/1")) fps2 = "25/1";
			else if(fps2.contentEquals("30000/1001")) fps2 = "29.97/1";
			else if(fps2.contentEquals("2997/100")) fps2 = "29.97/1";
			else if(fps2.contentEquals("30/1")) fps2 = "30/1";
			else if(fps2.contentEquals("1000000/33333")) fps2 = "30/1";
			else if(fps2.contentEquals("50/1")) fps2 = "50/1";
			else if(fps2.contentEquals("60000/1001")) fps2 = "59.94/1";
			else if(fps2.contentEquals("5994/100")) fps2 = "59.94/1";
			else if(fps2.contentEquals("60/1")) fps2 = "60/1";
			
			// Ratios not in the table are kept as ffprobe wrote them; for example 30000/1001
			// becomes 29.97/1.
			FPS = fps2;
			break;
		}
		
		// \w+ stops at the first comma, so a list of formats keeps only its first name.
		patron = Pattern.compile("format_name\": \"\\w+");
		encaja = patron.matcher(respuesta);
		
		if(encaja.find()){
			String cadena = encaja.group();
			patron = Pattern.compile("\"\\w+");
			encaja = patron.matcher(cadena);
			encaja.find();
			
			formato = encaja.group();
			formato = formato.substring(1,formato.length());
		}
		else{
			formato = "-----";
		}
		
		// With -pretty the duration reads like 0:01:30.500000; the second pattern runs from the
		// first digit to the last dot, and the dot is then cut, leaving 0:01:30. The parsing below
		// needs two colons in that text.
		patron = Pattern.compile("duration\": \".+\"");
		encaja = patron.matcher(respuesta);
		
		if(encaja.find()){
			String cadena = encaja.group();
			patron = Pattern.compile("\\d.+\\.");
			encaja = patron.matcher(cadena);
			encaja.find();
			duracionMedio = encaja.group();
			duracionMedio =duracionMedio.substring(0,duracionMedio.length()-1);
			
			int horasDuracion		= 0;
			int minutosDuracion		= 0;
			int segundosDuracion	= 0;
			
			horasDuracion		= Integer.parseInt(duracionMedio.substring(0,duracionMedio.indexOf(":")));
			minutosDuracion		= Integer.parseInt(duracionMedio.substring(duracionMedio.indexOf(":")+1,duracionMedio.lastIndexOf(":")));
			segundosDuracion	= Integer.parseInt(duracionMedio.substring(duracionMedio.lastIndexOf(":")+1,duracionMedio.length()));
			duracionCod = (horasDuracion*3600) + (minutosDuracion*60) + segundosDuracion;
		}
		else{
			duracionMedio = "-----";
		}
		
		// The search starts at the format section, so bit_rate is the container's one and not a
		// stream's. Without that section bitRate stays "".
		patron = Pattern.compile("format\"");
		encaja = patron.matcher(respuesta);

		if(encaja.find()){
			String cadena = respuesta.substring(encaja.start(),respuesta.length());
			
			patron = Pattern.compile("bit_rate\": \".+\"");
			encaja = patron.matcher(cadena);
			
			if(encaja.find()){
				cadena = encaja.group();
				patron = Pattern.compile("\\d.+\"");
				encaja = patron.matcher(cadena);
				encaja.find();
				bitRate =encaja.group();
				// With -pretty the value keeps its units, such as 1.2 Mbit/s; only the closing
				// quote is cut.
				bitRate =bitRate.substring(0,bitRate.length()-1);
			}
			else{
				bitRate = "-----";
			}
		}
		
		// Takes the first r_frame_rate after the first video codec_type, as a raw ratio.
		patron = Pattern.compile("codec_type\": \"video");
		encaja = patron.matcher(respuesta);

		if(encaja.find()){
			String cadena = respuesta.substring(encaja.start(),respuesta.length());
			
			patron = Pattern.compile("r_frame_rate\": \".+\"");
			encaja = patron.matcher(cadena);
			
			if(encaja.find()){
				cadena = encaja.group();
				patron = Pattern.compile("\\d.+\"");
				encaja = patron.matcher(cadena);
				encaja.find();
				frameRate =encaja.group();
				frameRate =frameRate.substring(0,frameRate.length()-1);
			}
			else{
				frameRate = "-----";
			}
		}
		
		patron = Pattern.compile("codec_type\": \"video");
		encaja = patron.matcher(respuesta);

		if(encaja.find()){

			String cadena;
			// In ffprobe output codec_name comes before codec_type inside a stream, so the name is
			// searched in the 200 characters before the first video codec_type, or from the start
			// of the text if there are fewer.
			if(encaja.start()-200<0){
				cadena = respuesta.substring(0,encaja.start());
			}
			else{
				cadena = respuesta.substring(encaja.start()-200,encaja.start());
			}
			
			patron = Pattern.compile("codec_name\": \".+\"");
			encaja = patron.matcher(cadena);
			
			if(encaja.find()){
				cadena = encaja.group();
				patron = Pattern.compile("\"\\w+\"");
				encaja = patron.matcher(cadena);
				encaja.find();
				codecVideo =encaja.group();
				codecVideo =codecVideo.substring(1,codecVideo.length()-1);
			}
		}
		else{
			codecVideo = "-----";
		}
		
		patron = Pattern.compile("codec_type\": \"audio");
		encaja = patron.matcher(respuesta);

		if(encaja.find()){
			
			String cadena;
			if(encaja.start()-200<0){
				cadena = respuesta.substring(0,encaja.start());
			}
			else{
				cadena = respuesta.substring(encaja.start()-200,encaja.start());
			}
			
			patron = Pattern.compile("codec_name\": \".+\"");
			encaja = patron.matcher(cadena);
			
			if(encaja.find()){
				cadena = encaja.group();
				patron = Pattern.compile("\"\\w+\"");
				encaja = patron.matcher(cadena);
				encaja.find();
				codecAudio =encaja.group();
				codecAudio =codecAudio.substring(1,codecAudio.length()-1);
			}
		}
		else{
			codecAudio = "-----";
		}
	}
	/**Invoca al sistema operativo para reproducir el archivo*/
	protected void reproducir()
	{
		// Opens the file with whatever program the operating system has for it.
		Program.launch(ruta+nombre);
	}
	
	/**Modifica la fecha de emisión del medio*/
	protected void modificarFecha(String fecha)
	{
		fechaEmision = fecha;
		 
		// Expects dd/MM/yyyy at the start; text after the year is allowed and ignored.
		Pattern patron = Pattern.compile("^\\d\\d/\\d\\d/\\d\\d\\d\\d");
		Matcher encaja = patron.matcher(fecha);
		
		
		if(encaja.find()){
			int dias = Integer.parseInt(fecha.substring(0,2));
			int meses = Integer.parseInt(fecha.substring(3,5));
			int anios = Integer.parseInt(fecha.substring(6,10));
			
			// yyyyMMdd as a number, so ordering by value matches date order.
			fechaCod = (anios*10000)+(meses*100)+dias;
		}
		else
		{
			// Changing the date doesn't update fechaHoraInicioCod or fechaHoraFinalCod until an
			// hour is set again.
			fechaCod = 0;
			fechaEmision = "";
		}
	}
	
	/**Modifica la hora de inicio de la emisión*/
	protected void modificarHoraInicio(String horaInicio)
	{
		this.horaInicio = horaInicio;
		
		// The whole text must be HH:MM:SS. Hours and minutes are not range-checked.
		Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
		Matcher encaja = patron.matcher(horaInicio);
		
		
		if(encaja.find()){
			int horasInicio			= Integer.parseInt(horaInicio.substring(0,2));
			int minutosInicio		= Integer.parseInt(horaInicio.substring(3,5));
			int segundosInicio	= Integer.parseInt(horaInicio.substring(6,8));
			
			horaInicioCod = (horasInicio*3600) + (minutosInicio*60) + segundosInicio;
		}
		else
		{
			horaInicioCod = 0;
			this.horaInicio = "";
		}
		
		cambiarDuracionEmision();
	}
	
	/**Modifica la hora de finalización de la emisión*/
	protected void modificarHoraFinal(String horaFinal)
	{
		this.horaFinal = horaFinal;
		
		Pattern patron = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d$");
		Matcher encaja = patron.matcher(horaFinal);
		
		
		if(encaja.find()){
			int horasFinal			= Integer.parseInt(horaFinal.substring(0,2));
			int minutosFinal		= Integer.parseInt(horaFinal.substring(3,5));
			int segundosFinal	= Integer.parseInt(horaFinal.substring(6,8));
			
			horaFinalCod = (horasFinal*3600) + (minutosFinal*60) + segundosFinal;
		}
		else
		{
			horaFinalCod = 0;
			this.horaFinal = "";
		}
		
		cambiarDuracionEmision();
	}
	
	/**Cambia la duración de emisión de la media*/
	protected void cambiarDuracionEmision()
	{
		if(horaInicio.length()>0 & horaFinal.length()>0)
		{
			// Equal or earlier end times are taken as crossing midnight: 22:00:00 to 02:00:00
			// gives 86400+7200-79200 = 14400 seconds.
			if(horaFinalCod>horaInicioCod)
			{
				this.duracionEmisionCod = horaFinalCod-horaInicioCod;
				int horas		= duracionEmisionCod/3600;
				int minutos		= (duracionEmisionCod%3600)/60;
				int segundos	= ((duracionEmisionCod%3600)%60);

				// Parts are not zero-padded: 3725 seconds gives 1:2:5.
				duracionEmision = horas+":"+minutos+":"+segundos;
			}
			else
			{
				this.duracionEmisionCod = 24*3600+horaFinalCod-horaInicioCod;
				int horas		= duracionEmisionCod/3600;
				int minutos		= (duracionEmisionCod%3600)/60;
				int segundos	= ((duracionEmisionCod%3600)%60);

				duracionEmision = horas+":"+minutos+":"+segundos;
			}
		}
		else
		{
			duracionEmision = "";
			duracionEmisionCod = 0;
		}
		
		codificarFechaHoras();
	}
	
	/**Codifica la fecha con las horas de inicio y final*/
	protected void codificarFechaHoras()
	{
		if(fechaCod>0 & horaInicio.length()>0 & horaFinal.length()>0)
		{
			int dias			= Integer.parseInt(fechaEmision.substring(0,2));
			int meses			= Integer.parseInt(fechaEmision.substring(3,5));
			int anios			= Integer.parseInt(fechaEmision.substring(6,10));
			
			// Each month takes a 31-day slot and each year a slot of 400 such months, so the value
			// is not real seconds, but later dates and hours always give larger values. The L
			// keeps the product in long: a year of 2000 alone gives about 2.1e12, beyond int.
			fechaHoraInicioCod = (anios*3600L*24*31*400)+(meses*3600*24*31)+(dias*3600*24)+(horaInicioCod);
			
			if(horaFinalCod<=horaInicioCod) //como cambiarDuracionEmision: misma hora son 24 horas
			{
				//Hay q coger el siguiente día
				int dia			= Integer.parseInt(fechaEmision.substring(0,2));
				int mes			= Integer.parseInt(fechaEmision.substring(3,5));
				int anio		= Integer.parseInt(fechaEmision.substring(6,10));
				
				boolean anioBisiesto = false;
				// Gregorian leap year rule, so the 28th of February moves to the 29th only in leap
				// years.
				if((anio%4==0) && ((anio%100!=0) || (anio%400==0)))
				{
					anioBisiesto = true;
				}
					
				if(mes==1 && dia<31)
					dia++;
				else if(mes==1 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==2 && dia<28)
					dia++;
				else if(mes==2 && dia==28)
				{
					if(anioBisiesto)
						dia++;
					else
					{
						dia = 1;
						mes++;
					}
				}
				else if(mes==2 && dia==29)
				{
					dia = 1;
					mes++;
				}
				else if(mes==3 && dia<31)
					dia++;
				else if(mes==3 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==4 && dia<30)
					dia++;
				else if(mes==4 && dia==30)
				{
					dia = 1;
					mes++;
				}
				else if(mes==5 && dia<31)
					dia++;
				else if(mes==5 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==6 && dia<30)
					dia++;
				else if(mes==6 && dia==30)
				{
					dia = 1;
					mes++;
				}
				else if(mes==7 && dia<31)
					dia++;
				else if(mes==7 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==8 && dia<31)
					dia++;
				else if(mes==8 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==9 && dia<30)
					dia++;
				else if(mes==9 && dia==30)
				{
					dia = 1;
					mes++;
				}
				else if(mes==10 && dia<31)
					dia++;
				else if(mes==10 && dia==31)
				{
					dia = 1;
					mes++;
				}
				else if(mes==11 && dia<30)
					dia++;
				else if(mes==11 && dia==30)
				{
					dia = 1;
					mes++;
				}
				else if(mes==12 && dia<31)
					dia++;
				else if(mes==12 && dia==31)
				{
					dia = 1;
					mes++;
				}
				// Only reached from the 31st of December, which moves to the 1st of January of the
				// next year.
				if(mes>12)
				{
					mes = 1;
					anio++;
				}
					
				
				fechaHoraFinalCod = (anio*3600L*24*31*400)+(mes*3600*24*31)+(dia*3600*24)+(horaFinalCod);
				
				String fechaParada = "";
				
				if(dia<10)
					fechaParada += ("0"+dia+"/");
				else
					fechaParada += (dia+"/");
				
				if(mes<10)
					fechaParada += ("0"+mes);
				else
					fechaParada += mes;
				
				// Always written as dd/MM/yyyy with padded day and month.
				fechaDeFinal = fechaParada+"/"+anio;
			}
			else
			{
				fechaHoraFinalCod = (anios*3600L*24*31*400)+(meses*3600*24*31)+(dias*3600*24)+(horaFinalCod);
				
				String fechaParada = "";
				
				if(dias<10)
					fechaParada += ("0"+dias+"/");
				else
					fechaParada += (dias+"/");
				
				if(meses<10)
					fechaParada += ("0"+meses);
				else
					fechaParada += meses;
				
				fechaDeFinal = fechaParada+"/"+anios;
			}
		}
		else
		{
			// fechaDeFinal keeps its last value here.
			fechaHoraInicioCod	= 0;
			fechaHoraFinalCod		= 0;
		}
	}
	
	/**Agrega un canal a la lista de canales donde se emite*/
	protected void agregarCanalEmision(String nuevoCanal)
	{
		// Duplicates are not checked, so a channel can appear twice.
		canalesEmision.add(nuevoCanal);
	}

	/**Borra los recursos gráficos del medio*/
	protected void borrarRecursosGraficos()
	{
		// Disposes the colour and deletes only the id thumbnail, never ACimg.png. Calling this
		// twice disposes the colour twice.
		color.dispose();
		File fichero = new File("./thumbnails/"+id+".jpg");
		if (fichero.delete())
			System.out.println("El fichero ha sido borrado satisfactoriamente");
		else
			System.out.println("El fichero no ha podido ser borrado");
		
		if(img!=null)
			img.dispose();
	}
}
