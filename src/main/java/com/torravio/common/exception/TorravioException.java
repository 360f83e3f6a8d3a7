/*
 * Unchecked application error with an optional code; the cause-only constructor leaves the code
 * null, so readers of getCode must allow for null.
 */
package com.torravio.common.exception;

/**
 * Error de la aplicación, con su código.
 */
public class TorravioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public TorravioException(Throwable pCause) {
		super(pCause);
		this.code = null;
	}

	public TorravioException(String pCode, String pMessage) {
		super(pMessage);
		this.code = pCode;
	}

	public TorravioException(String pCode, String pMessage, Object[] pParameters) {
		this(pCode, pMessage);
	}

	public String getCode() {
		return this.code;
	}
}
