/*
 * Composite key of Taccount, company and account code, built with the two-argument constructor or
 * filled by setters on the empty instance from createInstance.
 */
package com.torravio.maintenance;

import java.io.Serializable;

/**
 * Key of the test bean Taccount.
 */
public class TaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	public TaccountKey() {
	}

	public TaccountKey(Integer pCompany, String pAccount) {
		this.cpersona_compania = pCompany;
		this.ccuenta = pAccount;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCompany) {
		this.cpersona_compania = pCompany;
	}

	public String getCcuenta() {
		return this.ccuenta;
	}

	public void setCcuenta(String pAccount) {
		this.ccuenta = pAccount;
	}
}
