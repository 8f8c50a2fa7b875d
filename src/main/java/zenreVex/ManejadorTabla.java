package zenreVex;

import java.io.IOException;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Reacts to row selection in the shared GUI table by telling the player, over telnet, to jump to
 * the playlist entry stored in that row's data. Default selection does nothing, and the generic
 * listener only prints.
 */
public class ManejadorTabla implements SelectionListener, Listener {

	@Override
	public void widgetSelected(SelectionEvent e) {
			System.out.println("Tabla seleccionada!!");
			// getSelectionIndex gives -1 with nothing selected, so nothing is sent; the row's data
			// holds the playlist number that hallarCanalesAsociados assigned.
			if(ZenreVex.gui.tabla.getSelectionIndex() >= 0){
				TableItem item = ZenreVex.gui.tabla.getItem(ZenreVex.gui.tabla.getSelectionIndex());
				try {
					
						System.out.println("Puerto telnet en uso: " + ZenreVex.gestorRecepcion.puertoTelnet);
						
						System.out.println("Comando enviado a VLC cliente: goto " + item.getText(0));
						// Se usa el número de ítem de la playlist de VLC guardado en getData()
						ZenreVex.conectorSoftware.conexionTelnet("goto " + item.getData());
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void handleEvent(Event event) {
		System.out.println("Yeaaaah!!");
	}

}
