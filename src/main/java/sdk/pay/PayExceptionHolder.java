/*
 * Holds the single PayException, which is created when this class is first loaded through
 * getInstance.
 */
package sdk.pay;

final class PayExceptionHolder
{
    static PayException instance = new PayException();
}
