package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * Detalle del pedido que atiende el hilo actual.
 */
public final class RequestData {

	/**
	 * Holds one detail per thread. Nothing here clears it, so a reused thread keeps the last
	 * detail set.
	 */
	private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

	private RequestData() {
	}

	public static Detail getDetail() {
		return DETAIL.get();
	}

	public static void setDetail(Detail pDetail) {
		DETAIL.set(pDetail);
	}
}
