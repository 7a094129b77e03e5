// Stand-in for the shrinker-renamed io.reactivex.disposables.CompositeDisposable (final, so wrapped): shrunk and real names.
package ha;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

public final class a_2 implements b_2, DisposableContainer {
    private final CompositeDisposable composite = new CompositeDisposable();

    /** new CompositeDisposable(); the int is the shrinker's class-merge tag and is ignored. */
    public a_2(int classId) {}

    public a_2() {}

    /** add. */
    public boolean c(Disposable d) { return composite.add(d); }
    /** addAll. */
    public boolean d(Disposable... ds) { return composite.addAll(ds); }
    /** clear. */
    public void e() { composite.clear(); }

    @Override public boolean add(Disposable d) { return composite.add(d); }
    public boolean addAll(Disposable... ds) { return composite.addAll(ds); }
    @Override public boolean remove(Disposable d) { return composite.remove(d); }
    @Override public boolean delete(Disposable d) { return composite.delete(d); }
    public void clear() { composite.clear(); }
    public int size() { return composite.size(); }
    @Override public void dispose() { composite.dispose(); }
    @Override public boolean isDisposed() { return composite.isDisposed(); }
}
