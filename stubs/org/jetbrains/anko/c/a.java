// Stands in for Anko's start-activity helper (Anko is not served): starts the activity with each
// pair put as an intent extra.
package org.jetbrains.anko.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.Pair;

public final class a {

    public static void c(Context context, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(context, activity);
        for (Pair<String, ?> param : params) {
            if (param.getSecond() instanceof Integer) {
                intent.putExtra(param.getFirst(), (int) (Integer) param.getSecond());
            } else {
                // Every value that is not an Integer is put as its string here, so a Long or
                // Boolean arrives as text and null as "null"; Anko keeps each supported type.
                intent.putExtra(param.getFirst(), String.valueOf(param.getSecond()));
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
