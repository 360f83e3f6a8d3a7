/*
 * Checks that executeCommand fills a command's fields from the detail's fields of the same names.
 * It then runs executeNormal or executeReverse according to the detail's reverse flag and writes
 * the changed values back into the returned detail.
 */
package com.torravio.processor.maintenance;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import org.junit.Test;

public class MaintenanceCommandNGTest {

	/**
	 * A caller's command: the normal path counts a payment, the reverse takes it back.
	 */
	static class PaymentCommand extends MaintenanceCommandNG {

		private static final long serialVersionUID = 1L;

		private String cuenta;

		private Integer pagos;

		@Override
		public void executeNormal() {
			this.cuenta = this.cuenta.toUpperCase();
			// PAGOS arrives as the string "2" but lands in an Integer, so executeCommand converts
			// it; 2 becomes 3.
			this.pagos = this.pagos + 1;
		}

		@Override
		public void executeReverse() {
			this.pagos = this.pagos - 1;
		}
	}

	private static Detail detail(String reverse) {
		final Detail detail = new Detail();
		detail.setReverse(reverse);
		detail.addField(new Field("CUENTA", "a1"));
		detail.addField(new Field("PAGOS", "2"));
		return detail;
	}

	@Test
	public void normalPathFillsTheCommandAndReturnsItsChanges() throws Exception {
		// Reverse "0" takes the normal path: "a1" becomes "A1" and PAGOS goes from 2 to 3.
		final Detail detail = new PaymentCommand().executeCommand(detail("0"));
		assertEquals("A1", detail.findFieldByName("CUENTA").getValue());
		assertEquals(3, detail.findFieldByName("PAGOS").getValue());
	}

	@Test
	public void reversePathRunsOnlyForOne() throws Exception {
		// Reverse "1" runs only executeReverse, so PAGOS goes from 2 down to 1.
		assertEquals(1, new PaymentCommand().executeCommand(detail("1")).findFieldByName("PAGOS").getValue());
	}
}
