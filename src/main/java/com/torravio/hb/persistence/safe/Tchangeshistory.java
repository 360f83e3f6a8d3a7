/*
 * Row of change history for one field of a maintained record, keyed by message, table, field,
 * year-month and sequence, and holding user, terminal, origin, change date and the new and
 * previous values as text.
 */
package com.torravio.hb.persistence.safe;

import com.torravio.common.TransportBean;

import java.sql.Date;

/**
 * Un campo cambiado de un registro mantenido.
 */
public class Tchangeshistory implements TransportBean {

	private static final long serialVersionUID = 1L;

	private TchangeshistoryKey pk;

	private String cusuario;

	private String cterminal;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer cpersona_compania;

	private Integer coficina_origen;

	private Integer csucursal_origen;

	private Date fcambio;

	private String nuevovalor;

	private String valoranterior;

	public Tchangeshistory() {
	}

	/**
	 * Leaves nuevovalor and valoranterior null; they have their own setters.
	 */
	public Tchangeshistory(TchangeshistoryKey pPk, String pUser, String pTerminal, String pSubsystem,
			String pTransaction, String pVersion, Integer pCompany, Integer pOriginOffice, Integer pOriginBranch,
			Date pDate) {
		this.pk = pPk;
		this.cusuario = pUser;
		this.cterminal = pTerminal;
		this.csubsistema = pSubsystem;
		this.ctransaccion = pTransaction;
		this.versiontransaccion = pVersion;
		this.cpersona_compania = pCompany;
		this.coficina_origen = pOriginOffice;
		this.csucursal_origen = pOriginBranch;
		this.fcambio = pDate;
	}

	/**
	 * Assigns the field directly because there is no setPk; BeanManager can reach pk.* paths
	 * through getPk but cannot replace pk itself.
	 */
	public Object createInstance() {
		final Tchangeshistory bean = new Tchangeshistory();
		bean.pk = new TchangeshistoryKey();
		return bean;
	}

	public TchangeshistoryKey getPk() {
		return this.pk;
	}

	/**
	 * These values have no getters, and BeanManager finds a setter through the getter's type, so
	 * they must be written by calling these setters directly.
	 */
	public void setNuevovalor(String pNuevovalor) {
		this.nuevovalor = pNuevovalor;
	}

	public void setValoranterior(String pValoranterior) {
		this.valoranterior = pValoranterior;
	}
}
