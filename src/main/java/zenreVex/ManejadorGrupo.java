/*
 * Routes clicks from the three Recepción buttons to the matching GestorRecepcion action by
 * comparing the event source with the buttons held in ZenreVex.gui.
 */
package zenreVex;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ManejadorGrupo implements SelectionListener {
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource().equals(ZenreVex.gui.bIniciarVLC)){
			ZenreVex.gestorRecepcion.iniciarRecepcion();
		}else{
			if(e.getSource().equals(ZenreVex.gui.bPararVLC)){
				ZenreVex.gestorRecepcion.pararRecepcion();
			}else{
				// A source that matches none of the buttons falls through with no action.
				if(e.getSource().equals(ZenreVex.gui.bActualizarVLC)){
					ZenreVex.gestorRecepcion.actualizarRecepcion();
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

}
