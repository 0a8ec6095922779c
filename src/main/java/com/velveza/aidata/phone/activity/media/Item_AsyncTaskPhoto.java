/*
 * Holds an AbstractAsyncTask together with a position stored as a String; both are plain settable
 * fields, with no checks, and stay null until set.
 */
package com.velveza.aidata.phone.activity.media;

import com.velveza.library.login.AbstractAsyncTask;

public class Item_AsyncTaskPhoto {
    AbstractAsyncTask asyncTask;
    String position;

    public void setAsyncTask(AbstractAsyncTask asyncTask){
        this.asyncTask = asyncTask;
    }

    public AbstractAsyncTask getAsyncTask(){
        return this.asyncTask;
    }

    public void setPosition(String position){
        this.position = position;
    }

    public String getPosition(){
        return this.position;
    }
}
