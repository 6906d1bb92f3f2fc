package com.dalvetix.emudhraesignaar.views;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen hands back the way its caller sees it: the values of the result's extras. */
final class Results {

    private Results() {
    }

    static List<Object> values(Intent result) {
        List<Object> values = new ArrayList<>();
        Bundle extras = result.getExtras();
        for (String key : extras.keySet()) {
            values.add(extras.get(key));
        }
        return values;
    }
}
