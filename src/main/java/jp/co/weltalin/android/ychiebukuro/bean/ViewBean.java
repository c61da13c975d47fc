/*
 * Base for view state that tracks an RxJava Disposable for work in progress and a loading flag.
 * Both fields are package-private, so only code in this package can assign them. equals and
 * hashCode compare the two fields, and canEqual keeps equality symmetric for subclasses.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import io.reactivex.disposables.Disposable;

public abstract class ViewBean {
    /**
     * Null until assigned; equals treats two null disposables as equal.
     */
    Disposable disposable;
    boolean loading;

    public Disposable getDisposable() {
        return this.disposable;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ViewBean;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ViewBean)) return false;
        ViewBean viewBean = (ViewBean)o;
        if (!viewBean.canEqual(this)) return false;
        return (this.getDisposable() == null ? viewBean.getDisposable() == null : this.getDisposable().equals(viewBean.getDisposable())) &&
                (this.isLoading() == viewBean.isLoading());
    }

    public int hashCode() {
        int result = 59 + (this.getDisposable() == null ? 43 : this.getDisposable().hashCode());
        return result * 59 + (this.isLoading() ? 79 : 97);
    }

    public String toString() {
        return "ViewBean(disposable=" + this.getDisposable() + ", loading=" + this.isLoading() + ")";
    }
}
