/*
 * Holds one request field with its current and previous values; comparing the two is how
 * Record.getChangedFields picks changed fields, and the typed getters read the value as text or as
 * a flag.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.List;

/**
 * Un campo del pedido: nombre, nombre real (puede ser TABLA.COLUMNA), valor y valor anterior.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private String realName;

	private Object value;

	private Object oldValue;

	private String pk;

	private List<Object> dependencies;

	public Field(String pName, Object pValue) {
		this.name = pName;
		this.value = pValue;
	}

	public String getName() {
		return this.name;
	}

	public String getRealName() {
		// Falls back to name when no real name has been set.
		return this.realName != null ? this.realName : this.name;
	}

	public void setRealName(String pRealName) {
		this.realName = pRealName;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(Object pValue) {
		this.value = pValue;
	}

	public Object getOldValue() {
		return this.oldValue;
	}

	public void setOldValue(Object pOldValue) {
		this.oldValue = pOldValue;
	}

	public String getPk() {
		return this.pk;
	}

	public void setPk(String pPk) {
		this.pk = pPk;
	}

	public List<Object> getDependencies() {
		return this.dependencies;
	}

	public void setDependencies(List<Object> pDependencies) {
		this.dependencies = pDependencies;
	}

	public String getStringValue() {
		return this.value == null ? null : this.value.toString();
	}

	public boolean getBooleanValue() {
		// True only for "1", or for "true" in any case; null, "0" or "yes" give false.
		return "1".equals(this.getStringValue()) || "true".equalsIgnoreCase(this.getStringValue());
	}
}
