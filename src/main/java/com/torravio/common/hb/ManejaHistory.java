package com.torravio.common.hb;

/**
 * Marca de las clases clave que tienen FHASTA.
 */
public interface ManejaHistory {
}
