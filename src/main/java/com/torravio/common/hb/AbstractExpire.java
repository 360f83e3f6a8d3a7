package com.torravio.common.hb;

import com.torravio.common.TransportBean;

import java.sql.Timestamp;

/**
 * Base de los beans vigentes desde FDESDE hasta el FHASTA de su clave.
 */
public abstract class AbstractExpire implements TransportBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. Helper.save(String, Object) fills it from the database clock.
	 */
	private Timestamp fdesde;

	public Timestamp getFdesde() {
		return this.fdesde;
	}

	public void setFdesde(Timestamp pFdesde) {
		this.fdesde = pFdesde;
	}
}
