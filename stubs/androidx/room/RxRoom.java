/*
 * Stand-in for androidx.room.RxRoom of androidx.room:room-rxjava2, which the registry does not
 * serve. Only createFlowable, as the Room-generated ProjectDao_Impl calls it: the Flowable runs
 * the query when subscribed and runs it again each time one of the named tables changes, as told
 * by an InvalidationTracker.Observer on the database; the observer is removed on cancel.
 */
package androidx.room;

import androidx.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public final class RxRoom {

    private static final Object CHANGED = new Object();

    private RxRoom() {
    }

    public static <T> Flowable<T> createFlowable(final RoomDatabase database,
            final boolean inTransaction, final String[] tableNames, final Callable<T> callable) {
        // One signal at subscription and one per change of the tables; LATEST folds changes that
        // come while a query runs into one more query.
        final Flowable<Object> changes = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) {
                final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                    @Override
                    public void onInvalidated(@NonNull Set<String> tables) {
                        emitter.onNext(CHANGED);
                    }
                };
                database.getInvalidationTracker().addObserver(observer);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        database.getInvalidationTracker().removeObserver(observer);
                    }
                });
                emitter.onNext(CHANGED);
            }
        }, BackpressureStrategy.LATEST);
        // The queries run one after another on Room's executor, never on the tracker's thread.
        final Scheduler scheduler = Schedulers.from(
                inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor());
        return changes.subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .concatMapMaybe(new Function<Object, MaybeSource<T>>() {
                    @Override
                    public MaybeSource<T> apply(Object changed) {
                        // A query for one row that finds none gives null, which a Flowable
                        // cannot carry: it emits nothing then.
                        return Maybe.fromCallable(new Callable<T>() {
                            @Override
                            public T call() throws Exception {
                                // With inTransaction set, this stub wraps the query in
                                // runInTransaction. Room's RxRoom calls the callable as is and
                                // leaves the transaction to the generated query.
                                return inTransaction ? database.runInTransaction(callable) : callable.call();
                            }
                        });
                    }
                });
    }
}
