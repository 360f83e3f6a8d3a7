/*
 * Resolves the bean class mapped to the table once, then walks the table's records in order,
 * building a MaintenanceRecord for each and saving or updating it with the same insert and debug
 * flags. Each record's work happens in that constructor plus saveOrUpdate, so an exception on one
 * record ends the loop and leaves later records unprocessed.
 */
package com.torravio.maintenance;

import com.torravio.common.TransportBean;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class Maintenance {

	private final Table table;

	private final Class<TransportBean> beanClass;

	private final boolean insert;

	private final boolean debug;

	/**
	 * Debug defaults to false, which keeps the validation error messages raised per record short.
	 */
	public Maintenance(final Table table, final boolean insert) {
		this(table, insert, false);
	}

	@SuppressWarnings("unchecked")
	public Maintenance(final Table table, final boolean insert, final boolean debug) {
		// The bean class name comes from the session mapping for the table; an unknown class
		// surfaces as a TorravioException instead of a checked exception.
		final String sbean = HbSession.getInstance().getBeanname(table.getName());
		try {
			this.beanClass = (Class<TransportBean>) Class.forName(sbean);
		} catch (final ClassNotFoundException ex) {
			throw new TorravioException(ex);
		}
		this.table = table;

		this.insert = insert;
		this.debug = debug;
	}

	public void process() throws Exception {

		final String tableName = this.table.getName();

		// Records share the same table name and bean class but get a fresh MaintenanceRecord each,
		// so no per-record state carries over.
		for (final Record record : this.table.getRecords()) {
			final MaintenanceRecord maintenanceRecord = new MaintenanceRecord(tableName, record, this.beanClass, this.insert, this.debug);

			maintenanceRecord.saveOrUpdate();
		}
	}
}
