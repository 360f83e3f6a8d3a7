package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Fechas de la aplicación, leídas de la base de datos.
 */
public final class ApplicationDates {

	/**
	 * FHASTA del registro vigente de una tabla de historia.
	 */
	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

	private ApplicationDates() {
	}

	/**
	 * Time comes from the database, not the JVM clock, through the session bound to this thread.
	 */
	public static Timestamp getDBTimestamp() {
		return (Timestamp) Helper.getSession().createSQLQuery("select LOCALTIMESTAMP").uniqueResult();
	}

	public static Date getDBDate() {
		// Keeps only the date: 2026-12-11 13:45 gives 2026-12-11.
		return Date.valueOf(getDBTimestamp().toLocalDateTime().toLocalDate());
	}
}
