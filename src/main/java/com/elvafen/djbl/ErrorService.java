/*
 * Retrofit interface for the error report: a single form-encoded POST whose seven string fields
 * carry device and app details, answered as an RxJava Observable of StyleData.
 */
package com.elvafen.djbl;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ErrorService {
    @POST("index.php?m=Home&c=Api&a=addError")
    @FormUrlEncoded
    Observable<StyleData> getObservable(@Field("cpu_abi") String cpuAbi,
                                      @Field("cpu_abi2") String cpuAbi2,
                                      @Field("version_name") String versionName,
                                      @Field("version_code") String versionCode,
                                      @Field("api_level") String apiLevel,
                                      @Field("error_message") String errorMessage,
                                      @Field("ram_size") String ramSize);
}
