/*
 * Holds the accounting part of a request, fixed at construction: the items, the reverse flag and
 * the message id, as Detail.toFinancialRequest builds them; the item list is stored as given, not
 * copied.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.util.List;

/**
 * La parte contable de un pedido.
 */
public class FinancialRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ItemRequest> items;

	private final String reverse;

	private final String messageId;

	public FinancialRequest(List<ItemRequest> pItems, String pReverse, String pMessageId) {
		this.items = pItems;
		this.reverse = pReverse;
		this.messageId = pMessageId;
	}

	public List<ItemRequest> getItems() {
		return this.items;
	}

	public String getReverse() {
		return this.reverse;
	}

	public String getMessageId() {
		return this.messageId;
	}
}
