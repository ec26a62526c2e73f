/* Stand-in for AMap's Inputtips (AMap's map services can't be had): answers, on the main thread, with the
 * places it was told about (addPlace) whose name holds the keyword, inside the city when the query is limited to it. */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final List<Tip> places = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    /** A place the search knows. */
    public static synchronized void addPlace(Tip place) {
        places.add(place);
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> found = new ArrayList<>();
        synchronized (Inputtips.class) {
            for (Tip t : places) {
                boolean inCity = !query.cityLimit || query.city == null || query.city.isEmpty()
                        || t.getDistrict().contains(query.city);
                if (t.getName().contains(query.keyword) && inCity) {
                    found.add(t);
                }
            }
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetInputtips(found, 1000);
            }
        });
    }
}
