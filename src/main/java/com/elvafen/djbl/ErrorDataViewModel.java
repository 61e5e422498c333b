/*
 * Sends one error report per instance. The constructor stores seven device and app strings and at
 * once posts them through the ErrorService that ErrorFactory builds. The request is subscribed on
 * RxJava's io scheduler, and its result is delivered on the Android main thread. The success value
 * is discarded and a failure is only printed. reset disposes the held subscription, which cancels
 * a request still in flight.
 */
package com.elvafen.djbl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class ErrorDataViewModel extends Observable {
    String versionCode;
    String versionName;
    String cpuAbi;
    String cpuAbi2;
    String apiLevel;
    String errorMessage;
    String ramSize;
    /**
     * Holds the report subscription so reset can dispose it; reset then sets this field to null.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ErrorDataViewModel(String cpuAbi,
                              String cpuAbi2,
                              String versionName,
                              String versionCode,
                              String apiLevel,
                              String errorMessage,
                              String ramSize)
    {
        this.cpuAbi = cpuAbi;
        this.cpuAbi2 = cpuAbi2;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.apiLevel = apiLevel;
        this.errorMessage = errorMessage;
        this.ramSize = ramSize;
        // Runs last in the constructor, after every field is assigned, because reportErrorData
        // reads those fields.
        reportErrorData();
    }

    /**
     * 上报错误数据
     */
    private void reportErrorData() {
        compositeDisposable.add(new ErrorFactory().create()
                .getObservable(
                        cpuAbi,
                        cpuAbi2,
                        versionName,
                        versionCode,
                        apiLevel,
                        errorMessage,
                        ramSize
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StyleData>() {
                    @Override
                    public void accept(@NonNull StyleData source) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * A second call finds the field null and does nothing. reportErrorData is private and runs
     * only from the constructor, so the null field is not used again.
     */
    public void reset() {
        unSubscribeFromObservable();
        compositeDisposable = null;
    }

    /**
     * 不再订阅Observable，避免内存泄漏
     */
    private void unSubscribeFromObservable() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
