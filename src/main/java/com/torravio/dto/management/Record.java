package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Un registro de una tabla del pedido.
 */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int number;

	private final List<Field> fields = new ArrayList<Field>();

	private List<Field> changedFields;

	public Record(int pNumber) {
		this.number = pNumber;
	}

	public int getNumber() {
		return this.number;
	}

	public List<Field> getFields() {
		return this.fields;
	}

	public void addField(Field pField) {
		this.fields.add(pField);
	}

	/**
	 * Case-insensitive. If names repeat, the first match is returned.
	 */
	public Field findFieldByName(String pName) {
		for (final Field field : this.fields) {
			if (field.getName().equalsIgnoreCase(pName)) {
				return field;
			}
		}
		return null;
	}

	public Field findFieldByNameCreate(String pName) {
		Field field = this.findFieldByName(pName);
		if (field == null) {
			field = new Field(pName, null);
			this.fields.add(field);
		}
		return field;
	}

	/**
	 * Los campos cuyo valor difiere del anterior. La lista es del registro: se arma una vez y lo
	 * que se le agregue queda en ella.
	 */
	public List<Field> getChangedFields() {
		// Built once and cached, so fields added or values changed later are not reflected. Both
		// values null counts as unchanged. Value "2" against old value null counts as changed, and
		// "1" against Integer 1 does too.
		if (this.changedFields == null) {
			this.changedFields = new ArrayList<Field>();
			for (final Field field : this.fields) {
				if (!Objects.equals(field.getValue(), field.getOldValue())) {
					this.changedFields.add(field);
				}
			}
		}
		return this.changedFields;
	}
}
