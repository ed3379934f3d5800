package com.google.android.gms.common.api;
public class PendingResult<R extends Result> { public void setResultCallback(ResultCallback<R> callback) {} }
