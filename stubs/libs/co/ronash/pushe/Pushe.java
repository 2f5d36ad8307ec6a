// Stand-in for the Pushe SDK, which is not served here: only the member this app calls. There is no push service here.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {
    public static void initialize(Context context, boolean showDialog) {
    }
}
