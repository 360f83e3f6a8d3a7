/*
 * Composite key of Taccountingdatebranch whose ManejaHistory mark makes Helper.expire delete the
 * row and save it again with fhasta set to the database time, while the current row carries
 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
 */
package com.torravio.hb.persistence.loc;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Clave de la fecha contable de una sucursal: compañía, sucursal y FHASTA.
 */
public class TaccountingdatebranchKey implements Serializable, ManejaHistory {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	private Timestamp fhasta;

	public TaccountingdatebranchKey() {
	}

	public TaccountingdatebranchKey(Integer pCompany, Integer pBranch, Timestamp pFhasta) {
		this.cpersona_compania = pCompany;
		this.csucursal = pBranch;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	/**
	 * The accessor names keep the underscore, so the path pk.cpersona_compania that
	 * Helper.completeCompany builds resolves to getCpersona_compania.
	 */
	public void setCpersona_compania(Integer pCompany) {
		this.cpersona_compania = pCompany;
	}

	public Integer getCsucursal() {
		return this.csucursal;
	}

	public void setCsucursal(Integer pBranch) {
		this.csucursal = pBranch;
	}

	public Timestamp getFhasta() {
		return this.fhasta;
	}

	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}
}
