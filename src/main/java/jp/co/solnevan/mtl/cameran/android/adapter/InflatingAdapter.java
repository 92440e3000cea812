/*
 * Base list adapter whose subclasses build each row in inflateView. getView wraps that call. On
 * OutOfMemoryError, CoreException or InflateException it logs the error and returns an empty
 * LinearLayout marked GONE, so the row takes no space.
 */
package jp.co.solnevan.mtl.cameran.android.adapter;

import android.content.Context;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public abstract class InflatingAdapter<T> extends ArrayAdapter<T> {

    public InflatingAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public InflatingAdapter(Context context, int resource,
            int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Implementations may reuse convertView; any CoreException they throw is caught in getView.
     */
    protected abstract View inflateView(int position, View convertView,
            ViewGroup parent) throws CoreException;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            convertView = inflateView(position, convertView, parent);
            return convertView;
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        } catch (CoreException e) {
            Logger.logException(e);
        } catch (InflateException e) {
            Logger.logException(e);
        }
        // Reached only after a caught failure; with no context the incoming convertView is
        // returned unchanged, which may be null.
        if (getContext() != null) {
            convertView = new LinearLayout(getContext());
            if (convertView != null) {
                // アイテムの表示を非表示にするために「非表示」に設定
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
