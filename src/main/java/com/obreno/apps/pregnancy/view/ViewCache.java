/*
 * Memoizes findViewById per parent by keeping a SparseArray from id to view in the parent's tag,
 * so only the first lookup of each id searches the hierarchy.
 */
package com.obreno.apps.pregnancy.view;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    @SuppressWarnings("unchecked") // Uses Android's tag API which is not type-safe
    public static <T extends View> T findViewCached(View parent, int id) {
        // The parent's tag must hold nothing else; any other tag object fails this cast.
        SparseArray<View> viewCache = (SparseArray<View>) parent.getTag();
        if (viewCache == null) {
            viewCache = new SparseArray<>();
            parent.setTag(viewCache);
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }
}
