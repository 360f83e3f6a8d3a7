/*
 * Runs two maintenance requests against one stored row, all inside a single thread-bound session
 * and transaction. Each request is a Detail with one TACCOUNTINGDATEBRANCH record. It is placed on
 * RequestData before MaintenanceProcessor runs, and that is the thread-local from which
 * Helper.completeCompany reads the company. A second transaction then reads both tables back with
 * native SQL.
 */
package com.torravio.example;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.sql.Date;
import java.util.Arrays;

import org.hibernate.Session;

/**
 * The back end's part of a maintenance request: stores branch 1's accounting date, inserts the
 * accounting date of branch 2, changes that of branch 1, and prints what was stored.
 */
public class MaintenanceExample {

	public static void main(String[] args) throws Exception {
		Session session = Helper.getSession();
		session.beginTransaction();

		Taccountingdatebranch branch = new Taccountingdatebranch();
		// Company 1, branch 1, with the default expiry as FHASTA, marks this as the current row.
		branch.setPk(new TaccountingdatebranchKey(1, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		branch.setFcontable(Date.valueOf("2026-12-11"));
		// FDESDE is null here, so Helper.save fills it from the database clock.
		Helper.save(Taccountingdatebranch.class.getName(), branch);
		// Flushing sends the insert now, so the row exists in the database before the requests
		// run.
		session.flush();

		Detail insert = request("MSG-2");
		// Null old values differ from the new ones, so Record.getChangedFields would list both
		// fields.
		record(insert, field("CSUCURSAL", "2", null), field("FCONTABLE", "2026-12-11", null));
		RequestData.setDetail(insert);
		new MaintenanceProcessor().execute(insert);

		Detail change = request("MSG-3");
		// The branch keeps its value, so only FCONTABLE counts as changed here.
		record(change, field("CSUCURSAL", "1", "1"), field("FCONTABLE", "2026-12-12", "2026-12-11"));
		RequestData.setDetail(change);
		new MaintenanceProcessor().execute(change);
		session.getTransaction().commit();

		// Commit ends the thread-bound session, so a new one is fetched for reading.
		session = Helper.getSession();
		session.beginTransaction();
		print(session, "select * from TACCOUNTINGDATEBRANCH");
		print(session, "select * from TCHANGESHISTORY");
		session.getTransaction().commit();
		// GeneralResponse treats code "0" as success.
		System.out.println("response code: " + change.getResponse().getCode());
		// Closing the factory releases its resources so the program can end.
		HbSession.getInstance().getSessionFactory().close();
	}

	private static Detail request(String messageId) {
		Detail detail = new Detail();
		detail.setCompany(1);
		detail.setOriginBranch(1);
		detail.setOriginOffice(10);
		detail.setUser("ADMIN");
		detail.setMessageId(messageId);
		return detail;
	}

	private static void record(Detail detail, Field... fields) {
		Table table = new Table("TACCOUNTINGDATEBRANCH");
		Record record = new Record(1);
		record.getFields().addAll(Arrays.asList(fields));
		table.getRecords().add(record);
		detail.getTables().add(table);
	}

	private static Field field(String name, Object value, Object oldValue) {
		Field field = new Field(name, value);
		field.setOldValue(oldValue);
		return field;
	}

	private static void print(Session session, String sql) {
		System.out.println(sql);
		for (Object row : session.createSQLQuery(sql).list()) {
			System.out.println("  " + Arrays.toString((Object[]) row));
		}
	}
}
