/*
 * Base of commands, each mapping a request Detail to a Detail; DetailFiller can copy values
 * between the Detail and a command's declared attributes.
 */
package com.torravio.processor;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Base de los comandos.
 */
public abstract class AbstractCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract Detail executeCommand(Detail pDetail) throws Exception;
}
