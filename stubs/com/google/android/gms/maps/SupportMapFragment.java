// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment): a
// fragment whose view is a plain view (no tiles) that turns taps and long-press drags into map
// events, and that calls back onMapReady once that view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface view = new MapSurface(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            post(callback);
        } else {
            pending.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    /** The map's view: a plain coloured area. */
    static final class MapSurface extends View {
        GoogleMap map;
        Marker dragged;
        final GestureDetector detector;

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    map.tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dragged = map.startDrag(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (dragged != null) {
                int action = event.getActionMasked();
                boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
                map.drag(dragged, event.getX(), event.getY(), end);
                if (end) {
                    dragged = null;
                }
                return true;
            }
            return detector.onTouchEvent(event);
        }
    }
}
