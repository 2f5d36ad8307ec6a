package com.valreria.setting.coustom;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {

    // Opens the system chooser to send the text as plain text, with the subject as its title.
    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain limits the chooser to apps that accept plain text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
