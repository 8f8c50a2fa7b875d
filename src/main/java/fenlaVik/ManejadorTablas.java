/*
 * Sorts the rows of the two media tables, tablaNoConfigurados and tablaConfigurados, when a column
 * header is clicked. handleEvent works out which table the clicked column belongs to and passes
 * the event to one of two private methods that run the same in-place insertion sort on that
 * column's text. Each moved row is disposed and re-created from its Media object, keeping its
 * image and background color. Afterwards the table is marked as sorted ascending on that column,
 * and if no row is still selected, the shared detail fields are reset.
 */
package fenlaVik;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/*
 * Clase con la funcionalidad de ordenamiento asociada a las tablas de medios
 * no configurados y configurados.
 */

public class ManejadorTablas implements Listener{
	
	@Override
	public void handleEvent(Event event) {
		// The column instance alone decides the table: only the thirteen columns tested below go
		// to the unconfigured table, and any other column, such as every name ending in 2, goes to
		// the configured table.
		boolean esTablaUno = false;
		TableColumn tableColumn = (TableColumn) event.widget;
		
		if(tableColumn.equals(FenlaVik.gui.tblclmNombre)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmRuta)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmDuracion)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmBitrate)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmEscala)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFPS)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFormato)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCodecAudio)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCodecVideo)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFechaEmision)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraInicio)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraFinal)){
			esTablaUno = true;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCanales)){
			esTablaUno = true;
		}
		
		if(esTablaUno){
			ordenarPorColumnaTablaUno(event);
		}else{
			ordenarPorColumnaTablaDos(event);
		}				
	}
	
	/*
	 * Ordena las columnas cada vez que se hace click.
	 */
	private void ordenarPorColumnaTablaUno(Event event){
		// The array is a snapshot of the rows at call time, and the Collator compares texts using
		// the default locale's rules.
		TableItem items[] = FenlaVik.gui.tablaNoConfigurados.getItems(); 
		Collator collator = Collator.getInstance(Locale.getDefault());
		TableColumn tableColumn = (TableColumn)event.widget;
	
		// The default of 12 covers tblclmCanales, which is not tested below; index 12 of the
		// rebuilt values array holds canalesEmision.
		int columnIndex = 12;
		if(tableColumn.equals(FenlaVik.gui.tblclmNombre)){
			columnIndex = 0;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmRuta)){
			columnIndex = 1;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmDuracion)){
			columnIndex = 2;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmBitrate)){
			columnIndex = 3;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmEscala)){
			columnIndex = 4;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFPS)){
			columnIndex = 5;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFormato)){
			columnIndex = 6;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCodecAudio)){
			columnIndex = 7;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCodecVideo)){
			columnIndex = 8;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFechaEmision)){
			columnIndex = 9;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraInicio)){
			columnIndex = 10;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraFinal)){
			columnIndex = 11;
		}
		
		//Hace una busqueda y a medida que encuentre un valor menor al que
		//esta, significa que hay que insertarlo en esa posicion y de ahi
		//seguir comparando.
		for(int i=1; i < items.length; i++){
			String value1 = items[i].getText(columnIndex);
			Media medio = (Media)items[i].getData();
			Image imagen = items[i].getImage();
			Color color = items[i].getBackground();
			for (int j=0; j < i; j++){
				String value2 = items[j].getText(columnIndex);
				if(collator.compare(value1,value2) < 0){
					// The new row takes its text from the Media fields, not from the old cells, so
					// this order must match the table's column order, with index 12 holding
					// canalesEmision.
					String[] values = {medio.alias, medio.ruta, medio.duracionMedio, medio.bitRate, medio.escala, medio.FPS, medio.formato, medio.codecAudio, medio.codecVideo, medio.fechaEmision, medio.horaInicio, medio.horaFinal, medio.canalesEmision.toString()};
					boolean seleccionado = FenlaVik.gui.tablaNoConfigurados.isSelected(i);
					items[i].dispose();
					if(seleccionado) FenlaVik.gui.tablaNoConfigurados.deselectAll(); // en GTK otra fila quedaría seleccionada sin evento
					TableItem item = new TableItem(FenlaVik.gui.tablaNoConfigurados, SWT.NONE, j);
					item.setText(values);
					item.setData(medio);
					item.setImage(imagen);
					item.setBackground(color);
					// Disposing and inserting reorders the table, but the old array does not
					// change, so it is read again before the next i.
					items = FenlaVik.gui.tablaNoConfigurados.getItems();
					break;
				}
			}
		}
		// The direction is always up, so clicking the same header again sorts ascending again and
		// does not reverse the order.
		FenlaVik.gui.tablaNoConfigurados.setSortColumn(tableColumn);
		FenlaVik.gui.tablaNoConfigurados.setSortDirection(SWT.UP);
		
		// When nothing is selected, for example after the deselectAll above, the detail fields are
		// cleared and the color button is set back to white.
		if(FenlaVik.gui.tablaNoConfigurados.getSelectionIndex() < 0){
			FenlaVik.gui.tNombre.setText("");
			FenlaVik.gui.tFecha.setText("");
			FenlaVik.gui.tHoraInicio.setText("");
			FenlaVik.gui.tHoraFinal.setText("");
			FenlaVik.gui.bColor.setText("(255,255,255)");
			FenlaVik.gui.bColor.setBackground(new Color(FenlaVik.gui.display,255,255,255));
		}
	}
	
	/*
	 * Ordena las columnas de la tabla de configurados cada vez que se hace click.
	 */
	private void ordenarPorColumnaTablaDos(Event event){
		TableItem items[] = FenlaVik.gui.tablaConfigurados.getItems(); 
		Collator collator = Collator.getInstance(Locale.getDefault());
		TableColumn tableColumn = (TableColumn)event.widget;
	
		// The default of 13 is used for any column not matched below; index 13 of this table's
		// rebuilt values array holds codecVideo.
		int columnIndex = 13;
		if(tableColumn.equals(FenlaVik.gui.tblclmNombre2)){
			columnIndex = 0;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmRuta2)){
			columnIndex = 1;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFechaEmision2)){
			columnIndex = 2;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraInicio2)){
			columnIndex = 3;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmHoraFinal2)){
			columnIndex = 4;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCanales2)){
			columnIndex = 5;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmDuracionEmision2)){
			columnIndex = 6;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmDuracionMedio2)){
			columnIndex = 7;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmBitrate2)){
			columnIndex = 8;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmEscala2)){
			columnIndex = 9;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFPS2)){
			columnIndex = 10;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmFormato2)){
			columnIndex = 11;
		}else if(tableColumn.equals(FenlaVik.gui.tblclmCodecAudio2)){
			columnIndex = 12;
		}
		
		//Hace una busqueda y a medida que encuentre un valor menor al que
		//esta, significa que hay que insertarlo en esa posicion y de ahi
		//seguir comparando.
		for(int i=1; i < items.length; i++){
			String value1 = items[i].getText(columnIndex);
			// Date texts in dd/mm/yyyy form are rearranged to yyyymmdd with the start-time text
			// appended, so text order matches date-then-time order. A date cell shorter than ten
			// characters makes substring throw.
			if(columnIndex == 2){
				value1 = items[i].getText(2).substring(6, 10) + items[i].getText(2).substring(3, 5) + items[i].getText(2).substring(0, 2) + items[i].getText(3); 
			}
			Media medio = (Media)items[i].getData();
			Image imagen = items[i].getImage();
			Color color = items[i].getBackground();
			for (int j=0; j < i; j++){
				String value2 = items[j].getText(columnIndex);
				// The earlier row's value is rebuilt the same way, so both sides are compared in
				// the same form.
				if(columnIndex == 2){
					value2 = items[j].getText(2).substring(6, 10) + items[j].getText(2).substring(3, 5) + items[j].getText(2).substring(0, 2) + items[j].getText(3); 
				}
				if(collator.compare(value1,value2) < 0){
					// This table's column order differs from the unconfigured one: the date and
					// the two times come third to fifth, followed by channels, emission duration
					// and media duration.
					String[] values = {medio.alias, medio.ruta, medio.fechaEmision, medio.horaInicio, medio.horaFinal, medio.canalesEmision.toString(), medio.duracionEmision, medio.duracionMedio, medio.bitRate, medio.escala, medio.FPS, medio.formato, medio.codecAudio, medio.codecVideo};
					boolean seleccionado = FenlaVik.gui.tablaConfigurados.isSelected(i);
					items[i].dispose();
					if(seleccionado) FenlaVik.gui.tablaConfigurados.deselectAll(); // en GTK otra fila quedaría seleccionada sin evento
					TableItem item = new TableItem(FenlaVik.gui.tablaConfigurados, SWT.NONE, j);
					item.setText(values);
					item.setData(medio);
					item.setImage(imagen);
					item.setBackground(color);
					items = FenlaVik.gui.tablaConfigurados.getItems();
					break;
				}
			}
		}
		// As in the other table, the sort direction is always up, so clicking the same header
		// again does not reverse it.
		FenlaVik.gui.tablaConfigurados.setSortColumn(tableColumn);
		FenlaVik.gui.tablaConfigurados.setSortDirection(SWT.UP);
		
		// When the configured table has no selection, the same shared detail fields and color
		// button are reset as for the other table.
		if(FenlaVik.gui.tablaConfigurados.getSelectionIndex() < 0){
			FenlaVik.gui.tNombre.setText("");
			FenlaVik.gui.tFecha.setText("");
			FenlaVik.gui.tHoraInicio.setText("");
			FenlaVik.gui.tHoraFinal.setText("");
			FenlaVik.gui.bColor.setText("(255,255,255)");
			FenlaVik.gui.bColor.setBackground(new Color(FenlaVik.gui.display,255,255,255));
		}
	}	
}
