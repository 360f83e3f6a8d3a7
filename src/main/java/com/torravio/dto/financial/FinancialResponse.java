package com.torravio.dto.financial;

import com.torravio.dto.GeneralResponse;

import java.util.List;

/**
 * Respuesta de la transacción contable: la secuencia del movimiento y los items con sus montos.
 */
public class FinancialResponse extends GeneralResponse {

	private static final long serialVersionUID = 1L;

	private final Long sequencemovement;

	private final List<ItemRequest> items;

	/**
	 * The item list is stored as given. Code and sequencemovement are not checked and may be null.
	 */
	public FinancialResponse(String pCode, Long pSequencemovement, List<ItemRequest> pItems) {
		super(pCode);
		this.sequencemovement = pSequencemovement;
		this.items = pItems;
	}

	public Long getSequencemovement() {
		return this.sequencemovement;
	}

	public List<ItemRequest> getItems() {
		return this.items;
	}
}
