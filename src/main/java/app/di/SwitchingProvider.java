/*
 * Builds one of seventeen kinds of object on demand, chosen by the id fixed at construction:
 * fourteen data classes from a WebServiceRepository, a SessionStore or a Picasso image loader from
 * a Context, or a Retrofit MoodleWebService from a SessionStore. The constructor stores the
 * ShapeBase, the inner provider and the id, and every object is made in get(). Each get() call
 * asks the inner provider for its object, null-checks the stored ShapeBase and that object, then
 * constructs a fresh instance. The inner provider must return the type the chosen branch casts to,
 * whatever its declared type parameter says.
 */
package app.di;

import android.content.Context;

import app.analytics.ApiLogger;
import app.analytics.HttpLogInterceptor;
import app.analytics.SessionStore;
import app.content2.CalendarCache;
import app.content2.CalendarEventCache;
import app.content2.AssignmentCache;
import app.content2.ConversationsHolder;
import app.content2.ContentQuizRepository;
import app.content2.CourseContentLoader;
import app.content2.CourseListLoader;
import app.content2.ForumDataCache;
import app.content2.ForumRepository;
import app.content2.GlossaryRepository;
import app.content2.GradesRepository;
import app.content2.LessonCache;
import app.content2.QuestionnaireRepository;
import app.content2.RecentlyAccessedList;
import app.geometry.ShapeBase;
import app.messages.BasicAuthInterceptor;
import app.messages.MoodleWebService;
import app.messages.WebServiceRepository;
import app.Provider;

import com.google.gson.Gson;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.ixletix.online.campus.utils.CampusContentUtils;

/**
 * Implemented as a raw Provider, so get() returns Object and each caller must cast to the type its
 * id produces, for example Picasso for id 14.
 */
public final class SwitchingProvider
implements Provider {
    /**
     * Read only by get(): values 0 to 15 pick a dedicated branch, and any other value, such as 16,
     * 17 or -1, falls to the default branch that builds the Retrofit service.
     */
    public final int switchId;
    /**
     * Must be non-null whenever get() runs; every branch passes it to Objects.requireNonNull,
     * which throws NullPointerException, after the inner provider has already been called.
     */
    public final ShapeBase checks;
    /**
     * Declared for WebServiceRepository, but generics are erased, so at runtime it may hold any
     * provider; ids 12 and 14 cast its object to Context and the default branch casts it to
     * SessionStore, and a mismatched object makes that cast throw ClassCastException.
     */
    public final Provider<WebServiceRepository>
    dependencyProvider;

    /**
     * Stores its arguments without checking them, so a null ShapeBase or a null inner provider is
     * first noticed when get() runs.
     */
    public SwitchingProvider(ShapeBase shapeBase,
                             Provider dependencyProvider, int switchId) {
        this.switchId = switchId;
        // Because both fields are final, every path must assign each exactly once; each case
        // assigns and returns, so the assignments after the switch run only for ids outside 1 to
        // 16, such as 0. The stored values are the same on every path.
        switch (switchId) {
            case 1: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 2: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 3: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 4: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 5: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 6: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 7: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 8: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 9: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 10: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 11: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 12: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 13: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 14: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 15: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
            case 16: {
                this.checks = shapeBase;
                this.dependencyProvider = dependencyProvider;
                return;
            }
        }
        this.checks = shapeBase;
        this.dependencyProvider = dependencyProvider;
    }

    /**
     * Each call builds a new object and this class caches nothing, so two calls with id 14 yield
     * two separate Picasso instances, each with its own OkHttpClient.
     */
    @Override
    public final Object get() {
        Object dependency;
        // Reused across types: it first holds the ShapeBase, then holds the Picasso in branch 14,
        // and an OkHttp builder followed by the built client in the default branch, which is why
        // those lines cast it.
        Object temp;
        // Each switch id jumps past the labelled blocks to the code that builds its dependency.
        block15: {
            block14: {
                block13: {
                    block12: {
                        block11: {
                            block10: {
                                block9: {
                                    block8: {
                                        block7: {
                                            block6: {
                                                block5: {
                                                    block4: {
                                                        block3: {
                                                            block2: {
                                                                block1: {
                                                                    block0:
                                                                    {
                                                                        // Worked example: id 3 runs break block2, which
                                                                        // leaves block2 and resumes at the first statement
                                                                        // after its closing brace, the ForumDataCache
                                                                        // branch; in general an id n above 0 resumes after
                                                                        // block n-1, so ids 0 to 15 map to the branches in
                                                                        // top-to-bottom order.
                                                                        switch (this.switchId) {
                                                                            // Any id without a case leaves the outermost label,
                                                                            // skipping all sixteen dedicated branches, and
                                                                            // builds the MoodleWebService.
                                                                            default: {
                                                                                break block15;
                                                                            }
                                                                            // A plain break exits only the switch, so id 0 stays
                                                                            // inside block0 and reaches the CalendarEventCache
                                                                            // code right below.
                                                                            case 0:
                                                                                break;
                                                                            case 1:
                                                                                break block0;
                                                                            case 2:
                                                                                break block1;
                                                                            case 3:
                                                                                break block2;
                                                                            case 4:
                                                                                break block3;
                                                                            case 5:
                                                                                break block4;
                                                                            case 6:
                                                                                break block5;
                                                                            case 7:
                                                                                break block6;
                                                                            case 8:
                                                                                break block7;
                                                                            case 9:
                                                                                break block8;
                                                                            case 10:
                                                                                break block9;
                                                                            case 11:
                                                                                break block10;
                                                                            case 12:
                                                                                break block11;
                                                                            case 13:
                                                                                break block12;
                                                                            case 14:
                                                                                break block13;
                                                                            case 15:
                                                                                break block14;
                                                                        }
                                                                        // The inner provider is called before the ShapeBase
                                                                        // check, so any work it does has already happened
                                                                        // when that check then throws.
                                                                        temp = this.checks;
                                                                        dependency = this.dependencyProvider.get();
                                                                        Objects.requireNonNull(temp);
                                                                        // The label passed with the dependency is
                                                                        // "restApiHelper" here and in the other
                                                                        // WebServiceRepository branches, and "context" in
                                                                        // ids 12 and 14.
                                                                        ShapeBase.requireNonNullParam(dependency,
                                                                                "restApiHelper");
                                                                        // Ids 0 to 11, 13 and 15 share this exact shape and
                                                                        // differ only in the class given the
                                                                        // WebServiceRepository, as this branch shows for id
                                                                        // 0.
                                                                        return new CalendarEventCache((WebServiceRepository) dependency);
                                                                    }
                                                                    temp = this.checks;
                                                                    dependency = this.dependencyProvider.get();
                                                                    Objects.requireNonNull(temp);
                                                                    ShapeBase.requireNonNullParam(dependency,
                                                                            "restApiHelper");
                                                                    // The cast throws ClassCastException when the inner
                                                                    // provider supplies anything other than a
                                                                    // WebServiceRepository, for example the Context that
                                                                    // id 12 expects.
                                                                    return new CalendarCache((WebServiceRepository) dependency);
                                                                }
                                                                temp = this.checks;
                                                                dependency = this.dependencyProvider.get();
                                                                Objects.requireNonNull(temp);
                                                                ShapeBase.requireNonNullParam(dependency,
                                                                        "restApiHelper");
                                                                return new AssignmentCache((WebServiceRepository) dependency);
                                                            }
                                                            temp = this.checks;
                                                            dependency = this.dependencyProvider.get();
                                                            Objects.requireNonNull(temp);
                                                            ShapeBase.requireNonNullParam(dependency,
                                                                    "restApiHelper");
                                                            return new ForumDataCache((WebServiceRepository) dependency);
                                                        }
                                                        temp = this.checks;
                                                        dependency = this.dependencyProvider.get();
                                                        Objects.requireNonNull(temp);
                                                        ShapeBase.requireNonNullParam(dependency,
                                                                "restApiHelper");
                                                        return new ForumRepository((WebServiceRepository) dependency);
                                                    }
                                                    temp = this.checks;
                                                    dependency = this.dependencyProvider.get();
                                                    Objects.requireNonNull(temp);
                                                    ShapeBase.requireNonNullParam(dependency,
                                                            "restApiHelper");
                                                    return new GlossaryRepository((WebServiceRepository) dependency);
                                                }
                                                temp = this.checks;
                                                dependency = this.dependencyProvider.get();
                                                Objects.requireNonNull(temp);
                                                ShapeBase.requireNonNullParam(dependency,
                                                        "restApiHelper");
                                                return new LessonCache((WebServiceRepository) dependency);
                                            }
                                            temp = this.checks;
                                            dependency = this.dependencyProvider.get();
                                            Objects.requireNonNull(temp);
                                            ShapeBase.requireNonNullParam(dependency,
                                                    "restApiHelper");
                                            return new QuestionnaireRepository((WebServiceRepository) dependency);
                                        }
                                        temp = this.checks;
                                        dependency = this.dependencyProvider.get();
                                        Objects.requireNonNull(temp);
                                        ShapeBase.requireNonNullParam(dependency,
                                                "restApiHelper");
                                        return new ContentQuizRepository((WebServiceRepository) dependency);
                                    }
                                    temp = this.checks;
                                    dependency = this.dependencyProvider.get();
                                    Objects.requireNonNull(temp);
                                    ShapeBase.requireNonNullParam(dependency,
                                            "restApiHelper");
                                    return new ConversationsHolder((WebServiceRepository) dependency);
                                }
                                temp = this.checks;
                                dependency = this.dependencyProvider.get();
                                Objects.requireNonNull(temp);
                                ShapeBase.requireNonNullParam(dependency,
                                        "restApiHelper");
                                return new CourseContentLoader((WebServiceRepository) dependency);
                            }
                            temp = this.checks;
                            dependency = this.dependencyProvider.get();
                            Objects.requireNonNull(temp);
                            ShapeBase.requireNonNullParam(dependency,
                                    "restApiHelper");
                            return new CourseListLoader((WebServiceRepository) dependency);
                        }
                        temp = this.checks;
                        dependency = this.dependencyProvider.get();
                        Objects.requireNonNull(temp);
                        // For id 12 the double cast lets a null through to the parameter check,
                        // while a non-null object that is not a Context throws ClassCastException
                        // before that check.
                        ShapeBase.requireNonNullParam((Object) ((Context) dependency),
                                "context");
                        return new SessionStore((Context) dependency);
                    }
                    temp = this.checks;
                    dependency = this.dependencyProvider.get();
                    Objects.requireNonNull(temp);
                    ShapeBase.requireNonNullParam(dependency,
                            "restApiHelper");
                    return new GradesRepository((WebServiceRepository) dependency);
                }
                // Id 14 builds a Picasso loader that downloads through its own OkHttpClient rather
                // than through Picasso's default downloader.
                temp = this.checks;
                dependency = this.dependencyProvider.get();
                Objects.requireNonNull(temp);
                ShapeBase.requireNonNullParam((Object) ((Context) dependency),
                        "context");
                // OkHttp runs application interceptors in the order added, so the logger, added
                // first, wraps the rest: it sees each request before later interceptors and each
                // response after them.
                HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor(new ApiLogger());
                // Reads and connection attempts may each wait up to 60 seconds before OkHttp fails
                // the call with a timeout.
                OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(httpLogInterceptor).readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS);
                // BasicAuthInterceptor is added only when both equalsNullSafe checks return true,
                // and because it is added after the logger it runs inside it.
                if (ShapeBase.equalsNullSafe("release", "staging") && ShapeBase.equalsNullSafe("exampleBrand", "exampleBrand")) {
                    builder.addInterceptor(new BasicAuthInterceptor("", ""));
                }
                // OkHttp3Downloader routes image downloads through the built client, so the
                // timeouts and interceptors above apply to every image request;
                // loggingEnabled(true) also turns on Picasso's own logging.
                temp = new Picasso.Builder((Context) dependency).downloader(new OkHttp3Downloader(builder.build())).loggingEnabled(true).build();
                ShapeBase.requireNonNullWithMessage(temp,
                        "Picasso.Builder(context)\u2026rue)\n            .build()");
                // Returned as Object; the caller casts it to Picasso.
                return temp;
            }
            // Id 15 follows the shared WebServiceRepository shape and builds a
            // RecentlyAccessedList.
            temp = this.checks;
            dependency = this.dependencyProvider.get();
            Objects.requireNonNull(temp);
            ShapeBase.requireNonNullParam(dependency,
                    "restApiHelper");
            return new RecentlyAccessedList((WebServiceRepository) dependency);
        }
        // In the default branch the inner provider's object is labelled "dataStorageHelper" and
        // later cast to SessionStore for SessionStoreInterceptor, so this id needs a provider of
        // SessionStore.
        temp = this.checks;
        dependency = this.dependencyProvider.get();
        Objects.requireNonNull(temp);
        ShapeBase.requireNonNullParam(dependency,
                "dataStorageHelper");
        // Uses the same logging interceptor, 60 second timeouts and conditional
        // BasicAuthInterceptor as id 14, but on a separate builder, so this client is distinct
        // from the Picasso one.
        HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor(new ApiLogger());
        temp = new OkHttpClient.Builder().addInterceptor(httpLogInterceptor).readTimeout(60L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS);
        // SessionStoreInterceptor is added last, so it is the innermost of these interceptors: the
        // logger and any basic auth handle each request before it does.
        if (ShapeBase.equalsNullSafe("release", "staging") && ShapeBase.equalsNullSafe("exampleBrand", "exampleBrand")) {
            ((OkHttpClient.Builder) temp).addInterceptor(new BasicAuthInterceptor("", ""));
        }
        ((OkHttpClient.Builder) temp).addInterceptor(new SessionStoreInterceptor((SessionStore) dependency));
        // Retrofit rejects a base URL whose path does not end in a slash, throwing
        // IllegalArgumentException here, so CampusContentUtils.getBaseUrl() must return such a
        // URL; relative endpoint paths in MoodleWebService resolve against it.
        dependency = new Retrofit.Builder().baseUrl(CampusContentUtils.getBaseUrl());
        // Retrofit asks converter factories in the order added and uses the first that handles a
        // type, so ApiConverterFactory gets first pick and Gson, which accepts any type, serves as
        // the fallback; added the other way round, ApiConverterFactory would never be reached.
        app.di2.ApiConverterFactory apiConverterFactory = new app.di2.ApiConverterFactory();
        ((Retrofit.Builder) dependency).addConverterFactory(apiConverterFactory);
        // A default Gson instance, so field names map to JSON keys as written, with no custom
        // naming policy or type adapters.
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(new Gson());
        ((Retrofit.Builder) dependency).addConverterFactory(gsonConverterFactory);
        // The library's create() gives no default scheduler. Calls then execute synchronously on the
        // subscribing thread, with no default subscribeOn scheduler.
        retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory callAdapterFactory = retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create();
        ((Retrofit.Builder) dependency).addCallAdapterFactory(callAdapterFactory);
        // temp switches from the builder to the built client; every interceptor must be added
        // before this build, since later builder changes do not affect an already built
        // OkHttpClient.
        temp = (OkHttpClient) ((OkHttpClient.Builder) temp).build();
        Objects.requireNonNull(temp, "client == null");
        ((Retrofit.Builder) dependency).client((OkHttpClient) temp);
        // create() requires MoodleWebService to be an interface and returns a proxy whose methods
        // send requests through this client, base URL, converters and the RxJava2 adapter.
        dependency = ((Retrofit.Builder) dependency).build().create(MoodleWebService.class);
        ShapeBase.requireNonNullWithMessage(dependency,
                "Retrofit.Builder()\n     \u2026eate(RestApi::class.java)");
        // Returned as Object; the caller casts it to MoodleWebService.
        return (MoodleWebService) dependency;
    }
}
