package sdk.pay;

/**
 * What went wrong in a pay request; its ordinal is sent as arg1 of {@link PayConstant#SHOW_TOAST}.
 */
public enum PayExceptionType {
    /**
     * The ordinal is sent as arg1, so reordering or inserting changes what the game's handler
     * receives.
     */
    PAY_SYSTEM_ID_EMPTY,
    DATA_EXCEPTION,
    ENCRYPT_EXCEPTION,
    GET_PAY_METHOD_FAILED,
    RETURN_ERROR_DATA,
    DECRYPT_EXCEPTION,
    SERVER_CONNECTION_EXCEPTION
}
