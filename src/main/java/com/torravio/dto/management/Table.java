/*
 * Holds a request table's name and its records in order, plus four flags; the record list is
 * returned live, so callers add rows through getRecords.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Una tabla del pedido con sus registros.
 */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final List<Record> records = new ArrayList<Record>();

	private boolean special;

	/**
	 * Updatable starts true, while the other three flags start false.
	 */
	private boolean updatable = true;

	private boolean readonly;

	private boolean financial;

	public Table(String pName) {
		this.name = pName;
	}

	public String getName() {
		return this.name;
	}

	public List<Record> getRecords() {
		return this.records;
	}

	/**
	 * Counts the records now in the list, which can grow through getRecords.
	 */
	public int getRecordCount() {
		return this.records.size();
	}

	public boolean isSpecial() {
		return this.special;
	}

	public void setSpecial(boolean pSpecial) {
		this.special = pSpecial;
	}

	public boolean isUpdatable() {
		return this.updatable;
	}

	public void setUpdatable(boolean pUpdatable) {
		this.updatable = pUpdatable;
	}

	public boolean isReadonly() {
		return this.readonly;
	}

	public void setReadonly(boolean pReadonly) {
		this.readonly = pReadonly;
	}

	public boolean isFinancial() {
		return this.financial;
	}

	public void setFinancial(boolean pFinancial) {
		this.financial = pFinancial;
	}
}
