package com.torravio.financial;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;

import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the back end's accounting engine, which is not part of this project. It keeps no
 * ledger: it numbers each request it gets with the next movement sequence and answers the
 * request's own items with their amounts.
 */
public class FinancialTransaction {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final FinancialResponse financialResponse;

	public FinancialTransaction(FinancialRequest pRequest) {
		this.financialResponse = new FinancialResponse("0", SEQUENCE.incrementAndGet(), pRequest.getItems());
	}

	public FinancialResponse getFinancialResponse() {
		return this.financialResponse;
	}
}
