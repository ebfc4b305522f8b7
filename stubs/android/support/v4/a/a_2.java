package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Stand-in: the support library's AsyncTaskLoader under the short method names that the app's
 * loaders use. Each short name hands on to the real android.support.v4.content.AsyncTaskLoader.
 */
public abstract class a_2<D> extends AsyncTaskLoader<D> {

    public a_2(Context context) {
        super(context);
    }

    /** onCanceled */
    @SuppressWarnings("unchecked")
    public void a(Object data) {
        super.onCanceled((D) data);
    }

    /** deliverResult */
    @SuppressWarnings("unchecked")
    public void b(Object data) {
        super.deliverResult((D) data);
    }

    /** loadInBackground */
    public abstract Object d();

    /** getContext */
    public Context h() {
        return getContext();
    }

    /** getId */
    public int i() {
        return getId();
    }

    /** isStarted */
    public boolean j() {
        return isStarted();
    }

    /** isReset */
    public boolean l() {
        return isReset();
    }

    /** onStartLoading */
    protected void n() {
        super.onStartLoading();
    }

    /** cancelLoad */
    public boolean o() {
        return cancelLoad();
    }

    /** forceLoad */
    public void p() {
        forceLoad();
    }

    /** onStopLoading */
    protected void r() {
        super.onStopLoading();
    }

    /** onReset */
    protected void v() {
        super.onReset();
    }

    @Override
    @SuppressWarnings("unchecked")
    public D loadInBackground() {
        return (D) d();
    }

    @Override
    public void onCanceled(D data) {
        a(data);
    }

    @Override
    public void deliverResult(D data) {
        b(data);
    }

    @Override
    protected void onStartLoading() {
        n();
    }

    @Override
    protected void onStopLoading() {
        r();
    }

    @Override
    protected void onReset() {
        v();
    }
}
