package com.torravio.common.hb;

import com.torravio.common.TransportBean;

/**
 * Base de los beans cuya clave también está en un bean compañero llamado &lt;clase&gt;id.
 */
public abstract class AbstractId implements TransportBean {

	/**
	 * Adds no state. Subclasses supply createInstance.
	 */
	private static final long serialVersionUID = 1L;
}
