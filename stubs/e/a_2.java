// Stand-in for androidx's ActivityResult: the result code and data intent of a finished launch.
package e;

import android.content.Intent;

public class a_2 {
    private final int resultCode;
    private final Intent data;

    public a_2(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /** getResultCode */
    public int b() { return resultCode; }

    public Intent getData() { return data; }
}
