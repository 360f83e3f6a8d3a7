package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.bijection.DetailFiller;

/**
 * Comando para procesar pedidos de mantención mediante el tunel paralelo de
 * objetos.
 * 
 */
public abstract class MaintenanceCommandNG extends MaintenanceCommand {

	/**
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The detail goes through DetailFiller before the no-argument method runs. The detail
		// returned by toDetail is the result.
		DetailFiller.fromDetail(pDetail, this);
		executeNormal();
		return DetailFiller.toDetail(pDetail, this);
	}

	/**
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Same order as the normal path. Filling must come first so the reverse logic sees the
		// request's values.
		DetailFiller.fromDetail(pDetail, this);
		executeReverse();
		return DetailFiller.toDetail(pDetail, this);
	}

	/**
	 * Ejecuta la transacción normal.
	 */
	public abstract void executeNormal() throws Exception;

	/**
	 * Ejecuta la transacción de reversa.
	 */
	public abstract void executeReverse() throws Exception;

}
