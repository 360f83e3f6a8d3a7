package com.torravio.common;

import java.io.Serializable;

/**
 * Interfaz de todos los beans persistentes.
 */
public interface TransportBean extends Serializable {

	/**
	 * Entrega un bean nuevo y vacío de la misma clase, con su clave compuesta ya creada.
	 */
	Object createInstance();
}
