/*
 * Lets several handler objects share one LoaderManager callback by giving each handler a loader id
 * equal to its list position plus one, then routing every callback back to it by that id.
 * initLoader has to come first for a handler; until then, restart and destroy do nothing and
 * getLoader returns null.
 */
package com.branerix.clm.common;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LoaderCallbackHandler<T> implements LoaderManager.LoaderCallbacks<T> {

    public interface LoaderHandler<U>{

        Loader<U> onCreateLoader(Bundle args);

        void onLoadFinished(Loader<U> loader, U data);

        void onLoaderReset(Loader<U> loader);
    }

    private final LoaderManager mManager;
    private List<LoaderHandler<T>> mHandler;

    public LoaderCallbackHandler(LoaderManager manager) {
        mHandler = new ArrayList<>();
        mManager = manager;
    }

    public void initLoader(LoaderHandler<T> handler, Bundle args) {
        // The list only grows, so ids stay stable after destroyLoader. Adding the same handler
        // again gives it the id of its first entry, because indexOf finds the first match.
        mHandler.add(handler);
        int id = mHandler.indexOf(handler) + 1;
        mManager.initLoader(id, args, this);
    }

    public void restartLoader(LoaderHandler<T> handler, Bundle args) {
        int index = mHandler.indexOf(handler);
        if (index != -1) {
            mManager.restartLoader(index + 1, args, this);
        }
    }

    public void destroyLoader(LoaderHandler<T> handler) {
        int index = mHandler.indexOf(handler);
        if (index != -1) {
            mManager.destroyLoader(index + 1);
        }
    }

    public Loader<T> getLoader(LoaderHandler<T> handler) {
        Loader<T> l = null;
        int index = mHandler.indexOf(handler);

        if(index != -1) {
            l = mManager.getLoader(index + 1);
        }

        return l;
    }

    private LoaderHandler<T> handler(int id) {
        // Turns the id back into a list index; an id this object never handed out makes get throw
        // IndexOutOfBoundsException.
        return mHandler.get(id - 1);
    }


    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        LoaderHandler<T> h = handler(id);
        return h.onCreateLoader(args);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        LoaderHandler<T> h = handler(loader.getId());
        h.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        LoaderHandler<T> h = handler(loader.getId());
        h.onLoaderReset(loader);
    }
}
