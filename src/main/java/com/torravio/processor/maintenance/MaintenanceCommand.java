package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * Comando para procesar pedidos de mantención
 */
public abstract class MaintenanceCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Ejecuta la reversa si el detalle lo indica, o la transacción normal en
	 * caso contrario.
	 */
	public Detail executeCommand(Detail pDetail) throws Exception {
		Detail detail = pDetail;
		// Only the exact string "1" selects the reverse path, and any other value runs the normal
		// one. A null reverse flag throws.
		if (pDetail.getReverse().compareTo("1") == 0) {
			detail = executeReverse(detail);
		} else {
			detail = executeNormal(detail);
		}
		return detail;
	}

	public abstract Detail executeNormal(Detail pDetail) throws Exception;

	public abstract Detail executeReverse(Detail pDetail) throws Exception;

}
