package com.torravio.common;

/**
 * Marca de los beans que no registran historia de cambios.
 */
public interface NoChangingLog {
}
