package com.torravio.processor;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Base de los procesadores; execute es lo que llama el back end.
 */
public abstract class AbstractProcessor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the detail to continue with. Any exception may be thrown.
	 */
	public abstract Detail execute(Detail pDetail) throws Exception;
}
