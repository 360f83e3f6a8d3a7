/*
 * Carries one request: header values, a record of loose fields, the request's tables and a slot
 * for the response. Field lookups go to that single Record, and table lookups scan the list by
 * name, ignoring case. toFinancialRequest turns the FINANCIERO table into a FinancialRequest
 * together with the header's reverse flag and message id.
 */
package com.torravio.dto.management;

import com.torravio.common.BeanManager;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.KnownCommonTables;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * El pedido: cabecera, campos, tablas y respuesta.
 */
public class Detail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageId;

	private String user;

	private String terminal;

	private String subsystem;

	private String transaction;

	private String version;

	private Integer company;

	private Integer originOffice;

	private Integer originBranch;

	/**
	 * Starts as "0" and is passed as is into toFinancialRequest's result.
	 */
	private String reverse = "0";

	/**
	 * Record number 0 holds the header-level fields, apart from the rows of the tables.
	 */
	private final Record fields = new Record(0);

	private final List<Table> tables = new ArrayList<Table>();

	private GeneralResponse response;

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String pMessageId) {
		this.messageId = pMessageId;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String pUser) {
		this.user = pUser;
	}

	public String getTerminal() {
		return this.terminal;
	}

	public void setTerminal(String pTerminal) {
		this.terminal = pTerminal;
	}

	public String getSubsystem() {
		return this.subsystem;
	}

	public void setSubsystem(String pSubsystem) {
		this.subsystem = pSubsystem;
	}

	public String getTransaction() {
		return this.transaction;
	}

	public void setTransaction(String pTransaction) {
		this.transaction = pTransaction;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String pVersion) {
		this.version = pVersion;
	}

	public Integer getCompany() {
		return this.company;
	}

	public void setCompany(Integer pCompany) {
		this.company = pCompany;
	}

	public Integer getOriginOffice() {
		return this.originOffice;
	}

	public void setOriginOffice(Integer pOriginOffice) {
		this.originOffice = pOriginOffice;
	}

	public Integer getOriginBranch() {
		return this.originBranch;
	}

	public void setOriginBranch(Integer pOriginBranch) {
		this.originBranch = pOriginBranch;
	}

	public String getReverse() {
		return this.reverse;
	}

	public void setReverse(String pReverse) {
		this.reverse = pReverse;
	}

	public Field findFieldByName(String pName) {
		return this.fields.findFieldByName(pName);
	}

	/**
	 * Adds an empty field with the given name when none matches, so the result is never null.
	 */
	public Field findFieldByNameCreate(String pName) {
		return this.fields.findFieldByNameCreate(pName);
	}

	public void addField(Field pField) {
		this.fields.addField(pField);
	}

	public List<Table> getTables() {
		return this.tables;
	}

	/**
	 * The first table whose name matches, ignoring case, wins; null means there is none.
	 */
	public Table findTableByName(String pName) {
		for (final Table table : this.tables) {
			if (table.getName().equalsIgnoreCase(pName)) {
				return table;
			}
		}
		return null;
	}

	public GeneralResponse getResponse() {
		return this.response;
	}

	public void setResponse(GeneralResponse pResponse) {
		this.response = pResponse;
	}

	/**
	 * Los registros de la tabla FINANCIERO (CODIGO y VALOR) como items contables.
	 */
	public FinancialRequest toFinancialRequest() {
		final List<ItemRequest> items = new ArrayList<ItemRequest>();
		final Table financial = this.findTableByName(KnownCommonTables.FINANCIERO.name());
		// With no FINANCIERO table the request is still built, with an empty item list.
		if (financial != null) {
			for (final Record record : financial.getRecords()) {
				// A record whose CODIGO is "5" and VALOR "12.50" becomes item 5 with amount 12.50,
				// and a code such as "5.9" truncates to 5; each record must have both fields.
				items.add(new ItemRequest(
						(Integer) BeanManager.convertObject(record.findFieldByName(KnownCommonFields.CODIGO.name()).getValue(), Integer.class),
						(BigDecimal) BeanManager.convertObject(record.findFieldByName(KnownCommonFields.VALOR.name()).getValue(), BigDecimal.class)));
			}
		}
		return new FinancialRequest(items, this.reverse, this.messageId);
	}
}
