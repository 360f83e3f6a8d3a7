package com.torravio.dto;

import java.io.Serializable;

/**
 * Respuesta de un pedido; el código "0" es éxito.
 */
public class GeneralResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared as text, so only the exact string "0" is success.
	 */
	private final String code;

	public GeneralResponse(String pCode) {
		this.code = pCode;
	}

	public String getCode() {
		return this.code;
	}
}
