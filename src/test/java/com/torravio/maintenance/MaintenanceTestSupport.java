/*
 * A small harness for the processor tests: newCompany seeds a company whose branch 1 has an
 * accounting date, and request builds a Detail for that company. record appends table records,
 * execute runs MaintenanceProcessor, and get, branch and rows read the results back. Each of these
 * goes through inTransaction, which begins a transaction on Helper's session, commits on success,
 * or rolls back and rethrows. The static counters are shared by all tests, so while tests run one
 * at a time each call gets a new company number and message id.
 */
package com.torravio.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Runs requests as the back end does: the detail in RequestData, one transaction a request.
 * Each test takes a company of its own, so that tests share no rows.
 */
public abstract class MaintenanceTestSupport {

	protected static final Date ACCOUNTING_DATE = Date.valueOf("2026-12-11");

	/**
	 * Last company number handed out; it starts at 0, so the first company is 1.
	 */
	private static int companies;

	/**
	 * Last message number; ids run MSG1, MSG2 and so on.
	 */
	private static int messages;

	/**
	 * A new company whose branch 1 has ACCOUNTING_DATE as its accounting date.
	 */
	protected static int newCompany() throws Exception {
		final int company = ++companies;
		final Taccountingdatebranch branch = new Taccountingdatebranch();
		// The third key part is the default expiry timestamp, the same value branch() uses to find
		// the current row.
		branch.setPk(new TaccountingdatebranchKey(company, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		branch.setFcontable(ACCOUNTING_DATE);
		inTransaction(() -> {
			Helper.save(Taccountingdatebranch.class.getName(), branch);
			return null;
		});
		return company;
	}

	protected static Detail request(int company) {
		final Detail detail = new Detail();
		detail.setCompany(company);
		detail.setOriginBranch(1);
		detail.setOriginOffice(10);
		// The user name follows the company, for example USER3 for company 3.
		detail.setUser("USER" + company);
		detail.setMessageId("MSG" + ++messages);
		return detail;
	}

	/**
	 * Adds a record to the detail's table; fields are given as name, value, old value.
	 */
	protected static Record record(Detail detail, String tableName, Object... fields) {
		Table table = detail.findTableByName(tableName);
		if (table == null) {
			table = new Table(tableName);
			detail.getTables().add(table);
		}
		// Records are numbered from 1 by how many the table already holds, so the second record
		// added gets number 2.
		final Record record = new Record(table.getRecordCount() + 1);
		// The varargs are read in triples of name, value and old value, so a length that is not a
		// multiple of three throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 3) {
			final Field field = new Field((String) fields[i], fields[i + 1]);
			field.setOldValue(fields[i + 2]);
			record.addField(field);
		}
		table.getRecords().add(record);
		return record;
	}

	protected static Detail execute(Detail detail) throws Exception {
		// The detail goes into RequestData before the processor runs, as the back end does.
		RequestData.setDetail(detail);
		return inTransaction(() -> new MaintenanceProcessor().execute(detail));
	}

	protected static <T> T get(Class<T> beanClass, Serializable key) throws Exception {
		return inTransaction(() -> Helper.getSession().get(beanClass, key));
	}

	protected static Taccountingdatebranch branch(int company, int branch) throws Exception {
		return get(Taccountingdatebranch.class,
				new TaccountingdatebranchKey(company, branch, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
	}

	protected static List<?> rows(String sql, Object... parameters) throws Exception {
		return inTransaction(() -> {
			final SQLQuery query = Helper.getSession().createSQLQuery(sql);
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
			return query.list();
		});
	}

	private static <T> T inTransaction(Callable<T> work) throws Exception {
		final Session session = Helper.getSession();
		final Transaction transaction = session.beginTransaction();
		try {
			final T result = work.call();
			transaction.commit();
			return result;
		} catch (final Exception ex) {
			// Rollback runs only when the transaction's status still allows it; the original
			// exception is always rethrown.
			if (transaction.getStatus().canRollback()) {
				transaction.rollback();
			}
			throw ex;
		}
	}
}
