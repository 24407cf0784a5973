/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer
 * (play-services-places, not served): the result of GeoDataApi.getAutocompletePredictions, a
 * status and the predictions. After release() the predictions are gone.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the library's buffer, a data buffer with get and getCount, this one can only be iterated.
 */
public class AutocompletePredictionBuffer implements Result, Releasable, Iterable<AutocompletePrediction> {

    private final Status mStatus;
    private List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = predictions == null ? new ArrayList<AutocompletePrediction>() : predictions;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return mPredictions.iterator();
    }

    @Override
    public void release() {
        mPredictions = new ArrayList<>();
    }
}
