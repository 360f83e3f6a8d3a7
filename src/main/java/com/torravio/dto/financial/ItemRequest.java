/*
 * One accounting item, a code with its amount; Detail.toFinancialRequest builds one from each
 * FINANCIERO record's CODIGO and VALOR fields.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Un item contable: su código y su monto.
 */
public class ItemRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer code;

	private final BigDecimal amount;

	public ItemRequest(Integer pCode, BigDecimal pAmount) {
		this.code = pCode;
		this.amount = pAmount;
	}

	public Integer getCode() {
		return this.code;
	}

	public BigDecimal getAmount() {
		return this.amount;
	}
}
