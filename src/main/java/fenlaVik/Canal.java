package fenlaVik;

public class Canal {
  //Identifica al canal dentro del gestor
  String numero;

  String nombre;
  String protocolo;
  String ip;

  //Puerto asociado al protocolo.
  String puerto;

  //Aqui metemos la encapsulacion
  String encapsulacion;

  //Extensión de flujo.
  String extension;

  //Indica si el flujo está activo o no.
  boolean activadoCanal = true;

  //Esto es para el transcoding y sus campos
  boolean activadoTrans = false;

  //En caso de que el transcoding esté activado, con estas cadenas indicaremos las distintas
  //características del transcoding ya configuradas.
  public String codecVideo = "";
  public String bitrateVideo = "";
  public String FPS = "";
  public String resolucion = "";
  
  public String escalaX = "";
  public String escalaY = "";
  public String relacionAspecto = "";

  public String codecAudio = "";
  public String bitrateAudio = "";
  public String canalesAudio = "";
  public String samplerate = "";
  		
  
  //Medio que estamos emitiendo.
  public String medioEnEmision = "";

  //Constructor
 public Canal(String nombre, String protocolo, String ip, String puerto, String encapsulacion, String extension) {
   this.nombre = nombre;
   this.protocolo = protocolo;
   this.ip = ip;
   this.puerto = puerto;
   this.encapsulacion = encapsulacion;
   this.extension = extension;
 }
 
  //Separa una resolución del tipo "anchoxalto" en sus escalas X e Y.
  public void actualizarResolucion(String resolucion){
		this.resolucion = resolucion;
		escalaX = resolucion.substring(0, resolucion.indexOf("x"));
		escalaY = resolucion.substring(resolucion.indexOf("x") + 1, resolucion.length());
	}
  
  public void actualizarTranscoding(){

  }
}
