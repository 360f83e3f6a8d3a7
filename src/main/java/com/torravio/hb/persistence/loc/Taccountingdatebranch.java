/*
 * Bean for a branch's accounting date, keyed through pk by company, branch and FHASTA; as an
 * AbstractExpire, Helper.save gives it an FDESDE from the database clock when none is set.
 */
package com.torravio.hb.persistence.loc;

import com.torravio.common.hb.AbstractExpire;

import java.sql.Date;

/**
 * Fecha contable de una sucursal.
 */
public class Taccountingdatebranch extends AbstractExpire {

	private static final long serialVersionUID = 1L;

	private TaccountingdatebranchKey pk;

	private Date fcontable;

	/**
	 * The key is created up front so that dotted paths such as pk.csucursal have an owner to write
	 * to.
	 */
	public Object createInstance() {
		final Taccountingdatebranch bean = new Taccountingdatebranch();
		bean.setPk(new TaccountingdatebranchKey());
		return bean;
	}

	public TaccountingdatebranchKey getPk() {
		return this.pk;
	}

	public void setPk(TaccountingdatebranchKey pPk) {
		this.pk = pPk;
	}

	public Date getFcontable() {
		return this.fcontable;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}
}
