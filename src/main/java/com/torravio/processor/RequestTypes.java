package com.torravio.processor;

/**
 * Tipos de pedido, con la clase de su transacción contable.
 */
public enum RequestTypes {
	MAINTENANCE("com.torravio.financial.FinancialTransaction");

	private final String extraClass;

	RequestTypes(String pExtraClass) {
		this.extraClass = pExtraClass;
	}

	/**
	 * Loaded by name on every call. Throws ClassNotFoundException when the class is not on the
	 * classpath.
	 */
	public Class<?> getExtraClass() throws ClassNotFoundException {
		return Class.forName(this.extraClass);
	}
}
