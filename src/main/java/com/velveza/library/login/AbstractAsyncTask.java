package com.velveza.library.login;

import android.os.AsyncTask;

/**
 * The library's base for background tasks: an AsyncTask, so THREAD_POOL_EXECUTOR, Status and
 * executeOnExecutor come with it.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
