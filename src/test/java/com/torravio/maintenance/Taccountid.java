package com.torravio.maintenance;

import com.torravio.common.NoChangingLog;
import com.torravio.common.TransportBean;

/**
 * Test bean: the companion id row of Taccount, keyed by the account alone; it logs no changes.
 */
public class Taccountid implements TransportBean, NoChangingLog {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is the account code alone, so equal codes in two companies would share one id row.
	 * The company is a plain column.
	 */
	private String pk;

	private Integer cpersona_compania;

	private String nombre;

	public Object createInstance() {
		return new Taccountid();
	}

	public String getPk() {
		return this.pk;
	}

	public void setPk(String pPk) {
		this.pk = pPk;
	}

	public Integer getCpersona_compania() {
		return this.cpersona_compania;
	}

	public void setCpersona_compania(Integer pCompany) {
		this.cpersona_compania = pCompany;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String pNombre) {
		this.nombre = pNombre;
	}
}
