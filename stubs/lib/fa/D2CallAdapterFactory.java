// Stand-in for the Retrofit call-adapter path of the shrunk Observable: lets a service method return fa.d_2<T> (RxJava2 adapter underneath).
package fa;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Register before RxJava2CallAdapterFactory: for a return type fa.d_2&lt;X&gt; it asks the next factory for
 * Observable&lt;X&gt; and wraps the result with {@link d_2#adapt}.
 */
public final class D2CallAdapterFactory extends CallAdapter.Factory {
    public static D2CallAdapterFactory create() { return new D2CallAdapterFactory(); }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != d_2.class) return null;
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("fa.d_2 return type must be parameterized as fa.d_2<Foo>");
        }
        Type inner = getParameterUpperBound(0, (ParameterizedType) returnType);
        ParameterizedType observableType = new ParameterizedType() {
            @Override public Type[] getActualTypeArguments() { return new Type[] {inner}; }
            @Override public Type getRawType() { return Observable.class; }
            @Override public Type getOwnerType() { return null; }
            @Override public String toString() { return "io.reactivex.Observable<" + inner.getTypeName() + ">"; }
        };
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Object> delegate =
                (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, observableType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override public Type responseType() { return delegate.responseType(); }
            @Override public Object adapt(Call<Object> call) {
                return d_2.adapt((ObservableSource<?>) delegate.adapt(call));
            }
        };
    }
}
