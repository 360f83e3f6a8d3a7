/*
 * Names of request tables that common code looks up by name(), such as FINANCIERO.
 */
package com.torravio.common;

public enum KnownCommonTables {
	TFORMATOXML, FINANCIERO
}
