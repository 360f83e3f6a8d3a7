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
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.StaleObjectStateException;
import org.junit.Test;

public class MaintenanceProcessorTest extends MaintenanceTestSupport {

	@Test
	public void insertFillsTheAutomaticFields() throws Exception {
		final int company = newCompany();
		final Detail detail = request(company);
		final Record branch = record(detail, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "2", null, "FCONTABLE", "2026-12-10", null);
		record(detail, "TACCOUNT", "CCUENTA", "I1", null, "NOMBRE", "Ahorros", null);
		assertEquals("0", execute(detail).getResponse().getCode());

		assertEquals("2026-12-10", branch(company, 2).getFcontable().toString());
		assertEquals(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, branch.findFieldByName("FHASTA").getValue());
		final Taccount account = get(Taccount.class, new TaccountKey(company, "I1"));
		assertEquals("Ahorros", account.getNombre());
		assertEquals(detail.getUser(), account.getCusuario_ingreso());
		assertEquals(detail.getUser(), account.getCusuario_modificacion());
		assertEquals(ACCOUNTING_DATE.toString(), account.getFingreso().toString());
		assertTrue(account.getFmodificacion().toString().startsWith(ACCOUNTING_DATE.toString()));
		assertEquals(Integer.valueOf(1), account.getCsucursal_ingreso());
		assertEquals(Integer.valueOf(10), account.getCoficina_ingreso());
		assertEquals(detail.getMessageId(), account.getNumeromensaje());
	}

	@Test
	public void updateChangesTheRowAndWritesItsHistory() throws Exception {
		final int company = newCompany();
		final Detail insert = request(company);
		record(insert, "TACCOUNT", "CCUENTA", "U1", null, "NOMBRE", "Ahorros", null);
		execute(insert);

		final Detail detail = request(company);
		detail.setUser("OTHER");
		record(detail, "TACCOUNTINGDATEBRANCH", "CSUCURSAL", "1", "1", "FCONTABLE", "2026-12-12", "2026-12-11");
		record(detail, "TACCOUNT", "CCUENTA", "U1", "U1", "VERSIONCONTROL", "0", "0", "NOMBRE", "Corriente", "Ahorros");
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
		assertEquals(new SimpleDateFormat("yyyyMM").format(new java.util.Date()), row[2]);
		assertEquals(1, rows("select * from TCHANGESHISTORY where NUMEROMENSAJE = ? and TABLA = ? and CAMPO = ?",
				detail.getMessageId(), "TACCOUNT", "NOMBRE").size());
		assertEquals(0, rows("select * from TCHANGESHISTORY where TABLA = ?", "TACCOUNTID").size());
	}
}
