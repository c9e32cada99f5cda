/*
 * Closes a stream without throwing: null is ignored, and an IOException is printed rather than
 * passed up.
 */
package sdk.pay;

import java.io.Closeable;
import java.io.IOException;

final class PayAutoClose {

    static void quietClose(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
