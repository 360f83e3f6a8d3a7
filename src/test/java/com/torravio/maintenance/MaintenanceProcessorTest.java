/*
 * Drives MaintenanceProcessor end to end through the support class. Each test takes a fresh
 * company, fills a Detail with table records and runs it in its own transaction, then reads the
 * database back with get, branch and rows. The tests cover inserts that fill the audit fields and
 * updates that write TCHANGESHISTORY. They also cover VERSIONCONTROL checks with optimistic
 * locking, expiry through version -1, the same-day rule for _INGRESO_ requests, the companion
 * Taccountid row, financial tables and reversal. A Record returned by record() is kept only where
 * the test reads back values the processor wrote into it.
 */
package com.torravio.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.StaleStateException;
import org.junit.Test;

public class MaintenanceProcessorTest extends MaintenanceTestSupport {

	@Test
	public void insertFillsTheAutomaticFields() throws Exception {
		final int company = newCompany();
		final Detail detail = request(company);
		// A null old key makes this an insert of branch 2; the Record is kept because the
		// processor writes FHASTA into it.
		final Record branch = record(detail, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", null, "FCONTABLE", "2026-12-10", null);
		record(detail, "TACCOUNT", "CCUENTA", "I1", null, "NOMBRE", "Ahorros", null);
		// The test expects response code "0"; the asserts below read committed rows back in new
		// transactions.
		assertEquals("0", execute(detail).getResponse().getCode());

		assertEquals("2026-12-10", branch(company, 2).getFcontable().toString());
		// FHASTA is set to the default expiry on insert, which is also the key part that branch()
		// looks up.
		assertEquals(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, branch.findFieldByName("FHASTA").getValue());
		final Taccount account = get(Taccount.class, new TaccountKey(company, "I1"));
		assertEquals("Ahorros", account.getNombre());
		assertEquals(detail.getUser(), account.getCusuario_ingreso());
		assertEquals(detail.getUser(), account.getCusuario_modificacion());
		// The entry date is ACCOUNTING_DATE, the accounting date seeded for branch 1, not the
		// system date; the modification timestamp only starts with that date.
		assertEquals(ACCOUNTING_DATE.toString(), account.getFingreso().toString());
		assertTrue(account.getFmodificacion().toString().startsWith(ACCOUNTING_DATE.toString()));
		// Branch 1 and office 10 are the origin branch and office that request() sets on every
		// detail.
		assertEquals(Integer.valueOf(1), account.getCsucursal_ingreso());
		assertEquals(Integer.valueOf(10), account.getCoficina_ingreso());
		assertEquals(detail.getMessageId(), account.getNumeromensaje());
	}

	@Test
	public void updateChangesTheRowAndWritesItsHistory() throws Exception {
		final int company = newCompany();
		final Detail insert = request(company);
		record(insert, "TACCOUNT", "CCUENTA", "U1", null, "NOMBRE", "Ahorros", null);
		// Commits account U1 first so that the next request updates an existing row.
		execute(insert);

		final Detail detail = request(company);
		// A user other than the inserting one, so the cusuario_modificacion assert proves the
		// update rewrote it.
		detail.setUser("OTHER");
		// Fields come as name, new value, old value; a non-null old key marks the record as an
		// update of branch 1.
		record(detail, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "1", "1", "FCONTABLE", "2026-12-12", "2026-12-11");
		record(detail, "TACCOUNT", "CCUENTA", "U1", "U1", "VERSIONCONTROL", "0", "0", "NOMBRE", "Corriente", "Ahorros");
		// Taccountid implements NoChangingLog, and the last assert expects no TCHANGESHISTORY rows
		// for TACCOUNTID.
		record(detail, "TACCOUNTID", "CCUENTA", "U1", "U1", "NOMBRE", "Vista", "Corriente");
		execute(detail);

		assertEquals("2026-12-12", branch(company, 1).getFcontable().toString());
		final Taccount account = get(Taccount.class, new TaccountKey(company, "U1"));
		assertEquals("Corriente", account.getNombre());
		assertEquals("OTHER", account.getCusuario_modificacion());
		assertEquals("Vista", get(Taccountid.class, "U1").getNombre());
		final List<?> history = rows("select NUEVOVALOR, VALORANTERIOR, PARTICION from TCHANGESHISTORY"
				+ " where NUMEROMENSAJE = ? and TABLA = ? and CAMPO = ?", detail.getMessageId(), "TACCOUNTINGDATEBRANCH", "FCONTABLE");
		final Object[] row = (Object[]) history.get(0);
		assertEquals("2026-12-12", row[0]);
		assertEquals("2026-12-11", row[1]);
		// The expected partition is the current year and month from the system clock as yyyyMM,
		// for example 202612 in December 2026.
		assertEquals(new SimpleDateFormat("yyyyMM").format(new java.util.Date()), row[2]);
		assertEquals(1, rows("select * from TCHANGESHISTORY where NUMEROMENSAJE = ? and TABLA = ? and CAMPO = ?",
				detail.getMessageId(), "TACCOUNT", "NOMBRE").size());
		assertEquals(0, rows("select * from TCHANGESHISTORY where TABLA = ?", "TACCOUNTID").size());
	}

	@Test
	public void versionControlRules() throws Exception {
		final int company = newCompany();
		Detail detail = request(company);
		// The record has only its key, yet the insert writes VERSIONCONTROL 0 back into it.
		Record record = record(detail, "TACCOUNT", "CCUENTA", "V1", null);
		execute(detail);
		assertEquals("0", String.valueOf(record.findFieldByName("VERSIONCONTROL").getValue()));

		final Detail versionOnNewRow = request(company);
		record(versionOnNewRow, "TACCOUNT", "CCUENTA", "V2", null, "VERSIONCONTROL", "0", null);
		// An insert that already carries VERSIONCONTROL is rejected with FIT070.
		assertEquals("FIT070", assertThrows(TorravioException.class, () -> execute(versionOnNewRow)).getCode());

		final Detail noVersion = request(company);
		// With __DEBUG__ set, the test expects the error message to name the failing record,
		// REGISTRO #1.
		noVersion.addField(new Field("__DEBUG__", "true"));
		// An update of V1 that sends no VERSIONCONTROL fails with FIT069.
		record(noVersion, "TACCOUNT", "CCUENTA", "V1", "V1");
		final TorravioException duplicate = assertThrows(TorravioException.class, () -> execute(noVersion));
		assertEquals("FIT069", duplicate.getCode());
		assertTrue(duplicate.getMessage().contains("REGISTRO #1"));

		final Detail versionWithoutControl = request(company);
		// Sending VERSIONCONTROL for a branch row fails with the same FIT070.
		record(versionWithoutControl, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "1", "1", "VERSIONCONTROL", "3", "3");
		assertEquals("FIT070", assertThrows(TorravioException.class, () -> execute(versionWithoutControl)).getCode());

		detail = request(company);
		record = record(detail, "TACCOUNT", "CCUENTA", "V1", "V1", "VERSIONCONTROL", "0", "0", "NOMBRE", "Uno", null);
		execute(detail);
		// A successful update raises the version in the record from 0 to 1.
		assertEquals("1", String.valueOf(record.findFieldByName("VERSIONCONTROL").getValue()));

		final Detail outdated = request(company);
		// This sends version 0 after the row moved to 1, so Hibernate's optimistic check throws
		// StaleStateException. inTransaction then rolls back, leaving NOMBRE as "Uno".
		record(outdated, "TACCOUNT", "CCUENTA", "V1", "V1", "VERSIONCONTROL", "0", "0", "NOMBRE", "Dos", "Uno");
		assertThrows(StaleStateException.class, () -> execute(outdated));
		assertEquals("Uno", get(Taccount.class, new TaccountKey(company, "V1")).getNombre());
	}

	@Test
	public void expireKeepsHistoryRowsAndDeletesOthers() throws Exception {
		final int company = newCompany();
		final Detail insert = request(company);
		record(insert, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", null, "FCONTABLE", "2026-12-11", null);
		record(insert, "TACCOUNT", "CCUENTA", "E1", null);
		execute(insert);

		final Detail expire = request(company);
		// VERSIONCONTROL -1 asks the processor to expire the row instead of updating it.
		record(expire, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", "2", "VERSIONCONTROL", "-1", null);
		record(expire, "TACCOUNT", "CCUENTA", "E1", "E1", "VERSIONCONTROL", "-1", null);
		execute(expire);

		// The current branch row, keyed by the default expiry, is gone.
		assertNull(branch(company, 2));
		// One branch-2 row remains, with an FHASTA earlier than the default expiry, so it was
		// closed and kept.
		final List<?> ends = rows("select FHASTA from TACCOUNTINGDATEBRANCH where CPERSONA_COMPANIA = ? and CSUCURSAL = 2", company);
		assertEquals(1, ends.size());
		assertTrue(((Timestamp) ends.get(0)).before(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		// The Taccount key has no end-date part, and the account row is deleted outright.
		assertNull(get(Taccount.class, new TaccountKey(company, "E1")));
	}

	@Test
	public void insertTransactionsChangeOnlyRowsOfTheSameDay() throws Exception {
		final int company = newCompany();
		final Detail insert = request(company);
		record(insert, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", null, "FCONTABLE", "2026-12-11", null);
		// Branch 3 gets an FDESDE fixed in the past.
		record(insert, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "3", null, "FCONTABLE", "2026-12-11", null, "FDESDE", "2026-01-01 00:00:00", null);
		// One second before today's midnight, that is 23:59:59 yesterday, to test the day
		// boundary.
		final Timestamp lastEvening = Timestamp.valueOf(LocalDate.now().atStartOfDay().minusSeconds(1));
		record(insert, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "4", null, "FCONTABLE", "2026-12-11", null, "FDESDE", lastEvening, null);
		execute(insert);

		final Detail today = request(company);
		// With _INGRESO_ = 1, only branch 2 may be changed; it was inserted without an explicit
		// FDESDE.
		today.addField(new Field("_INGRESO_", "1"));
		record(today, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", "2", "FCONTABLE", "2026-12-12", "2026-12-11");
		execute(today);
		assertEquals("2026-12-12", branch(company, 2).getFcontable().toString());

		final Detail older = request(company);
		older.addField(new Field("_INGRESO_", "1"));
		record(older, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "3", "3", "FCONTABLE", "2026-12-12", "2026-12-11");
		// GEN056 for a row whose FDESDE lies on an earlier day.
		assertEquals("GEN056", assertThrows(TorravioException.class, () -> execute(older)).getCode());

		final Detail yesterday = request(company);
		yesterday.addField(new Field("_INGRESO_", "1"));
		record(yesterday, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "4", "4", "FCONTABLE", "2026-12-12", "2026-12-11");
		// A row from one second before midnight still counts as another day.
		assertEquals("GEN056", assertThrows(TorravioException.class, () -> execute(yesterday)).getCode());
	}

	@Test
	public void companionIdRowFollowsTheBean() throws Exception {
		final int company = newCompany();
		final Detail insert = request(company);
		record(insert, "TACCOUNT", "CCUENTA", "C1", null, "NOMBRE", "Uno", null);
		execute(insert);
		// Inserting TACCOUNT also created a Taccountid row keyed by the account alone, carrying
		// the company and the name.
		Taccountid id = get(Taccountid.class, "C1");
		assertEquals(Integer.valueOf(company), id.getCpersona_compania());
		assertEquals("Uno", id.getNombre());

		final Detail update = request(company);
		record(update, "TACCOUNT", "CCUENTA", "C1", "C1", "VERSIONCONTROL", "0", "0", "NOMBRE", "Dos", "Uno");
		execute(update);
		id = get(Taccountid.class, "C1");
		// Updating the account's name carried over to the companion row.
		assertEquals("Dos", id.getNombre());
	}

	@Test
	public void financialTableRunsTheAccountingTransaction() throws Exception {
		final Detail detail = request(newCompany());
		final Record item = record(detail, "FINANCIERO", "CODIGO", "101", null, "VALOR", "25.50", null);
		// Marking the table special and financial sends its records to the accounting transaction,
		// which puts a FinancialResponse on the detail.
		detail.findTableByName("FINANCIERO").setSpecial(true);
		detail.findTableByName("FINANCIERO").setFinancial(true);
		execute(detail);

		assertTrue(detail.getResponse() instanceof FinancialResponse);
		// The response's movement sequence is also copied into the detail's SEQUENCEMOVEMENT
		// field.
		assertEquals(((FinancialResponse) detail.getResponse()).getSequencemovement(), detail.findFieldByName("SEQUENCEMOVEMENT").getValue());
		// "25.50" comes back as a BigDecimal with scale 2, which BigDecimal.equals requires to
		// match.
		assertEquals(new BigDecimal("25.50"), item.findFieldByName("VALOR").getValue());
	}

	@Test
	public void reverseRunsOnlyTheAccountingTransaction() throws Exception {
		final int company = newCompany();
		final Detail detail = request(company);
		// Reverse "1" yields a FinancialResponse, and no Taccount row is saved.
		detail.setReverse("1");
		record(detail, "TACCOUNT", "CCUENTA", "R1", null);
		execute(detail);

		assertTrue(detail.getResponse() instanceof FinancialResponse);
		assertNull(get(Taccount.class, new TaccountKey(company, "R1")));
	}
}
