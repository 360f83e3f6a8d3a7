/*
 * Composite key of Tchangeshistory; only secuencia has accessors, so the other four parts are set
 * through the constructor.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

/**
 * Clave de un cambio: mensaje, tabla, campo, año y mes (yyyyMM) y secuencia.
 */
public class TchangeshistoryKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeromensaje;

	private String tabla;

	private String campo;

	/**
	 * Year and month in yyyyMM form, six digits.
	 */
	private String particion;

	private Integer secuencia;

	public TchangeshistoryKey() {
	}

	public TchangeshistoryKey(String pMessageId, String pTable, String pField, String pYearMonth, Integer pSequence) {
		this.numeromensaje = pMessageId;
		this.tabla = pTable;
		this.campo = pField;
		this.particion = pYearMonth;
		this.secuencia = pSequence;
	}

	/**
	 * Getter and setter together let BeanManager read and write pk.secuencia.
	 */
	public Integer getSecuencia() {
		return this.secuencia;
	}

	public void setSecuencia(Integer pSecuencia) {
		this.secuencia = pSecuencia;
	}
}
