/*
 * Mapped test bean for TACCOUNT: a composite key of company and account, a Long version, the name
 * and the audit fields the processor fills on insert and update. createInstance returns a bean
 * whose key object already exists, so key parts can be set on it straight away.
 */
package com.torravio.maintenance;

import com.torravio.common.hb.AbstractId;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Test bean: an account with version control, the automatic fields and a companion id row.
 */
public class Taccount extends AbstractId {

	private static final long serialVersionUID = 1L;

	private TaccountKey pk;

	/**
	 * Written as 0 on insert and raised by one on each update; sending a stale value ends in
	 * StaleStateException.
	 */
	private Long versioncontrol;

	private String nombre;

	/**
	 * User who inserted the row, taken from the request's user.
	 */
	private String cusuario_ingreso;

	/**
	 * Entry date, which the tests expect to equal the branch's accounting date.
	 */
	private Date fingreso;

	/**
	 * User of the latest change; an update by another user overwrites it.
	 */
	private String cusuario_modificacion;

	/**
	 * Timestamp of the latest change; the tests only check that it starts with the accounting
	 * date.
	 */
	private Timestamp fmodificacion;

	/**
	 * Origin branch and office of the inserting request.
	 */
	private Integer csucursal_ingreso;

	private Integer coficina_ingreso;

	/**
	 * Message id of the request that wrote the row.
	 */
	private String numeromensaje;

	public Object createInstance() {
		final Taccount bean = new Taccount();
		bean.setPk(new TaccountKey());
		return bean;
	}

	public TaccountKey getPk() {
		return this.pk;
	}

	public void setPk(TaccountKey pPk) {
		this.pk = pPk;
	}

	public Long getVersioncontrol() {
		return this.versioncontrol;
	}

	public void setVersioncontrol(Long pVersioncontrol) {
		this.versioncontrol = pVersioncontrol;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String pNombre) {
		this.nombre = pNombre;
	}

	public String getCusuario_ingreso() {
		return this.cusuario_ingreso;
	}

	public void setCusuario_ingreso(String pCusuario_ingreso) {
		this.cusuario_ingreso = pCusuario_ingreso;
	}

	public Date getFingreso() {
		return this.fingreso;
	}

	public void setFingreso(Date pFingreso) {
		this.fingreso = pFingreso;
	}

	public String getCusuario_modificacion() {
		return this.cusuario_modificacion;
	}

	public void setCusuario_modificacion(String pCusuario_modificacion) {
		this.cusuario_modificacion = pCusuario_modificacion;
	}

	public Timestamp getFmodificacion() {
		return this.fmodificacion;
	}

	public void setFmodificacion(Timestamp pFmodificacion) {
		this.fmodificacion = pFmodificacion;
	}

	public Integer getCsucursal_ingreso() {
		return this.csucursal_ingreso;
	}

	public void setCsucursal_ingreso(Integer pCsucursal_ingreso) {
		this.csucursal_ingreso = pCsucursal_ingreso;
	}

	public Integer getCoficina_ingreso() {
		return this.coficina_ingreso;
	}

	public void setCoficina_ingreso(Integer pCoficina_ingreso) {
		this.coficina_ingreso = pCoficina_ingreso;
	}

	public String getNumeromensaje() {
		return this.numeromensaje;
	}

	public void setNumeromensaje(String pNumeromensaje) {
		this.numeromensaje = pNumeromensaje;
	}
}
