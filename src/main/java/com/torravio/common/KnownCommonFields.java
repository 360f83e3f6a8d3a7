package com.torravio.common;

/**
 * Campos comunes: name() es la columna o el campo del pedido, getFieldName() la propiedad del bean.
 */
public enum KnownCommonFields {
	VERSIONCONTROL, FDESDE, FHASTA, NUMEROMENSAJE, CPERSONA_COMPANIA, CUSUARIO_INGRESO, FMODIFICACION,
	FINGRESO, CUSUARIO_MODIFICACION, CSUCURSAL_INGRESO, COFICINA_INGRESO, CODIGO, VALOR, _INGRESO_,
	SEQUENCEMOVEMENT;

	/**
	 * CPERSONA_COMPANIA gives cpersona_compania, the key's property name.
	 */
	public String getFieldName() {
		return this.name().toLowerCase();
	}
}
