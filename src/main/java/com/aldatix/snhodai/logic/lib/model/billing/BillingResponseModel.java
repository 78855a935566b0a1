package com.aldatix.snhodai.logic.lib.model.billing;

/**
 * In-app billing (IAB v3) response codes, put into Bundles as "RESPONSE_CODE".
 */
public class BillingResponseModel {

	/**
	 * IAB v3 BILLING_RESPONSE_RESULT_* values.
	 */
	public enum ResponseCodeEnum {
		BILLING_RESPONSE_RESULT_OK(0),
		BILLING_RESPONSE_RESULT_USER_CANCELED(1),
		BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE(2),
		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3),
		BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
		BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5),
		BILLING_RESPONSE_RESULT_ERROR(6),
		BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7),
		BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8);

		private final int value;

		private ResponseCodeEnum(int value) {
			this.value = value;
		}

		/**
		 * @return IAB response code value
		 */
		public int getValue() {
			return value;
		}
	}
}
